package com.bravedex.birdsbeep.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON(issue 5): compiles for its callers; the issue writes the real class.
public class ProgressWheel extends View {
	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void spin() {
	}
}
