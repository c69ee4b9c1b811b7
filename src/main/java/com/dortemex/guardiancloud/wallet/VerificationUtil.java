/*
 * Sends two JSON POST requests used to verify a phone for a pay account. sendVerification posts
 * the phone and account type. verification posts the same two fields plus the code the user
 * entered, under "pwd". On success both pass the raw response bytes to the caller's CallBack. On
 * failure both show a network-error toast and pass the error to the CallBack. The Context given to
 * the constructor is used for the HTTP call and for the toast.
 */
package com.dortemex.guardiancloud.wallet;

import android.content.Context;
import android.widget.Toast;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationUtil {
	private static final String TAG = "VerificationUtil";

	private Context mContext;
	
	public  VerificationUtil(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * If the JSON or the entity cannot be built, this returns after logging and neither callback
	 * method is ever called.
	 */
	public void sendVerification(final String phone,String pay_account_type, final CallBack cb){
		HealthDayLog.i(TAG, "sendVerification()");
		String myCodeSend;
		try {
			// Builds the body the same way as the other mall requests: the base JSON with the
			// request fields under "body".
			JSONObject json = HealthDayApplication.getMallBaseJson(12345);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pay_account_phone", phone);
			jsonObject.put("pay_account_type", pay_account_type);
			
			json.put("body", jsonObject);
			myCodeSend = json.toString();
			HealthDayLog.e(TAG, "==sendVerification==>"+myCodeSend);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			// No charset is given, so the library's default encoding applies, unlike requests that
			// name UTF-8.
			se = new StringEntity(myCodeSend);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(mContext, "http://service.example/mall/apk/m1/verificationsend.php", se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The response is passed on unparsed; the caller has to read the JSON and
						// any result code itself. cb must not be null, because both handlers call
						// it.
						cb.onSuccess(responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure===="+error.toString());
						Toast.makeText(mContext, R.string.network_connect_error_txt, Toast.LENGTH_SHORT).show();
						// The toast is shown before the callback runs, so callers should not show
						// a second network-error message.
						cb.onFailure(error);
					}
		});
	}
	
	/**
	 * Same flow as sendVerification, with the entered code added to the body; the same
	 * early-return rule applies when building fails.
	 */
	public void verification(final String phone,String pay_account_type, String vcode, final CallBack cb){
		HealthDayLog.i(TAG, "sendVerification()");
		String myCodeSend;
		try {
			JSONObject json = HealthDayApplication.getMallBaseJson(12345);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pay_account_phone", phone);
			jsonObject.put("pay_account_type", pay_account_type);
			jsonObject.put("pwd", vcode);
			
			json.put("body", jsonObject);
			myCodeSend = json.toString();
			// the body carries the verification code, so it is not logged
			HealthDayLog.e(TAG, "==verification==>");
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(myCodeSend);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(mContext, "http://service.example/mall/apk/m1/verification.php", se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						cb.onSuccess(responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure===="+error.toString());
						Toast.makeText(mContext, R.string.network_connect_error_txt, Toast.LENGTH_SHORT).show();
						cb.onFailure(error);
					}
		});
	}
	
	/**
	 * Package-private, so only classes in this package can implement it; exactly one of its
	 * methods is called per request that is actually sent.
	 */
	interface CallBack{
		void onSuccess(byte[] responseBody);
		void onFailure(Throwable error);
	}
	
}
