/*
 * Collects a phone number and password, checks them locally, then logs in through two chained
 * asynchronous JSON POSTs. A successful login stores the token, uid and server address in
 * preferences and in static fields of HealthDayApplication and PushService, starts the push
 * service, and then requests the member list from a server URL built from the stored address. A
 * non-empty member list is parsed into MemberBean objects, added to HealthControl, and leads to
 * HomeActivity, closing this screen; a null or empty list leads to StartBindActivity. initData
 * registers the running instance in a static field, and onDestroy clears it.
 */
package com.dortemex.guardiancloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HomeActivity;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.NoDoubleClickUtils;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.util.MD5Util;
import com.dortemex.push.PushService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";
	private ImageView mBtnBack;
	/**
	 * Cleared in onDestroy only while it still points to that same instance, so destroying an
	 * older instance does not wipe a newer one's registration.
	 */
	private static LoginActivity sInstance;
	private EditText phoneEdit, pswEdit;
	private TextView forgotPwdTxt, registerTxt;
	private Button loginBtn;

	/**
	 * Gives back the instance registered by initData, or null before that call or after onDestroy;
	 * both branches just return the field.
	 */
	public static LoginActivity getInstance() {
		if (sInstance != null) {
			return sInstance;
		} else {
			return null;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_phone_num_layout);
	}

	@Override
	protected void initData() {
		sInstance = this;
	}

	@Override
	protected void onDestroy() {
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initView() {
		View actionbarView = initActionbar(R.layout.custom_actionbar_layout);
		TextView title = (TextView) actionbarView
				.findViewById(R.id.custom_actionbar_title);
		title.setText(R.string.phone_input_title);
		mBtnBack = (ImageView) actionbarView
				.findViewById(R.id.custom_actionbar_back);
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		pswEdit = (EditText) findViewById(R.id.psw_edit);
		forgotPwdTxt = (TextView) findViewById(R.id.psw_forget_tip);
		registerTxt = (TextView) findViewById(R.id.register_txt);
		loginBtn = (Button) findViewById(R.id.login_btn);
	}

	@Override
	protected void initListener() {
		// Relies on initView having already assigned these views, otherwise setOnClickListener is
		// called on null.
		mBtnBack.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		forgotPwdTxt.setOnClickListener(this);
		registerTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.custom_actionbar_back) {
			finish();
		} else if (vid == R.id.login_btn) {
			// When isDoubleClick returns true the tap is dropped entirely, so no second validation
			// or login request is started.
			if (!NoDoubleClickUtils.isDoubleClick()) {
				String phone = phoneEdit.getText().toString();
				String psw = pswEdit.getText().toString();
				// The phone needs at least 7 characters while the password needs at least 6; for
				// example "123456" fails as a phone number but passes as a password.
				if (phone.length() <= 6) {
					showToast(getString(R.string.correct_phone_number));
				} else if (psw.length() < 6) {
					showToast(getString(R.string.password_must_greater_than_six));
				} else {
					doLogin(phone, psw);
				}
			}
		} else if (vid == R.id.psw_forget_tip) {
			goToActivity(ForgotPwdActivity.class);
		} else if (vid == R.id.register_txt) {
			goToActivity(RegisterActivity.class);
		}

	}

	/**
	 * Wraps username, fixed type and devtype values, the MD5 of the password and the app id in the
	 * kAppLoginReq envelope. A JSON or encoding error only logs and returns before
	 * showProgressDialog, so no dialog is left open on those paths.
	 */
	public void doLogin(final String phone, final String psw) {
		String jsonData = null;
		JSONObject jsonObject = null;
		JSONObject obj = null;
		try {
			obj = HealthDayApplication.getBaseJson(Constants.CMD.kAppLoginReq);
			jsonObject = new JSONObject();
			jsonObject.put("username", phone);
			jsonObject.put("type", 1);
			jsonObject.put("devtype", 2);
			jsonObject.put("pwd", MD5Util.string2MD5(psw));
			jsonObject.put("appid", Util.getAppId());
			obj.put("body", jsonObject);// 将具体消息体传入，最终转化为jsonData发
			jsonData = obj.toString();
			HealthDayLog.i(TAG, "doLogin");
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		showProgressDialog();
		HttpUtil.post(this, "http://api.healthapp.example/cgi-bin/loginproxy.cgi", se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Dismissed before parsing so the dialog closes even when the body turns
						// out to be unparseable.
						dismissDialog();
						try {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "doLogin=success");
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.getInt("status");
							// Status 0 means success. The ip and port must be written to
							// preferences before doGetMembers runs, because that method reads
							// "use_ip" back from preferences to build its URLs.
							if (status == 0) {
								JSONObject jsonBodyObject = jsonObject
										.getJSONObject("body");
								String tokenStr = jsonBodyObject
										.getString("token");
								Util.setPrefKeyValue("use_token", tokenStr);
								HealthDayApplication.token = tokenStr;
								int uidInt = jsonBodyObject.getInt("uid");
								Util.setPrefKeyValue("use_uid", uidInt);
								HealthDayApplication.uid = uidInt;
								String serverip = jsonBodyObject
										.getString("serverip");
								Util.setPrefKeyValue("use_ip", serverip);
								int serverport = jsonBodyObject
										.getInt("serverport");
								Util.setPrefKeyValue("use_port", serverport);
								// On the error paths below, both account fields are overwritten
								// with null instead.
								updateAccountInfo(phone, "phone");
								// Assigned before startPushService is called, so the address is
								// already in place when the service is started.
								PushService.serverip = serverip;
								PushService.serverport = serverport;
								startPushService();
								doGetMembers();

							} else if (status == Constants.Status.USER_NOT_EXISTED) {
								showToast(LoginActivity.this
										.getString(R.string.user_not_exist));
							} else if (status == Constants.Status.USER_PSW_WRONG) {
								showToast(LoginActivity.this
										.getString(R.string.password_not_correct));
							} else {
								// Any status other than 0, user-not-existed or wrong-password goes
								// to handleStatus.
								handleStatus(status);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(LoginActivity.this
									.getString(R.string.data_parsing_exception));
							updateAccountInfo(null, null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						showToast(LoginActivity.this
								.getString(R.string.network_connect_error_txt));
						updateAccountInfo(null, null);
						dismissDialog();
					}
				});
	}

	public void startPushService() {
		Intent intent = new Intent(this, PushService.class);
		startService(intent);
	}

	/**
	 * Sends kAppGetDevUserInfoReq with an empty-string body. Before posting, it rebuilds the
	 * global app and file server URLs from the stored "use_ip": the app URL adds port 8089 and the
	 * appproxy path, while the file URL uses the default port and the putfile path.
	 */
	private void doGetMembers() {
		String jsonData = null;
		JSONObject obj = null;
		try {
			obj = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetDevUserInfoReq);
			obj.put("body", "");// 将具体消息体传入，最终转化为jsonData发
			jsonData = obj.toString();
			HealthDayLog.i(TAG, "doGetMembers jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		Util.URI_APP_SERVER = "http://"
				+ Util.getPrefKeyValue("use_ip", "") + ":8089"
				+ "/cgi-bin/appproxy.cgi";
		Util.URI_FILE_SERVER = "http://"
				+ Util.getPrefKeyValue("use_ip", "")
				+ "/cgi-bin/putfile.cgi";
		showProgressDialog();
		HttpUtil.post(this, Util.URI_APP_SERVER, se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dismissDialog();
						try {
							String response = new String(responseBody);
							JSONObject jsonObject = new JSONObject(response);
							HealthDayLog.i(TAG, "doGetMembers=success="
									+ response);
							int status = jsonObject.getInt("status");
							if (status == 0) {
								JSONObject jsonBodyObject = jsonObject
										.getJSONObject("body");
								// A null "list" goes to StartBindActivity, and an array goes to
								// handleMemberList, which also routes an empty array there. A body
								// with no "list" key triggers no navigation at all.
								if (jsonBodyObject.has("list")) {
									if (jsonBodyObject.isNull("list")) {
										goToActivity(StartBindActivity.class);
									} else {
										JSONArray list = jsonBodyObject
												.getJSONArray("list");
										handleMemberList(list, false);
									}
								}
							} else {
								handleStatus(status);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(LoginActivity.this
									.getString(R.string.data_parsing_exception));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						showToast(LoginActivity.this
								.getString(R.string.network_connect_error_txt));
						dismissDialog();
					}
				});
	}

	/**
	 * Parses the array with fastjson into MemberBean objects, adds each to HealthControl, and then
	 * switches to HomeActivity through goToThenKill.
	 */
	public void handleMemberList(final JSONArray jsonArray,
			final boolean toastFlag) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<MemberBean> memberList = JSON.parseObject(jsonArray.toString(),
					new TypeReference<List<MemberBean>>() {
					});
			// Index 0 is reached only after the length check above has ensured a non-empty array.
			HealthDayLog.i(TAG, memberList.get(0).toString());
			for (int i = 0; i < memberList.size(); i++) {
				HealthControl.getInstance().addMember(memberList.get(i));
			}
			goToThenKill(HomeActivity.class);

		} else {
			goToActivity(StartBindActivity.class);
		}
	}

	/**
	 * Writes both keys together, so the account and its provider type are always set, or set to
	 * null, as a pair.
	 */
	private void updateAccountInfo(final String account, final String pType) {
		Util.setPrefKeyValue("userid", account);
		Util.setPrefKeyValue("providerType", pType);
	}
}
