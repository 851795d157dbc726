/*
 * Reads and writes the local SQLite tables for album images, their comments and per-user likes,
 * using the database handle given out by the DatabaseManager singleton. Own images go in
 * tbl_my_album_images and a friend's images in tbl_frnd_album_image, which adds a jid column.
 * Comments go in tbl_cmmt_detail, and like rows keyed by comment_id and likebyJid go in
 * tbl_is_liked. Each exists-check pairs with an insert or an update for the same key, because an
 * update that matches no row changes nothing. The query methods turn rows into models through the
 * cursorTo helpers, which read columns by position, so table column order matters.
 */
package com.bravedex.birdsbeep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AlbumCommentDataSource
{

	/**
	 * Only isOpen reads this field; the other methods each take their own handle from
	 * DatabaseManager.
	 */
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String[] allcommentColumns = { "id", "image_id", "comment_id", "comment_by_jid", "is_owner", "comment", "isapproved", "commentdate"};
	/**
	 * Passed as the projection in getMyAlbumImages, which fixes the positions 0 to 5 that
	 * cursorToAlbumModel reads.
	 */
	private String[] allImgColumns = { "id", "image_id", "i_name", "created_date", "update_date", "is_delete"};
	
	public AlbumCommentDataSource(Context context) {
		  dbHelper = new MySQLiteHelper(context);
		  // Registers the helper with the singleton, so a data source must be constructed before
		  // any DatabaseManager.getInstance call here can succeed.
		  DatabaseManager.initializeInstance(dbHelper);
	  }
	
	public boolean isOpen() throws SQLException {
	    // Reduces to database != null && database.isOpen(); a null field gives false without
	    // calling isOpen.
	    return database != null && (database == null || database.isOpen());
	}

	public void insertMyAlbumImages(String image_id, String image_name, String created_date, String update_date,String isDelete)
	{

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();
		values.put("image_id", image_id);
		values.put("i_name", image_name);
		values.put("created_date", created_date);
		values.put("update_date", update_date);
		values.put("is_delete", isDelete);
	
		// The row id returned by insert, which is -1 on failure, is dropped, so a failed insert
		// goes unreported.
		database.insert("tbl_my_album_images",null,values);
	}
	
	
	public void updateMyAlbumImages(String image_id, String image_name, String created_date, String update_date,String isDelete)
	{

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();

		values.put("image_id", image_id);
		values.put("i_name", image_name);
		values.put("created_date", created_date);
		values.put("update_date", update_date);
		values.put("is_delete", isDelete);

		// Rewrites every row whose image_id matches and affects zero rows when none does, so a new
		// image needs insertMyAlbumImages instead; isImageExistMyAlbum tells the two cases apart.
		// A null image_id becomes the text "null" through String.valueOf.
		long l = database.update("tbl_my_album_images", values, "image_id = ?", new String[] { String.valueOf(image_id) });
	}
	
	
	

	public void insertFrndImageTable(String image_id, String image_name, String created_date, String update_date,String isDelete, String jId)
	{

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();
		values.put("image_id", image_id);
		values.put("i_name", image_name);
		values.put("created_date", created_date);
		values.put("update_date", update_date);
		values.put("is_delete", isDelete);
		values.put("jid", jId);
	
		database.insert("tbl_frnd_album_image",null,values);
	}
	
	
	
	public void updateFrndImageTable(String image_id, String image_name, String created_date, String update_date,String isDelete, String jId)
	{

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();

		values.put("image_id", image_id);
		values.put("i_name", image_name);
		values.put("created_date", created_date);
		values.put("update_date", update_date);
		values.put("is_delete", isDelete);
		values.put("jid", jId);

		// Matches on image_id alone, not jid, so the row's jid is overwritten with jId as well.
		long l = database.update("tbl_frnd_album_image", values, "image_id = ?", new String[] { String.valueOf(image_id) });
	}
	
	

	public boolean isImageExistFrndAlbum(String imageId)
	{
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("SELECT * from tbl_frnd_album_image where image_id= ?", new String[] { String.valueOf(imageId) });
		
		// moveToFirst is true when at least one row matches, so duplicate image_id rows still give
		// true.
		if (cursor.moveToFirst())
		{
			return true;
		}
		else
			return false;

	}
	
	
	
	
	public void insertCommentDetails(String image_id, String commentID, String commentByjid, String isOwner, String comment, String isapprove, String commentDate,String isLiked)
	{

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		
				
				ContentValues values = new ContentValues();
			
				values.put("image_id", image_id);
				values.put("comment_id", commentID);
			
				values.put("comment_by_jid", commentByjid);
				values.put("is_owner", isOwner);
				values.put("comment", comment);
				values.put("isapproved", isapprove);
				values.put("commentdate", commentDate);
				// cursorToComment reads is_like at position 8, so is_like has to be the ninth
				// column of tbl_cmmt_detail.
				values.put("is_like", isLiked);
			
				database.insert("tbl_cmmt_detail",null,values);
	}
	
	
	
	public void updateCommentDetails(String image_id, String commentID, String commentByjid, String isOwner, String comment, String isapprove, String commentDate,String isLiked)
	{

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		
				ContentValues values = new ContentValues();
			
				values.put("image_id", image_id);
				values.put("comment_id", commentID);
			
				values.put("comment_by_jid", commentByjid);
				values.put("is_owner", isOwner);
				values.put("comment", comment);
				values.put("isapproved", isapprove);
				values.put("commentdate", commentDate);
				values.put("is_like", isLiked);
			
				// Matches on comment_id; an unknown id updates nothing, so isCommentExist decides
				// between this method and insertCommentDetails.
				long l = database.update("tbl_cmmt_detail", values, "comment_id = ?", new String[] { String.valueOf(commentID) });
	}
	
	public void updateCommentLike(String commentId, String status)
	{

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		String sql = "UPDATE tbl_cmmt_detail set is_like=? where comment_id=?";
		// Bind arguments keep the values out of the SQL text; only is_like changes, and the other
		// comment columns stay as they are.
		database.execSQL(sql, new Object[] { String.valueOf(status), String.valueOf(commentId) });
	
	}
	
	
	public void updateCommentApprove(String commentId, String status)
	{

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		String sql = "UPDATE tbl_cmmt_detail set isapproved=? where comment_id=?";
		// Same pattern as updateCommentLike but sets isapproved; a comment_id with no row changes
		// nothing and raises no error.
		database.execSQL(sql, new Object[] { String.valueOf(status), String.valueOf(commentId) });
	
	}
	
	public boolean isImageExistMyAlbum(String imageId)
	{
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("SELECT * from tbl_my_album_images where image_id= ?", new String[] { String.valueOf(imageId) });
		
		if (cursor.moveToFirst())
		{
			return true;
		}
		else
			return false;

	}
	
	
	public boolean isCommentExist(String commentId)
	{
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("SELECT * from tbl_cmmt_detail where comment_id= ?", new String[] { String.valueOf(commentId) });
		
		if (cursor.moveToFirst())
		{
			return true;
		}
		else
			return false;

	}

	public boolean isLikeExistForJid(String commentId,String jId)
	{
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		// A like row is identified by the pair of comment_id and likebyJid, so the same comment
		// can have one row per user.
		Cursor cursor = database.rawQuery("SELECT * from tbl_is_liked where comment_id= ? and likebyJid= ?", new String[] { String.valueOf(commentId), String.valueOf(jId) });
		
		if (cursor.moveToFirst())
		{
			return true;
		}
		else
			return false;

	}

	
	
	//-------------------------------------------LIKE TABLE----------------------------------------------
	
	
	public void insertLikeTable(String commentId, String likeByJid, String isLiked)
	{

		// Adds a like row for the pair (commentId, likeByJid); isLikeExistForJid should be checked
		// first, since this method can create a second row for the same pair.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
	
	
				ContentValues values = new ContentValues();
			
				values.put("comment_id", commentId);
				values.put("likebyJid", likeByJid);
				values.put("islikedColumn", isLiked);
				
			
				database.insert("tbl_is_liked",null,values);
	}
	
	public void updateLikeTable(String commentId, String likeByJid, String isLiked)
	{

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
	
	
				ContentValues values = new ContentValues();
			
				values.put("comment_id", commentId);
				values.put("likebyJid", likeByJid);
				values.put("islikedColumn", isLiked);
			
				// Matches on both comment_id and likebyJid, which is the same key that
				// isLikeExistForJid and getLikeByCommentId_JID use.
				long l = database.update("tbl_is_liked", values, "comment_id = ? and likebyJid = ?", new String[] { String.valueOf(commentId), String.valueOf(likeByJid) });
	}
	
	
	
	
	
	// delete an image and its comments
		public void deleteImageDetails(String imageId)
		{
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			System.out.println("Image deleted with id: " + imageId);

			// One argument array serves all three deletes, which all filter on image_id.
			String[] whereArgs = new String[] { String.valueOf(imageId) };
			database.delete("tbl_my_album_images", "image_id = ?", whereArgs);
			database.delete("tbl_frnd_album_image", "image_id = ?", whereArgs);
			// Removes the image's comments, but tbl_is_liked rows for those comments are left in
			// place.
			database.delete("tbl_cmmt_detail", "image_id = ?", whereArgs);
		}
		
		// delete a comment
		public void deleteCommentDetails(String commentId)
		{
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			System.out.println("Image deleted with id: " + commentId);

			// Like rows in tbl_is_liked for this comment are left in place.
			database.delete("tbl_cmmt_detail", "comment_id = ?", new String[] { String.valueOf(commentId) });
		}
		
		
		public ArrayList<CommentModel> getAllCommentByImgID(String imageId)
		{
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			ArrayList<CommentModel> commentsList = new ArrayList<CommentModel>();

			// A null projection returns every column in table order, which is the order
			// cursorToComment reads by position.
			Cursor cursor = database.query("tbl_cmmt_detail", null, "image_id = ?", new String[] { String.valueOf(imageId) }, null, null, null);
			// On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				CommentModel comment = cursorToComment(cursor);
				commentsList.add(comment);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
			return commentsList;
		}
		
		
		
		// get all my Album images
		public ArrayList<AlbumImageModel> getMyAlbumImages()
		{
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			ArrayList<AlbumImageModel> imageList = new ArrayList<AlbumImageModel>();

			// An empty table gives an empty list through the same moveToFirst and isAfterLast
			// check.
			Cursor cursor = database.query("tbl_my_album_images", allImgColumns, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				AlbumImageModel albumImageModel = cursorToAlbumModel(cursor);
				imageList.add(albumImageModel);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
			return imageList;
		}
	
		
		// get all Album images of a friend
				public ArrayList<AlbumImageModel> getFrndAlbumImages(String jId)
				{
					SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
					ArrayList<AlbumImageModel> imageList = new ArrayList<AlbumImageModel>();

					// A null projection means cursorToAlbumModel's positions 0 to 5 follow the
					// table's column order; the jid column is not copied into the model.
					Cursor cursor = database.query("tbl_frnd_album_image", null, "jid = ?", new String[] { String.valueOf(jId) }, null, null, null);
					cursor.moveToFirst();
					while (!cursor.isAfterLast())
					{
						AlbumImageModel albumImageModel = cursorToAlbumModel(cursor);
						imageList.add(albumImageModel);
						cursor.moveToNext();
					}
					// Make sure to close the cursor
					cursor.close();
					return imageList;
				}
			
				
				// get the like of a comment by a user
						public LikeModel getLikeByCommentId_JID(String commentId, String jId)
						{
							SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
							// Starts as an empty model, so a pair with no like row returns a
							// LikeModel whose fields are unset rather than null.
							LikeModel likemodel = new LikeModel();

							Cursor cursor = database.query("tbl_is_liked", null, "comment_id = ? and likebyJid = ?", new String[] { String.valueOf(commentId), String.valueOf(jId) }, null, null, null);
							cursor.moveToFirst();
							
							// Each row overwrites likemodel; if several rows match the pair, the
							// last one read is returned.
							while (!cursor.isAfterLast())
							{
								 likemodel = cursorToLikeModel(cursor);
								
								cursor.moveToNext();
							}
							// Make sure to close the cursor
							cursor.close();
							
							return likemodel;
						}

	/**
	 * Reads positions 0 to 5 as id, image_id, i_name, created_date, update_date and is_delete;
	 * callers must supply columns in that order.
	 */
	private AlbumImageModel cursorToAlbumModel(Cursor cursor)
	{

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		AlbumImageModel albumImg_model = new AlbumImageModel();

		albumImg_model.setId(cursor.getString(0));
		albumImg_model.setImageId(cursor.getString(1));
		albumImg_model.setImageName(cursor.getString(2));
		albumImg_model.setCreatedDate(cursor.getString(3));
		albumImg_model.setUpdateDate(cursor.getString(4));
		albumImg_model.setIsDelete(cursor.getString(5));
		
		return albumImg_model;
	}
	
	/**
	 * Reads positions 0 to 8; with 8 columns in allcommentColumns plus is_like, the cursor must
	 * carry at least nine columns or getString(8) fails.
	 */
	private CommentModel cursorToComment(Cursor cursor)
	{

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		CommentModel comment_model = new CommentModel();

		comment_model.setSrNo(cursor.getString(0));
		comment_model.setImage_Id(cursor.getString(1));
		comment_model.setCommentId(cursor.getString(2));
		comment_model.setCommentByJid(cursor.getString(3));
		comment_model.setIsOwner(cursor.getString(4));
		comment_model.setComment(cursor.getString(5));
		comment_model.setIsApproved(cursor.getString(6));
		comment_model.setCommentDate(cursor.getString(7));
		comment_model.setIsLiked(cursor.getString(8));
		
		return comment_model;
	}
	
	
	/**
	 * Positions 0 to 3 are taken as id, comment_id, likebyJid and islikedColumn, in tbl_is_liked's
	 * column order.
	 */
	private LikeModel cursorToLikeModel(Cursor cursor)
	{

		LikeModel likemodel = new LikeModel();

		likemodel.setId(cursor.getString(0));
		likemodel.setCommentId(cursor.getString(1));
		likemodel.setLikeById(cursor.getString(2));
		likemodel.setIsLiked(cursor.getString(3));
		
		return likemodel;
	}
	
}
