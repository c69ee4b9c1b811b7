/*
 * Backend stand-in area for the envoy services and the wallet: envoys, goods, orders, ratings, journals,
 * replies, alarm-handling records (app cmds 40, 73, 75, 79, 80, 81, 83, 85, 123, 125, 136), the home badge's
 * count of what is new since the times the app sends (127) and the mall pages (*.php): balances, pay accounts,
 * orders, an order confirmed done (envoyorderok.php) and the fund log. State only from what was sent.
 * No path reports an Alipay/WeChat order paid: only test code (in this JVM) may mark one paid.
 * Stand-in-only paths (the envoy's side, which has no client here):
 *   /standin/envoy  {account, fullname, sex, lat, lng, phone, fulladdress, ...} registers an envoy -> {id}
 *   /standin/goods  {account, goods_sn, goods_name, goods_price, cat_id, goods_company_n, ...} adds goods
 *   /standin/journal {envoyid, did, content, url} an envoy writes a journal; /standin/handle {envoyid, did, type, way, content} handles an alarm
 *   /standin/sms    {phone} -> {code}: the pay-account verify code that phone got by SMS
 *   /standin/order  {order_sn, status} the envoy's side moves a service order on (e.g. 3 done)
 * The https pages (evgoods.php, addpayaccont.php) come through Backend's TLS front.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EnvoyArea implements Backend.Area {

	private final List<JSONObject> envoys = new ArrayList<>();
	private final List<JSONObject> goods = new ArrayList<>();
	private final List<JSONObject> orders = new ArrayList<>(); // mall orders (evorder, recharge)
	private final List<JSONObject> ratings = new ArrayList<>();
	private final List<JSONObject> journals = new ArrayList<>();
	private final List<JSONObject> replies = new ArrayList<>();
	private final List<JSONObject> handles = new ArrayList<>();
	private final Map<String, Double> money = new HashMap<>();
	private final Map<String, List<JSONObject>> payAccounts = new HashMap<>();
	private final Map<String, List<JSONObject>> fundLog = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private long nextId = 1;

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private JSONObject envoy(int id) {
		for (JSONObject e : envoys)
			if (e.getIntValue("id") == id)
				return e;
		return null;
	}

	/** Newest first, by savedate: d=1 newer than st, else older than et (or all), at most e. */
	private static JSONArray page(List<JSONObject> all, JSONObject b) {
		JSONArray list = new JSONArray();
		String et = b.getString("et");
		long st = b.getLongValue("st");
		int e = b.getIntValue("e") > 0 ? b.getIntValue("e") : 10;
		for (int i = all.size() - 1; i >= 0 && list.size() < e; i--) {
			long s = all.get(i).getLongValue("savedate");
			if (b.getIntValue("d") == 1 ? s > st : et == null || et.isEmpty() || s < Long.parseLong(et))
				list.add(all.get(i));
		}
		return list;
	}

	@Override
	public JSONObject app(Backend b, Backend.Account a, Backend.Device w, int cmd, int seq, JSONObject body) {
		switch (cmd) {
		case 73: {
			JSONArray list = new JSONArray();
			for (JSONObject e : envoys)
				if (Math.abs(e.getDoubleValue("lat") - body.getDoubleValue("lat")) <= body.getDoubleValue("latrange")
						&& Math.abs(e.getDoubleValue("lng") - body.getDoubleValue("lng")) <= body.getDoubleValue("lngrange"))
					list.add(e);
			return Backend.reply(0, Backend.obj("list", list));
		}
		case 75: {
			JSONObject e = envoy(body.getIntValue("uid"));
			return e == null ? Backend.reply(2, null) : Backend.reply(0, e);
		}
		case 79: {
			JSONArray list = new JSONArray();
			for (JSONObject e : envoys)
				for (JSONObject o : orders)
					if (o.getIntValue("envoyuid") == e.getIntValue("id") && o.getIntValue("uid") == a.uid
							&& o.getIntValue("status") != 0 && !list.contains(e))
						list.add(e);
			return Backend.reply(0, Backend.obj("list", list));
		}
		case 125: {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject r : ratings)
				if (r.getIntValue("envoyuid") == body.getIntValue("envoyuid") && r.getIntValue("type") == 1)
					l.add(r);
			return Backend.reply(0, Backend.obj("list", page(l, body)));
		}
		case 136: {
			List<JSONObject> l = new ArrayList<>();
			String st = "," + body.getString("status") + ",";
			for (JSONObject o : orders)
				if (o.getIntValue("uid") == a.uid && o.containsKey("envoyuid") && st.contains("," + o.getIntValue("status") + ","))
					l.add(o);
			return Backend.reply(0, Backend.obj("list", page(l, body)));
		}
		case 40:
			for (JSONObject o : orders)
				if (o.getString("orderid").equals(body.getString("orderid")) && o.getIntValue("uid") == a.uid
						&& o.getIntValue("status") == 0) {
					orders.remove(o);
					return Backend.reply(0, null);
				}
			return Backend.reply(2, null);
		case 123:
			return mark(a, body);
		case 127: { // handlings, journals and others' comments on them for the account's watches, newer than the times sent
			int h = 0, j = 0, c = 0;
			for (JSONObject x : handles)
				if (bound(b, a, x.getIntValue("did")) && x.getLongValue("savedate") > body.getLongValue("intervenetime"))
					h++;
			for (JSONObject x : journals)
				if (bound(b, a, x.getIntValue("did"))) {
					j += x.getLongValue("savedate") > body.getLongValue("journaltime") ? 1 : 0;
					for (JSONObject r : x.getJSONArray("list").toJavaList(JSONObject.class))
						c += r.getLongValue("savedate") > body.getLongValue("journaltime") && r.getIntValue("uid") != a.uid ? 1 : 0;
				}
			return Backend.reply(0, Backend.obj("intervene", h, "journal", j, "journalcomment", c));
		}
		case 80:
		case 85: {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject j : cmd == 80 ? journals : handles)
				if (bound(b, a, j.getIntValue("did")))
					l.add(j);
			return Backend.reply(0, Backend.obj("list", page(l, body)));
		}
		case 83: {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject r : replies)
				if (r.getLongValue("journalid") == body.getLongValue("journalid"))
					l.add(r);
			return Backend.reply(0, Backend.obj("list", page(l, body)));
		}
		case 81:
			for (JSONObject j : journals)
				if (j.getLongValue("journalid") == body.getLongValue("journalid")) {
					JSONObject r = Backend.obj("journalid", j.getLongValue("journalid"), "uid", a.uid, "name", a.info.getString("name").isEmpty()
							? a.username : a.info.getString("name"), "head", a.info.getString("head"), "content",
							body.getString("content"), "url", body.getString("url"), "savedate", now());
					replies.add(r);
					j.getJSONArray("list").add(r);
					j.put("commentnum", j.getIntValue("commentnum") + 1);
					return Backend.reply(0, null);
				}
			return Backend.reply(2, null);
		default:
			return null;
		}
	}

	private static boolean bound(Backend b, Backend.Account a, int did) {
		for (Backend.Device d : b.watches.values())
			if (d.did == did && d.users.contains(a.uid))
				return true;
		return false;
	}

	/** cmd 123: type 1 rates an order, 2 an alarm handling, 3 likes a journal (comment 1). */
	private JSONObject mark(Backend.Account a, JSONObject body) {
		String id = body.getString("objectid");
		switch (body.getIntValue("type")) {
		case 1:
			for (JSONObject o : orders)
				if (o.getString("orderid").equals(id) && o.getIntValue("status") == 3) {
					o.put("iscomment", 1);
					o.put("score", body.getIntValue("score"));
					ratings.add(Backend.obj("envoyuid", o.getIntValue("envoyuid"), "type", 1, "commentid", nextId++, "objectid", id,
							"account", a.username, "fullname", a.info.getString("fullname"), "username", a.username, "liked", 0,
							"content", body.getString("content"), "markdesc", body.getString("markdesc"), "score",
							body.getIntValue("score"), "savedate", now()));
					return Backend.reply(0, null);
				}
			break;
		case 2:
			for (JSONObject h : handles)
				if (h.getString("id").equals(id) && h.getIntValue("isscore") == 0) {
					h.put("isscore", 1);
					h.put("score", body.getIntValue("score"));
					return Backend.reply(0, null);
				}
			break;
		case 3:
			for (JSONObject j : journals)
				if (j.getString("journalid").equals(id)) {
					j.put("fabulous", j.getIntValue("fabulous") + 1);
					j.put("isfabulous", 1);
					return Backend.reply(0, null);
				}
			break;
		default:
		}
		return Backend.reply(2, null);
	}

	private static JSONObject mall(String status, Object body) {
		return Backend.obj("status", status, "body", body);
	}

	private double balance(String user) {
		return money.getOrDefault(user, 0.0);
	}

	/** A change of the balance, logged with the signed amount shown (is_pay "1" = paid out); status "0" = in process. */
	private void log(String user, double change, String desc, int type, String status) {
		money.put(user, balance(user) + change);
		fundLog.computeIfAbsent(user, k -> new ArrayList<>()).add(Backend.obj("log_id", nextId++, "user_money",
				String.format("%.2f", change), "frozen_money", "0.00", "show_money", String.format("%+.2f", change),
				"rank_points", "0", "pay_points", "0", "change_time", System.currentTimeMillis(), "change_desc", desc,
				"change_type", type, "is_pay", change < 0 ? "1" : "0", "status", status, "pic", ""));
	}

	JSONObject order(String sn) {
		for (JSONObject o : orders)
			if (o.getString("order_sn").equals(sn))
				return o;
		return null;
	}

	/** An order becomes paid: a recharge credits the balance, a service order goes to "in service". */
	void paid(JSONObject o) {
		o.put("paid", 1);
		if (o.containsKey("envoyuid"))
			o.put("status", 1);
		else
			log(o.getString("user"), o.getDoubleValue("price"), "充值", 0, "1");
	}

	@Override
	public JSONObject page(Backend b, String path, JSONObject req) {
		String op = path.substring(path.lastIndexOf('/') + 1);
		JSONObject body = req.get("body") instanceof JSONObject ? req.getJSONObject("body") : new JSONObject();
		if (path.startsWith("/standin/"))
			return standin(op, body);
		if (!op.endsWith(".php"))
			return null;
		if (op.equals("envoyorderok.php")) { // the user confirms a service order in service done; only its id is sent
			for (JSONObject o : orders)
				if (o.containsKey("envoyuid") && o.getString("orderid").equals(req.getString("orderid")) && o.getIntValue("status") == 1) {
					o.put("status", 3);
					return mall("1", null);
				}
			return mall("0", null);
		}
		Backend.Account a = b.who(req);
		if (a == null)
			for (Backend.Account x : b.accounts.values())
				if (x.username.equals(req.getString("username")))
					a = x;
		if (a == null)
			return null;
		String user = a.username;
		List<JSONObject> accs = payAccounts.computeIfAbsent(user, k -> new ArrayList<>());
		switch (op) {
		case "notifyurl.php":
			return mall("1", Backend.obj("list", List.of(Backend.obj("url", "http://127.0.0.1:" + b.httpPort + "/notify"))));
		case "usermoney.php": {
			String m = String.format("%.2f", balance(user));
			return mall("1", Backend.obj("user_money", m, "frozen_money", "0.00", "rank_points", "0", "pay_points", "0",
					"gross_money", m));
		}
		case "getpayaccont.php":
			return mall("1", accs.isEmpty() ? Backend.obj("status", "0") : Backend.obj("status", "1", "list", accs));
		case "verificationsend.php": {
			String code = String.format("%06d", (int) (Math.random() * 1000000));
			codes.put(body.getString("pay_account_phone"), code);
			System.out.println("验证码 " + body.getString("pay_account_phone") + ": " + code);
			return mall("1", null);
		}
		case "verification.php":
			return mall("1", Backend.obj("status", body.getString("pwd") != null
					&& body.getString("pwd").equals(codes.get(body.getString("pay_account_phone"))) ? "1" : "0"));
		case "addpayaccont.php": {
			JSONObject acc = (JSONObject) body.clone();
			accs.removeIf(x -> x.getString("pay_account_type").equals(acc.getString("pay_account_type")));
			if ("1".equals(acc.getString("status")))
				accs.forEach(x -> x.put("status", "0"));
			accs.add(acc);
			return mall("1", null);
		}
		case "delpayaccont.php":
		case "setdefaultpayaccont.php":
			for (JSONObject x : accs)
				if (x.getString("pay_account").equals(body.getString("pay_account"))
						&& x.getString("pay_account_type").equals(body.getString("pay_account_type"))) {
					if (op.startsWith("del"))
						accs.remove(x);
					else
						accs.forEach(y -> y.put("status", y == x ? "1" : "0"));
					return mall("1", null);
				}
			return mall("0", null);
		case "recharge.php": {
			JSONObject o = Backend.obj("order_sn", "R" + nextId++, "user", user, "price", body.getDoubleValue("money"), "paid", 0);
			orders.add(o);
			return mall("1", Backend.obj("order_sn", o.getString("order_sn")));
		}
		case "drawing.php": {
			double m = body.getDoubleValue("money");
			if (accs.stream().noneMatch(x -> x.getString("pay_account").equals(body.getString("pay_account"))
					&& x.getString("pay_account_type").equals(body.getString("pay_account_type"))))
				return mall("1", Backend.obj("status", "0", "msg", "提现账户不存在"));
			if (m <= 0 || m > balance(user))
				return mall("1", Backend.obj("status", "0", "msg", "余额不足"));
			log(user, -m, "提现到" + body.getString("pay_account"), 1, "0"); // the transfer is still to be made
			return mall("1", Backend.obj("status", "1"));
		}
		case "useraccountloglist.php": {
			JSONArray list = new JSONArray();
			List<JSONObject> l = fundLog.getOrDefault(user, List.of());
			long et = body.getLongValue("et");
			for (int i = l.size() - 1; i >= 0 && list.size() < 10; i--)
				if (et == 0 || l.get(i).getLongValue("change_time") < et)
					list.add(l.get(i));
			return mall("1", Backend.obj("c", list.size(), "list", list));
		}
		case "evgoods.php": {
			JSONArray list = new JSONArray();
			for (JSONObject g : goods)
				if (g.getString("account").equals(body.getString("account")))
					list.add(g);
			return mall("1", Backend.obj("c", list.size(), "list", list));
		}
		case "evorder.php": {
			JSONObject g = null;
			for (JSONObject x : goods)
				if (x.getString("goods_sn").equals(body.getString("goods_sn")))
					g = x;
			JSONObject e = envoy(body.getIntValue("envoyuid"));
			if (g == null || e == null)
				return mall("0", null);
			double price = g.getDoubleValue("goods_price") * body.getIntValue("n");
			String sn = "E" + nextId++;
			Backend.Device w = b.watches.get(body.getString("imei"));
			JSONObject o = Backend.obj("order_sn", sn, "orderid", sn, "user", user, "uid", a.uid, "price", price, "paid", 0,
					"envoyuid", e.getIntValue("id"), "imei", body.getString("imei"), "did", w == null ? 0 : w.did,
					"status", 0, "iscomment", 0, "isread", 0, "score", 0, "ordertype", "4".equals(g.getString("cat_id")) ? 0 : 1,
					"startdate", body.getLongValue("starttime") / 1000, "enddate", body.getLongValue("endtime") / 1000,
					"savedate", now(), "fullname", e.getString("fullname"), "photo", e.getString("photo"),
					"ordername", g.getString("goods_name"), "orderhead", g.getString("goods_pic"), "orderphone",
					e.getString("phone"), "subject", g.getString("goods_name"));
			orders.add(o);
			String m = String.format("%.2f", price);
			return mall("1", Backend.obj("order_sn", sn, "money", m, "money_discount", "0.00", "order_amount", m));
		}
		case "orderpay.php": {
			JSONObject o = order(body.getString("order_sn"));
			if (o == null || o.getIntValue("paid") == 1 || balance(user) < o.getDoubleValue("price"))
				return mall("1", Backend.obj("status", "0"));
			log(user, -o.getDoubleValue("price"), "购买" + o.getString("ordername"), 31, "1");
			paid(o);
			return mall("1", Backend.obj("status", "1"));
		}
		case "alipayorder.php":
			return mall(order(body.getString("order_sn")) == null ? "0" : "1", Backend.obj("alipay_orderid", body.getString("order_sn")));
		case "wxpayorder.php":
			return mall("1", Backend.obj("status", order(body.getString("order_sn")) == null ? "0" : "1", "partnerid", "standin",
					"prepayid", body.getString("order_sn"), "noncestr", String.valueOf(nextId++), "timestamp", String.valueOf(now()),
					"sign", ""));
		case "alipayorderstatus.php":
		case "wxpayorderstatus.php": {
			JSONObject o = order(body.getString("order_sn"));
			return mall("1", Backend.obj("status", o != null && o.getIntValue("paid") == 1 ? "1" : "0"));
		}
		default:
			return null;
		}
	}

	private JSONObject standin(String op, JSONObject body) {
		switch (op) {
		case "envoy": {
			JSONObject e = (JSONObject) body.clone();
			e.put("id", (int) nextId++);
			e.putIfAbsent("envoyid", String.valueOf(e.getIntValue("id")));
			for (String k : new String[] { "photo", "phone", "fulladdress", "birthdate", "account", "fullname" })
				e.putIfAbsent(k, "");
			e.putIfAbsent("score", 0);
			e.putIfAbsent("num", 0);
			envoys.add(e);
			return Backend.reply(0, Backend.obj("id", e.getIntValue("id")));
		}
		case "goods":
			goods.add((JSONObject) body.clone());
			return Backend.reply(0, null);
		case "journal": {
			JSONObject e = envoy(body.getIntValue("envoyid"));
			JSONObject j = Backend.obj("journalid", nextId++, "did", body.getIntValue("did"), "uid", body.getIntValue("envoyid"),
					"name", e == null ? "" : e.getString("fullname"), "content", body.getString("content"), "url",
					body.getString("url") == null ? "" : body.getString("url"), "viewnum", 0, "commentnum", 0, "fabulous", 0,
					"isfabulous", 0, "savedate", now(), "list", new JSONArray());
			journals.add(j);
			return Backend.reply(0, Backend.obj("journalid", j.getLongValue("journalid")));
		}
		case "handle": {
			JSONObject h = Backend.obj("id", nextId++, "did", body.getIntValue("did"), "envoyuid", body.getIntValue("envoyid"),
					"type", body.getIntValue("type"), "way", body.getIntValue("way"), "content", body.getString("content"),
					"warningdate", now(), "intervenedate", now(), "savedate", now(), "url", "", "score", 0, "isscore", 0);
			handles.add(h);
			return Backend.reply(0, null);
		}
		case "sms": // the verify code the phone got last (what the user reads off the SMS)
			return Backend.reply(0, Backend.obj("code", codes.get(body.getString("phone"))));
		case "order": {
			JSONObject o = order(body.getString("order_sn"));
			if (o == null)
				return Backend.reply(2, null);
			o.put("status", body.getIntValue("status"));
			return Backend.reply(0, null);
		}
		default:
			return null;
		}
	}
}
