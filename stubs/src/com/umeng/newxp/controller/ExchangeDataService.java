/* Stand-in for the Umeng app-exchange SDK's data service (newxp): the real one fetches promoted apps from Umeng; this one keeps its slot id and fetches nothing. */
package com.umeng.newxp.controller;

public class ExchangeDataService {

    private final String slotId;

    public ExchangeDataService(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }
}
