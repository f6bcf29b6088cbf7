/*
 * Envelope for a reply whose "reservation" key holds one Reservation; Jackson sets it through the
 * setter and drops any other top-level keys.
 */
package com.jalriren.tableup.models.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalriren.tableup.models.Reservation;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReservationWrapper {
    private Reservation reservation;

    public Reservation getReservation() {
        return reservation;
    }

    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
    }
}
