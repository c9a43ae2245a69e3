/*
 * Robolectric tests of the customer screens: the searchable list, the new-customer form, the
 * detail screen with its photo, map and GPS distance check, the loans screen, and a few table
 * helpers of DbAdapter. Every test shares one database and one preference file named Preferenze,
 * so @Before empties the tables and each test seeds only what it needs. Static helpers click
 * buttons, type text, click list rows, fetch the next started activity and read one column of a
 * query's first row. The detail tests write the cliente and tipovendita preferences before
 * building detcliente. The list test checks that clienti writes those same keys when a customer is
 * opened.
 */
package minomex.tentatavendita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientiTest {

    /**
     * DatabaseHelper keeps the path of tv.db in a static field, so every test of the run shares the
     * database of the first one: each test starts by emptying its tables.
     */
    @Before
    public void svuota() {
        Dati.vuoto();
    }

    static void clic(Activity a, int id) {
        ((Button) a.findViewById(id)).performClick();
    }

    static void scrivi(Activity a, int id, String testo) {
        ((EditText) a.findViewById(id)).setText(testo);
    }

    static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void clicRiga(ListView lv, int pos) {
        // getView with a null convertView inflates a fresh row. performItemClick then fires the
        // list's item listener with that row, its position and its id, with no layout pass needed.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
    }

    static Intent prossima(Activity a, Class<?> attesa) {
        // getNextStartedActivity takes the intent off the shadow's queue, so successive calls
        // check launches in order. When nothing was started it returns null, and getComponent then
        // throws.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(attesa.getName(), i.getComponent().getClassName());
        return i;
    }

    static void preferenze(String chiave, String valore) {
        // commit writes synchronously, so an activity built right after this call already reads
        // the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferenze", Context.MODE_PRIVATE)
                .edit().putString(chiave, valore).commit();
    }

    static String preferenza(String chiave) {
        // Returns null for a key that was never written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferenze", Context.MODE_PRIVATE)
                .getString(chiave, null);
    }

    static String campo(DbAdapter db, String sql, String colonna) {
        Cursor c = db.GenericSqlCursor(sql);
        // An empty result fails with the query text as the message instead of a cursor error on
        // the next line.
        assertTrue(sql, c.moveToFirst());
        return c.getString(c.getColumnIndex(colonna));
    }

    @Test
    public void clientiCercaFiltraEApreIlCliente() {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        Dati.cliente(db, "000101", "ROSSI SRL", "12345678903");
        Dati.cliente(db, "000202", "BIANCHI SNC", "01234567890");
        Dati.cliente(db, "000303", "VERDI SPA", "11111111111");
        db.appendgiro("2", "000202", "");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), clienti.class).putExtra("tipovendita", "tentatavendita");
        ActivityController<clienti> ctl = Robolectric.buildActivity(clienti.class, in).setup();
        clienti c = ctl.get();
        // Idles the main looper so that work posted during setup has run before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = c.findViewById(R.id.listaClienti);
        // All three seeded customers are listed before any filter is applied.
        assertEquals(3, lv.getAdapter().getCount());
        // the system date is after 2021: no blocking dialog
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Each search field filters as soon as its text is set, and BIAN matches one name. Each
        // field is cleared before the next is tried, so every count reflects a single filter.
        scrivi(c, R.id.text_ricerca_ragionesociale, "BIAN");
        assertEquals(1, lv.getAdapter().getCount());
        scrivi(c, R.id.text_ricerca_ragionesociale, "");
        scrivi(c, R.id.text_ricerca_codice, "0003");
        assertEquals(1, lv.getAdapter().getCount());
        // 0123456789 is a prefix only of 01234567890; 12345678903 contains 123456789 but not the
        // leading 0, so one row remains.
        scrivi(c, R.id.text_ricerca_piva, "0123456789");
        assertEquals(1, lv.getAdapter().getCount());
        scrivi(c, R.id.text_ricerca_piva, "");

        // giro visite of Tuesday: only the customer of that day
        ((Spinner) c.findViewById(R.id.SpinnerGiro)).setSelection(2);
        // After the spinner moves to index 2, idling lets the list reload. The test expects only
        // 000202, the customer given giro 2 above.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        // Clicking the single row makes 000202 the customer used by the ok button below.
        clicRiga(lv, 0);

        clic(c, R.id.ButtonOrdine);
        // Toggling the order stores N in ordinamentoclienti and relabels the button.
        assertEquals("N", campo(db, "select * from identificativi", "ordinamentoclienti"));
        assertEquals("Ordine: numerico", testo(c, R.id.ButtonOrdine));
        // the day chosen in the spinner keeps its list after the order change
        assertEquals(1, lv.getAdapter().getCount());

        // ok opens detcliente and records 000202 in both preferences and in ultimoclientevisitato.
        clic(c, R.id.ok);
        prossima(c, detcliente.class);
        assertEquals("000202", preferenza("cliente"));
        assertEquals("tentatavendita", preferenza("tipovendita"));
        assertEquals("000202", campo(db, "select * from identificativi", "ultimoclientevisitato"));
        // back from the customer's screen, still the day's list
        ctl.pause().resume();
        // After the pause and resume the filtered list must still hold its single row.
        assertEquals(1, lv.getAdapter().getCount());

        clic(c, R.id.ButtonNuovo);
        prossima(c, ClienteNuovo.class);
    }

    @Test
    public void clienteNuovoControllaEInserisce() {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        db.appendpagamento("RD", "Rimessa diretta");
        Dati.cliente(db, "000101", "ROSSI SRL", "12345678903");
        ClienteNuovo cn = Robolectric.buildActivity(ClienteNuovo.class).setup().get();
        // Each row fills one more field than the row before, so every save stops at the next check
        // in this order: name, presence of a VAT number or tax code, VAT number, duplicate VAT
        // number, tax code, CAP, address, town. The duplicate check hits 12345678903, which ROSSI
        // SRL already has.
        String[][] casi = {
                // name, VAT, tax code, CAP, address, town, message
                {"", "", "", "", "", "", "Verificare Ragione Sociale."},
                {"NERI", "", "", "", "", "", "Inserire Partita Iva o Codice Fiscale."},
                {"NERI", "12345678901", "", "", "", "", "Verificare Partita IVA."},
                {"NERI", "12345678903", "", "", "", "", "Partita iva già presente."},
                {"NERI", "", "RSSMRA85T10A562X", "", "", "", "Verificare Codice Fiscale."},
                {"NERI", "", "RSSMRA85T10A562S", "4792", "", "", "Verificare Cap."},
                {"NERI", "", "RSSMRA85T10A562S", "47921", "Via", "", "Verificare Indirizzo."},
                {"NERI", "", "RSSMRA85T10A562S", "47921", "Via Po 3", "Ri", "Verificare Località."},
        };
        // All six fields are rewritten on every pass, so after the loop the form holds the last
        // row and only the town needs changing.
        for (String[] c : casi) {
            scrivi(cn, R.id.EditTextRagioneSociale, c[0]);
            scrivi(cn, R.id.EditTextPartitaIva, c[1]);
            scrivi(cn, R.id.EditTextCF, c[2]);
            scrivi(cn, R.id.EditTextCap, c[3]);
            scrivi(cn, R.id.EditTextIndirizzo, c[4]);
            scrivi(cn, R.id.EditTextLocalita, c[5]);
            clic(cn, R.id.ButtonSalva);
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
        }
        // Rimini passes where Ri failed, so the save now succeeds.
        scrivi(cn, R.id.EditTextLocalita, "Rimini");
        clic(cn, R.id.ButtonSalva);
        assertEquals("Cliente aggiunto correttamente.", ShadowToast.getTextOfLatestToast());
        // A successful save finishes the activity.
        assertTrue(cn.isFinishing());
        // The first new customer gets code 9999999001 and progressivoclientenuovo becomes 1. trim
        // drops any spaces around the stored name.
        assertEquals("NERI", campo(db, "select * from clienti where codcons='9999999001'", "ragsoc").trim());
        // With one payment in the table, RD is saved even though none was chosen.
        assertEquals("RD", campo(db, "select * from clienti where codcons='9999999001'", "codpag").trim());
        assertEquals("1", campo(db, "select * from identificativi", "progressivoclientenuovo"));
    }

    @Test
    public void clienteNuovoSalvaIlPagamentoScelto() {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        db.appendpagamento("R", "Rimessa");
        // a one-letter code, a blank entry of the list, then an empty payment table
        for (int i = 0; i < 3; i++) {
            // The payment table is emptied only before the third save.
            if (i == 2) db.GenericSql("delete from pagamento");
            ClienteNuovo cn = Robolectric.buildActivity(ClienteNuovo.class).setup().get();
            scrivi(cn, R.id.EditTextRagioneSociale, "NERI");
            scrivi(cn, R.id.EditTextCF, "RSSMRA85T10A562S");
            scrivi(cn, R.id.EditTextCap, "47921");
            scrivi(cn, R.id.EditTextIndirizzo, "Via Po 3");
            scrivi(cn, R.id.EditTextLocalita, "Rimini");
            // On the second pass the spinner moves to index 1, and the test expects an empty
            // codpag for that customer.
            if (i == 1) ((Spinner) cn.findViewById(R.id.SpinnerPagamento)).setSelection(1);
            clic(cn, R.id.ButtonSalva);
            assertEquals("Cliente aggiunto correttamente.", ShadowToast.getTextOfLatestToast());
        }
        // The default first pass saves the only payment code, R, and the other two passes save
        // empty strings.
        assertEquals("R", campo(db, "select * from clienti where codcons='9999999001'", "codpag"));
        assertEquals("", campo(db, "select * from clienti where codcons='9999999002'", "codpag"));
        assertEquals("", campo(db, "select * from clienti where codcons='9999999003'", "codpag"));
    }

    @Test
    public void clienteNuovoRifiutaIlCodiceFiscaleConUnSegno() {
        Dati.identificativi(Dati.db());
        ClienteNuovo cn = Robolectric.buildActivity(ClienteNuovo.class).setup().get();
        scrivi(cn, R.id.EditTextRagioneSociale, "NERI");
        // A hyphen inside the tax code is enough to refuse it; no address field is filled.
        scrivi(cn, R.id.EditTextCF, "VRDGNI70C15F20-X");
        clic(cn, R.id.ButtonSalva);
        assertEquals("Verificare Codice Fiscale.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detclienteMostraDatiEApreLeSchermate() throws Exception {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        db.appendpagamento("RD", "Rimessa diretta");
        Dati.cliente(db, "000101", "ROSSI SRL", "12345678903");
        // The first open item leaves 100 - 30 = 70 and is already past due. The second leaves 50
        // open and falls due far ahead. The screen must therefore show 120 open and 70 overdue.
        db.appendsospesi("000101", "10/01/2020", "7", "F", "", "+", "100", "001", "", "+", "30", "", "", "", "", "",
                "", "31/01/2020", "", "", "", "", "");
        db.appendsospesi("000101", "10/01/2020", "8", "F", "", "+", "50", "001", "", "+", "0", "", "", "", "", "",
                "", "31/12/2099", "", "", "", "", "");
        // A 4x4 PNG named after the customer code is placed where the screen looks for a photo.
        File foto = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/000101.png");
        foto.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // detcliente is built with no intent extras, so it reads the customer and sale type from
        // these preferences.
        preferenze("cliente", "000101");
        preferenze("tipovendita", "tentatavendita");
        detcliente d = Robolectric.buildActivity(detcliente.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ROSSI SRL", testo(d, R.id.Cliente));
        assertEquals("Via Roma 1", testo(d, R.id.Indirizzo));
        assertEquals("Rimini (RN)", testo(d, R.id.Localita));
        assertEquals("0", testo(d, R.id.TextSconto1));
        assertEquals("Rimessa diretta", testo(d, R.id.TextCodpag));
        // %9.2f right-aligns the amount in nine characters with two decimals, formatted the same
        // way the screen formats it.
        assertEquals(String.format("%9.2f", 120.0), testo(d, R.id.TextSospeso));
        assertEquals(String.format("%9.2f", 70.0), testo(d, R.id.TextScaduto));
        // the photo from DCIM/Camera takes the place of the map
        assertEquals(View.VISIBLE, d.findViewById(R.id.photo_view).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.map).getVisibility());

        // an invoice is refused while sospesofattura is off
        clic(d, R.id.vaiart);
        assertEquals("Impossibile generare fattura. Selezionare un altro tipo di documento.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());
        ((Spinner) d.findViewById(R.id.spinnerTipoDoc)).setSelection(2);
        // At spinner index 2 the button opens prodotti with document type G.
        clic(d, R.id.vaiart);
        Intent i = prossima(d, prodotti.class);
        assertEquals("000101", i.getStringExtra("codcons"));
        assertEquals("G", i.getStringExtra("tipo"));
        assertEquals("tentatavendita", i.getStringExtra("tipovendita"));

        // Each of the three buttons opens its own screen with the customer code as the codcons
        // extra.
        clic(d, R.id.butannullo);
        assertEquals("000101", prossima(d, annullodocumento.class).getStringExtra("codcons"));
        clic(d, R.id.butincassi);
        assertEquals("000101", prossima(d, IncassiSospesi.class).getStringExtra("codcons"));
        clic(d, R.id.ButtonComodati);
        assertEquals("000101", prossima(d, comodati.class).getStringExtra("codcons"));
    }

    @Test
    public void detclienteSenzaFotoMostraLaMappaEInPrevenditaApreIlCatalogo() {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        // catalogo=1 together with the prevendita sale type makes the button open
        // ProdottiPrevendita instead of prodotti.
        db.GenericSql("update identificativi set catalogo=1");
        Dati.cliente(db, "000101", "ROSSI SRL", "12345678903");
        preferenze("cliente", "000101");
        preferenze("tipovendita", "prevendita");
        detcliente d = Robolectric.buildActivity(detcliente.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, d.findViewById(R.id.photo_view).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.map).getVisibility());
        assertEquals("SOSP", testo(d, R.id.TextCodpag));
        clic(d, R.id.vaiart);
        Intent i = prossima(d, ProdottiPrevendita.class);
        assertEquals("O", i.getStringExtra("tipo"));
        assertEquals("prevendita", i.getStringExtra("tipovendita"));
    }

    @Test
    public void detclienteConUnaFotoIlleggibileSiApre() {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        Dati.cliente(db, "000101", "ROSSI SRL", "12345678903");
        // a photo that cannot be opened: reading its EXIF data fails with an I/O error
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/000101.jpg").mkdirs());
        preferenze("cliente", "000101");
        detcliente d = Robolectric.buildActivity(detcliente.class).setup().get();
        assertEquals("ROSSI SRL", testo(d, R.id.Cliente));
        // The screen still opens and still hides the map, just as it does when a readable photo
        // exists.
        assertEquals(View.GONE, d.findViewById(R.id.map).getVisibility());
    }

    @Test
    public void detclienteControllaLaDistanzaGPS() {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        // Turns on the GPS check with a 100 m limit. sospesofattura=1 lets the default invoice
        // type pass, which the earlier test refused.
        db.GenericSql("update identificativi set GPS=1, distanzamassima=100, sospesofattura=1");
        Dati.cliente(db, "000101", "ROSSI SRL", "12345678903");
        Dati.cliente(db, "000202", "BIANCHI SNC", "01234567890");
        // Both customers are stored at the same point, so only the simulated position changes the
        // outcome.
        db.appendcoordinateclienti("000101", 44.0600, 12.5600);
        db.appendcoordinateclienti("000202", 44.0600, 12.5600);
        // Granting fine location lets the screen receive the positions simulated below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

        // about 1.1 km away: the dialog warns, the row is flagged S, OK goes on
        preferenze("cliente", "000101");
        detcliente d = Robolectric.buildActivity(detcliente.class).setup().get();
        // 44.07 against 44.06 is 0.01 degree of latitude, about 0.01 x 111 km, roughly 1,110 m.
        // That is over the 100 m limit, and the message text starts with 11.
        Location qui = new Location(LocationManager.GPS_PROVIDER);
        qui.setLatitude(44.0700);
        qui.setLongitude(12.5600);
        qui.setAccuracy(8f);
        shadowOf(lm).simulateLocation(qui);
        shadowOf(Looper.getMainLooper()).idle();
        clic(d, R.id.vaiart);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Distanza eccessiva", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Distanza di 11"));
        Cursor c = db.GenericSqlCursor("select * from coordinate where codclie='000101'");
        assertTrue(c.moveToFirst());
        // The first coordinate row of 000101 must now hold the simulated latitude 44.07, not the
        // stored 44.06, with forzatura set to S.
        assertEquals(44.07, c.getDouble(c.getColumnIndex("latitudine")), 1e-9);
        assertEquals("S", c.getString(c.getColumnIndex("forzatura")));
        // Confirming the warning lets the visit go on to prodotti.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        prossima(d, prodotti.class);

        // within 100 m: no dialog, flag N
        preferenze("cliente", "000202");
        // A new activity is built for the second customer because the first one has already
        // started prodotti.
        d = Robolectric.buildActivity(detcliente.class).setup().get();
        // 0.0005 degree is about 56 m, inside the 100 m limit, so no dialog appears and the flag
        // is N.
        qui.setLatitude(44.0605);
        shadowOf(lm).simulateLocation(qui);
        shadowOf(Looper.getMainLooper()).idle();
        clic(d, R.id.vaiart);
        prossima(d, prodotti.class);
        assertEquals("N", campo(db, "select * from coordinate where codclie='000202'", "forzatura"));
    }

    @Test
    public void detclienteNuovoClienteERevisione() {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        Dati.cliente(db, "NUOVO", "NUOVO", "");
        preferenze("cliente", "NUOVO");
        detcliente d = Robolectric.buildActivity(detcliente.class).setup().get();
        clic(d, R.id.vaiart);
        // For the NUOVO customer a name is required first: the error is set on the field and no
        // activity starts.
        assertEquals("Campo obbligatorio!", ((EditText) d.findViewById(R.id.EditTextNomeCliente)).getError().toString());
        assertNull(shadowOf(d).getNextStartedActivity());
        scrivi(d, R.id.EditTextNomeCliente, "MARIO");
        clic(d, R.id.vaiart);
        Intent i = prossima(d, prodotti.class);
        // Once named, the customer is saved as NUOVO001 and the document type becomes B.
        assertEquals("NUOVO001", i.getStringExtra("codcons"));
        assertEquals("B", i.getStringExtra("tipo"));
        assertEquals("MARIO", campo(db, "select * from clienti where codcons='NUOVO001'", "ragsoc").trim());

        // revision of the last cancelled document copies its lines, keeping the changed-price flag
        db.appendtesta(1, "W", 5, "NUOVO", "NUOVO", "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                "", 0, 0, "", "", 0, 0, 0, "", 0, "", 0, 0, "", "", "C");
        db.appendrighe("W", 5, "P1", "", 2, 0, 3.5, "V", "N", "N", 22, 0, 0, 0, 7, "", true, true, "", 0);
        // Revision copies the cancelled line into temp. The true flag becomes 1, and imporiga is 2
        // x 3.5 = 7.
        clic(d, R.id.ButtonRevisioneDocumento);
        assertEquals("1", campo(db, "select * from temp", "variazioneprezzosconto"));
        assertEquals(7.0, Double.parseDouble(campo(db, "select * from temp", "imporiga")), 0);
    }

    @Test
    public void comodatiMostraIlDettaglio() {
        DbAdapter db = Dati.db();
        // Two loans belong to 000101 and one to 000202. The screen lists only the codcons from its
        // intent, so it shows two rows.
        db.appendcomodato("000101", "FRIGO1", "MAT-77", "20210315", "Comodato", "Firmato", "1", "Frigo vetrina",
                "", "", "", "", "", "", "", "");
        db.appendcomodato("000101", "FRIGO3", "MAT-99", "", "Uso", "", "1", "Banco", "", "", "", "", "", "", "", "");
        db.appendcomodato("000202", "FRIGO2", "MAT-88", "20200101", "Uso", "", "1", "Altro", "", "", "", "", "", "", "", "");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), comodati.class).putExtra("codcons", "000101");
        comodati c = Robolectric.buildActivity(comodati.class, in).setup().get();
        ListView lv = c.findViewById(R.id.ListViewComodati);
        assertEquals(2, lv.getAdapter().getCount());
        clicRiga(lv, 0);
        assertEquals("Frigo vetrina", testo(c, R.id.TextViewDescrizioneEstesa));
        assertEquals("MAT-77", testo(c, R.id.TextViewMatricola));
        // The stored yyyyMMdd value is shown as dd/MM/yyyy.
        assertEquals("15/03/2021", testo(c, R.id.TextViewDataInstallaizone));
        assertEquals("Comodato", testo(c, R.id.TextViewUsoGratuitoComodatoPrecario));
        assertEquals("Firmato", testo(c, R.id.TextViewFirma));
        // a loan with no installation date shows its other details
        clicRiga(lv, 1);
        // The second loan's other fields still load when its date is empty.
        assertEquals("MAT-99", testo(c, R.id.TextViewMatricola));
        assertEquals("", testo(c, R.id.TextViewDataInstallaizone));
        // An empty installation date neither closes the screen nor fails.
        assertFalse(c.isFinishing());
    }

    @Test
    public void agentiPagamentiECoordinatePerCodice() {
        DbAdapter db = Dati.db();
        db.appendagenti("001", "ROSSI", "MARIO");
        db.appendagenti("002", "BIANCHI", "LUCA");
        db.appendpagamento("RD", "Rimessa diretta");
        db.appendpagamento("BB", "Bonifico");
        // The update calls replace the surname and the description while keeping the codes, as the
        // reads below show.
        db.updateagenti("002", "VERDI", "LUCA");
        db.updatepagamento("BB", "Bonifico bancario");
        assertEquals("ROSSI", campo(db, "select * from agenti where codagent='001'", "cognome"));
        assertEquals("VERDI", campo(db, "select * from agenti where codagent='002'", "cognome"));
        assertEquals("Rimessa diretta", campo(db, "select * from pagamento where condpag='RD'", "descpag"));
        assertEquals("Bonifico bancario", campo(db, "select * from pagamento where condpag='BB'", "descpag"));

        db.appendcoordinate("C001", "01/02/2025", "08:00:00", 44.0, 12.0, "1", "N", 5, "");
        db.appendcoordinate("C001", "01/02/2025", "09:00:00", 44.1, 12.1, "2", "N", 5, "");
        // C001 has two rows, and only the one appended with 1 comes back, so the second argument
        // picks rows by that value.
        Cursor c = db.selectcoordinate("C001", "1");
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getCount());
        assertEquals("08:00:00", c.getString(c.getColumnIndex("ora")));
    }
}
