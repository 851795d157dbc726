/*
 * Shows one of five bundled wallpapers, picked by the index in the "wall_pos" extra, and once the
 * user confirms Save, stores that drawable's resource id as text. A "chat_type" of "1" writes it
 * to "group_profile" and any other value to "user_profile"; in both cases the screen closes and
 * MessageSettingActivity opens.
 */
package com.bravedex.birdsbeep.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.ByteArrayOutputStream;

public class FullWallpaperActivity extends Common{

	Context mContext;
	ImageView wallper_image;
	Button btnSave;
	Dialog dialog;
	String chat_type;
	/**
	 * Indexed by wall_pos in this order, so index 3 shows walfive and index 4 shows walfour.
	 */
	int albumImages[]	= {R.drawable.walone, R.drawable.waltwo, R.drawable.walthree, R.drawable.walfive, R.drawable.walfour};
	Bitmap icon = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_wallper);
		mContext = this;
		wallper_image = (ImageView) findViewById(R.id.image_back);
		btnSave = (Button) findViewById(R.id.btnSave);
		TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(mContext.getResources().getString(R.string.wallpaper));
		// The extra must be a decimal string from 0 to 4; a non-numeric value throws
		// NumberFormatException and a number outside that range throws
		// ArrayIndexOutOfBoundsException.
		int pos = Integer.parseInt(getIntent().getStringExtra("wall_pos"));
		chat_type = getIntent().getStringExtra("chat_type");
		icon = BitmapFactory.decodeResource(mContext.getResources(), albumImages[pos]);
		// Kept final so the dialog listener can save it; for example, resource+"" stores the id as
		// its decimal text.
		final int resource = albumImages[pos];
		wallper_image.setImageBitmap(icon);
		
		btnSave.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				
				
				new AlertDialog.Builder(mContext)
				.setMessage(getResources().getString(R.string.set_as_chat_background))
				.setIcon(R.drawable.logo)
				.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{
							
							// The comparison ignores case and needs chat_type to be non-null, so
							// the "chat_type" extra has to be present.
							if (chat_type.equalsIgnoreCase("1"))
							{
								
								setSetting(mContext, "group_profile", resource+"");
								
								Intent mes = new Intent(mContext, MessageSettingActivity.class);
								finish();
								startActivity(mes);
							}
							else
							{
								setSetting(mContext, "user_profile", resource+"");
								
								Intent mes = new Intent(mContext, MessageSettingActivity.class);
								finish();
								startActivity(mes);
							}
							// finish only marks the activity to close, so this toast still shows.
							ToastUtil.ToastCenter(mContext, getResources().getString(R.string.Wallpaper_set));
					}
				})
				.setNegativeButton(mContext.getResources().getString(R.string.no), null)
				.show();
				
			}
		});
	}
	
	public void goBack(View v)
	{
		finish();
	}
	
	 public String encodeTobase64(Bitmap image)
	    {
	        Bitmap immagex=image;
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        // JPEG at quality 50, then base64 with DEFAULT flags, which inserts line breaks.
	        immagex.compress(Bitmap.CompressFormat.JPEG, 50, baos);
	        byte[] b = baos.toByteArray();
	        String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);

	        Log.e("LOOK", imageEncoded);
	        return imageEncoded;
	    }

}
