/*
 * Holds one day's summary for the device number in did: for heart rate, steps, temperature, blood
 * sugar, blood pressure, location and sleep it keeps a value plus two text fields, followed by
 * status and discrible strings. A report is either built empty and filled through the setters or
 * public fields, or copied in one pass from the current row of a database Cursor. The day string
 * is the only input to getDatetime, which turns it into epoch milliseconds through Util.StrToDate
 * with the yyyy-MM-dd pattern. The stored datetime field is filled from the cursor, but only
 * toString reads it.
 */
package com.dortemex.guardiancloud.bean;

import android.database.Cursor;

import com.dortemex.guardiancloud.Util;

import java.util.Date;

public class DailyReport {
    /**
     * Starts at 0 and is replaced only by the cursor constructor or setId, so a report built empty
     * keeps 0 until setId is called.
     */
    public long id = 0;

    public int did;
    /**
     * Calendar day as text; getDatetime parses it with the pattern yyyy-MM-dd, and any text for
     * which StrToDate returns null falls back to the current time there.
     */
    public String day;

    /**
     * Each measure below has the same shape: a value field, then an info string and a contet
     * string, each copied from its own column by the cursor constructor.
     */
    public int hraverage;
    public String hrinfo;
    public String hrcontet;

    public long stepcount;
    public String scinfo;
    public String sccontet;

    public double temperture;
    public String temperinfo;
    public String teContent;

    public double bloodsugar;
    public String bsinfo;
    public String bscontet;

    public int sbp;
    public int dbp;
    public String bloodinfo;
    public String bloodcontet;

    public String location;
    public String locationinfo;
    public String locationcontet;

    public String sleep;
    public String sleepinfo;
    public String sleepcontet;

    public String status;
    public String discrible;

    /**
     * Leaves every number, including id and datetime, at 0 and every String at null, so callers
     * must fill what they need through the setters or the public fields.
     */
    public DailyReport() {
    }

    /**
     * Copies the row the cursor currently points at, so the caller must first move it onto a row,
     * for example with moveToFirst, and keep it open during the call. Each name is looked up with
     * getColumnIndex, which returns -1 when the query's projection lacks that column. Some column
     * names differ from the fields they fill: teinfo and tecontet go to temperinfo and teContent,
     * and bginfo and bgcontet go to bsinfo and bscontet.
     */
    public DailyReport(Cursor c) {
        id = c.getLong(c.getColumnIndex("_id"));
        did = c.getInt(c.getColumnIndex("did"));
        day = c.getString(c.getColumnIndex("day"));
        // The stored value lands in the datetime field, but getDatetime below ignores that field
        // and recomputes from day, so only toString shows what was read here.
        datetime = c.getLong(c.getColumnIndex("datetime"));

        hraverage = c.getInt(c.getColumnIndex("hraverage"));
        hrinfo = c.getString(c.getColumnIndex("hrinfo"));
        hrcontet = c.getString(c.getColumnIndex("hrcontet"));

        stepcount = c.getLong(c.getColumnIndex("stepcount"));
        scinfo = c.getString(c.getColumnIndex("scinfo"));
        sccontet = c.getString(c.getColumnIndex("sccontet"));

        temperture = c.getDouble(c.getColumnIndex("temperture"));
        temperinfo = c.getString(c.getColumnIndex("teinfo"));
        teContent = c.getString(c.getColumnIndex("tecontet"));

        bloodsugar = c.getDouble(c.getColumnIndex("bloodsugar"));
        bsinfo = c.getString(c.getColumnIndex("bginfo"));
        bscontet = c.getString(c.getColumnIndex("bgcontet"));

        sbp = c.getInt(c.getColumnIndex("sdp"));
        dbp = c.getInt(c.getColumnIndex("dbp"));
        bloodinfo = c.getString(c.getColumnIndex("bloodinfo"));
        bloodcontet = c.getString(c.getColumnIndex("bloodcontet"));

        location = c.getString(c.getColumnIndex("location"));
        locationinfo = c.getString(c.getColumnIndex("locationinfo"));
        locationcontet = c.getString(c.getColumnIndex("locationcontet"));

        sleep = c.getString(c.getColumnIndex("sleep"));
        sleepinfo = c.getString(c.getColumnIndex("sleepinfo"));
        sleepcontet = c.getString(c.getColumnIndex("sleepcontet"));

        status = c.getString(c.getColumnIndex("status"));
        discrible = c.getString(c.getColumnIndex("discrible"));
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

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getHraverage() {
        return hraverage;
    }

    public void setHraverage(int hraverage) {
        this.hraverage = hraverage;
    }

    public String getHrinfo() {
        return hrinfo;
    }

    public void setHrinfo(String hrinfo) {
        this.hrinfo = hrinfo;
    }

    public String getHrcontet() {
        return hrcontet;
    }

    public void setHrcontet(String hrcontet) {
        this.hrcontet = hrcontet;
    }

    public long getStepcount() {
        return stepcount;
    }

    public void setStepcount(long stepcount) {
        this.stepcount = stepcount;
    }

    public String getScinfo() {
        return scinfo;
    }

    public void setScinfo(String scinfo) {
        this.scinfo = scinfo;
    }

    public String getSccontet() {
        return sccontet;
    }

    public void setSccontet(String sccontet) {
        this.sccontet = sccontet;
    }

    public double getTemperture() {
        return temperture;
    }

    public void setTemperture(double temperture) {
        this.temperture = temperture;
    }

    public String getTemperinfo() {
        return temperinfo;
    }

    public void setTemperinfo(String temperinfo) {
        this.temperinfo = temperinfo;
    }

    public String getTeContent() {
        return teContent;
    }

    public void setTeContent(String teContent) {
        this.teContent = teContent;
    }

    public double getBloodsugar() {
        return bloodsugar;
    }

    public void setBloodsugar(double bloodsugar) {
        this.bloodsugar = bloodsugar;
    }

    public String getBsinfo() {
        return bsinfo;
    }

    public void setBsinfo(String bsinfo) {
        this.bsinfo = bsinfo;
    }

    public String getBscontet() {
        return bscontet;
    }

    public void setBscontet(String bscontet) {
        this.bscontet = bscontet;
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

    public String getBloodinfo() {
        return bloodinfo;
    }

    public void setBloodinfo(String bloodinfo) {
        this.bloodinfo = bloodinfo;
    }

    public String getBloodcontet() {
        return bloodcontet;
    }

    public void setBloodcontet(String bloodcontet) {
        this.bloodcontet = bloodcontet;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationinfo() {
        return locationinfo;
    }

    public void setLocationinfo(String locationinfo) {
        this.locationinfo = locationinfo;
    }

    public String getLocationcontet() {
        return locationcontet;
    }

    public void setLocationcontet(String locationcontet) {
        this.locationcontet = locationcontet;
    }

    public String getSleep() {
        return sleep;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public String getSleepinfo() {
        return sleepinfo;
    }

    public void setSleepinfo(String sleepinfo) {
        this.sleepinfo = sleepinfo;
    }

    public String getSleepcontet() {
        return sleepcontet;
    }

    public void setSleepcontet(String sleepcontet) {
        this.sleepcontet = sleepcontet;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDiscrible() {
        return discrible;
    }

    public void setDiscrible(String discrible) {
        this.discrible = discrible;
    }

    /**
     * Prints every field in declaration order and ends with datetime; it reads the raw datetime
     * field, not getDatetime, so it shows the cursor value or 0 rather than the parsed day.
     */
    @Override
    public String toString() {
        return "DailyReport{" +
                "id=" + id +
                ", did=" + did +
                ", day='" + day + '\'' +
                ", hraverage=" + hraverage +
                ", hrinfo='" + hrinfo + '\'' +
                ", hrcontet='" + hrcontet + '\'' +
                ", stepcount=" + stepcount +
                ", scinfo='" + scinfo + '\'' +
                ", sccontet='" + sccontet + '\'' +
                ", temperture=" + temperture +
                ", temperinfo='" + temperinfo + '\'' +
                ", teContent='" + teContent + '\'' +
                ", bloodsugar=" + bloodsugar +
                ", bsinfo='" + bsinfo + '\'' +
                ", bscontet='" + bscontet + '\'' +
                ", sbp=" + sbp +
                ", dbp=" + dbp +
                ", bloodinfo='" + bloodinfo + '\'' +
                ", bloodcontet='" + bloodcontet + '\'' +
                ", location='" + location + '\'' +
                ", locationinfo='" + locationinfo + '\'' +
                ", locationcontet='" + locationcontet + '\'' +
                ", sleep='" + sleep + '\'' +
                ", sleepinfo='" + sleepinfo + '\'' +
                ", sleepcontet='" + sleepcontet + '\'' +
                ", status='" + status + '\'' +
                ", discrible='" + discrible + '\'' +
                ", datetime=" + datetime +
                '}';
    }

    /**
     * Has no setter; only the cursor constructor and direct field access give it a value.
     */
    public long datetime;

    // Derived from the "day" string; falls back to the current time when it cannot be parsed
    public long getDatetime() {
        // The pattern has to match how day is written, since day is the only input; the value in
        // the datetime field plays no part here.
        Date _date = Util.StrToDate(day,"yyyy-MM-dd");
        if (_date!=null) {
            return _date.getTime();
        }
        // Each call without a parsable day returns a new clock reading, so two calls on the same
        // report can return different values, and sorting reports by this value is not repeatable.
        return new Date().getTime();
    }
}
