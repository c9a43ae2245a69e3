/*
 * Shows the expired-licence screen with the support contacts and the device identifiers support
 * needs. onCreate sets the title and hides the licence entry fields and the save button. It then
 * fills fields with the device name, a serial number, the IMEI and ANDROID_ID. The serial source
 * is chosen by the first five characters of Build.DEVICE. The call and mail buttons use their own
 * labels as the phone number and address, and Back returns to TentataVendita.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class licenzascaduta extends Activity { 
	TextView TextViewTitolo;
	EditText inserisci_licenza_1;
	EditText inserisci_licenza_2;
	Button salva;
	public String Seriale = "";
	public String Device = "";
	public String IMEI;
	public String ANDROID_ID = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.inserisci_licenza);
		
		TextViewTitolo = findViewById(R.id.TextViewTitolo);
		TextViewTitolo.setText("Licenza scaduta. Contattare l'assistenza.");
		
		inserisci_licenza_1 = findViewById(R.id.inserisci_licenza_1);
		inserisci_licenza_2 = findViewById(R.id.inserisci_licenza_2);
		
		inserisci_licenza_1.setVisibility(View.GONE);
		inserisci_licenza_2.setVisibility(View.GONE);
		
		salva = findViewById(R.id.salva);
		salva.setVisibility(View.GONE);
		
		try {
			// A device name shorter than five characters makes substring throw, and the full name
			// is used instead.
			Device = Build.DEVICE.substring(0, 5);
		} catch(Exception e) {
			Device = Build.DEVICE;
		}
        // For the prefix d7800 no serial is read and Seriale stays empty; for eda50 it comes from
        // SN.txt; any other prefix uses Build.SERIAL.
        if (Device.compareTo("d7800")==0) {
        	
        } else {
        	if (Device.compareTo("eda50")==0) {
        		Seriale = readSN();
    		} else {
    			Seriale = android.os.Build.SERIAL;
    		}
        }
        
		Button btnIndietro = findViewById(R.id.indietro);
		btnIndietro.setOnClickListener(mIndietro);
		Button btnChiama = findViewById(R.id.chiama);
		btnChiama.setOnClickListener(mChiama);
		Button btnMail = findViewById(R.id.mail);
		btnMail.setOnClickListener(mMail);
		
        String NomeModello = android.os.Build.DEVICE;
        EditText TextDevice = findViewById(R.id.device);
        TextDevice.setText(NomeModello);
        
        String NumeroSerie = android.os.Build.SERIAL;
        EditText TextNumeroSerie = findViewById(R.id.serialnumber);
        // The serial field shows Seriale as chosen above, so it is empty for the d7800 prefix.
        TextNumeroSerie.setText(Seriale);

        // Mostro il numero IMEI del telefono
		final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can throw, for example when phone-state permission is missing; IMEI then
		// stays null and the field below shows nothing.
		try {
			IMEI = "IMEI" + tm.getDeviceId();	
		} catch(Exception e) {	
		}
		EditText TextIMEI = findViewById(R.id.EditTextIMEI);
        TextIMEI.setText(IMEI);	
		
        // ANDROID ID
		ANDROID_ID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        EditText TextANDROID_ID = findViewById(R.id.EditTextANDROID_ID);
        TextANDROID_ID.setText(ANDROID_ID);        
	}
		
	View.OnClickListener mMail=new View.OnClickListener() {
		public void onClick(View v) {
			Button b = findViewById(R.id.mail);
			// The button's own label is used as the mail address; an empty label does nothing.
			String indirizzo = b.getText().toString().trim();
			if (indirizzo.compareTo("") != 0) {
				Uri uri = Uri.parse("mailto:"+indirizzo);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(intent);	
			}
		}
	};
	
	View.OnClickListener mIndietro=new View.OnClickListener() {
		public void onClick(View v) {
			// Returns to TentataVendita, clearing the activities above an existing instance, this
			// screen included.
			Intent myIntent = new Intent(getApplicationContext(), TentataVendita.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);	
		}    	
	};
	
	View.OnClickListener mChiama=new View.OnClickListener() {
		public void onClick(View v) {
			Button b = findViewById(R.id.chiama);
			String numero = b.getText().toString().trim();
			if (numero.compareTo("") != 0) {
				Uri uri = Uri.parse("tel:"+numero);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);	
			}
		}
	};
	
    /**
     * Reads the first line of SN.txt in the external storage root, first sending a READSN
     * broadcast when that path is not a directory. Any failure shows a short toast and returns
     * null.
     */
    public String readSN(){
    	try{
		    String path = android.os.Environment.getExternalStorageDirectory() + "/"+"SN.txt";
		    File file = new File(path);
		    if(!file.isDirectory()){
		    	Intent intent = new Intent("android.intent.action.READSN");
		    	sendBroadcast(intent);
		    }
		    FileInputStream fstream = new FileInputStream(file);
		    BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
		    String result = br.readLine();
		    br.close();
		    return result; 
    	} catch(Exception e){
    		e.printStackTrace();
    	    Toast.makeText(this, "read sn fail\u00ef\u00bc\ufffd", Toast.LENGTH_SHORT).show();
    	    return null;
    	}	
    }
        
	@Override
	public void onResume(){
		super.onResume();
	}

	
}
