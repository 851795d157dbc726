package com.bravedex.birdsbeep.util;

import java.util.ArrayList;

import com.bravedex.birdsbeep.util.Common;

// SKELETON(issue 5): compiles for its callers; the issue writes the real screen.
public class ImageSwitcherActivity extends Common {
	public static ArrayList<String> selectedImagesList = new ArrayList<String>();
	public static int imagePos = 0;
}
