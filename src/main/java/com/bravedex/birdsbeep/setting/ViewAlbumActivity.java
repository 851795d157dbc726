package com.bravedex.birdsbeep.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.SimpleFullImageView;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.ToastUtil;

/**
 * One album picture, named by the extras "jid" (the album's owner) and "imageName": it is loaded
 * from the album folder on the server into myBitmap, and a tap opens it in SimpleFullImageView
 * (profile_img_flag "0", which shows myBitmap).
 */
public class ViewAlbumActivity extends Common {
	public static Bitmap myBitmap;
	ImageView img_albumImage1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_album);
		img_albumImage1 = (ImageView) findViewById(R.id.img_albumImage1);
		myBitmap = null;
		img_albumImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myBitmap != null) {
					Intent intent = new Intent(ctx, SimpleFullImageView.class);
					intent.putExtra("photo", "");
					intent.putExtra("profile_img_flag", "0");
					startActivity(intent);
				}
			}
		});
		if (!checkNetwork(ctx)) {
			ToastUtil.ToastCenter(ctx, R.string.nointernet);
			return;
		}
		final String url = ConstantsData.fileupload_useralbum + getIntent().getStringExtra("jid") + "/"
				+ getIntent().getStringExtra("imageName") + ".jpg";
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromNetwork(url);
				if (bitmap != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							myBitmap = bitmap;
							img_albumImage1.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
	}
}
