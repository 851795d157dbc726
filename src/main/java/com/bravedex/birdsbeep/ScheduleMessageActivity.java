package com.bravedex.birdsbeep;

import com.bravedex.birdsbeep.util.Common;

// SKELETON(issue 7): compiles for its callers; the issue writes the real screen.
public class ScheduleMessageActivity extends Common {
	public static int checkes = 0;
}
