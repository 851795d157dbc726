package com.bravedex.birdsbeep.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that zooms with two fingers (up to four times) and, once zoomed, follows a finger;
 * the listener hears of every zoom and move. Unzoomed, it leaves swipes to its parent, so a pager
 * of them still turns.
 */
public class TouchImageView extends ImageView {

	public interface OnTouchImageViewListener {
		void onMove();
	}

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private OnTouchImageViewListener listener;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is clamped so that scale stays between 1 and MAX_SCALE. At scale 2, a
				// pinch factor of 3 becomes 2 (4/2) and one of 0.25 becomes 0.5 (1/2), so the
				// picture never shrinks below its fitted size.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				moved();
				return true;
			}
		});
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener l) {
		listener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getScaleType() != ScaleType.MATRIX) {
			// from the fitted picture on, the view's own matrix takes over
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning happens only when zoomed in, with one finger and no pinch running. Otherwise
			// the pinch's own finger moves would also shift the picture.
			if (scale > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				moved();
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, last moves to the finger that stays (index 1 if index 0 lifted,
			// else 0). The next move then doesn't jump by the distance between the fingers.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(keep), event.getY(keep));
			break;
		}
		// While zoomed in, the parent may not take the gesture, so a pan doesn't turn a pager
		// page. At scale 1 it may again.
		getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		return true;
	}

	private void moved() {
		setImageMatrix(matrix);
		if (listener != null) {
			listener.onMove();
		}
	}
}
