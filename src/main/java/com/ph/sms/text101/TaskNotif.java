/*
 * Fetches any pending notification for a device from the text101 server and shows it as a system
 * notification. doInBackground sends the device id to Notification.aspx and returns one of three
 * things: the reply text, an empty string for replies that look like HTML, or null on failure.
 * onPostExecute splits a "title-message" reply and passes both parts to showNotification.
 * showNotification saves them to default shared preferences and then posts notification id 1,
 * which opens Splash when tapped.
 */
package com.ph.sms.text101;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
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

public class TaskNotif extends AsyncTask<String, Void, String> {
	private final Context mContext;
	private NotificationManager mManager;

	public TaskNotif(Context ctx) {
		// The application context is kept so the task holds no reference to the caller's Activity;
		// preferences, the notification service and the pending intent need only this context.
		mContext = ctx.getApplicationContext();
	}

	@Override
	protected String doInBackground(String... params) {

		String Deviceid = "Deviceid=" + URLEncoder.encode(params[0].trim());
		// The host comes from the text101.server system property when it is set, otherwise from a
		// built-in default; only the device id is sent.
		String URL = System.getProperty("text101.server", "http://203.0.113.10") + "/text101/Notification.aspx?" + Deviceid;

		try {

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(URL);
			StringBuilder stringBuilder = new StringBuilder();

			HttpResponse httpResponse = httpClient.execute(httpGet);
			System.out.println("httpResponse");

			InputStream inputStream = httpResponse.getEntity().getContent();

			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			String bufferedStrChunk = null;

			// readLine drops line breaks, so a multi-line body is joined into one line with no
			// separators.
			while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
				stringBuilder.append(bufferedStrChunk);
			}

			String ret = stringBuilder.toString();
			// An HTML page means no notification text was returned
			if (ret.contains("DOCTYPE") || ret.contains("html") || ret.contains("http")) {
				// The checks match substrings, so even a plain-text reply that contains http
				// anywhere is emptied.
				ret = "";
			}
			System.out.println("Returning value of doInBackground :" + stringBuilder.toString());
			return ret;

		} catch (ClientProtocolException cpe) {
			System.out.println("Exception generates caz of httpResponse :" + cpe);
			cpe.printStackTrace();
		} catch (IOException ioe) {
			System.out.println("Second exception generates caz of httpResponse :" + ioe);
			ioe.printStackTrace();
		} catch (Exception ex) {
			System.out.println("third exception generates caz of httpResponse :" + ex);
			ex.printStackTrace();
		}
		// On any failure this returns null; onPostExecute cannot split null, and the exception
		// that causes is caught there, so no notification appears.
		return null;

	}

	@Override
	protected void onPreExecute() {

	}

	public void showNotification(String sMessage, String sTitle) {
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("NOTIFTITLE", sTitle);
			editor.putString("NOTIFMESSAGE", sMessage);
			// Title and message are saved before the notification is built, so they stay in
			// preferences even if posting fails.
			editor.commit();
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(ns);

			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = sMessage;
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Context context = mContext;
			CharSequence contentTitle = sTitle;
			CharSequence contentText = sMessage;
			Intent notificationIntent = new Intent(context, Splash.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

			// The fixed id 1 makes each new notification replace the previous one instead of
			// stacking.
			mNotificationManager.notify(1, notification);
		}

		catch (Exception e) {
			Log.d("error", e.toString());
		}
	}

	@Override
	protected void onPostExecute(String result) {

		try {

			// Splitting on every dash keeps only the first two pieces: "Sale-Today-Only" gives
			// title Sale and message Today. An empty result splits into one piece, so nothing is
			// shown.
			if (result.split("-").length > 1) {
				// Response is "title-message"
				String[] res = result.split("-");
				String sTitle = res[0];
				String sMessage = res[1];
				showNotification(sMessage, sTitle);

			}

			Log.d("Result", result);

		} catch (Exception e) {
			Log.d("ERROR:", e.toString());
		}
	}
}
