/*
 * Base user record with an id, nickname, avatar, and integer counters for coins, wins, score and
 * worship. WaWaDaRenBean adds a level and WaWaGrabRecordBean adds addtime. Numeric fields default
 * to 0 when they are never set, and string fields default to null.
 */
package com.quaratra.wawaji.bean;

public class UserBean {

    private String id;
    private String user_nicename;
    private String avatar;
    private int coin;
    private int count_win;
    private int score;
    private int isworship;
    private int worship_nums;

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

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    /**
     * Gives the coin balance as plain decimal text with no grouping or unit. For example, 1500
     * becomes "1500".
     */
    public String getFormatCoin() {
        return String.valueOf(coin);
    }

    public int getCount_win() {
        return count_win;
    }

    public void setCount_win(int count_win) {
        this.count_win = count_win;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getIsworship() {
        return isworship;
    }

    public void setIsworship(int isworship) {
        this.isworship = isworship;
    }

    public int getWorship_nums() {
        return worship_nums;
    }

    public void setWorship_nums(int worship_nums) {
        this.worship_nums = worship_nums;
    }
}
