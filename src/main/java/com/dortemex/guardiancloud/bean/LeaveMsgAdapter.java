/*
 * Renders each chat message row of a cursor as a left or right bubble, and plays voice messages
 * when a bubble is tapped. newView inflates one row layout that holds both sides. bindView wraps
 * the current row in a LeaveMsg and hides the side that does not apply by comparing the sender uid
 * with the stored user id. It then fills in the avatar, the text or voice length, the send-failure
 * icon and the timestamp. A tap goes to BubbleOnClick, which plays a local audio file or, when the
 * file is absent, fetches it through downloadMsgAudio. One ChatAudioPlayer serves all rows, and
 * its playing id decides both the tap toggle and whether a rebound row restarts its animation.
 */
package com.dortemex.guardiancloud.bean;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortemex.guardiancloud.ChatToWatchActivity;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.chat.AudioPlayInterface;
import com.dortemex.guardiancloud.chat.ChatAudioPlayer;
import com.dortemex.guardiancloud.chat.ChatUtil;
import com.dortemex.guardiancloud.chat.FaceConversionUtil;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;

import org.apache.http.Header;

public class LeaveMsgAdapter extends CursorAdapter implements AudioPlayInterface{

	private static final String TAG="LeaveMsgAdapter";
	private LayoutInflater mInflater;
	/**
	 * Holds the stored "use_uid" preference as a string, so the default 0 gives "0". Rows whose
	 * sender uid equals it are drawn on the right side.
	 */
	private String userId;
	private Context context;
	/**
	 * Avatar source for own messages, read once from the "ACCOUNT_HEAD" preference when the
	 * adapter is built.
	 */
	private String selfHead;
	/**
	 * Avatar source for incoming messages, taken from the mMemberHead argument.
	 */
	private String deviceHead; 

	private int screenWidth=0;
	/**
	 * Sixty percent of screenWidth, the widest a voice bubble may grow; with 1080 this is 648.
	 */
	private int maxWidth=0;
	/**
	 * One player for every row. bindView and BubbleOnClick both read its playing id, so the
	 * playing state carries over when rows are recycled.
	 */
	private ChatAudioPlayer player;

	
	public LeaveMsgAdapter(Context context, String userId, int screenWidth, Cursor c, String mMemberHead) {
		super(context, c);
		this.context = context;
		int uid=Util.getPrefKeyValue("use_uid", 0);
		this.userId=String.valueOf(uid);
		this.screenWidth = screenWidth;
		this.maxWidth = screenWidth * 60 / 100;
		mInflater = LayoutInflater.from(context);

		player = new ChatAudioPlayer(context);
		selfHead = Util.getPrefKeyValue("ACCOUNT_HEAD", null);
		deviceHead = mMemberHead;
	}
	
	@Override
	public void playAudio(String audioId) {
		// Forwards the id unchanged to the shared player.
		player.playAudio(audioId);
	}

	public ChatAudioPlayer getPlayer(){
		// Returns the same player instance that every row uses.
		return player;
	}
	
	/**
	 * Groups the views of one side of a row. A new holder is filled on each bind and is not stored
	 * on the row view. isComMsg is true for messages from the other party and selects the
	 * left-side views.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvMsgContent;
		public ImageView ivUserHead;
		public ImageView ivAudioIcon;
		public ImageView ivSendFailIcon;
		public boolean isComMsg = true;
		public RelativeLayout chatBubbleRL;
		public LinearLayout llLeft;
		public LinearLayout llRight;
		public ImageView ivPhoto;
		public FrameLayout photoFL;
		public ProgressBar photoUploadPb;
	}
	
	@Override
	public void bindView(View rowView, Context context, Cursor c) {
		// Reads the message at the cursor's current position. The cursor is moved later in this
		// method, so all data for this row is taken from leaveMsg.
		final LeaveMsg leaveMsg = new LeaveMsg(c);
		final ViewHolder finalViewHolder = new ViewHolder();
		finalViewHolder.llLeft = (LinearLayout) rowView.findViewById(R.id.ll_left);
		finalViewHolder.llRight = (LinearLayout) rowView.findViewById(R.id.ll_right);
		finalViewHolder.photoFL = (FrameLayout) rowView.findViewById(R.id.msg_pic_fl_right);
		finalViewHolder.photoUploadPb = (ProgressBar) rowView.findViewById(R.id.upload_progressbar);
		// Rows are recycled, so each branch must show its own half and hide the other one
		// explicitly. Only the incoming branch hides the right-side photo frame here.
		if (userId.equals(leaveMsg.userUid)) {
			finalViewHolder.isComMsg = false;
			finalViewHolder.llRight.setVisibility(View.VISIBLE);
			finalViewHolder.llLeft.setVisibility(View.GONE);
			// 时间
			finalViewHolder.tvSendTime = (TextView) rowView.findViewById(R.id.chatfragment_tv_sendtime_right);
			// 发送人头像
			finalViewHolder.ivUserHead = (ImageView) rowView.findViewById(R.id.iv_userhead_right);
			// 内容
			finalViewHolder.tvMsgContent = (TextView) rowView.findViewById(R.id.chatfragment_iv_msg_content_right);
			// 语音图标对象
			finalViewHolder.ivAudioIcon = (ImageView) rowView.findViewById(R.id.chatfragment_iv_audio_icon_right);
			// 发送是否成功失败按钮图标对象
			finalViewHolder.ivSendFailIcon = (ImageView) rowView.findViewById(R.id.iv_chat_item_send_status_right);
			// 包含图标及内容的整体背景对象
			finalViewHolder.chatBubbleRL = (RelativeLayout) rowView.findViewById(R.id.chatfragment_bob_right);
			// 消息图片图标
			finalViewHolder.ivPhoto = (ImageView) rowView.findViewById(R.id.msg_pic_right);
		} else {
			finalViewHolder.isComMsg = true;
			finalViewHolder.llRight.setVisibility(View.GONE);
			finalViewHolder.llLeft.setVisibility(View.VISIBLE);
			finalViewHolder.photoFL.setVisibility(View.GONE);
			// 时间
			finalViewHolder.tvSendTime = (TextView) rowView.findViewById(R.id.chatfragment_tv_sendtime);
			// 发送人头像
			finalViewHolder.ivUserHead = (ImageView) rowView.findViewById(R.id.iv_userhead);
			// 内容
			finalViewHolder.tvMsgContent = (TextView) rowView.findViewById(R.id.chatfragment_iv_msg_content);
			// 语音图标对象
			finalViewHolder.ivAudioIcon = (ImageView) rowView.findViewById(R.id.chatfragment_iv_audio_icon);
			// 发送是否成功失败按钮图标对象
			finalViewHolder.ivSendFailIcon = (ImageView) rowView.findViewById(R.id.iv_chat_item_send_status);
			// 包含图标及内容的整体背景对象
			finalViewHolder.chatBubbleRL = (RelativeLayout) rowView.findViewById(R.id.chatfragment_bob);
			// 消息图片图标
			finalViewHolder.ivPhoto = (ImageView) rowView.findViewById(R.id.msg_pic_left);
		}
		// 加载头像
		if (finalViewHolder.isComMsg) {
			// Incoming rows show the avatar passed to the constructor, and own rows show the one
			// read from preferences.
			ImageUtil.getInstance().loadImage(context, deviceHead, finalViewHolder.ivUserHead);// 加载头像
		} else {
			ImageUtil.getInstance().loadImage(context, selfHead, finalViewHolder.ivUserHead);
		}
		// 语音和文字处理
		if (leaveMsg.msgType == LeaveMsg.MSG_TYPE_AUDIO) {// 语音
			finalViewHolder.photoFL.setVisibility(View.GONE);
			finalViewHolder.ivPhoto.setVisibility(View.GONE);
			finalViewHolder.tvMsgContent.setVisibility(View.VISIBLE);
			finalViewHolder.ivAudioIcon.setVisibility(View.VISIBLE);
			finalViewHolder.tvMsgContent.setTextIsSelectable(false);
			// When a rebound row's clip is still playing, the animation is restarted on the new
			// icon view. Any other row gets the static voice icon for its side.
			if (player.isPlaying() && leaveMsg.msgUid.equals(player.getPlayingAudioId())) {
				player.startAmin(leaveMsg.msgUid, finalViewHolder.ivAudioIcon, finalViewHolder.isComMsg);
			} else if (finalViewHolder.isComMsg) {
				finalViewHolder.ivAudioIcon.setBackgroundResource(R.drawable.chatfragment_others_voice_icon);
			} else {
				finalViewHolder.ivAudioIcon.setBackgroundResource(R.drawable.chatfragment_myself_voice_icon);
			}
			// Duration is capped at 20 so that 20 steps fill the width cap. With a 1080 px screen,
			// each second is 648/20 = 32 px, so a 5 s clip is 160 px wide. A 30 s clip is capped
			// to 20 and gets 640 px; its label shows the real length.
			int audioDuration = leaveMsg.audiolen;
			if (audioDuration > 20) {
				audioDuration = 20;
			}
			int per = getPerDuration();
			int Width = per * audioDuration;

			// Clamps the width to the 60 percent cap. At 720, per is 432/20 = 21 by integer
			// division, so a 20 s clip is 420 wide and stays under 432.
			if (Width > maxWidth) {
				Width = maxWidth;
			}
			// The label shows the uncapped length followed by a quote mark, so a 30 s clip reads
			// 30 with a quote even though its width is capped at 20 steps.
			finalViewHolder.tvMsgContent.setText(leaveMsg.audiolen + "\"");
			ViewGroup.LayoutParams lp = finalViewHolder.tvMsgContent.getLayoutParams();
			lp.width = Width;
			finalViewHolder.tvMsgContent.setLayoutParams(lp);
			// Incoming voice labels are right-aligned and outgoing ones left-aligned inside the
			// widened bubble.
			if (finalViewHolder.isComMsg) {
				finalViewHolder.tvMsgContent.setGravity(Gravity.RIGHT);
			} else {
				finalViewHolder.tvMsgContent.setGravity(Gravity.LEFT);
			}
			finalViewHolder.tvMsgContent.setMaxWidth(screenWidth * 60 / 100);
		} else if(leaveMsg.msgType == LeaveMsg.MSG_TYPE_TXT){// 文字
			finalViewHolder.photoFL.setVisibility(View.GONE);
			finalViewHolder.ivPhoto.setVisibility(View.GONE);
			finalViewHolder.tvMsgContent.setVisibility(View.VISIBLE);
			finalViewHolder.ivAudioIcon.setVisibility(View.GONE);
			// Emoji codes in the text are turned into image spans before display.
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, leaveMsg.msgContent);
			finalViewHolder.tvMsgContent.setText(spannableString);
			finalViewHolder.tvMsgContent.setTextIsSelectable(true);
			// Resets any fixed width an earlier voice message set on this recycled view, so the
			// text sizes to its content up to the 60 percent cap.
			ViewGroup.LayoutParams lp = finalViewHolder.tvMsgContent.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			finalViewHolder.tvMsgContent.setLayoutParams(lp);
			finalViewHolder.tvMsgContent.setGravity(Gravity.LEFT);
			finalViewHolder.tvMsgContent.setMaxWidth(screenWidth * 60 / 100);
		}
		// The icon is set in both cases because a recycled row may still be showing it.
		if (leaveMsg.sendState == LeaveMsg.SEND_FAIL) {// 发送失败
			finalViewHolder.ivSendFailIcon.setVisibility(View.VISIBLE);
		} else {
			finalViewHolder.ivSendFailIcon.setVisibility(View.GONE);
		}
		// 处理时间显示
		if(c.moveToPrevious()){
				// The cursor has been stepped back one row, so this is the previous message. The
				// first row has no previous row and always shows its time. CursorAdapter moves the
				// cursor to each row's position before binding, so leaving it one row back does
				// not affect the next bind.
				LeaveMsg chatMsgPrevious = new LeaveMsg(c);
				// A timestamp appears only when this message is at least fiveMinute after the
				// previous one. A gap of 240000 hides it, and a gap of exactly 300000 shows it.
				if(leaveMsg.sendDate - chatMsgPrevious.sendDate < fiveMinute){
					leaveMsg.showTime = false;
				}else {
					leaveMsg.showTime = true;
				} 
		}else {
			leaveMsg.showTime = true;
		}
		// If formatting throws ParseException, the stack trace is printed and the time view keeps
		// the text and visibility the recycled row already had.
		try {
			if(!leaveMsg.showTime){//不显示时间
				finalViewHolder.tvSendTime.setVisibility(View.GONE);
			}else{//显示时间
				finalViewHolder.tvSendTime.setText(ChatUtil.changeDateShowFormat(ChatToWatchActivity.format2String(leaveMsg.sendDate)));
				finalViewHolder.tvSendTime.setVisibility(View.VISIBLE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
		// The listener captures this bind's holder and message, so a tap acts on the row as it was
		// last bound.
		finalViewHolder.chatBubbleRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BubbleOnClick(finalViewHolder, leaveMsg);
			}
		});	
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup viewgroup) {
		// Inflated without a parent, so the root's layout_ attributes from the XML are dropped.
		// The same layout serves both sides, and bindView hides one half.
		View root = mInflater.inflate(R.layout.chat_msg_item_layout, null);
		
		return root;
	}
	
	private int getPerDuration() {
		// Pixels per second of voice: one twentieth of the 60 percent width, so 20 steps fill at
		// most that width.
		return (screenWidth * 60 / 100) / 20;
	}
	/**
	 * @category 气泡点击监听
	 */
	public void BubbleOnClick(ViewHolder finalViewHolder,LeaveMsg leaveMsg) {
		// 播放语音
		if (leaveMsg.msgType == LeaveMsg.MSG_TYPE_AUDIO) {
			// Reads the playing id before stopping, then stops playback in every case. Tapping the
			// clip that is playing only stops it, and tapping another clip stops the current one
			// before the new one starts.
			String playinId = player.getPlayingAudioId();
			player.stopPlay();
			// 再次判断ID防止点击播放又停止播放
			if (!playinId.equals(leaveMsg.msgUid)) {
				HealthDayLog.i("chat", "====" + leaveMsg);
				// 声音路径
				String path = ChatUtil.getAudioAbsolutePath(leaveMsg.msgUid, leaveMsg.userUid);
				// When the audio file for this message and sender exists, it plays at once.
				// Otherwise storage is checked, and only a result of 454 goes on to the network
				// check and the download.
				boolean isExist = new File(path).exists();
				if (!isExist) {
					int result = ChatUtil.CheckSdCardForAudio(context);
					if (result == 454) {
						if (!Util.isNetWorkConnect(context)) {
							showToast(R.string.network_connect_error_txt);
						} else {
							downloadMsgAudio(finalViewHolder, leaveMsg);
						}
					} else {
						showToast(R.string.sdcard_not_exist_or_space_available);
					}
				} else {
					// Starts the animation on this row's icon before playback of the local file
					// begins.
					player.startAmin(leaveMsg.msgUid, finalViewHolder.ivAudioIcon, finalViewHolder.isComMsg);
					player.playAudio(path);
				}
			}
		} 

	}
	
	/**
	 * @category 下载服务器上的语音
	 * @param finalViewHolder
	 * @param leaveMsg
	 */
	public void downloadMsgAudio(final ViewHolder finalViewHolder, final LeaveMsg leaveMsg) {
		// The animation starts before the request so the tap shows at once. Every failure path
		// calls stopPlay.
		player.startAmin(leaveMsg.msgUid, finalViewHolder.ivAudioIcon, finalViewHolder.isComMsg);
		// For voice messages, msgContent is used as the download address. The callbacks either
		// write the file and start playback or stop the animation started above.
		HttpUtil.get(leaveMsg.msgContent, new BinaryHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				HealthDayLog.i(TAG, "downloadMsgAudio==onSuccess=====");
				// When storage is missing, full or not writable, nothing is saved, playback is
				// stopped and a message is shown.
				if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {// 判断是否存在sd卡
					// Writes only when external storage is present, has space and is writable.
					// Both else branches stop the player and show the storage message.
					File sampleDir = Environment.getExternalStorageDirectory();
					if (sampleDir.canWrite()) {// 判断是否可以在该sd卡内写入文件
						String audioPath = ChatUtil.getAudioAbsolutePath(leaveMsg.msgUid, leaveMsg.userUid);
						try {
							File audioFile = new File(audioPath);
							if (!audioFile.exists()) {
								audioFile.createNewFile();
							} else {
								player.playAudio(audioPath);
							}
							FileOutputStream oStream = new FileOutputStream(audioFile);
							// Closing in finally releases the file even when write or flush fails.
							// That failure is caught below, which stops playback and shows the
							// missing-audio message.
							try {
								oStream.write(binaryData);
								oStream.flush();
							} finally {
								oStream.close();
							}
							// Plays the newly written file from the same path that BubbleOnClick
							// checks, so a later tap finds it locally and skips the download.
							player.playAudio(audioPath);
						} catch (Exception e) {
							HealthDayLog.e(TAG, "==downloadMsgAudio==" + e.toString());
							player.stopPlay();
							showToast(R.string.audiounexsit);
						}
					} else {
						player.stopPlay();
						showToast(R.string.sdcard_not_exist_or_space_available);
					}
				} else {
					player.stopPlay();
					showToast(R.string.sdcard_not_exist_or_space_available);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				// Any HTTP or connection failure stops the animation and reports a network error;
				// no file is written.
				HealthDayLog.e(TAG, "==downloadMsgAudio==onFailure==statusCode" + statusCode);
				player.stopPlay();
				showToast(R.string.network_connect_error_txt);
			}
		});
	}
	
	public void showToast(int strID) {
		// Shows a short toast using the context stored by the constructor.
		Toast.makeText(context, strID, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Five minutes in milliseconds (300000). bindView hides a timestamp when the gap to the
	 * previous row is below this value.
	 */
	long fiveMinute = 5 * 60 * 1000;//时间间隔
}
