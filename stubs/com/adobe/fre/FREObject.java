// Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre): an ActionScript
// value (int, Number, Boolean, String or null) with named properties.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject {
    protected final Object value;
    protected final Map<String, FREObject> properties = new HashMap<String, FREObject>();

    protected FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public int getAsInt() {
        return ((Number) value).intValue();
    }

    public double getAsDouble() {
        return ((Number) value).doubleValue();
    }

    public boolean getAsBool() {
        return (Boolean) value;
    }

    /** An ActionScript null gives null; a value of another type is a type mismatch. */
    public String getAsString() {
        return (String) value;
    }

    public FREObject getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, FREObject propertyValue) {
        properties.put(name, propertyValue);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
