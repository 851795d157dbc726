/*
 * Shows the user's contacts as a checkable list sorted by name, with a search box and a side
 * letter index, and then acts on the checked set according to the "fromActivity" intent extra.
 * getContacts reads users from UsersDataSource into NAMESS, which is the full list, and installs a
 * StandardArrayAdapter over it. The chosen jids live in jids; row clicks and the select-all box
 * also keep per-position flags in statuss, while getView redraws each checkbox from jids alone.
 * Typing runs MyFilter, which swaps in an adapter over the matching rows. In "reciept" mode,
 * addRoster marks each chosen user with is_reciept; otherwise it blocks every listed contact that
 * was not chosen, sends that list to Common.updatePrivacyList off the UI thread, and then opens
 * ContactListActivity.
 */
package com.bravedex.birdsbeep;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.database.UserModel;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.StringMatcher;
import com.bravedex.birdsbeep.util.ToastUtil;
import com.bravedex.birdsbeep.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;

/**
 * Extends Common, whose static helpers (getSetting, getContact, getJuniorBlockSetting, blockUser,
 * updatePrivacyList) supply settings, contact names and blocking for the whole screen.
 */
public class ChooseRosterActivity extends Common {

	private IndexableListView listView;
	SharedPreferences pref;
	public static ArrayList<String> PHOTOS = new ArrayList<String>();
	public static final String PROFILEIMAGE = "user.jpg";
	LinearLayout sideIndex;
	/**
	 * Measured height of the side index in pixels, refreshed in onWindowFocusChanged; it stays
	 * zero until the window first gains focus.
	 */
	private int sideIndexHeight;
	Context ctx;
	public static boolean isChackAll = false;
	String type = "";
	/**
	 * Per-position checked flags that are set by adapter position; every StandardArrayAdapter
	 * constructor appends one false per item, so the list only grows and is at least as long as
	 * any adapter built so far.
	 */
	ArrayList<Boolean> statuss = new ArrayList<Boolean>();
	ArrayList<String> jidk = new ArrayList<String>();
	/**
	 * Each entry is {letter, list position}; displayListItem reads an entry to pick the row to
	 * jump to.
	 */
	private ArrayList<Object[]> sideIndexList = new ArrayList<Object[]>();
	ArrayList<String> alphabetsList = new ArrayList<String>();
	HashMap<Integer, String> map = new HashMap<Integer, String>();
	TextView mProfile;
	TextView latter_txt;
	UsersDataSource dataSource;
	RoomMemberDataSource memberDataSource;
	CheckBox selectAll;;
	ProgressDialog pd;
	EditText search;
	String fromActivity;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_roster_list);

		// Kept before getContacts runs, because getContacts reads every setting through ctx.
		ctx = this;

		overrideFonts(this, ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0));

		listView = (IndexableListView) findViewById(R.id.section_list_view);
		selectAll = (CheckBox) findViewById(R.id.selectAll);
		discription = (TextView) findViewById(R.id.discription);
		
		
		Utility.setListViewHeightBasedOnChildren(listView); 
		sideIndex = (LinearLayout) findViewById(R.id.list_index);
		sideIndex.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_rectangle_shape));
		// Touches on the letter strip scroll the list through Indextouch and displayListItem.
		sideIndex.setOnTouchListener(new Indextouch());
		dataSource = new UsersDataSource(this);
		memberDataSource = new RoomMemberDataSource(this);

		search = (EditText) findViewById(R.id.search_user);
		
		// The extra is required: a missing value is null and the equalsIgnoreCase call below would
		// throw.
		fromActivity = getIntent().getStringExtra("fromActivity");
		
		// The same "reciept" test decides in addRoster whether the selection marks receipt users
		// or drives blocking, so the description matches that action.
		if(fromActivity.equalsIgnoreCase("reciept")){
			discription.setText(getResources().getString(R.string.RecieptDiscription));
		}else{
			discription.setText(getResources().getString(R.string.provatDiscription));
		}
		// Must run after listView is looked up, since getContacts sets the adapter on it.
		getContacts();
		

		search.addTextChangedListener(filterTextWatcher);

		// Works only over the current adapter's rows, so while a search is active only the
		// matching contacts are added to or removed from jids. Checking skips numbers already in
		// jids to avoid duplicates, and unchecking removes the single occurrence found by indexOf.
		selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					for (int j = 0; j < arrayAdapter.getCount(); j++) {
						mapsItem = (HashMap<String, String>) (arrayAdapter.getItem(j));
						if (!jids.contains(mapsItem.get("number")))
							jids.add(mapsItem.get("number"));
						statuss.set(j, true);

					}
					// getView rebuilds each checkbox from jids, so the refresh is what makes the
					// new selection visible.
					listView.invalidate();
					arrayAdapter.notifyDataSetChanged();
				} else {
					for (int j = 0; j < arrayAdapter.getCount(); j++) {
						mapsItem = (HashMap<String, String>) (arrayAdapter.getItem(j));

						 if (jids.size() > 0) {

						 int i = jids.indexOf(mapsItem.get("number"));
						 if (i >= 0) {

						 jids.remove(i);
						
						 }

							}

						statuss.set(j, false);

					}
					listView.invalidate();
					arrayAdapter.notifyDataSetChanged();
				}

			}
		});

		// Toggles on the state of the row's checkbox rather than statuss; getView derives that
		// checkbox from jids, so the shown state and jids agree for this number.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent,
					final View view, int position, final long id) {

				check = (CheckBox) view.findViewById(R.id.check);
				mapsItem = new HashMap<String, String>();
				mapsItem = (HashMap<String, String>) (arrayAdapter
						.getItem(position));
				Log.e("clicked", "clicked " + mapsItem.get("number"));

				if (check.isChecked()) {

					statuss.set(position, false);
					check.setChecked(statuss.get(position));
					if (jids.size() > 0) {

						int i = jids.indexOf(mapsItem.get("number"));
						 if (i >= 0) {
						 jids.remove(i);

						}

					}

				} else {
					statuss.set(position, true);
					check.setChecked(statuss.get(position));

					// The row showed unchecked, which getView only does when the number is absent
					// from jids, so this add does not create a duplicate.
					jids.add(mapsItem.get("number"));
					Log.e("Jid added", "Jid added " + mapsItem.get("number")
									+ "  size " + jids.size());

				}

			}
		});

	}

	/**
	 * Each edit builds a temporary adapter over the full NAMESS just to get a MyFilter; filtering
	 * runs asynchronously and publishResults replaces the list's adapter with one over the
	 * matches.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {

			new StandardArrayAdapter(NAMESS).getFilter().filter(s.toString());

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {

		}

	};

	public void getBirdsBeepcontacts(View v) {

		return;
	}
	HashMap<String, String> maps;
	HashMap<String, String> mapsItem;
	CheckBox check;
	/**
	 * The selected contacts as full jid strings; addRoster acts on exactly this list.
	 */
	ArrayList<String> jids = new ArrayList<String>();
	/**
	 * Full contact list for this screen; search results are built as separate lists, so NAMESS
	 * keeps every contact while a filter is shown.
	 */
	private ArrayList<HashMap<String, String>> NAMESS = new ArrayList<HashMap<String, String>>();
	private StandardArrayAdapter arrayAdapter;

	/**
	 * Reads column 1 as the jid and column 5 as the block flag. Under planType "2", a row is also
	 * dropped when its junior-block setting is "1". A row is kept only if Common.getContact finds
	 * a name for the part of the jid before "@" (for "alice@host" it looks up "alice") and the jid
	 * is not the user's own "user" setting.
	 */
	public void getContacts() {
		NAMESS.clear();

		Cursor cur = dataSource.getAllNonBlockUsersbyCursor();
		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs and
		// NAMESS stays empty.
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			HashMap<String, String> map = new HashMap<String, String>();
			String jid = cur.getString(1);
			if (Common.getSetting(ctx, "planType", "")
					.equalsIgnoreCase("2")) {
				String blockedJid = Common.getJuniorBlockSetting(ctx,cur.getString(1), "");
				// users blocked for the junior plan are left out
				if (blockedJid == null || !blockedJid.equalsIgnoreCase("1")) {
					String name = Common.getContact(ctx, jid.split("@")[0], null);
					if (name != null) {
						if (!jid.equalsIgnoreCase(Common.getSetting(ctx, "user", ""))) {
							map.put("name", name);
							map.put("number", jid);
							map.put("type", "birdsbeep");
							map.put("image",
									Common.getSetting(ctx, jid + "_images", ""));
							map.put("isBlocked", cur.getString(5));
							NAMESS.add(map);
						}
					}
				}
			} else {
				String name = Common.getContact(ctx, jid.split("@")[0], null);
				if (name != null) {
					if (!jid.equalsIgnoreCase(Common.getSetting(ctx, "user", ""))) {
						map.put("name", name);
						map.put("number", jid);
						map.put("type", "birdsbeep");
						map.put("image",
								Common.getSetting(ctx, jid + "_images", ""));
						map.put("isBlocked", cur.getString(5));
						NAMESS.add(map);
					}
				}
			}
			cur.moveToNext();
		}

		cur.close();
		if (NAMESS.size() > 0) {

			// String.compareTo is case-sensitive, so uppercase names sort before lowercase ones:
			// "Zed" comes before "amy". A null name in either map would throw here.
			Collections.sort(NAMESS, new Comparator<HashMap<String, String>>() {
				@Override
				public int compare(final HashMap<String, String> lhs,
						final HashMap<String, String> rhs) {
					String name = lhs.get("name");
					String name1 = rhs.get("name");
					return name.compareTo(name1);
				}
			});
		}
		// Building the adapter appends NAMESS.size() false entries to statuss.
		arrayAdapter = new StandardArrayAdapter(NAMESS);

        listView.setAdapter(arrayAdapter);
        listView.setFastScrollEnabled(true);

	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		// The layout has been measured by the time focus arrives, so this is where a real height
		// is available; it is read again on every focus change.
		sideIndexHeight = sideIndex.getHeight();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * With a height of 520 px and 26 letters there are 20 px per letter, so a touch at y=130
	 * selects entry 6 and scrolls to the row stored there. With no entries the division yields
	 * infinity, itemPosition becomes 0, and the size check skips the jump.
	 */
	private void displayListItem(final float sideIndexY) {
		// compute number of pixels for every side index item
		double pixelPerIndexItem = (double) sideIndexHeight / sideIndexSize;

		// compute the item index for given event position belongs to
		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

		// get the item (we can do it since we know item index)

		if (itemPosition < sideIndexList.size()) {
			Object[] indexItem = sideIndexList.get(itemPosition);
			int listIndex = (Integer) indexItem[1];

			listView.setSelectionFromTop(listIndex, 0);
		}
	}

	private int sideIndexSize;

	@SuppressLint("DefaultLocale")
	private void PoplulateSideview() {

		String latter = "";
		int index = 0;
		sideIndex.removeAllViews();

		sideIndexList.clear();
		for (int i = 0; i < NAMESS.size(); i++) {
			HashMap<String, String> map = NAMESS.get(i);

			Object[] temp = new Object[2];
			String latter_temp = map.get("name").substring(0, 1).toUpperCase();

			if (!latter_temp.equals(latter)) {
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
				latter_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
						.getDimension(R.dimen.sp12));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				latter_txt.setLayoutParams(params);
				latter_txt.setPadding(12, 0, 12, 0);

				sideIndex.addView(latter_txt);

			}

		}
		sideIndexSize = sideIndexList.size();
	}

	/**
	 * Only down and move events scroll the list. Returning true consumes the whole gesture so that
	 * move events keep arriving, and a touch at x or y of 0 or less is ignored.
	 */
	private class Indextouch implements View.OnTouchListener {

		public boolean onTouch(final View v, final MotionEvent event) {

			if (event.getAction() != MotionEvent.ACTION_MOVE
					&& event.getAction() != MotionEvent.ACTION_DOWN) {
				sideIndex.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.rounded_rectangle_shape));
			} else {
				sideIndex.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.rounded_rectangle_shape));
				float sideIndexX = event.getX();
				float sideIndexY = event.getY();

				if (sideIndexX > 0 && sideIndexY > 0) {

					displayListItem(sideIndexY);
				}
			}
			return true;
		}
	}

	/**
	 * Needs at least one selected contact, otherwise it only shows a toast. In "reciept" mode it
	 * writes is_reciept "1" for each chosen jid and finishes straight away, without any network
	 * call.
	 */
	public void addRoster(final View v) {
			
			if(jids.size()>0)
			{
				if(fromActivity.equalsIgnoreCase("reciept")){
					UsersDataSource userDateSource = new UsersDataSource(this);
					for (int i = 0; i < jids.size(); i++) {
						userDateSource.updateUser(jids.get(i), "is_reciept", "1");
					}
					finish();
				}else{

			
			
				// Built from NAMESS rather than the adapter, so contacts hidden by the current
				// search are also candidates for blocking.
				ArrayList<String> allUsers =new ArrayList<>();
				for (int k = 0; k < NAMESS.size(); k++) {
					String userJid = NAMESS.get(k).get("number");
					allUsers.add(userJid);
				}
				// removeAll drops every occurrence of each chosen jid, which leaves exactly the
				// unselected contacts.
				allUsers.removeAll(jids);
				final JSONArray jData = new JSONArray();
				
				// every contact that was not selected gets blocked
				for (int i = 0; i < allUsers.size(); i++) {
					String sJid = allUsers.get(i);
					jData.put(sJid);
					Common.blockUser(ctx, sJid);
					dataSource.updateUser(sJid,"is_block","2");
				}			
				
				// A progress dialog covers the privacy-list update; onPostExecute opens
				// ContactListActivity and finishes this screen only after doInBackground returns.
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					ProgressDialog prog = null;
					@Override
					protected void onPreExecute(){
						super.onPreExecute();
						prog = new ProgressDialog(ChooseRosterActivity.this);
						prog.setMessage(getResources().getString(
								R.string.Loading));
						prog.show();
					}
					@Override
					protected Void doInBackground(Void... aVoid) {
						Common.updatePrivacyList(jData, "0",ChooseRosterActivity.this);
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						if (prog != null) {
							if (prog.isShowing()) {
								prog.dismiss();
							}
						}
						super.onPostExecute(result);
						
						Intent i = new Intent(getApplicationContext(), ContactListActivity.class);
						startActivity(i);
						finish();
						
						
					}
					
				};
				// Runs on the thread pool so the update does not queue behind other serially
				// executed AsyncTasks.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			}
				
			}else{
				
				
				ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.pleaseselectonecontact));
	
			
			
			}
	}

	/**
	 * Adapter containing the data
	 */

	class ContentAdapter extends ArrayAdapter<HashMap<String, String>> implements
			SectionIndexer {
		/**
		 * Holds the same list reference that was handed to the ArrayAdapter superclass; the
		 * section lookups read names from it.
		 */
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public ContentAdapter(Context context, int textViewResourceId,
				ArrayList<HashMap<String, String>> objects) {
			super(context, textViewResourceId, objects);
			this.data = objects;

		}

		/**
		 * Section 0 ("#") matches names that start with a digit 0 to 9; every other section
		 * matches its letter in mSections. The search walks back from the requested section and
		 * returns the first row of the nearest section that has names, or 0 when none match. A
		 * name that is an empty string would throw at charAt(0).
		 */
		@Override
		public int getPositionForSection(int section) {
			// If there is no item for current section, previous section will be
			// selected
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					HashMap<String, String> map = data.get(j);

					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(String.valueOf(map.get("name")
									.charAt(0)), String.valueOf(k))) {
								return j;
							}
						}
					} else {
						if (StringMatcher.match(String.valueOf(map.get("name")
								.charAt(0)), String.valueOf(mSections.charAt(i)))) {
							return j;
						}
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

	/**
	 * Loads every user through getAllUsers off the UI thread, keeps those whose contact name
	 * resolves and whose block flag is not "1", and then rebuilds the adapter while dismissing pd.
	 */
	public class LoadContacts extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ChooseRosterActivity.this);
			pd.setMessage(getResources().getString(
					R.string.Loading));
			pd.show();

		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... voids) {

			values = dataSource.getAllUsers();
			NAMESS.clear();
			for (int i = 0; i < values.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();

				String name = Common.getContact(ChooseRosterActivity.this, values
						.get(i).getJid().split("@")[0], null);
				if (name != null) {
					map.put("name", name);
					map.put("number", values.get(i).getJid());
					map.put("type", "birdsbeep");
					map.put("image", Common.getSetting(ChooseRosterActivity.this,
							values.get(i).getJid() + "_images", ""));
					map.put("isBlocked", values.get(i).getIsBlocked());
					if (!values.get(i).getIsBlocked().equals("1"))
						NAMESS.add(map);
				}
			}

			return NAMESS;

		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);

			// onPostExecute already runs on the UI thread, so this Runnable executes immediately.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					arrayAdapter = new StandardArrayAdapter(NAMESS);

					listView.setAdapter(arrayAdapter);
					listView.setFastScrollEnabled(true);
					arrayAdapter.notifyDataSetChanged();
					pd.dismiss();

				}
			});

		}
	}

	/**
	 * performFiltering runs on the Filter's worker thread, which is why the side index's
	 * visibility is changed through runOnUiThread.
	 */
	public class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(final CharSequence constraint) {

			FilterResults result = new FilterResults();
			// A non-empty query hides the letter index and keeps the names that start with the
			// query, ignoring case: "al" matches "Alice" but not "Sally". A null or empty query
			// shows the index again and returns NAMESS itself.
			if (constraint != null && constraint.toString().length() > 0) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((LinearLayout) findViewById(R.id.list_index))
								.setVisibility(View.INVISIBLE);
					}
				});

				ArrayList<String> filteredItems = new ArrayList<String>();
				ArrayList<HashMap<String, String>> matches = new ArrayList<HashMap<String, String>>();
				ArrayList<HashMap<String, String>> filteredItems1 = new ArrayList<HashMap<String, String>>();
				ArrayList<HashMap<String, String>> filteredItems2 = new ArrayList<HashMap<String, String>>();
				synchronized (this) {

					filteredItems1 = NAMESS;

				}
				for (int i = 0; i < filteredItems1.size(); i++) {
					HashMap<String, String> map = filteredItems1.get(i);
					String item = map.get("name");

					if (item.toLowerCase().startsWith(
							constraint.toString().toLowerCase())) {

						matches.add(map);
					}
				}

				result.count = matches.size();
				result.values = matches;
			} else {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((LinearLayout) findViewById(R.id.list_index))
								.setVisibility(View.VISIBLE);
					}
				});

				synchronized (this) {
					result.count = NAMESS.size();
					result.values = NAMESS;
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(final CharSequence constraint,
				final FilterResults results) {
			// Runs on the UI thread; each result gets a new adapter, which again appends to
			// statuss.
			ArrayList<HashMap<String, String>> filtered = (ArrayList<HashMap<String, String>>) results.values;

			arrayAdapter = new StandardArrayAdapter(filtered);

			listView.setAdapter(arrayAdapter);
		}
	}

	/**
	 * Stores the given list reference without copying it, and builds a new MyFilter on each
	 * getFilter call. Its section indexing follows the same rules as ContentAdapter.
	 */
	private class StandardArrayAdapter extends BaseAdapter implements Filterable,
			SectionIndexer {

		private final ArrayList<HashMap<String, String>> items;

		public StandardArrayAdapter(ArrayList<HashMap<String, String>> args) {
			items = args;
			for (int i = 0; i < items.size(); i++) {
				statuss.add(false);
			}
		}

		String name = "";
		String number = "";
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		/**
		 * Reuses row views through ViewHolder tags. The checkbox state comes only from a
		 * case-insensitive match of the row's jid against jids, and the status line comes from the
		 * "<jid>_status" setting, falling back to No_Status.
		 */
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;

			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.select_contact_row, null);
				holder = new ViewHolder();

				holder.textView = (TextView) view.findViewById(R.id.row_title);
				holder.status = (TextView) view.findViewById(R.id.statusText);
				holder.image = (ImageView) view.findViewById(R.id.contactImage);
				holder.icon = (ImageView) view.findViewById(R.id.img_isBirdsBeep);
				holder.cb = (CheckBox)view.findViewById(R.id.check);

				view.setTag(holder);
			} else {

				holder = (ViewHolder) view.getTag();
			}
			HashMap<String, String> map = new HashMap<String, String>();
			String data = items.get(position).toString();

			map = items.get(position);

			StringTokenizer string = new StringTokenizer(data, ",");
			name = map.get("name");

			new AQuery(ChooseRosterActivity.this);
			// A recycled row may carry a listener from earlier use; replacing it with a no-op
			// keeps the setChecked calls below from triggering any other handler.
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
				}
			});
			
			// Reset first because views are recycled; otherwise a row reused for an unselected
			// contact would keep its old tick.
			holder.cb.setChecked(false);
			for (int i = 0; i < jids.size(); i++) {
				Log.e("slectd id", jids.get(i));
				if (jids.get(i).equalsIgnoreCase(map.get("number"))) {

					holder.cb.setChecked(true);
					break;
				}

			}

			holder.icon.setVisibility(View.VISIBLE);
			String uStatus = Common.getSetting(ctx, map.get("number")+ "_status",ctx.getResources().getString(R.string.No_Status));
			holder.status.setText(uStatus);
			if ((holder.textView != null) && (items.size() > 0)) {
				holder.textView.setText(name);
				holder.textView.setTag(name + "," + number);

			}
			
			// Rows built by getContacts always have type "birdsbeep", so they take the else branch
			// and load the picture file.
			if (map.get("type").equals("contact")) {

				Log.e("contactidddddddddd",
						"" + map.get("image"));

				Log.e("contactidddddddddd",
						"" + map.get("image"));

			} else {

				// The picture path is <external storage>/birdsbeep/profile/<jid part before
				// "@">.png; when that file does not exist, the no_image drawable is shown instead.
				File file = new File(Environment
						.getExternalStorageDirectory()
						+ "/birdsbeep/profile/"
						+ map.get("number").split("@")[0] + ".png");
				if (file.exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(file.toString());
					if (bmp != null) {
						holder.image.setImageBitmap(bmp);
					}
				}

				else
					holder.image.setImageResource(R.drawable.no_image);

			}

			return view;
		}

		private class ViewHolder {
			TextView textView;
			ImageView image, icon;
			TextView status;
			CheckBox cb;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(final int position) {

			return items.get(position);
		}

		@Override
		public long getItemId(final int position) {

			// Every row reports id 0, which is why the click handler works by position.
			return 0;
		}

		/**
		 * For example, asking for section 3 ("C") when there are no C names but there are B names
		 * returns the first row starting with B. Because the list is sorted, that row is the start
		 * of its letter group.
		 */
		@Override
		public int getPositionForSection(int section) {
			// If there is no item for current section, previous section will be
			// selected
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					HashMap<String, String> map = items.get(j);

					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(String.valueOf(map.get("name")
									.charAt(0)), String.valueOf(k))) {
								return j;
							}
						}
					} else {
						if (StringMatcher.match(String.valueOf(map.get("name")
								.charAt(0)), String.valueOf(mSections.charAt(i)))) {
							return j;
						}
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			// Builds one single-character section label per character of mSections, 27 in all,
			// starting with "#".
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		@Override
		public Filter getFilter() {

			Filter listfilter = new MyFilter();

			return listfilter;
		}
	}

	/**
	 * Hides the side index once the last item is visible and its bottom fits within the list's
	 * height, and shows it otherwise; it does nothing while the list is null or empty.
	 */
	Runnable fitsOnScreen = new Runnable() {

		@Override
		public void run() {
			int last;
			// hide the side index when the whole list fits on screen
			if (listView != null && listView.getCount() > 0) {
				last = listView.getLastVisiblePosition();
				if (last == listView.getCount() - 1
						&& listView.getChildAt(last).getBottom() <= listView
								.getHeight()) {
					sideIndex.setVisibility(View.GONE);
				} else
					sideIndex.setVisibility(View.VISIBLE);
			}
		}
	};

	private File mFileTemp;
	boolean flag = false;
	/**
	 * Filled by LoadContacts with the users returned by getAllUsers.
	 */
	List<UserModel> values = new ArrayList<UserModel>();
	/**
	 * Assigned in onCreate before the description text is chosen.
	 */
	TextView discription = null;

}
