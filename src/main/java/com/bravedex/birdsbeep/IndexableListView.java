package com.bravedex.birdsbeep;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// SKELETON(issue 4): compiles for its callers; the issue writes the real class.
public class IndexableListView extends ListView {
	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
