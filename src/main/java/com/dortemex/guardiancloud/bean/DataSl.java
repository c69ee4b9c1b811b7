/*
 * Holds one sleep record, filled from a database cursor row or through setters, and derives
 * display values from it. Start and end are formatted as clock times, duration as hours and
 * minutes, and quality as quiet divided by 100. getMergeSLData turns the encoded sleepData string
 * into one status character per slot. getSlMildDeepAct then tallies those statuses into the
 * four-slot array described below, reusing one array held in a field.
 */
package com.dortemex.guardiancloud.bean;

import android.database.Cursor;
import android.util.Log;

import com.dortemex.guardiancloud.Util;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 睡眠状况[长度为4]数组：
 * 0：浅睡
 * 1：熟睡
 * 2：活动/惊醒
 * 3：真实一次醒
 */
public class DataSl {
    public long _id = 0;

    public long id = 0;

    public int deep = 0;

    public int quiet = 0;

    public int type = 0;

    public long start;

    public long end;

    public long duration;


    public int minHr = 0;
    public int maxHr = 0;
    public int aveHr = 0;

    public long datetime;
    public int did;

    public String desc;

    public long savetime;

    public DataSl() {

    }

    /**
     * Needs the cursor positioned on a row whose projection has every column named here; desc is
     * read from the column spelled "discrible", and the heart-rate columns are lower case.
     */
    public DataSl(Cursor cursor) {

        this._id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.id = cursor.getLong(cursor.getColumnIndex("id"));
        this.deep = cursor.getInt(cursor.getColumnIndex("deep"));
        this.quiet = cursor.getInt(cursor.getColumnIndex("quiet"));
        this.type = cursor.getInt(cursor.getColumnIndex("type"));
        this.start = cursor.getLong(cursor.getColumnIndex("start"));
        this.end = cursor.getLong(cursor.getColumnIndex("end"));
        this.duration = cursor.getLong(cursor.getColumnIndex("duration"));

        this.sleepData = cursor.getString(cursor.getColumnIndex("sleepData"));
        this.minHr = cursor.getInt(cursor.getColumnIndex("minhr"));
        this.maxHr = cursor.getInt(cursor.getColumnIndex("maxhr"));
        this.aveHr = cursor.getInt(cursor.getColumnIndex("avehr"));
        this.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
        this.savetime = cursor.getLong(cursor.getColumnIndex("savetime"));
        this.did = cursor.getInt(cursor.getColumnIndex("did"));
        this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
    }


    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDeep() {
        return deep;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public int getQuiet() {
        return quiet;
    }

    public void setQuiet(int quiet) {
        this.quiet = quiet;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStart() {
        return start;
    }

    /**
     * start is multiplied by 1000 before formatting, so getStartStr and getEndStr treat start and
     * end as seconds; for example, 3600 is passed on as 3,600,000.
     */
    public String getStartStr() {
        return Util.formatDateTime(start*1000l, "HH:mm");
    }

    public String getEndStr() {
        return Util.formatDateTime(end*1000l, "HH:mm");
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Raw sleep string from the sleepData column. getMergeSLData expects either two equal-length
     * halves joined by "|" with ";" between values, or a plain list split on "|" or ";".
     */
    public String sleepData;

    public String getSleepData() {
        return sleepData;
    }

    public void setSleepData(String sleepData) {
        this.sleepData = sleepData;
    }

    public int getMinHr() {
        return minHr;
    }

    public void setMinHr(int minHr) {
        this.minHr = minHr;
    }

    public int getMaxHr() {
        return maxHr;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public int getAveHr() {
        return aveHr;
    }

    public void setAveHr(int aveHr) {
        this.aveHr = aveHr;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public long getSavetime() {
        return savetime;
    }

    public void setSavetime(long savetime) {
        this.savetime = savetime;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Reads duration as milliseconds, so 27,000,000 gives 7 hours and 30 minutes. Those values go
     * into today's Calendar with seconds cleared, and Util.format24HourTime renders them as HH:mm.
     */
    public String getDurationTimeFormat() {
        int hours = (int) (duration / 3600000);
        int minutes = (int) ((duration / 60000) % 60);

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hours);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return Util.format24HourTime(c, "HH:mm");
    }

    public String[] getMergeSLData() {
        String[] mGsensorData = null;
        Log.i("tomsl", "getMergeSLData()");
        if (sleepData != null && sleepData.length() > 0) {
            // Turning "|" into "9" lets a single split on "9" find the two halves. A "9" already
            // in the data also splits, and data with neither character falls through and returns
            // null.
            String useSleepData = sleepData.replace("|", "9");

            if (useSleepData.contains("9")) {
                String[] mGHData = useSleepData.split("9");
                // With exactly two halves, each is stripped of ";" and merged per character: the
                // second half gives the status, except where the first half has "3", which wins.
                // For example "2;3;1|1;1;2" yields "231" and "112", merged to ["1","3","2"].
                // Halves of different length leave the result null.
                if (mGHData.length == 2) {
                    mGHData[0] = mGHData[0].replace(";", "");
                    mGHData[1] = mGHData[1].replace(";", "");
                    int len = mGHData[0].length();
                    if (len == mGHData[1].length()) {
                        String[] mGsensorData1 = new String[len];
                        mGsensorData = new String[len];
                        for (int i1 = 0; i1 < len; i1++) {
                            mGsensorData[i1] = mGHData[1].substring(i1, i1 + 1);
                            mGsensorData1[i1] = mGHData[0].substring(i1, i1 + 1);

                            if ("3".equals(mGsensorData1[i1])) {
                                mGsensorData[i1] = "3";
                            }
                        }
                    }
                } else {
                    // Any other count of parts falls back to splitting the original string on both
                    // separators, with no merging.
                    mGsensorData = sleepData.replace("|", ";").split(";");
                }
            }
        }
        return mGsensorData;
    }

    /**
     * Shared result array reused by every call of getSlMildDeepAct, so a caller holding an earlier
     * result sees it overwritten.
     */
    int[] slMildDeepActWake = {0, 0, 0, 0};

    /**
     * Counts statuses from getMergeSLData: "0" and "1" go to slot 1, "2" to slot 0 and anything
     * else to slot 2, while slot 3 counts each run of consecutive "3" once. For example
     * ["2","3","3","1","3"] gives [1,1,3,2].
     */
    public int[] getSlMildDeepAct() {
        String[] sleepStatus = getMergeSLData();
        if (sleepStatus != null && sleepStatus.length > 0) {
            Arrays.fill(slMildDeepActWake, 0);
            String statusTemp = "";
            for (int i = 0; i < sleepStatus.length; i++) {
                if ("1".equals(sleepStatus[i]) || "0".equals(sleepStatus[i])) {
                    slMildDeepActWake[1]++;
                } else if ("2".equals(sleepStatus[i])) {
                    slMildDeepActWake[0]++;
                } else {
                    slMildDeepActWake[2]++;
                }

                // Comparing with the previous status counts a run of "3" only at its first
                // element.
                if ("3".equals(sleepStatus[i]) && !"3".equals(statusTemp))
                {
                    slMildDeepActWake[3]++;
                }
                statusTemp = sleepStatus[i];
            }
            return slMildDeepActWake;
        } else {
            // Without usable data all four counts are reset to zero rather than keeping the
            // previous call's values.
            slMildDeepActWake[0] = 0;
            slMildDeepActWake[1] = 0;
            slMildDeepActWake[2] = 0;
            slMildDeepActWake[3] = 0;

            return slMildDeepActWake;
        }
    }

    /**
     * Scales quiet to a fraction, so quiet 85 gives 0.85.
     */
    public float getSlQuality() {
        float quality = quiet / 100f;
        return quality;
    }

}
