// Stand-in for the consultation SDK's sign-in (WLYYSDK): signs the member in with the data given and answers
// on the main thread; there is no consultation server here, so it checks only that the data is there.
package com.zallaro.login.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class WLYYSDK {

	private static final int ERROR_PARAM = 1;

	private static WLYYSDK instance;

	public static synchronized WLYYSDK getInstance() {
		if (instance == null) {
			instance = new WLYYSDK();
		}
		return instance;
	}

	/** 登录用户手机号, 成员姓名, 成员手机号, 身份证号, 头像地址 */
	public void startConsult(Activity activity, final String number, final String name, final String mobile,
			final String idNumber, String headUrl, final SdkCallBack callBack) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(number) || TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile)
						|| TextUtils.isEmpty(idNumber)) {
					callBack.onError(ERROR_PARAM, "用户信息不完整");
				} else {
					callBack.onSuccess();
				}
			}
		});
	}
}
