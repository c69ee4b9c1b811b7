package com.dortemex.guardiancloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortemex.guardiancloud.HealthMonitorActivity;
import com.dortemex.guardiancloud.HomeActivity;
import com.dortemex.guardiancloud.Start;
import com.dortemex.guardiancloud.StandIns;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.WelcomeActivity;
import com.dortemex.guardiancloud.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Backend;
import standin.Watch;

/** ACC-7: the account's own profile, opened from the "Mine" page, with a new head picture. */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailsTest {

    private Backend backend;
    private final Start.Driver app = new Start.Driver();

    @Before
    public void standIns() throws Exception {
        backend = StandIns.backend();
        com.dortemex.guardiancloud.AppStatics.fresh();
    }

    private JSONObject post(String path, int cmd, String token, JSONObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.httpPort + path)
                .openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        JSONObject env = new JSONObject();
        env.put("cmd", cmd);
        env.put("token", token);
        env.put("body", body);
        try (OutputStream os = c.getOutputStream()) {
            os.write(env.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** What cmd 63 returns for the account now (a login of its own, as a second phone would). */
    private JSONObject account(String phone) throws IOException {
        JSONObject b = JSONObject.parseObject("{\"username\":\"" + phone + "\",\"pwd\":\"" + MD5Util.string2MD5("pass1234") + "\"}");
        String token = post("/cgi-bin/loginproxy.cgi", 12, null, b).getJSONObject("body").getString("token");
        return post("/cgi-bin/appproxy.cgi", 63, token, new JSONObject()).getJSONObject("body");
    }

    /** Registers the phone and binds a watch through the proxies. */
    private void bound(String phone, String imei) throws IOException {
        String login = "/cgi-bin/loginproxy.cgi";
        post(login, 10, null, JSONObject.parseObject("{\"phone\":\"" + phone + "\"}"));
        JSONObject b = new JSONObject();
        b.put("phone", phone);
        b.put("verifycode", backend.verifyCode(phone));
        post(login, 9, null, b);
        b.put("username", phone);
        b.put("pwd", MD5Util.string2MD5("pass1234"));
        post(login, 11, null, b);
        String token = post(login, 12, null, b).getJSONObject("body").getString("token");
        new Watch(backend.httpPort, imei).hello();
        post("/cgi-bin/appproxy.cgi", 26, token, JSONObject.parseObject("{\"imei\":\"" + imei + "\"}"));
    }

    private void waitFor(Class<?> screen) {
        for (int i = 0; i < 60 && !screen.isInstance(app.current()); i++) {
            app.apply("wait:100");
        }
        assertEquals(screen, app.current().getClass());
    }

    /** Logs in as the user does and opens the account details from the "Mine" page. */
    private InputAccountDetailsActivity openDetails(String phone) {
        Util.setPrefKeyValue("BOOT_OK", true);
        app.launch(WelcomeActivity.class, null);
        waitFor(LoginActivity.class);
        app.apply("type:phone_edit=" + phone);
        app.apply("type:psw_edit=pass1234");
        app.apply("wait:1000");
        app.apply("tap:login_btn");
        waitFor(HomeActivity.class);
        app.apply("wait:1000");
        app.apply("tap:home_health_mine");
        waitFor(HealthMonitorActivity.class);
        app.apply("tap:user_info_rl");
        waitFor(InputAccountDetailsActivity.class);
        return (InputAccountDetailsActivity) app.current();
    }

    @Test
    public void profileWithANewHeadIsSavedOnTheServerAndInThePrefs() throws Exception {
        bound("13800000020", "865000000000020");
        InputAccountDetailsActivity screen = openDetails("13800000020");
        assertEquals("13800000020", ((android.widget.TextView) app.find("wearer_phone_edit")).getText().toString());
        assertTrue(!app.find("wearer_phone_edit").isEnabled());

        // head: the gallery gives a picture, the crop writes it to /Watch/tmp.jep
        app.apply("tap:wearer_head_img");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        app.settle();
        File picked = new File(app.app().getCacheDir(), "picked.jpg");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(180, 180, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(img, "jpg", picked);
        app.apply("pick:" + picked);
        app.apply("pick:" + picked);
        View uploading = screen.findViewById(com.dortemex.guardiancloud.R.id.upload_progressbar);
        for (int i = 0; i < 50 && uploading.getVisibility() == View.VISIBLE; i++) {
            app.apply("wait:100");
        }

        app.apply("type:wearer_name_edit=老王");
        app.apply("type:real_name_edit=王大力");
        app.apply("type:id_number_edit=11010119800101007x");
        app.apply("tap:page_input_wearer_btn");
        waitFor(HealthMonitorActivity.class);

        String head = Util.getPrefKeyValue("ACCOUNT_HEAD", "");
        assertTrue(head, head.startsWith("http://127.0.0.1:" + backend.httpPort + "/files/"));
        assertEquals("王大力", Util.getPrefKeyValue("ACCOUNT_REALNAME", ""));
        JSONObject info = account("13800000020");
        assertEquals(head, info.getString("head"));
        assertEquals("老王", info.getString("name"));
        assertEquals("王大力", info.getString("fullname"));
        assertEquals("11010119800101007X", info.getString("idnumber"));
    }

    @Test
    public void anInvalidIdNumberIsRefused() throws Exception {
        bound("13800000021", "865000000000021");
        openDetails("13800000021");
        app.apply("type:wearer_name_edit=小李");
        app.apply("type:id_number_edit=110101198001010011"); // wrong check digit
        app.apply("tap:page_input_wearer_btn");
        app.apply("wait:300");
        assertTrue(ShadowToast.showedToast("请输入正确的身份证号"));
        assertEquals(InputAccountDetailsActivity.class, app.current().getClass());
        assertTrue(!"小李".equals(account("13800000021").getString("name")));
    }
}
