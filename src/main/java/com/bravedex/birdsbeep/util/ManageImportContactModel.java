package com.bravedex.birdsbeep.util;

// SKELETON(issue 9): compiles for its callers; the issue writes the real class.
public class ManageImportContactModel {
	public ManageImportContactModel(String mobileNumber, String verificationCode, String status) {
	}

	public String getImportMobileNumber() {
		return null;
	}

	public String getImportVerificationCode() {
		return null;
	}

	public String getImportStatus() {
		return null;
	}
}
