package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.util.MD5Util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.Watch;

/** PUSH-1, PUSH-2, PUSH-4: the push link from login on; an SOS from the watch; a setting's result; a login elsewhere. */
public class PushLinkJobsTest extends PushJobs {

    @Test
    public void sosIsStoredAndNotifiedAndALoginElsewhereClosesTheApp() throws Exception {
        Watch watch = signIn("13800000101", "865000000000101");
        watch.sos();
        waitFor(() -> count(HealthControl.getInstance().getPushMsgs(did()), "subcmd", "5") == 1);
        waitFor(() -> notification("SOS求救") != null); // posted after the message is stored
        Notification sos = notification("SOS求救");
        assertEquals(HomeActivity.class.getName(),
                shadowOf(sos.contentIntent).getSavedIntent().getComponent().getClassName());
        // an alarm of another kind comes before the SOS is tapped: the SOS still opens with its own text
        watch.send(5, Watch.reading(5, System.currentTimeMillis() / 1000).fluentPut("warning", 1));
        waitFor(() -> notification("越界告警") != null);
        assertEquals("SOS求救", shadowOf(sos.contentIntent).getSavedIntent().getStringExtra("TITLE"));

        // the same account signs in on another phone: the stand-in sends 214 to this link
        JSONObject login = http("loginproxy.cgi", JSONObject.parseObject(
                "{\"cmd\":12,\"seqnum\":1,\"body\":{\"username\":\"13800000101\",\"pwd\":\""
                        + MD5Util.string2MD5("abc123") + "\"}}"));
        Link other = new Link(login.getJSONObject("body"));
        waitFor(() -> notification("异地登陆") != null);
        waitFor(() -> app.current() == null);
        other.close();
    }

    /** The watch's answer to a setting reaches the screens as an ordered broadcast with the request's seqnum. */
    @Test
    public void aSettingsResultIsBroadcastWithTheRequestsSeqnum() throws Exception { // PUSH-4
        signIn("13800000106", "865000000000106");
        List<Intent> results = new ArrayList<>();
        app.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("SHY.PUSH.MSG_INTENT"));
        int uid = Util.getPrefKeyValue("use_uid", 0);
        org.json.JSONObject request = HealthDayApplication.getBaseJson(207).put("body", new org.json.JSONObject()
                .put("did", did()).put("friendid", uid).put("uid", uid).put("useraccount", "13800000106").put("type", 1));
        http("appproxy.cgi", JSONObject.parseObject(request.toString()));
        waitFor(() -> !results.isEmpty());
        Intent result = results.get(0);
        assertEquals(did(), result.getIntExtra("SHY.PUSH.MSG_DID", 0));
        assertEquals(0, result.getIntExtra("SHY.PUSH.MSG_RESULT", -1));
        assertEquals(request.getInt("seqnum"), result.getIntExtra("SHY.PUSH.MSG_SEQNUM", 0));
        assertEquals(42, result.getIntExtra("SHY.PUSH.MSG_TYPE", 0));
    }
}
