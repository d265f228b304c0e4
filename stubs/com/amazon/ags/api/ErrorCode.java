// Stand-in for Amazon GameCircle (the achievements service), which can't be had here.
package com.amazon.ags.api;

public enum ErrorCode { NONE, SERVICE_NOT_READY, UNRECOVERABLE }
