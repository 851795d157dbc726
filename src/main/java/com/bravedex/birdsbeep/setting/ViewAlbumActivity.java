package com.bravedex.birdsbeep.setting;

import android.graphics.Bitmap;

import com.bravedex.birdsbeep.util.Common;

// SKELETON(issue 8): compiles for its callers; the issue writes the real screen.
public class ViewAlbumActivity extends Common {
	public static Bitmap myBitmap;
}
