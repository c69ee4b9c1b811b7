package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.webkit.WebView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.dortemex.custom.view.AssessChart;
import com.dortemex.custom.view.BpChart;
import com.dortemex.custom.view.DiabetesChart;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.service.HealthDayService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.util.Calendar;

import standin.Backend;
import standin.Watch;

/** Health record, health manager and report jobs (REC-*), from Home's tiles with the stand-ins up. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {

    private static int next = 10;
    private Backend backend;
    private final Start.Driver app = new Start.Driver();

    @Before
    public void standIns() {
        backend = StandIns.backend();
        AppStatics.fresh();
    }

    private void waitFor(Class<?> screen) {
        StandIns.waitFor(app, screen);
    }

    private void home() throws Exception {
        home(2);
    }

    /** First boot, register, bind a watch that sent one reading of each type (and the extra ones of one type); ends on Home. */
    private void home(int type, JSONObject... extra) throws Exception {
        String phone = "1380000" + (1000 + next), imei = "8650000000" + (10000 + next++);
        StandIns.signIn(app, phone, imei, watch -> {
            watch.sendAll();
            if (extra.length > 0) {
                watch.send(type, extra);
            }
        });
        TextView bp = app.current().findViewById(R.id.bloodp_value);
        TextView bg = app.current().findViewById(R.id.bloodg_value);
        for (int i = 0; i < 150 && (bp.getText().toString().startsWith("-") || bg.getText().toString().startsWith("-")); i++) {
            app.apply("wait:100");
        }
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** Taps row n of a pull-to-refresh list, as a finger on the row would. */
    private void tapRow(String id, int n) {
        ListView list = ((PullToRefreshListView) app.find(id)).getRefreshableView();
        int position = n + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        app.settle();
    }

    private WSettings settings() {
        Cursor c = HealthControl.getInstance().queryWSettingsByDevId(HealthMonitorActivity.mMemberBean.getDid());
        c.moveToFirst();
        WSettings ws = new WSettings(c);
        c.close();
        return ws;
    }

    private static String today() {
        return Util.formatDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    @Test
    public void dailyReportsPushToggleAndDetail() throws Exception { // REC-1, REC-2, REC-3
        home();
        app.apply("tap:home_health_record");
        app.apply("wait:1500");
        assertEquals(today(), text("health_data_item_date"));
        assertEquals("正常", text("health_data_item_data"));

        app.apply("tap:daily_push_check");
        app.apply("wait:1000");
        assertTrue(settings().isDailyEnable());

        tapRow("health_listview", 0);
        assertEquals(DailyReportActivity.class, app.current().getClass());
        assertEquals("72", text("textview_left")); // the first row: heart rate
    }

    @Test
    public void dailyReportRowsShowTheDayAndOpenTheirChart() throws Exception { // CH-15
        home();
        app.apply("tap:home_health_record");
        app.apply("wait:1500");
        tapRow("health_listview", 0);
        android.view.ViewGroup rows = (android.view.ViewGroup) app.find("daily_report_layout");
        View bp = rows.getChildAt(4);
        assertEquals("118/76", ((TextView) bp.findViewById(R.id.textview_left)).getText().toString());
        assertEquals(String.format("%.2f", 5.6), ((TextView) rows.getChildAt(5).findViewById(R.id.textview_left)).getText().toString());
        bp.performClick();
        app.settle();
        assertEquals(HealthDataActivity.class, app.current().getClass());
        assertEquals(2, ((android.support.v4.view.ViewPager) app.find("data_viewpager")).getCurrentItem());
    }

    @Test
    public void olderDailyReportsArePagedInByPullingUp() throws Exception {
        long now = System.currentTimeMillis() / 1000, day = 24 * 3600;
        home(4, Watch.reading(4, now - 5 * day), Watch.reading(4, now - 13 * day));
        app.apply("tap:home_health_record");
        app.apply("wait:1500");
        PullToRefreshListView reports = (PullToRefreshListView) app.find("health_listview");
        ListView list = reports.getRefreshableView();
        assertEquals(2, list.getCount() - list.getHeaderViewsCount()); // the first pull: the last ten days
        for (int pull = 0; pull < 2; pull++) { // the second finds only days already listed
            long t = android.os.SystemClock.uptimeMillis();
            reports.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, 800, 0));
            reports.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 0, 100, 0));
            reports.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 0, 100, 0));
            app.apply("wait:1500");
        }
        assertEquals(3, list.getCount() - list.getHeaderViewsCount());
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals(Util.formatDateTime((now - 13 * day) * 1000, "yyyy-MM-dd"),
                ((TextView) last.findViewById(R.id.health_data_item_date)).getText().toString());
    }

    @Test
    public void reportFromItsNotificationThenTheMemberList() throws Exception { // REC-4
        home();
        app.apply("tap:home_health_record");
        app.apply("wait:1500");
        int did = HealthMonitorActivity.mMemberBean.getDid();
        // as the daily-report notification opens it: the wearer and the time it fired
        Intent intent = new Intent(app.app(), DailyReportActivity.class);
        intent.putExtra("DEV_DID", did);
        intent.putExtra("DATETIME", System.currentTimeMillis());
        app.launch(DailyReportActivity.class, intent);
        assertFalse(app.current().isFinishing());

        app.current().onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        waitFor(DailyReportListActivity.class);
        assertEquals(today(), text("health_data_item_date"));
    }

    @Test
    public void weeklyReportsPushToggleAndPage() throws Exception { // REC-5, REC-6
        home();
        app.apply("tap:home_health_record");
        app.apply("tap:radiobtn_tab_2");
        app.apply("wait:1500");
        assertTrue(text("health_data_item_date").length() > 0);
        app.apply("tap:health_weekly_check");
        app.apply("wait:1000");
        assertTrue(settings().isWeeklyEnable());

        int did = HealthMonitorActivity.mMemberBean.getDid();
        tapRow("health_listview", 0);
        assertEquals(WeeklyReportActivity.class, app.current().getClass());
        WebView page = (WebView) ((android.view.ViewGroup) app.current().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("did=" + did + "&st="));
        // no WebView fetches here: the page it loads, through the proxy as it would, shows the week's readings
        String html = new String(new java.net.URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        assertTrue(html, html.contains("<td>心率平均(次/分)</td><td>72</td>") && html.contains("<td>步数最多</td><td>3500</td>"));

        // the weekly-report notification sends DEV_DID and DATETIME
        Intent intent = new Intent(app.app(), WeeklyReportActivity.class);
        intent.putExtra("DEV_DID", did);
        intent.putExtra("DATETIME", 1700000000000L);
        intent.setData(android.net.Uri.parse(String.valueOf(did)));
        app.launch(WeeklyReportActivity.class, intent);
        page = (WebView) ((android.view.ViewGroup) app.current().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("did=" + did + "&st=1700000000000"));
    }

    @Test
    public void wearerProfileEditByTheAdmin() throws Exception { // REC-7, REC-17
        home();
        app.apply("tap:home_health_record");
        app.apply("tap:radiobtn_tab_3");
        app.apply("type:wearer_real_name_edit=王秀英");
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        app.apply("tap:page_input_wearer_btn");
        android.app.Dialog wait = org.robolectric.shadows.ShadowDialog.getLatestDialog(); // the fragment base's wait
        assertTrue(wait != before && wait instanceof android.app.ProgressDialog);
        app.apply("wait:1500");
        assertEquals("王秀英", HealthMonitorActivity.mMemberBean.getFullname());
        assertFalse(wait.isShowing());
    }

    @Test
    public void wearerHeadPhotoUploadedAndSet() throws Exception { // REC-8
        home();
        app.apply("tap:home_health_record");
        app.apply("tap:radiobtn_tab_3");
        app.apply("tap:wearer_head_img");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // gallery
        app.settle();
        // the gallery hands back a picture, the crop writes it to /Watch/tmp.jep
        File picked = new File(app.app().getCacheDir(), "picked.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(180, 180, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "jpg", picked);
        app.apply("pick:" + picked);
        app.apply("pick:" + picked);
        File cropped = new File(Environment.getExternalStorageDirectory() + "/Watch", "tmp.jep");
        app.apply("wait:1500");

        String head = HealthMonitorActivity.mMemberBean.getHead();
        Cursor c = HealthControl.getInstance().getMembersByDid(HealthMonitorActivity.mMemberBean.getDid());
        c.moveToFirst();
        assertEquals(head, new MemberBean(c).getHead());
        c.close();
        File sent = null;
        for (File f : cropped.getParentFile().listFiles()) {
            if (f.getName().endsWith(".JPEG")) {
                sent = f;
            }
        }
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(head).openConnection(java.net.Proxy.NO_PROXY);
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(sent.toPath()), get.getInputStream().readAllBytes()));

        // shown again from that URL
        app.apply("tap:radiobtn_tab_personal_history");
        app.apply("tap:radiobtn_tab_basic_situation");
        app.apply("wait:1500");
        ImageView shown = (ImageView) app.find("wearer_head_img");
        assertEquals(180, ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void medicalRecordsListedAndDeleted() throws Exception { // REC-12
        home();
        app.apply("tap:home_health_record");
        app.apply("tap:radiobtn_tab_4");
        app.apply("tap:upload_medical_record_txt");
        app.apply("tap:button2"); // no picture
        app.apply("type:wearer_name_edit=血常规");
        app.apply("tap:page_input_wearer_btn");
        app.apply("wait:1500");
        assertEquals("血常规", text("health_data_item_data"));

        ListView list = ((PullToRefreshListView) app.find("medical_record_listview")).getRefreshableView();
        int position = list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
        app.apply("tap:button1");
        app.apply("wait:1000");
        assertEquals(0, list.getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void historiesAndHabitsAreSavedAndLoadedAgain() throws Exception { // REC-9, REC-10, REC-11
        home();
        app.apply("tap:home_health_record");
        app.apply("tap:radiobtn_tab_3");
        app.apply("tap:radiobtn_tab_personal_history");
        app.apply("wait:1000");
        app.apply("tap:allergy_ck2");
        app.apply("type:allergy_edit=花粉");
        app.apply("tap:save_btn");
        app.apply("wait:1000");
        app.apply("tap:radiobtn_tab_family_history");
        app.apply("wait:1000");
        app.apply("tap:chk_m3");
        app.apply("tap:save_btn");
        app.apply("wait:1000");
        app.apply("tap:radiobtn_tab_living_habits");
        app.apply("wait:1000");
        app.apply("tap:save_btn");
        app.apply("wait:1000");

        app.apply("tap:radiobtn_tab_personal_history");
        app.apply("wait:1000");
        assertTrue(((CheckBox) app.find("allergy_ck2")).isChecked());
        assertFalse(((CheckBox) app.find("allergy_ck1")).isChecked());
        assertEquals("花粉", text("allergy_edit"));
        app.apply("tap:radiobtn_tab_family_history");
        app.apply("wait:1000");
        assertTrue(((CheckBox) app.find("chk_m3")).isChecked());
        app.apply("tap:radiobtn_tab_living_habits");
        app.apply("wait:1000");
        assertEquals("06:00~08:00", Util.getPrefKeyValue("BREAKFAST_TIME", ""));
    }

    @Test
    public void assessmentChartsFromTheStoredReadings() throws Exception { // CH-17
        home();
        app.apply("tap:home_health_manager");
        assertEquals(5.6f, ((DiabetesChart) app.find("diabetes_chart")).getBar1Height(), 0.01f);
        assertEquals(1, ((AssessChart) app.find("assess_chart")).getCurLevel());
        app.apply("tap:radiobtn_tab_hbp");
        BpChart bp = (BpChart) app.find("hbp_chart");
        assertEquals(118, bp.getAverageSys());
        assertEquals(76, bp.getAverageDias());
    }

    @Test
    public void unmarkedGlucoseReadingsAreSortedByMealTimes() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // no zone: 04:00 before breakfast (06:00~08:00), 08:30 after it, 09:30 neither
        JSONObject[] g = { glucose(day, 4, 0, 7.0), glucose(day, 8, 30, 12.0), glucose(day, 9, 30, 9.0) };
        home(3, g);
        String mine = "did=" + HealthDayService.getInstance().getCurrentUser().getDid();
        for (int i = 0; i < 150; i++) { // until the four readings are stored (two syncs may store one twice)
            Cursor c = HealthControl.getInstance().quireBloodgByDevId(mine);
            java.util.Set<Long> times = new java.util.HashSet<>();
            while (c.moveToNext()) {
                times.add(c.getLong(c.getColumnIndex("datetime")));
            }
            c.close();
            if (times.size() >= 4) {
                break;
            }
            app.apply("wait:100");
        }
        app.apply("tap:home_health_manager");
        DiabetesChart chart = (DiabetesChart) app.find("diabetes_chart");
        assertEquals((5.6f + 7.0f) / 2, chart.getBar1Height(), 0.01f);
        assertEquals(12.0f, chart.getBar2Height(), 0.01f);
        assertEquals(9.0f, chart.getBar3Height(), 0.01f);
        // after-meal 12.0: under 12.1, not under 11.1
        assertEquals(2, ((AssessChart) app.find("assess_chart")).getCurLevel());

        Util.setPrefKeyValue("BREAKFAST_TIME", "09:00~10:00"); // as the habits tab saves it
        app.apply("tap:radiobtn_tab_hbp");
        app.apply("tap:radiobtn_tab_diabetes");
        chart = (DiabetesChart) app.find("diabetes_chart");
        assertEquals((5.6f + 12.0f) / 2, chart.getBar1Height(), 0.01f);
        assertEquals(9.0f, chart.getBar2Height(), 0.01f);
        assertEquals(7.0f, chart.getBar3Height(), 0.01f);
    }

    private static JSONObject glucose(Calendar day, int hour, int minute, double value) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        JSONObject r = Watch.reading(3, c.getTimeInMillis() / 1000);
        r.put("gluvalue", value);
        r.put("zone", 0);
        return r;
    }

    @Test
    public void aHistoryWithANoteOnlyUnticksTheBoxesOnReload() throws Exception {
        home();
        app.apply("tap:home_health_record");
        app.apply("tap:radiobtn_tab_3");
        app.apply("tap:radiobtn_tab_personal_history");
        app.apply("wait:1000");
        app.apply("type:allergy_edit=花粉");
        app.apply("tap:save_btn"); // saved as "||花粉"
        app.apply("wait:1000");
        app.apply("tap:allergy_ck3");
        ((PullToRefreshScrollView) app.find("personal_history_ptrsv")).setRefreshing(true);
        app.apply("wait:1000");
        assertFalse(((CheckBox) app.find("allergy_ck3")).isChecked());
        assertEquals("花粉", text("allergy_edit"));
    }

    @Test
    public void aFamilyHistoryWhoseNoteHoldsBracketsIsLoadedAgain() throws Exception { // REC-10
        home();
        app.apply("tap:home_health_record");
        app.apply("tap:radiobtn_tab_3");
        app.apply("tap:radiobtn_tab_family_history");
        app.apply("wait:1000");
        app.apply("tap:chk_m3");
        app.apply("type:family_history_desc_edit=无[]");
        app.apply("tap:save_btn");
        app.apply("wait:1000");
        ((PullToRefreshScrollView) app.find("family_history_ptrsv")).setRefreshing(true);
        app.apply("wait:1000");
        assertTrue(((CheckBox) app.find("chk_m3")).isChecked());
        assertEquals("无[]", text("family_history_desc_edit"));
    }

    @Test
    public void riskLevelFromTheStoredBloodPressure() throws Exception { // REC-13
        long t = System.currentTimeMillis() / 1000;
        JSONObject[] high = { Watch.reading(2, t - 120), Watch.reading(2, t - 60) };
        for (JSONObject r : high) {
            r.put("sbp", 160);
            r.put("dbp", 108);
        }
        home(2, high);
        app.apply("tap:home_health_manager");
        app.apply("tap:radiobtn_tab_hbp");
        // averages 146/97: under 150/105, not under 140/100
        assertEquals(2, ((AssessChart) app.find("assess_chart")).getCurLevel());
    }

    @Test
    public void todoCalendarAndEnvoyHub() throws Exception { // REC-14, REC-16
        home();
        app.apply("tap:home_health_manager");
        app.apply("tap:radiobtn_tab_process");
        assertTrue(app.find("watch_todolist_calendar_view").isShown());
        app.apply("tap:radiobtn_tab_envoy");
        for (int i = 0; i < 4; i++) {
            app.apply("tap:envoy_interaction_rl");
        }
        assertEquals("已开启守护特使", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordAndManagerHostsRunByTheirIntent() throws Exception { // REC-17
        home();
        app.launch(HealthRecordActivity.class, null); // nothing in the app opens it
        app.apply("wait:1500");
        assertEquals(today(), text("health_data_item_date"));
        app.launch(HealthManagerActivity.class, null);
        assertTrue(app.find("radiobtn_tab_rick").isShown());
    }
}
