/*
 * Watches the stored coordinate rows and texts a configured number when the newest fixes show the
 * vehicle has stayed in place for over an hour. onCreate opens DbAdapter and loads terminal, phone
 * and plate from the first identificativi row. Each intent then, if a phone number is set,
 * replaces the shared static Timer with one that runs hourly from 10:13 today. Each run checks
 * that selecttestate returns a row, loads the coordinate rows and passes the cursor, placed on its
 * last row, to VerificaUltimaPosizione, which walks backwards and calls InviaSMS on a match.
 */
package minomex.tentatavendita.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Looper;
import android.telephony.SmsManager;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import minomex.tentatavendita.DbAdapter;

public class BackgroundService  extends IntentService {

    private DbAdapter dbHelper;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    float precisione=5000;
    boolean GPS=false;
    double latitudine;
    double longitudine;
    String terminale;
    int sipuo=0;
    String telefono="";
    String targa;
    /**
     * Static so a later service instance can cancel the Timer started by an earlier one;
     * VerificaUltimaPosizioneTask is the only method that assigns it.
     */
    static Timer timerself;


    public BackgroundService() {
        super("test-service");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The opened adapter is kept in dbHelper because the Timer thread queries it long after
        // onCreate and onHandleIntent have returned.
        dbHelper = new DbAdapter(this);
        dbHelper.open();

        //Recupero stato GPS
        Cursor identificativi=dbHelper.selectidentificativi();
        // Only the first identificativi row is read; with no row, telefono stays empty and
        // onHandleIntent schedules nothing.
        if (identificativi.moveToFirst()) {
            int setGPS = identificativi.getInt(identificativi.getColumnIndex("GPS"));
            if (setGPS == 1) {
                GPS=true;
            }

            terminale=identificativi.getString(identificativi.getColumnIndex("terminale"));
            telefono=identificativi.getString(identificativi.getColumnIndex("telefono"));
            // Replacing null with an empty string lets the equals check in onHandleIntent run
            // without throwing.
            if(telefono==null){
                telefono="";
            }
            targa=identificativi.getString(identificativi.getColumnIndex("targa"));
        }

    }


    @Override
    protected void onHandleIntent(Intent workIntent) {
        if(!telefono.equals("")) {
            VerificaUltimaPosizioneTask();
        }
    }

    //TASK RICHIEDO POSIZIONE ALLE ORE 10:13
    private void RegistraPosizioneTask() {

        Calendar start = GregorianCalendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 13);

        Timer timerself = new Timer();
        timerself.schedule(new TimerTask() {
            public void run() {

                startLocationUpdates();

            }
        }, start.getTime(), 60000);
    }

    //TASK VERIFICA STATO
    //COMPARO LA STESSA POSIZIONE SE SONO PASSATI GLI 60 MINUTI OPPURE
    // DATA PRECEDENTE E ORA PRECEDENTE + MINUTI ATTUALI > 60
    private void VerificaUltimaPosizioneTask() {

        // Only hour and minute are set, so the start is 10:13 today with the current seconds; if
        // that moment has already passed, Timer runs the task at once and then about every hour
        // after each run.
        Calendar start = GregorianCalendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 13);

        // This Timer thread keeps running after onHandleIntent returns, until a later start
        // replaces it.
        if (timerself != null) {
            timerself.cancel();
        }
        timerself = new Timer();
        timerself.schedule(new TimerTask() {
            public void run() {
                //esegui solo se ci sono testate
                Cursor stato = dbHelper.selecttestate();
                // Nothing is checked unless selecttestate returns at least one row.
                if (stato.moveToFirst()) {

                    // The query has no ORDER BY, so the newest row here means the last row in the
                    // order the database returns them.
                    String selectcoordinate = "select * from coordinate";
                    Cursor datas = dbHelper.GenericSqlCursor(selectcoordinate);

                    if (datas.moveToLast()) {
                        int lastposition = datas.getPosition();//mi segno l'ultima posizione

                        VerificaUltimaPosizione(datas, lastposition);
                    }
                }
            }
        }, start.getTime(), 1000 * 60 * 60);
    }
    /**
     * Returns true after sending one SMS when an unbroken run of earlier rows, all within 10 m of
     * the newest one, reaches back more than 60 minutes. Returns false as soon as an earlier row
     * is 10 m or more away, or when the rows run out.
     */
    private boolean VerificaUltimaPosizione(Cursor datas, int lastposition) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String saveCurrentDate = df.format(c.getTime());
        String corretta = saveCurrentDate.substring(0, 10);

        String Hora = saveCurrentDate.substring(11);
        String Ore = Hora.substring(0, 2);
        String Minuti = Hora.substring(3, 5);

        int OreAttuali = Integer.parseInt(Ore);
        int MinutiAttuali = Integer.parseInt(Minuti);

        // The time text must start with "HH:mm": characters 0-1 give the hour and 3-4 the minutes,
        // so "14:30:00" gives 30 + 14*60 = 870 minutes after midnight; shorter text or non-digits
        // make substring or parseInt throw.
        String ora = datas.getString(datas.getColumnIndex("ora"));
        Ore = ora.substring(0, 2);
        Minuti = ora.substring(3, 5);

        //minuti dell'ultima coordinata, confrontati con quelli delle precedenti
        int OraCoordinata = Integer.parseInt(Ore);
        int MinutiUltimaCoordinata = Integer.parseInt(Minuti) + (OraCoordinata * 60);

        String data = datas.getString(datas.getColumnIndex("data"));
        double latitudineultima = datas.getDouble(datas.getColumnIndex("latitudine"));
        double longitudineultima= datas.getDouble(datas.getColumnIndex("longitudine"));

        while (datas.moveToPrevious()) {

            boolean movimento = false;

            ora = datas.getString(datas.getColumnIndex("ora"));
            Ore = ora.substring(0, 2);
            Minuti = ora.substring(3, 5);

            //mi servono in caso di comparazione con la stessa data
            OraCoordinata = Integer.parseInt(Ore);
            int MinutiNellaCoordinata = Integer.parseInt(Minuti) + (OraCoordinata * 60);

            String datacoordinatastessa = datas.getString(datas.getColumnIndex("data"));
            double latitudine = datas.getDouble(datas.getColumnIndex("latitudine"));
            double longitudine = datas.getDouble(datas.getColumnIndex("longitudine"));

            float[] results = new float[1];
            // Every earlier row is measured against the newest fix, not against its neighbour, so
            // the run only continues while each point stays within 10 m of the newest position.
            Location.distanceBetween(latitudineultima, longitudineultima,
                    latitudine, longitudine, results);
            if(results[0]<10){
                movimento = true;
            }

            if (!movimento) {
                break;
            }

            // Dates are compared as exact strings, so both rows need the same date layout.
            if (data.equals(datacoordinatastessa)) {
                //sono passati 60 minuti
                if (((MinutiUltimaCoordinata - MinutiNellaCoordinata) > 60))
                {
                    InviaSMS(telefono, "Terminale: "+terminale + " Targa: " +targa+ " " + saveCurrentDate + " - Automezzo fermo per più di un ora.");
                    return true;
                }
            } else {
                // Any other date counts as exactly one day earlier, adding 1440 minutes: newest
                // 00:20 (20) and earlier 23:50 (1430) give 1440+20-1430 = 30, so no SMS; earlier
                // 23:00 (1380) gives 80, so the SMS goes out.
                if (((1440 + MinutiUltimaCoordinata - MinutiNellaCoordinata) > 60))
                {
                    InviaSMS(telefono, "Terminale: "+terminale + " Targa: " +targa+ " " + saveCurrentDate + " - Automezzo fermo per più di un ora.");
                    return true;
                }
            }
        }
        return false;
    }
    //INVIO SMS
    private void InviaSMS(String destinatario, String messaggio) {
        // divideMessage splits text longer than one SMS into parts, and the null PendingIntents
        // mean no sent or delivery result comes back.
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> messageParts = smsManager.divideMessage(messaggio);
        smsManager.sendMultipartTextMessage(destinatario, null, messageParts, null, null);
    }

    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {

        if (Build.VERSION.SDK_INT >= 23 &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback, Looper.getMainLooper());
    }
}
