/*
 * Callbacks through which a registered listener receives connect results and parsed room events,
 * such as chat, entries, departures, danmu, live end, onSJ and onXJ.
 */
package com.quaratra.wawaji.socket;

import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.bean.DanMuBean;
import com.quaratra.wawaji.bean.LiveChatBean;
import com.quaratra.wawaji.bean.UserBean;

public interface SocketMsgListener {

    void onConnect(boolean successConn);

    void onEnterRoom(UserBean userBean);

    void onLeaveRoom(UserBean userBean);

    void onChat(LiveChatBean chatBean);

    void onSJ(JSONObject jsonObject);

    void onXJ(JSONObject jsonObject);

    void onDanmu(DanMuBean danMuBean);

    void onReConnect();

    void onLiveEnd();
}
