/*
 * Shows the stored user name and credit count from default shared preferences; registration and
 * the credit tasks write those values, and this screen only reads them.
 */
package com.ph.sms.text101;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Landing screen: the user's name and the credits last stored.
 */
public class Home extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.home, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Read each time the fragment's activity is created, so coming back to Home shows the
		// values stored last.
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// "0" when no credit count has been stored yet, such as before registration's answer
		// arrives.
		String credits = mPrefs.getString("credits", "0");
		// 123456 is the service's "not enough credits"
		if (credits.trim().equalsIgnoreCase("123456")) {
			credits = "0";
		}

		((TextView) getView().findViewById(R.id.txtUserName)).setText(mPrefs.getString("userName", ""));
		((TextView) getView().findViewById(R.id.txtno)).setText(credits);
	}
}
