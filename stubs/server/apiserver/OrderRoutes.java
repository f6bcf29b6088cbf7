// Part of the API server stand-in: ordering. A POS menu's items; a cart priced and stored as a ticket
// under "tickets" (create); paying it by a saved card's token, in cash later, or as a take-out-later
// order; the user's saved cards.
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class OrderRoutes {

    static void register(ApiServer server) {
        server.on("/posMenuMobileAPI/getMenuItemsForPOSMenu", OrderRoutes::menuItems);
        server.on("/ticketMobileAPI/create", OrderRoutes::create);
        server.on("/ticketMobileAPI/submitTokenizedPaymentForTicket", OrderRoutes::submitPayment);
        server.on("/ticketMobileAPI/placeTakeOutLater", OrderRoutes::placeTakeOutLater);
        server.on("/userMobileAPI/getCreditCardsForUser", OrderRoutes::creditCards);
    }

    /** The menu's item groups (those naming the menu in "menuNames"), each with its items: {menuItemGroups:[{..., menuItems}]}. */
    static Object menuItems(Request q, State s) {
        ObjectNode menu = s.require("posMenus", "id", q.required("posMenuId"));
        ObjectNode answer = State.JSON.createObjectNode();
        ArrayNode groups = answer.putArray("menuItemGroups");
        for (JsonNode group : s.list("menuItemGroups")) {
            if (!onMenu(group, menu)) continue;
            ObjectNode out = State.copy(group, "menuNames");
            groups.add(out);
            ArrayNode items = out.putArray("menuItems");
            for (ObjectNode item : s.where("menuItems", "menuItemGroupId", group.path("menuItemGroupId"))) items.add(menuItem(s, item));
        }
        return answer;
    }

    static boolean onMenu(JsonNode group, JsonNode menu) {
        for (JsonNode name : group.path("menuNames")) if (name.asText().equals(menu.path("name").asText())) return true;
        return false;
    }

    /** An item as the app reads it (CGMenuItem): its modifier groups in full, without the server-only fields. */
    static ObjectNode menuItem(State s, JsonNode item) {
        ObjectNode out = State.copy(item, "menuItemGroupId", "modifierGroupIds");
        out.putArray("modifierGroups").addAll(modifierGroups(s, item));
        return out;
    }

    static List<JsonNode> modifierGroups(State s, JsonNode item) {
        List<JsonNode> groups = new ArrayList<>();
        for (JsonNode id : item.path("modifierGroupIds")) groups.add(s.require("modifierGroups", "resourceId", id.asText()).deepCopy());
        return groups;
    }

    /**
     * Prices a ticket (Ticket JSON) from the server's menu data and sets its subTotal, tax and total (cents):
     * each item's price plus its modifiers' prices, times its quantity; less the POS discount named by
     * posDiscountId ("dollar": value in cents; "percent": value in hundredths of a percent, 1000 = 10 %),
     * floored at 0 (subTotal is after the discount, and is what the check's spend loyalty counts: loyaltyTotal);
     * tax at the restaurant's taxRate (a percent), to the cent.
     * 400 for an item, modifier or discount the server doesn't have, or a required choice left out.
     */
    public static ObjectNode price(State s, ObjectNode ticket) {
        long sum = 0;
        for (JsonNode ticketItem : ticket.path("ticketItems")) {
            String name = ticketItem.path("menuItem").path("name").asText();
            ObjectNode item = s.find("menuItems", "menuItemId", ticketItem.path("menuItem").path("menuItemId").asText());
            if (item == null) throw new ApiException(400, name + " is no longer available.");
            List<JsonNode> groups = modifierGroups(s, item);
            Set<String> groupsChosen = new HashSet<>();
            long line = item.path("price").asLong();
            for (JsonNode chosen : ticketItem.path("modifiers")) {
                JsonNode found = null;
                for (JsonNode group : groups) {
                    for (JsonNode modifier : group.path("modifiers")) {
                        if (modifier.path("resourceId").asText().equals(chosen.path("menuModifier").path("resourceId").asText())) {
                            found = modifier;
                            groupsChosen.add(group.path("resourceId").asText());
                        }
                    }
                }
                if (found == null) throw new ApiException(400, chosen.path("menuModifier").path("name").asText() + " is no longer available for " + name + ".");
                line += found.path("price").asLong();
            }
            for (JsonNode group : groups) {
                if (group.path("required").asBoolean() && !groupsChosen.contains(group.path("resourceId").asText())) {
                    throw new ApiException(400, "Please select " + group.path("name").asText() + " for " + name + ".");
                }
            }
            sum += line * ticketItem.path("quantity").asInt(1);
        }

        long discount = 0;
        String discountId = ticket.path("posDiscountId").textValue();
        if (discountId != null) {
            JsonNode posDiscount = posDiscount(s, discountId);
            if (posDiscount == null) throw new ApiException(400, "That discount is no longer available.");
            double value = posDiscount.path("value").asDouble();
            discount = Math.round(posDiscount.path("type").asText().equals("percent") ? sum * value / 10000 : value);
        }
        long subTotal = Math.max(0, sum - discount);
        double taxRate = s.require("restaurants", "id", ticket.path("restaurantId").asText()).path("taxRate").asDouble();
        long tax = Math.round(subTotal * taxRate / 100);
        return ticket.put("subTotal", (double) subTotal).put("loyaltyTotal", subTotal).put("tax", (double) tax).put("total", (double) (subTotal + tax));
    }

    /** The POS discount with that resourceId: a menu's active reward discount or a reward's. */
    static JsonNode posDiscount(State s, String resourceId) {
        List<JsonNode> rewards = new ArrayList<>();
        for (JsonNode menu : s.list("posMenus")) rewards.add(menu.path("activeRewardDiscount"));
        for (JsonNode reward : s.list("rewards")) rewards.add(reward);
        for (JsonNode reward : rewards) {
            if (reward.path("posDiscount").path("resourceId").asText().equals(resourceId)) return reward.path("posDiscount");
        }
        return null;
    }

    /**
     * POST TicketWrapper {ticket, cashTicket}: checks the login (401), the menu and its items, prices the
     * ticket and stores it; with cashTicket "true" the order is placed to be paid later (an open check),
     * else it waits for payment. Answers {ticket}.
     */
    static Object create(Request q, State s) {
        JsonNode body = q.json();
        if (!body.path("ticket").isObject()) throw new ApiException(400, "Missing ticket");
        ObjectNode ticket = State.copy(body.path("ticket"), "password", "ticketId");
        JsonNode user = s.find("users", "userId", ticket.path("userId").asText());
        if (user == null || !user.path("password").asText().equals(body.path("ticket").path("password").asText())) {
            throw new ApiException(401, "Please log in again to place your order.");
        }
        ObjectNode restaurant = s.require("restaurants", "id", ticket.path("restaurantId").asText());
        ObjectNode menu = s.require("posMenus", "id", ticket.path("menuId").asText());
        if (!menu.path("restaurantId").asText().equals(restaurant.path("id").asText())) throw new ApiException(400, "That menu is not offered here.");
        if (ticket.path("ticketItems").size() == 0) throw new ApiException(400, "There are no items in your cart.");
        for (JsonNode ticketItem : ticket.path("ticketItems")) {
            ObjectNode item = s.find("menuItems", "menuItemId", ticketItem.path("menuItem").path("menuItemId").asText());
            JsonNode group = item == null ? null : s.find("menuItemGroups", "menuItemGroupId", item.path("menuItemGroupId").asText());
            if (group == null || !onMenu(group, menu)) {
                throw new ApiException(400, ticketItem.path("menuItem").path("name").asText() + " is not on the " + menu.path("name").asText() + " menu.");
            }
            ((ObjectNode) ticketItem).set("menuItem", menuItem(s, item));
        }
        price(s, ticket);

        int ticketId = s.nextId("tickets", "ticketId");
        boolean cash = "true".equals(body.path("cashTicket").asText());
        ticket.put("ticketId", ticketId).put("checkNumber", String.valueOf(1000 + ticketId)).put("isOpen", cash);
        ticket.putObject("ticketStatus").put("name", cash ? "OPEN" : "PENDING");
        ticket.set("restaurant", State.copy(restaurant, "restaurantGroupId"));
        ticket.putArray("users").add(State.copy(user, "password", "userCreditCards"));
        ticket.putArray("rewardBlocks");
        s.list("tickets").add(ticket);
        return answer(ticket);
    }

    /** Query ticketId, token, tip, ticketTotal: charges the waiting ticket to a saved card and closes it. */
    static Object submitPayment(Request q, State s) {
        ObjectNode ticket = s.require("tickets", "ticketId", q.required("ticketId"));
        charge(s, ticket, q, false);
        ticket.put("isOpen", false).putObject("ticketStatus").put("name", "CLOSEDUNCLAIMED");
        return answer(ticket);
    }

    /**
     * Query ticketId, ticketTotal, tip, takeOutDate ("yyyy-MM-dd HH:mm:ss Z") and cashTicket=true or a token:
     * schedules the waiting ticket for pickup then, when its menu takes future orders and is open at that time.
     */
    static Object placeTakeOutLater(Request q, State s) {
        ObjectNode ticket = s.require("tickets", "ticketId", q.required("ticketId"));
        Date takeOutDate;
        try {
            takeOutDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").parse(q.required("takeOutDate"));
        } catch (ParseException e) {
            throw new ApiException(400, "Not a date: takeOutDate");
        }
        if (takeOutDate.before(new Date())) throw new ApiException(400, "Please choose a pickup time later than now.");
        ObjectNode menu = s.require("posMenus", "id", ticket.path("menuId").asText());
        Calendar time = Calendar.getInstance();
        time.setTime(takeOutDate);
        if (!menu.path("allowsFutureTakeoutOrders").asBoolean() || !RestaurantRoutes.isOpen(menu.path("menuHours"), time)) {
            throw new ApiException(400, "Orders cannot be placed to be ready on the date and time you selected.");
        }
        charge(s, ticket, q, q.flag("cashTicket"));
        ticket.put("takeOutDate", takeOutDate.getTime()).put("isOpen", false).putObject("ticketStatus").put("name", "SCHEDULED");
        return answer(ticket);
    }

    /** Records the payment of a waiting ticket: its total must be the one the app shows, a card's token one of the user's. */
    static void charge(State s, ObjectNode ticket, Request q, boolean cash) {
        if (!ticket.path("ticketStatus").path("name").asText().equals("PENDING")) throw new ApiException(409, "This order has already been placed.");
        Integer ticketTotal = q.intParam("ticketTotal"), tip = q.intParam("tip");
        if (ticketTotal == null || ticketTotal != ticket.path("total").asInt()) {
            throw new ApiException(409, "Your order total has changed. Please go back to your cart and place the order again.");
        }
        ObjectNode payment = State.JSON.createObjectNode().put("tip", tip == null ? 0 : tip).put("cash", cash);
        if (!cash) {
            String token = q.required("token");
            boolean known = false;
            for (JsonNode card : s.require("users", "userId", ticket.path("userId").asText()).path("userCreditCards")) {
                known |= card.path("token").asText().equals(token);
            }
            if (!known) throw new ApiException(402, "Your card could not be charged. Please choose another card.");
            payment.put("token", token).put("amount", ticketTotal + payment.path("tip").asInt());
        }
        ticket.set("payment", payment);
    }

    static ObjectNode answer(ObjectNode ticket) {
        ObjectNode answer = State.JSON.createObjectNode();
        answer.set("ticket", State.copy(ticket, "checkNumber", "payment", "takeOutDate"));
        return answer;
    }

    /** Query userId: {userCreditCards:[...]} the user's saved cards. */
    static Object creditCards(Request q, State s) {
        ObjectNode answer = State.JSON.createObjectNode();
        ArrayNode cards = answer.putArray("userCreditCards");
        for (JsonNode card : s.require("users", "userId", q.required("userId")).path("userCreditCards")) cards.add(card.deepCopy());
        return answer;
    }
}
