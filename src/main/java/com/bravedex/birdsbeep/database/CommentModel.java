/*
 * Holds one tbl_cmmt_detail row with every value as a String, including flags such as approval,
 * like and owner. AlbumCommentDataSource.cursorToComment fills it through the setters, one column
 * position per field.
 */
package com.bravedex.birdsbeep.database;

public class CommentModel {
	/**
	 * Receives column 0, the row id.
	 */
	String srNo ;
	String image_Id;
	String CommentId;
	String Comment;
	String CommentByJid;
	String CommentDate;
	String IsApproved;
	/**
	 * Receives the is_like column at position 8.
	 */
	String IsLiked;
	/**
	 * Receives is_owner, kept as text and not parsed.
	 */
	String IsOwner;
	
	
	
	
	
	
	public String getSrNo() {
		return srNo;
	}
	public void setSrNo(String srNo) {
		this.srNo = srNo;
	}
	public String getImage_Id() {
		return image_Id;
	}
	public void setImage_Id(String image_Id) {
		this.image_Id = image_Id;
	}
	public String getCommentId() {
		return CommentId;
	}
	public void setCommentId(String commentId) {
		CommentId = commentId;
	}
	public String getComment() {
		return Comment;
	}
	public void setComment(String comment) {
		Comment = comment;
	}
	public String getCommentByJid() {
		return CommentByJid;
	}
	public void setCommentByJid(String commentByJid) {
		CommentByJid = commentByJid;
	}
	public String getCommentDate() {
		return CommentDate;
	}
	public void setCommentDate(String commentDate) {
		CommentDate = commentDate;
	}
	public String getIsApproved() {
		return IsApproved;
	}
	public void setIsApproved(String isApproved) {
		IsApproved = isApproved;
	}
	public String getIsLiked() {
		return IsLiked;
	}
	public void setIsLiked(String isLiked) {
		IsLiked = isLiked;
	}
	public String getIsOwner() {
		return IsOwner;
	}
	public void setIsOwner(String isOwner) {
		IsOwner = isOwner;
	}
	
}
