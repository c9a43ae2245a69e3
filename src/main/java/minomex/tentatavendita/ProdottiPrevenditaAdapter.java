package minomex.tentatavendita;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Classe adapter che permette di gestire ogni riga della tabella tupla del database
 */
public class ProdottiPrevenditaAdapter extends CursorAdapter {

	public ProdottiPrevenditaAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}
 	/**
	 * Crea la vista della riga
	 *
	 * @param context
	 * @return
	 */
	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// attachToRoot is false because the list attaches the row view itself.
		View parentView = inflater.inflate(R.layout.row, parent, false);

		return parentView;
    }
	 /**
	 * Popola la riga della tabella
	 *
	 * @param row
	 * @param context
	 * @param cursor
	 */
	@Override
	public void bindView(View row, Context context, final Cursor cursor) {
	  try	
		{
		 //popola primo campo codice articolo
			String codProd="";
			TextView codprodotto = row.findViewById(R.id.codprod);
			
			// Columns are taken by position. Column 1 is the product code and column 2 is the
			// description.
			codProd=cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
			codProd=codProd.trim();
			codprodotto.setText(codProd);
			//popola secondo campo descrizione articolo
			TextView descrizione = row.findViewById(R.id.descrizione);
			descrizione.setText(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2))).trim());
			//popola terzo campo immagine articolo
			File png=new File(Environment.getExternalStorageDirectory()+"/Tentata Vendita/Immagini/"+codProd+".png");
			File jpg=new File(Environment.getExternalStorageDirectory()+"/Tentata Vendita/Immagini/"+codProd+".jpg");
			File jpeg=new File(Environment.getExternalStorageDirectory()+"/Tentata Vendita/Immagini/"+codProd+".jpeg");
		
			
			
			// Image lookup order is .png, then .jpg, then .jpeg, named by the trimmed product
			// code. If none is found, the placeholder is shown.
			if(png.exists())
			{
				Bitmap bitmap = BitmapFactory.decodeFile(png.getAbsolutePath()); 
				ImageView immagine = row.findViewById(R.id.icon);
				immagine.setImageBitmap(bitmap);
			}
			else if(jpg.exists())
			{
				Bitmap bitmap = BitmapFactory.decodeFile(jpg.getAbsolutePath()); 
				ImageView immagine = row.findViewById(R.id.icon);
				immagine.setImageBitmap(bitmap);
			}
			else if(jpeg.exists())
			{
				Bitmap bitmap = BitmapFactory.decodeFile(jpeg.getAbsolutePath()); 
				ImageView immagine = row.findViewById(R.id.icon);
				immagine.setImageBitmap(bitmap);
			}
			else
			{
			
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.imagenotfound); 
				ImageView immagine = row.findViewById(R.id.icon);
				immagine.setImageBitmap(bitmap);
			}
			
			
			
			
		//inizializza database
		 DbAdapter mDbHelper; 
		 // A database connection is opened for each bound row and closed at the end of this
		 // method.
		 mDbHelper = new DbAdapter(context);
	     mDbHelper.open();
	   
	    
	   
	     //quarto campo prezzo articolo
	     TextView prezzo = row.findViewById(R.id.prezzo);
	     // A reused row shows no price until one is found below.
	     prezzo.setText("");
	     //quinto e sesto campo sconti articolo
	     double sconto1=0.0;
	     double sconto2=0.0;
	     TextView sconto1val = row.findViewById(R.id.sconto1);
	     TextView sconto2val = row.findViewById(R.id.sconto2);
	    
	    
	     //estraggo variabili codice cliente e codice fattura dalle sharedpreferences
	     SharedPreferences settings = context.getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
	     // "no" is used as the client code when no client is stored.
	     String codcli=settings.getString("cliente","no");
	     String codfatt="";
	     String codlistino="";
	     String grupposconto="";
	     //estraggo i dati del cliente prescelto
	     Cursor cliente=mDbHelper.selectcliente(codcli);
	     //se trovo il cliente con il codice assegnato estraggo tutti i dati che mi servono
	     if(cliente.moveToFirst()) { 
	     	// These are the starting discounts from the client record. A treatment row below can
	     	// replace sconto1, and an exception-list or exclusive-discount row can replace both.
	     	sconto1=cliente.getDouble(cliente.getColumnIndex("scuno"));
		 	sconto2=cliente.getDouble(cliente.getColumnIndex("scdue"));
		 	sconto1val.setText(String.valueOf(sconto1));
		 	sconto2val.setText(String.valueOf(sconto2));
	    	codlistino=cliente.getString(cliente.getColumnIndex("codlistuno")).trim();
	     	codfatt=cliente.getString(cliente.getColumnIndex("codfatt")).trim();
		 	grupposconto=cliente.getString(cliente.getColumnIndex("gruppo")).trim();
	     }
	     cliente.close();
	     //estraggo dati del prodotto selezionato
	     Cursor prodotto=mDbHelper.selectprodotto(codProd.trim());
	     String grupposconto1="";
	     String grupposconto2="";
	     //se trovo il prodotto estraggo gruppo e sottogruppo sconto
	     if(prodotto.moveToFirst()) { 
	     	grupposconto1=prodotto.getString(prodotto.getColumnIndex("grupposconto")).trim();
	      	grupposconto2=prodotto.getString(prodotto.getColumnIndex("sottgrupposconto")).trim();
	     }
	      	
	     //estraggo lo sconto dalla matrice trattamenti
	     Cursor contr=mDbHelper.selecttrattamento(grupposconto,"R",grupposconto2);
	     // A reserved treatment ("R", matched on the product subgroup) takes priority. The group
	     // treatment ("S", matched on the product group) is tried only when no "R" row exists.
	     if(contr.moveToFirst()) { 
	        //se trovo lo sconto lo mostro al cliente
	      	sconto1=contr.getDouble(contr.getColumnIndex("sconto"));
	      	sconto1val.setText(String.valueOf(sconto1));
	     }
	     else
	     {
	        //se non trovo lo sconto nei trattamenti riservati cerco lo sconto nei trattamenti sul gruppo  
	        Cursor conts=mDbHelper.selecttrattamento(grupposconto,"S",grupposconto1);
	        if(conts.moveToFirst()) { 
	     	   sconto1=conts.getDouble(conts.getColumnIndex("sconto"));
	     	   sconto1val.setText(String.valueOf(sconto1));
	        }
	        conts.close();
	     }
	     contr.close();
	     	
	     //cerco il prezzo sul listino eccezioni per il cliente
	     Cursor listinopersoanalizzato=mDbHelper.selectlistinopersonalizzato(codcli,codProd);
   
	     // Price search order: first the client's exception list, then the invoice code's
	     // exception list, then the client's price list, and last list "999".
	     if(listinopersoanalizzato.moveToFirst()) {
	      	//se trovo il prezzo lo visualizzo
	      	double listino=listinopersoanalizzato.getDouble(listinopersoanalizzato.getColumnIndex("prezzo"));
	      	 	
	     	//se il prezzo è zero cerco nel listino del cliente
	     	if(listino==0) {
	      	  // A zero exception price falls back to the client's list, then to "999". The
	      	  // discounts still come from the exception row, e.g. price 0 with list price 12.5
	      	  // shows 12.5 together with the exception row's scuno and scdue.
	      	  Cursor listinoprod=mDbHelper.selectlistinoprodotto(codlistino,codProd);
	      	  
	          if(listinoprod.moveToFirst()) { 
	      	  	listino=listinoprod.getDouble(listinoprod.getColumnIndex("prezzo"));
	      	  	//formatto il prezzo
	        	DecimalFormat df = new DecimalFormat();
	     		// The pattern gives up to three decimals with grouping in the default locale, e.g.
	     		// 1234.5 becomes "1,234.5" in an English locale.
	     		df.applyPattern( "##,###,###.###" );
	      	   	df.setGroupingUsed(true );
	      	   	prezzo.setText(df.format(listino));
	          }
	          listinoprod.close();
	          //se non c'è prezzo in listino controllo il listino 999
	          if(listino==0) {
	          	Cursor listinoprod1=mDbHelper.selectlistinoprodotto("999",codProd);
	          	if(listinoprod1.moveToFirst()) {
	          		listino=listinoprod1.getDouble(listinoprod1.getColumnIndex("prezzo"));
	          		DecimalFormat df = new DecimalFormat();
	          		df.applyPattern( "##,###,###.###" );
	          		df.setGroupingUsed(true );
	          		prezzo.setText(df.format(listino));
	          	}
	          	listinoprod1.close();
	          }
	     	}
	      		
	      	// listino here already holds any fallback price, so this overwrites the text with that
	      	// same final value.
	      	DecimalFormat df = new DecimalFormat();
		    df.applyPattern( "##,###,###.###" );
		    df.setGroupingUsed(true );
	      	prezzo.setText(df.format(listino));
	      	sconto1=listinopersoanalizzato.getDouble(listinopersoanalizzato.getColumnIndex("scuno"));
	      	sconto2=listinopersoanalizzato.getDouble(listinopersoanalizzato.getColumnIndex("scdue"));
	      	sconto1val.setText(String.valueOf(sconto1));
	      	sconto2val.setText(String.valueOf(sconto2));
	     }
	     else
	     {
	     	//cerco il prezzo sul listino eccezioni per il codice fattura
	     	Cursor listinofatt=mDbHelper.selectlistinopersonalizzato(codfatt,codProd);
	     	// Same chain as for the client, keyed on the invoice code instead.
	     	if(listinofatt.moveToFirst()) {
	     		double listino=listinofatt.getDouble(listinofatt.getColumnIndex("prezzo"));
	     		if(listino==0) {
	     			Cursor listinoprods=mDbHelper.selectlistinoprodotto(codlistino,codProd);
	     			if(listinoprods.moveToFirst()) {
	     				listino=listinoprods.getDouble(listinoprods.getColumnIndex("prezzo"));
	     				//formatto il prezzo
	     				DecimalFormat df = new DecimalFormat();
	     				df.applyPattern( "##,###,###.###" );
	     				df.setGroupingUsed(true );
	     				prezzo.setText(df.format(listino));
	     			}
	     			listinoprods.close();
	     			if(listino==0) {
	     				Cursor listinoprods1=mDbHelper.selectlistinoprodotto("999",codProd);
	     				if(listinoprods1.moveToFirst()) {
	     					listino=listinoprods1.getDouble(listinoprods1.getColumnIndex("prezzo"));
	     					DecimalFormat df = new DecimalFormat();
	     					df.applyPattern( "##,###,###.###" );
	     					df.setGroupingUsed(true );
	     					prezzo.setText(df.format(listino));
	     				}
	     				listinoprods1.close();
	     			}
	     		}
	     		DecimalFormat df = new DecimalFormat();
	     		df.applyPattern( "##,###,###.###" );
	     		df.setGroupingUsed(true );
	     		prezzo.setText(df.format(listino));
	     		sconto1=listinofatt.getDouble(listinofatt.getColumnIndex("scuno"));
	     		sconto2=listinofatt.getDouble(listinofatt.getColumnIndex("scdue"));
	     		sconto1val.setText(String.valueOf(sconto1));
	     		sconto2val.setText(String.valueOf(sconto2));
	     	}
	     	else
	     	{
	     		//cerco lo sconto esclusivo a prodotto per il cliente
	     		Cursor sconto= mDbHelper.selectsconto(codcli,codProd);
	     		// With no exception price, an exclusive discount for the client is tried first,
	     		// then one for the invoice code.
	     		if(sconto.moveToFirst()) { 
	     			sconto1=sconto.getDouble(sconto.getColumnIndex("sconto1"));
	     			sconto2=sconto.getDouble(sconto.getColumnIndex("sconto2"));
	     		}
	     		else {
	     			Cursor scontofatt = mDbHelper.selectsconto(codfatt,codProd);
	     			if(scontofatt.moveToFirst()) { 
	     				sconto1=scontofatt.getDouble(scontofatt.getColumnIndex("sconto1"));
	     				sconto2=scontofatt.getDouble(scontofatt.getColumnIndex("sconto2"));
	     			}
	     			scontofatt.close();
	     		}
	     		sconto.close();
	     		sconto1val.setText(String.valueOf(sconto1));
	     		sconto2val.setText(String.valueOf(sconto2));
	     		//controllo il listino cliente 
	     		Cursor listinoprodotto = mDbHelper.selectlistinoprodotto(codlistino,codProd);
	     		double listino;
	     		if(listinoprodotto.moveToFirst()) { 
	     			listino=listinoprodotto.getDouble(listinoprodotto.getColumnIndex("prezzo"));
	     			DecimalFormat df = new DecimalFormat();
	     			df.applyPattern( "##,###,###.###" );
	     			df.setGroupingUsed(true );
	     			prezzo.setText(df.format(listino));
	     		}
	     		else
	     		{
	     			listino=0.0;
	     		}
	     		//se non c'è prezzo in listino controllo il listino 999
	     		if(listino==0) { 
	     			// Used when the client's list has no row or the price there is zero.
	     			listinoprodotto.close();
	     			listinoprodotto = mDbHelper.selectlistinoprodotto("999",codProd);
	     			if(listinoprodotto.moveToFirst()) { 
	     				double listino1=listinoprodotto.getDouble(listinoprodotto.getColumnIndex("prezzo"));
	     				DecimalFormat df = new DecimalFormat();
	     				df.applyPattern( "##,###,###.###" );
	     				df.setGroupingUsed(true );
	     				prezzo.setText(df.format(listino1));
	     			}
	     		}
	     		//chiudo query listino
	     		listinoprodotto.close();
	     	}
	     	listinofatt.close();
	     }
	     listinopersoanalizzato.close();
// Rows are reused, so the discount headers and values are blanked whenever both discounts are
// zero, and the headers are written again otherwise. Else they would show an earlier product's data.
LinearLayout riga = row.findViewById(R.id.rigasconto);
TextView s1=  row.findViewById(R.id.intestazionesconto1);
TextView s2=  row.findViewById(R.id.intestazionesconto2);

//se non ci sono sconti svuoto i campi
if(sconto1==0 && sconto2==0)
{s1.setText("");
s2.setText("");
sconto1val.setText("");
sconto2val.setText("");
}
else
{s1.setText("Sc.1:");
s2.setText("Sc.2:");
}

//setto il colore rosso degli sconti presenti
if(sconto1>0) {
	
      		
      		sconto1val.setTextColor(Color.parseColor("#FF0000"));}
else
{
	// Black is set explicitly because a reused row may still be red from a previous binding.
	sconto1val.setTextColor(Color.parseColor("#000000"));
}
if(sconto2>0) {

sconto2val.setTextColor(Color.parseColor("#FF0000"));}
else
{
sconto2val.setTextColor(Color.parseColor("#000000"));
}


TextView giacenza = row
		.findViewById(R.id.giacenza);
TextView intestazionegiacenza = row
		.findViewById(R.id.intestazionegiacenza);
Cursor giacenzacur=mDbHelper.selectgiacenza(codProd.trim());
if(giacenzacur.moveToFirst()) {
	//estraggo quantità disponibile a magazzino dell'articolo
		String giacenzaart=giacenzacur.getString(giacenzacur.getColumnIndex("qta"));
	
	giacenzaart=giacenzaart.trim();
	// A stock value that is not a number throws here and ends the binding through the catch below.
	// Zero or negative stock hides both the value and its header.
	double qta=Double.parseDouble(giacenzaart);
	
	//se l'articolo non è disponibile allora non mostro nulla
	if(qta>0.0) {
		
		giacenza.setText(giacenzaart);
		intestazionegiacenza.setText("Giacenza:");
	
	
	}
	else
	{
		
giacenza.setText("");
intestazionegiacenza.setText("");

	}
	
}
else
{
	
	giacenza.setText("");
	intestazionegiacenza.setText("");
	
}
giacenzacur.close();


prodotto.close();
	    mDbHelper.close();
	}
    catch(Exception e)
    {
    	// Any exception is swallowed. The row keeps whatever had been filled in before the
    	// failure.
    	e.toString();
    }
	
	
    }

	}
