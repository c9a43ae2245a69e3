/*
 * Tests the warehouse screens. The magazzino menu opens caricomerce or riepilogocarico with a
 * movement type. caricomerce lists and searches products and takes barcode scans, lottoCaricoMerce
 * picks the lot, and detmovimenti records a quantity in movimenti.qtauno. riepilogocarico prints
 * the movement, and once confirmed writes testa and righe, moves qtaattu and advances the counters
 * in identificativi. Prints go to stampa.dat, with a copy under Tentata Vendita/Stampe that is
 * removed when the print is refused. The helpers chain the screens: prossima() follows a started
 * intent, clic() and rispondi() press and run the looper, and valore() reads one number back.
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
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Robolectric lets the tests read toasts, dialogs and started intents through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazzinoTest {

    /** tv.db's path is fixed once per run (a static of DatabaseHelper): each test starts from empty tables. */
    @Before
    public void svuota() {
        // The tests then use Dati.db() for their data and count on this reset for empty tables.
        Dati.vuoto();
    }

    private static DbAdapter dati() {
        // Same setup for every test that calls it: counters, one agent and two N products priced
        // 0.50 and 1.20.
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        db.appendagenti("001", "ROSSI", "MARIO");
        Dati.prodotto(db, "000001", "ACQUA NATURALE", "N", "0.50");
        Dati.prodotto(db, "000002", "BIRRA CHIARA", "N", "1.20");
        return db;
    }

    private static Intent con(String tipo) {
        // tipo selects the movement; the menu test maps C, N, X, Y, I, D and R to its seven
        // entries.
        return new Intent().putExtra("tipo", tipo);
    }

    /** Starts the screen the activity asked for, with the intent it sent. */
    private static <T extends Activity> T prossima(Activity a, Class<T> classe) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Fails unless the activity asked for this class, so the chain of screens is checked at
        // each step.
        assertEquals(classe.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(classe, i).setup().get();
    }

    private static void clic(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs what the click posted to the main looper, so dialogs, prints and started intents
        // exist before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap as AbsListView hands it on: the row's view, its position and the adapter's id for it. */
    private static void tocca(ListView lista, int riga) {
        lista.performItemClick(lista.getChildAt(riga), riga, lista.getItemIdAtPosition(riga));
    }

    /** A scan as the device hands it on: through the reader TentataVendita creates, to the listening screen. */
    private static void scansione(String codice) {
        // getBarcodeObject() is static, so a test builds TentataVendita before scanning; read()
        // returning false fails the test.
        assertTrue(TentataVendita.getBarcodeObject().read(codice));
    }

    private static void rispondi(int bottone) {
        // Answers the most recent dialog with the given button and runs the looper, so the effects
        // of the answer are visible.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(bottone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String leggi(String nome) throws Exception {
        // ISO-8859-1 turns each byte into one character, so length() and indexOf() count bytes of
        // the print file.
        return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), nome).toPath()),
                StandardCharsets.ISO_8859_1);
    }

    private static String[] archivio() {
        String[] nomi = new File(Environment.getExternalStorageDirectory(), "Tentata Vendita/Stampe").list();
        // File.list() gives null when the folder does not exist yet; an empty array lets
        // archiviata() answer false instead.
        return nomi == null ? new String[0] : nomi;
    }

    private static boolean archiviata(String prefisso) {
        for (String n : archivio()) {
            if (n.startsWith(prefisso)) {
                return true;
            }
        }
        return false;
    }

    private static double valore(DbAdapter db, String sql) {
        Cursor c = db.GenericSqlCursor(sql);
        // -999 stands for "no row", which lets a test tell a missing movimenti row from a quantity
        // of 0.
        double v = c.moveToFirst() ? c.getDouble(0) : -999;
        c.close();
        return v;
    }

    private static void quantita(detmovimenti d, String qta) {
        ((EditText) d.findViewById(R.id.EditQta)).setText(qta);
        // Types the quantity and presses confart, which stores it or answers with a toast.
        clic(d, R.id.confart);
    }

    @Test
    public void menuApreOgniVoceConIlSuoTipo() {
        DbAdapter db = dati();
        // qtauno starts at 4 so the loop can show which entries keep a load in progress.
        db.appendmovimenti("000001", "", 10, 10, 0, 4, 0, 1);
        magazzino m = Robolectric.buildActivity(magazzino.class).setup().get();
        int[] voci = {R.id.CaricoMerce, R.id.ResoTrasferimento, R.id.RettificheCarico, R.id.RettificheScarico,
                R.id.InventarioMagazzino, R.id.RiordinoMerce, R.id.ResoGlobale};
        String[] tipi = {"C", "N", "X", "Y", "I", "D", "R"};
        // The order matters: C comes first and sees the 4, and each later entry finds 0.
        for (int i = 0; i < voci.length; i++) {
            clic(m, voci[i]);
            Intent next = shadowOf(m).getNextStartedActivity();
            assertEquals(tipi[i], next.getStringExtra("tipo"));
            // The first six entries open caricomerce; ResoGlobale goes straight to
            // riepilogocarico.
            assertEquals((i < 6 ? caricomerce.class : riepilogocarico.class).getName(),
                    next.getComponent().getClassName());
            // Carico merce keeps a load in progress, the others start from zero
            assertEquals(i == 0 ? 4 : 0, valore(db, "select qtauno from movimenti"), 0);
        }
    }

    @Test
    public void magazzinoTxtDisabilitaLeVociNonElencate() throws Exception {
        dati();
        // Only C and N are listed in magazzino.txt, so the other entries are refused.
        Files.write(new File(Environment.getExternalStorageDirectory(), "magazzino.txt").toPath(), "CN\r\n".getBytes());
        magazzino m = Robolectric.buildActivity(magazzino.class).setup().get();
        int[] spente = {R.id.RettificheCarico, R.id.RettificheScarico, R.id.InventarioMagazzino, R.id.RiordinoMerce,
                R.id.ResoGlobale};
        for (int id : spente) {
            clic(m, id);
            assertEquals("Funzionalità disabilitata.", ShadowToast.getTextOfLatestToast());
            // A disabled entry shows a toast and starts no activity.
            assertNull(shadowOf(m).getNextStartedActivity());
        }
        clic(m, R.id.ResoTrasferimento);
        assertEquals("N", shadowOf(m).getNextStartedActivity().getStringExtra("tipo"));
    }

    @Test
    public void caricoDallaListaConSceltaDelLotto() {
        DbAdapter db = dati();
        // lotto=1 turns on the choice of lot, so caricomerce passes through lottoCaricoMerce.
        db.GenericSql("update identificativi set lotto=1");
        db.appendmovimenti("000001", "L1", 0, 0, 0, 0, 0, 0);
        db.appendmovimenti("000001", "L2", 0, 0, 0, 0, 0, 0);
        caricomerce c = Robolectric.buildActivity(caricomerce.class, con("C")).setup().get();
        ListView lista = c.findViewById(R.id.listmagazzino);
        tocca(lista, 0);
        clic(c, R.id.butmagok);

        lottoCaricoMerce l = prossima(c, lottoCaricoMerce.class);
        ListView lotti = l.findViewById(R.id.listaLotti);
        assertEquals(2, lotti.getCount());
        ((ViewGroup) lotti.getChildAt(1)).getChildAt(0).requestFocus();
        clic(l, R.id.ok);

        detmovimenti d = prossima(l, detmovimenti.class);
        assertEquals("CARICO MERCE", ((TextView) d.findViewById(R.id.TextTitolo)).getText().toString());
        quantita(d, "12");
        // The 12 goes only to the L2 row of 000001, and L1 stays at 0.
        assertEquals(12, valore(db, "select qtauno from movimenti where codprod='000001' and lotto='L2'"), 0);
        assertEquals(0, valore(db, "select qtauno from movimenti where lotto='L1'"), 0);
        Intent ritorno = shadowOf(d).getNextStartedActivity();
        assertEquals(caricomerce.class.getName(), ritorno.getComponent().getClassName());
        // After saving, detmovimenti goes back to caricomerce with the same tipo.
        assertEquals("C", ritorno.getStringExtra("tipo"));
    }

    @Test
    public void ricercaELetturaBarcodeConQuantitaInteraPerUmN() {
        DbAdapter db = dati();
        // The ninth argument holds the barcode that the scans below match.
        db.appendprodotti("000003", "CHINOTTO", "CHINOTTO", "N", "N", "22", "1", "", "8001234567890", "", "0", "",
                "", "", "", "", "", "", "1", "", "");
        db.appendprodotti("000004", "ARANCIATA", "ARANCIATA", "N", "N", "22", "1", "", "8009876543210", "", "0", "",
                "", "", "", "", "", "", "1", "", "");
        Robolectric.buildActivity(TentataVendita.class).setup();
        caricomerce c = Robolectric.buildActivity(caricomerce.class, con("N")).setup().get();

        // search by description, then pick the only row left
        ((EditText) c.findViewById(R.id.text_ricercadescrizione)).setText("BIRRA");
        // Runs the filtering posted by the search text before the list is counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = c.findViewById(R.id.listmagazzino);
        assertEquals(1, lista.getCount());
        tocca(lista, 0);
        clic(c, R.id.butmagok);
        // With the filter on, row 0 is 000002.
        assertEquals("000002", shadowOf(c).getNextStartedActivity().getStringExtra("codart"));

        // GS1 scan: GTIN, weight (AI 3103), lot (AI 10)
        scansione("0108001234567890310300125010L7");
        assertEquals("codice letto: 0108001234567890310300125010L7", ShadowToast.getTextOfLatestToast());
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals("000003", i.getStringExtra("codart"));
        assertTrue(i.getBooleanExtra("lottoletto", false));
        assertEquals("L7", i.getStringExtra("Lotto"));

        lottoCaricoMerce l = Robolectric.buildActivity(lottoCaricoMerce.class, i).setup().get();
        detmovimenti d = prossima(l, detmovimenti.class);
        quantita(d, "2.5");
        assertEquals("Inserire una quantità intera. Decimali non ammessi.", ShadowToast.getTextOfLatestToast());
        // A refused quantity creates no movimenti row for 000003, so the sentinel comes back.
        assertEquals(-999, valore(db, "select qtauno from movimenti where codprod='000003'"), 0);
        quantita(d, "3");
        // The quantity is stored under the lot read from the scan, L7.
        assertEquals(3, valore(db, "select qtauno from movimenti where codprod='000003' and lotto='L7'"), 0);

        // a plain EAN next carries no lot of the scan before
        scansione("8009876543210");
        i = shadowOf(c).getNextStartedActivity();
        assertEquals("000004", i.getStringExtra("codart"));
        // Default true makes this assert fail if the extra were still set.
        assertFalse(i.getBooleanExtra("lottoletto", true));
        assertNull(i.getStringExtra("Lotto"));
        // a long scan with no product code opens nothing, not the barcode read before
        shadowOf(c).clearNextStartedActivities();
        scansione("10LOTTOSENZACODICE");
        assertNull(shadowOf(c).getNextStartedActivity());

        // back on the list after a scan with a lot, a tap picks the tapped row and its own lot choice
        scansione("0108001234567890310300125010L7");
        // Discards the intent of the scan so the next read is the tap.
        shadowOf(c).getNextStartedActivity();
        tocca(lista, 0);
        clic(c, R.id.butmagok);
        i = shadowOf(c).getNextStartedActivity();
        assertEquals("000002", i.getStringExtra("codart"));
        // The tap opens the tapped product, and the lot flag from the scan is not carried over.
        assertFalse(i.getBooleanExtra("lottoletto", true));

        // an unknown code leaves the search working
        scansione("9999999");
        assertEquals("Barcode non trovato.", ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.text_ricercacodice)).setText("00000");
        // "00000" matches all four codes 000001 to 000004, so the unknown scan left the list
        // usable.
        assertEquals(4, lista.getCount());
    }

    @Test
    public void quantitaConVirgolaRifiutataPerUmN() {
        DbAdapter db = dati();
        db.appendmovimenti("000001", "", 0, 0, 0, 0, 0, 0);
        caricomerce c = Robolectric.buildActivity(caricomerce.class, con("C")).setup().get();
        tocca((ListView) c.findViewById(R.id.listmagazzino), 0);
        clic(c, R.id.butmagok);
        detmovimenti d = prossima(prossima(c, lottoCaricoMerce.class), detmovimenti.class);
        // A comma is refused the same way as a dot for an N product, and qtauno keeps 0.
        quantita(d, "2,5");
        assertEquals("Inserire una quantità intera. Decimali non ammessi.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, valore(db, "select qtauno from movimenti where codprod='000001'"), 0);
    }

    @Test
    public void quantitaGiaRegistrataConMigliaiaOIllegibile() {
        DbAdapter db = dati();
        Dati.prodotto(db, "000003", "FARINA", "KG", "0.90");
        // A KG product with 1234 already recorded in qtauno.
        db.appendmovimenti("000003", "", 0, 0, 0, 1234, 0, 1);
        Intent i = con("C").putExtra("codart", "000003").putExtra("lotto", "");
        // confirmed as shown, the saved quantity stays 1234
        clic(Robolectric.buildActivity(detmovimenti.class, i).setup().get(), R.id.confart);
        assertEquals(1234, valore(db, "select qtauno from movimenti"), 0);
        // text that is no number is refused, not saved as 0
        quantita(Robolectric.buildActivity(detmovimenti.class, i).setup().get(), "1.234,5");
        assertEquals("Quantità non valida.", ShadowToast.getTextOfLatestToast());
        assertEquals(1234, valore(db, "select qtauno from movimenti"), 0);
    }

    @Test
    public void indietroSenzaMovimentiChiudeLaSchermata() {
        dati();
        ActivityController<caricomerce> schermata = Robolectric.buildActivity(caricomerce.class, con("C")).setup();
        clic(schermata.get(), R.id.butindi);
        assertTrue(schermata.get().isFinishing());
        // as Android would after finish: the closed screen leaves the shared reader
        schermata.pause().stop().destroy();
    }

    @Test
    public void stampaEConfermaDelCaricoConDgt() throws Exception {
        DbAdapter db = dati();
        db.appendmovimenti("000001", "L1", 10, 10, 0, 6, 0, 1);
        // L2 has no quantity, so the summary lists only the L1 line.
        db.appendmovimenti("000002", "L2", 0, 0, 0, 0, 0, 0);
        riepilogocarico r = Robolectric.buildActivity(riepilogocarico.class, con("C")).setup().get();
        assertEquals(1, ((ListView) r.findViewById(R.id.listaDocumenti)).getCount());
        clic(r, R.id.finedoc);

        String stampa = leggi("stampa.dat");
        assertTrue(stampa.startsWith("! UTILITIES\r\n"));
        // Header line of the print job in the print file.
        assertTrue(stampa.contains("! 0 200 200 480 1\r\n"));
        assertTrue(stampa.contains("Carico merce n. 1 del "));
        assertTrue(stampa.contains("   000001 ACQUA NATURALE               L1         N         6\r\n"));
        // 6 x 0.50 = 3.00.
        assertTrue(stampa.contains("TOT. NETTO      3.00"));
        // Warehouse documents are archived with 000000 in place of a customer code.
        assertTrue(archiviata("000000    _C_1_"));
        // The counter moves on to 2 when the document is printed, before the answer.
        assertEquals(2, valore(db, "select dgt from identificativi"), 0);

        rispondi(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, valore(db, "select count(*) from testa where tipodoc='C' and numdoc=1"), 0);
        assertEquals(6, valore(db, "select qta1 from righe where rigdoc='C' and numdoc=1 and codprod='000001'"), 0);
        // Confirming adds 6 to both qtaattu and qtainiz (10 + 6 = 16) and clears qtauno.
        assertEquals(16, valore(db, "select qtaattu from movimenti where lotto='L1'"), 0);
        assertEquals(16, valore(db, "select qtainiz from movimenti where lotto='L1'"), 0);
        assertEquals(0, valore(db, "select qtauno from movimenti where lotto='L1'"), 0);
        // then the transport document of the whole stock, in two copies
        String dgt = leggi("stampa.dat");
        assertTrue(dgt.contains("Documento generale di trasporto"));
        assertTrue(dgt.contains("   n. 1 del "));
        // The file holds two identical copies, so the second "! UTILITIES" starts exactly at half
        // its length.
        assertEquals(dgt.length() / 2, dgt.indexOf("! UTILITIES", 1));
        assertTrue(archiviata("000000    _DGT_1_"));
        assertEquals(2, valore(db, "select dgtintegrativo from identificativi"), 0);
        assertTrue(r.isFinishing());
        Context app = RuntimeEnvironment.getApplication();
        // Confirmation also records "si" under CaricoStampato in the Preferenze shared
        // preferences.
        assertEquals("si", app.getSharedPreferences("Preferenze", Context.MODE_PRIVATE).getString("CaricoStampato", ""));
    }

    @Test
    public void confermaPerTipoResoInventarioEResoGlobale() throws Exception {
        DbAdapter db = dati();
        db.appendmovimenti("000001", "", 10, 10, 0, 0, 0, 0);

        // return of 3: stock down, number of the dgt series
        db.GenericSql("update movimenti set qtauno=3");
        riepilogocarico r = Robolectric.buildActivity(riepilogocarico.class, con("N")).setup().get();
        clic(r, R.id.finedoc);
        assertTrue(leggi("stampa.dat").contains("Detrazione di carico n. 1 del "));
        rispondi(AlertDialog.BUTTON_POSITIVE);
        // Returning 3 takes stock from 10 to 7.
        assertEquals(7, valore(db, "select qtaattu from movimenti"), 0);
        assertEquals(3, valore(db, "select qta1 from righe where rigdoc='N'"), 0);

        // correction of unload answered NO: the copy goes, the number stays used
        db.GenericSql("update movimenti set qtauno=1");
        r = Robolectric.buildActivity(riepilogocarico.class, con("Y")).setup().get();
        clic(r, R.id.finedoc);
        assertTrue(archiviata("000000    _Y_1_"));
        // Answering NO deletes the archived copy and leaves the stock alone.
        rispondi(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(archiviata("000000    _Y_1_"));
        // Number 1 of rettifica stays used: the counter is 2 after the refusal.
        assertEquals(2, valore(db, "select rettifica from identificativi"), 0);
        assertEquals(7, valore(db, "select qtaattu from movimenti"), 0);

        // inventory counts 5: stock becomes 5, rows hold the difference as X
        db.GenericSql("update movimenti set qtauno=5");
        r = Robolectric.buildActivity(riepilogocarico.class, con("I")).setup().get();
        clic(r, R.id.finedoc);
        rispondi(AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, valore(db, "select qtaattu from movimenti"), 0);
        // Stock is set to the count: 7 goes to 5, and an X row records 5 - 7 = -2 with numdoc 2,
        // the value rettifica held after the refused correction.
        assertEquals(-2, valore(db, "select qta1 from righe where rigdoc='X' and numdoc=2"), 0);
        assertTrue(leggi("stampa.dat").contains("Inventario magazzino"));

        // global return from the menu: asks at once, all the stock goes back
        magazzino m = Robolectric.buildActivity(magazzino.class).setup().get();
        clic(m, R.id.ResoGlobale);
        r = prossima(m, riepilogocarico.class);
        // The dgt counter went to 2 after the return above, and ResoGlobale prints straight away
        // without a summary step.
        assertTrue(leggi("stampa.dat").contains("Reso globale merce n. 2 del "));
        rispondi(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, valore(db, "select qtaattu from movimenti"), 0);
        assertEquals(2, valore(db, "select qtainiz from movimenti"), 0);
        // All 5 in stock go back as one R row.
        assertEquals(5, valore(db, "select qta1 from righe where rigdoc='R' and causale='R'"), 0);
        // The global return used number 2, so dgt is now 3.
        assertEquals(3, valore(db, "select dgt from identificativi"), 0);

        // nothing entered: refused
        r = Robolectric.buildActivity(riepilogocarico.class, con("N")).setup().get();
        clic(r, R.id.finedoc);
        assertEquals("Caricare almeno un articolo per procedere.", ShadowToast.getTextOfLatestToast());
        // With nothing loaded, no confirmation dialog is shown.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void stampaGiacenzeEDgtDalMenu() throws Exception {
        DbAdapter db = dati();
        // Stock of 8 on L1 for 000001 and none for 000002.
        db.appendmovimenti("000001", "L1", 10, 8, 0, 0, 0, 1);
        db.appendmovimenti("000002", "", 5, 0, 0, 0, 0, 2);
        magazzino m = Robolectric.buildActivity(magazzino.class).setup().get();

        clic(m, R.id.StampaGiacenzeVal);
        String giacenze = leggi("stampa.dat");
        assertTrue(giacenze.contains("GIACENZE VALORIZZATE"));
        assertTrue(giacenze.contains("Agente : 001 ROSSI"));
        assertTrue(giacenze.contains("   000001 ACQUA NATURALE                          N     8.000  _____\r\n"));
        // 8 x 0.50 = 4.00; 000002 has no stock and adds nothing.
        assertTrue(giacenze.contains("TOT. NETTO      4.00"));

        clic(m, R.id.ButtonStampaDGT);
        // Printing the transport document from the menu asks for confirmation first.
        rispondi(AlertDialog.BUTTON_POSITIVE);
        String dgt = leggi("stampa.dat");
        assertTrue(dgt.contains("   n. 1 del "));
        assertTrue(dgt.contains("   000001 ACQUA NATURALE               L1         N            8\r\n"));
        // A product with no stock is left out of the transport document.
        assertFalse(dgt.contains("000002"));
        assertEquals(dgt.length() / 2, dgt.indexOf("! UTILITIES", 1));
        assertTrue(archiviata("000000    _DGT_1_"));
        assertEquals(2, valore(db, "select dgtintegrativo from identificativi"), 0);
        // After the transport document is confirmed, the menu finishes.
        assertTrue(m.isFinishing());
    }
}
