/*
 * Reads and writes rows of the mucroom table, one row per chat room keyed by its roomid string.
 * Each method gets a connection from the shared DatabaseManager, which the constructor seeds with
 * a MySQLiteHelper, so an instance must be constructed before any call. insertRoom stores room
 * names with every single quote doubled, and getRoomName, getValue(String, String) and
 * cursorToRoom turn each doubled pair back into one quote. List reads map each row by column
 * position through cursorToRoom. Single-field lookups return one column of the first matching row,
 * or a fallback value when no row matches.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RoomDataSource {

	// Database fields
	private MySQLiteHelper dbHelper;
	/**
	 * Column order requested by getAllRooms; cursorToRoom reads positions 0 to 11 in exactly this
	 * order, so adding or moving a column means changing both.
	 */
	private String[] allColumns = { "id", "roomid", "roomname",
			"creatdate", "modificationdate", "maxuser",
			"changesub", "roomstatus", "adminid",
			"is_private", "rating", "is_approved" };

	/**
	 * Registers a new helper with DatabaseManager; every method below gets its connection through
	 * DatabaseManager.getInstance() rather than through dbHelper directly.
	 */
	public RoomDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
		DatabaseManager.initializeInstance(dbHelper);
	}

	public void insertRoom(String roomid, String roomName, String creatdate, String moddate, int maxuser, String changesub,
			String roomstatus, String adminid, String is_private, String rating, String is_approved) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();
		values.put("roomid", roomid);
		// Doubles each single quote before storing, so "Bob's room" is saved as "Bob''s room";
		// read methods that call replace("''", "'") turn it back into "Bob's room".
		values.put("roomname", roomName.replace("'", "''"));
		values.put("creatdate", creatdate);
		values.put("modificationdate", moddate);
		values.put("maxuser", maxuser);
		values.put("changesub", changesub);
		values.put("roomstatus", roomstatus);
		values.put("adminid", adminid);
		values.put("is_private", is_private);
		values.put("rating", rating);
		values.put("is_approved", is_approved);
		database.insert("mucroom", null, values);
 
		// Pairs with the openDatabase call at the top of this method.
		DatabaseManager.getInstance().closeDatabase();
	}

	public void deleteRoom(String roomid) {
		
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		System.out.println("room deleted with id: " + roomid);
		// Removes every row whose roomid matches, with the id bound as a parameter rather than
		// spliced into the clause.
		database.delete("mucroom", "roomid = ?", new String[] { String.valueOf(roomid) });
		
	}

	public void updateValue(String room_jid, String coloun, String value_coloum) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		// The column name is concatenated into the statement, so coloun must name an existing
		// mucroom column; only the value and roomid are bound as parameters.
		String updatequery = "UPDATE mucroom set " + coloun + " =? where roomid=?";
		
		database.execSQL(updatequery, new Object[] { value_coloum, String.valueOf(room_jid) });

	}
	
	
	public void updateIsApproved(String room_jid, String coloun) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		String updatequery = "UPDATE mucroom set is_approved =? where roomid=?";
		
		database.execSQL(updatequery, new Object[] { String.valueOf(coloun), String.valueOf(room_jid) });

	}
	

	public void updateAllIsApproved(String coloun) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		// There is no WHERE clause, so every row in mucroom gets the same is_approved value.
		String updatequery = "UPDATE mucroom set is_approved =?";
		
		database.execSQL(updatequery, new Object[] { String.valueOf(coloun) });

	}

	public void updateRating(String room_jid, String rates) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		String updatequery = "UPDATE mucroom set rating =? where roomid=?";
		
		database.execSQL(updatequery, new Object[] { rates, String.valueOf(room_jid) });

	}

	public List<RoomModel> getAllRooms() {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		List<RoomModel> rooms = new ArrayList<RoomModel>();

		// Requesting allColumns explicitly guarantees the column order cursorToRoom expects.
		Cursor cursor = database.query("mucroom", allColumns, null, null, null, null, null);

		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RoomModel comment = cursorToRoom(cursor);
			rooms.add(comment);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();

		return rooms;
	}

	public List<RoomModel> getUnApprovedGroup() {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		List<RoomModel> rooms = new ArrayList<RoomModel>();

		// SELECT * depends on the table's own column order matching allColumns, because
		// cursorToRoom reads by position.
		Cursor cursor = database.rawQuery("SELECT * FROM mucroom WHERE is_approved=0", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RoomModel comment = cursorToRoom(cursor);
			rooms.add(comment);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();

		return rooms;
	}

	public String getValue() {
		String userValue = null;

		return userValue;
	}

	public List<RoomModel> getRoomById(String JID) {

		System.out.println("Group JID" + JID);

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		List<RoomModel> messages = new ArrayList<RoomModel>();
		// Selects every room whose changesub is not 'broad', sorted by room name; the finally
		// block closes the cursor even if mapping a row throws.
		Cursor cursor = database.rawQuery("SELECT * FROM mucroom where changesub!='broad' ORDER BY roomname ASC", null);

		cursor.moveToFirst();
		try {
			while (!cursor.isAfterLast()) {
				RoomModel message = cursorToRoom(cursor);
				messages.add(message);
				cursor.moveToNext();
			}
		}

		finally {
			// make sure to close the cursor
			cursor.close();
		}

		return messages;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public android.database.Cursor getRoomCursorById(String JID) {

		android.database.Cursor cursor = DatabaseManager.getInstance().openDatabase()
				.rawQuery("SELECT * FROM mucroom where changesub!='broad'", null);

		return cursor;
	}

	public String getRoomName(String roomid) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		// A single space is returned when no row has this roomid, so callers can tell a missing
		// room from a stored name only by comparing against " ".
		String roomName = " ";
		Cursor cursor = database.rawQuery("SELECT * FROM mucroom  WHERE roomid=?", new String[] { String.valueOf(roomid) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			roomName = cursor.getString(cursor.getColumnIndex("roomname"));
		}
		cursor.close();
		// Undoes the quote doubling applied by insertRoom.
		return roomName.replace("''", "'");
	}

	public String getRoomStatus(String roomid) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		String roomName = " ";
		Cursor cursor = database.rawQuery("SELECT * FROM mucroom  WHERE roomid=?", new String[] { String.valueOf(roomid) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			// Reads the is_private column of the first matching row.
			roomName = cursor.getString(cursor.getColumnIndex("is_private"));
		}
		cursor.close();
		return roomName;
	}

	public String getIsJoin(String roomid) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		String roomName = " ";
		Cursor cursor = database.rawQuery(
				"SELECT roomstatus FROM mucroom  WHERE roomid=?", new String[] { String.valueOf(roomid) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			roomName = cursor.getString(cursor.getColumnIndex("roomstatus"));
		}
		cursor.close();
		return roomName;
	}

	public String getValue(String coloumName, String roomid) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		String roomName = " ";
		// coloumName is concatenated into both the select list and the getColumnIndex lookup, so
		// it must be a real column name; only roomid is bound.
		Cursor cursor = database.rawQuery("SELECT " + coloumName + " FROM mucroom  WHERE roomid=?",
				new String[] { String.valueOf(roomid) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			roomName = cursor.getString(cursor.getColumnIndex(coloumName));
		}
		cursor.close();
		// Quotes are unescaped in whatever column was read, not only in roomname.
		return roomName.replace("''", "'");
	}

	public String getAdminId(String roomid) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		String adminid = " ";
		Cursor cursor = database.rawQuery("SELECT * FROM mucroom  WHERE roomid=?", new String[] { String.valueOf(roomid) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			adminid = cursor.getString(cursor.getColumnIndex("adminid"));
		}
		cursor.close();
		return adminid;
	}

	public String checkRoomApprove(String roomid) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		String is_approved = " ";
		Cursor cursor = database.rawQuery("SELECT * FROM mucroom  WHERE roomid=?", new String[] { String.valueOf(roomid) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			is_approved = cursor.getString(cursor.getColumnIndex("is_approved"));
		}
		cursor.close();
		return is_approved;
	}

	public String getCreatedDate(String roomid) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		String creation = " ";
		// Selecting only creatdate lets index 0 be read directly instead of looking the column up
		// by name.
		Cursor cursor = database.rawQuery("SELECT creatdate FROM mucroom  WHERE roomid=?", new String[] { String.valueOf(roomid) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			creation = cursor.getString(0);
		}
		cursor.close();
		return creation;

	}

	public int getRoom(String roomid) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		Cursor cursor = null;
		try {
			// count(*) always yields exactly one row, so moveToFirst succeeds; the result is 0
			// when the room is absent and 1 or more when it exists.
			cursor = database.rawQuery("select count(*) from mucroom where roomid=?", new String[] { String.valueOf(roomid) });
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public void updateGroupName(String room_jid, String room_name) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		String updatequery = "UPDATE mucroom set roomname =? where roomid=?";
		
		database.execSQL(updatequery, new Object[] { room_name, String.valueOf(room_jid) });

	}

	public int checkSubject(String subject) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		Cursor cursor = null;
		try {
			// Counts rooms whose stored roomname equals subject exactly; 0 means no room uses that
			// name.
			cursor = database.rawQuery("select count(*) from mucroom where roomname=?", new String[] { String.valueOf(subject) });
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public String getRoomRating(String roomid) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		// Stays null when no row matches, whereas the other single-field getters fall back to " ".
		String rat = null;
		Cursor cursor = null;
		try {

			cursor = database.rawQuery("select rating from mucroom where roomid=?", new String[] { String.valueOf(roomid) });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				rat = cursor.getString(cursor.getColumnIndex("rating"));
			}

			return rat;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Maps the current row by position, so the cursor must hold the columns in allColumns order;
	 * the room name is unescaped here so that every list result carries readable names.
	 */
	private RoomModel cursorToRoom(Cursor cursor) {
		RoomModel rooms = new RoomModel();
		rooms.set_id(cursor.getInt(0));
		rooms.setRoomid(cursor.getString(1));
		rooms.setRoomname(cursor.getString(2).replace("''", "'"));
		rooms.setCreatDate(cursor.getString(3));
		rooms.setModDate(cursor.getString(4));
		// maxuser is read as an int, and apart from id every other column is read as a string.
		rooms.setMaxUser(cursor.getInt(5));
		rooms.setChangSub(cursor.getString(6));
		rooms.setRoomStatus(cursor.getString(7));
		rooms.setAdminId(cursor.getString(8));
		rooms.setIsPrivate(cursor.getString(9));
		rooms.setRating(cursor.getString(10));
		rooms.setIsApproved(cursor.getString(11));
		return rooms;
	}
}
