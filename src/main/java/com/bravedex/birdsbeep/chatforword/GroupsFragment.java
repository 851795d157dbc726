/*
 * Lists the group chat rooms stored for the signed-in user and forwards the queued chat items in
 * ChatActivity.delete_item_list to each room the user ticks, over XMPP multi-user chat. Every sent
 * copy is also saved through MessageDataSource and RecentDataSource. When the fragment's arguments
 * carry shared media URIs, the tick boxes and forward button are hidden, and tapping a room opens
 * an image viewer or a video trimmer for that room instead. The jids list holds the ticked room
 * JIDs: the item click handler changes it, each new adapter reads it to restore tick state, and
 * sendForward passes it to the send methods. A search box filters rows by name prefix, and
 * contact-lookup and bitmap helpers follow the sending code.
 */
package com.bravedex.birdsbeep.chatforword;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.ChatActivity;
import com.bravedex.birdsbeep.IndexableListView;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RecentDataSource;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.database.UserModel;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ImageSwitcherActivity;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.RejoinRoomsService;
import com.bravedex.birdsbeep.util.StringMatcher;
import com.bravedex.birdsbeep.util.ToastUtil;
import com.bravedex.birdsbeep.util.Utility;
import com.bravedex.videotrim.ViewVideoActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class GroupsFragment extends Fragment {
	public static final String PROFILEIMAGE = "user.jpg";
	private IndexableListView listView = null;
	/**
	 * Static and replaced on every filter result, so item clicks read rows from whichever list is
	 * shown at that moment, filtered or not.
	 */
	public static StandardArrayAdapter arrayAdapter;
	public static ArrayList<String> PHOTOS = new ArrayList<String>();
	SharedPreferences pref = null;
	EditText search = null;
	// VIEW OBJECT FOR SELECTED SECTION ON RIGHT SIDE
	TextView latter_txt = null;
	// PROGRESS DIALOG OBJECT
	ProgressDialog pd = null;
	// ARRAY FOR ALL 26 ALPHABETS
	String[] alphabets = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z" };
	LinearLayout sideIndex = null;
	
	RoomDataSource dataSource = null;
	/**
	 * Set only by onWindowFocusChanged; displayListItem divides by it to map a touch height to an
	 * index entry.
	 */
	private int sideIndexHeight;
	/**
	 * Each entry is {letter, list position}, appended by PoplulateSideview in the order the
	 * letters first appear in NAMESS.
	 */
	private ArrayList<Object[]> sideIndexList = new ArrayList<Object[]>();
	private int sideIndexSize;
	ArrayList<String> alphabetsList = new ArrayList<String>();

	// CONTACTS ARRAYLIST
	private ArrayList<HashMap<String, String>> NAMESS = new ArrayList<HashMap<String, String>>();
	public static ChatManager chatmanager = null;
	boolean flag = false;
	Button forward;
	List<UserModel> values = new ArrayList<UserModel>();
	Context ctx;
	/**
	 * thumbNail is written at the start of each sendMedia and sendWeather iteration and read later
	 * in the same iteration.
	 */
	String thumbNail = "",extention="";
	String mediaType="";
	/**
	 * Bare JIDs of the rooms the user has ticked. Toggling a row adds or removes its JID here, and
	 * sendForward sends to every JID in this list.
	 */
	ArrayList<String> jids=new ArrayList<String>();
	MessageDataSource messageSource = null;
	/**
	 * Non-null and non-empty means share mode: rows open the media flow directly, and no items are
	 * forwarded.
	 */
	ArrayList<Uri> imageUris=null;
	String type;
	Chat newChat;
	String msg;
	/**
	 * Reads imageUri and mediaType from the arguments, which must be set, since getArguments is
	 * used without a null check. This runs before onCreateView, which hands imageUris to the
	 * adapter.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		imageUris=bundle.getParcelableArrayList("imageUri");
		mediaType=bundle.getString("mediaType");
	}
	/**
	 * Builds the search box, room list and letter strip, loads the rooms, and wires the forward
	 * button and row clicks.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_forward_chat, container,false);
		ctx = getActivity();
		// Clears the selection so that a rebuilt view starts with no rooms ticked and every
		// adapter built afterwards shows all boxes unchecked.
		jids.clear();
		for (int j = 0; j < alphabets.length; j++) {

			alphabetsList.add(alphabets[j]);
		}
		search=(EditText) rootView.findViewById(R.id.search_query);
		search.addTextChangedListener(filterTextWatcher);
		listView = (IndexableListView) rootView.findViewById(R.id.section_list_view);
		Utility.setListViewHeightBasedOnChildren(listView);
		sideIndex = (LinearLayout) rootView.findViewById(R.id.list_index);
		 sideIndex.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rectangle_shape));
		sideIndex.setOnTouchListener(new Indextouch());
		dataSource = new RoomDataSource(ctx);
		messageSource = new MessageDataSource(ctx);
		forward = (Button) rootView.findViewById(R.id.forward);
		// In share mode, tapping a row acts at once, so the forward button is hidden.
		if(imageUris!=null && imageUris.size()>0){
			forward.setVisibility(View.GONE);
		}
		forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendForward(v);
			}
		});
		// getContacts runs after forward has been looked up, because it disables that button when
		// the user has no rooms.
		getContacts();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Without an active network, only a toast is shown; no selection changes and no
				// activity is started.
				if(checkNetwork())
				 {
					
				HashMap<String, String> map = new HashMap<String, String>();
				// The number key holds the room JID, taken from the adapter currently on the list,
				// so a filtered list still maps the position to the correct room.
				String jid = ((String) ((HashMap<String, String>)arrayAdapter.getItem(arg2)).get("number")).toString();
				
				if(imageUris!=null && imageUris.size()>0)
				{
					// A mediaType such as image/jpeg sends every shared path to
					// ImageSwitcherActivity in one intent. Any other type treats each URI as a
					// video and starts one trimmer activity per URI.
					if (mediaType.startsWith("image/")) {
						Intent intent=new Intent(getActivity(), ImageSwitcherActivity.class);
						Bundle bundle = new Bundle();
						ArrayList<String> selectedDataList = new ArrayList<String>();
						for(int i=0;i<imageUris.size();i++)
						{
							selectedDataList.add(Common.getPath(getActivity(), imageUris.get(i)));
						}
						bundle.putStringArrayList("dataList", selectedDataList);
						bundle.putString("from","share");
						bundle.putString("jid",jid);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						
						for(int i=0;i<imageUris.size();i++)
						{
							trimCameraTakenVideo(Common.getPath(getActivity(), imageUris.get(i)),jid);
						}

					}
				}else{
							// Toggling the box here also fires the adapter's checked-change
							// listener, so the adapter's statuss and this fragment's jids both
							// stay in step with the box.
							CheckBox check=(CheckBox) arg1.findViewById(R.id.checkForword);
							if(check.isChecked())
							{
								check.setChecked(false);
								// indexOf finds the first occurrence of the JID; when the JID is
								// absent, the list is left as it is.
								if(jids.size()>0){
									int index=jids.indexOf(jid);
									if(index>=0){
										jids.remove(index);
									}
								}
							}else{
								check.setChecked(true);
								jids.add(jid);
							}
				}	
				}else{
					ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.nointernet));
				}
			}
		}
		);
		return rootView;
	}

	/**
	 * Gathers the size and duration from the MediaStore row for the path and the height and width
	 * from the file's metadata, then opens ViewVideoActivity for the given room. If the cursor is
	 * null, the outer catch shows the cannot-open toast instead.
	 */
	private void trimCameraTakenVideo(String videoFile,String jid) {
		long videoFileSize=1;
		Cursor cursor=null;
		try {
			cursor = getVideoDetailsFromFilePath(videoFile, getActivity().getContentResolver());
			cursor.moveToFirst();
			int videoSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);

			MediaMetadataRetriever mdr = new MediaMetadataRetriever();
			mdr.setDataSource(videoFile);
			// Defaults used when parsing fails: size 1, duration 10, height and width 0. Values
			// already parsed before a failure are kept; for example, if the height parses but the
			// width throws, the extras carry 1080x0, size 1 and duration 10.
			int height=0,width=0,duration = 10;
			try {
				height=Integer.parseInt(mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				width=Integer.parseInt(mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				videoFileSize=Long.parseLong(cursor.getString(videoSizeIndex));
				duration = cursor.getInt(columnIndex);
			} catch (Exception e) {
				// Also reached when the path has no MediaStore row, because getString on the
				// unpositioned cursor throws; the activity still starts with the defaults.
				videoFileSize=1;
			}
			Intent intent = new Intent(getActivity(), ViewVideoActivity.class);
			intent.putExtra("videofilename",videoFile);
			intent.putExtra("duration", duration);
			intent.putExtra("resolution",height+"x"+width);
			intent.putExtra("video_size", ""+videoFileSize );
			intent.putExtra("from","");
			intent.putExtra("jid",jid);
			intent.putExtra("fromShare","share");
			startActivity(intent);
			cursor.close();
			
		} catch (Exception e) {
			Toast.makeText(getActivity(), getResources().getString(R.string.Cant_open_this_selected_video),Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * The LIKE pattern is the bare path with no wildcards, so it matches the equal path, except
	 * that % or _ inside the path act as wildcards. The result may be null, which the caller's
	 * outer catch handles.
	 */
	private Cursor getVideoDetailsFromFilePath(String filePath, ContentResolver contentResolver) {

		Uri videosUri = MediaStore.Video.Media.getContentUri("external");
		String[] projection = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.Media.DURATION};
		Cursor cursor = contentResolver.query(videosUri, projection, MediaStore.Video.VideoColumns.DATA + " LIKE ?", new String[]{filePath}, null);
		return cursor;

	}

	/**
	 * FORWARD TO ALL GROUPS METHOD
	 */
	protected void forwardLocation(ArrayList<String> jids,String type,String cont,String thumb,String msgId) {
		// cont must hold at least four |-separated fields (name, address, latitude, longitude);
		// fewer raises ArrayIndexOutOfBoundsException. For each room, the method joins if needed,
		// sends one groupchat stanza, then saves the message and recent rows.
		MultiUserChat muc = null;
		for(int i=0;i<jids.size();i++){
			Common.setSetting(ctx, "lallng", "data");
			muc = null;
			// Example: cont "Cafe|Main St|12.9|77.6" gives name Cafe, address Main St, lat 12.9,
			// lng 77.6, and the same four fields are joined again for the location property and
			// the stored text.
			String name=cont.split("\\|")[0];
			String address=cont.split("\\|")[1];
			String lat=cont.split("\\|")[2];
			String lng=cont.split("\\|")[3];
			try {
				// The join runs only when the room is not joined yet. It enters with zero history
				// stanzas, so the room does not replay old messages.
				if (MyService.connection != null&& MyService.connection.isConnected()) {
					muc = new MultiUserChat(MyService.connection, jids.get(i));
					if (!muc.isJoined()) {
						try {
							DiscussionHistory d = new DiscussionHistory();
							d.setMaxStanzas(0);
							if (MyService.connection.getUser() != null) {
								try {
									muc.join(StringUtils.parseBareAddress(MyService.connection.getUser()), null,d,-1);
								} catch (SmackException.NoResponseException e) {
									e.printStackTrace();
								} catch (SmackException.NotConnectedException e) {
									e.printStackTrace();
								}
							}
						} catch (XMPPException e) {
							e.printStackTrace();
						}
					}
				} else {
					// While disconnected, this toast fires once per room in jids.
					ToastUtil.ToastCenter(getActivity(),getActivity().getResources().getString(R.string.connecting));
				}
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			}
		
			// Skipped when the connection check failed, since muc is then null.
			if (muc == null) {
				continue;
			}
			Message newMessage = new Message(jids.get(i),Message.Type.groupchat);
			String msgID = UUID.randomUUID().toString();
			// The packet ID is a random UUID with its dashes removed, 32 hex characters. The
			// stored message and recent rows read it back through getPacketID, so all three carry
			// the same ID.
			newMessage.setPacketID(msgID.replace("-", ""));
			JivePropertiesManager.addProperty(newMessage,"location",name+"|"+address+"|"+lat+"|"+lng);
			JivePropertiesManager.addProperty(newMessage, "thumb", thumb);
			newMessage.setBody(Common.EncryptText("location"));
			DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
			try {
				try {
					muc.sendMessage(newMessage);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
				// Pauses 100 ms after each send to space out stanzas. It blocks the calling
				// thread, which is the UI thread when the call comes from the forward button.
				Thread.sleep(100);
			}  catch (XMPPException e) {
				System.out.println("Error Delivering block"+ e.getMessage());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The sender is the connection's user cut at the first slash, so user@host/res is
			// stored as user@host.
			messageSource.createMessage(jids.get(i),MyService.connection.getUser().split("/")[0],name+"|"+address+"|"+lat+"|"+lng,newMessage.getPacketID(),"0",""+System.currentTimeMillis(),"location","","","",thumb,"0","","",thumb);
			RecentDataSource recentDataSource=new RecentDataSource(ctx.getApplicationContext());
			recentDataSource.createRecent(jids.get(i),name+"|"+address+"|"+lat+"|"+lng,"0",""+System.currentTimeMillis(),"location",newMessage.getPacketID());

		}

	}
	/**
	 * Sends msg, the third $ field of the queued entry, as the gift property with a fixed body,
	 * and records the recent entry under the literal text gift. muc is reassigned only while
	 * connected, so each send uses the most recently created room object.
	 */
	protected void forwardGift(ArrayList<String> jids,String type,String msg) {
		MultiUserChat muc = null;
		for(int i=0;i<jids.size();i++){
			try {
				if (MyService.connection != null&& MyService.connection.isConnected()) {
					muc = new MultiUserChat(MyService.connection, jids.get(i));
					if (!muc.isJoined()) {
						try {
							DiscussionHistory d = new DiscussionHistory();
							d.setMaxStanzas(0);
							if (MyService.connection.getUser() != null) {
								try {
									muc.join(StringUtils.parseBareAddress(MyService.connection.getUser()), null,d,-1);
								} catch (SmackException.NoResponseException e) {
									e.printStackTrace();
								} catch (SmackException.NotConnectedException e) {
									e.printStackTrace();
								}
							}
						} catch (XMPPException e) {
							e.printStackTrace();
						}
					}
				} else {
					ToastUtil.ToastCenter(getActivity(),getActivity().getResources().getString(R.string.connecting));
				}
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			}
			// The message targets jids.get(i) through the room object created for it when
			// connected.
			Message newMessage = new Message(jids.get(i),Message.Type.groupchat);
			String msgId = UUID.randomUUID().toString();
			newMessage.setPacketID(msgId.replace("-", ""));
			JivePropertiesManager.addProperty(newMessage,"gift",msg);
			newMessage.setBody(Common.EncryptText("gift"));
			DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
			try {
				try {
					muc.sendMessage(newMessage);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
				Thread.sleep(100);
			}catch (XMPPException e) {
				System.out.println("Error Delivering block"+ e.getMessage());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			messageSource.createMessage(jids.get(i),MyService.connection.getUser().split("/")[0],msg,newMessage.getPacketID(),"0",""+System.currentTimeMillis(),"gift","","","","","0","","","");
			RecentDataSource recentDataSource=new RecentDataSource(ctx.getApplicationContext());
			recentDataSource.createRecent(jids.get(i),"gift","0",""+System.currentTimeMillis(),"gift",newMessage.getPacketID());

		}

	}

	/**
	 * msg is the whole queued entry, split on $. Field 2 becomes the youtube property and field 3
	 * the body, so at least four fields are required. For example, id$youtube$LINK$TITLE sends the
	 * property LINK with body TITLE.
	 */
	protected void forwardYouTube(ArrayList<String> jids,String type, final String msg) {
		MultiUserChat muc = null;
		for(int i=0;i<jids.size();i++){
			try {
				if (MyService.connection != null&& MyService.connection.isConnected()) {
					muc = new MultiUserChat(MyService.connection, jids.get(i));
					if (!muc.isJoined()) {
						try {
							DiscussionHistory d = new DiscussionHistory();
							d.setMaxStanzas(0);
							if (MyService.connection.getUser() != null) {
								try {
									muc.join(StringUtils.parseBareAddress(MyService.connection.getUser()), null,d,-1);
								} catch (SmackException.NoResponseException e) {
									e.printStackTrace();
								} catch (SmackException.NotConnectedException e) {
									e.printStackTrace();
								}
							}
						} catch (XMPPException e) {
							e.printStackTrace();
						}
					}
				} else {
					ToastUtil.ToastCenter(getActivity(),getActivity().getResources().getString(R.string.connecting));
				}
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			}
			Message newMessage = new Message(jids.get(i),Message.Type.groupchat);
			String msgId = UUID.randomUUID().toString();
			newMessage.setPacketID(msgId.replace("-", ""));
			JivePropertiesManager.addProperty(newMessage,"youtube",msg.split("\\$")[2]);
			newMessage.setBody(Common.EncryptText(msg.split("\\$")[3]));
			DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
			try {
				try {
					muc.sendMessage(newMessage);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
				Thread.sleep(100);
			}catch (XMPPException e) {
				System.out.println("Error Delivering block"+ e.getMessage());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Rebuilds every field from index 2 onward, each followed by $. The example above is
			// stored as LINK$TITLE$.
			String[] msgSplited = msg.split("\\$");
			String msgToSend="";
			for(int j=2;j<msgSplited.length;j++)
			{
				msgToSend=msgToSend+msgSplited[j]+"$";
			}
			messageSource.createMessage(jids.get(i),MyService.connection.getUser().split("/")[0],msgToSend,newMessage.getPacketID(),"0",""+System.currentTimeMillis(),"youtube","","","","","0","","","");
			RecentDataSource recentDataSource=new RecentDataSource(ctx.getApplicationContext());
			recentDataSource.createRecent(jids.get(i),msgToSend,"0",""+System.currentTimeMillis(),"youtube",newMessage.getPacketID());

		}

	}

	/**
	 * Same entry layout as forwardYouTube: field 2 is sent in the contact property with a fixed
	 * body. The fields from index 2 onward are stored as the message text.
	 */
	protected void forwardContact(ArrayList<String> jids,String type, final String msg) {

		MultiUserChat muc = null;
		for(int i=0;i<jids.size();i++){
			try {
				if (MyService.connection != null&& MyService.connection.isConnected()) {
					muc = new MultiUserChat(MyService.connection, jids.get(i));
					if (!muc.isJoined()) {
						try {
							DiscussionHistory d = new DiscussionHistory();
							d.setMaxStanzas(0);
							if (MyService.connection.getUser() != null) {
								try {
									muc.join(StringUtils.parseBareAddress(MyService.connection.getUser()), null,d,-1);
								} catch (SmackException.NoResponseException e) {
									e.printStackTrace();
								} catch (SmackException.NotConnectedException e) {
									e.printStackTrace();
								}
							}
						} catch (XMPPException e) {
							e.printStackTrace();
						}
					}
				} else {
					ToastUtil.ToastCenter(getActivity(),getActivity().getResources().getString(R.string.connecting));
				}
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			}
			Message newMessage = new Message(jids.get(i),Message.Type.groupchat);
			String msgId = UUID.randomUUID().toString();
			newMessage.setPacketID(msgId.replace("-", ""));
			JivePropertiesManager.addProperty(newMessage,"contact",msg.split("\\$")[2]);
			newMessage.setBody("Contact");
			DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
			try {
				try {
					muc.sendMessage(newMessage);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
				Thread.sleep(100);
			}catch (XMPPException e) {
				System.out.println("Error Delivering block"+ e.getMessage());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Example: x$contact$C1$C2 is stored and shown in recents as C1$C2$.
			String[] msgSplited = msg.split("\\$");
			String msgToSend="";
			for(int j=2;j<msgSplited.length;j++)
			{
				msgToSend=msgToSend+msgSplited[j]+"$";
			}
			messageSource.createMessage(jids.get(i),MyService.connection.getUser().split("/")[0],msgToSend,newMessage.getPacketID(),"0",""+System.currentTimeMillis(),"contact","","","","","0","","","");
			RecentDataSource recentDataSource=new RecentDataSource(ctx.getApplicationContext());
			recentDataSource.createRecent(jids.get(i),msgToSend,"0",""+System.currentTimeMillis(),"contact",newMessage.getPacketID());
		}
		
	}
	
	
/**
 * Empties the queue that sendForward walks, so those entries are not forwarded again later.
 */
public void goBackTOForward(View view)
{
	ChatActivity.delete_item_list.clear();
}
/**
 * SEND TEXT FORWARD METHOD
 */
public void sendMessageForward(ArrayList<String> jids,String type,String content) {

	// Handles text and sticker entries. The outer connection test wraps the whole iteration, so
	// while disconnected a room is skipped with nothing sent, stored or toasted.
	MultiUserChat muc=null;
	for(int i=0;i<jids.size();i++)
	{			
			if (MyService.connection != null && MyService.connection.isConnected()) 
			{
			if (MyService.connection != null&& MyService.connection.isConnected()) {
				muc = new MultiUserChat(MyService.connection, jids.get(i));
				if (!muc.isJoined()) {
					try {
						DiscussionHistory d = new DiscussionHistory();
						d.setMaxStanzas(0);
						if (MyService.connection.getUser() != null) {
							try {
								muc.join(StringUtils.parseBareAddress(MyService.connection.getUser()), null,d,-1);
							} catch (SmackException.NoResponseException e) {
								e.printStackTrace();
							} catch (SmackException.NotConnectedException e) {
								e.printStackTrace();
							}
						}
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}
			} else {
				ToastUtil.ToastCenter(getActivity(),getActivity().getResources().getString(R.string.connecting));
			}
	
				
	
	
				// SEND TEXT MESSAGE
				Message newMessage = new Message(jids.get(i),
						Message.Type.groupchat);
				String msgId = UUID.randomUUID().toString();
				newMessage.setPacketID(msgId.replace("-", ""));
	
				// A sticker whose content contains .png is sent without its last extension; for
				// example, smile.png becomes smile. Other content is sent as is, and the body
				// passes the word sticker through Common.EncryptText.
				if (type.equals("sticker")) {
					if (content.contains(".png")) {
						JivePropertiesManager.addProperty(newMessage, "sticker",
								content.substring(0, content.lastIndexOf(".")));
					} else {
						JivePropertiesManager.addProperty(newMessage, "sticker",
								content);
					}
					newMessage.setBody(Common.EncryptText("sticker"));
				} else {
					newMessage.setBody(Common.EncryptText(content));
				}
	
				try {
					DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
	
					try {
						muc.sendMessage(newMessage);
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
					Thread.sleep(100);
				} catch (XMPPException e) {
					System.out.println("Error Delivering block"+ e.getMessage());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	
				// The stored and recent text is content.trim(), while the sent body uses content
				// untrimmed.
				messageSource.createMessage(jids.get(i),
						MyService.connection.getUser().split("/")[0],
						content.trim(), newMessage.getPacketID(), "0",
						"" + System.currentTimeMillis(), type, "", "", "0",
						"", "0", "", "", "");
	
				
	
				RecentDataSource recentDataSource = new RecentDataSource(ctx);
				recentDataSource.createRecent(jids.get(i), content.trim(), "0",
						"" + System.currentTimeMillis(), type,
						newMessage.getPacketID());
			}}
	}

/**
 * Looks up the stored text of msgId for each room and expects it to contain "!": the part before
 * it becomes the weather property and the part after becomes displayName. A text with no "!"
 * throws ArrayIndexOutOfBoundsException. The room is rejoined through RejoinRoomsService, and the
 * stanza goes straight to MyService.connection.
 */
@SuppressWarnings("static-access")
public void sendWeather(ArrayList<String> jids,String type, String cont, String thumb,String msgId,String displayThumb)
{
	thumbNail=thumb.trim();
	for(int i=0;i<jids.size();i++){
		String message = messageSource.selectMessage(msgId);
		String s = msgId + "." + message.substring(message.lastIndexOf(".") + 1);
		RejoinRoomsService.RejoinRooms(jids.get(i), ctx);
		Message newMessage = new Message(jids.get(i), Message.Type.groupchat);
		String randomMsgId = UUID.randomUUID().toString();
		newMessage.setPacketID(randomMsgId.replace("-", ""));
		JivePropertiesManager.addProperty(newMessage,"weather",message.split("!")[0]);
		JivePropertiesManager.addProperty(newMessage,"displayName", message.split("!")[1]);
		JivePropertiesManager.addProperty(newMessage, "thumb",thumbNail);
		newMessage.setBody("4g+Mgods4B+Dw/lf6+Wv/Q==");
		// The packet ID is set again to the dashed UUID, replacing the dash-free one. The stored
		// row and updateMediaStatus both use this dashed form, so they refer to the same message.
		newMessage.setPacketID(randomMsgId);
		DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
		try {
			MyService.connection.sendPacket(newMessage);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}

		messageSource.createMessage(jids.get(i),Common.getSetting(getActivity(), "user", ""),message.trim(), newMessage.getPacketID(),"0", "" + System.currentTimeMillis(), type, "", "",
				"0", thumbNail,"0", "", "", "");

		messageSource.updateMediaStatus(randomMsgId, "1");

		RecentDataSource recentDataSource=new RecentDataSource(ctx.getApplicationContext());
		// The recent entry uses the fixed text Weather and an empty packet ID.
		recentDataSource.createRecent(jids.get(i), "Weather", "0", ""+ System.currentTimeMillis(), "weather","");
	}
}

	/**
	 * Hides the letter strip when the last row is visible and its bottom fits inside the list,
	 * meaning the whole list is already on screen; otherwise it shows the strip.
	 */
	Runnable fitsOnScreen = new Runnable(){

		public void run() {

			if(listView != null && listView.getCount() > 0)

			{

				int last = listView.getLastVisiblePosition();
				if (last == listView.getCount()-1 && listView.getChildAt(last).getBottom() <= listView.getHeight())
				{
					sideIndex.setVisibility(View.GONE);

				}
				else
				{
					sideIndex.setVisibility(View.VISIBLE);
				}
			}
		}};

		/**
		 * Rebuilds NAMESS from the rooms stored for the user's bare JID, sorts them, and installs
		 * a fresh adapter. Rows with a null name in column 2 are skipped.
		 */
		private void getContacts() {
			listView.setOnScrollListener(null);
			NAMESS.clear();
			listView.setFastScrollEnabled(true);

			HashMap<String, String> map = null;
			 
			// The user setting may carry a resource, so it is cut at the first slash to get the
			// bare JID that the room query expects.
			String jid=Common.getSetting(ctx, "user", "").split("/")[0];
			Cursor cursor = dataSource.getRoomCursorById(jid);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				map = new HashMap<String, String>();
				String name = cursor.getString(2);
				if(name!=null)
				{
					
				map.put("name", name + "|" + cursor.getString(1) + "|" + cursor.getString(1).split("@")[0]);
				map.put("number",cursor.getString(1));
				map.put("type", "birdsbeep");
				map.put("isBirdsBeep", "1");
				map.put("image",Common.getSetting(ctx, cursor.getString(1).split("@")[0]+ "_groupImage",""));
				map.put("originalNumber", cursor.getString(1).split("@")[0]);
				map.put("status", "");
				map.put("isBlocked","");
				NAMESS.add(map);
				}

				cursor.moveToNext();
			}

			cursor.close();

			// Orders rooms by the name text before any comma. String.compareTo is case-sensitive,
			// so Zeta sorts before alpha.
			Collections.sort(NAMESS,new Comparator<HashMap<String, String>>() {

				public int compare(HashMap<String, String> lhs,
						HashMap<String, String> rhs) {

					String name1 = lhs.get("name").toString().split(",")[0];
					String name2 = rhs.get("name").toString().split(",")[0];
					return name1.compareTo(name2);
				}
			});

			//CREATE LIST ADAPTER OBJECT AND SET TO LIST OBJECT
			 arrayAdapter = new StandardArrayAdapter(ctx, NAMESS,imageUris);
			 listView.setAdapter(arrayAdapter);

			// With no rooms the forward button is disabled, because nothing could be ticked.
			if (NAMESS.size() <= 0) {
				forward.setEnabled(false);
			}

		}

		/**
		 * On every text change, a throwaway adapter is built only to get a MyFilter, which reads
		 * the search box itself and installs a new adapter with the result.
		 */
		private TextWatcher filterTextWatcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {

				Filter listFilter = new StandardArrayAdapter(ctx,NAMESS,imageUris).getFilter();
				listFilter.filter(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		};
		
		/**
		 * Fragment has no such callback, so this runs only when called directly. It stores the
		 * strip's height for displayListItem and passes the focus change on to the activity.
		 */
		public void onWindowFocusChanged(boolean hasFocus) 
		{
			sideIndexHeight = sideIndex.getHeight();
			getActivity().onWindowFocusChanged(hasFocus);
		}
		/**
		 * Maps a touch height on the letter strip to an entry of sideIndexList and scrolls the
		 * list so that entry's position is at the top.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		private void displayListItem(float sideIndexY) 
		{
			// Example: a height of 520 with 26 entries gives 20 px each, so a touch at y 105
			// selects entry 5. With no entries the division yields Infinity or NaN, the cast gives
			// 0, and the bounds check that follows stops any scroll.
			double pixelPerIndexItem = (double) sideIndexHeight/ sideIndexSize;
			int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
			if (itemPosition < sideIndexList.size()) 
			{
				Object[] indexItem = sideIndexList.get(itemPosition);
				listView.setSelectionFromTop((Integer) indexItem[1], 0);
			}
		}
		/**
		 * Adds one strip letter for each change of first letter as it walks the sorted NAMESS,
		 * recording where that letter starts.
		 */
		@SuppressLint("DefaultLocale")
		private void PoplulateSideview(){
			String latter = "";

			int index = 0;
			sideIndex.removeAllViews();
			sideIndexList.clear();

			for (int i = 0; i < NAMESS.size(); i++) 
			{
				HashMap<String, String> map = NAMESS.get(i);
				Object[] temp = new Object[2];
				String latter_temp = map.get("name").substring(0, 1).toUpperCase();

				if (!latter_temp.equals(latter)) 
				{
					latter = latter_temp;
					temp[0] = latter;
					// The position is offset by the number of letters already seen. For Apple,
					// Avocado and Banana, A maps to 0 and B to 2 + 1 = 3.
					temp[1] = i + index;
					index++;
					sideIndexList.add(temp);

					// DYNAMICALLY CREATE LAYOUT INFLATER FOR SIDE VIEW SELECTED ALPHABETS
					latter_txt = new TextView(getActivity());
					latter_txt.setText(latter);
					latter_txt.setBackgroundColor(Color.parseColor("#00000000"));
					latter_txt.setSingleLine(true);
					latter_txt.setHorizontallyScrolling(false);
					latter_txt.setTypeface(null, Typeface.BOLD);
					latter_txt.setTextColor(Color.parseColor("#E6E6E6"));
					latter_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.sp12));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					params.gravity = Gravity.CENTER_HORIZONTAL;
					latter_txt.setLayoutParams(params);
					latter_txt.setPadding(12, 0, 12, 0);
					sideIndex.addView(latter_txt);
				}
			}
			sideIndexSize = sideIndexList.size();
		}
		/**
		 * Returns whole years from the given date to today. _month is zero-based, like Calendar.
		 * Dates later than today throw IllegalArgumentException.
		 */
		public int getAge(int _year, int _month, int _day) 
		{

			GregorianCalendar cal = new GregorianCalendar();
			int y, m, d, a;

			y = cal.get(Calendar.YEAR);
			m = cal.get(Calendar.MONTH);
			// month is one-based while cal.get(MONTH) is zero-based, so the comparisons below add
			// one to the latter.
			int month = m + 1;
			Log.d("month", "" + month);
			d = cal.get(Calendar.DAY_OF_MONTH);
			cal.set(_year, _month, _day);
			a = y - cal.get(Calendar.YEAR);

			// One year is removed when this year's birthday has not yet come. For example, in
			// month 3, day 10, with a birth month of 6, 3 < 6, so a drops by one. The a > 0 guard
			// keeps a from dropping below 0.
			if (((month < cal.get(Calendar.MONTH) + 1)
					|| (month == cal.get(Calendar.MONTH) + 1)
					&& (d < cal.get(Calendar.DAY_OF_MONTH))) && a > 0) {
				--a;
			}
			if (a < 0) {
				throw new IllegalArgumentException("Age < 0");
			}
			return a;
		}
		/**
		 * Opens the system contacts list in whatever app handles ACTION_VIEW for it.
		 */
		public void getContact(View v)
		{ 
			Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
			startActivity(intent);

		}
		/**
		 * Reads the PHOTO blob of one Data row by its _ID. Returns null when the cursor is null,
		 * the row is missing, the blob is null, or the bytes do not decode as an image.
		 */
		private Bitmap queryContactImage(int imageDataRow) {
			Bitmap bitmap = null;
			Cursor c = getActivity().getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, ContactsContract.Data._ID + "=?",
					new String[] {Integer.toString(imageDataRow)}, null);
			byte[] imageBytes = null;
			if (c != null) {
				if (c.moveToFirst()) {
					imageBytes = c.getBlob(0);
				}
				c.close();
			}
			if (imageBytes != null) {
				bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
						imageBytes.length);
			}
			return bitmap;
		}
		/**
		 * Confirms the contact has a photo Data row, then returns the contacts/<id>/photo content
		 * URI. Returns null when there is no such row, the cursor is null, or the query throws.
		 */
		public Uri getPhotoUri(long contactId) {
			ContentResolver contentResolver = getActivity().getContentResolver();
			Cursor cursor;
			try {
				cursor = contentResolver
						.query(ContactsContract.Data.CONTENT_URI,
								null,
								ContactsContract.Data.CONTACT_ID + "="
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
				} else {
					return null; // error in cursor process
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// The returned URI is built from contactId alone; the cursor was used only to test for
			// presence.
			Uri person = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId);
			return Uri.withAppendedPath(person,
					ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		}
		/**
		 * Encodes as JPEG at quality 100, then Base64 with DEFAULT flags, which inserts line
		 * breaks into long output.
		 */
		public static String encodeTobase64(Bitmap image) {
			Bitmap immagex = image;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] b = baos.toByteArray();
			String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
			return imageEncoded;
		}

		/**
		 * Flag 0 is Base64.DEFAULT, matching encodeTobase64. Bad Base64 throws
		 * IllegalArgumentException, and bytes that are not an image give a null bitmap.
		 */
		public static Bitmap decodeBase64(String input) {
			byte[] decodedByte = Base64.decode(input, 0);
			return BitmapFactory
					.decodeByteArray(decodedByte, 0, decodedByte.length);
		}
		/**
		 * Looks up a phone number in the contacts. Returns an empty string when nothing matches.
		 */
		public String fetchContactIdFromPhoneNumber(String phoneNumber) {

			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			String contactId = "";
			Cursor cursor = getActivity().getContentResolver().query(
					uri,
					new String[] { ContactsContract.Contacts.DISPLAY_NAME,
							ContactsContract.Contacts._ID }, null, null, null);

			// Every matching row is visited, so the ID returned is the one from the last row.
			if (cursor.moveToFirst()) {
				do {
					contactId = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
				} while (cursor.moveToNext());
			}
			return contactId;
		}
		/**
		 * Opens the contact's full-size display photo as a stream, which the caller must close. An
		 * IOException from opening gives null.
		 */
		public InputStream openDisplayPhoto(long contactId) 
		{
			Uri contactUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId);
			Uri photoUri = Uri.withAppendedPath(contactUri,
					ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
			FileInputStream fis = null;
			try {
				AssetFileDescriptor afd = getActivity().getContentResolver()
						.openAssetFileDescriptor(photoUri, "r");
				fis = afd.createInputStream();
			} catch (IOException e) {
				return null;
			}
			return fis;
		}
		/**
		 * Reads the contact's thumbnail blob into memory. Returns null when the cursor is null,
		 * there is no row, or the blob is null.
		 */
		public InputStream openPhoto(long contactId)
		{
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
			Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
			Cursor cursor = getActivity().getContentResolver().query(photoUri,new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
			if (cursor == null)
			{
				return null;
			}
			// The finally block closes the cursor on every path, including the early return with
			// the stream.
			try
			{
				if (cursor.moveToFirst())
				{
					byte[] data = cursor.getBlob(0);
					if (data != null)
					{
						return new ByteArrayInputStream(data);
					}
				}
			}
			finally
			{cursor.close();}return null;
		}
		/**
		 * Returns the display name of the first contact matching the number, or null when there is
		 * no match or the cursor is null.
		 */
		private String getContactName(Context context, String number) 
		{
			// define the columns I want the query to return
			String[] projection = new String[] {
					ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup._ID, };

			// encode the phone number and build the filter URI
			Uri contactUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));

			// query time
			Cursor cursor = context.getContentResolver().query(contactUri,
					projection, null, null, null);

			String contactName = null;
			// if the query returns 1 or more results
			// return the first result
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					contactName = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
				cursor.close();
			}

			return contactName;
		}
		/**
		 * Turns newHeight from dp to pixels, then scales the width to keep the aspect ratio.
		 */
		public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight,Context context) 
		{

			final float densityMultiplier = context.getResources()
					.getDisplayMetrics().density;

			int h = (int) (newHeight * densityMultiplier);
			// Example: newHeight 50 at density 2 gives h 100, and a 300x200 photo gets w = 100 *
			// 300 / 200 = 150.
			int w = (int) (h * photo.getWidth() / ((double) photo.getHeight()));

			photo = Bitmap.createScaledBitmap(photo, w, h, true);

			return photo;
		}

		// THIS IS CONTACT ADAPTER CLASS
		// EASY TO USE FOR ALPHABETICAL INDEXING
		class ContentAdapter extends ArrayAdapter<HashMap<String, String>>implements SectionIndexer {
			/**
			 * Holds the same list object passed to the constructor, so it reads the caller's data
			 * without copying.
			 */
			ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
			private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

			public ContentAdapter(Context context, int textViewResourceId,ArrayList<HashMap<String, String>> objects) {
				super(context, textViewResourceId, objects);
				this.data = objects;

			}
			@Override
			public int getPositionForSection(int section) {

				// Scans from the requested section down toward 0 and returns the first row whose
				// name starts with that section's character, as judged by StringMatcher.match.
				// Section 0 matches the digits 0 to 9. For example, asking for C with no C rows
				// but some B rows returns the first B row.
				for (int i = section; i >= 0; i--) {
					for (int i1 = 0; i1 < getCount(); i1++) {
						HashMap<String, String> map = data.get(i1);
						if (i == 0) {

							for (int k = 0; k <= 9; k++) {
								if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)),String.valueOf(k)))
									return i1;
							}

						} else {

							if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)),String.valueOf(mSections.charAt(i))))
								return i1;
						}

					}

				}
				// Returned when no section at or below the requested one has a row, which puts the
				// list at its top.
				return 0;

			}
			/**
			 * Every position reports section 0.
			 */
			@Override
			public int getSectionForPosition(int arg0) {

				return 0;
			}
			/**
			 * Returns 27 one-character labels: # and A to Z.
			 */
			@Override
			public Object[] getSections() {

				String[] sections = new String[mSections.length()];
				for (int i = 0; i < mSections.length(); i++)
					sections[i] = String.valueOf(mSections.charAt(i));
				return sections;
			}

		}

		/**
		 * Filters rooms by name prefix. It reads the search box directly instead of the constraint
		 * argument, and hides the letter strip while a query is active.
		 */
		public class MyFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// performFiltering runs on the filter's worker thread, so view changes below are
				// posted to the UI thread.
				final CharSequence stext = search.getText().toString();
				FilterResults result = new FilterResults();
				if (stext != null && stext.toString().length() > 0) {

					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							sideIndex.setVisibility(View.INVISIBLE);

						}
					});

					ArrayList<HashMap<String, String>> filt = new ArrayList<HashMap<String, String>>();
					ArrayList<HashMap<String, String>> Items = new ArrayList<HashMap<String, String>>();

					synchronized (this) {
						Items = NAMESS;
					}
					for (int i = 0; i < Items.size(); i++) {
						HashMap<String, String> map = Items.get(i);

						String item = map.get("name");

						if (item.toLowerCase().startsWith(stext.toString().toLowerCase())) {
							filt.add(map);
						}
					}
					result.count = filt.size();
					result.values = filt;
				} else {

					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							sideIndex.setVisibility(View.VISIBLE);

						}
					});
					// An empty query returns NAMESS itself rather than a copy, so the new adapter
					// shares that list.
					synchronized (this) {
						result.count = NAMESS.size();
						result.values = NAMESS;
					}

				}
				return result;
			}


			/**
			 * Runs on the UI thread. The cast is fine because performFiltering always stores an
			 * ArrayList of row maps.
			 */
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
					ArrayList<HashMap<String, String>> filtered = (ArrayList<HashMap<String, String>>) results.values;

					 // Each result set gets a new adapter, so checkbox states kept in the adapter
					 // are rebuilt from jids whenever the query changes.
					 arrayAdapter = new StandardArrayAdapter(ctx, filtered,imageUris);

					listView.setAdapter(arrayAdapter);
			}

		}

		/**
		 * Room list adapter. statuss tracks checkbox state per position and starts from jids.
		 */
		class StandardArrayAdapter extends BaseAdapter implements Filterable,
		SectionIndexer {
			private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

			@SuppressWarnings("unused")
			public StandardArrayAdapter(Context ctx,
					ArrayList<HashMap<String, String>> args,ArrayList<Uri> uri) {
				items = args;
				this.uri=uri;
				statuss = new ArrayList<Boolean>();
				context = ctx;
				for (int i = 0; i < items.size(); i++) {
					statuss.add(jids.contains(items.get(i).get("number")));
				}

			}

			/**
			 * Inflates a new row on every call, fills the title, tick box and image from the row
			 * map, and returns it.
			 */
			@SuppressWarnings("deprecation")
			@SuppressLint("UseValueOf")
			public View getView(final int position, View convertView,ViewGroup parent) {

				HashMap<String, String> map = new HashMap<String, String>();
				LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row, null);

				map = items.get(position);
				name = map.get("name");
				String[] names = name.split("\\|"); // name
				
				
				
				AQuery aq = new AQuery(ctx);
				final TextView textView = (TextView) convertView.findViewById(R.id.row_title);
				TextView status = (TextView) convertView.findViewById(R.id.statusText);
				status.setVisibility(View.GONE);
				final ImageView image = (ImageView) convertView.findViewById(R.id.contactImage);
				final ImageView view = (ImageView) convertView.findViewById(R.id.img_isBirdsBeep);
				final CheckBox check=(CheckBox) convertView.findViewById(R.id.checkForword);
				// Tick boxes are shown only outside share mode, when no media URIs were passed.
				if(uri==null ||uri!=null && uri.size()==0){
					check.setVisibility(View.VISIBLE);
				}else{
					check.setVisibility(View.GONE);
				}
				
				// The old listener is removed before the stored state is restored, so restoring
				// state does not write back into statuss through a stale listener.
				check.setOnCheckedChangeListener(null);
				check.setChecked(statuss.get(position));
				check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						// Only statuss changes here. jids is kept by the fragment's item click
						// handler, which also toggles this box.
						if(statuss.size()>0){
							if(isChecked){
								statuss.set(position, true);
							}else{
								statuss.set(position, false);
							}
						}
					}
				});
				
				status.setText(Common.getSetting(ctx,map.get("number") + "_status", ctx.getResources().getString(R.string.No_Status)));
				

				if (textView != null && items.size() > 0) 
				{
					// names[0] is the room name before the first bar of the name field.
					textView.setText(names[0]);
					textView.setTag(name + "," + number);
				}
				// Room JIDs containing conference load a profile PNG named after the full JID.
				// Other JIDs use the broadcast icon when they contain broad_list, and otherwise a
				// PNG named after the part before @. A missing file falls back to no_image.
				if (!map.get("number").contains("conference")) 
				{
					if(map.get("number").contains("broad_list"))
					{
						image.setImageResource(R.drawable.icon_broadcast_main);
					}
					else
					{
						// Example: user@host maps to birdsbeep/profile/user.png under external
						// storage.
						File file=new File(Environment.getExternalStorageDirectory()+"/birdsbeep/profile/"+ map.get("number").split("@")[0] +".png");
						if(file.exists()){
					        image.setImageURI(Uri.fromFile(file));
					        image.setTag(file.toString() + ","+ (String) map.get("number"));
						}else{
							image.setImageResource(R.drawable.no_image);
						}
					}
				}else{
					File file=new File(Environment.getExternalStorageDirectory()+"/birdsbeep/profile/"+(String) map.get("number") +".png");
					if(file.exists()){
						final Bitmap bmp = BitmapFactory.decodeFile(file.toString());
				        image.setImageBitmap(bmp);
				        image.setTag(file.toString() + ","+ (String) map.get("number"));
					}else{
						image.setImageResource(R.drawable.no_image);
					}
				}
				return convertView;
			}
			public int getCount() {
				return items.size();
			}

			/**
			 * Each call returns a new MyFilter, which works on the fragment's NAMESS and search
			 * box rather than on this adapter's items.
			 */
			public Filter getFilter() {
				Filter listfilter = new MyFilter();
				return listfilter;
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			/**
			 * Every row reports ID 0; click handling uses the position instead.
			 */
			public long getItemId(int position) {
				return 0;
			}

			/**
			 * Same downward section search as ContentAdapter, run over items.
			 */
			@Override
			public int getPositionForSection(int section) {

				for (int i = section; i >= 0; i--) {
					for (int i1 = 0; i1 < getCount(); i1++) {
						HashMap<String, String> map = items.get(i1);
						if (i == 0) {

							for (int k = 0; k <= 9; k++) {
								if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)),String.valueOf(k)))
									return i1;
							}

						} else {

							if (StringMatcher.match(
									String.valueOf(map.get("name").charAt(0)),
									String.valueOf(mSections.charAt(i))))
								return i1;
						}

					}

				}
				return 0;

			}

			@Override
			public int getSectionForPosition(int section) {
				return 0;
			}

			@Override
			public Object[] getSections() {
				String[] sections = new String[mSections.length()];
				for (int i = 0; i < mSections.length(); i++)
					sections[i] = String.valueOf(mSections.charAt(i));
				return sections;
			}

			/**
			 * name is overwritten on each getView call with the row's full name field.
			 */
			String name = "",
					number = "";
			ArrayList<Uri> uri =null;
			ArrayList<HashMap<String, String>> items;
			ArrayList<Boolean> statuss;
			Context context;


		}

		/**
		 * Turns touches on the letter strip into list jumps. Returning true consumes every event,
		 * so the strip keeps receiving the moves that follow.
		 */
		private class Indextouch implements View.OnTouchListener
		{

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only down and move events scroll. Other actions, such as up, just reset the
				// background.
				if ((event.getAction() == MotionEvent.ACTION_MOVE)||(event.getAction() == MotionEvent.ACTION_DOWN )) 
				{
					sideIndex.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rectangle_shape));
					float sideIndexX = event.getX();
					float sideIndexY = event.getY();
					// Touches at 0 or less on either axis are ignored.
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
		
		/**
		 * Sends every queued entry to every ticked room, then closes the activity, even when jids
		 * is empty and nothing is sent. Each entry is a $-separated string whose field 1 is the
		 * type.
		 */
		public void sendForward(View v)
		{
						for(String msgId : ChatActivity.delete_item_list){
						
							String type = msgId.split("\\$")[1];
								if(!type.equalsIgnoreCase("text") && !type.equalsIgnoreCase("sticker")){
									if(type.equalsIgnoreCase("youtube")){
										forwardYouTube(jids,msgId.split("\\$")[1], msgId);
									}else 	if(type.equalsIgnoreCase("contact")){
										forwardContact(jids,msgId.split("\\$")[1], msgId);
									}else 	if(type.equalsIgnoreCase("gift")){
										forwardGift(jids,msgId.split("\\$")[1], msgId.split("\\$")[2]);
									}else 	if(type.equalsIgnoreCase("location")){
										// For location, field 2 is the content, field 3 the
										// message ID and field 4 the thumb, so the entry needs at
										// least five fields.
										forwardLocation(jids,msgId.split("\\$")[1], msgId.split("\\$")[2],msgId.split("\\$")[4],msgId.split("\\$")[3]);
									}else if(type.equalsIgnoreCase("nudge")){
										// Nudge goes through sendMedia with an empty display
										// thumb. sendMedia adds media properties only for video,
										// image, voice and audio, so a nudge stanza carries just
										// the thumb property.
										sendMedia(jids,msgId.split("\\$")[1], msgId.split("\\$")[2], msgId.split("\\$")[4], msgId.split("\\$")[3],"");
									}else if(type.equalsIgnoreCase("weather")){
										sendWeather(jids,msgId.split("\\$")[1], msgId.split("\\$")[2], msgId.split("\\$")[4], msgId.split("\\$")[3],"");
									}else{
										// Any other type, such as image, needs six fields: field 5
										// is saved as the display thumb in the stored message.
										sendMedia(jids,msgId.split("\\$")[1], msgId.split("\\$")[2], msgId.split("\\$")[4], msgId.split("\\$")[3],msgId.split("\\$")[5]);
									}
								}else{
									// Text and sticker entries send field 2 as the content.
									sendMessageForward(jids,msgId.split("\\$")[1], msgId.split("\\$")[2]);
								}
						}
		 getActivity().finish();
		}	
		
		/**
		 * For each room, loads the stored text of msgId to build the media reference, joins the
		 * room if needed, sends one groupchat stanza with the media property, and saves it with
		 * its media status set to 1. Rooms are skipped while disconnected.
		 */
		@SuppressWarnings("deprecation")
		public void sendMedia(ArrayList<String> jids, String type,String cont, String thumb,String msgId,String displayThumb)
		{	
			MultiUserChat muc = null;
			for(int i=0;i<jids.size();i++){
				thumbNail=thumb.trim();
				String message = messageSource.selectMessage(msgId);
				// Builds msgId plus the extension after the stored text's last dot. For example,
				// msgId abc with /x/photo.jpg gives abc.jpg; text without a dot is appended whole
				// after abc.
				String content = msgId + "." + message.substring(message.lastIndexOf(".") + 1);
				muc = null;
				
				
				try 
				{if (MyService.connection != null&& MyService.connection.isConnected()) 
				{
					muc = new MultiUserChat(MyService.connection, jids.get(i));
					if (!muc.isJoined()) 
					{
						try
						{
							DiscussionHistory d = new DiscussionHistory();
							d.setMaxStanzas(0);
							if (MyService.connection.getUser() != null)
							{
								try 
								{
									muc.join(StringUtils.parseBareAddress(MyService.connection.getUser()), null,d,-1);
								} catch (SmackException.NoResponseException e) {
									e.printStackTrace();
								} catch (SmackException.NotConnectedException e) {
									e.printStackTrace();
								}
							}
						}
						catch (XMPPException e) 
						{
							e.printStackTrace();
						}
					}
				} else {
					ToastUtil.ToastCenter(getActivity(),getActivity().getResources().getString(R.string.connecting));
				}
				}
				catch (Resources.NotFoundException e1) 
				{
					e1.printStackTrace();
				}
				
				if (muc == null) {
					continue;
				}
				// BUILD GROUP CHAT MESSAGE
				Message newMessage = new Message(jids.get(i), Message.Type.groupchat);
				String randomMsgId = UUID.randomUUID().toString();
				newMessage.setPacketID(randomMsgId.replace("-", ""));
			
				// thumbNail comes from thumb.trim() at the top of this iteration, so it is
				// non-null here whenever thumb was non-null.
				if(thumbNail!=null){ JivePropertiesManager.addProperty(newMessage, "thumb", thumbNail); }
	
				// Type matching here is case-sensitive. Video also sends the length from the
				// stored message, and a caption unless the caption is null or the literal text
				// null.
				if (type.equals("video")) {
					String msg = messageSource.selectMessageLength(msgId);
					String Caption = messageSource.selectMessageCaption(msgId);
					if (Caption != null && !Caption.equals("null")) {
						JivePropertiesManager.addProperty(newMessage,"caption", Caption);
					}
					JivePropertiesManager.addProperty(newMessage, "video",content);
					JivePropertiesManager.addProperty(newMessage, "length",FriendsAcrivity.getFileLength(msg));
					newMessage.setBody(Common.EncryptText("video"));
				} else if (type.equals("image")) {
					JivePropertiesManager.addProperty(newMessage, "image",content);
					newMessage.setBody(Common.EncryptText("image"));
				} else if (type.equals("voice")) {
					JivePropertiesManager.addProperty(newMessage, "voice",content);
					newMessage.setBody(Common.EncryptText("voice"));
				} else if (type.equals("audio")) {
					newMessage.setBody(Common.EncryptText("audio"));
					JivePropertiesManager.addProperty(newMessage, "audio", content);
				}
				// Resets the ID to the dashed UUID, so the stored row and the updateMediaStatus
				// call below use the same ID.
				newMessage.setPacketID(randomMsgId);
				DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
				try 
				{
					muc.sendMessage(newMessage);
				}
				catch (SmackException.NotConnectedException e) 
				{
					e.printStackTrace();
				}
				catch (XMPPException e) 
				{
					Log.e("Error Delivering block", e.getMessage());
					System.out.println("Error Delivering block" + e.getMessage());
				}
	
				// The sender is the stored user setting, not the connection's user as in the
				// forward methods.
				messageSource.createMessage(jids.get(i),Common.getSetting(getActivity(), "user", ""),message.trim(), newMessage.getPacketID(),"0", "" + System.currentTimeMillis(), type, "", "",
						"0", thumbNail,"0", "", "", displayThumb);
	
				messageSource.updateMediaStatus(randomMsgId, "1");
	
				RecentDataSource recentDataSource=new RecentDataSource(ctx.getApplicationContext());
				recentDataSource.createRecent(jids.get(i), message.trim(), "0",
						"" + System.currentTimeMillis(), type, "");
			
			}
		}

	
	/**
	 * Reports only whether the device has a connected active network. The XMPP connection is
	 * checked separately inside each send method.
	 */
	public boolean checkNetwork() {
		ConnectivityManager connMgr = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
}
