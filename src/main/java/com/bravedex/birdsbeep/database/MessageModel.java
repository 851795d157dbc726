/*
 * Sixteen fields each have a setter, but only eight have a getter. id, gid, mediaStartus,
 * thumbnail, isRead, fullMsg, length and displayThumb can be written and not read back through
 * this class. No setter checks or converts its value.
 */
package com.bravedex.birdsbeep.database;

/**
 * Plain holder for one messages row, filled by MessageDataSource.cursorToComment.
 */
public class MessageModel {

	/**
	 * The only numeric field. Every other value, including timeStamp, status, isRead and length,
	 * is kept as text, so callers parse it themselves.
	 */
	private long id;
	private String reciverId;
	private String senderId;
	private String msg;
	private String msgId;
	private String status;
	private String timeStamp;
	private String type;
	private String gid;
	private String gParticipant;
	private String mediaStartus;
	private String thumbnail;
	private String isRead;
	private String fullMsg;
	private String length;
	private String displayThumb;

	public void setId(long id) {
		this.id = id;
	}

	public String getReciverId() {
		return reciverId;
	}

	public void setReciverId(String reciverId) {
		this.reciverId = reciverId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	/**
	 * The accessor names keep the lowercase g of the field, getgParticipant and setgParticipant,
	 * so callers must use exactly these names.
	 */
	public String getgParticipant() {
		return gParticipant;
	}

	public void setgParticipant(String gParticipant) {
		this.gParticipant = gParticipant;
	}

	public void setMediaStartus(String mediaStartus) {
		this.mediaStartus = mediaStartus;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public void setFullMsg(String fullMsg) {
		this.fullMsg = fullMsg;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setDisplayThumb(String displayThumb) {
		this.displayThumb = displayThumb;
	}

}
