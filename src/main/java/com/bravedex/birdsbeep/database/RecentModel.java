/*
 * Seven fields each with a setter. Every field but id also has a getter, so the row id is written
 * here and cannot be read back. All values except id stay as strings.
 */
package com.bravedex.birdsbeep.database;

/**
 * Plain holder for one recent row, filled by RecentDataSource.cursorToComment.
 */
public class RecentModel {

	private long id;
	private String jid;
	private String msg;
	private String status;
	private String timeStamp;
	private String type;
	private String msgId;

	public void setId(long id) {
		this.id = id;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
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

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

}
