/*
 * Binds a withdrawal account for the user. Type "1" is shown as an Alipay account. Any other type
 * first runs a WeChat authorization on a background thread to obtain an openid. The user enters
 * the account, an 11-digit phone number and an SMS code. Tapping add sends the code to
 * VerificationUtil for checking. Only when the server confirms it is the account posted as JSON
 * with the stored full name, phone, type, openid and status. ShareSDK callbacks reach the UI only
 * through mHandler, which dismisses the progress dialog, shows toasts and closes the screen on
 * cancel or error.
 */
package com.dortemex.guardiancloud.wallet;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPayAccountActivity extends BaseActivity implements OnClickListener, PlatformActionListener{
	private static final String TAG = "AddPayAccountActivity";
	
	private Dialog dialog;
	
	private TextView tv_full_name;
	private TextView tv_account_type_text;
	private EditText et_account_type;
	private EditText et_account_phone;
	private EditText et_code;
	private TextView tv_send_verification;
	
	private String type;
	/**
	 * Sent as the new account's status: "1" when PAY_ACCOUNT_NUM is 0 or missing, and "-1" when
	 * the user already has accounts.
	 */
	private String status = "1";
	private String accountId;
	private String fullName;
	
	/**
	 * Set by onComplete. For type "2", add is refused while this is null or empty.
	 */
	private String wxOpenId;
	
	private static final int MSG_WX_LOGIN_SUCCESS = 0;
	private static final int MSG_WX_LOGIN_ERROR = 1;
	private static final int MSG_WX_LOGIN_CANCEL = 2;
	private static final int MSG_WX_LOGIN_ACCESS = 3;
	
	private VerificationUtil verificationUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pay_account);
		
		ActionBar actionbar = getActionBar();	
		View header = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
		TextView tvTitle = (TextView) header.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText(R.string.my_account);
		ImageView btnBack=(ImageView) header.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar.setCustomView(header);
		// This second call replaces the first with full-size, centred layout parameters.
		actionbar.setCustomView(header,
				new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		
		tv_full_name = (TextView) findViewById(R.id.tv_full_name);
		tv_account_type_text = (TextView) findViewById(R.id.tv_account_type_text);
		
		et_account_type = (EditText) findViewById(R.id.et_account_type);
		et_account_phone = (EditText) findViewById(R.id.et_account_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		
		tv_send_verification = (TextView) findViewById(R.id.tv_send_verification);
		tv_send_verification.setOnClickListener(this);
		
		findViewById(R.id.tv_add).setOnClickListener(this);
		
		accountId = Util.getPrefKeyValue("userid", null);
		
		fullName = Util.getPrefKeyValue("ACCOUNT_REALNAME", null);
		// The screen closes when no real name is stored, because that name is both displayed and
		// sent with the account.
		if (TextUtils.isEmpty(fullName)) {
			finish();
		} else {
			tv_full_name.setText(fullName);
			verificationUtil = new VerificationUtil(this);
			
			// Both TYPE and PAY_ACCOUNT_NUM must be present, or the screen closes before any field
			// is set.
			if (getIntent().hasExtra("TYPE") == false || 
					getIntent().hasExtra("PAY_ACCOUNT_NUM") == false) {
				finish();
			} else {
				type = getIntent().getStringExtra("TYPE");
				int payAccountNum = getIntent().getIntExtra("PAY_ACCOUNT_NUM", 0);
				if (payAccountNum > 0) {
					status = "-1";
				} else {
					status = "1";
				}
				if (type.equals("1")) {
					tv_account_type_text.setText("支付宝账户");
				} else {
					tv_account_type_text.setText("微信账号");
					
					// The dialog is created only on this WeChat path. The login messages that
					// dismiss it come only from this path as well.
					dialog = ProgressDialog.show(this, "加載中...", "正在获取用户信息");
					
					new Thread() {
						public void run() {
							wechatLogin();
						};
					}.start();
					
				}
			}
		}
	}
	
	private void wechatLogin() {
		Platform weChat = ShareSDK.getPlatform(AddPayAccountActivity.this, Wechat.NAME);
		// An invalid WeChat client is only logged, and the authorization still proceeds.
		if (!weChat.isClientValid()) {
			HealthDayLog.e(TAG, "wechat.isClientValid()?:" + weChat.isClientValid());
		}
		
		weChat.setPlatformActionListener(AddPayAccountActivity.this);
		weChat.SSOSetting(false);
		// 获取微信用户信息
		weChat.showUser(null);
		// If the platform already holds a token, a toast is queued saying authorization succeeded.
		// That message does not dismiss the dialog.
		String access = weChat.getDb().getToken();
		if(access != null) {
			mHandler.obtainMessage(MSG_WX_LOGIN_ACCESS).sendToTarget();
		}
	}
	
	/**
	 * 微信授权失败回调，错误原因交给主线程处理.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {		
		HealthDayLog.i(TAG, t.getMessage());
		
		// The error text travels in msg.obj and is appended to the failure toast.
		mHandler.obtainMessage(MSG_WX_LOGIN_ERROR, t.getMessage()).sendToTarget();
	}
	/**
	 * 微信授权成功回调，记录openid，提示交给主线程处理.
	 */
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		PlatformDb platDB = plat.getDb();
		platDB.exportData();
		// The platform's user id is kept as the WeChat openid that is later sent as the account's
		// remark.
		wxOpenId = platDB.getUserId();
		
		HealthDayLog.i(TAG, "wxOpenId: " + wxOpenId);
		
		mHandler.obtainMessage(MSG_WX_LOGIN_SUCCESS).sendToTarget();
	}
	/**
	 * 取消授权回调
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		//用户授权取消的消息
		mHandler.obtainMessage(MSG_WX_LOGIN_CANCEL).sendToTarget();
		
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there no
	 * matter which thread posted the message. Cancel and error close the screen, while success
	 * keeps it open for entering the account.
	 */
	private Handler mHandler = new Handler(){
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WX_LOGIN_SUCCESS:
			dialog.dismiss();
			showToast("微信登录成功！");
			break;
		case MSG_WX_LOGIN_CANCEL:
			dialog.dismiss();
			showToast("用户取消微信登录授权");
			finish();
			break;
		case MSG_WX_LOGIN_ERROR:
			dialog.dismiss();
			showToast("微信登录失败！" + (String)msg.obj);
			finish();
			break;
		case MSG_WX_LOGIN_ACCESS:
			showToast("用户授权成功");
			break;
		}
	};
	};
	
	private void sendVerification(final String phone) {
		HealthDayLog.i(TAG, "sendVerification()");
		
		verificationUtil.sendVerification(phone, type, new VerificationUtil.CallBack() {
			
			@Override
			public void onSuccess(byte[] responseBody) {
				String response = new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess===="+response);
				// This local status shadows the field, so the account status chosen in onCreate is
				// not affected.
				String status;
				try {
					JSONObject jsInfo = new JSONObject(new String(responseBody));
					status = jsInfo.getString("status");
					// Only status "1" informs the user. Other statuses are only logged, and
					// onFailure does nothing.
					if("1".equals(status)) {
						showToast("验证码已发送");
						HealthDayLog.i(TAG, "==sendVerification==== 验证码已发送 status="+status);
					} else {
						HealthDayLog.i(TAG, "==sendVerification==== 验证码发送失败 status="+status);
					}
				} catch (Exception e1) {
					HealthDayLog.e(TAG, "========e1==="+e1.toString());
					showToast(R.string.data_parsing_exception);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				
			}
		});
		
	}
	
	private void verification(final String phone, String codeText, final String account) {
		HealthDayLog.i(TAG, "sendVerification()");
		
		verificationUtil.verification(phone, type, codeText, new VerificationUtil.CallBack() {
			
			@Override
			public void onSuccess(byte[] responseBody) {
				String response = new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess===="+response);
				String status;
				try {
					JSONObject jsInfo = new JSONObject(new String(responseBody));
					// A missing top-level status throws and lands in the catch. Otherwise it is
					// overwritten by body.status, which alone decides whether the account is
					// added.
					status = jsInfo.getString("status");
					status = jsInfo.getJSONObject("body").getString("status");
					if("1".equals(status)) {
						addPayAccount(phone, account);
					} else {
						showToast(R.string.verify_code_error);
					}
				} catch (Exception e1) {
					HealthDayLog.e(TAG, "========e1==="+e1.toString());
					showToast(R.string.data_parsing_exception);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				
			}
		});
		
	}
	
	private void addPayAccount(String phone, String account) {
		String params = null;
		try {
			// The base request JSON comes from HealthDayApplication, and the account data is
			// attached to it under "body".
			JSONObject jParams = HealthDayApplication.getMallBaseJson(12345);
			JSONObject temp = new JSONObject();
			temp.put("pay_account", account);
			temp.put("pay_account_type", type);
			temp.put("pay_account_fullname", fullName);
			temp.put("pay_account_phone", phone);
			// Alipay accounts send an empty remark, and other types send the WeChat openid.
			temp.put("remark", type.equals("1") ? "" : wxOpenId);
			temp.put("status", status);
			
			jParams.put("body", temp);
			
			params = jParams.toString();
			HealthDayLog.e(TAG, "==make addPayAccount param ==>"+params);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		
		StringEntity se = null;
		try {
			se = new StringEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		
		HttpUtil.post(
				AddPayAccountActivity.this, 
				"https://api.example/mall/apk/m1/addpayaccont.php", 
				se, 
				"application/json", 
				new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess===="+response);
				String status;
				try {
					JSONObject jsInfo = new JSONObject(new String(responseBody));
					status = jsInfo.getString("status");
					// Status "1" closes the screen and "0" shows a failure toast. Any other value
					// produces no feedback.
					if("1".equals(status)) {
						showToast("添加成功");
						finish();
					}else if("0".equals(status)) {
						showToast("添加失败");
					}
				} catch (Exception e1) {
					HealthDayLog.e(TAG, "========e1==="+e1.toString());
					showToast(R.string.data_parsing_exception);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="+error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		// The phone is read for both buttons. On add it is passed on without the 11-character
		// check.
		String phone = et_account_phone.getText().toString();
		switch (v.getId()) {
		case R.id.tv_send_verification:
			// Only the length is checked, so any 11 characters pass, including non-digits.
			if(phone == null || phone.length() != 11) {
				showToast("请输入正确的手机号");
			} else {
				sendVerification(phone);	
			}
			break;
		case R.id.tv_add:
			// The openid check runs first, then the code, then the account name. Each failure
			// shows a toast and stops.
			if (type.equals("2") && (wxOpenId == null || wxOpenId.length() == 0)) {
				showToast("微信登录失败，请重新进入该页面");
				return;
			}
			String codeText = et_code.getText().toString();
			if(codeText == null || codeText.length() == 0) {
				showToast(R.string.input_verifycode_txt);
			} else {
				String account = et_account_type.getText().toString();
				if (account == null || account.length() == 0) {
					showToast(type.equals("1") ? "请输入支付宝账号名" : "请输入微信账号");
					return;
				}
				
				verification(phone, codeText, account);					
			}
			break;
		default:
			break;
		}
	}

}
