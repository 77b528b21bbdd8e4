/*
 * Exception carrying a message and a public type code, which stays 0 until set; ERR_JOIN_ROOM is
 * one such code.
 */
package com.quaratra.wawaji.tencent;

public class LiveException extends Exception {

    public static final int ERR_JOIN_ROOM = 1;

    public int type;

    public LiveException(String message) {
        super(message);
    }
}
