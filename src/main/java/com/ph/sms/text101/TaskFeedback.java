/*
 * Sends a feedback title and message for a device to the server's Feedback.aspx page with an HTTP
 * GET on a background thread. A non-cancelable progress dialog shows while the request runs.
 * Arguments are device id, title and message, in that order. The response body goes to
 * onPostExecute, which closes the dialog and logs it.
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

public class TaskFeedback extends AsyncTask<String, Void, String> {

	private ProgressDialog dialog;
	private Activity activity;

	public TaskFeedback(Activity activity) {
		this.activity = activity;

		// create new progress dialog
		dialog = new ProgressDialog(activity);
		// Non-cancelable so the user cannot dismiss it before onPostExecute does.
		dialog.setCancelable(false);
	}

	/**
	 * Send feedback to the server
	 */
	@Override
	protected String doInBackground(String... params) {
		// Only the title and message are URL-encoded; the device id is appended as given, after
		// trimming.
		String Deviceid = "Deviceid=" + params[0].trim();
		String Subject = "&title=" + URLEncoder.encode(params[1].trim());
		String Message = "&message=" + URLEncoder.encode(params[2].trim());
		// The server base comes from the "text101.server" system property and falls back to a
		// built-in default when it is unset.
		String URL = System.getProperty("text101.server", "http://203.0.113.10") + "/text101/Feedback.aspx?" + Deviceid + Subject + Message;

		// GET
		InputStream inputStream = null;
		// Stays "0" when any exception occurs before the body has been read.
		String res = "0";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(URL.trim());

			HttpParams httpparam = new BasicHttpParams();
			StringBuilder stringBuilder = new StringBuilder();
			// Connect timeout is 3000 ms and read timeout 5000 ms; a timeout lands in the
			// IOException branch and the result stays "0".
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
			// readLine drops line breaks, so a multi-line body is joined into a single string.
			while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
				stringBuilder.append(bufferedStrChunk);
			}
			
			res = stringBuilder.toString();
			
		} catch (ClientProtocolException cpe) {
			System.out
					.println("Exception generates caz of httpResponse :"
							+ cpe);
			cpe.printStackTrace();
		} catch (IOException ioe) {
			System.out
					.println("Second exception generates caz of httpResponse :"
							+ ioe);
			ioe.printStackTrace();
		} catch (Exception ex) {
			System.out
					.println("third exception generates caz of httpResponse :"
							+ ex);
			ex.printStackTrace();
		}

		return res;
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Processing...");
		dialog.show();
	}

	@Override
	protected void onPostExecute(String result) {
		// do things with the result
		try {
			// Wrapped in try so a failure while dismissing or logging is only logged.
			dialog.dismiss();
			Log.d("Result", result);
			
		} catch (Exception e) {
			Log.d("ERROR:", e.toString());
		}
	}
}
