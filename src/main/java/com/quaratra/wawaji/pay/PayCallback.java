/*
 * Outcome of a payment attempt, reported only as success or failure, with no details.
 */
package com.quaratra.wawaji.pay;

public interface PayCallback {
    void onSuccess();

    void onFailure();
}
