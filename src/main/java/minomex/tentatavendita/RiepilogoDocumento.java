/*
 * Shows the rows of the document being built, read from the TEMP table through DbAdapter, and lets
 * the user delete a row, reopen one for editing in detprodotto, or close the document. The list is
 * queried again on every resume, sorted as chosen by the stampepercodice flag read in onCreate.
 * Closing the document first runs the row check in the end-document listener. It then calls
 * calcolaTutto, which groups the rows into five VAT slots and fills the shared total fields, and
 * then incasso, which passes those totals to the payment screen. The listener resets the shared
 * totals before each run, so calcolaTutto must only be called after that reset.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class  RiepilogoDocumento extends Activity {
	private DbAdapter dbHelper;    
	private Cursor cursor,cursoridentificativi,cursortemp,cursorcli;
	private SimpleCursorAdapter adapter;
	private String art = ""; 
	private String cliente = "";
	private String tipodoc = "";
	private String codfatturazione = "";
	int codoperatore=0;
	int numdoc=0;
	/**
	 * Parallel arrays indexed by VAT slot: imponibile, iva, impoOmaggio, imposte and importoriga
	 * at the same index all belong to one rate, and calcolaTutto fills them.
	 */
	double imponibile[]=new double [5];
	int iva[]=new int [5];
	double impoOmaggio[]=new double [5];
	double totomaggio=0;
	double imposte[]=new double [5];
	double TotaleDoc=0;
	double TotImponibile=0;
	double ivenegative=0;
	double importoriga[]=new double [5];
	double totarrotondamento=0;
	double totdapagare=0;
	double totincassato=0;
	String condpag="";
	String agente="";
	String targa="";
	int sconto1=0;
	int sconto2=0;
	String esenziva="";
	int codcessionario=0;
	int nddtmadre=0;
	int dataddtmadre=0;
	double totsconto=0;
	String suffisso="";
	double totincassatodasospeso=0;
	String codagente="";
	int pagine=0;
	int record=0;
	String piva="";
	String kraft="";
	double TotaleColli=0;
	/**
	 * Set in onCreate when the identificativi record has stampepercodice equal to 1; it makes the
	 * list sort by causale and then by product code.
	 */
	boolean stampepercodice=false;
	/**
	 * Closes the database helper before finishing, so no later callback of this activity may use
	 * dbHelper.
	 */
	View.OnClickListener mIndietroListener = new Button.OnClickListener() {
		public void onClick(View v) {
				dbHelper.close();
	            finish();
			}			
	    };


    /**
     * Deletes the row whose _id is shown in the focused EditText of the focused list item, then
     * calls onResume to query and bind the list again.
     */
    View.OnClickListener mAnnulloListener = new Button.OnClickListener() {
	    public void onClick(View v) {			   
		    	ListView lv1=findViewById(R.id.listaDocumenti);    
		    	LinearLayout ll= 	(LinearLayout)lv1.getFocusedChild();
	            EditText t=null;
	            // When no item or no EditText has focus, the null layout or the failed cast throws
	            // here, the exception is swallowed and t stays null, so nothing is deleted.
	            try {
	            t = (EditText) ll.getFocusedChild();
	            }
	            catch (Exception e) {}
	 		   if (t!=null){
	 		   
			   //Record riga selezionata
	 			try {
	 				// Text that is not a whole number is dropped by the catch below; the id is
	 				// parsed to a long before it is put into the SQL.
	 				long idriga=Long.parseLong(t.getText().toString().trim());
	 				dbHelper.GenericSql("DELETE FROM TEMP WHERE _ID="+idriga);
	 			}
	 			catch (NumberFormatException e) {}
	 		   }
			   onResume();

			}
			
	    };

	    /**
	     * Opens the focused row for editing through DetProdotto, which finishes this activity when
	     * the row exists; with no focused id only a toast is shown.
	     */
	    View.OnClickListener mModificaListener = new Button.OnClickListener() {
		    public void onClick(View v) {
		    	ListView lv1=findViewById(R.id.listaDocumenti);    
		    	LinearLayout ll= 	(LinearLayout)lv1.getFocusedChild();
	            EditText t=null;
	            try {
	            t = (EditText) ll.getFocusedChild();
	            }
	            catch (Exception e) {}
	 		   if (t!=null){
	 		   
			   //Record riga selezionata
	 			String idriga=t.getText().toString();
				DetProdotto(idriga);
	 		   }
	 		   else {
	 			   Toast.makeText(RiepilogoDocumento.this, "Selezionare ID della riga da modificare.", Toast.LENGTH_LONG).show();
	 		   }
	 		   onResume();
			}
	    };


	        /**
	         * Checks each row before closing the document: a row whose first unit is K may not go
	         * over 999, and the first such row stops the check with a message.
	         */
	        View.OnClickListener mFineDocListener = new Button.OnClickListener() {
		    public void onClick(View v) {
		    	 boolean can_go=true;
				   // Every total is reset here because calcolaTutto only adds to TotImponibile,
				   // totomaggio and totsconto; without the reset a second press would double them.
				   imponibile[0]=0;
				   iva[0]=0;
				   imponibile[1]=0;
				   iva[1]=0;
				   imponibile[2]=0;
				   iva[2]=0;
				   imponibile[3]=0;
				   iva[3]=0;
				   imponibile[4]=0;
				   iva[4]=0;
				   totomaggio=0;
				   totarrotondamento=0;
				   totdapagare=0;
				   totincassato=0;
				   sconto1=0;
				   sconto2=0;
				   codcessionario=0;
				   nddtmadre=0;
				   dataddtmadre=0;
				   totsconto=0;
				   totincassatodasospeso=0;
				   pagine=0;
				   record=0;
				   TotaleDoc=0;
				   TotImponibile=0;
				   totdapagare=0;
				   TotaleColli=0;
				   
				   for (int i=0;i<5;i++){
					   impoOmaggio[i]=0;
					   imposte[i]=0;
				   }
				   cursortemp= dbHelper.selecttemporanei();
				   if (cursortemp.moveToFirst()){
				   do {
					   	String codp= cursortemp.getString(cursortemp.getColumnIndex("codprod"));
						String lotto = cursortemp.getString(cursortemp.getColumnIndex("lotto"));
						// The movement cursor is handed to startManagingCursor so the activity
						// closes it along with its own lifecycle.
						cursor=dbHelper.selectmovimento(codp,lotto);
						startManagingCursor(cursor); 
					   double qta1=cursortemp.getDouble(cursortemp.getColumnIndex("qta1"));
					   // The parcel count adds qta1 and subtracts qta2 for each row checked; for
					   // example rows with 5 and 2, then 3 and 0, give 6.
					   TotaleColli=TotaleColli+qta1;
					   double qta2=cursortemp.getDouble(cursortemp.getColumnIndex("qta2"));
					   TotaleColli=TotaleColli-qta2;
					   double prezzo=cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
					   String causale=cursortemp.getString(cursortemp.getColumnIndex("causale"));
					   String um1=cursortemp.getString(cursortemp.getColumnIndex("um1"));
					   String um2=cursortemp.getString(cursortemp.getColumnIndex("um2"));
					   int aliquota=cursortemp.getInt(cursortemp.getColumnIndex("iva"));
					   double scuno=cursortemp.getDouble(cursortemp.getColumnIndex("scuno"));
					   double scdue=cursortemp.getDouble(cursortemp.getColumnIndex("scdue"));
					   double sctre=cursortemp.getDouble(cursortemp.getColumnIndex("sctre"));
					   double imporiga=cursortemp.getDouble(cursortemp.getColumnIndex("imporiga"));
					   String rgdoc=cursortemp.getString(cursortemp.getColumnIndex("_id"));
					   if (um1.compareTo("K") == 0){
						   // The limit is strict: 999 passes, while 999.5 stops the document.
						   if (qta1>999) {
							 MessaggioErroreQta(  rgdoc);        
							 can_go=false;  
							 break;          
								} 
					   }
					 // Reaching the last row without a failure is the only path that leaves can_go
					 // true after the loop is left.
					 if (!cursortemp.moveToNext()){
						 can_go=true;
						    break;
					 }
				   } while (true);
				   
				   // calcolaTutto reads the rows again from the start, so the check above must
				   // finish first; incasso then sends the totals it computed.
				   if (can_go){
				   calcolaTutto();
				   incasso();
				   }
				   }
				   else {
					   erroreNessunArticolo();
				   }
		    }
	    };	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.riepilogo_documento);
				
		Button bt = findViewById(R.id.indietro);
		bt.setOnClickListener(mIndietroListener);		
		
		bt = findViewById(R.id.annullo);
		bt.setOnClickListener(mAnnulloListener);	

		bt = findViewById(R.id.finedoc);
		bt.setOnClickListener(mFineDocListener);	

		bt = findViewById(R.id.ButtonModifica);
		bt.setOnClickListener(mModificaListener);	
		
		
		// The helper opened here stays open for the life of the activity and is closed only by the
		// back button.
		dbHelper = new DbAdapter(this);
		dbHelper.open() ;
		
		cursoridentificativi= dbHelper.selectidentificativi();
		
	   // If the identificativi table is empty, operator, agent and plate keep their defaults and
	   // sorting by product code stays off.
	   if (cursoridentificativi.moveToFirst()){
		    this.codoperatore=cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("codoperatore"));
			this.codfatturazione="";
		    this.agente=cursoridentificativi.getString(cursoridentificativi.getColumnIndex("operatore")); 
		    this.targa=cursoridentificativi.getString(cursoridentificativi.getColumnIndex("targa")); 
		    int codice=cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("stampepercodice"));
			if (codice==1){ this.stampepercodice=true;}
           }
		for (int i=0;i<5;i++){
		  imponibile[i]=0;
		  iva[i]=0;
		}
			
		Bundle extras = getIntent().getExtras();
		   cliente="";
		if (extras != null) {
			// The customer code is trimmed because calcolaTutto uses it to look up the customer,
			// and it is passed on as codcons.
			cliente = extras.getString("codcons").trim();
			tipodoc = extras.getString("tipo");
		}

		if (this.stampepercodice){
		cursortemp =dbHelper.selecttemporaneiordinatipercausalecodprod();
		}
		else {
			cursortemp =dbHelper.selecttemporaneiordinatipercausale();
		}
		
		// Each column in the first array is bound to the view at the same position in the second;
		// _id goes to text_id, the field the delete and edit buttons read.
		adapter = new SimpleCursorAdapter(this, R.layout.cod_des_qta_c_prezzo_lotto, cursortemp,
					new String[] {"_id","codprod", 
								"descrizione","qta1","causale", "prezzo", "lotto", "sctre"},						              
		                        new int[] {R.id.text_id,R.id.text_codice, R.id.text_descr,R.id.text_qta,R.id.text_causale, R.id.text_prezzo,R.id.text_lotto,R.id.TextViewSconto },0);
				
		ListView lv1 = findViewById(R.id.listaDocumenti);
	    lv1.setAdapter(adapter);
	}
	 

	@Override
	protected void onResume() {

		// The cursor and adapter are rebuilt on every resume, and the delete and edit buttons also
		// call this method directly, so changes show up in the list.
		if (this.stampepercodice){
			cursortemp =dbHelper.selecttemporaneiordinatipercausalecodprod();
			}
		else {
			cursortemp =dbHelper.selecttemporaneiordinatipercausale();
		}
		
	
		adapter = new SimpleCursorAdapter(this, R.layout.cod_des_qta_c_prezzo_lotto, cursortemp,
					new String[] {"_id","codprod", 
						"descrizione","qta1","causale", "prezzo", "lotto", "sctre"},						              
        new int[] {R.id.text_id,R.id.text_codice, R.id.text_descr,R.id.text_qta,R.id.text_causale, R.id.text_prezzo,R.id.text_lotto,R.id.TextViewSconto },0);
		
		ListView lv1 = findViewById(R.id.listaDocumenti);
		lv1.setAdapter(adapter);
		
		super.onResume();
	}
   
	/**
	 * Looks up the temporary row by its id and reopens detprodotto with its product, lot, dates,
	 * pieces and causale, with riepilogodoc set to 1; this activity finishes only if the row was
	 * found.
	 */
	void DetProdotto(String idriga){
		Cursor   riga=dbHelper.selecttempbyID(idriga);
	     if (riga.moveToFirst()){
			  String codart = riga.getString(riga.getColumnIndex("codprod")).trim();
		      String tipovendita = riga.getString(riga.getColumnIndex("rigdoc")).trim();
		      String lotto = riga.getString(riga.getColumnIndex("lotto")).trim();
		      String scadenza = riga.getString(riga.getColumnIndex("DataScadenza")).trim();
		      String produzione = riga.getString(riga.getColumnIndex("dataproduzione")).trim();
		      String pezzi = riga.getString(riga.getColumnIndex("pezzi")).trim();
		      String causale = riga.getString(riga.getColumnIndex("causale")).trim();
			   Intent myIntent = new Intent(getApplicationContext(), detprodotto.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.putExtra("codart", codart);
				myIntent.putExtra("tipo", tipovendita);
				myIntent.putExtra("codcons", cliente);
				myIntent.putExtra("lotto", lotto);
				myIntent.putExtra("tipovendita", "");
				myIntent.putExtra("lastposition", 0);
				myIntent.putExtra("riepilogodoc", 1);
				myIntent.putExtra("datascadenza", scadenza);
				myIntent.putExtra("dataproduz", produzione);
				// pezzi is stored as text and parsed to a double here, so a value that is not a
				// number throws NumberFormatException.
				myIntent.putExtra("pezzi", Double.parseDouble(pezzi));
				myIntent.putExtra("causale", causale);
						
				startActivity(myIntent);
				finish();
	     }	   
	}
	
	void MessaggioErroreQta(String idriga){
		Toast.makeText(RiepilogoDocumento.this, "Errore sulla riga "+idriga+" inserire una quantità inferiore a 999.", Toast.LENGTH_LONG).show();
	}
	
	void erroreNessunArticolo(){
		Toast.makeText(RiepilogoDocumento.this, "Nessun articolo presente.", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Fills the five VAT slots from the temporary rows and derives the document total and the
	 * amount to pay. It moves to the first row without checking, so it needs at least one row,
	 * which the end-document listener ensures.
	 */
	private void calcolaTutto(){
		// Both customer-level discounts are set to zero here rather than read from the customer,
		// so the last two discount steps below leave the amount unchanged.
		sconto1=0;
		sconto2=0;
		Cursor cursorcli=dbHelper.selectcliente(cliente);
		if (cursorcli.moveToFirst()){
			this.condpag=cursorcli.getString(cursorcli.getColumnIndex("codpag"));
			this.esenziva=cursorcli.getString(cursorcli.getColumnIndex("codesenzIVA")).trim();
		}	
		
		cursortemp= dbHelper.selecttemporanei();
		cursortemp.moveToFirst();
		do {
			double qta1=cursortemp.getDouble(cursortemp.getColumnIndex("qta1"));
			double qta2=cursortemp.getDouble(cursortemp.getColumnIndex("qta2"));
			double prezzo=cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
			String causale=cursortemp.getString(cursortemp.getColumnIndex("causale"));
			String um1=cursortemp.getString(cursortemp.getColumnIndex("um1"));
			String um2=cursortemp.getString(cursortemp.getColumnIndex("um2"));
			int aliquota=cursortemp.getInt(cursortemp.getColumnIndex("iva"));
			double scuno=cursortemp.getDouble(cursortemp.getColumnIndex("scuno"));
			double scdue=cursortemp.getDouble(cursortemp.getColumnIndex("scdue"));
			double sctre=cursortemp.getDouble(cursortemp.getColumnIndex("sctre"));
			double imporiga=cursortemp.getDouble(cursortemp.getColumnIndex("imporiga"));
			
				for (int i=0;i<5;i++){
	            double segno=1;
	            
            // Each row goes into the first of five VAT slots that is still empty (rate 0 with no
            // amount) or already holds its rate; the break stops it from being added to a later
            // slot too.
            if (causale.compareTo("R") == 0){
            	segno=-1;
            }		
				
 		    if ((this.iva[i]==0&&this.imponibile[i]==0)||(this.iva[i]==aliquota)){	
				this.iva[i]=aliquota;
				// The amount is price times net quantity, with the three row discounts applied in
				// cascade, each on what the previous one left; for example 100 with scuno 10 and
				// scdue 5 gives 90 then 85.50, adding 14.50 to totsconto.
				double importoarticolo=prezzo*(qta1-qta2); 
				this.totsconto=this.totsconto+((importoarticolo*scuno)/100); 
				importoarticolo=importoarticolo-((importoarticolo*scuno)/100);
				this.totsconto=this.totsconto+((importoarticolo*scdue)/100);
				importoarticolo=importoarticolo-((importoarticolo*scdue)/100);
				this.totsconto=this.totsconto+((importoarticolo*sctre)/100);
				importoarticolo=importoarticolo-((importoarticolo*sctre)/100);
				this.totsconto=this.totsconto+((importoarticolo*this.sconto1)/100);
				importoarticolo=importoarticolo-((importoarticolo*this.sconto1)/100);
				this.totsconto=this.totsconto+((importoarticolo*this.sconto2)/100);
				importoarticolo=importoarticolo-((importoarticolo*this.sconto2)/100);
				
				
				// Only causale V, R and O add to the taxable amount; a row with any other causale
				// still claims its slot's rate but adds nothing.
				if ((causale.compareTo("V") == 0)||(causale.compareTo("R") == 0)||(causale.compareTo("O") == 0)){
					this.imponibile[i]=this.imponibile[i]+ArrotondaDueDecimali(importoarticolo*segno);
 			   }
				
				// O rows are added to both imponibile and impoOmaggio; the second sum is taken
				// back out of the total after the loop.
				if (causale.compareTo("O") == 0){
					this.impoOmaggio[i]=this.impoOmaggio[i]+ArrotondaDueDecimali(importoarticolo*segno);
				}
 		    
			    if ((causale.compareTo("V") == 0)||(causale.compareTo("O") == 0) ||(causale.compareTo("R") == 0)){
					this.imposte[i]=this.imposte[i]+((importoarticolo*segno)*this.iva[i])/100;
			    }
				break;
 		    }		    
			}
		} while (cursortemp.moveToNext());
		
			this.ivenegative=0;
			this.TotaleDoc=0;
			for (int i=0;i<5;i++){
			// Tax is worked out again per slot from the taxable sum, replacing the per-row sums
			// built in the loop, and is then rounded.
			this.imposte[i]=(this.imponibile[i]*this.iva[i])/100;	
			this.imposte[i]=ArrotondaDueDecimali(this.imposte[i]);	
			this.importoriga[i]=this.imponibile[i]+this.imposte[i];
			this.TotaleDoc=this.TotaleDoc+ArrotondaDueDecimali(this.imponibile[i]+this.imposte[i]);
			this.totomaggio=this.totomaggio+ArrotondaDueDecimali(this.impoOmaggio[i]);
            this.imponibile[i]=ArrotondaDueDecimali(this.imponibile[i]);
			this.TotImponibile=this.TotImponibile+ArrotondaDueDecimali(this.imponibile[i]);
			this.imposte[i]=ArrotondaDueDecimali(this.imposte[i]);
		}
			// Only the taxable part of the O rows is removed and their tax stays in; for example a
			// 22% slot with a V row of 100 and an O row of 10 gives imponibile 110, tax 24.20,
			// total 134.20, minus 10 gives 124.20.
			this.TotaleDoc=this.TotaleDoc-totomaggio;
			this.TotaleDoc=ArrotondaDueDecimali(this.TotaleDoc);
		 // Customers with exemption code "RS2" pay only the taxable amount, without tax and
		 // without the "O" rows.
		 if (esenziva.equals("RS2")){
			// With the example above this gives 110 minus 10, that is 100.
			this.totdapagare= ArrotondaDueDecimali(this.TotImponibile-totomaggio);
		 }
		 else {
			this.totdapagare= ArrotondaDueDecimali(this.TotaleDoc);
		 }
	}
	
	double ArrotondaDueDecimali(double prezzo){
		double prz=0;
        // Adding 0.005 with the sign of the value and then cutting off toward zero rounds half
        // away from zero, for example 1.234 becomes 1.239 and then 1.23, -5 becomes -5.005 and
        // then -5.00.
        if (android.os.Build.VERSION.SDK_INT <=26) {
            prz= prezzo + Math.copySign(0.005, prezzo);

            // Up to API 26 the cut toward zero is made by casting the value times 100 to int.
            prz = (double)((int)(prz*100));
            prz =prz/(double)100;
        }
        else{

            prz= prezzo + Math.copySign(0.005, prezzo);
            // From API 27 the cut is made by formatting with at most two decimals and rounding
            // mode DOWN, which also cuts toward zero.
            final DecimalFormat df = new DecimalFormat();
            df.applyPattern("########.##");

            df.setGroupingUsed(true);
            df.setRoundingMode(RoundingMode.DOWN);
            String pr=df.format(prz);
            // The default locale may print a decimal comma, so it is turned into a point before
            // the text is parsed back.
            pr=pr.replace(",",".");

            try {
                prz = Double.parseDouble(pr);
            }
            catch (NumberFormatException nfe){}
        }
        return prz;
	}
	
	/**
	 * Left-justifies s in a field of n characters by padding spaces on the right, so
	 * padRight("ab", 5) gives "ab   "; longer strings are not cut, and n must be at least 1 or the
	 * format string is rejected.
	 */
	public static String padRight(String s, int n) {
		return String.format("%1$-" + n + "s", s); 
	}
	
	/**
	 * Right-justifies the same way, padding on the left: padLeft("ab", 5) gives "   ab".
	 */
	public static String padLeft(String s, int n) {
		return String.format("%1$" + n + "s", s);
	}
	


    /**
     * Opens the payment screen with the totals from calcolaTutto. All values go as strings except
     * totdapagare, which is sent as a double. This activity is not finished, so it stays beneath
     * the payment screen.
     */
    public void incasso() {
    	Intent myIntent = new Intent(this, incasso.class);
    	 myIntent.putExtra("codcons", ""+cliente);
    	 myIntent.putExtra("totdapagare", totdapagare);
    	 myIntent.putExtra("codoperatore", ""+codoperatore);
    	 myIntent.putExtra("agente", ""+agente);
      	 myIntent.putExtra("targa", ""+targa);
    	 myIntent.putExtra("totimponibile", ""+TotImponibile);
    	 myIntent.putExtra("totincassato", ""+totincassato);
    	 myIntent.putExtra("tipodoc", ""+tipodoc);
    	 myIntent.putExtra("numdoc", ""+numdoc);
    	 myIntent.putExtra("codfatturazione", ""+codfatturazione);
    	 myIntent.putExtra("TotaleColli", ""+this.TotaleColli);
    	startActivity(myIntent);
    
 }
}
