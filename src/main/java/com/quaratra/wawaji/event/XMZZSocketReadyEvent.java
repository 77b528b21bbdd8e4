package com.quaratra.wawaji.event;

/**
 * socket连接成功
 */

public class XMZZSocketReadyEvent {
}
