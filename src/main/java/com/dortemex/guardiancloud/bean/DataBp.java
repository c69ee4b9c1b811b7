/*
 * Holds one record of int values sbp, dbp, dp, hr and map, with a subuser number, blood_type and
 * warning codes, a remark, and two epoch timestamps for the device number in did. Like the other
 * record classes in this package, it is filled either by setters after the empty constructor or in
 * one pass from the current Cursor row. measuredate and savedate are never read from the cursor
 * and stay null unless a setter fills them.
 */
package com.dortemex.guardiancloud.bean;

import android.database.Cursor;

public class DataBp {
    /**
     * Two distinct keys read from the "_id" and "id" columns; changing one through its setter
     * leaves the other unchanged.
     */
    public long _id = 0;
    public long id = 0;
    public int subuser = 0;
    public int sbp;
    public int dbp;
    public int dp;
    public int hr;
    public int map;
    public int blood_type;
    public int warning;
    public String remark;

    public String measuredate;
    public String savedate;

    /**
     * Copied as raw longs from the datetime and savetime columns; measuredate and savedate are not
     * derived from them here.
     */
    public long datetime;
    public long savetime;
    public int did;
    public String desc;

    /**
     * _id, id and subuser keep their explicit 0; the other ints also start at 0 under Java's field
     * defaults, and the strings at null.
     */
    public DataBp() {
    }

    /**
     * Reads the row the cursor currently points at, so it must be positioned first. Column names
     * match the field names except desc, which comes from "discrible". getColumnIndex returns -1
     * when a name is absent from the projection, so the query must select every column listed
     * here.
     */
    public DataBp(Cursor c) {
        _id = c.getLong(c.getColumnIndex("_id"));
        id = c.getLong(c.getColumnIndex("id"));
        subuser =c.getInt(c.getColumnIndex("subuser"));
        sbp = c.getInt(c.getColumnIndex("sbp"));
        dbp = c.getInt(c.getColumnIndex("dbp"));
        dp = c.getInt(c.getColumnIndex("dp"));
        hr = c.getInt(c.getColumnIndex("hr"));
        map = c.getInt(c.getColumnIndex("map"));
        blood_type = c.getInt(c.getColumnIndex("blood_type"));
        warning = c.getInt(c.getColumnIndex("warning"));
        remark = c.getString(c.getColumnIndex("remark"));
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

    public int getSubuser() {
        return subuser;
    }

    public void setSubuser(int subuser) {
        this.subuser = subuser;
    }

    public int getSbp() {
        return sbp;
    }

    public void setSbp(int sbp) {
        this.sbp = sbp;
    }

    public int getDbp() {
        return dbp;
    }

    public void setDbp(int dbp) {
        this.dbp = dbp;
    }

    public int getDp() {
        return dp;
    }

    public void setDp(int dp) {
        this.dp = dp;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getMap() {
        return map;
    }

    public void setMap(int map) {
        this.map = map;
    }

    public int getBlood_type() {
        return blood_type;
    }

    public void setBlood_type(int blood_type) {
        this.blood_type = blood_type;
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

    public String getSavedate() {
        return savedate;
    }

    public void setSavedate(String savedate) {
        this.savedate = savedate;
    }

    public String getMeasuredate() {
        return measuredate;
    }

    public void setMeasuredate(String measuredate) {
        this.measuredate = measuredate;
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
}
