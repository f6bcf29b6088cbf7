/*
 * Plain Jackson-bound bean for one saved card. The JSON object's token, last four digits, card
 * type and expiry month and year are copied into string fields through the setters. Any other keys
 * in the JSON are skipped because of ignoreUnknown.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCreditCard implements Serializable {
    private String token;
    private String lastFourDigits;
    private String cardType;
    /**
     * Month and year stay strings, so nothing here checks their range or format.
     */
    private String month;
    private String year;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public void setLastFourDigits(String lastFourDigits) {
        this.lastFourDigits = lastFourDigits;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
