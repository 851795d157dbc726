package com.bravedex.birdsbeep.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bravedex.birdsbeep.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from the web in image views: each is fetched once into the app's cache folder
 * and kept in memory, scaled down, and shown in the view that last asked for it.
 */
public class ImageLoader {

	/**
	 * The target width and height given to the scaled decode.
	 */
	private static final int REQUIRED_SIZE = 100;
	/**
	 * Shared by all loaders and never emptied: each picture shown stays in memory for the life of
	 * the process.
	 */
	private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * At most three fetches at once across the whole app.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Weak keys let views that are gone be collected; each value is the last url that view asked
	 * for.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so a slower load of an earlier url won't replace this
		// picture.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// A load that fails leaves this placeholder.
		imageView.setImageResource(R.drawable.no_image);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded == null) {
					return;
				}
				// Two requests for the same url made before the first one ends fetch it twice.
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// the view may have been reused for another picture meanwhile
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// The file is named by the url's hashCode, so the same url always finds the same file.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap cached = decodeFile(f);
		if (cached != null) {
			return cached;
		}
		try {
			// On failure the partial file is deleted, so a later call fetches again.
			FileUtils.copyURLToFile(new URL(url), f);
			return decodeFile(f);
		} catch (Exception e) {
			e.printStackTrace();
			f.delete();
			return null;
		}
	}

	/** The picture in the file, halved until it is just over 100 pixels a side; null if unreadable. */
	public Bitmap decodeFile(File f) {
		return f.exists() ? UploadService.decodeScaledBitmapFromSdCard(f.getPath(), REQUIRED_SIZE, REQUIRED_SIZE) : null;
	}
}
