/*
 * Feedback screen. onCreateView inflates the layout, and onActivityCreated, which runs once that
 * view exists, wires the submit button. A click requires a non-empty subject and message. It then
 * sends the stored device id with the trimmed subject and message through TaskFeedback, clears
 * both fields and thanks the user at once, without waiting for the task's outcome.
 */
package com.ph.sms.text101;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Feedback extends Fragment {

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	                                                 Bundle savedInstanceState) { 

	    View v = inflater.inflate(R.layout.feedback, null); 

	    return v; 
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) { 
	    super.onActivityCreated(savedInstanceState); 

	    // getView() returns the inflated layout here because onCreateView has already run.
	    final Button btnSubmit = (Button) getView().findViewById(R.id.btnSubmit);
	    btnSubmit.setOnClickListener(	new View.OnClickListener()
		{
			public void onClick(View v)
			{
				EditText txtSubj = (EditText) getView().findViewById(R.id.txtSubject);
		    	EditText txtMessage = (EditText) getView().findViewById(R.id.txtMessage);
		    
		    	// The check uses the untrimmed text, so a field holding only spaces passes and is
		    	// sent as an empty string after trimming.
		    	if (txtSubj.getText().toString().equalsIgnoreCase("") || txtMessage.getText().toString().equalsIgnoreCase("")){
		    		Toast.makeText(getActivity(), "Empty fields", Toast.LENGTH_LONG).show();
		    	}else{
		    		
		    		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		    		String deviceid = mPrefs.getString("deviceId", "");
		    		
		    		TaskFeedback tf = new TaskFeedback(getActivity());
		    		tf.execute(deviceid,txtSubj.getText().toString().trim(),txtMessage.getText().toString().trim());
		    		
		    		txtSubj.setText("");
		    		txtMessage.setText("");

		    		Toast.makeText(getActivity(), "Thank you for your Feedback!!",Toast.LENGTH_LONG).show();

		    		
		    	}
		    }
	    });
	    
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}

}
