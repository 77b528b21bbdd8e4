/*
 * Immutable holder for one int result code, fixed in the constructor.
 */
package com.quaratra.wawaji.event;

/**
 * 开始游戏接口回调 code 0 成功
 */

public class YyyRoomReadyEvent {
    private int mCode;

    public YyyRoomReadyEvent(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
