/*
 * Checks model and settings behaviour without a server. It covers the order of a ticket's cart
 * rows and the removal of an item by copy, the current user and ticket surviving a process restart
 * until log-off, and the options loaded by ApplicationSettings. copy serializes and deserializes
 * an object, as passing it through an Intent extra would, so removal is tested against an equal
 * but distinct object.
 */
package com.jalriren.tableup;

import android.content.Context;
import android.content.ContextWrapper;

import com.jalriren.tableup.models.AppOption;
import com.jalriren.tableup.models.CGMenuItem;
import com.jalriren.tableup.models.Reward;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.TicketItem;
import com.jalriren.tableup.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric provides the Application and storage that the User and settings code read from.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /**
     * Every item built here has price 500, so two calls with the same name give equal-valued but
     * distinct items.
     */
    private static TicketItem item(String name) {
        CGMenuItem menuItem = new CGMenuItem();
        menuItem.setName(name);
        menuItem.setPrice(500);
        TicketItem ticketItem = new TicketItem();
        ticketItem.setMenuItem(menuItem);
        return ticketItem;
    }

    /** What an Intent extra hands the next screen: a serialized copy. */
    private static Object copy(Object o) throws Exception {
        // A Java serialization round trip, which yields a new object graph rather than the
        // instance passed in.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(o);
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void cartRowsAreItemsThenRewardsAndRemovalFindsCopiedItems() throws Exception {
        Ticket cart = new Ticket(1, "7", "secret");
        TicketItem burger = item("Burger");
        TicketItem secondBurger = item("Burger");
        Reward reward = new Reward();
        cart.getRewards().add(reward);
        cart.getTicketItems().add(burger);
        cart.getTicketItems().add(secondBurger);
        // Items come first in insertion order and rewards after them, even though the reward was
        // added before the items.
        assertEquals(Arrays.asList(burger, secondBurger, reward), cart.generateAllCartItems());

        // MenuItemEditActivity removes the copy it was sent; the equal-valued first item stays
        cart.removeTicketItem((TicketItem) copy(secondBurger));
        assertEquals(Arrays.asList(burger, reward), cart.generateAllCartItems());

        // The reward is removed by its own instance.
        cart.removeRewardItem(reward);
        assertEquals(Collections.singletonList(burger), cart.generateAllCartItems());
    }

    @Test
    public void currentUserAndCartOutliveARestartUntilLogOff() {
        Context app = RuntimeEnvironment.getApplication();
        // The test starts with no stored user.
        assertNull(User.getCurrentUser(app));
        User user = new User();
        user.setUserId("7");
        user.setCurrentTicket(new Ticket(1, "7", "secret"));
        user.getCurrentTicket().getTicketItems().add(item("Burger"));
        user.save(app);
        // Within the same application the cached instance is returned, not a fresh read.
        assertSame(user, User.getCurrentUser(app));

        // a new process: another application over the same storage
        Context restarted = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        User readBack = User.getCurrentUser(restarted);
        assertNotSame(user, readBack);
        assertEquals("7", readBack.getUserId());
        // The nested ticket item and its menu item's name came back through storage as well.
        assertEquals("Burger", readBack.getCurrentTicket().getTicketItems().get(0).getMenuItem().getName());
        // Later calls in the restarted context return the instance read the first time.
        assertSame(readBack, User.getCurrentUser(restarted));

        // Logging off through one context clears the user for the other one too.
        readBack.logOff(restarted);
        assertNull(User.getCurrentUser(restarted));
        assertNull(User.getCurrentUser(app));
    }

    @Test
    public void settingsComeFromTheShippedResource() {
        ApplicationSettings settings = ApplicationSettings.getInstance(RuntimeEnvironment.getApplication());
        Set<AppOption.AppOptionType> types = EnumSet.noneOf(AppOption.AppOptionType.class);
        // Every option must have a title, and every AppOptionType must appear at least once, which
        // the EnumSet comparison below checks.
        for (AppOption option : settings.getApplicationOptions()) {
            types.add(option.getAppOptionType());
            assertNotNull(option.getTitle());
            if (option.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeWebSite) {
                // Web-site options carry a URL that starts with "http".
                assertTrue(option.getUrl().startsWith("http"));
            }
        }
        assertEquals(EnumSet.allOf(AppOption.AppOptionType.class), types);
        // These flags are fixed by the shipped resource: a home background image and check
        // connection on, group loyalty and skipping the locations screen off.
        assertTrue(settings.getHasHomeBackgroundImage());
        assertTrue(settings.getIsConnectCheck());
        assertFalse(settings.getIsGroupLoyalty());
        assertFalse(settings.getIsSkipLocationsScreen());
    }
}
