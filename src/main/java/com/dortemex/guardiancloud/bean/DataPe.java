/*
 * Holds one record of counts, stepcount, hourstep and daystep as longs, plus float distance and
 * calories, with two epoch timestamps for the device number in did. Unlike the other record
 * classes in this package it has only the _id key and no id field. Fields come from setters after
 * the empty constructor or from the current Cursor row, and toString prints all ten.
 */
package com.dortemex.guardiancloud.bean;

import android.database.Cursor;

public class DataPe {
    public long _id = 0;
    /**
     * The three counts are independent columns; nothing here adds hourstep into daystep or derives
     * stepcount from either.
     */
    public long stepcount = 0;
    public long hourstep = 0;
    public long daystep = 0;
    public float distance;
    public float calories;

    public long datetime;
    public long savetime;
    public int did;
    public String desc;

    public DataPe() {
    }

    /**
     * Reads the row the cursor is on, so it must be positioned first. desc comes from the column
     * "discrible", while every other field uses its own name, and getColumnIndex returns -1 for
     * any name the query did not select.
     */
    public DataPe(Cursor c) {
        _id = c.getLong(c.getColumnIndex("_id"));
        stepcount = c.getLong(c.getColumnIndex("stepcount"));
        hourstep = c.getLong(c.getColumnIndex("hourstep"));
        daystep = c.getLong(c.getColumnIndex("daystep"));
        distance = c.getFloat(c.getColumnIndex("distance"));
        calories = c.getFloat(c.getColumnIndex("calories"));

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

    public long getStepcount() {
        return stepcount;
    }

    public void setStepcount(long stepcount) {
        this.stepcount = stepcount;
    }

    public long getHourstep() {
        return hourstep;
    }

    public void setHourstep(long hourstep) {
        this.hourstep = hourstep;
    }

    public long getDaystep() {
        return daystep;
    }

    public void setDaystep(long daystep) {
        this.daystep = daystep;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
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
     * Prints the fields in declaration order, with desc in single quotes; the floats use Java's
     * default float-to-text conversion.
     */
    @Override
    public String toString() {
        return "DataPe{" +
                "_id=" + _id +
                ", stepcount=" + stepcount +
                ", hourstep=" + hourstep +
                ", daystep=" + daystep +
                ", distance=" + distance +
                ", calories=" + calories +
                ", datetime=" + datetime +
                ", savetime=" + savetime +
                ", did=" + did +
                ", desc='" + desc + '\'' +
                '}';
    }
}
