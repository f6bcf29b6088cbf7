/*
 * One available slot in the available-times response: an instant as java.util.Date, free-text
 * sheet notes and the table as a RoomObject. ReservationReturnTimeSlot holds a list of these. A
 * Date has no time zone, so any display must pick one.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TableTimeSlot implements Serializable {
    private Date timeSlot;
    private String sheetNotes;
    /**
     * The JSON key is "table", taken from the getter and setter names, even though its type is
     * RoomObject.
     */
    private RoomObject table;

    public Date getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(Date timeSlot) {
        this.timeSlot = timeSlot;
    }

    public String getSheetNotes() {
        return sheetNotes;
    }

    public void setSheetNotes(String sheetNotes) {
        this.sheetNotes = sheetNotes;
    }

    public RoomObject getTable() {
        return table;
    }

    public void setTable(RoomObject table) {
        this.table = table;
    }
}
