// Stand-in for the Baidu map SDK's GeoCoder. There is no map service here: the address of a point is made from
// its coordinates (the whole degrees as "city" and "district", the minutes as street and number),
// and only such an address is found again (at the middle of its minute).
// Like the SDK it answers later, on the main thread.
package com.baidu.mapapi.search.geocode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
		listener = l;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng p = option.location;
		if (p == null)
			return false;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.location = p;
		if (Math.abs(p.latitude) > 90 || Math.abs(p.longitude) > 180) {
			result.error = ReverseGeoCodeResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			ReverseGeoCodeResult.AddressComponent d = new ReverseGeoCodeResult.AddressComponent();
			d.city = (p.latitude >= 0 ? "北纬" : "南纬") + (int) Math.abs(p.latitude) + "度";
			d.district = (p.longitude >= 0 ? "东经" : "西经") + (int) Math.abs(p.longitude) + "度";
			d.street = "第" + minutes(p.latitude) + "街";
			d.streetNumber = minutes(p.longitude) + "号";
			result.addressDetail = d;
			result.address = d.city + d.district + d.street + d.streetNumber;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public boolean geocode(GeoCodeOption option) {
		if (option.address == null)
			return false;
		final GeoCodeResult result = new GeoCodeResult();
		result.address = option.address;
		Matcher m = ADDRESS.matcher(option.address);
		if (m.find()) {
			double lat = Integer.parseInt(m.group(2)) + (Integer.parseInt(m.group(5)) + 0.5) / 60;
			double lng = Integer.parseInt(m.group(4)) + (Integer.parseInt(m.group(6)) + 0.5) / 60;
			result.location = new LatLng(m.group(1).equals("南") ? -lat : lat, m.group(3).equals("西") ? -lng : lng);
		} else {
			result.error = GeoCodeResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	private static final Pattern ADDRESS = Pattern.compile("([北南])纬(\\d+)度([东西])经(\\d+)度第(\\d+)街(\\d+)号");

	private static int minutes(double degrees) {
		double a = Math.abs(degrees);
		return (int) ((a - Math.floor(a)) * 60);
	}

	public void destroy() {
		listener = null;
	}
}
