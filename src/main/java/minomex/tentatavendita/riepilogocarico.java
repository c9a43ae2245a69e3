/*
 * Shows the pending stock movement rows for one document type and, when the finish button is
 * pressed, numbers the document, writes a printer command script to stampa.dat on external
 * storage, keeps a timestamped copy under Tentata Vendita/Stampe and asks for confirmation. The
 * type arrives as the "tipo" intent extra and selects the counter column in identificativi, the
 * printed caption, which quantity column is printed and how confirmation changes the movimenti
 * table. Confirming writes a header and copied rows through DbAdapter and applies the entered
 * quantities (qtauno) to the current and initial stock columns; for C, X, Y and I, unless
 * dgtmanuale is set, it then replaces stampa.dat with a full load listing printed twice. Printing
 * only records a flag in shared preferences and launches a separate app; the script itself is
 * handed over through the stampa.dat file. One DbAdapter, opened in onCreate, is shared by every
 * step and is closed only by the confirmation handler.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * All working state lives in fields because the click listener, the dialog callbacks and the print
 * methods read and write it between steps.
 */
public class riepilogocarico extends Activity {
	
	/**
	 * Opened once in onCreate and used by every listener and print method; only the YES handler
	 * closes it, just before finish().
	 */
	private DbAdapter dbHelper;
	
	private Cursor cursor;
	private Cursor cursormag;
	/**
	 * Holds the identificativi query: onCreate reads operator settings from it, the print listener
	 * queries it again before taking a number, and stampatuttoilcarico later reads its counters
	 * without querying again.
	 */
	private Cursor cursoridentificativi;
	/**
	 * Reused by each confirmation branch to walk the rows being copied into the document.
	 */
	private Cursor cursortemp;
	
	riepilogocaricoAdapter newadapter;

	String datad="";
	String ora="";
	/**
	 * Document number taken from the counter column chosen by tipodoc; the printed caption, the
	 * copy file name, the header and every copied row all use it.
	 */
	int numdoc=0;
	/**
	 * Five taxable/VAT slots passed pairwise to appendtesta; onCreate zeroes them and no other
	 * method in this class assigns them, so these documents are stored with zero amounts.
	 */
	double imponibile[] = new double[5];
	int iva[] = new int[5];
	private String cliente ="";
	double impoOmaggio[] = new double[5];
	double totomaggio = 0;
	double imposte[] = new double[5];
	double TotaleDoc=0;
	double TotImponibile=0;
	double ivenegative=0;
	double importoriga[]= new double[5];
	double totarrotondamento=0;
	double totdapagare = 0;
	double totincassato = 0;
	String condpag ="";
	int sconto1 =0;
	int sconto2 =0;
	String esenziva="";
	int codcessionario = 0;
	int nddtmadre = 0;
	int dataddtmadre = 0;
	double totsconto =0.0;
	String suffisso ="";
	double totincassatodasospeso =0.0;
	String codagente ="";
	String codoperatore;
	int pagine=0;
	int record=0;
	String piva = "";
	String tipodoc;
	String kraft="";
	/**
	 * Set in onCreate when identificativi.dgtmanuale is 1; it suppresses the full load listing and
	 * its double copy after confirmation.
	 */
	boolean dgtmanuale =false;
	/**
	 * Chooses product code order instead of ordinamento order, both for the list on screen and for
	 * the printed rows.
	 */
	boolean stampepercodice=false;
	/**
	 * When true the FORM command is left out of every script this class writes.
	 */
	boolean noblackmark=false;
	String agente;
	String causale;
	String codfatturazione;
	
	boolean almenounarigapresente=false; //Variabile che indica se c'è almeno una riga da stampare
	
	String targa;
	/**
	 * Switches printed product codes from 6 to 9 characters and widens the code column header on
	 * screen.
	 */
	boolean codiceesteso=false;
	/**
	 * Path of the timestamped copy made by the print listener; the NO button deletes it.
	 */
	File fileristampa;

	
	/**
	 * Back button: closes the screen without writing any document.
	 */
	View.OnClickListener mIndietroListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
        	
			finish();

		}

	};
	

	/**
	 * Runs the whole end-of-document sequence: take a number, count printable rows, write the
	 * script, copy it, optionally print early, then ask for confirmation; without a printable row
	 * only a toast is shown.
	 */
	View.OnClickListener mSTAMPAListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

        	 // datad keeps the first 10 characters (dd/MM/yyyy) and ora the HH:mm part after the
        	 // space; both go into the header on confirmation and datad into the printed caption.
        	 Calendar calendario = Calendar.getInstance();
             SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm");
             String dataora = formato.format(calendario.getTime()); 
             
             datad=dataora.substring(0,10);
             ora=dataora.substring(11); 
			
			
			try {
				
				// Only the first identificativi row is read, queried again so a second print takes
				// the next number. Reading the column before the UPDATE gives numdoc the current
				// value and leaves the next number stored.
				cursoridentificativi =dbHelper.selectidentificativi();
				cursoridentificativi.moveToFirst();
				
				//Assegno il progressivo al documento
				if(tipodoc.compareTo("C") == 0 || tipodoc.compareTo("R") == 0 || tipodoc.compareTo("N") == 0)
				{
					if(tipodoc.compareTo("C") == 0)
						causale = "Carico merce";
					
					if(tipodoc.compareTo("R") == 0)
						causale = "Reso globale merce";
					
					if(tipodoc.compareTo("N") == 0)
						causale = "Detrazione di carico";

					numdoc = cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("dgt")); //Il numero del documento è nella colonna dgt
					dbHelper.GenericSql("UPDATE identificativi SET dgt = dgt + 1"); //Incremento il progressivo
				}
				
				if(tipodoc.compareTo("X") == 0 || tipodoc.compareTo("Y") == 0 || tipodoc.compareTo("G") == 0 || tipodoc.compareTo("I") == 0)
				{
					
					numdoc = cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("rettifica")); //Il numero del documento è nella colonna rettifica
					dbHelper.GenericSql("UPDATE identificativi SET rettifica = rettifica + 1"); //Incremento il progressivo
					
					if(tipodoc.compareTo("X") == 0 )
						causale = "Rettifica carico merce";
					if(tipodoc.compareTo("Y") == 0 )
						causale = "Rettifica scarico merce";
					if(tipodoc.compareTo("G") == 0 )
						causale = "DDT non valorizzato";
					if(tipodoc.compareTo("I") == 0 )
						causale = "Inventario magazzino";
				}
				
				if(tipodoc.compareTo("D") == 0)
				{
					causale = "Riordino merce";
					numdoc = cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("riordino")); //Il numero del documento è nella colonna riordino
					dbHelper.GenericSql("UPDATE identificativi SET riordino = riordino + 1"); //Incremento il progressivo
				}
				
				//Verifico se c'è almeno una riga
				cursormag =dbHelper.selectmovimentiordinati();
				
				// Rows are counted before anything is written because the script's page height is
				// computed from the count.
				int righe =0;
				double quantita=0;
				
				while (cursormag.moveToNext()) 
				{
					//Se è un reso globale della merce la quantità è quella attuale
					if(tipodoc.equals("R"))
						quantita = cursormag.getDouble(cursormag.getColumnIndex("qtaattu"));
					else
						quantita = cursormag.getDouble(cursormag.getColumnIndex("qtauno"));
					
					// Zero and negative quantities are left out here and again when the rows are
					// printed, so the count matches the printed lines.
					if(quantita > 0)
						righe++;
				}
				
				if(righe > 0)
					almenounarigapresente=true;

				if(almenounarigapresente)
				{
					
		            File dir_mcs = Environment.getExternalStorageDirectory(); //gets the directory where to store the file
		            
		            File file = new File(dir_mcs, "stampa.dat"); //sets the file to output your data
		            
		            // Opening the stream truncates any script left in stampa.dat by an earlier
		            // print.
		            OutputStream outputStream  = new FileOutputStream(file);
		            
		            String scriptfine= "";
		            
		            double totimp=0;
		            double totqta=0;
		            
		            // A setup job ending with its own PRINT is written ahead of the document job.
		            scriptfine+= "! UTILITIES\r\n";
		            scriptfine+= "TIMEOUT 28800\r\n";
		            scriptfine+= "IN-MILLIMETERS\r\n";
		            
		            scriptfine+="SETFF 200 0\r\n";
		            scriptfine+= "PRINT\r\n";
		            
		            //L'altezza dell'area dipende dal numero di righe
		            scriptfine+= "! 0 200 200 "+ (448 + (righe * 32)) +" 1\r\n";
		            // The height line above grows by 32 per counted row, e.g. 3 rows give 448 + 96
		            // = 544, so righe must equal the number of rows printed below.
		            scriptfine+= "JOURNAL\r\n";
		            scriptfine+= "ML 32\r\n";
		            
		            scriptfine+= "TEXT 7 0 0 0\r\n";

		            //I comandi iniziali vanno scritti prima dell'intestazione
		            outputStream.write(scriptfine.getBytes());
		            // Cleared so the setup commands already written are not sent a second time
		            // with the caption.
		            scriptfine = "";
		      
					try 
			 	    {  
						File sdCard = Environment.getExternalStorageDirectory(); //gets the directory where to store the file
	
						File inFile = new File(sdCard, "intestazione.txt");
	
						if (inFile.exists()) 
						{   
							FileInputStream fIn  = new FileInputStream(inFile);
	
					        // The header file is copied byte for byte, sized with available(),
					        // between the setup commands and the caption; if it is missing the
					        // document starts at the dashed line.
					        byte[] buffer = new byte[fIn.available()];
					        
					        fIn.read(buffer);
					        outputStream.write(buffer);
					        fIn.close();
							
						}
			 	    } catch (IOException ioe) 
					{ 
						throw new RuntimeException(ioe);
					} 
		            
					// Caption: the type's causale with number and date, then the operator code,
					// the surname padded to 30 characters in onCreate and the vehicle plate.
					scriptfine+=" -------------------------------------------------------------------\r\n";
					scriptfine+="   "+ causale + " n. " + numdoc + " del " + datad + "\r\n";
					scriptfine+="   Agente : " + codoperatore + " " + agente + "targa : " + targa + "\r\n";
					scriptfine+="   \r\n";
					// The extended header moves the columns right by 3 to match 9-character codes
					// instead of 6.
					if(codiceesteso == false)
					{
						scriptfine+="   COD.   Descrizione                  Lotto      UM    Quantita'\r\n";
					}
					else
					{
						scriptfine+="   COD.      Descrizione                  Lotto      UM    Quantita'\r\n";
					}
					
					scriptfine+=" -------------------------------------------------------------------\r\n";

					// Rows are printed in the same order the list on screen uses.
					if(stampepercodice == false)
						cursormag =dbHelper.selectmovimentiordinatipernumordinamento();
					else
						cursormag =dbHelper.selectmovimentiordinatipercodice();
					
					// Totals restart at zero for this listing.
					totimp=0;
					totqta=0;
					
					if (cursormag.moveToFirst()) 
					{
		
						do 
						{
							final Cursor c;
							String codice;
							String um1="";
	
							if(tipodoc.compareTo("R")== 0)
								quantita =  cursormag.getDouble(cursormag.getColumnIndex("qtaattu"));
							else
								quantita =  cursormag.getDouble(cursormag.getColumnIndex("qtauno"));
							
							if(quantita > 0)
							{
								// The code is padded to 10 first so the substring below cannot
								// fail on a short code; e.g. "AB12" becomes "AB12      " and its
								// first 6 characters "AB12  ".
								codice = padRight(cursormag.getString(cursormag.getColumnIndex("codprod")), 10);
	
								if(codiceesteso)
									codice = codice.substring(0,9); //Se il codice esteso prendo 9 caratteri
								else
									codice = codice.substring(0,6); //Solo 6 cifre
								
								// The product lookup uses the trimmed code; if no product matches,
								// only the bare code is printed and um1 stays empty, so the
								// quantity takes the 9-column integer form.
								c =  dbHelper.selectprodotto( codice.trim() );
	
								// With a 6-character code the line is 3 spaces + 6 code + 1 + 28
								// description + 1 + 9 lotto + 2 + 2 unit = 52 characters before
								// the quantity, 55 with extended codes; each field is padded to 50
								// and then cut, so longer descriptions and lots are truncated.
								if ( c.moveToFirst() )
								{
	
									codice= "   " + codice + " "; //Rientro di 3 spazi e 1 spazio dopo il codice
									codice= codice + padRight(c.getString(c.getColumnIndex("descrizione")).trim(),50).substring(0,28); //Aggiungo la descrizione nei 28 caratteri liberi
									codice= codice + " "; //Aggiungo 1 spazio
									codice= codice + padRight(cursormag.getString(cursormag.getColumnIndex("lotto")).trim(),50).substring(0,9) + "  "; //Aggiungo il lotto 
									// Only the first two characters of um1 are printed and then
									// compared below.
									um1=padRight(c.getString(c.getColumnIndex("um1")),50).substring(0,2);
	
									codice= codice + um1; //Aggiungo la UM
								}
	
								scriptfine=scriptfine + codice;
								
								DecimalFormat decim = new DecimalFormat();
								decim.applyPattern("##,###,###.###");
								decim.setGroupingUsed(true);
								
								// Kilogram items (unit "K") get three decimals right-aligned in 13
								// columns, others are rounded to an integer in 9 columns; e.g. 2.5
								// kg prints as 8 spaces and "2.500", with the default locale's
								// decimal separator, and 12 pieces as 7 spaces and "12".
								if(um1.trim().compareTo("K")==0)
								{
									//Se ho il prodotto a KG la quantita può avere 3 decimali
									scriptfine= scriptfine + padLeft(String.format("%9.3f", quantita).trim(),50).substring(padLeft(String.format("%9.3f", quantita).trim(),50).length()-13); //Aggiungo la quantità
								}
								else
								{
									scriptfine= scriptfine + padLeft(String.format("%9.0f", quantita).trim(),50).substring(padLeft(String.format("%9.0f", quantita).trim(),50).length()-9); //Aggiungo la quantità su 9 caratteri
								}
								
								scriptfine= scriptfine + "\r\n";
	
								
								//Prezzo del listino 1 per il totale netto
			    				Cursor cursor =dbHelper.selectlistinoprodotto("1", cursormag.getString(cursormag.getColumnIndex("codprod")));
								
								// The net total uses the list 1 price times the printed quantity;
								// a product without a list 1 price adds nothing to totimp but
								// still counts in totqta. E.g. 4 pieces at 2.50 add 10.00.
								if(cursor.moveToFirst())
								{
			    					double prezzo =cursor.getDouble(cursor.getColumnIndex("prezzo"));
			    					
			    					// This local shadows the imponibile array field, which stays
			    					// untouched.
			    					double imponibile = (prezzo * quantita);
			    					
			    					totimp+=imponibile;
								}
								
								totqta+=quantita;
								
							}
		
						} while (cursormag.moveToNext());
		
					}
					
					// The net total is padded to 50 and cut to 47 characters (50 for extended
					// codes); the quantity total always has 3 decimals in 9 columns, e.g. totimp
					// 10 and totqta 6.5 give "   TOT. NETTO     10.00" padded out, then "TOT. QTA
					// 6.500".
					scriptfine+=" -------------------------------------------------------------------\r\n";
					
					if(codiceesteso == false)
					{
						String codice="   TOT. NETTO " + String.format("%9.2f", totimp);
						String totquantita = String.format("%9.3f", totqta).trim(); //TOT. QTA "
						totquantita = padLeft(totquantita,50).substring(padLeft(totquantita,50).length()-9);
						codice = padRight(codice,50);
						scriptfine= scriptfine + codice.substring(0,47) + "TOT. QTA " + totquantita + "\r\n";
					}
					else
					{
						String codice="   TOT. NETTO " + String.format("%9.2f", totimp);
						String totquantita = String.format("%9.3f", totqta).trim(); //TOT. QTA "
						totquantita = padLeft(totquantita,50).substring(padLeft(totquantita,50).length()-9);
						codice = padRight(codice,50);
						scriptfine= scriptfine + codice.substring(0,50) + "TOT. QTA " + totquantita + "\r\n";
					}
					
					// ENDML ends the block started by ML 32 in the setup, then FORM and PRINT
					// close the document job.
					scriptfine+= "ENDML\r\n";
					
					//L'avanzamento al black mark solo se la carta lo prevede
					if(noblackmark==false)
						scriptfine+= "FORM\r\n";
					
					scriptfine+= "PRINT\r\n";
	
					outputStream.write(scriptfine.getBytes());

		            outputStream.close();
		            
		            
				}
				
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			
			
			// The copy and the dialog below follow only when a script was written.
			if(almenounarigapresente)
			{

	            //Copio il file di stampa nella cartella Stampe

	            File sdCard = Environment.getExternalStorageDirectory(); //gets the directory where to store the file

				try {

					// The freshly written script is read back whole and written to Stampe under
					// "000000    _", the type, the number and a dd.MM.yyyy_HH.mm timestamp.
					File infile = new File(sdCard, "stampa.dat");
	            
					if (infile.exists())
						{
							//Prima leggo il file di stampa
							InputStream fIn  = new FileInputStream(infile);
						
						    int size = fIn.available();
				
						    byte[] buffer = new byte[size];
						    fIn.read(buffer);
						    //Adesso nella stringa buffer_str ho il file da stampare
						    
						    String buffer_str = new String(buffer);
				            
						    fIn.close();
						    
						    
				            calendario = Calendar.getInstance();
						    formato = new SimpleDateFormat("dd.MM.yyyy_HH.mm");
				             
						    String nomefile = caricomerce.IntpadLeft("" + numdoc, 50);
						    nomefile = nomefile.substring(nomefile.length()-6);

							//Prima verifico che ci sia la cartella
							File ifile = new File(Environment.getExternalStorageDirectory() + File.separator + "Tentata Vendita" + File.separator + "Stampe" );  
						    // mkdirs creates both Tentata Vendita and Stampe when they are absent.
						    if (!ifile.exists()&& !ifile.isDirectory()) 
						    {
						    	ifile.mkdirs();
						    	
						    }
	
						    File file = new File(ifile, "000000    _" + tipodoc + "_" + numdoc + "_" + formato.format(calendario.getTime()) );
	
							// Built from the same Calendar reading as file, so it names the same
							// copy that the NO button removes.
							fileristampa = new File(ifile, "000000    _" + tipodoc + "_" + numdoc + "_" + formato.format(calendario.getTime()));
						    
						    OutputStream out  = new FileOutputStream(file);
						    
						    
						    byte[] bufferout = new byte[size];
						    try 
				 	        {  
				         		
				         		if (infile.exists()) 
				         		{   
				         			out.write(buffer_str.getBytes()); 
				         	        out.close();
	
				         		}
				        	} catch (IOException ioe) 
				        	{ 
				        		throw new RuntimeException(ioe);
				        	} 

						}
	        	    } catch (IOException ioe) 
					{ 
						throw new RuntimeException(ioe);
					}
				
	
				if(tipodoc.compareTo("R")!=0)
				{
					if(tipodoc.compareTo("I") != 0)
					{
						//Se è un reso globale oppure un inventario la stampa si fa dopo la conferma
						stampa();
					}
				}
	
				// Message and title depend on the type; the checks are independent and at most one
				// of them matches.
				String messaggio = "";
				String titolo = "";
	
				if(tipodoc.compareTo("C") == 0 )
				{
					messaggio = "Confermare il carico della merce?";
					titolo="Conferma carico";
				}
				
				if(tipodoc.compareTo("R") == 0 )
				{
					messaggio="Confermare il reso globale della merce?";
					titolo="Conferma reso globale";
				}
				
				if(tipodoc.compareTo("N") == 0 )
				{
					messaggio="Confermare il reso della merce?";
					titolo="Conferma reso";
				}
				
				if(tipodoc.compareTo("X") == 0 )
				{
					messaggio="Confermare rettifica carico merce?";
					titolo="Conferma rettifica carico";
				}
				if(tipodoc.compareTo("Y") == 0 )
				{
					messaggio="Confermare rettifica scarico merce?";
					titolo="Conferma rettifica scarico";
				}
				
				if(tipodoc.compareTo("I") == 0 )
				{
					messaggio="Confermare inventario magazzino?";
					titolo="Conferma inventario magazzino";
				}
				
				if(tipodoc.compareTo("D") == 0 )
				{
					messaggio="Confermare riordino merce?";
					titolo="Conferma riordino merce";
				}
				
				
				AlertDialog.Builder builder = new AlertDialog.Builder(riepilogocarico.this);

			    builder.setMessage(messaggio);
			    builder.setTitle(titolo);

			    // The dialog cannot be dismissed with Back, so the user must choose one of the two
			    // buttons.
			    builder.setCancelable(false);

			    // YES writes the document to the database, applies the quantities according to the
			    // type, prints where required, then closes the database and the activity.
			    builder.setPositiveButton("SI",  new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int id) {

			        	// If codoperatore is not a number, or is null, the header is stored with
			        	// operator 0.
			        	int codopvest=0;
			        	try
			        	{		        		
			        		codopvest = Integer.parseInt(codoperatore.trim());
			        	} catch (Exception e)
			    		{
			    		}
			    		
			    		String tipotesta=tipodoc;
			    		if(tipotesta.equals("I")) //Le notifiche di inventario hanno X come campo nella testata
			    			tipotesta="X";
			    		
			        	// Amount, discount and payment fields still hold their declared or
			        	// onCreate values, so the header carries operator, type, number, date and
			        	// time with zero totals.
			        	dbHelper.appendtesta(codopvest,tipotesta,numdoc,cliente,codfatturazione,datad,ora,imponibile[0], iva[0], imponibile[1], iva[1], imponibile[2], iva[2], imponibile[3], iva[3], imponibile[4], iva[4], totomaggio, totarrotondamento, totdapagare, totincassato, condpag, sconto1, sconto2, esenziva, String.valueOf(codcessionario),nddtmadre,dataddtmadre,totsconto,suffisso,totincassatodasospeso,codagente,pagine,record,piva,kraft,"");

			        	//Carico, rettifica carico e riordino: copio le righe e aggiungo le quantità
			        	if(tipodoc.compareTo("C") == 0  || tipodoc.compareTo("X") == 0 || tipodoc.compareTo("D") == 0 )
			        	{
			        		// Each row from selectmovimentiattuali is copied with its entered
			        		// quantity qtauno as the document quantity.
			        		cursortemp =dbHelper.selectmovimentiattuali();
			        		
			            	if (cursortemp.moveToFirst()) 
			            	{
			            		do
			            		{
			            			String codice = cursortemp.getString(cursortemp.getColumnIndex("codprod"));
			            			String lotto = cursortemp.getString(cursortemp.getColumnIndex("lotto"));
			            			double qs = cursortemp.getDouble(cursortemp.getColumnIndex("qtauno"));
			            			double qs1 = cursortemp.getDouble(cursortemp.getColumnIndex("qtadue"));
			            			String um1 = cursortemp.getString(cursortemp.getColumnIndex("um1"));
			            			String um2 = cursortemp.getString(cursortemp.getColumnIndex("um2"));
			            			int iva = cursortemp.getInt(cursortemp.getColumnIndex("iva"));
			            			Boolean promo = false;

			            			// Load types write rows with "V"; the global return below
			            			// writes "R".
			            			dbHelper.appendrighe(tipodoc, numdoc, codice, lotto, qs, qs1, 0, "V", um1, um2, iva,  0, 0, 0, 0, "", promo,false,"",0);

			            		}while (cursortemp.moveToNext()) ;

			            	}
			            	
			            	// Reorder rows are recorded without touching stock; only the entry and
			            	// ordering columns are cleared.
			            	if(tipodoc.compareTo("D") == 0)
							{
								//Nel riordino non altero la quantità attuale
								dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAUNO=0"); //Tolgo tutte le quantità dell'ultima immissione
								dbHelper.GenericSql("UPDATE movimenti SET ordinamento=0"); //Tolgo tutti i numeri di ordinamento nei movimenti
								
							}
							else
							{
			            	
				            	// Order matters: qtauno must be added to QTAATTU and QTAINIZ
				            	// before it is zeroed; e.g. QTAATTU 10, QTAINIZ 10 and QTAUNO 4
				            	// become 14, 14 and 0.
				            	dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAATTU=QTAATTU+QTAUNO"); //Aggiungo la quantita alla quantità attuale
								dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAINIZ=QTAINIZ+QTAUNO"); //Aggiungo la quantita alla quantità iniziale
								dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAUNO=0"); //Tolgo tutte le quantità dell'ultima immissione
								dbHelper.GenericSql("UPDATE movimenti SET ordinamento=0"); //Tolgo tutti i numeri di ordinamento nei movimenti
			            	}
			            	

			        	}
			        	
			        	// For N and Y the entered quantity is subtracted instead; e.g. QTAATTU 10
			        	// and QTAUNO 3 give 7, and QTAUNO returns to 0.
			        	if(tipodoc.compareTo("N") == 0  || tipodoc.compareTo("Y") == 0 )
			        	{
			        		cursortemp =dbHelper.selectmovimentiattuali();
			        		
			            	if (cursortemp.moveToFirst()) 
			            	{
			            		do
			            		{
			            			String codice = cursortemp.getString(cursortemp.getColumnIndex("codprod"));
			            			String lotto = cursortemp.getString(cursortemp.getColumnIndex("lotto"));
			            			double qs = cursortemp.getDouble(cursortemp.getColumnIndex("qtauno"));
			            			double qs1 = cursortemp.getDouble(cursortemp.getColumnIndex("qtadue"));
			            			String um1 = cursortemp.getString(cursortemp.getColumnIndex("um1"));
			            			String um2 = cursortemp.getString(cursortemp.getColumnIndex("um2"));
			            			int iva = cursortemp.getInt(cursortemp.getColumnIndex("iva"));
			            			Boolean promo = false;

			            			dbHelper.appendrighe(tipodoc, numdoc, codice, lotto, qs, qs1, 0, "V", um1, um2, iva,  0, 0, 0, 0, "", promo,false,"",0);

			            		}while (cursortemp.moveToNext()) ;

			            	}

			            	//Nelle detrazioni le quantità uno vengono tolte
			            	dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAATTU=QTAATTU-QTAUNO"); //Tolgo la quantita dell'immissione alla quantità attuale
			            	dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAINIZ=QTAINIZ-QTAUNO"); //Tolgo la quantita dell'immissione alla quantità iniziale
			            	dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAUNO=0"); //Tolgo tutte le quantità dell'ultima immissione

			        	}
			        	
			        	if(tipodoc.compareTo("R") == 0  )
			        	{
			        		// The global return copies every row from selectmovimentireso with its
			        		// current stock qtaattu as the quantity and line type "R".
			        		cursortemp =dbHelper.selectmovimentireso();
			        		
			            	if (cursortemp.moveToFirst()) 
			            	{
			            		do
			            		{
			            			String codice = cursortemp.getString(cursortemp.getColumnIndex("codprod"));
			            			String lotto = cursortemp.getString(cursortemp.getColumnIndex("lotto"));
			            			double qs = cursortemp.getDouble(cursortemp.getColumnIndex("qtaattu"));
			            			double qs1 = cursortemp.getDouble(cursortemp.getColumnIndex("qtadue"));
			            			//Nel reso la quantità è quella attuale
			            			
			            			String um1 = cursortemp.getString(cursortemp.getColumnIndex("um1"));
			            			String um2 = cursortemp.getString(cursortemp.getColumnIndex("um2"));
			            			int iva = cursortemp.getInt(cursortemp.getColumnIndex("iva"));
			            			
			            			Boolean promo = false;

			            			dbHelper.appendrighe(tipodoc, numdoc, codice, lotto, qs, qs1, 0, "R", um1, um2, iva,  0, 0, 0, 0, "", promo,false,"",0);

			            		}while (cursortemp.moveToNext()) ;

			            	}

			            	// QTAATTU is taken from QTAINIZ before it is set to 0 on every row.
			            	dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAINIZ=QTAINIZ-QTAATTU");
			            	dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAATTU=QTAATTU-QTAATTU"); //Azzero le quantità attuali
			            	dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAUNO=0"); //Azzero le quantità uno
			            	
			            	
				            // stampa.dat still holds the script written before the dialog, with
				            // the quantities as they were before this return; it is copied to
				            // Stampe again under a new timestamp, replacing the earlier copy if
				            // the minute is unchanged, and then printed.
				            File dir_mcs = Environment.getExternalStorageDirectory(); //gets the directory where to store the file
				            
				            File file = new File(dir_mcs, "stampa.dat");
	
		            
							try {
						            //Copio il file di stampa nella cartella Stampe
						            if (file.exists()) 
						            {   
		
						              FileInputStream fIn  = new FileInputStream(file);
		
						              int size = fIn.available();
						              byte[] buffer = new byte[size];
						              fIn.read(buffer);
		
						              String buffer_str = new String(buffer);

						              fIn.close();
						              
							            Calendar calendario = Calendar.getInstance();
							            SimpleDateFormat formato = new SimpleDateFormat("dd.MM.yyyy_HH.mm");
								
								           String nomefile = caricomerce.IntpadLeft(""+numdoc,50);
								           nomefile = nomefile.substring(nomefile.length()-6);
								          
								           File ifile = new File(Environment.getExternalStorageDirectory() + File.separator + "Tentata Vendita" + File.separator + "Stampe" );  
								           if (!ifile.exists()&& !ifile.isDirectory()) 
								           {
								        	ifile.mkdirs();
								        	
								           }
								
								           file = new File(ifile, ("000000    _" + tipodoc + "_" + numdoc + "_" + formato.format(calendario.getTime())) );
									    	
								   		    OutputStream outputstream = new FileOutputStream(file);
	
								    	    byte[] buf = new byte[size];
	
									    	try {
							         			if (file.exists()) 
							         			{   
							         				outputstream.write(buffer_str.getBytes());
										            
										            outputstream.close();
							         		}
							        	} catch (IOException ioe) 
							        	{ 
							        		throw new RuntimeException(ioe);
							        	} 


							}
		        	    } catch (IOException ioe) 
						{ 
							throw new RuntimeException(ioe);
						}	
	
							stampa();
			            	
			        	}

			        	if(tipodoc.compareTo("I") == 0)
			        	{
			        		//Registro come rettifica X la differenza tra quantità inventariata e quantità attuale
			        		cursortemp =dbHelper.selectmovimentiattuali();

			            	if (cursortemp.moveToFirst()) 
			            	{
			            		do
			            		{
			            			String codice = cursortemp.getString(cursortemp.getColumnIndex("codprod"));
			            			String lotto = cursortemp.getString(cursortemp.getColumnIndex("lotto"));
			            			double quantitauno = cursortemp.getDouble(cursortemp.getColumnIndex("qtauno"));
			            			double quantitadue = cursortemp.getDouble(cursortemp.getColumnIndex("qtadue"));
			            			String um1 = cursortemp.getString(cursortemp.getColumnIndex("um1"));
			            			String um2 = cursortemp.getString(cursortemp.getColumnIndex("um2"));
			            			int iva = cursortemp.getInt(cursortemp.getColumnIndex("iva"));
			            			Boolean promo = false;

			            			
			            			//Se la quantità attuale è NEGATIVA devo FAR LA DIFFERENZA con il MODULO
			            			double quantitaattuale = cursortemp.getDouble(cursortemp.getColumnIndex("qtaattu"));
			            			
			            			double quantitaciclica = 0;
			            			
			            			// Both branches equal qtauno - qtaattu; e.g. counted 5 with
			            			// current -2 gives 7, and counted 5 with current 8 gives -3.
			            			if(quantitaattuale < 0)
			            			{
			            				quantitaciclica = quantitauno + Math.abs(quantitaattuale); //La qta ciclica è la quantita inventariata + il modulo della quantità attuale
			            			}
			            			else
			            			{
			            				quantitaciclica = quantitauno - quantitaattuale;
			            			}
			            			
			            			// Differences are stored as X lines under numdoc, including
			            			// zero and negative ones.
			            			dbHelper.appendrighe("X", numdoc, codice, lotto, quantitaciclica, quantitadue, 0, "V", um1, um2, iva,  0, 0, 0, 0, "", promo,false,"",0);

			            		}while (cursortemp.moveToNext());

			            	}

			            	// Rows counted as 0 keep their current quantity because the WHERE
			            	// clause skips them.
			            	dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAATTU=QTAUNO where qtauno>0"); //La quantità attuale diventa quella inventariata
			            	dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAUNO=0"); //Azzero le quantità uno
			            	dbHelper.GenericSql("UPDATE movimenti SET ordinamento=0"); //Tolgo tutti i numeri di ordinamento nei movimenti
			        		
			        	}

			        	// The full listing replaces stampa.dat, is doubled for two copies and then
			        	// printed; it must follow the updates above because it prints qtaattu. It
			        	// is skipped for R, N and D and when dgtmanuale is set.
			        	if(tipodoc.compareTo("R") != 0 && tipodoc.compareTo("N") != 0 && tipodoc.compareTo("D") != 0 && dgtmanuale == false)
			        	{
			        		//Devo fare 2 stampe
			        		stampatuttoilcarico();
			        		stampasecondacopia(); //Raddoppio il contenuto del file di stampa per avere due copie
			        		stampa();

			        	}
						
			        	// This is the only place the adapter opened in onCreate is closed, right
			        	// before the activity ends.
			        	dbHelper.close();

			            finish();
				        
			            dialog.cancel();
			        }
			    });

			    // NO writes nothing to the database and leaves the counter already incremented by
			    // the listener; it only removes the timestamped copy, and if fileristampa was
			    // never set the resulting exception is absorbed by the catch.
			    builder.setNegativeButton("NO",  new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int id) {

			        	//Elimino la copia del file di stampa
			        	try 
				        {  
				        	fileristampa.delete();
				        } 
				 	    catch (Exception e) 
						{ 
							e.toString();
						} 
			        	
			            dialog.cancel();
			        }
			    });

				// For D the dialog is built but not shown: the activity closes right after the
				// early print, so the YES steps never run for D.
				if(tipodoc.compareTo("D") != 0)
				{
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				else
				{
					finish();
				}
			}
			else
			{
				// Reached when no row has a positive quantity in the column the type uses.
				Toast.makeText(riepilogocarico.this, "Caricare almeno un articolo per procedere.", Toast.LENGTH_LONG).show();
			}

		}

	};

	/**
	 * Left-justifies s in a field of at least n characters; longer strings come back whole, so
	 * callers cut them with substring. A null s is formatted as "null".
	 */
	public static String padRight(String s, int n) 
	{
	     return String.format("%1$-" + n + "s", s);  
	}

	/**
	 * Right-justifies s to at least n characters; callers pad to 50 and take the last 9 or 13
	 * characters, which right-aligns a number in that column.
	 */
	public static String padLeft(String s, int n) 
	{
		return String.format("%1$" + n + "s", s);  
	}
	

	
	
	/**
	 * Order matters here: settings and tipodoc must be loaded before the automatic click for R,
	 * and that click runs before the list adapter is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.riepilogocarico);

		final Button Indietro = findViewById(R.id.indietro);
		Indietro.setOnClickListener(mIndietroListener);

		final Button SSTAMPA = findViewById(R.id.finedoc);
		SSTAMPA.setOnClickListener(mSTAMPAListener);

        //Apro la connessione al db e leggo i dati dell'operatore
		dbHelper = new DbAdapter(this); 
		dbHelper.open();
        
		// Only the first identificativi row is used; if the table is empty, codoperatore, agente
		// and targa stay null and every flag stays false.
		cursoridentificativi =dbHelper.selectidentificativi();

    	if (cursoridentificativi.moveToFirst()) 
    	{
    		codoperatore = cursoridentificativi.getString(cursoridentificativi.getColumnIndex("codoperatore"));
    		
    		cursor =dbHelper.selectagente(codoperatore);
    		
			if((cursor.moveToFirst()) )
			{
				// agente is the surname padded or cut to exactly 30 characters.
				agente = padRight(cursor.getString(cursor.getColumnIndex("cognome")),50).substring(0,30);
			}

    		codfatturazione="";
    		targa=cursoridentificativi.getString(cursoridentificativi.getColumnIndex("targa"));
    		
    		
    		//Se ho la dgt manuale alla fine del documento NON devo fare 2 copie di stampa
    		if(cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("dgtmanuale")) == 1)
    			dgtmanuale=true;
    		
    		if(cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("stampepercodice")) == 1)
    			stampepercodice = true;
    		
    		if(cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("noblackmark")) == 1)
    			noblackmark = true;
    		
	       	//codiceesteso
	       	if(cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("codiceesteso")) == 1)
	       		codiceesteso = true;
    	}


		//Inizializzo i valori a zero
		for(int x=0;x < 5;x++)
		{
			 imponibile[x] = 0;
			 iva[x] = 0;	
		}
	    
	    // The caller must supply the "tipo" extra, because tipodoc is dereferenced right below.
	    final Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	
        	// tipodoc
        	tipodoc = extras.getString("tipo");
        	
        }
        
        //Se sono in un reso la start deve essere immediata =cioè deve fare l'evento di fine documento
        if(tipodoc.equals("R"))
        	SSTAMPA.performClick();
        
		// The list uses the same order setting as the printed rows.
		if(stampepercodice == false)
			cursormag =dbHelper.selectmovimentiattualiordinatipernumordinamento();
		else
			cursormag =dbHelper.selectmovimentiattualiordinatipercodice();
        
		final ListView listView = findViewById(R.id.listaDocumenti);

		// Widens the code header TextView to a LayoutParams width of 200 pixels for 9-character
		// codes.
		if(codiceesteso == true)
		{
			TextView t = findViewById(R.id.intestazione_text_codice);
			t.getLayoutParams().width = 200;
		}
		

		newadapter = new riepilogocaricoAdapter( this.getApplicationContext(), cursormag);
		listView.setAdapter(newadapter);

	}

	@Override
	protected void onResume() 
	{
		
		// Queries again and replaces the adapter on every resume, so the list reflects the
		// movimenti table as it is now.
		if(stampepercodice == false)
		{
			cursormag =dbHelper.selectmovimentiattualiordinatipernumordinamento();
		}
		else
		{
			cursormag =dbHelper.selectmovimentiattualiordinatipercodice();
		}

		newadapter = new riepilogocaricoAdapter( this.getApplicationContext(), cursormag);
		final ListView listView = findViewById(R.id.listaDocumenti);
		listView.setAdapter(newadapter);
		
		super.onResume();
	}



	/**
	 * Marks the load as printed in the Preferenze shared preferences (CaricoStampato = "si",
	 * written synchronously with commit) and starts the external printing app by package name.
	 * Nothing is passed in the intent, because the script stays in stampa.dat; if the app is not
	 * installed nothing is launched, and any exception becomes a RuntimeException.
	 */
	public void stampa()
	{	
		 try 
		 {

			//Segnalo che il carico è stato stampato
			SharedPreferences appSettings = getSharedPreferences("Preferenze", MODE_PRIVATE);
			SharedPreferences.Editor appSettingsEditor = appSettings.edit();
			appSettingsEditor.putString("CaricoStampato", "si");
			appSettingsEditor.commit();

         //Avvio l'app di stampa bluetooth
	     Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage("com.example.android.BluetoothChat");
	     if (launchIntent != null) 
	     {
	    	 startActivity(launchIntent);//null pointer check in case package name was not found
	     }

		}
		 
		 catch (Exception e) 
		 {
			 throw new RuntimeException(e);
		 } 
	}
	
	
	/**
	 * Rewrites stampa.dat as its own content twice, so one print job yields two copies; it must be
	 * called once, after the script is complete, since a second call would give four. If the file
	 * is missing it is left as is.
	 */
	void stampasecondacopia()
	{
		File dir_mcs = Environment.getExternalStorageDirectory(); //gets the directory where to store the file

		try {

			File file = new File(dir_mcs, "stampa.dat");

			//prima leggo il file
			
			if (file.exists()) 
            {   
              FileInputStream fIn  = new FileInputStream(file);

              int size = fIn.available();
              byte[] buffer = new byte[size];
              fIn.read(buffer);

              String buffer_str = new String(buffer);

              fIn.close();
              

              OutputStream outputStream  = new FileOutputStream(file);
               
              buffer = new byte[size];

              // The bytes pass through a String in the default charset and are written back with
              // the same charset.
              buffer_str = buffer_str + buffer_str;
              
              try 
	          { 
            	if (file.exists()) 
            	{   
 	
            		outputStream.write(buffer_str.getBytes()); 
            		outputStream.close();

            	}
	         } catch (IOException ioe) 
 	         {
 	        	 throw new RuntimeException(ioe);
 	         } 
              
	              
            }
	              
	        } catch (IOException ioe) 
	        {
	        	throw new RuntimeException(ioe);
	        } 
		
	}
	
	
	/**
	 * Writes every row with positive current stock as a transport document script into stampa.dat,
	 * replacing the listener's script, then keeps a copy in Stampe under its own number; it relies
	 * on the YES handler having already applied the quantities.
	 */
	public void stampatuttoilcarico()
	{
    	Calendar calendario = Calendar.getInstance();
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String dataora = formato.format(calendario.getTime()); 
        
        // These locals shadow the datad and ora fields with a new clock reading.
        String datad=dataora.substring(0,10);
        String ora=dataora.substring(11); 
		
		String codice;
		
		cursormag =dbHelper.selectmovimenti();

		int righe =0;
		
		double quantita = 0;

		while (cursormag.moveToNext()) 
		{
			quantita = cursormag.getDouble(cursormag.getColumnIndex("qtaattu"));
			
			if(quantita > 0)
				righe++;
		}

		int numerodgt;
		
		try {

            File dir_mcs = Environment.getExternalStorageDirectory(); //gets the directory where to store the file
            
            File file = new File(dir_mcs, "stampa.dat");
			
            OutputStream outputStream  = new FileOutputStream(file);
            
            String scriptfine="";
            double totimp=0;
            double totqta=0;
            
	        scriptfine+= "! UTILITIES\r\n";
	        scriptfine+= "TIMEOUT 28800\r\n";
	        scriptfine+= "IN-MILLIMETERS\r\n";
	        
	        scriptfine+="SETFF 200 0\r\n";
	        scriptfine+= "PRINT\r\n";
	        
	        // The base height is 608, 160 more than in the listener's script, and this script also
	        // ends with the driver signature lines; e.g. 3 rows give 608 + 96 = 704.
	        scriptfine+= "! 0 200 200 "+ (608 + (righe * 32)) +" 1\r\n";
	        scriptfine+= "JOURNAL\r\n";
	        scriptfine+= "ML 32\r\n";
	        
	        scriptfine+= "TEXT 7 0 0 0\r\n";

	        //I comandi iniziali vanno scritti prima dell'intestazione
	        outputStream.write(scriptfine.getBytes());
	        scriptfine = "";
	      
			try 
	 	    {  
				File sdCard = Environment.getExternalStorageDirectory(); //gets the directory where to store the file

				File inFile = new File(sdCard, "intestazione.txt");

				if (inFile.exists()) 
				{   
					FileInputStream fIn  = new FileInputStream(inFile);

			        byte[] buffer = new byte[fIn.available()];
			        
			        fIn.read(buffer);
			        outputStream.write(buffer);
			        fIn.close();
					
				}
	 	    } catch (IOException ioe) 
			{ 
				throw new RuntimeException(ioe);
			} 	        

	        
	        scriptfine+= " -------------------------------------------------------------------\r\n";
	        
	        // The number comes from cursoridentificativi as last queried in the print listener:
	        // rettifica for I, riordino for D, otherwise dgtintegrativo, the only counter
	        // incremented here, so those documents get their own number sequence.
	        if(tipodoc.equals("I"))
	        {
	        	scriptfine+= "   Inventario magazzino ";
	        	numerodgt=cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("rettifica"));
	        }
	        else 
	        {
	        	if(tipodoc.equals("D"))
	        	{
	        		scriptfine+= "   Riordino merce ";
	        		numerodgt=cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("riordino"));				        		
	        	}
	        	else
	        	{
	        		scriptfine+= "   Documento generale di trasporto (DPR 472/96 del 14/08/96)\r\n";
	        		numerodgt=cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("dgtintegrativo"));
	        		
	        		dbHelper.GenericSql("UPDATE identificativi SET dgtintegrativo = dgtintegrativo + 1"); //Incremento il progressivo
	        	}
	        }
	        
	        scriptfine+= "   n. " + numerodgt + " del " + datad + "\r\n";
	        scriptfine+= "   Agente : " + codoperatore + " " + agente + "targa : " + targa + "\r\n";
	        
	        
	        
	        scriptfine+="   \r\n";
			
			if(codiceesteso == false)
			{
				scriptfine+="   COD.   Descrizione                  Lotto      UM    Quantita'\r\n";
			}
			else
			{
				scriptfine+="   COD.      Descrizione                  Lotto      UM    Quantita'\r\n";
			}
	        
	        
	        scriptfine+= " -------------------------------------------------------------------\r\n";
	        
			// Rows come from selectmovimentiordinati whatever stampepercodice says.
			cursormag =dbHelper.selectmovimentiordinati();
			cursormag.moveToFirst();

			do 
			{
				String um1="";

				// Prints rows with qtaattu > 0, the same filter as the count above, so the
				// height matches.
				quantita = cursormag.getDouble(cursormag.getColumnIndex("qtaattu"));
				
				if(quantita > 0)
				{
					// The row layout and quantity formatting are the same as in the print
					// listener.
					codice = padRight(cursormag.getString(cursormag.getColumnIndex("codprod")), 10);

					if(codiceesteso)
					{
						//Solo 9 cifre
						codice = codice.substring(0,9);
					}
					else
					{
						//Solo 6 cifre
						codice = codice.substring(0,6);
					}
					
					Cursor c =  dbHelper.selectprodotto( codice.trim() );

					if ( c.moveToFirst() )
					{

						codice= "   " + codice + " "; //Rientro di 3 spazi e 1 spazio dopo il codice
						codice= codice + padRight(c.getString(c.getColumnIndex("descrizione")).trim(),50).substring(0,28); //Aggiungo la descrizione nei 28 caratteri liberi
						codice= codice + " "; //Aggiungo 1 spazio
						codice= codice + padRight(cursormag.getString(cursormag.getColumnIndex("lotto")).trim(),50).substring(0,9) + "  "; //Aggiungo il lotto 
						um1=padRight(c.getString(c.getColumnIndex("um1")),50).substring(0,2); //Restituisco l'unità di misura

						codice= codice + um1; //Aggiungo la UM
						
					}

					DecimalFormat decim = new DecimalFormat();
					decim.applyPattern("##,###,###.###");
					decim.setGroupingUsed(true);



					if(um1.trim().compareTo("K")==0)
					{
						//Se ho il prodotto a KG la quantita può avere 3 decimali
						codice= codice + padLeft(String.format("%9.3f", quantita).trim(),50).substring(padLeft(String.format("%9.3f", quantita).trim(),50).length()-13); //Aggiungo la quantità
					}
					else
					{
						codice= codice + padLeft(String.format("%9.0f", quantita).trim(),50).substring(padLeft(String.format("%9.0f", quantita).trim(),50).length()-9); //Aggiungo la quantità su 9 caratteri
					}

					scriptfine+= codice + "\r\n";

					
					//Prezzo del listino 1 per il totale netto
    				Cursor cursor =dbHelper.selectlistinoprodotto("1", cursormag.getString(cursormag.getColumnIndex("codprod")));
					
					if(cursor.moveToFirst())
					{
    					double prezzo =cursor.getDouble(cursor.getColumnIndex("prezzo"));
    					
    					// This local shadows the imponibile array field.
    					double imponibile = (prezzo*quantita);
    					
    					totimp+=imponibile;
					}
					        			        			

					totqta+=quantita;
				}

			} while (cursormag.moveToNext());

			
			scriptfine+= " -------------------------------------------------------------------\r\n";
			
			if(codiceesteso == false)
			{
				codice="   TOT. NETTO " + String.format("%9.2f", totimp);
				String totquantita = String.format("%9.3f", totqta).trim(); //TOT. QTA "
				totquantita = padLeft(totquantita,50).substring(padLeft(totquantita,50).length()-9);
				
				codice = padRight(codice,50);

				scriptfine= scriptfine + codice.substring(0,47) + "TOT. QTA " + totquantita + "\r\n";
			}
			else
			{
				codice="   TOT. NETTO " + String.format("%9.2f", totimp);
				String totquantita = String.format("%9.3f", totqta).trim(); //TOT. QTA "
				totquantita = padLeft(totquantita,50).substring(padLeft(totquantita,50).length()-9);
				codice = padRight(codice,50);
				scriptfine= scriptfine + codice.substring(0,50) + "TOT. QTA " + totquantita + "\r\n";
			}
			
			// The signature caption and line are placed before ENDML, inside the printed block.
			scriptfine+= "\r\n        FIRMA CONDUCENTE\r\n";
			scriptfine+= "\r\n   __________________________\r\n";
			scriptfine+= "ENDML\r\n";
			if(noblackmark==false)
			scriptfine+= "FORM\r\n";
			scriptfine+= "PRINT\r\n";

			outputStream.write(scriptfine.getBytes());

            outputStream.close();

		} catch (IOException e) {
			throw new RuntimeException(e);
		}

        //Copio il file di stampa nella cartella Stampe

        File sdCard = Environment.getExternalStorageDirectory(); //gets the directory where to store the file

		try 
		{
			File file = new File(sdCard, "stampa.dat");
            

			if (file.exists())
				{
					//Prima leggo il file di stampa
					FileInputStream fIn  = new FileInputStream(file);
				
				    int size = fIn.available();
		
				    byte[] buffer = new byte[size];
				    fIn.read(buffer);
				    //Adesso nella stringa buffer_str ho il file da stampare
				    
				    String buffer_str = new String(buffer);
		            
				    fIn.close();
				    
				    
		            calendario = Calendar.getInstance();
				    formato = new SimpleDateFormat("dd.MM.yyyy_HH.mm");

				    // cliente is padded or cut to 10 characters; the header has already been
				    // written by this point.
				    cliente = padRight(cliente,50).substring(0,10);

				    String nomefile = caricomerce.IntpadLeft("" + numdoc, 50);
				    nomefile = nomefile.substring(nomefile.length()-6);
				          
				    File ifile = new File(Environment.getExternalStorageDirectory() + File.separator + "Tentata Vendita" + File.separator + "Stampe" );  
				    if (!ifile.exists()&& !ifile.isDirectory())
				    {
				    	ifile.mkdirs();
				    	
				    }
				    // This copy is named with DGT and numerodgt instead of the type and numdoc.
				    file = new File(ifile, ("000000    _DGT_" + numerodgt + "_" + formato.format(calendario.getTime())) );
					      
			   		OutputStream outputstream = new FileOutputStream(file);

				    byte[] buf1 = new byte[size];

					try {
			         	if (file.exists()) 
			         	{   
							outputstream.write(buffer_str.getBytes());
							
							outputstream.close();
			         	}
			        } catch (IOException ioe) 
			        { 
			        	throw new RuntimeException(ioe);
			        } 


				}

				
			} catch (IOException ioe) 
			{
				throw new RuntimeException(ioe);
			}
		
		
	}

}
