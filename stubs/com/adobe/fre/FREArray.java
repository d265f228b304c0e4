// Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre): an ActionScript Array.
package com.adobe.fre;

public class FREArray extends FREObject {
    public FREArray(FREObject... items) {
        super(items);
    }

    public long getLength() {
        return ((FREObject[]) value).length;
    }

    public FREObject getObjectAt(long index) {
        return ((FREObject[]) value)[(int) index];
    }
}
