package com.dortemex.guardiancloud.bean;

/**
 * One blood-oxygen reading (cmd 65 type 9), stored in the oxygen table.
 */
public class DataSpo2 {
    public long id = 0;
    public int spo2;
    public float pi;
    public int pulse;
    public long datetime;
    public long savetime;
    public int did;
    public String desc;

    public DataSpo2() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSpo2() {
        return spo2;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public float getPi() {
        return pi;
    }

    public void setPi(float pi) {
        this.pi = pi;
    }

    public int getPulse() {
        return pulse;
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
}
