/*
 * Holds the list of TableTimeSlot entries for the available-times response; the list is the one
 * Jackson built, and it stays null rather than empty when the JSON lacks it.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReservationReturnTimeSlot implements Serializable {
    private List<TableTimeSlot> timeSlots;

    public List<TableTimeSlot> getTimeSlots() {
        return timeSlots;
    }

    public void setTimeSlots(List<TableTimeSlot> timeSlots) {
        this.timeSlots = timeSlots;
    }
}
