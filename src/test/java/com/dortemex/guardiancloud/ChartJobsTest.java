package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Watch;

/** Issue 6 part 2: the health-data charts and the record lists, reached from Home with synced readings. */
@RunWith(RobolectricTestRunner.class)
public class ChartJobsTest {

    private static int users;
    private Backend backend;
    private Watch watch;
    private final Start.Driver app = new Start.Driver();

    @Before
    public void standIns() {
        backend = StandIns.backend();
        // The service keeps the last test's instance and wearer in statics, and starts itself through the
        // first test's app: this test's app gets a service of its own, with no wearer yet.
        com.dortemex.guardiancloud.service.HealthDayService.mCurrentUser = null;
        com.dortemex.guardiancloud.service.HealthDayService.mCurrentSettings = null;
        org.robolectric.Robolectric.buildService(com.dortemex.guardiancloud.service.HealthDayService.class).create()
                .startCommand(0, 1);
    }

    private void waitFor(Class<?> screen) {
        StandIns.waitFor(app, screen);
    }

    /** First boot, register, bind a watch that sent one reading of each type, and wait for Home's sync. */
    private void home() throws Exception {
        String phone = "1390000" + String.format("%04d", ++users), imei = "86600000" + String.format("%07d", users);
        watch = StandIns.signIn(app, phone, imei, Watch::sendAll);
        TextView steps = app.current().findViewById(R.id.step_value);
        for (int i = 0; i < 80 && steps.getText().toString().startsWith("-"); i++) {
            app.apply("wait:100");
        }
    }

    private HealthDataActivity charts(String tile) throws Exception {
        home();
        app.apply("tap:" + tile);
        waitFor(HealthDataActivity.class);
        app.apply("wait:500");
        return (HealthDataActivity) app.current();
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private void page(int index) {
        ((android.support.v4.view.ViewPager) app.find("data_viewpager")).setCurrentItem(index);
        app.apply("wait:300");
    }

    private void pick(int item) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView items = dialog.getListView();
        items.performItemClick(items.getChildAt(item), item, items.getItemIdAtPosition(item));
        app.settle();
    }

    /** The text of a view on the chart page of that fragment class. */
    private String pageText(HealthDataActivity charts, String fragment, int id) {
        return ((TextView) pageView(charts, fragment, id)).getText().toString();
    }

    private android.view.View pageView(HealthDataActivity charts, String fragment, int id) {
        for (android.support.v4.app.Fragment f : charts.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(fragment)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no page " + fragment);
    }

    private void tapOn(HealthDataActivity charts, String fragment, int id) {
        pageView(charts, fragment, id).performClick();
        app.settle();
    }

    private ChartHelper helper(HealthDataActivity charts, String fragment) throws Exception {
        for (android.support.v4.app.Fragment f : charts.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(fragment)) {
                java.lang.reflect.Field field = f.getClass().getDeclaredField("mChartHelper");
                field.setAccessible(true);
                return (ChartHelper) field.get(f);
            }
        }
        throw new AssertionError("no page " + fragment);
    }

    private void ok() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        app.settle();
    }

    private int listed() {
        return ((android.widget.ListView) app.find("health_listview")).getAdapter().getCount();
    }

    private void row(int position) {
        android.widget.ListView list = (android.widget.ListView) app.find("health_listview");
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        app.settle();
    }

    private void toast(int id) {
        assertEquals(app.app().getString(id), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /*
     * One journey: the service area keeps the current wearer in statics that outlive a test's app, so
     * the jobs run one after another on one bound watch.
     */
    @Test
    public void chartsAndListsOfTheSyncedReadings() throws Exception {
        // CH-1, CH-4, CH-6 to CH-12: the pager opens at the tile's page and every page shows its newest reading
        HealthDataActivity charts = charts("home_bp_layout");
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) app.find("data_viewpager");
        assertEquals(2, pager.getCurrentItem());
        for (int i = 0; i < 100 && pageText(charts, "BgChartFragment", R.id.health_data_item_tip).isEmpty(); i++) {
            app.apply("wait:100");
        }
        assertEquals("空腹血糖", pageText(charts, "BgChartFragment", R.id.health_data_item_tip));
        String[] expected = { "72 次/分", "3500", "76/118", "5.6 mmol/L", "睡眠质量：50%", "36.5 ℃", "62.50公斤", "血氧饱和度 97%" };
        String[] fragments = { "HrChartFragment", "PeChartFragment", "BpChartFragment", "BgChartFragment", "SlChartFragment",
                "TeChartFragment", "WeightChartFragment", "Spo2ChartFragment" };
        int[] ids = { R.id.health_heart_rate_item_rate, R.id.sport_step_count, R.id.health_data_item_data,
                R.id.health_data_item_data, R.id.health_data_item_data, R.id.health_temperature_item_temp,
                R.id.health_temperature_item_temp, R.id.health_temperature_item_temp };
        for (int i = 7; i >= 0; i--) {
            page(i);
            assertEquals(expected[i], pageText(charts, fragments[i], ids[i]));
        }

        // CHT-1, CH-3: the loader puts today's reading in the day chart; the month tab widens it to the month
        app.apply("wait:1000");
        ChartHelper hr = helper(charts, "HrChartFragment");
        assertEquals(72, hr.getChartDataset().getSeriesAt(0).getY(0), 0.01);
        tapOn(charts, "HrChartFragment", R.id.month_view);
        app.apply("wait:1000");
        assertEquals(ChartHelper.State.MONTH, hr.getState());
        long[] month = Util.queryMonthView(new java.util.Date());
        assertTrue(hr.getChartRenderer().getXAxisMin() <= month[0] && hr.getChartRenderer().getXAxisMax() >= month[1] - 1);

        // CH-2: a manual sync spins the icon until it ends
        android.view.View refresh = app.find("refresh_menu");
        app.apply("tap:refresh_menu");
        pick(2);
        assertTrue(refresh.getAnimation() != null);
        for (int i = 0; i < 50 && refresh.getAnimation() != null; i++) {
            app.apply("wait:100");
        }
        assertEquals(null, refresh.getAnimation());

        // CH-5: the real-time request makes the watch measure; the new reading comes in by push and sync
        tapOn(charts, "HrChartFragment", R.id.realtime_hr);
        app.apply("wait:500");
        toast(R.string.request_realtime_hr_success);

        // CH-13, LST-1 to LST-4: the heart-rate list shows the readings (the measured one once its push is
        // in), filters by the limits, syncs, deletes
        tapOn(charts, "HrChartFragment", R.id.list_menu);
        assertEquals(HrListActivity.class, app.current().getClass());
        for (int i = 0; i < 30 && listed() < 2; i++) {
            app.apply("wait:100");
        }
        int readings = listed();
        assertTrue(readings >= 1);
        assertEquals("心率：72 次/分", text("health_data_item_data"));
        app.apply("tap:custom_actionbar_menu_1");
        pick(0);
        ok();
        assertEquals(0, listed());
        app.apply("tap:custom_actionbar_menu_1");
        pick(2);
        ok();
        assertEquals(readings, listed());
        app.apply("tap:custom_actionbar_menu_3");
        pick(0);
        toast(R.string.health_sync_network_tip_txt);
        app.apply("wait:1000");
        app.apply("tap:custom_actionbar_menu_2");
        pick(1);
        ok();
        app.apply("wait:300");
        assertEquals(0, listed());
        app.apply("back");

        // LST-5: confirming a glucose reading's type is kept by the server and shown in the list
        page(3);
        tapOn(charts, "BgChartFragment", R.id.list_menu);
        assertEquals(BgListActivity.class, app.current().getClass());
        row(0);
        pick(1);
        ok();
        app.apply("wait:500");
        toast(R.string.modify_success);
        assertEquals(app.app().getString(R.string.postprandial_blood_sugar), text("health_data_item_tip"));
        app.apply("back");

        // LST-6, CH-18: a sleep row opens its detail with the slot bar and the icon rows
        page(4);
        tapOn(charts, "SlChartFragment", R.id.list_menu);
        row(0);
        assertEquals(HealthSleepNewChart.class, app.current().getClass());
        assertEquals("8小时", text("sleep_duration"));
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (String panel : new String[] { "sleep_IconTipPanel_left", "sleep_IconTipPanel_right" }) {
            android.view.ViewGroup tips = (android.view.ViewGroup) app.find(panel);
            for (int i = 0; i < tips.getChildCount(); i++) {
                rows.add(((TextView) tips.getChildAt(i).findViewById(R.id.textview_tip)).getText() + "="
                        + ((TextView) tips.getChildAt(i).findViewById(R.id.textview_content)).getText());
            }
        }
        assertTrue(rows.toString(), rows.contains("睡眠心率=52 ~ 70 次/分") && rows.contains("平均心率=60 次/分"));
    }
}
