// A local stand-in for the TV channels' chat server (written for this project; no such server is served): the
// websocket rooms that ChatMgr talks to at appconfig tvchaturl:tvchatport, and each room's history that PlayTVActivity
// reads over http from the same host (through the server stand-in's route for /chat/chatmgr.php).
package com.zenbedor.stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat's messages, each a JSON object with a "type":
 * <ul>
 * <li>login {room_id, client_name, user_id, user_pic}: the client joins the room (or takes the new name in it); all
 * in the room get {type:login, client_id, client_name, time, client_list}, the list being [client id, name, user id,
 * picture] for each client in the room.</li>
 * <li>say {to_client_id:all, content}: all in the sender's room get {type:say, from_client_id, from_client_name,
 * to_client_id, content, time}; the room keeps it for its history.</li>
 * <li>client_list {room_id}: the sender gets {type:client_list, client_list}.</li>
 * <li>A client that leaves: the others in its room get {type:logout, from_client_id, from_client_name, time}.</li>
 * <li>Every {@link #PING_SECONDS} each client gets {type:ping}; one that sent nothing since the last ping (not even
 * its {type:pong}) is closed.</li>
 * </ul>
 * History: {@code cmd=history&room_id=R&pagesize=N} answers the room's last N say messages, newest first.
 */
public final class ChatServer extends WebSocketServer {
	public static final int PING_SECONDS = 25;
	private static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");
	private static final int KEPT = 200;

	private final Map<String, List<WebSocket>> rooms = new HashMap<>();
	private final Map<String, LinkedList<String>> histories = new HashMap<>();
	private final CountDownLatch started = new CountDownLatch(1);
	private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "chat-ping");
		t.setDaemon(true);
		return t;
	});
	private int clients;

	/** One connection: its id, what its login said and whether it spoke since the last ping. */
	private static final class Client {
		String id, name = "", uid = "", pic = "", room;
		boolean heard = true;
	}

	private ChatServer(InetSocketAddress address) {
		super(address);
		setReuseAddr(true);
	}

	/**
	 * Listens on the address (port 0: any free one) and answers the history at http://HOST/chat/chatmgr.php of the
	 * server stand-in, HOST being the address's; returns once it listens.
	 */
	public static ChatServer start(InetSocketAddress address, StubServer http) throws InterruptedException {
		ChatServer chat = new ChatServer(address);
		chat.start();
		chat.started.await(10, TimeUnit.SECONDS);
		chat.pinger.scheduleAtFixedRate(chat::ping, PING_SECONDS, PING_SECONDS, TimeUnit.SECONDS);
		http.routes.put(address.getAddress().getHostAddress() + "/chat/chatmgr.php", chat::history);
		return chat;
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
		Client c = new Client();
		c.id = String.format("7f00000108fc%08x", ++clients);
		conn.setAttachment(c);
	}

	@Override
	public synchronized void onMessage(WebSocket conn, String message) {
		Client c = conn.getAttachment();
		c.heard = true;
		Map<String, String> m = parse(message);
		String type = String.valueOf(m.get("type"));
		if (type.equals("login") && m.get("room_id") != null) {
			leave(conn);
			c.room = m.get("room_id");
			c.name = String.valueOf(m.get("client_name"));
			c.uid = m.containsKey("user_id") ? m.get("user_id") : "";
			c.pic = m.containsKey("user_pic") ? m.get("user_pic") : "";
			rooms.computeIfAbsent(c.room, k -> new ArrayList<>()).add(conn);
			send(c.room, "{\"type\":\"login\",\"client_id\":" + q(c.id) + ",\"client_name\":" + q(c.name) + ",\"time\":"
					+ q(now()) + ",\"client_list\":" + clientList(c.room) + "}");
		} else if (type.equals("say") && c.room != null) {
			String say = "{\"type\":\"say\",\"from_client_id\":" + q(c.id) + ",\"from_client_name\":" + q(c.name)
					+ ",\"to_client_id\":\"all\",\"content\":" + q(String.valueOf(m.get("content"))) + ",\"time\":" + q(now()) + "}";
			LinkedList<String> history = histories.computeIfAbsent(c.room, k -> new LinkedList<>());
			history.addFirst(say);
			if (history.size() > KEPT) {
				history.removeLast();
			}
			send(c.room, say);
		} else if (type.equals("client_list")) {
			conn.send("{\"type\":\"client_list\",\"client_list\":" + clientList(m.getOrDefault("room_id", c.room)) + "}");
		}
	}

	@Override
	public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
		leave(conn);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.out.println("chat-server: " + ex);
	}

	/** Takes the connection out of its room and tells the others there. */
	private void leave(WebSocket conn) {
		Client c = conn.getAttachment();
		List<WebSocket> room = c == null || c.room == null ? null : rooms.get(c.room);
		if (room != null && room.remove(conn)) {
			send(c.room, "{\"type\":\"logout\",\"from_client_id\":" + q(c.id) + ",\"from_client_name\":" + q(c.name)
					+ ",\"time\":" + q(now()) + "}");
		}
	}

	private synchronized void ping() {
		for (WebSocket conn : new ArrayList<>(getConnections())) {
			Client c = conn.getAttachment();
			if (c != null && !c.heard) {
				conn.close();
			} else if (c != null && conn.isOpen()) {
				c.heard = false;
				conn.send("{\"type\":\"ping\"}");
			}
		}
	}

	private void send(String room, String json) {
		for (WebSocket conn : rooms.getOrDefault(room, new ArrayList<>())) {
			if (conn.isOpen()) {
				conn.send(json);
			}
		}
	}

	private String clientList(String room) {
		StringBuilder sb = new StringBuilder("[");
		for (WebSocket conn : rooms.getOrDefault(room, new ArrayList<>())) {
			Client c = conn.getAttachment();
			sb.append(sb.length() > 1 ? "," : "").append("[").append(q(c.id)).append(",").append(q(c.name)).append(",")
					.append(q(c.uid)).append(",").append(q(c.pic)).append("]");
		}
		return sb.append("]").toString();
	}

	/** The history request's answer (its raw query in): a JSON array of the room's last say messages, newest first. */
	public synchronized String history(String rawQuery) {
		Map<String, String> p = new HashMap<>();
		for (String pair : String.valueOf(rawQuery).split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		if (!"history".equals(p.get("cmd"))) {
			return "[]";
		}
		int size;
		try {
			size = Integer.parseInt(p.getOrDefault("pagesize", "15"));
		} catch (NumberFormatException e) {
			size = 15;
		}
		List<String> says = histories.getOrDefault(p.get("room_id"), new LinkedList<>());
		return "[" + String.join(",", says.subList(0, Math.min(Math.max(size, 0), says.size()))) + "]";
	}

	/** The pairs of a flat JSON object (what the app sends), strings unescaped, other values as written. */
	static Map<String, String> parse(String json) {
		Map<String, String> m = new HashMap<>();
		Matcher x = PAIR.matcher(json);
		while (x.find()) {
			m.put(unescape(x.group(1)), x.group(3) != null ? unescape(x.group(3)) : x.group(2));
		}
		return m;
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch != '\\' || i + 1 >= s.length()) {
				sb.append(ch);
				continue;
			}
			char e = s.charAt(++i);
			if (e == 'u' && i + 4 < s.length()) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
			}
		}
		return sb.toString();
	}

	/** The string as a JSON string. */
	private static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Stops listening and pinging, closing the connections. */
	public void close() throws InterruptedException {
		pinger.shutdownNow();
		stop(1000);
	}
}
