/*
 * Holds the whole state of a card-odds editor as static fields: nine labelled rows plus up to
 * seven opponent rows, each a short array of typed slots (cards, dollar amounts, action buttons,
 * the opponent count and a style choice) kept in slotValues. Key handlers such as advanceBoard,
 * changeValue, handleInput and enterDigit move the focus between rows and slots and edit values.
 * Card edits go through heldCard and applyHeld, which refuses a card already on the table.
 * setValue and setExtraValue keep the pile of free cards and the flip-animation arrays in step,
 * then call refreshStats, which either scores a complete deal at once or leaves update to estimate
 * win shares by sampling random completions. update runs each frame with the elapsed milliseconds
 * and also drives scrolling, fades, card flips and the phase timer. initialize must run before the
 * other methods, because they index the arrays it allocates.
 */
package unnamed;

import com.ixvovio.game.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UnitState {

    /**
     * Milliseconds for each step of the short phase animation started by advanceBoard and
     * handleInput; update walks through them in order and sets animPhase back to 0 after the last
     * one.
     */
    public static final int[] phaseDurations = {1, 400};
    /**
     * Titles of the nine fixed rows, filled by initialize; labelCount is their count, and rows
     * from labelCount on are opponent rows, named by getLabel.
     */
    public static String[] labels;
    public static int labelCount;
    /**
     * Slot kinds per fixed row, as drawSlot and the input methods treat them: 0 a card, 1 a plain
     * number, 2 a dollar amount, 3 an action button whose value applyPreset reads, 4 the opponent
     * count and 5 a three-way style choice. Row 1 holds the player's two cards, rows 2 to 4 the
     * five shared cards, row 5 the count and style, and rows 6 and 7 the pot and the amount to
     * call.
     */
    public static final int[][] slotKinds = {{3}, {0, 0}, {0, 0, 0}, {0}, {0}, {4, 5}, {2}, {2}, {3, 3}};
    /**
     * Starting values, row for row with slotKinds; -1 marks an unset card. resetBoard copies these
     * back, except for the opponent count, the style, the pot and the amount to call.
     */
    public static final int[][] slotDefaults = {{0}, {-1, -1}, {-1, -1, -1}, {-1}, {-1}, {7, 1}, {500}, {100}, {1, 2}};
    /**
     * Opponent rows share these kinds and defaults, two unset cards each; spareKinds is the very
     * array slotKinds[1], not a copy.
     */
    public static final int[] spareKinds = slotKinds[1];
    public static final int[] spareDefaults = slotDefaults[1];
    /**
     * Pixel sizes indexed by slot kind, set in initialize: card slots use the slot image's size,
     * and every other kind uses the frame image's height and a fixed width.
     */
    public static int[] slotWidths;
    public static int[] slotHeights;
    /**
     * One row per fixed label plus seven opponent rows, 16 with the current tables; opponent n's
     * two cards sit in row labelCount + n - 1.
     */
    public static int[][] slotValues = null;
    /**
     * Row that has the focus, from 0 to labelCount + extraCount - 1. selectedSlot is -1 while the
     * row is focused but none of its slots is being edited.
     */
    public static int currentIndex;
    public static int selectedSlot;
    /**
     * Cursor inside the selected slot: 0 picks the rank and 1 the suit on a card; on a number
     * field it is a digit position.
     */
    public static int selectedOffset;
    /**
     * Number of opponents; startGame sets it to 7, and the count slot keeps it within 1..7.
     */
    public static int extraCount;
    /**
     * Estimated win share per opponent number, with 0 being the player; -1 means not known yet,
     * which evaluateState treats as not ready.
     */
    public static int[] winPercents;
    public static boolean enterHintShown;
    public static boolean cycleHintShown;
    public static int forwardSteps;
    /**
     * Cards still free to deal: setValue and setExtraValue take a placed card out of it and give
     * the replaced one back, and findBestSlots deals unknown cards from a copy of it.
     */
    public static final int[] pool = CardPile.create();
    /**
     * Rank and suit of the last card shown. cycleCard starts from them when the held card is
     * unset, so stepping the rank keeps the suit already chosen.
     */
    public static int previewRank;
    public static int previewSuit;
    /**
     * Card being chosen in the selected card slot; applyHeld writes it into the board only if no
     * other slot already holds it.
     */
    public static int heldCard;
    /**
     * True while a number field is selected as a whole: the next digit replaces the value, the
     * next delete clears it, and a caret move only drops the selection.
     */
    public static boolean editing;
    /**
     * Row-change scroll: focusIndex trails currentIndex one row at a time in this direction, and
     * scrollAccum is the progress toward the next row, out of 1024.
     */
    public static int scrollDirection;
    public static int focusIndex;
    public static int scrollAccum;
    /**
     * Milliseconds since the last key handling; it drives the caret blink, the 500 ms wait before
     * sampling and the 15-second idle hint.
     */
    public static int elapsedTicks;
    /**
     * Fade level per seat number, from 0 to 1024.
     */
    public static int[] fadeLevels;
    /**
     * Milliseconds since refreshStats last ran; getLoadingDots cycles on it.
     */
    public static int animTime;
    public static int totalTime;
    /**
     * Card shown for each seat and card, at index seat * 2 + card. It lags slotValues while a flip
     * runs and catches up at the flip's last step. slotStates holds the step (0 to 5) and
     * slotTimers the milliseconds left to the next step.
     */
    public static int[] slotIds;
    public static int[] slotStates;
    public static int[] slotTimers;
    /**
     * The same three arrays for the five shared cards.
     */
    public static int[] extraIds;
    public static int[] extraStates;
    public static int[] extraTimers;
    /**
     * Counter per row that update moves one step per frame: toward the last player frame while the
     * row is blocked, and toward 0 while it is allowed.
     */
    public static int[] gauges;
    /**
     * 1 after a backward row move, 2 after a forward one, 4 after a card change and 0 when idle;
     * phaseIndex and phaseTimer step it through phaseDurations.
     */
    public static int animPhase;
    public static int phaseIndex;
    public static int phaseTimer;
    public static int updateCount;
    /**
     * Working pile for findBestSlots and applyPreset, so random deals never draw from pool itself;
     * applyPreset copies it into pool at the end.
     */
    private static final int[] scratchPool = CardPile.create();
    public static boolean initialized = false;
    /**
     * Set by refreshStats when some card is unknown. update then samples deals into winCounts
     * until simulatedRuns reaches 1000 or samplingTime passes 5000 ms.
     */
    public static boolean samplingPending;
    public static int simulatedRuns;
    public static int samplingTime;
    public static int[] winCounts = new int[8];
    /**
     * Reused buffers for one sampled deal: two cards per seat, the five shared cards, the list of
     * tied best seats (count first, then seat numbers) and the card list handed to
     * ScoreText.rankHand.
     */
    private static final int[][] trialSeatCards = new int[8][2];
    private static final int[] trialExtras = new int[5];
    private static final int[] bestSet = new int[9];
    private static final int[] combined = new int[8];
    public static final String[] loadingDots = {"", ".", "..", "..."};

    /**
     * Runs once. Requires GameMIDlet.slotImage and packed image 78 to be available.
     */
    public static final void initialize() {
        // Repeat calls return here, so the state already built is kept.
        if (initialized) {
            return;
        }
        
        labels = new String[] {
            Strings.getText(1),
            Strings.getText(2),
            Strings.getText(6),
            Strings.getText(7),
            Strings.getText(8),
            Strings.getText(3),
            Strings.getText(4),
            Strings.getText(5),
            Strings.getText(9)
        };
        
        labelCount = labels.length;
        
        slotValues = new int[slotDefaults.length - 1 + 8][];
        winPercents = new int[8];
        fadeLevels = new int[8];
        slotIds = new int[16];
        slotStates = new int[16];
        slotTimers = new int[16];
        gauges = new int[slotValues.length];
        extraIds = new int[5];
        extraStates = new int[5];
        extraTimers = new int[5];
        
        // Fixed rows get arrays as long as their defaults. The values stay 0 until resetBoard
        // copies the defaults in.
        for (int i = 0; i != slotDefaults.length; i++) {
            slotValues[i] = new int[slotDefaults[i].length];
        }
        
        // The seven opponent rows, each two cards wide.
        for (int i = 0; i != 7; i++) {
            slotValues[i + slotDefaults.length] = new int[spareDefaults.length];
        }
        
        // GameMIDlet.slotImage gives the card size. Packed image 78, the plain middle piece that
        // drawFrame tiles, gives the height of every other kind.
        Image cardImage = GameMIDlet.slotImage;
        Image frameImage = ResourceCache.getPackedImage(78);
        int cardW = cardImage.getWidth();
        
        // Widths by kind 0..5: the card width, then fixed pixel widths for the number, amount,
        // button, count and style frames.
        slotWidths = new int[] {
            cardW, 50, 54, 80, 50, 50
        };
        
        int cardH = cardImage.getHeight();
        int frameH = frameImage.getHeight();
        
        slotHeights = new int[] {
            cardH, frameH, frameH, frameH, frameH, frameH
        };
        
        initialized = true;
    }

    public static final void startGame() {
        // Defaults are set only while introPending is true; otherwise the call just requests a
        // repaint.
        if (GameMIDlet.introPending) {
            // initialize comes first because resetBoard indexes the arrays it allocates.
            initialize();
            resetBoard();
            
            GameMIDlet.introPending = false;
            
            // setExtraCount overwrites viewSlot, so it is saved here and restored afterwards.
            int savedViewSlot = GameMIDlet.viewSlot;
            
            // extraCount still holds its old value here (0 on the first run), so this opens all
            // seven opponent rows with unset cards and reruns refreshStats.
            setExtraCount(slotDefaults[5][0]);
            slotValues[5][0] = extraCount;
            GameMIDlet.viewSlot = savedViewSlot;
            slotValues[5][1] = slotDefaults[5][1];
            slotValues[6][0] = slotDefaults[6][0];
            slotValues[7][0] = slotDefaults[7][0];
            
            // On the first run, resetBoard recorded the zeros of the fresh arrays as shown cards.
            // Setting every shown id to -1 matches the now-unset values, so update starts no flip
            // animation.
            for (int i = 0; i != 8; i++) {
                fadeLevels[i] = 0;
                slotIds[i * 2 + 0] = -1;
                slotIds[i * 2 + 1] = -1;
            }
            
            for (int i = 0; i != 5; i++) {
                extraIds[i] = -1;
            }
        }
        
        // Both redraw flags are set on every call, whether or not the defaults were applied.
        GameMIDlet.needsFullRedraw = true;
        GameMIDlet.needsSpriteRedraw = true;
    }

    public static final void resetBoard() {
        // Must run after initialize. The first two loops blank the animation arrays; the ids are
        // then overwritten below with the cards currently on the board.
        elapsedTicks = 0;
        
        for (int i = 0; i != 16; i++) {
            slotIds[i] = -1;
            slotStates[i] = 0;
            slotTimers[i] = 0;
        }
        
        for (int i = 0; i != 5; i++) {
            extraIds[i] = -1;
            extraStates[i] = 0;
            extraTimers[i] = 0;
        }
        
        // These settings, along with the extra-seat count, survive the reset. Every other value
        // goes back to slotDefaults.
        int savedStyle = slotValues[5][1];
        int savedPot = slotValues[6][0];
        int savedToCall = slotValues[7][0];
        
        // getValue reads slotValues before they are reset, so these ids are the cards now on
        // screen. With the values at -1 afterwards, update flips each of them away over about 500
        // ms.
        for (int slot = 0; slot != 8; slot++) {
            for (int index = 0; index != 2; index++) {
                slotIds[slot * 2 + index] = getValue(slot, index);
                slotStates[slot * 2 + index] = 0;
                slotTimers[slot * 2 + index] = 100;
            }
        }
        
        for (int extra = 0; extra != 5; extra++) {
            extraIds[extra] = getExtraValue(extra);
            extraStates[extra] = 0;
            extraTimers[extra] = 100;
        }
        
        for (int row = 0; row != slotDefaults.length; row++) {
            for (int col = 0; col != slotDefaults[row].length; col++) {
                slotValues[row][col] = slotDefaults[row][col];
            }
        }
        
        for (int row = 0; row != 7; row++) {
            for (int col = 0; col != spareDefaults.length; col++) {
                slotValues[row + slotDefaults.length][col] = spareDefaults[col];
            }
        }
        
        // CardPile.clear resets a pile to the full deck, which applyPreset relies on before
        // dealing. Every card slot is unset at this point, so nothing is taken back out.
        CardPile.clear(pool);
        
        // extraCount is not changed by the reset, so the count slot is rewritten from it rather
        // than from the default of 7.
        slotValues[5][0] = extraCount;
        slotValues[5][1] = savedStyle;
        slotValues[6][0] = savedPot;
        slotValues[7][0] = savedToCall;
        // Focus returns to the player's card row with no slot selected.
        currentIndex = 1;
        selectedSlot = -1;
        enterHintShown = false;
        cycleHintShown = false;
        forwardSteps = 0;
        focusIndex = currentIndex;
        scrollDirection = 0;
        scrollAccum = 0;
        animPhase = 0;
        phaseIndex = 0;
        phaseTimer = 0;
        updateCount = 0;
        // The old estimates go with the cards.
        refreshStats();
    }

    /**
     * Growing clears the newly opened seat rows to -1 and gives their cards back to the pool;
     * shrinking leaves them as they are. viewSlot becomes 0 for up to 4 extra seats and 5
     * above that.
     */
    public static final void setExtraCount(int count) {
        // Only indices from the old count up to the new one are visited, so a shrink or an
        // unchanged count skips this loop. Example: going from 2 to 4 clears opponents 3 and 4,
        // which are slotValues rows 11 and 12.
        for (int i = extraCount; i < count; i++) {
            for (int k = 0; k != spareDefaults.length; k++) {
                CardPile.remove(pool, slotValues[slotDefaults.length + i][k]);
            }
            System.arraycopy(spareDefaults, 0, slotValues[slotDefaults.length + i], 0, spareDefaults.length);
        }
        
        // refreshStats runs only on a real change, since it restarts sampling from zero.
        if (extraCount != count) {
            extraCount = count;
            GameMIDlet.needsFullRedraw = true;
            refreshStats();
        }
        
        if (count <= 4) {
            GameMIDlet.viewFollowsSeat = false;
            GameMIDlet.viewSlot = 0;
            return;
        }
        
        GameMIDlet.viewFollowsSeat = false;
        GameMIDlet.viewSlot = 5;
    }

    public static final boolean advanceBoard(int step) {
        // Moves the focus by step rows, wrapping over labelCount + extraCount rows and skipping
        // rows that isAllowed rejects. The method always returns true.
        elapsedTicks = 0;
        forwardSteps = 0;
        GameMIDlet.viewFollowsSeat = true;
        
        // The held card is committed before leaving. If the commit is refused, the move still goes
        // ahead and the slot keeps its previous card.
        tryCommit();
        
        // isAllowed(2) is false only while the player's two cards are incomplete. In that case row
        // 1 is the only allowed row, so the move is refused with a vibration and hint 18.
        if (currentIndex == 1 && !isAllowed(currentIndex + 1)) {
            if (!GameMIDlet.vibrationDisabled) {
                SoundPlayer.vibrate(300);
            }
            
            GameMIDlet.startTicker(Strings.getText(18), true);
            return true;
        }
        
        int next = currentIndex;
        
        // Adding labelCount + extraCount keeps the left operand non-negative when step is -1.
        // Example: going forward from row 2 while one of the first three shared cards is unset,
        // rows 3 and 4 fail and the focus lands on row 5.
        while (!isAllowed(next = (next + step + labelCount + extraCount) % (labelCount + extraCount))) {}
        
        scrollDirection = step;
        scrollAccum = 0;
        focusIndex = currentIndex;
        // Starts the scroll from the old row and picks the phase animation by direction.
        animPhase = step > 0 ? 2 : 1;
        phaseIndex = 0;
        phaseTimer = phaseDurations[0];
        currentIndex = next;
        selectedSlot = -1;
        selectedOffset = 0;
        syncSelection();
        return true;
    }

    public static final boolean changeSlot(int delta) {
        elapsedTicks = 0;
        forwardSteps = 0;
        
        // A refused card commit keeps the cursor where it is, so the clash must be resolved before
        // moving.
        if (!tryCommit()) {
            return true;
        }
        
        int[] kinds;
        int length = (kinds = getSlotKinds(currentIndex)).length;
        int kind = kinds[selectedSlot];
        // Wraps within the row: slot 2 of 3 with delta 1 gives 0.
        int newSlot = (selectedSlot + delta + length) % length;
        int newOffset;
        int curKind;
        
        // Leaving a number field puts the cursor at the end of the new slot. Otherwise the old
        // offset carries over, clamped, so on a card row the rank-or-suit choice stays the same on
        // the neighbouring card.
        if ((curKind = kinds[selectedSlot]) == 1) {
            newOffset = positionCount(currentIndex, newSlot) - 1;
        } else if (kind == 1) {
            newOffset = 0;
        } else {
            newOffset = Math.min(selectedOffset, positionCount(currentIndex, selectedSlot));
        }
        
        selectedSlot = newSlot;
        selectedOffset = newOffset;
        
        // syncSelection below then loads the new slot's card as the held card.
        if (curKind == 0) {
            setPreview(slotValues[currentIndex][selectedSlot]);
        }
        
        syncSelection();
        return true;
    }

    public static final boolean changeValue(int delta) {
        // Enters or leaves slot editing in the current row. With nothing selected, a positive
        // delta selects slot 0 with its cursor at delta - 1, clamped to the last position; any
        // other delta does nothing.
        elapsedTicks = 0;
        forwardSteps = 0;
        
        if (selectedSlot == -1) {
            if (delta > 0) {
                if (!tryCommit()) {
                    return true;
                }
                
                selectedSlot = 0;
                selectedOffset = Math.min(delta - 1, positionCount(currentIndex, selectedSlot) - 1);
                syncSelection();
                
                if (!enterHintShown) {
                    GameMIDlet.startTicker(Strings.getText(19), true);
                    enterHintShown = true;
                }
            }
        } else {
            int newOffset;
            
            // Number, amount and count fields leave on any negative delta and ignore positive
            // ones. Cards, buttons and the style slot move the cursor instead and leave once it
            // drops below 0. Example: a card at suit (1) with delta -1 goes to rank (0), and a
            // second -1 gives -1 and leaves.
            switch (getSlotKinds(currentIndex)[selectedSlot]) {
                case 1 :
                case 2 :
                case 4 :
                    if (delta < 0) {
                        if (getSlotKinds(currentIndex)[selectedSlot] == 2) {
                            GameMIDlet.needsSpriteRedraw = true;
                        }
                        
                        newOffset = -1;
                    } else {
                        newOffset = selectedOffset;
                    }
                break;
                default :
                    newOffset = Math.min(selectedOffset + delta, positionCount(currentIndex, selectedSlot) - 1);
                break;
            }
            
            if (newOffset < 0) {
                // Leaving commits a held card first; if the card clashes, the selection stays.
                if (!tryCommit()) {
                    return true;
                }
                
                selectedSlot = -1;
                selectedOffset = 0;
                syncSelection();
            } else {
                selectedOffset = newOffset;
            }
        }
        
        return true;
    }

    public static final boolean moveCaret(int delta) {
        elapsedTicks = 0;
        forwardSteps = 0;
        
        // A slot must be selected, since selectedSlot indexes the kinds array directly.
        int kind = getSlotKinds(currentIndex)[selectedSlot];

        // On a number or amount, whole-field selection ends on the first move. The caret goes to
        // the end for delta >= 0 and to the start otherwise, and moves no further.
        if (editing && (kind == 1 || kind == 2)) {
            if (delta >= 0) {
                selectedOffset = positionCount(currentIndex, selectedSlot) - 1;
            } else {
                selectedOffset = 0;
            }
            
            editing = false;
            return true;
        }

        int max = positionCount(currentIndex, selectedSlot) - 1;

        // Past either end the caret is clamped and false is returned. Example: with max 3, offset
        // 3 and delta 1, the offset stays 3 and the result is false.
        selectedOffset += delta;
        if (selectedOffset > max) {
            selectedOffset = max;
            return false;
        }

        if (selectedOffset < 0) {
            selectedOffset = 0;
            return false;
        }

        // On a card, the preview follows the held card after a successful move.
        switch (getSlotKinds(currentIndex)[selectedSlot]) {
            case 0 :
                setPreview(heldCard);
            break;
        }

        return true;
    }

    /**
     * Number of cursor positions in a slot. Card slots have two, one per component that cycleCard
     * changes. Number fields have countDigits(value) + 2, and a value of 0 has 2. All other kinds
     * have 1.
     */
    public static final int positionCount(int row, int slot) {
        switch (getSlotKinds(row)[slot]) {
            case 0 :
                return 2;
            case 1 :
            case 2 :
                int value;

                if ((value = slotValues[row][slot]) == 0) {
                    return 2;
                }

                return GraphicsUtil.countDigits(value) + 2;
            case 3 :
            case 5 :
                return 1;
            case 4 :
                return 1;
        }
        
        return 1;
    }

    /**
     * Rows without slots measure 0. Otherwise the slot widths by kind are summed with a 2-pixel
     * gap between neighbours, and the last gap is taken off. Example: row 5 (count and style)
     * gives 50 + 2 + 50 = 102.
     */
    public static final int measureWidth(int row) {
        int[] kinds;
        
        if ((kinds = getSlotKinds(row)).length == 0) {
            return 0;
        }
        
        int width = 0;
        
        for (int i = 0; i != kinds.length; width += slotWidths[kinds[i]], i++, width += 2) {}
        
        width -= 2;
        return width;
    }

    /**
     * Paints one slot of the given kind and value at x, y; highlighted marks the selected slot.
     */
    public static final void drawSlot(Graphics graphics, int kind, int value, boolean highlighted, int x, int y) {
        switch (kind) {
            case 0 :
                if (highlighted) {
                    // The highlighted card slot shows heldCard, the card being chosen, rather than
                    // the stored value.
                    value = heldCard;
                }
                
                // The last flag is false only when the shown held card differs from the stored one
                // and is already placed elsewhere, which is the case applyHeld would refuse.
                GameMIDlet.drawSlotIcon(graphics, x, y, value, !highlighted || value == slotValues[currentIndex][selectedSlot] || value == -1 || !isPlaced(value), 0);
            break;
            case 1 :
                // Fall through to case 4
            case 4 :
                int slotWidth = slotWidths[kind];
                int slotHeight = slotHeights[kind];
                
                drawFrame(graphics, highlighted, x, y, slotWidth);
                
                String text;
                int textWidth = GameMIDlet.stringPixelWidth(text = Integer.toString(value));
                // The text is centred in the frame both ways.
                int textX = x + (slotWidth - textWidth) / 2;
                int textY = y + (slotHeight - GameMIDlet.lineHeight) / 2;
                
                // Whole-field selection draws a filled box behind the text and uses the highlight
                // font.
                if (kind == 1 && highlighted && editing) {
                    GameMIDlet.setSpriteFont(GameMIDlet.highlightFont);
                    graphics.setColor(7388693);
                    graphics.fillRect(textX - 1, textY - 1, textWidth + 2, GameMIDlet.lineHeight + 2);
                } else {
                    GameMIDlet.setSpriteFont(GameMIDlet.normalFont);
                }
                
                GameMIDlet.drawText(graphics, text, textX, textY, 0, 0);
                
                // The caret is drawn only for kind 1 while highlighted and not in whole-field
                // mode. It shows while elapsedTicks / 500 is even: on for 500 ms after each key,
                // then off for 500 ms, and so on.
                if (kind != 1 || !highlighted || editing || (elapsedTicks / 500) % 2 != 0) {
                    break;
                }
                
                graphics.setColor(16777215);
                // The caret's x is the pixel width of the first selectedOffset characters.
                graphics.fillRect(textX + GameMIDlet.measureText(text, 0, selectedOffset), textY, 1, GameMIDlet.lineHeight);
            break;
            case 2 :
                slotWidth = slotWidths[kind];
                slotHeight = slotHeights[kind];
                
                drawFrame(graphics, highlighted, x, y, slotWidth);
                
                textWidth = GameMIDlet.stringPixelWidth(text = new StringBuffer().append("$").append(value).toString());
                textX = x + (slotWidth - textWidth) / 2;
                textY = y + (slotHeight - GameMIDlet.lineHeight) / 2;
                
                if (highlighted && editing) {
                    GameMIDlet.setSpriteFont(GameMIDlet.highlightFont);
                    graphics.setColor(7388693);
                    graphics.fillRect(textX - 1, textY - 1, textWidth + 2, GameMIDlet.lineHeight + 2);
                } else {
                    GameMIDlet.setSpriteFont(GameMIDlet.normalFont);
                }
                
                GameMIDlet.drawText(graphics, text, textX, textY, 0, 0);
                
                if (!highlighted || editing || (elapsedTicks / 500) % 2 != 0) {
                    break;
                }
                
                graphics.setColor(16777215);
                // selectedOffset + 1 skips the leading dollar sign, so offset 0 sits right after
                // it.
                graphics.fillRect(textX + GameMIDlet.measureText(text, 0, selectedOffset + 1), textY, 1, GameMIDlet.lineHeight);
            break;
            case 3 :
                slotWidth = slotWidths[kind];
                slotHeight = slotHeights[kind];
                
                drawFrame(graphics, highlighted, x, y, slotWidth);
                GameMIDlet.setSpriteFont(GameMIDlet.labelFont);
                
                text = "";
                
                // Buttons show a fixed text per value, and any value outside 0..2 draws an empty
                // string; the style slot below works the same way.
                switch (value) {
                    case 0 :
                        text = Strings.getText(1);
                    break;
                    case 1 :
                        text = Strings.getText(10);
                    break;
                    case 2 :
                        text = Strings.getText(6);
                    break;
                }
                
                GameMIDlet.drawText(graphics, text, (x + slotWidth / 2), (y + (slotHeight - GameMIDlet.labelFont.lineHeight) / 2), 1, 0);
            break;
            case 5 :
                slotWidth = slotWidths[kind];
                slotHeight = slotHeights[kind];
                
                drawFrame(graphics, highlighted, x, y, slotWidth);
                GameMIDlet.setSpriteFont(GameMIDlet.labelFont);
                
                
                switch (value) {
                    case 0 :
                        text = Strings.getText(13);
                    break;
                    case 1 :
                        text = Strings.getText(14);
                    break;
                    case 2 :
                        text = Strings.getText(15);
                    break;
                    default :
                        text = "";
                    break;
                }
                
                GameMIDlet.drawText(graphics, text, (x + slotWidth / 2), (y + (slotHeight - GameMIDlet.labelFont.lineHeight) / 2), 1, 0);
            break;
        }
    }

    public static final void drawArrows(Graphics graphics, int kind, int value, boolean highlighted, int x, int y) {
        // Draws arrows beside the highlighted slot only, shifted sideways by
        // GraphicsUtil.pingPong(-1, 1, totalTime, 1000).
        if (highlighted) {
            int offset = GraphicsUtil.pingPong(-1, 1, totalTime, 1000);
            Image leftArrow = ResourceCache.getPackedImage(96);
            Image rightArrow = ResourceCache.getPackedImage(97);
            int arrowY;
            
            switch (kind) {
                case 0 :
                    Image cardImage = GameMIDlet.slotImage;
                    
                    // On a card, the arrows sit level with the rank or the suit, following which
                    // one selectedOffset picks.
                    switch (selectedOffset) {
                        case 0 :
                            arrowY = y + GameMIDlet.rankCenterY(cardImage, 0);
                        break;
                        case 1 :
                            arrowY = y + GameMIDlet.suitCenterY(cardImage, 0);
                        break;
                        default :
                            arrowY = y;
                        break;
                    }
                break;
                default :
                    arrowY = y + slotHeights[kind] / 2;
                break;
            }
            
            // Anchor 3 is HCENTER | VCENTER, so each arrow is centred on its point just outside
            // the slot's left and right edges.
            graphics.drawImage(leftArrow, (x - offset), arrowY, 3);
            graphics.drawImage(rightArrow, (x + slotWidths[kind] + offset), arrowY, 3);
        }
    }

    /**
     * forwardSteps counts consecutive forward steps, showing hint 20 on every 9th. Kind 4 wraps
     * within 1..7 and resizes the seats. Kind 5 cycles 0..2, where +3 keeps steps down to -3
     * non-negative.
     */
    public static final void adjustSlotValue(int delta) {
        elapsedTicks = 0;
        
        if (delta > 0) {
            forwardSteps++;
            
            if (forwardSteps % 9 == 0) {
                GameMIDlet.startTicker(Strings.getText(20), true);
            }
        } else {
            forwardSteps = 0;
        }
        
        // Only kinds 4 and 5 change here; other kinds only count the step. Example for kind 4: 7 +
        // 1 wraps to 1 and 1 - 1 wraps to 7, and setExtraCount then opens or keeps the opponent
        // rows. For kind 5, 0 - 1 gives (0 - 1 + 3) % 3 = 2.
        switch (getSlotKinds(currentIndex)[selectedSlot]) {
            case 4 :
                int value;
                
                if ((value = slotValues[currentIndex][selectedSlot] + delta) > 7) {
                    value = 1;
                }
                
                if (value < 1) {
                    value = 7;
                }
                
                slotValues[currentIndex][selectedSlot] = value;
                setExtraCount(value);
            break;
            case 5 :
                slotValues[currentIndex][selectedSlot] = (slotValues[currentIndex][selectedSlot] + delta + 3) % 3;
                refreshStats();
            break;
        }
    }

    public static final void handleInput(int delta) {
        // Steps the selected slot's value; nothing happens when no slot is selected.
        elapsedTicks = 0;
        
        if (selectedSlot == -1) {
            return;
        }
        
        switch (getSlotKinds(currentIndex)[selectedSlot]) {
            case 0 :
                if (delta > 0) {
                    forwardSteps++;
                    
                    if (forwardSteps % 9 == 0) {
                        GameMIDlet.startTicker(Strings.getText(20), true);
                    }
                } else {
                    forwardSteps = 0;
                }
                
                // On the player's row the step repeats until cycleCard produces a card, so those
                // two slots never stop on an unset value. Other card rows can stop on -1.
                do {
                    cycleCard(delta);
                } while (currentIndex == 1 && heldCard == -1);
                
                // Starts the card-change phase animation. Hint 21 shows once per board reset.
                animPhase = 4;
                phaseIndex = 0;
                phaseTimer = phaseDurations[0];
                
                if (!cycleHintShown) {
                    GameMIDlet.startTicker(Strings.getText(21), true);
                    cycleHintShown = true;
                }
            break;
            default :
                adjustSlotValue(delta);
            break;
        }
    }

    public static final void cycleCard(int delta) {
        // Rank (offset 0) cycles over 14 positions and suit (offset 1) over 5; rank 13 and suit 4
        // are the extra positions used when the held card is unset. A negative step becomes the
        // matching forward step: rank -1 becomes +13, so rank 0 goes to 13, and suit -1 becomes
        // +4.
        if (delta < 0) {
            if (selectedOffset == 0) {
                delta += 14;
            } else if (selectedOffset == 1) {
                delta += 5;
            }
        }
        
        int savedValue = slotValues[currentIndex][selectedSlot];
        
        slotValues[currentIndex][selectedSlot] = -1;
        
        int rank = 0;
        int suit = 0;
        
        // From an unset card, the other component comes from the preview. Example: editing the
        // rank with preview suit 2 starts from rank 13, suit 2, and +1 gives rank 0, suit 2.
        if (heldCard != -1) {
            rank = Cards.rankOf(heldCard);
            suit = Cards.suitOf(heldCard);
        } else if (selectedOffset == 0) {
            rank = 13;
            suit = previewSuit;
        } else if (selectedOffset == 1) {
            rank = previewRank;
            suit = 4;
        }
        
        if (selectedOffset == 0) {
            rank = (rank + delta) % 14;
        } else if (selectedOffset == 1) {
            suit = (suit + delta) % 5;
        }
        
        // The result may be -1; handleInput's loop on row 1 steps past it.
        int newCard = Cards.cardIndex(rank, suit);
        
        slotValues[currentIndex][selectedSlot] = savedValue;
        heldCard = newCard;
        
        // An unset result leaves the preview unchanged, so the next step resumes from the last
        // real card's rank and suit.
        if (newCard != -1) {
            setPreview(newCard);
        }
        
        // If applyHeld refuses a card placed elsewhere, hint 23 stays up and heldCard keeps the
        // clashing card, so a further step can move past it. Once a step succeeds, a hint 23 still
        // showing is cleared.
        if (!applyHeld()) {
            GameMIDlet.startTicker(Strings.getText(23), true);
            return;
        }
        
        if (GameMIDlet.tickerText == Strings.getText(23)) {
            GameMIDlet.resetTicker();
        }
    }

    public static final void setPreview(int card) {
        // An unset card resets the preview to rank 0 and suit 0.
        if (card == -1) {
            previewRank = 0;
            previewSuit = 0;
            return;
        }
        
        previewRank = Cards.rankOf(card);
        previewSuit = Cards.suitOf(card);
    }

    public static final void applyPreset() {
        elapsedTicks = 0;
        
        // Acts only on button slots, whose fixed values pick the action: row 0 holds 0 (reset),
        // and row 8 holds 1 and 2 (the two deals).
        if (getSlotKinds(currentIndex)[selectedSlot] != 3) {
            return;
        }
        
        switch (slotValues[currentIndex][selectedSlot]) {
            case 0 :
                resetBoard();
            break;
            case 1 :
                // Deals a hand to every active opponent from a freshly shuffled deck with the
                // player's two cards taken out, then clears all five shared cards. Opponents 1 and
                // 5 (i % 4 == 1) get cards from CardPile.pickCard using the style value in
                // slotValues[5][1], with the second card picked knowing the first; the others get
                // random cards.
                CardPile.clear(scratchPool);
                CardPile.shuffle(scratchPool);
                
                for (int i = 0; i != 2; i++) {
                    CardPile.take(scratchPool, getValue(6, i));
                }
                
                for (int i = 1; i != (extraCount + 1); i++) {
                    if (i % 4 == 1) {
                        setValue((6 + i), 0, CardPile.pickCard(scratchPool, slotValues[5][1], -1));
                        setValue((6 + i), 1, CardPile.pickCard(scratchPool, slotValues[5][1], getValue((6 + i), 0)));
                    } else {
                        setValue((6 + i), 0, CardPile.dealRandom(scratchPool));
                        setValue((6 + i), 1, CardPile.dealRandom(scratchPool));
                    }
                }
                
                for (int i = 0; i != 5; i++) {
                    setExtraValue(i, -1);
                }
                
                // Dealing over the old cards let one card stand in two slots for a moment; the
                // deal's own pile holds exactly the cards now on the table.
                System.arraycopy(scratchPool, 0, pool, 0, pool.length);
                refreshStats();
            break;
            case 2 :
                // Same deal as above, but the first three shared cards are also dealt and only the
                // last two are cleared.
                CardPile.clear(scratchPool);
                CardPile.shuffle(scratchPool);
                
                for (int i = 0; i != 2; i++) {
                    CardPile.take(scratchPool, getValue(6, i));
                }
                
                for (int i = 1; i != (extraCount + 1); i++) {
                    if (i % 4 == 1) {
                        setValue((6 + i), 0, CardPile.pickCard(scratchPool, slotValues[5][1], -1));
                        setValue((6 + i), 1, CardPile.pickCard(scratchPool, slotValues[5][1], getValue((6 + i), 0)));
                    } else {
                        setValue((6 + i), 0, CardPile.dealRandom(scratchPool));
                        setValue((6 + i), 1, CardPile.dealRandom(scratchPool));
                    }
                }
                
                for (int i = 0; i != 5; i++) {
                    if (i < 3) {
                        setExtraValue(i, CardPile.dealRandom(scratchPool));
                    } else {
                        setExtraValue(i, -1);
                    }
                }
                
                System.arraycopy(scratchPool, 0, pool, 0, pool.length);
                refreshStats();
            break;
        }
    }

    public static final void enterDigit(int digit) {
        // Types a digit into the selected field; only the number, amount and count kinds react.
        elapsedTicks = 0;
        
        switch (getSlotKinds(currentIndex)[selectedSlot]) {
            case 1 :
                // Fall through to case 2
            case 2 :
                int newValue;
                
                // In whole-field mode the digit replaces the value and the caret moves to position
                // 1.
                if (editing) {
                    slotValues[currentIndex][selectedSlot] = digit;
                    editing = false;
                    selectedOffset = 1;
                    return;
                }
                
                int value = slotValues[currentIndex][selectedSlot];
                // place is the power of ten just below the caret, and the digit is inserted there.
                // Example: value 537 with place 10 and digit 2 gives (53 * 10 + 2) * 10 + 7 =
                // 5327.
                int place = GraphicsUtil.powerOfTen(positionCount(currentIndex, selectedSlot) - 1 - selectedOffset);
                
                // A result above 99999 is refused with a vibration; the value is unchanged and the
                // caret jumps to the end.
                if ((newValue = ((value / place) * 10 + digit) * place + value % place) > 99999) {
                    if (!GameMIDlet.vibrationDisabled) {
                        SoundPlayer.vibrate(300);
                    }
                    
                    selectedOffset = positionCount(currentIndex, selectedSlot) - 1;
                    return;
                }
                
                slotValues[currentIndex][selectedSlot] = newValue;
                
                // When the value was 0 and the caret is past position 0, the caret does not
                // advance.
                if (value != 0 || selectedOffset == 0) {
                    selectedOffset++;
                }
            break;
            case 4 :
                // On the count field, a digit from 1 to 7 sets the opponent count directly; 0, 8
                // and 9 only vibrate.
                if (1 <= digit && digit <= 7) {
                    slotValues[5][0] = digit;
                    setExtraCount(digit);
                    return;
                }
                
                if (!GameMIDlet.vibrationDisabled) {
                    SoundPlayer.vibrate(300);
                }
            break;
        }
    }

    public static final void deleteDigit() {
        elapsedTicks = 0;
        
        switch (getSlotKinds(currentIndex)[selectedSlot]) {
            case 1 :
                // Fall through to case 2
            case 2 :
                // In whole-field mode delete clears the value to 0 and puts the caret at 1.
                if (editing) {
                    slotValues[currentIndex][selectedSlot] = 0;
                    editing = false;
                    selectedOffset = 1;
                    return;
                }
                
                // Removes the digit just above place. Example: value 5327 with place 10 gives high
                // 532 and low 7, so (53 * 10) + 7 = 537.
                int value = slotValues[currentIndex][selectedSlot];
                int place = GraphicsUtil.powerOfTen(positionCount(currentIndex, selectedSlot) - 1 - selectedOffset);
                int high = value / place;
                int low = value % place;
                
                slotValues[currentIndex][selectedSlot] = (high / 10) * place + low;
                
                // A field emptied to 0 gets the caret at 1, the same as after a whole-field clear.
                if (slotValues[currentIndex][selectedSlot] == 0) {
                    selectedOffset = 1;
                    return;
                }
                
                // Otherwise the caret moves back one position, never below 0.
                selectedOffset = Math.max(0, (selectedOffset - 1));
            break;
        }
    }

    public static final String getLabel(int index) {
        // Wraps index into 0..labelCount + extraCount - 1, negatives included. Rows past the fixed
        // ones get text 11 formatted with the opponent number. Example with 16 rows: index -1
        // wraps to 15, which is opponent 7.
        int wrapped;
        
        if ((wrapped = index % (labelCount + extraCount)) < 0) {
            wrapped += (labelCount + extraCount);
        }
        
        if (wrapped < labelCount) {
            return labels[wrapped];
        }
        
        return Strings.formatTextOne(11, new StringBuffer().append("").append(wrapped - labelCount + 1).toString());
    }

    public static final int getGauge(int index) {
        // Wraps index the same way as getLabel.
        int wrapped;
        
        if ((wrapped = index % (labelCount + extraCount)) < 0) {
            wrapped += (labelCount + extraCount);
        }
        
        return gauges[wrapped];
    }

    public static final int[] getSlotKinds(int row) {
        // Every row from labelCount on is an opponent row and shares the two-card kinds.
        if (row < labelCount) {
            return slotKinds[row];
        }
        
        return spareKinds;
    }

    public static final int seatForRow(int row) {
        // Maps the player's row 1 to seat 6 and the opponent rows to the seats after it. With
        // labelCount 9, row 9 gives 7, row 10 gives 0 and row 15 gives 5; all other rows give -1.
        if (row == 1) {
            return 6;
        } else if (row >= labelCount) {
            return (6 + (row - labelCount) + 1) % 8;
        }
        
        return -1;
    }

    public static final int extraIndexFor(int row, int index) {
        // Shared-card index for the current row, taken from currentIndex: row 2 gives the slot
        // index 0..2, row 3 gives 3, row 4 gives 4, and any other row gives -1.
        if (currentIndex == 2) {
            return index;
        }
        
        if (currentIndex == 3) {
            return 3;
        }
        
        if (currentIndex == 4) {
            return 4;
        }
        
        return -1;
    }

    public static final int getValue(int seat, int index) {
        // Seat 6 is the player, in row 1. Any other seat s is opponent (s + 2) % 8, stored in row
        // opponent - 1 + labelCount. Example: seat 7 is opponent 1 in row 9 and seat 0 is opponent
        // 2 in row 10. Seats 8 to 13, passed as 6 + i, map like seats 0 to 5.
        if (seat == 6) {
            return slotValues[1][index];
        }
        
        int opponent = (seat + 8 - 6) % 8;
        
        return slotValues[opponent - 1 + labelCount][index];
    }

    public static final void setValue(int seat, int index, int value) {
        int wrappedSeat;
        int old;
        
        // Writes a seat's card and starts its flip: the old card becomes the shown id, with step 0
        // and 100 ms to the first step. Only a real change moves cards between the slot and pool,
        // reruns refreshStats and requests a redraw. update's last flip step calls this with the
        // same value, which only sets the shown id to it.
        if ((wrappedSeat = seat % 8) == 6) {
            old = slotValues[1][index];
            slotValues[1][index] = value;
        } else {
            int opponent = (wrappedSeat + 8 - 6) % 8;
            
            old = slotValues[opponent - 1 + labelCount][index];
            slotValues[opponent - 1 + labelCount][index] = value;
        }
        
        slotIds[wrappedSeat * 2 + index] = old;
        slotStates[wrappedSeat * 2 + index] = 0;
        slotTimers[wrappedSeat * 2 + index] = 100;
        
        if (old != value) {
            if (old != -1) {
                CardPile.remove(pool, old);
            }
            
            if (value != -1) {
                CardPile.take(pool, value);
            }
            
            refreshStats();
            GameMIDlet.needsFullRedraw = true;
        }
    }

    public static final int getId(int seat, int index) {
        // All per-card arrays use index wrappedSeat * 2 + index, two entries per seat.
        int wrappedSeat = seat % 8;
        
        return slotIds[wrappedSeat * 2 + index];
    }

    public static final int getState(int seat, int index) {
        int wrappedSeat = seat % 8;
        
        return slotStates[wrappedSeat * 2 + index];
    }

    public static final void setState(int seat, int index, int state) {
        int wrappedSeat = seat % 8;
        
        // A redraw is requested only when the step actually changes.
        if (slotStates[wrappedSeat * 2 + index] != state) {
            slotStates[wrappedSeat * 2 + index] = state;
            GameMIDlet.needsFullRedraw = true;
        }
    }

    public static final int getTimer(int seat, int index) {
        int wrappedSeat = seat % 8;
        
        return slotTimers[wrappedSeat * 2 + index];
    }

    public static final void setTimer(int seat, int index, int timer) {
        int wrappedSeat = seat % 8;
        
        slotTimers[wrappedSeat * 2 + index] = timer;
    }

    public static final int getExtraValue(int extra) {
        // Shared cards 0 to 2 live in row 2, card 3 in row 3 and card 4 in row 4; any other index
        // gives -1.
        if (extra < 3) {
            return slotValues[2][extra];
        }
        
        if (extra == 3) {
            return slotValues[3][0];
        }
        
        if (extra == 4) {
            return slotValues[4][0];
        }
        
        return -1;
    }

    public static final void setExtraValue(int extra, int value) {
        // Works like setValue, but for the five shared cards and their own animation arrays.
        int old;
        
        if (extra < 3) {
            old = slotValues[2][extra];
            slotValues[2][extra] = value;
        } else if (extra == 3) {
            old = slotValues[3][0];
            slotValues[3][0] = value;
        } else if (extra == 4) {
            old = slotValues[4][0];
            slotValues[4][0] = value;
        } else {
            old = 0;
        }
        
        extraIds[extra] = old;
        extraStates[extra] = 0;
        extraTimers[extra] = 100;
        
        if (old != value) {
            if (old != -1) {
                CardPile.remove(pool, old);
            }
            
            if (value != -1) {
                CardPile.take(pool, value);
            }
            
            refreshStats();
            GameMIDlet.needsFullRedraw = true;
        }
    }

    public static final int getExtraId(int extra) {
        return extraIds[extra];
    }

    public static final int getExtraState(int extra) {
        return extraStates[extra];
    }

    public static final void setExtraState(int extra, int state) {
        if (state != extraStates[extra]) {
            extraStates[extra] = state;
            GameMIDlet.needsFullRedraw = true;
        }
    }

    public static final int getExtraTimer(int extra) {
        return extraTimers[extra];
    }

    public static final void setExtraTimer(int extra, int timer) {
        extraTimers[extra] = timer;
    }

    public static final boolean isActiveSeat(int seat) {
        // Seat 6 is always active, and opponent seats up to extraCount are too. Example with
        // extraCount 3: seats 7, 0 and 1 (opponents 1 to 3) are active, and seat 2 (opponent 4) is
        // not.
        if (seat == 6) {
            return true;
        }
        
        int opponent;
        
        if ((opponent = (seat + 8 - 6) % 8) <= extraCount) {
            return true;
        }
        
        return false;
    }

    public static final int getWinPercent(int seat) {
        // Uses the same seat-to-opponent mapping as getValue, so seat 6 reads winPercents[0], the
        // player's share.
        int opponent = (seat + 8 - 6) % 8;
        
        return winPercents[opponent];
    }

    public static final boolean isPlaced(int value) {
        // Searches the cards of the player and the active opponents and all five shared cards;
        // opponents beyond extraCount are ignored. Any unset slot matches -1, so callers check -1
        // before calling.
        for (int i = 0; i != (extraCount + 1); i++) {
            for (int j = 0; j != 2; j++) {
                if (value == getValue((6 + i) % 8, j)) {
                    return true;
                }
            }
        }
        
        for (int i = 0; i != 5; i++) {
            if (value == getExtraValue(i)) {
                return true;
            }
        }
        
        return false;
    }

    public static final boolean isAllowed(int index) {
        // Until both player cards are set, only row 1 is allowed. After that every row is allowed,
        // except rows 3 and 4 while any of the first three shared cards is unset, and row 4 also
        // while shared card 3 is unset. The index wraps like getLabel's.
        int wrapped = (index + labelCount + extraCount) % (labelCount + extraCount);
        
        if (getValue(6, 0) != -1 && getValue(6, 1) != -1) {
            if ((getExtraValue(0) != -1 && getExtraValue(1) != -1 && getExtraValue(2) != -1) || (wrapped != 3 && wrapped != 4)) {
                if (getExtraValue(3) == -1 && wrapped == 4) {
                    return false;
                }
                
                return true;
            }
            
            return false;
        }
        
        if (wrapped == 1) {
            return true;
        }
        
        return false;
    }

    public static final void update(int delta) {
        // Sample random deals in batches until the estimate is stable enough
        if (samplingPending && elapsedTicks >= 500) {
            GameMIDlet.needsSpriteRedraw = true;
            
            int sampled = 0;
            
            // Each findBestSlots call counts as extraCount + 1 samples toward 50. With 4 extra
            // seats that is 5 per call, so 10 calls per frame. winCounts credits every tied
            // seat, so percentages can add up to more than 100.
            while (sampled < 50) {
                int[] best = findBestSlots();
                
                for (int j = 1; j <= best[0]; j++) {
                    winCounts[best[j]]++;
                }
                
                sampled += (extraCount + 1);
                simulatedRuns++;
            }
            
            samplingTime += delta;
            
            // Stops after 1000 deals, or once 5000 ms of frame time has gone into sampling.
            // winPercents becomes a percentage: 250 wins in 1000 runs gives 25.
            if (simulatedRuns >= 1000 || samplingTime > 5000) {
                for (int j = 0; j != (extraCount + 1); j++) {
                    winPercents[j] = (winCounts[j] * 100) / simulatedRuns;
                }
                
                samplingPending = false;
            }
        }
        
        // animTime runs all the time; refreshStats resets it.
        animTime += delta;
        
        // The scroll stops once focusIndex has caught up with currentIndex.
        if (focusIndex == currentIndex) {
            scrollDirection = 0;
        }
        
        if (scrollDirection != 0) {
            // scrollAccum gains 2048 per second and spends 1024 per row, so the focus moves one
            // row about every 500 ms. Example: delta 50 adds 102.
            scrollAccum += (2048 * delta) / 1000;
            
            if (scrollAccum > 1024) {
                scrollAccum -= 1024;
                focusIndex = (focusIndex + labelCount + extraCount + scrollDirection) % (labelCount + extraCount);
                elapsedTicks = 0;
            }
            
            if (focusIndex == currentIndex) {
                scrollDirection = 0;
            }
        }
        
        int focusSeat;
        int focusX;
        int focusY;
        
        // The cursor is placed between the focused row's seat and the next row's seat in the
        // scroll direction, by scrollAccum. Columns 25 and 26 of TaskQueue.slots are read as that
        // seat's x and y. If either row has no seat, the cursor goes to -100, -100.
        if ((focusSeat = seatForRow(focusIndex)) == -1) {
            focusX = -1;
            focusY = -1;
        } else {
            focusX = TaskQueue.slots[focusSeat][25];
            focusY = TaskQueue.slots[focusSeat][26];
        }
        
        int nextSeat;
        int nextX;
        int nextY;
        
        if ((nextSeat = seatForRow((focusIndex + scrollDirection + labelCount + extraCount) % (labelCount + extraCount))) == -1) {
            nextX = -100;
            nextY = -100;
        } else {
            nextX = TaskQueue.slots[nextSeat][25];
            nextY = TaskQueue.slots[nextSeat][26];
        }
        
        int newCursorX;
        int newCursorY;
        
        if (focusX == -1 || focusY == -1 || nextX == -100 || nextY == -100) {
            newCursorX = -100;
            newCursorY = -100;
        } else {
            newCursorX = GraphicsUtil.lerp(focusX, nextX, scrollAccum);
            newCursorY = GraphicsUtil.lerp(focusY, nextY, scrollAccum);
        }
        
        // A redraw is requested only when the cursor actually moves.
        if (newCursorX != GameMIDlet.cursorX || newCursorY != GameMIDlet.cursorY) {
            GameMIDlet.cursorX = newCursorX;
            GameMIDlet.cursorY = newCursorY;
            GameMIDlet.needsFullRedraw = true;
        }
        
        // Gauges step once per frame, not per millisecond.
        for (int i = 0; i != gauges.length; i++) {
            if (!isAllowed(i)) {
                gauges[i] = Math.min(gauges[i] + 1, GameMIDlet.playerFrames.length - 1);
            } else {
                gauges[i] = Math.max(gauges[i] - 1, 0);
            }
        }
        
        // Seats fade in one after another in table order, starting with seat 6. A seat starts only
        // if it is first, is already partly faded in, or the seat before it has passed 153 of
        // 1024. Example: with delta 50 each step is 76, so the next seat starts in the frame in
        // which its predecessor reaches 228. All seats fade out while the player's cards are
        // incomplete or the seat is inactive.
        boolean bothPlaced = getValue(6, 0) != -1 && getValue(6, 1) != -1;
        int fadeStep = (1536 * delta) / 1000;
        
        for (int col = 0; col != 8; col++) {
            int seat = (col + 6) % 8;
            int level = fadeLevels[seat];
            
            if (!bothPlaced || !isActiveSeat(seat)) {
                level = Math.max(fadeLevels[seat] - fadeStep, 0);
            } else {
                int prevSeat = (col - 1 + 6) % 8;
                
                if (col == 0 || fadeLevels[seat] > 0 || fadeLevels[prevSeat] > 153) {
                    level = Math.min(fadeLevels[seat] + fadeStep, 1024);
                }
            }
            
            if (level != fadeLevels[seat]) {
                fadeLevels[seat] = level;
                GameMIDlet.needsFullRedraw = true;
            }
        }
        
        boolean playFlipSound = false;
        
        for (int idx = 0; idx < (extraCount + 1); idx++) {
            int seat = (idx + 6) % 8;
            
            for (int index = 0; index < 2; index++) {
                int id = getId(seat, index);
                int value = getValue(seat, index);
                
                // A shown id different from the value means a flip is running. The step rises
                // every 100 ms, and at step 5 setValue with the unchanged value ends the flip,
                // about 500 ms after the change.
                if (id != value) {
                    int remain;
                    
                    // The overshoot carries into the next 100 ms step, keeping the cadence. State
                    // 2 of any card sets playFlipSound, so the sound plays once per frame.
                    if ((remain = getTimer(seat, index) - delta) <= 0) {
                        int state = getState(seat, index) + 1;
                        setState(seat, index, state);
                        
                        if (state == 5) {
                            setValue(seat, index, value);
                        } else {
                            setTimer(seat, index, remain + 100);
                        }
                        
                        if (state == 2) {
                            playFlipSound = true;
                        }
                    } else {
                        setTimer(seat, index, remain);
                    }
                }
            }
            
            // This runs for every active seat, so every update requests a full redraw.
            GameMIDlet.needsFullRedraw = true;
        }
        
        // The five shared cards flip the same way, through the extra arrays.
        for (int extra = 0; extra < 5; extra++) {
            int extraId = getExtraId(extra);
            int extraValue = getExtraValue(extra);
            
            if (extraId != extraValue) {
                int remain;
                
                if ((remain = getExtraTimer(extra) - delta) <= 0) {
                    int state = getExtraState(extra) + 1;
                    setExtraState(extra, state);
                    
                    if (state == 5) {
                        setExtraValue(extra, extraValue);
                    } else {
                        setExtraTimer(extra, remain + 100);
                    }
                    
                    if (state == 2) {
                        playFlipSound = true;
                    }
                } else {
                    setExtraTimer(extra, remain);
                }
            }
        }
        
        if (playFlipSound) {
            GameMIDlet.playSound(131076);
        }
        
        // Example with phaseDurations {1, 400} and 50 ms frames: the first frame moves to index 1
        // with 351 ms left, and eight more frames end the phase.
        if (animPhase != 0) {
            phaseTimer -= delta;
            
            if (phaseTimer <= 0) {
                phaseIndex++;
                
                if (phaseIndex == phaseDurations.length) {
                    animPhase = 0;
                    phaseIndex = 0;
                    phaseTimer = 0;
                } else {
                    phaseTimer += phaseDurations[phaseIndex];
                }
            }
        }
        
        int oldElapsed = elapsedTicks;
        
        elapsedTicks += delta;
        
        // The idle hint fires each time elapsedTicks crosses a multiple of 15000 ms while a slot
        // is selected; the input handlers reset elapsedTicks to 0.
        if (selectedSlot != -1 && (elapsedTicks / 15000) != (oldElapsed / 15000)) {
            GameMIDlet.startTicker(Strings.getText(22), true);
        }
        
        totalTime += delta;
        updateCount++;
    }

    /**
     * Sets ranks to -1 until they are known. If any seat or extra card is unset, samplingPending hands the
     * estimate to update's sampling. With every card known, a single evaluation is exact: 100 for
     * each tied winner and 0 for the rest.
     */
    public static final void refreshStats() {
        // Counts and shares are reset only for the player and the active opponents.
        simulatedRuns = 0;
        samplingTime = 0;
        int missing = 0;
        animTime = 0;
        
        for (int i = 0; i != (extraCount + 1); i++) {
            winCounts[i] = 0;
            winPercents[i] = -1;
            
            if (-1 == getValue(i + 6, 0)) {
                missing++;
            }
            
            if (-1 == getValue(i + 6, 1)) {
                missing++;
            }
        }
        
        for (int i = 0; i != 5; i++) {
            if (-1 == getExtraValue(i)) {
                missing++;
            }
        }
        
        // Any unknown card leaves the shares at -1 until update's sampling finishes.
        if (missing != 0) {
            samplingPending = true;
            return;
        }
        
        // With every card known, one evaluation settles the result.
        int[] best = findBestSlots();
        
        for (int i = 0; i != (extraCount + 1); i++) {
            winPercents[i] = 0;
        }
        
        for (int i = 1; i <= best[0]; i++) {
            winPercents[best[i]] = 100;
        }
        
        samplingPending = false;
    }

    public static final int[] findBestSlots() {
        // Unknown cards come from a copy of pool, so the real pile is untouched and each call is
        // an independent random completion.
        System.arraycopy(pool, 0, scratchPool, 0, pool.length);
        
        for (int i = 0; i != (extraCount + 1); i++) {
            int seat;
            int first = getValue(seat = (i + 6) % 8, 0);
            int second = getValue(seat, 1);
            
            // Opponents 1 and 5 (i % 4 == 1) fill their unknown cards with CardPile.pickCard,
            // using the style value and the seat's other card, which is still -1 when both cards
            // are unknown. The other seats deal at random.
            if (first == -1) {
                if (i % 4 == 1) {
                    first = CardPile.pickCard(scratchPool, slotValues[5][1], second);
                } else {
                    first = CardPile.dealRandom(scratchPool);
                }
            }
            
            if (second == -1) {
                if (i % 4 == 1) {
                    second = CardPile.pickCard(scratchPool, slotValues[5][1], first);
                } else {
                    second = CardPile.dealRandom(scratchPool);
                }
            }
            
            trialSeatCards[i][0] = first;
            trialSeatCards[i][1] = second;
        }
        
        for (int i = 0; i != 5; i++) {
            int extraValue;
            
            if ((extraValue = getExtraValue(i)) == -1) {
                extraValue = CardPile.dealRandom(scratchPool);
            }
            
            trialExtras[i] = extraValue;
        }
        
        // Starts with the player as the only best seat. A higher score replaces the list and an
        // equal score is appended: scores 5, 7, 7 give bestSet {2, 1, 2}.
        bestSet[0] = 1;
        bestSet[1] = 0;
        
        int bestScore = scoreCombination(trialSeatCards[0], trialExtras);
        
        for (int i = 1; i != (extraCount + 1); i++) {
            int score;
            
            if ((score = scoreCombination(trialSeatCards[i], trialExtras)) > bestScore) {
                bestSet[0] = 1;
                bestSet[1] = i;
                bestScore = score;
            } else if (score == bestScore) {
                bestSet[0]++;
                bestSet[bestSet[0]] = i;
            }
        }
        
        // The same array is returned by every call and overwritten by the next one, so callers
        // read it at once.
        return bestSet;
    }

    /**
     * Pot to call, with one truncated decimal: 250 and 100 give "2.5:1", and 500 and 100 give
     * "5:1". If toCall is 0 or less, text 189 is shown instead.
     */
    public static final String getRatioText() {
        int pot = slotValues[6][0];
        int toCall;
        
        if ((toCall = slotValues[7][0]) > 0) {
            // Example: pot 1000 and toCall 300 give whole 3 and tenth 10000 / 300 = 33, then 33 %
            // 10 = 3, so the text is "3.3:1".
            int whole = pot / toCall;
            int tenth;
            
            if ((tenth = ((pot * 10) / toCall) % 10) != 0) {
                return new StringBuffer().append("").append(whole).append(".").append(tenth).append(":1").toString();
            }
            
            return new StringBuffer().append("").append(whole).append(":1").toString();
        }
        
        return Strings.getText(189);
    }

    public static final boolean onlyOwnCardsSet() {
        // True when at least one player card is set and no shared or opponent card is. A single
        // set player card is enough.
        if (getValue(6, 0) == -1 && getValue(6, 1) == -1) {
            return false;
        }
        
        for (int i = 0; i != 5; i++) {
            if (getExtraValue(i) != -1) {
                return false;
            }
        }
        
        for (int i = 1; i <= extraCount; i++) {
            if (getValue(i + 6, 0) != -1 || getValue(i + 6, 1) != -1) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Returns 6 while winPercents[0] is still -1. opponentWeight runs from 0 with one extra seat to
     * 1024 with seven; 4 seats give 512.
     */
    public static final int evaluateState() {
        if (winPercents[0] == -1) {
            return 6;
        }
        
        // With only the player's cards known, the starting strength from
        // ScoreText.startingStrength is compared with three thresholds. Each threshold is
        // GraphicsUtil.lerp between its two bounds (60 and 90, 50 and 80, 35 and 70) by
        // opponentWeight.
        if (onlyOwnCardsSet()) {
            int pot = slotValues[6][0];
            int toCall = slotValues[7][0];
            int handStrength = ScoreText.startingStrength(getValue(6, 0), getValue(6, 1));
            // Example: extraCount 2 gives 1024 / 6 = 170, and extraCount 7 gives 1024.
            int opponentWeight = (1024 * (extraCount - 1)) / 6;
            int high = GraphicsUtil.lerp(60, 90, opponentWeight);
            int mid = GraphicsUtil.lerp(50, 80, opponentWeight);
            int low = GraphicsUtil.lerp(35, 70, opponentWeight);
            int callPercent;
            
            if (pot + toCall == 0) {
                callPercent = 100;
            } else {
                // Share of the call in the final pot: pot 500 and toCall 100 give 100*100/600 = 16.
                // If both are 0 it is 100.
                callPercent = (toCall * 100) / (toCall + pot);
            }
            
            // Returns 1 at or above high, 2 below mid when the test below holds, and 0 otherwise.
            if (handStrength >= high) {
                return 1;
            }
            
            if (handStrength < mid && (handStrength < low || callPercent <= 194)) {
                return 2;
            }
            
            return 0;
        }
        
        // Once other cards are known, the player's win share is compared with the call's share of
        // the final pot.
        int pot = slotValues[6][0];
        int toCall = slotValues[7][0];
        int callPercent;
        
        if (pot + toCall == 0) {
            callPercent = 100;
        } else {
            callPercent = (toCall * 100) / (toCall + pot);
        }
        
        int rank0 = winPercents[0];
        int maxRank = 0;
        
        for (int i = 1; i <= extraCount; i++) {
            maxRank = Math.max(maxRank, winPercents[i]);
        }
        
        // Example: pot 500 and toCall 100 give callPercent 16, so a player share of 15 returns 2.
        if (rank0 < callPercent) {
            return 2;
        }
        
        // 1228 / 1024 is 1.2 times the best opponent's share. Example: 30 against 24 gives 1280
        // and returns 1, while 30 against 25 gives 1228 and does not. With every opponent at 0,
        // the player needs more than 10.
        if ((maxRank == 0 && rank0 > 10) || (maxRank != 0 && (rank0 * 1024) / maxRank > 1228)) {
            return 1;
        }
        
        return 0;
    }

    public static final int scoreCombination(int[] first, int[] second) {
        // Builds a count-prefixed list for ScoreText.rankHand: combined[0] is 7, followed by the
        // two seat cards and the five shared cards. combined has room for exactly 1 + 2 + 5
        // entries. findBestSlots treats a higher result as the better hand.
        System.arraycopy(first, 0, combined, 1, first.length);
        System.arraycopy(second, 0, combined, 1 + first.length, second.length);
        combined[0] = first.length + second.length;
        return ScoreText.rankHand(combined);
    }

    public static final boolean tryCommit() {
        // Only card slots need committing; other kinds and no selection always succeed. A refused
        // card vibrates and shows hint 23.
        if (selectedSlot != -1) {
            switch (getSlotKinds(currentIndex)[selectedSlot]) {
                case 0 :
                    boolean committed;
                    
                    if (!(committed = applyHeld())) {
                        if (!GameMIDlet.vibrationDisabled) {
                            SoundPlayer.vibrate(300);
                        }
                        
                        GameMIDlet.startTicker(Strings.getText(23), true);
                    }
                    
                    return committed;
            }
        }
        
        return true;
    }

    public static final void syncSelection() {
        // Loads the selected slot into the editing state. A card becomes heldCard and the preview;
        // a number or amount gets the caret at its end and whole-field mode.
        if (selectedSlot == -1) {
            return;
        }
        
        switch (getSlotKinds(currentIndex)[selectedSlot]) {
            case 0 :
                heldCard = slotValues[currentIndex][selectedSlot];
                setPreview(slotValues[currentIndex][selectedSlot]);
            break;
            case 1 :
                // Fall through to case 2
            case 2 :
                selectedOffset = positionCount(currentIndex, selectedSlot) - 1;
                editing = true;
            break;
        }
    }

    public static final String getLoadingDots() {
        // Four strings over 1500 ms, 375 ms each. Example: animTime 400 gives 4 * 400 / 1500 = 1,
        // which is one dot.
        return loadingDots[(loadingDots.length * (animTime % 1500)) / 1500];
    }

    public static final boolean applyHeld() {
        // Commits heldCard to the current slot: a shared card when extraIndexFor gives one, else
        // the seat's card. Writing -1 is always accepted. A card placed anywhere else returns
        // false and changes nothing. An unchanged card is accepted without writing, so the slot's
        // own card never counts as a clash.
        int extraIndex;
        
        if ((extraIndex = extraIndexFor(currentIndex, selectedSlot)) != -1) {
            if (getExtraValue(extraIndex) != heldCard) {
                if (heldCard == -1 || !isPlaced(heldCard)) {
                    setExtraValue(extraIndex, heldCard);
                } else {
                    return false;
                }
            }
        } else {
            int seat;
            
            if (getValue(seat = seatForRow(currentIndex), selectedSlot) != heldCard) {
                if (heldCard == -1 || !isPlaced(heldCard)) {
                    setValue(seat, selectedSlot, heldCard);
                } else {
                    return false;
                }
            }
        }
        
        return true;
    }

    public static final void drawFrame(Graphics graphics, boolean highlighted, int x, int y, int width) {
        // Builds a frame of the given width from a left cap, a tiled middle and a right cap;
        // highlighted picks the second image set.
        Image leftImage;
        Image middleImage;
        Image rightImage;
        
        if (highlighted) {
            leftImage = ResourceCache.getPackedImage(81);
            middleImage = ResourceCache.getPackedImage(79);
            rightImage = ResourceCache.getPackedImage(83);
        } else {
            leftImage = ResourceCache.getPackedImage(80);
            middleImage = ResourceCache.getPackedImage(78);
            rightImage = ResourceCache.getPackedImage(82);
        }
        
        int startX = x + leftImage.getWidth();
        int endX = x + width - rightImage.getWidth();
        
        graphics.drawImage(leftImage, x, y, 0);
        
        // The last middle tile may run past endX; the right cap is drawn after it, on top.
        for (int px = startX; px < endX; px += middleImage.getWidth()) {
            graphics.drawImage(middleImage, px, y, 0);
        }
        
        graphics.drawImage(rightImage, endX, y, 0);
    }
}
