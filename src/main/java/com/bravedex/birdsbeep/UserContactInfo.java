package com.bravedex.birdsbeep;

import android.graphics.Bitmap;

import com.bravedex.birdsbeep.util.Common;

// SKELETON(issue 6): compiles for its callers; the issue writes the real screen.
public class UserContactInfo extends Common {
	public static Bitmap pro_img;
}
