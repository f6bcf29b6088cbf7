/*
 * Envelope for a reply whose "beacons" key is a list of Beacon; without that key the list stays
 * null, and other keys are ignored.
 */
package com.jalriren.tableup.models.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalriren.tableup.models.Beacon;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BeaconsWrapper {
    private List<Beacon> beacons;

    public List<Beacon> getBeacons() {
        return beacons;
    }

    public void setBeacons(List<Beacon> beacons) {
        this.beacons = beacons;
    }
}
