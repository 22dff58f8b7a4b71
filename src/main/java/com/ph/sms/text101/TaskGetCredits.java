/*
 * Fetches the device's credit count from the server's Default.aspx credits function on a
 * background thread; the only argument is the device id. onPreExecute finds the counter label and
 * progress bar in the activity and shows the bar. doInBackground returns the parsed count, or null
 * when the request fails. onPostExecute hides the bar, then either shows the no-internet dialog on
 * null or stores and displays the reply. The activity must contain the txtno and pbar views.
 */
package com.ph.sms.text101;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TaskGetCredits extends AsyncTask<String, Void, String> {

	private ProgressDialog dialog;
	
	/**
	 * Looked up in onPreExecute and used in onPostExecute, both on the UI thread.
	 */
	TextView tCredits;
	ProgressBar pb;
	private Activity activity;

	public TaskGetCredits(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Non-cancelable dialog with one button that only closes it; it is built on the activity
	 * passed to the constructor.
	 */
	public void NoInternetInfo() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setTitle(activity.getResources().getString(R.string.app_name));
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage("Internet connection was lost. Please try again "
				+ "later.")
				.setPositiveButton("Ok", dialogClickListener).show();
	}

	/**
	 * Fetch the credits of the device from the server
	 */
	@Override
	protected String doInBackground(String... params) {
		String Deviceid = "&Deviceid=" + params[0].trim();
		// The device id starts with "&" because it follows function=credits in the query string.
		String URL = System.getProperty("text101.server", "http://203.0.113.10") + "/text101/Default.aspx?function=credits" + Deviceid;
		
		// GET
		InputStream inputStream = null;
		String res = null; // stays null when the service is not reached
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(URL.trim());

			HttpParams httpparam = new BasicHttpParams();
			StringBuilder stringBuilder = new StringBuilder();
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpparam,
					timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpparam, timeoutSocket);
			httpGet.setParams(httpparam);

			HttpResponse httpResponse = httpClient.execute(httpGet);

			System.out.println("httpResponse");
			inputStream = httpResponse.getEntity().getContent();

			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);

			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			String bufferedStrChunk;
			while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
				stringBuilder.append(bufferedStrChunk);
			}
			
			res = stringBuilder.toString();
			
			// the credits follow the first dash of the response
			if (res.split("-").length > 1) {
				res = res.split("-")[1];
				if (!isNumeric(res)) {
					res = "0";
				}
			} else {
				res = "0";
			}

		} catch (ClientProtocolException cpe) {
			// progress bar is hidden in onPostExecute on the UI thread
		} catch (IOException ioe) {
			// progress bar is hidden in onPostExecute on the UI thread
		} catch (Exception ex) {
			// progress bar is hidden in onPostExecute on the UI thread
		}

		return res;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		tCredits = (TextView)activity.findViewById(R.id.txtno);
		pb = (ProgressBar)activity.findViewById(R.id.pbar);
		pb.setVisibility(ProgressBar.VISIBLE);
	}
	
	/**
	 * Accepts anything Double.parseDouble accepts, so values such as "2.5", "1e3" or ones with
	 * surrounding spaces pass and are shown as is.
	 */
	public static boolean isNumeric(String value) {
	    boolean isNumeric = false;
	    try {
	        Double.parseDouble(value);
	        isNumeric = true;
	    } catch(NumberFormatException e) {
	        isNumeric = false;
	    }
	    return isNumeric;
	}

	@Override
	protected void onPostExecute(String result) {
		// do things with the result
		try {
			pb.setVisibility(ProgressBar.GONE);
			if (result == null) {
				NoInternetInfo(); // the stored credits stay
				return;
			}

			// The trimmed reply is stored as received, including "123456"; only the displayed text
			// is changed below.
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
			edit.putString("credits", result.trim());
			edit.commit();

			// validate
			if (result.trim().equalsIgnoreCase("123456")) {
				// Only the label shows 0 for this reply; the stored preference keeps the original
				// value.
				result = "0";
			}

			tCredits.setText(result);
			
			Log.d("Result", result);

		} catch (Exception ex) {
			// Hidden again here so the bar does not stay visible when setting the text or the
			// preference throws.
			pb.setVisibility(ProgressBar.GONE);
			Log.d("ERROR:", ex.toString());
		}
	}
}
