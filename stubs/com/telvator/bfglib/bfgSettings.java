// Stand-in for the publisher's game-services library (bfglib), which can't be had here.
// The game's settings are read from system properties of the same name.
package com.telvator.bfglib;

import org.json.JSONObject;

import java.util.Hashtable;

public class bfgSettings {
    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    public static String writeToJSON(Hashtable<String, Object> table) {
        return new JSONObject(table).toString();
    }
}
