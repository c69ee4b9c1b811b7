/*
 * Stand-in for the vendor's push server, run by Backend on its own port: TCP frames of 0x8D, 1, the
 * body length (4 bytes, big-endian) and a UTF-8 JSON body, as com.dortemex.push reads and writes them.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class Push {

	class Link {
		final Socket socket;
		int uid;
		String token;

		Link(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(JSONObject m) {
			byte[] b = m.toJSONString().getBytes(StandardCharsets.UTF_8);
			try {
				socket.getOutputStream().write(ByteBuffer.allocate(6 + b.length).put((byte) 0x8D).put((byte) 1)
						.putInt(b.length).put(b).array());
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	final int port;
	private final Backend backend;
	private final ServerSocket server;
	private final List<Link> links = new CopyOnWriteArrayList<>();
	private final Map<Integer, List<JSONObject>> family = new HashMap<>(); // by did, savedate ascending
	private long nextMsgid = 1000000;

	Push(Backend backend, int port) throws IOException {
		this.backend = backend;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.port = server.getLocalPort();
		daemon(this::accept);
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "push");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		try {
			while (true) {
				Link l = new Link(server.accept());
				links.add(l);
				daemon(() -> read(l));
			}
		} catch (IOException e) {
			// server closed
		}
	}

	private void read(Link l) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(l.socket.getInputStream()));
			while (in.readUnsignedByte() == 0x8D) {
				in.readByte();
				byte[] b = new byte[in.readInt()];
				in.readFully(b);
				JSONObject r = answer(l, JSON.parseObject(new String(b, StandardCharsets.UTF_8)));
				if (r != null)
					l.send(r);
			}
		} catch (Exception e) {
			// link closed or a bad frame: drop the link
		} finally {
			links.remove(l);
			l.close();
		}
	}

	/**
	 * 20 logs the link in to its account and kicks that account's links of an older login (214); 21 is
	 * the heartbeat; 198 fetches the watch's leave messages; 199/200 send a leave / family message, 201
	 * fetches the family messages.
	 */
	private JSONObject answer(Link l, JSONObject m) {
		int cmd = m.getIntValue("cmd"), seq = m.getIntValue("seqnum");
		switch (cmd) {
		case 20: {
			Backend.Account a;
			synchronized (backend) {
				a = backend.who(m);
			}
			if (a == null)
				return Backend.obj("cmd", 20, "seqnum", seq, "status", 18);
			l.uid = a.uid;
			l.token = a.token;
			for (Link o : links)
				if (o != l && o.uid == l.uid && !l.token.equals(o.token)) {
					o.send(Backend.obj("cmd", 214, "seqnum", seq));
					o.close();
				}
			return Backend.obj("cmd", 20, "seqnum", seq, "status", 0);
		}
		case 21:
			return Backend.obj("cmd", 21, "seqnum", seq, "status", 0);
		case 198:
			return Backend.obj("cmd", 198, "seqnum", seq, "status", 0, "body",
					backend.leaveMessages(l.uid, m.getJSONObject("body")));
		case 199:
		case 200:
			synchronized (backend) {
				return chat(l, cmd, seq, m.getJSONObject("body"));
			}
		case 201:
			synchronized (backend) {
				return Backend.obj("cmd", 201, "seqnum", seq, "status", 0, "body", family(l.uid, m.getJSONObject("body")));
			}
		default:
			System.out.println("替身未处理: 推送 cmd " + cmd);
			return null;
		}
	}

	/**
	 * 199 a leave message to the watch, 200 a message to the family circle of the watch: stored with
	 * the sender's uid as sendid and acknowledged; on 200 the watch's other binders are told by push 22.
	 */
	private JSONObject chat(Link l, int cmd, int seq, JSONObject b) {
		Backend.Device w = watch(l.uid, b.getIntValue("did"));
		if (w == null)
			return Backend.obj("cmd", cmd, "seqnum", seq, "status", 201);
		List<JSONObject> list = cmd == 199 ? w.leave : family.computeIfAbsent(w.did, k -> new ArrayList<>());
		long now = System.currentTimeMillis() / 1000;
		long save = list.isEmpty() ? now : Math.max(now, list.get(list.size() - 1).getLongValue("savedate") + 1);
		JSONObject item = Backend.obj("category", b.getIntValue("category"), "content", b.getString("content"),
				"length", b.getIntValue("length"), "msgid", nextMsgid++, "did", w.did, "senddate", b.getLongValue("sendtime"),
				"savedate", save, "sendid", String.valueOf(l.uid));
		list.add(item);
		if (cmd == 200) {
			List<Integer> others = new ArrayList<>(w.users);
			others.remove(Integer.valueOf(l.uid));
			backend.notify(others, seq, 22, w, Backend.obj("imei", w.imei, "messageid", item.getLongValue("msgid")),
					"新消息", "家庭圈有新消息");
		}
		return Backend.obj("cmd", cmd, "seqnum", seq, "status", 0, "body",
				Backend.obj("mid", b.getString("mid"), "msgid", item.getLongValue("msgid"), "servertime", now));
	}

	/** Cmd 201: the family circle messages of the watch saved after st, oldest first, at most e. */
	private JSONObject family(int uid, JSONObject b) {
		JSONArray list = new JSONArray();
		Backend.Device w = watch(uid, b.getIntValue("did"));
		if (w != null)
			for (JSONObject m : family.getOrDefault(w.did, List.of()))
				if (m.getLongValue("savedate") > b.getLongValue("st") && list.size() < b.getIntValue("e"))
					list.add(m);
		return Backend.obj("did", b.getIntValue("did"), "list", list);
	}

	private Backend.Device watch(int uid, int did) {
		for (Backend.Device w : backend.watches.values())
			if (w.did == did && w.users.contains(uid))
				return w;
		return null;
	}

	void send(int uid, JSONObject m) {
		for (Link l : links)
			if (l.uid == uid)
				l.send(m);
	}
}
