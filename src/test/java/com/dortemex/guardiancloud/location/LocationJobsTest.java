package com.dortemex.guardiancloud.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.dortemex.guardiancloud.DeviceSettingsActivity;
import com.dortemex.guardiancloud.HomeActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Start;
import com.dortemex.guardiancloud.StandIns;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import standin.Backend;
import standin.Watch;

/** LOC-1, LOC-2, LOC-3 and DATA-10 from the app's start, on positions the watch stand-in sent. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    private Backend backend;
    private final Start.Driver app = new Start.Driver();

    @Before
    public void standIns() {
        com.dortemex.guardiancloud.AppStatics.fresh();
        backend = StandIns.backend();
    }

    private void waitFor(Class<?> screen) {
        StandIns.waitFor(app, screen);
    }

    /** Registers, binds a watch that sent a GPS, a base-station and a position without coordinates today; ends on the map. */
    private void openTrackMap(String phone, String imei) throws Exception {
        StandIns.register(app, phone);

        Watch watch = new Watch(backend.httpPort, imei);
        watch.hello();
        long t = System.currentTimeMillis() / 1000 - 300;
        com.alibaba.fastjson.JSONObject lbs = Watch.reading(5, t + 120);
        lbs.put("loctype", 2);
        lbs.put("laltitude", 39.95);
        lbs.put("longitude", 116.305);
        com.alibaba.fastjson.JSONObject none = Watch.reading(5, t);
        none.put("loctype", 2);
        none.put("laltitude", -999);
        none.put("longitude", -999);
        watch.send(5, none, Watch.reading(5, t + 60), lbs);
        app.apply("tap:boot_already_btn");
        app.apply("tap:imei_input_btn");
        app.apply("type:imei_edit=" + imei);
        app.apply("tap:page_input_imei_btn");
        waitFor(com.dortemex.guardiancloud.activity.InputWearerInfoActivity.class);
        app.apply("type:wearer_name_edit=奶奶");
        // the wearer's address picked on the map comes back with its coordinates
        app.apply("tap:address_pca");
        waitFor(BaiduMapPlace.class);
        app.apply("tap:place_map");
        app.apply("wait:200");
        String address = text("place_address");
        app.apply("tap:place_ok");
        waitFor(com.dortemex.guardiancloud.activity.InputWearerInfoActivity.class);
        assertTrue(address.matches("北纬\\d+度东经\\d+度第\\d+街\\d+号"));
        assertEquals(address, text("address_pca"));
        app.apply("type:address_edit=3号楼");
        app.apply("tap:page_input_wearer_btn");
        waitFor(HomeActivity.class);
        for (int i = 0; i < 80 && count("did>0") < 3; i++) {
            app.apply("wait:100");
        }
        // DATA-10: the network comes up and addresses are filled in; the row without coordinates is marked invalid
        app.apply("net");
        for (int i = 0; i < 100 && count("location=''") > 0; i++) {
            app.apply("wait:100");
        }
        assertEquals(0, count("location=''"));
        app.apply("tap:home_pos_layout");
        waitFor(BaiduMapActivity.class);
    }

    private int count(String where) {
        Cursor c = HealthControl.getInstance().getDataByURI(where, HealthSettings.Locations.CONTENT_URI);
        int n = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        return n;
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        MapView map = app.current().findViewById(R.id.bmapsView);
        for (Overlay o : StandIns.overlays(map)) {
            if (o instanceof Marker && ((Marker) o).getTitle() != null) {
                titles.add(((Marker) o).getTitle());
            }
        }
        return titles;
    }

    /** Taps the button, picks the dialog's item and confirms. */
    private void choose(String button, int item) {
        app.apply("tap:" + button);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    /** Markers without a title: the fence centre (position markers carry their row id). */
    private int fenceCentres() {
        int n = 0;
        MapView map = app.current().findViewById(R.id.bmapsView);
        for (Overlay o : StandIns.overlays(map)) {
            if (o instanceof Marker && ((Marker) o).getTitle() == null) {
                n++;
            }
        }
        return n;
    }

    private void menu(int item) {
        app.apply("tap:custom_actionbar_img_menu");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        app.settle();
    }

    @Test
    public void theTimerButtonOfAMapWithoutPositionsOpensTheSettings() throws Exception { // LOC-1
        StandIns.signIn(app, "13900007701", "866000077000001", w -> { });
        for (int i = 0; i < 100 && com.dortemex.guardiancloud.service.HealthDayService.getInstance().getCurrentUser() == null; i++) {
            app.apply("wait:100"); // the bound watch becomes the current wearer
        }
        app.apply("tap:home_pos_layout");
        waitFor(BaiduMapActivity.class);
        app.apply("tap:location_timer_set");
        waitFor(DeviceSettingsActivity.class);
    }

    /**
     * One run, as the app's services keep state between runs of a class: LOC-1 track map with DATA-10
     * addresses, LOC-3 list and back to the map, LOC-2 a fence saved and listed in the position settings.
     */
    @Test
    public void trackMapListAndFenceOnTheWatchsPositions() throws Exception {
        openTrackMap("13800000101", "865000000000101");
        assertEquals("共2个位置，GPS定位1个，基站定位1个", text("pos_type_info"));
        assertEquals(2, markerTitles().size());
        assertTrue(text("sport_location_item_address").contains("北纬39度东经116度第57街18号"));
        app.apply("tap:prev_img");
        assertTrue(text("sport_location_item_address").contains("北纬39度东经116度第54街23号"));
        assertEquals(1, count("latitude=-999 and location='" + app.app().getString(R.string.sport_location_address_invalid) + "'"));

        // locate now: cmd 108, the watch answers by push 7 and the new position is synced onto the map
        app.apply("tap:watch_img");
        for (int i = 0; i < 50 && !text("pos_type_info").startsWith("共3"); i++) {
            app.apply("wait:100");
        }
        assertEquals("共3个位置，GPS定位1个，基站定位2个", text("pos_type_info"));

        menu(R.id.action_list);
        waitFor(LocationListActivity.class);
        ListView list = app.current().findViewById(R.id.health_listview);
        assertEquals(4, list.getAdapter().getCount());
        choose("custom_actionbar_menu_1", 1); // view GPS records
        assertEquals(1, list.getAdapter().getCount());
        choose("custom_actionbar_menu_2", 0); // delete base-station records
        choose("custom_actionbar_menu_1", 2); // view all
        assertEquals(1, list.getAdapter().getCount());
        app.current().onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        app.settle();
        waitFor(BaiduMapActivity.class);
        assertEquals("共1个位置，GPS定位1个，基站定位0个", text("pos_type_info"));

        app.apply("tap:location_timer_set");
        waitFor(DeviceSettingsActivity.class);
        ListView menu = app.current().findViewById(R.id.left_menu_settings);
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        app.apply("wait:1000");
        app.apply("tap:pos_fence_layout_1");
        waitFor(FenseActivity.class);
        app.apply("tap:bmapsView");
        app.apply("tap:geofence_check_enable");
        app.apply("tap:geofence_ok");
        app.apply("wait:1000");
        assertEquals(1, fenceCentres());
        app.apply("tap:chart_mode_chk"); // GPS only: the map is drawn again, the fence centre stays
        assertEquals(1, markerTitles().size());
        assertEquals(1, fenceCentres());
        app.apply("back");
        waitFor(DeviceSettingsActivity.class);
        app.apply("wait:1000");
        assertEquals(app.app().getString(R.string.enable_summary), text("pos_fence_summary_1"));
    }
}
