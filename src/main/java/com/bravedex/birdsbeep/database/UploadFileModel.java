/*
 * Plain holder for one tbl_is_upload row: message id, file and upload status as strings, all null
 * until set by the three-argument constructor or the setters, as UploadFileDataSource does when
 * mapping cursor rows.
 */
package com.bravedex.birdsbeep.database;

public class UploadFileModel {
    private String msg_id = null;
    private String file = null;
    private String uploadStatus = null;

    public UploadFileModel() {
    }

    public UploadFileModel(String msg_id, String file, String uploadStatus) {
        this.msg_id = msg_id;
        this.file = file;
        this.uploadStatus = uploadStatus;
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

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

}
