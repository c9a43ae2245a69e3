/*
 * Edits one temporary note. On start it loads the stored note text and type into a text box and a
 * two-entry spinner. On OK it writes them back through DbAdapter, updating the existing row or
 * appending one, and then closes the screen. Only the first row the temp query returns is ever
 * read back.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class note extends Activity {

	private DbAdapter dbHelper;
	
	Cursor cursornote;
	
	EditText EditTextNota;
	Spinner SpinnerTipoNota;
	
	String tipodoc;
	String numdoc;
	String terminale;
	
	String nota;
	String tiponota;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note);
		
        dbHelper = new DbAdapter(this);
        dbHelper.open();
        
		final Button indietro = findViewById(R.id.indietro);
		indietro.setOnClickListener(mIndietroListener);
		
		final Button ok = findViewById(R.id.ok);
		ok.setOnClickListener(mOkListener);
		
		EditTextNota=findViewById(R.id.EditTextNota);
		SpinnerTipoNota=findViewById(R.id.SpinnerTipoNota);
		
		// Order matters: index 0 is Totale and index 1 is Interna. Both the selection logic below
		// and the type string saved from the spinner depend on it.
		String[] tiponot = {"Totale", "Interna"};
    	ArrayAdapter<String> adapterspinnertiponota = new ArrayAdapter<String>(note.this,
    			android.R.layout.simple_dropdown_item_1line, tiponot);
    		SpinnerTipoNota.setAdapter(adapterspinnertiponota);
		
		cursornote=dbHelper.selectnotatemp();
		
		if (cursornote.moveToFirst()){
			nota = cursornote.getString(cursornote.getColumnIndex("nota")).trim();
			EditTextNota.setText(nota);
			
			tiponota = cursornote.getString(cursornote.getColumnIndex("tiponota")).trim();
			// Only an exact Totale selects index 0. Any other stored type, including Interna or an
			// unexpected value, falls to index 1.
			if (tiponota.compareTo("Totale")==0){
				SpinnerTipoNota.setSelection(0);
			}else{
				SpinnerTipoNota.setSelection(1);
			}
		}
		cursornote.close();
	}
	
	View.OnClickListener mIndietroListener = new View.OnClickListener() {
        public void onClick(View v) {
        	finish();
        }
    };
    
    View.OnClickListener mOkListener = new View.OnClickListener() {
        public void onClick(View v) {
    		nota= EditTextNota.getText().toString();
    		// Only the empty string is refused. Text made of spaces passes and is saved as typed,
    		// though it comes back trimmed on the next open.
    		if (nota.compareTo("")!=0){
        	salvanota();
    		}else{
    			Toast.makeText(note.this,"Impossibile salvare una nota vuota."  , Toast.LENGTH_LONG).show();
    		}
        }
    };
    
    void salvanota(){
    	
    	
    	tiponota=SpinnerTipoNota.getSelectedItem().toString();
    		// A fresh query decides between update and append, so a second save updates the row
    		// made by the first instead of appending again.
    		cursornote=dbHelper.selectnotatemp();
			
			if (cursornote.moveToFirst()){
				dbHelper.updatenotatemp("","","",tiponota ,nota );
			}else{
				dbHelper.appendnotatemp("","","",tiponota ,nota );
			}
			cursornote.close();


    	finish();
		}
	
	
}
