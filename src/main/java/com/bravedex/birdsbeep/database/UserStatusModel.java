/*
 * Four fields with setters. status and timeStamp have getters while id and jid do not, so those
 * two cannot be read back through this class.
 */
package com.bravedex.birdsbeep.database;

/**
 * Plain holder for one userstatus row, filled by StatusDataSource.
 */
public class UserStatusModel {

	private int id;
	private String status;
	private String jid;
	private String timeStamp;

	public void setId(int id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

}
