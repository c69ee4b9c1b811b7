/*
 * Adapts a list of chat messages to list rows in reverse order, so position 0 shows the last
 * element of coll. The constructor runs analyzeData to mark which messages carry a time header.
 * getView reuses a left or right bubble layout, built by initConverView with a ViewHolder tag
 * keyed on isComMsg, then fills it as an audio or text bubble. Every bubble tap goes to
 * BubbleOnClick, which shares the one ChatAudioPlayer with getView. It stops playback, then either
 * plays a local file or hands this adapter to a ChatGetAudioThread.
 */
package com.dortemex.guardiancloud.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;

import java.io.File;
import java.text.ParseException;
import java.util.List;

/**
 * 消息适配器
 */
public class ChatMsgViewAdapter extends BaseAdapter implements AudioPlayInterface {
	
	/* 消息容器集合 */
	private List<ChatMsgEntity> coll;
	
	/* 功能Inflater */
	private LayoutInflater mInflater;
	
	/* 音频播放记录类 */
	private ChatAudioPlayer player;
	
	/* 屏幕宽度 */
	private int screenWidth = 0;
	
	/* 最大聊天泡泡宽度 -屏幕的百分之60 */
	private int maxWidth = 0;
	
	/* 上下文 */
	private Context context;
	
	/**
	 * Constructor of ChatMsgViewAdapter
	 * @param context context
	 * @param screenWidth screenWidth
	 * @param coll the coll
	 */
	public ChatMsgViewAdapter(Context context,int screenWidth, List<ChatMsgEntity> coll) {
		this.coll = coll;
		this.context = context;
		this.screenWidth = screenWidth;
		// Bubble width cap is 60% of the screen in integer pixels; for example a 720 px screen
		// gives 432.
		this.maxWidth = (screenWidth*60)/100;
		mInflater = LayoutInflater.from(context);
		player = new ChatAudioPlayer(context);
		// Time flags are computed once here; callers that change coll must call analyzeData again.
		analyzeData();
	}
	
	/**
	 * 分析数据，判断是否要显示时间
	 */
	public void analyzeData(){
		// With zero or one message nothing is set, so a single message keeps whatever showTime
		// flag it already had.
		if(coll.size()>1){
			long lastShowTime = coll.get(coll.size()-1).getSendDate();
			coll.get(coll.size()-1).setShowTime(true);
			// Walks from the last element toward index 0, comparing each message with the most
			// recent one that shows a time. Example in walk order with times 0, 3 min and 6 min: 0
			// is shown, 3 min is 3 min after it and is hidden, and 6 min is 6 min after it, so it
			// is shown and becomes the new reference. A negative difference is always under five
			// minutes, so that message is hidden.
			for(int i=coll.size()-2;i>=0;i--){
				long fiveMinute = 5 * 60 *1000;
				if(coll.get(i).getSendDate() - lastShowTime < fiveMinute){
					coll.get(i).setShowTime(false);
				}else{
					coll.get(i).setShowTime(true);
					lastShowTime = coll.get(i).getSendDate();
				}
			}
		}
	}
	

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions are mirrored onto coll: with 5 messages, position 0 is index 4 and position 4
		// is index 0.
		return coll.get(coll.size()-1-position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the coll index, not a stable message id, so it changes whenever coll is added
		// to at the end.
		return coll.size()-1-position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		
		final ChatMsgEntity chatMsg = coll.get(coll.size()-1-position);
		boolean isComMsg = chatMsg.isComMsg();
		ViewHolder holder = null;
		View finalView;
		
		if (convertView == null) {
			finalView = initConverView(isComMsg, convertView, chatMsg);
			holder = (ViewHolder) finalView.getTag();
		} else {	
			finalView = convertView;
			holder =  (ViewHolder) finalView.getTag();
			// Incoming and outgoing rows use different layouts, so a recycled view from the other
			// side is discarded and a new one is inflated.
			if(holder.isComMsg !=isComMsg){
				finalView = initConverView(isComMsg, convertView, chatMsg);
				holder = (ViewHolder) finalView.getTag();
			}
		}
		
		if(chatMsg.getMsgType() == ChatMsgEntity.MSG_TYPE_AUDIO){   //更改为语音框
			
			if(player.isPlaying()&&chatMsg.getMsgUid().equals(player.getPlayingAudioId())){  //正在播放此条消息
				player.startAmin(chatMsg.getMsgUid(), holder.ivAudioIcon,chatMsg.isComMsg());
			}else{
				if(chatMsg.isComMsg()){
					holder.ivAudioIcon.setBackgroundResource(R.drawable.chatfragment_others_voice_icon);
				}else{
					holder.ivAudioIcon.setBackgroundResource(R.drawable.chatfragment_myself_voice_icon);
				}
			}

			int audioDuration = chatMsg.getAudiolen();
			// Durations above 20 s are clamped, and the label shows the clamped value, so a 25 s
			// clip reads 20".
			if(audioDuration>20){
				audioDuration = 20;
			}
			
			int per = getPerDuration();
			
			
			// Width grows 30 px per second. For example, 12 s gives 360 px, which becomes 300 if
			// maxWidth is 300; the largest uncapped width is 20 × 30 = 600.
			int Width = per*audioDuration; //每秒对应的宽度乘以时长
			if(Width>maxWidth){
				Width = maxWidth;
			}  //最大显示长度设置	
			
			holder.tvMsgContent.setText(audioDuration+"\"");
			LayoutParams lp = holder.tvMsgContent.getLayoutParams();
			lp.width = Width;
			holder.tvMsgContent.setLayoutParams(lp);
			if(isComMsg){
				holder.tvMsgContent.setGravity(Gravity.RIGHT);
			}else{
				holder.tvMsgContent.setGravity(Gravity.LEFT);
			}
			holder.ivAudioIcon.setVisibility(View.VISIBLE);
		}else if(chatMsg.getMsgType() == ChatMsgEntity.MSG_TYPE_TXT){
			holder.tvMsgContent.setText(chatMsg.getMsgContent());

			LayoutParams lp = holder.tvMsgContent.getLayoutParams();
			// Resets the width because a recycled row may still hold a fixed audio-bubble width.
			lp.width = LayoutParams.WRAP_CONTENT;
			holder.tvMsgContent.setLayoutParams(lp);
			holder.tvMsgContent.setGravity(Gravity.LEFT);
			holder.ivAudioIcon.setVisibility(View.GONE);
		}	
		
		holder.tvMsgContent.setMaxWidth((screenWidth*60)/100);
		
		if(chatMsg.getSendState() == ChatMsgEntity.SEND_FAIL){  //发送失败
			holder.ivSendFailIcon.setVisibility(View.VISIBLE);
		}else{
			
			holder.ivSendFailIcon.setVisibility(View.GONE);
		}
		
		
		// If the date string fails to parse, the exception is only printed and the time view keeps
		// its recycled text and visibility.
		try {
			if(!chatMsg.isShowTime()){
				holder.tvSendTime.setVisibility(View.GONE);
			}else{
				holder.tvSendTime.setText(ChatUtil.changeDateShowFormat(chatMsg.getDatetimeStr()));
				holder.tvSendTime.setVisibility(View.VISIBLE);
			}		
		} catch (ParseException e2) {
			e2.printStackTrace();
		}
		
		
		
		if(isComMsg){
			chatMsg.getMsgUrl();
		}		
		// Holder copy that the anonymous click listener can capture.
		final ViewHolder finalViewHolder = holder;
		
		
		
		// The listener is replaced on every bind so that a recycled bubble acts on this row's
		// message, not the previous one.
		holder.chatBubbleRL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BubbleOnClick(finalViewHolder,chatMsg);
			}
		});
		return finalView;
	}

	/**
	 * Cached child views of one row, stored as the row's tag. isComMsg records which layout was
	 * inflated so that getView can tell whether the row can be reused.
	 */
	static class ViewHolder {
		public TextView tvSendTime; // 上次聊天时间
		public ImageView ivUserHead; // 用户头像
		public TextView tvMsgContent; // 聊天内容 
		public ImageView ivAudioIcon; //音频图标
		public ImageView ivSendFailIcon; // 发送失败ICON
		public RelativeLayout chatBubbleRL;  //聊天气泡
		public boolean isComMsg = true;
	}
	
	
	/**
	 * 气泡的点击事件的响应
	 * @param finalViewHolder 适配器ViewHolder
	 * @param chatMsg  ChatMsgEntity消息实体
	 */
	public void BubbleOnClick(final ViewHolder finalViewHolder,final ChatMsgEntity chatMsg){
		if(chatMsg.getMsgType() == ChatMsgEntity.MSG_TYPE_AUDIO){
			// The playing id is read before stopPlay so the comparison uses what was playing at
			// tap time. Tapping the message that is playing only stops it.
			String playingAudioId = player.getPlayingAudioId();
			player.stopPlay();   //停止声音播放
			if (!chatMsg.getMsgUid().equals(playingAudioId)) {  //点击的不是正在播放的消息
				String path = ChatUtil.getAudioAbsolutePath(
						chatMsg.getMsgUid(), chatMsg.getUserUid());
				boolean isExist = (new File(path)).exists();
				if (!isExist) {  //本地没有文件	
					int res = ChatUtil.CheckSdCardForAudio(context);
					// Only result 454 lets a download start. Without a network connection nothing
					// further happens; any other result goes to ShowCantGetNewAudioToast.
					if (res == 454) {
						if (Util.isNetWorkConnect(context)) {  //网络连接
							// The animation starts before the download thread, so the icon
							// animates while the file is fetched. This adapter is passed to the
							// thread as the AudioPlayInterface.
							player.startAmin(chatMsg.getMsgUid(), finalViewHolder.ivAudioIcon, chatMsg.isComMsg());
							ChatGetAudioThread getAudio = new ChatGetAudioThread(context,chatMsg.getMsgUid(), path,chatMsg.isComMsg(), chatMsg.getUserUid(),ChatMsgViewAdapter.this);
							getAudio.start();
						}

					}else{
						ShowCantGetNewAudioToast(res);
					}

				}else{
					player.startAmin(chatMsg.getMsgUid(), finalViewHolder.ivAudioIcon,chatMsg.isComMsg());
					player.playAudio(path);
				}
			}
		}
	}

	/**
	 * 无法获取语音时的提示
	 */
	public void ShowCantGetNewAudioToast(int res) {

	}
	
	
	
	
	
	/**
	 * 初始化convertView
	 * @param isComMsg isComMsg
	 * @param convertView convertView
	 * @param chatMsg chatMsg
	 * @return View
	 */
	@SuppressLint("InflateParams") 
	private View initConverView(boolean isComMsg,View convertView,ChatMsgEntity chatMsg){
		if(isComMsg){
			// Inflated with a null parent, so root layout params are not taken from the list. The
			// convertView argument is overwritten and never reused here.
			convertView = mInflater.inflate(R.layout.chatfragment_item_audio_background_left,null);
		}else{
			convertView = mInflater.inflate(R.layout.chatfragment_item_audio_background_right,null);
		}
		ViewHolder holder = new ViewHolder();
		holder.tvSendTime = (TextView) convertView.findViewById(R.id.chatfragment_tv_sendtime);
		holder.ivUserHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
		holder.tvMsgContent = (TextView)convertView.findViewById(R.id.chatfragment_iv_msg_content);
		holder.ivAudioIcon = (ImageView) convertView.findViewById(R.id.chatfragment_iv_audio_icon);
		holder.ivSendFailIcon = (ImageView) convertView.findViewById(R.id.iv_chat_item_send_status);
		holder.chatBubbleRL = (RelativeLayout) convertView.findViewById(R.id.chatfragment_bob);
		holder.isComMsg = isComMsg;
		convertView.setTag(holder);
		return convertView;			
	};

	public ChatAudioPlayer getPlayer() {
		return player;
	}
	
	/**
	 * 获取每秒的长度
	 * @return int
	 */
	private int getPerDuration(){
		// Fixed pixels of bubble width per second of audio, used by getView.
		return 30;  //每秒的长度
	}

	@Override
	public void playAudio(String path) {
		// AudioPlayInterface entry point that plays the given path on the shared player.
		player.playAudio(path);
	}
}
