/*
 * Stores messages queued for later sending in the schedulemessage table, each with a sender, a
 * receiver, text, a msg_id, a schedule_id, a time_stamp, a status and a type. Every public method
 * opens a connection from the shared DatabaseManager and closes it before returning, and the
 * constructor must run first to seed the manager with a MySQLiteHelper. Deletes, status updates
 * and lookups find rows by msg_id, and getAllMessage returns the rows whose time_stamp is still
 * ahead of the current clock.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Column order read by cursorToComment at positions 0 to 8; s_id is the numeric row id used by
	 * deleteMsg(ScheduleModel).
	 */
	private String[] allColumns = { "s_id", "sender",
			"reciever", "msg", "msg_id",
			"schedule_id", "time_stamp", "status", "type" };

	public ScheduleDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
		DatabaseManager.initializeInstance(dbHelper);
	}

	/* insert into schedulemessage */
	public void createSchedule(String sender, String reciever, String message, String msgid, String schedule_id, String timeStamp,
			String status, String type) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();

		values.put("sender", sender);
		values.put("reciever", reciever);
		values.put("msg", message);
		values.put("msg_id", msgid);
		values.put("schedule_id", schedule_id);
		values.put("time_stamp", timeStamp);
		values.put("status", status);
		values.put("type", type);

		database.insert("schedulemessage", null, values);
		
		DatabaseManager.getInstance().closeDatabase();
	}

	/* delete from schedulemessage where s_id = id */
	public void deleteMsg(ScheduleModel messages) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		long id = messages.getId();
		System.out.println("Comment deleted with id: " + id);
		// The id is a long taken from the model, so concatenating it gives a numeric clause such
		// as "s_id = 42".
		database.delete("schedulemessage", "s_id = " + id, null);
		
		DatabaseManager.getInstance().closeDatabase();
	}

	/* delete from schedulemessage where msg_id = '' */
	public void deleteMsg(String id) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		
		System.out.println("Comment deleted with id: " + id);
		database.delete("schedulemessage", "msg_id = ?", new String[] { String.valueOf(id) });
		
		DatabaseManager.getInstance().closeDatabase();
	}

	// update status ='' where msg_id=''
	public void updateStatus(String msg_id, String st) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		String updatequery = "UPDATE schedulemessage set status =? where msg_id=?";
		database.execSQL(updatequery, new Object[] { String.valueOf(st), String.valueOf(msg_id) });
		
		DatabaseManager.getInstance().closeDatabase();
	}

	/* select from schedulemessage where time_stamp > currentTime order by time_stamp desc */
	public List<ScheduleModel> getAllMessage() {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		List<ScheduleModel> messages = new ArrayList<ScheduleModel>();

		// Milliseconds since the epoch as a string, appended to the where clause below.
		String currentTime = "" + System.currentTimeMillis();

		// Only rows scheduled after now come back, latest first: with the clock at 1000, rows
		// stamped 1500, 900 and 1200 return as 1500, then 1200.
		Cursor cursor = database.query("schedulemessage", allColumns,
				"time_stamp>" + currentTime, null, null, null, "time_stamp DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ScheduleModel comment = cursorToComment(cursor);
			messages.add(comment);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		
		DatabaseManager.getInstance().closeDatabase();
		
		return messages;
	}

	public List<ScheduleModel> getTimeStampById(String JID) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		List<ScheduleModel> messages = new ArrayList<ScheduleModel>();
		// Matches on msg_id, so the result holds every scheduled entry for that message id.
		Cursor cursor = database.query("schedulemessage", allColumns, "msg_id=?", new String[] { String.valueOf(JID) },
				null, null, null);

		// A fresh cursor sits before the first row, so the first moveToNext lands on row 0 and
		// counting down from getCount reads each row exactly once; with 0 matches the loop does
		// not run.
		int numr = cursor.getCount();

		while (numr > 0) {
			cursor.moveToNext();

			ScheduleModel message = cursorToComment(cursor);
			messages.add(message);

			numr--;
		}

		// make sure to close the cursor
		cursor.close();

		DatabaseManager.getInstance().closeDatabase();
		
		return messages;
	}

	/**
	 * Maps by position, so the cursor must list its columns in allColumns order.
	 */
	private ScheduleModel cursorToComment(Cursor cursor) {
		ScheduleModel messages = new ScheduleModel();
		messages.setId(cursor.getLong(0));
		messages.setSenderId(cursor.getString(1));
		messages.setReciverId(cursor.getString(2));
		messages.setMsg(cursor.getString(3));
		messages.setMsgId(cursor.getString(4));
		messages.setScheduledId(cursor.getString(5));
		messages.setTimeStamp(cursor.getString(6));
		messages.setStatus(cursor.getString(7));
		messages.setType(cursor.getString(8));
		return messages;
	}

}
