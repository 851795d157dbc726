package com.dradenex.webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP calls of Webservices: a GET of a URL, and a POST of a JSON body; each returns the
 * body of the answer.
 */
public class ConnectionUtil {

	/**
	 * IOException reaches the caller as it is, unlike in postData.
	 */
	public static String getData(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		return read(connection);
	}

	/** Fails with "Network Error" when the service can't be reached or answers with an error. */
	public String postData(String url, String body) throws CustomException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			// The header's UTF-8 matches the encoding of the body bytes written below.
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			return read(connection);
		} catch (IOException e) {
			System.out.println("Web Service Exception :" + e);
			// Every IOException, including an error status that makes getInputStream throw,
			// becomes "Network Error".
			throw new CustomException("Network Error");
		}
	}

	private static String read(HttpURLConnection connection) throws IOException {
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
