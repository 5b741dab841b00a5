/*
 * Plays one heads-up fixed-limit game through the emulator. Every test continues the same game, so
 * the tests run in name order. Setup starts the game with option 1 set and keeps seat 6's and seat
 * 1's state arrays. The tests then check the blinds, the cap on raises, a fold that ends the hand,
 * and the pause paths. Reads that need several fields to agree take GameController.taskLock, so
 * the game loop cannot change them in between.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameController;
import unnamed.PlayerList;
import unnamed.Strings;
import unnamed.TaskQueue;
import unnamed.UnitSprites;

/** One heads-up fixed-limit game, you (seat 6) against Bob (seat 1), who has the button. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeadsUpLimitTest {
    private static int[] you;
    private static int[] bob;

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.choose(Strings.getText(61));
        Phone.waitForScreen(12);
        Phone.action(Canvas.RIGHT);
        // The first RIGHT moves to the second option pair, and the loop steps LEFT until
        // optionValues[1] is 1, whatever value it starts from.
        assertEquals(Strings.optionPairs[1], GameMIDlet.instance.currentOptionText());
        Phone.action(Canvas.DOWN);
        while (GameMIDlet.optionValues[1] != 1) {
            Phone.action(Canvas.LEFT);
        }
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(6);
        // These are references to the live seat arrays, so later reads see the game's changes as
        // long as the slots are not replaced.
        you = TaskQueue.slots[6];
        bob = TaskQueue.slots[1];
    }

    /** Deals on (5) until it is your turn in a betting round. */
    private static void awaitYourTurn() throws Exception {
        for (int hand = 0; hand < 8; hand++) {
            // Phase 15 ends a hand, and key 5 deals the next one. It is your turn when you are
            // current with no action yet at index 21, the menu is redrawn, and the phase is an
            // even betting phase from 6 on.
            Phone.waitFor("your turn", () -> PlayerList.currentPhase == 15 || TaskQueue.current == 6 && you[21] == 0
                    && UnitSprites.menuDirty && PlayerList.currentPhase % 2 == 0 && PlayerList.currentPhase >= 6);
            if (PlayerList.currentPhase != 15) {
                return;
            }
            Phone.press(Canvas.KEY_NUM5);
        }
        // Bob may fold before you act, so the loop deals up to eight hands before giving up.
        throw new AssertionError("Bob folded eight hands in a row");
    }

    @Test
    public void test1TheButtonPostsTheSmallBlindAndActsFirst() throws Exception {
        Phone.waitFor("the blinds", () -> PlayerList.currentPhase >= 3);
        synchronized (GameController.taskLock) {
            assertEquals("Bob has the button", 1, TaskQueue.getDealer());
            assertEquals("small blind", 50, bob[1]);
            assertEquals("big blind", 100, you[1]);
            assertEquals(150, TaskQueue.getPot());
        }
        Phone.waitFor("the first betting round", () -> PlayerList.currentPhase >= 6);
        synchronized (GameController.taskLock) {
            // Either Bob is still the current seat, or his action letter at index 5 is no longer
            // 's', which shows he has already acted first.
            assertTrue("Bob acts first", TaskQueue.current == 1 || bob[5] != 's');
        }
    }

    @Test
    public void test2NoRaiseAfterTheFourthBet() throws Exception {
        awaitYourTurn();
        int level;
        synchronized (GameController.taskLock) {
            level = TaskQueue.getCurrentBet();
            // raiseCount is forced to 4 under the lock, so the game sees four bets in this round
            // on its next check.
            TaskQueue.raiseCount = 4; // four bets in this round
        }
        // Index 22 at 2 means the menu offers only call or fold, and its second label becomes text
        // 147.
        Phone.waitFor("call or fold only", () -> you[22] == 2);
        assertEquals(Strings.getText(147), UnitSprites.menuLabels[1]);
        // Setting index 10 asks for a raise anyway. The game turns it into a call or check,
        // leaving the bet level and the count of four unchanged.
        you[10] = 1; // a raise asked for all the same
        Phone.waitFor("your action", () -> you[21] == 1);
        assertTrue("called or checked: " + (char) you[5], you[5] == 'c' || you[5] == 'k');
        assertEquals(level, TaskQueue.getCurrentBet());
        assertEquals(4, TaskQueue.getRaiseCount());
    }

    @Test
    public void test3AFoldThatLeavesOnePlayerPaysHimThePot() throws Exception {
        awaitYourTurn();
        int bobBefore = bob[0];
        int pot = TaskQueue.getPot();
        Phone.action(Canvas.DOWN);
        // When index 22 is 0 the menu has one more row, so fold lies one step further down.
        if (you[22] == 0) {
            Phone.action(Canvas.DOWN);
        }
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the end of the hand", () -> PlayerList.currentPhase == 15);
        assertEquals("you folded", 2, you[4]);
        // A fold that leaves one player ends the hand without a showdown, and Bob takes the whole
        // pot.
        assertEquals("Bob takes the pot", bobBefore + pot, bob[0]);
        assertTrue(TaskQueue.isWinner(1) && !TaskQueue.isWinner(6));
        assertTrue(GameMIDlet.pendingMessage, GameMIDlet.pendingMessage.startsWith("Bob wins " + pot + "."));
    }

    @Test
    public void test4PauseMenuHoldsTheHandThenResumesOrQuits() throws Exception {
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("a new hand", () -> PlayerList.currentPhase >= 2 && PlayerList.currentPhase < 15);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(17);
        assertEquals(Strings.getText(141), GameMIDlet.instance.currentOptionText());
        // The phase and its timer are read while paused. After 1.5 s the timer must be unchanged,
        // and after resuming either value must move.
        int phase = PlayerList.currentPhase;
        int timer = PlayerList.phaseTimer;
        Thread.sleep(1500);
        assertEquals("the hand stands still", timer, PlayerList.phaseTimer);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(6);
        Phone.waitFor("the hand going on", () -> PlayerList.currentPhase != phase || PlayerList.phaseTimer != timer);

        // hideNotify pauses through pauseApp, showNotify resumes through startApp. This host's JAD
        // turns that path off (NO_HIDE_NOTIFY), so the test turns it on.
        GameMIDlet.noHideNotify = false;
        GameMIDlet.gameCanvas.hideNotify();
        Phone.waitForScreen(17);
        // The short sleep lets a frame already under way finish before the frame count is read.
        Thread.sleep(300);
        int frame = GameController.frameCount;
        Thread.sleep(500);
        assertEquals("the game loop stopped", frame, GameController.frameCount);
        GameMIDlet.gameCanvas.showNotify();
        Phone.waitFor("the game loop going on", () -> GameController.frameCount != frame);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(6);

        // A frame held up longer than Tick-Based-Pause-MS opens the pause menu too.
        GameMIDlet.tickBasedPauseMs = 1000;
        synchronized (GameController.taskLock) {
            Thread.sleep(1500);
        }
        Phone.waitForScreen(17);
        assertEquals(6, GameMIDlet.pausedScreenState);
        // UP selects text 142 in the pause menu. The left soft key then quits to the main menu and
        // sets the phase to -1.
        Phone.action(Canvas.UP);
        assertEquals(Strings.getText(142), GameMIDlet.instance.currentOptionText());
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(2);
        assertEquals("no game running", -1, GameController.phase);
    }
}
