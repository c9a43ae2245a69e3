/*
 * Robolectric tests of the day's export. giornata() fills the shared tv.db with one customer, one
 * invoice with one line, a note and a collection. TrasmissioneLocale, or NuovaTrasmissione reached
 * from clienti, then writes them to dapc.txt on external storage as fixed-width sections between
 * *INIZIO and *FINE. The day closes only when spia.dat appears and the activity's next timed check
 * finds it: the file is deleted, the line moves to storico, the document tables are emptied and
 * dapc.txt is copied to the Backup folder. The last test shows checks that stop the export before
 * any file is written.
 */
package minomex.tentatavendita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrasmissioneTest {

    /**
     * External storage root, where the export, the backup folder and spia.dat are all looked for.
     */
    private final File ext = Environment.getExternalStorageDirectory();
    /**
     * Today in dd/MM/yyyy, used as the document and collection date in the data and, reordered, in
     * the expected header record.
     */
    private final String oggi = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

    /** tv.db's path is fixed when DatabaseHelper is first loaded, so the tests share one file. */
    @Before
    public void svuota() {
        // Empties the data so each test starts from a blank shared database.
        Dati.vuoto();
    }

    /** Customer C001, one invoice F 5 with one line, a note, its collection and the stock row. */
    private DbAdapter giornata() {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        Dati.cliente(db, "C001", "BAR CENTRALE", "01234567890");
        Dati.prodotto(db, "P001", "ACQUA", "PZ", "0.50");
        // The 8 passed here is what selectgiacenzaminima returns once the day is closed.
        db.appendmovimenti("P001", "", 10, 8, 2, 0, 0, 1);
        db.appendtesta(1, "F", 5, "C001", "C001", oggi, "10:30", 100.0, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                122.0, 122.0, "RD", 0, 0, "", "", 0, 0, 0, "", 0, "001", 1, 1, "01234567890", "", "C");
        db.appendrighe("F", 5, "P001", "", 2, 0, 50, "V", "PZ", "", 22, 0, 0, 0, 100, "", false, false, "", 0);
        db.appendnota("001", "F", "5", "T", "Consegnare al mattino");
        db.appendincasso("C001", oggi, "5", "F", "", "+", "122.00", "001", oggi, "+", "122.00", "001", "", "", "",
                "", "", "", "", "", "", "", "", "", "C");
        return db;
    }

    /**
     * Lines of the export split on CRLF; split drops the empty string after the final CRLF, which
     * is why the backup comparison adds one back.
     */
    private List<String> dapc() throws Exception {
        return Arrays.asList(new String(Files.readAllBytes(new File(ext, "dapc.txt").toPath())).split("\r\n"));
    }

    @Test
    public void esportaEChiudeLaGiornataAllArrivoDiSpia() throws Exception {
        DbAdapter db = giornata();
        TrasmissioneLocale tl = Robolectric.buildActivity(TrasmissioneLocale.class).setup().get();
        assertEquals("Generazione file avvenuta con successo.", ShadowToast.getTextOfLatestToast());

        List<String> f = dapc();
        // Each section is a *XXXX001 header followed by its records; the identification record is
        // just 001.
        assertEquals(Arrays.asList("*INIZIO", "*IDEN001", "001", "*TARG001"), f.subList(0, 4));
        // Records are fixed width, so a length check catches a field padded wrong; the vehicle
        // record is 115 characters.
        assertEquals(115, f.get(4).length());
        assertTrue(f.get(4).startsWith("AB123CD ROSSI 01       00001"));
        assertEquals("*NOLI001", f.get(5));
        assertTrue(f.get(6).startsWith("001F000005TConsegnare al mattino"));
        assertEquals("*ORDT001", f.get(7));
        assertEquals(212, f.get(8).length());
        // The dd/MM/yyyy date is reordered into yyyyMMdd, then 10:30 becomes 1030, and the 100.0
        // and 22 given to appendtesta appear as 00010000 and 2200, both with two implied decimals.
        assertTrue(f.get(8).startsWith("001F000005C001      C001      " + oggi.substring(6) + oggi.substring(3, 5)
                + oggi.substring(0, 2) + "1030" + "00010000" + "2200"));
        assertEquals("*ORDR001", f.get(9));
        assertEquals(119, f.get(10).length());
        assertTrue(f.get(10).startsWith("F000005VP001  0002000P 2200005000"));
        assertEquals("*INCA001", f.get(11));
        assertEquals(185, f.get(12).length());
        assertTrue(f.get(12).startsWith("C001      "));
        assertEquals("*FINE", f.get(13));
        assertEquals(14, f.size());
        // Exporting alone leaves the screen open while it waits for spia.dat.
        assertFalse(tl.isFinishing());

        // the office drops spia.dat: the next check closes the day
        assertTrue(new File(ext, "spia.dat").createNewFile());
        // Moves the main looper's clock on by five seconds so the pending check runs and finds the
        // file.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(tl.isFinishing());
        assertFalse(new File(ext, "spia.dat").exists());
        // Closing copies the invoice line into storico as a single row for customer C001 and
        // product P001.
        Cursor s = db.selectstorico();
        assertTrue(s.moveToFirst());
        assertEquals("C001", s.getString(s.getColumnIndex("codcli")));
        assertEquals("P001", s.getString(s.getColumnIndex("codprod")));
        assertEquals(1, s.getCount());
        // All four document tables are empty after the copy.
        assertFalse(db.selecttestate().moveToFirst());
        assertFalse(db.selectrighe().moveToFirst());
        assertFalse(db.selectincassi().moveToFirst());
        assertFalse(db.selectnote().moveToFirst());
        Cursor m = db.selectgiacenzaminima();
        m.moveToFirst();
        assertEquals(8.0, m.getDouble(0), 0.001);
        File[] backup = new File(ext, "Tentata Vendita/Backup").listFiles();
        assertEquals(1, backup.length);
        // The backup holds exactly the export text, with CRLF after every line including the last.
        assertEquals(String.join("\r\n", f) + "\r\n", new String(Files.readAllBytes(backup[0].toPath())));
    }

    @Test
    public void clientiConSistemamovimentiApreLaStessaTrasmissione() throws Exception {
        DbAdapter db = giornata();
        // With sistemamovimenti set, opening clienti for tentatavendita starts NuovaTrasmissione
        // straight away.
        db.GenericSql("update identificativi set sistemamovimenti=1");
        clienti cl = Robolectric.buildActivity(clienti.class,
                new Intent().putExtra("tipovendita", "tentatavendita")).setup().get();
        Intent next = shadowOf(cl).getNextStartedActivity();
        assertEquals(NuovaTrasmissione.class.getName(), next.getComponent().getClassName());

        // Running NuovaTrasmissione with the intent clienti built writes the same dapc.txt layout.
        Robolectric.buildActivity(NuovaTrasmissione.class, next).setup();
        List<String> f = dapc();
        assertEquals("*INIZIO", f.get(0));
        assertEquals("*ORDT001", f.get(7));
        assertEquals("*FINE", f.get(f.size() - 1));
    }

    @Test
    public void rifiutiECodiceAgenteCorto() throws Exception {
        DbAdapter db = giornata();
        File dapc = new File(ext, "dapc.txt");

        // negative stock under controllogiacenze
        db.GenericSql("update identificativi set controllogiacenze=1");
        // A second stock row whose second value is -1, putting product P002 below zero.
        db.appendmovimenti("P002", "", 0, -1, 1, 0, 0, 2);
        Robolectric.buildActivity(TrasmissioneLocale.class).setup();
        assertEquals("Impossibile esportare. Verificare giacenze negative.", ShadowToast.getTextOfLatestToast());
        assertFalse(dapc.exists());
        // Reset so the later cases reach the operator-code check.
        db.GenericSql("update identificativi set controllogiacenze=0");

        // no operator code
        db.GenericSql("update identificativi set codoperatore=''");
        Robolectric.buildActivity(TrasmissioneLocale.class).setup();
        assertEquals("Verificare il codice agente. Impossibile proseguire con l'esportazione.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(dapc.exists());

        // an operator code shorter than 3 characters is padded like the others
        db.GenericSql("update identificativi set codoperatore='7'");
        // Both refused runs above left no dapc.txt, so this run is the first to write one.
        Robolectric.buildActivity(TrasmissioneLocale.class).setup();
        List<String> f = dapc();
        // Positions 185 to 187 of the 212-character header hold the operator code, right-padded
        // with spaces to three.
        assertEquals("7  ", f.get(8).substring(185, 188));
        assertEquals(212, f.get(8).length());
        // In the vehicle record the same code is zero-padded on the left to thirteen digits.
        assertTrue(f.get(4).contains("0000000000007"));
    }
}
