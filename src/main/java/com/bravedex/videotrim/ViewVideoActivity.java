package com.bravedex.videotrim;

import com.bravedex.birdsbeep.util.Common;

// SKELETON(issue 5): compiles for its callers; the issue writes the real screen.
public class ViewVideoActivity extends Common {
}
