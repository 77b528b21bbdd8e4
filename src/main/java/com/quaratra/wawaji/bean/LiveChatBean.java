/*
 * One chat line for the room list. LiveChatListAdapter reads type to choose between a plain system
 * line and a user line with a nickname prefix. id can be set but has no getter here.
 */
package com.quaratra.wawaji.bean;

/**
 * 聊天消息 type: 0 用户 1 系统
 */
public class LiveChatBean {

    private String id;
    private String user_nicename;
    private String content;
    private int type;

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public void setUser_nicename(String user_nicename) {
        this.user_nicename = user_nicename;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
