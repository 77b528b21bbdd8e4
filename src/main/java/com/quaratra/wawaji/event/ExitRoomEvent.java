package com.quaratra.wawaji.event;

/**
 * 退出房间
 */

public class ExitRoomEvent {
}
