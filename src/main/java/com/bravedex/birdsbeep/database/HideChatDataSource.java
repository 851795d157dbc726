/*
 * Stores hidden chats in the hidechat table as rows of user id, jid and time, and reads them back
 * by jid. It also reads the users table through the same four-column projection and the same
 * mapper. checkJid and getUser return plain counts for a jid in hidechat and users respectively.
 * The constructor registers the helper with DatabaseManager, and every method takes its handle
 * from there.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HideChatDataSource 
{

	// Database fields
	private SQLiteDatabase database;

	private MySQLiteHelper dbHelper;

	/**
	 * Used as the projection for both hidechat and users, so both tables need these four columns
	 * in this order for cursorToComment.
	 */
	private String[] allColumns = {
			"id","u_id",
			"jid","time"};

	public HideChatDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
		DatabaseManager.initializeInstance(dbHelper);
	}

	public void createHideChat(String uId, String jid, String tmStmp)
	{
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		
		ContentValues values = new ContentValues();
		values.put("u_id", uId);
		values.put("jid", jid);
		values.put("time", tmStmp);
		// The insert result is ignored, and the log line below is written whether or not the
		// insert succeeded.
		database.insert("hidechat", null,values);
		Log.e("insert hide_chat" , "insert hide char");
	}

	public void deleteUser(UserModel user) 
	{
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		// The long id is turned into decimal text for the match, so for example 42 is compared
		// with u_id as "42".
		long id = user.getUserId();
		System.out.println("Comment deleted with id: " + id);
		// Deletes the hidechat rows whose u_id matches the user id.
		database.delete("hidechat","u_id = ?", new String[] { String.valueOf(id) });
	}

	public List<HideChatModel> getAllUsers() 
	{
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		
		List<HideChatModel> users = new ArrayList<HideChatModel>();

		// Reads the users table, not hidechat, but still maps each row into a HideChatModel.
		Cursor cursor = database.query("users",allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) 
		{
			HideChatModel user = cursorToComment(cursor);
			users.add(user);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		return users;
	}
	
	
	public List<HideChatModel> getTime(String jid)
	{
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		List<HideChatModel> hide_time = new ArrayList<HideChatModel>();

		// Returns every hidechat row for the jid, one model per row, each carrying its own time
		// value.
		Cursor cursor=database.query("hidechat",allColumns,"(jid=?)"
				,new String[] { String.valueOf(jid) }, null, null, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) 
		{
			HideChatModel h_time = cursorToComment(cursor);
			hide_time.add(h_time);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		return hide_time;
	}
	
	
	
	public int checkJid(String jid)
	{
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = null;
			
			int count = 0;
			try {
				// count(*) always yields exactly one row, so reading column 0 is valid even when
				// no row matches; 0 means the jid has no hidechat row.
				cursor = database.rawQuery("select count(*) from hidechat where jid=?", new String[] { String.valueOf(jid) });
				cursor.moveToFirst();
				count = cursor.getInt(0);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return count;
	}
	
	
	
	
	
	public List<HideChatModel> getUserById(String jid)
	{
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		List<HideChatModel> users = new ArrayList<HideChatModel>();

		// Filters users by jid and maps rows with the same four-column layout as hidechat.
		Cursor cursor=database.query("users",allColumns,"(jid=?)"
				,new String[] { String.valueOf(jid) }, null, null, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) 
		{
			HideChatModel user = cursorToComment(cursor);
			users.add(user);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return users;
	}

	public int getUser(String jid) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		
		// Same count pattern as checkJid but over users; here the cursor is closed only on the
		// normal path.
		Cursor cursor = database.rawQuery("select count(*) from users where jid=?", new String[] { String.valueOf(jid) });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

 
	/**
	 * Reads id as an int and the other three positions as strings, in allColumns order.
	 */
	private HideChatModel cursorToComment(Cursor cursor) 
	{

		HideChatModel users = new HideChatModel();
		users.setId(cursor.getInt(0));
		users.setU_id(cursor.getString(1));
		users.setJid(cursor.getString(2));
		users.setTime(cursor.getString(3));
		
		return users;
	}
}
