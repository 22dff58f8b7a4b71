/*
 * Stand-in for the Text101 web service (/text101/Default.aspx, Feedback.aspx, Notification.aspx),
 * which can't be had here: a small HTTP server on loopback that keeps its state in memory and
 * answers as the app's tasks read it. Run alone: java stubs/service/text101/WebService.java PORT
 */
package text101;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebService {
	/** Credits the service gives a device when it first registers. */
	static final int FREE_CREDITS = 3;

	private final HttpServer server;
	private final Map<String, Integer> credits = new HashMap<>();
	private final Map<String, ArrayDeque<String>> notices = new HashMap<>();
	/** One line for each request handled, as printed. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<>());

	public WebService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/text101/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String page = exchange.getRequestURI().getPath().substring("/text101/".length());
		String device = q.getOrDefault("Deviceid", "");
		String answer;
		String line;
		synchronized (this) {
			Integer left = credits.get(device);
			switch (page + " " + q.getOrDefault("function", "")) {
			case "Default.aspx reg":
				credits.putIfAbsent(device, FREE_CREDITS);
				answer = "OK-" + credits.get(device);
				line = "reg " + device + " as " + q.get("User");
				break;
			case "Default.aspx credits":
				answer = "OK-" + (left == null ? 0 : left);
				line = "credits " + device;
				break;
			case "Default.aspx OUTBOUND":
				if (left != null && left > 0) {
					credits.put(device, left - 1);
					answer = "OK-" + (left - 1);
					line = "sent " + device + " to " + q.get("DestNumber") + ": " + q.get("Message");
				} else {
					answer = "ERR-123456";
					line = "not sent " + device + ": no credits";
				}
				break;
			case "Default.aspx adcolony":
				int amount = Integer.parseInt(q.get("Amount"));
				credits.merge(device, amount, Integer::sum);
				notices.computeIfAbsent(device, d -> new ArrayDeque<>()).add("Credits-" + amount + " SMS credits added");
				answer = "OK-" + credits.get(device);
				line = "adcolony " + device + " +" + amount;
				break;
			case "Feedback.aspx ":
				answer = "OK";
				line = "feedback " + device + ": " + q.get("title") + " / " + q.get("message");
				break;
			case "Notification.aspx ":
				ArrayDeque<String> queue = notices.get(device);
				answer = queue == null || queue.isEmpty() ? "" : queue.poll();
				line = "notification " + device + ": " + answer;
				break;
			default:
				answer = "";
				line = "unknown " + exchange.getRequestURI();
			}
		}
		System.out.println("[web service] " + line);
		log.add(line);
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(line.startsWith("unknown") ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		WebService service = new WebService(Integer.parseInt(args[0]));
		System.out.println("[web service] listening at " + service.url());
	}
}
