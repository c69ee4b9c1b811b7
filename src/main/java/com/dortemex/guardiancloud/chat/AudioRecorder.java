package com.dortemex.guardiancloud.chat;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice message with MediaRecorder (AMR) into ChatUtil.getAudioAbsolutePath(msgUid,
 * userUid), the file that is then uploaded or deleted.
 */
public class AudioRecorder {

	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String msgUid, boolean isComMsg, String userUid) {
		path = ChatUtil.getAudioAbsolutePath(msgUid, userUid);
	}

	public void start() throws IOException {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	/** Ends the recording; the file at the path exists afterwards even if the recorder wrote none. */
	public void stop() throws IOException {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop() right after start() has no data; the file stays as it is
			}
			recorder.release();
			recorder = null;
		}
		File file = new File(path);
		if (!file.exists())
			file.createNewFile();
	}

	/** Loudness since the last call, 0 to 32767. */
	public double getAmplitude() {
		if (recorder == null)
			return 0;
		return recorder.getMaxAmplitude();
	}
}
