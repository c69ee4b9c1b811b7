/*
 * Result callbacks of LoginUtil's requests: success, a non-zero status (raw reply), a local
 * exception (message) and a failed request.
 */
package com.dortemex.guardiancloud.helper;

public interface CallBackHelper {

	void onSuccess();

	void onError(byte[] responseBody);

	void onException(String msg);

	void onFailure(Throwable error);
}
