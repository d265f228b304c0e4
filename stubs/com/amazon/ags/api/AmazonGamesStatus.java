// Stand-in for Amazon GameCircle (the achievements service), which can't be had here.
package com.amazon.ags.api;

public enum AmazonGamesStatus { INITIALIZING, SERVICE_CONNECTED, CANNOT_BIND, CANNOT_AUTHORIZE, NOT_AUTHORIZED, NOT_AUTHENTICATED }
