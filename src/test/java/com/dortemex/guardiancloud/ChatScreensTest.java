package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Backend;

/** CHAT-4, CHAT-5: the photo viewer, run by the intent a chat photo row starts it with; the envoy chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    private final Start.Driver app = new Start.Driver();

    @Test
    public void aChatPhotoIsLoadedFromItsUrl() throws Exception {
        Backend backend = StandIns.backend();
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.httpPort + "/putfile.cgi?filetype=2")
                .openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(png.toByteArray());
        }
        String url = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("body").getString("fileurl");

        app.launch(ShowPhotoActivity.class, new Intent(app.app(), ShowPhotoActivity.class).putExtra("MSG_CONTENT", url));
        View progress = app.current().findViewById(R.id.progressbar);
        for (int i = 0; i < 50 && progress.getVisibility() == View.VISIBLE; i++) {
            app.apply("wait:100");
        }
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast() == null);
        assertNotNull(((ImageView) app.current().findViewById(R.id.imageview)).getDrawable());
    }

    /** Nothing in the app opens it: run by its intent, it shows its title and its back arrow closes it. */
    @Test
    public void theEnvoyChatShowsItsTitleAndClosesOnBack() { // CHAT-5
        StandIns.backend();
        app.launch(ChatEnvoyActivity.class, new Intent(app.app(), ChatEnvoyActivity.class));
        android.app.Activity envoy = app.current();
        app.settle();
        assertEquals(1, ((android.view.ViewGroup) envoy.findViewById(R.id.content)).getChildCount()); // the chat's fragment
        View bar = envoy.getActionBar().getCustomView();
        assertEquals(app.app().getString(R.string.special_envoy),
                ((TextView) bar.findViewById(R.id.custom_actionbar_title)).getText().toString());
        bar.findViewById(R.id.custom_actionbar_back).performClick();
        assertTrue(envoy.isFinishing());
    }
}
