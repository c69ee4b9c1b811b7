package com.dortemex.guardiancloud.location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * Coordinate transforms. Map (BD-09) points go back to GPS (WGS84) by inverting the map SDK's own
 * GPS conversion, so a point converted there and back lands where it started.
 */
public class PositionUtil {

	public static Gps bd09_To_Gps84(double bdLat, double bdLon) {
		// The conversion moves a point by a small, slowly varying offset, so subtracting the
		// offset found at the current guess converges in a few steps.
		double lat = bdLat, lon = bdLon;
		for (int i = 0; i < 30; i++) {
			LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
					.coord(new LatLng(lat, lon)).convert();
			double dLat = bd.latitude - bdLat, dLon = bd.longitude - bdLon;
			lat -= dLat;
			lon -= dLon;
			if (Math.abs(dLat) < 1e-10 && Math.abs(dLon) < 1e-10)
				break;
		}
		return new Gps(lat, lon);
	}
}
