package com.dradenex.webservice;

// SKELETON(issue 11): compiles for its callers; the issue writes the real class.
public class ConnectionUtil {
	public static String getData(String url) {
		return null;
	}

	public String postData(String url, String body) {
		return null;
	}
}
