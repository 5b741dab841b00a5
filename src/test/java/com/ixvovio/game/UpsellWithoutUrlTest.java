/*
 * Runs with upsell mode 2 but no URL in the JAD, so the MIDlet uses mode 1. The store item still
 * opens screen 28, whose first line starts text 251. Its left soft key must make no platform
 * request.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import unnamed.Strings;

public class UpsellWithoutUrlTest {
    @After
    public void tearDown() {
        Phone.stop();
    }

    @Test
    public void modeTwoWithoutUrlFallsBackToTheTextOnlyScreen() throws Exception {
        List<String> requests = ChildPhone.platformRequests();
        Phone.start("ms-upSell: 2");
        Phone.toMainMenu(false);
        assertEquals(1, GameMIDlet.upSellMode);
        Phone.choose(Strings.getText(250));
        Phone.waitForScreen(28);
        String firstLine = GameMIDlet.instance.currentOptionText();
        // The first line must be a prefix of text 251 longer than six characters, so an empty or
        // very short first line fails.
        assertTrue(firstLine, firstLine.length() > 6 && Strings.getText(251).startsWith(firstLine));
        Phone.press(Phone.SOFT_LEFT);
        assertTrue("no Yes to open anything", requests.isEmpty());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(2);
    }
}
