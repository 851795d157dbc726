package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Stand-in for the simple-crop-image library's CropImage activity: shows the image at IMAGE_PATH;
 * "Save" crops the largest centred region of the ASPECT_X:ASPECT_Y ratio (the whole image when no
 * ratio is given), writes it over the file and finishes with RESULT_OK and IMAGE_PATH set to the
 * written file; "Cancel", Back or an unreadable image finish with RESULT_CANCELED. SCALE is taken
 * but, with no output size asked for, changes nothing.
 */
public class CropImage extends Activity {
	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";
	private static final String TAG = "CropImage";
	private static final int MAX_SIDE = 2048;

	private Bitmap bitmap;
	private String outputPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String imagePath = getIntent().getStringExtra(IMAGE_PATH);
		outputPath = imagePath;
		// ProfileActivity crops a gallery file: it marks this with "IsProfileActivity" and passes
		// its own file, which it reads the result from, under an empty key.
		if (getIntent().getBooleanExtra("IsProfileActivity", false) && getIntent().getStringExtra("") != null) {
			outputPath = getIntent().getStringExtra("");
		}
		bitmap = imagePath != null ? decode(imagePath) : null;
		if (bitmap == null) {
			Log.e(TAG, "cannot read image " + imagePath);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(bitmap);
		root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setText("Save");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	/** Decodes the file, halving its size until no side is over MAX_SIDE. */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The crop is always the centred region, unlike the library's CropImage, where the user drags
	 * and resizes the crop box before saving.
	 */
	private void save() {
		int aspectX = getIntent().getIntExtra(ASPECT_X, 0);
		int aspectY = getIntent().getIntExtra(ASPECT_Y, 0);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			if ((long) width * aspectY > (long) height * aspectX) {
				width = Math.max(1, height * aspectX / aspectY);
			} else {
				height = Math.max(1, width * aspectY / aspectX);
			}
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
				(bitmap.getHeight() - height) / 2, width, height);
		Bitmap.CompressFormat format = outputPath.toLowerCase(Locale.US).endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (FileOutputStream out = new FileOutputStream(outputPath)) {
			cropped.compress(format, 90, out);
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + outputPath, e);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, outputPath));
		finish();
	}
}
