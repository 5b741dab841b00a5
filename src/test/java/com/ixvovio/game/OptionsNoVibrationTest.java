/*
 * Starts the MIDlet with the DISABLE_VIBRATION JAD line and opens the options screen (14). It
 * checks that the screen has only the sound row, that the vibration toggle keeps its value, and
 * that the change is saved.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import unnamed.RecordStorage;
import unnamed.Strings;

public class OptionsNoVibrationTest {
    @After
    public void tearDown() {
        Phone.stop();
    }

    @Test
    public void disabledVibrationLeavesOnlyTheSoundRow() throws Exception {
        Phone.start("DISABLE_VIBRATION: true");
        Phone.toMainMenu(false);
        Phone.choose(Strings.getText(221));
        Phone.waitForScreen(14);
        assertSame(Strings.getText(134), GameMIDlet.instance.currentOptionText());
        Phone.action(Canvas.DOWN);
        assertSame("one row only", Strings.getText(134), GameMIDlet.instance.currentOptionText());
        // Sound was declined at the prompt, so the row starts at text 134; LEFT switches it to
        // text 135 and sets toggle 0.
        Phone.action(Canvas.LEFT);
        assertSame(Strings.getText(135), GameMIDlet.instance.currentOptionText());
        assertTrue(GameMIDlet.optionToggles[0]);
        assertTrue("vibration keeps its value", GameMIDlet.optionToggles[1]);
        assertEquals("saved to record 3", 1, RecordStorage.loadRecord("s.dat", 3)[0]);
    }
}
