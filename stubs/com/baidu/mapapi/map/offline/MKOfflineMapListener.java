// Stand-in for the Baidu map SDK's MKOfflineMapListener (type 0: download progress of city "state").
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
