package com.dortemex.guardiancloud.bean;

import android.database.Cursor;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.R;

/**
 * A bound wearer (watch) and the profile kept for it: a row of the members table, or the member
 * object of a server reply or push (fastjson, keys as the setters).
 */
public class MemberBean {
    private long id;
    public int did;
    private String imei;
    private int admin;
    private String name;
    private String phone;
    private int age;
    private int height;
    private int step;
    private int weight;
    private int sex;
    private String head;
    private String idnumber;
    private String fullname;
    private String birthdate;
    private String bloodgroup;
    private String profession;
    private String address;
    private double lat;
    private double lng;
    private String one;
    private String two;
    private int devicetype;
    private String discrible;

    public MemberBean() {
    }

    public MemberBean(Cursor c) {
        id = c.getLong(c.getColumnIndex("_id"));
        admin = c.getInt(c.getColumnIndex("admin"));
        name = c.getString(c.getColumnIndex("name"));
        phone = c.getString(c.getColumnIndex("phone"));
        age = c.getInt(c.getColumnIndex("age"));
        height = c.getInt(c.getColumnIndex("height"));
        step = c.getInt(c.getColumnIndex("step"));
        weight = c.getInt(c.getColumnIndex("weight"));
        sex = c.getInt(c.getColumnIndex("sex"));
        head = c.getString(c.getColumnIndex("head"));
        imei = c.getString(c.getColumnIndex("deviceId"));
        did = c.getInt(c.getColumnIndex("did"));
        discrible = c.getString(c.getColumnIndex("discrible"));
        idnumber = c.getString(c.getColumnIndex("idnumber"));
        fullname = c.getString(c.getColumnIndex("fullname"));
        birthdate = c.getString(c.getColumnIndex("birthdate"));
        bloodgroup = c.getString(c.getColumnIndex("bloodgroup"));
        profession = c.getString(c.getColumnIndex("profession"));
        address = c.getString(c.getColumnIndex("address"));
        lat = c.getDouble(c.getColumnIndex("lat"));
        lng = c.getDouble(c.getColumnIndex("lng"));
        one = c.getString(c.getColumnIndex("one"));
        two = c.getString(c.getColumnIndex("two"));
        devicetype = c.getInt(c.getColumnIndex("devType"));
    }

    public boolean isAdmin() {
        return admin == 1;
    }

    /**
     * The head URL from its last "/" on (the cached file's name under /Watch); null without a head.
     */
    public String getHeadPicName() {
        if (head == null || head.length() == 0) {
            return null;
        }
        return head.substring(head.lastIndexOf("/"));
    }

    /**
     * Position of bloodgroup (a label of wearer_bloodtype_array) in that array; 0 if not found.
     */
    public int getBloodType() {
        String[] labels = HealthDayApplication.getInstance().getResources()
                .getStringArray(R.array.wearer_bloodtype_array);
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(bloodgroup)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * address is stored as "province city district;detail": the part before ';'.
     */
    public String getSelectAddress() {
        if (address == null || address.indexOf(';') < 0) {
            return address;
        }
        return address.substring(0, address.indexOf(';'));
    }

    /**
     * The part of address after ';', or "" when there is none.
     */
    public String getDetailAddress() {
        if (address == null || address.indexOf(';') < 0) {
            return "";
        }
        return address.substring(address.indexOf(';') + 1);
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

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public void setIdnumber(String idnumber) {
        this.idnumber = idnumber;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getBloodgroup() {
        return bloodgroup;
    }

    public void setBloodgroup(String bloodgroup) {
        this.bloodgroup = bloodgroup;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getOne() {
        return one;
    }

    public void setOne(String one) {
        this.one = one;
    }

    public String getTwo() {
        return two;
    }

    public void setTwo(String two) {
        this.two = two;
    }

    public int getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public String getDiscrible() {
        return discrible;
    }

    @Override
    public String toString() {
        return "MemberBean{" +
                "id=" + id +
                ", did=" + did +
                ", imei='" + imei + '\'' +
                ", admin=" + admin +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", age=" + age +
                ", height=" + height +
                ", step=" + step +
                ", weight=" + weight +
                ", sex=" + sex +
                ", head='" + head + '\'' +
                ", idnumber='" + idnumber + '\'' +
                ", fullname='" + fullname + '\'' +
                ", birthdate='" + birthdate + '\'' +
                ", bloodgroup='" + bloodgroup + '\'' +
                ", profession='" + profession + '\'' +
                ", address='" + address + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", one='" + one + '\'' +
                ", two='" + two + '\'' +
                ", devicetype=" + devicetype +
                '}';
    }
}
