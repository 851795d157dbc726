/*
 * Offers six switches that choose automatic download for images, videos and audio, each with a
 * plain key and a "_wifi" key, stored as "1" or "0" strings through Common's setSetting and
 * getSetting. onCreate wires listeners that write a switch's state whenever it changes, and
 * onResume reloads all six from storage. Because the listeners are already attached when onResume
 * runs, a switch whose shown state differs from storage fires its listener, which writes back the
 * same value it was just set from.
 */
package com.bravedex.birdsbeep.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;

public class MediaAutoDownloadActivity extends Common  {
	
	Context ctx;
	/**
	 * Each switch maps to one key: tgImages to auto_image, tgImagesWifi to auto_image_wifi, and
	 * likewise for video and audio.
	 */
	ToggleButton tgImages,tgImagesWifi,tgVideo,tgVideoWifi,tgAudio,tgAudioWifi;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_auto_download);

		TextView header = (TextView)findViewById(R.id.textView1);
		header.setText(getResources().getString(R.string.media_auto_download));
		
		ctx=this;
		
		tgImages = (ToggleButton)findViewById(R.id.tg_images);
		tgImagesWifi = (ToggleButton)findViewById(R.id.tg_images_wifi);
		tgVideo = (ToggleButton)findViewById(R.id.tg_video);
		tgVideoWifi = (ToggleButton)findViewById(R.id.tg_video_wifi);
		tgAudio = (ToggleButton)findViewById(R.id.tg_audio);
		tgAudioWifi = (ToggleButton)findViewById(R.id.tg_audio_wifi);
		
		tgImages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored as strings rather than booleans; onResume compares against "1", so only
				// "1" reads back as on.
				if(isChecked)
					setSetting(ctx, "auto_image", "1");
				else
					setSetting(ctx, "auto_image", "0");
			}
		});
		
		tgImagesWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					setSetting(ctx, "auto_image_wifi", "1");
				else
					setSetting(ctx, "auto_image_wifi", "0");
			}
		});
		
		tgVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					setSetting(ctx, "auto_video", "1");
				else
					setSetting(ctx, "auto_video", "0");
			}
		});
		
		tgVideoWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					setSetting(ctx, "auto_video_wifi", "1");
				else
					setSetting(ctx, "auto_video_wifi", "0");
			}
		});
		
		tgAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					setSetting(ctx, "auto_audio", "1");
				else
					setSetting(ctx, "auto_audio", "0");
			}
		});
		
		tgAudioWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					setSetting(ctx, "auto_audio_wifi", "1");
				else
					setSetting(ctx, "auto_audio_wifi", "0");
			}
		});
	}
	
	/**
	 * Restoring here rather than in onCreate picks up any change to the stored values each time
	 * the screen returns to the foreground.
	 */
	protected void onResume() {
		super.onResume();
		
		// A missing key reads as "0", so a switch is checked only when its key holds "1".
		if(getSetting(ctx,"auto_image","0").equalsIgnoreCase("1"))
			tgImages.setChecked(true);
		else
			tgImages.setChecked(false);
		
		if(getSetting(ctx,"auto_image_wifi","0").equalsIgnoreCase("1"))
			tgImagesWifi.setChecked(true);
		else
			tgImagesWifi.setChecked(false);
		
		if(getSetting(ctx,"auto_video","0").equalsIgnoreCase("1"))
			tgVideo.setChecked(true);
		else
			tgVideo.setChecked(false);
		
		if(getSetting(ctx,"auto_video_wifi","0").equalsIgnoreCase("1"))
			tgVideoWifi.setChecked(true);
		else
			tgVideoWifi.setChecked(false);
		
		if(getSetting(ctx,"auto_audio","0").equalsIgnoreCase("1"))
			tgAudio.setChecked(true);
		else
			tgAudio.setChecked(false);
		
		if(getSetting(ctx,"auto_audio_wifi","0").equalsIgnoreCase("1"))
			tgAudioWifi.setChecked(true);
		else
			tgAudioWifi.setChecked(false);
	}
}
