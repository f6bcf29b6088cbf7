/*
 * Envelope for a join reply whose "waitList" key holds the WaitListEntry with place in line and
 * estimated wait; other keys are ignored.
 */
package com.jalriren.tableup.models.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalriren.tableup.models.WaitListEntry;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WaitListWrapper {
    private WaitListEntry waitList;

    public WaitListEntry getWaitList() {
        return waitList;
    }

    public void setWaitList(WaitListEntry waitList) {
        this.waitList = waitList;
    }
}
