/*
 * Lets the user correct the amount collected on a document header. Picking a row in the list loads
 * its id, totals and key fields into fields of the activity. Confirming then writes the new amount
 * to TESTA and the resulting open balance to SOSPESI. The list click must come before the confirm
 * button, since idriga, totdapagare and the key strings are empty or zero until then. After each
 * write the list is rebuilt from a fresh query, so the shown totals follow the database.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class revisionedocumenti extends Activity {

	private DbAdapter dbHelper;
	private Cursor cursor;
	private SimpleCursorAdapter adapter;
	EditText EditTextIncasso;

	private String cliente;

	/**
	 * Both amounts come from the selected row; with nothing picked, totdapagare stays 0.
	 */
	double incasso = 0;
	double totdapagare =0;
	/**
	 * Empty means no document has been picked; this is the guard tested before any update.
	 */
	String idriga = "";
			
	String numdoc;
	String tipodoc;
	String suffdoc;
	String datadoc;
	String codclie;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.revisionedocumenti);

		final Button conferma = findViewById(R.id.ButtonConferma);
		conferma.setOnClickListener(mConfermaListener);

		final Button indietro = findViewById(R.id.ButtonIndietro);
		indietro.setOnClickListener(mIndietroListener);
		
		EditTextIncasso = findViewById(R.id.TextIncasso);
		
		dbHelper = new DbAdapter(this);
		dbHelper.open();

		AggiornaListaDocumenti();
	}

	View.OnClickListener mConfermaListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// The text must parse as a double; empty or non-numeric input is refused.
			try {
				incasso=Double.valueOf(EditTextIncasso.getText().toString());
			} catch (NumberFormatException e) {
				Toast.makeText(revisionedocumenti.this,"Digitare importo incassato.", Toast.LENGTH_LONG).show();
				return;
			}
			
			// The amount may equal the total, leaving a zero balance, but may not exceed it.
			if (!idriga.equals("") && incasso<=totdapagare) {
				AlertDialog.Builder builder = new AlertDialog.Builder(revisionedocumenti.this);
				builder.setMessage("Confermare la modifica dell'incasso?");
				builder.setTitle("Conferma modifica incasso");
				builder.setCancelable(false);
				builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								
								incasso=Double.valueOf(EditTextIncasso.getText().toString());
								// This reads the same text already validated above. Worked case: a
								// total of 100 with 30 collected stores 70 as the open balance.
								double sospeso=totdapagare-incasso;
								
								// impsosp is overwritten; impinc keeps the later collections.
								// Rows match on customer, number, type and date.
								dbHelper.GenericSql("UPDATE SOSPESI SET impsosp="+ sospeso  +" WHERE codclie="
										+ sqlString(codclie) + " and numdoc="
										+ sqlString(numdoc) + " and tipodoc="
										+ sqlString(tipodoc) + " and datadoc="
										+ sqlString(datadoc));
								
								// The TESTA row is matched by its _id, escaped as a string literal
								// like the other keys.
								dbHelper.GenericSql("UPDATE TESTA SET totincassato="+ incasso  +" WHERE _id="
										+ sqlString(idriga));
								
								// Rebuilding the list does not reset idriga, so a further confirm
								// applies to the same document.
								AggiornaListaDocumenti();

								dialog.cancel();
							}
						});

				builder.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// Both messages can show together. With no row picked, totdapagare is still 0, so
				// any positive amount also fails the second test.
				if (idriga.equals("")){
					Toast.makeText(revisionedocumenti.this,"Nessun documento selezionato.", Toast.LENGTH_LONG).show();
				}
				
				if (incasso>totdapagare){
					Toast.makeText(revisionedocumenti.this,"Incasso superiore all'importo del documento. Impossibile procedere.", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	View.OnClickListener mIndietroListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private static String sqlString(String value) {
		// String.valueOf turns a null into the text null before escaping, so a missing key does
		// not throw here and is quoted like any other value.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public void AggiornaListaDocumenti() {
		Cursor cursor = dbHelper.selecttestatedocumenti();

		// Six columns map to six views in order; codconsegna fills text_sospeso and totdapagare
		// fills text_incasso.
		adapter = new SimpleCursorAdapter(this,
				R.layout.id_tipo_numero_sosp_inc_data, cursor, new String[] {
						"_id","tipodoc", "numdoc", "codconsegna","totdapagare","dataemissione" }, new int[] {
						R.id.text_id,R.id.text_tipodoc,R.id.text_numdoc,
						R.id.text_sospeso,R.id.text_incasso,R.id.text_datadoc},0);

		final ListView lstListaFatture = findViewById(R.id.listasospesi);

		lstListaFatture.setAdapter(adapter);

		lstListaFatture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String val = lstListaFatture.getItemAtPosition(position).toString();
				view.setSelected(true);

				// A second query is read at the clicked position, which relies on it returning
				// rows in the same order as the list's cursor.
				Cursor c = dbHelper.selecttestatedocumenti();
				c.moveToPosition(position);

				idriga=c.getString(c.getColumnIndex("_id"));
				incasso=c.getDouble(c.getColumnIndex("totincassato"));
				totdapagare=c.getDouble(c.getColumnIndex("totdapagare"));
				// Open items are kept under the billing customer (codfatturazione).
				codclie=c.getString(c.getColumnIndex("codfatturazione"));
				numdoc=c.getString(c.getColumnIndex("numdoc"));
				tipodoc=c.getString(c.getColumnIndex("tipodoc"));
				datadoc=c.getString(c.getColumnIndex("dataemissione"));
				
				// The field is prefilled with the amount already collected, so confirming it
				// unchanged rewrites the same value and recomputes the balance.
				EditTextIncasso.setText(String.valueOf(incasso));
				
				TextView testoIntestazioneDoc= findViewById(R.id.TextIntestazioneDoc);  
				testoIntestazioneDoc.setText(tipodoc+" "+numdoc+" del "+datadoc);
			
			}
		});
	}
}
