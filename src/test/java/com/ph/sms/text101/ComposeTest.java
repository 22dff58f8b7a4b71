/*
 * Drives the Compose screen end to end: sending through the local service and checking credits,
 * the dialogs and the outbox and message tables it writes, validating mobile numbers, filling the
 * recipient from a contacts provider, and passing video ad rewards to the service through
 * TaskAdColony.
 */
package com.ph.sms.text101;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyV4VCReward;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ComposeTest extends AppTest {

	/** Opens Compose from the side menu of a registered user. */
	ConversationFrag compose() throws Exception {
		// Registration leaves the stored credits at "3" and puts the first line in the service
		// log.
		FragmentChangeActivity main = register("Juan");
		// Menu row 1 starts the ConversationFrag activity rather than filling the content frame.
		MainScreenTest.open(main, 1);
		return next(main, ConversationFrag.class);
	}

	static void send(ConversationFrag compose, String recipient, String message) {
		type(compose, R.id.txtRecepient, recipient);
		type(compose, R.id.txtMessage, message);
		compose.findViewById(R.id.btnSend).performClick();
	}

	static String dialogMessage() {
		// Reads the message of the dialog shown most recently, whichever screen opened it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void sendKeepsRecipientOnceLogsMessageAndStoresCredits() throws Exception {
		ConversationFrag compose = compose();
		type(compose, R.id.txtMessage, "Hello");
		assertEquals("115", ((TextView) compose.findViewById(R.id.txtMsgCounter)).getText().toString());

		// The dash and spaces are dropped before sending, as the logged "09171234567" shows.
		send(compose, "0917-123 4567", "Hello");
		assertTrue(compose.isFinishing());
		// One send takes the credits from "3" to "2", the count the service answered.
		assertEquals("2", prefs().getString("credits", ""));
		// Index 1 because index 0 holds the registration.
		assertEquals("sent " + DEVICE_ID + " to 09171234567: Juan: Hello", service.log.get(1));

		// A second Compose screen; "+63…" and "0…" forms of one number must land on the same
		// outbox row.
		ConversationFrag again = Robolectric.buildActivity(ConversationFrag.class).setup().get();
		send(again, "+639171234567", "Again");
		send(again, "09171234567", "Third");
		send(again, "09171234567", "Fourth");
		// The fourth send goes beyond the credits, so the dialog shows and "123456" is stored,
		// which Home shows as 0.
		assertEquals("You don't have enough credits to send this message.", dialogMessage());
		assertEquals("123456", prefs().getString("credits", ""));

		// a service out of reach sends nothing: no message is logged and the credits stay
		System.setProperty("text101.server", "http://127.0.0.1:1");
		// Nothing listens on port 1 of loopback, so the connection is refused at once.
		send(again, "09171234567", "Lost");
		assertTrue(dialogMessage().startsWith("Internet connection was lost."));
		assertEquals("123456", prefs().getString("credits", ""));

		OutboundDBTask outbox = new OutboundDBTask(again);
		// One recipient holds all three messages that went through: the first, "Again" and
		// "Third", not the fourth or the lost one.
		assertEquals(1, outbox.getAllOutbound().size());
		long id = outbox.getAllOutbound().get(0).getId();
		assertEquals(3, new MessageDBTask(again).getAllMessage(id).size());
		assertEquals("Juan: Hello", new MessageDBTask(again).getAllMessage(id).get(0).getMessage());
	}

	@Test
	public void sendStopsOnEmptyInvalidOrOffline() throws Exception {
		ConversationFrag compose = compose();
		// A message of one space counts as empty and stops at the toast.
		send(compose, "09171234567", " ");
		assertEquals("Empty fields", ShadowToast.getTextOfLatestToast());

		// Starts with 08 and is one digit short, so it fails the mobile check and the service is
		// not asked.
		send(compose, "0817123456", "Hi");
		assertEquals("Invalid recipient.", dialogMessage());

		ConnectivityManager cm = (ConnectivityManager) compose.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the send stops at the offline dialog without a request.
		shadowOf(cm).setActiveNetworkInfo(null);
		send(compose, "09171234567", "Hi");
		assertTrue(dialogMessage().startsWith("Internet connection was lost."));

		assertFalse(compose.isFinishing());
		// Only the registration line is logged, and no outbox row was written by any of the three
		// attempts.
		assertEquals(1, service.log.size());
		assertTrue(new OutboundDBTask(compose).getAllOutbound().isEmpty());
	}

	@Test
	public void isMobileTakesPhilippineNumbers() {
		ConversationFrag compose = Robolectric.buildActivity(ConversationFrag.class).setup().get();
		// Accepted: 09 with nine more digits, the same without the 0 after 63, and with a leading
		// +.
		for (String ok : new String[] { "09171234567", "639171234567", "+639171234567" }) {
			assertTrue(ok, compose.isMobile(ok));
		}
		// Rejected: one digit short, one digit over, an 08 prefix, a leading 1, and another
		// country code.
		for (String bad : new String[] { "0917123456", "+6391712345678", "08171234567", "19171234567", "+449171234567" }) {
			assertFalse(bad, compose.isMobile(bad));
		}
	}

	/** The phone book, as the host has it: contact 1 has one number, contact 2 two. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DATA, ContactsContract.Data.DISPLAY_NAME });
			cursor.addRow(new Object[] { "0917-111 2222", "Ana" });
			// args[0] is the contact id from the picked URI; only id "2" returns a second number.
			if (args[0].equals("2")) {
				cursor.addRow(new Object[] { "0918 333 4444", "Ana" });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactPickerFillsTheRecipient() throws Exception {
		// Must be set up before Compose opens, so its queries go to this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ConversationFrag compose = compose();
		TextView recipient = (TextView) compose.findViewById(R.id.txtRecepient);

		compose.findViewById(R.id.btnContacts).performClick();
		Intent picker = shadowOf(compose).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(compose).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
		// The picked contact has one number, so it fills the field directly with spaces and dash
		// removed.
		assertEquals("09171112222", recipient.getText().toString());

		// Called with a null view, as the button's handler does not need one.
		compose.doLaunchContactPicker(null);
		shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2")));
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose a number", shadowOf(choose).getTitle().toString());
		// Item 1 is the second number the provider returned for contact 2.
		shadowOf(choose).clickOnItem(1);
		assertEquals("09183334444", recipient.getText().toString());

		send(compose, recipient.getText().toString(), "Hi Ana");
		// The recipient's name is taken from the contact, not typed.
		assertEquals("Ana", new OutboundDBTask(compose).getAllOutbound().get(0).getName());
	}

	@Test
	public void videoAdRewardsReachTheService() throws Exception {
		ConversationFrag compose = compose();

		// A reward of 5 on top of the "3" from registration makes the "8" awaited below.
		compose.onAdColonyV4VCReward(new AdColonyV4VCReward(true, "credits", 5));
		compose.onAdColonyAdAttemptFinished(new AdColonyAd(true));
		waitFor(() -> prefs().getString("credits", "").equals("8"));

		compose.onAdColonyAdStarted(new AdColonyAd(false));
		compose.onAdColonyAdAttemptFinished(new AdColonyAd(true));
		// The second ad adds 2, as the service log line confirms, bringing the credits to "10".
		waitFor(() -> prefs().getString("credits", "").equals("10"));
		// Index 2: registration first, then the first award.
		assertEquals("adcolony " + DEVICE_ID + " +2", service.log.get(2));

		// an award that can't reach the service leaves the stored credits
		System.setProperty("text101.server", "http://127.0.0.1:1");
		// Run directly so its null result reaches onPostExecute, which then leaves "10" in place.
		TaskAdColony lost = new TaskAdColony(compose);
		lost.execute(DEVICE_ID, "5");
		waitFor(() -> lost.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("10", prefs().getString("credits", ""));
	}

	@Test
	public void upFromComposeReturnsToTheMenu() throws Exception {
		ConversationFrag compose = compose();
		// Any stored recipient id must be reset by the Up button.
		prefs().edit().putLong("out_id", 4).commit();

		shadowOf(compose).clickMenuItem(android.R.id.home);
		// -1 is what the Up handler leaves, and the screen finishes back to the menu.
		assertEquals(-1, prefs().getLong("out_id", 0));
		assertTrue(compose.isFinishing());
	}
}
