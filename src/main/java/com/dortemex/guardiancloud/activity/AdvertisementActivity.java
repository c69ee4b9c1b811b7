/*
 * Shows a web page whose URL and title arrive as intent extras. On leaving, it sends the user to
 * the home screen or the login screen, depending on stored account data. The base class's
 * setContentView runs init, initView and initData in turn, so the extras, title, back button and
 * member check are ready before onCreate loads the URL. A progress dialog covers each page load.
 */
package com.dortemex.guardiancloud.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortemex.guardiancloud.HomeActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.healthdb.HealthControl;

public class AdvertisementActivity extends BaseActivity {
    private String mUrl;
    private ImageView mBtnBack;
    private boolean haveMembers = false;
    private String accountId = null;
    private String accountType = null;
    private String title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call runs the init hooks, so mUrl is already set when loadUrl runs below.
        setContentView(R.layout.activity_advertisement);

        WebView wb = (WebView) findViewById(R.id.wv);
        // Shows the progress dialog when a page starts loading and cancels it when the page
        // finishes.
        wb.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissDialog();
            }
        });
        WebSettings settings = wb.getSettings();
        // LOAD_NO_CACHE makes every load fetch from the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);     //设置WebView属性，可以执行JavaScript脚本
        settings.setSupportZoom(true);
        wb.loadUrl(mUrl);
    }

    @Override
    protected void init() { // called from setContentView, before initView()
        super.init();
        Intent intent = getIntent();
        // Without an intent, mUrl and title stay null and the title falls back to the app name.
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
        }
    }

    @Override
    protected void initView() {
        View view =initActionbar(R.layout.custom_actionbar_layout);
        TextView title_txt = (TextView) view.findViewById(R.id.custom_actionbar_title);
        if (!TextUtils.isEmpty(title)) {
            title_txt.setText(title);
        }else {
            title_txt.setText(R.string.app_name);
        }
        // Kept for initData, which attaches the click listener after initView has run.
        mBtnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
    }

    @Override
    protected void initData() {
        accountId =  Util.getPrefKeyValue("userid",null);
        accountType = Util.getPrefKeyValue("providerType",null);
        // One member row is enough to set haveMembers, and the cursor is closed right after the
        // check.
        Cursor cur = HealthControl.getInstance().getMembers();
        if (cur != null){
            if (cur.moveToFirst()){
                haveMembers = true;
            }
            cur.close();
        }
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startToMainUI();
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the default back handling never runs; startToMainUI
        // finishes the screen instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startToMainUI();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startToMainUI() {
        // Home, with NET_SYNC set to "true", opens only when both preference values exist and
        // initData found a member. Otherwise login opens. Either way this screen finishes.
        if (accountId != null && accountType != null && haveMembers){
            Intent intent = new Intent();
            intent.putExtra("NET_SYNC", "true");
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
