package com.bravedex.birdsbeep.util;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Brings the stickers up to date in the background: downloads the active stickers changed
 * since the stored "updateDate" into the private "sticker" folder, then stores the server's
 * new date.
 */
public class StickerService extends IntentService {

	public StickerService() {
		super("StickerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String date = Common.getSetting(this, "updateDate", "12/12/2012 00:00:00.223");
			InputStream in = new URL(ConstantsData.updateStickers + "Date=" + URLEncoder.encode(date, "UTF-8")).openStream();
			JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			JSONArray list = json.getJSONArray("Imagelist");
			File dir = getDir("sticker", MODE_PRIVATE);
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).getBoolean("Active")) {
					String name = new File(list.getJSONObject(i).getString("ImageName")).getName();
					in = new URL(ConstantsData.fileUploadsmilies + name).openStream();
					OutputStream out = new FileOutputStream(new File(dir, name));
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					FileUtils.close(in);
					FileUtils.close(out);
				}
			}
			Common.setSetting(this, "updateDate", json.getString("UpdatedDate"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
