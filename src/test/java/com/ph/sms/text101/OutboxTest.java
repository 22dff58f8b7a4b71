/*
 * Covers the outbox list and a recipient's message list: ordering, rows rendered through the list
 * adapters, deleting after a confirmation dialog, sending from the conversation, and matching a
 * recipient by the last seven digits of a number.
 */
package com.ph.sms.text101;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class OutboxTest extends AppTest {

	/** Long-presses a row and answers "yes" to "Delete item?". */
	static void delete(ListView list, int row) {
		// Calls the long-click listener directly, as a long press on that row would.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete item?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any fragment change posted by the deletion, such as the empty outbox screen.
		ShadowLooper.idleMainLooper();
	}

	static String rowText(ListView list, int row, int id) {
		// Renders the row through the list's adapter so its text can be read without scrolling.
		return MainScreenTest.text(list.getAdapter().getView(row, null, list), id);
	}

	@Test
	public void outboxListsNewestFirstAndDeletes() throws Exception {
		FragmentChangeActivity main = register("Juan");
		OutboundDBTask outbox = new OutboundDBTask(main);
		// Added in this order, so the second entry is newest and lists first.
		outbox.addOutbound("Ana", "09171112222");
		outbox.addOutbound("Ben", "09183334444");

		ListView list = ((ListFragment) MainScreenTest.open(main, 2)).getListView();
		assertEquals(2, list.getCount());
		assertEquals("Ben", rowText(list, 0, R.id.row_name));
		assertEquals("09171112222", rowText(list, 1, R.id.row_number));
		// The cursor sees the same two rows the list shows.
		Cursor cursor = outbox.getOutboundCursor();
		assertEquals(2, cursor.getCount());
		cursor.close();
		outbox.close();

		delete(list, 0);
		assertEquals(1, list.getCount());
		assertEquals("Ana", rowText(list, 0, R.id.row_name));

		delete(list, 0);
		// Deleting the last row replaces the list with the empty outbox screen.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NoOutboundFrag);
		assertTrue(outbox.getAllOutbound().isEmpty());
	}

	@Test
	public void conversationListsRepliesAndDeletes() throws Exception {
		FragmentChangeActivity main = register("Juan");
		// The first recipient gets a message with a date; the second gets one with an empty date.
		long ana = new OutboundDBTask(main).addOutbound("Ana", "09171112222").getId();
		new MessageDBTask(main).addMessage(ana, "Juan: Hi", "Dec 1, 2026");
		new MessageDBTask(main).addMessage(new OutboundDBTask(main).addOutbound("Ben", "09183334444").getId(), "Juan: Yo", "");

		ListView outbox = ((ListFragment) MainScreenTest.open(main, 2)).getListView();
		// Row 1 is the first recipient, because the newest lists first.
		outbox.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("Ana", main.getTitle());
		// The opened recipient's id is kept in "out_id" for the conversation screen.
		assertEquals(ana, prefs().getLong("out_id", -1));
		View screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		ListView messages = (ListView) screen.findViewById(R.id.listConv);
		assertEquals(1, messages.getCount());
		assertEquals("Dec 1, 2026", rowText(messages, 0, R.id.row_date));

		// Nothing is typed yet, so the send stops at the toast.
		screen.findViewById(R.id.btnSend).performClick();
		assertEquals("Empty fields", ShadowToast.getTextOfLatestToast());

		// The field lives in the fragment inside main, so it is found from the activity.
		type(main, R.id.txtMessage, "See you");
		screen.findViewById(R.id.btnSend).performClick();
		assertEquals("sent " + DEVICE_ID + " to 09171112222: Juan: See you", service.log.get(1));
		// The credits drop from "3" to "2" after one send.
		assertEquals("2", prefs().getString("credits", ""));
		assertEquals(2, messages.getCount());
		assertEquals("Juan: See you", rowText(messages, 1, R.id.row_message));

		System.setProperty("text101.server", "http://127.0.0.1:1");
		type(main, R.id.txtMessage, "Lost");
		// A send that cannot reach the service leaves the credits and the message list unchanged.
		screen.findViewById(R.id.btnSend).performClick();
		assertTrue(ComposeTest.dialogMessage().startsWith("Internet connection was lost."));
		assertEquals("2", prefs().getString("credits", ""));
		assertEquals(2, messages.getCount());

		// Deleting row 0 removes the older message and leaves the one just sent.
		delete(messages, 0);
		assertEquals(1, messages.getCount());
		assertEquals("Juan: See you", rowText(messages, 0, R.id.row_message));
	}

	@Test
	public void outboxMatchesTheLastSevenDigits() {
		OutboundDBTask outbox = new OutboundDBTask(org.robolectric.RuntimeEnvironment.getApplication());
		outbox.addOutbound("Ana", "09171234567");
		Outbound asked = new Outbound();

		// Matches the stored "09171234567", as both end in the same seven digits.
		asked.setMobile("+639171234567");
		assertEquals("Ana", outbox.getOutboundbyNumber(asked).get(0).getName());
		asked.setMobile("09177654321");
		assertTrue(outbox.getOutboundbyNumber(asked).isEmpty());
		// Six digits give no match at all.
		asked.setMobile("123456");
		assertTrue(outbox.getOutboundbyNumber(asked).isEmpty());
	}
}
