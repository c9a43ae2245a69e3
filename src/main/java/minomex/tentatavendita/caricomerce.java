/*
 * Runs a goods-loading screen on a Honeywell scanner device, where the user picks a product by
 * tapping the list, typing its code or scanning a barcode, and the product code is handed to
 * lottoCaricoMerce along with the document type and any lot read from the scan. The list comes
 * from dbHelper and is rebuilt by two text watchers as the user types; taps, the code watcher and
 * the OK button share codiceselezionato. A scan is parsed by ScomponiCodice into barcode_letto,
 * Lotto, Quantita and DataScadenza, and onBarcodeEvent then looks the code up in three steps.
 * dbHelper is opened in onCreate and again in every onResume, and is closed before leaving for the
 * summary or finishing. The scanner is claimed in onResume, released in onPause, and its listeners
 * are removed in onDestroy.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.util.HashMap;
import java.util.Map;

public class caricomerce extends Activity implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener  {
    /**
     * Right-justifies the input in a field of length characters and then turns every space into
     * '0', including spaces inside the input; ("123",10) gives "0000000123", while input longer
     * than length comes back unpadded.
     */
    public static String IntpadLeft(String stringa_input,int length) {
        return String.format("%1$"+length+ "s", stringa_input).replace(' ', '0') ;
    }
    private String cliente ="";
    private SimpleCursorAdapter adapter;
    private Cursor cursor;
    private Cursor cursortemp;
    private Cursor cursorcli;
    private Cursor cursoridentificativi;
    private Cursor cursormag;
    private DbAdapter dbHelper;
    /**
     * Code used for the barcode lookups: the 13 characters taken after AI 01/02, or the whole scan
     * when it has 15 characters or fewer.
     */
    String barcode_letto;
    String Lotto;
    /**
     * Set from AI 31 with two or three decimals, depending on the digit after the AI.
     */
    double Quantita;
    /**
     * Expiry from AI 15/17, reordered into day, month, year, two digits each.
     */
    String DataScadenza;

    private BarcodeReader barcodeReader;

    private String tipodoc ="";
    private String codfatturazione ="";
    int numdoc=0;

    String codoperatore="";
    double[] imponibile = new double[5];
    int[]iva=new int[5];
    double[] impoOmaggio = new double[5];
    double totomaggio = 0;
    double[]imposte=new double[5];
    double TotaleDoc=0;
    double TotImponibile=0;
    double ivenegative=0;
    double[]importoriga=new double[5];
    double totarrotondamento=0;
    double totdapagare=0;
    double totincassato=0;
    String condpag="", agente="", targa="";
    int sconto1=0, sconto2=0;
    String esenziva="";
    int codcessionario=0;
    int nddtmadre=0,dataddtmadre=0;
    double totsconto=0;
    String suffisso="";
    double totincassatodasospeso=0;
    String codagente="";
    int pagine=0,record=0;
    String piva="",kraft="";
    /**
     * Both flags are set to true in ScomponiCodice and cleared by onBarcodeEvent before each scan.
     */
    Boolean codiceletto=false,lottoletto=false;

    /**
     * Filled by a list tap or by an exact code match while typing, and checked by the OK button
     * before the typed text.
     */
    String codiceselezionato="";
    private String art;
    private String lotto;
    EditText  ricercacodice;
    EditText ricercadescrizione,m_lotto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caricomerce);

        Button btnIndietro = findViewById(R.id.butindi);
        btnIndietro.setOnClickListener(mBackListener);

        Button btnseleziona = findViewById(R.id.butmagok);
        btnseleziona.setOnClickListener(mDetListener);

        Button btnRiepilogo = findViewById(R.id.btnstampa);
        btnRiepilogo.setOnClickListener(mRiepilogoCaricoListener);

        m_lotto=findViewById(R.id.EditLotto);


        ricercacodice = findViewById(R.id.text_ricercacodice);
        ricercadescrizione = findViewById(R.id.text_ricercadescrizione);


        ricercacodice.requestFocus();
        ricercacodice.addTextChangedListener(mCodiceChange);
        ricercadescrizione.addTextChangedListener(mDescrizioneChange);

        Bundle bundle = getIntent().getExtras();

        cliente = "";

        // Without extras tipodoc keeps its empty default, so neither the grouped list for "I" nor
        // the automatic summary for "R" applies.
        if (bundle != null) {
            tipodoc = bundle.getString("tipo");
        }

       dbHelper = new DbAdapter(caricomerce.this);
        dbHelper.open();
        cursor = dbHelper.selectprodotti();
       // For type "I" the list shows movements grouped by code instead of products; the click
       // handler reads codprod, so both cursors need that column.
       if(tipodoc.equals("I"))
            cursor = dbHelper.selectmovimentiordinatieraggrupaptipercodice();

        prodottiAdapter adapter = new prodottiAdapter(this.getApplicationContext(), cursor);
        ListView lista_deposito;
        lista_deposito = findViewById(R.id.listmagazzino);
        lista_deposito.setAdapter(adapter);
        lista_deposito.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> av, android.view.View v, int p, long id) {
                v.setSelected(true);
                Cursor riga = (Cursor) av.getItemAtPosition(p);
                codiceselezionato=riga.getString(riga.getColumnIndex("codprod"));
            }
        });

        cursoridentificativi = dbHelper.selectidentificativi();
        // Only the first identifiers row is read; with no row, codoperatore, agente and targa keep
        // their empty defaults.
        if (cursoridentificativi.moveToFirst() ) {
            codoperatore=cursoridentificativi.getString(cursoridentificativi.getColumnIndex("codoperatore"));
            Cursor cursoragente = dbHelper.selectagente(codoperatore);
            if (cursoragente.moveToFirst() ) {
                agente=cursoragente.getString(cursoragente.getColumnIndex("cognome"));
               // Padding to 50 and then cutting to 30 always yields exactly 30 characters: a
               // 5-letter surname gets 25 trailing spaces, a 40-letter one loses its last 10.
               agente=padRight(agente,50).substring(0, 30);
            }
            codfatturazione="";
            targa=cursoridentificativi.getString(cursoridentificativi.getColumnIndex("targa"));
        }

        for(int i=0;i<5;i++){
            imponibile[i]=0;iva[i]=0;
        }

        // The reader may be null, and then every scanner step below and in the lifecycle methods
        // is skipped.
        barcodeReader = TentataVendita.getBarcodeObject();

        if (barcodeReader != null) {
            barcodeReader.addBarcodeListener(this);
            try {
                // Scanning is driven by the reader's own trigger handling, which is why
                // onTriggerEvent has nothing to do.
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }

            barcodeReader.addTriggerListener(this);


            // EAN-13 and UPC-A are sent with their check digit, so a plain EAN-13 scan reaches the
            // lookup as all 13 digits, the same length ScomponiCodice keeps from AI 01/02.
            Map<String, Object> properties = new HashMap<String, Object>();

            properties.put("DEC_CODE128_ENABLED", true);
            properties.put("DEC_GS1_128_ENABLED", true);
            properties.put("DEC_QR_ENABLED", true);
            properties.put("DEC_CODE39_ENABLED", true);
            properties.put("DEC_DATAMATRIX_ENABLED", true);
            properties.put("DEC_UPCA_ENABLE", true);
            properties.put("DEC_EAN13_ENABLED", true);
            properties.put("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);
            properties.put("DEC_UPCA_CHECK_DIGIT_TRANSMIT", true);
            properties.put("DEC_AZTEC_ENABLED", false);
            properties.put("DEC_CODABAR_ENABLED", false);
            properties.put("DEC_I25_ENABLED", false);
            properties.put("DEC_PDF417_ENABLED", false);
            properties.put("DEC_CODE39_MAX_LENGTH", 20);
            properties.put("DEC_WINDOW_MODE", true);
            // Set NTF_BAD_READ_ENABLED property to true to enable data
            // update notification for bad reads, otherwise set the property to
            // false.
            properties.put("NTF_BAD_READ_ENABLED", true);
            barcodeReader.setProperties(properties);
        }
        // Type "R" jumps straight to the summary; its listener closes dbHelper, and onResume opens
        // a new one when this screen returns.
        if(tipodoc.compareTo("R")==0) {
            btnRiepilogo.performClick();

        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is opened on each resume because the summary button closes the previous
        // one before leaving.
        dbHelper = new DbAdapter(caricomerce.this);
        dbHelper.open();

        if (barcodeReader != null) {
            // claim scanner
            try {
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
                Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
            }
        }
        // Whenever the stored preference reads "si" the screen finishes as soon as it resumes,
        // including on return from the summary.
        SharedPreferences settings = getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
        String pref = settings.getString("CaricoStampato","no");
        if(pref.equals("si")){
            this.finish();
        }

    }


    View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

                indietro();
        }
    };

    @Override
    public void onBackPressed(){

        indietro();
    }

    /**
     * Counts movements with qtauno > 0. If there are any, the user confirms before quantities are
     * zeroed; otherwise, also when selectmovimenti returns no rows, the screen closes at once.
     */
    void indietro(){
        Cursor cu = dbHelper.selectmovimenti();
        if(cu.moveToFirst()){
            int c=0;
            do{
                double qta = cu.getDouble(cu.getColumnIndex("qtauno"));
                if(qta>0)
                    c++;
            } while (cu.moveToNext());
            if(c > 0) {
                AlertDialog.Builder adb = new AlertDialog.Builder(caricomerce.this);
                adb.setMessage("Procedendo tutti i dati inseriti verranno cancellati. Procedere?");
                adb.setTitle("Cancellare i dati inseriti?");
                adb.setCancelable(false);
                adb.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Zeroes QTAUNO on every row, not only the counted ones, and closes the
                        // database before finishing.
                        dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAUNO=0");
                        dbHelper.close();
                        finish();
                    }
                });
                adb.setNegativeButton("ANNULLA", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                adb.create().show();
            } else {
                dbHelper.close();
                finish();
            }
        } else {
            dbHelper.close();
            finish();
        }
    }

    View.OnClickListener mRiepilogoCaricoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closed before the summary starts; onResume reopens it on return.
            dbHelper.close();
            RiepilogoCarico();
        }
    };

    void RiepilogoCarico()
    {
        Intent myIntent = new Intent(caricomerce.this, riepilogocarico.class);
        myIntent.putExtra("tipo", tipodoc);
        startActivity(myIntent);

    }

    View.OnClickListener mDetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the lot state so a pick made by hand does not carry the lot of an earlier
            // scan.
            art =""; lottoletto=false; Lotto=null;
            // A list tap or an exact match found while typing wins over the raw text in the code
            // field.
            if(!codiceselezionato.equals("")) {
                art = "" + codiceselezionato;
                ScegliLotto(art.trim());
            } else if(!ricercacodice.getText().toString().equals("")) {
                art =  ricercacodice.getText().toString();

                Cursor cursor = dbHelper.selectprodotto(art.trim());
                if (cursor.moveToFirst()) {
                    ScegliLotto(art.trim());
                } else {
                    // Riprova con gli ultimi 5 caratteri del codice riempito di zeri a 10
                    String codtest=IntpadLeft(art.trim(),10).substring(IntpadLeft(art.trim(),10).length()-5);
                    // "123" becomes "0000000123" and "00123" is tried; a 12-character code is not
                    // padded and only its last five characters are tried. If this lookup also
                    // finds nothing, the button does nothing.
                    Cursor cursor2 = dbHelper.selectprodotto(codtest);
                    if (cursor2.moveToFirst()) {
                        art=codtest;
                        ScegliLotto(art.trim());

                    }

                }

            }
        }
    };

    /**
     * Passes along the lot from the last parsed scan. Lotto is null unless that scan contained
     * AI 10, and the OK button's pick by hand or by code empties it first.
     */
    public void ScegliLotto(String art){
        Intent myIntent = new Intent(caricomerce.this, lottoCaricoMerce.class);
        myIntent.putExtra("codart", art.trim());
        myIntent.putExtra("tipo", tipodoc);
        myIntent.putExtra("lottoletto",lottoletto);
        myIntent.putExtra("Lotto",Lotto);
        startActivity(myIntent);

}

    /**
     * Walks the scan with parentheses removed, reading two-character GS1 application identifiers
     * in sequence and storing their values in fields. Returns true when at least one of AIs 31,
     * 01/02, 15/17 or 10 was read, returns false at once on any other leading pair, and throws
     * StringIndexOutOfBoundsException when a field runs past the end. Fields set before a false
     * return stay set; onBarcodeEvent decides by codiceletto, not by this result.
     */
    boolean ScomponiCodice(String cod){
        Boolean bRit=true;
        String cleaned=cod.replace("(", "").replace(")", "");
        int Inizio=0;
        int conta=0;
        bRit=false;

        // Throws on fewer than two characters, which onBarcodeEvent catches.
        String primiduecaratteri=cleaned.substring(0,2);

        int lunghezzatotaleprima=cleaned.length();

        while (Inizio < lunghezzatotaleprima) {

            // Inizio must land exactly on the next AI after each case; any wrong advance makes the
            // next pair unknown and parsing stops with false.
            switch (primiduecaratteri = cleaned.substring(Inizio, Inizio + 2)) {
                case "31": {
                    // 38 31 2 06 000025
                    Inizio += 3;
                    // Inizio now skips "31" and one more digit; the character reached picks the
                    // format. "2" means four integer and two decimal digits: "3102000125" reads
                    // "0001" as 1 and "25", giving 1.25, and Inizio ends at 10.
                    primiduecaratteri = cleaned.substring(Inizio, Inizio+1);
                    if(primiduecaratteri.equals("2")){
                        Quantita = Double.parseDouble(Integer.toString(Integer.parseInt(cleaned.substring(1 + Inizio, 5 + Inizio))) + "."+ cleaned.substring(5 + Inizio, 7 + Inizio));
                        Inizio +=7;
                    }
                    else{
                        // Any other digit means three integer and three decimal digits:
                        // "3103001250" reads "001" as 1 and "250", giving 1.25. parseInt drops the
                        // leading zeros before the string is rebuilt.
                        Quantita = Double.parseDouble(Integer.toString(Integer.parseInt(cleaned.substring(1 + Inizio, 4 + Inizio)))+ "."+cleaned.substring(4 + Inizio, 7 + Inizio));
                        Inizio += 7;
                    }
                    conta++;
                    break;
                }
                case "02":
                case "01": {
                    // 02 00875216671830 37 6 92 17061202

                    codiceletto=true;
                    Inizio += 3;
                    // Skips the AI and the first of the 14 digits and keeps the 13 that follow, so
                    // "01" then "08001234567890" gives "8001234567890"; in all, Inizio moves 16
                    // places.
                    barcode_letto = cleaned.substring(Inizio, Inizio + 13);
                    Inizio +=13;
                    conta++;
                    break;
                }
                case "15":
                // The six digits after AI 15 or 17 are read as YYMMDD and reordered to DDMMYY, so
                // "15180506" gives "060518"; the field always spans 8 characters.
                case "17": {
                    //  15 180506
                    DataScadenza = cleaned.substring(Inizio + 6, Inizio + 8)+cleaned.substring(Inizio + 4, Inizio + 6)+cleaned.substring(Inizio + 2, Inizio + 4);
                    Inizio +=8;
                    conta++;

                    break;
                }
                // The lot has variable length and ends at a group separator (char 29) or at the
                // end of the scan. For "10ABC", a separator, then "17...", the separator sits at 3
                // in the substring, the lot is "ABC", and Inizio moves by 6 onto "17".
                case "10": {
                    // (92)DR(10)081192(17)180700(37)96
                    int Indiceseparatore;
                    try {
                        // Cerco l'indice del separatore tra lotto e altri dati
                        Indiceseparatore= cleaned.substring(Inizio + 2).indexOf((char) 29);
                    }

                    catch (Exception e) {
                        Indiceseparatore=-1;
                    }

                    // Without a separator the rest of the scan is the lot, and Inizio moves to the
                    // end, which ends the loop.
                    if(Indiceseparatore==-1){
                        //Non ci sono altri dati dopo il lotto
                        Lotto= cleaned.substring(Inizio + 2);
                        Inizio +=Lotto.length()+2;
                    }
                    else{
                        //Ci sono altri dati dopo il lotto, ma Inizio è sempre relativo a cleaned (non è un sottoarray)
                        //Inizio quindi rappresenta il punto iniziale dell'AI primario (lotto)
                        //Prendo la lunghezza del lotto, togliendo l'inizio, il primo separatore e l'indice (all'interno della sottostringa)
                        // che stabilisce l'inizio del secondo separtore (che indica l'inizio del secondo AI)
                        Lotto= cleaned.substring(Inizio + 2, Indiceseparatore+Inizio + 2);
                        //Modifico il punto d'inizio dell'AI successivo:
                        // aggiungendo la lunghezza del codice del lotto, l'AI precedente, il separatore
                        Inizio +=Lotto.length()+3;
                    }
                    // Passed on by ScegliLotto, so the next screen knows the lot came from the
                    // scan.
                    lottoletto= true;
                    conta++;

                    break;
                }
                // AIs 37 and 92 are skipped by a fixed five characters, the AI plus three, with
                // nothing stored and conta unchanged, so a scan holding only these returns false.
                case "37":
                case "92": {
                    Inizio += 5;
                    break;
                }
                default:{
                    // Stops at once; values stored earlier in this scan, codiceletto included, are
                    // kept.
                    return false;
                }

            }
        }
        // conta counts the fields stored, so a single AI such as a lot is enough for true.
        if(conta>=1)
            bRit=true;
        return(bRit);
    }

    /**
     * All work is posted to the UI thread because it shows toasts and starts activities.
     */
    @Override
    public void onBarcodeEvent(final BarcodeReadEvent barcodeReadEvent) {

        // update UI to reflect the data
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String barcodetemp=barcodeReadEvent.getBarcodeData();
                // Resets the flags and the lot so nothing from the previous scan leaks into this
                // one.
                codiceletto=false; lottoletto=false; Lotto=null;

                Toast.makeText(caricomerce.this,"codice letto: "+ barcodetemp, Toast.LENGTH_SHORT).show();
                // Only scans longer than 15 characters, parentheses included, are parsed as GS1;
                // shorter ones, such as a plain 13-digit EAN, are looked up as they are.
                if(barcodetemp.length()>15)
                    try {
                        ScomponiCodice(barcodetemp);
                    }
                    catch (Exception e) {
                        // A code cut short or not in GS1 form is not looked up.
                        codiceletto=false;
                    }
                else
                    barcode_letto=barcodetemp;

                //01 90000520015789   37 48   (17)260131(30)19100000
                //01 90000520015789   310700079137111031211510308483

                if(codiceletto ||  barcodetemp.length()<=15) {

                    // A long scan is looked up only when it yielded AI 01/02; otherwise only the
                    // "codice letto" toast appears. Lookups go by barcode, then by product code,
                    // then through selectrebadabarcode, and each passes on the row's codprod, not
                    // the scanned text.
                    Cursor cursor = dbHelper.selectprodottodabarcode(barcode_letto);
                    if (cursor.moveToFirst()) {
                        String cod = cursor.getString(cursor.getColumnIndex("codprod"));
                        //Devo passare il codice non il barcod letto, perche è lui il codice prodotto
                        ScegliLotto(cod);
                    } else {
                        cursor = dbHelper.selectprodotto(barcode_letto);
                        if (cursor.moveToFirst()) {
                            String cod = cursor.getString(cursor.getColumnIndex("codprod"));
                            ScegliLotto(cod);
                        } else {

                            cursor = dbHelper.selectrebadabarcode(barcode_letto);
                            if (cursor.moveToFirst()) {
                                String cod = cursor.getString(cursor.getColumnIndex("codprod"));
                                ScegliLotto(cod);
                            } else {
                                Toast.makeText(caricomerce.this, "Barcode non trovato.", Toast.LENGTH_SHORT).show();
                            }
                        }

                }
            }

            }
        });

    }
    TextWatcher mCodiceChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs on every keystroke, opening a new cursor and adapter each time; the previous
            // ones are not closed here.
            String cerca = ricercacodice.getText() + "";
            cursor = dbHelper.cercaprodottidacodice(cerca);

            adapter = new SimpleCursorAdapter(caricomerce.this, R.layout.cod_des, cursor, new String[]{"codprod", "descrizione"}, new int[]{R.id.text_codice, R.id.text_descr}, 0);

            ListView lista_deposito = findViewById(R.id.listmagazzino);
            lista_deposito.setAdapter(adapter);
            // The tap listener is set again along with the new adapter, so taps still fill
            // codiceselezionato.
            lista_deposito
                    .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                        public void onItemClick(android.widget.AdapterView<?> av, android.view.View v, int p, long id) {
                            v.setSelected(true);
                            Cursor riga = (Cursor) av.getItemAtPosition(p);
                            codiceselezionato=riga.getString(riga.getColumnIndex("codprod"));
                        }
                    });
            // When the typed text is an existing code it becomes the selection, so OK opens it
            // even with no tap.
            Cursor curso = dbHelper.selectprodotto(cerca);
            if (curso.moveToFirst()) {
               // Il codice digitato esiste: lo seleziona direttamente
               codiceselezionato=cerca;

            }
            ricercadescrizione.setHint("descrizione");
}
        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    TextWatcher mDescrizioneChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            ricercacodice.setHint("codice");
            // setText("") fires mCodiceChange, which rebinds the list with a code search for the
            // empty text; the adapter below is set after it, so the description results are what
            // shows.
            ricercacodice.setText("");
            String descrizione = ricercadescrizione.getText() + "";
            cursor = dbHelper.cercaprodottidadescrizone(descrizione);

            adapter = new SimpleCursorAdapter(caricomerce.this, R.layout.cod_des, cursor, new String[]{"codprod", "descrizione"}, new int[]{R.id.text_codice, R.id.text_descr});

            ListView lista_deposito = findViewById(R.id.listmagazzino);
            lista_deposito.setAdapter(adapter);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    /**
     * Left-justifies s with trailing spaces to at least n characters; longer strings are returned
     * whole, never cut.
     */
    public static String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }
    /**
     * Right-justifies with leading spaces; unlike IntpadLeft, the spaces are not turned into
     * zeros.
     */
    public static String padLeft(String s, int n) {
        return String.format("%1$" + n + "s", s);
    }

    /**
     * Nothing to do while the reader runs in autoControl mode.
     */
    @Override
    public void onTriggerEvent(TriggerStateChangeEvent arg0) {

    }

    /**
     * Bad reads arrive here because NTF_BAD_READ_ENABLED is set in onCreate, and they produce no
     * message.
     */
    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (barcodeReader != null) {
            // release the scanner claim so we don't get any scanner
            // notifications while paused.
            barcodeReader.release();
        }
    }

    @Override
    public void onDestroy() {
        // The reader object comes from TentataVendita and is not closed here; only this activity's
        // listeners are removed.
        super.onDestroy();
        if (barcodeReader != null) {
            // unregister barcode event listener honeywell
            barcodeReader.removeBarcodeListener(this);

            // unregister trigger state change listener
            barcodeReader.removeTriggerListener(this);
        }
    }

}
