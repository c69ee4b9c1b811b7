/*
 * Displays a remote web page full screen in a WebView with JavaScript enabled and local file
 * access turned off. Link navigation stays inside the same view, and the back key steps back
 * through the page history before it closes the activity.
 */
package com.dortemex.guardiancloud;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HealthServiceActivity extends BaseActivity {
    private static final String TAG = "HealthServiceActivity";
    private WebView mWebView;
    static final int MAXFILESIZE = 8096;
    String mDeviceId;
    long mDateTime = 0l;
    private static final String ENCODING_AUTO_DETECTED = "auto-detector";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mWebView = new WebView(this);
        setContentView(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(true);

        mWebView.loadUrl("http://bdzy.mvip.guahao.com/login?partnerid=YOUR_PARTNER_ID&info=YOUR_INFO&timestamp=150819230321&type=pc&sign=YOUR_SIGN");
        mWebView.setWebViewClient(new webViewClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history goes back one page, other keys get default handling, and back with no
        // history finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        return false;
    }

    // WebViewClient主要帮助WebView处理各种通知、请求事件的
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every clicked link in this WebView and returns true, so navigation does not
            // leave the app for a browser.
            view.loadUrl(url);// 载入网页
            return true;
        }

    }
}
