/*
 * Holds one chat message row, built either from a database cursor or from explicit values, plus
 * two display flags that only the adapter sets. Integer constants define the message types, send
 * states, read states and listen states stored in the row. Getters and setters expose each field,
 * and the date helpers format the millisecond timestamps as text.
 */
package com.dortemex.guardiancloud.chat;

import android.database.Cursor;

import com.dortemex.guardiancloud.Util;

/**
 * 聊天消息的数据结构
 *
 */
public class ChatMsgEntity {

    /**
     * 定义消息的基本类型。
     */
    public static final int MSG_TYPE_TXT = 1; //文字
    public static final  int MSG_TYPE_PIC = 2; //图片,文件路径保存在msgUrl字段
    public static final  int MSG_TYPE_AUDIO = 3; //语音
    public static final  int MSG_TYPE_URL = 4;//文章链接
    public static final  int MSG_TYPE_FILE = 5; //文件

    /**
     * Read flags stored in readState; new entities start as READ_NO.
     */
    public static final  int READ_NO = 0;
    public static final  int READ_OK = 1;
   //消息发送的状态
    public static final  int SEND_FAIL = 0; //失败
    public static final  int SEND_SUCCESS = 1; //成功
    public static final  int SEND_ING = 2; //正在发送

    public static final  int NOT_LISTEN = 0;//语音消息没有播放过
    public static final  int LISTENED = 1; //语音消息已经播放
    public static final  int LISTENING = 2; //语音消息正在播放

    private long id = -1;// 数据库主键
    private String msgUid ;// 消息唯一标示码,用来更新消息状态或者更改消息
    private long serverId =0 ;// 服务器消息id
    private String userUid ;// 用户ID,用于标识消息发送的用户
    private String userType = "phone";// 用户类型
    private int did =0  ;//设备标识
    private long sendDate =0 ;// 发送消息时间(单位毫秒)
    private long saveDate =0 ;// 保存消息的时间(单位毫秒)
    private int msgType =0  ;// msgType=0，未知消息类型;msgType=1，文本消息;msgType=2，图片消息;msgType=3，音频消息;msgType=4，文章链接;msgType=5，文件
    private int audiolen = 0 ;// 音频文件时长，单位 秒
    private String msgContent ;// 文本消息内容，音频和图片消息时表示文件的url
    private String msgUrl ;// 图片消息文件的本地路径
    private int sendState =SEND_SUCCESS   ;//状态位(读写)本条消息是否发送成功，默认为发送成功
    private int readState =READ_NO ; //是否已读
    /**
     * Defaults to LISTENED, so a message built without a cursor counts as already played.
     */
    private int listenState = LISTENED;
    private String desc ;  //本条消息的备注信息

    /**
     * Side and time-label flags are not read from the cursor; both start true and the adapter
     * overwrites them on every bind.
     */
    private boolean isComMsg = true;
    private boolean isShowTime = true;

    public ChatMsgEntity() {

    }

    /**
     * Reads the row at the cursor's current position without moving it; the projection must
     * include every column named below, and desc comes from the column "discrible".
     */
    public ChatMsgEntity(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.msgUid = cursor.getString(cursor.getColumnIndex("msgUid"));
        this.serverId = cursor.getLong(cursor.getColumnIndex("serverId"));
        this.userUid = cursor.getString(cursor.getColumnIndex("userUid"));
        this.userType = cursor.getString(cursor.getColumnIndex("userType"));
        this.did = cursor.getInt(cursor.getColumnIndex("did"));
        this.sendDate = cursor.getLong(cursor.getColumnIndex("sendDate"));
        this.saveDate = cursor.getLong(cursor.getColumnIndex("saveDate"));
        this.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
        this.audiolen = cursor.getInt(cursor.getColumnIndex("audiolen"));
        this.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
        this.msgUrl = cursor.getString(cursor.getColumnIndex("msgUrl"));
        this.sendState = cursor.getInt(cursor.getColumnIndex("sendState"));
        this.readState = cursor.getInt(cursor.getColumnIndex("readState"));
        this.listenState = cursor.getInt(cursor.getColumnIndex("listenState"));
        this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
    }

    /**
     * Builds an unsaved message: id stays -1, serverId is 0, and userType, listenState and desc
     * keep their field defaults.
     */
    public ChatMsgEntity(String msgUid, String userUid, int did, long sendDate, long saveDate, int msgType, int audiolen, String msgContent, String msgUrl, int sendState, int readState) {
        this.msgUid = msgUid;
        this.serverId=0;
        this.userUid = userUid;
        this.did = did;
        this.sendDate = sendDate;
        this.saveDate = saveDate;
        this.msgType = msgType;
        this.audiolen = audiolen;
        this.msgContent = msgContent;
        this.msgUrl = msgUrl;
        this.sendState = sendState;
        this.readState = readState;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(String msgUid) {
        this.msgUid = msgUid;
    }

    /**
     * Boxes the stored long; the setter unboxes its argument, so passing null throws
     * NullPointerException.
     */
    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public long getSendDate() {
        return sendDate;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    public long getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(long saveDate) {
        this.saveDate = saveDate;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getAudiolen() {
        return audiolen;
    }

    public void setAudiolen(int audiolen) {
        this.audiolen = audiolen;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public int getListenState() {
        return listenState;
    }

    public void setListenState(int listenState) {
        this.listenState = listenState;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isComMsg() {
        return isComMsg;
    }

    public void setComMsg(boolean comMsg) {
        isComMsg = comMsg;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }

    /**
     * Formats sendDate (milliseconds) with the full date-time pattern; the adapter turns this
     * string into its display form.
     */
    public String getDatetimeStr() {
        return Util.formatDateTime(this.sendDate, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Same pattern applied to saveDate.
     */
    public String getSavetimeStr() {
        return Util.formatDateTime(this.saveDate, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Lists every field, including the two display flags; the adapter writes it to its download
     * log.
     */
    @Override
    public String toString() {
        return "ChatMsgEntity{" +
                "id=" + id +
                ", msgUid='" + msgUid + '\'' +
                ", serverId=" + serverId +
                ", userUid='" + userUid + '\'' +
                ", userType='" + userType + '\'' +
                ", did=" + did +
                ", sendDate=" + sendDate +
                ", saveDate=" + saveDate +
                ", msgType=" + msgType +
                ", audiolen=" + audiolen +
                ", msgContent='" + msgContent + '\'' +
                ", msgUrl='" + msgUrl + '\'' +
                ", sendState=" + sendState +
                ", readState=" + readState +
                ", listenState=" + listenState +
                ", desc='" + desc + '\'' +
                ", isComMsg=" + isComMsg +
                ", isShowTime=" + isShowTime +
                '}';
    }
}
