/*
 * Opens each information screen from the main menu and checks one paging, tab or category step on
 * it. Each test then leaves with the soft key the screen shows and waits for the screen it returns
 * to. The MIDlet starts once for the class and every test begins and ends on the main menu, so the
 * tests can run in any order. Keys are handled by the game loop, so results are awaited, not read
 * at once.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.ScoreScreen;
import unnamed.ScrollMenu;
import unnamed.Strings;

/** The information screens, opened from the main menu and left with the soft key they show. */
public class InfoScreensTest {
    @BeforeClass
    public static void toMainMenu() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
    }

    @AfterClass
    public static void tearDown() {
        Phone.stop();
    }

    /** Selects a main-menu item and waits for its screen. */
    private static void open(int text, int screen) throws Exception {
        Phone.choose(Strings.getText(text));
        Phone.waitForScreen(screen);
    }

    private static void backTo(int softKey, int screen) throws Exception {
        Phone.press(softKey);
        Phone.waitForScreen(screen);
    }

    /** The wrapped lines the text screens show. */
    private static String[] shownLines() throws Exception {
        // The wrapped lines live in GameMIDlet's private static menuItems, which the text screens
        // reuse, so they are read by reflection.
        Field f = GameMIDlet.class.getDeclaredField("menuItems");
        f.setAccessible(true);
        return (String[]) f.get(null);
    }

    @Test
    public void rankingsOddsTableAndGuidePageOrSwitchOnceAndReturn() throws Exception {
        open(62, 9);
        assertEquals(10, MenuScreen.handNames.length);
        assertTrue("a scroll bar is needed", MenuScreen.visibleRows < 10);
        Phone.action(Canvas.DOWN);
        // One DOWN pages by visibleRows - 1, the same rule InfoScreenRulesTest checks on its own.
        Phone.waitFor("the next page", () -> MenuScreen.scrollIndex == MenuScreen.visibleRows - 1);
        backTo(Phone.SOFT_RIGHT, 2);

        open(63, 8);
        assertEquals(0, ScrollMenu.tabIndex);
        Phone.action(Canvas.RIGHT);
        Phone.waitFor("the second tab", () -> ScrollMenu.tabIndex == 1);
        backTo(Phone.SOFT_RIGHT, 2);

        open(64, 11);
        // The header is the screen title, " - ", and the name of the current category.
        assertEquals(Strings.getText(64) + " - " + Strings.getText(105), ScoreScreen.header);
        Phone.action(Canvas.RIGHT);
        Phone.waitFor("the second category", () -> ScoreScreen.categoryIndex == 1);
        assertEquals(Strings.getText(64) + " - " + Strings.getText(107), ScoreScreen.header);
        // Joining the wrapped lines with single spaces gives back text 108 exactly, so wrapping
        // breaks only at spaces and drops nothing.
        assertEquals(Strings.getText(108), String.join(" ", ScoreScreen.lines));
        backTo(Phone.SOFT_RIGHT, 2);
    }

    @Test
    public void helpAndStrategyTopicsOpenTheirTextAndBackReturnsToTheList() throws Exception {
        open(58, 3);
        // DOWN selects the second topic, and the left soft key opens it on the message screen 10.
        Phone.action(Canvas.DOWN);
        backTo(Phone.SOFT_LEFT, 10);
        assertSame(Strings.getText(69), GameMIDlet.messageTitle);
        assertSame(Strings.getText(75), GameMIDlet.messageBody);
        backTo(Phone.SOFT_RIGHT, 3);
        // Going back returns to the topic list with the opened topic still selected.
        assertSame("Back keeps the topic", Strings.getText(69), GameMIDlet.instance.currentOptionText());
        backTo(Phone.SOFT_RIGHT, 2);

        open(60, 4);
        backTo(Phone.SOFT_LEFT, 10);
        assertSame(Strings.getText(89), GameMIDlet.messageBody);
        backTo(Phone.SOFT_RIGHT, 4);
        backTo(Phone.SOFT_RIGHT, 2);
    }

    @Test
    public void instructionsAndAboutShowTheirTextAndReturn() throws Exception {
        open(65, 13);
        // The first wrapped line must be the start of text 122.
        assertTrue(Strings.getText(122).startsWith(shownLines()[0]));
        backTo(Phone.SOFT_RIGHT, 2);

        open(66, 15);
        String[] lines = shownLines();
        // The about text ends with the MIDlet-Version value from the JAD this host loads.
        assertTrue("the JAD's MIDlet-Version", lines[lines.length - 1].endsWith(" 1.0.0"));
        backTo(Phone.SOFT_RIGHT, 2);
    }
}
