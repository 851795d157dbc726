/*
 * Shows the phone numbers and email addresses of a vCard passed in the intent and can save the
 * card as a new device contact. onCreate parses the card and queues a raw-contact insert plus a
 * name row in ops. getList then adds one list row and one queued data insert for each phone number
 * and each email. addContact submits the whole queue to the contacts provider as one batch, so
 * getList must have run before it.
 */
package com.bravedex.birdsbeep;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ToastUtil;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Email;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AddToContactActivity extends Common {

	Context ctx;
	VCard vcard;

	String vString="";
	/**
	 * Pending contact-provider operations. When a card was parsed, the raw-contact insert sits at
	 * position 0 and every data row points back to it.
	 */
	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

	/**
	 * This is evaluated while ops is still empty, so it is always 0, the index of the raw-contact
	 * insert added in onCreate.
	 */
	int rawContactInsertIndex = ops.size();
	ContentValues values = null;
	String recID= null;
	ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_to_contact);

		vString=getIntent().getStringExtra("vcard");
		recID=getIntent().getStringExtra("rid");

		// first() is null when the text holds no card; the null check below then skips the name,
		// and getList returns without listing anything.
		vcard=Ezvcard.parse(vString).first();
		values = new ContentValues();
		ctx = this;

		TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(getResources().getString(R.string.sendContact));

		if (vcard != null) {
			// Null account type and name create a raw contact that belongs to no account.
			ops.add(ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null)
					.withValue(RawContacts.ACCOUNT_NAME, null).build());
			if (vcard.getFormattedName() != null) {

				String fullName = vcard.getFormattedName().getValue();
				if (fullName != null) {
					TextView contactName = (TextView) findViewById(R.id.contactName);
					contactName.setText(fullName);
					// The name row is only added when a formatted name exists.
					// The full formatted name is stored as the given name, with an empty family
					// name.
					ops.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(StructuredName.RAW_CONTACT_ID,
									rawContactInsertIndex)
							.withValue(ContactsContract.Data.MIMETYPE,
									StructuredName.CONTENT_ITEM_TYPE)
							.withValue(StructuredName.GIVEN_NAME, fullName)
							.withValue(StructuredName.FAMILY_NAME, "")
							.build());
				}
			}
		}

		getList(this);
	}

	/**
	 * Rebuilds the container from scratch, but each call also appends new inserts to ops, so a
	 * second call would queue every number and email twice.
	 */
	public void getList(Context ctx) {
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		container.removeAllViews();
		if (vcard == null) {
			return;
		}

		List<Telephone> phonList = vcard.getTelephoneNumbers();

		for (Telephone phone : phonList) {
			String phonType = null;
			Set<TelephoneType> value = phone.getTypes();
			Iterator<TelephoneType> it = value.iterator();
			// Only the last type in the set survives. When the number has no type, phonType stays
			// null and the label reads "Phone null".
			while (it.hasNext()) {
				TelephoneType e = it.next();
				phonType = e.getValue();
				String phoneNumber = phone.getText();
				Log.e("phone", phone.getText());
			}

			View v = inflater.inflate(R.layout.send_contact_item, null, false);

			CheckBox check = (CheckBox) v.findViewById(R.id.cotactCheck);
			check.setVisibility(View.GONE);

			TextView name = (TextView) v.findViewById(R.id.cname);
			TextView contact = (TextView) v.findViewById(R.id.cnumber);
			ImageView view = (ImageView) v.findViewById(R.id.contactImage);

			name.setText("Phone " + phonType);
			contact.setText(phone.getText());

			// The number is stored with the work type, whatever type the card gave it.
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
							phone.getText())
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());

			container.addView(v);
		}

		List<Email> emailaddresses = vcard.getEmails();

		for (Email emaila : emailaddresses) {
			Set<EmailType> type = emaila.getTypes();
			Iterator<EmailType> it = type.iterator();

			String val = null;
			System.out.println("Elements in HashSet :");
			// As with phones, the last type wins, and an address without a type shows "Email
			// null".
			while (it.hasNext()) {
				EmailType e = it.next();
				val = e.getValue();
			}
			String value = emaila.getValue();
			System.out.println("Elements in HashSet :");

			View v = inflater.inflate(R.layout.send_contact_item, null, false);

			CheckBox check = (CheckBox) v.findViewById(R.id.cotactCheck);
			check.setVisibility(View.GONE);

			TextView name = (TextView) v.findViewById(R.id.cname);
			TextView contact = (TextView) v.findViewById(R.id.cnumber);
			ImageView image = (ImageView) v.findViewById(R.id.contactImage);
			image.setImageResource(R.drawable.contact_by_email);

			name.setText("Email " + val);
			contact.setText(value);

			// The email data row is also marked as the work type, whatever the card said.
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA, value)
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
							ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());

			container.addView(v);
		}
	}

	/**
	 * Click entry point that takes the tapped view and just runs the insert.
	 */
	public void addToContact(View v) {
		addContact();
	}

	private void addContact() {
		
		try {
			// applyBatch runs all queued operations together, and the back references resolve to
			// the raw contact id produced by operation 0. ops is never cleared, so each tap
			// submits the same list again.
			getContentResolver().applyBatch(ContactsContract.AUTHORITY,ops);
			ToastUtil.ToastCenter(this,getResources().getString(R.string.Contact_inserted_to_phone_book));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure from the provider ends here and only shows a toast.
			ToastUtil.ToastCenter(this,getResources().getString(R.string.Failed_to_insert_contact));
		}
	}	
}
