/*
 * Bound Android service that runs a remote game through HTTP requests and reports outcomes to one
 * bound client. A client binds, gets the instance through WsServiceBinder and sets a
 * MessageCallback, then calls startGame. startGame stores the device id, fetches config first when
 * App has no API URL, and starts a game whose id is kept for the later move, stop and catch
 * requests. Start and socket-ready outcomes are posted as EventBus events, while catch results and
 * errors go to the callback. Unbinding clears the callback, so results that arrive later are
 * dropped.
 */
package com.quaratra.wawaji.tencent;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.bean.ConfigBean;
import com.quaratra.wawaji.bean.LiveBean;
import com.quaratra.wawaji.event.XMZZSocketReadyEvent;
import com.quaratra.wawaji.event.YyyRoomReadyEvent;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.http.WawaData;
import com.quaratra.wawaji.http.WawaOkHttpCallback;
import com.quaratra.wawaji.http.WawaOkHttpUtil;
import com.quaratra.wawaji.interfaces.CommonCallback;
import com.quaratra.wawaji.utils.L;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.xmzz.socket.XMZZSocket;

import org.greenrobot.eventbus.EventBus;

/**
 * 娃娃机和长连接游戏社交长连接逻辑
 */
public class WaWaRoomService extends Service
{
    /**
     * Log tag passed to L.e.
     */
    private static final String TAG = "WsService";

    /**
     * The single client listener; null before setCallback and after onUnbind, and each use checks
     * for null first.
     */
    private MessageCallback mCallback;
    /**
     * Set by startGame and sent with every move, stop and catch request.
     */
    private String mDeviceId;
    /**
     * Stored only when the start request succeeds; until then, move and catch requests send null.
     */
    private String mGameId;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new binder, and each binder returns this same service.
        return new WsServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Clearing the callback here means catch results and errors after unbinding reach no one.
        mCallback = null;
        return super.onUnbind(intent);
    }

    public void setCallback(MessageCallback callback)
    {
        mCallback = callback;
    }

    /**
     * 长连接游戏
     */
    public void connectXMZZSocket(final String roomid)
    {
        // Applies for a game in roomid. On code 0 with a non-empty info array, the first entry is
        // parsed as JSON and its "wsurl" field is logged; any other response shows msg as a toast.
        HttpUtil.applyGame(roomid, new HttpCallback()
        {
            @Override
            public void onSuccess(int code, String msg, String[] info)
            {
                if (code == 0 && info.length > 0)
                {
                    String webSocketUrl = JSON.parseObject(info[0]).getString("wsurl");
                    L.e(TAG, "熊猫抓抓webSocketUrl----->" + webSocketUrl);
                }
                else
                {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * Outcomes sent to the bound client: catch success, catch failure, leaving the socket game,
     * and errors with a code and message.
     */
    public interface MessageCallback
    {
        void onGrabSuccess();

        void onGrabFailure();

        void onQuitXMZZ();

        void onError(int errCode, String msg);
    }

    /**
     * Maps socket events onto the service. Connect and close are only logged, game-ready is posted
     * as XMZZSocketReadyEvent, and the catch result, errors and quit are forwarded to mCallback
     * when one is set.
     */
    private XMZZSocket.XMZZSocktCallback mXMZZSocktCallback = new XMZZSocket.XMZZSocktCallback()
    {
        @Override
        public void onSocketConn()
        {
            L.e(TAG, "熊猫抓抓socket-----onSocketConn----->连接成功");
        }

        @Override
        public void onGameReady()
        {
            L.e(TAG, "熊猫抓抓投币成功-----onGameReady----->可以上机了");
            EventBus.getDefault().post(new XMZZSocketReadyEvent());
        }

        @Override
        public void onResult(boolean isCatched)
        {
            if (mCallback != null)
            {
                if (isCatched)
                {
                    mCallback.onGrabSuccess();
                }
                else
                {
                    mCallback.onGrabFailure();
                }
            }
        }

        @Override
        public void onClose(int errcode, String reason)
        {
            L.e(TAG, "熊猫抓抓websocket关闭-------errcode---->" + errcode + "-----reason---->" + reason);
        }

        @Override
        public void OnError(int errCode, String errMsg)
        {
            if (mCallback != null)
            {
                mCallback.onError(errCode, errMsg);
            }
        }

        @Override
        public void onQuitGame()
        {
            if (mCallback != null)
            {
                mCallback.onQuitXMZZ();
            }
        }
    };

    /**
     * Records the device id, then starts the game at once when App already has the API URL.
     * Otherwise it starts the game after HttpUtil.getConfig calls back; the ConfigBean passed in
     * is never read.
     */
    public void startGame(final LiveBean liveBean)
    {
        mDeviceId = liveBean.getDevice_id();
        if (App.getInstance().getYyyApiUrl() == null)
        {
            HttpUtil.getConfig(
                    new CommonCallback<ConfigBean>()
                    {
                        @Override
                        public void callback(ConfigBean obj)
                        {
                            requestStartGame(liveBean);
                        }
                    }, false, null);
        }
        else
        {
            requestStartGame(liveBean);
        }
    }

    /**
     * Sends the device id, the fixed strings "3" and "30000", and the bean's duration, probability
     * and number as strings; a duration of 30 is sent as "30". Both outcomes post
     * YyyRoomReadyEvent carrying the response code, so subscribers tell success from failure by
     * that code; only success stores mGameId.
     */
    private void requestStartGame(final LiveBean liveBean)
    {
        WawaOkHttpUtil.startGame(mDeviceId, "3", "30000", String.valueOf(liveBean.getDuration()), String.valueOf(liveBean.getProbability()), String.valueOf(liveBean.getNumber()), new WawaOkHttpCallback()
        {
            @Override
            public void onSuccess(int code, String msg, WawaData data)
            {
                mGameId = data.getGameId();
                EventBus.getDefault().post(new YyyRoomReadyEvent(code));
            }

            @Override
            public void onRequestError(int code, String msg, WawaData data)
            {
                EventBus.getDefault().post(new YyyRoomReadyEvent(code));
            }
        });
    }

    /**
     * Does nothing.
     */
    public void quitGame()
    {
    }

    /**
     * A press sends a "left" move for the stored device and game, and a release sends stopMove.
     * Both responses are ignored, so a failed move or stop is not reported to the client.
     */
    public void toLeft(boolean isPressed)
    {
        if (isPressed)
        {
            WawaOkHttpUtil.moveClaw(mDeviceId, mGameId, "left", new WawaOkHttpCallback()
            {

                @Override
                public void onSuccess(int code, String msg, WawaData data)
                {

                }

                @Override
                public void onRequestError(int code, String msg, WawaData data)
                {

                }
            });
        }
        else
        {
            WawaOkHttpUtil.stopMove(mDeviceId, mGameId, new WawaOkHttpCallback()
            {
                @Override
                public void onSuccess(int code, String msg, WawaData data)
                {

                }

                @Override
                public void onRequestError(int code, String msg, WawaData data)
                {

                }
            });
        }
    }

    /**
     * Same press and release pattern as toLeft, with direction "right".
     */
    public void toRight(boolean isPressed)
    {
        if (isPressed)
        {
            WawaOkHttpUtil.moveClaw(mDeviceId, mGameId, "right", new WawaOkHttpCallback()
            {

                @Override
                public void onSuccess(int code, String msg, WawaData data)
                {

                }

                @Override
                public void onRequestError(int code, String msg, WawaData data)
                {

                }
            });
        }
        else
        {
            WawaOkHttpUtil.stopMove(mDeviceId, mGameId, new WawaOkHttpCallback()
            {
                @Override
                public void onSuccess(int code, String msg, WawaData data)
                {

                }

                @Override
                public void onRequestError(int code, String msg, WawaData data)
                {

                }
            });
        }
    }

    /**
     * Same press and release pattern as toLeft, with direction "forward".
     */
    public void toUp(boolean isPressed)
    {
        if (isPressed)
        {
            WawaOkHttpUtil.moveClaw(mDeviceId, mGameId, "forward", new WawaOkHttpCallback()
            {

                @Override
                public void onSuccess(int code, String msg, WawaData data)
                {

                }

                @Override
                public void onRequestError(int code, String msg, WawaData data)
                {

                }
            });
        }
        else
        {
            WawaOkHttpUtil.stopMove(mDeviceId, mGameId, new WawaOkHttpCallback()
            {
                @Override
                public void onSuccess(int code, String msg, WawaData data)
                {

                }

                @Override
                public void onRequestError(int code, String msg, WawaData data)
                {

                }
            });
        }
    }

    /**
     * Same press and release pattern as toLeft, with direction "backward".
     */
    public void toDown(boolean isPressed)
    {
        if (isPressed)
        {
            WawaOkHttpUtil.moveClaw(mDeviceId, mGameId, "backward", new WawaOkHttpCallback()
            {

                @Override
                public void onSuccess(int code, String msg, WawaData data)
                {

                }

                @Override
                public void onRequestError(int code, String msg, WawaData data)
                {

                }
            });
        }
        else
        {
            WawaOkHttpUtil.stopMove(mDeviceId, mGameId, new WawaOkHttpCallback()
            {
                @Override
                public void onSuccess(int code, String msg, WawaData data)
                {

                }

                @Override
                public void onRequestError(int code, String msg, WawaData data)
                {

                }
            });
        }
    }

    /**
     * If the catch call reports status 9999 or fails, the result is fetched once with getResult.
     * When that fetch fails, the client gets onError.
     */
    public void grab()
    {
        // Every path ends in handleCatchResult or mCallback.onError, so each grab produces one of
        // onGrabSuccess, onGrabFailure or onError when a callback is set.
        WawaOkHttpUtil.catchDoll(mDeviceId, mGameId, new WawaOkHttpCallback()
        {
            @Override
            public void onSuccess(int code, String msg, WawaData data)
            {
                if (data.getGameStatus() == 9999)  //抓取中，再获取抓取结果
                {
                    // Only one follow-up fetch is made. If getResult reports 9999 again,
                    // handleCatchResult counts it as a failure.
                    WawaOkHttpUtil.getResult(mGameId, new WawaOkHttpCallback()
                    {
                        @Override
                        public void onSuccess(int code, String msg, WawaData data)
                        {
                            handleCatchResult(data);
                        }

                        @Override
                        public void onRequestError(int code, String msg, WawaData data)
                        {
                            if (mCallback != null)
                            {
                                mCallback.onError(code, msg);
                            }
                        }
                    });
                }
                else
                {
                    handleCatchResult(data);
                }
            }

            @Override
            public void onRequestError(int code, String msg, WawaData data)
            {
                //尝试获取结果
                WawaOkHttpUtil.getResult(mGameId, new WawaOkHttpCallback()
                {
                    @Override
                    public void onSuccess(int code, String msg, WawaData data)
                    {
                        handleCatchResult(data);
                    }

                    @Override
                    public void onRequestError(int code, String msg, WawaData data)
                    {
                        if (mCallback != null)
                        {
                            mCallback.onError(code, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Statuses 1006 and 1008 count as caught. Every other status, whether listed (1005, 1007,
     * 1009) or not (for example 9999), leaves isCatched false; status 1007 therefore produces
     * onGrabFailure. Nothing is sent when no callback is set.
     */
    private void handleCatchResult(WawaData data)
    {
        boolean isCatched = false;
        if (data.getGameStatus() == 1008 || data.getGameStatus() == 1006)
        {
            //抓到了
            isCatched = true;
        }
        else if (data.getGameStatus() == 1005 || data.getGameStatus() == 1007 || data.getGameStatus() == 1009)
        {
            //没抓到
            isCatched = false;
        }

        if (mCallback != null)
        {
            if (isCatched)
            {
                //抓到了
                mCallback.onGrabSuccess();
            }
            else
            {
                //没抓到
                mCallback.onGrabFailure();
            }
        }
    }

    /**
     * Returned from onBind, so a client in the same process can get this service and call its
     * methods directly.
     */
    public class WsServiceBinder extends Binder
    {
        public WaWaRoomService getService()
        {
            return WaWaRoomService.this;
        }
    }
}
