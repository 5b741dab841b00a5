/*
 * Checks a demo limited to one start. A child JVM first starts the MIDlet with the demo JAD lines
 * on a fresh file record store. This JVM then starts it a second time on the same store, so the
 * stored start count reaches two. Choosing play, the upgrade prompt and the upsell menu item all
 * lead to screen 23, and its left soft key requests the shop URL. The test captures that request
 * from the emulator's messages.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import unnamed.RecordStorage;
import unnamed.Strings;

public class DemoTest {
    /**
     * The shop URL is only compared with the request the emulator reports; it is never opened.
     */
    private static final String[] DEMO = { "Glu-Demo: true", "Glu-Demo-Max-Activation-Count: 1",
            "Glu-Demo-URL: http://127.0.0.1:1/shop" };

    @After
    public void tearDown() {
        Phone.stop();
    }

    @Test
    public void theSecondStartOfAOneStartDemoRefusesPlayAndOffersTheShop() throws Exception {
        File home = ChildPhone.useFileStore();
        // On the first start the demo has not expired, and sound and vibration load as on.
        assertEquals("loaded sound true vibration true demoExpired false", ChildPhone.start(home, DEMO));
        // The listener is registered before this JVM's start, so the shop request made later is
        // captured.
        List<String> requests = ChildPhone.platformRequests();
        Phone.start(ChildPhone.FILE_STORE, DEMO);
        Phone.toMainMenu(false);
        // The first byte of record 1 in WSAPP_DEMO holds the start count, which is 2 after the
        // child run and this one.
        assertEquals("two starts counted", 2, RecordStorage.loadRecord("WSAPP_DEMO", 1)[0]);
        assertSame("the upgrade item comes first", GameMIDlet.upSellMenuItem, Strings.menuItems[0]);

        // With the demo expired, choosing play leads through screen 22 to screen 23 instead of a
        // game.
        Phone.choose(Strings.getText(61));
        Phone.waitForScreen(22);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(23);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(Arrays.asList("http://127.0.0.1:1/shop"), requests);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(2);

        Phone.choose(Strings.getText(221));
        Phone.waitForScreen(14);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(2);
        Phone.choose(GameMIDlet.upSellMenuItem);
        Phone.waitForScreen(23);
    }
}
