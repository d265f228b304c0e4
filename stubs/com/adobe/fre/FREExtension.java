// Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre): the runtime that
// loads the extension can't be had here. Only the members this project calls.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
