/*
 * Builds the end-of-day sales report when the activity opens. It reads the configuration row, then
 * writes a fixed-width text report to stampatemp.dat in external storage from document headers,
 * collections, cheques and optionally stock. stampa() then wraps that text in label-printer
 * commands in stampa.dat, EseguiStampa() launches a separate printing app, and today's date is
 * saved as the end-of-day date in shared preferences. The steps must run in that order, because
 * stampa() reads the file stampatemp() has just written and sizes the label from its line count.
 * Configuration values live in fields that onCreate fills and the later steps read.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RapportoGiornaliero extends Activity{
	/**
	 * Opened in onCreate before any query; stampatemp issues every query through it, so it must
	 * not be called before open().
	 */
	private DbAdapter dbHelper;	
	/**
	 * Scratch cursor shared by many queries in turn (agent, collections, client lookups, cheques,
	 * stock); each read must follow the query that last assigned it, since later lookups replace
	 * it.
	 */
	private Cursor cursor;	
	/**
	 * Holds the document header rows from selecttestate; stampatemp rewinds it with moveToFirst
	 * for each pass: type counts, amount totals and the three document listings.
	 */
	private Cursor cursortestate;		
	private Cursor cursoridentificativi;	
	/**
	 * Filled from the configuration row in onCreate and left empty when there is none; stampatemp
	 * replaces agente with its 30-character padded form.
	 */
	String codoperatore="",agente="",targa="",terminale="";
	/**
	 * Each flag becomes true only when its stored integer is exactly 1. controllogiacenze adds the
	 * stock section, numerazioneseparata keeps G documents out of the listings, and noblackmark
	 * drops the FORM command.
	 */
	boolean controllogiacenze=false,txincassi=false,numerazioneseparata=false,noblackmark=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.loading);
		
		TextView intestazione = findViewById(R.id.TextViewIntestazioneLoading);
		intestazione.setText("Elaborazione rapporto giornaliero in corso...");
		
		// Apro il db
		dbHelper = new DbAdapter(this);
		// The database must be open before selectidentificativi and every later query.
		dbHelper.open();
		// Prendo dati da configurazioni
		cursoridentificativi = dbHelper.selectidentificativi();
		// All work depends on a configuration row existing; with an empty result nothing below
		// runs, no report is written and the activity is not finished.
		if (cursoridentificativi.moveToFirst())
		{
			codoperatore=cursoridentificativi.getString(cursoridentificativi.getColumnIndex("codoperatore"));
			// Agent surname is looked up by operator code; if no row matches, agente stays empty
			// and the header shows only the code.
			cursor=dbHelper.selectagente(codoperatore);
			if (cursor.moveToFirst()) {
				agente=cursor.getString(cursor.getColumnIndex("cognome"));
			}
			terminale=cursoridentificativi.getString(cursoridentificativi.getColumnIndex("terminale"));
			targa=cursoridentificativi.getString(cursoridentificativi.getColumnIndex("targa"));
			// Only the value 1 switches a flag on; 0, any other number or a stored null leaves it
			// false.
			if ( cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("controllogiacenze"))==1)	controllogiacenze=true;
			if ( cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("txincassi"))==1)			txincassi=true;
			if ( cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("numerazioneseparata"))==1) numerazioneseparata=true;
			if ( cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("noblackmark"))==1)		noblackmark=true;
		
			// Crea il file temporaneo con il rapporto
			stampatemp();
			// Crea il file da stampare
			stampa();
			// Esegui la stampa
			EseguiStampa();
			
			// Prendo ora e data corrente			
    		Calendar currenttime = Calendar.getInstance();
    		// The pattern always yields 16 characters, so substring(0,10) is the dd/MM/yyyy date
    		// and substring(11) the HH:mm time.
    		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    		String ora = df.format(currenttime.getTime());
    		
    		String datacorrente=ora.substring(0,10);
    		String oracorrente=ora.substring(11);
						
			// The date string in dd/MM/yyyy form is stored under datafinegiornata in the private
			// "Preferenze" file, where other screens can read it.
			SharedPreferences settings = getSharedPreferences("Preferenze", MODE_PRIVATE);
    		SharedPreferences.Editor editor = settings.edit();
    		
    		// Registro data di fine giornata
    		editor.putString("datafinegiornata", datacorrente);
    		// commit() writes synchronously, so the date is saved before finish() closes the
    		// activity.
    		editor.commit();
											
    		// Chiudo l'activity
    		this.finish();
			
		}		
	}
	
	/**
	 * Writes the report as CRLF-terminated text in this section order: header, document counts,
	 * sales totals, collections, document listings, collections on earlier open items, cheques,
	 * and stock differences when enabled. An IOException is rethrown unchecked, which ends
	 * onCreate with a crash.
	 */
	public void stampatemp()	{
		   
		  String titolo="";
		  
		  Calendar currenttime = Calendar.getInstance();
		  SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		  String ora = df.format(currenttime.getTime());
		  
		  try {
			  File root = Environment.getExternalStorageDirectory();
			  File filetemp = new File(root, "stampatemp.dat");
	          // FileOutputStream without append truncates any earlier stampatemp.dat, so each run
	          // rewrites the whole report.
	          OutputStream stampa=new FileOutputStream(filetemp);
	          
	          titolo="";
	          // Padding to 50 and then cutting to 30 makes the name exactly 30 characters whether
	          // it was short or long; the field itself keeps this form afterwards.
	          agente=padRight(agente,50);
	          agente=agente.substring(0,30);
	          // The 20 trailing spaces are part of the first header line sent to the printer.
	          titolo="   Terminale N. "+terminale+" Agente : "+codoperatore+" "+agente+padRight("",20);
	          stampa.write((titolo+"\r\n").getBytes()); 
	          titolo="   Targa : "+targa+"   Data: "+ora;
	          stampa.write((titolo+"\r\n\r\n").getBytes());
	          
	          stampa.write((  	"   RAPPORTO GIORNALIERO"+"\r\n").getBytes());	          
	          stampa.write((  	"   ---------------------------------------------------------------"+"\r\n").getBytes());	          
	          
	          // COUNT(DISTINCT) always returns one row, so this line always prints; it counts
	          // distinct delivery codes over all header rows of every type, annulled ones
	          // included.
	          cursortestate=dbHelper.GenericSqlCursor("SELECT COUNT(DISTINCT codconsegna) AS clientiserviti FROM testa");
	          if (cursortestate.moveToFirst()) 
			  {
	        	  String valore=cursortestate.getString(cursortestate.getColumnIndex("clientiserviti"));	        	  
	        	  
	        	  titolo="   CLIENTI SERVITI";
		          // Label layout used by every summary line: pad to 50, cut to 36, add "=", pad to
		          // 60, cut to 54. Example: "   RESI" becomes the label, spaces up to column 36,
		          // "=", then 17 spaces, 54 characters in all.
		          titolo=padRight(titolo,50);
		          titolo=titolo.substring(0,36)+"=";
		          titolo=padRight(titolo,60);
		          titolo=titolo.substring(0,54);
		          // The count is right-aligned in the last 6 characters, so the line is 60 wide;
		          // "3" prints as five spaces and 3.
		          valore=padLeft(valore+"",50);
		          valore=valore.substring(valore.length()-6);
		          stampa.write((titolo+valore+"\r\n").getBytes());	          
			  }	          
	          
	          String  valore="";
	          // Per-type document counters, filled in one pass over the header rows.
	          int totddt=0,totfat=0,totordini=0,totannullati=0,totbollecarico=0,totresi=0,totrettifiche=0;
	          cursortestate=dbHelper.selecttestate();
			  if (cursortestate.moveToFirst()) 
			  {
					  do { 							  								 	        	  
						  String tipodoc = cursortestate.getString(cursortestate.getColumnIndex("tipodoc"));
						  // Type codes map to rows as follows: B, G, T count as DDT; F invoices; O
						  // orders; W, A, Z annulled; C, P load notes; R returns; N adjustments.
						  // Any other code is counted nowhere.
						  if (tipodoc.compareTo("B")==0 ||tipodoc.compareTo("G")==0 ||tipodoc.compareTo("T")==0) 
								{
				  					totddt++;
								}				  
								else if (tipodoc.compareTo("F")==0) 
								{
									totfat++;
								}		    	  
								else if (tipodoc.compareTo("O")==0) 
								{
									totordini++;
								}
								else if (tipodoc.compareTo("W")==0 || tipodoc.compareTo("A")==0|| tipodoc.compareTo("Z")==0)
								{
									totannullati++;
								}
								else if (tipodoc.compareTo("C")==0 ||tipodoc.compareTo("P")==0)
								{
									totbollecarico++;
								}								
								else if (tipodoc.compareTo("R")==0) 
								{
									totresi++;
								}
								else if  (tipodoc.compareTo("N")==0)
								{
									totrettifiche++;
								}																												
								
					  } while (cursortestate.moveToNext());
			  }					
				
	          // D.D.T. EMESSI
			  valore=totddt+"";
			  // Each count line repeats the same 54-column label and 6-column value layout as the
			  // clients line.
			  titolo="   D.D.T. EMESSI";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore,50);
	          valore=valore.substring(valore.length()-6);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          // FATTURE EMESSE
	          valore=totfat+"";
	          titolo="   FATTURE EMESSE";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore,50);
	          valore=valore.substring(valore.length()-6);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          // ORDINI EMESSI
	          valore=totordini+"";
	          titolo="   ORDINI EMESSI";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore,50);
	          valore=valore.substring(valore.length()-6);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          // DOCUMENTI ANNULLATI
	          valore=totannullati+"";
	          titolo="   DOCUMENTI ANNULLATI";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore,50);
	          valore=valore.substring(valore.length()-6);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          // BOLLE DI CARICO
	          valore=totbollecarico+"";
	          titolo="   BOLLE DI CARICO";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore,50);
	          valore=valore.substring(valore.length()-6);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          // RESI
	          valore=totresi+"";
	          titolo="   RESI";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore,50);
	          valore=valore.substring(valore.length()-6);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          // RETTIFICHE DI SCARICO
	          valore=totrettifiche+"";
	          titolo="   RETTIFICHE DI SCARICO";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore,50);
	          valore=valore.substring(valore.length()-6);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          
	          stampa.write((  	"   ---------------------------------------------------------------"+"\r\n").getBytes());
	          
	          // The b-suffixed sums collect only T documents and feed the separate "bolle CP"
	          // taxable line; the others collect F, B and G.
	          double impbollecp=0;
	          double _imponibile1b=0,_imponibile2b=0,_imponibile3b=0,_imponibile4b=0,_imponibile5b=0;
	          
	          double _imponibile1=0,_imponibile2=0,_imponibile3=0,_imponibile4=0,_imponibile5=0;
	          double _totsconto=0,_totdapagare=0,_totcontanti=0,_totassegni=0,_totpos=0,_totsospeso=0,_totincassato=0,_totimposto=0;
	          double _totomaggio=0,_totvenduto=0;
	          
			  if (cursortestate.moveToFirst()) 
			  {
				  cursortestate.getInt(cursortestate.getColumnIndex("iva1"));
				  cursortestate.getInt(cursortestate.getColumnIndex("iva2"));
				  cursortestate.getInt(cursortestate.getColumnIndex("iva3"));
				  cursortestate.getInt(cursortestate.getColumnIndex("iva4"));
				  cursortestate.getInt(cursortestate.getColumnIndex("iva5"));
					  // Only F, B, G and T rows add to amounts; orders, load notes, returns,
					  // adjustments and annulled documents are skipped. Within them, totincassato
					  // goes to cash, cheque or POS by tipoincasso C, A or P, and any other code
					  // adds to no payment total while totdapagare still counts.
					  do { 							  								 	        	  
						  // Prendo tipodoc
						  String tipodoc = cursortestate.getString(cursortestate.getColumnIndex("tipodoc"));
						  // Prendo tipoincasso
						  String tipoincasso = cursortestate.getString(cursortestate.getColumnIndex("tipoincasso"));
						  
						  // Documenti di tipo F, B o G
						  if (tipodoc.equals("F") || tipodoc.equals("B") || tipodoc.equals("G"))
						  {
							  
							  // Prendo imponibile
							  _imponibile1=_imponibile1+cursortestate.getDouble(cursortestate.getColumnIndex("imponibile1"));
							  _imponibile2=_imponibile2+cursortestate.getDouble(cursortestate.getColumnIndex("imponibile2")); 
							  _imponibile3=_imponibile3+cursortestate.getDouble(cursortestate.getColumnIndex("imponibile3"));
							  _imponibile4=_imponibile4+cursortestate.getDouble(cursortestate.getColumnIndex("imponibile4"));
							  _imponibile5=_imponibile5+cursortestate.getDouble(cursortestate.getColumnIndex("imponibile5"));
							  
							  // Sconto
							  _totsconto=_totsconto+cursortestate.getDouble(cursortestate.getColumnIndex("totsconto"));
			 				 // Da pagare
							  _totdapagare=_totdapagare+cursortestate.getDouble(cursortestate.getColumnIndex("totdapagare"));
							  
							  // Incassato per tipo di pagamento
							  if (tipoincasso.equals("C"))
							  {
								  // Contanti
								  _totcontanti=_totcontanti+cursortestate.getDouble(cursortestate.getColumnIndex("totincassato"));
							  }
							  else if  (tipoincasso.equals("A")) 
							  {
								  // Assegni
								  _totassegni=_totassegni+cursortestate.getDouble(cursortestate.getColumnIndex("totincassato"));
							  }
							  else if (tipoincasso.equals("P")) 
							  {
								  // Pos
								  _totpos=_totpos+cursortestate.getDouble(cursortestate.getColumnIndex("totincassato"));
							  }
							  // Totale omaggiato
							  _totomaggio=_totomaggio+cursortestate.getDouble(cursortestate.getColumnIndex("totomaggio"));
							  
						  }				  						  						  
						  else if (tipodoc.equals("T"))
						  {
							  
							  // Prendo imponibile
							  _imponibile1b=_imponibile1b+cursortestate.getDouble(cursortestate.getColumnIndex("imponibile1"));
							  // T documents keep their taxable sums apart, but their discount,
							  // amount due, payments and gifts merge into the same totals as F, B
							  // and G.
							  _imponibile2b=_imponibile2b+cursortestate.getDouble(cursortestate.getColumnIndex("imponibile2")); 
							  _imponibile3b=_imponibile3b+cursortestate.getDouble(cursortestate.getColumnIndex("imponibile3"));
							  _imponibile4b=_imponibile4b+cursortestate.getDouble(cursortestate.getColumnIndex("imponibile4"));
							  _imponibile5b=_imponibile5b+cursortestate.getDouble(cursortestate.getColumnIndex("imponibile5"));
							  // Sconto
							  _totsconto=_totsconto+cursortestate.getDouble(cursortestate.getColumnIndex("totsconto"));
			 				 // Da pagare
							  _totdapagare=_totdapagare+cursortestate.getDouble(cursortestate.getColumnIndex("totdapagare"));
			 				 
							  // Vedo il tipo di pagamento
							  if (tipoincasso.equals("C"))
							  {
								  // Contanti
								  _totcontanti=_totcontanti+cursortestate.getDouble(cursortestate.getColumnIndex("totincassato"));
							  }
							  else if  (tipoincasso.equals("A")) 
							  {
								  // Assegni
								  _totassegni=_totassegni+cursortestate.getDouble(cursortestate.getColumnIndex("totincassato"));
							  }
							  else if (tipoincasso.equals("P")) 
							  {
								  // Pos
								  _totpos=_totpos+cursortestate.getDouble(cursortestate.getColumnIndex("totincassato"));
							  }
							  // Totale omaggiato
							  _totomaggio=_totomaggio+cursortestate.getDouble(cursortestate.getColumnIndex("totomaggio"));
							  
						  }
											
					} while (cursortestate.moveToNext());
			  }
			  // PRESO TOTALE VENDUTO
			  _totvenduto=_imponibile1+_imponibile2+_imponibile3+_imponibile4+_imponibile5;
			  // IMPONIBILE BOLLE
			  impbollecp=_imponibile1b+_imponibile2b+_imponibile3b+_imponibile4b+_imponibile5b;
			  
			  // CALCOLO LA DIFFERENZA TRA TOTALE DOCUMENTO E TOTALE IMPONIBILE PER AVERE L'IMPOSTA SU VENDUTO
			  _totimposto=(_totdapagare-_totvenduto-impbollecp);
			  // PRESO INCASSATO SUI DOCUMENTI
			  _totincassato=_totcontanti+_totassegni+_totpos;
			  
			  // CALCOLO EFFETTIVO SOSPESO
			  _totsospeso=(_totdapagare-(_totcontanti));
			 
			  // IMPONIBILE VENDUTO (F)
	          valore=StampaDueDecimali(_totvenduto);
	          // From here amounts use a 9-column value: StampaDueDecimali text is padded left to
	          // 50, and the last 9 characters are kept, so "1234.50" prints as two spaces plus the
	          // number and a longer value is cut from the left.
	          titolo="   TOTALE IMPONIBILE SU VENDUTO (F)";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());    	          	  
              	          
	          // IMPONIBILE BOLLE
	          valore=StampaDueDecimali(impbollecp);
	          // Shows the T-only taxable sum, kept out of totale venduto (F).
	          titolo="   TOTALE IMPONIBILE BOLLE CP";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());    	          	  
	          
			  // SCONTO (G)
	          valore=StampaDueDecimali(_totsconto);
	          titolo="   TOTALE SCONTO (G)";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          // Taxable amount of F, B and G documents plus the discount of all four counted
	          // types; it is reused for the F+G+H line.
	          double totimpsconto=_totvenduto+_totsconto;
	          valore=StampaDueDecimali(totimpsconto);
	          titolo="   TOTALE IMPONIBILE+SCONTO";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          // IMPOSTA SU VENDUTO
	          valore=StampaDueDecimali(_totimposto);
	          // Tax is derived as amount due minus both taxable totals. Example: an F document
	          // with taxable 100 and due 122 plus a T document with taxable 50 and due 61 give 183
	          // − 100 − 50 = 33.
	          titolo="   TOTALE IMPOSTA SU VENDUTO";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          
	          // CONTANTI
	          valore=StampaDueDecimali(_totcontanti);
	          // Cash line (A): only totincassato of documents whose tipoincasso is C.
	          titolo="   TOTALE VENDUTO CONTANTI (A)";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          
	          // ASSEGNI
	          valore=StampaDueDecimali(_totassegni);
	          titolo="   TOTALE VENDUTO ASSEGNI";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          
	          // POS
	          valore=StampaDueDecimali(_totpos);
	          titolo="   TOTALE VENDUTO POS";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          
	          // SOSPESO
	          valore=StampaDueDecimali(_totsospeso);
	          // Outstanding is amount due minus cash only, so cheque and POS payments stay in it.
	          // Example: due 200, cash 50, cheque 100 prints 150.
	          titolo="   TOTALE VENDUTO SOSPESO";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          
	          // TOTALE VENDUTO
	          valore=StampaDueDecimali(_totdapagare);
	          // Total sold is the summed amount due, so it includes tax and the T documents.
	          titolo="   TOTALE VENDUTO";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          
	          // OMAGGIATO (H)
	          valore=StampaDueDecimali(_totomaggio);
	          titolo="   TOTALE OMAGGIATO (H)";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          
	          // VENDUTO (F+G+H)
	          valore=StampaDueDecimali(totimpsconto+_totomaggio);
	          // Taxable plus discount plus gifts: with taxable 100, discount 10 and gifts 5 this
	          // line shows 115.00.
	          titolo="   VENDUTO (F+G+H)";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());	          
	          
	          stampa.write((  	"   ---------------------------------------------------------------"+"\r\n").getBytes());
			  // APERTURA CURSOR INCASSI
			  cursor=dbHelper.selectincassi();
	          // INCASSO SOSPESO R.B.
	          if (cursor.moveToFirst()) 
			  {
	        	  double sosprb=0;
	        	  do { 
	        		  String dataasse = cursor.getString(cursor.getColumnIndex("dataasse"));
	        		  
	        		  // Solo incassi con data assegno
	        		  if (dataasse.compareTo("")!=0)
	        		  {
	        			  SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
	        			  
	        			  // If parsing fails, this placeholder keeps the time of its own creation;
	        			  // datacorrente is created afterwards, so before() is false and the row
	        			  // is not counted.
	        			  Date convertedDatasc = new Date();
	        			  try {
	        				  convertedDatasc = formatter.parse(dataasse);
	        			  } catch (ParseException e) {
	        				  e.printStackTrace();
	        			  }	
	        			  // The parsed date is midnight of the cheque day, so only cheques dated
	        			  // tomorrow or later count as still open; one dated today is already past
	        			  // midnight.
	        			  Date datacorrente = new Date();
	        			  
	        			  // Data non ancora raggiunta: resta tra i sospesi
	        			  if (datacorrente.before(convertedDatasc)) 
	        			  {
	        				  double import1=cursor.getDouble(cursor.getColumnIndex("impinc"));
	        				  sosprb=sosprb+import1;
	        			  }
	        		  }
	        	  }
	        	  while (cursor.moveToNext());										    		         		
	        	  
	        	  // This line appears only when the collections query returned rows; with none the
	        	  // whole R.B. line is absent.
	        	  valore=StampaDueDecimali(sosprb);				          
		          titolo="   INCASSO SOSPESI EFFETTI R.B.";
		          titolo=padRight(titolo,50);
		          titolo=titolo.substring(0,36)+"=";
		          titolo=padRight(titolo,60);
		          titolo=titolo.substring(0,54);
		          valore=padLeft(valore+"",50);
		          valore=valore.substring(valore.length()-9);
		          stampa.write((titolo+valore+"\r\n").getBytes());
			  }
	          // INCASSO SOSPESO 
	          double sospc=0,sospa=0,sospp=0;
	          // Second pass over every collection row, whatever its date, summed by tipoincasso C,
	          // A or P; other codes are ignored and the three lines print zeros when there are no
	          // rows.
	          if (cursor.moveToFirst()) 
			  {
					do {
						  // Sommo gli incassi per tipo di pagamento
						  String tipoincasso = cursor.getString(cursor.getColumnIndex("tipoincasso"));
						  double impinc = cursor.getDouble(cursor.getColumnIndex("impinc"));
						  
						  // Se C (contanti)
						  if (tipoincasso.equals("C"))
						  {
							  sospc=sospc+impinc;
						  }
						  else if  (tipoincasso.equals("A")) 
						  {
							  sospa=sospa+impinc;
						  }
						  else if (tipoincasso.equals("P")) 
						  {
							  sospp=sospp+impinc;
						  }
	        		 } while (cursor.moveToNext());
			  }
				
	          // CONTANTI
	          valore=StampaDueDecimali(sospc);
	          titolo="   INCASSO SOSPESI IN CONTANTI (B)";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          
	          // ASSEGNI
	          valore=StampaDueDecimali(sospa);
	          titolo="   INCASSO SOSPESI CON ASSEGNO (C)";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          
	          // POS
	          valore=StampaDueDecimali(sospp);
	          titolo="   INCASSO SOSPESI CON POS";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());
			
	          stampa.write((  	"   ---------------------------------------------------------------"+"\r\n").getBytes());		  
	          
	          // TOTALE INCASSATO CONTANTI
			  valore=StampaDueDecimali(_totcontanti+sospc);
	          // Cash paid on today's documents (A) plus cash collected on earlier open items (B).
	          titolo="   TOTALE INCASSATO CONTANTI (A+B)";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());
			  
			  // TOTALE INCASSATO
			  valore=StampaDueDecimali(_totincassato+sospc+sospa+sospp);
			  // All payments on today's documents plus all collections of the three recognised
			  // types.
			  titolo="   TOTALE INCASSATO GENERALE";
	          titolo=padRight(titolo,50);
	          titolo=titolo.substring(0,36)+"=";
	          titolo=padRight(titolo,60);
	          titolo=titolo.substring(0,54);
	          valore=padLeft(valore+"",50);
	          valore=valore.substring(valore.length()-9);
	          stampa.write((titolo+valore+"\r\n").getBytes());
	          
	          // The separator is kept in a variable because later sections reuse it.
	          String lin = "   ---------------------------------------------------------------"+"\r\n";
	          stampa.write((lin).getBytes());
	          stampa.write((lin).getBytes());
	          
	          stampa.write((  	"   RIEPILOGO DOCUMENTI"+"\r\n").getBytes());	       
	          stampa.write((  	"   ---------------------------------------------------------------"+"\r\n").getBytes());
	          // Column heads for the two-line entries below: code, name, document amount and
	          // outstanding amount on the first line, then document number, date and time.
	          stampa.write((  	"   CODICE RAGIONE SOCIALE"+padRight("",8)+"IMPORTO DOCUM."+padRight("",1)+" SOSPESO DOCUM."+"\r\n"+
					   			"          BOL/FAT DATA"+padRight("",7)+"ORA"+"\r\n").getBytes());
						  			
	        			// The document, collected and annulled listings are all inside this check,
	        			// so with no header rows none of them prints and the inner moveToFirst
	        			// checks that follow always succeed.
	        			if (cursortestate.moveToFirst()) 
						  			{				  										 						  											  						
						  				do { // INIZIO WHILE
						  						String tipodoc = cursortestate.getString(cursortestate.getColumnIndex("tipodoc"));
								 				
								 				// Listed types are F, B and T always, and G only
								 				// when numerazioneseparata is off.
								 				if ((tipodoc.compareTo("F")==0)|| (tipodoc.compareTo("G")==0 && !numerazioneseparata) ||tipodoc.compareTo("B")==0 ||tipodoc.compareTo("T")==0)
								 				{																 										  		
								 					titolo="   ";
									  				String codcons = cursortestate.getString(cursortestate.getColumnIndex("codconsegna"));
									  				
									  				// Each row triggers its own client lookup by
									  				// delivery code; the cursor is closed at once and
									  				// the name stays empty when no client matches.
									  				cursor=dbHelper.selectcliente(codcons);
			        	  							String ragsoc="";
			        	  							if (cursor.moveToFirst()) 
			        	  							{
			        	  								ragsoc = cursor.getString(cursor.getColumnIndex("ragsoc"));
			        	  							}
			        	  							cursor.close();

			        	  							// The name is forced to exactly 22 characters,
			        	  							// padded or cut, to hold the amount columns in
			        	  							// place.
			        	  							ragsoc=padRight(ragsoc,50);
									  				ragsoc=ragsoc.substring(0,22);
									  				
			        	  							Double impdoc= cursortestate.getDouble(cursortestate.getColumnIndex("totdapagare"));
									  				
			        	  							// Calcolo sospeso del documento
									  							double _sospesodoc=impdoc-cursortestate.getDouble(cursortestate.getColumnIndex("totincassato"));
									  							
			        	  							// Document amount right-aligned in 13 characters.
			        	  							String doc=StampaDueDecimali(impdoc)+""; 
										  			doc=padLeft(doc,50);
										  			doc=doc.substring(doc.length()-13);
			        	  							
			        	  							// Outstanding is due minus collected, right-aligned
			        	  							// in 15 characters; e.g. due 122.00 with 22.00
			        	  							// collected shows 100.00.
			        	  							String sosp=StampaDueDecimali(_sospesodoc)+""; 
										  			sosp=padLeft(sosp,50);
										  			sosp=sosp.substring(sosp.length()-15);
										  			String data=cursortestate.getString(cursortestate.getColumnIndex("dataemissione")); 
										  			// The local ora, which held the report timestamp, is
										  			// reused here for each document's issue time.
										  			ora=cursortestate.getString(cursortestate.getColumnIndex("oraemissione")); 
										  			
										  			String numdoc = cursortestate.getString(cursortestate.getColumnIndex("numdoc"));
										  			// Zero-padded to 10 and cut to the last 6 digits:
										  			// "42" becomes "0000000042", then "000042", and with
										  			// type F prints as F000042.
										  			numdoc=IntpadLeft(numdoc,10);
										  			numdoc=numdoc.substring(numdoc.length()-6);
										  			
										  			if (tipodoc.compareTo("F")==0) 
													{
														numdoc="F"+numdoc;
													}
								  					if (tipodoc.compareTo("B")==0) 
													{
								  						numdoc="B"+numdoc;
													}
								  					if (tipodoc.compareTo("G")==0) 
													{
								  						numdoc="G"+numdoc;
													}
								  					if (tipodoc.compareTo("T")==0) 
													{
								  						numdoc="T"+numdoc;
													}
								  					
								  					// Each document takes two lines: code, name and
								  					// amounts, then the indented number, date and time.
								  					titolo=titolo+codcons+" "+ragsoc+" "+doc+" "+sosp+"\r\n"+
								  							"          "+numdoc+" "+data+" "+ora+"\r\n";			
								  					
										  			stampa.write((titolo).getBytes());
							  					}
				        		   			} while (cursortestate.moveToNext());
						  			stampa.write((  	"   ---------------------------------------------------------------"+"\r\n").getBytes());
						  			// DOCUMENTI INCASSATI
							  			if (cursortestate.moveToFirst()) 
							  			{
							  				// This header prints whenever there are header rows,
							  				// even if no document qualifies below.
							  				stampa.write((  	"   RIEPILOGO DOCUMENTI INCASSATI"+"\r\n").getBytes());	       
									  		stampa.write((  	"   ---------------------------------------------------------------"+"\r\n").getBytes());
						 		
									  		stampa.write((  	"   CODICE RAGIONE SOCIALE"+padRight("",8)+"IMPORTO DOCUM."+padRight("",1)+" INCASSATO DOCUM."+"\r\n"+
												   			"          BOL/FAT DATA"+padRight("",7)+"ORA"+"\r\n").getBytes());
									  		
									  		// Sum of collected amounts over the listed documents,
									  		// printed after the loop.
									  		double _totinc2=0;
									  			
							  											do { // INIZIO WHILE
											  				String tipodoc = cursortestate.getString(cursortestate.getColumnIndex("tipodoc"));
											  				double _incassatodoc =cursortestate.getDouble(cursortestate.getColumnIndex("totincassato"));
											 				
											  				if (tipodoc.compareTo("W")==0 || tipodoc.compareTo("A")==0|| tipodoc.compareTo("Z")==0)
											 				{						  													
											 						// Documenti annullati esclusi
											 				}
											 				else if (tipodoc.compareTo("G")!=0 || !numerazioneseparata)
											 				{
											 					// Besides annulled W, A and Z, any type is listed
											 					// here, including orders or returns, as long as
											 					// something was collected; G is left out when
											 					// numerazioneseparata is on.
											 					if (_incassatodoc>0)
											 					{																								 										  		
												 					titolo="   ";
													  				String codcons = cursortestate.getString(cursortestate.getColumnIndex("codconsegna"));
													  				
													  				cursor=dbHelper.selectcliente(codcons);
			        	  											String ragsoc="";
			        	  											if (cursor.moveToFirst()) 
			        	  											{
			        	  												ragsoc = cursor.getString(cursor.getColumnIndex("ragsoc"));													        	  										     
			        	  											}
			        	  											cursor.close();

			        	  											ragsoc=padRight(ragsoc,50);
													  				ragsoc=ragsoc.substring(0,22);
													  				
			        	  											Double impdoc= cursortestate.getDouble(cursortestate.getColumnIndex("totdapagare"));
													  				
															  		// Prendo INCASSATO
															  		double totinc =cursortestate.getDouble(cursortestate.getColumnIndex("totincassato"));
															  		_totinc2=_totinc2+totinc;
															  										 			
			        	  											String doc=StampaDueDecimali(impdoc)+""; 
												  					doc=padLeft(doc,50);
												  					doc=doc.substring(doc.length()-13);
			        	  											
			        	  											// In this listing the second amount column shows the
			        	  											// collected amount instead of the outstanding one.
			        	  											String sosp=StampaDueDecimali(totinc)+""; 
												  					sosp=padLeft(sosp,50);
												  					sosp=sosp.substring(sosp.length()-15);
												  					String data=cursortestate.getString(cursortestate.getColumnIndex("dataemissione")); 
												  					ora=cursortestate.getString(cursortestate.getColumnIndex("oraemissione")); 
											  						
												  					String numdoc = cursortestate.getString(cursortestate.getColumnIndex("numdoc"));
												  					numdoc=IntpadLeft(numdoc,10);
												  					numdoc=numdoc.substring(numdoc.length()-6);
												  					
												  					// Only F, B, G and T get a letter prefix; other
												  					// types listed here print the bare six digits.
												  					if (tipodoc.compareTo("F")==0) 
																	{
																		numdoc="F"+numdoc;
																	}
														  					if (tipodoc.compareTo("B")==0) 
																	{
														  						numdoc="B"+numdoc;
																	}
														  					if (tipodoc.compareTo("G")==0) 
																	{
														  						numdoc="G"+numdoc;
																	}
														  					if (tipodoc.compareTo("T")==0) 
																	{
														  						numdoc="T"+numdoc;
																	}
														  					
														  					titolo=titolo+codcons+" "+ragsoc+" "+doc+" "+sosp+"\r\n"+
													  						"          "+numdoc+" "+data+" "+ora+"\r\n";			
											  					
												  					stampa.write((titolo).getBytes());
											 					}
											 				}
					   		   					} while (cursortestate.moveToNext());					
								  			
								  			String tot=StampaDueDecimali(_totinc2)+""; 
								  		  // TOTALE INCASSATO
									          titolo="   TOTALE INCASSATO";
									          titolo=padRight(titolo,50);
									          titolo=titolo.substring(0,36)+"=";
									          titolo=padRight(titolo,60);
									          // The label is cut at 53 instead of 54, so this
									          // total sits one column further left than the
									          // summary amounts.
									          titolo=titolo.substring(0,53);
									          tot=padLeft(tot,50);
									          tot=tot.substring(tot.length()-9);
									          stampa.write((titolo+tot+"\r\n").getBytes());
							  			}			 
						  			 
							  			// DOCUMENTI ANNULLATI
							  			stampa.write((  	"   ---------------------------------------------------------------"+"\r\n").getBytes());
							  				 
								  			if (cursortestate.moveToFirst()) 
								  			{
								  				// Annulled documents (W, A, Z) are listed with the
								  				// same two-line layout and outstanding column as the
								  				// main listing.
								  				stampa.write((  	"   RIEPILOGO DOCUMENTI ANNULLATI"+"\r\n").getBytes());	       
										  		stampa.write((  	"   ---------------------------------------------------------------"+"\r\n").getBytes());
							 		
								  				stampa.write((  	"   CODICE RAGIONE SOCIALE"+padRight("",8)+"IMPORTO DOCUM."+padRight("",1)+" SOSPESO DOCUM."+"\r\n"+
													   			"          BOL/FAT DATA"+padRight("",7)+"ORA"+"\r\n").getBytes());
											  											do { // INIZIO WHILE
											  				String tipodoc = cursortestate.getString(cursortestate.getColumnIndex("tipodoc"));
											  				
							  												if (tipodoc.compareTo("W")==0 || tipodoc.compareTo("A")==0|| tipodoc.compareTo("Z")==0)
											 				{
							  													titolo="   ";
												  				String codcons = cursortestate.getString(cursortestate.getColumnIndex("codconsegna"));
												  				
												  				cursor=dbHelper.selectcliente(codcons);
		        	  											String ragsoc="";
		        	  											if (cursor.moveToFirst()) 
		        	  											{
		        	  												ragsoc = cursor.getString(cursor.getColumnIndex("ragsoc"));
		        	  											}
		        	  											cursor.close();

		        	  											ragsoc=padRight(ragsoc,50);
												  				ragsoc=ragsoc.substring(0,22);
												  				
		        	  												Double impdoc= cursortestate.getDouble(cursortestate.getColumnIndex("totdapagare"));
												  				
		        	  												// Calcolo sospeso
												  							double sosp2=impdoc-cursortestate.getDouble(cursortestate.getColumnIndex("totincassato"));
												  							
		        	  											String doc=StampaDueDecimali(impdoc)+""; 
													  			doc=padLeft(doc,50);
													  			doc=doc.substring(doc.length()-13);
		        	  											
		        	  											String sosp=StampaDueDecimali(sosp2)+""; 
													  			sosp=padLeft(sosp,50);
													  			sosp=sosp.substring(sosp.length()-15);
													  			String data=cursortestate.getString(cursortestate.getColumnIndex("dataemissione")); 
													  			ora=cursortestate.getString(cursortestate.getColumnIndex("oraemissione")); 
												  				
												  				String numdoc = cursortestate.getString(cursortestate.getColumnIndex("numdoc"));
													  			numdoc=IntpadLeft(numdoc,10);
													  			numdoc=numdoc.substring(numdoc.length()-6);
													  			
													  			// The prefix repeats the annulled type letter, for
													  			// example W000042.
													  			if (tipodoc.compareTo("W")==0) 
																{
																	numdoc="W"+numdoc;
																}
										  					if (tipodoc.compareTo("A")==0) 
																{
										  							numdoc="A"+numdoc;
																}
										  					if (tipodoc.compareTo("Z")==0) 
																{
										  							numdoc="Z"+numdoc;
																}
											  											titolo=titolo+codcons+" "+ragsoc+" "+doc+" "+sosp+"\r\n"+
										  												"          "+numdoc+" "+data+" "+ora+"\r\n";			
									  					
											  											stampa.write((titolo).getBytes());
											 				}
									   		   					} while (cursortestate.moveToNext());					
					  			}
		        	  		 }
				  					
					// INFORMAZIONI TOTALI INCASSI PER INCASSI EFFETTI SOSPESI PRECEDENTI
								  	// Apro il cursor
								  	Cursor cursor3=dbHelper.selectincassiraggruppatipercliente();
						  			
						  			// Printed only when the grouped query returns rows. For each
						  			// client code it prints the name, then that client's
						  			// collections from selectincassi(codcli) with a subtotal, and
						  			// at the end a grand total.
						  			if (cursor3.moveToFirst())
						  			{
						  				stampa.write((lin).getBytes());		
						  				stampa.write(("   RIEPILOGO INCASSI SU SOSPESI PRECEDENTI"+"\r\n").getBytes());
						  				stampa.write((lin).getBytes());
						  				
						  				stampa.write(("   Codice     Ragione Sociale"+"\r\n").getBytes());
						  				
						  				stampa.write(("              DATA SOSPESO   N.DOC.   T.DOC.    IMP.INCASSATO"+"\r\n").getBytes());						  				
						  				 
						  				stampa.write((lin).getBytes());						  				
						  				
						  				double TOTALE=0;
						  				
						  				do
						  				{
						  					String codcli=cursor3.getString(cursor3.getColumnIndex("codclie"));
						  					
						  					// Vedo ragione sociale
							  				cursor=dbHelper.selectcliente(codcli);
  	        	  									String ragsoc="";
  	        	  									if (cursor.moveToFirst()) 
  	        	  									{
  	        	  													ragsoc = cursor.getString(cursor.getColumnIndex("ragsoc"));
  	        	  									}
  	        	  									cursor.close();
						  				
						  				// The name is neither padded nor cut here; the code is
						  				// trimmed, unlike in the document listings.
						  				String riga="   "+codcli.trim()+"       "+ragsoc;
						  				stampa.write((riga+"\r\n").getBytes());	
						  				
						  				// The shared cursor is reassigned to this client's
						  				// collections and closed after its rows are printed.
						  				cursor=dbHelper.selectincassi(codcli);	
						  				
						  				if (cursor.moveToFirst())
						  				{
						  					double totale=0;
						  				do
						  				{
						  					String datadoc=cursor.getString(cursor.getColumnIndex("datadoc"));
						  					String numdoc=cursor.getString(cursor.getColumnIndex("numdoc"));
						  					String tipodoc=cursor.getString(cursor.getColumnIndex("tipodoc"));
						  					double impinc=cursor.getDouble(cursor.getColumnIndex("impinc"));
						  					
						  					totale=totale+impinc;
						  					
						  					// String.format with %9.2f right-aligns the amount in
						  					// 9 characters with two decimals, unlike the
						  					// StampaDueDecimali columns above.
						  					riga="              "+datadoc+"     "+numdoc+"      "+tipodoc+"       "+String.format("%9.2f", impinc);
						  					stampa.write((riga+"\r\n").getBytes());	
						  					
						  					}while(cursor.moveToNext()); 
						  					
						  					// The subtotal is added to TOTALE so the grand total
						  					// covers all clients that had rows.
						  					stampa.write(("\r\n                            TOTALE PARZIALE      "+String.format("%9.2f", totale)+"\r\n").getBytes());
						  					
						  					TOTALE=TOTALE+totale;	
						  					
						  					stampa.write(("\r\n").getBytes());
						  				}
						  				cursor.close();
						  				}
						  				while(cursor3.moveToNext());						  				
						  				
						  				stampa.write(("                            TOTALE INCASSATO     "+String.format("%9.2f", TOTALE)+"\r\n").getBytes());	
						  			}
					
					// ASSEGNI RITIRATI 
						  			
						  			cursor=dbHelper.selectincassiraggruppatipernumeroassegno();
						  			
						  			if (cursor.moveToFirst())
						  			{
						  				
						  				// Variabile per disegnare o no la linea
						  				int messalinea=0;
						  				
						  				// Sum of the cheques actually listed, not of all rows.
						  				double totale=0;
						  				do
						  				{	
						  					String dataasse = cursor.getString(cursor.getColumnIndex("dataasse"));
						  					
						  					// Solo incassi con data assegno
						  					if (dataasse.compareTo("")!=0)
						  					{
								                  // Intestazione stampata una sola volta
								                  if (messalinea==0)
								                  {
								                	  messalinea=1;
								                	  // Disegno la linea
									      				stampa.write((lin).getBytes());
									      				stampa.write((lin).getBytes());
														stampa.write((  	"   RIEPILOGO ASSEGNI RITIRATI"+"\r\n").getBytes());
														// Disegno la linea
									      				stampa.write((lin).getBytes());
								                  }
								                  
								                  SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
									          		
									          		Date convertedDatasc = new Date();
									      			try {
														convertedDatasc = formatter.parse(dataasse);
													} catch (ParseException e) {
														e.printStackTrace();
													}
								                  
									      			Date datacorrente = new Date();
									      			// after() on midnight of the cheque day lists
									      			// cheques dated today or earlier, the complement of
									      			// the future-dated cheques summed as open R.B.
									      			// above.
									      			if (datacorrente.after(convertedDatasc)) 
									      			{
							  					double impassegno=cursor.getDouble(cursor.getColumnIndex("impassegno"));
							  					
							  					String numeroass=cursor.getString(cursor.getColumnIndex("numasse"));
							  					String dataass=cursor.getString(cursor.getColumnIndex("dataasse"));
							  					String datascad=cursor.getString(cursor.getColumnIndex("datascad"));
							  					String abicab=cursor.getString(cursor.getColumnIndex("abicab"));
							  					String intest=cursor.getString(cursor.getColumnIndex("intestatario"));
							  					String firmatario=cursor.getString(cursor.getColumnIndex("firmatario"));
							  					
							  					totale=totale+impassegno;
							  					
							  					// The amount is joined as a plain double, so 150
							  					// prints as 150.0, not with two fixed decimals.
							  					String riga="   NUMERO ASSEGNO:  "+numeroass+
							  					"\r\n"+"   DATA ASSEGNO:    "+dataass+
							  					"\r\n"+"   DATA SCADENZA:   "+datascad+
							  					"\r\n"+"   ABI/CAB:         "+abicab+
							  					"\r\n"+"   INTESTATARIO:    "+intest+
							  					"\r\n"+"   FIRMATARIO:      "+firmatario+
							  					"\r\n"+"   IMPORTO ASSEGNO: "+impassegno+			  					
							  					"\r\n";
							  					
							  					stampa.write((riga).getBytes());					  					
									      			}
						  					}
						  				}
						  				while(cursor.moveToNext());
						  				
						  				// The total prints whenever the query returned rows, even
						  				// if no cheque qualified and the heading was never
						  				// written.
						  				stampa.write(("                            TOTALE ASSEGNI     "+String.format("%9.2f", totale)+"\r\n").getBytes());	
						  			} 
						  			// Stock differences print only when controllogiacenze is set
						  			// and selectgiacenzenegative returns rows.
						  			if (controllogiacenze)
						  			{
						  				cursor=dbHelper.selectgiacenzenegative();
						  				if (cursor.moveToFirst())
						  				{
						  					stampa.write(("\r\n").getBytes());
						  					stampa.write(("\r\n").getBytes());
						  					stampa.write(("   RIEPILOGO DIFFERENZE INVENTARIALI"+"\r\n").getBytes());						  						
							  	          	stampa.write((  	"   ---------------------------------------------------------------"+"\r\n").getBytes());
						  					do {
							  					String codprod = cursor.getString(cursor.getColumnIndex("codprod"));
					        	  								        	  						
							  					// Fixed columns: code 7, space, description 30,
							  					// space, unit 3, space, quantity right-aligned in
							  					// 10, after a 3-space indent: 56 characters per
							  					// line.
							  					titolo=padRight(codprod,50);
							  					titolo=titolo.substring(0,7);
							  					titolo=titolo+" ";
							  					
							  					String descrizione = cursor.getString(cursor.getColumnIndex("descrizione"));
							  					
							  					descrizione=padRight(descrizione,50);
							  					descrizione=descrizione.substring(0,30);
							  					titolo=titolo+descrizione;
							  					
							  					String um = cursor.getString(cursor.getColumnIndex("um1"));
							  					um=padRight(um,50);
							  					um=um.substring(0,3);
							  					titolo=titolo+" "+um;
							  					
							  					String qtadoc = cursor.getString(cursor.getColumnIndex("qtaattu"));
							  					qtadoc=padLeft(qtadoc+"",50);
							  					qtadoc=qtadoc.substring(qtadoc.length()-10);
							  					titolo=titolo+" "+qtadoc;
							  					
							  					stampa.write(("   "+titolo+"\r\n").getBytes());
						  					}
						  					while (cursor.moveToNext());
						  				}
						  			}
						  		
				          // The stream is closed only when every write succeeded; an IOException
				          // skips this and goes to the catch.
				          stampa.close();

		  } catch (IOException e) {
			  throw new RuntimeException(e);
		  }	
	}
	
	/**
	 * Counts '\n' bytes in 1024-byte chunks. It returns 0 for an empty file and 1 for a non-empty
	 * file with no newline; since every report line ends in CRLF, the count equals the number of
	 * lines.
	 */
	public static int countLines(String filename) throws IOException {
	      InputStream is = new BufferedInputStream(new FileInputStream(filename));
	      try {
	          byte[] c = new byte[1024];
	          int count = 0;
	          int readChars = is.read(c);
	          // File vuoto
	          if (readChars == -1) {
	              return 0;
	          }
	          // Reads while each read fills the whole buffer; the first short read falls through
	          // to the loop below.
	          while (readChars == 1024) {
	              for (int i = 0; i < 1024; ++i) {
	                  if (c[i] == '\n')
	                      ++count;
	              }
	              readChars = is.read(c);
	          }
	          // Handles the short chunk and any later reads, counting only the bytes actually
	          // read, and prints each chunk size to standard output.
	          while (readChars != -1) {
	              System.out.println(readChars);
	              for (int i = 0; i < readChars; ++i) {
	                  if (c[i] == '\n')
	                      ++count;
	              }
	              readChars = is.read(c);
	          }
	          return count == 0 ? 1 : count;
	      } finally {
	          is.close();
	      }
	  }
	
	/**
	 * Wraps the text from stampatemp.dat in printer commands and writes them to stampa.dat; it
	 * must run after stampatemp so the file holds the current report.
	 */
	public void stampa(){
		  int nrigatot=0;
		  
		  try {
			  File root = Environment.getExternalStorageDirectory();
			  File filetemp = new File(root, "stampatemp.dat");
			  String contents = "";
	          InputStream instream = null;

	          if (filetemp.exists()) {
	              try 
	              {
	                  instream = new FileInputStream(filetemp);
	                  // The buffer is sized by available() and filled by a single read, so the
	                  // whole file is taken as one string in the platform charset.
	                  int size = instream.available();
	                  
	                  byte[] buffer = new byte[size];
	                  instream.read(buffer);
	                  // countLines reopens the same file; its result sets the label height written
	                  // below.
	                  nrigatot=countLines(filetemp.toString());
	                  contents = new String(buffer);
	              } 
	              catch (Exception ex) 
	              {

	              } 
	              finally
	    	         { 
	    	          // Any failure while reading is swallowed, so the report body may be empty
	    	          // and the line count may stay 0, which gives a zero label height.
	    	          try{instream.close();}catch(Exception ex){}
	              }
	          }
	          
	          File root2 = Environment.getExternalStorageDirectory();
			  File filestampa = new File(root2, "stampa.dat");
			  
	          // stampa.dat is truncated and rewritten on each run.
	          OutputStream stampa=new FileOutputStream(filestampa);
	          
	          // Intestazione: altezza etichetta di 32 punti per riga
	          String lunghezzaetichetta=(nrigatot*32)+"";   							
	          // The header gives the label height as lines × 32, matching the 32-unit line spacing
	          // set by ML 32; a 40-line report gives height 1280.
	          stampa.write((
					  "! 0 200 200 "+lunghezzaetichetta+" 1\r\n").getBytes());
			  stampa.write(("JOURNAL\r\n").getBytes());
			  // ML 32 starts a multi-line text block with 32 units per line, and the TEXT line
			  // sets the font for all report lines up to ENDML.
			  stampa.write(("ML 32\r\n").getBytes());
			  stampa.write(("TEXT 7 0 0 0\r\n").getBytes());	          
	         
	          // Corpo
	          stampa.write(contents.getBytes());
					  
				// ENDML closes the multi-line block opened by ML, after the last report line.
				stampa.write(("ENDML\r\n").getBytes());						
				
			// FORM is sent only when noblackmark is off; PRINT is always sent last.
			if (!noblackmark) 
			{
				stampa.write(("FORM\r\n").getBytes());
			}
			
			  stampa.write(("PRINT\r\n").getBytes());	
			  stampa.close();			

		  } catch (IOException e) {
			  throw new RuntimeException(e);
		  }	
	}
	
	/**
	 * Starts the app installed under this package name, if there is one, and does nothing
	 * otherwise; the intent carries no extras or file reference.
	 */
	public void EseguiStampa()	{
		
		try {
			
			Intent intent = this.getPackageManager().getLaunchIntentForPackage("com.example.android.BluetoothChat");			
			if (intent != null) {
			     startActivity(intent);
			}
						
		}
        catch (Exception e) {
        	throw new RuntimeException(e);
        }
	}
	
	/**
	 * Pads on the right to at least n characters and never cuts; callers cut with substring. A
	 * null s is formatted as "null".
	 */
	public static String padRight(String s, int n) {
	     return String.format("%1$-" + n + "s", s);  
	}
	
	/**
	 * Right-aligns s in at least n characters; longer text is returned whole, so callers keep the
	 * tail with substring.
	 */
	public static String padLeft(String s, int n) {
	     return String.format("%1$" + n + "s", s);
	}
	
	/**
	 * Pads on the right, then turns every space into '0': "42" with n=5 gives "42000", and spaces
	 * inside s turn to zeros as well.
	 */
	public static String IntpadRight(String s, int n) {
	     return String.format("%1$-" + n + "s", s).replace(' ', '0');  
	}
	
	/**
	 * Left zero-pad done by replacing every space, so any space inside s also turns to '0'; "42"
	 * with n=10 gives "0000000042".
	 */
	public static String IntpadLeft(String s, int n) {
	     return String.format("%1$" + n + "s", s).replace(' ', '0');
	}
	
	/**
	 * Formats with at least one integer digit and exactly two decimals, e.g. 1234.5 gives
	 * "1234.50" and 0 gives "0.00"; a comma decimal mark from the locale is turned into a point.
	 */
	String StampaDueDecimali(double value)
	{
		DecimalFormat df = new DecimalFormat();
		df.applyPattern("#######0.00");
		df.setGroupingUsed(true);
		// Punto come separatore decimale
		return df.format(value).replace(",", ".");
	}
}
