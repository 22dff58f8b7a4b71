package com.ph.sms.text101;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotificationTest extends AppTest {

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Has the service credit the device, which queues a notice for it. */
	void credit(int amount) throws Exception {
		new URL(service.url() + "/text101/Default.aspx?function=adcolony&Deviceid=" + DEVICE_ID + "&Amount=" + amount).openStream().close();
	}

	@Test
	public void serviceNoticeBecomesANotificationThatOpensSplash() throws Exception {
		register("Juan");
		credit(4);
		Robolectric.buildService(AppService.class).create().startCommand(0, 1);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> shadowOf(notifications()).size() == 1);
		Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Credits", shadowOf(posted).getContentTitle().toString());
		assertEquals("4 SMS credits added", shadowOf(posted).getContentText().toString());
		assertEquals(Splash.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("Credits", prefs().getString("NOTIFTITLE", ""));

		// the service is asked again ten minutes on
		notifications().cancelAll();
		credit(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		waitFor(() -> shadowOf(notifications()).size() == 1);
		assertEquals("1 SMS credits added", shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText().toString());
	}

	/** The tasks read the service's answer: the value after the first "-", else "0". */
	@Test
	public void answersAreReadAfterTheFirstDash() throws Exception {
		String[] answer = new String[1];
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", exchange -> {
			byte[] body = answer[0].getBytes();
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fake.start();
		System.setProperty("text101.server", "http://127.0.0.1:" + fake.getAddress().getPort());

		String[][] cases = { { "OK-7", "7" }, { "OK-7-1", "7" }, { "OK", "0" }, { "OK-x", "0" } };
		for (String[] c : cases) {
			answer[0] = c[0];
			assertEquals(c[0], c[1], new TaskRegUser(null).doInBackground("Juan", DEVICE_ID));
		}

		// an HTML page or an empty answer posts no notification
		for (String page : new String[] { "<!DOCTYPE html><html><body>Not found - Text101</body></html>", "" }) {
			answer[0] = page;
			TaskNotif notif = new TaskNotif(RuntimeEnvironment.getApplication());
			notif.onPostExecute(notif.doInBackground(DEVICE_ID));
		}
		assertEquals(0, shadowOf(notifications()).size());

		fake.stop(0);
		assertEquals("0", new TaskRegUser(null).doInBackground("Juan", DEVICE_ID));
	}
}
