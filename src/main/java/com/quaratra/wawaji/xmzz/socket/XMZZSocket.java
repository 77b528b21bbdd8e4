/*
 * Holds only the callback interface for socket events: connection, game ready, catch result,
 * close, error and quitting the game.
 */
package com.quaratra.wawaji.xmzz.socket;

public class XMZZSocket {

    public interface XMZZSocktCallback {

        void onSocketConn();

        void onGameReady();

        void onResult(boolean isCatched);

        void onClose(int errcode, String reason);

        void OnError(int errCode, String errMsg);

        void onQuitGame();
    }
}
