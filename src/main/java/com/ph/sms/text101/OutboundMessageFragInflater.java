/*
 * Shows the message history for the recipient whose id is stored under the "out_id" preference,
 * and sends new messages to that recipient. onActivityCreated sets up the list, a 120-character
 * input with a live remaining-count label, the send button and long-press deletion. Each of these
 * then calls loadMsgAdapter, which rebuilds the list from MessageDBTask. sendit checks the text
 * and the network, prefixes the "userName" preference and sends through sendMessage and
 * TaskSendMessage. It logs the message only when the returned credits string is neither null nor
 * "123456".
 */
package com.ph.sms.text101;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class OutboundMessageFragInflater extends Fragment {

	ListView lv;
	/**
	 * Item picked by the latest long press; the delete confirmation reads it when "yes" is tapped,
	 * so a newer long press replaces it.
	 */
	msgItem m;
	Button btnSend;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_discuss, null);
		return view;
	}

	// tell the fragment not to destroy whenever the activity is rotated or
	// removed in memory
	public OutboundMessageFragInflater() {
		setRetainInstance(true);
	}

	/**
	 * True only when an active network exists and is connected; a null active network counts as
	 * offline.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Non-cancelable dialog whose only button just closes it; shown both before sending and when
	 * sendMessage returns null.
	 */
	public void NoInternetInfo() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage("Internet connection was lost. Please try again "
				+ "later.")
				.setPositiveButton("Ok", dialogClickListener).show();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The list must be found before loadMsgAdapter runs, because that method sets its adapter.
		lv = (ListView) getView().findViewById(R.id.listConv);
		loadMsgAdapter();

		final EditText txtMsg = (EditText) getView().findViewById(
				R.id.txtMessage);
		// The filter stops input beyond 120 characters, so the counter below normally runs from
		// 120 down to 0.
		txtMsg.setFilters(new InputFilter[] { new InputFilter.LengthFilter(120) });
		txtMsg.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				TextView tCount = (TextView) getView().findViewById(
						R.id.txtMsgCounter);
				// Remaining count is 120 minus the current length, clamped at 0; for example, 35
				// typed characters shows 85.
				int icount = 120 - txtMsg.getText().length();
				if (icount < 0) {
					icount = 0;
				}
				tCount.setText(String.valueOf(icount));
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		btnSend = (Button) getView().findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendit();
			}
		});

		// long click on a message item asks to delete it
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {

				// Kept in the field m so the confirm handler, which runs later, can rebuild a
				// Message from it.
				m = ((msgItem) (parent.getItemAtPosition(pos)));
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage("Delete item?")
						.setCancelable(false)
						.setPositiveButton("yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// perform the deletion in the database
										MessageDBTask mt = new MessageDBTask(
												getActivity());
										// Only id, outbound id, text and date are copied;
										// deleteMessage receives this rebuilt Message, not the
										// list item.
										Message msg = new Message();
										msg.setId(m.id);
										msg.setOutboundId(m.outid);
										msg.setMessage(m.msg);
										msg.setDate(m.msgdate);
										mt.deleteMessage(msg);

										// refresh
										loadMsgAdapter();
									}
								});
				builder.setNegativeButton("no",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				// Returning true consumes the long press so no normal item click follows.
				return true;
			}
		});

	}

	/**
	 * Checks run in order: empty text after trimming, then network, then length over 120; the
	 * message is sent only when all three pass.
	 */
	public void sendit() {
		EditText txtMsg = (EditText) getView().findViewById(R.id.txtMessage);
		String sMsg = txtMsg.getText().toString().trim();

		if (sMsg.equals("")) {
			Toast.makeText(getActivity(), "Empty fields", Toast.LENGTH_LONG).show();
		} else {
			if (!isNetworkAvailable()) {
				this.NoInternetInfo();
			} else {
				if (sMsg.length() > 120) {
					Toast.makeText(getActivity(), "Message should only contain up to 120 characters", Toast.LENGTH_LONG).show();
				} else {
					
					txtMsg.setText(""); // clear message

					// sender name stored in shared preference
					String acctName = PreferenceManager
							.getDefaultSharedPreferences(
									getActivity().getApplicationContext()).getString("userName", "");
					
					// current system date
					String currentDateTimeString = DateFormat
							.getDateInstance().format(new Date());

					// open db
					MessageDBTask md = new MessageDBTask(getActivity());

					// use sharced preference since the value is already
					// preselected and stored in shared preference
					long out_id = PreferenceManager
							.getDefaultSharedPreferences(
									getActivity().getApplicationContext())
							.getLong("out_id", -1);

					// retrieve mobile number from outbound db then use it as
					// model
					OutboundDBTask ot = new OutboundDBTask(getActivity());

					// get mobile number of the selected recipient
					String sRcp = ot.GetNumber(out_id).getMobile();

					// add prefix before the actual message
					sMsg = acctName + ": " + sMsg.trim();
					// sendMessage blocks until the task finishes. A null reply (no network, an
					// exception, or no value from the task) shows the no-internet dialog. "123456"
					// shows the credits dialog. Any other reply logs the prefixed text under
					// out_id with today's date.
					String credits = sendMessage(sRcp, sMsg);
					
					if (credits == null) {
						this.NoInternetInfo();
					} else if (credits.equalsIgnoreCase("123456")) {
						this.showErrorDialog("You don't have enough credits to send this message.");
					} else {
						// log message in db
						md.addMessage(out_id, sMsg, currentDateTimeString);
					}
					
					// toggle the soft keyboard
					((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0); 
					
					// Runs on every branch, so the input is emptied and the list reloaded even
					// when nothing was logged.
					txtMsg.setText("");
					// refresh layout
					loadMsgAdapter();
				}
			}
		}
	}

	/**
	 * Returns the task's reply, or null when the network is down or any exception occurs in
	 * execute().get(). The task receives the number, the device's ANDROID_ID and the text, in that
	 * order.
	 */
	private String sendMessage(String DestNumber, String Message) {
		String credits = null; // null: not sent
		try {
			if (this.isNetworkAvailable()) {
				String deviceId = android.provider.Settings.Secure.getString(
						getActivity().getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

				// instantiate this class then pass the activity by its Context
				// to get
				// access to its layouts
				TaskSendMessage task = new TaskSendMessage(getActivity());

				// execute the task and wait for the result
				credits = task.execute(new String[] { DestNumber, deviceId,
						Message }).get();
				
				// Any non-null reply, including "123456", overwrites the stored "credits"
				// preference.
				if (credits != null) {
					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
					edit.putString("credits", credits);
					edit.commit();
				}
			} else {
				this.NoInternetInfo();
			}
		} catch (Exception e) {
			// loss of internet
		}
		return credits;
	}

	public void showErrorDialog(String errMsg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(errMsg)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds a new adapter on each call instead of updating the old one; when no "out_id"
	 * preference exists, the lookup uses -1.
	 */
	private void loadMsgAdapter() {
		MsgAdapter adapter = new MsgAdapter(getActivity());

		MessageDBTask mDB = new MessageDBTask(getActivity());

		// use sharced preference since the value is already preselected and
		// stored in shared preference
		long out_id = PreferenceManager
				.getDefaultSharedPreferences(
						getActivity().getApplicationContext())
				.getLong("out_id", -1);

		List<Message> messages = mDB.getAllMessage(out_id);
		for (Message msgcontent : messages) {
			adapter.add(new msgItem(msgcontent.getMessage(), msgcontent
					.getDate(), msgcontent.getOutboundId(), msgcontent.getId(),
					R.drawable.ic_action_person2));
		}

		// notify adpter for data changes
		adapter.notifyDataSetChanged();
		// Setting the new adapter replaces the whole list, so callers only need to call this
		// method after any change.
		lv.setAdapter(adapter);
	}

	private void switchFragment(Fragment fragment, String what) {
		// Does nothing while detached, and also when the host activity is not a
		// FragmentChangeActivity.
		if (getActivity() == null)
			return;

		if (getActivity() instanceof FragmentChangeActivity) {
			FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
			fca.switchContent(fragment, what);
		}
	}

	/**
	 * Row model for one stored message plus the icon shown beside it; the delete handler maps it
	 * back into a Message.
	 */
	private class msgItem {
		public long id;
		public String msg;
		public String msgdate;
		public long outid;
		public int iconRes;

		public msgItem(String msg, String msgdate, long outid, long id,
				int iconRes) {
			this.id = id;
			this.msg = msg;
			this.msgdate = msgdate;
			this.outid = outid;
			this.iconRes = iconRes;
		}
	}

	public class MsgAdapter extends ArrayAdapter<msgItem> {

		public MsgAdapter(Context context) {
			// Resource id 0 is passed because getView inflates messagerow itself and fills the
			// icon, message and date views.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when given; a new one is inflated only when convertView is
			// null.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.messagerow, null);
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView message = (TextView) convertView
					.findViewById(R.id.row_message);
			TextView date = (TextView) convertView.findViewById(R.id.row_date);
			message.setText(getItem(position).msg);
			date.setText(getItem(position).msgdate);
			return convertView;
		}
	}

}
