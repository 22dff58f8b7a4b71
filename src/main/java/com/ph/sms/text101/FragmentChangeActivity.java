/*
 * Holds the side menu and a content frame, and swaps screens into that frame through
 * switchContent, which replaces the fragment and sets the window title together; a fresh start
 * opens Home.
 */
package com.ph.sms.text101;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Main screen: the side menu (MainMenuFragment) beside a content frame, which opens on Home.
 */
public class FragmentChangeActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Only on a fresh start: after a recreate the fragment manager restores the shown screen
		// itself, and adding Home again would cover it.
		if (savedInstanceState == null) {
			switchContent(new Home(), "Home");
		}
	}

	/**
	 * The replace transaction is committed asynchronously, so the new fragment appears only after
	 * the main looper runs it.
	 */
	public void switchContent(Fragment fragment, String title) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		setTitle(title);
	}
}
