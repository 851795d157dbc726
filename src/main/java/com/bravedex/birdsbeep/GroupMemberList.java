/*
 * Builds the screen once in onCreate from the intent extras, a picture file named after the room
 * id, and the room's member rows. Each member jid becomes one display string. The current user
 * shows as the localized "you". Every other member goes to getContact with the part before '@' as
 * both arguments. The admin label is added when the jid matches the stored admin, ignoring case.
 * The strings fill a plain ArrayAdapter, and the participant count is the number of strings built.
 */
package com.bravedex.birdsbeep;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.database.RoomMembersModel;
import com.bravedex.birdsbeep.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group (extras "roomId" and "group_name"): its picture, its name and the
 * stored members by their contact names, the admin marked. Tapping the picture shows it whole
 * (SimpleFullImageView reads bitmap).
 */
public class GroupMemberList extends Common {
	/**
	 * Overwritten on each onCreate, and null when the picture file is missing or cannot be
	 * decoded.
	 */
	public static Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_list);
		overrideFonts(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		String roomId = getIntent().getStringExtra("roomId");
		((TextView) findViewById(R.id.textView1)).setText(getIntent().getStringExtra("group_name"));

		ImageView image = (ImageView) findViewById(R.id.contactImage);
		bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/birdsbeep/profile/" + roomId + ".png");
		// The picture opens full size only when it decoded; otherwise a placeholder shows and
		// tapping does nothing.
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GroupMemberList.this, SimpleFullImageView.class);
					intent.putExtra("profile_img_flag", "4");
					startActivity(intent);
				}
			});
		} else {
			image.setImageResource(R.drawable.no_image);
		}

		RoomMemberDataSource memberSource = new RoomMemberDataSource(this);
		String admin = memberSource.getAdmin(roomId);
		// The stored user may carry a resource after '/': "a@host/phone" gives "a@host", which
		// compares with bare member jids.
		String me = getSetting(this, "user", "").split("/")[0];
		List<String> names = new ArrayList<String>();
		for (RoomMembersModel member : memberSource.getRoomMemberById(roomId)) {
			String jid = member.getJid();
			// A jid "123@host" gives "123" as both the lookup key and the fallback name.
			String name = jid.equalsIgnoreCase(me) ? getString(R.string.you) : getContact(this, jid.split("@")[0], jid.split("@")[0]);
			names.add(jid.equalsIgnoreCase(admin) ? name + " " + getString(R.string.group_admin) : name);
		}
		((TextView) findViewById(R.id.partitext)).setText(getString(R.string.Participants) + " " + names.size());
		((ListView) findViewById(R.id.memberList)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}
}
