// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays and the status of one MapView and tells the
// listeners of clicks, of a tap on a marker and of animated status changes. setMapStatus moves the map without
// telling the status-change listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapDoubleClickListener {
		void onMapDoubleClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status;
	private OnMapClickListener clickListener;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;

	BaiduMap(MapView view, MapStatus status) {
		this.view = view;
		this.status = status;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build(this);
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	public void clear() {
		overlays.clear();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		view.requestLayout();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (statusListener != null)
			statusListener.onMapStatusChangeStart(status);
		status = update.applyTo(status);
		view.requestLayout();
		if (statusListener != null) {
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	/** A tap on the map view: a click at the map's centre. */
	void click() {
		if (clickListener != null)
			clickListener.onMapClick(status.target);
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		clickListener = l;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener l) {
	}

	public void setOnMapDoubleClickListener(OnMapDoubleClickListener l) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerListener = l;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusListener = l;
	}
}
