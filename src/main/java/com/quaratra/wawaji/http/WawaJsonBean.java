/*
 * Fastjson bean for a reply whose top level holds a numeric code and a data object parsed into
 * WawaData, as in the sample below.
 */
package com.quaratra.wawaji.http;

/**
 * {"code":0,"data":{"gameId":"","gameStatus":0}}
 */
public class WawaJsonBean {

    private int code;
    private WawaData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public WawaData getData() {
        return data;
    }

    public void setData(WawaData data) {
        this.data = data;
    }
}
