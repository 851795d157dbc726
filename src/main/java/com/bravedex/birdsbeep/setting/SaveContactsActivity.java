/*
 * Lists contacts passed in as a JSON array in the "BBContacts" intent extra, lets the user tick
 * the ones to import, and writes the ticked ones into the device address book. onCreate parses the
 * extra and hands the array to CheckBoxAdapter, which keeps one Boolean per array element in its
 * status list. Row check boxes and list item clicks both change that list. The save button walks
 * status and copies FirstName, LastName and MobileNo of each ticked element into
 * ConactSaveArrayList. addContact then inserts each copied entry as its own batch, reports the
 * outcome in a toast and closes the screen.
 */
package com.bravedex.birdsbeep.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveContactsActivity extends Activity implements AdapterView.OnItemClickListener{
	private CheckBoxAdapter mCheckBoxAdapter;
	String fName,lName,number;
	int count;
	public static int index = 0;
	String Found = "";
	public static String kmobile = "";
	int contactlength = 0;   
	JSONArray bContacts = null ;
	/**
	 * Activity-level scratch that getView overwrites for whichever row it is binding; its value
	 * means nothing outside that call.
	 */
	MyViewHolder myViewHolder = null;
	JSONObject jObj = null ;
	String ProfileResult,albumResult,BBContacts;
	private HashMap<String, String> AdaptersaveContactMap = new HashMap<String, String>();
	/**
	 * Filled by the save button and read by addContact; each element is one contact as a
	 * FirstName, LastName and MobileNo map.
	 */
	private ArrayList<HashMap<String, String>>  ConactSaveArrayList = new ArrayList<HashMap<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_contact_import);
		TextView tv_header = (TextView)findViewById(R.id.textView1);
		tv_header.setText(getResources().getString(R.string.ImportContact));
		BBContacts = getIntent().getStringExtra("BBContacts");
		try {
			// If the extra does not parse, bContacts stays null and the parse error is only
			// printed.
			bContacts = new JSONArray(BBContacts);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView contactList = (ListView) findViewById(R.id.contactList);
		// Keeps the row's child views from taking focus, so a tap on a row reaches onItemClick.
		contactList.setItemsCanFocus(false);
		contactList.setTextFilterEnabled(true);
		contactList.setOnItemClickListener(this);
		mCheckBoxAdapter = new CheckBoxAdapter(this,bContacts);
		contactList.setAdapter(mCheckBoxAdapter);
		Button saveButton = (Button)findViewById(R.id.SaveContact);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				StringBuilder result = new StringBuilder();
				// Index i in status lines up with element i of gen because the adapter constructor
				// adds exactly one flag per array element.
				for(int i = 0 ;i < mCheckBoxAdapter.status.size();i++)
				{
					if(mCheckBoxAdapter.status.get(i))
					{
						try {
							// A new map per contact is needed because the list stores references;
							// reusing one map would leave every list entry showing the last
							// contact's values.
							AdaptersaveContactMap = new HashMap<String, String>();
							AdaptersaveContactMap.put("FirstName", mCheckBoxAdapter.gen.getJSONObject(i).getString("FirstName"));
							AdaptersaveContactMap.put("LastName", mCheckBoxAdapter.gen.getJSONObject(i).getString("LastName"));
							AdaptersaveContactMap.put("MobileNo", mCheckBoxAdapter.gen.getJSONObject(i).getString("MobileNo"));
							ConactSaveArrayList.add(AdaptersaveContactMap);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						result.append("\n");
					}

				}
				// Save all collected contacts in a single pass
				if (!ConactSaveArrayList.isEmpty()) {
					addContact();
				}
			}
		});
	}

	public void goBack(View v) {
		finish();
	}

	/**
	 * Runs on the calling thread, so the progress dialog covers the whole loop. Each contact gets
	 * its own applyBatch, so one failing contact does not stop the rest; failed only decides which
	 * toast is shown.
	 */
	public void addContact()
	{
		final ProgressDialog pDialog = new ProgressDialog(SaveContactsActivity.this);
		pDialog.setTitle("Please wait...");
		pDialog.setCancelable(false);
		pDialog.show();
		boolean failed = false;
		for(int i=0;i<ConactSaveArrayList.size();i++)
		{
			// Operation 0 inserts the raw contact with no account. The later inserts use
			// withValueBackReference(..., 0) to take the row id produced by operation 0, so that
			// insert must stay first in the list.
			ArrayList <ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();
			op_list.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.RawContacts.CONTENT_URI)
					.withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			op_list.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(android.provider.ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(android.provider.ContactsContract.Data.MIMETYPE,android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,ConactSaveArrayList.get(i).get("FirstName"))
					.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,ConactSaveArrayList.get(i).get("LastName"))
					.build());
			op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "+"+ConactSaveArrayList.get(i).get("MobileNo"))
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
					.build());
			op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA,"")
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
					.build());
			try {
				// applyBatch runs the four operations of one contact together; any exception is
				// logged and marks the run as failed.
				getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
		}
		pDialog.dismiss();
		// The success toast only runs when every batch was applied; otherwise the user is told
		// that some contacts were not saved.
		if (failed) {
			Toast.makeText(SaveContactsActivity.this, "Some contacts could not be saved", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(SaveContactsActivity.this, getResources().getString(R.string.Contacts_added_successfully), 700).show();
		}
		finish();
	}
	/**
	 * gen holds the rows and status holds their ticks at the same indexes. getItem returns the
	 * position itself and getItemId always returns 0.
	 */
	class CheckBoxAdapter extends ArrayAdapter{
		JSONArray gen;
		LayoutInflater mInflater;
		TextView tv,tv1;
		Context ctx;
		private ArrayList<Boolean> status = new ArrayList<Boolean>();

		CheckBoxAdapter(SaveContactsActivity context,JSONArray genres)
		{
			// Resource id 0 is passed because getView inflates its own layout, and getCount
			// supplies the row count from gen.
			super(context,0);

			this.gen=genres;
			for(int i = 0 ; i < gen.length(); i++)
			{
				status.add(false);
			}
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ctx = context;
		}

		public int getCount() {
			return gen.length();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * List.set returns the old value, so this reports the previous tick and also clears it. In
		 * toggle, an old value of true is cleared here and then set to !true, which is false. An
		 * old value of false is set to true, so toggle flips the flag either way.
		 */
		public boolean isChecked(int position) {  
			return status.set(position,false);


		}

		public void setChecked(int position, boolean isChecked) {      
			status.set(position,isChecked);

		}

		public void toggle(int position) {           
			setChecked(position, !isChecked(position));


		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a new view gets a holder stored as its tag, and a reused view
			// gets its holder back from that tag.
			if (convertView == null) {
				myViewHolder = new MyViewHolder();				
				convertView = mInflater.inflate(R.layout.save_contact_item, null);
				myViewHolder.tv_header=(TextView)convertView.findViewById(R.id.firstname);
				myViewHolder.lastname=(TextView)convertView.findViewById(R.id.lastname);
				myViewHolder.number=(TextView)convertView.findViewById(R.id.number);
				myViewHolder.checkContact=(CheckBox)convertView.findViewById(R.id.checkContact);
				convertView.setTag(myViewHolder);

			} else {
				myViewHolder =(MyViewHolder)convertView.getTag();
			}
			myViewHolder.tv_header.setTag(position);
			myViewHolder.lastname.setTag(position);
			myViewHolder.number.setTag(position);
			// The check box listener reads the position from this tag, so it must be set before
			// setChecked below, which can fire a listener left over from an earlier position.
			myViewHolder.checkContact.setTag(position);
			try { 
				jObj = gen.getJSONObject(position);
				fName = jObj.getString("FirstName");
				lName = jObj.getString("LastName");
				number = jObj.getString("MobileNo");
			}  catch (JSONException e) {
				e.printStackTrace();
			} 
			// A non-null name means the number already has a contact. The row then shows that
			// name, the number and "Already exist", and the box is disabled. Otherwise the row
			// shows only the number and the box is enabled.
			String name = Common.getContact(ctx,number,null);
			if(name !=null){
				myViewHolder.tv_header.setText(name);
				myViewHolder.lastname.setText(number);
				myViewHolder.checkContact.setEnabled(false);
				myViewHolder.number.setText("Already exist");
			} else{
				myViewHolder.tv_header.setText(number);
				myViewHolder.lastname.setText("");
				myViewHolder.checkContact.setEnabled(true);
				myViewHolder.number.setText("");
			}
			// Because the tag already holds the new position, any old listener fired here writes
			// status.get(position) back into the same slot, so no flag changes.
			myViewHolder.checkContact.setChecked(status.get(position));
			myViewHolder.checkContact.setOnCheckedChangeListener(null);

			myViewHolder.checkContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					int pos = (Integer) buttonView.getTag();

					if (status.size() > 0) {
						if(isChecked)
						{
							// Records the tick in status under the position read from the tag,
							// which is what the save button reads.
							status.set(pos, true);
						}else{
							status.set(pos,false);
						}			

					}
				}
			});
			return convertView;
		}
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Flips the row's flag through toggle, the same status list the check boxes write to.
		mCheckBoxAdapter.toggle(position);
	}
	
	private class MyViewHolder {
		TextView tv_header,lastname,number;
		CheckBox checkContact;
	}
}
