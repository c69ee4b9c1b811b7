package com.dortemex.guardiancloud.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.Util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a voice message the phone does not have from the file server (a JSON reply with the
 * audio as Base64 in "content"), saves it at path and hands path to the player on the main thread.
 */
public class ChatGetAudioThread extends Thread {
	private static final String TAG = "ChatGetAudioThread";

	private final String msgUid;
	private final String path;
	private final boolean isComMsg;
	private final String userUid;
	private final AudioPlayInterface player;

	public ChatGetAudioThread(Context context, String msgUid, String path, boolean isComMsg,
			String userUid, AudioPlayInterface player) {
		this.msgUid = msgUid;
		this.path = path;
		this.isComMsg = isComMsg;
		this.userUid = userUid;
		this.player = player;
	}

	@Override
	public void run() {
		try {
			String url = Util.URI_FILE_SERVER + "?type=2&id=" + Util.getPrefKeyValue("use_uid", 0)
					+ "&token=" + Util.getPrefKeyValue("use_token", "") + "&mid=" + msgUid;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			conn.disconnect();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			ChatUtil.saveAudio(json.getString("content"), msgUid, isComMsg, userUid);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					player.playAudio(path);
				}
			});
		} catch (Exception e) {
			HealthDayLog.e(TAG, "get audio " + msgUid + ": " + e.toString());
		}
	}
}
