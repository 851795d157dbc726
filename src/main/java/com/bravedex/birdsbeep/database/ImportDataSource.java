/*
 * Stores and queries rows of the import_details SQLite table, keyed by jid. The constructor
 * registers a MySQLiteHelper with the shared DatabaseManager. Each method then takes its database
 * from DatabaseManager.getInstance().openDatabase() instead of from this class's fields.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ImportDataSource {

	// Database fields
	private MySQLiteHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Projection for getValue; the column name passed there must be one of these or its lookup
	 * finds no column.
	 */
	private String[] allColumns = { "id", "jid", "v_code", "active", "imp_count", "date", "v_count", "sms", "cancel" };

	public ImportDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
		DatabaseManager.initializeInstance(dbHelper);
	}

	/**
	 * All values go in as strings, and id is not supplied here.
	 */
	public void createImport(String jid, String v_code, String active, String imp_count, String date, String v_count,
			String sms, String cancel) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("jid", jid);
		values.put("v_code", v_code);
		values.put("active", active);
		values.put("imp_count", imp_count);
		values.put("date", date);
		values.put("v_count", v_count);
		values.put("sms", sms);
		values.put("cancel", cancel);

		database.insert("import_details", null, values);

	}

	
	public void updateImport(String jid,String column,String val) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		// the column name cannot be bound, the values are
		String updateQuery = "UPDATE import_details set "+column+" = ? where jid = ?";
		if (database != null)
			database.execSQL(updateQuery, new Object[] { String.valueOf(val), String.valueOf(jid) });
		Log.i("blocked updated succesfully", jid);

	}

	/**
	 * Removes every row whose jid matches; an unknown jid deletes nothing.
	 */
	public void deleteImport(String jid) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		database.delete("import_details", "jid" + " = ?", new String[] { String.valueOf(jid) });
}

	public String getValue(String jid, String ColumnName) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		Cursor cursor = database.query("import_details", allColumns,
				"(jid=?)", new String[] { String.valueOf(jid) }, null, null, null);

		// Stays null if no row matches; with several matching rows the loop overwrites it, so the
		// last row read wins.
		String userVal = null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			userVal = cursor.getString(cursor.getColumnIndex(ColumnName));
			cursor.moveToNext();
		}

		if(!cursor.isClosed())cursor.close();

		return userVal;

	}

	public int checkNumber(String mob_no) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select count(*) from import_details where "
					+"jid" + "=?", new String[] { String.valueOf(mob_no) });
			cursor.moveToFirst();
			// count(*) always returns one row, so column 0 is readable and is 0 for no match;
			// finally closes the cursor after the value is read.
			return cursor.getInt(0);
		} finally {
			if(cursor != null && !cursor.isClosed()){
		                  cursor.close();
		         }
		}
	}

	
}
