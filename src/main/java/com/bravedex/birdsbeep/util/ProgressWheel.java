package com.bravedex.birdsbeep.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel that turns while a file is being sent or fetched: spin() starts it, and it turns for as
 * long as it is shown.
 */
public class ProgressWheel extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean spinning = false;
	private int angle = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.WHITE);
	}

	public void spin() {
		spinning = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = paint.getStrokeWidth();
		// The rectangle is inset by the stroke width, so the arc isn't clipped at the view's
		// edges.
		bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		// A quarter circle starting at angle.
		canvas.drawArc(bounds, angle, 90, false, paint);
		if (spinning) {
			// It turns 12° every 40 ms, so a full turn takes 30 frames, or 1.2 s.
			angle = (angle + 12) % 360;
			postInvalidateDelayed(40);
		}
	}
}
