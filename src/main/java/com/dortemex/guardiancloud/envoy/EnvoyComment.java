/*
 * Serializable holder for one comment record: commenter account and names, comment and object ids,
 * content, note text, type, score and save time, exposed through public fields and plain
 * accessors. getHideUsername derives a masked form of the username for display.
 */
package com.dortemex.guardiancloud.envoy;

import java.io.Serializable;

public class EnvoyComment implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    public String account;//	评论者账号
    public String fullname;//	评论者真实姓名
    public String commentid;//	评论ID
    public String objectid;
    public String liked;
    public String content;//	主评论内容
    public String username;
    public String markdesc;//	备注内容

    public int type;
    public int score;
    public long savedate;

    public EnvoyComment() {

    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getAccount() {
        return account;
    }

    public String getFullname() {
        return fullname;
    }

    public String getCommentid() {
        return commentid;
    }

    public String getObjectid() {
        return objectid;
    }

    public String getLiked() {
        return liked;
    }

    public String getContent() {
        return content;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Masks the username by length (username must be non-null). A one-character name gets "*"
     * appended, e.g. "a" becomes "a*". Two characters become the first character plus "*", e.g.
     * "ab" becomes "a*". Three characters become the first character plus "**", e.g. "abc" becomes
     * "a**". Longer names keep the first three characters and have characters 3 to 6 replaced by
     * "****": "13812345678" becomes "138****5678", and "abcde" becomes "abc****". An empty name is
     * returned unchanged.
     */
    public String getHideUsername() {
        StringBuilder sb = new StringBuilder(username);
        if (sb.length() > 0 && sb.length() < 3) {
            sb.replace(1, 3, "*");
        } else if (sb.length() == 3) {
            sb.replace(1, 4, "**");
        } else if (sb.length() > 3) {
            sb.replace(3, 7, "****");
        }

        return sb.toString();
    }

    public String getMarkdesc() {
        return markdesc;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }


    public void setLiked(String liked) {
        this.liked = liked;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setMarkdesc(String markdesc) {
        this.markdesc = markdesc;
    }

    public int getType() {
        return type;
    }

    public int getScore() {
        return score;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getSavedate() {
        return savedate;
    }

    public void setSavedate(long savedate) {
        this.savedate = savedate;
    }



}
