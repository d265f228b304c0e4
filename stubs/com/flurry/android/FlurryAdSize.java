// Stand-in for the Flurry ads SDK, an ad network that can't be had here.
package com.flurry.android;

public enum FlurryAdSize { BANNER_TOP, BANNER_BOTTOM, FULLSCREEN }
