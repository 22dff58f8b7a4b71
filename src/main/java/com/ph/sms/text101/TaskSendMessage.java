/*
 * Sends a text message through the text101 server while a progress dialog covers the screen. The
 * dialog is built in the constructor, shown in onPreExecute and dismissed in onPostExecute.
 * doInBackground sends a function=OUTBOUND GET and reduces the reply to a numeric string, or
 * returns null on failure.
 */
package com.ph.sms.text101;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TaskSendMessage extends AsyncTask<String, Void, String> {

	private Activity activity;
	private ProgressDialog dialog;

	public TaskSendMessage(Activity activity) {
		this.activity = activity;
		// The dialog is bound to the activity passed in, so the task should be created while that
		// activity is alive.
		this.dialog = new ProgressDialog(activity);
		this.dialog.setCancelable(false);
	}

	@Override
	protected String doInBackground(String... params) {

		String DestNumber = "&DestNumber=" + URLEncoder.encode(params[0].trim());
		String Deviceid = "&Deviceid=" + URLEncoder.encode(params[1].trim());
		// params[0] is the destination number, params[1] the device id and params[2] the message
		// text; all three travel URL-encoded as GET parameters.
		String Message = "&Message=" + URLEncoder.encode(params[2].trim());
		String URL = System.getProperty("text101.server", "http://203.0.113.10") + "/text101/Default.aspx?function=OUTBOUND" + DestNumber + Deviceid + Message;
		String res = null; // stays null when the service is not reached
		try {

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(URL.trim());
			HttpParams httpparam = new BasicHttpParams();

			StringBuilder stringBuilder = new StringBuilder();

			// The limits are 3 seconds to connect and 5 seconds per read.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpparam, timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpparam, timeoutSocket);
			httpGet.setParams(httpparam);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			System.out.println("httpResponse");

			InputStream inputStream = httpResponse.getEntity().getContent();

			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			String bufferedStrChunk = null;

			while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
				stringBuilder.append(bufferedStrChunk);
			}

			// The value follows the first "-" in the response
			res = stringBuilder.toString();
			// "OK-3" yields "3"; a reply with no dash, or with a non-numeric second piece, yields
			// "0".
			if (res.split("-").length > 1) {
				res = res.split("-")[1];
				if (!isNumeric(res)) {
					res = "0";
				}
			} else {
				res = "0";
			}
			return res;

		} catch (ClientProtocolException cpe) {
		} catch (IOException ioe) {
		} catch (Exception ex) {
		}
		// Every exception is swallowed without logging, so a failure shows only as the null
		// result.
		return res;

	}

	@Override
	protected void onPreExecute() {

		dialog.setMessage("Sending Message...");
		dialog.show();
	}

	public static boolean isNumeric(String value) {
		boolean ret = false;
		try {

			Double.parseDouble(value);
			ret = true;
		} catch (NumberFormatException nfe) {
		}

		return ret;
	}

	@Override
	protected void onPostExecute(String result) {

		try {

			// The result is only logged; nothing here reports the outcome beyond closing the
			// dialog.
			dialog.dismiss();

			Log.d("Result", result);

		} catch (Exception e) {
			Log.d("ERROR:", e.toString());
		}
	}
}
