// Stand-in for the Baidu map SDK's BaiduMapOptions: the status a MapView made in code starts with.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	MapStatus mapStatus;

	public BaiduMapOptions mapStatus(MapStatus status) {
		mapStatus = status;
		return this;
	}
}
