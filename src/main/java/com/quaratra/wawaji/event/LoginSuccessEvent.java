package com.quaratra.wawaji.event;

/**
 * 登录成功
 */

public class LoginSuccessEvent {
}
