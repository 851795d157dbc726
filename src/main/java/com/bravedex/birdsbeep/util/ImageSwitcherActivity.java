/*
 * Shows the picture at imagePos with a matching caption from captions, whose index i belongs to
 * selectedImagesList's index i. previous, next, edit and send are click handlers; each first
 * copies the caption field into captions at imagePos, so typed text is never lost when the picture
 * changes, the screen is left or the pictures are sent.
 */
package com.bravedex.birdsbeep.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bravedex.birdsbeep.ChatActivity;
import com.bravedex.birdsbeep.ImageCrop;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.SearchContactAcitvity;

import java.io.File;
import java.util.ArrayList;

/**
 * The pictures chosen for a chat ("dataList"), one at a time: the user pages through them, edits
 * the shown one in ImageCrop (which puts its result into selectedImagesList at imagePos), gives
 * each a caption and sends them all to "jid" through UploadService.sendFile. After a share
 * ("from" = "share") the chat with jid opens.
 */
public class ImageSwitcherActivity extends Common {
	/**
	 * Static so the editing screen can reach it; onCreate replaces it with a copy of the intent's
	 * list and resets imagePos to 0.
	 */
	public static ArrayList<String> selectedImagesList = new ArrayList<String>();
	public static int imagePos = 0;

	ImageSwitcher switcher;
	TextView tv_count;
	EditText ed_caption;
	ArrayList<String> captions = new ArrayList<String>();
	String jid, from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_switcher);
		jid = getIntent().getStringExtra("jid");
		from = getIntent().getStringExtra("from");
		selectedImagesList = new ArrayList<String>(getIntent().getStringArrayListExtra("dataList"));
		imagePos = 0;
		for (int i = 0; i < selectedImagesList.size(); i++) {
			// One empty caption per picture keeps captions as long as the list, so get and set at
			// any position stay in range.
			captions.add("");
		}
		tv_count = (TextView) findViewById(R.id.tv_count);
		ed_caption = (EditText) findViewById(R.id.ed_caption);
		switcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);
		switcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView view = new ImageView(ImageSwitcherActivity.this);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				return view;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drawn on each resume, not only at creation, so a picture replaced in ImageCrop shows on
		// return.
		show();
	}

	private void show() {
		Bitmap bitmap = UploadService.decodeScaledBitmapFromSdCard(selectedImagesList.get(imagePos), 512, 512);
		switcher.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
		// For example, the second of five pictures reads "2/5".
		tv_count.setText((imagePos + 1) + "/" + selectedImagesList.size());
		ed_caption.setText(captions.get(imagePos));
	}

	private void move(int step) {
		captions.set(imagePos, ed_caption.getText().toString());
		int pos = imagePos + step;
		// A step past either end leaves the position and the shown picture unchanged, though the
		// caption is still saved.
		if (pos >= 0 && pos < selectedImagesList.size()) {
			imagePos = pos;
			show();
		}
	}

	public void previous(View v) {
		move(-1);
	}

	public void next(View v) {
		move(1);
	}

	public void edit(View v) {
		captions.set(imagePos, ed_caption.getText().toString());
		Intent intent = new Intent(this, ImageCrop.class);
		intent.putExtra("imgurl", selectedImagesList.get(imagePos));
		intent.putExtra("from", "switcher");
		startActivity(intent);
	}

	public void send(View v) {
		captions.set(imagePos, ed_caption.getText().toString());
		for (int i = 0; i < selectedImagesList.size(); i++) {
			String path = selectedImagesList.get(i);
			Bitmap thumb = UploadService.decodeScaledBitmapFromSdCard(path, 100, 100);
			// The 100 by 100 thumbnail travels as base64 text, or as empty text when the file
			// can't be decoded.
			String thumbText = thumb == null ? "" : SearchContactAcitvity.encodeTobase64(thumb);
			// A null result only shows a toast; the loop goes on with the remaining pictures.
			if (UploadService.sendFile(this, jid, "image", new File(path), captions.get(i), thumbText) == null) {
				ToastUtil.ToastCenter(this, getResources().getString(R.string.File_Not_Found));
			}
		}
		if ("share".equals(from)) {
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("jid", jid);
			startActivity(chat);
		}
		setResult(RESULT_OK);
		finish();
	}
}
