package minomex.tentatavendita;

import org.robolectric.RuntimeEnvironment;

/** Test data put in tv.db through DbAdapter's own append methods. */
final class Dati {

    private Dati() {
    }

    /**
     * DatabaseHelper keeps the tv.db path of the first test in a static field, so every test of
     * the run shares one database: a test starts with vuoto() to empty every table.
     */
    static DbAdapter vuoto() {
        DbAdapter db = db();
        android.database.Cursor c = db.GenericSqlCursor("select name from sqlite_master where type='table'"
                + " and name not like 'sqlite%' and name<>'android_metadata'");
        while (c.moveToNext()) {
            db.GenericSql("delete from " + c.getString(0));
        }
        c.close();
        return db;
    }

    static DbAdapter db() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    /**
     * The settings row: document counters at 1, new-customer counter 0, operator "001" ROSSI,
     * plate AB123CD, terminal 1, customers in order "A", price deviation 0 %,
     * no password, every switch off, negative stock "No", one copy per document type.
     * Tests switch single values on with GenericSql("update identificativi set ...").
     */
    static void identificativi(DbAdapter db) {
        Boolean n = false;
        db.appendidentificativi(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, "001", "ROSSI", "AB123CD", "", 1, 1,
                n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, 3, n, "", "A", "No",
                n, n, n, n, n, "", 0, n, "1", "1", "1", "1",
                n, 0, "", n, n, n, n, n, n, n, n, n, n, 0);
    }

    /** A customer billed to itself, list "1", payment "RD", visitable, document type F. */
    static void cliente(DbAdapter db, String codcons, String ragsoc, String partitaiva) {
        db.appendclienti(codcons, codcons, ragsoc, "47921", "Via Roma 1", "Rimini", "RN", "0541000000",
                partitaiva, "RD", "F", "V", "0", "0", "+", "0", "0", "0", "S", "", "1", "", "",
                "S", "", "", "", "001", "", "", "", "", "", "", "", "0");
    }

    /** A product with VAT 22, unit of measure um, list "1" price. */
    static void prodotto(DbAdapter db, String codprod, String descrizione, String um, String prezzo) {
        db.appendprodotti(codprod, descrizione, descrizione, um, um, "22", "1", "", "", "", "0", "",
                "", "", "", "", "", "", "1", "", "");
        db.appendlistino("1", codprod, prezzo, "0", "0");
    }
}
