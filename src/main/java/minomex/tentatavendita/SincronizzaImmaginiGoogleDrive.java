/*
 * Keeps a local image folder in step with a Drive folder. onCreate requests Google sign-in at
 * once, and the result returns through onActivityResult to handleSignInResult. That method builds
 * a Drive client with the full Drive scope and wraps it in DriveServiceHelper. CercaCartella then
 * looks up the folder by name, stores its id in idCartella and starts query. query downloads Drive
 * files that are missing or older locally and deletes local files whose names are not on Drive.
 * mDriveServiceHelper stays null until sign-in succeeds, and every Drive action checks it first,
 * so none of them does anything before that point.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.Collections;
import java.util.Date;

public class SincronizzaImmaginiGoogleDrive extends Activity {

    private static final String TAG = "SincronizzaImmaginiGoogleDrive";
    /**
     * Built on successful sign-in from the signed-in account's credential.
     */
    Drive googleDriveService;
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * Id stored by setReadWriteMode after readFile succeeds.
     */
    private String mOpenFileId;

    private EditText mFileTitleEditText;
    private EditText mDocContentEditText;

    /**
     * Request code for google sign-in
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    /**
     * Request code for the Storage Access Framework request.
     */
    private static final int REQUEST_CODE_OPEN_DOCUMENT = 2;

    /**
     * Drive id of the folder found by CercaCartella, empty until then. query passes it to
     * SincronizzaFiles, so query must run only after it is set.
     */
    String idCartella="";

    ProgressBar ProgressBar;
    TextView TextViewOperazioneCorrente;
    TextView TextViewIntestazioneLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sincronizza_immagini_google_drive);

        // Hidden until the folder is found; made visible just before query starts.
        ProgressBar = findViewById(R.id.ProgressBar);
        ProgressBar.setVisibility(View.GONE);

        TextViewOperazioneCorrente = findViewById(R.id.TextViewOperazioneCorrente);
        TextViewIntestazioneLoading = findViewById(R.id.TextViewIntestazioneLoading);

        View backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view){
                finish();
            }
        });

        // Sign-in starts on every creation of the activity, so a recreated activity asks again.
        requestSignIn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A cancelled result or one without data is dropped, leaving the screen as it was; other
        // request codes go straight to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                }
                break;

            case REQUEST_CODE_OPEN_DOCUMENT:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null) {
                        openFileFromFilePicker(uri);
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Starts a sign-in activity to authenticate the user.
     */
    private void requestSignIn() {
        // The sign-in asks for the full Drive scope, and the credential built after sign-in uses it too.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Handles the {@code result} of a completed sign-in activity initiated from {@link
     * #requestSignIn()}.
     */
    private void handleSignInResult(Intent result) {
        // Listeners added without an executor run on the main thread, so the success path can
        // build the service and later touch views directly. A failed sign-in reaches the empty
        // failure listener and the screen stays unchanged.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleAccount) {
                        // Use the authenticated account to sign in to the Drive service.
                        GoogleAccountCredential credential =
                                GoogleAccountCredential.usingOAuth2(
                                        SincronizzaImmaginiGoogleDrive.this, Collections.singleton("https://www.googleapis.com/auth/drive"));
                        // Binds the credential to the account just signed in, so Drive requests
                        // are authorized for that account.
                        credential.setSelectedAccount(googleAccount.getAccount());
                        // The client combines an Android HTTP transport, Gson for JSON and the
                        // credential.
                        googleDriveService =
                                new Drive.Builder(
                                        AndroidHttp.newCompatibleTransport(),
                                        new GsonFactory(),
                                        credential)
                                        .setApplicationName("Drive API Migration")
                                        .build();

                        // All later Drive calls go through this helper.
                        mDriveServiceHelper = new DriveServiceHelper(googleDriveService);

                        // The folder lookup starts only here, once the helper exists.
                        CercaCartella();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                    }
                });
    }



    private void CercaCartella() {
        if (mDriveServiceHelper != null) {
            // Only the first element of the returned pair is used, as the folder id. A failed
            // lookup is ignored, and query never starts.
            mDriveServiceHelper.CercaCartella("ImmaginiCatalogo")
                    .addOnSuccessListener(new OnSuccessListener<Pair<String, String>>() {
                        @Override
                        public void onSuccess(Pair<String, String> result) {
                            idCartella =result.first;
                            ProgressBar.setVisibility(View.VISIBLE);
                            query();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                        }
                    });
        }
    }

    /**
     * The chosen document comes back through onActivityResult under REQUEST_CODE_OPEN_DOCUMENT and
     * is read in openFileFromFilePicker.
     */
    private void openFilePicker() {
        if (mDriveServiceHelper != null) {
            Intent pickerIntent = mDriveServiceHelper.createFilePickerIntent();

            startActivityForResult(pickerIntent, REQUEST_CODE_OPEN_DOCUMENT);
        }
    }

    /**
     * Opens a file from its {@code uri} returned from the Storage Access Framework file picker
     * initiated by {@link #openFilePicker()}.
     */
    private void openFileFromFilePicker(Uri uri) {
        if (mDriveServiceHelper != null) {
            // The returned name and content are not used; success only calls setReadOnlyMode.
            mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
                    .addOnSuccessListener(new OnSuccessListener<Pair<String, String>>() {
                        @Override
                        public void onSuccess(Pair<String, String> nameAndContent) {
                            setReadOnlyMode();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                        }
                    });
        }
    }

    /**
     * Creates a new file via the Drive REST API.
     */
    private void createFile() {
        if (mDriveServiceHelper != null) {
            // The task this call returns is not observed, so its success or failure is not
            // reported.
            mDriveServiceHelper.createTextFile("filediprova2",  "asdasdasd", null);
        }
    }

    /**
     * Reads the file with the given id and switches to read-write mode.
     */
    private void readFile(String idFile) {
        if (mDriveServiceHelper != null) {
            // The file's content is ignored; success only records the id through setReadWriteMode.
            mDriveServiceHelper.readFile(idFile).addOnSuccessListener(new OnSuccessListener<Pair<String, String>>() {
                @Override
                public void onSuccess(Pair<String, String> result) {
                    setReadWriteMode(idFile);
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                        }
                    });
        }
    }




    /**
     * Synchronizes the local image folder with the files of the Drive folder:
     * downloads new or newer files and deletes local files missing on Drive.
     */
    private void query() {
        if (mDriveServiceHelper != null) {
            // One listing call returns the folder's files. The success listener downloads first,
            // then deletes, then updates the text, all on the main thread.
            mDriveServiceHelper.SincronizzaFiles(idCartella)
                    .addOnSuccessListener(new OnSuccessListener<FileList>() {
                        @Override
                        public void onSuccess(FileList fileList) {
                            // Each Drive file is matched by name against the local Immagini folder
                            // under external storage, and the view shows the name being handled.
                            for (File file : fileList.getFiles()) {
                                TextViewOperazioneCorrente.setText(file.getName());

                                String nomefile=file.getName();
                                String idfile=file.getId();
                                DateTime creatoil=file.getCreatedTime();
                                DateTime modificatoil=file.getModifiedTime();

                                java.io.File root = Environment.getExternalStorageDirectory();

                                java.io.File filelocale = new java.io.File(root+"/Tentata Vendita/Immagini/", nomefile);
                                if (filelocale.exists())
                                {
                                    boolean riscaricaefile=false;

                                    // lastModified returns 0 when the time cannot be read; in that
                                    // case an existing file is never downloaded again.
                                    long millisecondsirestituita=filelocale.lastModified();
                                    if (millisecondsirestituita>0)
                                    {
                                        Date datafilelocale = new Date(millisecondsirestituita);
                                        Date datafiledrive = new Date(modificatoil.getValue());

                                        // A local file is refreshed only when its time is strictly
                                        // earlier than Drive's modified time. Local 1000 ms
                                        // against Drive 2000 ms downloads; equal times keep the
                                        // local copy.
                                        if (datafilelocale.compareTo(datafiledrive)<0)
                                        {
                                            riscaricaefile=true;
                                        }
                                    }

                                    if (riscaricaefile==true)
                                    {
                                        mDriveServiceHelper.DownloadImage(idfile);
                                    }


                                }
                                else{
                                    // Files with no local copy are always downloaded.
                                    mDriveServiceHelper.DownloadImage(idfile);
                                }
                            }

                            //CANCELLAZIONE FILES
                            java.io.File root = new java.io.File(Environment.getExternalStorageDirectory()+ "/Tentata Vendita/Immagini/");
                            // listFiles returns null when the folder does not exist or cannot be
                            // read, and then the deletion pass is skipped.
                            java.io.File[] listfile = root.listFiles();

                            if (listfile != null && listfile.length>0)
                            {
                                int i = 0;
                                while(i<listfile.length)
                                {
                                    // Each local entry is compared by exact name, case included,
                                    // with every Drive file, so the pass makes local count times
                                    // Drive count comparisons.
                                    String nomefileseesistecomequerydrive = listfile[i].getName();

                                    boolean fileefinito_drive = false;
                                    for (File file : fileList.getFiles()) {
                                        String nomef = file.getName();
                                        if (nomef.equals(nomefileseesistecomequerydrive)) {
                                            fileefinito_drive = true;
                                            break;
                                        }
                                    }

                                    if (fileefinito_drive==true)
                                    {
                                        //ESISTONO
                                    }
                                    else{
                                        // Files just queued for download share a name with a Drive
                                        // file, so this pass never deletes them; only local names
                                        // absent from the listing are removed.
                                        listfile[i].delete();
                                    }
                                    i++;
                                }
                            }

                            // The second group of calls overwrites the first, so the screen ends
                            // with the background-sync message and a hidden progress bar.
                            ProgressBar.setVisibility(View.GONE);
                            TextViewOperazioneCorrente.setText("");
                            TextViewIntestazioneLoading.setText("Sincronizzazione immmagini completata.");

                            ProgressBar.setVisibility(View.GONE);
                            TextViewOperazioneCorrente.setText("");
                            TextViewIntestazioneLoading.setText("Il processo di sincronizzazione delle immmagini è stato avviato e continuerà in background. L'operazione potrebbe richiedere alcuni minuti. E' possibile continuare ad utilizzare normalmente il dispositivo.");




                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            // On failure the progress bar stays visible, since only the success
                            // path hides it.
                            Log.e(TAG, "Unable to query files.", exception);
                        }
                    });
        }
    }

    /**
     * Updates the UI to read-write mode.
     */
    private void setReadWriteMode(String fileId) {
        // Enables both edit fields and stores the id in mOpenFileId.
        mFileTitleEditText.setEnabled(true);
        mDocContentEditText.setEnabled(true);
        mOpenFileId = fileId;
    }

    private void setReadOnlyMode() {
    }


}
