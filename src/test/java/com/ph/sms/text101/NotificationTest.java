/*
 * Covers AppService polling for notices, and how the tasks handle the service's answers: reading
 * the value after the first dash, ignoring pages with no usable answer, and giving up on a service
 * that never replies.
 */
package com.ph.sms.text101;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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
		// The service is started twice with start ids 1 and 2 to check both starts share one
		// schedule.
		ServiceController<AppService> app = Robolectric.buildService(AppService.class).create().startCommand(0, 1);
		app.startCommand(0, 2); // each run of Splash starts it again

		// Moves the main looper's clock ahead so the first scheduled check is posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> shadowOf(notifications()).size() == 1);
		Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Credits", shadowOf(posted).getContentTitle().toString());
		assertEquals("4 SMS credits added", shadowOf(posted).getContentText().toString());
		// Tapping the notification opens Splash.
		assertEquals(Splash.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		// The notice title is also kept in preferences under "NOTIFTITLE".
		assertEquals("Credits", prefs().getString("NOTIFTITLE", ""));

		// the service is asked again ten minutes on
		notifications().cancelAll();
		credit(1);
		// Ten minutes on, the next check runs and shows the newer notice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		waitFor(() -> shadowOf(notifications()).size() == 1);
		assertEquals("1 SMS credits added", shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText().toString());

		// one schedule for both starts, and none once the service is destroyed
		app.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		// Gives any stray background request time to reach the log before counting.
		Thread.sleep(300);
		// Exactly two checks in all: one before the clock advanced ten minutes, one after, and
		// none once the service was destroyed.
		assertEquals(2, service.log.stream().filter(line -> line.startsWith("notification")).count());
	}

	/** The tasks read the service's answer: the value after the first "-", else "0". */
	@Test
	public void answersAreReadAfterTheFirstDash() throws Exception {
		// One element so the handler lambda can read whichever answer the loop sets.
		String[] answer = new String[1];
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", exchange -> {
			byte[] body = answer[0].getBytes();
			// A length of -1 sends no body at all, which the server needs for the empty answer.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fake.start();
		System.setProperty("text101.server", "http://127.0.0.1:" + fake.getAddress().getPort());

		// Each pair is an answer and the value doInBackground must return for it.
		String[][] cases = { { "OK-7", "7" }, { "OK-7-1", "7" }, { "OK", "0" }, { "OK-x", "0" } };
		for (String[] c : cases) {
			answer[0] = c[0];
			// doInBackground is called directly on the test thread, so the null activity is never
			// used.
			assertEquals(c[0], c[1], new TaskRegUser(null).doInBackground("Juan", DEVICE_ID));
		}

		// an HTML page or an empty answer posts no notification
		for (String page : new String[] { "<!DOCTYPE html><html><body>Not found - Text101</body></html>", "" }) {
			answer[0] = page;
			TaskNotif notif = new TaskNotif(RuntimeEnvironment.getApplication());
			// Both steps run in turn on the test thread, so any notification would be posted
			// before the count below.
			notif.onPostExecute(notif.doInBackground(DEVICE_ID));
		}
		assertEquals(0, shadowOf(notifications()).size());

		fake.stop(0);
		// The server is stopped, so the connection fails and the task returns null.
		assertNull(new TaskRegUser(null).doInBackground("Juan", DEVICE_ID));
	}

	/** A service that takes the request and never answers: each task gives up at its timeouts. */
	@Test
	public void tasksGiveUpOnASilentService() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TaskSendMessage send = new TaskSendMessage(activity);
		TaskFeedback feedback = new TaskFeedback(activity);
		// The socket accepts connections into its backlog but never reads or answers them.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			System.setProperty("text101.server", "http://127.0.0.1:" + silent.getLocalPort());
			List<Callable<String>> tasks = List.of(
					() -> new TaskRegUser(null).doInBackground("Juan", DEVICE_ID),
					() -> send.doInBackground("09171234567", DEVICE_ID, "Hi"),
					() -> new TaskGetCredits(null).doInBackground(DEVICE_ID),
					() -> feedback.doInBackground(DEVICE_ID, "Subject", "Message"));
			// The pool runs all four at once; invokeAll waits up to 15 seconds in all.
			List<Future<String>> done = Executors.newFixedThreadPool(4).invokeAll(tasks, 15, TimeUnit.SECONDS);
			// a task still waiting at the deadline is cancelled, and get() then throws
			assertNull(done.get(0).get());
			assertNull(done.get(1).get());
			assertNull(done.get(2).get());
			// The feedback task answers "0" on a timeout, where the others give null.
			assertEquals("0", done.get(3).get());
		}
	}
}
