/*
 * Tests the Drive image sync against a mock HTTP transport. drive() builds a Drive client whose
 * fake server answers a folder search, a two-page listing of that folder, metadata gets and media
 * downloads, and logs every decoded URL in chiamate. schermata() opens the sync screen, swaps in a
 * helper on that client by reflection and calls its CercaCartella, so the screen runs the sync
 * without signing in. attendi() waits for a helper task and then drains the main looper, so
 * callbacks posted there have run before the asserts. The tests check which local images are
 * fetched, kept or deleted, what happens when the folder is missing, and how sign-in builds the
 * Drive client.
 */
package minomex.tentatavendita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.drive.Drive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriveServiceHelperTest {

    /**
     * The local folder the sync mirrors. Each test asserts on its contents or on its absence.
     */
    private final File immagini = new File(Environment.getExternalStorageDirectory(), "Tentata Vendita/Immagini");
    /**
     * Every request URL, decoded, in the order the transport served it. In the two-page test,
     * index 0 is the folder search and indexes 1 and 2 are the two listing pages.
     */
    private final List<String> chiamate = new ArrayList<>();

    /**
     * A Drive client on a local transport: folder ImmaginiCatalogo (unless absent) holding
     * A001.png and A002.jpg on the first page of the listing and A003.png on the second.
     */
    private Drive drive(final boolean cartella) {
        MockHttpTransport trasporto = new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(String method, String url) {
                return new MockLowLevelHttpRequest(url) {
                    @Override
                    public LowLevelHttpResponse execute() throws java.io.IOException {
                        // Decoding turns the query into plain text, so the contains checks can
                        // match quoted terms such as name='ImmaginiCatalogo'.
                        String u = URLDecoder.decode(getUrl(), "UTF-8");
                        chiamate.add(u);
                        String json;
                        // Order matters here: the folder search is matched first, then the listing
                        // of cart1's children. Of the two listing branches, the first takes any
                        // request without pageToken=p2 and the second takes the follow-up page.
                        if (u.contains("name='ImmaginiCatalogo'")) {
                            json = cartella ? "{\"files\":[{\"id\":\"cart1\",\"name\":\"ImmaginiCatalogo\"}]}" : "{\"files\":[]}";
                        } else if (u.contains("'cart1' in parents") && !u.contains("pageToken=p2")) {
                            // The first page carries nextPageToken p2, so A003 is only seen by a
                            // client that asks for the next page.
                            json = "{\"nextPageToken\":\"p2\",\"files\":[" + file("f1", "A001.png", "2020-01-01")
                                    + "," + file("f2", "A002.jpg", "2020-01-01") + "]}";
                        } else if (u.contains("'cart1' in parents")) {
                            json = "{\"files\":[" + file("f3", "A003.png", "2030-01-01") + "]}";
                        } else if (u.matches(".*/files/f\\d\\?.*alt=media.*")) {
                            return new MockLowLevelHttpResponse().setContent("immagine " + u.replaceAll(".*/files/(f\\d).*", "$1"));
                        } else if (u.matches(".*/files/f\\d\\?.*")) {
                            String id = u.replaceAll(".*/files/(f\\d).*", "$1");
                            json = "{\"name\":\"" + (id.equals("f1") ? "A001.png" : id.equals("f2") ? "A002.jpg" : "A003.png") + "\"}";
                        } else {
                            // Any other request gets a 404, so an unexpected call fails the task
                            // instead of passing quietly.
                            return new MockLowLevelHttpResponse().setStatusCode(404);
                        }
                        return new MockLowLevelHttpResponse().setContentType("application/json").setContent(json);
                    }
                };
            }
        };
        // No request initializer is set, so no credential is involved and requests reach the
        // transport directly.
        return new Drive.Builder(trasporto, GsonFactory.getDefaultInstance(), null).setApplicationName("test").build();
    }

    /**
     * Builds one listing entry with createdTime and modifiedTime both at midnight UTC of the given
     * day; for example, data "2020-01-01" gives "2020-01-01T00:00:00.000Z".
     */
    private static String file(String id, String nome, String data) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + nome + "\",\"createdTime\":\"" + data
                + "T00:00:00.000Z\",\"modifiedTime\":\"" + data + "T00:00:00.000Z\"}";
    }

    /** The sync screen, past sign-in, with its helper on the given client. */
    private SincronizzaImmaginiGoogleDrive schermata(DriveServiceHelper helper) throws Exception {
        // setup() takes the activity through its start-up. The helper field is then replaced by
        // reflection and CercaCartella is invoked directly, which skips the sign-in result the
        // screen would otherwise wait for.
        SincronizzaImmaginiGoogleDrive s = Robolectric.buildActivity(SincronizzaImmaginiGoogleDrive.class).setup().get();
        java.lang.reflect.Field f = SincronizzaImmaginiGoogleDrive.class.getDeclaredField("mDriveServiceHelper");
        f.setAccessible(true);
        f.set(s, helper);
        java.lang.reflect.Method cerca = SincronizzaImmaginiGoogleDrive.class.getDeclaredMethod("CercaCartella");
        cerca.setAccessible(true);
        cerca.invoke(s);
        return s;
    }

    /** Runs the main looper until the task is done (its work runs on the helper's thread). */
    private static <T> Task<T> attendi(Task<T> task) throws InterruptedException {
        // Polls for at most 500 × 10 ms, about five seconds, while the helper's thread works. The
        // looper is idled only afterwards.
        for (int i = 0; i < 500 && !task.isComplete(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A task still running after the polling fails the test here, not in a later assert.
        assertTrue(task.isComplete());
        return task;
    }

    private String testo(File f) throws Exception {
        // Decoded with the platform default charset, which is enough for the ASCII contents
        // written and served here.
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void sincronizzaLaCartellaSuDuePagine() throws Exception {
        // A002 here and newer than on Drive: kept; A003 older than on Drive: fetched again;
        // vecchia.png no longer on Drive: deleted; A001 missing: fetched
        assertTrue(immagini.mkdirs());
        // A002 is written now, so its local time is later than its listing time and the sync must
        // leave it untouched.
        Files.write(new File(immagini, "A002.jpg").toPath(), "locale".getBytes());
        Files.write(new File(immagini, "A003.png").toPath(), "locale".getBytes());
        // The local A003 is stamped one day after the base value, which is still earlier than
        // A003's modifiedTime in the listing, so it must be downloaded again.
        assertTrue(new File(immagini, "A003.png").setLastModified(1577836800000L + 86400000L));
        Files.write(new File(immagini, "vecchia.png").toPath(), "locale".getBytes());

        DriveServiceHelper helper = new DriveServiceHelper(drive(true));
        SincronizzaImmaginiGoogleDrive s = schermata(helper);
        // Waits up to about five seconds for both downloads, A001 created and A003 overwritten.
        // Each turn idles the main looper so the screen's callbacks can queue the next step.
        for (int i = 0; i < 500 && !(new File(immagini, "A001.png").exists() && testo(new File(immagini, "A003.png")).startsWith("immagine")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // the helper's thread runs its calls in order: this one ends after the downloads
        attendi(helper.CercaCartella("ImmaginiCatalogo"));

        assertEquals("immagine f1", testo(new File(immagini, "A001.png")));
        assertEquals("locale", testo(new File(immagini, "A002.jpg")));
        assertEquals("immagine f3", testo(new File(immagini, "A003.png")));
        assertFalse(new File(immagini, "vecchia.png").exists());
        // Exactly three files remain: vecchia.png is gone and nothing extra was written.
        assertEquals(3, immagini.list().length);
        // The header text changes only once the sync has finished.
        assertTrue(((TextView) s.findViewById(R.id.TextViewIntestazioneLoading)).getText().toString()
                .startsWith("Il processo di sincronizzazione"));
        // The first listing request must ask for the fields the sync compares: id, name and both
        // times.
        assertTrue(chiamate.get(1).contains("fields=nextPageToken,files(id,name,createdTime,modifiedTime)"));
        // The second listing must echo the token from page one.
        assertTrue(chiamate.get(2).contains("pageToken=p2"));
    }

    @Test
    public void cartellaMancante() throws Exception {
        // With drive(false), the folder search returns an empty files list.
        DriveServiceHelper helper = new DriveServiceHelper(drive(false));
        Task<?> task = attendi(helper.CercaCartella("ImmaginiCatalogo"));
        // A missing folder surfaces as a failed task carrying an exception, not as an empty
        // success.
        assertFalse(task.isSuccessful());
        assertNotNull(task.getException());

        // the screen stays on its opening message, nothing is fetched
        SincronizzaImmaginiGoogleDrive s = schermata(helper);
        // Queued behind the screen's own search on the helper's thread, so once it completes, the
        // screen's search has completed too.
        attendi(helper.CercaCartella("ImmaginiCatalogo"));
        assertEquals("Sincronizzazione immagini in corso...",
                ((TextView) s.findViewById(R.id.TextViewIntestazioneLoading)).getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.ProgressBar).getVisibility());
        // Three folder searches (the direct one, the screen's, and the waiting one) and no listing
        // or download.
        assertEquals(3, chiamate.size());
        // The image folder was never even created.
        assertFalse(immagini.exists());
    }

    @Test
    public void accessoGoogleFinoAlleChiamateDrive() throws Exception {
        SincronizzaImmaginiGoogleDrive s = Robolectric.buildActivity(SincronizzaImmaginiGoogleDrive.class).setup().get();
        // setup() alone starts the Google sign-in for a result.
        Intent accesso = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.api.signin.SIGN_IN", accesso.getAction());
        assertTrue(accesso.getStringArrayListExtra("scopes").contains("https://www.googleapis.com/auth/drive"));

        // no account chosen: nothing starts
        shadowOf(s).receiveResult(accesso, Activity.RESULT_OK, new Intent());
        // The looper is idled so the screen handles the result before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        // A result with no account name leaves the Drive client unbuilt.
        assertEquals(null, s.googleDriveService);

        // an account: the Drive client is built with it; with no token service here the folder
        // search fails and the screen stays as it is
        shadowOf(s).receiveResult(accesso, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "agente@example.com"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(s.googleDriveService);
        // The built client's request initializer is the account credential, so account and scope
        // can be checked on it.
        GoogleAccountCredential credenziale = (GoogleAccountCredential) s.googleDriveService.getRequestFactory().getInitializer();
        assertEquals("agente@example.com", credenziale.getSelectedAccountName());
        assertEquals("oauth2: https://www.googleapis.com/auth/drive", credenziale.getScope());
        java.lang.reflect.Field f = SincronizzaImmaginiGoogleDrive.class.getDeclaredField("mDriveServiceHelper");
        f.setAccessible(true);
        // Takes the helper the screen built and queues a search behind the screen's own.
        Task<?> dopo = attendi(((DriveServiceHelper) f.get(s)).CercaCartella("ImmaginiCatalogo"));
        // The failure comes from fetching a token, because no token service exists in this
        // environment.
        assertTrue(dopo.getException() instanceof com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException);
        assertEquals(View.GONE, s.findViewById(R.id.ProgressBar).getVisibility());
        assertFalse(immagini.exists());
    }
}
