// Stand-in for the rest of the AdColony SDK, a video ad service that can't be had here.
package com.jirbo.adcolony;

/** The video activity on a tablet. */
public class AdColonyOverlay extends AdColonyVideo {
}
