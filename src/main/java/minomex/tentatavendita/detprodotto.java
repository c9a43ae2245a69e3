/*
 * Edits one product line of a customer's document: quantity, substituted quantity, price, three
 * discounts, a one-letter causale and a lot, kept as a row in a temporary table reached through
 * DbAdapter. onCreate reads the settings row, the causale list and the intent extras, then
 * computes the available stock net of lines already entered under other causali. aggiornaDati
 * fills the form from an existing row or from price-list and discount lookups, and adds sales
 * history and suggestions. The confirm listener validates the input, computes the discounted
 * amount, appends or updates the row and hands navigation to prodotti(). Fields such as codart,
 * lotto, causale, giacenza, PrezzoListino and progressivo carry state between these steps.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class detprodotto extends Activity {
    /**
     * causale holds one letter, the first character of a spinner entry. With codart and lotto it
     * is the key for finding an existing temporary row. It starts as "V" and changes only through
     * the extras, the spinner or the save. codfatt, codlistuno and gruppo come trimmed from the
     * customer row and drive the price-list and discount lookups.
     */
    String tipovendita = "", gruppo, sottogrupposconto, grupposconto, cliente, causale = "V", codfatt, codlistuno;
    /**
     * progressivo is the _id of the temporary row being edited, or -1 when the save must append a
     * new row. numdoc is copied from that row so that an update keeps it.
     */
    private int progressivo, numdoc;
    TextView m_cliente, m_prod, m_gia, m_datagiac, m_UM, m_UM2;
    /**
     * giacenza is the stock shown for the current causale, net of quantities already entered under
     * other causali, and the save compares qta against it. pezzi is passed unchanged to appendtemp
     * and updatetemp.
     */
    double giacenza, pezzi;
    EditText m_pre, m_qta, m_lotto, EditTextSconto1, EditTextSconto2, EditTextSconto3, EditTextSostituito;
    private String lotto;
    Spinner m_causale;
    /**
     * Boxed Doubles, so toString can fill the discount fields directly.
     */
    Double sconto2 = 0.0, sconto3 = 0.0, sconto1 = 0.0;
    Integer iva;
    /**
     * Reference price for the price-change percentage check at save time. It is set from the price
     * lists, never from the historical price. With PrezzoListino at 0 and a typed price of 5, the
     * percentage is infinite and the save is refused.
     */
    double PrezzoListino = 0;
    /**
     * Becomes true once the saved price differs from PrezzoListino or sconto3 is not zero, and is
     * not reset afterwards. Later saves from the same screen therefore also pass true to
     * appendtemp or updatetemp.
     */
    Boolean variazioneprezzosconto=false;
    /**
     * These flags mirror integer columns of the settings row read in onCreate: a column equal to 1
     * turns the flag on, and any other value leaves it false.
     */
    boolean catalogo=false;
    /**
     * Set by a suggestion button, so that prodotti() opens the suggested product instead of
     * returning to the list.
     */
    boolean prodottosuccessivo=false;
    private String dataproduzione="", datascadenza="";
    /**
     * Code part of the pressed suggestion button's text, that is, the part before its first
     * newline.
     */
    String prodottosuggerito="";
    boolean prezzostorico=false;
    boolean scontostorico=false;
    boolean gestionelotto=false;
    boolean lottoopzionale = false;
    boolean nosostituito=false;
    String valoreprezzostorico="", sconto1storico="", sconto2storico="", sconto3storico="";

    /**
     * lastposition and riepilogodoc come from the extras and are sent back when prodotti() returns
     * to the product list.
     */
    int lastposition=0;
    int riepilogodoc=0;
    /**
     * Maximum allowed change, in percent, between the typed price and PrezzoListino. The value 50
     * applies only when the settings row is missing; otherwise onCreate overwrites it.
     */
    int percentualevariazioneprezzo=50;

    LinearLayout LinearLayoutSuggeriti;

    boolean suggeriti=false;

    /**
     * Comes from the extras. "O" skips lots and uses selectgiacenza for the stock, and "G" allows
     * a price of zero or below at save time.
     */
    private String tipo;
    private String codart;
    private Cursor cursor;
    private Cursor cursormag;
    private Cursor cursortemp;
    private Cursor cursorcli;
    private DbAdapter dbHelper;
    /**
     * Policy text from the settings row, read by msavListener when qta exceeds giacenza.
     */
    String GiacenzeNegative="";
    /**
     * True when the caller asks for an automatic save. aggiornaDati then clicks confirm itself and
     * the stock check is bypassed. A valid line is appended as a new row even when one exists, and
     * prodotti() records the code and closes the screen.
     */
    boolean appendautomatico = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detprodotto);

        Button btnbak = findViewById(R.id.btnbak);
        btnbak.setOnClickListener(mBListener);
        Button confart = findViewById(R.id.confart);
        confart.setOnClickListener(msavListener);

        Button piu = findViewById(R.id.Buttonpiu);
        piu.setOnClickListener(mpiuListener);
        Button meno = findViewById(R.id.buttonmeno);
        meno.setOnClickListener(mmenoListener);

        Button piu2 = findViewById(R.id.Buttonpiu2);
        piu2.setOnClickListener(mpiuListener2);
        Button meno2 = findViewById(R.id.buttonmeno2);
        meno2.setOnClickListener(mmenoListener2);

        EditTextSostituito = findViewById(R.id.EditTextSostituito);

        m_cliente = findViewById(R.id.TextCliente);
        m_prod = findViewById(R.id.editdespro);
        m_gia = findViewById(R.id.Editgiac);
        m_datagiac = findViewById(R.id.DataGiac);
        m_pre = findViewById(R.id.EditCodice);
        m_qta = findViewById(R.id.EditQta);
        // Quantity gets focus first; the lottoopzionale setting later moves focus to the lot
        // field.
        m_qta.requestFocus();
        m_UM = findViewById(R.id.textUM);
        m_UM2 = findViewById(R.id.textUM2);
        m_lotto = findViewById(R.id.EditLotto);
        m_causale = findViewById(R.id.spinnerCausale);
        EditTextSconto3 = findViewById(R.id.EditTextSconto3);
        EditTextSconto1 = findViewById(R.id.EditTextSconto1);
        EditTextSconto2 = findViewById(R.id.EditTextSconto2);

        // Pressing Done on the quantity keyboard runs the same save as the confirm button, so
        // every validation in msavListener applies.
        m_qta.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Button btn_save = findViewById(R.id.confart);
                    btn_save.performClick();
                    return true;
                }
                return false;
            }
        });

        // Same Done shortcut for the substituted quantity field.
        EditTextSostituito.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Button btn_save = findViewById(R.id.confart);
                    btn_save.performClick();
                    return true;
                }
                return false;
            }
        });

        // The keyboard starts hidden. Near the end of onCreate it is switched to visible when a
        // lot is already known or tipo is "O".
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Causali personalizzate da file, altrimenti quelle predefinite
        String[] causali={"V Vendita", "S Sostituito", "N Sost. non vendibile", "M Sconto merce", "O Omaggio", "R Reso", "E Reso comodato", "C Comodato"};
        // causali.txt at the root of external storage replaces the built-in list. Any IOException
        // while opening or reading it is rethrown unchecked, so the screen fails to start instead
        // of falling back to the defaults.
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File filecausali = new File(sdCard, "causali.txt");
            if (filecausali.exists()) {
                // Exactly eight slots are used: lines past the eighth are not read. A file with
                // fewer lines leaves empty entries, which both selection and save reject as an
                // invalid causale.
                causali = new String[]{"","","","","","","",""};
                BufferedReader reader = new BufferedReader(new FileReader(filecausali));
                String line;
                int riga = 0;
                // riga stops the loop at the array length. An empty line in the file becomes an
                // empty entry, which is rejected like a missing one.
                while (riga < causali.length && (line = reader.readLine()) != null) {
                    causali[riga] = line;
                    riga++;
                }
            }
        }
        catch(IOException e) {
            throw new RuntimeException(e);
        }

        // The spinner shows the full text of each entry; only the first character is used as the
        // causale.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, causali);
        m_causale.setAdapter(adapter);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Extras without "causale" set causale to null. The matching loop is then skipped, and
            // causale stays null until a spinner selection or a save sets it.
            causale = extras.getString("causale");
            if (causale != null) {
                for (int i = 0; i < m_causale.getCount(); i++) {
                    // The causale passed in is matched by first character only; empty entries
                    // are skipped. When nothing matches, the spinner keeps position 0.
                    if (m_causale.getItemAtPosition(i).toString().length() > 0 && m_causale.getItemAtPosition(i).toString().substring(0,1).equals(causale)) {
                        m_causale.setSelection(i);
                        break;
                    }
                }
            }
        }

        // A final copy is needed because causali is reassigned above, so the anonymous listener
        // cannot capture it directly.
        final String[] causaliselezionabili = causali;
        m_causale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Selecting an entry recomputes the stock for the new causale and reloads the
                // form. The listener uses dbHelper, codart, tipo and lotto, which are assigned
                // only later in onCreate.
                int cod = arg0.getSelectedItemPosition();
                causale = causaliselezionabili[cod];

                // An empty entry makes substring throw. The toast is shown and causale stays "",
                // so the stock and form reload below are skipped.
                try {
                    causale=causale.substring(0,1);
                }
                catch (Exception e) {
                    Toast toast = Toast.makeText(detprodotto.this, "Selezionare una causale valida.", Toast.LENGTH_LONG);
                    toast.show();
                }

                if (!causale.equals("")) {
                    // With lot management off, the stock is read across lots (null lot). The
                    // temporary rows below are still matched with the current lotto.
                    if (gestionelotto) cursormag = dbHelper.selectmovimento(codart.trim(), lotto);
                    else cursormag = dbHelper.selectmovimento(codart.trim(), null);

                    // Giacenza al netto delle righe già inserite con le altre causali
                    if (cursormag.moveToFirst() && !tipo.equals("O")) {
                        // Example with qtaattu 20 and entered rows V 5, S 2, M 1, O 0, R 3: for
                        // causale V the stock is 20 - 2 - 1 + 3 = 20, and for S it is 20 - 5 - 1 +
                        // 3 = 17. Rows under the selected causale are left out, returns (R) are
                        // added, and C and E rows are not considered. When selectmovimento returns
                        // no row, giacenza and the displayed stock keep their previous values.
                        giacenza = cursormag.getDouble(cursormag.getColumnIndex("qtaattu"));
                        if (!causale.equals("V")) {
                            Cursor cursorvendita = dbHelper.selecttemp(codart.trim(), "V", lotto);
                            if (cursorvendita.moveToFirst()) {
                                double temp = cursorvendita.getDouble(cursorvendita.getColumnIndex("qta1"));
                                giacenza -= temp;
                            }
                        }
                        if (!causale.equals("S")) {
                            Cursor cursorsostituito = dbHelper.selecttemp(codart.trim(), "S", lotto);
                            if (cursorsostituito.moveToFirst()) {
                                double temp = cursorsostituito.getDouble(cursorsostituito.getColumnIndex("qta1"));
                                giacenza -= temp;
                            }
                        }
                        if (!causale.equals("M")) {
                            cursortemp = dbHelper.selecttemp(codart.trim(), "M", lotto);
                            if (cursortemp.moveToFirst()) {
                                double temp = cursortemp.getDouble(cursortemp.getColumnIndex("qta1"));
                                giacenza -= temp;
                            }
                        }
                        if (!causale.equals("O")) {
                            cursortemp = dbHelper.selecttemp(codart.trim(), "O", lotto);
                            if (cursortemp.moveToFirst()) {
                                double temp = cursortemp.getDouble(cursortemp.getColumnIndex("qta1"));
                                giacenza -= temp;
                            }
                        }
                        if (!causale.equals("R")) {
                            cursortemp = dbHelper.selecttemp(codart.trim(), "R", lotto);
                            if (cursortemp.moveToFirst()) {
                                double temp = cursortemp.getDouble(cursortemp.getColumnIndex("qta1"));
                                giacenza += temp;
                            }
                        }
                        // The pattern shows at most three decimals with grouping, using the
                        // default locale's separators. So 1234.5 appears as 1,234.5 or as 1.234,5,
                        // depending on the locale.
                        DecimalFormat df = new DecimalFormat();
                        df.applyPattern("##,###,###.###");
                        df.setGroupingUsed(true);
                        m_gia.setText(df.format(giacenza));
                    }
                    // Reloads quantities, discounts and price from the temporary row stored under
                    // the new causale, or from the lists when there is none.
                    aggiornaDati();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // dbHelper is opened here for the settings and customer reads. aggiornaDati opens its own
        // DbAdapter and stores it in the same field.
        dbHelper = new DbAdapter(this);
        dbHelper.open();

        // Settings row. Each flag below comes from its column, and the editable fields depend on
        // them. With no row, every flag stays at its default and the fields stay as the layout
        // defines them.
        cursor = dbHelper.selectidentificativi();
        if (cursor.moveToFirst()) {
            int sconti = cursor.getInt(cursor.getColumnIndex("modificasconti"));
            // modificasconti 0 locks all three discount fields; any other value unlocks them.
            if (sconti == 0) {
                EditTextSconto1.setEnabled(false);
                EditTextSconto2.setEnabled(false);
                EditTextSconto3.setEnabled(false);
            }
            else {
                EditTextSconto1.setEnabled(true);
                EditTextSconto2.setEnabled(true);
                EditTextSconto3.setEnabled(true);
            }
            int variazioneprezzosconto = cursor.getInt(cursor.getColumnIndex("variazioneprezzosconto"));
            // variazioneprezzosconto 0 locks the price field. This local int shadows the Boolean
            // field of the same name, which this read does not change.
            if (variazioneprezzosconto==0) {
                m_pre.setEnabled(false);
                if (sconti == 0) EditTextSconto3.setEnabled(false);
            }
            int catalogotempo = cursor.getInt(cursor.getColumnIndex("catalogo"));
            if (catalogotempo == 1) {
                catalogo = true;
            }
            int prezzostoricotempo = cursor.getInt(cursor.getColumnIndex("prezzostorico"));
            if (prezzostoricotempo == 1) {
                prezzostorico = true;
            }
            int scontostoricotempo = cursor.getInt(cursor.getColumnIndex("scontostorico"));
            if (scontostoricotempo == 1) {
                scontostorico = true;
            }
            int ritirosuggeriti = cursor.getInt(cursor.getColumnIndex("suggeriti"));
            if (ritirosuggeriti == 1) {
                suggeriti = true;
            }
            int gestionelottonuovo = cursor.getInt(cursor.getColumnIndex("lotto"));
            if (gestionelottonuovo == 1) {
                gestionelotto = true;
            }
            int lottoopzionaletempo = cursor.getInt(cursor.getColumnIndex("lottoopzionale"));
            if (lottoopzionaletempo == 1) {
                lottoopzionale = true;
                m_lotto.requestFocus();
            }
            GiacenzeNegative = cursor.getString(cursor.getColumnIndex("GiacenzeNegative"));
            int nosostituitotempo = cursor.getInt(cursor.getColumnIndex("nosostituito"));
            if (nosostituitotempo == 1) {
                nosostituito = true;
            }
            percentualevariazioneprezzo = cursor.getInt(cursor.getColumnIndex("percentualevariazioneprezzo"));
        }

        LinearLayoutSuggeriti = findViewById(R.id.LinearLayoutSuggeriti);

        // Suggestions are hidden as a block when the setting is off. aggiornaDati still fills and
        // hides the individual buttons.
        if (!suggeriti) {
            LinearLayoutSuggeriti.setVisibility(LinearLayout.GONE);
        }

        extras = getIntent().getExtras();
        codart = "";
        if (extras != null) {
            try {
                riepilogodoc = extras.getInt("riepilogodoc");
            }
            catch (Exception ignored) {
            }
            // getInt yields 0 when the extra is absent, so a missing lastposition still counts as
            // 0 or more in prodotti().
            lastposition = extras.getInt("lastposition");
            codart = extras.getString("codart");
            // codart is required: without it, trim throws and creation fails. The trimmed code
            // names the product image and is the key for the product lookups.
            codart = codart.trim();

            codart = codart.trim();
            // Images are looked up under "Tentata Vendita/Immagini" on external storage, with the
            // code as file name. A .png wins over a .jpg, and a .jpg over a .jpeg. With none of
            // them, the zoomable view is hidden.
            File sdCard = Environment.getExternalStorageDirectory();
            File immaginepng = new File(sdCard + "/Tentata Vendita/Immagini/" + codart + ".png");
            File immaginejpg = new File(sdCard + "/Tentata Vendita/Immagini/" + codart + ".jpg");
            File immaginejpeg = new File(sdCard + "/Tentata Vendita/Immagini/" + codart + ".jpeg");
            PhotoView photoView = findViewById(R.id.photo_view);

            if (immaginepng.exists())
            {
                Bitmap myBitmap = BitmapFactory.decodeFile(immaginepng.getAbsolutePath());
                photoView.setImageBitmap(myBitmap);
            }
            else if (immaginejpg.exists())
            {
                Bitmap myBitmap = BitmapFactory.decodeFile(immaginejpg.getAbsolutePath());
                photoView.setImageBitmap(myBitmap);
            }
            else if (immaginejpeg.exists())
            {
                Bitmap myBitmap = BitmapFactory.decodeFile(immaginejpeg.getAbsolutePath());
                photoView.setImageBitmap(myBitmap);
            }
            else
            {
                photoView.setVisibility(View.GONE);
            }

            tipo = extras.getString("tipo");
            cliente = extras.getString("codcons");
            tipovendita = extras.getString("tipovendita");

            // Customer row: the name is shown, and the billing code, first list code and group are
            // kept trimmed. Without a row these fields stay null, and the lookups in aggiornaDati
            // receive null.
            cursorcli = dbHelper.selectcliente(cliente);
            if (cursorcli.moveToFirst()) {
                String ragsoc = cursorcli.getString(cursorcli.getColumnIndex("ragsoc"));
                ragsoc = ragsoc.trim();
                m_cliente.setText(ragsoc);

                codfatt = cursorcli.getString(cursorcli.getColumnIndex("codfatt"));
                codfatt = codfatt.trim();

                codlistuno = cursorcli.getString(cursorcli.getColumnIndex("codlistuno"));
                codlistuno = codlistuno.trim();

                gruppo = cursorcli.getString(cursorcli.getColumnIndex("gruppo"));
                gruppo = gruppo.trim();
            }

            // Lot handling for tipo other than "O". An empty lot extra picks the first lot from
            // selectlottocongiacpositiva, or stays empty when that returns nothing. The value
            // "nuovolotto" becomes an empty lot field.
            if (!(tipo.compareTo("O") == 0)) {
                lotto = extras.getString("lotto");
                if (lotto.compareTo("") == 0) {
                    cursor = dbHelper.selectlottocongiacpositiva(codart);
                    if (cursor.moveToFirst()) {
                        lotto = cursor.getString(cursor.getColumnIndex("lotto"));
                    }
                }
                else {
                    if (lotto.compareTo("nuovolotto")==0) lotto="";
                }
                m_lotto.setText(lotto);
                // With neither lot management nor optional lot, the lot row is hidden and lotto is
                // cleared, so stock and temporary rows are matched with an empty lot.
                if (!gestionelotto && !lottoopzionale) {
                    View linearLayoutLotto = findViewById(R.id.linearLayoutLotto);
                    linearLayoutLotto.setVisibility(LinearLayout.GONE);
                    lotto="";
                }

                // The initial stock is computed as for causale V: S, M and O rows are subtracted,
                // R rows are added and V rows are left out. Unlike the selection listener, this
                // passes lotto even when lot management is off.
                cursormag = dbHelper.selectmovimento(codart.trim(), lotto);
                if (cursormag.moveToFirst()) {
                    giacenza = cursormag.getDouble(cursormag.getColumnIndex("qtaattu"));
                    cursortemp = dbHelper.selecttemp(codart.trim(), "S", lotto);
                    if (cursortemp.moveToFirst()) {
                        double temp = cursortemp.getDouble(cursortemp.getColumnIndex("qta1"));
                        giacenza -= temp;
                    }
                    cursortemp = dbHelper.selecttemp(codart.trim(), "M", lotto);
                    if (cursortemp.moveToFirst()) {
                        double temp = cursortemp.getDouble(cursortemp.getColumnIndex("qta1"));
                        giacenza -= temp;
                    }
                    cursortemp = dbHelper.selecttemp(codart.trim(), "O", lotto);
                    if (cursortemp.moveToFirst()) {
                        double temp = cursortemp.getDouble(cursortemp.getColumnIndex("qta1"));
                        giacenza -= temp;
                    }
                    cursortemp = dbHelper.selecttemp(codart.trim(), "R", lotto);
                    if (cursortemp.moveToFirst()) {
                        double temp = cursortemp.getDouble(cursortemp.getColumnIndex("qta1"));
                        giacenza += temp;
                    }
                    DecimalFormat df = new DecimalFormat();
                    df.applyPattern("##,###,###.###");
                    df.setGroupingUsed(true);
                    m_gia.setText(df.format(giacenza));
                }

                // Dates and pieces come from the caller for a new line. An existing temporary row
                // overrides them in aggiornaDati, and an automatic save reloads them from the
                // extras.
                datascadenza = extras.getString("datascadenza");
                dataproduzione = extras.getString("dataproduz");
                // A missing "pezzi" extra leaves pezzi at 0.
                try {
                    pezzi = Double.valueOf(extras.getDouble("pezzi"));
                }
                catch (Exception ex) {
                    pezzi = 0;
                }
            }
            else {
                // Tipo "O" shows the stock and its date as stored text from selectgiacenza,
                // without netting; with no row, the stock section is hidden. giacenza stays 0,
                // which the save ignores for tipo "O".
                cursor = dbHelper.selectgiacenza(codart);
                if (cursor.moveToFirst()) {
                    String temp = cursor.getString(cursor.getColumnIndex("qta"));
                    temp=temp.trim();
                    m_gia.setText(temp);
                    temp = cursor.getString(cursor.getColumnIndex("data"));
                    temp=temp.trim();
                    m_datagiac.setText(temp);
                }
                else {
                    View linearLayoutGiacenza = findViewById(R.id.linearLayoutGiacenza);
                    linearLayoutGiacenza.setVisibility(LinearLayout.GONE);
                }

                View linearLayoutLotto = findViewById(R.id.linearLayoutLotto);
                linearLayoutLotto.setVisibility(LinearLayout.GONE);
                lotto="";
            }
        }
        // Short-circuit: m_qta.requestFocus() runs only when a lot is present, and its true result
        // then shows the keyboard. Tipo "O" shows it in any case.
        if ((lotto.compareTo("") != 0 && m_qta.requestFocus()) || tipo.contentEquals("O")) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // nosostituito hides the substituted-quantity row. The field keeps its text, so a value
        // loaded by aggiornaDati is still read at save time.
        if (nosostituito) {
            View linearLayoutSostituito = findViewById(R.id.linearLayoutSostituito);
            linearLayoutSostituito.setVisibility(LinearLayout.GONE);
        }

        // Fills the remaining fields. The same method runs again on each non-empty causale
        // selection.
        aggiornaDati();
    }

    /**
     * Fills discounts, price and quantities, then the sales history and suggestions, and finally
     * may trigger an automatic save. With a temporary row for codart, causale and lotto, the
     * stored values are shown and PrezzoListino is searched only for the percentage check. Without
     * one, price and discounts come from the lists. Runs from onCreate and from each valid causale
     * selection, so fields and button listeners are set again on each run.
     */
    public void aggiornaDati() {

        dbHelper = new DbAdapter(this);
        dbHelper.open();

        // Discount precedence, lowest first: customer scuno and scdue; then a trattamento discount
        // for the group that replaces sconto1 (subgroup with "R" before group with "S"); then the
        // personalized or sconto tables; then the stored row. sconto1 is reset first, so a missing
        // customer leaves 0.0.
        sconto1 = 0.0D;
        cursor = dbHelper.selectcliente(cliente);
        if (cursor.moveToFirst()) {
            sconto1 = cursor.getDouble(cursor.getColumnIndex("scuno"));
            sconto2 = cursor.getDouble(cursor.getColumnIndex("scdue"));
            EditTextSconto1.setText(sconto1.toString());
            EditTextSconto2.setText(sconto2.toString());
        }

        // Without a product row, iva and the discount groups keep their previous values and the
        // description is not shown. Both unit labels show um1, and msavListener reads m_UM to
        // apply the whole-number rule for "N".
        cursor = dbHelper.selectprodotto(codart.trim());
        if (cursor.moveToFirst()) {
            m_prod.setText(codart+cursor.getString(cursor.getColumnIndex("descrizione")).trim());
            m_UM.setText(cursor.getString(cursor.getColumnIndex("um1")));
            m_UM2.setText(cursor.getString(cursor.getColumnIndex("um1")));
            iva = cursor.getInt(cursor.getColumnIndex("iva"));
            grupposconto = cursor.getString(cursor.getColumnIndex("grupposconto")).trim();
            sottogrupposconto = cursor.getString(cursor.getColumnIndex("sottgrupposconto")).trim();
        }

        cursor = dbHelper.selecttrattamento(gruppo, "R", sottogrupposconto);
        if (cursor.moveToFirst()) {
            sconto1 = cursor.getDouble(cursor.getColumnIndex("sconto"));
        }
        else {
            cursor = dbHelper.selecttrattamento(gruppo, "S", grupposconto);
            if (cursor.moveToFirst()) {
                sconto1 = cursor.getDouble(cursor.getColumnIndex("sconto"));
            }
        }

        EditTextSconto1.setText(sconto1.toString());

        // Reset so that, when no row exists for the new causale, the save appends instead of
        // updating the row of the previous causale.
        progressivo = -1;
        double prezzo;

        // Shows lotto again, as onCreate may have chosen or cleared it.
        m_lotto.setText(lotto);
        cursortemp = dbHelper.selecttemp(codart, causale, lotto);
        if (cursortemp.moveToFirst()) {
            double temp = cursortemp.getDouble(cursortemp.getColumnIndex("qta1"));
            DecimalFormat df1 = new DecimalFormat();
            df1.applyPattern("##,###,###.###");
            df1.setGroupingUsed(true);
            // Zero quantities are left blank so that the hint shows; the same applies to the
            // substituted quantity below.
            if (temp != 0) {
                m_qta.setText(df1.format(temp));
            }

            temp = cursortemp.getDouble(cursortemp.getColumnIndex("qta2"));
            if (temp != 0) {
                EditTextSostituito.setText(df1.format(temp));
            }

            // The stored iva, discounts, price, dates and pieces replace the computed ones, so
            // editing a line shows what was saved and not the current lists.
            iva = cursortemp.getInt(cursortemp.getColumnIndex("iva"));

            sconto1 = cursortemp.getDouble(cursortemp.getColumnIndex("scuno"));
            EditTextSconto1.setText(sconto1+"");
            sconto3 = cursortemp.getDouble(cursortemp.getColumnIndex("sctre"));
            EditTextSconto3.setText(sconto3+"");
            sconto2 = cursortemp.getDouble(cursortemp.getColumnIndex("scdue"));
            EditTextSconto2.setText(sconto2+"");
            progressivo = cursortemp.getInt(cursortemp.getColumnIndex("_id"));
            numdoc = cursortemp.getInt(cursortemp.getColumnIndex("numdoc"));
            prezzo = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
            DecimalFormat df = new DecimalFormat();
            df.applyPattern("##,###,###.###");
            df.setGroupingUsed(true);
            m_pre.setText(df.format(prezzo));
            dataproduzione = cursortemp.getString(cursortemp.getColumnIndex("dataproduzione"));
            datascadenza = cursortemp.getString(cursortemp.getColumnIndex("DataScadenza"));
            pezzi = cursortemp.getDouble(cursortemp.getColumnIndex("pezzi"));

            // PrezzoListino for an existing row: the customer's personalized price, else the
            // billing customer's. When that price is 0, the lists codlistuno, "999" and "001" are
            // tried until one gives a non-zero price. With no personalized row at all, the chain
            // starts at codlistuno. The price field keeps the stored price.
            cursor = dbHelper.selectlistinopersonalizzato(cliente, codart);
            if (cursor.moveToFirst()) {
                PrezzoListino = cursor.getDouble(cursor.getColumnIndex("prezzo"));
                if (PrezzoListino == 0) {
                    cursortemp = dbHelper.selectlistinoprodotto(codlistuno, codart);
                    if (cursortemp.moveToFirst()) {
                        PrezzoListino = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                    }
                    if (PrezzoListino == 0) {
                        cursortemp = dbHelper.selectlistinoprodotto("999", codart);
                        if (cursortemp.moveToFirst()) {
                            PrezzoListino = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                        }
                    }
                    if (PrezzoListino == 0) {
                        cursortemp = dbHelper.selectlistinoprodotto("001", codart);
                        if (cursortemp.moveToFirst()) {
                            PrezzoListino = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                        }
                    }
                }
            } else {
                cursor = dbHelper.selectlistinopersonalizzato(codfatt, codart);
                if (cursor.moveToFirst()) {
                    PrezzoListino = cursor.getDouble(cursor.getColumnIndex("prezzo"));
                    if (PrezzoListino == 0) {
                        cursortemp = dbHelper.selectlistinoprodotto(codlistuno, codart);
                        if (cursortemp.moveToFirst()) {
                            PrezzoListino = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                        }
                        if (PrezzoListino == 0) {
                            cursortemp = dbHelper.selectlistinoprodotto("999", codart);
                            if (cursortemp.moveToFirst()) {
                                PrezzoListino = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                            }
                        }
                        if (PrezzoListino == 0) {
                            cursortemp = dbHelper.selectlistinoprodotto("001", codart);
                            if (cursortemp.moveToFirst()) {
                                PrezzoListino = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                            }
                        }
                    }
                } else {
                    // prezzo is scratch here, because the price field already shows the stored
                    // price; only PrezzoListino is taken from the lists.
                    try {
                        cursortemp = dbHelper.selectlistinoprodotto(codlistuno, codart);
                    }
                    catch (Exception ex) {
                        ex.toString();
                    }
                    if (cursortemp.moveToFirst()) {
                        prezzo = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                        PrezzoListino = prezzo;
                    } else {
                        prezzo = 0.0D;
                    }
                    if (prezzo == 0) {
                        cursortemp = dbHelper.selectlistinoprodotto("999", codart);
                        if (cursortemp.moveToFirst()) {
                            prezzo = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                            PrezzoListino = prezzo;
                        }
                    }
                    if (prezzo == 0) {
                        cursortemp = dbHelper.selectlistinoprodotto("001", codart);
                        if (cursortemp.moveToFirst()) {
                            PrezzoListino = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                        }
                    }
                }
            }
        } else {
            // New line: quantities are cleared with hint 0 and sconto3 is left empty. sconto1 and
            // sconto2 show the customer or trattamento values until a row below replaces them.
            m_qta.setText("");
            m_qta.setHint("0");
            EditTextSconto3.setHint("0");
            EditTextSconto3.setText("");
            EditTextSconto1.setHint("0");
            EditTextSconto1.setText(sconto1.toString());
            EditTextSconto2.setHint("0");
            EditTextSconto2.setText(sconto2.toString());
            EditTextSostituito.setText("");
            EditTextSostituito.setHint("0");
            // The customer's personalized row comes first. When its price is 0, list codlistuno is
            // tried, then "999". Here "001" is tried only when "999" has no row at all, so a "999"
            // price of 0 leaves prezzo at 0.
            cursor = dbHelper.selectlistinopersonalizzato(cliente, codart);
            if (cursor.moveToFirst()) {
                prezzo = cursor.getDouble(cursor.getColumnIndex("prezzo"));
                if (prezzo==0)  {
                    cursortemp = dbHelper.selectlistinoprodotto(codlistuno, codart);
                    if (cursortemp.moveToFirst()) {
                        prezzo = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                        PrezzoListino = prezzo;
                        DecimalFormat df = new DecimalFormat();
                        df.applyPattern("##,###,###.###");
                        df.setGroupingUsed(true);
                        m_pre.setText(df.format(prezzo));
                    }
                    if (prezzo==0) {
                        cursortemp = dbHelper.selectlistinoprodotto("999", codart);
                        if (cursortemp.moveToFirst()) {
                            prezzo = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                            PrezzoListino = prezzo;
                            DecimalFormat df = new DecimalFormat();
                            df.applyPattern("##,###,###.###");
                            df.setGroupingUsed(true);
                            m_pre.setText(df.format(prezzo));
                        }
                        else {
                            cursortemp = dbHelper.selectlistinoprodotto("001", codart);
                            if (cursortemp.moveToFirst()) {
                                prezzo = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                                PrezzoListino = prezzo;
                                DecimalFormat df = new DecimalFormat();
                                df.applyPattern("##,###,###.###");
                                df.setGroupingUsed(true);
                                m_pre.setText(df.format(prezzo));
                            }
                        }
                    }
                }

                // Whatever the chain found, 0 included, becomes both the displayed price and
                // PrezzoListino.
                PrezzoListino = prezzo;
                DecimalFormat df = new DecimalFormat();
                df.applyPattern("##,###,###.###");
                df.setGroupingUsed(true);
                m_pre.setText(df.format(prezzo));

                // A personalized row also supplies both discounts, replacing the trattamento value
                // in sconto1.
                sconto1 = cursor.getDouble(cursor.getColumnIndex("scuno"));
                sconto2 = cursor.getDouble(cursor.getColumnIndex("scdue"));
                EditTextSconto1.setText(sconto1+"");
                EditTextSconto2.setText(sconto2+"");
            }
            else {
                // Same chain for the billing customer's personalized row when the customer has
                // none.
                cursor = dbHelper.selectlistinopersonalizzato(codfatt, codart);
                if (cursor.moveToFirst()) {
                    prezzo = cursor.getDouble(cursor.getColumnIndex("prezzo"));
                    if (prezzo==0)  {
                        cursortemp = dbHelper.selectlistinoprodotto(codlistuno, codart);
                        if (cursortemp.moveToFirst()) {
                            prezzo = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                            PrezzoListino = prezzo;
                            DecimalFormat df = new DecimalFormat();
                            df.applyPattern("##,###,###.###");
                            df.setGroupingUsed(true);
                            m_pre.setText(df.format(prezzo));
                        }
                        if (prezzo==0) {
                            cursortemp = dbHelper.selectlistinoprodotto("999", codart);
                            if (cursortemp.moveToFirst()) {
                                prezzo = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                                PrezzoListino = prezzo;
                                DecimalFormat df = new DecimalFormat();
                                df.applyPattern("##,###,###.###");
                                df.setGroupingUsed(true);
                                m_pre.setText(df.format(prezzo));
                            }
                            else {
                                cursortemp = dbHelper.selectlistinoprodotto("001", codart);
                                if (cursortemp.moveToFirst()) {
                                    prezzo = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                                    PrezzoListino = prezzo;
                                    DecimalFormat df = new DecimalFormat();
                                    df.applyPattern("##,###,###.###");
                                    df.setGroupingUsed(true);
                                    m_pre.setText(df.format(prezzo));
                                }
                            }
                        }
                    }

                    PrezzoListino = prezzo;
                    DecimalFormat df = new DecimalFormat();
                    df.applyPattern("##,###,###.###");
                    df.setGroupingUsed(true);
                    m_pre.setText(df.format(prezzo));

                    sconto1 = cursor.getDouble(cursor.getColumnIndex("scuno"));
                    sconto2 = cursor.getDouble(cursor.getColumnIndex("scdue"));
                    EditTextSconto1.setText(sconto1+"");
                    EditTextSconto2.setText(sconto2+"");
                }
                else {
                    // No personalized price: discounts come from selectsconto by article, then by
                    // discount group and subgroup, then by group alone. The group steps run only
                    // when either code is not empty. These locals shadow the trimmed fields and
                    // are read untrimmed. A product row must exist here, because the cursor
                    // position is not checked.
                    cursor = dbHelper.selectprodotto(codart);
                    cursor.moveToFirst();
                    String grupposconto = cursor.getString(cursor.getColumnIndex("grupposconto"));
                    String sottogrupposconto = cursor.getString(cursor.getColumnIndex("sottgrupposconto"));
                    cursor = dbHelper.selectsconto(cliente, codart);
                    if (cursor.moveToFirst()) {
                        sconto1 = cursor.getDouble(cursor.getColumnIndex("sconto1"));
                        sconto2 = cursor.getDouble(cursor.getColumnIndex("sconto2"));
                        EditTextSconto1.setText(sconto1 + "");
                        EditTextSconto2.setText(sconto2 + "");
                    }
                    else {
                        if (grupposconto.compareTo("") != 0 || sottogrupposconto.compareTo("") != 0) {
                            cursor = dbHelper.selectsconto(cliente, grupposconto, sottogrupposconto);
                            if (cursor.moveToFirst()) {
                                sconto1 = cursor.getDouble(cursor.getColumnIndex("sconto1"));
                                sconto2 = cursor.getDouble(cursor.getColumnIndex("sconto2"));
                                EditTextSconto1.setText(sconto1 + "");
                                EditTextSconto2.setText(sconto2 + "");
                            }
                            else {
                                cursor = dbHelper.selectsconto(cliente, grupposconto, "");
                                if (cursor.moveToFirst()) {
                                    sconto1 = cursor.getDouble(cursor.getColumnIndex("sconto1"));
                                    sconto2 = cursor.getDouble(cursor.getColumnIndex("sconto2"));
                                    EditTextSconto1.setText(sconto1+"");
                                    EditTextSconto2.setText(sconto2+"");
                                }
                            }
                        }
                    }

                    // Price from list codlistuno, then "999", then "001" only when "999" has no
                    // row. When no list has a row, the price field and PrezzoListino keep their
                    // previous values.
                    try {
                        cursortemp = dbHelper.selectlistinoprodotto(codlistuno, codart);
                    }
                    catch (Exception ex) {
                        ex.toString();
                    }
                    if (cursortemp.moveToFirst()) {
                        prezzo = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                        PrezzoListino = prezzo;
                        DecimalFormat df = new DecimalFormat();
                        df.applyPattern("##,###,###.###");
                        df.setGroupingUsed(true);
                        m_pre.setText(df.format(prezzo));
                    } else {
                        prezzo=0.0D;
                    }
                    if (prezzo==0) {
                        cursortemp = dbHelper.selectlistinoprodotto("999", codart);
                        if (cursortemp.moveToFirst()) {
                            prezzo = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                            PrezzoListino = prezzo;
                            DecimalFormat df = new DecimalFormat();
                            df.applyPattern("##,###,###.###");
                            df.setGroupingUsed(true);
                            m_pre.setText(df.format(prezzo));
                        }
                        else {
                            cursortemp = dbHelper.selectlistinoprodotto("001", codart);
                            if (cursortemp.moveToFirst()) {
                                prezzo = cursortemp.getDouble(cursortemp.getColumnIndex("prezzo"));
                                PrezzoListino = prezzo;
                                DecimalFormat df = new DecimalFormat();
                                df.applyPattern("##,###,###.###");
                                df.setGroupingUsed(true);
                                m_pre.setText(df.format(prezzo));
                            }
                        }
                    }
                }
            }

            // The last row of selectstorico replaces the displayed price but not PrezzoListino, so
            // the percentage check still compares against the list. For example, list 10 and
            // history 12 give a 20% change on an unchanged save, which the default limit of 50
            // accepts.
            if (prezzostorico) {
                cursor = dbHelper.selectstorico(cliente, codart);
                if (cursor.moveToLast()) {
                    try {
                        prezzo = cursor.getDouble(cursor.getColumnIndex("prezzo"));
                        DecimalFormat df = new DecimalFormat();
                        df.applyPattern("##,###,###.###");
                        df.setGroupingUsed(true);
                        m_pre.setText(df.format(prezzo));
                    } catch (Exception ex) {
                        ex.toString();
                    }
                }
            }

            // Likewise, the last history row fills sconto3 as text. msavListener parses it at save
            // time, and a value above 50 blocks the save.
            if (scontostorico) {
                cursor = dbHelper.selectstorico(cliente, codart);
                if (cursor.moveToLast()) {
                    try {
                        sconto3storico = cursor.getString(cursor.getColumnIndex("sconto3"));
                        EditTextSconto3.setText(sconto3storico);
                    } catch (Exception ex) {
                        ex.toString();
                    }
                }
            }
        }

        //STORICO VENDITE
        TextView Textview_data_1 = findViewById(R.id.TextViewData1);
        TextView Textview_data_2 = findViewById(R.id.TextViewData2);
        TextView Textview_data_3 = findViewById(R.id.TextViewData3);
        TextView TextViewQuantita1 = findViewById(R.id.TextViewQuantita1);
        TextView TextViewQuantita2 = findViewById(R.id.TextViewQuantita2);
        TextView TextViewQuantita3 = findViewById(R.id.TextViewQuantita3);
        String datastorico;
        String qtastorico;
        // Shows up to three rows from selectstoricodesc, in the order returned, each with date and
        // quantity. Missing rows hide their views, and with no rows the whole block, heading
        // included, is hidden.
        cursor = dbHelper.selectstoricodesc(cliente, codart.trim());
        if (cursor.moveToFirst()) {
            datastorico = cursor.getString(cursor.getColumnIndex("datadoc"));
            qtastorico = cursor.getString(cursor.getColumnIndex("qta"));
            Textview_data_1.setText(datastorico);
            TextViewQuantita1.setText(qtastorico);
            if (cursor.moveToNext()) {
                datastorico = cursor.getString(cursor.getColumnIndex("datadoc"));
                qtastorico = cursor.getString(cursor.getColumnIndex("qta"));
                Textview_data_2.setText(datastorico);
                TextViewQuantita2.setText(qtastorico);
            }
            else {
                Textview_data_2.setVisibility(View.GONE);
                Textview_data_3.setVisibility(View.GONE);
                TextViewQuantita2.setVisibility(View.GONE);
                TextViewQuantita3.setVisibility(View.GONE);
            }
            if (cursor.moveToNext()) {
                datastorico = cursor.getString(cursor.getColumnIndex("datadoc"));
                qtastorico = cursor.getString(cursor.getColumnIndex("qta"));
                Textview_data_3.setText(datastorico);
                TextViewQuantita3.setText(qtastorico);
            }
            else {
                Textview_data_3.setVisibility(View.GONE);
                TextViewQuantita3.setVisibility(View.GONE);
            }
        }
        else {
            findViewById(R.id.TextViewStorico).setVisibility(View.GONE);
            Textview_data_1.setVisibility(View.GONE);
            Textview_data_2.setVisibility(View.GONE);
            Textview_data_3.setVisibility(View.GONE);
            TextViewQuantita1.setVisibility(View.GONE);
            TextViewQuantita2.setVisibility(View.GONE);
            TextViewQuantita3.setVisibility(View.GONE);
        }

        //PRODOTTI SUGGERITI
        Button ButtonSuggerito1 = findViewById(R.id.ButtonSuggerito1);
        // Pressing a suggestion first saves the current line through the confirm button; on
        // success, prodotti() opens the suggested code. Text without a newline makes substring
        // throw, and the full text is kept.
        ButtonSuggerito1.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                prodottosuccessivo=true;
                prodottosuggerito = ButtonSuggerito1.getText().toString();
                try {
                    prodottosuggerito = prodottosuggerito.substring(0, prodottosuggerito.indexOf("\n"));
                }
                catch (Exception ignored) {
                }
                Button confart = findViewById(R.id.confart);
                confart.performClick();
            }
        });
        Button ButtonSuggerito2 = findViewById(R.id.ButtonSuggerito2);
        // Same behaviour as the first suggestion button, for the second slot.
        ButtonSuggerito2.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                prodottosuccessivo=true;
                prodottosuggerito = ButtonSuggerito2.getText().toString();
                try {
                    prodottosuggerito = prodottosuggerito.substring(0, prodottosuggerito.indexOf("\n"));
                }
                catch (Exception ignored) {
                }
                Button confart = findViewById(R.id.confart);
                confart.performClick();
            }
        });
        Button ButtonSuggerito3 = findViewById(R.id.ButtonSuggerito3);
        // Same behaviour for the third slot.
        ButtonSuggerito3.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                prodottosuccessivo=true;
                prodottosuggerito = ButtonSuggerito3.getText().toString();
                try {
                    prodottosuggerito = prodottosuggerito.substring(0, prodottosuggerito.indexOf("\n"));
                }
                catch (Exception ignored) {
                }
                Button confart = findViewById(R.id.confart);
                confart.performClick();
            }
        });
        TextView TextViewSuggeriti = findViewById(R.id.TextViewSuggeriti);
        // Counts how many suggestion buttons were filled, at most three.
        int count=0;

        // Suggerisce i prodotti presenti negli stessi documenti dello storico, non ancora inseriti
        cursor = dbHelper.selectstoricoprodotto(codart.trim());
        // Document numbers of history rows for this product are joined into a quoted list for
        // selectstoricowherenumdoc. For example, 12 and 15 give '12', '15' once the trailing comma
        // and space are cut.
        if (cursor.moveToFirst()) {
            String elenconumdoc="";
            do {
                elenconumdoc+="'" + cursor.getString(cursor.getColumnIndex("numdoc")) + "', ";
            }
            while (cursor.moveToNext());
            try {
                elenconumdoc = elenconumdoc.substring(0, elenconumdoc.length()-2);
            }
            catch (Exception ex) {
                ex.toString();
            }

            // Products from those documents are suggested in the order returned. The current
            // product is skipped, as is any code for which selecttemp(codprod) returns a row, and
            // the loop stops at the third.
            cursor = dbHelper.selectstoricowherenumdoc(elenconumdoc);
            if (cursor.moveToFirst()) {
                do {
                    String codprod;
                    String descrizioneprod = "";
                    codprod = cursor.getString(cursor.getColumnIndex("codprod"));
                    cursor.getString(cursor.getColumnIndex("qtatotale"));
                    Cursor cursorprodotto = dbHelper.selectprodotto(codprod);
                    if (cursorprodotto.moveToFirst()) {
                        descrizioneprod = cursorprodotto.getString(cursorprodotto.getColumnIndex("descrizione")).trim();
                    }
                    if (!codprod.equals(codart)) {
                        cursortemp = dbHelper.selecttemp(codprod);
                        if (!cursortemp.moveToFirst()) {
                            count++;
                            if (count==1) {
                                ButtonSuggerito1.setText(codprod + "\n" + descrizioneprod);
                            }
                            if (count==2) {
                                ButtonSuggerito2.setText(codprod + "\n" + descrizioneprod);
                            }
                            if (count==3) {
                                ButtonSuggerito3.setText(codprod + "\n" + descrizioneprod);
                                break;
                            }
                        }
                    }
                }
                while (cursor.moveToNext());
            }
            // Unfilled buttons are hidden; when none was filled, the heading is hidden too.
            if (count==0) {
                ButtonSuggerito1.setVisibility(View.GONE);
                ButtonSuggerito2.setVisibility(View.GONE);
                ButtonSuggerito3.setVisibility(View.GONE);
                TextViewSuggeriti.setVisibility(View.GONE);
            }
            if (count==1) {
                ButtonSuggerito2.setVisibility(View.GONE);
                ButtonSuggerito3.setVisibility(View.GONE);
            }
            if (count==2) {
                ButtonSuggerito3.setVisibility(View.GONE);
            }
        }
        else {
            ButtonSuggerito1.setVisibility(View.GONE);
            ButtonSuggerito2.setVisibility(View.GONE);
            ButtonSuggerito3.setVisibility(View.GONE);
            TextViewSuggeriti.setVisibility(View.GONE);
        }

        // The extras may carry a quantity to prefill. With unit "N" it is cut to a whole number,
        // so 3.0 shows "3" and 2.7 shows "2"; otherwise it is shown as a double, such as "2.5".
        // Missing extras throw inside the try and leave appendautomatico false.
        try {
            Bundle extras1 = getIntent().getExtras();
            appendautomatico = extras1.getBoolean("appendautomatico");
            double quantita = extras1.getDouble("quantita");

            if(quantita > 0) {
                String um = ""+m_UM.getText();
                if (um.equals("N"))
                    m_qta.setText(String.valueOf((int)quantita));
                else
                    m_qta.setText(String.valueOf(quantita));
            }

            // An automatic append takes dates and pieces from extras.
            if (appendautomatico) {
                datascadenza = extras1.getString("datascadenza");
                pezzi = extras1.getDouble("pezzi");
                dataproduzione = extras1.getString("dataproduz");
            }
        }
        catch (Exception ignored) {
        }

        // The automatic save runs the full confirm logic. Validation still applies, so a refused
        // line stays on screen with its message.
        if (appendautomatico) {
            Button confart = findViewById(R.id.confart);
            confart.performClick();
        }
    }

    /**
     * Adds one to the quantity as an integer. Text that is not a plain integer, such as "2,5" or
     * an empty field, counts as 0, so the result is 1.
     */
    OnClickListener mpiuListener = new OnClickListener() {
        public void onClick(View v) {
            EditText quantita = findViewById(R.id.EditQta);
            String qtasring = " 0";
            try {
                qtasring = " " + quantita.getText();
            }
            catch (Exception ignored) {
            }
            qtasring = qtasring.trim();
            int qtaint = 0;
            try {
                qtaint = Integer.parseInt(qtasring);
            }
            catch (Exception xe) {
            }
            qtaint++;
            qtasring = String.valueOf(qtaint);

            quantita.setText(qtasring);
        }
    };

    /**
     * Subtracts one, never going below 0: "3" gives "2", while "0" and an empty field give "0".
     */
    OnClickListener mmenoListener = new OnClickListener() {
        public void onClick(View v) {
            EditText quantita = findViewById(R.id.EditQta);
            String qtasring = " 0";
            try {
                qtasring = " " + quantita.getText();
            }
            catch (Exception ignored) {
            }
            qtasring = qtasring.trim();
            int qtaint = 0;
            try {
                qtaint = Integer.parseInt(qtasring);
            }
            catch (Exception xe) {
            }
            qtaint--;
            if (qtaint < 0) qtaint = 0;
            qtasring = String.valueOf(qtaint);

            quantita.setText(qtasring);
        }
    };

    /**
     * Same increment for the substituted quantity field.
     */
    OnClickListener mpiuListener2 = new OnClickListener() {
        public void onClick(View v) {
            String qtasring = " 0";
            try {
                qtasring = " " + EditTextSostituito.getText();
            }
            catch (Exception ignored) {
            }
            qtasring = qtasring.trim();
            int qtaint = 0;
            try {
                qtaint = Integer.parseInt(qtasring);
            }
            catch (Exception xe) {
            }
            qtaint++;
            qtasring = String.valueOf(qtaint);

            EditTextSostituito.setText(qtasring);
        }
    };

    /**
     * Same clamped decrement for the substituted quantity.
     */
    OnClickListener mmenoListener2 = new OnClickListener() {
        public void onClick(View v) {
            String qtasring = " 0";
            try {
                qtasring = " " + EditTextSostituito.getText();
            }
            catch (Exception ignored) {
            }
            qtasring = qtasring.trim();
            int qtaint = 0;
            try {
                qtaint = Integer.parseInt(qtasring);
            }
            catch (Exception xe) {
            }
            qtaint--;
            if (qtaint < 0) qtaint = 0;
            qtasring = String.valueOf(qtaint);

            EditTextSostituito.setText(qtasring);
        }
    };

    /**
     * Closes the screen without saving.
     */
    OnClickListener mBListener = new OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Validates and saves the line. Views are looked up again into locals that shadow the fields,
     * while m_prod and m_lotto are reassigned as fields. All values are parsed first; the save
     * runs only when every rule passes, and the error chain at the end reports the first rule that
     * failed.
     */
    OnClickListener msavListener = new View.OnClickListener() {
        public void onClick(View v) {
            m_prod = findViewById(R.id.editdespro);
            TextView m_gia = findViewById(R.id.Editgiac);
            EditText m_pre = findViewById(R.id.EditCodice);
            EditText m_qta = findViewById(R.id.EditQta);
            TextView m_UM = findViewById(R.id.textUM);
            m_lotto = findViewById(R.id.EditLotto);
            Spinner m_causale = findViewById(R.id.spinnerCausale);

            Boolean qtanondecimale = false;

            double qta = 0;
            String temp = "";
            String um = "";

            // Commas become dots before parsing, so "2,5" reads as 2.5. With unit "N", any
            // separator makes the quantity invalid, even in "2,0"; other units accept decimals.
            // Unparsable text leaves qta at 0, which the qta > 0 rule rejects.
            um = um + m_UM.getText();
            temp = temp + m_qta.getText();

            temp = temp.replace(",", ".");
            if (um.equals("N") && temp.contains(".")) {
                qtanondecimale = false;
            } else {
                qtanondecimale = true;
            }

            try {
                qta = Double.parseDouble(temp.trim());
            } catch (Exception ex) {
                ex.toString();
            }

            // The substituted quantity follows the same rules; an empty field gives 0.
            double sostituito = 0;
            String temp1 = "";
            temp1 = temp1 + EditTextSostituito.getText();

            Boolean sostituitonondecimale;
            temp1 = temp1.replace(",", ".");
            if (um.equals("N") && temp1.contains(".")) {
                sostituitonondecimale = false;
            }
            else {
                sostituitonondecimale = true;
            }
            try {
                sostituito = Double.parseDouble(temp1.trim());
            } catch (Exception ignored) {

            }

            Boolean sostituitoinferiore = false;
            // The substituted quantity may equal the sold one: 5 and 5 pass, giving a net quantity
            // of 0 in the amount below.
            if(sostituito <= qta) {
                sostituitoinferiore = true;
            }
            else {
                sostituitoinferiore = false;
            }

            // Percentage change against PrezzoListino: list 10 with typed 12 gives 20, and typed 8
            // also gives 20 because the sign is dropped. Unparsable price text leaves prezzo 0
            // with percentage 0, and the price rule rejects it unless tipo is "G".
            double prezzo = 0;
            double percentualevariazione = 0;
            String temp2 = "";
            temp2 = temp2 + m_pre.getText();
            temp2 = temp2.replace(",", ".");
            try {
                prezzo = Double.parseDouble(temp2.trim());
                if (prezzo != PrezzoListino) {
                    variazioneprezzosconto=true;
                    percentualevariazione = ((prezzo - PrezzoListino) / PrezzoListino) * 100;
                    percentualevariazione = Math.abs(percentualevariazione);
                }
            } catch (Exception ex) {
                percentualevariazione = 0;
            }

            // The lot is read from the field as typed, so a change there decides which temporary
            // row is updated.
            lotto = "";
            lotto = lotto + m_lotto.getText();

            // Takes the selected entry's first letter. An empty entry makes substring throw, which
            // leaves "" and leads to the toast below.
            causale = m_causale.getSelectedItem().toString();
            try {
                causale=causale.substring(0,1);
            }
            catch (Exception ignored) {
            }

            if (causale.equals("")) {
                Toast toast = Toast.makeText(detprodotto.this, "Selezionare una causale valida.", Toast.LENGTH_LONG);
                toast.show();
            }
            else {
                // sconto3 changes only when its text parses; empty or invalid text keeps the
                // previous value. A non-zero sconto3 counts as a price change.
                String temp3 = "";
                temp3 = temp3 + EditTextSconto3.getText();
                temp3 = temp3.replace(",", ".");
                try {
                    sconto3 = Double.parseDouble(temp3.trim());
                    if(sconto3!=0) variazioneprezzosconto=true;
                } catch (Exception ignored) {
                }

                String temp4 = "";
                temp4 = temp4 + EditTextSconto1.getText();
                temp4 = temp4.replace(",", ".");
                try {
                    sconto1 = Double.parseDouble(temp4.trim());
                } catch (Exception ex) {
                    ex.toString();
                    // An empty field shows the hint "0" and saves no discount.
                    sconto1 = 0.0;
                }


                String temp5 = "";
                temp5 = temp5 + EditTextSconto2.getText();
                temp5 = temp5.replace(",", ".");
                try {
                    sconto2 = Double.parseDouble(temp5.trim());
                } catch (Exception ex) {
                    ex.toString();
                    // An empty field shows the hint "0" and saves no discount.
                    sconto2 = 0.0;
                }

                // VAT: a customer exemption code that sorts after "000" as a string sets iva to 0,
                // and "RS1" or "RS2" then take aliquotaRSM from the product. A code of "000" or
                // lower, empty included, keeps iva from the product or the stored row. The
                // customer row must exist, because its position is not checked.
                cursor = dbHelper.selectcliente(cliente);
                cursor.moveToFirst();
                String esenzioneiva = cursor.getString(cursor.getColumnIndex("codesenzIVA"));
                esenzioneiva = esenzioneiva.trim();

                int valriva = 0;
                if (esenzioneiva.compareTo("000") > 0) {
                    valriva = 0;iva=valriva;
                }
                if(esenzioneiva.equals("RS1") || esenzioneiva.equals("RS2")) {
                    cursor = dbHelper.selectprodotto(codart);
                    if (cursor.moveToFirst()) {
                        valriva = cursor.getInt(cursor.getColumnIndex("aliquotaRSM"));iva=valriva;
                    }
                }


                // The discounts apply in cascade on (qta - sostituito) * prezzo. For example, 10
                // sold, 2 substituted and price 5 give 40; sconto1 10 gives 36, sconto2 5 gives
                // 34.2, and sconto3 0 leaves 34.2, which rounds to 34.2.
                double imporigalordo = (qta-sostituito) * prezzo;
                Double importorigafinale = (imporigalordo - (imporigalordo / 100 * sconto1));
                importorigafinale = importorigafinale - (importorigafinale / 100 * sconto2);
                importorigafinale = importorigafinale - (importorigafinale / 100 * sconto3);
                importorigafinale = ArrotondaDueDecimali(importorigafinale);

                cursor = dbHelper.selectidentificativi();
                // This is the same settings column as gestionelotto, read again when saving. Tipo
                // "O" never uses lots, so it keeps 0.
                int lottoincalce = 0;
                if (cursor.moveToFirst() && !tipo.equals("O")) {
                    lottoincalce = cursor.getInt(cursor.getColumnIndex("lotto"));
                }

                // Save rules: price above 0 unless tipo is "G", qta above 0, sconto3 at most 50,
                // whole numbers for unit "N", substituted not above qta, and a price change within
                // percentualevariazioneprezzo. The lot clause accepts any lot when the setting is
                // 0 and needs a non-empty lot when it is 1; any other setting value rejects every
                // lot.
                if ((prezzo > 0 || (prezzo <= 0 && tipo.equals("G"))) && qta > 0 && sconto3 <= 50 && qtanondecimale && sostituitonondecimale && sostituitoinferiore && ((lotto.compareTo("") != 0 && lottoincalce == 1) || (lotto.compareTo("") == 0 && lottoincalce == 0) || (lotto.compareTo("") != 0 && lottoincalce == 0)) && percentualevariazioneprezzo>=percentualevariazione) {
                    // The row is looked up again with the causale and lot as they are now. When
                    // none matches, progressivo and numdoc keep the values set by aggiornaDati.
                    cursortemp = dbHelper.selecttemp(codart, causale, lotto);
                    if (cursortemp.moveToFirst()) {
                        progressivo = cursortemp.getInt(cursortemp.getColumnIndex("_id"));
                        numdoc = cursortemp.getInt(cursortemp.getColumnIndex("numdoc"));
                    }
                    // Null dates, which come from missing extras, are stored as empty strings.
                    if (datascadenza==null) datascadenza="";
                    if (dataproduzione==null) dataproduzione="";
                    // Stock is checked only for the remaining cases. A line is saved at once when
                    // the quantity fits the stock, when tipo is O or causale is S, R or E, when
                    // GiacenzeNegative is "No", or when the save is automatic. For other cases,
                    // "Si" or an empty value asks for confirmation and "Bloccato" refuses. Any
                    // other value does nothing.
                    if (qta <= giacenza || tipo.compareTo("O") == 0 || causale.compareTo("S") == 0 || causale.compareTo("R") == 0 || causale.compareTo("E") == 0 || GiacenzeNegative.equals("No") || appendautomatico) {
                        // A new row gets numdoc 0, while an update keeps the row's _id and numdoc.
                        // With appendautomatico, a new row is appended even when one was found.
                        if (progressivo == -1 || appendautomatico) {
                            dbHelper.appendtemp(tipo, 0, codart, lotto, qta, sostituito, prezzo, causale, um, "", iva, sconto1, sconto2, sconto3, importorigafinale, datascadenza, variazioneprezzosconto, false, dataproduzione, pezzi);
                        }
                        else {
                            dbHelper.updatetemp(progressivo, tipo, numdoc, codart, lotto, qta, sostituito, prezzo, causale, um, "", iva, sconto1, sconto2, sconto3, importorigafinale, datascadenza, variazioneprezzosconto, false, dataproduzione, pezzi);
                        }
                        // Closed before prodotti(), which either closes this screen or starts
                        // another one.
                        dbHelper.close();
                        prodotti();
                    }
                    else if (GiacenzeNegative.equals("Si") || GiacenzeNegative.equals("")) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(detprodotto.this);
                        builder1.setMessage("La quantità inserita è superiore alla giacenza del prodotto. Continuare comunque?");
                        builder1.setTitle("Giacenza insufficiente");
                        builder1.setCancelable(false);

                        // Final copies are needed because qta, prezzo and the other locals are
                        // reassigned above. iva, the discounts, lotto and the dates are fields,
                        // read when the user answers after this method has returned.
                        final String causalefinale = causale;
                        final double qtafinale = qta;
                        final double sostituitofinale = sostituito;
                        final double prezzofinale = prezzo;
                        final String umfinale = um;
                        final Double importofinale = importorigafinale;
                        builder1.setPositiveButton(
                                "SI",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Confirming saves as in the direct path and then also
                                        // finishes this screen. appendautomatico never reaches
                                        // this dialog, because it passes the stock check.
                                        if (progressivo == -1) {
                                            dbHelper.appendtemp(tipo, 0, codart, lotto, qtafinale, sostituitofinale, prezzofinale, causalefinale, umfinale, "", iva, sconto1, sconto2, sconto3, importofinale, datascadenza,variazioneprezzosconto, false, dataproduzione, pezzi);
                                        }
                                        else {
                                            dbHelper.updatetemp(progressivo, tipo, numdoc, codart, lotto, qtafinale, sostituitofinale, prezzofinale, causalefinale, umfinale, "", iva, sconto1, sconto2, sconto3, importofinale, datascadenza, variazioneprezzosconto, false, dataproduzione, pezzi);
                                        }
                                        dbHelper.close();
                                        prodotti();
                                        finish();
                                        dialog.cancel();
                                    }
                                });

                        // Declining keeps the form open for changes, and nothing is saved.
                        builder1.setNegativeButton(
                                "NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }
                    else if (GiacenzeNegative.equals("Bloccato")) {
                        MessaggioGiacenzaNegativaBloccata();
                    }
                }
                // Reports one failed rule, in this order: price, sconto3, missing lot, quantity,
                // whole-number quantity, whole-number substituted, substituted above quantity,
                // price change. When all rules pass, none of these branches matches.
                if (prezzo <= 0 && !tipo.equals("G")) {
                    m_pre.requestFocus();
                    MessaggioErrorePrezzo();
                } else if (sconto3 > 50) {
                    EditTextSconto3.requestFocus();
                    MessaggioErroreSconto();
                } else if (lotto.compareTo("") == 0 && lottoincalce == 1) {
                    m_lotto.requestFocus();
                    MessaggioErroreLotto();
                } else if (qta <= 0) {
                    m_qta.requestFocus();
                    MessaggioErroreQta();
                } else if (!qtanondecimale) {
                    m_qta.requestFocus();
                    MessaggioErroreQtaDecimale();
                } else if (!sostituitonondecimale) {
                    m_qta.requestFocus();
                    MessaggioErroreSostituitoDecimale();
                } else if (!sostituitoinferiore) {
                    m_qta.requestFocus();
                    MessaggioErroreSostituitoSuperioreQta();
                } else if (percentualevariazioneprezzo < percentualevariazione) {
                    MessaggioErrorePercentualeVariazionePrezzo();
                }
            }
        }
    };

    /**
     * Each Messaggio method below shows one long toast naming the rule that stopped the save.
     */
    void MessaggioErrorePercentualeVariazionePrezzo() {
        Toast toast = Toast.makeText(detprodotto.this, "Impossibile procedere, verificare percentuale variazione prezzo.", Toast.LENGTH_LONG);
        toast.show();
    }

    void MessaggioGiacenzaNegativaBloccata() {
        Toast toast = Toast.makeText(detprodotto.this, "Impossibile procedere con giacenza negativa.", Toast.LENGTH_LONG);
        toast.show();
    }

    void MessaggioErroreSconto() {
        Toast toast = Toast.makeText(detprodotto.this, "Sconto massimo consentito 50%.", Toast.LENGTH_LONG);
        toast.show();
    }

    void MessaggioErrorePrezzo() {
        Toast toast = Toast.makeText(detprodotto.this, "Inserire un prezzo valido.", Toast.LENGTH_LONG);
        toast.show();
    }

    void MessaggioErroreQta() {
        Toast toast = Toast.makeText(detprodotto.this, "Inserire una quantità valida.", Toast.LENGTH_LONG);
        toast.show();
    }

    void MessaggioErroreQtaDecimale() {
        Toast toast = Toast.makeText(detprodotto.this, "Inserire una quantità intera. Decimali non ammessi.", Toast.LENGTH_LONG);
        toast.show();
    }

    void MessaggioErroreSostituitoDecimale() {
        Toast toast = Toast.makeText(detprodotto.this, "Inserire una quantità sostituito intera. Decimali non ammessi.", Toast.LENGTH_LONG);
        toast.show();
    }

    void MessaggioErroreSostituitoSuperioreQta() {
        Toast toast = Toast.makeText(detprodotto.this, "Inserire una quantità sostituito inferiore o uguale alla quantità di vendita.", Toast.LENGTH_LONG);
        toast.show();
    }

    void MessaggioErroreLotto() {
        Toast toast = Toast.makeText(detprodotto.this, "Inserire il lotto.", Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Navigation after a save, chosen in this order. A pressed suggestion restarts this screen for
     * the suggested code. An automatic save stores codart as "ultimocodiceinserito" in the
     * "Preferenze" preferences and closes. Otherwise the product list opens: the catalogue variant
     * when tipovendita is "prevendita" and catalogo is on, else prodotti. lastposition is passed
     * back, with settaposizione 1 when it is 0 or more.
     */
    void prodotti() {
        if (!prodottosuccessivo) {
            if (appendautomatico) {
                SharedPreferences pref = getSharedPreferences("Preferenze", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("ultimocodiceinserito", codart);
                // commit writes synchronously, so the code is stored before finish() hands control
                // back.
                editor.commit();
                finish();
            }
            else {
                Intent intent;
                if (tipovendita.equals("prevendita") && catalogo) {
                    intent = new Intent(getApplicationContext(), ProdottiPrevendita.class);
                }
                else {
                    intent = new Intent(getApplicationContext(), prodotti.class);
                }
                intent.putExtra("tipo", tipo);
                intent.putExtra("codcons", cliente);
                intent.putExtra("tipovendita", tipovendita);
                intent.putExtra("lastposition", lastposition);
                intent.putExtra("riepilogodoc", riepilogodoc);
                if (lastposition >= 0) intent.putExtra("settaposizione", 1);
                // When the list activity is already in the task, CLEAR_TOP brings that instance
                // forward and removes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        else {
                // The suggested product opens with the current tipo, customer and lot; an empty
                // lot makes the new screen pick the first lot with positive stock. No causale or
                // riepilogodoc extra is put, so the new screen reads causale as null and
                // riepilogodoc as 0.
                Intent intent = new Intent(getApplicationContext(), detprodotto.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("codart", prodottosuggerito);
                intent.putExtra("tipo", tipo);
                intent.putExtra("codcons", cliente);
                intent.putExtra("lotto", lotto);
            intent.putExtra("tipovendita", tipovendita);
            intent.putExtra("lastposition", lastposition);
            if (lastposition >= 0) intent.putExtra("settaposizione", 1);
            startActivity(intent);
                finish();
        }
    }

    /**
     * Rounds a positive amount half up to two decimals by adding 0.005 and then cutting the extra
     * digits. Only the method of cutting depends on the SDK level.
     */
    double ArrotondaDueDecimali(double arrotondare) {
        double retr = 0D;

        // Up to Build.VERSION_CODES.O the cut is an int cast: 34.567 becomes 34.572, then 3457.2,
        // then 3457, giving 34.57. The cast truncates toward zero, so -1.234 gives -1.22, and it
        // saturates at the int range, capping results at 21474836.47.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            arrotondare += 0.005;
            arrotondare *= 100;
            retr = (int) (arrotondare);
            retr /= 100.0;
        } else {
            // Later levels format with at most two decimals and RoundingMode.DOWN, then parse
            // back: 34.567 becomes 34.572 and is formatted as "34.57". A locale comma separator is
            // turned into a dot first. If parsing still fails, the result keeps the added 0.005.
            retr = arrotondare + 0.005;

            DecimalFormat df = new DecimalFormat();
            df.applyPattern("########.##");
            df.setGroupingUsed(true);
            df.setRoundingMode(RoundingMode.DOWN);
            String formattato = df.format(retr);
            formattato = formattato.replace(",", ".");
            formattato = formattato.trim();
            try {
                retr = Double.parseDouble(formattato);
            } catch (NumberFormatException ignored) {

            }
        }
        return retr;
    }
}
