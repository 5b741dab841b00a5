package unnamed;

import com.ixvovio.game.GameMIDlet;

import java.util.Hashtable;

public final class TaskQueue {

    public static int smallBlind = 10;

    public static int bigBlind = 20;

    public static int[][] slots = new int[8][32];

    public static int[] buffer = CardStack.create();

    public static int current = 0;

    public static int count = 0;

    public static int activeCount = 0;

    public static int remaining;

    public static int dealer = -1;

    public static int startSlot;

    public static Hashtable labels = new Hashtable();

    public static int elapsed = 0;

    public static int phase = 1;

    public static int total = 0;

    public static int mode = 0;

    public static int lastRaise;

    public static int[][] cache;

    public static int policy = 1;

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
        elapsed = 0;
        phase = 1;
        total = 0;
        mode = 0;
        policy = 1;
        restoring = false;
        carry = 0;
        buffer[0] = 0;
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
        elapsed = 0;
        mode = 0;
        total = 0;
        phase = 1;
        // activeCount starts at count and drops once per slot whose index-8 field is nonzero, so
        // it counts slots with a zero flag; every slot's sprite is released either way.
        for (int slot = 0; slot < count; slot++) {
            if (0 != slots[slot][8]) {
                activeCount--;
            }
            UnitSprites.resetState(slots[slot]);
        }
        remaining = activeCount;
        buffer[0] = 0;
        labels.clear();
        cache = null;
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

    public static final int getSelected() {
        return dealer;
    }

    public static final void setSelected(int slot) {
        dealer = slot;
    }

    public static final void setStep(int small, int big) {
        smallBlind = small;
        bigBlind = big;
    }

    public static final void setPolicy(int value) {
        policy = value;
    }

    public static final int getPolicy() {
        return policy;
    }

    public static final int getStepLength() {
        return smallBlind;
    }

    public static final int getBaseLength() {
        return bigBlind;
    }

    public static final int getTotal() {
        return total;
    }

    public static final int getCount() {
        return count;
    }

    public static final int getActiveCount() {
        return activeCount;
    }

    public static final int getPhase() {
        return phase;
    }

    public static final int[] getBuffer() {
        return buffer;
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
     * A slot counts down remaining only when its index-1 field is at or before elapsed and no
     * deferral is pending; otherwise the clock jumps to that value and a new phase begins with
     * activeCount - 1 still to go.
     */
    public static final int allInCurrent() {
        int gained = UnitSprites.spendAll(slots[current]);
        total += gained;
        if (slots[current][1] <= elapsed && !deferred) {
            remaining--;
            // With two active slots, one finish ends the round at once: remaining goes from 1 to
            // 0.
            if (activeCount == 2 && remaining == 1) {
                remaining = 0;
            }
        } else {
            if (!deferred) {
                int previous = elapsed;
                elapsed = slots[current][1];
                // Records how far the clock jumped, e.g. elapsed 30 and a slot value of 45 give
                // lastRaise 15.
                lastRaise = elapsed - previous;
            }
            phase++;
            remaining = activeCount - 1;
            deferred = false;
        }
        // Index 19 stores the clock at finish; raiseCurrent pulls elapsed forward to it if it is
        // later.
        slots[current][19] = elapsed;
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
        UnitSprites.beginFight(entry);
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
        // Slots whose index-8 field is nonzero are not started and do not advance the clock.
        if (0 != slots[current][8]) {
            return;
        }
        elapsed += smallBlind;
        total += UnitSprites.drainPool(slots[current], elapsed);
        UnitSprites.beginSpecial(slots[current]);
        smallBlindSeat = current;
        restoring = false;
    }

    public static final void postBigBlind() {
        elapsed = bigBlind;
        total += UnitSprites.drainPool(slots[current], elapsed);
        UnitSprites.beginBlock(slots[current]);
        bigBlindSeat = current;
    }

    public static final int callCurrent() {
        int gained;
        if (elapsed - slots[current][1] >= slots[current][0]) {
            gained = allInCurrent();
        } else {
            gained = UnitSprites.advanceCharge(slots[current], elapsed);
            total += gained;
            remaining--;
        }
        return gained;
    }

    /**
     * Returns true exactly when phase is 1 after the update.
     */
    public static final boolean raiseCurrent() {
        int previous = elapsed;
        if (slots[current][19] > elapsed) {
            elapsed = slots[current][19];
        }
        lastRaise = elapsed - previous;
        if (elapsed >= slots[current][0] + slots[current][1]) {
            // A positive jump makes allInCurrent skip its own clock move and countdown once.
            if (lastRaise > 0) {
                deferred = true;
            }
            allInCurrent();
        } else {
            if (phase == 0) {
                total += UnitSprites.advanceBurst(slots[current], elapsed);
            } else {
                total += UnitSprites.advanceRetreat(slots[current], elapsed);
            }
            phase++;
            remaining = activeCount - 1;
        }
        if (phase == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 once the slot's end (index 0 plus index 1) is reached; otherwise at most
     * getChunkSize. Under policy 1 a leftover carry is paid out first: with size 20 and 5 left,
     * carry becomes 15, and later chunks are capped by it until it is spent.
     */
    public static final int computeChunk(int slot) {
        int end = slots[slot][0] + slots[slot][1];
        if (elapsed >= end) {
            return 0;
        }
        int chunk = Math.min(end - elapsed, getChunkSize());
        if (policy == 1) {
            if (carry > 0) {
                if (chunk >= carry) {
                    chunk = carry;
                    carry = 0;
                } else {
                    carry -= chunk;
                }
            } else {
                carry = Math.max(0, getChunkSize() - chunk);
            }
        }
        return chunk;
    }

    /**
     * Policy 0 gives duration minus offset plus elapsed, never below 0; policy 2 also caps it at
     * total + elapsed + offset; any other policy gives 0.
     */
    public static final int computeLimit(int slot) {
        int limit;
        switch (policy) {
            case 0:
                limit = Math.max(0, slots[slot][0] - computeOffset(slot) + elapsed);
                break;
            case 2:
                limit = Math.min(total + elapsed + computeOffset(slot), slots[slot][0] - computeOffset(slot) + elapsed);
                break;
            default:
                limit = 0;
                break;
        }
        return limit;
    }

    public static final void fillBuffer(int value) {
        CardStack.push(buffer, value);
    }

    /**
     * Dismisses each pending active slot once, in queue order, then resumes after the dealer
     * slot in phase 0.
     */
    public static final void rebuildQueue() {
        int seat = nextPending(-1);
        for (int i = 0; i < getActiveCount(); i++) {
            UnitSprites.clearAction(slots[seat]);
            seat = nextPending(seat);
        }
        UnitSprites.setMenuState(slots[GameController.lockedSlot], 0);
        current = nextPending(dealer);
        phase = 0;
        remaining = activeCount;
    }

    public static final void buildEquityCache() {
        if (!PlayerList.finished) {
            cache = ScoreText.buildEquityTable(getBuffer());
        }
    }

    public static final void enterShowdown() {
        if (getActiveCount() > 1) {
            mode = 4;
        }
    }

    public static final void addLabel(int key, String label) {
        labels.put(new Integer(key), label);
    }

    public static final boolean hasLabel(int key) {
        return labels.containsKey(new Integer(key));
    }

    public static final int computeOffset(int slot) {
        return UnitSprites.distanceFrom(slots[slot], elapsed);
    }

    public static final int getElapsed() {
        return elapsed;
    }

    /**
     * Policy 1 doubles bigBlind when mode is 2 or more; other policies reuse the last clock jump
     * except in phase 0.
     */
    public static final int getChunkSize() {
        int size = bigBlind;
        if (policy == 1) {
            if (mode < 2) {
                size = bigBlind;
            } else {
                size = bigBlind << 1;
            }
        } else if (phase != 0) {
            size = lastRaise;
        }
        return size;
    }

    public static final String getLabel(int slot) {
        return GameController.labels[slot];
    }

    public static final String getCurrentLabel() {
        return getLabel(current);
    }

    public static final int getCurrentDuration() {
        return slots[GameController.lockedSlot][0];
    }

    /**
     * Policy 0 always continues; policy 2 only while the current slot's duration fits within
     * computeLimit.
     */
    public static final boolean canContinue() {
        int slot = current;
        return policy == 0 || (policy == 2 && slots[slot][0] <= computeLimit(slot));
    }

    /**
     * Returns 3 if any of the label keys 3, 4 or 5 is present, else 0.
     */
    public static final int getStatusCode() {
        return (!labels.containsKey(new Integer(3)) && !labels.containsKey(new Integer(4)) && !labels.containsKey(new Integer(5))) ? 0 : 3;
    }
}
