package com.bravedex.birdsbeep;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravedex.birdsbeep.adapter.RecentMediaGViewAdapter;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.MessageModel;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A contact's info, opened from the contact and block lists with the extras "UserName",
 * "contactNo" (the jid, or the number of a phone contact), "originalNumber", "contactId" (the
 * picture's bytes, if any) and "type": "birdsbeep" for a user of the app, whose status shows and
 * who can be chatted with, given alerts (AlertActivity), blocked or unblocked, and whose album
 * opens (AlbumFrndGridActivity); "contact" for a phone contact only. Tapping the picture shows it
 * whole (SimpleFullImageView reads pro_img). Below, the chat's recent media (RecentMediaGViewAdapter);
 * "Recent media" shows them all in MediaGridView.
 */
public class UserContactInfo extends Common {
	/**
	 * Static so SimpleFullImageView can read it. Replaced each time this screen opens, null when
	 * there is no picture.
	 */
	public static Bitmap pro_img;
	String jid;
	UsersDataSource userSource;
	/** The chat's pictures, videos and audio files that are on the device: type and path. */
	ArrayList<HashMap<String, String>> media = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_contact_info);
		overrideFonts(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		jid = getIntent().getStringExtra("contactNo");
		userSource = new UsersDataSource(this);
		((TextView) findViewById(R.id.textView1)).setText(getIntent().getStringExtra("UserName"));
		((TextView) findViewById(R.id.contactNumber)).setText("+" + getIntent().getStringExtra("originalNumber"));

		// Read untyped because contactId may not be bytes. Anything else falls back to the stored
		// profile file named by originalNumber.
		Object picture = getIntent().getExtras().get("contactId");
		if (picture instanceof byte[]) {
			pro_img = BitmapFactory.decodeByteArray((byte[]) picture, 0, ((byte[]) picture).length);
		} else {
			pro_img = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/birdsbeep/profile/"
					+ getIntent().getStringExtra("originalNumber") + ".png");
		}
		ImageView image = (ImageView) findViewById(R.id.contactImage);
		if (pro_img != null) {
			image.setImageBitmap(pro_img);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserContactInfo.this, SimpleFullImageView.class);
					intent.putExtra("profile_img_flag", "-1");
					startActivity(intent);
				}
			});
		} else {
			image.setImageResource(R.drawable.no_image);
		}

		if ("birdsbeep".equals(getIntent().getStringExtra("type"))) {
			// the status is "online text||offline text" or one text
			String status = getSetting(this, jid + "_status", getString(R.string.No_Status));
			((TextView) findViewById(R.id.statusText)).setText(status.split("\\|\\|")[0]);
			showBlock();
		} else {
			findViewById(R.id.statusText).setVisibility(View.GONE);
			findViewById(R.id.userActions).setVisibility(View.GONE);
		}

		// Messages of the chat between this contact and the own jid without the resource.
		for (MessageModel m : new MessageDataSource(this).getMessageByIdOld(jid, getSetting(this, "user", "").split("/")[0])) {
			if (Arrays.asList("image", "video", "audio").contains(m.getType())) {
				// a sent file is in the type's send folder, a received one in the type's folder once fetched
				File file = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/Birdsbeep " + m.getType() + "/send", m.getMsg());
				// Two parents up from the send file is the type's folder, where received files are
				// kept.
				file = file.exists() ? file : new File(file.getParentFile().getParentFile(), m.getMsg());
				// Files not on the device are left out of the grid and of MediaGridView.
				if (file.exists()) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("type", m.getType());
					item.put("path", file.getPath());
					media.add(item);
				}
			}
		}
		((GridView) findViewById(R.id.gridview)).setAdapter(new RecentMediaGViewAdapter(this, media));
	}

	public void openMedia(View v) {
		Intent intent = new Intent(this, MediaGridView.class);
		intent.putExtra("mList", media);
		startActivity(intent);
	}

	boolean isBlocked() {
		String block = userSource.getValue(jid, "is_block");
		// "1" and "2" both count as blocked. Any other value, null included, counts as unblocked.
		return "1".equals(block) || "2".equals(block);
	}

	void showBlock() {
		((Button) findViewById(R.id.btn_block)).setText(isBlocked() ? R.string.unblock : R.string.block);
	}

	public void openChat(View v) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("jid", jid);
		startActivity(intent);
	}

	public void openAlbum(View v) {
		Intent intent = new Intent(this, AlbumFrndGridActivity.class);
		intent.putExtra("jid", jid);
		startActivity(intent);
	}

	public void openAlerts(View v) {
		Intent intent = new Intent(this, AlertActivity.class);
		intent.putExtra("jid", jid);
		startActivity(intent);
	}

	/** Blocks the contact, or unblocks a blocked one, here and in the privacy list on the server. */
	public void blockContact(View v) {
		// The state is read before it is changed. The local row and the button update at once; the
		// server calls run on a separate thread since they use the network.
		final boolean unblock = isBlocked();
		userSource.updateUser(jid, "is_block", unblock ? "0" : "1");
		showBlock();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (unblock) {
					updatePrivacyList(new JSONArray().put(jid), "1", ctx);
				} else {
					blockUser(ctx, jid);
				}
			}
		}).start();
	}
}
