package com.bravedex.birdsbeep.util;

import android.content.Context;

/**
 * Image helper of the contact list's adapter (SearchContactAcitvity), which makes one per adapter
 * and uses nothing of it beyond that: it keeps the context it is made with.
 */
public class ImageLoadingUtils {
	Context context;

	public ImageLoadingUtils(Context context) {
		this.context = context;
	}
}
