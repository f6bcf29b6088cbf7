// Part of the API server stand-in: the group's beacons and the reward check-in a beacon triggers.
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class BeaconRoutes {
    static void register(ApiServer server) {
        server.on("/rewardCheckInMobileAPI/getBeacons", BeaconRoutes::beacons);
        server.on("/rewardCheckInMobileAPI/saveRewardCheckIn", BeaconRoutes::saveCheckIn);
    }

    /** The beacons placed in the group's restaurants. */
    static Object beacons(Request request, State state) {
        String groupId = request.required("groupId");
        ObjectNode answer = State.JSON.createObjectNode();
        ArrayNode beacons = answer.putArray("beacons");
        for (JsonNode beacon : state.list("beacons")) {
            if (restaurantInGroup(state, beacon, groupId) != null) beacons.add(beacon);
        }
        return answer;
    }

    /** Records the user's check-in at the beacon's restaurant and adds its check-in points to the user's balance there. */
    static Object saveCheckIn(Request request, State state) {
        String groupId = request.required("groupId"), userId = request.required("userId");
        String uuid = request.required("uuid"), major = request.required("majorValue"), minor = request.required("minorValue");
        state.require("users", "userId", userId);
        for (ObjectNode beacon : state.where("beacons", "minorValue", minor)) {
            ObjectNode restaurant = restaurantInGroup(state, beacon, groupId);
            if (restaurant == null || !beacon.path("uuid").asText().equalsIgnoreCase(uuid) || !beacon.path("majorValue").asText().equals(major)) {
                continue;
            }
            int restaurantId = restaurant.path("id").asInt(), points = restaurant.path("checkInPoints").asInt();
            int checkInId = state.nextId("checkIns", "checkInId");
            state.list("checkIns").addObject().put("checkInId", checkInId).put("userId", userId).put("restaurantId", restaurantId)
                    .put("beaconId", beacon.path("beaconId").asInt()).put("points", points).put("checkInDate", System.currentTimeMillis());
            ObjectNode balance = null;
            for (ObjectNode b : state.where("balances", "userId", userId)) {
                if (b.path("restaurantId").asInt() == restaurantId) balance = b;
            }
            if (balance == null) {
                balance = state.list("balances").addObject().put("userId", userId).put("restaurantId", restaurantId).put("points", 0);
            }
            balance.put("points", balance.path("points").asInt() + points);
            ObjectNode answer = State.JSON.createObjectNode();
            answer.set("restaurant", State.copy(restaurant));
            return answer;
        }
        throw new ApiException(404, "Unknown beacon");
    }

    /** The beacon's restaurant when it belongs to the group, else null. */
    private static ObjectNode restaurantInGroup(State state, JsonNode beacon, String groupId) {
        ObjectNode restaurant = state.find("restaurants", "id", beacon.path("restaurantId"));
        return restaurant != null && restaurant.path("restaurantGroupId").asText().equals(groupId) ? restaurant : null;
    }
}
