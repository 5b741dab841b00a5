package unnamed;

import com.ixvovio.game.GameMIDlet;

/** Game flow: loading sequence, phases, per-frame input handling and slot setup. */
public final class GameController
{
	/** Upper bound for the frame time passed to {@link #processInput(int)}. */
	public static final int maxStep;

	/** Time elapsed since the last frame. */
	public static int frameDelta;

	/** Timestamp of the previous frame. */
	public static long lastTime;

	/** Game-loop frame counter, counted up by GameMIDlet each loop pass; cleared by {@link #resetState()}. */
	public static int frameCount;

	/** Localized player names loaded by {@link #initLabels()}. */
	public static String[] playerNames;

	/**
	 * maxStep comes from the MIDlet tick rate, so it is fixed once the class is loaded and cannot
	 * follow later changes to the rate.
	 */
	static
	{
		maxStep = GameMIDlet.tickRate;
	}

	/** Values stored in field 29 of each slot during {@link #setupSlots()}. */
	public static final byte[] slotOrder =
	{5, 4, 6, 2, 7, 3, 0, 1};

	/** Slot given fixed values during setup; {@link #tickPlayState()} flags no redraw while it is current. */
	public static int humanSlot;

	static
	{
		humanSlot = 6;
	}

	/** Selects the input mode of {@link #processInput(int)}; set by {@link #startGame(boolean)}. */
	public static boolean calculatorMode;

	/** Lock object; nothing uses it. */
	public static Object cacheLock;

	static
	{
		cacheLock = new Object();
	}

	/**
	 * Fast-forward: while set, timed waits get 5000 ms extra. Set by {@link #tickPlayState()} when the current slot
	 * is not the locked one; cleared when play starts.
	 */
	public static boolean fastForward;

	static
	{
		fastForward = false;
	}

	/** Lock held while {@link #runPhase()} processes input and clears the input state. */
	public static Object taskLock;

	static
	{
		taskLock = new Object();
	}

	/** Loading message text. */
	public static String loadingText;

	/** Current phase; -1 until loading has started. */
	public static int phase;

	/** Defers the phase reset requested by {@link #setPhase(int)}; handled in the next {@link #runPhase()} call. */
	public static boolean phasePending;

	/** Accumulated frame time. */
	public static int accumulated;

	/** Frame time accumulated while a turn is being played. */
	public static int elapsed;

	/** Bitmask of the keys pressed since the last input pass; cleared after each pass. */
	public static int keysPressed;

	/** Bitmask of the keys held down (set on press, cleared on release); passed to the slot action as held keys. */
	public static int keysHeld;

	/** Bitmask of the keys released since the last input pass; cleared together with {@link #keysPressed}. */
	public static int keysReleased;

	/** Upper bound for the random starting chips of an opponent. */
	public static int maxStartChips;

	static
	{
		maxStartChips = 2000;
	}

	/** Lower bound for the random starting chips of an opponent. */
	public static int minStartChips;

	static
	{
		minStartChips = 400;
	}

	/** Initializes the loading text, resets the phase and loads the eight localized player names. */
	public static final void initLabels()
	{
		// The same "\n\n" prefix is used by showProgress and startGame, so every loading message
		// starts on the same line.
		loadingText = new StringBuffer().append("\n\n").append(Strings.defaultText).toString();
		phase = -1;
		playerNames = new String[8];
		// Labels come from string ids 39 to 46 in slot order.
		for (int i = 0; i != 8; ++i)
		{
			playerNames[i] = Strings.getText(39 + i);
		}
	}

	/**
	 * Lets the view follow the current seat again. In state 15 consumes any pending screen, resets the board and
	 * roster, picks the starting slot by stepping {@code optionValues[3] + 1} times from slot 6, and moves to
	 * state 1; otherwise sets {@link #fastForward} (fast-forward) unless the locked slot is current.
	 */
	public static final void tickPlayState()
	{
		GameMIDlet.viewFollowsSeat = true;
		// State 15 is the only state that starts a fresh turn; every other state just asks to
		// fast-forward.
		if (PlayerList.currentPhase == 15)
		{
			if (GameMIDlet.pendingScreen != null)
			{
				GameMIDlet.pendingScreen = null;
				// A successful resume leaves the board and roster untouched, so nothing below
				// runs.
				if (PlayerList.startMatch()) return;
			}
			GameMIDlet.clearMessage();
			PlayerList.clearHands();
			GameMIDlet.tabState = 0;
			// This first call plus the loop steps back optionValues[3] + 2 active slots from slot
			// 6; with optionValues[3] = 0 that is two steps.
			int seat = TaskQueue.previousActive(6);
			for (int j = 0; j != GameMIDlet.optionValues[3] + 1; ++j)
				seat = TaskQueue.previousActive(seat);
			TaskQueue.setDealer(seat);
			// The offset is taken from the slot after the selected one, not from the selected slot
			// itself.
			GameMIDlet.panOffset = GameMIDlet.slotXOffset(TaskQueue.nextActive(seat));
			PlayerList.phaseTimer = 0;
			fastForward = false;
			PlayerList.currentPhase = 1;
			return;
		}
		if (TaskQueue.current == humanSlot) return;
		fastForward = true;
	}

	/**
	 * Builds the status line for the current slot (player name, action label and an amount that depends on the
	 * slot's last action) and shows it via {@link GameMIDlet#showMessage(String)}. Nothing is shown when the last
	 * action is -1 (none).
	 */
	public static final void showStatusLine()
	{
		final int[] unit = TaskQueue.slots[TaskQueue.current];
		UnitSprites.setMenuState(unit, 0);
		String line = "";
		int action = unit[4];
		// Action -1 shows nothing, but setMenuState above has already run.
		if (action == -1) return;
		line = new StringBuffer().append(line).append(TaskQueue.getLabel(unit[9])).toString();
		line = new StringBuffer().append(line).append(" ").append(
				UnitSprites.currentActionLabel(unit, false)).append(" ").toString();
		switch (action)
		{
			case 0:
				// For action 0 a zero amount leaves out both the prefix string and the number.
				line = new StringBuffer().append(line).append(unit[3] == 0 ? "" : new StringBuffer()
						.append(Strings.getText(143)).append(unit[3]).toString()).toString();
				break;
			case 1:
				line = new StringBuffer().append(line).append(Strings.getText(143)).append(unit[2]).toString();
				break;
			case 3:
				line = new StringBuffer().append(line).append(Strings.getText(143)).append(
						TaskQueue.getSmallBlind()).toString();
				break;
			case 4:
				line = new StringBuffer().append(line).append(Strings.getText(143)).append(
								TaskQueue.getBigBlind())
						.toString();
				break;
			default:
				break;
		}
		GameMIDlet.showMessage(line);
	}

	/**
	 * Handles the input of one frame.
	 *
	 * <ul>
	 *   <li>Active session: updates the focused row, ticks the input state and, when no mode is set, routes the
	 *       keys by the type of the item under the cursor.</li>
	 *   <li>Screen 7: ticks the timers; the 0x410 keys stop the battle and switch to screen 2.</li>
	 *   <li>Otherwise: applies focus keys, plays the current slot's action and advances the turn unless in
	 *       state 15.</li>
	 * </ul>
	 *
	 * @param dt clamped frame time
	 */
	public static final void processInput(final int dt)
	{
		if (calculatorMode)
		{
			final int seat = UnitState.seatForRow(UnitState.currentIndex);
			// The focus only follows the cursor while a turn is active; keys 0x40 and 0x100 clear
			// GameMIDlet.viewFollowsSeat to keep the focus where they put it.
			if (seat != -1 && GameMIDlet.viewFollowsSeat)
			{
				GameMIDlet.viewSlot = seat;
			}
			GameMIDlet.instance.panToViewSlot();
			UnitState.update(dt);
			GameMIDlet.advanceTicker(dt);
			// Keys are routed only when no mode is active; in any other mode this frame only ticks
			// input.
			if (UnitState.animPhase == 0)
			{
				int type;
				if (UnitState.selectedSlot == -1)
				{
					type = -1;
				} else
				{
					type = UnitState.getSlotKinds(UnitState.currentIndex)[UnitState.selectedSlot];
				}
				// Within each case the if/else chain gives priority to the earliest mask, so a
				// frame that has several key bits set runs only one action.
				switch (type)
				{
					case -1:
						if ((keysPressed & 0x204) != 0)
						{
							UnitState.advanceBoard(-1);
						} else
						{
							if ((keysPressed & 0x808) != 0)
							{
								UnitState.advanceBoard(1);
							} else
							{
								if ((keysPressed & 0x410) != 0)
								{
								} else
								{
									handleDirectionKeys(keysPressed);
								}
							}
						}
						break;
					case 1:
					case 2:
						// Confirm (0x20000) is checked before the flag keys, so it wins when both
						// are pressed.
						if ((keysPressed & 0x20000) != 0)
						{
							UnitState.deleteDigit();
						} else
						{
							if ((keysPressed & 0x7fe0) != 0)
							{
								UnitState.enterDigit(GraphicsUtil.flagIndex(keysPressed));
							} else
							{
								if ((keysPressed & 0x4) != 0)
								{
									UnitState.moveCaret(-1);
								} else
								{
									if ((keysPressed & 0x8) != 0)
									{
										UnitState.moveCaret(1);
									} else
									{
										if ((keysPressed & 0x410) != 0)
										{
											GameMIDlet.needsFullRedraw = true;
										} else
										{
											handleDirectionKeys(keysPressed);
										}
									}
								}
							}
						}
						break;
					case 3:
						if ((keysPressed & 0x410) != 0)
						{
							UnitState.applyPreset();
						} else
						{
							handleDirectionKeys(keysPressed);
						}
						break;
					case 4:
						if ((keysPressed & 0x7fe0) != 0)
						{
							UnitState.enterDigit(GraphicsUtil.flagIndex(keysPressed));
						} else
						{
							handleDirectionKeys(keysPressed);
						}
						break;
					default:
						handleDirectionKeys(keysPressed);
						break;
				}
			}
		} else
		{
			// Screen 7 uses the raw frameDelta, not the clamped dt that the session branch uses.
			if (GameMIDlet.screenState == 7)
			{
				GameMIDlet.needsSpriteRedraw = true;
				GameMIDlet.needsFullRedraw = true;
				GameMIDlet.viewSlot = 1;
				GameMIDlet.instance.panToViewSlot();
				GameMIDlet.moveCursor(frameDelta);
				// The timer is capped at 500 so that long frames cannot push it higher.
				GameMIDlet.messageScroll = Math.min(
						GameMIDlet.messageScroll + frameDelta, 500);
				if ((keysPressed & 0x410) != 0)
				{
					GameMIDlet.stopBattle();
					GameMIDlet.restoreSelection = true;
					GameMIDlet.showScreen(2);
				}
			} else
			{
				GameMIDlet.needsSpriteRedraw = true;
				GameMIDlet.needsFullRedraw = true;
				if ((keysPressed & 0x40) != 0)
				{
					GameMIDlet.viewFollowsSeat = false;
					GameMIDlet.viewSlot = 0;
				} else
				{
					if ((keysPressed & 0x100) != 0)
					{
						GameMIDlet.viewFollowsSeat = false;
						GameMIDlet.viewSlot = 3;
					}
				}
				// With 0x410 held, tickPlayState may move state 15 to 1, and the slot action below
				// then runs in the same frame.
				if ((keysPressed & 0x410) != 0)
				{
					tickPlayState();
				}
				GameMIDlet.advanceTicker(frameDelta);
				// State 15 means no turn is in progress, so the slot action, turn advance and
				// elapsed time are skipped.
				if (PlayerList.currentPhase != 15)
				{
					final int[] unit = TaskQueue.slots[TaskQueue.current];
					UnitSprites.handleInput(unit, keysPressed, keysHeld, frameDelta);
					PlayerList.update(frameDelta);
					if (GameMIDlet.viewFollowsSeat) GameMIDlet.viewSlot = TaskQueue.current;
					GameMIDlet.moveCursor(frameDelta);
					elapsed += frameDelta;
				}
				GameMIDlet.instance.panToViewSlot();
				// Confirm fires after the frame is flushed, so the command sees this frame's
				// state.
				if ((keysPressed & 0x20000) != 0)
				{
					GameMIDlet.instance.commandAction(
							GameMIDlet.confirmCommand, GameMIDlet.gameCanvas);
				}
			}
		}
	}

	/**
	 * Applies the generic key bindings: cursor, column and group moves, and the 0x40 / 0x100 keys that hand the
	 * focus to slots 0 and 3.
	 */
	public static final void handleDirectionKeys(final int mask)
	{
		// The order of the checks sets the priority: vertical moves first, then columns, groups
		// and finally the row-focus keys.
		if ((mask & 0x204) != 0)
		{
			UnitState.changeSlot(-1);
		} else
		{
			if ((mask & 0x808) != 0)
			{
				UnitState.changeSlot(1);
			} else
			{
				if ((mask & 0x81) != 0)
				{
					UnitState.changeValue(-1);
				} else
				{
					if ((mask & 0x2002) != 0)
					{
						UnitState.changeValue(1);
					} else
					{
						if ((mask & 0x410) != 0)
						{
							UnitState.handleInput(1);
						} else
						{
							if ((mask & 0x10000) != 0)
							{
								UnitState.handleInput(-1);
							} else
							{
								if ((mask & 0x40) != 0)
								{
									GameMIDlet.viewFollowsSeat = false;
									GameMIDlet.viewSlot = 0;
								} else
								{
									if ((mask & 0x100) != 0)
									{
										GameMIDlet.viewFollowsSeat = false;
										GameMIDlet.viewSlot = 3;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows a message on screen 19.
	 *
	 * @param text     message text
	 * @param timed    passed on to the screen
	 * @param template passed on to the screen; may be null
	 */
	public static final void showMessage(final String text, final boolean timed, final String template)
	{
		GameMIDlet.showScreenDetail(19, text, timed, template);
	}

	/**
	 * Runs one frame for the current phase. The frame time is clamped to at least 50 and at most
	 * {@link #maxStep}; if it exceeds the frame budget, the settings command opens the pause menu. A
	 * pending phase is reset first; phase 1 moves on to phase 3, and phase 3 processes input under
	 * {@link #taskLock}.
	 */
	public static final void runPhase()
	{
		// The lower bound of 50 is applied before the cap, so the result stays in [50, maxStep] as
		// long as maxStep is at least 50. For example, a delta of 20 gives 50.
		final int dt = Math.min(Math.max(frameDelta, 50), maxStep);
		// The totals and the budget check use the unclamped delta.
		accumulated += frameDelta;
		if (frameDelta > GameMIDlet.tickBasedPauseMs)
		{
			GameMIDlet.pausedScreenState = GameMIDlet.screenState;
			GameMIDlet.instance.commandAction(GameMIDlet.settingsCommand, GameMIDlet.gameCanvas);
		}
		// The pending reset runs before the switch. After setPhase(3), the next frame clears keys
		// and turn in resetPhase before processInput reads them.
		if (phasePending)
		{
			phasePending = false;
			resetPhase();
		}
		switch (phase)
		{
			case 1:
				// Phase 1 lasts one frame. It only requests phase 3, which is reset and run on the
				// following call.
				setPhase(3);
				break;
			case 3:
				// Input is processed and cleared under the same lock, so keys stored by another
				// thread holding taskLock land either before this pass or after the clear, never
				// in between.
				synchronized (taskLock)
				{
					processInput(dt);
					keysPressed = 0;
					keysReleased = 0;
				}
				break;
		}
	}

	/**
	 * Picks a message from fields 30 and 31 of slot 6 (the action taken and the action advised at that time) and
	 * whether slot 6 won, then shows it via {@link GameMIDlet#showBody(String)}.
	 */
	public static final void showHint()
	{
		final int[] unit = TaskQueue.slots[6];
		final int actionTaken = unit[30];
		final int actionAdvised = unit[31];
		final boolean won = TaskQueue.isWinner(6);

		// The value 5 is treated like 1
		final int advised = actionAdvised == 5 ? 1 : actionAdvised;
		final int taken = actionTaken == 5 ? 1 : actionTaken;

		// The checks are tested in order and the first match wins. For example, taken 2, advised 2
		// gives string 51, and taken 0, advised 1 without a win gives 52.
		final int textId = taken == -1 || taken == 3 || taken == 4 ?
				55 :
				advised == 2 && taken != 2 && won ?
						49 :
						advised == 2 && taken != 2 && !won ?
								50 :
								advised == 2 && taken == 2 ?
										51 :
										advised == taken && won ?
												55 :
												advised == taken && !won ?
														56 :
														(advised != 0 || taken != 1) &&
														!(advised == 1 &&
														taken == 0 &&
														!won) ?
																advised == 0 &&
																taken == 2 ?
																		53 :
																		advised == 1 &&
																		taken != 1 ? 54 : 0 : 52;
		GameMIDlet.showBody(Strings.getText(textId));
	}

	/**
	 * Runs the reset for the current phase.
	 *
	 * @param ignored unused
	 * @return always -1
	 */
	public static final int cancelPhase(final int ignored)
	{
		resetPhase();
		return -1;
	}

	/**
	 * Switches to phase {@code p} and marks it pending, unless that phase is already pending.
	 *
	 * @param p target phase
	 */
	public static final void setPhase(final int p)
	{
		// Asking again for the phase that is already pending does nothing, so the reset runs only
		// once per request.
		if (!phasePending || p != phase)
		{
			phase = p;
			phasePending = true;
		}
	}

	/**
	 * Runs the garbage collector and shows the loading message with a percentage.
	 *
	 * @param pct loading progress in percent
	 */
	public static final void showProgress(final int pct)
	{
		// The collection runs between loading steps, before the message is drawn, so the memory
		// freed by the previous step is reclaimed.
		System.gc();
		loadingText = new StringBuffer().append("\n\n").append(Strings.defaultText).append("  ").append(pct)
				.append("%").toString();
		showMessage(loadingText, true, null);
		// Yielding gives the display thread a chance to paint the message before loading goes on.
		Thread.yield();
	}

	/**
	 * Resets state for the current phase: phase 3 clears the input state and the turn, phase 20 shows the
	 * hint via {@link #showHint()}.
	 */
	public static final void resetPhase()
	{
		switch (phase)
		{
			case 3:
				keysPressed = 0;
				keysHeld = 0;
				keysReleased = 0;
				PlayerList.phaseTimer = 0;
				break;
			// After the hint, case 20 falls through to default, which does nothing more.
			case 20:
				showHint();
			default:
				break;
		}
	}

	/** Sets the first background image to packed image 7 (main menu) when mainMenu is set, otherwise to 8. */
	public static final void setMenuBackground(final boolean mainMenu)
	{
		if (mainMenu)
		{
			GameMIDlet.backgroundImages[0] = ResourceCache.getPackedImage(7);
			return;
		}
		GameMIDlet.backgroundImages[0] = ResourceCache.getPackedImage(8);
	}

	/**
	 * Sets the load stage to 4, clears the input state and moves the cursor and its target to -100 so that no
	 * earlier position is reused.
	 */
	public static final void resetState()
	{
		GameMIDlet.gameState = 4;
		frameCount = 0;
		keysPressed = 0;
		keysHeld = 0;
		keysReleased = 0;
		// -100 lies off screen, so the cursor starts hidden.
		GameMIDlet.cursorX = -100;
		GameMIDlet.cursorY = -100;
		GameMIDlet.targetX = -100;
		GameMIDlet.targetY = -100;
	}

	/** Loads and sets up the slots, then reports 40%. */
	public static final void prepareData()
	{
		loadAndSetup();
		showProgress(40);
	}

	/** Reports 60% loading progress. */
	public static final void reportProgress60()
	{
		showProgress(60);
	}

	/**
	 * Reports 70%; unless {@link GameMIDlet#debugOverlay} is set starts play and shows the opening text. Then
	 * reports 100%, switches to phase 1 and sets load stage 3.
	 */
	public static final void finishLoading()
	{
		showProgress(70);
		if (!GameMIDlet.debugOverlay)
		{
			tickPlayState();
			if (calculatorMode)
			{
				GameMIDlet.startTicker(Strings.getText(17), true);
			} else
			{
				GameMIDlet.showMessage(Strings.getText(194));
			}
		}
		showProgress(100);
		setPhase(1);
		GameMIDlet.gameState = 3;
	}

	/** Runs the full loading sequence. */
	public static final void initAll()
	{
		resetState();
		prepareData();
		reportProgress60();
		finishLoading();
	}

	/**
	 * Creates the eight slots, prepares the board and roster, loads the random bounds for the chosen option and
	 * saves the options.
	 */
	public static final void loadSlots()
	{
		int percent = 10;
		// Each slot adds 2%, so progress runs from 12 to 26 before the seats are laid out.
		for (int i = 0; i < 8; ++i)
		{
			TaskQueue.slots[i] = UnitSprites.newState(i);
			percent += 2;
			showProgress(percent);
		}
		GameMIDlet.layoutSlots();
		showProgress(25);
		if (GameMIDlet.debugOverlay) GameMIDlet.initBoardArrays();

		PlayerList.resetTurn();

		showProgress(30);
		GameMIDlet.panOffset = 0;
		GameMIDlet.panOffsetY = 0;
		TaskQueue.setBlinds(50, 100);
		// optionValues[2] indexes both tables, so the two bounds always come from the same option.
		maxStartChips = Tables.maxStartChips[GameMIDlet.optionValues[2]];
		minStartChips = Tables.minStartChips[GameMIDlet.optionValues[2]];
		TaskQueue.setLimitType(GameMIDlet.optionValues[0]);
		GameMIDlet.saveOptions();
	}

	/**
	 * Fills the per-slot values for the first round. Slots other than the locked one get a value between
	 * {@link #minStartChips} and {@link #maxStartChips} (2000 when {@link GameMIDlet#debugOverlay} is set); slots
	 * beyond the count chosen in {@code optionValues[1]} are disabled, and each slot gets a random sprite.
	 */
	public static final void setupSlots()
	{
		PlayerList.waitingConfirm = false;
		int opponents = 0;
		for (int j = 0; j < 8; ++j)
		{
			// When optionValues[1] is 1, slot 0 is added but disabled (value 0, field 8 set). It
			// also gets no sprite index, since that assignment is in the other branch.
			if (j == 0 && GameMIDlet.optionValues[1] == 1)
			{
				TaskQueue.addSlot(j);
				TaskQueue.slots[j][0] = 0;
				TaskQueue.slots[j][8] = 1;
			} else
			{
				// The locked slot is never counted in opponents and always keeps value 2000 with order 0.
				if (j != humanSlot)
				{
					TaskQueue.slots[j][29] = slotOrder[j];
					TaskQueue.addSlot(j);
					if (GameMIDlet.debugOverlay)
					{
						TaskQueue.slots[j][0] = 2000;
					} else
					{
						TaskQueue.slots[j][0] = RecordStorage.randomBetween(minStartChips, maxStartChips);
					}
					++opponents;
					// opponents counts the slots added so far, excluding the locked one. From 4
					// upward one slot fewer passes the limit, but slot 7 is always kept. For example,
					// with 3 the slots with opponents > 3 (3, 4, 5 and 7) are disabled; with 4 the
					// slots with opponents > 3 (3, 4 and 5) are disabled and slot 7 stays.
					if (GameMIDlet.optionValues[1] >= 4 ?
							opponents > GameMIDlet.optionValues[1] - 1 && j != 7 :
							opponents > GameMIDlet.optionValues[1])
					{
						TaskQueue.slots[j][0] = 0;
						TaskQueue.slots[j][8] = 1;
					}
				} else
				{
					TaskQueue.slots[j][29] = 0;
					TaskQueue.addSlot(j);
					TaskQueue.slots[j][0] = 2000;
				}
				TaskQueue.slots[j][28] = RecordStorage.randomBelow(UnitSprites.rateTables.length);
			}
		}
	}

	/** Creates the slots, reports 35% and sets up their first-round values. */
	public static final void loadAndSetup()
	{
		loadSlots();
		showProgress(35);
		setupSlots();
	}

	/**
	 * Multiplies two values in 10-bit fixed point.
	 *
	 * @return {@code (a * b) >> 10}
	 */
	public static final int multiplyFixed(final int a, final int b)
	{
		// 1024 represents 1.0, so 1536 (1.5) times 2048 (2.0) gives 3072 (3.0). The product is
		// formed in int before the shift and can overflow for large operands.
		return a * b >> 10;
	}

	/**
	 * Starts a session. On the first start shows the 0% loading message, loads the two icon images and
	 * runs the loading sequence; later starts resume the game thread. Always sets load stage 3.
	 *
	 * @param calculator true for the odds calculator (screen 5), false for a played game (screen 6); stored in
	 *                   {@link #calculatorMode}; when true {@link UnitState#startGame()} runs
	 */
	public static final void startGame(final boolean calculator)
	{
		// phase is -1 only before the first initLabels-to-loading run, so the 0% message and the
		// image loads happen once.
		if (phase == -1)
		{
			showMessage(new StringBuffer().append("\n\n").append(Strings.defaultText).append("  0%").toString(),
					true, null);
		}
		calculatorMode = calculator;
		if (calculator)
		{
			UnitState.startGame();
		}
		if (phase == -1)
		{
			GameMIDlet.iconOn = ResourceCache.getPackedImage(60);
			GameMIDlet.iconOff = ResourceCache.getPackedImage(59);
			initAll();
		} else
		{
			GameMIDlet.resumeGameThread();
		}
		GameMIDlet.gameState = 3;
	}
}
