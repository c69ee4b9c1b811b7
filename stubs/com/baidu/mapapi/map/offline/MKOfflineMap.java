// Stand-in for the Baidu map SDK's MKOfflineMap: keeps the list of offered cities and the maps downloaded in this
// process. There is no map service, so a download completes at once; the listener hears of it
// later on the main thread, as of the SDK's progress.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class MKOfflineMap {
	private static final Object[][] CITIES = {
			{ 1, "北京市", 39.915, 116.404, 62914560 },
			{ 2, "上海市", 31.236, 121.480, 55574528 },
			{ 3, "广州市", 23.135, 113.271, 40894464 },
			{ 4, "深圳市", 22.547, 114.066, 36700160 },
			{ 5, "杭州市", 30.280, 120.162, 30408704 } };
	private static final Map<Integer, MKOLUpdateElement> LOCAL = new LinkedHashMap<Integer, MKOLUpdateElement>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener l) {
		listener = l;
		return true;
	}

	public void destroy() {
		listener = null;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return searchCity("");
	}

	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (Object[] c : CITIES) {
			if (((String) c[1]).contains(name)) {
				MKOLSearchRecord r = new MKOLSearchRecord();
				r.cityID = (Integer) c[0];
				r.cityName = (String) c[1];
				r.size = (Integer) c[4];
				list.add(r);
			}
		}
		return list;
	}

	public boolean start(final int cityID) {
		for (Object[] c : CITIES) {
			if ((Integer) c[0] == cityID) {
				MKOLUpdateElement e = new MKOLUpdateElement();
				e.cityID = cityID;
				e.cityName = (String) c[1];
				e.geoPt = new LatLng((Double) c[2], (Double) c[3]);
				e.ratio = 100;
				synchronized (LOCAL) {
					LOCAL.put(cityID, e);
				}
				handler.post(new Runnable() {
					public void run() {
						if (listener != null)
							listener.onGetOfflineMapState(0, cityID);
					}
				});
				return true;
			}
		}
		return false;
	}

	public boolean remove(int cityID) {
		synchronized (LOCAL) {
			return LOCAL.remove(cityID) != null;
		}
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		synchronized (LOCAL) {
			return LOCAL.get(cityID);
		}
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		synchronized (LOCAL) {
			return new ArrayList<MKOLUpdateElement>(LOCAL.values());
		}
	}
}
