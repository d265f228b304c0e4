// Stand-in for the rest of the AdColony SDK, a video ad service that can't be had here.
package com.jirbo.adcolony;

import java.util.ArrayList;

class JSON {
    /** A list of values, such as a video's tracking URLs for one event. */
    static class JSObject {
        private final ArrayList<Object> values = new ArrayList<Object>();

        JSObject add(Object value) {
            values.add(value);
            return this;
        }

        int count() {
            return values.size();
        }

        Object get(int index) {
            return values.get(index);
        }
    }
}
