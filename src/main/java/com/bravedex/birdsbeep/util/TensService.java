/*
 * Deletes a message and its stored file ten seconds after an intent asks for it, then reports the
 * outcome by broadcast. onHandleIntent reads the "jid" and "file_name" extras and passes them
 * through an AsyncTask to the handler field, which calls callAsynchronousTask. That method
 * schedules a MyRunnable with a 10000 ms delay. The runnable deletes the message whose id is the
 * "jid" value, and only when exactly one row is removed does it also delete the named file under
 * the external storage folder. BROADCAST_ACTION carries "result" as "done" or as a not-deleted
 * message.
 */
package com.bravedex.birdsbeep.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.bravedex.birdsbeep.database.MessageDataSource;

import java.io.File;
import java.util.Timer;

public class TensService extends IntentService {
	MessageDataSource dataSource;
	Context ctx;
	public static final String BROADCAST_ACTION = "tensservice";
	String jid = "", file_name = "";
	public static int time = 0;
	Handler handler = new Handler();

	public TensService() {
		super("TensService");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("TensService", "STARTEDDDD");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("TensService", "SERVICE DESTROY");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		ctx=this;

		dataSource = new MessageDataSource(getApplicationContext());
		jid = intent.getStringExtra("jid");
		file_name = intent.getStringExtra("file_name");

		 new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(final String... params) {
				// The handler field is created when the service is constructed, which is on the
				// main thread. The work therefore leaves the AsyncTask thread, and the Handler
				// made in callAsynchronousTask is also on the main looper.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callAsynchronousTask(params[0], params[1]);

					}
				});
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				/* no-op */
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jid, file_name);

	}

	public void callAsynchronousTask(String msgId, String fileName) {
		
		Handler handler = new Handler();
		Timer timer = new Timer();
		handler.postDelayed(new MyRunnable(msgId, fileName, timer), 10000);
	}

	public class MyRunnable implements Runnable {

		Timer timer;
		String id;
		String data;

		public MyRunnable(String id, String data, Timer timer) {
			this.id = id;
			this.data = data;
			this.timer = timer;
		}

		public void run() {
			timer.cancel();
			try {

				if (dataSource.deleteMsg(id, "") == 1) {

					String tensPath = Environment.getExternalStorageDirectory()
							.toString()
							+ "/birdsbeep/Birdsbeep tens/"
							+ data;
					File file = new File(tensPath);
					if (file.exists()) {
						file.delete();
					}
					Intent intent = new Intent(
							TensService.BROADCAST_ACTION);
					intent.putExtra("result","done");
					sendBroadcast(intent);
				} else {

					System.out.println(" Tens File Not deleted with :::::"
							+ id);
					Intent intent = new Intent(
							TensService.BROADCAST_ACTION);
					intent.putExtra("result","Tens File Not deleted with ::::"
					+ id);
					sendBroadcast(intent);
				}
			} catch (Exception e) {

			}

		}
	}

}
