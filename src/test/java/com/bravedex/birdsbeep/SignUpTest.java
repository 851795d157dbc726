/*
 * Signs up by phone number against the live backend and XMPP server. The number is entered through
 * TestSupport.enterNumber, the SMS code is read back from the backend's verification endpoint, and
 * SignUp1Activity is driven to verify it. The tests then check where the app goes next, the stored
 * user, the shared connection and the backend's record, and also the sticker download that sign-up
 * triggers. Each test starts from TestSupport.reset with contact permissions granted.
 */
package com.bravedex.birdsbeep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.bravedex.birdsbeep.util.BirdsBeepService;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.StickerService;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/**
 * Sign-up by phone number. The numbers are US ones (201 area), new on each run: the app
 * accepts only numbers that libphonenumber finds valid, and a 1-555 number is none.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final String national = TestSupport.usNumber();
	/**
	 * Country code 1 in front, as the backend and the jid carry it.
	 */
	private final String number = "1" + national;
	private final String jid = number + "@" + ConstantsData.domain;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Both contact permissions are granted up front, so no permission prompt stops the flow.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS);
	}

	/** The code of the last SMS that the backend sent to the number. */
	private String smsCode() throws Exception {
		String url = ConstantsData.server + "verification/" + number;
		// The code is sent in the background; this polls until the endpoint's JSON has a Code
		// field, then asks once more to read it.
		TestSupport.waitFor(() -> new JSONObject(TestSupport.http(url, null)).has("Code"));
		return new JSONObject(TestSupport.http(url, null)).getString("Code");
	}

	/** SignUp1Activity: the code typed and verified; the screen it opens. */
	private Intent verify(Intent intent, String code) throws Exception {
		SignUp1Activity screen = Robolectric.buildActivity(SignUp1Activity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.vcode)).setText(code);
		screen.findViewById(R.id.verfyBtn).performClick();
		// Either outcome ends the wait: a finishing screen on success, a toast on failure.
		TestSupport.waitFor(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
		// Null when the screen started nothing, as after a wrong code.
		return shadowOf(screen).getNextStartedActivity();
	}

	private JSONObject backendUser() throws Exception {
		// SOAP lookup of the account by bare jid; the response is JSON text.
		return new JSONObject(TestSupport.soap("GetUserDetailByJid", "<JID>" + jid + "</JID>"));
	}

	@Test
	public void newNumberSignsUpAndLogsIn() throws Exception {
		Intent next = TestSupport.enterNumber(national);
		assertEquals(SignUp1Activity.class.getName(), next.getComponent().getClassName());
		String code = smsCode();
		// The code carried in the app's intent is the one the backend sent.
		assertEquals(next.getStringExtra("randomCode"), code);

		Intent tour = verify(next, code);
		assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
		assertEquals(jid, Common.getSetting(context, "user", ""));
		assertTrue(MyService.connection.isAuthenticated());
		// getUser holds the full jid, and the part before "/" is the bare jid.
		assertEquals(jid, MyService.connection.getUser().split("/")[0]);
		// CurrentStatus "1" marks the account active on the backend.
		assertEquals("1", backendUser().getString("CurrentStatus"));

		// the stickers that sign-up fetched show in a chat's sticker panel
		TestSupport.run(StickerService.class, TestSupport.nextService(StickerService.class));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("jid", jid)).setup().get();
		TestSupport.click(chat, R.string.chat_sticker);
		// Three stickers come back from the backend for the panel.
		assertEquals(3, ((GridView) chat.findViewById(R.id.gridSticker)).getAdapter().getCount());
	}

	@Test
	public void knownAccountLogsInAndGetsItsProfileStatusAndAddressBookBack() throws Exception {
		XMPPConnection earlier = TestSupport.signIn(number);
		VCard card = new VCard();
		card.setFirstName("Ada");
		card.setLastName("Byron");
		card.setField("STATUS", "Hiking");
		// The profile is saved on the server from an earlier session, so the later login has
		// something to restore.
		card.save(earlier);
		// Reset drops the earlier session, and clearing user makes the app treat the number as not
		// signed in.
		TestSupport.reset();
		Common.setSetting(context, "user", "");
		// signed out from all devices: the account is inactive until its number is confirmed
		TestSupport.http(ConstantsData.ManageCurrentStatus, "<ManageCurrentStatus xmlns=\"http://tempuri.org/\"><JID>"
				+ jid + "</JID><CurrentStatus>0</CurrentStatus></ManageCurrentStatus>");

		Intent next = TestSupport.enterNumber(national);
		// Entering the number already marks the account active again, before the code is verified.
		assertEquals("1", backendUser().getString("CurrentStatus"));
		// The code is taken from the intent rather than from the SMS endpoint.
		Intent home = verify(next, next.getStringExtra("randomCode"));
		// A known account goes straight to the contact list and skips the tour.
		assertEquals(ContactListActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(MyService.connection.isAuthenticated());

		FakeContacts.install("Bob", "+15550100");
		Robolectric.buildService(BirdsBeepService.class, TestSupport.nextService(BirdsBeepService.class)).create()
				.startCommand(0, 1);
		// Waits for the service to clear its running flag, which ends the contact sync.
		TestSupport.waitFor(() -> !BirdsBeepService.isBirdsBeepService);
		// The contact stored as "+15550100" is found under its digits without the plus.
		assertEquals("Bob", Common.getContact(context, "15550100", null));
		ContactListActivity shown = Robolectric.buildActivity(ContactListActivity.class, home).setup().get();
		// The drawer shows the vCard name and status that were saved before sign-in.
		assertEquals("Ada Byron", TestSupport.text(shown, R.id.drawerName));
		assertEquals("Hiking", TestSupport.text(shown, R.id.drawerStatus));
	}

	@Test
	public void numberThatIsNoPhoneNumberIsRefused() throws Exception {
		// A 555 number is not a valid US number, so enterNumber starts no next screen.
		assertNull(TestSupport.enterNumber("5553001234"));
		assertEquals(context.getString(R.string.notvalidmob), ShadowToast.getTextOfLatestToast());
		// No code was sent: the verification endpoint has nothing for this number.
		assertEquals("{}", TestSupport.http(ConstantsData.server + "verification/15553001234", null));
	}

	@Test
	public void wrongCodeRegistersNothing() throws Exception {
		Intent next = TestSupport.enterNumber(national);
		// One more than the real code, so 4821 becomes 4822; parsing also drops leading zeros, so
		// 0123 becomes 124.
		String wrong = String.valueOf(Integer.parseInt(smsCode()) + 1);
		assertNull(verify(next, wrong));
		assertEquals(context.getString(R.string.Invalid_verification_code), ShadowToast.getTextOfLatestToast());
		// An empty array means no backend account exists for the jid.
		assertEquals("[]", TestSupport.soap("GetUserDetailByJid", "<JID>" + jid + "</JID>"));
		assertFalse(Common.getSetting(context, "user", "").equals(jid));
	}

	@Test
	public void stickerUpdateDownloadsTheCatalogue() throws Exception {
		StickerUpdateActivity screen = Robolectric.buildActivity(StickerUpdateActivity.class).setup().get();
		// The screen finishes once the catalogue and the emoji list are stored.
		TestSupport.waitFor(() -> screen.isFinishing() && new File(context.getFilesDir(), "emoji.txt").exists());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("registration", next.getStringExtra("fromActivity"));

		// A long-past date asks for the whole catalogue; %20 is the space between the date and the
		// time.
		JSONObject catalogue = new JSONObject(TestSupport.http(ConstantsData.updateStickers + "Date=12/12/2012%2000:00:00.223", null));
		JSONArray stickers = catalogue.getJSONArray("Imagelist");
		assertTrue(stickers.length() > 0);
		for (int i = 0; i < stickers.length(); i++) {
			String name = stickers.getJSONObject(i).getString("ImageName");
			// Each sticker file under the app's sticker directory must match the server's bytes
			// exactly.
			assertArrayEquals(new URL(ConstantsData.fileUploadsmilies + name).openStream().readAllBytes(),
					Files.readAllBytes(new File(context.getDir("sticker", 0), name).toPath()));
		}
		assertEquals(catalogue.getString("UpdatedDate"), Common.getSetting(context, "updateDate", ""));
		String emoji = new String(Files.readAllBytes(new File(context.getFilesDir(), "emoji.txt").toPath()), "UTF-8");
		// The emoji file holds the server's list in JSONArray.toString form, so the server text is
		// parsed and reserialized before comparing.
		assertEquals(new JSONArray(TestSupport.http(ConstantsData.GetSmileiesWithCategory, null)).toString(), emoji);
	}

	@Test
	public void stickerServiceFetchesOnlyWhatChangedSinceTheLastUpdate() throws Exception {
		File dir = context.getDir("sticker", 0);
		TestSupport.run(StickerService.class, null);
		// The first run downloads stickers and records the update date.
		assertTrue(dir.list().length > 0);
		assertFalse(Common.getSetting(context, "updateDate", "").isEmpty());
		for (File f : dir.listFiles()) {
			f.delete();
		}
		// With nothing changed since the stored date, a second run fetches nothing even though the
		// files were deleted.
		TestSupport.run(StickerService.class, null);
		assertEquals(0, dir.list().length);
	}
}
