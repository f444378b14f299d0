/*
 * Cursor adapter for an auto-complete field: it maps one column to one view and runs its filter
 * queries through DatabaseApi.
 */
package com.caldara.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.caldara.db.DatabaseApi;

public class AutoCompleteAdapter extends SimpleCursorAdapter {

	private String queryField;
	Context context;

	public AutoCompleteAdapter(Context context, int layout, Cursor c,
			String from, int to) {
		super(context, layout, c, new String[] { from }, new int[] { to });
		this.context = context;
		queryField = from;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		if (constraint != null) {
			String str = (String) constraint;


			// Letters-only input, in either case, goes to the abbreviation query; anything else,
			// such as "ab1", goes to the name query.
			if (str.matches("(?is)^[a-zA-Z]+$")) {
				return DatabaseApi.getDataBaseApi(context).queryAbbreviation(str);
			} else {
				return DatabaseApi.getDataBaseApi(context).queryName(str);
			}
		}
		// A null constraint yields no cursor.
		return null;
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// Returns the same column that was mapped to the view, so that value is what the field
		// gets when a suggestion is picked.
		int index = cursor.getColumnIndex(queryField);
		return cursor.getString(index);
	}
}
