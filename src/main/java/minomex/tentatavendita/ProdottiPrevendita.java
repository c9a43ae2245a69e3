/*
 * Shows the products a customer can be sold in presale and picks the list by falling back from the
 * customer's assortment to the billing customer's assortment, then to the whole catalogue. Tapping
 * a row records its position and opens the lot screen with the customer, document type and sale
 * type. The lot screen can reopen this activity with lastposition and settaposizione so the list
 * scrolls past the row just entered. Fine opens the document summary. Back, and the hardware back
 * key through it, offers to delete the lines staged in temp and notetemp before closing; dbHelper
 * is closed only on those back paths.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

/**
 * Catalogo prevendita: the customer's products with image, price, discounts and stock
 * (ProdottiPrevenditaAdapter). A tap opens the lot screen as prodotti does, Fine opens the
 * document summary, back asks whether to delete the lines already entered.
 */
public class ProdottiPrevendita extends Activity {
    /**
     * Opened in onCreate before caricoprodotti runs; the back listener closes it just before
     * finish.
     */
    private DbAdapter dbHelper;
    /**
     * Holds the rows shown by the adapter; the item click listener moves this same cursor to the
     * tapped position to read codprod, so it must stay the cursor handed to the adapter.
     */
    private Cursor cursor;
    private String cliente = "", tipo = "", tipovendita = "";
    /**
     * lastposition is the row last tapped, passed to the lot screen and received back.
     * settaposizione 1 asks to scroll past that row, and riepilogodoc 1 asks to jump straight to
     * the summary. A missing extra reads as 0.
     */
    int lastposition = 0, settaposizione = 0, riepilogodoc = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prodotti_prevendita);

        Button btnBack = findViewById(R.id.indietro);
        btnBack.setOnClickListener(mBackListener);
        Button btnFine = findViewById(R.id.fine);
        btnFine.setOnClickListener(mFineListener);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The customer code is trimmed before it is used in the queries and passed on to the
            // other screens.
            cliente = bundle.getString("codcons").trim();
            tipo = bundle.getString("tipo");
            tipovendita = bundle.getString("tipovendita");
            lastposition = bundle.getInt("lastposition");
            settaposizione = bundle.getInt("settaposizione");
            riepilogodoc = bundle.getInt("riepilogodoc");
            // Back from a line edited in the summary: straight to the summary again.
            if (riepilogodoc == 1) {
                btnFine.performClick();
            }
        }

        dbHelper = new DbAdapter(this);
        dbHelper.open();
        caricoprodotti();
    }

    /**
     * The product list as prodotti builds it: the customer's assortment, then the assortment by
     * cessionario, then the same through codfatt, and all products when none gives a row.
     */
    void caricoprodotti() {
        cursor = prodottiassortimento(cliente);
        if (!cursor.moveToFirst()) {
            Cursor cli = dbHelper.selectcliente(cliente);
            if (cli.moveToFirst()) {
                // The billing code from the customer row is tried as a second assortment key.
                cursor = prodottiassortimento(cli.getString(cli.getColumnIndex("codfatt")));
            }
        }
        if (!cursor.moveToFirst()) {
            cursor = dbHelper.selectprodotti();
        }

        ListView lista = findViewById(R.id.listaprodotti);
        lista.setAdapter(new ProdottiPrevenditaAdapter(this, cursor));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                cursor.moveToPosition(position);
                lastposition = position;
                // The list position maps one to one onto cursor rows, because the adapter was
                // built on this cursor.
                lancio(cursor.getString(cursor.getColumnIndex("codprod")).trim());
            }
        });
        // With settaposizione 1 the list opens on the row after the one just entered.
        if (settaposizione == 1 && cursor.moveToPosition(lastposition + 1)) {
            // Example: after row 4 is tapped, the lot screen sends back lastposition 4 and the
            // list selects row 5. When row 4 is the last one, moveToPosition(5) fails and no
            // selection is set.
            lista.setSelection(lastposition + 1);
        }
    }

    /**
     * When the code has assortment rows, it tries the assortment products and then the products by
     * cessionario. When it has none, the empty selectassortimento cursor itself is returned, so
     * the caller's moveToFirst fails and the caller moves on to the next fallback.
     */
    Cursor prodottiassortimento(String codcli) {
        Cursor c = dbHelper.selectassortimento(codcli);
        if (c.moveToFirst()) {
            c = dbHelper.selectprodottiassortimento(codcli);
            if (!c.moveToFirst()) {
                c = dbHelper.selectprodottiassortimentopercessionario(codcli);
            }
        }
        return c;
    }

    /**
     * lastposition travels with the request so the lot screen can send it back when it reopens
     * this list.
     */
    public void lancio(String codart) {
        Intent i = new Intent(this, lotto.class);
        i.putExtra("codart", codart);
        i.putExtra("tipo", tipo);
        i.putExtra("codcons", cliente);
        i.putExtra("tipovendita", tipovendita);
        i.putExtra("lastposition", lastposition);
        startActivity(i);
    }

    /**
     * Only the customer and the document type go to the summary.
     */
    public void fine() {
        Intent i = new Intent(this, RiepilogoDocumento.class);
        i.putExtra("codcons", cliente);
        i.putExtra("tipo", tipo);
        startActivity(i);
    }

    View.OnClickListener mFineListener = new View.OnClickListener() {
        public void onClick(View v) {
            fine();
        }
    };

    /**
     * With lines in temp, asks whether to delete them with notetemp; both answers leave.
     */
    View.OnClickListener mBackListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A first row in selecttemporanei means some lines are already staged.
            if (dbHelper.selecttemporanei().moveToFirst()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProdottiPrevendita.this);
                builder.setMessage("Eliminare i prodotti inseriti?");
                builder.setTitle("Eliminazione prodotti");
                builder.setCancelable(false);
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // SI empties the staged lines and their notes before leaving.
                        dbHelper.deletetemp();
                        dbHelper.GenericSql("delete from notetemp");
                        dbHelper.close();
                        finish();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // NO leaves temp and notetemp as they are, so the lines stay staged.
                        dialog.cancel();
                        dbHelper.close();
                        finish();
                    }
                });
                builder.create().show();
            }
            else {
                dbHelper.close();
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Sends the hardware back key through the same dialog as the on-screen button.
        findViewById(R.id.indietro).performClick();
    }
}
