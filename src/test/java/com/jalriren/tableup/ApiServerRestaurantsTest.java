package com.jalriren.tableup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stand-in server's rules the restaurant and menu screens rest on: paging, distance order, menu hours. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerRestaurantsTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    private JsonNode get(UriComponentsBuilder builder) {
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        return restTemplate.getForObject(builder.build().toUriString(), JsonNode.class);
    }

    private UriComponentsBuilder url(String path) {
        return UriComponentsBuilder.fromUriString(RuntimeEnvironment.getApplication().getString(R.string.api_url_base)
                + RuntimeEnvironment.getApplication().getString(R.string.api_url_prefix) + path);
    }

    private JsonNode restaurants(int offset, Double lat, Double lng) {
        UriComponentsBuilder builder = url("/mobile/native/restaurants").queryParam("offset", offset).queryParam("reduced", true)
                .queryParam("waitListOnly", true).queryParam("groupId", "1").queryParam("withCount", true);
        if (lat != null) builder.queryParam("lat", lat).queryParam("long", lng);
        return get(builder).get("restaurantReturn");
    }

    @Test
    public void pagesRestaurantsNearestFirst() {
        JsonNode first = restaurants(0, null, null);
        assertEquals(25, first.get("totalCount").asInt());
        assertEquals(20, first.get("restaurants").size());
        assertEquals(1, first.get("restaurants").get(0).get("id").asInt());
        assertTrue(first.get("restaurants").get(0).path("distance").isMissingNode());

        // Standing at restaurant 3: it comes first at distance 0, the rest by rising distance; the last page holds 5.
        JsonNode near = restaurants(0, 30.4021, -97.7253), rest = restaurants(20, 30.4021, -97.7253);
        assertEquals(3, near.get("restaurants").get(0).get("id").asInt());
        assertEquals(0.0, near.get("restaurants").get(0).get("distance").asDouble(), 1e-6);
        assertEquals(5, rest.get("restaurants").size());
        double previous = 0;
        for (JsonNode page : new JsonNode[] {near, rest}) {
            for (JsonNode restaurant : page.get("restaurants")) {
                assertTrue(restaurant.get("distance").asDouble() >= previous);
                previous = restaurant.get("distance").asDouble();
                if (restaurant.get("id").asInt() == 1) assertEquals(9.40, previous, 0.01);
            }
        }
    }

    @Test
    public void menusAreAvailableInTheirHours() {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_WEEK), hour = now.get(Calendar.HOUR_OF_DAY);
        ObjectNode lunch = api.server.state().find("posMenus", "id", 1), dinner = api.server.state().find("posMenus", "id", 2);
        lunch.putArray("menuHours").addObject().put("dayOfWeek", today).put("startHour", hour).put("startMinute", 0)
                .put("endHour", hour + 1).put("endMinute", 0);
        dinner.putArray("menuHours").addObject().put("dayOfWeek", (today + 1) % 7 + 1).put("startHour", 0).put("startMinute", 0)
                .put("endHour", 24).put("endMinute", 0);

        JsonNode menus = get(url("/posMenuMobileAPI/getPOSMenusForRestaurant").queryParam("restaurantId", 1)).get("posMenus");
        assertEquals(2, menus.size());
        assertTrue(menus.get(0).get("menuCurrentlyAvailable").asBoolean());
        assertFalse(menus.get(1).get("menuCurrentlyAvailable").asBoolean());
    }
}
