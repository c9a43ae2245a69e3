/*
 * Defines the SQLite schema for the app's local data as one CREATE TABLE string per table, and
 * keeps existing database files in step with it. onCreate runs the strings on a new file, and
 * onUpgrade runs them again whenever DATABASE_VERSION is higher than the version stored in the
 * file. Each statement runs inside its own try/catch, so a table or column that already exists
 * makes only that statement fail and the rest still run. onUpgrade then tries a long list of ALTER
 * TABLE ... ADD COLUMN statements and never looks at the version it starts from. A column added to
 * a CREATE string and to the ALTER list reaches both new and upgraded files.
 */
package minomex.tentatavendita;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

/**
 * Extends SQLiteOpenHelper, so nothing runs when the helper is built: the first
 * getReadableDatabase or getWritableDatabase call opens the file and picks onCreate or onUpgrade
 * by comparing the stored version with DATABASE_VERSION.
 */
public class DatabaseHelper extends SQLiteOpenHelper{
	
	 /**
	  * Built once, when the class loads, from the external storage root plus "/tv.db". Storage
	  * that becomes available later is not seen by this value.
	  */
	 private static String sdcardPath = Environment.getExternalStorageDirectory().getPath()+"/tv.db";
     /**
      * Handed to the helper as the database name. Because it is a full path and not a bare file
      * name, the helper opens this file and not one in the app's default database folder.
      */
     private static final String DATABASE_NAME = sdcardPath;
     /**
      * Stored inside the file. Raising it, for example from 74 to 75, makes the next open of an
      * existing file call onUpgrade(db, 74, 75). Lowering it sends the open to onDowngrade, which
      * this class doesn't override, and SQLiteOpenHelper's default onDowngrade throws.
      */
     private static final int DATABASE_VERSION = 75;
     
     /**
      * Amounts such as saldocliente and valordoc are text. SQLite compares text character by
      * character, so '10' sorts before '9' unless a query casts the value. datrasmettere, the last
      * column, is also added by an ALTER in onUpgrade.
      */
     private static final String DATABASE_CREATE_CLIENTI = "create table clienti (_id integer primary key autoincrement, codcons text not null,codfatt text not null, ragsoc text not null, cap text not null, indirizzo text not null, localita text not null, provincia text not null, telefono text not null, partitaiva text not null, codpag text not null, tipodoc text not null, valordoc text not null, scuno REAL NOT NULL, scdue REAL NOT NULL, segnososp text not null, saldocliente text not null, docaperti integer, fido REAL NOT NULL, stampasaldo text not null, contoterzi text not null, codlistuno integer, password text not null, codlisttre integer, selez text not null, codesenzIVA text not null, assortprod text not null, incassodoc text not null, codagente text not null, gruppo text not null, cf text not null, flagod text not null, inibscontomerce text not null, inibomaggio text not null, inibsostituito text not null, inibreso text not null,datrasmettere integer);";
     
     /**
      * aliquotaRSM is NOT NULL here, so every insert into a new file must give it. On upgraded
      * files the ALTER adds it with no default, so product rows that already existed hold NULL in
      * it.
      */
     private static final String DATABASE_CREATE_PRODOTTI = "create table prodotti (_id integer primary key autoincrement, codprod text not null,descrizione text not null,descrizionemag text not null,um1 text not null,um2 text not null,iva REAL NOT NULL,pzscat integer,codcess text not null,barcode text not null,causinibite text not null,percmaxcalopeso text not null,inibizsconti text not null,refcod text not null,grupposconto text not null,sottgrupposconto text not null,raggruppo text not null,comodato text not null,codgenerico text not null,coeffconvers integer,flagpezzipeso text not null,aliquotaRSM REAL NOT NULL);";
         
     /**
      * The five quantity columns are REAL NOT NULL with no default and must be given on every
      * insert. ordinamento may be left null, and onUpgrade also adds it to older files.
      */
     private static final String DATABASE_CREATE_MOVIMENTI = "create table movimenti (_id integer primary key autoincrement, codprod text not null, lotto text not null,qtainiz REAL NOT NULL, qtaattu REAL NOT NULL, qtavend REAL NOT NULL,qtauno REAL NOT NULL,qtadue REAL NOT NULL, ordinamento integer);";
     
     /**
      * Same layout as temp, except that ultimodocumento stands where temp has rigaregistrata, so
      * an INSERT ... SELECT between the two tables must name that column explicitly. Boolean
      * columns get NUMERIC affinity in SQLite and store true and false as 1 and 0.
      */
     private static final String DATABASE_CREATE_RIGHE = "create table righe (_id integer primary key autoincrement, rigdoc text not null,numdoc integer,codprod text not null,lotto text not null, qta1 REAL NOT NULL, qta2 REAL NOT NULL,prezzo REAL NOT NULL,causale text not null,um1 text not null,um2 text not null,iva integer,scuno REAL NOT NULL,scdue REAL NOT NULL,sctre REAL NOT NULL,imporiga REAL NOT NULL, DataScadenza text, variazioneprezzosconto boolean, ultimodocumento boolean,dataproduzione text not null, pezzi REAL NOT NULL);";
     
     /**
      * dataproduzione and pezzi are NOT NULL without a default here, so inserts into a new file
      * must give them. On upgraded files the ALTERs add them with the defaults '' and 0.
      */
     private static final String DATABASE_CREATE_TEMP = "create table temp (_id integer primary key autoincrement, rigdoc text not null,numdoc integer,codprod text not null,lotto text not null, qta1 REAL NOT NULL, qta2 REAL NOT NULL,prezzo REAL NOT NULL,causale text not null,um1 text not null,um2 text not null,iva integer,scuno REAL NOT NULL,scdue REAL NOT NULL,sctre REAL NOT NULL,imporiga REAL NOT NULL, DataScadenza text, variazioneprezzosconto boolean, rigaregistrata boolean,dataproduzione text not null,pezzi REAL NOT NULL);";
             
     /**
      * Holds five imponibileN/ivaN pairs. Every imponibile column is REAL NOT NULL, so unused
      * slots still need an explicit value such as 0 on insert. tipoincasso has no default here but
      * gets DEFAULT '' when the upgrade adds it.
      */
     private static final String DATABASE_CREATE_TESTA = "create table testa (_id integer primary key autoincrement, codoperatore integer,tipodoc text not null,numdoc integer,codconsegna text not null,codfatturazione text not null,dataemissione text not null,oraemissione text not null,imponibile1 REAL NOT NULL,iva1 integer,imponibile2 REAL NOT NULL,iva2 integer,imponibile3 REAL NOT NULL,iva3 integer,imponibile4 REAL NOT NULL,iva4 integer,imponibile5 REAL NOT NULL,iva5 integer,totomaggio REAL NOT NULL,totarrotondamento REAL NOT NULL,totdapagare REAL NOT NULL,totincassato REAL NOT NULL,condpag text not null,sconto1 integer,sconto2 integer,esenziva text not null,codcessionario text not null,nddtmadre integer,dataddtmadre integer,totsconto text not null,suffisso text not null,totincassatodasospeso REAL NOT NULL,codagente text not null,pagine integer,record integer,piva text not null,kraft text not null,tipoincasso text not null);";
             
     private static final String DATABASE_CREATE_AGENTI = "create table agenti (_id integer primary key autoincrement,codagent  text not null, cognome text not null,nome text not null);";
               
     /**
      * Declares no _id column. SQLite still keeps a hidden rowid, which a query can return as
      * "rowid AS _id" when an Android CursorAdapter needs one.
      */
     private static final String DATABASE_CREATE_PAGAMENTO = "create table pagamento (condpag text not null,descpag text not null);";
   
     /**
      * Has no UNIQUE constraint, so the same codlist and codprod pair can be stored more than
      * once, and a lookup has to decide which row wins.
      */
     private static final String DATABASE_CREATE_LISTINO = "create table listino (_id integer primary key autoincrement, codlist integer, codprod text not null, prezzo real not null, scuno REAL NOT NULL,scdue REAL NOT NULL);";
        
     /**
      * Many later columns here are also added one by one in onUpgrade, and each name must match in
      * both places. The copiebolla columns have no default here, so new files need them on insert.
      * percentualevariazioneprezzo defaults to 50 both here and in its ALTER.
      */
     private static final String DATABASE_CREATE_IDENTIFICATIVI = "create table identificativi (_id integer primary key autoincrement, nfatt integer, nbollaval integer,nprevendita integer,nbollaqta integer,nbollaconto integer,dgt integer,dgtintegrativo integer,rettifica integer,incasso integer, xab integer,codoperatore text not null,operatore text not null,targa text not null,password text not null, riordino integer, terminale text not null, tv boolean, pv boolean, storico boolean, lotto boolean, variazioneprezzosconto boolean, stampaordine boolean, sospesofattura boolean, sagra boolean, catalogo boolean, prezzostorico boolean, scontostorico boolean, txincassi boolean, suggeriti boolean, stampasaldoattuale boolean, controllogiacenze boolean, dgtmanuale boolean,mesistorico integer, stampepercodice boolean, ultimoclientevisitato text not null, ordinamentoclienti text not null, GiacenzeNegative text not null, numerazioneseparata boolean,noblackmark boolean,bloccofinegiornata boolean,nosostituito boolean,descrizionesuduerighe boolean,suffissodocumento text not null,progressivoclientenuovo integer,sistemamovimenti boolean,copiebollaT text not null, copiebollaB text not null, copiebollaG text not null, copiebollaF text not null, GPS boolean, distanzamassima integer,telefono text,barcode2d boolean,nofincatura boolean, codiceesteso boolean, modificasconti boolean,lottoopzionale boolean,reboot boolean,trasmetticonpassword boolean,prefissoinlettere boolean,incassisolovisualizzazione boolean,azzeragiacenzedopotrasmissione boolean,percentualevariazioneprezzo integer default 50 );";
        
     /**
      * Every column except _id and progressivoincasso is text NOT NULL with no default, so each
      * insert must give every field, even if only as an empty string. Amounts such as impsosp are
      * text and need a cast before arithmetic in SQL.
      */
     private static final String DATABASE_CREATE_SOSPESI = "create table sospesi (_id integer primary key autoincrement, codclie text not null,datadoc text not null,numdoc text not null,tipodoc text not null,suffdoc text not null,segnososp text not null,impsosp text not null,codoper text not null,datainc text not null,segnoinc text not null,impinc text not null,codoperinc text not null,numasse text not null,dataasse text not null,impincadigitato text not null,zonacomp text not null,codpartita text not null,datascad text not null,rifassegno text not null,abicab text not null,intestatario text not null,firmatario text not null,impassegno text not null,progressivoincasso integer);";
        
     /**
      * Same columns as sospesi, in the same order, plus tipoincasso at the end. That column is NOT
      * NULL here, and the upgrade adds it with DEFAULT ''.
      */
     private static final String DATABASE_CREATE_INCASSI = "create table incassi (_id integer primary key autoincrement, codclie text not null,datadoc text not null,numdoc text not null,tipodoc text not null,suffdoc text not null,segnososp text not null,impsosp text not null,codoper text not null,datainc text not null,segnoinc text not null,impinc text not null,codoperinc text not null,numasse text not null,dataasse text not null,impincadigitato text not null,zonacomp text not null,codpartita text not null,datascad text not null,rifassegno text not null,abicab text not null,intestatario text not null,firmatario text not null,impassegno text not null,progressivoincasso integer,tipoincasso text not null);";
    
     /**
      * Matches sospesi column for column, so INSERT ... SELECT * works between those two tables
      * without a column list.
      */
     private static final String DATABASE_CREATE_INCASSI_TEMPORANEI = "create table incassi_temporanei (_id integer primary key autoincrement, codclie text not null,datadoc text not null,numdoc text not null,tipodoc text not null,suffdoc text not null,segnososp text not null,impsosp text not null,codoper text not null,datainc text not null,segnoinc text not null,impinc text not null,codoperinc text not null,numasse text not null,dataasse text not null,impincadigitato text not null,zonacomp text not null,codpartita text not null,datascad text not null,rifassegno text not null,abicab text not null,intestatario text not null,firmatario text not null,impassegno text not null,progressivoincasso integer);";
    
     /**
      * Has no key or unique constraint, so repeated codcli and codprod pairs are kept as separate
      * rows.
      */
     private static final String DATABASE_CREATE_ASSORTIMENTO = "create table assortimento (codcli text not null, codprod text not null, codcessionario text not null);";
     
     /**
      * sconto1 and sconto2 are text, so code that uses them as numbers has to parse them, and an
      * empty string is not 0.
      */
     private static final String DATABASE_CREATE_SCONTI = "create table sconti (codcli text not null, codprod text not null, gruppoprodotti text not null, sottogruppogruppoprodotti text not null, sconto1 text not null, sconto2 text not null);";
     
     private static final String DATABASE_CREATE_CESSIONARI = "create table cessionari (codcessionario text not null, ragionesociale text not null, indirizzo text not null, localita text not null, provincia text not null, partitaiva text not null, flagnestle text not null, riga1 text not null, riga2 text not null, riga3 text not null);";
          
     private static final String DATABASE_CREATE_TRATTAMENTO = "create table trattamento (categoriacliente text not null, raggruppo text not null, codraggruppo text not null, sconto text not null);";
     
     /**
      * Identical to notetemp in columns and order, so INSERT INTO note SELECT * FROM notetemp
      * lines up field by field.
      */
     private static final String DATABASE_CREATE_NOTE = "create table note (codterminale text not null, tipodoc text not null, numdoc text not null, tiponota text not null,nota text not null);";
     
     private static final String DATABASE_CREATE_NOTETEMP = "create table notetemp (codterminale text not null, tipodoc text not null, numdoc text not null, tiponota text not null,nota text not null);";
     
     /**
      * prezzo is REAL NOT NULL here, while qta and the three sconto columns are text. On upgraded
      * files the four ALTERs add these columns with no NOT NULL or default, so older rows hold
      * NULL in them.
      */
     private static final String DATABASE_CREATE_STORICO = "create table storico (codcli text not null, codprod text not null, causale text not null, qta text not null,numdoc text not null, datadoc text not null,prezzo REAL NOT NULL,sconto1 text not null,sconto2 text not null,sconto3 text not null);";
     
     private static final String DATABASE_CREATE_LISTINO_PERSONALIZZATO = "create table listinopersonalizzato (_id integer primary key autoincrement, codcli text not null, codprod text not null, prezzo real not null, scuno REAL NOT NULL,scdue REAL NOT NULL);";
     
     /**
      * qta is stored as text. SUM over it in SQL depends on SQLite reading each value as a number,
      * and a value that isn't numeric counts as 0.
      */
     private static final String DATABASE_CREATE_GIACENZE = "create table giacenze (codprod text not null, qta text not null,data text not null);";
     
     private static final String DATABASE_CREATE_IMMAGINI_CATALOGO = "create table immaginicatalogo (nome text not null);";
     
     /**
      * latitudine and longitudine are REAL NOT NULL, while precisione is the only value column
      * that can be left null.
      */
     private static final String DATABASE_CREATE_COORDINATE = "create table coordinate (_id integer primary key autoincrement, codclie text not null,data text not null,ora text not null,latitudine real not null,longitudine real not null,tipo text not null,forzatura text not null,precisione real,filler text not null);";
     
     private static final String DATABASE_CREATE_COORDINATE_CLIENTI = "create table coordinateclienti (_id integer primary key autoincrement, codclie text not null,latitudine real not null,longitudine real not null);";
     
     /**
      * visitato is text NOT NULL, so an insert must give it an explicit value.
      */
     private static final String DATABASE_CREATE_GIRO = "create table giro (_id integer primary key autoincrement, giorno text not null, codcons text not null, visitato text not null);";

     private static final String DATABASE_CREATE_REBA = "create table reba (_id integer primary key autoincrement, codprod text not null, codcess text not null, barcode text not null);";
    
     /**
      * Every column except _id is text NOT NULL with no default, so an insert must give all
      * sixteen fields.
      */
     private static final String DATABASE_CREATE_COMODATI = "create table comodati (_id integer primary key autoincrement,codcli text not null,codprod text not null,matricola text not null,datainstallazione text not null,usogratuitocomodatoprecario text not null,firmacontratto text not null,quantita text not null,notelibere text not null,deposito text not null,canale text not null,numerobolla text not null,sezionalebolla text not null,numeroregistrazione text not null,progressivoriga text not null,marcacongelatore text not null,codicecongelatore text not null);";
     
     /**
      * Only stores the settings. Passing null as the factory makes queries use the default cursor.
      */
     public DatabaseHelper(Context context) {
    	 super(context, DATABASE_NAME, null, DATABASE_VERSION);
     }
   	
             
     /**
      * SQLiteOpenHelper calls this only for a file that has no stored version, and onUpgrade also
      * calls it directly. No table declares a foreign key, so the order of the statements is free.
      * A CREATE string that fails for any reason other than the table already existing leaves that
      * table missing, and nothing shows it until a later query on that table fails.
      */
     @Override
     public void onCreate(SQLiteDatabase db) {
    	 
    	// Each statement gets its own try so that, when onUpgrade reruns this method, a table that
    	// already exists fails alone and the tables after it are still created.
    	try{
    		db.execSQL(DATABASE_CREATE_CLIENTI);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_PRODOTTI);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_MOVIMENTI);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_RIGHE);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_TEMP);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_TESTA);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_AGENTI);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_PAGAMENTO);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_LISTINO);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_IDENTIFICATIVI);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_SOSPESI);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_INCASSI);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_INCASSI_TEMPORANEI);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_ASSORTIMENTO);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_SCONTI);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_CESSIONARI);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_TRATTAMENTO);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_NOTE);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_NOTETEMP);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_STORICO);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_LISTINO_PERSONALIZZATO);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_GIACENZE);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_IMMAGINI_CATALOGO);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_COORDINATE);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_COORDINATE_CLIENTI);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_GIRO);
    	}catch (Exception e) {}
    	try{
    		db.execSQL(DATABASE_CREATE_REBA);
    	}catch (Exception e) {}
    	try{
    		// A new table needs its string above and a try block like this one. Existing files
    		// then get the table through onUpgrade's call to onCreate, as long as DATABASE_VERSION
    		// is raised.
    		db.execSQL(DATABASE_CREATE_COMODATI);
    	}catch (Exception e) {}
     }
   	
     /**
      * SQLiteOpenHelper calls this only when the stored version is lower than DATABASE_VERSION,
      * and it writes the new version once this method returns without throwing. No step depends on
      * oldVersion, so every statement is tried on every upgrade. For example, going from 74 to 75,
      * each ADD COLUMN for a column the file already has fails as a duplicate and is discarded,
      * and only the missing columns are added.
      */
     @Override
     public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	 
    	 // Must run before the ALTERs. A table created here already has its full column list, so
    	 // the ALTERs on it then fail as duplicates, and a table that is never created would make
    	 // its ALTERs fail instead.
    	 onCreate(db);
    	 // crea le tabelle mancanti; gli errori su quelle gia' esistenti vengono ignorati
    	 if(newVersion>oldVersion) {
    		 
    		 // ordinamento and the two DataScadenza columns are nullable, so they can be added
    		 // without a default, and rows that already exist read NULL.
    		 try{
    			 db.execSQL("ALTER TABLE movimenti ADD COLUMN ordinamento integer");
    		 }catch (Exception e) {
    			 e.getMessage(); 
    		 }
    		 
    		 try{
    			 db.execSQL("ALTER TABLE righe ADD COLUMN DataScadenza text");
    		 }catch (Exception e) {
    			 e.getMessage(); 
    		 }
    		 
    		 try{
    			 db.execSQL("ALTER TABLE temp ADD COLUMN DataScadenza text");
    		 }catch (Exception e) {
    			 e.getMessage(); 
    		 }
    		 
    		 try{
        		db.execSQL(DATABASE_CREATE_SOSPESI);
        	 }catch (Exception e) {}
        	 
        	 try{
        		db.execSQL(DATABASE_CREATE_INCASSI);
        	 }catch (Exception e) {}
        	 
        	 try{
        		db.execSQL(DATABASE_CREATE_INCASSI_TEMPORANEI);
        	 }catch (Exception e) {}
        	 
        	 try{
        		db.execSQL(DATABASE_CREATE_ASSORTIMENTO);
        	 }catch (Exception e) {}
        	 
        	 try{
        		db.execSQL(DATABASE_CREATE_SCONTI);
        	 }catch (Exception e) {}
        	 
        	 try{
         		db.execSQL(DATABASE_CREATE_CESSIONARI);
         	 }catch (Exception e) {}
        	 
        	 try{
          		db.execSQL(DATABASE_CREATE_TRATTAMENTO);
          	 }catch (Exception e) {}
        	 
        	 try{
          		db.execSQL(DATABASE_CREATE_NOTE);
          	 }catch (Exception e) {}
        	 
        	 try{
          		db.execSQL(DATABASE_CREATE_NOTETEMP);
          	 }catch (Exception e) {}
        	 
        	 try{
          		db.execSQL(DATABASE_CREATE_STORICO);
          	 }catch (Exception e) {}
        	 
        	 try{
          		db.execSQL(DATABASE_CREATE_LISTINO_PERSONALIZZATO);
          	 }catch (Exception e) {}
        	 
        	 try{
          		db.execSQL(DATABASE_CREATE_GIACENZE);
          	 }catch (Exception e) {}
        	 
        	 try{
          		db.execSQL(DATABASE_CREATE_IMMAGINI_CATALOGO);
          	 }catch (Exception e) {}
        	 
        	 try{
          		db.execSQL(DATABASE_CREATE_COORDINATE);
          	 }catch (Exception e) {}
        	 
        	 try{
          		db.execSQL(DATABASE_CREATE_COORDINATE_CLIENTI);
          	 }catch (Exception e) {}
        	 
        	 try{
        		db.execSQL(DATABASE_CREATE_GIRO);
        	 }catch (Exception e) {}
             
        	 try{
          		db.execSQL(DATABASE_CREATE_REBA);
          	 }catch (Exception e) {}
        	 // The identificativi columns follow. A column added to the CREATE string and not here
        	 // exists only in new files, and one added here and not there exists only in upgraded
        	 // files.
        	 try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN lotto boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN variazioneprezzosconto boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
  
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN stampaordine boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
           
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN sospesofattura boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN sagra boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN catalogo boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN prezzostorico boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN scontostorico boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 

             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN txincassi boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN suggeriti boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN stampasaldoattuale boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN controllogiacenze boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN dgtmanuale boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
             
             // mesistorico is added without a default, so settings rows that already exist read
             // NULL and not 0.
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN mesistorico integer");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
        	 
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN stampepercodice boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
             
             // SQLite refuses ADD COLUMN with NOT NULL unless a non-null default is given, which
             // is why each NOT NULL column in this list carries DEFAULT. Rows that already exist
             // read that default, here ''.
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN ultimoclientevisitato text DEFAULT '' not null");
			} catch(Exception e) {
   			 e.getMessage(); 	}	 
        	 
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN ordinamentoclienti text DEFAULT '' not null");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN GiacenzeNegative text DEFAULT '' not null");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN numerazioneseparata boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN noblackmark boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN bloccofinegiornata boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN nosostituito boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}

             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN descrizionesuduerighe boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN sistemamovimenti boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN suffissodocumento text DEFAULT '' not null");
			} catch(Exception e) {
   			 e.getMessage(); 	}	
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN progressivoclientenuovo integer");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
             
             // Rows that already exist read '3' for copiebollaT and '2' for the other three. The
             // values are text, so code that uses them as copy counts has to parse them.
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN copiebollaT text DEFAULT '3' not null");
			} catch(Exception e) {
   			 e.getMessage(); 	}	
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN copiebollaB text DEFAULT '2' not null");
			} catch(Exception e) {
   			 e.getMessage(); 	}	
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN copiebollaG text DEFAULT '2' not null");
			} catch(Exception e) {
   			 e.getMessage(); 	}	
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN copiebollaF text DEFAULT '2' not null");
			} catch(Exception e) {
   			 e.getMessage(); 	}	
             
             // GPS and distanzamassima come in with no default, so upgraded rows hold NULL until
             // something writes them.
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN GPS boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}	
            
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN distanzamassima integer");
			} catch(Exception e) {
   			 e.getMessage(); 	}				
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN telefono text");
			} catch(Exception e) {
   			 e.getMessage(); 	}	
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN barcode2d boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}	
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN nofincatura boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN codiceesteso boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}	
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN modificasconti boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}			
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN lottoopzionale boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}			
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN reboot boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN trasmetticonpassword boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}	
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN prefissoinlettere boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}	
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN incassisolovisualizzazione boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
             
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN azzeragiacenzedopotrasmissione boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
             
             // Rows that already exist read 50, the same default the CREATE string declares, so
             // upgraded and new files agree on it.
             try {
                 db.execSQL("ALTER TABLE identificativi ADD COLUMN percentualevariazioneprezzo integer default 50");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
             
             
			// Nullable and without a default, so client rows that already exist hold NULL in
			// datrasmettere.
			try {
				db.execSQL("ALTER TABLE clienti ADD COLUMN datrasmettere integer");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
			
			try {
				db.execSQL("ALTER TABLE prodotti ALTER COLUMN codcess text not null");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
			
			// Added without NOT NULL or a default, so product rows that already exist read NULL
			// for aliquotaRSM.
			try {
				db.execSQL("ALTER TABLE prodotti ADD COLUMN aliquotaRSM REAL");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
			
			try {
				db.execSQL("ALTER TABLE testa ALTER COLUMN codcessionario text not null");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
			
			// Gives older righe and temp tables the variazioneprezzosconto flag. Rows that already
			// exist read NULL, not 0.
			try {
				db.execSQL("ALTER TABLE righe ADD COLUMN variazioneprezzosconto boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
			
			try {
				db.execSQL("ALTER TABLE temp ADD COLUMN variazioneprezzosconto boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
			
			try {
				db.execSQL("ALTER TABLE temp ADD COLUMN rigaregistrata boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	} 

			// DEFAULT '' here and DEFAULT 0 for pezzi are what let SQLite accept NOT NULL on ADD
			// COLUMN. Temp rows that already exist read '' and 0.
			try {
				db.execSQL("ALTER TABLE temp ADD COLUMN dataproduzione text DEFAULT '' not null");
			} catch(Exception e) {
   			 e.getMessage(); 	}
			
			try {
				db.execSQL("ALTER TABLE temp ADD COLUMN pezzi REAL NOT NULL DEFAULT 0 not null");
			} catch(Exception e) {
   			 e.getMessage(); 	}
			
			// ultimodocumento is nullable, so older righe rows read NULL for it. dataproduzione
			// and pezzi below get '' and 0, as they do on temp.
			try {
				db.execSQL("ALTER TABLE righe ADD COLUMN ultimodocumento boolean");
			} catch(Exception e) {
   			 e.getMessage(); 	}
			
			try {
				db.execSQL("ALTER TABLE righe ADD COLUMN dataproduzione text DEFAULT '' not null");
			} catch(Exception e) {
   			 e.getMessage(); 	}		
			
			try {
				db.execSQL("ALTER TABLE righe ADD COLUMN pezzi REAL NOT NULL DEFAULT 0 not null");
			} catch(Exception e) {
   			 e.getMessage(); 	}

			// These four storico columns are added without NOT NULL or a default, so historical
			// rows that already exist read NULL in each of them.
			try {
				db.execSQL("ALTER TABLE storico ADD COLUMN prezzo real");
			} catch(Exception e) {
   			 e.getMessage(); 	} 
			
			try {
				db.execSQL("ALTER TABLE storico ADD COLUMN sconto1 text");
			} catch(Exception e) {
   			 e.getMessage(); 	}
			
			try {
				db.execSQL("ALTER TABLE storico ADD COLUMN sconto2 text");
			} catch(Exception e) {
   			 e.getMessage(); 	}
			
			try {
				db.execSQL("ALTER TABLE storico ADD COLUMN sconto3 text");
			} catch(Exception e) {
   			 e.getMessage(); 	}
			
			// tipoincasso gets DEFAULT '' on both testa and incassi, so rows that already exist in
			// either table read an empty string after the upgrade.
			try {
				db.execSQL("ALTER TABLE testa ADD COLUMN tipoincasso text not null DEFAULT ''");
			} catch(Exception e) {
   			 e.getMessage(); 	}				
			
			try {
				db.execSQL("ALTER TABLE incassi ADD COLUMN tipoincasso text not null DEFAULT ''");
			} catch(Exception e) {
   			 e.getMessage(); 	}	
		
    	 }
     }
}
