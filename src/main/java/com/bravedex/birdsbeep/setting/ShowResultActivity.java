package com.bravedex.birdsbeep.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * What an import from another device brought, as ShowDevicesActivity passes the ImportData reply:
 * for the chosen "option" (0 all, 1 contacts, 2 album, 3 profile) the contacts found (those on
 * BirdsBeep can be saved to the phone book with SaveContactsActivity), the album pictures copied
 * and whether the profile picture was.
 */
public class ShowResultActivity extends Common {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_result);
		((TextView) findViewById(R.id.textView1)).setText(getResources().getString(R.string.import_result));

		final Intent intent = getIntent();
		int option = intent.getIntExtra("option", 0);
		TextView tv_contacts = (TextView) findViewById(R.id.tv_import_contacts);
		TextView tv_album = (TextView) findViewById(R.id.tv_import_album);
		TextView tv_profile = (TextView) findViewById(R.id.tv_import_profile);
		View saveContacts = findViewById(R.id.SaveContact);

		// Only "1" counts as success. Any other value, or a missing extra, shows only the failure
		// text and leaves the other rows empty.
		if (!"1".equals(intent.getStringExtra("ReturnResult"))) {
			tv_contacts.setText(R.string.import_failed);
			return;
		}
		int bbContacts = 0;
		try {
			// bbContacts stays 0 when the extra does not parse as a JSON array.
			bbContacts = new JSONArray(intent.getStringExtra("BBContacts")).length();
		} catch (JSONException e) {
			// "" when the reply had no BirdsBeep contacts
		}
		// Option 0 (all) falls into each of the three blocks.
		if (option == 0 || option == 1) {
			tv_contacts.setText(getResources().getString(R.string.import_contacts_result, intent.getStringExtra("PhoneBookContacts"), bbContacts));
			if (bbContacts > 0) {
				saveContacts.setVisibility(View.VISIBLE);
				saveContacts.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(ShowResultActivity.this, SaveContactsActivity.class);
						// The raw JSON text is passed on unparsed, so SaveContactsActivity reads
						// the same array counted here.
						i.putExtra("BBContacts", intent.getStringExtra("BBContacts"));
						startActivity(i);
						finish();
					}
				});
			}
		}
		if (option == 0 || option == 2) {
			tv_album.setText(getResources().getString(R.string.import_album_result, intent.getStringExtra("AlbumImportResult")));
		}
		if (option == 0 || option == 3) {
			// Only "1" means the profile picture was copied; anything else, a missing extra
			// included, shows the "none" text.
			tv_profile.setText("1".equals(intent.getStringExtra("profileImportResult")) ? R.string.import_profile_done : R.string.import_profile_none);
		}
	}
}
