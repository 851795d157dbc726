package com.bravedex.birdsbeep;

import com.bravedex.birdsbeep.util.Common;

// SKELETON(issue 8): compiles for its callers; the issue writes the real screen.
public class ViewAlbumEditorActivity extends Common {
}
