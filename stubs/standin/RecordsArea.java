/*
 * Stand-in for the backend's health-record commands: personal/family history and living habits as saved
 * (52-57), electronic medical records (49, 151, 58, 60), daily and weekly reports computed from the readings
 * the watch sent (61, 62), the daily/weekly report push switches (109 with cmd 104/105) and the weekly
 * report page the app's WebView loads (week/html/health.html?did=&st=), with the figures of cmd 62.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class RecordsArea implements Backend.Area {

	/** Saved forms by did and save cmd (52, 54, 56). */
	private final Map<Integer, Map<Integer, JSONObject>> forms = new HashMap<>();
	/** Medical records by did, oldest first. */
	private final Map<Integer, List<JSONObject>> cases = new HashMap<>();
	private long nextCase = 1;

	@Override
	public JSONObject app(Backend b, Backend.Account a, Backend.Device w, int cmd, int seq, JSONObject body) {
		int sub = body.getIntValue("cmd");
		if (!(cmd == 49 || cmd >= 52 && cmd <= 58 || cmd >= 60 && cmd <= 62 || cmd == 151 || cmd == 109 && (sub == 104 || sub == 105)))
			return null;
		if (w == null)
			return Backend.reply(201, null);
		Map<Integer, JSONObject> saved = forms.computeIfAbsent(w.did, k -> new HashMap<>());
		List<JSONObject> list = cases.computeIfAbsent(w.did, k -> new ArrayList<>());
		switch (cmd) {
		case 52:
		case 54:
		case 56:
			body.remove("did");
			saved.put(cmd, body);
			return Backend.reply(0, null);
		case 53:
		case 55:
		case 57:
			return Backend.reply(0, saved.get(cmd - 1));
		case 49:
			long now = System.currentTimeMillis() / 1000;
			if (!list.isEmpty())
				now = Math.max(now, list.get(list.size() - 1).getLongValue("savedate") + 1);
			list.add(Backend.obj("id", nextCase++, "url", body.getString("caseurl"), "remark", body.getString("remark"),
					"savedate", now));
			return Backend.reply(0, null);
		case 151:
		case 58:
			long id = body.getLongValue(cmd == 58 ? "id" : "caseid");
			for (JSONObject c : list)
				if (c.getLongValue("id") == id) {
					if (cmd == 58) {
						list.remove(c);
					} else {
						c.put("url", body.getString("caseurl"));
						c.put("remark", body.getString("remark"));
					}
					return Backend.reply(0, null);
				}
			return Backend.reply(2, null);
		case 60:
			return Backend.reply(0, Backend.obj("list", page(list, body)));
		case 61:
			return Backend.reply(0, Backend.obj("list", daily(w, body)));
		case 62:
			return Backend.reply(0, Backend.obj("list", page(weekly(w), body)));
		default: // 109: the daily (104) or weekly (105) report push switch
			w.settings.put(sub == 104 ? "dayreport" : "weekreport", body.getIntValue("alarm"));
			return Backend.reply(0, null);
		}
	}

	/** d=1: items saved after st; d=0: saved in [st, et) (no et: no end); newest first, at most e. */
	private static JSONArray page(List<JSONObject> all, JSONObject b) {
		long st = b.getLongValue("st");
		String et = b.getString("et");
		JSONArray out = new JSONArray();
		for (int i = all.size() - 1; i >= 0 && out.size() < b.getIntValue("e"); i--) {
			long s = all.get(i).getLongValue("savedate");
			if (b.getIntValue("d") == 1 ? s > st : s >= st && (et == null || et.isEmpty() || s < Long.parseLong(et)))
				out.add(all.get(i));
		}
		return out;
	}

	/** Readings of one type measured in [st, et], grouped by the day (or week) key of their measuredate. */
	private static Map<String, List<JSONObject>> group(Backend.Device w, int type, long st, long et, boolean byWeek) {
		Map<String, List<JSONObject>> g = new TreeMap<>();
		for (JSONObject r : w.data.getOrDefault(type, List.of())) {
			long t = r.getLongValue(type == 5 ? "loctiondate" : "measuredate");
			if (t >= st && t <= et)
				g.computeIfAbsent(key(t, byWeek), k -> new ArrayList<>()).add(r);
		}
		return g;
	}

	private static String key(long t, boolean byWeek) {
		if (!byWeek)
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t * 1000));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t * 1000);
		int week = c.get(Calendar.WEEK_OF_YEAR), year = c.get(Calendar.YEAR);
		if (week == 1 && c.get(Calendar.MONTH) == Calendar.DECEMBER)
			year++;
		return String.format("%04d-%02d", year, week);
	}

	private static double avg(List<JSONObject> l, String k) {
		double s = 0;
		for (JSONObject r : l)
			s += r.getDoubleValue(k);
		return l.isEmpty() ? 0 : s / l.size();
	}

	private static double max(List<JSONObject> l, String k, int sign) {
		double m = 0;
		for (int i = 0; i < l.size(); i++)
			if (i == 0 || sign * l.get(i).getDoubleValue(k) > sign * m)
				m = l.get(i).getDoubleValue(k);
		return m;
	}

	private static int warnings(List<JSONObject> l) {
		int n = 0;
		for (JSONObject r : l)
			n += r.getIntValue("warning");
		return n;
	}

	private static String info(List<JSONObject> l) {
		return l.isEmpty() ? "无数据" : warnings(l) > 0 ? "异常" : "正常";
	}

	private static String content(List<JSONObject> l, String what) {
		return l.isEmpty() ? "当天没有" + what + "数据" : "共测量" + l.size() + "次，异常" + warnings(l) + "次";
	}

	/** cmd 61: one report per day with readings measured in [st, et], newest first, at most e. */
	private static JSONArray daily(Backend.Device w, JSONObject b) {
		long st = b.getLongValue("st"), et = b.getLongValue("et");
		List<Map<String, List<JSONObject>>> types = new ArrayList<>();
		TreeMap<String, Boolean> days = new TreeMap<>();
		for (int type = 1; type <= 7; type++) {
			types.add(group(w, type, st, et, false));
			for (String d : types.get(type - 1).keySet())
				days.put(d, true);
		}
		JSONArray out = new JSONArray();
		for (String day : days.descendingKeySet()) {
			if (out.size() >= b.getIntValue("e"))
				break;
			List<List<JSONObject>> t = new ArrayList<>();
			int abnormal = 0;
			for (Map<String, List<JSONObject>> g : types) {
				t.add(g.getOrDefault(day, List.of()));
				abnormal += warnings(t.get(t.size() - 1));
			}
			List<JSONObject> te = t.get(0), bp = t.get(1), bs = t.get(2), hr = t.get(3), loc = t.get(4), sl = t.get(5),
					sc = t.get(6);
			out.add(Backend.obj("did", w.did, "day", day,
					"hraverage", (int) Math.round(avg(hr, "hrvalue")), "hrinfo", info(hr), "hrcontet", content(hr, "心率"),
					"stepcount", (long) max(sc, "stepcount", 1), "scinfo", sc.isEmpty() ? "无数据" : "正常", "sccontet", content(sc, "计步"),
					"temperture", Math.round(avg(te, "tempvalue") * 10) / 10.0, "temperinfo", info(te), "teContent", content(te, "体温"),
					"bloodsugar", avg(bs, "gluvalue"), "bsinfo", info(bs), "bscontet", content(bs, "血糖"),
					"sbp", (int) Math.round(avg(bp, "sbp")), "dbp", (int) Math.round(avg(bp, "dbp")), "bloodinfo", info(bp),
					"bloodcontet", content(bp, "血压"),
					"location", loc.size() + "次", "locationinfo", info(loc), "locationcontet", content(loc, "定位"),
					"sleep", sl.isEmpty() ? "0" : (int) avg(sl, "sleeptimes") / 60 + "小时" + (int) avg(sl, "sleeptimes") % 60 + "分",
					"sleepinfo", sl.isEmpty() ? "无数据" : "正常", "sleepcontet", content(sl, "睡眠"),
					"status", abnormal > 0 ? "异常" + abnormal + "项" : "正常", "discrible", ""));
		}
		return out;
	}

	/** cmd 62: one report per week with readings, oldest first, savedate = the Sunday after it (as the app reads it). */
	private static List<JSONObject> weekly(Backend.Device w) {
		Map<String, List<JSONObject>> hr = group(w, 4, 0, Long.MAX_VALUE, true);
		Map<String, List<JSONObject>> bp = group(w, 2, 0, Long.MAX_VALUE, true);
		Map<String, List<JSONObject>> sc = group(w, 7, 0, Long.MAX_VALUE, true);
		Map<String, List<JSONObject>> sl = group(w, 6, 0, Long.MAX_VALUE, true);
		TreeMap<String, Boolean> weeks = new TreeMap<>();
		for (Map<String, List<JSONObject>> g : List.of(hr, bp, sc, sl))
			for (String k : g.keySet())
				weeks.put(k, true);
		List<JSONObject> out = new ArrayList<>();
		for (String k : weeks.keySet()) {
			int year = Integer.parseInt(k.substring(0, 4)), week = Integer.parseInt(k.substring(5));
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.WEEK_OF_YEAR, week);
			c.add(Calendar.DAY_OF_MONTH, 7);
			List<JSONObject> h = hr.getOrDefault(k, List.of()), p = bp.getOrDefault(k, List.of()),
					s = sc.getOrDefault(k, List.of()), z = sl.getOrDefault(k, List.of());
			out.add(Backend.obj("year", year, "week", week, "savedate", c.getTimeInMillis() / 1000,
					"hravg", (int) Math.round(avg(h, "hrvalue")), "hrmax", (int) max(h, "hrvalue", 1),
					"hrmin", (int) max(h, "hrvalue", -1), "hrmeasure", h.size(), "hrwarn", warnings(h),
					"bpavg", (int) Math.round(avg(p, "sbp")), "bpmax", (int) max(p, "sbp", 1), "bpmin", (int) max(p, "sbp", -1),
					"bpfreq", p.size(), "bpwarn", warnings(p),
					"stepmax", (int) max(s, "stepcount", 1), "stepmin", (int) max(s, "stepcount", -1),
					"sleepavg", avg(z, "sleeptimes") / 60, "sleepmeasure", z.size()));
		}
		return out;
	}

	/** The weekly report page: the figures of the week before st (ms: the Sunday after the week, or a day of the next). */
	static String weekPage(Backend b, String query) {
		Map<String, String> q = new HashMap<>();
		for (String kv : String.valueOf(query).split("&"))
			q.put(kv.substring(0, Math.max(kv.indexOf('='), 0)), kv.substring(kv.indexOf('=') + 1));
		String k = key(Long.parseLong(q.getOrDefault("st", "0")) / 1000 - 7 * 86400, true);
		JSONObject r = null;
		for (Backend.Device w : b.watches.values())
			if (String.valueOf(w.did).equals(q.get("did")))
				for (JSONObject x : weekly(w))
					if (String.format("%04d-%02d", x.getIntValue("year"), x.getIntValue("week")).equals(k))
						r = x;
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>健康周报</title></head><body><h3>健康周报 ")
				.append(k.substring(0, 4)).append("年第").append(Integer.parseInt(k.substring(5))).append("周</h3>");
		String[] rows = { "hravg", "心率平均(次/分)", "hrmax", "心率最高", "hrmin", "心率最低", "hrmeasure", "心率测量次数",
				"hrwarn", "心率异常次数", "bpavg", "收缩压平均(mmHg)", "bpmax", "收缩压最高", "bpmin", "收缩压最低", "bpfreq",
				"血压测量次数", "bpwarn", "血压异常次数", "stepmax", "步数最多", "stepmin", "步数最少", "sleepavg", "睡眠平均(小时)",
				"sleepmeasure", "睡眠记录次数" };
		h.append(r == null ? "<p>本周没有数据</p>" : "<table>");
		for (int i = 0; r != null && i < rows.length; i += 2)
			h.append("<tr><td>").append(rows[i + 1]).append("</td><td>").append(r.get(rows[i])).append("</td></tr>");
		return h.append(r == null ? "" : "</table>").append("</body></html>").toString();
	}
}
