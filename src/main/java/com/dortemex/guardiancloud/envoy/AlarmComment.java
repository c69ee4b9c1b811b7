package com.dortemex.guardiancloud.envoy;

import java.io.Serializable;

/**
 * An envoy's handling of a member's alarm (cmd 85); field names follow the JSON keys. type: 1 SOS,
 * 2 fence, 3 heart rate, 4 blood pressure, 5 blood sugar; way indexes handle_method_array; dates in
 * seconds; isscore 1 once rated, score 0-100.
 */
public class AlarmComment implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int did;
    private int envoyuid;
    private int type;
    private int way;
    private String content;
    private String url;
    private long warningdate;
    private long intervenedate;
    private long savedate;
    private int score;
    private int isscore;

    public AlarmComment() {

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

    public int getEnvoyuid() {
        return envoyuid;
    }

    public void setEnvoyuid(int envoyuid) {
        this.envoyuid = envoyuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWay() {
        return way;
    }

    public void setWay(int way) {
        this.way = way;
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

    public long getWarningdate() {
        return warningdate;
    }

    public void setWarningdate(long warningdate) {
        this.warningdate = warningdate;
    }

    public long getIntervenedate() {
        return intervenedate;
    }

    public void setIntervenedate(long intervenedate) {
        this.intervenedate = intervenedate;
    }

    public long getSavedate() {
        return savedate;
    }

    public void setSavedate(long savedate) {
        this.savedate = savedate;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getIsscore() {
        return isscore;
    }

    public void setIsscore(int isscore) {
        this.isscore = isscore;
    }
}
