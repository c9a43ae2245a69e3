/*
 * Builds a printable summary of collections and hands it to another app. onCreate reads the first
 * identificativi row (operator code, terminal, plate, noblackmark flag) and the agent's surname
 * into fields. It then calls stampa, which counts output lines from two database queries and
 * writes a printer command stream to stampa.dat in external storage: a header, per-client document
 * lines and a grand total. Finally EseguiStampa launches the other app. The database stays open
 * from the start of onCreate until after both calls, so stampa depends on onCreate having opened
 * dbHelper and filled the header fields first.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RiepilogoIncassi extends Activity
{

    /**
     * Opened and closed within onCreate; stampa runs all its queries through it, so it is only
     * usable between those two calls.
     */
    private DbAdapter dbHelper;
    private Cursor cursor;
    private Cursor cursoridentificativi;
    private Cursor cursormovimenti;

    /**
     * Header values filled by onCreate from the identificativi row and read by stampa; they keep
     * these empty or false defaults when no row exists.
     */
    String codoperatore="";
    String agente="";
    String targa="";
    String terminale="";
    boolean noblackmark=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        TextView intestazioneloading = findViewById(R.id.TextViewIntestazioneLoading);
        intestazioneloading.setText("Elaborazione riepilogo incassi in corso...");

        dbHelper = new DbAdapter(this);
        dbHelper.open();

        cursoridentificativi=dbHelper.selectidentificativi();
        // Only the first row is used. With no row, nothing is printed or launched and finish is
        // not called, so the loading layout stays on screen.
        if (cursoridentificativi.moveToFirst())
        {
            codoperatore=cursoridentificativi.getString(cursoridentificativi.getColumnIndex("codoperatore"));
            Cursor ageneteletto=dbHelper.selectagente(codoperatore);
            // When no agent matches the operator code, agente stays empty and later prints as
            // thirty spaces.
            if (ageneteletto.moveToFirst())
            {
                agente=ageneteletto.getString(ageneteletto.getColumnIndex("cognome"));
            }
            ageneteletto.close();
            terminale=cursoridentificativi.getString(cursoridentificativi.getColumnIndex("terminale"));
            targa=cursoridentificativi.getString(cursoridentificativi.getColumnIndex("targa"));

            // Only the value 1 turns the flag on; any other value keeps the FORM line in the print
            // job.
            if (cursoridentificativi.getInt(cursoridentificativi.getColumnIndex("noblackmark"))==1)
            {
                noblackmark=true;
            }

            // The file must be fully written before the other app is launched. finish does not
            // stop the rest of onCreate, so the cursor and database below are still closed.
            stampa();
            EseguiStampa();
            finish();
        }
        cursoridentificativi.close();
        dbHelper.close();
    }

    public void stampa()
    {

        final Calendar CalendarPre = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // The pattern yields day/month/year, a space, then hours:minutes, so the first ten
        // characters are the date and the text from index 11 is the time; only the full string is
        // printed in the header.
        String OrarioInvioText=sdf.format(CalendarPre.getTime());
        String Datainvio=OrarioInvioText.substring(0,10);
        String Oraminutiinvio=OrarioInvioText.substring(11);

        // Count the printed lines to size the label height
        int numerolineeriepilogo=0;
        // Each row of the headed query counts as six lines whatever its tipodoc, plus nine fixed
        // lines for header and total; with no rows the count is still 9.
        Cursor righettisostempa= dbHelper.selectriepilogoincassitestate();
        {
            numerolineeriepilogo=numerolineeriepilogo+(righettisostempa.getCount()*6);
            numerolineeriepilogo=numerolineeriepilogo+9;
        }
        righettisostempa.close();

        // This loop mirrors the printing pass. Rows with tipodoc W, A or Z are skipped. A row
        // whose client code differs from the previous counted row adds five lines (separators,
        // name, column titles and the row), and a repeat adds one. Example: two headed rows plus
        // earlier rows for clients A, A, B give 12+9+5+1+5 = 32 lines.
        Cursor righettiinsostempa= dbHelper.selectriepilogoincassiprecedenti();
        if (righettiinsostempa.moveToFirst())
        {
            String clientemem="";
            do{
                String tipodoc =righettiinsostempa.getString(righettiinsostempa.getColumnIndex("tipodoc"));
                if (tipodoc.compareTo("W")!=0 && tipodoc.compareTo("A")!=0 && tipodoc.compareTo("Z")!=0)
                {
                    String procodcliente=righettiinsostempa.getString(righettiinsostempa.getColumnIndex("codclie"));
                    String proragsoc=righettiinsostempa.getString(righettiinsostempa.getColumnIndex("cliente"));

                    if (!clientemem.equals(procodcliente))
                    {
                        numerolineeriepilogo=numerolineeriepilogo+5;
                    }
                    else{
                        numerolineeriepilogo++;
                    }
                    clientemem=procodcliente;
                }
            }while (righettiinsostempa.moveToNext());
        }
        righettiinsostempa.close();

        try {
            File root = Environment.getExternalStorageDirectory();
            File filestampa = new File(root, "stampa.dat");
            // FileOutputStream replaces any previous stampa.dat, so each run leaves only the
            // latest summary.
            FileOutputStream writer = new FileOutputStream(filestampa);

            String stringadastampare="";
            stringadastampare=stringadastampare+"! UTILITIES\r\n";
            stringadastampare=stringadastampare+"TIMEOUT 28800\r\n";
            stringadastampare=stringadastampare+"IN-MILLIMETERS\r\n";
            stringadastampare=stringadastampare+"SETFF 200 0\r\n";
            stringadastampare=stringadastampare+"PRINT\r\n";
            // The fourth value is the label height: counted lines times 32, matching the ML 32
            // line height below, so 32 lines give 1024.
            stringadastampare=stringadastampare+"! 0 200 200 " + (numerolineeriepilogo*32) + " 1\r\n";
            stringadastampare=stringadastampare+"JOURNAL\r\n";
            stringadastampare=stringadastampare+"ML 32\r\n";
            stringadastampare=stringadastampare+"TEXT 7 0 0 0\r\n";

            // Padding to 50 before cutting to 30 keeps substring from failing on short names and
            // truncates long ones, so the header always gets exactly 30 characters.
            agente=padRight(agente,50);
            agente=agente.substring(0,30);
            stringadastampare=stringadastampare+"   Terminale N. "+terminale+" Agente : "+codoperatore+" "+agente+"                    \r\n";

            stringadastampare=stringadastampare+"   Targa : "+targa+"   Data: " +OrarioInvioText+"\r\n\r\n";

            stringadastampare=stringadastampare+"   RIEPILOGO INCASSI\r\n\r\n";


            String tipodoc="";
            String clientemem="";
            String procodcliente="";
            String proragsoc="";
            double totaleinc=0;
            String datadoc="";
            String tipodocdoc="";
            double totdapagare=0;
            double totincassato=0;
            String numdoc="";
            String dataemissione="";
            String oraemissione="";
            String datainc="";
            // Same query and filter as the counting pass. Rows are grouped under one client header
            // only while consecutive rows share the client code, since clientemem remembers just
            // the previous code.
            Cursor ricercacliente=dbHelper.selectriepilogoincassiprecedenti();
            if (ricercacliente.moveToFirst())
            {
                do {
                    tipodoc = ricercacliente.getString(ricercacliente.getColumnIndex("tipodoc"));

                    if (tipodoc.compareTo("W")!=0 && tipodoc.compareTo("A")!=0 && tipodoc.compareTo("Z")!=0)
                    {

                        procodcliente=ricercacliente.getString(ricercacliente.getColumnIndex("codclie"));
                        proragsoc=padRight(ricercacliente.getString(ricercacliente.getColumnIndex("cliente")),50);
                        // Same pad-then-cut step as the agent name, fixing the company name at 45
                        // characters.
                        proragsoc=proragsoc.substring(0,45);

                        if (!clientemem.equals(procodcliente))
                        {
                            stringadastampare=stringadastampare+"   ---------------------------------------------------------------\r\n";
                            stringadastampare=stringadastampare+"   "+procodcliente+" "+proragsoc+"\r\n";
                            stringadastampare=stringadastampare+"   ---------------------------------------------------------------\r\n";
                            stringadastampare=stringadastampare+"   DATA DOC.  TIPO  NUM.DOC.  IM.SOSPESO  IM.INCASSATO  DATA INC.\r\n";
                            clientemem=procodcliente;
                        }

                        datadoc=ricercacliente.getString(ricercacliente.getColumnIndex("datadoc"));

                        numdoc=ricercacliente.getString(ricercacliente.getColumnIndex("numdoc"));
                        // Zero-padding to 10 then keeping the last 6 characters: "123" becomes
                        // "0000000123" and then "000123"; longer numbers lose their leading
                        // digits.
                        numdoc=IntpadLeft(numdoc,10);
                        numdoc=numdoc.substring(numdoc.length() - 6);
                        tipodocdoc="";
                        // Only F, B, G and T get a six-character type column; any other type gets
                        // none, which shifts the rest of that line six characters left.
                        if (tipodoc.compareTo("F")==0)
                        {
                            tipodocdoc=" F    ";
                        }
                        if (tipodoc.compareTo("B")==0)
                        {
                            tipodocdoc=" B    ";
                        }
                        if (tipodoc.compareTo("G")==0)
                        {
                            tipodocdoc=" G    ";
                        }
                        if (tipodoc.compareTo("T")==0)
                        {
                            tipodocdoc=" T    ";
                        }
                        numdoc=tipodocdoc+numdoc;

                        totdapagare=ricercacliente.getDouble(ricercacliente.getColumnIndex("impsosp"));
                        totincassato=ricercacliente.getDouble(ricercacliente.getColumnIndex("impinc"));
                        // Running total of collected amounts over both queries; it feeds the
                        // TOTALE INCASSO line.
                        totaleinc=totaleinc+totincassato;

                        // Amounts are right-aligned by padding to 50 and keeping the last 10
                        // characters (13 for the collected amount). For example, 12.5 becomes
                        // "12.50" with five leading spaces; wider values lose their leftmost
                        // characters.
                        String totdapagarestring=padLeft(StampaDueDecimali(totdapagare) ,50);
                        totdapagarestring=totdapagarestring.substring(totdapagarestring.length() - 10);

                        String totincassatostring=padLeft(StampaDueDecimali(totincassato),50);
                        totincassatostring=totincassatostring.substring(totincassatostring.length() - 13);

                        datainc=ricercacliente.getString(ricercacliente.getColumnIndex("datainc"));
                        stringadastampare=stringadastampare+"   "+datadoc+" "+numdoc+" "+totdapagarestring+" "+totincassatostring+"     "+datainc+"\r\n";

                    }

                }while (ricercacliente.moveToNext());
            }
            ricercacliente.close();

            // Headed documents: unlike the first pass, every row prints its own client header
            // using the delivery code codconsegna, and its line ends with a blank line.
            Cursor ricercateste=dbHelper.selectriepilogoincassitestate();
            if (ricercateste.moveToFirst())
            {
                do {

                    tipodoc=ricercateste.getString(ricercateste.getColumnIndex("tipodoc"));

                    if (tipodoc.compareTo("W")!=0 && tipodoc.compareTo("A")!=0 && tipodoc.compareTo("Z")!=0)
                    {

                        procodcliente=ricercateste.getString(ricercateste.getColumnIndex("codconsegna"));
                        proragsoc=padRight(ricercateste.getString(ricercateste.getColumnIndex("cliente")),50);
                        proragsoc=proragsoc.substring(0,45);




                        stringadastampare=stringadastampare+"   ---------------------------------------------------------------\r\n";
                        stringadastampare=stringadastampare+"   "+procodcliente+" "+proragsoc+"\r\n";
                        stringadastampare=stringadastampare+"   ---------------------------------------------------------------\r\n";
                        stringadastampare=stringadastampare+"   DATA DOC.  TIPO  NUM.DOC.  IM.SOSPESO  IM.INCASSATO  DATA INC.\r\n";

                        numdoc=ricercateste.getString(ricercateste.getColumnIndex("numdoc"));
                        numdoc=IntpadLeft(numdoc,10);
                        numdoc=numdoc.substring(numdoc.length() - 6);
                        tipodocdoc="";
                        if (tipodoc.compareTo("F")==0)
                        {
                            tipodocdoc=" F    ";
                        }
                        if (tipodoc.compareTo("B")==0)
                        {
                            tipodocdoc=" B    ";
                        }
                        if (tipodoc.compareTo("G")==0)
                        {
                            tipodocdoc=" G    ";
                        }
                        if (tipodoc.compareTo("T")==0)
                        {
                            tipodocdoc=" T    ";
                        }
                        numdoc=tipodocdoc+numdoc;

                        totdapagare=ricercateste.getDouble(ricercateste.getColumnIndex("totdapagare"));
                        totincassato=ricercateste.getDouble(ricercateste.getColumnIndex("totincassato"));
                        totaleinc=totaleinc+totincassato;


                        String totdapagarestring=padLeft(StampaDueDecimali(totdapagare) ,50);
                        totdapagarestring=totdapagarestring.substring(totdapagarestring.length() - 10);

                        String totincassatostring=padLeft(StampaDueDecimali(totincassato),50);
                        totincassatostring=totincassatostring.substring(totincassatostring.length() - 13);

                        dataemissione=ricercateste.getString(ricercateste.getColumnIndex("dataemissione"));
                        oraemissione=ricercateste.getString(ricercateste.getColumnIndex("oraemissione"));


                        // The emission date fills both the document date column and the collection
                        // date column.
                        stringadastampare=stringadastampare+"   "+dataemissione+" "+numdoc+" "+totdapagarestring+" "+totincassatostring+"     "+dataemissione+"\r\n\r\n";

                    }

                }while (ricercateste.moveToNext());
            }
            ricercateste.close();

            stringadastampare=stringadastampare+"   ---------------------------------------------------------------\r\n";

            // The total uses the same 10-character right alignment as the outstanding amounts.
            String totaleincstring=padLeft(StampaDueDecimali(totaleinc),50);
            totaleincstring=totaleincstring.substring(totaleincstring.length() - 10);
            stringadastampare=stringadastampare+"\r\n                           TOTALE INCASSO"+totaleincstring+"\r\n";

            stringadastampare=stringadastampare+"ENDML\r\n";
            // When the noblackmark flag read in onCreate is set, the FORM command is left out.
            if (noblackmark==false)
            {
                stringadastampare=stringadastampare+"FORM\r\n";
            }
            stringadastampare=stringadastampare+"PRINT\r\n";

            // getBytes encodes with the platform default charset.
            byte [] buffer = stringadastampare.getBytes();
            writer.write(buffer);

            writer.close();

        } catch (IOException e) {
            // Any write failure is rethrown unchecked, which stops onCreate before EseguiStampa
            // runs.
            throw new RuntimeException(e);
        }
    }

    public void EseguiStampa() {

        try {
            // getLaunchIntentForPackage returns null when that package is not installed; then
            // nothing is launched and onCreate still finishes.
            Intent intent3 = this.getPackageManager().getLaunchIntentForPackage("com.example.android.BluetoothChat");

            if (intent3 != null) {
                startActivity(intent3);
            }


        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * String.format pads with spaces to width n but never truncates, which is why callers cut the
     * result with substring.
     */
    public static String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }

    public static String padLeft(String s, int n) {
        return String.format("%1$" + n + "s", s);
    }

    public static String IntpadRight(String s, int n) {
        String padda= String.format("%1$-" + n + "s", s);
        padda=padda.replace(' ', '0');

        return padda;
    }

    /**
     * Replaces every space with '0', including any inside s, not just the padding.
     */
    public static String IntpadLeft(String s, int n) {

        String padda= String.format("%1$" + n + "s", s);
        padda=padda.replace(' ', '0');

        return padda;
    }



    /**
     * These formatters use the default locale's symbols, so replacing "," with "." forces a dot
     * decimal separator. For example, 12.5 in an Italian locale yields "12,500" and then "12.500".
     */
    String StampaTreDecimali(double importo)
    {
        DecimalFormat mFormat = new DecimalFormat();
        mFormat.applyPattern("#######0.000");

        mFormat.setGroupingUsed(true);
        String restituzione=mFormat.format(importo);
        restituzione=restituzione.replace(",", ".");
        return restituzione;
    }

    String StampaZeroDecimali(double importo)
    {
        DecimalFormat mFormat = new DecimalFormat();
        mFormat.applyPattern("#######0");

        mFormat.setGroupingUsed(true);
        String restituzione=mFormat.format(importo);
        restituzione=restituzione.replace(",", ".");
        return restituzione;
    }


    /**
     * At least one integer digit and exactly two decimals, so 0.5 gives "0.50"; stampa formats
     * every amount and the total with it.
     */
    String StampaDueDecimali(double importo)
    {
        DecimalFormat mFormat = new DecimalFormat();
        mFormat.applyPattern("#######0.00");


        mFormat.setGroupingUsed(true);
        String restituzione=mFormat.format(importo);
        restituzione=restituzione.replace(",", ".");
        return restituzione;
    }


}
