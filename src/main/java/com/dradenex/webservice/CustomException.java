package com.dradenex.webservice;

/**
 * Class use to generate custom exception
 * 
 * 
 */
public class CustomException extends Exception {

	private String displayMessage;
	/**
	 * It is custom Exception class constructor.
	 * 
	 * @param String
	 *          message to show.
	 */
	public CustomException(String message) {
		// No message reaches Exception, so getMessage() stays null; read the text through
		// getDisplayMessage().
		super();
		System.out.println("Exception IN CustomException::::" + message);
		this.displayMessage = message;
	}

	/**
	 * This method set the message to show.
	 * 
	 * @param String
	 *          message to show.
	 */
	public void setDisplayMessage(String message) {
		System.out.println("Exception IN CustomException::::" + message);
		this.displayMessage = message;
	}

	/**
	 * This method get the message to show.
	 * 
	 * @return String message to show.
	 */
	public String getDisplayMessage() {
		// Prints on every read, not only when the exception is thrown.
		System.out.println("Exception IN CustomException::::" + displayMessage);
		return this.displayMessage;
	}
}
