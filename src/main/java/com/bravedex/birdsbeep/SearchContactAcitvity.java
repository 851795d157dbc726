/*
 * Shows the user's contacts in a searchable list with a letter index, and switches between two
 * modes: users from the local users database who also match an address-book entry, and every
 * address-book contact. getContacts and getAllContacts both refill the shared NAMESS list of
 * string maps, sort it and bind a new StandardArrayAdapter over it. Typing in the search box runs
 * MyFilter, which narrows NAMESS by name prefix and swaps in a new adapter. Receivers registered
 * in onResume and unregistered in onDestroy reload the list or refresh the unread badge when
 * broadcasts arrive. Tapping a row opens UserContactInfo with parts of the row's packed "name"
 * value, and onResume also starts SynchService once contacts permission is granted.
 */
package com.bravedex.birdsbeep;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.BadgeView;
import com.bravedex.birdsbeep.util.BirdsBeepService;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.Foreground;
import com.bravedex.birdsbeep.util.ImageLoadingUtils;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.StringMatcher;
import com.bravedex.birdsbeep.util.SynchService;
import com.bravedex.birdsbeep.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

/**
 * Relies on Common for settings lookups, font, badge and network helpers, which are called here
 * either as inherited methods or as static ones.
 */
public class SearchContactAcitvity extends Common
{
	/**
	 * Bitmap cache bounded by bytes rather than entries, because sizeOf reports each bitmap's byte
	 * size; the adapter reads and writes it through addBitmapToMemoryCache and
	 * getBitmapFromMemCache.
	 */
	private LruCache<String, Bitmap> memoryCache;
	EditText search;
	TextView	all;
	TextView	bbt;
	private IndexableListView listView;
	/**
	 * Static, and replaced each time the list is reloaded or filtered, so receivers and the row
	 * click handler always go through whichever adapter is currently bound.
	 */
	public static StandardArrayAdapter arrayAdapter;
	public BroadcastReceiver preseReciever;
	public BroadcastReceiver badgecountorReciever;
	public BroadcastReceiver contactReciever;
	
	
	// variables for drawer slide effect
	private FrameLayout frame;
	/**
	 * Start offset of the next zero-length translate animation on older platforms, so each slide
	 * step continues from where the last one left the frame.
	 */
	private float lastTranslate = 0.0f;
	
	// variables for side index

	ProgressBar contactProgress;

	LinearLayout sideIndex;
	TextView latter_txt;
	
	SharedPreferences pref;
	/**
	 * Pixel height of the side index strip, captured once the window has focus and the layout is
	 * measured; displayListItem divides it by sideIndexSize.
	 */
	private int sideIndexHeight;
	/**
	 * Each entry is an Object[] pair: the index letter as a String and the list position to scroll
	 * to as an Integer.
	 */
	private ArrayList<Object[]> sideIndexList = new ArrayList<Object[]>();
	UsersDataSource dataSource;
	
	public static ArrayList<String> PHOTOS = new ArrayList<String>();
	private File mFileTemp;
	
	@SuppressLint("UseSparseArrays") 
	HashMap<Integer, String> map = new HashMap<Integer, String>();
	/**
	 * Backing list for the adapters; each map holds at least name, number, type, isBirdsBeep,
	 * originalNumber and status. Adapters keep a reference to this same list object, so clearing
	 * it also empties the bound adapter.
	 */
	private ArrayList<HashMap<String, String>> NAMESS = new ArrayList<HashMap<String, String>>();
	
	Context ctx;
	private int sideIndexSize;
	/**
	 * Re-runs the filter after each edit; MyFilter reads the search box directly, and its
	 * publishResults replaces the static arrayAdapter, so the throwaway adapter created here only
	 * supplies the filter.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher()
	{
		public void afterTextChanged(Editable s)
		{
			new StandardArrayAdapter(NAMESS).getFilter().filter(s.toString());
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{}
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{}
		
		
		
	};

	DrawerLayout dLayout;
	boolean flag = false;
	private ActionBarDrawerToggle mDrawerToggle;
	TextView target = null;
	BadgeView badge = null;
	MessageDataSource msgSource = null;
	
	
	LinearLayout leftDrawer;
	ProgressDialog pd;
	
	Runnable fitsOnScreen = new Runnable()
	{
		@Override
		public void run() {
		// Hides the side index when the last row is visible and its bottom lies within the list's
		// height, meaning the whole list already fits without scrolling.
		if( listView != null && listView.getCount() > 0) {
			int last = listView.getLastVisiblePosition();
			if(last == listView.getCount()-1 && listView.getChildAt(last).getBottom() <= listView.getHeight()){
				sideIndex.setVisibility(View.GONE);
			} else{
				sideIndex.setVisibility(View.VISIBLE);
			}
		} 
		
	};
	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_contact_list);

		overrideFonts(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		
		contactProgress=(ProgressBar)findViewById(R.id.progressBar1);
		addButton=(ImageButton)findViewById(R.id.addContact);

		// While the sync service flag is set, the add button is hidden and a spinner is shown;
		// contactReciever reverses this when its broadcast carries a non-empty "update" extra.
		if(BirdsBeepService.isBirdsBeepService){
			addButton.setVisibility(View.GONE);
			contactProgress.setVisibility(View.VISIBLE);
		}
		
		dataSource = new UsersDataSource(getApplicationContext());
		dLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		
		frame = (FrameLayout)findViewById(R.id.content_frame);
		leftDrawer =(LinearLayout)findViewById(R.id.left_drawer);
		// On a "presence" broadcast, notifies the current adapter and then rebuilds the
		// registered-users list so presence LEDs and status texts are drawn again.
		preseReciever=new BroadcastReceiver()
		{
			
			@Override
			public void onReceive(Context context, Intent intent)
			{
				arrayAdapter.notifyDataSetChanged();
				getContacts();
					
			
			}
		};
		badgecountorReciever=new BroadcastReceiver()
		{
			
			@Override
			public void onReceive(Context context, Intent intent)
			{
				
				// Recounts unread messages for the stored "user" setting and shows the total on
				// the badge attached to the target view.
				msgSource = new MessageDataSource(getApplicationContext());
				int unread=msgSource.getTotalCount(Common.getSetting(ctx, "user", ""));
				setBadge(target, badge, unread+"", 2);
				
			}
		};
		contactReciever= new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// The "update" extra must be present, since equals is called on it. An empty value
				// reloads the list, and any other value ends the in-progress state by showing the
				// add button, hiding the spinner and clearing the service flag.
				String increment = intent.getStringExtra("update");
				if(increment.equals("")){
					arrayAdapter.notifyDataSetChanged();
					getContacts();
				}else{
					addButton.setVisibility(View.VISIBLE);
					contactProgress.setVisibility(View.GONE);
					BirdsBeepService.isBirdsBeepService=false;
				}
			}
		};
		
		// 60 MiB cap measured in bytes. For example, a 200x200 ARGB_8888 bitmap counts as
		// 200*200*4 = 160,000 bytes, and on older platforms getRowBytes (800) * getHeight (200)
		// gives the same figure.
		int cacheSize = 1024 * 1024 * 60;
		 memoryCache = new LruCache<String, Bitmap>(cacheSize) 
		   {

			   
			   @SuppressLint("NewApi")
			   	@Override
			   protected int sizeOf(String key, Bitmap value) {
				   // The cache size will be measured in bytes rather than number
			  // of items.
				        
				   if(Build.VERSION.SDK_INT >= 12) {
					   return value.getByteCount();
					} else { 
				        return value.getRowBytes() * value.getHeight();
					}
					  
				   }
		   };
		 
		
		mDrawerToggle = new ActionBarDrawerToggle(this, dLayout, R.drawable.ic_launcher, R.string.app_name, R.string.app_name)
		{
			
			@SuppressLint("NewApi")
			public void onDrawerSlide(View drawerView, float slideOffset)
			{
				// Shifts the content by the visible part of the drawer; with a 300 px drawer at
				// slideOffset 0.5 the frame moves 150 px, so the content edge follows the drawer.
				float moveFactor = (leftDrawer.getWidth() * slideOffset);
				 if(Build.VERSION.SDK_INT>=11)
				 {
				
				   frame.setTranslationX(moveFactor);
						}
						else
						{
				
							// Older platforms lack setTranslationX, so a zero-duration animation
							// with fillAfter holds the frame at the new offset, starting from
							// lastTranslate.
							TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
					        anim.setDuration(0);
					        anim.setFillAfter(true);
					        frame.startAnimation(anim);
					
					        lastTranslate = moveFactor;
				
						}
			}
			
		};
		dLayout.setDrawerListener(mDrawerToggle);
		
		ctx=this;
		target=(TextView)findViewById(R.id.badgeText);
		badge = new BadgeView(this, target);
		
		bbt=(TextView)findViewById(R.id.bbt);
		all=(TextView)findViewById(R.id.all);
		
		search = (EditText)findViewById(R.id.search_query);
		search.addTextChangedListener(filterTextWatcher);
		listView = (IndexableListView)findViewById(R.id.section_list_view);
		
		Utility.setListViewHeightBasedOnChildren(listView);    
		
		Button contactBtn=(Button)findViewById(R.id.contactBtn);
		contactBtn.setBackgroundResource(R.drawable.contact_active);
		contactBtn.setClickable(false);
		
		sideIndex = (LinearLayout)findViewById(R.id.list_index);
		sideIndex.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rectangle_shape));
		sideIndex.setOnTouchListener(new Indextouch());

		
		
		mapSettingScreen(ctx);
		
		
		LinearLayout llayout_seetingbtn = (LinearLayout) findViewById(R.id.llayout_seetingbtn);
		llayout_seetingbtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Opening the drawer also refreshes its two notification markers: a setting value
				// of "0" (the default) hides each marker, and any other value shows it.
				dLayout.openDrawer(leftDrawer);
				
				ImageView birdAlubum=(ImageView)dLayout.findViewById(R.id.birdAlbum);
				if(getSetting(ctx, "commentNotification", "0").equalsIgnoreCase("0"))
				{
					birdAlubum.setVisibility(View.GONE);
				}
				else
				{
					birdAlubum.setVisibility(View.VISIBLE);
				}
				ImageView birdParent=(ImageView)dLayout.findViewById(R.id.birdParent);
				if(getSetting(ctx, "JuniorAcceptNotification", "0").equalsIgnoreCase("0"))
				{
					birdParent.setVisibility(View.GONE);
				}
				else
				{
					birdParent.setVisibility(View.VISIBLE);
				}
				
				
			}
		});
	
			// Initial load uses the registered-users mode, which matches the active tab
			// backgrounds that getContacts sets.
			getContacts();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							// The tapped row's visible icon decides the path: registered users get
							// an image byte array and type "birdsbeep", plain contacts get the raw
							// image string and type "contact".
							HashMap<String,String>names= new HashMap<String, String>();
					 		names = (HashMap<String, String>) arrayAdapter.getItem(position);
					 		ImageView icon = (ImageView) view.findViewById(R.id.img_isBirdsBeep);
					 		// Per-number image is stored in settings under "<number>_images" as a
					 		// Base64 string; an empty string means no image.
					 		String image = Common.getSetting(SearchContactAcitvity.this, names.get("number")+"_images", "");
					 		if(icon.getVisibility()==View.VISIBLE){
					 			byte[] b =null;
					 			if(!image.equals(""))
					 			{
					 				int scale = 1;
				                
					 				BitmapFactory.Options o2 = new BitmapFactory.Options();
		  				
					 				BitmapFactory.Options o = new BitmapFactory.Options();
					 				o.inJustDecodeBounds = true;
					 				while (o.outWidth / scale/2 >= 70 && o.outHeight / scale/2 >= 70)
					 				{
					 					scale *= 2;
					 				}
					 				o2.inSampleSize = scale;
					 				// Decodes the stored Base64 into a bitmap, scales it to 200 dp
					 				// high and re-encodes it to bytes; if the bitmap fails to
					 				// decode, the raw decoded bytes are still sent.
					 				b = Base64.decode(image, Base64.DEFAULT);
					 				if(b != null)
					 				{
					 					Bitmap bmp = BitmapFactory.decodeByteArray(b,0,b.length,o2);
					 					if(bmp != null)
					 					{
					 						bmp = SearchContactAcitvity.scaleDownBitmap(bmp, 200, SearchContactAcitvity.this);
							                b = Common.getBytesFromBitmap(bmp);
					 					}
					 				}
					 			}
					 			
					 			Intent intent = new Intent(SearchContactAcitvity.this, UserContactInfo.class);
					 			// Field 0 is the display name and field 1 is the middle packed
					 			// value, either a full JID or a bare number depending on how the
					 			// row was built.
					 			String[] nu=splitPackedName(names.get("name"));
					 			intent.putExtra("UserName", nu[0]);
					 			intent.putExtra("contactNo", nu[1]);
					 			intent.putExtra("originalNumber", names.get("originalNumber"));
					 			intent.putExtra("chat_type", "chat");
					 			if(b != null)
					 			{
					 				intent.putExtra("contactId", b);
					 				Log.e("bytearray", b+"");
					 			}
					 			intent.putExtra("type", "birdsbeep");
							
					 			startActivity(intent);
					 			overridePendingTransition(0, 0);
					 		}else{
					 			
					 			// Plain address-book rows pass the stored image string itself
					 			// under "contactId", not decoded bytes.
					 			Intent intent = new Intent(SearchContactAcitvity.this, UserContactInfo.class);
					 			String[] nu=splitPackedName(names.get("name"));
					 			intent.putExtra("UserName", nu[0]);
					 			intent.putExtra("contactNo", nu[1]);
					 			intent.putExtra("originalNumber", names.get("originalNumber"));
					 			intent.putExtra("contactId", image);
					 			intent.putExtra("type", "contact");
								intent.putExtra("chat_type", "chat");
								
					 			startActivity(intent);
					 			overridePendingTransition(0, 0);
					 		}
					 		
						}
					});
	
	}
	
	
	// Splits the packed "name" value from its end, so commas inside the display name stay in field 0.
	public static String[] splitPackedName(String packed) {
		// Needs at least two commas; with only one, mid is -1 and substring throws. Example: "Ann,
		// B,123@h,123" gives last before "123" and mid before "123@h", so the result is ["Ann, B",
		// "123@h", "123"].
		int last = packed.lastIndexOf(',');
		int mid = packed.lastIndexOf(',', last - 1);
		return new String[] { packed.substring(0, mid), packed.substring(mid + 1, last), packed.substring(last + 1) };
	}

	/**
	 * Rebuilds the list from the users database: clears NAMESS, marks the registered tab active,
	 * binds a fresh adapter over NAMESS, then walks the cursor (column 1 is the JID, 4 the status,
	 * 5 the blocked flag) and sorts before notifying.
	 */
	private void getContacts(){
		listView.setOnScrollListener(null);
		NAMESS.clear();
		bbt.setBackgroundResource(R.drawable.bb_btn_active);
		all.setBackgroundResource(R.drawable.btn_all);
		arrayAdapter = new StandardArrayAdapter(NAMESS);
		listView.setAdapter(arrayAdapter);
		listView.setFastScrollEnabled(true);
	
		Cursor cursor = dataSource.getAllUsersByCursor();
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			
				// This local map shadows the field of the same name; each cursor row gets its own
				// map.
				HashMap<String,String> map= new HashMap<String, String>();
					String jid=cursor.getString(1);
					// Rows whose JID local part resolves to no address-book name (null) are left
					// out, so only users who are also device contacts appear.
					String name = Common.getContact(ctx, jid.split("@")[0], null);
					if(name!=null){
						// Packed as display name, full JID and JID local part, which is the
						// three-field layout splitPackedName expects.
						map.put("name", name+","+cursor.getString(1)+","+cursor.getString(1).split("@")[0]); 
					map.put("number", cursor.getString(1));
					map.put("type", "birdsbeep");
					map.put("isBirdsBeep", "1");
					map.put("image", Common.getSetting(ctx, cursor.getString(1)+"_images", ""));
					map.put("originalNumber", cursor.getString(1).split("@")[0]);
					map.put("status", cursor.getString(4));
					map.put("isBlocked", cursor.getString(5));
					NAMESS.add(map);
					}
							
			
			cursor.moveToNext();
		}
		
		cursor.close();
		if (NAMESS.size() > 0)	
		{
			// Sorts case-insensitively by the text before the first comma only, so a display name
			// that contains a comma is compared by its first segment.
			Collections.sort(NAMESS,new Comparator<HashMap<String, String>>(){ 
				@Override
				public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs)
		{
			String lname = ((HashMap<String, String>)lhs).get("name").toString().split(",")[0];
			String rname = ((HashMap<String, String>)rhs).get("name").toString().split(",")[0];
			return lname.compareToIgnoreCase(rname);
			}});}
		arrayAdapter.notifyDataSetChanged();
		
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(badgecountorReciever != null){
			unregisterReceiver(badgecountorReciever);
		}
		if(preseReciever != null){
			unregisterReceiver(preseReciever);
		}
		if(contactReciever != null){
			unregisterReceiver(contactReciever);
		}
	
		

	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		super.onResume();

		if(getSetting(ctx, "userProfile", "public").equals("public") && !isMyServiceRunning()) {
			if(Build.VERSION.SDK_INT >= 23) {
				getPermissionToReadUserContacts();
			} else {
				Intent mServiceIntent = new Intent(ctx, SynchService.class);
				mServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(mServiceIntent);
			}
		}

		if(isNetworkAvailable(ctx))
		{
			if(MyService.connection != null && !MyService.connection.isConnected())
			{
				new MyService(ctx, "1", false);
	
			}
			
			
		}
		setSettingList();
		getProfile();

		msgSource = new MessageDataSource(getApplicationContext());
		int unread=msgSource.getTotalCount(Common.getSetting(ctx, "user", ""));
		setBadge(target, badge, unread+"", 2);

		registerReceiver(preseReciever, new IntentFilter("presence"));
		registerReceiver(contactReciever, new IntentFilter("synchcontacts"));
		registerReceiver(badgecountorReciever, new IntentFilter("badgeCount"));

		if(!Common.getSetting(ctx, "myAddress", "").equals(""))
		{
			String s = ctx.getString(R.string.location) + ": ";
			String location_add = "<font color='#EE0000'>" + Common.getSetting(ctx, "myAddress", "") + "</font>";
			String s1 = location_add.substring(0, 1).toUpperCase() + location_add.substring(1);
		}

	}

	
	/**
	 * Click handler for the "all" tab: swaps the tab backgrounds, clears NAMESS and binds a new
	 * adapter before filling, because getAllContacts() itself only appends.
	 */
	public void getAllContacts(View view){
		bbt.setBackgroundResource(R.drawable.bb_btn);
		all.setBackgroundResource(R.drawable.allbtn_active);
		NAMESS.clear();
		arrayAdapter = new StandardArrayAdapter(NAMESS);
		listView.setAdapter(arrayAdapter);
		getAllContacts();
		
	}
	
	/**
	 * Appends one row per address-book entry returned by Common.getContacts (key is the number,
	 * value the name). A number found in the users database as number@domain is marked isBirdsBeep
	 * "1" and keyed by that JID. With planType "2", an entry is kept only when its junior block
	 * setting is non-null and not "1".
	 */
	public void getAllContacts(){
		Map<String, ?> keys = Common.getContacts(this);
		
		for(Map.Entry<String, ?> entry : keys.entrySet()){
			
				HashMap<String,String> map= new HashMap<String, String>();
				map.put("type", "contact");
				map.put("originalNumber", entry.getKey());
				map.put("status", "");
				int count = dataSource.getUser(entry.getKey()+"@"+ConstantsData.domain);
				if(count<=0)
				{
					map.put("isBirdsBeep", "");
					map.put("name", entry.getValue().toString()+","+entry.getKey()+","+ entry.getKey());
					map.put("number", entry.getKey());
				}
				else
				{
					map.put("isBirdsBeep", "1");
					map.put("number", entry.getKey()+"@"+ConstantsData.domain);
					map.put("name", entry.getValue().toString()+","+entry.getKey()+"@"+ConstantsData.domain+","+ entry.getKey());
				}
				if(Common.getSetting(ctx, "planType", "").equalsIgnoreCase("2"))
				{
					String blockedJid = Common.getJuniorBlockSetting(ctx, entry.getKey()+"@"+ConstantsData.domain, "");
					if(blockedJid!=null)
					{
						if(!blockedJid.equalsIgnoreCase("1"))
						{
							NAMESS.add(map);
						}
					}
					
				}else{
					NAMESS.add(map);
				}
		}
		if (NAMESS.size() > 0)	
		{
			Collections.sort(NAMESS,new Comparator<HashMap<String, String>>(){ 
				@Override
				public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs)
		{
			// Compares the whole packed string, so two contacts with the same display name are
			// ordered by the number that follows.
			String lname = ((HashMap<String, String>)lhs).get("name");
			String rname = ((HashMap<String, String>)rhs).get("name");
			return lname.compareToIgnoreCase(rname);
			}});}
		arrayAdapter.notifyDataSetChanged();
	
	}
	
	/**
	 * Click handler for the registered-users tab; getContacts resets the tab backgrounds and the
	 * list itself.
	 */
	public void getBirdsBeepcontacts(View view)
	{
		getContacts();
	}
	 @Override
	    public void onWindowFocusChanged(boolean hasFocus)
	    {
		 // The side index height is only known after layout, so it is read here instead of in
		 // onCreate.
		 sideIndexHeight = sideIndex.getHeight();
		 super.onWindowFocusChanged(hasFocus);
	    }

	//Scrolls the list to the item of the touched side index entry,
	//taking the position from the side index list

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void displayListItem(float sideIndexY)
	{
		// Maps a touch Y to an index entry. With a 520 px strip and 26 entries each entry spans 20
		// px, so Y 95 selects entry 4. With no entries the divisor is infinite, itemPosition
		// becomes 0 and the size check skips the lookup.
		double pixelPerIndexItem = ((double) sideIndexHeight / (double) sideIndexSize);
		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

		if (itemPosition < sideIndexList.size())
		{
			Object[] indexItem = sideIndexList.get(itemPosition);

			listView.setSelectionFromTop((Integer) indexItem[1], 0);
		}
	}

	@SuppressLint("DefaultLocale") 
	private void PoplulateSideview()
	{
		// Adds one letter view per change of first letter while walking the sorted NAMESS, and
		// records the letter with a list position. The stored position is i plus the number of
		// letters already added; for names A, A, B that gives A at 0 and B at 2 + 1 = 3.
		String latter = "";
		int index = 0;
		sideIndex.removeAllViews();
		sideIndexList.clear();
		Object[] temp;
		for (int i = 0; i < NAMESS.size(); i++)
		{
			HashMap<String, String> map = NAMESS.get(i);
			temp = new Object[2] ;
			// Takes the first character of the packed name in upper case, so every name must be
			// non-empty or substring throws.
			String latter_temp = map.get("name").substring(0, 1)
					.toUpperCase();
			if (!latter_temp.equals(latter))
			{
				latter = latter_temp;
				temp[0] = latter; 
				temp[1] = i + index;
				index++;
				sideIndexList.add(temp);
				 
				 latter_txt = new TextView(this);
				 latter_txt.setText(latter);
				 latter_txt.setBackgroundColor(Color.parseColor("#00000000"));
				 latter_txt.setSingleLine(true);
				 latter_txt.setHorizontallyScrolling(false);
				 latter_txt.setTypeface(null, Typeface.BOLD);
	         	 latter_txt.setTextColor(Color.parseColor("#E6E6E6"));
	         	 latter_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.sp12));
	         	 LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
	         	 params.gravity = Gravity.CENTER_HORIZONTAL;
	         	 latter_txt.setLayoutParams(params);
	         	 latter_txt.setPadding(12, 0, 12, 0);
	         	 sideIndex.addView(latter_txt);
			}
		}
		// Saved for displayListItem, which divides the strip height by this count.
		sideIndexSize = sideIndexList.size();
		
	}
	
	// calculate age from birthday
	@Override
	public int getAge(int _year, int _month, int _day)
	{

		// Counts whole years from the given date to today, taking one off when this year's
		// birthday is still ahead. _month is zero-based as Calendar.set expects, and both sides
		// add one before comparing. For example, if today is in month 3 and the birthday falls in
		// month 7, the year difference is reduced by one. A birth year later than the current year
		// throws.
		GregorianCalendar cal = new GregorianCalendar();
		int y, m, d, a;
		y = cal.get(GregorianCalendar.YEAR);
		m = cal.get(GregorianCalendar.MONTH);
		int month=m+1;
		Log.d("month",  month+"");
		d = cal.get(GregorianCalendar.DAY_OF_MONTH);
		cal.set(_year, _month, _day);
		a = y - cal.get(GregorianCalendar.YEAR);
		if (((month < cal.get(GregorianCalendar.MONTH) + 1)
				|| ((month == cal.get(GregorianCalendar.MONTH) + 1) && (d < cal
						.get(GregorianCalendar.DAY_OF_MONTH)))) && a > 0)
		{
			--a;
		}
		if (a < 0)
		{
			throw new IllegalArgumentException("Age < 0");
		}
		return a;
	}
	
	public void getContact(View v){
		// Opens the system insert-contact screen with a "notes" extra pre-filled; the Foreground
		// flag is set before the activity leaves the foreground.
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		Foreground.IS_IMPLICIT = true;
		intent.putExtra("notes", getResources().getString(R.string.contactadded_birdsbeep));
		
		startActivity(intent);
	}
	
	@SuppressWarnings("deprecation")
	 private Bitmap queryContactImage(int imageDataRow)
	    {
	        Bitmap bitmap = null;

	        // Reads the DATA15 blob, where the Contacts provider keeps photo thumbnail bytes, for
	        // one data row id. It returns null when the row is missing, the blob is empty or the
	        // bytes don't decode.
	        Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.Data.DATA15}, ContactsContract.Data._ID + "=?", new String[] {Integer.toString(imageDataRow)}, null);

	        
	        byte[] imageBytes = null;
	        if (c != null)
	        {
	            if (c.moveToFirst())
	            {
	                imageBytes = c.getBlob(0);
	            }

	            c.close();
	        }

	        if (imageBytes != null)
	        {
	            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	        }

	        return bitmap;
	    }
	 
	 public Uri getPhotoUri(long contactId){
		    ContentResolver contentResolver=getContentResolver();

		    try {
		        // Checks that the contact has a photo data row before building the
		        // contacts/<id>/photo URI; no row, a null cursor or any exception yields null.
		        Cursor cursor = contentResolver.query(
		                ContactsContract.Data.CONTENT_URI,
		                null,
		                ContactsContract.Data.CONTACT_ID
		                        + "="
		                        + contactId
		                        + " AND "
		                        + ContactsContract.Data.MIMETYPE
		                        + "='"
		                        + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
		                        + "'", null, null);

		        if (cursor != null) { 
		            if (!cursor.moveToFirst()) {
		                return null; // no photo
		            }
		        }
		        else {
		            return null; // error in cursor process
		        }
		    }
		    catch (Exception e) {
		        e.printStackTrace();
		        return null;
		    }

		    Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		    return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		}
	 
	 /**
	  * Compresses as JPEG at quality 100, then Base64-encodes with DEFAULT flags, which insert
	  * line breaks into long output.
	  */
	 public static String encodeTobase64(Bitmap image)
	{
		Bitmap immagex = image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();

		String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);

		return imageEncoded;
	}
	
	
	public static Bitmap decodeBase64(String input)
	{
		// Flag 0 is Base64.DEFAULT. decodeByteArray returns null when the bytes are not a
		// supported image.
		byte[] decodedByte = Base64.decode(input, 0);
		return BitmapFactory
				.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	
	
	public String fetchContactIdFromPhoneNumber(String phoneNumber) 
	{
		// Looks the number up through PhoneLookup; when several contacts match, the loop keeps the
		// last _ID seen, and "" means no match.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
		Cursor cursor = getContentResolver().query(uri,new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,ContactsContract.PhoneLookup._ID }, 
		null,null,null);
		String contactId = "";
		if(cursor.moveToFirst())
		{
			do
			{
				contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
			} while(cursor.moveToNext());
		}
		
		return contactId;
	}
	
	/**
	 * Opens the full-size display photo through an asset file descriptor. The stream is returned
	 * open for the caller to close, and null is returned when the provider throws IOException.
	 */
	public InputStream openDisplayPhoto(long contactId) {
	    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
	    Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
	    
	    FileInputStream ins = null;

	    try {
	        AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(photoUri, "r");
	        ins = fd.createInputStream();
	    } catch (IOException e) {
	        return null;
	    }
	    return ins;
	}

	/**
	 * Reads the thumbnail blob from the contact's photo directory into an in-memory stream; the
	 * finally block closes the cursor on every path, including the early null return.
	 */
	public InputStream openPhoto(long contactId) {
	    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
	    Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	    Cursor cursor = getContentResolver().query(photoUri, new String[] {ContactsContract.Data.DATA15}, null, null, null);
	    if (cursor == null) {
	        return null;
	    }
	    try {
	        if (!cursor.moveToFirst()) {
	            return null;
	        }
	        byte[] data = cursor.getBlob(0);
	        if (data != null) {
	            return new ByteArrayInputStream(data);
	        }
	    } finally {
	        cursor.close();
	    }
	    return null;
	}
	
	/**
	 * newHeight is in dp and is converted to pixels by screen density, and the width keeps the
	 * aspect ratio. With newHeight 200 and density 2.0, h = 400, and a 300x600 photo gets w =
	 * 400*300/600 = 200.
	 */
	public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight,Context context) {

	    final float densityMultiplier = context.getResources().getDisplayMetrics().density;        

	    int h= (int) (newHeight*densityMultiplier);
	    int w= (int) (h * photo.getWidth()/((double) photo.getHeight()));

	    photo=Bitmap.createScaledBitmap(photo, w, h, true);

	    return photo;
	}
	
	  /**
	   * Matches running services by fully qualified class name string, so that literal must follow
	   * any rename or move of SynchService.
	   */
	  private boolean isMyServiceRunning() {
	        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	            if ("com.bravedex.birdsbeep.util.SynchService".equals(service.service.getClassName())) {
	                return true;
	            }
	        }
	        return false;
	    }


	    @Override
	 	public void onBackPressed() {
	 		// After the default back handling, a live XMPP connection gets the saved status
	 		// message (default "Available") through Common.setStatusMessageAndUnavaible.
	 		super.onBackPressed();
	 		if(MyService.connection !=null  && MyService.connection.isConnected()){
	 			Common.setStatusMessageAndUnavaible(ctx,getSetting(ctx, "message_status", "Available"));
	 		}
	 	}
	    
	    ImageButton addButton;
	    
	    
	    // contact list indexer
		class StandardArrayAdapter extends BaseAdapter implements Filterable,SectionIndexer
		{
		    
			ArrayList<HashMap<String,String>> items;
		    String name="";
		    String number="";
		    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		    private ImageLoadingUtils utils;

		    public StandardArrayAdapter(ArrayList<HashMap<String,String>> args) {
		    	items=args;
		    	utils = new ImageLoadingUtils(ctx);
		    }

		    /**
		     * Recycles row views with a ViewHolder stored in the view's tag. AQuery is rebound to
		     * each row so its id(...) calls look up views inside that row.
		     */
		    @SuppressLint("UseValueOf") 
		    @Override
		    public View getView(final int position, View convertView, ViewGroup parent) {
		    	
		    	View view = convertView;
		    	ViewHolder holder;
		    	if (view == null) {
		            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            view = vi.inflate(R.layout.row, parent, false);
		            holder = new ViewHolder();
		            holder.position = position;
		            holder.position = position;
		            holder.textView = (TextView)view.findViewById(R.id.row_title); 
		            holder.status = (TextView)view.findViewById(R.id.statusText);
		            holder.image = (ImageView)view.findViewById(R.id.contactImage);
		            holder.icon = (ImageView)view.findViewById(R.id.img_isBirdsBeep); 
		            holder.statusLed = (ImageView) view.findViewById(R.id.statusLed);
		            
		            view.setTag(holder);
		        }
		        else
		        {
		            holder = (ViewHolder)view.getTag();
		        }
		    	
		    	HashMap<String,String>name= new HashMap<String, String>();
		    	
		    	AQuery aq = new AQuery(SearchContactAcitvity.this);
		    	aq = aq.recycle(view);
	    	
		    	name = items.get(position);
		    	this.name=name.get("name");
		    	String[] names = this.name.split(",");
		    	
		    	 // Both list loaders put isBirdsBeep as "1" or "", so the value is never null
		    	 // here.
		    	 if(name.get("isBirdsBeep").equals("1")){
	        		 holder.icon.setVisibility(View.VISIBLE);
	        	 }else{
	        		 holder.icon.setVisibility(View.GONE);
	        	 }
		    	 
		    	 
		    	
		    	// For both block settings, "" or "0" means not blocked; any other value counts as
		    	// blocked further down.
		    	String blockStatus=Common.getSimpleBlockSetting(ctx, name.get("number"), "");
				String blockedJid = Common.getJuniorBlockSetting(ctx, name.get("number"), "");

				aq.id(holder.status).text(Common.getSetting(ctx, name.get("number")+"_status", ctx.getResources().getString(R.string.No_Status)));
				boolean isPresence=false;
				// A stored status of the form X||Y shows X while the contact's roster presence is
				// available and Y otherwise, so "Busy||Away" shows "Busy" when online.
				// Pattern.quote is needed because split takes a regex and | means alternation.
				String statusText = Common.getSetting(ctx, name.get("number")+"_status", ctx.getResources().getString(R.string.No_Status));
				if(MyService.connection!=null){
					 isPresence = MyService.connection.getRoster().getPresence(name.get("number")).isAvailable();
				}
				
				
				if(statusText.contains("||") && !isPresence){
					String usta[] = statusText.split(Pattern.quote("||"));
					aq.id(holder.status).text(usta.length > 1 ? usta[1] : "");
				}else if(statusText.contains("||") && isPresence){
					String[] usta = statusText.split(Pattern.quote("||"));
					aq.id(holder.status).text(usta[0]);
				}
				else{
					aq.id(holder.status).text(statusText);
				}
				
				// names[0] is the display part; the text view's tag keeps the full packed name
				// followed by the adapter's number field.
				if(holder.textView != null && items.size() > 0)
		    	{
					holder.textView.setText(names[0]);
		    		holder.textView.setTag(this.name+","+this.number);
		    	}
				
				if(!name.get("type").equals("contact")){
		    		// Registered-user rows use a cached profile PNG named after the JID local part
		    		// on external storage, and fall back to the placeholder when the file is
		    		// missing.
		    		File file = new File(Environment.getExternalStorageDirectory()+ "/birdsbeep/profile/"+name.get("number").split("@")[0]+".png");
					if (file.exists()) {
						holder.image.setImageURI(Uri.fromFile(file));
					} else {
		    			holder.image.setImageResource(R.drawable.no_image);
						String url = ConstantsData.UsersRistictedImage+"MyService.svc/ProfilePic?FromJID="+getSetting(ctx, "user", "").split("@")[0]+"&ToJID="+name.get("number").split("@")[0];
					}
				
					holder.statusLed.setVisibility(View.VISIBLE);
					
					String uStatus = Common.getSetting(ctx, name.get("number")+"_status", ctx.getResources().getString(R.string.No_Status));
					
					// LED and status are refined only with a live connection. A contact counts as
					// online when presence is available and has no "OfflineFetch" property.
					// Do-not-disturb shows the offline LED, and the online LED needs both block
					// settings clear.
					if(MyService.connection != null && MyService.connection.isConnected())
						{	
							// check is Offline or online
							Presence availability = MyService.connection.getRoster().getPresence(name.get("number"));
							String isOffline = (String)(JivePropertiesManager.getProperty(availability,"OfflineFetch"));
							if(availability.isAvailable() && isOffline==null){
								
								Presence.Mode mode = MyService.connection.getRoster().getPresence(name.get("number")).getMode();
								if(mode==Presence.Mode.dnd)
								{
									aq.id(holder.statusLed).image(R.drawable.offline);
								}
								else if((blockStatus.equalsIgnoreCase("0") || blockStatus.equalsIgnoreCase("")) && (blockedJid.equalsIgnoreCase("0") || blockedJid.equalsIgnoreCase("")))
								{
									aq.id(holder.statusLed).image(R.drawable.online);
								}
								
								// add status message
								if(uStatus.contains("||")){
									String[] usta = uStatus.split(Pattern.quote("||"));
									aq.id(holder.status).text(usta[0]);
								}else{
									aq.id(holder.status).text(uStatus);
								}
								
							}
							else{
								aq.id(holder.statusLed).image(R.drawable.offline);
								aq.id(holder.status).text(uStatus);
								// For an offline contact, a two-part status shows its second part;
								// any other split shows the first part.
								if(uStatus.contains("||")){
									String[] usta = uStatus.split(Pattern.quote("||"));
									if(usta.length==2)
									{
										aq.id(holder.status).text(usta[1]);
									}
									else{
										aq.id(holder.status).text(usta[0]);
									}
									aq.id(holder.status).text(usta.length==2 ? usta[1] : usta[0]);
								}
							}
							
							// if blocked then status text gone
							if((!blockStatus.equalsIgnoreCase("0") && !blockStatus.equalsIgnoreCase("")) ||
									(!blockedJid.equalsIgnoreCase("0") && !blockedJid.equalsIgnoreCase("")))
							{
								aq.id(holder.status).gone();
							}
					
						}
				}
		    	
		        return view;
		    }

		    public int getCount() {
		    	
		      return items.size();
		    
		    }

		    public Object getItem(int position) {
		        return items.get(position);
		    }

		    public long getItemId(int position) {
		    	return 0;
		    }
		    
		    @Override
		    public Filter getFilter() {
		       // Each call returns a new MyFilter, so no filter state carries over between
		       // searches.
		       Filter listfilter = new MyFilter();
		       return listfilter;
		    }
		    
		    
		    
		 // for indexer
		    public int getPositionForSection(int section) {
		        // Scans from the requested section down toward "#", returning the first row whose
		        // first character matches that letter through StringMatcher. Section 0 matches any
		        // digit 0 to 9. Missing letters fall back to earlier sections; for example,
		        // section 3 ("C") with no C names returns the first B row, and 0 is returned when
		        // nothing matches.
		        for (int i = section; i >= 0; i--) {
		            for (int j = 0; j < getCount(); j++) {
		            	 HashMap<String, String> map = items.get(j);
		                if (i == 0) {
		                    // For numeric section
		                    for (int k = 0; k <= 9; k++) {
		                        if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)), String.valueOf(k)))
		                            return j;
		                    }
		                } else {
		                    if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)), String.valueOf(mSections.charAt(i)))) 
		                        return j;
		                }
		            }
		        }
		        return 0;
		    }

		    /**
		     * Every position reports section 0.
		     */
		    public int getSectionForPosition(int position) {
		    	
		        return 0;
		    }

		    public Object[] getSections() {
		    	// Returns 27 one-character strings in the order of mSections.
		    	String[] sections = new String[mSections.length()];
		        for (int i = 0; i < mSections.length(); i++) {
		            sections[i] = String.valueOf(mSections.charAt(i));
		        }
		        return sections;
		    }

		    
		    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		        // The first bitmap stored under a key wins; a later put for the same key is
		        // skipped. The check through get also marks that entry as recently used.
		        if (getBitmapFromMemCache(key) == null) {
		            memoryCache.put(key, bitmap);
		        }
		     }

		     public Bitmap getBitmapFromMemCache(String key) {
		        return memoryCache.get(key);
		     }

		    public class ViewHolder
		    {
		        int position;
		        TextView textView,status;
		        ImageView image;
		        ImageView icon;
		        ImageView statusLed;
		        
		    }
		}
		
		
		// for ContentAdapter

		class ContentAdapter extends ArrayAdapter<HashMap<String,String>>
		implements SectionIndexer {
			ArrayList<HashMap<String,String>> data=new ArrayList<HashMap<String,String>>();
			
			public ContentAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String,String>> objects) {
				super(context, textViewResourceId, objects);
				data=objects;
				}

		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public int getPositionForSection(int section) {
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					HashMap<String, String> map = data.get(j);
				if (i == 0) {
			// For numeric section
				for (int k = 0; k <= 9; k++) {
					if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)), String.valueOf(k)))
			
				return j;
			}
				} else {
					if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)), String.valueOf(mSections.charAt(i)))) 
			        return j;
				}
					}
					}
			return 0;
			}
			
			public int getSectionForPosition(int position) {
			return 0;
			}

			public Object[] getSections() {

			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			
			return sections;
			}
			}
		
		// list filter	
		public class MyFilter extends Filter {

		    @Override
		    protected FilterResults performFiltering(CharSequence constraint) {
		    	// Runs on the filter's worker thread, so the side index visibility changes are
		    	// posted to the UI thread. The query comes from the search box, not from the
		    	// constraint argument.
		    	CharSequence sequence = search.getText().toString();
		        FilterResults result = new FilterResults();
		        
		        if(sequence!=null && sequence.toString().length() > 0) {
		        	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							((LinearLayout)findViewById(R.id.list_index)).setVisibility(View.INVISIBLE);
						}
					});
		            ArrayList<HashMap<String,String>> filt1 = new ArrayList<HashMap<String,String>>();
		            ArrayList<HashMap<String,String>> Items1 = new ArrayList<HashMap<String,String>>();
		            synchronized (this) {
		                // Items1 becomes NAMESS itself, not a copy, so the loop reads the live
		                // backing list.
		                Items1 = NAMESS;
		            }
		            for(int i=0; i < Items1.size(); i++) {
		            	HashMap<String,String> pno = Items1.get(i);
		                String item=pno.get("name");
		                // Case-insensitive prefix match on the packed name, which starts with the
		                // display name: "an" matches "Ann,..." but not "Joanna,...".
		                if(item.toLowerCase().startsWith(sequence.toString().toLowerCase())) {
		                	filt1.add(pno);
		                }
		            }

		            result.count = filt1.size();
		            result.values = filt1;
		        } else {
		        	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							((LinearLayout)findViewById(R.id.list_index)).setVisibility(View.VISIBLE);
						}
					});
		            synchronized (this) {
		                result.count = NAMESS.size();
		                // An empty query publishes NAMESS itself, restoring the full list and the
		                // side index.
		                result.values = NAMESS;
		            }
		        }
		        return result;
		    }

		    @SuppressWarnings("unchecked")
		    @Override
		    protected void publishResults(CharSequence constraint, FilterResults results) {
		        // Runs on the UI thread. Replacing the static arrayAdapter keeps row click lookups
		        // aligned with the filtered positions shown.
		        ArrayList<HashMap<String,String>> filtered = (ArrayList<HashMap<String,String>> ) results.values;
		        arrayAdapter = new StandardArrayAdapter(filtered);
		        if (listView != null){
		        listView.setAdapter(arrayAdapter);
		        }
		    }
		}
		
		private class Indextouch implements View.OnTouchListener{
			 @TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			    public boolean onTouch(View v, MotionEvent event)
			    {
				 	
			        // Down and move both jump the list, so dragging along the strip scrolls
			        // continuously; returning true consumes every event so the moves keep
			        // arriving.
			        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction()==MotionEvent.ACTION_DOWN)
			        {
			        	sideIndex.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rectangle_shape));
			            float sideIndexX = event.getX();
			            float sideIndexY = event.getY();

			            // Touches at x or y of zero or less, such as drags past the strip's top or
			            // left edge, are ignored.
			            if (sideIndexX > 0 && sideIndexY > 0)
			            {
			                displayListItem(sideIndexY);
			            }
			        }
			        else
			        {
			            sideIndex.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rectangle_shape));
			        }

			        return true;
			    }
		}
		
		@RequiresApi(api = Build.VERSION_CODES.M)
		public void getPermissionToReadUserContacts() {
			// Request code 12 pairs with onRequestPermissionsResult. When the permission is
			// already held, SynchService starts at once.
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS)
					!= PackageManager.PERMISSION_GRANTED) {
				if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)){
				}
				requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},12);

			} else {
				Intent mServiceIntent = new Intent(ctx, SynchService.class);
				mServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(mServiceIntent);
			}
		}

		@Override
		public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

			if(permsRequestCode==12){
				// Starts SynchService only for request 12 with exactly one granted result; a
				// denial leaves the service stopped until the next onResume asks again.
				if(grantResults.length==1 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
					Intent mServiceIntent = new Intent(ctx, SynchService.class);
					mServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startService(mServiceIntent);
				}
			}
		}
		
}
