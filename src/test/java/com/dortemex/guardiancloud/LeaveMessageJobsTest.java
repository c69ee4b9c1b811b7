package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortemex.guardiancloud.bean.LeaveMsg;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.util.MD5Util;
import com.dortemex.push.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Backend;
import standin.Watch;

/** CHAT-1, CHAT-2, PUSH-5: leave messages to the watch and back through the family circle list. */
public class LeaveMessageJobsTest extends PushJobs {

    @Test
    public void textAndVoiceLeaveMessagesGoBothWays() throws Exception {
        Watch watch = signIn("13800000104", "865000000000104");
        app.apply("tap:home_health_mine");
        app.apply("tap:family_circle_rl");
        assertTrue(app.current() instanceof FamilyCircleList);
        waitFor(() -> {
            try {
                app.find("tv_leave_message");
                return true;
            } catch (IllegalArgumentException e) {
                return false;
            }
        });
        app.apply("tap:tv_leave_message");
        assertTrue(app.current() instanceof ChatToWatchActivity);
        int did = did();

        app.apply("type:et_sendmessage=晚饭在锅里");
        View text = app.find("et_sendmessage");
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> sent(did, 1) == 1);

        app.apply("tap:btn_voice");
        View rcd = app.find("btn_rcd");
        long t = SystemClock.uptimeMillis();
        rcd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        app.apply("wait:2000");
        rcd.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> sent(did, 3) == 1);

        watch.leave("我已经到家了");
        waitFor(() -> count(HealthControl.getInstance().getChatLeaveMsgs(did), "msgContent", "我已经到家了") == 1);
    }


    /** Rows of one type that the server acknowledged (sendState 1, its msgid kept). */
    private int sent(int did, int type) {
        Cursor c = HealthControl.getInstance().getChatLeaveMsgs(did);
        int n = 0;
        while (c.moveToNext()) {
            LeaveMsg m = new LeaveMsg(c);
            if (m.msgType == type && m.sendState == 1 && m.serverId > 0) {
                n++;
            }
        }
        c.close();
        return n;
    }
}
