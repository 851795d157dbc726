/*
 * Backup settings screen. A toggle shows or hides the two layouts holding the backup choices.
 * Tapping the local choice runs BackUpSdCard.backup(); tapping the server choice runs backup() and
 * then uploadingBackup(). Each tap ends with a toast. managebackup_back hides the layouts,
 * unchecks both choices and closes the activity.
 */
package com.bravedex.birdsbeep.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bravedex.birdsbeep.BackUpSdCard;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;

public class ManageBackUp extends Common {
	Context ctx;
	RadioButton server, local;
	RadioGroup radiogroup;
	ToggleButton btn_toggle;
	RelativeLayout relative_radio, relative_radio2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_autoback);

		// Applies Common's overrideFonts to the root of the inflated layout, so it must follow
		// setContentView.
		overrideFonts(this, ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));

		ctx = this;

		TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(ctx.getResources().getString(R.string.Backup));

		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		btn_toggle = (ToggleButton) findViewById(R.id.btn_toggle);

		local = (RadioButton) findViewById(R.id.local_backup);
		server = (RadioButton) findViewById(R.id.server_backup);

		relative_radio = (RelativeLayout) findViewById(R.id.relative_radio);
		relative_radio2 = (RelativeLayout) findViewById(R.id.relative_radio2);

		// ToggleButton
		btn_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					relative_radio.setVisibility(View.VISIBLE);
					relative_radio2.setVisibility(View.VISIBLE);
				} else {
					relative_radio.setVisibility(View.GONE);
					relative_radio2.setVisibility(View.GONE);
				}
			}
		});
		// Each opening of the screen starts with neither choice checked.
		radiogroup.clearCheck();
		// A click listener, not a checked-change listener, so the backup runs on every tap,
		// including a tap on an already checked button.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.local_backup:
					
					// Clears the other choice explicitly so only one shows as selected.
					server.setChecked(false);

					BackUpSdCard backupsd = new BackUpSdCard(ctx, "BirdsBeep");
					backupsd.backup();
					Toast.makeText(ctx, R.string.Backup_on_local,Toast.LENGTH_LONG).show();

					break;

				case R.id.server_backup:

					local.setChecked(false);
					
					BackUpSdCard backupserver = new BackUpSdCard(ctx, "BirdsBeep");
					backupserver.backup();
					// The upload follows a fresh local backup made in the same tap.
					backupserver.uploadingBackup();
					Toast.makeText(ctx, R.string.Backup_on_server,Toast.LENGTH_LONG).show();

					break;
				}
			}
		};
		// These lookups return the same views already held in local and server.
		RadioButton local_backup = (RadioButton) findViewById(R.id.local_backup);
		local_backup.setOnClickListener(listener);

		RadioButton server_backup = (RadioButton) findViewById(R.id.server_backup);
		server_backup.setOnClickListener(listener);
	}

	public void managebackup_back(View v) {
		// Resets the choices and hides their layouts before the activity finishes.
		relative_radio.setVisibility(View.GONE);
		relative_radio2.setVisibility(View.GONE);
		server.setChecked(false);
		local.setChecked(false);
		finish();
	}

}
