/*
 * Stand-in backend commands of the device settings and reminders: cmd 109 (watch settings, kept on the
 * watch's settings object so cmd 68 returns them; timers are confirmed by the watch's push), fences (142),
 * leave-message contacts (203, 207, 208, 209), white list (102, 103, 152), the listen number (210) and
 * reminders (67, 111, 112, 113).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.Backend.obj;
import static standin.Backend.reply;

class SettingsArea implements Backend.Area {

	/** Push subcmd that confirms a timer or contact setting, by settings cmd. */
	private static final Map<Integer, Integer> PUSH = Map.of(201, 19, 202, 16, 203, 18, 204, 17, 205, 12, 214, 13, 299, 14);
	/** cmd 68 keys of the timers: start, end, span. */
	private static final Map<Integer, String[]> TIMER = Map.of(201, new String[] { "hrs", "hre", "hri" }, 202,
			new String[] { "scs", "sce", "sci" }, 203, new String[] { "los", "loe", "loi" }, 204,
			new String[] { "sls", "sle", "sli" }, 205, new String[] { "sedstarttime", "sedendtime", "sedstatus" });
	private static final Map<Integer, String> ALARM = Map.of(101, "hralarm", 102, "bpalarm", 103, "bsalarm", 106, "tempalarm");

	private final Map<Integer, List<JSONObject>> friends = new HashMap<>(), whites = new HashMap<>(), todos = new HashMap<>();
	private int nextRemind = 1;

	@Override
	public JSONObject app(Backend b, Backend.Account a, Backend.Device w, int cmd, int seq, JSONObject body) {
		if (w == null || !List.of(109, 142, 203, 207, 208, 209, 102, 103, 152, 210, 67, 111, 112, 113).contains(cmd))
			return null;
		JSONObject s = w.settings;
		switch (cmd) {
		case 109:
			return set(b, w, seq, body);
		case 142: {
			JSONArray list = new JSONArray();
			if (s.get("fences") instanceof JSONArray)
				list.addAll(s.getJSONArray("fences"));
			return reply(0, obj("list", list));
		}
		case 203: {
			JSONArray list = new JSONArray();
			for (Backend.Account u : b.accounts.values())
				if (w.users.contains(u.uid))
					list.add(obj("useraccount", u.username, "uid", u.uid, "type", 1, "name",
							u.info.getString("name").isEmpty() ? u.username : u.info.getString("name"),
							"fullname", u.info.getString("fullname"), "head", u.info.getString("head")));
			return reply(0, obj("list", list));
		}
		case 209:
			return reply(0, obj("list", new JSONArray(new ArrayList<>(friends.getOrDefault(w.did, List.of())))));
		case 207:
		case 208: {
			List<JSONObject> l = friends.computeIfAbsent(w.did, k -> new ArrayList<>());
			int id = body.getIntValue("friendid");
			final JSONObject f = cmd == 207 ? obj("useraccount", body.getString("useraccount"), "uid", body.getIntValue("uid"),
					"type", body.getIntValue("type"), "friendid", id, "name", body.getString("name"), "headurl",
					body.getString("headurl")) : null;
			b.toWatch(w, seq, 42, "留言联系人", () -> {
				l.removeIf(x -> x.getIntValue("friendid") == id);
				if (f != null)
					l.add(f);
			});
			return reply(0, null);
		}
		case 152:
			return reply(0, obj("list", new JSONArray(new ArrayList<>(whites.getOrDefault(w.did, List.of())))));
		case 102:
		case 103: {
			List<JSONObject> l = whites.computeIfAbsent(w.did, k -> new ArrayList<>());
			int id = body.getIntValue("userid");
			final JSONObject u = cmd == 102 ? obj("phone", body.getString("useraccount"), "type", body.getIntValue("type"),
					"userid", id, "name", body.getString("name"), "head", body.getString("headurl")) : null;
			b.toWatch(w, seq, 42, "白名单", () -> {
				l.removeIf(x -> x.getIntValue("userid") == id);
				if (u != null)
					l.add(u);
			});
			return reply(0, null);
		}
		case 210:
			s.put("monitorphone", body.getString("phone"));
			return reply(0, null);
		case 67:
			return reply(0, obj("list", new JSONArray(new ArrayList<>(todos.getOrDefault(w.did, List.of())))));
		case 111: {
			List<JSONObject> l = todos.computeIfAbsent(w.did, k -> new ArrayList<>());
			int id = body.getIntValue("remindid");
			if (id == 0 && l.size() >= 10)
				return reply(-2, null);
			JSONObject t = obj("settime", body.getString("settime"), "content", body.getString("content"), "frequency",
					body.getIntValue("frequency"), "voiceurl", body.getString("voiceurl"), "remindid", id == 0 ? nextRemind++ : id);
			b.toWatch(w, seq, 9, "提醒已设置", () -> {
				l.removeIf(x -> x.getIntValue("remindid") == t.getIntValue("remindid"));
				l.add(t);
			});
			return reply(0, null);
		}
		case 112:
			b.toWatch(w, seq, 20, "提醒已删除", () -> todos.getOrDefault(w.did, new ArrayList<>())
					.removeIf(x -> x.getIntValue("remindid") == body.getIntValue("remindid")));
			return reply(0, null);
		default: // 113: every reminder
			b.toWatch(w, seq, 11, "提醒已清空", () -> todos.remove(w.did));
			return reply(0, null);
		}
	}


	private JSONObject set(Backend b, Backend.Device w, int seq, JSONObject body) {
		JSONObject s = w.settings;
		int cmd = body.getIntValue("cmd");
		Map<String, Object> put = new HashMap<>();
		if (ALARM.containsKey(cmd)) {
			s.put(ALARM.get(cmd), body.getIntValue("alarm"));
			return reply(0, null);
		}
		switch (cmd) {
		case 221:
			put.put("hrupperlimit", body.getJSONObject("hrlimit").getIntValue("upper"));
			put.put("hrlowerlimit", body.getJSONObject("hrlimit").getIntValue("lower"));
			break;
		case 231:
			put.put("stepcount", body.getIntValue("stepcount"));
			break;
		case 110: {
			JSONObject l = body.getJSONObject("bplimit");
			put.put("sbpupperlimit", l.getIntValue("sbpupper"));
			put.put("sbplowerlimit", l.getIntValue("sbplower"));
			put.put("dbpupperlimit", l.getIntValue("dbpupper"));
			put.put("dbplowerlimit", l.getIntValue("dbplower"));
			break;
		}
		case 111:
			put.putAll(body.getJSONObject("bslimit"));
			break;
		case 112:
			put.putAll(body.getJSONObject("templimit"));
			break;
		case 214:
			for (int i = 1; i <= 4; i++) {
				JSONObject d = body.getJSONObject("speed_dial");
				put.put("sdnum" + i, d.getString("sdnum" + i));
				put.put("sdname" + i, d.getString("sdname" + i));
				put.put("sdpic" + i, d.containsKey("sdpic" + i) ? d.getString("sdpic" + i) : "");
			}
			break;
		case 299:
			put.putAll(body.getJSONObject("sos"));
			break;
		default:
			String[] k = TIMER.get(cmd);
			if (k == null) {
				System.out.println("替身未处理: 设置 cmd " + cmd);
				return reply(2, null);
			}
			JSONObject t = body.getJSONObject("timing");
			put.put(k[0], t.getString("start"));
			put.put(k[1], t.getString("end"));
			put.put(k[2], t.getIntValue("span"));
		}
		if (!PUSH.containsKey(cmd)) {
			s.putAll(put);
			return reply(0, null);
		}
		b.toWatch(w, seq, PUSH.get(cmd), "设置完成", () -> s.putAll(put));
		return reply(0, null);
	}
}
