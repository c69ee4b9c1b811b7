/*
 * Resets an account password by phone number in two server round trips: one asks the server to
 * send a verification code, and the other submits that code with the new password. Both requests
 * wrap a JSON body inside the base JSON from HealthDayApplication.getBaseJson and post it through
 * HttpUtil. After a code is sent, a static Handler counts down once per second on the retrieve
 * button and keeps it disabled until the count runs out. The countdown state (button, count,
 * format string) lives in static fields, so onDestroy detaches the button before the activity goes
 * away. A successful reset asks the live LoginActivity, if there is one, to log in with the new
 * password, then closes this screen.
 */
package com.dortemex.guardiancloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.NoDoubleClickUtils;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.util.MD5Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwdActivity extends BaseActivity {

    private static final String TAG = "ForgotPwdActivity";

    // 获取验证码后防止频繁操作的倒计时
    private final static int COUNT_SEC = 60;

    /**
     * Static so the static handler can reach it. It is set in initView and nulled in onDestroy,
     * and the handler and response callbacks check it for null before touching it.
     */
    private static Button verifyCodeRetrieveBtn;
    /**
     * Seconds left in the countdown. successSendVerifyCode resets it to COUNT_SEC and the handler
     * decrements it once per tick.
     */
    private static int count = COUNT_SEC;
    private final static int MSG_UPDATE_COUNT = 0;
    /**
     * Format string with one integer placeholder, filled by String.format in the handler. It is
     * loaded in initData, which must run before the first tick.
     */
    private static String reSendCountDown;

    private ImageView mBtnBack;

    EditText phoneEdit;
    EditText pswEdit;
    EditText pswConfirmEdit;
    EditText verifyCodeEdit;

    Button sureBtn;

    private String mPhone;

    /**
     * Each MSG_UPDATE_COUNT decrements count, shows it, and reposts itself one second later; when
     * count is already 0 it re-enables the button instead. Starting from 60, sixty ticks bring the
     * count to 0 and a sixty-first tick enables the button, about 61 seconds after the code was
     * sent.
     */
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 获取验证码后防止频繁操作的倒计时
            switch (msg.what) {
                case MSG_UPDATE_COUNT:
                    // The button is null after onDestroy, so a message still pending at that point
                    // ends the countdown chain here instead of touching a destroyed view.
                    if (verifyCodeRetrieveBtn == null) {
                        break;
                    }
                    if (count > 0) {
                        --count;
                        verifyCodeRetrieveBtn.setText(String.format(
                                reSendCountDown, count));

                        ForgotPwdActivity.mHandler.sendEmptyMessageDelayed(
                                MSG_UPDATE_COUNT, 1000);
                        verifyCodeRetrieveBtn.setEnabled(false);
                    } else {
                        verifyCodeRetrieveBtn.setEnabled(true);
                        verifyCodeRetrieveBtn.setText(R.string.get_again);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
    }

    @Override
    protected void onDestroy() {
        // Clears the static button only if it belongs to this instance. If a newer instance has
        // already replaced it, that instance's countdown keeps running.
        if (verifyCodeRetrieveBtn != null && verifyCodeRetrieveBtn.getContext() == this) {
            // Removing the pending message stops the chain from reposting itself.
            mHandler.removeMessages(MSG_UPDATE_COUNT);
            verifyCodeRetrieveBtn = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        View view = initActionbar(R.layout.custom_actionbar_layout);
        TextView title = (TextView) view
                .findViewById(R.id.custom_actionbar_title);
        title.setText(R.string.password_reset);
        mBtnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);

        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        pswEdit = (EditText) findViewById(R.id.psw_edit);
        pswConfirmEdit = (EditText) findViewById(R.id.psw_confirm_edit);
        verifyCodeEdit = (EditText) findViewById(R.id.verifycode_et);
        verifyCodeRetrieveBtn = (Button) findViewById(R.id.verifycode_retrieve_btn);

        sureBtn = (Button) findViewById(R.id.sure_btn);
    }

    @Override
    protected void initData() {
        // Reads verifyCodeRetrieveBtn, so initView must already have assigned it.
        reSendCountDown = getString(R.string.resend_countdown_txt);
        verifyCodeRetrieveBtn.setText("获取验证码");
    }

    @Override
    protected void initListener() {
        // 返回按钮的点击事件监听
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPwdActivity.this.finish();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A second tap in quick succession, as judged by NoDoubleClickUtils, is ignored.
                if (NoDoubleClickUtils.isDoubleClick())
                    return;

                String phone = phoneEdit.getText().toString();
                String psw = pswEdit.getText().toString();
                String confirmPsw = pswConfirmEdit.getText().toString();
                String verifyCode = verifyCodeEdit.getText().toString();

                // The checks run in this order and stop at the first failure with a single toast:
                // the phone needs at least 7 characters, the password at least 6, the confirmation
                // must match exactly, and the code needs at least 4 characters. For example, a
                // 6-character phone such as "123456" is rejected here.
                if (phone.length() <= 6) {
                    showToast(getString(R.string.correct_phone_number));
                    return;
                }

                if (psw.length() < 6) {
                    showToast(getString(R.string.password_must_greater_than_six));
                    return;
                }

                if (!psw.equals(confirmPsw)) {
                    showToast(getString(R.string.input_pwd_not_same));
                    return;
                }

                if (verifyCode.length() < 4) {
                    showToast(getString(R.string.input_verifycode_txt));
                    return;
                }

                doResetPswCode(phone, psw, verifyCode);
            }
        });

        // 获取验证码按钮的点击事件监听
        verifyCodeRetrieveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClick())
                    return;

                // Stored in mPhone. The reset request instead uses the phone text read at submit
                // time, so the two can differ if the field is edited in between.
                mPhone = phoneEdit.getText().toString();
                if (mPhone.length() <= 6) {
                    showToast(getString(R.string.correct_phone_number));
                    return;
                }

                doGetVerifyCode(mPhone);
            }
        });
    }

    /**
     * Builds the reset request and then posts it. A JSON or encoding failure only logs and returns
     * before the progress dialog is shown, so no dialog is left open.
     */
    private void doResetPswCode(final String phone, final String psw,
                                String verifyCode) {
        StringEntity se = null;
        JSONObject mBaseJsonObj = null;
        String jsonData = "";
        try {
            mBaseJsonObj = HealthDayApplication
                    .getBaseJson(Constants.CMD.kAppResetPswReq);

            JSONObject body = new JSONObject();
            body.put("username", phone);
            body.put("type", 1);
            // The password goes to the server as an MD5 string from MD5Util. The plain psw is what
            // gets passed to LoginActivity.doLogin on success.
            body.put("newpwd", MD5Util.string2MD5(psw));
            body.put("verifycode", verifyCode);
            mBaseJsonObj.put("body", body);
            jsonData = mBaseJsonObj.toString();
            HealthDayLog.i(TAG, "doResetPswCode");
        } catch (JSONException jsone) {
            HealthDayLog.e(TAG, jsone.toString());
            return;
        }

        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        // Shown only after the body and entity are built; each response callback below dismisses
        // it.
        showProgressDialog();

        HttpUtil.post(ForgotPwdActivity.this, "http://login.service.example/cgi-bin/loginproxy.cgi", se,
                "application/json", new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        dismissDialog();
                        try {
                            String rspStr = new String(response);
                            JSONObject jsonRsp = new JSONObject(rspStr);
                            // getInt throws if "status" is missing, which lands in the catch below
                            // and shows the parse-error toast.
                            int actStatus = jsonRsp.getInt("status");

                            if (actStatus == 0) {
                                showToast(R.string.modify_success);

                                // getInstance may return null when no login screen exists. In that
                                // case no automatic login happens, but this screen still closes.
                                LoginActivity la = LoginActivity.getInstance();
                                if (la != null) {
                                    la.doLogin(phone, psw);
                                }

                                // 操作成功后，回退到登录页面
                                finish();
                            } else if (actStatus == Constants.Status.VERIFY_CODE_IS_WRONG) {
                                showToast(getString(R.string.verifycode_error));
                            } else if (actStatus == Constants.Status.VERIFY_CODE_IS_INVALID) {
                                showToast(getString(R.string.verifycode_be_overdue));
                            } else {
                                // Any other non-zero status goes to the shared handleStatus.
                                handleStatus(actStatus);
                            }
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            showToast(getString(R.string.data_parsing_exception));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        HealthDayLog.e(TAG, e.toString());
                        showToast(getString(R.string.network_connect_error_txt));
                        dismissDialog();
                    }
                });

    }

    /**
     * 获取验证码的功能
     */
    private void doGetVerifyCode(String phone) {
        StringEntity se = null;
        JSONObject mBaseJsonObj = null;
        String jsonData = "";
        try {
            mBaseJsonObj = HealthDayApplication
                    .getBaseJson(Constants.CMD.kAppGetVerifyCodeReq);

            JSONObject body = new JSONObject();
            body.put("phone", phone);

            mBaseJsonObj.put("body", body);
            jsonData = mBaseJsonObj.toString();
        } catch (JSONException jsone) {
            HealthDayLog.e(TAG, jsone.toString());
            return;
        }

        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        showProgressDialog();
        // Disabled before sending so a second code can't be requested while this call is in
        // flight. Each failure path below re-enables it, while a success hands it over to the
        // countdown.
        verifyCodeRetrieveBtn.setEnabled(false);

        HttpUtil.post(ForgotPwdActivity.this, "http://login.service.example/cgi-bin/loginproxy.cgi", se,
                "application/json", new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        dismissDialog();
                        // The activity may have been destroyed while the request was running,
                        // leaving the button null. The reply is then dropped once the dialog is
                        // closed.
                        if (verifyCodeRetrieveBtn == null) {
                            return;
                        }
                        try {
                            String rspStr = new String(response);
                            JSONObject jsonRsp = new JSONObject(rspStr);
                            int actStatus = jsonRsp.getInt("status");

                            if (actStatus == 0) {
                                successSendVerifyCode();
                            } else {
                                verifyCodeRetrieveBtn.setEnabled(true);
                                handleStatus(actStatus);
                            }
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            verifyCodeRetrieveBtn.setEnabled(true);
                            showToast(getString(R.string.data_parsing_exception));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        HealthDayLog.e(TAG, e.toString());
                        showToast(getString(R.string.network_connect_error_txt));
                        if (verifyCodeRetrieveBtn != null) {
                            verifyCodeRetrieveBtn.setEnabled(true);
                        }
                        dismissDialog();
                    }
                });
    }

    /**
     * Starts the countdown: count is reset to 60 and shown as plain "60", and the first tick is
     * posted one second later.
     */
    private void successSendVerifyCode() {
        showToast(R.string.send_verifycode_already);
        verifyCodeRetrieveBtn.setEnabled(false);

        count = COUNT_SEC;
        verifyCodeRetrieveBtn.setText("" + count);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, 1000);
    }

    /**
     * Writes the account id and provider type under the "userid" and "providerType" preference
     * keys, the same keys InputImeiActivity reads before binding.
     */
    private void updateAccountInfo(String accountId, String prodType) {
        Util.setPrefKeyValue("userid", accountId);
        Util.setPrefKeyValue("providerType", prodType);
    }

}
