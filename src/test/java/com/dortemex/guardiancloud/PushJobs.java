package com.dortemex.guardiancloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortemex.push.PushService;

import org.junit.Before;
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

/**
 * Test support for the push jobs: the app signed in from its start with a bound watch, the stand-in's
 * HTTP and another phone's push link. One sign-in per class: PushService keeps its instance in statics.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PushJobs {

    Backend backend;
    private int did;
    final Start.Driver app = new Start.Driver();

    @Before
    public void standIns() throws Exception {
        backend = StandIns.backend();
        // an earlier test's service (statics outlive the test's application): close its link, drop it
        java.lang.reflect.Field f = PushService.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        PushService old = (PushService) f.get(null);
        if (old != null) {
            PushService.serverip = null; // so the closed link is not reopened
            old.stopConnect();
        }
        AppStatics.fresh();
    }

    /** First boot, register, bind the watch the stand-in made known, Home with the wearer. */
    Watch signIn(String phone, String imei) throws Exception {
        Watch watch = StandIns.signIn(app, phone, imei, w -> did = w.hello()); // hello again: it answers the known did
        waitFor(() -> PushService.getInstance() != null);
        return watch;
    }

    void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            app.apply("wait:100");
        }
        if (!done.getAsBoolean()) {
            app.print("timed out");
        }
        assertTrue(done.getAsBoolean());
    }

    /** The bound watch's did. */
    int did() {
        return did;
    }

    int count(Cursor c, String column, String value) {
        int n = 0;
        while (c.moveToNext()) {
            if (value.equals(c.getString(c.getColumnIndex(column)))) {
                n++;
            }
        }
        c.close();
        return n;
    }

    Notification notification(String title) {
        NotificationManager nm = (NotificationManager) app.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    JSONObject http(String path, JSONObject req) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.httpPort + "/" + path)
                .openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(req.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Another phone's push link, signed in with a login reply body (uid, token). */
    static class Link {
        private final Socket socket;
        private final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();

        Link(JSONObject login) throws IOException {
            socket = new Socket("127.0.0.1", login.getIntValue("serverport"));
            byte[] b = JSON.toJSONString(JSONObject.parseObject("{\"cmd\":20,\"seqnum\":1,\"body\":\"\"}")
                    .fluentPut("uid", login.getIntValue("uid")).fluentPut("token", login.getString("token")))
                    .getBytes(StandardCharsets.UTF_8);
            socket.getOutputStream().write(ByteBuffer.allocate(6 + b.length).put((byte) 0x8D).put((byte) 1)
                    .putInt(b.length).put(b).array());
            Thread t = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (in.readUnsignedByte() == 0x8D) {
                        in.readByte();
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        frames.add(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            t.setDaemon(true);
            t.start();
        }

        JSONObject next(int cmd) throws InterruptedException {
            for (JSONObject f; (f = frames.poll(10, TimeUnit.SECONDS)) != null;) {
                if (f.getIntValue("cmd") == cmd) {
                    return f;
                }
            }
            throw new AssertionError("no frame " + cmd);
        }

        void close() throws IOException {
            socket.close();
        }
    }
}
