/*
 * Binds a device to the logged-in account by its 15-character IMEI, either typed in or passed in
 * through the "IMEI" intent extra. A bind tap checks the length, then checks the local
 * HealthControl store for an existing binding, and only then posts a bind request built from the
 * base JSON to Util.URI_APP_SERVER. The account id and provider type come from the "userid" and
 * "providerType" preferences, and without either one the tap does nothing. On a success or
 * already-bound reply, the returned member is stored locally, a system notification is posted, and
 * the flow moves on to InputWearerInfoActivity. Error replies become toasts, and a text watcher
 * hides the error tip as soon as the input changes.
 */
package com.dortemex.guardiancloud.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HomeActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.push.PushService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class InputImeiActivity extends BaseActivity {
    private static final String TAG = "InputImeiActivity";

    private ImageView mBtnBack;
    EditText imeiEdit;
    Button bindBtn;
    /**
     * Created on the first bind attempt and reused by later attempts on this activity.
     */
    AsyncHttpClient mHttpClient = null;
    // 输入错误提示
    TextView errorTipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_imei_layout);
        waitStr = getString(R.string.wait_for_moment);
    }

    @Override
    protected void initView() {

        View view = initActionbar(R.layout.custom_actionbar_layout);
        TextView title = (TextView) view
                .findViewById(R.id.custom_actionbar_title);
        title.setText(R.string.bind_title);
        mBtnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);

        // 获取要绑定的IMEI
        imeiEdit = (EditText) findViewById(R.id.imei_edit);
        errorTipText = (TextView) findViewById(R.id.imei_input_error_tip);

        bindBtn = (Button) findViewById(R.id.page_input_imei_btn);

    }

    @Override
    protected void initData() {
		
		PushService.getInstance();
	}

    @Override
    protected void initListener() {
        super.initListener();
        imeiEdit.addTextChangedListener(textWatcher);

        // 返回按钮的点击事件监听
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputImeiActivity.this.finish();
            }
        });

        bindBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String deviceId = imeiEdit.getEditableText().toString();
                // Only the length is checked, not whether the characters are digits. For example,
                // 14 characters shows the error tip and sends nothing.
                if (deviceId != null && deviceId.length() == 15) {
                    checkAndBind(deviceId);
                } else {
                    errorTipText.setText(R.string.imei_error_tip_txt);
                    errorTipText.setVisibility(View.VISIBLE);
                }
            }
        });

        // Must come after the bind listener is set, because performClick runs that listener right
        // away. A passed-in IMEI therefore goes through the same length and duplicate checks as a
        // typed one.
        if (getIntent().hasExtra("IMEI")) { // scanned: bound as if typed
            imeiEdit.setText(getIntent().getStringExtra("IMEI"));
            bindBtn.performClick();
        }
    }


	/**
	 * The lifecycle overrides only log a marker and defer to the base class.
	 */
	@Override
	protected void onStart() {
		HealthDayLog.d(TAG,"-->onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		HealthDayLog.d(TAG,"-->onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		HealthDayLog.d(TAG,"-->onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		HealthDayLog.d(TAG,"-->onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		HealthDayLog.d(TAG,"-->onDestroy");
		super.onDestroy();
	}

	/**
	 * Any edit clears and hides the error tip. INVISIBLE keeps the tip's space in the layout.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            errorTipText.setText("");
            errorTipText.setVisibility(View.INVISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Checks for a duplicate locally: if HealthControl already knows this IMEI, a toast is shown
     * and no request is sent.
     */
    private void checkAndBind(String deviceId) {
        HealthControl healthControl = HealthControl.getInstance();
        if (healthControl.isDeviceExist(deviceId)) {
            showToast(R.string.bound_already);
            return;
        }

        doBind(deviceId);
    }

    private void doBind(final String deviceId) {

        // If either preference is missing, the bind ends silently, with no toast and no dialog.
        final String accountId = Util.getPrefKeyValue("userid", null);
        final String accountType = Util.getPrefKeyValue("providerType", null);

        if (accountId == null || accountType == null)
            return;

        JSONObject mBaseJsonObj = null;

        String jsonData = "";

        StringEntity input = null;
        try {
            mBaseJsonObj = HealthDayApplication.getBaseJson(Constants.CMD.kAppBondDeviceReq);

            JSONObject body = new JSONObject();
            body.put("imei", deviceId);

            mBaseJsonObj.put("body", body);

            jsonData = mBaseJsonObj.toString();
            HealthDayLog.i(TAG, "doBind jsonData=" + jsonData);
        } catch (JSONException jsone) {
            HealthDayLog.e(TAG, jsone.toString());
            return;
        }

        try {
            input = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        // Shown only once the request entity exists, so the early returns above leave no dialog
        // open.
        showProgressDialog();

        if (mHttpClient == null) {
            mHttpClient = new AsyncHttpClient();
            // The timeout is 90 000 ms, i.e. 90 seconds per request.
            mHttpClient.setTimeout(90000);
            // Uses the JVM http.proxyHost system property when it is set, with http.proxyPort as
            // the port or 80 if that is absent.
            if (System.getProperty("http.proxyHost") != null) mHttpClient.setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80));
            mHttpClient.cancelAllRequests(true);
        }

        // This timestamp before the request pairs with the "===2==" timestamp in onFailure, so the
        // log shows how long a failed call took.
        HealthDayLog.i("InputImeiActivity",
                "====="
                        + Util.formatDateTime(new Date().getTime(),
                        "yyyy-MM-dd HH:mm:ss"));

        mHttpClient.post(this, Util.URI_APP_SERVER, input, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        dismissDialog();
                        try {
                            JSONObject jsonRsp = null;
                            String rspStr = new String(response);
                            HealthDayLog.i(TAG, "doBind=onSuccess=" + rspStr);
                            jsonRsp = new JSONObject(rspStr);

                            int actStatus = jsonRsp.getInt("status");

                            // An already-bound reply is handled like a success: its body is still
                            // parsed and added locally, so a device bound on the server but
                            // missing here gets stored.
                            if (actStatus == 0
                                    || actStatus == Constants.Status.kAppAlreadyBound) {
                                JSONObject body = jsonRsp
                                        .getJSONObject("body");
                                MemberBean member = JSON.parseObject(
                                        body.toString(), MemberBean.class);
                                // 添加设备绑定后的处理
                                Uri newUri = HealthControl.getInstance()
                                        .addMember(member);

                                // 弹出手机通知栏消息，并不保证控制手机通知栏消息显示
                                notifyUser(member.getImei(), accountId, member.getImei() + getString(R.string.binding_success));

                                // A null URI from addMember leaves the user on this screen,
                                // although the notification has already been posted.
                                if (newUri != null) {
                                    nextToGo(member);
                                }
                            } else if (actStatus == Constants.Status.DEVICE_NOT_ONLINE) {
                                showToast(getString(R.string.watch_not_online));
                            } else if (actStatus == Constants.Status.DEVICE_NOT_REGISTED) {
                                showToast(getString(R.string.not_online_device));
                            } else if (actStatus == Constants.Status.kDevCancleBound) {
                                // These two statuses append a fixed Chinese reason to the generic
                                // bind-failed text.
                                showToast(getString(R.string.bind_failed) + " 设备取消绑定");
                            } else if (actStatus == Constants.Status.DEVICE_TIMER_OUT) {
                                showToast(getString(R.string.bind_failed) + " 手表响应超时");
                            } else {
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
                        HealthDayLog.i("InputImeiActivity",
                                "===2=="
                                        + Util.formatDateTime(new Date()
                                        .getTime(),
                                "yyyy-MM-dd HH:mm:ss"));
                        showToast(getString(R.string.network_connect_error_txt));
                        dismissDialog();
                    }

                });

    }

    /**
     * Hands the bound IMEI to InputWearerInfoActivity and finishes, so going back does not return
     * to this screen.
     */
    private void nextToGo(MemberBean member) {
        Intent intent = new Intent();
        intent.setClass(InputImeiActivity.this, InputWearerInfoActivity.class);
        intent.putExtra("IMEI", member.getImei());
        startActivity(intent);
        finish();
    }

    /**
     * Opens HomeActivity and finishes this screen.
     */
    private void nextToMainUI() {
        Intent intent = new Intent();
        intent.setClass(InputImeiActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Posts a system notification with the account id as title, the given text as body, and the
     * device id as ticker.
     */
    private void notifyUser(String devid, String username, String body) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(this)
				.setContentTitle(username).setContentText(body)
				.setWhen(System.currentTimeMillis()).setTicker(devid)
				.setSmallIcon(R.drawable.ic_launcher)
				.build();

		// 消息默认方式
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = Color.MAGENTA;

		// Because the id is fixed, each new bind notification replaces the previous one instead of
		// stacking.
		nm.notify(15999, notification);
	}
}
