// Stand-in for the publisher's game-services library (bfglib), which can't be had here.
package com.telvator.bfglib;

/** A posted notification: its name and the object it carries (a product id for purchases). */
public class NSNotification {
    private final String name;
    private final Object object;

    public NSNotification(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }
}
