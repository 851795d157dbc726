/*
 * Reads and writes the presence table through a database handle that open() gets from
 * MySQLiteHelper. open must run before the other methods, and close releases the helper's
 * connection. Rows are looked up by jid.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PresenceDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String[] allColumns = {MySQLiteHelper.STATUS_ID, MySQLiteHelper.USER_STATUS,
			MySQLiteHelper.J_ID, MySQLiteHelper.IMAGE};

	public PresenceDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}


	/**
	 * Each call adds a new row, even when the jid already has one. checkValue can count the
	 * existing rows first.
	 */
	public void inserStatus(String user_status,String user_jid,String image){
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.USER_STATUS, user_status);

		values.put(MySQLiteHelper.J_ID, user_jid);
		values.put(MySQLiteHelper.IMAGE, image);
		database.insert(MySQLiteHelper.TABLE_PRESENCE, null, values);
	}

	public void deleteAllData(String table_name){
		database.execSQL("delete from "+ table_name);
	}

	/**
	 * column is pasted into the SQL text unbound, so it must be a real presence column name; only
	 * val and jid are bound. When open has not run, the update is skipped but the log line still
	 * prints.
	 */
	public void updatePresence(String jid,String column, String val)
    {
        String query = "UPDATE " + MySQLiteHelper.TABLE_PRESENCE + " set " + column + " =? where "
                + MySQLiteHelper.USER_JID + "=?";
        if(database!=null)

		    database.execSQL(query, new Object[] { val, jid });

        Log.i("presence updated succesfully", jid);

    }

	/**
	 * Returns the value from the first matching row, or "" when the jid has none. select must be a
	 * single column name, because it is also used to find the column in the result.
	 */
	public String getFromDb(String select,String columnName,String user)
   	{
   		String status="";
   		String query ="SELECT "+select+" from "+ MySQLiteHelper.TABLE_PRESENCE+" where "+MySQLiteHelper.J_ID+"=?";
   		Cursor c1 = database.rawQuery(query, new String[] { String.valueOf(user) });
           if (c1 != null) {
               c1.moveToFirst();
               if(c1.getCount()>0)
               {
               	status=c1.getString(c1.getColumnIndex(select));
               }
           }
           c1.close();
           return status;
   	}

	public int checkValue(String u_name)
	{

		Cursor mCursor = null;
		int mcount;
		try {
			String count = "select count(*) from "+MySQLiteHelper.TABLE_PRESENCE+" where "+MySQLiteHelper.J_ID+"=?";
			mCursor = database.rawQuery(count, new String[] { String.valueOf(u_name) });
			// count(*) always yields exactly one row, so moveToFirst succeeds, and a result of 0
			// means the jid has no row.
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
