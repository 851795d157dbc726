/*
 * Shows a picked video and sends it into a chat. onCreate plays the file and fills the info line
 * from the starting intent's extras. The layout's send button calls send, which hands the file,
 * the caption and a small thumbnail to UploadService.sendFile, then closes the screen with
 * RESULT_OK.
 */
package com.bravedex.videotrim;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravedex.birdsbeep.ChatActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.SearchContactAcitvity;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ToastUtil;
import com.bravedex.birdsbeep.util.UploadService;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * A video before it goes into a chat: plays "videofilename", shows its "resolution", "video_size"
 * (bytes) and "duration" (ms), takes a caption and sends it to "jid" through
 * UploadService.sendFile. After a share ("fromShare" = "share") the chat with jid opens.
 */
public class ViewVideoActivity extends Common {

	VideoView videoView;
	EditText ed_caption;
	String videoFile, jid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_video);
		videoFile = getIntent().getStringExtra("videofilename");
		jid = getIntent().getStringExtra("jid");
		// The duration arrives in milliseconds and is cut to whole seconds for the mm:ss text:
		// 125000 gives 125 seconds, shown as 02:05, and a missing extra gives 00:00.
		int seconds = getIntent().getIntExtra("duration", 0) / 1000;
		long size = 0;
		try {
			// A missing or non-numeric video_size throws NumberFormatException here, which leaves
			// the size at 0 in the info line.
			size = Long.parseLong(getIntent().getStringExtra("video_size"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_videoInfo)).setText(getIntent().getStringExtra("resolution") + "  "
				+ FileUtils.byteCountToDisplaySize(size) + "  " + String.format("%02d:%02d", seconds / 60, seconds % 60));
		ed_caption = (EditText) findViewById(R.id.ed_caption);
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(videoFile);
		videoView.start();
	}

	public void send(View v) {
		videoView.stopPlayback();
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoFile, MediaStore.Video.Thumbnails.MICRO_KIND);
		// When ThumbnailUtils gives no thumbnail, an empty thumb text is sent in its place.
		String thumbText = thumb == null ? "" : SearchContactAcitvity.encodeTobase64(thumb);
		// A null id means the copy into the send folder failed: the screen stays open and nothing
		// is stored.
		if (UploadService.sendFile(this, jid, "video", new File(videoFile), ed_caption.getText().toString(), thumbText) == null) {
			ToastUtil.ToastCenter(this, getResources().getString(R.string.Cant_open_this_selected_video));
			return;
		}
		if ("share".equals(getIntent().getStringExtra("fromShare"))) {
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("jid", jid);
			startActivity(chat);
		}
		setResult(RESULT_OK);
		finish();
	}
}
