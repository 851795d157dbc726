package com.bravedex.birdsbeep.database;

/**
 * Holds one tbl_is_liked row; all values are kept as the strings stored in the database.
 */
public class LikeModel {

	private String id;
	private String commentId;
	private String likeById;
	private String isLiked;

	/**
	 * The class has setters only, so nothing in it reads the values back.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setLikeById(String likeById) {
		this.likeById = likeById;
	}

	public void setIsLiked(String isLiked) {
		this.isLiked = isLiked;
	}

}
