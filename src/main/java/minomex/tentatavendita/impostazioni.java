/*
 * Builds a settings form at runtime from the columns of the identificativi cursor, one field per
 * column except _id. A name listed in INTERI or TESTI gets an EditText, with a numeric keyboard
 * for INTERI, and every other column gets a CheckBox; each field is kept in campi under the
 * lower-case column name. Salva reads the fields back by name and writes them with
 * updateidentificativi when a row exists, or appendidentificativi otherwise, and then closes the
 * screen. A bad value shows a toast and keeps the screen open, and a "sbagliata" password flag
 * closes the screen before anything is built.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Impostazioni: i campi della riga di identificativi, modificabili e salvati con
 * updateidentificativi (appendidentificativi se la riga non c'e' ancora).
 * Aperta da verifica_password_impostazioni con l'extra flagpassword ("", "corretta", "sbagliata").
 */
public class impostazioni extends Activity {

    /**
     * Stays null when the wrong-password path finishes early, which is why onDestroy checks it.
     */
    private DbAdapter dbHelper;

    // colonne numeriche e di testo; tutte le altre sono interruttori (boolean)
    static final List<String> INTERI = Arrays.asList("nfatt", "nbollaval", "nprevendita", "nbollaqta", "nbollaconto",
            "dgt", "dgtintegrativo", "rettifica", "incasso", "xab", "riordino", "terminale", "mesistorico",
            "progressivoclientenuovo", "distanzamassima", "percentualevariazioneprezzo");
    /**
     * Text columns get an EditText with the default keyboard.
     */
    static final List<String> TESTI = Arrays.asList("codoperatore", "operatore", "targa", "password",
            "ultimoclientevisitato", "ordinamentoclienti", "giacenzenegative", "suffissodocumento",
            "copiebollat", "copiebollab", "copiebollag", "copiebollaf", "telefono");

    /**
     * Keyed by lower-case column name. When salva asks for a name with no column, the lookup gives
     * null, and the call on it throws; mSalvaListener turns that into the error toast.
     */
    HashMap<String, View> campi = new HashMap<String, View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String flagpassword = getIntent().getStringExtra("flagpassword");
        // Only "sbagliata" stops here; null, "" and "corretta" all go on to build the form.
        if ("sbagliata".equals(flagpassword)) {
            Toast.makeText(impostazioni.this, "Password errata.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setContentView(R.layout.impostazioni);

        Button esci = findViewById(R.id.esci);
        esci.setOnClickListener(mEsciListener);
        Button salva = findViewById(R.id.salva);
        salva.setOnClickListener(mSalvaListener);

        dbHelper = new DbAdapter(this);
        dbHelper.open();

        // un campo per ogni colonna della riga (vuoto se la riga non c'e')
        LinearLayout layoutcampi = findViewById(R.id.campi);
        Cursor cursor = dbHelper.selectidentificativi();
        // False when the table is empty; every field then starts empty or unchecked.
        boolean riga = cursor.moveToFirst();
        for (int c = 0; c < cursor.getColumnCount(); c++) {
            String colonna = cursor.getColumnName(c);
            if (colonna.equals("_id")) {
                continue;
            }
            // Null column values show as empty text or an unchecked box.
            String valore = riga && !cursor.isNull(c) ? cursor.getString(c) : "";
            View campo;
            if (INTERI.contains(colonna.toLowerCase()) || TESTI.contains(colonna.toLowerCase())) {
                TextView etichetta = new TextView(this);
                etichetta.setText(colonna);
                layoutcampi.addView(etichetta);
                EditText testo = new EditText(this);
                testo.setSingleLine(true);
                if (INTERI.contains(colonna.toLowerCase())) {
                    testo.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                testo.setText(valore);
                campo = testo;
            } else {
                CheckBox interruttore = new CheckBox(this);
                interruttore.setText(colonna);
                // Only the text "1" checks the box: a stored 1 reads as "1", while 0 or null leave
                // it unchecked.
                interruttore.setChecked(valore.equals("1"));
                campo = interruttore;
            }
            layoutcampi.addView(campo);
            // Lower-casing the key keeps it aligned with the names used by salva.
            campi.put(colonna.toLowerCase(), campo);
        }
        cursor.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early finish, in which the adapter was never created.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    View.OnClickListener mEsciListener = new View.OnClickListener() {
        public void onClick(View view) {
            finish();
        }
    };

    View.OnClickListener mSalvaListener = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                // finish runs only when salva returned without throwing, so a failed save keeps
                // the user's input on screen.
                salva();
                finish();
            } catch (RuntimeException e) {
                Toast.makeText(impostazioni.this, "Impossibile salvare. Verificare i valori inseriti.", Toast.LENGTH_LONG).show();
            }
        }
    };

    void salva() {
        // Row existence is checked again at save time, which decides between update and append.
        Cursor cursor = dbHelper.selectidentificativi();
        boolean riga = cursor.moveToFirst();
        cursor.close();
        if (riga) {
            // Arguments are positional and must follow updateidentificativi's parameter order.
            // Each value is read by column name through intero, testo or si, according to its
            // kind.
            dbHelper.updateidentificativi(intero("nfatt"), intero("nbollaval"), intero("nprevendita"), intero("nbollaqta"),
                    intero("nbollaconto"), intero("dgt"), intero("dgtintegrativo"), intero("rettifica"), intero("incasso"),
                    intero("xab"), testo("codoperatore"), testo("operatore"), testo("targa"), testo("password"),
                    intero("riordino"), intero("terminale"), si("tv"), si("pv"), si("storico"), si("lotto"),
                    si("variazioneprezzosconto"), si("stampaordine"), si("sospesofattura"), si("sagra"), si("catalogo"),
                    si("prezzostorico"), si("scontostorico"), si("txincassi"), si("suggeriti"), si("stampasaldoattuale"),
                    si("controllogiacenze"), si("dgtmanuale"), intero("mesistorico"), si("stampepercodice"),
                    testo("ultimoclientevisitato"), testo("ordinamentoclienti"), testo("giacenzenegative"),
                    si("numerazioneseparata"), si("noblackmark"), si("bloccofinegiornata"), si("nosostituito"),
                    si("descrizionesuduerighe"), testo("suffissodocumento"), intero("progressivoclientenuovo"),
                    si("sistemamovimenti"), testo("copiebollat"), testo("copiebollab"), testo("copiebollag"),
                    testo("copiebollaf"), si("gps"), intero("distanzamassima"), testo("telefono"), si("barcode2d"),
                    si("nofincatura"), si("codiceesteso"), si("modificasconti"), si("lottoopzionale"), si("reboot"),
                    si("trasmetticonpassword"), si("prefissoinlettere"), si("incassisolovisualizzazione"),
                    si("azzeragiacenzedopotrasmissione"), intero("percentualevariazioneprezzo"));
        } else {
            // Same values in the same order as the update, for a table that has no row yet.
            dbHelper.appendidentificativi(intero("nfatt"), intero("nbollaval"), intero("nprevendita"), intero("nbollaqta"),
                    intero("nbollaconto"), intero("dgt"), intero("dgtintegrativo"), intero("rettifica"), intero("incasso"),
                    intero("xab"), testo("codoperatore"), testo("operatore"), testo("targa"), testo("password"),
                    intero("riordino"), intero("terminale"), si("tv"), si("pv"), si("storico"), si("lotto"),
                    si("variazioneprezzosconto"), si("stampaordine"), si("sospesofattura"), si("sagra"), si("catalogo"),
                    si("prezzostorico"), si("scontostorico"), si("txincassi"), si("suggeriti"), si("stampasaldoattuale"),
                    si("controllogiacenze"), si("dgtmanuale"), intero("mesistorico"), si("stampepercodice"),
                    testo("ultimoclientevisitato"), testo("ordinamentoclienti"), testo("giacenzenegative"),
                    si("numerazioneseparata"), si("noblackmark"), si("bloccofinegiornata"), si("nosostituito"),
                    si("descrizionesuduerighe"), testo("suffissodocumento"), intero("progressivoclientenuovo"),
                    si("sistemamovimenti"), testo("copiebollat"), testo("copiebollab"), testo("copiebollag"),
                    testo("copiebollaf"), si("gps"), intero("distanzamassima"), testo("telefono"), si("barcode2d"),
                    si("nofincatura"), si("codiceesteso"), si("modificasconti"), si("lottoopzionale"), si("reboot"),
                    si("trasmetticonpassword"), si("prefissoinlettere"), si("incassisolovisualizzazione"),
                    si("azzeragiacenzedopotrasmissione"), intero("percentualevariazioneprezzo"));
        }
    }

    // campo vuoto -> 0
    Integer intero(String colonna) {
        // Example: " 12 " gives 12 and "" gives 0. "1a", or a number outside the int range, throws
        // NumberFormatException.
        String valore = testo(colonna).trim();
        return valore.equals("") ? 0 : Integer.valueOf(valore);
    }

    String testo(String colonna) {
        // The cast requires the name to be an INTERI or TESTI column; a checkbox column here
        // throws ClassCastException.
        return ((EditText) campi.get(colonna)).getText().toString();
    }

    Boolean si(String colonna) {
        // The cast requires a column that was built as a checkbox, which means it is in neither
        // list.
        return ((CheckBox) campi.get(colonna)).isChecked();
    }
}
