package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.alibaba.fastjson.JSONObject;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.util.MD5Util;

import org.junit.Test;

import standin.Watch;

/** PUSH-1, PUSH-2: the push link from login on; an SOS from the watch; a login elsewhere. */
public class PushLinkJobsTest extends PushJobs {

    @Test
    public void sosIsStoredAndNotifiedAndALoginElsewhereClosesTheApp() throws Exception {
        Watch watch = signIn("13800000101", "865000000000101");
        watch.sos();
        waitFor(() -> count(HealthControl.getInstance().getPushMsgs(did()), "subcmd", "5") == 1);
        Notification sos = notification("SOS求救");
        assertNotNull(sos);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(sos.contentIntent).getSavedIntent().getComponent().getClassName());

        // the same account signs in on another phone: the stand-in sends 214 to this link
        JSONObject login = http("loginproxy.cgi", JSONObject.parseObject(
                "{\"cmd\":12,\"seqnum\":1,\"body\":{\"username\":\"13800000101\",\"pwd\":\""
                        + MD5Util.string2MD5("abc123") + "\"}}"));
        Link other = new Link(login.getJSONObject("body"));
        waitFor(() -> notification("异地登陆") != null);
        waitFor(() -> app.current() == null);
        other.close();
    }
}
