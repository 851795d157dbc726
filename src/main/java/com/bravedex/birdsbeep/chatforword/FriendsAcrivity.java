/*
 * Fragment that lets the user pick recipients from recent chats and then either forwards the
 * messages queued in ChatActivity.delete_item_list or hands shared media to an editor screen.
 * onCreate reads the arguments, and onCreateView builds the row maps in NAMESS from recent chats
 * and shows them through StandardArrayAdapter. In list mode, tapping a row toggles its jid in
 * jids, and the Forward button runs sendForward. sendForward splits each queued item on "$" and
 * passes it to a per-type sender, which builds a Smack Message for every jid, sends it, then
 * records it in MessageDataSource and RecentDataSource. In share mode (a non-empty imageUris),
 * tapping a row opens ImageSwitcherActivity or ViewVideoActivity for that one jid instead. Typing
 * in the search box runs MyFilter, which swaps in a new adapter, and every new adapter rebuilds
 * the static statuss list from jids.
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
import com.bravedex.birdsbeep.database.RecentModel;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.database.UserModel;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ImageSwitcherActivity;
import com.bravedex.birdsbeep.util.MyService;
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

/**
 * arrayAdapter, statuss and chatmanager are static, so they outlive this instance. The row click
 * handler reads arrayAdapter, so that field must always point at the adapter the list is currently
 * showing, which is why each path that sets a list adapter also assigns it.
 */
public class FriendsAcrivity extends Fragment {
	Context ctx;
	String jid;
	public static final String PROFILEIMAGE = "user.jpg";
	public static ArrayList<String> PHOTOS = new ArrayList<String>();
	private IndexableListView listView = null;
	SharedPreferences pref = null;
	EditText search = null;
	TextView latter_txt = null;
	ProgressDialog pd = null;
	/**
	 * Copied into alphabetsList each time onCreateView runs.
	 */
	String alphabets[] = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z" };
	LinearLayout sideIndex = null;
	UsersDataSource dataSource = null;
	/**
	 * Written by onWindowFocusChanged and read by displayListItem as the pixel height of the index
	 * strip.
	 */
	private int sideIndexHeight;
	/**
	 * Each entry is an Object[] whose element 1 is an Integer list position; displayListItem picks
	 * one entry by touch height and scrolls to that position.
	 */
	private ArrayList<Object[]> sideIndexList = new ArrayList<Object[]>();
	/**
	 * Divisor in displayListItem: the number of index entries spread over sideIndexHeight.
	 */
	private int sideIndexSize;
	ArrayList<String> alphabetsList = new ArrayList<String>();
	/**
	 * Backing rows for the list. Each map holds the keys name, number, type, isBirdsBeep, image,
	 * originalNumber, status and isBlocked. It is rebuilt in place by getRecentChat and
	 * getContacts, and MyFilter reads it as the unfiltered source.
	 */
	private ArrayList<HashMap<String, String>> NAMESS = new ArrayList<HashMap<String, String>>();
	boolean flag = false;
	List<UserModel> values = new ArrayList<UserModel>();
	String thumbNail = "";
	String extention = "";
	/**
	 * Jids the user has ticked in list mode. Row taps add and remove entries, each adapter
	 * constructor reads it to restore checkboxes, and sendForward sends to every entry.
	 */
	ArrayList<String> jids = new ArrayList<String>();
	MessageDataSource messageSource = null;
	/**
	 * Taken from the "imageUri" argument. When it is non-null and non-empty, the fragment is in
	 * share mode: the Forward button and the row checkboxes are hidden, and a tap acts right away.
	 */
	ArrayList<Uri> imageUris = null;
	/**
	 * Holds one flag per row of the current adapter, in the same order as its items. It is
	 * replaced wholesale by each StandardArrayAdapter constructor, so positions from an older
	 * adapter no longer line up.
	 */
	public static ArrayList<Boolean> statuss;
	public static ChatManager chatmanager = null;
	/**
	 * Only its "image/" prefix is tested, and only in share mode. Any other value sends the shared
	 * URIs down the video path.
	 */
	String mediaType = "";

	public static StandardArrayAdapter arrayAdapter;

	// Hides the side index when the whole list fits on screen
	Runnable fitsOnScreen = new Runnable() {

		@Override
		public void run() {
			// The check needs at least one row, because getChildAt on an empty list gives no child
			// to measure.
			if (listView != null && listView.getCount() > 0) {
				int last = listView.getLastVisiblePosition();
				if (last == listView.getCount() - 1
						&& listView.getChildAt(last).getBottom() <= listView
								.getHeight()) {
					sideIndex.setVisibility(View.GONE);
				} else {
					sideIndex.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * getArguments() is dereferenced without a null check, so callers must always attach a Bundle.
	 * A missing "imageUri" leaves imageUris null, which selects list mode.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		imageUris = bundle.getParcelableArrayList("imageUri");
		mediaType = bundle.getString("mediaType");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_forward_chat, container, false);
		ctx = getActivity();
		// The selection is cleared before getRecentChat builds the adapter. The adapter
		// constructor marks rows as checked from jids, so a stale selection would otherwise show
		// up as ticked boxes.
		jids.clear();

		for (int j = 0; j < alphabets.length; j++) {
			alphabetsList.add(alphabets[j]);
		}

		search = (EditText) rootView.findViewById(R.id.search_query);
		// Every text change filters NAMESS by name prefix through filterTextWatcher and MyFilter.
		search.addTextChangedListener(filterTextWatcher);

		listView = (IndexableListView) rootView
				.findViewById(R.id.section_list_view);
		Utility.setListViewHeightBasedOnChildren(listView);

		sideIndex = (LinearLayout) rootView.findViewById(R.id.list_index);
		sideIndex.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_rectangle_shape));

		// Indextouch turns touches on the strip into jumps through displayListItem.
		sideIndex.setOnTouchListener(new Indextouch());

		dataSource = new UsersDataSource(ctx);

		messageSource = new MessageDataSource(ctx);

		Button tv = (Button) rootView.findViewById(R.id.forward);
		// In share mode a tap sends to a single recipient, so there is nothing for the Forward
		// button to collect.
		if (imageUris != null && imageUris.size() > 0) {
			tv.setVisibility(View.GONE);
		}
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendForward(v);

			}
		});
		// Must run after listView and ctx are set, because it sets the adapter on listView and
		// reads settings through ctx.
		getRecentChat();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				// With no active connected network, the tap only shows a toast and neither mode
				// acts.
				if (checkNetwork()) {
					// Reads from the static arrayAdapter rather than arg0's data. After a search,
					// that adapter holds the filtered list, so position refers to the row that was
					// actually tapped.
					HashMap<String, String> map = arrayAdapter.getItem(position);
					if (imageUris != null && imageUris.size() > 0) {
						// Stored in the field rather than a local because trimCameraTakenVideo
						// reads jid when it builds its intent.
						jid = map.get("number");
						// For example, "image/jpeg" sends every URI, resolved to a file path, to
						// ImageSwitcherActivity in one list. Anything else is treated as video and
						// opens one ViewVideoActivity per URI.
						if (mediaType.startsWith("image/")) {
							String thePath = "";
							Intent intent = new Intent(getActivity(),
									ImageSwitcherActivity.class);
							Bundle bundle = new Bundle();
							ArrayList<String> selectedDataList = new ArrayList<String>();
							for (int i = 0; i < imageUris.size(); i++) {
								thePath = Common.getPath(getActivity(),
										imageUris.get(i));
								selectedDataList.add(thePath);
							}
							bundle.putStringArrayList("dataList",
									selectedDataList);
							bundle.putString("from", "share");
							bundle.putString("jid", jid);
							intent.putExtras(bundle);
							startActivity(intent);
							// The host activity is closed right after the image editor starts, so
							// the user does not return to the picker. The video path below does
							// not close it.
							getActivity().finish();
						} else {

							for (int i = 0; i < imageUris.size(); i++) {
								String thePath = Common.getPath(getActivity(),
										imageUris.get(i));
								trimCameraTakenVideo(thePath);
							}
						}
					} else {
						// This local jid shadows the field. List mode only tracks the selection
						// here, and nothing is sent until the Forward button is pressed.
						String jid = map.get("number");
						CheckBox check = (CheckBox) view
								.findViewById(R.id.checkForword);
						// Calling setChecked here also fires the row's OnCheckedChangeListener,
						// which updates statuss at this position. Meanwhile jids is kept in step
						// by hand in each branch.
						if (check.isChecked()) {
							check.setChecked(false);
							if (jids.size() > 0) {

								// The jid was added only when its box went from unchecked to
								// checked, so removing the first match clears the selection for
								// that row.
								int index = jids.indexOf(jid);
								if (index >= 0) {
									jids.remove(index);
								}

							}
						} else {
							check.setChecked(true);
							jids.add(jid);

						}

					}
				} else {
					ToastUtil.ToastCenter(
							ctx,
							ctx.getResources().getString(R.string.nointernet));
				}
			}
		});

		return rootView;
	}

	/**
	 * Gathers the data ViewVideoActivity needs: size and duration from the MediaStore row that
	 * matches thePath, and height and width from MediaMetadataRetriever. Defaults are duration 10
	 * and a 0x0 resolution. A null cursor, or a metadata failure before the inner try, ends in the
	 * outer catch with a "can't open" toast.
	 */
	private void trimCameraTakenVideo(String thePath) {
		try {
			int width = 0, height = 0, duration = 10;
			long videoSize;

			Cursor cursor = getVideoDetailsFromFilePath(thePath,
					getActivity().getContentResolver());
			// If no row matches, moveToFirst returns false. Reading the size later then throws
			// inside the inner try, which sets videoSize to 1 and leaves duration at 10.
			cursor.moveToFirst();
			int videoSizeIndex = cursor
					.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
			String columns[] = { MediaStore.Video.Media.DURATION };
			int columnIndex = cursor.getColumnIndex(columns[0]);
			MediaMetadataRetriever mdr = new MediaMetadataRetriever();
			mdr.setDataSource(thePath);
			try {
				// Height and width are parsed before the cursor reads, so if only the MediaStore
				// values fail, the measured resolution still reaches the intent.
				height = Integer
						.parseInt(mdr
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				width = Integer
						.parseInt(mdr
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				videoSize = Long.parseLong(cursor.getString(videoSizeIndex));
				duration = cursor.getInt(columnIndex);

			} catch (Exception e) {
				// Fallback size of 1 byte. duration keeps whatever it held when the exception hit,
				// which is 10 unless the cursor read already succeeded.
				videoSize = 1;
			}
			Intent intent = new Intent(getActivity(), ViewVideoActivity.class);
			intent.putExtra("videofilename", thePath);
			intent.putExtra("duration", duration);
			// Height comes first: a video 1920 wide and 1080 tall is passed as "1080x1920".
			intent.putExtra("resolution", height + "x" + width);
			intent.putExtra("video_size", videoSize + "");
			intent.putExtra("from", "");
			intent.putExtra("jid", jid);
			intent.putExtra("fromShare", "share");
			startActivity(intent);
			cursor.close();
		} catch (Exception e) {
			Toast.makeText(
					getActivity(),
					getResources().getString(
							R.string.Cant_open_this_selected_video),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Queries the external video store for rows whose DATA column matches thePath under LIKE. No
	 * wildcards are added, so this matches the exact text, except that % or _ characters inside
	 * the path act as wildcards. ContentResolver.query may return null, and the caller's outer
	 * catch handles that.
	 */
	private Cursor getVideoDetailsFromFilePath(String thePath,
			ContentResolver contentResolver) {
		Uri videosUri = MediaStore.Video.Media
				.getContentUri("external");
		String[] projection = { MediaStore.Video.VideoColumns._ID,
				MediaStore.Video.VideoColumns.SIZE,
				MediaStore.Video.Media.DURATION };
		String where = MediaStore.Video.VideoColumns.DATA + " LIKE ?";
		String[] selectionArgs = { thePath };
		Cursor c = contentResolver.query(videosUri, projection, where,
				selectionArgs, null);
		return c;

	}

	/**
	 * cont must hold at least four "|"-separated fields (name, address, lat, lng). Fewer fields
	 * throw ArrayIndexOutOfBoundsException before anything is sent. Each jid gets a one-to-one
	 * chat message with the fields rejoined as the "location" property and the thumbnail as
	 * "thumb". The same text is then stored locally as a location message and as the recent-chat
	 * preview.
	 */
	protected void forwardLocation(ArrayList<String> jids, String type,
			String cont, String thumb, String msgID) {
		for (int i = 0; i < jids.size(); i++) {
			Common.setSetting(ctx, "lallng", "data");
			Message newMessage = null;
			String name = cont.split("\\|")[0];
			String address = cont.split("\\|")[1];
			String lat = cont.split("\\|")[2];
			String lng = cont.split("\\|")[3];

			newMessage = new Message(jids.get(i), Type.chat);

			// A random UUID with its hyphens removed becomes a 32-character packet id. That same
			// id is stored with the local message and the recent entry so that delivery receipts
			// can be matched to them.
			String msgId = UUID.randomUUID().toString();
			newMessage.setPacketID(msgId.replace("-", ""));
			JivePropertiesManager.addProperty(newMessage, "location", name
					+ "|" + address + "|" + lat + "|" + lng);
			JivePropertiesManager.addProperty(newMessage, "thumb", thumb);
			newMessage.setBody(Common.EncryptText("location"));

			// The receipt request is attached before sending, since it has to be part of the
			// stanza that goes out.
			DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
			try {
				try {
					MyService.connection.sendPacket(newMessage);
				} catch (NotConnectedException e) {
					e.printStackTrace();
				}
				// Pauses 100 ms between recipients on the calling thread. sendForward runs from a
				// button click, so ten recipients hold that thread for about a second.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The sender is the bare jid of the logged-in user: splitting "user@host/res" on "/"
			// keeps "user@host".
			messageSource
					.createMessage(jids.get(i), MyService.connection.getUser()
							.split("/")[0], name + "|" + address + "|" + lat
							+ "|" + lng, newMessage.getPacketID(), "0",
							System.currentTimeMillis() + "", "location", "", "",
							"", thumb, "0", "", "", thumb);
			RecentDataSource recentDataSource = new RecentDataSource(
					ctx.getApplicationContext());
			recentDataSource.createRecent(jids.get(i), name + "|" + address
					+ "|" + lat + "|" + lng, "0", System.currentTimeMillis()
					+ "", "location", newMessage.getPacketID());
		}
	}

	/**
	 * msg is the third "$" field of the queued item. It travels as the "gift" property and is
	 * stored as the local message text, while the recent-chat preview is the literal word "gift".
	 */
	protected void forwardGift(ArrayList<String> jids, String type, String msg) {
		for (int i = 0; i < jids.size(); i++) {

			Message newMessage = null;

			newMessage = new Message(jids.get(i), Type.chat);

			String msgId = UUID.randomUUID().toString();
			newMessage.setPacketID(msgId.replace("-", ""));
			JivePropertiesManager.addProperty(newMessage, "gift", msg);
			newMessage.setBody(Common.EncryptText("gift"));

			DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
			try {
				try {
					MyService.connection.sendPacket(newMessage);
				} catch (NotConnectedException e) {
					e.printStackTrace();
				}
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			messageSource
					.createMessage(jids.get(i), MyService.connection.getUser()
							.split("/")[0], msg, newMessage.getPacketID(), "0",
							System.currentTimeMillis() + "", "gift", "", "", "",
							"", "0", "", "", "");
			RecentDataSource recentDataSource = new RecentDataSource(
					ctx.getApplicationContext());
			recentDataSource.createRecent(jids.get(i), "gift", "0",
					System.currentTimeMillis() + "", "gift",
					newMessage.getPacketID());
		}
	}

	/**
	 * msg is the whole queued item, where field 2 becomes the "youtube" property and field 3 goes
	 * to Common.EncryptText as the body. Jids containing "conference" are sent to through a
	 * MultiUserChat that is joined first if needed. All other jids get a plain chat message over
	 * MyService.connection.
	 */
	protected void forwardYouTube(ArrayList<String> jids, String type,
			String msg) {
		for (int i = 0; i < jids.size(); i++) {
			if (jids.get(i).contains("conference")) {
				MultiUserChat muc = null;
				try {
					if (MyService.connection != null
							&& MyService.connection.isConnected()) {
						muc = new MultiUserChat(MyService.connection,
								jids.get(i));
						if (!muc.isJoined()) {
							try {
								// With max stanzas set to 0, joining asks the room for no earlier
								// history. The nickname used is the user's bare jid.
								DiscussionHistory d = new DiscussionHistory();
								d.setMaxStanzas(0);
								if (MyService.connection.getUser() != null) {
									try {
										muc.join(StringUtils
												.parseBareAddress(MyService.connection
														.getUser()), null, d,
												-1L);
									} catch (NoResponseException e) {
										e.printStackTrace();
									} catch (NotConnectedException e) {
										e.printStackTrace();
									}
								}
							} catch (XMPPException e) {
								e.printStackTrace();
							}
						}

					} else {
						// When the connection is missing or down, the user gets a "connecting"
						// toast, muc stays null, and the recipient is skipped below.
						ToastUtil.ToastCenter(getActivity(), getActivity()
								.getResources().getString(R.string.connecting));
					}
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				// If the connection was down, muc stays null and this recipient is skipped.
				if (muc == null) {
					continue;
				}
				Message newMessage = new Message(jids.get(i), Type.groupchat);
				String msgId = UUID.randomUUID().toString();
				newMessage.setPacketID(msgId.replace("-", ""));
				JivePropertiesManager.addProperty(newMessage, "youtube",
						msg.split("\\$")[2]);
				newMessage.setBody(Common.EncryptText(msg.split("\\$")[3]));

				DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
				try {
					try {
						muc.sendMessage(newMessage);
					} catch (NotConnectedException e) {
						e.printStackTrace();
					}
					Thread.sleep(100);
				} catch (XMPPException e1) {
					System.out.println("Error Delivering block"
							+ e1.getMessage());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The stored text is every field from index 2 on, each followed by "$". For
				// example, "k$youtube$VID$Title" becomes "VID$Title$".
				String[] msgSplited = msg.split("\\$");
				String msgToSend = "";
				for (int j = 2; j < msgSplited.length; j++) {
					msgToSend += msgSplited[j] + "$";
				}
				messageSource.createMessage(jids.get(i), MyService.connection
						.getUser().split("/")[0], msgToSend, newMessage
						.getPacketID(), "0", System.currentTimeMillis() + "",
						"youtube", "", "", "", "", "0", "", "", "");
				RecentDataSource recentDataSource = new RecentDataSource(ctx.getApplicationContext());
				recentDataSource.createRecent(jids.get(i), msgToSend, "0", System.currentTimeMillis() + "", "youtube", newMessage.getPacketID());
			} else {
				Message newMessage = new Message(jids.get(i), Type.chat);
				String msgId = UUID.randomUUID().toString();
				newMessage.setPacketID(msgId.replace("-", ""));
				JivePropertiesManager.addProperty(newMessage, "youtube",
						msg.split("\\$")[2]);
				newMessage.setBody(Common.EncryptText(msg.split("\\$")[3]));

				DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
				try {
					try {
						MyService.connection.sendPacket(newMessage);
					} catch (NotConnectedException e) {
						e.printStackTrace();
					}
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				String[] msgSplited = msg.split("\\$");
				String msgToSend = "";
				for (int j = 2; j < msgSplited.length; j++) {
					msgToSend += msgSplited[j] + "$";
				}
				messageSource.createMessage(jids.get(i), MyService.connection
						.getUser().split("/")[0], msgToSend, newMessage
						.getPacketID(), "0", System.currentTimeMillis() + "",
						"youtube", "", "", "", "", "0", "", "", "");
				RecentDataSource recentDataSource = new RecentDataSource(ctx.getApplicationContext());
				recentDataSource.createRecent(jids.get(i), msgToSend, "0", System.currentTimeMillis() + "", "youtube", newMessage.getPacketID());
			}

		}
	}

	/**
	 * Follows the same room/one-to-one split as forwardYouTube. Field 2 of the item is sent as the
	 * "contact" property, and the body is the plain word "Contact" without Common.EncryptText. The
	 * room branch stores only field 2 locally, while the one-to-one branch stores fields 2 onward
	 * joined with "$".
	 */
	protected void forwardContact(ArrayList<String> jids, String type,
			String msg) {
		for (int i = 0; i < jids.size(); i++) {
			if (jids.get(i).contains("conference")) {
				MultiUserChat muc = null;
				try {
					if (MyService.connection != null
							&& MyService.connection.isConnected()) {
						muc = new MultiUserChat(MyService.connection,
								jids.get(i));
						if (!muc.isJoined()) {
							try {
								DiscussionHistory d = new DiscussionHistory();
								d.setMaxStanzas(0);
								if (MyService.connection.getUser() != null) {
									try {
										muc.join(StringUtils
												.parseBareAddress(MyService.connection
														.getUser()), null, d,
												-1L);
									} catch (NoResponseException e) {
										e.printStackTrace();
									} catch (NotConnectedException e) {
										e.printStackTrace();
									}
								}
							} catch (XMPPException e) {
								e.printStackTrace();
							}
						}
					} else {
						ToastUtil.ToastCenter(getActivity(), getActivity()
								.getResources().getString(R.string.connecting));
					}
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				if (muc == null) {
					continue;
				}
				Message newMessage = new Message(jids.get(i), Type.groupchat);
				String msgId = UUID.randomUUID().toString();
				newMessage.setPacketID(msgId.replace("-", ""));
				JivePropertiesManager.addProperty(newMessage, "contact",
						msg.split("\\$")[2]);
				newMessage.setBody("Contact");

				DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
				try {
					try {
						muc.sendMessage(newMessage);
					} catch (NotConnectedException e) {
						e.printStackTrace();
					}
					Thread.sleep(100);
				} catch (XMPPException e1) {
					System.out.println("Error Delivering block"
							+ e1.getMessage());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				messageSource.createMessage(jids.get(i), MyService.connection
						.getUser().split("/")[0], msg.split("\\$")[2],
						newMessage.getPacketID(), "0",
						System.currentTimeMillis() + "", "contact", "", "", "",
						"", "0", "", "", "");
				RecentDataSource recentDataSource = new RecentDataSource(ctx.getApplicationContext());
				recentDataSource.createRecent(jids.get(i), "Contact", "0", System.currentTimeMillis() + "", "contact", newMessage.getPacketID());
			} else {
				Message newMessage = new Message(jids.get(i), Type.chat);
				String msgId = UUID.randomUUID().toString();
				newMessage.setPacketID(msgId.replace("-", ""));
				JivePropertiesManager.addProperty(newMessage, "contact",
						msg.split("\\$")[2]);
				newMessage.setBody("Contact");

				DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
				try {
					try {
						MyService.connection.sendPacket(newMessage);
					} catch (NotConnectedException e) {
						e.printStackTrace();
					}
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				String[] msgSplited = msg.split("\\$");
				String msgToSend = "";
				for (int j = 2; j < msgSplited.length; j++) {
					msgToSend += msgSplited[j] + "$";
				}
				messageSource.createMessage(jids.get(i), MyService.connection
						.getUser().split("/")[0], msgToSend, newMessage
						.getPacketID(), "0", System.currentTimeMillis() + "",
						"contact", "", "", "", "", "0", "", "", "");
				RecentDataSource recentDataSource = new RecentDataSource(ctx.getApplicationContext());
				recentDataSource.createRecent(jids.get(i), "Contact", "0", System.currentTimeMillis() + "", "contact", newMessage.getPacketID());
			}
		}
	}

	/**
	 * Empties the shared queue in ChatActivity, so a later sendForward finds nothing to send.
	 */
	public void goBackTOForward(View view) {

		ChatActivity.delete_item_list.clear();
	}

	/**
	 * Sends text and sticker items. Recipients are skipped entirely, with no local record, while
	 * MyService.connection is null or disconnected. Room jids are joined with no history and sent
	 * through muc; all others go directly over the connection. The local copy and the recent
	 * preview use the trimmed content, even for stickers.
	 */
	public void sendMessageForward(ArrayList<String> jids, String type,
			String content) {
		MultiUserChat muc = null;

		for (int i = 0; i < jids.size(); i++) {
			if (MyService.connection != null
					&& MyService.connection.isConnected()) {
				Message newMessage = null;
				if (jids.get(i).contains("conference")) {
					muc = new MultiUserChat(MyService.connection, jids.get(i));
					if (!muc.isJoined()) {
						try {
							DiscussionHistory d = new DiscussionHistory();
							d.setMaxStanzas(0);
							if (MyService.connection.getUser() != null) {
								try {
									muc.join(StringUtils
											.parseBareAddress(MyService.connection
													.getUser()), null, d,
											-1L);
								} catch (NoResponseException e) {
									e.printStackTrace();
								} catch (NotConnectedException e) {
									e.printStackTrace();
								}
							}
						} catch (XMPPException e) {
							e.printStackTrace();
						}
					}

					newMessage = new Message(jids.get(i), Type.groupchat);
				} else {
					newMessage = new Message(jids.get(i), Type.chat);
				}
				String msgId = UUID.randomUUID().toString();
				newMessage.setPacketID(msgId.replace("-", ""));
				if (type.equals("sticker")) {
					// A sticker name is cut at its last dot, so "smile.png" is sent as "smile".
					// Content without ".png" is sent unchanged.
					if (content.contains(".png")) {
						JivePropertiesManager
								.addProperty(newMessage, "sticker", content
										.substring(0, content.lastIndexOf(".")));
					} else {
						JivePropertiesManager.addProperty(newMessage, "sticker",
								content);
					}

					newMessage.setBody(Common.EncryptText("sticker"));
				} else {
					newMessage.setBody(Common.EncryptText(content.trim()));
				}

				if (jids.get(i).contains("conference")) {
					try {

						DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);

						try {
							muc.sendMessage(newMessage);
						} catch (NotConnectedException e) {
							e.printStackTrace();
						}
						Thread.sleep(100);
					} catch (XMPPException e1) {
						System.out.println("Error Delivering block"
								+ e1.getMessage());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					try {

						DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
						try {
							MyService.connection.sendPacket(newMessage);
						} catch (NotConnectedException e) {
							e.printStackTrace();
						}
						Thread.sleep(100);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				messageSource.createMessage(jids.get(i), MyService.connection
						.getUser().split("/")[0], content.trim(), newMessage
						.getPacketID(), "0", System.currentTimeMillis() + "",
						type, "", "", "0", "", "0", "", "", "");
				RecentDataSource recentDataSource = new RecentDataSource(ctx);
				recentDataSource.createRecent(jids.get(i), content.trim(), "0",
						System.currentTimeMillis() + "", type,
						newMessage.getPacketID());
			}
		}
	}

	/**
	 * The stored text for msgID is fetched again for every recipient. It has to contain "!",
	 * because the part before it becomes "weather" and the part after it becomes "displayName".
	 * Without "!", index 1 throws. The recent entry always shows "Weather" with an empty packet
	 * id.
	 */
	public void sendWeather(ArrayList<String> jids, String type, String cont,
			String thumb, String msgID, String displayThumb) {
		MultiUserChat muc = null;
		thumbNail = thumb.trim();
		for (int i = 0; i < jids.size(); i++) {
			Message newMessage = null;
			String name = messageSource.selectMessage(msgID);
			String content = msgID + "."
					+ name.substring(name.lastIndexOf(".") + 1);

			if (jids.get(i).contains("conference")) {
				muc = new MultiUserChat(MyService.connection, jids.get(i));
				if (!muc.isJoined()) {
					try {
						DiscussionHistory d = new DiscussionHistory();
						d.setMaxStanzas(0);
						if (MyService.connection.getUser() != null) {
							try {
								muc.join(StringUtils
										.parseBareAddress(MyService.connection
												.getUser()), null, d,
										-1L);
							} catch (NoResponseException e) {
								e.printStackTrace();
							} catch (NotConnectedException e) {
								e.printStackTrace();
							}
						}
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}

				newMessage = new Message(jids.get(i), Type.groupchat);
			} else {
				newMessage = new Message(jids.get(i), Type.chat);
			}

			String msgId = UUID.randomUUID().toString();

			newMessage.setPacketID(msgId.replace("-", ""));
			JivePropertiesManager.addProperty(newMessage, "weather",
					name.split("!")[0]);
			JivePropertiesManager.addProperty(newMessage, "displayName",
					name.split("!")[1]);
			JivePropertiesManager.addProperty(newMessage, "thumb", thumbNail);
			newMessage.setBody("4g+Mgods4B+Dw/lf6+Wv/Q==");
			// Replaces the hyphen-free id set above with the full UUID text. createMessage stores
			// getPacketID(), so this is what makes updateMediaStatus(msgId) below find the row
			// just created.
			newMessage.setPacketID(msgId);

			if (jids.get(i).contains("conference")) {
				try {

					DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);

					try {
						muc.sendMessage(newMessage);
					} catch (NotConnectedException e) {
						e.printStackTrace();
					}
					Thread.sleep(100);
				} catch (XMPPException e1) {
					System.out.println("Error Delivering block"
							+ e1.getMessage());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {

				DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
				try {
					MyService.connection.sendPacket(newMessage);
				} catch (NotConnectedException e) {
					e.printStackTrace();
				}
			}

			// Here the sender comes from the "user" setting, not from the connection's jid as in
			// the forward* methods.
			messageSource.createMessage(jids.get(i), Common.getSetting(
					getActivity(), "user", ""), name.trim(),
					newMessage.getPacketID(), "0", System.currentTimeMillis()
							+ "", type, "", "", "0", thumbNail, "0", "", "",
					"");
			messageSource.updateMediaStatus(msgId, "1");
			RecentDataSource recentDataSource = new RecentDataSource(ctx.getApplicationContext());
			recentDataSource.createRecent(jids.get(i), "Weather", "0", System.currentTimeMillis() + "", "weather", "");
		}
	}

	/**
	 * Ignores the constraint argument and reads the search box directly. performFiltering runs off
	 * the UI thread, which is why the index-strip visibility changes are posted back to it.
	 */
	public class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			CharSequence seq = search.getText().toString();
			FilterResults result = new FilterResults();
			// A non-empty query keeps rows whose "name" starts with it, ignoring case. Because
			// "name" begins with the display name, typing "jo" matches "John|123@host|123".
			if (seq != null && seq.toString().length() > 0) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sideIndex.setVisibility(View.INVISIBLE);
					}
				});
				ArrayList<HashMap<String, String>> regex = new ArrayList<HashMap<String, String>>();
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> mapp = new HashMap<String, String>();
				synchronized (this) {
					list = NAMESS;
				}
				for (int i = 0; i < list.size(); i++) {
					mapp = list.get(i);
					String data = mapp.get("name");
					if (data.toLowerCase().startsWith(
							seq.toString().toLowerCase())) {
						regex.add(mapp);
					}
				}
				result.count = regex.size();
				result.values = regex;
			} else {
				// An empty query restores the strip and returns NAMESS itself as the result, so
				// the list shows every row again.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sideIndex.setVisibility(View.VISIBLE);
					}
				});
				synchronized (this) {
					result.values = NAMESS;
					result.count = NAMESS.size();
				}
			}

			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// results.values always holds an ArrayList of row maps here, either a filtered copy or
			// NAMESS itself.
			ArrayList<HashMap<String, String>> filteredItems = (ArrayList<HashMap<String, String>>) results.values;
			// Each result swaps in a new adapter, which also rebuilds every checkbox state in
			// statuss from the chosen jids.
			arrayAdapter = new StandardArrayAdapter(ctx, filteredItems,
					imageUris);
			listView.setAdapter(arrayAdapter);
		}

	}

	private TextWatcher filterTextWatcher = new TextWatcher() {

		// The adapter built here exists only to obtain a MyFilter. Its constructor still resets
		// statuss for the full NAMESS before publishResults resets it again for the filtered rows.
		public void afterTextChanged(Editable s) {
			new StandardArrayAdapter(ctx, NAMESS, imageUris).getFilter().filter(
					s.toString());

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * Builds rows from the non-blocked users cursor, where column 1 is the jid, 4 the status and 5
	 * the blocked flag. Users with no contact name are skipped. Here "name" is "Name,jid,number",
	 * joined with commas rather than pipes.
	 */
	private void getContacts() {
		listView.setOnScrollListener(null);
		NAMESS.clear();
		listView.setFastScrollEnabled(true);
		Cursor cursor = dataSource.getAllNonBlockUsersbyCursor();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HashMap<String, String> map = new HashMap<String, String>();
			String name = Common.getContact(ctx, cursor.getString(1).split("@")[0], null);
				if(name !=null){
				map.put("name", name+","+cursor.getString(1)+","+ cursor.getString(1).split("@")[0]);  
				map.put("number", cursor.getString(1));
				map.put("type", "birdsbeep");
				map.put("isBirdsBeep", "1");
				String img = Common.getSetting(ctx,
						cursor.getString(1) + "_images", "");
				map.put("image", img);
				map.put("originalNumber", cursor.getString(1).split("@")[0]);
				map.put("status", cursor.getString(4)); 
				map.put("isBlocked", cursor.getString(5));
				NAMESS.add(map);
				}
				cursor.moveToNext();
		}
		cursor.close();
		if (NAMESS.size() > 0) {
			// Sorts on the text before the first comma, with case-sensitive compareTo. Upper-case
			// names therefore sort before lower-case ones, for example "Zoe" before "adam".
			Collections.sort(NAMESS, new Comparator<HashMap<String, String>>() {

				@Override
				public int compare(HashMap<String, String> lhs,
						HashMap<String, String> rhs) {
					String string1 = lhs.get("name").toString().split(",")[0];
					String string2 = rhs.get("name").toString().split(",")[0];
					return string1.compareTo(string2);
				}
			});
		}

		arrayAdapter = new StandardArrayAdapter(ctx, NAMESS, imageUris);
		listView.setAdapter(arrayAdapter);

	}

	/**
	 * Rebuilds NAMESS from recent chats in the order RecentDataSource returns them. Rooms need a
	 * stored room name or they are left out. Contacts fall back to "+" plus the jid's user part
	 * when no contact name exists: "123@host" gives "+123|123@host|123", and the list shows
	 * "+123".
	 */
	private void getRecentChat() {
		listView.setOnScrollListener(null);
		NAMESS.clear();

		listView.setFastScrollEnabled(true);
		RecentDataSource recentSource = new RecentDataSource(getActivity());
		
		List<RecentModel> recent_model = recentSource.getRecentChatByCursor();
		
		for (int i = 0; i < recent_model.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			if(recent_model.get(i).getJid().contains("conference")){
				RoomDataSource roomDataSource = new RoomDataSource(getActivity());
				String roomName = roomDataSource.getRoomName(recent_model.get(i).getJid());
				if(roomName !=null){
					// In room rows, a comma rather than a pipe separates the jid from the number.
					// getView still shows only the room name, because it takes the text before the
					// first "|".
					map.put("name", roomName+"|"+recent_model.get(i).getJid()+","+recent_model.get(i).getJid().split("@")[0]);  
					map.put("number", recent_model.get(i).getJid());
					map.put("type", "birdsbeep");
					map.put("isBirdsBeep", "1");
					String img = Common.getSetting(ctx,recent_model.get(i).getJid() + "_images", "");
					map.put("image", img);
					map.put("originalNumber", recent_model.get(i).getJid().split("@")[0]);
					map.put("status", recent_model.get(i).getStatus());
					map.put("isBlocked", "");
					NAMESS.add(map);
				}
			}else if(recent_model.get(i).getJid().contains("broad_list")){
				// broadcast lists are not offered as forward targets
			}else{
			String name = Common.getContact(ctx, recent_model.get(i).getJid().split("@")[0], null);
			if(name !=null){
			map.put("name", name+"|"+recent_model.get(i).getJid()+"|"+ recent_model.get(i).getJid().split("@")[0]);  
			
			map.put("number", recent_model.get(i).getJid());
			map.put("type", "birdsbeep");
			map.put("isBirdsBeep", "1");
			String img = Common.getSetting(ctx,recent_model.get(i).getJid() + "_images", "");
			map.put("image", img);
			map.put("originalNumber", recent_model.get(i).getJid().split("@")[0]); 
			map.put("status", recent_model.get(i).getStatus()); 
			map.put("isBlocked", "");
			NAMESS.add(map);
			}else{
				map.put("name", "+"+recent_model.get(i).getJid().split("@")[0]+"|"+recent_model.get(i).getJid()+"|"+ recent_model.get(i).getJid().split("@")[0]);  
				map.put("number", recent_model.get(i).getJid());
				map.put("type", "birdsbeep");
				map.put("isBirdsBeep", "1");
				String img = Common.getSetting(ctx,recent_model.get(i).getJid() + "_images", "");
				map.put("image", img);
				map.put("originalNumber", recent_model.get(i).getJid().split("@")[0]);
				map.put("status", recent_model.get(i).getStatus());
				map.put("isBlocked", "");
				NAMESS.add(map);
			}
			}
			
		}
		
		arrayAdapter = new StandardArrayAdapter(ctx, NAMESS, imageUris);
		listView.setAdapter(arrayAdapter);

	}

	/**
	 * Records the index strip's current height for displayListItem, then passes the focus change
	 * on to the host activity.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		sideIndexHeight = sideIndex.getHeight();
		getActivity().onWindowFocusChanged(hasFocus);
	}

	/**
	 * Maps a touch height to an index entry. With a strip height of 520 and 26 entries, each entry
	 * spans 20 px, so y = 65 picks entry 3 and scrolls to the position stored in it. Indextouch
	 * only passes y > 0, and the size check keeps touches below the last entry from indexing past
	 * the list.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void displayListItem(float m) {
		double listHeight = sideIndexHeight;
		double pixelPerIndexItem = (double) listHeight / sideIndexSize;
		int MyPosition = (int) (m / pixelPerIndexItem);
		if (MyPosition < sideIndexList.size()) {
			Object[] indexItem = sideIndexList.get(MyPosition);
			listView.setSelectionFromTop((Integer) indexItem[1], 0);
		}
	}

	/**
	 * List adapter over the row maps. getFilter hands out a fresh MyFilter, and the SectionIndexer
	 * methods map the "#A–Z" letters to row positions.
	 */
	class StandardArrayAdapter extends BaseAdapter implements Filterable,
			SectionIndexer {
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		/**
		 * Section 0, "#", stands for names that start with a digit, and sections 1–26 are the
		 * letters.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		/**
		 * getView overwrites name on every call. number is never assigned, so row-title tags end
		 * with "," followed by an empty string.
		 */
		String name = "";
		String number = "";
		ArrayList<Uri> uri = null;
		Context context;

		/**
		 * Resets the static statuss to one entry per item, checked when its number is in jids.
		 */
		public StandardArrayAdapter(Context ctx,
				ArrayList<HashMap<String, String>> items, ArrayList<Uri> uri) {
			this.items = items;
			this.uri = uri;
			statuss = new ArrayList<Boolean>();
			context = ctx;
			for (int i = 0; i < items.size(); i++) {
				statuss.add(jids.contains(items.get(i).get("number")));
			}
		}

		/**
		 * Each call inflates a new row and fills it from items at position. The checkbox is hidden
		 * in share mode, and its state comes from statuss. The avatar is loaded from external
		 * storage under birdsbeep/profile when a file exists; otherwise a placeholder is used, or
		 * the broadcast icon for broadcast-list jids.
		 */
		@SuppressLint("UseValueOf")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HashMap<String, String> map = new HashMap<String, String>();
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.row, null);
			map = items.get(position);
			name = map.get("name");
			String[] names = name.split("\\|");
			AQuery aq = new AQuery(ctx);
			TextView textView = (TextView) view.findViewById(R.id.row_title);
			TextView status = (TextView) view.findViewById(R.id.statusText);
			status.setVisibility(View.GONE);

			ImageView image = (ImageView) view.findViewById(R.id.contactImage);
			ImageView icon = (ImageView) view
					.findViewById(R.id.img_isBirdsBeep);
			CheckBox check = (CheckBox) view.findViewById(R.id.checkForword);
			if (uri != null && uri.size() > 0) {
				check.setVisibility(View.GONE);
			} else {
				check.setVisibility(View.VISIBLE);
			}
			// The old listener is removed before restoring the checked state, so setting the box
			// does not write into statuss through a listener bound to another position.
			check.setOnCheckedChangeListener(null);
			check.setChecked(statuss.get(position));
			check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0,
						boolean ischecked) {

					// position is captured as final, so each row's listener always writes to its
					// own slot in statuss.
					if (statuss.size() > 0) {
						if (ischecked) {
							statuss.set(position, true);
						} else {
							statuss.set(position, false);
						}
					}
				}
			});
			// Every row built by getRecentChat and getContacts sets isBirdsBeep to "1", so the
			// icon shows on all of them.
			if (map.get("isBirdsBeep").equals("1")) {
				icon.setVisibility(View.VISIBLE);
			}

			status.setText(Common.getSetting(ctx, map.get("number") + "_status",
					ctx.getResources().getString(R.string.No_Status)));

			if (textView != null && items.size() > 0) {
				// Only the part before the first "|" is shown, which is the display name.
				textView.setText(names[0]);
				textView.setTag(name + "," + number);

			}

			if (!map.get("number").contains("conference")) {
				if (!map.get("number").contains("broad_list")) {
					// Contact avatars are named after the jid's user part, so "123@host" reads
					// birdsbeep/profile/123.png. Room avatars below use the full jid as the file
					// name.
					File file = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/profile/" + map.get("number").split("@")[0] + ".png");
					
					if (file.exists()) {
						Uri myUri = Uri.fromFile(file);
						image.setImageURI(myUri);
						image.setTag(file.toString() + "," + map.get("number"));
					} else {
						image.setImageResource(R.drawable.no_image);
					}
				} else {
					image.setImageResource(R.drawable.icon_broadcast_main);
				}
			} else {
				File file = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/profile/" + map.get("number") + ".png");
				if (file.exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(file.toString());
					image.setImageBitmap(bmp);
					image.setTag(file.toString() + "," + map.get("number"));
				} else {
					image.setImageResource(R.drawable.no_image);
				}

			}

			return view;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {

			return items.get(position);
		}

		@Override
		public Filter getFilter() {
			Filter listfilter = new MyFilter();
			return listfilter;
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0, so callers have to go by position rather than id.
			return 0;
		}

		/**
		 * Searches from the requested section downward and returns the first row whose name starts
		 * with that section's letter, using StringMatcher. Section 0 tries the digits 0–9. For
		 * example, a request for "C" with no C rows but some B rows returns the first B row. If
		 * nothing matches all the way down to "#", the result is 0.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					HashMap<String, String> map = items.get(j);
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(
									String.valueOf(map.get("name").charAt(0)),
									String.valueOf(k)))
								return j;
						}
					} else {
						if (StringMatcher.match(
								String.valueOf(map.get("name").charAt(0)),
								String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int arg0) {

			// Every position reports section 0.
			return 0;
		}

		@Override
		public Object[] getSections() {
			// Returns 27 one-character strings, "#" and then A to Z, in the same order as the
			// indexes getPositionForSection expects.
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

	}

	private class Indextouch implements OnTouchListener {

		public Indextouch() {
			super();

		}

		/**
		 * Always returns true to consume the touch, which keeps later MOVE events coming to the
		 * strip so dragging can scroll the list. Both branches reset the same background drawable.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == android.view.MotionEvent.ACTION_MOVE
					|| event.getAction() == MotionEvent.ACTION_DOWN) {
				sideIndex.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.rounded_rectangle_shape));
				float sideIndexX = event.getX();
				float sideIndexY = event.getY();
				// Touches at x or y of 0 or less do not scroll, which also keeps displayListItem
				// from receiving a negative height.
				if (sideIndexX > 0 && sideIndexY > 0) {
					displayListItem(sideIndexY);
				}

			} else {
				sideIndex.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.rounded_rectangle_shape));

			}
			return true;
		}

	}

	public void getContact(View v) {

		// Opens the device's contacts screen with a VIEW intent on the Contacts content URI.
		Intent intent = new Intent("android.intent.action.VIEW", Contacts.CONTENT_URI);
		startActivity(intent);
	}

	/**
	 * Reads the photo blob stored in the contact's photo subdirectory. It returns null when the
	 * query gives no cursor, no row, or a null blob. The finally block closes the cursor even when
	 * a stream is returned.
	 */
	public InputStream openPhoto(long contactId) {
		ByteArrayInputStream inputStream = null;
		Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
				contactId);
		Uri photoUri = Uri.withAppendedPath(contactUri,
				Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = getActivity().getContentResolver().query(photoUri,
				new String[] { Contacts.Photo.PHOTO }, null, null, null);
		if (cursor == null) {
			return inputStream;
		}
		try {
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null) {
					return new ByteArrayInputStream(data);
				}
			}
		} finally {
			cursor.close();
		}
		return inputStream;
	}

	/**
	 * Sends a stored media item to every jid. content is msgID plus the extension of the stored
	 * text: msgID "abc" with "/x/clip.mp4" gives "abc.mp4". The type selects the properties: video
	 * gets caption, length and video; image or "tens" gets caption and image; voice and audio get
	 * length and their own key. Other types, such as nudge, carry only "thumb". Rooms are joined
	 * with no history, but every message goes out through connection.sendPacket.
	 */
	public void sendMedia(ArrayList<String> jids, String type, String cont,
			String thumb, String msgID, String displayThumb) {
		MultiUserChat muc = null;
		thumbNail = thumb.trim();
		for (int i = 0; i < jids.size(); i++) {
			Message newMessage = null;
			String name = messageSource.selectMessage(msgID);
			String content = msgID + "."
					+ name.substring(name.lastIndexOf(".") + 1);

			if (jids.get(i).contains("conference")) {
				muc = new MultiUserChat(MyService.connection, jids.get(i));
				if (!muc.isJoined()) {
					try {
						DiscussionHistory d = new DiscussionHistory();
						d.setMaxStanzas(0);
						if (MyService.connection.getUser() != null) {
							try {
								muc.join(StringUtils
										.parseBareAddress(MyService.connection
												.getUser()), null, d,
										-1L);
							} catch (NoResponseException e) {
								e.printStackTrace();
							} catch (NotConnectedException e) {
								e.printStackTrace();
							}
						}
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}

				newMessage = new Message(jids.get(i), Type.groupchat);
			} else {
				newMessage = new Message(jids.get(i), Type.chat);
			}

			String msgId = UUID.randomUUID().toString();

			newMessage.setPacketID(msgId.replace("-", ""));

			if (thumbNail != null)
				JivePropertiesManager.addProperty(newMessage, "thumb", thumbNail);

			if (type.equals("video")) {
				String msg = messageSource.selectMessageLength(msgID);
				String Caption = messageSource.selectMessageCaption(msgID);
				// A caption stored as the text "null" counts as no caption.
				if (Caption != null && !Caption.equals("null"))
					JivePropertiesManager.addProperty(newMessage, "caption", Caption);
				JivePropertiesManager.addProperty(newMessage, "length",
						getFileLength(msg));
				JivePropertiesManager.addProperty(newMessage, "video",
						content);

				newMessage.setBody(Common.EncryptText("video"));

			} else if (type.equals("image") || type.equals("tens")) {
				String Caption = messageSource.selectMessageCaption(msgID);
				if (Caption != null && !Caption.equals("null"))
					JivePropertiesManager.addProperty(newMessage, "caption", Caption);
				JivePropertiesManager.addProperty(newMessage, "image",
						content);

				newMessage.setBody(Common.EncryptText("image"));
			} else if (type.equals("voice")) {

				JivePropertiesManager.addProperty(newMessage, "length",
						getFileLength(messageSource.selectMessageLength(msgID)));
				JivePropertiesManager.addProperty(newMessage, "voice",
						content);

				newMessage.setBody(Common.EncryptText("voice"));

			} else if (type.equals("audio")) {
				String msg = messageSource.selectMessageLength(msgID);

				JivePropertiesManager.addProperty(newMessage, "audio",
						content);
				JivePropertiesManager.addProperty(newMessage, "length",
						getFileLength(msg));

				newMessage.setBody(Common.EncryptText("audio"));

			} 

			// Replaces the hyphen-free id with the full UUID text. The stored message and
			// updateMediaStatus below both use getPacketID(), so they refer to the same row.
			newMessage.setPacketID(msgId);
			DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
			try {
					MyService.connection.sendPacket(newMessage);
			} catch (NotConnectedException e) {
				e.printStackTrace();
			}
			messageSource.createMessage(jids.get(i), Common.getSetting(
					getActivity(), "user", ""), name.trim(),
					newMessage.getPacketID(), "0", System.currentTimeMillis()
							+ "", type, "", "", "0", thumbNail, "0", "", "",
					displayThumb);
			messageSource.updateMediaStatus(newMessage.getPacketID(), "1");
			RecentDataSource recentDataSource = new RecentDataSource(ctx.getApplicationContext());
			recentDataSource.createRecent(jids.get(i), name.trim(), "0", System.currentTimeMillis() + "", type, "");
		}
	}

	/**
	 * Each queued item is a "$"-separated record with its type in field 1. Text and sticker items
	 * pass field 2. Location, weather and nudge items pass fields 2, 4 and 3 as content, thumb and
	 * id. The default media case also passes field 5 as the display thumbnail. For example,
	 * "k$text$hello" calls sendMessageForward(jids, "text", "hello"). Every send runs on the
	 * calling thread, and the activity then finishes even if jids is empty.
	 */
	public void sendForward(View view) {

		for (String item : ChatActivity.delete_item_list) {

			String type = item.split("\\$")[1];
			if (type.equalsIgnoreCase("text")
					|| type.equalsIgnoreCase("sticker")) {
				sendMessageForward(jids, item.split("\\$")[1],
						item.split("\\$")[2]);
			} else {
				if (type.equalsIgnoreCase("youtube")) {
					forwardYouTube(jids, item.split("\\$")[1], item);
				} else if (type.equalsIgnoreCase("gift")) {
					forwardGift(jids, item.split("\\$")[1],
							item.split("\\$")[2]);
				} else if (type.equalsIgnoreCase("location")) {
					forwardLocation(jids, item.split("\\$")[1],
							item.split("\\$")[2], item.split("\\$")[4],
							item.split("\\$")[3]);
				} else if (type.equalsIgnoreCase("nudge")) {
					sendMedia(jids, item.split("\\$")[1],
							item.split("\\$")[2], item.split("\\$")[4],
							item.split("\\$")[3], "");
				} else if (type.equalsIgnoreCase("weather")) {
					sendWeather(jids, item.split("\\$")[1],
							item.split("\\$")[2], item.split("\\$")[4],
							item.split("\\$")[3], "");
				} else if (type.equalsIgnoreCase("contact")) {
					forwardContact(jids, item.split("\\$")[1], item);
				} else {
					sendMedia(jids, item.split("\\$")[1],
							item.split("\\$")[2], item.split("\\$")[4],
							item.split("\\$")[3], item.split("\\$")[5]);
				}
			}

		}

		getActivity().finish();

	}

	public boolean checkNetwork() {
		ConnectivityManager connMgr = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only when there is an active network and it reports itself connected.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;

	}

	/**
	 * Turns a byte count stored as text into a readable size. An empty string returns "" without
	 * parsing. Non-numeric text, or values above the int range such as "3000000000", hit the catch
	 * block and also return "". For example, "2048" gives "2 KB".
	 */
	public static String getFileLength(String msg) {
		boolean si = false;
		String size = "";
		try {
			if (!msg.equalsIgnoreCase("")) {
				int length = Integer.parseInt(msg);
				size = humanReadableByteCount(length, si);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * The output comes from FileUtils.byteCountToDisplaySize, which steps in units of 1024 and
	 * drops the remainder, so 1536 gives "1 KB". The si flag does not change the result.
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		String size = FileUtils.byteCountToDisplaySize(bytes);
		return size;
	}

	/**
	 * ArrayAdapter over row maps that provides the same "#A–Z" section lookup as
	 * StandardArrayAdapter. It leaves row views to ArrayAdapter and the layout id passed in.
	 */
	class ContentAdapter extends ArrayAdapter<HashMap<String, String>>
			implements SectionIndexer {

		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

		public ContentAdapter(Context context, int layoutResourceId,
				ArrayList<HashMap<String, String>> data) {
			super(context, layoutResourceId, data);
			this.data = data;

		}

		@Override
		public int getPositionForSection(int section) {
			// Uses the same downward search as StandardArrayAdapter.getPositionForSection: the
			// requested letter first, then earlier letters, with digits standing in for "#", and 0
			// if nothing matches.
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					HashMap<String, String> map = data.get(j);
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(
									String.valueOf(map.get("name").charAt(0)),
									String.valueOf(k)))
								return j;
						}
					} else {
						if (StringMatcher.match(
								String.valueOf(map.get("name").charAt(0)),
								String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int arg0) {

			return 0;
		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}
	}

}
