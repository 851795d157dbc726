package com.bravedex.birdsbeep.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count shown over a corner of another view (the unread count of a chat or of the chats
 * tab). The first show() puts the target and the badge together in a frame, in the target's place.
 * Positions: 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre.
 */
public class BadgeView extends TextView {

	private final View target;
	private final GradientDrawable background = new GradientDrawable();
	/**
	 * Top right unless setBadgePosition says otherwise.
	 */
	private int position = 2;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		background.setCornerRadius(20);
		background.setColor(Color.RED);
		setBackground(background);
		setTextColor(Color.WHITE);
		setPadding(8, 0, 8, 0);
		// Stays hidden until show() is called.
		setVisibility(View.GONE);
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
	}

	public void setBadgePosition(int position) {
		this.position = position;
	}

	public void show() {
		// Wraps the target only on the first show(); after that the badge already has a parent. A
		// target that isn't in a ViewGroup is never wrapped, so the badge is never attached.
		if (getParent() == null && target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			FrameLayout frame = new FrameLayout(getContext());
			parent.removeView(target);
			// The frame takes the target's index and layout params, so the parent lays it out
			// where the target was.
			parent.addView(frame, index, target.getLayoutParams());
			frame.addView(target);
			// Added last, so the badge draws over the target.
			frame.addView(this);
		}
		// Any position other than 1 to 4 centres the badge.
		int gravity = Gravity.CENTER;
		if (position == 1) {
			gravity = Gravity.TOP | Gravity.LEFT;
		} else if (position == 2) {
			gravity = Gravity.TOP | Gravity.RIGHT;
		} else if (position == 3) {
			gravity = Gravity.BOTTOM | Gravity.LEFT;
		} else if (position == 4) {
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
		}
		// Set again on every show(), so a position changed since the last call takes effect.
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
