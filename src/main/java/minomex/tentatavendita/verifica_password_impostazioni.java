/*
 * Guards the settings screen with a stored password. onCreate reads the password from the first
 * row of selectidentificativi and opens settings at once if it is empty. Otherwise the OK button
 * compares the typed text and passes "corretta" or "sbagliata" as the flagpassword extra to
 * impostazioni.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class verifica_password_impostazioni extends Activity {
	private DbAdapter dbHelper;
	private Cursor cursor;
	private String password = "";
	/**
	 * Stays empty when onCreate opens settings directly, because no comparison has run yet.
	 */
	String flagpassword = "";
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.verifica_password);
			
			Button esci = findViewById(R.id.esci);
		    esci.setOnClickListener(mBListener);
		    Button ok = findViewById(R.id.ok);
		    ok.setOnClickListener(mOKListener);
			dbHelper = new DbAdapter(this);
	        dbHelper.open();
	        Cursor cursor = dbHelper.selectidentificativi();
	        // If the cursor has no rows, password stays "" and the check below opens settings
	        // directly.
	        if (cursor.moveToFirst()) { password = cursor.getString(cursor.getColumnIndex("password")); }
	        if (password.compareTo("")==0){
	        	apriImpostazioni();
	        }		
		}
		View.OnClickListener mBListener = new View.OnClickListener() {
	        public void onClick(View view) {dbHelper.close(); finish();}
	    };
	    View.OnClickListener mOKListener = new View.OnClickListener() {
	        public void onClick(View view) {
	        	EditText inseriscipassword = findViewById(R.id.inserisci_password);
	        	String pass =""+inseriscipassword.getText();
	        	// Exact, case-sensitive comparison with the stored password.
	        	if(pass.compareTo(password)==0){
	        		flagpassword = "corretta";
	        	}else{
	        		flagpassword = "sbagliata";
	        	}
	        	apriImpostazioni();
	        }
	    };
		public void apriImpostazioni(){
			Intent i = new Intent(getApplicationContext(),impostazioni.class);
			i.putExtra("flagpassword", flagpassword);
			// CLEAR_TOP reuses an impostazioni already in the task and removes the activities
			// above it; finish then closes this screen so back does not return here.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
		}
		public void MessaggioPassErrata(){
			Toast.makeText(verifica_password_impostazioni.this, "Password errata.",Toast.LENGTH_LONG).show();
		}
}
