/*
 * A compose screen where the user types a recipient and a message of up to 120 characters, or
 * picks a number from contacts. sendit validates the input, resolves or creates an Outbound row,
 * sends through TaskSendMessage and, on success, logs the message under that row's id. sName,
 * sMobile and isPhonebook carry a contact pick from onActivityResult to sendit. After a send
 * attempt the screen stores out_id in the default preferences, requests a Tapjoy full-screen ad
 * and closes. AdColony video-for-credit callbacks post credits through TaskAdColony, and isAwarded
 * lets the finished-ad fallback skip its fixed award once a reward has been recorded.
 */
package com.ph.sms.text101;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class ConversationFrag extends SherlockActivity implements AdColonyAdListener,AdColonyV4VCListener,AdColonyAdAvailabilityListener{

	/**
	 * This request code lets onActivityResult recognise the result coming back from the contact
	 * picker.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;

	String sName = "";
	String sMobile = "";
	
	/**
	 * This is set by a contact pick; while it is true, sendit keeps the contact's display name
	 * instead of using the number as the name.
	 */
	boolean isPhonebook = false;
	/**
	 * Reset when an ad is built or started and set by a successful V4VC reward;
	 * onAdColonyAdAttemptFinished reads it to decide on the fallback award.
	 */
	boolean isAwarded = false;
	/**
	 * Nothing in this class assigns it after initialisation; it is only written into the saved
	 * instance state.
	 */
	private int mColorRes = -1;
	
	AdColonyV4VCAd v4vc_ad;
	static final String APP_ID = "YOUR_ADCOLONY_APP_ID"; 
	static final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
	
	 /**
	  * Availability callbacks post show_ad_runnable to this Handler, so showAdsColony runs through
	  * the Handler created in onCreate.
	  */
	 Handler show_ad_handler;
	 Runnable show_ad_runnable;
	 
	 public static final String TAG = "TAPJOY EASY APP";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// The listeners registered here are this activity, so AdColony availability and reward
    	// events reach the callback methods at the end of this class.
    	AdColony.configure( this, "version:1.0,store:google", APP_ID, ZONE_ID); 
		if ( !AdColony.isTablet() )
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		AdColony.addV4VCListener(this); 
		AdColony.addAdAvailabilityListener(this);
		
        super.onCreate(savedInstanceState);
        setTitle("Compose");
        setContentView(R.layout.compose);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final EditText txtMsg = (EditText) findViewById(R.id.txtMessage);
        // The length filter caps input at 120 characters, the same limit the counter and sendit
        // use.
        txtMsg.setFilters(new InputFilter[] {new InputFilter.LengthFilter(120) });  
		txtMsg.addTextChangedListener (new TextWatcher ()
		{
			public void beforeTextChanged (CharSequence s, int start, int count, int after) { }
			public void onTextChanged (CharSequence s, int start, int before, int count) {
				TextView tCount = (TextView) findViewById(R.id.txtMsgCounter);
				
				// The counter shows the characters left: with 30 typed it shows 90, and the clamp
				// keeps it at zero or above.
				int icount = 120 - txtMsg.getText().length();
				if (icount < 0){icount = 0;}
				
				tCount.setText(String.valueOf(icount));
			}
			public void afterTextChanged (Editable s) { }
		}

);
		show_ad_handler = new Handler();

		show_ad_runnable = new Runnable()
		{
			public void run()
			{
				showAdsColony();
			}
		};

		
    } 
    /**
     * The device counts as online only if an active network exists and is connected; a null active
     * network means offline.
     */
    private boolean isNetworkAvailable()
	{
	    ConnectivityManager connectivityManager 
	         = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    boolean inets = false;
	    if (activeNetworkInfo != null){
	    	inets = activeNetworkInfo.isConnected();
	    }else{
	    	inets = false;
	    }
	    return inets;
	}
    
    public void NoInternetInfo()
	{
    	// The OK button only dismisses the dialog; the listener does nothing else.
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage("Internet connection was lost. Please try again later.").setPositiveButton("Ok", dialogClickListener).show();
	}
    
 /**
  * Click handler for sending. Dashes and spaces are stripped from the recipient first, then the
  * checks run in order: network, non-empty fields, at most 120 characters, a valid number. Only
  * when all pass does it resolve the Outbound row, send and log.
  */
 public void sendit(View view){
    	
    	EditText txtRecipient = (EditText) findViewById(R.id.txtRecepient);
    	EditText txtMsg = (EditText) findViewById(R.id.txtMessage);

    	String sMsg = txtMsg.getText().toString().trim();
    	String sRcp = txtRecipient.getText().toString().trim();         

		// The input 0917-123 4567 becomes 09171234567, which is 11 characters starting with 09, so
		// isMobile accepts it.
		sRcp = sRcp.replace("-", "");
		sRcp = sRcp.replace(" ", "");

    	
    	if (isNetworkAvailable()) {
    		
    		if (!sMsg.equals("") && !sRcp.equals("")) {

    			if (sMsg.length() > 120) {
    				Toast.makeText(ConversationFrag.this, "Message should only contain up to 120 characters", Toast.LENGTH_LONG).show();
    			}else{
    				if (!isMobile(sRcp))
    				{
    					showErrorDialog("Invalid recipient.");
    				}else
    				{
    					// Without a contact pick, or when the pick gave a blank name, the number
    					// itself becomes the display name.
    					if (sName.trim().equals("") || (!isPhonebook)){
        					sName = sRcp;
        				}
    					txtMsg.setText("");
        	    		OutboundDBTask ot = new OutboundDBTask(ConversationFrag.this);
        	    		Outbound outbound = new Outbound();
        	    		
        	    		outbound.setId(0L);
        	    		outbound.setName(sName);
        	    		outbound.setMobile(sRcp);
        	    		
        	    		// If the lookup for this outbound returns any rows, the first row's id is
        	    		// reused; only an empty result adds a new row.
        	    		List<Outbound> outList = ot.getOutboundbyNumber(outbound);
        	    		String currentDateTimeString = DateFormat.getDateInstance().format(new Date()) ;
        	    		String acctName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("userName", "");
        	    		long out_id;

        	    		if (outList.isEmpty()){
        	    			outbound = ot.addOutbound(sName,sRcp);
        	    			out_id = outbound.getId();
        	    		}else{
        	    			outbound = outList.get(0);
        	    			out_id = outbound.getId();
        	    		}
        	    		
        	    		// The stored account name is prefixed, so with userName ann and the text
        	    		// hi, both the sent and the logged text are ann: hi.
        	    		sMsg = acctName + ": " + sMsg.trim();
        	    		
        	    		// null means nothing was sent and shows the no-internet dialog. The one
        	    		// value checked next shows the insufficient-credits dialog. Any other
        	    		// result counts as sent, and the message is logged under out_id with
        	    		// today's date.
        	    		String credits = sendMessage(sRcp, sMsg.trim());

        	    		if (credits == null){
        	    			NoInternetInfo();
        	    		}else if (credits.equalsIgnoreCase("123456")){
        	    			showErrorDialog("You don't have enough credits to send this message.");
        	    		}else{
        	    			MessageDBTask md = new MessageDBTask(ConversationFrag.this);
        	    			md.addMessage(out_id,sMsg,currentDateTimeString);
        	    			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	    			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
        	    		}
        	    		// out_id is saved whatever the send result was, before the ad request and
        	    		// finish.
        	    		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        	    		editor.putLong("out_id", out_id);
        	    		editor.commit();

        	    		showAds();
        	    		finish();
    				}
    			}
    			

    		}else
    		{
    			Toast.makeText(ConversationFrag.this, "Empty fields", Toast.LENGTH_LONG).show();
    		}
    		
    	}else
    	{
    		NoInternetInfo();
    	}
    	
    	
	}
 /**
  * These handle the Tapjoy connect callbacks requested in showAds; they only log.
  */
 public void onConnectSuccess() {
     Log.i(TAG, "video has completed");
 }

 public void onConnectFail() {
     Log.d("onConnectFail", "onConnectFail");
 }
	    
	    /**
	     * Connects with logging enabled, sets the user id to the stored device id, then requests a
	     * full-screen ad. The ad is shown only when the response callback arrives; a failure is
	     * only logged.
	     */
	    public void showAds(){
	    	Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
			connectFlags.put("enable_logging", "true");
			 
			String tapjoyAppID = "YOUR_TAPJOY_APP_ID";
			String tapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY";
			 
			TapjoyConnect.requestTapjoyConnect(getApplicationContext(), tapjoyAppID, tapjoySecretKey, connectFlags, 
		      new TapjoyConnectNotifier(){
		          public void connectSuccess() {
		        	  onConnectSuccess();
		          }
		          public void connectFail() {
		        	  onConnectFail();
		          }
		      }   
			);
			
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String deviceid = mPrefs.getString("deviceId", "");
			
			// User ID is the same as device Id
			TapjoyConnect.getTapjoyConnectInstance().setUserID(deviceid);
			 
			TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(new TapjoyFullScreenAdNotifier(){
			         
					 public void getFullScreenAdResponseFailed(int error) {
			    	        Log.i(TAG, "getFullScreenAdResponseFailed");
			    	 }
					 
			    	 public void getFullScreenAdResponse() {
			                TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
			                Log.i(TAG, "getFullScreenAdResponse");
			    	 }
			         
			    });
	    }
	    /**
	     * AdColony is paused and resumed together with this activity's lifecycle.
	     */
	    public void onPause()
		{
			super.onPause(); 
			AdColony.pause();
		}

		public void onResume()
		{
			super.onResume();
			AdColony.resume(this);
		}
	
	    
	    /**
	     * Builds a V4VC ad for ZONE_ID with confirmation and results dialogs. isAwarded is cleared
	     * before showing, so an earlier reward cannot suppress this view's fallback award.
	     */
	    public void showAdsColony(){
	
			 v4vc_ad = new AdColonyV4VCAd(ZONE_ID).withListener(this).withConfirmationDialog().withResultsDialog();
			 isAwarded = false;
			 String s = "Available views: " + v4vc_ad.getAvailableViews(); // Can be very useful for debugging.
			 v4vc_ad.show();

	    }
	    
	    /**
	     * Shows a modal message with one OK button that only dismisses it; setCancelable(false)
	     * keeps back from closing it.
	     */
	    public void showErrorDialog(String errMsg)
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(errMsg)
		           .setCancelable(false)
		           .setPositiveButton("OK", new DialogInterface.OnClickListener(){
		               public void onClick(final DialogInterface dialog, final int id)
		               {
		                   
		               }
		           }); 
	    
		    AlertDialog alert = builder.create();
		    alert.show();
		}
	    
	    /**
	     * Sends the destination, the device's ANDROID_ID and the text through TaskSendMessage,
	     * waiting on get() for the result string. A non-null result is also saved as the credits
	     * preference. The method returns null when offline, when the task returns null, or when
	     * any exception occurs.
	     */
	    private String sendMessage(String DestNumber, String Message){
			
			String credits = null; // null: not sent
					
			try{
				
				if (isNetworkAvailable()) {
		    		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		    		TaskSendMessage task = new TaskSendMessage(ConversationFrag.this);
		    		credits = task.execute(DestNumber,deviceId,Message).get();
		    		
		    		if (credits != null) {
		    			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		    			editor.putString("credits", credits);
		    			editor.commit();
		    		}
		    		
		    	}else
		    	{
		    		NoInternetInfo();
		    	}
				
			}catch (Exception e)
			{
				
			}
			
			return credits;
		}	
    
	    
	    /**
	     * Opens the contacts picker; the chosen contact comes back to onActivityResult with
	     * CONTACT_PICKER_RESULT.
	     */
	    public void doLaunchContactPicker(View view) {
			 Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
			 startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
		}
	    
	    
	    /**
	     * Accepts 11 to 13 characters starting with 09, 639 or +639. For example, 09171234567 (11
	     * characters, prefix 09) and +639171234567 (13 characters, prefix +639) pass. The length
	     * test runs first, so substring never sees a string shorter than 11.
	     */
	    public boolean isMobile(String mobile) { 
		   
			boolean im = false;
			if ((mobile.length() == 13 || mobile.length() == 12 || mobile.length() == 11)
					&& (mobile.substring(0, 2).equalsIgnoreCase("09") || mobile.substring(0, 3).equalsIgnoreCase("639") || mobile.substring(0, 4).equalsIgnoreCase("+639"))){
				im = true;
			}
			return im;
		} 
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            // Respond to the action bar's Up/Home button
	            case android.R.id.home:
	            	// Going Up stores -1 as out_id before closing, whereas a send stores the
	            	// recipient's id.
	            	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		    		editor.putLong("out_id", -1);
		    		editor.commit();
	                finish();
	                return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	    
	    @Override
	    public void onSaveInstanceState(final Bundle outState) {
	        super.onSaveInstanceState(outState);
	        // mColorRes is the only field this class adds to the saved state.
	        outState.putInt("mColorRes", mColorRes);
	    }

	    /**
	     * Queries every phone row of the picked contact, collecting all the numbers and leaving
	     * the last row's display name in sName. The finally block then fills the recipient field:
	     * a chooser dialog when there are several numbers, otherwise the single number directly.
	     * Either way dashes and spaces are removed and isPhonebook is set.
	     */
	    @Override
	    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
	    	Cursor cursor = null;
			String phoneNumber = "";
			List<String> allNumbers = new ArrayList<String>();
			final EditText phoneInput = (EditText) findViewById(R.id.txtRecepient);
	        switch (reqCode) {
	        case (CONTACT_PICKER_RESULT) :
	            if (resultCode == Activity.RESULT_OK) {
	            	try {
	            		 Uri result = data.getData();
	                     // The last path segment of the returned contact URI serves as the contact
	                     // id in the phone query.
	                     final String id = result.getLastPathSegment();
	                     cursor = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[]{id}, null);
	                     int phoneIdx = cursor.getColumnIndex(Phone.DATA);
	                     
	                     // collect every number of the picked contact
	                     if(cursor.moveToFirst()) {
	                 	    // Every row is walked until the cursor passes the end, so each number
	                 	    // the contact has lands in allNumbers.
	                 	    while (cursor.isAfterLast() == false) {
	                 	    	phoneNumber = cursor.getString(phoneIdx);
	                 	    	allNumbers.add(phoneNumber);
	                    		 	int nameColumnIndex = cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME);

	                    		 	String nameContact = cursor.getString(nameColumnIndex);
	                    		 	sName = nameContact;

	                       			isPhonebook = true;
	                 	        cursor.moveToNext();
	                 	    }
	            		  }  
	            	} catch (Exception e) {
	            	}
	            	finally {
	    				if (cursor != null) {
	    					cursor.close();
	    				}

	                     // let the user choose when the contact has several numbers
	                     final CharSequence[] items = allNumbers.toArray(new String[allNumbers.size()]);
	            	    	
	                     AlertDialog.Builder builder = new AlertDialog.Builder(this);
	             	      builder.setTitle("Choose a number");
	             	      builder.setItems(items, new DialogInterface.OnClickListener() {
	             	        public void onClick(DialogInterface dialog, int item) {
	             	        	String selectedNumber = items[item].toString().replace("-", "");
	             	        	selectedNumber = selectedNumber.replace(" ", "");
	             	        	sMobile = selectedNumber;
	             	        	isPhonebook = true;
	             	        	phoneInput.setText(selectedNumber);
	             	        }
	             	      });
	             	      AlertDialog alert = builder.create();
	             	      if (allNumbers.size() > 1){
		             	      alert.show();
	             	      } else{
	             	    	  	// phoneNumber holds the last value read: the only number when
	             	    	  	// exactly one was found, or the empty string when none were, which
	             	    	  	// leaves the recipient field empty.
	             	    	  	String selectedNumber =  phoneNumber;
	                 	        selectedNumber = selectedNumber.replace("-", "");
	                 	        selectedNumber = selectedNumber.replace(" ", "");
	             	    	  	sMobile =  selectedNumber;
	             	    	  	isPhonebook = true;
	             	    	  	phoneInput.setText(selectedNumber);

	             	      }

						if ((phoneNumber.length() != 11) || (phoneNumber.length() != 12) || (phoneNumber.length() != 13)){
						}
	    				
	    			}
	            }
	            break;
	        }
	    }

	    
	    

		@Override
		public void onAdColonyAdAvailabilityChange(boolean available, String zone_id)
		{
			//This is how you are notified when the availability of a zone changes
			if ( available )
				show_ad_handler.post(show_ad_runnable); 
			
		}
		
		@Override
		public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
		{
			//This method fires when you're notified about a completed V4VC attempt
			
			try{
			// On success the reward amount goes with the device id to TaskAdColony, and isAwarded
			// marks this view as paid.
			if ( reward.success() ) {
				SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String deviceid = mPrefs.getString("deviceId", "");

				reward.name();
				String amount = String.valueOf(reward.amount());

				TaskAdColony tGet = new TaskAdColony(ConversationFrag.this);
				tGet.execute(deviceid, amount);	
				
				isAwarded = true;
				}
			}catch(Exception e){}
		}
		
		@Override
		public void onAdColonyAdAttemptFinished(AdColonyAd ad)
		{
			//This method fires when the ad finishes
			try{
				// A shown ad with no recorded reward instead sends a fixed amount of 2 through
				// TaskAdColony.
				if (ad.shown() && !isAwarded){
					SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					String deviceid = mPrefs.getString("deviceId", "");

					String amount = "2";

					TaskAdColony tGet = new TaskAdColony(ConversationFrag.this);
					tGet.execute(deviceid, amount);
					
				}
				}catch(Exception e){
					
				}
			
			//ad.shown() will check if the ad finished
			
		}
		
		@Override
		public void onAdColonyAdStarted(AdColonyAd ad)
		{
			// Every started ad clears isAwarded, so a reward from the previous view does not carry
			// over.
			isAwarded = false;
		}

}
