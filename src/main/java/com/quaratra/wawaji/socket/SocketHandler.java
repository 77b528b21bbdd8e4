/*
 * Turns socket events posted from a worker thread into listener calls on the thread whose Looper
 * owns this Handler. Message 0 carries a Boolean connect result. Message 1 carries a raw JSON
 * string, which processBroadcast de-duplicates, parses into a ReceiveSocketBean and dispatches by
 * its "_method_" field to the matching SocketMsgListener callback. setSocketMsgListener must be
 * called first, since every message is dropped while no listener is set.
 */
package com.quaratra.wawaji.socket;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.DanMuBean;
import com.quaratra.wawaji.bean.LiveChatBean;
import com.quaratra.wawaji.bean.UserBean;
import com.quaratra.wawaji.utils.L;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.WordUtil;

/**
 * 通过Handler将子线程中的消息处理转到主线程
 */

public class SocketHandler extends Handler {

    private SocketMsgListener mListener;
    private long mLastTime;
    private String mLastMsg;

    @Override
    public void handleMessage(Message msg) {
        if (mListener != null) {
            switch (msg.what) {
                case 0://连接结果
                    mListener.onConnect((Boolean) msg.obj);
                    break;
                case 1://连接之后服务器发来的消息

                    processBroadcast((String) msg.obj);
                    break;
            }
        }
    }

    /**
     * 处理服务器发送过来的消息
     */
    private void processBroadcast(String socketMsg) {
        long curTime = System.currentTimeMillis();
        // Skips a message identical to the last processed one if it arrives within 1000 ms of it.
        // mLastTime moves only when a message is processed, so copies at 0, 600 and 1100 ms are
        // handled at 0 and 1100.
        if (curTime - mLastTime < 1000 && socketMsg != null && socketMsg.equals(mLastMsg)) {
            return;//过滤掉服务器接连发来的相同消息
        }
        mLastTime = curTime;
        mLastMsg = socketMsg;
        L.e("收到socket--->" + socketMsg);
        ReceiveSocketBean receiveSocketBean = JSON.parseObject(socketMsg,
                ReceiveSocketBean.class);
        JSONObject jsonObject = receiveSocketBean.getMsg();
        UserBean userBean;
        JSONObject json;
        // A "_method_" value not matched by any case below is ignored.
        switch (jsonObject.getString("_method_")) {
            case "SendMsg":
                String msgType = jsonObject.getString("msgtype");
                // Under SendMsg, msgtype "2" is chat and "0" is a room entry; any other msgtype
                // does nothing.
                if ("2".equals(msgType)) {//发聊天信息
                    // With retcode "409002" the you_are_shut string is shown as a toast, and no
                    // chat is delivered.
                    if ("409002".equals(receiveSocketBean.getRetcode())) {
                        ToastUtil.show(WordUtil.getString(R.string.you_are_shut));
                        return;
                    }
                    LiveChatBean chatBean = new LiveChatBean();
                    chatBean.setId(jsonObject.getString("uid"));
                    chatBean.setUser_nicename(
                            jsonObject.getString("uname"));
                    chatBean.setContent(jsonObject.getString("ct"));
                    mListener.onChat(chatBean);
                } else if ("0".equals(msgType)) {//某用户进入房间
                    // The ct field holds a nested JSON string, which is parsed again to build the
                    // user; the id is then set from its uid key.
                    json = JSON.parseObject(jsonObject.getString("ct"));
                    userBean = JSON.toJavaObject(json, UserBean.class);
                    userBean.setId(json.getString("uid"));
                    mListener.onEnterRoom(userBean);
                }
                break;
            case "disconnect":
                json = JSON.parseObject(jsonObject.getString("ct"));
                userBean = JSON.toJavaObject(json, UserBean.class);
                userBean.setId(json.getString("uid"));
                mListener.onLeaveRoom(userBean);
                break;

            case "SendBarrage":
                DanMuBean danMuBean = new DanMuBean();
                // getIntValue gives 0 when action is absent.
                danMuBean.setAction(jsonObject.getIntValue("action"));
                danMuBean.setUid(jsonObject.getString("uid"));
                danMuBean.setUhead(jsonObject.getString("uhead"));
                danMuBean.setUname(jsonObject.getString("uname"));

                mListener.onDanmu(danMuBean);
                break;

            case "StartEndLive":
                mListener.onLiveEnd();
                break;

            case "shangji"://上机
                mListener.onSJ(jsonObject);
                break;

            case "xiaji"://下机
                mListener.onXJ(jsonObject);
                break;

            case "SystemNot"://系统消息
                systemChatMessage(jsonObject.getString("ct"));
                break;
        }
    }

    /**
     * 系统消息
     */
    private LiveChatBean systemChatMessage(String content) {
        // Built with only content and type 1, unlike user chat beans, which also carry id and
        // nickname.
        LiveChatBean chatBean = new LiveChatBean();
        chatBean.setContent(content);
        chatBean.setType(1);
        mListener.onChat(chatBean);
        return chatBean;
    }

    public void setSocketMsgListener(SocketMsgListener socketMsgListener) {
        mListener = socketMsgListener;
    }
}
