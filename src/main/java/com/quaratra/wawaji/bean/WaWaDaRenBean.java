package com.quaratra.wawaji.bean;

/**
 * 房间达人
 */
public class WaWaDaRenBean {

    private String id;
    private String user_nicename;
    private String avatar;
    private int count_win;
    private int level;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public void setUser_nicename(String user_nicename) {
        this.user_nicename = user_nicename;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getCount_win() {
        return count_win;
    }

    public void setCount_win(int count_win) {
        this.count_win = count_win;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
