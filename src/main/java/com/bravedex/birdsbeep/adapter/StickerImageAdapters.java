/*
 * Fills a grid with sticker images whose file names are the values of mThumbIds. Each cell tries
 * three sources in order: a copy in the app's private "sticker" directory, then a bundled drawable
 * listed in FragmentSticker.defaultSticker under the name without its extension, then the remote
 * file at ConstantsData.fileUploadsmilies plus the name. A remote sticker is shown through Picasso
 * and saved to the sticker directory by a background task, so later binds find the local copy.
 * Each cell's tag holds the sticker name, without its extension for bundled stickers.
 */
package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bravedex.birdsbeep.FragmentSticker;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.FileUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class StickerImageAdapters extends BaseAdapter {
	private Context mContext;
	public HashMap<String, String> mThumbIds = new HashMap<String, String>();

	// Constructor
	public StickerImageAdapters(Context c, HashMap<String, String> mThumbIds11) {
		// clear() acts on the field's own initial empty map before it is replaced, so the caller's
		// map is not emptied.
		mThumbIds.clear();
		mThumbIds = mThumbIds11;
		mContext = c;
	}

	@Override
	public int getCount() {
		return mThumbIds.size();
	}

	@Override
	public Object getItem(int position) {
		return mThumbIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// create a new ImageView for each item referenced by the Adapter
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is built on every call, and convertView is never reused.
		ImageView imageView = new ImageView(mContext);

		// Positions index a fresh copy of the map's values in HashMap iteration order, which is
		// not insertion order. That order stays fixed only while the map is unchanged.
		ArrayList<String> list = new ArrayList<String>(mThumbIds.values());

		final String value = list.get(position);
		Log.d("valueeeee", "" + value);
		String fileName = value;

		// Create imageDir
		File dir = mContext.getDir("sticker", Context.MODE_PRIVATE);
		File file = new File(dir, fileName);

		if (file.exists()) {
			Picasso.with(mContext).load(file).into(imageView);

			imageView.setTag(""+value);
		} else {
			Log.d("values in else", "" + value);
			// From here on each name must contain a "."; without one, lastIndexOf returns -1 and
			// substring throws out of getView.
			Log.d("values in else", "" + value.substring(0, value.lastIndexOf(".")));

			if (FragmentSticker.defaultSticker.get(value.substring(0, value.lastIndexOf("."))) != null) {
				int val  = FragmentSticker.defaultSticker.get(value.substring(0, value.lastIndexOf("."))).intValue();
				Picasso.with(mContext).load(val).into(imageView);

				imageView.setTag(""+ value.substring(0, value.lastIndexOf(".")));
			} else {
				// show the remote sticker resized while it is downloaded
				Picasso.with(mContext)
						.load(ConstantsData.fileUploadsmilies + value)
						.resize(50, 50).placeholder(R.drawable.loading)
						.into(imageView, new Callback() {
									@Override
									public void onSuccess() {

									}

									@Override
									public void onError() {

									}
								});
				imageView.setTag(""+value);

				// Each bind of a sticker that is neither local nor bundled starts another download
				// until one finishes writing the file. The returned File is ignored.
				new AsyncTask<String, String, String>() {
					@Override
					protected String doInBackground(String... params) {
						downloadImage(params[0], params[1]);

						return null;
					}

				}.execute(
						(ConstantsData.fileUploadsmilies + value),
						value);

			}
		}
		// Cells are fixed at 120 by 120 pixels and cropped to fill.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(new AbsListView.LayoutParams(120, 120));
		return imageView;
	}

	/**
	 * Returns null when offline or on failure; a failed write removes the partial file.
	 */
	private File downloadImage(String URL, String image_name) {
		Log.e("URLSSSSS", URL + "");

		InputStream in = null;
		BufferedOutputStream out = null;
		File file1 = null;
		try {
			// The whole fetch is skipped when no connected network is active.
			if (checkNetwork() == true) {
				URL url = new URL(URL);
				URLConnection conection = url.openConnection();
				// getting file length
				conection.getContentLength();

				// input stream to read file - with 8k buffer
				in = new BufferedInputStream(url.openStream());

				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				out = new BufferedOutputStream(dataStream);

				File wallpaperDirectory = mContext
						.getDir("sticker", Context.MODE_PRIVATE);
				// have the object build the directory structure, if needed.

				final File file;
				FileOutputStream f;

				// Both branches create the same file. The first one only makes the directory
				// before doing so.
				if (!wallpaperDirectory.exists()) {
					wallpaperDirectory.mkdir();

					file = new File(wallpaperDirectory, image_name);
					// The name is rejected before any file is opened when it resolves outside the
					// sticker directory. file1 is still null at that point, so the catch deletes
					// nothing.
					if (!isInsideDirectory(wallpaperDirectory, file)) {
						throw new IOException("Invalid sticker name: " + image_name);
					}
					file1 = file;
					f = new FileOutputStream(file);
				} else {
					file = new File(wallpaperDirectory, image_name);
					if (!isInsideDirectory(wallpaperDirectory, file)) {
						throw new IOException("Invalid sticker name: " + image_name);
					}
					file1 = file;
					f = new FileOutputStream(file);
				}

				byte data[] = new byte[1024];

				// writing data to file
				int count;
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while ((count = in.read(data)) != -1) {
					f.write(data, 0, count);
				}

				// flushing output
				f.flush();
				// closing streams
				f.close();

			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A failure after the file was opened deletes the partial file, so getView will not
			// later find and load a truncated sticker.
			if (file1 != null) {
				file1.delete();
				file1 = null;
			}
		} finally {

			FileUtils.close(in);
			FileUtils.close(out);

		}
		return file1;
	}

	/**
	 * Compares canonical paths, which resolve ".." and links, against the directory path plus a
	 * trailing separator. In directory /d/sticker the name "../x.png" becomes /d/x.png and fails.
	 * The separator also stops a sibling such as /d/sticker2 from passing the prefix test.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Returns true only when an active network exists and is connected.
	 */
	public boolean checkNetwork() {
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}

		else {
			return false;
		}

	}
}
