/*
 * Holds one left message, built field by field or loaded from a database cursor row, and prints
 * all its fields through toString. The integer constants name the values for sendState, readState,
 * listenState and msgType.
 */
package com.dortemex.guardiancloud.bean;

import android.database.Cursor;

public class LeaveMsg {

    public static final int SEND_FAIL = 0;
    public static final int SEND_SUCCESS = 1;
    public static final int SEND_ING = 2;

    public static final int READ_NO = 0;
    public static final int READ_OK = 1;

    public static final int NOT_LISTEN = 0;
    public static final int LISTENED = 1;
    public static final int LISTENING = 2;


    public static final int MSG_TYPE_TXT = 1;
    public static final int MSG_TYPE_PIC = 2;
    public static final int MSG_TYPE_AUDIO = 3;
    public static final int MSG_TYPE_URL = 4;
    public static final int MSG_TYPE_FILE = 5;


    /**
     * Defaults for a message built in code: id stays -1 until loaded from a cursor, the user type
     * is "phone", and the message counts as already sent and listened to. msgType 0 matches none
     * of the MSG_TYPE constants.
     */
    public long id = -1;
    public String msgUid;
    public long serverId = 0;
    public String userUid;
    public String userType = "phone";
    public int did;
    public long sendDate;
    public long saveDate;
    public int msgType = 0;
    public int audiolen = 0;
    public String msgContent;
    public String msgUrl;
    public int sendState = SEND_SUCCESS;
    public int readState;
    public int listenState = LISTENED;
    public String desc;
    /**
     * showTime is not read from the cursor, so loaded messages keep false until it is set.
     */
    public boolean showTime;

    public LeaveMsg() {

    }

    /**
     * Unlike DataTe, the row's "_id" column fills id here. The cursor's values replace every
     * default above except showTime, and desc comes from the column spelled "discrible".
     */
    public LeaveMsg(Cursor cursor) {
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
     * Lists every field and wraps string fields in single quotes, so a null string shows as
     * 'null'.
     */
    @Override
    public String toString() {
        return "LeaveMsg{" +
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
                ", showTime=" + showTime +
                '}';
    }
}
