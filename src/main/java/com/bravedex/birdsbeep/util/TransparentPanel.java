package com.bravedex.birdsbeep.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SKELETON(issue 8): compiles for its callers; the issue writes the real class.
public class TransparentPanel extends LinearLayout {
	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
