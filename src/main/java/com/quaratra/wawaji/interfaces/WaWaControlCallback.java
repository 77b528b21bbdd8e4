/*
 * Outcomes a claw machine controller reports back: grab won, grab lost, closeXMZZ, and error.
 */
package com.quaratra.wawaji.interfaces;

/**
 * 娃娃机控制结果
 */
public interface WaWaControlCallback {

    void onGrabSuccess();

    void onGrabFailure();

    void closeXMZZ();

    void onError();
}
