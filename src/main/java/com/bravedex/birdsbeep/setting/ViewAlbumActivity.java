package com.bravedex.birdsbeep.setting;

import android.graphics.Bitmap;

/** The album picture that SimpleFullImageView shows for profile_img_flag "0". */
public class ViewAlbumActivity {
	/**
	 * Static, so it is shared across screens and stays referenced until it is replaced.
	 */
	public static Bitmap myBitmap;
}
