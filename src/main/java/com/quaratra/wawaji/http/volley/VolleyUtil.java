/*
 * Lazily created holder for a single Volley RequestQueue. The first call must use
 * getInstance(Context), whose application context builds the queue; until then the no-argument
 * getInstance returns null.
 */
package com.quaratra.wawaji.http.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyUtil {

    private static VolleyUtil sInstance;
    private RequestQueue mRequestQueue;

    private VolleyUtil(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static VolleyUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    public static VolleyUtil getInstance() {
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
