/*
 * Shows the locally stored blocked contacts and lets the user filter them by name prefix, open a
 * contact's screen, and unblock either every listed contact or only those ticked in the adapter.
 * getBlockedList reads the database into blockedList, sorts it by display name and rebuilds the
 * adapter; the search watcher builds array_sort from blockedList and swaps adapters. Unblocking
 * runs on a background task. For each target it sends an XMPP unblock IQ and a chat message over
 * the shared service connection and marks the user unblocked in the database. It then passes the
 * JID list to Common.updatePrivacyList and reloads the list. Ticked rows live in the static
 * BlockUserAdapter.jids, which is cleared after each unblock run.
 */
package com.bravedex.birdsbeep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedex.birdsbeep.adapter.BlockUserAdapter;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.json.JSONArray;

public class BlockListActivity extends Common {

	UsersDataSource userDataSource;
	BlockUserAdapter adapter;

	Activity act;
	Button unblockAll;
	String originalNumber;
	CheckBox checkAll;
	ListView listView;
	/**
	 * Length of the search text at the most recent change.
	 */
	int textlength;
	ProgressDialog pd = null;
	EditText et_search;
	/**
	 * Current entry in the unblock-all loop. The anonymous IQ reads this field, not a captured
	 * copy, when it builds its XML, so the send must happen before the loop moves on.
	 */
	HashMap<String, String> unblockMap;

	/**
	 * Full list from the database, sorted by display name. Each map's "name" packs
	 * "Name,jid,number", e.g. "Ann,123@host,123".
	 */
	ArrayList<HashMap<String, String>> blockedList = new ArrayList<HashMap<String, String>>();
	/**
	 * Filter results, rebuilt from blockedList on every search change.
	 */
	ArrayList<HashMap<String, String>> array_sort = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_list);
		overrideFonts(this,
				((ViewGroup) this.findViewById(android.R.id.content))
						.getChildAt(0));
		TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(getResources().getString(R.string.blockedlist));

		act = this;

		userDataSource = new UsersDataSource(this);
		unblockAll = (Button) findViewById(R.id.unblockAllButton);
		et_search = (EditText) findViewById(R.id.et_search);

		listView = (ListView) findViewById(R.id.blockList);
		checkAll = (CheckBox) findViewById(R.id.allCheck);

		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView,
					boolean isChecked) {

				// getView is called with a null convertView, so each call builds a new row view.
				// The rows on screen change only through the adapter's redraw after
				// notifyDataSetChanged. Unticking also clears the static jids list, dropping any
				// individual selections.
				for (int i = 0; i < listView.getCount(); i++) {

					View v = listView.getAdapter().getView(i, null, listView);
					CheckBox cb = (CheckBox) v.findViewById(R.id.blockCheck);

					if (isChecked) {
						cb.setChecked(true);
						cb.setEnabled(false);
					} else {
						cb.setChecked(false);
						cb.setEnabled(true);
						BlockUserAdapter.jids.clear();

					}
					adapter.notifyDataSetChanged();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int pos, long arg3) {
				Intent i = new Intent(BlockListActivity.this,
						UserContactInfo.class);
				HashMap<String, String> hMap = (HashMap<String, String>) adapter.getItem(pos);
				// The packed "name" is split by SearchContactAcitvity.splitPackedName; index 0 is
				// sent as the user name and index 1 as contactNo.
				String[] namearray = SearchContactAcitvity.splitPackedName(hMap.get("name"));
				i.putExtra("UserName", namearray[0]);
				i.putExtra("contactNo", namearray[1]);
				i.putExtra("originalNumber", hMap.get("originalNumber"));
				i.putExtra("contactId", "");
				i.putExtra("type", "birdsbeep");
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		getBlockedList();
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Matches a case-insensitive prefix of the whole packed "name", which begins with
				// the display name. For example, typing "an" matches "Anna,..." but not "Dan,...".
				// Names shorter than the typed text are skipped.
				textlength = et_search.getText().length();
				array_sort.clear();
				for (int i = 0; i < blockedList.size(); i++) {
					HashMap<String, String> selectedItem = blockedList.get(i);
					if (textlength <= selectedItem.get("name").toString()
							.length()) {
						if (et_search
								.getText()
								.toString()
								.trim().
								
								equalsIgnoreCase(selectedItem.get("name")
										.toString().subSequence(0, textlength)
										+ "")) {

							try {

								// Copies each field into a new map, so array_sort never shares map
								// objects with blockedList.
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("name", selectedItem.get("name"));
								hashMap.put("number",
										selectedItem.get("number"));
								hashMap.put("type", selectedItem.get("type"));
								hashMap.put("isBirdsBeep",
										selectedItem.get("isBirdsBeep"));
								hashMap.put("image", selectedItem.get("image"));
								hashMap.put("originalNumber",
										selectedItem.get("originalNumber"));
								hashMap.put("status", selectedItem.get("status"));
								hashMap.put("id", selectedItem.get("id"));

								array_sort.add(hashMap);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if (textlength == 0) {

								adapter = new BlockUserAdapter(
										BlockListActivity.this, blockedList);
								listView.setAdapter(adapter);
								listView.setFastScrollEnabled(true);
								makeAllCheckVisible(blockedList);
								makeAllCheckVisible(blockedList);

							} else {
								listView.invalidateViews();

							}
						}
					}
				}

				// After the loop, any match replaces the adapter and empty text restores the full
				// list. When text is present but nothing matches, the old adapter stays and is
				// only redrawn.
				if (array_sort.size() > 0) {
					adapter = new BlockUserAdapter(BlockListActivity.this,
							array_sort);
					listView.setAdapter(adapter);
					makeAllCheckVisible(array_sort);
					listView.setFastScrollEnabled(true);

				} else if (textlength == 0) {
					adapter = new BlockUserAdapter(BlockListActivity.this,
							blockedList);
					listView.setAdapter(adapter);
					listView.setFastScrollEnabled(true);
					makeAllCheckVisible(blockedList);
					makeAllCheckVisible(blockedList);
				} else {
					listView.invalidateViews();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

	}

	/**
	 * Cursor column 1 holds the JID and column 4 the status, and the part before "@" is used as
	 * the phone number. For example, "123@host" gives number "123" and name "Ann,123@host,123".
	 * Rows whose number has no contact name (getContactName returns null) are left out.
	 */
	public void getBlockedList() {

		Cursor c = userDataSource.getAllBlockUsersbyCursor();
		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
		c.moveToFirst();
		blockedList.clear();
		while ((!c.isAfterLast())) {
			HashMap<String, String> hMap = new HashMap<String, String>();
			String contactName = Common.getContactName(BlockListActivity.this,
					c.getString(1).split("@")[0]);
			if(contactName!=null){
			hMap.put("name",
					contactName
							 
							+ "," + c.getString(1) + ","
							+ c.getString(1).split("@")[0]);
			hMap.put("number", c.getString(1));
			hMap.put("type", "birdsbeep");
			hMap.put("isBirdsBeep", "1");
			hMap.put("image",
					Common.getSetting(BlockListActivity.this, c.getString(1)
							+ "_images", ""));
			hMap.put("originalNumber",
					c.getString(1).split("@")[0]);
			hMap.put("status", c.getString(4));

			blockedList.add(hMap);
			}
			c.moveToNext();

		}
		c.close();

		if (blockedList.size() > 0) {
			// Compares the display-name part before the first comma with case-sensitive compareTo,
			// so "Zoe" sorts before "adam".
			Collections.sort(blockedList,
					new Comparator<HashMap<String, String>>() {
						public int compare(HashMap<String, String> m1,
								HashMap<String, String> m2) {
							String hash1 = m1.get("name").toString()
									.split(",")[0];
							String hash2 = m2.get("name").toString()
									.split(",")[0];
							return hash1.compareTo(hash2);
						}
					});

		}

		if (blockedList.size() <= 0)
			unblockAll.setVisibility(View.GONE);
		else
			unblockAll.setVisibility(View.VISIBLE);

		adapter = new BlockUserAdapter(this, blockedList);
		listView.setAdapter(adapter);

		makeAllCheckVisible(blockedList);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.block_list, menu);
		return true;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Runs only with a network and at least one blocked entry. Otherwise it shows the "connecting"
	 * toast, even when the only reason is an empty list.
	 */
	public void ubblockAllContacts(View view) {
		if (checkNetwork(this) && blockedList.size() > 0) {

				new AsyncTask<Void, Void, Void>() {
					// Copied from checkAll in onPreExecute on the UI thread, so doInBackground
					// does not read the view.
					boolean ischeckAll = false;

					@Override
					protected Void doInBackground(Void... params) {

						int listSize = blockedList.size();
						final JSONArray unblockJarray = new JSONArray();
						// With check-all set, every entry of blockedList is unblocked. Otherwise
						// only the JIDs in BlockUserAdapter.jids are unblocked, and an empty
						// selection just shows a toast.
						if (ischeckAll) {
							for (int i = 0; i < listSize; i++) {
								unblockMap = blockedList.get(i);
								unblockJarray.put(unblockMap.get("number"));

								// Sends an unblock request in the urn:xmpp:blocking namespace for
								// this entry's JID as an IQ of type SET.
								IQ unblockContact = new IQ() {
									public String getChildElementXML() {
										return "<unblock xmlns='urn:xmpp:blocking'><item jid='"
												+ unblockMap
														.get("number")
												+ "'/> </unblock>";
									}
								};

								unblockContact.setType(IQ.Type.SET);

								// Each entry checks the connection on its own. When it is down,
								// the IQ, message and database update for that entry are skipped,
								// but the JID is already in unblockJarray.
								if (MyService.connection != null
										&& MyService.connection.isConnected()) {
									try {
										MyService.connection
												.sendPacket(unblockContact);
									} catch (SmackException.NotConnectedException e) {
										e.printStackTrace();
									}

									// Sent to the same JID after the IQ, with a fixed encrypted
									// body and the NoChatMessage and UnBlockedYou properties.
									Message messgae = new Message(
											unblockMap.get("number"),
											Message.Type.chat);

									messgae.setBody(Common.EncryptText("un block you"));
									JivePropertiesManager.addProperty(messgae,
											"NoChatMessage", "Group");
									JivePropertiesManager.addProperty(messgae,
											"UnBlockedYou", "UnBlock");

									try {
										MyService.connection.sendPacket(
												messgae);
									} catch (SmackException.NotConnectedException e) {
										e.printStackTrace();
									}

									UsersDataSource userDateSource = new UsersDataSource(
											BlockListActivity.this);
									// Only this connected path clears is_block locally, so entries
									// skipped while disconnected still show after the reload.
									userDateSource.updateUser(
											unblockMap.get("number"),
											"is_block",
											"0");

								} else {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											ToastUtil.ToastCenter(
													getApplicationContext(),
													getApplicationContext()
															.getResources()
															.getString(
																	R.string.failedtounblock));
										}
									});
								}
							}

						} else {
							if (BlockUserAdapter.jids.size() > 0) {
								
								for (int i = 0; i < BlockUserAdapter.jids
										.size(); i++) {

									// Final copy of the index so the anonymous IQ can read the JID
									// at this position.
									final int pos = i;

									unblockJarray.put(BlockUserAdapter.jids
											.get(pos));

									IQ unblockContact = new IQ() {
										public String getChildElementXML() {
											return "<unblock xmlns='urn:xmpp:blocking'><item jid='"
													+ BlockUserAdapter.jids
															.get(pos)
													+ "'/> </unblock>";
										}
									};

									unblockContact.setType(IQ.Type.SET);
									if (MyService.connection != null
											&& MyService.connection
													.isConnected()) {
										try {
											MyService.connection
													.sendPacket(unblockContact);
										} catch (SmackException.NotConnectedException e) {
											e.printStackTrace();
										}
										Message message = new Message(
												BlockUserAdapter.jids.get(pos),
												Message.Type.chat);

										message.setBody(Common.EncryptText("un block you"));
										JivePropertiesManager.addProperty(
												message, "NoChatMessage",
												"Group");

										JivePropertiesManager.addProperty(
												message, "UnBlockedYou",
												"UnBlock");

										try {
											MyService.connection
													.sendPacket(message);
										} catch (SmackException.NotConnectedException e) {
											e.printStackTrace();
										}
										UsersDataSource userDateSource = new UsersDataSource(
												BlockListActivity.this);
										userDateSource.updateUser(
												BlockUserAdapter.jids.get(i),
												"is_block",
												"0");

										// Sets every flag in BlockedRecieptActivity.statuss to
										// false after each JID unblocked from the selection.
										for (int x = 0; x < BlockedRecieptActivity.statuss
												.size(); x++) {
											BlockedRecieptActivity.statuss.set(
													x, false);
										}
									} else {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												ToastUtil
														.ToastCenter(
																getApplicationContext(),
																getApplicationContext()
																		.getResources()
																		.getString(
																				R.string.failedtounblock));
											}
										});

									}

								}

							} else {

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ToastUtil
												.ToastCenter(
														getApplicationContext(),
														R.string.Please_select_at_least_1_contact);
									}
								});

							}

						}
						
						// Runs after either path with the collected JIDs, including an empty array
						// when nothing was selected.
						Common.updatePrivacyList(unblockJarray, "1", BlockListActivity.this);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {

						// Reloads from the database so unblocked entries drop out, then clears the
						// shared selection and closes the dialog if it is showing.
						getBlockedList();
						BlockUserAdapter.jids.clear();
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}

					@Override
					protected void onPreExecute() {
						ischeckAll = checkAll.isChecked();
						pd = new ProgressDialog(BlockListActivity.this);
						pd.setMessage(getResources().getString(
								R.string.please_wait_text));
						pd.setCanceledOnTouchOutside(false);
						pd.show();
					}

				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.ToastCenter(getApplicationContext(),
					getApplicationContext().getResources().getString(R.string.connecting));
		}

	}



	/**
	 * INVISIBLE rather than GONE, so the checkbox keeps its layout space while the list is empty.
	 */
	public void makeAllCheckVisible(ArrayList<HashMap<String, String>> blist) {
		if (blist.size() > 0) {
			checkAll.setVisibility(View.VISIBLE);
		} else {
			checkAll.setVisibility(View.INVISIBLE);
		}

	}
}
