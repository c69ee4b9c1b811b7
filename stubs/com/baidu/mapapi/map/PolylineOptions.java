// Stand-in for the Baidu map SDK's PolylineOptions: a line through points (nothing is drawn, so none of it is kept).
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class PolylineOptions extends OverlayOptions {
	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		return this;
	}

	@Override
	Overlay build(BaiduMap map) {
		return new Overlay(map, this);
	}
}
