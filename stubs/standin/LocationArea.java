/*
 * Backend stand-in's location area: cmd 109 with body cmd 301 saves one of a watch's fences (ids 1 to 3)
 * as the fence editor sends it; cmd 142 lists them under the keys the position settings read.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static standin.Backend.obj;
import static standin.Backend.reply;

class LocationArea implements Backend.Area {

	private final Map<Backend.Device, Map<Integer, JSONObject>> fences = new HashMap<>();

	@Override
	public synchronized JSONObject app(Backend b, Backend.Account a, Backend.Device w, int cmd, int seq, JSONObject body) {
		if (w == null || !(cmd == 142 || cmd == 109 && body.getIntValue("cmd") == 301))
			return null;
		Map<Integer, JSONObject> mine = fences.computeIfAbsent(w, k -> new TreeMap<>());
		if (cmd == 109) {
			JSONObject f = body.getJSONObject("fence");
			mine.put(f.getIntValue("id"), obj("fenceid", f.getIntValue("id"), "lat", f.getDoubleValue("lat"),
					"lng", f.getDoubleValue("lan"), "radius", f.getIntValue("radius"), "status", f.getIntValue("status")));
			return reply(0, null);
		}
		return reply(0, obj("list", new JSONArray(new ArrayList<Object>(mine.values()))));
	}
}
