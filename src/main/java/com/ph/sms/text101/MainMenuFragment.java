/*
 * Builds a side menu of six fixed entries and sends each tap to a content screen.
 * onActivityCreated fills a SampleAdapter with SampleItem label and icon pairs, and
 * onListItemClick maps the tapped position to a fragment and title. switchFragment then hands
 * these to the hosting FragmentChangeActivity. Home and Outbox reset the shared preference
 * "out_id" to -1 first. Compose starts a separate activity instead, so no fragment switch happens
 * for it.
 */
package com.ph.sms.text101;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class MainMenuFragment extends ListFragment {
	FragmentChangeActivity fc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getResources().getStringArray(R.array.sidemenu);

		SampleAdapter adapter = new SampleAdapter(getActivity());

		// The order of these adds sets the list positions that the switch in onListItemClick
		// relies on, so a reorder here must be mirrored there.
		adapter.add(new SampleItem("Home", R.drawable.ic_launcher));
		adapter.add(new SampleItem("Compose", R.drawable.ic_action_chat));
		adapter.add(new SampleItem("Outbox", R.drawable.ic_action_read));
		adapter.add(new SampleItem("Get SMS Credits", R.drawable.coins));
		adapter.add(new SampleItem("How to use", R.drawable.ic_action_storage));
		adapter.add(new SampleItem("Feedback", R.drawable.ic_action_edit));
		setListAdapter(adapter);

	}

	private class SampleItem {
		public String tag;
		public int iconRes;

		public SampleItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		Fragment newContent = null;
		String sTitle = "";
		// Positions 0 to 5 follow the add order above; any other position leaves newContent null
		// and nothing is switched.
		switch (position) {
		case 0:
			SharedPreferences saved_values = PreferenceManager
					.getDefaultSharedPreferences(getActivity().getApplicationContext());
			SharedPreferences.Editor editor = saved_values.edit();
			// Resetting out_id to -1 clears any outbound record that was selected earlier, since
			// the outbound list stores the tapped record's id under this key.
			editor.putLong("out_id", -1);
			editor.commit();
			newContent = new Home();
			sTitle = "Home";
			break;
		case 1:
			sTitle = "Compose";
			
			Intent intent = new Intent(getActivity(), ConversationFrag.class);
			intent.putExtra("frag", sTitle);
	        startActivity(intent);
			
			break;
		case 2:
			 SharedPreferences saved_values1 = PreferenceManager
					.getDefaultSharedPreferences(getActivity().getApplicationContext());
			 
			 newContent = new OutboundListFragInflater();
			 SharedPreferences.Editor editor1 = saved_values1.edit();
			 editor1.putLong("out_id", -1);
			 // Outbox also sets isToggle to true alongside the out_id reset before its list
			 // fragment is shown.
			 editor1.putBoolean("isToggle", true);
			 editor1.commit();
			 sTitle = "Outbox";
			break;
		case 3:
			newContent = new GetCredits();
			sTitle = "Get SMS Credits";
			break;
		case 4:
			newContent = new Settings();
			sTitle = "How to use";

			break;
		case 5:
			newContent = new Feedback();
			sTitle = "Feedback";
			break;
		}

		// Only Compose reaches here with newContent still null, because it opened an activity
		// instead.
		if (newContent != null) {
			switchFragment(newContent, sTitle);
		}
		
	}

	/**
	 * Does nothing when the fragment is detached or the host activity is not a
	 * FragmentChangeActivity.
	 */
	private void switchFragment(Fragment fragment, String sTitle) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof FragmentChangeActivity) {
			FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
			fca.switchContent(fragment, sTitle);
		}
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout rather than
			// using a default text view.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; only a missing one is inflated, and icon, title and
			// background are then set either way.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row, null);
			}

			ImageView icon = (ImageView) convertView
					.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView
					.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);

			// Every row gets the same orange background, regardless of position.
			convertView.setBackgroundColor(getResources().getColor(
					R.color.orange));

			return convertView;
		}

	}
}
