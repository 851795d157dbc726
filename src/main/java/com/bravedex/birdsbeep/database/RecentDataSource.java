/*
 * Maintains the recent table, one list entry per conversation jid, using a handle from
 * DatabaseManager, which the constructor initialises with its own MySQLiteHelper. createRecent
 * replaces a jid's rows when the new time is not in the future. getRecentChatByCursor lists
 * entries up to now, newest first, and the update methods rewrite the text or id of existing rows.
 * Rows become RecentModel objects through cursorToComment, which reads columns by position.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RecentDataSource {

	// Database fields
	private SQLiteDatabase database;
	Context ctx;
	private MySQLiteHelper dbHelper;
	/**
	 * This order matches the recent table's own column order, so cursorToComment's indexes 0 to 6
	 * work both for this projection and for select star.
	 */
	private String[] allColumns = { MySQLiteHelper.MSG_ID,
			MySQLiteHelper.JID, MySQLiteHelper.MESSAGE, MySQLiteHelper.STATUS,MySQLiteHelper.TIMESTAMP,MySQLiteHelper.TYPE,MySQLiteHelper.MSGIDS};

	public RecentDataSource(Context context) {
		ctx=context;
		dbHelper = new MySQLiteHelper(context);
		DatabaseManager.initializeInstance(dbHelper);
	}

	/**
	 * time1 must be null or a decimal count of milliseconds, or Long.valueOf throws
	 * NumberFormatException. When the time is at or before now, the jid's earlier rows are deleted
	 * first, leaving only the new one. A later time, such as now plus 60000, is inserted beside
	 * the existing rows.
	 */
	public void createRecent(String jid, String msg,String status,String time1,String type,String msg_id) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.JID, jid);
        values.put(MySQLiteHelper.MESSAGE, msg);
		values.put(MySQLiteHelper.STATUS, status);
		values.put(MySQLiteHelper.TIMESTAMP, time1);
		values.put(MySQLiteHelper.TYPE, type);
		values.put(MySQLiteHelper.MSGIDS, msg_id);
		if (db != null) {
			if (time1 != null) {
				long timestamp = Long.valueOf(time1);
				if (timestamp <= System.currentTimeMillis())
					deleteRecent(jid);
			}

			db.insert(MySQLiteHelper.TABLE_RECENT, null, values);
		}
	}

	/**
	 * Returns every row in table order regardless of time, or an empty list when the table is
	 * empty.
	 */
	public List<RecentModel> getAllRecent() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		List<RecentModel> messages = new ArrayList<RecentModel>();

		Cursor cursor = db.query(MySQLiteHelper.TABLE_RECENT,
				allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RecentModel message = cursorToComment(cursor);
			messages.add(message);
			cursor.moveToNext();
		}
		
		// close the cursor
		cursor.close();
		return messages;
	}

	// Deletes the recent entries of a contact
	public void deleteRecent(String jid) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		db.delete(MySQLiteHelper.TABLE_RECENT,
				MySQLiteHelper.JID + " = ?", new String[] { jid });
	}

	public void deleteRecentLast(String msgId) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		db.delete(MySQLiteHelper.TABLE_RECENT,
				MySQLiteHelper.MSGIDS + " = ?", new String[] { msgId });
	}

	/**
	 * Matches by jid, so every row of that conversation gets the same msg, msg_id and type.
	 */
	public void updateLastMessage(String msg,String id,String type,String jid) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		String query = "UPDATE recent set msg =?,msg_id =?,type =? where jid=?";
		db.execSQL(query, new Object[] { msg, id, type, jid });
		DatabaseManager.getInstance().closeDatabase();
	}
	
	public void deleteAllRecent() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete(MySQLiteHelper.TABLE_RECENT, null, null);
	}
	
	/**
	 * Reads the messages table, not recent, matching the given jid against gid. It returns the
	 * highest time_stamp as text, or "" when there is none. Because the column is text, ordering
	 * goes character by character, which equals numeric order only for values of the same length.
	 */
	public String lastMessageTime(String jid) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String timestamp = "";
		String query = "SELECT time_stamp from messages where gid=?"
				+ " ORDER BY time_stamp DESC limit 1";
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(jid) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			timestamp = cursor.getString(cursor
					.getColumnIndex(MySQLiteHelper.TIMESTAMP));
		}
		cursor.close();

		return timestamp;
	}

	public List<RecentModel> getRecentChatByCursor() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		List<RecentModel> messages = new ArrayList<RecentModel>();
		
		// The bound is the current time in milliseconds written as quoted text, so the comparison
		// is text against text. GROUP BY jid reduces each conversation to one row, and DESC puts
		// the newest first.
		String query = "Select * FROM recent WHERE time_stamp<='"+System.currentTimeMillis()+"' GROUP BY jid  ORDER BY time_stamp DESC";
		
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RecentModel message = cursorToComment(cursor);
			messages.add(message);
			cursor.moveToNext();
		}
		
		// close the cursor
		cursor.close();
		return messages;
	}

	/**
	 * Reads columns by position 0 to 6, so the query must return them in the recent table's order.
	 */
	private RecentModel cursorToComment(Cursor cursor) {
		RecentModel messages = new RecentModel();
		messages.setId(cursor.getLong(0	));
		messages.setJid(cursor.getString(1
			
				));
		messages.setMsg(cursor.getString(2
		
				));
		messages.setStatus(cursor.getString(3
				
				));
		messages.setTimeStamp(cursor.getString(4
				
				));
		messages.setType(cursor.getString(5));
		messages.setMsgId(cursor.getString(6
				
				));
		return messages;
	}

	/**
	 * Sets msg and type to the empty string for every row of gid. The returned string is always
	 * empty.
	 */
	public String Update(String gid) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String msg="";
		String query = "UPDATE recent set msg ='"+msg+"',type ='"+msg+"' where jid=?";
		db.execSQL(query, new Object[] { gid });
		DatabaseManager.getInstance().closeDatabase();
		return msg;
	}
	/**
	 * Sets msg and writes the literal "text" into msg_id. An empty name matches by msg id alone;
	 * otherwise jid must match too, and a null name throws NullPointerException. Returns the
	 * number of rows changed.
	 */
	public int editMsg(String msg,String msgId,String msgIds,String name) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues newValues = new ContentValues();

		newValues.put(MySQLiteHelper.MESSAGE, msg);
		newValues.put(MySQLiteHelper.MSGIDS, "text");

		int y = 0;

		
		if (name.equals(""))
			y = db.update(MySQLiteHelper.TABLE_RECENT,
					newValues, MySQLiteHelper.MSGIDS + " = ?",
					new String[] { msgId });
		
		else
			
		y=db.update(MySQLiteHelper.TABLE_RECENT, newValues,  MySQLiteHelper.MSGIDS + " = ? and " + MySQLiteHelper.JID + " = ?", new String[] { msgId,name });
		
		DatabaseManager.getInstance().closeDatabase();

		return y;
	}
	/**
	 * Counts the rows stored for the jid. count(*) always returns one row, and 0 means the jid has
	 * no entry yet.
	 */
	public int getUser(String u_name)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor mCursor = null;
		int mcount;
		try {
			String count = "select count(*) from "+MySQLiteHelper.TABLE_RECENT+" where "+ MySQLiteHelper.JID +"=?";
			mCursor = db.rawQuery(count, new String[] { String.valueOf(u_name) });
			mCursor.moveToFirst();
			mcount= mCursor.getInt(0);
		}
		finally
		{
			if(mCursor != null && !mCursor.isClosed()){
				mCursor.close();
			}

		}

		return mcount;
	}
}
