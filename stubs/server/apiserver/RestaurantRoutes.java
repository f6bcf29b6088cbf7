// Part of the API server stand-in: the group's restaurants (paged, nearest first) and their POS menus.
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

final class RestaurantRoutes {
    static final int PAGE = 20, RESTAURANTS = 25;
    static final double EARTH_MILES = 3958.8;

    static void register(ApiServer server) {
        server.onLoad(RestaurantRoutes::addBranches);
        server.on("/mobile/native/restaurants", RestaurantRoutes::restaurants);
        server.on("/posMenuMobileAPI/getPOSMenusForRestaurant", RestaurantRoutes::posMenus);
    }

    /** Fills the group up to RESTAURANTS with copies of the hand-written ones and their menus, spread around town. */
    static void addBranches(State state) {
        ArrayNode restaurants = state.list("restaurants");
        int templates = restaurants.size();
        for (int id = state.nextId("restaurants", "id"); id <= RESTAURANTS; id++) {
            JsonNode template = restaurants.get(id % templates);
            ObjectNode branch = State.copy(template);
            branch.put("id", id).put("name", template.path("name").asText() + " #" + id)
                    .put("address1", (100 + 37 * id) + " Burnet Rd")
                    .put("latitude", template.path("latitude").asDouble() + 0.011 * id * Math.cos(id))
                    .put("longitude", template.path("longitude").asDouble() + 0.011 * id * Math.sin(id));
            restaurants.add(branch);
            for (ObjectNode menu : state.where("posMenus", "restaurantId", template.path("id"))) {
                state.list("posMenus").add(State.copy(menu).put("id", state.nextId("posMenus", "id")).put("restaurantId", id));
            }
        }
    }

    /** The group's restaurants, nearest first when lat/long are given, a page of PAGE from offset. */
    static Object restaurants(Request request, State state) {
        List<ObjectNode> group = new ArrayList<>();
        for (ObjectNode restaurant : state.where("restaurants", "restaurantGroupId", request.required("groupId"))) {
            group.add(State.copy(restaurant));
        }
        Double lat = request.doubleParam("lat"), lng = request.doubleParam("long");
        if (lat != null && lng != null) {
            for (ObjectNode restaurant : group) {
                restaurant.put("distance", miles(lat, lng, restaurant.path("latitude").asDouble(), restaurant.path("longitude").asDouble()));
            }
            group.sort(Comparator.comparingDouble(r -> r.path("distance").asDouble()));
        }
        Integer offset = request.intParam("offset");
        int from = Math.min(group.size(), Math.max(0, offset == null ? 0 : offset));
        ObjectNode page = State.JSON.createObjectNode();
        page.putArray("restaurants").addAll(group.subList(from, Math.min(group.size(), from + PAGE)));
        if (request.flag("withCount")) page.put("totalCount", group.size());
        ObjectNode answer = State.JSON.createObjectNode();
        answer.set("restaurantReturn", page);
        return answer;
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_MILES * Math.asin(Math.sqrt(a));
    }

    /** The restaurant's POS menus, each with menuCurrentlyAvailable for the time now. */
    static Object posMenus(Request request, State state) {
        String restaurantId = request.required("restaurantId");
        state.require("restaurants", "id", restaurantId);
        Calendar now = Calendar.getInstance();
        ObjectNode answer = State.JSON.createObjectNode();
        ArrayNode menus = answer.putArray("posMenus");
        for (ObjectNode menu : state.where("posMenus", "restaurantId", restaurantId)) {
            menus.add(State.copy(menu).put("menuCurrentlyAvailable", isOpen(menu.path("menuHours"), now)));
        }
        return answer;
    }

    /**
     * Whether one of the hours (dayOfWeek as Calendar's, start inclusive, end exclusive) holds the time;
     * an end at or before the start runs past midnight into the next day.
     */
    static boolean isOpen(JsonNode hours, Calendar time) {
        int day = time.get(Calendar.DAY_OF_WEEK), minute = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
        for (JsonNode hour : hours) {
            int start = hour.path("startHour").asInt() * 60 + hour.path("startMinute").asInt();
            int end = hour.path("endHour").asInt() * 60 + hour.path("endMinute").asInt();
            int dayOfWeek = hour.path("dayOfWeek").asInt();
            if (end > start ? dayOfWeek == day && minute >= start && minute < end
                    : dayOfWeek == day && minute >= start || dayOfWeek % 7 + 1 == day && minute < end) {
                return true;
            }
        }
        return false;
    }
}
