/*
 * Holds one reward day's coin amount, kept as a string, parsed from the bonus_list array.
 */
package com.quaratra.wawaji.bean;

/**
 * 登录奖励
 */
public class RewardBean {

    private String coin;

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }
}
