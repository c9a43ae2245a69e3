/*
 * Robolectric tests of the sale flow for customer 000101. prodotti or ProdottiPrevendita lists
 * products, lotto picks a lot, detprodotto checks and saves a line into temp, and
 * RiepilogoDocumento totals the temp lines and hands them to incasso. Each test rebuilds its data
 * through Dati and the ClientiTest helpers, starts screens with intents from vendita and riga, and
 * follows each hop with prossima, which takes a screen and the expected class and yields the
 * intent started next. Scans go through the static reader of TentataVendita, so the scan test
 * starts a TentataVendita before using leggi.
 */
package minomex.tentatavendita;

import static minomex.tentatavendita.ClientiTest.campo;
import static minomex.tentatavendita.ClientiTest.clic;
import static minomex.tentatavendita.ClientiTest.clicRiga;
import static minomex.tentatavendita.ClientiTest.preferenza;
import static minomex.tentatavendita.ClientiTest.preferenze;
import static minomex.tentatavendita.ClientiTest.prossima;
import static minomex.tentatavendita.ClientiTest.scrivi;
import static minomex.tentatavendita.ClientiTest.testo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VenditaTest {

    /**
     * ASCII group separator, the character GS1 barcodes use to end a variable-length field such as
     * the lot after AI 10.
     */
    static final char GS = (char) 29;

    @Before
    public void svuota() {
        Dati.vuoto();
    }

    /**
     * Baseline data: the settings row, plus customer 000101 stored both in the database and as the
     * cliente preference.
     */
    private static DbAdapter dati() {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        Dati.cliente(db, "000101", "ROSSI SRL", "12345678903");
        preferenze("cliente", "000101");
        return db;
    }

    /**
     * Every screen of the flow gets the delivery customer, the document type (F or O here) and the
     * sale kind as extras.
     */
    private static Intent vendita(Class<?> schermata, String tipo, String tipovendita) {
        return new Intent(RuntimeEnvironment.getApplication(), schermata).putExtra("codcons", "000101")
                .putExtra("tipo", tipo).putExtra("tipovendita", tipovendita);
    }

    /**
     * Intent for detprodotto as lotto would send it: an F document in tentatavendita for one
     * product and lot.
     */
    private static Intent riga(String codart, String lotto) {
        return vendita(detprodotto.class, "F", "tentatavendita").putExtra("codart", codart).putExtra("lotto", lotto);
    }

    /**
     * Idles the main looper after setup so work posted during start-up has run before the test
     * looks at the screen.
     */
    private static <T extends android.app.Activity> T avvia(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** A scan as the device hands it on: through the reader TentataVendita creates, to the listening screen. */
    private static void leggi(String codice) {
        // Asserts that the reader accepted the code, so a refused read stops the test here rather
        // than at a later check.
        assertTrue(TentataVendita.getBarcodeObject().read(codice));
    }

    /**
     * Types the quantity, confirms the line and returns the latest toast so callers can compare
     * the refusal message.
     */
    private static String salva(detprodotto d, String qta) {
        scrivi(d, R.id.EditQta, qta);
        clic(d, R.id.confart);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void prodottiCercaEConfermaFinoAllaRiga() {
        DbAdapter db = dati();
        Dati.prodotto(db, "P1", "MELE", "N", "2.5");
        Dati.prodotto(db, "P2", "PERE", "N", "3");
        Dati.prodotto(db, "P3", "PESCHE", "N", "4");
        // A history row for P3 makes it the only habitual product for this customer.
        db.appendstorico("000101", "P3", "V", "1", "9", "01/01/2024", "4", "0", "0", "0");
        prodotti p = avvia(prodotti.class, vendita(prodotti.class, "F", "tentatavendita"));
        ListView lv = p.findViewById(R.id.listaprodotti);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("ABITUALI", testo(p, R.id.ButtonAbituali));
        // ABITUALI narrows the list to the customer's history; the second click restores all
        // three.
        clic(p, R.id.ButtonAbituali);
        assertEquals(1, lv.getAdapter().getCount());
        clic(p, R.id.ButtonAbituali);
        scrivi(p, R.id.text_ricercadescrizione, "PE");
        // PE matches PERE and PESCHE but not MELE; the code filter then narrows to P2.
        assertEquals(2, lv.getAdapter().getCount());
        scrivi(p, R.id.text_ricercacodice, "P2");
        assertEquals(1, lv.getAdapter().getCount());
        clicRiga(lv, 0);
        clic(p, R.id.conferma);
        Intent i = prossima(p, lotto.class);
        assertEquals("P2", i.getStringExtra("codart"));
        assertEquals("F", i.getStringExtra("tipo"));

        // no lots: lotto goes straight on to the line
        lotto l = avvia(lotto.class, i);
        // P2 has no stock rows, so the intent carries an empty lot.
        i = prossima(l, detprodotto.class);
        assertEquals("", i.getStringExtra("lotto"));
        // a new line shows the customer's discount in Sconto 1 and saves it
        db.GenericSql("update clienti set scuno=10");
        detprodotto d = avvia(detprodotto.class, i);
        // EditCodice holds the unit price, taken from P2's list price of 3.
        assertEquals("3", ((EditText) d.findViewById(R.id.EditCodice)).getText().toString());
        assertEquals("10.0", testo(d, R.id.EditTextSconto1));
        salva(d, "4");
        assertEquals(10.0, Double.parseDouble(campo(db, "select * from temp", "scuno")), 0);
        // 4 at 3 is 12, less the 10% discount gives 10.8.
        assertEquals(10.8, Double.parseDouble(campo(db, "select * from temp", "imporiga")), 1e-9);
        // Saving reopens prodotti with the same document type.
        assertEquals("F", prossima(d, prodotti.class).getStringExtra("tipo"));

        // fine moves from the product list to the document summary.
        clic(p, R.id.fine);
        assertEquals("000101", prossima(p, RiepilogoDocumento.class).getStringExtra("codcons"));
    }

    @Test
    public void scansioneGS1TrovaProdottoLottoQuantitaEDate() {
        DbAdapter db = dati();
        // lotto=1 turns on lot handling, so the scanned lot is kept.
        db.GenericSql("update identificativi set lotto=1");
        Dati.prodotto(db, "0803404924", "FORMAGGIO", "K", "10");
        db.appendmovimenti("0803404924", "L123", 20, 20, 0, 0, 0, 0);
        // The ninth argument is this product's EAN, which the plain scan further down finds.
        db.appendprodotti("000003", "CHINOTTO", "CHINOTTO", "N", "N", "22", "1", "", "8001234567890", "", "0", "",
                "", "", "", "", "", "", "1", "", "");
        // Creates the barcode reader that leggi uses.
        avvia(TentataVendita.class, null);
        prodotti p = avvia(prodotti.class, vendita(prodotti.class, "F", "tentatavendita"));
        // GS1 scan: AI 01 with GTIN 08034049240013, AI 10 lot L123 ended by GS, AI 3102 weight
        // 001250 with two decimals (12.50), AI 11 250601, AI 15 250630 and AI 30 count 00000012.
        leggi("0108034049240013" + "10L123" + GS + "3102001250" + "11250601" + "15250630" + "3000000012");
        Intent i = prossima(p, detprodotto.class);
        // The GTIN leads to product 0803404924.
        assertEquals("0803404924", i.getStringExtra("codart"));
        assertEquals("L123", i.getStringExtra("lotto"));
        assertEquals(12.5, i.getDoubleExtra("quantita", 0), 1e-9);
        // appendautomatico makes detprodotto save the line without waiting for the user.
        assertTrue(i.getBooleanExtra("appendautomatico", false));

        // the automatic save keeps lot, weight, pieces and dates (the screen closes in onCreate)
        detprodotto d = Robolectric.buildActivity(detprodotto.class, i).create().get();
        assertTrue(d.isFinishing());
        assertEquals("0803404924", preferenza("ultimocodiceinserito"));
        assertEquals("L123", campo(db, "select * from temp", "lotto"));
        assertEquals(12.5, Double.parseDouble(campo(db, "select * from temp", "qta1")), 1e-9);
        // 12.5 at 10 each is 125.
        assertEquals(125.0, Double.parseDouble(campo(db, "select * from temp", "imporiga")), 1e-9);
        assertEquals(12.0, Double.parseDouble(campo(db, "select * from temp", "pezzi")), 0);
        assertEquals("250601", campo(db, "select * from temp", "dataproduzione"));
        // The AI 15 value 250630 is stored with its three two-digit groups reversed, 300625, while
        // the AI 11 value keeps its order.
        assertEquals("300625", campo(db, "select * from temp", "DataScadenza"));

        // a plain EAN next opens its product with nothing of the scan before, and leaves the list as it was
        leggi("8001234567890");
        i = prossima(p, detprodotto.class);
        assertEquals("000003", i.getStringExtra("codart"));
        assertEquals("", i.getStringExtra("lotto"));
        // Defaults of -1 show these extras are present and set to zero, not merely missing.
        assertEquals(0, i.getDoubleExtra("quantita", -1), 0);
        assertEquals(0, i.getDoubleExtra("pezzi", -1), 0);
        // datascadenza is absent altogether, while dataproduz is sent empty.
        assertEquals(null, i.getStringExtra("datascadenza"));
        assertEquals("", i.getStringExtra("dataproduz"));
        // Row 0 is still product 0803404924, so the scans did not filter the list.
        clicRiga((ListView) p.findViewById(R.id.listaprodotti), 0);
        clic(p, R.id.conferma);
        assertEquals("0803404924", prossima(p, lotto.class).getStringExtra("codart"));

        // an unknown code beeps and a typed search still works; a short scan with AI 30 takes the fixed eight digits
        p = avvia(prodotti.class, vendita(prodotti.class, "F", "tentatavendita"));
        leggi("99999");
        assertEquals("Barcode non trovato.", ShadowToast.getTextOfLatestToast());
        scrivi(p, R.id.text_ricercacodice, "000003");
        assertEquals(1, ((ListView) p.findViewById(R.id.listaprodotti)).getAdapter().getCount());
        // a code cut short, or one without a product field, opens nothing
        shadowOf(p).clearNextStartedActivities();
        // AI 01 with its GTIN, then AI 17 with only three of its six digits.
        leggi("010803404924001317250");
        // Only a lot field, with no AI 01 to name a product.
        leggi("10L12345678901234");
        assertEquals(null, shadowOf(p).getNextStartedActivity());
        // AI 30 right after the GTIN with no GS: exactly eight digits are read, giving 7 pieces.
        leggi("01080340492400133000000007");
        assertEquals(7.0, prossima(p, detprodotto.class).getDoubleExtra("pezzi", 0), 0);
    }

    @Test
    public void codiceDigitatoAmmessoDalCessionarioDelleRighe() {
        DbAdapter db = dati();
        Dati.prodotto(db, "00042", "MELE", "N", "2");
        Dati.prodotto(db, "P1", "PERE", "N", "3");
        db.GenericSql("update prodotti set codcess='C1'");
        // 00042 enters the customer's assortment under C1, the same codcess as P1, already in temp
        // for this O document.
        db.appendassortimento("000101", "00042", "C1");
        db.appendtemp("O", 0, "P1", "", 1, 0, 3, "V", "N", "", 22, 0, 0, 0, 3, "", false, false, "", 0);
        prodotti p = avvia(prodotti.class, vendita(prodotti.class, "O", "prevendita"));
        // Typing 42 is enough to reach product 00042.
        scrivi(p, R.id.text_ricercacodice, "42");
        clic(p, R.id.conferma);
        assertEquals("00042", prossima(p, lotto.class).getStringExtra("codart"));
    }

    @Test
    public void rigaRifiutaIValoriErrati() {
        DbAdapter db = dati();
        Dati.prodotto(db, "P1", "MELE", "N", "2");
        db.appendmovimenti("P1", "", 5, 5, 0, 0, 0, 0);
        detprodotto d = avvia(detprodotto.class, riga("P1", ""));
        // The line screen shows the customer name, the stock of 5 and the list price 2.
        assertEquals("ROSSI SRL", testo(d, R.id.TextCliente));
        assertEquals("5", testo(d, R.id.Editgiac));
        assertEquals("2", ((EditText) d.findViewById(R.id.EditCodice)).getText().toString());

        // For unit N the quantity must be whole.
        assertEquals("Inserire una quantità intera. Decimali non ammessi.", salva(d, "2.5"));
        scrivi(d, R.id.EditTextSostituito, "3");
        // The substituted quantity may not exceed the sold one.
        assertEquals("Inserire una quantità sostituito inferiore o uguale alla quantità di vendita.", salva(d, "2"));
        scrivi(d, R.id.EditTextSostituito, "");
        scrivi(d, R.id.EditTextSconto3, "60");
        // A discount above 50 is refused.
        assertEquals("Sconto massimo consentito 50%.", salva(d, "2"));
        scrivi(d, R.id.EditTextSconto3, "0");
        scrivi(d, R.id.EditCodice, "0");
        // A zero price is refused.
        assertEquals("Inserire un prezzo valido.", salva(d, "2"));
        // percentualevariazioneprezzo is 0 in the test settings: any other price is refused
        scrivi(d, R.id.EditCodice, "2.2");
        assertEquals("Impossibile procedere, verificare percentuale variazione prezzo.", salva(d, "2"));
        // None of the refused saves above wrote a temp row.
        assertFalse(db.selecttemporanei().moveToFirst());

        scrivi(d, R.id.EditCodice, "2");
        scrivi(d, R.id.EditTextSconto1, "10");
        scrivi(d, R.id.EditTextSostituito, "1");
        salva(d, "4");
        // The substituted piece is not charged: (4 - 1) at 2 is 6, less 10% gives 5.4.
        assertEquals(5.4, Double.parseDouble(campo(db, "select * from temp", "imporiga")), 1e-9);
    }

    @Test
    public void rigaControllaLottoEGiacenza() {
        DbAdapter db = dati();
        // Bloccato turns a sale beyond stock into a hard stop.
        db.GenericSql("update identificativi set lotto=1, GiacenzeNegative='Bloccato'");
        Dati.prodotto(db, "P1", "MELE", "N", "2");
        db.appendmovimenti("P1", "L1", 5, 5, 0, 0, 0, 0);
        // With lot nuovolotto the lot field starts empty and must be typed.
        detprodotto d = avvia(detprodotto.class, riga("P1", "nuovolotto"));
        assertEquals("Inserire il lotto.", salva(d, "2"));
        scrivi(d, R.id.EditLotto, "L1");
        // 6 against 5 in stock for L1 would go negative.
        assertEquals("Impossibile procedere con giacenza negativa.", salva(d, "6"));
        assertFalse(db.selecttemporanei().moveToFirst());

        // Si allows negative stock after a confirmation dialog.
        db.GenericSql("update identificativi set GiacenzeNegative='Si'");
        d = avvia(detprodotto.class, riga("P1", ""));
        // With no lot passed, the field is filled with L1, the lot that has stock.
        assertEquals("L1", ((EditText) d.findViewById(R.id.EditLotto)).getText().toString());
        salva(d, "6");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Giacenza insufficiente", shadowOf(dialog).getTitle().toString());
        // Confirming the dialog saves the line with quantity 6.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6.0, Double.parseDouble(campo(db, "select * from temp", "qta1")), 0);
    }

    @Test
    public void rigaRifiutaLaVirgolaPerUmNESalvaIlResoConGiacenzaBloccata() {
        DbAdapter db = dati();
        db.GenericSql("update identificativi set GiacenzeNegative='Bloccato'");
        Dati.prodotto(db, "P1", "MELE", "N", "2");
        db.appendmovimenti("P1", "", 0, 0, 0, 0, 0, 0);
        detprodotto d = avvia(detprodotto.class, riga("P1", "").putExtra("causale", "R"));
        // A comma decimal is refused the same way as a dot.
        assertEquals("Inserire una quantità intera. Decimali non ammessi.", salva(d, "2,5"));
        scrivi(d, R.id.EditTextSostituito, "0,5");
        assertEquals("Inserire una quantità sostituito intera. Decimali non ammessi.", salva(d, "1"));
        assertFalse(db.selecttemporanei().moveToFirst());
        scrivi(d, R.id.EditTextSostituito, "");
        // A return line is saved despite zero stock and GiacenzeNegative set to Bloccato.
        salva(d, "1");
        assertEquals("R", campo(db, "select * from temp", "causale"));
        assertEquals(1.0, Double.parseDouble(campo(db, "select * from temp", "qta1")), 0);
    }

    @Test
    public void causaliDaFileCortoELungo() throws Exception {
        DbAdapter db = dati();
        Dati.prodotto(db, "P1", "MELE", "N", "2");
        java.nio.file.Path f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "causali.txt").toPath();
        // Each line starts with a causale letter; a description may follow.
        java.nio.file.Files.write(f, "V Vendita\nR Reso\n".getBytes());
        // a causale the file lacks keeps the first entry
        android.widget.Spinner s = avvia(detprodotto.class, riga("P1", "").putExtra("causale", "O")).findViewById(R.id.spinnerCausale);
        assertEquals("V Vendita", s.getSelectedItem());
        // past eight lines only the first eight are read
        java.nio.file.Files.write(f, "V Vendita\nS\nN\nM\nO\nR Reso\nE\nC\nX Altro\n".getBytes());
        s = avvia(detprodotto.class, riga("P1", "").putExtra("causale", "R")).findViewById(R.id.spinnerCausale);
        assertEquals(8, s.getCount());
        // The selected entry is the line starting with the intent's causale.
        assertEquals("R Reso", s.getSelectedItem());
    }

    @Test
    public void immaginiDelCatalogoNelProdottoENellaRiga() throws Exception {
        DbAdapter db = dati();
        // catalogo=1 turns on product images.
        db.GenericSql("update identificativi set catalogo=1");
        Dati.prodotto(db, "P1", "MELE", "N", "2");
        Dati.prodotto(db, "P2", "PERE", "N", "3");
        // the folder SincronizzaImmaginiGoogleDrive fills
        java.io.File cartella = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Tentata Vendita/Immagini");
        assertTrue(cartella.mkdirs());
        java.io.InputStream png = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_map_marker_multiple_white_48dp);
        java.nio.file.Files.copy(png, new java.io.File(cartella, "P1.png").toPath());
        // P1 has P1.png in the folder, so the photo shows; P2 has none, so the view is gone.
        assertEquals(View.VISIBLE, avvia(detprodotto.class, riga("P1", "")).findViewById(R.id.photo_view).getVisibility());
        assertEquals(View.GONE, avvia(detprodotto.class, riga("P2", "")).findViewById(R.id.photo_view).getVisibility());

        ProdottiPrevendita pp = avvia(ProdottiPrevendita.class, vendita(ProdottiPrevendita.class, "O", "prevendita"));
        ListView lv = pp.findViewById(R.id.listaprodotti);
        // Rows of the prevendita list load the same image as a thumbnail.
        android.widget.ImageView con = lv.getAdapter().getView(0, null, lv).findViewById(R.id.icon);
        android.widget.ImageView senza = lv.getAdapter().getView(1, null, lv).findViewById(R.id.icon);
        // The thumbnail is the 48-pixel resource copied above, white at its centre.
        assertEquals(48, ((android.graphics.drawable.BitmapDrawable) con.getDrawable()).getBitmap().getWidth());
        assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.BitmapDrawable) con.getDrawable()).getBitmap().getPixel(24, 24));
        // A product without an image gets a plain grey placeholder.
        assertEquals(android.graphics.Color.rgb(200, 200, 200), ((android.graphics.drawable.BitmapDrawable) senza.getDrawable()).getBitmap().getPixel(24, 24));
    }

    @Test
    public void catalogoPrevendita() {
        DbAdapter db = dati();
        db.GenericSql("update identificativi set catalogo=1");
        Dati.prodotto(db, "P1", "MELE", "N", "2");
        Dati.prodotto(db, "P2", "PERE", "N", "3");
        // Only P2 is in the customer's assortment, so the catalogue lists it alone.
        db.appendassortimento("000101", "P2", "");
        ProdottiPrevendita pp = avvia(ProdottiPrevendita.class, vendita(ProdottiPrevendita.class, "O", "prevendita"));
        ListView lv = pp.findViewById(R.id.listaprodotti);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("PERE", ((android.widget.TextView) row.findViewById(R.id.descrizione)).getText().toString());
        // A tap on a catalogue row goes straight to lotto, with no confirm button.
        clicRiga(lv, 0);
        Intent i = prossima(pp, lotto.class);
        assertEquals("P2", i.getStringExtra("codart"));
        assertEquals("O", i.getStringExtra("tipo"));
        assertEquals("prevendita", i.getStringExtra("tipovendita"));

        // tipo O: lotto goes straight to the line, which goes back to the catalogue
        i = prossima(avvia(lotto.class, i), detprodotto.class);
        detprodotto d = avvia(detprodotto.class, i);
        salva(d, "2");
        i = prossima(d, ProdottiPrevendita.class);
        assertEquals(1, i.getIntExtra("settaposizione", 0));
        // 2 at 3 is 6.
        assertEquals(6.0, Double.parseDouble(campo(db, "select * from temp", "imporiga")), 0);

        clic(pp, R.id.fine);
        assertEquals("O", prossima(pp, RiepilogoDocumento.class).getStringExtra("tipo"));
        // A temp note, which leaving the catalogue must also discard.
        db.appendnotatemp("", "", "", "Totale", "consegna al mattino");
        clic(pp, R.id.indietro);
        // indietro asks for confirmation; yes closes the catalogue and empties temp and notetemp.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pp.isFinishing());
        assertFalse(db.selecttemporanei().moveToFirst());
        assertFalse(db.selectnotatemp().moveToFirst());

        // back from the summary: straight on to the summary again
        pp = avvia(ProdottiPrevendita.class, i.putExtra("riepilogodoc", 1));
        prossima(pp, RiepilogoDocumento.class);
    }

    @Test
    public void catalogoPrevenditaMostraLoScontoESalvaSenzaLotto() {
        DbAdapter db = dati();
        db.GenericSql("update identificativi set catalogo=1, lotto=1");
        Dati.prodotto(db, "P1", "MELE", "N", "2");
        // Customer discounts 10 and 5 for P1, shown in the catalogue row.
        db.appendsconto("000101", "P1", "", "", "10", "5");
        ProdottiPrevendita pp = avvia(ProdottiPrevendita.class, vendita(ProdottiPrevendita.class, "O", "prevendita"));
        ListView lv = pp.findViewById(R.id.listaprodotti);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("10.0", ((android.widget.TextView) row.findViewById(R.id.sconto1)).getText().toString());
        assertEquals("5.0", ((android.widget.TextView) row.findViewById(R.id.sconto2)).getText().toString());
        clicRiga(lv, 0);
        // Catalogue row, then lotto, then detprodotto, each intent taken from the screen before.
        detprodotto d = avvia(detprodotto.class, prossima(avvia(lotto.class, prossima(pp, lotto.class)), detprodotto.class));
        salva(d, "2");
        // The line is saved as an O document line with no lot typed, although lotto=1.
        assertEquals("O", campo(db, "select * from temp", "rigdoc"));
        assertEquals(2.0, Double.parseDouble(campo(db, "select * from temp", "qta1")), 0);
    }

    @Test
    public void catalogoRigaRiusataNonTieneIDatiDelProdottoPrima() {
        DbAdapter db = dati();
        Dati.prodotto(db, "P1", "MELE", "N", "2");
        Dati.prodotto(db, "P2", "PERE", "N", "3");
        // Removing P2's list price leaves it with no price, while it still gets discounts and a
        // stock of 7.
        db.GenericSql("delete from listino where codprod='P2'");
        db.appendsconto("000101", "P2", "", "", "10", "5");
        db.appendgiacenza("P2", "7", "");
        ListView lv = avvia(ProdottiPrevendita.class, vendita(ProdottiPrevendita.class, "O", "prevendita")).findViewById(R.id.listaprodotti);
        View row = lv.getAdapter().getView(0, null, lv);
        // P1 shows only its price 2; the discount and stock headers stay empty.
        assertEquals("2", scritta(row, R.id.prezzo) + scritta(row, R.id.intestazionesconto1) + scritta(row, R.id.intestazionegiacenza));
        // the same row for P2: no price, its discounts and stock with their headers
        assertEquals(row, lv.getAdapter().getView(1, row, lv));
        // The reused row shows P2's values and none of P1's price.
        assertEquals("|Sc.1:10.0|Sc.2:5.0|Giacenza:7", "|" + scritta(row, R.id.prezzo) + scritta(row, R.id.intestazionesconto1) + scritta(row, R.id.sconto1)
                + "|" + scritta(row, R.id.intestazionesconto2) + scritta(row, R.id.sconto2) + "|" + scritta(row, R.id.intestazionegiacenza) + scritta(row, R.id.giacenza));
    }

    /**
     * Reads the text of a TextView inside a list row.
     */
    private static String scritta(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void riepilogoCalcolaModificaEdElimina() {
        DbAdapter db = dati();
        Dati.prodotto(db, "P1", "MELE", "N", "10");
        Dati.prodotto(db, "P2", "PERE", "N", "5");
        Dati.prodotto(db, "P3", "PANE", "K", "10");
        Intent in = vendita(RiepilogoDocumento.class, "F", "");
        RiepilogoDocumento r = avvia(RiepilogoDocumento.class, in);
        clic(r, R.id.finedoc);
        // With no temp lines the summary refuses to finish.
        assertEquals("Nessun articolo presente.", ShadowToast.getTextOfLatestToast());

        // Three lines: P1 sold 2 at 10, P2 returned 1 at 5 (causale R), and P3 by the kilo at VAT
        // 10 carrying the 12 pieces and production date read back later.
        db.appendtemp("F", 0, "P1", "", 2, 0, 10, "V", "N", "", 22, 0, 0, 0, 20, "", false, false, "", 0);
        db.appendtemp("F", 0, "P2", "", 1, 0, 5, "R", "N", "", 22, 0, 0, 0, 5, "", false, false, "", 0);
        db.appendtemp("F", 0, "P3", "", 1, 0, 10, "V", "K", "", 10, 0, 0, 0, 10, "250630", false, false, "250601", 12);
        r = avvia(RiepilogoDocumento.class, in);
        ListView lv = r.findViewById(R.id.listaDocumenti);
        assertEquals(3, lv.getAdapter().getCount());
        clic(r, R.id.finedoc);
        Intent i = prossima(r, incasso.class);
        // 22%: 20 - 5 = 15 + 3.30; 10%: 10 + 1.00
        assertEquals(29.30, i.getDoubleExtra("totdapagare", 0), 1e-9);
        // Taxable total 15 + 10 = 25, with the return subtracted.
        assertEquals("25.0", i.getStringExtra("totimponibile"));
        assertEquals("000101", i.getStringExtra("codcons"));
        assertEquals("F", i.getStringExtra("tipodoc"));
        // Colli add every line's quantity, the return included: 2 + 1 + 1 = 4.
        assertEquals("4.0", i.getStringExtra("TotaleColli"));

        // delete the return line (second in causale order R, V, V is the first)
        EditText id = focusRiga(lv, 0);
        String idReso = id.getText().toString();
        // annullo deletes the temp line whose id sits in the focused row's text_id.
        clic(r, R.id.annullo);
        assertFalse(db.selecttempbyID(idReso).moveToFirst());
        assertEquals(2, ((ListView) r.findViewById(R.id.listaDocumenti)).getAdapter().getCount());

        // edit the bread line: the line keeps its pieces and production date
        lv = r.findViewById(R.id.listaDocumenti);
        // Finds whichever row holds P3 and focuses it, since the list order follows causale.
        for (int p = 0; p < 2; p++) {
            android.database.Cursor c = (android.database.Cursor) lv.getAdapter().getItem(p);
            if ("P3".equals(c.getString(c.getColumnIndex("codprod")))) {
                focusRiga(lv, p);
            }
        }
        clic(r, R.id.ButtonModifica);
        i = prossima(r, detprodotto.class);
        // The edit intent carries the line's pieces and production date.
        assertEquals(12.0, i.getDoubleExtra("pezzi", 0), 0);
        assertEquals("250601", i.getStringExtra("dataproduz"));
        // The summary closes while the line is edited.
        assertTrue(r.isFinishing());
        detprodotto d = avvia(detprodotto.class, i);
        assertEquals("1", ((EditText) d.findViewById(R.id.EditQta)).getText().toString());
        salva(d, "3");
        assertEquals(1, prossima(d, prodotti.class).getIntExtra("riepilogodoc", 0));
        String sql = "select * from temp where codprod='P3'";
        assertEquals(3.0, Double.parseDouble(campo(db, sql, "qta1")), 0);
        assertEquals(12.0, Double.parseDouble(campo(db, sql, "pezzi")), 0);
        assertEquals("250601", campo(db, sql, "dataproduzione"));

        // a K line over 999 stops the document
        db.appendtemp("F", 0, "P3", "L9", 1000, 0, 1, "V", "K", "", 10, 0, 0, 0, 1000, "", false, false, "", 0);
        r = avvia(RiepilogoDocumento.class, in);
        clic(r, R.id.finedoc);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("inserire una quantità inferiore a 999."));
    }

    @Test
    public void riepilogoTieneLAliquotaZeroEPerRS2TogliGliOmaggi() {
        DbAdapter db = dati();
        Dati.prodotto(db, "P1", "MELE", "N", "10");
        // Two lines of 10, one at VAT 0 and one at 22.
        db.appendtemp("F", 0, "P1", "", 1, 0, 10, "V", "N", "", 0, 0, 0, 0, 10, "", false, false, "", 0);
        db.appendtemp("F", 0, "P1", "", 1, 0, 10, "V", "N", "", 22, 0, 0, 0, 10, "", false, false, "", 0);
        RiepilogoDocumento r = avvia(RiepilogoDocumento.class, vendita(RiepilogoDocumento.class, "F", ""));
        clic(r, R.id.finedoc);
        // 10 exempt + 10 at 22 %
        assertEquals(22.20, prossima(r, incasso.class).getDoubleExtra("totdapagare", 0), 1e-9);
        // RS2 pays the taxable amount without the gift row
        db.GenericSql("update clienti set codesenzIVA='RS2'");
        // A gift line (causale O) added after the customer becomes RS2.
        db.appendtemp("F", 0, "P1", "", 1, 0, 10, "O", "N", "", 22, 0, 0, 0, 10, "", false, false, "", 0);
        // r is still open, so finedoc runs again on the new lines.
        clic(r, R.id.finedoc);
        Intent i = prossima(r, incasso.class);
        // 20 is the two sale lines' taxable amount; the gift and the VAT are left out.
        assertEquals(20.0, i.getDoubleExtra("totdapagare", 0), 1e-9);
        // Pays 20 and answers yes so the document is written to testa.
        IncassoTest.conferma(avvia(incasso.class, i), "20");
        IncassoTest.si();
        // Saved buckets are 10 at rate 0 and 20 at 22, the gift's 10 counted in the 22 bucket's
        // taxable amount.
        assertEquals("10.0|0|20.0|22", campo(db, "select imponibile1||'|'||iva1||'|'||imponibile2||'|'||iva2 as v from testa", "v"));
    }

    private static EditText focusRiga(ListView lv, int pos) {
        // A ListView has no child rows until it is measured and laid out, so a fixed 480 by 800
        // size is forced first.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        // getChildAt counts visible rows, which match positions here because the list starts at
        // the top.
        LinearLayout row = (LinearLayout) lv.getChildAt(pos);
        EditText id = row.findViewById(R.id.text_id);
        // Focus on text_id marks the line that annullo and ButtonModifica act on.
        assertTrue(id.requestFocus());
        return id;
    }

    @Test
    public void notaVuotaRifiutataENotaSalvata() {
        DbAdapter db = Dati.db();
        note n = avvia(note.class, new Intent(RuntimeEnvironment.getApplication(), note.class));
        // An empty note is refused and nothing is written.
        clic(n, R.id.ok);
        assertEquals("Impossibile salvare una nota vuota.", ShadowToast.getTextOfLatestToast());
        assertFalse(db.selectnotatemp().moveToFirst());
        scrivi(n, R.id.EditTextNota, "Consegna al mattino");
        ((android.widget.Spinner) n.findViewById(R.id.SpinnerTipoNota)).setSelection(1);
        // Spinner entry 1 is the Interna note type.
        clic(n, R.id.ok);
        // A valid note is saved to notetemp and the screen closes.
        assertTrue(n.isFinishing());
        assertEquals("Consegna al mattino", campo(db, "select * from notetemp", "nota"));
        assertEquals("Interna", campo(db, "select * from notetemp", "tiponota"));
    }
}
