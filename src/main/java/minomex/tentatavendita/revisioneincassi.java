/*
 * Cancels a recorded collection. Picking a row from the INCASSI list stores its amount and
 * document keys. Confirming takes that amount back out of impinc on the matching SOSPESI row and
 * deletes the INCASSI row. The pick must precede the cancel button, which refuses to act while
 * idriga is empty. Each cancel ends by clearing the selection and rebuilding the list from a fresh
 * query.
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

public class revisioneincassi extends Activity {

	private DbAdapter dbHelper;
	private Cursor cursor;
	private SimpleCursorAdapter adapter;

	private String cliente;

	/**
	 * Amount of the picked collection; its sign decides which form of the update is built.
	 */
	double incasso = 0;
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
		setContentView(R.layout.revisioneincassi);

		final Button annullo = findViewById(R.id.ButtonAnnullo);
		annullo.setOnClickListener(mAnnulloListener);

		final Button indietro = findViewById(R.id.ButtonIndietro);
		indietro.setOnClickListener(mIndietroListener);

		dbHelper = new DbAdapter(this);
		dbHelper.open();

		AggiornaListaIncassi();
	}

	View.OnClickListener mAnnulloListener = new View.OnClickListener() {
		public void onClick(View v) {

			if (!idriga.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(revisioneincassi.this);
				builder.setMessage("Confermare l'annullo dell'incasso?");
				builder.setTitle("Conferma annullo incasso");
				builder.setCancelable(false);
				builder.setPositiveButton("SI",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								
								// Both branches lower impinc by incasso. Splitting them keeps the
								// SQL free of a double minus: concatenating -5.0 after impinc-
								// would give impinc--5.0, and -- starts an SQL comment that would
								// cut off the WHERE clause. Worked case: 20 gives impinc-20.0, and
								// -5 gives impinc+5.0.
								if (incasso<0){
								  // Unlike the documents screen, the match here also includes
								  // suffdoc.
								  dbHelper.GenericSql("UPDATE SOSPESI SET impinc=impinc+" + Math.abs(incasso) + " WHERE codclie="
										+ sqlString(codclie) + " and numdoc="
										+ sqlString(numdoc) + " and tipodoc="
										+ sqlString(tipodoc) + " and suffdoc="
										+ sqlString(suffdoc) + " and datadoc="
										+ sqlString(datadoc));
								}else{
								  dbHelper.GenericSql("UPDATE SOSPESI SET impinc=impinc-" + incasso + " WHERE codclie="
											+ sqlString(codclie) + " and numdoc="
											+ sqlString(numdoc) + " and tipodoc="
											+ sqlString(tipodoc) + " and suffdoc="
											+ sqlString(suffdoc) + " and datadoc="
											+ sqlString(datadoc));
								}
								
								// Only the picked collection row is removed, matched by its _id.
								dbHelper.GenericSql("DELETE FROM INCASSI WHERE _id="
										+ sqlString(idriga));
								// A further cancel needs a new pick.
								idriga = "";

								AggiornaListaIncassi();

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
				Toast.makeText(revisioneincassi.this,"Nessun documento selezionato.", Toast.LENGTH_LONG).show();
			}
		}
	};

	View.OnClickListener mIndietroListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private static String sqlString(String value) {
		// A null key becomes the text null and is quoted, so building the statement does not
		// throw.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public void AggiornaListaIncassi() {
		Cursor cursor = dbHelper.selectincassi();

		// codclie is shown in the text_sospeso view and impinc in the text_incasso view.
		adapter = new SimpleCursorAdapter(this,
				R.layout.id_tipo_numero_sosp_inc_data, cursor, new String[] {
						"_id","tipodoc", "numdoc","codclie", "impinc", "datadoc" }, new int[] {
						R.id.text_id,R.id.text_tipodoc,R.id.text_numdoc,
						R.id.text_sospeso,R.id.text_incasso,R.id.text_datadoc},0);

		final ListView lstListaIncassi = findViewById(R.id.listasospesi);

		lstListaIncassi.setAdapter(adapter);

		lstListaIncassi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String val = lstListaIncassi.getItemAtPosition(position).toString();
				view.setSelected(true);

				// The clicked position is read from a fresh query, which relies on it returning
				// rows in the same order as the list's cursor.
				Cursor c = dbHelper.selectincassi();
				c.moveToPosition(position);

				idriga=c.getString(c.getColumnIndex("_id"));
				incasso=c.getDouble(c.getColumnIndex("impinc"));
				codclie=c.getString(c.getColumnIndex("codclie"));
				numdoc=c.getString(c.getColumnIndex("numdoc"));
				tipodoc=c.getString(c.getColumnIndex("tipodoc"));
				// suffdoc is loaded here because the SOSPESI update matches on it.
				suffdoc=c.getString(c.getColumnIndex("suffdoc"));
				datadoc=c.getString(c.getColumnIndex("datadoc"));
				
			
			}
		});
	}
}
