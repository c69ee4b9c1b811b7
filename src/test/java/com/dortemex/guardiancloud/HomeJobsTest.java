package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dortemex.guardiancloud.activity.InputWearerInfoActivity;
import com.dortemex.guardiancloud.bean.DailyReport;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.dortemex.guardiancloud.service.HealthDayService;
import com.dortemex.guardiancloud.wlyy.H5WebViewActivity;
import com.dortemex.push.PushService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import standin.Watch;

/** Home, the sync engine, the hub and the hand-offs (issue 6 part 1), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static int next = 100;
    private Backend backend;
    private final Start.Driver app = new Start.Driver();
    private String phone;

    @Before
    public void standIns() throws Exception {
        backend = StandIns.backend();
        phone = "1380000" + (next++) + "1";
        AppStatics.fresh();
    }

    @After
    public void quiet() {
        app.apply("wait:1000"); // answers still on their way land in this test, not in the next one's app
    }

    private void waitFor(Class<?> screen) {
        StandIns.waitFor(app, screen);
    }

    /** First boot and register; leaves the app on the IMEI screen. */
    private void register() {
        StandIns.register(app, phone);
        app.apply("tap:boot_already_btn");
        app.apply("tap:imei_input_btn");
    }

    /** Binds a watch that sent the given readings (all nine types if none) under a name; ends on Home. */
    private Watch bind(String imei, String name, String... more) throws Exception {
        Watch watch = new Watch(backend.httpPort, imei);
        watch.hello();
        watch.sendAll();
        StandIns.bind(app, imei, name, more);
        return watch;
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private void waitText(String id, String want) {
        for (int i = 0; i < 100 && !text(id).equals(want); i++) {
            app.apply("wait:100");
        }
        assertEquals(want, text(id));
    }

    private HealthDayService hds() {
        return HealthDayService.getInstance();
    }

    private int count(android.net.Uri uri, int did) {
        Cursor c = app.app().getContentResolver().query(uri, null, "did=" + did, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void dashboardShowsTheSyncedReadings() throws Exception { // DATA-5
        register();
        bind("865000000100001", "爷爷");
        waitText("bloodp_value", "118/76");
        waitText("bloodg_value", "5.6");
        waitText("step_value", "3500");
        assertEquals(app.app().getString(R.string.hr_base_aver, 72), text("hr_aver"));
        assertEquals("爷爷", text("member_name"));
    }

    @Test
    public void syncFetchesEveryPageAndTheSettings() throws Exception { // DATA-2, DATA-3
        register();
        Watch watch = new Watch(backend.httpPort, "865000000100002");
        watch.hello();
        long t = System.currentTimeMillis() / 1000;
        JSONObject[] many = new JSONObject[1501];
        for (int i = 0; i < many.length; i++) {
            many[i] = Watch.reading(4, t - i);
        }
        watch.send(4, many);
        bind("865000000100002", "外婆");
        int did = hds().getCurrentUser().getDid();
        for (int i = 0; i < 100 && count(HealthSettings.Heartbeat.CONTENT_URI, did) < 1502; i++) {
            app.apply("wait:100");
        }
        // 1501 sent before the bind and the one of sendAll: a full page of 1500 and the rest
        assertEquals(1502, count(HealthSettings.Heartbeat.CONTENT_URI, did));
        WSettings ws = hds().getCurrentWSettings();
        assertEquals(did, ws.getDid());
        assertEquals(100, ws.getHrUp());
        assertEquals(8000, ws.getPeGoal());
    }

    @Test
    public void swipingThePagerSwitchesTheWearer() throws Exception { // DATA-4
        register();
        bind("865000000100003", "奶奶");
        app.launch(com.dortemex.guardiancloud.activity.InputImeiActivity.class, null);
        bind("865000000100004", "姥爷");
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) app.find("device_viewpager");
        assertEquals(2, pager.getAdapter().getCount());
        int before = hds().getCurrentUser().getDid();
        pager.setCurrentItem(1 - pager.getCurrentItem()); // a swipe to the other wearer
        app.settle();
        assertTrue(hds().getCurrentUser().getDid() != before);
        waitText("member_name", hds().getCurrentUser().getName());
    }

    @Test
    public void tilesOpenTheirScreensForTheCurrentWearer() throws Exception { // DATA-6
        register();
        bind("865000000100005", "奶奶");
        int did = hds().getCurrentUser().getDid();
        Activity home = app.current();
        app.find("home_bp_layout").performClick();
        Intent chart = shadowOf(home).getNextStartedActivity();
        assertEquals(HealthDataActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals(2, chart.getIntExtra("INDEX_TYPE", -1));
        assertEquals(did, chart.getIntExtra("DEV_DID", 0));
        app.find("home_health_record").performClick();
        Intent hub = shadowOf(home).getNextStartedActivity();
        assertEquals(HealthMonitorActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals(1, hub.getIntExtra("INDEX_TYPE", -1));
    }

    @Test
    public void tilesWithoutAWearerOnlyTellSo() { // DATA-6, error path: no wearer bound
        register();
        app.apply("back");
        app.apply("back");
        app.apply("tap:no_watch_btn");
        waitFor(HomeActivity.class);
        app.apply("tap:home_health_information");
        assertEquals(HomeActivity.class, app.current().getClass());
        assertEquals(app.app().getString(R.string.no_device),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast().toString());
        app.apply("tap:home_pos_layout");
        assertEquals(HomeActivity.class, app.current().getClass());
    }

    @Test
    public void pushLandingSwitchesAndShowsTheMessage() throws Exception { // DATA-7
        register();
        bind("865000000100006", "奶奶");
        int did = hds().getCurrentUser().getDid();
        Intent push = new Intent(app.app(), HomeActivity.class);
        push.putExtra("DEV_DID", did);
        push.putExtra("TITLE", "心率异常");
        push.putExtra("MESSAGE", "奶奶 心率异常");
        app.launch(HomeActivity.class, push);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("奶奶 心率异常", text("message"));
        assertEquals(did, hds().getCurrentUser().getDid());
    }

    @Test
    public void serviceRecordBadgeCountsWhatIsNew() throws Exception { // DATA-8
        register();
        bind("865000000100007", "奶奶");
        View badge = app.current().findViewById(R.id.tip_new);
        assertEquals(View.GONE, badge.getVisibility());
        Util.setPrefKeyValue("journal_time", System.currentTimeMillis() - 60000);
        standin("journal", new JSONObject().fluentPut("body", new JSONObject().fluentPut("envoyid", 1)
                .fluentPut("did", hds().getCurrentUser().getDid()).fluentPut("content", "今天量了血压")));
        app.apply("tap:home_special_envoy");
        app.apply("tap:custom_actionbar_back");
        for (int i = 0; i < 50 && badge.getVisibility() != View.VISIBLE; i++) {
            app.apply("wait:100");
        }
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(1, HomeActivity.NEW_JOURNAL);
        assertEquals(0, HomeActivity.NEW_ALARM_HANDLE);
    }

    /** Posts to a stand-in-only path of the backend (the envoy's side, the maker). */
    private void standin(String op, JSONObject json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + backend.httpPort
                + "/standin/" + op).openConnection(java.net.Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.getOutputStream().write(json.toJSONString().getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void updateCheckOffersAndDownloadsANewerVersion() throws Exception { // DATA-9
        register();
        bind("865000000100008", "奶奶");
        byte[] apk = "new version".getBytes("UTF-8");
        standin("release", new JSONObject().fluentPut("code", 2).fluentPut("apk", apk));
        try {
            Intent start = new Intent(app.app(), HomeActivity.class);
            start.putExtra("NET_SYNC", "true");
            app.launch(HomeActivity.class, start);
            for (int i = 0; i < 50 && !app.app().getString(R.string.detect_new_version_upgrade).equals(dialogMessage()); i++) {
                app.apply("wait:100");
            }
            app.apply("tap:button1");
            File file = new File(Environment.getExternalStorageDirectory(), "Watch/GuardianCloud.apk");
            for (int i = 0; i < 50 && hds().isDownloadingApk; i++) {
                app.apply("wait:100");
            }
            assertTrue(file.exists());
            assertEquals("new version", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } finally {
            standin("release", new JSONObject().fluentPut("code", 0));
        }
    }

    private String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    @Test
    public void dailyReminderOpensTheLatestDailyReport() throws Exception { // DATA-11
        register();
        bind("865000000100009", "奶奶");
        int did = hds().getCurrentUser().getDid();
        WSettings ws = hds().getCurrentWSettings();
        ws.setDailyAlarm(1);
        HealthControl.getInstance().addWSettings(ws);
        DailyReport report = new DailyReport();
        report.setDid(did);
        report.setDay("2026-03-05");
        HealthControl.getInstance().addDailyReport(report);
        app.app().sendBroadcast(new Intent("Daily_report_timer"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            Intent i = n.contentIntent == null ? new Intent() : shadowOf(n.contentIntent).getSavedIntent();
            if (i.getComponent() != null && DailyReportActivity.class.getName().equals(i.getComponent().getClassName())) {
                open = i;
            }
        }
        app.launch(DailyReportActivity.class, open);
        assertTrue(!app.current().isFinishing());
        assertEquals(report.getDatetime(), open.getLongExtra("DATETIME", 0));
    }

    @Test
    public void connectivityStopsAndStartsThePushLink() throws Exception { // DATA-12
        register();
        bind("865000000100010", "奶奶");
        ConnectivityManager cm = (ConnectivityManager) app.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.apply("net");
        assertEquals(PushService.class.getName(), shadowOf(app.app()).getNextStoppedService().getComponent().getClassName());
        shadowOf(cm).setActiveNetworkInfo(up);
        app.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app.app()).getNextStartedService();
        assertNotNull(started);
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void avatarTileOpensTheWearersInfo() throws Exception { // HOME-1
        register();
        bind("865000000100011", "奶奶");
        assertEquals("奶奶", ((TextView) app.current().findViewById(R.id.textview)).getText().toString());
        app.apply("tap:imageview");
        waitFor(InputWearerInfoActivity.class);
        assertEquals("奶奶", text("wearer_name_edit"));
    }

    @Test
    public void informationTileHandsOffToTheConsultation() throws Exception { // ACC-11
        register();
        bind("865000000100012", "奶奶", "type:wearer_phone_edit=13900000001",
                "type:wearer_id_number_edit=110101194001011234", "type:wearer_real_name_edit=王奶奶");
        app.apply("tap:home_health_information");
        waitFor(H5WebViewActivity.class);
    }

    @Test
    public void hubOpensOnTheTappedTabAndSwitchesTabs() throws Exception { // MON-1
        register();
        bind("865000000100013", "奶奶");
        app.apply("tap:home_special_envoy");
        waitFor(HealthMonitorActivity.class);
        assertEquals(app.app().getString(R.string.special_envoy), text("custom_actionbar_title"));
        app.apply("tap:radiobtn_tab_mine");
        assertEquals(app.app().getString(R.string.settings), text("custom_actionbar_title"));
    }
}
