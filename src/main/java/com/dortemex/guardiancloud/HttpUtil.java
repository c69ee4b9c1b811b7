/*
 * Wraps one shared AsyncHttpClient in static methods so callers can issue GET and POST requests
 * without holding a client. Every overload forwards to the same client, so a timeout set through
 * setClientTimeout or setClientTimeoutDef applies to every later request from any caller. The
 * static block sets the 30-second default when the class loads. The passed handler receives the
 * response asynchronously, and the overloads returning a RequestHandle let the caller cancel the
 * request.
 */
package com.dortemex.guardiancloud;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * @类功能说明：异步请求客户端(基于 android-async-http)
 */
public class HttpUtil {

	// 默认30秒超时。
	private static final int DEF_TIMEOUT = 30000;
    /**
     * Created once for the process; every method here shares it, including its timeout.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
    	// Converts the millisecond constant to seconds because setClientTimeout multiplies by 1000
    	// again: 30000 / 1000 = 30, then 30 * 1000 = 30000 ms.
    	setClientTimeout(DEF_TIMEOUT / 1000);
    	if (System.getProperty("http.proxyHost") != null) client.setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80));
    }

    public static void get(String urlString, AsyncHttpResponseHandler res) {
        client.get(urlString, res);
    }

    public static void get(String urlString, RequestParams params,
            AsyncHttpResponseHandler res) {
        client.get(urlString, params, res);

    }

    public static void get(String urlString, JsonHttpResponseHandler res) {
        client.get(urlString, res);
    }

    public static void get(String urlString, RequestParams params,
            JsonHttpResponseHandler res) {
        client.get(urlString, params, res);
    }

    public static void get(String uString, BinaryHttpResponseHandler bHandler) {
        client.get(uString, bHandler);
    }

    /**
     * Returns the handle so a download can be cancelled.
     */
    public static RequestHandle get(String urlString, FileAsyncHttpResponseHandler fileHandler) {
        return client.get(urlString, fileHandler);
    }

    public static RequestHandle post(Context context, String url,
            HttpEntity entity, String contentType,
            AsyncHttpResponseHandler res) {
    	// Logs the target URL at info level under the tag http before sending.
    	Log.i("http", url);
        return client.post(context, url, entity, contentType, res);
    }

    public static RequestHandle post(String url, RequestParams params,
            ResponseHandlerInterface responseHandlerInterface) {
    	Log.i("http", url);
        return client.post(url, params, responseHandlerInterface);
    }
    
    public static RequestHandle post(Context context, String url, Header[] headers, RequestParams params,
            String contentType, ResponseHandlerInterface responseHandler) {
    	Log.i("http", url);
    	return client.post(context, url, headers, params, contentType, responseHandler);
    }

    /**
     * Settings changed on the returned client affect every request made through this class.
     */
    public static AsyncHttpClient getClient() {
        return client;
    }
    
    /**
     * Takes seconds, not milliseconds: setClientTimeout(10) sets 10000 ms.
     */
    public static void setClientTimeout(int timeoutsec) {
        client.setTimeout(timeoutsec * 1000);
    }
    
    /**
     * The constant is already in milliseconds, so it is passed straight through.
     */
    public static void setClientTimeoutDef() {
        client.setTimeout(DEF_TIMEOUT);
    }

}
