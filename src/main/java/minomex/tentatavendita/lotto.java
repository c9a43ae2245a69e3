/*
 * Lets the user pick a lot for an article before the sale detail screen, detprodotto. onCreate
 * reads the article, customer, type, sale type and list position from the intent, and lists the
 * article's lots from selectlottocongiacpositiva. When fewer than two lots are listed, a lot was
 * already read, or the type is O, it skips the choice, forwards straight to detprodotto and
 * finishes. Otherwise OK sends the text of the focused row, or the marker "nuovolotto" when no row
 * is focused, and leaves this screen open underneath.
 */
package minomex.tentatavendita;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class lotto extends AppCompatActivity {
	private DbAdapter dbHelper;
	private Cursor cursor;
	private String codart;
	private String lotto="";
	String cliente;
	private String tipo;
	TextView m_IntestazioneLotto;
	private SimpleCursorAdapter adapter;
	/**
	 * Set from the lottoletto extra; when true, lotto comes from the extra named "Lotto" with a
	 * capital L, and the list is skipped.
	 */
	Boolean lottoletto = false;
	String tipovendita;
	int lastposition = 0;
	    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lotto);
        
		Button mBack = findViewById(R.id.chiude);
		mBack.setOnClickListener(mBackListener);
		
		Button mOK = findViewById(R.id.ok);
		mOK.setOnClickListener(mConfListener);
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		dbHelper = new DbAdapter(this);
		dbHelper.open();
        Bundle extras = getIntent().getExtras();
       
        codart = "";
        if (extras != null) {
            codart = extras.getString("codart");
            cliente = extras.getString("codcons");
            tipo = extras.getString("tipo");
            lottoletto = extras.getBoolean("lottoletto");
            tipovendita = extras.getString("tipovendita");
            lastposition =  extras.getInt("lastposition");
            if (lottoletto) {
            	lotto = extras.getString("Lotto");
            }
        }
        
        m_IntestazioneLotto = this.findViewById(R.id.TextViewIntestazioneLotto);
        m_IntestazioneLotto.setText(m_IntestazioneLotto.getText() + codart);
         
        cursor = dbHelper.selectlottocongiacpositiva(codart);
		
		// Alla Cursor listadapter stiamo aggiungendo i dati estratti dalla query dal cursor
		String []	colonne = new String[] { "lotto" };	
		// Maps the lotto column to the text_lotto view in each lista_lotti row.
		int [] colonneview = new int[] { R.id.text_lotto };
		this.adapter= new SimpleCursorAdapter(
				             this, R.layout.lista_lotti, cursor,          
						     colonne, colonneview );
		
        ListView listalotti = findViewById(R.id.listaLotti);
        listalotti.setAdapter(adapter);

		// The adapter count is the number of cursor rows; with 0 or 1 lot the forward happens with
		// lotto still empty, unless lottoletto supplied one.
		int conta = listalotti.getAdapter().getCount();
		if (conta < 2 || lottoletto || 
			tipo.contentEquals("O")) {
			lanciodetprodottoepuliscoflag();
		}
    }
    
    View.OnClickListener mConfListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Reads the focused list row and its focused child; a missing row or a child that is
			// not an EditText is caught and leaves text null.
			LinearLayout riga = (LinearLayout)((ListView)findViewById(R.id.listaLotti)).getFocusedChild();
			EditText text = null;
			try {
				text = (EditText)riga.getFocusedChild();
			} catch (Exception e) {}

			if (text != null) {
				lotto = ""+text.getText();
				lancio();
			}
			else {
				// With no focused entry, the marker "nuovolotto" is sent instead of a lot.
				lotto = "nuovolotto";
				lancio();
			}
		}
    };
    
    View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			dbHelper.close();
			finish();
		}    	
    };
    
    /**
     * Forwards with CLEAR_TOP and NEW_TASK, which add up to a bitwise or because they are distinct
     * bits, then closes the cursor and the helper and finishes, so this screen is not kept.
     */
    public void lanciodetprodottoepuliscoflag() {
        Intent myIntent = new Intent(getApplicationContext(), detprodotto.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP+Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("codart",codart);
        myIntent.putExtra("tipo",tipo);
        myIntent.putExtra("codcons",cliente);
        myIntent.putExtra("lotto",lotto);
        myIntent.putExtra("tipovendita",tipovendita);
		myIntent.putExtra("lastposition",lastposition);
		startActivity (myIntent);
		cursor.close();
		dbHelper.close();
		finish();
	}

    /**
     * Unlike the forwarding path, this keeps the activity, cursor and helper open, so Back from
     * detprodotto comes back to the list.
     */
    public void lancio() {
        Intent myIntent = new Intent(lotto.this, detprodotto.class);
        myIntent.putExtra("codart",codart);
        myIntent.putExtra("tipo",tipo);
        myIntent.putExtra("codcons",cliente);
        myIntent.putExtra("lotto",lotto);
        myIntent.putExtra("tipovendita",tipovendita);
        myIntent.putExtra("lastposition",lastposition);
		startActivity(myIntent);
	}
}
