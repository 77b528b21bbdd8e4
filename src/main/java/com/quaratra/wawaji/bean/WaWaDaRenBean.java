/*
 * A UserBean plus an int level, which WaWaDaRenAdapter maps to a badge image.
 */
package com.quaratra.wawaji.bean;

/**
 * 房间达人
 */
public class WaWaDaRenBean extends UserBean {

    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
