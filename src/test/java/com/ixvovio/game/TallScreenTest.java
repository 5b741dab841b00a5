/*
 * Runs on a resizable 176 by 800 device, so the rankings screen (9) and the odds table (8) show
 * every row at once. It then checks that a DOWN press leaves each list at its top and that each
 * list finishes painting. Phone.Condition has one method, so lambdas serve as its wait conditions.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.ScrollMenu;
import unnamed.Strings;

/** The hand rankings and the odds table on a screen tall enough to show every row at once. */
public class TallScreenTest {
    @BeforeClass
    public static void toMainMenu() throws Exception {
        Phone.start(new String[] {"--resizableDevice", "176", "800"}, new String[0]);
        Phone.toMainMenu(false);
    }

    @AfterClass
    public static void tearDown() {
        Phone.stop();
    }

    @Test
    public void everyRowFitsSoPagingStaysAtTheTopAndTheListPaints() throws Exception {
        Phone.choose(Strings.getText(62));
        Phone.waitForScreen(9);
        assertTrue("all ten rankings fit", MenuScreen.visibleRows > 10);
        Phone.action(Canvas.DOWN);
        // The dirty flag clears once the list has painted, so the scroll index is read after the
        // DOWN press has been handled.
        Phone.waitFor("the rankings painted", () -> !MenuScreen.dirty);
        assertEquals(0, MenuScreen.scrollIndex);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(2);

        Phone.choose(Strings.getText(63));
        Phone.waitForScreen(8);
        assertTrue("all twenty odds rows fit", ScrollMenu.visibleRows > 20);
        // Waiting before the DOWN press too keeps the first paint from being taken as the repaint
        // after the key.
        Phone.waitFor("the odds table painted", () -> !ScrollMenu.dirty);
        Phone.action(Canvas.DOWN);
        Phone.waitFor("the odds table painted", () -> !ScrollMenu.dirty);
        assertEquals(0, ScrollMenu.scrollOffset);
    }
}
