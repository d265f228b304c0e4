// Stand-in for the Amazon in-app purchasing SDK, a billing service that can't be had here.
package com.amazon.inapp.purchasing;

import java.util.Date;

public final class SubscriptionPeriod {
    private final Date startDate;

    public SubscriptionPeriod(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    @Override
    public String toString() {
        return "from " + startDate;
    }
}
