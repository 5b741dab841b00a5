/*
 * Checks the info screens' key rules on their static fields, without the MIDlet. key() writes one
 * key bit into GameController.keysPressed and runs all three screens' handlers, so each key moves
 * the rankings list, the odds table and the text screen together. Each test sets the sizes,
 * offsets, tabs and categories it depends on before pressing keys.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameController;
import unnamed.MenuScreen;
import unnamed.ScoreScreen;
import unnamed.ScrollMenu;
import unnamed.Strings;

/** The rules the information screens rest on, without the MIDlet. */
public class InfoScreenRulesTest {
    private static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8;

    /** Feeds one key to the three screens' key handlers, as the game loop does. */
    private static void key(int bit) {
        GameController.keysPressed = bit;
        MenuScreen.handleInput(0);
        ScrollMenu.handleInput(0);
        ScoreScreen.handleKey(0);
    }

    @Test
    public void oddsTableLabelsShowPercentAndRatio() {
        // buildLabels needs only an array of this length here, because the labels checked are
        // numbers built from the odds.
        Strings.strings = new String[29];
        ScrollMenu.buildLabels();
        String[] two = ScrollMenu.rowLabels[0];
        String[] one = ScrollMenu.rowLabels[1];
        // The ratio is the chance of missing over the chance of hitting. With 12.5 %, (100 - 12.5)
        // / 12.5 = 7, and with 4.27 % it is 22.4.
        assertEquals("4.27%", two[0]);
        assertEquals("22.4 : 1", two[1]);
        assertEquals("12.5%", two[4]);
        assertEquals("7 : 1", two[5]);
        assertEquals("0.95 : 1", two[27]);
        // 37.03 keeps its 0 in the tenths place rather than shortening to 37.3.
        assertEquals("a zero hundredths digit after the point stays", "37.03%", one[32]);
        assertEquals("1.3 : 1", one[39]);
    }

    @Test
    public void pagingKeepsOneRowAndStopsAtBothEnds() {
        // A page moves by visibleRows - 1, so one row stays in view, and the offset is clamped.
        // The rankings go 0, 4, 5 (10 - 5), and the text screen goes 0, 5, 10, 14 (20 - 6). Going
        // up, 14 - 5 = 9, then 4, then 0.
        MenuScreen.handNames = new String[10];
        MenuScreen.visibleRows = 5;
        MenuScreen.scrollIndex = 0;
        ScrollMenu.visibleRows = 8;
        ScrollMenu.scrollOffset = 0;
        ScoreScreen.lines = new String[20];
        ScoreScreen.visibleRows = 6;
        ScoreScreen.scrollOffset = 0;
        int[][] seen = new int[3][8];
        for (int i = 0; i < 8; i++) {
            key(i < 4 ? DOWN : UP);
            seen[0][i] = MenuScreen.scrollIndex;
            seen[1][i] = ScrollMenu.scrollOffset;
            seen[2][i] = ScoreScreen.scrollOffset;
        }
        assertArrayEquals(new int[] {4, 5, 5, 5, 1, 0, 0, 0}, seen[0]);
        assertArrayEquals(new int[] {7, 12, 12, 12, 5, 0, 0, 0}, seen[1]);
        assertArrayEquals(new int[] {5, 10, 14, 14, 9, 4, 0, 0}, seen[2]);

        // With 3 lines and 18 visible, the limit 3 - 18 is below 0, so the offset stays at the
        // top.
        ScoreScreen.lines = new String[3];
        ScoreScreen.visibleRows = 18;
        key(DOWN);
        assertEquals("a text shorter than the page stays at the top", 0, ScoreScreen.scrollOffset);
    }

    @Test
    public void tabsAndCategoriesSwitchToTheTopAndStopAtBothEnds() {
        ScrollMenu.tabIndex = 0;
        ScrollMenu.scrollOffset = 7;
        ScoreScreen.categoryCount = 8;
        ScoreScreen.categoryIndex = 0;
        // LEFT at the first tab and first category changes nothing, and the scroll offset stays at
        // 7.
        key(LEFT);
        assertEquals(0, ScrollMenu.tabIndex);
        assertEquals("no switch, no scroll", 7, ScrollMenu.scrollOffset);
        assertEquals(0, ScoreScreen.categoryIndex);
        ScoreScreen.categoryIndex = 7;
        // RIGHT moves to tab 1 and resets the scroll to 0, while category 7 of 8 is the last and
        // stays.
        key(RIGHT);
        assertEquals(1, ScrollMenu.tabIndex);
        assertEquals("a new tab starts at the top", 0, ScrollMenu.scrollOffset);
        assertEquals(7, ScoreScreen.categoryIndex);
        // A second RIGHT leaves the tab at 1, so the table has two tabs.
        key(RIGHT);
        assertEquals(1, ScrollMenu.tabIndex);
    }
}
