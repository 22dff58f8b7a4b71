/*
 * Checks the main screen's side menu: each row opens its screen with the matching title, and the
 * credits, how-to-use and feedback screens show service data, stored data or what they sent.
 */
package com.ph.sms.text101;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	/** Taps a row of the side menu and returns what the content frame then holds. */
	static Fragment open(FragmentChangeActivity main, int row) {
		// The menu lives in menu_frame, the screens in content_frame of the same activity.
		ListFragment menu = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		menu.getListView().performItemClick(null, row, row);
		// Runs the fragment transaction that switchContent committed, so the content frame holds
		// the new screen.
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void eachMenuRowOpensItsScreen() throws Exception {
		FragmentChangeActivity main = register("Juan");
		// Titles come from the sidemenu array, in the same order as the menu rows.
		String[] titles = main.getResources().getStringArray(R.array.sidemenu);
		// Row 1 is Compose, which starts an activity; Settings here is this package's class, as
		// android.provider.Settings is not imported.
		Class<?>[] screens = { Home.class, null, NoOutboundFrag.class, GetCredits.class, Settings.class, Feedback.class };

		for (int row = 0; row < titles.length; row++) {
			Fragment shown = open(main, row);
			if (screens[row] == null) {
				// The content frame keeps its screen, so only the started activity is checked.
				next(main, ConversationFrag.class);
			} else {
				assertEquals(screens[row], shown.getClass());
				assertEquals(titles[row], main.getTitle());
			}
		}
	}

	@Test
	public void getCreditsShowsTheServiceBalance() throws Exception {
		FragmentChangeActivity main = register("Juan");
		// Blanked so the wait below can pass only on a fresh answer from the service.
		prefs().edit().putString("credits", "").commit();

		View screen = open(main, 3).getView();
		waitFor(() -> text(screen, R.id.txtno).equals("3"));
		assertEquals("3", prefs().getString("credits", ""));
		// The progress bar is hidden once the answer is shown.
		assertEquals(View.GONE, screen.findViewById(R.id.pbar).getVisibility());
		assertEquals("credits " + DEVICE_ID, service.log.get(1));

		// a service out of reach says so, and the stored credits stay
		System.setProperty("text101.server", "http://127.0.0.1:1");
		// Opening the row again starts a new task against the unreachable address.
		open(main, 3);
		waitFor(() -> ComposeTest.dialogMessage().startsWith("Internet connection was lost."));
		assertEquals("3", prefs().getString("credits", ""));
	}

	@Test
	public void howToUseShowsInstructionsAndName() throws Exception {
		// Row 4 is the how-to-use screen, which shows the registered name.
		View screen = open(register("Juan"), 4).getView();
		assertEquals("Juan", text(screen, R.id.txtUserName));
		assertTrue(text(screen, R.id.txtInstructions).contains("requires internet connection"));
	}

	@Test
	public void feedbackReachesTheService() throws Exception {
		View screen = open(register("Juan"), 5).getView();
		EditText subject = (EditText) screen.findViewById(R.id.txtSubject);
		EditText message = (EditText) screen.findViewById(R.id.txtMessage);

		// Only the message is filled, so the form stops at the toast.
		message.setText("Works well");
		screen.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Empty fields", ShadowToast.getTextOfLatestToast());

		subject.setText("Great app");
		screen.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Thank you for your Feedback!!", ShadowToast.getTextOfLatestToast());
		// Both fields are cleared at once, before the service has answered.
		assertEquals("", subject.getText().toString());
		assertEquals("", message.getText().toString());
		// The request runs in the background, so the log is polled until it grows to two lines.
		waitFor(() -> service.log.size() == 2);
		assertEquals("feedback " + DEVICE_ID + ": Great app / Works well", service.log.get(1));
	}
}
