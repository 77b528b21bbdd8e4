/*
 * Plain data holder for one top-up option: an id, a whole coin amount and a price kept as a
 * string, which ChargeAdapter shows after a ¥ sign.
 */
package com.quaratra.wawaji.bean;

/**
 * 充值规则
 */
public class ChargeBean {

    private String id;
    private int coin;
    private String money;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
