/*
 * Entry screen. It wires the eight menu buttons to their screens, creates the Honeywell AIDC
 * manager once per process and keeps the barcode reader it yields for the other activities, and
 * checks the stored licence key on every resume. A button does anything only when the last resume
 * found the licence valid. A valid licence also starts the GPS foreground service when the
 * identificativi row has GPS set to 1.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeReader;

import minomex.tentatavendita.service.LocationForegroundService;

/**
 * TentataVendita
 *
 * Activity di avvio: controllo licenza, lettore barcode condiviso e menu principale
 */
public class TentataVendita extends Activity {

    /**
     * Lettore barcode creato all'avvio e condiviso con le altre activity (null se il dispositivo non ne ha)
     */
    private static BarcodeReader barcodeReader;
    /**
     * Static so that the manager is requested once per process; the null check in onCreate skips
     * the request when the activity is recreated.
     */
    private static AidcManager manager;
    /**
     * False until onResume verifies the key; every menu button reads it.
     */
    private boolean licenzaValida = false;

    /**
     * Returns null until the AidcManager creation callback has run.
     */
    public static BarcodeReader getBarcodeObject() {
        return barcodeReader;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tentatavendita);

        // Both sales entries open clienti and are told apart only by the tipovendita extra.
        menu(R.id.ButtonTentataVendita, clienti.class, "tentatavendita");
        menu(R.id.ButtonPrevendita, clienti.class, "prevendita");
        menu(R.id.ButtonMagazzino, magazzino.class, null);
        menu(R.id.ButtonStampe, stampe.class, null);
        menu(R.id.ButtonTrasmissione, TrasmissioneLocale.class, null);
        menu(R.id.ButtonImpostazioni, verifica_password_impostazioni.class, null);
        menu(R.id.ButtonImmagini, SincronizzaImmaginiGoogleDrive.class, null);
        menu(R.id.ButtonLicenza, InserisciLicenza.class, null);

        if (manager == null) {
            AidcManager.create(this, new AidcManager.CreatedCallback() {
                @Override
                public void onCreated(AidcManager aidcManager) {
                    manager = aidcManager;
                    // The reader comes from the manager delivered asynchronously, so it is set
                    // some time after onCreate returns.
                    barcodeReader = manager.createBarcodeReader();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Licence gate: no key -> InserisciLicenza, a key that does not verify -> licenzascaduta
        SharedPreferences settings = getSharedPreferences("Preferenze", 0);
        String codLicenza = settings.getString("codLicenza", "");
        // An empty key short-circuits, so VerificaLicenza is called only for a non-empty key.
        licenzaValida = !codLicenza.equals("") && VerificaLicenza.verifica(this, codLicenza);
        if (codLicenza.equals("")) {
            startActivity(new Intent(getApplicationContext(), InserisciLicenza.class));
        } else if (!licenzaValida) {
            startActivity(new Intent(getApplicationContext(), licenzascaduta.class));
        } else {
            avviaGPS();
        }
    }

    /**
     * Avvia il tracciamento GPS quando identificativi.GPS e' attivo
     */
    private void avviaGPS() {
        DbAdapter dbHelper = new DbAdapter(this);
        dbHelper.open();
        Cursor cursor = dbHelper.selectidentificativi();
        // A missing identificativi row counts as GPS off.
        boolean gps = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("GPS")) == 1;
        cursor.close();
        dbHelper.close();
        if (gps) {
            Intent serviceIntent = new Intent(this, LocationForegroundService.class);
            serviceIntent.putExtra("inputExtra", "Tentata Vendita");
            // From Android 8.0 a service that will run in the foreground has to be started with
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }
    }

    private void menu(int id, final Class<?> schermata, final String tipovendita) {
        Button b = findViewById(id);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored while the licence is not valid; onResume has already opened the
                // licence screen.
                if (!licenzaValida) {
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), schermata);
                // Only the two sales buttons pass tipovendita.
                if (tipovendita != null) {
                    intent.putExtra("tipovendita", tipovendita);
                }
                startActivity(intent);
            }
        });
    }
}
