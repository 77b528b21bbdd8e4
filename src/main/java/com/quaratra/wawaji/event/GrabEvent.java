/*
 * Immutable event holding one action code, posted by the ready and result dialogs.
 */
package com.quaratra.wawaji.event;

/**
 * 游戏事件 0 确认上机 1 放弃上机 2 继续游戏 3 轮到自己时放弃
 */

public class GrabEvent {
    private int mAction;

    public GrabEvent(int action) {
        mAction = action;
    }

    public int getAction() {
        return mAction;
    }
}
