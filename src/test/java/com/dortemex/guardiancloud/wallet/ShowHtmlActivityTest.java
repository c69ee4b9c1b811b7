package com.dortemex.guardiancloud.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dortemex.guardiancloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** WAL-8: an HTML page under the app's own action bar title, closed by its back control. */
@RunWith(RobolectricTestRunner.class)
public class ShowHtmlActivityTest {

    @Test
    public void showsPageWithTitleAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowHtmlActivity.class)
                .putExtra("URL", "http://mall.example/faq.html").putExtra("TITLE", "常见问题");
        ShowHtmlActivity activity = Robolectric.buildActivity(ShowHtmlActivity.class, intent).setup().get();

        TextView title = activity.getActionBar().getCustomView().findViewById(R.id.custom_actionbar_title);
        assertEquals("常见问题", title.getText().toString());
        WebView web = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://mall.example/faq.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        activity.getActionBar().getCustomView().findViewById(R.id.custom_actionbar_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithoutUrlAndTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowHtmlActivity.class).putExtra("URL", "x");
        assertTrue(Robolectric.buildActivity(ShowHtmlActivity.class, intent).setup().get().isFinishing());
    }
}
