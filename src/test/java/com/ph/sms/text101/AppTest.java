/*
 * Base for the app's tests: before each test it starts a WebService, points the "text101.server"
 * property at it, and sets the device's ANDROID_ID; helpers then drive activities and wait for
 * background tasks, with register walking through Splash as a first run does.
 */
package com.ph.sms.text101;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import text101.WebService;

/** Each test gets its own web service on loopback, with the app's server setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Written as the ANDROID_ID, so Splash stores it and every line of the service log names it.
	 */
	static final String DEVICE_ID = "3f2a9c41d07b5e68";
	/**
	 * A new instance per test, so log indexes start at 0 with that test's first request.
	 */
	WebService service;

	@Before
	public void startService() throws Exception {
		service = new WebService(0);
		// Set before any task runs, since the tasks read this property each time they build a URL.
		System.setProperty("text101.server", service.url());
		// Splash reads this value as the device id during registration.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, DEVICE_ID);
	}

	@After
	public void stopService() {
		service.stop();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds, as background tasks post their results. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Ten seconds in all before the test fails with "timed out".
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			// The sleep gives the background thread time to progress, and idling the main looper
			// then runs any onPostExecute it has posted.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Launches what the activity started last, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next intent that activity started and checks it names the expected class
		// before building that class from it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so its views exist when it is
		// returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Registers through Splash, as a first run does, and opens the main screen it starts. */
	FragmentChangeActivity register(String name) throws InterruptedException {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		type(splash.get(), R.id.txtName, name);
		splash.get().findViewById(R.id.btnRegister).performClick();
		// Splash finishes only in openMain, which runs after the registration answer is handled,
		// so this waits for the service's reply.
		waitFor(() -> splash.get().isFinishing());
		return next(splash.get(), FragmentChangeActivity.class);
	}
}
