// Stand-in for the consultation SDK's SdkCallBack: how startConsult answers.
package com.zallaro.login.sdk;

public interface SdkCallBack {

	void onError(int code, String msg);

	void onSuccess();
}
