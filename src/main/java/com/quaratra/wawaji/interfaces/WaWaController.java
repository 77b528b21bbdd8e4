/*
 * Abstract fragment base for a claw machine control panel. Subclasses implement the XMZZ socket
 * connection, starting the game, the four direction presses, the grab, the camera and room
 * actions, and the link view. They report outcomes through the WaWaControlCallback stored by
 * setControlCallback.
 */
package com.quaratra.wawaji.interfaces;

import com.quaratra.wawaji.fragment.AbsFragment;

/**
 * 娃娃机控制
 */
public abstract class WaWaController extends AbsFragment {

    protected WaWaControlCallback mControlCallback;

    public void setControlCallback(WaWaControlCallback controlCallback) {
        mControlCallback = controlCallback;
    }

    public abstract void connXMZZSocket();

    public abstract void startGame();

    public abstract void disconnXMZZSocket();

    public abstract void left(boolean isPress);

    public abstract void right(boolean isPress);

    public abstract void up(boolean isPress);

    public abstract void down(boolean isPress);

    public abstract void grab();

    public abstract void showLinkView();

    public abstract void hideLinkView();

    public abstract void switchCamera();

    public abstract void leaveRoom();
}
