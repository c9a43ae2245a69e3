/*
 * Lets the user pick products for a cliente's sales document from a list, a code or description
 * search, or a scanned barcode, and then opens the next screen for the chosen product. Extras from
 * the starting Intent give the cliente code, the document tipo and a saved list position, and
 * onCreate makes sure the temp table of document lines exists, picks the first list and sets up
 * the scanner symbologies. Selection state lives in shared fields: list clicks, searches and scans
 * set codiceselezionato, lastposition and posizionesettata, and onBarcodeEvent fills Lotto,
 * DataScadenza, Quantita, Pezzi and dataproduz by parsing a GS1 element string. A manual confirm
 * goes through DetProdotto, which checks the assortimento and codcess rules before opening the lot
 * screen. A scan found in the database opens the detail screen directly with the parsed values.
 * The scanner is claimed in onResume and released in onPause, and leaving the screen can delete
 * the lines gathered in temp.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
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

public class prodotti extends Activity implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {
    /**
     * Its label names the list the next press will show: PRODOTTI while the storico list is shown,
     * ABITUALI while the assortimento or full product list is shown; caricoprodotti sets it on
     * every toggle.
     */
    Button ButtonAbituali;
    /**
     * Typing in the description field clears the code field, but not the other way round; each
     * watcher rebuilds the list on every edit.
     */
    EditText ricercacodice, ricercadescrizione;
    private DbAdapter dbHelper;
    private SimpleCursorAdapter adapter;
    /**
     * The field cursor is shared. The list click handlers read it at click time, while the text
     * watchers, caricoprodotti and funzionetest reassign it, so a handler reads the right rows
     * only while cursor still holds the list it was installed with.
     */
    private Cursor cursor,cursortemp,cursorcli;
    /**
     * cliente and tipo come from the starting extras and are passed to every next screen; art is
     * the article code that DetProdotto checks, and only mDetListener sets it.
     */
    private String  cliente, tipo, art;
    String causale;
    private SoundPool soundPool;
    private int soundID;
    private int soundBad;
    /**
     * actualVolume and maxVolume are read once in onCreate, and volume is their ratio: 7 of 15
     * gives about 0.47.
     */
    float actualVolume, maxVolume, volume;
    private BarcodeReader barcodeReader;
    /**
     * Fields filled from the last scan. onBarcodeEvent resets them before each parse, so a field
     * missing from the current code is empty, null or zero. Lotto otherwise keeps its value until
     * the next scan, and DetProdotto sends it to the lot screen whenever it is not empty.
     */
    String DataScadenza, barcode_letto, Lotto = "";
    String CodArtInterno = "";
    double Pezzi;
    String dataproduz = "";
    double Quantita;
    /**
     * Once caricoprodotti has run, abituali tells which list is shown: true for the storico list,
     * false for the assortimento or full product list. Before the first call it holds the
     * opposite, because caricoprodotti flips it.
     */
    Boolean codiceletto = false, lottoletto = false, ordinecaricato = false,abituali= false;
    EditText mText = null;
    /**
     * codiceselezionato holds the code chosen by a click, an exact code match or a scan, and
     * mDetListener prefers it over the text in the code field. DetProdotto recomputes
     * codcessionario on each call.
     */
    String codcessionario = "", tipovendita = "", codiceselezionato="";
    /**
     * lastposition is a row index in the full, unfiltered list and is sent as an extra to the next
     * screens. settaposizione 1 asks caricoprodotti to preselect the row after it, and
     * riepilogodoc 1 sends the user straight to the summary screen.
     */
    int lastposition = 0, settaposizione=0,riepilogodoc=0;
    /**
     * Set true once a click or an exact code match has fixed lastposition; while it is false,
     * DetProdotto moves lastposition on by one before opening the next screen.
     */
    boolean posizionesettata = false;
    /**
     * When true, onCreate limits the scanner to QR and DataMatrix codes.
     */
    Boolean barcode2d=false;
    boolean loaded = false;
    /**
     * Order matters here. The extras are read before the database is opened, and the temp table is
     * created before anything reads it. abituali must be set from the identificativi row before
     * caricoprodotti runs, because that call flips it and chooses the first list from its old
     * value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prodotti);
        // Up to 10 sounds can play at once; soundBad is the one played when a scan matches no
        // product.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundID = soundPool.load(this, R.raw.beep, 1);
        soundBad = soundPool.load(this, R.raw.beepbad,1);
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = actualVolume / maxVolume;

        Button btnBack = findViewById(R.id.indietro);
        btnBack.setOnClickListener(mBackListener);

        Button btnDet = findViewById(R.id.conferma);
        btnDet.setOnClickListener(mDetListener);

        Button btnFine = findViewById(R.id.fine);
        btnFine.setOnClickListener(mFineListener);

        ButtonAbituali = findViewById(R.id.ButtonAbituali);
        ButtonAbituali.setOnClickListener(mAbitualiListener);

        ricercacodice = findViewById(R.id.text_ricercacodice);
        ricercadescrizione = findViewById(R.id.text_ricercadescrizione);

        ricercacodice.addTextChangedListener(mCodiceChange);
        ricercadescrizione.addTextChangedListener(mDescrizioneChange);

        Bundle bundle = getIntent().getExtras();
        // controlla se ci sono parametri
        cliente = "";
        tipo = "";

        // Without extras, cliente, tipo and tipovendita stay empty strings and both positions stay
        // 0.
        if (bundle != null) {
            cliente = bundle.getString("codcons").trim();
            tipo = bundle.getString("tipo");
            tipovendita = bundle.getString("tipovendita");
            lastposition = bundle.getInt("lastposition");
            settaposizione = bundle.getInt("settaposizione");
            try {
                // Bundle.getInt returns 0 for a missing key. With riepilogodoc 1 the summary opens
                // at once, and fine needs only cliente and tipo, which are already read, so it can
                // run before the database is opened.
                riepilogodoc = bundle.getInt("riepilogodoc");
                if(riepilogodoc==1){
                    btnFine.performClick();
                }
            }
            catch (Exception e){
            }
        }

        dbHelper = new DbAdapter(this);
        dbHelper.open();
        // IF NOT EXISTS keeps any rows already in temp, so lines gathered earlier for the document
        // survive when this screen is opened again; they are deleted only through mBackListener.
        dbHelper.GenericSql("CREATE TABLE IF NOT EXISTS temp (_id integer primary key autoincrement, rigdoc text not null, numdoc integer,codprod text not null,lotto text not null, qta1 REAL NOT NULL, qta2 REAL NOT NULL,prezzo REAL NOT NULL,causale text not null,um1 text not null, um2 text not null,iva integer,scuno REAL NOT NULL,scdue REAL NOT NULL,sctre REAL NOT NULL,imporiga REAL NOT NULL, DataScadenza text, variazioneprezzosconto boolean, rigaregistrata boolean, dataproduzione text not null, pezzi REAL NOT NULL);");
        cursor = dbHelper.selectidentificativi();
        if(cursor.moveToFirst()){
            // A storico value of 0 sets abituali true, which makes caricoprodotti open the
            // assortimento list first; any other value opens the storico list first. If there is
            // no identificativi row, abituali stays false and the storico list comes first.
            if(cursor.getInt(cursor.getColumnIndex("storico"))==0){
                abituali = true;
            }
            else{
                abituali = false;
            }
            try{
                // Any exception while reading the barcode2d column leaves barcode2d false, so the
                // linear set of symbologies below is used.
                if(cursor.getInt(cursor.getColumnIndex("barcode2d"))==1){
                    barcode2d = true;
                }
            }
            catch(Exception e){};
        }

        caricoprodotti();

        // retrieve the reference of BarcodeReader object from the application class
        barcodeReader = TentataVendita.getBarcodeObject();
        // register bar code event listener if reader is active
        if (barcodeReader != null) {
            barcodeReader.addBarcodeListener(this);
            // set the trigger mode to automatic
            try {
                // If the property is not supported only a toast is shown, and the trigger listener
                // and symbology settings below are still applied.
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            // register trigger listener
            barcodeReader.addTriggerListener(this);
            Map<String, Object> properties = new HashMap<String, Object>();
            // Set Symbologies On/Off
            if(barcode2d==false) {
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

                // Set Max Code 39 barcode length
                properties.put("DEC_CODE39_MAX_LENGTH", 20);

                // Turn on center decoding
                properties.put("DEC_WINDOW_MODE", true);

                // Enable bad read response
                properties.put("NTF_BAD_READ_ENABLED", true);
            }
            else{
                properties.put("DEC_CODE128_ENABLED", false);
                properties.put("DEC_GS1_128_ENABLED", false);
                properties.put("DEC_QR_ENABLED", true);
                properties.put("DEC_CODE39_ENABLED", false);
                properties.put("DEC_DATAMATRIX_ENABLED", true);
                properties.put("DEC_UPCA_ENABLE", false);
                properties.put("DEC_EAN13_ENABLED", false);
                properties.put("DEC_EAN13_CHECK_DIGIT_TRANSMIT", false);
                properties.put("DEC_UPCA_CHECK_DIGIT_TRANSMIT", false);
                properties.put("DEC_AZTEC_ENABLED", false);
                properties.put("DEC_CODABAR_ENABLED", false);
                properties.put("DEC_I25_ENABLED", false);
                properties.put("DEC_PDF417_ENABLED", false);

                // Set Max Code 39 barcode length
                properties.put("DEC_CODE39_MAX_LENGTH", 20);

                // Turn off center decoding
                properties.put("DEC_WINDOW_MODE", false);

                // Disable bad read response
                properties.put("NTF_BAD_READ_ENABLED", false);
            }
            // Apply the settings
            barcodeReader.setProperties(properties);
        }
    }

    /**
     * Runs after onCreate and each time the screen comes back to the foreground, and each run
     * opens a fresh DbAdapter into dbHelper.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (barcodeReader != null) {
            // acquire the barcode device
            try {
                // claim pairs with release in onPause; if the scanner cannot be claimed, only a
                // toast is shown.
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
                Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
            }
        }
        dbHelper = new DbAdapter(this);
        dbHelper.open();
        // mostra l'ultimo articolo inserito
        SharedPreferences pref = getSharedPreferences("Preferenze", MODE_PRIVATE);
        String ultimocodice = pref.getString("ultimocodiceinserito", "");
        // Setting the code field runs mCodiceChange, which filters the list to that code and, on
        // an exact match, moves lastposition to it. The preference is then cleared so the message
        // shows once for each inserted article.
        if (!ultimocodice.equals("")) {
            ricercacodice.setText(ultimocodice);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("ultimocodiceinserito", "");
            editor.commit();
            Toast.makeText(this, "Articolo " + ultimocodice + " inserito correttamente.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The system back key goes through the same confirmation as the indietro button.
     */
    @Override
    public void onBackPressed() {
        Button btnBack = findViewById(R.id.indietro);
        btnBack.performClick();
    }

    /**
     * DetProdotto uses this when a scanned lot is pending. It sends the same extras as lancio plus
     * lottoletto and Lotto, so the lot screen receives the lot read from the last scan.
     */
    public void ScegliLotto(String codart){
        Intent i = new Intent(this, lotto.class);
        i.putExtra("codart", codart);
        i.putExtra("tipo", tipo);
        i.putExtra("codcons", cliente);
        i.putExtra("tipovendita", tipovendita);
        i.putExtra("lottoletto",lottoletto);
        i.putExtra("Lotto",Lotto);
        i.putExtra("lastposition", lastposition);
        startActivity(i);
    }

    /**
     * Opens the lot screen for codart with the document context and lastposition but with no scan
     * data.
     */
    public void lancio(String codart) {
        Intent i = new Intent(this, lotto.class);
        i.putExtra("codart", codart);
        i.putExtra("tipo", tipo);
        i.putExtra("codcons", cliente);
        i.putExtra("tipovendita", tipovendita);
        i.putExtra("lastposition", lastposition);
        startActivity(i);
    }

    /**
     * Passes the values parsed from the last scan with appendautomatico true. Fields absent from
     * that scan are empty.
     */
    public void lancioDetProdottoAutomatico(String codart) {
        Intent i = new Intent(this, detprodotto.class);
        i.putExtra("codart", codart);
        i.putExtra("tipo", tipo);
        i.putExtra("codcons", cliente);
        i.putExtra("tipovendita", tipovendita);
        i.putExtra("lastposition", lastposition);
        i.putExtra("quantita", Quantita);
        i.putExtra("datascadenza", DataScadenza);
        i.putExtra("pezzi", Pezzi);
        i.putExtra("dataproduz", dataproduz);
        i.putExtra("lotto", Lotto);
        i.putExtra("appendautomatico", true);
        startActivity(i);
    }

    /**
     * Sends the same extras as lancioDetProdottoAutomatico but with appendautomatico false.
     * onBarcodeEvent uses it for codes of 14 characters or fewer, where the scan fields are still
     * at their reset values.
     */
    public void lancioDetProdotto(String codart) {
        Intent i = new Intent(this, detprodotto.class);
        i.putExtra("codart", codart);
        i.putExtra("tipo", tipo);
        i.putExtra("codcons", cliente);
        i.putExtra("tipovendita", tipovendita);
        i.putExtra("lastposition", lastposition);
        i.putExtra("quantita", Quantita);
        i.putExtra("datascadenza", DataScadenza);
        i.putExtra("pezzi", Pezzi);
        i.putExtra("dataproduz", dataproduz);
        i.putExtra("lotto", Lotto);
        i.putExtra("appendautomatico", false);
        startActivity(i);
    }

    /**
     * Left-pads s with zeros to n characters: IntpadLeft("42", 10) gives "0000000042". A longer s
     * comes back whole, and any spaces inside s also become zeros because every space is replaced.
     */
    public static String IntpadLeft(String s, int n) {
        return String.format("%1$" + n + "s", s).replace(' ', '0');
    }

    /**
     * Runs on every edit of the code field, including the setText calls made from onResume and
     * mDescrizioneChange.
     */
    TextWatcher mCodiceChange = new TextWatcher() {

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // On an exact match, the code's position is looked up in the full list the user sees
            // without a filter: storico when abituali is true, else the assortimento chain. This
            // keeps lastposition an index in that list, not in the filtered one.
            String codice = ricercacodice.getText() + "";
            Cursor prodotto = dbHelper.selectprodotto(codice);
            if(prodotto.moveToFirst()){
                codiceselezionato = codice;
                if(abituali) {
                    cursor = dbHelper.selectstorico(cliente);
                }
                else{
                    // The chain runs as follows. If the cliente has assortimento rows, it uses the
                    // cliente's assortimento products, then its products per codcessionario, then
                    // all products. Otherwise it runs the same steps for the codfatt read from the
                    // cliente row.
                    cursor = dbHelper.selectassortimento(cliente);
                    if(cursor.moveToFirst()){
                        cursor = dbHelper.selectprodottiassortimento(cliente);
                        if(!cursor.moveToFirst()){
                            cursor = dbHelper.selectprodottiassortimentopercessionario(cliente);
                        }
                        if(!cursor.moveToFirst()){
                            cursor = dbHelper.selectprodotti();
                        }
                    }
                    else {
                        Cursor cli = dbHelper.selectcliente(cliente);
                        if(cli.moveToFirst()) {
                            String codfatt = cli.getString(cli.getColumnIndex("codfatt"));
                            cursor = dbHelper.selectassortimento(codfatt);
                            if (cursor.moveToFirst()) {
                                cursor = dbHelper.selectprodottiassortimento(codfatt);
                                if (!cursor.moveToFirst()) {
                                    cursor = dbHelper.selectprodottiassortimentopercessionario(codfatt);
                                }
                                if (!cursor.moveToFirst()) {
                                    cursor = dbHelper.selectprodotti();
                                }
                            }
                        }
                    }
                    // Any path that ends with an empty cursor falls back to all products,
                    // including a cliente row that is not found and a codfatt with no
                    // assortimento.
                    if(!cursor.moveToFirst()){
                        cursor = dbHelper.selectprodotti();
                    }
                }
                // Example: if the code is in the fourth row, cont reaches 3 and lastposition
                // becomes 3. If the code is not in that list, lastposition and posizionesettata
                // are left as they were.
                if(cursor.moveToFirst()){
                    int cont = 0;
                    do{
                        String cod = cursor.getString(cursor.getColumnIndex("codprod")).trim();
                        if (cod.equals(codiceselezionato)) {
                            lastposition = cont;
                            posizionesettata = true;
                            break;
                        }
                        ++cont;
                    }
                    while (cursor.moveToNext());
                }
            }

            // The list always shows the filter result, even when the typed code has no exact
            // match.
            cursor = dbHelper.cercaprodottidacodice(codice);

            // A new adapter and a new click listener are installed on every keystroke.
            prodottiAdapter adapter = new prodottiAdapter(getApplicationContext(), cursor);

            ListView listaprodotti = findViewById(R.id.listaprodotti);
            listaprodotti.setAdapter(adapter);
            listaprodotti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    // The click runs the same code query again instead of reading the shared
                    // cursor, then maps the chosen code to its index in the full list as above;
                    // here codprod is compared without trimming.
                    v.setSelected(true);
                    String codice = ricercacodice.getText() + "";
                    cursor = dbHelper.cercaprodottidacodice(codice);
                    cursor.moveToPosition(position);
                    codiceselezionato = cursor.getString(cursor.getColumnIndex("codprod"));
                    if(abituali) {
                        cursor = dbHelper.selectstorico(cliente);
                    }
                    else{
                        cursor = dbHelper.selectassortimento(cliente);
                        if(cursor.moveToFirst()){
                            cursor = dbHelper.selectprodottiassortimento(cliente);
                            if(!cursor.moveToFirst()){
                                cursor = dbHelper.selectprodottiassortimentopercessionario(cliente);
                            }
                            if(!cursor.moveToFirst()){
                                cursor = dbHelper.selectprodotti();
                            }
                        }
                        else {
                            Cursor cli = dbHelper.selectcliente(cliente);
                            if(cli.moveToFirst()) {
                                String codfatt = cli.getString(cli.getColumnIndex("codfatt"));
                                cursor = dbHelper.selectassortimento(codfatt);
                                if (cursor.moveToFirst()) {
                                    cursor = dbHelper.selectprodottiassortimento(codfatt);
                                    if (!cursor.moveToFirst()) {
                                        cursor = dbHelper.selectprodottiassortimentopercessionario(codfatt);
                                    }
                                    if (!cursor.moveToFirst()) {
                                        cursor = dbHelper.selectprodotti();
                                    }
                                }
                            }
                        }
                        if(!cursor.moveToFirst()){
                            cursor = dbHelper.selectprodotti();
                        }
                    }
                    if(cursor.moveToFirst()){
                        int cont = 0;
                        do{
                            String cod = cursor.getString(cursor.getColumnIndex("codprod"));
                            if (cod.equals(codiceselezionato)) {
                                lastposition = cont;
                                posizionesettata = true;
                                break;
                            }
                            ++cont;
                        }
                        while (cursor.moveToNext());
                    }
                }
            });

            // Puts back the placeholder of the description field; mDescrizioneChange does the same
            // for the code field.
            ricercadescrizione.setHint("descrizione");
        }
    };

    /**
     * Runs on every edit of the description field.
     */
    TextWatcher mDescrizioneChange = new TextWatcher() {

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Clearing the code field runs mCodiceChange, which installs a list for the empty
            // code. The description query below runs after it and replaces that list, so this
            // order must be kept.
            ricercacodice.setHint("codice");
            ricercacodice.setText("");

            String descrizione = ricercadescrizione.getText() + "";
            // The click handler below repeats this query to read the clicked row's code, then
            // finds that code's row in the full list, exactly as mCodiceChange does.
            cursor = dbHelper.cercaprodottidadescrizone(descrizione);
            prodottiAdapter adapter = new prodottiAdapter(getApplicationContext(), cursor);

            ListView listaprodotti = findViewById(R.id.listaprodotti);
            listaprodotti.setAdapter(adapter);
            listaprodotti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    v.setSelected(true);
                    String descrizione = ricercadescrizione.getText() + "";
                    cursor = dbHelper.cercaprodottidadescrizone(descrizione);
                    cursor.moveToPosition(position);
                    codiceselezionato = cursor.getString(cursor.getColumnIndex("codprod"));
                    if(abituali) {
                        cursor = dbHelper.selectstorico(cliente);
                    }
                    else{
                        cursor = dbHelper.selectassortimento(cliente);
                        if(cursor.moveToFirst()){
                            cursor = dbHelper.selectprodottiassortimento(cliente);
                            if(!cursor.moveToFirst()){
                                cursor = dbHelper.selectprodottiassortimentopercessionario(cliente);
                            }
                            if(!cursor.moveToFirst()){
                                cursor = dbHelper.selectprodotti();
                            }
                        }
                        else {
                            Cursor cli = dbHelper.selectcliente(cliente);
                            if(cli.moveToFirst()) {
                                String codfatt = cli.getString(cli.getColumnIndex("codfatt"));
                                cursor = dbHelper.selectassortimento(codfatt);
                                if (cursor.moveToFirst()) {
                                    cursor = dbHelper.selectprodottiassortimento(codfatt);
                                    if (!cursor.moveToFirst()) {
                                        cursor = dbHelper.selectprodottiassortimentopercessionario(codfatt);
                                    }
                                    if (!cursor.moveToFirst()) {
                                        cursor = dbHelper.selectprodotti();
                                    }
                                }
                            }
                        }
                        if(!cursor.moveToFirst()){
                            cursor = dbHelper.selectprodotti();
                        }
                    }
                    if(cursor.moveToFirst()){
                        int cont = 0;
                        do{
                            String cod = cursor.getString(cursor.getColumnIndex("codprod"));
                            if (cod.equals(codiceselezionato)) {
                                lastposition = cont;
                                posizionesettata = true;
                                break;
                            }
                            ++cont;
                        }
                        while (cursor.moveToNext());
                    }
                }
            });

        }
    };

    /**
     * The user is asked only when temp holds rows. SI deletes the temp lines and notetemp, NO
     * keeps them, and both close the database and finish. The dialog cannot be cancelled, so one
     * of the two buttons must be pressed.
     */
    View.OnClickListener mBackListener = new View.OnClickListener() {
        public void onClick(View v) {

            cursortemp = dbHelper.selecttemporanei();
            if(cursortemp.moveToFirst()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(prodotti.this);
                builder.setMessage("Eliminare i prodotti inseriti?");
                builder.setTitle("Eliminazione prodotti");
                builder.setCancelable(false);
                builder.setPositiveButton("SI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Azione si
                                dbHelper.deletetemp();
                                dbHelper.GenericSql("delete from notetemp");
                                dbHelper.close();
                                finish();
                            }
                        });
                builder.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Azione no
                                dialog.cancel();
                                dbHelper.close();
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else{
                dbHelper.close();
                finish();
            }
        }
    };

    /**
     * Picks the article: the code chosen by a click, a search match or a scan comes first, and
     * only without it is the text of the code field used.
     */
    View.OnClickListener mDetListener = new View.OnClickListener() {
        public void onClick(View v) {
            art="";
            if(!codiceselezionato.equals("")){
                art += codiceselezionato;
                DetProdotto();
            }
            else if(!ricercacodice.getText().equals("")){
                art=ricercacodice.getText().toString();
                // Tries the typed code as it is. If that is not found, the code is padded to 10
                // digits and cut to its last 5: "42" becomes "0000000042" and then "00042", and
                // "1234567" becomes "34567". If neither form exists, nothing happens and no
                // message is shown.
                Cursor temp = dbHelper.selectprodotto(art.trim());
                if(temp.moveToFirst()) {
                    DetProdotto();
                }
                else{
                    String IntCode=IntpadLeft(art.trim(), 10);
                    IntCode=IntCode.substring(IntCode.length()-5);
                    temp = dbHelper.selectprodotto(IntCode);
                    if(temp.moveToFirst()) {
                        art=IntCode;
                        DetProdotto();
                    }
                }
            }
        }
    };

    /**
     * Each press switches between the storico list and the assortimento list; see caricoprodotti.
     */
    View.OnClickListener mAbitualiListener = new View.OnClickListener() {
        public void onClick(View v) {
            caricoprodotti();
        }
    };

    View.OnClickListener mFineListener = new View.OnClickListener() {
        public void onClick(View v) {
            fine();
        }
    };

    /**
     * Checks whether art may be added to the document and opens the lot screen. The rules apply
     * only for tipo O or T when the cliente or its codfatt has assortimento rows; in every other
     * case the article is passed on without checks.
     */
    void DetProdotto(){
        // With no fixed position the next row is taken, so lastposition 4 becomes 5.
        if(posizionesettata==false) {
            ++lastposition;
        }
        // codcess is the value on the article row. codcessionario comes from the first line
        // already in temp, or is empty when temp is empty, so later articles are compared with the
        // first line's value.
        String codcess = "";
        Cursor prodotto = dbHelper.selectprodotto(art.trim());
        if (prodotto.moveToFirst()) {
            codcess = prodotto.getString(prodotto.getColumnIndex("codcess")).trim();
        }
        cursortemp = dbHelper.selecttemporanei();
        if (cursortemp.moveToFirst()) {
            codcessionario = cursortemp.getString(cursortemp.getColumnIndex("codcess")).trim();
        }
        else{
            codcessionario = "";
        }
        Cursor artTemp;
        Boolean assortito = false;
        Cursor ass=dbHelper.selectassortimento(cliente.trim());
        Cursor cursorcli = dbHelper.selectcliente(cliente.trim());
        String codfatt="";
        if(cursorcli.moveToFirst()){
            codfatt = cursorcli.getString(cursorcli.getColumnIndex("codfatt"));
            // A null or "000000" codfatt is replaced by cliente; if the cliente row is missing,
            // codfatt stays empty.
            if(codfatt==null||codfatt.equals("000000")){
                codfatt = cliente;
            }
        }
        // assortito is true when either the cliente or its codfatt has assortimento rows.
        if (ass.moveToFirst()||dbHelper.selectassortimento(codfatt).moveToFirst()){
            assortito = true;
        }
        if((tipo.compareTo("O")==0||tipo.compareTo("T")==0)&&assortito==true) {
            // With codcessionario set, the article must carry the same codcess. It is then
            // accepted if, in order, the codfatt assortimento lists this article for
            // codcessionario, or an empty-code row for codcessionario exists under codfatt, or one
            // exists under cliente.
            if (codcessionario.compareTo("") != 0) {//Cessionario presente
                if (codcessionario.compareTo(codcess) != 0){//Cessionario dell'articolo diverso da quello dei prodotti inseriti
                    Toast.makeText(prodotti.this, "Articolo non ammesso.", Toast.LENGTH_LONG).show();
                    return;
                }
                else {
                    // Verifica se il cessionario è ammesso in verticale
                    artTemp = dbHelper.selectassortimento(codfatt.trim(), art.trim(), codcessionario);
                    if (artTemp.moveToFirst()) {
                        if (!Lotto.equals("")) {
                            ScegliLotto(art);
                        } else {
                            lancio(art);
                        }
                    } else {// Se codice articolo a vuoto
                        // Here a row with an empty article code is enough to admit the article.
                        artTemp = dbHelper.selectassortimento(codfatt.trim(), "", codcessionario);
                        if (artTemp.moveToFirst()) {// Se codice articolo a vuoto
                            if (!Lotto.equals("")) {
                                ScegliLotto(art);
                            } else {
                                lancio(art);
                            }
                        } else {
                            artTemp = dbHelper.selectassortimento(cliente.trim(), "", codcessionario);
                            if (artTemp.moveToFirst()) {
                                if (!Lotto.equals("")) {
                                    ScegliLotto(art);
                                } else {
                                    lancio(art);
                                }
                            } else {
                                Toast.makeText(prodotti.this, "Articolo non ammesso.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // This return stops the generic launch at the end of the method from opening a
                    // second screen.
                    return;
                }
            } else {//Cessionario vuoto
                // Controllo Assortimento verticale con codcess vuoto
                // Verifica se il cessionario è ammesso in verticale
                artTemp = dbHelper.selectassortimento(codfatt.trim(), art.trim());
                if (artTemp.moveToFirst()) {
                    codcessionario = artTemp.getString(artTemp.getColumnIndex("codcessionario")).trim();
                    if (!Lotto.equals("")) {
                        ScegliLotto(art);
                    } else {
                        lancio(art);
                    }
                } else {// Verifico se posso trovare qualcosa per codcess nell'assortimento
                    artTemp = dbHelper.selectassortimento(codfatt.trim(), "", codcess);
                    if (artTemp.moveToFirst()) {// Se codcess nell'assortimento
                        codcessionario = artTemp.getString(artTemp.getColumnIndex("codcessionario")).trim();
                        if (!Lotto.equals("")) {
                            ScegliLotto(art);
                        } else {
                            lancio(art);
                        }
                    } else {
                        artTemp = dbHelper.selectassortimento(cliente.trim(), "", codcess);
                        if (artTemp.moveToFirst()) {// Se codcess nell'assortimento
                            codcessionario = artTemp.getString(artTemp.getColumnIndex("codcessionario")).trim();
                            if (!Lotto.equals("")) {
                                ScegliLotto(art);
                            } else {
                                lancio(art);
                            }
                        } else {
                            Toast.makeText(prodotti.this, "Articolo non presente in assortimento.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // This return stops the generic launch below from opening a second screen.
                return;
            }
        }
        // Reached for other document types or when there is no assortimento: a pending scanned lot
        // goes to ScegliLotto, otherwise to lancio.
        if(!Lotto.equals("")){
            ScegliLotto(art);
        }
        else {
            lancio(art);
        }
    }

    /**
     * Switches the product list. With abituali false it shows the cliente's storico and sets
     * abituali true. Otherwise it shows the assortimento chain (cliente, then codfatt, then all
     * products) and sets abituali false. Every branch installs a click handler that stores the
     * clicked row index in lastposition and its codprod in codiceselezionato.
     */
    public void caricoprodotti(){
        if(abituali==false) {
            cursor = dbHelper.selectstorico(cliente);
            prodottiAdapter adapter = new prodottiAdapter(getApplicationContext(), cursor);

            ListView listaprodotti = findViewById(R.id.listaprodotti);
            listaprodotti.setAdapter(adapter);
            listaprodotti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    v.setSelected(true);
                    // The handler reads the shared cursor field, so it depends on cursor still
                    // holding this list when the row is clicked.
                    cursor.moveToPosition(position);
                    lastposition =position;
                    posizionesettata = true;
                    codiceselezionato = cursor.getString(cursor.getColumnIndex("codprod"));
                }
            });
            // With settaposizione 1, the row after lastposition is preselected and its code
            // chosen, so lastposition 2 selects row 3. If that row does not exist, nothing is
            // preselected.
            if(settaposizione==1&&cursor.moveToPosition(lastposition+1)) {
                codiceselezionato = cursor.getString(cursor.getColumnIndex("codprod"));
                listaprodotti.requestFocusFromTouch();
                listaprodotti.setSelection(lastposition + 1);
            }
            ButtonAbituali.setText("PRODOTTI");
            abituali=true;
        }
        else{
            cursor = dbHelper.selectassortimento(cliente);
            if(cursor.moveToFirst()){
                cursor = dbHelper.selectprodottiassortimento(cliente);
                if(!cursor.moveToFirst()){
                    cursor = dbHelper.selectprodottiassortimentopercessionario(cliente);
                }
                if(!cursor.moveToFirst()){
                    cursor = dbHelper.selectprodotti();
                }

                prodottiAdapter adapter = new prodottiAdapter(getApplicationContext(), cursor);

                ListView listaprodotti = findViewById(R.id.listaprodotti);
                listaprodotti.setAdapter(adapter);
                listaprodotti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                        v.setSelected(true);
                        cursor.moveToPosition(position);
                        lastposition =position;
                        posizionesettata = true;
                        codiceselezionato = cursor.getString(cursor.getColumnIndex("codprod"));
                    }
                });
                if(settaposizione==1&&cursor.moveToPosition(lastposition+1)) {
                    codiceselezionato = cursor.getString(cursor.getColumnIndex("codprod"));
                    listaprodotti.requestFocusFromTouch();
                    listaprodotti.setSelection(lastposition + 1);
                }
            }
            else{
                Cursor cli = dbHelper.selectcliente(cliente);
                if(cli.moveToFirst()) {
                    String codfatt = cli.getString(cli.getColumnIndex("codfatt"));
                    cursor = dbHelper.selectassortimento(codfatt);
                    if (cursor.moveToFirst()) {
                        cursor = dbHelper.selectprodottiassortimento(codfatt);
                        if (!cursor.moveToFirst()) {
                            cursor = dbHelper.selectprodottiassortimentopercessionario(codfatt);
                        }
                        if (!cursor.moveToFirst()) {
                            cursor = dbHelper.selectprodotti();
                        }
                        prodottiAdapter adapter = new prodottiAdapter(getApplicationContext(), cursor);

                        ListView listaprodotti = findViewById(R.id.listaprodotti);
                        listaprodotti.setAdapter(adapter);
                        listaprodotti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                                v.setSelected(true);
                                cursor.moveToPosition(position);
                                lastposition =position;
                                posizionesettata = true;
                                codiceselezionato = cursor.getString(cursor.getColumnIndex("codprod"));
                            }
                        });
                        if(settaposizione==1&&cursor.moveToPosition(lastposition+1)) {
                            codiceselezionato = cursor.getString(cursor.getColumnIndex("codprod"));
                            listaprodotti.requestFocusFromTouch();
                            listaprodotti.setSelection(lastposition + 1);
                        }
                    }
                }
            }
            // Covers every path that ended with an empty cursor, such as a codfatt with no
            // assortimento or a cliente row not found; the full product list is installed instead.
            if(!cursor.moveToFirst()){
                cursor = dbHelper.selectprodotti();
                prodottiAdapter adapter = new prodottiAdapter(getApplicationContext(), cursor);

                ListView listaprodotti = findViewById(R.id.listaprodotti);
                listaprodotti.setAdapter(adapter);
                listaprodotti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                        v.setSelected(true);
                        cursor.moveToPosition(position);
                        lastposition =position;
                        posizionesettata = true;
                        codiceselezionato = cursor.getString(cursor.getColumnIndex("codprod"));
                    }
                });
                if(settaposizione==1&&cursor.moveToPosition(lastposition+1)) {
                    codiceselezionato = cursor.getString(cursor.getColumnIndex("codprod"));
                    listaprodotti.requestFocusFromTouch();
                    listaprodotti.setSelection(lastposition + 1);
                }
            }
            ButtonAbituali.setText("ABITUALI");
            abituali=false;
        }
    }

    /**
     * Opens the document summary with only cliente and tipo; this screen is not finished, so it
     * stays below the summary.
     */
    public void fine(){
        Intent i = new Intent(this, RiepilogoDocumento.class);
        i.putExtra("codcons",cliente);
        i.putExtra("tipo", tipo);
        startActivity(i);
    }

    /**
     * A GS1 parser handling fewer prefixes than ScomponiCodiceSanRocco: no 11 or 30 fields and no
     * CodArtInterno. It moves pos field by field, returns false at the first unknown prefix and
     * true if it counted at least one field.
     */
    boolean ScomponiCodice(String a){
        int pos=0, nAI=0;
        String f = "";
        a = a.replace("(", "");
        a = a.replace(")", "");
        String nextCod = "";
        // A string shorter than two characters throws here, before the loop starts.
        f = a.substring(0,2);
        while(pos < a.length()){
            nextCod = a.substring(pos, pos+2);
            int nextpos;
            switch(nextCod){
                case "01":
                case "02":
                    // From a 01 or 02 field, the 14 digits after the prefix are cut to their last
                    // 13, which become barcode_letto; the field takes 16 characters.
                    barcode_letto = a.substring(pos+3, pos+16);
                    pos = pos + 16;
                    ++nAI;
                    codiceletto = true;
                    break;
                case "37": // Pezzi
                case "92": // Codice
                    // 37 and 92 are skipped with a fixed width of 5 and are not counted in nAI.
                    pos = pos + 5;
                    break;
                case "15":
                case "17":// Data scadenza
                    // The six date digits are reordered pairwise into DDMMYY, so "17261231" gives
                    // "311226".
                    f = a.substring(pos+6, pos+8) + a.substring(pos+4, pos+6);
                    DataScadenza = f + a.substring(pos+2, pos+4);
                    pos = pos + 8;
                    ++nAI;
                    break;
                case "10": // Lotto
                    nextpos=0;
                    try{
                        // The lot ends at the GS separator (character 29) or at the end of the
                        // string, and pos then skips the prefix, the lot and the separator.
                        // Example: "10ABC", then a separator, then "17" gives Lotto "ABC" and pos
                        // 6, at the 17.
                        nextpos = a.substring(pos+2).indexOf((char) 29);
                    }
                    catch(Exception e){

                    }
                    if(nextpos==-1) {
                        Lotto = a.substring(pos+2);
                        pos = a.length();
                    }
                    else{
                        Lotto = a.substring(pos + 2, pos + 2 + nextpos);
                        pos = pos + nextpos + 3;
                    }
                    ++nAI;
                    lottoletto = true;
                    break;
                case "31": // Quantità_Peso
                    pos = pos + 3;
                    f = a.substring(pos, pos+1);
                    if(a.substring(pos, 1)=="2"){
                        f = a.substring(pos+1, pos+4);
                        f = Integer.parseInt(f) + "," + a.substring(pos+4, pos+6);
                        pos = pos + 7;
                        Quantita = Double.parseDouble((f));

                    }
                    else{
                        f = a.substring(pos+1, pos+4);
                        f = Integer.parseInt(f) + "," + a.substring(pos+4, pos+7);
                        pos = pos + 7;
                        Quantita = Double.parseDouble((f));
                    }
                    ++nAI;
                    break;
                default:
                    return(false);
            }
        }
        if(nAI>=1){
            return(true);
        }
        else
            return(false);
    }


    /**
     * Parses a GS1-style element string into the scan fields. Parentheses are removed first, and
     * each field is keyed by a two-digit prefix. Only dataproduz is reset here. Lotto,
     * DataScadenza, Pezzi, Quantita, CodArtInterno, dataproduz and the two flags are emptied by
     * onBarcodeEvent before each scan. Returns false at the first unknown prefix, and true if at
     * least one field was counted.
     */
    public boolean ScomponiCodiceSanRocco(String code) {
        dataproduz="";
        // Each case moves nuova_pos past its own field, so at the top of the loop it points at the
        // next two-character prefix.
        int nuova_pos = 0;
        int substring_len = 2;
        String substring_ai = "";
        String new_substring = "";
        int conti_ai = 0;
        int pos_separatore = 0;
        code = code.replace("(", "");
        code = code.replace(")", "");
        while (nuova_pos < code.length()) {
            // Two characters are read at every position. A string whose last field is cut short
            // makes substring throw StringIndexOutOfBoundsException, not caught here but in onBarcodeEvent.
            substring_ai = code.substring(nuova_pos, nuova_pos + substring_len);
            switch (substring_ai) {
                case "02":
                case "01": //gtin del prodotto
                    // The 14 digits after 01 or 02 give two keys: barcode_letto takes the last 13,
                    // and CodArtInterno takes the first 10, trimmed. With digits 01234567890128,
                    // barcode_letto is 1234567890128 and CodArtInterno is 0123456789.
                    barcode_letto = code.substring(nuova_pos + 3, nuova_pos + 16);
                    codiceletto = true;
                    CodArtInterno=code.substring(nuova_pos + 2, nuova_pos + 12).trim();
                    ++conti_ai;
                    nuova_pos = nuova_pos + 16;
                    // continue skips the shared ++conti_ai at the bottom of the loop, because this
                    // case has already counted itself.
                    continue;
                case "10": // Lotto
                    try {
                        // The lot runs to the GS separator (character 29) or to the end. With the
                        // separator k characters in, the lot is k characters long, and nuova_pos
                        // skips the prefix, lot and separator: from 46 with k 3 it moves to 52.
                        pos_separatore = code.substring(nuova_pos + 2).indexOf((char) 29);
                    } catch (Exception e) {
                    }
                    if (pos_separatore == -1) {    //non ci sono data scadenza, nè quantità
                        Lotto = code.substring(nuova_pos + 2);
                        nuova_pos = code.length();
                    } else {
                        Lotto = code.substring(nuova_pos + 2, nuova_pos + 2 + pos_separatore);
                        nuova_pos = nuova_pos + pos_separatore + 3;
                    }
                    ++conti_ai;
                    lottoletto = true;
                    continue;
                case "11": // Data produzione
                    new_substring = code.substring(nuova_pos + 6, nuova_pos + 6 + 2);
                    // The production date keeps the code's digit order, unlike 15 and 17:
                    // "11301121" gives dataproduz "301121".
                    dataproduz = code.substring(nuova_pos + 2, nuova_pos + 4) + code.substring(nuova_pos + 4, nuova_pos + 6) + new_substring;
                    nuova_pos = nuova_pos + 2 + 6;
                    break;
                case "17":  // Data scad. pacco
                    new_substring = code.substring(nuova_pos + 6, nuova_pos + 8);
                    // An expiry from prefix 17 is reordered to DDMMYY: "17250630" gives "300625".
                    // Prefix 15 below is reordered the same way.
                    DataScadenza = new_substring + code.substring(nuova_pos + 4, nuova_pos + 6) + code.substring(nuova_pos + 2, nuova_pos + 4);
                    nuova_pos = nuova_pos + 2 + 6;
                    break;
                case "15":  // Data scad. pacco
                    DataScadenza = code.substring(nuova_pos + 6, nuova_pos + 8) + code.substring(nuova_pos + 4, nuova_pos + 6) + code.substring(nuova_pos + 2, nuova_pos + 4);
                    nuova_pos = nuova_pos + 2 + 6;
                    break;
                case "30":  // Pezzi
                    // The separator is searched for only when the code has at least 32 characters.
                    // For a shorter code, or a separator more than 8 characters away, the count is
                    // read as a fixed 8 digits. Example: "3000000012" gives Pezzi 12.0 and moves
                    // 10 characters; "306" followed by a separator gives Pezzi 6.0 and moves 4.
                    try {
                        // il separatore viene cercato solo se il codice è abbastanza lungo
                        code.charAt(31);
                        code.charAt(30);
                        pos_separatore = code.substring(nuova_pos + 2).indexOf((char) 29);
                    } catch (Exception e) {
                        pos_separatore = -1;
                    }
                    if (pos_separatore > 8) {
                        pos_separatore = -1;
                    }
                    if (pos_separatore == -1) {
                        nuova_pos = nuova_pos + 2 + 8;
                        Pezzi = Double.valueOf(code.substring(nuova_pos - 8, nuova_pos));
                    } else {
                        Pezzi = Double.valueOf(code.substring(nuova_pos + 2, nuova_pos + 2 + pos_separatore));
                        nuova_pos = nuova_pos + pos_separatore + 3;
                    }
                    break;
                case "31": // Quantità_Peso
                    // nuova_pos moves past "31" and one more character to the digit that sets the
                    // split. "2" means 4 integer digits and 2 decimals, anything else means 3 and
                    // 3, and the field is 10 characters long. "3103001000" gives Quantita 1.0, and
                    // "3102001250" gives 12.5.
                    nuova_pos = nuova_pos + 3;
                    new_substring = code.substring(nuova_pos, nuova_pos + 1);
                    if (code.substring(nuova_pos, nuova_pos + 1).equals("2")) {
                        new_substring = code.substring(nuova_pos + 1, nuova_pos + 5);
                        Quantita = Double.parseDouble((Integer.parseInt(new_substring) + "." + code.substring(nuova_pos + 5, nuova_pos + 7)));
                        nuova_pos = nuova_pos + 7;
                    } else {
                        new_substring = code.substring(nuova_pos + 1, nuova_pos + 4);

                        Quantita = Double.parseDouble((Integer.parseInt(new_substring) + "." + code.substring(nuova_pos + 4, nuova_pos + 7)));
                        nuova_pos = nuova_pos + 7;
                    }
                    break;
                case "37": // Pezzi
                case "92": // Codice
                    // 37 and 92 are stepped over with a fixed width of 5 and, because of continue,
                    // are not counted.
                    nuova_pos += 5;
                    continue;
                default:
                    // Any other prefix stops parsing, but fields already read stay set.
                    // onBarcodeEvent ignores the return value, so a code with a valid 01 field is
                    // still looked up.
                    return (false);
            }
            ++conti_ai;
        }
        if (conti_ai >= 1) {
            return (true);
        } else
            return (false);
    }

    /**
     * The work is posted to the UI thread because the handler starts activities and shows toasts.
     */
    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        // update UI to reflect the data
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String data = event.getBarcodeData();
                // Every scan starts from cleared fields, so values from the previous code cannot
                // carry over into this one.
                Lotto = ""; lottoletto = false; codiceletto = false; CodArtInterno = ""; DataScadenza = null; Quantita = 0; Pezzi = 0; dataproduz = "";
                // Codes longer than 15 characters are treated as GS1 element strings, and shorter
                // ones are used whole as the barcode. A 13-digit EAN is looked up as read, while a
                // 30-character GS1 code is parsed first.
                if (data.length() > 15) {
                    try {
                        ScomponiCodiceSanRocco(data);
                    }
                    catch (Exception e) {
                        // A code cut short or not in GS1 form is not looked up.
                        codiceletto = false;
                    }
                }
                else{
                    barcode_letto = data;
                }
                // A long code is looked up only when the parser found a 01 or 02 field; otherwise
                // the scan is dropped without a sound.
                if (codiceletto == true||data.length()<=15) {
                    // Lookup order: selectprodottodabarcode, then selectrebadabarcode, then
                    // CodArtInterno used as an article code. A short code reaches that last step
                    // with CodArtInterno still reset.
                    Cursor cursor = dbHelper.selectprodottodabarcode(barcode_letto);
                    if (cursor.moveToFirst()) {
                        String prodotto = cursor.getString(cursor.getColumnIndex("codprod"));
                        codiceselezionato = prodotto;
                        // Above 14 characters, the detail screen gets the parsed values with
                        // appendautomatico true. A 15-character code is not parsed but still takes
                        // this path, with its scan fields at their reset values.
                        if(data.length()>14) {
                            lancioDetProdottoAutomatico(prodotto);
                        }
                        else{
                            lancioDetProdotto(prodotto);
                        }
                    } else {
                        cursor = dbHelper.selectrebadabarcode(barcode_letto);
                        if (cursor.moveToFirst()) {
                            String prodotto = cursor.getString(cursor.getColumnIndex("codprod"));
                            codiceselezionato = prodotto;
                            if(data.length()>14) {
                                lancioDetProdottoAutomatico(prodotto);
                            }
                            else{
                                lancioDetProdotto(prodotto);
                            }
                        }
                        else{
                            cursor = dbHelper.selectprodotto(CodArtInterno);
                            if (cursor.moveToFirst()) {
                                codiceselezionato = CodArtInterno;
                                if(data.length()>14) {
                                    lancioDetProdottoAutomatico(codiceselezionato);
                                }
                                else{
                                    lancioDetProdotto(codiceselezionato);
                                }
                            }else {
                                // Only this not-found case plays a sound.
                                Toast.makeText(prodotti.this, "Barcode non trovato.", Toast.LENGTH_SHORT).show();
                                soundPool.play(soundBad, actualVolume, actualVolume, 1, 0, 1f);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs the parser on a fixed element string and repeats the lookup from onBarcodeEvent,
     * without the selectrebadabarcode step, opening and closing dbHelper around it. Traced: 01
     * gives barcode_letto 8034049240013 and CodArtInterno 0803404924, 31 gives Quantita 1.0, 30
     * with a separator gives Pezzi 6.0, 11 gives dataproduz 301121, 17 gives DataScadenza 211230,
     * and 10 runs to the end for Lotto 301121, six counted fields.
     */
    void funzionetest(){
        ScomponiCodiceSanRocco("01080340492400133103001000306"+(char) 29+"113011211730122110301121");
        if (codiceletto == true) {
            dbHelper.open();
                cursor = dbHelper.selectprodottodabarcode(barcode_letto);
                if (cursor.moveToFirst()) {
                    String prodotto = cursor.getString(cursor.getColumnIndex("codprod"));
                    codiceselezionato = prodotto;
                    lancioDetProdottoAutomatico(prodotto);
                } else {
                    cursor = dbHelper.selectprodotto(CodArtInterno);
                    if (cursor.moveToFirst()) {
                        String prodotto =  CodArtInterno;
                        codiceselezionato = prodotto;
                        lancioDetProdottoAutomatico(prodotto);
                    }
                    else {
                        Toast.makeText(prodotti.this, "Barcode non trovato.", Toast.LENGTH_SHORT).show();
                        soundPool.play(soundBad, actualVolume, actualVolume, 1, 0, 1f);
                    }
                }

            // dbHelper is closed here, after the next screen has been started.
            dbHelper.close();
        }
    }

    // When using Automatic Trigger control do not need to implement the
// onTriggerEvent function
    @Override
    public void onTriggerEvent(TriggerStateChangeEvent event) {
    }

    /**
     * Failed reads get no handling here.
     */
    @Override
    public void onFailureEvent(BarcodeFailureEvent arg0) {
    }

    /**
     * Pads s with spaces on the right to n characters: padRight("AB", 5) gives "AB   ", and a
     * longer s comes back unchanged.
     */
    public static String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }

    /**
     * Pads s with spaces on the left: padLeft("AB", 5) gives "   AB". IntpadLeft uses the same
     * format and then turns the spaces into zeros.
     */
    public static String padLeft(String s, int n) {
        return String.format("%1$" + n + "s", s);
    }

    /**
     * Pairs with claim in onResume, so each return to the foreground claims the reader again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (barcodeReader != null) {
            // release the scanner claim so we don't get any scanner
            // notifications while paused
            barcodeReader.release();
        }
    }

    /**
     * Undoes the two listener registrations made in onCreate; the reader object comes from
     * TentataVendita and is not closed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (barcodeReader != null) {
            // unregister scanner event listener
            barcodeReader.removeBarcodeListener(prodotti.this);
            // unregister trigger state change listener
            barcodeReader.removeTriggerListener(prodotti.this);
        }
    }
}
