/*
 * Shows the settings screen: fixed HTML usage instructions and the sender name saved under the
 * "userName" preference. OutboundMessageFragInflater prefixes that same name to each sent message.
 * The views are filled in onActivityCreated because getView() returns the layout only after
 * onCreateView has run.
 */
package com.ph.sms.text101;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Settings extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.settings, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TextView txtName = (TextView) getView().findViewById(R.id.txtUserName);
		TextView txtIns = (TextView)getView().findViewById(R.id.txtInstructions);
		// Html.fromHtml turns the paragraph, italic and bold tags into styled text for the
		// TextView.
		txtIns.setText(Html.fromHtml("<p>This Application requires internet connection.</p>" +
						"<p>With this app, you can ONLY send SMS but NOT receive.</p>" +
						"<p>You are entitled for three (3) SMS to Philippines daily for free. This Three (3) SMS Credits expires every 12 midnight</p>" +
						"<p>To get additional SMS credits, click 'Get Credits' and you will be given the following options </p>" +
						"<p>(1) Share us on Facebook and get 2 SMS Credits. You are only allowed one (1) Facebook share per day.</p>" +
						"<p>(2) Follow the catalogue that will be shown on the screen. You will be given X amount of SMS credits upon viewing the video Ad.</p>" +
						"<p><i>Note: There might be delays in awarding SMS credits but it'll surely come. Credits earned from ads have no expiration.</i></p>" +
						"<p><b>WARRNING: FRAUDULENT USER WILL BE BLOCKED FROM USING THE SERVICE.</b></p>"));

		// Shows an empty string when no name has been saved.
		txtName.setText(PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext())
				.getString("userName", "")
				);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
