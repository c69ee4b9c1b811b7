/*
 * Holds one record with an int hrvalue, its hrtype and warning codes, a remark, three stored
 * averages (avrhour, avrday and avrmonth), and two epoch timestamps for the device number in did.
 * It is filled by setters after the empty constructor or copied from the current Cursor row in one
 * pass. toString prints all thirteen fields.
 */
package com.dortemex.guardiancloud.bean;

import android.database.Cursor;

public class DataHr {
    /**
     * Separate keys read from the "_id" and "id" columns; both start at 0 for a record built
     * empty.
     */
    public long _id = 0;
    public long id = 0;
    public int hrvalue = 0;
    public int hrtype = 0;
    public int warning = 0;
    public String remark;
    /**
     * The three averages are stored exactly as given by the cursor or setters; nothing here
     * computes them from hrvalue.
     */
    public int avrhour = 0;
    public int avrday = 0;
    public int avrmonth = 0;

    public long datetime;
    public long savetime;
    public int did;
    public String desc;

    public DataHr() {
    }

    /**
     * Requires the cursor to be on a row. Every field comes from the column of the same name
     * except desc, which comes from "discrible". A name missing from the projection makes
     * getColumnIndex return -1, so the query must include all twelve columns listed here.
     */
    public DataHr(Cursor c) {
        _id = c.getLong(c.getColumnIndex("_id"));
        id = c.getLong(c.getColumnIndex("id"));
        hrvalue = c.getInt(c.getColumnIndex("hrvalue"));
        hrtype = c.getInt(c.getColumnIndex("hrtype"));
        warning = c.getInt(c.getColumnIndex("warning"));
        remark = c.getString(c.getColumnIndex("remark"));

        avrhour = c.getInt(c.getColumnIndex("avrhour"));
        avrday = c.getInt(c.getColumnIndex("avrday"));
        avrmonth = c.getInt(c.getColumnIndex("avrmonth"));
        datetime = c.getLong(c.getColumnIndex("datetime"));
        savetime = c.getLong(c.getColumnIndex("savetime"));
        did =c.getInt(c.getColumnIndex("did"));
        desc = c.getString(c.getColumnIndex("discrible"));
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

    public int getHrvalue() {
        return hrvalue;
    }

    public void setHrvalue(int hrvalue) {
        this.hrvalue = hrvalue;
    }

    public int getHrtype() {
        return hrtype;
    }

    public void setHrtype(int hrtype) {
        this.hrtype = hrtype;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getAvrhour() {
        return avrhour;
    }

    public void setAvrhour(int avrhour) {
        this.avrhour = avrhour;
    }

    public int getAvrday() {
        return avrday;
    }

    public void setAvrday(int avrday) {
        this.avrday = avrday;
    }

    public int getAvrmonth() {
        return avrmonth;
    }

    public void setAvrmonth(int avrmonth) {
        this.avrmonth = avrmonth;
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
     * Lists the fields in declaration order. remark and desc are wrapped in single quotes, and a
     * null string prints as the text null, not as empty quotes.
     */
    @Override
    public String toString() {
        return "DataHr{" +
                "_id=" + _id +
                ", id=" + id +
                ", hrvalue=" + hrvalue +
                ", hrtype=" + hrtype +
                ", warning=" + warning +
                ", remark='" + remark + '\'' +
                ", avrhour=" + avrhour +
                ", avrday=" + avrday +
                ", avrmonth=" + avrmonth +
                ", datetime=" + datetime +
                ", savetime=" + savetime +
                ", did=" + did +
                ", desc='" + desc + '\'' +
                '}';
    }
}
