/*
 * Lists the documents of one customer that may still be cancelled and lets the user cancel the one
 * whose row holds focus, or, for presale orders, reopen it for revision. Cancelling deletes the
 * document's open items, receipts and notes. It recodes the header and row type codes, reverses
 * each row's stock movement and rolls the matching number counter back when the document was the
 * last one issued. Revision copies the order's rows and notes into temporary tables and then opens
 * the product screen with the same customer and sale type. Both flows read the selected id the
 * same way and share the customer, type and number fields.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Expects the intent extras codcons (customer code) and tipovendita; the header fields below are
 * filled by annullo or revisione and then read inside their dialog callbacks, so they must be set
 * before the dialog is shown.
 */
public class annullodocumento extends Activity { 
 
  /**
   * Reused for the list query, then overwritten by the header and row queries in annullo.
   */
  private Cursor cursor; 
  private SimpleCursorAdapter adapter; 
  /**
   * Replaced by a freshly opened adapter each time annullo or revisione runs; the back button
   * closes whichever instance is current.
   */
  private DbAdapter dbHelper; 
  
  /**
   * codfatt is the billing customer code; it is resolved inside the confirm callback and falls
   * back to cliente.
   */
  private String cliente, tipovendita, codfatt;
  String tipodoc="",numdoc="",suffisso="", dataemissione="", IDdoc="";
  /**
   * Only ever switched to true in this class, once the settings row reports separate numbering.
   */
  boolean numerazioneseparata=false;
  String lotto,codprod;
  /**
   * Set from the settings row; when true, stock rows are matched on an empty lot rather than the
   * row's own lot.
   */
  boolean lottoopzionale=false;
   
  @Override 
  public void onCreate(Bundle savedInstanceState) { 
    super.onCreate(savedInstanceState); 
 
    setContentView(R.layout.annullodocumento); 
 
    Button mBButton = findViewById(R.id.butout);
    mBButton.setOnClickListener(mBListener);
    
    Button mOKButton = findViewById(R.id.vaiart);
    mOKButton.setOnClickListener(mOKListener);
    
    mOKButton = findViewById(R.id.ButtonRevisione);
    mOKButton.setOnClickListener(mRevisioneListener);
    
    TextView Clientetxt=findViewById(R.id.Cliente);
    TextView Indirizzotxt=findViewById(R.id.Indirizzo);
    TextView Localitatxt=findViewById(R.id.Localita);
    TextView Provinciatxt=findViewById(R.id.Provincia);
    
    Bundle extras = getIntent().getExtras(); 
    
    cliente="";
  
    // Without extras cliente stays empty and tipovendita stays unset.
    if (extras != null) 
    { 
    	cliente=extras.getString("codcons");
    	Clientetxt.setText(cliente);
    	tipovendita=extras.getString("tipovendita");
    } 
    
    String ragsoc;
	String indirizzo;
	String localita;
	String provincia;
    
    // -------------------- DATABASE ------------------------------------
	dbHelper = new DbAdapter(this); 
	dbHelper.open(); 
	cursor=dbHelper.selectcliente(cliente);
	if (cursor.moveToFirst())
	 {
		ragsoc=cursor.getString(cursor.getColumnIndex("ragsoc"));
		indirizzo=cursor.getString(cursor.getColumnIndex("indirizzo"));
		localita=cursor.getString(cursor.getColumnIndex("localita"));
		// The province is wrapped in brackets before trimming, so "MI" is shown as "(MI)".
		provincia=" ("+cursor.getString(cursor.getColumnIndex("provincia"))+")";
			
		Clientetxt.setText(ragsoc.trim());
		Indirizzotxt.setText(indirizzo.trim());
		Localitatxt.setText(localita.trim());
		Provinciatxt.setText(provincia.trim());
	 }
	// Presale customers see cancellable order headers and keep the revision button; every other
	// sale type sees other cancellable headers and loses that button.
	if(tipovendita.equals("prevendita"))
	{
		cursor=dbHelper.selecttestateordiniannullabili(cliente.trim());
	}
	else
	{
		cursor=dbHelper.selecttestateannullabili(cliente.trim());
		 findViewById(R.id.ButtonRevisione).setVisibility(View.GONE);
	}
	
	// A customer code containing NUOVO replaces whichever query was chosen above with the
	// new-customer query.
	if(cliente.contains("NUOVO"))
	{
		cursor=dbHelper.selecttestateannullabiliclientenuovo();
	}
	
	// SimpleCursorAdapter needs an _id column in the cursor; each row shows id, type, number and
	// issue date.
	adapter = new SimpleCursorAdapter(this, R.layout.id_tipo_numero_data, 
		cursor, new String[] {"_id","tipodoc","numdoc","dataemissione" }, 
		new int[] { R.id.text_id,R.id.text_tipo, R.id.text_numero,R.id.text_data }); 
	
	
	ListView listview = findViewById(R.id.listadocumenti);
	listview.setAdapter(adapter);
  }
  View.OnClickListener mOKListener = new View.OnClickListener() 
  {
      public void onClick(View v) 
          {
    	  		annullo();
          } 
  };
  
  View.OnClickListener mRevisioneListener = new View.OnClickListener() 
  {
      public void onClick(View v) 
          {
    	  		revisione();
          } 
  };
    
    
   View.OnClickListener mBListener = new View.OnClickListener() 
   {
      public void onClick(View v) 
         {
    	   // Leaves the screen without touching any document.
    	   dbHelper.close();
    	   finish();     
         } 
   };
  

	/**
	 * Runs the cancel flow for the focused list row; nothing changes until the user confirms with
	 * SI.
	 */
	public void annullo() {
		EditText vi=null;
		
		LinearLayout ll;
		ListView listview = findViewById(R.id.listadocumenti);
		// The focused child of the list is taken as the row layout, and its own focused child as
		// the field holding the document id.
		ll=((LinearLayout)listview.getFocusedChild());
		try
		{
			// A missing focus or a non-EditText child throws here; the exception is swallowed so
			// vi stays null and the "no document selected" toast is shown.
			vi=(EditText)ll.getFocusedChild();
		}
		catch (Exception e)
		{
			
		}
		if (vi!=null)
		{
			// The field text is used as the header _id for the lookup below.
			IDdoc=""+vi.getText();			
						
			dbHelper = new DbAdapter(this); 
			dbHelper.open(); 
			cursor=dbHelper.selecttestateperid(IDdoc);
			if (cursor.moveToFirst())
			 {
				tipodoc=cursor.getString(cursor.getColumnIndex("tipodoc"));
				numdoc=cursor.getString(cursor.getColumnIndex("numdoc"));
				suffisso=cursor.getString(cursor.getColumnIndex("suffisso"));
				dataemissione=cursor.getString(cursor.getColumnIndex("dataemissione"));
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Confermare l'annullo del documento?")
				       .setTitle("Conferma annullo")
				       .setCancelable(false)
				       .setPositiveButton("SI",
				               new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) 
				            {				            	
	    					// Resolves the billing customer: a blank or "000000" codfatt means the
	    					// document belongs to the delivery customer itself.
	    					Cursor clientecursor=dbHelper.selectcliente(cliente);
	    					if (clientecursor.moveToFirst())						
	    					 {
	    						codfatt=clientecursor.getString(clientecursor.getColumnIndex("codfatt"));
	    						if ((codfatt.trim().equals(""))||(codfatt.equals("000000")))
	    						{
	    							codfatt=cliente;
	    						}
		    				 } 
		    				 // Open items and receipts are stored under the billing code, so when
		    				 // it differs from the customer they are deleted by codfatt instead.
		    				 if (cliente.equals(codfatt))
		    				 {
		    				   dbHelper.GenericSql("DELETE FROM SOSPESI WHERE tipodoc="+quoted(tipodoc)+" and numdoc="+quoted(numdoc)+" and codclie="+quoted(cliente)+" and suffdoc="+quoted(suffisso)+" and datadoc="+quoted(dataemissione));
		    				   dbHelper.GenericSql("DELETE FROM INCASSI WHERE tipodoc="+quoted(tipodoc)+" and numdoc="+quoted(numdoc)+" and codclie="+quoted(cliente)+" and suffdoc="+quoted(suffisso)+" and datadoc="+quoted(dataemissione));
		    				 }
		    				 else
		    				 {
		    				   dbHelper.GenericSql("DELETE FROM SOSPESI WHERE tipodoc="+quoted(tipodoc)+" and numdoc="+quoted(numdoc)+" and codclie="+quoted(codfatt)+" and suffdoc="+quoted(suffisso)+" and datadoc="+quoted(dataemissione));
		    				   dbHelper.GenericSql("DELETE FROM INCASSI WHERE tipodoc="+quoted(tipodoc)+" and numdoc="+quoted(numdoc)+" and codclie="+quoted(codfatt)+" and suffdoc="+quoted(suffisso)+" and datadoc="+quoted(dataemissione));
		    				 } 
		    			   // Notes are matched only on type and number, not on customer or date.
		    			   dbHelper.GenericSql("DELETE FROM NOTE WHERE tipodoc="+quoted(tipodoc)+" and numdoc="+quoted(numdoc));
		    				 
		    			   // Bolla-type documents B, G and T are recoded to W; F becomes A and O
		    			   // becomes Z further down.
		    			   if ((tipodoc.compareTo("B")==0)||(tipodoc.compareTo("G")==0)||(tipodoc.compareTo("T")==0))
		    			   {
			    			   dbHelper.GenericSql("UPDATE TESTA SET TIPODOC='W' WHERE _ID="+quoted(IDdoc));
			    		
			    			   if ((tipodoc.compareTo("B")==0)||(tipodoc.compareTo("G")==0))//VERIFICO QUALE TIPO DI NUMERAZIONE UTILIZZARE PER RIALLINEARE IL NUMERO DOCUMENTO ANNULLATO.
			    			   {
			    				   Cursor identificativi = dbHelper.selectidentificativi();
			    				   identificativi.moveToFirst();
			    				   // CERCHIAMO SE LA OPZIONE DI LOTTO a video è opzionale...
			    				   int lottoopzionalecodice=identificativi.getInt(identificativi.getColumnIndex("lottoopzionale"));
			    				   if (lottoopzionalecodice==1) lottoopzionale=true;
			    				   
				    			   int numerazioneseparatacodice=identificativi.getInt(identificativi.getColumnIndex("numerazioneseparata"));
				    			   if (numerazioneseparatacodice==1) numerazioneseparata=true;
				    			   // With separate numbering B uses nbollaval and G uses
				    			   // nbollaqta; with single numbering both share nbollaval.
				    			   if (numerazioneseparata)
				    			   {
				    				   if (tipodoc.equals("B")) //ANNULLATO UN BUONO A VALORE.
				    				   {
				    					   int NumBollaVal=identificativi.getInt(identificativi.getColumnIndex("nbollaval"));
				    					   // The counter holds the next number, so it is rolled
				    					   // back only when this was the last one issued: numdoc
				    					   // 41 with nbollaval 42 sets nbollaval to 41, while
				    					   // numdoc 40 leaves it at 42.
				    					   if (Integer.parseInt(numdoc)==NumBollaVal-1)
				    					   {
				    						   dbHelper.GenericSql("UPDATE identificativi SET nbollaval="+numdoc);
				    					   }				    					   
				    				   }
				    				   else // ANNULLATO UN BUONO A QUANTITA'
				    				   {
				    					   int NumBollaQta=identificativi.getInt(identificativi.getColumnIndex("nbollaqta"));
				    					   if (Integer.parseInt(numdoc)==NumBollaQta-1)
				    					   {
				    						   dbHelper.GenericSql("UPDATE identificativi SET nbollaqta="+numdoc);
				    					   }				    					   
				    				   }
				    			   }
				    			   else //ANNULLATO UN BUONO, NUMERAZIONE UNICA.
				    			   {
				    				   int NumBollaVal=identificativi.getInt(identificativi.getColumnIndex("nbollaval"));
			    					   if (Integer.parseInt(numdoc)==NumBollaVal-1)
			    					   {
			    						   dbHelper.GenericSql("UPDATE identificativi SET nbollaval="+numdoc);
			    					   }		
				    			   }				    			   
			    			   }
			    			   // T documents have their own counter, nbollaconto, rolled back by
			    			   // the same last-issued rule.
			    			   if (tipodoc.compareTo("T")==0)
			    			   {
			    				   Cursor identificativi = dbHelper.selectidentificativi();
			    				   identificativi.moveToFirst();
			    				   int NumBollaConto=identificativi.getInt(identificativi.getColumnIndex("nbollaconto"));
		    					   if (Integer.parseInt(numdoc)==NumBollaConto-1)
		    					   {
		    						   dbHelper.GenericSql("UPDATE identificativi SET nbollaconto="+numdoc);
		    					   }		
			    			   }
		    			   }
		    			   else if (tipodoc.compareTo("F")==0)
		    			   {
			    			   // Invoices recode the header to A and roll back nfatt when numdoc
			    			   // equals nfatt minus one.
			    			   dbHelper.GenericSql("UPDATE TESTA SET TIPODOC='A' WHERE _ID="+quoted(IDdoc));
			    			   Cursor identificativi = dbHelper.selectidentificativi();
			    			   identificativi.moveToFirst();	    			   
			    			   int NumFattura=identificativi.getInt(identificativi.getColumnIndex("nfatt"));	    				   	    			   	    			   
			    			   if (Integer.parseInt(numdoc)==NumFattura-1)
			    			   {
			    				   dbHelper.GenericSql("UPDATE identificativi SET nfatt="+numdoc);
			    			   }
		    			   }
		    			   else if (tipodoc.compareTo("O")==0)
		    			   {
			    			   // O documents also draw on nfatt, so cancelling the last one frees
			    			   // that number the same way.
			    			   dbHelper.GenericSql("UPDATE TESTA SET TIPODOC='Z' WHERE _ID="+quoted(IDdoc));
			    			   Cursor identificativi = dbHelper.selectidentificativi();
			    			   identificativi.moveToFirst();	    			   
			    			   int NumFattura=identificativi.getInt(identificativi.getColumnIndex("nfatt"));	    				   	    			   	    			   
			    			   if (Integer.parseInt(numdoc)==NumFattura-1)
			    			   {
			    				   dbHelper.GenericSql("UPDATE identificativi SET nfatt="+numdoc);
			    			   }
		    			   }
		    			   
		    			   
		    			   // Re-reads the lot option for every type, since the earlier read runs
		    			   // only for B and G.
		    			   Cursor opzioni = dbHelper.selectidentificativi();
		    			   if (opzioni.moveToFirst()) lottoopzionale=opzioni.getInt(opzioni.getColumnIndex("lottoopzionale"))==1;
		    			   // Rows are fetched by the number and type held in memory, which still
		    			   // carry the original type even though the header has just been recoded.
		    			   cursor=dbHelper.selectrighe(numdoc,tipodoc);
	    				   if (cursor.moveToFirst())
	    					{
	    						do 
	    						{
	    							String causale=cursor.getString(cursor.getColumnIndex("causale"));
	    							double qta1=cursor.getDouble(cursor.getColumnIndex("qta1"));
	    							codprod=cursor.getString(cursor.getColumnIndex("codprod"));
	    							String ID=cursor.getString(cursor.getColumnIndex("_id"));
	    							String lotto;
	    							// When lot entry is optional, stock rows are matched on an
	    							// empty lot instead of the line's lot, as incasso moved them.
	    							if (!lottoopzionale) lotto=cursor.getString(cursor.getColumnIndex("lotto"));
	    							else lotto="";
	    							// The stock effect of each row is undone: an R row had added
	    							// stock, so qta1 is subtracted (3.0 gives QTAATTU-3.0), while
	    							// every other cause except S had removed stock, so qta1 is
	    							// added back.
	    							if (causale.compareTo("R")==0)
	    							{
		    						  	dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAATTU=QTAATTU-"+qta1+" WHERE codprod="+quoted(codprod)+" AND lotto="+quoted(lotto));
	    							}
	    							else if (causale.compareTo("S")!=0) // la causale S non muove il magazzino
	    							{
		    						  	dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAATTU=QTAATTU+"+qta1+" WHERE codprod="+quoted(codprod)+" AND lotto="+quoted(lotto));
	    							}
	    							// Each row gets the same cancelled type as its header: W, A or
	    							// Z.
	    							if ((tipodoc.compareTo("B")==0)||(tipodoc.compareTo("G")==0)||(tipodoc.compareTo("T")==0))
	    							{
	    								
	    								dbHelper.GenericSql("UPDATE righe SET rigdoc='W' WHERE _id="+ID);	    								
	    							}
	    							else if (tipodoc.compareTo("F")==0)
	    							{
	    								dbHelper.GenericSql("UPDATE righe SET rigdoc='A' WHERE _id="+ID);
	    							}	    							
	    							else if (tipodoc.compareTo("O")==0)
	    							{
	    								dbHelper.GenericSql("UPDATE righe SET rigdoc='Z' WHERE _id="+ID);
	    							}	    
	    	                    
	    	            		 } 
	    						while (cursor.moveToNext());
	    					}
				            	// Closes the screen after all updates have been issued; the dialog
				            	// is dismissed afterwards.
				            	finish();
				                dialog.cancel();				                
				            }
				            
				            
				        });
				// NO only closes the dialog, so nothing in the database is changed.
				builder.setNegativeButton("NO",
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				            }
				        });
				AlertDialog alert = builder.create();
				alert.show();   
				
			 } 
			else
			 {
			 	Toast.makeText(annullodocumento.this, "Documento non presente.", Toast.LENGTH_LONG).show();
			 }
		}
		else
		{
			Toast.makeText(annullodocumento.this, "Nessun documento selezionato.", Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Runs the revision flow for the focused row, reading the selection exactly as annullo does;
	 * the button is visible only for presale.
	 */
	void revisione()
	{
		EditText vi=null;
		
		LinearLayout ll;
		ListView listview = findViewById(R.id.listadocumenti);
		ll=((LinearLayout)listview.getFocusedChild());
		try
		{
			vi=(EditText)ll.getFocusedChild();
		}
		catch (Exception e)
		{
			
		}
		if (vi!=null)
		{
			IDdoc=""+vi.getText();			
						
			dbHelper = new DbAdapter(this); 
			dbHelper.open(); 
			cursor=dbHelper.selecttestateperid(IDdoc);
			if (cursor.moveToFirst())
			 {
				tipodoc=cursor.getString(cursor.getColumnIndex("tipodoc"));
				numdoc=cursor.getString(cursor.getColumnIndex("numdoc"));								
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Revisione?")
				       .setTitle("Ordine già presente")
				       .setCancelable(false)
				       .setPositiveButton("SI",
				               new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) 
				            {				            	
					    		// Rows are always read as type O, so revision only makes sense for
					    		// orders.
					    		Cursor cursor=dbHelper.selectrighe(numdoc,"O");
			    				if (cursor.moveToFirst())
			    				{  	
			    					do 
			    					{
			    						String codart=cursor.getString(cursor.getColumnIndex("codprod"));
			    						String lotto=cursor.getString(cursor.getColumnIndex("lotto"));
										Double qta1=cursor.getDouble(cursor.getColumnIndex("qta1"));
										Double qta2=cursor.getDouble(cursor.getColumnIndex("qta2"));
										Double prezzo=cursor.getDouble(cursor.getColumnIndex("prezzo"));
										String causale=cursor.getString(cursor.getColumnIndex("causale"));
										String um1st=cursor.getString(cursor.getColumnIndex("um1"));
										String um2st=cursor.getString(cursor.getColumnIndex("um2"));
										int iva=cursor.getInt(cursor.getColumnIndex("iva"));
										Double scuno=cursor.getDouble(cursor.getColumnIndex("scuno"));
										Double scdue=cursor.getDouble(cursor.getColumnIndex("scdue"));
										Double sctre=cursor.getDouble(cursor.getColumnIndex("sctre"));
										Double imporiga=cursor.getDouble(cursor.getColumnIndex("imporiga"));
										Boolean sconto=cursor.getInt(cursor.getColumnIndex("variazioneprezzosconto"))>0;
										String dataProduzione=cursor.getString(cursor.getColumnIndex("dataproduzione"));
										String DataScadenza=cursor.getString(cursor.getColumnIndex("DataScadenza"));
										Double pezzi=cursor.getDouble(cursor.getColumnIndex("pezzi"));
			    						
			    						// Each order row is copied field by field into the
			    						// temporary rows under type O and the integer document
			    						// number.
			    						dbHelper.appendtemp("O",Integer.parseInt(numdoc), codart,lotto,qta1,qta2,prezzo,causale,um1st,um2st,iva,scuno,scdue,sctre,imporiga,DataScadenza,sconto,false,dataProduzione,pezzi);
			    					}
			    					while (cursor.moveToNext());
			    				}
			    				cursor=dbHelper.selectnota("O",numdoc);
				    			if (cursor.moveToFirst()) {
				    				
				    				do {
						    			String codterminale=cursor.getString(cursor.getColumnIndex("codterminale"));
						    			String tiponota=cursor.getString(cursor.getColumnIndex("tiponota"));
						    			String nota=cursor.getString(cursor.getColumnIndex("nota"));
						                // Notes are copied with the type and number of the
						                // selected document.
						                dbHelper.appendnotatemp(codterminale,tipodoc,numdoc,tiponota,nota);
				    				}
				    				while (cursor.moveToNext());    				
				    			}
				            	// The screen closes and the product screen opens on the temporary
				            	// copy, with cliente, tipodoc and tipovendita passed as extras.
				            	finish();
				                
				                lancioprodotti();
				            }
				        });
				builder.setNegativeButton("NO",
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				            }
				        });
				AlertDialog alert = builder.create();
				alert.show();   
				
			 } 
			else
			 {
			 	Toast.makeText(annullodocumento.this, "Documento non presente.", Toast.LENGTH_LONG).show();
			 }
		}
		else
		{
			Toast.makeText(annullodocumento.this, "Nessun documento selezionato.", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Escapes and single-quotes a value for the SQL strings built above, so a'b becomes 'a''b';
	 * String.valueOf turns null into the text null before escaping.
	 */
	private static String quoted(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	void lancioprodotti()
	{
		Intent intent = new Intent(this, prodotti.class);
		intent.putExtra("codcons", cliente);
		intent.putExtra("tipo", tipodoc);
		intent.putExtra("tipovendita", tipovendita);
		startActivity(intent);
	}


}
