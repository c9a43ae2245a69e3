/*
 * Robolectric tests that cancel or revise a confirmed document through the screens a user taps,
 * then check the result in the tables with SQL. Each test first builds a sale and confirms it with
 * the helpers imported from IncassoTest. It then opens annullodocumento for customer 000001, picks
 * the first listed document and presses a button. Order matters: a document must be confirmed
 * before it can be listed and picked, and each confirming click is followed by si() before the
 * next step.
 */
package minomex.tentatavendita;

import static minomex.tentatavendita.IncassoTest.apriIncasso;
import static minomex.tentatavendita.IncassoTest.conferma;
import static minomex.tentatavendita.IncassoTest.si;
import static minomex.tentatavendita.IncassoTest.valore;
import static minomex.tentatavendita.IncassoTest.vendita;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnnulloDocumentoTest {

    /**
     * Builds and fully starts the screen with the customer code and sale type it takes from its
     * intent. The tests pass tentatavendita for cancellation and prevendita for order revision.
     */
    static annullodocumento apri(String tipovendita) {
        Intent i = new Intent().putExtra("codcons", "000001").putExtra("tipovendita", tipovendita);
        return Robolectric.buildActivity(annullodocumento.class, i).setup().get();
    }

    /** Focuses the id field of the list's first row, the way the screen reads the choice. */
    static void scegli(annullodocumento a) {
        ListView lv = a.findViewById(R.id.listadocumenti);
        // A ListView creates no child rows until it is measured and laid out. Without these two
        // calls getChildAt(0) would return null.
        lv.measure(480, 800);
        lv.layout(0, 0, 480, 800);
        lv.getChildAt(0).findViewById(R.id.text_id).requestFocus();
    }

    @Test
    public void annulloRipristinaTutto() {
        DbAdapter db = vendita();
        // Confirms a type F document with 20 as the amount entered, before the later payment is
        // appended below.
        conferma(apriIncasso("F"), "20");
        si();
        // the open rest collected later
        db.appendincasso("000001", valore(db, "select dataemissione from testa"), "1", "F", "", "+", "4.40", "", "", "+", "4.40",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "C");

        annullodocumento a = apri("tentatavendita");
        ((Button) a.findViewById(R.id.vaiart)).performClick();
        // Pressing the button before any document is chosen must only show this toast.
        assertEquals("Nessun documento selezionato.", ShadowToast.getTextOfLatestToast());
        scegli(a);
        ((Button) a.findViewById(R.id.vaiart)).performClick();
        si();

        // After cancellation the header and every line carry type A, and the document counter in
        // identificativi is back at 1.
        assertEquals("A|A|1", valore(db, "select tipodoc||'|'||(select group_concat(distinct rigdoc) from righe)||'|'||(select nfatt from identificativi) from testa"));
        // Both products are back at their starting stock of 10.
        assertEquals("10.0|10.0", valore(db,
                "select (select qtaattu from movimenti where codprod='P1')||'|'||(select qtaattu from movimenti where codprod='P2')"));
        // The open items, payments and notes are all removed, including the payment of 4.40
        // appended after the sale.
        assertEquals("0", valore(db, "select (select count(*) from sospesi)+(select count(*) from incassi)+(select count(*) from note)"));
    }

    @Test
    public void annulloFatturaConLottoOpzionale() {
        // incasso takes an optional-lot line's stock from the empty lot; the cancellation gives it back there
        DbAdapter db = Dati.vuoto();
        Dati.identificativi(db);
        db.GenericSql("update identificativi set lottoopzionale=1");
        Dati.cliente(db, "000001", "BAR ROSSI", "01234567890");
        Dati.prodotto(db, "P1", "ACQUA", "N", "10");
        db.appendmovimenti("P1", "", 10, 10, 0, 0, 0, 0);
        db.appendmovimenti("P1", "L1", 10, 10, 0, 0, 0, 0);
        db.appendtemp("", 0, "P1", "L1", 3, 0, 10, "V", "N", "", 22, 0, 0, 0, 30, "", false, false, "", 0);
        conferma(apriIncasso("F"), "0");
        si();
        String giacenze = "select group_concat(lotto||'='||qtaattu) from movimenti";
        // The lotless row drops from 10 to 7 because the line of 3 names lot L1, while L1 itself
        // stays at 10.
        assertEquals("=7.0,L1=10.0", valore(db, giacenze));
        annullodocumento a = apri("tentatavendita");
        scegli(a);
        ((Button) a.findViewById(R.id.vaiart)).performClick();
        si();
        // Cancelling puts the 3 back where they were taken, 7 + 3 = 10 on the lotless row, and L1
        // is untouched.
        assertEquals("=10.0,L1=10.0", valore(db, giacenze));
    }

    @Test
    public void revisioneOrdine() {
        DbAdapter db = vendita();
        db.GenericSql("delete from temp where codprod='P2'");
        conferma(apriIncasso("O"), "0");
        si();
        // An order of 3 taken from a stock of 10 leaves 7.
        assertEquals("7.0", valore(db, "select qtaattu||'' from movimenti where codprod='P1'"));

        annullodocumento a = apri("prevendita");
        scegli(a);
        ((Button) a.findViewById(R.id.ButtonRevisione)).performClick();
        si();
        // Revision opens prodotti and copies the order's single line back into temp as type O,
        // number 1, quantity 3.
        Intent p = shadowOf(a).getNextStartedActivity();
        assertEquals(prodotti.class.getName(), p.getComponent().getClassName());
        assertEquals("O|1|3.0", valore(db, "select rigdoc||'|'||numdoc||'|'||qta1 from temp"));

        // prodotti opens the line of P2 with the extras it was given
        Intent d = new Intent().putExtra("codart", "P2").putExtra("tipo", p.getStringExtra("tipo"))
                .putExtra("codcons", p.getStringExtra("codcons")).putExtra("tipovendita", p.getStringExtra("tipovendita"))
                .putExtra("lastposition", 0);
        // detprodotto gets the same extras that prodotti received, so it edits the order being
        // revised.
        detprodotto dp = Robolectric.buildActivity(detprodotto.class, d).setup().get();
        ((EditText) dp.findViewById(R.id.EditQta)).setText("2");
        ((Button) dp.findViewById(R.id.confart)).performClick();
        // Idles the main looper so the work posted by the confirm click runs before the next
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(prodotti.class.getName(), shadowOf(dp).getNextStartedActivity().getComponent().getClassName());
        // temp now holds the copied P1 line plus the new P2 line.
        assertEquals("2", valore(db, "select count(*) from temp"));

        // the revised order keeps its number and replaces the old one
        conferma(apriIncasso("O"), "0");
        si();
        // The revised order keeps number 1. The counter reads 2, and there are two lines, P1 and
        // P2.
        assertEquals("O|1|2|2", valore(db, "select tipodoc||'|'||numdoc||'|'||(select nfatt from identificativi)||'|'||(select count(*) from righe) from testa"));
        // the old order's stock is given back before the revised one takes it again
        assertEquals("7.0", valore(db, "select qtaattu||'' from movimenti where codprod='P1'"));
    }

    @Test
    public void revisioneOrdineRigaModificata() {
        // an order's lines and stock carry no lot
        DbAdapter db = Dati.vuoto();
        Dati.identificativi(db);
        Dati.cliente(db, "000001", "BAR ROSSI", "01234567890");
        Dati.prodotto(db, "P1", "ACQUA", "N", "10");
        db.appendmovimenti("P1", "", 10, 10, 0, 0, 0, 0);
        db.appendtemp("O", 0, "P1", "", 3, 0, 10, "V", "N", "", 22, 0, 0, 0, 30, "", false, false, "", 0);
        conferma(apriIncasso("O"), "0");
        si();
        annullodocumento a = apri("prevendita");
        scegli(a);
        ((Button) a.findViewById(R.id.ButtonRevisione)).performClick();
        si();

        // the order's only line goes from 3 to 8
        Intent d = new Intent().putExtra("codart", "P1").putExtra("tipo", "O").putExtra("codcons", "000001")
                .putExtra("tipovendita", "prevendita").putExtra("lastposition", 0);
        // The same line is reopened with order extras so that its quantity can be changed.
        detprodotto dp = Robolectric.buildActivity(detprodotto.class, d).setup().get();
        ((EditText) dp.findViewById(R.id.EditQta)).setText("8");
        ((Button) dp.findViewById(R.id.confart)).performClick();
        // The edited line of 8 is confirmed again as the order.
        conferma(apriIncasso("O"), "0");
        si();

        // one order 1 with one open item for 8 x 10 + 22 %, and its stock taken once
        assertEquals("O|1|2|1", valore(db, "select tipodoc||'|'||numdoc||'|'||(select nfatt from identificativi)||'|'||(select count(*) from righe) from testa"));
        // The single open item is 8 x 10 = 80, plus 22 % = 97.60.
        assertEquals("O|1|97.60", valore(db, "select group_concat(tipodoc||'|'||numdoc||'|'||impsosp) from sospesi"));
        // 10 - 8 = 2: the 3 taken by the first order came back before the 8 were taken, so the
        // stock is not reduced twice.
        assertEquals("2.0", valore(db, "select qtaattu||'' from movimenti where codprod='P1'"));
    }
}
