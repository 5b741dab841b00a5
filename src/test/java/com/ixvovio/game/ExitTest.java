/*
 * Checks the exit confirmation. The right soft key on the main menu opens screen 1 with text 131
 * selected, and the left soft key returns to the menu. After moving down to text 130, the left
 * soft key runs destroyApp, which clears the MIDlet instance and display. No teardown stops the
 * phone, because the MIDlet has already ended.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.Strings;

public class ExitTest {
    @Test
    public void exitAsksFirstNoReturnsAndYesEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        // toMainMenu(false) answers the sound prompt with No, so sound is off.
        assertFalse("sound is off after No", GameMIDlet.optionToggles[0]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(1);
        assertSame(Strings.getText(131), GameMIDlet.instance.currentOptionText());
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(2);

        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(1);
        Phone.action(Canvas.DOWN);
        assertSame(Strings.getText(130), GameMIDlet.instance.currentOptionText());
        Phone.press(Phone.SOFT_LEFT);
        assertNull("destroyApp ran", GameMIDlet.instance);
        assertNull(GameMIDlet.display);
    }
}
