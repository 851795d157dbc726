/*
 * Dialog with the translucent dialog theme and no title bar, keeping the context it was built
 * with.
 */
package com.bravedex.birdsbeep;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class CustomizeDialog extends Dialog {

	Context context;

	public CustomizeDialog(Context context) {
		super(context,R.style.Theme_Dialog_Translucent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.context = context;
	}

}
