/*
 * Shows the credits screen and, once the activity is attached, starts TaskGetCredits with the
 * device id that registration stored in default shared preferences.
 */
package com.ph.sms.text101;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * "Get SMS Credits": asks the service for the device's balance (TaskGetCredits shows it).
 */
public class GetCredits extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.getcredits, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Falls back to an empty id when registration has stored none; the task is started either
		// way.
		String deviceid = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
				.getString("deviceId", "");
		new TaskGetCredits(getActivity()).execute(deviceid);
	}
}
