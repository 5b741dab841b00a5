/*
 * Tests the odds calculator's rules directly on UnitState while the MIDlet waits on the main menu.
 * The phone is started once for the whole class, and before each test the board is reset and set
 * to two opponents. Each test puts cards into seats and board slots, or writes pot, call and win
 * values into UnitState's arrays. It then reads back the win percentages, the card pool, the
 * ticker text, the pot-odds text and the advice code from evaluateState. All tests share
 * UnitState's static fields, so each one relies on the per-test reset, not on the order the tests
 * run in.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.CardPile;
import unnamed.Cards;
import unnamed.Strings;
import unnamed.UnitState;

/**
 * The calculator's rules on the real UnitState. The MIDlet waits on the main menu (fonts, texts
 * and images loaded); no game loop touches UnitState there.
 */
public class CalculatorRulesTest {
    // Card = rank * 4 + suit, rank 0 = deuce .. 12 = ace.
    private static int card(int rank, int suit) {
        // With rank * 4 + suit, card(12, 0) is 48 and card(12, 1) is 49. These are the two aces
        // that CalculatorTest reaches by keys.
        return Cards.cardIndex(rank, suit);
    }

    /**
     * Starting the MIDlet is slow and it starts only once per JVM, so it starts once here for
     * every test in the class.
     */
    @BeforeClass
    public static void startOnTheMainMenu() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        // UnitState is set up on the main menu itself, so the tests drive it without the
        // calculator screen's loop running beside them.
        UnitState.initialize();
    }

    @AfterClass
    public static void stop() {
        Phone.stop();
    }

    @Before
    public void emptyBoardAndTwoOpponents() {
        // The reset and the opponent count run before every test, so a test that changes the
        // count, such as adviceThresholds, does not leak into the next one.
        UnitState.resetBoard();
        UnitState.setExtraCount(2);
    }

    @Test
    public void everyCardKnownGivesTheExactResultAndCreditsEachTiedSeat() {
        // Seats 6 and 7 each get an ace and a trey (rank 1), and seat 0 gets a queen and a jack.
        // With the kings, seven, four and deuce on the board, the two tied seats play K-K-A-7-4
        // and seat 0 plays K-K-Q-J-7.
        UnitState.setValue(6, 0, card(12, 0));
        UnitState.setValue(6, 1, card(1, 1));
        UnitState.setValue(7, 0, card(12, 2));
        UnitState.setValue(7, 1, card(1, 3));
        UnitState.setValue(0, 0, card(10, 0));
        UnitState.setValue(0, 1, card(9, 0));
        int[] board = {card(11, 3), card(11, 1), card(5, 0), card(2, 2), card(0, 1)};
        // Only four of the five board cards are set here, so one card is still unknown.
        for (int i = 0; i != 4; i++) {
            UnitState.setExtraValue(i, board[i]);
        }
        // While any card is unknown the result is sampled, and the win percent stays at -1 until
        // sampling ends. During that time evaluateState returns 6, the computing state.
        assertTrue("a card unknown: sampled", UnitState.samplingPending);
        assertEquals(-1, UnitState.getWinPercent(6));
        assertEquals("dots while it computes", 6, UnitState.evaluateState());

        // The fifth board card makes every card known, so the exact result is there right away and
        // no sampling is pending.
        UnitState.setExtraValue(4, board[4]);
        assertFalse(UnitState.samplingPending);
        // Kings with A-7-4 on seats 6 and 7, kings with Q-J-7 on seat 0.
        assertEquals(100, UnitState.getWinPercent(6));
        assertEquals(100, UnitState.getWinPercent(7));
        assertEquals(0, UnitState.getWinPercent(0));

        // Index 0 with slot 0 selects the reset button. Applying it clears the cards, and the win
        // percent drops back to -1 with them.
        UnitState.currentIndex = 0;
        UnitState.selectedSlot = 0;
        UnitState.applyPreset(); // the reset button
        assertEquals("the result goes with the cards", -1, UnitState.getWinPercent(6));
    }

    @Test
    public void thePoolHoldsExactlyTheCardsOnTheTable() {
        UnitState.setValue(6, 0, card(12, 0));
        UnitState.setValue(6, 1, card(12, 1));
        UnitState.setValue(0, 0, card(5, 0));
        UnitState.setValue(0, 1, card(5, 1));
        // Going down to one opponent and back up to two empties seat 0. The pool size then falls
        // to 2, matching seat 6's two aces, which are the only cards left on the table.
        UnitState.setExtraCount(1);
        UnitState.setExtraCount(2);
        assertEquals("the seat shown again is empty", -1, UnitState.getValue(0, 0));
        assertEquals("and its cards can be dealt again", 2, CardPile.size(UnitState.pool));

        int[] pile = CardPile.create();
        // The pile gets the single card 5. Slot 1 lies past the one card taken, so removing
        // whatever cardAt returns there must leave the card 5 in place.
        CardPile.take(pile, 5);
        CardPile.remove(pile, CardPile.cardAt(pile, 1)); // a card not dealt
        assertEquals(1, CardPile.size(pile));
        assertEquals(5, CardPile.cardAt(pile, 0));
    }

    @Test
    public void aCardInUseIsRefusedWhenCycledAndWhenLeft() {
        UnitState.setValue(6, 0, card(12, 0));
        UnitState.setValue(6, 1, card(12, 1));
        // Index 2 with changeValue(1) enters the first flop slot while seat 6 already holds the
        // ace of suit 0 and the ace of suit 1.
        UnitState.currentIndex = 2;
        UnitState.changeValue(1); // into the first flop card
        UnitState.handleInput(-1); // '*' from none gives the ace of seat 6
        assertEquals(-1, UnitState.getExtraValue(0));
        // A refused card blocks leaving the slot. selectedSlot stays 0, the ticker shows the
        // refusal text 23, and the slot stays empty.
        UnitState.changeValue(-1); // leaving must commit: refused, the slot stays
        assertEquals(0, UnitState.selectedSlot);
        assertSame(Strings.getText(23), GameMIDlet.tickerText);
        assertEquals(-1, UnitState.getExtraValue(0));

        // A second '*' steps one rank lower, to the king of suit 0. The king is free, so it is set
        // and the ticker text changes.
        UnitState.handleInput(-1); // the king is free
        assertEquals(card(11, 0), UnitState.getExtraValue(0));
        assertNotSame(Strings.getText(23), GameMIDlet.tickerText);
        // With a valid card in the slot, leaving commits it and selectedSlot goes back to -1.
        UnitState.changeValue(-1);
        assertEquals(-1, UnitState.selectedSlot);
    }

    @Test
    public void potOddsTextIsPotToCallWithOneTruncatedDecimal() {
        // The text is pot divided by call. A whole number shows no decimal (500 / 100 gives
        // "5:1"), and the decimal is truncated, not rounded (100 / 300 = 0.333 gives "0.3:1"). A
        // call of 0 gives text 189 instead of a ratio.
        assertEquals("5:1", odds(500, 100));
        assertEquals("2.5:1", odds(250, 100));
        assertEquals("0.3:1", odds(100, 300));
        assertEquals(Strings.getText(189), odds(300, 0));
    }

    private static String odds(int pot, int call) {
        // The values go straight into slotValues rows 6 and 7, with no setter in between.
        // adviceThresholds reuses this to fix its pot odds.
        UnitState.slotValues[6][0] = pot;
        UnitState.slotValues[7][0] = call;
        return UnitState.getRatioText();
    }

    @Test
    public void adviceThresholds() {
        // Because the pot odds are 16 %, a win percent of 15 folds below and 16 calls further
        // down.
        odds(500, 100); // calling needs 100 / 600 = 16 %
        // Only your cards known: their strength against limits that rise with the opponents.
        UnitState.setValue(6, 0, card(8, 0));
        // With only two hole cards known, the hand's strength decides. T9 offsuit calls against
        // one opponent but folds against seven, while aces still raise against seven.
        UnitState.setValue(6, 1, card(7, 1)); // T9 offsuit, strength 56
        UnitState.setExtraCount(1);
        assertEquals("call", 0, advice(50));
        UnitState.setExtraCount(7);
        assertEquals("fold", 2, advice(50));
        UnitState.setValue(6, 0, card(12, 0));
        UnitState.setValue(6, 1, card(12, 1));
        assertEquals("raise", 1, advice(50));

        // With a board: the win % against the pot odds and against the best opponent.
        UnitState.setExtraCount(2);
        // One known board card switches to the win-percent rule. With that card unknown to the
        // sampler's finish, evaluateState first reports 6, computing.
        UnitState.setExtraValue(0, card(0, 0));
        assertEquals(6, UnitState.evaluateState());
        // The first value is compared with the 16 % odds and the others with it as opponents. 19
        // against a best opponent of 15 raises while 18 calls, so the raise margin lies between 3
        // and 4 points. 17 against opponents at 0 raises.
        assertEquals("fold", 2, advice(15, 10, 10));
        assertEquals("call", 0, advice(16, 15, 12));
        assertEquals("call", 0, advice(18, 15, 12));
        assertEquals("raise", 1, advice(19, 15, 12));
        assertEquals("raise", 1, advice(17, 0, 0));
    }

    private static int advice(int... ranks) {
        // The values overwrite winPercents from index 0, and the return is the advice code: 0
        // call, 1 raise, 2 fold, or 6 while computing.
        System.arraycopy(ranks, 0, UnitState.winPercents, 0, ranks.length);
        return UnitState.evaluateState();
    }

    @Test
    public void bothDealButtonsGiveTheFirstOpponentATightHand() {
        UnitState.setValue(6, 0, card(0, 0));
        UnitState.setValue(6, 1, card(5, 1));
        // Row 5, column 1 is set to 0, which picks the tight style for the first opponent, as the
        // test's own comment names it.
        UnitState.slotValues[5][1] = 0; // tight
        UnitState.currentIndex = 8;
        for (int button = 0; button != 2; button++) {
            UnitState.selectedSlot = button;
            // The dealt hands are random, so each button is applied 20 times to make a loose hand
            // likely to show up.
            for (int i = 0; i != 20; i++) {
                UnitState.applyPreset();
                int a = Cards.rankOf(UnitState.getValue(7, 0));
                int b = Cards.rankOf(UnitState.getValue(7, 1));
                // Tight means a pair of jacks (rank 9) or higher, or an ace (rank 12) with a queen
                // or king. For example, AQ gives max 12 and min 10, which passes.
                assertTrue("button " + button + ": " + a + "," + b,
                        a == b && a >= 9 || Math.max(a, b) == 12 && Math.min(a, b) >= 10);
                // Button 0 leaves the six hole cards of three seats, and button 1 adds three more
                // cards, so the expected size is 6 or 9.
                assertEquals("the pool counts each card on the table once", 6 + 3 * button,
                        CardPile.size(UnitState.pool));
                // Seats 6, 7 and 8 mod 8 cover seats 6, 7 and 0, the three seats the deal fills.
                for (int seat = 6; seat != 9; seat++) {
                    assertEquals(-1, CardPile.indexOf(UnitState.pool, UnitState.getValue(seat % 8, 0)));
                    assertEquals(-1, CardPile.indexOf(UnitState.pool, UnitState.getValue(seat % 8, 1)));
                }
            }
        }
    }
}
