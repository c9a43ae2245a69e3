/*
 * Android screen that lists customers, filters them by name, code or VAT number, and writes a
 * report of outstanding amounts ("sospesi") as printer command text to stampa.dat on external
 * storage. It then opens a separate Bluetooth app by package name. onCreate opens the DbAdapter,
 * reads the noblackmark flag and fills the list. Each text watcher swaps in a new cursor and
 * adapter, and tapping a row stores its customer code in codiceselezionato. The confirm and
 * print-all buttons both call stampatutti, which builds the file and then calls stampafile. The
 * shared fields cursor, adapter and codiceselezionato tie these steps together, and dbHelper stays
 * open from onCreate until the back button closes it.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StampaSospesi extends Activity {
	Spinner m_tipo_ricerca;
	EditText m_ragsoc;
	EditText m_codice;
	EditText m_piva;
	/**
	 * Replaced by the "tipovendita" intent extra whenever the intent carries any extras, so it
	 * becomes null if that key is absent.
	 */
	String tipovendita = "tentatavendita";
	private DbAdapter dbHelper;
	private int selpos;
	/**
	 * The cursor currently shown in the list; every row-click handler reads the tapped row from
	 * this field by position, so it must always be the cursor bound to the visible adapter.
	 */
	private Cursor cursor;
    private SimpleCursorAdapter adapter;
	/**
	 * Code of the last tapped row; the confirm button prints this customer and falls back to the
	 * code field only while this still holds its initial value. Refiltering the list does not
	 * reset it.
	 */
	String codiceselezionato = "";  
	/**
	 * When true, stampatutti leaves out the FORM command at the end of the print file.
	 */
	boolean noblackmark = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stampa_sospesi);
		selpos = 0;

		// Setup signal handlers
		Button quit = findViewById(R.id.chiude);
		quit.setOnClickListener(mBackListener);

		Button ok = findViewById(R.id.ok);
		ok.setOnClickListener(mConfListener);

		Button stampatutti = findViewById(R.id.ButtonStampaTutti);
		stampatutti.setOnClickListener(mStampaTuttiListener);

		m_ragsoc = findViewById(R.id.text_ricerca_ragionesociale);
		m_codice= findViewById(R.id.text_ricerca_codice);
		m_piva= findViewById(R.id.text_ricerca_piva);

		m_ragsoc.addTextChangedListener(mRagSocChange);
		m_codice.addTextChangedListener(mCodiceChange);
        m_piva.addTextChangedListener(mPivaChange);
		
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
        	tipovendita = extras.getString("tipovendita"); 
        }
        
        // Keeps the soft keyboard hidden when the screen opens, even though it starts with three
        // text fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		dbHelper = new DbAdapter(this);
		// The connection stays open for the whole screen and is closed only in mBackListener.
		dbHelper.open();
		
		Cursor c = dbHelper.selectidentificativi();
		// se ho dati...
		if (c.moveToFirst()) {
			// Only the first row of selectidentificativi is checked, and the flag is set only when
			// the column is exactly 1.
			if (c.getInt(c.getColumnIndex("noblackmark"))==1) { 
				noblackmark = true;
			}
		} 
		 
		// The name field is still empty at this point, so the first list comes from
		// selectclienti("").
		String search = "" + m_ragsoc.getText();
		// uso il cursore per riempire la lista
		cursor = dbHelper.selectclienti(search);
		
        adapter = new SimpleCursorAdapter(this, R.layout.cod_des, cursor,
        		new String[] {"codcons", "ragsoc" }, 
        		new int[] { R.id.text_codice, R.id.text_descr });
		ListView lista = findViewById(R.id.listaClienti);
		lista.setAdapter(adapter); 
        // Moves the shared cursor to the tapped position and takes that row's codcons as the
        // selected customer.
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View view, int i, long id) {
            view.setSelected(true);
            cursor.moveToPosition(i);
            codiceselezionato = cursor.getString(cursor.getColumnIndex("codcons")); 
            } 
          });

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	TextWatcher mRagSocChange = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Clearing the other two fields calls setText, which fires their watchers and their own
		// queries. This query runs after them, so its name-based result is the one left on the
		// list.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			m_codice.setHint("Codice");
			m_codice.setText("");
            m_piva.setHint("Partita IVA");
            m_piva.setText("");
				
			String search = "" + m_ragsoc.getText();
			// A new cursor and adapter are built on every keystroke, and the field cursor is
			// repointed so that row clicks read from the list now shown.
			cursor = dbHelper.cercaclientidaragsoc(search);
			// uso il cursore per riempire la lista
	        adapter = new SimpleCursorAdapter(StampaSospesi.this, R.layout.cod_des, cursor,
	        		new String[] {"codcons", "ragsoc" }, 
	        		new int[] { R.id.text_codice, R.id.text_descr });
			ListView lista = findViewById(R.id.listaClienti);
			lista.setAdapter(adapter); 
	        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> av, View view, int i, long id) {
	            view.setSelected(true);
	            cursor.moveToPosition(i);
	            codiceselezionato = cursor.getString(cursor.getColumnIndex("codcons")); 
	            } 
	          });
				}

		public void afterTextChanged(Editable s) {
		}
	};
	
	TextWatcher mCodiceChange = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Unlike the name watcher, this one leaves the other fields untouched and simply replaces
		// the list with a code-based search.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
				String search = "" + m_codice.getText();
				cursor = dbHelper.cercaclientidacodice(search);
				// uso il cursore per riempire la lista
		        adapter = new SimpleCursorAdapter(StampaSospesi.this, R.layout.cod_des, cursor,
		        		new String[] {"codcons", "ragsoc" }, 
		        		new int[] { R.id.text_codice, R.id.text_descr });
				ListView lista = findViewById(R.id.listaClienti);
				lista.setAdapter(adapter); 
		        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> av, View view, int i, long id) {
		            view.setSelected(true);
		            cursor.moveToPosition(i);
		            codiceselezionato = cursor.getString(cursor.getColumnIndex("codcons")); 
		            } 
		          });

				}

		public void afterTextChanged(Editable s) {
		}
	};
        
    TextWatcher mPivaChange = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
		}

		// Same pattern as the code watcher, searching by VAT number instead.
		public void onTextChanged(CharSequence s, int start, int before,
		int count) {
		String search = "" + m_piva.getText();
		cursor = dbHelper.cercaclientidapiva(search);
		// uso il cursore per riempire la lista
		adapter = new SimpleCursorAdapter(StampaSospesi.this, R.layout.cod_des, cursor,
		new String[] {"codcons", "ragsoc" },
		new int[] { R.id.text_codice, R.id.text_descr });
		ListView lista = findViewById(R.id.listaClienti);
		lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View view, int i, long id) {
		view.setSelected(true);
		cursor.moveToPosition(i);
		codiceselezionato = cursor.getString(cursor.getColumnIndex("codcons"));
		}
		});

		}

		public void afterTextChanged(Editable s) {
		}
		};
        
	View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Closes the database before finishing, since onCreate opened it.
			dbHelper.close();
			StampaSospesi.this.finish();
		}
	};

	View.OnClickListener mConfListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// A tapped row wins. Otherwise a typed code is printed only if selectcliente finds at
			// least one row for it, and if not, the click does nothing.
			if (codiceselezionato != "") {
				stampatutti(codiceselezionato);
			} else {
				if (!m_codice.getText().toString().equals("")) {
					String codcli = m_codice.getText().toString();
					Cursor c = dbHelper.selectcliente(codcli); // recupero l'utente
					boolean cliex = false;
					cliex=c.moveToFirst();
					if (cliex) {
						stampatutti(codcli);
					}
				}
			}
		}
	};

	
	View.OnClickListener mStampaTuttiListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// An empty code tells stampatutti to cover every customer.
			stampatutti("");
			}
		};
	
	private void messaggio() {
		CharSequence testo = "messaggio";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, testo, duration);
		toast.show();
	}
	
	/**
	 * An empty codcli selects all outstanding items and prints only per-customer totals; a code
	 * selects that customer's items and also prints one detail line per item. Totals break on each
	 * change of codclie, so rows of one customer must be consecutive.
	 */
	public void stampatutti(String codcli) {
		Cursor c = null;
	    try{
			if (codcli.equals("")) {
				c = dbHelper.selectsospesi();
			} else {
				c = dbHelper.selectsospesi(codcli);
			}
			if (c.moveToFirst()) {
				int tot_lin = c.getCount();
				int altezza = 0;
				String linea = "";
				// Counts every customer that has outstanding items, whatever codcli is; the count
				// is used only for the all-customers height.
				Cursor gruppi = dbHelper.selectsospesiraggruppatipercliente();
				int clienti = gruppi.getCount();
				gruppi.close();
				File root = Environment.getExternalStorageDirectory();
				File filestampa = new File(root, "stampa.dat");
				FileOutputStream output = new FileOutputStream(filestampa);

				if (codcli.equals("")) {
					// The height allows 32 units per printed line, matching "ML 32". For example,
					// 3 customers give 384 + 3*96 = 672, and a single customer with 5 items gives
					// 320 + 160 + 96 = 576.
					altezza = 384+(clienti*32*3);
				} else {
					altezza = 320+(tot_lin*32)+32+32+32;
				}
	
				// Command header: utility settings, PRINT, the label header carrying the computed
				// height, then a line-mode block opened with ML and closed later with ENDML.
				linea = "! UTILITIES\r\n" + "TIMEOUT 28800\r\n"+ "IN-MILLIMETERS\r\n" + "SETFF 200 0\r\n";
				linea = linea + "PRINT" + "\r\n";
				linea = linea + "! 0 200 200 " + altezza + " 1\r\n";
				linea = linea + "JOURNAL\r\n";
				linea = linea + "ML 32\r\n";
				linea = linea + "TEXT 7 0 0 0\r\n";
				output.write(linea.getBytes());
				
				// If intestazione.txt exists, its bytes are copied verbatim into the print file as
				// a header, read in a single call sized by available().
				try {
					File root2 = Environment.getExternalStorageDirectory();
					File fileintestazione = new File(root2, "intestazione.txt");
					if (fileintestazione.exists()) {
						InputStream fIn = new FileInputStream(fileintestazione);
						int content;
						content = fIn.available();
						byte[] buffer = new byte[content];
						fIn.read(buffer);
						output.write(buffer);
						fIn.close();
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				output.write("   ---------------------------------------------------------------\r\n".getBytes());
				output.write("   RIEPILOGO SOSPESI\r\n".getBytes());
				output.write("   ---------------------------------------------------------------\r\n".getBytes());
				
				// Because codclieold starts empty, the first row always enters the
				// change-of-customer branch, and primo stops a total from being written before any
				// customer.
				String codclieold = "";
				boolean primo = true;
				c.moveToFirst();
				String codclie;
				double totcol=0;
				double totsosp=0;
				while (true){  
	                codclie = c.getString(c.getColumnIndex("codclie"));
	                if (!codclieold.equals(codclie))	{	// cambio cliente
	                	if (primo == false) {
	                		String totcolsostr = "   TOT. SOSPESO CLIENTE     "+String.format("%9.2f", totcol)+" \r\n";
	                		// Right-aligns the total line to 56 characters. The text is 40
	                		// characters long, so 16 spaces are added in front, and the substring
	                		// keeps the last 56 characters if it were ever longer.
	                		totcolsostr = padLeft(totcolsostr,56);
	                		byte[] totcolsobyte = totcolsostr.substring(totcolsostr.length()-56).getBytes();
	                		output.write(totcolsobyte);
	                		output.write("\r\n".getBytes());
	                		totcol=0;
	                	} else {
	        				primo = false;
	                	}
	                	Cursor cc = dbHelper.selectcliente(codclie);
	        			String ragsoc="";
	        			if (cc.moveToFirst()) {
	                		ragsoc = cc.getString(cc.getColumnIndex("ragsoc"));
	        			}
	        			cc.close();
	        			
	        			// codice cliente e ragsoc
						output.write(("   " + codclie + "      " + ragsoc + "\r\n").getBytes());
	                }

					// linea sospeso
	                String datadoc = padRight(c.getString(c.getColumnIndex("datadoc")),10).substring(0,10);
	                String datascad = padRight(c.getString(c.getColumnIndex("datascad")),10).substring(0,10);	
	                String numdoc = padRight(c.getString(c.getColumnIndex("numdoc")),10).substring(0,10);
					String tipodoc = padRight(c.getString(c.getColumnIndex("tipodoc")),10).substring(0,1);
					String suffdoc = padLeft(c.getString(c.getColumnIndex("suffdoc")),10);
					suffdoc=suffdoc.substring(suffdoc.length()-3);		
					double impsosp = c.getDouble(c.getColumnIndex("impsosp"));
					double impinc = c.getDouble(c.getColumnIndex("impinc"));
					String segnoinc = c.getString(c.getColumnIndex("segnoinc"));
					String segnososp = c.getString(c.getColumnIndex("segnososp"));
					
					// Turns the item into its residual amount: a "+" collection is subtracted, a
					// "-" collection is added, and any other sign leaves impsosp unchanged.
					if (segnoinc.trim().equals("+")) {
						impsosp = impsosp - impinc;
					} else {
						if (segnoinc.trim().equals("-")) {
							impsosp = impsosp + impinc;
						}
					}
					
					// The item sign decides whether the residual adds to or subtracts from both
					// totals; any other value leaves the totals unchanged. For example, impsosp
					// 100 with impinc 30 and "+" gives 70, and segnososp "-" then takes 70 off
					// both totals.
					if (segnososp.trim().equals("+")) {
						totsosp = totsosp + impsosp;
						totcol = totcol + impsosp;
					} else {
						if (segnososp.trim().equals("-")) {
							totsosp = totsosp - impsosp;
							totcol = totcol - impsosp;
						}
					}

					String impostr = String.format("%9.2f", impsosp).trim();
					// Here the sign is compared without trim, unlike above. 70 with "-" becomes
					// "-70.00", which is then right-aligned in the last 11 characters.
					if (segnososp.equals("-")) {
						impostr = "-" + impostr;
					}
					impostr=padLeft(impostr,50);
					impostr=impostr.substring(impostr.length()-11);
					if (!codcli.equals("")) {
		                // righe di dettaglio solo nella stampa del singolo cliente
						output.write(("   " + datadoc + " " + datascad + " " + suffdoc + "/" + numdoc + " " + tipodoc + " " + impostr + " \r\n").getBytes());
					}
	                
	                // The loop ends right after the last row is printed, and codclieold is updated
	                // only when another row follows.
	                if (!c.moveToNext()) {
	                	break;
	                }
	                codclieold = codclie;
				}

    
				// The last customer's total has to be written here, because the loop writes a
				// total only when the next customer starts.
				String totcolsostr = "   TOT. SOSPESO CLIENTE " + String.format("%9.2f", totcol)
						+ " \r\n";
				totcolsostr = padLeft(totcolsostr,56);
                byte[] totcolsobyte = totcolsostr.substring(totcolsostr.length()-56).getBytes();
                output.write(totcolsobyte);

				output.write("   ---------------------------------------------------------------\r\n".getBytes());
				
        		// Grand total of the signed residuals over every row in the cursor.
        		String totsosstr = "   TOT. SOSPESO COMPLESSIVO     " + String.format("%9.2f", totsosp)
						+ " \r\n";
				totsosstr = padLeft(totsosstr,56);
                byte[] totsoscobyte = totsosstr.substring(totsosstr.length()-56).getBytes();
                output.write(totsoscobyte);
                
				output.write("ENDML\r\n".getBytes());
				// The FORM command is written only when the noblackmark flag is off.
				if (!noblackmark) {
					output.write("FORM\r\n".getBytes());
				}
				output.write("PRINT\r\n".getBytes());
				output.close();
				c.close();
			} else { // niente documenti
				CharSequence testo = "Nessun sospeso.";
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(this, testo, duration);
				toast.show();		
				c.close();
				return;
			}
    	} catch (IOException e) {
    		throw new RuntimeException(e);
    	}	
		// Reached only after the file is fully written and closed; the empty-result branch returns
		// before this.
		stampafile();
	}
		
	public void stampafile() {
		try {
			// Opens the external Bluetooth app by package name; if that app is not installed, the
			// intent is null and nothing is launched.
			Intent i2 = getPackageManager().getLaunchIntentForPackage("com.example.android.BluetoothChat");
			if (i2 != null) {
				startActivity(i2);
				}
		} catch (Exception e) {  
            throw new RuntimeException(e);  
        }
	}
	
	/**
	 * Left-justifies s to at least n characters. Longer strings are returned unchanged, which is
	 * why callers cut the result with substring.
	 */
	public static String padRight(String s, int n) {
	     return String.format("%1$-" + n + "s", s); 
	}

	/**
	 * Right-justifies s to at least n characters, adding spaces on the left; longer strings are
	 * not shortened.
	 */
	public static String padLeft(String s, int n) {
	    return String.format("%1$" + n + "s", s);  
	}
	
	public void stampa(String stampa) {
		
		
	}
}
