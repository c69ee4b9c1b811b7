package com.dortemex.guardiancloud.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dortemex.guardiancloud.HomeActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Start;
import com.dortemex.guardiancloud.StandIns;
import com.dortemex.guardiancloud.envoy.EnvoyModel;
import com.dortemex.guardiancloud.envoy.EvGoods;
import com.dortemex.guardiancloud.pay.PayDemoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Backend;
import standin.Watch;

/** WAL-1, WAL-2, WAL-7 from the app's start: wallet overview, recharge, buying a service. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    private static int n;
    private Backend backend;
    public final Start.Driver app = new Start.Driver();
    private String phone, imei;

    @Before
    public void home() {
        backend = StandIns.backend();
        n++;
        phone = "1370000000" + n;
        imei = "86511100000000" + n;
        try {
            StandIns.signIn(app, phone, imei, watch -> { });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject standin(String op, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.httpPort + "/standin/" + op)
                .openConnection(java.net.Proxy.NO_PROXY);
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(new JSONObject().fluentPut("body", body).toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        return JSONObject.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private String balance() {
        app.apply("wait:1000");
        return ((TextView) app.find("tv_balance")).getText().toString();
    }

    private void openWallet() {
        app.apply("tap:home_health_mine");
        app.apply("wait:500");
        app.apply("tap:my_wallet");
        app.apply("wait:1000");
        assertEquals(WalletActivity.class, app.current().getClass());
    }

    /** Tops up by Alipay: the payment answers unpaid, then the payment service (test only) reports it paid. */
    private String recharge(String money, boolean paid) throws Exception {
        app.apply("tap:ll_rechrage");
        app.apply("type:et_money=" + money);
        app.apply("tap:tv_alipay");
        app.apply("wait:1000");
        assertEquals(PayDemoActivity.class, app.current().getClass());
        String sn = ((TextView) app.find("pay_order_id")).getText().toString();
        if (paid) {
            standin("paid", new JSONObject().fluentPut("order_sn", sn));
        }
        app.apply("tap:pay_btn");
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rechargeByAlipayIsUnpaidAndLeavesTheBalance() throws Exception {
        openWallet();
        assertEquals("￥0.00", balance());
        assertEquals(app.app().getString(R.string.pay_unpaid), recharge("50", false));
        app.apply("wait:1000");
        assertEquals("￥0.00", balance());
    }

    public void buy(String way) throws Exception {
        int envoy = standin("envoy", new JSONObject().fluentPut("account", "e1").fluentPut("fullname", "王护士")
                .fluentPut("sex", 1).fluentPut("lat", 30.0).fluentPut("lng", 120.0)).getJSONObject("body").getIntValue("id");
        JSONObject g = new JSONObject().fluentPut("account", "e1").fluentPut("goods_sn", "G" + n).fluentPut("goods_name", "上门护理")
                .fluentPut("goods_price", "30.00").fluentPut("cat_id", "4").fluentPut("goods_company_n", "1");
        standin("goods", g);
        EvGoods goods = g.toJavaObject(EvGoods.class);
        EnvoyModel model = new EnvoyModel();
        model.setId(envoy);
        model.account = "e1";
        model.setImei(imei);
        app.launch(OrderPayAvitivty.class, new Intent(app.app(), OrderPayAvitivty.class)
                .putExtra("EV_GOODS", goods).putExtra("EV_MODEL", model));
        app.apply("tap:" + way);
        app.apply("tap:tv_pay");
        app.apply("wait:1500");
    }

    @Test
    public void buyByWalletTakesTheMoneyAndPays() throws Exception {
        openWallet();
        recharge("100", true);
        app.apply("wait:1000");
        assertEquals("￥100.00", balance());
        buy("rb_wallet");
        app.apply("back");
        openWalletAgain();
        assertEquals("￥70.00", balance());
    }

    private void openWalletAgain() {
        app.launch(WalletActivity.class, new Intent(app.app(), WalletActivity.class));
    }

    @Test
    public void buyByAlipayReportsUnpaid() throws Exception {
        buy("rb_alipay");
        assertEquals(PayDemoActivity.class, app.current().getClass());
        app.apply("tap:pay_btn");
        for (int i = 0; i < 25 && !String.valueOf(ShadowToast.getTextOfLatestToast()).contains("失败"); i++) {
            app.apply("wait:1000");
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("失败"));
    }
}
