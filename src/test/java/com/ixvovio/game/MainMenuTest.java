package com.ixvovio.game;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import unnamed.Strings;

public class MainMenuTest {
    @After
    public void tearDown() {
        Phone.stop();
    }

    @Test
    public void startsThroughTheSoundPromptAndIntroToTheMainMenu() throws Exception {
        Phone.start();
        Phone.toMainMenu(true);
        assertTrue("sound is on after Yes", GameMIDlet.optionToggles[0]);
        assertSame(Strings.getText(57), GameMIDlet.instance.currentOptionText());
        Phone.action(Canvas.DOWN);
        assertSame("down moves to the next item", Strings.getText(58), GameMIDlet.instance.currentOptionText());
        Phone.action(Canvas.UP);
        Phone.action(Canvas.UP);
        assertSame("the list rolls round", Strings.getText(67), GameMIDlet.instance.currentOptionText());
    }
}
