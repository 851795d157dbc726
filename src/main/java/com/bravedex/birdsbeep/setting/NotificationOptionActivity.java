/*
 * Lets the user choose a notification tone for single or group chats, picked by the ChatType
 * extra, either from bundled raw sounds or from the system ringtone picker. Tapping a list row
 * previews that sound and records its index. Done then saves the tone's resource name and label
 * under finalData and tone, or under finalData_group and grouptone. A system pick instead saves
 * the URI text and the ringtone title, or null and "Silent" when nothing was picked. One
 * MediaPlayer field is swapped on each preview and stopped before the screen closes.
 */
package com.bravedex.birdsbeep.setting;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.adapter.ToneListadapter;
import com.bravedex.birdsbeep.util.Common;

public class NotificationOptionActivity extends Common {

	
	Context context;
	MediaPlayer mp;
	/**
	 * Holds the last tapped row and stays 0 until a tap, so Done with no tap saves tones[0],
	 * "incoming".
	 */
	int position;
	public ToneListadapter tlAdapter;
	TextView  toneListtext;
	/**
	 * tones and tones_display are parallel: entry i of tones is the raw resource name for label i.
	 * Both hold 22 entries, so a new tone needs an entry in each and a larger array size on the
	 * next line.
	 */
	String [] tones={"incoming","voice_note_error","voice_note_start","voice_note_stop","beepmeallthetime","birdiebirdie","notif2","onebirdsbeepcomingringup","whistle","aurora","bamboo","bbwhistleone","bbwhistletwo","chord","circles","complete","hello","keys","notification","popcorn","pulse","synth"};
	String []tones_display =new String[22];
	ListView toneList=null;
	String chatType;
	Button System;
	/**
	 * Request code that onActivityResult matches to recognise the picker's reply.
	 */
	protected static final int SELECT_TAKE_AUDIO_RESULT_CODE = 5;
	String chosenRingtone ="";
	
	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.activity_notificatoin_option);
	        overrideFonts(this, ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
			context=this;
			
			// The first four labels come from string resources, the rest are literals.
			tones_display[0]= context.getResources().getString(R.string.incoming);
			tones_display[1]= context.getResources().getString(R.string.voice_note_error);
			tones_display[2]= context.getResources().getString(R.string.voice_note_start);
			tones_display[3]= context.getResources().getString(R.string.voice_note_stop);
			tones_display[4]= "Beep me all the time";
			tones_display[5]= "Birdie Birdie";
			tones_display[6]= "Notify";
			tones_display[7]= "One birdsbeep coming";
			tones_display[8]= "Whistle";
			tones_display[9]= "Aurora";
			tones_display[10]= "Bamboo";
			tones_display[11]= "BB whistle one";
			tones_display[12]= "BB whistle two";
			tones_display[13]= "Chord";
			tones_display[14]= "Circles";
			tones_display[15]= "Complete";
			tones_display[16]= "Hello";
			tones_display[17]= "Keys";
			tones_display[18]= "Notification";
			tones_display[19]= "Popcorn";
			tones_display[20]= "Pulse";
			tones_display[21]= "Synth";
		
			chatType = getIntent().getStringExtra("ChatType");
			Log.i("ChatType @ ", chatType);
			
			toneList=(ListView)findViewById(R.id.lv_toneList);
			toneListtext=(TextView) findViewById(R.id.tv_toneName);
			
			
			
			// chkstatus is cleared each time the screen opens and set to "ok" only after a row is
			// tapped.
			setSetting(context, "chkstatus", "");
			 tlAdapter = new ToneListadapter(context, tones_display);
		     toneList.setAdapter(tlAdapter);
		     mp = new MediaPlayer();
		   
		     
		     // The header shows the saved tone name for this chat type, or a prompt when none has
		     // been saved.
		     if(chatType.equalsIgnoreCase("Group"))
		     {
		    	 if(!getSetting(context, "grouptone","").equalsIgnoreCase(""))
			     {
				     toneListtext.setText(getSetting(context, "grouptone",""));
			     }
		    	 else
		    	 {
		    		 toneListtext.setText( "Select Ringtone");
		    	 }
		    	
				 getSetting(context, "grouptone","");
		     }
		     else
		     {
		    	 if(!getSetting(context, "tone", "").equalsIgnoreCase(""))
			     {
				     toneListtext.setText(getSetting(context, "tone", ""));
			     }
		    	 else
		    	 {
		    		 toneListtext.setText(getResources().getString(R.string.Select_Ringtone));
		    	 }
		    	 
				 getSetting(context, "tone", "");
		     }
		     
		     
		     toneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    		@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
		
		    			((ImageView)arg1.findViewById(R.id.chk_toneItem)).setImageResource(R.drawable.checked);
		    			
		    			position=arg2;
						String toneName=tones[position];
						
						// The row index is stored as text, e.g. tapping row 8 stores "8" and
						// previews tones[8], "whistle".
						setSetting(context, "chkPos", position+"");
						setSetting(context, "finalPos", position+"");
						
						tlAdapter.notifyDataSetChanged();
						setSetting(context, "chkstatus", "ok");
						play(toneName);
						
						
						
					}
		    	});
	}
	 
	/**
	 * play resolves the name to a raw resource id by lookup and builds a fresh player for it.
	 * getIdentifier gives 0 when no resource has that name, and any exception from creating or
	 * starting the player is printed and dropped.
	 */
	private void play(String toneName) {
	        try {
		        	if(mp.isPlaying()) {
		                mp.reset();
		        	}		        	
			int resID=getResources().getIdentifier(toneName, "raw", getPackageName());
		        	mp = MediaPlayer.create(this, resID);
			mp.start();
	        	}catch (Exception e) {
			e.printStackTrace();
		}
	  } 
	
	public void btnDoneClick(View v)
	{
		// Saves the tapped index again, then the resource name under the keys for this chat type.
		// The toast uses the matching display label.
		setSetting(context,"finalPos", position+"");
		
		if(chatType.equalsIgnoreCase("Group"))
		{
		 setSetting(context, "finalData_group", tones[position]);
		 setSetting(context, "grouptone", tones[position]);
		}
	else
		{
			setSetting(context, "finalData", tones[position]);
			setSetting(context, "tone", tones[position]);
		}
		Toast.makeText(context, tones_display[position]+" "+ getResources().getString(R.string.tone_have_been_save_successfully), Toast.LENGTH_SHORT).show();
		// Stops the preview before finishing so the sound does not go on after the screen closes.
		mp.stop();
		mp.reset();
		finish();
	}
	
	@Override
	public void goBack(View v)
	{
		mp.stop();
		mp.reset();
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		mp.stop();
		mp.reset();
		finish();
	}
	
	 	 
	 /**
	  * Opens the system picker limited to notification sounds, with no tone preselected.
	  */
	 public void defaultringtones(View v)
	  {
		 Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
		 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
		 startActivityForResult(intent, SELECT_TAKE_AUDIO_RESULT_CODE);

	  }
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	 {
		 
		 // A cancelled picker or another request code leaves every setting unchanged.
		 if (resultCode == RESULT_OK && requestCode == SELECT_TAKE_AUDIO_RESULT_CODE) 
		 {
			 Uri pickedUri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			  
			 if (pickedUri != null) 
			 {
				 
				 // A system tone is saved as its URI text in finalData or finalData_group, while
				 // tone or grouptone gets its readable title. chkPos, finalPos and chkstatus are
				 // cleared so no bundled row still counts as chosen.
				 chosenRingtone = pickedUri.toString();
				 setSetting(context,"finalPos", "");
				 if(chatType.equalsIgnoreCase("Group"))
				 {
					 setSetting(context, "chkPos","");
					 setSetting(context,"finalPos", "");
					 setSetting(context, "chkstatus","");
					 
					 setSetting(context,"finalData_group", chosenRingtone);
					 Ringtone ring = RingtoneManager.getRingtone(this, pickedUri);
					 String chosenRingtoneName = ring.getTitle(this);
					 Toast.makeText(context, chosenRingtoneName + " "+getResources().getString(R.string.tone_have_been_save_successfully),Toast.LENGTH_SHORT).show();
					 setSetting(context,"grouptone", chosenRingtoneName);
				 }
				 else
				 {
					 
					 setSetting(context, "chkPos","");
					 setSetting(context,"finalPos", "");
					 setSetting(context, "chkstatus","");
					 
					 setSetting(context,"finalData", chosenRingtone);
					 Ringtone ring = RingtoneManager.getRingtone(this, pickedUri);
					 String chosenRingtoneName = ring.getTitle(this);
					 Toast.makeText(context, chosenRingtoneName + " " + getResources().getString(R.string.tone_have_been_save_successfully),Toast.LENGTH_SHORT).show();
					 setSetting(context,"tone", chosenRingtoneName);
				 }
				 finish();

			 } else {
				 
				 // no tone picked: saved as silent
				 chosenRingtone=null;
				 setSetting(context,"finalPos", "");
				 
				 if(chatType.equalsIgnoreCase("Group"))
				 {
					 setSetting(context, "chkPos","");
					 setSetting(context,"finalPos", "");
					 setSetting(context, "chkstatus","");
					 
					 // chosenRingtone is null here, so the stored data for this chat type is null
					 // and its label is "Silent".
					 setSetting(context,"finalData_group", chosenRingtone);
					 Ringtone ring = RingtoneManager.getRingtone(this, pickedUri);
					 ring.getTitle(this);
					 Toast.makeText(context, "Silent " + getResources().getString(R.string.have_been_save_successfully),Toast.LENGTH_SHORT).show();
					 setSetting(context,"grouptone", "Silent");
				 }
				 else
				 {
					 
					 setSetting(context, "chkPos","");
					 setSetting(context,"finalPos", "");
					 setSetting(context, "chkstatus","");
					 
					 setSetting(context,"finalData", chosenRingtone);
					 Ringtone ring = RingtoneManager.getRingtone(this, pickedUri);
					 ring.getTitle(this);
					 Toast.makeText(context, "Silent " + getResources().getString(R.string.have_been_save_successfully),Toast.LENGTH_SHORT).show();
					 setSetting(context,"tone", "Silent");
				 }
				 finish();
			 }
			 
		 }
	}
	
}
