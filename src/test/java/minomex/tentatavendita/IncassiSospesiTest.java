/*
 * Tests collecting a customer's open items. sospesi() seeds open documents for customer 000001 and
 * apri() opens IncassiSospesi on them. ok() stages one typed amount, either on the selected
 * document or spread over all of them. fine() accepts the end confirmation and opens
 * incassasospesi with the intent IncassiSospesi started. incassasospesi then writes incassi rows
 * and moves the staged amounts into sospesi.impinc, by cash or by cheque. The checks cover
 * validation toasts, how an amount is spread, the print file and archive, and what stays in
 * incassi_temporanei when the write is refused.
 */
package minomex.tentatavendita;

import static minomex.tentatavendita.IncassoTest.si;
import static minomex.tentatavendita.IncassoTest.valore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the activities on the JVM, so toasts, dialogs and the intents an activity
 * starts can be read back through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class IncassiSospesiTest {

    /** Two open items of 000001: invoice 1 for 50.00, note 2 for 30.00 with 10 already paid. */
    static DbAdapter sospesi() {
        DbAdapter db = Dati.vuoto();
        Dati.identificativi(db);
        Dati.cliente(db, "000001", "BAR ROSSI", "01234567890");
        // The seventh argument is the open amount and the eleventh ends up in impinc: after 20 is
        // taken on document 1, the first test reads impinc as 20|10.
        db.appendsospesi("000001", "01/12/2026", "1", "F", "", "+", "50.00", "", "", "", "0", "", "", "", "", "", "", "01/12/2026", "", "", "", "", "");
        db.appendsospesi("000001", "02/12/2026", "2", "B", "", "+", "30.00", "", "", "", "10", "", "", "", "", "", "", "02/12/2026", "", "", "", "", "");
        return db;
    }

    static IncassiSospesi apri() {
        // setup() takes the activity through create, start and resume, so callers can use its
        // views at once.
        return Robolectric.buildActivity(IncassiSospesi.class, new Intent().putExtra("codcons", "000001")).setup().get();
    }

    /**
     * An empty string or a lone "-" gets the "Digitare importo" toast instead of being staged, as
     * incassaTuttiConAssegno checks.
     */
    static void ok(IncassiSospesi a, String importo) {
        ((EditText) a.findViewById(R.id.TextIncasso)).setText(importo);
        ((Button) a.findViewById(R.id.vaiart)).performClick();
    }

    /** Fine and its confirmation open incassasospesi. */
    static incassasospesi fine(IncassiSospesi a) {
        ((Button) a.findViewById(R.id.fine)).performClick();
        // Accepts the end-of-collection confirmation; si() also idles the main looper, so the
        // started intent is recorded before it is read.
        si();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Building from the recorded intent gives incassasospesi exactly the extras IncassiSospesi
        // put in it.
        return Robolectric.buildActivity(incassasospesi.class, next).setup().get();
    }

    @Test
    public void incassoSuUnDocumentoInContantiStampato() throws Exception {
        DbAdapter db = sospesi();
        IncassiSospesi a = apri();
        ((Button) a.findViewById(R.id.fine)).performClick();
        // Pressing Fine before anything is staged is refused with a toast.
        assertEquals("Impossibile procedere, niente da incassare.", ShadowToast.getTextOfLatestToast());

        ListView lv = a.findViewById(R.id.listasospesi);
        // ListView creates no child rows until it is measured and laid out, and getChildAt(0)
        // would be null without these two calls.
        lv.measure(480, 800);
        lv.layout(0, 0, 480, 800);
        // Tapping row 0 selects document 1, so the following amounts are checked against that
        // document alone.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertEquals("1", ((TextView) a.findViewById(R.id.TextDocumento)).getText().toString());
        ok(a, "60");
        // 60 is more than the 50 open on document 1, so the per-document message appears.
        assertEquals("Impossibile procedere, l'incasso non può essere superiore al sospeso.", ShadowToast.getTextOfLatestToast());
        ok(a, "20");
        assertEquals("20", ((TextView) a.findViewById(R.id.TextIncassoTotale)).getText().toString());

        incassasospesi s = fine(a);
        ((RadioButton) s.findViewById(R.id.RadioButtonContanti)).setChecked(true);
        ((Button) s.findViewById(R.id.stampa)).performClick();

        // Only document 1 changes, from 0 to 20; document 2 keeps the 10 it was seeded with.
        assertEquals("20|10", valore(db, "select group_concat(impinc||'', '|') from sospesi"));
        // A single incassi row for document 1, with C as the type because Contanti was checked.
        assertEquals("000001|1|F|20|C", valore(db, "select codclie||'|'||numdoc||'|'||tipodoc||'|'||impinc||'|'||tipoincasso from incassi"));
        File ext = Environment.getExternalStorageDirectory();
        String stampa = new String(Files.readAllBytes(new File(ext, "stampa.dat").toPath()));
        assertTrue(stampa.contains("INCASSO TOTALE"));
        // The archived copy is named from the customer code padded with spaces, then INCASSO and
        // the document number.
        assertTrue(new File(ext, "Tentata Vendita/Stampe").list()[0].startsWith("000001    _INCASSO_1_"));
    }

    @Test
    public void incassaTuttiConAssegno() {
        DbAdapter db = sospesi();
        IncassiSospesi a = apri();
        // With no row selected, amounts are checked against the total open: 50 + (30 - 10) = 70.
        ok(a, "");
        assertEquals("Digitare importo da incassare.", ShadowToast.getTextOfLatestToast());
        ok(a, "-");
        assertEquals("Digitare importo da incassare.", ShadowToast.getTextOfLatestToast());
        ok(a, "80");
        // 80 is above 70, so the total-open message appears; 60 then passes and needs a
        // confirmation.
        assertEquals("Impossibile procedere, l'incasso non può essere superiore al totale sospeso.", ShadowToast.getTextOfLatestToast());
        ok(a, "60");
        si();

        // Contanti is left unchecked here, and the screen asks for a cheque reference before it
        // will collect.
        incassasospesi s = fine(a);
        ((Button) s.findViewById(R.id.incassa)).performClick();
        assertEquals("Inserire riferimento assegno per procedere.", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.TextRifAssegno)).setText("A77");
        ((Button) s.findViewById(R.id.incassa)).performClick();

        // 60 pays the whole invoice (50) and 10 of the note's open 20
        assertEquals("50.0|20.0", valore(db, "select group_concat(impinc||'', '|') from sospesi"));
        // Each document paid gets its own incassi row, both with type A and the same reference
        // A77.
        assertEquals("1:50.0:A77:A|2:10.0:A77:A", valore(db,
                "select group_concat(numdoc||':'||impinc||':'||numasse||':'||tipoincasso, '|') from incassi"));
    }

    @Test
    public void restoDopoRevisioneDellIncassato() {
        // Builds a delivery note B for 24.40 with 20 collected at the time of the document.
        DbAdapter db = IncassoTest.vendita();
        IncassoTest.conferma(IncassoTest.apriIncasso("B"), "20");
        si();
        // 24.40 with 20.00 collected: revisionedocumenti changes the amount collected to 19.40
        revisionedocumenti r = Robolectric.buildActivity(revisionedocumenti.class).setup().get();
        ListView l = r.findViewById(R.id.listasospesi);
        // getView builds a row without layout, which is enough for performItemClick here.
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        ((EditText) r.findViewById(R.id.TextIncasso)).setText("19.40");
        ((Button) r.findViewById(R.id.ButtonConferma)).performClick();
        si();

        IncassiSospesi a = apri();
        ListView lv = a.findViewById(R.id.listasospesi);
        lv.measure(480, 800);
        lv.layout(0, 0, 480, 800);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // 24.40 - 19.40 = 5.00 is what the revised document has left open.
        assertEquals("5.0", ((TextView) a.findViewById(R.id.TextRimanenza)).getText().toString());
        ok(a, "5");
        incassasospesi s = fine(a);
        ((RadioButton) s.findViewById(R.id.RadioButtonContanti)).setChecked(true);
        ((Button) s.findViewById(R.id.stampa)).performClick();
        // impsosp shows the reduced open 5.0, and both sospesi.impinc and the incassi row hold the
        // 5 collected.
        assertEquals("5.0|5|5", valore(db, "select impsosp||'|'||impinc||'|'||(select impinc from incassi) from sospesi"));
    }

    @Test
    public void notaDiCreditoEImportoRidigitato() {
        DbAdapter db = sospesi();
        // The "-" sign makes this credit note lower the total open: 50 + 20 - 20 = 50, so 60 is
        // refused.
        db.appendsospesi("000001", "03/12/2026", "3", "N", "", "-", "20.00", "", "", "", "0", "", "", "", "", "", "", "03/12/2026", "", "", "", "", "");
        IncassiSospesi a = apri();
        // open: 50 + 20 - 20 of the credit note
        ok(a, "60");
        assertEquals("Impossibile procedere, l'incasso non può essere superiore al totale sospeso.", ShadowToast.getTextOfLatestToast());

        ListView lv = a.findViewById(R.id.listasospesi);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        ok(a, "40");
        // The second amount typed on document 1 replaces 40 instead of adding to it.
        ok(a, "30");
        // Row 2 is the credit note, document 3.
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 0);
        ok(a, "5");
        ok(a, "5");
        // Rimanenza on the note is -20 - (-5) = -15.0, because a typed 5 is staged with the note's
        // minus sign.
        assertEquals("-15.0", ((TextView) a.findViewById(R.id.TextRimanenza)).getText().toString());
        // a typed amount replaces the earlier one
        assertEquals("30|-5", valore(db, "select (select impinc from incassi_temporanei where numdoc='1')||'|'||"
                + "(select impinc from incassi_temporanei where numdoc='3')"));
    }

    @Test
    public void nienteDaIncassare() {
        DbAdapter db = sospesi();
        // no amount staged in incassi_temporanei
        incassasospesi s = Robolectric.buildActivity(incassasospesi.class).setup().get();
        ((RadioButton) s.findViewById(R.id.RadioButtonContanti)).setChecked(true);
        ((Button) s.findViewById(R.id.incassa)).performClick();
        // With nothing staged, pressing incassa only closes the screen, on the cash path and on
        // the cheque-from-document path alike.
        assertTrue(s.isFinishing());
        s = Robolectric.buildActivity(incassasospesi.class, new Intent().putExtra("IncassaAssegnoDaDocumento", true)).setup().get();
        ((EditText) s.findViewById(R.id.TextRifAssegno)).setText("A1");
        ((Button) s.findViewById(R.id.incassa)).performClick();
        assertTrue(s.isFinishing());
        assertEquals("0", valore(db, "select count(*) from incassi"));
    }

    /** An incassi row that cannot be written (as with a full disk) keeps the staged amounts. */
    @Test
    public void incassoNonScrittoResta() {
        DbAdapter db = sospesi();
        IncassiSospesi a = apri();
        ok(a, "20");
        si();
        incassasospesi s = fine(a);
        ((RadioButton) s.findViewById(R.id.RadioButtonContanti)).setChecked(true);
        // The trigger aborts every insert into incassi, so the write in incassa fails with a
        // SQLite error.
        db.GenericSql("create trigger rifiuta before insert on incassi begin select raise(abort, 'pieno'); end");
        try {
            try {
                ((Button) s.findViewById(R.id.incassa)).performClick();
                // fail() throws AssertionError, which these RuntimeException catches do not take,
                // so the test fails if the click does not throw.
                fail();
            } catch (RuntimeException e) {
            }
            s = Robolectric.buildActivity(incassasospesi.class, new Intent().putExtra("IncassaAssegnoDaDocumento", true)).setup().get();
            ((EditText) s.findViewById(R.id.TextRifAssegno)).setText("A1");
            try {
                ((Button) s.findViewById(R.id.incassa)).performClick();
                fail();
            } catch (RuntimeException e) {
            }
        } finally {
            // Dropped in finally so the trigger cannot block later inserts in this database.
            db.GenericSql("drop trigger rifiuta");
        }
        // After both failed attempts the staged 20 is still there, in one row.
        assertEquals("1|20.0", valore(db, "select count(*)||'|'||sum(impincadigitato) from incassi_temporanei where impincadigitato<>''"));
    }
}
