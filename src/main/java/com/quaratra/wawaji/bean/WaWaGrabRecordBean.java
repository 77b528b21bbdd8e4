/*
 * A UserBean plus a long addtime, which WaWaGrabRecordAdapter shows as the win time.
 */
package com.quaratra.wawaji.bean;

/**
 * 房间最近抓取记录 addtime: 毫秒
 */
public class WaWaGrabRecordBean extends UserBean {

    private long addtime;

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }
}
