package com.dradenex.test.tags.sample.apps;

/**
 * Listener for a tag-sending task; the status codes are defined by the caller.
 */
public interface SendTagsCallBack {

	/**
	 * Listener method
	 * 
	 */
	public void onTaskStarts();

	/**
	 * Listener method
	 * 
	 */
	public void onStatusChange(int status);

	/**
	 * Listener method
	 * 
	 */
	public void onTaskEnds();
}
