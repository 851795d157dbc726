/*
 * Lists the phone numbers and email addresses passed in for one contact as checkable rows, builds
 * a vCard 4.0 text from the checked entries, and sends it over the shared XMPP connection to a
 * one-to-one chat, a group room, or each member of a broadcast list. onCreate reads the intent
 * extras and calls getList, which inflates one row per contactList entry and fills contactListNew
 * and emailListNew in step with it. Row taps update those lists and the shared listEmail map. send
 * reads contactListNew and listEmail, sends the card as the "contact" property of a message with
 * body "Contact", stores it through MessageDataSource and RecentDataSource, and finishes with
 * RESULT_OK. While the connection is missing or down, send only shows a toast.
 */
package com.bravedex.birdsbeep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RecentDataSource;
import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.database.RoomMembersModel;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class SendContactActivity extends Common {
	Button cancel;
	TextView tv_header;
	/**
	 * Built again from scratch on each send call.
	 */
	VCard vcard;
	/**
	 * jid picks the send path: text containing "broad_list" sends to each list member,
	 * "conference" sends to a group room, anything else sends one chat message.
	 */
	String name="",photo="",jid="";
	/**
	 * Each map has a "type" of "contact" or "email" plus any of the keys mobile, home, work and
	 * other.
	 */
	ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();
	/**
	 * Kept index for index with contactList; each map holds a "send" flag of "1" or "0" and the
	 * number under its key, and send reads only this list for phone numbers.
	 */
	ArrayList<HashMap<String, String>> contactListNew = new ArrayList<HashMap<String, String>>();

	/**
	 * Every element added is the one listEmail map, so all of them show its current entries.
	 */
	ArrayList<HashMap<String, String>> emailListNew = new ArrayList<HashMap<String, String>>();

	/**
	 * Replaced with a new map for each row and each tap, so entries already stored in
	 * contactListNew are not changed later.
	 */
	HashMap<String, String>listContact=new HashMap<String, String>();
	/**
	 * One map shared by all email rows and keyed by email type, so a later row with the same key
	 * replaces the earlier address.
	 */
	HashMap<String, String>listEmail=new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_contact);
		cancel=(Button) findViewById(R.id.cancel);
				
		name=getIntent().getStringExtra("name");
		photo=getIntent().getStringExtra("photo");
		jid=getIntent().getStringExtra("jid");
		contactList.clear();
		// Replaces the list cleared above; the extra must be an ArrayList of HashMap, and it must
		// be present because getList reads its size.
		contactList=(ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("contactList");
		tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(getResources().getString(R.string.sendContact));
		TextView contactName=(TextView) findViewById(R.id.contactName);
		contactName.setText(name);
		
		// Runs after contactList is set, since it builds one row per entry.
		getList(this);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	/**
	 * Clears the container, listEmail, listContact and contactListNew, then builds every row
	 * checked. A contact row puts each present number into its listContact with send "1", and an
	 * email row puts each present address into listEmail. Each pass ends by appending one entry to
	 * both lists.
	 */
	public void getList(Context ctx) {
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		container.removeAllViews();
		listEmail.clear();
		listContact.clear();
		contactListNew.clear();
		for (int i = 0; i < contactList.size(); i++) {
			View v = inflater.inflate(R.layout.send_contact_item, null, false);
			final CheckBox check = (CheckBox) v.findViewById(R.id.cotactCheck);
			final TextView name = (TextView) v.findViewById(R.id.cname);
			final TextView contact = (TextView) v.findViewById(R.id.cnumber);
			final ImageView image=(ImageView)v.findViewById(R.id.contactImage);
			// The index is kept as text so the tap handler can find this row's entry in
			// contactList and contactListNew.
			v.setTag("" + i);
			HashMap<String,String>map=new HashMap<String, String>();
			map=contactList.get(i);
			listContact=new HashMap<String, String>();
			// Email rows and contact rows without a known key keep this "0", so send adds no phone
			// number for them.
			listContact.put("send", "0");
			if(map.get("type")!=null && map.get("type").equals("contact")){
				if(map.containsKey("mobile")){
					name.setText("Call Mobile");
					contact.setText(map.get("mobile"));
					// Each matching key sets the label and number again while the view is added
					// once, so this row holds the last label and number set.
					if (v.getParent() == null) container.addView(v);
					listContact.put("mobile", map.get("mobile"));
					listContact.put("send", "1");
					check.setChecked(true);
				}
				if (map.containsKey("home")) {
					name.setText("Call Home");
					contact.setText(map.get("home"));
					if (v.getParent() == null) container.addView(v);
					listContact.put("home", map.get("home"));
					listContact.put("send", "1");
					check.setChecked(true);
				} 
				if (map.containsKey("work")) {
					name.setText("Call Work");
					contact.setText(map.get("work"));
					if (v.getParent() == null) container.addView(v);
					listContact.put("work", map.get("work"));
					listContact.put("send", "1");
					check.setChecked(true);
				} 
				if (map.containsKey("other")) {
					name.setText("Call Other");
					contact.setText(map.get("other"));
					if (v.getParent() == null) container.addView(v);
					listContact.put("other", map.get("other"));
					listContact.put("send", "1");
					check.setChecked(true);
				} 
			}
		
			// Email rows get the email icon, and each present address goes into the shared
			// listEmail under the same key.
			if (map.get("type") != null
					&& map.get("type").equals("email")) {
				if (map.get("work") != null) {
					name.setText("Email Work");
					contact.setText(map.get("work"));
					image.setImageResource(R.drawable.contact_by_email);
					container.addView(v);
					listEmail.put("work", map.get("work"));
					check.setChecked(true);
				} 
				if (map.get("home") != null) {
					name.setText("Email Home");
					contact.setText(map.get("home"));
					image.setImageResource(R.drawable.contact_by_email);
					container.addView(v);
					listEmail.put("home", map.get("home"));
					check.setChecked(true);
				}
				if (map.get("mobile") != null) {
					name.setText("Email Mobile");
					contact.setText(map.get("mobile"));
					image.setImageResource(R.drawable.contact_by_email);
					container.addView(v);
					listEmail.put("mobile", map.get("mobile"));
					check.setChecked(true);
				} 
				if (map.get("other") != null) {
					name.setText("Email Other");
					contact.setText(map.get("other"));
					image.setImageResource(R.drawable.contact_by_email);
					container.addView(v);
					listEmail.put("other", map.get("other"));
					check.setChecked(true);
				} 
			}
				// Toggles the check and rewrites this row's state; for contact rows only the first
				// present key in the order mobile, home, work, other is stored with the new flag.
				// Example: a row with mobile and work becomes {"send":"0","mobile":…} when
				// unchecked.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String,String>map=new HashMap<String, String>();
						map=contactList.get(Integer.parseInt(v.getTag().toString()));
						listContact=new HashMap<String, String>();
						if (check.isChecked()) {
							check.setChecked(false);
							if(map.get("type")!=null && map.get("type").equals("contact")){
								if (map.get("mobile") != null) {
									listContact.put("send", "0");
									listContact.put("mobile", map.get("mobile"));
									contactListNew.set(Integer.parseInt(v.getTag().toString()), listContact);
								} else if (map.get("home") != null) {
									listContact.put("send", "0");
									listContact.put("home", map.get("home"));
									contactListNew.set(Integer.parseInt(v.getTag().toString()), listContact);
								} else if (map.get("work") != null) {
									listContact.put("send", "0");
									listContact.put("work", map.get("work"));
									contactListNew.set(Integer.parseInt(v.getTag().toString()), listContact);
								} else if (map.get("other") != null) {
									listContact.put("send", "0");
									listContact.put("other", map.get("other"));
									contactListNew.set(Integer.parseInt(v.getTag().toString()), listContact);
								} 
							}
							
							// Unchecking removes only the first present key in the order work,
							// home, mobile, other, while checking again puts back every present
							// key.
							if(map.get("type")!=null && map.get("type").equals("email")){
								if (map.get("work") != null) {
									listEmail.remove("work");
								} else if (map.get("home") != null) {
									listEmail.remove("home");
								} else if (map.get("mobile") != null) {
									listEmail.remove("mobile");
								} else if (map.get("other") != null) {
									listEmail.remove("other");
								}
							}

						} else {
							check.setChecked(true);
							if (map.get("type") != null
									&& map.get("type").equals("contact")){
								if (map.get("mobile") != null) {
									listContact.put("send", "1");
									listContact.put("mobile", map.get("mobile"));
									contactListNew.set(Integer.parseInt(v.getTag().toString()), listContact);
								} else if (map.get("home") != null) {
									listContact.put("send", "1");
									listContact.put("home", map.get("home"));
									contactListNew.set(Integer.parseInt(v.getTag().toString()), listContact);
								} else if (map.get("work") != null) {
									listContact.put("send", "1");
									listContact.put("work", map.get("work"));
									contactListNew.set(Integer.parseInt(v.getTag().toString()), listContact);
								} else if (map.get("other") != null) {
									listContact.put("send", "1");
									listContact.put("other", map.get("other"));
									contactListNew.set(Integer.parseInt(v.getTag().toString()), listContact);
								} 
							}
							
							if (map.get("type") != null
									&& map.get("type").equals("email")) {
								if (map.get("work") != null) {
									listEmail.put("work", map.get("work"));
									// Stores the shared listEmail map at this row's index.
									emailListNew.set(Integer.parseInt(v.getTag().toString()), listEmail);
								} 
								if (map.get("home") != null) {
									listEmail.put("home", map.get("home"));
									emailListNew.set(Integer.parseInt(v.getTag().toString()), listEmail);
								} 
								if (map.get("mobile") != null) {
									listEmail.put("mobile", map.get("mobile"));
									emailListNew.set(Integer.parseInt(v.getTag().toString()), listEmail);
								} 
								if (map.get("other") != null) {
									listEmail.put("other", map.get("other"));
									emailListNew.set(Integer.parseInt(v.getTag().toString()), listEmail);
								} 
							} }
					}
				});
			// Every row adds one entry to contactListNew, so its indexes line up with
			// contactList; rows that are not "contact" rows carry "send" set to "0".
			contactListNew.add(listContact);
			emailListNew.add(listEmail);
		}
	}

	/**
	 * Puts the contact's name on the card, adds at most one number per contactListNew entry whose
	 * flag is "1", then one address per listEmail entry. It then sends the card text and stores it
	 * before closing with RESULT_OK.
	 */
	public void send(View v){
		vcard = new VCard();
		vcard.setFormattedName(name);
		for (int i = 0; i < contactListNew.size(); i++) {
			HashMap<String,String>map=new HashMap<String, String>();
			map=contactListNew.get(i);
			// getList and the tap handler put "send" in every map they store, so this lookup is
			// not null.
			if(map.get("send").equalsIgnoreCase("1")){
			// Same key order as the tap handler, so a row holding several numbers adds only its
			// first one, e.g. mobile before work.
			if (map.get("mobile") != null) {
				vcard.addTelephoneNumber(map.get("mobile"), TelephoneType.CELL);
			} else if (map.get("home") != null) {
				vcard.addTelephoneNumber(map.get("home"), TelephoneType.HOME);
			} else if (map.get("work") != null) {
				vcard.addTelephoneNumber(map.get("work"), TelephoneType.WORK);
			} else if (map.get("other") != null) {
				// "other" numbers are written with the WORK type.
				vcard.addTelephoneNumber(map.get("other"), TelephoneType.WORK);
			} 
			}
		}
		// HashMap order decides the order of email lines on the card.
		for (Map.Entry<String, String> entry : listEmail.entrySet()) {
		    String key = entry.getKey();
		    String value = entry.getValue();
		     // Home and work addresses take the card's own types; mobile and other ones go in
		     // under their key's name.
		     if(key.equals("home")){
		 			vcard.addEmail(value,EmailType.HOME);

		     }else if(key.equals("work")){
		 			vcard.addEmail(value,EmailType.WORK);
		     }else if(key.equals("mobile") || key.equals("other")){
		 			vcard.addEmail(value,EmailType.get(key));
		     }
		}
		// This vCard 4.0 text is both the message property and the stored message content.
		String str = Ezvcard.write(vcard).version(VCardVersion.V4_0).go();
		Log.e("vcard", str);
		
			// The connection is a static field on MyService; when it is null or not connected the
			// activity stays open.
			if (MyService.connection != null
					&& MyService.connection.isConnected()) {
				MultiUserChat muc = null;
				org.jivesoftware.smack.packet.Message newMessage=null;
				// Every member copy shares one packet id: a random UUID with "bl@@" appended and
				// the dashes removed.
				if (jid.contains("broad_list")) {
					RoomMemberDataSource mDataSource = new RoomMemberDataSource(
							ctx);
					List<RoomMembersModel> list = mDataSource
							.getRoomMemberById(jid);
					String msgId = UUID.randomUUID().toString();
					msgId = msgId + "bl@@";
					for (int i = 0; i < list.size(); i++) {
						newMessage = new org.jivesoftware.smack.packet.Message(
								list.get(i).getJid(),
								org.jivesoftware.smack.packet.Message.Type.chat);
						newMessage.setPacketID(msgId.replace("-", ""));
						JivePropertiesManager.addProperty(newMessage, "contact",
								str);
						newMessage.setBody("Contact");
						DeliveryReceiptManager
								.addDeliveryReceiptRequest(newMessage);
						try {
							MyService.connection.sendPacket(newMessage);
							MessageDataSource dataSource = new MessageDataSource(
									SendContactActivity.this);
							// The sender is stored as the own bare jid, the text before "/" in the
							// connection user.
							dataSource.createMessage(list.get(i).getJid(),
									MyService.connection.getUser().split("/")[0],
									str, newMessage.getPacketID(), "0", ""
											+ System.currentTimeMillis(),
									"contact", "", "", "", "", "0", "", "", "");
							RecentDataSource recentDataSource = new RecentDataSource(
									SendContactActivity.this);
							recentDataSource.updateLastMessage("Contact",
									newMessage.getPacketID(), "contact",
									list.get(i).getJid());
						} catch (SmackException.NotConnectedException e) {
							e.printStackTrace();
						}
					}

				}else{
					// Room jids get a groupchat message sent through MultiUserChat; other jids get
					// a chat message.
					if (!jid.contains("conference")) {
						newMessage = new org.jivesoftware.smack.packet.Message(
								jid,
								org.jivesoftware.smack.packet.Message.Type.chat);
					} else {
						muc = new MultiUserChat(MyService.connection, jid);
						newMessage = new org.jivesoftware.smack.packet.Message(
								jid,
								org.jivesoftware.smack.packet.Message.Type.groupchat);
					}
					String msgId=UUID.randomUUID().toString();
					// Dashes are removed, so the 36-character UUID becomes a 32-character id.
					newMessage.setPacketID(msgId.replace("-", ""));
					JivePropertiesManager.addProperty(newMessage, "contact",str);
					newMessage.setBody("Contact");
					DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
					try {
						if (!jid.contains("conference")) {
							try {
								MyService.connection.sendPacket(newMessage);
							} catch (SmackException.NotConnectedException e) {
								e.printStackTrace();
							}
						} else {
							try {
								// Joins with the full user jid as nickname before sending; join
								// failures are printed and the send is still tried.
								muc.join(MyService.connection.getUser());
							} catch (SmackException.NoResponseException e) {
								e.printStackTrace();
							} catch (SmackException.NotConnectedException e) {
								e.printStackTrace();
							}
							try {
								muc.sendMessage(newMessage);
							} catch (SmackException.NotConnectedException e) {
								e.printStackTrace();
							}
						}

					} catch (XMPPException e1) {
						System.out.println("Error Delivering block"
								+ e1.getMessage());

					}
				
				}
				
				// Also runs after a broadcast, storing one more copy under the list jid with the
				// last member's packet id; newMessage stays null if the list was empty, and
				// nothing is stored then.
				if (newMessage != null) {
				MessageDataSource dataSource = new MessageDataSource(SendContactActivity.this);
		        dataSource.createMessage(jid,MyService.connection.getUser().split("/")[0], str, newMessage.getPacketID(), "0", "" + System.currentTimeMillis(), "contact", "", "", "", "", "0", "", "", "");
		        RecentDataSource recentDataSource = new RecentDataSource(SendContactActivity.this);
		        recentDataSource.createRecent(jid, "Contact", "0", "" + System.currentTimeMillis(), "contact",newMessage.getPacketID());
				}
		        Intent returnIntent = new Intent();
				// RESULT_OK is set whenever the connection check passed, because every send
				// exception is caught above.
				setResult(RESULT_OK, returnIntent);
				finish();
			} else {
				ToastUtil.ToastCenter(SendContactActivity.this, R.string.connecting);
			}
		
}
	@Override
	protected void onResume() {
	// Sets the header text again each time the screen returns to the foreground.
	tv_header.setText(getResources().getString(R.string.sendContact));
		super.onResume();
	}
}
