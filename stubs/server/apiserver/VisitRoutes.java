// Part of the API server stand-in: visiting a restaurant. Reservation times from its tables and the
// bookings, reservations, the wait list, feedback, guest preferences and linked gift cards.
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

final class VisitRoutes {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z");
    /** Slots are offered every SLOT_MINUTES, SLOTS_EACH_SIDE before and after the asked time. */
    static final int SLOT_MINUTES = 30, SLOTS_EACH_SIDE = 2;
    /** A reservation holds its table this long from its time. */
    static final int SEATING_MINUTES = 60;
    /** Each party ahead in the online line adds this to the restaurant's current wait. */
    static final int MINUTES_PER_PARTY_AHEAD = 5;

    static void register(ApiServer server) {
        server.on("/restaurantReservationMobileAPI/availableReservationTimes", VisitRoutes::availableTimes);
        server.on("/restaurantReservationMobileAPI/makeReservation", VisitRoutes::makeReservation);
        server.on("/waitListMobileAPI/joinWaitList", VisitRoutes::joinWaitList);
        server.on("/feedbackMobileAPI/leaveFeedback", VisitRoutes::leaveFeedback);
        server.on("/guestPreferenceMobileAPI/savePreferences", VisitRoutes::savePreferences);
        server.on("/giftCardMobileAPI/linkGiftCard", VisitRoutes::linkGiftCard);
    }

    /**
     * The free slots near the asked day (its date in its own zone) and time: each on the smallest table
     * that seats the party and is free then; none free, or a restaurant that takes no reservations in the
     * app, gives an empty list.
     */
    static Object availableTimes(Request q, State s) {
        ObjectNode restaurant = s.require("restaurants", "id", q.required("restaurantId"));
        ObjectNode answer = State.JSON.createObjectNode();
        ArrayNode slots = answer.putObject("reservationAvailableTimes").putObject("returnTimeSlots").putArray("timeSlots");
        if (!takesReservations(restaurant)) {
            return answer;
        }
        int party = number(q, "partySize");
        OffsetDateTime day;
        try {
            day = OffsetDateTime.parse(q.required("date"), DATE);
        } catch (DateTimeParseException e) {
            throw new ApiException(400, "Not a date: " + q.param("date"));
        }
        long asked = day.withHour(number(q, "timeHour")).withMinute(number(q, "timeMinute")).withSecond(0)
                .toInstant().toEpochMilli();
        for (int i = -SLOTS_EACH_SIDE; i <= SLOTS_EACH_SIDE; i++) {
            long time = asked + i * SLOT_MINUTES * 60000L;
            JsonNode table = freeTable(s, restaurant, party, time, null);
            if (table != null) {
                ObjectNode slot = slots.addObject().put("timeSlot", time).put("sheetNotes", table.path("sheetNotes").textValue());
                slot.putObject("table").put("roomObjectId", table.path("roomObjectId").asInt());
            }
        }
        return answer;
    }

    /** Books the slot for the user on the table asked for (or the smallest free one that seats the party). */
    static Object makeReservation(Request q, State s) {
        ObjectNode user = user(q, s);
        ObjectNode restaurant = s.require("restaurants", "id", q.required("restaurantId"));
        if (!takesReservations(restaurant)) {
            throw new ApiException(403, restaurant.path("name").asText() + " does not take reservations in the app.");
        }
        int party = number(q, "partySize");
        long time;
        try {
            time = Long.parseLong(q.required("timeSlot"));
        } catch (NumberFormatException e) {
            throw new ApiException(400, "Not a time: " + q.param("timeSlot"));
        }
        JsonNode table = freeTable(s, restaurant, party, time, q.intParam("tableId"));
        if (table == null) {
            throw new ApiException(422, "Sorry, that time is no longer available.  Please choose another time.");
        }
        ObjectNode reservation = State.JSON.createObjectNode()
                .put("reservationId", s.nextId("reservations", "reservationId"))
                .put("userId", user.path("userId").asText()).put("restaurantId", restaurant.path("id").asInt())
                .put("tableId", table.path("roomObjectId").asInt()).put("partySize", party).put("timeSlot", time)
                .put("sheetNotes", q.param("sheetNotes"));
        s.list("reservations").add(reservation);
        ObjectNode answer = State.JSON.createObjectNode();
        answer.set("reservation", reservation);
        return answer;
    }

    static boolean takesReservations(JsonNode restaurant) {
        return restaurant.path("isUserOnlineReservationsEnabled").asBoolean() || restaurant.path("isAdvancedOnlineReservationEnabled").asBoolean();
    }

    /**
     * The smallest of the restaurant's tables (or only the one asked for) that seats the party and that
     * no reservation holds at the time; none for a time already past.
     */
    static JsonNode freeTable(State s, JsonNode restaurant, int party, long time, Integer tableId) {
        if (time < System.currentTimeMillis()) return null;
        JsonNode best = null;
        for (JsonNode table : restaurant.path("tables")) {
            int seats = table.path("seats").asInt();
            if (seats < party || tableId != null && table.path("roomObjectId").asInt() != tableId
                    || best != null && seats >= best.path("seats").asInt()) continue;
            boolean held = false;
            for (ObjectNode booked : s.where("reservations", "tableId", table.path("roomObjectId").asInt())) {
                held |= booked.path("restaurantId").asInt() == restaurant.path("id").asInt()
                        && Math.abs(booked.path("timeSlot").asLong() - time) < SEATING_MINUTES * 60000L;
            }
            if (!held) best = table;
        }
        return best;
    }

    /** Puts the user's party at the end of the restaurant's line; a user already in it is refused (422). */
    static Object joinWaitList(Request q, State s) {
        ObjectNode user = user(q, s);
        ObjectNode restaurant = s.require("restaurants", "id", q.required("restaurantId"));
        int party = number(q, "partySize");
        if (party < 1) throw new ApiException(400, "Please choose the size of your party.");
        if (!restaurant.path("isOpen").asBoolean()) throw new ApiException(403, "The kitchen is closed.");
        if (!restaurant.path("isWaitListOnlineReservationsEnabled").asBoolean()) {
            throw new ApiException(403, "Joining the wait list online is currently not allowed.");
        }
        List<ObjectNode> line = s.where("waitList", "restaurantId", restaurant.path("id").asInt());
        for (ObjectNode waiting : line) {
            if (waiting.path("userId").asText().equals(user.path("userId").asText())) {
                throw new ApiException(422, "You are already on the wait list.");
            }
        }
        ObjectNode entry = State.JSON.createObjectNode()
                .put("waitListId", s.nextId("waitList", "waitListId")).put("restaurantId", restaurant.path("id").asInt())
                .put("userId", user.path("userId").asText()).put("partySize", party).put("notes", q.param("notes"))
                .put("placeInLine", line.size() + 1)
                .put("estimatedWait", restaurant.path("estimatedWait").asInt() + MINUTES_PER_PARTY_AHEAD * line.size())
                .put("joined", System.currentTimeMillis());
        s.list("waitList").add(entry);
        ObjectNode answer = State.JSON.createObjectNode();
        answer.set("waitList", entry);
        return answer;
    }

    /** A rating of 1-5 with comments, from the user when one is given. */
    static Object leaveFeedback(Request q, State s) {
        ObjectNode restaurant = s.require("restaurants", "id", q.required("restaurantId"));
        ObjectNode user = q.param("userId") == null ? null : user(q, s);
        Integer rating = q.intParam("rating");
        if (rating == null || rating < 1 || rating > 5) throw new ApiException(400, "Please rate your visit from 1 to 5 stars.");
        s.list("feedback").addObject().put("feedbackId", s.nextId("feedback", "feedbackId"))
                .put("restaurantId", restaurant.path("id").asInt()).put("userId", user == null ? null : user.path("userId").asText())
                .put("rating", rating).put("comments", q.param("comments")).put("date", System.currentTimeMillis());
        return message("Thank you" + (user == null ? "" : ", " + user.path("firstname").asText()) + "!  Your feedback for "
                + restaurant.path("name").asText() + " has been sent.");
    }

    /** The user's preferences at the restaurant, replacing any saved before. */
    static Object savePreferences(Request q, State s) {
        ObjectNode user = user(q, s);
        ObjectNode restaurant = s.require("restaurants", "id", q.required("restaurantId"));
        String preferences = q.param("preferences");
        if (preferences == null || preferences.trim().isEmpty()) throw new ApiException(400, "Please enter your preferences.");
        ObjectNode saved = null;
        for (ObjectNode p : s.where("guestPreferences", "userId", user.path("userId").asText())) {
            if (p.path("restaurantId").asInt() == restaurant.path("id").asInt()) saved = p;
        }
        if (saved == null) {
            saved = State.JSON.createObjectNode().put("guestPreferenceId", s.nextId("guestPreferences", "guestPreferenceId"))
                    .put("userId", user.path("userId").asText()).put("restaurantId", restaurant.path("id").asInt());
            s.list("guestPreferences").add(saved);
        }
        saved.put("preferences", preferences.trim());
        return message("Thanks, " + user.path("firstname").asText() + "!  " + restaurant.path("name").asText()
                + " has your preferences on file: " + preferences.trim());
    }

    /** Links a gift card number (16 digits passing the Luhn check) to the user at a restaurant that takes them. */
    static Object linkGiftCard(Request q, State s) {
        ObjectNode user = user(q, s);
        ObjectNode restaurant = s.require("restaurants", "id", q.required("restaurantId"));
        if (!restaurant.path("isGiftCardIntegrated").asBoolean()) {
            throw new ApiException(403, restaurant.path("name").asText() + " does not take gift cards in the app.");
        }
        String number = q.required("cardNumber").replaceAll("[\\s-]", "");
        if (!number.matches("\\d{16}") || !luhn(number)) {
            throw new ApiException(422, "That is not a valid gift card number.  Please check it and try again.");
        }
        ObjectNode linked = s.find("giftCards", "cardNumber", number);
        if (linked != null) {
            throw new ApiException(422, linked.path("userId").asText().equals(user.path("userId").asText())
                    ? "That gift card is already linked to your account." : "That gift card is linked to another account.");
        }
        s.list("giftCards").addObject().put("giftCardId", s.nextId("giftCards", "giftCardId"))
                .put("userId", user.path("userId").asText()).put("restaurantId", restaurant.path("id").asInt())
                .put("cardNumber", number).put("linked", System.currentTimeMillis());
        return message("Gift card ending in " + number.substring(12) + " is now linked to your account at "
                + restaurant.path("name").asText() + ".");
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    /** The user the request names; an unknown one must log in again (401). */
    static ObjectNode user(Request q, State s) {
        ObjectNode user = s.find("users", "userId", q.required("userId"));
        if (user == null) throw new ApiException(401, "Please log in again.");
        return user;
    }

    static int number(Request q, String name) {
        q.required(name);
        return q.intParam(name);
    }

    static ObjectNode message(String text) {
        return State.JSON.createObjectNode().put("message", text);
    }
}
