/*
 * Lists the user's non-blocked contacts from a local database and sends chat items to the contacts
 * the user picks over the shared XMPP connection in MyService. Each sent item is also stored as a
 * local message and a recent-chat entry. onCreate reads the shared media URIs and media type from
 * the arguments, and onCreateView builds the list through getContacts. The search box runs
 * MyFilter, which replaces the static arrayAdapter, and row taps add or remove addresses in jids.
 * The forward button calls sendForward, which reads every "$"-separated entry in
 * ChatActivity.delete_item_list and passes it, by its second field, to a sender for that type.
 * When media URIs were passed in, tapping a contact opens an image or video screen for that
 * contact instead of selecting it.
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
import android.content.res.Resources.NotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.bravedex.birdsbeep.database.UserModel;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ImageSwitcherActivity;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.RejoinRoomsService;
import com.bravedex.birdsbeep.util.StringMatcher;
import com.bravedex.birdsbeep.util.ToastUtil;
import com.bravedex.birdsbeep.util.Utility;
import com.bravedex.videotrim.ViewVideoActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class ContactActivity extends Fragment
{
	public static final String PROFILEIMAGE = "user.jpg";
	private IndexableListView listView = null; // name the main list view
	SharedPreferences pref = null;
	EditText search = null;
	TextView latter_txt = null;
	ProgressDialog pd = null;
	String[] alphabets =
		{ "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	LinearLayout sideIndex = null;

	UsersDataSource dataSource = null;

	/**
	 * sideIndexHeight, sideIndexList and sideIndexSize are read by displayListItem to turn a touch
	 * height on the side index into a list position; sideIndexHeight is set in
	 * onWindowFocusChanged.
	 */
	private int sideIndexHeight;
	private ArrayList<Object[]> sideIndexList = new ArrayList<Object[]>();
	private int sideIndexSize;

	ArrayList<String> alphabetsList = new ArrayList<String>();

	/**
	 * Static, and replaced by both getContacts and MyFilter.publishResults; the row click handler
	 * reads it, so a tapped position refers to the list currently shown, which may be filtered.
	 */
	public static StandardArrayAdapter arrayAdapter;

	/**
	 * Full contact list built by getContacts; each map has the keys name, number, type,
	 * isBirdsBeep, image, originalNumber, status and isBlocked, and the filter always searches
	 * this list rather than the shown one.
	 */
	private ArrayList<HashMap<String, String>> NAMESS = new ArrayList<HashMap<String, String>>();

	boolean flag = false;
	Context ctx;

	/**
	 * Checkbox state per row, in the same order as the current adapter's items; every
	 * StandardArrayAdapter constructor replaces it.
	 */
	public static ArrayList<Boolean> statuss;

	List<UserModel> values = new ArrayList<UserModel>();

	/**
	 * Set from the trimmed thumb argument by sendWeather and sendMedia, and then sent and stored
	 * with each message.
	 */
	String thumbNail = "";
	String extention = "";

	/**
	 * Recipient addresses chosen by tapping rows; every forward method loops over this list, so an
	 * empty list sends nothing.
	 */
	ArrayList<String> jids =	new ArrayList<String>();

	MessageDataSource messageSource = null;

	String jid;

	public static ChatManager chatmanager =	null;

	public static ArrayList<String> PHOTOS = new ArrayList<String>();

	/**
	 * Shared media from the "imageUri" argument; when non-empty the fragment works in share mode,
	 * with the forward button and the checkboxes hidden and a tap opening an image or video
	 * screen.
	 */
	ArrayList<Uri> imageUris = null;

	/**
	 * Read from the "mediaType" argument; a value starting with "image/" takes the image path on
	 * tap, and any other value is treated as video.
	 */
	String mediaType = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments must return a bundle here; a missing "imageUri" key leaves imageUris null,
		// which means normal forward mode.
		Bundle bundle = this.getArguments();
		imageUris = bundle.getParcelableArrayList("imageUri");
		mediaType = bundle.getString("mediaType");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.activity_forward_chat, container, false);
		ctx = getActivity();
		// Clears the selection each time the view is built, so a rebuilt view starts with no
		// recipients.
		jids.clear();

		for (int j = 0; j < alphabets.length; j++)
		{
			alphabetsList.add(alphabets[j]);
		}

		search = (EditText) rootView
				.findViewById(R.id.search_query);
		// Every edit of the search text runs MyFilter, which swaps in a new adapter holding the
		// matching rows.
		search.addTextChangedListener(filterTextWatcher);
		listView = (IndexableListView) rootView.findViewById(R.id.section_list_view);
		Utility.setListViewHeightBasedOnChildren(listView);

		sideIndex = (LinearLayout) rootView.findViewById(R.id.list_index);
		sideIndex.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rectangle_shape));
		sideIndex.setOnTouchListener(new Indextouch());

		dataSource = new UsersDataSource(ctx);
		messageSource = new MessageDataSource(ctx);

		final Button tv = (Button) rootView.findViewById(R.id.forward);
		// In share mode one tap picks the recipient, so there is no separate send step.
		if(imageUris != null)
		{
			if((imageUris != null) && (imageUris.size() > 0))
			{
				tv.setVisibility(View.GONE);
			}
		}
		tv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendForward(v);
			}
		});

		// Needs listView and dataSource already set, since it reads the database and attaches the
		// first adapter.
		getContacts();

		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1, final int arg2, long arg3)
			{
				// Checks only that the device has an active network, not that the XMPP connection
				// is up.
				if (checkNetwork())
				{
					HashMap<String, String> map = new HashMap<String, String>();
					map = arrayAdapter.getItem(arg2);
					if((imageUris != null) && (imageUris.size() > 0))
					{
						// Kept in the field because trimCameraTakenVideo reads it when it builds
						// its intent.
						jid = map.get("number");
						if(mediaType.startsWith("image/"))
						{
							Intent intent = new Intent(getActivity(), ImageSwitcherActivity.class);
							Bundle bundle = new Bundle();
							ArrayList<String> selectedDataList = new ArrayList<String>();
							// Each shared URI becomes a file path through Common.getPath, and the
							// paths go to the image screen along with "from"="share" and the
							// chosen jid.
							for(int i = 0; i < imageUris.size(); i++)
							{
								selectedDataList.add(Common.getPath(getActivity(),imageUris.get(i)));
							}
							bundle.putStringArrayList("dataList", selectedDataList);
							bundle.putString("from", "share");
							bundle.putString("jid",jid);
							intent.putExtras(bundle);
							startActivity(intent);
							// Finishes the host activity once the image screen is started; the
							// video branch below does not do this.
							getActivity().finish();
						}
						else
						{
							// Each video URI starts its own trim screen, so sharing three videos
							// starts three activities.
							for(int i = 0; i < imageUris.size(); i++)
							{
								trimCameraTakenVideo(Common.getPath(getActivity(),imageUris.get(i)));
							}
						}
					}
					else
					{
						String jid = map.get("number");
						// Flipping the checkbox updates statuss through its listener, while jids
						// is updated here; indexOf removes only the first match if the same
						// address was added twice.
						CheckBox check = (CheckBox) arg1.findViewById(R.id.checkForword);
						if(check.isChecked())
						{
							check.setChecked(false);
							if (jids.size() > 0)
							{
								int index = jids.indexOf(jid);
								if (index >= 0)
								{
									jids.remove(index);
								}
							}
						} else
						{
							check.setChecked(true);
							jids.add(jid);
						}
					}
				} else
				{
					ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.nointernet));
				}
			}
		});
		return rootView;
	}

	/**
	 * Gathers the size and duration from MediaStore by file path and the resolution from
	 * MediaMetadataRetriever, then opens ViewVideoActivity in share mode for the field jid.
	 */
	private void trimCameraTakenVideo(String videoFile)
	{
		try
		{
			Cursor returnCursor = getVideoDetailsFromFilePath(videoFile, getActivity().getContentResolver());
			// With no matching row, the reads inside the inner try throw and the values fall back
			// to their defaults; a null cursor throws to the outer catch, which shows the toast.
			returnCursor.moveToFirst();
			int tbsize = returnCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
			int column_index = returnCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
			MediaMetadataRetriever mdr = new MediaMetadataRetriever();
			mdr.setDataSource(videoFile);
			int outWidth = 0;
			int outHeight = 0;
			long videoFileSize = 1;
			int duration = 10;
			// Fields are read in order, so a failure keeps what was read before it: if the size
			// string is null, height and width stay parsed, size becomes 1 and duration stays 10.
			try {
				outHeight = Integer.parseInt(mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				outWidth = Integer.parseInt(mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				videoFileSize = Long.parseLong(returnCursor.getString(tbsize));
				duration = returnCursor.getInt(column_index);
			}catch (Exception ec){
				videoFileSize = 1;
			}

			Intent intent = new Intent(getActivity(), ViewVideoActivity.class);
			intent.putExtra("videofilename", videoFile);
			intent.putExtra("duration", duration);
			// Height comes first: a video 1920 wide and 1080 high gives "1080x1920".
			intent.putExtra("resolution","" + outHeight + "x" + outWidth);
			intent.putExtra("video_size",""+videoFileSize);
			intent.putExtra("from", "");
			intent.putExtra("jid",jid);
			intent.putExtra("fromShare","share");
			startActivity(intent);
			returnCursor.close();
		}catch (Exception e)
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.Cant_open_this_selected_video), Toast.LENGTH_LONG).show();
		}
	}

	private Cursor getVideoDetailsFromFilePath(String filePath, ContentResolver contentResolver)
	{
		Uri videosUri = MediaStore.Video.Media.getContentUri("external");
		String projection[] =
				{ MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.SIZE,MediaStore.Video.Media.DURATION};

		// The path is used as a LIKE pattern with no wildcards added, so it matches the exact path
		// unless the path itself contains % or _.
		Cursor cursor = contentResolver.query(videosUri, projection, MediaStore.Video.VideoColumns.DATA + " LIKE ?", new String[]
				{ filePath }, null);
		return cursor;
	}

	// //forward location
	protected void forwardLocation(ArrayList<String> jids, String type,String cont, String thumb, String msgId)
	{
		// Sends each recipient a location message, joining a conference jid first and using the
		// groupchat type there, and stores it locally with status "0".
		for (int i = 0; i < jids.size(); i++)
		{
			String msgID;

			Common.setSetting(ctx, "lallng", "data");
			// cont must hold at least four "|"-separated fields (name, address, latitude,
			// longitude), or indexing fails.
			String name = cont.split("\\|")[0];
			String address = cont.split("\\|")[1];
			String lat = cont.split("\\|")[2];
			String lng = cont.split("\\|")[3];

			// for single user...
			if (jids.get(i).contains("conference"))
			{
				// Group addresses contain "conference", and the room is rejoined through
				// RejoinRoomsService before the groupchat message is built.
				RejoinRoomsService.RejoinRooms(jids.get(i), getActivity());
			}
			Message newMessage = new Message(jids.get(i), jids.get(i).contains("conference") ? Type.groupchat : Type.chat);
			msgID = UUID.randomUUID().toString();
			// The packet id is a random UUID with its hyphens removed, 32 hex characters, and it
			// also becomes the stored message id.
			newMessage.setPacketID(msgID.replace("-", ""));

			JivePropertiesManager.addProperty(newMessage, "location", name + "|" + address + "|" + lat + "|" + lng);
			JivePropertiesManager.addProperty(newMessage, "thumb", thumb);

			// The body is only the encrypted type word; the receiver gets the actual data from the
			// "location" and "thumb" properties.
			newMessage.setBody(Common.EncryptText("location"));

			DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
			try
			{
				try {
					MyService.connection.sendPacket(newMessage);
				} catch (NotConnectedException e) {
					e.printStackTrace();
				}
				// Pauses 100 ms after each send on the calling thread, so forwarding to five
				// recipients adds about half a second.
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// The sender is the connection's user with any "/resource" part removed, and the
			// stored status is "0".
			messageSource.createMessage(jids.get(i), MyService.connection.getUser().split("/")[0], name + "|" + address + "|" + lat + "|" + lng,
					newMessage.getPacketID(), "0", "" + System.currentTimeMillis(), "location", "",
					"", "", thumb,"0", "","",thumb);
			// update recent sender
			RecentDataSource recentDataSource = new RecentDataSource(ctx.getApplicationContext());

			recentDataSource.createRecent(jids.get(i), name + "|" + address + "|" + lat + "|" + lng, "0",
					"" + System.currentTimeMillis(), "location", newMessage.getPacketID());
		}
	}

	// //forward gift
	protected void forwardGift(ArrayList<String> jids, String type, String msg)
	{
		String msgId;

		// for single user...
		for (int i = 0; i < jids.size(); i++)
		{
			if (jids.get(i).contains("conference"))
			{
				RejoinRoomsService.RejoinRooms(jids.get(i), getActivity());
			}
			Message newMessage = new Message(jids.get(i), jids.get(i).contains("conference") ? Type.groupchat : Type.chat);
			msgId = UUID.randomUUID().toString();
			newMessage.setPacketID(msgId.replace("-", ""));

			JivePropertiesManager.addProperty(newMessage, "gift", msg);

			// As with location, the body is the encrypted word and the gift text goes in the
			// "gift" property; the recent entry shows the literal "gift".
			newMessage.setBody(Common.EncryptText("gift"));

			DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
			try
			{
				try {
					MyService.connection.sendPacket(newMessage);
				} catch (NotConnectedException e) {
					e.printStackTrace();
				}
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			messageSource.createMessage(jids.get(i), MyService.connection.getUser().split("/")[0],
					msg, newMessage.getPacketID(), "0", "" + System.currentTimeMillis(), "gift", "",
					"", "", "","0", "","","");
			// update recent sender
			RecentDataSource recentDataSource = new RecentDataSource(ctx.getApplicationContext());
			recentDataSource.createRecent(jids.get(i), "gift", "0", "" + System.currentTimeMillis(), "gift",
					newMessage.getPacketID());
		}
	}

	// //forward youtube
	protected void forwardYouTube(ArrayList<String> jids, String type, String msg)
	{
		MultiUserChat muc;
		String msgId;

		for (int i = 0; i < jids.size(); i++)
		{
			// Group recipients are sent through a MultiUserChat joined with zero history stanzas,
			// so joining pulls no old messages; the nickname is the user's bare address.
			if (jids.get(i).contains("conference"))
			{
				muc = null;

				try
				{
					if ((MyService.connection != null) && (MyService.connection.isConnected()))
					{
						muc = new MultiUserChat(MyService.connection, jids.get(i));

						if (!muc.isJoined())
						{
							try
							{
								DiscussionHistory d = new DiscussionHistory();
								d.setMaxStanzas(0);
								if(MyService.connection.getUser() != null)
								{
									try {
										muc.join(StringUtils.parseBareAddress(MyService.connection.getUser()), null, d, -1);
									} catch (NoResponseException e) {
										e.printStackTrace();
									} catch (NotConnectedException e) {
										e.printStackTrace();
									}
								}
							} catch (XMPPException e)
							{
								e.printStackTrace();
							}
						}
					}
					else
					{
						// When offline, the recipient is skipped.
						ToastUtil.ToastCenter(getActivity(), getActivity().getResources().getString(R.string.connecting));
						continue;
					}
				}
				catch (NotFoundException e1)
				{
					e1.printStackTrace();
				}


				Message newMessage = new Message(jids.get(i), Type.groupchat);
				msgId = UUID.randomUUID().toString();
				newMessage.setPacketID(msgId.replace("-", ""));

				// msg is the whole forward entry: for "x$youtube$ID$Title" the property is "ID"
				// and the body is the encrypted "Title".
				JivePropertiesManager.addProperty(newMessage, "youtube", msg.split("\\$")[2]);

				newMessage.setBody(Common.EncryptText(msg.split("\\$")[3]));

				DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
				try
				{
					try {
						muc.sendMessage(newMessage);
					} catch (NotConnectedException e) {
						e.printStackTrace();
					}
					Thread.sleep(100);
				} catch (XMPPException e)
				{
					System.out.println("Error Delivering block" + e.getMessage());
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				// Rebuilds the stored text from field 2 onward, each field followed by "$", so
				// "x$youtube$ID$Title" is stored as "ID$Title$".
				String[] msgSplited = msg.split("\\$");
				String msgToSend = "";
				for (int j=2;j<msgSplited.length;j++)
				{
					msgToSend += (msgSplited[j]+"$");
				}

				messageSource.createMessage(jids.get(i), MyService.connection.getUser().split("/")[0],
						msgToSend, newMessage.getPacketID(), "0", "" + System.currentTimeMillis(), "youtube", "",
						"", "", "","0", "","","");
				// update recent sender
				RecentDataSource recentDataSource = new RecentDataSource(ctx.getApplicationContext());
				recentDataSource.createRecent(jids.get(i), msgToSend, "0", "" + System.currentTimeMillis(), "youtube",
						newMessage.getPacketID());
			} else
			{
				// The one-to-one path sends directly on the connection without the connected check
				// done for groups.
				Message newMessage = new Message(jids.get(i), Type.chat);
				msgId = UUID.randomUUID().toString();
				newMessage.setPacketID(msgId.replace("-", ""));

				JivePropertiesManager.addProperty(newMessage, "youtube", msg.split("\\$")[2]);

				newMessage.setBody(Common.EncryptText(msg.split("\\$")[3]));

				DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
				try
				{
					try {
						MyService.connection.sendPacket(newMessage);
					} catch (NotConnectedException e) {
						e.printStackTrace();
					}
					Thread.sleep(100);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				String[] msgSplited = msg.split("\\$");
				String msgToSend = "";
				for (int j=2;j<msgSplited.length;j++)
				{
					msgToSend += (msgSplited[j]+"$");
				}

				messageSource.createMessage(jids.get(i), MyService.connection.getUser().split("/")[0],
						msgToSend, newMessage.getPacketID(), "0", "" + System.currentTimeMillis(), "youtube", "",
						"", "", "","0", "","","");

				// update recent sender
				RecentDataSource recentDataSource = new RecentDataSource(ctx.getApplicationContext());
				recentDataSource.createRecent(jids.get(i), msgToSend, "0", "" + System.currentTimeMillis(), "youtube",
						newMessage.getPacketID());
			}
		}
	}

	// forward contact
	protected void forwardContact(ArrayList<String> jids, String type, String msg)
	{
		MultiUserChat muc;
		String msgId;
		for (int i = 0; i < jids.size(); i++)
		{
			// Same flow as forwardYouTube, with field 2 of the entry going into the "contact"
			// property.
			if (jids.get(i).contains("conference"))
			{
				muc = null;
				try
				{
					if ((MyService.connection != null) && (MyService.connection.isConnected()))
					{
						muc = new MultiUserChat(MyService.connection, jids.get(i));

						if (!muc.isJoined())
						{
							try
							{
								DiscussionHistory d = new DiscussionHistory();
								d.setMaxStanzas(0);
								if(MyService.connection.getUser() != null)
								{
									try {
										muc.join(StringUtils.parseBareAddress(MyService.connection.getUser()), null, d, -1);
									} catch (NoResponseException e) {
										e.printStackTrace();
									} catch (NotConnectedException e) {
										e.printStackTrace();
									}
								}
							} catch (XMPPException e)
							{
								e.printStackTrace();
							}
						}
					}
					else
					{
						ToastUtil.ToastCenter(getActivity(), getActivity().getResources().getString(R.string.connecting));
						continue;
					}
				}
				catch (NotFoundException e1)
				{
					e1.printStackTrace();
				}
				Message newMessage = new Message(jids.get(i), Type.groupchat);
				msgId = UUID.randomUUID().toString();
				newMessage.setPacketID(msgId.replace("-", ""));

				JivePropertiesManager.addProperty(newMessage, "contact", msg.split("\\$")[2]);

				// Unlike the other senders, the body here is the plain word "Contact", not passed
				// through Common.EncryptText.
				newMessage.setBody("Contact");

				DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
				try
				{
					try {
						muc.sendMessage(newMessage);
					} catch (NotConnectedException e) {
						e.printStackTrace();
					}
					Thread.sleep(100);
				} catch (XMPPException e)
				{
					System.out.println("Error Delivering block" + e.getMessage());
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				String[] msgSplited = msg.split("\\$");
				String msgToSend = "";
				for (int j=2;j<msgSplited.length;j++)
				{
					msgToSend += (msgSplited[j]+"$");
				}

				messageSource.createMessage(jids.get(i), MyService.connection.getUser().split("/")[0],
						msgToSend, newMessage.getPacketID(), "0", "" + System.currentTimeMillis(), "contact", "",
						"", "", "","0", "","","");
				// update recent sender
				RecentDataSource recentDataSource = new RecentDataSource(ctx.getApplicationContext());
				recentDataSource.createRecent(jids.get(i), msgToSend, "0", "" + System.currentTimeMillis(), "contact",
						newMessage.getPacketID());
			} else
			{
				Message newMessage = new Message(jids.get(i), Type.chat);
				msgId = UUID.randomUUID().toString();
				newMessage.setPacketID(msgId.replace("-", ""));

				JivePropertiesManager.addProperty(newMessage, "contact", msg.split("\\$")[2]);

				newMessage.setBody("Contact");

				DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
				try
				{
					try {
						MyService.connection.sendPacket(newMessage);
					} catch (NotConnectedException e) {
						e.printStackTrace();
					}
					Thread.sleep(100);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				String[] msgSplited = msg.split("\\$");
				String msgToSend = "";
				for (int j=2;j<msgSplited.length;j++)
				{
					msgToSend += (msgSplited[j]+"$");
				}

				messageSource.createMessage(jids.get(i), MyService.connection.getUser().split("/")[0],
						msgToSend, newMessage.getPacketID(), "0", "" + System.currentTimeMillis(), "contact", "",
						"", "", "","0", "","","");

				// update recent sender
				RecentDataSource recentDataSource = new RecentDataSource(ctx.getApplicationContext());
				recentDataSource.createRecent(jids.get(i), msgToSend, "0", "" + System.currentTimeMillis(), "contact",
						newMessage.getPacketID());
			}
		}
	}

	public void goBackTOForward(View vw)
	{
		// Empties the shared list that sendForward reads, so a later forward would send nothing.
		ChatActivity.delete_item_list.clear();
	}

	/**
	 * Sends text and sticker entries; recipients are skipped without notice while the connection
	 * is missing or disconnected.
	 */
	public void sendMessageForward(ArrayList<String> jids, String type, String content)
	{
		MultiUserChat muc = null;
		String msgId;
		for (int i = 0; i < jids.size(); i++)
		{
			if ((MyService.connection != null) && (MyService.connection.isConnected()))
			{
				Message newMessage;
				if (jids.get(i).contains("conference"))
				{
					// The same muc variable serves every group recipient; it is rebuilt for each
					// one before the send below uses it.
					muc = new MultiUserChat(MyService.connection, jids.get(i));

					if (!muc.isJoined())
					{
						try
						{
							DiscussionHistory d = new DiscussionHistory();
							d.setMaxStanzas(0);
							if(MyService.connection.getUser() != null)
							{
								try {
									muc.join(StringUtils.parseBareAddress(MyService.connection.getUser()), null, d, -1);
								} catch (NoResponseException e) {
									e.printStackTrace();
								} catch (NotConnectedException e) {
									e.printStackTrace();
								}
							}
						} catch (XMPPException e)
						{
							e.printStackTrace();
						}
					}
					newMessage = new Message(jids.get(i), Type.groupchat);
				} else
				{
					newMessage = new Message(jids.get(i), Type.chat);
				}

				msgId = UUID.randomUUID().toString();
				newMessage.setPacketID(msgId.replace("-", ""));

				if (type.equals("sticker"))
				{
					// A sticker name containing ".png" is cut at its last ".", so "smile.png" is
					// sent as "smile"; other names go unchanged.
					if (content.contains(".png"))
					{
						JivePropertiesManager.addProperty(newMessage, "sticker", (content.substring(0,
								content.lastIndexOf("."))));
					} else
					{
						JivePropertiesManager.addProperty(newMessage, "sticker", content);
					}
					newMessage.setBody(Common.EncryptText("sticker"));
				} else
				{
					// Text is trimmed before encryption, and the stored copy at the end is trimmed
					// the same way.
					newMessage.setBody(Common.EncryptText(content.trim()));
				}

				if (jids.get(i).contains("conference"))
				{
					try
					{
						DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
						try {
							muc.sendMessage(newMessage);
						} catch (NotConnectedException e) {
							e.printStackTrace();
						}
						Thread.sleep(100);
					} catch (XMPPException e1)
					{
						System.out.println("Error Delivering block" + e1.getMessage());
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				} else
				{

					try
					{
						DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
						try
						{
							MyService.connection.sendPacket(newMessage);
						} catch (NotConnectedException e) {
							e.printStackTrace();
						}
						Thread.sleep(100);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				// The stored type is whatever type was passed in, "text" or "sticker" in the case
				// given by sendForward.
				messageSource.createMessage(jids.get(i), MyService.connection.getUser().split("/")[0], content
						.trim(), newMessage.getPacketID(), "0", "" + System.currentTimeMillis(), type, "", "", "0", "",
						"0", "","","");

				// update recent sender
				RecentDataSource recentDataSource = new RecentDataSource(ctx);
				recentDataSource.createRecent(jids.get(i), content.trim(), "0", "" + System.currentTimeMillis(), type,
						newMessage.getPacketID());
			}
		}
	}

	public void sendWeather(ArrayList<String> jids, String type,String cont, String thumb, String msgId,String displayThumb)
	{
		Message newMessage = null;
		MultiUserChat muc = null;
		thumbNail = thumb.trim();
		String msgid = "";
		for (int i = 0; i < jids.size(); i++)
		{
			// Loads the stored text of the original message by msgId; it must contain "!", since
			// the two parts before and after it become the "weather" and "displayName" properties.
			String message = messageSource.selectMessage(msgId);
			msgid = jids.get(i);
			String s = msgId + "." + message.substring(message.lastIndexOf(".") + 1);
			if (msgid.contains("conference"))
			{
				muc = new MultiUserChat(MyService.connection, jids.get(i));

				if (!muc.isJoined())
				{
					try
					{
						DiscussionHistory d = new DiscussionHistory();
						d.setMaxStanzas(0);
						if(MyService.connection.getUser() != null)
						{
							try {
								muc.join(StringUtils.parseBareAddress(MyService.connection.getUser()), null, d, -1);
							} catch (NoResponseException e) {
								e.printStackTrace();
							} catch (NotConnectedException e) {
								e.printStackTrace();
							}
						}
					} catch (XMPPException e)
					{
						e.printStackTrace();
					}
				}

				newMessage = new Message(jids.get(i), Type.groupchat);

			} else
			{
				newMessage = new Message(jids.get(i), Type.chat);
			}

			String randomMsgId = UUID.randomUUID().toString();
			newMessage.setPacketID(randomMsgId.replace("-", ""));

			JivePropertiesManager.addProperty(newMessage, "weather", message.split("!")[0]);

			JivePropertiesManager.addProperty(newMessage, "displayName", message.split("!")[1]);

			JivePropertiesManager.addProperty(newMessage, "thumb", thumbNail);

			// The body is a fixed string rather than one built with Common.EncryptText.
			newMessage.setBody("4g+Mgods4B+Dw/lf6+Wv/Q==");

			// Replaces the id set above with the hyphenated UUID, so the sent stanza, the stored
			// row and updateMediaStatus all use that same id.
			newMessage.setPacketID(randomMsgId);

			if (jids.get(i).contains("conference"))
			{
				try
				{
					DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
					try {
						muc.sendMessage(newMessage);
					} catch (NotConnectedException e) {
						e.printStackTrace();
					}
					// Only the group path pauses after sending; one-to-one sends below go out at
					// once.
					Thread.sleep(100);
				} catch (XMPPException e1)
				{
					System.out.println("Error Delivering block" + e1.getMessage());
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			} else
			{

				DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
				try {
					MyService.connection.sendPacket(newMessage);
				} catch (NotConnectedException e) {
					e.printStackTrace();
				}
			}
			// The sender comes from the "user" setting, not from the connection as in the text
			// senders.
			messageSource.createMessage(jids.get(i), Common.getSetting(getActivity(), "user", ""),
					message.trim(), newMessage.getPacketID(), "0", ""+System.currentTimeMillis(), type,
					"", "","0",thumbNail, "0", "","","");

			// update message status in media db
			messageSource.updateMediaStatus(randomMsgId, "1");
			RecentDataSource recentDataSource = new RecentDataSource(ctx.getApplicationContext());
			// The recent entry always reads "Weather" and carries an empty message id.
			recentDataSource.createRecent(jids.get(i), "Weather",
					"0", "" + System.currentTimeMillis(), "weather", "");

		}
	}

	/**
	 * Array adapter whose section index covers "#" and the letters A–Z, with its rows kept in
	 * data.
	 */
	class ContentAdapter extends ArrayAdapter<HashMap<String, String>>implements SectionIndexer
	{
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

		public ContentAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, String>> objects)
		{
			super(context, textViewResourceId, objects);
			data = objects;
		}

		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		@Override
		public int getPositionForSection(int section)
		{
			// Walk back from the given section to the nearest one that has
			// items and return the position of its first item

			for (int i = section; i >= 0; i--)
			{
				for (int i1 = 0; i1 < getCount(); i1++)
				{

					HashMap<String, String> map = data.get(i1);
					if (i == 0)
					{
						// For numeric section
						for (int k = 0; k <= 9; k++)
						{
							// Section 0 ("#") collects names whose first character matches a digit
							// 0–9, as judged by StringMatcher.match.
							if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)), String.valueOf(k)))
							{
								return i1;
							}
						}
					} else
					{
						if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)),
								String.valueOf(mSections.charAt(i))))
						{

							return i1;
						}
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position)
		{
			// Every position reports section 0.
			return 0;
		}

		@Override
		public Object[] getSections()
		{
			// Returns 27 one-character labels, "#" followed by A to Z, in the same order as the
			// section numbers above.
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
			{
				sections[i] = String.valueOf(mSections.charAt(i));
			}

			return sections;
		}
	}

	/**
	 * List adapter for contact rows. It rebuilds the static statuss from jids on each
	 * construction, so checkbox state follows the selection when the filter rebuilds the adapter.
	 */
	class StandardArrayAdapter extends BaseAdapter implements Filterable,
			SectionIndexer
	{
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		Context context;

		public StandardArrayAdapter(Context ctx, ArrayList<HashMap<String, String>> ITEMS,ArrayList<Uri> uri)
		{
			items = ITEMS;
			this.uri = uri;
			statuss = new ArrayList<Boolean>();
			context = ctx;
			for (int i = 0; i < ITEMS.size(); i++)
			{
				// Each row starts checked only if its number is already in jids; filtering to two
				// rows where only the first was chosen gives [true, false].
				statuss.add(jids.contains(ITEMS.get(i).get("number")));
			}
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public HashMap<String, String> getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0.
			return 0;
		}

		String name = "";
		String number = "";
		ArrayList<Uri> uri = null;

		@SuppressLint({ "InflateParams", "UseValueOf" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is never reused, so no state
			// from another row carries over.
			convertView = inflater.inflate(R.layout.row, null);

			map = items.get(position);

			name = map.get("name");
			// The name value is "display|jid|number" as built in getContacts; only the display
			// part is shown.
			String names[] = name.split("\\|");

			AQuery aq = new AQuery(ctx);
			TextView textView = (TextView) convertView.findViewById(R.id.row_title);
			TextView status = (TextView) convertView.findViewById(R.id.statusText);
			status.setVisibility(View.GONE);
			final ImageView image = (ImageView) convertView.findViewById(R.id.contactImage);

			ImageView icon = (ImageView) convertView.findViewById(R.id.img_isBirdsBeep);

			final CheckBox check = (CheckBox) convertView.findViewById(R.id.checkForword);
			if((uri != null) && (uri.size() > 0))
			{
				check.setVisibility(View.GONE);
			}
			else
			{
				check.setVisibility(View.VISIBLE);
			}
			// Removing the listener before setChecked keeps the restored state from being written
			// back into statuss.
			check.setOnCheckedChangeListener(null);
			// if true, your checkbox will be selected, else unselected
			check.setChecked(statuss.get(position));

			check.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Writes by position into the current statuss; jids itself is changed only by
					// the list's item click handler.
					if (statuss.size() > 0)
					{
						if (isChecked)
						{
							statuss.set(position, true);
						} else
						{
							statuss.set(position, false);
						}
					}
				}
			});

			// getContacts sets "1" for every row it adds, so rows from it always show the icon.
			if (map.get("isBirdsBeep").equals("1"))
			{
				icon.setVisibility(View.VISIBLE);
			}
			status.setText(Common.getSetting(ctx, map.get("number") + "_status", ctx.getResources().getString(
					R.string.No_Status)));
			if (textView != null)
			{
				if (items.size() > 0)
				{

					textView.setText((names[0]));
					textView.setTag(name + "," + number);

				}
			}
			// Group rows use the full address as the image file name, broadcast rows use a fixed
			// icon, and others use the part before "@": "12345@host" maps to
			// birdsbeep/profile/12345.png on external storage.
			if (map.get("number").contains("conference"))
			{
				File file = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/profile/" + map.get("number") + ".png");
				if (file.exists())
				{
					Bitmap bmp = BitmapFactory.decodeFile(file.toString());
					image.setImageBitmap(bmp);
					image.setTag(file.toString() + "," + map.get("number"));
				} else
				{
					image.setImageResource(R.drawable.no_image);
				}
			}
			else if (map.get("number").contains("broad_list"))
			{
				image.setImageResource(R.drawable.icon_broadcast_main);

			} else
			{
				File file = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/profile/" + map.get("number").split("@")[0] + ".png");
				if (file.exists())
				{
					image.setImageURI(Uri.fromFile(file));
					image.setTag(file.toString() + "," + map.get("number"));

				}
				else
				{
					image.setImageResource(R.drawable.no_image);
				}
			}

			return convertView;
		}

		@Override
		public Filter getFilter()
		{
			// MyFilter reads the search box and NAMESS, not this adapter's items, so the adapter
			// that supplies it does not affect the result.
			Filter listfilter = new MyFilter();
			return listfilter;
		}

		@Override
		public int getPositionForSection(int section)
		{
			// Walk back from the given section to the nearest one that has
			// items and return the position of its first item

			for (int i = section; i >= 0; i--)
			{
				for (int i1 = 0; i1 < getCount(); i1++)
				{

					HashMap<String, String> map = items.get(i1);
					if (i == 0)
					{
						// For numeric section
						for (int k = 0; k <= 9; k++)
						{
							if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)), String.valueOf(k)))
							{

								return i1;
							}
						}
					} else
					{

						if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)),
								String.valueOf(mSections.charAt(i))))
						{

							return i1;
						}
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position)
		{
			return 0;
		}

		/**
		 * A field set at construction, so declaring it below the method that uses it is allowed.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		@Override
		public Object[] getSections()
		{
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
			{
				sections[i] = String.valueOf(mSections.charAt(i));
			}

			return sections;
		}
	}

	private TextWatcher filterTextWatcher = new TextWatcher()
	{
		public void afterTextChanged(Editable s)
		{
			// The adapter is built only to get a filter, though its constructor still rebuilds
			// statuss for the NAMESS order before publishResults rebuilds it again.
			StandardArrayAdapter adapters = new StandardArrayAdapter(ctx, NAMESS,imageUris);
			Filter filter = adapters.getFilter();
			CharSequence cs = s.toString();
			filter.filter(cs);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	};

	public class MyFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			// The prefix comes from the search box, not from the constraint argument; both hold
			// the same text when the filter is started from afterTextChanged.
			CharSequence prefix = (CharSequence) search.getText().toString();
			FilterResults result = new FilterResults();

			if ((prefix != null) && (prefix.toString().length() > 0))
			{
				// performFiltering runs on a worker thread, so view changes are posted to the UI
				// thread.
				getActivity().runOnUiThread(new Runnable()
				{
					public void run()
					{
						sideIndex.setVisibility(View.INVISIBLE);
					}
				});
				ArrayList<HashMap<String, String>> filt1 = new ArrayList<HashMap<String, String>>();
				ArrayList<HashMap<String, String>> Items1 = new ArrayList<HashMap<String, String>>();
				synchronized (this)
				{
					Items1 = NAMESS;
				}
				for (int i = 0; i < Items1.size(); i++)
				{
					HashMap<String, String> map = Items1.get(i);
					String item = map.get("name");
					// A case-insensitive prefix match on the whole name string, which begins with
					// the display name: "jo" matches "John|…" but not "Mary Jones|…".
					if (item.toLowerCase().startsWith(prefix.toString().toLowerCase()))
					{
						filt1.add(map);
					}
				}
				result.count = filt1.size();
				result.values = filt1;
			} else
			{
				getActivity().runOnUiThread(new Runnable()
				{
					public void run()
					{
						sideIndex.setVisibility(View.VISIBLE);
					}
				});
				synchronized (this)
				{
					result.count = NAMESS.size();
					// An empty query returns NAMESS itself, so the new adapter shares the full
					// list.
					result.values = NAMESS;
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			ArrayList<HashMap<String, String>> filtered = (ArrayList<HashMap<String, String>>) results.values;
			// Runs on the UI thread and builds statuss again from jids, so rows chosen before
			// filtering stay checked.
			arrayAdapter = new StandardArrayAdapter(ctx, filtered,imageUris);
			listView.setAdapter(arrayAdapter);
		}
	}

	private class Indextouch implements OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Down and move events inside the index jump the list, and all events are consumed
			// because the method returns true.
			if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN)
			{
				sideIndex.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rectangle_shape));
				float sideIndexX = event.getX();
				float sideIndexY = event.getY();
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

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void displayListItem(float sideIndexY)
	{
		// Example: a 520-pixel index with 26 entries gives 20 pixels each, so a touch at y=95
		// picks entry 4; each entry is an Object[] whose element 1 is the list position.
		double pixelPerIndexItem = (double) sideIndexHeight / sideIndexSize;
		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
		if (itemPosition < sideIndexList.size())
		{
			Object[] indexItem = sideIndexList.get(itemPosition);
			listView.setSelectionFromTop((Integer) indexItem[1], 0);
		}
	}

	private void getContacts()
	{
		listView.setOnScrollListener(null);
		NAMESS.clear();

		// enable fast scrolling for the list
		listView.setFastScrollEnabled(true);
		// Column 1 holds the jid, 4 the status and 5 the blocked flag; on an empty cursor
		// isAfterLast is true at once and nothing is added.
		Cursor cursor = dataSource.getAllNonBlockUsersbyCursor();
		cursor.moveToFirst();

		while (!cursor.isAfterLast())
		{
			HashMap<String, String> map = new HashMap<String, String>();
			// Rows whose number has no name from Common.getContact are left out of the list.
			String name = Common.getContact(ctx, cursor.getString(1).split("@")[0], null);
			if (name != null)
			{
				map.put("name", name + "|" + cursor.getString(1) + "|" + cursor.getString(1).split("@")[0]);
				map.put("number", cursor.getString(1));
				map.put("type", "birdsbeep");
				map.put("isBirdsBeep", "1");
				map.put("image", Common.getSetting(ctx, cursor.getString(1) + "_images", ""));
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

			// The names contain "|" rather than ",", so the split usually keeps the whole string.
			// Sorting uses case-sensitive compareTo, so "Zed" comes before "bob".
			Collections.sort(NAMESS, new Comparator<HashMap<String, String>>()
			{
				@Override
				public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs)
				{
					String tempLHS = lhs.get("name").toString().split(",")[0];
					String tempRHS = rhs.get("name").toString().split(",")[0];
					return tempLHS.compareTo(tempRHS);
				}
			});
		}

		// The adapter holds NAMESS itself, and statuss is built from the current jids.
		arrayAdapter = new StandardArrayAdapter(ctx, NAMESS,imageUris);
		listView.setAdapter(arrayAdapter);
	}

	/**
	 * Hides the side index when the last item is visible and its bottom lies within the list's
	 * height, meaning the whole list fits on screen.
	 */
	Runnable fitsOnScreen = new Runnable()
	{
		public void run()
		{
			if (listView != null && listView.getCount() > 0)
			{
				int last = listView.getLastVisiblePosition();
				if (last == listView.getCount() - 1 && listView.getChildAt(last).getBottom() <= listView.getHeight())
				{
					sideIndex.setVisibility(View.GONE);

				} else
				{
					sideIndex.setVisibility(View.VISIBLE);
				}

			}
		}
	};

	public void onWindowFocusChanged(boolean hasFocus)
	{
		// The height is read when this is called and stays 0 until then, which displayListItem
		// depends on.
		sideIndexHeight = sideIndex.getHeight();
		getActivity().onWindowFocusChanged(hasFocus);
	}

	public void getContact(View v)
	{
		// Opens the system contacts list in whatever app handles viewing it.
		Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
		startActivity(intent);
	}

	/**
	 * Returns a stream over the contact's photo blob, or null when the query gives no cursor, no
	 * row or a null blob; once a cursor exists it is closed on every path.
	 */
	public InputStream openPhoto(long contactId)
	{
		Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
		Uri photoUri = Uri.withAppendedPath(contactUri, Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = getActivity().getContentResolver().query(photoUri,
				new String[]
				{ Contacts.Photo.PHOTO }, null, null, null);
		if (cursor == null)
		{
			return null;
		}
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
		} finally
		{
			cursor.close();
		}
		return null;
	}

	public void sendMedia(ArrayList<String> jids, String type, String cont,  String thumb, String msgId,String displayThumb)
	{
		Message newMessage = null;
		MultiUserChat muc = null;
		thumbNail = thumb.trim();
		String msgid = "";
		for (int i = 0; i < jids.size(); i++)
		{
			String message = messageSource.selectMessage(msgId);
			msgid = jids.get(i);
			// The file name is msgId plus the extension of the stored message: msgId "abc" with
			// "…/IMG_1.jpg" gives "abc.jpg"; with no "." in the message, the whole message is
			// appended.
			String fileTobeSend = msgId + "." + message.substring(message.lastIndexOf(".") + 1);
			if (msgid.contains("conference"))
			{
				// Group rooms are joined here, but every message below is sent through
				// connection.sendPacket, with the groupchat type for rooms.
				muc = new MultiUserChat(MyService.connection, jids.get(i));

				if (!muc.isJoined())
				{
					try
					{
						DiscussionHistory d = new DiscussionHistory();
						d.setMaxStanzas(0);
						if(MyService.connection.getUser() != null)
						{
							try {
								muc.join(StringUtils.parseBareAddress(MyService.connection.getUser()), null, d, -1);
							} catch (NoResponseException e) {
								e.printStackTrace();
							} catch (NotConnectedException e) {
								e.printStackTrace();
							}
						}
					} catch (XMPPException e)
					{
						e.printStackTrace();
					}
				}

				newMessage = new Message(jids.get(i), Type.groupchat);

			} else
			{
				newMessage = new Message(jids.get(i), Type.chat);
			}

			String randomMsgId = UUID.randomUUID().toString();
			newMessage.setPacketID(randomMsgId.replace("-", ""));

			if (thumbNail != null)
			{
				JivePropertiesManager.addProperty(newMessage, "thumb", thumbNail);
			}

			if (type.equals("video"))
			{
				String msg = messageSource.selectMessageLength(msgId);
				String Caption = messageSource.selectMessageCaption(msgId);

				// A caption stored as the text "null" is treated as missing.
				if (Caption != null && !Caption.equals("null")) {
					JivePropertiesManager.addProperty(newMessage, "caption", Caption);
				}

				// The stored length is a byte count turned into text such as "2 KB" by
				// getFileLength; an empty or unparsable value gives "".
				JivePropertiesManager.addProperty(newMessage, "length", getFileLength(msg));


				JivePropertiesManager.addProperty(newMessage, "video", fileTobeSend);
				newMessage.setBody(Common.EncryptText("video"));
			} else if (type.equals("image"))
			{
				String Caption = messageSource.selectMessageCaption(msgId);

				if (Caption != null && !Caption.equals("null")) {
					JivePropertiesManager.addProperty(newMessage, "caption", Caption);
				}
				JivePropertiesManager.addProperty(newMessage, "image", fileTobeSend);
				newMessage.setBody(Common.EncryptText("image"));
			} else if (type.equals("voice"))
			{
				JivePropertiesManager.addProperty(newMessage, "length", getFileLength(messageSource.selectMessageLength(msgId)));
				JivePropertiesManager.addProperty(newMessage, "voice", fileTobeSend);
				newMessage.setBody(Common.EncryptText("voice"));
			} else if (type.equals("audio"))
			{
				String msg = messageSource.selectMessageLength(msgId);
				JivePropertiesManager.addProperty(newMessage, "audio", fileTobeSend);
				JivePropertiesManager.addProperty(newMessage, "length", getFileLength(msg));
				newMessage.setBody(Common.EncryptText("audio"));
			}

			// Replaces the stripped id with the hyphenated UUID, so the stored row and
			// updateMediaStatus below use the same id as the stanza.
			newMessage.setPacketID(randomMsgId);

			DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
			try {
				MyService.connection.sendPacket(newMessage);
			} catch (NotConnectedException e) {
				e.printStackTrace();
			}

			messageSource.createMessage(jids.get(i),
					Common.getSetting(getActivity(), "user", ""), message.trim(),
					newMessage.getPacketID(), "0", ""+System.currentTimeMillis(), type,
					"", "", "0",thumbNail, "0", "","",displayThumb);
			// update message status in media db
			messageSource.updateMediaStatus(randomMsgId, "1");

			// update recent sender
			RecentDataSource recentDataSource = new RecentDataSource(ctx.getApplicationContext());
			recentDataSource.createRecent(jids.get(i), message.trim(),
					"0", "" + System.currentTimeMillis(), type, "");

		}
	}

	/**
	 * Each entry holds "$"-separated fields: 1 type, 2 content, 3 message id, 4 thumb and 5
	 * display thumb. For example, "x$text$hello" calls sendMessageForward(jids, "text", "hello").
	 */
	public void sendForward(View v)
	{
		for (String s : ChatActivity.delete_item_list)
		{

			String chatType = s.split("\\$")[1];
			// Types are compared ignoring case, but the type passed on keeps its original case.
			if (chatType.equalsIgnoreCase("text") || chatType.equalsIgnoreCase("sticker"))
			{
				this.sendMessageForward(jids, s.split("\\$")[1], s.split("\\$")[2]);
			}
			else if (chatType.equalsIgnoreCase("youtube"))
			{
				forwardYouTube(jids, s.split("\\$")[1], s);
			} else if (chatType.equalsIgnoreCase("gift"))
			{
				forwardGift(jids, s.split("\\$")[1], s.split("\\$")[2]);
			} else if (chatType.equalsIgnoreCase("location"))
			{
				forwardLocation(jids, s.split("\\$")[1], s.split("\\$")[2], s.split("\\$")[4], s.split("\\$")[3]);
			} else if (chatType.equalsIgnoreCase("nudge"))
			{
				// A nudge goes through sendMedia with an empty display thumb and gets only the
				// thumb property and its type word.
				sendMedia(jids, s.split("\\$")[1], s.split("\\$")[2], s.split("\\$")[4], s.split("\\$")[3], "");
			} else if (chatType.equalsIgnoreCase("weather"))
			{
				sendWeather(jids, s.split("\\$")[1], s.split("\\$")[2], s.split("\\$")[4], s.split("\\$")[3], "");
			} else if (chatType.equalsIgnoreCase("contact"))
			{
				forwardContact(jids, s.split("\\$")[1], s);
			} else
			{
				// Any other type is treated as media and needs a sixth field, the display thumb.
				sendMedia(jids, s.split("\\$")[1], s.split("\\$")[2], s.split("\\$")[4], s.split("\\$")[3], s.split("\\$")[5]);
			}
		}
		// Finishes the activity even when no recipient was chosen, since every sender loop then
		// runs zero times.
		getActivity().finish();
	}

	public boolean checkNetwork()
	{
		boolean in = false;
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// True only when an active network exists and reports itself connected.
		if ((networkInfo != null) && (networkInfo.isConnected()))
		{
			in = true;
		}
		return in;
	}

	public static String getFileLength(String msg)
	{
		String size = "";
		try
		{
			// The message must be a decimal byte count within int range; a null, non-numeric or
			// too-large value has its exception printed, and "" is returned.
			if (!msg.equalsIgnoreCase(""))
			{
				String len = "";
				boolean si = false;
				len = humanReadableByteCount(Integer.parseInt(msg), si);

				size = len;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return size;
	}

	public static String humanReadableByteCount(long bytes, boolean si)
	{

		// Uses 1024-byte units cut down to whole numbers, so 1536 gives "1 KB"; the si argument
		// does not change the result.
		String ll = FileUtils.byteCountToDisplaySize(bytes);
		return ll;
	}
}
