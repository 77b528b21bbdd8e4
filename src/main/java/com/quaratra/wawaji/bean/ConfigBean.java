/*
 * Holds app-wide configuration values, all as strings, with getters returning whatever was last
 * stored and null if nothing was. ChargeAdapter reads name_coin for coin labels, and the
 * customer-service screen reads the three service_ fields. The invite_ fields group a title, a
 * description and a site URL. Every field is independent; nothing here checks that values exist or
 * relate to each other.
 */
package com.quaratra.wawaji.bean;

public class ConfigBean {

    private String name_coin;
    private String yyy_api_url;
    /**
     * ak and tk are stored and returned as they are; this class does not check or change them.
     */
    private String ak;
    private String tk;
    private String invite_title;
    private String invite_des;
    private String invite_siteurl;
    private String service_tel;
    private String service_qq;
    private String service_wx;

    public String getName_coin() {
        return name_coin;
    }

    public void setName_coin(String name_coin) {
        this.name_coin = name_coin;
    }

    public String getYyy_api_url() {
        return yyy_api_url;
    }

    public void setYyy_api_url(String yyy_api_url) {
        this.yyy_api_url = yyy_api_url;
    }

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public String getInvite_title() {
        return invite_title;
    }

    public void setInvite_title(String invite_title) {
        this.invite_title = invite_title;
    }

    public String getInvite_des() {
        return invite_des;
    }

    public void setInvite_des(String invite_des) {
        this.invite_des = invite_des;
    }

    public String getInvite_siteurl() {
        return invite_siteurl;
    }

    public void setInvite_siteurl(String invite_siteurl) {
        this.invite_siteurl = invite_siteurl;
    }

    public String getService_tel() {
        return service_tel;
    }

    public void setService_tel(String service_tel) {
        this.service_tel = service_tel;
    }

    public String getService_qq() {
        return service_qq;
    }

    public void setService_qq(String service_qq) {
        this.service_qq = service_qq;
    }

    public String getService_wx() {
        return service_wx;
    }

    public void setService_wx(String service_wx) {
        this.service_wx = service_wx;
    }
}
