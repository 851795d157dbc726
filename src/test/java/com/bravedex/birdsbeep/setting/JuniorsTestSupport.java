package com.bravedex.birdsbeep.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Numbers, XMPP users and backend calls for the juniors and import tests (issue 9). */
final class JuniorsTestSupport {

	private static final AtomicInteger next = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 1000000) * 100);

	/** A number of this run's own: 15559 and eight digits (the second of the run, a counter). */
	static String newNumber() {
		return String.format("15559%08d", next.incrementAndGet() % 100000000);
	}

	static String jid(String number) {
		return number + "@" + ConstantsData.domain;
	}

	/** The number's XMPP account (user = password = the number), registered if new, logged in. */
	static XMPPTCPConnection login(String number) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", ConstantsData.xmppPort, ConstantsData.domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.connect();
		try {
			AccountManager.getInstance(connection).createAccount(number, number);
		} catch (Exception alreadyThere) {
		}
		connection.login(number, number);
		return connection;
	}

	/** Logs the number in as the app's own connection, as MyService does after sign-up. */
	static XMPPTCPConnection connectApp(String number) throws Exception {
		XMPPTCPConnection connection = login(number);
		MyService.connection = connection;
		return connection;
	}

	/** Posts a SOAP-like body to the backend function, as the app does; returns the answer. */
	static String post(String fn, String body) {
		return postTo(ConstantsData.MyService_svc + fn, "text/xml", "<" + fn + " xmlns=\"http://tempuri.org/\">" + body + "</" + fn + ">");
	}

	static String postTo(String url, String type, String body) {
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-type", type);
			httpPost.setEntity(new StringEntity(body, "UTF-8"));
			return EntityUtils.toString(new DefaultHttpClient().execute(httpPost).getEntity());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String get(String url) {
		try {
			return EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Registers the number with the backend and one device of it, as sign-up does (issue 3). */
	static void signUp(String number, String deviceIdentifier, String deviceName) {
		post("FillUserInfo", "<JData>{\"jid\":\"" + jid(number) + "\",\"username\":\"" + number + "\"}</JData>"
				+ "<DeviceRegID>reg" + deviceIdentifier + "</DeviceRegID><DeviceType>ANDROID</DeviceType>"
				+ "<DeviceIdentifier>" + deviceIdentifier + "</DeviceIdentifier><DeviceName>" + deviceName + "</DeviceName>");
	}

	/** The parent's request for the junior, as a parent's invite leaves it ("0", waiting). */
	static void request(String parent, String junior) {
		post("InviteNonBBJunior", "<ParentJID>" + jid(parent) + "</ParentJID><JrJid>" + jid(junior) + "</JrJid><Subscribe>0</Subscribe>");
	}

	/** The junior's answer to the parent's request: "1" accepts, "2" declines. */
	static void answer(String parent, String junior, String subscribe) {
		post("ApproveRequest", "<ParentJID>" + jid(parent) + "</ParentJID><JrJid>" + jid(junior) + "</JrJid><Subscribe>" + subscribe + "</Subscribe>");
	}

	/** Clicks the button of the alert (not progress) dialog on screen, once it shows. */
	static void clickDialog(int button) throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	private JuniorsTestSupport() {
	}
}
