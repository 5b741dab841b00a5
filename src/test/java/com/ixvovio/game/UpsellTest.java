/*
 * Runs with upsell mode 2 and a store URL in the JAD. It checks that the main menu puts the store
 * item (text 250) just before Exit and that choosing it opens screen 28. The left soft key there
 * must make exactly one platform request, for that URL, and the right soft key must return to the
 * main menu.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import unnamed.Strings;

public class UpsellTest {
    @After
    public void tearDown() {
        Phone.stop();
    }

    @Test
    public void theStoreItemOpensScreen28WhoseYesOpensTheUrl() throws Exception {
        List<String> requests = ChildPhone.platformRequests();
        Phone.start("ms-upSell: 2", "ms-upSellUrl: http://127.0.0.1:1/store");
        Phone.toMainMenu(false);
        int exit = Strings.menuItems.length - 1;
        assertSame(Strings.getText(67), Strings.menuItems[exit]);
        assertSame("just before Exit", Strings.getText(250), Strings.menuItems[exit - 1]);
        Phone.choose(Strings.getText(250));
        Phone.waitForScreen(28);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(Arrays.asList("http://127.0.0.1:1/store"), requests);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(2);
    }
}
