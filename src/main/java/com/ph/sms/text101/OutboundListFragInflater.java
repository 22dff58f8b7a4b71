/*
 * Lists stored outbound contacts and lets the user open or delete one. loadOutAdapter reads every
 * record through OutboundDBTask into outItem rows, or replaces this screen with NoOutboundFrag
 * when there are none. Tapping a row saves its id as "out_id" in default shared preferences, then
 * switches to OutboundMessageFragInflater with the contact name as title. A long press asks for
 * confirmation, deletes that record by id and reloads the list.
 */
package com.ph.sms.text101;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class OutboundListFragInflater extends ListFragment {
	/**
	 * Holds the long-pressed item so the dialog's yes handler, which runs later, knows which
	 * record to delete.
	 */
	outItem o;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.graylist, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadOutAdapter();
		
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos , long id) 
	           {
                 final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                 o = (outItem) parent.getItemAtPosition(pos);
                 
                 builder.setMessage("Delete item?")
                        .setCancelable(false)
                        .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) { 
                                   // Action for 'Yes' Button
                            	
                            	OutboundDBTask ot = new OutboundDBTask(getActivity());
								// Only the id matters for deletion, since deleteOutbound deletes
								// by getId alone; name and mobile are copied for completeness.
								Outbound outbound = new Outbound();
								outbound.setId(o.id);
								outbound.setName(o.tag);
								outbound.setMobile(o.number);
								ot.deleteOutbound(outbound);
								// Reloading after the last record is deleted makes loadOutAdapter
								// switch to NoOutboundFrag.
								loadOutAdapter();
                            }
                        })
                        .setNegativeButton("no", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                     // Action for 'NO' Button
                            	
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
                
                // Returning true consumes the long press, so it is not also treated as a normal
                // click.
                return true;
	           }
	        });
		
	}
	
	private void loadOutAdapter() {
		SampleAdapter adapter = new SampleAdapter(getActivity());

		OutboundDBTask ot = new OutboundDBTask(getActivity());
		List<Outbound> outList = ot.getAllOutbound();
		
		// An empty list also results when getAllOutbound hit an error, because that method
		// swallows exceptions.
		if (!outList.isEmpty()) {
			
				for (Outbound outboundcontent : outList) {
					adapter.add(new outItem(outboundcontent.getName(),
							outboundcontent.getMobile(),R.drawable.ic_action_person,
							outboundcontent.getId()));
				}
				
				setListAdapter(adapter);
			
		} else {
			Fragment newContent = new NoOutboundFrag();
			switchFragment(newContent, "Outbox");
		}
	}
	
	public void OnLongClickListener(ListView lv, View v, int position, long id) {
		
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {

		outItem o = (outItem) lv.getItemAtPosition(position);

		SharedPreferences saved_values = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext());
		
		SharedPreferences.Editor editor = saved_values.edit();
		// The selected id reaches the message screen only through this preference, so it must be
		// committed before the switch below.
		editor.putLong("out_id", o.id);
		editor.commit();
		
		Fragment newContent = new OutboundMessageFragInflater();
		switchFragment(newContent, o.tag);
	}


	private void switchFragment(Fragment fragment, String title) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof FragmentChangeActivity) {
			FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
			fca.switchContent(fragment, title);
		}
	}

	public class SampleAdapter extends ArrayAdapter<outItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.outboundrow, null);
			}

			// Alternating selectors stripe the rows, for example rows 0 and 2 use
			// alternateselector1 and rows 1 and 3 use alternateselector2.
			if(position % 2 == 0){
				convertView.setBackgroundResource(R.drawable.alternateselector1);
			} else {
				convertView.setBackgroundResource(R.drawable.alternateselector2);		
			}

			ImageView icon = (ImageView) convertView
					.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);

			TextView name = (TextView) convertView
					.findViewById(R.id.row_name);
			TextView number = (TextView) convertView
					.findViewById(R.id.row_number);

			name.setText(getItem(position).tag);
			number.setText(getItem(position).number);
			return convertView;
		}

	}
	
	/**
	 * One list row: id is the outbound record id used for deletion and selection, tag is the
	 * contact name and number is the mobile shown under it.
	 */
	private class outItem {
		public long id;
		public String tag;
		public String number;
		public int iconRes;

		public outItem(String tag, String number, int iconRes, long id) {
			
			this.id = id;
			this.tag = tag;
			this.number = number;
			this.iconRes = iconRes;
		}
	}
	

}
