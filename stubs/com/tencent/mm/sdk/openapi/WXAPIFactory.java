// Stand-in for the WeChat SDK's WXAPIFactory: WeChat counts as installed when its app is on the device;
// sendReq hands a payment over only when WeChat is installed and the app registered, and nothing here ever
// pays it: orders stay unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean registerApp(String id) {
				registered = isWXAppInstalled();
				return registered;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return registered && isWXAppInstalled();
			}
		};
	}
}
