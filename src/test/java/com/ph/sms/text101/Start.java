/*
 * Launches the Splash activity through a launcher intent while a local web service is already
 * listening, then prints the title and every visible text view. The server address and a new
 * ANDROID_ID are set first because setup() runs the activity's create-to-resume steps straight
 * away.
 */
package com.ph.sms.text101;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import text101.WebService;

/**
 * Starts the app as its launcher does, in Robolectric (its host here), against the web service
 * stand-in on loopback, and prints what the first screen shows: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Port 0 binds any free port, and url() then gives the port actually chosen.
		WebService service = new WebService(0);
		System.setProperty("text101.server", service.url());
		// Sixteen hex digits of a random UUID with the dashes dropped, so each run has a new
		// device id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().replace("-", "").substring(0, 16));

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), Splash.class);
		Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();

		System.out.println("== " + splash.getTitle() + " ==");
		print(splash.getWindow().getDecorView());
		service.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text prints the hint in brackets, so a blank field with hint To shows as
			// "EditText: [To]", and a field with no hint shows "[null]".
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println(view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
