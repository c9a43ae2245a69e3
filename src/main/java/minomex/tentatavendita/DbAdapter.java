/*
 * Wraps one SQLite database for a sales terminal: it holds column-name constants and, for each
 * table, a private builder that copies arguments into ContentValues, plus public append, update,
 * delete and select methods that hand those values or SQL text to the database. A caller builds
 * the adapter with a Context, calls open() so the shared database field is set, runs any of the
 * data methods, and finally calls close(); every public data method reads that field, so none of
 * them works before open(). Inserts return the new row id or throw SQLException. Updates and
 * deletes report whether at least one row changed, and selects return a live Cursor that the
 * caller has to close. Many queries compare codes through RTRIM or LIKE '%x%', so padded or
 * partial codes still match.
 */
package minomex.tentatavendita;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Create one adapter per Context, call open() before any query and close() when done. The adapter
 * keeps no cache, so every method reaches the database directly and returns a row id, a
 * changed-row flag or a live Cursor.
 */
public class DbAdapter {
	
	private static final String LOG_TAG = "DbAdapter";
	
	/**
	 * Column names for the sospesi, incassi and incassi_temporanei tables in mixed case. Several
	 * share their string with upper-case constants further down (CodClie and CODCLIE, TipoDoc and
	 * TIPODOC, NumDoc and NUMDOC, DataDoc and DATADOC, SegnoSosp and SEGNOSOSP), so both spellings
	 * name the same column and either works in a query.
	 */
	public static final String CodClie = "codclie";
	public static final String DataScad = "datascad";
	public static final String TipoDoc = "tipodoc";
	public static final String NumDoc = "numdoc";
	public static final String SuffDoc = "suffdoc";
	public static final String DataDoc = "datadoc";
	public static final String ImpIncaDigitato = "impincadigitato";
	public static final String SegnoInc = "segnoinc";
	public static final String ImpInc = "impinc";
	public static final String Firmatario = "firmatario";
	public static final String NumAsse = "numasse";
	public static final String DataAsse = "dataasse";
	public static final String CodOper = "codoper";
	public static final String DataInc = "datainc";
	public static final String CodPartita = "codpartita";
	
	/**
	 * SegnoSosp repeats the value of SEGNOSOSP. ImpAssegno, ZonaComp, RifAssegno, ABICAB and
	 * Intestatario are written by carica_sospesi, carica_incassi and carica_incassitemporanei
	 * alike.
	 */
	public static final String SegnoSosp = "segnososp";
	public static final String ImpAssegno = "impassegno";
	public static final String ZonaComp = "zonacomp";
	public static final String RifAssegno = "rifassegno";
	public static final String ABICAB = "abicab";
	public static final String Intestatario = "intestatario";
	/**
	 * ProgressivoIncasso is written only by the two incassi builders, and
	 * selectriepilogoincassiprecedenti sorts by it; the sospesi builders never set it.
	 */
	public static final String ProgressivoIncasso = "progressivoincasso";
	public static final String CodOperInc = "codoperinc";
	
	//tabella clienti
	public static final String CLIENTIID = BaseColumns._ID;
	
	
	/**
	 * Columns of clienti, in the same order in which carica_clienti fills them. CODCONS is the key
	 * that updateclienti and selectcliente match on, and the daily summary queries join clienti
	 * through it.
	 */
	public static final String CODCONS = "codcons";
	public static final String CODFATT = "codfatt";
	public static final String RAGSOC = "ragsoc";
	public static final String CAP = "cap";
	public static final String INDIRIZZO = "indirizzo";
	public static final String LOCALITA = "localita";
	public static final String PROVINCIA = "provincia";
	public static final String TELEFONO= "telefono";
	public static final String PARTITAIVA = "partitaiva";
	public static final String CODPAG= "codpag";
	/**
	 * TIPODOC has the same string as TipoDoc, so the clienti column, the testa column filtered on
	 * 'B', 'F', 'G', 'T', 'O' and 'W', and the sospesi, incassi and note columns all go through
	 * this one name.
	 */
	public static final String TIPODOC= "tipodoc";
	public static final String VALORDOC= "valordoc";
	public static final String SCUNO= "scuno";
	public static final String SCDUE= "scdue";
	public static final String SEGNOSOSP= "segnososp";
	public static final String SALDOCLIENTE= "saldocliente";
	public static final String DOCAPERTI= "docaperti";
	public static final String FIDO= "fido";
	public static final String STAMPASALDO= "stampasaldo";
	public static final String CONTOTERZI = "contoterzi";
	public static final String CODLISTUNO = "codlistuno";
	/**
	 * PASSWORD names a column in both clienti and identificativi; carica_clienti and
	 * carica_identificativi both write it.
	 */
	public static final String PASSWORD = "password";
	public static final String CODLISTTRE = "codlisttre";
	public static final String SELEZ = "selez";
	public static final String CODESENZIVA = "codesenzIVA";
	public static final String ASSORTPROD = "assortprod";
	public static final String INCASSODOC = "incassodoc";
	public static final String CODAGENTE = "codagente";
	public static final String GRUPPO = "gruppo";
	public static final String CF = "cf";
	public static final String FLAGOD = "flagod";
	public static final String INIBSCONTOMERCE = "inibscontomerce";
	public static final String INIBOMAGGIO = "inibomaggio";
	public static final String INIBSOSTITUITO = "inibsostituito";
	public static final String INIBRESO = "inibreso";
	/**
	 * DATRASMETTERE is read back only by selectclientidatrasmettere, which keeps rows whose value
	 * equals 1.
	 */
	public static final String DATRASMETTERE = "datrasmettere";


	
	//tabella prodotti
	public static final String PRODOTTIID = BaseColumns._ID;
	
	
	/**
	 * Columns of prodotti as filled by carica_prodotti. CODPROD is also the product column of
	 * listino, movimenti, righe, temp, storico, giacenze, assortimento, sconti, comodati and reba,
	 * and most joins below compare it with RTRIM on both sides.
	 */
	public static final String CODPROD = "codprod";
	public static final String DESCRIZIONE = "descrizione";
	public static final String DESCRIZIONEMAG = "descrizionemag";
	/**
	 * UMUNO and UMDUE hold the names um1 and um2, used both here and in righe and temp, where
	 * carica_riga and carica_riga_temp copy the units for each line.
	 */
	public static final String UMUNO = "um1";
	public static final String UMDUE = "um2";
	/**
	 * IVAVEN and IVA are both "iva", so the two names are interchangeable in SQL. carica_prodotti
	 * passes the rate as a String, while carica_riga and carica_riga_temp pass an int.
	 */
	public static final String IVAVEN = "iva";
	public static final String PZSCAT = "pzscat";
	public static final String CODCESS = "codcess";
	/**
	 * BARCODE is shared by prodotti and reba. selectprodottodabarcode matches it as a substring,
	 * and selectrebadabarcode requires it exactly.
	 */
	public static final String BARCODE = "barcode";
	public static final String CAUSINIBITE = "causinibite";
	public static final String PERCMAXCALOPESO = "percmaxcalopeso";
	public static final String INIBIZSCONTI = "inibizsconti";
	public static final String REFCOD = "refcod";
	public static final String GRUPPOSCONTO = "grupposconto";
	public static final String SOTTGRUPPOSCONTO = "sottgrupposconto";
	public static final String RAGGRUPPO = "raggruppo";
	public static final String COMODATO = "comodato";
	public static final String CODGENERICO = "codgenerico";
	public static final String COEFFCONVERS = "coeffconvers";
	public static final String FLAGPEZZIPESO = "flagpezzipeso";
	public static final String ALIQUOTARSM = "aliquotaRSM";
	
	
	
	//tabella listino
	public static final String LISTINOID = BaseColumns._ID;
	
	/**
	 * PREZZO is shared by listino, listinopersonalizzato, righe, temp and storico. The listino and
	 * storico builders receive it as a String, and the line builders receive it as a double.
	 */
	public static final String PREZZO= "prezzo";
	
	
	//tabella movimenti
	public static final String MOVIMENTIID = BaseColumns._ID;
	
	
	/**
	 * MOVPROD, RIGPROD and RIGLOT are aliases for CODPROD and LOTTO, so movimenti, righe and temp
	 * use exactly the same product and lot column names as the rest of the schema.
	 */
	public static final String MOVPROD = CODPROD;
	public static final String LOTTO = "lotto";
	public static final String QTAINIZ = "qtainiz";
	/**
	 * QTAATTU is the quantity that selectlottocongiacpositiva, selectmovimentireso,
	 * selectgiacenzaminima and selectgiacenzenegative test or aggregate. QTAUNO is the one that
	 * the selectmovimentiattuali family requires to be above zero.
	 */
	public static final String QTAATTU = "qtaattu";
	public static final String QTAVEND = "qtavend";
	public static final String QTAUNO = "qtauno";
	public static final String QTADUE = "qtadue";
	/**
	 * ORDINAMENTO is an int written by carica_movimenti and used only as a sort key by the
	 * pernumordinamento queries.
	 */
	public static final String ORDINAMENTO = "ordinamento";
	
	
	//tabella righe
	public static final String RIGHEID = BaseColumns._ID;
	
	
	/**
	 * RIGDOC holds the document type of a line. selecttestatesenzarighe and
	 * selectrighesenzatestate pair it with testa.tipodoc, and pair numdoc with testa.numdoc, to
	 * link lines to their header.
	 */
	public static final String RIGDOC = "rigdoc";
	/**
	 * NOMDOCU has the same value as NUMDOC and NumDoc, "numdoc", so carica_riga and the testa,
	 * sospesi, incassi and note builders all write one column name.
	 */
	public static final String NOMDOCU = "numdoc";
	public static final String RIGPROD = CODPROD;
	public static final String RIGLOT = LOTTO;
	public static final String QTA = "qta";
	public static final String PREZZOSTORICO = "prezzostorico";
	public static final String SCONTOSTORICO = "scontostorico";
	public static final String QTA1 = "qta1";
	public static final String QTA2 = "qta2";
	public static final String CAUSALE = "causale";
	public static final String IVA = "iva";
	public static final String SCTRE = "sctre";
	public static final String IMPORIGA  = "imporiga";
	public static final String DATASCADENZA = "datascadenza";
	/**
	 * ULTIMODOCUMENTO is written only by carica_riga, from a Boolean that Android stores as 1 or
	 * 0. selectrigheultimodoc keeps the rows where it equals 1.
	 */
	public static final String ULTIMODOCUMENTO = "ultimodocumento";
	/**
	 * RIGAREGISTRATA takes the place of ULTIMODOCUMENTO in the temp table: carica_riga_temp writes
	 * it, and the temp schema in deletetemp() declares it as boolean.
	 */
	public static final String RIGAREGISTRATA = "rigaregistrata";
	public static final String PEZZI = "pezzi";
	
	/**
	 * PREFISSOINLETTERE is listed with the line columns, but only carica_identificativi writes it.
	 */
	public static final String PREFISSOINLETTERE  = "prefissoinlettere";
	
	//tabella testa
	public static final String TESID = BaseColumns._ID;
	
	
	/**
	 * Columns of testa, filled by carica_testa. TIPODOC and NUMDOC together identify a document:
	 * the grouped testa queries use GROUP BY tipodoc, numdoc, and the line tables are linked on
	 * the same pair.
	 */
	public static final String CODOPERATORE = "codoperatore";
	public static final String NUMDOC = "numdoc";
	public static final String CODCONSEGNA = "codconsegna";
	public static final String CODFATTURAZIONE = "codfatturazione";
	public static final String DATAEMISSIONE = "dataemissione";
	public static final String ORAEMISSIONE = "oraemissione";
	/**
	 * Five slots of imponibile and iva, each a double amount paired with an int rate.
	 */
	public static final String IMPONIBILE1 = "imponibile1";
	public static final String IVA1 = "iva1";
	public static final String IMPONIBILE2 = "imponibile2";
	public static final String IVA2 = "iva2";
	public static final String IMPONIBILE3 = "imponibile3";
	public static final String IVA3 = "iva3";
	public static final String IMPONIBILE4 = "imponibile4";
	public static final String IVA4 = "iva4";
	public static final String IMPONIBILE5 = "imponibile5";
	public static final String IVA5 = "iva5";
	public static final String TOTOMAGGIO = "totomaggio";
	public static final String TOTARROTONDAMENTO = "totarrotondamento";
	public static final String TOTDAPAGARE = "totdapagare";
	public static final String TOTINCASSATO = "totincassato";
	public static final String CONDPAG  = "condpag";
	public static final String SCONTO1  = "sconto1";
	public static final String SCONTO2  = "sconto2";
	public static final String ESENZIVA  = "esenziva";
	public static final String CODCESSIONARIO  = "codcessionario";
	public static final String NDDTMADRE  = "nddtmadre";
	public static final String DATADDTMADRE  = "dataddtmadre";
	public static final String TOTSCONTO  = "totsconto";
	public static final String SUFFISSO  = "suffisso";
	public static final String TOTINCASSATODASOSPESO  = "totincassatodasospeso";
	/**
	 * CODAGENT names the key column of agenti. It is distinct from CODAGENTE ("codagente"), which
	 * carica_testa and carica_clienti write.
	 */
	public static final String CODAGENT = "codagent";
	public static final String PAGINE = "pagine";
	public static final String RECORD = "record";
	public static final String PIVA = "piva";
	public static final String KRAFT = "kraft";
	public static final String TIPOINCASSO = "tipoincasso";
	
	/**
	 * SEZIONALEBOLLA, MATRICOLA and USOGRATUITOCOMODATOPRECARIO are written by carica_comodato,
	 * DATAPRODUZIONE by the line builders, and NOBLACKMARK by carica_identificativi, even though
	 * they sit in the testa group.
	 */
	public static final String SEZIONALEBOLLA = "sezionalebolla";
	public static final String MATRICOLA = "matricola";
	public static final String DATAPRODUZIONE  = "dataproduzione";
	public static final String USOGRATUITOCOMODATOPRECARIO  = "usogratuitocomodatoprecario";
	public static final String NOBLACKMARK  = "noblackmark";
	
	
	//tabella identificativi
	public static final String NFATT = "nfatt";
	/**
	 * Columns of identificativi, all written together by carica_identificativi.
	 * updateidentificativi passes no WHERE clause, so each update rewrites these columns in every
	 * row of that table.
	 */
	public static final String NBOLLAVAL = "nbollaval";
	public static final String NPREVENDITA = "nprevendita";
	public static final String RETTIFICA = "rettifica";
	public static final String TXINCASSI = "txincassi";
	public static final String SUGGERITI = "suggeriti";
	public static final String INCASSO = "incasso";
	public static final String XAB = "xab";
	public static final String NBOLLAQTA = "nbollaqta";
	public static final String NBOLLACONTO = "nbollaconto";
	public static final String OPERATORE = "operatore";
	public static final String TARGA = "targa";
	public static final String RIORDINO = "riordino";
	public static final String TV = "tv";
	public static final String PV = "pv";
	public static final String STORICO = "storico";
	public static final String VARIAZIONEPREZZOSCONTO = "variazioneprezzosconto";
	public static final String CATALOGO = "catalogo";
	public static final String STAMPAORDINE = "stampaordine";
	public static final String SOSPESOFATTURA = "sospesofattura";
	public static final String TERMINALE = "terminale";
	public static final String SAGRA = "sagra";
	public static final String STAMPASALDOATTUALE = "stampasaldoattuale";
	public static final String CONTROLLOGIACENZE = "controllogiacenze";
	public static final String MODIFICASCONTI = "modificasconti";	
	public static final String DGT = "dgt";												
	public static final String DGTINTEGRATIVO = "dgtintegrativo";						
	public static final String DGTMANUALE = "dgtmanuale";							
	public static final String MESISTORICO = "mesistorico";							
	/**
	 * The constant is named STAMPAPERCODICE but its value is "stampepercodice"; only the string
	 * value reaches SQL.
	 */
	public static final String STAMPAPERCODICE = "stampepercodice";						
	public static final String ULTIMOCLIENTEVISITATO = "ultimoclientevisitato";			
	public static final String ORDINAMENTOCLIENTI = "ordinamentoclienti";					
	public static final String GIACENZENEGATIVE  = "giacenzenegative";					
	public static final String NUMERAZIONESEPARATA  = "numerazioneseparata";					
	public static final String BLOCCOFINEGIORNATA  = "bloccofinegiornata";					
	public static final String NOSOSTITUITO  = "nosostituito";						
	public static final String DESCRIZIONESUDUERIGHE  = "descrizionesuduerighe";			
	public static final String SUFFISSODOCUMENTO = "suffissodocumento";					
	public static final String PROGRESSIVOCLIENTENUOVO  = "progressivoclientenuovo";		
	public static final String SISTEMAMOVIMENTI = "sistemamovimenti";
	/**
	 * Mixed-case values such as "copiebollaT" or "GPS" still match lower-case column declarations,
	 * because SQLite compares column names without regard to ASCII case.
	 */
	public static final String COPIEBOLLAT = "copiebollaT";
	public static final String COPIEBOLLAB = "copiebollaB";
	public static final String COPIEBOLLAG = "copiebollaG";
	public static final String COPIEBOLLAF = "copiebollaF";
	public static final String GPS = "GPS";
	public static final String DISTANZAMASSIMA = "distanzamassima";
	public static final String BARCODE2D   = "barcode2d";
	public static final String FLAGNESTLE = "flagnestle";
	public static final String RIGA1 = "riga1";
	public static final String RIGA2 = "riga2";
	public static final String RIGA3 = "riga3";
	public static final String NOFINCATURA   = "nofincatura";
	public static final String CODICEESTESO   = "codiceesteso";
	public static final String LOTTOOPZIONALE = "lottoopzionale";
	public static final String REBOOT = "reboot";
	public static final String TRASMETTICONPASSWORD = "trasmetticonpassword";
	public static final String INCASSISOLOVISUALIZZAZIONE = "incassisolovisualizzazione";
	public static final String AZZERAGIACENZEDOPOTRASMISSIONE = "azzeragiacenzedopotrasmissione";
	public static final String PERCENTUALEVARIAZIONEPREZZO = "percentualevariazioneprezzo";
	
	
	//tabella agenti
	public static final String COGNOME = "cognome";
	/**
	 * NOME is used both for agenti and, on its own, for immaginicatalogo, where
	 * carica_immagini_catalogo writes it and selectimmaginecatalogo filters on it.
	 */
	public static final String NOME = "nome";
	
	
	//tabella incassi - sospesi
	public static final String CODCLIE = "codclie";
	/**
	 * DATADOC is the document date in sospesi, incassi, incassi_temporanei and storico. The sorted
	 * queries read it as dd/MM/yyyy, taking characters 7-10 as the year, 4-5 as the month and 1-2
	 * as the day.
	 */
	public static final String DATADOC = "datadoc";
	
	
	//tabella pagamenti
	public static final String DESCPAG = "descpag";
	
	//pubbliche
	public static final String ImpSosp = "impsosp";
	
	//tabella cessionari
	public static final String RAGIONESOCIALE = "ragionesociale";
		
	//tabella trattamento
	public static final String CATEGORIACLIENTE = "categoriacliente";
	/**
	 * Columns of trattamento. A row is identified by CATEGORIACLIENTE, RAGGRUPPO (a name shared
	 * with prodotti) and CODRAGGRUPPO, which are the three keys of updatetrattamento.
	 */
	public static final String CODRAGGRUPPO = "codraggruppo";
	public static final String SCONTO = "sconto";
	
	//note
	public static final String CODTERMINALE = "codterminale";
	/**
	 * Columns of note and notetemp. CODTERMINALE, together with TIPODOC and NUMDOC, is the key
	 * used by updatenota and by the three-argument selectnota.
	 */
	public static final String TIPONOTA = "tiponota";
	public static final String NOTA = "nota";
	
	//storico
	public static final String SCONTO3 = "sconto3";
	
	//listino
	public static final String CODLIST = "codlist";
	
	//coordinate
	public static final String DATA = "data";
	/**
	 * Columns of coordinate; CODCLIE plus TIPO select a row. LATITUDINE and LONGITUDINE are reused
	 * by coordinateclienti.
	 */
	public static final String ORA = "ora";
	public static final String LATITUDINE = "latitudine";
	public static final String LONGITUDINE = "longitudine";
	public static final String TIPO = "tipo";
	public static final String FORZATURA = "forzatura";
	public static final String PRECISIONE = "precisione";
	public static final String FILLER = "filler";
	
	//coordinate clienti
	// USO CODICE CLIE
	
	//sconti
	public static final String GRUPPOPRODOTTI  = "gruppoprodotti";
	/**
	 * SOTTOGRUPPOPRODOTTI has the value "sottogruppogruppoprodotti". carica_sconto stores the
	 * sub-group there and selectsconto filters on it, so both go through this constant.
	 */
	public static final String SOTTOGRUPPOPRODOTTI  = "sottogruppogruppoprodotti";
	
	//giro
	public static final String GIORNO  = "giorno";
	/**
	 * Columns of giro, written by carica_giro together with CODCONS.
	 */
	public static final String VISITATO  = "visitato";
	
	//comodato
	public static final String CODCLI = "codcli";
	/**
	 * CODCLI ("codcli") is a different column from CODCLIE ("codclie"). Comodati, assortimento,
	 * listinopersonalizzato, storico and sconti use CODCLI, even where the Java parameter is named
	 * codclie.
	 */
	public static final String CODICECONGELATORE = "codicecongelatore";
	public static final String DATAINSTALLAZIONE = "datainstallazione";
	public static final String FIRMACONTRATTO = "firmacontratto";
	public static final String NOTELIBERE = "notelibere";
	public static final String CANALE = "canale";
	public static final String QUANTITA = "quantita";
	public static final String DEPOSITO  = "deposito";
	public static final String NUMEROBOLLA  = "numerobolla";
	public static final String MARCACONGELATORE  = "marcacongelatore";
	public static final String NUMEROREGISTRAZIONE  = "numeroregistrazione";	
	public static final String PROGRESSIVORIGA  = "progressivoriga";	
	
    /**
     * The context is kept only to build the helper in open(). dbHelper and database stay null
     * until open() runs, so calling any data method first throws NullPointerException.
     */
    private Context context = null;
    private DatabaseHelper dbHelper;
    /**
     * The single connection shared by every data method; it is replaced each time open() is
     * called.
     */
    private SQLiteDatabase database;
    
    /**
     * The constructor opens nothing, so building an adapter has no database side effects.
     */
    public DbAdapter(Context context) {
         this.context = context;
    }
    
  //apre il database in scrittura
  public DbAdapter open() throws SQLException {
       // A new DatabaseHelper is built on each call, and close() acts on the helper from the
       // latest open().
       dbHelper = new DatabaseHelper(context);
       // The handle stored here is the one through which deletetemp() and GenericSql run DROP,
       // CREATE and other writes.
       database = dbHelper.getWritableDatabase();
       // Returning this lets callers write new DbAdapter(ctx).open() as one expression.
       return this;

  }
  
  //chiude
  public void close() {
       // Delegates to the helper. If open() was never called, dbHelper is null and this throws
       // NullPointerException.
       dbHelper.close();
  }
  
  	private ContentValues carica_clienti(String codcons,
											String codfatt,
											String ragsoc,
											String cap,
											String indirizzo,
											String localita,
											String provincia,
											String telefono,
											String partitaiva,
											String codpag,
											String tipodoc,
											String valordoc,
											String scuno,
											String scdue,
											String segnososp,
											String saldocliente,
											String docaperti,
											String fido,
											String stampasaldo,
											String contoterzi,
											String codlistuno,
											String password,
											String codlisttre,
											String selez,
											String codesenzIVA,
											String assortprod,
											String incassodoc,
											String codagente,
											String gruppo,
											String cf,
											String flagOD,
											String inibscontomerce,
											String inibomaggio,
											String inibsostituito,
											String inibreso,
											String datrasmettere
										) {
  		
  		// Maps each argument to its clienti column, and a null argument is stored as SQL NULL.
  		// appendclienti and updateclienti both use this builder, so an insert or an update always
  		// writes all 36 columns.
  		ContentValues values = new ContentValues();
			values.put(CODCONS, codcons);
			values.put(CODFATT, codfatt);
			values.put(RAGSOC, ragsoc);
			values.put(CAP, cap);
			values.put(INDIRIZZO, indirizzo);
			values.put(LOCALITA, localita);
			values.put(PROVINCIA, provincia);
			values.put(TELEFONO, telefono);
			values.put(PARTITAIVA, partitaiva);
			values.put(CODPAG, codpag);
			values.put(TIPODOC, tipodoc);
			values.put(VALORDOC, valordoc);
			values.put(SCUNO, scuno);
			values.put(SCDUE, scdue);
			values.put(SEGNOSOSP, segnososp);
			values.put(SALDOCLIENTE, saldocliente);
			values.put(DOCAPERTI, docaperti);
			values.put(FIDO, fido);
			values.put(STAMPASALDO, stampasaldo);
			values.put(CONTOTERZI, contoterzi);
			values.put(CODLISTUNO, codlistuno);
			values.put(PASSWORD, password);
			values.put(CODLISTTRE, codlisttre);
			values.put(SELEZ, selez);
			values.put(CODESENZIVA, codesenzIVA);
			values.put(ASSORTPROD, assortprod);
			values.put(INCASSODOC, incassodoc);
			values.put(CODAGENTE, codagente);
			values.put(GRUPPO, gruppo);
			values.put(CF, cf);
			values.put(FLAGOD, flagOD);
			values.put(INIBSCONTOMERCE, inibscontomerce);
			values.put(INIBOMAGGIO, inibomaggio);
			values.put(INIBSOSTITUITO, inibsostituito);
			values.put(INIBRESO, inibreso);
			values.put(DATRASMETTERE, datrasmettere);
  			
  			return values;
  	}
  
  
  /****************fare inserimento dati query 
   *@throws SQLException 
   */
  public long appendclienti(String codcons,
			String codfatt,
			String ragsoc,
			String cap,
			String indirizzo,
			String localita,
			String provincia,
			String telefono,
			String partitaiva,
			String codpag,
			String tipodoc,
			String valordoc,
			String scuno,
			String scdue,
			String segnososp,
			String saldocliente,
			String docaperti,
			String fido,
			String stampasaldo,
			String contoterzi,
			String codlistuno,
			String password,
			String codlisttre,
			String selez,
			String codesenzIVA,
			String assortprod,
			String incassodoc,
			String codagente,
			String gruppo,
			String cf,
			String flagOD,
			String inibscontomerce,
			String inibomaggio,
			String inibsostituito,
			String inibreso,
			String datrasmettere
) {
		// Values go through carica_clienti, so the argument order must match that builder.
		// insertOrThrow returns the new _id and reports any failure as SQLException rather than
		// the -1 that insert() would return.
		ContentValues values = carica_clienti(	 codcons,
				 codfatt,
				 ragsoc,
				 cap,
				 indirizzo,
				 localita,
				 provincia,
				 telefono,
				 partitaiva,
				 codpag,
				 tipodoc,
				 valordoc,
				 scuno,
				 scdue,
				 segnososp,
				 saldocliente,
				 docaperti,
				 fido,
				 stampasaldo,
				 contoterzi,
				 codlistuno,
				 password,
				 codlisttre,
				 selez,
				 codesenzIVA,
				 assortprod,
				 incassodoc,
				 codagente,
				 gruppo,
				 cf,
				 flagOD,
				 inibscontomerce,
				 inibomaggio,
				 inibsostituito,
				 inibreso,
				 datrasmettere);
		// inserisco valori
	  return database.insertOrThrow("clienti", null, values);
  }
  
  
  public boolean updateclienti(String codcons,
			String codfatt,
			String ragsoc,
			String cap,
			String indirizzo,
			String localita,
			String provincia,
			String telefono,
			String partitaiva,
			String codpag,
			String tipodoc,
			String valordoc,
			String scuno,
			String scdue,
			String segnososp,
			String saldocliente,
			String docaperti,
			String fido,
			String stampasaldo,
			String contoterzi,
			String codlistuno,
			String password,
			String codlisttre,
			String selez,
			String codesenzIVA,
			String assortprod,
			String incassodoc,
			String codagente,
			String gruppo,
			String cf,
			String flagOD,
			String inibscontomerce,
			String inibomaggio,
			String inibsostituito,
			String inibreso,
			String datrasmettere) {
	  
		// The update rewrites every column, codcons included, so callers must pass the full record
		// and not only the changed fields; a null argument clears that column.
		ContentValues values = carica_clienti(	 codcons,
												 codfatt,
												 ragsoc,
												 cap,
												 indirizzo,
												 localita,
												 provincia,
												 telefono,
												 partitaiva,
												 codpag,
												 tipodoc,
												 valordoc,
												 scuno,
												 scdue,
												 segnososp,
												 saldocliente,
												 docaperti,
												 fido,
												 stampasaldo,
												 contoterzi,
												 codlistuno,
												 password,
												 codlisttre,
												 selez,
												 codesenzIVA,
												 assortprod,
												 incassodoc,
												 codagente,
												 gruppo,
												 cf,
												 flagOD,
												 inibscontomerce,
												 inibomaggio,
												 inibsostituito,
												 inibreso,
												 datrasmettere);
		 // Rows are matched by exact codcons equality, without the RTRIM that selectcliente uses,
		 // so the argument must carry the same trailing spaces as the stored code. The result is
		 // true when at least one row changed: two rows sharing a codcons give a count of 2 and
		 // true.
		 return database.update("clienti", values, CODCONS + "=?", new String[]{codcons}) > 0;
  }
  

  public Cursor selectclientidatrasmettere() {
		// Returns the clienti rows whose datrasmettere equals 1, in table order, with no arguments
		// to bind.
		String RawQuery = "SELECT * FROM clienti WHERE datrasmettere=1";
		return database.rawQuery(RawQuery,null);
}
  
  public boolean deleteclienti(long rowId) {
       // Deletes by the _id row key, not by codcons. rowId is a long appended to the SQL, and the
       // result is false when no row has that id.
       return database.delete("clienti", CLIENTIID + "=" + rowId, null) > 0;
  }

  /****************leggi dati tabella clienti query  */
  public Cursor selectclienti(String ragsoc) {
	  // Substring search on the client name. The argument is trimmed and wrapped as %name%, and
	  // the stored name is right-trimmed, so " ros " finds any ragsoc containing "ros". SQLite
	  // LIKE ignores ASCII case, and a % or _ typed in the argument acts as a wildcard.
	  String query = "SELECT * FROM clienti WHERE "
		       + "RTRIM("+RAGSOC+") LIKE ?";
	  // A null ragsoc throws NullPointerException from trim() before any query runs.
	  return database.rawQuery(query,new String[]{"%"+ragsoc.trim()+"%"});
  }
  
  public Cursor selectclientiordinealfabetico(String ragsoc) {
	  // Same match as selectclienti, but ordered by ragsoc so that names come out alphabetically;
	  // the sort uses the raw column, trailing spaces included.
	  String query = "SELECT * FROM clienti WHERE "
		       + "RTRIM("+RAGSOC+") LIKE ? ORDER BY "+RAGSOC;
	  return database.rawQuery(query,new String[]{"%"+ragsoc.trim()+"%"});
}
  
  public Cursor selectcliente(String codcons) {
		  // Exact lookup of one client. The stored code is right-trimmed and the argument is
		  // trimmed at both ends, so a stored "A12  " matches a passed " A12", while a stored "
		  // A12" keeps its leading space and matches nothing.
		  String query = "SELECT * FROM clienti WHERE "
			  + "RTRIM("+CODCONS+")=?";
		  return database.rawQuery(query,new String[]{codcons.trim()});
}
  
  public Cursor selectclientinuovo() {
	    // Finds clients whose code contains NUOVO anywhere, sorted descending as text. As text,
	    // "NUOVO9" sorts after "NUOVO10", so it comes first here.
	    String query = "SELECT * FROM clienti WHERE "+ CODCONS + " LIKE '%NUOVO%' ORDER BY " + CODCONS + " DESC";
	    return database.rawQuery(query,null);
	}
  
  public Cursor cercaclientidaragsoc(String dato) {
	  // Like selectclienti but with no trimming on either side, so a leading or trailing space in
	  // dato becomes part of the pattern.
	  String query = "SELECT * FROM clienti WHERE "
		       + RAGSOC + " LIKE ?";
	  // A null dato becomes the pattern %null% through string concatenation rather than throwing.
	  return database.rawQuery(query,new String[]{"%"+dato+"%"});
}
  
  public Cursor cercaclientidacodice(String dato) {
	  // Substring search on the consignee code. Unlike selectcliente, it matches partial codes, so
	  // "12" finds "A12", "120" and "B812".
	  String query = "SELECT * FROM clienti WHERE "
		       + "RTRIM("+CODCONS+") LIKE ?";
	  return database.rawQuery(query,new String[]{"%"+dato.trim()+"%"});
}
  
  public Cursor cercaclientidapiva(String dato) {
	  // Substring search on partita IVA without trimming. An empty dato gives %% and returns every
	  // client whose partitaiva is not NULL.
	  String query = "SELECT * FROM clienti WHERE "
		       + PARTITAIVA + " LIKE ?";
	  return database.rawQuery(query,new String[]{"%"+dato+"%"});
}
  
  
  
// FINE CLIENTI  
  
//INIZIO PRODOTTI
  
  private ContentValues carica_prodotti(String codprod,
														String descrizione,
														String descrizionemag,
														String um1,
														String um2,
														String iva,
														String pzscat,
														String codcess,
														String barcode,
														String causinibite,
														String percmaxcalopeso,
														String inibizsconti,
														String refcod,
														String grupposconto,
														String sottgrupposconto,
														String raggruppo	,
														String comodato	,
														String codgenerico,
														String coeffconvers,
														String flagpezzipeso,
														String aliquotaRSM
							) {
			
			// Builds the prodotti column map for appendprodotti and updateprodotti. Every field is
			// a String, numeric ones such as iva and coeffconvers included, so any conversion is
			// left to SQLite column affinity.
			ContentValues values = new ContentValues();
				values.put(CODPROD, codprod);
				values.put(DESCRIZIONE, descrizione);
				values.put(DESCRIZIONEMAG, descrizionemag);
				values.put(UMUNO, um1);
				values.put(UMDUE, um2);
				values.put(IVAVEN, iva);
				values.put(PZSCAT, pzscat);
				values.put(CODCESS, codcess);
				values.put(BARCODE, barcode);
				values.put(CAUSINIBITE, causinibite);
				values.put(PERCMAXCALOPESO, percmaxcalopeso);
				values.put(INIBIZSCONTI, inibizsconti);
				values.put(REFCOD, refcod);
				values.put(GRUPPOSCONTO, grupposconto);
				values.put(SOTTGRUPPOSCONTO, sottgrupposconto);
				values.put(RAGGRUPPO, raggruppo);
				values.put(COMODATO, comodato);
				values.put(CODGENERICO, codgenerico);
				values.put(COEFFCONVERS, coeffconvers);
				values.put(FLAGPEZZIPESO, flagpezzipeso);
				values.put(ALIQUOTARSM,aliquotaRSM);
				

	  			
	  			return values;
	  	}
  
  
  /****************fare inserimento dati query 
   * @throws SQLException 
   */
  public long appendprodotti(String codprod	,
									String descrizione	,
									String descrizionemag,
									String um1,
									String um2,
									String iva,
									String pzscat,
									String codcess,
									String barcode,
									String causinibite,
									String percmaxcalopeso,
									String inibizsconti,
									String refcod,
									String grupposconto,
									String sottgrupposconto,
									String raggruppo,
									String comodato,
									String codgenerico,
									String coeffconvers,
									String flagpezzipeso,
									String aliquotaRSM
									) {
		// The argument order must follow carica_prodotti. A constraint failure raises SQLException
		// from insertOrThrow.
		ContentValues values = carica_prodotti(codprod	,
				 descrizione	,
				 descrizionemag	,
				 um1	,
				 um2	,
				 iva	,
				 pzscat	,
				 codcess	,
				 barcode,
				 causinibite,
				 percmaxcalopeso,
				 inibizsconti,
				 refcod,
				 grupposconto,
				 sottgrupposconto,
				 raggruppo,
				 comodato,
				 codgenerico,
				 coeffconvers,
				 flagpezzipeso,
				 aliquotaRSM);
		
		// e scrivo
	  return database.insertOrThrow("prodotti", null, values);
  }
  
  
  public boolean updateprodotti(String codprod	,
		  								String descrizione,
		  								String descrizionemag,
		  								String um1,
										String um2,
										String iva,
										String pzscat,
										String codcess,
										String barcode,
										String causinibite,
										String percmaxcalopeso,
										String inibizsconti,
										String refcod,
										String grupposconto,
										String sottgrupposconto,
										String raggruppo,
										String comodato,
										String codgenerico,
										String coeffconvers,
										String flagpezzipeso,
										String aliquotaRSM
			  								) {
	  
		ContentValues values = carica_prodotti( codprod,
												 descrizione,
												 descrizionemag,
												 um1,
												 um2,
												 iva,
												 pzscat,
												 codcess,
												 barcode,
												 causinibite,
												 percmaxcalopeso,
												 inibizsconti,
												 refcod,
												 grupposconto,
												 sottgrupposconto,
												 raggruppo,
												 comodato,
												 codgenerico,
												 coeffconvers,
												 flagpezzipeso,
												 aliquotaRSM);
		 // Matches codprod exactly, without RTRIM, and rewrites all 21 columns. The result is
		 // false if no product has that code.
		 return database.update("prodotti", values, CODPROD + "=?", new String[]{codprod}) > 0;

  }
  
  public boolean deleteprodotti(long rowId) {
       // Deletes by _id, so callers need the row id from a Cursor, not the product code.
       return database.delete("prodotti", PRODOTTIID + "=" + rowId, null) > 0;
  }
  
  
  public Cursor selectprodotti() {
		// Every product row, unsorted.
		String RawQuery = "SELECT * FROM prodotti";
		return database.rawQuery(RawQuery,null);
}
  
  
  public Cursor selectprodottiassortimento(String codcli) {
		// Products in a client's assortment. The assortimento rows for codcli are joined to
		// prodotti on right-trimmed codes, and DISTINCT collapses an assortment that lists the
		// same product twice.
		String RawQuery = "SELECT DISTINCT "+
		"prodotti.* FROM assortimento JOIN prodotti ON RTRIM(assortimento.codprod)=RTRIM(prodotti.codprod) "+
		"WHERE codcli =?";
		// String.valueOf turns a null codcli into the text "null", so the query then looks for
		// that literal code instead of failing.
		return database.rawQuery(RawQuery,new String[]{String.valueOf(codcli)});
	}
  
  public Cursor selectprodottiassortimentopercessionario(String codcli) {
		// Assortment lookup by supplier. Each assortimento row's codcessionario is matched with
		// every product that has that codcess, so one assortment row can yield many products.
		String RawQuery = "SELECT DISTINCT "+
		"prodotti.* FROM assortimento JOIN prodotti ON assortimento.codcessionario=prodotti.codcess "+
		"WHERE codcli =?";
		return database.rawQuery(RawQuery,new String[]{String.valueOf(codcli)});
	}

  	
  	public Cursor selectprodotto(String codprod) 
  	{
  			// Exact product lookup that ignores trailing spaces on the stored code and surrounding
  			// spaces on the argument. A null codprod throws NullPointerException at trim().
  			String query = "SELECT * FROM prodotti WHERE "
  					  +"RTRIM("+CODPROD+") =?";
  			return database.rawQuery(query,new String[]{codprod.trim()});
  	}
  
  
   	  public Cursor cercaprodottidacodice(String codprod) 
	  {
	  			// Partial code search: "12" matches "A12" and "1200" alike, so a caller that needs
	  			// one product should use selectprodotto.
	  			String query = "SELECT * FROM prodotti WHERE "
				  		       + CODPROD + " LIKE ?";
	  			return database.rawQuery(query,new String[]{"%"+codprod+"%"});
  	}
   	  
   	public Cursor cercaprodottidadescrizone(String descrizione) 
   	{
   		// Substring search in descrizione. It ignores ASCII case through LIKE and applies no
   		// trimming.
   		String query = "SELECT * FROM prodotti WHERE "
			       + DESCRIZIONE + " LIKE ?";
   		return database.rawQuery(query,new String[]{"%"+descrizione+"%"});
   	}
  	  
   	public Cursor cercaprodottidagrupposconto(String grupposconto) 
	{
		// Substring match on grupposconto, so group "1" also returns groups "10" and "21".
		String query = "SELECT * FROM prodotti WHERE "
		       + GRUPPOSCONTO + " LIKE ?";
		return database.rawQuery(query,new String[]{"%"+grupposconto+"%"});
	}
	
	
	public Cursor selectprodottodabarcode(String barcode) 
	{
		// Barcode lookup by substring, so a short or partial scan can return several products;
		// selectrebadabarcode instead requires an exact barcode.
		String query = "SELECT * FROM prodotti WHERE "
		       + BARCODE + " LIKE ?";
		return database.rawQuery(query,new String[]{"%"+barcode+"%"});
	}
  	
  	  public Cursor selectgrupposcontolist() {
  			// One row per distinct grupposconto. SQLite fills the other selected columns from one
  			// row of each group without saying which, so only grupposconto is reliable here.
  			String RawQuery = "SELECT * FROM prodotti group by grupposconto";
  			return database.rawQuery(RawQuery,null);
  		
  	  }
	  
// FINE PRODOTTI
	  
// INIZIO LISTINO
	  
	  private ContentValues carica_listino(	String codlist,
											String codprod,
											String prezzo,
											String scuno,
											String scdue
	  ) {
		  		// Row builder for listino: price-list code, product, price and the two discounts,
		  		// all passed as Strings.
		  		ContentValues values = new ContentValues();
		  		values.put(CODLIST, codlist);
		  		values.put(CODPROD, codprod);
		  		values.put(PREZZO, prezzo);
		  		values.put(SCUNO, scuno);
		  		values.put(SCDUE, scdue);
		  			
		  			return values;
		  	}
	  
	  
	  
	  /**
	   * @throws SQLException 
	   ****************fare inserimento dati query */
	  public long appendlistino(	String codlist,
			  						String codprod,
			  						String prezzo,
			  						String scuno,
			  						String scdue
									) {
			
			ContentValues values = carica_listino(	codlist,
					codprod,
					 prezzo,
					  scuno,
					  scdue	);
			// Returns the new _id; a failure raises SQLException.
			return database.insertOrThrow("listino", null, values);
	  }
	  
	  
	  public boolean updatelistino(	String codlist,
			  									String codprod,
			  									String prezzo,
			  									String scuno,
			  									String scdue
													) {
		  
			ContentValues values = carica_listino(	codlist,
												  codprod,
												 prezzo,
												  scuno,
												  scdue	);
			 // A listino row is keyed by the pair codlist and codprod, compared exactly. The same
			 // pair is also written back as new values, so this call never changes the key.
			 return database.update("listino", values, CODLIST + "=?" + " AND " + CODPROD + "=?", new String[]{codlist, codprod}) > 0;

	  }
	  
	  public boolean deletelistino(long rowId) {
	       // Deletes one listino row by _id.
	       return database.delete("listino", LISTINOID + "=" + rowId, null) > 0;
	  }
	  
	  public Cursor selectlistinoprodotto(String codlist,String codprod) 
	  {
		  		// codlist is trimmed and parsed as an int, then written back as a quoted literal,
		  		// so " 01" becomes '1' and matches a stored "1" or "1  ". A non-numeric codlist
		  		// throws NumberFormatException. Only codprod is a bound argument.
		  		String query = "SELECT * FROM listino WHERE RTRIM("+CODLIST+")" + "="
		  										+ "'"+Integer.parseInt(codlist.trim())+"'"
											+ " AND RTRIM("+CODPROD+")" + "=?";
		  		return database.rawQuery(query,new String[]{codprod.trim()});
	  }

	  //INIZIO LISTINO CLIENTE
	  private ContentValues carica_listino_personalizzato(	String codcli,
			  String codprod,
			  String prezzo,
			  String scuno,
			  String scdue

			  ) {
		  // Builds a client-specific price row keyed by CODCLI instead of codlist; the other
		  // fields are the same as in carica_listino.
		  ContentValues values = new ContentValues();
		  values.put(CODCLI, codcli);
		  values.put(CODPROD, codprod);
		  values.put(PREZZO, prezzo);
		  values.put(SCUNO, scuno);
		  values.put(SCDUE, scdue);

		  return values;
	  }

	  public long appendlistinopersonalizzato(	String codcli,
			  String codprod,
			  String prezzo,
			  String scuno,
			  String scdue

			  ) {
		  ContentValues values = carica_listino_personalizzato(	codcli,
				  codprod,
				  prezzo,
				  scuno,
				  scdue);
		  // Inserts into listinopersonalizzato and returns its _id.
		  return database.insertOrThrow("listinopersonalizzato", null, values);
	  }
	  
	  public Cursor selectlistinopersonalizzato(String codcli,String codprod)
	  {
		  // Looks up a client's own price for one product, right-trimming the stored codes and
		  // trimming both arguments. A null argument throws NullPointerException at trim().
		  String query = "SELECT * FROM listinopersonalizzato WHERE RTRIM("+CODCLI+")" + "=?"
									+ " AND RTRIM("+CODPROD+")" + "=?";
		  return database.rawQuery(query,new String[]{codcli.trim(), codprod.trim()});
	  }
	// FINE LISTINO CLIENTE
	  
// FINE LISTINO

// INIZIO MOVIMENTI
	  
	  private ContentValues carica_movimenti( String codprod,
									String lotto,
									double qtainiz,
									double qtaattu,
									double qtavend,
									double qtauno,
									double qtadue,
									int ordinamento
									) {
				// Quantities are doubles, so fractional amounts are kept. ordinamento is the int
				// that the pernumordinamento queries sort by.
				ContentValues values = new ContentValues();
				values.put(CODPROD, codprod);
				values.put(LOTTO, lotto);
				values.put(QTAINIZ, qtainiz);
				values.put(QTAATTU, qtaattu);
				values.put(QTAVEND, qtavend);
				values.put(QTAUNO, qtauno);
				values.put(QTADUE, qtadue);
				values.put(ORDINAMENTO, ordinamento);
	  			
	  			return values;
	  	}
	  

	  /**
	   * @throws SQLException 
	   ****************fare inserimento dati query */
	  public long appendmovimenti(String codprod,//1
			  String lotto,//2
			  double qtainiz,//3
			  double qtaattu,//4
			  double qtavend,//5
			  double qtauno,//6
			  double qtadue,//7
			  int ordinamento) {
		  // A null code or lot becomes an empty string before the insert, so selectlotto and
		  // selectlottocongiacpositiva, which skip lotto='', treat a missing lot as no lot.
		  if(codprod==null)
				  {codprod="";}
		  if(lotto==null)
		  {lotto="";}
		  
			ContentValues values = carica_movimenti(codprod	,
					 lotto	,
					 qtainiz	,
					  qtaattu	,
					  qtavend	,
					  qtauno	,
					  qtadue,
					  ordinamento);
			// e scrivo
		  return database.insertOrThrow("movimenti", null, values);
	  }
	  
	  
	  public boolean updatemovimenti(long rowId,String codprod,String lotto,double qtainiz,
			  									double qtaattu,double qtavend,double qtauno,double qtadue, int ordinamento) {
		  
			ContentValues values = carica_movimenti(	codprod,
													lotto,
													qtainiz,
													qtaattu,
													qtavend,
													qtauno,
													qtadue,
													ordinamento);
			 // Rewrites the stock row chosen by _id, including its codprod and lotto.
			 return database.update("movimenti", values, MOVIMENTIID + "=" + rowId, null) > 0;
	  }
	  
	  public boolean updatemovimento(String codprod,
				String lotto,
				double qtainiz,
				double qtaattu,
				double qtavend,
				double qtauno,
				double qtadue,
				int ordinamento
										) {
			  
				ContentValues values = carica_movimenti( codprod,
										 lotto,
										 qtainiz,
										 qtaattu,
										 qtavend,
										 qtauno,
										 qtadue,
										 ordinamento);
				 // Update keyed by the exact pair codprod and lotto, without RTRIM; every row with
				 // that pair gets the new quantities.
				 return database.update("movimenti", values, CODPROD + "=?" + " AND " + LOTTO + "=?", new String[]{codprod, lotto}) > 0;
	
		  }
	  
	  public boolean deletemovimenti(long rowId) {
	       // Deletes one stock row by _id.
	       return database.delete("movimenti", MOVIMENTIID + "=" + rowId, null) > 0;
	  }

	  public Cursor selectmovimento(String codprod, String lotto) 
	  {
		  // The product is matched by a substring LIKE, so "12" also hits "A12" and "120"; the lot
		  // must match exactly.
		  String query = "SELECT * FROM movimenti WHERE "+CODPROD+" LIKE ? AND "+ LOTTO+"=?";
		  String[] args = new String[]{"%"+codprod+"%", lotto};
		  // A null lotto switches to the query without the lot test and returns every lot of the
		  // matching products. Binding null directly would make rawQuery throw
		  // IllegalArgumentException.
		  if(lotto==null)
		  {
			  query = "SELECT * FROM movimenti WHERE "+ CODPROD + " LIKE ?" ;
			  args = new String[]{"%"+codprod+"%"};
		  }
		  
		  
	     return database.rawQuery(query,args);
	  }
	  
	  public Cursor selectlotto(String codprod) 
	  {
			// Distinct non-empty lots of products whose code contains codprod, sorted by lot text.
			// GROUP BY lotto gives one row per lot, and the other columns come from an unspecified
			// row of that lot.
			String query = "SELECT * FROM movimenti WHERE "+CODPROD+" LIKE ? AND "+ LOTTO+"!='' GROUP BY "+LOTTO+" ORDER BY "+LOTTO;
		     return database.rawQuery(query,new String[]{"%"+codprod+"%"});
		  }
	  
	  public Cursor selectlottocongiacpositiva(String codprod) 
	  {
			// Lots with positive current stock for one exact product, trimmed as in
			// selectprodotto. Rows sharing a lot collapse to one, and the result follows _id
			// order.
			String query = "SELECT * FROM movimenti WHERE "
					  +"RTRIM("+CODPROD+") =?"+
					  " AND "+ LOTTO+"!='' AND "+QTAATTU+">0 GROUP BY "+LOTTO+" ORDER BY "+MOVIMENTIID;
			
		     return database.rawQuery(query,new String[]{codprod.trim()});
		  }
	  
	 
	  public Cursor selectmovimenti() {
		  // Joins each stock row to its product to add the units and VAT rate. The inner join
		  // drops movimenti rows whose right-trimmed code matches no product.
		  String voce="SELECT a.*, b.um1, b.um2, b.iva "; 
		  String rng="FROM movimenti AS a ";
		  String inner_join="INNER JOIN prodotti AS b ON RTRIM(a.codprod)=RTRIM(b.codprod)";
								  
		  String query=voce+rng+inner_join;
		  
		     return database.rawQuery(query, null);
	}

	  public Cursor selecttuttimovimenti() {
		  // Every movimenti row without product data.
		  String query = "SELECT * FROM movimenti ";
		     return database.rawQuery(query, null);
	}

	  public Cursor selectmovimentiordinati() {
		  // Stock rows with product description and units, sorted by description. A product with
		  // several lots gives several rows.
		  String query	=	"SELECT " +
				  			"a.*," +
				  			"b.descrizione, " +
				  			"b.um1, " +
				  			"b.um2, " +
				  			"b.iva " +
							"FROM movimenti AS a " +
							"INNER JOIN prodotti AS b " +
							"ON RTRIM(a.codprod)=RTRIM(b.codprod) " +
							"ORDER BY b.descrizione";
					
		     return database.rawQuery(query, null);
	}
	  
	  public Cursor selectprodottiordinati() {
		  // Starts from prodotti with a left outer join, so products without any stock row still
		  // appear, with NULL qtainiz, qtaattu and lotto, and a product with three lots appears
		  // three times.
		  String query	=	"SELECT " +
				  			"b.codprod," +
				  			"b.descrizione, " +
				  			"b.um1, " +
				  			"b.um2, " +
				  			"b.iva," +
				  			"a.qtainiz," +
				  			"a.qtaattu," +
				  			"a.lotto " +
							"FROM prodotti AS b " +
							"LEFT OUTER JOIN movimenti AS a " +
							"ON RTRIM(b.codprod)=RTRIM(a.codprod) " +
							"ORDER BY b.descrizione";
					
		     return database.rawQuery(query, null);
	}
	  
	  public Cursor selectmovimentiordinatipercodice() {
		  // Same join as selectmovimentiordinati, sorted by product code instead of description.
		  String query	=	"SELECT " +
				  			"a.*," +
				  			"b.descrizione, " +
				  			"b.um1, " +
				  			"b.um2, " +
				  			"b.iva " +
							"FROM movimenti AS a " +
							"INNER JOIN prodotti AS b " +
							"ON RTRIM(a.codprod)=RTRIM(b.codprod) " +
							"ORDER BY b.codprod";
					
		     return database.rawQuery(query, null);
	}
	  
	  
	  public Cursor selectprodottiordinatipercodice() {
		  // Code-ordered version of selectprodottiordinati, with the same NULL columns for
		  // products without stock.
		  String query	=	"SELECT " +
				  			"b.codprod," +
				  			"b.descrizione, " +
				  			"b.um1, " +
				  			"b.um2, " +
				  			"b.iva," +
				  			"a.qtainiz," +
				  			"a.qtaattu," +
				  			"a.lotto " +
							"FROM prodotti AS b " +
							"LEFT OUTER JOIN movimenti AS a " +
							"ON RTRIM(b.codprod)=RTRIM(a.codprod) " +
							"ORDER BY b.codprod";
					
		     return database.rawQuery(query, null);
	}
	  
	  public Cursor selectmovimentiordinatieraggrupaptipercodice() {
		  // One row per product code, however many lots it has. The stock columns come from one
		  // unspecified lot, so the quantities here are not totals.
		  String query	=	"SELECT " +
				  			"a.*," +
				  			"b.descrizione, " +
				  			"b.um1, " +
				  			"b.um2, " +
				  			"b.iva " +
							"FROM movimenti AS a " +
							"INNER JOIN prodotti AS b " +
							"ON RTRIM(a.codprod)=RTRIM(b.codprod) " +
							"GROUP BY b.codprod " +
							"ORDER BY b.codprod";
					
		     return database.rawQuery(query, null);
	}
	  
	  public Cursor selectmovimentiattualiordinati() {
		  // Only rows whose qtauno is above zero, in _id order; rows with zero or negative qtauno
		  // are hidden.
		  String query	=	"SELECT " +
				  			"a.*," +
				  			"b.descrizione, " +
				  			"b.um1, " +
				  			"b.um2, " +
				  			"b.iva " +
							"FROM movimenti AS a " +
							"INNER JOIN prodotti AS b " +
							"ON RTRIM(a.codprod)=RTRIM(b.codprod) " +
							"WHERE a.qtauno >0 " +
							"ORDER BY a." +
							MOVIMENTIID;
		     return database.rawQuery(query, null);
	}
	  
	  public Cursor selectmovimentiordinatipernumordinamento() {
		  // Sorted by the ordinamento value stored by carica_movimenti. Rows with equal
		  // ordinamento have no defined relative order.
		  String query	=	"SELECT " +
				  			"a.*," +
				  			"b.descrizione, " +
				  			"b.um1, " +
				  			"b.um2, " +
				  			"b.iva " +
							"FROM movimenti AS a " +
							"INNER JOIN prodotti AS b " +
							"ON RTRIM(a.codprod)=RTRIM(b.codprod) " +
							"ORDER BY a." +
							ORDINAMENTO;
		     return database.rawQuery(query, null);
	}
	  
	  public Cursor selectmovimentiattualiordinatipernumordinamento() {
		  // Combines the qtauno > 0 filter with sorting by ordinamento.
		  String query	=	"SELECT " +
				  			"a.*," +
				  			"b.descrizione, " +
				  			"b.um1, " +
				  			"b.um2, " +
				  			"b.iva " +
							"FROM movimenti AS a " +
							"INNER JOIN prodotti AS b " +
							"ON RTRIM(a.codprod)=RTRIM(b.codprod) " +
							"WHERE a.qtauno >0 " +
							"ORDER BY a." +
							ORDINAMENTO;
		     return database.rawQuery(query, null);
	}
	  
	  public Cursor selectmovimentiattualiordinatipercodice() {
		  // Combines the qtauno > 0 filter with sorting by the movimenti product code, through the
		  // MOVPROD alias.
		  String query	=	"SELECT " +
				  			"a.*," +
				  			"b.descrizione, " +
				  			"b.um1, " +
				  			"b.um2, " +
				  			"b.iva " +
							"FROM movimenti AS a " +
							"INNER JOIN prodotti AS b " +
							"ON RTRIM(a.codprod)=RTRIM(b.codprod) " +
							"WHERE a.qtauno >0 " +
							"ORDER BY a." +
							MOVPROD;
		     return database.rawQuery(query, null);
	}
	  
	  public Cursor selectmovimentireso() {
		  // Keeps rows whose current quantity qtaattu is not zero, whether positive or negative,
		  // with units and VAT from prodotti.
		  String query	=	"SELECT " +
				  			"a.*, " +
				  			"b.um1, " +
				  			"b.um2, " +
				  			"b.iva " +
							"FROM movimenti AS a " +
							"INNER JOIN prodotti AS b " +
							"ON RTRIM(a.codprod)=RTRIM(b.codprod) " +
							"WHERE a.qtaattu <>0";
					
		     return database.rawQuery(query, null);
	}
	  
	  public Cursor selectmovimentiattuali() {
		  // Unsorted stock rows with positive qtauno, together with their units and VAT.
		  String query	=	"SELECT " +
				  			"a.*, " +
				  			"b.um1, " +
				  			"b.um2, " +
				  			"b.iva " +
							"FROM movimenti AS a " +
							"INNER JOIN prodotti AS b " +
							"ON RTRIM(a.codprod)=RTRIM(b.codprod) " +
							"WHERE a.qtauno >0";
				
	     return database.rawQuery(query, null);
}
	  
	  public Cursor selectmovimentituttiprodotti() {
	     String query	=	"";
		  try
		  {
			// Every product with its stock columns when a movimenti row exists. a.* and b.* both
			// contain codprod and _id, so a lookup by column name returns only one of the
			// duplicates; read by index when a specific one is needed.
			String voce="SELECT a.*, b.* ";
			String rng="FROM prodotti AS b ";
			String left_outer_join="LEFT OUTER JOIN movimenti AS a ON RTRIM(a.codprod)=RTRIM(b.codprod) ";
									  
			  query =voce+rng+left_outer_join;
		  }
		  catch(Exception e)
		  {
			  e.toString();
		  }
		  return database.rawQuery(query, null);
	}
	  
	  public Cursor selectgiacenzaminima() {
		     // Returns exactly one row with the column giacenzaminima: the lowest qtaattu, or NULL
		     // when movimenti is empty.
		     String query	=	"SELECT MIN(qtaattu) AS giacenzaminima FROM movimenti";

			  return database.rawQuery(query, null);
		}
	  
	  public Cursor selectgiacenzenegative() {
		     String query	=	"";
			  
				String voce="SELECT a.*, b.* ";
				String rng="FROM prodotti AS b ";
				String left_outer_join="LEFT OUTER JOIN movimenti AS a ON RTRIM(a.codprod)=RTRIM(b.codprod) ";
				// Products without stock rows have a NULL qtaattu, which fails the < 0 test. Only
				// products with at least one negative stock row come back, once for each such row.
				String condizione = "WHERE a.qtaattu<0";
				  query =voce+rng+left_outer_join+condizione;
			  

			  return database.rawQuery(query, null);
		}

	  
// FINE  MOVIMENTI

// INIZIO RIGHE
	  
	  private ContentValues carica_riga(	String rigdoc,
			  								int numdoc,
			  								String codprod,
			  								String lotto,
			  								double qta1,
			  								double qta2,
			  								double prezzo,
			  								String causale,
			  								String um1,
			  								String um2,
			  								int iva,
			  								double scuno,
			  								double scdue,
			  								double sctre,
			  								double imporiga,
			  								String datascadenza,
			  								Boolean variazioneprezzosconto,
			  								Boolean ultimodocumento,
			  								String dataproduzione,
			  								double pezzi
			  								) {
	  				// Shared row builder for righe. Android stores a Boolean as 1 or 0 and a null
	  				// Boolean as NULL, which is why selectrigheultimodoc tests ultimodocumento=1.
	  				ContentValues values = new ContentValues();
	  						values.put(RIGDOC, rigdoc);
	  						values.put(NOMDOCU, numdoc);
	  						values.put(RIGPROD, codprod);
	  						values.put(RIGLOT, lotto);
	  						values.put(QTA1, qta1);
	  						values.put(QTA2, qta2);
	  						values.put(PREZZO, prezzo);
	  						values.put(CAUSALE, causale);
	  						values.put(UMUNO, um1);
	  						values.put(UMDUE, um2);
	  						values.put(IVA, iva);
	  						values.put(SCUNO, scuno);
	  						values.put(SCDUE, scdue);
	  						values.put(SCTRE, sctre);
	  						values.put(IMPORIGA, imporiga);
	  						values.put(DATASCADENZA,datascadenza);
	  						values.put(VARIAZIONEPREZZOSCONTO, variazioneprezzosconto);
	  						values.put(ULTIMODOCUMENTO, ultimodocumento);
	  						values.put(DATAPRODUZIONE, dataproduzione);
	  						values.put(PEZZI, pezzi);
	  						
	  			return values;
	  	}
  
  
  /**
   * @throws SQLException 
   ****************fare inserimento dati riga */
  public long appendrighe(		String rigdoc,int numdoc,String codprod,String lotto,double qta1,double qta2,double prezzo,String causale,String um1,
		  						String um2,int iva,double scuno,double scdue,double sctre,double imporiga,String dataScad,Boolean variazioneprezzosconto,
		  						Boolean ultimodocumento,String dataproduzione,double pezzi) {
	  // Text fields are set to "" when null before the insert. dataScad and dataproduzione pass
	  // through unchanged, so they can still be stored as NULL.
	  if(rigdoc==null){rigdoc="";}
	  if(codprod == null){codprod="";}
	  if(lotto == null){lotto="";}
	  if(causale == null){causale="";}
	  if(um1 == null){um1="";}
	  if(um2 == null){um2="";}
		// The dataScad argument reaches the datascadenza column through carica_riga.
		ContentValues values = carica_riga(	rigdoc,
											numdoc,
											codprod,
											lotto,
											qta1,
											qta2,
											prezzo,
											causale,
											um1,
											um2,
											iva,
											scuno,
											scdue,
											sctre,
											imporiga,
											dataScad,
											variazioneprezzosconto,
											ultimodocumento,
											dataproduzione,
											pezzi
				);
		// e scrivo
	  return database.insertOrThrow("righe", null, values);
  }
  
  public boolean updaterighe(	long rowId,
			String rigdoc,
			int numdoc,
			String codprod,
			String lotto,
			double qta1,
			double qta2,
			double prezzo,
			String causale,
			String um1,
			String um2,
			int iva,
			double scuno,
			double scdue,
			double sctre,
			double imporiga,
			String dataScad,
			Boolean variazioneprezzosconto,
			Boolean ultimodocumento,
			String dataproduzione,
			double pezzi) {
	  
		ContentValues values = carica_riga(		rigdoc,
												numdoc,
												codprod,
												lotto,
												qta1,
												qta2,
												prezzo,
												causale,
												um1,
												um2,
												iva,
												scuno,
												scdue,
												sctre,
												imporiga,
												dataScad,
												variazioneprezzosconto,
												ultimodocumento,
												dataproduzione,
												pezzi
												);
		 // Keyed by _id. Unlike appendrighe, nulls are not replaced, so a null text argument
		 // clears the stored value, and the update throws if the column forbids NULL.
		 return database.update("righe", values, RIGHEID + "=" + rowId, null) > 0;
  }
  
  
  public boolean deleterighe(long rowId) {
       // Deletes one line by _id.
       return database.delete("righe", RIGHEID + "=" + rowId, null) > 0;
  }
  
  public Cursor selectriga(long id) {
	     // Fetches one line by _id. The id is bound as text, which SQLite converts for the
	     // comparison with the integer key.
	     String query = "SELECT * FROM righe "+ 
	     			"WHERE "+					 
	     			RIGHEID +"=?";
	     return database.rawQuery(query, new String[]{String.valueOf(id)});
  }
  
  public Cursor selectrighe() {
	     // Every line of every document, unsorted.
	     String query = "SELECT * FROM righe ";
	     return database.rawQuery(query, null);
}
  
  public Cursor selectrighetiponumero(String tipo, String numdoc) {
	     // Lines of one document by type and number. The argument order (tipo, numdoc) is the
	     // reverse of selectrighe(numdoc, causale), which runs the same filter.
	     String query = "SELECT * FROM righe "+ 
	     			"WHERE "+					 
	     			RIGDOC+" =?"+" AND "+
	     			NOMDOCU+"=?";
	     return database.rawQuery(query, new String[]{String.valueOf(tipo), String.valueOf(numdoc)});
}
  
//FINE RIGHE
  
//INIZIO TEMPORANEI
  
  private ContentValues carica_riga_temp(	String rigdoc,
			int numdoc,
			String codprod,
			String lotto,
			double qta1,
			double qta2,
			double prezzo,
			String causale,
			String um1,
			String um2,
			int iva,
			
			double scuno,
			double scdue,
			double sctre,
			double imporiga,
			String datascadenza,
			Boolean variazioneprezzosconto,
			Boolean rigaregistrata,
			String dataproduzione,
			double pezzi
) {
				// Same as carica_riga but writes rigaregistrata where righe has ultimodocumento.
				// Every key written here needs a matching column in the temp schema that
				// deletetemp() recreates.
				ContentValues values = new ContentValues();
						values.put(RIGDOC, rigdoc);
						values.put(NOMDOCU, numdoc);
						values.put(RIGPROD, codprod);
						values.put(RIGLOT, lotto);
						values.put(QTA1, qta1);
						values.put(QTA2, qta2);
						values.put(PREZZO, prezzo);
						values.put(CAUSALE, causale);
						values.put(UMUNO, um1);
						values.put(UMDUE, um2);
						values.put(IVA, iva);
						values.put(SCUNO, scuno);
						values.put(SCDUE, scdue);
						values.put(SCTRE, sctre);
						values.put(IMPORIGA, imporiga);
						values.put(DATASCADENZA,datascadenza);
						values.put(VARIAZIONEPREZZOSCONTO, variazioneprezzosconto);
						values.put(RIGAREGISTRATA, rigaregistrata);
						values.put(DATAPRODUZIONE, dataproduzione);
						values.put(PEZZI, pezzi);
						
			return values;
	}
  

  /**
 * @throws SQLException 
 ****************fare inserimento dati riga */
public long appendtemp(	String rigdoc,
		int numdoc,
		String codprod,
		String lotto,
		double qta1,
		double qta2,
		double prezzo,
		String causale,
		String um1,
		String um2,
		int iva,
		double scuno,
		double scdue,
		double sctre,
		double imporiga,
		String dataScad,Boolean variazioneprezzosconto,Boolean rigaregistrata,String dataproduzione,double pezzi) {
	// Nothing is set to a default here, and the temp schema marks rigdoc, codprod, lotto, causale,
	// um1, um2 and dataproduzione NOT NULL, so a null in any of them makes insertOrThrow throw
	// SQLiteConstraintException.
	ContentValues values = carica_riga_temp(		rigdoc,
			numdoc,
			codprod,
			lotto,
			qta1,
			qta2,
			prezzo,
			causale,
			um1,
			um2,
			iva,
			scuno,
			scdue,
			sctre,
			imporiga,
			dataScad,variazioneprezzosconto,rigaregistrata,
			dataproduzione,
			pezzi);
	
	
	// e scrivo
  return database.insertOrThrow("temp", null, values);
}
  
  
  public boolean updatetemp(	long rowId,
  								String rigdoc,
								int numdoc,
								String codprod,
								String lotto,
								double qta1,
								double qta2,
								double prezzo,
								String causale,
								String um1,
								String um2,
								int iva,
								double scuno,
								double scdue,
								double sctre,
								double imporiga,
								String dataScad,Boolean variazioneprezzosconto,
		  Boolean rigaregistrata,String dataproduzione,double pezzi) {
		  
			ContentValues values = carica_riga_temp(		rigdoc,
													numdoc,
													codprod,
													lotto,
													qta1,
													qta2,
													prezzo,
													causale,
													um1,
													um2,
													iva,
													scuno,
													scdue,
													sctre,
													imporiga,
													dataScad,variazioneprezzosconto,rigaregistrata,
													dataproduzione,
													pezzi
													);
			 // TESID is also "_id", so this updates the temp row with that key.
			 return database.update("temp", values, TESID + "=" + rowId, null) > 0;


	  }
  
  public boolean deletetemp(long rowId) {
       // This overload removes one row; the no-argument deletetemp() below empties the whole
       // table.
       return database.delete("temp", TESID + "=" + rowId, null) > 0;
  }
  
  //svuota la tabella temp ricreandola
  public void deletetemp() {
	   // Dropping and recreating the table clears every row and also removes its AUTOINCREMENT
	   // counter, which a plain DELETE would keep, so new temp rows start again from _id 1.
	   database.execSQL("DROP TABLE IF EXISTS temp");
       // The column list must stay in step with carica_riga_temp, and the NOT NULL and REAL NOT
       // NULL constraints decide which arguments may be null. DataScadenza differs from
       // DATASCADENZA only in case, which SQLite treats as the same name.
       database.execSQL("create table temp (_id integer primary key autoincrement, rigdoc text not null, numdoc integer,codprod text not null,lotto text not null, qta1 REAL NOT NULL, qta2 REAL NOT NULL,prezzo REAL NOT NULL,causale text not null,um1 text not null, um2 text not null,iva integer,scuno REAL NOT NULL,scdue REAL NOT NULL,sctre REAL NOT NULL,imporiga REAL NOT NULL, DataScadenza text, variazioneprezzosconto boolean, rigaregistrata boolean, dataproduzione text not null, pezzi REAL NOT NULL);");


}

  public Cursor selecttemp(String codprod,String causale,String lotto) {
		  // The product is matched by substring, and causale and lot exactly. String.valueOf turns
		  // a null causale or lot into the text "null" rather than raising an error.
		  String query = "SELECT * FROM temp WHERE "+CODPROD+" LIKE ?" +" AND "+CAUSALE+" = ?" +" AND "+LOTTO+"=?" ;
		     return database.rawQuery(query, new String[]{"%"+codprod+"%", String.valueOf(causale), String.valueOf(lotto)});
	}
  
  public Cursor selecttemp(String codprod) {
	  // All temp rows whose product code contains codprod, whatever their causale or lot.
	  String query = "SELECT * FROM temp WHERE "+CODPROD+" LIKE ?";
	     return database.rawQuery(query, new String[]{"%"+codprod+"%"});
}

  
  public Cursor selecttempbyID(String id) {
	  // Lookup by _id passed as a String. Numeric affinity applies to the comparison, so "7" finds
	  // row 7.
	  String query = "SELECT * FROM temp WHERE _id = ?";
	     return database.rawQuery(query, new String[]{String.valueOf(id)});
}
  
  
  public Cursor selecttemporanei() {
	     // Temp lines with product description and supplier code. Lines whose code has no product
	     // are dropped by the inner join.
	     String query = "SELECT " +
	     					"a.*, " +
	     					"b.descrizione, " +
	     					"b.codcess " +
	     					"FROM temp AS a INNER JOIN " +
	     					"prodotti AS b ON RTRIM(a.codprod)=RTRIM(b.codprod)";
	     return database.rawQuery(query, null);
}
  
  public Cursor selecttemporaneiordinatipercausale() {
	     // Adds descrizionemag and sorts by causale descending, so lines of the same causale are
	     // listed together; within a causale the order is undefined.
	     String query = "SELECT " +
							"a.*, " +
							"b.descrizione, " +
							"b.codcess, b.descrizionemag " +
							"FROM temp AS a INNER JOIN " +
							"prodotti AS b ON RTRIM(a.codprod)=RTRIM(b.codprod) ORDER BY causale DESC";
	     return database.rawQuery(query, null);
}
  
  
  public Cursor selecttemporaneiordinatipercausalecodprod() {
	     // Same as above with codprod ascending as a second key, giving a fixed order inside each
	     // causale group.
	     String query = "SELECT " +
							"a.*, " +
							"b.descrizione, " +
							"b.codcess, b.descrizionemag " +
							"FROM temp AS a INNER JOIN " +
							"prodotti AS b ON RTRIM(a.codprod)=RTRIM(b.codprod) ORDER BY causale DESC"+
							",codprod ASC";
	     return database.rawQuery(query, null);
}



//FINE TEMPORANEI

// INIZIO TESTA  

  public Cursor selecttesta(long id) {
	  // One header by _id, bound as text.
	  String query = "SELECT * FROM testa WHERE "
                     +TESID+"=?";
                    
	     return database.rawQuery(query, new String[]{String.valueOf(id)});
}
  

  public Cursor selecttestate() {
	  // All headers, unsorted and ungrouped, duplicates included.
	  String query = "SELECT * FROM testa";
	     return database.rawQuery(query, null);
}
  
  public Cursor selecttestategiornata(String data) {
	  // Headers whose dataemissione contains data anywhere, so a date string in the stored format
	  // also matches values that carry extra text around it.
	  String query = "SELECT * FROM testa WHERE "+DATAEMISSIONE+" LIKE ?";
	     return database.rawQuery(query, new String[]{"%"+data+"%"});
}
  
  
  
  public Cursor selecttestate(String codcons) {
	  // Headers of one client by a substring of codconsegna, one row per tipodoc and numdoc pair.
	  // A short code also matches longer codes that contain it.
	  String query = "SELECT * FROM testa WHERE "+CODCONSEGNA+" LIKE ? GROUP BY "+TIPODOC+","+NUMDOC;
	     return database.rawQuery(query, new String[]{"%"+codcons+"%"});
}
  
  
  public Cursor selecttestateperid(String id) {
	  // The GROUP BY changes nothing here, because _id already selects at most one row.
	  String query = "SELECT * FROM testa WHERE _id = ? GROUP BY "+TIPODOC+","+NUMDOC;
	     return database.rawQuery(query, new String[]{String.valueOf(id)});
}
  
  public Cursor selecttestateannullabili(String codcons) {
	  // Exact client match, document types B, F, G and T only, one row per document, highest _id
	  // first. The variant below keeps only type O.
	  String query = "SELECT * FROM testa WHERE "+CODCONSEGNA+" = ? AND " +
			  " (tipodoc='B' OR tipodoc='F' OR tipodoc='G' OR tipodoc='T') GROUP BY "+TIPODOC+","+NUMDOC + " ORDER BY _id DESC";
	     return database.rawQuery(query, new String[]{String.valueOf(codcons)});
}
  
  public Cursor selecttestateordiniannullabili(String codcons) {
	  // Same grouping and order as selecttestateannullabili, restricted to tipodoc 'O'.
	  String query = "SELECT * FROM testa WHERE "+CODCONSEGNA+" = ? AND " +
			  " (tipodoc='O') GROUP BY "+TIPODOC+","+NUMDOC + " ORDER BY _id DESC";
	     return database.rawQuery(query, new String[]{String.valueOf(codcons)});
}
  
  public Cursor selecttestateannullabiliclientenuovo() {
	  // Same filter for clients whose code contains NUOVO, with no argument to bind.
	  String query = "SELECT * FROM testa WHERE "+CODCONSEGNA+" LIKE '%NUOVO%' AND " +
			  " (tipodoc='B' OR tipodoc='F' OR tipodoc='G' OR tipodoc='T') GROUP BY "+TIPODOC+","+NUMDOC + " ORDER BY _id DESC";
	     return database.rawQuery(query, null);
}
  
  public Cursor selecttestateclientetipo(String codcons, String tipo) {
	  // Headers of one type for one exact client, one per document number.
	  String query = "SELECT * FROM testa WHERE tipodoc = ? AND " +
			  		 "codconsegna=?"
			  		 + " GROUP BY "+TIPODOC+","+NUMDOC;
	     return database.rawQuery(query, new String[]{String.valueOf(tipo), String.valueOf(codcons)});
}
  
  public Cursor selecttestatanumerotipo(String numdoc, String tipo) {
	  // Every header row of a given type and number, without grouping, so duplicate rows of the
	  // same document all come back.
	  String query = "SELECT * FROM testa WHERE tipodoc = ? AND " +
			  		 "numdoc=?";
	     return database.rawQuery(query, new String[]{String.valueOf(tipo), String.valueOf(numdoc)});
}
  
  public Cursor selecttestatedocumenti() {
	  // One row per document among types B, F, G, T and O. Rows of type W, which
	  // selecttestateannullate returns, are left out.
	  String query = "SELECT * FROM testa WHERE "+TIPODOC+"='B' OR "+TIPODOC+"='F' OR "+TIPODOC+"='G' OR "+TIPODOC+"='T' OR "+TIPODOC+"='O' GROUP BY "+TIPODOC+","+NUMDOC;
	     return database.rawQuery(query, null);
}
  
  public Cursor selecttestateannullate() {
	  // Headers of type W only, ungrouped.
	  String query = "SELECT * FROM testa WHERE "+TIPODOC+"='W'";
	     return database.rawQuery(query, null);
}
  
  
  public Cursor selecttestatebolledatadecrescente() {
	  // Sorts B headers by dataemissione read as dd/MM/yyyy: characters 7-10 (year), then 4-5
	  // (month), then 1-2 (day), each ascending, an order that sorting the raw text would not
	  // give.
	  String query = "SELECT * FROM testa WHERE "+TIPODOC+" ='B'  ORDER BY substr(testa."+DATAEMISSIONE+",7,4), substr(testa."+DATAEMISSIONE+",4,2), substr(testa."+DATAEMISSIONE+",1,2)";
	     return database.rawQuery(query, null);
}
  
  public Cursor selectrighe(String numdoc,String causale) {
	     // Same filter as selectrighetiponumero, with the arguments in (numdoc, causale) order;
	     // causale here is the document type held in rigdoc.
	     String query = "SELECT * FROM righe "+ 
	     			"WHERE "+					 
	     			NOMDOCU+" =?"+
	     			" AND "+RIGDOC+" = ?";
	     return database.rawQuery(query, new String[]{String.valueOf(numdoc), String.valueOf(causale)});
}
  
  public Cursor selectrigheultimodoc(String numdoc,String causale) {
	     // Adds ultimodocumento=1, the value that carica_riga stores for a true Boolean.
	     String query = "SELECT * FROM righe "+ 
	     			"WHERE "+					 
	     			NOMDOCU+" =?"+
	     			" AND "+RIGDOC+" = ?"+
	     			" AND "+ULTIMODOCUMENTO+"=1";
	     return database.rawQuery(query, new String[]{String.valueOf(numdoc), String.valueOf(causale)});
}
  
  /****************fare inserimento dati query */
  private ContentValues carica_testa(	     int codoperatore,
  												String tipodoc,
  												int numdoc,
  												String codconsegna,
  												String codfatturazione,
  												String dataemissione,
  												String oraemissione,
  												double imponibile1,
  												int iva1,
  												double imponibile2,
  												int iva2,
  												double imponibile3,
  												int iva3,
  												double imponibile4,
  												int iva4,
  												double imponibile5,
  												int iva5,
  												double totomaggio,
  												double totarrotondamento,
  												double totdapagare,
  												double totincassato,
  												String condpag,
  												int sconto1,
  												int sconto2,
  												String esenziva,
  												String codcessionario,
  												int nddtmadre,
  												int dataddtmadre,
  												double totsconto,
  												String suffisso,
  												double totincassatodasospeso,
  												String codagente,
  												int pagine,
  												int record,
  												String piva,
  												String kraft,
  												String tipoincasso
  												) {
			
			// Builds the testa map used by both appendtesta and updatetesta. Totals are doubles,
			// rates and discounts are ints, and codagente goes to CODAGENTE, not CODAGENT.
			ContentValues values = new ContentValues();
	
			values.put(CODOPERATORE, codoperatore);
			values.put(TIPODOC, tipodoc);
			values.put(NUMDOC, numdoc);
			values.put(CODCONSEGNA, codconsegna);
			values.put(CODFATTURAZIONE, codfatturazione);
			values.put(DATAEMISSIONE, dataemissione);
			values.put(ORAEMISSIONE, oraemissione);
			values.put(IMPONIBILE1, imponibile1);
			values.put(IVA1, iva1);
			values.put(IMPONIBILE2, imponibile2);
			values.put(IVA2, iva2);
			values.put(IMPONIBILE3, imponibile3);
			values.put(IVA3, iva3);
			values.put(IMPONIBILE4, imponibile4);
			values.put(IVA4, iva4);
			values.put(IMPONIBILE5, imponibile5);
			values.put(IVA5, iva5);
			values.put(TOTOMAGGIO, totomaggio);
			values.put(TOTARROTONDAMENTO, totarrotondamento);
			values.put(TOTDAPAGARE, totdapagare);
			values.put(TOTINCASSATO, totincassato);
			values.put(CONDPAG, condpag);
			values.put(SCONTO1, sconto1);
			values.put(SCONTO2, sconto2);
			values.put(ESENZIVA, esenziva);
			values.put(CODCESSIONARIO, codcessionario);
			values.put(NDDTMADRE, nddtmadre);
			values.put(DATADDTMADRE, dataddtmadre);
			values.put(TOTSCONTO, totsconto);
			values.put(SUFFISSO, suffisso);
			values.put(TOTINCASSATODASOSPESO, totincassatodasospeso);
			values.put(CODAGENTE, codagente);
			values.put(PAGINE,  pagine);
			values.put(RECORD, record);
			values.put(PIVA, piva);
			values.put(KRAFT,  kraft);
			values.put(TIPOINCASSO,  tipoincasso);
	  			
	  			return values;
	  	}
  
  
  /**
   * @throws SQLException 
   ****************fare inserimento dati query */
  public long appendtesta(	
		      int codoperatore,
			  String tipodoc,
		      int numdoc,
		      String codconsegna,
		      String codfatturazione,
		      String dataemissione,
		      String oraemissione,
		      double imponibile1,
		      int iva1,
		      double imponibile2,
		      int iva2,
		      double imponibile3,
		      int iva3,
		      double imponibile4,
		      int iva4,
		      double imponibile5,
		      int iva5,
		      double totomaggio,
		      double totarrotondamento,
		      double totdapagare,
		      double totincassato,
		      String condpag,
		      int sconto1,
		      int sconto2,
		      String esenziva,
		      String codcessionario,
		      int nddtmadre,
		      int dataddtmadre,
		      double totsconto,
		      String suffisso,
		      double totincassatodasospeso,
		      String codagente,
		      int pagine,
		      int record,
		      String piva,
		      String kraft,
		      String tipoincasso) {
	  
	  // Thirteen text fields are turned from null into "" before the insert. The numeric arguments
	  // are primitives and cannot be null.
	  if(tipodoc==null){tipodoc="";}
	  if(codconsegna==null){codconsegna="";}
	  if(codfatturazione==null){codfatturazione="";}
	  if(dataemissione==null){dataemissione="";}	
	  if(oraemissione==null){oraemissione="";}
	  if(condpag==null){condpag="";}
	  if(esenziva==null){esenziva="";}
	  if(codcessionario==null){codcessionario="";}
	  if(suffisso==null){suffisso="";}
	  if(codagente==null){codagente="";}
	  if(piva==null){piva="";}
	  if(kraft==null){kraft="";}
	  if (tipoincasso==null) {tipoincasso = "";}
		ContentValues values=null;
		try
		{
			values = carica_testa(	
								codoperatore,
								  tipodoc,
								  numdoc,
								  codconsegna,
								  codfatturazione,
								  dataemissione,
								  oraemissione,
								  imponibile1,
								  iva1,
								  imponibile2,
								  iva2,
								  imponibile3,
								  iva3,
								  imponibile4,
								  iva4,
								  imponibile5,
								  iva5,
								  totomaggio,
								  totarrotondamento,
								  totdapagare,
								  totincassato,
								  condpag,
								  sconto1,
								  sconto2,
								  esenziva,
								  codcessionario,
								  nddtmadre,
								  dataddtmadre,
								  totsconto,
								  suffisso,
								  totincassatodasospeso,
								  codagente,
								  pagine,
								  record,
								  piva,
								  kraft,
								  tipoincasso);			
		}
		catch(Exception e)
		{
			e.toString();
		}
		// insertOrThrow returns the new header _id, which callers can pass to selecttesta,
		// updatetesta or deletetesta.
		return database.insertOrThrow("testa", null, values);
		
  }

  public boolean updatetesta(		long rowId,
									int codoperatore,
									String tipodoc,
									int numdoc,
									String codconsegna,
									String codfatturazione,
									String dataemissione,
									String oraemissione,
									double imponibile1,
									int iva1,
									double imponibile2,
									int iva2,
									double imponibile3,
									int iva3,
									double imponibile4,
									int iva4,
									double imponibile5,
									int iva5,
									double totomaggio,
									double totarrotondamento,
									double totdapagare,
									double totincassato,
									String condpag,
									int sconto1,
									int sconto2,
									String esenziva,
									String codcessionario,
									int nddtmadre,
									int dataddtmadre,
									double totsconto,
									String suffisso,
									double totincassatodasospeso,
									String codagente,
									int pagine,
									int record,
									String piva,
									String kraft,
									String tipoincasso) {
		  
			// Unlike appendtesta, nulls are not replaced, so a null String argument writes NULL
			// into its column.
			ContentValues values = carica_testa(			
														codoperatore,
														tipodoc,
														numdoc,
														codconsegna,
														codfatturazione,
														dataemissione,
														oraemissione,
														imponibile1,
														iva1,
														imponibile2,
														iva2,
														imponibile3,
														iva3,
														imponibile4,
														iva4,
														imponibile5,
														iva5,
														totomaggio,
														totarrotondamento,
														totdapagare,
														totincassato,
														condpag,
														sconto1,
														sconto2,
														esenziva,
														codcessionario,
														nddtmadre,
														dataddtmadre,
														totsconto,
														suffisso,
														totincassatodasospeso,
														codagente,
														pagine,
														record,
														piva,
														kraft,
														tipoincasso);
			 // Keyed by _id; the result is true when the header existed.
			 return database.update("testa", values, TESID +"=" + rowId, null) > 0;
	  }
  
  public boolean deletetesta(long rowId) {
       // Deletes one header by _id; its lines in righe are not touched here.
       return database.delete("testa", TESID + "=" + rowId, null) > 0;
  }
  
  //FINE TESTA
  
//INIZIO identificativi
  
  /****************fare inserimento dati query */
  private ContentValues carica_identificativi(Integer nfatt,Integer nbollaval,Integer nprevendita,Integer nbollaqta,Integer nbollaconto,Integer dgt,Integer dgtintegrativo,Integer rettifica,Integer incasso,
		  										Integer xab,String codoperatore,String operatore,String targa,String password,Integer riordino,
		  										Integer terminale,Boolean tv,Boolean pv,Boolean storico, Boolean lotto,Boolean variazioneprezzosconto,
		  										Boolean stampaordine,Boolean sospesofattura,Boolean sagra,Boolean catalogo,Boolean prezzostorico,Boolean scontostorico,
		  										Boolean txincassi,Boolean suggeriti,Boolean stampasaldoattuale,Boolean controllogiacenze,Boolean dgtmanuale,
		  										Integer mesistorico,Boolean stampepercodice,String ultimoclientevisitato,String ordinamentoclienti,String giacenzenegative,Boolean numerazioneseparata,Boolean noblackmark,
		  										Boolean bloccofinegiornata,Boolean nosostituito,Boolean descrizionesuduerighe,String suffissodocumento,Integer progressivoclientenuovo,Boolean sistemamovimenti,String copiebollat,String copiebollab,String copiebollag,String copiebollaf,
		  										Boolean gps,Integer distanzamassima,String telefono,Boolean barcode2d,Boolean nofincatura,Boolean codiceesteso,Boolean modificasconti,
		  										Boolean lottoopzionale,Boolean reboot,Boolean trasmetticonpassword,Boolean prefissoinlettere,Boolean incassisolovisualizzazione,Boolean azzeragiacenzedopotrasmissione,Integer percentualevariazioneprezzo) {
			// Arguments reach columns by position only. The 6th to 8th, dgt, dgtintegrativo and rettifica,
			// go to DGT, DGTINTEGRATIVO and RETTIFICA, which is not the order of the constants above. Callers must
			// follow this parameter order, not the declaration order.
			ContentValues values = new ContentValues();
		  			// Integer and Boolean wrapper types let any setting be passed as null, which
		  			// ContentValues stores as SQL NULL.
		  			values.put(NFATT, nfatt);
				values.put(NBOLLAVAL, nbollaval);
				values.put(NPREVENDITA, nprevendita);
				values.put(NBOLLAQTA, nbollaqta);
				values.put(NBOLLACONTO, nbollaconto);
				values.put(DGT, dgt);
				values.put(DGTINTEGRATIVO, dgtintegrativo);
				values.put(RETTIFICA, rettifica);
				values.put(INCASSO, incasso);
				values.put(XAB, xab);
				values.put(CODOPERATORE, codoperatore);
				values.put(OPERATORE, operatore);
				values.put(TARGA, targa);
				values.put(PASSWORD, password);
				values.put(RIORDINO, riordino);
				values.put(TERMINALE, terminale);

				
				// Android saves Boolean settings as 1 or 0. The lotto flag reuses the LOTTO column
				// name of movimenti, and prezzostorico and scontostorico reuse the righe names
				// PREZZOSTORICO and SCONTOSTORICO.
				values.put(TV, tv);
				values.put(PV, pv);
				values.put(STORICO, storico);
				values.put(LOTTO, lotto);
				values.put(VARIAZIONEPREZZOSCONTO, variazioneprezzosconto);
				
				values.put(STAMPAORDINE, stampaordine);
				values.put(SOSPESOFATTURA, sospesofattura);
				values.put(SAGRA, sagra);
				values.put(CATALOGO, catalogo);
				values.put(PREZZOSTORICO, prezzostorico);
				values.put(SCONTOSTORICO, scontostorico);
				values.put(TXINCASSI, txincassi);
				values.put(SUGGERITI, suggeriti);
				values.put(STAMPASALDOATTUALE, stampasaldoattuale);	
				values.put(CONTROLLOGIACENZE, controllogiacenze);
				values.put(DGTMANUALE, dgtmanuale);
				values.put(MESISTORICO, mesistorico);
				values.put(STAMPAPERCODICE, stampepercodice);
				values.put(ULTIMOCLIENTEVISITATO, ultimoclientevisitato);
				values.put(ORDINAMENTOCLIENTI, ordinamentoclienti);
				values.put(GIACENZENEGATIVE, giacenzenegative);
				values.put(NUMERAZIONESEPARATA, numerazioneseparata);
				values.put(NOBLACKMARK, noblackmark);
				values.put(BLOCCOFINEGIORNATA, bloccofinegiornata);
				values.put(NOSOSTITUITO, nosostituito);
				values.put(DESCRIZIONESUDUERIGHE, descrizionesuduerighe);
				values.put(SUFFISSODOCUMENTO, suffissodocumento);
				values.put(PROGRESSIVOCLIENTENUOVO, progressivoclientenuovo);
				values.put(SISTEMAMOVIMENTI, sistemamovimenti);
				values.put(COPIEBOLLAT, copiebollat);
				values.put(COPIEBOLLAB, copiebollab);
				values.put(COPIEBOLLAG, copiebollag);
				values.put(COPIEBOLLAF, copiebollaf);
				values.put(GPS, gps);
				values.put(DISTANZAMASSIMA, distanzamassima);
				// TELEFONO reuses the clienti column name for this table.
				values.put(TELEFONO, telefono);
				values.put(BARCODE2D, barcode2d);				
				values.put(NOFINCATURA, nofincatura);
				values.put(CODICEESTESO, codiceesteso);
				
				values.put(MODIFICASCONTI, modificasconti);
				values.put(LOTTOOPZIONALE, lottoopzionale);
				values.put(REBOOT, reboot);
				values.put(TRASMETTICONPASSWORD, trasmetticonpassword);
				values.put(PREFISSOINLETTERE, prefissoinlettere);
				values.put(INCASSISOLOVISUALIZZAZIONE, incassisolovisualizzazione);
				values.put(AZZERAGIACENZEDOPOTRASMISSIONE, azzeragiacenzedopotrasmissione);
				values.put(PERCENTUALEVARIAZIONEPREZZO, percentualevariazioneprezzo);
				
	  			
	  			return values;
	  	}
  
  
  /**
   * @throws SQLException 
   ****************fare inserimento dati identificativi */
  public long appendidentificativi(	Integer nfatt,Integer nbollaval,Integer nprevendita,Integer nbollaqta,Integer nbollaconto,Integer dgt,Integer dgtintegrativo,Integer rettifica,Integer incasso,
		  									Integer xab,String codoperatore,String operatore,String targa,String password,Integer riordino,
		  									Integer terminale,Boolean tv,Boolean pv,Boolean storico, Boolean lotto,Boolean variazioneprezzosconto,
		  									Boolean stampaordine,Boolean sospesofattura,Boolean sagra,Boolean catalogo,Boolean prezzostorico,Boolean scontostorico,
		  									Boolean txincassi,Boolean suggeriti,Boolean stampasaldoattuale,Boolean controllogiacenze,Boolean dgtmanuale,
		  									Integer mesistorico,Boolean stampepercodice,String ultimoclientevisitato,String ordinamentoclienti,String giacenzenegative,Boolean numerazioneseparata,Boolean noblackmark,
		  									Boolean bloccofinegiornata,Boolean nosostituito,Boolean descrizionesuduerighe,String suffissodocumento,Integer progressivoclientenuovo,Boolean sistemamovimenti,String copiebollat,String copiebollab,String copiebollag,String copiebollaf,
		  									Boolean gps,Integer distanzamassima,String telefono,Boolean barcode2d,Boolean nofincatura,Boolean codiceesteso,Boolean modificasconti,
		  									Boolean lottoopzionale,Boolean reboot,Boolean trasmetticonpassword,Boolean prefissoinlettere,Boolean incassisolovisualizzazione,Boolean azzeragiacenzedopotrasmissione,Integer percentualevariazioneprezzo) {
			
			// Passes the same arguments, in the same order, to carica_identificativi. A new
			// setting has to be added to this signature, to updateidentificativi and to the
			// builder alike.
			ContentValues values = carica_identificativi(nfatt,nbollaval,nprevendita,nbollaqta,nbollaconto,dgt,dgtintegrativo,rettifica,incasso,xab,codoperatore,operatore,targa,password,riordino,
														 terminale,tv,pv,storico, lotto,variazioneprezzosconto,stampaordine,sospesofattura,sagra,
														 catalogo,prezzostorico,scontostorico,txincassi,suggeriti, stampasaldoattuale,controllogiacenze,dgtmanuale,
														 mesistorico,stampepercodice,ultimoclientevisitato,ordinamentoclienti,giacenzenegative,numerazioneseparata,noblackmark,bloccofinegiornata,nosostituito,descrizionesuduerighe,
														 suffissodocumento,progressivoclientenuovo,sistemamovimenti,copiebollat,copiebollab,copiebollag,copiebollaf, gps,distanzamassima,telefono,barcode2d,nofincatura,
														 codiceesteso,modificasconti, lottoopzionale,reboot, trasmetticonpassword,prefissoinlettere,incassisolovisualizzazione,azzeragiacenzedopotrasmissione,percentualevariazioneprezzo);
		// e scrivo
	  return database.insertOrThrow("identificativi", null, values);
  }
  

  /****************aggiornamento dati identificativi */
  public boolean updateidentificativi(	Integer nfatt,Integer nbollaval,Integer nprevendita,Integer nbollaqta,Integer nbollaconto,Integer dgt,Integer dgtintegrativo,Integer rettifica,Integer incasso,
											Integer xab,String codoperatore,String operatore,String targa,String password,Integer riordino,
											Integer terminale,Boolean tv,Boolean pv,	Boolean storico, Boolean lotto,Boolean variazioneprezzosconto,
											Boolean stampaordine,Boolean sospesofattura,Boolean sagra,Boolean catalogo,Boolean prezzostorico,Boolean scontostorico,
		  									Boolean txincassi,Boolean suggeriti,Boolean stampasaldoattuale,Boolean controllogiacenze,Boolean dgtmanuale,
		  									Integer mesistorico,Boolean stampepercodice,String ultimoclientevisitato,String ordinamentoclienti,String giacenzenegative,Boolean numerazioneseparata,Boolean noblackmark,
		  									Boolean bloccofinegiornata,Boolean nosostituito,Boolean descrizionesuduerighe,String suffissodocumento,Integer progressivoclientenuovo,Boolean sistemamovimenti,String copiebollat,String copiebollab,String copiebollag,String copiebollaf,
		  									Boolean gps,Integer distanzamassima,String telefono,Boolean barcode2d,Boolean nofincatura,Boolean codiceesteso,Boolean modificasconti,
		  									Boolean lottoopzionale,Boolean reboot,Boolean trasmetticonpassword,Boolean prefissoinlettere,Boolean incassisolovisualizzazione,Boolean azzeragiacenzedopotrasmissione,Integer percentualevariazioneprezzo) {
		  
			ContentValues values = carica_identificativi(nfatt,nbollaval,nprevendita,nbollaqta,nbollaconto,dgt,dgtintegrativo,rettifica,incasso,xab,codoperatore,operatore,targa,password,riordino,
														 terminale,tv,pv,storico, lotto,variazioneprezzosconto,stampaordine,sospesofattura,sagra,
														 catalogo,prezzostorico,scontostorico,txincassi,suggeriti, stampasaldoattuale,controllogiacenze,dgtmanuale,
														 mesistorico,stampepercodice,ultimoclientevisitato,ordinamentoclienti,giacenzenegative,numerazioneseparata,noblackmark,bloccofinegiornata,nosostituito,descrizionesuduerighe, 
		  												 suffissodocumento,progressivoclientenuovo,sistemamovimenti, copiebollat,copiebollab,copiebollag,copiebollaf,gps,distanzamassima,telefono,barcode2d,
		  												 nofincatura,codiceesteso,modificasconti,lottoopzionale,reboot,trasmetticonpassword,prefissoinlettere,incassisolovisualizzazione,azzeragiacenzedopotrasmissione,percentualevariazioneprezzo);
			 // With no WHERE clause the update rewrites every identificativi row. It returns false
			 // only when the table has no rows.
			 return database.update("identificativi", values, null, null) > 0;

	  }
  
   /***************fare query selezione */

  public Cursor selectidentificativi() {

      // Returns all rows of identificativi, unsorted.
      String query = "SELECT * FROM identificativi";
		                    
    return database.rawQuery(query,null);
  }
  
  //tabella agenti

  //INIZIO AGENTI (agenti)
  
  private ContentValues carica_agenti(String codagent,String cognome, String nome) {
		
		// Builds an agenti row from code, surname and first name.
		ContentValues values = new ContentValues();
				values.put(CODAGENT, codagent);
				values.put(COGNOME, cognome);
				values.put(NOME, nome);
 
  			return values;
  	}
  
  public long appendagenti(String codagent,String cognome,String nome) {
		ContentValues values = carica_agenti(codagent,cognome,nome);
		// e scrivo
	  return database.insertOrThrow("agenti", null, values);
  }
  
  public boolean updateagenti(	String codagent,
			String cognome,
			String nome) {
		  
			ContentValues values = carica_agenti(codagent,cognome,nome);
			 // Agents are keyed by codagent, compared exactly, and the code is also rewritten with
			 // the same value.
			 return database.update("agenti", values, CODAGENT + "=?", new String[]{codagent}) > 0;


	  }
  
  
   /***************fare query selezione */

  public Cursor selectagenti() {

      String query = "SELECT * FROM agenti";
		                    
    return database.rawQuery(query,null);
  }
  
  public Cursor selectagente(String codagent) {

      // One agent by exact codagent. String.valueOf turns a null code into the text "null".
      String query = "SELECT * FROM agenti WHERE "+CODAGENT+"=?";
		                    
    return database.rawQuery(query,new String[]{String.valueOf(codagent)});
  }
  
  // FINE AGENTI
  
  
  //SOSPESI
  
  private ContentValues carica_sospesi(String codclie, String datadoc, String numdoc, String tipodoc, String suffdoc, String segnososp,
								String impsosp, String codoper, String datainc, String segnoinc, String impinc, String codoperinc, String numasse,
								String dataasse, String impincdigitato, String zonacomp, String codpartita, String datascad,String rifassegno,
								String abicab, String intestatario, String firmatario, String impassegno) {
		// Builds a sospesi row. Nothing is set to a default, so a null argument becomes NULL;
		// unlike the incassi builder, it writes no progressive or tipoincasso.
		ContentValues values = new ContentValues();
			values.put(CODCLIE, codclie);
			values.put(DATADOC, datadoc);
			values.put(NUMDOC, numdoc);
			values.put(TIPODOC, tipodoc);
			values.put(SuffDoc, suffdoc);
			values.put(SEGNOSOSP, segnososp);
			values.put(ImpSosp, impsosp);
			values.put(CodOper, codoper);
			values.put(ImpAssegno, impassegno);
			values.put(ZonaComp, zonacomp);
			values.put(RifAssegno, rifassegno);
			values.put(DataInc, datainc);
			values.put(SegnoInc, segnoinc);
			values.put(ImpInc, impinc);
			values.put(CodOperInc, codoperinc);
			values.put(NumAsse, numasse);
			values.put(DataAsse, dataasse);
			values.put(ImpIncaDigitato, impincdigitato);
			values.put(CodPartita, codpartita);
			values.put(DataScad, datascad);
			values.put(ABICAB, abicab);
			values.put(Intestatario, intestatario);
			values.put(Firmatario, firmatario);
  			
  			return values;
  	}
  
  
  public long appendsospesi(String codclie, String datadoc, String numdoc, String tipodoc, String suffdoc, String segnososp,
		  					String impsosp, String codoper, String datainc, String segnoinc, String impinc, String codoperinc, String numasse,
		  					String dataasse, String impincdigitato, String zonacomp, String codpartita, String datascad,String rifassegno,
		  					String abicab, String intestatario, String firmatario, String impassegno) {
		
			// The argument order must match carica_sospesi; the call returns the new _id or throws
			// SQLException.
			ContentValues values = carica_sospesi(  codclie, datadoc, numdoc, tipodoc, suffdoc, segnososp,
					impsosp, codoper, datainc, segnoinc, impinc, codoperinc, numasse,
					dataasse, impincdigitato, zonacomp, codpartita, datascad,rifassegno,
					abicab, intestatario, firmatario, impassegno);
		// e scrivo
	  return database.insertOrThrow("sospesi", null, values);
 }
  
  private ContentValues aggiorna_sospesi(String codclie, String numdoc, String suffdoc, String segnososp,
			String impsosp, String codoper, String datainc, String segnoinc, String impinc, String codoperinc, String numasse,
			String dataasse, String impincdigitato, String zonacomp, String codpartita, String datascad,String rifassegno,
			String abicab, String intestatario, String firmatario, String impassegno) {
	// Update map for sospesi: the same fields as carica_sospesi except datadoc and tipodoc, so an
	// update leaves those two stored values as they were.
	ContentValues values = new ContentValues();
		values.put(CODCLIE, codclie);
		values.put(NUMDOC, numdoc);
		values.put(SuffDoc, suffdoc);
		values.put(SEGNOSOSP, segnososp);
		values.put(ImpSosp, impsosp);
		values.put(CodOper, codoper);
		values.put(ImpAssegno, impassegno);
		values.put(ZonaComp, zonacomp);
		values.put(RifAssegno, rifassegno);
		values.put(DataInc, datainc);
		values.put(SegnoInc, segnoinc);
		values.put(ImpInc, impinc);
		values.put(CodOperInc, codoperinc);
		values.put(NumAsse, numasse);
		values.put(DataAsse, dataasse);
		values.put(ImpIncaDigitato, impincdigitato);
		values.put(CodPartita, codpartita);
		values.put(DataScad, datascad);
		values.put(ABICAB, abicab);
		values.put(Intestatario, intestatario);
		values.put(Firmatario, firmatario);
			
			return values;
	}
  public boolean updatesospeso(String codclie, String datadoc, String numdoc, String tipodoc, String suffdoc, String segnososp,
			String impsosp, String codoper, String datainc, String segnoinc, String impinc, String codoperinc, String numasse,
			String dataasse, String impincdigitato, String zonacomp, String codpartita, String datascad,String rifassegno,
			String abicab, String intestatario, String firmatario, String impassegno) {
	  
		ContentValues values = aggiorna_sospesi(  codclie, numdoc, suffdoc, segnososp,
				impsosp, codoper, datainc, segnoinc, impinc, codoperinc, numasse,
				dataasse, impincdigitato, zonacomp, codpartita, datascad,rifassegno,
				abicab, intestatario, firmatario, impassegno);
		 // An outstanding item is matched on client, document number and suffix, all exact, and
		 // every matching row gets the new values.
		 return database.update("sospesi", values,  CODCLIE+"=?"+ " AND "+NUMDOC+"=?" +" AND "+SuffDoc+"=?", new String[]{codclie, numdoc, suffdoc}) > 0;
 }
	  
	   /***************fare query selezione */

	  public Cursor selectsospesi() {
		  // All items sorted by client, then by the datascad text, then by numdoc.
		  String query = "SELECT * FROM sospesi ORDER BY codclie,datascad,"+NUMDOC;
		  return database.rawQuery(query,null);
	  }
	  
	  public Cursor selectsospesiraggruppatipercliente() {
		  // One row per client. The other columns come from an unspecified row of that client, so
		  // the amounts here are not totals.
		  String query = "SELECT * FROM sospesi GROUP BY codclie";
		  return database.rawQuery(query,null);
	  }
	  
	  public Cursor selectsospesi(String codclie) {
		  // One client's items in date order: datadoc is read as dd/MM/yyyy and sorted by its
		  // year, month and day slices, then by numdoc.
		  String query = "SELECT * FROM sospesi WHERE "+CODCLIE+" = ?"+ " ORDER BY substr(datadoc,7,4), substr(datadoc,4,2), substr(datadoc,1,2),numdoc";
		                    
		  return database.rawQuery(query,new String[]{String.valueOf(codclie)});
		  }
	    
	    //######################################
	    //#                                    #
	    //#        S O S P E S I               #
	    //#                                    #
	    //######################################

	    public Cursor selectsospeso(String numdoc,String tipodoc, String datadoc)
	    {
	    	// Matches document number, type and date exactly, across all clients.
	    	String query = "SELECT * FROM sospesi WHERE numdoc=?"+" and tipodoc=?"+" and datadoc=?";
			return database.rawQuery(query,new String[]{String.valueOf(numdoc), String.valueOf(tipodoc), String.valueOf(datadoc)});
	    }
	    
	    //query function sospesi
				public Cursor selectsospeso(String codclie, String numdoc, String tipodoc, String suffdoc, String datadoc)
			    {

					// Matches on client, number, type and suffix, each compared exactly.
					String query = "SELECT * FROM sospesi "
							+ "WHERE "+ CODCLIE+"=?"
							+ " AND "+NUMDOC+"=?"
							+ " AND "+TIPODOC+"=?"
							+ " AND "+SuffDoc+"=?";
							
					return database.rawQuery(query,new String[]{String.valueOf(codclie), String.valueOf(numdoc), String.valueOf(tipodoc), String.valueOf(suffdoc)});
				    	
				    }
	    
	 // FINE SOSPESI
	    
	    //inizio incassi
	    
	    
	   private ContentValues carica_incassi(String codclie, String datadoc, String numdoc, String tipodoc, String suffdoc, String segnososp,
				String impsosp, String codoper, String datainc, String segnoinc, String impinc, String codoperinc, String numasse,
				String dataasse, String impincdigitato, String zonacomp, String codpartita, String datascad,String rifassegno,
				String abicab, String intestatario, String firmatario, String impassegno, String progressivoincasso,String tipoincasso) {
			// Same fields as carica_sospesi plus ProgressivoIncasso and TIPOINCASSO, written to
			// incassi.
			ContentValues values = new ContentValues();
				values.put(CODCLIE, codclie);
				values.put(DATADOC, datadoc);
				values.put(NUMDOC, numdoc);
				values.put(TIPODOC, tipodoc);
				values.put(SuffDoc, suffdoc);
				values.put(SEGNOSOSP, segnososp);
				values.put(ImpSosp, impsosp);
				values.put(CodOper, codoper);
				values.put(ImpAssegno, impassegno);
				values.put(ZonaComp, zonacomp);
				values.put(RifAssegno, rifassegno);
				values.put(DataInc, datainc);
				values.put(SegnoInc, segnoinc);
				values.put(ImpInc, impinc);
				values.put(CodOperInc, codoperinc);
				values.put(NumAsse, numasse);
				values.put(DataAsse, dataasse);
				values.put(ImpIncaDigitato, impincdigitato);
				values.put(CodPartita, codpartita);
				values.put(DataScad, datascad);
				values.put(ABICAB, abicab);
				values.put(Intestatario, intestatario);
				values.put(Firmatario, firmatario);
				values.put(ProgressivoIncasso, progressivoincasso);
				values.put(TIPOINCASSO, tipoincasso);
	  			
	  			return values;
	  	}
	    
	    public long appendincasso(String codclie, String datadoc, String numdoc, String tipodoc, String suffdoc, String segnososp,
				String impsosp, String codoper, String datainc, String segnoinc, String impinc, String codoperinc, String numasse,
				String dataasse, String impincdigitato, String zonacomp, String codpartita, String datascad,String rifassegno,
				String abicab, String intestatario, String firmatario, String impassegno, String progressivoincasso,String tipoincasso) 
	    {
	    	// Every text argument is turned from null into "", so these columns never hold NULL
	    	// from this path, and equality filters such as selectincassi can match ''.
	    	if(codclie==null){codclie="";}
	    	if(datadoc==null){datadoc="";}
	    	if(numdoc==null){numdoc="";}
	    	if(tipodoc==null){tipodoc="";}
	    	if(suffdoc==null){suffdoc="";}
	    	if(segnososp==null){segnososp="";}
	    	if(impsosp==null){impsosp="";}
	    	if(codoper==null){codoper="";}
	    	if(datainc==null){datainc="";}
	    	if(segnoinc==null){segnoinc="";}
	    	if(impinc==null){impinc="";}
	    	if(codoperinc==null){codoperinc="";}
	    	if(numasse==null){numasse="";}
	    	if(dataasse==null){dataasse="";}
	    	if(impincdigitato==null){impincdigitato="";}
	    	if(zonacomp==null){zonacomp="";}
	    	if(codpartita==null){codpartita="";}
	    	if(datascad==null){datascad="";}
	    	if(rifassegno==null){rifassegno="";}
	    	if(abicab==null){abicab="";}
	    	if(intestatario==null){intestatario="";}
	    	if(firmatario==null){firmatario="";}
	    	if(impassegno==null){impassegno="";}
	    	if(progressivoincasso==null){progressivoincasso="";}
	    	if(tipoincasso==null){tipoincasso="";}
	    			
	    			
			// The argument order must match carica_incassi; the call returns the new _id.
			ContentValues values = carica_incassi(  codclie, datadoc, numdoc, tipodoc, suffdoc, segnososp,
					impsosp, codoper, datainc, segnoinc, impinc, codoperinc, numasse,
					dataasse, impincdigitato, zonacomp, codpartita, datascad,rifassegno,
					abicab, intestatario, firmatario, impassegno,progressivoincasso,tipoincasso);
		// e scrivo
	  return database.insertOrThrow("incassi", null, values);
 }
	    
	    
	    
	    public Cursor selectincasso(String numdoc,String tipodoc, String datadoc)
	    {
	    	// Matches document number, type and date exactly across all clients.
	    	String query = "SELECT * FROM incassi WHERE numdoc=?"+" and tipodoc=?"+" and datadoc=?";
			return database.rawQuery(query,new String[]{String.valueOf(numdoc), String.valueOf(tipodoc), String.valueOf(datadoc)});
	    }
	    
	    public Cursor selectincassi(String codclie, String datainc)
	    {
	    	// Collections of one client on one exact datainc value. A datainc stored with extra
	    	// text, such as a time, does not match a date-only argument.
	    	String query = "SELECT * FROM incassi WHERE codclie=?"+" and datainc=?";
			return database.rawQuery(query,new String[]{String.valueOf(codclie), String.valueOf(datainc)});
	    }
	    
	    public Cursor selectincassi(String codclie)
	    {
	    	// Every collection of one client, unsorted.
	    	String query = "SELECT * FROM incassi WHERE codclie=?";
			return database.rawQuery(query,new String[]{String.valueOf(codclie)});
	    }
	    
	    public Cursor selectincassi()
	    {
	    	// Every collection row, unsorted.
	    	String query = "SELECT * FROM incassi";
			return database.rawQuery(query,null);
	    }
	    
	    public Cursor selectincassiraggruppatipernumeroassegno()
	    {
	    	// One row per pair of client and dataasse value. The other columns come from an
	    	// unspecified row of each pair.
	    	String query = "SELECT * FROM incassi GROUP BY codclie, dataasse";
			return database.rawQuery(query,null);
	    }
	    
	    public Cursor selectincassiraggruppatipercliente() {
		  // One row per client; amounts come from an unspecified row of that client.
		  String query = "SELECT * FROM incassi GROUP BY codclie";
		  return database.rawQuery(query,null);
	  }
	    
	    //tabella incassi temporanei
	    
	    
	   private ContentValues carica_incassitemporanei(String codclie, String datadoc, String numdoc, String tipodoc, String suffdoc, String segnososp,
				String impsosp, String codoper, String datainc, String segnoinc, String impinc, String codoperinc, String numasse,
				String dataasse, String impincdigitato, String zonacomp, String codpartita, String datascad,String rifassegno,
				String abicab, String intestatario, String firmatario, String impassegno, String progressivoincasso) {
			// Like carica_incassi but without TIPOINCASSO, for incassi_temporanei.
			ContentValues values = new ContentValues();
				values.put(CODCLIE, codclie);
				values.put(DATADOC, datadoc);
				values.put(NUMDOC, numdoc);
				values.put(TIPODOC, tipodoc);
				values.put(SuffDoc, suffdoc);
				values.put(SEGNOSOSP, segnososp);
				values.put(ImpSosp, impsosp);
				values.put(CodOper, codoper);
				values.put(ImpAssegno, impassegno);
				values.put(ZonaComp, zonacomp);
				values.put(RifAssegno, rifassegno);
				values.put(DataInc, datainc);
				values.put(SegnoInc, segnoinc);
				values.put(ImpInc, impinc);
				values.put(CodOperInc, codoperinc);
				values.put(NumAsse, numasse);
				values.put(DataAsse, dataasse);
				values.put(ImpIncaDigitato, impincdigitato);
				values.put(CodPartita, codpartita);
				values.put(DataScad, datascad);
				values.put(ABICAB, abicab);
				values.put(Intestatario, intestatario);
				values.put(Firmatario, firmatario);
				values.put(ProgressivoIncasso, progressivoincasso);
	  			
	  			return values;
	  	}
	    
	    public long appendincassitemporanei(String codclie, String datadoc, String numdoc, String tipodoc, String suffdoc, String segnososp,
				String impsosp, String codoper, String datainc, String segnoinc, String impinc, String codoperinc, String numasse,
				String dataasse, String impincdigitato, String zonacomp, String codpartita, String datascad,String rifassegno,
				String abicab, String intestatario, String firmatario, String impassegno, String progressivoincasso) 
	    {
			// Unlike appendincasso, nulls are not replaced here, so they are stored as NULL.
			ContentValues values = carica_incassitemporanei(  codclie, datadoc, numdoc, tipodoc, suffdoc, segnososp,
					impsosp, codoper, datainc, segnoinc, impinc, codoperinc, numasse,
					dataasse, impincdigitato, zonacomp, codpartita, datascad,rifassegno,
					abicab, intestatario, firmatario, impassegno,progressivoincasso);
		// e scrivo
	  return database.insertOrThrow("incassi_temporanei", null, values);
 }
	    
	    public Cursor selectincassitemporanei()
	    {
	    	// Sorted by datadoc as dd/MM/yyyy (year, month and day slices), then by tipodoc and
	    	// numdoc.
	    	String query = "SELECT * FROM incassi_temporanei ORDER BY substr(datadoc,7,4), substr(datadoc,4,2), substr(datadoc,1,2), tipodoc, numdoc";
			return database.rawQuery(query,null);
	    }
	    
	    
	    
	    public Cursor selectincassotemporaneo(String numdoc,String tipodoc, String datadoc)
	    {
	    	// Matches document number, type and date exactly.
	    	String query = "SELECT * FROM incassi_temporanei WHERE numdoc=?"+" and tipodoc=?"+" and datadoc=?";
			return database.rawQuery(query,new String[]{String.valueOf(numdoc), String.valueOf(tipodoc), String.valueOf(datadoc)});
	    }
	    
	    
	    
	    public Cursor selectincassitemporaneidiversidazero()
	    {
	    	// Drops rows whose impincadigitato is 0 or the empty string. NULL values are dropped
	    	// as well, because NOT applied to a NULL comparison stays NULL.
	    	String query = "SELECT * FROM incassi_temporanei WHERE NOT(impincadigitato=0 OR impincadigitato='')";
			return database.rawQuery(query,null);
	    }
	    
	    public Cursor sommaincassitemporanei()
	    {
	    	// Returns one row with the column somma. SQLite SUM gives NULL when the table is empty
	    	// or every value is NULL, and text values are read as numbers, with '' counting as 0.
	    	String query = "SELECT SUM(impincadigitato) as somma FROM incassi_temporanei";
			return database.rawQuery(query,null);
	    }
	    
	    
	    //FINE INCASSI
	    
	    //INIZIO PAGAMENTO
	    
	    private ContentValues carica_pagamento(String codpag, String description) {
			// Maps a payment code to CONDPAG, the same column name that testa uses, and its
			// description to DESCPAG.
			ContentValues values = new ContentValues();
				values.put(CONDPAG, codpag);
				values.put(DESCPAG, description);
	  			
	  			return values;
	  	}
	    
	    /**
		   * @throws SQLException 
		   ****************fare inserimento dati pagamento */
	    
	    public long appendpagamento(String codpag, String description) {
			// Inserts one payment condition and returns its _id.
			ContentValues values = carica_pagamento(codpag, description);
		// e scrivo
	  return database.insertOrThrow("pagamento", null, values);
	    }
	    
	    
	    public Cursor selectpagamento(String codpag)
		  {
			  		// One payment condition by exact code.
			  		String query = "SELECT * FROM pagamento where condpag=?";
			  						
			     return database.rawQuery(query, new String[]{String.valueOf(codpag)});
		  }

	public Cursor selectpagamento()
  {
  		String query = "SELECT * FROM pagamento";
  						
     // All payment conditions, unsorted.
     return database.rawQuery(query, null);
  }

	 public boolean updatepagamento(String codpag,
				String description) {
		  
			ContentValues values = carica_pagamento(codpag,description);
			 // Keyed by the exact payment code; only the description effectively changes.
			 return database.update("pagamento", values, CONDPAG + "=?", new String[]{codpag}) > 0;


	  }
  
	    //FINE PAGAMENTO
  
//inizio cessionario
  
  
  private ContentValues carica_cessionario(String codcess, String ragionesociale, String ind, String localit, String provinc, String pariva, String flagnest, String r1, String r2, String r3) {
				// Builds a cessionari row. The address fields reuse the clienti column names
				// INDIRIZZO, LOCALITA, PROVINCIA and PARTITAIVA, and r1 to r3 go to RIGA1 to
				// RIGA3.
				ContentValues values = new ContentValues();
					values.put(CODCESSIONARIO, codcess);
					values.put(RAGIONESOCIALE, ragionesociale);
					values.put(INDIRIZZO, ind);
					values.put(LOCALITA, localit);
					values.put(PROVINCIA, provinc);
					values.put(PARTITAIVA, pariva);
					values.put(FLAGNESTLE, flagnest);
					values.put(RIGA1, r1);
					values.put(RIGA2, r2);
					values.put(RIGA3, r3);
											
		  			return values;
		  	}
	    
	    public long appendcessionario(String codcess, String ragionesociale, String ind, String localit, String provinc, String pariva, String flagnest, String r1, String r2, String r3) {
			// Inserts one cessionario and returns its _id.
			ContentValues values = carica_cessionario(codcess, ragionesociale, ind, localit, provinc, pariva, flagnest, r1, r2, r3);
		// e scrivo
	  return database.insertOrThrow("cessionari", null, values);
	    }
	  

	    public Cursor selectcessionario(String codcess)
		  {
			  		// One cessionario by exact code, the column that prodotti.codcess values refer
			  		// to in selectprodottiassortimentopercessionario.
			  		String query = "SELECT * FROM cessionari WHERE "+CODCESSIONARIO+"=?";
			     return database.rawQuery(query, new String[]{String.valueOf(codcess)});
		  }
  
//fine cessionario
  
	    
	    //INIZIO TRATTAMENTO
	    
	    private ContentValues carica_trattamento(String categoria, String raggruppo, String codraggr, String sconto) {
				// Builds a trattamento row from category, raggruppo, its code and discount, all as
				// Strings.
				ContentValues values = new ContentValues();
					values.put(CATEGORIACLIENTE, categoria);
					values.put(RAGGRUPPO, raggruppo);
					values.put(CODRAGGRUPPO, codraggr);
					values.put(SCONTO, sconto);
		  			
		  			return values;
		  	}
		    
		    /**
			   * @throws SQLException 
			   ****************fare inserimento dati trattamento */
		    
		    public long appendtrattamento(String categoria, String raggruppo, String codraggr, String sconto) {
				ContentValues values = carica_trattamento(categoria, raggruppo, codraggr, sconto);
			// e scrivo
		  return database.insertOrThrow("trattamento", null, values);
		    }
		    
		    
		    public boolean updatetrattamento(String categoria,
					String raggruppo,
					String codraggr,
					String sconto) {
			  
				ContentValues values = carica_trattamento(categoria, raggruppo, codraggr, sconto);
				 // A trattamento row is identified by category, raggruppo and codraggruppo
				 // together. The same three values are rewritten, so only sconto effectively
				 // changes.
				 return database.update("trattamento", values, CATEGORIACLIENTE + "=?" + " AND " + RAGGRUPPO + "=?" + " AND " + CODRAGGRUPPO + "=?", new String[]{categoria, raggruppo, codraggr}) > 0;


		  }
		    
		    public Cursor selecttrattamento(String categoria,String raggruppo,String codraggr)
			  {
				  	// Exact lookup on all three keys.
				  	String query = "SELECT * FROM trattamento WHERE "+
				  						CATEGORIACLIENTE+"=?"+
				  						" AND "+RAGGRUPPO+"=?"+
				  						" AND "+CODRAGGRUPPO+"=?";
				     return database.rawQuery(query, new String[]{String.valueOf(categoria), String.valueOf(raggruppo), String.valueOf(codraggr)});
			  }
		    
		    public Cursor selecttrattamento(String categoria,String raggruppo)
			  {
				  	// Without codraggr, every row for the category and raggruppo comes back.
				  	String query = "SELECT * FROM trattamento WHERE "+
				  						CATEGORIACLIENTE+"=?"+
				  						" AND "+RAGGRUPPO+"=?";
				     return database.rawQuery(query, new String[]{String.valueOf(categoria), String.valueOf(raggruppo)});
			  }
	    	
	    //FINE TRATTAMENTO
	    
	    //INIZIO ASSORTIMENTO
	    private ContentValues carica_assortimento(String codcli,
				String codprod,
				String codcessionario) {
				// Builds an assortimento row linking a client to a product and its cessionario.
				ContentValues values = new ContentValues();
					values.put(CODCLI, codcli);
					values.put(CODPROD, codprod);
					values.put(CODCESSIONARIO, codcessionario);
		  			
		  			return values;
		  	}
		    
		    /**
			   * @throws SQLException 
			   ****************fare inserimento dati assortimento */
		    
		    public long appendassortimento(	String codcli,
					String codprod,
					String codcessionario) {
				ContentValues values = carica_assortimento(codcli,codprod,codcessionario);
			// e scrivo
		  return database.insertOrThrow("assortimento", null, values);
		    }
		    
		    public boolean updateassortimento(	String codcli,
					String codprod,
													String codcessionario) {
			  
				ContentValues values = carica_assortimento(codcli,codprod,codcessionario);
				 // Keyed on client and product, exactly; codcessionario is the only field that
				 // effectively changes.
				 return database.update("assortimento", values, CODCLI + "=?" + " AND " + CODPROD + "=?", new String[]{codcli, codprod}) > 0; 
				
		  }
		    
		    public Cursor selectassortimento(String codcli,
					String codprod)
			  {
				  	// Exact match on client and product codes, without trimming.
				  	String query = "SELECT * FROM assortimento WHERE "+
				  							CODCLI+"=?"+
				  							" AND "+CODPROD+"=?";
				     return database.rawQuery(query, new String[]{String.valueOf(codcli), String.valueOf(codprod)});
			  }
		    
		    public Cursor selectassortimento(String codcli,
					String codprod,String codcessionario)
			  {
				  	// Adds an exact cessionario match to the two-key lookup.
				  	String query = "SELECT * FROM assortimento WHERE "+
				  							CODCLI+"=?"+
				  							" AND "+CODPROD+"=?"+
				  							" AND "+CODCESSIONARIO+"=?";
				     return database.rawQuery(query, new String[]{String.valueOf(codcli), String.valueOf(codprod), String.valueOf(codcessionario)});
			  }
		    
		    public Cursor selectassortimento(String codcli)
			  {
				  	// The whole assortment of one client, unjoined.
				  	String query = "SELECT * FROM assortimento WHERE "+
				  							CODCLI+"=?";
				     	return database.rawQuery(query, new String[]{String.valueOf(codcli)});
			  }
		    
		  
	    //FINE ASSORTIMENTO
	    
	    //INIZIO NOTE
	    private ContentValues carica_note(String codterminale,
				String tipodoc,
				String numdoc,
				String tiponota,
				String nota) {
		// Builds a note row keyed by terminal, document type and number.
		ContentValues values = new ContentValues();
			values.put(CODTERMINALE, codterminale);
			values.put(TIPODOC, tipodoc);
			values.put(NUMDOC, numdoc);
			values.put(TIPONOTA, tiponota);
			values.put(NOTA, nota);
				
				return values;
		}
	    
	    public long appendnota(	String codterminale,
				String tipodoc,
				String numdoc,
				String tiponota,
				String nota) 
	    {
	    	// Null text becomes "" before the insert, so updatenota and selectnota can match these
	    	// rows on ''.
	    	if(codterminale==null){codterminale="";}
	    	if(tipodoc==null){tipodoc="";}
	    	if(numdoc==null){numdoc="";}
	    	if(tiponota==null){tiponota="";}
	    	if(nota==null){nota="";}
			ContentValues values = carica_note(codterminale,tipodoc,numdoc,tiponota,nota);
		// e scrivo
	  return database.insertOrThrow("note", null, values);
	    }
	    
	    public boolean updatenota(	String codterminale,
				String tipodoc,
				String numdoc,
				String tiponota,
				String nota) {
		  
			ContentValues values = carica_note(codterminale,tipodoc,numdoc,tiponota,nota);
			 // The key is terminal code, document type and number, all exact.
			 return database.update("note", values, CODTERMINALE + "=?" + " AND " + TIPODOC + "=?" + " AND " + NUMDOC + "=?", new String[]{codterminale, tipodoc, numdoc}) > 0;


	  }
	    
	    public Cursor selectnota(String codterminale,
				String tipodoc,
				String numdoc)
		  {
			  	// Exact match on terminal, type and number.
			  	String query = "SELECT * FROM note WHERE "+
			  							CODTERMINALE+" =?"+
			  							" AND "+TIPODOC+"=?"+
			  							" AND "+NUMDOC+"=?";
			     return database.rawQuery(query, new String[]{String.valueOf(codterminale), String.valueOf(tipodoc), String.valueOf(numdoc)});
		  }
	    
	    public Cursor selectnota(String tipodoc,
				String numdoc)
		  {
			  	// Same match without the terminal, so notes from any terminal for that document
			  	// come back.
			  	String query = "SELECT * FROM note WHERE "+
			  							TIPODOC+"=?"+
			  							" AND "+NUMDOC+"=?";
			     return database.rawQuery(query, new String[]{String.valueOf(tipodoc), String.valueOf(numdoc)});
		  }
	    
	    public Cursor selectnote()
		  {
			  	String query = "SELECT * FROM note";
			     // All notes, unsorted.
			     return database.rawQuery(query, null);
		  }
	    
	    public long appendnotatemp(	String codterminale,
				String tipodoc,
				String numdoc,
				String tiponota,
				String nota) 
	    {
			// Unlike appendnota, nulls are written as NULL.
			ContentValues values = carica_note(codterminale,tipodoc,numdoc,tiponota,nota);
				// e scrivo
			return database.insertOrThrow("notetemp", null, values);
				    }
	    
	    public boolean updatenotatemp(	String codterminale,
				String tipodoc,
				String numdoc,
				String tiponota,
				String nota) {
		  
			ContentValues values = carica_note(codterminale,tipodoc,numdoc,tiponota,nota);
			 // An empty where clause leaves the UPDATE without a WHERE, so every notetemp row
			 // receives these values; the result is true when the table has at least one row.
			 return database.update("notetemp", values, "", null) > 0;


	  }
	    
	    public Cursor selectnotatemp()
	    {
	    	String query = "SELECT * FROM notetemp";
			// All rows of notetemp.
			return database.rawQuery(query, null);
	    }
	    
	    //FINE NOTE
	    
	    //INIZIO STORICO
	    private ContentValues carica_storico(String codcli,
				String codprod,
				String causale,
				String qta,
				String numdoc,
				String datadoc,
				String prezzo,
				String sconto1,
				String sconto2,
				String sconto3) 
	    {
				// Builds a storico row; every value, quantities and prices included, is passed as
				// a String.
				ContentValues values = new ContentValues();
					values.put(CODCLI, codcli);
					values.put(CODPROD, codprod);
					values.put(CAUSALE, causale);
					values.put(QTA, qta);
					values.put(NUMDOC, numdoc);
					values.put(DATADOC, datadoc);
					values.put(PREZZO, prezzo);
					values.put(SCONTO1, sconto1);
					values.put(SCONTO2, sconto2);
					values.put(SCONTO3, sconto3);

					return values;
			}
		    
		    /**
			   * @throws SQLException 
			   ****************fare inserimento dati storico */
		    
		    public long appendstorico(	String codcli,
					String codprod,
					String causale,
					String qta,
					String numdoc,
					String datadoc,
					String prezzo,
					String sconto1,
					String sconto2,
					String sconto3) {
				// Inserts one history row and returns its _id.
				ContentValues values = carica_storico(codcli,codprod,causale,qta,numdoc,datadoc,prezzo,sconto1,sconto2,sconto3);
			// e scrivo
		  return database.insertOrThrow("storico", null, values);
		    }
		    
		    public Cursor selectstorico()
			  {
				  	String query = "SELECT * FROM storico";
				     // Every history row, unsorted and unjoined.
				     return database.rawQuery(query, null);
			  }
		    
		    public Cursor selectstorico(String codcli)
		    {
		    	// One row per product that a client has in its history: storico joins prodotti on
		    	// right-trimmed codes, and GROUP BY codprod keeps datadoc and qta from one
		    	// unspecified history row, which is neither the latest nor a total.
		    	String query = "SELECT DISTINCT "+
		    	"prodotti.*, storico.datadoc, storico.qta FROM storico JOIN prodotti ON RTRIM(storico.codprod)=RTRIM(prodotti.codprod) "+
		    	 "WHERE codcli =? "+
		    	 "GROUP BY prodotti.codprod "+
		    	 "ORDER BY prodotti.codprod";
		    	
				return database.rawQuery(query, new String[]{String.valueOf(codcli)});
		    }
		    
		    public Cursor selectstorico(String codcli,String codprod)
		    {
		    	// Full history of one product for one client, oldest first by the dd/MM/yyyy
		    	// slices. codprod is compared exactly on storico, while the join trims.
		    	String query = "SELECT DISTINCT "+
		    	"prodotti.*, storico.datadoc, storico.qta, storico.prezzo, storico.sconto1, storico.sconto2, storico.sconto3 FROM storico JOIN prodotti ON RTRIM(storico.codprod)=RTRIM(prodotti.codprod) "+
		    	 "WHERE codcli =? AND storico.codprod=? "+
		    	 "ORDER BY substr(storico.datadoc,7,4), substr(storico.datadoc,4,2), substr(storico.datadoc,1,2)";
		    	
				return database.rawQuery(query, new String[]{String.valueOf(codcli), String.valueOf(codprod)});
		    }
		    
		    public Cursor selectstoricodesc(String codcli,String codprod)
		    {
		    	// Same rows newest first, with each date slice sorted descending.
		    	String query = "SELECT DISTINCT "+
		    	"prodotti.*, storico.datadoc, storico.qta, storico.prezzo, storico.sconto1, storico.sconto2, storico.sconto3 FROM storico JOIN prodotti ON RTRIM(storico.codprod)=RTRIM(prodotti.codprod) "+
		    	 "WHERE codcli =? AND storico.codprod=? "+
		    	 "ORDER BY substr(storico.datadoc,7,4) DESC, substr(storico.datadoc,4,2) DESC, substr(storico.datadoc,1,2) DESC";
		    	
				return database.rawQuery(query, new String[]{String.valueOf(codcli), String.valueOf(codprod)});
		    }
		    
		    
		    public Cursor selectstoricoprodotto(String codcli,String codprod)
		    {
		    	// History rows for one client and product, sorted descending on the raw datadoc
		    	// text.
		    	String query = "SELECT * FROM storico WHERE codcli =? AND codprod=? "+
		    	 "ORDER BY datadoc DESC";
		    	
				return database.rawQuery(query, new String[]{String.valueOf(codcli), String.valueOf(codprod)});
		    }
		    
		    public Cursor selectstoricoprodotto(String codprod)
		    {
		    	// Every history row of one product, across all clients.
		    	String query = "SELECT * FROM storico WHERE codprod=?";
		    	
				return database.rawQuery(query, new String[]{String.valueOf(codprod)});
		    }
		    
            public Cursor selectstoricowherenumdoc(String elenconumdoc)
		    {
		    	// elenconumdoc is inserted as-is inside IN (...), so it must already be list text
		    	// such as 12,15,20. COUNT(qta) counts the non-null qta rows of each product, and
		    	// products are ranked by that count, highest first.
		    	String query = "SELECT COUNT(qta) as qtatotale,* FROM storico WHERE numdoc in ("+elenconumdoc+") GROUP BY codprod ORDER BY qtatotale DESC";
		    	
				return database.rawQuery(query, null);
		    }
		    
		    //FINE STORICO
		    
		  //INIZIO GIACENZE
		    private ContentValues carica_giacenza(String codprod,
					String qta,
					String data) {
					// Builds a giacenze row: product, quantity and date as Strings.
					ContentValues values = new ContentValues();
						values.put(CODPROD, codprod);
						values.put(QTA, qta);
						values.put(DATA, data);
			  			
			  			return values;
			  	}
			    
			    /**
				   * @throws SQLException 
				   ****************fare inserimento dati giacenze */
			    
			    public long appendgiacenza(	String codprod,
						String qta,
						String data) {
					// Inserts one stock snapshot and returns its _id.
					ContentValues values = carica_giacenza(codprod,qta,data);
				// e scrivo
			  return database.insertOrThrow("giacenze", null, values);
			    }
			    
			    public boolean updategiacenza(	String codprod,
						String qta,
						String data) {
				  
					ContentValues values = carica_giacenza(codprod,qta,data);
					 // Stock snapshots are keyed by product code alone, compared exactly.
					 return database.update("giacenze", values, CODPROD + "=?", new String[]{codprod}) > 0; 
					
			  }
			    
			    public Cursor selectgiacenza(String codprod)
				  {
					  	String query = "SELECT * FROM giacenze WHERE "+
					  							CODPROD+"=?";
					     	// Snapshots of one product by exact code.
					     	return database.rawQuery(query, new String[]{String.valueOf(codprod)});
				  }
		    
		    //FINE GIACENZE
			    
			    //INIZIO immagini catalogo
			    private ContentValues carica_immagini_catalogo(String nome) {
						// Builds a row holding only the image name.
						ContentValues values = new ContentValues();
							values.put(NOME, nome);
				  			
				  			return values;
				  	}
				    
				    /**
					   * @throws SQLException 
					   ****************fare inserimento dati immagini catalogo */
				    
				    public long appendimmaginecatalogo(	String nome) {
						// Inserts one catalog image name and returns its _id.
						ContentValues values = carica_immagini_catalogo(nome);
					// e scrivo
				  return database.insertOrThrow("immaginicatalogo", null, values);
				    }

				    public Cursor selectimmaginecatalogo(String nome)
					  {
						  	String query = "SELECT * FROM immaginicatalogo WHERE "+
						  							NOME+"=?";
						     	// Exact lookup by name, usable to test whether an image is already
						     	// listed.
						     	return database.rawQuery(query, new String[]{String.valueOf(nome)});
					  }
				    
				  //FINE immagini catalogo
			 
	//ricerca testate senza righe
				    public Cursor selecttestatesenzarighe()
				    {
				    	// Headers that have no line: for each testa row, NOT EXISTS looks for a
				    	// righe row with the same type (rigdoc) and number, and only type and
				    	// number come back.
				    	String query = "SELECT tipodoc, numdoc FROM testa WHERE "+
				    								"NOT EXISTS ("+
				    										"SELECT rigdoc,numdoc "+
				    										"FROM righe "+
				    										"WHERE testa.tipodoc=righe.rigdoc "+
				    										"AND testa.numdoc=righe.numdoc)";
				    								
				     	return database.rawQuery(query, null);
				    }
				    
				    
				    
				  //ricerca righe senza testate
				    public Cursor selectrighesenzatestate()
				    {
				    	// The reverse check: lines whose type and number match no header.
				    	String query = "SELECT rigdoc,numdoc FROM righe WHERE "+
				    							"NOT EXISTS ("+
				    									"SELECT tipodoc, numdoc "+
				    									"FROM testa "+
				    									"WHERE testa.tipodoc=righe.rigdoc "+
				    									"AND testa.numdoc=righe.numdoc)";
				    								
				     	return database.rawQuery(query, null);
				    }	
				    
				    public Cursor selectriepilogoincassiprecedenti()
				    {
				    	// Today's date comes from the device clock in the default time zone.
				    	// Formatting as dd/MM/yyyy HH:mm and keeping the first 10 characters
				    	// leaves dd/MM/yyyy.
				    	final Calendar c = Calendar.getInstance();
				    	// Today's collections with the client name, in progressivoincasso order.
				    	// The inner join drops collections whose codclie matches no clienti
				    	// codcons exactly.
				    	String query = "SELECT incassi.*, clienti.ragsoc as cliente FROM incassi inner join clienti on(incassi.codclie=clienti.codcons) WHERE "+
				    							"datainc='"+new SimpleDateFormat("dd/MM/yyyy HH:mm").format(c.getTime()).substring(0,10)+"'"+
				    								" order by progressivoincasso";
				    								
				     	return database.rawQuery(query, null);
				    }
				    
				    public Cursor selectriepilogoincassitestate()
				    {
				    	final Calendar c = Calendar.getInstance();
				    	// Today's headers that recorded a collection (totincassato above zero),
				    	// with the client name, sorted by type and number.
				    	String query = "SELECT testa.*, clienti.ragsoc as cliente FROM testa inner join clienti on(testa.codconsegna=clienti.codcons) WHERE "+
				    							"dataemissione='"+new SimpleDateFormat("dd/MM/yyyy HH:mm").format(c.getTime()).substring(0,10)+"'"+
				    								" and totincassato>0 order by tipodoc, numdoc";
				    								
				     	return database.rawQuery(query, null);
				    }
				    
				    
				    
				    //TABELLA COORDINATE
				    
				    
				    private ContentValues carica_coordinate(String codclie, String data, String ora, double latitudine, 
				    		double longitudine, String tipo, String forzatura, double precisione, String filler) {
							// Builds a coordinate row; latitude, longitude and precision are
							// doubles, and the other fields are Strings.
							ContentValues values = new ContentValues();
								values.put(CODCLIE, codclie);
								values.put(DATA, data);
								values.put(ORA, ora);
								values.put(LATITUDINE, latitudine);
								values.put(LONGITUDINE, longitudine);
								values.put(TIPO, tipo);
								values.put(FORZATURA, forzatura);
								values.put(PRECISIONE, precisione);
								values.put(FILLER, filler);

					  			
					  			return values;
					  	}
				    
				    public long appendcoordinate(String codclie, String data, String ora, double latitudine, 
				    		double longitudine, String tipo, String forzatura, double precisione, String filler) {
						// Inserts one coordinate record and returns its _id.
						ContentValues values = carica_coordinate(codclie, data, ora, latitudine, longitudine, tipo, forzatura, precisione, filler);
					// e scrivo
				  return database.insertOrThrow("coordinate", null, values);
				    }
				    
				    public boolean updatecoordinate(String codclie, String data, String ora, double latitudine, 
				    		double longitudine, String tipo, String forzatura, double precisione, String filler) {
					  
						ContentValues values = carica_coordinate(codclie, data, ora, latitudine, longitudine, tipo, forzatura, precisione, filler);
						 // Matches on codclie only, so every coordinate row of that client is
						 // rewritten, whatever its tipo.
						 return database.update("coordinate", values, CODCLIE + "=?", new String[]{codclie}) > 0; 
						
				  }
				    
				    public Cursor selectcoordinate(String codclie, String tipo)
					  {
						  	String query = "SELECT * FROM coordinate WHERE "+
						  							CODCLIE+"=?" +
						  							" AND " +TIPO+"=?";
						     	// tipo is bound directly, so a null tipo makes rawQuery throw
						     	// IllegalArgumentException, whereas codclie goes through
						     	// String.valueOf.
						     	return database.rawQuery(query, new String[]{String.valueOf(codclie), tipo});
					  }
				    
				 //FINE TABELLA COORDINATE
				    
				    
				    
				  //TABELLA COORDINATE CLIENTI
				    
				    
				    private ContentValues carica_coordinate_clienti(String codclie, double latitudine, double longitudine) {
							// Builds a coordinateclienti row holding one position per client code.
							ContentValues values = new ContentValues();
								values.put(CODCLIE, codclie);
								values.put(LATITUDINE, latitudine);
								values.put(LONGITUDINE, longitudine);
					  			
					  			return values;
					  	}
				    
				    public long appendcoordinateclienti(String codclie,  double latitudine, double longitudine) {
						// Inserts one client position and returns its _id.
						ContentValues values = carica_coordinate_clienti(codclie, latitudine, longitudine);
					// e scrivo
				  return database.insertOrThrow("coordinateclienti", null, values);
				    }
				    
				    public boolean updatecoordinateclienti(String codclie, double latitudine, double longitudine) {
					  
						ContentValues values = carica_coordinate_clienti(codclie, latitudine, longitudine);
						 // Keyed by exact codclie; every row for that client gets the new
						 // position.
						 return database.update("coordinateclienti", values, CODCLIE + "=?", new String[]{codclie}) > 0; 
						
				  }
				    
				    public Cursor selectcoordinatecliente(String codclie)
					  {
						  	String query = "SELECT * FROM coordinateclienti WHERE "+
						  							CODCLIE+"=?";
						     	// Positions of one client by exact code.
						     	return database.rawQuery(query, new String[]{String.valueOf(codclie)});
					  }
				    
				 //FINE COORDINATE CLIENTI
				 //TABELLA SCONTI
				    
				    private ContentValues carica_sconto(String codclie, String codprod, String grupposconto, String sottgrupposconto,String sconto1, String sconto2) {
							// Maps the codclie parameter to CODCLI, and the group and sub-group to
							// GRUPPOPRODOTTI and SOTTOGRUPPOPRODOTTI.
							ContentValues values = new ContentValues();
								values.put(CODCLI, codclie);
								values.put(CODPROD, codprod);
								values.put(GRUPPOPRODOTTI, grupposconto);
								values.put(SOTTOGRUPPOPRODOTTI, sottgrupposconto);
								values.put(SCONTO1, sconto1);
								values.put(SCONTO2, sconto2);
					  			
					  			return values;
					  	}
				    
				    public long appendsconto(String codclie, String codprod, String grupposconto, String sottgrupposconto,String sconto1, String sconto2) {
						// Inserts one discount row and returns its _id.
						ContentValues values = carica_sconto(codclie, codprod, grupposconto, sottgrupposconto,sconto1, sconto2);
					// e scrivo
				  return database.insertOrThrow("sconti", null, values);
				    }
				    
				    public Cursor selectsconto(String codclie, String grupposconto, String sottgrupposconto)
					  {
						  	// Discount for a client on a product group and sub-group, all matched
						  	// exactly; the overload below matches a single product instead.
						  	String query = "SELECT * FROM sconti WHERE "+
						  							CODCLI+"=?" +
						  							" AND "+GRUPPOPRODOTTI+"=?" +
						  							" AND "+SOTTOGRUPPOPRODOTTI+"=?";
						     	return database.rawQuery(query, new String[]{String.valueOf(codclie), String.valueOf(grupposconto), String.valueOf(sottgrupposconto)});
					  }
				    
				    public Cursor selectsconto(String codclie, String codprod)
					  {
						  	String query = "SELECT * FROM sconti WHERE "+
						  							CODCLI+"=?" +
						  							" AND "+CODPROD+"=?";
						     	// Discount for one client on one product code, exact match.
						     	return database.rawQuery(query, new String[]{String.valueOf(codclie), String.valueOf(codprod)});
					  }
				  //FINE TABELLA SCONTO
				    
				    //TABELLA GIRO
				    
				    
				    private ContentValues carica_giro(String giorno, String codcons, String visitato) {
							// Builds a giro row: day, client code and visited flag, all Strings.
							ContentValues values = new ContentValues();
								values.put(GIORNO, giorno);
								values.put(CODCONS, codcons);
								values.put(VISITATO, visitato);
					  			
					  			return values;
					  	}
				    
				    public long appendgiro(String giorno, String codcons, String visitato)
				    {
						// Inserts one giro entry and returns its _id.
						ContentValues values = carica_giro(giorno, codcons, visitato);
					// e scrivo
				  return database.insertOrThrow("giro", null, values);
				    }
				    
				 //FINE TABELLA GIRO
				    
				    //tabella reba
				    
				    
				    private ContentValues carica_reba(String codprod, String codcess, String barcode) {
							// Builds a reba row linking a product and cessionario to a barcode.
							ContentValues values = new ContentValues();
								values.put(CODPROD, codprod);
								values.put(CODCESS, codcess);
								values.put(BARCODE, barcode);
					  			
					  			return values;
					  	}
				    
				    public long appendreba(String codprod, String codcess, String barcode) {
						// Inserts one reba row and returns its _id.
						ContentValues values = carica_reba(codprod, codcess, barcode);
					// e scrivo
				  return database.insertOrThrow("reba", null, values);
				    }
				    
					public Cursor selectrebadabarcode(String codice)
					{
					  	// Exact barcode match, unlike the substring search of
					  	// selectprodottodabarcode.
					  	String query = "SELECT * FROM reba WHERE "+
					  							BARCODE+" =?";
					     	return database.rawQuery(query, new String[]{String.valueOf(codice)});
					  }
					
				    
				 //FINE TABELLA REBA
				    
				 //tabella comodato
				    
				    
				    private ContentValues carica_comodato(String codclie, String codprod, String matricola, String datainstallazione, String usogratuito, String firma, String quantita, String notelibere, String deposito, String canale, String numerobolla, String sezionalebolla, String numeroregistrazione, String progressivoriga, String marcacongelatore, String codicecongelatore) 
				    {
							// Builds a comodati row: the codclie argument goes to CODCLI, and
							// every other value is stored as given, as text.
							ContentValues values = new ContentValues();
								values.put(CODCLI, codclie);
								values.put(CODPROD, codprod);
								values.put(MATRICOLA, matricola);
								values.put(DATAINSTALLAZIONE, datainstallazione);
								values.put(USOGRATUITOCOMODATOPRECARIO, usogratuito);
								values.put(FIRMACONTRATTO,firma);
								values.put(QUANTITA,quantita);
								values.put(NOTELIBERE,notelibere);
								values.put(DEPOSITO,deposito);
								values.put(CANALE,canale);
								values.put(NUMEROBOLLA, numerobolla);
								values.put(SEZIONALEBOLLA, sezionalebolla);
								values.put(NUMEROREGISTRAZIONE, numeroregistrazione);
								values.put(PROGRESSIVORIGA, progressivoriga);
								values.put(MARCACONGELATORE, marcacongelatore);
								values.put(CODICECONGELATORE, codicecongelatore);
					  			
					  			return values;
					  	}
				    
				    public long appendcomodato(String codclie, String codprod, String matricola, String datainstallazione, String usogratuito, String firma, String quantita,String notelibere,String deposito,String canale,String numerobolla,String sezionalebolla,String numeroregistrazione,String progressivoriga, String marcacongelatore,String codicecongelatore) {
						// The argument order must match carica_comodato; the call returns the new
						// _id.
						ContentValues values = carica_comodato(codclie, codprod, matricola, datainstallazione, usogratuito, firma, quantita,notelibere,deposito,canale,numerobolla,sezionalebolla,numeroregistrazione,progressivoriga,marcacongelatore,codicecongelatore);
					// e scrivo
				  return database.insertOrThrow("comodati", null, values);
				    }
				    
					public Cursor selectcomodati()
					{
					  	// Every comodati row, unsorted.
					  	String query = "SELECT * FROM comodati";
					     	return database.rawQuery(query, null);
					  }
					
					public Cursor selectcomodaticliente(String codice)
					{
					  	// Comodati of one client by exact CODCLI.
					  	String query = "SELECT * FROM comodati WHERE "+
					  							CODCLI+" =? ";
					     	return database.rawQuery(query, new String[]{String.valueOf(codice)});
					  }
					
					//FINE TABELLA COMODATI
					
					 public void GenericSql(String query)
					  {
							// Runs a single SQL statement that returns no rows; for SELECT use
							// GenericSqlCursor.
							database.execSQL(query);
					  }
					 public void GenericSql(String query, Object[] valori)
					  {
							// The values in the Object array are bound to the ? placeholders in
							// order, so data need not be spliced into the SQL text.
							database.execSQL(query, valori);
					  }
					 public Cursor GenericSqlCursor(String query)
					  {
					     	// Runs any SELECT text with no bound arguments and hands back the
					     	// Cursor.
					     	return database.rawQuery(query, null);
					  }
  
}
