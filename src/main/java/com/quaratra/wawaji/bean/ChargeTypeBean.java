/*
 * Holds a fixed id and display name for a payment method, plus a changeable from value that stays
 * 0 unless setFrom is called.
 */
package com.quaratra.wawaji.bean;

/**
 * 支付方式 id: 0 余额 1 支付宝 2 微信, 也作为选择支付方式的事件
 */
public class ChargeTypeBean {

    private int id;
    private String name;
    private int from;

    public ChargeTypeBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
