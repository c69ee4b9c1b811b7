// Stand-in for the Baidu map SDK's CircleOptions: a circle of a radius in metres round a centre
// (nothing is drawn, so none of it is kept).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
	public CircleOptions fillColor(int color) {
		return this;
	}

	public CircleOptions center(LatLng center) {
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		return this;
	}

	public CircleOptions radius(int radius) {
		return this;
	}

	@Override
	Overlay build(BaiduMap map) {
		return new Overlay(map, this);
	}
}
