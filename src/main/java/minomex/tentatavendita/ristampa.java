/*
 * Lists the files in the Stampe folder under external storage, newest first, and lets the user
 * choose one to print again. onCreate wires the two buttons and fills the list. A row click stores
 * the chosen file name in fileselezionato, which the reprint button reads later. Reprinting first
 * copies that file's bytes unchanged into stampa.dat at the storage root and only then launches
 * the printing app, so the app is started after the copy is on disk.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Ristampa: elenca le stampe archiviate in Tentata Vendita/Stampe (la piu' recente per prima);
 * quella scelta viene ricopiata in stampa.dat e passata all'app di stampa.
 */
public class ristampa extends Activity {

	/**
	 * Folder scanned for archived prints; it is set in onCreate before the list is first built.
	 */
	File cartellastampe;
	/**
	 * Name of the chosen file. It stays empty until a row is tapped, and the reprint button treats
	 * empty as no choice.
	 */
	String fileselezionato = "";
	ArrayList<String> elencostampe = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ristampa);

		Button indietro = findViewById(R.id.ButtonIndietro);
		indietro.setOnClickListener(mIndietroListener);

		Button stampa = findViewById(R.id.ButtonRistampa);
		stampa.setOnClickListener(mRistampaListener);

		cartellastampe = new File(Environment.getExternalStorageDirectory() + File.separator + "Tentata Vendita" + File.separator + "Stampe");

		AggiornaListaStampe();
	}

	View.OnClickListener mIndietroListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener mRistampaListener = new View.OnClickListener() {
		public void onClick(View v) {
			// An empty name means no row was tapped yet, so only a toast appears and nothing is
			// written or launched.
			if (!fileselezionato.equals("")) {
				stampa(new File(cartellastampe, fileselezionato));
				EseguiStampa();
			} else {
				Toast.makeText(ristampa.this, "Nessuna stampa selezionata.", Toast.LENGTH_LONG).show();
			}
		}
	};

	public void AggiornaListaStampe() {
		elencostampe.clear();
		// listFiles returns null when the folder is missing or unreadable; the list then stays
		// empty, but the adapter below is still set.
		File[] files = cartellastampe.listFiles();
		if (files != null) {
			// la stampa piu' recente in cima
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					// Comparing b before a sorts by descending modification time: a file stamped
					// 2000 ms comes before one stamped 1000 ms.
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			for (File f : files) {
				// Subfolders are skipped, so each row is a file and a row's position indexes
				// elencostampe directly.
				if (f.isFile()) {
					elencostampe.add(f.getName());
				}
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, elencostampe);
		final ListView lista = findViewById(R.id.listastampe);
		lista.setAdapter(adapter);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.setSelected(true);
				// The adapter is built on this same list, so the clicked position maps straight to
				// the file name.
				fileselezionato = elencostampe.get(position);
			}
		});
	}

	// Ricopia la stampa archiviata in stampa.dat cosi' com'e' (comandi della stampante compresi)
	public void stampa(File archiviata) {
		try {
			InputStream in = new FileInputStream(archiviata);
			// The buffer is sized to the file length. The loop reads until the buffer is full or
			// the stream ends early, and letti counts the bytes actually read.
			byte[] buffer = new byte[(int) archiviata.length()];
			int letti = 0;
			while (letti < buffer.length) {
				int n = in.read(buffer, letti, buffer.length - letti);
				if (n == -1) break;
				letti += n;
			}
			in.close();
			OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "stampa.dat"));
			// Only the letti bytes are written, so a short read never pads stampa.dat with zeros.
			out.write(buffer, 0, letti);
			out.close();
		} catch (IOException e) {
			// An I/O failure is rethrown unchecked and is not caught anywhere in this activity.
			throw new RuntimeException(e);
		}
	}

	public void EseguiStampa() {
		try {
			// Asks for the launch intent of the print app's package. It is null when that package
			// is not installed, and then nothing starts and no message is shown.
			Intent i = getPackageManager().getLaunchIntentForPackage("com.example.android.BluetoothChat");
			if (i != null) {
				startActivity(i);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
