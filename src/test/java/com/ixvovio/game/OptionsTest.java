/*
 * Turns sound off from the main menu's options and vibration off from the pause menu's options,
 * then leaves. A second phone is then started on the same file store, and its reported load line
 * must show both settings off. ChildPhone.useFileStore supplies the directory that both runs
 * share, which is how the settings reach the second start.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.Strings;

public class OptionsTest {
    @Test
    public void togglesFromMainAndPauseMenuAreKeptAtTheNextStart() throws Exception {
        File home = ChildPhone.useFileStore();
        Phone.start(ChildPhone.FILE_STORE, new String[0]);
        Phone.toMainMenu(true);
        Phone.choose(Strings.getText(221));
        Phone.waitForScreen(14);
        assertSame(Strings.getText(135), GameMIDlet.instance.currentOptionText());
        Phone.action(Canvas.FIRE);
        assertSame("FIRE turns sound off", Strings.getText(134), GameMIDlet.instance.currentOptionText());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(2);

        Phone.choose(Strings.getText(61));
        Phone.waitForScreen(12);
        // On screen 12 the left soft key leads to screen 6, and the right soft key there opens
        // screen 17. Screen 17 lists the options item again, plus item 142, which returns to the
        // main menu (screen 2).
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(6);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(17);
        Phone.choose(Strings.getText(221));
        Phone.waitForScreen(14);
        Phone.action(Canvas.DOWN);
        assertSame(Strings.getText(137), GameMIDlet.instance.currentOptionText());
        Phone.action(Canvas.RIGHT);
        assertSame("right turns vibration off", Strings.getText(136), GameMIDlet.instance.currentOptionText());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(17);
        Phone.choose(Strings.getText(142));
        Phone.waitForScreen(2);
        Phone.stop();

        assertEquals("loaded sound false vibration false demoExpired false", ChildPhone.start(home));
    }
}
