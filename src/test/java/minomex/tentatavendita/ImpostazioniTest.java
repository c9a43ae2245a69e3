/*
 * Tests the settings flow: the password check screen, the settings form that stores the single
 * identificativi row, and a local export. Each test starts from empty tables. verifica()
 * optionally types a password and clicks ok, then returns the intent the check screen started, or
 * null if it started none. That intent is then used to open impostazioni, which reads the
 * flagpassword extra.
 */
package minomex.tentatavendita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImpostazioniTest {

    /** tv.db's path is fixed when DatabaseHelper is first loaded, so the tests share one file. */
    @Before
    public void svuota() {
        // Every row of every user table is deleted, so rows saved by an earlier test do not leak
        // into this one.
        Dati.vuoto();
    }

    private Intent verifica(String digitata) {
        verifica_password_impostazioni v = Robolectric.buildActivity(verifica_password_impostazioni.class).setup().get();
        // With null, nothing is typed; the test only looks at whether the screen moved on by
        // itself.
        if (digitata != null) {
            ((EditText) v.findViewById(R.id.inserisci_password)).setText(digitata);
            ((Button) v.findViewById(R.id.ok)).performClick();
        }
        // Returns null when no activity was started.
        return shadowOf(v).getNextStartedActivity();
    }

    @Test
    public void passwordApreORifiutaLeImpostazioni() {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        // no password: settings open at once
        Intent i = verifica(null);
        // With an empty password in the row, the check screen goes straight to the settings.
        assertEquals(impostazioni.class.getName(), i.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(impostazioni.class, i).setup().get().isFinishing());

        db.GenericSql("update identificativi set password='segreta'");
        // Once a password is set, nothing opens until one is typed.
        assertNull(verifica(null));
        i = verifica("segreta");
        assertEquals("corretta", i.getStringExtra("flagpassword"));
        assertFalse(Robolectric.buildActivity(impostazioni.class, i).setup().get().isFinishing());

        // Differs only in case, and is still rejected, so the comparison is case-sensitive.
        i = verifica("Segreta");
        assertEquals("sbagliata", i.getStringExtra("flagpassword"));
        impostazioni imp = Robolectric.buildActivity(impostazioni.class, i).setup().get();
        assertEquals("Password errata.", ShadowToast.getTextOfLatestToast());
        assertTrue(imp.isFinishing());
        // After a wrong password, the form never gets its save button.
        assertNull(imp.findViewById(R.id.salva));
    }

    @Test
    public void salvaLaRigaEIlResto() {
        DbAdapter db = Dati.db();
        // no row yet: an empty form, saved as a new row
        impostazioni imp = Robolectric.buildActivity(impostazioni.class).setup().get();
        // With no row, every field starts blank.
        assertEquals("", ((EditText) imp.campi.get("targa")).getText().toString());
        ((EditText) imp.campi.get("codoperatore")).setText("002");
        ((EditText) imp.campi.get("operatore")).setText("BIANCHI");
        ((EditText) imp.campi.get("nfatt")).setText("7");
        ((EditText) imp.campi.get("terminale")).setText("4");
        ((Button) imp.findViewById(R.id.salva)).performClick();
        // Saving also closes the screen.
        assertTrue(imp.isFinishing());
        Cursor c = db.selectidentificativi();
        // The first save inserts exactly one row.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("BIANCHI", c.getString(c.getColumnIndex("operatore")));
        assertEquals(7, c.getInt(c.getColumnIndex("nfatt")));
        assertEquals("4", c.getString(c.getColumnIndex("terminale")));

        // the row is shown and saved back in place
        imp = Robolectric.buildActivity(impostazioni.class).setup().get();
        assertEquals("002", ((EditText) imp.campi.get("codoperatore")).getText().toString());
        assertEquals("7", ((EditText) imp.campi.get("nfatt")).getText().toString());
        assertFalse(((CheckBox) imp.campi.get("sistemamovimenti")).isChecked());
        ((EditText) imp.campi.get("targa")).setText("XY987ZW");
        ((CheckBox) imp.campi.get("sistemamovimenti")).setChecked(true);
        ((Button) imp.findViewById(R.id.salva)).performClick();
        c = db.selectidentificativi();
        // Still one row, so the second save updated the row in place rather than appending a new
        // one.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("XY987ZW", c.getString(c.getColumnIndex("targa")));
        // Fields left untouched keep their earlier saved values.
        assertEquals("BIANCHI", c.getString(c.getColumnIndex("operatore")));
        // A checked box is stored as 1.
        assertEquals(1, c.getInt(c.getColumnIndex("sistemamovimenti")));

    }

    @Test
    public void campiNumericiVuotiSalvatiAZeroELaTrasmissioneEsporta() throws Exception {
        DbAdapter db = Dati.db();
        // menu -> settings with no row: only operator, terminal and a switch filled, other numbers left blank
        impostazioni imp = Robolectric.buildActivity(impostazioni.class, verifica(null)).setup().get();
        ((EditText) imp.campi.get("codoperatore")).setText("001");
        ((EditText) imp.campi.get("terminale")).setText("1");
        ((CheckBox) imp.campi.get("tv")).setChecked(true);
        ((Button) imp.findViewById(R.id.salva)).performClick();
        assertTrue(imp.isFinishing());
        Cursor c = db.selectidentificativi();
        c.moveToFirst();
        // A numeric field left blank is stored as "0" rather than failing the save.
        assertEquals("0", c.getString(c.getColumnIndex("nbollaconto")));
        c.close();

        // A document header gives the export something to write.
        db.appendtesta(1, "F", 5, "C001", "C001", "16/12/2026", "10:30", 100.0, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                122.0, 122.0, "RD", 0, 0, "", "", 0, 0, 0, "", 0, "001", 1, 1, "01234567890", "", "C");
        File dapc = new File(Environment.getExternalStorageDirectory(), "dapc.txt");
        // The old file is deleted first, so the exists check proves this run wrote it.
        dapc.delete();
        // The export runs during setup and reports its outcome in a toast.
        Robolectric.buildActivity(TrasmissioneLocale.class).setup();
        assertEquals("Generazione file avvenuta con successo.", ShadowToast.getTextOfLatestToast());
        assertTrue(dapc.exists());
    }
}
