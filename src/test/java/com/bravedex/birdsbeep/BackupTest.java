/*
 * Exercises the backup screens end to end. A manual backup copies the local database to external
 * storage and uploads it to the test server, and the storage check fails when no mounted state is
 * set. The automatic backup and media download switches keep their state across fresh activity
 * instances. Each test starts from TestSupport.reset(), and server calls are awaited by polling
 * until the progress dialog closes.
 */
package com.bravedex.birdsbeep;

import static com.bravedex.birdsbeep.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.setting.ManageBackUp;
import com.bravedex.birdsbeep.setting.Manage_Auto_Backup;
import com.bravedex.birdsbeep.setting.MediaAutoDownloadActivity;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Backup to the SD card and the server, automatic backup, media auto-download. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void backupGoesToTheSdCardAndTheServer() throws Exception {
		// Backup writes to external storage, so the shadow must report it mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String me = TestSupport.jid(TestSupport.number("15557"));
		// The setting holds the jid with a resource suffix, while the server path below uses only
		// the bare jid in me.
		Common.setSetting(context, "user", me + "/app");
		new UsersDataSource(context).createUser(TestSupport.jid(TestSupport.number("15557")), "Grace", "", "", "0", "0");
		ManageBackUp screen = Robolectric.buildActivity(ManageBackUp.class).setup().get();
		// The switch reveals the radio group holding the local and server choices.
		screen.findViewById(R.id.btn_toggle).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relative_radio).getVisibility());

		screen.findViewById(R.id.local_backup).performClick();
		File backup = new File(Environment.getExternalStorageDirectory(), "birdsbeep/backup/contacts.db");
		// Opened read-only from the copied file to prove the created user row made it into the
		// backup.
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, DatabaseUtils.queryNumEntries(copy, "users", "name = ?", new String[] { "Grace" }));
		copy.close();
		assertEquals("Backup on local", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.server_backup).performClick();
		// The two choices are radio buttons, so picking the server clears the local one.
		assertFalse(((RadioButton) screen.findViewById(R.id.local_backup)).isChecked());
		// The upload runs behind a progress dialog; its closing marks the end of the upload.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		byte[] stored = TestSupport.fetch(ConstantsData.server + "FileUpload/Backup/" + me + "/contacts.db");
		// The server copy must match the SD card file byte for byte.
		assertArrayEquals(Files.readAllBytes(backup.toPath()), stored);
	}

	@Test
	public void backupNeedsTheSdCard() throws Exception {
		// No mounted state is set in this test, so backup() returns false and toasts instead of
		// writing.
		assertFalse(new BackUpSdCard(context, "BirdsBeep").backup());
		assertEquals("SD card is not writable", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoBackupAndMediaDownloadSwitchesAreKept() throws Exception {
		String me = TestSupport.number("15557"), device = "b" + me;
		Common.setSetting(context, "user", TestSupport.jid(me));
		// The same value goes to ImportData as DeviceID below.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		// Stores a profile picture for the number on the test server, giving the profile import
		// something to bring.
		TestSupport.soap("uploadUserImage", "<mobileno>" + me + "</mobileno><data>AAEC</data>");
		Manage_Auto_Backup auto = Robolectric.buildActivity(Manage_Auto_Backup.class).setup().get();
		auto.findViewById(R.id.btn_toggle).performClick();
		assertEquals(View.VISIBLE, auto.findViewById(R.id.Linear_layout1).getVisibility());
		// the contacts and then the profile picture: importing from this device brings both
		for (int toggle : new int[] { R.id.btn_toggle2, R.id.btn_toggle3 }) {
			auto.findViewById(toggle).performClick();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// Asks the server for the import from this device into the same jid; the checks below
		// confirm both the contacts and the picture came across.
		JSONObject imported = new JSONObject(TestSupport.soap("ImportData", "<SourceJid>" + TestSupport.jid(TestSupport.number("15557"))
				+ "</SourceJid><DestinationJid>" + TestSupport.jid(me) + "</DestinationJid><DeviceID>" + device
				+ "</DeviceID><source>0</source>"));
		assertFalse(imported.isNull("BBContacts"));
		assertEquals("1", imported.getString("profileImportResult"));

		auto.findViewById(R.id.btn_toggle1).performClick();
		ToggleButton contacts = (ToggleButton) auto.findViewById(R.id.btn_toggle2);
		assertTrue(contacts.isChecked());
		assertFalse(contacts.isEnabled());
		// A new instance reads the kept state: the panel is still open and btn_toggle4 comes back
		// checked and locked.
		Manage_Auto_Backup again = Robolectric.buildActivity(Manage_Auto_Backup.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.Linear_layout1).getVisibility());
		assertTrue(((ToggleButton) again.findViewById(R.id.btn_toggle4)).isChecked());
		assertFalse(again.findViewById(R.id.btn_toggle4).isEnabled());

		MediaAutoDownloadActivity media = Robolectric.buildActivity(MediaAutoDownloadActivity.class).setup().get();
		// Only the Wi-Fi key changes to "1"; the key auto_video keeps its "0".
		media.findViewById(R.id.tg_video_wifi).performClick();
		assertEquals("1", Common.getSetting(context, "auto_video_wifi", ""));
		assertEquals("0", Common.getSetting(context, "auto_video", "0"));
		// A fresh screen must show the stored switch state.
		media = Robolectric.buildActivity(MediaAutoDownloadActivity.class).setup().get();
		assertTrue(((ToggleButton) media.findViewById(R.id.tg_video_wifi)).isChecked());
	}
}
