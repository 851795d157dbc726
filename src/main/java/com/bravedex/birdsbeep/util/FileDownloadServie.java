package com.bravedex.birdsbeep.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import com.bravedex.birdsbeep.database.DownloadFileDataSource;
import com.bravedex.birdsbeep.database.MessageDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the file of a received media message from "url" into the type's media folder, as
 * "birdsbeep/Birdsbeep <msgType>/<urlName>", where the chat rows open it. When it is complete the
 * message's media status becomes "1" and the setting download_complete<msgID> "1"; a cancel (the
 * setting msgID = "1") or a failure keeps no file and sets the download status back to "1".
 */
public class FileDownloadServie extends IntentService {

	public FileDownloadServie() {
		super("FileDownloadServie");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Keys both the cancel flag (setting msgID) and the completion flag.
		String msgID = intent.getStringExtra("msgID");
		// The folder name has a space between "Birdsbeep" and the type.
		File dir = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/Birdsbeep " + intent.getStringExtra("msgType"));
		File file = new File(dir, intent.getStringExtra("urlName"));
		// The IntentService handles one intent at a time on its worker thread, so downloads queue
		// up.
		if (download(intent.getStringExtra("url"), file, msgID)) {
			new MessageDataSource(this).updateMediaStatus(msgID, "1");
			Common.setSetting(this, "download_complete" + msgID, "1");
		} else {
			// Removes a partly written file; when no file was made, this only returns false.
			file.delete();
			new DownloadFileDataSource(this).chageDownloadStatusById(msgID, "1");
		}
		// Runs after success and after failure, so the chat shows either outcome.
		UploadService.refreshChat();
	}

	private boolean download(String url, File file, String msgID) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 gives up before a file is made.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// The result is ignored: when the folder can't be made, the FileOutputStream throws
			// and the download counts as failed.
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			try {
				while ((count = in.read(buffer)) != -1) {
					// Checked before each chunk of up to 8192 bytes; this return still closes both
					// streams in the finally block.
					if (Common.getSetting(this, msgID, "").equals("1")) {
						return false;
					}
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
