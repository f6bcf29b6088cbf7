/*
 * Holds the user's profile, password, current ticket and cards, and keeps one shared logged-in
 * User per process, stored as JSON in the "CurrentUser" SharedPreferences under "user".
 * getCurrentUser reads and caches it, save writes it and makes it current, and logOff deletes it.
 * logOff also sets the ticket aside, and takeCartLeftAtLogOff hands it back to the same user's
 * next login. All shared static state is read and written under the User.class lock.
 */
package com.jalriren.tableup.models;

import android.content.Context;
import android.content.SharedPreferences;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {
    private String userId;
    private String username;
    private String password;
    private String firstname;
    private String lastname;
    private String cellphone1;
    private String allergies;
    private String birthdayMonth;
    private String birthdayDay;
    private Boolean phoneNumberVerified;
    private Integer numberOfRegCodeGenerated;
    private Boolean userOnCheck;
    /**
     * This ticket goes into the stored JSON with the user, and logOff sets this same object aside.
     */
    private Ticket currentTicket;
    /**
     * The list starts empty; JSON that sends null for this key replaces it with null.
     */
    private List<UserCreditCard> userCreditCards = new ArrayList<>();
    private UserCreditCard oneTimeCreditCard;

    /**
     * Changing the file name or the key leaves previously stored users unread, and getCurrentUser
     * then returns null.
     */
    private static final String PREFS_NAME = "CurrentUser";
    private static final String PREFS_KEY_USER = "user";
    /**
     * A single ObjectMapper with default settings is created once and reused for every read and
     * write.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * The cache is null before the first read and after logOff, and while it is null each
     * getCurrentUser call reads the preferences again.
     */
    private static User currentUser;
    /**
     * The application the shared user belongs to; a new application (a new process) reads the
     * stored user again.
     */
    private static Context currentUserApplication;

    /**
     * The logged-in user, read once from the stored JSON and then shared, so a change made through
     * one call is seen by the next. Null when no one is logged in.
     */
    public static User getCurrentUser(Context context) {
        // The lock covers the check, the read and the assignment, so two threads cannot each load
        // and keep different User objects.
        synchronized (User.class) {
            // Example: the first call finds no cache and reads the JSON. Later calls with any
            // Context of the same application return that same object until save or logOff changes
            // it.
            Context application = context.getApplicationContext();
            if (currentUser == null || currentUserApplication != application) {
                currentUserApplication = application;
                // The cache is cleared before reading, so an empty or failed read leaves null and
                // not a user cached for another application.
                currentUser = null;
                // With no stored JSON, currentUser stays null, so the next call repeats this read.
                String json = preferences(application).getString(PREFS_KEY_USER, null);
                if (json != null) {
                    try {
                        // A stored user with keys this class no longer has still reads, because
                        // ignoreUnknown drops those keys.
                        currentUser = MAPPER.readValue(json, User.class);
                    } catch (IOException e) {
                        // an unreadable stored user counts as logged off
                    }
                }
            }
            return currentUser;
        }
    }

    /**
     * Stores this user, its current ticket (the cart) included, and makes it the current user.
     */
    public void save(Context context) {
        synchronized (User.class) {
            try {
                // apply() updates the in-memory preferences at once and writes the file in the
                // background.
                preferences(context).edit().putString(PREFS_KEY_USER, MAPPER.writeValueAsString(this)).apply();
            } catch (JsonProcessingException e) {
                // A serialization failure is rethrown unchecked, and the assignments below are
                // skipped, so the current user stays as it was.
                throw new IllegalStateException(e);
            }
            // This exact object is cached, so later changes to it are seen by getCurrentUser
            // callers at once, but they reach storage only when save is called again.
            currentUser = this;
            // Recording the application means the next getCurrentUser from the same application
            // returns this object without reading again.
            currentUserApplication = context.getApplicationContext();
        }
    }

    /**
     * The cart stays on the device for the same user's next login: CartActivity logs off on a refused
     * login and carries on with the same cart once the user has logged in again. Another user's login
     * starts without it.
     */
    private static Ticket cartLeftAtLogOff;
    /**
     * This is the owner of cartLeftAtLogOff. Both fields live only in memory, so the set-aside
     * ticket is gone when the process ends.
     */
    private static String cartLeftByUserId;

    /**
     * This hands the ticket over once. Both fields are cleared on every call, matching or not.
     * Example: logOff by user "7" keeps its ticket; takeCartLeftAtLogOff("7") returns it, while a
     * call with "8" returns null and drops it.
     */
    public static Ticket takeCartLeftAtLogOff(String userId) {
        synchronized (User.class) {
            // equals is called on the given id, so a null userId never matches, even if the stored
            // owner id is null.
            Ticket cart = userId != null && userId.equals(cartLeftByUserId) ? cartLeftAtLogOff : null;
            cartLeftAtLogOff = null;
            cartLeftByUserId = null;
            return cart;
        }
    }

    public void logOff(Context context) {
        synchronized (User.class) {
            // The same Ticket object is kept, not a copy. It is null when the user had no current
            // ticket, and takeCartLeftAtLogOff then returns null.
            cartLeftAtLogOff = currentTicket;
            cartLeftByUserId = userId;
            // Only the stored user is removed; the rest of the preference file is untouched.
            preferences(context).edit().remove(PREFS_KEY_USER).apply();
            // The cache is null but the application is recorded, so the next getCurrentUser reads
            // the preferences, finds no user and returns null.
            currentUser = null;
            currentUserApplication = context.getApplicationContext();
        }
    }

    /**
     * This goes through the application context, so any Context that is passed in reaches the same
     * preference file.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public Boolean getUserOnCheck() {
        return userOnCheck;
    }

    public void setUserOnCheck(Boolean userOnCheck) {
        this.userOnCheck = userOnCheck;
    }

    public Ticket getCurrentTicket() {
        return currentTicket;
    }

    /**
     * This changes only this object; it reaches storage when save is called.
     */
    public void setCurrentTicket(Ticket currentTicket) {
        this.currentTicket = currentTicket;
    }

    public List<UserCreditCard> getUserCreditCards() {
        return userCreditCards;
    }

    public void setUserCreditCards(List<UserCreditCard> userCreditCards) {
        this.userCreditCards = userCreditCards;
    }

    public UserCreditCard getOneTimeCreditCard() {
        return oneTimeCreditCard;
    }

    public void setOneTimeCreditCard(UserCreditCard oneTimeCreditCard) {
        this.oneTimeCreditCard = oneTimeCreditCard;
    }
}
