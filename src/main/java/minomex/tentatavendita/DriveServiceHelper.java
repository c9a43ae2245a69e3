package minomex.tentatavendita;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Chiamate a Google Drive (API v3) per SincronizzaImmaginiGoogleDrive. Ogni chiamata gira su un
 * thread a parte e torna come Task; i listener del chiamante girano sul thread principale.
 */
public class DriveServiceHelper {

    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Cerca la cartella con quel nome (non nel cestino): restituisce id e nome.
     * Se la cartella non c'e' il Task fallisce.
     */
    public Task<Pair<String, String>> CercaCartella(final String nomecartella) {
        return Tasks.call(mExecutor, () -> {
            FileList risultato = mDriveService.files().list()
                    .setQ("mimeType='application/vnd.google-apps.folder' and name='"
                            + nomecartella + "' and trashed=false")
                    .setSpaces("drive")
                    .setFields("files(id,name)")
                    .execute();
            if (risultato.getFiles() == null || risultato.getFiles().isEmpty()) {
                throw new IOException("Cartella " + nomecartella + " non trovata.");
            }
            File cartella = risultato.getFiles().get(0);
            return Pair.create(cartella.getId(), cartella.getName());
        });
    }

    /**
     * Elenca i file della cartella (tutte le pagine) con id, nome, data di creazione e di modifica.
     */
    public Task<FileList> SincronizzaFiles(final String idcartella) {
        return Tasks.call(mExecutor, () -> {
            List<File> files = new ArrayList<File>();
            String pagina = null;
            do {
                FileList risultato = mDriveService.files().list()
                        .setQ("'" + idcartella + "' in parents and mimeType!='application/vnd.google-apps.folder' and trashed=false")
                        .setSpaces("drive")
                        .setFields("nextPageToken,files(id,name,createdTime,modifiedTime)")
                        .setPageToken(pagina)
                        .execute();
                if (risultato.getFiles() != null) {
                    files.addAll(risultato.getFiles());
                }
                pagina = risultato.getNextPageToken();
            } while (pagina != null);
            return new FileList().setFiles(files);
        });
    }

    /**
     * Scarica il file in "Tentata Vendita/Immagini" con il nome che ha su Drive.
     */
    public Task<Void> DownloadImage(final String idfile) {
        return Tasks.call(mExecutor, () -> {
            File metadati = mDriveService.files().get(idfile).setFields("name").execute();
            java.io.File cartella = new java.io.File(Environment.getExternalStorageDirectory() + "/Tentata Vendita/Immagini/");
            if (!cartella.exists()) {
                cartella.mkdirs();
            }
            java.io.File destinazione = new java.io.File(cartella, metadati.getName());
            OutputStream outs = new FileOutputStream(destinazione);
            mDriveService.files().get(idfile).executeMediaAndDownloadTo(outs);
            outs.close();
            return null;
        });
    }

    /**
     * Intent del selettore di file (Storage Access Framework) per file di testo.
     */
    public Intent createFilePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        return intent;
    }

    /**
     * Legge nome e contenuto del file scelto con il selettore.
     */
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(final ContentResolver contentResolver, final Uri uri) {
        return Tasks.call(mExecutor, () -> {
            String nome = null;
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    nome = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
                cursor.close();
            }
            InputStream ins = contentResolver.openInputStream(uri);
            try {
                return Pair.create(nome, leggi(ins));
            } finally {
                ins.close();
            }
        });
    }

    /**
     * Crea su Drive un file di testo (nella cartella indicata, o nella radice) e ne restituisce l'id.
     */
    public Task<String> createTextFile(final String nome, final String contenuto, final String idcartella) {
        return Tasks.call(mExecutor, () -> {
            File metadati = new File()
                    .setParents(Collections.singletonList(idcartella == null ? "root" : idcartella))
                    .setMimeType("text/plain")
                    .setName(nome);
            File file = mDriveService.files().create(metadati, ByteArrayContent.fromString("text/plain", contenuto)).execute();
            if (file == null) {
                throw new IOException("Creazione del file non riuscita.");
            }
            return file.getId();
        });
    }

    /**
     * Legge nome e contenuto di un file di testo su Drive.
     */
    public Task<Pair<String, String>> readFile(final String idfile) {
        return Tasks.call(mExecutor, () -> {
            File metadati = mDriveService.files().get(idfile).setFields("name").execute();
            ByteArrayOutputStream contenuto = new ByteArrayOutputStream();
            mDriveService.files().get(idfile).executeMediaAndDownloadTo(contenuto);
            return Pair.create(metadati.getName(), contenuto.toString("UTF-8"));
        });
    }

    private static String leggi(InputStream ins) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
        StringBuilder testo = new StringBuilder();
        String riga;
        while ((riga = reader.readLine()) != null) {
            testo.append(riga).append('\n');
        }
        return testo.toString();
    }
}
