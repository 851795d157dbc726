package com.bravedex.birdsbeep.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Quiet closing of streams and copying of a file. */
public class FileUtils {
	public static void close(InputStream in) {
		closeQuietly(in);
	}

	public static void close(OutputStream out) {
		closeQuietly(out);
	}

	/**
	 * Null is skipped, and an IOException from close is dropped.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/** Writes a copy of src to dst, replacing dst. */
	public static void copyFile(File src, File dst) throws IOException {
		// Opened outside the try: when src can't be read, nothing has been opened and the
		// exception reaches the caller.
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			// Truncates dst. When it can't be opened, the finally block still closes in.
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			close(in);
			close(out);
		}
	}
}
