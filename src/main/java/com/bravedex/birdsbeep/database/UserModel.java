/*
 * Six fields with setters, but getters only for userId, jid and isBlocked, so name, image and
 * status can be written and not read back through this class.
 */
package com.bravedex.birdsbeep.database;

/**
 * Plain holder for one users row, filled by UsersDataSource.cursorToComment.
 */
public class UserModel {

	private int userId;
	private String jid;
	private String name;
	private String image;
	private String status;
	/**
	 * A String, not a boolean, so callers compare its text.
	 */
	private String isBlocked;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsBlocked() {
		return isBlocked;
	}

	public void setIsBlocked(String isBlocked) {
		this.isBlocked = isBlocked;
	}

}
