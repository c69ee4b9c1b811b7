/*
 * Shows a weekly health report in a full-screen WebView with JavaScript and zoom enabled. When the
 * intent carries a DEV_DID extra and a nonzero DATETIME, it loads a fixed report page with those
 * values as the did and st query parameters; otherwise it loads the intent's data URI, if there is
 * one. Links clicked in the page load in the same WebView, and the Back key finishes the activity.
 */
package com.dortemex.guardiancloud;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortemex.guardiancloud.bean.WeeklyBean;
import com.dortemex.guardiancloud.healthdb.HealthControl;

public class WeeklyReportActivity extends BaseActivity {
    private static final String TAG = WeeklyReportActivity.class.getSimpleName();
    private WebView mWebView;
    static final int MAXFILESIZE = 8096;
    String mDeviceId;
    long mDateTime = 0;
    WeeklyBean weeklyReport;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebView = new WebView(this);
        setContentView(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // File access stays on, but pages loaded from file URLs may not read other files or reach
        // other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(true);
        // A scale of 0 leaves the WebView's default scaling, which with a wide viewport fits the
        // page's declared width.
        mWebView.setInitialScale(0);
        mWebView.getSettings().setUseWideViewPort(true);
        
        Intent intent = getIntent();
        // hasExtra is checked first so a missing extra yields null rather than "0". An absent
        // DATETIME defaults to 0, and either case falls through to the intent-data branch.
        mDeviceId = intent.hasExtra("DEV_DID") ? String.valueOf(intent.getIntExtra("DEV_DID", 0)) : null;
        mDateTime = intent.getLongExtra("DATETIME", 0);
        if (mDeviceId != null && mDateTime != 0) {
        	Cursor mCursor = HealthControl.getInstance().getWeeklyReport(mDeviceId, mDateTime);
        	if (mCursor != null) {
        		mCursor.close();
        	}
        	mWebView.loadUrl("http://server.example/health/apk/week/html/health.html?did=" + mDeviceId + "&st=" + mDateTime);
        } else {
            if (intent.getData() != null) {
                Uri uri = intent.getData();
                String contentUri = uri.toString();
                mWebView.loadUrl(contentUri);
            }
        }
        mWebView.setWebViewClient(new webViewClient());
    }
    
    /**
     * Returning true after loading the URL here keeps every link navigation inside this WebView
     * instead of handing it to another app.
     */
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes through backToWhere; it does not step back through the WebView's
        // page history.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {  
            backToWhere(); 
            return true;  
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    public void backToWhere() {
        finish();
    }
}
