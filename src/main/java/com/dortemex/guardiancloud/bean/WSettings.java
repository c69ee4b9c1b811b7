package com.dortemex.guardiancloud.bean;

import android.database.Cursor;

/**
 * The watch settings of one wearer (did): a row of the settings table, filled from the cmd 68 reply.
 * Times are "HH:mm:ss"; alarm and enable flags are 1 for on.
 */
public class WSettings {
    private long id;
    private int did;
    private int dailyAlarm;
    private int weeklyAlarm;
    private String hrStart;
    private String hrEnd;
    private int hrSpan;
    private int hrUp;
    private int hrLow;
    private int hrAlarm;
    private int bpSysUp;
    private int bpSysLow;
    private int bpDisaUp;
    private int bpDisaLow;
    private int bpAlarm;
    private float bgUp;
    private float bgLow;
    private int bgAlarm;
    private float teUp;
    private float teLow;
    private int teAlarm;
    private String peStart;
    private String peEnd;
    private int peSpan;
    private int peGoal;
    private String locateStart;
    private String locateEnd;
    private int locateSpan;
    private int locateMode;
    private String sleepStart;
    private String sleepEnd;
    private int sleepEnable;
    private String sosNum1;
    private String sosNum2;
    private String sosNum3;
    private String sosSms;
    private String sdNum1;
    private String sdNum2;
    private String sdNum3;
    private String sdNum4;
    private String sedStart;
    private String sedEnd;
    private int sedEnable;
    private String desc;
    private String head1;
    private String head2;
    private String head3;
    private String head4;
    private String nickname1;
    private String nickname2;
    private String nickname3;
    private String nickname4;

    public WSettings() {
    }

    public WSettings(Cursor c) {
        id = c.getLong(c.getColumnIndex("_id"));
        did = c.getInt(c.getColumnIndex("did"));
        dailyAlarm = c.getInt(c.getColumnIndex("daily_alarm"));
        weeklyAlarm = c.getInt(c.getColumnIndex("weekly_alarm"));
        hrStart = c.getString(c.getColumnIndex("hr_start"));
        hrEnd = c.getString(c.getColumnIndex("hr_end"));
        hrSpan = c.getInt(c.getColumnIndex("hr_span"));
        hrUp = c.getInt(c.getColumnIndex("hr_up"));
        hrLow = c.getInt(c.getColumnIndex("hr_low"));
        hrAlarm = c.getInt(c.getColumnIndex("hr_alarm"));
        bpSysUp = c.getInt(c.getColumnIndex("sbp_up"));
        bpSysLow = c.getInt(c.getColumnIndex("sbp_low"));
        bpDisaUp = c.getInt(c.getColumnIndex("dbp_up"));
        bpDisaLow = c.getInt(c.getColumnIndex("dbp_low"));
        bpAlarm = c.getInt(c.getColumnIndex("bp_alarm"));
        bgUp = c.getFloat(c.getColumnIndex("bg_up"));
        bgLow = c.getFloat(c.getColumnIndex("bg_low"));
        bgAlarm = c.getInt(c.getColumnIndex("bg_alarm"));
        teUp = c.getFloat(c.getColumnIndex("te_up"));
        teLow = c.getFloat(c.getColumnIndex("te_low"));
        teAlarm = c.getInt(c.getColumnIndex("te_alarm"));
        peStart = c.getString(c.getColumnIndex("pe_start"));
        peEnd = c.getString(c.getColumnIndex("pe_end"));
        peSpan = c.getInt(c.getColumnIndex("pe_span"));
        peGoal = c.getInt(c.getColumnIndex("pe_goal"));
        locateStart = c.getString(c.getColumnIndex("locate_start"));
        locateEnd = c.getString(c.getColumnIndex("locate_end"));
        locateSpan = c.getInt(c.getColumnIndex("locate_span"));
        locateMode = c.getInt(c.getColumnIndex("locate_mode"));
        sleepStart = c.getString(c.getColumnIndex("sleep_start"));
        sleepEnd = c.getString(c.getColumnIndex("sleep_end"));
        sleepEnable = c.getInt(c.getColumnIndex("sleep_enable"));
        sosNum1 = c.getString(c.getColumnIndex("sos1"));
        sosNum2 = c.getString(c.getColumnIndex("sos2"));
        sosNum3 = c.getString(c.getColumnIndex("sos3"));
        sosSms = c.getString(c.getColumnIndex("sos_sms"));
        sdNum1 = c.getString(c.getColumnIndex("sdnum1"));
        sdNum2 = c.getString(c.getColumnIndex("sdnum2"));
        sdNum3 = c.getString(c.getColumnIndex("sdnum3"));
        sdNum4 = c.getString(c.getColumnIndex("sdnum4"));
        sedStart = c.getString(c.getColumnIndex("sed_start"));
        sedEnd = c.getString(c.getColumnIndex("sed_end"));
        sedEnable = c.getInt(c.getColumnIndex("sed_enable"));
        desc = c.getString(c.getColumnIndex("discrible"));
        head1 = c.getString(c.getColumnIndex("headimg1"));
        head2 = c.getString(c.getColumnIndex("headimg2"));
        head3 = c.getString(c.getColumnIndex("headimg3"));
        head4 = c.getString(c.getColumnIndex("headimg4"));
        nickname1 = c.getString(c.getColumnIndex("nickname1"));
        nickname2 = c.getString(c.getColumnIndex("nickname2"));
        nickname3 = c.getString(c.getColumnIndex("nickname3"));
        nickname4 = c.getString(c.getColumnIndex("nickname4"));
    }

    public boolean isHrAlarmEnable() {
        return hrAlarm == 1;
    }

    public boolean isBpAlarmEnable() {
        return bpAlarm == 1;
    }

    public boolean isBgAlarm() {
        return bgAlarm == 1;
    }

    public boolean isTeAlarm() {
        return teAlarm == 1;
    }

    public boolean isSleepEnable() {
        return sleepEnable == 1;
    }

    public boolean isSedEnable() {
        return sedEnable == 1;
    }

    public boolean isDailyEnable() {
        return dailyAlarm == 1;
    }

    public boolean isWeeklyEnable() {
        return weeklyAlarm == 1;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public int getDailyAlarm() {
        return dailyAlarm;
    }

    public void setDailyAlarm(int dailyAlarm) {
        this.dailyAlarm = dailyAlarm;
    }

    public int getWeeklyAlarm() {
        return weeklyAlarm;
    }

    public void setWeeklyAlarm(int weeklyAlarm) {
        this.weeklyAlarm = weeklyAlarm;
    }

    public String getHrStart() {
        return hrStart;
    }

    public void setHrStart(String hrStart) {
        this.hrStart = hrStart;
    }

    public String getHrEnd() {
        return hrEnd;
    }

    public void setHrEnd(String hrEnd) {
        this.hrEnd = hrEnd;
    }

    public int getHrSpan() {
        return hrSpan;
    }

    public void setHrSpan(int hrSpan) {
        this.hrSpan = hrSpan;
    }

    public int getHrUp() {
        return hrUp;
    }

    public void setHrUp(int hrUp) {
        this.hrUp = hrUp;
    }

    public int getHrLow() {
        return hrLow;
    }

    public void setHrLow(int hrLow) {
        this.hrLow = hrLow;
    }

    public int getHrAlarm() {
        return hrAlarm;
    }

    public void setHrAlarm(int hrAlarm) {
        this.hrAlarm = hrAlarm;
    }

    public int getBpSysUp() {
        return bpSysUp;
    }

    public void setBpSysUp(int bpSysUp) {
        this.bpSysUp = bpSysUp;
    }

    public int getBpSysLow() {
        return bpSysLow;
    }

    public void setBpSysLow(int bpSysLow) {
        this.bpSysLow = bpSysLow;
    }

    public int getBpDisaUp() {
        return bpDisaUp;
    }

    public void setBpDisaUp(int bpDisaUp) {
        this.bpDisaUp = bpDisaUp;
    }

    public int getBpDisaLow() {
        return bpDisaLow;
    }

    public void setBpDisaLow(int bpDisaLow) {
        this.bpDisaLow = bpDisaLow;
    }

    public int getBpAlarm() {
        return bpAlarm;
    }

    public void setBpAlarm(int bpAlarm) {
        this.bpAlarm = bpAlarm;
    }

    public float getBgUp() {
        return bgUp;
    }

    public void setBgUp(float bgUp) {
        this.bgUp = bgUp;
    }

    public float getBgLow() {
        return bgLow;
    }

    public void setBgLow(float bgLow) {
        this.bgLow = bgLow;
    }

    public int getBgAlarm() {
        return bgAlarm;
    }

    public void setBgAlarm(int bgAlarm) {
        this.bgAlarm = bgAlarm;
    }

    public float getTeUp() {
        return teUp;
    }

    public void setTeUp(float teUp) {
        this.teUp = teUp;
    }

    public float getTeLow() {
        return teLow;
    }

    public void setTeLow(float teLow) {
        this.teLow = teLow;
    }

    public int getTeAlarm() {
        return teAlarm;
    }

    public void setTeAlarm(int teAlarm) {
        this.teAlarm = teAlarm;
    }

    public String getPeStart() {
        return peStart;
    }

    public void setPeStart(String peStart) {
        this.peStart = peStart;
    }

    public String getPeEnd() {
        return peEnd;
    }

    public void setPeEnd(String peEnd) {
        this.peEnd = peEnd;
    }

    public int getPeSpan() {
        return peSpan;
    }

    public void setPeSpan(int peSpan) {
        this.peSpan = peSpan;
    }

    public int getPeGoal() {
        return peGoal;
    }

    public void setPeGoal(int peGoal) {
        this.peGoal = peGoal;
    }

    public String getLocateStart() {
        return locateStart;
    }

    public void setLocateStart(String locateStart) {
        this.locateStart = locateStart;
    }

    public String getLocateEnd() {
        return locateEnd;
    }

    public void setLocateEnd(String locateEnd) {
        this.locateEnd = locateEnd;
    }

    public int getLocateSpan() {
        return locateSpan;
    }

    public void setLocateSpan(int locateSpan) {
        this.locateSpan = locateSpan;
    }

    public int getLocateMode() {
        return locateMode;
    }

    public String getSleepStart() {
        return sleepStart;
    }

    public void setSleepStart(String sleepStart) {
        this.sleepStart = sleepStart;
    }

    public String getSleepEnd() {
        return sleepEnd;
    }

    public void setSleepEnd(String sleepEnd) {
        this.sleepEnd = sleepEnd;
    }

    public int getSleepEnable() {
        return sleepEnable;
    }

    public void setSleepEnable(int sleepEnable) {
        this.sleepEnable = sleepEnable;
    }

    public String getSosNum1() {
        return sosNum1;
    }

    public void setSosNum1(String sosNum1) {
        this.sosNum1 = sosNum1;
    }

    public String getSosNum2() {
        return sosNum2;
    }

    public void setSosNum2(String sosNum2) {
        this.sosNum2 = sosNum2;
    }

    public String getSosNum3() {
        return sosNum3;
    }

    public void setSosNum3(String sosNum3) {
        this.sosNum3 = sosNum3;
    }

    public String getSosSms() {
        return sosSms;
    }

    public void setSosSms(String sosSms) {
        this.sosSms = sosSms;
    }

    public String getSdNum1() {
        return sdNum1;
    }

    public void setSdNum1(String sdNum1) {
        this.sdNum1 = sdNum1;
    }

    public String getSdNum2() {
        return sdNum2;
    }

    public void setSdNum2(String sdNum2) {
        this.sdNum2 = sdNum2;
    }

    public String getSdNum3() {
        return sdNum3;
    }

    public void setSdNum3(String sdNum3) {
        this.sdNum3 = sdNum3;
    }

    public String getSdNum4() {
        return sdNum4;
    }

    public void setSdNum4(String sdNum4) {
        this.sdNum4 = sdNum4;
    }

    public String getSedStart() {
        return sedStart;
    }

    public void setSedStart(String sedStart) {
        this.sedStart = sedStart;
    }

    public String getSedEnd() {
        return sedEnd;
    }

    public void setSedEnd(String sedEnd) {
        this.sedEnd = sedEnd;
    }

    public int getSedEnable() {
        return sedEnable;
    }

    public void setSedEnable(int sedEnable) {
        this.sedEnable = sedEnable;
    }

    public String getDesc() {
        return desc;
    }

    public String getHead1() {
        return head1;
    }

    public void setHead1(String head1) {
        this.head1 = head1;
    }

    public String getHead2() {
        return head2;
    }

    public void setHead2(String head2) {
        this.head2 = head2;
    }

    public String getHead3() {
        return head3;
    }

    public void setHead3(String head3) {
        this.head3 = head3;
    }

    public String getHead4() {
        return head4;
    }

    public void setHead4(String head4) {
        this.head4 = head4;
    }

    public String getNickname1() {
        return nickname1;
    }

    public void setNickname1(String nickname1) {
        this.nickname1 = nickname1;
    }

    public String getNickname2() {
        return nickname2;
    }

    public void setNickname2(String nickname2) {
        this.nickname2 = nickname2;
    }

    public String getNickname3() {
        return nickname3;
    }

    public void setNickname3(String nickname3) {
        this.nickname3 = nickname3;
    }

    public String getNickname4() {
        return nickname4;
    }

    public void setNickname4(String nickname4) {
        this.nickname4 = nickname4;
    }
}
