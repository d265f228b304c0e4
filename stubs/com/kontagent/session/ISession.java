// Stand-in for the Kontagent analytics SDK, whose server can't be had here.
package com.kontagent.session;

import java.util.Map;

public interface ISession {
    void start();

    void stop();

    void customEvent(String eventName, Map<String, String> data);

    void revenueTracking(int valueInCents, Map<String, String> data);
}
