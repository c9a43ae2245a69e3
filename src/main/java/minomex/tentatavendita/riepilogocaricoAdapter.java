/*
 * Fills list rows with code, description, lot, unit and quantity taken from named cursor columns.
 * The code field is widened when the first row of the identificativi table has codiceesteso set to
 * 1. The flag is read from the database in newView, before any row is bound into that view.
 */
package minomex.tentatavendita;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class riepilogocaricoAdapter extends CursorAdapter {

	private DbAdapter dbHelper;
	
	/**
	 * Stays true once set; a later newView never clears it.
	 */
	boolean codiceesteso=false;

	public riepilogocaricoAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cod_des_lotto_um_qta, parent, false);

		dbHelper = new DbAdapter(context);
		dbHelper.open();
		
		Cursor cursor2=dbHelper.selectidentificativi();
		if (cursor2.moveToFirst()){
			if ((cursor2.getInt(cursor2.getColumnIndex("codiceesteso")))==1){
				codiceesteso=true;
			}
		}
		// The helper is opened and closed within each call, only to read the flag.
		dbHelper.close();
		return retView;	
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		try {
			TextView tv = view.findViewById(R.id.text_codice);
			// Each column is read as a string and trimmed, so a null value in any of them throws.
			String temp = cursor.getString(cursor.getColumnIndex("codprod")).trim();
			tv.setText(temp);
			
			if (codiceesteso)
				tv.getLayoutParams().width=200;
			
			TextView tv3 = view.findViewById(R.id.text_descr);
			temp = cursor.getString(cursor.getColumnIndex("descrizione")).trim();
			tv3.setText(temp);
			
			TextView tv4 = view.findViewById(R.id.text_lotto);
			temp = cursor.getString(cursor.getColumnIndex("lotto")).trim();
			tv4.setText(temp);
			
			TextView tv5 = view.findViewById(R.id.text_um);
			temp = cursor.getString(cursor.getColumnIndex("um1")).trim();
			tv5.setText(temp);
			
			TextView tv6 = view.findViewById(R.id.text_qta);
			// The quantity is shown as its stored text, with no number formatting.
			temp = cursor.getString(cursor.getColumnIndex("qtauno")).trim();
			tv6.setText(temp);
		} catch (Exception e) {
			// A failure stops filling the row at that point. Views after it keep whatever they
			// held, which for a recycled view is another row's text.
			e.toString();
		}
	}
}
