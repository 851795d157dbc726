/*
 * Uses setFastScrollEnabled as the switch for its own index strip; the override never calls super,
 * so the platform fast scroller is not turned on through it. The strip is painted over the
 * children after each dispatchDraw. Touches in the strip's right-hand band are handled before the
 * list sees them. Drawing and touching both get their labels from sections(), which returns null
 * when the strip is off or the adapter has no sections, so the two stay in step.
 */
package com.bravedex.birdsbeep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A list with an index strip of its adapter's sections down the right edge, drawn while fast
 * scrolling is on; touching a letter jumps to the first row of that section.
 */
public class IndexableListView extends ListView {

	private boolean indexShown = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		indexShown = enabled;
		invalidate();
	}

	private Object[] sections() {
		ListAdapter adapter = getAdapter();
		if (!indexShown || !(adapter instanceof SectionIndexer)) {
			return null;
		}
		Object[] sections = ((SectionIndexer) adapter).getSections();
		return sections == null || sections.length == 0 ? null : sections;
	}

	private float stripWidth() {
		// 20 density-independent pixels: 60 px on a screen of density 3.
		return getResources().getDisplayMetrics().density * 20;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] sections = sections();
		if (sections == null) {
			return;
		}
		// Each label gets an equal slice of the full height: 26 sections on a 1040 px list give 40
		// px slices.
		float step = (float) getHeight() / sections.length;
		// The text is 80% of the smaller of the slice height and the strip width, so it fits both.
		paint.setTextSize(Math.min(step, stripWidth()) * 0.8f);
		for (int i = 0; i < sections.length; i++) {
			// Centred in the strip, with the baseline a quarter slice above the slice's bottom:
			// with 40 px slices, label 0 sits at y 30.
			canvas.drawText(sections[i].toString(), getWidth() - stripWidth() / 2, step * (i + 1) - step / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Object[] sections = sections();
		if (sections != null && event.getX() >= getWidth() - stripWidth() && getHeight() > 0) {
			// Maps y to a slice: y 95 on a 1040 px list with 26 sections gives 2. The clamp below
			// handles a y that falls above or below the view during a drag.
			int section = (int) (event.getY() * sections.length / getHeight());
			section = Math.max(0, Math.min(sections.length - 1, section));
			setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
			// Consuming the touch keeps the list from also scrolling on a touch in the strip.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
