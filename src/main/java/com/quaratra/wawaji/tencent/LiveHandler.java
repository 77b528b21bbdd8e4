/*
 * Declares the contract for live-video room handling. Callers pass a Livable and a LiveBean to
 * init, attach an AVRootView, then create, join, switch or leave rooms by string id, forward
 * lifecycle events and query camera state.
 */
package com.quaratra.wawaji.tencent;

import com.quaratra.wawaji.bean.LiveBean;
import com.tencent.ilivesdk.view.AVRootView;

public interface LiveHandler {

    void init(Livable livableView, LiveBean liveBean);

    void setAVRootView(AVRootView avRootView);

    void setRole();

    int createRoom(String roomId);

    int joinRoom(String roomId);

    int leaveRoom(String roomId);

    int switchRoom(String roomId);

    int pauseVideo();

    int resumeVideo();

    void onPause();

    void onResume();

    void onDestroy();

    void sendMsg(String Msg);

    boolean isRightCamera();
}
