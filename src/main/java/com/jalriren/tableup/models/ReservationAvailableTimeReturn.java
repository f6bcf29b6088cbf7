/*
 * One layer of the available-times response: it wraps a single ReservationReturnTimeSlot, whose
 * list of TableTimeSlot entries holds the slots themselves.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReservationAvailableTimeReturn implements Serializable {
    /**
     * This is null when the JSON has no returnTimeSlots key.
     */
    private ReservationReturnTimeSlot returnTimeSlots;

    public ReservationReturnTimeSlot getReturnTimeSlots() {
        return returnTimeSlots;
    }

    public void setReturnTimeSlots(ReservationReturnTimeSlot returnTimeSlots) {
        this.returnTimeSlots = returnTimeSlots;
    }
}
