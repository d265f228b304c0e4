package com.telvator.NativeExtensions;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int ic_launcher=0x7f020000;
    }
    public static final class string {
        public static int Market=0x7f030002;
        public static int app_name=0x7f030001;
        public static int hello=0x7f030000;
    }
}
