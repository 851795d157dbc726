package com.bravedex.birdsbeep.util;

import android.app.IntentService;
import android.content.Intent;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Brings the stickers up to date in the background: keeps the catalogue in "emoji.txt", where
 * the chat's sticker panel reads it (as StickerUpdateActivity does), downloads the active stickers
 * changed since the stored "updateDate" into the private "sticker" folder, then stores the
 * server's new date.
 */
public class StickerService extends IntentService {

	public StickerService() {
		super("StickerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// The catalogue is parsed before being written, so the file only ever holds a whole
			// JSON array. It is rewritten on each run.
			org.apache.commons.io.FileUtils.writeStringToFile(new File(getFilesDir(), "emoji.txt"),
					new JSONArray(IOUtils.toString(new URL(ConstantsData.GetSmileiesWithCategory), "UTF-8")).toString(), "UTF-8");
			// The default date is early, so the first run fetches every sticker.
			String date = Common.getSetting(this, "updateDate", "12/12/2012 00:00:00.223");
			JSONObject json = new JSONObject(IOUtils.toString(
					new URL(ConstantsData.updateStickers + "Date=" + URLEncoder.encode(date, "UTF-8")), "UTF-8"));
			JSONArray list = json.getJSONArray("Imagelist");
			File dir = getDir("sticker", MODE_PRIVATE);
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).getBoolean("Active")) {
					// Only the last path segment is kept, so each file goes straight into the
					// folder.
					String name = new File(list.getJSONObject(i).getString("ImageName")).getName();
					org.apache.commons.io.FileUtils.copyURLToFile(new URL(ConstantsData.fileUploadsmilies + name), new File(dir, name));
				}
			}
			// The date is stored only after every download has finished. Any failure keeps the old
			// date, so the next run fetches the stickers again.
			Common.setSetting(this, "updateDate", json.getString("UpdatedDate"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
