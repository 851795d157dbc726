/*
 * Shows the contacts whose read receipts are blocked, read from the local users database, and lets
 * the user filter them by name prefix, tick them and unblock them. onCreate wires the views and
 * the data source; each onResume reloads the rows through getBlockedRecieptList and attaches the
 * search watcher. Every row is a string map whose "name" packs display name, jid and number
 * separated by commas. The check-all box writes the static statuss flags. ubblockAllContacts reads
 * either the current adapter or the adapter's static jids list, then reloads the rows and empties
 * jids.
 */
package com.bravedex.birdsbeep;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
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

import com.bravedex.birdsbeep.adapter.BlockUserAdapter;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BlockedRecieptActivity extends Common {

	ListView listView;
	BlockUserAdapter adapter;
	Activity act;
	UsersDataSource userDataSource;
	HashMap<String, String> unblockMap;
	ArrayList<HashMap<String, String>> blockedList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> array_sort = new ArrayList<HashMap<String, String>>();
	// Check all Contacts from List
	CheckBox checkAll;
	String originalNumber;
	/**
	 * Static, so it outlives this activity and is cleared in onCreate; set() only replaces
	 * existing entries, so it must already hold at least blockedList.size() flags before check-all
	 * is toggled.
	 */
	public static ArrayList<Boolean> statuss = new ArrayList<Boolean>();
	/**
	 * Length of the search text, reused by the watcher for the prefix comparison.
	 */
	int textlength;

	Button unblockAll;
	EditText et_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_reciept);
		overrideFonts(this,
				((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		statuss.clear();
		act = this;
		userDataSource = new UsersDataSource(this);

		unblockAll = (Button) findViewById(R.id.unblockAllButton);
		et_search = (EditText) findViewById(R.id.et_search);

		listView = (ListView) findViewById(R.id.blockList);

		checkAll = (CheckBox) findViewById(R.id.allCheck);
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Flags are indexed by position in the full blockedList, even while a filtered
				// list is shown; notifyDataSetChanged then makes the adapter redraw its rows.
				if (isChecked) {
					for (int j = 0; j < blockedList.size(); j++) {
						statuss.set(j, true);
					}
					listView.invalidate();
					adapter.notifyDataSetChanged();
				} else {
					for (int j = 0; j < blockedList.size(); j++) {
						statuss.set(j, false);
					}
					listView.invalidate();
					adapter.notifyDataSetChanged();
				}

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(BlockedRecieptActivity.this,
						UserContactInfo.class);
				// getItem reads from whichever list the current adapter wraps, so a click on a
				// filtered row opens that row, not the one at the same index in blockedList.
				HashMap<String, String> contacts = (HashMap<String, String>) adapter.getItem(arg2);
				// The "name" value is "displayName,jid,number", so names[0] is the display name
				// and names[1] the full jid.
				String[] names = SearchContactAcitvity.splitPackedName(contacts.get("name"));

				intent.putExtra("UserName", names[0]);
				intent.putExtra("contactNo", names[1]);
				intent.putExtra("originalNumber",
						contacts.get("originalNumber"));
				intent.putExtra("contactId", "");
				intent.putExtra("type", "birdsbeep");
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		getBlockedRecieptList();
		et_search.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Prefix match against the whole packed "name" string; since the display name
				// comes first, typing "al" matches "Alice,123@server,123" case-insensitively.
				textlength = et_search.getText().length();
				array_sort.clear();
				for (int i = 0; i < blockedList.size(); i++) {

					HashMap<String, String> sort = new HashMap<String, String>();

					HashMap<String, String> selectedItem = blockedList.get(i);
					// Names shorter than the typed text are skipped so substring cannot run past
					// the end.
					if (textlength <= selectedItem.get("name").toString()
							.length()) {

						if (et_search
								.getText()
								.toString()
								.trim()
								.equalsIgnoreCase(
										selectedItem
												.get("name")
												.toString()
												.substring(0, textlength))) {
							try {
								// Copies the row rather than reusing it, so array_sort holds maps
								// separate from blockedList.
								HashMap<String, String> blockContacts = new HashMap<String, String>();
								blockContacts.put("name",
										selectedItem.get("name"));
								blockContacts.put("number",
										selectedItem.get("number"));
								blockContacts.put("type",
										selectedItem.get("type"));
								blockContacts.put("isBirdsBeep",
										selectedItem.get("isBirdsBeep"));
								blockContacts.put("image",
										selectedItem.get("image"));
								blockContacts.put("originalNumber",
										selectedItem.get("originalNumber"));
								blockContacts.put("status",
										selectedItem.get("status"));
								blockContacts.put("id",
										selectedItem.get("id"));
								array_sort.add(blockContacts);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (textlength == 0) {
							adapter = new BlockUserAdapter(
									BlockedRecieptActivity.this, blockedList);
							listView.setAdapter(adapter);
							listView.setFastScrollEnabled(true);
							makeAllCheckVisible(blockedList);
							makeAllCheckVisible(blockedList);
						} else {
							listView.invalidateViews();
						}
					}
				}

				// With empty text every name matches the empty prefix, so array_sort holds copies
				// of all rows and this branch is taken; the textlength == 0 branch below is
				// reached only when blockedList is empty. A non-empty search with no match keeps
				// the previous adapter.
				if (array_sort.size() > 0) {

					adapter = new BlockUserAdapter(
							BlockedRecieptActivity.this, array_sort);
					listView.setAdapter(adapter);

					makeAllCheckVisible(array_sort);

					listView.setFastScrollEnabled(true);

				} else if (textlength == 0) {
					adapter = new BlockUserAdapter(
							BlockedRecieptActivity.this, blockedList);
					listView.setAdapter(adapter);
					listView.setFastScrollEnabled(true);
					makeAllCheckVisible(blockedList);
					makeAllCheckVisible(blockedList);
				} else {
					listView.invalidateViews();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

	}

	// loads the contacts whose read receipts are blocked from the local database
	public void getBlockedRecieptList() {
		// Column 1 is the jid and column 4 the status; the number is the jid's part before "@",
		// e.g. "123@server" gives "123".
		Cursor c = userDataSource.getAllRecieptBlockedCursor();
		c.moveToFirst();
		blockedList.clear();
		while (!c.isAfterLast()) {
			// create a temp variable of type hashmap<str> that can hold the
			// following details.
			HashMap<String, String> contacts = new HashMap<String, String>();
			// contacts without a name in the phonebook are not shown in the list
			String name = getContactName(BlockedRecieptActivity.this,
					c.getString(1).split("@")[0]);

			if (name != null) {
				// putting contact name, contact number into blockedList here.
				contacts.put("name", name + "," + c.getString(1) + ","
						+ c.getString(1).split("@")[0]);

				contacts.put("number", c.getString(1));
				contacts.put("type", "birdsbeep");
				contacts.put("isBirdsBeep", "1");
				contacts.put("image", "");
				contacts.put("originalNumber", c.getString(1).split("@")[0]);
				contacts.put("status", c.getString(4));
				blockedList.add(contacts);
			}

			c.moveToNext();
		}// end while
		c.close();

		// arraylist sort ascending order before display
		if (blockedList.size() > 0)
			Collections.sort(blockedList,
					new Comparator<HashMap<String, String>>() {

						// Orders by the display name before the first comma; compareTo is
						// case-sensitive, so "Zoe" sorts before "adam".
						public int compare(HashMap<String, String> lhs,
								HashMap<String, String> rhs) {
							String name1 = lhs.get("name").toString()
									.split(",")[0];
							String name2 = rhs.get("name").toString()
									.split(",")[0];
							return name1.compareTo(name2);
						}
					});
		// Arraylist sort end

		if (blockedList.size() <= 0) {
			// With nothing to unblock the button is removed from the layout.
			unblockAll.setVisibility(View.GONE);
		} else {
			unblockAll.setVisibility(View.VISIBLE);
		}
		// A fresh adapter over the full list replaces any filtered adapter, so after a reload the
		// filter is no longer applied while the search text stays in the box.
		adapter = new BlockUserAdapter(this, blockedList);
		listView.setAdapter(adapter);

		// make checkAll visible if the list contains data, else invisible
		this.makeAllCheckVisible(blockedList);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.block_list, menu);
		return true;
	}

	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Click handler taking the tapped View. It needs a network connection and at least one blocked
	 * contact. With check-all ticked it unblocks every row of the current adapter, which covers
	 * only the matching rows while a filter is active. Otherwise it unblocks the jids the adapter
	 * collected.
	 */
	public void ubblockAllContacts(View v) {

		if (checkNetwork(BlockedRecieptActivity.this) && blockedList.size() > 0) {
			// retrieve the number of rows currently shown in the list
			int listSize = adapter.getCount();
			// Check if user has clicked on checkAll

			if (checkAll.isChecked()) {

				for (int i = 0; i < listSize; i++) {
					// mark the user's read receipts as unblocked
					unblockMap = (HashMap<String, String>) adapter.getItem(i);
					UsersDataSource userDateSource = new UsersDataSource(
							BlockedRecieptActivity.this);
					// Writes "0" to the "is_reciept" column for that jid.
					userDateSource
							.updateUser(unblockMap.get("number"), "is_reciept",
									"0");

				}
			} else {

				if (BlockUserAdapter.jids.size() > 0) {

					for (int i = 0; i < BlockUserAdapter.jids.size(); i++) {

						UsersDataSource userDateSource = new UsersDataSource(
								BlockedRecieptActivity.this);
						userDateSource.updateUser(BlockUserAdapter.jids.get(i),
								"is_reciept", "0");

						// Runs on every pass of the loop, so statuss is empty once the loop ends.
						statuss.clear();
					}

				} else {

					ToastUtil
							.ToastCenter(getApplicationContext(),
									R.string.Please_select_at_least_1_contact);
				}

			}
		} else {
			// Shown whether the network is missing or the list is empty.
			ToastUtil.ToastCenter(getApplicationContext(), getApplicationContext().getResources().getString(R.string.connecting));
		}

		// The reload and the clearing of jids happen on every path, including the toast paths, so
		// stale selections never carry over to the next tap.
		this.getBlockedRecieptList();
		BlockUserAdapter.jids.clear();
	}

	/**
	 * The parameter shadows the field, so visibility follows whichever list is passed, filtered or
	 * full; INVISIBLE keeps the box's layout space, unlike GONE.
	 */
	public void makeAllCheckVisible(
			ArrayList<HashMap<String, String>> blockedList) {
		if (blockedList.size() > 0) {
			checkAll.setVisibility(View.VISIBLE);
		} else {
			checkAll.setVisibility(View.INVISIBLE);
		}

	}

	public void getContacts(View v) {

		Intent i = new Intent(BlockedRecieptActivity.this,
				ChooseRosterActivity.class);
		// Tells the roster picker that the request comes from the receipt list.
		i.putExtra("fromActivity", "reciept");
		startActivity(i);

	}
}
