/*
 * Robolectric tests for the print menu and the report, revision and reprint screens it opens. Each
 * test fills tables through DbAdapter and the helpers below, starts an activity, and then reads
 * what it left: toasts, dialogs, started intents, table values, or two files in external storage.
 * stampatemp.dat holds the report body, and stampa.dat holds that body wrapped in the printer job
 * header "! 0 200 200 height 1" and the trailer ENDML FORM PRINT. Documents are dated OGGI so that
 * screens limited to today's work include them, and aperti uses ShadowCloseGuard to check that the
 * named DbAdapter queries close their cursors.
 */
package minomex.tentatavendita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StampeTest {

    /**
     * Today's date in dd/MM/yyyy, fixed at class load; test documents carry it so the daily
     * reports pick them up.
     */
    private static final String OGGI = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

    @Before
    public void dbVuoto() {
        Dati.vuoto();
    }

    private static File ext(String nome) {
        return new File(Environment.getExternalStorageDirectory(), nome);
    }

    private static String leggi(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The value after '=' on the summary row whose label is etichetta (label padded to 36). */
    private static String valore(String testo, String etichetta) {
        // Report rows end with CRLF; a summary row has its label in columns 0 to 35, '=' at column
        // 36 and the value after it, e.g. "CLIENTI SERVITI" padded to 36, then "=", then "2" gives
        // "2".
        for (String r : testo.split("\r\n")) {
            if (r.length() > 37 && r.substring(0, 36).trim().equals(etichetta) && r.charAt(36) == '=') {
                return r.substring(37).trim();
            }
        }
        // No matching row gives null, so the caller's assertEquals fails and shows the value as
        // missing.
        return null;
    }

    /** Cursors that DbAdapter.metodo opened and nobody closed. */
    private static long aperti(String metodo) {
        // Matching is by method name alone, in any frame of the recorded stack.
        return ShadowCloseGuard.getErrors().stream().filter(e -> Arrays.stream(e.getStackTrace())
                .anyMatch(f -> f.getMethodName().equals(metodo))).count();
    }

    private static void clicca(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void scegli(Activity a, int idLista, int pos) {
        ListView l = a.findViewById(idLista);
        // Builds the item's view and passes position and id to performItemClick, which calls the
        // list's OnItemClickListener as a tap would.
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, l.getItemIdAtPosition(pos));
    }

    private static void rispondi(int bottone) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(bottone).performClick();
        // Idling the main looper runs what the click posted, such as showing the next dialog,
        // before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void testa(DbAdapter db, String tipo, int num, String cli, double imp, double dapagare,
            double incassato, String tipoincasso) {
        // A header dated OGGI at 10:00 with imponibile imp, amount due dapagare, amount collected
        // incassato and the collection type tipoincasso last.
        db.appendtesta(1, tipo, num, cli, cli, OGGI, "10:00", imp, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, dapagare,
                incassato, "RD", 0, 0, "", "", 0, 0, 0, "A", 0, "001", 1, 1, "", "", tipoincasso);
    }

    private static void sospeso(DbAdapter db, String cli, String data, String num, String tipo, String imp,
            String impinc) {
        // An open item for cli with total imp, of which impinc is already collected, due
        // 31/12/2026.
        db.appendsospesi(cli, data, num, tipo, "A", "+", imp, "001", "", "+", impinc, "", "", "", "", "", "",
                "31/12/2026", "", "", "", "", "");
    }

    private static void incasso(DbAdapter db, String cli, String data, String num, String tipo, String impinc,
            String numasse, String dataasse, String tipoincasso) {
        // A collection of impinc on document num; the cheque amount field is filled only when a
        // cheque number is given.
        db.appendincasso(cli, data, num, tipo, "A", "+", "100", "001", OGGI, "+", impinc, "001", numasse, dataasse,
                impinc, "", "", "31/12/2026", "", "0306905020", "ROSSI", "ROSSI", numasse.isEmpty() ? "" : impinc,
                "1", tipoincasso);
    }

    private static double numero(DbAdapter db, String sql) {
        Cursor c = db.GenericSqlCursor(sql);
        c.moveToFirst();
        return c.getDouble(0);
    }

    /**
     * Each menu button is paired by index with the screen it must start; getNextStartedActivity
     * consumes one intent, so each pass sees only what its own click started.
     */
    @Test
    public void menuApreOgniStampa() {
        stampe s = Robolectric.buildActivity(stampe.class).setup().get();
        int[] bottoni = {R.id.RapportoGiornaliero, R.id.SituazioneGiacenza, R.id.RiepilogoIncassi,
                R.id.Buttonrevisioneincassi, R.id.Buttonrevisionedocumenti, R.id.ButtonStampaSospesi, R.id.Ristampa};
        Class<?>[] schermate = {RapportoGiornaliero.class, SituazioneGiacenza.class, RiepilogoIncassi.class,
                revisioneincassi.class, revisionedocumenti.class, StampaSospesi.class, ristampa.class};
        for (int i = 0; i < bottoni.length; i++) {
            clicca(s, bottoni[i]);
            assertEquals(schermate[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }
        clicca(s, R.id.Indietro);
        assertTrue(s.isFinishing());
    }

    @Test
    public void aggiornamentoEDemoDbChiedonoConfermaEPassanoAlFileProvider() throws Exception {
        stampe s = Robolectric.buildActivity(stampe.class).setup().get();
        // printer app update: NO closes the question and downloads nothing
        clicca(s, R.id.bottoneAggiornaStampaFile);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains("verificare la connessione internet"));
        rispondi(DialogInterface.BUTTON_NEGATIVE);
        // Answering NO dismisses the question and opens no other dialog: the latest dialog is
        // still the question itself.
        assertFalse(d.isShowing());
        assertEquals(d, ShadowDialog.getLatestDialog());
        // a download that fails installs nothing and says so
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A file: URL to a missing path makes the download fail.
        s.new DownloadFileFromURL().execute("file:/nessuna/StampaFile.apk");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download non riuscito.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
        // the downloaded printer app goes to the installer through the FileProvider
        File apk = new File(Environment.getExternalStorageDirectory(), "Tentata Vendita/Aggiornamenti/StampaFile.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        s.aggiornaApp();
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The package is offered through a content URI on the app's FileProvider authority, with
        // read permission granted to the installer.
        assertEquals("minomex.tentatavendita.provider", i.getData().getAuthority());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // demo DB: any word but DEMO is refused, Riprova asks again
        clicca(s, R.id.bottoneDemoDB);
        AlertDialog richiesta = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) richiesta.findViewById(R.id.editTextDialogUserInput)).setText("demo");
        // The lowercase "demo" is refused, so the password comparison is case-sensitive.
        rispondi(DialogInterface.BUTTON_POSITIVE);
        AlertDialog errore = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("La password inserita è sbagliata. \n \nRiprova!", shadowOf(errore).getMessage().toString());
        // Riprova on the error dialog shows a fresh input dialog rather than the earlier one.
        rispondi(DialogInterface.BUTTON_POSITIVE);
        AlertDialog ancora = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ancora != errore && ancora.findViewById(R.id.editTextDialogUserInput) != null);
        assertNull(shadowOf(s).getNextStartedActivity());
        // a demo DB that fails to download is not reported as imported
        s.new DownloadFileFromURL().execute("file:/nessuna/tv.db");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download non riuscito.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Daily report data: F1 of 122 paid in cash, B2 of 61 with 20 by POS, W3 cancelled, plus two
     * collections on older open items, 15 in cash and 40 by cheque.
     */
    @Test
    public void rapportoGiornaliero() throws Exception {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        db.appendagenti("001", "ROSSI", "MARIO");
        Dati.cliente(db, "000100", "BAR CENTRALE", "01234567890");
        Dati.cliente(db, "000200", "ALIMENTARI BIANCHI", "09876543210");
        testa(db, "F", 1, "000100", 100, 122, 122, "C");
        testa(db, "B", 2, "000200", 50, 61, 20, "P");
        testa(db, "W", 3, "000100", 20, 30, 0, "C");
        incasso(db, "000200", "01/12/2026", "9", "F", "15", "", "", "C");
        incasso(db, "000100", "02/12/2026", "8", "F", "40", "123456", "01/12/2020", "A");

        RapportoGiornaliero r = Robolectric.buildActivity(RapportoGiornaliero.class).setup().get();
        assertTrue(r.isFinishing());
        String t = leggi(ext("stampatemp.dat"));
        // Customers 000100 and 000200 count once each, although 000100 has two documents.
        assertEquals("2", valore(t, "CLIENTI SERVITI"));
        assertEquals("1", valore(t, "D.D.T. EMESSI"));
        assertEquals("1", valore(t, "FATTURE EMESSE"));
        assertEquals("1", valore(t, "DOCUMENTI ANNULLATI"));
        // The expected totals follow from the data: imponibile 150 = 100 + 50 without the
        // cancelled W; imposta 33 = (122 − 100) + (61 − 50); venduto 183 = 122 + 61; contanti 137
        // = 122 + 15; generale 197 = 137 + 40 + 20.
        assertEquals("150.00", valore(t, "TOTALE IMPONIBILE SU VENDUTO (F)"));
        assertEquals("33.00", valore(t, "TOTALE IMPOSTA SU VENDUTO"));
        assertEquals("122.00", valore(t, "TOTALE VENDUTO CONTANTI (A)"));
        assertEquals("20.00", valore(t, "TOTALE VENDUTO POS"));
        // The sospeso total is the B document's full 61, not 61 − 20.
        assertEquals("61.00", valore(t, "TOTALE VENDUTO SOSPESO"));
        assertEquals("183.00", valore(t, "TOTALE VENDUTO"));
        assertEquals("0.00", valore(t, "INCASSO SOSPESI EFFETTI R.B."));
        assertEquals("15.00", valore(t, "INCASSO SOSPESI IN CONTANTI (B)"));
        assertEquals("40.00", valore(t, "INCASSO SOSPESI CON ASSEGNO (C)"));
        assertEquals("137.00", valore(t, "TOTALE INCASSATO CONTANTI (A+B)"));
        assertEquals("197.00", valore(t, "TOTALE INCASSATO GENERALE"));
        assertEquals("142.00", valore(t, "TOTALE INCASSATO"));
        // Each customer line is followed by its documents' number, date and time, and the
        // cancelled W is still listed.
        assertTrue(t.contains("   000100 BAR CENTRALE                  122.00            0.00\r\n          F000001 " + OGGI + " 10:00\r\n"));
        assertTrue(t.contains("          W000003 "));
        // The collections section totals 15 + 40 = 55.
        assertTrue(t.contains("TOTALE INCASSATO         55.00"));
        assertTrue(t.contains("   NUMERO ASSEGNO:  123456\r\n"));
        assertTrue(t.contains("TOTALE ASSEGNI         40.00"));
        assertEquals(0, aperti("selectcliente"));
        // Counting newline characters gives the body's line count; the header height is that count
        // times 32, the ML 32 line height, e.g. 20 lines give 640.
        int righe = t.split("\n", -1).length - 1;
        assertEquals("! 0 200 200 " + (righe * 32) + " 1\r\nJOURNAL\r\nML 32\r\nTEXT 7 0 0 0\r\n" + t
                + "ENDML\r\nFORM\r\nPRINT\r\n", leggi(ext("stampa.dat")));
        assertEquals(OGGI, r.getSharedPreferences("Preferenze", Context.MODE_PRIVATE).getString("datafinegiornata", null));
    }

    /**
     * P3 has stock but no listino price; the rows are a C document with 10 of P1, an F document
     * with 4 sold and 1 marked O of P1, and a B document with 0.5 of P2.
     */
    @Test
    public void situazioneGiacenzaVendutoETutto() throws Exception {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        Dati.prodotto(db, "P1", "ACQUA", "N", "2.50");
        Dati.prodotto(db, "P2", "FARINA", "K", "1.00");
        Dati.prodotto(db, "P3", "ZUCCHERO", "K", "0");
        db.GenericSql("delete from listino where codprod='P3'");
        db.appendmovimenti("P1", "", 10, 6, 0, 0, 0, 1);
        db.appendmovimenti("P2", "", 5, 4.5, 0, 0, 0, 2);
        db.appendmovimenti("P3", "", 2, 2, 0, 0, 0, 3);
        db.appendrighe("C", 1, "P1", "", 10, 0, 0, "V", "N", "N", 22, 0, 0, 0, 0, "", false, false, "", 0);
        db.appendrighe("F", 1, "P1", "", 4, 0, 2.5, "V", "N", "N", 22, 0, 0, 0, 10, "", false, false, "", 0);
        db.appendrighe("F", 1, "P1", "", 1, 0, 0, "O", "N", "N", 22, 0, 0, 0, 0, "", false, false, "", 0);
        db.appendrighe("B", 2, "P2", "", 0.5, 0, 1, "V", "K", "K", 22, 0, 0, 0, 0.5, "", false, false, "", 0);

        SituazioneGiacenza s = Robolectric.buildActivity(SituazioneGiacenza.class).setup().get();
        assertEquals("Stampa solo venduto ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        rispondi(DialogInterface.BUTTON_POSITIVE);
        assertTrue(s.isFinishing());
        String t = leggi(ext("stampatemp.dat"));
        assertTrue(t.contains("   RIEPILOGO VENDUTO\r\n"));
        // P1's columns 4 and 1 match the V row's 4 and the O row's 1, and the C document's 10 does
        // not show; N units print as whole numbers, K units with three decimals.
        assertTrue(t.contains("   P1        ACQUA                      N        4             1\r\n"));
        assertTrue(t.contains("   P2        FARINA                     K    0.500         0.000\r\n"));
        // 4.500 = 4 + 0.5 and 1.000 = 1 + 0.
        assertTrue(t.contains("Totale:                 4.500         1.000\r\n"));
        assertTrue(leggi(ext("stampa.dat")).startsWith("! 0 200 200 "));

        // A second run answered NO prints the full stock position instead of only what was sold.
        Robolectric.buildActivity(SituazioneGiacenza.class).setup();
        rispondi(DialogInterface.BUTTON_NEGATIVE);
        t = leggi(ext("stampatemp.dat"));
        assertTrue(t.contains("   SITUAZIONE GIACENZA\r\n"));
        // N quantities are printed as SQLite gives them back as text ("10" or "10.0")
        String[] acqua = t.split("   P1        ACQUA                      N")[1].split("\r\n");
        assertEquals(10, Double.parseDouble(acqua[0].substring(0, 12)), 0);
        assertEquals(6, Double.parseDouble(acqua[0].substring(12)), 0);
        assertEquals("        10        4       0          0       1        0         0", acqua[1]);
        // The total line sums the second column, 6 + 4.5 + 2 = 12.500, and values stock at 6 ×
        // 2.50 + 4.5 × 1.00 = 19.50.
        assertTrue(t.contains("   P2        FARINA                     K       5.000       4.500\r\n"));
        // ZUCCHERO has no price: it adds nothing to the value, not FARINA's price
        assertTrue(t.contains("   Quantita' totale: 12.500          Valore merce: 19.50\r\n"));
        String p = leggi(ext("stampa.dat"));
        assertTrue(p.contains(t) && p.endsWith("ENDML\r\nFORM\r\nPRINT\r\n"));
        // Both query methods this screen uses must have closed their cursors.
        assertEquals(0, aperti("selectlistinoprodotto") + aperti("selectrighe"));
    }

    /**
     * Only today's collections: the incasso on document 7 (30 of 100) and invoice 8 paid 50 on the
     * spot, while the unpaid B 9 is left out; 30 + 50 = 80.
     */
    @Test
    public void riepilogoIncassiDiOggi() throws Exception {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        Dati.cliente(db, "000100", "BAR CENTRALE", "01234567890");
        incasso(db, "000100", "01/12/2026", "7", "F", "30", "", "", "C");
        testa(db, "F", 8, "000100", 41, 50, 50, "C");
        testa(db, "B", 9, "000100", 41, 50, 0, "C");

        RiepilogoIncassi r = Robolectric.buildActivity(RiepilogoIncassi.class).setup().get();
        assertTrue(r.isFinishing());
        String p = leggi(ext("stampa.dat"));
        // 640 = 20 lines × 32.
        assertTrue(p.contains("! 0 200 200 640 1\r\n"));
        assertTrue(p.contains("   RIEPILOGO INCASSI\r\n"));
        assertTrue(p.contains("   01/12/2026  F    000007     100.00         30.00     " + OGGI + "\r\n"));
        assertTrue(p.contains("   " + OGGI + "  F    000008      50.00         50.00     " + OGGI + "\r\n"));
        assertFalse(p.contains("000009"));
        assertTrue(p.contains("TOTALE INCASSO     80.00\r\nENDML\r\nFORM\r\nPRINT\r\n"));
    }

    @Test
    public void revisioneIncassiAnnullaERestituisceAlSospeso() {
        DbAdapter db = Dati.db();
        sospeso(db, "000100", "01/12/2026", "1", "F", "100", "50");
        sospeso(db, "000100", "01/12/2026", "2", "N", "40", "-10");
        incasso(db, "000100", "01/12/2026", "1", "F", "20", "", "", "C");
        incasso(db, "000100", "01/12/2026", "2", "N", "-10", "", "", "C");

        revisioneincassi r = Robolectric.buildActivity(revisioneincassi.class).setup().get();
        clicca(r, R.id.ButtonAnnullo);
        assertEquals("Nessun documento selezionato.", ShadowToast.getTextOfLatestToast());
        scegli(r, R.id.listasospesi, 0);
        clicca(r, R.id.ButtonAnnullo);
        rispondi(DialogInterface.BUTTON_POSITIVE);
        // a second cancel needs a new pick
        clicca(r, R.id.ButtonAnnullo);
        // Two toasts in all: one for the first cancel without a pick, and one for this one.
        assertEquals(2, ShadowToast.shownToastCount());
        // Document 1 goes from 50 to 50 − 20 = 30.
        assertEquals(30, numero(db, "select impinc from sospesi where numdoc='1'"), 0.001);
        assertEquals(-10, numero(db, "select impinc from sospesi where numdoc='2'"), 0.001);
        // a negative collection (credit note) is given back with its sign
        scegli(r, R.id.listasospesi, 0);
        // After the first cancel only document 2's collection is listed, at position 0, and its
        // impinc goes from −10 to −10 − (−10) = 0.
        clicca(r, R.id.ButtonAnnullo);
        rispondi(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, numero(db, "select impinc from sospesi where numdoc='2'"), 0.001);
        // Cancelled collections are deleted, which empties both the table and the list.
        assertEquals(0, numero(db, "select count(*) from incassi"), 0);
        assertEquals(0, ((ListView) r.findViewById(R.id.listasospesi)).getAdapter().getCount());
    }

    @Test
    public void revisioneDocumentiCambiaIncassato() {
        DbAdapter db = Dati.db();
        testa(db, "F", 5, "000100", 82, 100, 0, "C");
        sospeso(db, "000100", OGGI, "5", "F", "100", "0");
        testa(db, "F", 6, "000100", 82, 100, 0, "C");
        db.GenericSql("update testa set codfatturazione='000900' where numdoc=6");
        sospeso(db, "000900", OGGI, "6", "F", "100", "0");

        revisionedocumenti r = Robolectric.buildActivity(revisionedocumenti.class).setup().get();
        EditText importo = r.findViewById(R.id.TextIncasso);
        importo.setText("0");
        clicca(r, R.id.ButtonConferma);
        assertEquals("Nessun documento selezionato.", ShadowToast.getTextOfLatestToast());
        scegli(r, R.id.listasospesi, 0);
        // Picking a document fills the amount field with its current incassato, 0.0.
        assertEquals("0.0", importo.getText().toString());
        importo.setText("150");
        clicca(r, R.id.ButtonConferma);
        assertEquals("Incasso superiore all'importo del documento. Impossibile procedere.", ShadowToast.getTextOfLatestToast());
        // The over-amount check runs before any confirmation dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        importo.setText("");
        clicca(r, R.id.ButtonConferma);
        assertEquals("Digitare importo incassato.", ShadowToast.getTextOfLatestToast());
        importo.setText("40");
        clicca(r, R.id.ButtonConferma);
        rispondi(DialogInterface.BUTTON_POSITIVE);
        // Confirming 40 sets totincassato to 40 and leaves impsosp at 100 − 40 = 60.
        assertEquals(40, numero(db, "select totincassato from testa"), 0.001);
        assertEquals(0, numero(db, "select impinc from sospesi"), 0.001);
        assertEquals(60, numero(db, "select impsosp from sospesi"), 0.001);

        // the open item of a document billed to another customer is kept under that customer
        scegli(r, R.id.listasospesi, 1);
        importo.setText("30");
        clicca(r, R.id.ButtonConferma);
        rispondi(DialogInterface.BUTTON_POSITIVE);
        // 100 − 30 = 70 stays under 000900.
        assertEquals(70, numero(db, "select impsosp from sospesi where codclie='000900'"), 0.001);
    }

    @Test
    public void stampaSospesiClienteETutti() throws Exception {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        Dati.cliente(db, "000100", "BAR CENTRALE", "01234567890");
        Dati.cliente(db, "000200", "ALIMENTARI BIANCHI", "09876543210");
        Dati.cliente(db, "000300", "TABACCHI VERDI", "11111111111");
        sospeso(db, "000100", "01/12/2026", "1", "F", "100", "30");
        sospeso(db, "000100", "02/12/2026", "2", "F", "50", "0");
        sospeso(db, "000200", "03/12/2026", "3", "B", "20", "0");

        StampaSospesi s = Robolectric.buildActivity(StampaSospesi.class).setup().get();
        ((EditText) s.findViewById(R.id.text_ricerca_codice)).setText("000300");
        scegli(s, R.id.listaClienti, 0);
        // 000300 has no open items, so a toast is shown and no stampa.dat is written.
        clicca(s, R.id.ok);
        assertEquals("Nessun sospeso.", ShadowToast.getTextOfLatestToast());
        assertFalse(ext("stampa.dat").exists());

        clicca(s, R.id.ButtonStampaTutti);
        // Printing all gives one total per customer, 000100 = (100 − 30) + 50 = 120, and a grand
        // total 120 + 20 = 140; the 576 header is 18 lines × 32, and per-document dates are left
        // out.
        String p = leggi(ext("stampa.dat"));
        assertTrue(p.contains("! 0 200 200 576 1\r\n"));
        assertTrue(p.contains("   000100      BAR CENTRALE\r\n                   TOT. SOSPESO CLIENTE        120.00 \r\n"));
        assertTrue(p.contains("TOT. SOSPESO COMPLESSIVO        140.00 \r\nENDML\r\nFORM\r\nPRINT\r\n"));
        assertFalse(p.contains("01/12/2026"));

        ((EditText) s.findViewById(R.id.text_ricerca_codice)).setText("000100");
        scegli(s, R.id.listaClienti, 0);
        clicca(s, R.id.ok);
        p = leggi(ext("stampa.dat"));
        // One customer's print lists each document with its due date and residual, 100 − 30 = 70
        // for A/1; 480 = 15 lines × 32.
        assertTrue(p.contains("! 0 200 200 480 1\r\n"));
        assertTrue(p.contains("   01/12/2026 31/12/2026   A/1          F       70.00 \r\n"
                + "   02/12/2026 31/12/2026   A/2          F       50.00 \r\n"));
        assertTrue(p.contains("TOT. SOSPESO CLIENTE    120.00 \r\n"));
    }

    @Test
    public void ristampaRicopiaLaStampaScelta() throws Exception {
        File cartella = new File(Environment.getExternalStorageDirectory(), "Tentata Vendita/Stampe");
        cartella.mkdirs();
        File vecchia = new File(cartella, "000100    _F_1_01.12.2026_10.00");
        File nuova = new File(cartella, "000100    _INCASSO_2_02.12.2026_11.00");
        Files.write(vecchia.toPath(), "! 0 200 200 64 1\r\nFATTURA 1\r\nPRINT\r\n".getBytes());
        Files.write(nuova.toPath(), "INCASSO 2\r\n".getBytes());
        vecchia.setLastModified(1000000000000L);
        nuova.setLastModified(1100000000000L);

        ristampa r = Robolectric.buildActivity(ristampa.class).setup().get();
        ListView lista = r.findViewById(R.id.listastampe);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals(nuova.getName(), lista.getAdapter().getItem(0));
        clicca(r, R.id.ButtonRistampa);
        assertEquals("Nessuna stampa selezionata.", ShadowToast.getTextOfLatestToast());
        assertFalse(ext("stampa.dat").exists());
        scegli(r, R.id.listastampe, 1);
        // Reprinting copies the chosen file's content into stampa.dat unchanged, header included.
        clicca(r, R.id.ButtonRistampa);
        assertEquals("! 0 200 200 64 1\r\nFATTURA 1\r\nPRINT\r\n", leggi(ext("stampa.dat")));
        clicca(r, R.id.ButtonIndietro);
        assertTrue(r.isFinishing());
    }

    /**
     * The _id values are read back from the tables, so the lookups do not depend on ids starting
     * at 1.
     */
    @Test
    public void testaERigaLetteDalProprioId() {
        DbAdapter db = Dati.db();
        testa(db, "F", 7, "C001", 100, 100, 0, "C");
        db.appendrighe("F", 7, "P1", "", 4, 0, 2.5, "V", "N", "N", 22, 0, 0, 0, 10, "", false, false, "", 0);
        Cursor c = db.selecttesta((long) numero(db, "select _id from testa"));
        assertTrue(c.moveToFirst());
        assertEquals(7, c.getInt(c.getColumnIndex("numdoc")));
        c = db.selectriga((long) numero(db, "select _id from righe"));
        assertTrue(c.moveToFirst());
        assertEquals("P1", c.getString(c.getColumnIndex("codprod")));
    }
}
