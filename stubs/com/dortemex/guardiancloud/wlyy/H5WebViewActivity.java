/*
 * Stand-in for the consultation service's page: the online consultation page opened by GoH5Activity
 * once the consultation SDK has started, here a page made locally in a web view, showing the
 * consultation for the logged-in user's phone and the member's name, phone, ID number and head image.
 */
package com.dortemex.guardiancloud.wlyy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dortemex.guardiancloud.R;

public class H5WebViewActivity extends Activity {

    private static final String NUMBER = "NUMBER";
    private static final String NAME = "NAME";
    private static final String MOBILE = "MOBILE";
    private static final String ID_NUMBER = "ID_NUMBER";
    private static final String HEAD_URL = "HEAD_URL";

    public static void startH5WebViewActivity(Context context, String number, String name, String mobile,
            String idNumber, String headUrl) {
        Intent intent = new Intent(context, H5WebViewActivity.class);
        intent.putExtra(NUMBER, number);
        intent.putExtra(NAME, name);
        intent.putExtra(MOBILE, mobile);
        intent.putExtra(ID_NUMBER, idNumber);
        intent.putExtra(HEAD_URL, headUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_h5);
        setTitle("在线问诊");
        Intent data = getIntent();
        String headUrl = data.getStringExtra(HEAD_URL);
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>在线问诊</h3>");
        if (!TextUtils.isEmpty(headUrl)) {
            page.append("<img width=\"60\" src=\"").append(TextUtils.htmlEncode(headUrl)).append("\"/>");
        }
        row(page, "问诊人", data.getStringExtra(NAME));
        row(page, "手机号码", data.getStringExtra(MOBILE));
        row(page, "身份证号", data.getStringExtra(ID_NUMBER));
        row(page, "登录账号", data.getStringExtra(NUMBER));
        page.append("</body></html>");
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadDataWithBaseURL(null, page.toString(), "text/html", "utf-8", null);
    }

    private static void row(StringBuilder page, String label, String value) {
        page.append("<p>").append(label).append("：").append(value == null ? "" : TextUtils.htmlEncode(value)).append("</p>");
    }
}
