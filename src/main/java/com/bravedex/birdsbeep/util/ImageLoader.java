package com.bravedex.birdsbeep.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

// SKELETON(issue 5): compiles for its callers; the issue writes the real class.
public class ImageLoader {
	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
	}

	public Bitmap decodeFile(File f) {
		return null;
	}
}
