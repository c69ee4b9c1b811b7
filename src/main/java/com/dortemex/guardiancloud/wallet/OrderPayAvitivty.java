/*
 * Lets the user buy a service for the member bound to a device. onCreate reads the goods and
 * device from intent extras and the member from the local database. It then sets default service
 * times and fetches an Alipay notify URL. On pay, checkOrderDateClash derives a day-based end, or
 * the picked hour range is used. setUpOrder then creates the order and passes its number to
 * wallet, WeChat or Alipay payment, following the checked radio button. Wallet payment settles in
 * one response. WeChat and Alipay set payWay, so onResume polls the matching status endpoint every
 * 2 seconds, up to 10 times.
 */
package com.dortemex.guardiancloud.wallet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.envoy.EnvoyModel;
import com.dortemex.guardiancloud.envoy.EvGoods;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.pay.PayDemoActivity;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class OrderPayAvitivty extends BaseActivity implements OnClickListener{
	private static final String TAG = "OrderPayAvitivty";
	/**
	 * Used both to register with the WeChat SDK and as PayReq.appId; the partner id sent with the
	 * request comes from the server response instead.
	 */
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Holds the end-time picker; it is made visible only for goods whose cat_id is not "4", so
	 * showEndDateDialog is only reachable there.
	 */
	private View ll_date_picker_derive;
	private TextView tv_num, tv_total, tv_base_date, tv_derive_date;
	private String accountId;
	private RadioGroup rg_pay_way;
	private MemberBean memberBean;
	private EvGoods mEvGoods;
	private EnvoyModel mEnvoyModel;
	/**
	 * price is the unit price parsed once in onCreate; priceTotal is recomputed by calculateTotal
	 * and is what payByAliPay sends as ORDERPRICE.
	 */
	private float price,priceTotal;
	/**
	 * Shared and mutated. onCreate leaves it at the default start in day mode, or at start plus 8
	 * hours in hour mode. showEndDateDialog resets it to startTime. Both pickers use it as their
	 * default value and lower bound.
	 */
	private Calendar calendar;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	/**
	 * Epoch milliseconds sent as starttime and endtime; endTime is only used in hour mode, because
	 * day mode derives its end in checkOrderDateClash.
	 */
	private long startTime, endTime;
	/**
	 * Created in onClick before any order request, so the order and payment callbacks call it
	 * without a null check; it is dismissed on each terminal outcome and in onPause.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Purchase quantity; it never drops below 1 because the minus button stops there, and it
	 * multiplies both the price and the day count.
	 */
	private int num = 1;
	private WebView mWebView;
	/**
	 * Set only after the server accepts an order; together with payWay it decides whether onResume
	 * polls the payment status.
	 */
	private String mOrder_sn;
    /**
     * Counts status requests in the current polling round; onResume resets it and ckeckTimes stops
     * retrying at 10.
     */
    private int checkPayStatusTimes = 0;
    /**
     * Runs delayed status retries on the main thread; onPause clears every callback it holds.
     */
    private Handler handler = new Handler();
    private View rl_buy_num;
	/**
	 * Stays -1 for wallet payments, so returning to this screen never polls for them.
	 */
	private int payWay = -1; //0--wx;1--ali
    /**
     * Filled asynchronously by getAsyncNotifyUrl; it is still null when Alipay starts if that
     * request has not returned or gave no list entry.
     */
    private String notifyUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both serialized extras are required; without either one the screen closes before any
		// view is inflated.
		if (!getIntent().hasExtra("EV_GOODS") || !getIntent().hasExtra("EV_MODEL")) {
			finish();
			return;
		} else {
			mEvGoods = (EvGoods) getIntent().getSerializableExtra("EV_GOODS");
			mEnvoyModel = (EnvoyModel) getIntent().getSerializableExtra("EV_MODEL");
		}
		View view = initActionbar(R.layout.custom_actionbar_layout);
		TextView titleTxt = (TextView) view.findViewById(R.id.custom_actionbar_title);
		titleTxt.setText("购买");
		ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(R.layout.activity_order_pay_avitivty);
		ImageView iv_pic = (ImageView) findViewById(R.id.iv_pic);
		TextView tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		TextView tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
		TextView tv_goods_company = (TextView) findViewById(R.id.tv_goods_company);
		
		TextView tv_member_name = (TextView) findViewById(R.id.tv_member_name);
		tv_num = (TextView) findViewById(R.id.tv_num);
		rl_buy_num = findViewById(R.id.rl_buy_num);
		ll_date_picker_derive = findViewById(R.id.ll_date_picker_derive);
		tv_base_date = (TextView) findViewById(R.id.tv_base_date);
		tv_derive_date = (TextView) findViewById(R.id.tv_derive_date);
		rg_pay_way = (RadioGroup) findViewById(R.id.rg_pay_way);
		tv_total = (TextView) findViewById(R.id.tv_total);
		
		tv_base_date.setOnClickListener(this);
		tv_derive_date.setOnClickListener(this);
		findViewById(R.id.iv_sub).setOnClickListener(this);
		findViewById(R.id.iv_add).setOnClickListener(this);
		findViewById(R.id.tv_pay).setOnClickListener(this);
		
		mWebView = (WebView)findViewById(R.id.webview_service_fqa);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// goods_desc is loaded as a URL into the embedded page.
		mWebView.loadUrl(mEvGoods.goods_desc);
		mWebView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
		});
		accountId = Util.getPrefKeyValue("userid", null);
		// Looks up the member bound to the device IMEI. Only the first row is used, and if there
		// is no row the screen closes.
		Cursor cursor = HealthControl.getInstance().getMembersByDevId(mEnvoyModel.getImei());
		if (cursor.moveToFirst()) {
			memberBean = new MemberBean(cursor);
			tv_member_name.setText(memberBean.getName());
			// Float.valueOf needs goods_price to be numeric text; the displayed price shows the
			// raw string unchanged.
			price = Float.valueOf(mEvGoods.goods_price);
			ImageUtil.getInstance().loadImage(this, mEvGoods.goods_pic, iv_pic);
			tv_goods_name.setText(mEvGoods.goods_name);
			tv_goods_price.setText("￥ " + mEvGoods.goods_price);
			tv_goods_company.setText("× 1" + mEvGoods.goods_company);
            calendar = Calendar.getInstance();
			// Day mode: the default start is tomorrow at 00:00:00 in the device time zone. The
			// quantity row is shown, and the end is derived later from the quantity.
			if ("4".equals(mEvGoods.cat_id)) {//按日
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.add(Calendar.DATE, 1);
				startTime = calendar.getTimeInMillis();
				rl_buy_num.setVisibility(View.VISIBLE);
				tv_num.setText(String.valueOf(num));
				tv_base_date.setText(sdf.format(calendar.getTime()));
			} else {//按小时
				// Hour mode: the start is now and the default end is eight hours later, e.g. start
				// 09:15 gives end 17:15. calendar is left holding the end time.
				ll_date_picker_derive.setVisibility(View.VISIBLE);
				tv_base_date.setText(sdfd.format(calendar.getTime()));
				startTime = calendar.getTimeInMillis();
                calendar.add(Calendar.HOUR_OF_DAY, 8);
                endTime = calendar.getTimeInMillis();
                tv_derive_date.setText(sdfd.format(calendar.getTime()));
			}
			// Wallet is preselected; setUpOrder reads whichever button is checked only after the
			// order has been created.
			rg_pay_way.check(R.id.rb_wallet);
			calculateTotal();
			// Fetched up front so the Alipay screen can receive the URL later.
			getAsyncNotifyUrl();
		} else {
			finish();
		}
		// Reached on both branches, since finish() does not return from onCreate.
		cursor.close();
	}
	/**
	 * 计算总价
	 */
	private void calculateTotal() {
		// Example: price 9.9 and num 3 give 29.7, shown as 29.70; the format uses the default
		// locale.
		priceTotal = price * num;
		tv_total.setText("总计：￥ " + String.format("%.2f", priceTotal));
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; the quantity buttons sit in a row that is made visible only in
		// day mode.
		int vid = v.getId();
		if (vid == R.id.tv_base_date) {
			showDateDialog();
		} else if (vid == R.id.tv_derive_date) {
			showEndDateDialog();
		} else if (vid == R.id.iv_sub) {
			if (num > 1) {
				num--;
				tv_num.setText(String.valueOf(num));
				calculateTotal();
			}
		} else if (vid == R.id.iv_add) {
			num++;
			tv_num.setText(String.valueOf(num));
			calculateTotal();
		} else if (vid == R.id.tv_pay) {
			// Day goods go through checkOrderDateClash, which computes the end date itself, so
			// endTime is not checked here.
			if ("4".equals(mEvGoods.cat_id)) {//按日
				progressDialog = ProgressDialog.show(this, "", "加载中...");
				checkOrderDateClash(startTime);
			} else {
				// Hour goods need a strictly later end. After a new start is picked, the end
				// equals the start, so this rejects payment until the end is moved.
				if (endTime > startTime) {
					progressDialog = ProgressDialog.show(this, "", "加载中...");
					setUpOrder(startTime, endTime);				
				} else {
					showToast("结束时间必须大于开始时间！");
				}
			}
		}
	}

	/**
	 * 开始时间选择
	 */
	private void showDateDialog() {
		Calendar endCalendar = Calendar.getInstance();
		// Upper bound of the picker: month index 1 (Calendar months start at 0), day 1, twenty
		// years after the year held in calendar.
		endCalendar.set(calendar.get(Calendar.YEAR) + 20, 1, 1);
		TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				// In hour mode, picking a start also moves the end to the same instant, so onClick
				// refuses to pay until a later end is chosen.
				if ("4".equals(mEvGoods.cat_id)) {
					tv_base_date.setText(sdf.format(date));
				} else {
					tv_base_date.setText(sdfd.format(date));
					tv_derive_date.setText(sdfd.format(date));
					endTime = date.getTime();
				}
				startTime = date.getTime();
			}
		}).setType("4".equals(mEvGoods.cat_id) ? TimePickerView.Type.YEAR_MONTH_DAY : TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
				.setCancelText("取消")
				.setSubmitText("确定")
				.setContentSize(18)
				.setTitleSize(20)
				.setTitleText("请选择服务开始时间")
				.setOutSideCancelable(true)
				.isCyclic(false)// 循环与否
				.setTitleColor(Color.BLACK)// 标题文字颜色
				.setSubmitColor(Color.BLUE)// 确定按钮文字颜色
				.setCancelColor(Color.BLUE)// 取消按钮文字颜色
				.setDate(calendar)
				.setRangDate(calendar, endCalendar)
				.setLabel("年", "月", "日", "时", "分", "")
				.build();
		pvTime.show();
	}
	/**
	 * 结束时间选择
	 */
	private void showEndDateDialog() {
        // Anchors the end picker at the chosen start, so no earlier end can be picked. This also
        // changes the shared calendar that showDateDialog later uses as its default and lower
        // bound.
        calendar.setTimeInMillis(startTime);
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.set(calendar.get(Calendar.YEAR) + 20, 1, 1);
		TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				tv_derive_date.setText(sdfd.format(date));
				endTime = date.getTime();
			}
		}).setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
				.setCancelText("取消")
				.setSubmitText("确定")
				.setContentSize(18)
				.setTitleSize(20)
				.setTitleText("请选择服务结束时间")
				.setOutSideCancelable(false)
				.isCyclic(false)// 循环与否
				.setTitleColor(Color.BLACK)// 标题文字颜色
				.setSubmitColor(Color.BLUE)// 确定按钮文字颜色
				.setCancelColor(Color.BLUE)// 取消按钮文字颜色
				.setDate(calendar)
				.setRangDate(calendar, endCalendar)
				.setLabel("年", "月", "日", "时", "分", "")
				.build();
		pvTime.show();
	}
	/**
	 * 创建订单
	 * @param startTime
	 * @param endtime
	 */
	private void setUpOrder(long startTime, long endtime) {
		HealthDayLog.i(TAG, "setUpOrder()");
		JSONObject baseJson, jsonObject;
		String jsonData;
		try {
			// getMallBaseJson supplies the common envelope; the order fields go under its body
			// key, as in every request below.
			baseJson = HealthDayApplication.getMallBaseJson(12345);
			jsonObject = new JSONObject();
			jsonObject.put("goods_sn", mEvGoods.goods_sn);
			// Quantity and times are sent as strings, with the times as epoch milliseconds.
			jsonObject.put("n", String.valueOf(num));
			jsonObject.put("envoyuid", mEnvoyModel.getId());
			jsonObject.put("account", mEnvoyModel.getAccount());
			jsonObject.put("imei", mEnvoyModel.getImei());
			jsonObject.put("starttime", String.valueOf(startTime));
			jsonObject.put("endtime", String.valueOf(endtime));
			baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "==setUpOrder=jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG,"==make json data error==>" + e.toString());
			progressDialog.dismiss();
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,"==make StringEntity error==>" + e.toString());
			progressDialog.dismiss();
			return;
		}
		HealthDayLog.i(TAG, "==setUpOrder==post======>");
		HttpUtil.post(this, "http://service.mall.example/mall/apk/m1/evorder.php", se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// An empty response body is ignored, and the progress dialog is left as it is.
				if (arg2.length > 0) {
					String result = new String(arg2);
					HealthDayLog.i(TAG, "==setUpOrder==onSuccess====" + result);
					try {
						JSONObject json = new JSONObject(result);
						String status = json.getString("status");
						// Status 1 means the order was created; payment starts with the radio
						// button checked at this moment, not the one checked when the screen
						// opened.
						if ("1".equals(status)) {
							JSONObject body = json.getJSONObject("body");
							String order_sn = body.getString("order_sn");
							// 这些字段必须存在，缺失时进入异常处理
							body.getString("money");
							body.getString("money_discount");
							body.getString("order_amount");
                            // Stored before payment begins, so onResume can poll this order once
                            // the payment app or screen returns.
                            mOrder_sn = order_sn;
							int checkId = rg_pay_way.getCheckedRadioButtonId();
							if (checkId == R.id.rb_wallet) {//钱包支付
								payByWallet(order_sn);
							} else if (checkId == R.id.rb_wxpay) {//微信支付
								payByWxPay(order_sn);
							} else if (checkId == R.id.rb_alipay) {//支付宝支付
								setAlipayOrder(order_sn);//获得支付宝订单号
							}
						} else if ("-1".equals(status)) {
							progressDialog.dismiss();
							JSONObject body = json.getJSONObject("body");
							String order_sn = body.getString("order_sn");
							String starttime = body.getString("starttime");
							String startstr = Util.formatDateTime(Long.parseLong(starttime), "yyyy-MM-dd");
							String endtime = body.getString("endtime");
							String endstr = Util.formatDateTime(Long.parseLong(endtime), "yyyy-MM-dd");
							String confirm = getString(R.string.already_has_confirm_order);
							showToast(String.format(confirm, startstr, endstr) + " 订单号：" + order_sn);
						} else {
							progressDialog.dismiss();
						}
					} catch (Exception e1) {
						showToast(e1.toString());
						progressDialog.dismiss();
						HealthDayLog.e(TAG, "========e1===" + e1.toString());
					}
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				HealthDayLog.i(TAG, "==onFailure====" + arg3.toString());
				progressDialog.dismiss();
				showToast(R.string.network_connect_error_txt);
			}
		});		
	}

    /**
     * 获取支付宝订单号
     * @param order_sn
     */
    private void setAlipayOrder(final String order_sn) {
        HealthDayLog.i(TAG, "setAlipayOrder()");
        JSONObject baseJson, jsonObject;
        String jsonData;
        try {
            baseJson = HealthDayApplication.getMallBaseJson(12345);
            jsonObject = new JSONObject();
            jsonObject.put("order_sn", order_sn);
            baseJson.put("body", jsonObject);
            jsonData = baseJson.toString();
            HealthDayLog.i(TAG, "==setAlipayOrder=jsonData=>" + jsonData);
        } catch (JSONException e) {
            progressDialog.dismiss();
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity se = null;
        try {
            se = new StringEntity(jsonData, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());			progressDialog.dismiss();
            return;
        }
        HealthDayLog.i(TAG, "==setAlipayOrder==post======>");
        HttpUtil.post(this, "http://service.mall.example/mall/apk/m1/alipayorder.php", se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                if (arg2.length > 0) {
                    String result = new String(arg2);
                    HealthDayLog.i(TAG, "==setAlipayOrder==onSuccess====" + result);
                    try {
                        JSONObject json = new JSONObject(result);
                        String status = json.getString("status");
                        if ("1".equals(status)) {
                            JSONObject body = json.getJSONObject("body");
                            // This Alipay-specific id, not the mall order_sn, is what
                            // PayDemoActivity receives as ORDERID.
                            String alipay_orderid = body.getString("alipay_orderid");
                            payByAliPay(alipay_orderid);
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e1) {
                        showToast(e1.toString());
                        progressDialog.dismiss();
                        HealthDayLog.e(TAG, "========e1===" + e1.toString());
                    }
                }
            }
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                HealthDayLog.i(TAG, "==onFailure====" + arg3.toString());
                progressDialog.dismiss();
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

	/**
	 * 钱包支付
	 * @param order_sn
	 */
	private void payByWallet(String order_sn) {
		HealthDayLog.i(TAG, "payByWallet()");
		JSONObject baseJson, jsonObject;
		String jsonData;
		try {
			baseJson = HealthDayApplication.getMallBaseJson(12345);
			jsonObject = new JSONObject();
			jsonObject.put("order_sn", order_sn);
			baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "==payByWallet=jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());			return;
		}
		HttpUtil.post(this, "http://service.mall.example/mall/apk/m1/orderpay.php", se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Wallet payment settles within this single response, so the dialog is
						// closed before the result is read.
						progressDialog.dismiss();
						if (arg2.length > 0) {
							String result = new String(arg2);
							HealthDayLog.i(TAG, "==onSuccess====" + result);
							try {
								JSONObject json = new JSONObject(result);
								String status = json.getString("status");
								if ("1".equals(status)) {
									JSONObject body = json.getJSONObject("body");
									String oS = body.getString("status");
									// Both the outer status and body.status must be "1" for
									// success; an outer status other than 1 shows a generic
									// failure instead.
									if ("1".equals(oS)) {//钱包余额足够
										showSuccessPay();
									} else {//钱包余额不足
										showToast("钱包余额不足！");
									}
								} else {
									showToast("支付失败！");
								}
							} catch (Exception e1) {
								showToast(e1.toString());
								HealthDayLog.e(TAG, "========e1===" + e1.toString());
							}
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						HealthDayLog.i(TAG, "==onFailure====" + arg3.toString());
						progressDialog.dismiss();
						showToast(R.string.network_connect_error_txt);
					}
				});
	}
	/**
	 * 微信支付
	 * @param order_sn
	 */
	private void payByWxPay(final String order_sn) {
		HealthDayLog.i(TAG, "payByWxPay()");
		JSONObject baseJson, jsonObject;
		String jsonData;
		try {
			baseJson = HealthDayApplication.getMallBaseJson(12345);
			jsonObject = new JSONObject();
			jsonObject.put("order_sn", order_sn);
			baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "==payByWxPay=jsonData=>" + jsonData);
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
		HealthDayLog.i(TAG, "==payByWxPay==post======>");
		HttpUtil.post(this, "http://service.mall.example/mall/apk/m1/wxpayorder.php", se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg2.length > 0) {
							String result = new String(arg2);
							HealthDayLog.i(TAG, "==onSuccess====" + result);
							try {
								JSONObject json = new JSONObject(result);
								String status = json.getString("status");
								if ("1".equals(status)) {
									JSONObject body = json.getJSONObject("body");
									String oS = body.getString("status");
									if ("1".equals(oS)) {
										// partnerid is passed on as PayReq.partnerId, while the
										// app id comes from WECHAT_APP_ID.
										String appid = body.getString("partnerid");//关联商户号
										String prepayid = body.getString("prepayid");//预支付标识
										String noncestr = body.getString("noncestr");//随机字符串
										String timestamp = body.getString("timestamp");//时间戳
										String sign = body.getString("sign");//签名
										HealthDayLog.i(TAG,
														"=alipay_orderid=" + appid
																+ ",=prepayid=" + prepayid
																+ ",=noncestr=" + noncestr
																+ ",=timestamp=" + timestamp
																+ "=sign=" + sign);
										// The progress dialog stays open here; gotoWxPay closes it
										// only when WeChat is missing or the request cannot be
										// sent.
										gotoWxPay(appid, prepayid, noncestr, timestamp, sign, order_sn);
									} else {
										progressDialog.dismiss();
										showToast("创建订单失败！");
									}
								} else {
									progressDialog.dismiss();
									showToast("创建订单失败！");
								}
							} catch (Exception e1) {
								showToast(e1.toString());
								progressDialog.dismiss();
								HealthDayLog.e(TAG, "========e1===" + e1.toString());
							}
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						HealthDayLog.i(TAG, "==onFailure====" + arg3.toString());
						progressDialog.dismiss();
						showToast(R.string.network_connect_error_txt);
					}
				});
	}
	/**
	 * 去微信支付
	 * @param appid
	 * @param prepayid
	 * @param noncestr
	 * @param timestamp
	 * @param sign
	 * @param order_sn
	 */
	private void gotoWxPay(String appid, String prepayid, String noncestr, String timestamp, String sign, String order_sn) {
		IWXAPI wxapi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);
		wxapi.registerApp(WECHAT_APP_ID);
		if (!wxapi.isWXAppInstalled()) {
			progressDialog.dismiss();
			showToast("请先安装微信！");
		} else {
			PayReq request = new PayReq();
			request.appId = WECHAT_APP_ID;
			request.partnerId = appid;
			request.prepayId = prepayid;
			// Constant value sent with every request; the nonce, timestamp and signature all come
			// from the server.
			request.packageValue = "Sign=WXPay";
			request.nonceStr = noncestr;
			request.timeStamp = timestamp;
			request.sign = sign;
			// sendReq only reports whether the request was handed to WeChat. Setting payWay to 0
			// makes onResume poll the WeChat status endpoint when the user returns.
			if (wxapi.sendReq(request)) {
				payWay = 0;
			} else {
				progressDialog.dismiss();
				showToast("调起微信支付失败！");
			}
		}
	}
    /**
     * Posts only the base envelope and keeps the url of the first list entry; an empty list or a
     * status other than 1 leaves notifyUrl unchanged. Its error paths check progressDialog for
     * null because this runs from onCreate, before any dialog exists.
     */
    private void getAsyncNotifyUrl() {
        JSONObject baseJson;
        String jsonData;
        try {
            baseJson = HealthDayApplication.getMallBaseJson(12345);
            jsonData = baseJson.toString();
            HealthDayLog.i(TAG, "==getAsyncNotifyUrl=jsonData=>" + jsonData);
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
        HttpUtil.post(this, "http://service.mall.example/mall/apk/m1/notifyurl.php", se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                if (arg2.length > 0) {
                    String result = new String(arg2);
                    HealthDayLog.i(TAG, "==onSuccess====" + result);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(new String(arg2));
                        String status = json.getString("status");
                        if ("1".equals(status)) {
                            JSONObject body = json.getJSONObject("body");
                            JSONArray jsonArray = body.getJSONArray("list");
                            if (jsonArray.length() > 0) {
                                JSONObject obj = jsonArray.getJSONObject(0);
                                notifyUrl = obj.getString("url");
                            }
                        }
                    } catch (Exception e1) {
                        HealthDayLog.e(TAG, "========e1===" + e1.toString());
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        e1.printStackTrace();
                        showToast(R.string.data_parsing_exception);
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                HealthDayLog.i(TAG, "==onFailure====" + arg3.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                showToast(R.string.network_connect_error_txt);
            }
        });
    }
	/**
	 * 支付宝支付
	 * @param order_sn
	 */
	private void payByAliPay(String order_sn) {
		// order_sn here holds the Alipay order id returned by setAlipayOrder.
		Intent intent = new Intent();		
		intent.setClass(mContext, PayDemoActivity.class);
		intent.putExtra("EV_GOODS", mEvGoods);
        intent.putExtra("ORDERID", order_sn);
        // Sent as a float extra: the quantity-adjusted total from calculateTotal.
        intent.putExtra("ORDERPRICE",priceTotal);
        intent.putExtra("NOTIFY_URL", notifyUrl);
		startActivity(intent);
		// Set right after starting the screen, so the onResume that follows its return polls the
		// Alipay status endpoint.
		payWay = 1;
	}
	/**
	 * 检查支付状态
	 */
	private void getOrderPayStatus() {
		JSONObject baseJson, jsonObject;
		String jsonData;
		try {
			baseJson = HealthDayApplication.getMallBaseJson(12345);
			jsonObject = new JSONObject();
			jsonObject.put("order_sn", mOrder_sn);
			baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "==getOrderPayStatus=jsonData=>" + jsonData);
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
		// Counted before the post, so each attempt counts once even if it fails; a JSON build
		// error returns without counting and without scheduling a retry, which ends the round.
		checkPayStatusTimes++;
        // Any payWay other than 0 uses the Alipay status endpoint.
        String url = "http://service.mall.example/mall/apk/m1/alipayorderstatus.php";
        if (payWay == 0) {
            url = "http://service.mall.example/mall/apk/m1/wxpayorderstatus.php";
        }
		HttpUtil.post(this, url, se,
                "application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg2.length > 0) {
							String result = new String(arg2);
							HealthDayLog.i(TAG, "==onSuccess====" + result);
							try {
								JSONObject body = new JSONObject(new String(arg2));
								String status = body.getString("status");
								// Only body.status "1" ends polling with success; every other
								// status, parse error and network failure schedules another try
								// through ckeckTimes.
								if ("1".equals(status)) {
									JSONObject jsonObject = body.getJSONObject("body");
									String oS = jsonObject.getString("status");
									if ("1".equals(oS)) {
										progressDialog.dismiss();
										showSuccessPay();
									} else {
										ckeckTimes(mOrder_sn, payWay);
									}
								} else {
									ckeckTimes(mOrder_sn, payWay);
								}
							} catch (Exception e1) {
								HealthDayLog.e(TAG, "========e1===" + e1.toString());
								ckeckTimes(mOrder_sn, payWay);
								e1.printStackTrace();
								showToast(R.string.data_parsing_exception);
							}
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						HealthDayLog.i(TAG, "==onFailure====" + arg3.toString());
						ckeckTimes(mOrder_sn, payWay);
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	/**
	 * Retries every 2 seconds while fewer than 10 requests have been made in this round, so a
	 * round is at most 10 requests spaced about 18 seconds apart in total plus network time. After
	 * that it closes the dialog and reports that the status check failed.
	 */
	private void ckeckTimes(final String order_sn, final int payWay) {
		if (checkPayStatusTimes < 10) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getOrderPayStatus();
				}
			}, 2000);
		} else {
			progressDialog.dismiss();
			showToast("检查支付状态失败！");
		}
	}
    /**
     * 按购买数量计算服务结束时间并创建订单
     *
     * @param startServiceTime
     */
    public void checkOrderDateClash(long startServiceTime) {
        // goods_company_n must be integer text; each unit bought extends the service by that many
        // days.
        int goodMonthDay = Integer.valueOf(mEvGoods.goods_company_n);
        HealthDayLog.i(TAG, "==orderListRequest=goodMonthDay=>" + goodMonthDay + "==num===" + num);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startServiceTime);
        // Only the end is truncated to midnight; the start is sent unchanged. Example:
        // goods_company_n 30 and num 2 give an end 60 days after the start day, at 00:00:00.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DATE, num * goodMonthDay);
        long endServiceTime = cal.getTimeInMillis();
        setUpOrder(startServiceTime, endServiceTime);
    }
	/**
	 * Confirming the dialog also finishes the activity, so a successful payment always leaves this
	 * screen.
	 */
	private void showSuccessPay() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付成功！");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume after onCreate does nothing because no order exists yet; later ones
		// start a fresh 10-try round for WeChat or Alipay orders.
		if (!TextUtils.isEmpty(mOrder_sn) && payWay >= 0) {
			checkPayStatusTimes = 0;
			getOrderPayStatus();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any pending status retry so polling never runs while the screen is paused;
		// onResume starts a new round.
		handler.removeCallbacksAndMessages(null);
		// Also closes the dialog when WeChat or the Alipay screen takes the foreground, so the
		// status polling that follows runs without it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
