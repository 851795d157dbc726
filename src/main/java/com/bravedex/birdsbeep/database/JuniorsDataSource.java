/*
 * Keeps junior records in the juniorsData SQLite table, keyed by juniorId. The constructor
 * registers a MySQLiteHelper with the shared DatabaseManager. Each method opens the database
 * through DatabaseManager, does one insert, query, update or delete, and calls closeDatabase
 * before returning. getAllJuniorList turns rows into JuniorsDataModel objects through
 * cursorToComment.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class JuniorsDataSource {

	// Database fields

	private MySQLiteHelper dbHelper;

	public JuniorsDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
		DatabaseManager.initializeInstance(dbHelper);
	}

	/**
	 * The parameter order differs from the column order: id comes last and is stored as given.
	 */
	public void createJuniorList(String contactPending, String userName,
			String juniorId, String ImageUrl, String ParentID,
			String Subscription, String id) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();
		values.put("contactPending", contactPending);
		values.put("userName", userName);
		values.put("juniorId", juniorId);
		values.put("ImageUrl", ImageUrl);
		values.put("ParentID", ParentID);
		values.put("Subscription", Subscription);
		values.put("id", id);
		database.insert("juniorsData", null, values);
		DatabaseManager.getInstance().closeDatabase();

	}

	public List<JuniorsDataModel> getAllJuniorList() {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		List<JuniorsDataModel> details = new ArrayList<JuniorsDataModel>();

		// The projection order fixes the indexes cursorToComment reads, 0 for contactPending
		// through 6 for id, so reordering one without the other mixes up fields.
		Cursor cursor = database.query("juniorsData",
				new String[] { "contactPending",
						"userName",
						"juniorId",
						"ImageUrl",
						"ParentID",
						"Subscription",
						"id" }, null, null, null, null,
				null);

		// With an empty table the cursor is already after last, so an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			JuniorsDataModel message = cursorToComment(cursor);
			details.add(message);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return details;
	}

	
	/**
	 * Sets contactPending on every row with this juniorId; an unknown juniorId updates nothing.
	 */
	public void upddatePending(String value, String juniorId){
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("contactPending", value);
		String selection = "juniorId" + " = ?";
		String[] selectionArgs = { String.valueOf(juniorId) };

		database.update("juniorsData", values,
				selection, selectionArgs);
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Works like upddatePending but writes the Subscription column.
	 */
	public void upddateSubscription(String value, String juniorId){
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("Subscription", value);
		String selection = "juniorId" + " = ?";
		String[] selectionArgs = { String.valueOf(juniorId) };

		database.update("juniorsData", values,
				selection, selectionArgs);
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Rows are matched on juniorId alone, whatever their ParentID.
	 */
	public void removeJuniorList(String juniorId, String parentId) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		database.delete("juniorsData",
				"juniorId" + " = ?",
				new String[] { juniorId });
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Copies the seven columns by position, so it depends on the projection in getAllJuniorList.
	 */
	private JuniorsDataModel cursorToComment(Cursor cursor) {
		JuniorsDataModel message = new JuniorsDataModel();

		message.setContactPending(cursor.getString(0));
		message.setUserName(cursor.getString(1));
		message.setJuniorId(cursor.getString(2));
		message.setImageUrl(cursor.getString(3));
		message.setParentID(cursor.getString(4));
		message.setSubscription(cursor.getString(5));
		message.setId(cursor.getString(6));

		return message;
	}

}
