package com.bravedex.birdsbeep;

import com.bravedex.birdsbeep.util.Common;

// SKELETON(issue 5): compiles for its callers; the issue writes the real screen.
public class GIF_Display extends Common {
}
