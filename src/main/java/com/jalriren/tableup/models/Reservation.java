/*
 * Binds a reservation's id, time slot and party size from JSON through its setters, dropping any
 * other keys.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * A booked reservation, as the server answers it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Reservation {
    private Integer reservationId;
    /**
     * Jackson reads this java.util.Date with its default date handling, so the JSON value must be
     * epoch milliseconds or a date string that handling accepts.
     */
    private Date timeSlot;
    private Integer partySize;

    public Integer getReservationId() {
        return reservationId;
    }

    public void setReservationId(Integer reservationId) {
        this.reservationId = reservationId;
    }

    public Date getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(Date timeSlot) {
        this.timeSlot = timeSlot;
    }

    public Integer getPartySize() {
        return partySize;
    }

    public void setPartySize(Integer partySize) {
        this.partySize = partySize;
    }
}
