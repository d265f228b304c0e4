// Stand-in for the rest of the AdColony SDK, a video ad service that can't be had here.
package com.jirbo.adcolony;

public interface AdColonyVideoListener {
    void onAdColonyVideoStarted();

    void onAdColonyVideoFinished();
}
