/*
 * Holds one record with two float values, glu and gluvalue, the int codes glutype, warning and
 * type, a remark, and two epoch timestamps for the device number in did. It is either filled
 * through setters after the empty constructor or copied in one pass from the current row of a
 * Cursor. The date strings measuredate and savedate are never read from the cursor and stay null
 * until set.
 */
package com.dortemex.guardiancloud.bean;

import android.database.Cursor;

public class DataBg {
    /**
     * Two separate keys: _id comes from the "_id" column and id from the "id" column, and each
     * setter changes only its own key.
     */
    public long _id = 0;
    public long id = 0;
    public float glu = 0;
    public float gluvalue = 0;
    public int glutype = 0;
    public int warning = 0;
    public String remark;
    public int type;

    public String measuredate;
    public String savedate;

    /**
     * Read straight from their columns as longs; nothing here converts between these and the
     * measuredate or savedate strings.
     */
    public long datetime;
    public long savetime;
    public int did;
    public String desc;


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

    public float getGlu() {
        return glu;
    }

    public void setGlu(float glu) {
        this.glu = glu;
    }

    public float getGluvalue() {
        return gluvalue;
    }

    public void setGluvalue(float gluvalue) {
        this.gluvalue = gluvalue;
    }

    public int getGlutype() {
        return glutype;
    }

    public void setGlutype(int glutype) {
        this.glutype = glutype;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    /**
     * The cursor must already sit on a row. desc is filled from the column named "discrible", not
     * "desc", and getColumnIndex returns -1 for any name missing from the projection.
     */
    public DataBg(Cursor c) {
        _id = c.getLong(c.getColumnIndex("_id"));
        id = c.getLong(c.getColumnIndex("id"));
        glu = c.getFloat(c.getColumnIndex("glu"));
        gluvalue = c.getFloat(c.getColumnIndex("gluvalue"));
        glutype = c.getInt(c.getColumnIndex("glutype"));
        warning = c.getInt(c.getColumnIndex("warning"));
        remark = c.getString(c.getColumnIndex("remark"));
        type = c.getInt(c.getColumnIndex("type"));
        datetime = c.getLong(c.getColumnIndex("datetime"));
        savetime = c.getLong(c.getColumnIndex("savetime"));
        did =c.getInt(c.getColumnIndex("did"));
        desc = c.getString(c.getColumnIndex("discrible"));
    }

    /**
     * Keeps the 0 initialisers on the numbers and leaves remark, desc and both date strings null.
     */
    public DataBg() {
    }

}
