package com.dortemex.guardiancloud.envoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ListView;

import com.dortemex.guardiancloud.Start;
import com.dortemex.guardiancloud.StandIns;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.alibaba.fastjson.JSONObject;

import standin.Payments;

/** Envoy services (ENV-1..ENV-10, CH-16) and the health screens (HLT-1..HLT-4), from a signed-in account with a bound watch. */
@RunWith(RobolectricTestRunner.class)
public class EnvoyJobsTest {

    private static int n;
    private final Start.Driver app = new Start.Driver();

    @Before
    public void home() throws Exception {
        n++;
        StandIns.signIn(app, String.format("1371100%04d", n), String.format("8652220000%05d", n), watch -> { });
    }

    private JSONObject standin(String op, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIns.backend().httpPort + "/standin/" + op)
                .openConnection(java.net.Proxy.NO_PROXY);
        c.setDoOutput(true);
        try (java.io.OutputStream os = c.getOutputStream()) {
            os.write(new JSONObject().fluentPut("body", body).toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        return JSONObject.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private ListView list(String id) {
        return (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) app.find(id)).getRefreshableView();
    }

    @Test
    public void unpaidOrderShowsUnderToPay() throws Exception { // ENV-6
        order("4");
        ListView l = orders(2);
        assertEquals(1, count(l));
        // a pull, and the row tapped before its page comes: the load stops and so does the spinner
        com.handmark.pulltorefresh.library.PullToRefreshListView pull = (com.handmark.pulltorefresh.library.PullToRefreshListView) app.find("health_listview");
        pull.setRefreshing(true);
        assertEquals(View.VISIBLE, pull.getChildAt(0).getVisibility());
        l.performItemClick(l.getChildAt(l.getHeaderViewsCount()), l.getHeaderViewsCount(), 0);
        assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
    }

    @Test
    public void paidOrderListsTheEnvoyWhoseInfoOpens() throws Exception { // ENV-2, ENV-3, ENV-5
        Payments.paid(StandIns.backend(), order("4"));
        app.launch(MyEnvoyActivity.class, new Intent(app.app(), MyEnvoyActivity.class));
        app.apply("wait:1500");
        ListView l = list("pull_listview");
        assertEquals(1, count(l));
        l.performItemClick(l.getChildAt(0), 1, 0);
        app.apply("wait:1500");
        assertEquals(BuyEnvoyActivity.class, app.current().getClass());
        assertEquals("孙特使", ((android.widget.TextView) app.find("envoy_name")).getText().toString());
        for (int i = 0; i < 30 && ((ListView) app.find("lv_ev_goods")).getCount() == 0; i++) {
            app.apply("wait:100");
        }
        assertEquals("陪护", ((TextView) app.find("tv_goods_name")).getText().toString()); // evgoods.php, over https
    }

    private static int count(ListView l) {
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    private static int m;

    private int did() {
        android.database.Cursor c = com.dortemex.guardiancloud.healthdb.HealthControl.getInstance().getMembers();
        c.moveToFirst();
        int did = new com.dortemex.guardiancloud.bean.MemberBean(c).getDid();
        c.close();
        return did;
    }

    private int envoy(String name) throws Exception {
        m++;
        return standin("envoy", new JSONObject().fluentPut("account", "x" + m).fluentPut("fullname", name).fluentPut("sex", 0)
                .fluentPut("lat", 30.0).fluentPut("lng", 120.0)).getJSONObject("body").getIntValue("id");
    }

    private void journal(String content) throws Exception {
        standin("journal", new JSONObject().fluentPut("envoyid", envoy("赵特使")).fluentPut("did", did()).fluentPut("content", content));
    }

    private void services() {
        app.apply("tap:home_special_envoy");
        app.apply("wait:500");
        app.apply("tap:envoy_service_rl");
        app.apply("wait:1500");
        assertEquals(EnvoyServiceActivity.class, app.current().getClass());
    }

    private void journals() {
        services();
        app.apply("tap:radiobtn_tab_2");
        app.apply("wait:1500");
    }

    private void openFirst() {
        ListView l = list("service_listview");
        l.performItemClick(l.getChildAt(l.getHeaderViewsCount()), l.getHeaderViewsCount(), 0);
        app.apply("wait:1000");
    }

    private String loaded() {
        WebView web = (WebView) ((ViewGroup) app.current().findViewById(android.R.id.content)).getChildAt(0);
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void alarmHandlingShowsUnderServiceRecords() throws Exception { // ENV-7
        standin("handle", new JSONObject().fluentPut("envoyid", envoy("李特使")).fluentPut("did", did()).fluentPut("type", 1)
                .fluentPut("way", 0).fluentPut("content", "已上门处理"));
        services();
        ListView l = list("service_listview");
        assertEquals(1, l.getAdapter().getCount());
        assertEquals("已上门处理", ((TextView) app.find("alarm_comment")).getText().toString());
    }

    @Test
    public void likingAJournalDisablesTheLike() throws Exception { // ENV-8
        journal("今天血压平稳");
        journals();
        assertEquals("今天血压平稳", ((TextView) app.find("alarm_comment")).getText().toString());
        app.apply("tap:liked_iv");
        app.apply("wait:1500");
        assertFalse(app.find("liked_iv").isEnabled());
    }

    @Test
    public void journalOpensItsDetails() throws Exception { // ENV-9
        journal("陪老人散步");
        journals();
        openFirst();
        assertEquals(JournalDetailsActivity.class, app.current().getClass());
        assertEquals("陪老人散步", ((TextView) app.find("alarm_comment")).getText().toString());
    }

    @Test
    public void replyWithAPictureIsListedUnderTheJournal() throws Exception { // ENV-10, CH-16
        journal("按时吃药");
        journals();
        openFirst();
        app.apply("tap:custom_actionbar_menu_1");
        assertEquals(JournalEditActivity.class, app.current().getClass());
        app.apply("tap:add_img_control");
        Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        app.apply("wait:100");
        assertEquals(me.nereo.multi_image_selector.MultiImageSelectorActivity.class, app.current().getClass());
        java.io.File png = java.io.File.createTempFile("reply", ".png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        app.apply("pick:" + png);
        app.apply("wait:1500");
        com.dortemex.custom.view.ImgUploadItem item = (com.dortemex.custom.view.ImgUploadItem) ((ViewGroup) app.find("add_picture_ll")).getChildAt(0);
        assertTrue(item.mTempUploadPath, item.mTempUploadPath.startsWith("http"));
        app.apply("type:comment_edit=收到，谢谢");
        app.apply("tap:custom_actionbar_menu_1");
        app.apply("wait:1500");
        assertEquals(JournalDetailsActivity.class, app.current().getClass());
        app.apply("back"); // the service records refresh on return
        app.apply("wait:1500");
        assertEquals(app.app().getString(com.dortemex.guardiancloud.R.string.re_comment_count, "1"),
                ((TextView) app.find("alarm_handle_datetime")).getText().toString());
    }

    @Test
    public void storeLoadsTheShopPage() throws Exception { // HLT-1
        app.apply("tap:home_health_store");
        assertEquals(com.dortemex.guardiancloud.HealthStoreActivity.class, app.current().getClass());
        assertEquals("http://www.shop.example", loaded());
    }

    @Test
    public void healthServiceLoadsItsPage() throws Exception { // HLT-2
        app.launch(com.dortemex.guardiancloud.HealthServiceActivity.class, null);
        assertTrue(loaded().startsWith("http"));
    }

    @Test
    public void specialEnvoyScreenOpensMyEnvoys() throws Exception { // HLT-3
        app.launch(com.dortemex.guardiancloud.HealthSpecialEnvoyActivity.class, null);
        app.apply("tap:my_envoy_rl");
        assertEquals(MyEnvoyActivity.class, app.current().getClass());
    }

    @Test
    public void mineScreenOpensTheWallet() throws Exception { // HLT-4
        app.launch(com.dortemex.guardiancloud.HealthMineActivity.class, null);
        app.apply("tap:my_wallet");
        assertEquals(com.dortemex.guardiancloud.wallet.WalletActivity.class, app.current().getClass());
    }

    @Test
    public void mapShowsTheEnvoysNearTheWearerOnceAndATappedOneOpens() throws Exception { // ENV-1, ENV-2
        app.apply("tap:home_special_envoy");
        app.apply("wait:500");
        app.apply("tap:envoy_call_rl");
        app.apply("wait:500");
        // no address yet: the wearer's address is completed first, picked on the map
        app.apply("tap:button1");
        StandIns.waitFor(app, com.dortemex.guardiancloud.activity.InputWearerInfoActivity.class);
        app.apply("tap:address_pca");
        app.apply("tap:place_map");
        app.apply("wait:200");
        app.apply("tap:place_ok");
        app.apply("type:address_edit=3号楼");
        app.apply("tap:page_input_wearer_btn");
        StandIns.waitFor(app, EnvoyManagerActivity.class);
        app.apply("back");
        app.apply("wait:1000");
        com.dortemex.guardiancloud.bean.MemberBean mb = member();
        standin("envoy", new JSONObject().fluentPut("account", "map" + n).fluentPut("fullname", "钱特使").fluentPut("sex", 0)
                .fluentPut("lat", mb.getLat() + 0.00002).fluentPut("lng", mb.getLng()));
        app.apply("tap:envoy_call_rl");
        app.apply("wait:3000");
        java.util.List<com.baidu.mapapi.map.Overlay> marks = StandIns.overlays((com.baidu.mapapi.map.MapView) app.find("bmapView"));
        assertEquals(2, marks.size()); // the wearer and one envoy group, however often the envoys were fetched
        app.apply("marker:2"); // the envoy's marker pops its details
        assertEquals("钱特使", ((TextView) app.find("name_text")).getText().toString());
        app.apply("tap:btn_view");
        app.apply("wait:1500");
        assertEquals(BuyEnvoyActivity.class, app.current().getClass());
        assertEquals("钱特使", ((TextView) app.find("envoy_name")).getText().toString());
        app.apply("back");
        app.apply("wait:3000");
        app.apply("marker:2");
        synchronized (StandIns.backend()) { // and the map left before the envoy's details come: the reply opens nothing
            app.apply("tap:btn_view");
            app.apply("back");
        }
        Class<?> left = app.current().getClass();
        app.apply("wait:1500");
        assertEquals(left, app.current().getClass());
    }

    private com.dortemex.guardiancloud.bean.MemberBean member() {
        android.database.Cursor c = com.dortemex.guardiancloud.healthdb.HealthControl.getInstance().getMembers();
        c.moveToFirst();
        com.dortemex.guardiancloud.bean.MemberBean mb = new com.dortemex.guardiancloud.bean.MemberBean(c);
        c.close();
        return mb;
    }

    private int lastEnvoy;

    /** Orders a service of a new envoy's goods (cat "4" per day, else by the hour), left unpaid; returns the order's number. */
    private String order(String cat) throws Exception {
        lastEnvoy = envoy("孙特使");
        JSONObject g = new JSONObject().fluentPut("account", "x" + m).fluentPut("goods_sn", "S" + m).fluentPut("goods_name", "陪护")
                .fluentPut("goods_price", "10.00").fluentPut("cat_id", cat).fluentPut("goods_company_n", "1");
        for (String k : new String[] { "goods_desc_type", "goods_desc", "goods_pic", "market_price", "provider_name", "provider_type",
                "goods_company", "goods_company_per" }) {
            g.put(k, "");
        }
        standin("goods", g);
        EnvoyModel model = new EnvoyModel();
        model.setId(lastEnvoy);
        model.account = "x" + m;
        model.setImei(member().getImei());
        app.launch(com.dortemex.guardiancloud.wallet.OrderPayAvitivty.class, new Intent(app.app(), com.dortemex.guardiancloud.wallet.OrderPayAvitivty.class)
                .putExtra("EV_GOODS", g.toJavaObject(EvGoods.class)).putExtra("EV_MODEL", model));
        app.apply("tap:rb_alipay");
        app.apply("tap:tv_pay");
        app.apply("wait:1500");
        String sn = ((TextView) app.find("pay_order_id")).getText().toString();
        app.apply("back");
        app.apply("back");
        return sn;
    }

    private void status(String sn, int status) throws Exception {
        standin("order", new JSONObject().fluentPut("order_sn", sn).fluentPut("status", status));
    }

    /** My orders, on the given status tab (1 in service, 2 to pay, 3 cancelled, 4 done). */
    private ListView orders(int tab) {
        app.launch(MyEnvoyActivity.class, new Intent(app.app(), MyEnvoyActivity.class));
        app.apply("wait:1000");
        app.apply("tap:radiobtn_tab_order");
        app.apply("wait:1000");
        app.apply("tap:radiobtn_tab_" + tab);
        app.apply("wait:1500");
        return list("health_listview");
    }

    private View row(ListView l, int i) {
        return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
    }

    private View orderView(View row) {
        return row.findViewById(com.dortemex.guardiancloud.R.id.order_view);
    }

    @Test
    public void ratedOrderShowsInTheEnvoysRatings() throws Exception { // ENV-4
        String sn = order("4");
        status(sn, 3);
        View view = orderView(row(orders(4), 0));
        assertEquals(app.app().getString(com.dortemex.guardiancloud.R.string.comment), ((TextView) view).getText().toString());
        view.performClick();
        ((android.widget.RatingBar) app.find("ratingbar")).setRating(4);
        app.apply("type:content_edit=很细心");
        app.apply("tap:button1");
        app.apply("wait:1500");
        assertEquals(View.GONE, orderView(row(list("health_listview"), 0)).getVisibility());
        EnvoyModel model = new EnvoyModel();
        model.setId(lastEnvoy);
        model.account = "x" + m;
        model.setImei(member().getImei());
        app.launch(BuyEnvoyActivity.class, new Intent(app.app(), BuyEnvoyActivity.class).putExtra("EnvoyModel", model));
        app.apply("tap:radiobtn_tab_order");
        app.apply("wait:1500");
        ListView l = list("pull_listview");
        assertEquals(1, count(l));
        assertEquals("很细心", ((TextView) app.find("content_text")).getText().toString());
    }

    @Test
    public void orderActionFollowsStatusAndType() throws Exception {
        status(order("4"), 1);
        status(order("1"), 1);
        ListView l = orders(1);
        View derived = row(l, 0);
        View basic = row(l, 1);
        assertEquals("确认完成", ((TextView) orderView(derived)).getText().toString());
        assertEquals(View.GONE, orderView(basic).getVisibility());
        assertEquals(View.VISIBLE, basic.findViewById(com.dortemex.guardiancloud.R.id.order_renew).getVisibility());
        View renew = basic.findViewById(com.dortemex.guardiancloud.R.id.order_renew);
        renew.performClick();
        app.apply("wait:1500");
        assertEquals(BuyEnvoyActivity.class, app.current().getClass());
        app.apply("back");
        synchronized (StandIns.backend()) { // renewed, and left before the envoy's details come: the reply opens nothing
            renew.performClick();
            app.apply("back");
        }
        Class<?> left = app.current().getClass();
        app.apply("wait:1500");
        assertEquals(left, app.current().getClass());
    }

    @Test
    public void confirmedOrderLeavesInServiceForDone() throws Exception { // ENV-6
        status(order("1"), 1);
        orderView(row(orders(1), 0)).performClick();
        app.apply("tap:button1");
        app.apply("wait:1500");
        assertEquals("已确认完成", String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(list("health_listview")));
        app.apply("tap:radiobtn_tab_4");
        app.apply("wait:1500");
        assertEquals(1, count(list("health_listview")));
    }

    @Test
    public void cancelOfAnOrderTakenMeanwhileSaysItFailed() throws Exception {
        String sn = order("4");
        View view = orderView(row(orders(2), 0));
        status(sn, 1);
        view.performClick();
        app.apply("tap:button1");
        app.apply("wait:1500");
        assertEquals(app.app().getString(com.dortemex.guardiancloud.R.string.delete_fail), String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void journalsComeTenAPageAndPullUpLoadsOlder() throws Exception {
        for (int i = 0; i < 11; i++) {
            journal("日志" + i);
            Thread.sleep(i == 0 ? 1000 : 0);
        }
        journals();
        ListView l = list("service_listview");
        assertEquals(10, count(l));
        l.setSelection(l.getAdapter().getCount() - 1);
        app.apply("wait:100");
        View p = app.find("service_listview");
        p.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 500, 0));
        p.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 10, 200, 0));
        p.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 200, 0));
        app.apply("wait:1500");
        assertEquals(11, count(l));
    }
}
