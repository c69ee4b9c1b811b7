package com.dortemex.guardiancloud.location;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.junit.Test;

/** The fence centre sent to the watch (GPS) is the point the map showed, converted back. */
public class PositionUtilTest {

    @Test
    public void bd09ToGps84UndoesTheMapsGpsConversion() {
        double[][] points = { { 39.9087, 116.3975 }, { 22.5431, 114.0579 }, { 45.75, 126.65 } };
        for (double[] p : points) {
            LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(p[0], p[1])).convert();
            Gps gps = PositionUtil.bd09_To_Gps84(bd.latitude, bd.longitude);
            assertEquals(p[0], gps.getWgLat(), 1e-8);
            assertEquals(p[1], gps.getWgLon(), 1e-8);
        }
    }
}
