/*
 * Jackson model of a beacon with a uuid string and a minor value. minorValue is a primitive int,
 * so when the JSON omits it the value is 0, not null.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Beacon implements Serializable {
    private String uuid;
    private int minorValue;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMinorValue() {
        return minorValue;
    }

    public void setMinorValue(int minorValue) {
        this.minorValue = minorValue;
    }
}
