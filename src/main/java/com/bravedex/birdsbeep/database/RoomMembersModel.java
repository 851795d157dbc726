/*
 * Five fields with setters, of which only jid has a getter, so _id, roomid, isAdmin and isDeleted
 * cannot be read back through this class.
 */
package com.bravedex.birdsbeep.database;

/**
 * Plain holder for one roommembers row, filled by RoomMemberDataSource.cursorToMember.
 */
public class RoomMembersModel {

	private int _id;
	private String roomid;
	private String jid;
	/**
	 * isAdmin and isDeleted are Strings, not booleans, so callers compare their text.
	 */
	private String isAdmin;
	private String isDeleted;

	public void set_id(int _id) {
		this._id = _id;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

}
