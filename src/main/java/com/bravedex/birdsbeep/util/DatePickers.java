package com.bravedex.birdsbeep.util;

import android.support.v4.app.DialogFragment;

// SKELETON(issue 7): compiles for its callers; the issue writes the real class.
public class DatePickers extends DialogFragment {
}
