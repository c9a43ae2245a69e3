/*
 * Builds a fixed-width text export of the sales data held in the local database, writes it as
 * dapc.txt at the root of external storage, and then waits for a marker file before closing out
 * the period. onCreate reads the terminal settings, calls esporta once, and starts a Handler loop
 * that calls LoopSpia every five seconds. esporta writes sections in a set order: start tag,
 * identifiers, notes, document headers, document rows, collections, end tag. When spia.dat
 * appears, AppendStorico copies document rows into the history, SistemaMovimenti prunes that
 * history, empties the working tables, rolls stock over and backs up the export, and the activity
 * finishes.
 */
package minomex.tentatavendita;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TrasmissioneLocale  extends AppCompatActivity {

    /**
     * Receives the full text of dapc.txt inside SistemaMovimenti just before it is written to the
     * backup copy; no other method of the class reads it.
     */
    String contenuto = "";
    //campi file destinazione
    String terminale;
    /**
     * Header-record fields: esporta overwrites them for each row of cursortesta, and each ends up
     * holding the cut, fixed-width text for one slot of an *ORDT line. numdoc and tipodoc are
     * reused by the row and collection sections, while the note loop declares its own local
     * tipodoc and numdoc and so leaves these fields untouched.
     */
    String tipodoc;
    String numdoc;
    String codconsegna;
    String codfatturazione;
    String dataemissione;
    String oraemissione;
    String imponibile1;
    String iva1;
    String imponibile2;
    String iva2;
    String imponibile3;
    String iva3;
    String imponibile4;
    String iva4;
    String imponibile5;
    String iva5;
    String totomaggio;
    String totarrotondamento;
    String totdapagare;
    String totincassato;
    String condpag;
    String sconto1;
    String sconto2;
    String esenziva;
    String codcessionario;
    String nddtmadre;
    String dataddtmadre;
    String totsconto;
    String suffisso;
    String totincassatodasospeso;
    /**
     * Read from the codoperatore column in esporta; an empty value stops the export. Once the
     * first header has been formatted it holds exactly three characters, and the row section
     * writes that shaped value into every *ORDR line.
     */
    String codagente;
    String pagine;
    String record;
    String piva;
    //File kraft
    String kraft;

    /**
     * Row-record fields filled once per row of cursorrighe; each numeric one becomes a digit
     * string with an implied decimal point, and each text one a slice of fixed width.
     */
    String rigdoc;
    String causale;
    String codprod;
    String qta1;
    String qta2;
    String qta3;
    String qta4;
    String um1;
    String um2;
    String um;
    String iva;
    String prezzo;
    String scuno;
    String scdue;
    String imporiga;
    /**
     * Becomes "S" when the stored integer is above zero and "N" otherwise, so the output is always
     * one character.
     */
    String variazioneprezzosconto;
    String lotto;
    String sctre;
    String scpromozionale;
    String scvalore;
    //riga 2
    String pagina;
    /**
     * Three-character position of a row inside its document, built from the running counter
     * singolariga.
     */
    String numriga;

    /**
     * Loaded from the identifiers in onCreate before esporta runs, because esporta reads it to
     * decide whether a negative minimum stock blocks the export. It stays false unless the stored
     * flag is exactly 1.
     */
    boolean controllogiacenze=false;

    /**
     * Both cursors are assigned and walked only inside esporta; they are fields, but no other
     * method reads them.
     */
    Cursor cursortesta;
    Cursor cursorrighe;

    /**
     * Opened in onCreate before esporta is called; every query and every SQL statement of the
     * class goes through it.
     */
    private DbAdapter dbHelper;
    /**
     * Posts mStatusChecker. It is created after esporta has returned, so the export is always
     * finished before the first marker check.
     */
    private Handler mHandler;

    /**
     * Delay in milliseconds between two checks for spia.dat.
     */
    private int mInterval = 5000; // 5000 milliseconds

//inizio spia
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                LoopSpia();
            } finally {
// 100% guarantee that this always happens, even if
// your update method throws an exception
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };


    /**
     * Reads the terminal code and the stock-check flag, runs the export once, and then starts the
     * marker loop. All of this happens synchronously on the main thread inside onCreate, so the
     * file is fully written before the activity is first drawn.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.trasmissione_locale);

        Button btnIndietro = findViewById(R.id.ButtonIndietro);
        btnIndietro.setOnClickListener(mIndietroListener);

        dbHelper = new DbAdapter(this);
        dbHelper.open();
        // Only the first row of the identifiers is read; if the table is empty, terminale stays
        // null and controllogiacenze keeps its default false.
        Cursor i=dbHelper.selectidentificativi();
        if (i.moveToFirst()) {
            terminale = i.getString(i.getColumnIndex("terminale"));
            // The terminal code is cut to its last three characters after padding, so a stored "7"
            // gives a three-character code ending in 7. esporta re-reads the column and shapes it
            // again the same way.
            terminale = NuovaTrasmissione.IntpadLeft(terminale.trim(),50);
            terminale = terminale.substring(terminale.length()-3);
            // Only the value 1 enables the stock check; 0 or any other integer leaves it off.
            if(i.getInt(i.getColumnIndex("controllogiacenze"))==1){
                controllogiacenze=true;
            }
        }

        // The success toast is shown only when esporta returns true; each failure path shows its
        // own message from inside esporta.
        if(esporta()){
            Toast.makeText(TrasmissioneLocale.this, "Generazione file avvenuta con successo.", Toast.LENGTH_LONG).show();
        }

        // The Handler has to exist before startRepeatingTask runs, because the first run already
        // posts the next one through mHandler. A Handler built with no argument uses the looper of
        // the current thread, here the main thread, so every later LoopSpia call runs on the UI
        // thread.
        mHandler = new Handler();
        startRepeatingTask();

    }

    /**
     * The back button only closes the activity; the queued marker check is then removed in
     * onDestroy.
     */
    View.OnClickListener mIndietroListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Writes dapc.txt and reports whether the export went ahead. It returns false when the stock
     * check fails or the agent code is empty. In every other path without an exception it returns
     * true, including the case with no headers and no collections, where no file is opened. Each
     * value is trimmed, padded to 50 (100 for notes) and cut with substring to a fixed width, so
     * every record has a set length. IOExceptions are rethrown as RuntimeException after the
     * finally block closes the stream.
     */
    public Boolean esporta(){
        // When the query returns no row the minimum stock stays 0.0, which passes the check below.
        Cursor cursoregiacenzaminima=dbHelper.selectgiacenzaminima();
        Double giacenzaminima=0.0;
        if(cursoregiacenzaminima.moveToFirst()){
            giacenzaminima=cursoregiacenzaminima.getDouble(cursoregiacenzaminima.getColumnIndex("giacenzaminima"));
        }
        // Because & binds tighter than |, this reads (giacenzaminima >= 0 and check on) or check
        // off. With the check off the stock value is ignored; with it on, -2.0 blocks the export
        // and 0.0 lets it through.
        if(giacenzaminima>=0.0&controllogiacenze|!controllogiacenze){
            OutputStream outs = null;
            try {
                cursortesta = dbHelper.selecttestate();
                cursortesta.moveToFirst();
                Cursor cursorincassi = dbHelper.selectincassi();

                // The non-short-circuit | runs both moveToFirst calls, so both cursors are
                // positioned. The file is produced when headers or collections exist; notes alone
                // do not start an export.
                if (cursortesta.moveToFirst() | cursorincassi.moveToFirst()) {
                    // The identifiers are queried again because codagente is set only here. This
                    // also overwrites terminale with the raw column value, which is why it is
                    // shaped to three characters again below.
                    Cursor i = dbHelper.selectidentificativi();
                    if (i.moveToFirst()) {
                        codagente = i.getString(i.getColumnIndex("codoperatore"));
                        terminale = i.getString(i.getColumnIndex("terminale"));
                    }
                    // An empty agent code returns before the output stream is created, so an
                    // earlier dapc.txt is left as it was.
                    if (codagente.equals("") == true) {
                        Toast.makeText(TrasmissioneLocale.this, "Verificare il codice agente. Impossibile proseguire con l'esportazione.", Toast.LENGTH_LONG).show();
                        return false;
                    } else {
                        File root = Environment.getExternalStorageDirectory();

                        ScriviLog("inizio esportazione dati");

                        // FileOutputStream without the append flag truncates any earlier dapc.txt,
                        // so each run replaces the whole export.
                        File file = new File(root, "dapc.txt");
                        outs = new FileOutputStream(file);
                        //inizio file
                        outs.write("*INIZIO\r\n".getBytes());
                        //identifrivativi
                        terminale = NuovaTrasmissione.IntpadLeft(terminale.trim(), 50);
                        terminale = terminale.substring(terminale.length() - 3);
                        // The *IDEN tag line carries the terminal code and is followed by a line
                        // holding only that code.
                        String identificativi = "*IDEN" + terminale + "\r\n" + terminale + "\r\n";
                        outs.write(identificativi.getBytes());

                        String codicetarget = "*TARG" + terminale + "\r\n";
                        outs.write(codicetarget.getBytes());

                        // Personal identifiers: counters keep their last N characters after left
                        // padding, and text keeps its first N after right padding, so each slot
                        // has a fixed width whatever the stored length. Trimming before padding
                        // keeps stray spaces from shifting the slices.
                        Cursor j = dbHelper.selectidentificativi();
                        if (j.moveToFirst()) {
                            String targa = j.getString(j.getColumnIndex("targa"));
                            targa = NuovaTrasmissione.padRight(targa.trim(), 50);
                            targa = targa.substring(0, 8);
                            String operatore = j.getString(j.getColumnIndex("operatore"));
                            operatore = NuovaTrasmissione.padRight(operatore.trim(), 50);
                            operatore = operatore.substring(0, 6);
                            String progressivoterminale = terminale;
                            // Drops the first of the three terminal characters, leaving a
                            // two-character value.
                            progressivoterminale = progressivoterminale.substring(1);
                            String ultimafattura = j.getString(j.getColumnIndex("nfatt"));
                            ultimafattura = NuovaTrasmissione.IntpadLeft(ultimafattura.trim(), 50);
                            ultimafattura = ultimafattura.substring(ultimafattura.length() - 5);
                            String ultimabollaval = j.getString(j.getColumnIndex("nbollaval"));
                            ultimabollaval = NuovaTrasmissione.IntpadLeft(ultimabollaval.trim(), 50);
                            ultimabollaval = ultimabollaval.substring(ultimabollaval.length() - 5);
                            String ultimabollaconto = j.getString(j.getColumnIndex("nbollaconto"));
                            ultimabollaconto = NuovaTrasmissione.IntpadLeft(ultimabollaconto.trim(), 50);
                            ultimabollaconto = ultimabollaconto.substring(ultimabollaconto.length() - 5);
                            String ultimoincasso = j.getString(j.getColumnIndex("incasso"));
                            ultimoincasso = NuovaTrasmissione.IntpadLeft(ultimoincasso.trim(), 50);
                            ultimoincasso = ultimoincasso.substring(ultimoincasso.length() - 5);
                            String ultimepromozioni = j.getString(j.getColumnIndex("xab"));
                            ultimepromozioni = NuovaTrasmissione.IntpadLeft(ultimepromozioni.trim(), 50);
                            ultimepromozioni = ultimepromozioni.substring(ultimepromozioni.length() - 5);
                            String ultimaintegrazione = j.getString(j.getColumnIndex("dgtintegrativo"));
                            ultimaintegrazione = NuovaTrasmissione.IntpadLeft(ultimaintegrazione.trim(), 50);
                            ultimaintegrazione = ultimaintegrazione.substring(ultimaintegrazione.length() - 5);
                            String ultimarettifica = j.getString(j.getColumnIndex("rettifica"));
                            ultimarettifica = NuovaTrasmissione.IntpadLeft(ultimarettifica.trim(), 50);
                            ultimarettifica = ultimarettifica.substring(ultimarettifica.length() - 7);
                            String ultimodgt = j.getString(j.getColumnIndex("dgt"));
                            ultimodgt = NuovaTrasmissione.IntpadLeft(ultimodgt.trim(), 50);
                            ultimodgt = ultimodgt.substring(ultimodgt.length() - 8);
                            // Fixed ten-character value written as-is, not read from the database.
                            String limitecreditoautomezzo = "0000000000";
                            // This slot is filled from the codoperatore column and cut to its last
                            // three characters.
                            String limitecreditooperatore = j.getString(j.getColumnIndex("codoperatore"));
                            limitecreditooperatore = NuovaTrasmissione.IntpadLeft(limitecreditooperatore.trim(), 50);
                            limitecreditooperatore = limitecreditooperatore.substring(limitecreditooperatore.length() - 3);
                            String filler = "                       ";
                            Calendar cal = Calendar.getInstance();//prende la data sistema
                            // yyMMdd already gives six characters, so the pad-and-cut to six that
                            // follows leaves the value unchanged.
                            SimpleDateFormat sdfdata = new SimpleDateFormat("yyMMdd");
                            String datascaricomagazzino = sdfdata.format(cal.getTime());//formatta la data
                            datascaricomagazzino = datascaricomagazzino.trim();
                            datascaricomagazzino = NuovaTrasmissione.padRight(datascaricomagazzino, 50).substring(0, 6);

                            // The fields are joined with no separators, so a field's position is
                            // the sum of all the widths before it. Changing any single width or
                            // the order shifts every later slot of the line.
                            String identificativipers = targa + operatore + progressivoterminale + "       " + ultimafattura + ultimabollaval + ultimabollaconto + ultimoincasso + ultimepromozioni + ultimoincasso + ultimaintegrazione + ultimarettifica + ultimodgt + limitecreditoautomezzo + limitecreditooperatore + filler + datascaricomagazzino + "\r\n";
                            outs.write(identificativipers.getBytes());
                        }
                        // The *NOLI tag line comes directly before the note records; note lines
                        // have no tag of their own.
                        String codicetargethost = "*NOLI" + terminale + "\r\n";
                        outs.write(codicetargethost.getBytes());

                        //NOTE
                        Cursor r = dbHelper.selectnote();
                        // Each note becomes terminale (3) + tipodoc (1) + numdoc (6) + tiponota
                        // (1) + nota (80), 91 characters before CRLF. The tipodoc and numdoc
                        // declared in this loop are locals that shadow the fields.
                        if (r.moveToFirst()) {
                            do {
                                //prendo i dati
                                String tipodoc = r.getString(r.getColumnIndex("tipodoc"));
                                tipodoc = NuovaTrasmissione.padRight(tipodoc.trim(), 50);
                                tipodoc = tipodoc.substring(0, 1);
                                String numdoc = r.getString(r.getColumnIndex("numdoc"));
                                numdoc = NuovaTrasmissione.IntpadLeft(numdoc.trim(), 50);
                                numdoc = numdoc.substring(numdoc.length() - 6);
                                String tiponota = r.getString(r.getColumnIndex("tiponota"));
                                tiponota = NuovaTrasmissione.padRight(tiponota.trim(), 50);
                                tiponota = tiponota.substring(0, 1);
                                String nota = r.getString(r.getColumnIndex("nota"));
                                // Padded to 100 rather than 50 so that the 80-character cut has
                                // enough length; longer notes are truncated at 80.
                                nota = NuovaTrasmissione.padRight(nota.trim(), 100);
                                nota = nota.substring(0, 80);
                                //compongo la nota
                                String rigatestanote = terminale + tipodoc + numdoc + tiponota + nota;
                                //stringa ovvero riga da scrivere
                                rigatestanote = rigatestanote + "\r\n";
                                outs.write(rigatestanote.getBytes());
                            } while (r.moveToNext());
                        }
                        //testate

                        if ((cursortesta.moveToFirst())) {
                            // The *ORDT tag is written only when at least one header exists, and
                            // all header lines follow it.
                            String intestazionetesta = "*ORDT" + terminale + "\r\n";
                            outs.write(intestazionetesta.getBytes());
                            do {
                                tipodoc = cursortesta.getString(cursortesta.getColumnIndex("tipodoc"));
                                // Uses padLeft and keeps the last character, where the note
                                // section keeps the first after padRight; for a one-character code
                                // both give the same character.
                                tipodoc = NuovaTrasmissione.padLeft(tipodoc.trim(), 50);
                                tipodoc = tipodoc.substring(tipodoc.length() - 1);
                                numdoc = cursortesta.getString(cursortesta.getColumnIndex("numdoc"));
                                numdoc = NuovaTrasmissione.IntpadLeft(numdoc.trim(), 50);
                                numdoc = numdoc.substring(numdoc.length() - 6);
                                codconsegna = cursortesta.getString(cursortesta.getColumnIndex("codconsegna"));
                                codconsegna = NuovaTrasmissione.padRight(codconsegna.trim(), 50);
                                codconsegna = codconsegna.substring(0, 10);
                                codfatturazione = cursortesta.getString(cursortesta.getColumnIndex("codfatturazione"));
                                codfatturazione = NuovaTrasmissione.padRight(codfatturazione.trim(), 50);
                                codfatturazione = codfatturazione.substring(0, 10);
                                dataemissione = cursortesta.getString(cursortesta.getColumnIndex("dataemissione"));
                                // Reorders a dd/MM/yyyy value into yyyyMMdd by slicing from the
                                // end: the last four characters, then the two before the second
                                // separator, then the two at length-10 and length-9. Counting from
                                // the end ignores any prefix before the date, but the value needs
                                // at least ten characters.
                                dataemissione = dataemissione.substring(dataemissione.length() - 4) + dataemissione.substring(dataemissione.length() - 7, dataemissione.length() - 5) + dataemissione.substring(dataemissione.length() - 10, dataemissione.length() - 8);
                                oraemissione = cursortesta.getString(cursortesta.getColumnIndex("oraemissione"));
                                // Only the colons are removed, so the width follows the stored
                                // time: HH:mm gives four characters and HH:mm:ss gives six. This
                                // is the one header slot that is not cut to a fixed width.
                                oraemissione = oraemissione.replace(":", "");
                                // Each amount is split at its first dot. The integer part keeps
                                // its last six characters after left padding and the decimal part
                                // its first two after right padding, giving eight characters with
                                // an implied point. "123.4" splits into "123" and "4". For "15",
                                // indexOf returns -1, substring(0,-1) throws, and the catch uses
                                // "15" with decimals "0". Extra decimals are truncated, not
                                // rounded, and integer digits beyond six are dropped from the
                                // left.
                                imponibile1 = cursortesta.getString(cursortesta.getColumnIndex("imponibile1"));
                                String integer = "";
                                String mantissa = "";
                                try {
                                    integer = imponibile1.substring(0, imponibile1.indexOf("."));
                                    mantissa = imponibile1.substring(imponibile1.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = imponibile1;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                imponibile1 = integer + mantissa;
                                // iva1 uses the same split but keeps two integer and two decimal
                                // characters, four in all; "22.0" gives integer "22" and decimals
                                // "0".
                                iva1 = cursortesta.getString(cursortesta.getColumnIndex("iva1"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = iva1.substring(0, iva1.indexOf("."));
                                    mantissa = iva1.substring(iva1.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = iva1;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 2);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                iva1 = integer + mantissa;
                                // imponibile2 to imponibile5 and iva2 to iva5 repeat the same pair
                                // of widths, eight and four characters, in alternation.
                                imponibile2 = cursortesta.getString(cursortesta.getColumnIndex("imponibile2"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = imponibile2.substring(0, imponibile2.indexOf("."));
                                    mantissa = imponibile2.substring(imponibile2.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = imponibile2;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                imponibile2 = integer + mantissa;
                                iva2 = cursortesta.getString(cursortesta.getColumnIndex("iva2"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = iva2.substring(0, iva2.indexOf("."));
                                    mantissa = iva2.substring(iva2.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = iva2;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 2);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                iva2 = integer + mantissa;
                                imponibile3 = cursortesta.getString(cursortesta.getColumnIndex("imponibile3"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = imponibile3.substring(0, imponibile3.indexOf("."));
                                    mantissa = imponibile3.substring(imponibile3.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = imponibile3;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                imponibile3 = integer + mantissa;
                                iva3 = cursortesta.getString(cursortesta.getColumnIndex("iva3"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = iva3.substring(0, iva3.indexOf("."));
                                    mantissa = iva3.substring(iva3.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = iva3;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 2);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                iva3 = integer + mantissa;
                                imponibile4 = cursortesta.getString(cursortesta.getColumnIndex("imponibile4"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = imponibile4.substring(0, imponibile4.indexOf("."));
                                    mantissa = imponibile4.substring(imponibile4.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = imponibile4;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                imponibile4 = integer + mantissa;
                                iva4 = cursortesta.getString(cursortesta.getColumnIndex("iva4"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = iva4.substring(0, iva4.indexOf("."));
                                    mantissa = iva4.substring(iva4.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = iva4;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 2);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                iva4 = integer + mantissa;
                                imponibile5 = cursortesta.getString(cursortesta.getColumnIndex("imponibile5"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = imponibile5.substring(0, imponibile5.indexOf("."));
                                    mantissa = imponibile5.substring(imponibile5.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = imponibile5;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                imponibile5 = integer + mantissa;
                                iva5 = cursortesta.getString(cursortesta.getColumnIndex("iva5"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = iva5.substring(0, iva5.indexOf("."));
                                    mantissa = iva5.substring(iva5.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = iva5;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 2);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                iva5 = integer + mantissa;
                                // totomaggio uses the six-plus-two layout, eight characters.
                                totomaggio = cursortesta.getString(cursortesta.getColumnIndex("totomaggio"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = totomaggio.substring(0, totomaggio.indexOf("."));
                                    mantissa = totomaggio.substring(totomaggio.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = totomaggio;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                totomaggio = integer + mantissa;
                                // totarrotondamento keeps only three integer characters, five in
                                // all, so it is narrower than the other totals.
                                totarrotondamento = cursortesta.getString(cursortesta.getColumnIndex("totarrotondamento"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = totarrotondamento.substring(0, totarrotondamento.indexOf("."));
                                    mantissa = totarrotondamento.substring(totarrotondamento.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = totarrotondamento;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 3);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                totarrotondamento = integer + mantissa;
                                // totdapagare and totincassato use the six-plus-two layout, eight
                                // characters each.
                                totdapagare = cursortesta.getString(cursortesta.getColumnIndex("totdapagare"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = totdapagare.substring(0, totdapagare.indexOf("."));
                                    mantissa = totdapagare.substring(totdapagare.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = totdapagare;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                totdapagare = integer + mantissa;
                                totincassato = cursortesta.getString(cursortesta.getColumnIndex("totincassato"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = totincassato.substring(0, totincassato.indexOf("."));
                                    mantissa = totincassato.substring(totincassato.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = totincassato;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                totincassato = integer + mantissa;
                                // condpag is treated as text: its first five characters after
                                // right padding.
                                condpag = cursortesta.getString(cursortesta.getColumnIndex("condpag"));
                                condpag = NuovaTrasmissione.padRight(condpag.trim(), 50);
                                condpag = condpag.substring(0, 5);
                                // sconto1 and sconto2 use the two-plus-two layout, so for a value
                                // of 100 or more only the last two integer digits survive: "100.0"
                                // keeps "00" plus its decimals.
                                sconto1 = cursortesta.getString(cursortesta.getColumnIndex("sconto1"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = sconto1.substring(0, sconto1.indexOf("."));
                                    mantissa = sconto1.substring(sconto1.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = sconto1;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 2);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                sconto1 = integer + mantissa;
                                sconto2 = cursortesta.getString(cursortesta.getColumnIndex("sconto2"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = sconto2.substring(0, sconto2.indexOf("."));
                                    mantissa = sconto2.substring(sconto2.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = sconto2;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 2);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                sconto2 = integer + mantissa;
                                // esenziva is text cut to its first three characters.
                                esenziva = cursortesta.getString(cursortesta.getColumnIndex("esenziva"));
                                esenziva = NuovaTrasmissione.padRight(esenziva.trim(), 50);
                                esenziva = esenziva.substring(0, 3);
                                // Read inside its own try, so any failure, such as a null value
                                // failing on trim, yields six spaces instead of stopping the
                                // export.
                                try {
                                    codcessionario = cursortesta.getString(cursortesta.getColumnIndex("codcessionario"));
                                    codcessionario = NuovaTrasmissione.padRight(codcessionario.trim(), 50).substring(0, 6);
                                } catch (Exception e) {
                                    codcessionario = "      ";
                                    e.toString();
                                }
                                // nddtmadre keeps the last six characters after left padding, like
                                // numdoc.
                                nddtmadre = cursortesta.getString(cursortesta.getColumnIndex("nddtmadre"));
                                nddtmadre = NuovaTrasmissione.IntpadLeft(nddtmadre.trim(), 50);
                                nddtmadre = nddtmadre.substring(nddtmadre.length() - 6);
                                // Uses the same end-relative slicing as dataemissione, but a
                                // failure here, such as a null or short value, gives eight zeros.
                                dataddtmadre = cursortesta.getString(cursortesta.getColumnIndex("dataddtmadre"));
                                try {
                                    dataddtmadre = dataddtmadre.substring(dataddtmadre.length() - 4) + dataddtmadre.substring(dataddtmadre.length() - 7, dataddtmadre.length() - 5) + dataddtmadre.substring(dataddtmadre.length() - 10, dataddtmadre.length() - 8);
                                } catch (Exception e) {
                                    dataddtmadre = "00000000";
                                }
                                // totsconto and totincassatodasospeso use the six-plus-two layout,
                                // eight characters each.
                                totsconto = cursortesta.getString(cursortesta.getColumnIndex("totsconto"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = totsconto.substring(0, totsconto.indexOf("."));
                                    mantissa = totsconto.substring(totsconto.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = totsconto;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                totsconto = integer + mantissa;
                                // suffisso is text cut to its first two characters.
                                suffisso = cursortesta.getString(cursortesta.getColumnIndex("suffisso"));
                                suffisso = NuovaTrasmissione.padRight(suffisso.trim(), 50);
                                suffisso = suffisso.substring(0, 2);
                                totincassatodasospeso = cursortesta.getString(cursortesta.getColumnIndex("totincassatodasospeso"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = totincassatodasospeso.substring(0, totincassatodasospeso.indexOf("."));
                                    mantissa = totincassatodasospeso.substring(totincassatodasospeso.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = totincassatodasospeso;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                totincassatodasospeso = integer + mantissa;
                                // Cut to at most three characters, then padded back to exactly
                                // three. The field keeps this shaped value after the loop, and the
                                // row section writes it. When no header exists, the rows receive
                                // the value read from the identifiers without this shaping.
                                codagente = NuovaTrasmissione.padRight(codagente, 3).substring(0, 3).trim();
                                codagente = NuovaTrasmissione.padRight(codagente.trim(), 50);
                                codagente = codagente.substring(0, 3);
                                // pagine keeps its last two characters and record its last three,
                                // both after left padding.
                                pagine = cursortesta.getString(cursortesta.getColumnIndex("pagine"));
                                pagine = NuovaTrasmissione.IntpadLeft(pagine.trim(), 50);
                                pagine = pagine.substring(pagine.length() - 2);
                                record = cursortesta.getString(cursortesta.getColumnIndex("record"));
                                record = NuovaTrasmissione.IntpadLeft(record.trim(), 50);
                                record = record.substring(record.length() - 3);
                                // piva is cut to its first eleven characters and kraft to its
                                // first eight.
                                piva = cursortesta.getString(cursortesta.getColumnIndex("piva"));
                                piva = NuovaTrasmissione.padRight(piva.trim(), 50);
                                piva = piva.substring(0, 11);
                                kraft = cursortesta.getString(cursortesta.getColumnIndex("kraft"));
                                kraft = NuovaTrasmissione.padRight(kraft.trim(), 50);
                                kraft = kraft.substring(0, 8);
                                //compongo la stringa

                                String rigatesta = terminale + tipodoc + numdoc + codconsegna + codfatturazione + dataemissione + oraemissione + imponibile1 + iva1 + imponibile2 + iva2 + imponibile3 + iva3 + imponibile4 + iva4 + imponibile5 + iva5 + totomaggio + totarrotondamento + totdapagare + totincassato + condpag + sconto1 + sconto2 + esenziva + codcessionario + nddtmadre + dataddtmadre + totsconto + suffisso + totincassatodasospeso + codagente + pagine + record + piva + kraft;

                                // Every record in the export ends with CRLF. getBytes uses the
                                // platform default charset, so non-ASCII characters can change the
                                // byte length of a line but not its character count.
                                rigatesta = rigatesta + "\r\n";
                                //scritto sul file
                                outs.write(rigatesta.getBytes());

                            } while (cursortesta.moveToNext());
                        }
                        //righe
                        cursorrighe = dbHelper.selectrighe();
                        // The *ORDR tag and the row records are written only when selectrighe
                        // returns rows.
                        if (cursorrighe.moveToFirst()) {
                            String intestazionerighe = "*ORDR" + terminale + "\r\n";
                            outs.write(intestazionerighe.getBytes());
                            // The previous row's keys start empty, and a cut numdoc always has six
                            // characters, so the first row never matches and always starts the
                            // counter at zero.
                            String vecchionumdoc = "";
                            String vecchiarigdoc = "";
                            int singolariga = 0;
                            do {
                                //provo il compare
                                rigdoc = cursorrighe.getString(cursorrighe.getColumnIndex("rigdoc"));
                                // rigdoc keeps the last character after left padding and is
                                // compared, together with numdoc, to find where a document
                                // changes.
                                rigdoc = NuovaTrasmissione.padLeft(rigdoc.trim(), 50);
                                rigdoc = rigdoc.substring(rigdoc.length() - 1);
                                numdoc = cursorrighe.getString(cursorrighe.getColumnIndex("numdoc"));
                                numdoc = NuovaTrasmissione.IntpadLeft(numdoc.trim(), 50);
                                numdoc = numdoc.substring(numdoc.length() - 6);
                                // The counter carries on only when both numdoc and rigdoc match
                                // the previous row, and restarts otherwise. Rows arriving as A, A,
                                // B, A are numbered 1, 2, 1, 1, so numbering within a document is
                                // consecutive only when the query returns that document's rows
                                // next to each other. The non-short-circuit & evaluates both
                                // comparisons.
                                if (vecchionumdoc.compareTo(numdoc) == 0 & rigdoc.compareTo(vecchiarigdoc) == 0) {

                                } else {
                                    singolariga = 0;
                                }
                                // causale keeps its first character and codprod its first six.
                                causale = cursorrighe.getString(cursorrighe.getColumnIndex("causale"));
                                causale = NuovaTrasmissione.padRight(causale.trim(), 50);
                                causale = causale.substring(0, 1);
                                codprod = cursorrighe.getString(cursorrighe.getColumnIndex("codprod"));
                                codprod = NuovaTrasmissione.padRight(codprod.trim(), 50);
                                codprod = codprod.substring(0, 6);
                                qta1 = cursorrighe.getString(cursorrighe.getColumnIndex("qta1"));
                                String integer = "";
                                String mantissa = "";
                                try {
                                    integer = qta1.substring(0, qta1.indexOf("."));
                                    mantissa = qta1.substring(qta1.indexOf(".") + 1);
                                } catch (Exception x) {
                                    integer = qta1;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                // Quantities can be negative. After padding, the minus sign may
                                // sit anywhere in the string, so it is replaced by "0" and a
                                // single "-" is placed before the last three characters. Keeping
                                // the last four then leaves a sign plus three integer characters.
                                // A positive value simply keeps its last four. With three
                                // decimals, qta1 is always seven characters.
                                if (integer.contains("-")) {
                                    integer = integer.replace("-", "0");
                                    integer = "-" + integer.substring(integer.length() - 3, integer.length());
                                }
                                integer = integer.substring(integer.length() - 4);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 3);
                                qta1 = integer + mantissa;
                                um1 = cursorrighe.getString(cursorrighe.getColumnIndex("um1"));
                                um1 = NuovaTrasmissione.padRight(um1.trim(), 50);
                                um1 = um1.substring(0, 1);
                                um2 = cursorrighe.getString(cursorrighe.getColumnIndex("um2"));
                                um2 = NuovaTrasmissione.padRight(um2.trim(), 50);
                                um2 = um2.substring(0, 1);
                                // um is the first character of um1 followed by the first character
                                // of um2, two characters in all.
                                um = um1 + um2;
                                // iva on a row uses the two-plus-two layout, four characters.
                                iva = cursorrighe.getString(cursorrighe.getColumnIndex("iva"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = iva.substring(0, iva.indexOf("."));
                                    mantissa = iva.substring(iva.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = iva;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 2);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                iva = integer + mantissa;
                                // prezzo keeps four integer and three decimal characters, seven in
                                // all; unlike qta1 it has no sign handling.
                                prezzo = cursorrighe.getString(cursorrighe.getColumnIndex("prezzo"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = prezzo.substring(0, prezzo.indexOf("."));
                                    mantissa = prezzo.substring(prezzo.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = prezzo;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 4);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 3);
                                prezzo = integer + mantissa;
                                // scuno, scdue and sctre use the two-plus-two layout, four
                                // characters each.
                                scuno = cursorrighe.getString(cursorrighe.getColumnIndex("scuno"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = scuno.substring(0, scuno.indexOf("."));
                                    mantissa = scuno.substring(scuno.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = scuno;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 2);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                scuno = integer + mantissa;
                                scdue = cursorrighe.getString(cursorrighe.getColumnIndex("scdue"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = scdue.substring(0, scdue.indexOf("."));
                                    mantissa = scdue.substring(scdue.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = scdue;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 2);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                scdue = integer + mantissa;
                                // imporiga uses the six-plus-two layout, eight characters.
                                imporiga = cursorrighe.getString(cursorrighe.getColumnIndex("imporiga"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = imporiga.substring(0, imporiga.indexOf("."));
                                    mantissa = imporiga.substring(imporiga.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = imporiga;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                imporiga = integer + mantissa;
                                // The column is read as an integer; any positive value marks the
                                // row with "S".
                                if (cursorrighe.getInt(cursorrighe.getColumnIndex("variazioneprezzosconto")) > 0) {
                                    variazioneprezzosconto = "S";
                                } else {
                                    variazioneprezzosconto = "N";
                                }
                                lotto = cursorrighe.getString(cursorrighe.getColumnIndex("lotto"));
                                lotto = NuovaTrasmissione.padRight(lotto.trim(), 50);
                                // lotto is cut to its first fifteen characters.
                                lotto = lotto.substring(0, 15);
                                sctre = cursorrighe.getString(cursorrighe.getColumnIndex("sctre"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = sctre.substring(0, sctre.indexOf("."));
                                    mantissa = sctre.substring(sctre.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = sctre;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 2);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                sctre = integer + mantissa;
                                // Fixed zero strings of four and five characters, not read from
                                // the row.
                                scpromozionale = "0000";
                                scvalore = "00000";
                                // qta2 repeats the already formatted seven-character qta1. qta3
                                // and qta4 re-read the raw qta1 column and format it with six
                                // integer characters (a sign plus five when negative) and three
                                // decimals, nine characters each.
                                qta2 = qta1;
                                qta3 = cursorrighe.getString(cursorrighe.getColumnIndex("qta1"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = qta3.substring(0, qta3.indexOf("."));
                                    mantissa = qta3.substring(qta3.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = qta3;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                if (integer.contains("-")) {
                                    integer = integer.replace("-", "0");
                                    integer = "-" + integer.substring(integer.length() - 5, integer.length());
                                }
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 3);
                                qta3 = integer + mantissa;
                                qta4 = cursorrighe.getString(cursorrighe.getColumnIndex("qta1"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = qta4.substring(0, qta4.indexOf("."));
                                    mantissa = qta4.substring(qta4.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = qta4;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                if (integer.contains("-")) {
                                    integer = integer.replace("-", "0");
                                    integer = "-" + integer.substring(integer.length() - 5, integer.length());
                                }
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 3);
                                qta4 = integer + mantissa;
                                // The page is always "01", whatever the header's pagine value is.
                                pagina = "01";
                                // Incremented before formatting so the first row of a document
                                // gets 1; numriga keeps only the last three characters of the
                                // count.
                                singolariga++;
                                numriga = String.valueOf(singolariga);
                                numriga = NuovaTrasmissione.IntpadLeft(numriga.trim(), 50);
                                numriga = numriga.substring(numriga.length() - 3);
                                //si aggiungono il nbumero di pagine il filler e i 2 campi qta3 e qta4

                                String rigariga = rigdoc + numdoc + causale + codprod + qta1 + um + iva + prezzo + scuno + scdue + imporiga + variazioneprezzosconto + lotto + sctre + scpromozionale + scvalore + codagente + qta2 + pagina + numriga + "0000000" + qta3 + qta4;
                                // Row record width: 1+6+1+6+7+2+4+7+4+4+8+1+15+4+4+5+3+7+2+3+7+9+9
                                // = 119 characters before CRLF. The seven zeros between numriga
                                // and qta3 are a fixed filler.
                                rigariga = rigariga + "\r\n";
                                //scritto sul file
                                outs.write(rigariga.getBytes());
                                // The keys are saved after the write, so the next row is compared
                                // with this one.
                                vecchionumdoc = numdoc;
                                vecchiarigdoc = rigdoc;
                            } while (cursorrighe.moveToNext());
                        }
                        // The *INCA tag is written even when there are no collections, unlike the
                        // *ORDT and *ORDR tags.
                        String intestazioneinca = "*INCA" + terminale + "\r\n";
                        outs.write(intestazioneinca.getBytes());

                        // The collections are queried again, giving a fresh cursor that starts
                        // from the first row.
                        Cursor incasso = dbHelper.selectincassi();
                        if (incasso.moveToFirst()) {
                            do {
                                // codclie is cut to its first ten characters; this cut value is
                                // also the key for the customer lookup below.
                                String codiceconto = incasso.getString(incasso.getColumnIndex("codclie"));
                                codiceconto = NuovaTrasmissione.padRight(codiceconto.trim(), 50);
                                codiceconto = codiceconto.substring(0, 10);
                                // Once the slashes are removed, a ddMMyyyy value is reordered by
                                // substring(4), (2,4) and (0,2) into yyyyMMdd, and the pad-and-cut
                                // fixes it at eight characters.
                                String dataeffettuazione = incasso.getString(incasso.getColumnIndex("datadoc")).replace("/", "");
                                dataeffettuazione = dataeffettuazione.substring(4) + dataeffettuazione.substring(2, 4) + dataeffettuazione.substring(0, 2);
                                dataeffettuazione = NuovaTrasmissione.padRight(dataeffettuazione.trim(), 50).substring(0, 8);
                                numdoc = incasso.getString(incasso.getColumnIndex("numdoc"));
                                numdoc = NuovaTrasmissione.IntpadLeft(numdoc.trim(), 50);
                                numdoc = numdoc.substring(numdoc.length() - 6);
                                tipodoc = incasso.getString(incasso.getColumnIndex("tipodoc"));
                                tipodoc = NuovaTrasmissione.padLeft(tipodoc.trim(), 50);
                                tipodoc = tipodoc.substring(tipodoc.length() - 1);
                                String suffissoincasso = incasso.getString(incasso.getColumnIndex("suffdoc"));
                                suffissoincasso = NuovaTrasmissione.padLeft(suffissoincasso.trim(), 50);
                                suffissoincasso = suffissoincasso.substring(suffissoincasso.length() - 2);
                                //inizio stringa cossocenzioso
                                String segnoimportosospeso = incasso.getString(incasso.getColumnIndex("segnososp"));
                                segnoimportosospeso = NuovaTrasmissione.padLeft(segnoimportosospeso.trim(), 50);
                                segnoimportosospeso = segnoimportosospeso.substring(segnoimportosospeso.length() - 1);
                                String importo = incasso.getString(incasso.getColumnIndex("impsosp"));
                                // A leading "-" is stripped so the amount slot holds digits only.
                                // An empty value skips this check; later its split fails and the
                                // catch gives integer "" and decimals "0".
                                if (importo.equals("") == false) {
                                    if (importo.substring(0, 1).equals("-") == true) {
                                        importo = importo.substring(1);
                                    }
                                }
                                String integer = "";
                                String mantissa = "";
                                try {
                                    integer = importo.substring(0, importo.indexOf("."));
                                    mantissa = importo.substring(importo.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = importo;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                String importosospeso = integer + mantissa;
                                // codoper is cut to its first three characters.
                                String operatore = incasso.getString(incasso.getColumnIndex("codoper"));
                                operatore = NuovaTrasmissione.padRight(operatore.trim(), 50);
                                operatore = operatore.substring(0, 3);
                                //PARTE INCASSO
                                String dataincasso = incasso.getString(incasso.getColumnIndex("datainc")).replace("/", "");
                                dataincasso = dataincasso.substring(4) + dataincasso.substring(2, 4) + dataincasso.substring(0, 2);
                                dataincasso = NuovaTrasmissione.padRight(dataincasso.trim(), 50).substring(0, 8);
                                // The collected amount also carries its own one-character sign
                                // slot, and its value is stripped of a leading "-" in the same way
                                // as the suspended amount.
                                String segnoimportoincasso = incasso.getString(incasso.getColumnIndex("segnoinc"));
                                segnoimportoincasso = NuovaTrasmissione.padLeft(segnoimportoincasso.trim(), 50);
                                segnoimportoincasso = segnoimportoincasso.substring(segnoimportoincasso.length() - 1);
                                importo = incasso.getString(incasso.getColumnIndex("impinc"));
                                if (importo.equals("") == false) {
                                    if (importo.substring(0, 1).equals("-") == true) {
                                        importo = importo.substring(1);
                                    }
                                }
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = importo.substring(0, importo.indexOf("."));
                                    mantissa = importo.substring(importo.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = importo;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                importo = integer + mantissa;
                                // codoperinc is cut to its first three characters.
                                String operatoreincasso = incasso.getString(incasso.getColumnIndex("codoperinc"));
                                operatoreincasso = NuovaTrasmissione.padRight(operatoreincasso.trim(), 50);
                                operatoreincasso = operatoreincasso.substring(0, 3);
                                //conclusione stringa cossocenzioso
                                //inizio mezzo di pagamento
                                String numeroassegno = incasso.getString(incasso.getColumnIndex("numasse"));
                                numeroassegno = NuovaTrasmissione.padRight(numeroassegno.trim(), 50);
                                numeroassegno = numeroassegno.substring(0, 18);
                                String codicezona = incasso.getString(incasso.getColumnIndex("zonacomp"));
                                codicezona = NuovaTrasmissione.padRight(codicezona.trim(), 50);
                                codicezona = codicezona.substring(0, 3);
                                String codicebanca = incasso.getString(incasso.getColumnIndex("codpartita"));
                                codicebanca = NuovaTrasmissione.padRight(codicebanca.trim(), 50);
                                codicebanca = codicebanca.substring(0, 14);
                                String aziendabanca = incasso.getString(incasso.getColumnIndex("abicab"));
                                aziendabanca = NuovaTrasmissione.padRight(aziendabanca.trim(), 50);
                                aziendabanca = aziendabanca.substring(0, 20);
                                String localitadilbanca = incasso.getString(incasso.getColumnIndex("intestatario"));
                                localitadilbanca = NuovaTrasmissione.padRight(localitadilbanca.trim(), 50);
                                localitadilbanca = localitadilbanca.substring(0, 20);
                                String matricolasportello = incasso.getString(incasso.getColumnIndex("firmatario"));
                                matricolasportello = NuovaTrasmissione.padRight(matricolasportello.trim(), 50);
                                matricolasportello = matricolasportello.substring(0, 20);
                                // impassegno uses the six-plus-two layout; unlike the two other
                                // amounts, a leading "-" is not stripped here.
                                String importoassegno = incasso.getString(incasso.getColumnIndex("impassegno"));
                                integer = "";
                                mantissa = "";
                                try {
                                    integer = importoassegno.substring(0, importoassegno.indexOf("."));
                                    mantissa = importoassegno.substring(importoassegno.indexOf(".") + 1);
                                } catch (Exception f) {
                                    integer = importoassegno;
                                    mantissa = "0";
                                }
                                integer = NuovaTrasmissione.IntpadLeft(integer.trim(), 50);
                                integer = integer.substring(integer.length() - 6);
                                mantissa = NuovaTrasmissione.IntpadRight(mantissa.trim(), 50);
                                mantissa = mantissa.substring(0, 2);
                                importoassegno = integer + mantissa;
                                String datascadenza = incasso.getString(incasso.getColumnIndex("datascad"));
                                // A non-empty due date is reordered into yyyyMMdd like the other
                                // collection dates; an empty one is replaced by today's date in
                                // yyyyMMdd.
                                if (datascadenza.compareTo("") != 0) {
                                    datascadenza = datascadenza.replace("/", "");
                                    datascadenza = datascadenza.substring(4) + datascadenza.substring(2, 4) + datascadenza.substring(0, 2);
                                } else {
                                    Calendar cal = Calendar.getInstance();//prende la data sistema
                                    SimpleDateFormat sdfdata = new SimpleDateFormat("yyyyMMdd");
                                    datascadenza = sdfdata.format(cal.getTime());//formatta la data
                                }
                                datascadenza = NuovaTrasmissione.padRight(datascadenza.trim(), 50).substring(0, 8);
                                //conclusione mezzo di pagamento
                                //inizio stringa numerica
                                String progressivo = incasso.getString(incasso.getColumnIndex("progressivoincasso"));
                                progressivo = NuovaTrasmissione.IntpadLeft(progressivo.trim(), 50);
                                progressivo = progressivo.substring(progressivo.length() - 5);
                                // One extra query runs for each collection, and it passes the cut
                                // ten-character codiceconto rather than the raw column value.
                                Cursor cursorclienti = dbHelper.selectcliente(codiceconto);
                                String codicespeciale = "";
                                // When no customer row is found, codicespeciale stays empty and
                                // ends up as ten characters of padding only.
                                if (cursorclienti.moveToFirst()) {
                                    codicespeciale = cursorclienti.getString(cursorclienti.getColumnIndex("codfatt"));
                                }
                                codicespeciale = NuovaTrasmissione.padRight(codicespeciale.trim(), 50);
                                codicespeciale = codicespeciale.substring(0, 10);
                                //conclusione stringa numerica
                                String rigaincasso = codiceconto + dataeffettuazione + numdoc + tipodoc + suffissoincasso + segnoimportosospeso + importosospeso + operatore + dataincasso + segnoimportoincasso + importo + terminale + numeroassegno + codicezona + codicebanca + aziendabanca + localitadilbanca + matricolasportello + importoassegno + datascadenza + codicespeciale + progressivo;

                                // Collection record width:
                                // 10+8+6+1+2+1+8+3+8+1+8+3+18+3+14+20+20+20+8+8+10+5 = 185
                                // characters before CRLF, with the three-character terminale
                                // placed between the collected amount and the cheque number.
                                rigaincasso = rigaincasso + "\r\n";
                                //scritto sul file
                                outs.write(rigaincasso.getBytes());

                            } while (incasso.moveToNext());

                        }
                        //conclusopme file
                        String finirigatesta = "*FINE\r\n";
                        // *FINE closes the export. The stream is closed here and again in the
                        // finally block; closing a FileOutputStream a second time has no effect.
                        outs.write(finirigatesta.getBytes());
                        outs.close();
                    }
                }
            } catch (IOException e) {throw new RuntimeException(e);}
            finally {try {if (outs != null) outs.close();} catch (IOException e) {}}

            // This end log line is written even when neither headers nor collections existed and
            // no file was opened.
            ScriviLog("fine esportazione dati");
        }else{
            // The negative-stock path shows a toast and returns false without creating or changing
            // dapc.txt.
            Toast.makeText(TrasmissioneLocale.this, "Impossibile esportare. Verificare giacenze negative.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }



    /**
     * Removing the queued post here stops LoopSpia from running after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRepeatingTask();
    }

    /**
     * Calls run directly instead of posting it, so the first marker check happens synchronously
     * inside onCreate; later checks come from the Handler. If spia.dat already exists at launch,
     * the close-out runs right after the export and the activity finishes at once.
     */
    void startRepeatingTask() {
        mStatusChecker.run();
    }

    /**
     * removeCallbacks drops only the post still queued; a run already in progress is not affected.
     */
    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * When spia.dat exists at the storage root, AppendStorico has to run before SistemaMovimenti,
     * because SistemaMovimenti deletes the testa and righe tables that AppendStorico reads. The
     * marker is deleted once both have returned, so a later check finds no file, and finish closes
     * the activity.
     */
    void LoopSpia () {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "spia.dat");

        if (file.exists()) {
            AppendStorico();
            SistemaMovimenti();
            file.delete();
            finish();
        }
    }

    /**
     * Appends one line, prefixed with [dd/MM/yyyy HH:mm:ss], to Tentata Vendita/Log/log.txt under
     * external storage. Exceptions thrown while writing are swallowed, so a logging failure does
     * not interrupt esporta.
     */
    public void ScriviLog(String messaggio){

        File root = new File(Environment.getExternalStorageDirectory()+File.separator+"Tentata Vendita"+File.separator+"Log");
        // mkdirs also creates any missing parent folders; it is called only when the path does not
        // yet exist.
        if (!root.exists() && !root.isDirectory()) {
            root.mkdirs();
        }
        File fout = new File(root, "log.txt");

        try{
            // The true flag opens the log in append mode, so earlier entries are kept.
            OutputStream outs = new FileOutputStream(fout,true);
            SimpleDateFormat sdfora = new SimpleDateFormat("[dd/MM/yyyy HH:mm:ss] ");
            Calendar cal = Calendar.getInstance();//prende la data sistema
            String ora=sdfora.format(cal.getTime());
            String cod = ora+messaggio+"\r\n";
            outs.write(cod.getBytes());
            outs.close();

        }catch(Exception e){}

    }

    /**
     * For each document row, looks up its header by numdoc and rigdoc to get the customer code
     * (codconsegna) and the issue date, then adds one history record through appendstorico. The
     * values passed are the raw stored strings, not the fixed-width forms written to dapc.txt. A
     * row with no matching header is not recorded, and a toast is shown for each such row.
     */
    void AppendStorico() {


        Cursor lette = dbHelper.selectrighe();
        lette.moveToFirst();

        String prodbolla;
        String causalebolla;
        String qtabolla;
        String docubolla;
        String rigdocbolla;
        String prezzobolla;
        String sconto1bolla;
        String sconto2bolla;
        String sctrebolla;

        if (lette.moveToFirst()) {
            do {
                prodbolla = lette.getString(lette.getColumnIndex("codprod"));
                causalebolla = lette.getString(lette.getColumnIndex("causale"));
                qtabolla  = lette.getString(lette.getColumnIndex("qta1"));
                docubolla  = lette.getString(lette.getColumnIndex("numdoc"));
                rigdocbolla  = lette.getString(lette.getColumnIndex("rigdoc"));
                prezzobolla = lette.getString(lette.getColumnIndex("prezzo"));
                sconto1bolla  = lette.getString(lette.getColumnIndex("scuno"));
                sconto2bolla  = lette.getString(lette.getColumnIndex("scdue"));
                sctrebolla  = lette.getString(lette.getColumnIndex("sctre"));
                //devo prima di scrivere prendere il cod cliente
                Cursor testata = dbHelper.selecttestatanumerotipo(docubolla,rigdocbolla);
                // Only the first header returned is used for the customer code and the date.
                if (testata.moveToFirst()) {
                    String codiceclibolla = testata.getString(testata.getColumnIndex("codconsegna"));
                    String databolla = testata.getString(testata.getColumnIndex("dataemissione"));
                    dbHelper.appendstorico(codiceclibolla,prodbolla,causalebolla,qtabolla,docubolla,databolla,prezzobolla,sconto1bolla,sconto2bolla,sctrebolla);
                }else{
                    // Each row without a header queues its own toast, so several such rows produce
                    // several messages in a row.
                    Toast.makeText(TrasmissioneLocale.this, "Errore! Riga senza testata.", Toast.LENGTH_LONG).show();
                }

            }while (lette.moveToNext());
        }



    }

    /**
     * Prunes the history by month difference, then empties testa, righe, incassi and note and
     * rolls MOVIMENTI over to a new starting stock. Last, it copies dapc.txt into a timestamped
     * file under Tentata Vendita/Backup, so the export is kept after the working tables are
     * cleared.
     */
    void SistemaMovimenti() {
        String prodbolla;
        String causalebolla;
        String docubolla;
        String codclibolla;
        String databolla;

        Cursor storico = dbHelper.selectstorico();
        if (storico.moveToFirst()) {
            do {
                prodbolla = storico.getString(storico.getColumnIndex("codprod"));
                causalebolla = storico.getString(storico.getColumnIndex("causale"));
                docubolla = storico.getString(storico.getColumnIndex("numdoc"));
                codclibolla = storico.getString(storico.getColumnIndex("codcli"));
                databolla = storico.getString(storico.getColumnIndex("datadoc"));
                // The month is read from characters 3 and 4 of datadoc, which assumes a dd/MM/...
                // layout; the year is never compared.
                int mese = Integer.parseInt(databolla.substring(3,5));
                Calendar cal = Calendar.getInstance();//prende la data sistema
                int annocorrente=cal.get(cal.YEAR);
                // Calendar.MONTH counts from zero, hence the +1, giving 1 to 12.
                int mesecorrente=(cal.get(cal.MONTH))+1;
                int differenzamesi=mesecorrente-mese;
                // & binds tighter than |, so a record is deleted when the difference is above 3 or
                // between -8 and -1. With the current month at 6, a stored month of 2 gives 4 and
                // is deleted, and a stored 4 gives 2 and is kept. Across a year end, current month
                // 2 with stored month 11 gives -9 and is kept, while stored month 10 gives -8 and
                // is deleted.
                if(differenzamesi>3|differenzamesi>-9&differenzamesi<0){
                    // The delete matches all five values read, with each single quote doubled so a
                    // value containing an apostrophe stays inside its SQL literal. Several history
                    // rows sharing all five values are deleted together.
                    dbHelper.GenericSql("DELETE FROM storico WHERE codcli='" + codclibolla.replace("'", "''") + "' and codprod='" + prodbolla.replace("'", "''") + "' and causale='" + causalebolla.replace("'", "''") + "' and numdoc='" + docubolla.replace("'", "''") + "' and datadoc='" + databolla.replace("'", "''") + "'");
                }
            } while (storico.moveToNext());
        }

        // The working tables are emptied only after the history has been updated, so the next
        // session starts with no documents, collections or notes.
        dbHelper.GenericSql("delete from testa");
        dbHelper.GenericSql("delete from righe");
        dbHelper.GenericSql("delete from incassi");
        dbHelper.GenericSql("delete from note");
        // The order matters: QTAINIZ first takes the current quantity, the sold counter and two
        // other quantities are zeroed, and only then are rows whose new starting quantity is zero
        // removed. Running the delete first would test the old starting quantity instead.
        dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAINIZ=QTAATTU");
        dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAVEND=0");
        dbHelper.GenericSql("UPDATE MOVIMENTI SET QTAUNO=0");
        dbHelper.GenericSql("UPDATE MOVIMENTI SET QTADUE=0");
        dbHelper.GenericSql("DELETE FROM MOVIMENTI WHERE QTAINIZ=0");
        //copia di backup del file esportato
        File root = Environment.getExternalStorageDirectory();
        try {
            File file = new File(root, "dapc.txt");
            // When dapc.txt is absent, nothing is backed up and no error is raised.
            if (file.exists()) {
                InputStream ins = new FileInputStream(file);
                // The buffer is sized from available() and filled by a single read call.
                int size = ins.available();
                byte[] buffer = new byte[size];
                ins.read(buffer);
                // Decoding here and re-encoding before the write both use the platform default
                // charset, the same charset esporta used in getBytes.
                contenuto = new String(buffer);
                ins.close();
                Calendar cal = Calendar.getInstance();//prende la data sistema
                // The backup name has minute precision: a second close-out within the same minute
                // truncates and replaces the earlier backup, because the FileOutputStream is
                // opened without append.
                SimpleDateFormat sdfdata = new SimpleDateFormat("dd.MM.yyyy_HH.mm");
                String datoriginale = sdfdata.format(cal.getTime());//formatta la data


                // The backup folder and its parents are created on first use.
                File root2 = new File(Environment.getExternalStorageDirectory() + File.separator + "Tentata Vendita" + File.separator + "Backup");
                if (!root2.exists() && !root2.isDirectory()) {
                    root2.mkdirs();
                }
                File file2 = new File(root2, "dapc_" + datoriginale + ".txt");
                OutputStream outs2 = new FileOutputStream(file2);
                //trasferimento
                byte[] buffer2 = new byte[size];
                root = Environment.getExternalStorageDirectory();
                try {
                    file = new File(root, "dapc.txt");
                    // The existence of dapc.txt is checked again before the text held in contenuto
                    // is written to the backup and the stream is closed.
                    if (file.exists()) {
                        byte[] buffer3 = new byte[size];
                        outs2.write(contenuto.getBytes());
                        outs2.close();
                    }
                } catch (IOException e) {throw new RuntimeException(e);}
            }
        }catch (IOException e) {throw new RuntimeException(e);}
    }
}
