/*
 * Runs the warehouse menu: each button either opens an entry screen with a one-letter "tipo"
 * extra, or writes a printer command file named stampa.dat on external storage and then launches a
 * separate app by package name. Which functions are allowed depends on magazzino.txt, read once in
 * onCreate. When that file is missing or empty every function runs; otherwise a function runs only
 * if its letter appears in the text. Print options come from the first identificativi row, also
 * read in onCreate. The DGT print must run stampatuttoilcarico, then optionally
 * stampasecondacopia, then stampa, because each step works on the file the previous one left.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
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

public class magazzino extends Activity {
	
	/**
	 * Opened in onCreate. caricomerce, stampagiacenza and stampatuttoilcarico close it and put a
	 * newly opened adapter in its place before their queries, so every later call uses the
	 * replacement.
	 */
	private DbAdapter dbHelper;
	/**
	 * Cursor over MOVIMENTI rows shared by both print methods; each print assigns it twice, once
	 * to count the lines and once to print them.
	 */
	private Cursor cursormag;
	/**
	 * Reused first for identificativi and then for each product lookup. stampatuttoilcarico reads
	 * the DGT counter from it after the identificativi query and before the product loop replaces
	 * it.
	 */
	private Cursor cursor;
	
	/**
	 * These three flags start false and become true in onCreate only when the matching
	 * identificativi column is 1. dgtmanuale suppresses the doubled DGT copy. stampepercodice
	 * picks selectmovimentiordinatipercodice instead of selectmovimentiordinati. noblackmark
	 * leaves FORM out of the print trailer.
	 */
	boolean dgtmanuale = false;
	boolean stampepercodice = false;
	boolean noblackmark = false;
	String tipodoc = "";
    /**
     * Holds the DGT number printed by stampatuttoilcarico as text; the same method uses it later
     * to name the archived copy.
     */
    String numdoc = "";
    /**
     * Contents of magazzino.txt with every CRLF pair removed. It stays empty when the file does
     * not exist, and every gate treats empty as all functions enabled.
     */
    String magazzinotxt = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazzino); 
        
        Button backButton = findViewById(R.id.back);
		backButton.setOnClickListener(mBackListener);
		
		
		Button caricoButton = findViewById(R.id.CaricoMerce);
		caricoButton.setOnClickListener(mCaricoMerceListener);
		
		Button resotraButton = findViewById(R.id.ResoTrasferimento);
		resotraButton.setOnClickListener(mResoTrasferimentoListener);
		
		Button resoglobaleButton = findViewById(R.id.ResoGlobale);
		resoglobaleButton.setOnClickListener(mResoGlobaleListener);
		
		Button rettcaricoButton = findViewById(R.id.RettificheCarico);
		rettcaricoButton.setOnClickListener(mRettificheCaricoListener);
		
		Button rettscaricoButton = findViewById(R.id.RettificheScarico);
		rettscaricoButton.setOnClickListener(mRettificheScaricoListener);
		
		Button stampaDGTButton = findViewById(R.id.ButtonStampaDGT);
		stampaDGTButton.setOnClickListener(mStampaDGTListener);
        
		Button giacValButton = findViewById(R.id.StampaGiacenzeVal);
		giacValButton.setOnClickListener(mStampaGiacenzeValListener);
		
		Button invMagButton = findViewById(R.id.InventarioMagazzino);
		invMagButton.setOnClickListener(mInventarioMagazzinoListener);
		
		Button riordMerceButton = findViewById(R.id.RiordinoMerce);
		riordMerceButton.setOnClickListener(mRiordinoMerceListener);
        
        // The adapter must be open before the identificativi query below and before any button
        // handler issues SQL.
        dbHelper = new DbAdapter(this);	    	     
        dbHelper.open();
        
        // Only the first row is read; with no rows all three flags stay false.
        Cursor cursor = dbHelper.selectidentificativi();
        if (cursor.moveToFirst())
		{
        	// A flag becomes true only for the exact value 1; any other stored value leaves it
        	// false.
        	if( (cursor.getInt(cursor.getColumnIndex("dgtmanuale"))) == 1 ){
        		this.dgtmanuale = true;            		 
        	}
        	
        	if( (cursor.getInt(cursor.getColumnIndex("stampepercodice"))) == 1 ){
        		this.stampepercodice = true;
       	 	}	                 	     
        	
        	if( (cursor.getInt(cursor.getColumnIndex("noblackmark"))) == 1 ){
       		 this.noblackmark = true;
       	 	}
		}
         
        // An I/O error here is rethrown unchecked, so a file that exists but cannot be read stops
        // the activity while it is being created.
        try {
			File sdroot= Environment.getExternalStorageDirectory();
			File filemagazzino= new File(sdroot,"magazzino.txt");
			if(filemagazzino.exists()) { 
				InputStream in = new FileInputStream(filemagazzino);             	  
				// The file is read in one call into a buffer sized by available(), then decoded
				// with the platform default charset.
				byte[] a = new byte[in.available()];
				in.read(a);
				
				magazzinotxt = new String(a);                
				// Removing CRLF joins all lines, so a letter on any line counts for the contains
				// checks; a bare LF is left in place and does not affect them.
				magazzinotxt = magazzinotxt.replace("\r\n", "");
				
				in.close();
			}
		}
		catch(IOException e1) { throw new RuntimeException(e1); } 
	}
    
    /** Se il carico risulta stampato, al ripristino l'activity si chiude **/
    @Override
    protected void onResume() {
      super.onResume();
      
      // The flag is a "si"/"no" string in the private Preferenze store; a missing key reads as
      // "no".
      SharedPreferences settings = getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
      String documento  = settings.getString("CaricoStampato", "no");  
      
      if( documento.equals("si") ) {
    	  // The flag is reset before finishing so that a later start of this screen does not close
    	  // at once. commit writes it synchronously, before finish runs.
    	  SharedPreferences.Editor editor = settings.edit();
          editor.putString("CaricoStampato", "no");
          editor.commit(); 
          
          finish();                     	 
       }
    }
    
    View.OnClickListener mBackListener = new View.OnClickListener() {
        public void onClick(View v) {
        	finish();
        }
    };
    
	//Carico merce
    View.OnClickListener mCaricoMerceListener = new View.OnClickListener() {
        public void onClick(View v) {
        	caricomerce();          
        }
    };
    
	//Reso/Trasf.
    View.OnClickListener mResoTrasferimentoListener = new View.OnClickListener() {
        public void onClick(View v) {
        	ResoTrasferimento();          
        }
    };
    
	//Reso globale
    View.OnClickListener mResoGlobaleListener = new View.OnClickListener() {
        public void onClick(View v) { 
        	// Gate shared by the listeners: an empty magazzinotxt allows the function; otherwise
        	// the letter, here R, must appear somewhere in it. The check is case-sensitive, so a
        	// lowercase r does not enable it.
        	if( magazzinotxt.equals("")){
        		ResoGlobale();	
      		} else {
      			if( magazzinotxt.contains("R") ){
      				ResoGlobale();      				
      			} else {
      				Toast.makeText(magazzino.this, "Funzionalità disabilitata.", Toast.LENGTH_LONG).show();  
      			}    			
      		}         
        }
    };
    
	//Rett. carico
    View.OnClickListener mRettificheCaricoListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// The listeners check R, X, I, D and Y. The letters C and N are checked inside
        	// caricomerce and ResoTrasferimento themselves.
        	if( magazzinotxt.equals("")){
        		RettificheCarico();	
      		} else {
      			if( magazzinotxt.contains("X") ){
      				RettificheCarico();      				
      			} else {
      				Toast.makeText(magazzino.this, "Funzionalità disabilitata.", Toast.LENGTH_LONG).show();  
      			}    			
      		}          
        }
    };
    
  	//Inventario magazzino
    View.OnClickListener mInventarioMagazzinoListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if( magazzinotxt.equals("")){
        		InventarioMagazzino();	
      		} else {
      			if( magazzinotxt.contains("I") ){
      				InventarioMagazzino();      				
      			} else {
      				Toast.makeText(magazzino.this, "Funzionalità disabilitata.", Toast.LENGTH_LONG).show();  
      			}    			
      		}          
        }
    };
    
  	// Riordino merce
    View.OnClickListener mRiordinoMerceListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if( magazzinotxt.equals("")){
        		RiordinoMerce();	
      		} else {
      			if( magazzinotxt.contains("D") ){
      				RiordinoMerce();      				
      			} else {
      				Toast.makeText(magazzino.this, "Funzionalità disabilitata.", Toast.LENGTH_LONG).show();  
      			}    			
      		}          
        }
    };
    
	//Rett. scarico
    View.OnClickListener mRettificheScaricoListener = new View.OnClickListener() {
        public void onClick(View v) {              
        	if( magazzinotxt.equals("")){
        		RettificheScarico();	
      		} else {
      			if( magazzinotxt.contains("Y") ){
      				RettificheScarico();      				
      			} else {
      				Toast.makeText(magazzino.this, "Funzionalità disabilitata.", Toast.LENGTH_LONG).show();  
      			}    			
      		}    
        }
    };
    
  //Stampa DGT
    View.OnClickListener mStampaDGTListener = new View.OnClickListener() {
        public void onClick(View v) {
           	// setCancelable(false) means back or an outside tap cannot dismiss the dialog; only SI
           	// or NO closes it.
           	final AlertDialog.Builder builder = new AlertDialog.Builder(magazzino.this);
    	 	builder.setMessage("Confermare stampa DGT?");
    	 	builder.setTitle("Conferma stampa");
    	 	builder.setCancelable(false);
    	 	
    	 	builder.setPositiveButton("SI",
    	 		new DialogInterface.OnClickListener() {
    	 		public void onClick(DialogInterface dialog, int id) {    	 			
    	 			// Order matters. stampatuttoilcarico rewrites stampa.dat and saves its archive
    	 			// copy, stampasecondacopia then doubles that file, and stampa launches the
    	 			// external app last. The archive copy therefore holds a single copy even when
    	 			// the file is doubled.
    	 			stampatuttoilcarico();   	 			
    	    	 	
    	 			// With dgtmanuale false the file ends up with two identical copies of the DGT;
    	 			// with it true, only one.
    	 			if( dgtmanuale == false ){
    	 				stampasecondacopia();
    	 			}
    	 			
    	 			stampa();
    	 			
    	 			// The menu activity is destroyed after the print app is started, so the back
    	 			// stack skips this screen afterwards.
    	 			finish();	      	 		
    	 		 	dialog.cancel();
    	 		}
    	 	});
	 	
    	 	builder.setNegativeButton("NO", 
    	 		new DialogInterface.OnClickListener() {
    	 		public void onClick(DialogInterface dialog, int id) {
    	 			dialog.cancel();
	    	 	}
	 	    });
	 	
	 	builder.create().show();
        }
    };
    
  //Stampa giacenze val.
    View.OnClickListener mStampaGiacenzeValListener = new View.OnClickListener() {
        public void onClick(View v) {              
        	
        	// Unlike the DGT, the stock list is never doubled and the menu stays open after
        	// printing.
        	stampagiacenza();
 	 		stampa();
        }
    };
    
	public void caricomerce( ) {		
		// Closes and reopens the adapter before opening the entry screen. Unlike the other entry
		// functions, this one does not reset QTAUNO, so QTAUNO values already in MOVIMENTI are
		// left as they are.
		dbHelper.close();
		dbHelper = new DbAdapter(this);	    	     
		dbHelper.open();
		
		// The gate for letter C lives here rather than in the listener, so any caller of this
		// method is subject to it.
		if( magazzinotxt.equals("")){
    		Intent i = new Intent(this, caricomerce.class);
    		i.putExtra("tipo", "C");
    		startActivity(i);	
  		} else {
  			if( magazzinotxt.contains("C") ){
  				Intent i = new Intent(this, caricomerce.class);
  	 	   		i.putExtra("tipo", "C");
  	 	   		startActivity(i);	
  			} else {
  				Toast.makeText(magazzino.this, "Funzionalità disabilitata.", Toast.LENGTH_LONG).show();  
  			}    			
  		}           
	}
	
	public void ResoTrasferimento( ) {	 			
		if( magazzinotxt.equals("")){		
			// QTAUNO is zeroed on every MOVIMENTI row before the entry screen opens with tipo N. A
			// disabled function leaves the table untouched because the update sits inside each
			// allowed branch.
			dbHelper.GenericSql( "UPDATE MOVIMENTI SET QTAUNO=0" );
 			Intent i = new Intent(this, caricomerce.class);
 			i.putExtra("tipo", "N");
 			startActivity(i);	
  		} else {
  			if( magazzinotxt.contains("N") ){		
  				dbHelper.GenericSql( "UPDATE MOVIMENTI SET QTAUNO=0" );
  	 			Intent i = new Intent(this, caricomerce.class);
  	 			i.putExtra("tipo", "N");
  	 			startActivity(i);		
  			} else {
  				Toast.makeText(magazzino.this, "Funzionalità disabilitata.", Toast.LENGTH_LONG).show();  
  			}    			
  		}
	}
	
	public void ResoGlobale( ) {

			// Zeroes QTAUNO like the other entry functions but opens riepilogocarico instead of
			// caricomerce, passing tipo R. The gate is checked by its listener, not here.
			dbHelper.GenericSql( "UPDATE MOVIMENTI SET QTAUNO=0" );
			Intent i = new Intent(this, riepilogocarico.class);
			i.putExtra("tipo", "R");
			startActivity(i);      
	}
	
	public void RettificheCarico( ) {		
		// RettificheCarico, InventarioMagazzino, RiordinoMerce and RettificheScarico differ only
		// in the tipo letter passed (X, I, D, Y). Each letter matches the one its listener checks
		// in magazzinotxt.
		dbHelper.GenericSql( "UPDATE MOVIMENTI SET QTAUNO=0" );
		Intent i = new Intent(this, caricomerce.class);
		i.putExtra("tipo", "X");
		startActivity(i);	
	}
	
	public void InventarioMagazzino( ) {		
		dbHelper.GenericSql( "UPDATE MOVIMENTI SET QTAUNO=0" );
		Intent i = new Intent(this, caricomerce.class);
		i.putExtra("tipo", "I");
		startActivity(i);	
	}
	
	public void RiordinoMerce( ) {			
		dbHelper.GenericSql( "UPDATE MOVIMENTI SET QTAUNO=0" );
		Intent i = new Intent(this, caricomerce.class);
		i.putExtra("tipo", "D");   
		startActivity(i);	
	}
	
	public void RettificheScarico( ) {		
		dbHelper.GenericSql( "UPDATE MOVIMENTI SET QTAUNO=0" );
		Intent i = new Intent(this, caricomerce.class);
		i.putExtra("tipo", "Y");
		startActivity(i);	
	}
	
	/**
	 * Writes stampa.dat as a valued stock list of every MOVIMENTI row, one line per row including
	 * zero quantities, followed by the totals. The file is overwritten on each call, and nothing
	 * reaches a printer until the caller runs stampa.
	 */
	public void stampagiacenza(){
		final Calendar c = Calendar.getInstance(); 
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm"); 
		String dateString = f.format(c.getTime()); 
		String GiornoCaricoDoc =  dateString.substring(0, 10); 
		String OraCaricoDoc = dateString.substring(11);
		
		int lineecarico = 0;
		
 	 	// Every query in this method goes through the freshly opened adapter.
 	 	dbHelper.close();
 	 	dbHelper = new DbAdapter(this);
 	   	dbHelper.open();
 	   	
 	   	cursormag = dbHelper.selectmovimenti();
 	   	
 	 	// Counts every row with no quantity filter, since every row is printed below; the count
 	 	// only feeds the height value in the preamble.
 	 	while(cursormag.moveToNext()) { lineecarico = lineecarico + 1; }
		 	 	
		try 
		{
			File sdroot= Environment.getExternalStorageDirectory();
			File fileprint= new File(sdroot,"stampa.dat");
			// FileOutputStream truncates any previous stampa.dat, so an earlier doubled DGT file
			// is replaced.
			OutputStream out = new FileOutputStream(fileprint);
					
			String textstampa = "! UTILITIES" + "\r\n";
			textstampa = textstampa + "TIMEOUT 28800" + "\r\n";
			textstampa = textstampa + "IN-MILLIMETERS" + "\r\n";
			textstampa = textstampa + "SETFF 200 0" + "\r\n";

			textstampa = textstampa + "PRINT" + "\r\n";
			// The value grows by 32 for each counted line from a base of 608: with 10 rows it is
			// 608 + 320 = 928.
			textstampa = textstampa + "! 0 200 200 "+ Integer.toString((608 + (32*lineecarico))) + " 1" + "\r\n";
			textstampa = textstampa + "JOURNAL" + "\r\n";
			textstampa = textstampa + "ML 32" + "\r\n";
			textstampa = textstampa + "TEXT 7 0 0 0" + "\r\n";
			
			// l'intestazione va dopo i comandi iniziali della stampante
			out.write(textstampa.getBytes());
			textstampa = "";
				
			// If intestazione.txt exists, it is copied byte for byte after the preamble and before
			// the report heading. When it is absent, the heading follows the preamble directly.
			try {
				File sdroot1= Environment.getExternalStorageDirectory();
				File intestazione= new File(sdroot1,"intestazione.txt");
				if(intestazione.exists()) { 
					InputStream in = new FileInputStream(intestazione);             	  
					byte[] aintestazione = new byte[in.available()];
					in.read(aintestazione);

					out.write(aintestazione);
					in.close();
				}
			}
			catch(IOException e1) { throw new RuntimeException(e1); } 
			
			String agente = "";
		    String cognomeagente = "";
		    String targa = "";
		    int mylotto = 0;
		    
		    // Agent code, surname and plate come from the first identificativi row. With no row
		    // they stay empty and the heading still prints.
		    cursor = dbHelper.selectidentificativi();
		    if (cursor.moveToFirst())
			 {
		    	 agente = cursor.getString(cursor.getColumnIndex("codoperatore"));
		    	 Cursor cursoragente = dbHelper.selectagente(agente);
		    	 if (cursoragente.moveToFirst())
				 {
		    		 cognomeagente = cursoragente.getString(cursoragente.getColumnIndex("cognome"));
		    		 // substring(0,30) keeps exactly the first 30 characters of the padRight
		    		 // result, so the surname always fills a 30-character field.
		    		 cognomeagente = caricomerce.padRight(cognomeagente,50).substring(0,30);
		    	 }
		    	 targa = cursor.getString(cursor.getColumnIndex("targa")); 
		    	 
		    	 int lotto = cursor.getInt(cursor.getColumnIndex("lotto")); 
		    	 
		    	 // mylotto is 1 only when identificativi.lotto is 1. It selects the header with
		    	 // the Lotto column and decides whether each row reads its lot from MOVIMENTI.
		    	 if( lotto == 1 ) { mylotto = 1; }
		    }
		    				    	 
		    	textstampa = textstampa + "\r\n" + "      GIACENZE VALORIZZATE " + dateString + "\r\n";
				textstampa = textstampa + "   ----------------------------------------------------------------" + "\r\n";
				textstampa = textstampa + "   Agente : " + agente + " " + cognomeagente + "targa : " + targa + "\r\n";
				textstampa = textstampa + "   " + "\r\n";
				
				if( mylotto == 1 ){
					textstampa = textstampa + "   COD.   Descrizione                  Lotto    UM  Giacenza Sostit."  + "\r\n";            				
				} else {
					textstampa = textstampa + "   COD.   Descrizione                           UM  Giacenza Sostit."  + "\r\n";             				
				}				
				textstampa = textstampa + "   ----------------------------------------------------------------" + "\r\n";      
				
				// STAMPA DATI E PRODOTTI
				double totaleimporti = 0;
				double totaleqta = 0;
				
				// A second query replaces the counting cursor. Rows always come from
				// selectmovimentiordinatipercodice here, whatever stampepercodice says.
				cursormag = dbHelper.selectmovimentiordinatipercodice();
				
 	   		 	while(cursormag.moveToNext())                	{   		 		
 	   		 		double qtathis = cursormag.getDouble(cursormag.getColumnIndex("qtaattu"));  
	   		 	 	String codprod = cursormag.getString(cursormag.getColumnIndex("codprod"));
	   		 	 	
	   		 	 	String descpod = "";
			        String um1 = "";
			        String lotto = "";
			    	        
				    // codprod is trimmed for the product lookup but printed untrimmed, so its
				    // width on the line is whatever MOVIMENTI stores.
				    cursor = dbHelper.selectprodotto(codprod.trim());
				    // When the product exists, the line gets the code, 28 characters of
				    // description, 9 of lot and 2 of unit. Otherwise only the code is printed,
				    // without the leading indent, and um1 stays empty.
				    if (cursor.moveToFirst())
				    {
				    	descpod = cursor.getString(cursor.getColumnIndex("descrizione"));
				        um1 = cursor.getString(cursor.getColumnIndex("um1"));                	             	 
				    
					    textstampa = textstampa + "   " + codprod;
					    textstampa = textstampa + " ";
					    textstampa = textstampa + caricomerce.padRight(descpod.trim(),50).substring(0,28);
					    textstampa = textstampa + " ";
					    
					    if( mylotto == 1 ){
					    	lotto = cursormag.getString(cursormag.getColumnIndex("lotto"));
					    } 
					    // When mylotto is 0 the lot stays empty, but the 9-character slice is
					    // still appended, so the unit keeps its column.
					    textstampa = textstampa + caricomerce.padRight(lotto.trim(),50).substring(0,9);
					    
	   		 			textstampa = textstampa + "  ";
	   		 			um1 = caricomerce.padRight(um1,50).substring(0,2);
	   		 			textstampa = textstampa + um1;  		 	  
				    } else {
				    	// prodotto non trovato: solo il codice
				    	textstampa = textstampa + codprod;
				    }
   		 	 	
   		 			DecimalFormat df = new DecimalFormat(); 
   		 			df.applyPattern("##,###,###.###"); 
   		 			df.setGroupingUsed(true); 
   		 			
   		 			String qtastampa = "";
   		 			// Both branches are identical here. The quantity gets three decimals in the
   		 			// default locale (2.5 becomes 2.500, or 2,500 in a comma locale), and only the
   		 			// last 8 characters of the padLeft result are kept.
   		 			if( um1.trim().compareTo("K") == 0 ) {
   		 				qtastampa = String.format("%9.3f",qtathis).trim();
   		 				qtastampa = caricomerce.padLeft(qtastampa, 50);
   		 				qtastampa = qtastampa.substring( (qtastampa.length() - 8) );
   		 				
   		 			}else {
   		 				qtastampa = String.format("%9.3f",qtathis).trim();
   		 				qtastampa = caricomerce.padLeft(qtastampa, 50);
   		 				qtastampa = qtastampa.substring( (qtastampa.length() - 8) );
   		 			}
		             		// The five underscores after the quantity sit under the Sostit.
		             		// heading as a blank field.
		             		textstampa = textstampa + " " + qtastampa + "  ";
	             			
	             			textstampa = textstampa + "_____";
			
			    	textstampa = textstampa + "\r\n";
			    	
			    	// Each row is written as soon as it is built and the buffer is then cleared,
			    	// so memory holds at most one row of text.
			    	out.write(textstampa.getBytes());
			    	textstampa = "";
			    	
			    	// The price comes from listino "1" for the product code. A product with no
			    	// price row adds nothing to the amount total, but its quantity still counts;
			    	// for example, price 1.20 times quantity 5 adds 6.00.
			    	Cursor cursorlisprod = dbHelper.selectlistinoprodotto("1" , cursormag.getString(cursormag.getColumnIndex("codprod")) );
					if ( cursorlisprod.moveToFirst() )  
					{
						 double prezzo = cursorlisprod.getDouble(cursorlisprod.getColumnIndex("prezzo"));
						 
						 totaleimporti = totaleimporti + (prezzo * qtathis);
					}
					 				
	    		 	totaleqta = totaleqta + qtathis;		
	    		 	                		 	                 		 	
    		 	}
				
				textstampa = textstampa + "   ---------------------------------------------------------------" + "\r\n";
				// The amount total prints with two decimals and the quantity total with three,
				// each with a format width of 9.
				String totnetto = "   TOT. NETTO " + String.format("%9.2f",totaleimporti); 					
				textstampa = textstampa + totnetto;
				textstampa = textstampa + "                   TOT. QTA " + String.format("%9.3f",totaleqta) + "\r\n"; 
				
				textstampa = textstampa + "ENDML\r\n";
				
				// FORM is appended only when noblackmark is false; ENDML and the final PRINT are
				// always written.
				if( noblackmark == false ){
					textstampa = textstampa + "FORM\r\n";                			   
				}
				
				textstampa = textstampa + "PRINT\r\n";
				                			    
				out.write(textstampa.getBytes());
		    		    
		    out.close();
		}
		catch(IOException e) { throw new RuntimeException(e); }
	}

    /**
     * Starts the launcher activity of the app with the package name below. If that app is not
     * installed, the launch intent is null and nothing happens, with no message shown.
     */
    public void stampa(){		     
    	try{
    		Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.example.android.BluetoothChat");  
    		if (LaunchIntent != null) {  
    			startActivity(LaunchIntent);  
    		}
    		
		}catch(Exception e){throw new RuntimeException(e);}
    }
    
	/**
	 * Reads stampa.dat whole, appends the text to itself and writes it back over the same file, so
	 * a 1,500-byte file becomes 3,000 bytes. A second call would leave four copies, so it must run
	 * once after each new file. A missing file is left alone.
	 */
	void stampasecondacopia(){
    	File sdroot= Environment.getExternalStorageDirectory();
		
		try 
		{
			File filestampa= new File(sdroot,"stampa.dat");	           		
			if(filestampa.exists()) { 

				InputStream in = new FileInputStream(filestampa);             	  
				int size = in.available();
				byte[] a = new byte[size];
				in.read(a);

				String myString = new String(a);   
				
             	in.close();
             	
             	// The input is closed and the content is held in memory before this stream
             	// truncates the same file.
             	OutputStream out = new FileOutputStream(filestampa);
             	byte[] bytes2 = new byte[size];
             	
             	// il file viene riscritto con il contenuto duplicato
             	myString = myString.concat(myString);
             	 			       
             	 try {
             		 
         			   if(filestampa.exists()) { 
         				   out.write(myString.getBytes());
             			   out.close();
         			   } 
         		} catch (IOException e) { throw new RuntimeException(e); }	
         	
			} 
		}
		catch(IOException e1){ throw new RuntimeException(e1); }	 
    }
	
	/**
	 * Builds the DGT transport document in stampa.dat from the MOVIMENTI rows with a positive
	 * qtaattu and advances the DGT counter in identificativi. It then saves a copy of the finished
	 * file under Tentata Vendita/Stampe.
	 */
	public void stampatuttoilcarico(){
		final Calendar c = Calendar.getInstance(); 
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm"); 
		String dateString = f.format(c.getTime()); 
		String GiornoCaricoDoc =  dateString.substring(0, 10); 
		String OraCaricoDoc = dateString.substring(11);
		
		int lineecarico = 0;
		
 	 	dbHelper.close();
 	 	dbHelper = new DbAdapter(this);
 	   	dbHelper.open();
 	   	
 	   	// The row order follows stampepercodice. The same choice is repeated before the printing
 	   	// loop, so counting and printing use the same query.
 	   	if( stampepercodice == true ){
 	   		cursormag = dbHelper.selectmovimentiordinatipercodice();
		} else {
			cursormag = dbHelper.selectmovimentiordinati();
		}
 	   	
 	 	// Only rows with qtaattu above zero are counted, which matches the filter in the printing
 	 	// loop; zero or negative quantities are left off the document.
 	 	while(cursormag.moveToNext()){  
 	 		if ( cursormag.getDouble(cursormag.getColumnIndex("qtaattu")) > 0 ){
 	 			lineecarico = lineecarico + 1; 
 	 		}
		} 
		 	 	
		try 
		{
			File sdroot= Environment.getExternalStorageDirectory();
			File fileprint= new File(sdroot,"stampa.dat");
			OutputStream out = new FileOutputStream(fileprint);
					
			String textstampa = "! UTILITIES" + "\r\n";
			textstampa = textstampa + "TIMEOUT 28800" + "\r\n";
			textstampa = textstampa + "IN-MILLIMETERS" + "\r\n";
			textstampa = textstampa + "SETFF 200 0" + "\r\n";

			textstampa = textstampa + "PRINT" + "\r\n";
			textstampa = textstampa + "! 0 200 200 "+ Integer.toString((608 + (32*lineecarico))) + " 1" + "\r\n";
			textstampa = textstampa + "JOURNAL" + "\r\n";
			textstampa = textstampa + "ML 32" + "\r\n";
			textstampa = textstampa + "TEXT 7 0 0 0" + "\r\n";
			
			// l'intestazione va dopo i comandi iniziali della stampante
			out.write(textstampa.getBytes());
			textstampa = "";
				
			try {
				File sdroot1= Environment.getExternalStorageDirectory();
				File intestazione= new File(sdroot1,"intestazione.txt");
				if(intestazione.exists()) { 
					InputStream in = new FileInputStream(intestazione);             	  
					byte[] aintestazione = new byte[in.available()];
					in.read(aintestazione);

					out.write(aintestazione);
					in.close();
				}
			}
			catch(IOException e1) { throw new RuntimeException(e1); } 
			
			String agente = "";
		    String cognomeagente = "";
		    String targa = "";
		    
		    cursor = dbHelper.selectidentificativi();
		    if (cursor.moveToFirst())
			 {
		    	 agente = cursor.getString(cursor.getColumnIndex("codoperatore"));
		    	 Cursor cursoragente = dbHelper.selectagente(agente);
		    	 if (cursoragente.moveToFirst())
				 {
		    		 cognomeagente = cursoragente.getString(cursoragente.getColumnIndex("cognome"));
		    		 cognomeagente = caricomerce.padRight(cognomeagente,50).substring(0,30);
		    	 }
		    	 targa = cursor.getString(cursor.getColumnIndex("targa")); 
		    }
		    	 
		    	textstampa = textstampa + "   ---------------------------------------------------------------" + "\r\n";
				textstampa = textstampa + "   Documento generale di trasporto (DPR 472/96 del 14/08/96)" + "\r\n";    
					
				// The number is read from the row fetched above before the UPDATE adds one to the
				// stored counter. A stored 41 therefore prints n. 41 and leaves 42 for the next
				// DGT. The counter advances on every confirmed print, even when no rows qualify.
				int numdgt = cursor.getInt(cursor.getColumnIndex("dgtintegrativo"));
				String myQuery2 = "UPDATE identificativi SET dgtintegrativo = dgtintegrativo + 1" ;
				dbHelper.GenericSql(myQuery2);
				
				// GiornoCaricoDoc is the first ten characters of the dd/MM/yyyy HH:mm text, that
				// is, the day without the time.
				textstampa = textstampa + "   n. " + numdgt + " del " + GiornoCaricoDoc + "\r\n";    	  
				// numdoc keeps the number for the archive file name built at the end of this
				// method.
				numdoc = String.valueOf(numdgt);
		    	
		    	textstampa = textstampa + "   Agente : " + agente + " " + cognomeagente + "targa : " + targa + "\r\n";
				textstampa = textstampa + "   " + "\r\n";
				
				textstampa = textstampa + "   COD.   Descrizione                  Lotto      UM    Quantita'"  + "\r\n";             				
				textstampa = textstampa + "   ---------------------------------------------------------------" + "\r\n";      
				
				// STAMPA DATI E PRODOTTI
				double totaleimporti = 0;
				double totaleqta = 0;
				
				if( stampepercodice == true ){
	 	   	   		cursormag = dbHelper.selectmovimentiordinatipercodice();
	 			} else {
	 				cursormag = dbHelper.selectmovimentiordinati();
	 			}
				
 	   		 	while(cursormag.moveToNext())                	{   		 		
 	   		 		double qtathis = cursormag.getDouble(cursormag.getColumnIndex("qtaattu"));  
	   		 	 	String codprod = cursormag.getString(cursormag.getColumnIndex("codprod"));
	   		 	 	
	   		 	 	if( qtathis > 0 ){
		   		 	 	String descpod = "";
				        String um1 = "";
				        String lotto = "";
				    	        
					    cursor = dbHelper.selectprodotto(codprod.trim());
					    if (cursor.moveToFirst())
					    {
					    	descpod = cursor.getString(cursor.getColumnIndex("descrizione"));
					        um1 = cursor.getString(cursor.getColumnIndex("um1"));                	             	 
					    
						    textstampa = textstampa + "   " + codprod;
						    textstampa = textstampa + " ";
						    textstampa = textstampa + caricomerce.padRight(descpod.trim(),50).substring(0,28);
						    textstampa = textstampa + " ";
						    // Unlike the stock list, the lot is always read from MOVIMENTI here,
						    // whatever identificativi.lotto says.
						    lotto = cursormag.getString(cursormag.getColumnIndex("lotto"));
						    textstampa = textstampa + caricomerce.padRight(lotto.trim(),50).substring(0,9);
		   		 			textstampa = textstampa + "  ";
		   		 			um1 = caricomerce.padRight(um1,50).substring(0,2);
		   		 			textstampa = textstampa + um1;  		 	  
					    } else {
					    	// prodotto non trovato: solo il codice
					    	textstampa = textstampa + codprod;
					    }
	   		 	 	
	   		 			DecimalFormat df = new DecimalFormat(); 
	   		 			df.applyPattern("##,###,###.###"); 
	   		 			df.setGroupingUsed(true); 
	   		 			
	   		 			String qtastampa = "";
	   		 			// Unit K keeps three decimals and the last 11 characters. Any other unit,
	   		 			// including a product not found, is rounded to a whole number by %9.0f and
	   		 			// keeps the last 7, so 3.6 prints as 4.
	   		 			if( um1.trim().compareTo("K") == 0 ) {
	   		 				qtastampa = String.format("%9.3f",qtathis).trim();
	   		 				qtastampa = caricomerce.padLeft(qtastampa, 50);
	   		 				qtastampa = qtastampa.substring( (qtastampa.length() - 11) );
	   		 				
	   		 			}else {
	   		 				qtastampa = String.format("%9.0f",qtathis).trim();
	   		 				qtastampa = caricomerce.padLeft(qtastampa, 50);
	   		 				qtastampa = qtastampa.substring( (qtastampa.length() - 7) );
	   		 			}
			             		textstampa = textstampa + "     " + qtastampa ;
			    	
				    	textstampa = textstampa + "\r\n";
				    	
				    	out.write(textstampa.getBytes());
				    	textstampa = "";
				    	
				    	// As in the stock list, amounts use listino 1 and only products with a
				    	// price row add to TOT. NETTO. Quantities are summed unrounded even when
				    	// they print as whole numbers.
				    	Cursor cursorlisprod = dbHelper.selectlistinoprodotto("1" , cursormag.getString(cursormag.getColumnIndex("codprod")) );
						if ( cursorlisprod.moveToFirst() )  
						{
							 double prezzo = cursorlisprod.getDouble(cursorlisprod.getColumnIndex("prezzo"));
							 
							 totaleimporti = totaleimporti + (prezzo * qtathis);
						}
						 				
		    		 	totaleqta = totaleqta + qtathis;	
	   		 	 	}		    		 	                		 	                 		 	
    		 	}
				
				textstampa = textstampa + "   ---------------------------------------------------------------" + "\r\n";
				String totnetto = "   TOT. NETTO " + String.format("%9.2f",totaleimporti); 					
				textstampa = textstampa + totnetto;
				textstampa = textstampa + "                          TOT. QTA " + String.format("%9.3f",totaleqta) + "\r\n"; 
				// A driver signature line closes the body before ENDML.
				textstampa = textstampa + "\r\n        FIRMA CONDUCENTE" + "\r\n\r\n   __________________________" + "\r\n";
				
				textstampa = textstampa + "ENDML\r\n";
				
				if( noblackmark == false ){
					textstampa = textstampa + "FORM\r\n";                			   
				}
				
				textstampa = textstampa + "PRINT\r\n";
				                			    
				out.write(textstampa.getBytes());
		    		    
		    out.close();
		}
		catch(IOException e) { throw new RuntimeException(e); }
    	
    	// copia della stampa nella cartella Stampe
    	File sdroot= Environment.getExternalStorageDirectory();
		
		// The archive step re-reads the finished stampa.dat, so it holds exactly what was written
		// above, before any doubling by stampasecondacopia.
		try 
		{
			File filestampa= new File(sdroot,"stampa.dat");	           		
			if(filestampa.exists()) { 

				InputStream in = new FileInputStream(filestampa);             	  
				int size = in.available();
				byte[] a = new byte[size];
				in.read(a);

				String myString = new String(a);   
				
             	in.close();
             	
             	final Calendar c2 = Calendar.getInstance(); 
         		// This pattern uses dots and an underscore, since slashes would act as path
         		// separators in the file name built below.
         		SimpleDateFormat f2 = new SimpleDateFormat("dd.MM.yyyy_HH.mm"); 
        		String dateforsave = f2.format(c2.getTime());
        		
        		String myTentatot = caricomerce.IntpadLeft("" + numdoc, 50); 
        		myTentatot.substring( (myTentatot.length() - 6) );
        		
        		File myroot1= new File(Environment.getExternalStorageDirectory() + File.separator+ "Tentata Vendita" + File.separator + "Stampe");
        		// The Stampe folder and any missing parents are created on first use.
        		if (!myroot1.exists() && !myroot1.isDirectory()) {
	   			   myroot1.mkdirs() ;
	   			}
        		
        		// The name is a fixed 000000, four spaces, _DGT_, the document number, an
        		// underscore and the timestamp. For example, numdoc 41 gives 000000    _DGT_41_
        		// followed by the time text.
        		File myroot2= new File(myroot1, "000000" + "    " + "_DGT_" + numdoc + "_" + dateforsave); 
             				
             	OutputStream myout = new FileOutputStream(myroot2);
             	byte[] bytes3 = new byte[size];
             	
             	try {
         			   sdroot= Environment.getExternalStorageDirectory();
         				
         			   if(filestampa.exists()) { 
         				   byte[] bytes = new byte[size];

         				   // The copy is written from the decoded string, re-encoded with the
         				   // default charset.
         				   myout.write(myString.getBytes());
             			   myout.close();
         			   } 
         	            		    
         		} catch (IOException e) { throw new RuntimeException(e); }	
         	
			} 
		}
		catch(IOException e1){ throw new RuntimeException(e1); }			
	}
}
