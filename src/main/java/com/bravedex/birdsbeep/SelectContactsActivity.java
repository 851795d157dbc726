/*
 * Shows the user's chat contacts as a checkable, searchable, alphabetically sorted list and hands
 * the chosen numbers back to the caller. getContacts reads non-blocked users from the local users
 * table and sorts the survivors into NAMESS. It drops the signed-in account, contacts whose name
 * does not resolve, users the room-member lookup rejects and, on plan type "2", junior-blocked
 * entries. Selection lives only in the static ContactGroupActivity.jids list, which row clicks,
 * the check-all box and each row's rendering all read or write. Typing in the search box runs
 * MyFilter, which installs a new adapter over NAMESS1, and getContactGroup finishes the screen
 * with jids and roomid as the result.
 */
package com.bravedex.birdsbeep;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.database.UserModel;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.StringMatcher;
import com.bravedex.birdsbeep.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * Extends Common, whose static setting and contact helpers it calls throughout and whose
 * overrideFonts and getAge it uses or overrides.
 */
public class SelectContactsActivity extends Common {

    /**
     * Replaced by getContacts and by each published search; the check-all and click code notify
     * whichever adapter is current at that moment.
     */
    private StandardArrayAdapter arrayAdapter;
    ArrayList<Boolean> statuss = new ArrayList<Boolean>();
    public static final String PROFILEIMAGE = "user.jpg";
    private IndexableListView listView;
    ImageButton bbt, all;

    CheckBox check, checkAll;
    LinearLayout sideIndex;
    /**
     * Stays 0 until onWindowFocusChanged runs, because a view has no height before layout.
     */
    private int sideIndexHeight;
    /**
     * Each entry is {letter, list position}; PoplulateSideview fills it and displayListItem turns
     * a touch on the index strip into one of these positions.
     */
    private ArrayList<Object[]> sideIndexList = new ArrayList<Object[]>();
    TextView latter_txt;
    TextView titleContact;
    EditText search;
    /**
     * Number of letters in the index strip, used by displayListItem as the count of equal slots.
     */
    private int sideIndexSize;

    RoomMemberDataSource memberDataSource;
    UsersDataSource dataSource;
    public static ArrayList<String> PHOTOS = new ArrayList<String>();
    ArrayList<String> alphabetsList = new ArrayList<String>();
    HashMap<Integer, String> map = new HashMap<Integer, String>();
    /**
     * Master list of rows; each map holds the keys "name", "number" (the full jid), "type" and
     * "image".
     */
    public ArrayList<HashMap<String, String>> NAMESS = new ArrayList<HashMap<String, String>>();
    /**
     * Last published search result; while searchFlag is true, clicked positions are looked up here
     * instead of in NAMESS.
     */
    public ArrayList<HashMap<String, String>> NAMESS1 = new ArrayList<HashMap<String, String>>();
    boolean flag = false;
    /**
     * Becomes null when the intent has no "roomid" extra, and then getContacts adds users without
     * any room-membership check.
     */
    String roomid = "";
    List<UserModel> values = new ArrayList<UserModel>();
    SharedPreferences pref;
    private File mFileTemp;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contact_list);
        overrideFonts(this, ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));

        // Clicks index into NAMESS until a search result is published.
        searchFlag = false;
        ctx = this;

        if (getIntent() != null)
            roomid = getIntent().getStringExtra("roomid");

        bbt = (ImageButton) findViewById(R.id.bbt);
        all = (ImageButton) findViewById(R.id.all);

        search = (EditText) findViewById(R.id.search_query);

        // The watcher is attached before getContacts fills NAMESS, but filtering reads NAMESS only
        // when it runs, so it sees the loaded rows.
        search.addTextChangedListener(filterTextWatcher);
        listView = (IndexableListView) findViewById(R.id.section_list_view);
        Utility.setListViewHeightBasedOnChildren(listView);
        sideIndex = (LinearLayout) findViewById(R.id.list_index);

        titleContact = (TextView) findViewById(R.id.titleContact);
        sideIndex.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rectangle_shape));

        // Touches on the letter strip scroll the list through Indextouch and displayListItem.
        sideIndex.setOnTouchListener(new Indextouch());
        dataSource = new UsersDataSource(this);

        titleContact.setVisibility(View.VISIBLE);

        checkAll = (CheckBox) findViewById(R.id.checkAllUsers);
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking appends numbers and unchecking removes them, and the visible rows then
                // rebind so each box reflects jids again.
                if (isChecked) {

                    // Check-all appends every listed number that is not already in jids.
                    for (int j = 0; j < NAMESS.size(); j++) {
                        HashMap<String, String> map = NAMESS.get(j);
                        if (!ContactGroupActivity.jids.contains(map.get("number")))
                            ContactGroupActivity.jids.add(map.get("number"));

                    }
                    listView.invalidate();
                    arrayAdapter.notifyDataSetChanged();
                } else {
                    for (int j = 0; j < NAMESS.size(); j++) {
                        HashMap<String, String> map = NAMESS.get(j);

                        // Only the first copy of each number is removed; check-all adds no
                        // duplicates.
                        if (ContactGroupActivity.jids.size() > 0) {
                            int id = ContactGroupActivity.jids.indexOf(map.get("number"));
                            if (id >= 0) {

                                ContactGroupActivity.jids.remove(id);
                            }
                        }

                    }
                    listView.invalidate();
                    arrayAdapter.notifyDataSetChanged();

                }

            }
        });

        // Runs after dataSource is created, because it reads from it, and it creates the
        // arrayAdapter that the check-all listener notifies.
        getContacts();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The box belongs to the tapped row and is toggled directly, so the row changes
                // without waiting for a rebind.
                check = (CheckBox) view.findViewById(R.id.check);
                HashMap<String, String> map = new HashMap<String, String>();
                // The position refers to whichever list the current adapter shows, either the
                // search result or the full list.
                if (searchFlag)
                    map = NAMESS1.get(position);
                else
                    map = NAMESS.get(position);
                Log.e("clicked", "clicked " + map.get("number"));

                // A checked box is treated as "number is in jids". Unchecking removes the first
                // matching entry; checking appends the number without looking for an existing
                // copy.
                if (check.isChecked()) {
                    check.setChecked(false);

                    if (ContactGroupActivity.jids.size() > 0) {
                        int index = ContactGroupActivity.jids.indexOf(map.get("number"));
                        if (index >= 0) {

                            ContactGroupActivity.jids.remove(index);
                        }
                    }
                } else {
                    check.setChecked(true);
                    ContactGroupActivity.jids.add(map.get("number"));
                    Log.e("Jid added", "Jid added " + map.get("number") + "  size "
                            + ContactGroupActivity.jids.size());
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Takes a View so the layout can bind it as a click handler; it reloads the full list and
     * discards any search result.
     */
    public void getBirdsBeepcontacts(View view) {
        bbt.setBackgroundResource(R.drawable.bb_btn_active);
        all.setBackgroundResource(R.drawable.allbtn);
        getContacts();
    }

    /*
     * This method will get all birdsbeep contacts from birdsbeep application
     */
    private void getContacts() {
        // No scroll listener is active on the list while it is rebuilt.
        listView.setOnScrollListener(null);

        // The new adapter keeps a reference to the emptied NAMESS, so the rows added below appear
        // once notifyDataSetChanged is called at the end.
        NAMESS.clear();

        bbt.setBackgroundResource(R.drawable.bb_btn_active);
        all.setBackgroundResource(R.drawable.btn_all);

        arrayAdapter = new StandardArrayAdapter(NAMESS, this);
        listView.setAdapter(arrayAdapter);
        searchFlag = false;

        listView.setFastScrollEnabled(true);

        // Column 1 of each row is read as the user's jid throughout the loop.
        Cursor cursor = dataSource.getAllNonBlockUsersbyCursor();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            HashMap<String, String> map = new HashMap<String, String>();
            String jid = cursor.getString(1);
            // On plan type "2", a user whose junior-block setting equals "1" is skipped; any other
            // value, or null, lets the user through.
            if (Common.getSetting(ctx, "planType", "").equalsIgnoreCase("2")) {
                String juniorBlock = Common.getJuniorBlockSetting(ctx, cursor.getString(1), "");
                if (juniorBlock == null || !juniorBlock.equalsIgnoreCase("1")) {

                    // The name is looked up with the part of the jid before "@"; a null result
                    // means the user is left out.
                    String name = Common.getContact(ctx, cursor.getString(1).split("@")[0], null);
                    memberDataSource = new RoomMemberDataSource(getApplicationContext());

                    if (name != null) {
                        // The signed-in account, stored under the "user" setting, is never listed.
                        if (!jid.equalsIgnoreCase(Common.getSetting(ctx, "user", ""))) {
                            map.put("name", name);
                            map.put("number", jid);
                            map.put("type", "birdsbeep");
                            map.put("image", Common.getSetting(ctx, jid + "_images", ""));

                            // With a room id, only jids for which searchMemberInRoom returns 0 are
                            // added; an empty room id still goes through this check.
                            if (roomid != null) {
                                if (memberDataSource.searchMemberInRoom(roomid, jid) == 0)
                                    NAMESS.add(map);
                            } else {
                                NAMESS.add(map);
                            }
                        }
                    }
                }

            } else {

                String name = Common.getContact(ctx, cursor.getString(1).split("@")[0], null);
                memberDataSource = new RoomMemberDataSource(getApplicationContext());

                if (name != null) {
                    if (!jid.equalsIgnoreCase(Common.getSetting(ctx, "user", ""))) {
                        map.put("name", name);
                        map.put("number", jid);
                        map.put("type", "birdsbeep");
                        map.put("image", Common.getSetting(ctx, jid + "_images", ""));

                        if (roomid != null) {
                            if (memberDataSource.searchMemberInRoom(roomid, jid) == 0)
                                NAMESS.add(map);
                        } else {
                            NAMESS.add(map);
                        }
                    }
                }

            }

            cursor.moveToNext();
        }
        cursor.close();
        if (NAMESS.size() > 0) {
            // Sorting uses the name text before its first comma with case-sensitive
            // String.compareTo, so "bob" comes after "Zed" because lowercase code points are
            // higher.
            Collections.sort(NAMESS, new Comparator<HashMap<String, String>>() {
                public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                    String name1 = lhs.get("name").toString().split(",")[0];
                    String name2 = rhs.get("name").toString().split(",")[0];
                    return name1.compareTo(name2);
                }
            });
        }

        arrayAdapter.notifyDataSetChanged();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The strip's height is captured here because it is 0 until the window has been laid out.
        sideIndexHeight = sideIndex.getHeight();
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * ArrayAdapter form of the same letter-section lookup that StandardArrayAdapter provides,
     * working over the list passed to its constructor.
     */
    class ContentAdapter extends ArrayAdapter<HashMap<String, String>> implements SectionIndexer {
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        public ContentAdapter(Context context, int textViewResourceId,
                ArrayList<HashMap<String, String>> objects) {
            super(context, textViewResourceId, objects);
            data = objects;
        }

        /**
         * Same search as StandardArrayAdapter.getPositionForSection: it steps down from the
         * requested section until some name starts with that letter, and uses digits for section
         * 0.
         */
        public int getPositionForSection(int section) {
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    HashMap<String, String> map = data.get(j);
                    if (i == 0) {
                        for (int k = 0; k <= 9; k++) {
                            if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)),
                                    String.valueOf(k)))
                                return j;
                        }
                    } else {
                        if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)),
                                String.valueOf(mSections.charAt(i))))
                            return j;
                    }
                }
            }
            return 0;
        }

        /**
         * Every position reports section 0.
         */
        public int getSectionForPosition(int i) {
            return 0;
        }

        /**
         * Returns 27 one-character strings, "#" then "A" to "Z", whose indexes match the
         * characters of mSections.
         */
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }
    }

    /**
     * Set to true by publishResults and to false by onCreate and getContacts.
     */
    boolean searchFlag;

    /**
     * performFiltering runs on the Filter's worker thread, so it changes views only through
     * runOnUiThread; publishResults runs on the UI thread.
     */
    public class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The live text of the search box is used rather than constraint, so the match uses
            // whatever the box holds when filtering actually runs.
            CharSequence sequence = search.getText().toString();
            FilterResults result = new FilterResults();

            if (sequence != null && sequence.toString().length() > 0) {

                runOnUiThread(new Runnable() {

                    public void run() {

                        LinearLayout sideIndex = (LinearLayout) findViewById(R.id.list_index);
                        sideIndex.setVisibility(View.INVISIBLE);
                    }
                });

                ArrayList<HashMap<String, String>> filt1 = new ArrayList<HashMap<String, String>>();
                ArrayList<HashMap<String, String>> Items1 = new ArrayList<HashMap<String, String>>();
                // The lock is on this filter instance, and the assignment only copies a reference,
                // so the loop below walks NAMESS itself.
                synchronized (this) {
                    Items1 = NAMESS;
                }

                // keep only names starting with the typed text
                for (int i = 0; i < Items1.size(); i++) {
                    String item = "";
                    HashMap<String, String> map = Items1.get(i);
                    item = map.get("name");

                    // Case-insensitive prefix match on the whole name: "an" matches "Anna" but not
                    // "Joanna".
                    if (item.toLowerCase().startsWith(sequence.toString().toLowerCase())) {

                        filt1.add(map);

                    }

                }

                result.count = filt1.size();
                result.values = filt1;

            } else {

                runOnUiThread(new Runnable() {

                    public void run() {

                        LinearLayout sideIndex = (LinearLayout) findViewById(R.id.list_index);
                        sideIndex.setVisibility(View.VISIBLE);
                    }
                });

                // An empty query publishes NAMESS itself with its full size and shows the letter
                // strip again.
                synchronized (this) {

                    result.count = NAMESS.size();
                    result.values = NAMESS;
                }

            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The filtered list becomes NAMESS1, and searchFlag stays true until getContacts resets
            // the adapter, so item clicks index into NAMESS1 even after the search box is cleared. An empty query
            // publishes NAMESS itself, so both lists then match.
            ArrayList<HashMap<String, String>> filtered = (ArrayList<HashMap<String, String>>) results.values;
            NAMESS1 = filtered;
            searchFlag = true;
            // Each result gets its own adapter, and arrayAdapter now points to it, so check-all
            // notifies the filtered adapter even though check-all walks NAMESS.
            arrayAdapter = new StandardArrayAdapter(filtered, ctx);
            listView.setAdapter(arrayAdapter);

        }

    }

    /**
     * Holds a reference to the list it is given rather than a copy, so rows added to that list
     * appear after notifyDataSetChanged. It supplies MyFilter for search and the letter sections
     * for fast scroll.
     */
    private class StandardArrayAdapter extends BaseAdapter implements Filterable, SectionIndexer {
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        private final ArrayList<HashMap<String, String>> items;
        String name = "";
        String number = "";
        Context ctx;

        public StandardArrayAdapter(ArrayList<HashMap<String, String>> args, Context ctx) {
            items = args;
            this.ctx = ctx;
            // Every construction appends one false per item to the outer statuss list.
            for (int i = 0; i < items.size(); i++) {
                statuss.add(false);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Recycled rows are reused, so every field of the row is set again below.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.select_contact_row, null);
            }

            HashMap<String, String> map = new HashMap<String, String>();

            String data = items.get(position).toString();

            map = items.get(position);

            StringTokenizer st = new StringTokenizer(data, ",");

            name = map.get("name");

            final AQuery aq = new AQuery(SelectContactsActivity.this);

            final TextView textView = (TextView) view.findViewById(R.id.row_title);
            final TextView status = (TextView) view.findViewById(R.id.statusText);
            final ImageView image = (ImageView) view.findViewById(R.id.contactImage);
            final ImageView icon = (ImageView) view.findViewById(R.id.img_isBirdsBeep);
            final CheckBox cb = (CheckBox) view.findViewById(R.id.check);
            // A no-op listener is installed before the box is changed below, so setting its state
            // triggers no action.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });

            // The box is cleared first so a recycled row drops its old state, then checked if any
            // jids entry equals this row's number, ignoring case.
            cb.setChecked(false);

            for (int i = 0; i < ContactGroupActivity.jids.size(); i++) {
                Log.e("slectd id", ContactGroupActivity.jids.get(i));
                if (ContactGroupActivity.jids.get(i).equalsIgnoreCase(map.get("number"))) {
                    cb.setChecked(true);
                    break;
                }
            }

            // The status line shows the "<jid>_status" setting, or the No_Status string when none
            // is stored.
            aq.id(status).text(Common.getSetting(ctx, map.get("number") + "_status",
                    getResources().getString(R.string.No_Status)));
            icon.setVisibility(View.VISIBLE);

            if (textView != null && items.size() > 0) {
                textView.setText(name);
                textView.setTag(name + "," + number);
            }

            // getContacts always sets type "birdsbeep", so rows from it take the profile-file
            // branch.
            if (map.get("type").equals("contact")) {

                Log.e("contactidddddddddd", map.get("image") + "");

                Log.e("contactidddddddddd", map.get("image") + "");

            } else {

                // The picture path is built from the jid's local part: "alice@host" becomes
                // birdsbeep/profile/alice.png under external storage.
                File file = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/profile/"
                        + map.get("number").split("@")[0] + ".png");

                // When the file exists but decodes to null, the ImageView is left as it was.
                if (file.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(file.toString());
                    if (bmp != null) {

                        image.setImageBitmap(bmp);

                    }
                } else
                    image.setImageResource(R.drawable.no_image);

            }

            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Filter getFilter() {
            Filter listfilter = new MyFilter();
            return listfilter;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getPositionForSection(int section) {
            // Steps down from the requested section until some name's first character matches that
            // section. Section 0 ("#") matches names starting with the digits 0 to 9. For example,
            // section 3 ('C') with no C names falls back to 'B', then 'A', then digits, and 0 is
            // returned if nothing matches.
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    HashMap<String, String> map = items.get(j);
                    if (i == 0) {
                        for (int k = 0; k <= 9; k++) {
                            if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)),
                                    String.valueOf(k)))
                                return j;
                        }
                    } else {
                        if (StringMatcher.match(String.valueOf(map.get("name").charAt(0)),
                                String.valueOf(mSections.charAt(i))))
                            return j;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int i) {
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
     * Divides the strip height into sideIndexSize equal slots. For example, a height of 540 with
     * 27 letters gives 20 px per slot, so a touch at y=95 picks entry 4 and scrolls to its stored
     * position. With no entries, pos is 0, which is not below the list size, so nothing scrolls.
     */
    private void displayListItem(float sideIndexY) {

        double py = (((double) sideIndexHeight) / sideIndexSize);
        int pos = (int) (sideIndexY / py);
        if (pos < sideIndexList.size()) {
            Object[] indexItem = sideIndexList.get(pos);

            listView.setSelectionFromTop((Integer) indexItem[1], 0);
        }
    }

    @SuppressLint("DefaultLocale")
    private void PoplulateSideview() {

        String latter = "";
        int k = 0;
        sideIndex.removeAllViews();
        sideIndexList.clear();

        for (int i = 0; i < NAMESS.size(); i++) {

            HashMap<String, String> map = NAMESS.get(i);
            Object[] temp = new Object[2];

            String latter_temp = map.get("name").substring(0, 1).toUpperCase();
            if (!latter_temp.equals(latter)) {
                latter = latter_temp;

                temp[0] = latter;
                // The stored position is i plus the number of letters already added. For Anna,
                // Bob, Ben, Cara the entries are A→0, B→1+1=2 and C→3+2=5.
                temp[1] = i + k;
                k++;
                sideIndexList.add(temp);

                latter_txt = new TextView(this);
                latter_txt.setText(latter);
                latter_txt.setBackgroundColor(Color.parseColor("#00000000"));
                latter_txt.setSingleLine(true);
                latter_txt.setHorizontallyScrolling(false);
                latter_txt.setTypeface(null, Typeface.BOLD);
                latter_txt.setTextColor(Color.parseColor("#E6E6E6"));
                latter_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        getResources().getDimension(R.dimen.sp12));

                // Weight 1 gives each letter an equal share of the strip height, which matches the
                // equal slots assumed by displayListItem.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                params.gravity = Gravity.CENTER_HORIZONTAL;

                latter_txt.setLayoutParams(params);
                latter_txt.setPadding(12, 0, 12, 0);
                sideIndex.addView(latter_txt);

            }
        }
        sideIndexSize = sideIndexList.size();
    }

    /**
     * Hides the letter strip when the last row is visible and its bottom lies within the list's
     * height, and shows it otherwise.
     */
    Runnable fitsOnScreen = new Runnable() {
        @Override
        public void run() {

            if (listView != null && listView.getCount() > 0) {
                int lastIndex = listView.getLastVisiblePosition();

                if (lastIndex == listView.getCount() - 1) {

                    View lastVisible = listView.getChildAt(lastIndex);

                    if (lastVisible.getBottom() <= listView.getHeight()) {
                        sideIndex.setVisibility(View.GONE);
                    } else {
                        sideIndex.setVisibility(View.VISIBLE);
                    }

                } else {
                    sideIndex.setVisibility(View.VISIBLE);
                }

            }

        }
    };

    @Override
    public int getAge(int _year, int _month, int _day) {

        GregorianCalendar cal = new GregorianCalendar();
        int y, m, d, a;

        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH);
        m = m + 1;
        Log.d("month", "" + m);

        d = cal.get(Calendar.DAY_OF_MONTH);
        // The month given in _month is used as Calendar's zero-based month, while m was moved to
        // one-based, so the birth month is moved too before the two are compared.
        cal.set(_year, _month, _day);
        a = y - cal.get(Calendar.YEAR);
        if (((m < cal.get(Calendar.MONTH) + 1) || ((m == cal.get(Calendar.MONTH) + 1)
                && (d < cal.get(Calendar.DAY_OF_MONTH)))) && (a > 0)) {
            a--;

        }
        if (a < 0) {
            throw new IllegalArgumentException("Age < 0");
        }
        return a;
    }


    /**
     * Uses the shared connection held by MyService. The default subscription mode is a static
     * Roster setting, so accept_all applies beyond this call. The entry is jid@domain with the
     * nickname and no groups.
     */
    public void subscribeTo(String jid, String nickName) {
        Roster roster = null;
        roster = MyService.connection.getRoster();
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);

        try {

            try {
                roster.createEntry(jid + "@" + ConstantsData.domain, nickName, null);
            } catch (SmackException.NotLoggedInException e) {
                e.printStackTrace();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }

            // This log line also runs after one of the Smack exceptions above has been caught and
            // printed.
            Log.e("SUBSCRIBES", "INNNNNNNNNN" + nickName);
        } catch (XMPPException e1) {

            e1.printStackTrace();
        }
    }

    /**
     * Takes a View so the layout can bind it as a click handler; the result carries the current
     * selection and room id.
     */
    public void getContactGroup(View v) {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("jids", ContactGroupActivity.jids);
        returnIntent.putExtra("roomid", roomid);
        // The same jids list object that other screens share is placed into the result.
        setResult(RESULT_OK, returnIntent);
        finish();

    }

    /**
     * Consumes every touch by returning true, so the strip keeps receiving move events; down and
     * move events scroll the list, and touches at x or y of 0 or less are ignored.
     */
    private class Indextouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent ev) {

            if (ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_DOWN) {

                // Both branches set the same background drawable.
                sideIndex.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.rounded_rectangle_shape));
                float sideIndexX = ev.getX();
                float sideIndexY = ev.getY();
                if (sideIndexX > 0 && sideIndexY > 0)
                    displayListItem(sideIndexY);
            } else {
                sideIndex.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.rounded_rectangle_shape));
            }

            return true;
        }
    }

    /**
     * Both branches create a throwaway adapter over NAMESS just to get a new MyFilter. The result
     * reaches the list through publishResults, not through that adapter, and each call also grows
     * statuss. An empty text is filtered too, which brings back the full list and the letter
     * strip.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {

            if (s.length() > 0) {

                new StandardArrayAdapter(NAMESS, ctx).getFilter().filter(s.toString());

            } else {

                new StandardArrayAdapter(NAMESS, ctx).getFilter().filter(s.toString());
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

}
