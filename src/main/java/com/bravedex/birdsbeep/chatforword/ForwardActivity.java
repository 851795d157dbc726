package com.bravedex.birdsbeep.chatforword;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravedex.birdsbeep.ChatActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;

import java.util.ArrayList;

/**
 * The forward screen: the tabs of TabsPagerAdapter (recent chats, contacts, groups), whose forward
 * button sends the rows ticked in ChatActivity.delete_item_list. Opened with media shared from
 * another app, the tabs send that media instead.
 */
public class ForwardActivity extends Common {

	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forward_tabs);
		// This stays null unless the screen was opened by a share. A forward from inside the app
		// passes null to TabsPagerAdapter.
		ArrayList<Uri> imageUris = null;
		Intent intent = getIntent();
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			imageUris = new ArrayList<Uri>();
			// A single share is wrapped in a list, so both share actions reach the adapter in the
			// same form.
			imageUris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
			imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		}
		pager = (ViewPager) findViewById(R.id.pager);
		// getType is the shared MIME type, or null when the intent carries none.
		pager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), imageUris, intent.getType()));
	}

	/** A tab button; its tag is the page. */
	public void showTab(View v) {
		// The tag must be a page index as text, for example "0" for the first tab. Anything else
		// throws NumberFormatException.
		pager.setCurrentItem(Integer.parseInt(v.getTag().toString()));
	}

	public void goBackTOForward(View v) {
		// Clearing the ticked rows keeps them from being forwarded or shown as ticked on the next
		// selection.
		ChatActivity.delete_item_list.clear();
		finish();
	}
}
