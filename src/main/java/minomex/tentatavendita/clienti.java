/*
 * Shows a searchable list of customers from the local database and opens the customer detail
 * screen for the one chosen. onCreate reads the settings row from identificativi (fair flag, sort
 * order, last visited customer, pending movements flag), fills the list, scrolls to the last
 * visited customer and sets up a route-day spinner whose position is kept in shared preferences.
 * Each of the three text watchers replaces the shared cursor and adapter with a search by name,
 * code or VAT number, and each item-click listener reads the code from whatever cursor the field
 * holds at that moment. Confirming saves the chosen code as last visited in the database, then
 * lancio writes the customer and sale type to preferences before starting detcliente.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class clienti extends Activity {

    private DbAdapter dbHelper;
    private SimpleCursorAdapter adapter;
    /**
     * Current data of the customer list. Every search, route change and resume closes it and puts
     * a new one here, and the click listeners read the clicked row from it by position, so it must
     * be the same cursor the adapter shows.
     */
    private Cursor cursor;
    EditText m_ragsoc, m_codice, m_piva;
    Spinner m_tipo_ricerca;
    private int selpos;
    /**
     * Overwritten in onCreate by the "tipovendita" extra when any extras exist; if extras exist
     * without that key, getString gives null and lancio stores that null.
     */
    String tipovendita = "tentatavendita";
    /**
     * True when the settings row has sagra = 1; the list then opens customer "NUOVO" directly.
     */
    Boolean StampaSagra = false;
    Boolean ordinealfabetico = false;
    /**
     * codiceselezionato stays empty until a row is clicked, and mConfListener uses that emptiness
     * to decide whether to fall back to the code field. ultimoclientevisitato is the code the list
     * scrolls to.
     */
    String codiceselezionato = "", ultimoclientevisitato = "";
    /**
     * Set from the sistemamovimenti column; when 1, onCreate opens NuovaTrasmissione on top of
     * this screen.
     */
    Boolean sistemamovimenti = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clienti);
        selpos = 0;
        Button chiude=findViewById(R.id.chiude);
        chiude.setOnClickListener(mBackListener);
        Button conferma=findViewById(R.id.ok);
        conferma.setOnClickListener(mConfListener);
        Button buttonordine=findViewById(R.id.ButtonOrdine);
        buttonordine.setOnClickListener(mButtonOrdineListener);
        Button buttonnuovo=findViewById(R.id.ButtonNuovo);
        buttonnuovo.setOnClickListener(mButtonNuovoListener);
        m_ragsoc = findViewById(R.id.text_ricerca_ragionesociale);
        m_codice = findViewById(R.id.text_ricerca_codice);
        m_piva= findViewById(R.id.text_ricerca_piva);
        m_ragsoc.addTextChangedListener(mRagSocChange) ;
        m_codice.addTextChangedListener(mCodiceChange) ;
        m_piva.addTextChangedListener(mPivaChange) ;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            tipovendita = extras.getString("tipovendita");
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dbHelper = new DbAdapter(this);
        dbHelper.open();
        // prende il flag di stampa della sagra
        Cursor cursoridentificativi=dbHelper.selectidentificativi();
        // Only the first settings row is read; if the table is empty every flag keeps its default
        // and the order is numeric.
        if (cursoridentificativi.moveToFirst()) {
            if (cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("sagra"))==1) {
                StampaSagra=true;
            }
            String ordinamento= cursoridentificativi.getString(cursoridentificativi.getColumnIndex("ordinamentoclienti"));
            // Only "A" gives alphabetical order; any other stored value means numeric order.
            if(ordinamento.equals("A")) ordinealfabetico=true;
            ultimoclientevisitato= cursoridentificativi.getString(cursoridentificativi.getColumnIndex("ultimoclientevisitato"));
            if (cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("sistemamovimenti"))==1) sistemamovimenti=true;
        }

        // Appending the Editable to an empty string turns the search field's text into a String;
        // on a fresh screen this is the empty string.
        String codcli = "";
        codcli += m_ragsoc.getText();
        // In fair mode the list is loaded for "NUOVO" and the detail screen is started at once;
        // lancio clears the task, so this screen does not stay behind it.
        if (StampaSagra ==true) {
            cursor = dbHelper.selectclienti("NUOVO");
            lancio("NUOVO");
        } else if(ordinealfabetico==false){
            cursor = dbHelper.selectclienti(codcli);
        }
        else{
            cursor = dbHelper.selectclientiordinealfabetico(codcli);
        }

        // Each row of layout cod_des shows codcons in text_codice and ragsoc in text_descr.
        adapter = new SimpleCursorAdapter(this, R.layout.cod_des, cursor,
                new String[]{"codcons", "ragsoc"}, new int[]{R.id.text_codice, R.id.text_descr}, 0);

        ListView l = findViewById(R.id.listaClienti);
        l.setAdapter(adapter);

        //-------seleziona automaticamente l'ultimo client evisitato
        cursor.moveToFirst() ;
        // indexselezionato counts the rows before the one matching the last visited code. With
        // rows A, B, C and last visited C it ends at 2. A match on the first row or an empty list
        // leaves 0, so setSelection is skipped and the list stays at the top. With no match it
        // ends equal to the row count.
        int indexselezionato = 0 ;
        for (int c=0;c<cursor.getCount();c++){
            String codicedb= cursor.getString(cursor.getColumnIndex("codcons"));
            if(codicedb.equals(ultimoclientevisitato))  break ;
            else indexselezionato++;
            cursor.moveToNext();
        }
        if (indexselezionato>0)  l.setSelection(indexselezionato) ;

        l.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View row, int pos, long id) {
                row.setSelected(true);
                // Moves the shared cursor to the clicked position so the code comes from the row
                // the user touched.
                cursor.moveToPosition(pos);
                codiceselezionato=cursor.getString(cursor.getColumnIndex("codcons"));
            }
        });

        // Entry 0 is a heading meaning no day; for entries 1 to 7 the position equals the day
        // number passed to ListaClienti as a string.
        String[] vocigiro={
                "giro visite",
                "1 - lun ",
                "2 - mar",
                "3 - mer",
                "4 - gio",
                "5 - ven",
                "6 - sab",
                "7 - dom"
        };

        ArrayAdapter<String> adaptergiro;
        adaptergiro = new ArrayAdapter<String>(this ,
                android.R.layout.simple_dropdown_item_1line, vocigiro);
        Spinner giro = findViewById(R.id.SpinnerGiro);
        giro.setAdapter(adaptergiro);
        //-------seleziona l'ultimo giro selezionato
        int giornoselezionato = getSharedPreferences("Preferenze", MODE_PRIVATE).getInt("giornosettimanaselezionato", 0);
        giro.setSelection(giornoselezionato) ;
        giro.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View row, int pos, long id) {
                int giornoselezionato = arg0.getSelectedItemPosition();
                // commit writes synchronously, so the saved day is already stored when
                // ListaClienti rebuilds the list.
                SharedPreferences.Editor shared = getSharedPreferences("Preferenze", MODE_PRIVATE).edit();
                shared.putInt("giornosettimanaselezionato", giornoselezionato);
                shared.commit();
                ListaClienti(String.valueOf(giornoselezionato));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Do nothing.
            }
        });
        if (sistemamovimenti==true) {
            // Started over this screen; this activity stays below it in the back stack.
            Intent intent = new Intent(getApplicationContext(), NuovaTrasmissione.class);
            startActivity(intent);
        }
        //--- verifica data di sistema
        Calendar cal =  Calendar.getInstance();
        // The date as yyyyMMdd parsed to an int compares in date order, so one integer comparison
        // checks the system date against the fixed threshold.
        String currentDate = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
        int idata = Integer.valueOf(currentDate);
        if (idata<20210101){
            AlertDialog.Builder builder = new AlertDialog.Builder(clienti.this);
            builder.setMessage("la data di sistema \u00e8 errata. Verificare nelle impostazioni Android e riprovare.");
            builder.setTitle("Data di sistema errata");
            // Not cancelable, so the only way out is OK, which goes back to the TentataVendita
            // screen already open with FLAG_ACTIVITY_CLEAR_TOP.
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id){
                    Intent intent = new Intent(getApplicationContext(), TentataVendita.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // riporta all'activity già aperta
                    startActivity(intent);
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Searches by company name. Code and VAT fields are emptied first, before the name query runs,
     * so the list ends up showing the name search result.
     */
    TextWatcher mRagSocChange=new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            m_codice.setHint("Codice");
            m_codice.setText("");
            m_piva.setHint("Partita IVA");
            m_piva.setText("");
            String codcli="" ;
            codcli += m_ragsoc.getText();
            // The old cursor is closed before it is replaced; setAdapter below swaps in the
            // adapter that uses the new one.
            cursor.close();
            cursor=dbHelper.cercaclientidaragsoc(codcli);
            adapter = new SimpleCursorAdapter(clienti.this, R.layout.cod_des,cursor,new String[] { "codcons","ragsoc" },new int[] {R.id.text_codice,R.id.text_descr},0);
            final ListView l = findViewById(R.id.listaClienti);
            l.setAdapter(adapter);
            l.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View row, int pos, long id) {
                    row.setSelected(true);
                    cursor.moveToPosition(pos);
                    codiceselezionato=cursor.getString(cursor.getColumnIndex("codcons"));
                }
            });
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Searches by customer code, leaving the other two fields as they are.
     */
    TextWatcher mCodiceChange=new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String codcli="" ;
            codcli += m_codice.getText();
            cursor.close();
            cursor=dbHelper.cercaclientidacodice(codcli);
            adapter = new SimpleCursorAdapter(clienti.this, R.layout.cod_des,cursor,new String[] { "codcons","ragsoc" },new int[] {R.id.text_codice,R.id.text_descr},0);
            final ListView l = findViewById(R.id.listaClienti);
            l.setAdapter(adapter);
            l.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View row, int pos, long id) {
                    row.setSelected(true);
                    cursor.moveToPosition(pos);
                    codiceselezionato=cursor.getString(cursor.getColumnIndex("codcons"));
                }
            });
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Searches by VAT number, leaving the other two fields as they are.
     */
    TextWatcher mPivaChange=new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String piva="" ;
            piva += m_piva.getText();
            cursor.close();
            cursor=dbHelper.cercaclientidapiva(piva);
            adapter = new SimpleCursorAdapter(clienti.this, R.layout.cod_des,cursor,new String[] { "codcons","ragsoc" },new int[] {R.id.text_codice,R.id.text_descr},0);
            final ListView l = findViewById(R.id.listaClienti);
            l.setAdapter(adapter);
            l.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View row, int pos, long id) {
                    row.setSelected(true);
                    cursor.moveToPosition(pos);
                    codiceselezionato=cursor.getString(cursor.getColumnIndex("codcons"));
                }
            });
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void afterTextChanged(Editable s) {}
    };

    View.OnClickListener mBackListener=new View.OnClickListener(){
        public void onClick(View view) {
            // The database is closed before finishing; onDestroy closes it again.
            dbHelper.close();
            finish();
        }};

    View.OnClickListener mConfListener=new View.OnClickListener(){
        public void onClick(View view) {
            // A row clicked in the list takes priority over a code typed in the code field.
            if (!codiceselezionato.equals("")) {
                // Single quotes are doubled so the code fits inside the SQL string literal, e.g.
                // l'ape becomes l''ape.
                dbHelper.GenericSql("update identificativi set ultimoclientevisitato='" +codiceselezionato.replace("'", "''") + "'");
                lancio(codiceselezionato);
            }
            else if (!m_codice.getText().equals("")) { // se non ha selezionato un record dalla lista
                String codice=m_codice.getText().toString();
                Cursor cursorclienti = dbHelper.selectcliente(codice);
                // Only a code that finds a customer row is saved and opened; an unknown code does
                // nothing, without any message.
                if(cursorclienti.moveToFirst()) {
                    dbHelper.GenericSql("update identificativi set ultimoclientevisitato='" +codice.replace("'", "''") + "'");
                    lancio(codice);
                }
                cursorclienti.close();
            }
        }
    };

    View.OnClickListener mButtonOrdineListener=new View.OnClickListener(){
        public void onClick(View view) {
            // Flips the order, stores 'A' or 'N' in identificativi so the next start uses it, and
            // updates the button label.
            if(ordinealfabetico){
                ordinealfabetico=false;
                dbHelper.GenericSql("update identificativi set ordinamentoclienti='N'");
                Button buttonordine=findViewById(R.id.ButtonOrdine);
                buttonordine.setText("Ordine: numerico");
            }else{
                ordinealfabetico=true;
                dbHelper.GenericSql("update identificativi set ordinamentoclienti='A'");
                Button buttonordine=findViewById(R.id.ButtonOrdine);
                buttonordine.setText("Ordine: alfabetico");
            }
            // Calls onResume directly to rebuild the list in the new order, or to reload the
            // selected day's list.
            onResume();
        }
    };

    View.OnClickListener mButtonNuovoListener = (view) -> ClienteNuovo();

    /**
     * Rebuilds the list for a route day given as a string position from the spinner. "0" means no
     * day and repeats onCreate's choice between fair mode, numeric and alphabetical order.
     */
    void ListaClienti(String giro) {
        cursor.close();
        if(giro.equals("0")){
            String codcli = "";
            codcli += m_ragsoc.getText();
            if (StampaSagra ==true) {
                cursor = dbHelper.selectclienti("NUOVO");
                lancio("NUOVO");
            } else if(ordinealfabetico==false){
                cursor = dbHelper.selectclienti(codcli);
            }
            else{
                cursor = dbHelper.selectclientiordinealfabetico(codcli);
            }
        }
        else{
            // Joins giro to clienti on codcons with trailing spaces trimmed on both sides, keeps
            // that day's rows whose visitato is empty, and orders them by giro._id (aliased ID),
            // the route order.
            String sql = "SELECT DISTINCT clienti.*, giro._id as ID FROM giro JOIN clienti ON RTRIM(clienti.codcons)=RTRIM(giro.codcons) WHERE giro.giorno ='"+giro+"' and giro.visitato='' order by ID";
            cursor = dbHelper.GenericSqlCursor (sql);
        }
        // If building the adapter throws, the exception is swallowed and the previous adapter is
        // set again below.
        try {
            adapter = new SimpleCursorAdapter(this, R.layout.cod_des, cursor,
                    new String[]{"codcons", "ragsoc"}, new int[]{R.id.text_codice, R.id.text_descr}, 0);
        } catch (Exception e) {
            String err = e.toString();
        }
        final ListView l = findViewById(R.id.listaClienti);
        l.setAdapter(adapter);
        l.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View row, int pos, long id) {
                row.setSelected(true);
                cursor.moveToPosition(pos);
                codiceselezionato = cursor.getString(cursor.getColumnIndex("codcons"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the last visited code, since confirming a customer has updated it in the
        // database.
        Cursor cursoridentificativi = dbHelper.selectidentificativi();
        if (cursoridentificativi.moveToFirst()) {
            ultimoclientevisitato = cursoridentificativi.getString(cursoridentificativi.getColumnIndex("ultimoclientevisitato")) ;
        }
        cursoridentificativi.close();
        // A day chosen in the route spinner keeps that day's list.
        int giorno = ((Spinner) findViewById(R.id.SpinnerGiro)).getSelectedItemPosition();
        if (giorno > 0) { ListaClienti(String.valueOf(giorno)); return; }
        // No day selected: rebuild the full list in the current sort order, without the fair-mode
        // branch used in onCreate.
        String codcli = "";
        codcli += m_ragsoc.getText();
        cursor.close();
        if (ordinealfabetico==false) {
            cursor = dbHelper.selectclienti(codcli);
        } else {
            cursor = dbHelper.selectclientiordinealfabetico(codcli);
        }
        cursor.getCount();
        adapter = new SimpleCursorAdapter(this, R.layout.cod_des, cursor, new String[]{"codcons", "ragsoc"}, new int[]{R.id.text_codice, R.id.text_descr}, 0);
        final ListView l = findViewById(R.id.listaClienti);
        try {
            l.setAdapter(adapter);
            //-------evidenzia l'ultimo cliente visitato---
            cursor.moveToFirst() ;
            // Same scan as in onCreate: scrolls to the last visited code, skipped when it is the
            // first row.
            int indexselezionato = 0 ;
            for (int c=0;c<cursor.getCount();c++){
                String codicedb= cursor.getString(cursor.getColumnIndex("codcons"));
                if(codicedb.equals(ultimoclientevisitato))  break ;
                else indexselezionato++;
                cursor.moveToNext();
            }
            if (indexselezionato>0)  l.setSelection(indexselezionato) ;
        } catch (Exception e) {
            String err = e.toString();
        }
        l.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View row, int pos, long id) {
                row.setSelected(true);
                cursor.moveToPosition(pos);
                codiceselezionato=cursor.getString(cursor.getColumnIndex("codcons"));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the current cursor and the database connection opened in onCreate.
        cursor.close();
        dbHelper.close();
    }
    private void messaggio() {
        Toast.makeText(this, "messaggio", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the sale type and customer code in the "Preferenze" preferences and clears the two
     * paid-suspended entries, then opens detcliente, which reads them.
     */
    public void lancio(String codice) {

        SharedPreferences.Editor shared = getSharedPreferences("Preferenze", MODE_PRIVATE).edit();
        shared.putString("SospesiPagati", "");
        shared.putString("FlagSospesiPagati", "");
        shared.putString("tipovendita", tipovendita);
        shared.putString("cliente", codice);
        // commit writes synchronously, so the values are stored before detcliente starts.
        shared.commit();

        Intent intent = new Intent(this, detcliente.class);             // ARRIVO ai DETTAGLI del cliente ***
        // In fair mode detcliente becomes the root of a new task, so going back does not return to
        // this list.
        if(StampaSagra ==true) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // apre in un nuovo task svuotando quello corrente
        startActivity(intent);
    }

    void ClienteNuovo() {
        // Opens the new-customer screen; onResume reloads the list when the user comes back.
        Intent intent = new Intent(this, ClienteNuovo.class);
        this.startActivity(intent);
    }
}
