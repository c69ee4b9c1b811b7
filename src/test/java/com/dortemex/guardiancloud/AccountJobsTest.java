package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortemex.guardiancloud.activity.AdvertisementActivity;
import com.dortemex.guardiancloud.activity.InputWearerInfoActivity;
import com.dortemex.guardiancloud.activity.LoginActivity;
import com.dortemex.guardiancloud.activity.MedicalRecordActivity;
import com.dortemex.guardiancloud.bean.EventCenter;
import com.dortemex.guardiancloud.util.EventBusUtil;
import com.dortemex.guardiancloud.activity.StartBindActivity;
import com.dortemex.guardiancloud.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Backend;
import standin.Watch;

/** ACC-1 to ACC-6, ACC-8 to ACC-10, ACC-12 and the home sync, from the app's start with the stand-ins up. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Backend backend;
    private final Start.Driver app = new Start.Driver();

    @Before
    public void standIns() throws Exception {
        backend = StandIns.backend();
        // a fresh start of the app: no service left over from the previous test's application
        AppStatics.fresh();
    }

    private void firstBoot(String answer) {
        app.launch(WelcomeActivity.class, null);
        app.apply("swipe:boot_viewpager");
        app.apply("swipe:boot_viewpager");
        app.apply("tap:btn_boot");
        app.apply(answer);
    }

    private void waitFor(Class<?> screen) {
        StandIns.waitFor(app, screen);
    }

    @Test
    public void firstBootDeniedClosesTheApp() { // ACC-1
        firstBoot("deny");
        assertTrue(app.current() == null || app.current().isFinishing());
    }

    @Test
    public void registerBindAndSeeTheWearersReadings() throws Exception { // ACC-1, ACC-5, ACC-8
        StandIns.signIn(app, "13800000002", "865000000000002", Watch::sendAll);
        TextView steps = app.current().findViewById(R.id.step_value);
        for (int i = 0; i < 80 && steps.getText().toString().startsWith("-"); i++) {
            app.apply("wait:100");
        }
        assertEquals("奶奶", ((TextView) app.current().findViewById(R.id.member_name)).getText().toString());
        assertTrue(steps.getText().toString().matches("\\d+"));
    }

    @Test
    public void aScannedImeiIsBound() throws Exception { // ACC-8
        StandIns.register(app, "13800000003");
        new Watch(backend.httpPort, "865000000000003").hello();
        app.apply("tap:boot_already_btn");
        app.apply("tap:scan_already_btn");
        app.apply("type:edit=865000000000003");
        app.apply("tap:button1");
        waitFor(InputWearerInfoActivity.class);
    }

    /** Posts to the backend stand-in as another client would (the mall's operators, a second phone). */
    private JSONObject post(String path, byte[] data) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.httpPort + path)
                .openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(data);
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private JSONObject post(String path, int cmd, String token, JSONObject body) throws IOException {
        JSONObject env = new JSONObject();
        env.put("cmd", cmd);
        env.put("token", token);
        env.put("body", body);
        return post(path, env.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** An account made through the login proxy as the register screen makes it; returns its token. */
    private String account(String phone, String psw) throws IOException {
        String login = "/cgi-bin/loginproxy.cgi";
        post(login, 10, null, JSONObject.parseObject("{\"phone\":\"" + phone + "\"}"));
        JSONObject b = new JSONObject();
        b.put("phone", phone);
        b.put("verifycode", backend.verifyCode(phone));
        assertEquals(0, post(login, 9, null, b).getIntValue("status"));
        b.put("username", phone);
        b.put("pwd", MD5Util.string2MD5(psw));
        assertEquals(0, post(login, 11, null, b).getIntValue("status"));
        return post(login, 12, null, b).getJSONObject("body").getString("token");
    }

    private void returning() {
        Util.setPrefKeyValue("BOOT_OK", true);
        app.launch(WelcomeActivity.class, null);
    }

    private void login(String phone, String psw) {
        app.apply("type:phone_edit=" + phone);
        app.apply("type:psw_edit=" + psw);
        app.apply("wait:1000");
        app.apply("tap:login_btn");
    }

    /** An account that has bound the watch through the app proxy (the first binder is its admin). */
    private String bound(String phone, String imei) throws IOException {
        String token = account(phone, "pass1234");
        Watch watch = new Watch(backend.httpPort, imei);
        watch.hello();
        watch.sendAll();
        post("/cgi-bin/appproxy.cgi", 26, token, JSONObject.parseObject("{\"imei\":\"" + imei + "\"}"));
        return token;
    }

    @Test
    public void loginWithABoundWatchGoesHomeAndSyncsItsReadings() throws Exception { // ACC-2, ACC-4
        bound("13800000004", "865000000000004");
        returning();
        waitFor(LoginActivity.class);
        login("13800000004", "wrong12");
        app.apply("wait:500");
        assertEquals(LoginActivity.class, app.current().getClass());
        assertTrue(ShadowToast.showedToast(app.app().getString(R.string.password_not_correct)));
        login("13800000004", "pass1234");
        waitFor(HomeActivity.class);
        app.apply("wait:500");
        app.apply("tap:home_refresh_menu");
        TextView steps = app.current().findViewById(R.id.step_value);
        for (int i = 0; i < 80 && steps.getText().toString().startsWith("-"); i++) {
            app.apply("wait:100");
        }
        assertTrue(steps.getText().toString().matches("\\d+"));
    }

    @Test
    public void startUpAdvertShowsWhatTheMallPostedAndOpensItsPage() throws Exception { // ACC-3
        returning(); // nothing posted yet: no advert, the user goes on to Login
        waitFor(LoginActivity.class);

        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        String picture = post("/cgi-bin/putfile.cgi?filetype=2", png.toByteArray()).getJSONObject("body").getString("fileurl");

        // the mall answers only after the logo's two seconds: the app goes on to Login, and only once
        post("/standin/mall/adver", new JSONObject().fluentPut("content", picture).fluentPut("url", "").fluentPut("title", "")
                .toJSONString().getBytes(StandardCharsets.UTF_8));
        synchronized (backend) {
            returning();
            waitFor(LoginActivity.class);
        }
        android.app.Activity login = app.current();
        app.apply("wait:6000");
        assertTrue(login == app.current());

        JSONObject adver = new JSONObject();
        adver.put("content", picture);
        adver.put("url", "http://127.0.0.1:" + backend.httpPort + "/mall/adver.html");
        adver.put("title", "新品上市");
        post("/standin/mall/adver", adver.toJSONString().getBytes(StandardCharsets.UTF_8));

        returning();
        TextView count = app.current().findViewById(R.id.time_count);
        for (int i = 0; i < 18 && count.getText().length() == 0; i++) {
            app.apply("wait:100");
        }
        assertEquals(WelcomeActivity.class, app.current().getClass());
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.layout_adver).getVisibility());
        assertTrue(count.getText().toString().contains("4"));
        app.apply("tap:iv_adver");
        assertEquals(AdvertisementActivity.class, app.current().getClass());
        assertEquals("新品上市", ((TextView) app.find("custom_actionbar_title")).getText().toString());
        app.apply("tap:custom_actionbar_back");
        waitFor(LoginActivity.class);

        returning(); // the same advert again: the copy kept on the phone shows and opens the same page
        TextView again = app.current().findViewById(R.id.time_count);
        for (int i = 0; i < 18 && again.getText().length() == 0; i++) {
            app.apply("wait:100");
        }
        app.apply("tap:iv_adver");
        assertEquals(AdvertisementActivity.class, app.current().getClass());
        assertEquals("新品上市", ((TextView) app.find("custom_actionbar_title")).getText().toString());
    }

    @Test
    public void resetPasswordLogsInWithTheNewOne() throws Exception { // ACC-6
        account("13800000006", "old12345");
        returning();
        waitFor(LoginActivity.class);
        app.apply("tap:psw_forget_tip");
        app.apply("type:phone_edit=13800000006");
        app.apply("tap:verifycode_retrieve_btn");
        for (int i = 0; i < 50 && backend.verifyCode("13800000006") == null; i++) {
            app.apply("wait:100");
        }
        app.apply("type:psw_edit=new12345");
        app.apply("type:psw_confirm_edit=new12346");
        app.apply("type:verifycode_et=" + backend.verifyCode("13800000006"));
        app.apply("wait:1000");
        app.apply("tap:sure_btn");
        assertTrue(ShadowToast.showedToast(app.app().getString(R.string.input_pwd_not_same)));
        app.apply("type:psw_confirm_edit=new12345");
        app.apply("wait:1000");
        app.apply("tap:sure_btn");
        waitFor(StartBindActivity.class); // logged in with the new password; no watch yet
    }

    @Test
    public void bindingAnUnknownOrShortImeiSaysSo() throws Exception {
        account("13800000008", "pass1234");
        returning();
        waitFor(LoginActivity.class);
        login("13800000008", "pass1234");
        waitFor(StartBindActivity.class);
        app.apply("tap:boot_already_btn");
        app.apply("tap:imei_input_btn");
        app.apply("type:imei_edit=86500000000");
        app.apply("tap:page_input_imei_btn");
        assertEquals(app.app().getString(R.string.imei_error_tip_txt), ((TextView) app.find("imei_input_error_tip")).getText().toString());
        app.apply("type:imei_edit=865999999999999");
        app.apply("tap:page_input_imei_btn");
        for (int i = 0; i < 30 && !ShadowToast.showedToast(app.app().getString(R.string.not_online_device)); i++) {
            app.apply("wait:100");
        }
        assertTrue(ShadowToast.showedToast(app.app().getString(R.string.not_online_device)));
        assertTrue(!(app.current() instanceof InputWearerInfoActivity));
    }

    @Test
    public void aNonAdminRenamesTheWearerForHimselfOnly() throws Exception { // ACC-9
        bound("13800000010", "865000000000010");
        bound("13800000011", "865000000000010"); // the second binder
        returning();
        waitFor(LoginActivity.class);
        login("13800000011", "pass1234");
        waitFor(HomeActivity.class);
        Intent intent = new Intent(app.app(), InputWearerInfoActivity.class);
        intent.putExtra("IMEI", "865000000000010");
        intent.putExtra("JUMPPAGE", "MM");
        app.launch(InputWearerInfoActivity.class, intent);
        assertEquals(View.GONE, app.current().findViewById(R.id.ll_wear_info_ll).getVisibility());
        assertTrue(!app.current().findViewById(R.id.wearer_phone_edit).isShown()); // the admin's fields
        app.apply("type:wearer_name_edit=外公");
        app.apply("wait:1000");
        app.apply("tap:page_input_wearer_btn");
        waitFor(HomeActivity.class);

        String token = post("/cgi-bin/loginproxy.cgi", 12, null, JSONObject.parseObject(
                "{\"username\":\"13800000011\",\"pwd\":\"" + MD5Util.string2MD5("pass1234") + "\"}"))
                .getJSONObject("body").getString("token");
        assertEquals("外公", post("/cgi-bin/appproxy.cgi", 51, token, new JSONObject())
                .getJSONObject("body").getJSONArray("list").getJSONObject(0).getString("name"));
        token = post("/cgi-bin/loginproxy.cgi", 12, null, JSONObject.parseObject(
                "{\"username\":\"13800000010\",\"pwd\":\"" + MD5Util.string2MD5("pass1234") + "\"}"))
                .getJSONObject("body").getString("token");
        assertEquals("", post("/cgi-bin/appproxy.cgi", 51, token, new JSONObject())
                .getJSONObject("body").getJSONArray("list").getJSONObject(0).getString("name"));
    }

    @Test
    public void medicalRecordAddAndEditAndTheNetBanner() throws Exception { // ACC-10, ACC-12
        bound("13800000012", "865000000000012");
        returning();
        waitFor(LoginActivity.class);
        login("13800000012", "pass1234");
        waitFor(HomeActivity.class);
        int did = backendDid("865000000000012");

        Intent intent = new Intent(app.app(), MedicalRecordActivity.class);
        intent.putExtra("DEV_DID", did);
        app.launch(MedicalRecordActivity.class, intent);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // a new record starts with the picture source
        ShadowDialog.getLatestDialog().dismiss();
        app.apply("tap:page_input_wearer_btn");
        assertTrue(ShadowToast.showedToast("请添加描述内容或者更换病历"));

        EventBusUtil.post(new EventCenter(0, "netState"));
        app.apply("wait:100");
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.net_view_rl).getVisibility());
        EventBusUtil.post(new EventCenter(1, "netState"));
        app.apply("wait:100");
        assertEquals(View.GONE, app.current().findViewById(R.id.net_view_rl).getVisibility());

        app.apply("type:wearer_name_edit=高血压，每日服药");
        app.apply("tap:page_input_wearer_btn");
        waitFor(HomeActivity.class); // saved (cmd 49)

        intent.putExtra("MEDICALRECORD_ID", 99L); // a record the server does not have
        intent.putExtra("MEDICALRECORD_DESC", "旧的");
        app.launch(MedicalRecordActivity.class, intent);
        app.apply("type:wearer_name_edit=改过的");
        app.apply("tap:page_input_wearer_btn");
        for (int i = 0; i < 30 && !ShadowToast.showedToast(app.app().getString(R.string.system_error)); i++) {
            app.apply("wait:100");
        }
        assertTrue(ShadowToast.showedToast(app.app().getString(R.string.system_error)));
        assertEquals(MedicalRecordActivity.class, app.current().getClass());
    }

    private int backendDid(String imei) throws IOException {
        return JSONObject.parseObject(new String(post("/standin/watch/hello",
                ("{\"imei\":\"" + imei + "\"}").getBytes(StandardCharsets.UTF_8)).toJSONString()))
                .getJSONObject("body").getIntValue("did");
    }
}
