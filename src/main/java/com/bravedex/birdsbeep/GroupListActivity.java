/*
 * Shows the signed-in user's chat rooms as a list sorted by name, which the search box filters,
 * with a left drawer that slides the content frame. onCreate wires the views, the drawer toggle
 * and two broadcast receivers. onResume then builds the adapter through createGroupView, refreshes
 * the unread badge and registers the receivers, and onDestroy unregisters them. A "badgeCount"
 * broadcast recounts unread messages, and an "updateDetail" broadcast rebuilds the list. Tapping a
 * room opens either the chat or the member list, depending on the "planType" setting and the
 * room's approval value.
 */
package com.bravedex.birdsbeep;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.adapter.GroupListAdapter;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.database.RoomModel;
import com.bravedex.birdsbeep.util.BadgeView;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * getSetting, setBadge, overrideFonts, mapSettingScreen, setSettingList and getProfile are called
 * unqualified here, so they come from Common or its superclasses.
 */
public class GroupListActivity extends Common {
	DrawerLayout dLayout;
	RoomDataSource dataSource;
	ListView listView;
	EditText search;
	Context ctx;
	public static final String PROFILEIMAGE = "user.jpg";
	private File mFileTemp;
	SharedPreferences pref;
	AQuery aq;
	LinearLayout removeOne, removeTwo;

	public GroupListActivity() {
	}

	private FrameLayout frame;

	GroupListAdapter glAdapter;
	LinearLayout leftDrawer;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Offset where the previous pre-API-11 slide animation ended, so the next one starts from that
	 * point instead of from zero.
	 */
	private float lastTranslate = 0.0F;
	JSONObject jobj = new JSONObject();
	TextView gNames;
	View view = null;
	ArrayList<HashMap<String, String>> gList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, Integer>> pList = new ArrayList<HashMap<String, Integer>>();
	TextView target = null;
	BadgeView badge = null;
	MessageDataSource msgSource = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		View vg = ((ViewGroup) this
				.findViewById(android.R.id.content)).getChildAt(0);
		overrideFonts(GroupListActivity.this, vg);

		dLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		frame = (FrameLayout) findViewById(R.id.content_frame);
		leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
		search = (EditText) findViewById(R.id.search_group);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {
				// glAdapter is created in createGroupView, which onResume calls, so typing filters
				// whichever adapter the latest list rebuild installed.
				glAdapter.getFilter().filter(charSequence.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		mDrawerToggle = new ActionBarDrawerToggle(this, dLayout,
				R.drawable.ic_launcher, R.string.app_name, R.string.app_name) {

			// slides the content frame along with the drawer
			@SuppressLint("NewApi")
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The content moves by the same fraction of the drawer's width that the drawer has
				// opened; with a 300 px drawer at offset 0.5 it moves 150 px.
				float moveFactor = (leftDrawer.getWidth() * slideOffset);

				// API 11 and later can set the translation directly. Older versions fake it with a
				// zero-length animation that keeps its end state (fillAfter) and then record that
				// end for the next call.
				if (Build.VERSION.SDK_INT >= 11) {
					frame.setTranslationX(moveFactor);
				} else {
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
		ctx = GroupListActivity.this;
		target = (TextView) findViewById(R.id.badgeText);
		listView = (ListView) findViewById(R.id.groupList);
		// The badge is drawn on the badgeText view, and setBadge later updates it with the unread
		// count.
		badge = new BadgeView(GroupListActivity.this, target);
		Button groupBtn = (Button) findViewById(R.id.groupBtn);
		// The groups tab is shown as active and made unclickable because this screen is that tab.
		groupBtn.setBackgroundResource(R.drawable.groups_active);
		groupBtn.setClickable(false);
		badgecountorReciever = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				msgSource = new MessageDataSource(getApplicationContext());
				// The unread total is counted for the whole "user" setting. createGroupView
				// instead uses only the part before the first "/".
				int unread = msgSource.getTotalCount(Common.getSetting(ctx, "user",""));
				setBadge(target, badge, unread + "", 3);
			}
		};
		updateGroupDetailReciever = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Rebuilds the adapter from the database, so a search filter typed earlier is not
				// carried over to the new list.
				getGroupList();
			}
		};
		mapSettingScreen(GroupListActivity.this);

		findViewById(R.id.llayout_seetingbtn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						// Each time the drawer opens, the album and parent icons are shown only if
						// their notification settings are something other than "0", which is also
						// the default.
						dLayout.openDrawer(leftDrawer);
						ImageView	 birdAlubum = (ImageView) dLayout.findViewById(R.id.birdAlbum);
					if(getSetting(ctx,"commentNotification","0").equalsIgnoreCase("0")){
						birdAlubum.setVisibility(View.GONE);
					}
					else{
						birdAlubum.setVisibility(View.VISIBLE);
					}
					ImageView birdParent=(ImageView) dLayout.findViewById(R.id.birdParent);
					if(getSetting(ctx,"JuniorAcceptNotification","0").equalsIgnoreCase("0")){
						birdParent.setVisibility(View.GONE);
					}
					else{
						birdParent.setVisibility(View.VISIBLE);
					}
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt and the badge recounted on every resume, so changes made on other
		// screens show up when the user returns.
		getGroupList();
		setSettingList();
		getProfile();

		msgSource = new MessageDataSource(getApplicationContext());
		int unread = msgSource.getTotalCount(Common.getSetting(ctx, "user",""));
		setBadge(target, badge, unread + "", 3);
		// Both receivers are registered here and unregistered only in onDestroy.
		registerReceiver(badgecountorReciever, new IntentFilter("badgeCount"));
		registerReceiver(updateGroupDetailReciever, new IntentFilter(
				"updateDetail"));
		if (!getSetting(ctx, "myAddress", "").equals("")) {
			String label=ctx.getString(R.string.location) + ": ";
			String location_add="<font color='#EE0000'>" +getSetting(ctx, "myAddress", "")+ "</font>";
			String capitalized=location_add.substring(0,1).toUpperCase() + location_add.substring(1);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks matter only if onCreate stopped before assigning the receivers.
		if (badgecountorReciever != null)
			unregisterReceiver(badgecountorReciever);
		if (updateGroupDetailReciever != null)
			unregisterReceiver(updateGroupDetailReciever);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void getContactGroup(View v) {
		Intent intent = new Intent(ctx, ContactGroupActivity.class);
		// An empty "chatuser_id" extra is passed instead of leaving it out.
		intent.putExtra("chatuser_id", "");
		startActivity(intent);
		// Zero animation resources turn off the transition between screens; the other navigation
		// calls below do the same.
		overridePendingTransition(0, 0);
	}

	public void findGroup(View v) {
		Intent intent = new Intent(ctx, FindGroupActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Created in onCreate, registered in onResume and unregistered in onDestroy.
	 */
	private BroadcastReceiver badgecountorReciever, updateGroupDetailReciever;

private void getGroupList(){
	createGroupView();

		}

	private void createGroupView() {
		dataSource = new RoomDataSource(ctx.getApplicationContext());
		// A new data source and a new query run on every call. A "user" value of "a/b" looks up
		// rooms for "a".
		List<RoomModel> values = dataSource.getRoomById(Common.getSetting(ctx, "user","").split("/")[0]);
		// Sorts by room name ignoring case, so "alpha" comes before "Beta". A null room name would
		// throw here.
		Collections.sort(values, new Comparator<RoomModel>() {
			@Override
			public int compare(RoomModel lhs, RoomModel rhs) {

				return (lhs.getRoomname().compareToIgnoreCase(rhs.getRoomname()));
			}
		});
		
		 glAdapter = new GroupListAdapter(ctx, values);
		 listView.setAdapter(glAdapter);
		  listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	
	            	// The item is taken from the adapter, not from values, so the tap resolves
	            	// against what the adapter currently serves.
	            	RoomModel rModel=(RoomModel) glAdapter.getItem(position);
	            	
	            	// Only when "planType" is "2" (the default is "3") is approval checked. A null
	            	// or "0" value only shows a toast. "" or "2" shows the rejection toast and
	            	// opens the member list with isapproved 2. Any other value opens the chat.
	            	if(getSetting(ctx,"planType","3").equalsIgnoreCase("2")){
	                	 if(rModel.getIsApproved()!=null&&!rModel.getIsApproved().equalsIgnoreCase("0")){
	                		 if(rModel.getIsApproved().equalsIgnoreCase("")||rModel.getIsApproved().equalsIgnoreCase("2")){
	                	
	                			 ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.parentrejected));
		                            Intent intent = new Intent(GroupListActivity.this, GroupMemberList.class);
		                            intent.putExtra("jid", rModel.getRoomid());
		                            intent.putExtra("group_name", rModel.getRoomname());
		                            intent.putExtra("createddate", rModel.getCreatDate());
		                            intent.putExtra("roomId", rModel.getRoomid());
		                            intent.putExtra("isapproved",2);
		                            startActivity(intent);
	                		 }
	                		 else{
		                            Intent intent = new Intent(GroupListActivity.this, ChatActivity.class);
		                            // Unlike the other branch, this intent carries only the room
		                            // id and no created date.
		                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                            intent.putExtra("jid", rModel.getRoomid());
		                            startActivity(intent);
		                            overridePendingTransition(0, 0);
	                		 }
	                		
	                	 }else{
	                		 ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.parentnotApproved));
	                		 
	                	 }
	                	
	                }else{
	                	 // For any plan other than "2", the chat opens at once and also receives
	                	 // the room's created date.
	                	 Intent intent = new Intent(GroupListActivity.this, ChatActivity.class);
	                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                     intent.putExtra("jid", rModel.getRoomid());
	                     intent.putExtra("createddate", rModel.getCreatDate());
	                     startActivity(intent);
	                     overridePendingTransition(0, 0);
	                }
	             
	            }
	          
	        });
	
	}

	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the normal back handling, the presence status is set from "message_status"
		// (default "Available"), but only while the service's connection exists and is connected.
		if (MyService.connection != null
				&& MyService.connection.isConnected())
			Common.setStatusMessageAndUnavaible(GroupListActivity.this, getSetting(ctx, "message_status", "Available"));
	}

}
