/*
 * Holds one tbl_is_download row as three strings, all null until set; DownloadFileDataSource fills
 * it through the setters.
 */
package com.bravedex.birdsbeep.database;

public class DownloadFileModel {
	
	private String msg_id = null;
	private String file = null;
	private String downloadStatus = null;
	
	public DownloadFileModel() {
	}
	
	/**
	 * Arguments follow the column order msg_id, file, download_status.
	 */
	public DownloadFileModel(String msg_id,String file,String downloadStatus) {
		this.msg_id = msg_id;
	    this.file = file;
	    this.downloadStatus = downloadStatus;
	}
	
	public String getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public String getDownloadStatus() {
		return downloadStatus;
	}
	public void setDownloadStatus(String downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

}
