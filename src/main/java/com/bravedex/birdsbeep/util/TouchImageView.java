package com.bravedex.birdsbeep.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// SKELETON(issue 5): compiles for its callers; the issue writes the real class.
public class TouchImageView extends ImageView {
	public interface OnTouchImageViewListener {
		void onMove();
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener l) {
	}
}
