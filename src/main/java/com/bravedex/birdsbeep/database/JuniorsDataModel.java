/*
 * Plain holder for one juniorsData row, filled by JuniorsDataSource.cursorToComment and returned
 * in lists by getAllJuniorList.
 */
package com.bravedex.birdsbeep.database;

public class JuniorsDataModel {

	

	/**
	 * All seven values, id included, are Strings and package-private, so classes in this package
	 * can read them without the getters.
	 */
	String id,userName,contactPending,juniorId,ImageUrl,ParentID,Subscription;

	
	/**
	 * Leaves every field null until its setter runs.
	 */
	public JuniorsDataModel()
	{
		
	}
	
	public String getContactPending() {
		return contactPending;
	}
	public void setContactPending(String contactPending) {
		this.contactPending = contactPending;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getJuniorId() {
		return juniorId;
	}
	public void setJuniorId(String juniorId) {
		this.juniorId = juniorId;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public String getParentID() {
		return ParentID;
	}
	public void setParentID(String parentID) {
		ParentID = parentID;
	}
	public String getSubscription() {
		return Subscription;
	}
	public void setSubscription(String subscription) {
		Subscription = subscription;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

}
