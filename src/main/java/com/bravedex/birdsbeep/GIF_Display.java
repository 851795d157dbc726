/*
 * Loads the file named by the intent into a WebView as a file URI, which plays the animated GIF.
 */
package com.bravedex.birdsbeep;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.bravedex.birdsbeep.util.Common;

import java.io.File;

/** Plays a received animated GIF, the file "giftPath", fitted to the screen. */
public class GIF_Display extends Common {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_display);
		WebView gifView = (WebView) findViewById(R.id.gifView);
		// The file URI needs file access; overview mode with a wide viewport scales the image to
		// the view's width.
		gifView.getSettings().setAllowFileAccess(true);
		gifView.getSettings().setLoadWithOverviewMode(true);
		gifView.getSettings().setUseWideViewPort(true);
		gifView.loadUrl(Uri.fromFile(new File(getIntent().getStringExtra("giftPath"))).toString());
	}
}
