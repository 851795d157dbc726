/*
 * Stores, updates and reads chat messages in the SQLite messages table. Every method gets the
 * shared database from DatabaseManager, which the constructor must set up before any other call.
 * Writes use ContentValues or SQL strings whose values pass through escape(); reads either turn
 * rows into MessageModel objects through cursorToComment or hand an open Cursor to the caller.
 * Conversation queries match a pair of ids in both sender/receiver directions, and most of them
 * also drop rows whose time_stamp is not below the current millisecond time.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravedex.birdsbeep.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageDataSource {

	/**
	 * The order here must match the fixed indexes 0 to 15 in cursorToComment, so adding or moving
	 * a column means changing both places.
	 */
	private String[] allColumns = {"_id","reciever_id","sender_id","msg","msg_id","status","time_stamp","type","gid","g_participant","m_status","thumbnail","isread","full_msg","length","display_thumb"};
    private MySQLiteHelper dbHelper;

	  /**
	   * Registers this helper with DatabaseManager, and every later method depends on that through
	   * DatabaseManager.getInstance().
	   */
	  public MessageDataSource(Context context) {
		    dbHelper = new MySQLiteHelper(context);
		    DatabaseManager.initializeInstance(dbHelper);
 	  }

	  // Escapes a value for use inside a single-quoted SQL literal
	  private static String escape(String value) {
		  // String.valueOf turns a null argument into the text null, so a null id is matched
		  // against that text and never against SQL NULL. Doubling each quote keeps a value such
		  // as O'Brien inside the literal as O''Brien.
		  return String.valueOf(value).replace("'", "''");
	  }

	  /**
	   * Inserts one row. Each argument goes to the column of the matching name, and msg alone may
	   * be shortened.
	   */
	  public void createMessage(String recId, String senderId,String msg,String msgId,String status,String timeStamp,String type,String gid,String gParticpant,String mStatus,String thumbnail,String isRead,String fullMsg,String length,String displayThumb)
	  {
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  ContentValues values = new ContentValues();
		  values.put("reciever_id", recId);
		  values.put("sender_id", senderId);
		  // type must not be null. A youtube message is stored whole, so any '$' in it survives.
		  // For every other type only the text before the first '$' is kept: "hello$abc" is stored
		  // as "hello", and a msg with no '$' is stored unchanged.
		  if(type.equals("youtube")){
			  values.put("msg", msg);
		  }else{
		  String[] value = msg.split("\\$");
		  values.put("msg",value[0]);
		  }
		  values.put("msg_id", msgId);
		  values.put("status", status);
		  values.put("time_stamp", timeStamp);
		  values.put("type", type);
		  values.put("gid", gid);
		  values.put("g_participant", gParticpant);
		  values.put("m_status", mStatus);
		  values.put("thumbnail", thumbnail);
		  values.put("isread", isRead);
		  values.put("full_msg", fullMsg);
		  values.put("length", length);
		  values.put("display_thumb", displayThumb);
		  database.insert("messages", null, values);
	      // Pairs with the openDatabase call at the top of the method.
	      DatabaseManager.getInstance().closeDatabase();
	  }
	  
	  /**
	   * Returns the number of rows deleted. An empty recID removes every row carrying msgId,
	   * whatever its receiver. recID is compared as given, without the '/' trimming that the
	   * update methods apply.
	   */
	  public int deleteMsg(String msgId,String recID) 
	  {
	  	SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
	  	int result = 0;
		  if(!recID.equalsIgnoreCase(""))
		      result = database.delete("messages", "msg_id = '" + escape(msgId) +"' and reciever_id = '" + escape(recID) + "'",null);
		  else
		  result = database.delete("messages", "msg_id = '" + escape(msgId) +"'",null);
	  	DatabaseManager.getInstance().closeDatabase();
	  	return result;
	  }
	  
	  /**
	   * Deletes by msg_id alone and returns the count of removed rows.
	   */
	  public int deleteMessage(String msgId)
	  {
	  	SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  int result = database.delete("messages", "msg_id = '" + escape(msgId) +"'",null);
	  	DatabaseManager.getInstance().closeDatabase();
	  	return result;
	  }
	  	  
	  
	  /**
	   * Sets status on the rows of msgId. An empty recID updates every receiver.
	   */
	  public void updateMsg(String msgId,String recID,String status)
		{
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  if(recID.equalsIgnoreCase("")){
			  String query = "UPDATE messages set status ="+"'"+escape(status)+"' where msg_id="+"'"+escape(msgId)+"'";
			  database.execSQL(query);
		  }else{
			  // Only the part of recID before the first '/' is compared. For example,
			  // "alice@host/phone" matches reciever_id "alice@host".
			  String query = "UPDATE messages set status ="+"'"+escape(status)+"' where msg_id="+"'"+escape(msgId)+"' and reciever_id="+"'"+escape(recID.split("/")[0])+"'";
			  database.execSQL(query);
		  }
	      DatabaseManager.getInstance().closeDatabase();
		}
	  
	  /**
	   * column is placed in the SQL as an identifier exactly as passed, so it must be a real
	   * column name such as thumbnail or display_thumb.
	   */
	  public void updateDisplayThumb(String msgId,String thumbData,String column)
		{
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  String query = "UPDATE messages set "+column+" ="+"'"+escape(thumbData)+"' where msg_id="+"'"+escape(msgId)+"'";
		  database.execSQL(query);
	      DatabaseManager.getInstance().closeDatabase();
		}
	  
	  /**
	   * Marks the rows of msgId as read. recID is handled the same way as in updateMsg: empty
	   * means any receiver, and otherwise only the text before the first '/' is used.
	   */
	  public void updateIsRead(String msgId,String recID)
		{
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  if(recID.equalsIgnoreCase("")){
			  String query = "UPDATE messages set isread = 1 where msg_id="+"'"+escape(msgId)+"'";
			  database.execSQL(query);
		  }else{
			  String query = "UPDATE messages set isread = 1 where msg_id="+"'"+escape(msgId)+"' and reciever_id="+"'"+escape(recID.split("/")[0])+"'";
			  database.execSQL(query);
		  }
	      DatabaseManager.getInstance().closeDatabase();
		}
	  
	  /**
	   * With an empty recID every row in the table is marked read. Otherwise only rows for that
	   * receiver, trimmed at '/', are marked.
	   */
	  public void updateIsReadAll(String recID)
		{
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  if(recID.equalsIgnoreCase("")){
			  String query = "UPDATE messages set isread = 1";
			  database.execSQL(query);
		  }else{
			  String query = "UPDATE messages set isread = 1 where reciever_id="+"'"+escape(recID.split("/")[0])+"'";
			  database.execSQL(query);
		  } 
	      DatabaseManager.getInstance().closeDatabase();
		} 
	  
	  /**
	   * Writes the media status column, m_status, which getMediaStatus reads back.
	   */
	  public void updateMediaStatus(String msgId,String status)
		{
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  String query = "UPDATE messages set m_status ="+"'"+escape(status)+"' where msg_id="+"'"+escape(msgId)+"'";
		  database.execSQL(query);
	      DatabaseManager.getInstance().closeDatabase();
		} 
	  
	  public void updatefullMsgByMsgId(String msgId,String fullMsg)
		{
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  String query = "UPDATE messages set full_msg ="+"'"+escape(fullMsg)+"' where msg_id="+"'"+escape(msgId)+"'";
		  database.execSQL(query);
	      DatabaseManager.getInstance().closeDatabase();
		} 
	  
	  /**
	   * Renames every row that carries the old msg_id, not just the first one.
	   */
	  public void updateMsgId(String msgId,String newMsgId)
		{
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  String query = "UPDATE messages set msg_id ="+"'"+escape(newMsgId)+"' where msg_id="+"'"+escape(msgId)+"'";
		  database.execSQL(query);
	      DatabaseManager.getInstance().closeDatabase();
		} 
	  
	  /**
	   * Replaces both the text and the msg_id in one update, using bound arguments. recId must not
	   * be null and is matched as given, with no '/' trimming. The msg text is stored exactly as
	   * passed, without the '$' cut that createMessage applies.
	   */
	  public void editMsg(String msg,String msgId,String newMsgId,String recId)
		{
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  ContentValues values = new ContentValues();
		  values.put("msg", msg);
		  values.put("msg_id", newMsgId);
		  if (recId.equals(""))
		  {
			  database.update("messages", values, "msg_id  = ?", new String[]{msgId});
		  }else{
			  database.update("messages", values, "msg_id = ? and reciever_id = ?", new String[]{msgId,recId});
		  }
		} 
	  
	  
	  /**
	   * Returns every row in the order the table yields them, with no filter or sort.
	   */
	  public List<MessageModel> getAllMessage() 
	  {
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  List<MessageModel> msgs = new ArrayList<MessageModel>();

		  Cursor cursor = database.query("messages",allColumns, null, null, null, null, null);

		  // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		  // skipped and an empty list is returned.
		  cursor.moveToFirst();
		  while (!cursor.isAfterLast()) 
		  {
			  MessageModel comment = cursorToComment(cursor);
			  msgs.add(comment);
			  cursor.moveToNext();
		  }
		  cursor.close();
		  DatabaseManager.getInstance().closeDatabase();
		  return msgs;
	  }
	  
	  /**
	   * AND binds tighter than OR, so the where clause reads as (recId to senderId and before now)
	   * or (senderId to recId and before now). That covers both directions of one conversation.
	   */
	  public List<MessageModel> getMessageByIdOld(String recId,String senderId)
	  {
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  List<MessageModel> msgs = new ArrayList<MessageModel>();

		  Cursor cursor = database.query("messages",allColumns,"(reciever_id='" + escape(recId) + "' and sender_id='" + escape(senderId) + "') and time_stamp<'"+System.currentTimeMillis()+"' or (reciever_id='" + escape(senderId) + "' and sender_id='" + escape(recId) + "') and time_stamp<'"+System.currentTimeMillis()+"'",null, null, null, null);
		  cursor.moveToFirst();
		  while (!cursor.isAfterLast()) 
		  {
			  MessageModel comment = cursorToComment(cursor);
			  msgs.add(comment);
			  cursor.moveToNext();
		  }
		  cursor.close();
		  DatabaseManager.getInstance().closeDatabase();
		  return msgs;
	  }
	  
	  /**
	   * COUNT(*) always yields a single row, so count is the number of rows this conversation
	   * filter matches, the same rows getMessageByIdOld returns.
	   */
	  public int getMegCount(String recId,String senderId)
	  {
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  Cursor cursor = database.rawQuery("SELECT COUNT (*) FROM messages WHERE (reciever_id='" + escape(recId) + "' and sender_id='" + escape(senderId) + "') and time_stamp<'"+System.currentTimeMillis()+"' or (reciever_id='" + escape(senderId) + "' and sender_id='" + escape(recId) + "') and time_stamp<'"+System.currentTimeMillis()+"'",null);
		  int count = 0;
		  if (cursor != null && cursor.getCount() > 0)
		  {
		      cursor.moveToFirst(); 
		      count = cursor.getInt(0);
		  }
		  cursor.close();
		  return count;
	  }
	  
	  /**
	   * Counts rows from senderId whose isread is not '1' and whose time_stamp is before now.
	   */
	  public int getUnreadCount(String senderId)
	  {
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  Cursor cursor = database.rawQuery("SELECT COUNT (*) FROM messages WHERE (sender_id='" + escape(senderId) + "') and isread!='1' and time_stamp<'"+System.currentTimeMillis()+"'",null);
		  int count = 0;
		  if (cursor != null && cursor.getCount() > 0)
		  {
		      cursor.moveToFirst(); 
		      count = cursor.getInt(0);
		  }
		  cursor.close();
		  return count;
	  }
	  
	  /**
	   * Collects unread rows whose sender is anyone other than myJid, with time stamps before now.
	   */
	  public List<MessageModel> getUnreadNotification(String myJid)
	  {
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  List<MessageModel> msgs = new ArrayList<MessageModel>();

		  Cursor cursor = database.query("messages",allColumns,"sender_id!='" + escape(myJid) + "' and isread!='1' and time_stamp<'"+System.currentTimeMillis()+"'",null, null, null, null);
				  
		  cursor.moveToFirst();
			  while (!cursor.isAfterLast()) 
			  {
				  MessageModel comment = cursorToComment(cursor);
				  msgs.add(comment);
				  cursor.moveToNext();
			  }
		  cursor.close();
		  DatabaseManager.getInstance().closeDatabase();
		   return msgs;
	}
   
	/**
	 * Counts the same set of rows that getUnreadNotification returns as a list.
	 */
	public int getTotalCount(String senderId)
	{
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("SELECT COUNT (*) FROM messages WHERE  isread!='1' and sender_id!='"+escape(senderId)+"' and time_stamp<'"+System.currentTimeMillis()+"'",null);
		int count = 0;
		if (cursor != null && cursor.getCount() > 0)
		{
		      cursor.moveToFirst(); 
		      count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	
	  /**
	   * Selects rows with status '0' whose receiver is not the id stored in the "user" setting,
	   * which defaults to "". The cursor is returned open, and the caller must close it.
	   */
	  public Cursor getFailedMessages(Context ctx)
	  {
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  Cursor cursor = database.query("messages",allColumns,"status='0' and reciever_id!='" + escape(Common.getSetting(ctx, "user", "")) + "'",null, null, null, null);
		  return cursor;
	  }
	  
	  public Cursor getMessageById(String recId,String senderId)
	  {
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  Cursor cursor = database.query("messages",allColumns,"(reciever_id='" + escape(recId) + "' and sender_id='" + escape(senderId) + "') and time_stamp<'"+System.currentTimeMillis()+"' or (reciever_id='" + escape(senderId) + "' and sender_id='" + escape(recId) + "') and time_stamp<'"+System.currentTimeMillis()+"'",null, null, null, null);
		  return cursor;
	  }
	  
	  /**
	   * Pages through a conversation with the newest rows first. count is the caller's total row
	   * count and page starts at 1. When count is not above (page-1)*70 the method returns null.
	   */
	  public Cursor getMessageById1(String recId,String senderId,int count,int page)
	  {
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  Cursor cursor = null;
		  int to = 70;
		  int from = (page-1)*to;
		  if(count > from){
		  	// The limit string "to,from" is read by SQLite as skip,take. For count=100 and page=2:
		  	// from is 70, and 100-70=30 is less than 70, so from becomes 100 and the string is
		  	// "70,100". That skips the 70 newest rows and returns up to 100 more. For count=200
		  	// and page=2 the string is "70,70".
		  	if(page > 1){
				if(count-from<to){
					int val = count - from;
					from = from + val;
				}
		  cursor = database.query("messages",allColumns,"(reciever_id='" + escape(recId) + "' and sender_id='" + escape(senderId) + "') and time_stamp<'"+System.currentTimeMillis()+"' or (reciever_id='" + escape(senderId) + "' and sender_id='" + escape(recId) + "') and time_stamp<'"+System.currentTimeMillis()+"'",null, null, null, "time_stamp DESC",to+","+from);
		}else{
			// Page 1 simply takes the 70 newest rows.
			cursor = database.query("messages",allColumns,"(reciever_id='" + escape(recId) + "' and sender_id='" + escape(senderId) + "') and time_stamp<'"+System.currentTimeMillis()+"' or (reciever_id='" + escape(senderId) + "' and sender_id='" + escape(recId) + "') and time_stamp<'"+System.currentTimeMillis()+"'",null, null, null, "time_stamp DESC","70");
		}
	  }
		  return cursor;
	  }
	  
	  /**
	   * The limit string skips limit rows and then takes limit+10. For limit=20 it skips 20 and
	   * returns up to 30 rows, in table order because there is no ORDER BY.
	   */
	  public Cursor getLoadMessages(String recId,String senderId,int limit)
	  {
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  Cursor cursor = database.query("messages",allColumns,"(reciever_id='" + escape(recId) + "' and sender_id='" + escape(senderId) + "') and time_stamp<'"+System.currentTimeMillis()+"' or (reciever_id='" + escape(senderId) + "' and sender_id='" + escape(recId) + "') and time_stamp<'"+System.currentTimeMillis()+"'",null, null, null, null,limit+","+(limit+10));
		  return cursor;
	  }
	  
	  /**
	   * Adds an inclusive lower bound, time_stamp >= timestamp, to the conversation filter on both
	   * sides of the OR.
	   */
	  public Cursor getMessageByTimeStamp(String recId, String senderId,String timestamp)
	  {
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  Cursor cursor = database.query("messages",allColumns,"(reciever_id='" + escape(recId) + "' and sender_id='" + escape(senderId) + "') and time_stamp>='"+escape(timestamp)+"' and time_stamp<'"+System.currentTimeMillis()+"' or (reciever_id='" + escape(senderId) + "' and sender_id='" + escape(recId) + "') and time_stamp>='"+escape(timestamp)+"' and time_stamp<'"+System.currentTimeMillis()+"'",null, null, null, null);
		  return cursor;
	  }

	/**
	 * Returns every row sharing the msg_id, so the list can hold more than one element, or none.
	 */
	public List<MessageModel> getMessageByMessageId(String mid) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		List<MessageModel> msgs = new ArrayList<MessageModel>();

		Cursor cursor = database.query("messages",allColumns,"msg_id='" + escape(mid) + "'",null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			MessageModel comment = cursorToComment(cursor);
			msgs.add(comment);
			cursor.moveToNext();
		}
		cursor.close();
		return msgs;
	}
	  
	/**
	 * List form of conversation paging. Unlike the Cursor overload it has no time filter and no
	 * ordering.
	 */
	public List<MessageModel> getMessageById1(String recId,String senderId,String limit,String offset)
	  {
		  SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		  List<MessageModel> msgs = new ArrayList<MessageModel>();

		  // No time_stamp filter here, so rows with future time stamps are included. limit and
		  // offset go straight into "offset,limit", where SQLite treats the first value as the
		  // skip count.
		  Cursor cursor = database.query("messages",allColumns,"(reciever_id='" + escape(recId) + "' and sender_id='" + escape(senderId) + "') or (reciever_id='" + escape(senderId) + "' and sender_id='" + escape(recId) + "')",null, null, null, null,offset+","+limit);
				  
		  cursor.moveToFirst();
			  while (!cursor.isAfterLast()) 
			  {
				  MessageModel comment = cursorToComment(cursor);
				  msgs.add(comment);
				  cursor.moveToNext();
			  }
		  cursor.close();
		  DatabaseManager.getInstance().closeDatabase();
		   return msgs;
	}
	
		/**
		 * Returns the newest time_stamp recorded for group gid, or "" when the group has no rows.
		 */
		public String lastMessageTime(String gid)
		{
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
	
			String query = "SELECT time_stamp from messages where gid='"+ escape(gid) +"' ORDER BY time_stamp DESC limit 1";
			
			String value = "";
	
			Cursor cursor = database.rawQuery(query, null);
	
			cursor.moveToFirst();
			if (cursor.getCount() > 0) 
			{
				int colIndex = cursor.getColumnIndex("time_stamp");
				value  = cursor.getString(colIndex);
			}
			cursor.close();
			return value;
		}
		
		/**
		 * Reads msg from the first matching row. It returns "" when no row matches, and null when
		 * the stored msg is NULL.
		 */
		public String selectMessage(String msgId)
		{
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
	
			String query = "SELECT msg from messages where msg_id='"+ escape(msgId) +"'";
			
			String value = "";
	
			Cursor cursor = database.rawQuery(query, null);
	
			cursor.moveToFirst();
			if (cursor.getCount() > 0) 
			{
				int colIndex = cursor.getColumnIndex("msg");
				value  = cursor.getString(colIndex);
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
			return value;
		}
		
		/**
		 * Same lookup pattern as selectMessage, applied to the m_status column.
		 */
		public String getMediaStatus(String msgId)
		{
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
	
			String query = "SELECT m_status from messages where msg_id='"+ escape(msgId) +"'";
			
			String value = "";
	
			Cursor cursor = database.rawQuery(query, null);
	
			cursor.moveToFirst();
			if (cursor.getCount() > 0) 
			{
				int colIndex = cursor.getColumnIndex("m_status");
				value  = cursor.getString(colIndex);
			}
			
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
			return value;
		}

		/**
		 * The same column string names the selected column and is then used to find it in the
		 * result, so it must be a plain column name. An expression or alias would make
		 * getColumnIndex return -1.
		 */
		public String getValue(String column,String msgId)
		{
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

			String query = "SELECT "+column+" from messages where msg_id='"+ escape(msgId) +"'";

			String value = "";

			Cursor cursor = database.rawQuery(query, null);

			cursor.moveToFirst();
			if (cursor.getCount() > 0)
			{
				int colIndex = cursor.getColumnIndex(column);
				value  = cursor.getString(colIndex);
			}

			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
			return value;
		}
		  
		/**
		 * Returns the length column as stored text, or "" when no row matches.
		 */
		public String selectMessageLength(String msgId)
		{
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
	
			String query = "SELECT length from messages where msg_id='"+ escape(msgId) +"'";
			
			String value = "";
	
			Cursor cursor = database.rawQuery(query, null);
	
			cursor.moveToFirst();
			if (cursor.getCount() > 0) 
			{
				int colIndex = cursor.getColumnIndex("length");
				value  = cursor.getString(colIndex);
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
			return value;
		}
		  
		/**
		 * Reads full_msg, the column that createMessage fills from fullMsg.
		 */
		public String selectMessageCaption(String msgId)
		{
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
	
			String query = "SELECT full_msg from messages where msg_id='"+ escape(msgId) +"'";
			
			String value = "";
	
			Cursor cursor = database.rawQuery(query, null);
	
			cursor.moveToFirst();
			if (cursor.getCount() > 0) 
			{
				int colIndex = cursor.getColumnIndex("full_msg");
				value  = cursor.getString(colIndex);
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
			return value;
		}
		  
		  public List<HashMap<String,String>> getRecentChat()
		   {
			   SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			   List<HashMap<String,String>> result = new ArrayList<>();
			   // The UNION collects each party id from either column. GROUP BY then keeps one row
			   // per id, and MAX(ts) makes SQLite take msg and type from the newest row of that
			   // group.
			   Cursor c = database.rawQuery ("Select expr1, mm,tp,MAX(ts) AS ts From"
			           + "(SELECT (reciever_id) AS expr1,time_stamp AS ts,msg as mm,type as tp FROM  messages " + "UNION SELECT (sender_id) AS expr1,time_stamp AS ts ,msg as mm,type as tp FROM  messages ) "
			           + "GROUP BY expr1  ORDER BY ts DESC",null);
			   // Each map holds jid, msg and type for one party id, newest conversation first. Any
			   // id seen as sender or receiver gets an entry.
			   c.moveToFirst();
			   result.clear();
				while (!c.isAfterLast())
				{
				 HashMap<String,String> recent = new HashMap<>();
				 recent.put("jid", c.getString(c.getColumnIndex("expr1")));
				 recent.put("msg", c.getString(c.getColumnIndex("mm")));
				 recent.put("type", c.getString(c.getColumnIndex("tp")));
				 result.add(recent);
				  c.moveToNext();
				}
				c.close();
				DatabaseManager.getInstance().closeDatabase();
				return result;
		   }
		  
		/**
		 * Reads by column position, so the cursor must be positioned on a row and carry allColumns
		 * in that order. A query built with other columns would fill the wrong fields.
		 */
		private MessageModel cursorToComment(Cursor cursor) 
		{
			MessageModel comment = new MessageModel();
			comment.setId(cursor.getLong(0));
			comment.setReciverId(cursor.getString(1));
			comment.setSenderId(cursor.getString(2));
			comment.setMsg(cursor.getString(3));
		    comment.setMsgId(cursor.getString(4));
		    comment.setStatus(cursor.getString(5));
		    comment.setTimeStamp(cursor.getString(6));
		    comment.setType(cursor.getString(7));
		    comment.setGid(cursor.getString(8));
		    comment.setgParticipant(cursor.getString(9));
		    comment.setMediaStartus(cursor.getString(10));
		    comment.setThumbnail(cursor.getString(11));
		    comment.setIsRead(cursor.getString(12));
		    comment.setFullMsg(cursor.getString(13));
		    comment.setLength(cursor.getString(14));
		    comment.setDisplayThumb(cursor.getString(15));
		   
		    return comment;
		}
		
		/**
		 * The two deletes together remove every row where jId is either the sender or the
		 * receiver, whoever the other party is.
		 */
		public void clearChatHistory(String jId)
	    {
	    	SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
	    	database.delete("messages", "sender_id='" + escape(jId) + "'", null);
	    	database.delete("messages", "reciever_id='" + escape(jId) + "'", null);
	    	DatabaseManager.getInstance().closeDatabase();
	    }
		
		/**
		 * A null where clause deletes every row in the table.
		 */
		public void clearAllChatHistory()
	    {
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			database.delete("messages", null, null);
			database.delete("messages", null, null);
			DatabaseManager.getInstance().closeDatabase();
		}
		
		/**
		 * Returns how many rows carry msgId, which is 0 when it is absent. The finally block
		 * closes the cursor even if the read throws. closeDatabase runs only when the method
		 * returns normally.
		 */
		public int checkMsgId(String msgId)
	    {
			int count = 0;
	    	SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
	        Cursor mCursor = null;
	        try
	        {
	            mCursor = database.rawQuery("select count(*) from messages where msg_id='" + escape(msgId) + "'", null);
	            mCursor.moveToFirst();
	            count = mCursor.getInt(0);
	        } finally {
	            if (mCursor != null && !mCursor.isClosed()) {
	                mCursor.close();
	            }
	        }
	        DatabaseManager.getInstance().closeDatabase();
	        return count;  
	    }
}
