/*
 * Shows the locally stored scheduled messages in a list and lets the user open, edit or delete
 * them. onResume reloads every row from ScheduleDataSource into a fresh ScheduleAdapter, which
 * picks one of four row layouts from each message's type. A long press on a text row offers Edit,
 * which hands the message to ScheduleMessageActivity, or Delete, which first sends a delete notice
 * to every receiver over the shared connection in MyService and then removes the row. A local
 * broadcast reports upload progress, and at 100 it marks the matching message uploaded so its row
 * stops spinning.
 */
package com.bravedex.birdsbeep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedex.birdsbeep.database.ScheduleDataSource;
import com.bravedex.birdsbeep.database.ScheduleModel;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ProgressWheel;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class DisplayScheduleMessages extends Common{
	Context mContext;
	List<ScheduleModel> list;
	ScheduleAdapter adapter;
	ListView listView;
	/**
	 * Static, so paths added here outlive this activity; each image tap appends one path before
	 * the whole list is passed to the full-screen viewer.
	 */
	public static ArrayList<String> imageList = new ArrayList<String>();
	ScheduleDataSource scheduleDataSource;
	/**
	 * Holds the options dialog last shown; the option listener reads this field at click time,
	 * after it has been assigned at creation.
	 */
	Dialog dialog = null;
	String[] stringArray;
	String jid = null, activityType = null;
	String chat = "";
	BroadcastReceiver uploadReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_schedule_messages);
		overrideFonts(this,((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		try {
			jid=getIntent().getStringExtra("jId");
			activityType = getIntent().getStringExtra("chat_type");

		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView tv_header=(TextView)findViewById(R.id.textView1);
		TextView addScedules=(TextView)findViewById(R.id.addScedules);
		tv_header.setText(getResources().getString(R.string.schedule_msgs));
		listView=(ListView)findViewById(R.id.scheduleList);
		try {
			chat=getIntent().getStringExtra("chat");
			// getStringExtra gives null when the extra is absent, so this call throws and the
			// catch leaves the add button visible.
			if(chat.equalsIgnoreCase("Again"))
			{
				addScedules.setVisibility(View.GONE);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the row position, which indexes the list field that the current adapter
				// was built from; text rows do nothing on a tap.
				String types=list.get(arg2).getType();

				if (types.equals("text"))
				{

				}

				else if (types.equals("image"))
				{

					String imagePath = list.get(arg2).getMsg().toString();

					imageList.add(imagePath);
					Intent tostart = new Intent(DisplayScheduleMessages.this, FullScreenViewActivity.class);
					tostart.putExtra("imagePathList", imageList);
					tostart.putExtra("intentFrm", "9");
					tostart.putExtra("imgPath",imagePath);
					startActivity(tostart);
				}

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {	
				// Only text rows get the options dialog; long presses on other rows are still
				// consumed by the return below.
				if(list.get(position).getType().equals("text")){
					stringArray = new String[] { "Edit", "Delete" };
					final String msg = list.get(position).getMsg();
					final String msgId = list.get(position).getMsgId();
					String[] alljids = list.get(position).getReciverId().split(",");
					final String allJids = list.get(position).getReciverId();
					final String msgDate = list.get(position).getTimeStamp();

					final TextView showmsg = (TextView)view.findViewById(R.id.sMessage);
					AlertDialog.Builder builder = new AlertDialog.Builder(DisplayScheduleMessages.this);
					builder.setTitle(getResources().getString(R.string.Select_options));
					ListView modeList = new ListView(DisplayScheduleMessages.this);
					ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(DisplayScheduleMessages.this, android.R.layout.simple_list_item_1, android.R.id.text1, stringArray);
					modeList.setAdapter(modeAdapter);
					builder.setView(modeList);
					modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) { 
							// The options array holds only Edit and Delete, so any choice other
							// than Edit is a delete.
							if(stringArray[position].equals("Edit")){
								dialog.dismiss();
								Intent i = new Intent(DisplayScheduleMessages.this, ScheduleMessageActivity.class);
								i.putExtra("msg", msg);
								i.putExtra("msgid", msgId);
								i.putExtra("alljids", allJids);
								i.putExtra("msgDate", msgDate);
								startActivity(i);
							}else if (MyService.connection == null || !MyService.connection.isConnected()) {
								// Without a connection the receivers could not be told, so the
								// row stays.
								dialog.dismiss();
								ToastUtil.ToastCenter(DisplayScheduleMessages.this, R.string.server_not_connected);
							}else {
								// One notice per receiver, e.g. "a,b" gives two messages; a failed
								// send is logged and the loop goes on to the next receiver.
								String[] jidsArray = allJids.split(",");
								for(int i=0; i< jidsArray.length; i++){
									Message message = new Message(jidsArray[i], Message.Type.chat);
									message.setBody("");
									// The empty body carries nothing; the "delete" property
									// holding msgId tells the receiver which scheduled message to
									// drop.
									JivePropertiesManager.addProperty(message, "delete", msgId);
									DeliveryReceiptManager.addDeliveryReceiptRequest(message);
									try {
										MyService.connection.sendPacket(message);

									} catch (SmackException.NotConnectedException e) {
										e.printStackTrace();
									}	
								}
								// The local row is removed after all sends are tried, then the
								// list is rebuilt so positions match the table again.
								scheduleDataSource = new ScheduleDataSource(DisplayScheduleMessages.this);
								scheduleDataSource.deleteMsg(msgId);
								displayMessage();
								dialog.dismiss();
							}
						}
					});
					// Assigned before show, so the option listener above finds this dialog in the
					// field when it dismisses it.
					dialog = builder.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();

				}
				// Returning true consumes the long press, so onItemClick does not also fire for
				// the same touch.
				return true;
			}
		});

		LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				Log.v("progress recieving", "progress recieving");
				// Progress arrives as a string; a non-numeric value makes parseInt throw.
				int prog = Integer.parseInt(intent.getStringExtra("progress"));
				final String msgId = intent.getStringExtra("msgId");
				// At 100 or more, the upload is marked status "1", in the table and in the shown
				// list. getView shows the wheel only for status "0", so the row stops spinning on
				// its next build.
				if(prog >= 100){
					scheduleDataSource = new ScheduleDataSource(DisplayScheduleMessages.this);
					scheduleDataSource.updateStatus(msgId, "1");
					for (ScheduleModel model : list) {
						if (msgId.equals(model.getMsgId())) model.setStatus("1");
					}
					// getChildAt indexes only the visible children, so indices past them give null
					// and are skipped; every visible row's wheel is hidden, whatever its message.
					for(int j=0; j< listView.getCount(); j++){
						View v1=listView.getChildAt(j);
						if(v1 !=null){
							try {
								// The catch covers a row whose layout lookup returns null for the
								// wheel.
								ProgressWheel progressBarTwo=(ProgressWheel)v1.findViewById(R.id.progressBarTwo);
								progressBarTwo.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}, new IntentFilter("uploadschedulefile"));

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so edits and additions made in ScheduleMessageActivity show on
		// return.
		displayMessage();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.display_schedule_messages, menu);
		return true;
	}
	/**
	 * Builds a new data source and adapter each call and replaces the list field, which the click
	 * listeners read by position.
	 */
	public void displayMessage(){
		scheduleDataSource = new ScheduleDataSource(DisplayScheduleMessages.this);
		list = scheduleDataSource.getAllMessage();
		adapter = new ScheduleAdapter(list, DisplayScheduleMessages.this);
		listView.setAdapter(adapter);

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver stops getting progress
		// broadcasts after this screen is gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}
	/**
	 * View handler that opens the compose screen with this chat's jid and type, marks it as coming
	 * from here, and closes this list.
	 */
	public void AddingSchedules(View view)
	{
		Intent intent=new Intent(this, ScheduleMessageActivity.class);
		intent.putExtra("jId", jid);
		intent.putExtra("chat_type",activityType);
		intent.putExtra("chat_Activity", "Came");
		startActivity(intent);
		finish();
	}

	/**
	 * Keeps its own reference to the list it was built with, so the activity must make a new
	 * adapter when it reloads.
	 */
	private class ScheduleAdapter extends BaseAdapter {

		List<ScheduleModel> list;
		Activity act;
		private LayoutInflater inflater=null;

		public ScheduleAdapter(List<ScheduleModel> list, Activity act){
			this.list = list;
			this.act = act;
			inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position, not the message model.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public int getViewTypeCount() {
			// Must exceed every value getItemViewType returns; only 0 to 3 are produced.
			return 10;
		}

		@Override
		public int getItemViewType(int position) {
			// An unknown type keeps 0 and gets the text layout; "gift" maps to 1 and shares the
			// image layout.
			int type = 0;
			String types=list.get(position).getType();
			if (types.equals("text")) {
				type = 0;
			}
			else if(types.equals("image")){
				type = 1;
			}
			else if(types.equals("gift")){
				type = 1;
			}
			else if(types.equals("youtube")){
				type = 2;
			}
			else if(types.equals("location")){
				type = 3;
			}
			return type;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			int listViewItemType = getItemViewType(position);

			// A new view is inflated only when none is recycled. The row's contents are filled in
			// every time.
			if (convertView == null) {
				holder = new ViewHolder();
			} else {
				// ListView only passes back a recycled view of the same view type, so the tagged
				// holder matches this layout.
				holder = (ViewHolder) view.getTag();
			}
				switch (listViewItemType) {
				case 0:
					if (convertView == null) view = inflater.inflate(R.layout.schedule_row, null);
					holder.msg = (TextView) view.findViewById(R.id.sMessage);
					holder.to = (TextView) view.findViewById(R.id.sTO);
					// The timestamp is epoch milliseconds, shown as day, short month name, year
					// and 12-hour time with AM/PM.
					long l=Long.parseLong(list.get(position).getTimeStamp());
					SimpleDateFormat sdf=new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
					String date=sdf.format(l);
					holder.msg.setText(list.get(position).getMsg());
					holder.to.setText(date);
					break;
				case 1:
					if (convertView == null) view = inflater.inflate(R.layout.schedule_image, null);
					holder.image = (ImageView)view.findViewById(R.id.scheduleImage);
					holder.time = (TextView)view.findViewById(R.id.time);
					// Captured only on first inflate, so a recycled row is reset to the layout's
					// original placeholder, not the previous row's bitmap.
					if (convertView == null) holder.defaultImage = holder.image.getDrawable();
					holder.image.setImageDrawable(holder.defaultImage);
					((ProgressWheel)view.findViewById(R.id.progressBarTwo)).setVisibility(View.GONE);
					String imagePath = list.get(position).getMsg().toString();
					File f = new File(imagePath);		
					if (f.exists()) {
						Bitmap bitmapOriginal = BitmapFactory.decodeFile(imagePath);
						Bitmap bitmapsimplesize = null;
						if (bitmapOriginal != null) {
							// Scaled to half size, e.g. 1000x600 becomes 500x300; the full-size
							// bitmap is recycled once the copy exists.
							bitmapsimplesize=Bitmap.createScaledBitmap(bitmapOriginal, bitmapOriginal.getWidth()/2, bitmapOriginal.getHeight()/2, true); 
							bitmapOriginal.recycle();
							holder.image.setImageBitmap(bitmapsimplesize);
						}
						// The wheel spins only while status is "0"; it was hidden above, so
						// uploaded rows never show it.
						if (list.get(position).getStatus().equals("0")) {
							holder.pw_two = (ProgressWheel)view.findViewById(R.id.progressBarTwo);
							holder.pw_two.setVisibility(View.VISIBLE);
							holder.pw_two.spin();
						}
						long ll=Long.parseLong(list.get(position).getTimeStamp());
						SimpleDateFormat ssdf=new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
						String date1=ssdf.format(ll);
						holder.time.setText(date1);
					}else{
						// A missing file shows the gift drawable instead; the timestamp parse is
						// guarded only on this path.
						holder.image.setImageResource(R.drawable.christmasgift);
						try {
							long ll=Long.parseLong(list.get(position).getTimeStamp());
							SimpleDateFormat ssdf=new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
							String date1=ssdf.format(ll);
							holder.time.setText(date1);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					break;
				case 2:
					if (convertView == null) view = inflater.inflate(R.layout.schedule_youtube, null);
					holder.youtube = (TextView)view.findViewById(R.id.youtube);
					holder.timeRight = (TextView)view.findViewById(R.id.timeRight);
					holder.youtube.setText(list.get(position).getMsg());
					long l1=Long.parseLong(list.get(position).getTimeStamp());
					SimpleDateFormat sdf1=new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
					String date1=sdf1.format(l1);
					holder.timeRight.setText(date1);
					break;
				case 3:
					if (convertView == null) view = inflater.inflate(R.layout.schedule_location, null);
					holder.location = (TextView)view.findViewById(R.id.location);
					holder.timeRight = (TextView)view.findViewById(R.id.timeRight);
					holder.location_image = (ImageView)view.findViewById(R.id.location_image);
					if (convertView == null) holder.defaultLocationImage = holder.location_image.getDrawable();
					holder.location_image.setImageDrawable(holder.defaultLocationImage);
					String data_map = list.get(position).getMsg();
					// split takes a regex, so the pipe is escaped; the message needs at least five
					// fields, the first two shown as text and the fifth a Base64 image.
					String lname = data_map.split("\\|")[0];
					String address = data_map.split("\\|")[1];
					String s = data_map.split("\\|")[2];
					String s1 = data_map.split("\\|")[3];
					String base64 = data_map.split("\\|")[4];
					if(base64 != null && !base64.equals("")){
						byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
						Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
						// If the bytes do not decode to a bitmap, the default location image set
						// above stays.
						if(decodedByte != null){
							holder.location_image.setImageBitmap(decodedByte);
						} 

					}
					holder.location.setText(lname + " " + address);
					long ll=Long.parseLong(list.get(position).getTimeStamp());
					SimpleDateFormat ssdf=new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
					String date11=ssdf.format(ll);
					holder.timeRight.setText(date11);
					break;

				default:
					break;
				}
				// Stores the holder on every pass so the next recycle of this view finds it.
				view.setTag(holder);
			return view;
		}
		class ViewHolder {
			TextView msg, to, youtube, timeRight, location;
			ImageView image,location_image;
			Drawable defaultImage, defaultLocationImage;
			TextView time;
			ProgressWheel pw_two;
		}


	}

}
