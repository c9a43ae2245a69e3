/*
 * Shows a form for entering a new customer, checks it, and writes the customer to the local
 * database through DbAdapter. onCreate opens the adapter and fills three spinners: payment terms
 * read from the database, a fixed list of provinces and a fixed list of document types. The save
 * listener checks the fields in a fixed order and stops at the first failure with a toast, leaving
 * the form open. On success it reads a counter and an operator code from the identificativi table,
 * builds a ten-character customer id, appends the customer row, stores the advanced counter and
 * finishes. The back listener closes the adapter and finishes.
 */
package minomex.tentatavendita;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ClienteNuovo extends AppCompatActivity {
	 /**
	  * Opened in onCreate and used by both listeners, so the listeners depend on onCreate having
	  * run first; only the back listener closes it.
	  */
	 private DbAdapter dbHelper;
	 
	 Spinner SpinnerProvincia ;	 
	 Spinner SpinnerTipoDoc ;
     
     Spinner SpinnerPagamento;
	 
	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.cliente_nuovo);
        findViewById(R.id.ButtonIndietro).setOnClickListener(mBackListener);
        findViewById(R.id.ButtonSalva).setOnClickListener(mSalvaListener);
        ((EditText)findViewById(R.id.EditTextListino)).setText("999");
        
    	SpinnerProvincia = findViewById(R.id.SpinnerProvincia);  
    	SpinnerTipoDoc = findViewById(R.id.SpinnerTipoDoc);  
        
    	SpinnerPagamento = findViewById(R.id.SpinnerPagamento);
        
    	dbHelper = new DbAdapter(this);
    	// Must be opened before the payment query below and before any lookup in the save
    	// listener.
    	dbHelper.open();
    	
        Cursor pagamentirec =  dbHelper.selectpagamento(); 
		// With no payment rows the spinner never gets an adapter, so its selected item is null
		// when saving.
		if (pagamentirec.moveToFirst()==true) {
        	// 365 voci vuote, riempite con le condizioni di pagamento lette dal database
        	String Dati[] = new String[] {"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","","","","","","","",
       		"","","","",""
   		};        
   		// Counts the filled slots; slots after the last row stay empty strings and appear as blank
   		// choices at the end of the spinner.
   		int numitems = 0;        
   		while(pagamentirec.isAfterLast() == false){	           		 
   			// Code and description are joined with three spaces; the save step reads back the code
   			// before them.
   			Dati[numitems] = pagamentirec.getString(pagamentirec.getColumnIndex("condpag")).trim() + "   " + 
   					pagamentirec.getString(pagamentirec.getColumnIndex("descpag")).trim();
   			numitems++;
   			pagamentirec.moveToNext();
   		}        
   		ArrayAdapter<String> adapter4 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, Dati);
   		SpinnerPagamento.setAdapter(adapter4);
       }
		
    	// Each entry begins with the two-letter province code and a space, and the save step keeps
    	// only the first two characters, so any new entry must keep that shape.
    	String[] ProvinceDati = {"AG Agrigento","AL Alessandria","AN Ancona","AO Aosta","AR Arezzo",
    			"AP Ascoli Piceno","AT Asti","AV Avellino","BA Bari","BT Barletta-Andria-Trani","BL Belluno",
    			"BN Benevento","BG Bergamo","BI Biella","BO Bologna","BZ Bolzano","BS Brescia",
    			"BR Brindisi","CA Cagliari",
    			"CL Caltanissetta","CB Campobasso","CI Carbonia-iglesias","CE Caserta",
    			"CT Catania","CZ Catanzaro","CH Chieti","CO Como",
    			"CS Cosenza","CR Cremona","KR Crotone","CN Cuneo",
    			"EN Enna","FM Fermo","FE Ferrara","FI Firenze",
    			"FG Foggia","FC Forl&igrave;-Cesena","FR Frosinone","GE Genova",
    			"GO Gorizia","GR Grosseto","IM Imperia","IS Isernia",
    			"SP La spezia","AQ L'aquila","LT Latina","LE Lecce",
    			"LC Lecco","LI Livorno","LO Lodi","LU Lucca",    
    			"MC Macerata","MN Mantova","MS Massa-Carrara","MT Matera",
    			"VS Medio Campidano","ME Messina","MI Milano","MO Modena",
    			"MB Monza e della Brianza","NA Napoli","NO Novara","NU Nuoro",
				"OG Ogliastra","OT Olbia-Tempio","OR Oristano",
				"PD Padova","PA Palermo","PR Parma","PV Pavia",
    			"PG Perugia","PU Pesaro e Urbino","PE Pescara","PC Piacenza",
    			"PI Pisa","PT Pistoia","PN Pordenone","PZ Potenza",
    			"PO Prato","RG Ragusa","RA Ravenna","RC Reggio di Calabria",   
    			"RE Reggio nell'Emilia","RI Rieti","RN Rimini","RM Roma",
    			"RO Rovigo","SA Salerno","SS Sassari","SV Savona",
				"SI Siena","SR Siracusa","SO Sondrio","TA Taranto",
				"TE Teramo","TR Terni","TO Torino",
				"TP Trapani","TN Trento","TV Treviso","TS Trieste",
				"UD Udine","VA Varese","VE Venezia","VB Verbano-Cusio-Ossola",   
				"VC Vercelli","VR Verona","VV Vibo valentia","VI Vicenza",
				"VT Viterbo"};    	
    	
    	ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, ProvinceDati);    
    	SpinnerProvincia.setAdapter(adapter1);
    	
    	// The leading letter is what gets stored: "B BollaVal" saves "B".
    	String[] TipoDoc = {"F Fattura","B BollaVal","G Bolla"};  
    	ArrayAdapter<String> adapter5 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, TipoDoc);    
    	SpinnerTipoDoc.setAdapter(adapter5);  
	}
	
	View.OnClickListener mBackListener = new View.OnClickListener() {
        public void onClick(View view) {
        	// The adapter is closed here before the activity finishes.
        	dbHelper.close();
            finish();
        }
    };		
	
	View.OnClickListener mSalvaListener = new View.OnClickListener() {
		@SuppressLint("Range")
		@Override
		public void onClick(View view) {
            String RagioneSociale = ((EditText)findViewById(R.id.EditTextRagioneSociale)).getText().toString();
            if (RagioneSociale.length() < 1) {Toast.makeText(ClienteNuovo.this,"Verificare Ragione Sociale.", Toast.LENGTH_LONG).show();return;}
            String PartitaIva = ((EditText)findViewById(R.id.EditTextPartitaIva)).getText().toString();
            String CodiceFiscale = ((EditText)findViewById(R.id.EditTextCF)).getText().toString();
            // Either tax number is enough; the form is rejected only when both are empty.
            if ( (PartitaIva.length() == 0) & (CodiceFiscale.length() == 0) ) {Toast.makeText(ClienteNuovo.this,"Inserire Partita Iva o Codice Fiscale.", Toast.LENGTH_LONG).show();return;}
            if (PartitaIva.length() > 0) {if (!CheckPiva(PartitaIva)) {Toast.makeText(ClienteNuovo.this,"Verificare Partita IVA.", Toast.LENGTH_LONG).show();return;} ;}
            // Only the partita IVA is checked for duplicates against existing customers; the
            // codice fiscale is validated but never looked up.
            if (PartitaIva.length() > 0) {Cursor clientirec =  dbHelper.cercaclientidapiva(PartitaIva); if (clientirec.moveToFirst()==true) {Toast.makeText(ClienteNuovo.this,"Partita iva già presente.", Toast.LENGTH_LONG).show();return;}}
            // A codice fiscale shorter than 16 characters is accepted only if it passes the
            // partita IVA check (see CheckCodiceFiscale).
            if (CodiceFiscale.length() > 0) {if (!CheckCodiceFiscale(CodiceFiscale)) {Toast.makeText(ClienteNuovo.this,"Verificare Codice Fiscale.", Toast.LENGTH_LONG).show();return;} ;} 
            String Telefono = ((EditText)findViewById(R.id.EditTextTelefono)).getText().toString();
            String Cap = ((EditText)findViewById(R.id.EditTextCap)).getText().toString();
            // Exactly five characters are required; the characters themselves are not checked.
            if (Cap.length() != 5) {Toast.makeText(ClienteNuovo.this,"Verificare Cap.", Toast.LENGTH_LONG).show();return;}
            String Indirizzo = ((EditText)findViewById(R.id.EditTextIndirizzo)).getText().toString();
            if (Indirizzo.length() < 5) {Toast.makeText(ClienteNuovo.this,"Verificare Indirizzo.", Toast.LENGTH_LONG).show();return;}
            String Localita = ((EditText)findViewById(R.id.EditTextLocalita)).getText().toString();
            if (Localita.length() < 3) {Toast.makeText(ClienteNuovo.this,"Verificare Località.", Toast.LENGTH_LONG).show();return;}
            String Listino = ((EditText)findViewById(R.id.EditTextListino)).getText().toString();
            // Keeps the province code: "BO Bologna" gives "BO".
            String Provincia = ((Spinner)findViewById(R.id.SpinnerProvincia)).getSelectedItem().toString().substring(0,2);
            String TipoDoc = ((Spinner)findViewById(R.id.SpinnerTipoDoc)).getSelectedItem().toString().substring(0,1);
            // The text before the three spaces: "R   Rimessa" gives "R". A blank entry, or no
            // payment table at all, gives "".
            Object pag = SpinnerPagamento.getSelectedItem();
            String Pagamento = pag == null ? "" : pag.toString().split("   ")[0]; 	 
            // The first row of identificativi supplies both the customer counter and the operator
            // code.
            Cursor identificativi =  dbHelper.selectidentificativi();identificativi.moveToFirst();            
            int prog = identificativi.getInt(identificativi.getColumnIndex("progressivoclientenuovo"));
            // The counter runs from 1 to 999 and wraps: a stored 41 becomes 42, a stored 999
            // becomes 1000 and then 1.
            prog++;if (prog > 999) {prog = 1;}
            String SProg = IntpadLeft(String.valueOf(prog),3);
            // The counter is padded to three digits and appended to a fixed prefix: 42 gives "042"
            // and the id "9999999042".
            String IdCliente = "9999999" + SProg.substring(SProg.length()-3);
            String IdSecondario = IdCliente;
            String CodOperatore = identificativi.getString(identificativi.getColumnIndex("codoperatore"));
            // Arguments are positional, so their order must match the parameters of appendclienti;
            // the literals fill the columns this form does not collect.
            dbHelper.appendclienti(IdCliente,IdSecondario, RagioneSociale, Cap, Indirizzo, Localita, Provincia,  Telefono, PartitaIva, Pagamento, TipoDoc,
            		"", "0", "0", "", "", "", "", "S", "", Listino, 
            		"", "", "", "", "", "", CodOperatore, "", CodiceFiscale, "", "", "", "", "", "1");
            // Runs after the append, so the next save starts from the number just used.
            dbHelper.GenericSql("update identificativi set progressivoclientenuovo='"+prog+"'");
            Toast.makeText(ClienteNuovo.this,"Cliente aggiunto correttamente.", Toast.LENGTH_LONG).show();
            finish();
		}};
    
    /**
     * Validates a partita IVA by its check digit. The first 11 characters must be digits, and any
     * characters after them are ignored. A string shorter than 11 characters makes substring
     * throw, which the catch turns into false. Worked example for "12345678903": the digits at
     * indexes 0, 2, 4, 6 and 8 add up to 25. The digits at indexes 1, 3, 5, 7 and 9 are doubled
     * and reduced by 9 when above 9, giving 4, 8, 3, 7 and 0, which add up to 22. s is 47, so (10
     * - 7) % 10 = 3, which matches the last digit.
     */
    static boolean CheckPiva(String pi)
    {
        int s = 0;
        int c;
       	try {
            for (int i = 0; i < 11; i++) {
            	pi.substring(i, i + 1);
            	if ( (pi.substring(i, i + 1).compareTo("0") < 0) || (pi.substring(i, i + 1).compareTo("9") > 0) ) { return false; }
            }
	        // Digits at even indexes, that is the 1st, 3rd and so on, are added unchanged.
	        for (int i = 0; i <= 9; i += 2) { s += Integer.parseInt(pi.substring(i, i + 1)); }
	        for (int i = 1; i <= 9; i += 2) {
	          c = 2 * Integer.parseInt(pi.substring(i, i + 1));
	          if (c > 9)  c = c - 9;
	                s += c;
	            }
	        // The outer % 10 turns a sum ending in 0 into check digit 0 rather than 10.
	        if ((10 - s % 10) % 10 != Integer.parseInt(pi.substring(10, 11))) { return false; } else { return true; }
          //Fallisce se:
          //la stringa ha meno di 11 caratteri, se i primi 11 non sono tutti numerici, o non rispetta il check digit
        } catch(Exception e) { return false; }
    }  
    
    /**
     * Accepts exactly 16 characters checked by their control letter, or anything shorter that
     * passes CheckPiva, so an 11-digit number is valid here too. Anything longer than 16 is
     * rejected. The input is uppercased first, so lowercase letters pass.
     */
    static boolean CheckCodiceFiscale(String codicefiscale) {    	 
        if (codicefiscale == null) { return false;}
        if (codicefiscale.length() < 16) {return CheckPiva(codicefiscale);} else if (codicefiscale.length() != 16) {return false;}
        // valpari is simply each letter's index in the alphabet; valdisp holds the weights used
        // for the 1st, 3rd, 5th and so on characters.
        int [] valpari ={ 0,  1,  2,  3,  4,  5,  6,  7,  8,  9, 10, 11, 12,  13, 14, 15, 16, 17, 18, 19, 20, 21,  22,  23,  24,  25};
        int [] valdisp ={ 1,  0,  5,  7,  9, 13, 15, 17, 19, 21,  2,  4, 18,  20, 11,  3,  6,  8, 12, 14, 16, 10,  22,  25,  24,  23};
        String codfisc = codicefiscale.toUpperCase();
        char[] codmaiusc = codfisc.toCharArray();
        //Carattere di controllo (posizione 16)
        String vetcontrollo = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int somma = 0;
        for (int i = 6; i < 15; i++) {
            if (i != 8 && i != 11) {
                String mesi = "LMNPQRSTUV";
                int pos = mesi.indexOf(codmaiusc[i]);
                if (pos != -1) {
                    char[] cifre = String.valueOf(pos).toCharArray();
                    codmaiusc[i] = cifre[0];
                }
            }
        }   
        codmaiusc = codfisc.toCharArray();
        // Each of the first 15 characters is turned into an alphabet index, with digits mapped
        // first so that 0 becomes A and 9 becomes J. Any other character makes the code invalid.
        // Even indexes add a weight from valdisp and odd indexes add one from valpari.
        for (int i = 0; i < 15; i++){
            char car = codmaiusc[i];
            int pos = "0123456789".indexOf(car);
            if (pos != -1) {
                car = vetcontrollo.substring(pos, pos+1).toCharArray()[0];
            }
            pos = vetcontrollo.indexOf(car);
            if (pos == -1) { return false; }
            if (i % 2 == 0) {
                somma += valdisp[pos];
            } else {
                somma += valpari[pos];
            }
        }
        // The sum modulo 26 picks the expected letter: a sum of 27 gives 1, which is "B". It is
        // compared with the 16th character.
        String controllo = vetcontrollo.substring(somma % 26, somma % 26 + 1);
        return controllo.equals(codfisc.substring(15, 16))  ;		
	}
    
    /**
     * Right-aligns s in a field n wide and turns the padding spaces into zeros: ("42", 3) gives
     * "042". Longer input is not cut, which is why the caller keeps only the last three
     * characters.
     */
    public static String IntpadLeft(String s, int n) { return String.format("%1$"+n+"s", s).replace(' ', '0'); }
	
}
