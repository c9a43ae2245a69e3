/*
 * Runs as a foreground service that keeps high-accuracy location updates flowing, logs the latest
 * fix once a minute and texts a configured number when the logged fixes show the vehicle standing
 * still for over an hour. The FusedLocationProviderClient callback only stores the newest fix in
 * the fields data, ora, latitudine, longitudine and precisione. A one-minute Timer reads those
 * fields and appends a row through DbAdapter, and an hourly Timer reads the rows back and may send
 * the SMS. onCreate sets up the database, identifiers, timers and request; onStartCommand starts
 * updates and the notification; onDestroy stops updates and timers before closing the database.
 */
package minomex.tentatavendita.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import minomex.tentatavendita.DbAdapter;
import minomex.tentatavendita.R;
import minomex.tentatavendita.TentataVendita;

public class LocationForegroundService extends Service {
    private DbAdapter dbHelper;

    public static final String CHANNEL_ID = "LocationForegroundServiceChannel";


    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Starts far above the 350 m cutoff in RichiediPosizioneTask, so nothing is logged until a fix
     * with accuracy of 350 m or better arrives.
     */
    float precisione=5000;
    boolean GPS=false;
    double latitudine;
    double longitudine;
    /**
     * Filled by the location callback as "dd/MM/yyyy" and "HH:mm:ss"; VerificaUltimaPosizione
     * depends on these layouts when it parses the stored rows.
     */
    String data="";
    String ora="";
    String terminale;
    int sipuo=0;
    String telefono="";
    String targa;
    /**
     * Both Timers start their threads when the service object is built; onDestroy cancels them and
     * sets the fields to null.
     */
    Timer TimerRichiediPosizioneTask = new Timer();
    Timer TimerVerificaUltimaPosizione = new Timer();

    @Override
    public void onCreate()
    {
        super.onCreate();

        dbHelper = new DbAdapter(this);
        dbHelper.open();

        //Recupero stato GPS
        Cursor identificativi=dbHelper.selectidentificativi();
        if (identificativi.moveToFirst()) {
            int setGPS = identificativi.getInt(identificativi.getColumnIndex("GPS"));
            if (setGPS == 1) {
                GPS=true;
            }

            terminale=identificativi.getString(identificativi.getColumnIndex("terminale"));
            telefono=identificativi.getString(identificativi.getColumnIndex("telefono"));
            if(telefono==null){
                telefono="";
            }
            targa=identificativi.getString(identificativi.getColumnIndex("targa"));
        }

        // The timers are scheduled before the location callback exists; if the minute task runs at
        // once, precisione is still 5000 and it writes nothing.
        RichiediPosizioneTask();
        // The hourly check is scheduled only when a phone number was read, while logging runs
        // either way.
        if(!telefono.equals("")) {
            VerificaUltimaPosizioneTask();
        }

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Asks for high-accuracy fixes about every 10 000 ms; the request only takes effect once
        // onStartCommand calls startLocationUpdates.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // When a result holds several locations, the loop leaves the fields holding the
                // last one, stamped with the time the callback ran rather than the location's own
                // time.
                for (Location location : locationResult.getLocations()) {

                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    String saveCurrentDate = df.format(c.getTime());
                    data = saveCurrentDate.substring(0, 10);
                    ora = saveCurrentDate.substring(11);
                    latitudine = location.getLatitude();
                    longitudine = location.getLongitude();

                    precisione = location.getAccuracy();
                }
            }
        };


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onCreate has already built locationRequest and locationCallback, which
        // startLocationUpdates passes to the client.
        startLocationUpdates();
        String input = intent.getStringExtra("inputExtra");
        // On API 26 and later the channel must exist before a notification using CHANNEL_ID is
        // shown.
        createNotificationChannel();
        Intent notificationIntent = new Intent(this,
                TentataVendita.class);
        // Tapping the notification opens TentataVendita; FLAG_IMMUTABLE keeps the wrapped Intent
        // from being changed by whoever fires it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Tracciamento GPS")
                .setContentText(input)
                .setSmallIcon(R.drawable.ic_map_marker_multiple_white_48dp)
                .setContentIntent(pendingIntent)
                .build();
        // Id 1 ties this notification to the service while it runs in the foreground;
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        startForeground(1, notification);
        return START_NOT_STICKY;
    }

    //TASK RICHIEDO POSIZIONE ALLE ORE 10:13
    private void RichiediPosizioneTask() {

        // Only hour and minute are set, so if 10:13 today has passed the task starts at once and
        // then repeats about every 60 000 ms.
        Calendar start = GregorianCalendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 13);

        TimerTask task=new TimerTask() {
            public void run() {
                // Fixes less accurate than 350 m are skipped. Without a new fix the same
                // coordinates are written again each minute, which keeps rows accumulating while
                // the vehicle stands still.
                if(precisione<=350){
                    double PrecisioneArrotondata=precisione;
                    try {
                        //intera ("arrotonda")
                        PrecisioneArrotondata=precisione;
                        // Rounds to two decimals: 12.3456 becomes 1234.56, then 1235, then 12.35.
                        PrecisioneArrotondata=PrecisioneArrotondata*100;
                        PrecisioneArrotondata = Math.round(PrecisioneArrotondata);
                        PrecisioneArrotondata=PrecisioneArrotondata/100;
                    }catch (Exception e){
                    }
                    dbHelper.appendcoordinate("999999", data, ora, latitudine, longitudine, "3", "", PrecisioneArrotondata, "");
                }

            }
        };
        TimerRichiediPosizioneTask.schedule(task, start.getTime(), 60000);
    }

    //TASK VERIFICA STATO
    //COMPARO LA STESSA POSIZIONE SE SONO PASSATI GLI 60 MINUTI OPPURE
    // DATA PRECEDENTE E ORA PRECEDENTE + MINUTI ATTUALI > 60
    private void VerificaUltimaPosizioneTask() {

        Calendar start = GregorianCalendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 13);

        TimerTask task=new TimerTask() {
            public void run() {
                    //esegui solo se ci sono testate
                    Cursor stato=dbHelper.selecttestate();
                    // Nothing is checked unless selecttestate returns at least one row; the query
                    // has no ORDER BY, so the newest row is the last one the database returns.
                    if(stato.moveToFirst()) {
                        String selectcoordinate = "select * from coordinate";
                        Cursor datas = dbHelper.GenericSqlCursor(selectcoordinate);

                        if (datas.moveToLast()) {
                            int lastposition = datas.getPosition();//mi segno l'ultima posizione

                            VerificaUltimaPosizione(datas, lastposition);
                        }
                    }
            }
        };
        TimerVerificaUltimaPosizione.schedule(task, start.getTime(), 1000 * 60 * 60);//ogni ora

    }
    /**
     * Walks back from the newest coordinate row while each earlier row lies within 20 m of it. The
     * first such row more than 60 minutes older triggers one SMS and returns true. A row 20 m or
     * more away, or running out of rows, returns false.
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

        // The time text must start with "HH:mm", e.g. "09:05:12" gives 5 + 9*60 = 545 minutes
        // after midnight; shorter text or non-digits make substring or parseInt throw.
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
            // Distance in metres goes into results[0], always measured from the newest fix, not
            // from the neighbouring row.
            Location.distanceBetween(latitudineultima, longitudineultima,
                    latitudine, longitudine, results);
            if (results[0] < 20) {
                movimento = true;
            }

            if (!movimento) {
                break;
            }

            // Same date uses the plain difference, e.g. newest 545 (09:05) minus 470 (07:50) = 75,
            // which is over 60, so the SMS goes out.
            if (data.equals(datacoordinatastessa)) {
                //sono passati 60 minuti
                if (((MinutiUltimaCoordinata - MinutiNellaCoordinata) > 60))
                {
                    InviaSMS(telefono, "Terminale: "+terminale + " Targa: " +targa+ " " + saveCurrentDate + " - Automezzo fermo per più di un ora.");
                    return true;
                }
            } else {
                // Any other date counts as exactly one day earlier: newest 00:30 (30) and earlier
                // 23:15 (1395) give 1440+30-1395 = 75, so the SMS goes out.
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

    @Override
    public IBinder onBind(Intent intent) {
        return null;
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing updates stops the callback from writing the fields. Cancelling both Timers
        // before closing the adapter keeps any further scheduled run from reaching the closed
        // database.
        stopLocationUpdates();

        //Cancel timer
        if(TimerVerificaUltimaPosizione!=null) {
            TimerVerificaUltimaPosizione.cancel();
            TimerVerificaUltimaPosizione = null;
        }
        if(TimerRichiediPosizioneTask!=null) {
            TimerRichiediPosizioneTask.cancel();
            TimerRichiediPosizioneTask = null;
        }
        dbHelper.close();
    }

    private void createNotificationChannel() {
        // NotificationChannel exists only from API 26, and earlier versions need none; creating a
        // channel with an existing ID on a later start leaves the channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
}
