/*
 * Sends a device id and an awarded amount to the service's adcolony function on a background
 * thread, reads the credit total out of the answer, and stores it as "credits" on the main thread.
 */
package com.ph.sms.text101;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Credits the device with the amount of a watched video ad and stores the credits the service
 * answers.
 */
public class TaskAdColony extends AsyncTask<String, Void, String> {

	/**
	 * Used only in onPostExecute, to reach the application's shared preferences.
	 */
	private Activity activity;

	public TaskAdColony(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {

		String res = null; // stays null when the service is not reached
		// params[0] is the device id and params[1] the amount, each trimmed and URL-encoded before
		// being added to the query.
		String Deviceid = "&Deviceid=" + URLEncoder.encode(params[0].trim());
		String Amount = "&Amount=" + URLEncoder.encode(params[1].trim());
		// The server base comes from the "text101.server" system property, read on every call, so
		// the tests can point it at their own server.
		String URL = System.getProperty("text101.server", "http://203.0.113.10") + "/text101/Default.aspx?function=adcolony" + Deviceid + Amount;

		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(URL.trim()));

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			StringBuilder stringBuilder = new StringBuilder();
			String bufferedStrChunk = null;
			// readLine drops line breaks, so an answer of several lines is parsed as one string.
			while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
				stringBuilder.append(bufferedStrChunk);
			}

			// The credits follow the first "-" in the response
			res = stringBuilder.toString();
			// For example "OK-7" gives "7" and "OK-7-1" also gives "7"; "OK" has no dash and
			// "OK-x" is not numeric, so both give "0".
			if (res.split("-").length > 1) {
				res = res.split("-")[1];
				if (!TaskRegUser.isNumeric(res)) {
					res = "0";
				}
			} else {
				res = "0";
			}

		} catch (Exception ex) {
			// An exception is raised before res is set, so the result stays null and onPostExecute
			// leaves the stored credits as they are.
			System.out.println("exception generates caz of httpResponse :" + ex);
		}
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			return; // the stored credits stay
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
		// Stored trimmed under the same key that Home reads and shows.
		editor.putString("credits", result.trim());
		editor.commit();

		Log.d("Result", result);
	}
}
