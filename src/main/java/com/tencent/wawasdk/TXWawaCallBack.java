/*
 * Generic callback reporting either a result value or an error code with its message.
 */
package com.tencent.wawasdk;

public interface TXWawaCallBack<T> {

	void onSuccess(T data);

	void onError(int code, String msg);
}
