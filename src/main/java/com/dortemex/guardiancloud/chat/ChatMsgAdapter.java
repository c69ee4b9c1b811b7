/*
 * Binds chat message rows from a database cursor into a two-sided list item, placing a message on
 * the right when its sender uid matches the stored current user and on the left otherwise. For
 * each row, bindView builds a ChatMsgEntity from the cursor's current position and picks that
 * side's views. It then fills the avatar, the content by message type, the send-failure icon and
 * the time label, and wires a bubble click to BubbleOnClick. Audio taps go through one shared
 * ChatAudioPlayer: a cached file is played directly, otherwise downloadMsgAudio fetches, saves and
 * plays it. Avatar URLs come from the user list given to setmUserInfoArrays, looked up by sender
 * uid.
 */
package com.dortemex.guardiancloud.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.ShowPhotoActivity;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.model.UserInfo;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the AudioPlayInterface, forwarding play requests to the same player the row clicks
 * use.
 */
public class ChatMsgAdapter extends CursorAdapter implements AudioPlayInterface{
    private static final String TAG = "ChatMsgAdapter";
    /**
     * Used for inflating, image loading, toasts and starting the photo activity.
     */
    private Context context;
    private LayoutInflater mInflater;

    /**
     * Current user's uid as a string, compared with each message's userUid to choose the side.
     */
    private String userId;

    /**
     * Screen width in pixels from the caller; every bubble width limit is 60% of it.
     */
    private int screenWidth=0;

    /**
     * Widest an audio bubble may be, e.g. a 1080 px screen gives 648 px.
     */
    private int maxWidth=0;
    
    /**
     * Starts empty, so rows bound before setmUserInfoArrays keep the default avatar; the setter
     * replaces the reference rather than copying.
     */
    private List<UserInfo> mUserInfoArrays=new ArrayList<UserInfo>();
    
    /**
     * One player for the whole list, so only one message plays at a time and each row compares its
     * msgUid with the player's playing id.
     */
    private ChatAudioPlayer player;

    /**
     * Gap in milliseconds (5 minutes) below which consecutive messages share one time label.
     */
    long fiveMinute = 300000;
    
    public ChatMsgAdapter(Context context,String uid, int screenWidth, Cursor c) {
        super(context,c);
        this.context = context;
        // userId comes from the stored "use_uid" preference (0 when unset), so a row counts as the
        // user's own only when its userUid equals that number as a decimal string.
        int use_uid = Util.getPrefKeyValue("use_uid", 0);
        this.userId = String.valueOf(use_uid);
        this.screenWidth = screenWidth;
        maxWidth = screenWidth * 60/100; // 60% of screen width
        this.mInflater = LayoutInflater.from(context);
        player = new ChatAudioPlayer(context);
    }
    
    @Override
    public void playAudio(String path) {
        player.playAudio(path);
    }
    
    /**
     * Gives callers the shared player, the same one whose state the rows read when binding.
     */
    public ChatAudioPlayer getPlayer() {
        return player;
    }

    @Override
    public void bindView(View convertView,Context context,  Cursor cursor) {
        // Built before the previous-row check further down moves the cursor, so it holds this
        // row's values.
        final ChatMsgEntity chatMsg = new ChatMsgEntity(cursor);
        // A fresh holder per bind, so each click listener captures this row's views and entity.
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.llLeft = (LinearLayout) convertView.findViewById(R.id.ll_left);
        viewHolder.llRight = (LinearLayout) convertView.findViewById(R.id.ll_right);
        viewHolder.photoFL = (FrameLayout) convertView.findViewById(R.id.msg_pic_fl_right);
        viewHolder.photoUploadPb = (ProgressBar) convertView.findViewById(R.id.upload_progressbar);
        // equals is called on the stored uid, so a null userUid falls into the incoming branch.
        if (userId.equals(chatMsg.getUserUid())){//如果是自己发的消息样式是靠右和在右侧显示头像
            chatMsg.setComMsg(false);
            viewHolder.isComMsg = false;
            viewHolder.llRight.setVisibility(View.VISIBLE);
            viewHolder.llLeft.setVisibility(View.GONE);
            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.chatfragment_tv_sendtime_right);
            viewHolder.ivUserHead = (ImageView) convertView.findViewById(R.id.iv_userhead_right);
            viewHolder.tvMsgContent = (TextView) convertView.findViewById(R.id.chatfragment_iv_msg_content_right);
            viewHolder.ivAudioIcon = (ImageView) convertView.findViewById(R.id.chatfragment_iv_audio_icon_right);
            viewHolder.ivSendFailIcon = (ImageView) convertView.findViewById(R.id.iv_chat_item_send_status_right);
            viewHolder.chatBubbleRL = (RelativeLayout) convertView.findViewById(R.id.chatfragment_bob_right);
            viewHolder.ivPhoto = (ImageView)convertView.findViewById(R.id.msg_pic_right);
        }
        //如果是对方发的消息 样式是靠左和在左侧显示头像
        else{
            chatMsg.setComMsg(true);
            viewHolder.isComMsg = true;
            viewHolder.llRight.setVisibility(View.GONE);
            viewHolder.llLeft.setVisibility(View.VISIBLE);
            viewHolder.photoFL.setVisibility(View.GONE);
            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.chatfragment_tv_sendtime);
            viewHolder.ivUserHead = (ImageView)convertView.findViewById(R.id.iv_userhead);
            viewHolder.tvMsgContent = (TextView) convertView.findViewById(R.id.chatfragment_iv_msg_content);
            viewHolder.ivAudioIcon = (ImageView) convertView.findViewById(R.id.chatfragment_iv_audio_icon);
            viewHolder.ivSendFailIcon = (ImageView) convertView.findViewById(R.id.iv_chat_item_send_status);
            viewHolder.chatBubbleRL = (RelativeLayout) convertView.findViewById(R.id.chatfragment_bob);
            viewHolder.ivPhoto = (ImageView)convertView.findViewById(R.id.msg_pic_left);
        }
        
        // Linear scan for the sender's avatar. parseInt throws NumberFormatException if the sender
        // uid is not numeric. The avatar is cleared first, so with no match the ImageView stays
        // empty.
        viewHolder.ivUserHead.setImageResource(R.drawable.default_man_img);
        for(int i=0;i<this.mUserInfoArrays.size();i++) {
            UserInfo userInfo = this.mUserInfoArrays.get(i);
            Log.i("chat", "chatMsg.getUserId()=="+chatMsg.getUserUid()+"===="+userInfo.getUid());
            if(Integer.parseInt(chatMsg.getUserUid()) == userInfo.getUid()) {
                String head = userInfo.getHead();
                if(head != null)
                    ImageUtil.getInstance().loadImage(context, head, viewHolder.ivUserHead);
                break;
            }
        }

        //语音消息
        if (chatMsg.getMsgType() == ChatMsgEntity.MSG_TYPE_AUDIO) {
            // Each type branch sets every part it uses to visible or gone, because the row view is
            // reused across message types.
            viewHolder.photoFL.setVisibility(View.GONE);
            viewHolder.ivPhoto.setVisibility(View.GONE);
            viewHolder.tvMsgContent.setVisibility(View.VISIBLE);
            viewHolder.ivAudioIcon.setVisibility(View.VISIBLE);
            viewHolder.tvMsgContent.setTextIsSelectable(false);
            // If this message is the one playing now, the animation is re-attached to this row's
            // icon so a rebind keeps it animating; otherwise a static icon for the side is set.
            if (player.isPlaying() && chatMsg.getMsgUid().equals(player.getPlayingAudioId())) {
                player.startAmin(chatMsg.getMsgUid(), viewHolder.ivAudioIcon, chatMsg.isComMsg());
            } else if (chatMsg.isComMsg()) {
                viewHolder.ivAudioIcon.setBackgroundResource(R.drawable.chatfragment_others_voice_icon);
            } else {
                viewHolder.ivAudioIcon.setBackgroundResource(R.drawable.chatfragment_myself_voice_icon);
            }
            // Duration is clamped to 20 s so width grows linearly up to 20 steps, e.g. 1080 px
            // screen: per 32 px, 7 s gives 224 px, 30 s gives 640 px. The label shows the real
            // length.
            int audioDuration = chatMsg.getAudiolen();
            if (audioDuration > 20)
                audioDuration = 20;
            int per = getPerDuration();
            int viewWidth = per * audioDuration;
            if (viewWidth > maxWidth)
                viewWidth = maxWidth;
            // The label shows the unclamped length with a trailing quote mark, e.g. 30".
            viewHolder.tvMsgContent.setText(chatMsg.getAudiolen() + "\"");
            // This explicit width is why the text branch resets the width to WRAP_CONTENT.
            LayoutParams lp = viewHolder.tvMsgContent.getLayoutParams();
            lp.width = viewWidth;
            viewHolder.tvMsgContent.setLayoutParams(lp);
            if (viewHolder.isComMsg) // 对方的消息，文本靠右边
                viewHolder.tvMsgContent.setGravity(Gravity.RIGHT);
            else
                viewHolder.tvMsgContent.setGravity(Gravity.LEFT);
            viewHolder.tvMsgContent.setMaxWidth(screenWidth * 60 / 100);
        } // 文本消息
        else if (chatMsg.getMsgType() == ChatMsgEntity.MSG_TYPE_TXT) {
            viewHolder.photoFL.setVisibility(View.GONE);
            viewHolder.ivPhoto.setVisibility(View.GONE);
            viewHolder.tvMsgContent.setVisibility(View.VISIBLE);
            viewHolder.ivAudioIcon.setVisibility(View.GONE);
            // The raw text is converted through FaceConversionUtil and the resulting
            // SpannableString is shown instead of the plain string.
            SpannableString spannableString = FaceConversionUtil.getInstace()
                    .getExpressionString(context, chatMsg.getMsgContent());
            viewHolder.tvMsgContent.setText(spannableString);
            // Switched on per bind because a reused view may come from an audio row, where it was
            // turned off.
            viewHolder.tvMsgContent.setTextIsSelectable(true);
            LayoutParams lp = viewHolder.tvMsgContent.getLayoutParams();
            // Clears any fixed width an audio row left on a reused view.
            lp.width = LayoutParams.WRAP_CONTENT;
            viewHolder.tvMsgContent.setLayoutParams(lp);
            viewHolder.tvMsgContent.setGravity(Gravity.LEFT);
            viewHolder.tvMsgContent.setMaxWidth(screenWidth * 60 / 100);
        } //显示图片消息
        else if(chatMsg.getMsgType() == ChatMsgEntity.MSG_TYPE_PIC) {
            viewHolder.tvMsgContent.setVisibility(View.GONE);
            viewHolder.ivAudioIcon.setVisibility(View.GONE);
            viewHolder.photoFL.setVisibility(View.VISIBLE);
            viewHolder.ivPhoto.setVisibility(View.VISIBLE);
            // For pictures, msgUrl holds the local file path and msgContent the remote URL, as
            // ChatMsgEntity documents.
            String msgPicPath = chatMsg.getMsgUrl();
            String msgPicUrl = chatMsg.getMsgContent();
            // The upload progress bar shows only while the message is SEND_ING.
            if(chatMsg.getSendState() == ChatMsgEntity.SEND_ING) {
                viewHolder.photoUploadPb.setVisibility(View.VISIBLE);
            } else {
                viewHolder.photoUploadPb.setVisibility(View.GONE);
            }
            Log.i("path", "====msgPicPath====="+msgPicPath+"==msgPicUrl="+msgPicUrl);
            if(msgPicPath != null && msgPicPath.length()>0) {
                File mPicFile = new File(msgPicPath);
                Log.i("path", "====mPicFile====="+"file://"+msgPicPath);
                if(mPicFile.exists()) {
                    Log.i("path", "====mPicFile.exists=====");
                    ImageUtil.getInstance().loadImgeForChatMsg(context, "file://"+msgPicPath, viewHolder.ivPhoto);
                }
                else {
                    if(msgPicUrl != null && msgPicUrl.length()>0)
                        ImageUtil.getInstance().loadImgeForChatMsg(context, msgPicUrl, viewHolder.ivPhoto);
                    else
                        Log.i("path", "====mPicFile that must something wrong=====");
                }
            } else {
                if(msgPicUrl != null && msgPicUrl.length()>0)
                    ImageUtil.getInstance().loadImgeForChatMsg(context, msgPicUrl, viewHolder.ivPhoto);
                else
                    Log.i("path", "====mPicFile that must something wrong=====");
            }
        }
        //根据信息状态是否是失败信息
        if (chatMsg.getSendState() == ChatMsgEntity.SEND_FAIL) {
            viewHolder.ivSendFailIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivSendFailIcon.setVisibility(View.GONE);
        }
        //这里主要用于显示上条信息与本条信息之间的时间间隔
        if (cursor.moveToPrevious()) {
            ChatMsgEntity chatMsgPrevious = new ChatMsgEntity(cursor);
            if (chatMsg.getSendDate() - chatMsgPrevious.getSendDate() < fiveMinute) {
                chatMsg.setShowTime(false);
            } else {
                chatMsg.setShowTime(true);
            }
        } else {//默认显示时间
            chatMsg.setShowTime(true);
        }

        // A ParseException can only come from the date formatting call; it is printed and the
        // label keeps its previous state.
        try {
            if (!chatMsg.isShowTime()) {
                viewHolder.tvSendTime.setVisibility(View.GONE);
            } else {
                viewHolder.tvSendTime.setText(ChatUtil.changeDateShowFormat(chatMsg.getDatetimeStr()));
                viewHolder.tvSendTime.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //点击消息气泡
        viewHolder.chatBubbleRL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BubbleOnClick(viewHolder,chatMsg);
            }
        });
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the item root's layout_* attributes are not applied.
        View itemView = mInflater.inflate(R.layout.chat_msg_item_layout, null);
        
        return itemView;
    }
    
    /**
     * Width per second of audio: 60% of the screen split into 20 steps with integer division, e.g.
     * 720 px gives 432 / 20 = 21 px.
     */
    private int getPerDuration() {
        return screenWidth * 60 / 100 / 20;
    }

    /**
     * Audio bubbles toggle playback and picture bubbles open the full photo; other message types
     * do nothing on tap.
     */
    public  void BubbleOnClick(ViewHolder viewHolder, ChatMsgEntity chatMsg) {
        if (chatMsg.getMsgType() == ChatMsgEntity.MSG_TYPE_AUDIO) {
            final ViewHolder finalViewHolder = viewHolder;
            // Captured before stopPlay, so a tap on the message that is playing only stops it,
            // while a tap on any other message stops the current one and starts this one.
            String playingAudioId = player.getPlayingAudioId();
            player.stopPlay();
            if (!chatMsg.getMsgUid().equals(playingAudioId)) {//当前AudioId位置停止上个语音播放，并且不是同一个语音停止播放再次播放
                    //本地没有该音频，要从服务器下载
                    String path = ChatUtil.getAudioAbsolutePath(chatMsg.getMsgUid(), chatMsg.getUserUid());
                    boolean isExist = new File(path).exists();
                    if(!isExist) {
                        //检查sdcard空间
                        if(ChatUtil.CheckSdCardForAudio(context) == 454) {
                            if(!Util.isNetWorkConnect(context))
                                showToast(R.string.network_connect_error_txt);
                            else
                                downloadMsgAudio(finalViewHolder, chatMsg);
                        } else {
                            showToast(R.string.sdcard_not_exist_or_space_available);
                        }
                    }
                    else {
                        // The animation starts before playback, both keyed by msgUid so bindView
                        // can re-attach it later.
                        player.startAmin(chatMsg.getMsgUid(), finalViewHolder.ivAudioIcon, chatMsg.isComMsg());
                        player.playAudio(path);
                    }
            }
        } else if(chatMsg.getMsgType() == ChatMsgEntity.MSG_TYPE_PIC) { //如果是照片，显示照片的原图
            Intent intent = new Intent();
            // Passes msgContent (remote URL) and msgUrl (local path) under these extra keys.
            intent.putExtra("MSG_CONTENT", chatMsg.getMsgContent());
            intent.putExtra("MSG_URL", chatMsg.getMsgUrl());
            intent.setClass(context, ShowPhotoActivity.class);
            context.startActivity(intent);
        }
    }
    
    /**
     * Starts the icon animation at once, then fetches the bytes using msgContent as the URL; the
     * callbacks write them to the cache path and play them, or stop the player and show a toast on
     * any failure.
     */
    public  void downloadMsgAudio(final ViewHolder finalViewHolder, final ChatMsgEntity chatMsg) {
        player.startAmin(chatMsg.getMsgUid(), finalViewHolder.ivAudioIcon, chatMsg.isComMsg());
        HealthDayLog.i(TAG, "downloadMsgAudio==="+chatMsg);
        HttpUtil.get(chatMsg.getMsgContent(), new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                HealthDayLog.i(TAG, "downloadMsgAudio==onSuccess=====");
                // If storage is missing, full or not writable, the player stops and a toast is
                // shown.
                if(Util.isExistSDCard() && Util.diskSpaceAvailable()) {
                    File sampleDir = Environment.getExternalStorageDirectory();
                    if (sampleDir.canWrite()) {
                        // Same path BubbleOnClick checks, so a later tap plays the cached file
                        // without downloading.
                        String audioPath = ChatUtil.getAudioAbsolutePath(chatMsg.getMsgUid(), chatMsg.getUserUid());
                        try {
                            File audioFile = new File(audioPath);
                            if(!audioFile.exists())
                                audioFile.createNewFile();
                            else
                                player.playAudio(audioPath);
                            // Overwrites the file with the downloaded bytes; finally closes the
                            // stream even if the write fails, and that failure then lands in the
                            // catch below.
                            FileOutputStream oStream = new FileOutputStream(audioFile);
                            try {
                                oStream.write(binaryData);
                                oStream.flush();
                            } finally {
                                oStream.close();
                            }
                            player.playAudio(audioPath);
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, "==downloadMsgAudio=="+e.toString());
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
                // A network or HTTP failure stops the player, which also ends the animation
                // started above, and shows the network toast.
                HealthDayLog.e(TAG, "==downloadMsgAudio==onFailure=="+error.toString());
                player.stopPlay();
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    /**
     * Parses obj as JSON, hands its "content" string to ChatUtil.saveAudio for this message, then
     * plays the saved file; a JSON, IO, parse or illegal-argument failure stops the player, logs
     * it and shows the play-failed toast.
     */
    public  void handleDownloadAudio(final ViewHolder finalViewHolder, final ChatMsgEntity chatMsg, String obj) {
        try {
            String jsonObj = obj;
            JSONObject json = new JSONObject(jsonObj);
            String audio = json.getString("content");
            ChatUtil.saveAudio(audio, chatMsg.getMsgUid(), true, chatMsg.getUserUid());
            String path = ChatUtil.getAudioAbsolutePath(chatMsg.getMsgUid(), chatMsg.getUserUid());
            player.playAudio(path);
        } catch (JSONException e) {
            player.stopPlay();
            HealthDayLog.e(TAG, "=handleDownloadAudio=e1==="+e.toString());
            showToast(R.string.palyfailer);
        } catch (IOException e) {
            player.stopPlay();
            HealthDayLog.e(TAG, "=handleDownloadAudio=e1==="+e.toString());
            showToast(R.string.palyfailer);
        } catch (ParseException e) {
            player.stopPlay();
            HealthDayLog.e(TAG, "=handleDownloadAudio=e1==="+e.toString());
            showToast(R.string.palyfailer);
        }catch (IllegalArgumentException e) {
            player.stopPlay();
            HealthDayLog.e(TAG, "=handleDownloadAudio=e1==="+e.toString());
            showToast(R.string.palyfailer);
        }
        
    }
    
    /**
     * Returns the live list, so changes to it affect later binds but do not refresh visible rows
     * by themselves.
     */
    public List<UserInfo> getmUserInfoArrays() {
        return mUserInfoArrays;
    }

    /**
     * Stores the reference and calls notifyDataSetChanged so visible rows rebind and pick up the
     * avatars.
     */
    public void setmUserInfoArrays(List<UserInfo> mUserInfoArrays) {
        this.mUserInfoArrays = mUserInfoArrays;
        notifyDataSetChanged();
    }
    
    /**
     * Views of one side of a row, filled on each bind; isComMsg mirrors the entity's side flag and
     * picks the audio text gravity.
     */
    static class ViewHolder {
        public ImageView ivUserHead;
        public ImageView ivPhoto;
        public ImageView ivAudioIcon;
        public ImageView ivSendFailIcon;
        public TextView tvMsgContent;
        public TextView tvSendTime;
        public boolean isComMsg = true;
        public RelativeLayout chatBubbleRL;
        public LinearLayout llLeft;
        public LinearLayout llRight;
        public FrameLayout photoFL;
        public ProgressBar photoUploadPb;
    }
    
    /**
     * Short toast from a string resource on the adapter's context.
     */
    public void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
