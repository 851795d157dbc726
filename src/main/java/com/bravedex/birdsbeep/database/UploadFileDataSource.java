/*
 * Records per-message file upload state in the tbl_is_upload table, with msg_id, file and
 * upload_status per row. Each public method gets the shared database from DatabaseManager, runs
 * one insert, update or query, and closes it again before returning. Reads turn rows into
 * UploadFileModel objects through a positional mapper, or read the single status column.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UploadFileDataSource {

    // Database fields
    private MySQLiteHelper dbHelper;
    /**
     * Order matters: cursorToFileModel reads indices 0, 1 and 2 as msg_id, file and upload_status.
     */
    private String[] allColumns = {"msg_id", "file",
            "upload_status"};

    /**
     * Registers the helper with DatabaseManager, whose getInstance every method here uses to open
     * the database.
     */
    public UploadFileDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
        DatabaseManager.initializeInstance(dbHelper);
    }

    public void createFileUpload(String msgId, String file, String uploadStatus) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put("msg_id", msgId);
        values.put("file", file);
        values.put("upload_status", uploadStatus);
        long insertId = database.insert("tbl_is_upload", null,
                values);

        // insert returns the new row id, or -1 when the row could not be written; the outcome is
        // only logged and never reported to the caller.
        if (insertId < 0) {
            Log.i("createFileUpload", insertId + " Not Sucussfully");
        } else
            Log.i("createFileUpload", insertId + " Sucussfully");

        DatabaseManager.getInstance().closeDatabase();
    }

    public void updateStatusById(String id, String uploadStatus) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Changes every row with this msg_id; if none matches, nothing changes and no error is
        // raised.
        String query = "UPDATE tbl_is_upload set upload_status = ? where msg_id = ?";
        database.execSQL(query, new Object[]{String.valueOf(uploadStatus), String.valueOf(id)});
        DatabaseManager.getInstance().closeDatabase();
    }

    public List<UploadFileModel> getUploadStatusById(String id) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        List<UploadFileModel> messages = new ArrayList<UploadFileModel>();

        Cursor cursor = database.query("tbl_is_upload",
                allColumns, "msg_id = ?", new String[]{String.valueOf(id)}, null, null, null);

        // All rows for the msg_id come back in query order; with no match the loop never runs and
        // the list is empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UploadFileModel fileModel = cursorToFileModel(cursor);
            messages.add(fileModel);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return messages;
    }

    public String getUploadStatus(String id) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor c = database.rawQuery("SELECT upload_status from tbl_is_upload"
                + " where msg_id = ?", new String[]{String.valueOf(id)});
        // An empty string is returned when no row matches; when several match, only the first
        // row's status is read.
        String str = "";
        c.moveToFirst();
        if (c.getCount() > 0) {
            str = c.getString(c
                    .getColumnIndex("upload_status"));
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return str;
    }

    private UploadFileModel cursorToFileModel(Cursor cursor) {
        UploadFileModel fileModel = new UploadFileModel();
        fileModel.setMsg_id(cursor.getString(0));
        fileModel.setFile(cursor.getString(1));
        fileModel.setUploadStatus(cursor.getString(2));
        return fileModel;
    }

}
