// Stand-in for Amazon GameCircle (the achievements service), which can't be had here.
// The handle of a request: the callback set on it gets the response.
package com.amazon.ags.api;

public class AGResponseHandle<T> {
    private final T response;

    public AGResponseHandle(T response) {
        this.response = response;
    }

    public void setCallback(AGResponseCallback<T> callback) {
        callback.onComplete(response);
    }
}
