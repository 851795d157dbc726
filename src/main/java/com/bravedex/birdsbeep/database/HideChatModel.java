/*
 * Four fields set through setters, but only time has a getter, so id, u_id and jid can be written
 * here and not read back through this class.
 */
package com.bravedex.birdsbeep.database;

/**
 * Plain holder for one hidechat row, filled by HideChatDataSource.cursorToComment.
 */
public class HideChatModel {

	private int id;
	private String u_id;
	private String jid;
	private String time;

	public void setId(int id) {
		this.id = id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

}
