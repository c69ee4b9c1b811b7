// Stand-in for the Baidu map SDK's MapView: a ViewGroup holding one BaiduMap. It draws no map; its child views
// (MapViewLayoutParams) are laid out at their points, seen from the map's centre and zoom. A tap
// on the view is a map click at the centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public class MapView extends ViewGroup {
	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this, new MapStatus.Builder().build());
		setClickable(true);
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		map = new BaiduMap(this, options.mapStatus != null ? options.mapStatus : new MapStatus.Builder().build());
		setClickable(true);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	public boolean performClick() {
		super.performClick();
		map.click();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		MapStatus s = map.getMapStatus();
		double scale = 256 * Math.pow(2, s.zoom) / 360; // pixels per degree of longitude
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LatLng p = child.getLayoutParams() instanceof MapViewLayoutParams
					? ((MapViewLayoutParams) child.getLayoutParams()).position : null;
			int yOffset = p != null ? ((MapViewLayoutParams) child.getLayoutParams()).yOffset : 0;
			int x = (r - l) / 2, y = (b - t) / 2;
			if (p != null) {
				x += (int) ((p.longitude - s.target.longitude) * scale);
				y += (int) ((mercator(s.target.latitude) - mercator(p.latitude)) * scale);
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			child.layout(x - w / 2, y - h + yOffset, x - w / 2 + w, y + yOffset);
		}
	}

	private static double mercator(double lat) {
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
	}
}
