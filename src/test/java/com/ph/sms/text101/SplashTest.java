/*
 * Checks Splash: the first run stores the name and device id, registers with the service and opens
 * Home with the answered credits; a blank name stops; a stored name skips straight to the main
 * screen.
 */
package com.ph.sms.text101;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTest {

	@Test
	public void firstRunRegistersAndOpensHome() throws Exception {
		FragmentChangeActivity main = register("Juan");

		assertEquals("Juan", prefs().getString("userName", ""));
		assertEquals(DEVICE_ID, prefs().getString("deviceId", ""));
		// "3" is the credit count the service answers to a new registration.
		assertEquals("3", prefs().getString("credits", ""));
		// openMain starts AppService before the main screen.
		assertEquals(AppService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
		// Registration is the first line the service logs.
		assertEquals("reg " + DEVICE_ID + " as Juan", service.log.get(0));
		assertEquals("Home", main.getTitle());
		assertEquals("3", ((TextView) main.findViewById(R.id.txtno)).getText().toString());
		assertEquals("Juan", ((TextView) main.findViewById(R.id.txtUserName)).getText().toString());
	}

	@Test
	public void emptyNameStays() {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		// Spaces only, which the trim in register reduces to an empty name.
		type(splash.get(), R.id.txtName, "  ");
		splash.get().findViewById(R.id.btnRegister).performClick();

		assertEquals("Empty fields", ShadowToast.getTextOfLatestToast());
		assertFalse(splash.get().isFinishing());
		// Nothing is stored, so the next launch still asks for a name.
		assertEquals("", prefs().getString("userName", ""));
	}

	@Test
	public void laterRunOpensMainAtOnce() {
		// A stored name makes onCreate go to openMain without setting the layout.
		prefs().edit().putString("userName", "Juan").commit();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		// Checks that the main screen was started, with AppService also started.
		next(splash, FragmentChangeActivity.class);
		assertEquals(AppService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
	}
}
