package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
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
        AppStatics.fresh();
        org.robolectric.Robolectric.buildService(com.dortemex.guardiancloud.service.HealthDayService.class).create()
                .startCommand(0, 1);
    }

    @After
    public void quiet() {
        app.apply("wait:1000"); // answers still on their way land in this test, not in the next one's app
    }

    private void waitFor(Class<?> screen) {
        StandIns.waitFor(app, screen);
    }

    /** First boot, register, bind a watch that sent these readings and its steps, and wait for Home's sync. */
    private void home(StandIns.Readings readings) throws Exception {
        String phone = "1390000" + String.format("%04d", ++users), imei = "86600000" + String.format("%07d", users);
        watch = StandIns.signIn(app, phone, imei, w -> {
            readings.send(w);
            w.send(7, Watch.reading(7, now()));
        });
        TextView steps = app.current().findViewById(R.id.step_value);
        until(() -> !steps.getText().toString().startsWith("-"));
        app.apply("wait:1500"); // the types after steps in the sync chain
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Today at that hour and minute, in seconds. */
    private static long today(int hour, int minute) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, minute);
        return c.getTimeInMillis() / 1000;
    }

    /** Waits on the app's clock (up to 10 s) for the condition. */
    private void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            app.apply("wait:100");
        }
        assertTrue(done.getAsBoolean());
    }

    private HealthDataActivity charts(String tile) throws Exception {
        return charts(tile, Watch::sendAll);
    }

    private HealthDataActivity charts(String tile, StandIns.Readings readings) throws Exception {
        home(readings);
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

    private void list(HealthDataActivity charts, String fragment, Class<?> screen) {
        tapOn(charts, fragment, R.id.list_menu);
        assertEquals(screen, app.current().getClass());
    }

    private String rowText(int position, int id) {
        android.widget.ListView list = (android.widget.ListView) app.find("health_listview");
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Picks a day in the delete dialog's date picker, then confirms the delete. */
    private void deleteUpTo(java.util.Calendar day) {
        app.apply("tap:custom_actionbar_menu_2");
        android.app.Dialog delete = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        pick(1);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        delete.findViewById(android.R.id.button1).performClick();
        app.apply("wait:300");
    }

    private org.achartengine.model.XYSeries series(HealthDataActivity charts, String fragment, int index) throws Exception {
        return helper(charts, fragment).getChartDataset().getSeriesAt(index);
    }

    @Test
    public void pagerOpensAtTheTappedTileAndSwipesOn() throws Exception { // CH-1
        charts("home_bp_layout");
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) app.find("data_viewpager");
        assertEquals(2, pager.getCurrentItem());
        app.apply("swipe:data_viewpager");
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void pagerTakesOnlyDragsThatStartAtAnEdge() throws Exception { // UI-1
        charts("home_bp_layout");
        android.view.ViewGroup pager = (android.view.ViewGroup) app.find("data_viewpager");
        assertFalse(drag(pager, app.app().getResources().getDisplayMetrics().widthPixels / 2f));
        assertTrue(drag(pager, 2f));
    }

    /** Whether the pager takes a drag of 60 px to the left that starts at x. */
    private static boolean drag(android.view.ViewGroup pager, float x) {
        long t = android.os.SystemClock.uptimeMillis();
        pager.onInterceptTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 100, 0));
        boolean taken = pager.onInterceptTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x - 60, 100, 0));
        pager.onInterceptTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x - 60, 100, 0));
        return taken;
    }

    @Test
    public void manualSyncSpinsAndBringsANewReading() throws Exception { // CH-2
        HealthDataActivity charts = charts("hr_chart_layout");
        android.view.View refresh = app.find("refresh_menu");
        until(() -> refresh.getAnimation() == null); // a sync still running drops the request
        watch.send(4, Watch.reading(4, now() + 60).fluentPut("hrvalue", 88));
        app.apply("tap:refresh_menu");
        pick(0);
        assertTrue(refresh.getAnimation() != null);
        until(() -> refresh.getAnimation() == null);
        until(() -> "88 次/分".equals(pageText(charts, "HrChartFragment", R.id.health_heart_rate_item_rate)));
    }

    @Test
    public void periodTabsWidenTheChartWindow() throws Exception { // CH-3
        HealthDataActivity charts = charts("hr_chart_layout");
        ChartHelper hr = helper(charts, "HrChartFragment");
        long[] day = Util.queryDayView(new java.util.Date());
        assertTrue(hr.getChartRenderer().getXAxisMin() <= day[0] && hr.getChartRenderer().getXAxisMax() < day[1] + 1);
        tapOn(charts, "HrChartFragment", R.id.month_view);
        long[] month = Util.queryMonthView(new java.util.Date());
        assertEquals(ChartHelper.State.MONTH, hr.getState());
        assertTrue(hr.getChartRenderer().getXAxisMin() <= month[0] && hr.getChartRenderer().getXAxisMax() >= month[1] - 1);
        tapOn(charts, "HrChartFragment", R.id.year_view);
        long[] year = Util.queryYearView(new java.util.Date());
        assertEquals(ChartHelper.State.YEAR, hr.getState());
        assertTrue(hr.getChartRenderer().getXAxisMin() <= year[0] && hr.getChartRenderer().getXAxisMax() >= year[1] - 1);
    }

    @Test
    public void heartRatePageShowsTheNewestReading() throws Exception { // CH-4
        HealthDataActivity charts = charts("hr_chart_layout", w -> {
            w.send(4, Watch.reading(4, now() - 3600).fluentPut("hrvalue", 60));
            w.send(4, Watch.reading(4, now()).fluentPut("hrvalue", 80));
        });
        assertEquals("80 次/分", pageText(charts, "HrChartFragment", R.id.health_heart_rate_item_rate));
    }

    @Test
    public void realTimeRequestIsTakenByTheWatch() throws Exception { // CH-5
        HealthDataActivity charts = charts("hr_chart_layout");
        tapOn(charts, "HrChartFragment", R.id.realtime_hr);
        app.apply("wait:500");
        toast(R.string.request_realtime_hr_success);
    }

    @Test
    public void stepsPageShowsTheDaysCount() throws Exception { // CH-6
        HealthDataActivity charts = charts("home_pe_layout");
        assertEquals("3500", pageText(charts, "PeChartFragment", R.id.sport_step_count));
    }

    @Test
    public void bloodPressurePageAndListShowBothReadingsAndOneIsDeleted() throws Exception { // CH-7
        HealthDataActivity charts = charts("home_bp_layout", w -> {
            w.send(2, Watch.reading(2, now() - 2 * 86400).fluentPut("sbp", 130).fluentPut("dbp", 85));
            w.send(2, Watch.reading(2, now()));
        });
        assertEquals("118/76", pageText(charts, "BpChartFragment", R.id.health_data_item_data));
        list(charts, "BpChartFragment", BloodpListActivity.class);
        assertEquals(2, listed());
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DATE, -1);
        deleteUpTo(yesterday);
        assertEquals(1, listed());
        assertTrue(rowText(0, R.id.health_data_item_data), rowText(0, R.id.health_data_item_data).contains("118"));
    }

    @Test
    public void glucosePageShowsTheReadingAndItsMealType() throws Exception { // CH-8
        HealthDataActivity charts = charts("home_bg_layout");
        until(() -> !pageText(charts, "BgChartFragment", R.id.health_data_item_tip).isEmpty());
        assertEquals("5.6 mmol/L", pageText(charts, "BgChartFragment", R.id.health_data_item_data));
        assertEquals("空腹血糖", pageText(charts, "BgChartFragment", R.id.health_data_item_tip));
    }

    /** The other pages of the pager with the newest reading of their type. */
    private void pageShows(int index, String fragment, int id, String expected) throws Exception {
        HealthDataActivity charts = charts("home_bp_layout");
        page(index);
        until(() -> expected.equals(pageText(charts, fragment, id)));
    }

    @Test
    public void sleepPageShowsTheQuality() throws Exception { // CH-9
        pageShows(4, "SlChartFragment", R.id.health_data_item_data, "睡眠质量：50%");
    }

    @Test
    public void temperaturePageShowsTheReading() throws Exception { // CH-10
        pageShows(5, "TeChartFragment", R.id.health_temperature_item_temp, "36.5 ℃");
    }

    @Test
    public void weightPageShowsTheReading() throws Exception { // CH-11
        pageShows(6, "WeightChartFragment", R.id.health_temperature_item_temp, "62.50公斤");
    }

    @Test
    public void oxygenPageShowsTheReading() throws Exception { // CH-12
        pageShows(7, "Spo2ChartFragment", R.id.health_temperature_item_temp, "血氧饱和度 97%");
    }

    @Test
    public void eachPageOpensTheListOfItsType() throws Exception { // CH-13
        HealthDataActivity charts = charts("hr_chart_layout");
        String[] fragments = { "HrChartFragment", "PeChartFragment", "BpChartFragment", "BgChartFragment", "SlChartFragment",
                "TeChartFragment", "WeightChartFragment", "Spo2ChartFragment" };
        Class<?>[] lists = { HrListActivity.class, PeListActivity.class, BloodpListActivity.class, BgListActivity.class,
                SleepListActivity.class, TeListActivity.class, WthListActivity.class, Spo2ListActivity.class };
        for (int i = 0; i < 8; i++) {
            page(i);
            list(charts, fragments[i], lists[i]);
            assertEquals(1, listed());
            app.apply("back");
        }
    }

    @Test
    public void shareSendsTheChartPicture() throws Exception { // CH-14
        HealthDataActivity charts = charts("hr_chart_layout");
        tapOn(charts, "HrChartFragment", R.id.share_menu);
        // OK without the driver's settling, which would take the chooser's intent (it names no class)
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(charts).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        android.net.Uri picture = send.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        assertTrue(new java.io.File(picture.getPath()).length() > 0);
        assertTrue(android.graphics.BitmapFactory.decodeFile(picture.getPath()).getHeight() > 100); // the chart's own height
    }

    @Test
    public void dayChartHoldsTodaysReadings() throws Exception { // CHT-1
        HealthDataActivity charts = charts("hr_chart_layout");
        app.apply("wait:1000");
        assertEquals(72, series(charts, "HrChartFragment", 0).getY(0), 0.01);
    }

    @Test
    public void listShowsEachReadingFormatted() throws Exception { // LST-1
        HealthDataActivity charts = charts("home_bp_layout");
        list(charts, "BpChartFragment", BloodpListActivity.class);
        assertEquals(app.app().getString(R.string.health_bloodp_date_txt, 118, 76, 72), text("health_data_item_data"));
    }

    @Test
    public void deleteAllEmptiesTheList() throws Exception { // LST-2
        HealthDataActivity charts = charts("home_bp_layout");
        list(charts, "BpChartFragment", BloodpListActivity.class);
        app.apply("tap:custom_actionbar_menu_2");
        pick(0);
        ok();
        app.apply("wait:300");
        assertEquals(0, listed());
    }

    @Test
    public void glucoseShowsItsFirstDecimalOnHomePageAndList() throws Exception { // DATA-5, CH-8, LST-1
        home(w -> w.send(3, Watch.reading(3, now()).fluentPut("gluvalue", 5.64)));
        until(() -> "5.6".equals(text("bloodg_value")));
        app.apply("tap:home_bg_layout");
        waitFor(HealthDataActivity.class);
        HealthDataActivity charts = (HealthDataActivity) app.current();
        until(() -> "5.6 mmol/L".equals(pageText(charts, "BgChartFragment", R.id.health_data_item_data)));
        list(charts, "BgChartFragment", BgListActivity.class);
        assertTrue(text("health_data_item_data").startsWith("5.6"));
    }

    @Test
    public void heartRateListFiltersByTheWatchsLimits() throws Exception { // LST-3
        HealthDataActivity charts = charts("hr_chart_layout", w -> {
            for (int hr : new int[] { 40, 72, 210 }) {
                w.send(4, Watch.reading(4, now() - hr).fluentPut("hrvalue", hr));
            }
        });
        list(charts, "HrChartFragment", HrListActivity.class);
        assertEquals(3, listed());
        String[] shown = { "210", "40" };
        for (int which = 0; which < 2; which++) {
            app.apply("tap:custom_actionbar_menu_1");
            pick(which);
            ok();
            assertEquals(1, listed());
            assertTrue(text("health_data_item_data").contains(shown[which]));
        }
        app.apply("tap:custom_actionbar_menu_1");
        pick(2);
        ok();
        assertEquals(3, listed());
    }

    @Test
    public void listSyncBringsANewReading() throws Exception { // LST-4
        HealthDataActivity charts = charts("hr_chart_layout");
        list(charts, "HrChartFragment", HrListActivity.class);
        watch.send(4, Watch.reading(4, now()).fluentPut("hrvalue", 90));
        app.apply("tap:custom_actionbar_menu_3");
        pick(0);
        toast(R.string.health_sync_network_tip_txt);
        until(() -> listed() == 2);
    }

    @Test
    public void glucoseTypeConfirmedIsKeptAndShown() throws Exception { // LST-5
        HealthDataActivity charts = charts("home_bg_layout");
        list(charts, "BgChartFragment", BgListActivity.class);
        row(0);
        pick(1);
        ok();
        app.apply("wait:500");
        toast(R.string.modify_success);
        assertEquals(app.app().getString(R.string.postprandial_blood_sugar), text("health_data_item_tip"));
    }

    /** The sleep detail of the synced night: the icon rows as tip=content. */
    private java.util.List<String> sleepDetail() throws Exception {
        HealthDataActivity charts = charts("home_bp_layout");
        page(4);
        list(charts, "SlChartFragment", SleepListActivity.class);
        row(0);
        assertEquals(HealthSleepNewChart.class, app.current().getClass());
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (String panel : new String[] { "sleep_IconTipPanel_left", "sleep_IconTipPanel_right" }) {
            android.view.ViewGroup tips = (android.view.ViewGroup) app.find(panel);
            for (int i = 0; i < tips.getChildCount(); i++) {
                rows.add(((TextView) tips.getChildAt(i).findViewById(R.id.textview_tip)).getText() + "="
                        + ((TextView) tips.getChildAt(i).findViewById(R.id.textview_content)).getText());
            }
        }
        return rows;
    }

    @Test
    public void sleepDetailSplitsTheNightIntoStages() throws Exception { // LST-6
        java.util.List<String> rows = sleepDetail();
        assertEquals("8小时", text("sleep_duration"));
        assertTrue(rows.toString(), rows.contains("浅睡=3小时") && rows.contains("深睡=4小时") && rows.contains("活动时长=1小时"));
    }

    @Test
    public void sleepDetailIconRowsShowTheHeartRates() throws Exception { // CH-18
        java.util.List<String> rows = sleepDetail();
        assertTrue(rows.toString(), rows.contains("睡眠心率=52 ~ 70 次/分") && rows.contains("平均心率=60 次/分"));
    }

    @Test
    public void monthAndYearChartsPlotTheSyncedAverages() throws Exception { // rule: bucketing by day, month, year
        HealthDataActivity charts = charts("hr_chart_layout", w -> {
            w.send(4, Watch.reading(4, today(0, 10)).fluentPut("hrvalue", 60));
            w.send(4, Watch.reading(4, today(0, 20)).fluentPut("hrvalue", 80));
            w.send(2, Watch.reading(2, today(0, 10)).fluentPut("sbp", 120));
            w.send(2, Watch.reading(2, today(0, 20)).fluentPut("sbp", 140));
        });
        app.apply("wait:1000");
        assertEquals(2, series(charts, "HrChartFragment", 0).getItemCount());
        tapOn(charts, "HrChartFragment", R.id.month_view);
        app.apply("wait:1000");
        assertEquals(1, series(charts, "HrChartFragment", 0).getItemCount());
        assertEquals(70, series(charts, "HrChartFragment", 0).getY(0), 0.01);
        tapOn(charts, "HrChartFragment", R.id.year_view);
        app.apply("wait:1000");
        assertEquals(70, series(charts, "HrChartFragment", 0).getY(0), 0.01);
        page(2);
        tapOn(charts, "BpChartFragment", R.id.month_view);
        app.apply("wait:1000");
        assertEquals(130, series(charts, "BpChartFragment", 1).getY(0), 0.01);
    }

    @Test
    public void untypedGlucoseIsClassedByMealTimes() throws Exception { // rule: meal-time classing
        HealthDataActivity charts = charts("home_bg_layout", w -> {
            for (int minute : new int[] { 5 * 60, 7 * 60, 9 * 60 + 30 }) {
                w.send(3, Watch.reading(3, today(minute / 60, minute % 60)).fluentPut("zone", 0));
            }
            w.send(3, Watch.reading(3, today(5, 30)).fluentPut("zone", 3));
        });
        app.apply("wait:1000");
        tapOn(charts, "BgChartFragment", R.id.day_view);
        // fasting 05:00; after a meal 07:00; 2 h 09:30 and the 05:30 reading marked so
        until(() -> "112".equals(counts(charts)));
    }

    private String counts(HealthDataActivity charts) {
        String counts = "";
        try {
            for (int i = 0; i < 3; i++) {
                counts += series(charts, "BgChartFragment", i).getItemCount();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return counts;
    }
}
