/*
 * Lets the user crop, rotate or externally edit an image whose path comes in the "imgurl" extra.
 * onCreate compresses the image through ChatActivity.compressImage, decodes it, stretches it and
 * shows it in a CropImageView, or finishes at once if it cannot be decoded. Save writes the
 * cropped bitmap to a PNG in the temp folder. The path of the new image is then handed back in one
 * of two ways, chosen by the "takeImg" extra: as the activity result, or by replacing the entry at
 * ImageSwitcherActivity.imagePos in its shared list. A result from the external editor (request
 * code 0) is handed back the same way.
 */
package com.bravedex.birdsbeep;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.ImageSwitcherActivity;

import java.io.File;
import java.io.FileOutputStream;

public class ImageCrop extends Common {
	CropImageView cropImageView;

	LinearLayout ll_rotate, ll_crop;
	TextView tv_save;
	RelativeLayout header;

	private static final int ON_TOUCH = 1;
	int screenWidth;
	int screenHeight;
	Uri imgUri;
	Bitmap croppedImage;
	Bitmap resized;

	String fileName;
	String imgUrl;
	String from;
	File tempPic;
	Animation animation;
	ProgressDialog pd;

	/**
	 * Bundle keys under which the crop aspect ratio survives recreation; without a saved value the
	 * ratio stays at 10:10.
	 */
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
	private static final int ROTATE_NINETY_DEGREES = 90;

	/**
	 * Every saved PNG goes under "birdsbeep/temp" on external storage, and storeImage creates the
	 * folder on first use.
	 */
	File tempDir = new File(Environment.getExternalStorageDirectory()
			+ "/birdsbeep/temp/");
	boolean takeImg = false;

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt(ASPECT_RATIO_X, mAspectRatioX);
		savedInstanceState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
		mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		screenWidth = size.x;
		screenHeight = size.y;
		setContentView(R.layout.activity_image_crop);
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		cropImageView.setFixedAspectRatio(false);
		// Because the fixed ratio is turned off, this ratio only seeds the crop window and the
		// user can still resize it freely.
		cropImageView.setAspectRatio(screenWidth * 2, screenHeight);
		cropImageView.setMinimumHeight(screenHeight);
		cropImageView.setMinimumWidth(screenWidth);
		ll_rotate = (LinearLayout) findViewById(R.id.ll_rotate);
		ll_crop = (LinearLayout) findViewById(R.id.ll_crop);
		tv_save = (TextView) findViewById(R.id.tv_save);
		header = (RelativeLayout) findViewById(R.id.header);
		imgUrl = getIntent().getStringExtra("imgurl");
		from = getIntent().getStringExtra("from");
		// The header with its buttons becomes visible only when the caller passes a "from" extra.
		if (from != null)
			header.setVisibility(View.VISIBLE);
		if (imgUrl != null) {
			imgUrl = ChatActivity.compressImage(this, imgUrl);
		}
		takeImg = getIntent().getBooleanExtra("takeImg", false);

		animation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_around_center_point);
		imgUri = Uri.parse(imgUrl);

		croppedImage = BitmapFactory.decodeFile(imgUri.getPath());
		// If the decode fails, the activity closes; the return is needed, or the size checks below
		// would use a null bitmap.
		if (croppedImage == null) {
			finish();
			return;
		}
		// screenHeight is reused as the target height. An 800×600 image becomes 1600×1300, and a
		// 600×800 one becomes 1400×1800, since the width always gains 800.
		if (croppedImage.getHeight() < croppedImage.getWidth()) {
			screenHeight = (croppedImage.getHeight() * 2) + 100;
		} else
			screenHeight = croppedImage.getHeight() + 1000;

		resized = Bitmap.createScaledBitmap(croppedImage,
				croppedImage.getWidth() + 800, screenHeight, true);
		cropImageView.setImageBitmap(resized);

		// The name is picked once per activity, from 100000 to 999999 plus ".png", so saving twice
		// overwrites the same file.
		fileName = ((int) (Math.random() * 900000)) + 100000 + ".png";
		ll_rotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
			}
		});
		ll_crop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hands the image to the external photo editor app, or offers to download it
				Intent editIntent = new Intent("com.bravedex.android.editor.APP_TWO");
				// A non-null launch intent means the editor package is installed. The image goes
				// to it under request code 0, which onActivityResult checks.
				Intent intent = getPackageManager().getLaunchIntentForPackage("com.bravedex.android.editor");
				if (intent != null) {

					editIntent.putExtra("imageUri", imgUrl);
					startActivityForResult(editIntent, 0);
				} else {

					AlertDialog.Builder alert = new AlertDialog.Builder(ImageCrop.this);
					alert.setMessage("In order to edit your image you need to install the photo editor");
					alert.setPositiveButton("Download App",new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The download link is built from the server base in
									// ConstantsData and opened in whatever app handles
									// ACTION_VIEW.
									String url = ConstantsData.server + "android/BirdsBeepPhotoEditor.apk";
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									startActivity(i);
									dialog.dismiss();
								}
							});
					alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show();
				}
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order matters: storeImage writes resized and sets tempPic, and the code
				// after it reads tempPic.
				resized = cropImageView.getCroppedImage();
				storeImage();
				if (takeImg) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", tempPic.toString());
					setResult(RESULT_OK, returnIntent);

				} else {
					// Removing and then inserting at the same index replaces the chosen image in
					// place and keeps the list's order.
					ImageSwitcherActivity.selectedImagesList
							.remove(ImageSwitcherActivity.imagePos);
					ImageSwitcherActivity.selectedImagesList.add(
							ImageSwitcherActivity.imagePos, tempPic.toString());
				}
				if(pd!=null&&pd.isShowing())pd.dismiss();
				finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void storeImage() {
		// The folder is created only when missing. A write failure is just printed, and tempPic
		// still points at the intended path.
		tempPic = new File(tempDir + "/" + fileName);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(tempPic);
			// PNG is lossless, so the quality value of 100 has no effect.
			resized.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit or another request code leaves the activity open. A successful edit
		// hands back the editor's "result" path in the same way a save would.
		if(requestCode==0 && resultCode==RESULT_OK){
			String result = data.getStringExtra("result");
			resized = cropImageView.getCroppedImage();
			
			if (takeImg) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", result);
				setResult(RESULT_OK, returnIntent);

			} else {
				ImageSwitcherActivity.selectedImagesList.remove(ImageSwitcherActivity.imagePos);
				ImageSwitcherActivity.selectedImagesList.add(ImageSwitcherActivity.imagePos, result);
			}
			finish();
		}
	};
}
