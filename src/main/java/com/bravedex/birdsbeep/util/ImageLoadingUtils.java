package com.bravedex.birdsbeep.util;

import android.content.Context;

// SKELETON(issue 6): compiles for its callers; the issue writes the real class.
public class ImageLoadingUtils {
	public ImageLoadingUtils(Context context) {
	}
}
