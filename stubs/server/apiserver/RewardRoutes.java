// Part of the API server stand-in: rewards, reward blocks and balances of a restaurant or the group, the
// user's offers, redeeming rewards (balance lowered, redemption recorded, a POS discount put on a check),
// and passport cards (created on first fetch, emptied by a reset).
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class RewardRoutes {

    static void register(ApiServer server) {
        server.on("/restaurantRewardAPI/getRewardsAndRewardBlocks", RewardRoutes::forRestaurant);
        server.on("/restaurantRewardAPI/getRewardsAndRewardBlocksForRestaurantGroup", RewardRoutes::forGroup);
        server.on("/offerMobileAPI/listByUser", RewardRoutes::offers);
        server.on("/restaurantRewardMobileAPI/redeemRewardForUser", (q, s) -> redeem(q, s, false, null));
        server.on("/restaurantRewardMobileAPI/redeemAutoClaimReward", (q, s) -> redeem(q, s, true, null));
        server.on("/restaurantRewardMobileAPI/redeemPOSDiscountRewardForUser", (q, s) -> redeem(q, s, false, q.required("ticketId")));
        server.on("/userPassportCardMobileAPI/getCardForUserAndRewardBlock", RewardRoutes::card);
        server.on("/userPassportCardMobileAPI/resetPassportForUser", RewardRoutes::reset);
    }

    static Object forRestaurant(Request q, State s) {
        String restaurantId = q.required("restaurantId");
        s.require("restaurants", "id", restaurantId);
        return rewardWrapper(q.param("userId"), s, Collections.singletonList(restaurantId), false);
    }

    static Object forGroup(Request q, State s) {
        return rewardWrapper(q.param("userId"), s, restaurantIds(s, q.required("restaurantGroupId")), true);
    }

    /** The ids of the group's restaurants, in data order. */
    static List<String> restaurantIds(State s, String restaurantGroupId) {
        List<String> restaurantIds = new ArrayList<>();
        for (ObjectNode restaurant : s.where("restaurants", "restaurantGroupId", restaurantGroupId)) {
            restaurantIds.add(restaurant.path("id").asText());
        }
        return restaurantIds;
    }

    /** The restaurants' rewards and blocks, the user's cards for those blocks and the user's balance summed over them. */
    static ObjectNode rewardWrapper(String userId, State s, List<String> restaurantIds, boolean group) {
        ObjectNode wrapper = State.JSON.createObjectNode();
        ArrayNode rewards = wrapper.putArray("rewards"), blocks = wrapper.putArray("rewardBlocks"), cards = wrapper.putArray("passportCards");
        int balance = 0;
        for (String restaurantId : restaurantIds) {
            rewards.addAll(s.where("rewards", "restaurantId", restaurantId));
            for (ObjectNode block : blocksAt(s, restaurantId)) {
                blocks.add(block);
                ObjectNode card = record(s, "passportCards", userId, "rewardBlockId", block.path("rewardBlockId").asText());
                if (card != null) cards.add(cardJson(card, block));
            }
            ObjectNode points = record(s, "balances", userId, "restaurantId", restaurantId);
            if (points != null) balance += points.path("points").asInt();
        }
        wrapper.put("currentBalance", balance);
        wrapper.putArray("redeemedMilestones");
        if (group) wrapper.putArray("currentTiers");
        ObjectNode answer = State.JSON.createObjectNode();
        answer.set("rewardWrapper", wrapper);
        return answer;
    }

    /** The restaurant's reward blocks (also a check's, as the check views show them). */
    static List<ObjectNode> blocksAt(State s, String restaurantId) {
        return s.where("rewardBlocks", "restaurantId", restaurantId);
    }

    /** The first record of key that belongs to the user and whose field equals value (as text), or null. */
    static ObjectNode record(State s, String key, String userId, String field, String value) {
        for (ObjectNode node : s.where(key, "userId", userId)) {
            if (node.path(field).asText().equals(value)) return node;
        }
        return null;
    }

    static int highestMilestone(JsonNode block) {
        int highest = 0;
        for (JsonNode milestone : block.path("rewardMilestones")) highest = Math.max(highest, milestone.path("numberOfItems").asInt());
        return highest;
    }

    /** A card as the app reads it: its items, waitingForReset (also once the highest milestone is reached) and its block. */
    static ObjectNode cardJson(ObjectNode card, JsonNode block) {
        int items = card.path("numberOfItems").asInt(), highest = highestMilestone(block);
        ObjectNode json = State.copy(card, "userId", "rewardBlockId");
        json.put("waitingForReset", card.path("waitingForReset").asBoolean() || highest > 0 && items >= highest);
        json.set("rewardBlock", block);
        return json;
    }

    static Object offers(Request q, State s) {
        ObjectNode answer = State.JSON.createObjectNode();
        ArrayNode offers = answer.putArray("userOffers");
        for (ObjectNode offer : s.where("userOffers", "userId", q.required("userId"))) {
            if (offer.path("restaurantGroupId").asText().equals(q.required("restaurantGroupId"))) {
                offers.add(State.copy(offer, "userId", "restaurantGroupId"));
            }
        }
        return answer;
    }

    /**
     * Redeems a restaurant's reward (its points off the user's balance there, and what that lacks off the
     * user's balances at the group's other restaurants: the call names no restaurant or group, and the
     * group's balance is their sum) or a passport milestone's reward (the card must hold its items); with a
     * ticketId the reward's POS discount goes on that open check. A refusal is the wrapper's errorMessage.
     */
    static Object redeem(Request q, State s, boolean atCounter, String ticketId) {
        String rewardId = q.required("rewardId"), userId = q.param("userId");
        ObjectNode reward = s.find("rewards", "rewardId", rewardId);
        JsonNode restaurantId = reward == null ? null : reward.path("restaurantId"), milestone = null, block = null;
        for (JsonNode b : s.list("rewardBlocks")) {
            for (JsonNode m : b.path("rewardMilestones")) {
                if (reward == null && m.path("reward").path("rewardId").asText().equals(rewardId)) {
                    reward = (ObjectNode) m.path("reward");
                    milestone = m;
                    block = b;
                    restaurantId = b.path("restaurantId");
                }
            }
        }
        if (reward == null) return refused("This reward is no longer available.");
        if (userId == null || s.find("users", "userId", userId) == null) return refused("Please log in to redeem rewards.");
        if (atCounter && !reward.path("isCounterAutoRedeem").asBoolean()) return refused("This reward cannot be redeemed at the counter.");

        int points = reward.path("points").asInt(), available = 0;
        ObjectNode restaurant = s.find("restaurants", "id", restaurantId.asText());
        List<String> restaurantIds = restaurant == null ? new ArrayList<String>() : restaurantIds(s, restaurant.path("restaurantGroupId").asText());
        restaurantIds.remove(restaurantId.asText());
        restaurantIds.add(0, restaurantId.asText());
        List<ObjectNode> balances = new ArrayList<>();
        for (String id : restaurantIds) {
            ObjectNode balance = record(s, "balances", userId, "restaurantId", id);
            if (balance != null) {
                balances.add(balance);
                available += balance.path("points").asInt();
            }
        }
        if (available < points) return refused("You do not have enough points to redeem this reward.");
        if (block != null) {
            ObjectNode card = record(s, "passportCards", userId, "rewardBlockId", block.path("rewardBlockId").asText());
            if (card == null || card.path("numberOfItems").asInt() < milestone.path("numberOfItems").asInt()) {
                return refused("You have not finished this passport yet.");
            }
        }
        ObjectNode redemption = State.JSON.createObjectNode().put("userId", userId);
        if (ticketId != null) {
            ObjectNode ticket = s.find("tickets", "ticketId", ticketId);
            if (!reward.path("posDiscount").isObject()) return refused("This reward is not a check discount.");
            if (ticket == null || !ticket.path("isOpen").asBoolean()) return refused("That check is not open.");
            if (!ticket.path("posDiscountId").asText().isEmpty()) return refused("That check already has a discount.");
            ticket.put("posDiscountId", reward.path("posDiscount").path("resourceId").asText());
            ticket.withArray("rewards").add(State.copy(reward, "restaurantId"));
            OrderRoutes.price(s, ticket);
            redemption.set("ticketId", ticket.path("ticketId"));
        }
        for (ObjectNode b : balances) {
            int taken = Math.min(points, b.path("points").asInt());
            b.put("points", b.path("points").asInt() - taken);
            points -= taken;
        }
        redemption.set("restaurantId", restaurantId);
        redemption.set("reward", State.copy(reward, "restaurantId"));
        redemption.put("redemptionDate", System.currentTimeMillis());
        s.list("rewardRedemptions").add(redemption);

        ObjectNode answer = State.JSON.createObjectNode();
        answer.putObject("rewardRedemptionWrapper").putObject("rewardRedemption").set("redemption", State.copy(redemption, "userId", "restaurantId", "ticketId"));
        return answer;
    }

    static ObjectNode refused(String message) {
        ObjectNode answer = State.JSON.createObjectNode();
        answer.putObject("rewardRedemptionWrapper").set("errorMessage", ApiException.error(message));
        return answer;
    }

    /** The user's card for the block, created empty when the user has none yet. */
    static Object card(Request q, State s) {
        String userId = q.required("userId");
        ObjectNode block = s.find("rewardBlocks", "rewardBlockId", q.required("rewardBlockId"));
        ObjectNode answer = State.JSON.createObjectNode();
        if (block == null || s.find("users", "userId", userId) == null) {
            answer.set("error", ApiException.error(block == null ? "This passport is no longer available." : "Please log in to see your passport."));
            return answer;
        }
        answer.set("passportCard", cardJson(cardFor(s, userId, block), block));
        return answer;
    }

    /** The user's card record for the block, created empty when the user has none yet. */
    static ObjectNode cardFor(State s, String userId, JsonNode block) {
        ObjectNode card = record(s, "passportCards", userId, "rewardBlockId", block.path("rewardBlockId").asText());
        if (card == null) {
            card = s.list("passportCards").addObject().put("userId", userId).put("rewardBlockId", block.path("rewardBlockId").asInt())
                    .put("numberOfItems", 0).put("waitingForReset", false);
        }
        return card;
    }

    /** Empties the user's finished card for the block. */
    static Object reset(Request q, State s) {
        ObjectNode block = s.find("rewardBlocks", "rewardBlockId", q.required("rewardBlockId"));
        ObjectNode card = block == null ? null : record(s, "passportCards", q.required("userId"), "rewardBlockId", block.path("rewardBlockId").asText());
        if (card == null || !cardJson(card, block).path("waitingForReset").asBoolean()) throw new ApiException(400, "This passport is not finished yet.");
        card.put("numberOfItems", 0).put("waitingForReset", false);
        ObjectNode answer = State.JSON.createObjectNode();
        answer.set("passportCard", cardJson(card, block));
        return answer;
    }
}
