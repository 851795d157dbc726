/*
 * Settings screen for group message notifications. Three toggles write "1" or "0" to
 * "group_beepsound", "group_message_vibrate" and "group_message_alert" through toggleClickListner,
 * and onResume reloads them along with the saved beep type label each time the screen shows.
 * Tapping the tone row opens NotificationOptionActivity for groups. Tapping the beep row opens a
 * three-option dialog whose choice getTextFromButtom saves as "radio_id" and "beep_type", after
 * which a sound named by "finalData_group" plays.
 */
package com.bravedex.birdsbeep.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;

public class GroupMsgNotificationActivity extends Common 
{
	
	
	Context	ctx;
	/**
	 * Each toggle mirrors one setting key that holds "1" for on and "0" for off.
	 */
	ToggleButton btn_alertToggle,btn_bibrateToggle,beepSoundToggle;

	TextView	tv_beepType	= null;
	public Dialog dialog;
	RadioGroup	rdGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notification);
		overrideFonts(this,	((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		ctx	= this;
		
		TextView tv_header	= (TextView) findViewById(R.id.textView1);
		tv_header.setText(ctx.getResources().getString(R.string.GroupMassageNotification));
		
		btn_alertToggle		= (ToggleButton) findViewById(R.id.btn_alertToggle);
		btn_bibrateToggle	= (ToggleButton) findViewById(R.id.btn_bibrateToggle);
		
		tv_beepType	=	(TextView)findViewById(R.id.tv_beepType);
		
		beepSoundToggle	=(ToggleButton)findViewById(R.id.btn_beepsoundToggle);
		
		btn_bibrateToggle.setOnCheckedChangeListener(toggleClickListner);
		btn_alertToggle.setOnCheckedChangeListener(toggleClickListner);
		beepSoundToggle.setOnCheckedChangeListener(toggleClickListner);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Shows the label saved by getTextFromButtom, or an empty label when none has been chosen.
		tv_beepType.setText(getSetting(ctx,"beep_type",""));

		
		// A missing key defaults to "0" (off), and any other stored value turns the toggle on.
		// setChecked fires toggleClickListner only when the state changes, and it then writes back
		// the value just read.
		if (getSetting(ctx, "group_message_vibrate", "0").equalsIgnoreCase("0")) {
			btn_bibrateToggle.setChecked(false);
		} else {
			btn_bibrateToggle.setChecked(true);
		}
		
		if (getSetting(ctx, "group_message_alert", "0").equalsIgnoreCase("0")) {
			btn_alertToggle.setChecked(false);
		} else {
			btn_alertToggle.setChecked(true);
		}
		
		if (getSetting(ctx, "group_beepsound", "0").equalsIgnoreCase("0")) {
			beepSoundToggle.setChecked(false);
		} else {
			beepSoundToggle.setChecked(true);
		}
	}
	
	public void messageNotificationRowClick(View view)
	{
		switch (view.getId()) 
		{
		// NotificationOptionActivity handles the tone choice and is told through "ChatType" that
		// this is the group setting.
		case R.id.rel_messageToneNotification:
			
				Intent i = new Intent(this, NotificationOptionActivity.class);
				i.putExtra("ChatType", "Group");
				startActivity(i);
			
			
			break;
		
		case R.id.rel_messageNotificationBeep:
			
			// A new dialog is built on each click and kept in the dialog field, so
			// getTextFromButtom can read its buttons and dismiss it.
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_beep);
			dialog.setCancelable(true);
			rdGroup	=	(RadioGroup)dialog.findViewById(R.id.radios);
			final RadioButton	first	=(RadioButton)dialog.findViewById(R.id.first);
			RadioButton	second	=(RadioButton)dialog.findViewById(R.id.second);
			RadioButton	third	=(RadioButton)dialog.findViewById(R.id.third);
			
			dialog.show();
			
			// radio_id holds a view id as decimal text written by getTextFromButtom; an empty
			// value leaves the dialog's default selection.
			if (!getSetting(ctx, "radio_id", "").equalsIgnoreCase(""))
			{
				
				int id=Integer.parseInt(getSetting(ctx, "radio_id", ""));
				// An id that matches none of the three buttons leaves the selection unchanged.
				switch(id)
				{
					
					case R.id.first:
						
						first.setChecked(true);
						second.setChecked(false);
						third.setChecked(false);
						break;
						
					case R.id.second:
						
						first.setChecked(false);
						second.setChecked(true);
						third.setChecked(false);
						break;
						
					case R.id.third:
						
						first.setChecked(false);
						second.setChecked(false);
						third.setChecked(true);
						break;
				}
			}
			
			// A RadioButton changes its checked state before its click listener runs, so the group
			// already reports the clicked button here.
			dialog.findViewById(R.id.first).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
				
					getTextFromButtom(rdGroup.getCheckedRadioButtonId());
					// The sound comes from the "finalData_group" setting, defaulting to
					// "incoming", whichever beep type was clicked.
					playSound(ctx, Common.getSetting(ctx, "finalData_group", "incoming")
                    );
					
				}
			});
			
			dialog.findViewById(R.id.second).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
				
					getTextFromButtom(rdGroup.getCheckedRadioButtonId());
					playSound(ctx, Common.getSetting(ctx, "finalData_group", "incoming"));
					
				}
			});
			
			dialog.findViewById(R.id.third).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
				
					getTextFromButtom(rdGroup.getCheckedRadioButtonId());
					playSound(ctx, Common.getSetting(ctx, "finalData_group", "incoming"));
					
				}
			});
			
			break;
			
		}
	}

	/**
	 * Assigned at construction, so it exists when onCreate attaches it; ctx is set in onCreate
	 * before any check change can arrive.
	 */
	public CompoundButton.OnCheckedChangeListener toggleClickListner = new CompoundButton.OnCheckedChangeListener() 
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{

			switch (buttonView.getId()) 
			{
			case R.id.btn_beepsoundToggle:
				
				if (isChecked)
				{
					setSetting(ctx, "group_beepsound", "1");
				}
				else
				{
					setSetting(ctx, "group_beepsound", "0");
				}
				
				break;

			case R.id.btn_bibrateToggle:

				if (isChecked) {
					setSetting(ctx, "group_message_vibrate", "1");
				} else {
					setSetting(ctx, "group_message_vibrate", "0");
				}

				break;

			case R.id.btn_alertToggle:

				if (isChecked) {
					setSetting(ctx, "group_message_alert", "1");
				} else {
					setSetting(ctx, "group_message_alert", "0");
				}

				break;
			}
		}
	};
	
	/**
	 * The label is read from the dialog's button before dismiss. The radio_id and beep_type saved
	 * here are what the next dialog and onResume read back.
	 */
	protected void getTextFromButtom(int selectedId) 
	{
		RadioButton	radioButton	=	(RadioButton)dialog.findViewById(selectedId);
		tv_beepType.setText(radioButton.getText().toString());
		dialog.dismiss();
		setSetting(ctx, "radio_id",selectedId+""); 
		setSetting(ctx, "beep_type", radioButton.getText().toString());
	}
	
	/**
	 * Only closes the screen, since each change was already saved when it was made.
	 */
	public void saveCancelFun(View v)
	{
		finish();
	}
}
