/*
 * Shows one article's movement line for a load, return or inventory session and saves the quantity
 * typed for it. onCreate reads the article code, movement type, lot and list position from the
 * intent. It then resolves the lot, decides whether the lot field is shown, and fills the
 * description, unit, stock and any quantity already recorded from DbAdapter queries. The plus and
 * minus buttons step the quantity as a whole number. OK checks the quantity, appends or updates
 * the movement row found by article and lot, and returns to caricomerce with the type and list
 * position; Back, or an OK that saves, closes the helper opened in onCreate.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.text.DecimalFormat;

public class detmovimenti extends Activity {
	
	private DbAdapter dbHelper;
	/**
	 * cursor is reused for several lookups in onCreate; cursormag holds the movement row for the
	 * current article and lot, and OK queries it again before saving.
	 */
	private Cursor cursor,cursormag;
	private String codart,lotto,tipo;
	TextView m_titolo,m_desc,m_gia,m_UM;
	EditText m_prod,m_qta,m_lotto;
	/**
	 * Row id of the existing movement for this article and lot, or -1 when there is none, in which
	 * case OK appends a new row.
	 */
	private int progressivo;
	/**
	 * Caller's list position, passed back to caricomerce; a value of 0 or more also adds the
	 * settaposizione extra.
	 */
	int lastposition=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.detmovimenti);
	    
		Button mBack = findViewById(R.id.btnbak);
		mBack.setOnClickListener(mBackListener);
		Button mOK = findViewById(R.id.confart);
		mOK.setOnClickListener(mOKListener);	
		Button mPiu = findViewById(R.id.Buttonpiu);
		mPiu.setOnClickListener(mpiuListener);
		Button mMeno = findViewById(R.id.buttonmeno);
		mMeno.setOnClickListener(mmenoListener);
		
		m_titolo = this.findViewById(R.id.TextTitolo);
		m_prod = this.findViewById(R.id.EditCodice);
		m_desc = this.findViewById(R.id.editdespro);
		m_gia = this.findViewById(R.id.Editgiac);
		m_qta = this.findViewById(R.id.EditQta);
		m_lotto = this.findViewById(R.id.EditLotto);
		m_UM = this.findViewById(R.id.textUM);		
		// Pressing Done on the quantity keyboard runs the same path as tapping OK.
		m_qta.setOnEditorActionListener(new OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Button btn = findViewById(R.id.confart);
                    btn.performClick();
                    return true;
                }
                return false;
		    }
		});	
		
		dbHelper = new DbAdapter(this);
		dbHelper.open();
		
        Bundle extras = getIntent().getExtras();       
        codart = "";
        if (extras != null) {
            codart = extras.getString("codart");
            tipo = extras.getString("tipo");
            lotto = extras.getString("lotto");
            lastposition =  extras.getInt("lastposition");
            // An empty lot from the caller means the first lot selectlotto returns for the article
            // is used; the marker "nuovolotto" asks for a new lot, so the field starts empty.
            if (lotto.compareTo("")==0) {
        		cursor = dbHelper.selectlotto(codart);
        		if(cursor.moveToFirst()) {
        			int lottoColumnIndex = cursor.getColumnIndex("lotto");
        			lotto = cursor.getString(lottoColumnIndex);
        		}
            }
            else  { 
            	if (lotto.compareTo("nuovolotto")==0)
            		lotto = "";	
            }
            m_lotto.setText(lotto);
        }		
        
		// The lotto column of the first selectidentificativi row is a flag. "1" keeps the lot
		// field and focuses it while it is empty; any other value, or no row, hides the lot layout
		// and clears lotto, so movements are looked up without a lot.
		cursor = dbHelper.selectidentificativi();
		String lottoflag = "";
		if(cursor.moveToFirst()) {
			int indidentificativiColumnIndex = cursor.getColumnIndex("lotto");
			lottoflag = cursor.getString(indidentificativiColumnIndex);
		}
		if (lottoflag.equals("1")) {
			if (m_lotto.getText().toString().equals("")) {
				m_lotto.requestFocus();
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(m_lotto, InputMethodManager.SHOW_IMPLICIT);
			}
			else {
				m_qta.requestFocus();
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(m_lotto, InputMethodManager.SHOW_IMPLICIT);
			}
		}
		else {
			m_qta.requestFocus();
			View sl = findViewById(R.id.linearLayoutLotto);
			sl.setVisibility(View.GONE);
			lotto="";
			InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.showSoftInput(m_lotto, InputMethodManager.SHOW_IMPLICIT);
		} 
				
	    String titolo = "";
	    if (tipo.compareTo("C")==0) titolo = "CARICO MERCE";
	    if (tipo.compareTo("N")==0) titolo = "RESO MERCE";
	    if (tipo.compareTo("R")==0) titolo = "RESO GLOBALE MERCE";
	    if (tipo.compareTo("I")==0) titolo = "INVENTARIO MAGAZZINO";
	    m_titolo.setText(titolo);
	    
	    // Aggiungo la descrizione se il prodotto è trovato
		cursor = dbHelper.selectprodotto(codart);
		if(cursor.moveToFirst()) {
			int descColumnIndex = cursor.getColumnIndex("descrizione");
			int um1ColumnIndex = cursor.getColumnIndex("um1");
			// The description is the article code followed directly by the trimmed description
			// text, with no separator.
			m_desc.setText(codart + cursor.getString(descColumnIndex).trim());
			m_UM.setText(cursor.getString(um1ColumnIndex));
		}

		// Stays -1 unless a movement row for this article and lot is found below.
		progressivo = -1;
		
		// The lookup uses lotto as left by the lot-flag step, so when the flag is off the lot is
		// empty.
		cursormag = dbHelper.selectmovimento(codart,lotto);
		
		if (cursormag.moveToFirst()) {
			double qtadiff;
			int qtaColumnIndex = cursormag.getColumnIndex("qtaattu");
			qtadiff = cursormag.getDouble(qtaColumnIndex);
			DecimalFormat fm=new DecimalFormat();
			// Groups thousands and keeps up to three decimals in the device locale; for example
			// 1234.5 shows as 1,234.5 under an English locale and as 1.234,5 under an Italian one.
			fm.applyPattern("##,###,###.###");
			fm.setGroupingUsed(true);
		    m_gia.setText (fm.format(qtadiff));

		    // Riporto la quantita' gia' registrata per il movimento
		    int qtaunaColumnIndex = cursormag.getColumnIndex("qtauno");
			double qta = cursormag.getDouble(qtaunaColumnIndex);
			// A zero quantity leaves the field empty rather than showing 0. The field shows no
			// grouping, so OK reads it back as the same number.
			if (qta!=0) {
				fm.setGroupingUsed(false);
			    m_qta.setText (fm.format(qta));
		    }
			int lottoColumnIndex = cursormag.getColumnIndex("lotto");
			// The stored lot replaces the one resolved earlier, so the field matches the row that
			// OK will update.
			lotto = "" + cursormag.getString(lottoColumnIndex);
	  	    m_lotto.setText(lotto);	
		    int progressivoColumnIndex = cursormag.getColumnIndex("_id");
		    progressivo = cursormag.getInt(progressivoColumnIndex);
		}
	}
	
	View.OnClickListener mpiuListener = new View.OnClickListener() {
		public void onClick(View v) {
			EditText mNumero = findViewById(R.id.EditQta);
			// Empty or non-integer text fails to parse and counts as 0; for example "2.5" followed
			// by plus gives "1".
			String s = mNumero.getText() + " ";
			int qta =0;
			try {
				qta = Integer.parseInt(s.trim());
			} catch(Exception e) {}
			qta++;
			mNumero.setText(String.valueOf(qta));
		}
	};
	
	View.OnClickListener mmenoListener = new View.OnClickListener() {
		public void onClick(View v) {
			EditText mNumero = findViewById(R.id.EditQta);
			String s = mNumero.getText() + " ";
			int qta =0;
			try	{
				qta = Integer.parseInt(s.trim());
			} catch(Exception e) {}
			// The result is clamped at 0, so minus on 0 or on text that does not parse leaves "0".
			qta--;
			mNumero.setText(String.valueOf((qta>=0) ? qta : 0));
		}
	};
	
	View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Leaves without saving, closing the database helper that onCreate opened.
			dbHelper.close();
			finish();
		}
	};
	
	View.OnClickListener mOKListener = new View.OnClickListener() {
		public void onClick(View v) {
			double qta,qtainiz,qtaattu,qtavend;
			progressivo = -1;
			
			// The lot is read again from the field, so an edited lot selects a different movement
			// row or creates a new one.
			String lotto = "" + m_lotto.getText();
			cursormag = dbHelper.selectmovimento(codart,lotto);
			
			//Cerco il numero di ordinamento
			Cursor cursor = dbHelper.selectmovimentiordinatipernumordinamento();
			int nuovoindice;
			if (cursor.moveToLast()) {
				int ordinamentoColumnIndex = cursor.getColumnIndex("ordinamento");
				nuovoindice = cursor.getInt(ordinamentoColumnIndex) + 1;
			}
			else nuovoindice = 1;
			
			if (cursormag.moveToFirst()) {			
			    //Memorizza il progressivo
			    int progressivoColumnIndex = cursormag.getColumnIndex("_id");
				progressivo = cursormag.getInt(progressivoColumnIndex);
			}
			
			// Non ammetto articoli di tipo numerici ad avere quantita' decimali'
			boolean quantitaOK = true;
			// This local tipo holds the unit of measure and hides the movement-type field. For
			// unit "N" a dot in the text, with commas converted, rejects the quantity.
			String tipo = "" + m_UM.getText();
		    EditText mQuantita = findViewById(R.id.EditQta);
			String qtalettura = "" + mQuantita.getText();
			if (tipo.equals("N")) {
				if (qtalettura.replace(",", ".").contains(".")) {
					quantitaOK = false;
				}
			}
			// A comma is accepted as the decimal separator. A blank field is saved as 0; other text
			// that still fails to parse is refused below.
			qtalettura = qtalettura.replace(",", ".");
			qta = 0;
			try	{
				qta = Double.parseDouble(qtalettura.trim());
			} catch(Exception e) {
				// NaN fails the qta < 1000000 test below, so nothing is saved and only the last
				// message branch applies.
				if (!qtalettura.trim().equals("")) qta = Double.NaN;
			}
			
			// Saving needs an accepted quantity below one million; for example 999999.5 is saved,
			// while 1000000 gets the limit message instead.
			if (quantitaOK == true && qta < 1000000) {
				if (progressivo == -1) {
					// A new row gets zeros for the other quantity arguments, with the entered
					// quantity in the same position that updatemovimenti receives it.
					dbHelper.appendmovimenti(codart,lotto,0,0,0,qta,0,nuovoindice);
				} else {
					int ordinamentoColumnIndex = cursormag.getColumnIndex("ordinamento");
					int codiceordinamento = cursormag.getInt(ordinamentoColumnIndex);
					// The existing qtainiz, qtaattu and qtavend are passed back as read, so an
					// update changes only the entered quantity and the order number.
					int qtainizColumnIndex = cursormag.getColumnIndex("qtainiz");
					qtainiz = cursormag.getDouble(qtainizColumnIndex);
					int qtaattuColumnIndex = cursormag.getColumnIndex("qtaattu");
					int qtavendColumnIndex = cursormag.getColumnIndex("qtavend");
					qtaattu = cursormag.getDouble(qtaattuColumnIndex);
					qtavend = cursormag.getDouble(qtavendColumnIndex);
					dbHelper.updatemovimenti(progressivo,codart,lotto,qtainiz,qtaattu,qtavend,qta,0,nuovoindice);
				}
				
				// The helper is closed only on the save path; after a refused quantity it stays
				// open and the user can try again.
				dbHelper.close();
				CaricoMerce();
			}
			// These message checks run after the save block and exclude each other, the limit
			// message first; a quantity that was saved matches none of them.
			if (qta >= 1000000) {
				MessaggioQuantitaErrata();
			}
			else if (quantitaOK == false) {
				MessaggioErroreQtaDecimale();
			}
			else if (Double.isNaN(qta)) {
				Toast.makeText(detmovimenti.this, "Quantit\u00e0 non valida.", Toast.LENGTH_LONG).show();
			}
		}
	};
	
    void MessaggioQuantitaErrata() {
		Toast toast = Toast.makeText(this, "Quantit\u00e0 massima consentita: 999.999,99", Toast.LENGTH_LONG);
		toast.show();
	}
    
    void MessaggioErroreQtaDecimale() {
		Toast toast = Toast.makeText(this, "Inserire una quantit\u00e0 intera. Decimali non ammessi.", Toast.LENGTH_LONG);
		toast.show();
	}
    
    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing caricomerce instance in the task and removes
     * the activities above it, this one included.
     */
    void CaricoMerce() {
		Intent myIntent = new Intent(getApplicationContext(), caricomerce.class);
		myIntent.putExtra("tipo",tipo);
		myIntent.putExtra("lastposition",lastposition);
		// settaposizione is added only for a non-negative position, such as 0 or 5, and is left
		// out for -1.
		if (lastposition >= 0) myIntent.putExtra("settaposizione",1);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
    }
}
