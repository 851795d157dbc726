/*
 * Builds a screen of three message notification switches (alert, vibrate, beep sound), each saved
 * as a string setting the moment it changes and read back onto the switches in onResume. Tapping a
 * row either opens NotificationOptionActivity in "Single" mode to pick a tone, or shows a
 * three-choice beep dialog. The dialog's choice is saved as radio_id and beep_type and shown in
 * tv_beepType. Each tap inside the dialog also plays the tone stored under finalData.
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

public class MessageNotificationActivity extends Common {


	/**
	 * All three switches share toggleClickListner, which tells them apart by view id.
	 */
	ToggleButton btn_alertToggle , btn_bibrateToggle, beepSoundToggle;
	Context ctx;
	public Dialog dialog;
	RadioGroup rdGroup;
	TextView tv_beepType = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_message_notification);
	    overrideFonts(this, ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
	    ctx=this;
	    TextView tv_header=(TextView) findViewById(R.id.textView1);
	    tv_header.setText(ctx.getResources().getString(R.string.MessageNotification));
	    btn_alertToggle = (ToggleButton) findViewById(R.id.btn_alertToggle);
	    btn_bibrateToggle = (ToggleButton) findViewById(R.id.btn_bibrateToggle);
	    beepSoundToggle = (ToggleButton) findViewById(R.id.btn_beepsoundToggle);
	    tv_beepType = (TextView) findViewById(R.id.tv_beepType) ;
	    
	    // Listeners are attached here, before onResume calls setChecked, so a restored state that
	    // differs from the layout default fires the listener and rewrites the key in its normal
	    // form.
	    btn_bibrateToggle.setOnCheckedChangeListener(toggleClickListner);
	    btn_alertToggle.setOnCheckedChangeListener(toggleClickListner);
	    beepSoundToggle.setOnCheckedChangeListener(toggleClickListner);
	    
	  }
	
	@Override
	protected void onResume() {

		super.onResume();
		
		// The fallback is empty, so the label stays blank until a beep type has been chosen.
		tv_beepType.setText(getSetting(ctx, "beep_type", ""));
		
		// Vibrate, and alert below, count as on for any non-empty value, matching the "ok" or ""
		// the listener writes.
		if(getSetting(ctx, "message_vibrate", "").equalsIgnoreCase(""))
		{ btn_bibrateToggle.setChecked(false); }
		else
		{ btn_bibrateToggle.setChecked(true); }
		
		// Beep sound is off only for "0", so a key never written (read as "") shows the switch on.
		if(getSetting(ctx, "beepsound", "").equalsIgnoreCase("0"))
		{ beepSoundToggle.setChecked(false); }
		else
		{ beepSoundToggle.setChecked(true); }
		
		if(getSetting(ctx, "message_alert", "").equalsIgnoreCase(""))
		{ btn_alertToggle.setChecked(false);}
		else
		{ btn_alertToggle.setChecked(true); }
	}

	public CompoundButton.OnCheckedChangeListener toggleClickListner = new CompoundButton.OnCheckedChangeListener() {
		
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			switch (buttonView.getId()) {
			// Beep sound is stored as "1" or "0", while the other two switches use "ok" or "".
			case R.id.btn_beepsoundToggle:
				if ( isChecked ){
					setSetting(ctx, "beepsound" , "1");
					}else{
					  setSetting(ctx, "beepsound" , "0");
				}
				break;
			case R.id.btn_bibrateToggle:
				if ( isChecked ){
					setSetting(ctx, "message_vibrate" , "ok");
					}else{
					  setSetting(ctx, "message_vibrate" , "");
				}
				break;
			case R.id.btn_alertToggle:

				if ( isChecked ){
					setSetting(ctx, "message_alert" , "ok");
					}else{
					  setSetting(ctx, "message_alert" , "");
				}
				break;
			}			
		}
	};
	
	
	public void messageNotificationRowClick(View v)
	{
		switch (v.getId()) 
		{
		
		case R.id.rel_messageToneNotification:
			Intent intent = new Intent(this,NotificationOptionActivity.class);
			// Any ChatType other than "Group" makes the tone screen save under the single-chat
			// keys tone and finalData.
			intent.putExtra("ChatType", "Single");
			startActivity(intent);
			break;
		
		case R.id.rel_messageNotificationBeep:

			// The dialog is kept in a field because getTextFromButtom looks up the checked button
			// in it and dismisses it.
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A ColorDrawable of color 0 is fully transparent, so only the dialog_beep layout is
			// drawn.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.dialog_beep);
			dialog.setCancelable(true);

			rdGroup = (RadioGroup) dialog.findViewById(R.id.radios);
			RadioButton first  = (RadioButton) dialog.findViewById(R.id.first);
			RadioButton second  = (RadioButton) dialog.findViewById(R.id.second);
			RadioButton third  = (RadioButton) dialog.findViewById(R.id.third);
								
			dialog.show();
			
			// restore the previously chosen beep type
			if( ! getSetting(ctx, "radio_id", "").equalsIgnoreCase("")   )
			{
				// radio_id holds a view id saved as decimal text by getTextFromButtom. If it
				// matches none of the three ids, the buttons keep their layout state.
				int id = Integer.parseInt(getSetting(ctx, "radio_id", ""));
				switch (id) {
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
			
			// A RadioButton is checked before its click listener runs, so getCheckedRadioButtonId
			// returns the button just tapped.
			dialog.findViewById(R.id.first).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					getTextFromButtom(rdGroup.getCheckedRadioButtonId() );
					// The sound played comes from finalData, set by NotificationOptionActivity,
					// with "incoming" when that key is empty.
					playSound(ctx,getSetting(ctx, "finalData", "incoming"));
				}
			});
			
			dialog.findViewById(R.id.second).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					getTextFromButtom(rdGroup.getCheckedRadioButtonId() );
					playSound(ctx,getSetting(ctx, "finalData", "incoming"));
				}
			});
			
			dialog.findViewById(R.id.third).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					getTextFromButtom(rdGroup.getCheckedRadioButtonId() );
					playSound(ctx,getSetting(ctx, "finalData", "incoming"));
				}
			});
			
			
			
			break;
		}
	}
	
	 /**
	  * selectedId must name a button inside the current dialog, because its label is read for both
	  * the display and beep_type.
	  */
	 protected void getTextFromButtom(int selectedId) {
	        
	        RadioButton radioButton = (RadioButton) dialog.findViewById(selectedId);
	        tv_beepType.setText(radioButton.getText().toString());
	        dialog.dismiss();
	        
	       
	        setSetting(ctx, "radio_id", selectedId+"");
	        setSetting(ctx, "beep_type", radioButton.getText().toString());
	       
	    }
	 
	 /**
	  * Only closes the screen; every switch change has already been saved.
	  */
	 public void saveCancelFun(View v)
		{
		 finish();
		}
	
	
}
