package com.bravedex.birdsbeep;

import android.graphics.Bitmap;

import com.bravedex.birdsbeep.util.Common;

// SKELETON(issue 6): compiles for its callers; the issue writes the real screen.
public class GroupMemberList extends Common {
	public static Bitmap bitmap;
}
