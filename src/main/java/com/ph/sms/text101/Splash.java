/*
 * Decides on launch whether registration is needed, by whether a user name is stored; the register
 * button stores the name and device id, then TaskRegUser asks the service, and openMain follows
 * only after its answer is handled.
 */
package com.ph.sms.text101;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Launcher. The first run asks for the user's name and registers the device with the service;
 * later runs go to the main screen at once.
 */
public class Splash extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String userName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getString("userName", "");
		// A stored name means registration already ran, so the layout is never set and the
		// activity finishes at once.
		if (!userName.equals("")) {
			openMain();
			return;
		}
		setContentView(R.layout.splash);
	}

	/**
	 * Runs when the register button is pressed, as the tests show.
	 */
	public void register(View view) {
		EditText txtName = (EditText) findViewById(R.id.txtName);
		String sName = txtName.getText().toString().trim();

		// The trim above makes a name of only spaces count as empty, so nothing is stored for it.
		if (sName.equals("")) {
			Toast.makeText(Splash.this, "Empty fields", Toast.LENGTH_LONG).show();
		} else {
			// the same id that sending a message gives the service
			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			// Stored before the request is sent, so later launches skip this screen whatever the
			// service answers.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			editor.putString("userName", sName);
			editor.putString("deviceId", deviceId);
			editor.commit();

			// the main screen opens once the credits are stored
			new TaskRegUser(Splash.this) {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					openMain();
				}
			}.execute(sName, deviceId);
		}
	}

	/**
	 * Starts AppService and the main screen, then finishes so Back does not come back here.
	 */
	private void openMain() {
		startService(new Intent(this, AppService.class));
		startActivity(new Intent(this, FragmentChangeActivity.class));
		finish();
	}
}
