/*
 * Bean for the data object of a game reply, holding the game id and a numeric game status;
 * fastjson fills it as the data field of WawaJsonBean.
 */
package com.quaratra.wawaji.http;

public class WawaData {

    private String gameId;
    private int gameStatus;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getGameStatus() {
        return gameStatus;
    }

    public void setGameStatus(int gameStatus) {
        this.gameStatus = gameStatus;
    }
}
