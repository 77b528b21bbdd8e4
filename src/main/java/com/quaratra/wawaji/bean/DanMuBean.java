/*
 * Carries one on-screen message: an action code, the sender's uid, uhead and uname, and the
 * content text. Every field can be set, and every field except uhead also has a getter here.
 */
package com.quaratra.wawaji.bean;

/**
 * 弹幕 action: 0 没抓到 1 抓到 2 上机 3 下机
 */
public class DanMuBean {

    private int action;
    private String uid;
    private String uhead;
    private String uname;
    private String content;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUhead(String uhead) {
        this.uhead = uhead;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
