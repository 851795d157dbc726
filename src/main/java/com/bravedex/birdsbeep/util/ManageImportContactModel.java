package com.bravedex.birdsbeep.util;

/**
 * One importcontacts row: a number of the user's other device, the code that verified it, and its
 * status ("1" once verified).
 */
public class ManageImportContactModel {

	String ImportMobileNumber, ImportVerificationCode, ImportStatus;

	/**
	 * The row's strings are held as given, nulls included. Nothing here checks the status.
	 */
	public ManageImportContactModel(String ImportMobileNumber, String ImportVerificationCode, String ImportStatus) {
		this.ImportMobileNumber = ImportMobileNumber;
		this.ImportVerificationCode = ImportVerificationCode;
		this.ImportStatus = ImportStatus;
	}

	public String getImportMobileNumber() {
		return ImportMobileNumber;
	}

	public String getImportVerificationCode() {
		return ImportVerificationCode;
	}

	public String getImportStatus() {
		return ImportStatus;
	}
}
