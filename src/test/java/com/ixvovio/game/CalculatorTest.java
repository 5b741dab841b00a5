/*
 * Runs the calculator end to end as a user would, through emulated keys. The test starts the
 * MIDlet, picks the calculator from the main menu and waits for its loop. It then enters two aces,
 * a flop of three deuces and two opponents. Finally it reads the sampled chances, the pot-odds
 * text and the advice, and leaves with the right soft key. The phone is stopped after the test
 * even on failure, since the next test class starts it anew.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import unnamed.GameController;
import unnamed.Strings;
import unnamed.UnitState;

/** The odds calculator as a user runs it: main menu, keys, then the chances and the advice. */
public class CalculatorTest {
    @After
    public void tearDown() {
        Phone.stop();
    }

    @Test
    public void setYourCardsAFlopAndTwoOpponentsThenReadTheChancesAndTheAdvice() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.choose(Strings.getText(57));
        Phone.waitForScreen(5);
        // Reaching the screen is not enough, because keys are only acted on once the loop runs in
        // calculator mode with phase 3.
        Phone.waitFor("the calculator loop", () -> GameController.phase == 3 && GameController.calculatorMode);

        Phone.action(Canvas.RIGHT);
        assertEquals("only your cards are open", 1, UnitState.currentIndex);
        Phone.action(Canvas.DOWN);
        // Stepping the rank down from an empty slot wraps to the ace of suit 0, card 48.
        Phone.press(Canvas.KEY_STAR); // rank down from none: the ace (48)
        Phone.action(Canvas.RIGHT);
        Phone.press(Canvas.KEY_STAR); // the same ace again
        // The same ace is already in seat 6's first slot, so it is refused. The slot stays empty
        // and the ticker shows the refusal text.
        assertEquals("a card in use is refused", -1, UnitState.getValue(6, 1));
        assertSame(Strings.getText(23), GameMIDlet.tickerText);
        Phone.action(Canvas.DOWN);
        // FIRE steps the suit from the refused ace to the ace of suit 1, card 49, which is free.
        Phone.action(Canvas.FIRE); // next suit: the other ace (49)
        Phone.action(Canvas.UP);
        Phone.action(Canvas.UP);
        assertEquals(48, UnitState.getValue(6, 0));
        assertEquals(49, UnitState.getValue(6, 1));

        Phone.action(Canvas.RIGHT); // the flop row: three deuces
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.RIGHT);
        Phone.press(Canvas.KEY_STAR);
        Phone.action(Canvas.RIGHT);
        Phone.press(Canvas.KEY_STAR);
        Phone.press(Canvas.KEY_STAR);
        Phone.action(Canvas.UP);
        Phone.action(Canvas.UP);
        // The three flop slots end as cards 0, 3 and 2, which are the deuces of suits 0, 3 and 2.
        assertEquals(0, UnitState.getExtraValue(0));
        assertEquals(3, UnitState.getExtraValue(1));
        assertEquals(2, UnitState.getExtraValue(2));

        Phone.action(Canvas.RIGHT); // the turn
        // The river stays closed while the turn is empty, so the second RIGHT skips past it to the
        // opponent count.
        Phone.action(Canvas.RIGHT); // the river is closed: on to the opponents
        Phone.action(Canvas.DOWN);
        Phone.press(Canvas.KEY_NUM2);
        Phone.action(Canvas.UP);
        assertEquals(2, UnitState.extraCount);

        // With the turn and river unknown the chances are sampled in the background, so the test
        // waits and then checks only loose bounds.
        Phone.waitFor("the sampled chances", () -> !UnitState.samplingPending);
        // Two aces in the hand and three deuces on the flop make aces full.
        assertTrue("aces full wins most: " + UnitState.getWinPercent(6), UnitState.getWinPercent(6) >= 80);
        assertTrue(UnitState.getWinPercent(7) >= 0 && UnitState.getWinPercent(7) <= 15);
        assertTrue(UnitState.getWinPercent(0) >= 0 && UnitState.getWinPercent(0) <= 15);
        assertEquals("5:1", UnitState.getRatioText());
        assertEquals("raise", 1, UnitState.evaluateState());

        // The right soft key leaves the calculator for screen 17.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(17);
    }
}
