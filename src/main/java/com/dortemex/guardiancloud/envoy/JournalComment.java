package com.dortemex.guardiancloud.envoy;

import java.io.Serializable;

/**
 * A reply to a journal (cmd 83, and the list inside a Journal); field names follow the JSON keys.
 * head is the writer's photo URL, savedate in seconds, url the picture URLs joined with '|'.
 */
public class JournalComment implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String head;
    private String content;
    private String url;
    private long savedate;

    public JournalComment() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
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

    public long getSavedate() {
        return savedate;
    }

    public void setSavedate(long savedate) {
        this.savedate = savedate;
    }
}
