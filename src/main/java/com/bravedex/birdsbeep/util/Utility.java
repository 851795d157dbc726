package com.bravedex.birdsbeep.util;

import android.widget.ListView;

// SKELETON(issue 4): compiles for its callers; the issue writes the real class.
public class Utility {
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	}
}
