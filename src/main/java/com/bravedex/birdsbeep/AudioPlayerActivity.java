package com.bravedex.birdsbeep;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ToastUtil;
import com.bravedex.birdsbeep.util.Utilities;

import java.util.concurrent.TimeUnit;

/**
 * Plays one audio file from the "audioFile" extra and refreshes the seek bar and elapsed/total
 * time once a second.
 */
public class AudioPlayerActivity extends Common	{

	SeekBar audioseekbar;
	TextView tv_audioduration;
	MediaPlayer mp;
	Handler mHandler;
	
	long total_time,current_time;
	
	public Utilities utils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_player);
		
		audioseekbar = (SeekBar)findViewById(R.id.audioseekbar);
		// The bar is a 0–100 percentage, not milliseconds; Utilities converts it both ways.
		audioseekbar.setMax(100);
		tv_audioduration = (TextView)findViewById(R.id.tv_audioduration);
		String filename = getIntent().getStringExtra("audioFile");
		
		mp=new MediaPlayer();
		mHandler = new Handler();
		utils = new Utilities();
	     try {
	    	 
	    	 mp.setDataSource(filename);
	    	 mp.prepare();
	    	 mp.start();
	    	 
	    	// Read after prepare(); if setup throws, the user is told and the screen closes.
	    	total_time = mp.getDuration();
	    	
			progressUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.ToastCenter(this, R.string.File_Not_Found);
			finish();
		}
	     
	     audioseekbar.setOnSeekBarChangeListener(seekBarChangelistener);

	}
	
	@Override
	protected void onDestroy() {
		// The pending callback must go before stop(), otherwise it would query the stopped player
		// after the activity is gone. A player whose file could not be read never started, and
		// has nothing to stop.
		mHandler.removeCallbacks(mRunnable);
		if (mp.isPlaying()) mp.stop();
		mp.release();
		super.onDestroy();
	}
	
	public void progressUpdate(){
		mHandler.postDelayed(mRunnable,1000);
	}
	
	Runnable mRunnable=new Runnable() {
		
		@Override
		public void run() {
			
			current_time = mp.getCurrentPosition();
			
			int progress = (int) utils.getProgressPercentage(current_time,total_time);
			
			audioseekbar.setProgress( progress);
			
			// Seconds are not zero-padded: 65000 ms shows as "1:5", not "1:05".
			tv_audioduration.setText(String.format("%d:%d",
					TimeUnit.MILLISECONDS.toMinutes(current_time), TimeUnit.MILLISECONDS.toSeconds(current_time)
									- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(current_time))) + "/" +
							String.format("%d:%d",TimeUnit.MILLISECONDS.toMinutes(total_time),
							TimeUnit.MILLISECONDS
							.toSeconds(total_time)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(total_time))));
			
			// Reposts itself, so updates continue until removeCallbacks is called.
			mHandler.postDelayed(this, 1000);
		}
	};

	public SeekBar.OnSeekBarChangeListener seekBarChangelistener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// remove message Handler from updating progress bar
			try {
				mHandler.removeCallbacks(mRunnable);

				// When paused, a drag does not seek and updates are not restarted, so the bar
				// keeps the dragged position.
				if (mp.isPlaying()) {

					int totalDuration = mp.getDuration();
					int currentPosition = utils.progressToTimer(
							seekBar.getProgress(), totalDuration);

					// forward or backward to certain seconds
					mp.seekTo(currentPosition);

					// update timer progress again
					progressUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// remove message Handler from updating progress bar
			mHandler.removeCallbacks(mRunnable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}
	};

}
