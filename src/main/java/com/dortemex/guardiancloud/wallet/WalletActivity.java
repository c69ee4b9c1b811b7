/*
 * Shows the user's wallet balance and runs two money flows against the mall server: recharge and
 * withdrawal. Each server call wraps a small JSON body inside the base JSON from
 * HealthDayApplication.getMallBaseJson. It posts that JSON asynchronously through HttpUtil, and
 * anonymous response handlers update the shared fields and views. onCreate requests the notify URL
 * once, while onResume refreshes the balance and the payout accounts, so returning from the
 * settings screen reloads them. Recharge is a chain: recharge creates an order, then
 * setupAlipayOrder hands it to PayDemoActivity or setupWxpayOrder feeds gotoWxPay, with one
 * progressDialog field spanning the chain.
 */
package com.dortemex.guardiancloud.wallet;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HealthStoreActivity;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.pay.PayDemoActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for setting concatenated text on a TextView, as getBalance does with
 * the currency sign and formatted amount.
 */
@SuppressLint("SetTextI18n")
public class WalletActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "WalletActivity";
	/**
	 * Internal selectors passed from the recharge dialog buttons to recharge and read back in its
	 * success handler; they are not the server's account type codes, which are the strings "1" and
	 * "2".
	 */
	private static final int TYPE_ALIPAY = 0;
	private static final int TYPE_WXPAY = 1;

	private TextView tv_balance;
	/**
	 * Held as fields so callbacks can close them: recharge dismisses rechargeDialog once input is
	 * valid, and the withdrawal handlers dismiss toCashDialog on any response.
	 */
	private Dialog rechargeDialog, toCashDialog;
	/**
	 * Reassigned by each recharge or withdrawal; the handlers and onPause dismiss whichever was
	 * shown last.
	 */
	private ProgressDialog progressDialog;
	private String accountId;
	/**
	 * Filled only by a successful getNotify response; recharge is refused while it is null or
	 * empty, and the TYPE_ALIPAY path passes it to PayDemoActivity.
	 */
	private String notifyUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);

		ActionBar actionBar = getActionBar();
		View view = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
		TextView title = (TextView) view.findViewById(R.id.custom_actionbar_title);
		title.setText(R.string.my_wallet);
		ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView custom_actionbar_img_menu = (ImageView) view.findViewById(R.id.custom_actionbar_img_menu);
		custom_actionbar_img_menu.setImageResource(R.drawable.wallet_setting);
		custom_actionbar_img_menu.setVisibility(View.VISIBLE);
		custom_actionbar_img_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Payout accounts added in WalletSettingActivity appear here after onResume
				// reloads them.
				Intent intent = new Intent(mContext, WalletSettingActivity.class);
				startActivity(intent);
			}
		});
		actionBar.setCustomView(view);
		// The second call replaces the first with MATCH_PARENT params so the custom bar fills the
		// action bar, and DISPLAY_SHOW_CUSTOM alone hides the default title and home icon.
		actionBar.setCustomView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		tv_balance = (TextView) findViewById(R.id.tv_balance);
		findViewById(R.id.ll_to_cash).setOnClickListener(this);
		findViewById(R.id.ll_rechrage).setOnClickListener(this);
		findViewById(R.id.ll_fund_detail).setOnClickListener(this);
		findViewById(R.id.ll_exchange).setOnClickListener(this);
		findViewById(R.id.tv_faq).setOnClickListener(this);

		accountId = Util.getPrefKeyValue("userid", null);

		// Runs once per creation; the recharge button stays unusable until this response sets
		// notifyUrl.
		getNotify();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.ll_to_cash) {

			// Both are null until the getPayAccounts reply arrives, and that method clears them
			// before each request. A tap during the refresh therefore also lands here and opens
			// the settings screen.
			if (alipayAccount == null && wxpayAccount == null) {
				showToast("暂无支付账户，请添加后操作");
				Intent intent = new Intent(mContext, WalletSettingActivity.class);
				startActivity(intent);
			} else {
				showToCashDialog();
			}

		} else if (vid == R.id.ll_rechrage) {
			// notifyUrl is loaded asynchronously by getNotify, so an early tap or a failed load
			// shows an error toast instead of the dialog.
			if (notifyUrl == null || notifyUrl.length() == 0) {
				HealthDayLog.i(TAG, "notifyUrl == null || notifyUrl.length() == 0");
				showToast("页面错误，请重新进入");
			} else
				showRechargeDialog();
		} else if (vid == R.id.ll_fund_detail) {
			Intent intent = new Intent(this, FundDetailsActivity.class);
			startActivity(intent);
		} else if (vid == R.id.ll_exchange) {
			Intent intent = new Intent(this, HealthStoreActivity.class);
			startActivity(intent);
		} else if (vid == R.id.tv_faq) {
			Intent intent = new Intent(this, ShowHtmlActivity.class);
			// Opens a fixed help page in ShowHtmlActivity, which takes the page address and title
			// as the URL and TITLE extras.
			intent.putExtra("URL", "http://service.vendor.example/appx/wallet_FAQ.html");
			intent.putExtra("TITLE", "常见问题");
			startActivity(intent);
		}
	}

	private void showRechargeDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_recharge, null);
		final EditText et_money = (EditText) view.findViewById(R.id.et_money);
		// Keeps at most two digits after the decimal point. Typing "." into an empty field yields
		// "0.". With dest "12.34" the part from the dot is ".34", length 3, so an insertion at
		// dstart 5 (after the dot) is replaced by nothing, while one at dstart 1 (before the dot)
		// is kept. Returning null accepts the input unchanged, and deletions still apply because
		// only the inserted text is replaced.
		et_money.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {

				if (source.equals(".") && dest.toString().length() == 0) {
					return "0.";
				}
				if (dest.toString().contains(".")) {
					int index = dest.toString().indexOf(".");
					String tempStr = dest.toString().substring(index);
					if (tempStr.length() == 3 && dstart > index) {
						return "";
					}
				}
				return null;
			}
		} });
		view.findViewById(R.id.tv_alipay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recharge(et_money.getText().toString(), TYPE_ALIPAY);
			}
		});
		view.findViewById(R.id.tv_wxpay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks that the WeChat app is installed before any order is created; if it is
				// not, the dialog closes and no request is sent.
				IWXAPI api = WXAPIFactory.createWXAPI(WalletActivity.this, "YOUR_WECHAT_APP_ID");
				boolean isValid = api.isWXAppInstalled();
				if (!isValid) {
					showToast("检测到微信未安装,请先安装微信");
					rechargeDialog.dismiss();
				} else {
					recharge(et_money.getText().toString(), TYPE_WXPAY);
				}

			}
		});

		// Rebuilt on every tap, so each opening gets a fresh empty amount field; touches outside
		// cannot cancel it.
		rechargeDialog = new AlertDialog.Builder(this).setTitle("充值").setView(view).create();
		rechargeDialog.setCanceledOnTouchOutside(false);
		rechargeDialog.show();
	}

	// 生成充值订单
	private void recharge(String money, final int payType) {
		// Empty input and zero are rejected while the dialog stays open. "0.00" parses to 0 and is
		// refused, and the filter keeps nonzero amounts below 0.01 from being typed.
		if (TextUtils.isEmpty(money)) {
			showToast("请输入金额");
			return;
		}
		// Captured as final so the success handler can pass it to setupAlipayOrder as ORDERPRICE;
		// the server itself receives the original string.
		final float moneyf = Float.valueOf(money);
		if (moneyf == 0) {
			showToast("输入的金额必须大于0.01元");
			return;
		}
		// The recharge dialog closes only after validation passes. The progress dialog then stays
		// up across the order chain until a handler or onPause dismisses it.
		rechargeDialog.dismiss();
		progressDialog = ProgressDialog.show(mContext, "", "加载中...");
		HealthDayLog.i(TAG, "myAssetsRequest()");

		// 生成json格式数据
		JSONObject baseJson;
		String jsonData = null;
		try {
			// The request is the base JSON with "body" set to an object holding the amount string,
			// e.g. {"money":"12.50"}.
			baseJson = HealthDayApplication.getMallBaseJson(12345);
			JSONObject jo = new JSONObject();
			jo.put("money", money);
			baseJson.put("body", jo);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "==recharge==>" + jsonData);
		} catch (JSONException je) {
			HealthDayLog.e(TAG, je.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(this, "http://service.vendor.example/mall/apk/m1/recharge.php", se, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess====" + result);

				String order_sn;
				try {
					// The order number is read from body.order_sn. A missing key or a non-JSON
					// reply goes to the catch, which closes the progress dialog and shows a
					// parsing error.
					order_sn = new JSONObject(new String(responseBody)).getJSONObject("body").getString("order_sn");
					HealthDayLog.i(TAG, "===order_sn===" + order_sn);
					// payType picks the second request, and the progress dialog is left open for
					// it.
					if (payType == TYPE_ALIPAY)
						setupAlipayOrder(order_sn, moneyf);
					else if (payType == TYPE_WXPAY)
						setupWxpayOrder(order_sn);
				} catch (Exception e1) {
					HealthDayLog.e(TAG, "========e1===" + e1.toString());
					progressDialog.dismiss();
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				HealthDayLog.i(TAG, "==onFailure====" + error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * Second step of the TYPE_ALIPAY recharge: sends the order number from recharge and, on
	 * top-level status "1", opens PayDemoActivity with body.alipay_orderid, the fixed product
	 * name, the amount and notifyUrl. The progress dialog stays open on that path; onPause closes
	 * it once PayDemoActivity covers this screen. Status "0" only closes the dialog and logs; any
	 * other status leaves it showing.
	 */
	private void setupAlipayOrder(final String order_sn, final float money) {
		HealthDayLog.i(TAG, "setupAlipayOrder()");
		JSONObject baseJson;
		String jsonData = null;
		try {
			baseJson = HealthDayApplication.getMallBaseJson(12345);
			JSONObject jo = new JSONObject();
			jo.put("order_sn", order_sn);
			baseJson.put("body", jo);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "==setupAlipayOrder==>" + jsonData);
		} catch (JSONException je) {
			HealthDayLog.e(TAG, je.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		HttpUtil.post(this, "http://service.vendor.example/mall/apk/m1/alipayorder.php", se, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess====" + result);

				String alipay_orderid;
				String productname = "充值";
				try {
					JSONObject jso = new JSONObject(new String(responseBody));
					JSONObject jsoBody = jso.getJSONObject("body");
					// Status is read from the top level here, while the WeChat and withdrawal
					// replies carry it inside body. body must still be present even for status
					// "0", because it is fetched first.
					String status = jso.getString("status");
					if ("1".equals(status)) {
						alipay_orderid = jsoBody.getString("alipay_orderid");
						HealthDayLog.i(TAG, "===alipay_orderid===" + alipay_orderid);
						// 跳转到支付宝
						Intent intent = new Intent();
						intent.setClass(mContext, PayDemoActivity.class);
						intent.putExtra("PRODUCT", productname);
						intent.putExtra("ORDERID", alipay_orderid);
						intent.putExtra("ORDERID", alipay_orderid);
						intent.putExtra("ORDERPRICE", money);
						intent.putExtra("NOTIFY_URL", notifyUrl);
						startActivity(intent);
					} else if ("0".equals(status)) {
						progressDialog.dismiss();
						HealthDayLog.i(TAG, "订单不存在");
					}
				} catch (Exception e1) {
					HealthDayLog.e(TAG, "========e1===" + e1.toString());
					progressDialog.dismiss();
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure====" + error.toString());
				progressDialog.dismiss();
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * Second step of the WeChat recharge: posts the order number and, when body.status is "1",
	 * reads the five payment fields from body and passes them unchanged to gotoWxPay. Status "0"
	 * closes the progress dialog and logs only.
	 */
	private void setupWxpayOrder(final String order_sn) {
		HealthDayLog.i(TAG, "setupWxpayOrder()");
		JSONObject baseJson;
		String jsonData = null;
		try {
			baseJson = HealthDayApplication.getMallBaseJson(12345);
			JSONObject jo = new JSONObject();
			jo.put("order_sn", order_sn);
			baseJson.put("body", jo);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "==setupWxpayOrder==>" + jsonData);
		} catch (JSONException je) {
			HealthDayLog.e(TAG, je.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		HttpUtil.post(this, "http://service.vendor.example/mall/apk/m1/wxpayorder.php", se, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess====" + result);

				String partnerid, prepayid, noncestr, timestamp, sign;
				try {
					JSONObject jso = new JSONObject(new String(responseBody));
					JSONObject jsoBody = jso.getJSONObject("body");
					// Status sits inside body here, so a reply carrying only a top-level status
					// throws and reaches the catch.
					String status = jsoBody.getString("status");
					if ("1".equals(status)) {
						partnerid = jsoBody.getString("partnerid");
						prepayid = jsoBody.getString("prepayid");
						noncestr = jsoBody.getString("noncestr");
						timestamp = jsoBody.getString("timestamp");
						sign = jsoBody.getString("sign");
						HealthDayLog.i(TAG, "=alipay_orderid=" + partnerid + ",=prepayid=" + prepayid + ",=noncestr=" + noncestr
								+ ",=timestamp=" + timestamp + "=sign=" + sign);
						// The progress dialog stays open while WeChat takes over, and onPause
						// closes it when this activity leaves the foreground.
						gotoWxPay(partnerid, prepayid, noncestr, timestamp, sign);
					} else if ("0".equals(status)) {
						progressDialog.dismiss();
						HealthDayLog.i(TAG, "订单不存在");
					}
				} catch (Exception e1) {
					HealthDayLog.e(TAG, "========e1===" + e1.toString());
					progressDialog.dismiss();
					showToast("网络出错，请重试！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure====" + error.toString());
				progressDialog.dismiss();
				showToast(R.string.network_connect_error_txt);
			}
		});
	}
	
	//微信支付
	private void gotoWxPay(String partnerid, String prepayid, String noncestr, String timestamp, String sign){
		
		// The API handle is created and registered with the app id before sendReq, and the install
		// check is repeated on this path.
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		boolean isValid = api.isWXAppInstalled();
		if (!isValid) {
			showToast("请先安装微信！");
			return;
		}
		
		// The request copies the server's partner id, prepay id, nonce, timestamp and signature
		// unchanged. packageValue "Sign=WXPay" is the fixed value the SDK uses for app payments,
		// and the signature is computed over these fields, so the client must not alter any of
		// them.
		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.sign = sign;
		
		api.sendReq(req);
	}

	/**
	 * 支付账户，1为支付宝账户，2为微信账户
	 */
	private PayAccount alipayAccount, wxpayAccount, currentPayAccount;

	/**
	 * 提现
	 */
	private void showToCashDialog() {
		// Builds the withdrawal dialog from the accounts loaded by getPayAccounts. Each row is
		// shown and made selectable only when that account exists. Tapping a row moves the check
		// mark and sets currentPayAccount.
		View view = getLayoutInflater().inflate(R.layout.dialog_to_cash_type, null);
		View rl_alipay = view.findViewById(R.id.rl_alipay);
		TextView tv_alipay_account = (TextView) view.findViewById(R.id.tv_alipay_account);
		TextView tv_alipay_phone = (TextView) view.findViewById(R.id.tv_alipay_phone);
		final View iv_ali_check = view.findViewById(R.id.iv_ali_check);

		final View rl_wxpay = view.findViewById(R.id.rl_wxpay);
		TextView tv_wxpay_account = (TextView) view.findViewById(R.id.tv_wxpay_account);
		TextView tv_wxpay_phone = (TextView) view.findViewById(R.id.tv_wxpay_phone);
		final View iv_wx_check = view.findViewById(R.id.iv_wx_check);

		HealthDayLog.i(TAG, "==alipayAccount====" + alipayAccount + "===wxpayAccount==" + wxpayAccount);

		if (alipayAccount != null) {
			rl_alipay.setVisibility(View.VISIBLE);
			tv_alipay_account.setText(alipayAccount.pay_account);
			tv_alipay_phone.setText(alipayAccount.pay_account_phone);
			rl_alipay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					iv_wx_check.setVisibility(View.GONE);
					iv_ali_check.setVisibility(View.VISIBLE);
					currentPayAccount = alipayAccount;
				}
			});
		}
		if (wxpayAccount != null) {
			rl_wxpay.setVisibility(View.VISIBLE);
			tv_wxpay_account.setText(wxpayAccount.pay_account);
			tv_wxpay_phone.setText(wxpayAccount.pay_account_phone);
			rl_wxpay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					iv_wx_check.setVisibility(View.VISIBLE);
					iv_ali_check.setVisibility(View.GONE);
					currentPayAccount = wxpayAccount;
				}
			});
		}

		final EditText et_money = (EditText) view.findViewById(R.id.et_money);
		// Same two-decimal filter as in the recharge dialog; a change to one has to be mirrored in
		// the other to keep both amount fields alike.
		et_money.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				if (source.equals(".") && dest.toString().length() == 0) {
					return "0.";
				}
				if (dest.toString().contains(".")) {
					int index = dest.toString().indexOf(".");
					String tempStr = dest.toString().substring(index);
					if (tempStr.length() == 3 && dstart > index) {
						return "";
					}
				}
				return null;
			}
		} });

		TextView tv_btn = (TextView) view.findViewById(R.id.tv_btn);
		tv_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// no account selected yet
				if (currentPayAccount == null) {
					return;
				}
				// currentPayAccount is either the row the user tapped or the account
				// getPayAccounts marked with status "1". Its pay_account and its type code ("1" or
				// "2") go to the server.
				String money = et_money.getText().toString();
				toCash(money, currentPayAccount.pay_account, currentPayAccount.pay_account_type);
			}
		});

		// Preselects the check mark for an account already chosen, e.g. one whose status was "1"
		// in the last list. With none chosen, both marks keep their layout state until a row is
		// tapped.
		if (currentPayAccount != null && "1".equals(currentPayAccount.pay_account_type)) {
			iv_ali_check.setVisibility(View.VISIBLE);
			iv_wx_check.setVisibility(View.GONE);
		} else if (currentPayAccount != null && "2".equals(currentPayAccount.pay_account_type)) {
			iv_ali_check.setVisibility(View.GONE);
			iv_wx_check.setVisibility(View.VISIBLE);
		}

		// The dialog stays open through the request; the withdrawal handlers close it on success
		// or failure.
		toCashDialog = new AlertDialog.Builder(this).setTitle(R.string.to_cash_type).setView(view).create();
		toCashDialog.setCanceledOnTouchOutside(false);
		toCashDialog.show();
	}

	/**
	 * 提现
	 */

	private void toCash(String money, String pay_account, String pay_account_type) {
		// Same checks as recharge, and the dialog stays open so the user can correct the amount.
		if (TextUtils.isEmpty(money)) {
			showToast("请输入金额");
			return;
		}
		float moneyf = Float.valueOf(money);
		if (moneyf == 0) {
			showToast("输入的金额必须大于0.01元");
			return;
		}

		HealthDayLog.i(TAG, "toCash()");

		// 生成json格式数据
		JSONObject baseJson;
		String jsonData = null;
		try {
			baseJson = HealthDayApplication.getMallBaseJson(12345);
			JSONObject jo = new JSONObject();
			jo.put("money", money);
			jo.put("pay_account", pay_account);
			jo.put("pay_account_type", pay_account_type);
			baseJson.put("body", jo);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "==toCash==>" + jsonData);
		} catch (JSONException je) {
			HealthDayLog.e(TAG, je.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		// Shown only after the request body is built, so the early returns above never leave a
		// progress dialog open.
		progressDialog = ProgressDialog.show(mContext, "", "加载中...");
		HttpUtil.post(this, "http://service.vendor.example/mall/apk/m1/drawing.php", se, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Both dialogs close for every server reply. The outcome is reported by toast: the
				// success string for status "1", the server's body.msg for "0", and nothing for
				// any other value.
				progressDialog.dismiss();
				toCashDialog.dismiss();
				String result = new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess====" + result);

				String status;
				String msg;
				try {
					JSONObject jso = new JSONObject(new String(responseBody));
					JSONObject jsoBody = jso.getJSONObject("body");
					status = jsoBody.getString("status");
					if ("1".equals(status)) {
						showToast(getString(R.string.to_cash_success));
					} else if ("0".equals(status)) {
						msg = jsoBody.getString("msg");
						showToast(msg);
					}

				} catch (Exception e1) {
					HealthDayLog.e(TAG, "========e1===" + e1.toString());
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				toCashDialog.dismiss();
				HealthDayLog.i(TAG, "==onFailure====" + error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * 获取余额
	 */
	public void getBalance() {
		// Requests the balance with "body" set to an empty string and shows gross_money to two
		// decimals, e.g. "12.5" becomes ￥12.50.
		HealthDayLog.i(TAG, "getBalance()");

		String jsonData = null;
		JSONObject bodyJson;
		try {
			bodyJson = HealthDayApplication.getMallBaseJson(12345);
			bodyJson.put("body", "");
			jsonData = bodyJson.toString();
			HealthDayLog.i(TAG, "==getBalance=jsonData=>" + jsonData);
		} catch (JSONException je) {
			progressDialog.dismiss();
			HealthDayLog.e(TAG, je.toString());
			return;
		}

		// 构造StringEntity
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
			return;
		}
		HttpUtil.post(this, "http://service.vendor.example/mall/apk/m1/usermoney.php", se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// An empty reply is ignored, and the previous balance stays on screen.
				int length = responseBody.length;
				if (length <= 0) {
					return;
				}
				String result = new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess====" + result);
				try {
					JSONObject jso = new JSONObject(new String(responseBody));
					JSONObject jsoBody = jso.getJSONObject("body");
					// All five keys must be present, because getString throws on a missing key and
					// sends the whole reply to the catch before the balance is set.
					String user_money = jsoBody.getString("user_money");
					String frozen_money = jsoBody.getString("frozen_money");
					String rank_points = jsoBody.getString("rank_points");
					String pay_points = jsoBody.getString("pay_points");
					String gross_money = jsoBody.getString("gross_money");
					tv_balance.setText("￥" +String.format("%.2f", Float.valueOf(gross_money)));
				} catch (Exception e1) {
					HealthDayLog.e(TAG, "========e1===" + e1.toString());
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure====" + error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * Reloads the payout accounts into alipayAccount, wxpayAccount and currentPayAccount. The
	 * three fields are cleared before the request, so they read null until the reply arrives and
	 * stay null if it fails.
	 */
	private void getPayAccounts() {
		HealthDayLog.i(TAG, "getPayAccounts()");

		String jsonData = null;
		JSONObject bodyJson;
		try {
			bodyJson = HealthDayApplication.getMallBaseJson(12345);
			bodyJson.put("body", "");
			jsonData = bodyJson.toString();
			HealthDayLog.i(TAG, "==getBalance=jsonData=>" + jsonData);
		} catch (JSONException je) {
			progressDialog.dismiss();
			HealthDayLog.e(TAG, je.toString());
			return;
		}

		// 构造StringEntity
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
			return;
		}
		alipayAccount = null;
		wxpayAccount = null;
		currentPayAccount = null;

		HttpUtil.post(this, "http://service.vendor.example/mall/apk/m1/getpayaccont.php", se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess====" + result);
				try {
					JSONObject jso = new JSONObject(new String(responseBody));
					JSONObject jsoBody = jso.getJSONObject("body");
					String status = jsoBody.getString("status");
					if ("1".equals(status)) {
						JSONArray mArray = jsoBody.getJSONArray("list");
						// Entries are sorted by pay_account_type: "1" fills alipayAccount, "2"
						// fills wxpayAccount, and other types are skipped. A later entry of the
						// same type overwrites an earlier one, and currentPayAccount ends as the
						// last entry with status "1". For example, [type 1 status 1, type 2 status
						// 0] selects the alipayAccount entry.
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject mItem = mArray.getJSONObject(i);
							PayAccount item = new PayAccount();
							item.pay_account = mItem.getString("pay_account");
							item.pay_account_type = mItem.getString("pay_account_type");
							item.pay_account_fullname = mItem.getString("pay_account_fullname");
							item.pay_account_phone = mItem.getString("pay_account_phone");
							item.remark = mItem.getString("remark");
							// Each key is read with getString, so an entry missing any of them
							// stops the loop, keeping the entries processed before it.
							item.status = mItem.getString("status");

							if ("1".equals(item.pay_account_type)) {
								alipayAccount = item;
								if ("1".equals(alipayAccount.status))
									currentPayAccount = alipayAccount;
							} else if ("2".equals(item.pay_account_type)) {
								wxpayAccount = item;
								if ("1".equals(wxpayAccount.status))
									currentPayAccount = wxpayAccount;
							}
						}
					} else if ("0".equals(status)) {
						alipayAccount = null;
						wxpayAccount = null;
					}

				} catch (Exception e1) {
					HealthDayLog.e(TAG, "========e1===" + e1.toString());
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure====" + error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * Fetches the notify URL used by the TYPE_ALIPAY recharge. On top-level status "1", the url of
	 * the first entry in body.list becomes notifyUrl. An empty list or any other status leaves it
	 * unset, which keeps recharge blocked.
	 */
	private void getNotify() {
		String jsonData = null;
		JSONObject bodyJson;
		try {
			bodyJson = HealthDayApplication.getMallBaseJson(12345);
			bodyJson.put("body", "");
			jsonData = bodyJson.toString();
			HealthDayLog.i(TAG, "==getBalance=jsonData=>" + jsonData);
		} catch (JSONException je) {
			progressDialog.dismiss();
			HealthDayLog.e(TAG, je.toString());
			return;
		}

		// 构造StringEntity
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
			return;
		}
		HttpUtil.post(this, "http://service.vendor.example/mall/apk/m1/notifyurl.php", se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// An empty reply is ignored, leaving notifyUrl as it was.
				int length = responseBody.length;
				if (length <= 0) {
					return;
				}
				String result = new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess====" + result);
				try {
					JSONObject jso = new JSONObject(new String(responseBody));
					String status = jso.getString("status");
					if ("1".equals(status)) {
						JSONObject jsoBody = jso.getJSONObject("body");
						JSONArray mArray = jsoBody.getJSONArray("list");
						if (mArray.length() > 0) {
							JSONObject mItem = mArray.getJSONObject(0);
							notifyUrl = mItem.getString("url");
						}
					}

				} catch (Exception e1) {
					HealthDayLog.e(TAG, "========e1===" + e1.toString());
					e1.printStackTrace();
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure====" + error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * Runs on first start and on every return, e.g. from WalletSettingActivity or a payment
	 * screen, so balance and accounts reflect changes made there.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getBalance();
		getPayAccounts();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes a progress dialog left open when the payment chain hands off to PayDemoActivity
		// or WeChat, so it is gone when the user comes back.
		if (progressDialog != null)
			progressDialog.dismiss();
	}
}
