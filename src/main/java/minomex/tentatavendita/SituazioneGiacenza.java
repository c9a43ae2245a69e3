/*
 * Builds a daily stock report or a sold-goods summary from the local database and writes it as
 * fixed-width text to a file on external storage. It then wraps that text in printer command lines
 * in a second file and launches another installed app by package name. onCreate reads the operator
 * identifiers and three flags, then asks which report to print. Either button runs stampa(int),
 * which writes stampatemp.dat and calls stampa() to turn it into stampa.dat; after that come
 * EseguiStampa and finish. The formatting helpers pad and cut every field to fixed column widths.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SituazioneGiacenza extends Activity {

	/**
	 * Opened once in onCreate and used by every query in the report.
	 */
	private DbAdapter dbHelper;
	private Cursor cursoridentificativi;
	String codoperatore= "";
	String agente= "";
	String targa= "";
	String terminale= "";
	/**
	 * Reused for each price lookup and for each scan of selectrighe, and closed after each use.
	 */
	private Cursor cursor;
	/**
	 * Holds the product rows for the chosen report mode; stampa(int) assigns it from one of four
	 * queries.
	 */
	private Cursor cursormovimenti;
	/**
	 * Each flag becomes true only when its stored column is exactly 1, and it is read only in
	 * onCreate.
	 */
	boolean noblackmark= false;
	boolean gestionelotto = false;
	boolean stampepercodice = false;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		TextView intestazione = findViewById(R.id.TextViewIntestazioneLoading);
		intestazione.setText("Elaborazione rapporto giornaliero in corso...");
		dbHelper = new DbAdapter(this);
		dbHelper.open();
		cursoridentificativi = dbHelper.selectidentificativi();
		// All the work, including the dialog, needs an identifiers row; with none the activity
		// shows only the loading layout.
		if(cursoridentificativi.moveToFirst()) {
			codoperatore = cursoridentificativi.getString(cursoridentificativi
					.getColumnIndex("codoperatore"));
			//recupera il nome dell'operatore
			Cursor cursor = dbHelper.selectagente(codoperatore);
			// If no agent row matches the operator code, agente stays empty and the header prints
			// blanks in its place.
			if(cursor.moveToFirst()){
				agente = cursor.getString(cursor.getColumnIndex("cognome"));
			}
			//fine recupero nome operatore
			terminale = cursoridentificativi.getString(cursoridentificativi
					.getColumnIndex("terminale"));
			targa = cursoridentificativi.getString(cursoridentificativi
					.getColumnIndex("targa"));
			int intnoblackmark= cursoridentificativi.getInt(cursoridentificativi
					.getColumnIndex("noblackmark"));
			if(intnoblackmark== 1)
				noblackmark= true;	
			int intstampepercodice= cursoridentificativi.getInt(cursoridentificativi
					.getColumnIndex("stampepercodice"));
			if(intstampepercodice== 1)
				stampepercodice= true;	
			int intgestionelotto= cursoridentificativi.getInt(cursoridentificativi
					.getColumnIndex("lotto"));
			if(intgestionelotto== 1)
				gestionelotto= true;			
			// funzione stampa
			final AlertDialog.Builder builder = new AlertDialog.Builder(SituazioneGiacenza.this);
			builder.setMessage("Stampa solo venduto ?");
			builder.setTitle("Conferma stampa");
			builder.setCancelable(false);
			builder.setPositiveButton("SI",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					stampa(1);
					EseguiStampa();
					// The report file is complete and the other app has been started before the
					// activity closes.
					finish();
					dialog.cancel();
				}
			});
			builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					stampa(0);
					EseguiStampa();
					finish();
					dialog.cancel();
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * tutto is 1 for the sold summary and 0 for the stock situation; together with stampepercodice
	 * it picks one of four queries.
	 */
	public void stampa(int tutto){
		String UM="";
		String CODICE="";
		String DESCRIZIONE="";
		String RIGA="";
		String QTASTAMPA="";
		// In mode 0 QTATOTALE sums qtaattu, and in mode 1 it sums sold quantities; QTATOTIMPORTO
		// is filled only in mode 1, from gift rows.
		double QTATOTALE=0;
		double QTATOTIMPORTO=0;
		double totval=0;
		double IMPORTO=0;
        String dataoggi = "";
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dataeora = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        dataoggi= dataeora.format(c.getTime());
		
		//Scrive il file di testo       
		if(tutto== 0){
			if(stampepercodice== true)
				cursormovimenti = dbHelper.selectmovimentiordinatipercodice();
			else
				cursormovimenti = dbHelper.selectmovimentiordinati();
		}
		else{
			if(stampepercodice== true)
				cursormovimenti = dbHelper.selectprodottiordinatipercodice();
			else
				cursormovimenti = dbHelper.selectprodottiordinati();
		}
		try {
			// The file is overwritten on each call.
			File myFile = new File(Environment.getExternalStorageDirectory(), "stampatemp.dat");
			OutputStream myOutWriter = new FileOutputStream(myFile);
			// Padding to 50 and then cutting to 30 gives exactly 30 characters, whether the name
			// is 3 characters long or 60.
			agente= padRight(agente, 50);
			agente=agente.substring(0, 30);
			RIGA = "   Terminale N. "+ terminale+ " Agente : "+ codoperatore+ " "+ agente+
					"                    \r\n";
			myOutWriter.write(RIGA.getBytes());
			RIGA = "   Targa : "+ targa+ "   Data: "+ dataoggi +"\r\n\r\n";
			myOutWriter.write(RIGA.getBytes());
			if(tutto== 0)		
				myOutWriter.write("   SITUAZIONE GIACENZA\r\n".getBytes());
			else
				myOutWriter.write("   RIEPILOGO VENDUTO\r\n".getBytes());
			myOutWriter.write("   ---------------------------------------------------------------\r\n".getBytes());
			// The header depends on the mode, and only mode 0 adds the second header line for the
			// seven movement columns.
			if(tutto== 1)
				RIGA= "   CODICE    DESCRIZIONE PROD.        U.M.QTA.VENDUTA  QTA OMAGGIO\r\n";
			else
				RIGA= "   CODICE    DESCRIZIONE PROD.        U.M.   QTA.INIZ     QTA.ATT\r\n";
			myOutWriter.write(RIGA.getBytes());
			if(tutto== 0){
				RIGA= "   CARIC.   VENDUTA  SOSTIT.  SC.MERCE OMAGGIO     RESO   SOST.NV\r\n";
				myOutWriter.write(RIGA.getBytes());
			}
			myOutWriter.write("   ---------------------------------------------------------------\r\n".getBytes());
			
			// With no product rows, only the headers, the separators and zero totals are written.
			if (cursormovimenti.moveToFirst()) {
				do {								
					CODICE= cursormovimenti.getString(cursormovimenti.getColumnIndex("codprod"));
					IMPORTO= 0;
					// CODICE now has 10 characters and trailing spaces, which is why the
					// comparisons below use CODICE.trim().
					CODICE= padRight(CODICE, 50);
					CODICE=CODICE.substring(0, 10);
					DESCRIZIONE= cursormovimenti.getString(cursormovimenti.getColumnIndex("descrizione"));
					DESCRIZIONE= padRight(DESCRIZIONE, 50);
					DESCRIZIONE=DESCRIZIONE.substring(0, 26);
					UM= cursormovimenti.getString(cursormovimenti.getColumnIndex("um1"));
					// UM is a space plus the first letter of um1, two characters in all: "N"
					// becomes " N", and the trimmed value "N" selects whole-number output.
					UM= " "+ padRight(UM, 50);
					UM= UM.substring(0, 2);
					RIGA= "";
					if(tutto== 0){
						// For unit "N", quantities are printed as the stored strings; other units
						// are parsed and shown with three decimals. padLeft to 50 and then keeping
						// the last 12 characters right-aligns the value in 12 columns, so "5"
						// becomes 11 spaces and "5".
						if(UM.trim().compareTo("N")== 0){
							QTASTAMPA= cursormovimenti.getString(cursormovimenti.getColumnIndex("qtainiz"));
							QTASTAMPA= padLeft(QTASTAMPA, 50);
							QTASTAMPA= QTASTAMPA.substring(QTASTAMPA.length()-12);
							RIGA= "   "+ CODICE+ DESCRIZIONE+ UM+ QTASTAMPA;
							QTASTAMPA= cursormovimenti.getString(cursormovimenti.getColumnIndex("qtaattu"));
							QTASTAMPA= padLeft(QTASTAMPA, 50);
							QTASTAMPA= QTASTAMPA.substring(QTASTAMPA.length()-12);
							RIGA= RIGA+ QTASTAMPA+ "\r\n";
							QTATOTALE= QTATOTALE+ cursormovimenti.getDouble(cursormovimenti.getColumnIndex("qtaattu"));
							//Valorizzazione/////////////////////////////////////////
							cursor= dbHelper.selectlistinoprodotto("1", CODICE.trim());
							if(cursor.moveToFirst()) {
								IMPORTO= cursor.getDouble(cursor.getColumnIndex("prezzo"));
							}
							cursor.close();
							// Value is the current quantity times the price, for example 4 × 2.50
							// = 10.00.
							totval= totval+(cursormovimenti.getDouble(cursormovimenti.getColumnIndex("qtaattu"))*IMPORTO);
							//Valorizzazione/////////////////////////////////////////
						}
						else{		
							QTASTAMPA= cursormovimenti.getString(cursormovimenti.getColumnIndex("qtainiz"));
							QTASTAMPA= StampaTreDecimali(Double.parseDouble(QTASTAMPA));
							QTASTAMPA= padLeft(QTASTAMPA, 50);
							QTASTAMPA= QTASTAMPA.substring(QTASTAMPA.length()-12);
							RIGA= "   "+ CODICE+ DESCRIZIONE+ UM+ QTASTAMPA;
							QTASTAMPA= cursormovimenti.getString(cursormovimenti.getColumnIndex("qtaattu"));
							QTASTAMPA= StampaTreDecimali(Double.parseDouble(QTASTAMPA));
							QTASTAMPA= padLeft(QTASTAMPA, 50);
							QTASTAMPA= QTASTAMPA.substring(QTASTAMPA.length()-12);
							RIGA= RIGA+ QTASTAMPA+ "\r\n";	
							QTATOTALE= QTATOTALE+ cursormovimenti.getDouble(cursormovimenti.getColumnIndex("qtaattu"));
							//Valorizzazione/////////////////////////////////////////
							cursor= dbHelper.selectlistinoprodotto("1", CODICE);
							if(cursor.moveToFirst()) {
								IMPORTO= cursor.getDouble(cursor.getColumnIndex("prezzo"));
							}
							cursor.close();
							totval= totval+(cursormovimenti.getDouble(cursormovimenti.getColumnIndex("qtaattu"))*IMPORTO);
							//Valorizzazione/////////////////////////////////////////
						}								
						myOutWriter.write(RIGA.getBytes());
					}
					// Each product rescans every row returned by selectrighe and matches codes in
					// Java, so the work grows with products times rows.
					cursor= dbHelper.selectrighe();
					double qtacarico= 0;
					double qtasost= 0;
					double qtasostnv= 0;
					double qtascommerce= 0;
					double qtaomaggio= 0;
					double qtaresi= 0;
					double qtavenduto= 0;
					if (cursor.moveToFirst()) {
						do {
							String strlotto= cursor.getString(cursor.getColumnIndex("lotto"));
							String strcodprod= cursor.getString(cursor.getColumnIndex("codprod"));
							// && binds tighter than ||, so a row counts when the codes match and
							// either lot handling is off or the row's lot is blank.
							if(gestionelotto== true && CODICE.trim().compareTo(strcodprod.trim())== 0 && ""
									.compareTo(strlotto.trim())== 0 || gestionelotto== false && CODICE.trim().compareTo(strcodprod.trim())== 0){
								String rigrigdoc = cursor.getString(cursor.getColumnIndex("rigdoc"));
								String rigcaus = cursor.getString(cursor.getColumnIndex("causale"));
								double rigqtacar = cursor.getDouble(cursor.getColumnIndex("qta1"));
								// rigdoc "C" adds to the load and "R" subtracts from it; "F", "B"
								// and "G" are split by causale; any other rigdoc is ignored.
								if(rigrigdoc.compareTo("C")== 0)
									// variazioni in carico
									qtacarico= qtacarico+rigqtacar;
								else{
									if(rigrigdoc.compareTo("R")== 0)
										// resi da utente
										qtacarico= qtacarico-rigqtacar;
									else{
										if(rigrigdoc.compareTo("F")== 0 ||
												rigrigdoc.compareTo("B")== 0 ||
												rigrigdoc.compareTo("G")== 0){
											// faccio la sommatoria delle causali
											if(rigcaus.compareTo("V")== 0){
												qtavenduto= qtavenduto+rigqtacar;
												if(tutto== 1){
													QTATOTALE= QTATOTALE+rigqtacar;
												}
											}
											else{
												if(rigcaus.compareTo("O")== 0){
													qtaomaggio= qtaomaggio+rigqtacar;
													if(tutto== 1)
														QTATOTIMPORTO= QTATOTIMPORTO+rigqtacar;
												}
												else{
													if(rigcaus.compareTo("S")== 0)
														qtasost= qtasost+rigqtacar;
													else{
														if(rigcaus.compareTo("N")== 0)
															qtasostnv= qtasostnv+rigqtacar;
														else{
															if(rigcaus.compareTo("M")== 0)
																qtascommerce= qtascommerce+rigqtacar;
															else{
																if(rigcaus.compareTo("S")== 0)
																	qtasost= qtasost+rigqtacar;
																else{
																	if(rigcaus.compareTo("R")== 0)
																		qtaresi= qtaresi+rigqtacar;
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
					// Mode 0 prints a second line under each product with column widths 7, 9, 8,
					// 11, 8, 9 and 10. For example, a load of 12 with unit N becomes "12", is
					// padded to 10 and keeps its last 7 characters: "     12".
					if(tutto== 0){
						QTASTAMPA= "";
						if(UM.trim().compareTo("N")== 0)
							QTASTAMPA= StampaZeroDecimali(qtacarico);
						else
							QTASTAMPA= StampaTreDecimali(qtacarico);
						QTASTAMPA= padLeft(QTASTAMPA, 10);
						QTASTAMPA= QTASTAMPA.substring(QTASTAMPA.length()-7);
						RIGA= "   "+ QTASTAMPA;
						QTASTAMPA= "";
						if(UM.trim().compareTo("N")== 0)
							QTASTAMPA= StampaZeroDecimali(qtavenduto);
						else
							QTASTAMPA= StampaTreDecimali(qtavenduto);
						QTASTAMPA= padLeft(QTASTAMPA, 15);
						QTASTAMPA= QTASTAMPA.substring(QTASTAMPA.length()-9);
						RIGA= RIGA+ QTASTAMPA;
						QTASTAMPA= "";
						if(UM.trim().compareTo("N")== 0)
							QTASTAMPA= StampaZeroDecimali(qtasost);
						else
							QTASTAMPA= StampaTreDecimali(qtasost);
						QTASTAMPA= padLeft(QTASTAMPA, 10);
						QTASTAMPA= QTASTAMPA.substring(QTASTAMPA.length()-8);
						RIGA= RIGA+ QTASTAMPA;
						QTASTAMPA= "";
						if(UM.trim().compareTo("N")== 0)
							QTASTAMPA= StampaZeroDecimali(qtascommerce);
						else
							QTASTAMPA= StampaTreDecimali(qtascommerce);
						QTASTAMPA= padLeft(QTASTAMPA, 15);
						QTASTAMPA= QTASTAMPA.substring(QTASTAMPA.length()-11);
						RIGA= RIGA+ QTASTAMPA;
						QTASTAMPA= "";
						if(UM.trim().compareTo("N")== 0)
							QTASTAMPA= StampaZeroDecimali(qtaomaggio);
						else
							QTASTAMPA= StampaTreDecimali(qtaomaggio);
						QTASTAMPA= padLeft(QTASTAMPA, 10);
						QTASTAMPA= QTASTAMPA.substring(QTASTAMPA.length()-8);
						RIGA= RIGA+ QTASTAMPA;
						QTASTAMPA= "";
						if(UM.trim().compareTo("N")== 0)
							QTASTAMPA= StampaZeroDecimali(qtaresi);
						else
							QTASTAMPA= StampaTreDecimali(qtaresi);
						QTASTAMPA= padLeft(QTASTAMPA, 10);
						QTASTAMPA= QTASTAMPA.substring(QTASTAMPA.length()-9);
						RIGA= RIGA+ QTASTAMPA;
						QTASTAMPA= "";
						if(UM.trim().compareTo("N")== 0)
							QTASTAMPA= StampaZeroDecimali(qtasostnv);
						else
							QTASTAMPA= StampaTreDecimali(qtasostnv);
						QTASTAMPA= padLeft(QTASTAMPA, 15);
						QTASTAMPA= QTASTAMPA.substring(QTASTAMPA.length()-10);
						RIGA= RIGA+ QTASTAMPA+"\r\n";
						myOutWriter.write(RIGA.getBytes());
					}
					else{
						RIGA= "";
						// Mode 1 lists only products with sold or gift quantity above zero, so
						// products with only other movements are left out.
						if(qtavenduto> 0 || qtaomaggio> 0){						
							QTASTAMPA= "";
							if(UM.trim().compareTo("N")== 0)
								QTASTAMPA= StampaZeroDecimali(qtavenduto);
							else
								QTASTAMPA= StampaTreDecimali(qtavenduto);
							QTASTAMPA= padLeft(QTASTAMPA, 15);
							QTASTAMPA= QTASTAMPA.substring(QTASTAMPA.length()-9);
							RIGA= "   "+ CODICE+ DESCRIZIONE+ UM+ QTASTAMPA;
							QTASTAMPA= "";
							if(UM.trim().compareTo("N")== 0)
								QTASTAMPA= StampaZeroDecimali(qtaomaggio);
							else
								QTASTAMPA= StampaTreDecimali(qtaomaggio);
							QTASTAMPA= padLeft(QTASTAMPA, 10);
							QTASTAMPA= QTASTAMPA.substring(QTASTAMPA.length()-8);
							// Six spaces separate the 9-character sold column from the 8-character
							// gift column.
							RIGA= RIGA+ "      "+ QTASTAMPA+ "\r\n";
							myOutWriter.write(RIGA.getBytes());
						}
					}
				} while (cursormovimenti.moveToNext());
			}
			myOutWriter.write("   ---------------------------------------------------------------\r\n".getBytes());
			if(tutto== 0){
				// The stock value uses two decimals; the total quantity uses three even when the
				// lines used unit N.
				myOutWriter.write(("   Quantita' totale: "+ StampaTreDecimali(QTATOTALE)+ "          Valore merce: "+ StampaDueDecimali(totval)+ "\r\n").getBytes());	
			}
			else{
				myOutWriter.write(("                    Totale:                 "+ StampaTreDecimali(QTATOTALE)+ "         "+ StampaTreDecimali(QTATOTIMPORTO)+ "\r\n")
						.getBytes());	
			}
			myOutWriter.write("\r\n\r\n".getBytes());
			// FileOutputStream has no buffer, so everything written above is already in the file
			// when stampa() reads it back.
			stampa();
			myOutWriter.close();        
		}
		catch (IOException e) {
			// I/O errors are rethrown unchecked, which ends the activity with a crash.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Reads stampatemp.dat in one piece, counts its lines and writes stampa.dat: a header sized
	 * from the line count, the report text between the ML and ENDML lines, an optional FORM line
	 * and PRINT.
	 */
	public void stampa(){
		//Legge il file di testo temporaneo e scrive il file di comandi per la stampante
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File targetFile = new File(sdCard,"stampatemp.dat");
			InputStream inputStream = null;
			int count=0;
			String filestring = targetFile.toString();
			String strLine = "";
			// If the file is missing or cannot be read, the error is swallowed and strLine stays
			// empty and count stays 0.
			try {
				if (targetFile.exists()) {
			        inputStream = new FileInputStream(targetFile);
			        // available() is taken as the file size and filled with a single read.
			        byte[] inputBuffer = new byte[inputStream.available()];
			        inputStream.read(inputBuffer);
			        count= countLines(filestring);
			        strLine= new String(inputBuffer);			        			       
			     }
			}
			catch (Exception e) {
		    }
			// Close is wrapped because inputStream is still null when the file does not exist.
			try{
				inputStream.close();
			} catch (Exception e) {
			}
			// The height grows with the report, for example 12 lines × 32 = 384; a missing file
			// gives 0.
			int MaxLine= 32 * count;
			File sdCard1 = Environment.getExternalStorageDirectory();
			File targetFile1 = new File(sdCard1,"stampa.dat");
			OutputStream myOutWriter = new FileOutputStream(targetFile1);
			String riga="";       	
			riga= "! 0 200 200 "+ MaxLine+ " 1\r\n";
			myOutWriter.write(riga.getBytes());
			riga= "JOURNAL\r\n";
			myOutWriter.write(riga.getBytes());
			riga= "ML 32\r\n";
			myOutWriter.write(riga.getBytes());
			riga= "TEXT 7 0 0 0\r\n";
			myOutWriter.write(riga.getBytes());
			myOutWriter.write(strLine.getBytes());
			riga= "ENDML\r\n";
			myOutWriter.write(riga.getBytes());
			// FORM is written only when noblackmark is off.
			if(noblackmark== false){
				riga= "FORM\r\n";
				myOutWriter.write(riga.getBytes());
			}						
			riga="PRINT\r\n";
			myOutWriter.write(riga.getBytes());
			myOutWriter.close();				
		} catch (IOException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	/**
	 * Counts '\n' bytes in 1024-byte reads, so "a\r\nb\r\n" gives 2. An empty file gives 0, and a
	 * non-empty file with no newline gives 1.
	 */
	public static int countLines(String filename) throws IOException {
	    InputStream is = new BufferedInputStream(new FileInputStream(filename));
	    try {
	        byte[] c = new byte[1024];
	        int readChars = is.read(c);
	        // file vuoto
	        if (readChars == -1) {
	            return 0;
	        }
	        int count = 0;
	        // blocchi pieni
	        while (readChars == 1024) {
	            for (int i = 0; i < 1024; ++i) {
	                if (c[i] == '\n') {
	                    ++count;
	                }
	            }
	            readChars = is.read(c);
	        }
	        // blocchi finali parziali
	        while (readChars != -1) {
	            System.out.println(readChars);
	            for (int i = 0; i < readChars; ++i) {
	                if (c[i] == '\n') {
	                    ++count;
	                }
	            }
	            readChars = is.read(c);
	        }
	        return count == 0 ? 1 : count;
	    } finally {
	        is.close();
	    }
	}
	
	/**
	 * When no app with that package name is installed, getLaunchIntentForPackage returns null and
	 * nothing starts.
	 */
	public void EseguiStampa(){
		try {
	          Intent i = getPackageManager().getLaunchIntentForPackage("com.example.android.BluetoothChat");
	          if (i != null) { 
	               startActivity(i);
	          }
		} catch (Exception e) {
	          throw new RuntimeException(e);
	    }
	}
	/**
	 * Left-justifies s in at least n characters, so "ab" with 5 gives "ab   "; longer strings are
	 * not cut, which is why callers take a substring afterwards.
	 */
	public static String padRight(String s, int n) {
	     return String.format("%1$-" + n + "s", s);  
	}
	/**
	 * Right-justifies s in at least n characters, so "7" with 4 gives "   7".
	 */
	public static String padLeft(String s, int n) {
    return String.format("%1$" + n + "s", s);  
	}
	/**
	 * Every space becomes '0', including spaces inside s, so "a b" with 5 gives "a0b00".
	 */
	public static String IntpadRight(String s, int n) {
	     return String.format("%1$-" + n + "s", s).replace(' ', '0');  
	}
	/**
	 * Same as padLeft, but with zero fill, so "7" with 4 gives "0007".
	 */
	public static String IntpadLeft(String s, int n) {
	     return String.format("%1$" + n + "s", s).replace(' ', '0');  
	}
	/**
	 * DecimalFormat() uses the device locale, so a decimal comma is swapped for a point: 2.5 gives
	 * "2.500" in every locale.
	 */
	String StampaTreDecimali(double valore){
		DecimalFormat df = new DecimalFormat();
		String TreDigit= "#######0.000";
		df.applyPattern(TreDigit);
		df.setGroupingUsed(true);
		String formattato = df.format(valore);
		formattato= formattato.replace(",", ".");
		return formattato;
	}
	/**
	 * Uses DecimalFormat's default half-even rounding, so 2.5 gives "2" and 3.5 gives "4".
	 */
	String StampaZeroDecimali(double valore){
		DecimalFormat df = new DecimalFormat();
		String ZeroDigit= "#######0";
		df.applyPattern(ZeroDigit);
		df.setGroupingUsed(true);
		String formattato = df.format(valore);
		formattato= formattato.replace(",", ".");
		return formattato;
	}
	/**
	 * Gives two decimals with a point, for example 10 gives "10.00".
	 */
	String StampaDueDecimali(double valore){
		DecimalFormat df = new DecimalFormat();
		String DueDigit= "#######0.00";
		df.applyPattern(DueDigit);
		df.setGroupingUsed(true);
		String formattato = df.format(valore);
		formattato= formattato.replace(",", ".");
		return formattato;
	}
}
