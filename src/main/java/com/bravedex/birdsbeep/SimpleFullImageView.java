/*
 * Shows one bitmap in a zoomable view and lets the user save it as a JPEG or share a stored
 * profile picture. onCreate chooses the bitmap by the "profile_img_flag" extra: flags "0" to "4"
 * and "-1" read a static bitmap held by another screen, "5" decodes the file named by "imageUrl",
 * and any other value keeps the parcelable "photo" extra. The download button passes img_bitmap to
 * storeImage, and shareImage starts a share intent built by ProfileActivity for a PNG in the
 * profile folder.
 */
package com.bravedex.birdsbeep;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.setting.AlbumActivty;
import com.bravedex.birdsbeep.setting.AlbumActivtyFriend;
import com.bravedex.birdsbeep.setting.ViewAlbumActivity;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ToastUtil;
import com.bravedex.birdsbeep.util.TouchImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SimpleFullImageView extends Common{
	AQuery aq;
	TouchImageView image;
	Context ctx;
	TextView download,header_txt;
	Bitmap img_bitmap;
	String jid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_image_view);
		aq = new AQuery(this);
		ctx=this;
		download=(TextView) findViewById(R.id.tv_download);
		String profile_img_flag=getIntent().getStringExtra("profile_img_flag");
		// Kept only when the flag matches none of the branches below.
		img_bitmap=(Bitmap) getIntent().getParcelableExtra("photo");
		jid=getIntent().getStringExtra("jid");
		image=(TouchImageView)findViewById(R.id.imagezoomComponent);
		header_txt=(TextView)findViewById(R.id.textView1);
		// The flag is read without a null check, so the caller must pass it.
		if(profile_img_flag.equalsIgnoreCase("0")){
			header_txt.setText(ctx.getResources().getString(R.string.Album));
			img_bitmap=ViewAlbumActivity.myBitmap;
		}else if(profile_img_flag.equalsIgnoreCase("1")){
			header_txt.setText(ctx.getResources().getString(R.string.Album));
			img_bitmap=AlbumActivty.imageBitmap;
		}
		else if(profile_img_flag.equalsIgnoreCase("2")){
			header_txt.setText(ctx.getResources().getString(R.string.Album));
			img_bitmap=MediaGridView.imageBitmap;
		}
		else if(profile_img_flag.equalsIgnoreCase("-1")){
			header_txt.setText(ctx.getResources().getString(R.string.profile_image));
			img_bitmap=UserContactInfo.pro_img;
		}
		else if(profile_img_flag.equalsIgnoreCase("4")){
			header_txt.setText(ctx.getResources().getString(R.string.profile_image));
			img_bitmap=GroupMemberList.bitmap;
		}
		else if(profile_img_flag.equalsIgnoreCase("3")){
			header_txt.setText(ctx.getResources().getString(R.string.Album));
			img_bitmap=AlbumActivtyFriend.imageBitmap;
		}
		else if(profile_img_flag.equalsIgnoreCase("5")){
			header_txt.setText("");
			String imageUrl=getIntent().getStringExtra("imageUrl");
			if(imageUrl!=null){
				// If the file cannot be decoded, decodeFile returns null, nothing is shown and
				// download reports Can_not_Download.
				img_bitmap=BitmapFactory.decodeFile(imageUrl);
			}
		}
		// Flags "-1" and "4" show the screen's static bitmap again; the others show img_bitmap.
		if(img_bitmap!=null){
			if(profile_img_flag.equalsIgnoreCase("-1")){
				img_bitmap=UserContactInfo.pro_img;
				aq.id(R.id.imagezoomComponent).image(img_bitmap);
			}
			else if(profile_img_flag.equalsIgnoreCase("4")){
				img_bitmap=GroupMemberList.bitmap;
				aq.id(R.id.imagezoomComponent).image(img_bitmap);
			}else{
				aq.id(R.id.imagezoomComponent).image(img_bitmap);
				
			}
		}
		image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

			@Override
			public void onMove() {
			}
		});
		
		download.setOnClickListener(new View.OnClickListener() {
			// Taken once when the listener is made, so every tap on this screen writes the same
			// file name, e.g. 12345.jpeg, replacing the earlier copy.
			long millis=System.currentTimeMillis();
		@Override
		public void onClick(View v) {
			boolean ret;
			if(img_bitmap!=null){
				 ret=storeImage(img_bitmap,""+millis);
				if(ret){
					ToastUtil.ToastCenter(getApplicationContext(),getResources().getString(R.string.Download_Completed));
				}
			}else{
				ToastUtil.ToastCenter(getApplicationContext(),getResources().getString(R.string.Can_not_Download));
			}
			
		}
	});
	}
	/**
	 * Compresses the bitmap to JPEG at quality 100 in memory, then writes the bytes under
	 * birdsbeep/Download_images on external storage. Returns true only when no exception was
	 * thrown; the result of mkdirs is not checked.
	 */
	public boolean storeImage(Bitmap imageData, String filename) {
		boolean isStored=false;
		String file_path = Environment.getExternalStorageDirectory()+ "/birdsbeep/Download_images";
		File dir = new File(file_path);
		if (!dir.exists())
			dir.mkdirs();
		try {
			String new_path=dir.toString() + "/" + filename+".jpeg";
			FileOutputStream fOut = new FileOutputStream(new_path);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();		
			imageData.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			fOut.write(baos.toByteArray());
			baos.flush();
			baos.close();
			fOut.flush();
			fOut.close();
			isStored=true;
		} catch (FileNotFoundException e) {
			Log.w("TAG", "Error saving image file: " + e.getMessage());
		} catch (IOException e) {
			Log.w("TAG", "Error saving image file: " + e.getMessage());
		}
		return isStored;
	}
	public void shareImage(View v) {
		File file = null;
		// Room jids use the whole jid as the file name, others the part before "@", so "u1@host"
		// becomes "u1.png". Nothing happens when the file does not exist.
		if (jid.contains("conference")) {
			file = new File(Environment.getExternalStorageDirectory()
					+ "/birdsbeep/profile/" + jid + ".png");
		} else {
			file = new File(Environment.getExternalStorageDirectory()
					+ "/birdsbeep/profile/" + jid.split("@")[0] + ".png");
		}
		if(file.exists()){
		Uri uri = Uri.fromFile(file);
		startActivity(ProfileActivity.shareImage(ctx,uri.toString(),"image/*"));
		}
	}

}
