/*
 * Stores contacts in the users table, looked up mostly by jid, with name, image, status and the
 * block and receipt flags. Every method gets the shared database from DatabaseManager. List and
 * single-value readers walk a cursor and either map rows into UserModel through cursorToComment or
 * read one column. Methods that return a Cursor hand it over still open, and the caller must close
 * it. Updates bind values as parameters but splice column names straight into the SQL text.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UsersDataSource {

    // Database fields
    private MySQLiteHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Shared projection; cursorToComment reads by position, so indices 0 to 5 must stay _id, jid,
     * name, image, status, is_block.
     */
    private String[] allColumns = {"_id",
            "jid", "name", "image", "status",
            "is_block", "is_reciept"};

    /**
     * Registers the helper with DatabaseManager so the getInstance calls in each method have a
     * database to open.
     */
    public UsersDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
        DatabaseManager.initializeInstance(dbHelper);
    }

    public boolean isOpen() throws SQLException {
        // Checks only this class's own database field, not the connection that DatabaseManager
        // hands to the other methods; it is true just when that field is set and open.
        return (database != null) && (database == null || database.isOpen());

    }

    public void createUser(String jid, String name, String image,
                           String status, String isBlock, String isReciept) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("jid", jid);
        values.put("name", name);
        values.put("image", image);
        values.put("status", status);
        values.put("is_block", isBlock);
        values.put("is_reciept", isReciept);

        // insert yields the new _id, or -1 on failure. The row is then read back by that id and
        // mapped, and the mapped model is discarded.
        long insertId = database.insert("users", null,
                values);
        Cursor cursor = database.query("users",
                allColumns, "_id = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        cursorToComment(cursor);
        cursor.close();
    }


    public void updateUser(String jid, String column_name, String value) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // column_name is concatenated into the statement, so it must be a real users column; only
        // value and jid are bound. Every row with this jid is updated.
        String query = "UPDATE users set " + column_name + " = ? where jid = ?";
        if (database != null)
            database.execSQL(query, new Object[]{String.valueOf(value), String.valueOf(jid)});
    }

    public void updateAllBlockedList(String column_name, String oldvalue, String newvalue){
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Rewrites one value across all rows. For example, column is_block, oldvalue "1" and
        // newvalue "0" sets is_block to "0" on every row that held "1".
        String query = "UPDATE users set " + column_name + " = ? where " + column_name + " = ?";
        if (database != null)
            database.execSQL(query, new Object[]{String.valueOf(newvalue), String.valueOf(oldvalue)});
    }


    public void deleteUser(UserModel user) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Deletes by the numeric _id taken from the model, so the model must carry the id of a
        // stored row.
        long id = user.getUserId();
        System.out.println("Comment deleted with id: " + id);
        database.delete("users",
                "_id = " + id, null);
    }

    public void deleteUser1(String jid) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // Removes every row with this jid, whereas deleteUser targets a single _id.
        database.delete("users",
                "jid = ?", new String[]{String.valueOf(jid)});
    }

    public List<UserModel> getAllUsers() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        List<UserModel> users = new ArrayList<UserModel>();

        Cursor cursor = database.query("users",
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserModel user = cursorToComment(cursor);
            users.add(user);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return users;
    }

    public Cursor getAllUsersByCursor() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query("users",
                allColumns, null, null, "jid", null, null);
        return cursor;
    }

    public List<UserModel> getAllUnblockUsers() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        List<UserModel> users = new ArrayList<UserModel>();

        Cursor cursor = database.query("users",
                allColumns, "(is_block=0)", null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserModel user = cursorToComment(cursor);
            users.add(user);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return users;
    }

    public Cursor getAllUsersbyCursor() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = database.query("users",
                allColumns, null, null, null, null, null);

        return cursor;
    }

    public Cursor getAllNonBlockUsersbyCursor() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Combines the unblocked filter with one row per distinct jid.
        Cursor cursor = database.query("users",
                allColumns, "is_block = 0", null, "jid", null, null);
        return cursor;
    }

    public Cursor getAllBlockUsersbyCursor() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query("users",
                allColumns, "is_block != 0", null, null, null, null);
        // Any is_block value other than 0 counts as blocked here.
        return cursor;
    }

    public Cursor getAllRecieptBlockedCursor() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query("users",
                allColumns, "is_reciept != 0", null, null, null, null);
        return cursor;
    }

    public Cursor getAllBlockedStatus2() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Keeps rows whose is_block is at most 2, e.g. 0, 1 and 2.
        Cursor cursor = database.query("users",
                allColumns, "is_block <= 2", null, null, null, null);
        return cursor;
    }


    public Cursor getAllUsersCursor() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        new ArrayList<String>();

        Cursor cursor = database.query("users",
                allColumns, null, null, null, null, null);

        return cursor;
    }

    public List<UserModel> getUserById(String _jid) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        List<UserModel> users = new ArrayList<UserModel>();
        Cursor cursor = database.query("users",
                allColumns, "(jid = ?)", new String[]{String.valueOf(_jid)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserModel user = cursorToComment(cursor);
            users.add(user);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return users;

    }

    public UserModel getUsersById(String _jid) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        UserModel users = new UserModel();
        Cursor cursor = database.query("users",
                allColumns, "(jid = ?)", new String[]{String.valueOf(_jid)}, null, null, null);

        // Keeps the last matching row. If none matches, the newly constructed UserModel from above
        // is returned rather than null.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            users = cursorToComment(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return users;

    }

    public String getUsersNameById(String jid) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor c1 = database
                .rawQuery("SELECT name from 'users' where jid = ?",
                        new String[]{String.valueOf(jid)});
        // Stays null when no row has this jid; with several matches, the last row's name wins.
        String userVal = null;
        c1.moveToFirst();
        while (!c1.isAfterLast()) {
            userVal = c1.getString(c1.getColumnIndex("name"));
            c1.moveToNext();
        }
        if (!c1.isClosed()) {
            c1.close();
        }
        return userVal;
    }

    public String getValue(String jid, String ColumnName) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query("users",
                allColumns, "(jid = ?)", new String[]{String.valueOf(jid)}, null, null, null);
        String userVal = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // ColumnName must be one of allColumns, as the cursor holds only those. As with
            // getUsersNameById, the result is null on no match and the last row's value on
            // several.
            userVal = cursor.getString(cursor.getColumnIndex(ColumnName));
            cursor.moveToNext();
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return userVal;
    }


    public int getUser(String userId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor c = null;
        int total = 0;
        try {
            // count(*) always produces exactly one row, so moveToFirst and getInt(0) are valid
            // even for an unknown jid, which gives 0. The finally block closes the cursor even if
            // reading it fails.
            c = database.rawQuery("select count(*) from users where jid = ?", new String[]{String.valueOf(userId)});
            c.moveToFirst();
            total = c.getInt(0);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return total;
    }


    /*
    * Convert from Cursor to UserModel.
    */

    private UserModel cursorToComment(Cursor cursor) {
        // Reads by position against allColumns; is_reciept at index 6 is not copied into the
        // model.
        UserModel users = new UserModel();
        users.setUserId(cursor.getInt(0));
        users.setJid(cursor.getString(1));
        users.setName(cursor.getString(2));
        users.setImage(cursor.getString(3));
        users.setStatus(cursor.getString(4));
        users.setIsBlocked(cursor.getString(5));
        return users;
    }


    public List<UserModel> getGroupUser() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        List<UserModel> users = new ArrayList<UserModel>();

        // Compares is_block with the text '1', so rows holding other values such as '0' or '2' are
        // kept.
        Cursor cursor = database.query("users",
                allColumns, "is_block!='1'", null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserModel user = cursorToComment(cursor);
            users.add(user);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return users;
    }

}
