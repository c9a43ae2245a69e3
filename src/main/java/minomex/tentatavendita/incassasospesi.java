/*
 * Records payments against outstanding items staged in the incassi_temporanei table, by cheque,
 * cash or POS, and can print a receipt. onCreate reads two print flags and the sum of the staged
 * amounts, then wires radio buttons that swap the visible input layout and set tipoincasso. The
 * incassa button runs incassa(), or IncassaAssegnoDaDocumento() in cheque-only mode; the stampa
 * button runs incassa(), then stampa(), then CopiaRistampa(). Each path then empties
 * incassi_temporanei and closes the helper. The order matters because incassa() fills cliente and
 * numdoc, which the print and archive steps read later.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class incassasospesi extends Activity{
	TabHost tabHost;
	/**
	 * Opened in onCreate and shared by every step; stampa() calls open() again before it reads,
	 * and the click listeners close it at the end.
	 */
	DbAdapter dbHelper;
	Cursor cursor;
	EditText TextRifAssegno;
	EditText TextDataAssegno;
	EditText TextFirmatario;
	EditText TextIntestatario;
	EditText TextABICAB;
	/**
	 * Text of the "somma" column from sommaincassitemporanei; it stays empty if the query returns
	 * no row, and it is reused as the cheque amount.
	 */
	String sommaincassi="";
	LinearLayout LinearLayoutAssegno;
	LinearLayout LinearLayoutContanti;
	RadioButton RadioButtonAssegno;
	RadioButton RadioButtonContanti;
	RadioButton RadioButtonPOS;
	TextView TextViewIntestazioneImporto;
	/**
	 * Set to true only by the click listeners when the cheque option is chosen with a reference
	 * filled in; while it is false, incassa() clears the cheque fields before storing rows.
	 */
	Boolean assegno=false;
	String cliente="";
	String numdoc="";
	/**
	 * Loaded from the noblackmark column of selectidentificativi; when it is true, stampa() leaves
	 * out the FORM command.
	 */
	boolean noblackmark=false;
	String stampasaldocliente="";
	/**
	 * Global switch from the stampasaldoattuale column; together with the customer's own
	 * stampasaldo value, it decides whether the outstanding total is printed.
	 */
	boolean stampasaldo=false;
	String tipoincasso="A";  // A=assegno  C=contanti  P=pos
	/**
	 * Read from the launching intent's extras; when it is true, only the cheque option stays
	 * visible and the incassa button takes the IncassaAssegnoDaDocumento() path.
	 */
	boolean IncassaAssegnoDaDocumento=false;
	
	
	protected TextView mDateDisplay;
	protected int mYear,mMonth,mDay,mHours,mMinutes;	
	protected TextView mTimeDisplay;	
    protected Button mPickDate;
    protected Button mPickTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incassa_sospesi);
        
        // This is the same view as TextDataAssegno, so gaining focus opens date dialog 0 instead
        // of letting the user type a date.
        mDateDisplay = findViewById(R.id.TextDataAssegno);        
        mDateDisplay.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDialog(0);
				}
			}
        });
               
        // Seeds the picker fields with today, so the cheque date starts at the current day and the
        // dialog opens on it.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // display the current date
        updateDisplay();
	    
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			IncassaAssegnoDaDocumento=extras.getBoolean("IncassaAssegnoDaDocumento");
		}
		// prelevo se bisogna stampare la differenza di saldo al cliente
		dbHelper=new DbAdapter(this);
		dbHelper.open();
		
		// Only the first row is read; a value of 1 in either column turns on the matching flag,
		// and any other value leaves it false.
		Cursor cursor = dbHelper.selectidentificativi();
		if (cursor.moveToFirst()) {
		  int val=cursor.getInt(cursor.getColumnIndex("noblackmark"));
		  if (val==1) {
		    noblackmark=true;	
		  }
		  val=cursor.getInt(cursor.getColumnIndex("stampasaldoattuale"));
		  if (val==1) {
			stampasaldo=true;	
		  }
		  
		}
		
		// imposto i listener dei bottoni
        findViewById(R.id.incassa).setOnClickListener(mIncassaListener);
        findViewById(R.id.indietro).setOnClickListener(mBackListener);
        findViewById(R.id.stampa).setOnClickListener(mStampaListener);
        
        // imposto i vari layout  radiobutton  edittext  tutto
        TextView TextImpAssegno = findViewById(R.id.TextImpAssegno);
        TextView TextImpContanti = findViewById(R.id.TextImpContanti);
        TextRifAssegno = findViewById(R.id.TextRifAssegno);
        TextDataAssegno = findViewById(R.id.TextDataAssegno);
        TextFirmatario = findViewById(R.id.TextFirmatario);
        TextIntestatario = findViewById(R.id.TextIntestatario);
        TextABICAB = findViewById(R.id.TextABICAB);
        // The result is kept in the field cursor, which incassa() later replaces with its own
        // query.
        this.cursor = dbHelper.sommaincassitemporanei();
        if (this.cursor.moveToFirst()) {
           sommaincassi=this.cursor.getString(this.cursor.getColumnIndex("somma"));
        }
        TextImpAssegno.setText(sommaincassi);
        TextImpContanti.setText(sommaincassi);
        
        LinearLayoutAssegno=findViewById(R.id.LinearLayoutAssegno);
        LinearLayoutContanti=findViewById(R.id.LinearLayoutContanti);
        RadioButtonAssegno=findViewById(R.id.RadioButtonAssegno);
        RadioButtonContanti=findViewById(R.id.RadioButtonContanti);
        RadioButtonPOS=findViewById(R.id.RadioButtonPOS);
        
        // Starts in cheque mode: the cheque layout stays visible, the cash/POS layout is hidden,
        // and tipoincasso already holds "A".
        RadioButtonAssegno.setChecked(true);
        LinearLayoutContanti.setVisibility(View.GONE);
        
        TextViewIntestazioneImporto=findViewById(R.id.TextViewIntestazioneImporto);
        
        // In cheque-only mode, hiding the cash and POS options and the print button leaves only
        // the cheque reference path of mIncassaListener reachable.
        if (IncassaAssegnoDaDocumento) {
        	RadioButtonContanti.setVisibility(Button.GONE);
        	RadioButtonPOS.setVisibility(Button.GONE);
        	findViewById(R.id.stampa).setVisibility(Button.GONE);
        }
       
        
        // Each listener acts only on the check event (isChecked true), so the uncheck event from
        // the previously selected button changes nothing; the last checked option decides
        // tipoincasso.
        RadioButtonAssegno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked==true) {
					LinearLayoutContanti.setVisibility(View.GONE);
					LinearLayoutAssegno.setVisibility(View.VISIBLE);
					tipoincasso="A";
				}
			}
        });
        
        // Cash and POS share one layout; only the heading text and the tipoincasso code tell them
        // apart.
        RadioButtonContanti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked==true){
					LinearLayoutAssegno.setVisibility(View.GONE);
					LinearLayoutContanti.setVisibility(View.VISIBLE);
					TextViewIntestazioneImporto.setText("Imp.Contanti");
					tipoincasso="C";
				}
			}
        });
        
        RadioButtonPOS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked==true){
					LinearLayoutAssegno.setVisibility(View.GONE);
					LinearLayoutContanti.setVisibility(View.VISIBLE);
					TextViewIntestazioneImporto.setText("Imp.POS");
					tipoincasso="P";
				}
			}
        });
        
    }

    /**
     * Builds dd/MM/yyyy with zero padding; for example, month index 2 and day 7 give "07/03/"
     * followed by the four-digit year.
     */
    protected void updateDisplay() {
    	int mTmpMonth=mMonth+1;
    	String mTmpMonthString="";
    	if (mTmpMonth<10){
    	   mTmpMonthString="0"+mTmpMonth;	
    	}
    	else
    	{
    	   mTmpMonthString=""+mTmpMonth;	
    	}
    	String mTmpDayString="";
    	if (mDay<10) {
    	   mTmpDayString="0"+mDay;	
    	}
    	else
    	{
    		mTmpDayString=""+mDay;
    	}
    	
        mDateDisplay.setText(
            new StringBuilder()
                    // Month is 0 based so add 1
                    .append(mTmpDayString).append("/")
                    .append(mTmpMonthString).append("/")
                    .append(mYear).append("")                    
                    );
    }
    
    
    
    /**
     * Id 0 opens the date picker on the stored date; any other id opens a 24-hour time picker on
     * mHours and mMinutes.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	if (id==0) {
    		return new DatePickerDialog(this,
            mDateSetListener,
            mYear, mMonth, mDay);
    	}
    	else { 
    		return new TimePickerDialog(this,
    				mTimeSetListener, mHours, mMinutes, true);
    	}
    }

/**
 * Stores the picked date and refreshes the text field, so the next dialog opens on the last chosen
 * date.
 */
protected DatePickerDialog.OnDateSetListener mDateSetListener =
    new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, 
                              int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };
 
protected TimePickerDialog.OnTimeSetListener mTimeSetListener =
 new TimePickerDialog.OnTimeSetListener() {

     public void onTimeSet(TimePicker view, int hour, int minute) {
         mHours=hour;
         mMinutes=minute;
         updateTimeDisplay();
     }
 };

/**
 * Writes hour and minute without padding, so 9 and 5 show as "9:5 ".
 */
protected void updateTimeDisplay() {
 mTimeDisplay.setText(
     new StringBuilder()
             .append(mHours).append(":")
             .append(mMinutes).append(" "));
}
   
    
    /**
     * A cheque needs a non-empty reference (compareTo("") != 0); otherwise a toast is shown and
     * nothing is stored or deleted. After a successful store, the staged rows are deleted so they
     * are not paid twice.
     */
    View.OnClickListener mIncassaListener=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
		  // finish() inside incassa() only asks the activity to close, so the delete and close
		  // lines after the call still run.
		  if (RadioButtonAssegno.isChecked()) {
			 if (TextRifAssegno.getText().toString().compareTo("")!=0) {
			    assegno=true;
			    if (!IncassaAssegnoDaDocumento) {
			      incassa();
			    }
			    else {
			      IncassaAssegnoDaDocumento();	
			    }
			    dbHelper.GenericSql("delete from incassi_temporanei"); 
			    dbHelper.close();
			 }
			 else {
			    MessaggioRifAssegnoObbligatorio();  
			 }
		  }
		  else if(RadioButtonContanti.isChecked()) {
			    incassa();
			    dbHelper.GenericSql("delete from incassi_temporanei");
			    dbHelper.close();
		  }	
		  else if (RadioButtonPOS.isChecked()) {
			  incassa();
			  dbHelper.GenericSql("delete from incassi_temporanei");
			  dbHelper.close();
		  }
		}
    };
    
    /**
     * Same checks as mIncassaListener, but this path always uses incassa(), then prints and
     * archives before it clears the staged rows; stampa() needs the rows still present, and both
     * later steps read the cliente and numdoc left by incassa().
     */
    View.OnClickListener mStampaListener=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
		  if (RadioButtonAssegno.isChecked()) {
			 if (TextRifAssegno.getText().toString().compareTo("")!=0) {
			    assegno=true;
			    incassa();
			    stampa();
			    CopiaRistampa();
			    dbHelper.GenericSql("delete from incassi_temporanei");
			    dbHelper.close();
			 }
			 else {
			    MessaggioRifAssegnoObbligatorio();  
			 }
		  }
		  else if(RadioButtonContanti.isChecked()) {
			  incassa();
			  stampa();
			  CopiaRistampa();
			  dbHelper.GenericSql("delete from incassi_temporanei");
			  dbHelper.close();
		  }	
		  else if(RadioButtonPOS.isChecked()) {
			  incassa();
			  stampa();
			  CopiaRistampa();
			  dbHelper.GenericSql("delete from incassi_temporanei");
			  dbHelper.close();
		  }
		}
    };
    
    View.OnClickListener mBackListener=new View.OnClickListener() {
    	  	public void onClick(View v) {
    		  finish();
    	    }
    };
      
    
    /**
     * Writes a printer command file stampa.dat to external storage. It contains setup commands, a
     * page whose height depends on the number of rows, an optional header file, customer details,
     * one line per staged payment, the payment total and, when enabled, the customer's outstanding
     * total. It then launches an external app with the "finedoc" extra.
     */
    public void stampa() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String datestring = dateformat.format(c.getTime());
        // "dd/MM/yyyy HH:mm" puts the date in characters 0-9 and the time from index 11 on.
        String rdata=datestring.substring(0, 10);
        String rora=datestring.substring(11);
		dbHelper.open();
		try {   
			Cursor c2 = dbHelper.selectincassitemporaneidiversidazero();
			c2.moveToFirst();
			int nrighe=0;
			// Counts the staged rows so the page height can be set before any line is written.
			do
			{
			   nrighe++;	
			} while (c2.moveToNext());
			
		    nrighe+=4;  	
		    // The per-row factor 32 equals the ML 32 line height written below; for example, 3
		    // rows give nrighe 7 and a height of 7*32+448 = 672.
		    int altezzapagina= (nrighe*32)+448;
		   			
			File sdCard = Environment.getExternalStorageDirectory();
			File f = new File (sdCard, "stampa.dat");
			OutputStream os = new FileOutputStream(f); 
			// istruzione per la stampante
			// ogni riga e'un  buffer di byte singolo
			
			byte [] buffer= {'!',' ','U','T','I','L','I','T','I','E','S','\r','\n'};
			os.write(buffer);
			
			// Il timeout e' fisso ad 8 ore
			String sbuffer="TIMEOUT 28800\r\n";
			StringBuffer f2 = new StringBuffer(sbuffer);
			// Each command is turned into bytes with the platform default charset and written
			// right away, so the file keeps the exact order of the commands.
			buffer = f2.substring(0,f2.length()).getBytes();
			os.write(buffer);
		 	
			// istruzioni specifiche di questa stampante
			sbuffer="SETFF 1500 0\r\n";
			f2 = new StringBuffer(sbuffer);
			buffer = f2.substring(0,f2.length()).getBytes();
			os.write(buffer);
			
			sbuffer="PRINT\r\n";
			f2 = new StringBuffer(sbuffer);
			buffer = f2.substring(0,f2.length()).getBytes();
			os.write(buffer);
			
			// comando per la nuova pagina
			sbuffer="! 0 200 200 "+altezzapagina+" 1\r\n";				
			f2 = new StringBuffer(sbuffer);
			buffer = f2.substring(0,f2.length()).getBytes();
			os.write(buffer);
			
			// abilita il multi line
			sbuffer="ML 32\r\n";
			f2 = new StringBuffer(sbuffer);
			buffer = f2.substring(0,f2.length()).getBytes();
			os.write(buffer);
			
			// imposto il font da utilizzare
			sbuffer="TEXT 7 0 0 0\r\n";
			f2 = new StringBuffer(sbuffer);
			buffer = f2.substring(0,f2.length()).getBytes();
			os.write(buffer);
				
			// la prima intestazione la leggo da file di configurazione
			try{
			  // When intestazione.txt exists, its bytes are copied unchanged as the header; the
			  // buffer is sized by available() and filled by a single read.
			  File f4 = new File(Environment.getExternalStorageDirectory(), "intestazione.txt");
			  if (f4.exists()) {
			    InputStream fs = new FileInputStream(f4);
		        byte[] buffer2 = new byte[fs.available()];
		        fs.read(buffer2);
			    os.write(buffer2);
			    fs.close();
			  }
			 } catch (IOException io) {
				throw new RuntimeException(io);
			}
			// finita intestazione
			
			 Cursor cursoreintestazione= dbHelper.selectcliente(cliente);
		     if (cursoreintestazione.moveToFirst()){
            	String clienteragsoc=cursoreintestazione.getString(cursoreintestazione.getColumnIndex("ragsoc"));
            	String clienteindirizzo=cursoreintestazione.getString(cursoreintestazione.getColumnIndex("indirizzo"));
				String clientelocalita=cursoreintestazione.getString(cursoreintestazione.getColumnIndex("localita"));
				String clienteprovincia=cursoreintestazione.getString(cursoreintestazione.getColumnIndex("provincia"));
				String clientecodicefiscale=cursoreintestazione.getString(cursoreintestazione.getColumnIndex("partitaiva"));
				// riga di dettaglio cliente
				sbuffer="   ---------------------------------------------------------------\r\n";
				f2 = new StringBuffer(sbuffer);
				buffer = f2.substring(0,f2.length()).getBytes();
				os.write(buffer);
				
				// riga di dettaglio cliente
				sbuffer="    Cliente:   "+clienteragsoc+"\r\n";
				sbuffer=sbuffer+"               "+clienteindirizzo+"\r\n";
				sbuffer=sbuffer+"               "+clientelocalita+" ("+clienteprovincia+")\r\n";
				sbuffer=sbuffer+"               "+cliente.trim()+"        "+clientecodicefiscale+"\r\n";
				f2 = new StringBuffer(sbuffer);
				buffer = f2.substring(0,f2.length()).getBytes();
				os.write(buffer);
				
				// The customer's own flag; only the exact trimmed value "S" turns on the
				// outstanding total when the global stampasaldo flag is off.
				stampasaldocliente=cursoreintestazione.getString(cursoreintestazione.getColumnIndex("stampasaldo"));
				stampasaldocliente=stampasaldocliente.trim();
			 }
			
			 
             // riga di dettaglio del documento
				sbuffer="   ---------------------------------------------------------------\r\n\r\n";
				sbuffer=sbuffer+"   Incasso sospesi  "+rdata+"\r\n\r\n";
				f2 = new StringBuffer(sbuffer);
				buffer = f2.substring(0,f2.length()).getBytes();
				os.write(buffer);
				
				sbuffer="   Tipo Doc.     Numero Doc.      Data Doc.       Incasso\r\n";
				sbuffer=sbuffer+"   ---------------------------------------------------------------\r\n";
				f2 = new StringBuffer(sbuffer);
				buffer = f2.substring(0,f2.length()).getBytes();
				os.write(buffer);	
				
				double impincasso=0;
				double impincassomod=0;
				
	            // The cursor is rewound after the counting loop so that every row is printed.
	            if(c2.moveToFirst()) {    
					do {
						String numerodoc= c2.getString(c2.getColumnIndex("numdoc"));
						String datadoc= c2.getString(c2.getColumnIndex("datadoc"));
						String tipodoc= c2.getString(c2.getColumnIndex("tipodoc"));
						String suffdoc= c2.getString(c2.getColumnIndex("suffdoc"));
						c2.getDouble(c2.getColumnIndex("impinc"));
						impincassomod=c2.getDouble(c2.getColumnIndex("impincadigitato"));
						
						// The printed total adds up impincadigitato, the amount as typed, while
						// incassa() stores a total built from impinc.
						impincasso=impincasso+impincassomod;
						
						// Columns are placed by fixed spacing: type, suffix/number, 9 spaces,
						// document date, 3 spaces, then the amount with %9.2f, which uses the
						// default locale, so the decimal separator can be a comma.
						sbuffer="       "+tipodoc+"           "+suffdoc+"/"+numerodoc+"";
                    	int spacelen=9;
                    	int spacelen2=3;
	                    for (int j=0; j<spacelen; j++ ) {
	                    	sbuffer=sbuffer+" ";
	                   	}
	                    sbuffer=sbuffer+datadoc;
	                	for (int j=0; j<spacelen2; j++ ) {
	                   	   sbuffer=sbuffer+" ";
	                    }
	                	String importoformattato = String.format("%9.2f", impincassomod);
	                    sbuffer=sbuffer+importoformattato+"\r\n";
	                    
	                    f2 = new StringBuffer(sbuffer);
						buffer = f2.substring(0,f2.length()).getBytes();
						os.write(buffer);						
					}
					while (c2.moveToNext());
	            }
	            	
	            sbuffer="   ---------------------------------------------------------------\r\n";
	            String importoformattato = String.format("%9.2f", impincasso);
	            sbuffer=sbuffer+"                                INCASSO TOTALE "+importoformattato+"\r\n";
	            f2 = new StringBuffer(sbuffer);
				buffer = f2.substring(0,f2.length()).getBytes();
				os.write(buffer);
                
				Cursor c3=dbHelper.selectsospesi(cliente.trim());
		 	            
		 	    // The outstanding balance is rebuilt from every open item of the customer: a "+"
		 	    // item adds impsosp minus impinc, and any other sign does the reverse. For
		 	    // example, a "+" item of 100 with 30 paid and a "-" item of 20 unpaid give 70 - 20
		 	    // = 50.
		 	    double sospeso=0;
		 	    if (c3.moveToFirst()) {
		 	    	do {
		 	    	   double impsoldo=c3.getDouble(c3.getColumnIndex("impsosp"));
		 	    	   String datascad=c3.getString(c3.getColumnIndex("datascad"));
		 	    	   double impsoldoinc=c3.getDouble(c3.getColumnIndex("impinc"));
		 	    	   String segnosoldo = c3.getString(c3.getColumnIndex("segnososp"));
					   if (segnosoldo.equals("+")) {
						 
						   sospeso=sospeso+impsoldo;
						   sospeso=sospeso-impsoldoinc;
					   }
					   else
					   {
						   sospeso=sospeso-impsoldo;
						   sospeso=sospeso+impsoldoinc;
					   }
		 	    						    
		 	    	} 
		 	    	while (c3.moveToNext());
		 	    }
		 	    
		 	   if (stampasaldocliente.equals("S") || stampasaldo) {
		 		 importoformattato = String.format("%9.2f", sospeso);
		 		 sbuffer="                                SOSPESO TOTALE "+importoformattato+"\r\n";
				 f2 = new StringBuffer(sbuffer);
				 buffer = f2.substring(0,f2.length()).getBytes();
				 os.write(buffer);
		 	   }
				// chiudo il blocco multiriga
				sbuffer="ENDML\r\n";
				f2 = new StringBuffer(sbuffer);
				buffer = f2.substring(0,f2.length()).getBytes();
				os.write(buffer);
				
				// Without the noblackmark setting, a FORM command ends the page before the final
				// PRINT.
				if (noblackmark==false) {
				   // fine pagina
				   sbuffer="FORM\r\n";
				   f2 = new StringBuffer(sbuffer);
				   buffer = f2.substring(0,f2.length()).getBytes();
				   os.write(buffer);
				}
				
				 //stampa effettiva
				sbuffer="PRINT\r\n";
				f2 = new StringBuffer(sbuffer);
				buffer = f2.substring(0,f2.length()).getBytes();
				os.write(buffer);
				os.close();
		   		
		} catch (IOException io) {
			throw new RuntimeException(io);
		}
		
		try
		{
			PackageManager manager = this.getPackageManager();
		    // When the app with that package name is not installed, the launch intent is null and
		    // no app is started; the print file is still written.
		    Intent i= manager.getLaunchIntentForPackage("com.example.android.BluetoothChat");
		    if (i != null) {
		    	i.putExtra("finedoc", "finedoc");
		    	startActivity(i);
			}
		}
		catch (Exception e){
			throw new RuntimeException(e);
		}
		
	}
    
    /**
     * For each staged row, it updates the matching row in sospesi (by numdoc, tipodoc, suffdoc and
     * datadoc) with the paid amount, today's date and the payment sign. It then adds an incasso
     * record that carries the cheque fields and tipoincasso, adds impinc to a running total, and
     * at the end saves the total to preferences and finishes. With no staged rows, it saves "0.0"
     * or "0.00", depending on the API branch.
     */
    public void incassa() {
		String tmpcodpartita;
		String tmpimpsosp;
		cursor = dbHelper.selectincassitemporaneidiversidazero();
		boolean righe=cursor.moveToFirst();
		Calendar c4 = Calendar.getInstance();
		SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String datestring = dateformat.format(c4.getTime());
        String rdata=datestring.substring(0, 10);
        double totale=0;
		
		if (righe) do {
		  // cliente and numdoc are fields, so after the loop they hold the last row's values,
		  // which stampa() and CopiaRistampa() use.
		  cliente = cursor.getString(cursor.getColumnIndex("codclie"));
		  tmpcodpartita = cursor.getString(cursor.getColumnIndex("codpartita"));
		  String tipodoc = cursor.getString(cursor.getColumnIndex("tipodoc"));
		  String suffdoc = cursor.getString(cursor.getColumnIndex("suffdoc"));
		  numdoc = cursor.getString(cursor.getColumnIndex("numdoc"));
		  String datadoc = cursor.getString(cursor.getColumnIndex("datadoc"));
		  tmpimpsosp = cursor.getString(cursor.getColumnIndex("impsosp"));
		  String impsoldoinc = cursor.getString(cursor.getColumnIndex("impinc"));
		  String modimpinc = cursor.getString(cursor.getColumnIndex("impincadigitato"));
		  String status= cursor.getString(cursor.getColumnIndex("segnososp"));
		  String statusinc= cursor.getString(cursor.getColumnIndex("segnoinc"));
		  try{
		    // A failure to read impinc as a double is caught, and that row is left out of the
		    // total.
		    totale=totale+cursor.getDouble(cursor.getColumnIndex("impinc"));
		  }
		  catch (Exception e){
		     e.toString();	  
		  }
		  
		  String importoincasso;
		  // Without a cheque, the cheque inputs are cleared first, so the text read for
		  // appendincasso below is empty; with a cheque, the whole staged sum is stored as the
		  // cheque amount on every row.
		  if (assegno==false) {
		    TextRifAssegno.setText("");
		    TextDataAssegno.setText("");
		    TextFirmatario.setText("");
		    TextIntestatario.setText("");
		    TextABICAB.setText("");
		    importoincasso="";
		  }
		  else {
		    importoincasso=sommaincassi;
		  }
		  
		  try{
		     // Each value is passed through raddoppiaApici because it is placed between single
		     // quotes in the SQL text.
		     dbHelper.GenericSql("UPDATE sospesi SET impinc ='"+raddoppiaApici(impsoldoinc)+"', datainc='"+raddoppiaApici(rdata)+"', segnoinc='"+raddoppiaApici(statusinc)+"' WHERE numdoc='"+raddoppiaApici(numdoc)+"' and tipodoc='"+raddoppiaApici(tipodoc)+"' and suffdoc='"+raddoppiaApici(suffdoc)+"' and datadoc='"+raddoppiaApici(datadoc)+"'");
	         dbHelper.appendincasso(cliente, datadoc, numdoc, tipodoc, suffdoc, status, tmpimpsosp, "", rdata, status, modimpinc, "", TextRifAssegno.getText().toString(), TextDataAssegno.getText().toString(), "", "", tmpcodpartita, "", "", TextABICAB.getText().toString(), TextIntestatario.getText().toString(), TextFirmatario.getText().toString(), importoincasso, "", tipoincasso);
		  }
		  catch (Exception e){
			throw new RuntimeException(e);
		  }
		  
		} while (cursor.moveToNext());
		
		// Other screens can read SospesiPagati and the "S" flag from the "Preferenze" file;
		// commit() writes them before finish().
		SharedPreferences.Editor editor= getSharedPreferences("Preferenze", MODE_PRIVATE).edit();
		// stampo due decimali
		editor.putString("SospesiPagati", StampaDueDecimali(totale));
		editor.putString("FlagSospesiPagati", "S");
		editor.commit();
		
		finish();
	}
    
    /**
     * Returns the total as text with a dot as the decimal separator; the method used depends on
     * the API level.
     */
    String StampaDueDecimali(double totale) {
    	String totale_da_restituire="";
    	if (Build.VERSION.SDK_INT<=26) {
 		       // On API 26 and lower, rounds half up to cents by truncating: 12.345+0.005 = 12.35,
 		       // times 100 is 1235, so the result
 		       // is "12.35". String.valueOf drops trailing zeros, so 12.5 gives "12.5", not
 		       // "12.50".
 		       int tot=(int)((totale+0.005)*100.0);
 		       double arrotondato=(double)tot;
 		       totale_da_restituire=String.valueOf(arrotondato/100.0);
 		}
 		else  {
 			// su versioni di android successive alla API 26
 			DecimalFormat df = new DecimalFormat();
 			// "#######0.00" always gives two decimals, so 12.5 gives "12.50"; the comma replace
 			// turns a locale separator like "12,50" into "12.50".
 			df.applyPattern("#######0.00");
 			df.setGroupingUsed(true);
 			String toReadable = df.format(totale);
 		    toReadable=toReadable.replace(",", ".");
 		    totale_da_restituire=toReadable;
 		}
    	return totale_da_restituire;
    }
    
    // raddoppia gli apici per usare il valore dentro una stringa SQL
    String raddoppiaApici(String valore) {
    	// Null passes through unchanged, so string concatenation in the SQL turns it into the text
    	// null between quotes.
    	if (valore==null) {
    		return null;
    	}
    	// Doubling each quote keeps the value inside an SQL literal, so ab'c becomes ab''c.
    	return valore.replace("'", "''");
    }
    
    
    /**
     * Cheque-only path: for each staged row, it marks the staged rows as paid with the cheque
     * amount and today's date, and adds an incasso record with amount "0.0", the codoperinc of the
     * row and the cheque details. It does not update sospesi and does not store a total in
     * preferences.
     */
    public void IncassaAssegnoDaDocumento() {
		String tmpdatadoc;
		String tmptipodoc;
		String tmpsuffdoc;
		String tmpsegnososp;
		String tmpcodoperinc;
		
		cursor = dbHelper.selectincassitemporaneidiversidazero();
		
		boolean righe=cursor.moveToFirst();
		Calendar c4 = Calendar.getInstance();
		SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String datestring = dateformat.format(c4.getTime());
        String rdata=datestring.substring(0, 10);
        
		if (righe) do {
		  cliente = cursor.getString(cursor.getColumnIndex("codclie"));
		  
		  tmptipodoc = cursor.getString(cursor.getColumnIndex("tipodoc"));
		  tmpsuffdoc = cursor.getString(cursor.getColumnIndex("suffdoc"));
		  numdoc = cursor.getString(cursor.getColumnIndex("numdoc"));
		  tmpdatadoc = cursor.getString(cursor.getColumnIndex("datadoc"));
		  cursor.getString(cursor.getColumnIndex("impsosp"));
		  cursor.getString(cursor.getColumnIndex("impinc"));
		  cursor.getString(cursor.getColumnIndex("impincadigitato"));
		  tmpsegnososp = cursor.getString(cursor.getColumnIndex("segnososp"));
		  String statusinc= cursor.getString(cursor.getColumnIndex("segnoinc"));
		  tmpcodoperinc = cursor.getString(cursor.getColumnIndex("codoperinc"));
		 
		  String importoincasso;
		  if (assegno==false) {
		    TextRifAssegno.setText("");
		    TextDataAssegno.setText("");
		    TextFirmatario.setText("");
		    TextIntestatario.setText("");
		    TextABICAB.setText("");
		    importoincasso="";
		  }
		  else {
		    importoincasso=sommaincassi;
		  }
		  
		  try{
			  // The UPDATE has no WHERE clause, so each pass sets impinc, datainc and segnoinc='+'
			  // on every row of incassi_temporanei.
			  dbHelper.GenericSql("UPDATE incassi_temporanei SET impinc ='"+raddoppiaApici(importoincasso)+"', datainc='"+raddoppiaApici(rdata)+"', segnoinc='+' ");
			  dbHelper.appendincasso(cliente, tmpdatadoc, numdoc, tmptipodoc, tmpsuffdoc, "", "", "", rdata,  tmpsegnososp, "0.0", tmpcodoperinc, TextRifAssegno.getText().toString(), TextDataAssegno.getText().toString(), "", "", "", "", "", TextABICAB.getText().toString(), TextIntestatario.getText().toString(), TextFirmatario.getText().toString(), importoincasso, "", tipoincasso);
     
		  }
		  catch (Exception e){
			throw new RuntimeException(e);
		  }
		  
		} while (cursor.moveToNext());
		
		finish();
	}
    
    /**
     * Copies stampa.dat into the "Tentata Vendita/Stampe" folder under a name built from the
     * customer code, "_INCASSO_", numdoc and a "dd.MM.yyyy_HH.mm" timestamp. If stampa.dat does
     * not exist, nothing is copied.
     */
    void CopiaRistampa(){
	  	File sdCard = Environment.getExternalStorageDirectory();
	  	try {
		  File ftmp1=new File(sdCard , "stampa.dat");
		  if (ftmp1.exists()) {
		    //lettura file  
		    InputStream fs = new FileInputStream(ftmp1);
		    int disponibili=fs.available();
		    byte[] buffer2 = new byte[disponibili]; 
		    fs.read(buffer2);
		    // The bytes go through a String and back with the default charset before they are
		    // written to the copy.
		    String strbuffer=new String(buffer2);
		    StringBuffer f3 = new StringBuffer(strbuffer);
		    byte[] buffer=f3.substring(0,f3.length()).getBytes();	
		    fs.close();  
		    
		    // creare cartelle Tentata Vendita  e Stampe se non esiste
		    Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy_HH.mm");
			String formattedDate = df.format(c.getTime());	
			// After padRight with width 50, the code is cut to its first 10 characters, which
			// gives a file name prefix of fixed length; the shortened value is also written back
			// into cliente.
			cliente=NuovaTrasmissione.padRight(cliente, 50);
			cliente=cliente.substring(0, 10);
		      
		    File file2 = new File(Environment.getExternalStorageDirectory()+File.separator+"Tentata Vendita"+File.separator+"Stampe");
		    // mkdirs() creates both nested folders when they are missing.
		    if( !file2.exists() && !file2.isDirectory() )
		    {
		      file2.mkdirs();
		    }
		    
		    // scrittura del buffer su nuovo file
	  	    ftmp1=new File(file2 , cliente+"_INCASSO_" +numdoc+"_"+formattedDate);
	  	    OutputStream os = new FileOutputStream(ftmp1); 
	  	    
  	        byte[] buffer3= new byte[disponibili];
  	        try {
               File sdCard2 = Environment.getExternalStorageDirectory();
               File ftmp12=new File(sdCard2 , "stampa.dat");
               // The source file is checked again before the write; the stream is closed only
               // inside this branch.
               if (ftmp12.exists()) {
  	             os.write(buffer);
  	             os.close();
               }
  	        } catch (IOException io) {
	              throw new RuntimeException(io);
  	        }
	        
		  } // fine if file stampa.dat esiste
	  	} catch (IOException io) {
	      throw new RuntimeException(io);
	    }
    }
    
    /**
     * Shown when the cheque option is selected but the cheque reference is empty, blocking both
     * the incassa and stampa paths.
     */
    void MessaggioRifAssegnoObbligatorio(){
    	  Toast toast =  Toast.makeText(this, "Inserire riferimento assegno per procedere.", Toast.LENGTH_LONG); 
          toast.show();
    }

}
