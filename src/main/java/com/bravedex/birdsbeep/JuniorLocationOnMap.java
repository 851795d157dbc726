package com.bravedex.birdsbeep;

import com.bravedex.birdsbeep.util.Common;

// SKELETON(issue 9): compiles for its callers; the issue writes the real screen.
public class JuniorLocationOnMap extends Common {
}
