/*
 * Gives a context a dialog that uses the translucent dialog theme and has no title bar, and keeps
 * that context.
 */
package com.bravedex.birdsbeep.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.bravedex.birdsbeep.R;

public class CustomizeDialog extends Dialog {

	Context context;

	public CustomizeDialog(Context context) {
		super(context, R.style.Theme_Dialog_Translucent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;

	}

}
