// Stand-in for Amazon GameCircle (the achievements service), which can't be had here.
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
    void onComplete(T result);
}
