/*
 * Keeps each unit's betting state in a 32-slot int array and provides the moves that change it,
 * the labels and menus that show it, and the automatic decision logic. Betting moves take chips
 * from slot 0, raise the round commitment in slot 1, add to slot 2 and write an action char in
 * slot 5. Most of them also record an action code in slots 4 and 30 and an advised action in slot
 * 31. setMenuState builds the shared menuLabels from a unit's state, handleInput moves the
 * selection and stores a chosen action in slot 10, and decideAction consumes that choice or, for
 * other units, asks chooseAction. chooseAction turns hand strength and the rate tables into 0, 1
 * or 2, and updateTarget with clampBudget sizes the raise target in slot 19; the menu fields and
 * timers are static and shared by all units.
 */
package unnamed;

import com.ixvovio.game.GameMIDlet;

import javax.microedition.lcdui.Image;

public final class UnitSprites {
    /**
     * True when the last decision for a unit other than the human slot came from chooseAction
     * rather than a stored key choice; updateTarget reads it in cheat mode to skip random sizing.
     */
    public static boolean lastChoiceAuto = true;
    /**
     * Set by a cheat key under limit type 2 and cleared at the start of each decideAction in cheat
     * mode; while set, updateTarget pushes the target to the full capped amount.
     */
    public static boolean maxRaiseRequested = false;
    /**
     * Labels of the current menu, rebuilt by setMenuState; menuSize gives how many entries
     * handleInput cycles through.
     */
    public static String[] menuLabels;
    public static int menuSize;
    /**
     * Set to true at the end of every setMenuState call so the display can redraw; nothing in this
     * class clears it.
     */
    public static boolean menuDirty = false;
    /**
     * Each rate table has eight rows, indexed by seat distance from the dealer, so the seat count
     * must not exceed 8. chooseAction reads columns 0, 3 and 4, and clampBudget reads column 5.
     */
    public static final byte[][] rateTableOne = {{40, 50, 25, 60, 20, 50}, {70, 80, 0, 80, 10, 25}, {60, 80, 0, 80, 10, 25}, {80, 80, 0, 80, 10, 50}, {70, 70, 10, 75, 10, 50}, {60, 70, 10, 75, 10, 25}, {50, 60, 25, 70, 20, 25}, {40, 60, 25, 70, 20, 25}};
    public static final byte[][] rateTableTwo = {{40, 50, 25, 55, 20, 25}, {60, 70, 10, 65, 20, 25}, {60, 70, 10, 65, 20, 25}, {60, 70, 10, 65, 10, 25}, {50, 60, 10, 55, 10, 25}, {50, 60, 10, 55, 10, 25}, {40, 50, 25, 55, 20, 25}, {40, 50, 25, 55, 20, 25}};
    public static final byte[][] rateTableThree = {{70, 70, 25, 75, 20, 25}, {70, 70, 25, 75, 20, 25}, {80, 80, 10, 80, 10, 75}, {80, 80, 10, 80, 10, 75}, {80, 80, 10, 80, 10, 75}, {70, 70, 25, 75, 20, 25}, {70, 70, 25, 75, 20, 50}, {70, 70, 25, 75, 20, 50}};
    public static final byte[][] rateTableFour = {{20, 30, 25, 40, 10, 50}, {60, 60, 5, 50, 5, 25}, {50, 60, 5, 50, 5, 25}, {60, 60, 5, 50, 5, 50}, {50, 50, 10, 45, 5, 50}, {40, 50, 10, 45, 5, 25}, {30, 50, 25, 45, 10, 25}, {20, 40, 25, 40, 10, 25}};
    public static final byte[][] rateTableFive = {{70, 60, 0, 60, 5, 50}, {70, 70, 0, 70, 5, 25}, {80, 70, 0, 60, 5, 50}, {80, 70, 0, 90, 0, 25}, {80, 60, 0, 80, 0, 25}, {70, 60, 0, 70, 0, 50}, {70, 50, 0, 60, 5, 50}, {70, 50, 0, 60, 5, 50}};
    /**
     * Indexed by slot 28 of a unit, so that slot must hold 0 to 4.
     */
    public static final byte[][][] rateTables = {rateTableOne, rateTableTwo, rateTableThree, rateTableFour, rateTableFive};
    /**
     * Per-seat rates by dealer distance: column 0 is compared when board[0] is 0 and column 1
     * otherwise, as chooseAction looks for the highest rate among live opponents.
     */
    public static final byte[][] shortRates = {{30, 50}, {70, 80}, {60, 80}, {80, 80}, {70, 70}, {60, 70}, {50, 60}, {40, 60}};
    /**
     * Start of the current wait for a choice, with 0 meaning not started; decideAction sets it on
     * its first call and clears it once an action is returned, and startChoice also clears it.
     */
    public static long waitStartTime = 0;
    /**
     * Set to Integer.MAX_VALUE by decideAction before each human-slot timeout check.
     */
    public static int timeoutMillis;

    // Allocates the 32-slot state array; slot 9 holds the position.
    public static final int[] newState(int position) {
        // Slot 10 of -1 means no choice is stored, and slot 22 of 0 selects the first menu state;
        // all other slots start at 0.
        int[] state;
        (state = new int[32])[9] = position;
        state[10] = -1;
        state[22] = 0;
        return state;
    }

    public static final Image[] avatarFrames(int[] u) {
        // The modulo wraps any slot order value into range, so frameGrid must not be empty.
        return GameMIDlet.frameGrid[GameController.slotOrder[u[9]] % GameMIDlet.frameGrid.length];
    }

    /**
     * A slash in slot 5 marks no action, so currentActionLabel returns null; slots 4, 30 and 31
     * use -1 for no action code.
     */
    public static final void resetState(int[] u) {
        u[5] = '/';
        u[1] = 0;
        u[2] = 0;
        u[3] = 0;
        u[6] = 0;
        u[7] = 0;
        u[4] = -1;
        u[30] = -1;
        u[31] = -1;
    }

    public static final void setPosition(int[] u, int position) {
        u[9] = position;
    }

    /**
     * Raises the commitment in slot 1 to amount, or to the whole stack in slot 0 if that is
     * smaller, and moves only the difference. For example, stack 100, committed 0 and amount 20
     * give delta 20 and a stack of 80. The cap compares against the stack alone, not the stack
     * plus the commitment.
     */
    public static final int postBlind(int[] source, int amount) {
        int minVal;
        int delta = (minVal = Math.min(amount, source[0])) - source[1];
        source[1] = minVal;
        source[0] -= delta;
        source[2] += delta;
        return delta;
    }

    public static final boolean hasNoChips(int[] u) {
        return u[0] == 0;
    }

    /**
     * Moves the whole stack into slots 1 and 2 and records code 5 and char 'a'. The returned
     * amount is the stack before the move, and slot 0 ends at 0.
     */
    public static final int goAllIn(int[] u) {
        int budget = u[0];
        u[4] = 5;
        u[30] = 5;
        // A stored advised action in slot 18 is copied; otherwise chooseAction runs in advisory
        // mode, which also refreshes slots 15 and 16. Every betting move below uses the same
        // pattern.
        if(u[18] != -1) {
            u[31] = u[18];
        } else {
            u[31] = chooseAction(u, true);
        }

        u[5] = 'a';
        u[1] += u[0];
        u[2] += budget;
        u[0] = 0;
        return budget;
    }

    /**
     * Marks a fold with code 2; no chips move.
     */
    public static final void fold(int[] u) {
        u[5] = 'f';
        u[4] = 2;
        u[30] = 2;
        if(u[18] != -1) {
            u[31] = u[18];
        } else {
            u[31] = chooseAction(u, true);
        }

    }

    /**
     * Records the blind marker and copies the commitment already in slot 1 into slot 3, so the
     * chips must be posted first (postBlind does that) for slot 3 to show the blind.
     */
    public static final void postSmallBlind(int[] u) {
        u[5] = 's';
        u[3] = u[1];
        u[4] = 3;
        u[30] = 3;
    }

    /**
     * Same as postSmallBlind but with char 'B' and code 4; chooseAction and menuLabel treat code 4
     * specially.
     */
    public static final void postBigBlind(int[] u) {
        u[5] = 'B';
        u[3] = u[1];
        u[4] = 4;
        u[30] = 4;
    }

    /**
     * Brings the commitment up to target. A zero difference becomes a check, and a stack no larger
     * than the difference becomes all-in. Otherwise, for example, target 50, committed 20 and
     * stack 100 pay 30, leaving 70 and slot 3 at 30.
     */
    public static final int call(int[] u, int target) {
        int delta;
        if((delta = target - u[1]) == 0) {
            beginCheck(u);
            return 0;
        } else if(u[0] <= delta) {
            return goAllIn(u);
        } else {
            u[4] = 0;
            u[30] = 0;
            if(u[18] != -1) {
                u[31] = u[18];
            } else {
                u[31] = chooseAction(u, true);
            }

            u[1] = target;
            u[0] -= delta;
            u[2] += delta;
            u[5] = 'c';
            u[3] = delta;
            u[6] = 1;
            return delta;
        }
    }

    /**
     * Same payment path as call, but records code 1 and char 'b'. Slot 6 is set to 1 here, as in
     * call and raise, and cleared by clearAction and resetState.
     */
    public static final int bet(int[] u, int target) {
        // Unlike call there is no zero check, so a zero delta still records a 'b' action.
        int delta = target - u[1];
        // The test uses <=, so a difference exactly equal to the stack goes all-in.
        if(u[0] <= delta) {
            return goAllIn(u);
        } else {
            u[1] = target;
            u[0] -= delta;
            u[2] += delta;
            u[4] = 1;
            u[30] = 1;
            if(u[18] != -1) {
                u[31] = u[18];
            } else {
                u[31] = chooseAction(u, true);
            }

            u[6] = 1;
            u[5] = 'b';
            u[3] = delta;
            return delta;
        }
    }

    /**
     * Records a check with code 0 and char 'k'; slot 3 is 0 because nothing is paid.
     */
    public static final void beginCheck(int[] u) {
        u[4] = 0;
        u[30] = 0;
        if(u[18] != -1) {
            u[31] = u[18];
        } else {
            u[31] = chooseAction(u, true);
        }

        u[5] = 'k';
        u[3] = 0;
    }

    /**
     * Identical to bet except for char 'r'; the label chosen later depends only on that char.
     */
    public static final int raise(int[] u, int target) {
        int delta = target - u[1];
        if(u[0] <= delta) {
            return goAllIn(u);
        } else {
            u[0] -= delta;
            u[2] += delta;
            u[1] = target;
            u[4] = 1;
            u[30] = 1;
            if(u[18] != -1) {
                u[31] = u[18];
            } else {
                u[31] = chooseAction(u, true);
            }

            u[6] = 1;
            u[5] = 'r';
            u[3] = delta;
            return delta;
        }
    }

    /**
     * Clears the per-round fields but, unlike resetState, keeps slot 1 and leaves slots 7, 30 and
     * 31 as they are.
     */
    public static final void clearAction(int[] u) {
        u[5] = '/';
        u[6] = 0;
        u[2] = 0;
        u[3] = 0;
        u[4] = -1;
    }

    /**
     * Maps an action char to text, and the short and long forms differ only for b, c, f, k and r.
     * The chars B, a and s fall through to the shared switch in both forms, and any other char
     * gives null.
     */
    public static final String actionLabel(char code, boolean shortForm) {
        if(shortForm) {
            switch(code) {
                case 'b':
                    return Strings.getText(150);
                case 'c':
                    return Strings.getText(149);
                case 'f':
                    return Strings.getText(147);
                case 'k':
                    return Strings.getText(148);
                case 'r':
                    return Strings.getText(151);
            }
        } else {
            switch(code) {
                case 'b':
                    return Strings.getText(157);
                case 'c':
                    return Strings.getText(156);
                case 'f':
                    return Strings.getText(154);
                case 'k':
                    return Strings.getText(155);
                case 'r':
                    return Strings.getText(158);
            }
        }

        switch(code) {
            case 'B':
                return Strings.getText(146);
            case 'a':
                return Strings.getText(152);
            case 's':
                return Strings.getText(145);
            default:
                return null;
        }
    }

    public static final String currentActionLabel(int[] u, boolean shortForm) {
        return u[5] == '/'?null:actionLabel((char)u[5], shortForm);
    }

    public static final void addChips(int[] u, int amount) {
        u[0] += amount;
    }

    /**
     * Returns the value passed in minus the commitment in slot 1; computeRatio passes the current
     * bet.
     */
    public static final int amountToCall(int[] u, int position) {
        return position - u[1];
    }

    public static final int computeRatio(int[] u) {
        int toCall;
        // Returns the amount to call as a fraction of the pot plus that amount, scaled to 1024.
        // For example, 50 to call into a pot of 150 gives 51200/200 = 256, a quarter.
        return ((toCall = amountToCall(u, TaskQueue.getCurrentBet())) << 10) / (TaskQueue.getPot() + toCall);
    }

    /**
     * Sets slot 7 and clears slot 2; resetState is what clears slot 7 again.
     */
    public static final void markReady(int[] u) {
        u[7] = 1;
        u[2] = 0;
    }

    /**
     * Prepares a unit for a new choice: restarts the shared wait timer and clears the stored
     * choice in slot 10 and the advised action in slot 18.
     */
    public static final void startChoice(int[] u, int position) {
        u[9] = position;
        waitStartTime = 0L;
        u[10] = -1;
        u[18] = -1;
    }

    /**
     * menuChanged is called only when the state actually changes, and slot 22 is written before
     * the labels are built.
     */
    public static final void setMenuState(int[] u, int state) {
        if(u[22] != state) {
            GameMIDlet.menuChanged();
        }

        u[22] = state;
        switch(state) {
            case 0:
                // State 0 shows two amount-aware labels from menuLabel plus the fold text.
                menuSize = 3;
                menuLabels = new String[menuSize];
                menuLabels[0] = menuLabel(u, 0);
                menuLabels[1] = menuLabel(u, 1);
                menuLabels[2] = Strings.getText(147);
                break;
            case 1:
                menuSize = 2;
                menuLabels = new String[menuSize];
                menuLabels[0] = Strings.getText(152);
                menuLabels[1] = Strings.getText(147);
                break;
            case 2:
                menuSize = 2;
                menuLabels = new String[menuSize];
                menuLabels[0] = menuLabel(u, 0);
                menuLabels[1] = Strings.getText(147);
                break;
            case 3:
                menuSize = 3;
                menuLabels = new String[menuSize];
                // State 3 shows a blank first entry.
                menuLabels[0] = "";
                // The amount shown is slot 19 minus the current bet, plus the amount to call and slot 2.
                menuLabels[1] = new StringBuffer().append("").append(u[19] - TaskQueue.getCurrentBet() + TaskQueue.amountToCall(u[9]) + u[2]).toString();
                menuLabels[2] = Strings.getText(124);
                break;
            case 4:
                // State 4 may redirect to state 6 or 3; the nested call writes slot 22 again, so
                // afterwards the unit is in the redirected state, not in 4.
                if(TaskQueue.canContinue()) {
                    // When the minimum raise already covers what is left after the offset, the menu
                    // switches to state 6 instead.
                    if(TaskQueue.minRaise(u[9]) >= u[0] - TaskQueue.amountToCall(u[9])) {
                        setMenuState(u, 6);
                    } else {
                        menuSize = 3;
                        menuLabels = new String[menuSize];
                        menuLabels[0] = Strings.getText(152);
                        menuLabels[1] = new StringBuffer().append("").append(u[19] - TaskQueue.getCurrentBet() + TaskQueue.amountToCall(u[9]) + u[2]).toString();
                        menuLabels[2] = Strings.getText(124);
                    }
                } else if(TaskQueue.limitType == 2) {
                    menuLabels[0] = Strings.getText(190);
                    menuLabels[1] = new StringBuffer().append("").append(u[19] - TaskQueue.getCurrentBet() + TaskQueue.amountToCall(u[9]) + u[2]).toString();
                    menuLabels[2] = Strings.getText(124);
                } else {
                    setMenuState(u, 3);
                }
                break;
            // State 5 is the advisor view: the advised action from slot 18, the equity from slot
            // 15 as a percent, and the pot odds.
            case 5:
                menuSize = 3;
                menuLabels = new String[menuSize];
                if(u[18] == 0) {
                    if(TaskQueue.amountToCall(u[9]) == 0) {
                        menuLabels[0] = Strings.getText(148);
                    } else if(TaskQueue.amountToCall(u[9]) >= u[0]) {
                        menuLabels[0] = Strings.getText(152);
                    } else {
                        menuLabels[0] = Strings.getText(149);
                    }
                } else if(u[18] == 1) {
                    // With four or more raises the advice is downgraded to action 0 and stored
                    // back in slot 18.
                    if(TaskQueue.getRaiseCount() >= 4) {
                        menuLabels[0] = Strings.getText(149);
                        u[18] = 0;
                    } else if(TaskQueue.amountToCall(u[9]) >= u[0]) {
                        menuLabels[0] = Strings.getText(152);
                    } else {
                        menuLabels[0] = menuLabel(u, u[18]);
                    }
                } else {
                    menuLabels[0] = menuLabel(u, u[18]);
                }

                menuLabels[1] = new StringBuffer().append(Strings.getText(187)).append(u[15]).append("%").toString();
                // When slot 16 is zero, fixed texts replace the ratio. Otherwise the pot divided
                // by the amount to call is shown with one decimal: pot 150 and 40 to call give
                // whole 3 and 1500/40 = 37, then 37 % 10 = 7, so 3.7:1.
                if(u[16] == 0) {
                    menuLabels[2] = new StringBuffer().append(Strings.getText(188)).append(Strings.getText(189)).toString();
                } else {
                    int whole = TaskQueue.getPot() / TaskQueue.amountToCall(u[9]);
                    int frac = TaskQueue.getPot() * 10 / TaskQueue.amountToCall(u[9]) % 10;
                    menuLabels[2] = new StringBuffer().append(Strings.getText(188)).append(whole).append(".").append(frac).append(":1").toString();
                }
                break;
            // State 6 offers only the all-in text and the back text.
            case 6:
                u[22] = 6;
                menuSize = 2;
                menuLabels = new String[menuSize];
                menuLabels[0] = Strings.getText(152);
                menuLabels[1] = Strings.getText(124);
        }

        menuDirty = true;
    }

    /**
     * Builds one state-0 label: index 0 is check when nothing is owed, else call with the amount.
     * Index 1 is bet only when nothing is owed and slot 4 isn't code 4, else raise. Index 2 is
     * fold, and any other index gives null.
     */
    public static final String menuLabel(int[] u, int index) {
        String label = null;
        int offset = TaskQueue.amountToCall(u[9]);
        if(index == 0) {
            if(offset == 0) {
                label = Strings.getText(148);
            } else {
                label = new StringBuffer().append(Strings.getText(149)).append(": ").append(offset).toString();
            }
        } else if(index == 1) {
            if(offset == 0 && u[4] != 4) {
                label = Strings.getText(150);
            } else {
                label = Strings.getText(151);
            }
        } else if(index == 2) {
            label = Strings.getText(147);
        }

        return label;
    }

    // Step for a held key: grows with the hold time accumulated in slot 23.
    public static final int computeStep(int[] u, int delta) {
        // The step stays 0 until the accumulated time plus this frame reaches 200. After that it
        // is 307 times the total times delta, divided by 1000 and shifted right by 10: a total of
        // 300 and delta 50 give 92100 * 50 / 1000 = 4605, then 4605 >> 10 = 4.
        if((u[23] += delta) + delta < 200) {
            return 0;
        } else {
            int scaled = 307 * u[23];
            return scaled * delta / 1000 >> 10;
        }
    }

    /**
     * Slot 20 is the selected menu index, slot 19 the raise target being edited, slot 17 whether
     * the advisor view is open, and slot 10 the chosen action that decideAction later reads.
     */
    public static final void handleInput(int[] u, int pressedKeys, int heldKeys, int frameDelta) {
        // Only the locked slot reads keys. In cheat mode other units map single key bits straight
        // to actions.
        if(u[9] == GameController.humanSlot) {
            // While the advisor view is open, every key except the two toggle bits is ignored.
            if(0 != u[17] && (pressedKeys & 65536) == 0 && (pressedKeys & 16) == 0) {
                return;
            }

            // decideAction sets slot 21 to 0 and leaves it there while it returns 6, then sets it
            // to 1 once an action is taken, so keys are read only while a choice is pending.
            if(u[21] == 0) {
                // The toggle works only on this unit's turn from phase 5 on. Opening fills slot 18
                // from chooseAction if it is empty, and closing always returns to state 0 with the
                // first entry selected.
                if(TaskQueue.current == u[9] && PlayerList.currentPhase >= 5 && ((pressedKeys & 65536) != 0 || (pressedKeys & 16) != 0 && 0 != u[17])) {
                    u[17] = 1 - u[17];
                    if(0 != u[17]) {
                        if(u[18] == -1) {
                            u[18] = chooseAction(u, true);
                        }

                        setMenuState(u, 5);
                    } else {
                        setMenuState(u, 0);
                        u[20] = 0;
                    }
                } else if((pressedKeys & 8194) != 0) {
                    // In states 2 and 3 a down move jumps from entries 0 and 1 to entry 2 instead
                    // of wrapping; other states wrap by menuSize.
                    if(u[22] != 3 && u[22] != 2) {
                        u[20] = (u[20] + 1) % menuSize;
                    } else if(u[20] == 1 || u[20] == 0) {
                        u[20] = 2;
                    }
                } else if((pressedKeys & 129) != 0) {
                    if(u[22] != 3 && u[22] != 2) {
                        --u[20];
                        if(u[20] < 0) {
                            u[20] += menuSize;
                        }
                    } else if(u[20] == 2) {
                        u[20] = 1;
                    }
                } else if((pressedKeys & 516) != 0) {
                    // Single presses change the target by 1, only while entry 1 of state 3 or 4 is
                    // selected, and setMenuState(4) then refreshes the shown amount.
                    if(u[22] == 4 || u[22] == 3) {
                        if(u[20] == 1) {
                            // Lowering never goes below the smaller of the current bet plus the minimum raise and the
                            // limit. Raising never goes above the limit.
                            u[19] = Math.max(u[19] - 1, Math.min(TaskQueue.getCurrentBet() + TaskQueue.minRaise(u[9]), TaskQueue.maxRaiseTo(u[9])));
                            setMenuState(u, 4);
                        }
                    }
                } else if((pressedKeys & 2056) != 0) {
                    if(u[22] == 4 || u[22] == 3) {
                        if(u[20] == 1) {
                            u[19] = Math.min(u[19] + 1, TaskQueue.maxRaiseTo(u[9]));
                            setMenuState(u, 4);
                        }
                    }
                } else if((pressedKeys & 1040) != 0) {
                    // Outside the amount editor a confirm stores an action in slot 10, except that
                    // entry 1 of a three-entry menu under limit type 0 or 2 opens the amount
                    // editor at the smallest allowed target.
                    if(u[22] != 4 && u[22] != 3) {
                        if(menuSize == 3) {
                            if(u[20] == 1) {
                                if(TaskQueue.getLimitType() != 0 && TaskQueue.getLimitType() != 2) {
                                    u[10] = 1;
                                    updateTarget(u);
                                } else {
                                    u[19] = Math.min(TaskQueue.getCurrentBet() + TaskQueue.minRaise(u[9]), TaskQueue.maxRaiseTo(u[9]));
                                    setMenuState(u, 4);
                                }
                            } else {
                                u[10] = u[20];
                            }
                        } else if(u[22] == 1) {
                            if(u[20] == 0) {
                                u[10] = 5;
                            } else {
                                u[10] = 2;
                            }
                        } else if(u[22] == 6) {
                            if(u[20] == 0) {
                                u[10] = 5;
                            } else {
                                setMenuState(u, 0);
                                u[20] = 1;
                                u[17] = 0;
                            }
                        } else if(u[22] == 2) {
                            u[10] = u[20];
                        } else {
                            // Remaining menus map entry 0 to action 0 and entry 1 to action 2.
                            u[10] = u[20] == 0?u[20]:u[20] + 1;
                        }
                    } else if(u[20] == 0) {
                        if(TaskQueue.limitType == 2) {
                            u[19] = TaskQueue.maxRaiseTo(u[9]);
                            u[10] = 1;
                            u[20] = 0;
                        } else {
                            u[10] = 5;
                        }
                    } else if(u[20] == 1) {
                        u[10] = 1;
                        u[20] = 0;
                    } else {
                        setMenuState(u, 0);
                        u[20] = 1;
                        u[17] = 0;
                    }
                } else if(GameMIDlet.cheatsEnabled && (pressedKeys & 32) != 0 && (TaskQueue.getLimitType() == 0 || TaskQueue.getLimitType() == 2)) {
                    u[10] = 5;
                }

                // A held key that was not just pressed repeats the change by computeStep, so the
                // step grows the longer the key is held; the first press was already handled
                // above.
                if((heldKeys & 4) != 0 && (pressedKeys & 4) == 0) {
                    if(u[22] == 4 || u[22] == 3) {
                        if(u[20] == 1) {
                            u[19] = Math.max(u[19] - computeStep(u, frameDelta), Math.min(TaskQueue.getCurrentBet() + TaskQueue.minRaise(u[9]), TaskQueue.maxRaiseTo(u[9])));
                            setMenuState(u, 4);
                        }
                    }
                } else if((heldKeys & 8) != 0 && (pressedKeys & 8) == 0 && (u[22] == 4 || u[22] == 3) && u[20] == 1) {
                    u[19] = Math.min(u[19] + computeStep(u, frameDelta), TaskQueue.maxRaiseTo(u[9]));
                    setMenuState(u, 4);
                }

                // Releasing both keys resets the hold time, so the next hold starts with a zero
                // step.
                if((heldKeys & 4) == 0 && (heldKeys & 8) == 0) {
                    u[23] = 0;
                }

            }
        } else if(GameMIDlet.cheatsEnabled) {
            // Each cheat key stores one action and returns, so only the first matching bit counts.
            if((pressedKeys & 4096) != 0) {
                u[10] = 0;
                return;
            }

            if((pressedKeys & 8192) != 0) {
                u[10] = 1;
                updateTarget(u);
                return;
            }

            if((pressedKeys & 16384) != 0) {
                u[10] = 2;
                return;
            }

            // Under any other limit type this key changes nothing.
            if((pressedKeys & 32) != 0) {
                if(TaskQueue.getLimitType() == 0) {
                    u[10] = 5;
                    return;
                }

                if(TaskQueue.getLimitType() == 2) {
                    u[10] = 1;
                    maxRaiseRequested = true;
                    return;
                }
            }
        }

    }

    /**
     * Returns 6 while still waiting for a choice, after setting PlayerList.actionDone; otherwise
     * returns the action code and finishes the bookkeeping at the end.
     */
    public static final int decideAction(int[] u) {
        u[21] = 0;
        int action;
        if(GameMIDlet.cheatsEnabled) {
            maxRaiseRequested = false;
        }

        if(u[9] == GameController.humanSlot) {
            GameController.fastForward = false;
            if(waitStartTime == 0L) {
                waitStartTime = System.currentTimeMillis();
            }

            // With the timeout at Integer.MAX_VALUE, the human wait returns 6 until a choice is
            // stored, unless elapsed time reaches that bound; then the default is 0 when nothing
            // is owed and 2 otherwise.
            timeoutMillis = Integer.MAX_VALUE;
            if(u[10] == -1) {
                long now = System.currentTimeMillis();
                if(now - waitStartTime < timeoutMillis) {
                    PlayerList.actionDone = true;
                    return 6;
                }

                if(TaskQueue.amountToCall(u[9]) == 0) {
                    action = 0;
                } else {
                    action = 2;
                }
            } else {
                // The stored choice is consumed so that it is used only once.
                action = u[10];
                u[10] = -1;
            }

            // Clearing slot 18 makes the next advisor view recompute its advice.
            u[18] = -1;
            GameMIDlet.hintShown = false;
        } else {
            boolean autoChoice = true;
            if(GameMIDlet.cheatsEnabled) {
                if(waitStartTime == 0L) {
                    waitStartTime = System.currentTimeMillis();
                }

                if(u[10] == -1) {
                    long now = System.currentTimeMillis();
                    // In cheat mode other units wait 5000 ms for a key before choosing
                    // automatically.
                    if(now - waitStartTime < 5000L) {
                        PlayerList.actionDone = true;
                        return 6;
                    }
                }
            }

            if(u[10] != -1) {
                // In cheat mode chooseAction still runs for its effects on slots 15, 16 and 27 and
                // its random draws; its result is discarded.
                if(GameMIDlet.cheatsEnabled) {
                    chooseAction(u, false);
                }

                autoChoice = false;
                action = u[10];
                u[10] = -1;
            } else {
                // An automatic raise also sizes slot 19 through updateTarget.
                if((action = chooseAction(u, false)) == 1) {
                    updateTarget(u);
                }

                // Action 2 is never returned when nothing is to call, and action 1 is never
                // returned when slot 0 equals the current bet. Both become 0.
                if(action == 2 && TaskQueue.amountToCall(u[9]) == 0) {
                    action = 0;
                }

                if(action == 1 && u[0] - TaskQueue.getCurrentBet() == 0) {
                    action = 0;
                }
            }

            lastChoiceAuto = autoChoice;
        }

        // Slot 11 keeps the low 32 bits of the clock at the moment the action was taken.
        u[14] = 0;
        waitStartTime = 0L;
        u[11] = (int)System.currentTimeMillis();
        u[21] = 1;
        return action;
    }

    /**
     * Deep stacks, more than 10 times getBigBlind() or 4 times the pot, always get getBigBlind()
     * times 2 plus a random draw. Otherwise a roll below column 5 of the unit's rate table takes
     * maxBudget. For example, a big blind of 20, pot 60, stack 500 and a multiplier of 3 give 60,
     * raised to 2 * 60 = 120, then clamped into range.
     */
    public static final int clampBudget(int[] u, int minBudget, int maxBudget) {
        int selected = TaskQueue.getDealer();
        int count = TaskQueue.getCount();
        int relativeSeat = (u[9] - selected + count) % count;
        byte threshold = rateTables[u[28]][relativeSeat][5];
        int baseLen = TaskQueue.getBigBlind();
        int multiplier = 0;
        int target;
        int roll;
        if(u[0] > 10 * baseLen || u[0] > 4 * TaskQueue.getPot()) {
            multiplier = 2 + RecordStorage.randomBelow(3);
            target = baseLen * multiplier;
        } else {
            roll = RecordStorage.randomBelow(100);
            if(roll < threshold) {
                target = maxBudget;
            } else {
                multiplier = 2 + RecordStorage.randomBelow(3);
                target = baseLen * multiplier;
            }
        }

        if(target < 2 * TaskQueue.pot) {
            target = 2 * TaskQueue.pot;
        }

        // maxBudget wins when it is below minBudget, because the minimum is applied first.
        return Math.min(maxBudget, Math.max(minBudget, target));
    }

    // Picks 0, 1 or 2 from the estimated equity; also stores the equity in slot 15.
    public static final int chooseAction(int[] u, boolean advisory) {
        int[] board = TaskQueue.getBoard();
        int selected = TaskQueue.getDealer();
        int count = TaskQueue.getCount();
        boolean preflop = (board[0] == 0);
        // stopSeat is two seats after the dealer; the scan with an empty board stops there when
        // that seat's slot 4 holds code 4.
        int stopSeat = (selected + 2) % count;
        int relativeSeat = (u[9] - selected + count) % count;
        // Slot 16 turns computeRatio's 1024 scale into a percent: 256 becomes 256 * 100 >> 10 =
        // 25.
        u[16] = computeRatio(u) * 100 >> 10;
        int strongestRate = 0;
        int action = 2;
        int equity;
        int seat;
        if(preflop) {
            equity = ScoreText.startingStrength(PlayerList.playerCards[u[9]][1], PlayerList.playerCards[u[9]][2]);
            seat = (u[9] - 1 + count) % count;
            int[] stopSlot = TaskQueue.slots[stopSeat];

            // Walks backwards from the seat before this unit and ends on reaching this unit, or on
            // stopSeat while it holds code 4, keeping the highest column-0 rate among live seats.
            for(; (stopSlot[4] != 4 || seat != stopSeat) && seat != u[9]; seat = (seat - 1 + count) % count) {
                if(TaskQueue.isAlive(seat) && shortRates[(seat - selected + count) % count][0] > strongestRate) {
                    strongestRate = shortRates[(seat - selected + count) % count][0];
                }
            }
        } else {
            int handScore = HandScorer.score(PlayerList.playerCards[u[9]][1], PlayerList.playerCards[u[9]][2], board);
            handScore = handScore * 100 >> 10;
            equity = ScoreText.combinedEquity(PlayerList.playerCards[u[9]][1], PlayerList.playerCards[u[9]][2], TaskQueue.scoreTable, board, TaskQueue.getActiveCount());
            equity = equity * 100 >> 10;
            // Blends the two percents: equity 40 and hand score 50 give 40 + 60 * 50 / 100 = 70.
            equity = equity + (100 - equity) * handScore / 100;
            // When board[0] is 3, the blended equity is also kept in slot 27.
            if(board[0] == 3) {
                u[27] = equity;
            }

            seat = (u[9] - 1 + count) % count;

            // With cards on the board, every other seat is scanned, using column 1.
            while(seat != u[9]) {
                if(TaskQueue.isAlive(seat) && shortRates[(seat - selected + count) % count][1] > strongestRate) {
                    strongestRate = shortRates[(seat - selected + count) % count][1];
                }

                seat = (seat - 1 + count) % count;
            }
        }

        // With no live rate found, the comparison rate equals equity, which selects the equal case
        // below.
        if(strongestRate == 0) {
            strongestRate = equity;
        }

        byte margin;
        if(advisory) {
            // Advisory thresholds: 93 or more, or 84 or more with at most 0 raises when street is
            // above 0 and at most 1 otherwise, advise 1. Equity of 84, or 70 with slot 16 under
            // 19, advises 0, as does nothing owed; anything else advises 2.
            if(equity >= 93 || equity >= 84 && TaskQueue.raiseCount <= (TaskQueue.street > 0?0:1)) {
                action = 1;
            } else if(equity >= 84 || equity >= 70 && u[16] < 19) {
                action = 0;
            } else if(TaskQueue.amountToCall(u[9]) == 0) {
                action = 0;
            } else {
                action = 2;
            }
        } else {
            int callChance;
            int foldChance;
            // Only equity above the unit's threshold, column 0 for an empty board and column 3
            // otherwise, enters the random split; otherwise the action is 0 when equity beats slot
            // 16 and stays 2 when it does not.
            if(preflop && equity > rateTables[u[28]][relativeSeat][0] || !preflop && equity > rateTables[u[28]][relativeSeat][3]) {
                margin = rateTables[u[28]][relativeSeat][4];
                if(equity > strongestRate) {
                    if(equity - strongestRate >= margin) {
                        callChance = margin;
                        foldChance = 100 - (equity + margin);
                    } else {
                        callChance = equity;
                        foldChance = 100 - (equity + margin);
                    }
                } else if(equity < strongestRate) {
                    callChance = margin;
                    foldChance = equity;
                } else {
                    callChance = (equity + margin) / 2;
                    foldChance = 100 - (equity + margin);
                }

                int rand;
                // A roll below foldChance gives 2, the next callChance values give 0 and the rest
                // give 1. For example, equity 70, strongest rate 60 and margin 10 give callChance
                // 10 and foldChance 20: rolls below 20 give 2, 20 to 29 give 0, and higher ones
                // give 1.
                if((rand = RecordStorage.randomBelow(100)) < foldChance) {
                    action = 2;
                } else if(rand < foldChance + callChance) {
                    action = 0;
                } else {
                    action = 1;
                }
            } else if(equity > u[16]) {
                action = 0;
            }

            // When nothing is owed and slot 4 isn't code 4, a 2 or 0 turns into 1 if
            // TaskQueue.remaining is 1 or 2 and a draw below 100 is under 50.
            if((action == 2 || action == 0) && TaskQueue.amountToCall(u[9]) == 0 && u[4] != 4 && (TaskQueue.remaining == 2 || TaskQueue.remaining == 1) && RecordStorage.randomBelow(100) < 50) {
                action = 1;
            }
        }

        // Equity is stored in both modes, so setMenuState(5) can show it.
        u[15] = equity;
        return action;
    }

    /**
     * Sets slot 19 to the current bet plus a budget that starts at the minimum raise; limit type 1
     * always uses that minimum, and types 0 and 2 may resize it through clampBudget.
     */
    public static final void updateTarget(int[] u) {
        int budget = TaskQueue.minRaise(u[9]);
        int newTarget = u[19];
        switch(TaskQueue.limitType) {
            case 0: {
                // Under limit type 0 the budget may grow up to the whole stack.
                int maxTotal = Math.max(0, u[0]);
                // A manual cheat-mode choice uses the plain minimum raise, with no random sizing.
                if(GameMIDlet.cheatsEnabled && !lastChoiceAuto) {
                    newTarget = TaskQueue.currentBet + budget;
                    break;
                }

                budget = clampBudget(u, budget, maxTotal);
                newTarget = TaskQueue.currentBet + budget;
                break;
            }
            case 1:
                newTarget = TaskQueue.currentBet + budget;
                break;
            case 2: {
                // Under limit type 2 the spend is also capped by the total.
                int maxTotal = Math.max(0, Math.min(TaskQueue.pot, u[0]));
                if(GameMIDlet.cheatsEnabled) {
                    // A cheat-mode max-raise request pushes the target to the full capped amount
                    // instead of a clamped budget.
                    if(maxRaiseRequested) {
                        newTarget = TaskQueue.currentBet + maxTotal;
                        break;
                    }

                    if(!lastChoiceAuto) {
                        newTarget = TaskQueue.currentBet + budget;
                        break;
                    }

                    budget = clampBudget(u, budget, maxTotal);
                    newTarget = TaskQueue.currentBet + budget;
                    break;
                }

                newTarget = TaskQueue.currentBet + clampBudget(u, budget, maxTotal);
                break;
            }
            default:
                break;
        }

        int maxTarget;
        // The target never exceeds slot 0 plus slot 1. For example, 100 left and 20 committed cap
        // it at 120. A limit type outside 0-2 leaves slot 19 unchanged apart from this cap.
        if(newTarget > (maxTarget = u[0] + u[1])) {
            u[19] = maxTarget;
        } else {
            u[19] = newTarget;
        }

    }
}
