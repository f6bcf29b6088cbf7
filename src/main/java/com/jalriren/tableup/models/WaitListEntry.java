package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A party's place on a restaurant's wait list, as the server answers a join.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WaitListEntry {
    private Integer placeInLine;
    private Integer estimatedWait;

    public Integer getPlaceInLine() {
        return placeInLine;
    }

    public void setPlaceInLine(Integer placeInLine) {
        this.placeInLine = placeInLine;
    }

    public Integer getEstimatedWait() {
        return estimatedWait;
    }

    public void setEstimatedWait(Integer estimatedWait) {
        this.estimatedWait = estimatedWait;
    }
}
