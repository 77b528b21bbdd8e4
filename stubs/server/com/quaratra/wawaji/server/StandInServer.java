// Stand-in for the app's servers: app API (HTTPS :443, key and certificate in standin.p12), claw API (HTTP :80), chat WebSocket (:19968), TXWawaPlayer queue WebSocket (:19969).
package com.quaratra.wawaji.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    public static final int CHAT_PORT = 19968;
    public static final int QUEUE_PORT = 19969;
    private static final String HOST = "app.clawgame.example";
    private static final List<String> NO_TOKEN = Arrays.asList("Home.getConfig", "Home.getHot", "Login.getCode", "Login.userLogin",
            "Login.userLoginByThird", "Live.getLatelyList", "Live.getMasterList", "Charge.getAliOrder", "Charge.getWxOrder");
    private static final String PAGE = "<html><head><title>%s</title><script>function androidChooseCity(a){document.getElementById('city').innerHTML=a}</script>"
            + "</head><body><h3>%s</h3><p id=\"city\"></p><a href=\"/index.php?g=Appapi&m=detail&a=index\">more</a> <a href=\"share://wechat\">WeChat</a> "
            + "<a href=\"share://friends\">Moments</a> <button onclick=\"android.chooseCity()\">city</button> <input type=\"file\" accept=\"image/*\"></body></html>";

    private final Random mRandom = new Random();
    private final JSONObject mConfig;
    private final JSONArray mRules;
    private final JSONArray mMenu;
    private final JSONArray mBonus;
    private final String mReward;
    private final Map<String, JSONObject> mUsers = new LinkedHashMap<>();
    private final Map<String, JSONObject> mRooms = new LinkedHashMap<>();
    private final Map<String, JSONObject> mDolls = new HashMap<>();
    private final List<JSONObject> mUserDolls = new ArrayList<>();
    private final Map<String, List<JSONObject>> mWins = new HashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, JSONObject> mRecords = new HashMap<>();
    private final Map<String, JSONObject> mGames = new HashMap<>();
    private final Map<String, JSONObject> mOrders = new HashMap<>();
    private final Set<String> mWorships = new HashSet<>();
    private final Map<String, List<Object[]>> mQueues = new HashMap<>();//聊天室排队 {uid, timestamp}
    private final Map<String, String> mPlaying = new HashMap<>();
    private final Map<String, List<WebSocket>> mTxQueues = new HashMap<>();
    private int mSeq = 1000;
    private long mLastTs;
    private String mLastOrder;
    private HttpServer mHttp;
    private HttpsServer mHttps;
    private Ws mChat;
    private Ws mTx;
    private CountDownLatch mReady;
    private Exception mError;

    public StandInServer() {
        JSONObject seed = JSON.parseObject(read(getClass().getResourceAsStream("seed.json")), Feature.AllowComment);
        mConfig = seed.getJSONObject("config");
        mRules = seed.getJSONArray("rules");
        mMenu = seed.getJSONArray("menu");
        mBonus = seed.getJSONArray("bonus");
        mReward = seed.getString("reward");
        for (JSONObject o : seed.getJSONArray("users").toJavaList(JSONObject.class)) mUsers.put(o.getString("id"), o);
        for (JSONObject o : seed.getJSONArray("rooms").toJavaList(JSONObject.class)) mRooms.put(o.getString("id"), o);
        for (JSONObject o : seed.getJSONArray("dolls").toJavaList(JSONObject.class)) mDolls.put(o.getString("id"), o);
        mUserDolls.addAll(seed.getJSONArray("userdolls").toJavaList(JSONObject.class));
        for (JSONObject o : seed.getJSONArray("wins").toJavaList(JSONObject.class)) wins(o.getString("room")).add(o);
    }

    public static void main(String[] args) throws Exception {
        new StandInServer().start();
    }

    public synchronized StandInServer start() throws Exception {
        mReady = new CountDownLatch(2);
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        mHttp.createContext("/", this::handle);
        mHttp.setExecutor(Executors.newCachedThreadPool());
        mHttp.start();
        mHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        mHttps.setHttpsConfigurator(new HttpsConfigurator(tls()));
        mHttps.createContext("/", this::handle);
        mHttps.setExecutor(Executors.newCachedThreadPool());
        mHttps.start();
        (mChat = new Ws(CHAT_PORT)).start();
        (mTx = new Ws(QUEUE_PORT)).start();
        if (!mReady.await(10, TimeUnit.SECONDS) || mError != null) {
            throw new IllegalStateException("stand-in sockets did not start", mError);
        }
        System.out.println("[stand-in] http :" + HTTP_PORT + ", https :" + HTTPS_PORT + ", chat :" + CHAT_PORT + ", queue :" + QUEUE_PORT);
        return this;
    }

    public void stop() throws InterruptedException {
        mHttp.stop(0);
        mHttps.stop(0);
        mChat.stop(1000);
        mTx.stop(1000);
    }

    //测试用
    //standin.p12: the key the app API answers with, and its certificate, which the test JVM trusts (pom.xml)
    private SSLContext tls() throws Exception {
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(getClass().getResourceAsStream("standin.p12"), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public synchronized String codeFor(String phone) {
        return mCodes.get(phone);
    }

    public synchronized JSONObject user(String uid) {
        return mUsers.get(uid);
    }

    //测试用：房间表（按id），可增删
    public synchronized Map<String, JSONObject> rooms() {
        return mRooms;
    }

    public synchronized int coin(String uid) {
        return mUsers.get(uid).getIntValue("coin");
    }

    public synchronized void setCoin(String uid, int coin) {
        mUsers.get(uid).put("coin", coin);
    }

    /**
     * status 0 寄存 1 发货中 2 已收货 3 已兑换
     */
    public synchronized int dollCount(String uid, int status) {
        return dolls(mUsers.get(uid), status).size();
    }

    //测试用：给用户加一个某状态的娃娃，返回记录id
    public synchronized String addDoll(String uid, String did, int status) {
        mUserDolls.add(obj("id", String.valueOf(++mSeq), "uid", uid, "did", did, "status", status, "datetime", now()));
        return String.valueOf(mSeq);
    }

    public synchronized String lastOrderId() {
        return mLastOrder;
    }

    /**
     * 支付回调：充值订单加币，邮费订单发货
     */
    public synchronized boolean payOrder(String orderId) {
        // Tests call this in place of the payment provider's notification that a real server would
        // receive; an unknown or already paid order gives false.
        JSONObject o = mOrders.remove(orderId);
        if (o == null) {
            return false;
        }
        add(mUsers.get(o.getString("uid")), "coin", o.getIntValue("coin"));
        if (o.containsKey("dolls")) {
            send(o.getJSONArray("dolls").toJavaList(JSONObject.class), o.getJSONObject("addr"));
        }
        return true;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        form(read(ex.getRequestBody()), p);
        String path = ex.getRequestURI().getPath();
        String type = "application/json";
        String out = null;
        byte[] b = null;
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + p);
        try {
            if (path.startsWith("/api/public") && ex instanceof HttpsExchange) {//应用接口只走HTTPS
                JSONObject data = api(p.get("service"), p);
                out = (data == null ? obj("ret", 400, "msg", "unknown service") : obj("ret", 200, "msg", "", "data", data)).toJSONString();
            } else if (path.startsWith("/doll/api/")) {
                out = claw(path.substring(10), p).toJSONString();
            } else if (path.endsWith(".png")) {//种子数据里的图片：同一张占位图
                try (InputStream in = getClass().getResourceAsStream("placeholder.png")) {
                    b = in.readAllBytes();
                }
                type = "image/png";
            } else {
                // Every other path gets this same small page, titled with the m parameter, in
                // place of the real web pages.
                out = PAGE.replace("%s", String.valueOf(p.get("m")));
                type = "text/html";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = obj("ret", 500, "msg", e.toString()).toJSONString();
        }
        b = b != null ? b : out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private synchronized JSONObject api(String service, Map<String, String> p) {
        if (service == null) {
            return null;
        }
        JSONObject u = mUsers.get(p.get("uid"));
        if (!NO_TOKEN.contains(service) && (u == null || !u.getString("token").equals(p.get("token")))) {
            return r(700, "登录状态已失效，请重新登录");
        }
        String rid = p.get("liveuid");
        JSONObject room = mRooms.get(rid);
        if (service.startsWith("Live.") && (room == null || room.getIntValue("room_status") != 1)) {
            return r(1005, "房间不存在或已关闭");
        }
        switch (service) {
            case "User.iftoken":
                return r(0, "");
            case "Home.getConfig":
                return r(0, "", mConfig);
            case "Login.getCode": {
                String phone = String.valueOf(p.get("mobile"));
                if (!phone.matches("1\\d{10}")) {
                    return r(1001, "请输入正确的手机号");
                }
                // No SMS is sent: the six-digit code is only printed and kept for codeFor, where a
                // real service would text it to the phone.
                String code = String.format("%06d", mRandom.nextInt(1000000));
                mCodes.put(phone, code);
                System.out.println("[stand-in] SMS to " + phone + ": code " + code);
                return r(0, "验证码已发送");
            }
            case "Login.userLogin": {
                String phone = p.get("user_login");
                if (p.get("code") == null || !p.get("code").equals(mCodes.get(phone))) {
                    return r(1001, "验证码错误");
                }
                mCodes.remove(phone);
                return r(0, "", login("mobile", phone, "user_nicename", "手机用户" + phone.substring(7)));
            }
            case "Login.userLoginByThird":
                return r(0, "", login("openid", p.get("openid"), "user_nicename", p.get("nicename"), "avatar", p.get("avatar")));
            case "Home.getHot": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject o : mRooms.values()) {
                    list.add(with(o, "nums", String.valueOf(members(o.getString("id")).size())));
                }
                return r(0, "", page(list, p));
            }
            case "User.getBaseInfo":
                return r(0, "", with(pub(u), "list", mMenu));
            case "Dolls.getDolls":
                return r(0, "", obj("avatar", u.get("avatar"), "user_nicename", u.get("user_nicename"), "nums", u.get("count_win")));
            case "User.getBalance":
                return r(0, "", with(mConfig, "coin", u.get("coin"), "rules", mRules));
            case "Charge.getAliOrder":
            case "Charge.getWxOrder": {
                if (u == null) {
                    return r(700, "用户不存在");
                }
                for (JSONObject rule : mRules.toJavaList(JSONObject.class)) {
                    if (rule.getString("id").equals(p.get("changeid"))) {
                        String id = order(obj("uid", u.get("id"), "coin", rule.get("coin")));
                        return r(0, "", service.endsWith("AliOrder") ? obj("orderid", id) : wx(id));
                    }
                }
                return r(1001, "充值规则不存在");
            }
            case "Live.checkLive":
                return r(0, "", room);
            case "Live.enterRoom": {
                Set<JSONObject> in = new LinkedHashSet<>();
                for (WebSocket c : members(rid)) {
                    in.add(mUsers.get(uid(c)));
                }
                in.add(u);
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject o : in) {
                    list.add(pub(o));
                }
                return r(0, "", with(room, "chatserver", "http://" + HOST + ":" + CHAT_PORT, "nums", in.size(), "userlist", list,
                        "queue_count", queue(rid).size()));
            }
            case "Live.checkCoin":
                return u.getIntValue("coin") < room.getIntValue("coin") ? r(1001, "余额不足，请先充值") : r(0, "");
            case "Live.roomCharge": {
                if (u.getIntValue("coin") < room.getIntValue("coin")) {
                    return r(1001, "余额不足，请先充值");
                }
                add(u, "coin", -room.getIntValue("coin"));
                String id = String.valueOf(++mSeq);
                mRecords.put(id, obj("uid", u.get("id"), "room", rid));
                return r(0, "", obj("coin", u.get("coin"), "toyrecordid", id));
            }
            case "Live.setWin": {
                JSONObject rec = mRecords.get(p.get("toyrecordid"));
                if (rec == null || !rec.get("uid").equals(u.get("id"))) {
                    return r(1001, "游戏记录不存在");
                }
                mRecords.remove(p.get("toyrecordid"));
                if ("1".equals(p.get("type"))) {
                    win(u, room);
                }
                return r(0, "");
            }
            case "Live.getLatelyList": {
                List<JSONObject> list = new ArrayList<>(wins(rid));
                Collections.reverse(list);
                return r(0, "", list.subList(0, Math.min(20, list.size())).toArray());
            }
            case "Live.getMasterList": {
                Map<Object, JSONObject> map = new LinkedHashMap<>();
                for (JSONObject w : wins(rid)) {
                    JSONObject o = map.computeIfAbsent(w.get("id"), k -> with(w, "count_win", 0));
                    add(o, "count_win", 1);
                    o.put("level", Math.min(20, o.getIntValue("count_win")));
                }
                List<JSONObject> list = new ArrayList<>(map.values());
                list.sort((a, b) -> b.getIntValue("count_win") - a.getIntValue("count_win"));
                return r(0, "", list.toArray());
            }
            case "Live.applyGame":
                return r(0, "", obj("wsurl", "ws://" + HOST + ":" + QUEUE_PORT + "/" + rid + "?uid=" + u.get("id") + "&token=" + u.get("token")));
            case "User.Bonus": {
                String today = LocalDate.now().toString();
                int day = 0;
                if (!today.equals(u.getString("bonus_date"))) {
                    day = LocalDate.now().minusDays(1).toString().equals(u.getString("bonus_date")) ? u.getIntValue("bonus_days") % 7 + 1 : 1;
                    u.put("bonus_date", today);
                    u.put("bonus_days", day);
                    add(u, "coin", mBonus.getJSONObject(day - 1).getIntValue("coin"));
                }
                return r(0, "", obj("bonus_switch", 1, "bonus_day", day, "bonus_list", mBonus));
            }
            case "Dolls.getDollsDeposit":
                return r(0, "", page(dolls(u, 0), p));
            case "Dolls.getDollsDeliver":
                return r(0, "", page(dolls(u, 1), p));
            case "Dolls.getDollsReceipt":
                return r(0, "", page(dolls(u, 2), p));
            case "Dolls.getDollsExchange":
                return r(0, "", page(dolls(u, 3), p));
            case "Dolls.delDollsReceipt":
            case "Dolls.delDollsExchange": {
                List<JSONObject> list = pick(u, p.get("id"), service.endsWith("Receipt") ? 2 : 3);
                if (list == null) {
                    return r(1001, "记录不存在");
                }
                mUserDolls.removeAll(list);
                return r(0, "删除成功");
            }
            case "Dolls.DollsExchange": {
                List<JSONObject> list = pick(u, p.get("id"), 0);
                if (list == null) {
                    return r(1001, "娃娃不存在");
                }
                for (JSONObject d : list) {
                    move(d, 3);
                    add(u, "coin", mDolls.get(d.getString("did")).getIntValue("coin_exchange"));
                }
                return r(0, "兑换成功", obj("coin", u.get("coin")));
            }
            case "Dolls.GetPayment":
                return r(0, "", mConfig);
            case "Dolls.DollsPostage": {
                List<JSONObject> list = pick(u, p.get("id"), 0);
                if (list == null) {
                    return r(1001, "娃娃不存在");
                }
                int total = mConfig.getIntValue("postage");
                JSONObject addr = obj("contacts", p.get("contacts"), "mobile", p.get("mobile"), "province", p.get("province"),
                        "city", p.get("city"), "addr", p.get("addr"));
                if ("0".equals(p.get("type"))) {
                    if (u.getIntValue("coin") < total) {
                        return r(1008, "余额不足，请选择其他方式支付邮费");
                    }
                    add(u, "coin", -total);
                    send(list, addr);
                    return r(0, "", obj("total", 0));
                }
                String id = order(obj("uid", u.get("id"), "dolls", list, "addr", addr));
                return r(0, "", obj("total", total, "orderid", id, "wx", wx(id)));
            }
            case "Rank.GetRanklist": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject o : mUsers.values()) {
                    list.add(with(pub(o), "isworship", mWorships.contains(worship(u, o)) ? 1 : 0));
                }
                list.sort((a, b) -> b.getIntValue("count_win") - a.getIntValue("count_win"));
                return r(0, "", page(list, p));
            }
            case "Rank.GetReward":
                return r(0, "", obj("content", mReward));
            case "Rank.SetWorship": {
                JSONObject to = mUsers.get(p.get("touid"));
                if (to == null) {
                    return r(1001, "用户不存在");
                }
                if (to == u) {
                    return r(1002, "不能膜拜自己");
                }
                if (!mWorships.add(worship(u, to))) {
                    return r(1003, "今天已经膜拜过了");
                }
                add(to, "worship_nums", 1);
                return r(0, "膜拜成功", obj("worship_nums", to.get("worship_nums")));
            }
        }
        return null;
    }

    /**
     * 娃娃机控制接口
     */
    private synchronized JSONObject claw(String cmd, Map<String, String> p) {
        JSONObject g = mGames.get(p.get("gameId"));
        if ("start".equals(cmd)) {
            for (JSONObject room : mRooms.values()) {
                if (room.getString("device_id").equals(p.get("deviceId"))) {
                    g = obj("gameId", "G" + (++mSeq), "gameStatus", 0, "probability", num(p.get("probability")));
                    mGames.put(g.getString("gameId"), g);
                }
            }
            if (g == null) {
                return obj("code", 40001, "msg", "device unavailable");
            }
        } else if (g == null) {
            return obj("code", 40003, "msg", "game not found");
        } else if ("grab".equals(cmd)) {
            // The catch is a random draw against the probability the caller sent with start, not a
            // result from a machine; an unparsable probability becomes 0, so every grab misses.
            g.put("result", draw(g.getIntValue("probability")) ? 1006 : 1005);
            g.put("gameStatus", 9999);
        } else if ("result".equals(cmd) && g.containsKey("result")) {
            g.put("gameStatus", g.get("result"));
        }
        return obj("code", 0, "data", obj("gameId", g.get("gameId"), "gameStatus", g.get("gameStatus")));
    }

    /**
     * 聊天室：加入、聊天、弹幕、排队上机
     */
    private synchronized void chat(WebSocket c, JSONObject m) {
        String method = m.getString("_method_");
        if ("join".equals(method)) {
            JSONObject u = mUsers.get(m.getString("uid"));
            String rid = m.getString("roomnum");
            if (u == null || !u.getString("token").equals(m.getString("token")) || !mRooms.containsKey(rid)) {
                c.close(4001, "join refused");
                return;
            }
            c.setAttachment(new String[]{u.getString("id"), rid});
            for (WebSocket o : members(rid)) {
                if (o != c) {
                    frame(o, obj("_method_", "SendMsg", "msgtype", "0", "ct", card(u)));
                }
            }
            frame(c, obj("_method_", "SystemNot", "ct", mConfig.getString("welcome")));
            return;
        }
        String[] a = c.getAttachment();
        if (a == null) {
            return;
        }
        JSONObject u = mUsers.get(a[0]);
        List<Object[]> q = queue(a[1]);
        switch (method) {
            case "SendMsg":
                for (WebSocket o : members(a[1])) {
                    frame(o, msg("SendMsg", u, "msgtype", "2", "ct", m.getString("ct")));
                }
                break;
            case "SendBarrage":
                for (WebSocket o : members(a[1])) {
                    frame(o, msg("SendBarrage", u, "action", m.getIntValue("action")));
                }
                break;
            case "queue":
                if (pos(q, a[0]) < 0) {
                    q.add(new Object[]{a[0], mLastTs = Math.max(new Date().getTime(), mLastTs + 1)});
                }
                queueFrames(a[1], "shangji", 2, u, (Long) q.get(pos(q, a[0]))[1], "");
                break;
            case "shangji":
                mPlaying.put(a[1], a[0]);
                queueFrames(a[1], "shangji", 1, u, pos(q, a[0]) < 0 ? 0 : (Long) q.get(pos(q, a[0]))[1], "");
                break;
            case "cancelQueue":
            case "xiaji":
                leave(a[1], u, method.equals("xiaji"));
                break;
        }
    }

    private synchronized void chatClose(WebSocket c) {
        String[] a = c.getAttachment();
        if (a == null) {
            return;
        }
        c.setAttachment(null);
        JSONObject u = mUsers.get(a[0]);
        leave(a[1], u, a[0].equals(mPlaying.get(a[1])));
        for (WebSocket o : members(a[1])) {
            frame(o, obj("_method_", "disconnect", "uid", a[0], "ct", card(u)));
        }
    }

    /**
     * 离开队列：取消排队（shangji action 3）或下机（xiaji），队首离开时 next_uid 为新的队首
     */
    private void leave(String rid, JSONObject u, boolean xiaji) {
        List<Object[]> q = queue(rid);
        int i = pos(q, u.getString("id"));
        if (i < 0) {
            return;
        }
        long ts = (Long) q.remove(i)[1];
        mPlaying.remove(rid, u.getString("id"));
        queueFrames(rid, xiaji ? "xiaji" : "shangji", 3, u, ts, i == 0 && !q.isEmpty() ? (String) q.get(0)[0] : "");
    }

    /**
     * queue_before: 收信人在队列中的位置；不在队列中时为队尾位置
     */
    private void queueFrames(String rid, String method, int action, JSONObject u, long ts, String next) {
        List<Object[]> q = queue(rid);
        for (WebSocket c : members(rid)) {
            int i = pos(q, uid(c));
            frame(c, msg(method, u, "action", action, "next_uid", next, "queue_count", q.size(),
                    "queue_before", i < 0 ? q.size() - 1 : i, "timestamp", ts));
        }
    }

    /**
     * TXWawaPlayer 排队协议：ws://host:19969/{房间id}?uid=&token=
     */
    private synchronized void txOpen(WebSocket c, String path) throws IOException {
        Map<String, String> p = new HashMap<>();
        int i = path.indexOf('?');
        form(i < 0 ? "" : path.substring(i + 1), p);
        String rid = path.substring(1, i < 0 ? path.length() : i);
        JSONObject u = mUsers.get(p.get("uid"));
        if (u == null || !u.getString("token").equals(p.get("token"))) {
            c.close(4346, "user check fail");
        } else if (!mRooms.containsKey(rid)) {
            c.close(4347, "room not found");
        } else {
            c.setAttachment(new String[]{u.getString("id"), rid, "0"});//第三项：最近一次操控从收到到ACK的毫秒数
            txQueue(rid).add(c);
            txNotify(rid);
        }
    }

    private synchronized void tx(WebSocket c, JSONObject m) {
        String[] a = c.getAttachment();
        JSONObject u = mUsers.get(a[0]);
        JSONObject room = mRooms.get(a[1]);
        switch (m.getString("type")) {
            case "Insert":
                if (txQueue(a[1]).indexOf(c) != 0) {
                    break;
                }
                if (u.getIntValue("coin") < room.getIntValue("coin")) {
                    c.close(4342, "no sufficient funds");
                    break;
                }
                add(u, "coin", -room.getIntValue("coin"));
                push(c, "Coin", u.get("coin"));
                // Coins are taken and PLAY is sent at once, and no device is started.
                push(c, "State", "PLAY");
                push(c, "Time", room.get("duration"));
                break;
            case "Control":
                long t = System.nanoTime();
                // The ACK goes straight back with no machine behind it, so the delay later
                // reported by Delay is only the time spent sending it, usually 0 ms.
                push(c, "ACK", m.get("extra"));
                a[2] = String.valueOf((System.nanoTime() - t) / 1000000);
                if ("b".equals(m.getString("data"))) {
                    boolean won = draw(room.getIntValue("probability"));
                    if (won) {
                        win(u, room);
                    }
                    push(c, "State", "WAITRESULT");
                    push(c, "Result", won);
                    push(c, "State", "WAIT");
                }
                break;
            case "Delay":
                push(c, "Delay", num(a[2]));
                break;
            case "Close":
                c.close(1000, "close");
                break;
        }
    }

    private synchronized void txClose(WebSocket c) {
        String[] a = c.getAttachment();
        if (a != null && txQueue(a[1]).remove(c)) {
            txNotify(a[1]);
        }
    }

    private void txNotify(String rid) {
        List<WebSocket> q = txQueue(rid);
        for (int i = 0; i < q.size(); i++) {
            WebSocket c = q.get(i);
            if (i > 0) {
                push(c, "Wait", i);
            } else {
                push(c, "Ready", obj("price", mRooms.get(rid).getIntValue("coin"), "account", mUsers.get(uid(c)).get("coin"), "State", "WAIT"));
            }
        }
    }

    private void push(WebSocket c, String type, Object data) {
        if (c.isOpen()) {
            c.send(obj("type", type, "data", data).toJSONString());
        }
    }

    private void frame(WebSocket c, JSONObject msg) {
        if (c.isOpen()) {
            c.send(obj("retcode", "000000", "retmsg", "ok", "msg", msg).toJSONString());
        }
    }

    private JSONObject msg(String method, JSONObject u, Object... kv) {
        return with(obj(kv), "_method_", method, "uid", u.get("id"), "uname", u.get("user_nicename"), "uhead", u.get("avatar"));
    }

    private String card(JSONObject u) {
        return with(pub(u), "uid", u.get("id")).toJSONString();
    }

    private List<WebSocket> members(String rid) {
        List<WebSocket> list = new ArrayList<>();
        for (WebSocket c : mChat.getConnections()) {
            String[] a = c.getAttachment();
            if (a != null && a[1].equals(rid)) {
                list.add(c);
            }
        }
        return list;
    }

    private static String uid(WebSocket c) {
        return ((String[]) c.getAttachment())[0];
    }

    private static int pos(List<Object[]> q, String uid) {
        for (int i = 0; i < q.size(); i++) {
            if (q.get(i)[0].equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    private List<Object[]> queue(String rid) {
        return mQueues.computeIfAbsent(rid, k -> new ArrayList<>());
    }

    private List<WebSocket> txQueue(String rid) {
        return mTxQueues.computeIfAbsent(rid, k -> new ArrayList<>());
    }

    private List<JSONObject> wins(String rid) {
        return mWins.computeIfAbsent(rid, k -> new ArrayList<>());
    }

    private boolean draw(int probability) {
        return mRandom.nextInt(100) < probability;
    }

    /**
     * 抓中：娃娃进寄存，记入房间最近抓中
     */
    private void win(JSONObject u, JSONObject room) {
        mUserDolls.add(obj("id", String.valueOf(++mSeq), "uid", u.get("id"), "did", room.get("doll"), "status", 0, "datetime", now()));
        add(u, "count_win", 1);
        wins(room.getString("id")).add(obj("id", u.get("id"), "user_nicename", u.get("user_nicename"), "avatar", u.get("avatar"),
                "addtime", new Date().getTime(), "datetime", now()));
    }

    private List<JSONObject> dolls(JSONObject u, int status) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : mUserDolls) {
            if (d.get("uid").equals(u.get("id")) && d.getIntValue("status") == status) {
                list.add(0, with(mDolls.get(d.getString("did")), "id", d.get("id"), "datetime", d.get("datetime"), "status", status));
            }
        }
        return list;
    }

    private List<JSONObject> pick(JSONObject u, String ids, int status) {
        List<JSONObject> list = new ArrayList<>();
        for (String id : String.valueOf(ids).split(",")) {
            JSONObject found = null;
            for (JSONObject d : mUserDolls) {
                if (d.get("id").equals(id) && d.get("uid").equals(u.get("id")) && d.getIntValue("status") == status) {
                    found = d;
                }
            }
            if (found == null) {
                return null;
            }
            list.add(found);
        }
        return list;
    }

    private void send(List<JSONObject> dolls, JSONObject addr) {
        for (JSONObject d : dolls) {
            move(d, 1);
            d.putAll(addr);
        }
    }

    private void move(JSONObject d, int status) {
        d.put("status", status);
        d.put("datetime", now());
    }

    private JSONObject login(String key, String value, Object... kv) {
        int max = 0;
        for (JSONObject u : mUsers.values()) {
            if (value.equals(u.getString(key))) {
                return with(pub(u), "token", u.get("token"));
            }
            max = Math.max(max, num(u.getString("id")));
        }
        JSONObject u = with(obj("avatar", "http://app.host.example/avatar/default.png"), kv);
        u.putAll(obj("id", String.valueOf(max + 1), "token", UUID.randomUUID().toString().replace("-", ""), key, value,
                "coin", 0, "score", 0, "count_win", 0, "worship_nums", 0));
        mUsers.put(u.getString("id"), u);
        return with(pub(u), "token", u.get("token"));
    }

    private String order(JSONObject o) {
        mLastOrder = "O" + (++mSeq);
        mOrders.put(mLastOrder, o);
        return mLastOrder;
    }

    private JSONObject wx(String orderId) {
        // The sign is a fixed text and partnerid a fixed value, not a WeChat Pay signature
        // computed over these fields; the IWXAPI in this program never reads them.
        return obj("orderid", orderId, "appid", mConfig.get("wx_appid"), "partnerid", "1900000109", "prepayid", "wx" + orderId,
                "package", "Sign=WXPay", "noncestr", Long.toHexString(mRandom.nextLong()),
                "timestamp", String.valueOf(new Date().getTime() / 1000), "sign", "STANDIN");
    }

    private static String worship(JSONObject from, JSONObject to) {
        return from.get("id") + ">" + to.get("id") + ">" + LocalDate.now();
    }

    private static JSONObject pub(JSONObject u) {
        JSONObject o = with(u);
        o.keySet().removeAll(Arrays.asList("token", "mobile", "openid"));
        return o;
    }

    private static Object[] page(List<JSONObject> list, Map<String, String> p) {
        int from = Math.min(list.size(), (Math.max(1, num(p.get("p"))) - 1) * 10);
        return list.subList(from, Math.min(list.size(), from + 10)).toArray();
    }

    private static JSONObject r(int code, String msg, Object... info) {
        return obj("code", code, "msg", msg, "info", info);
    }

    private static JSONObject obj(Object... kv) {
        return with(new JSONObject(), kv);
    }

    private static JSONObject with(JSONObject base, Object... kv) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(base));
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static void add(JSONObject o, String key, int n) {
        o.put(key, o.getIntValue(key) + n);
    }

    private static int num(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String read(InputStream in) {
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                String[] a = kv.split("=", 2);
                p.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
            }
        }
    }

    private class Ws extends WebSocketServer {

        Ws(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
            setReuseAddr(true);
            setConnectionLostTimeout(0);
        }

        @Override
        public void onOpen(WebSocket c, ClientHandshake handshake) {
            if (this == mTx) {
                try {
                    txOpen(c, handshake.getResourceDescriptor());
                } catch (IOException e) {
                    c.close(4347, e.toString());
                }
            }
        }

        @Override
        public void onClose(WebSocket c, int code, String reason, boolean remote) {
            if (this == mTx) {
                txClose(c);
            } else {
                chatClose(c);
            }
        }

        @Override
        public void onMessage(WebSocket c, String message) {
            System.out.println("[stand-in] ws :" + getPort() + " <- " + message);
            if (this == mTx) {
                tx(c, JSON.parseObject(message));
            } else {
                chat(c, JSON.parseObject(message));
            }
        }

        @Override
        public void onError(WebSocket c, Exception e) {
            e.printStackTrace();
            if (c == null) {
                mError = e;
                mReady.countDown();
            }
        }

        @Override
        public void onStart() {
            mReady.countDown();
        }
    }
}
