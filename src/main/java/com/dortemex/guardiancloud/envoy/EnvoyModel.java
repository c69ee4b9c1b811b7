package com.dortemex.guardiancloud.envoy;

import java.io.Serializable;

/**
 * An envoy (care manager) as the server sends it (cmd 73, 75, 79); field names follow the JSON keys.
 * imei, imeienddate and did name the member a purchase is for.
 */
public class EnvoyModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String envoyid;// 管家账号
    public String account;
    public String fullname;
    public String fulladdress;
    public double lat;
    public double lng;

    private int id;// 管家uid
    private String photo;
    private int sex;
    private int age;
    private String phone;
    private int score;// 0-100
    private int num;// 服务人数
    private String imei;
    private String imeienddate;
    private int did;

    public EnvoyModel() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEnvoyid() {
        return envoyid;
    }

    public String getAccount() {
        return account;
    }

    public String getFullname() {
        return fullname;
    }

    public String getFulladdress() {
        return fulladdress;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImeienddate() {
        return imeienddate;
    }

    public void setImeienddate(String imeienddate) {
        this.imeienddate = imeienddate;
    }

    public void setDid(int did) {
        this.did = did;
    }
}
