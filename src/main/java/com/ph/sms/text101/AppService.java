/*
 * Runs a background poll for the stored device. Each start cancels any pending run and schedules
 * runNotif two seconds later. Every run then reschedules itself 600000 ms (ten minutes) later on
 * the same Handler, until onDestroy removes it. A run launches a TaskNotif with the trimmed
 * deviceId preference, but only when an active network exists and that preference is non-empty.
 */
package com.ph.sms.text101;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class AppService extends Service {
	
	private static final String TAG = "TextService";
    private Context mContext;
	private final Handler handler = new Handler();
	
	@Override
    public IBinder onBind(Intent intent) {
      return null;
    }
	
	@Override
    public void onCreate() 
    {
		Log.d(TAG, "onCreate");
		
	}
	
	@Override
    public void onStart(Intent intent, int startId) 
    {
		Log.d(TAG, "onStart");
		// a new start replaces the schedule, so one chain polls however often it starts
		handler.removeCallbacks(runNotif);
		handler.postDelayed(runNotif, 2000);
		
	}
	
	private Runnable runNotif = new Runnable()
	{
		public void run()
		{
			try
			{
				// Any exception from the checks or the task launch is caught, so the finally block
				// still reschedules the next poll.
				if (isNetworkAvailable()){
					mContext = getApplicationContext();
					
					SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					String deviceid = mPrefs.getString("deviceId", "");
					
					// An empty stored id, which is also the default, skips the task; the run then
					// only reschedules itself.
					if (!deviceid.equalsIgnoreCase("")){
						Log.d(TAG, "TRIGGERNOTIF");
						TaskNotif tn = new TaskNotif(mContext);
						tn.execute(deviceid.trim());	
					}	
				}
			}
			catch (Exception e)
			{
				
			}
			finally
			{
	           // reschedule the same runnable to poll at a regular interval
				 handler.postDelayed(this, 600000);
			}
		}
	};
    
    @Override
    public void onDestroy() {
      Log.d(TAG, "onDestroy");
      handler.removeCallbacks(runNotif);
    }
    
    private boolean isNetworkAvailable()
	{
	    ConnectivityManager connectivityManager 
	         = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // This counts any active network, even one not yet connected, unlike
	    // ConversationFrag.isNetworkAvailable, which also requires isConnected.
	    boolean inets = activeNetworkInfo != null;

	    return inets;
	}

}
