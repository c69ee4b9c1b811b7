/*
 * Backend stand-in commands of the push, chat and message-center area: 171 (the admin confirms or
 * declines a bind request; a confirmed binder is told by push 6). The leave-message contacts (209) are
 * in SettingsArea.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

class PushArea implements Backend.Area {

	@Override
	public JSONObject app(Backend b, Backend.Account a, Backend.Device w, int cmd, int seq, JSONObject body) {
		if (w == null || cmd != 171)
			return null;
		int userid = body.getIntValue("userid");
		if (w.users.indexOf(a.uid) != 0 || !w.users.contains(userid))
			return Backend.reply(2, null);
		if (b.request.getIntValue("status") == 0) {
			JSONObject m = b.member(w, userid);
			b.notify(List.of(userid), seq, 6, w, m, "绑定成功", "管理员已同意您绑定 " + w.imei);
		} else {
			w.users.remove(Integer.valueOf(userid));
		}
		return Backend.reply(0, null);
	}
}
