/*
 * Carries a user's profile as read from JSON, with unknown keys dropped. It has the same profile
 * fields as User but no password, ticket or cards, and nothing here stores it or turns it into a
 * User.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReturnUser implements Serializable {
    private String userId;
    private String username;
    private String firstname;
    private String lastname;
    /**
     * Only this one phone field is bound; any other phone key in the JSON is silently dropped by
     * ignoreUnknown.
     */
    private String cellphone1;
    /**
     * This is one free-text string, not a list.
     */
    private String allergies;
    /**
     * Month and day are separate strings with no year; nothing here parses them or checks that
     * they form a real date.
     */
    private String birthdayMonth;
    private String birthdayDay;
    /**
     * This Boolean is boxed: null means the key was absent, so a caller must check it before
     * unboxing and must not read null as true.
     */
    private Boolean phoneNumberVerified;
    /**
     * This count is null when absent; unboxing it without a check throws NullPointerException.
     */
    private Integer numberOfRegCodeGenerated;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getCellphone1() {
        return cellphone1;
    }

    public void setCellphone1(String cellphone1) {
        this.cellphone1 = cellphone1;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public String getBirthdayMonth() {
        return birthdayMonth;
    }

    public void setBirthdayMonth(String birthdayMonth) {
        this.birthdayMonth = birthdayMonth;
    }

    public String getBirthdayDay() {
        return birthdayDay;
    }

    public void setBirthdayDay(String birthdayDay) {
        this.birthdayDay = birthdayDay;
    }

    public Boolean getPhoneNumberVerified() {
        return phoneNumberVerified;
    }

    public void setPhoneNumberVerified(Boolean phoneNumberVerified) {
        this.phoneNumberVerified = phoneNumberVerified;
    }

    public Integer getNumberOfRegCodeGenerated() {
        return numberOfRegCodeGenerated;
    }

    public void setNumberOfRegCodeGenerated(Integer numberOfRegCodeGenerated) {
        this.numberOfRegCodeGenerated = numberOfRegCodeGenerated;
    }
}
