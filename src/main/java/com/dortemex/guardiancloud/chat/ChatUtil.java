package com.dortemex.guardiancloud.chat;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.dortemex.guardiancloud.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the chat: message ids, the one path of a message's audio file (record, upload,
 * download and play), the storage check and the time shown above a message.
 */
public class ChatUtil {

	/** CheckSdCardForAudio: storage is there and has room. */
	public static final int SDCARD_OK = 454;
	/** CheckSdCardForAudio: no external storage. */
	public static final int SDCARD_NOT_EXIST = 452;
	/** CheckSdCardForAudio: storage full or not writable. */
	public static final int SDCARD_NO_SPACE = 453;

	private static final String AUDIO_DIR = "guardiancloud/audio";

	/** Id of a new message: the device id and the time to the millisecond. */
	public static String buildMsgId(String androidId, Date date) {
		return androidId + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(date);
	}

	/** The audio file of message msgUid from user userUid; its folder is made if missing. */
	public static String getAudioAbsolutePath(String msgUid, String userUid) {
		File dir = new File(Environment.getExternalStorageDirectory(), AUDIO_DIR + "/" + userUid);
		if (!dir.exists())
			dir.mkdirs();
		return new File(dir, msgUid + ".amr").getAbsolutePath();
	}

	public static int CheckSdCardForAudio(Context context) {
		if (!Util.isExistSDCard())
			return SDCARD_NOT_EXIST;
		if (!Util.diskSpaceAvailable() || !Environment.getExternalStorageDirectory().canWrite())
			return SDCARD_NO_SPACE;
		return SDCARD_OK;
	}

	public static void deleteAudioFile(String msgUid, String userUid) {
		File file = new File(getAudioAbsolutePath(msgUid, userUid));
		if (file.exists())
			file.delete();
	}

	/** "yyyy-MM-dd HH:mm:ss" to the shown time: today only the time, this year without the year. */
	public static String changeDateShowFormat(String dateStr) throws ParseException {
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateStr);
		Calendar msg = Calendar.getInstance();
		msg.setTime(date);
		Calendar now = Calendar.getInstance();
		String pattern;
		if (msg.get(Calendar.YEAR) != now.get(Calendar.YEAR))
			pattern = "yyyy年MM月dd日 HH:mm";
		else if (msg.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR))
			pattern = "MM月dd日 HH:mm";
		else
			pattern = "HH:mm";
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** Writes audio sent as Base64 text to the message's audio file. */
	public static void saveAudio(String content, String msgUid, boolean isComMsg, String userUid)
			throws IOException, ParseException {
		byte[] data = Base64.decode(content, Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(getAudioAbsolutePath(msgUid, userUid));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
