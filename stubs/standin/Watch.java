/*
 * Stand-in for the watch: for one IMEI it makes itself known to the backend stand-in and sends what the
 * watch sends (readings of the nine cmd 65 types, positions, a leave message, an SOS alarm) over the
 * stand-in's own path /standin/watch/. Command: standin.Watch IMEI [backend port]; tests use the same calls.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static standin.Backend.obj;

public class Watch {

	public final String imei;
	private final int port;

	public Watch(int port, String imei) {
		this.port = port;
		this.imei = imei;
	}

	public static void main(String[] args) throws IOException {
		Watch w = new Watch(args.length > 1 ? Integer.parseInt(args[1]) : 18080, args[0]);
		int did = w.hello();
		w.sendAll();
		w.leave("我已经到家了");
		w.sos();
		System.out.println("手表替身 " + w.imei + " (did " + did + "): 九类数据、留言和SOS已发送");
	}

	/** Makes the watch known (device type 4097, its factory settings); returns its did. */
	public int hello() throws IOException {
		JSONObject settings = obj("hrs", "08:00:00", "hre", "20:00:00", "hri", 60, "hrupperlimit", 100, "hrlowerlimit", 50,
				"hralarm", 1, "sbpupperlimit", 140, "sbplowerlimit", 90, "dbpupperlimit", 90, "dbplowerlimit", 60, "bpalarm", 1,
				"highbs", 7.0, "lowbs", 3.9, "bsalarm", 1, "hightemp", 37.3, "lowtemp", 36.0, "tempalarm", 1,
				"scs", "08:00:00", "sce", "20:00:00", "sci", 60, "stepcount", 8000, "los", "08:00:00", "loe", "20:00:00",
				"loi", 30, "sls", "22:00:00", "sle", "07:00:00", "sli", 1, "sos1", "", "sos2", "", "sos3", "", "soscontent", "",
				"sedstarttime", "09:00:00", "sedendtime", "17:00:00", "sedstatus", 0, "dayreport", 0, "weekreport", 0);
		for (int i = 1; i <= 4; i++) {
			settings.put("sdnum" + i, "");
			settings.put("sdname" + i, "");
			settings.put("sdpic" + i, "");
		}
		return post("hello", obj("imei", imei, "devicetype", 4097, "settings", settings)).getIntValue("did");
	}

	/** Readings of one cmd 65 type, with the keys the app reads (id and savedate come from the backend). */
	public void send(int type, JSONObject... items) throws IOException {
		post("data", obj("imei", imei, "type", type, "list", Arrays.asList(items)));
	}

	/** One reading of each of the nine types, measured now. */
	public void sendAll() throws IOException {
		long t = System.currentTimeMillis() / 1000;
		for (int type = 1; type <= 9; type++)
			send(type, reading(type, t));
	}

	/** A reading of the given type as the watch measures it at time t (seconds). */
	public static JSONObject reading(int type, long t) {
		switch (type) {
		case 1:
			return obj("tempvalue", 36.5, "temptype", 1, "warning", 0, "remark", "", "measuredate", t);
		case 2:
			return obj("sbp", 118, "dbp", 76, "dp", 42, "hr", 72, "map", 90, "blood_type", 0, "warning", 0, "remark", "",
					"measuredate", t);
		case 3:
			return obj("glu", 5.6, "gluvalue", 5.6, "glutype", 1, "warning", 0, "remark", "", "zone", 1, "measuredate", t);
		case 4:
			return obj("hrtype", 1, "hrvalue", 72, "warning", 0, "remark", "", "measuredate", t);
		case 5:
			return obj("loctype", 1, "coordtype", 1, "direct", 0.0, "speed", 0.0, "satellites", 8, "warning", 0, "location", "",
					"laltitude", 39.9087, "longitude", 116.3975, "loctiondate", t);
		case 6:
			// sleepdata: one slot per 5 min, as "wake marks|motion states" (3 = awake; 0/1 deep, 2 light, else active)
			String wake = ";0;0;0;0;0;0;0;0;3;0;0;0;0;0;0;3", motion = ";1;2;2;1;1;2;2;1;2;1;2;2;1;1;1;2";
			return obj("deepperc", 38, "quiteperc", 50, "sleepdate", t - 8 * 3600, "wakeupdate", t, "sleeptimes", 480,
					"sleepdata", (wake.repeat(6) + "|" + motion.repeat(6)).replace(";|;", "|").substring(1),
					"highhr", 70, "lowhr", 52, "avghr", 60, "measuredate", t);
		case 7:
			return obj("stepcount", 3500, "calories", 140, "distance", 2450, "measuredate", t);
		case 8:
			return obj("weight", 62.5, "fat", 21.3, "measuredate", t);
		default:
			return obj("oxygen", 97, "pi", 2.1, "measuredate", t);
		}
	}

	/** A text leave message from the watch; the app is told by push 41 and fetches it with cmd 198. */
	public void leave(String text) throws IOException {
		post("leave", obj("imei", imei, "category", 1, "content", text, "length", 0));
	}

	/** A voice leave message of the given length (s): the clip goes to the file server, its URL as category 3. */
	public void voice(byte[] clip, int seconds) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/putfile.cgi?filetype=3")
				.openConnection(Proxy.NO_PROXY);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(clip);
		}
		String url = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getJSONObject("body").getString("fileurl");
		post("leave", obj("imei", imei, "category", 3, "content", url, "length", seconds));
	}

	/** The SOS alarm; the app is told by push 5. */
	public void sos() throws IOException {
		post("sos", obj("imei", imei));
	}

	private JSONObject post(String op, JSONObject body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/standin/watch/" + op)
				.openConnection(Proxy.NO_PROXY);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
		}
		JSONObject r = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		if (r.getIntValue("status") != 0)
			throw new IOException("backend status " + r.getIntValue("status") + " for " + op);
		return r.getJSONObject("body");
	}
}
