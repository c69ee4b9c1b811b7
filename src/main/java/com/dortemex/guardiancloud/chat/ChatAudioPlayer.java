package com.dortemex.guardiancloud.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.R;

/**
 * Plays the voice message files of a chat list with MediaPlayer, one at a time, and animates the
 * voice icon of the message being played.
 */
public class ChatAudioPlayer {
	private static final String TAG = "ChatAudioPlayer";

	private Context context;
	private MediaPlayer mediaPlayer;
	private String playingAudioId = "";
	private ImageView animView;
	private boolean animComMsg;

	public ChatAudioPlayer(Context context) {
		this.context = context;
	}

	public void playAudio(String path) {
		releasePlayer();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			HealthDayLog.e(TAG, "playAudio " + path + ": " + e.toString());
			stopPlay();
		}
	}

	public void stopPlay() {
		releasePlayer();
		playingAudioId = "";
		if (animView != null) {
			Drawable bg = animView.getBackground();
			if (bg instanceof AnimationDrawable)
				((AnimationDrawable) bg).stop();
			animView.setBackgroundResource(animComMsg ? R.drawable.chatfragment_others_voice_icon
					: R.drawable.chatfragment_myself_voice_icon);
			animView = null;
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public String getPlayingAudioId() {
		return playingAudioId;
	}

	/** Marks msgUid as the playing message and starts the animation of its voice icon. */
	public void startAmin(String msgUid, ImageView iv, boolean isComMsg) {
		playingAudioId = msgUid;
		animView = iv;
		animComMsg = isComMsg;
		iv.setBackgroundResource(isComMsg ? R.drawable.chatfragment_audio_icon_changing_others_anim
				: R.drawable.chatfragment_audio_icon_changing_myself_anim);
		Drawable bg = iv.getBackground();
		if (bg instanceof AnimationDrawable)
			((AnimationDrawable) bg).start();
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();
			} catch (IllegalStateException e) {
				HealthDayLog.e(TAG, e.toString());
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
