/*
 * Lets the user record collections against a customer's outstanding documents, then confirm them.
 * On creation the customer code comes from the intent. GeneraIncassiTemporanei rebuilds the
 * incassi_temporanei table from selectsospesi, giving amounts of "-" documents a minus sign and
 * summing the net outstanding into totsospeso. Picking a list row fills the detail fields, which
 * incassodigitato uses to find that row again and store the typed amount on it; when no row
 * matches, the amount is spread over all documents by IncassiMultipli. The Fine button confirms
 * and opens incassasospesi, and onResume closes this screen when the "FlagSospesiPagati"
 * preference reads "S".
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class IncassiSospesi extends Activity {

	/**
	 * Reassigned by each query made here, so it holds only the latest result set.
	 */
	private Cursor cursor;
	/**
	 * Opened in onCreate and replaced with a newly opened adapter on each call to incassodigitato;
	 * later queries use whichever is current.
	 */
	private DbAdapter dbHelper;

	Button ButtonOK;

	EditText TextIncasso;

	TextView TextDocumento;
	TextView TextSospeso;
	TextView TextRimanenza;
	TextView TextDataPartita;

	TextView TextIncassoTotale;
	
	TextView TextTipo;
	TextView TextSuffDoc;

	/**
	 * Last "somma" read by a list click; incassodigitato keeps its own local of the same name
	 * instead.
	 */
	String   sommaincassi;

	private String cliente;

	String 	 lotto;
	String   codprod;

	String tipodoc = "";
	String numdoc = "";
	String IDdoc = "";

	private SimpleCursorAdapter adapter;

	/**
	 * Net outstanding of all documents: positive amounts minus negative ones, less what is already
	 * collected, rounded to two decimals. It is the upper limit for an amount spread over all
	 * documents.
	 */
	double totsospeso = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incassi_sospesi);

		ButtonOK = findViewById(R.id.vaiart);
		ButtonOK.setOnClickListener(mOKListener);

		Button back = findViewById(R.id.indietro);
		back.setOnClickListener(mBackListener);

		Button fine = findViewById(R.id.fine);
		fine.setOnClickListener(mFineListener);

		TextDocumento = findViewById(R.id.TextDocumento);
		TextSospeso = findViewById(R.id.TextSospeso);
		TextRimanenza = findViewById(R.id.TextRimanenza);
		TextDataPartita = findViewById(R.id.TextDataPartita);
		TextIncassoTotale = findViewById(R.id.TextIncassoTotale);
		TextTipo = findViewById(R.id.TextTipo);
		TextSuffDoc = findViewById(R.id.TextSuffDoc);

		TextIncasso = findViewById(R.id.TextIncasso);

		// Only the key-down of Enter acts like OK; returning true consumes it so nothing else
		// handles that key.
		TextIncasso.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					incassodigitato();
					return true;
				}
				else
					return false;
			}
		});

		Bundle extras = getIntent().getExtras();
		// Stays empty unless extras are present; it is trimmed before querying.
		cliente = "";

		if (extras != null) {

			cliente = extras.getString("codcons");

		}

		dbHelper = new DbAdapter(this);
		dbHelper.open();
		// Local cursor, not the field; only the first row of selectidentificativi is read.
		Cursor cursor = dbHelper.selectidentificativi();
		if(cursor.moveToFirst())
		{
			int incassisolovisualizzazione = cursor.getInt(cursor.getColumnIndex("incassisolovisualizzazione"));
			// A value of 1 makes the screen view-only by hiding the OK and Fine buttons.
			if(incassisolovisualizzazione==1){
				ButtonOK.setVisibility(View.GONE);
				Button btnfine = findViewById(R.id.fine);
				btnfine.setVisibility(View.GONE);
			}
		}

		GeneraIncassiTemporanei();
	}

	public void GeneraIncassiTemporanei(){

		// Each call starts from an empty table, so amounts typed earlier on this screen are
		// discarded; IncassiMultipli relies on this to distribute from scratch.
		dbHelper.GenericSql("delete from incassi_temporanei");

		String datasospeso;
		String impsosp, impinc, segnosospeso;

		totsospeso = 0;

		cursor = dbHelper.selectsospesi(cliente.trim());
		if(cursor.moveToFirst())
		{

			cursor.moveToFirst();
			do {

				String codclie = cursor.getString(cursor.getColumnIndex("codclie"));
				String codpartita = cursor.getString(cursor.getColumnIndex("codpartita"));
				String tipodoc = cursor.getString(cursor.getColumnIndex("tipodoc"));
				String suffisso = cursor.getString(cursor.getColumnIndex("suffdoc"));
				String datascad = cursor.getString(cursor.getColumnIndex("datascad"));
				String numdoc  = cursor.getString(cursor.getColumnIndex("numdoc"));
				datasospeso  = cursor.getString(cursor.getColumnIndex("datadoc"));
				impsosp  = cursor.getString(cursor.getColumnIndex("impsosp"));
				impinc  = cursor.getString(cursor.getColumnIndex("impinc"));
				// An empty collected amount becomes 0 so it can be parsed below.
				if (impinc.equals("")){
					impinc = "0";
				}
				segnosospeso  = cursor.getString(cursor.getColumnIndex("segnososp"));

				// For a "-" document with impsosp "50" and impinc "20", both become "-50" and
				// "-20", so the sum adds -50 + 20 = -30. A "+" document of 100 with nothing
				// collected adds 100, giving 70 in all.
				if (segnosospeso.equals("-")){
					if (!impsosp.substring(0, 1).equals("-")) {
						impsosp = "-"+impsosp;
					}	
					if (!impinc.equals("")){
						if (!impinc.substring(0, 1).equals("-")) {
							if (!impinc.substring(0, 1).equals("-")) {
								impinc = "-"+impinc;
							}
						}
					}
				}

				if(segnosospeso.equals("+")){
					totsospeso = totsospeso+Double.parseDouble(impsosp);				
					totsospeso = totsospeso-Double.parseDouble(impinc);
				}
				else {			
					// Both amounts of a "-" document already carry the minus.
					totsospeso = totsospeso+Double.parseDouble(impsosp);
					totsospeso = totsospeso-Double.parseDouble(impinc);
				}



				// A failing append is ignored and the loop goes on; that row's amounts are already
				// in totsospeso.
				try {
					dbHelper.appendincassitemporanei(codclie, datasospeso, numdoc, tipodoc, suffisso, segnosospeso, impsosp, "", "", segnosospeso, impinc, "", "", "", "", "", codpartita, datascad, "", "", "", "", "", "");
				} catch (Exception E){
					E.toString();
				}

			} while (cursor.moveToNext());

			// Rounded once after the loop to drop floating-point residue from the repeated
			// additions. The list is refreshed only when at least one document was found.
			totsospeso = ArrotondaDueDecimali(totsospeso);

			AggiornaListaSospesi();

		}

	}	

	public void AggiornaListaSospesi(){

		cursor = dbHelper.selectincassitemporanei();
		// The cursor given to a CursorAdapter must include an "_id" column, which this query
		// supplies along with the five shown amounts and fields.
		adapter = new SimpleCursorAdapter(this, R.layout.id_tipo_numero_sosp_inc_data  , cursor , new String[] {
				"_id", "tipodoc", "numdoc", "impsosp", "impinc", "datadoc"}, new int[] { R.id.text_id, R.id.text_tipodoc, R.id.text_numdoc, R.id.text_sospeso, R.id.text_incasso, R.id.text_datadoc }, 0);

		final ListView listaSospesi = findViewById(R.id.listasospesi);
		listaSospesi.setAdapter(adapter);
		listaSospesi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				final String item = parent.getItemAtPosition(position).toString();
				view.setSelected(true);

				// A fresh query is moved to the clicked position, so the detail relies on it
				// returning rows in the same order as the adapter's cursor.
				cursor = dbHelper.selectincassitemporanei();

				cursor.moveToPosition(position);
				String idsospeso = cursor.getString(cursor.getColumnIndex("_id"));
				// Amount still to collect: impsosp 100 and impinc 30 give 70.0; a negative
				// document with -50 and -20 gives -30.0.
				double importoincassabile = round(cursor.getDouble(cursor.getColumnIndex("impsosp"))-cursor.getDouble(cursor.getColumnIndex("impinc")),2);
				String SuffDoc = cursor.getString(cursor.getColumnIndex("suffdoc"));

				TextSuffDoc.setText(SuffDoc+"/");
				TextDocumento.setText(cursor.getString(cursor.getColumnIndex("numdoc")));
				TextSospeso.setText(cursor.getString(cursor.getColumnIndex("impsosp")));
				TextRimanenza.setText(String.valueOf(importoincassabile));
				TextDataPartita.setText(cursor.getString(cursor.getColumnIndex("datadoc")));
				TextTipo.setText(cursor.getString(cursor.getColumnIndex("tipodoc")));
				// Brings back the amount typed earlier on this row, with the caret at its end so
				// it can be edited.
				TextIncasso.setText(cursor.getString(cursor.getColumnIndex("impincadigitato")));

				int len=TextIncasso.getText().length();    
				TextIncasso.setSelection(len);

				cursor = dbHelper.sommaincassitemporanei();
				if(cursor.moveToFirst())
				{
					sommaincassi = cursor.getString(cursor.getColumnIndex("somma"));
				}

				TextIncassoTotale.setText(sommaincassi);

			}
		});

	}

	@Override

	protected void onResume()
	{
		super.onResume();

		SharedPreferences settings = getSharedPreferences("Preferenze", Context.MODE_PRIVATE);

		String FlagSospesiPagati = settings.getString("FlagSospesiPagati", "");

		// The flag is cleared before finishing so the next opening of this screen is not closed at
		// once; commit writes it synchronously.
		if(FlagSospesiPagati.equals("S"))
		{

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("FlagSospesiPagati", "");
			editor.commit();
			finish();

		}

	}	

	/**
	 * Same action as pressing Enter in the amount field.
	 */
	View.OnClickListener mOKListener = new View.OnClickListener() {
		public void onClick(View v) {
			incassodigitato();
		}
	};

	View.OnClickListener mFineListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Rows from selectincassitemporaneidiversidazero; this count matters only when the
			// total is zero.
			int incassitemporaneinozero = dbHelper.selectincassitemporaneidiversidazero().getCount();

			// The total label must hold a number, set by a list click, a stored amount or an
			// all-documents amount. A negative total is refused, and zero passes only when the
			// count above is greater than zero.
			if(TextIncassoTotale.getText().toString().compareTo("Incasso totale")!=0){
				if((Double.parseDouble(TextIncassoTotale.getText().toString()) > 0) || (Double.parseDouble(TextIncassoTotale.getText().toString()) == 0 && incassitemporaneinozero > 0)){
					incassa();
				} else {
					Toast.makeText(IncassiSospesi.this, "Impossibile procedere, niente da incassare.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(IncassiSospesi.this, "Impossibile procedere, niente da incassare.", Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Leaves without confirming; rows in incassi_temporanei stay as they are until the next
	 * GeneraIncassiTemporanei.
	 */
	View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};



	public void incassodigitato(){

		// An amount that is not a number (such as "." or "-") is refused.
		try {
			// An empty field passes this check; the branches below handle it.
			if(!TextIncasso.getText().toString().equals(""))
				Double.parseDouble(TextIncasso.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(IncassiSospesi.this, "Digitare importo da incassare.", Toast.LENGTH_SHORT).show();
			return;
		}

		dbHelper = new DbAdapter(this);
		dbHelper.open();


		String Documento = TextDocumento.getText().toString();
		String Tipo = TextTipo.getText().toString();
		String DataPartita = TextDataPartita.getText().toString();

		// The row is looked up by the document number, type and date shown in the detail fields,
		// which a list click fills in.
		cursor = dbHelper.selectincassotemporaneo(Documento, Tipo, DataPartita);
		String sommaincassi = "";
		if(cursor.moveToFirst())
		{
			String idsospeso = cursor.getString(cursor.getColumnIndex("_id"));
			String importosospeso = cursor.getString(cursor.getColumnIndex("impsosp"));
			String importoincasso = cursor.getString(cursor.getColumnIndex("impinc"));
			if(importoincasso.compareTo("")==0)
				importoincasso = "0";
			// impinc already holds the amount typed earlier on this row, which the new one replaces.
			String impincadigitatoprima = cursor.getString(cursor.getColumnIndex("impincadigitato"));
			if(!impincadigitatoprima.equals(""))
				importoincasso = String.valueOf(round(Double.parseDouble(importoincasso)-Double.parseDouble(impincadigitatoprima),2));
			String impincadigitato = TextIncasso.getText().toString();

			if(!impincadigitato.equals("")){
				// Example: impinc 50 with 20 typed before gives importoincasso 30. Typing 60 makes
				// rimanente 90, which is accepted against impsosp 100; typing 80 makes 110 and is
				// refused.
				double rimanente = round(Double.parseDouble(impincadigitato)+Double.parseDouble(importoincasso),2);	
				if(Double.parseDouble(importosospeso)>0){
					if(rimanente<=Double.parseDouble(importosospeso)){
						// Order matters. The old typed amount is taken off impinc before
						// impincadigitato is overwritten, and then the new amount is added, so in
						// the example impinc goes 50 → 30 → 90.
						dbHelper.GenericSql("UPDATE incassi_temporanei SET impinc = impinc-impincadigitato WHERE _id='"+idsospeso+"'");
						dbHelper.GenericSql("UPDATE incassi_temporanei SET impincadigitato = '"+impincadigitato+"' WHERE _id='"+idsospeso+"'");  
						dbHelper.GenericSql("UPDATE incassi_temporanei SET impinc = impinc+'"+impincadigitato+"' WHERE _id='"+idsospeso+"'");
						// Shows 100 - 60 - 30 = 10 for the example above.
						TextRimanenza.setText(String.valueOf(ArrotondaDueDecimali(Double.valueOf(importosospeso)-Double.valueOf(impincadigitato)-Double.valueOf(importoincasso))));
						TextIncasso.setText("");
						cursor = dbHelper.sommaincassitemporanei();
						if(cursor.moveToFirst())
						{
							sommaincassi = cursor.getString(cursor.getColumnIndex("somma"));
						}

						TextIncassoTotale.setText(sommaincassi);

						AggiornaListaSospesi();

					} else {
						Toast.makeText(IncassiSospesi.this, "Impossibile procedere, l'incasso non può essere superiore al sospeso.", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Here impsosp is zero or negative, and the typed amount is a magnitude stored
					// with a minus. With impsosp -50, impinc -20 and "-20" typed before,
					// importoincasso is 0. Typing 30 passes since 0 - 30 ≥ -50, while 60 is
					// refused since -60 < -50.
					if((Double.parseDouble(importoincasso)-Double.parseDouble(impincadigitato))>=Double.parseDouble(importosospeso)){
						// Same three-step order: impinc goes -20 → 0 → -30, and impincadigitato
						// becomes "-30".
						dbHelper.GenericSql("UPDATE incassi_temporanei SET impinc = impinc-impincadigitato WHERE _id='"+idsospeso+"'");
						dbHelper.GenericSql("UPDATE incassi_temporanei SET impincadigitato = '-"+impincadigitato+"' WHERE _id='"+idsospeso+"'");  
						dbHelper.GenericSql("UPDATE incassi_temporanei SET impinc = impinc-'"+impincadigitato+"' WHERE _id='"+idsospeso+"'");
						// Shows -50 + 30 - 0 = -20 still open.
						TextRimanenza.setText(String.valueOf(ArrotondaDueDecimali(Double.valueOf(importosospeso)+Double.valueOf(impincadigitato)-Double.valueOf(importoincasso))));
						TextIncasso.setText("");
						cursor = dbHelper.sommaincassitemporanei();
						if(cursor.moveToFirst())
						{
							sommaincassi = cursor.getString(cursor.getColumnIndex("somma"));
						}

						TextIncassoTotale.setText(sommaincassi);

						AggiornaListaSospesi();
					}
					else {
						Toast.makeText(IncassiSospesi.this, "Impossibile procedere, l'incasso non può essere superiore al sospeso.", Toast.LENGTH_SHORT).show();
					}
				}
			}	
			else {

				// With nothing typed, the user is offered the whole document amount.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setMessage("Incassare tutto il sospeso?");
				builder.setTitle("Incasso");
				builder.setCancelable(false);

				builder.setPositiveButton("SI",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {						

						// The absolute value is used because the negative branch adds the sign
						// itself. The simulated OK click re-enters this method with the field
						// filled, e.g. "50.0" for a -50 document.
						TextIncasso.setText(String.valueOf(Math.abs(Double.valueOf(importosospeso))));
						ButtonOK.performClick(); 

						dialog.cancel();
					}
				});
				builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog alertDialog = builder.create();

				alertDialog.show();

			}

		} else {

			// No temporary row matches the shown fields, so the typed amount is offered for all
			// documents instead, limited by the net total.
			String importoincassodigitato = TextIncasso.getText().toString();

			if(!importoincassodigitato.equals("")){
				// With totsospeso 70, typing 70 is offered and 70.01 is refused.
				if(Double.valueOf(importoincassodigitato) <= totsospeso){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setMessage("Incassare tutti i documenti?");
					builder.setTitle("Incasso");
					builder.setCancelable(false);

					builder.setPositiveButton("SI",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {						

							// The total label takes the typed text directly. TextIncasso is left
							// filled because IncassiMultipli reads the amount from it.
							TextIncassoTotale.setText(importoincassodigitato);
							IncassiMultipli();

							dialog.cancel();
						}
					});
					builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					AlertDialog alertDialog = builder.create();

					alertDialog.show();
				} else {
					Toast.makeText(IncassiSospesi.this, "Impossibile procedere, l'incasso non può essere superiore al totale sospeso.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(IncassiSospesi.this, "Digitare importo da incassare.", Toast.LENGTH_SHORT).show();
			}
		}

	}

	public void IncassiMultipli(){

		// Rebuilds the table first, so any per-document amounts typed before are replaced by this
		// distribution.
		GeneraIncassiTemporanei();

		cursor = dbHelper.selectincassitemporanei();
		if(cursor.moveToFirst()) {

			double importoincassodigitato = Double.valueOf(TextIncasso.getText().toString());

			do {

				String idsospeso = cursor.getString(cursor.getColumnIndex("_id"));
				double importosospeso = cursor.getDouble(cursor.getColumnIndex("impsosp"));
				double importoincassato = cursor.getDouble(cursor.getColumnIndex("impinc"));

				double importoresiduo = importosospeso - importoincassato;

				// Only documents with something left to collect take part; negative and fully
				// collected ones are skipped.
				if(importoresiduo > 0){

					double rimanenteresiduo = importoincassodigitato-importoresiduo;
					// With 150 typed and residuals of 100 then 80, the first gets 100 and 50
					// carries on; the second gets 50 and the loop stops. An amount equal to the
					// residual goes to the else branch and ends at 0.
					if(rimanenteresiduo > 0){
						// Same three-step update as incassodigitato: remove the old typed amount,
						// store the new one, add it to impinc.
						dbHelper.GenericSql("UPDATE incassi_temporanei SET impinc = impinc-impincadigitato WHERE _id='"+idsospeso+"'");
						dbHelper.GenericSql("UPDATE incassi_temporanei SET impincadigitato = '"+importoresiduo+"' WHERE _id='"+idsospeso+"'");  
						dbHelper.GenericSql("UPDATE incassi_temporanei SET impinc = impinc+'"+importoresiduo+"' WHERE _id='"+idsospeso+"'");

						importoincassodigitato = rimanenteresiduo;

					} else {

						// The carried amount comes from repeated subtractions, so it is rounded
						// before being stored.
						importoincassodigitato = ArrotondaDueDecimali(importoincassodigitato);

						dbHelper.GenericSql("UPDATE incassi_temporanei SET impinc = impinc-impincadigitato WHERE _id='"+idsospeso+"'");
						dbHelper.GenericSql("UPDATE incassi_temporanei SET impincadigitato = '"+importoincassodigitato+"' WHERE _id='"+idsospeso+"'");  
						dbHelper.GenericSql("UPDATE incassi_temporanei SET impinc = impinc+'"+importoincassodigitato+"' WHERE _id='"+idsospeso+"'");

						importoincassodigitato = 0;

					}

				}

			} while (cursor.moveToNext() && importoincassodigitato > 0);

			AggiornaListaSospesi();
		}

	}

	/**
	 * A BigDecimal built from a double takes its exact binary value. So 2.675, stored as slightly
	 * less, rounds HALF_UP to 2.67, while 0.1 + 0.2 gives 0.3. Negative places are rejected.
	 */
	public static double round(double value, int places) {
		if (places < 0) throw new IllegalArgumentException();

		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Rounds to two decimals by adding 0.005 with the sign of the value and then cutting off the
	 * rest toward zero, e.g. 2.345 becomes 2.35 and -15 stays -15.
	 */
	double ArrotondaDueDecimali(double numero){

		// Up to API 26 the cut is an int cast, which truncates toward zero and holds only while
		// the value times 100 fits in an int (about 21.47 million).
		if(Build.VERSION.SDK_INT<=26){
			numero = numero+Math.copySign(0.005, numero);
			numero = numero * 100;
			numero = (int)numero;
			numero = numero / 100;		
		} else {
			numero = numero+Math.copySign(0.005, numero);

			// Newer versions cut with a DecimalFormat rounding DOWN; the pattern drops trailing
			// zeros.
			DecimalFormat formatter = new DecimalFormat();
			formatter.applyPattern( "########.##");
			formatter.setGroupingUsed( true );
			formatter.setRoundingMode( RoundingMode.DOWN );
			String formattato = formatter.format(numero);
			// The default locale may use a comma as decimal separator, which Double.parseDouble
			// does not accept.
			formattato = formattato.replace(",", ".");

			// If parsing still fails, the value is returned with the 0.005 added but not cut.
			try {
				numero = Double.parseDouble(formattato);
			} catch (NumberFormatException nfe) {
				
			}

		}

		return numero;
	}

	/**
	 * Only after "SI" is incassasospesi started. This screen stays open underneath, and onResume
	 * closes it when the preference flag says so.
	 */
	public void incassa(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Confermare gli incassi introdotti?");
		builder.setTitle("Incasso");
		builder.setCancelable(false);

		builder.setPositiveButton("SI",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(getApplicationContext(), incassasospesi.class);
				startActivity(intent);

				dialog.cancel();
			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
			}
		});

		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}

}
