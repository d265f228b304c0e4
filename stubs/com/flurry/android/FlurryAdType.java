// Stand-in for the Flurry ads SDK, an ad network that can't be had here.
package com.flurry.android;

public enum FlurryAdType { WEB_BANNER, WEB_TAKEOVER, VIDEO_TAKEOVER }
