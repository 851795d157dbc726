package com.bravedex.birdsbeep.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

// SKELETON(issue 4): compiles for its callers; the issue writes the real class.
public class BadgeView extends TextView {
	public BadgeView(Context context, View target) {
		super(context);
	}

	public void setBadgeBackgroundColor(int color) {
	}

	public void setBadgePosition(int position) {
	}

	public void show() {
	}
}
