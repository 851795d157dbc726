/*
 * Plain holder for one import record: nine private fields, each with a getter and setter that
 * store and return the value unchanged, with no checks and no defaults beyond Java's own (0 for
 * id, null for the strings).
 */
package com.bravedex.birdsbeep.database;

public class ImportModel {

	/**
	 * The only numeric field; the other eight are Strings, matching createImport, which passes
	 * every value as text.
	 */
	private int id;
	private String jid;
	private String vcode;
	private String active;
	private String impcount;
	private String data;
	private String vcount;
	private String sms;
	private String canceled;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getJid() {
		return jid;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public String getVcode() {
		return vcode;
	}
	public void setVcode(String vcode) {
		this.vcode = vcode;
	}
	public String getActive() {
		return active;
	}
	public void setActive(String active) {
		this.active = active;
	}
	public String getImpcount() {
		return impcount;
	}
	public void setImpcount(String impcount) {
		this.impcount = impcount;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getVcount() {
		return vcount;
	}
	public void setVcount(String vcount) {
		this.vcount = vcount;
	}
	public String getSms() {
		return sms;
	}
	public void setSms(String sms) {
		this.sms = sms;
	}
	public String getCanceled() {
		return canceled;
	}
	public void setCanceled(String canceled) {
		this.canceled = canceled;
	}
}
