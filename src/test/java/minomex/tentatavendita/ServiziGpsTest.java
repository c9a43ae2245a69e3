/*
 * Robolectric tests for the two location services: LocationForegroundService, whose notification,
 * position logging and stationary-vehicle SMS are checked, and BackgroundService, whose stationary
 * check and single live timer are checked. avvia starts the foreground service, then drains and
 * cancels both of its timers through fermaTimer. After that, corsa runs one of the services'
 * anonymous timer tasks by hand on the test thread, so each test decides when a task runs.
 * Positions reach the services through the shadow LocationManager, and sent SMS are read back from
 * ShadowSmsManager, behind a proxy ISms service registered before every test.
 */
package minomex.tentatavendita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import minomex.tentatavendita.service.BackgroundService;
import minomex.tentatavendita.service.LocationForegroundService;

@RunWith(RobolectricTestRunner.class)
public class ServiziGpsTest {

    /** Runs once the timer task the service's code declares as anonymous class number n, as its Timer would. */
    private static void corsa(Object servizio, int n) throws Exception {
        // An anonymous class declared in an instance method takes the enclosing instance as its
        // constructor argument, so the task built here reads and writes the live service's fields
        // as the scheduled one would; n must match the class's numbered binary name Outer$n.
        Constructor<?> c = Class.forName(servizio.getClass().getName() + "$" + n)
                .getDeclaredConstructor(servizio.getClass());
        c.setAccessible(true);
        ((TimerTask) c.newInstance(servizio)).run();
    }

    /** Lets the service's own Timer finish what is due now (a start at 10:13 already past runs at once), then stops it. */
    private static void fermaTimer(Object servizio, String campo) throws Exception {
        // The Timer lives in a private field named by campo, read by reflection.
        Field f = servizio.getClass().getDeclaredField(campo);
        f.setAccessible(true);
        Timer t = (Timer) f.get(servizio);
        if (t == null) {
            return;
        }
        // The zero-delay marker task joins the Timer's queue behind the tasks already due, so its
        // countdown signals that those have run on the timer thread.
        final CountDownLatch fatto = new CountDownLatch(1);
        t.schedule(new TimerTask() {
            public void run() {
                fatto.countDown();
            }
        }, 0);
        // Waits at most 10 seconds, failing the test if the timer thread never reaches the marker.
        assertTrue(fatto.await(10, TimeUnit.SECONDS));
        t.cancel();
    }

    private static LocationForegroundService avvia() throws Exception {
        // The inputExtra text becomes the foreground notification's text, which the first test
        // checks; create and startCommand run on the test thread.
        LocationForegroundService s = Robolectric.buildService(LocationForegroundService.class,
                new Intent().putExtra("inputExtra", "Agente 001 in giro")).create().startCommand(0, 1).get();
        fermaTimer(s, "TimerRichiediPosizioneTask");
        fermaTimer(s, "TimerVerificaUltimaPosizione");
        return s;
    }

    /** Hands the service one start, as its worker thread would. */
    private static void gestisci(BackgroundService s) throws Exception {
        // onHandleIntent is not public, so it is called by reflection, synchronously on the test
        // thread, with an empty Intent.
        Method m = BackgroundService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(s, new Intent());
    }

    private static void posizione(double lat, double lon, float precisione) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(precisione);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow delivers the location to the registered listeners, and idling the main looper
        // runs any callbacks posted to it before returning.
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One document header dated 01/02/2025 08:00 with empty customer fields; the
     * stationary-vehicle tests use it so that a testa row exists.
     */
    private static void testa(DbAdapter db) {
        db.appendtesta(1, "C", 1, "", "", "01/02/2025", "08:00", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                "", 0, 0, "", "0", 0, 0, 0, "", 0, "", 0, 0, "", "", "");
    }

    /** tv.db's path is fixed once per run (a static of DatabaseHelper): each test starts from empty tables. */
    @Before
    public void svuota() {
        Dati.vuoto();
    }

    /** Robolectric has no SMS service behind SmsManager.divideMessage: one that answers with defaults. */
    @Before
    @SuppressWarnings("unchecked")
    public void conSms() throws Exception {
        Class<?> isms = Class.forName("com.android.internal.telephony.ISms");
        // The ISms interface is internal to the platform, so it is loaded by name and implemented
        // by a dynamic proxy: every int method answers 0, every boolean method false, asBinder a
        // fresh Binder, and any other method null.
        Object servizio = Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[] {isms},
                (proxy, m, args) -> m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false
                        : m.getName().equals("asBinder") ? new Binder() : null);
        // Registering under the name isms lets SmsManager find a service under that name.
        ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) isms, (IInterface) servizio);
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private static int righe(DbAdapter db, String sql) {
        Cursor c = db.GenericSqlCursor(sql);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Tracking with GPS enabled and fine location granted: the foreground notification and its
     * channel, then one coordinate row for each run of timer task 2.
     */
    @Test
    public void tracciamentoInPrimoPianoRegistraLaPosizioneOgniMinuto() throws Exception {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        db.GenericSql("update identificativi set GPS=1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationForegroundService s = avvia();

        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals("Tracciamento GPS", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Agente 001 in giro", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_map_marker_multiple_white_48dp, n.getSmallIcon().getResId());
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel(LocationForegroundService.CHANNEL_ID));
        PendingIntent pi = n.contentIntent;
        assertTrue(pi.isImmutable());
        assertEquals(TentataVendita.class.getName(), shadowOf(pi).getSavedIntent().getComponent().getClassName());

        posizione(44.0678, 12.5695, 12.345f);
        // Task 2 writes the current location as a row with codclie 999999 and tipo 3; the
        // precision 12.345 comes back as 12.35, two decimals.
        corsa(s, 2);
        Cursor c = db.GenericSqlCursor("select * from coordinate");
        assertTrue(c.moveToLast());
        assertEquals("999999", c.getString(c.getColumnIndex("codclie")));
        assertEquals("3", c.getString(c.getColumnIndex("tipo")));
        assertEquals(44.0678, c.getDouble(c.getColumnIndex("latitudine")), 1e-9);
        assertEquals(12.5695, c.getDouble(c.getColumnIndex("longitudine")), 1e-9);
        assertEquals(12.35, c.getDouble(c.getColumnIndex("precisione")), 1e-9);
        int prima = c.getCount();
        c.close();

        // no new fix: the last one is written again
        corsa(s, 2);
        // Only rows at latitude 44.0678 are counted: after the second run there are prima + 1 of
        // them, the repeated position included.
        assertEquals(prima + 1, righe(db, "select * from coordinate where latitudine=44.0678"));
        // a fix less accurate than 350 m is not recorded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // At 500 m precision the location is dropped, and the last accepted one is not written
        // again either: the total stays prima + 1.
        posizione(44.1, 12.6, 500f);
        corsa(s, 2);
        assertEquals(prima + 1, righe(db, "select * from coordinate"));

        // once stopped, the service asks the GPS for no more fixes
        LocationManager lm = (LocationManager) s.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        s.onDestroy();
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /**
     * With no identificativi set up, both services must start without throwing, and the foreground
     * one still shows its notification.
     */
    @Test
    public void serviziSenzaIdentificativiPartono() throws Exception {
        LocationForegroundService s = avvia();
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        gestisci(Robolectric.buildService(BackgroundService.class).create().get());
    }

    @Test
    public void backgroundServiceAvviatoDueVolteControllaUnaVolta() throws Exception {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        db.GenericSql("update identificativi set telefono='3331234567'");
        Set<Thread> prima = Thread.getAllStackTraces().keySet();
        gestisci(Robolectric.buildService(BackgroundService.class).create().get());
        BackgroundService s = Robolectric.buildService(BackgroundService.class).create().get();
        gestisci(s);
        int vivi = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Timer threads are named Timer-N by default; each one created since the snapshot gets
            // a second to finish, and only those still alive are counted.
            if (t.getName().startsWith("Timer-") && !prima.contains(t)) {
                t.join(1000);
                vivi += t.isAlive() ? 1 : 0;
            }
        }
        assertEquals(1, vivi);
        // Drains and cancels the timer held in the second instance's timerself; fermaTimer returns
        // at once if that field is null.
        fermaTimer(s, "timerself");
    }

    /**
     * Foreground timer task 3 texts the identificativi phone number when two positions more than
     * an hour apart lie within 20 m, but only once a document header exists.
     */
    @Test
    public void automezzoFermoPiuDiUnOraMandaSms() throws Exception {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        db.GenericSql("update identificativi set telefono='3331234567'");
        // 08:00 and 09:05 about 15 m apart: within 20 m
        db.appendcoordinate("999999", "01/02/2025", "08:00:00", 44.06780, 12.5695, "3", "", 5, "");
        // 0.00013 degrees of latitude is about 14.5 m, at roughly 111 km per degree; the two times
        // are 65 minutes apart.
        db.appendcoordinate("999999", "01/02/2025", "09:05:00", 44.06793, 12.5695, "3", "", 5, "");
        LocationForegroundService s = avvia();

        // no document yet: no check
        corsa(s, 3);
        assertNull(sms().getLastSentMultipartTextMessageParams());

        // The testa row alone changes the outcome: the same two positions now trigger the message.
        testa(db);
        corsa(s, 3);
        ShadowSmsManager.TextMultipartParams p = sms().getLastSentMultipartTextMessageParams();
        assertEquals("3331234567", p.getDestinationAddress());
        assertTrue(String.join("", p.getParts()).endsWith("Automezzo fermo per più di un ora."));

        // the vehicle moved 1 km since: no message
        sms().clearLastSentMultipartTextMessageParams();
        // 0.009 degrees north of the 09:05 point is about 1 km, far beyond 20 m.
        db.appendcoordinate("999999", "01/02/2025", "09:10:00", 44.0768, 12.5695, "3", "", 5, "");
        corsa(s, 3);
        assertNull(sms().getLastSentMultipartTextMessageParams());
    }

    /**
     * BackgroundService's own timer task 2 runs the same check with a 10 m limit and puts the
     * vehicle plate in the message.
     */
    @Test
    public void backgroundServiceAvvisaEntroDieciMetri() throws Exception {
        DbAdapter db = Dati.db();
        Dati.identificativi(db);
        db.GenericSql("update identificativi set telefono='3331234567'");
        testa(db);
        db.appendcoordinate("999999", "01/02/2025", "08:00:00", 44.06793, 12.5695, "3", "", 5, "");
        db.appendcoordinate("999999", "01/02/2025", "09:05:00", 44.06780, 12.5695, "3", "", 5, "");
        BackgroundService s = Robolectric.buildService(BackgroundService.class).create().get();

        // 15 m is beyond its 10 m
        corsa(s, 2);
        assertNull(sms().getLastSentMultipartTextMessageParams());

        // 3 m from 09:05 and 65 minutes later
        db.appendcoordinate("999999", "01/02/2025", "10:10:00", 44.06783, 12.5695, "3", "", 5, "");
        corsa(s, 2);
        ShadowSmsManager.TextMultipartParams p = sms().getLastSentMultipartTextMessageParams();
        assertEquals("3331234567", p.getDestinationAddress());
        assertTrue(String.join("", p.getParts()).contains("Targa: AB123CD"));
        assertTrue(String.join("", p.getParts()).endsWith("Automezzo fermo per più di un ora."));
    }
}
