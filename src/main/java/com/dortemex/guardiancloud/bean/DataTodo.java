package com.dortemex.guardiancloud.bean;

import android.database.Cursor;

/**
 * One reminder of a watch: a row of the todolist table. date is the day (ms at 00:00), hour and
 * minutes the time of day, daysofweek the repeat type, serverId the server's remindid.
 */
public class DataTodo {
    public int did;
    public int hour;
    public int minutes;
    public int daysofweek;
    public long date;
    public int enabled;
    public int vibrate;
    public String message;
    public String alert;
    public String amrPath;
    public long serverId;

    public DataTodo() {
    }

    public DataTodo(Cursor c) {
        did = c.getInt(c.getColumnIndex("did"));
        hour = c.getInt(c.getColumnIndex("hour"));
        minutes = c.getInt(c.getColumnIndex("minutes"));
        daysofweek = c.getInt(c.getColumnIndex("daysofweek"));
        date = c.getLong(c.getColumnIndex("date"));
        enabled = c.getInt(c.getColumnIndex("enabled"));
        vibrate = c.getInt(c.getColumnIndex("vibrate"));
        message = c.getString(c.getColumnIndex("message"));
        alert = c.getString(c.getColumnIndex("alert"));
        amrPath = c.getString(c.getColumnIndex("amr_path"));
        serverId = c.getLong(c.getColumnIndex("server_id"));
    }

    public void setDid(int did) {
        this.did = did;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getDaysofweek() {
        return daysofweek;
    }

    public void setDaysofweek(int daysofweek) {
        this.daysofweek = daysofweek;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getVibrate() {
        return vibrate;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getAmrPath() {
        return amrPath;
    }

    public void setAmrPath(String amrPath) {
        this.amrPath = amrPath;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }
}
