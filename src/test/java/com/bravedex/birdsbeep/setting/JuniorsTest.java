/*
 * Drives the junior screens under Robolectric against the backend and the chat server. Each test
 * resets shared state, makes a parent and a junior number, and makes the parent the signed-in
 * user. Parent-side tests seed requests and answers through the backend helpers (signUp, request,
 * answer). They then open the juniors list with open() and act through invite(), row() and
 * clickDialog(). Their checks cover toasts, the backend's lists read through soap, the local
 * junior table, and chat messages caught on the junior's own connection. Junior-side tests open
 * the invitation screen through invitation(), which first stores the junior's number as the
 * phone's own.
 */
package com.bravedex.birdsbeep.setting;

import static com.bravedex.birdsbeep.setting.JuniorsTestSupport.answer;
import static com.bravedex.birdsbeep.setting.JuniorsTestSupport.clickDialog;
import static com.bravedex.birdsbeep.setting.JuniorsTestSupport.request;
import static com.bravedex.birdsbeep.setting.JuniorsTestSupport.signUp;
import static com.bravedex.birdsbeep.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.TestSupport;
import com.bravedex.birdsbeep.database.JuniorsDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.SynchService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Inviting a junior, the list of juniors, and the junior answering the parent. */
@RunWith(RobolectricTestRunner.class)
public class JuniorsTest {

	/**
	 * The application context that settings, strings and the junior data source share; settings
	 * written through it are what the built activities read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set anew in setUp for each test; the parent is also the signed-in user, and the junior is
	 * the number invited or answering.
	 */
	private String parent, junior;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		parent = number("15559");
		junior = number("15559");
		// The parent is the signed-in user: the juniors screen sends and lists requests as this
		// JID, and requestRules shows that inviting this number is refused.
		Common.setSetting(context, "user", jid(parent));
	}

	/**
	 * Builds and resumes the juniors screen, then waits until its progress dialog pd stops
	 * showing, so row lookups and list checks do not run while it still shows.
	 */
	private JuniorsActivity open() throws Exception {
		final JuniorsActivity act = Robolectric.buildActivity(JuniorsActivity.class).setup().get();
		waitFor(() -> !act.pd.isShowing());
		return act;
	}

	/**
	 * Asks the list's adapter for a new view of the position instead of a laid-out child, so rows
	 * can be read without a layout pass; every test reads position 0 only.
	 */
	private View row(JuniorsActivity act, int position) {
		ListView list = (ListView) act.findViewById(R.id.junior_listview);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Fills the form as a user would: cCode "1" and the number without its first digit. For
	 * example, 15559… is typed as 5559… before invite is tapped.
	 */
	private void invite(JuniorsActivity act, String number) {
		act.cCode = "1"; // the calling code that picking a country in the spinner sets
		((EditText) act.findViewById(R.id.edt_numberone)).setText(number.substring(1));
		act.findViewById(R.id.btn_invite1).performClick();
	}

	/** The parent asks a BirdsBeep user to be a junior; the junior is told over chat. */
	@Test
	public void addJuniorAndInvite() throws Exception {
		// Registering the junior with the backend makes it a BirdsBeep user, so the invite goes
		// over chat; the SMS test leaves this out.
		signUp(junior, "j1", "Phone");
		XMPPConnection juniorPhone = peer(junior);
		// The collector exists before the invite is sent, so the chat message cannot arrive before
		// anyone listens for it.
		PacketCollector told = juniorPhone.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		// The parent must be signed in so the app has a chat connection to send the request over.
		signIn(parent);
		JuniorsActivity act = open();
		invite(act, junior);
		// The screen finishes once the request has gone out; waiting for that orders the checks
		// after the send.
		waitFor(act::isFinishing);
		assertEquals(context.getString(R.string.Request_has_been_sent_successfully), ShadowToast.getTextOfLatestToast());
		assertTrue(soap("InvitationListforJunior", "<JuniorJID>" + jid(junior) + "</JuniorJID>").contains("\"ParentID\": \"" + jid(parent)));
		// nextResult waits up to five seconds for the junior's chat message carrying the
		// ParentalRequest property.
		assertEquals("ParentalRequest", JivePropertiesManager.getProperty(told.nextResult(5000), "ParentalRequest"));
		juniorPhone.disconnect();
	}

	/** A number not on BirdsBeep is invited by SMS; the request then waits for it to sign up. */
	@Test
	public void numberNotOnBirdsBeepIsInvitedBySms() throws Exception {
		JuniorsActivity act = open();
		invite(act, junior);
		// With the junior not signed up, the app offers an SMS invite; the positive button accepts
		// it.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The SMS composer is started for a result. Feeding RESULT_OK back to the activity is what
		// lets the request go on to the backend.
		Intent sms = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		shadowOf(act).receiveResult(sms, Activity.RESULT_OK, null);

		// Polls the backend until it lists the junior, then taps refresh so the screen reloads its
		// list.
		waitFor(() -> soap("GetInvitedJuniorList", "<ParentJID>" + jid(parent) + "</ParentJID>").contains(jid(junior)));
		act.findViewById(R.id.reffresh).performClick();
		waitFor(() -> !act.pd.isShowing());
		assertEquals(context.getString(R.string.request_pending), text(row(act, 0), R.id.pending_status));
	}

	/** A junior who accepted is listed with its pending approvals (JuniorDetailTest opens the details from here). */
	@Test
	public void juniorList() throws Exception {
		// An accepted ("1") request exists before the screen opens, so its load pulls the junior
		// into the local table.
		request(parent, junior);
		answer(parent, junior, "1");
		JuniorsActivity act = open();
		assertEquals(1, new JuniorsDataSource(context).getAllJuniorList().size());
		View row = row(act, 0);
		assertEquals(junior, text(row, R.id.tv_uname));
		// An accepted junior shows a count of 0 pending approvals, and its resend button is
		// hidden.
		assertEquals("0 " + context.getString(R.string.Approval_Pending), text(row, R.id.pending_status));
		assertEquals(View.GONE, row.findViewById(R.id.resendBtn).getVisibility());
	}

	/** A request to yourself is refused here; one for a junior with another parent, by the server. */
	@Test
	public void requestRules() throws Exception {
		// A third number, used as another parent who asks for the same junior.
		String other = number("15559");
		invite(open(), parent);
		// The self-invite refusal is checked at once, without waiting.
		assertEquals(context.getString(R.string.You_cant_send_invite_junior_request_to_yourself), ShadowToast.getTextOfLatestToast());

		// While another parent's request waits ("0"), the backend refuses this one; the answer
		// comes over the network, so the toast is awaited.
		request(other, junior);
		invite(open(), junior);
		waitFor(() -> context.getString(R.string.Requested_number_has_already_a_request).equals(ShadowToast.getTextOfLatestToast()));
		// Once the junior has accepted the other parent, a second invite brings a different
		// refusal.
		answer(other, junior, "1");
		invite(open(), junior);
		waitFor(() -> context.getString(R.string.Already_someone_Junior).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Resend asks the same junior again; cancel withdraws the request on the server and here. */
	@Test
	public void resendAndCancel() throws Exception {
		signUp(junior, "j1", "Phone");
		// A declined ("2") request shows as declined, which gives resend a request to ask again.
		request(parent, junior);
		answer(parent, junior, "2");
		JuniorsActivity act = open();
		View row = row(act, 0);
		assertEquals(context.getString(R.string.declined), text(row, R.id.pending_status));

		XMPPConnection juniorPhone = peer(junior);
		PacketCollector told = juniorPhone.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		signIn(parent);
		row.findViewById(R.id.resendBtn).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(act::isFinishing);
		// Resending puts the junior's request back to subscription "0", waiting.
		assertTrue(soap("InvitationListforJunior", "<JuniorJID>" + jid(junior) + "</JuniorJID>").contains("\"Subscription\": \"0\""));
		assertEquals("ParentalRequest", JivePropertiesManager.getProperty(told.nextResult(5000), "ParentalRequest"));
		juniorPhone.disconnect();

		// A new screen is opened, since the one before finished after the resend.
		act = open();
		row(act, 0).findViewById(R.id.cancelReqBtn).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(act::isFinishing);
		// Cancel removes the request on the backend, which then returns an empty list, and in the
		// local junior table.
		assertEquals("[]", soap("GetInvitedJuniorList", "<ParentJID>" + jid(parent) + "</ParentJID>"));
		assertEquals(0, new JuniorsDataSource(context).getAllJuniorList().size());
	}

	/**
	 * Stores the junior as the phone's own number, then builds the invitation screen. It waits
	 * until the screen either shows a toast or shows the parent's number, the two outcomes the
	 * tests expect.
	 */
	private InvitationParenActivity invitation() throws Exception {
		Common.setSetting(context, "ccmobileNumber", junior);
		InvitationParenActivity act = Robolectric.buildActivity(InvitationParenActivity.class).setup().get();
		waitFor(() -> ShadowToast.shownToastCount() > 0 || parent.equals(text(act, R.id.tv_uname)));
		return act;
	}

	/** The junior accepts the parent's request: it is a junior now (plan "2") and syncs its contacts. */
	@Test
	public void parentInvitationAcceptedByJunior() throws Exception {
		request(parent, junior);
		InvitationParenActivity act = invitation();
		// A waiting request shows the accept and decline choices.
		assertEquals(View.VISIBLE, act.findViewById(R.id.rd_group).getVisibility());
		act.findViewById(R.id.acceptw).performClick();
		waitFor(() -> context.getString(R.string.Approved_Successfully).equals(ShadowToast.getTextOfLatestToast()));
		// Accepting stores plan type "2" and the parent's JID, the backend reports the account as
		// a junior ("1"), and a SynchService start follows.
		assertEquals("2", Common.getSetting(context, "planType", ""));
		assertEquals(jid(parent), Common.getSetting(context, "myParent", ""));
		assertTrue(soap("CheckJuniorAccount", "<ContactID>" + jid(junior) + "</ContactID>").contains("\"1\""));
		assertNotNull(nextService(SynchService.class));
	}

	/** Declining tells the parent so, and the junior's screen then finds no parent. */
	@Test
	public void juniorDeclinesTheParent() throws Exception {
		request(parent, junior);
		invitation().findViewById(R.id.declinew).performClick();
		waitFor(() -> context.getString(R.string.Decline_Request).equals(ShadowToast.getTextOfLatestToast()));
		// Declining leaves the plan type unset, while the backend marks the request "2".
		assertEquals("", Common.getSetting(context, "planType", ""));
		assertTrue(soap("GetInvitedJuniorList", "<ParentJID>" + jid(parent) + "</ParentJID>").contains("\"Subscription\": \"2\""));

		// Clears the toasts so invitation()'s wait on shownToastCount() does not pass at once on
		// the decline toast.
		ShadowToast.reset();
		invitation();
		assertEquals(context.getString(R.string.You_have_been_removed_as_a_junior_from_parent), ShadowToast.getTextOfLatestToast());
		// Finding no parent sets the plan type to "0".
		assertEquals("0", Common.getSetting(context, "planType", ""));
	}
}
