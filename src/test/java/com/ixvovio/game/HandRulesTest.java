/*
 * Checks showdown rules on the game's static classes without starting the MIDlet. Strings, labels
 * and player arrays are loaded once. hand() turns text into a CardStack that ScoreText scores and
 * describes, and HandScorer rates pocket pairs. showdown() fills TaskQueue's eight seat arrays,
 * the pot and the dealer, then calls PlayerList.buildScoreReport. That call pays the pots into
 * each seat's index 0 and returns the winner text, which the tests check together with the winner
 * flags.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.CardStack;
import unnamed.Cards;
import unnamed.GameController;
import unnamed.HandScorer;
import unnamed.PlayerList;
import unnamed.ScoreText;
import unnamed.Strings;
import unnamed.TaskQueue;
import unnamed.UnitSprites;

/** Showdown rules on the game's classes without the MIDlet: ranking hands and splitting the pot. */
public class HandRulesTest {
    @BeforeClass
    public static void loadTexts() throws Exception {
        // The hand descriptions and the winner report are built from these texts, so the language
        // file must be loaded before any test runs.
        Strings.loadStrings(new DataInputStream(HandRulesTest.class.getResourceAsStream("/lang.dat")));
        GameController.initLabels();
        PlayerList.initArrays();
    }

    /** Cards written as "AsKd...": rank 2-9TJQKA, suit cdhs. */
    private static int[] hand(String cards) {
        int[] h = CardStack.create();
        for (int i = 0; i < cards.length(); i += 2) {
            // Each card is two characters, the rank's position in "23456789TJQKA" and the suit's
            // in "cdhs". For example, "Ah" is rank 12, suit 2, card 50.
            CardStack.push(h, Cards.cardIndex("23456789TJQKA".indexOf(cards.charAt(i)), "cdhs".indexOf(cards.charAt(i + 1))));
        }
        return h;
    }

    private static int score(String cards) {
        return ScoreText.scoreHand(hand(cards));
    }

    @Test
    public void handCategoriesRankInOrderAndKickersBreakTies() {
        // The ladder climbs high card, pair, two pair, trips, the A-5 straight, a higher straight,
        // flush, full house, quads and royal flush. Each hand must outscore the one before it, so
        // the A-5 straight still ranks above trips.
        String[] ladder = {"Kc9d7h5s3c2d6h", "4c4dAhJs8c6d2h", "4c4d7h7sJc9d2h", "4c4d4hJs9c7d2s",
            "Ac2d3h4s5cJdKh", "2c3d4h5s6cJdKh", "2d5d7d9dJdKcKh", "5c5d5h2s2cAdKh", "2c2d2h2s7cAdKh",
            "ThJhQhKhAh2c3d"};
        for (int i = 1; i < ladder.length; i++) {
            assertTrue(ladder[i] + " beats " + ladder[i - 1], score(ladder[i]) > score(ladder[i - 1]));
        }
        assertEquals("Full House, Fives over Twos", ScoreText.describeHand(hand(ladder[7])));
        assertEquals("two cards are named by the higher", Strings.getText(185) + " " + Strings.getText(162),
                ScoreText.describeHandShort(hand("7dKc")));
        assertTrue("kings with the ace kicker", score("KcJd9h6s4cKdAh") > score("KcJd9h6s4cKhQs"));
        // Both hands play K-K-A-Q-J, so the sixth and seventh cards, 3-2 and 5-2, do not change
        // the score.
        assertEquals("a sixth card does not count", score("KcKdAhQsJc3d2h"), score("KhKsAcQdJh5s2c"));
        // Both flushes start with an ace, so Q beats J as the second card even though the second
        // hand's later cards are higher.
        assertTrue("flushes: the second card decides", score("AdQd7d5d3d2c6h") > score("AdJdTd9d8d2c6h"));
    }

    private static int pocket(String pair, String board) {
        int[] h = hand(pair + board);
        // h[1] and h[2] are the first two cards pushed, the pocket pair. The board is scored as
        // its own stack beside them.
        return HandScorer.score(h[1], h[2], hand(board));
    }

    @Test
    public void computerPlayersRateAPocketPairByTheBoard() {
        int overTreys = pocket("AsAh", "3c3dKs");
        // A pair of aces over a board pair of treys rates the same as one over a board pair of
        // deuces.
        assertEquals("a board pair of deuces is a pair like the others", overTreys, pocket("AsAh", "2c2dKs"));
        int overpair = pocket("AsAh", "9c7dKs");
        assertTrue("an overpair on an unpaired board", overpair > overTreys);
        assertTrue("a set on an unpaired board", pocket("9s9h", "9c7dKs") > overpair);
    }

    /** Runs the showdown: seats[i] put in stakes[i] and holds hole[i], or has folded when null. */
    private static void showdown(int dealer, String board, int[] seats, int[] stakes, String... hole) {
        PlayerList.resetTurn();
        TaskQueue.winners.clear();
        // All eight seats are rebuilt and set to 1 at index 8. Only the listed seats are set back
        // to 0 below, so leftover state from a previous showdown cannot leak in.
        for (int s = 0; s < 8; s++) {
            TaskQueue.slots[s] = UnitSprites.newState(s);
            TaskQueue.addSlot(s);
            UnitSprites.resetState(TaskQueue.slots[s]);
            TaskQueue.slots[s][8] = 1;
        }
        for (int i = 0; i < seats.length; i++) {
            int[] u = TaskQueue.slots[seats[i]];
            u[8] = 0;
            // Index 1 holds the seat's stake for this hand, and the pot is the sum of all stakes,
            // folded ones included.
            u[1] = stakes[i];
            TaskQueue.pot += stakes[i];
            if (hole[i] == null) {
                UnitSprites.fold(u);
            } else {
                TaskQueue.activeCount++;
                // Eight ints of the stack are copied, the hole cards with the board behind them,
                // into the seat's card row.
                System.arraycopy(hand(hole[i] + board), 0, PlayerList.playerCards[seats[i]], 0, 8);
            }
        }
        // The dealer must be set before the report, because the odd chip of a split goes to the
        // first winner after the dealer.
        TaskQueue.setDealer(dealer);
        GameMIDlet.statusMessage = PlayerList.buildScoreReport();
    }

    @Test
    public void anAllInWinsTheMainPotOnlyAndTheSidePotGoesToTheBestOfTheRest() {
        // Seat 1 is all in for 500 with three kings; seats 3 and 6 put in 1500 each and seat 6's
        // aces beat seat 3; seat 5 folded after putting in 200.
        showdown(0, "KcJd9h6s4c", new int[] {1, 3, 5, 6}, new int[] {500, 1500, 200, 1500}, "KdKh", "Qc5d", null, "AcAd");
        // The main pot is 500 from each of seats 1, 3 and 6 plus the 200 folded, 1700 in total.
        // The remaining 1000 + 1000 form the side pot, which goes to seat 6's aces, for 3700 in
        // total.
        assertEquals("three stakes of 500 and the folded 200", 1700, TaskQueue.slots[1][0]);
        assertEquals("the side pot", 2000, TaskQueue.slots[6][0]);
        assertEquals(0, TaskQueue.slots[3][0] + TaskQueue.slots[5][0]);
        assertTrue(GameMIDlet.statusMessage, GameMIDlet.statusMessage.startsWith("Bob wins 1700 with Three of a Kind, Kings"));

        // When the all-in loses, the best hand takes both pots.
        showdown(0, "KcJd9h6s4c", new int[] {1, 3, 6}, new int[] {500, 1200, 1500}, "QdJh", "7c7d", "AcAd");
        // Seat 1's queen-jack makes only a pair of jacks, so seat 6's aces take all 500 + 1200 +
        // 1500 = 3200.
        assertEquals(3200, TaskQueue.slots[6][0]);
        assertTrue(TaskQueue.isWinner(6) && !TaskQueue.isWinner(1) && !TaskQueue.isWinner(3));
    }

    @Test
    public void theOddChipOfASplitPotGoesToTheFirstWinnerAfterTheDealer() {
        // Seats 1 and 3 split 303 and seat 0 loses. No winner sits after the dealer on seat 5, so
        // the chip goes round to seat 1; with the dealer on seat 2 it goes to seat 3.
        String[] hole = {"3d4h", "AdQh", "AhQs"};
        // 303 split two ways is 151 each with one chip left over. Seen from dealer 5, the next
        // winner is seat 1 after wrapping round, and seen from dealer 2 it is seat 3.
        showdown(5, "2c7d9hJcKs", new int[] {0, 1, 3}, new int[] {101, 101, 101}, hole);
        assertEquals(152, TaskQueue.slots[1][0]);
        assertEquals(151, TaskQueue.slots[3][0]);
        showdown(2, "2c7d9hJcKs", new int[] {0, 1, 3}, new int[] {101, 101, 101}, hole);
        assertEquals(151, TaskQueue.slots[1][0]);
        assertEquals(152, TaskQueue.slots[3][0]);
    }
}
