package com.dortemex.guardiancloud.watch;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.dortemex.guardiancloud.HealthDayLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Voice of a watch reminder: records an AMR file into FolderPath with MediaRecorder (a tick a second
 * to the listener while recording), plays the current file with MediaPlayer, and stores downloaded
 * files under their name.
 */
public class AudioRecoderUtils {
	private static final String TAG = "AudioRecoderUtils";

	/** Folder of the reminder voice files, ends with "/". */
	public String FolderPath;

	private String filePath;
	private MediaRecorder mMediaRecorder;
	private MediaPlayer mMediaPlayer;
	private long startTime;
	private OnAudioStatusUpdateListener audioStatusUpdateListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnAudioStatusUpdateListener {
		/** While recording, once a second: loudness in dB and the time recorded in ms. */
		void onUpdate(double db, long time);

		void onStop(String filePath);
	}

	public AudioRecoderUtils() {
		FolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/guardiancloud/record/";
		new File(FolderPath).mkdirs();
	}

	public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
		audioStatusUpdateListener = listener;
	}

	public void setFilePath(String fileName) {
		filePath = FolderPath + fileName;
	}

	public void startRecord() {
		filePath = FolderPath + System.currentTimeMillis() + ".amr";
		mMediaRecorder = new MediaRecorder();
		try {
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(filePath);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			startTime = System.currentTimeMillis();
			mHandler.postDelayed(mUpdateStatus, 1000);
		} catch (IOException | RuntimeException e) {
			HealthDayLog.e(TAG, "startRecord: " + e.toString());
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/** Ends the recording; the listener gets the file, which exists even if the recorder wrote none. */
	public void stopRecord() {
		if (mMediaRecorder == null)
			return;
		mHandler.removeCallbacks(mUpdateStatus);
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			HealthDayLog.e(TAG, "stopRecord: " + e.toString());
		}
		mMediaRecorder.release();
		mMediaRecorder = null;
		try {
			File file = new File(filePath);
			if (!file.exists())
				file.createNewFile();
		} catch (IOException e) {
			HealthDayLog.e(TAG, "stopRecord: " + e.toString());
		}
		if (audioStatusUpdateListener != null)
			audioStatusUpdateListener.onStop(filePath);
	}

	/** Plays the current file. */
	public void play(MediaPlayer.OnCompletionListener listener) {
		stop();
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.setOnCompletionListener(listener);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException | RuntimeException e) {
			HealthDayLog.e(TAG, "play " + filePath + ": " + e.toString());
			stop();
		}
	}

	/** Stops playing. */
	public void stop() {
		if (mMediaPlayer != null) {
			try {
				if (mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				HealthDayLog.e(TAG, e.toString());
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/** Writes bytes to FolderPath + fileName and makes it the current file. */
	public void createFileWithByte(byte[] bytes, String fileName) {
		filePath = FolderPath + fileName;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			out.write(bytes);
		} catch (IOException e) {
			HealthDayLog.e(TAG, "createFileWithByte: " + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					HealthDayLog.e(TAG, e.toString());
				}
			}
		}
	}

	private final Runnable mUpdateStatus = new Runnable() {
		@Override
		public void run() {
			if (mMediaRecorder == null)
				return;
			int amplitude = mMediaRecorder.getMaxAmplitude();
			double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
			if (audioStatusUpdateListener != null)
				audioStatusUpdateListener.onUpdate(db, System.currentTimeMillis() - startTime);
			if (mMediaRecorder != null)
				mHandler.postDelayed(this, 1000);
		}
	};
}
