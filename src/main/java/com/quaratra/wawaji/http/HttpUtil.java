/*
 * Wraps the server's GET API: init configures one shared OkHttpClient and hands it to OkGo. Each
 * static request method builds a GET to HTTP_URL with a service query naming the server action,
 * adds its parameters, tags the request with the matching constant and executes it with the
 * caller's HttpCallback. Most account calls read uid and token from App when they run, so they
 * carry a session only after login has stored both there. getConfig and getBaseUserInfo supply
 * their own callback: they persist the raw JSON, update App and only then notify the caller.
 */
package com.quaratra.wawaji.http;

import android.app.Dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.bean.ConfigBean;
import com.quaratra.wawaji.bean.UserBean;
import com.quaratra.wawaji.bean.UserFunctionBean;
import com.quaratra.wawaji.bean.WaWaPostBean;
import com.quaratra.wawaji.interfaces.CommonCallback;
import com.quaratra.wawaji.interfaces.UserInfoCallback;
import com.quaratra.wawaji.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.request.GetRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class HttpUtil {

    /**
     * Base of every request; each method appends "/?service=Module.action", and the service value
     * selects the server-side handler while the other fields travel as further query parameters.
     */
    private static final String HTTP_URL = "https://app.clawshop.example/api/public";
    /**
     * Assigned only by init; cancel passes it to OkGo, so init must have run before any request is
     * cancelled.
     */
    private static OkHttpClient sOkHttpClient;

    /**
     * Must run before the request methods are used, since it gives OkGo the application context
     * and the configured client.
     */
    public static void init() {
        //创建okHttpClient对象
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 60000 ms is 60 s, applied alike to connecting, reading and writing, so a stalled call
        // can wait up to a minute per phase before failing.
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        //使用cookie
        CookieJarImpl cookieJar = new CookieJarImpl(new MemoryCookieStore());
        builder.cookieJar(cookieJar);
        // OkHttp's own retry on connection failure, separate from the OkGo retry count set below.
        builder.retryOnConnectionFailure(true);
        //添加拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("http");       //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BASIC);            //log颜色级别，决定了log在控制台显示的颜色
        loggingInterceptor.setColorLevel(Level.INFO);
        // The logging interceptor sees every request made through this client, under the tag
        // "http".
        builder.addInterceptor(loggingInterceptor);
        sOkHttpClient = builder.build();
        // NO_CACHE makes every call hit the network; OkGo retries a failed request up to 5 times
        // before the callback gets the error.
        OkGo.getInstance().init(App.getInstance()).setOkHttpClient(sOkHttpClient).setCacheMode(CacheMode.NO_CACHE).setRetryCount(5);
    }

    /**
     * Cancels every pending request carrying this tag; because each method reuses one constant,
     * passing HOME aborts all outstanding getHot pages at once.
     */
    public static void cancel(String tag) {
        OkGo.cancelTag(sOkHttpClient,tag);
    }

    /**
     * iftoken
     */
    public static final String IF_TOKEN = "ifToken";
    /**
     * Sends the stored uid and token pair for the server's token check; the caller decides what a
     * failed check means.
     */
    public static void ifToken(String uid, String token, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=User.iftoken")
                .params("uid", uid)
                .params("token", token);
        getRequest.tag(IF_TOKEN);
        getRequest.execute(callback);
    }

    /**
     * Tag used by getValidateCode.
     */
    public static final String GET_VALIDATE_CODE = "getValidateCode";

    /**
     * 获取配置信息
     */
    public static final String GET_CONFIG = "getConfig";
    /**
     * Loads app-wide configuration; showLoading and loadingDialog are handed back to the callback
     * machinery unchanged so the caller controls the spinner.
     */
    public static void getConfig(final CommonCallback<ConfigBean> callback, final boolean showLoading, final Dialog loadingDialog) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Home.getConfig");
        getRequest.tag(GET_CONFIG);
        getRequest.execute(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Only a zero code with at least one info entry counts; any other result is
                // dropped here and callback is never invoked.
                if (code == 0 && info.length > 0) {
                    // info[0] holds the config JSON; the same raw string is saved below so it can
                    // be read back later without a request.
                    ConfigBean bean = JSON.parseObject(info[0], ConfigBean.class);
                    SharedPreferencesUtil.getInstance().saveConfig(info[0]);
                    // App is updated before the caller's callback runs, so code inside the
                    // callback can already read the new URL and ConfigBean from App.
                    App.getInstance().setYyyApiUrl(bean.getYyy_api_url());
                    App.getInstance().setConfigBean(bean);
                    if (callback != null) {
                        callback.callback(bean);
                    }
                }
            }

            @Override
            public boolean showLoadingDialog() {
                // Returned as given, so passing false with a dialog never shows it.
                return showLoading;
            }

            @Override
            public Dialog createLoadingDialog() {
                return loadingDialog;
            }
        });
    }


    /**
     * 获取验证码
     */
    public static final String LOGIN = "login";
    /**
     * Sends only the phone number; the server returns the code out of band, and login later
     * submits it.
     */
    public static void getValidateCode(String phoneNum, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Login.getCode")
                .params("mobile", phoneNum);
        getRequest.tag(GET_VALIDATE_CODE);
        getRequest.execute(callback);
    }

    /**
     * 登陆
     */
    public static void login(String phoneNum, String code, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Login.userLogin")
                .params("user_login", phoneNum)
                .params("code", code);
        getRequest.tag(LOGIN);
        getRequest.execute(callback);
    }

    /**
     * 微信登录
     */
    public static final String LOGIN_BY_WX = "loginByWx";
    /**
     * Third-party login; type is fixed to "wx", and the nickname and avatar are sent along with
     * the openid.
     */
    public static void loginByWx(String openId, String userName, String userAvatar, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Login.userLoginByThird")
                .params("openid", openId)
                .params("nicename", userName)
                .params("avatar", userAvatar)
                .params("type", "wx");
        getRequest.tag(LOGIN_BY_WX);
        getRequest.execute(callback);
    }

    /**
     * 获取视频主播列表
     */
    public static final String HOME = "home";
    /**
     * page is sent as "p"; every paged call in this class uses that same field name.
     */
    public static void getHot(int page, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Home.getHot")
                .params("p", page);
        getRequest.tag(HOME);
        getRequest.execute(callback);
    }

    public static final String GET_BASE_USER_INFO = "getBaseUserInfo";
    /**
     * Refreshes the current user from App's uid and token and caches the result in both
     * SharedPreferences and App.
     */
    public static void getBaseUserInfo(final UserInfoCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=User.getBaseInfo")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken());
        getRequest.tag(GET_BASE_USER_INFO);
        getRequest.execute(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    // Parsed once into a JSONObject so the same object yields both the UserBean
                    // and the nested "list" array.
                    JSONObject obj = JSON.parseObject(info[0]);
                    UserBean userBean = JSON.toJavaObject(obj, UserBean.class);
                    // Saving and App update happen even when callback is null; only the function
                    // list parsing is skipped then.
                    SharedPreferencesUtil.getInstance().saveUserInfo(info[0]);
                    App.getInstance().setUserBean(userBean);
                    if (callback != null) {
                        // The "list" field of info[0] becomes the UserFunctionBean list passed
                        // with the user.
                        List<UserFunctionBean> list = JSON.parseArray(obj.getString("list"), UserFunctionBean.class);
                        callback.callback(userBean, list);
                    }
                }
            }
        });
    }

    public static final String GET_DOLLS = "getDolls";
    public static void getDolls(HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Dolls.getDolls")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken());
        getRequest.tag(GET_DOLLS);
        getRequest.execute(callback);
    }

    public static final String GET_BALANCE = "getBalance";
    public static void getBalance(HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=User.getBalance")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken());
        getRequest.tag(GET_BALANCE);
        getRequest.execute(callback);
    }

    /**
     * 获取支付宝接口
     */
    public static final String GET_ALI_ORDER = "getAliOrder";
    /**
     * Charge order request; money, changeid and coin are forwarded unchanged, and only uid, not
     * token, goes with them.
     */
    public static void getAliOrder(String money, String changeid, int coin, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Charge.getAliOrder")
                .params("uid", App.getInstance().getUid())
                .params("money", money)
                .params("changeid", changeid)
                .params("coin", coin);
        getRequest.tag(GET_ALI_ORDER);
        getRequest.execute(callback);
    }


    /**
     * 获取微信订单
     */
    public static final String GET_WX_ORDER = "getWxOrder";
    /**
     * Same fields as getAliOrder, sent to the WeChat charge action.
     */
    public static void getWxOrder(String money, String changeid, int coin, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Charge.getWxOrder")
                .params("uid", App.getInstance().getUid())
                .params("money", money)
                .params("changeid", changeid)
                .params("coin", coin);
        getRequest.tag(GET_WX_ORDER);
        getRequest.execute(callback);
    }

    public static final String CHECK_LIVE = "checkLive";
    /**
     * checkLive, enterRoom, checkCoin, roomCharge and applyGame all send the same uid, token and
     * liveuid triple and differ only in service name and tag.
     */
    public static void checkLive(String liveUid, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Live.checkLive")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("liveuid", liveUid);
        getRequest.tag(CHECK_LIVE);
        getRequest.execute(callback);
    }

    public static final String ENTER_ROOM = "enterRoom";
    public static void enterRoom(String liveUid, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Live.enterRoom")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("liveuid", liveUid);
        getRequest.tag(ENTER_ROOM);
        getRequest.execute(callback);
    }


    public static final String CHECK_COIN = "checkCoin";
    public static void checkCoin(String liveUid, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Live.checkCoin")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("liveuid", liveUid);
        getRequest.tag(CHECK_COIN);
        getRequest.execute(callback);
    }


    public static final String GET_LATELY_LIST = "getLatelyList";
    /**
     * Needs no uid or token; the list is fetched for the given room alone.
     */
    public static void getLatelyList(String liveUid, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Live.getLatelyList")
                .params("liveuid", liveUid);
        getRequest.tag(GET_LATELY_LIST);
        getRequest.execute(callback);
    }

    public static final String GET_WA_WA_DA_REN_LIST = "getWaWaDaRenList";
    /**
     * Calls the Live.getMasterList action under this tag.
     */
    public static void getWaWaDaRenList(String liveUid, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Live.getMasterList")
                .params("liveuid", liveUid);
        getRequest.tag(GET_WA_WA_DA_REN_LIST);
        getRequest.execute(callback);
    }


    public static final String ROOM_CHARGE = "roomCharge";
    public static void roomCharge(String liveUid, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Live.roomCharge")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("liveuid", liveUid);
        getRequest.tag(ROOM_CHARGE);
        getRequest.execute(callback);
    }

    /**
     * 游戏结束，游戏币最终结算
     */
    public static final String SET_WIN = "setWin";

    /**
     * toyrecordId and type are forwarded as toyrecordid and type to settle the result of a game in
     * room liveUid.
     */
    public static void setWin(String liveUid, String toyrecordId, String type, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Live.setWin")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("liveuid", liveUid)
                .params("toyrecordid", toyrecordId)
                .params("type", type);
        getRequest.tag(SET_WIN);
        getRequest.execute(callback);
    }

    public static final String GET_BONUS = "getBonus";
    public static void getBonus(HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=User.Bonus")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken());
        getRequest.tag(GET_BONUS);
        getRequest.execute(callback);
    }

    public static final String GET_DOLLS_DEPOSIT = "getDollsDeposit";
    /**
     * The four Dolls list calls below share one shape: session plus page number "p", each with its
     * own tag so they can be cancelled separately.
     */
    public static void getDollsDeposit(int page, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Dolls.getDollsDeposit")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("p", page);
        getRequest.tag(GET_DOLLS_DEPOSIT);
        getRequest.execute(callback);
    }

    public static final String GET_DOLLS_DELIVER = "getDollsDeliver";
    public static void getDollsDeliver(int page, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Dolls.getDollsDeliver")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("p", page);
        getRequest.tag(GET_DOLLS_DELIVER);
        getRequest.execute(callback);
    }

    public static final String GET_DOLLS_RECEIPT = "getDollsReceipt";
    public static void getDollsReceipt(int page, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Dolls.getDollsReceipt")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("p", page);
        getRequest.tag(GET_DOLLS_RECEIPT);
        getRequest.execute(callback);
    }

    public static final String GET_DOLLS_EXCHANGE = "getDollsExchange";
    public static void getDollsExchange(int page, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Dolls.getDollsExchange")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("p", page);
        getRequest.tag(GET_DOLLS_EXCHANGE);
        getRequest.execute(callback);
    }

    public static final String DEL_DOLLS_RECEIPT = "delDollsReceipt";
    /**
     * id selects the record the server deletes; delDollsExchange and wawaExchange send it the same
     * way.
     */
    public static void delDollsReceipt(String id, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Dolls.delDollsReceipt")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("id", id);
        getRequest.tag(DEL_DOLLS_RECEIPT);
        getRequest.execute(callback);
    }

    public static final String DEL_DOLLS_EXCHANGE = "delDollsExchange";
    public static void delDollsExchange(String id, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Dolls.delDollsExchange")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("id", id);
        getRequest.tag(DEL_DOLLS_EXCHANGE);
        getRequest.execute(callback);
    }

    public static final String WAWA_EXCHANGE = "wawaExchange";
    public static void wawaExchange(String id, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Dolls.DollsExchange")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("id", id);
        getRequest.tag(WAWA_EXCHANGE);
        getRequest.execute(callback);
    }


    public static final String GET_PAYMENT = "GetPayment";
    /**
     * Tagged GET_PAYMENT, whose value matches the server action name.
     */
    public static void getPostPayment(HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Dolls.GetPayment")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken());
        getRequest.tag(GET_PAYMENT);
        getRequest.execute(callback);
    }

    public static final String DOLLS_POSTAGE = "DollsPostage";
    /**
     * Each WaWaPostBean getter becomes one query parameter; bean must be non-null because it is
     * read directly.
     */
    public static void wawaPostage(WaWaPostBean bean, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Dolls.DollsPostage")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("id", bean.getId())
                .params("contacts", bean.getContacts())
                .params("mobile", bean.getMobile())
                .params("province", bean.getProvince())
                .params("city", bean.getCity())
                .params("addr", bean.getAddr())
                .params("type", bean.getType());
        getRequest.tag(DOLLS_POSTAGE);
        getRequest.execute(callback);
    }

    public static final String GET_RANKLIST = "GetRanklist";
    /**
     * Paged like the Dolls lists, with the session sent so the server can relate the ranking to
     * the current user.
     */
    public static void getRanklist(int page, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Rank.GetRanklist")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("p", page);
        getRequest.tag(GET_RANKLIST);
        getRequest.execute(callback);
    }


    public static final String GET_REWARD = "GetReward";
    public static void getReward(HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Rank.GetReward")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken());
        getRequest.tag(GET_REWARD);
        getRequest.execute(callback);
    }


    public static final String SET_WORSHIP = "setWorship";
    /**
     * touid names the other user; uid and token identify the current one.
     */
    public static void setWorship(String touid, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Rank.SetWorship")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("touid", touid);
        getRequest.tag(SET_WORSHIP);
        getRequest.execute(callback);
    }

    public static final String APPLY_GAME = "applyGame";
    /**
     * Same uid, token and liveuid triple as checkLive, sent to the Live.applyGame action.
     */
    public static void applyGame(String liveUid, HttpCallback callback) {
        GetRequest getRequest = OkGo.get(HTTP_URL + "/?service=Live.applyGame")
                .params("uid", App.getInstance().getUid())
                .params("token", App.getInstance().getToken())
                .params("liveuid", liveUid);
        getRequest.tag(APPLY_GAME);
        getRequest.execute(callback);
    }
}
