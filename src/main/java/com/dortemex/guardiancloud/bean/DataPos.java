package com.dortemex.guardiancloud.bean;

import android.database.Cursor;

/**
 * One watch position: a row of the locations table, whose "location" column is the address ("" while
 * it is still to be looked up). latitude/longitude are -999 when the watch sent none.
 */
public class DataPos {
    public long _id = 0;
    public long id = 0;
    public int type;
    public int coordtype;
    public double direct;
    public double speed;
    public int satellites;
    public int warning;
    public String multilbs;
    public String address;
    public double latitude;
    public double longitude;

    public long datetime;
    public long savetime;
    public int did;
    public String desc;

    public DataPos() {
    }

    public DataPos(Cursor c) {
        _id = c.getLong(c.getColumnIndex("_id"));
        id = c.getLong(c.getColumnIndex("id"));
        type = c.getInt(c.getColumnIndex("type"));
        coordtype = c.getInt(c.getColumnIndex("coordtype"));
        direct = c.getDouble(c.getColumnIndex("direct"));
        speed = c.getDouble(c.getColumnIndex("speed"));
        satellites = c.getInt(c.getColumnIndex("satellites"));
        warning = c.getInt(c.getColumnIndex("warning"));
        multilbs = c.getString(c.getColumnIndex("multilbs"));
        address = c.getString(c.getColumnIndex("location"));
        latitude = c.getDouble(c.getColumnIndex("latitude"));
        longitude = c.getDouble(c.getColumnIndex("longitude"));
        datetime = c.getLong(c.getColumnIndex("datetime"));
        savetime = c.getLong(c.getColumnIndex("savetime"));
        did = c.getInt(c.getColumnIndex("did"));
        desc = c.getString(c.getColumnIndex("discrible"));
    }

    public long get_id() {
        return _id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCoordtype(int coordtype) {
        this.coordtype = coordtype;
    }

    public void setDirect(double direct) {
        this.direct = direct;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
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

    public void setDid(int did) {
        this.did = did;
    }

    @Override
    public String toString() {
        return "DataPos{" +
                "_id=" + _id +
                ", id=" + id +
                ", type=" + type +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", address='" + address + '\'' +
                ", datetime=" + datetime +
                ", savetime=" + savetime +
                ", did=" + did +
                '}';
    }
}
