/*
 * Performs the same login and member-fetch sequence against a given Context, reporting the outcome
 * through a CallBackHelper instead of toasts and dialogs. login posts the credentials, stores the
 * token, uid and server address, starts the push service, and chains into updateMembers.
 * updateMembers waits until HealthDayService.getInstance is non-null and checks that account,
 * token, uid and ip are all stored. It then fetches the member list, routes to HomeActivity or
 * StartBindActivity, and calls cb.onSuccess.
 */
package com.dortemex.guardiancloud.activity;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HomeActivity;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.helper.CallBackHelper;
import com.dortemex.guardiancloud.service.HealthDayService;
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

public class LoginUtil {
	
	private static final String TAG = LoginUtil.class.getSimpleName();
	
	private Context mContext = null;
	
	public LoginUtil(Context context) {
		mContext = context;
		HealthDayService.getInstance();
	}
	
	/**
	 * Builds the same kAppLoginReq body as the activity. Local build errors reach cb.onException
	 * and return before any request is sent, and a non-zero server status hands the raw response
	 * bytes to cb.onError for the caller to interpret.
	 */
	public void login(final String phone, final String psw, final CallBackHelper cb) {
		HealthDayLog.i(TAG, "sendVerification()");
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
			jsonObject.put("appid",Util.getAppId());
			obj.put("body", jsonObject);//将具体消息体传入，最终转化为jsonData发
			jsonData = obj.toString();
			HealthDayLog.i(TAG, "doLogin");
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			cb.onException(e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			cb.onException(e.toString());
			return;
		}
		
		HttpUtil.post(mContext,"http://api.healthapp.example/cgi-bin/loginproxy.cgi",se,"application/json",new 
				AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						try {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "doLogin=success");
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.getInt("status");
							if (status == 0) {
								JSONObject jsonBodyObject = jsonObject.getJSONObject("body");
								String tokenStr = jsonBodyObject.getString("token");
								Util.setPrefKeyValue("use_token", tokenStr);
								HealthDayApplication.token = tokenStr;
								int uidInt = jsonBodyObject.getInt("uid");
								Util.setPrefKeyValue("use_uid", uidInt);
								HealthDayApplication.uid = uidInt;
								String serverip = jsonBodyObject.getString("serverip");
								Util.setPrefKeyValue("use_ip", serverip);
								int serverport = jsonBodyObject.getInt("serverport");
								Util.setPrefKeyValue("use_port", serverport);
								updateAccountInfo(phone,"phone");
								PushService.serverip = serverip;
								PushService.serverport = serverport;
								startPushService();
								// The callback is passed on, so for a successful login cb learns
								// the final result from the member fetch rather than from login
								// itself.
								updateMembers(cb,false);
                            
							} else {
								cb.onError(responseBody);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							updateAccountInfo(null,null);
							cb.onException(e.toString());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						updateAccountInfo(null,null);
						cb.onFailure(error);
					}
				});
	}
	
	/**
	 * Polls every 500 ms on whichever thread calls it until HealthDayService.getInstance returns
	 * non-null. An interrupt is printed and the loop continues; when reached from login, this runs
	 * inside the HTTP success callback.
	 */
	public void updateMembers(final CallBackHelper cb, boolean check) {
		// wait until the background service is running
		while(HealthDayService.getInstance() == null) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String account = Util.getPrefKeyValue("userid", null);
		String token = Util.getPrefKeyValue("use_token", null);
		int uid = Util.getPrefKeyValue("use_uid", 0);
		String ip = Util.getPrefKeyValue("use_ip", null);
		// uid 0 is the default when nothing is stored, so it counts as missing. If any value is
		// absent, onException receives a message listing all four values and no request is sent.
		if(account == null || account.length() ==0 ||
				token == null || token.length() ==0 ||
				ip == null || ip.length() ==0 ||
				uid == 0) {
			cb.onException("account="+account+", token="+token
					+", uid="+uid+", ip="+ip);
			return;
		}
		String jsonData = null;
		JSONObject obj = null;
		try {
			obj = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetDevUserInfoReq);
			obj.put("body", "");//将具体消息体传入，最终转化为jsonData发
			jsonData = obj.toString();
			HealthDayLog.i(TAG, "doGetMembers jsonData="+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			cb.onException(e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			cb.onException(e.toString());
			return;
		}
		// Rebuilt from preferences on every call, with the app server port fixed at 8089 and not
		// taken from "use_port".
		Util.URI_APP_SERVER = "http://"+Util.getPrefKeyValue("use_ip", "")+":8089/cgi-bin/appproxy.cgi";
		Util.URI_FILE_SERVER = "http://"+Util.getPrefKeyValue("use_ip", "")+"/cgi-bin/putfile.cgi";
		HttpUtil.post(mContext, Util.URI_APP_SERVER, se,"application/json", new  	
				AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						try {
							String response = new String(responseBody);
							JSONObject jsonObject = new JSONObject(response);
							HealthDayLog.i(TAG, "doGetMembers=success="+response);
							int status = jsonObject.getInt("status");
							if (status == 0) {
								JSONObject jsonBodyObject = jsonObject.getJSONObject("body");
								// A body without "list" is reported through onError. A null list
								// still ends in onSuccess after navigating to StartBindActivity,
								// so success means the request was answered, not that members
								// exist.
								if (jsonBodyObject.has("list")){
									if(jsonBodyObject.isNull("list")){
										goToActivity(StartBindActivity.class);
										cb.onSuccess();
									} else {
										JSONArray list = jsonBodyObject.getJSONArray("list");
										handleMemberList(list, false);
										cb.onSuccess();
									}
								} else {
									cb.onError(responseBody);
								}
							} else {
								cb.onError(responseBody);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							cb.onException(e.toString());
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						cb.onFailure(error);
					}
		});
	}
	
	private void startPushService(){
		Intent intent = new Intent(mContext,PushService.class);
		mContext.startService(intent);
	}

	/**
	 * Navigation goes through mContext and does not close any screen, unlike the activity's
	 * goToThenKill.
	 */
	private void handleMemberList(final JSONArray jsonArray, final boolean toastFlag) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<MemberBean> memberList = JSON.parseObject(jsonArray.toString(),
					new TypeReference<List<MemberBean>>() {
					});
			HealthDayLog.i(TAG, memberList.get(0).toString());
			for (int i = 0; i < memberList.size(); i++) {
				HealthControl.getInstance().addMember(memberList.get(i));
			}
			goToActivity(HomeActivity.class);

		} else {
			goToActivity(StartBindActivity.class);
		}
	}

	/**
	 * Starts the given class with an explicit intent on mContext and no extra flags.
	 */
	public void goToActivity(Class<?> clazz) {
		Intent intent = new Intent();
		intent.setClass(mContext, clazz);
		mContext.startActivity(intent);
	}
	
	private void updateAccountInfo(final String account, final String pType) {
		Util.setPrefKeyValue("userid", account);
		Util.setPrefKeyValue("providerType", pType);
	}
}
