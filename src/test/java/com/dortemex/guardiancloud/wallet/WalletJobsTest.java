package com.dortemex.guardiancloud.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Backend;
import standin.Payments;
import standin.Watch;

/** WAL-1..WAL-7 from the app's start: wallet, recharge, withdrawal, fund log, pay accounts, buying a service. */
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
            Payments.paid(backend, sn);
        }
        app.apply("tap:pay_btn");
        return ShadowToast.getTextOfLatestToast();
    }

    @Test // WAL-2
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

    @Test // WAL-1 WAL-7
    public void buyByWalletTakesTheMoneyAndPays() throws Exception {
        openWallet();
        recharge("100", true);
        app.apply("wait:1000");
        assertEquals("￥100.00", balance());
        buy("rb_wallet");
        assertEquals("支付成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        app.apply("tap:button1");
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

    private String sms(String to) throws Exception {
        return standin("sms", new JSONObject().fluentPut("phone", to)).getJSONObject("body").getString("code");
    }

    /** On the account settings: the code sent to the user's phone, then the account with a code sent to its phone. */
    private void addAccount(String row, String account, String accountPhone) throws Exception {
        app.apply("tap:" + row);
        app.apply("wait:500");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(sms(phone));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(app, AddPayAccountActivity.class);
        app.apply("wait:500");
        app.apply("type:et_account_type=" + account);
        app.apply("type:et_account_phone=" + accountPhone);
        app.apply("tap:tv_send_verification");
        app.apply("wait:500");
        app.apply("type:et_code=" + sms(accountPhone));
        app.apply("tap:tv_add");
        StandIns.waitFor(app, WalletSettingActivity.class);
        app.apply("wait:500");
    }

    private void openAccounts() {
        app.apply("tap:custom_actionbar_img_menu");
        StandIns.waitFor(app, WalletSettingActivity.class);
        app.apply("wait:500");
    }

    /** Fills in the real name the pay accounts need, as the tip dialog asks. */
    private void realName() {
        app.apply("tap:rl_alipay");
        assertEquals(app.app().getString(R.string.info_is_not_completed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        app.apply("tap:button1");
        StandIns.waitFor(app, com.dortemex.guardiancloud.activity.InputAccountDetailsActivity.class);
        app.apply("type:wearer_name_edit=老李");
        app.apply("type:real_name_edit=李四");
        app.apply("type:id_number_edit=11010119800101007x");
        app.apply("wait:1000");
        app.apply("tap:page_input_wearer_btn");
        StandIns.waitFor(app, WalletSettingActivity.class);
    }

    @Test // WAL-6
    public void addAnAlipayAccountWithVerifyCodes() throws Exception {
        openWallet();
        openAccounts();
        realName();
        addAccount("rl_alipay", "li4@example.com", "13912345678");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("li4@example.com", ((TextView) app.find("tv_alipay_account")).getText().toString());
        assertEquals("13912345678", ((TextView) app.find("tv_alipay_phone")).getText().toString());
        assertTrue(((CheckBox) app.find("cb_alipay")).isChecked()); // the first account is the default
        assertEquals(View.VISIBLE, app.find("tv_add_wxpay").getVisibility());
    }

    @Test // WAL-5
    public void accountsListSetDefaultAndDelete() throws Exception {
        app.apply("install:com.tencent.mm");
        openWallet();
        openAccounts();
        realName();
        addAccount("rl_alipay", "li4@example.com", "13912345678");
        addAccount("rl_wxpay", "li4wx", "13912345679");
        CheckBox ali = (CheckBox) app.find("cb_alipay"), wx = (CheckBox) app.find("cb_wxpay");
        assertTrue(ali.isChecked());
        assertFalse(wx.isChecked()); // a later account is not the default
        // ticked, then away and back just before the tick is due: the accounts reload and the tick is dropped
        wx.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1400));
        android.app.Instrumentation phone = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(app.current());
        phone.callActivityOnResume(app.current());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        app.apply("wait:1000");
        assertTrue(ali.isChecked());
        wx.performClick();
        app.apply("wait:2500");
        assertTrue(wx.isChecked());
        assertFalse(ali.isChecked());
        app.apply("back");
        app.apply("wait:500");
        app.apply("tap:ll_to_cash"); // the withdrawal offers both, the new default chosen
        assertEquals(View.VISIBLE, app.find("iv_wx_check").getVisibility());
        assertEquals(View.VISIBLE, app.find("rl_alipay").getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        openAccounts();
        app.find("rl_alipay").performLongClick();
        app.apply("tap:button1");
        app.apply("wait:1000");
        assertEquals(View.VISIBLE, app.find("tv_add_alipay").getVisibility());
        assertEquals("li4wx", ((TextView) app.find("tv_wxpay_account")).getText().toString());
    }

    @Test // WAL-3 WAL-4
    public void withdrawTakesFromTheBalanceAndIsLogged() throws Exception {
        openWallet();
        recharge("100", true);
        app.apply("wait:1000");
        openAccounts();
        realName();
        addAccount("rl_alipay", "li4@example.com", "13912345678");
        app.apply("back");
        assertEquals("￥100.00", balance());
        app.apply("tap:ll_to_cash");
        assertEquals(View.VISIBLE, app.find("iv_ali_check").getVisibility()); // the default account
        app.apply("type:et_money=30");
        app.apply("tap:tv_btn");
        app.apply("wait:1000");
        assertEquals(app.app().getString(R.string.to_cash_success), ShadowToast.getTextOfLatestToast());
        app.launch(WalletActivity.class, null);
        assertEquals("￥70.00", balance());

        app.apply("tap:ll_fund_detail");
        StandIns.waitFor(app, FundDetailsActivity.class);
        app.apply("wait:1000");
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) app.find("pull_listview")).getRefreshableView();
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("提现到li4@example.com", ((TextView) first.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("正在处理中", ((TextView) first.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("-30.00", ((TextView) first.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("充值", ((TextView) second.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("+100.00", ((TextView) second.findViewById(R.id.tv_money)).getText().toString());
    }

    /** The wallet's own amount checks, on recharge and withdrawal; a withdrawal needs an account and the balance. */
    @Test
    public void amountChecks() throws Exception {
        openWallet();
        app.apply("tap:ll_to_cash");
        assertTrue(ShadowToast.showedToast("暂无支付账户，请添加后操作"));
        StandIns.waitFor(app, WalletSettingActivity.class);
        realName();
        addAccount("rl_alipay", "li4@example.com", "13912345678");
        app.apply("back");
        app.apply("wait:500");
        app.apply("tap:ll_rechrage");
        app.apply("tap:tv_alipay");
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        app.apply("type:et_money=0");
        app.apply("tap:tv_alipay");
        assertEquals("输入的金额必须大于0.01元", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        app.apply("tap:ll_to_cash");
        app.apply("tap:tv_btn");
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        app.apply("type:et_money=0.00");
        app.apply("tap:tv_btn");
        assertEquals("输入的金额必须大于0.01元", ShadowToast.getTextOfLatestToast());
        app.apply("type:et_money=5");
        app.apply("tap:tv_btn");
        app.apply("wait:1000");
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals("￥0.00", balance());
    }

    /** WeChat missing: the purchase says so and its progress dialog goes. */
    @Test
    public void buyByWeChatWithoutWeChat() throws Exception {
        buy("rb_wxpay");
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d == null || !d.isShowing());
    }
}
