/*
 * Stores text messages between the signed-in user A and B and opens the chat with B. It then
 * checks search, deletion through select mode and hiding against both ChatActivity's static lists
 * and the message table.
 */
package com.bravedex.birdsbeep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.util.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Searching a chat, deleting ticked messages and hiding the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatToolsTest {

	static final String A = TestSupport.jid(TestSupport.number("15554")), B = TestSupport.jid(TestSupport.number("15554"));
	final Context context = RuntimeEnvironment.getApplication();
	MessageDataSource messages;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		Common.setSetting(context, "user", A);
		messages = new MessageDataSource(context);
	}

	/**
	 * The 2 ms pause gives each row its own timestamp, so rows keep the order of the calls.
	 * deleteRow's index relies on that order.
	 */
	private void store(String from, String to, String text, String id) throws InterruptedException {
		messages.createMessage(to, from, text, id, "1", "" + System.currentTimeMillis(), "text", "", "", "0", "", "0", "", "", "");
		Thread.sleep(2);
	}

	/** The chat's row at index selected through the menu, and deleted. */
	private static void deleteRow(ChatActivity chat, int index) {
		shadowOf(chat).clickMenuItem(R.id.chat_select);
		// Idling the main looper lets the list lay out its rows in select mode before a row's
		// checkbox is looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ChatActivity.listView.getChildAt(index).findViewById(R.id.chk_listItem).performClick();
		chat.deleteSelected(null);
	}

	@Test
	public void searchDeleteAndHide() throws Exception {
		store(B, A, "Apple pie", "m1");
		store(A, B, "banana", "m2");
		store(B, A, "apple juice", "m3");
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("jid", B)).setup();
		ChatActivity chat = controller.get();
		// Opening the chat marks B's incoming message m1 as read.
		assertEquals(3, ChatActivity.cAdapter.getCount());
		assertEquals("1", messages.getValue("isread", "m1"));

		shadowOf(chat).clickMenuItem(R.id.chat_search);
		EditText search = (EditText) chat.findViewById(R.id.chatSearch);
		assertEquals(View.VISIBLE, search.getVisibility());
		// The filter ignores case: "apple" matches both Apple pie and apple juice. Clearing it
		// brings back all three. The count is awaited because filtering finishes after setText
		// returns.
		search.setText("apple");
		TestSupport.waitFor(() -> ChatActivity.cAdapter.getCount() == 2);
		search.setText("");
		TestSupport.waitFor(() -> ChatActivity.cAdapter.getCount() == 3);

		// Row 1 is banana (m2), the middle message. Deleting it removes it from the list and the
		// table and empties the tick list.
		deleteRow(chat, 1);
		assertEquals(2, ChatActivity.msgList.size());
		assertEquals("", messages.selectMessage("m2"));
		assertEquals(0, ChatActivity.delete_item_list.size());

		// hidden: the chat starts empty, the rows stay, later messages show
		shadowOf(chat).clickMenuItem(R.id.chat_hide);
		assertEquals(0, ChatActivity.msgList.size());
		assertEquals("apple juice", messages.selectMessage("m3"));
		// The pause puts m4's timestamp after the moment of hiding. m4 is then the only message
		// the resume reloads.
		Thread.sleep(2);
		store(B, A, "after", "m4");
		controller.pause().resume();
		assertEquals(1, ChatActivity.msgList.size());
		assertEquals("after", ChatActivity.msgList.get(0).get("msg"));
	}

	@Test
	public void aSharedVideoIsDeletedLikeAnyMessage() throws Exception {
		// A youtube message, whose text is a watch link with a $-joined suffix, goes through the
		// same select-and-delete path.
		messages.createMessage(A, B, "https://www.youtube.com/watch?v=a1$Blues", "y1", "1", "" + System.currentTimeMillis(),
				"youtube", "", "", "0", "", "0", "", "", "");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("jid", B)).setup().get();
		deleteRow(chat, 0);
		assertEquals(0, ChatActivity.msgList.size());
		assertEquals("", messages.selectMessage("y1"));
	}
}
