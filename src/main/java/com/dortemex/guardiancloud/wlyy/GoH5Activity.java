/*
 * Hands off to the consultation SDK. The four member extras are read, the chat listener is
 * registered, and WLYYSDK.startConsult is started behind a loading dialog. On success the H5 web
 * view opens with the same values. In every outcome the dialog is dismissed and this activity
 * finishes, so it never shows a layout of its own.
 */
package com.dortemex.guardiancloud.wlyy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dortemex.guardiancloud.HealthDayLog;
import com.zallaro.core.util.ToastUtils;
import com.zallaro.imchat.TimApplication;
import com.zallaro.login.sdk.SdkCallBack;
import com.zallaro.login.sdk.WLYYSDK;

public class GoH5Activity extends Activity {

    private static final String TAG = "GoH5Activity";

    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        // All four extras are required; if any is missing, a toast is shown and the activity
        // closes without calling the SDK.
        if (data.hasExtra("APP_PHONE") && data.hasExtra("MEMBER_NAME")
                && data.hasExtra("MEMBER_PHONE") && data.hasExtra("MEMBER_ID")) {
            String appPhone = data.getStringExtra("APP_PHONE");// 登录的用户手机号
            String memberName = data.getStringExtra("MEMBER_NAME");// 成员姓名
            String memberPhone = data.getStringExtra("MEMBER_PHONE");// 成员手机号码
            String memeberId = data.getStringExtra("MEMBER_ID");// 该成员的身份证号码
            HealthDayLog.i(TAG, "member extras received");
            TimApplication.setListener();
            // The head image URL is always passed as an empty string.
            gotoLogin(appPhone, memberName, memberPhone, memeberId, "");
        } else {
            Toast.makeText(this, "信息不完善！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    private void gotoLogin(final String number, final String name, final String mobile, final String idNumber, final String headUrl) {
        showDialog("正在加载...");
        // Both callbacks dismiss the dialog and then finish, so this activity lives only until the
        // SDK answers.
        WLYYSDK.getInstance().startConsult(this, number, name, mobile, idNumber, headUrl,
                new SdkCallBack() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(GoH5Activity.this, "加载失败，请稍后再试");
                        hideDialog();
                        finish();
                    }

                    @Override
                    public void onSuccess() {
                        H5WebViewActivity.startH5WebViewActivity(GoH5Activity.this, number, name, mobile, idNumber, headUrl);
                        hideDialog();
                        finish();
                    }
                });
    }

    public void hideDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    public void showDialog(String msg) {
        // Reuses an open dialog by changing its message; hideDialog clears the field so that the
        // next call creates a new dialog.
        if (mLoadingDialog != null) {
            mLoadingDialog.setMessage(msg);
        } else {
            mLoadingDialog = ProgressDialog.show(this, "", msg);
        }
    }
}
