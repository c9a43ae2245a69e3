/*
 * Shows the detail screen for one customer and starts document entry for it. The customer code
 * comes from the "cliente" shared preference. onCreate loads the customer row, picks the
 * document-type choices, sums the open balance, shows a stored photo or a geocoded map, and wires
 * the buttons. The confirm button can log the device position against the customer's stored
 * coordinates. ConfermaCliente then validates the customer, or creates one for "NUOVO", and
 * lancioa opens a product screen with the chosen document type. When GPS is on, location updates
 * run from onResume to onPause, and the callback fills the position fields that the confirm
 * handler reads.
 */
package minomex.tentatavendita;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate calls onMapReady on this activity
 * once the map is ready.
 */
public class detcliente extends AppCompatActivity implements OnMapReadyCallback {


    /**
     * Opened once in onCreate and used by every handler and helper below; the exit button closes
     * it before finishing.
     */
    private DbAdapter dbHelper;
    private Cursor cursor;
    /**
     * Holds the result of the latest assortment lookup made in onCreate, first by customer code
     * and then by codfatt.
     */
    Cursor cursorassortimento;
    /**
     * Filled from the customer row in onCreate; onMapReady builds its geocoding query from
     * indirizzo, localita and provincia, and tipovendita comes from shared preferences.
     */
    String ragsoc, indirizzo, localita, provincia, telefono, codfatt, tipovendita;
    CheckBox CheckBoxRSM;
    EditText EditTextNomeCliente;

    private String cliente;
    Spinner m_tipdoc;
    /**
     * Set when the customer or its codfatt has an assortment; the document type is then "T", or
     * "O" in prevendita, whatever the spinner shows.
     */
    Boolean flagassortimento = false;
    /**
     * Read from the identificativi row; when it is 0, lancioa refuses to start an "F" document.
     */
    int SospesoFattura = 0;
    /**
     * Together with tipovendita "prevendita", sends lancioa to ProdottiPrevendita instead of
     * prodotti.
     */
    boolean catalogo = false;
    /**
     * Latest fix written by the location callback; both stay 0 until the first update arrives.
     */
    double latitudine, longitudine;
    /**
     * Accuracy in meters of the latest fix. It starts at 5000 so that, before any fix, it reads as
     * very poor rather than perfect.
     */
    float precisione = 5000f;
    /**
     * Comes from the GPS column of identificativi and gates location updates and coordinate
     * logging on confirm.
     */
    boolean GPS = false;
    private GoogleMap gmap;
    /**
     * Distance threshold in meters; a fix farther than this from the stored customer coordinates
     * raises the warning dialog.
     */
    float distanzamassima = 0;
    /////MAPPA DINAMICA
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private MapView mapView;
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";

    /**
     * Exit button: closes the shared database helper and then finishes the activity.
     */
    View.OnClickListener mBListener = new View.OnClickListener() {
        public void onClick(View v) {


            dbHelper.close();
            finish();
        }
    };
    /**
     * Reloads the lines of the last cancelled document into the temp table, then continues exactly
     * as if the confirm button had been pressed.
     */
    View.OnClickListener mRevisioneDocumentoListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Only the last header row is considered, and it counts as a cancelled document only
            // when its tipodoc is "W" or "A"; otherwise the "not present" toast is shown.
            Cursor cursor = dbHelper.selecttestate();
            if (cursor.moveToLast()) {
                String tipodoc = cursor.getString(cursor.getColumnIndex("tipodoc"));
                if (tipodoc.equals("W") || tipodoc.equals("A")) {
                    // The copied lines get the current document type. Example: not prevendita, no
                    // assortment, spinner position 1 gives "B". Positions 0 and 2 give "F" and
                    // "G", and any other position also falls back to "B".
                    String tipo;
                    if (flagassortimento)
                        tipo = tipovendita.contentEquals("prevendita") ? "O" : "T";
                    else
                        tipo = tipovendita.contentEquals("prevendita") ? "O" : m_tipdoc.getSelectedItemPosition() == 0 ? "F" : m_tipdoc.getSelectedItemPosition() == 1 ? "B" : m_tipdoc.getSelectedItemPosition() == 2 ? "G" : "B";

                    // Number and type together select the lines; the number is later parsed as an
                    // integer for each appended row.
                    String numdoc = cursor.getString(cursor.getColumnIndex("numdoc"));
                    Cursor cursorRighe = dbHelper.selectrigheultimodoc(numdoc, tipodoc);
                    String codprod, lotto, causale, um1, um2, scadlotto, variazioneprezzosconto, dataproduzione;
                    String qta1, qta2, prezzo, scuno, scdue, sctre, imporiga, iva;
                    double pezzi;

                    // The temp table is cleared only when the cancelled document has at least one
                    // line, so an empty document leaves the current temp contents in place.
                    if (cursorRighe.moveToFirst()) {
                        dbHelper.deletetemp();
                        do {
                            codprod = cursorRighe.getString(cursorRighe.getColumnIndex("codprod"));
                            lotto = cursorRighe.getString(cursorRighe.getColumnIndex("lotto"));

                            qta1 = cursorRighe.getString(cursorRighe.getColumnIndex("qta1"));
                            qta2 = cursorRighe.getString(cursorRighe.getColumnIndex("qta2"));
                            prezzo = cursorRighe.getString(cursorRighe.getColumnIndex("prezzo"));
                            causale = cursorRighe.getString(cursorRighe.getColumnIndex("causale"));
                            um1 = cursorRighe.getString(cursorRighe.getColumnIndex("um1"));
                            um2 = cursorRighe.getString(cursorRighe.getColumnIndex("um2"));
                            iva = cursorRighe.getString(cursorRighe.getColumnIndex("iva"));
                            scuno = cursorRighe.getString(cursorRighe.getColumnIndex("scuno"));
                            scdue = cursorRighe.getString(cursorRighe.getColumnIndex("scdue"));
                            sctre = cursorRighe.getString(cursorRighe.getColumnIndex("sctre"));
                            imporiga = cursorRighe.getString(cursorRighe.getColumnIndex("imporiga"));
                            scadlotto = cursorRighe.getString(cursorRighe.getColumnIndex("DataScadenza"));
                            variazioneprezzosconto = cursorRighe.getString(cursorRighe.getColumnIndex("variazioneprezzosconto"));
                            dataproduzione = cursorRighe.getString(cursorRighe.getColumnIndex("dataproduzione"));
                            // Pieces are read as a double straight from the cursor, unlike the
                            // text columns parsed below.
                            pezzi = cursorRighe.getDouble(cursorRighe.getColumnIndex("pezzi"));

                            // Quantities, prices, discounts and VAT are stored as text and parsed
                            // here. A value that is not a number throws and stops the copy
                            // partway, keeping the rows already appended.
                            dbHelper.appendtemp(tipo, Integer.valueOf(numdoc), codprod, lotto, Double.valueOf(qta1), Double.valueOf(qta2), Double.valueOf(prezzo), causale, um1, um2, Integer.valueOf(iva), Double.valueOf(scuno), Double.valueOf(scdue), Double.valueOf(sctre), Double.valueOf(imporiga), scadlotto, variazioneprezzosconto.equals("1"), false, dataproduzione, pezzi);
                        } while (cursorRighe.moveToNext());


                        // The click on the confirm button runs mOKListener, so position logging,
                        // customer checks and the launch of the product screen all follow the
                        // copy.
                        Toast.makeText(detcliente.this, "Prodotti ultimo documento annullato aggiunti al documento corrente.", Toast.LENGTH_LONG).show();
                        findViewById(R.id.vaiart).performClick();

                    }
                } else
                    Toast.makeText(detcliente.this, "Documento annullato non presente.", Toast.LENGTH_LONG).show();


            } else
                Toast.makeText(detcliente.this, "Documento annullato non presente.", Toast.LENGTH_LONG).show();

        }
    };
    /**
     * Opens the cancellation screen through lancioannullo.
     */
    View.OnClickListener mAnnulloListener = new View.OnClickListener() {
        public void onClick(View v) {
            lancioannullo();
        }
    };
    /**
     * Opens the open-items collection screen through lancioincassisospesi.
     */
    View.OnClickListener mIncassiSospesiListener = new View.OnClickListener() {
        public void onClick(View v) {
            lancioincassisospesi();
        }
    };
    /**
     * Opens the loan screen through lanciocomodati.
     */
    View.OnClickListener mComodatiListener = new View.OnClickListener() {
        public void onClick(View v) {
            lanciocomodati();
        }
    };
    /**
     * Confirm button. With GPS on, it records the visit position before ConfermaCliente; with GPS
     * off, it goes straight to ConfermaCliente.
     */
    View.OnClickListener mOKListener = new View.OnClickListener() {
        public void onClick(View v) {

            Calendar cal = Calendar.getInstance();
            // The pattern has a fixed layout, so the two substrings split it cleanly: characters
            // 0–9 give "dd/MM/yyyy" and everything from index 11 gives "HH:mm:ss".
            SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String formattedDate= sdf.format(cal.getTime());
            String data = formattedDate.substring(0, 10);
            String ora = formattedDate.substring(11);

            if (GPS){
                // Rounds the accuracy to two decimals. Example: 12.3456 becomes 1234.56, rounds to
                // 1235, and divides back to 12.35.
                double preciscut = precisione;
                try {
                    preciscut = precisione;
                    preciscut = Math.round(preciscut * 100);
                    preciscut = preciscut / 100;
                }
                catch (Exception e){};


                // Uses the customer's stored coordinates when a row exists. Without one, the
                // position is logged with flag "N" and no distance check.
                Cursor cursorcoordinate = dbHelper.selectcoordinatecliente(cliente);
                if(cursorcoordinate.moveToFirst()){

                    double lat = cursorcoordinate.getDouble(cursorcoordinate.getColumnIndex("latitudine"));
                    double lon = cursorcoordinate.getDouble(cursorcoordinate.getColumnIndex("longitudine"));

                    float[] results = new float[1];
                    // Location.distanceBetween writes the distance in meters into results[0]. The
                    // current fix stays at 0,0 when no update has arrived yet.
                    Location.distanceBetween(latitudine, longitudine, lat, lon, results);
                    String datacoordinate = "N";
                    // The comparison is strict and uses the threshold from identificativi. With
                    // distanzamassima 0, any nonzero distance is flagged "S".
                    if (distanzamassima < results[0])
                        datacoordinate = "S";

                    // The visit is logged in both cases, before the user decides; "S" marks a
                    // distance over the threshold.
                    dbHelper.appendcoordinate(cliente, data, ora, latitudine, longitudine, "1", datacoordinate, preciscut,"");

                    // The dialog shows the distance truncated to whole meters. OK proceeds to
                    // ConfermaCliente, and NO only dismisses, so no document is started.
                    if(datacoordinate.equals("S")){
                        String messaggio = "Distanza di "+(int)results[0]+"m";
                        AlertDialog.Builder builder = new AlertDialog.Builder(detcliente.this);
                        builder.setMessage(messaggio);
                        builder.setTitle("Distanza eccessiva");
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                dialog.cancel();
                                ConfermaCliente();
                            }
                        });
                        builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    }else
                        ConfermaCliente();

                }else{
                    dbHelper.appendcoordinate(cliente, data, ora, latitudine, longitudine, "1", "N", preciscut,"");
                    ConfermaCliente();
                }
            }
            else
                ConfermaCliente();
        }

    };

    /**
     * Opens the dialer with the customer's trimmed phone number, and does nothing when that number
     * is empty.
     */
    View.OnClickListener mChiama = new View.OnClickListener() {
        public void onClick(View v) {

            if (telefono.compareTo("")!=0){
                Uri number = Uri.parse("tel:"+telefono);
                Intent dial = new Intent(Intent.ACTION_DIAL, number);
                startActivity(dial);
            }

        }
    };

    /**
     * The order matters: listeners first, then the database, the location client, the preferences,
     * the customer data, the map or photo, and the balance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.detcliente);

        findViewById(R.id.butout).setOnClickListener(mBListener);
        findViewById(R.id.vaiart).setOnClickListener(mOKListener);
        findViewById(R.id.butannullo).setOnClickListener(mAnnulloListener);

        findViewById(R.id.butincassi).setOnClickListener(mIncassiSospesiListener);
        findViewById(R.id.ButtonComodati).setOnClickListener(mComodatiListener);
        findViewById(R.id.ButtonRevisioneDocumento).setOnClickListener(mRevisioneDocumentoListener);

        findViewById(R.id.chiama).setOnClickListener(mChiama);
        CheckBoxRSM = findViewById(R.id.CheckBoxRSM);


        dbHelper = new DbAdapter(this);
        // Must be open before the identificativi, customer and assortment queries below.
        dbHelper.open();

        fusedLocationClient= LocationServices.getFusedLocationProviderClient(this);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // High-accuracy request with a 60-second interval. Updates are started only in onResume or
        // lancioa, and stopped in onPause.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(60*1000);


       // Every location in a result overwrites the same fields, so the last one in the batch wins;
       // a null result leaves the previous fix.
       locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    String.valueOf(location.getLatitude());
                    String.valueOf(location.getLongitude());
                    precisione = location.getAccuracy();

                    latitudine = location.getLatitude();
                    longitudine = location.getLongitude();
                }
            }
        };


        final TextView txtCliente = findViewById(R.id.Cliente);
        final TextView txtIndirizzo = findViewById(R.id.Indirizzo);
        final TextView txtLocalita = findViewById(R.id.Localita);
        final TextView txtProvincia = findViewById(R.id.Provincia);
        final TextView txtSconto1 = findViewById(R.id.TextSconto1);
        final TextView txtSconto2 = findViewById(R.id.TextSconto2);
        final TextView txtCodpag = findViewById(R.id.TextCodpag);
        EditTextNomeCliente = findViewById(R.id.EditTextNomeCliente);


        getIntent().getExtras();

        cliente = "";

        SharedPreferences sharedPreferences;
        getSharedPreferences("Preferenze", Context.MODE_PRIVATE).edit();
        sharedPreferences = getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
        // Defaults to "tentatavendita"; only the value "prevendita" changes behaviour in this
        // screen.
        tipovendita = sharedPreferences.getString("tipovendita", "tentatavendita");

         // The code is shown at once and replaced by the company name if the customer row is found
         // below.
         cliente = sharedPreferences.getString("cliente", "");
        txtCliente.setText(cliente);

        // In prevendita the document type is always "O", so the type selector is hidden and the
        // cancel button also covers revision.
        if(tipovendita.contentEquals("prevendita")){
            findViewById(R.id.linearLayouttipodoc).setVisibility(View.GONE);
            ((Button) findViewById(R.id.butannullo)).setText("ANNULLO/REVISIONE");
        }

        // Only the first identificativi row is read; without one, the flags keep their defaults
        // (no invoices, no catalogue, no GPS, threshold 0).
        Cursor c = dbHelper.selectidentificativi();
        if (c.moveToFirst()) {
            SospesoFattura = c.getInt(c.getColumnIndex("sospesofattura"));

            if (c.getInt(c.getColumnIndex("catalogo")) == 1)
                catalogo = true;

            if (c.getInt(c.getColumnIndex("GPS")) == 1)
                GPS = true;
            distanzamassima = c.getFloat(c.getColumnIndex("distanzamassima"));
        }

/////////////////////ACCEDO AI CODFATT
        String codesenzIVA="";
        // codfatt is the fallback key for the assortment lookup, and codesenzIVA drives the
        // checkbox below; both keep their initial values when the customer is missing.
        Cursor cursoraccessocodfatt = dbHelper.selectcliente(cliente);
        if(cursoraccessocodfatt.moveToFirst()){
            codfatt = cursoraccessocodfatt.getString(cursoraccessocodfatt.getColumnIndex("codfatt"));
            codesenzIVA = cursoraccessocodfatt.getString(cursoraccessocodfatt.getColumnIndex("codesenzIVA"));
        }

        // The checkbox row is shown only for codes "999999" and "000000", and it starts checked
        // when the stored value is "RS2".
        if(cliente.equals("999999") || cliente.equals("000000") ) {
            if (codesenzIVA.equals("RS2"))
                CheckBoxRSM.setChecked(true);
        }else
            findViewById(R.id.linearLayoutRSM).setVisibility(View.GONE);


        /////////////////////TIPO DOC
        m_tipdoc = findViewById(R.id.spinnerTipoDoc);
        // The spinner lists either the single transfer entry or three entries. Positions 0, 1 and
        // 2 map to F, B and G in lancioa and in the revision handler.
        String[] items = new String[]{""};
        // Tries the trimmed customer code first and the billing code only when that finds nothing;
        // either hit sets flagassortimento.
        cursorassortimento = dbHelper.selectassortimento(cliente.trim());
        if (cursorassortimento.moveToFirst()) {
            items = new String[]{"T Trasferimento"};
            flagassortimento = true;
        } else {
            cursorassortimento = dbHelper.selectassortimento(codfatt);
            if (cursorassortimento.moveToFirst()) {
                items = new String[]{"T Trasferimento"};
                flagassortimento = true;
            }
        }
        if (!cursorassortimento.moveToFirst())
            items = new String[]{"F Fattura", "B BollaVal", "G Bolla"};

        cursorassortimento.close();

        ArrayAdapter<String> adapterItemsT = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, items);
        m_tipdoc.setAdapter(adapterItemsT);


        // All the labels below stay unset when the code is not in the customer table, for example
        // "NUOVO".
        cursor = dbHelper.selectcliente(cliente);
        if (cursor.moveToFirst()) {

            ragsoc = cursor.getString(cursor.getColumnIndex("ragsoc"));
            indirizzo = cursor.getString(cursor.getColumnIndex("indirizzo"));
            localita = cursor.getString(cursor.getColumnIndex("localita"));
            // Province is wrapped in parentheses, so "MI" becomes " (MI)" and is trimmed to "(MI)"
            // on display.
            provincia = " (" + cursor.getString(cursor.getColumnIndex("provincia")) + ")";
            // The trimmed phone number is also what the call button dials; the button text changes
            // only when the number is not empty.
            telefono = cursor.getString(cursor.getColumnIndex("telefono")).trim();
            if(telefono.compareTo("")!=0)
                ((Button) findViewById(R.id.chiama)).setText(telefono);
            String sconto1 = cursor.getString(cursor.getColumnIndex("scuno"));
            String sconto2 = cursor.getString(cursor.getColumnIndex("scdue"));

            txtCliente.setText(ragsoc.trim());
            txtIndirizzo.setText(indirizzo.trim());
            txtLocalita.setText(localita.trim() + " " + provincia.trim());
            txtSconto1.setText(sconto1.trim());
            txtSconto2.setText(sconto2.trim());
            // Prevendita always shows "SOSP". Otherwise the payment code is looked up, and its raw
            // code is shown when no description exists.
            if (tipovendita.contentEquals("prevendita"))
                txtCodpag.setText("SOSP");
            else{
                String codpag = cursor.getString(cursor.getColumnIndex("codpag"));
                Cursor cursorpag = dbHelper.selectpagamento(codpag);
                txtCodpag.setText(cursorpag.moveToFirst() ? cursorpag.getString(cursorpag.getColumnIndex("descpag")) : codpag);
            }


            //Setta Spinner Tipo Doc

            String tipodoci = cursor.getString(cursor.getColumnIndex("tipodoc")).substring(0, 1);

            // For non-assortment customers, the first letter of the customer's tipodoc picks the
            // default. "F" selects 0. "B" selects 1 when valordoc is "S" or "V", and 2 otherwise.
            // "G" selects 2, and other letters keep the spinner's default.
            if (cursorassortimento.moveToFirst())
                m_tipdoc.setSelection(0);
            else if (tipodoci.compareTo("F") == 0)
                m_tipdoc.setSelection(0);
            else if (tipodoci.compareTo("B") == 0) {
                String valordoc = cursor.getString(cursor.getColumnIndex("valordoc"));
                if (valordoc.equals("S") || valordoc.equals("V"))
                    m_tipdoc.setSelection(1);
                else
                    m_tipdoc.setSelection(2);
            } else if (tipodoci.compareTo("G") == 0)
                m_tipdoc.setSelection(2);


        }
        // getMapAsync calls onMapReady later; any exception while finding the fragment is
        // swallowed and the map simply stays empty.
        try{
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

        }catch(Exception e){}


        // Computes the open and overdue balance; onResume calls it again, so the figures refresh
        // after returning from other screens.
        AggiornaSospeso();

        // A new customer has no address, so those views are hidden. Type position 1 ("B BollaVal")
        // is forced and locked, and the keyboard opens for the name field.
        if (cliente.equals("NUOVO")){
            txtCliente.setVisibility(View.GONE);
            txtIndirizzo.setVisibility(View.GONE);
            txtLocalita.setVisibility(View.GONE);
            findViewById(R.id.chiama).setVisibility(View.GONE);

            m_tipdoc.setSelection(1);
            m_tipdoc.setEnabled(false);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }else{
            EditTextNomeCliente.setVisibility(View.GONE);
        }


        ///guardo FOTO SE ESISTono
        File filePNG = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + cliente + ".png");
        File fileJPG = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + cliente + ".jpg");
        File fileJPEG = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + cliente + ".jpeg");


        Bitmap bitmap;
        PhotoView photoview = findViewById(R.id.photo_view);
        View mapview = findViewById(R.id.map);


        // Looks in DCIM/Camera for a photo named after the customer code, in .png, .jpg, .jpeg
        // order. The first file found hides the map; with none, the photo view is hidden.
        if (filePNG.exists()){

            bitmap = BitmapFactory.decodeFile(filePNG.getAbsolutePath());
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(filePNG.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // When EXIF cannot be read, the orientation is treated as undefined and the image is
            // shown without rotation.
            int orientation = ei == null ? ExifInterface.ORIENTATION_UNDEFINED : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;

                // Normal orientation falls through to default, so only the three rotation tags
                // change the bitmap.
                case ExifInterface.ORIENTATION_NORMAL:



                default:
                    break;
            }
            // Photo and map share the screen area, so showing the photo hides the map.
            mapview.setVisibility(View.GONE);
            photoview.setImageBitmap(bitmap);

        }else if (fileJPG.exists()) {
            bitmap = BitmapFactory.decodeFile(fileJPG.getAbsolutePath());
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(fileJPG.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            int orientation = ei == null ? ExifInterface.ORIENTATION_UNDEFINED : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:



                default:
                    break;
            }
            mapview.setVisibility(View.GONE);
            photoview.setImageBitmap(bitmap);

        }
        else if(fileJPEG.exists()){


            bitmap = BitmapFactory.decodeFile(fileJPEG.getAbsolutePath());
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(fileJPEG.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            int orientation = ei == null ? ExifInterface.ORIENTATION_UNDEFINED : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:



                default:
                    break;
            }
            mapview.setVisibility(View.GONE);
            photoview.setImageBitmap(bitmap);


        }
        else{
            photoview.setVisibility(View.GONE);
        }



    }
    /**
     * Returns a new bitmap rotated by the given degrees, with filtering on. For 90 or 270 the
     * result's width and height are swapped from the source.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Sums the customer's open items into a total balance and an overdue part, and writes both to
     * the two balance labels.
     */
    void AggiornaSospeso(){
        final TextView txtSaldo = findViewById(R.id.TextSospeso);
        final TextView txtScadutoSaldo = findViewById(R.id.TextScaduto);

        double impsosp, impinc;
        String  segnoinc, segnososp;
        double totale = 0, scaduto = 0;
        String code=cliente.trim(), datascad;

        Cursor sospesi = dbHelper.selectsospesi(code);
        if (sospesi.moveToFirst()) {

            do {
                impsosp = sospesi.getDouble(sospesi.getColumnIndex("impsosp"));
                datascad = sospesi.getString(sospesi.getColumnIndex("datascad"));
                // The collected amount is made positive here, so only segnoinc decides whether it
                // lowers or raises the total.
                impinc = Math.abs(sospesi.getDouble(sospesi.getColumnIndex("impinc")));
                segnososp  = sospesi.getString(sospesi.getColumnIndex("segnososp"));
                segnoinc = sospesi.getString(sospesi.getColumnIndex("segnoinc"));

                // Example: impsosp 100 with segnososp "+" and impinc 30 with segnoinc "+" add 100
                // and then subtract 30, giving 70. With segnososp "-" the item would instead
                // subtract 100.
                totale = segnososp.equals("+") ? totale+impsosp  : totale-impsosp;
                totale = segnoinc.equals("+") ? totale-impinc : totale+impinc;

                // An empty date or "00000000" means no due date, so the item counts toward the
                // total but never toward the overdue amount.
                if(datascad.compareTo("")!=0)
                    if(datascad.compareTo("00000000")!=0) {
                        // Due dates are expected as dd/MM/yyyy; when parsing fails, mdata keeps
                        // the time taken just before.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        Date mdata = new Date();
                        try {
                            mdata = simpleDateFormat.parse(datascad);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Only items whose due date is past are added. With "+" the open amount
                        // minus the collected amount is added (100 and 30 add 70); otherwise the
                        // same difference is subtracted.
                        if (new Date().after(mdata))
                            scaduto = segnososp.equals("+") ? (scaduto+impsosp-impinc) : scaduto-impsosp+impinc;

                    }


            }while(sospesi.moveToNext());


        }
        // Right-aligned to width 9 with two decimals in the default locale, so 70 prints as "
        // 70.00".
        txtSaldo.setText(String.format("%9.2f", totale));
        txtScadutoSaldo.setText(String.format("%9.2f", scaduto));

    }

    /**
     * Refreshes the balance on every return to this screen, and resumes location updates only when
     * GPS is enabled.
     */
    protected void onResume() {

        AggiornaSospeso();

        super.onResume();
        if (GPS)
            startLocationUpdates();
    }

    /**
     * Stops updates once the latest accuracy is under 30 meters, and keeps requesting them
     * otherwise.
     */
    private void VerificaPrecisione() {

        Log.e("JSON", "OK");
        if(precisione < 30){

            stopLocationUpdates();

        }
        else {
            startLocationUpdates();
        }



    }

    /**
     * Updates stop whenever the screen leaves the foreground; onResume starts them again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        stopLocationUpdates();
    }
    /**
     * Unregisters the shared callback; it pairs with startLocationUpdates, which registers that
     * same callback.
     */
    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }
    /**
     * Returns silently when neither fine nor coarse location permission is granted, so the
     * position fields keep their last values. Callbacks run on the main thread.
     */
    private void startLocationUpdates() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback,
                Looper.getMainLooper());
    }



    /**
     * Draws a one-page delivery-note layout and writes it to "sample.pdf" in the external storage
     * root; IO errors are only logged.
     */
    public void stringtopdf(String toPdf){
        String path = Environment.getExternalStorageDirectory().toString();

        FileOutputStream outputStream = null;
        File dir = new File(path, "pdf");
        File diru = new File(dir, "pdf");

        if (diru.exists() ==false)
            diru.mkdir();


        try {
            File file = new File(path, "sample.pdf");
            file.createNewFile();
            outputStream = new FileOutputStream(file);


            PdfDocument mypdf = new PdfDocument();
            // One page of 800 by 1600 points, with page number 1.
            PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.Builder(800,1600,1).create();
            PdfDocument.Page myPage = mypdf.startPage(myPageInfo);
            Canvas canvas = myPage.getCanvas();
            Paint paint = new Paint();
            paint.setTextSize(22);

            canvas.drawText(toPdf, 0, 0, paint);
            // Header lines use a running y: 70, then 100, 130 and 160. The rule under them lands
            // at y 180, where the boxes below start.
            int y = 50;

            canvas.drawText("Esempio Soc. coop. agricola",50,y+=20,paint);
            canvas.drawText("Via Esempio n. 1  00000 Cittaesempio XX",50,y+=30,paint);
            canvas.drawText("Tel. +39 000 0000000 email: info@azienda.example",50,y+=30,paint);
            canvas.drawText("P.I. 00000000000   IBAN: IT00X0000000000000000000000",50,y+=30,paint);


            y+=20;
            canvas.drawLine(50, y, 750, y, paint);//Margine Alto
            canvas.drawLine(50, 180, 50, 480, paint);
            canvas.drawLine(310, 180, 310, 440, paint);
            canvas.drawLine(750, 180, 750, 480, paint);
            canvas.drawLine(50, 300, 310, 300, paint);
            canvas.drawLine(310, 320, 750, 320, paint);
            canvas.drawLine(50, 380, 310, 380, paint);
            canvas.drawLine(50, 440, 750, 440, paint);
            canvas.drawLine(50, 480, 750, 480, paint);
            // The footer block spans from 1140 to 1500, with horizontal rules at +130, +200, +280
            // and +360 and labels placed in those bands.
            y=1140;
            canvas.drawLine(50, y, 50, y+360, paint);//Margineleft
            canvas.drawLine(750, y, 750, y+360, paint);//MargineRight
            canvas.drawLine(197, y, 197, y+130, paint);
            canvas.drawLine(344, y, 344, y+130, paint);
            canvas.drawLine(491, y, 491, y+130, paint);
            canvas.drawLine(638, y, 638, y+130, paint);
            canvas.drawLine(295, y+130, 295, y+280, paint);
            canvas.drawLine(540, y+130, 540, y+280, paint);

            canvas.drawText("Sconto su prodotti",55,y+155,paint);
            canvas.drawText("Totale venduto",545,y+155,paint);

            canvas.drawText("Saldo attuale",55,y+225,paint);
            canvas.drawText("Incasso sospesi",300,y+225,paint);
            canvas.drawText("Pagato",545,y+225,paint);
            canvas.drawLine(50, y, 750, y, paint);
            canvas.drawLine(50, y+130, 750, y+130, paint);
            canvas.drawLine(50, y+200, 750, y+200, paint);
            canvas.drawLine(50, y+280, 750, y+280, paint);
            canvas.drawLine(50, y+360, 750, y+360, paint);
            canvas.drawText("Tot. qta",55,y+25,paint);
            canvas.drawText("Imponibile",205,y+25,paint);
            canvas.drawText("Imponibile",355,y+25,paint);
            canvas.drawText("Imponibile",500,y+25,paint);
            canvas.drawText("Tot.Impon.",640,y+25,paint);
            canvas.drawText("Pagamento",55,y+90,paint);
            canvas.drawText("Imposta",650,y+90,paint);

            canvas.drawText("N.Doc / Data",60,200,paint);
            canvas.drawText("Agente:",60,320,paint);
            canvas.drawText("Targa:",60,400,paint);

            canvas.drawText("  C    Cod   N      Prodotto                            pz    Qta   Prezzo  Sconto Tot. Iva",50,460,paint);
            canvas.drawText("                                                                           sc",50,475,paint);
            canvas.drawText(" Firma Operatore                                              Firma Destinatario",50,1450,paint);

            // The detail columns run from y+300 (480, the column-title row) down to y+956 (1136),
            // just above the footer block.
            y=180;
            // column separators of the detail rows
            canvas.drawLine(50, y, 50, y+956, paint);
            canvas.drawLine(80, y+300, 80, y+956, paint);
            canvas.drawLine(176, y+300, 176, y+956, paint);
            canvas.drawLine(416, y+300, 416, y+956, paint);
            canvas.drawLine(515, y+300, 515, y+956, paint);
            canvas.drawLine(600, y+300, 600, y+956, paint);
            canvas.drawLine(670, y+300, 670, y+956, paint);
            canvas.drawLine(720, y+300, 720, y+956, paint);
            canvas.drawLine(750, y+300, 750, y+956, paint);





            // The page must be finished before writeTo, and the document is closed after writing.
            mypdf.finishPage(myPage);
            mypdf.writeTo(outputStream);
            mypdf.close();

        } catch (IOException e) {
            Log.i("error", e.getLocalizedMessage());
        }
    }


    /**
     * Geocodes the customer's address and centres the map on it with a marker. When the customer
     * or the address is not found, the null values throw inside the try and the map keeps its
     * default view.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            Address indirizzogeo = getLatLng(indirizzo.trim() + ", " + localita.trim() + " " + provincia.trim(), this);
            LatLng ubicacion = new LatLng(indirizzogeo.getLatitude(), indirizzogeo.getLongitude());
            googleMap.addMarker(new MarkerOptions().position(ubicacion).title(ragsoc.trim()));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(ubicacion));
            googleMap.setMinZoomPreference(10.0f);
        }
        catch (Exception e){

        }

    }
    /**
     * Asks the Geocoder for at most one match and returns it only when it has both latitude and
     * longitude; otherwise, or on IOException, it returns null.
     */
    public static Address getLatLng(String address, Context context) {
        Address coder = null;
        try {
            Geocoder geocoder = new Geocoder( context );
            List<Address> addresses = geocoder.getFromLocationName(address, 1);
            for (Address coder2 : addresses) {
                if (coder2.hasLatitude() && coder2.hasLongitude())
                    coder = coder2;
            }
        } catch (IOException e) {
            e.getMessage();
        }
        return coder;

    }

    /**
     * Starts location updates again, works out the document type, and opens the matching product
     * screen with customer code, type and sale mode as extras.
     */
    public void lancioa() {

///////////////////////////
        startLocationUpdates();
/////////////////////////

        String tipodoc;
        // Example: not prevendita, no assortment, spinner position 0 gives "F". Prevendita always
        // gives "O"; here a position outside 0–2 gives an empty type.
        if (flagassortimento)
            tipodoc = tipovendita.contentEquals("prevendita") ? "O" : "T";
        else
            tipodoc = tipovendita.contentEquals("prevendita") ? "O" : m_tipdoc.getSelectedItemPosition() == 0 ? "F" : m_tipdoc.getSelectedItemPosition() == 1 ? "B" : m_tipdoc.getSelectedItemPosition() == 2 ? "G" : "";



        // Invoices are refused when the identificativi flag is 0, and the user stays on this
        // screen.
        if (tipodoc.equals("F") && SospesoFattura == 0)
            MessaggioImpossibileGenerareFattura();
        else if (tipovendita.contentEquals("prevendita") && catalogo) {
            Intent iFinestraPrevendita = new Intent(this, ProdottiPrevendita.class);
            iFinestraPrevendita.putExtra("codcons", cliente);
            iFinestraPrevendita.putExtra("tipo", tipodoc);
            iFinestraPrevendita.putExtra("tipovendita", tipovendita);
            startActivity(iFinestraPrevendita);
        } else{
            Intent iFinestra = new Intent(this, prodotti.class);
            iFinestra.putExtra("codcons", cliente);
            iFinestra.putExtra("tipo", tipodoc);
            iFinestra.putExtra("tipovendita", tipovendita);
            startActivity(iFinestra);
        }

    }



    void MessaggioImpossibileGenerareFattura() {
        Toast toast = Toast.makeText(this, "Impossibile generare fattura. Selezionare un altro tipo di documento.", Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Passes the customer and the sale mode; the revision handler above later reads the cancelled
     * document's lines.
     */
    public void lancioannullo() {
        Intent iFinestra = new Intent(this, annullodocumento.class);
        iFinestra.putExtra("codcons", cliente);
        iFinestra.putExtra("tipovendita", tipovendita);
        startActivity(iFinestra);
    }

    /**
     * Only the customer code is passed; onResume recomputes the balance on return.
     */
    public void lancioincassisospesi() {
        Intent iFinestra = new Intent(this, IncassiSospesi.class);
        iFinestra.putExtra("codcons", cliente);
        startActivity(iFinestra);
    }

    /**
     * Opens the loan screen for this customer code.
     */
    public void lanciocomodati() {
        Intent iFinestra = new Intent(this, comodati.class);
        iFinestra.putExtra("codcons", cliente);
        startActivity(iFinestra);
    }

    /**
     * Great-circle distance in meters by the spherical law of cosines, with Pi as 3.14159 and
     * radius 6371090. Example: (45,9) to (46,9) reduces to acos(cos 1°), about 0.0174533 rad, so
     * about 111196 m.
     */
    public double DistanzaTraCoordinate(double lat1, double lon1, double lat2, double lon2) {
        double Pi = 3.14159;
        double radius = 6371090;
        double meter;
        meter = radius *
                Math.acos(Math.cos(lat1 * Pi / 180)
                        * Math.cos(lat2 * Pi / 180)
                        * Math.cos((lon2 * Pi / 180) - (lon1 * Pi / 180))
                        + Math.sin(lat1 * Pi / 180)
                        * Math.sin(lat2 * Pi / 180));
        return meter;
    }



    /**
     * Final check before a document starts. It saves the checkbox choice and the current code,
     * then either creates a new customer or checks that the existing one may be visited, and calls
     * lancioa.
     */
    void ConfermaCliente(){


        Boolean rsm = CheckBoxRSM.isChecked();

        // Only for the two special codes: the checkbox writes "RS2" or an empty string into
        // codesenzIVA, with the trimmed code placed into the SQL text.
        if(cliente.equals("999999") || cliente.equals("000000") )
            if(rsm)
                dbHelper.GenericSql("update clienti SET codesenzIVA='RS2' where codcons='"+cliente.trim()+"'");
            else
                dbHelper.GenericSql("update clienti SET codesenzIVA='' where codcons='"+cliente.trim()+"'");


        // commit writes synchronously. The value saved is the code as it stands now, before any
        // "NUOVO" code is generated below.
        SharedPreferences.Editor editori = getSharedPreferences("Preferenze", Context.MODE_PRIVATE).edit();
        editori.putString("cliente", cliente);
        editori.commit();

        // A new customer needs a name; the error is shown and nothing else happens until one is
        // typed.
        if (EditTextNomeCliente.getText().toString().trim().isEmpty() && cliente.equals("NUOVO")) {
            EditTextNomeCliente.setError("Campo obbligatorio!");
            EditTextNomeCliente.requestFocus();
        }
        else {
            if (cliente.equals("NUOVO")) {
                // The first row from selectclientinuovo gives the code to increment. When it
                // returns no row, no customer is created and no document starts.
                Cursor clientinuovo = dbHelper.selectclientinuovo();

                String codcons="";
                String nomecliente="";
                if (clientinuovo.moveToFirst()) {
                    codcons = clientinuovo.getString(clientinuovo.getColumnIndex("codcons")).trim();
                    // Codes of 8 characters keep a 3-digit counter at positions 5–7. Example:
                    // "NUOVO007" gives 7+1=8, padded to "008", so "NUOVO008". Any other length
                    // restarts at "NUOVO001".
                    if(codcons.length()==8){
                        // After 999 the value 1000 keeps only its last three digits, giving "000".
                        codcons = IntpadLeft(""+(Integer.parseInt(codcons.substring(5, 8))+1),3);
                        codcons="NUOVO"+codcons.substring(codcons.length()-3);
                    }
                    else
                        codcons="NUOVO001";
                    nomecliente = EditTextNomeCliente.getText().toString();

                    // Adds the customer with the typed name and the defaults passed here,
                    // including payment code "CONT".
                    dbHelper.appendclienti(codcons, "", nomecliente, "", "", "", "", "", "00000000000", "CONT", "B", "B", "0", "0", "", "00000000", "0", "0", "N", "", "1", "000", "0", "S", "000", "", "", "", "", "", "", "", "", "", "", "0");
                    // The generated code replaces "NUOVO" so that lancioa passes it to the product
                    // screen.
                    cliente=codcons;

                    lancioa();
                }
            } else {

                // An existing customer marked "N" in selez is blocked with a toast. A code that is
                // not in the table starts nothing.
                Cursor cursorcliente = dbHelper.selectcliente(cliente);
                if (cursorcliente.moveToFirst()) {
                    String selezionabile = cursorcliente.getString(cursorcliente.getColumnIndex("selez"));

                    if (selezionabile.equals("N")) {
                        MessaggioClienteNonVisitabile();

                    }else
                        lancioa();
                }
            }
        }
    }

    void MessaggioClienteNonVisitabile() {
        Toast toast = Toast.makeText(this, "Cliente non visitabile.", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Pads with spaces to the given width and turns every space into "0", including any inside the
     * input. Example: "35" with width 5 becomes "00035". Longer input is not cut.
     */
    public static String IntpadLeft(String inputString, int length) {// 35 -> 00035
        return String.format("%1$"+length+ "s", inputString).replace(' ', '0');
    }
}
