package com.bravedex.birdsbeep.util;

import android.content.Context;

/**
 * Image helper of the contact list's adapter (SearchContactAcitvity), which makes one per adapter
 * and uses nothing of it beyond that.
 */
public class ImageLoadingUtils {

	/**
	 * Nothing of the context is kept, so making one has no effect.
	 */
	public ImageLoadingUtils(Context context) {
	}
}
