/*
 * Builds, signs and submits an Alipay order string. startPay pays postage for an existing order id
 * using this class's static credentials, and the package-level static pay is shared with
 * AliChargePayTask. pay concatenates quoted key="value" pairs, signs them with SHA1withRSA using a
 * Base64 PKCS8 private key, and appends the URL-encoded signature. It then runs PayTask on a
 * background thread and posts the outcome back on the UI thread.
 */
package com.quaratra.wawaji.pay.ali;

import android.app.Activity;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.quaratra.wawaji.AppConfig;
import com.quaratra.wawaji.pay.PayCallback;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

public class AliPostPayTask {

    public static String sPartner;
    public static String sSellerId;
    public static String sPrivateKey;

    private Activity mActivity;
    private String mTotal;
    private String mOrderId;
    private PayCallback mCallback;

    public AliPostPayTask(Activity activity, String total, String orderId, PayCallback callback) {
        mActivity = activity;
        mTotal = total;
        mOrderId = orderId;
        mCallback = callback;
    }

    public void startPay() {
        pay(mActivity, sPartner, sSellerId, sPrivateKey, mOrderId, "邮费", mTotal, AppConfig.ALI_PAY_POST_NOTIFY_URL, mCallback);
    }

    /**
     * 拼接订单信息，RSA签名后调起支付宝
     */
    static void pay(final Activity activity, String partner, String seller, String key, String orderId,
                    String subject, String total, String notifyUrl, final PayCallback callback) {
        // Values are inserted verbatim between quotes, and subject doubles as body. The signature
        // covers exactly these bytes, so any change to the string after signing invalidates it.
        String info = "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\"" + orderId
                + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + total
                + "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        final String orderInfo;
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
            signature.update(info.getBytes("UTF-8"));
            String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            // The signature is URL-encoded because Base64 output can contain '+', '/' and '='
            // characters.
            orderInfo = info + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
        } catch (Exception e) {
            callback.onFailure();
            return;
        }
        // payV2 is a synchronous call that returns the result map, so it runs on its own thread
        // rather than the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // Only a resultStatus of "9000" counts as paid; any other value, including a
                // missing key, reports failure.
                final boolean paid = "9000".equals(result.get("resultStatus"));
                // Results are posted through the activity so that PayCallback implementations run
                // on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (paid) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }).start();
    }
}
