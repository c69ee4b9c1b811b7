/*
 * Shows and manages the user's two withdrawal payout slots, type "1" (alipay) and type "2"
 * (wxpay), each shown on screen with at most one account. Every resume calls getPayAccounts, which
 * posts to the backend and fills alipayAccount and wxpayAccount from the reply. It then sends
 * MSG_UPDATE_UI so mHandler redraws the rows. Tapping an empty slot checks the real-name
 * preference, requests a verification code for the user id and opens a code dialog; a correct code
 * launches AddPayAccountActivity. Long-pressing a filled slot deletes its account, and checking a
 * slot's box marks it default after a 1.5 second debounce; both end in a refresh.
 */
package com.dortemex.guardiancloud.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.activity.InputAccountDetailsActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletSettingActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "WalletSettingActivity";
	/**
	 * The verification-code dialog, stored by showVerificationDialog so that verification can
	 * dismiss it once the code is accepted.
	 */
	private Dialog mDialog;
	private View rl_alipay;
	private TextView tv_add_alipay;
	private View rl_wxpay;
	private TextView tv_add_wxpay;
	private View rl_alipay_account;
	private TextView tv_alipay_account;
	private TextView tv_alipay_phone;
	private CheckBox cb_alipay;
	private View rl_wxpay_account;
	private TextView tv_wxpay_account;
	private TextView tv_wxpay_phone;
	private CheckBox cb_wxpay;
	private String accountId;
	private VerificationUtil verificationUtil;
	/**
	 * Set only by getPayAccounts from list entries whose pay_account_type is "1"; null means the
	 * slot is empty, and the click, long-click and redraw code all branch on that.
	 */
	private PayAccount alipayAccount;
	/**
	 * Same as alipayAccount, for entries whose type is "2".
	 */
	private PayAccount wxpayAccount;
	/**
	 * Number of list entries in the last successful fetch, including entries of types other than
	 * "1" and "2"; passed on as PAY_ACCOUNT_NUM.
	 */
	private int payAccountNum;
	private static final int MSG_UPDATE_UI = 0;
	private static final int MSG_SET_DEFAULT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_setting);
		View ab = initActionbar(R.layout.custom_actionbar_layout);
		TextView title = (TextView)ab.findViewById(R.id.custom_actionbar_title);
		title.setText(R.string.my_account);
		ImageView btnBack = (ImageView)ab.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rl_alipay = findViewById(R.id.rl_alipay);
		tv_add_alipay = (TextView)findViewById(R.id.tv_add_alipay);
		rl_alipay_account = findViewById(R.id.rl_alipay_account);
		tv_alipay_account = (TextView)findViewById(R.id.tv_alipay_account);
		tv_alipay_phone =  (TextView)findViewById(R.id.tv_alipay_phone);
		cb_alipay = (CheckBox)findViewById(R.id.cb_alipay);
		
		rl_wxpay = findViewById(R.id.rl_wxpay);
		tv_add_wxpay = (TextView)findViewById(R.id.tv_add_wxpay);
		rl_wxpay_account = findViewById(R.id.rl_wxpay_account);
		tv_wxpay_account = (TextView)findViewById(R.id.tv_wxpay_account);
		tv_wxpay_phone = (TextView)findViewById(R.id.tv_wxpay_phone);
		cb_wxpay = (CheckBox)findViewById(R.id.cb_wxpay);
		
		rl_alipay.setOnClickListener(this);
		rl_wxpay.setOnClickListener(this);
		
		rl_alipay.setOnLongClickListener(this);
		rl_wxpay.setOnLongClickListener(this);
		
		cb_alipay.setOnCheckedChangeListener(this);
		cb_wxpay.setOnCheckedChangeListener(this);
		
		findViewById(R.id.tv_explain).setOnClickListener(this);

		// User id from preferences, possibly null. The code is sent for this id and it appears in
		// the dialog message; it is not a payout account.
		accountId = Util.getPrefKeyValue("userid", null);
		verificationUtil = new VerificationUtil(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume picks up an account added in AddPayAccountActivity once the
		// user comes back.
		getPayAccounts();
	}
	
	/**
	 * Requests a code through VerificationUtil. The success callback only logs the reply's status,
	 * and a network failure is ignored.
	 */
	private void sendVerification(String account, String payAccountType) {
		HealthDayLog.i(TAG, "sendVerification()");
		verificationUtil.sendVerification(account, payAccountType, new VerificationUtil.CallBack() {
			@Override
			public void onSuccess(byte[] responseBody) {
				String json = new String(responseBody);
				HealthDayLog.i(TAG, "sendVerification==onSuccess===="+json);
				try {
					String status = new JSONObject(new String(responseBody)).getString("status");
					if("1".equals(status)) {
						HealthDayLog.i(TAG, "==sendVerification==== 验证码已发送 status="+status);
					}else{
						HealthDayLog.i(TAG, "==sendVerification==== 验证码发送失败 status="+status);
					}
				}catch(Exception e1) {
					HealthDayLog.e(TAG, "========e1==="+e1.toString());
					showToast(R.string.data_parsing_exception);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				
			}
		});
		
		// The dialog opens at once, without waiting for the send request, so the user can type a
		// code even if sending failed.
		showVerificationDialog(account, payAccountType);
	}
	
	/**
	 * Submits the typed code. On "1" the dialog closes and AddPayAccountActivity starts with the
	 * slot type and the current account count. Any other status toasts a wrong-code error, and an
	 * unparsable reply toasts a parsing error.
	 */
	private void verification(final String account, final String payAccountType, String verifyCode) {
		HealthDayLog.i(TAG, "verification()");
		verificationUtil.verification(account, payAccountType, verifyCode, new VerificationUtil.CallBack() {
			@Override
			public void onSuccess(byte[] responseBody) {
				String json = new String(responseBody);
				HealthDayLog.i(TAG, "verification==onSuccess===="+json);
				try {
					JSONObject resp = new JSONObject(new String(responseBody));
					String status = resp.getString("status");
					JSONObject body = resp.getJSONObject("body");
					// Overwrites the top-level status, so only body.status decides the outcome; a
					// reply without body throws into the catch and is treated as a parse error.
					status = body.getString("status");
					if("1".equals(status)) {
						mDialog.dismiss();
						Intent intent = new Intent(mContext, AddPayAccountActivity.class);
						intent.putExtra("TYPE", payAccountType);
						intent.putExtra("PAY_ACCOUNT_NUM", payAccountNum);
						startActivity(intent);
					}else{
						showToast(R.string.verify_code_error);
					}
				}catch(Exception e1) {
					HealthDayLog.e(TAG, "========e1==="+e1.toString());
					showToast(R.string.data_parsing_exception);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				
			}
		});
	}

	/**
	 * Clears both slots and the count before posting, so the fields never mix two fetches. On a
	 * "1" status each list entry becomes a PayAccount, and an entry of type "1" or "2" replaces
	 * any earlier one of the same type. For example, with two type-"1" entries the later one is
	 * shown. On a network failure no redraw is sent, so the rows keep old data while both fields
	 * stay null.
	 */
	private void getPayAccounts() {
		alipayAccount = null;
		wxpayAccount = null;
		// A queued default request reads alipayAccount or wxpayAccount when it runs, and those are
		// nulled just above until the reply arrives, so that request is dropped here.
		mHandler.removeMessages(MSG_SET_DEFAULT);
		payAccountNum = 0;
		String jsonData = "";
		JSONObject head = null;
		try {
			head = HealthDayApplication.getMallBaseJson(12345);
			head.put("body", "");
			jsonData = head.toString();
			HealthDayLog.i(TAG, "getPayAccounts() jsonData="+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		// 获取支付账户
		String url = "http://backend.example/mall/apk/m1/getpayaccont.php";
		HttpUtil.post(this, url, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				HealthDayLog.i(TAG, "getPayAccounts==onSuccess===="+json);
				try {
					JSONObject body = new JSONObject(new String(responseBody)).getJSONObject("body");
					String status = body.getString("status");
					if("1".equals(status)) {
						JSONArray array = body.getJSONArray("list");
						for(int i=0; i<array.length(); i++) {
							JSONObject temp = array.getJSONObject(i);
							PayAccount payAccount = new PayAccount();
							payAccount.pay_account = temp.getString("pay_account");
							payAccount.pay_account_type = temp.getString("pay_account_type");
							payAccount.pay_account_fullname = temp.getString("pay_account_fullname");
							payAccount.pay_account_phone = temp.getString("pay_account_phone");
							payAccount.remark = temp.getString("remark");
							payAccount.status = temp.getString("status");
							if("1".equals(payAccount.pay_account_type)) {
								alipayAccount = payAccount;
							}else if("2".equals(payAccount.pay_account_type)) {
								wxpayAccount = payAccount;
							}
							// Counted for every entry, whatever its type.
							payAccountNum++;
						}
					}else if("0".equals(status)) {
						showToast("暂无支付账户");
					}
				}catch(Exception e1) {
					HealthDayLog.e(TAG, "========e1==="+e1.toString());
					showToast(R.string.data_parsing_exception);
				}
				
				// Sent outside the try, so a failed parse or a "0" status still redraws, showing
				// both slots as empty.
				mHandler.sendEmptyMessage(MSG_UPDATE_UI);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="+error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}
	
	/**
	 * The code field accepts digits only, and the dialog cannot be dismissed by back or an outside
	 * touch, only by its buttons.
	 */
	private void showVerificationDialog(final String account, final String payAccountType) {
		final EditText et = new EditText(this);
		et.setHint(R.string.input_verifycode_txt);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.input_verifycode_txt)
			.setMessage(String.format(getString(R.string.input_verifycode_tip_txt), accountId))
			.setView(et)
			.setCancelable(false)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String verifyCode = et.getText().toString();
					// An empty entry only toasts the prompt. Builder buttons close the dialog
					// after the click, so the user must tap the slot again, which sends a new
					// code.
					if(verifyCode!=null && verifyCode.length()>0) {
						verification(account, payAccountType, verifyCode);
					}else{
						showToast(R.string.input_verifycode_txt);
					}
				}
			})
			.setNegativeButton(R.string.cancel, null);
		// Keeps the shown dialog so verification can dismiss it on success.
		mDialog = builder.show();
	}
	
	/**
	 * Posts the account and its type inside body. Unlike the fetch, success is read from the
	 * top-level status. Only "1" triggers a refresh; any other status toasts a failure and leaves
	 * the screen unchanged.
	 */
	private void delPayAccount(String account, String payAccountType) {
		String jsonData = "";
		JSONObject head = null;
		try {
			head = HealthDayApplication.getMallBaseJson(12345);
			JSONObject body = new JSONObject();
			body.put("pay_account", account);
			body.put("pay_account_type", payAccountType);
			head.put("body", body);
			jsonData = head.toString();
			HealthDayLog.e(TAG, "==delPayAccount==>"+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		// 删除支付账户
		String url = "http://backend.example/mall/apk/m1/delpayaccont.php";
		HttpUtil.post(this, url, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess===="+json);
				try {
					String status = new JSONObject(new String(responseBody)).getString("status");
					if("1".equals(status)) {
						getPayAccounts();
					}else{
						showToast("账户删除失败");
					}
				}catch(Exception e1) {
					HealthDayLog.e(TAG, "========e1==="+e1.toString());
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="+error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}
	
	/**
	 * Shows the account string as the message; OK closes the dialog and starts the delete.
	 */
	private void showDelDialog(final PayAccount payAccount) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确认删除该账户吗？");
		builder.setMessage(payAccount.pay_account);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				delPayAccount(payAccount.pay_account, payAccount.pay_account_type);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	/**
	 * Uses the same request shape as delPayAccount. The refresh runs whether or not the server
	 * accepted the change, so after a rejection the checkboxes return to each account's server
	 * status.
	 */
	private void setDefaultPayAccount(String account, String payAccountType) {
		String jsonData = "";
		JSONObject head = null;
		try {
			head = HealthDayApplication.getMallBaseJson(12345);
			JSONObject body = new JSONObject();
			body.put("pay_account", account);
			body.put("pay_account_type", payAccountType);
			head.put("body", body);
			jsonData = head.toString();
			HealthDayLog.e(TAG, "==setDefaultPayAccount==>"+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		// 设置默认支付账户
		String url = "http://backend.example/mall/apk/m1/setdefaultpayaccont.php";
		HttpUtil.post(this, url, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess===="+json);
				try {
					String status = new JSONObject(new String(responseBody)).getString("status");
					if(!"1".equals(status)) {
						showToast("设置默认账户失败");
					}
					getPayAccounts();
				}catch(Exception e1) {
					HealthDayLog.e(TAG, "========e1==="+e1.toString());
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="+error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * Tapping a slot that already holds an account does nothing. An empty slot first needs a
	 * non-empty real name; without one, showTipDialog offers the profile screen.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.rl_alipay) {
			//用户已经添加了支付宝账户
			if(alipayAccount!=null) {
				
			}else{
				//没有支付宝账户则添加
				if(!isHasRealName()) {
					//未完善个人资料，则提示
					showTipDialog();
				}else{
					// The code is requested for the user id, with "1" selecting the alipay slot
					// type.
					sendVerification(accountId, "1");
				}
			}
		}else if(id == R.id.rl_wxpay) {
			// The install check comes first, so without the WeChat app the type "2" slot can
			// neither be added nor reach the real-name check.
			IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			boolean isInstall = msgApi.isWXAppInstalled();
			if(!isInstall) {
				showToast("检测到微信未安装,请先安装微信");
			}else{
				//用户已经添加了微信账户
				if(wxpayAccount!=null) {
					
				}else{
					//没有微信账户则添加
					if(!isHasRealName()) {
						//未完善个人资料，则提示
						showTipDialog();
					}else{
						sendVerification(accountId, "2");
					}
				}
			}
		}else if(id == R.id.tv_explain) {
			// Opens the help page for adding payout accounts, with its URL and title passed as
			// extras.
			Intent intent = new Intent(this, ShowHtmlActivity.class);
	    	intent.putExtra("URL", "http://backend.example/appx/withdraw_account_add_declare.html");
	    	intent.putExtra("TITLE", "账户常见问题说明");
	    	startActivity(intent);
		}
	}
	
	private void showTipDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.prompt_by_server)
				.setMessage(R.string.info_is_not_completed).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(WalletSettingActivity.this, InputAccountDetailsActivity.class));
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * A real name counts as present when the ACCOUNT_REALNAME preference is non-null and
	 * non-empty.
	 */
	private boolean isHasRealName() {
		return !TextUtils.isEmpty(Util.getPrefKeyValue("ACCOUNT_REALNAME", null));
	}
	
	/**
	 * A long press only acts on a filled slot, where it opens the delete confirmation.
	 */
	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		if(id == R.id.rl_alipay) {
			//用户已经添加了支付宝账户
			if(alipayAccount!=null) {
				showDelDialog(alipayAccount);
			}
		}else if(id == R.id.rl_wxpay) {
			//用户已经添加了微信账户
			if(wxpayAccount!=null) {
				showDelDialog(wxpayAccount);
			}
		}
		// Returning false leaves the long press unconsumed, so releasing the finger can still
		// deliver onClick, which does nothing for a filled alipay slot.
		return false;
	}

	/**
	 * Keeps the two boxes mutually exclusive. The newly checked box is disabled so a tap cannot
	 * uncheck it, and the other box is re-enabled and unchecked; that re-enters here with
	 * isChecked false and does nothing. Removing any queued MSG_SET_DEFAULT before queuing a new
	 * one debounces the choice. For example, checking alipay and then wxpay 1 s later sends only
	 * the wxpay request, 1.5 s after the second tap.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if(id == R.id.cb_alipay) {
			if(isChecked) {
				cb_alipay.setEnabled(false);
				cb_wxpay.setEnabled(true);
				cb_wxpay.setChecked(false);
				mHandler.removeMessages(MSG_SET_DEFAULT);
				// arg1 carries the checkbox id so the handler knows which slot to send.
				mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_SET_DEFAULT, R.id.cb_alipay, 0), 1500);
			}
		}else if(id == R.id.cb_wxpay) {
			if(isChecked) {
				cb_alipay.setEnabled(true);
				cb_wxpay.setEnabled(false);
				cb_alipay.setChecked(false);
				mHandler.removeMessages(MSG_SET_DEFAULT);
				mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_SET_DEFAULT, R.id.cb_wxpay, 0), 1500);
			}
		}
	}
	
	/**
	 * Built with the default constructor, so it runs on the looper of the thread that creates the
	 * activity. Redraws and delayed default requests both pass through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_UI:
				if(alipayAccount==null) {
					tv_add_alipay.setVisibility(View.VISIBLE);
					rl_alipay_account.setVisibility(View.GONE);
				}else{
					tv_add_alipay.setVisibility(View.GONE);
					rl_alipay_account.setVisibility(View.VISIBLE);
					
					tv_alipay_account.setText(alipayAccount.pay_account);
					tv_alipay_phone.setText(alipayAccount.pay_account_phone);
					// setChecked calls onCheckedChanged only when the state changes, so a redraw
					// that newly checks a box also disables it and queues a default request for
					// that account 1.5 s later.
					cb_alipay.setChecked("1".equals(alipayAccount.status));
				}
				
				if(wxpayAccount==null) {
					tv_add_wxpay.setVisibility(View.VISIBLE);
					rl_wxpay_account.setVisibility(View.GONE);
				}else{
					tv_add_wxpay.setVisibility(View.GONE);
					rl_wxpay_account.setVisibility(View.VISIBLE);
					
					tv_wxpay_account.setText(wxpayAccount.pay_account);
					tv_wxpay_phone.setText(wxpayAccount.pay_account_phone);
					cb_wxpay.setChecked("1".equals(wxpayAccount.status));
				}
				break;
			case MSG_SET_DEFAULT:
				// Reads the account fields when the message runs, not at the tap, so it uses
				// whatever the latest fetch stored.
				if(msg.arg1 == R.id.cb_alipay) {
					setDefaultPayAccount(alipayAccount.pay_account, alipayAccount.pay_account_type);
				}else if(msg.arg1 == R.id.cb_wxpay) {
					setDefaultPayAccount(wxpayAccount.pay_account, wxpayAccount.pay_account_type);
				}
				break;
			default:
				break;
			}

		}
	};
}
