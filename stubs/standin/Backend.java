/*
 * Stand-in for the vendor backend (login proxy, app proxy, file server) with its push server (Push),
 * for runs and tests here. The app reaches it as its HTTP proxy, so requests come in absolute form and
 * are answered by path. State lives in the process and comes only from what clients sent.
 * The proxy port is a front: plain requests pass to the HTTP server; an https request's CONNECT is
 * answered with TLS under a certificate made at start for the hosts in TLS_HOSTS, which a JVM trusts
 * through the setting javax.net.ssl.trustStore=trustStore (password "standin", PKCS12).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class Backend {

	static class Account {
		int uid;
		String username, pwd, token;
		JSONObject info;
	}

	static class Device {
		String imei;
		int did, devicetype;
		JSONObject settings, profile;
		List<Integer> users = new ArrayList<>(); // binders in bind order; the first one is admin
		Map<Integer, String> memo = new HashMap<>();
		Map<Integer, List<JSONObject>> data = new HashMap<>(); // by cmd 65 type, savedate ascending
		List<JSONObject> leave = new ArrayList<>();
	}

	/** Push subcmd of an out-of-range reading, by cmd 65 type (1 temperature, 2 BP, 3 glucose, 4 HR, 5 position). */
	private static final int[] ALARM = { 0, 55, 1, 2, 3, 4 };
	private static final String[] ALARM_FLAG = { null, "tempalarm", "bpalarm", "bsalarm", "hralarm", null };
	private static final String[] ALARM_TITLE = { null, "体温异常", "血压异常", "血糖异常", "心率异常", "越界告警" };

	/** The hosts of the app's https pages. */
	static final String[] TLS_HOSTS = { "mall-service.example", "api.example" };

	public final int httpPort, pushPort;
	/** The key store holding the stand-in's certificate, for javax.net.ssl.trustStore. */
	public final String trustStore;
	private final HttpServer http;
	private final ServerSocket front;
	private final SSLContext tls;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();
	final Push push;

	/**
	 * Commands of the app's areas beyond the core ones: each area's class answers what it knows and
	 * returns null for the rest. w is the caller's watch named by body.did, or null.
	 */
	interface Area {
		JSONObject app(Backend b, Account a, Device w, int cmd, int seq, JSONObject body);

		/** A request to another path (mall and update pages, *.php); null if not this area's. */
		default JSONObject page(Backend b, String path, JSONObject req) {
			return null;
		}
	}

	static final List<Area> AREAS = new ArrayList<>(List.of(new AccountArea(), new HomeArea(), new RecordsArea(), new PushArea(), new LocationArea(), new SettingsArea(), new EnvoyArea()));

	final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Set<String> verified = new HashSet<>();
	final Map<String, Device> watches = new HashMap<>();
	JSONObject request; // the app proxy request being answered, for areas that read its top-level keys
	final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();
	private int nextUid = 10001, nextDid = 1001, seqnum = 1;
	private long nextId = 1;

	private Backend(int httpPort, int pushPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
		front = new ServerSocket(httpPort, 50, InetAddress.getLoopbackAddress());
		push = new Push(this, pushPort);
		this.httpPort = front.getLocalPort();
		this.pushPort = push.port;
		File store = File.createTempFile("standin", ".p12");
		store.delete();
		store.deleteOnExit();
		trustStore = store.getPath();
		tls = certificate(store);
		pool.execute(this::accept);
	}

	/** A self-signed certificate for TLS_HOSTS, made by the JDK's keytool. */
	private static SSLContext certificate(File store) throws IOException {
		StringBuilder san = new StringBuilder("SAN=");
		for (String host : TLS_HOSTS)
			san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=standin", "-ext", san.toString(),
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try (InputStream in = new FileInputStream(p.waitFor() == 0 ? store : null)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, "standin".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "standin".toCharArray());
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(kmf.getKeyManagers(), null, null);
			return c;
		} catch (InterruptedException | java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** The proxy front: CONNECT gets a TLS tunnel, anything else goes to the HTTP server as it came. */
	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket s = front.accept();
				pool.execute(() -> {
					try {
						InputStream in = new BufferedInputStream(s.getInputStream());
						ByteArrayOutputStream head = new ByteArrayOutputStream();
						while (head.size() < 65536 && !head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
							int b = in.read();
							if (b < 0)
								break;
							head.write(b);
						}
						Socket inner = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
						if (head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
							s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
							SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, "localhost", s.getPort(), true); // the client waits for the 200: nothing read ahead; Conscrypt (first under Robolectric) lacks the (socket, stream) form
							ssl.setUseClientMode(false);
							pipe(inner, ssl, ssl.getInputStream());
						} else {
							inner.getOutputStream().write(head.toByteArray());
							pipe(inner, s, in);
						}
					} catch (IOException e) {
						close(s);
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Copies both ways between the client and the HTTP server until either side ends. */
	private void pipe(Socket inner, Socket client, InputStream from) {
		pool.execute(() -> {
			try {
				inner.getInputStream().transferTo(client.getOutputStream());
			} catch (IOException e) {
				// the client went away
			}
			close(client);
			close(inner);
		});
		try {
			from.transferTo(inner.getOutputStream());
		} catch (IOException e) {
			// the server went away
		}
		close(client);
		close(inner);
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// closed already
		}
	}

	/** Starts both servers on loopback; 0 picks free ports (see httpPort, pushPort). */
	public static Backend start(int httpPort, int pushPort) throws IOException {
		return new Backend(httpPort, pushPort);
	}

	/** The latest verify code made for a phone (cmd 10), as the SMS would carry it. */
	public synchronized String verifyCode(String phone) {
		return codes.get(phone);
	}

	public static void main(String[] args) throws IOException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
				args.length > 1 ? Integer.parseInt(args[1]) : 18081);
		System.out.println("后台替身: 代理端口 " + b.httpPort + ", 推送端口 " + b.pushPort + ", 证书库 " + b.trustStore);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			byte[] in = ex.getRequestBody().readAllBytes();
			byte[] out;
			String type = "application/json; charset=utf-8";
			synchronized (this) {
				if ("GET".equals(ex.getRequestMethod()) && path.endsWith("/week/html/health.html")) {
					out = RecordsArea.weekPage(this, uri.getRawQuery()).getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else if ("GET".equals(ex.getRequestMethod())) {
					out = files.get(path.substring(path.lastIndexOf('/') + 1));
					type = "application/octet-stream";
				} else if (path.endsWith("/putfile.cgi")) {
					out = bytes(upload(uri, in));
				} else if (path.endsWith("/speedupload.php")) {
					out = bytes(formUpload(ex.getRequestHeaders().getFirst("Content-Type"), in));
				} else {
					JSONObject req = JSON.parseObject(new String(in, StandardCharsets.UTF_8));
					JSONObject body = req.get("body") instanceof JSONObject ? req.getJSONObject("body") : new JSONObject();
					int cmd = req.getIntValue("cmd");
					if (path.endsWith("/loginproxy.cgi"))
						out = bytes(login(cmd, body));
					else if (path.endsWith("/appproxy.cgi"))
						out = bytes(app(cmd, req, body));
					else if (path.startsWith("/standin/watch/"))
						out = bytes(watch(path.substring(15), req));
					else
						out = bytes(page(path, req));
				}
			}
			if (out == null) {
				System.out.println("替身未处理: " + ex.getRequestMethod() + " " + uri);
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static byte[] bytes(JSONObject o) {
		return o == null ? null : o.toJSONString().getBytes(StandardCharsets.UTF_8);
	}

	private JSONObject page(String path, JSONObject req) {
		for (Area area : AREAS) {
			JSONObject r = area.page(this, path, req);
			if (r != null)
				return r;
		}
		return null;
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject reply(int status, JSONObject body) {
		return obj("status", status, "body", body == null ? new JSONObject() : body);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---- login proxy: cmd 9, 10, 11, 12, 15 ----

	private JSONObject login(int cmd, JSONObject b) {
		String phone = b.getString(cmd == 9 || cmd == 10 ? "phone" : "username");
		Account a = accounts.get(phone);
		switch (cmd) {
		case 10:
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("验证码 " + phone + ": " + code);
			return reply(0, null);
		case 9:
			if (!codeOk(phone, b))
				return reply(23, null);
			verified.add(phone);
			return reply(0, null);
		case 11:
			if (a != null)
				return reply(16, null);
			if (!verified.remove(phone))
				return reply(23, null);
			a = new Account();
			a.uid = nextUid++;
			a.username = phone;
			a.pwd = b.getString("pwd");
			a.info = obj("name", "", "sex", 0, "head", "", "phone", phone, "idnumber", "", "fullname", "", "birthdate", "");
			accounts.put(phone, a);
			return reply(0, null);
		case 12:
			if (a == null)
				return reply(15, null);
			if (!a.pwd.equals(b.getString("pwd")))
				return reply(17, null);
			a.token = UUID.randomUUID().toString().replace("-", "");
			return reply(0, obj("token", a.token, "uid", a.uid, "serverip", "127.0.0.1", "serverport", pushPort));
		case 15:
			if (a == null)
				return reply(15, null);
			if (!codeOk(phone, b))
				return reply(23, null);
			a.pwd = b.getString("newpwd");
			return reply(0, null);
		default:
			System.out.println("替身未处理: loginproxy cmd " + cmd);
			return reply(2, null);
		}
	}

	private boolean codeOk(String phone, JSONObject b) {
		String code = codes.get(phone);
		if (code == null || !code.equals(b.getString("verifycode")))
			return false;
		codes.remove(phone);
		return true;
	}

	/** The account of an app or push envelope: by its token, else by uid / user (uid or name). */
	Account who(JSONObject env) {
		String token = env.getString("token");
		for (Account a : accounts.values()) {
			if (a.token == null)
				continue;
			if (token != null ? token.equals(a.token)
					: String.valueOf(a.uid).equals(env.getString("uid")) || String.valueOf(a.uid).equals(env.getString("user"))
							|| a.username.equals(env.getString("user")))
				return a;
		}
		return null;
	}

	// ---- app proxy ----

	private JSONObject app(int cmd, JSONObject req, JSONObject b) {
		Account a = who(req);
		if (a == null)
			return reply(18, null);
		request = req;
		int seq = req.getIntValue("seqnum");
		switch (cmd) {
		case 51: {
			JSONArray list = new JSONArray();
			for (Device w : watches.values())
				if (w.users.contains(a.uid))
					list.add(member(w, a.uid));
			return reply(0, obj("list", list));
		}
		case 26: {
			Device w = watches.get(b.getString("imei"));
			if (w == null)
				return reply(4, null);
			if (!w.users.contains(a.uid)) {
				w.users.add(a.uid);
				if (w.users.size() > 1)
					notify(w.users.subList(0, 1), seqnum++, 45, w,
							obj("alias", a.username, "devmemo", w.profile.getString("name"), "phone", a.info.getString("phone"),
									"name", a.info.getString("name"), "imei", w.imei, "userid", a.uid),
							"绑定请求", a.username + " 请求绑定 " + w.imei);
			}
			return reply(0, member(w, a.uid));
		}
		case 63:
			return reply(0, a.info);
		case 64:
			for (String k : a.info.keySet().toArray(new String[0]))
				if (b.containsKey(k))
					a.info.put(k, b.get(k));
			return reply(0, null);
		default:
		}
		Device w = null;
		for (Device x : watches.values())
			if (x.did == b.getIntValue("did") && x.users.contains(a.uid))
				w = x;
		for (Area area : AREAS) {
			JSONObject r = area.app(this, a, w, cmd, seq, b);
			if (r != null)
				return r;
		}
		if (w == null)
			return reply(201, null);
		switch (cmd) {
		case 27:
			w.users.remove(Integer.valueOf(a.uid));
			w.memo.remove(a.uid);
			return reply(0, null);
		case 65:
			return reply(0, obj("list", data(w, b)));
		case 68:
			return reply(0, w.settings);
		case 108: {
			// 2 = heart rate now, 1 = locate now: the watch measures again and the app is told by push 8 / 7
			int type = b.getIntValue("type") == 2 ? 4 : 5;
			List<JSONObject> l = w.data.get(type);
			if (l == null || l.isEmpty())
				return reply(12, null);
			JSONObject r = (JSONObject) l.get(l.size() - 1).clone();
			r.put(type == 4 ? "measuredate" : "loctiondate", now());
			final Device fw = w;
			toWatch(w, seq, type == 4 ? 8 : 7, type == 4 ? "心率测量完成" : "定位完成", () -> store(fw, type, List.of(r)));
			return reply(0, null);
		}
		case 47:
			for (JSONObject r : w.data.getOrDefault(3, List.of()))
				if (r.getLongValue("id") == b.getLongValue("id")) {
					r.put("zone", b.getIntValue("remark"));
					return reply(0, null);
				}
			return reply(2, null);
		case 50:
			w.profile.put("head", b.getString("headurl"));
			return reply(0, null);
		case 110:
			for (String k : w.profile.keySet().toArray(new String[0]))
				if (b.containsKey(k))
					w.profile.put(k, b.get(k));
			return reply(0, null);
		case 131:
			w.memo.put(a.uid, b.getString("memo"));
			return reply(0, null);
		default:
			System.out.println("替身未处理: appproxy cmd " + cmd);
			return reply(2, null);
		}
	}

	JSONObject member(Device w, int uid) {
		JSONObject m = (JSONObject) w.profile.clone();
		m.put("did", w.did);
		m.put("imei", w.imei);
		m.put("devicetype", w.devicetype);
		m.put("admin", w.users.get(0) == uid ? 1 : 0);
		if (w.memo.containsKey(uid))
			m.put("name", w.memo.get(uid));
		return m;
	}

	/** cmd 65: d=1 gives what was saved after st, oldest first; d=0 what was saved in [st, et), newest first; at most e. */
	private JSONArray data(Device w, JSONObject b) {
		List<JSONObject> all = w.data.getOrDefault(b.getIntValue("type"), List.of());
		long st = b.getLongValue("st"), et = b.getLongValue("et");
		int e = b.getIntValue("e");
		JSONArray list = new JSONArray();
		if (b.getIntValue("d") == 1) {
			for (int i = 0; i < all.size() && list.size() < e; i++)
				if (all.get(i).getLongValue("savedate") > st)
					list.add(all.get(i));
		} else {
			for (int i = all.size() - 1; i >= 0 && list.size() < e; i--) {
				long s = all.get(i).getLongValue("savedate");
				if (s >= st && s < et)
					list.add(all.get(i));
			}
		}
		return list;
	}

	/** Cmd 198 on the push link: the watch's leave messages saved after st, oldest first, at most e. */
	synchronized JSONObject leaveMessages(int uid, JSONObject b) {
		JSONArray list = new JSONArray();
		for (Device w : watches.values())
			if (w.did == b.getIntValue("did") && w.users.contains(uid))
				for (JSONObject m : w.leave)
					if (m.getLongValue("savedate") > b.getLongValue("st") && list.size() < b.getIntValue("e"))
						list.add(m);
		return obj("did", b.getIntValue("did"), "list", list);
	}

	/**
	 * What the app sends to a watch: the watch takes it a moment after the HTTP reply (watchDoes, e.g.
	 * storing a setting), then acknowledges with push 172 of the given subcmd, the request's seqnum and
	 * message 0 to every binder. Setting commands (cmd 109 etc.) only add their case and call this.
	 */
	void toWatch(Device w, int seq, int subcmd, String title, Runnable watchDoes) {
		later.schedule(() -> {
			synchronized (this) {
				watchDoes.run();
				notify(w.users, seq, subcmd, w, obj("message", 0), title, name(w) + title);
			}
		}, 500, TimeUnit.MILLISECONDS);
	}

	/** Push 172 with body {subcmd, did, ...} and aps.alert {title, body} to the given accounts. */
	void notify(List<Integer> uids, int seq, int subcmd, Device w, JSONObject body, String title, String text) {
		body.put("subcmd", subcmd);
		body.put("did", w.did);
		JSONObject m = obj("cmd", 172, "seqnum", seq, "aps", obj("alert", obj("title", title, "body", text)), "body", body);
		for (int uid : new ArrayList<>(uids))
			push.send(uid, m);
	}

	private static String name(Device w) {
		String n = w.profile.getString("name");
		return n.isEmpty() ? w.imei + " " : n + " ";
	}

	/** A savedate after every other of the list, so paging by savedate loses nothing. */
	private static long savedate(List<JSONObject> l) {
		return l.isEmpty() ? now() : Math.max(now(), l.get(l.size() - 1).getLongValue("savedate") + 1);
	}

	// ---- file server ----

	private JSONObject upload(URI uri, byte[] in) {
		String name = "f" + nextId++ + (String.valueOf(uri.getQuery()).contains("filetype=3") ? ".amr" : ".jpg");
		files.put(name, in);
		return reply(0, obj("fileurl", "http://127.0.0.1:" + httpPort + "/files/" + name));
	}

	/** speedupload.php: the file of a multipart form, stored as putfile.cgi stores its body. */
	private JSONObject formUpload(String type, byte[] in) {
		String form = new String(in, StandardCharsets.ISO_8859_1); // a char a byte: its indexes are the bytes'
		int file = form.indexOf("filename=");
		if (file < 0 || type == null || !type.contains("boundary="))
			return obj("status", "0");
		int start = form.indexOf("\r\n\r\n", file) + 4;
		int end = form.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
		if (end < 0)
			return obj("status", "0");
		String name = "f" + nextId++ + ".jpg";
		files.put(name, Arrays.copyOfRange(in, start, end));
		return obj("status", "1", "data", obj("url", "http://127.0.0.1:" + httpPort + "/files/" + name));
	}

	// ---- the watch stand-in's own path: /standin/watch/hello|data|leave|sos ----

	private JSONObject watch(String op, JSONObject b) {
		Device w = watches.get(b.getString("imei"));
		if ("hello".equals(op) && w == null) {
			w = new Device();
			w.imei = b.getString("imei");
			w.did = nextDid++;
			w.devicetype = b.getIntValue("devicetype");
			w.settings = b.containsKey("settings") ? b.getJSONObject("settings") : new JSONObject();
			w.profile = obj("name", "", "phone", "", "age", 0, "height", 0, "step", 0, "weight", 0, "sex", 0, "head", "",
					"idnumber", "", "fullname", "", "birthdate", "", "bloodgroup", "", "profession", "", "address", "",
					"lat", 0.0, "lng", 0.0, "one", "", "two", "", "discrible", "");
			watches.put(w.imei, w);
		}
		if (w == null)
			return reply(4, null);
		switch (op) {
		case "data":
			store(w, b.getIntValue("type"), b.getJSONArray("list").toJavaList(JSONObject.class));
			break;
		case "leave": {
			JSONObject m = obj("category", b.getIntValue("category"), "content", b.getString("content"),
					"length", b.getIntValue("length"), "msgid", nextId++, "senddate", now(), "savedate", savedate(w.leave),
					"sendid", w.imei);
			w.leave.add(m);
			notify(w.users, seqnum++, 41, w, obj("messageid", m.getLongValue("msgid")), "新留言", name(w) + "发来留言");
			break;
		}
		case "sos":
			notify(w.users, seqnum++, 5, w, new JSONObject(), "SOS求救", name(w) + "发出SOS求救");
			break;
		default:
		}
		return reply(0, obj("did", w.did));
	}

	/** Saves readings of one type with id and savedate; an out-of-range one raises the alarm push. */
	private void store(Device w, int type, List<JSONObject> items) {
		List<JSONObject> l = w.data.computeIfAbsent(type, k -> new ArrayList<>());
		boolean alarm = false;
		for (JSONObject r : items) {
			r.put("id", nextId++);
			r.put("savedate", savedate(l));
			if (type >= 1 && type <= 5) {
				JSONObject s = w.settings;
				boolean out = switch (type) {
				case 1 -> out(r, "tempvalue", s, "lowtemp", "hightemp");
				case 2 -> out(r, "sbp", s, "sbplowerlimit", "sbpupperlimit") || out(r, "dbp", s, "dbplowerlimit", "dbpupperlimit");
				case 3 -> out(r, "gluvalue", s, "lowbs", "highbs");
				case 4 -> out(r, "hrvalue", s, "hrlowerlimit", "hrupperlimit");
				default -> r.getIntValue("warning") != 0;
				};
				r.put("warning", out ? 1 : 0);
				alarm |= out && (type == 5 || s.getIntValue(ALARM_FLAG[type]) == 1);
			}
			l.add(r);
		}
		if (alarm)
			notify(w.users, seqnum++, ALARM[type], w, new JSONObject(), ALARM_TITLE[type], name(w) + ALARM_TITLE[type]);
	}

	private static boolean out(JSONObject r, String key, JSONObject s, String low, String high) {
		double v = r.getDoubleValue(key);
		return s.containsKey(low) && (v < s.getDoubleValue(low) || v > s.getDoubleValue(high));
	}
}
