// Stand-in for the Baidu map SDK's Overlay: something drawn on the map (a circle, a line, or a Marker).
package com.baidu.mapapi.map;

public class Overlay {
	final BaiduMap map;
	final OverlayOptions options;

	Overlay(BaiduMap map, OverlayOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
