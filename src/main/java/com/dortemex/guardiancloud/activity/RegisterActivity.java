package com.dortemex.guardiancloud.activity;

import android.content.Intent;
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
import com.dortemex.push.PushService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private final static String TAG = "RegisterActivity";

	private final static int MSG_UPDATE_COUNT = 0;
	private final static int COUNT_SEC = 60;

	private static int count = COUNT_SEC;

	private ImageView mBtnBack;
	EditText phoneEdit;
	EditText pswEdit;
	EditText verifyCodeEdit;
	private static Button verifyCodeRetrieveBtn;
	Button registerBtn;
	
	private static String reSendCountDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void initView() {
		
		// 设置自定义的导航栏
		View mActionbarView = initActionbar(R.layout.custom_actionbar_layout);

		TextView mCustomTitle = (TextView) mActionbarView
				.findViewById(R.id.custom_actionbar_title);
		mCustomTitle.setText(R.string.register_title);
		mBtnBack=(ImageView) mActionbarView.findViewById(R.id.custom_actionbar_back);
		
		
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		pswEdit = (EditText) findViewById(R.id.psw_edit);
		verifyCodeEdit = (EditText) findViewById(R.id.verifycode_et);
		verifyCodeRetrieveBtn = (Button) findViewById(R.id.verifycode_retrieve_btn);
		registerBtn = (Button) findViewById(R.id.register_btn);

	}

	@Override
	protected void initData() {
		
		reSendCountDown=getString(R.string.resend_countdown_txt);
		
		verifyCodeRetrieveBtn.setText("获取验证码");
	}

	@Override
	protected void initListener() {
		super.initListener();
		
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NoDoubleClickUtils.isDoubleClick()) {
					return;
				}
				String phone = phoneEdit.getText().toString();
				String psw = pswEdit.getText().toString();
				String verifyCode = verifyCodeEdit.getText().toString();
				if (phone.length()<=6) {
					showToast(getString(R.string.correct_phone_number));
				} else if (psw.length()<6) {
					showToast(getString(R.string.password_must_greater_than_six));
				} else if (verifyCode.length()<4) {
					showToast(getString(R.string.input_verifycode_txt));
				} else {
					doCheckVerifyCode(phone, psw, verifyCode);
				}
			}
		});
		

		verifyCodeRetrieveBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (NoDoubleClickUtils.isDoubleClick()) {
							return;
						}
						String phone = phoneEdit.getText().toString();
						if (phone.length()<=6) {
							showToast(getString(R.string.correct_phone_number));
						} else {
							doGetVerifyCode(phone);
						}
					}
				});
	}

	private static final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_COUNT:
				if (count > 0) {
					count--;
					verifyCodeRetrieveBtn.setText(String.format(reSendCountDown, count));
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, 1000);
					verifyCodeRetrieveBtn.setEnabled(false);
				} else {
					verifyCodeRetrieveBtn.setEnabled(true);
					verifyCodeRetrieveBtn.setText(R.string.get_again);
				}
				break;
			}
		}
	};

	private void gotoBind() {
		Intent intent = new Intent();
		intent.setClass(this, StartBindActivity.class);
		startActivity(intent);
		finish();
	}

	public String buildPhoneJson(String username) {
		String jsonData = null;
		try {
			JSONObject loginObject = new JSONObject();
			loginObject.put("username", username);
			loginObject.put("type", "phone");
			jsonData = loginObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	private void doRegister(final String phone, final String psw) {
		String jsonData;
		try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppRegisterReq);
			JSONObject loginObject = new JSONObject();
			loginObject.put("username", phone);
			loginObject.put("type", 1);
			loginObject.put("pwd", MD5Util.string2MD5(psw));
			loginObject.put("appid", Util.getAppId());
			baseJson.put("body", loginObject);
			jsonData = baseJson.toString();
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}

		showProgressDialog();
		HttpUtil.post(this, "http://service.vendor.example/cgi-bin/loginproxy.cgi", se, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] paramArrayOfHeader, byte[] responseBody) {
						dismissDialog();
						try {
							String str = new String(responseBody);
							HealthDayLog.i(TAG, "doRegister=success=" + str);
							JSONObject json = new JSONObject(str);
							int status = json.getInt("status");
							if (status == 0) {
								updateAccountInfo(phone, "phone");
								doLogin(phone, psw);
							} else if (status == Constants.Status.USER_IS_REGISTERED) {// 用户名已存在
								showToast(getString(R.string.already_register));
							} else if (status == Constants.Status.VERIFY_CODE_IS_WRONG) {// 验证码错误
								showToast(getString(R.string.verifycode_error));
							} else {
								handleStatus(status);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(getString(R.string.data_parsing_exception));
							updateAccountInfo(null, null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] arg1, byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						showToast(getString(R.string.network_connect_error_txt));
						updateAccountInfo(null, null);
						dismissDialog();
					}
				});
	}

	private void doLogin(final String phone, final String psw) {
		String jsonData;
		try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppLoginReq);
			JSONObject loginObject = new JSONObject();
			loginObject.put("username", phone);
			loginObject.put("type", 1);
			loginObject.put("pwd", MD5Util.string2MD5(psw));
			loginObject.put("appid", Util.getAppId());
			baseJson.put("body", loginObject);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "doLogin request built");
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}

		showProgressDialog();
		HttpUtil.post(this, "http://service.vendor.example/cgi-bin/loginproxy.cgi", se, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] paramArrayOfHeader, byte[] responseBody) {
						dismissDialog();
						try {
							String str = new String(responseBody);
							HealthDayLog.i(TAG, "doLogin response received");
							JSONObject json = new JSONObject(str);
							int status = json.getInt("status");

							if (status == 0) {
								JSONObject loginObject = json.getJSONObject("body");
								String token = loginObject.getString("token");
								int uid = loginObject.getInt("uid");
								// cache token

								Util.setPrefKeyValue("use_token", token);
								HealthDayApplication.token = token;

								Util.setPrefKeyValue("use_uid", uid);
								HealthDayApplication.uid = uid;

								String ip = loginObject.getString("serverip");
								Util.setPrefKeyValue("use_ip", ip);
								int serverport = loginObject.getInt("serverport");
								Util.setPrefKeyValue("use_port", serverport);
								PushService.serverip = ip;
								PushService.serverport = serverport;
								startService(new Intent(RegisterActivity.this, PushService.class));
								Util.URI_APP_SERVER = "http://" + Util.getPrefKeyValue("use_ip", "") + ":8089/cgi-bin/appproxy.cgi";
								Util.URI_FILE_SERVER = "http://" + Util.getPrefKeyValue("use_ip", "") + "/cgi-bin/putfile.cgi";

								updateAccountInfo(phone, "phone");
								gotoBind();
							} else {
								handleStatus(status);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(getString(R.string.data_parsing_exception));
							updateAccountInfo(null, null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] arg1, byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						showToast(getString(R.string.network_connect_error_txt));
						updateAccountInfo(null, null);
						dismissDialog();
					}
				});
	}

	private void doCheckVerifyCode(final String phone, final String psw, String verifyCode) {
		String jsonData;
		try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppCheckVerifyCodeReq);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phone", phone);
			jsonObject.put("verifycode", verifyCode);
			baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}

		showProgressDialog();
		HttpUtil.post(this, "http://service.vendor.example/cgi-bin/loginproxy.cgi", se, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] paramArrayOfHeader, byte[] responseBody) {
						dismissDialog();
						try {
							String str = new String(responseBody);
							JSONObject json = new JSONObject(str);
							int status = json.getInt("status");
							if (status == 0) {
								doRegister(phone, psw);
							} else {
								handleStatus(status);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(getString(R.string.data_parsing_exception));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] arg1, byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						showToast(getString(R.string.network_connect_error_txt));
						dismissDialog();
					}
				});
	}

	private void doGetVerifyCode(String phone) {
		String jsonData;
		try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetVerifyCodeReq);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phone", phone);
			baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}

		showProgressDialog();
		verifyCodeRetrieveBtn.setEnabled(false);
		HealthDayLog.e(TAG, se.toString());

		HttpUtil.post(this, "http://service.vendor.example/cgi-bin/loginproxy.cgi", se, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] paramArrayOfHeader, byte[] responseBody) {
						dismissDialog();
						try {
							String str = new String(responseBody);
							JSONObject json = new JSONObject(str);

							int status = json.getInt("status");
							if (status == 0) {
								successSendVerifyCode();
							} else {
								verifyCodeRetrieveBtn.setEnabled(true);
								handleStatus(status);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							verifyCodeRetrieveBtn.setEnabled(true);
							showToast(getString(R.string.data_parsing_exception));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] arg1, byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						showToast(getString(R.string.network_connect_error_txt));
						verifyCodeRetrieveBtn.setEnabled(true);
						dismissDialog();
					}
				});
	}

	private void successSendVerifyCode() {
		showToast(R.string.send_verifycode_already);
		verifyCodeRetrieveBtn.setEnabled(false);
		count = COUNT_SEC;
		verifyCodeRetrieveBtn.setText("" + count);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, 1000);
	}

	@Override
	protected void onDestroy() {
		if (verifyCodeRetrieveBtn != null && verifyCodeRetrieveBtn.getContext() == this) {
			mHandler.removeMessages(MSG_UPDATE_COUNT);
		}
		super.onDestroy();
	}

	private void updateAccountInfo(String id, String type) {
		Util.setPrefKeyValue("userid", id);
		Util.setPrefKeyValue("providerType", type);
	}
}
