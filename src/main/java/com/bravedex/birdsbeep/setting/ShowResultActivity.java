package com.bravedex.birdsbeep.setting;

import com.bravedex.birdsbeep.util.Common;

// SKELETON(issue 9): compiles for its callers; the issue writes the real screen.
public class ShowResultActivity extends Common {
}
