/*
 * Plain holder for one mucroom row, filled column by column by RoomDataSource.cursorToRoom and
 * read back through getters that contain no logic of their own.
 */
package com.bravedex.birdsbeep.database;

public class RoomModel {

	/**
	 * Row id from the id column, distinct from roomid, which is the room's string key used by
	 * every lookup in RoomDataSource.
	 */
	private int _id;
	private String roomid;
	/**
	 * When filled by cursorToRoom, holds the name with doubled quotes already turned back into
	 * single ones.
	 */
	private String roomname;
	private String creatDate;
	private String modDate;
	/**
	 * Apart from _id, the only field read from the database as an int; flag fields such as
	 * isPrivate and isApproved keep the strings stored in the table.
	 */
	private int maxUser;
	private String changSub;
	private String roomStatus;
	private String adminId;
	private String isPrivate;
	private String rating;
	private String isApproved;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public String getCreatDate() {
		return creatDate;
	}

	public void setCreatDate(String creatDate) {
		this.creatDate = creatDate;
	}

	public String getModDate() {
		return modDate;
	}

	public void setModDate(String modDate) {
		this.modDate = modDate;
	}

	public int getMaxUser() {
		return maxUser;
	}

	public void setMaxUser(int maxUser) {
		this.maxUser = maxUser;
	}

	public String getChangSub() {
		return changSub;
	}

	public void setChangSub(String changSub) {
		this.changSub = changSub;
	}

	public String getRoomStatus() {
		return roomStatus;
	}

	public void setRoomStatus(String roomStatus) {
		this.roomStatus = roomStatus;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public String getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(String isPrivate) {
		this.isPrivate = isPrivate;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getIsApproved() {
		return isApproved;
	}

	public void setIsApproved(String isApproved) {
		this.isApproved = isApproved;
	}

}
