/*
 * Stores status entries per jid in the userstatus table through its own database handle instead of
 * the shared DatabaseManager. open must be called before inserting, deleting or reading, because
 * those methods use the database field that open sets. close releases the helper afterward.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class StatusDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String[] allColumns = { "_id", "status",
			"jid", "time" };

	public StatusDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/* insert into userstatus */
	public void inserStatus(String _id, String status, String jid, String timestamp) {
		ContentValues values = new ContentValues();
		values.put("_id", _id);
		values.put("status", status);
		values.put("jid", jid);
		values.put("time", timestamp);
		database.insert("userstatus", null, values);
	}

	/* delete all rows from the given table */
	public void deleteAllData(String table_name) {
		// table_name is concatenated into the statement, so it must name an existing table; every
		// row of that table is removed.
		database.execSQL("delete from " + table_name);
	}

	public List<UserStatusModel> getAllStatus(String jid) {

		List<UserStatusModel> userStatusModel = new ArrayList<UserStatusModel>();
		Cursor cursor = database.query("userstatus", allColumns, "(jid=?)", new String[] { String.valueOf(jid) },
				null, null, "time DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			UserStatusModel comment = UserStatusModel(cursor);
			userStatusModel.add(comment);
			cursor.moveToNext();
		}
		cursor.close();
		return userStatusModel;
	}

	/**
	 * Maps one row by position in allColumns order: _id, status, jid, time.
	 */
	private UserStatusModel UserStatusModel(Cursor cursor) {

		UserStatusModel rooms = new UserStatusModel();
		rooms.setId(cursor.getInt(0));
		rooms.setStatus(cursor.getString(1));
		rooms.setJid(cursor.getString(2));
		rooms.setTimeStamp(cursor.getString(3));
		return rooms;
	}

}
