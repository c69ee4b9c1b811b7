package com.dortemex.guardiancloud.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.dortemex.guardiancloud.StandIns;
import com.dortemex.guardiancloud.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LOC-4 offline maps and LOC-5 MapShowActivity, the screens started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class LocationScreensTest {

    private final Start.Driver app = new Start.Driver();

    @Test
    public void offlineCityDownloadedThenViewedAndRemoved() {
        Intent intent = new Intent();
        intent.putExtra("DEV_DID", 1001);
        app.launch(OfflineMapActivity.class, intent.setClass(app.app(), OfflineMapActivity.class));
        ListView cities = app.current().findViewById(com.dortemex.guardiancloud.R.id.allcitylist);
        assertTrue(cities.getAdapter().getCount() > 0);
        String city = ((TextView) app.find("title")).getText().toString();
        app.apply("tap:display");
        ListView local = app.current().findViewById(com.dortemex.guardiancloud.R.id.localmaplist);
        for (int i = 0; i < 100 && !"100%".equals(((TextView) local.getChildAt(0).findViewById(com.dortemex.guardiancloud.R.id.ratio)).getText().toString()); i++) {
            app.apply("wait:100");
        }
        assertEquals(city, ((TextView) app.find("title")).getText().toString());
        assertEquals("查看", ((TextView) app.find("display")).getText().toString());
        app.apply("tap:display");
        assertEquals(BaseMapDemo.class, app.current().getClass());
        app.apply("back");
        assertEquals(OfflineMapActivity.class, app.current().getClass());
        app.apply("tap:remove");
        assertEquals(0, local.getAdapter().getCount());
    }

    @Test
    public void mapShowMarksThePositionItIsGiven() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MapShowActivity.class);
        intent.putExtra("POS_LAT", 39.9087);
        intent.putExtra("POS_LOC", 116.3975);
        intent.putExtra("DEV_DID", 1001);
        app.launch(MapShowActivity.class, intent);
        int markers = 0;
        for (Overlay o : StandIns.overlays((MapView) ((android.view.ViewGroup) app.current().findViewById(android.R.id.content)).getChildAt(0))) {
            if (o instanceof Marker) {
                assertEquals(39.9087, ((Marker) o).getPosition().latitude, 1e-9);
                markers++;
            }
        }
        assertEquals(1, markers);
    }
}
