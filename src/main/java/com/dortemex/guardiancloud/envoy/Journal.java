package com.dortemex.guardiancloud.envoy;

import java.io.Serializable;
import java.util.List;

/**
 * An envoy's journal about a member (cmd 80); field names follow the JSON keys. savedate is in
 * seconds, url holds the picture URLs joined with '|', list the latest comments.
 */
public class Journal implements Serializable {
    private static final long serialVersionUID = 1L;

    private long journalid;
    private int did;
    private int uid;// 管家uid
    private String name;
    private String content;
    private String url;
    private int viewnum;
    private int commentnum;
    private int fabulous;// 点赞数
    private int isfabulous;// 1 已点赞
    private long savedate;
    private List<JournalComment> list;

    public Journal() {

    }

    public long getJournalid() {
        return journalid;
    }

    public void setJournalid(long journalid) {
        this.journalid = journalid;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getViewnum() {
        return viewnum;
    }

    public void setViewnum(int viewnum) {
        this.viewnum = viewnum;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }

    public int getFabulous() {
        return fabulous;
    }

    public void setFabulous(int fabulous) {
        this.fabulous = fabulous;
    }

    public int getIsfabulous() {
        return isfabulous;
    }

    public void setIsfabulous(int isfabulous) {
        this.isfabulous = isfabulous;
    }

    public long getSavedate() {
        return savedate;
    }

    public void setSavedate(long savedate) {
        this.savedate = savedate;
    }

    public List<JournalComment> getList() {
        return list;
    }

    public void setList(List<JournalComment> list) {
        this.list = list;
    }
}
