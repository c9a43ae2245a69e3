/*
 * Fills two-field list rows with a code and a description from each cursor row. The code field is
 * widened when the first row of the identificativi table has codiceesteso set to 1.
 */
package minomex.tentatavendita;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class prodottiAdapter extends CursorAdapter {

	private DbAdapter dbHelper;
	
	/**
	 * Once newView sets this to true it stays true for this adapter; nothing resets it.
	 */
	boolean codiceesteso=false;
	
	public prodottiAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}	

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cod_des, parent, false);

		dbHelper = new DbAdapter(context);
		dbHelper.open();
		
		Cursor identificativi=dbHelper.selectidentificativi();
		// With an empty table or any other value, the flag keeps its current value.
		if (identificativi.moveToFirst()){
			if ((identificativi.getInt(identificativi.getColumnIndex("codiceesteso")))==1){
				codiceesteso=true;
			}
		}
		return retView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		try {
			TextView codice = view.findViewById(R.id.text_codice);
			// Columns are taken by position: the cursor's second column is the code and its third
			// is the description, whatever their names.
			String temp = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1))).trim();
			codice.setText(temp);
			
			// Width is a raw pixel count set on the view's existing layout params.
			if (codiceesteso)
				codice.getLayoutParams().width=200;
			
			TextView descrizione = view.findViewById(R.id.text_descr);
			temp = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2))).trim();
			descrizione.setText(temp);					
		} catch (Exception e) {
			// Any failure, such as a null value reaching trim, stops filling the row, and the
			// description may keep text from a recycled view.
			e.toString();
		}
	} 

}
