/*
 * Tests the profile editor, the settings hub, the QR code screen and the plan upgrade path, mostly
 * against the live backend and XMPP server through TestSupport. Screens are built with Robolectric
 * and driven by clicks. Results are read from toasts, started intents, stored settings, the
 * uploaded image on the file server and the user's vCard. Several flows chain activities by hand:
 * an intent that one screen starts is used to build the next screen, and that screen's result is
 * passed back with receiveResult. Each test begins from TestSupport.reset.
 */
package com.bravedex.birdsbeep;

import static com.bravedex.birdsbeep.TestSupport.click;
import static com.bravedex.birdsbeep.TestSupport.idle;
import static com.bravedex.birdsbeep.TestSupport.jid;
import static com.bravedex.birdsbeep.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.setting.MyQRCodeActivity;
import com.bravedex.birdsbeep.setting.ProfileSettingActivity;
import com.bravedex.birdsbeep.setting.UpgradePlanActivity;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import eu.janmuller.android.simplecropimage.CropImage;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** The profile, the settings hub, the QR code and the plan upgrade. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
	/**
	 * The application context whose settings and databases the app uses, so reads here see what
	 * the screens wrote.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final String me = TestSupport.number("15557");

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Class name of the next activity the screen started; if it started none, the null intent
	 * makes this throw.
	 */
	private static String started(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void profileEditWithBirthDateAndPicture() throws Exception {
		// The picture flow runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.signIn(me);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		((EditText) profile.findViewById(R.id.firstName)).setText("Ada");
		((EditText) profile.findViewById(R.id.lastName)).setText("Byron");
		Calendar birth = Calendar.getInstance();
		// Calendar months are zero-based, so MAY is 4, yet the field shows 05/17/1990 in
		// month/day/year order.
		birth.set(1990, Calendar.MAY, 17);
		// Sets the birth date through the dob field's picker.
		TestSupport.pick(profile.findViewById(R.id.dob), null, birth);
		assertEquals("05/17/1990", ((EditText) profile.findViewById(R.id.dob)).getText().toString());

		// The picture: the gallery hands back a 300x200 file, the crop screen saves its square.
		File photo = new File(context.getExternalFilesDir(null), "photo.png");
		// A 300x200 image is wider than it is high, so the saved crop is expected as a 200x200
		// square from the shorter side.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(photo));
		profile.findViewById(R.id.profileImage).performClick();
		ShadowActivity shadow = shadowOf(profile);
		// The profile image starts a chooser for a result rather than a picker directly.
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Answering the chooser with the file's URI makes the profile start the crop screen next.
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		click(cropScreen, "Save");
		// The crop screen's own result code and intent are handed back, as the system would do
		// after it finishes.
		shadow.receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
		// The upload runs in the background; waitFor polls the image path named after the phone
		// number until it serves bytes.
		byte[] uploaded = waitFor(() -> TestSupport.fetch(ConstantsData.server + "FileUpload/UsersImage/" + me + ".png"));
		Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		assertEquals(200, avatar.getWidth());
		assertEquals(200, avatar.getHeight());
		assertEquals("Image updated successfully", waitFor(() -> ShadowToast.getTextOfLatestToast()));

		profile.findViewById(R.id.DoneProfile).performClick();
		// Saving is asynchronous too, so the vCard is read only after the Saved toast.
		waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
		VCard card = new VCard();
		// Loads from the server over the app's live connection, so it sees what the save stored on
		// the server.
		card.load(MyService.connection, jid(me));
		assertEquals("Ada", card.getFirstName());
		assertEquals("05/17/1990", card.getField("BDAY"));
	}

	@Test
	public void savingAsksForTheNamesAndTheConnection() throws Exception {
		// The screen is built before sign-in, so the first save meets no connection.
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		profile.findViewById(R.id.DoneProfile).performClick();
		// The connection is checked before any field.
		assertEquals("Connection unavailable", ShadowToast.getTextOfLatestToast());
		TestSupport.signIn(me);
		((EditText) profile.findViewById(R.id.lastName)).setText("Byron");
		profile.findViewById(R.id.DoneProfile).performClick();
		// With a last name but no first name, the first-name check fails; the date check comes
		// after it.
		assertEquals("Please enter your first name", ShadowToast.getTextOfLatestToast());
		((EditText) profile.findViewById(R.id.firstName)).setText("Ada");
		profile.findViewById(R.id.DoneProfile).performClick();
		// With both names set, the missing date of birth is the last refusal.
		assertEquals("Please enter your date of birth", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsHubSetsChatLanguageAndLogsOutOtherDevices() throws Exception {
		TestSupport.signIn(me);
		// A second connection for the same account acts as another device.
		XMPPConnection other = TestSupport.peer(me);
		ProfileSettingActivity hub = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
		hub.findViewById(R.id.rel_mLanguage).performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 3, 3);
		assertEquals("French", ((TextView) hub.findViewById(R.id.txt_english)).getText().toString());
		assertEquals("French", Common.getSetting(context, "chat_language", ""));
		// Choosing a language also restarts the contact list with a cleared task.
		Intent home = shadowOf(hub).getNextStartedActivity();
		assertEquals(ContactListActivity.class.getName(), home.getComponent().getClassName());
		// Masking with the flag checks that it is set, whatever other flags the intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// Opened before the logout click so the notice is not missed.
		PacketCollector messages = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		click(hub, "Log out from all devices");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending tasks so the dialog's action reaches the connection.
		idle();
		Message logout = TestSupport.next(messages, m -> true);
		// The notice names the full jid, resource included, of the device that asked for the
		// logout.
		assertEquals(MyService.connection.getUser(), JivePropertiesManager.getProperty(logout, "logout"));
		other.disconnect();
	}

	@Test
	public void logoutFromAnotherDeviceSignsThisOneOut() throws Exception {
		String number = TestSupport.number("15557");
		TestSupport.signIn(number);
		XMPPConnection other = TestSupport.peer(number);
		// Sends this device's own logout notice to the account's other devices.
		Common.logOutFromAllDevices(context);
		// a message after this device's own logout notice: once it is stored, the notice was passed
		Message later = new Message(jid(number), Message.Type.chat);
		later.setBody(Common.EncryptText("later"));
		other.sendPacket(later);
		TestSupport.waitFor(() -> new MessageDataSource(context).checkMsgId(later.getPacketID()) == 1);
		// The device's own notice did not sign it out, because the user setting still holds its
		// jid.
		assertEquals(jid(number), Common.getSetting(context, "user", ""));

		Message logout = new Message(jid(number), Message.Type.chat);
		JivePropertiesManager.addProperty(logout, "NoChatMessage", "NoChatMessage");
		// Naming the other device's jid marks the notice as coming from elsewhere, which signs
		// this device out.
		JivePropertiesManager.addProperty(logout, "logout", other.getUser());
		other.sendPacket(logout);
		// A one-element array lets the lambda hand the started intent back out, since captured
		// locals must be effectively final.
		Intent[] signUp = new Intent[1];
		TestSupport.waitFor(() -> (signUp[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(SignUp0Activity.class.getName(), signUp[0].getComponent().getClassName());
		// Signed out: the shared connection is dropped and the stored user is emptied.
		assertEquals(null, MyService.connection);
		assertEquals("", Common.getSetting(context, "user", ""));
		other.disconnect();
	}

	@Test
	public void qrCodeHoldsTheUsersJid() throws Exception {
		// The stored user carries the resource "/app".
		Common.setSetting(context, "user", jid(me) + "/app");
		MyQRCodeActivity screen = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
		Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		// The code is read as a square whose side is its width.
		int size = code.getWidth();
		int[] pixels = new int[size * size];
		code.getPixels(pixels, 0, size, 0, 0, size, size);
		// The decoded text is the bare jid, so the "/app" resource is not part of the code.
		assertEquals(jid(me), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(size, size, pixels)))).getText());
	}

	/** The backend has every user on the unpaid plan: its features lead to the upgrade, here and in the chat. */
	@Test
	public void planUpgradeOpensTheStoreAndStaysUnpaid() throws Exception {
		// A US number with country code 1; the FillUserInfo call creates its backend user before
		// the app enters the number.
		String number = "1" + TestSupport.usNumber();
		TestSupport.soap("FillUserInfo", "<JData>{\"jid\":\"" + jid(number) + "\",\"username\":\"" + number + "\"}</JData>");
		// enterNumber takes the national part, so the leading 1 is cut off.
		TestSupport.enterNumber(number.substring(1));
		// The backend's plan 0 is stored as is, and each paid feature below leads to the upgrade
		// screen.
		assertEquals("0", Common.getSetting(context, "planType", ""));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("jid", jid(me))).setup().get();
		// Chat lock is a paid feature.
		shadowOf(chat).clickMenuItem(R.id.chat_lock);
		assertEquals(UpgradePlanActivity.class.getName(), started(chat));

		ProfileSettingActivity hub = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
		hub.findViewById(R.id.rel_chatSetting).performClick();
		Intent upgrade = shadowOf(hub).getNextStartedActivity();
		assertEquals(UpgradePlanActivity.class.getName(), upgrade.getComponent().getClassName());
		UpgradePlanActivity screen = Robolectric.buildActivity(UpgradePlanActivity.class, upgrade).setup().get();
		click(screen, "Upgrade");
		Intent store = shadowOf(screen).getNextStartedActivity();
		// Upgrade only opens the store listing for this package, and the plan stays "0"
		// afterwards.
		assertEquals(Uri.parse("market://details?id=com.bravedex.birdsbeep"), store.getData());
		assertEquals("0", Common.getSetting(context, "planType", ""));
		hub.findViewById(R.id.rel_chatPass).performClick();
		// The chat password setting is gated as well.
		assertEquals(UpgradePlanActivity.class.getName(), started(hub));
	}
}
