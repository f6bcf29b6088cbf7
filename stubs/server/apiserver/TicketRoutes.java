// Part of the API server stand-in: checks at the table (view, POS copy, connect, leave, pay, history,
// passport claims) over the "tickets" records, and the restaurants' "servers".
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class TicketRoutes {
    /** Fields of a ticket record the app never sees. */
    static final String[] SERVER_ONLY = {"checkNumber", "serverId", "openedTime", "payment"};
    static final int TIME_WINDOW_MINUTES = 60;

    static void register(ApiServer server) {
        server.on("/ticketMobileAPI/getTicketByTicketId", TicketRoutes::ticket);
        server.on("/ticketMobileAPI/getTicketByTicketIdFromPOS", TicketRoutes::fromPOS);
        server.on("/ticketMobileAPI/getCurrentTicketForUser", TicketRoutes::current);
        server.on("/ticketMobileAPI/getTicketsForUserForRestaurant", TicketRoutes::history);
        server.on("/ticketMobileAPI/removeUserFromTicket", TicketRoutes::remove);
        server.on("/ticketMobileAPI/connectUserToTicket", TicketRoutes::connect);
        server.on("/ticketMobileAPI/claimPassportItemsForTicket", TicketRoutes::claim);
        server.on("/ticketMobileAPI/onlySubmitTokenizedPaymentForTicket", TicketRoutes::pay);
        server.on("/serverMobileAPI/getServersForRestaurant", TicketRoutes::servers);
    }

    static ObjectNode record(Request q, State s) {
        ObjectNode ticket = s.find("tickets", "ticketId", q.required("ticketId"));
        if (ticket == null) throw new ApiException(404, "This ticket was not found.");
        return ticket;
    }

    /** The ticket as the app reads it: its restaurant and the restaurant's reward blocks filled in, lists present, server-only fields dropped. */
    static ObjectNode view(State s, ObjectNode ticket) {
        ObjectNode view = State.copy(ticket, SERVER_ONLY);
        view.set("restaurant", State.copy(s.require("restaurants", "id", ticket.path("restaurantId").asText())));
        for (String list : new String[]{"ticketItems", "users"}) view.withArray(list);
        view.putArray("rewardBlocks").addAll(RewardRoutes.blocksAt(s, ticket.path("restaurantId").asText()));
        return view;
    }

    /** {ticketReturn {ticket, currentBalance, passportCards}}: the user's balance at the check's restaurant and cards of its passport blocks. */
    static ObjectNode ticketReturn(State s, ObjectNode ticket, String userId) {
        ObjectNode answer = State.JSON.createObjectNode(), ticketReturn = answer.putObject("ticketReturn");
        ObjectNode view = view(s, ticket);
        ticketReturn.set("ticket", view);
        ObjectNode balance = RewardRoutes.record(s, "balances", userId, "restaurantId", ticket.path("restaurantId").asText());
        ticketReturn.put("currentBalance", balance == null ? 0 : balance.path("points").asInt());
        ArrayNode cards = ticketReturn.putArray("passportCards");
        for (JsonNode block : view.path("rewardBlocks")) {
            ObjectNode card = RewardRoutes.record(s, "passportCards", userId, "rewardBlockId", block.path("rewardBlockId").asText());
            if (card != null) cards.add(RewardRoutes.cardJson(card, block));
        }
        return answer;
    }

    static boolean hasUser(JsonNode ticket, String userId) {
        for (JsonNode user : ticket.path("users")) if (user.path("userId").asText().equals(userId)) return true;
        return false;
    }

    static Object ticket(Request q, State s) {
        return ticketReturn(s, record(q, s), q.param("userId"));
    }

    /** The POS's copy: the check re-priced from its items and discount as they are now. */
    static Object fromPOS(Request q, State s) {
        ObjectNode ticket = record(q, s);
        OrderRoutes.price(s, ticket);
        return ticketReturn(s, ticket, null);
    }

    /** The user's open check in the group, else one closed but not yet awarded; else a null ticket. */
    static Object current(Request q, State s) {
        String userId = q.required("userId"), groupId = q.required("groupId");
        ObjectNode found = null;
        for (JsonNode node : s.list("tickets")) {
            ObjectNode ticket = (ObjectNode) node;
            ObjectNode restaurant = s.find("restaurants", "id", ticket.path("restaurantId").asText());
            if (restaurant == null || !restaurant.path("restaurantGroupId").asText().equals(groupId) || !hasUser(ticket, userId)) continue;
            if (ticket.path("isOpen").asBoolean()) return ticketReturn(s, ticket, userId);
            if (found == null && ticket.path("ticketStatus").path("name").asText().equals("CLOSEDUNCLAIMED")) found = ticket;
        }
        if (found != null) return ticketReturn(s, found, userId);
        ObjectNode answer = State.JSON.createObjectNode();
        answer.putObject("ticketReturn").putNull("ticket");
        return answer;
    }

    /** The user's checks at the restaurant, newest first. */
    static Object history(Request q, State s) {
        String userId = q.required("userId");
        List<ObjectNode> tickets = new ArrayList<>();
        for (ObjectNode ticket : s.where("tickets", "restaurantId", q.required("restaurantId"))) {
            if (hasUser(ticket, userId)) tickets.add(0, view(s, ticket));
        }
        ObjectNode answer = State.JSON.createObjectNode();
        answer.putArray("tickets").addAll(tickets);
        return answer;
    }

    static Object remove(Request q, State s) {
        ObjectNode ticket = record(q, s);
        String userId = q.required("userId");
        for (Iterator<JsonNode> users = ticket.withArray("users").elements(); users.hasNext(); ) {
            if (users.next().path("userId").asText().equals(userId)) users.remove();
        }
        ObjectNode answer = State.JSON.createObjectNode();
        answer.set("ticket", view(s, ticket));
        return answer;
    }

    /** Finds the open check by its number at the restaurant (and its server and the time seated when the restaurant asks) and adds the user. */
    static Object connect(Request q, State s) {
        ObjectNode user = s.require("users", "userId", q.required("userId"));
        ObjectNode restaurant = s.require("restaurants", "id", q.required("restaurantId"));
        String checkNumber = q.param("checkNumber"), serverId = q.param("serverId"), time = q.param("checkTime");
        boolean needServer = restaurant.path("requireServerForManualChecks").asBoolean();
        boolean needTime = restaurant.path("requireTimeForManualChecks").asBoolean();
        if (checkNumber == null || checkNumber.trim().isEmpty()) throw new ApiException(400, "Please enter your check number.");
        if (needServer && (serverId == null || serverId.isEmpty())) throw new ApiException(400, "Please choose your server.");
        if (needTime && (time == null || !time.matches("\\d{1,2}:\\d{2}"))) throw new ApiException(400, "Please enter the time you were seated.");
        for (ObjectNode ticket : s.where("tickets", "restaurantId", restaurant.path("id").asText())) {
            if (!ticket.path("isOpen").asBoolean() || !ticket.path("checkNumber").asText().equals(checkNumber.trim())) continue;
            if (needServer && !ticket.path("serverId").asText().equals(serverId)) continue;
            if (needTime && Math.abs(minutes(ticket.path("openedTime").asText("0:00")) - minutes(time)) > TIME_WINDOW_MINUTES) continue;
            if (!hasUser(ticket, user.path("userId").asText())) ticket.withArray("users").add(onCheck(user));
            return ticketReturn(s, ticket, user.path("userId").asText());
        }
        throw new ApiException(404, "No open check with that number was found. Please check the number and try again.");
    }

    static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    static ObjectNode onCheck(JsonNode user) {
        ObjectNode node = State.JSON.createObjectNode();
        for (String field : new String[]{"userId", "username", "firstname", "lastname"}) node.set(field, user.path(field));
        return node;
    }

    /** Marks the check's unclaimed items of a passport block as the user's and adds their count to the user's card for it. */
    static Object claim(Request q, State s) {
        ObjectNode ticket = record(q, s);
        ObjectNode user = s.require("users", "userId", q.required("userId"));
        String blockId = q.required("rewardBlockId");
        JsonNode block = null;
        for (JsonNode b : RewardRoutes.blocksAt(s, ticket.path("restaurantId").asText())) if (b.path("rewardBlockId").asText().equals(blockId)) block = b;
        if (block == null || !block.path("rewardBlockType").asText().equals("PASSPORTLOYALTY")) {
            throw new ApiException(404, "This passport is not on this check.");
        }
        int claimed = 0;
        for (JsonNode node : ticket.path("ticketItems")) {
            ObjectNode item = (ObjectNode) node;
            if (!item.path("milestoneClaimedUser").isNull() && !item.path("milestoneClaimedUser").isMissingNode()) continue;
            int matches = 0;
            if (item.path("menuItemGroupId").asInt() > 0) {
                for (JsonNode group : block.path("menuItemGroups")) if (group.path("menuItemGroupId").asInt() == item.path("menuItemGroupId").asInt()) matches++;
            } else {
                for (JsonNode menuItem : block.path("menuItems")) if (menuItem.path("menuItemId").asInt() == item.path("menuItem").path("menuItemId").asInt()) matches++;
            }
            if (matches > 0) {
                item.set("milestoneClaimedUser", onCheck(user));
                claimed += matches;
            }
        }
        if (claimed == 0) throw new ApiException(400, "There are no items on this check to claim.");
        ObjectNode card = RewardRoutes.cardFor(s, user.path("userId").asText(), block);
        card.put("numberOfItems", card.path("numberOfItems").asInt() + claimed);
        return ticketReturn(s, ticket, user.path("userId").asText());
    }

    /** Pays the whole check with a saved card: the total must be the check's current one; the check closes. */
    static Object pay(Request q, State s) {
        ObjectNode ticket = record(q, s);
        String token = q.required("token");
        Integer tip = q.intParam("tip"), ticketTotal = q.intParam("ticketTotal");
        if (!ticket.path("isOpen").asBoolean()) throw new ApiException(400, "This check is already closed.");
        ObjectNode payer = null;
        for (JsonNode user : s.list("users")) {
            for (JsonNode card : user.path("userCreditCards")) if (card.path("token").asText().equals(token)) payer = (ObjectNode) user;
        }
        if (payer == null) throw new ApiException(400, "This card could not be found. Please choose another card.");
        OrderRoutes.price(s, ticket);
        if (ticketTotal == null || ticketTotal != ticket.path("total").asInt()) {
            throw new ApiException(409, "The check total has changed. Please review your check and pay again.");
        }
        int tipCents = tip == null ? 0 : tip;
        ticket.put("isOpen", false).putObject("ticketStatus").put("name", "CLOSEDUNCLAIMED");
        ticket.putObject("payment").put("userId", payer.path("userId").asText()).put("token", token)
                .put("tip", tipCents).put("amount", ticketTotal + tipCents);
        ObjectNode answer = State.JSON.createObjectNode();
        answer.set("ticket", view(s, ticket));
        return answer;
    }

    /** The restaurant's servers; with showOnlyPOS those the POS knows. */
    static Object servers(Request q, State s) {
        boolean onlyPOS = q.flag("showOnlyPOS");
        ObjectNode answer = State.JSON.createObjectNode();
        ArrayNode servers = answer.putArray("servers");
        for (ObjectNode server : s.where("servers", "restaurantId", q.required("restaurantId"))) {
            if (!onlyPOS || server.path("fromPOS").asBoolean()) servers.add(State.copy(server, "restaurantId", "fromPOS"));
        }
        return answer;
    }
}
