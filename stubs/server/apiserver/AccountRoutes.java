// Part of the API server stand-in: accounts — log in, a user's reward redemptions, the profile update,
// phone verification (the guest's reply to the text is kept as the user's phoneNumberVerified) and tags.
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class AccountRoutes {

    /**
     * Each path is stored under ApiServer's /api prefix, and ApiServer.dispatch runs every handler
     * inside its synchronized block, so these handlers never run at the same time as each other.
     */
    static void register(ApiServer server) {
        server.on("/userMobileAPI/login", AccountRoutes::login);
        server.on("/rewardCheckInMobileAPI/getRewardRedemptionsForUser", AccountRoutes::redemptions);
        server.on("/userMobileAPI/update", AccountRoutes::update);
        server.on("/registrationMobileAPI/checkPhoneNumberVerification", AccountRoutes::checkVerification);
        server.on("/registrationMobileAPI/resendWelcomeTextMessage", AccountRoutes::resendText);
        server.on("/TagAPI/listTagsForUserAndRestaurantGroup", AccountRoutes::tags);
    }

    /** {"user":{...}} for the username (any case) and password; 401 otherwise. */
    static Object login(Request q, State s) {
        // The first user whose username matches, ignoring case, and whose password matches exactly
        // is returned.
        for (JsonNode user : s.list("users")) {
            if (user.path("username").asText().equalsIgnoreCase(q.required("username"))
                    && user.path("password").asText().equals(q.param("password"))) {
                return wrap(user);
            }
        }
        throw new ApiException(401, "The email or password you entered is incorrect.");
    }

    /** The user's redemptions in the group (at its restaurants or the group's own), newest first, from offset. */
    static Object redemptions(Request q, State s) {
        Set<String> group = new HashSet<>();
        for (ObjectNode restaurant : s.where("restaurants", "restaurantGroupId", q.required("groupId"))) {
            group.add(restaurant.path("id").asText());
        }
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode redemption : s.where("rewardRedemptions", "userId", q.required("userId"))) {
            // A redemption with no restaurantId belongs to the group itself, so it is always kept.
            if (!redemption.hasNonNull("restaurantId") || group.contains(redemption.path("restaurantId").asText())) {
                found.add(State.copy(redemption, "userId"));
            }
        }
        // Newest first by redemptionDate; a redemption without a date reads as 0 and sorts last.
        found.sort(Comparator.comparingLong((ObjectNode r) -> r.path("redemptionDate").asLong()).reversed());
        Integer offset = q.intParam("offset");
        ObjectNode answer = State.JSON.createObjectNode();
        // The offset is clamped to the list. A null or negative offset becomes 0, and an offset
        // past the end gives an empty array. With 5 found: offset 3 returns items 3 and 4, and
        // offset 9 becomes min(5, 9) = 5, which returns nothing.
        answer.putArray("rewardRedemptions").addAll(found.subList(Math.min(found.size(), offset == null ? 0 : Math.max(0, offset)), found.size()));
        return answer;
    }

    /** The profile form; a new mobilePhoneNumber must be verified again (a text goes to it). */
    static Object update(Request q, State s) {
        ObjectNode user = s.require("users", "userId", q.required("userId"));
        String email = q.required("email");
        // The email is checked against the other users before any field is written, so a 422
        // leaves the user unchanged. The check ignores case, matching login.
        for (JsonNode other : s.list("users")) {
            if (other != user && other.path("username").asText().equalsIgnoreCase(email)) {
                throw new ApiException(422, "That email address is already in use.");
            }
        }
        user.put("username", email);
        for (String field : new String[]{"firstname", "lastname", "allergies", "birthdayMonth", "birthdayDay"}) {
            String value = q.param(field);
            // A missing or empty field is stored as null, so leaving a field blank on the form
            // clears its saved value.
            user.put(field, value == null || value.isEmpty() ? null : value);
        }
        String phone = q.param("mobilePhoneNumber");
        // A null mobilePhoneNumber leaves the phone untouched. A different number resets
        // phoneNumberVerified and restarts the code count at 1.
        if (phone != null && !phone.equals(user.path("cellphone1").asText())) {
            user.put("cellphone1", phone).put("phoneNumberVerified", false).put("numberOfRegCodeGenerated", 1);
        }
        return wrap(user);
    }

    static Object checkVerification(Request q, State s) {
        return wrap(s.require("users", "userId", q.required("userId")));
    }

    /** Sends the welcome text again: one more code generated. */
    static Object resendText(Request q, State s) {
        ObjectNode user = s.require("users", "userId", q.required("userId"));
        // A missing count reads as 0, so the first resend stores 1.
        user.put("numberOfRegCodeGenerated", user.path("numberOfRegCodeGenerated").asInt() + 1);
        return wrap(user);
    }

    /** {"tags":[{name}]}: the user's tags in the restaurant group. */
    static Object tags(Request q, State s) {
        ObjectNode user = s.require("users", "userId", q.required("userId"));
        String groupId = q.required("restaurantGroupId");
        ObjectNode answer = State.JSON.createObjectNode();
        ArrayNode tags = answer.putArray("tags");
        // Only tags of the requested group are listed, and only their names are copied.
        for (JsonNode tag : user.path("tags")) {
            if (tag.path("restaurantGroupId").asText().equals(groupId)) tags.addObject().put("name", tag.path("name").asText());
        }
        return answer;
    }

    /**
     * login, update, checkVerification and resendText all answer through this method, so each
     * returns the same {"user":...} shape built by State.copy.
     */
    private static ObjectNode wrap(JsonNode user) {
        ObjectNode answer = State.JSON.createObjectNode();
        answer.set("user", State.copy(user, "password", "tags"));
        return answer;
    }
}
