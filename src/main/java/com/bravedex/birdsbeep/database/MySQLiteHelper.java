/*
 * Defines the schema of the app's single SQLite file, contacts.db, and lets Android's
 * SQLiteOpenHelper create or rebuild it. Table and column names are public constants that
 * data-source classes use to build their queries. Several constants share a value, so different
 * names can point at the same column. The create statements are assembled from those constants
 * when the class loads. onCreate runs them the first time the file is opened, and onUpgrade drops
 * the tables and calls onCreate again when the stored version is lower than DATABASE_VERSION.
 */
package com.bravedex.birdsbeep.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Every instance opens the same file by name, so helpers created separately by different data
 * sources all read and write one database.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Column names of the messages table. Renaming one changes both the create statement and every
	 * query built from the constant, but a file already on the device keeps the old name until
	 * onUpgrade rebuilds it.
	 */
	public static final String TABLE_MSG = "messages";
	public static final String REC_ID = "reciever_id";
	public static final String SENDER_ID = "sender_id";
	public static final String MESSAGE = "msg";
	public static final String MESSAGE_ID = "msg_id";
	public static final String STATUS = "status";
	public static final String TIMESTAMP = "time_stamp";
	public static final String TYPE = "type";
	public static final String MEDIA_STATUS = "m_status";
	public static final String ISDOWNLOAD = "download_status";
	public static final String ISUPLOAD = "upload_status";
	public static final String FILE = "file";
	public static final String THUMBNAIL = "thumbnail";
	public static final String ISREAD = "isread";
	/**
	 * These lower-case constants are still column names of the messages table and are used in
	 * MESSAGE_CREATE like the others.
	 */
	public static  final  String fullMsg="full_msg";
	public static  final  String length="length";
	public static  final  String displayThumb="display_thumb";

	/**
	 * USER_JID holds "jid", the same text as J_ID and JID, so a query may use any of the three for
	 * that column.
	 */
	public static final String GID = "gid";
	public static final String GPARTICIPNT = "g_participant";
	public static final String USER_JID = "jid";
	
	public static final String COMMENT_BY_JID = "comment_by_jid";



	public static final String TABLE_COMMENT_DETAIL = "tbl_cmmt_detail";
	public static final String COMMENTDATE = "commentdate";

	public static final String TABLE_IS_LIKED = "tbl_is_liked";
	public static final String LIKED_BY_JID = "likebyJid";
	public static final String IS_LIKED = "islikedColumn";
	
	public static final String TABLE_FRND_ALBUM_IMAGE = "tbl_frnd_album_image";

	public static final String TABLE_USERS = "users";
	/**
	 * USER_ID, STATUS_ID, CONTACT_ID and MSG_ID all hold "_id", the autoincrement key of the
	 * users, userstatus, presence, contact, recent and messages tables.
	 */
	public static final String USER_ID = "_id";
	public static final String NAME = "name";
	public static final String IMAGE_ID = "image_id";

	public static final String TABLE_MY_ALBUM_IMAGES = "tbl_my_album_images";
	public static final String STATUS_ID = "_id";


	public static final String TABLE_MUC_ROOM = "mucroom";
	public static final String ROOM_ID = "roomid";
	public static final String ROOM_NAME = "roomname";
	public static final String ROOM_STATUS = "roomstatus";
	public static final String J_ID = "jid";
	public static final String CREATION_DATE = "creatdate";
	public static final String MAX_USER = "maxuser";
	public static final String CHANGE_SUB = "changesub";
	public static final String IS_PRIVATE = "is_private";
	public static final String ADMINID = "adminid";
	public static final String MODIFICATION_DATE = "modificationdate";
	public static final String RATING = "rating";
	public static final String IS_APPROVED = "is_approved";

	public static final String TABLE_RECENT = "recent";
	public static final String MSG_ID = "_id";
	public static final String JID = "jid";
	
	public static final String TIME_STAMPP = "time";
	  
	public static final String TABLE_ROOM_MEMBERS = "roommembers";
	/**
	 * ID holds "id", the autoincrement key of the import, room, room member, comment, like, both
	 * album, hide chat and file status tables. juniorsData also has an id column, but there it is
	 * plain VARCHAR.
	 */
	public static final String ID = "id";
	public static final String IS_ADMIN = "isadmin";
	public static final String IS_DELETED = "isdeleted";

	public static final String TABLE_CONTACT = "contact";
	public static final String CONTACT_ID = "_id";
	public static final String NUMBER = "c_number";
	public static final String CNAME = "c_name";
	public static final String CIMAGE = "c_image";
	public static final String CTYPE = "c_type";

	public static final String TABLE_HIDE_CHAT = "hidechat";
	public static final String U_ID = "u_id";
	public static final String TIME_STAMP = "time";

	public static final String SCHEDULE_MESSAGE = "schedulemessage";
	public static final String _ID = "s_id";
	public static final String RECIEVER = "reciever";
	public static final String SENDER = "sender";
	public static final String SCHEDULEID = "schedule_id";

	public static final String TABLE_USER_STATUS = "userstatus";
	/**
	 * USER_STATUS holds "status", the same name as STATUS. It is a required column in userstatus
	 * but nullable in presence.
	 */
	public static final String USER_STATUS = "status";
	public static final String TABLE_FILE_UPLOAD = "tbl_is_upload";
	/**
	 * MSGIDS, MSG_IDS and MESSAGE_ID all hold "msg_id". The recent table spells that column as a
	 * literal, so the literal must stay equal to MSGIDS for RecentDataSource to find it.
	 */
	public static final String MSGIDS = "msg_id";

	public static final String TABLE_FILE_DOWNLOAD = "tbl_is_download";
	
	public static final String COMMENT = "comment";

	public static final String TABLE_IMPORT_DETAILS = "import_details";
	public static final String ACTIVE = "active";
	public static final String DATE = "date";
	public static final String FILES = "file";
	public static final String IMP_COUNTER = "imp_count";
	public static final String V_CODE = "v_code";
	public static final String V_COUNT = "v_count";
	public static final String SMS = "sms";
	public static final String CANCELED = "cancel";

	public static final String TABLE_PRESENCE = "presence";
	public static final String MSG_IDS="msg_id";
	public static final String ISBLOCKED="is_block";
	public static final String COMMENT_ID="comment_id";
	public static final String IMAGE_NAME="i_name";
	public static final String CREATED_DATE="created_date";
	public static final String UPDATE_DATE="update_date";
	public static final String IS_DELETE="is_delete";

	public static final String IS_LIKEDD="is_like";
	public static final String ISAPPROVED="isapproved";
	public static final String ISOWNER="is_owner";
	public static final String ISRECIEPT="is_reciept";
	
	/**
	 * Android keeps the file under this name in the app's database directory, and every table
	 * below lives in it.
	 */
	public static final String DATABASE_NAME = "contacts.db";
	/**
	 * SQLiteOpenHelper compares this value with the version saved in the file. Raising it makes
	 * the next open call onUpgrade, which deletes all rows.
	 */
	private static final int DATABASE_VERSION = 1;

	// Creation SQLite statement
	private static final String IMPORT_CREATE = "create table "
			+ TABLE_IMPORT_DETAILS + "(" + ID + " integer primary key autoincrement, "
			+ J_ID + " text not null, " + V_CODE + " text, " + ACTIVE
			+ " text, " + IMP_COUNTER + " text, " + DATE+ " text, " + V_COUNT
			+ " text , " + SMS + " text, "
			+ CANCELED + " text);";

	/**
	 * Only the phone number is required. Name, image and type may be null.
	 */
	private static final String CONTACT_CREATE = "create table " + TABLE_CONTACT
			+ "(" + CONTACT_ID + " integer primary key autoincrement, "
			+ NUMBER + " text not null, " + CNAME + " text, " + CIMAGE
			+ " text, " + CTYPE + " text);";

	/**
	 * Both date columns default to SQLite's current_timestamp, UTC text of the form YYYY-MM-DD
	 * HH:MM:SS, when an insert leaves them out. room id and room name are required.
	 */
	private static final String CREATE_ROOM = "create table " + TABLE_MUC_ROOM
			+ "(" + ID + " integer primary key autoincrement,"
			+" " + ROOM_ID +" text not null, "+ROOM_NAME+" text not null, "+CREATION_DATE+" datetime default current_timestamp,"
			+" "+MODIFICATION_DATE+" datetime default current_timestamp," +" "+MAX_USER+" text, "+
			CHANGE_SUB+" text, "+ROOM_STATUS+" text, "+ADMINID+" text, "+IS_PRIVATE+" text, "+RATING+" text, "+IS_APPROVED+" text"+");";

	/**
	 * Each row links a room id to a member jid. Nothing makes the pair unique, so adding the same
	 * member twice stores two rows.
	 */
	private static final String CREATE_ROOM_MEMBER = "create table " + TABLE_ROOM_MEMBERS
			+ "("+ID+" integer primary key autoincrement, "+ROOM_ID+" text not null, "+J_ID+" text not null, "+
			IS_ADMIN+" text, "+IS_DELETED+" text"+");";

	/**
	 * Every column except msg_id is not null, so an insert that lacks jid, msg, status, time_stamp
	 * or type fails and SQLiteDatabase.insert returns -1. This column order is the order
	 * RecentDataSource reads by index from select-star queries.
	 */
	private static final String RECENT_CREATE = "create table " + TABLE_RECENT
            + "(" + MSG_ID + " integer primary key autoincrement, "+ JID+" text not null, "+MESSAGE+" text not null," +
			" "+STATUS+" text not null, "+TIMESTAMP+" text not null,"+" "+TYPE+" text not null, msg_id text);";

	
	// Comment Table Fields

	public static final String CREATE_TABLE_COMMENT_DETAIL = "create table "+TABLE_COMMENT_DETAIL + "("+ID+" integer primary key autoincrement,"+
			" "+ IMAGE_ID +" text , "+COMMENT_ID+" text , "+COMMENT_BY_JID+" text not null, "+ISOWNER+" text , "+COMMENT+" text , "+ISAPPROVED+" text " +
			" , "+COMMENTDATE +" text "+
			" , "+IS_LIKEDD +" text "+");";

	
	// Is Liked Table Fields

	
	public static final String CREATE_TABLE_IS_LIKED = "create table "+TABLE_IS_LIKED + "("+ID+" integer primary key autoincrement,"+
			" "+ COMMENT_ID +" text , "+LIKED_BY_JID+" text , "+IS_LIKED+" text"+");";
			

	// table my album images

	public static final String CREATE_TABLE_ALBUM_COMMENT = "create table "+TABLE_MY_ALBUM_IMAGES + "("+ID+" integer primary key autoincrement,"+
			" "+ IMAGE_ID +" text , "+IMAGE_NAME+" text not null, "+CREATED_DATE+" text , "+UPDATE_DATE+" text , "+IS_DELETE+" text "+");";

	public static final String CREATE_TAB_STRINGLE_ALBUM_COMMENT = "create table "+TABLE_MY_ALBUM_IMAGES + "("+ID+" integer primary key autoincrement,"+
			" "+ IMAGE_ID +" text , "+IMAGE_NAME+" text not null, "+CREATED_DATE+" text , "+UPDATE_DATE+" text , "+IS_DELETE+" text "+");";
	  
	// table friend album images

	public static final String CREATE_TABLE_FRND_ALBUM_IMAGE = "create table "+TABLE_FRND_ALBUM_IMAGE + "("+ID+" integer primary key autoincrement,"+
			" "+ IMAGE_ID +" text , "+IMAGE_NAME+" text not null, "+CREATED_DATE+" text , "+UPDATE_DATE+" text , "+IS_DELETE+" text, "+USER_JID+" text "+");";


	/**
	 * u_id and jid are both required, while time may be null.
	 */
	private static final String CREATE_TABLE_HIDE_CHAT = "create table "
            + TABLE_HIDE_CHAT + "(" + ID
			+ " integer primary key autoincrement, " + U_ID + " text not null, "
			+ J_ID + " text not null, " + TIME_STAMP + " text"+ ");";

	/**
	 * The key here is s_id rather than _id or id. sender and reciever are required, while the
	 * schedule and message fields may be null.
	 */
	private static final String CREATE_TABLE_SCHEDULE_MESSAGE = "create table "
            + SCHEDULE_MESSAGE + "(" + _ID
			+ " integer primary key autoincrement, " + SENDER + " text not null, "
			+ RECIEVER + " text not null, " + SCHEDULEID + " text, "
			+ MESSAGE_ID + " text, "
			+ MESSAGE + " text, "
			+ TIMESTAMP + " text, "
			+ STATUS + " text, "
			+ TYPE + " text"
			+ ");";

	
	/**
	 * Only the status text is required. jid and time may be null, and one jid may have many rows.
	 */
	public static final String CREATE_TABLE_USER_STATUS = "create table "
            + TABLE_USER_STATUS + "(" + STATUS_ID
			+ " integer primary key autoincrement, " + USER_STATUS + " text not null, "
			+ J_ID + " text, " + TIME_STAMP + " text"+ ");";
	
	/**
	 * IMAGE names a BLOB column in users but a text column in presence, so one table stores bytes
	 * and the other stores a string.
	 */
	public static final String IMAGE = "image";

	// Table Users....

	private static final String USERS_CREATE = "create table " + TABLE_USERS
			+ "(" + USER_ID + " integer primary key autoincrement, "
			+ USER_JID + " text not null, " + NAME + " text, " + IMAGE
			+ " BLOB, " + STATUS + " text, " + ISBLOCKED + " text, "
			+ ISRECIEPT + " text);";
	
	/**
	 * Only the key is required. jid has no uniqueness rule, so one jid can end up with several
	 * presence rows.
	 */
	public static final String CREATE_TABLE_PRESENCE = "create table "
            + TABLE_PRESENCE + "(" + STATUS_ID
			+ " integer primary key autoincrement, " + USER_STATUS + " text, "
			+ J_ID + " text, " + IMAGE + " text"+ ");";

	/**
	 * The IF NOT EXISTS form lets this statement run even when the table is already in the file.
	 */
	public static final String CREATE_TABLE_MANAGE_IMPORT_CONTACTS = "CREATE TABLE IF NOT EXISTS " + "importcontacts" + "("
			+ "ImportMobileNumber" + " VARCHAR,"
			+ "ImportVerificationCode" + " VARCHAR,"
			+ "ImportStatus" + " VARCHAR"+")";

	/**
	 * No primary key is declared, so SQLite's hidden rowid is the only row identity, and id is
	 * ordinary text.
	 */
	public static final String CREATE_TABLE_JUNIOR_DATA = "CREATE TABLE IF NOT EXISTS " + "juniorsData" + "("
			+ "contactPending" + " VARCHAR,"
			+ "userName" + " VARCHAR,"
			+ "juniorId" + " VARCHAR,"
			+ "ImageUrl" + " VARCHAR,"
			+ "ParentID" + " VARCHAR,"
			+ "Subscription" + " VARCHAR,"
			+ ID + " VARCHAR" + ")";


	/**
	 * The upload and download tables share one shape: msg_id and file tie a message to a file,
	 * plus one status text column.
	 */
	public static final String CREATE_TABLE_UPLOAD_STATUS = "create table " + TABLE_FILE_UPLOAD + "(" + ID
			+ " integer primary key autoincrement, "
			+ MSGIDS + " text ,"
			+ FILE + " text ,"
			+ ISUPLOAD + " text" + ");";

    public static final String CREATE_TABLE_DOWNLOAD_STATUS = "create table " + TABLE_FILE_DOWNLOAD + "(" + ID
			+ " integer primary key autoincrement, "
			+ MSGIDS + " text ,"
			+ FILE + " text ,"
			+ ISDOWNLOAD + " text" + ");";

	
	// table message
	 private static final String MESSAGE_CREATE = "create table " + TABLE_MSG
			+ "(" + MSG_ID+ " integer primary key autoincrement, "
			+REC_ID + " text not null, " + SENDER_ID+ " text not null, "
			+ MESSAGE + " text not null, " + MESSAGE_ID
			+ " text not null, " + STATUS + " text not null, " + TIMESTAMP
			+ " text not null, " + TYPE + " text not null, " + GID
			+ " text, "
			+ GPARTICIPNT + " text, " + MEDIA_STATUS+ " text, "+THUMBNAIL+ " text, "+ISREAD+ " text, "+fullMsg+ " text, "+length+ " text, "+displayThumb+ " text"+");";


	/**
	 * Constructing the helper does not open the file. The file is opened, created or upgraded on
	 * the first getWritableDatabase or getReadableDatabase call.
	 */
	public MySQLiteHelper(Context context) {
		// A null cursor factory selects the default cursor class.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// SQLiteOpenHelper runs this only when the file is new, inside a transaction it commits
		// only if every statement succeeds. A failing statement therefore leaves no half-built
		// schema, and the next open tries again.
		database.execSQL(MESSAGE_CREATE);
		database.execSQL(USERS_CREATE);
		database.execSQL(CONTACT_CREATE);
		database.execSQL(CREATE_ROOM);
		database.execSQL(CREATE_ROOM_MEMBER);
		database.execSQL(RECENT_CREATE);
		database.execSQL(CREATE_TABLE_HIDE_CHAT);
		database.execSQL(CREATE_TABLE_SCHEDULE_MESSAGE);
		database.execSQL(CREATE_TABLE_USER_STATUS);
		database.execSQL(CREATE_TABLE_MANAGE_IMPORT_CONTACTS);
		database.execSQL(CREATE_TABLE_PRESENCE);
		database.execSQL(CREATE_TABLE_ALBUM_COMMENT);
		database.execSQL(CREATE_TABLE_COMMENT_DETAIL);
        database.execSQL(CREATE_TABLE_IS_LIKED);
		database.execSQL(CREATE_TABLE_FRND_ALBUM_IMAGE);
		database.execSQL(CREATE_TABLE_UPLOAD_STATUS);
		database.execSQL(CREATE_TABLE_DOWNLOAD_STATUS);
		database.execSQL(IMPORT_CREATE);
		database.execSQL(CREATE_TABLE_JUNIOR_DATA);

	}

	/**
	 * This runs only when the file's version is lower than DATABASE_VERSION. It keeps no data and
	 * rebuilds the schema from scratch.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");

		// IF EXISTS lets each drop succeed even for a table that was never created.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MSG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MUC_ROOM);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROOM_MEMBERS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HIDE_CHAT);
		db.execSQL("DROP TABLE IF EXISTS " + SCHEDULE_MESSAGE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_STATUS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRESENCE);
		// These lines append the table name, so the SQL they produce is
		// "DROP TABLE IF EXISTS <name>".
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_ALBUM_IMAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENT_DETAIL);
        db.execSQL("DROP TABLE IF EXISTS " +  TABLE_IS_LIKED);
		db.execSQL("DROP TABLE IF EXISTS " +  TABLE_FRND_ALBUM_IMAGE);
		db.execSQL("DROP TABLE IF EXISTS " +  TABLE_FILE_UPLOAD);
		db.execSQL("DROP TABLE IF EXISTS " +  TABLE_FILE_DOWNLOAD);
		db.execSQL("DROP TABLE IF EXISTS " +  TABLE_IMPORT_DETAILS);
        // juniorsData is spelled as a literal because no constant holds the name, so it must match
        // CREATE_TABLE_JUNIOR_DATA.
        db.execSQL("DROP TABLE IF EXISTS " +  "juniorsData");

		// Recreating is needed here because onCreate is not called again for an existing file.
		// importcontacts is not among the drops, and its IF NOT EXISTS statement then leaves that
		// table and its rows in place.
		onCreate(db);
	}

}
