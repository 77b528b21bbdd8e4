/*
 * Tests TXWawaPlayer on a machine's queue WebSocket: joining an empty queue, waiting behind
 * another player, paying for and playing a game, refusals sent as close frames, and connects that
 * fail. Each Rec owns one player and records its PlayerListener callbacks as strings. Every player
 * is also kept in mPlayers so the @After step stops all of them, even after a failed assert. wsUrl
 * logs the user in, puts uid and token into App and gets the queue URL from HttpUtil.applyGame, so
 * it must run before startQueue. TXWawaCallBack answers land in Cb.got as "ok" plus the data or
 * "err" plus the code, and stay null while nothing has answered.
 */
package com.tencent.wawasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.AppTestBase;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J28 TXWawaPlayer over the stand-in's queue WebSocket. */
public class TXWawaPlayerTest extends AppTestBase {

    /**
     * Every player a Rec creates is added here by the instance initializer below, so none is left
     * connected once a test ends.
     */
    private final List<TXWawaPlayer> mPlayers = new ArrayList<>();

    /** A player and what it reports, in order (main looper only). */
    private class Rec implements TXWawaPlayer.PlayerListener {
        final List<String> ev = new ArrayList<>();
        final TXWawaPlayer p = new TXWawaPlayer(this);
        { mPlayers.add(p); }
        public void OnWait(int n) { ev.add("wait" + n); }
        public void OnReady(int s) { ev.add("ready" + s); }
        public void OnState(int s) { ev.add("state" + s); }
        /**
         * For example "close-1001/4346": the close type, then the code.
         */
        public void OnClose(int type, int code, String r) { ev.add("close" + type + "/" + code); }
        public void OnTime(int t) { ev.add("time" + t); }
        public void OnResult(boolean won) { ev.add("result" + won); }
        /**
         * The RTT value is dropped; the tests only count these events.
         */
        public void OnControlRTT(int rtt) { ev.add("rtt"); }
        int count(String e) { return Collections.frequency(ev, e); }
    }

    private static class Cb<T> implements TXWawaCallBack<T> {
        String got;
        public void onSuccess(T data) { got = "ok" + data; }
        /**
         * Only the last answer is kept, and null means none has arrived.
         */
        public void onError(int code, String msg) { got = "err" + code; }
    }

    /** The queue URL as Live.applyGame hands it to the app. */
    private static String wsUrl(String uid, String room) throws Exception {
        login(uid);
        App.getInstance().setUid(uid);
        // The queue URL carries this token, which is why a test can swap "token10002" in it to get
        // a refusal.
        App.getInstance().setToken(sServer.user(uid).getString("token"));
        String[] url = new String[1];
        HttpUtil.applyGame(room, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                url[0] = JSON.parseObject(info[0]).getString("wsurl");
            }
        });
        idleUntil(() -> url[0] != null);
        return url[0];
    }

    @After
    public void stopPlayers() {
        mPlayers.forEach(TXWawaPlayer::stop);
    }

    @Test
    public void queuesPlaysGetsTheResultAndQuits() throws Exception {
        Rec a = new Rec(), b = new Rec();
        Cb<Object> open = new Cb<>();
        a.p.startQueue("10003", wsUrl("10003", "2"), open);
        // Joining room 2's empty queue gives Ready with 0, and the open callback succeeds with
        // null data ("oknull").
        idleUntil(() -> a.count("ready0") == 1);
        assertEquals("oknull", open.got);
        b.p.startQueue("10004", wsUrl("10004", "2"), null);
        // b waits as the first one behind a.
        idleUntil(() -> b.count("wait1") == 1);

        int coins = sServer.coin("10003");
        Cb<Integer> coin = new Cb<>();
        a.p.startGame(coin);
        idleUntil(() -> coin.got != null);
        // A game costs 20 coins, and the callback gets the balance left: from 100 coins it would
        // give "ok80".
        assertEquals("ok" + (coins - 20), coin.got);
        // Sends every control code from CTL_LEFT_START to CTL_BACKWARD_END. Each one is answered
        // by one RTT event, and 8 are awaited, so that range holds 8 codes.
        for (int t = TXWawaPlayer.CTL_LEFT_START; t <= TXWawaPlayer.CTL_BACKWARD_END; t++) {
            a.p.controlClaw(t);
        }
        idleUntil(() -> a.count("rtt") == 8);
        a.p.controlClaw(TXWawaPlayer.CTL_CATCH);
        // auto-quit after the result frees the machine for b
        idleUntil(() -> b.count("ready0") == 1);
        // The catch adds the ninth RTT event.
        assertEquals(9, a.count("rtt"));
        // With the RTT events gone, the first five entries show the game's course in order.
        a.ev.removeAll(Collections.singleton("rtt"));
        // b's arrival re-sent Ready to a before the coin: OnReady stays once
        assertEquals("[ready0, state1, time30, state2, resultfalse]", a.ev.subList(0, 5).toString());
        b.p.stop();
        // The URL is fetched again, since a's earlier session ended with its game.
        a.p.startQueue("10003", wsUrl("10003", "2"), null);
        // b's stop left the machine free
        idleUntil(() -> a.count("ready0") == 2);
    }

    @Test
    public void stopWhileConnectingLeavesNoPlayerOnTheMachine() throws Exception {
        // Both URLs are fetched before any player starts, so a's stop below falls while its socket
        // is still connecting.
        String url = wsUrl("10001", "3"), other = wsUrl("10004", "3");
        Rec a = new Rec(), b = new Rec();
        Cb<Object> open = new Cb<>();
        a.p.startQueue("10001", url, open);
        a.p.stop();
        b.p.startQueue("10004", other, null);
        idleUntil(() -> b.count("ready0") == 1);
        // The stopped player's open callback never fires, and b finds the machine free.
        assertNull(open.got);
    }

    @Test
    public void refusalsAndFailedConnectsReachTheCallers() throws Exception {
        String url = wsUrl("10002", "2");
        Rec token = new Rec(), room = new Rec(), poor = new Rec();
        // A wrong token and unknown room 99 are each closed with type -1001. The code tells them
        // apart: 4346 for the token, 4347 for the room.
        token.p.startQueue("10002", url.replace("token10002", "bad"), null);
        room.p.startQueue("10002", url.replace("/2?", "/99?"), null);
        idleUntil(() -> token.ev.contains("close-1001/4346") && room.ev.contains("close-1001/4347"));

        int coins = sServer.coin("10002");
        // With 5 coins, startGame is refused by a 4342 close and the coin callback never answers.
        // The finally block restores the balance for later tests.
        sServer.setCoin("10002", 5);
        try {
            poor.p.startQueue("10002", url, null);
            idleUntil(() -> poor.ev.contains("ready0"));
            Cb<Integer> coin = new Cb<>();
            poor.p.startGame(coin);
            idleUntil(() -> poor.ev.contains("close-1001/4342"));
            assertNull(coin.got);
        } finally {
            sServer.setCoin("10002", coins);
        }

        Cb<Object> bad = new Cb<>(), none = new Cb<>();
        // A space in the host makes the URL unparseable, which gives EER_URI_EXCEPTION. The port-1
        // URL below parses but fails at connect.
        new Rec().p.startQueue("10002", "ws://bad host/2", bad);
        // nothing listens on port 1
        new Rec().p.startQueue("10002", "ws://127.0.0.1:1/2", none);
        idleUntil(() -> bad.got != null && none.got != null);
        assertEquals("err" + TXWawaPlayer.EER_URI_EXCEPTION, bad.got);
        assertEquals("err" + TXWawaPlayer.EER_CONNECT_ERR, none.got);
    }
}
