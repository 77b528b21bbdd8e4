/*
 * Wraps Volley success and error listeners behind weak references and forwards each event only if
 * its target still exists. The caller must keep strong references to both listeners elsewhere, or
 * they can be collected before the reply arrives.
 */
package com.quaratra.wawaji.http.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

/**
 * 回调包装类,以弱引用持有回调
 */
public class ResponseListener<T> implements Response.Listener<T>,Response.ErrorListener {

    private WeakReference<Response.Listener<T>> listenerRef;
    private WeakReference<Response.ErrorListener> errorRef;

    public ResponseListener(Response.Listener<T> listener,Response.ErrorListener error){
        this.listenerRef = new WeakReference<>(listener);
        this.errorRef = new WeakReference<>(error);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // If the error listener has been collected, the error is dropped without notice.
        if(errorRef.get()!=null){
            errorRef.get().onErrorResponse(error);
        }
    }

    @Override
    public void onResponse(T response) {
        // The same rule applies to successes: a collected listener means the response is ignored.
        if(listenerRef.get()!=null){
            listenerRef.get().onResponse(response);
        }
    }
}
