/*
 * Tracks a download status for each message in tbl_is_download. createFileDownload adds a row,
 * chageDownloadStatusById rewrites the status for a msg_id, and getDownStatusById lists the rows
 * for a msg_id. Every method brackets its work with DatabaseManager.openDatabase and
 * closeDatabase, so opens and closes stay balanced. The constructor registers the helper with
 * DatabaseManager and must run before any other method.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DownloadFileDataSource {

	private MySQLiteHelper dbHelper;
	/**
	 * Projection order matches cursorToFileModel, which reads msg_id at 0, file at 1 and
	 * download_status at 2.
	 */
	private String[] allColumns = { "msg_id", "file", "download_status"};

	public DownloadFileDataSource(Context context) {
		  dbHelper = new MySQLiteHelper(context);
		  DatabaseManager.initializeInstance(dbHelper);
	  }
	
	public void createFileDownload(String msgId, String file,String uploadStatus) 
	{
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("msg_id", msgId);
		values.put("file", file);
		// The uploadStatus argument is stored in the download_status column.
		values.put("download_status", uploadStatus);
		
		long insertId = database.insert("tbl_is_download", null,values);
		// insert returns -1 on failure, so a negative id is logged as unsuccessful.
		if(insertId < 0)
		{
			Log.i("createFileDownload", insertId+" Not Sucussfully");
		}
		else
		{
			Log.i("createFileDownload", insertId+" Sucussfully");
		}
		
		// Closed only after the insert and its logging, which balances the open at the top.
		DatabaseManager.getInstance().closeDatabase();
	}
	
	public void chageDownloadStatusById(String msgId,String uploadStatus) 
	{
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		
	    String sql = "UPDATE tbl_is_download set download_status =? where msg_id=?";
	    // An unknown msgId matches no row, so nothing changes and no error is raised.
	    database.execSQL(sql, new Object[] { String.valueOf(uploadStatus), String.valueOf(msgId) });
		
		DatabaseManager.getInstance().closeDatabase();
	}
	
	public List<DownloadFileModel> getDownStatusById(String msgId) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
	    List<DownloadFileModel> messages = new ArrayList<DownloadFileModel>();
	    
	    // Returns a list because nothing here stops one msg_id from having several rows.
	    Cursor cursor = database.query("tbl_is_download",allColumns, "msg_id=?", new String[] { String.valueOf(msgId) }, null, null, null);
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) 
	    {
	    	DownloadFileModel fileModel = cursorToFileModel(cursor);
	      	messages.add(fileModel);
	      	cursor.moveToNext();
	    }
	    cursor.close();
	    // The cursor is closed before the database is released.
	    DatabaseManager.getInstance().closeDatabase();
	    return messages;
    }
	
	private DownloadFileModel cursorToFileModel(Cursor cursor) 
	{
		DownloadFileModel fileModel = new DownloadFileModel();
	    fileModel.setMsg_id(cursor.getString(0));
	    fileModel.setFile(cursor.getString(1));
	    fileModel.setDownloadStatus(cursor.getString(2));
	    // Log.i rejects a null message, so the nullable columns are logged through String.valueOf.
	    Log.i("msgId", cursor.getString(0));
	    Log.i("File Thumb", String.valueOf(cursor.getString(1)));
	    Log.i("Upload Status ", String.valueOf(cursor.getString(2)));
	    
	    return fileModel;
    }
}
