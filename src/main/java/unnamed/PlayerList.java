/*
 * Runs one card-table hand as a phase state machine that update(delta) advances. Phases 1 to 3
 * start the hand, post the blinds, shuffle and deal two entries to each eligible slot. Phases 6,
 * 8, 10 and 12 take betting turns through runUnitTurn, and phases 7, 9 and 11 add shared board
 * entries, with phase 4 building the equity cache between them. Phases 13 and 14 settle the hand,
 * where buildScoreReport ranks pending slots, splits stakes into pots and pays out shares. All
 * state is static and shared: initArrays must run before resetTurn, which fills playerCards with
 * stacks.
 */
package unnamed;

import com.ixvovio.game.GameMIDlet;

import java.util.Vector;

public final class PlayerList {
    /**
     * Starts at 15, which has no case in update, so nothing happens until other code sets a phase.
     */
    public static int currentPhase = 15;
    /**
     * Milliseconds spent in the current phase; a value of 0 tells phases 1, 2 and the betting
     * phases to run their one-time setup block.
     */
    public static int phaseTimer = 0;
    /**
     * Cleared at the start of every betting-phase call; while it is false those phases add delta
     * to phaseTimer.
     */
    public static boolean actionDone = false;
    /**
     * Phase that phase 4 jumps to after building the equity cache.
     */
    public static int nextPhase;
    /**
     * Holds the result of foldCurrent; phase 14 waits on it before awarding the pot to the last
     * slot.
     */
    public static boolean waitingConfirm = false;
    /**
     * Once true, the remaining streets are dealt without betting turns; dealHoleCard clears it.
     */
    public static boolean finished = false;
    /**
     * One stack per slot; element 0 is the entry count and the entries follow it.
     */
    public static int[][] playerCards;
    public static int[] cardPile;
    /**
     * Index of the next slotHighlights preset used by drawBoardCard under debugOverlay.
     */
    public static int pickCount;
    /**
     * playerCount through potPlayers are scratch state refilled by each buildScoreReport call.
     */
    public static int playerCount;
    public static int potCount;
    public static int[] playerRank;
    public static int[] playerStake;
    public static int[] playerWinnings;
    public static int[] potAmounts;
    public static Vector[] potPlayers;

    /**
     * Each slot that has no stack gets one, and existing stacks are kept. All 8 slots are covered,
     * not just getCount, so playerCards must already exist from initArrays.
     */
    public static final void resetTurn() {
        TaskQueue.reset();
        CardPile.clear(cardPile);
        phaseTimer = 0;
        actionDone = false;
        for (int k = 0; k < 8; k++) {
            if (playerCards[k] == null) {
                playerCards[k] = CardStack.create();
            }
        }
    }

    public static final void initArrays() {
        playerRank = new int[8];
        playerStake = new int[8];
        playerWinnings = new int[8];
        // potAmounts has one more entry than there are slots, because buildScoreReport allows up
        // to getActiveCount() + 1 pots.
        potAmounts = new int[9];
        potPlayers = new Vector[8];
        playerCards = new int[8][];
        cardPile = CardPile.create();
    }

    /**
     * Always returns true after saving the options and showing a hint.
     */
    public static final boolean startMatch() {
        GameMIDlet.saveOptions();
        GameController.showHint();
        return true;
    }

    public static final void clearHands() {
        for (int j = 0; j < TaskQueue.getCount(); j++) {
            if (playerCards[j] != null) {
                // Element 0 is the stack count that dealHoleCard and allHoleCardsDealt check, so
                // zeroing it lets dealing start again.
                playerCards[j][0] = 0;
            }
            // Under debugOverlay, a nonzero extraHighlights value for the slot overwrites element
            // 0 of that TaskQueue slot.
            if (GameMIDlet.debugOverlay && GameMIDlet.extraHighlights[j] != 0) {
                TaskQueue.slots[j][0] = GameMIDlet.extraHighlights[j];
            }
        }
    }

    /**
     * The shuffle runs three times. Under debugOverlay, every preset code is then taken out of the
     * pile so that a later draw cannot hand it out a second time.
     */
    public static final void shuffleDeck() {
        CardPile.shuffle(cardPile);
        CardPile.shuffle(cardPile);
        CardPile.shuffle(cardPile);
        if (GameMIDlet.debugOverlay) {
            // Restarts drawBoardCard at slotHighlights[0].
            pickCount = 0;
            // Five board presets are checked; -1 marks an empty preset.
            for (int j = 0; j < 5; j++) {
                int code;
                if ((code = GameMIDlet.slotHighlights[j]) != -1) {
                    CardPile.take(cardPile, code);
                }
            }
            // Each of the 8 slots can have a row preset for its first entry and a column preset
            // for its second, which match what dealHoleCard pushes.
            for (int j = 0; j < 8; j++) {
                int rowCode;
                if ((rowCode = GameMIDlet.rowHighlights[j]) != -1) {
                    CardPile.take(cardPile, rowCode);
                }
                int columnCode;
                if ((columnCode = GameMIDlet.columnHighlights[j]) != -1) {
                    CardPile.take(cardPile, columnCode);
                }
            }
        }
    }

    /**
     * Returns false only on screen states 5, 6 and 7, and dealHoleCard deals only while it is
     * false.
     */
    public static final boolean isInteractive() {
        if (GameMIDlet.screenState != 5 && GameMIDlet.screenState != 6 && GameMIDlet.screenState != 7) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when every slot whose element 8 is 0 holds exactly 2 entries, and slots with a
     * nonzero element 8 are skipped. With a count of 0 the loop never runs and the result is true.
     */
    public static final boolean allHoleCardsDealt() {
        for (int j = 0; j < TaskQueue.getCount(); j++) {
            if (0 == TaskQueue.slots[j % TaskQueue.getCount()][8] && playerCards[j][0] != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * This deals exactly one entry per call, starting at the slot after getDealer() and
     * wrapping; with 4 slots and selected 2 the order is 3, 0, 1, 2. The second loop runs only
     * when no eligible slot still has fewer than one entry, so every slot gets its first entry
     * before any gets a second.
     */
    public static final void dealHoleCard() {
        // Clearing finished here means each new deal starts with betting turns enabled again.
        finished = false;
        int orderFrom = (TaskQueue.getDealer() + 1) % TaskQueue.getCount();
        for (int j = orderFrom; j < orderFrom + TaskQueue.getCount(); j++) {
            // The !isInteractive() term means nothing is dealt outside screen states 5 to 7. When
            // that happens, phase 3 keeps calling this until it is.
            if (0 == TaskQueue.slots[j % TaskQueue.getCount()][8] && playerCards[j % TaskQueue.getCount()][0] < 1 && !isInteractive()) {
                if (GameMIDlet.debugOverlay) {
                    int code;
                    // A row preset is pushed directly without drawing from the pile; shuffleDeck
                    // already removed that code from the pile.
                    if ((code = GameMIDlet.rowHighlights[j % TaskQueue.getCount()]) != -1) {
                        CardStack.push(playerCards[j % TaskQueue.getCount()], code);
                        return;
                    }
                    CardStack.push(playerCards[j % TaskQueue.getCount()], CardPile.draw(cardPile));
                    return;
                }
                CardStack.push(playerCards[j % TaskQueue.getCount()], CardPile.draw(cardPile));
                return;
            }
        }
        for (int j = orderFrom; j < orderFrom + TaskQueue.getCount(); j++) {
            if (0 == TaskQueue.slots[j % TaskQueue.getCount()][8] && playerCards[j % TaskQueue.getCount()][0] < 2 && !isInteractive()) {
                if (GameMIDlet.debugOverlay) {
                    int code;
                    // Same as the first round, but the column preset supplies the second entry.
                    if ((code = GameMIDlet.columnHighlights[j % TaskQueue.getCount()]) != -1) {
                        CardStack.push(playerCards[j % TaskQueue.getCount()], code);
                        return;
                    }
                    CardStack.push(playerCards[j % TaskQueue.getCount()], CardPile.draw(cardPile));
                    return;
                }
                CardStack.push(playerCards[j % TaskQueue.getCount()], CardPile.draw(cardPile));
                return;
            }
        }
    }

    public static final int drawBoardCard() {
        if (GameMIDlet.debugOverlay) {
            // pickCount advances even when the preset is -1, so it stays aligned with the board
            // position being filled.
            int code = GameMIDlet.slotHighlights[pickCount];
            pickCount++;
            if (code != -1) {
                return code;
            }
        }
        // The sound plays only on a real draw; a preset returns before reaching it.
        if (GameMIDlet.optionToggles[0]) {
            GameMIDlet.playSound(131076);
        }
        return CardPile.draw(cardPile);
    }

    /**
     * Acts only on the human slot when its element 21 is 0. It shows text 202 when element 22 is 3
     * or 4 and either an amount is owed or element 4 is 4. It shows 203 for the remaining 3 or 4
     * cases, 201 when nothing is owed or element 17 is nonzero, and otherwise 200 with the amount
     * owed.
     */
    public static final void showHint() {
        int seat = TaskQueue.current;
        int[] slot = TaskQueue.slots[TaskQueue.current];
        if (seat == GameController.humanSlot && slot[21] == 0) {
            if (GameMIDlet.pendingMessage == null) {
                int toCall = TaskQueue.amountToCall(GameController.humanSlot);
                if (slot[22] == 4 || slot[22] == 3) {
                    if (toCall == 0) {
                        if (slot[4] == 4) {
                            GameMIDlet.showMessage(Strings.getText(202));
                        } else {
                            GameMIDlet.showMessage(Strings.getText(203));
                        }
                    } else {
                        GameMIDlet.showMessage(Strings.getText(202));
                    }
                } else if (toCall == 0 || slot[17] != 0) {
                    GameMIDlet.showMessage(Strings.getText(201));
                } else {
                    GameMIDlet.showMessage(Strings.formatTextOne(200, new StringBuffer().append(toCall).append("").toString()));
                }
            } else if (!GameMIDlet.pendingMessage.equals(Strings.getText(201))) {
                if (System.currentTimeMillis() - UnitSprites.waitStartTime > 5000L) {
                    GameMIDlet.showMessage(Strings.getText(201));
                }
            }
        }
    }

    public static final void update(int delta) {
        // Adding 5000 ms pushes most timed waits (150, 1200 and 3000 ms) past their limit in a
        // single call.
        if (GameController.fastForward) {
            delta += 5000;
        }
        switch (currentPhase) {
        case 1:
            if (phaseTimer == 0) {
                UnitSprites.setMenuState(TaskQueue.slots[GameController.humanSlot], 0);
                GameMIDlet.hasHighlight = false;
                GameMIDlet.highlightMode = false;
                // With fewer than two slots this returns before the timer moves, so phaseTimer
                // stays 0 and the setup is retried on every call.
                if (TaskQueue.getCount() < 2) {
                    return;
                }
                TaskQueue.startHand();
                GameMIDlet.panOffset = GameMIDlet.slotXOffset(TaskQueue.current);
            }
            // Each call adds at most 250 ms, so phase 1 takes at least 13 calls to pass 3000 (12 ×
            // 250 is exactly 3000, which is not above it), even under fastForward.
            phaseTimer += delta <= 250 ? delta : 250;
            if (phaseTimer > 3000) {
                currentPhase = 2;
                phaseTimer = 0;
                return;
            }
            break;
        case 2:
            if (phaseTimer == 0) {
                // With more than two remaining, one extra advance runs before the small blind is
                // posted; one more advance always separates the small and big blinds.
                if (TaskQueue.remaining > 2) {
                    TaskQueue.advanceToNext();
                }
                TaskQueue.postSmallBlind();
                TaskQueue.advanceToNext();
                TaskQueue.postBigBlind();
                UnitSprites.setMenuState(TaskQueue.slots[GameController.humanSlot], 0);
                // Current goes back to the dealer so that phase 3 can repeat the same advance
                // pattern to reach the first slot to act.
                TaskQueue.current = TaskQueue.dealer;
                GameMIDlet.setTargetFromCurrent();
                GameMIDlet.clearMessage();
            }
            phaseTimer += delta;
            if (phaseTimer > 3000) {
                // The pile is shuffled only as phase 2 ends, just before phase 3 starts dealing
                // from it.
                shuffleDeck();
                currentPhase = 3;
                GameMIDlet.showMessage(Strings.getText(195));
                phaseTimer = 0;
                return;
            }
            break;
        case 3:
            phaseTimer += delta;
            // One entry is dealt per 150 ms step, and any extra time is dropped when phaseTimer is
            // reset. For example, 4 eligible slots need 8 steps, at least 1200 ms.
            if (phaseTimer < 150) {
                return;
            }
            phaseTimer = 0;
            dealHoleCard();
            if (allHoleCardsDealt()) {
                for (int j = 0; j < TaskQueue.getCount(); j++) {
                    if (0 == TaskQueue.slots[j % TaskQueue.getCount()][8]) {
                        UnitSprites.startChoice(TaskQueue.slots[j], j);
                    }
                }
                currentPhase = 5;
                TaskQueue.street = 0;
                GameMIDlet.clearMessage();
                // This follows phase 2's pattern (one extra advance above two remaining, then one
                // step per blind) plus a final step, so that current moves past the big blind.
                if (TaskQueue.remaining > 2) {
                    TaskQueue.advanceToNext();
                }
                TaskQueue.advanceToNext();
                TaskQueue.advanceToNext();
                phaseTimer = 0;
                return;
            }
            break;
        case 4:
            TaskQueue.buildEquityCache();
            // Phase 4 is a one-call step: it runs buildEquityCache, then jumps to the phase stored in
            // nextPhase.
            currentPhase = nextPhase;
            GameMIDlet.clearMessage();
            return;
        case 5:
            // Element 20 of every slot is cleared before each street; if finished is already set,
            // preflop betting is skipped and the flop is dealt next.
            for (int j = 0; j < TaskQueue.getCount(); j++) {
                TaskQueue.slots[j][20] = 0;
            }
            if (!finished) {
                currentPhase = 6;
                return;
            }
            currentPhase = 7;
            TaskQueue.street = 1;
            return;
        case 6:
        case 8:
        case 10:
        case 12:
            actionDone = false;
            if (phaseTimer == 0) {
                int seat = TaskQueue.current;
                int[] slot = TaskQueue.slots[TaskQueue.current];
                // For any slot other than an active human turn, a pending message blocks the turn.
                // The break leaves the switch with phaseTimer still 0, so this check is retried on
                // each call until the message timer expires.
                if (seat != GameController.humanSlot || (seat == GameController.humanSlot && 0 != slot[21])) {
                    if (GameMIDlet.pendingMessage != null) {
                        if (!GameMIDlet.isTimerExpired()) {
                            break;
                        }
                        if (TaskQueue.remaining > 0) {
                            TaskQueue.advanceToNext();
                        }
                        GameMIDlet.clearMessage();
                    }
                }
                // Returning here also leaves phaseTimer at 0, so the turn waits until the cursor
                // reaches its target.
                if (!GameMIDlet.isCursorAtTarget()) {
                    return;
                }
                showHint();
                boolean bettingOver = false;
                if (!finished) {
                    // This counts slots whose element 4 is not 2, element 8 is 0 and element 0 is
                    // above 0. With at most one such slot left, the round is marked finished
                    // unless some slot still has a positive amountToCall.
                    int livingCount = 0;
                    for (int j = 0; j < 8; j++) {
                        int[] unit;
                        if ((unit = TaskQueue.slots[j])[4] != 2 && 0 == unit[8] && unit[0] > 0) {
                            livingCount++;
                        }
                    }
                    if (livingCount <= 1) {
                        bettingOver = true;
                        for (int j = 0; j < 8; j++) {
                            if (TaskQueue.slots[j][4] != 2 && TaskQueue.slots[j][8] != 1 && TaskQueue.slots[j][0] > 0 && TaskQueue.amountToCall(j) > 0) {
                                bettingOver = false;
                            }
                        }
                        if (bettingOver) {
                            // Zeroing remaining stops further turns, and setting finished makes
                            // the later streets deal without betting.
                            TaskQueue.remaining = 0;
                            finished = bettingOver;
                            GameMIDlet.showMessage(Strings.getText(199));
                            return;
                        }
                    }
                }
                if (TaskQueue.remaining > 0) {
                    // A true result means foldCurrent set waitingConfirm; phase 14 then waits
                    // for the message before calling awardPotToLastPlayer.
                    if (runUnitTurn()) {
                        currentPhase = 14;
                        TaskQueue.street = 4;
                        GameMIDlet.setTargetFromCurrent();
                        return;
                    }
                } else if (GameMIDlet.hasHighlight || GameMIDlet.highlightMode) {
                    if (!GameMIDlet.hasHighlight || !GameMIDlet.highlightMode) {
                        TaskQueue.rebuildQueue();
                        GameMIDlet.highlightMode = false;
                        GameMIDlet.setTargetFromCurrent();
                        GameMIDlet.clearMessage();
                        GameController.fastForward = false;
                        // Each betting phase moves on to the next deal phase (6→7, 8→9, 10→11).
                        // After the last betting phase, the board is merged into the hands and the
                        // report is built.
                        switch (currentPhase) {
                        case 6:
                            currentPhase = 7;
                            TaskQueue.street = 1;
                            break;
                        case 8:
                            currentPhase = 9;
                            TaskQueue.street = 2;
                            break;
                        case 10:
                            currentPhase = 11;
                            TaskQueue.street = 3;
                            break;
                        case 12:
                            addBoardToHands();
                            currentPhase = 13;
                            TaskQueue.street = 4;
                            GameMIDlet.statusMessage = buildScoreReport();
                            break;
                        }
                    }
                } else {
                    GameMIDlet.instance.updateHighlight();
                }
            }
            // Once more than 1200 ms have built up, phaseTimer goes back to 0, so the setup block
            // and the next turn run on the following call.
            if (!actionDone) {
                phaseTimer += delta;
                if (phaseTimer > 1200) {
                    phaseTimer = 0;
                    return;
                }
            }
            break;
        case 7:
            if (GameMIDlet.pendingMessage == null) {
                GameMIDlet.showMessage(Strings.getText(196));
                return;
            }
            if (!GameMIDlet.isTimerExpired()) {
                return;
            }
            // A delta of 0 counts as 50 ms, so dealing still moves forward when no time is
            // reported.
            if (delta != 0) {
                phaseTimer += delta;
            } else {
                phaseTimer += 50;
            }
            if (phaseTimer < 150) {
                return;
            }
            phaseTimer = 0;
            // Shared entries are dealt one per call until the board count reaches 3; phases 9 and
            // 11 raise it to 4 and 5.
            if (TaskQueue.getBoard()[0] < 3) {
                TaskQueue.addBoardCard(drawBoardCard());
                return;
            }
            for (int j = 0; j < TaskQueue.getCount(); j++) {
                TaskQueue.slots[j][20] = 0;
            }
            GameMIDlet.clearMessage();
            // Unless finished is set, phase 4 builds the equity cache and then hands over to
            // betting phase 8.
            if (!finished) {
                currentPhase = 4;
                nextPhase = 8;
                return;
            }
            currentPhase = 9;
            TaskQueue.street = 2;
            return;
        case 9:
            if (GameMIDlet.pendingMessage == null) {
                GameMIDlet.showMessage(Strings.getText(197));
                return;
            }
            if (!GameMIDlet.isTimerExpired()) {
                return;
            }
            // Unlike phase 7 there is no 150 ms gap; one entry is added per call once the message
            // timer has expired.
            if (TaskQueue.getBoard()[0] < 4) {
                TaskQueue.addBoardCard(drawBoardCard());
                return;
            }
            for (int j = 0; j < TaskQueue.getCount(); j++) {
                TaskQueue.slots[j][20] = 0;
            }
            GameMIDlet.clearMessage();
            if (!finished) {
                currentPhase = 4;
                nextPhase = 10;
                return;
            }
            currentPhase = 11;
            TaskQueue.street = 3;
            return;
        case 11:
            if (GameMIDlet.pendingMessage == null) {
                GameMIDlet.showMessage(Strings.getText(198));
                return;
            }
            if (!GameMIDlet.isTimerExpired()) {
                return;
            }
            // The fifth entry completes the board; addBoardToHands relies on entries 1 to 5 being
            // present.
            if (TaskQueue.getBoard()[0] < 5) {
                TaskQueue.addBoardCard(drawBoardCard());
                return;
            }
            for (int j = 0; j < TaskQueue.getCount(); j++) {
                TaskQueue.slots[j][20] = 0;
            }
            GameMIDlet.clearMessage();
            if (!finished) {
                currentPhase = 4;
                nextPhase = 12;
                return;
            }
            addBoardToHands();
            currentPhase = 13;
            TaskQueue.street = 4;
            GameMIDlet.statusMessage = buildScoreReport();
            return;
        case 13:
            // When finished is true, no new message is shown here and the check goes straight to
            // the timer.
            if (GameMIDlet.pendingMessage == null && !finished) {
                GameMIDlet.showMessage(Strings.getText(199));
                return;
            }
            if (!GameMIDlet.isTimerExpired()) {
                return;
            }
            GameController.fastForward = false;
            TaskQueue.enterShowdown();
            GameMIDlet.viewFollowsSeat = false;
            GameMIDlet.viewSlot = TaskQueue.getStatusCode();
            currentPhase = 14;
            return;
        case 14:
            // awardPotToLastPlayer runs only after the pending message has appeared and its timer
            // has run out.
            if (waitingConfirm) {
                if (GameMIDlet.pendingMessage == null) {
                    return;
                }
                if (!GameMIDlet.isTimerExpired()) {
                    return;
                }
                awardPotToLastPlayer();
                waitingConfirm = false;
                return;
            }
            // The sound plays only when the human slot is among the winners and option 0 is
            // enabled.
            if (TaskQueue.isWinner(GameController.humanSlot) && GameMIDlet.optionToggles[0]) {
                GameMIDlet.playSound(131080);
            }
            // statusMessage was built by buildScoreReport or awardPotToLastPlayer earlier in the
            // hand.
            GameMIDlet.showMessage(GameMIDlet.statusMessage);
            finished = false;
            // Phase 15 has no case, so the hand stays idle until other code sets a new phase.
            currentPhase = 15;
            break;
        default:
            break;
        }
    }

    /**
     * Returns true only when foldCurrent sets waitingConfirm; every other path returns false.
     */
    public static final boolean runUnitTurn() {
        // Slots with no chips, or any slot once the hand is finished, are passed over without
        // acting.
        if (UnitSprites.hasNoChips(TaskQueue.slots[TaskQueue.current]) || finished) {
            TaskQueue.advanceToNext();
        } else {
            if (TaskQueue.current == GameController.humanSlot && 0 == TaskQueue.slots[TaskQueue.current][17]) {
                // The locked slot's menu state becomes 1 when its offset reaches its element 0,
                // otherwise 2 under limit type 1 from phase 4 on, otherwise 0 when element 22 is 0.
                if (TaskQueue.amountToCall(GameController.humanSlot) >= TaskQueue.slots[GameController.humanSlot][0]) {
                    UnitSprites.setMenuState(TaskQueue.slots[GameController.humanSlot], 1);
                } else if (TaskQueue.getLimitType() == 1 && TaskQueue.getRaiseCount() >= 4) {
                    UnitSprites.setMenuState(TaskQueue.slots[GameController.humanSlot], 2);
                } else if (TaskQueue.slots[GameController.humanSlot][22] == 0) {
                    UnitSprites.setMenuState(TaskQueue.slots[GameController.humanSlot], 0);
                }
            }
            // Decision 0 calls, 1 raises, 5 goes all in and 2 folds; decision 6 returns at once
            // and skips the status line and the menu reset.
            switch (UnitSprites.decideAction(TaskQueue.slots[TaskQueue.current])) {
            case 0:
                runCall();
                GameController.showStatusLine();
                break;
            case 1:
                // Under limit type 1, a raise becomes a call once getRaiseCount reaches 4.
                if (TaskQueue.getLimitType() == 1 && TaskQueue.getRaiseCount() >= 4) {
                    runCall();
                } else {
                    runRaise();
                }
                GameController.showStatusLine();
                break;
            case 5:
                runAllIn();
                GameController.showStatusLine();
                break;
            case 2:
                waitingConfirm = TaskQueue.foldCurrent();
                GameController.showStatusLine();
                if (waitingConfirm) {
                    return true;
                }

                break;
            case 6:
                return false;
            }
            // Every decision except 6 and a fold that needs confirming ends here; the human menu
            // is reset when its element 22 is 0.
            if (TaskQueue.slots[GameController.humanSlot][22] == 0) {
                UnitSprites.setMenuState(TaskQueue.slots[GameController.humanSlot], 0);
            }
        }
        return false;
    }

    /**
     * The advance moves current onto the one slot still in the hand. That slot receives the whole
     * pot and is recorded as the winner. Clearing pendingMessage lets phase 14 show the new
     * statusMessage on its next call.
     */
    public static final void awardPotToLastPlayer() {
        TaskQueue.advanceToNext();
        UnitSprites.addChips(TaskQueue.slots[TaskQueue.current], TaskQueue.getPot());
        TaskQueue.addWinner(TaskQueue.current, TaskQueue.getCurrentLabel());
        GameMIDlet.statusMessage = new StringBuffer().append(TaskQueue.getCurrentLabel()).append(Strings.getText(191)).append(TaskQueue.getPot()).append(".  ")
                .append(Strings.getText(204)).toString();
        TaskQueue.enterShowdown();
        GameMIDlet.pendingMessage = null;
    }

    public static final void runCall() {
        TaskQueue.callCurrent();
    }

    public static final void runRaise() {
        TaskQueue.raiseCurrent();
    }

    public static final void runAllIn() {
        TaskQueue.allInCurrent();
    }

    public static final String buildScoreReport() {
        playerCount = TaskQueue.getCount();
        // potCount caps how many pots splitPots may create: one per active slot plus one.
        potCount = TaskQueue.getActiveCount() + 1;
        int soleAmount = -1;
        int solePlayer = -1;
        // Each slot's stake is copied from its element 1, and its results from the last report are
        // cleared.
        for (int j = 0; j < playerCount; j++) {
            playerStake[j] = TaskQueue.slots[j][1];
            playerWinnings[j] = 0;
            playerRank[j] = 0;
            potAmounts[j] = 0;
            if (potPlayers[j] == null) {
                potPlayers[j] = new Vector();
            } else {
                potPlayers[j].removeAllElements();
            }
        }
        // Ranking must come first, because splitPots treats rank 0 (not pending) as a stake that
        // goes into the pot without contending for it.
        rankPlayers();
        splitPots();
        String report = "";
        for (int j = 0; j < playerCount; j++) {
            // Only ranked slots can win. For each pot, j gets a share only if it contends and no
            // contender has a better (lower) rank.
            if (playerRank[j] > 0) {
                for (int k = 0; k < potCount; k++) {
                    if (potAmounts[k] > 0) {
                        Vector contenders;
                        // a pot with a single contender goes back to that player
                        if ((contenders = potPlayers[k]).size() == 1) {
                            soleAmount = potAmounts[k];
                            solePlayer = ((Integer) contenders.lastElement()).intValue();
                        }
                        int winners = 0;
                        int inPot = 0;
                        // For example, with contenders 0, 2 and 3 at ranks 1, 2 and 1: for j = 0
                        // the count is 2 winners, while for j = 2 the loop meets slot 0's better
                        // rank and sets winners to 0.
                        for (int i = 0; i < contenders.size(); i++) {
                            int contender;
                            if ((contender = ((Integer) contenders.elementAt(i)).intValue()) == j) {
                                inPot = 1;
                            }
                            if (playerRank[contender] < playerRank[j]) {
                                winners = 0;
                                break;
                            }
                            if (playerRank[contender] == playerRank[j]) {
                                winners++;
                            }
                        }
                        if (winners != 0 && inPot != 0) {
                            // This is an integer split, and the leftover chips go to the one
                            // winner picked by getsOddChips. For example, a pot of 10 for 3 tied
                            // winners pays 3 each, and that one winner gets 4.
                            playerWinnings[j] += potAmounts[k] / winners;
                            if (winners > 1 && getsOddChips(j, contenders)) {
                                playerWinnings[j] += potAmounts[k] % winners;
                            }
                        }
                    }
                }
                // Chips are added even when the winnings are 0.
                UnitSprites.addChips(TaskQueue.slots[j], playerWinnings[j]);
                if (playerWinnings[j] > 0) {
                    if (report.length() > 1) {
                        report = new StringBuffer().append(report).append(".      ").toString();
                    }
                    // soleAmount and solePlayer come from the last single-contender pot seen. If j
                    // took no more than that pot, the stake coming back is worded with texts 143
                    // and 193 and not recorded as a win.
                    if (j == solePlayer && playerWinnings[j] <= soleAmount) {
                        report = new StringBuffer().append(report).append(Strings.getText(143)).append(playerWinnings[j]).append(Strings.getText(193)).append(TaskQueue.getLabel(j)).toString();
                    } else {
                        TaskQueue.addWinner(j, TaskQueue.getLabel(j));
                        report = new StringBuffer().append(report).append(TaskQueue.getLabel(j)).append(Strings.getText(191)).append(playerWinnings[j]).append(Strings.getText(192))
                                .append(ScoreText.describeHand(playerCards[j])).toString();
                    }
                }
            }
        }
        return new StringBuffer().append(report).append(".  ").append(Strings.getText(204)).toString();
    }

    // append the board cards
    public static final void addBoardToHands() {
        // Each pending slot gets board entries 1 to 5 appended after its own two entries; entry 0
        // is the board count. Phase 11 waits for a count of 5 before either path reaches here.
        int seat = TaskQueue.nextPending(-1);
        // Walks the getActiveCount pending slots in the order given by nextPending, starting from
        // -1.
        for (int j = 0; j < TaskQueue.getActiveCount(); j++) {
            for (int i = 1; i <= 5; i++) {
                CardStack.push(playerCards[seat], TaskQueue.board[i]);
            }
            seat = TaskQueue.nextPending(seat);
        }
    }

    // rank 1 is the best hand; equal hands share a rank
    public static final void rankPlayers() {
        int seat = TaskQueue.nextPending(-1);
        for (int j = 0; j < TaskQueue.getActiveCount(); j++) {
            // The inner walk restarts at the first pending slot each time and includes seat
            // itself, which never scores higher than itself.
            int other = TaskQueue.nextPending(-1);
            int better = 0;
            for (int k = 0; k < TaskQueue.getActiveCount(); k++) {
                if (ScoreText.scoreHand(playerCards[other]) > ScoreText.scoreHand(playerCards[seat])) {
                    better++;
                }
                other = TaskQueue.nextPending(other);
            }
            // Rank is one more than the number of better hands. For example, scores 50, 70 and 70
            // give ranks 3, 1 and 1, and slots that are not pending keep rank 0.
            playerRank[seat] = better + 1;
            seat = TaskQueue.nextPending(seat);
        }
    }

    // split the stakes into pots, each capped by the smallest remaining stake
    public static final void splitPots() {
        int pot = 0;
        int level;
        do {
            // This finds the smallest positive stake: the first positive stake sets level through
            // max, and after that only positive stakes can lower it through min.
            level = 0;
            for (int k = 0; k < playerCount; k++) {
                if (level > 0 && playerStake[k] > 0) {
                    level = Math.min(playerStake[k], level);
                } else {
                    level = Math.max(playerStake[k], level);
                }
            }
            // For example, stakes 100, 40 and 40 give level 40, so pot 0 holds 120 with all three
            // contending. The next pass has level 60, so pot 1 holds 60 with slot 0 alone, and the
            // pass after that finds level 0 and stops.
            for (int k = 0; k < playerCount; k++) {
                if (playerRank[k] == 0) {
                    potAmounts[pot] += playerStake[k];
                    playerStake[k] = 0;
                } else if (playerStake[k] != 0) {
                    if (playerStake[k] <= level) {
                        potAmounts[pot] += playerStake[k];
                        playerStake[k] = 0;
                    } else {
                        potAmounts[pot] += level;
                        playerStake[k] -= level;
                    }
                    potPlayers[pot].addElement(new Integer(k));
                }
            }
            pot++;
        } while (level > 0 && pot < potCount);
    }

    public static final boolean getsOddChips(int player, Vector contenders) {
        int afterDealer = -1;
        int firstEligible = -1;
        // The odd chips go to the first contender whose slot index is above getDealer() and
        // whose rank is no worse than player's. Contenders are listed in slot order. If none
        // qualifies, the first contender in the list whose rank is no worse than player's is used.
        for (int i = 0; i < contenders.size(); i++) {
            // buildScoreReport calls this only for a player who is among the contenders, and that
            // player's rank is no worse than its own, so firstEligible is always set.
            int contender = ((Integer) contenders.elementAt(i)).intValue();
            if (firstEligible == -1 && playerRank[contender] <= playerRank[player]) {
                firstEligible = i;
            }
            if (contender > TaskQueue.getDealer() && playerRank[contender] <= playerRank[player]) {
                afterDealer = i;
                break;
            }
        }
        if (afterDealer == -1) {
            return ((Integer) contenders.elementAt(firstEligible)).intValue() == player;
        } else {
            return ((Integer) contenders.elementAt(afterDealer)).intValue() == player;
        }
    }
}
