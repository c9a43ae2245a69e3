/*
 * Closes a document staged in TEMP. It takes the totals and context from RiepilogoDocumento's
 * extras and from the identificativi and customer rows, then asks the amount collected and the
 * payment kind. On confirmation chiudidocumento numbers the document, or reuses a revised order's
 * number, and recomputes the VAT totals. It writes testa, righe, note and any sospesi row, moves
 * stock through movimenta, prints through stampa and CopiaRistampa, empties TEMP and notetemp and
 * returns to detcliente. A cheque is then handed to incassasospesi through incassi_temporanei.
 * calcolaTotali fills the totals arrays that appendtesta and stampa read, so it must run before
 * both.
 */
package minomex.tentatavendita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Closes the sale document built in TEMP: asks the amount collected and how it was paid (C cash,
 * A cheque, P POS), numbers the document, writes testa, righe, note, sospesi and stock, prints it
 * and empties TEMP. It is the inverse of annullodocumento's cancel.
 */
public class incasso extends Activity {
	private DbAdapter dbHelper;
	/**
	 * codfatt starts as the customer and is replaced in onCreate by a billing code when the
	 * customer row has one.
	 */
	String cliente="", codfatt="", tipodoc="", agente="", targa="", terminale="", suffisso="";
	String condpag="", esenziva="", codagente="", piva="", tipoincasso="C";
	int codoperatore=0;
	int numdoc=0;
	/**
	 * Signed total; it is negative when the document pays money back, and several branches below
	 * test that sign.
	 */
	double totdapagare=0;
	double totincassato=0;
	double TotaleColli=0;
	/**
	 * Five VAT slots, each holding one rate, filled in order of first appearance by calcolaTotali.
	 */
	double imponibile[]=new double [5];
	int iva[]=new int [5];
	double imposte[]=new double [5];
	double impoOmaggio[]=new double [5];
	double totomaggio=0;
	double totsconto=0;
	/**
	 * Defaults to 1; document types other than T, B, G, F and O keep it.
	 */
	int copie=1;
	boolean numerazioneseparata=false, lottoopzionale=false, noblackmark=false, codiceesteso=false;
	/**
	 * Set by chiudidocumento when TEMP holds lines of an order that already has a number.
	 */
	boolean stampepercodice=false, stampaordine=false, revisione=false;

	EditText TextIncasso;
	RadioButton RadioButtonContanti, RadioButtonAssegno, RadioButtonPOS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incasso);

		findViewById(R.id.indietro).setOnClickListener(mIndietroListener);
		findViewById(R.id.note).setOnClickListener(mNoteListener);
		findViewById(R.id.conferma).setOnClickListener(mConfermaListener);
		TextIncasso=findViewById(R.id.TextIncasso);
		RadioButtonContanti=findViewById(R.id.RadioButtonContanti);
		RadioButtonAssegno=findViewById(R.id.RadioButtonAssegno);
		RadioButtonPOS=findViewById(R.id.RadioButtonPOS);
		// Cash is preselected, so confirming without choosing records C.
		RadioButtonContanti.setChecked(true);

		// RiepilogoDocumento sends every value as text except totdapagare.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cliente=extras.getString("codcons").trim();
			totdapagare=extras.getDouble("totdapagare");
			// codoperatore and TotaleColli arrive as text and are parsed here.
			codoperatore=Integer.parseInt(extras.getString("codoperatore").trim());
			agente=extras.getString("agente");
			targa=extras.getString("targa");
			tipodoc=extras.getString("tipodoc");
			TotaleColli=Double.parseDouble(extras.getString("TotaleColli"));
		}

		dbHelper = new DbAdapter(this);
		dbHelper.open();

		Cursor c = dbHelper.selectidentificativi();
		if (c.moveToFirst()) {
			terminale=c.getString(c.getColumnIndex("terminale"));
			suffisso=c.getString(c.getColumnIndex("suffissodocumento"));
			numerazioneseparata=c.getInt(c.getColumnIndex("numerazioneseparata"))==1;
			lottoopzionale=c.getInt(c.getColumnIndex("lottoopzionale"))==1;
			noblackmark=c.getInt(c.getColumnIndex("noblackmark"))==1;
			codiceesteso=c.getInt(c.getColumnIndex("codiceesteso"))==1;
			stampepercodice=c.getInt(c.getColumnIndex("stampepercodice"))==1;
			stampaordine=c.getInt(c.getColumnIndex("stampaordine"))==1;
			// Copies per document type come from copiebollaT/B/G/F; an order prints once, and only
			// when stampaordine is set.
			if (tipodoc.equals("T")||tipodoc.equals("B")||tipodoc.equals("G")||tipodoc.equals("F")) {
				try {
					// Example: tipodoc "B" reads column copiebollaB. A blank, non-numeric or null
					// value falls back to one copy.
					copie=Integer.parseInt(c.getString(c.getColumnIndex("copiebolla"+tipodoc)).trim());
				} catch (Exception e) {
					copie=1;
				}
			}
			else if (tipodoc.equals("O") && !stampaordine) {
				// Zero copies makes chiudidocumento skip both stampa and CopiaRistampa.
				copie=0;
			}
		}

		// Open items and payments belong to the billing customer: codfatt, or the customer
		// itself when codfatt is blank or 000000 (annullodocumento deletes on the same key).
		codfatt=cliente;
		c = dbHelper.selectcliente(cliente);
		if (c.moveToFirst()) {
			String cf=c.getString(c.getColumnIndex("codfatt"));
			// The value 000000 is treated like a blank billing code.
			if (!cf.trim().equals("") && !cf.equals("000000")) codfatt=cf;
			condpag=c.getString(c.getColumnIndex("codpag"));
			esenziva=c.getString(c.getColumnIndex("codesenzIVA")).trim();
			codagente=c.getString(c.getColumnIndex("codagente"));
			piva=c.getString(c.getColumnIndex("partitaiva"));
		}

		((TextView)findViewById(R.id.TextTotaleDaPagare)).setText(String.format("%.2f", totdapagare));
		((TextView)findViewById(R.id.TextTotaleColli)).setText(String.format("%.0f", TotaleColli));
	}

	View.OnClickListener mIndietroListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener mNoteListener = new View.OnClickListener() {
		public void onClick(View v) {
			startActivity(new Intent(incasso.this, note.class));
		}
	};

	View.OnClickListener mConfermaListener = new View.OnClickListener() {
		public void onClick(View v) {
			double importo;
			try {
				// A comma is accepted as the decimal mark: "12,50" becomes 12.5. An empty field
				// gives the toast.
				importo=Double.parseDouble(TextIncasso.getText().toString().trim().replace(",", "."));
			} catch (NumberFormatException e) {
				Toast.makeText(incasso.this, "Digitare importo incassato.", Toast.LENGTH_LONG).show();
				return;
			}
			// The amount is typed as a magnitude; for a negative document (returns) it is what is
			// paid back, and it takes the document's sign.
			if (importo<0 || importo>Math.abs(totdapagare)) {
				Toast.makeText(incasso.this, "Impossibile procedere, l'incasso non può essere superiore al totale da pagare.", Toast.LENGTH_LONG).show();
				return;
			}
			// Example: with totdapagare -30.00, typing 10 passes the check and becomes -10.00;
			// typing 40 or -5 is refused above.
			totincassato=ArrotondaDueDecimali(totdapagare<0 ? -importo : importo);
			// Any state other than cheque or POS records cash.
			if (RadioButtonAssegno.isChecked()) tipoincasso="A";
			else if (RadioButtonPOS.isChecked()) tipoincasso="P";
			else tipoincasso="C";

			AlertDialog.Builder builder = new AlertDialog.Builder(incasso.this);
			builder.setMessage("Confermare la chiusura del documento?")
			       .setTitle("Fine documento")
			       .setCancelable(false)
			       .setPositiveButton("SI", new DialogInterface.OnClickListener() {
			    	   public void onClick(DialogInterface dialog, int id) {
			    		   dialog.cancel();
			    		   // The document is written only on SI; NO leaves TEMP untouched.
			    		   chiudidocumento();
			    	   }
			       })
			       .setNegativeButton("NO", new DialogInterface.OnClickListener() {
			    	   public void onClick(DialogInterface dialog, int id) {
			    		   dialog.cancel();
			    	   }
			       });
			builder.create().show();
		}
	};

	/**
	 * Writes the document. The counter holds the next number of its type, as annullodocumento
	 * reads it when it rolls back: F and O nfatt, B nbollaval, G nbollaqta with separate
	 * numbering (else nbollaval), T nbollaconto.
	 */
	void chiudidocumento() {
		Calendar calendario = Calendar.getInstance();
		// The first ten characters hold the day, month and year, and from position 11 on come the
		// hour and minute, after the space at position 10.
		String dataora = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(calendario.getTime());
		String data=dataora.substring(0,10);
		String ora=dataora.substring(11);

		// The totals are computed from TEMP before anything is written, because appendtesta and
		// stampa read them.
		calcolaTotali();

		// An order reloaded by annullodocumento's revision comes back in TEMP with its number
		// (lines added since carry 0): it keeps that number and replaces the old order.
		Cursor ct = dbHelper.selecttemporanei();
		// ct is kept for getCount further down, which gives the number of lines passed to
		// appendtesta.
		if (tipodoc.equals("O") && ct.moveToFirst()) {
			do {
				// The loop does not stop at the first match, so the last O line with a positive
				// number sets numdoc.
				if (ct.getString(ct.getColumnIndex("rigdoc")).equals("O") && ct.getInt(ct.getColumnIndex("numdoc"))>0) {
					revisione=true;
					numdoc=ct.getInt(ct.getColumnIndex("numdoc"));
				}
			} while (ct.moveToNext());
		}

		if (revisione) {
			// The old order's lines are reversed with movimenta(-1) before its rows are deleted,
			// so the new lines move stock once from a clean state.
			Cursor vecchie=dbHelper.selectrighe(""+numdoc, "O");
			if (vecchie.moveToFirst()) {
				do {
					movimenta(vecchie, -1);
				} while (vecchie.moveToNext());
			}
			// Every table the order touched is cleared under the same number; sospesi and incassi
			// are cleared only for the billing customer.
			dbHelper.GenericSql("DELETE FROM righe WHERE rigdoc='O' AND numdoc=?", new Object[]{numdoc});
			dbHelper.GenericSql("DELETE FROM testa WHERE tipodoc='O' AND numdoc=?", new Object[]{numdoc});
			dbHelper.GenericSql("DELETE FROM note WHERE tipodoc='O' AND numdoc=?", new Object[]{numdoc});
			dbHelper.GenericSql("DELETE FROM sospesi WHERE tipodoc='O' AND numdoc=? AND codclie=?", new Object[]{numdoc, codfatt});
			dbHelper.GenericSql("DELETE FROM incassi WHERE tipodoc='O' AND numdoc=? AND codclie=?", new Object[]{numdoc, codfatt});
		}
		else {
			String contatore;
			// Example: G with numerazioneseparata off uses nbollaval and shares its numbers with
			// B, and F shares nfatt with O.
			if (tipodoc.equals("F")||tipodoc.equals("O")) contatore="nfatt";
			else if (tipodoc.equals("T")) contatore="nbollaconto";
			else if (tipodoc.equals("G") && numerazioneseparata) contatore="nbollaqta";
			else contatore="nbollaval";
			Cursor c = dbHelper.selectidentificativi();
			// A row in identificativi is needed here.
			c.moveToFirst();
			// The number is the counter's value before the increment: nfatt 57 gives document 57
			// and leaves 58 for the next one.
			numdoc=c.getInt(c.getColumnIndex(contatore));
			dbHelper.GenericSql("UPDATE identificativi SET "+contatore+"="+contatore+"+1");
		}

		int record=ct.getCount();
		// Positional arguments in appendtesta's parameter order, with the five slot pairs of
		// taxable amount and rate in slot order.
		dbHelper.appendtesta(codoperatore, tipodoc, numdoc, cliente, codfatt, data, ora,
				imponibile[0], iva[0], imponibile[1], iva[1], imponibile[2], iva[2], imponibile[3], iva[3], imponibile[4], iva[4],
				totomaggio, 0, totdapagare, totincassato, condpag, 0, 0, esenziva, "0", 0, 0, totsconto, suffisso, 0,
				codagente, 1, record, piva, "", tipoincasso);

		// Only this document's lines are marked as the last document (detcliente reloads them).
		dbHelper.GenericSql("UPDATE righe SET ultimodocumento=0");
		// The lines are written in the same order in which stampa prints them.
		ct = righeordinate();
		if (ct.moveToFirst()) {
			do {
				// Each TEMP line is copied under this type and number; a positive
				// variazioneprezzosconto becomes true.
				dbHelper.appendrighe(tipodoc, numdoc, ct.getString(ct.getColumnIndex("codprod")), ct.getString(ct.getColumnIndex("lotto")),
						ct.getDouble(ct.getColumnIndex("qta1")), ct.getDouble(ct.getColumnIndex("qta2")), ct.getDouble(ct.getColumnIndex("prezzo")),
						ct.getString(ct.getColumnIndex("causale")), ct.getString(ct.getColumnIndex("um1")), ct.getString(ct.getColumnIndex("um2")),
						ct.getInt(ct.getColumnIndex("iva")), ct.getDouble(ct.getColumnIndex("scuno")), ct.getDouble(ct.getColumnIndex("scdue")),
						ct.getDouble(ct.getColumnIndex("sctre")), ct.getDouble(ct.getColumnIndex("imporiga")), ct.getString(ct.getColumnIndex("DataScadenza")),
						ct.getInt(ct.getColumnIndex("variazioneprezzosconto"))>0, true,
						ct.getString(ct.getColumnIndex("dataproduzione")), ct.getDouble(ct.getColumnIndex("pezzi")));
				// Stock is moved right after each line is appended, with the same causale rules
				// that revisions reverse.
				movimenta(ct, 1);
			} while (ct.moveToNext());
		}

		Cursor cn = dbHelper.selectnotatemp();
		if (cn.moveToFirst()) {
			do {
				// Notes are stored with the terminal and with the number as text.
				dbHelper.appendnota(terminale, tipodoc, ""+numdoc, cn.getString(cn.getColumnIndex("tiponota")), cn.getString(cn.getColumnIndex("nota")));
			} while (cn.moveToNext());
		}

		// The unpaid rest stays open for the billing customer.
		double rimanenza=ArrotondaDueDecimali(totdapagare-totincassato);
		// Example: 100.00 due with 60.00 paid leaves "+" and "40.00". A return of -30.00 with
		// 10.00 paid back leaves -20.00, written as "-" and "20.00". Nothing is written when the
		// two are equal.
		if (rimanenza!=0) {
			dbHelper.appendsospesi(codfatt, data, ""+numdoc, tipodoc, suffisso, rimanenza>0 ? "+" : "-", StampaDueDecimali(Math.abs(rimanenza)),
					""+codoperatore, "", "", "0", "", "", "", "", "", "", data, "", "", "", "", "");
		}

		// CopiaRistampa copies the stampa.dat just written, so it must follow stampa.
		if (copie>0) {
			stampa(data);
			CopiaRistampa();
		}

		// TEMP and notetemp are emptied only after printing, because stampa reads both.
		dbHelper.deletetemp();
		dbHelper.GenericSql("delete from notetemp");

		// Back to the customer: the screens of the document above it close.
		Intent i = new Intent(this, detcliente.class);
		// CLEAR_TOP brings back the existing detcliente and closes the screens above it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);

		// A cheque is recorded by incassasospesi from the staged row, with its number and date.
		if (tipoincasso.equals("A") && totincassato!=0) {
			// The staging table is emptied so that incassasospesi finds only this cheque.
			dbHelper.GenericSql("delete from incassi_temporanei");
			String imp=StampaDueDecimali(totincassato);
			// The document total keeps its sign as a separate field, and the amount collected
			// fills both amount columns.
			dbHelper.appendincassitemporanei(codfatt, data, ""+numdoc, tipodoc, suffisso, totdapagare<0 ? "-" : "+", StampaDueDecimali(totdapagare),
					""+codoperatore, "", "+", imp, ""+codoperatore, "", "", imp, "", "", data, "", "", "", "", "", "");
			Intent ia = new Intent(this, incassasospesi.class);
			ia.putExtra("IncassaAssegnoDaDocumento", true);
			startActivity(ia);
		}
		// finish closes this screen after the next ones have been started.
		finish();
	}

	Cursor righeordinate() {
		// With stampepercodice the lines are ordered by causale and then by product code;
		// otherwise by causale alone.
		if (stampepercodice) return dbHelper.selecttemporaneiordinatipercausalecodprod();
		return dbHelper.selecttemporaneiordinatipercausale();
	}

	/**
	 * Stock effect of one line (verso 1 writes it, -1 takes it back as annullodocumento does):
	 * causale R returns goods to stock, S does not move stock, any other causale takes qta1 out.
	 */
	void movimenta(Cursor c, int verso) {
		String causale=c.getString(c.getColumnIndex("causale"));
		double qta1=c.getDouble(c.getColumnIndex("qta1"));
		// With lottoopzionale the stock rows are keyed by product with an empty lot.
		String lotto=lottoopzionale ? "" : c.getString(c.getColumnIndex("lotto"));
		if (causale.equals("S")) return;
		// Example: causale V with qta1 5 and verso 1 lowers qtaattu by 5, and verso -1 restores
		// it; causale R with verso 1 raises it by 5.
		double segno=causale.equals("R") ? 1 : -1;
		Cursor m=dbHelper.selectmovimento(c.getString(c.getColumnIndex("codprod")), lotto);
		// A product and lot with no movement row leave stock unchanged.
		if (m.moveToFirst()) {
			dbHelper.updatemovimento(m.getString(m.getColumnIndex("codprod")), lotto, m.getDouble(m.getColumnIndex("qtainiz")),
					m.getDouble(m.getColumnIndex("qtaattu"))+segno*verso*qta1, m.getDouble(m.getColumnIndex("qtavend")),
					m.getDouble(m.getColumnIndex("qtauno")), m.getDouble(m.getColumnIndex("qtadue")), m.getInt(m.getColumnIndex("ordinamento")));
		}
	}

	/**
	 * Taxable amount, VAT and free goods per VAT slot, with the rules of
	 * RiepilogoDocumento.calcolaTutto (which hands over only the totals).
	 */
	void calcolaTotali() {
		totomaggio=0;
		totsconto=0;
		// Everything is reset so that a second call does not add to earlier totals.
		for (int i=0;i<5;i++) {
			imponibile[i]=0; iva[i]=0; imposte[i]=0; impoOmaggio[i]=0;
		}
		Cursor c=dbHelper.selecttemporanei();
		if (c.moveToFirst()) {
			do {
				double qta1=c.getDouble(c.getColumnIndex("qta1"));
				double qta2=c.getDouble(c.getColumnIndex("qta2"));
				double prezzo=c.getDouble(c.getColumnIndex("prezzo"));
				String causale=c.getString(c.getColumnIndex("causale"));
				int aliquota=c.getInt(c.getColumnIndex("iva"));
				// Returns count against the total.
				double segno=causale.equals("R") ? -1 : 1;
				for (int i=0;i<5;i++) {
					// A line joins the first slot with its rate, or else the first empty slot.
					// Example: rates 22, 10, 22 give slot 0 at 22 and slot 1 at 10, and the third
					// line joins slot 0. A line whose rate finds no slot adds nothing.
					if ((iva[i]==0&&imponibile[i]==0)||iva[i]==aliquota) {
						iva[i]=aliquota;
						double importo=importoriga(c);
						// The discount total is gross value minus net value, whatever the causale.
						totsconto=totsconto+prezzo*(qta1-qta2)-importo;
						// Only V, R and O reach the taxable amount; O also counts as free goods,
						// and other causali add only to the discounts.
						if (causale.equals("V")||causale.equals("R")||causale.equals("O")) {
							imponibile[i]=imponibile[i]+ArrotondaDueDecimali(importo*segno);
						}
						if (causale.equals("O")) {
							impoOmaggio[i]=impoOmaggio[i]+ArrotondaDueDecimali(importo*segno);
						}
						break;
					}
				}
			} while (c.moveToNext());
		}
		for (int i=0;i<5;i++) {
			// Example: a taxable amount of 100.00 at rate 22 gives tax of 22.00.
			imposte[i]=ArrotondaDueDecimali((imponibile[i]*iva[i])/100);
			totomaggio=totomaggio+ArrotondaDueDecimali(impoOmaggio[i]);
			imponibile[i]=ArrotondaDueDecimali(imponibile[i]);
		}
		totsconto=ArrotondaDueDecimali(totsconto);
	}

	/** Net value of a line: the three line discounts applied one after the other. */
	double importoriga(Cursor c) {
		// Example: price 10, qta1 12 and qta2 2 give 100. Discounts of 10 and then 5 give 90 and
		// then 85.50.
		double importo=c.getDouble(c.getColumnIndex("prezzo"))*(c.getDouble(c.getColumnIndex("qta1"))-c.getDouble(c.getColumnIndex("qta2")));
		importo=importo-((importo*c.getDouble(c.getColumnIndex("scuno")))/100);
		importo=importo-((importo*c.getDouble(c.getColumnIndex("scdue")))/100);
		importo=importo-((importo*c.getDouble(c.getColumnIndex("sctre")))/100);
		return importo;
	}

	String titolo() {
		if (tipodoc.equals("F")) return "Fattura";
		if (tipodoc.equals("B")) return "Buono a valore";
		if (tipodoc.equals("G")) return "Buono a quantita'";
		if (tipodoc.equals("T")) return "Bolla conto";
		if (tipodoc.equals("O")) return "Ordine";
		return "Documento";
	}

	/**
	 * Writes the document to stampa.dat in the printer's commands, as the other prints do
	 * (header from intestazione.txt, ML 32 text block, FORM unless noblackmark), once per copy,
	 * then starts the print app when it is installed.
	 */
	void stampa(String data) {
		// Type G prints quantities only, without prices, VAT or payment totals.
		boolean valorizzato=!tipodoc.equals("G");
		// Product codes print 9 characters wide with codiceesteso and 6 otherwise.
		int lung=codiceesteso ? 9 : 6;
		String lin=" -------------------------------------------------------------------\r\n";
		String corpo="";
		// Counts the body lines; the page height at the script header is derived from it.
		int nrighe=0;

		corpo+=lin;
		corpo+="   "+titolo()+" n. "+suffisso+"/"+numdoc+" del "+data+"\r\n";
		nrighe+=2;
		Cursor c=dbHelper.selectcliente(cliente);
		if (c.moveToFirst()) {
			corpo+="   "+cliente+" "+c.getString(c.getColumnIndex("ragsoc")).trim()+"\r\n";
			corpo+="   "+c.getString(c.getColumnIndex("indirizzo")).trim()+"\r\n";
			corpo+="   "+c.getString(c.getColumnIndex("cap")).trim()+" "+c.getString(c.getColumnIndex("localita")).trim()+" ("+c.getString(c.getColumnIndex("provincia")).trim()+")\r\n";
			corpo+="   P.IVA "+c.getString(c.getColumnIndex("partitaiva")).trim()+"\r\n";
			nrighe+=4;
		}
		corpo+="   Agente : "+codoperatore+" "+agente+" targa : "+targa+"\r\n";
		corpo+=lin;
		corpo+=NuovaTrasmissione.padRight("   COD.", lung+4)+"Descrizione                  Lotto      UM    Quantita'\r\n";
		if (valorizzato) corpo+=NuovaTrasmissione.padRight("", lung+4)+"C      Prezzo   Sc.%     Importo\r\n";
		corpo+=lin;
		nrighe+=valorizzato ? 5 : 4;

		c=righeordinate();
		if (c.moveToFirst()) {
			do {
				// Padding to 50 before substring gives a fixed-width column even for short values.
				String um1=NuovaTrasmissione.padRight(c.getString(c.getColumnIndex("um1")),50).substring(0,2);
				double qta=c.getDouble(c.getColumnIndex("qta1"))-c.getDouble(c.getColumnIndex("qta2"));
				String riga="   "+NuovaTrasmissione.padRight(c.getString(c.getColumnIndex("codprod")),50).substring(0,lung)+" ";
				riga+=NuovaTrasmissione.padRight(c.getString(c.getColumnIndex("descrizione")).trim(),50).substring(0,28)+" ";
				riga+=NuovaTrasmissione.padRight(c.getString(c.getColumnIndex("lotto")).trim(),50).substring(0,9)+"  "+um1;
				// Units in K print three decimals; any other unit prints a whole number.
				riga+=um1.trim().equals("K") ? String.format("%13.3f", qta) : String.format("%9.0f", qta);
				corpo+=riga+"\r\n";
				nrighe++;
				if (valorizzato) {
					double sconto=c.getDouble(c.getColumnIndex("scuno"))+c.getDouble(c.getColumnIndex("scdue"))+c.getDouble(c.getColumnIndex("sctre"));
					// The discount column shows the sum of the three percentages, not the
					// compounded rate: 10 and 5 print as 15.00 although the line is net of 14.5%.
					corpo+=NuovaTrasmissione.padRight("", lung+4)+NuovaTrasmissione.padRight(c.getString(c.getColumnIndex("causale")),2)+String.format("%11.3f", c.getDouble(c.getColumnIndex("prezzo")))
							+String.format("%7.2f", sconto)
							+String.format("%12.2f", c.getString(c.getColumnIndex("causale")).equals("R") ? -importoriga(c) : importoriga(c))+"\r\n";
					nrighe++;
				}
			} while (c.moveToNext());
		}
		corpo+=lin;
		nrighe++;
		if (valorizzato) {
			for (int i=0;i<5;i++) {
				if (imponibile[i]!=0) {
					corpo+="   IMPONIBILE "+String.format("%10.2f", imponibile[i])+"  IVA "+NuovaTrasmissione.padLeft(""+iva[i],2)+"% "+String.format("%10.2f", imposte[i])+"\r\n";
					nrighe++;
				}
			}
			if (totomaggio!=0) { corpo+="   TOTALE OMAGGI          "+String.format("%10.2f", totomaggio)+"\r\n"; nrighe++; }
			if (totsconto!=0) { corpo+="   TOTALE SCONTI          "+String.format("%10.2f", totsconto)+"\r\n"; nrighe++; }
			corpo+="   TOTALE DA PAGARE       "+String.format("%10.2f", totdapagare)+"\r\n";
			corpo+="   INCASSATO              "+String.format("%10.2f", totincassato)+"\r\n";
			// The open amount is printed from the unrounded difference, formatted to two decimals.
			corpo+="   SOSPESO                "+String.format("%10.2f", totdapagare-totincassato)+"\r\n";
			nrighe+=3;
		}
		corpo+="   TOTALE COLLI           "+String.format("%10.0f", TotaleColli)+"\r\n";
		nrighe++;
		Cursor cn=dbHelper.selectnotatemp();
		if (cn.moveToFirst()) {
			do {
				// Only notes of type "Totale" are printed.
				if (cn.getString(cn.getColumnIndex("tiponota")).trim().equals("Totale")) {
					corpo+="   NOTE: "+cn.getString(cn.getColumnIndex("nota")).trim()+"\r\n";
					nrighe++;
				}
			} while (cn.moveToNext());
		}

		try {
			byte[] intestazione=new byte[0];
			File inFile = new File(Environment.getExternalStorageDirectory(), "intestazione.txt");
			if (inFile.exists()) {
				FileInputStream fIn = new FileInputStream(inFile);
				// available() is taken as the size of the header file.
				intestazione=new byte[fIn.available()];
				fIn.read(intestazione);
				fIn.close();
			}
			// stampa.dat is overwritten on every print.
			OutputStream os = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "stampa.dat"));
			for (int k=0;k<copie;k++) {
				String script="! UTILITIES\r\nTIMEOUT 28800\r\nIN-MILLIMETERS\r\nSETFF 200 0\r\nPRINT\r\n";
				// Height grows by 32 per body line: for example, 20 lines give 448 + 640 = 1088.
				script+="! 0 200 200 "+(448+(nrighe*32))+" 1\r\nJOURNAL\r\nML 32\r\nTEXT 7 0 0 0\r\n";
				os.write(script.getBytes());
				os.write(intestazione);
				script=corpo+"ENDML\r\n";
				// FORM is left out when noblackmark is set.
				if (!noblackmark) script+="FORM\r\n";
				script+="PRINT\r\n";
				os.write(script.getBytes());
			}
			os.close();
		} catch (IOException e) {
			// The IOException becomes unchecked; chiudidocumento does not catch it, so the steps
			// after stampa do not run.
			throw new RuntimeException(e);
		}

		// The print app is found by package name and started with the finedoc extra only when it
		// is installed.
		Intent i = getPackageManager().getLaunchIntentForPackage("com.example.android.BluetoothChat");
		if (i != null) {
			i.putExtra("finedoc", "finedoc");
			startActivity(i);
		}
	}

	/** Copies stampa.dat to Tentata Vendita/Stampe as <customer>_<type>_<number>_<date>. */
	void CopiaRistampa() {
		File sdCard = Environment.getExternalStorageDirectory();
		try {
			File infile = new File(sdCard, "stampa.dat");
			if (infile.exists()) {
				InputStream fIn = new FileInputStream(infile);
				byte[] buffer = new byte[fIn.available()];
				fIn.read(buffer);
				fIn.close();
				File dir = new File(sdCard + File.separator + "Tentata Vendita" + File.separator + "Stampe");
				if (!dir.exists()) dir.mkdirs();
				// The customer code is padded and cut to 10 characters. Customer "C123", type F
				// and number 57 give "C123      _F_57_" followed by day.month.year_hour.minute.
				String nome = NuovaTrasmissione.padRight(cliente, 50).substring(0, 10) + "_" + tipodoc + "_" + numdoc + "_"
						+ new SimpleDateFormat("dd.MM.yyyy_HH.mm").format(Calendar.getInstance().getTime());
				OutputStream out = new FileOutputStream(new File(dir, nome));
				out.write(buffer);
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** As RiepilogoDocumento: half away from zero to two decimals. */
	double ArrotondaDueDecimali(double prezzo) {
		// Shifting by 0.005 toward the value's sign and then truncating rounds half away from
		// zero: 2.345 becomes 2.35 and -2.345 becomes -2.35.
		double prz=prezzo+Math.copySign(0.005, prezzo);
		if (Build.VERSION.SDK_INT <=26) {
			// Up to API 26 the int cast truncates toward zero, which matches RoundingMode.DOWN
			// below.
			return ((double)((int)(prz*100)))/100;
		}
		DecimalFormat df = new DecimalFormat();
		df.applyPattern("########.##");
		df.setRoundingMode(RoundingMode.DOWN);
		try {
			// The formatter may use the locale's comma, which is turned into a dot before parsing.
			return Double.parseDouble(df.format(prz).replace(",", "."));
		} catch (NumberFormatException nfe) {
			return prz;
		}
	}

	String StampaDueDecimali(double valore) {
		// The decimal mark is always a dot, whatever the locale: 40.5 gives "40.50".
		return String.format("%.2f", valore).replace(",", ".");
	}
}
