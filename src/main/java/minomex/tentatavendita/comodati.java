/*
 * Lists the loaned items of one customer, whose code comes from the "codcons" extra, and shows the
 * details of the clicked item in five text views. onCreate opens the database and ListaComodati
 * fills the list with code, free notes and quantity, keeping its cursor in a field until
 * onDestroy. The class also holds two rounding helpers and a confirmation dialog that leads to
 * incassasospesi.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class comodati extends Activity {

    private DbAdapter dbHelper;
    private SimpleCursorAdapter adapter;
    private Cursor cursor;
    Button ButtonOK;
    TextView TextViewDescrizioneEstesa;
    TextView TextViewMatricola;
    TextView TextViewDataInstallaizone;
    TextView TextViewUsoGratuitoComodatoPrecario;
    TextView TextViewFirma;
    /**
     * Empty until onCreate reads the "codcons" extra; if extras exist without that key it becomes
     * null.
     */
    private String cliente;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comodati);
        ButtonOK=findViewById(R.id.vaiart);
        ButtonOK.setOnClickListener(mOKListener);
        Button back = findViewById(R.id.indietro);
        back.setOnClickListener(mBackListener);
        TextViewDescrizioneEstesa = findViewById(R.id.TextViewDescrizioneEstesa);
        TextViewMatricola = findViewById(R.id.TextViewMatricola);
        TextViewDataInstallaizone = findViewById(R.id.TextViewDataInstallaizone);
        TextViewUsoGratuitoComodatoPrecario = findViewById(R.id.TextViewUsoGratuitoComodatoPrecario);
        TextViewFirma = findViewById(R.id.TextViewFirma);
        cliente="";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cliente = extras.getString("codcons");
        }
        dbHelper = new DbAdapter(this);
        dbHelper.open();
        ListaComodati();
    }

    public void ListaComodati() {
        // Held in the field for the adapter and closed in onDestroy.
        cursor = dbHelper.selectcomodaticliente(cliente);
        try {
            // Each row of layout cod_des_qta shows codprod, notelibere and quantita; if building
            // the list throws, the exception is swallowed and the list stays empty.
            adapter = new SimpleCursorAdapter(this, R.layout.cod_des_qta, cursor,
                    new String[]{"codprod", "notelibere", "quantita"}, new int[]{R.id.text_codice, R.id.text_descr, R.id.text_qta}, 0);
            final ListView l = findViewById(R.id.ListViewComodati);
            l.setAdapter(adapter);
            l.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View row, int pos, long id) {
                    row.setSelected(true);
                    // The query runs again on each click, in a cursor closed below. Its rows line
                    // up with the list only while the data is unchanged.
                    Cursor cursor = dbHelper.selectcomodaticliente(cliente);
                    // The position maps to the row the user clicked only because the query and its
                    // order match the list's own cursor.
                    cursor.moveToPosition(pos);
                    String DescrizioneEstesa  = cursor.getString(cursor.getColumnIndex("notelibere"));
                    String Matricola = cursor.getString(cursor.getColumnIndex("matricola"));
                    String Data = cursor.getString(cursor.getColumnIndex("datainstallazione"));
                    // datainstallazione is read as yyyyMMdd, e.g. "20210315" becomes "15/03/2021".
                    // An empty or shorter date shows as empty.
                    String DataInstallazione = Data == null || Data.length() < 8 ? "" : (Data.substring(6,8)+"/"+Data.substring(4,6)+"/"+Data.substring(0,4));
                    String UsoGratuito = cursor.getString(cursor.getColumnIndex("usogratuitocomodatoprecario"));
                    String Firma = cursor.getString(cursor.getColumnIndex("firmacontratto"));
                    TextViewDescrizioneEstesa.setText(DescrizioneEstesa);
                    TextViewMatricola.setText(Matricola);
                    TextViewDataInstallaizone.setText(DataInstallazione);
                    TextViewUsoGratuitoComodatoPrecario.setText(UsoGratuito);
                    TextViewFirma.setText(Firma);
                    cursor.close();
                }
            });
        } catch (Exception e) {
            String err = e.toString();
        }
    }

    View.OnClickListener mOKListener=new View.OnClickListener(){
        public void onClick(View view) {
        }};

    View.OnClickListener mBackListener=new View.OnClickListener(){
        public void onClick(View view) {
            finish();
        }};

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the list cursor and the database opened in onCreate.
        cursor.close();
        dbHelper.close();
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so HALF_UP rounds that value: 2.675 is
     * stored just below 2.675 and rounds to 2.67. Negative places throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
    //----- Arrotonda a due decimali -------
    double ArrotondaDueDecimali (double valorein){
        double valore = valorein;
        double arrotondato = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            valore += 0.005;
            DecimalFormat df = new DecimalFormat();
            // RoundingMode.DOWN truncates, and the 0.005 already added turns that into rounding;
            // commas become dots because the default locale may format the decimal separator as a
            // comma.
            df.applyPattern("########.##");
            df.setGroupingUsed(true);
            df.setRoundingMode(RoundingMode.DOWN);  //  tronca
            String sarrotondato = df.format(valore).replace(",", ".");
            try {
                arrotondato = Double.parseDouble(sarrotondato);
            }
            catch(NumberFormatException nfe){
                // If the formatted text still does not parse, the value with 0.005 added is
                // returned unrounded.
                arrotondato = valore;
            }
        }
        else{
            int paramdue = 100;
            // The int cast truncates toward zero: 2.346 gives (2.351 × 100) = 235.1, truncated to
            // 235, which returns 2.35.
            int tmp = (int)((valore+0.005)*paramdue);
            double tmpo=tmp;
            arrotondato = tmpo/paramdue;
        }
        return arrotondato;
    }

    public void incassa () {
        // Asks for confirmation; SI opens incassasospesi and NO only closes the dialog.
        // setCancelable(false) means one of the two must be chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(comodati.this);
        builder.setMessage("Confermare gli incassi introdotti?");
        builder.setTitle("Incasso");
        builder.setCancelable(false);
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id){
                Intent intent = new Intent(getApplicationContext(), incassasospesi.class);
                startActivity(intent);
                dialog.cancel();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id){
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
