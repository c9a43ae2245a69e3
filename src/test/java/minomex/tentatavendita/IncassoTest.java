/*
 * Drives a document from RiepilogoDocumento through incasso. vendita() stages a sale and a return
 * in temp for customer 000001. apriIncasso() presses Fine and opens incasso with the intent it
 * started, conferma() types the amount collected, and si() accepts the confirmation. The tests
 * then read testa, righe, movimenti, note, sospesi and identificativi through valore(), along with
 * the stampa.dat print file and its archive. si() and valore() are shared with IncassiSospesiTest.
 */
package minomex.tentatavendita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IncassoTest {

    /** Customer 000001 with a sale of 3 x P1 at 10 and a return of 1 x P2 at 10 in temp (VAT 22). */
    static DbAdapter vendita() {
        DbAdapter db = Dati.vuoto();
        Dati.identificativi(db);
        Dati.cliente(db, "000001", "BAR ROSSI", "01234567890");
        Dati.prodotto(db, "P1", "ACQUA", "N", "10");
        Dati.prodotto(db, "P2", "BIBITA", "N", "10");
        // Both products start with 10 in stock; the invoice test later reads P1 at 7 (3 sold) and
        // P2 at 11 (1 returned).
        db.appendmovimenti("P1", "L1", 10, 10, 0, 0, 0, 0);
        db.appendmovimenti("P2", "L2", 10, 10, 0, 0, 0, 0);
        // "V" stages a sale and "R" a return; 30 is the line total, 3 x 10, and 22 is the VAT
        // rate.
        db.appendtemp("", 0, "P1", "L1", 3, 0, 10, "V", "N", "", 22, 0, 0, 0, 30, "", false, false, "", 0);
        db.appendtemp("", 0, "P2", "L2", 1, 0, 10, "R", "N", "", 22, 0, 0, 0, 10, "", false, false, "", 0);
        db.appendnotatemp("", "", "", "Totale", "Consegna al retro");
        return db;
    }

    /** RiepilogoDocumento's Fine hands its totals to incasso, which is started with them. */
    static incasso apriIncasso(String tipo) {
        Intent i = new Intent().putExtra("codcons", "000001").putExtra("tipo", tipo);
        RiepilogoDocumento r = Robolectric.buildActivity(RiepilogoDocumento.class, i).setup().get();
        ((Button) r.findViewById(R.id.finedoc)).performClick();
        Intent next = shadowOf(r).getNextStartedActivity();
        // Checks that Fine moved on to incasso before the test builds it.
        assertEquals(incasso.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(incasso.class, next).setup().get();
    }

    static void conferma(incasso a, String importo) {
        ((EditText) a.findViewById(R.id.TextIncasso)).setText(importo);
        ((Button) a.findViewById(R.id.conferma)).performClick();
    }

    static void si() {
        // Presses the positive button of the most recent dialog; idle() then runs what that click
        // posted to the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String valore(DbAdapter db, String sql) {
        Cursor c = db.GenericSqlCursor(sql);
        // Gives column 0 of the first row as text, or null only when the query returns no row.
        return c.moveToFirst() ? c.getString(0) : null;
    }

    @Test
    public void chiudeIncassaEStampaLaFattura() throws Exception {
        DbAdapter db = vendita();
        incasso a = apriIncasso("F");
        conferma(a, "20");
        si();

        // 30 - 10 of return = 20 taxable, +22% = 24.40 (the return keeps its whole 10.00)
        assertEquals("F|1|000001|20.0|22|24.4|20.0|C", valore(db,
                "select tipodoc||'|'||numdoc||'|'||codconsegna||'|'||imponibile1||'|'||iva1||'|'||totdapagare||'|'||totincassato||'|'||tipoincasso from testa"));
        // Invoice numbering moves on from 1 to 2 after this document.
        assertEquals("2", valore(db, "select nfatt from identificativi"));
        // Both staged lines become righe of invoice 1, marked as belonging to the last document.
        assertEquals("2", valore(db, "select count(*) from righe where rigdoc='F' and numdoc=1 and ultimodocumento=1"));
        assertEquals("7.0|11.0", valore(db,
                "select (select qtaattu from movimenti where codprod='P1')||'|'||(select qtaattu from movimenti where codprod='P2')"));
        assertEquals("F|1|Totale|Consegna al retro", valore(db, "select tipodoc||'|'||numdoc||'|'||tiponota||'|'||nota from note"));
        // What is left open is 24.40 - 20.00 = 4.40, and sospesi stores it with impinc 0.
        assertEquals("000001|1|F|+|4.40|0", valore(db, "select codclie||'|'||numdoc||'|'||tipodoc||'|'||segnososp||'|'||impsosp||'|'||impinc from sospesi"));
        // Money taken on the document itself goes into testa.totincassato and writes no incassi
        // row.
        assertEquals("0", valore(db, "select count(*) from incassi"));
        // Confirming the document empties both staging tables.
        assertEquals("0", valore(db, "select (select count(*) from temp)+(select count(*) from notetemp)"));

        File ext = Environment.getExternalStorageDirectory();
        String stampa = new String(Files.readAllBytes(new File(ext, "stampa.dat").toPath()));
        assertTrue(stampa.startsWith("! UTILITIES"));
        assertTrue(stampa.contains("Fattura n. /1 del "));
        assertTrue(stampa.contains("BAR ROSSI"));
        assertTrue(stampa.contains("NOTE: Consegna al retro"));
        assertTrue(stampa.trim().endsWith("PRINT"));
        String[] archivio = new File(ext, "Tentata Vendita/Stampe").list();
        assertEquals(1, archivio.length);
        // The archive holds exactly one file, named from the padded customer code, then F and the
        // number.
        assertTrue(archivio[0].startsWith("000001    _F_1_"));

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(detcliente.class.getName(), next.getComponent().getClassName());
        // After the document, incasso starts the customer screen and finishes itself.
        assertTrue(a.isFinishing());
    }

    @Test
    public void importoErratoRifiutato() {
        DbAdapter db = vendita();
        incasso a = apriIncasso("F");
        conferma(a, "");
        assertEquals("Digitare importo incassato.", ShadowToast.getTextOfLatestToast());
        // 24.41 is one cent over the 24.40 due and is refused.
        conferma(a, "24.41");
        assertEquals("Impossibile procedere, l'incasso non può essere superiore al totale da pagare.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", valore(db, "select count(*) from testa"));
        // A refused amount writes no header and leaves both staged lines in temp.
        assertEquals("2", valore(db, "select count(*) from temp"));
    }

    @Test
    public void assegnoRegistratoDaIncassaSospesi() {
        DbAdapter db = vendita();
        // nbollaval=5 makes this note number 5, and copiebollaB='2' asks for two printed copies.
        db.GenericSql("update identificativi set nbollaval=5, copiebollaB='2'");
        incasso a = apriIncasso("B");
        ((RadioButton) a.findViewById(R.id.RadioButtonAssegno)).setChecked(true);
        conferma(a, "24.40");
        si();
        assertEquals("B|5|A|24.4", valore(db, "select tipodoc||'|'||numdoc||'|'||tipoincasso||'|'||totincassato from testa"));
        assertEquals("6", valore(db, "select nbollaval from identificativi"));
        // The note is paid in full, so no open item is written.
        assertEquals("0", valore(db, "select count(*) from sospesi"));

        // incassasospesi opens on top of the customer screen
        Intent next = shadowOf(a).getNextStartedActivity();
        // incasso starts incassasospesi with the IncassaAssegnoDaDocumento flag first, then
        // detcliente, in that order.
        assertTrue(next.getBooleanExtra("IncassaAssegnoDaDocumento", false));
        assertEquals(detcliente.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        incassasospesi s = Robolectric.buildActivity(incassasospesi.class, next).setup().get();
        ((Button) s.findViewById(R.id.incassa)).performClick();
        assertEquals("Inserire riferimento assegno per procedere.", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.TextRifAssegno)).setText("A123");
        ((Button) s.findViewById(R.id.incassa)).performClick();
        // For a cheque taken on the document, impinc stays 0.0 and the amount goes into
        // impassegno.
        assertEquals("000001|5|B|A123|A|0.0|24.4", valore(db,
                "select codclie||'|'||numdoc||'|'||tipodoc||'|'||numasse||'|'||tipoincasso||'|'||impinc||'|'||impassegno from incassi"));

        // two copies of the document in stampa.dat
        String stampa;
        try {
            stampa = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "stampa.dat").toPath()));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        // split gives one piece more than the number of matches, so subtracting 1 counts the
        // copies.
        assertEquals(2, stampa.split("Buono a valore n. /5").length - 1);
    }
}
