package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortemex.guardiancloud.healthdb.HealthControl;

import org.junit.Test;

/** PUSH-3, MSG-1: a bind request from another account, confirmed in the message center. */
public class MessageCenterJobsTest extends PushJobs {

    @Test
    public void aBindRequestIsConfirmedInTheMessageCenter() throws Exception {
        signIn("13800000102", "865000000000102");
        // a second account asks to bind the same watch
        String phone = "13800000103";
        http("loginproxy.cgi", JSON.parseObject("{\"cmd\":10,\"body\":{\"phone\":\"" + phone + "\"}}"));
        http("loginproxy.cgi", JSON.parseObject("{\"cmd\":9,\"body\":{\"phone\":\"" + phone + "\",\"verifycode\":\""
                + backend.verifyCode(phone) + "\"}}"));
        http("loginproxy.cgi", JSON.parseObject("{\"cmd\":11,\"body\":{\"username\":\"" + phone + "\",\"pwd\":\"x1\"}}"));
        JSONObject b = http("loginproxy.cgi", JSON.parseObject(
                "{\"cmd\":12,\"body\":{\"username\":\"" + phone + "\",\"pwd\":\"x1\"}}")).getJSONObject("body");
        Link second = new Link(b);
        http("appproxy.cgi", JSON.parseObject("{\"cmd\":26,\"seqnum\":2,\"token\":\"" + b.getString("token")
                + "\",\"body\":{\"imei\":\"865000000000102\"}}"));
        waitFor(() -> count(HealthControl.getInstance().getPushMsgs(did()), "subcmd", "45") == 1);
        assertNotNull(notification("绑定请求"));

        app.apply("tap:home_health_mine");
        app.apply("tap:message_center_rl");
        assertTrue(app.current() instanceof PushMsgListActivity);
        app.apply("tap:device_set");
        JSONObject bound = second.next(172);
        assertEquals(6, bound.getJSONObject("body").getIntValue("subcmd"));
        assertEquals(did(), bound.getJSONObject("body").getIntValue("did"));
        assertEquals("865000000000102", bound.getJSONObject("body").getString("imei"));
        second.close();
    }
}
