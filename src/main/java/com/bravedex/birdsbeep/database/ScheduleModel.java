/*
 * Nine fields each with a setter. All but senderId and scheduledId also have a getter, so those
 * two can be written and not read back through this class. id is a long; everything else stays as
 * the stored string.
 */
package com.bravedex.birdsbeep.database;

/**
 * Plain holder for one schedulemessage row, filled by ScheduleDataSource.cursorToComment.
 */
public class ScheduleModel {

	private long id;
	private String senderId;
	private String reciverId;
	private String msg;
	private String msgId;
	private String scheduledId;
	private String timeStamp;
	private String status;
	private String type;

	/**
	 * Returns 0, the default for a long field, until setId has been called.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getReciverId() {
		return reciverId;
	}

	public void setReciverId(String reciverId) {
		this.reciverId = reciverId;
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

	public void setScheduledId(String scheduledId) {
		this.scheduledId = scheduledId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
