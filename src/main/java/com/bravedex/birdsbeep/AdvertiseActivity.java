/*
 * Runs an advertisement slideshow screen with a side settings drawer and an unread-message badge.
 * onCreate wires up the drawer, the badge receiver and the settings button, fetches the ad list
 * for the stored city, and starts a timer that advances the ViewPager every five seconds. The
 * fetch callback fills advertizeList, which the adapter, the page listener and the timer all read.
 * Reaching the last page triggers a fresh fetch that resets the pager to page 0. onResume
 * refreshes the badge and registers the receiver, and onDestroy stops the timer and unregisters
 * that receiver.
 */
package com.bravedex.birdsbeep;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bravedex.birdsbeep.adapter.SlideShowAdapter;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.util.BadgeView;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.GPSTracker;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertiseActivity extends com.bravedex.birdsbeep.util.Common {

	DrawerLayout dLayout;
	LinearLayout leftDrawer;
	private ActionBarDrawerToggle mDrawerToggle;
	private FrameLayout frame;
	Context ctx = null;
	boolean settingFlag;

	/**
	 * Start offset for the slide animation used before API 11, kept from one slide event to the
	 * next.
	 */
	private float lastTranslate = 0.0f;
	public static final String PROFILEIMAGE = "user.jpg";

	ViewPager gallery = null;
	private ProgressDialog pDialog = null;
	SlideShowAdapter adp = null;
	public ArrayList<HashMap<String, String>> advertizeList = new ArrayList<HashMap<String, String>>();

	private int index = 0;
	boolean playing = false;
	Timer timer = null;
	MyTimerTask task = null;
	/**
	 * Static, so every instance shares it, and each onCreate replaces it.
	 */
	public static AQuery aq = null;

	SharedPreferences pref = null;

	private File mFileTemp = null;
	TextView advertTitle = null;
	Activity activity = null;
	public Bitmap myBitmap = null;
	TextView target = null;

	BadgeView badge = null;
	MessageDataSource msgSource = null;
	public BroadcastReceiver badgecountorReciever = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		settingFlag = true;
		overrideFonts(this, ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0));

		dLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		frame = (FrameLayout) findViewById(R.id.content_frame);
		leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
		msgSource = new MessageDataSource(getApplicationContext());

		mDrawerToggle = new ActionBarDrawerToggle(AdvertiseActivity.this,
				dLayout, R.drawable.ic_launcher, R.string.app_name,
				R.string.app_name) {
			@SuppressLint("NewApi")
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Pushes the content sideways by the open part of the drawer: with a 300 px drawer
				// at offset 0.5, the frame moves 150 px.
				float moveFactor = (leftDrawer.getWidth() * slideOffset);
				if (Build.VERSION.SDK_INT >= 11) {
					frame.setTranslationX(moveFactor);
				} else {
					// Older devices lack setTranslationX, so a zero-length animation from the last
					// position, with fillAfter set, leaves the frame at the new offset.
					// lastTranslate keeps that offset as the next start.
					TranslateAnimation anim = new TranslateAnimation(
							lastTranslate, moveFactor, 0.0f, 0.0f);
					anim.setDuration(0);
					anim.setFillAfter(true);
					frame.startAnimation(anim);

					lastTranslate = moveFactor;
				}

			}
		};

		dLayout.setDrawerListener(mDrawerToggle);
		gallery = (ViewPager) findViewById(R.id.gallery);
		advertTitle = (TextView) findViewById(R.id.date);

		Button promotionBtn = (Button) findViewById(R.id.promotionBtn);
		promotionBtn.setBackgroundResource(R.drawable.advertise_active);
		promotionBtn.setClickable(false);

		ctx = this;
		activity = this;

		// Badge Image
		target = (TextView) findViewById(R.id.badgeText);
		badge = new BadgeView(this, target);

		// Each "badgeCount" broadcast re-reads the unread total for the stored user and redraws
		// the badge.
		badgecountorReciever = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				msgSource = new MessageDataSource(getApplicationContext());
				int unread = msgSource.getTotalCount(Common.getSetting(ctx,
						"user", ""));
				setBadge(target, badge, "" + unread, 4);
			}
		};

		aq = new AQuery(activity);
		mapSettingScreen(ctx);

		findViewById(R.id.llayout_seetingbtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dLayout.openDrawer(leftDrawer);

						ImageView birdAlubum = (ImageView) dLayout
								.findViewById(R.id.birdAlbum);
						// A setting of "0" hides the marker and any other value shows it, and the
						// same rule applies to both icons.
						if (Common.getSetting(ctx, "commentNotification", "0")
								.equalsIgnoreCase("0"))
							birdAlubum.setVisibility(View.GONE);
						else
							birdAlubum.setVisibility(View.VISIBLE);

						ImageView birdParent = (ImageView) dLayout
								.findViewById(R.id.birdParent);
						if (Common.getSetting(ctx, "JuniorAcceptNotification",
								"0").equalsIgnoreCase("0"))
							birdParent.setVisibility(View.GONE);
						else
							birdParent.setVisibility(View.VISIBLE);

					}
				});

		getAdvertismentFromServer();

		gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				try {
					HashMap<String, String> jo = advertizeList.get(index);
					// Keeps the caption in step with the shown ad. An index outside the list
					// throws, and the exception is only printed.
					advertTitle.setText(jo.get("AdvertTitle").toString());
					
					Log.e("index size.........", " i,magelist size"
							+ advertizeList.size() + "AdvertTitle :"
							+ jo.get("AdvertTitle").toString() + " index :"
							+ index);
					
					// Selecting the last ad fetches the list again. On success the callback
					// rebuilds the adapter and jumps back to the first page.
					if(index == advertizeList.size()-1){
						
						getAdvertismentFromServer();
						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Ticks start at once and repeat every 5000 ms on the timer's own thread.
		if (!playing) {
			task = new MyTimerTask();
			timer = new Timer();
			timer.scheduleAtFixedRate(task, 0, 5000);
			playing = true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		setSettingList();

		getProfile();

		msgSource = new MessageDataSource(getApplicationContext());
		// The count is read here so the badge is right even before any broadcast arrives.
		int unread = msgSource.getTotalCount(Common.getSetting(ctx, "user",
				""));
		setBadge(target, badge, "" + unread, 4);
		registerReceiver(badgecountorReciever, new IntentFilter("badgeCount"));

		if (!getSetting(ctx, "myAddress", "").equals("")) {
			String s = ctx.getString(R.string.location) + ": ";
			String location_add = "<font color='#EE0000'>"
					+ getSetting(ctx, "myAddress", "") + "</font>";

			location_add = location_add.substring(0, 1).toUpperCase()
					+ location_add.substring(1);

		}
	}

	private void getAdvertismentFromServer() {

		// A new dialog is made for each request, and AQuery shows it while the request runs and
		// hides it afterwards.
		pDialog = new ProgressDialog(ctx);
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);

		GPSTracker gps = new GPSTracker(this);

		// The first check offers the location settings. The second, still false right after, shows
		// a toast and skips the fetch, so ads load only with location on and a network present.
		if (!gps.canGetLocation()) {
			gps.showSettingsAlert();
		}
		if (!gps.canGetLocation()) {
			ToastUtil.ToastCenter(ctx,
					ctx.getResources().getString(R.string.enablegps));
		} else {
			if (checkNetwork(this)) {
				String city = Common.getSetting(ctx, "cityName", "");
				// The stored city name goes straight after "State=".
				String url = ConstantsData.getAdvertisment + "State=" + city;
				AQuery mAq = aq.progress(pDialog);
				mAq.ajax(url, JSONArray.class,
						new AjaxCallback<JSONArray>() {
							public void callback(String url, JSONArray json,
									AjaxStatus status) {

								Log.d("ERROR RESPONSE",
										"" + status.getError());

								// A null array, as on a failed request, leaves the current list
								// and pages as they are.
								if (json != null) {
									try {
										// Each response replaces the list. A missing key makes
										// JSONObject.get throw, which leaves the list partly
										// filled and the old adapter in place.
										advertizeList.clear();

										for (int i = 0; i < json.length(); i++) {

											JSONObject jObj = json
													.getJSONObject(i);

											HashMap<String, String> map = new HashMap<String, String>();
											map.put("AdvertTitle",
													jObj.get("AdvertTitle")
															.toString());
											map.put("ImageUrl", jObj
													.get("ImageUrl").toString());
											map.put("RedirectUrl",
													jObj.get("RedirectUrl")
															.toString());
											map.put("ClickUrl", jObj
													.get("ClickUrl").toString());

											advertizeList.add(map);

										}

										adp = new SlideShowAdapter(ctx,
												advertizeList, activity);
										gallery.setAdapter(adp);
										// Restarting at 0 keeps the timer's index in line with the
										// page now shown.
										index = 0;
										gallery.setCurrentItem(index, false);

										// An empty array makes get(0) throw after the new, empty
										// adapter is already set, and the catch below only prints
										// the error.
										HashMap<String, String> jo = advertizeList
												.get(0);

										advertTitle.setText(jo.get(
												"AdvertTitle").toString());

										adp.notifyDataSetChanged();
									} catch (Exception e) {
										try {

											e.printStackTrace();

										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
								}

							}
						});
			} else {
				ToastUtil.ToastCenter(ctx,
						ctx.getResources().getString(R.string.nointernet));
			}
		}

	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {

			// Counts up to the list size before wrapping: with 3 ads the index goes 1, 2, 3, then
			// 0.
			if (index < advertizeList.size()) {
				index++;
			} else {
				index = 0;
			}

			// ViewPager may only be touched on the UI thread, hence the hop from the timer thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gallery.setCurrentItem(index, true);
				}
			});
		}
	}

	/**
	 * Downloads an image on a new thread and decodes it into myBitmap. On an IOException myBitmap
	 * keeps its old value, and a stream that cannot be decoded yields null.
	 */
	public void getImage(final String _url) {

		Thread requestThread = new Thread(new Runnable() {
			public void run() {

				try {
					URL url = new URL(_url);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					myBitmap = BitmapFactory.decodeStream(input);

					AdvertiseActivity.this.runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
		requestThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timer.cancel lets a tick that is already running finish but runs no more.
		if (timer != null)
			timer.cancel();
		playing = false;

		if (badgecountorReciever != null)
			unregisterReceiver(badgecountorReciever);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Only a live connection makes leaving the screen update the status, using the stored
		// message_status, which defaults to "Available".
		if (MyService.connection != null) {
			if (MyService.connection.isConnected()) {
				Common.setStatusMessageAndUnavaible(ctx, Common.getSetting(ctx,
						"message_status", "Available"));
			}
		}
	}
}
