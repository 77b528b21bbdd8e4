/*
 * Generic single-method callback that delivers one result of type T.
 */
package com.quaratra.wawaji.interfaces;

public interface CommonCallback<T> {
    void callback(T obj);
}
