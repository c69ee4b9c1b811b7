// Stand-in for the Testin agent's ReportSender: POSTs a report over HTTP (HttpURLConnection, so through the
// JVM's proxy properties), gzipped when asked.
package com.testin.agent.report.upload;

import com.testin.agent.core.AgentLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

public class ReportSender {

	private static final int TIMEOUT = 30000;

	/** @return 服务器是否回 200 */
	public boolean send(String url, String content, boolean gzip) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (gzip) {
				conn.setRequestProperty("Content-Encoding", "gzip");
			}
			OutputStream out = conn.getOutputStream();
			if (gzip) {
				out = new GZIPOutputStream(out);
			}
			out.write(content.getBytes("UTF-8"));
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			AgentLog.logException(e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
