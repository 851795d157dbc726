/*
 * Tests the parent's view of a junior against the servers. setUp clears JuniorDetail's static
 * lists and location, which outlive a test, makes a parent and a junior, links them through
 * request and answer with "1", and makes the parent the app's user. Each test seeds data directly,
 * by SOAP calls or by a vCard saved over XMPP, then opens the screens and checks what they show or
 * send. openDetail is the parent's way in: JuniorsActivity, then the junior's row.
 */
package com.bravedex.birdsbeep.setting;

import static com.bravedex.birdsbeep.setting.JuniorsTestSupport.answer;
import static com.bravedex.birdsbeep.setting.JuniorsTestSupport.request;
import static com.bravedex.birdsbeep.setting.JuniorsTestSupport.signUp;
import static com.bravedex.birdsbeep.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedex.birdsbeep.AddBoundaryActivity;
import com.bravedex.birdsbeep.JuniorLocationOnMap;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.TestSupport;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A junior's details (contacts, groups, location, boundary) and the junior's location. */
@RunWith(RobolectricTestRunner.class)
public class JuniorDetailTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private String parent, junior;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Static, and reset() leaves them alone, so an earlier test's contacts, groups or location
		// would show here.
		JuniorDetail.arrayList.clear();
		JuniorDetail.groupList.clear();
		JuniorDetail.lat = JuniorDetail.lng = null;
		parent = number("15559");
		junior = number("15559");
		// Only the junior signs up here; the parent's number is used by request, answer and
		// signIn.
		signUp(junior, "j1", "Phone");
		request(parent, junior);
		answer(parent, junior, "1");
		// Set last so the screens act as the parent.
		Common.setSetting(context, "user", jid(parent));
	}

	/** The parent's way in: the list of juniors, then the junior's row. */
	private JuniorDetail openDetail() throws Exception {
		JuniorsActivity juniors = Robolectric.buildActivity(JuniorsActivity.class).setup().get();
		// pd is the screen's progress dialog; once it is hidden the junior list has loaded.
		waitFor(() -> !juniors.pd.isShowing());
		ListView list = (ListView) juniors.findViewById(R.id.junior_listview);
		// The click listener sits on the row view itself, so the row from getView is clicked
		// rather than the list item.
		list.getAdapter().getView(0, null, list).performClick();
		Intent detail = shadowOf(juniors).getNextStartedActivity();
		return Robolectric.buildActivity(JuniorDetail.class, detail).setup().get();
	}

	/**
	 * Gathers the text of every TextView under the view, depth first, each followed by a newline;
	 * a layout holding TextViews "a" and "b" gives "a\nb\n", and a view that is neither gives "".
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		String all = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all += text(((ViewGroup) view).getChildAt(i));
		}
		return all;
	}

	private boolean toasted(int message) {
		// False while no toast has been shown, since equals is called on the resource string.
		return context.getString(message).equals(ShadowToast.getTextOfLatestToast());
	}

	/** The contacts in the junior's phone book and the group the junior made wait for the parent. */
	@Test
	public void juniorDetailWithContactsAndGroups() throws Exception {
		String friend = number("15559");
		signUp(friend, "f1", "Phone");
		String name = Base64.encodeToString("Fred".getBytes(), Base64.NO_WRAP);
		// Friend goes into the junior's phone book, under the junior's device j1.
		soap("SyncPhonebookContactV2", "<JData>[{\"JID\":\"" + jid(friend) + "\",\"FirstName\":\"" + name + "\",\"PhNo\":\"" + friend
				+ "\"}]</JData><MyJID>" + jid(junior) + "</MyJID><DeviceID>j1</DeviceID>");
		// The room name carries the junior's number, so each run makes a new room.
		String room = "chess" + junior + "@conference." + ConstantsData.domain;
		// The junior is the room's admin and only member.
		soap("CreateGroup", "<JData>{\"room\":{\"roomid\":\"" + room + "\",\"roomname\":\"Chess\",\"adminid\":\"" + jid(junior)
				+ "\"},\"roomParticipants\":[{\"roomid\":\"" + room + "\",\"jid\":\"" + jid(junior) + "\",\"isadmin\":\"1\"}]}</JData>");
		// Signed in only after the data is on the backend.
		signIn(parent);
		JuniorDetail detail = openDetail();
		ListView list = (ListView) detail.findViewById(R.id.contactList);
		// Waits for the one contact and the one group, since both load apart from the screen's
		// setup.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && JuniorDetail.groupList.size() == 1);
		// Two pending: the contact and the group.
		assertEquals("2 " + context.getString(R.string.Approval_Pending), text(detail.findViewById(R.id.pending_status)).trim());

		View contact = list.getAdapter().getView(0, null, list);
		assertEquals(friend, text(contact.findViewById(R.id.tv_uname)).trim());
		contact.findViewById(R.id.acceptContainer).performClick();
		waitFor(() -> toasted(R.string.Approved_Successfully));
		// After the contact is approved only the group is left, so the stored count drops from 2
		// to 1.
		assertEquals("1", Common.getSetting(context, "totalPending" + jid(junior), ""));
		assertTrue(soap("GetAllPandingRequest", "<JID>" + jid(junior) + "</JID>").contains("\"IsApprove\": \"1\""));

		// Switches the same ListView over to groups, so the row read next is the group.
		detail.findViewById(R.id.rel_group_listClick).performClick();
		View group = list.getAdapter().getView(0, null, list);
		assertEquals("Chess", text(group.findViewById(R.id.tv_uname)).trim());
		group.findViewById(R.id.acceptContainer).performClick();
		waitFor(() -> toasted(R.string.Group_Accepted));
		assertTrue(soap("GetPendingGroupList", "<JuniorJID>" + jid(junior) + "</JuniorJID>").contains("\"IsApprove\": \"1\""));
	}

	/**
	 * A phone on the paid plan (a junior's plan hides the settings row) puts its location into
	 * its vCard, where the parent reads it, and again at the chosen interval.
	 */
	@Test
	public void broadcastLocation() throws Exception {
		// paidSignUp gives the number with its leading "1", as the jid uses it.
		String phone = paidSignUp();
		VCard signedUp = new VCard(); // sign-up leaves one; Broadcastlocation loads it first
		signedUp.setFirstName("Junior");
		// signIn returns MyService.connection, so the card is saved over the app's own connection.
		signedUp.save(signIn(phone));
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS is on and has a fix at 12.97 before any screen opens.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(at(12.97));
		ProfileSettingActivity settings = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
		settings.findViewById(R.id.rel_broadcoast_location).performClick();
		Broadcastlocation act = Robolectric.buildActivity(Broadcastlocation.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		act.findViewById(R.id.toggle_myLocation).performClick();
		((EditText) act.findViewById(R.id.edt_min)).setText("5");
		act.findViewById(R.id.DoneProfile).performClick();
		waitFor(act::isFinishing);

		// A separate connection as the parent, to read the phone's vCard as the parent would.
		XMPPConnection parentPhone = peer(parent);
		VCard card = new VCard();
		card.load(parentPhone, jid(phone));
		assertEquals("1", card.getField("ISBROADCASTUSERLOCATION"));
		assertEquals("12.97", card.getField("JUNIORLATITUDE"));
		// the junior moves; five minutes after the broadcast the parent sees the new place
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		shadowOf(locations).simulateLocation(at(13.01));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		// Reloads the card each round until the new latitude is there, or fails after 20 seconds.
		waitFor(() -> {
			card.load(parentPhone, jid(phone));
			return "13.01".equals(card.getField("JUNIORLATITUDE"));
		});
		parentPhone.disconnect();
	}

	private static Location at(double latitude) {
		// Only the latitude varies between calls; the longitude is always 77.59.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(77.59);
		return location;
	}

	/** The boundary page, where the parent sets the boundary, opens for the junior. */
	@Test
	public void addBoundary() throws Exception {
		JuniorDetail detail = openDetail();
		// GPS turned on before the boundary button is tapped.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		detail.findViewById(R.id.addBoundry).performClick();
		AddBoundaryActivity page = Robolectric.buildActivity(AddBoundaryActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.boundaryView)).getLastLoadedUrl();
		// startsWith, since the url may carry more after the two ids; the url is given as the
		// failure message.
		assertTrue(url, url.startsWith(ConstantsData.server + "JrBoundary1-1/JrBoundary.htm?Jid=" + jid(junior) + "&ParentID=" + jid(parent)));
	}

	/** The junior's last location shows in the details and, tapped, as a marker on the map. */
	@Test
	public void juniorLocationOnMap() throws Exception {
		// The junior's own connection writes the location fields into the junior's vCard.
		XMPPConnection juniorPhone = peer(junior);
		VCard card = new VCard();
		card.setField("JUNIORLATITUDE", "12.97");
		card.setField("JUNIORLONGITUDE", "77.59");
		card.setField("JUNIORADDRESS", "MG Road");
		card.save(juniorPhone);
		// Closed before the parent signs in, so the parent reads the card from the server.
		juniorPhone.disconnect();
		signIn(parent);
		JuniorDetail detail = openDetail();
		View location = detail.findViewById(R.id.tv_location);
		waitFor(() -> text(location).contains("MG Road"));

		location.performClick();
		JuniorLocationOnMap map = Robolectric.buildActivity(JuniorLocationOnMap.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		// The map fragment's view, searched by text() for what the map shows.
		View mapView = map.getFragmentManager().findFragmentById(R.id.map).getView();
		waitFor(() -> text(mapView).contains("MG Road (12.97,77.59)"));
		assertTrue(text(mapView).contains("camera at 12.97,77.59 zoom 15.0"));
	}
}
