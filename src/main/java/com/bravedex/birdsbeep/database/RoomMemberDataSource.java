/*
 * Maintains the roommembers table, which links a room id to a member jid with isadmin and
 * isdeleted flags stored as strings. Connections come from the shared DatabaseManager that the
 * constructor seeds with a MySQLiteHelper. The insert, delete and update methods call
 * closeDatabase when they finish. Lookups count or list rows by room and jid, and
 * getRoomMemberById and getAllMembers map rows by position through cursorToMember.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RoomMemberDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Order read by cursorToMember at positions 0 to 4; the trailing comma before the closing
	 * brace adds no element.
	 */
	private String[] allColumns = { "id", "roomid", "jid",
			"isadmin", "isdeleted", };

	public RoomMemberDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
		DatabaseManager.initializeInstance(dbHelper);
	}

	/**
	 * No duplicate check happens here; getParticipant, searchMemberInRoom and checkMember each
	 * return how many rows share a room id and jid, so 0 means the pair is absent.
	 */
	public void insertRoomMember(String room_id, String jid, String isadmin, String isdeleted) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();

		values.put("roomid", room_id);
		values.put("jid", jid);
		values.put("isadmin", isadmin);
		values.put("isdeleted", isdeleted);

		database.insert("roommembers", null, values);
		DatabaseManager.getInstance().closeDatabase();
	}

	public void deleteMember(String roomid, String jid) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		
		// Both roomid and jid must match, so the same jid keeps its rows in other rooms.
		database.delete("roommembers", "roomid = ? and jid = ?",
				new String[] { String.valueOf(roomid), String.valueOf(jid) });
		DatabaseManager.getInstance().closeDatabase();
	}

	public void deleteAllMember(String roomid) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		
		// Removes every member row of the room in one call.
		database.delete("roommembers", "roomid = ?", new String[] { String.valueOf(roomid) });
		DatabaseManager.getInstance().closeDatabase();
	}

	public void updateValue(String jid, String coloun, String value_coloum) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		// Only jid filters the update, so a member who belongs to several rooms gets the new value
		// in every one of them; coloun is concatenated and must be a real roommembers column.
		String updatequery = "UPDATE roommembers set " + coloun + " =? where jid=?";
		database.execSQL(updatequery, new Object[] { String.valueOf(value_coloum), String.valueOf(jid) });
		DatabaseManager.getInstance().closeDatabase();
	}

	public String getAdmin(String roomid) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		String val = " ";
		// isadmin is compared as the text '1'; if several admins exist, only the first returned
		// row's jid is used, and " " comes back when there is none.
		Cursor cursor = database.rawQuery("SELECT jid FROM roommembers  WHERE roomid=? and isadmin='1'",
				new String[] { String.valueOf(roomid) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			val = cursor.getString(cursor.getColumnIndex("jid"));
		}
		cursor.close();
		return val.replace("''", "'");
	}

	public List<RoomMembersModel> getAllMembers() {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		List<RoomMembersModel> rooms = new ArrayList<RoomMembersModel>();

		Cursor cursor = database.query("roommembers", allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RoomMembersModel comment = cursorToMember(cursor);
			rooms.add(comment);
			cursor.moveToNext();
		}
		cursor.close();

		return rooms;
	}

	public int getParticipant(String roomid, String jid) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		Cursor cursor = null;
		try {
			// count(*) always returns one row, so getInt(0) yields 0 for an unknown pair rather
			// than failing.
			cursor = database.rawQuery("select count(*) from roommembers where roomid=? and jid=?",
					new String[] { String.valueOf(roomid), String.valueOf(jid) });
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public List<RoomMembersModel> getRoomMemberById(String roomid) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		List<RoomMembersModel> messages = new ArrayList<RoomMembersModel>();
		// Filters by roomid with a bound parameter and keeps the allColumns order that
		// cursorToMember needs.
		Cursor cursor = database.query("roommembers", allColumns, "(roomid=?)", new String[] { String.valueOf(roomid) },
				null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RoomMembersModel message = cursorToMember(cursor);
			messages.add(message);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();

		return messages;
	}

	public int searchMemberInRoom(String roomid, String jid) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		// Same count as checkMember, but this method takes its arguments in roomid, jid order
		// instead of jid, roomid.
		Cursor cursor = database.rawQuery("select count(*) from roommembers where jid=? and roomid=?",
				new String[] { String.valueOf(jid), String.valueOf(roomid) });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
	
	
	public int checkMember(String jid, String roomid) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select count(*) from roommembers where jid=? and roomid=?",
					new String[] { String.valueOf(jid), String.valueOf(roomid) });
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
	}

	/**
	 * Reads columns by position, so the cursor must come from a query that uses allColumns.
	 */
	private RoomMembersModel cursorToMember(Cursor cursor) {
		RoomMembersModel rooms = new RoomMembersModel();
		rooms.set_id(cursor.getInt(0));
		rooms.setRoomid(cursor.getString(1));
		rooms.setJid(cursor.getString(2));
		rooms.setIsAdmin(cursor.getString(3));
		rooms.setIsDeleted(cursor.getString(4));
		return rooms;
	}

}
