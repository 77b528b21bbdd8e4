/*
 * Drives the two claw clients, WawaHttpUtil and VHttpUtil, through a whole game against the claw
 * API, then checks that refusals, an unreachable API and a non-JSON answer reach their callers.
 * Every reply becomes one string in mGot, either "gameId/gameStatus" or "code<n>", and answer(n)
 * idles until the n-th reply has come. Because of this, calls in a test are made one at a time and
 * their answers are counted in call order. config() must run first, since it waits until App holds
 * the claw API URL that the clients use. The last two tests change that URL to reach a closed port
 * or an HTML page.
 */
package com.quaratra.wawaji.http;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.AppTestBase;
import com.quaratra.wawaji.http.volley.ResponseListener;
import com.quaratra.wawaji.http.volley.VHttpUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J30 the claw-control twins WawaHttpUtil (OkGo) and VHttpUtil (Volley) against the claw API stand-in. */
public class ClawApiTest extends AppTestBase {

    /** Answers as "gameId/gameStatus" or "code<n>", in arrival order (main looper). */
    private final List<String> mGot = new ArrayList<>();
    // ResponseListener holds its listeners weakly: the test keeps them.
    private final Response.Listener<String> mOnAnswer = s -> {
        // A code of 0 counts as success here. Any other code is recorded as "code" plus its
        // number, so a 40003 reply becomes "code40003".
        WawaJsonBean b = JSON.parseObject(s, WawaJsonBean.class);
        mGot.add(b.getCode() == 0 ? b.getData().getGameId() + "/" + b.getData().getGameStatus() : "code" + b.getCode());
    };
    /**
     * Volley failures carry no API code, so the entry names the error class instead, for example
     * "volley NoConnectionError" when nothing listens.
     */
    private final Response.ErrorListener mOnError = e -> mGot.add("volley " + e.getClass().getSimpleName());
    /**
     * This one listener pair is reused for every Volley call, so its answers land in the same mGot
     * as the OkGo answers and are counted with them.
     */
    private final ResponseListener<String> mVolley = new ResponseListener<>(mOnAnswer, mOnError);

    /**
     * Each OkGo call gets a fresh callback. Success and error both append to mGot, so answer(n)
     * counts either outcome.
     */
    private WawaHttpCallback okGo() {
        return new WawaHttpCallback() {
            @Override
            public void onSuccess(int code, String msg, WawaData data) {
                mGot.add(data.getGameId() + "/" + data.getGameStatus());
            }

            @Override
            public void onRequestError(int code, String msg, WawaData data) {
                // An error gives only its code, for example "code-1" when the API cannot be
                // reached.
                mGot.add("code" + code);
            }
        };
    }

    /** As the callers do: the config holds the claw API's URL. */
    private static void config() throws Exception {
        HttpUtil.getConfig(null, false, null);
        // The later tests show the clients build their requests from this URL, so every test waits
        // for it before its first call.
        idleUntil(() -> App.getInstance().getYyyApiUrl() != null);
    }

    private String answer(int n) throws Exception {
        idleUntil(() -> mGot.size() >= n);
        // Waiting for at least n and then asserting exactly n makes an extra or duplicate reply to
        // an earlier call fail the test. The index is 1-based.
        assertEquals(n, mGot.size());
        return mGot.get(n - 1);
    }

    @Test
    public void okGoTwinPlaysAGame() throws Exception {
        config();
        WawaHttpUtil.startGame("dev-1", "3", "30000", "30", "100", "1", okGo());
        // The game id is the part before "/". It is passed to every later call of this game.
        String game = answer(1).split("/")[0];
        assertEquals(game + "/0", mGot.get(0));
        WawaHttpUtil.moveClaw("dev-1", game, WawaHttpUtil.LEFT, okGo());
        assertEquals(game + "/0", answer(2));
        WawaHttpUtil.stopMove("dev-1", game, okGo());
        assertEquals(game + "/0", answer(3));
        WawaHttpUtil.catchDoll("dev-1", game, okGo());
        assertEquals(game + "/9999", answer(4));
        WawaHttpUtil.getResult(game, okGo());
        assertEquals(game + "/1006", answer(5));
    }

    @Test
    public void volleyTwinPlaysAGame() throws Exception {
        config();
        VHttpUtil.startGame("dev-2", "3", "30000", "30", "0", "1", mVolley);
        String game = answer(1).split("/")[0];
        assertEquals(game + "/0", mGot.get(0));
        VHttpUtil.moveClaw("dev-2", game, VHttpUtil.FORWARD, mVolley);
        assertEquals(game + "/0", answer(2));
        VHttpUtil.stopMove("dev-2", game, mVolley);
        assertEquals(game + "/0", answer(3));
        VHttpUtil.catchDoll("dev-2", game, mVolley);
        assertEquals(game + "/9999", answer(4));
        VHttpUtil.getResult(game, mVolley);
        // This final status differs from the OkGo test's 1006. The two games also differ in
        // startGame's fifth argument: "0" here, "100" there.
        assertEquals(game + "/1005", answer(5));
    }

    @Test
    public void errorCodesAndAnUnreachableApiReachTheCallers() throws Exception {
        config();
        // Device "dev-x" is refused with 40001, and the unknown game "G0" gives 40003 through both
        // clients alike.
        WawaHttpUtil.startGame("dev-x", "3", "30000", "30", "100", "1", okGo());
        assertEquals("code40001", answer(1));
        WawaHttpUtil.moveClaw("dev-1", "G0", WawaHttpUtil.RIGHT, okGo());
        assertEquals("code40003", answer(2));
        VHttpUtil.catchDoll("dev-1", "G0", mVolley);
        assertEquals("code40003", answer(3));

        // Nothing listens on port 1, so both clients fail to connect. Volley reports its error
        // class, while OkGo reports code -1 and shows a toast.
        App.getInstance().setYyyApiUrl("http://127.0.0.1:1");
        VHttpUtil.getResult("G0", mVolley);
        assertEquals("volley NoConnectionError", answer(4));
        WawaHttpUtil.getResult("G0", okGo());
        assertEquals("code-1", answer(5));
        assertEquals("无网络连接", lastToast());
    }

    @Test
    public void aClawAnswerThatIsNoJsonReachesTheCaller() throws Exception {
        config();
        // a web page, not the claw API: 200 with an HTML body
        App.getInstance().setYyyApiUrl(App.getInstance().getYyyApiUrl() + "/page");
        List<String> got = new CopyOnWriteArrayList<>();
        WawaOkHttpUtil.getResult("G0", new WawaOkHttpCallback() {
            @Override
            public void onSuccess(int code, String msg, WawaData data) {
                got.add("ok");
            }

            @Override
            public void onRequestError(int code, String msg, WawaData data) {
                got.add("code" + code);
            }
        });
        idleUntil(() -> !got.isEmpty());
        // A 200 answer with an HTML body is still reported through onRequestError with code -1,
        // the same code as a failed connect, never through onSuccess.
        assertEquals("[code-1]", got.toString());
    }
}
