/*
 * Drives one emulator session, started once and brought to the main menu with sound on, through
 * three checks: menu navigation, reloading a resource after its loaded flag is cleared, and where
 * the intro's splash drawing lands. Because the start is in @BeforeClass, every test shares the
 * same running MIDlet and its static state.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.BattleScreen;
import unnamed.ResourceCache;
import unnamed.Strings;
import unnamed.Tables;

public class MainMenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu(true);
    }

    @AfterClass
    public static void tearDown() {
        Phone.stop();
    }

    @Test
    public void startsThroughTheSoundPromptAndIntroToTheMainMenu() throws Exception {
        // Phone.toMainMenu(true) pressed the left soft key at the sound prompt, which is the Yes
        // answer, so toggle 0 must be set.
        assertTrue("sound is on after Yes", GameMIDlet.optionToggles[0]);
        assertSame(Strings.getText(57), GameMIDlet.instance.currentOptionText());
        Phone.action(Canvas.DOWN);
        assertSame("down moves to the next item", Strings.getText(58), GameMIDlet.instance.currentOptionText());
        Phone.action(Canvas.UP);
        Phone.action(Canvas.UP);
        // From item 57, one DOWN and then two UPs step back past the first item, so the list wraps
        // and lands on text 67, its last item.
        assertSame("the list rolls round", Strings.getText(67), GameMIDlet.instance.currentOptionText());
    }

    @Test
    public void aResourceLoadedAgainOnItsOwnIsReadFromItsPlaceInTheArchive() {
        byte[] palette = ResourceCache.getBytes(6, 5);
        // Clearing bit 8 of this flag makes loadResource read the entry afresh instead of keeping
        // the earlier bytes, and the reread bytes must equal the first copy.
        Tables.resourceFlags[113 + 5] &= ~8; // no longer loaded
        ResourceCache.loadResource(6, 5);
        assertArrayEquals(palette, ResourceCache.getBytes(6, 5));
    }

    @Test
    public void theIntroDrawsOnlyOverItsSplash() {
        Image screen = Image.createImage(GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        Graphics g = screen.getGraphics();
        g.setColor(0xFFFFFF);
        // A white background shows whether the draw touched a pixel, since any drawn pixel would
        // change its colour.
        g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        g.setColor(0);
        BattleScreen.initialize();
        BattleScreen.progress = 2500;
        BattleScreen.draw(g);
        BattleScreen.release();
        int[] above = new int[1];
        // Reads the one pixel at the horizontal centre, one row above the splash image's top,
        // which must still be white after the draw.
        screen.getRGB(above, 0, 1, GameMIDlet.halfWidth, BattleScreen.imageTop - 1, 1, 1);
        assertEquals(0xFFFFFF, above[0] & 0xFFFFFF);
    }
}
