package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dortemex.guardiancloud.bean.LeaveMsg;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.model.UserInfo;
import com.dortemex.push.PushService;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import standin.Watch;

/** CHAT-1, CHAT-2, CHAT-3, REC-15, PUSH-5, DATA-13: leave messages to the watch and back, the family chat, its photos and member menu. */
public class LeaveMessageJobsTest extends PushJobs {

    @Test
    public void textAndVoiceLeaveMessagesGoBothWays() throws Exception {
        Watch watch = signIn("13800000104", "865000000000104");
        leaveMessageContact("13800000104");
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
        watch.voice(new byte[] { '#', '!', 'A', 'M', 'R', '\n' }, 2);
        waitFor(() -> count(HealthControl.getInstance().getChatLeaveMsgs(did), "msgType", "3") == 2);

        // CHAT-3: the wearer's row opens the family chat with its member menu
        app.apply("back");
        android.widget.ListView list = (android.widget.ListView) app.find("health_listview");
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        app.settle();
        assertTrue(app.current() instanceof FamilyCircleSlideActivity);
        app.apply("type:et_sendmessage=今天降温");
        app.apply("tap:btn_send");
        waitFor(() -> count(HealthControl.getInstance().getChatMsgsBySelection("did=" + did + " and sendState=1"),
                "msgContent", "今天降温") == 1);
        // REC-15: the member menu lists the watch's members (cmd 203), slides in and back out
        app.apply("tap:custom_actionbar_img_menu");
        app.apply("wait:600");
        ListView members = app.current().getFragmentManager().findFragmentById(R.id.menu).getView().findViewById(R.id.listview);
        waitFor(() -> members.getCount() == 1);
        assertEquals("13800000104", new UserInfo((Cursor) members.getItemAtPosition(0)).getUseraccount());
        app.apply("tap:menu_back_imageview");
        app.apply("wait:600");
        assertTrue(app.current().findViewById(R.id.listview).getRootView() != null
                && !app.current().findViewById(R.id.listview).isShown());
    }

    /** A photo picked in the family chat is stored, uploaded by HealthDayService and sent (cmd 200). */
    @Test
    public void aPhotoPickedInTheFamilyChatIsUploadedAndSent() throws Exception { // DATA-13
        signIn("13800000106", "865000000000106");
        app.apply("tap:home_health_mine");
        app.apply("tap:family_circle_rl");
        ListView list = (ListView) app.find("health_listview");
        waitFor(() -> list.getCount() == 1);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        app.settle();
        assertTrue(app.current() instanceof FamilyCircleSlideActivity);
        app.apply("tap:btn_photo");
        File photo = new File(app.app().getCacheDir(), "picked.jpg");
        Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
        app.apply("pick:" + photo);
        String sent = "did=" + did() + " and msgType=2 and sendState=1";
        waitFor(() -> count(HealthControl.getInstance().getChatMsgsBySelection(sent), "msgType", "2") == 1);
        Cursor c = HealthControl.getInstance().getChatMsgsBySelection(sent);
        assertTrue(c.moveToFirst());
        assertTrue(new com.dortemex.guardiancloud.chat.ChatMsgEntity(c).getMsgContent().startsWith("http"));
        c.close();
    }

    /** The 10 s ack timer: an unanswered or unsent message turns failed, an acknowledged one stays sent. */
    @Test
    public void aLeaveMessageWithoutAckFailsAfterTenSeconds() throws Exception {
        signIn("13800000105", "865000000000105");
        send("t-acked", did());
        send("t-lost", 9999); // no watch of this account: the stand-in answers without an ack body
        app.apply("wait:5000");
        assertEquals(2, state(9999));
        for (int i = 0; i < 80 && state(9999) == 2; i++) {
            app.apply("wait:100");
        }
        assertEquals(0, state(9999));
        assertEquals(1, state(did()));

        PushService.serverip = null; // the push link goes down and stays down
        PushService.getInstance().stopConnect();
        send("t-unsent", 9998);
        for (int i = 0; i < 120 && state(9998) == 2; i++) {
            app.apply("wait:100");
        }
        assertEquals(0, state(9998));
    }

    /** The account becomes one of the watch's leave-message contacts (cmd 207, as the contacts pane sends it). */
    private void leaveMessageContact(String phone) throws Exception {
        int uid = Util.getPrefKeyValue("use_uid", 0);
        org.json.JSONObject request = HealthDayApplication.getBaseJson(207).put("body", new org.json.JSONObject()
                .put("did", did()).put("friendid", uid).put("uid", uid).put("useraccount", phone).put("type", 1));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + backend.httpPort + "/cgi-bin/appproxy.cgi").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(request.toString().getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        app.apply("wait:1000"); // the watch takes it and acknowledges
    }

    private void send(String uid, int did) throws Exception {
        LeaveMsg m = new LeaveMsg();
        m.msgUid = uid;
        m.userUid = String.valueOf(Util.getPrefKeyValue("use_uid", 0));
        m.did = did;
        m.msgType = 1;
        m.msgContent = uid;
        m.sendDate = System.currentTimeMillis();
        m.sendState = 2;
        HealthControl.getInstance().addLeaveChatMsg(m);
        org.json.JSONObject body = new org.json.JSONObject().put("category", 1).put("length", 0).put("filesize", 0)
                .put("content", uid).put("did", did).put("sendtime", m.sendDate / 1000).put("usertype", 1).put("mid", uid);
        PushService.getInstance().sendChatMsg(199, body, uid, 1);
    }

    private int state(int did) {
        Cursor c = HealthControl.getInstance().getChatLeaveMsgs(did);
        assertTrue(c.moveToFirst());
        int s = new LeaveMsg(c).sendState;
        c.close();
        return s;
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
