/*
 * Fastjson bean for an incoming socket message: retcode as a string, and msg kept as a raw
 * JSONObject whose "_method_" key names the message kind.
 */
package com.quaratra.wawaji.socket;

import com.alibaba.fastjson.JSONObject;

/**
 * {"retcode":"000000","retmsg":"ok","msg":{"_method_":...}}
 */
public class ReceiveSocketBean {

    private String retcode;
    private JSONObject msg;

    public String getRetcode() {
        return retcode;
    }

    public void setRetcode(String retcode) {
        this.retcode = retcode;
    }

    public JSONObject getMsg() {
        return msg;
    }

    public void setMsg(JSONObject msg) {
        this.msg = msg;
    }
}
