/*
 * Lets the user enter a licence code in two text fields, by typing or by barcode scan, and stores
 * it in lowercase in the "Preferenze" shared preferences under "codLicenza". onCreate works out a
 * device serial, shows the device name, serial, IMEI and ANDROID_ID, wires four buttons, and sets
 * up the shared barcode reader taken from TentataVendita. The scanner is claimed in onResume,
 * released in onPause, and its listeners are removed in onDestroy. A scan fills whichever code
 * field has focus, and a scan into the second field saves at once. The call and mail buttons use
 * their own label text as the phone number or address.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * InserisciLicenza
 *
 * Activity che permette di inserire il codice licenza via tastiera o barcode
 */
public class InserisciLicenza extends Activity implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    /**
     * Variabili globali pubbliche
     */
    public String IMEI;

    /**
     * Oggetto barcodereader che serve per leggere il codice a barre
     */
    private BarcodeReader barcodeReader;

    float actualVolume;
    float maxVolume;
    float volume;
    boolean loaded=false;
    private int soundBad;
    private int soundID;
    private SoundPool soundPool;
    private final int ID_SCANSETTING = 18;
    private final int ID_CLEAR_SCREEN = 19;

    private final int SCANKEY = 148;
    private EditText mDecodeResultEdit = null;
    private final int SCANTIMEOUT = 2000;
    long   mScanAccount = 0L;

    private boolean		 	mbKeyDown = true;
    public String Seriale = "";
    public String Device = "";
    public String ANDROID_ID = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inserisci_licenza);

        //legge il seriale del device
        try {
            // substring throws when the device name is shorter than five characters, so the catch
            // falls back to the whole name; for example "eda50k" becomes "eda50".
            Device = Build.DEVICE.substring(0,5);
        } catch (Exception e) {
            Device = Build.DEVICE;
        }
        // For "d7800" no serial is read and Seriale stays "". For "eda50" it comes from the SN.txt
        // file, and for every other device from Build.SERIAL.
        if (Device.compareTo("d7800")!=0) {
            if (Device.compareTo("eda50")==0) {
                Seriale = this.readSN();
            } else {
                Seriale = Build.SERIAL;
            }
        }
        // A serial reported as "unknown" in either capitalisation is retried with
        // Build.getSerial(); if that throws, the value is left as it was.
        if (Seriale.equals("unknown") || (Seriale.equals("Unknown"))) {
            try {
                Seriale = android.os.Build.getSerial();
            } catch (Exception e) {


            }
        }

        //gestisce eventi

        Button btnSalva = findViewById(R.id.salva);
        btnSalva.setOnClickListener(mSalva);

        Button btnInd = findViewById(R.id.indietro);
        btnInd.setOnClickListener(mIndietro);

        Button btnChiama = findViewById(R.id.chiama);

        btnChiama.setOnClickListener(mChiama);


        Button btnMail = findViewById(R.id.mail);
        btnMail.setOnClickListener(mMail);

        //visualizza modello dispositivo
        String Model = android.os.Build.DEVICE;
        EditText v = findViewById(R.id.device);

        v.setText(Model);
        //visualizza seriale dispositivo
        String SERIAL = android.os.Build.SERIAL;
        v = findViewById(R.id.serialnumber);

        // The field shows the serial chosen above, not the raw Build.SERIAL read just before.
        v.setText(Seriale);

        //visualizza imei dispositivo
        TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // If getDeviceId throws, IMEI keeps its earlier value, which is null on first
            // creation, and that is what the field below shows.
            IMEI = "IMEI" + mngr.getDeviceId();

        } catch (Exception e) {
        }
        v = findViewById(R.id.EditTextIMEI);
        v.setText(IMEI);

        //visualizza android_id dispositivo
        ANDROID_ID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        EditText w = findViewById(R.id.EditTextANDROID_ID);
        w.setText(ANDROID_ID);
        // The reader is one object shared through TentataVendita; when it is null no scanning is
        // set up, and the lifecycle methods below skip the scanner.
        barcodeReader = TentataVendita.getBarcodeObject();
        if(barcodeReader != null) {

            // register bar code event listener
            barcodeReader.addBarcodeListener(this);

            // set the trigger mode to automatic control
            try {
                // If the reader rejects this property, only a toast is shown and the listener and
                // symbology setup still go ahead.
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            // register trigger state change listener
            barcodeReader.addTriggerListener(this);

            // All settings are gathered in one map and applied in a single setProperties call; the
            // enabled symbologies include Code 128, QR, Code 39 (at most 20 characters), Data
            // Matrix and EAN-13.
            Map<String, Object> properties = new HashMap<String, Object>();

            // Set Symbologies On/Off
            properties.put("DEC_CODE128_ENABLED", true);
            properties.put("DEC_GS1_128_ENABLED", true);
            properties.put("DEC_QR_ENABLED", true);
            properties.put("DEC_CODE39_ENABLED", true);
            properties.put("DEC_DATAMATRIX_ENABLED", true);
            properties.put("DEC_UPCA_ENABLE", true);
            properties.put("DEC_EAN13_ENABLED", true);
            properties.put("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);
            properties.put("DEC_AZTEC_ENABLED", false);
            properties.put("DEC_CODABAR_ENABLED", false);
            properties.put("DEC_I25_ENABLED", false);
            properties.put("DEC_PDF417_ENABLED", false);
            properties.put("DEC_CODE39_MAX_LENGTH", 20);
            // Set cursor mode to non-full screen mode
            properties.put("DEC_WINDOW_MODE", true);
            properties.put("NTF_BAD_READ_ENABLED", true);

            // Apply the settings
            barcodeReader.setProperties(properties);
        }
    }

    /**
     * Returns the first line of SN.txt at the external storage root, or null when any step fails
     * (after a toast); an empty file also gives null. The broadcast is sent before the read
     * whenever that path is not a directory.
     */
    public String readSN(){
        try {
            File f = new File(Environment.getExternalStorageDirectory() + "/SN.txt");
            if(!f.isDirectory()){
                Intent intent = new Intent("android.intent.action.READSN");
                sendBroadcast(intent);

            }

            FileInputStream fIn = new FileInputStream(f);


            BufferedReader myReader = new BufferedReader(
                    new InputStreamReader(fIn));
            String aDataRow = myReader.readLine();

            myReader.close();
            return aDataRow;

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "read sn fail\u00ef\u00bc\ufffd", Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    // --------------------------------------------------------------------------------------
    // chiama intent TentataVendita
    // --------------------------------------------------------------------------------------
    public void lancioTV() {
        // Starts TentataVendita with no flags, unlike the back button, which clears the stack down
        // to it.
        Intent intent1 = new Intent(this, TentataVendita.class);
        startActivity(intent1);

    }
    /**
     * The two parts are joined and lowercased, so "AB12" and "CD34" give "ab12cd34". An empty
     * result writes nothing and leaves any stored code in place. commit writes synchronously, and
     * the activity finishes in both cases.
     */
    View.OnClickListener mSalva = new View.OnClickListener() {




        @Override
        public void onClick(View v) {

            EditText parte1 = (EditText) findViewById(R.id.inserisci_licenza_1);

            EditText parte2 = (EditText) findViewById(R.id.inserisci_licenza_2);

            String licenza = "" + parte1.getText() + parte2.getText();
            licenza = licenza.toLowerCase();
            SharedPreferences settings = getSharedPreferences("Preferenze", 0);
            SharedPreferences.Editor editor = settings.edit();
            if (!licenza.equals("")) {
                    /*
                     * Salva codice licenza
                     */
                editor.putString("codLicenza", licenza);
                editor.commit();
            }

            finish();
        }
    };

    View.OnClickListener mIndietro = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent1 = new Intent(getApplicationContext(), TentataVendita.class);
            // With CLEAR_TOP, an existing TentataVendita in the task is brought back and the
            // activities above it, this one included, are closed instead of a new copy being
            // stacked.
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
        }
    };

    View.OnClickListener mChiama = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //costruisce activity chiama

            Button chiama=findViewById(R.id.chiama);
            // The number is the button's own trimmed label; a blank label does nothing.
            // ACTION_DIAL only opens the dialer with the number filled in.
            String	phone = chiama.getText().toString().trim();
            if(phone.compareTo("")!=0) {
                Uri number = Uri.parse("tel:"+phone);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
            }
        }
    };

    View.OnClickListener mMail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //costruisce activity mail

            Button btnMail=findViewById(R.id.mail);
            String	mail = btnMail.getText().toString().trim();
            if(mail.compareTo("")!=0) {
                // The address is the button's own trimmed label, sent as a mailto URI with
                // ACTION_SENDTO; a blank label does nothing.
                Uri mailaddress = Uri.parse("mailto:"+mail);
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO,mailaddress);
                startActivity(mailIntent);
            }
        }
    };


    /**
     * When the application's activity is in the foreground/background
     * {@link BarcodeReader} will be notified by {@code Activity.onResume} and
     * {@code Activity.onPause} to properly handle scanning with respect to the
     * activity life cycle: the scanner is claimed in {@code Activity.onResume}
     * and released in {@code Activity.onPause}.
     */

    @Override
    public void onResume() {

        super.onResume();

        if(barcodeReader != null) {

            // claim scanner
            try {
                // The scanner must be claimed while this screen is in front for scans to arrive;
                // if it is unavailable, a toast is shown and the screen works by keyboard only.
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
                Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {

        // update UI to reflect the data
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EditText p1 = (EditText) findViewById(R.id.inserisci_licenza_1);
                EditText p2 = (EditText) findViewById(R.id.inserisci_licenza_2);
                // Only a focused field takes the data, so a scan with neither field focused is
                // dropped. The first scan fills part one and moves focus to part two; the next
                // fills part two and presses Save, which stores the code and finishes.
                if (p1.isFocused()) {
                    p1.setText(event.getBarcodeData().trim());
                    p2.requestFocus();
                }
                else
                if (p2.isFocused()) {
                    p2.setText(event.getBarcodeData().trim());
                    Button btnSalva = (Button) findViewById(R.id.salva);
                    btnSalva.performClick();
                }
            }
        });

    }

    /**
     * Failed reads and trigger changes need no handling here.
     */
    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {
    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent event) {
    }
    /**
     * Release the barcode object so other applications or activities can use
     * the resource.
     */
    @Override
    public void onPause() {

        super.onPause();

        // Releasing on pause lets other activities claim the shared reader; it pairs with the
        // claim in onResume.
        if(barcodeReader != null) {

            // release the scanner claim, we no longer need it
            barcodeReader.release();
        }
    }

    /**
     * Unregisters the barcode and trigger listeners.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        // Listeners are removed only on destroy, so they stay registered on the shared reader
        // while this screen is paused.
        if(barcodeReader != null) {

            // unregister barcode event listener 
            barcodeReader.removeBarcodeListener(this);

            // unregister trigger state change listener 
            barcodeReader.removeTriggerListener(this);
        }
    }


}
