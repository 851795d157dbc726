/*
 * Records imported contacts in the importcontacts SQLite table, one row per number with its
 * verification code and a status. Methods take the database from the shared DatabaseManager that
 * the constructor initializes. createMessage adds a row, getAllManageImportContacts reads every
 * row into ManageImportContactModel objects, and checkNumber counts the rows for a number.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravedex.birdsbeep.util.ManageImportContactModel;

import java.util.ArrayList;
import java.util.List;

public class ManageImportContactDataSource {

	// Database fields

	private MySQLiteHelper dbHelper;

	public ManageImportContactDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
		DatabaseManager.initializeInstance(dbHelper);
	}

	/**
	 * Msg is written to the ImportStatus column.
	 */
	public void createMessage(String ImportMobileNumber, 
			String ImportVerificationCode,String Msg) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("ImportMobileNumber", ImportMobileNumber);
		values.put("ImportVerificationCode", ImportVerificationCode);
		values.put("ImportStatus", Msg);
		                           
		database.insert("importcontacts", null, values);
		DatabaseManager.getInstance().closeDatabase();

	}

	public List<ManageImportContactModel> getAllManageImportContacts() {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		List<ManageImportContactModel> details = new ArrayList<ManageImportContactModel>();

		Cursor cursor = database.query("importcontacts",
				new String[] { "ImportMobileNumber","ImportVerificationCode"
						,"ImportStatus" }, null, null, null, null,
				null);

		// With no rows the loop never runs, so an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Columns reach the constructor in projection order: number, verification code,
			// status.
			ManageImportContactModel message = new ManageImportContactModel(cursor.getString(0),cursor.getString(1),cursor.getString(2));
			details.add(message);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return details;
	}
	
	
	public int checkNumber(String mob_no) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			// count(*) always yields one row, so getInt(0) is 0 for an unseen number and 2 for a
			// number inserted twice.
			cursor = database.rawQuery("select count(*) from importcontacts where "
					+"ImportMobileNumber" + "=?", new String[] { String.valueOf(mob_no) });
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			if(cursor != null && !cursor.isClosed()){
		                  cursor.close();
		         }
		}
	}

}
