package com.bravedex.birdsbeep.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout drawn on a see-through dark panel with rounded corners and a light border: the
 * album screens' comment box (popup_window), which they show and hide with an animation.
 */
public class TransparentPanel extends LinearLayout {
	private Paint innerPaint, borderPaint;

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Alpha 225 of 255 keeps the dark fill slightly see-through.
		innerPaint.setARGB(225, 75, 75, 75);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setARGB(255, 255, 255, 255);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		RectF panel = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRoundRect(panel, 5, 5, innerPaint);
		// The border is drawn after the fill so the fill doesn't cover it.
		canvas.drawRoundRect(panel, 5, 5, borderPaint);
		// The children are drawn last, on top of the panel.
		super.dispatchDraw(canvas);
	}
}
