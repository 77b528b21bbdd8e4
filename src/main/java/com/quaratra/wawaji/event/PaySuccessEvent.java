/*
 * Carries the coin balance read after a payment, so subscribers can show the new amount.
 */
package com.quaratra.wawaji.event;

/**
 * 支付成功刷新余额
 */

public class PaySuccessEvent {
    private int mNowCoin;

    public PaySuccessEvent(int nowCoin) {
        mNowCoin = nowCoin;
    }

    public int getNowCoin() {
        return mNowCoin;
    }

    public void setNowCoin(int nowCoin) {
        mNowCoin = nowCoin;
    }
}
