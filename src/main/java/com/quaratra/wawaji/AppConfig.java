/*
 * Fixed server host, API path and the two Alipay callback addresses, built by joining the host
 * with each path.
 */
package com.quaratra.wawaji;

public class AppConfig {

    public static final String HOST = "http://app.clawgame.example";

    public static final String URI = "/api/public";

    /**
     * 支付宝充值回调接口
     */
    public static final String ALI_PAY_NOTIFY_URL = HOST + "/Appapi/Pay/notify_ali";

    /**
     * 支付宝邮费支付回调接口
     */
    public static final String ALI_PAY_POST_NOTIFY_URL = HOST + "/Appapi/Postagepay/notify_ali";

}
