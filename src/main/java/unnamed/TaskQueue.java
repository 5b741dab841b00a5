package unnamed;

import com.ixvovio.game.GameMIDlet;

import java.util.Hashtable;

public final class TaskQueue {

    public static int smallBlind = 10;

    public static int bigBlind = 20;

    public static int[][] slots = new int[8][32];

    public static int[] board = CardStack.create();

    public static int current = 0;

    public static int count = 0;

    public static int activeCount = 0;

    public static int remaining;

    public static int dealer = -1;

    public static int startSlot;

    public static Hashtable winners = new Hashtable();

    public static int currentBet = 0;

    public static int raiseCount = 1;

    public static int pot = 0;

    public static int street = 0;

    public static int lastRaise;

    public static int[][] scoreTable;

    public static int limitType = 1;

    public static boolean restoring = false;

    public static int smallBlindSeat;

    public static int bigBlindSeat;

    public static int carry = 0;

    public static boolean deferred = false;

    public static final void reset() {
        current = 0;
        count = 0;
        activeCount = 0;
        dealer = -1;
        currentBet = 0;
        raiseCount = 1;
        pot = 0;
        street = 0;
        limitType = 1;
        restoring = false;
        carry = 0;
        board[0] = 0;
    }

    /**
     * When restoring, resumes from the last small-blind slot (mod 8), falling back to the previous
     * active one; otherwise moves the dealer forward and starts there.
     */
    public static final void startHand() {
        if (restoring) {
            startSlot = smallBlindSeat % 8;
            if (0 == slots[startSlot][8]) {
                dealer = startSlot;
            } else {
                dealer = previousActive(startSlot);
            }
        } else {
            dealer = nextActive(dealer);
            startSlot = dealer;
        }
        current = startSlot;
        activeCount = count;
        currentBet = 0;
        street = 0;
        pot = 0;
        raiseCount = 1;
        // activeCount starts at count and drops once per slot whose index-8 field is nonzero, so
        // it counts slots with a zero flag; every slot's sprite is released either way.
        for (int slot = 0; slot < count; slot++) {
            if (0 != slots[slot][8]) {
                activeCount--;
            }
            UnitSprites.resetState(slots[slot]);
        }
        remaining = activeCount;
        board[0] = 0;
        winners.clear();
        scoreTable = null;
        lastRaise = bigBlind;
    }

    public static final void addSlot(int slot) {
        if (slots[slot] == null) {
            slots[slot] = UnitSprites.newState(slot);
        } else {
            UnitSprites.setPosition(slots[slot], slot);
        }
        count++;
    }

    public static final int getDealer() {
        return dealer;
    }

    public static final void setDealer(int slot) {
        dealer = slot;
    }

    public static final void setBlinds(int small, int big) {
        smallBlind = small;
        bigBlind = big;
    }

    public static final void setLimitType(int value) {
        limitType = value;
    }

    public static final int getLimitType() {
        return limitType;
    }

    public static final int getSmallBlind() {
        return smallBlind;
    }

    public static final int getBigBlind() {
        return bigBlind;
    }

    public static final int getPot() {
        return pot;
    }

    public static final int getCount() {
        return count;
    }

    public static final int getActiveCount() {
        return activeCount;
    }

    public static final int getRaiseCount() {
        return raiseCount;
    }

    public static final int[] getBoard() {
        return board;
    }

    /**
     * Marks the game as updated and refreshes before clearing the sprites' busy flag.
     */
    public static final int advanceToNext() {
        current = nextPending(current);
        GameMIDlet.needsFullRedraw = true;
        GameMIDlet.setTargetFromCurrent();
        UnitSprites.menuDirty = false;
        return current;
    }

    // Steps backwards over the eight slots, wrapping around, skipping inactive ones
    public static final int previousActive(int slot) {
        slot--;
        if (slot == -1) {
            slot = 7;
        }
        if (0 != slots[slot][8]) {
            slot = previousActive(slot);
        }
        return slot;
    }

    public static final int nextActive(int slot) {
        slot++;
        if (slot > count - 1) {
            slot = 0;
        }
        if (0 != slots[slot][8]) {
            slot = nextActive(slot);
        }
        return slot;
    }

    /**
     * Skips active slots whose index-4 field is 2, ticking each one passed; never returns if every
     * active slot has that value.
     */
    public static final int nextPending(int slot) {
        int next;
        for (next = nextActive(slot); slots[next][4] == 2; next = nextActive(next)) {
            UnitSprites.markReady(slots[next]);
        }
        return next;
    }

    public static final boolean isAlive(int slot) {
        return slots[slot][4] != 2;
    }

    /**
     * An all-in counts down remaining only when the slot's bet (index 1) is at or below currentBet
     * and no deferral is pending; otherwise it raises currentBet to that bet, raiseCount goes up and
     * activeCount - 1 players are still to act.
     */
    public static final int allInCurrent() {
        int gained = UnitSprites.goAllIn(slots[current]);
        pot += gained;
        if (slots[current][1] <= currentBet && !deferred) {
            remaining--;
            // With two active slots, one finish ends the round at once: remaining goes from 1 to
            // 0.
            if (activeCount == 2 && remaining == 1) {
                remaining = 0;
            }
        } else {
            if (!deferred) {
                int previous = currentBet;
                currentBet = slots[current][1];
                // Records the raise, e.g. currentBet 30 and an all-in bet of 45 give lastRaise 15.
                lastRaise = currentBet - previous;
            }
            raiseCount++;
            remaining = activeCount - 1;
            deferred = false;
        }
        // Index 19 stores the bet the slot stands at; raiseCurrent lifts currentBet to it if it is
        // higher.
        slots[current][19] = currentBet;
        return gained;
    }

    /**
     * Returns true only when this removal leaves exactly one active slot; a slot whose index-4
     * field is 2 is left as is and yields false.
     */
    public static final boolean foldCurrent() {
        int[] entry = slots[current];
        if (entry[4] == 2) {
            return false;
        }
        UnitSprites.fold(entry);
        activeCount--;
        remaining--;
        if (activeCount == 1) {
            return true;
        }
        return false;
    }

    public static final void postSmallBlind() {
        if (restoring) {
            current = bigBlindSeat;
        }
        // Slots whose index-8 field is nonzero are not started and post no blind.
        if (0 != slots[current][8]) {
            return;
        }
        currentBet += smallBlind;
        pot += UnitSprites.postBlind(slots[current], currentBet);
        UnitSprites.postSmallBlind(slots[current]);
        smallBlindSeat = current;
        restoring = false;
    }

    public static final void postBigBlind() {
        currentBet = bigBlind;
        pot += UnitSprites.postBlind(slots[current], currentBet);
        UnitSprites.postBigBlind(slots[current]);
        bigBlindSeat = current;
    }

    public static final int callCurrent() {
        int gained;
        if (currentBet - slots[current][1] >= slots[current][0]) {
            gained = allInCurrent();
        } else {
            gained = UnitSprites.call(slots[current], currentBet);
            pot += gained;
            remaining--;
        }
        return gained;
    }

    /**
     * Returns true exactly when raiseCount is 1 after the update.
     */
    public static final boolean raiseCurrent() {
        int previous = currentBet;
        if (slots[current][19] > currentBet) {
            currentBet = slots[current][19];
        }
        lastRaise = currentBet - previous;
        if (currentBet >= slots[current][0] + slots[current][1]) {
            // A positive raise makes allInCurrent skip its own raise and countdown once.
            if (lastRaise > 0) {
                deferred = true;
            }
            allInCurrent();
        } else {
            if (raiseCount == 0) {
                pot += UnitSprites.bet(slots[current], currentBet);
            } else {
                pot += UnitSprites.raise(slots[current], currentBet);
            }
            raiseCount++;
            remaining = activeCount - 1;
        }
        if (raiseCount == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 once the slot's end (index 0 plus index 1) is reached; otherwise at most
     * getRaiseSize. Under limit type 1 a leftover carry is paid out first: with size 20 and 5 left,
     * carry becomes 15, and later raises are capped by it until it is spent.
     */
    public static final int minRaise(int slot) {
        int end = slots[slot][0] + slots[slot][1];
        if (currentBet >= end) {
            return 0;
        }
        int raise = Math.min(end - currentBet, getRaiseSize());
        if (limitType == 1) {
            if (carry > 0) {
                if (raise >= carry) {
                    raise = carry;
                    carry = 0;
                } else {
                    carry -= raise;
                }
            } else {
                carry = Math.max(0, getRaiseSize() - raise);
            }
        }
        return raise;
    }

    /**
     * Limit type 0 gives the stack minus amountToCall plus currentBet, never below 0; limit type 2 also
     * caps it at pot + currentBet + amountToCall; any other limit type gives 0.
     */
    public static final int maxRaiseTo(int slot) {
        int limit;
        switch (limitType) {
            case 0:
                limit = Math.max(0, slots[slot][0] - amountToCall(slot) + currentBet);
                break;
            case 2:
                limit = Math.min(pot + currentBet + amountToCall(slot), slots[slot][0] - amountToCall(slot) + currentBet);
                break;
            default:
                limit = 0;
                break;
        }
        return limit;
    }

    public static final void addBoardCard(int value) {
        CardStack.push(board, value);
    }

    /**
     * Dismisses each pending active slot once, in queue order, then resumes after the dealer
     * slot in raiseCount 0.
     */
    public static final void rebuildQueue() {
        int seat = nextPending(-1);
        for (int i = 0; i < getActiveCount(); i++) {
            UnitSprites.clearAction(slots[seat]);
            seat = nextPending(seat);
        }
        UnitSprites.setMenuState(slots[GameController.humanSlot], 0);
        current = nextPending(dealer);
        raiseCount = 0;
        remaining = activeCount;
    }

    public static final void buildEquityCache() {
        if (!PlayerList.finished) {
            scoreTable = ScoreText.buildScoreTable(getBoard());
        }
    }

    public static final void enterShowdown() {
        if (getActiveCount() > 1) {
            street = 4;
        }
    }

    public static final void addWinner(int key, String label) {
        winners.put(new Integer(key), label);
    }

    public static final boolean isWinner(int key) {
        return winners.containsKey(new Integer(key));
    }

    public static final int amountToCall(int slot) {
        return UnitSprites.amountToCall(slots[slot], currentBet);
    }

    public static final int getCurrentBet() {
        return currentBet;
    }

    /**
     * Limit type 1 doubles bigBlind when street is 2 or more; other limit types reuse the last
     * raise except in raiseCount 0.
     */
    public static final int getRaiseSize() {
        int size = bigBlind;
        if (limitType == 1) {
            if (street < 2) {
                size = bigBlind;
            } else {
                size = bigBlind << 1;
            }
        } else if (raiseCount != 0) {
            size = lastRaise;
        }
        return size;
    }

    public static final String getLabel(int slot) {
        return GameController.playerNames[slot];
    }

    public static final String getCurrentLabel() {
        return getLabel(current);
    }

    public static final int getHumanStack() {
        return slots[GameController.humanSlot][0];
    }

    /**
     * Limit type 0 always continues; limit type 2 only while the current slot's stack fits within
     * maxRaiseTo.
     */
    public static final boolean canContinue() {
        int slot = current;
        return limitType == 0 || (limitType == 2 && slots[slot][0] <= maxRaiseTo(slot));
    }

    /**
     * Returns 3 if any of the winner keys 3, 4 or 5 is present, else 0.
     */
    public static final int getStatusCode() {
        return (!winners.containsKey(new Integer(3)) && !winners.containsKey(new Integer(4)) && !winners.containsKey(new Integer(5))) ? 0 : 3;
    }
}
