package com.bravedex.birdsbeep.setting;

import static com.bravedex.birdsbeep.TestSupport.jid;
import static com.bravedex.birdsbeep.TestSupport.soap;
import static com.bravedex.birdsbeep.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowDialog;

/** The backend's junior requests and dialogs, for the juniors and import tests. */
final class JuniorsTestSupport {

	/** Registers the number with the backend and one device of it, as sign-up does. */
	static void signUp(String number, String deviceIdentifier, String deviceName) throws Exception {
		// The device registration id is "reg" plus the identifier, e.g. "regj1".
		soap("FillUserInfo", "<JData>{\"jid\":\"" + jid(number) + "\",\"username\":\"" + number + "\"}</JData>"
				+ "<DeviceRegID>reg" + deviceIdentifier + "</DeviceRegID><DeviceType>ANDROID</DeviceType>"
				+ "<DeviceIdentifier>" + deviceIdentifier + "</DeviceIdentifier><DeviceName>" + deviceName + "</DeviceName>");
	}

	/** The parent's request for the junior, as a parent's invite leaves it ("0", waiting). */
	static void request(String parent, String junior) throws Exception {
		// Subscribe "0" is the waiting state that the juniors list and the invitation screen read.
		soap("InviteNonBBJunior", "<ParentJID>" + jid(parent) + "</ParentJID><JrJid>" + jid(junior) + "</JrJid><Subscribe>0</Subscribe>");
	}

	/** The junior's answer to the parent's request: "1" accepts, "2" declines. */
	static void answer(String parent, String junior, String subscribe) throws Exception {
		soap("ApproveRequest", "<ParentJID>" + jid(parent) + "</ParentJID><JrJid>" + jid(junior) + "</JrJid><Subscribe>" + subscribe + "</Subscribe>");
	}

	/** Clicks the button of the alert (not progress) dialog on screen, once it shows. */
	static void clickDialog(int button) throws Exception {
		// ProgressDialog is itself an AlertDialog, so it is ruled out by name; otherwise a loading
		// spinner could be taken for the prompt.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Runs what the click posted to the main thread before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Static helpers only; never instantiated.
	 */
	private JuniorsTestSupport() {
	}
}
