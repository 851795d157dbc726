/*
 * Six String fields behind getter and setter pairs, with no checks or conversion, so any value,
 * null included, is kept exactly as given.
 */
package com.bravedex.birdsbeep.database;

/**
 * Holds one album image row (tbl_my_album_images or tbl_frnd_album_image); all values are kept as
 * the strings stored in the database.
 */
public class AlbumImageModel {

	private String id;
	private String imageId;
	private String imageName;
	private String createdDate;
	private String updateDate;
	/**
	 * A String, not a boolean, so callers compare its text.
	 */
	private String isDelete;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

}
