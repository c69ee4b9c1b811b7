package com.dortemex.guardiancloud.envoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dortemex.guardiancloud.Start;
import com.dortemex.guardiancloud.wallet.WalletJobsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ENV-2, ENV-3, ENV-5, ENV-6: my envoys, the envoy info and my orders, after an order was made (setup and stand-in calls as in WalletJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class EnvoyJobsTest {

    private final WalletJobsTest w = new WalletJobsTest();
    private Start.Driver app;

    @Before
    public void home() {
        w.home();
        app = w.app;
    }

    private ListView list(String id) {
        return (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) app.find(id)).getRefreshableView();
    }

    @Test
    public void unpaidOrderShowsUnderToPay() throws Exception {
        w.buy("rb_alipay");
        app.apply("back");
        app.launch(MyEnvoyActivity.class, new Intent(app.app(), MyEnvoyActivity.class));
        app.apply("wait:1000");
        app.apply("tap:radiobtn_tab_order");
        app.apply("wait:1000");
        app.apply("tap:radiobtn_tab_2");
        app.apply("wait:1500");
        assertEquals(1, list("health_listview").getAdapter().getCount());
    }

    @Test
    public void paidOrderListsTheEnvoyWhoseInfoOpens() throws Exception {
        w.buy("rb_alipay");
        String sn = ((android.widget.TextView) app.find("pay_order_id")).getText().toString();
        w.standin("paid", new com.alibaba.fastjson.JSONObject().fluentPut("order_sn", sn));
        app.apply("tap:pay_btn");
        app.apply("wait:1000");
        app.launch(MyEnvoyActivity.class, new Intent(app.app(), MyEnvoyActivity.class));
        app.apply("wait:1500");
        ListView l = list("pull_listview");
        assertEquals(1, l.getAdapter().getCount());
        l.performItemClick(l.getChildAt(0), 1, 0);
        app.apply("wait:1500");
        assertEquals(BuyEnvoyActivity.class, app.current().getClass());
        assertEquals("王护士", ((android.widget.TextView) app.find("envoy_name")).getText().toString());
    }
}
