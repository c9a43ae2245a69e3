/*
 * Lot chooser for stock movements that leads to detmovimenti instead of the sale screen. It lists
 * every lot selectlotto returns for the article. When fewer than two lots are listed or a lot was
 * already read, it forwards at once and finishes itself. Otherwise OK passes the focused row's
 * text, or the marker "nuovolotto", which detmovimenti turns into an empty lot field.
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

public class lottoCaricoMerce extends AppCompatActivity {
	private DbAdapter dbHelper;
	private Cursor cursor;
	private String codart;
	private String lotto="";
	String cliente;
	private String tipo;
	TextView m_IntestazioneLotto;
	private SimpleCursorAdapter adapter;
	/**
	 * When the lottoletto extra is true, the "Lotto" extra fills lotto and the list is skipped.
	 */
	Boolean lottoletto = false;
	int lastposition = 0;
	    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lotto);
        
		Button mBack = findViewById(R.id.chiude);
		mBack.setOnClickListener(mBackListener);
		
		Button mOK = findViewById(R.id.ok);
		mOK.setOnClickListener(mConfListener);
		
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
            lastposition =  extras.getInt("lastposition");
            if (lottoletto) {
            	lotto = extras.getString("Lotto");
            }
        }
        
        m_IntestazioneLotto = this.findViewById(R.id.TextViewIntestazioneLotto);
        m_IntestazioneLotto.setText(m_IntestazioneLotto.getText() + codart);
         
		// selectlotto is also the query detmovimenti uses to pick a default lot when it receives
		// an empty one.
		cursor = dbHelper.selectlotto(codart);
		
		// Alla Cursor listadapter stiamo aggiungendo i dati estratti dalla query dal cursor
		String []	colonne = new String[] { "lotto" };	
		int [] colonneview = new int[] { R.id.text_lotto };
		this.adapter= new SimpleCursorAdapter(
				             this, R.layout.lista_lotti, cursor,          
						     colonne, colonneview );
		
        ListView listalotti = findViewById(R.id.listaLotti);
        listalotti.setAdapter(adapter);

		int conta = listalotti.getAdapter().getCount();
		// With zero or one lot, lotto is still empty here, so detmovimenti then takes the first
		// selectlotto row, if there is one.
		if (conta < 2 || lottoletto) {
			lanciodetmovimentiepuliscoflag();
		}
    }
    
    View.OnClickListener mConfListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A missing focused row, or a focused child that is not an EditText, is caught and
			// leaves text null, which selects the new-lot marker.
			LinearLayout riga = (LinearLayout)((ListView)findViewById(R.id.listaLotti)).getFocusedChild();
			EditText text = null;
			try {
				text = (EditText)riga.getFocusedChild();
			} catch (Exception e) {}
			
			if (text != null) {
				lotto = ""+text.getText();			
			} else {
				lotto = "nuovolotto";
			}
			lancio();
		}
    };
    
    View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			dbHelper.close();
			finish();
		}    	
    };
    
    /**
     * Forwards with CLEAR_TOP and NEW_TASK and finishes, so Back from detmovimenti does not come
     * back to this list.
     */
    public void lanciodetmovimentiepuliscoflag() {
        Intent myIntent = new Intent(getApplicationContext(), detmovimenti.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP+Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("codart",codart);
        myIntent.putExtra("lotto",lotto);
        myIntent.putExtra("tipo",tipo);        
		myIntent.putExtra("lastposition",lastposition);
		startActivity (myIntent);
		finish();
	}

    /**
     * Keeps this list open underneath, so Back from detmovimenti returns to the lot choice.
     */
    public void lancio() {
        Intent myIntent = new Intent(lottoCaricoMerce.this, detmovimenti.class);
        myIntent.putExtra("codart",codart);
        myIntent.putExtra("lotto",lotto);
        myIntent.putExtra("tipo",tipo);
		myIntent.putExtra("lastposition",lastposition);
		startActivity(myIntent);
	}
}
