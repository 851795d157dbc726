package com.bravedex.birdsbeep.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// SKELETON(issue 3): compiles for its callers; the issue writes the real class.
public class FileUtils {
	public static void close(InputStream in) {
	}

	public static void close(OutputStream out) {
	}

	public static void copyFile(File src, File dst) throws IOException {
	}
}
