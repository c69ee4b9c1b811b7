package com.dortemex.guardiancloud.bean;

/**
 * One weight / body-composition reading (cmd 65 type 8), stored in the body_wth table.
 */
public class DataWth {
    public long id = 0;
    public double weight;
    public double fat;
    public double water;
    public double muscle;
    public double bone;
    public double bmr;
    public double entralis;
    public int age;
    public long datetime;
    public long savetime;
    public int did;
    public String desc;

    public DataWth() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getFat() {
        return fat;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public double getWater() {
        return water;
    }

    public double getMuscle() {
        return muscle;
    }

    public double getBone() {
        return bone;
    }

    public double getBmr() {
        return bmr;
    }

    public double getEntralis() {
        return entralis;
    }

    public int getAge() {
        return age;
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
