/*
 * Presents a menu of print and report screens: most buttons only start another activity with an
 * explicit intent. Two buttons download files instead. The update button asks for confirmation and
 * then downloads an APK, and the demo button asks the user to type a confirmation word and then
 * downloads a database file. The field appdaaggiornare is set by each of these listeners before
 * the download starts. DownloadFileFromURL reads it to choose where to write the file and what to
 * do afterwards, while the managed progress dialog (id progress_bar_type) shows progress and
 * aggiornaApp hands a downloaded APK to the package installer.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class stampe extends Activity  {
	/**
	 * Shared selector read by the download task and by aggiornaApp; since listeners overwrite it
	 * before each download, its value when the task finishes decides the output file and the
	 * follow-up action.
	 */
	String appdaaggiornare ="StampaFile";
    /**
     * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
     */
    public static final int progress_bar_type = 0; 
    /**
     * Created in onCreateDialog and written by onProgressUpdate; onPreExecute calls showDialog
     * before any progress is published, so it exists by then.
     */
    private ProgressDialog pDialog;
    private static String file_url = "http://www.download-host.example/download/TentataVendita.apk";
	      
	@Override
    protected void onCreate(Bundle icicle) {
		 super.onCreate(icicle);
         // The layout must be set first, otherwise every findViewById below returns null and
         // setOnClickListener throws.
         setContentView(R.layout.stampe);
         Button mRapportoGiornaliero = findViewById(R.id.RapportoGiornaliero);
         Button mSituazioneGiacenza = findViewById(R.id.SituazioneGiacenza);
         Button mRistampa = findViewById(R.id.Ristampa);
         Button mIndietro = findViewById(R.id.Indietro);
         Button mRevisioneIncassi = findViewById(R.id.Buttonrevisioneincassi);
         Button mRevisioneDocumenti = findViewById(R.id.Buttonrevisionedocumenti);
         Button mStampaSospesi = findViewById(R.id.ButtonStampaSospesi);
         Button mAggiornaStampaFile = findViewById(R.id.bottoneAggiornaStampaFile);
         Button mDemoDB = findViewById(R.id.bottoneDemoDB);
         Button mRiepilogoIncassi = findViewById(R.id.RiepilogoIncassi);
         
         // The listener fields are initialized when the object is constructed, so they are already
         // non-null when onCreate runs.
         mAggiornaStampaFile.setOnClickListener(mAggiornaStampaFileListener);
         mRapportoGiornaliero.setOnClickListener(this.mRapportoGiornaliero);
         mSituazioneGiacenza.setOnClickListener(this.mSituazioneGiacenza);
         mRistampa.setOnClickListener(mRistampaListener);
         mIndietro.setOnClickListener(mIndietroListener);
         mRevisioneIncassi.setOnClickListener(mRevisioneIncassiListener);
         mRevisioneDocumenti.setOnClickListener(mRevisioneDocumentiListener);
         mStampaSospesi.setOnClickListener(mStampaSospesiListener);
         mDemoDB.setOnClickListener(mDemoDBListener);
         mRiepilogoIncassi.setOnClickListener(this.mRiepilogoIncassi);
	 }
	
	/**
	 * These listeners only forward to the methods below, each of which starts one activity.
	 */
	View.OnClickListener mRapportoGiornaliero = new View.OnClickListener() {
        public void onClick(View view) {
        	RapportoGiornaliero();
        }};
	View.OnClickListener mSituazioneGiacenza = new View.OnClickListener() {
        public void onClick(View view) {
        	SituazioneGiacenza();
        }};
    View.OnClickListener mRiepilogoIncassi = new View.OnClickListener() {
            public void onClick(View view) {
                RiepilogoIncassi();
            }};
	View.OnClickListener mRevisioneIncassiListener = new View.OnClickListener() {
        public void onClick(View view) {
        	RevisioneIncassi();
        }};
	
	View.OnClickListener mRevisioneDocumentiListener = new View.OnClickListener() {
        public void onClick(View view) {
        	RevisioneDocumenti();
        }};

	View.OnClickListener mStampaSospesiListener = new View.OnClickListener() {
        public void onClick(View view) {
        	StampaSospesi();
        }};
	
	View.OnClickListener mRistampaListener = new View.OnClickListener() {
    	public void onClick(View view) {
        	ristampa();
        }};
    /**
     * Closes this menu and returns to whatever activity started it.
     */
    View.OnClickListener mIndietroListener = new View.OnClickListener() {
        public void onClick(View view) {finish();}
    };
    
    View.OnClickListener mAggiornaStampaFileListener = new View.OnClickListener() {
        public void onClick(View view) {
        	// Set before the dialog so that, on SI, the task writes StampaFile.apk in the
        	// Aggiornamenti folder and aggiornaApp installs that file.
        	appdaaggiornare="StampaFile";
  		// Creo il pop up che mi conferma l'aggiornamento
	  		AlertDialog.Builder AggiornamentoDialog = new AlertDialog.Builder(stampe.this);
	        AggiornamentoDialog.setMessage("Prima di procedere all'aggiornamento verificare la connessione internet.");
	        AggiornamentoDialog.setTitle("Confermare l'aggiornameto?");
	        // The dialog can't be dismissed with back or an outside tap, so the user must pick SI
	        // or NO.
	        AggiornamentoDialog.setCancelable(false);
	        AggiornamentoDialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	            	// A new task object per click, because an AsyncTask instance can be executed
	            	// only once.
	            	new DownloadFileFromURL().execute("https://www.download-host.example/download/StampaFile.apk");
	            }
	        });
	        AggiornamentoDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	            	dialog.cancel();}
	        });
	        final AlertDialog alert = AggiornamentoDialog.create();
	        alert.show();
        }
    };
    
    View.OnClickListener mDemoDBListener = new View.OnClickListener() {
        public void onClick(View view) {
        	// Must precede the download: with "DemoDB" the task writes tv.db at the storage root
        	// and shows a success toast instead of launching an installer.
        	appdaaggiornare="DemoDB";
        	ScaricaDemoDB();
        }
    };
    
  //Apre Rapporto Giornaliero
  	public void RapportoGiornaliero(){
  	Intent i = new Intent(this, RapportoGiornaliero.class);
  	    startActivity(i);
  	}	
  //Apre Situazione Giacenza
    	public void SituazioneGiacenza(){
    	Intent i = new Intent(this, SituazioneGiacenza.class);
    	    startActivity(i);
    	}
      //Apre Riepilogo Incassi
        public void RiepilogoIncassi(){
        Intent i = new Intent(this, RiepilogoIncassi.class);
            startActivity(i);
        }
    	//Apre Revisione Incassi
        public void RevisioneIncassi(){
    	Intent i = new Intent(this, revisioneincassi.class);
    	    startActivity(i);
    	}
        //Apre Revisione Documenti
        public void RevisioneDocumenti(){
    	Intent i = new Intent(this, revisionedocumenti.class);
    	    startActivity(i);
    	}
        //Apre Stampa Sospesi
        public void StampaSospesi(){
    	Intent i = new Intent(this, StampaSospesi.class);
    	    startActivity(i);
    	}
        //Apre Ristampa
    	public void ristampa(){
        	Intent i = new Intent(this, ristampa.class);
        	    startActivity(i);
        	}

        /**
         * Builds the confirmation dialog from the requestpassword layout; on a wrong entry the
         * Riprova button calls this method again, so each retry shows a fresh dialog and retries
         * are unlimited.
         */
        public void ScaricaDemoDB() {
            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.requestpassword, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            dialogBuilder.setView(promptsView);
            final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
            TextView messaggio = promptsView.findViewById(R.id.TextViewMessaggio);

            messaggio.setText("ATTENZIONE: scaricando il database demo, tutti i dati precedentemente inseriti andranno persi. \nPer confermare il download, inserire come password 'DEMO'.");
            dialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("Conferma", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Exact, case-sensitive match: "demo" or "DEMO " with a trailing space
                            // takes the error branch.
                            if(userInput.getText().toString().equals("DEMO")) {
                                new DownloadFileFromURL().execute("https://www.download-host.example/download/tv.db");
                            }else{
                                AlertDialog.Builder alert = new AlertDialog.Builder(stampe.this);
                                alert.setTitle("Errore");
                                alert.setMessage("La password inserita è sbagliata. \n \nRiprova!");
                                alert.setNegativeButton("Chiudi", null);
                                alert.setPositiveButton("Riprova", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs from a button callback after the error dialog has
                                        // closed, so retries do not nest calls on the stack.
                                        ScaricaDemoDB();
                                    } });
                                alert.create().show();
                            }
                        }
                    }).setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            //crea la finestra Dialog
            AlertDialog alertDialog = dialogBuilder.create();
            //mostra la finestra Dialog
            alertDialog.show();

        }
	
	// Scaricamento aggiornamento
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		@Override
	    protected void onPreExecute() {
			super.onPreExecute();
	        // Shows the progress dialog on the UI thread before the background work starts; the
	        // Activity builds it through onCreateDialog.
	        showDialog(progress_bar_type);
	    }
		
		@Override
		protected String doInBackground(String... f_url) {
	        int count;
	        try {
	            // Only the first URL argument is used.
	            URL url = new URL(f_url[0]);
	            URLConnection conection = url.openConnection();
	            conection.connect();
	            // Expected total size used for the percentage; the standard API returns -1 when
	            // the server sends no length.
	            int lenghtOfFile = conection.getContentLength();
	            // Bytes are read from url.openStream() through an 8192-byte buffer.
	            InputStream input = new BufferedInputStream(url.openStream(),8192);
	            File dir=null;
				dir = new File(Environment.getExternalStorageDirectory()+File.separator+"Tentata Vendita"+File.separator+"Aggiornamenti");
				// mkdirs also creates the missing parent folders; if it fails, opening the output
				// stream throws and the catch below reports a failed download.
				if (!dir.exists() && !dir.isDirectory()) {
					dir.mkdirs();}
				OutputStream output;
	            // "TentataVendita" writes TentataVendita.apk in the Aggiornamenti folder, "DemoDB"
	            // writes tv.db at the storage root, and any other value, including "StampaFile",
	            // writes StampaFile.apk in the Aggiornamenti folder.
	            if (appdaaggiornare.equals("TentataVendita")){
	            	output = new FileOutputStream(dir.toString() + "/" + "TentataVendita.apk");
	            }else {
                    if (appdaaggiornare.equals("DemoDB")){
                        File path = Environment.getExternalStorageDirectory();
                        output = new FileOutputStream(path.toString()+"/tv.db");
                    }else {
                        output = new FileOutputStream(dir.toString() + "/" + "StampaFile.apk");
                    }
	            }
	            // read may fill fewer than 1024 bytes, so only count bytes are added to the total
	            // and written.
	            byte data[] = new byte[1024];
	            long total = 0;
	            while ((count = input.read(data)) != -1) {
	                total += count;
	                // total is a long, so total*100 doesn't overflow on large files; e.g. 1024 of
	                // 2048 bytes gives 102400/2048 = 50.
	                publishProgress(""+(int)((total*100)/lenghtOfFile));
	                output.write(data, 0, count);
	            }
	            // Flushes any pending bytes to the file before closing it.
	            output.flush();
	            output.close();
	            input.close();
	        } catch (Exception e) {
	            // Any exception (bad URL, network or file error) is caught; returning its text
	            // tells onPostExecute the download failed, while null means success.
	            Log.e("Error: ", e.getMessage());
	            return e.toString();
	        }
	        return null;
	    }
	    @Override
	    protected void onProgressUpdate(String... progress) {
	    	// Runs on the UI thread; the percentage arrives as text and is parsed back to an int
	    	// in the range 0–100.
	    	pDialog.setProgress(Integer.parseInt(progress[0]));
	    }
	    @Override
	    protected void onPostExecute(String errore) {
	        // The dialog is dismissed first, so it closes whatever the outcome.
	        dismissDialog(progress_bar_type);
	        if(errore!= null){
	            Toast.makeText(stampe.this, "Download non riuscito.",Toast.LENGTH_LONG).show();}
	        else if(!appdaaggiornare.equals("DemoDB")){
                aggiornaApp();}
            else{
                Toast.makeText(stampe.this, "DB Demo importato correttamente.",Toast.LENGTH_LONG).show();
            }
	    }
	}	
		
		// Dialog per avviso attesa Download.
		@Override
	    protected Dialog onCreateDialog(int id) {
	        // Only progress_bar_type builds a dialog; any other id returns null.
	        switch (id) {
	        case progress_bar_type: 
	            pDialog = new ProgressDialog(this);
	            pDialog.setMessage("Downloading file. Please wait...");
	            pDialog.setIndeterminate(false);
	            pDialog.setMax(100);
	            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	            // The back key can dismiss the dialog, but the task has no link to it and keeps
	            // downloading.
	            pDialog.setCancelable(true);
	            pDialog.show();
	            return pDialog;
	        default:
	            return null;
	        }
	    }
		
		// Installa l'apk scaricato
		void aggiornaApp(){
			// These paths must match the ones doInBackground writes for each APK name.
			String percorso = "";
			if (appdaaggiornare.equals("TentataVendita")){
				percorso = Environment.getExternalStorageDirectory()+File.separator+"Tentata Vendita"+File.separator+"Aggiornamenti"+File.separator+"TentataVendita.apk";
			}else{if(appdaaggiornare.equals("StampaFile")){
				percorso = Environment.getExternalStorageDirectory()+File.separator+"Tentata Vendita"+File.separator+"Aggiornamenti"+File.separator+"StampaFile.apk";
			}}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File application = new File(percorso);
			// Lets the installer read the content URI, which it couldn't open without this grant.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The authority must match a FileProvider declared in the manifest, and the file must
			// lie under a path that provider exposes.
			Uri apkURI = FileProvider.getUriForFile(this, "minomex.tentatavendita.provider", application);
			intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
			// Any exception, such as no app able to handle the intent, is caught and discarded, so
			// the user sees no message.
			try{startActivity(intent);}catch (Exception e){e.toString();}
		}
}
