/*
 * Process-wide singleton that owns the room WebSocket. connect opens the socket on the app's
 * OkHttp client and, once it is open, sends a join message with the user's uid, token, room number
 * and stream. Connection results (what 0, carrying a Boolean) and raw incoming text (what 1) go to
 * SocketHandler, which forwards them to the listener set through setMessageListener. The send
 * helpers wrap one key/value pair in a JSON object tagged with "_method_". close ends the socket
 * and forgets it, after which sends are dropped.
 */
package com.quaratra.wawaji.socket;

import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.utils.L;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 房间聊天socket, 收到的消息交给SocketHandler在主线程处理
 */
public class SocketUtil {

    private static SocketUtil sInstance;
    private SocketHandler mHandler;
    private WebSocket mWebSocket;

    private SocketUtil() {
        mHandler = new SocketHandler();
    }

    public static SocketUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SocketUtil();
        }
        return sInstance;
    }

    public SocketUtil connect(String roomnum, String stream) {
        // The join payload is built before connecting and captured by onOpen, so it goes out as
        // the first frame once the socket opens.
        final JSONObject join = new JSONObject();
        join.put("_method_", "join");
        join.put("uid", App.getInstance().getUid());
        join.put("token", App.getInstance().getToken());
        join.put("roomnum", roomnum);
        join.put("stream", stream);
        Request request = new Request.Builder().url(App.getInstance().getSocketServer()).build();
        mWebSocket = App.getInstance().getOkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send(join.toJSONString());
                // Message what 0 carries the connection outcome: true here on open, false in
                // onFailure.
                mHandler.obtainMessage(0, true).sendToTarget();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // OkHttp delivers WebSocket callbacks on its own thread; obtainMessage hands the
                // text to the handler's thread for processing.
                mHandler.obtainMessage(1, text).sendToTarget();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                L.e("socket连接失败--->" + t.getMessage());
                mHandler.obtainMessage(0, false).sendToTarget();
            }
        });
        return this;
    }

    public void setMessageListener(SocketMsgListener listener) {
        mHandler.setSocketMsgListener(listener);
    }

    public void close() {
        if (mWebSocket != null) {
            // 1000 is the WebSocket normal-closure code; no reason text is sent.
            mWebSocket.close(1000, null);
            mWebSocket = null;
        }
    }

    /**
     * A null key yields only the method tag; for example, sendQueue sends {"_method_":"queue"},
     * while sendDanmu(1) sends {"_method_":"SendBarrage","action":1}.
     */
    private void send(String method, String key, Object value) {
        JSONObject obj = new JSONObject();
        obj.put("_method_", method);
        if (key != null) {
            obj.put(key, value);
        }
        // With no open socket, whether never connected or already closed, the message is silently
        // dropped.
        if (mWebSocket != null) {
            mWebSocket.send(obj.toJSONString());
        }
    }

    /**
     * 发送聊天消息
     */
    public void sendChat(String content) {
        send("SendMsg", "ct", content);
    }

    /**
     * 弹幕 1 抓到 0 没抓到
     */
    public void sendDanmu(int action) {
        send("SendBarrage", "action", action);
    }

    /**
     * 预约排队
     */
    public void sendQueue() {
        send("queue", null, null);
    }

    public void sendCancelQueue(String timestamp) {
        send("cancelQueue", "timestamp", timestamp);
    }

    public void sendShangjiMsg() {
        send("shangji", null, null);
    }

    public void sendXiajiMsg(String timestamp) {
        send("xiaji", "timestamp", timestamp);
    }
}
