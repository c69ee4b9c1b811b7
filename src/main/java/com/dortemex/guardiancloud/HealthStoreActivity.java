/*
 * Shows a web store in a full-screen WebView with JavaScript, file access and built-in zoom
 * enabled. The page comes from the "URL" extra when it contains "http", and otherwise from a fixed
 * store address. The inner client keeps navigation inside the view and hands tel: links to the
 * dialer. On a load error, it clears the page and shows a network error toast. The back key steps
 * back through the page history and closes the activity once no history is left.
 */
package com.dortemex.guardiancloud;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class HealthStoreActivity extends BaseActivity {
    static final int MAXFILESIZE = 8096;
    private static final String TAG = "HealthStoreActivity";
    private static final String ENCODING_AUTO_DETECTED = "auto-detector";
    long mDateTime = 0;
    private WebView mWebView;
    String errorUrl = "file:///android_asset/store_error.html";
    String mDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mWebView = new WebView(this);
        setContentView(mWebView);
        String url = getIntent().getStringExtra("URL");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        // The check is a substring match, so any text containing http anywhere is loaded as given,
        // while null or other text falls back to the default address.
        if (url != null && url.contains("http")) {
            mWebView.loadUrl(url);
        } else {
            mWebView.loadUrl("http://www.shop.example");
        }
        mWebView.setWebViewClient(new webViewClient());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both branches, so super only sees other keys.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            HealthDayLog.i(TAG, "url " + url);
            // Dial links open the dialer with the full URL, which only fills in the number;
            // returning true keeps the WebView from loading them itself.
            if ("tel".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                String mobile = url.substring(url.lastIndexOf(":") + 1);
                HealthDayLog.i(TAG, "mobile " + mobile);
                mobile = mobile.replace("-", "");
                HealthDayLog.i(TAG, "mobile " + mobile);
                Intent mIntent = new Intent(
                        Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(mIntent);
            } else {
                // Other links load in this same view, so the history grows and the back key can
                // return through it.
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.clearView();
            Toast.makeText(HealthStoreActivity.this, "网络异常，请稍候再试",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
