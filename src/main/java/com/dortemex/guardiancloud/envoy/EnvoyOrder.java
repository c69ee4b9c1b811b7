/*
 * Serializable record of one envoy service order: status and type codes, start and end times in
 * seconds, price, score, and the envoy's and orderer's details. Helper methods turn the
 * second-based timestamps into display values. These cover the formatted start and end dates, the
 * whole-day length of the service, the last day of use, the days left until the end, and whether a
 * comment may still be written.
 */
package com.dortemex.guardiancloud.envoy;

import com.dortemex.guardiancloud.Util;

import java.io.Serializable;
import java.util.Calendar;

public class EnvoyOrder implements Serializable {
    /**
     * Status codes held in the status field.
     */
    public static final int STATUS_UN_CONFIRM = 0;    //待提交信息
    public static final int STATUS_IN_SERVICE = 1;    //在服务中
    public static final int STATUS_EV_REJECT = 2;     //拒绝该订单
    public static final int STATUS_COMPLETED = 3;     //服务结束
    public static final int STATUS_CANCLED = 4;      //订单取消
    public static final int STATUS_WILL_SERVICE = 5;   //即将开始
    public static final int STATUS_TERMINATE = 6;

    public static final int STATUS_UN_PAY = 7;   //未支付
    private static final long serialVersionUID = 1L;
    public int did;
    public String imei;
    public String orderid;
    /**
     * Zero means the order may still be commented on (see canComment); any other value blocks
     * commenting.
     */
    public int iscomment;
    /**
     * Both startdate and enddate are in seconds; every helper multiplies by 1000 before treating
     * them as milliseconds.
     */
    public long startdate;     //服务开始时间（秒）
    public long enddate;       //服务结束时间（秒）
    public int isread;
    public int status;
    public long savedate;
    public double price;
    public int score;
    // 订单对应的特使信息
    public String fullname; //特使姓名
    public String photo;
    public int envoyuid;

    public String ordername;
    public String orderhead;
    public String orderphone;

    /**
     * Holds ORDER_TYPE_BASIC or ORDER_TYPE_DERIVE.
     */
    public int ordertype;  //基础订单 ORDER_TYPE_BASIC 衍生订单 ORDER_TYPE_DERIVE

    public String subject;

    public static final int ORDER_TYPE_BASIC = 0;
    public static final int ORDER_TYPE_DERIVE = 1;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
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

    public int getIscomment() {
        return iscomment;
    }

    public void setIscomment(int iscomment) {
        this.iscomment = iscomment;
    }

    public long getStartdate() {
        return startdate;
    }

    public void setStartdate(long startdate) {
        this.startdate = startdate;
    }

    public long getEnddate() {
        return enddate;
    }

    public void setEnddate(long enddate) {
        this.enddate = enddate;
    }

    public long getSavedate() {
        return savedate;
    }

    public void setSavedate(long savedate) {
        this.savedate = savedate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }


    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getOrdername() {
        return ordername;
    }

    public void setOrdername(String ordername) {
        this.ordername = ordername;
    }

    public String getOrderhead() {
        return orderhead;
    }

    public void setOrderhead(String orderhead) {
        this.orderhead = orderhead;
    }

    public String getOrderphone() {
        return orderphone;
    }

    public void setOrderphone(String orderphone) {
        this.orderphone = orderphone;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(int ordertype) {
        this.ordertype = ordertype;
    }

    public int getEnvoyuid() {
        return envoyuid;
    }

    public void setEnvoyuid(int envoyuid) {
        this.envoyuid = envoyuid;
    }

    @Override
    public String toString() {
        // Lists every instance field, for logging.
        return "EnvoyOrder{" +
                "orderid='" + orderid + '\'' +
                ", did=" + did +
                ", imei='" + imei + '\'' +
                ", iscomment=" + iscomment +
                ", startdate=" + startdate +
                ", enddate=" + enddate +
                ", savedate=" + savedate +
                ", status=" + status +
                ", isread=" + isread +
                ", score=" + score +
                ", price=" + price +
                ", envoyuid=" + envoyuid +
                ", fullname='" + fullname + '\'' +
                ", photo='" + photo + '\'' +
                ", ordername='" + ordername + '\'' +
                ", orderhead='" + orderhead + '\'' +
                ", orderphone='" + orderphone + '\'' +
                ", subject='" + subject + '\'' +
                ", ordertype=" + ordertype +
                '}';
    }

    public boolean canComment(){
        return iscomment == 0;
    }

    public String getManStartdate(){
        // Seconds are converted to milliseconds and formatted with a date-only pattern;
        // getManEnddate does the same for enddate.
        return Util.formatDateTime(startdate * 1000, "yyyy-MM-dd");
    }

    public String getManEnddate(){
        return Util.formatDateTime(enddate * 1000, "yyyy-MM-dd");
    }

    /**
     * Whole days from start to end, truncated by integer division of the millisecond difference by
     * 86,400,000. For example, start 1,000,000 s and end 1,259,200 s differ by 259,200,000 ms,
     * giving 3, while a 2.5-day span gives 2. The Calendar round trip returns the same
     * milliseconds it was given, so the result is plain timestamp arithmetic and is negative if
     * end precedes start.
     */
    public int getTotalDays(){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startdate * 1000);
        long startTime = cal.getTimeInMillis();

        cal.setTimeInMillis(enddate * 1000);
        long endTime = cal.getTimeInMillis();

        int daysBetween = (int) (((endTime - startTime) / (24 * 3600 * 1000)));

        return daysBetween;
    }

    /**
     * Moves the end time back one calendar day and formats it with date and time, giving the last
     * full day of use.
     */
    public String getUseEndDate(){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(enddate * 1000);
        cal.add(Calendar.DATE, -1);
        return Util.format24HourTime(cal, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Days from now until enddate, truncated toward zero. For example, 36 hours left gives 1, 12
     * hours past the end gives 0, and 36 hours past gives -1.
     */
    public int reminderDay(){
        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();

        cal.setTimeInMillis(enddate * 1000);
        long endTime = cal.getTimeInMillis();

        int daysBetween = (int) (((endTime - currentTime) / (24 * 3600 * 1000)));
        return daysBetween;
    }

}
