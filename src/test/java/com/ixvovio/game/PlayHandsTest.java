/*
 * Sets up a table with three opponents and plays hands by pressing 5 until two hands reach a
 * showdown with more than one player left. Each poll first sleeps past the key gap. It then reads
 * the phase, the stacks and the pot under GameController.taskLock, so all three come from one
 * consistent moment. Key 5 is pressed only in the phases the inline comment allows.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import unnamed.GameController;
import unnamed.PlayerList;
import unnamed.Strings;
import unnamed.TaskQueue;

public class PlayHandsTest {
    @After
    public void tearDown() {
        Phone.stop();
    }

    /** Three opponents; 5 hurries them, checks or calls for you and deals the next hand. */
    @Test
    public void playsHandsFromTheSetupScreenToShowdown() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.choose(Strings.getText(61));
        Phone.waitForScreen(12);
        // DOWN moves to the opponent-count row; four LEFT presses step it until the row reads text
        // 38 followed by 3.
        Phone.action(Canvas.DOWN);
        for (int i = 0; i < 4; i++) {
            Phone.action(Canvas.LEFT);
        }
        assertEquals(Strings.getText(38) + "3", GameMIDlet.instance.currentOptionText());
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(6);
        int[] seats = {0, 1, 2, 6};
        int[][] u = TaskQueue.slots;
        // Seats 3, 4, 5 and 7 are outside the played seats, and their column 8 must add up to 4.
        assertEquals("empty seats", 4, u[3][8] + u[4][8] + u[5][8] + u[7][8]);
        int chips = 0;
        int[] start = new int[8];
        int showdowns = 0;
        boolean started = false;
        long end = System.currentTimeMillis() + 240000;
        while (showdowns < 2) {
            assertTrue("two showdowns in time", System.currentTimeMillis() < end);
            Thread.sleep(560); // the key gap, so that the state seen is the state 5 meets
            int phase;
            synchronized (GameController.taskLock) {
                phase = PlayerList.currentPhase;
                int stacks = 0;
                for (int s : seats) {
                    stacks += u[s][0];
                }
                // Phase 1 with an empty pot marks a new hand: each seat's stack is recorded, along
                // with the chip total that later phases must keep.
                if (phase == 1 && TaskQueue.pot == 0) {
                    for (int s : seats) {
                        start[s] = u[s][0];
                    }
                    chips = stacks;
                    started = true;
                } else if (started && phase <= 12) {
                    assertEquals("stacks and pot hold every chip", chips, stacks + TaskQueue.pot);
                } else if (started && phase == 15) {
                    assertEquals(chips, stacks);
                    int paid = 0;
                    for (int s : seats) {
                        // A seat's win is its stack gain plus column 1. For example, a seat that
                        // starts at 100, ends at 140 and has 20 in column 1 counts 60 won.
                        int won = u[s][0] - start[s] + u[s][1];
                        paid += won;
                        // A winner must gain chips. A seat whose column 4 is 2, which the message
                        // treats as folded, must show nothing won. Any other non-winner passes.
                        assertTrue("winners are paid, folded seats not", TaskQueue.isWinner(s) ? won > 0 : u[s][4] != 2 || won == 0);
                    }
                    assertEquals("payouts make up the pot", TaskQueue.pot, paid);
                    assertEquals(GameMIDlet.statusMessage, GameMIDlet.pendingMessage);
                    // Only hands whose board's first entry is 5 and that still have more than one
                    // active player count as showdowns. Every finished hand still clears started,
                    // so the next hand re-records its stacks.
                    if (TaskQueue.getBoard()[0] == 5 && TaskQueue.getActiveCount() > 1) {
                        showdowns++;
                    }
                    started = false;
                }
            }
            // 5 goes to a betting round or a finished hand, never to a hand about to end.
            if (phase == 15 || phase >= 6 && phase <= 12 && phase % 2 == 0) {
                Phone.press(Canvas.KEY_NUM5);
            }
        }
    }
}
