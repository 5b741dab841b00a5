/*
 * Runs the application lifecycle, menu navigation, settings storage, the timed update loop, key
 * input and most of the drawing for a card-table game with seats, a board, a pot and betting
 * actions. Startup reads descriptor properties, loads the strings, builds the softkey commands and
 * the full-screen canvas, and starts a loading thread on run; startLoading then loads images and
 * options and opens the sound prompt, whose answer starts the progress screen. Every screen change
 * goes through showScreen, which fills the shared popup fields and swaps the softkey commands, and
 * commandAction maps each command on each screen to the next screen. tick keeps looping only on
 * the thread held in gameThread, and it updates phases or menu effects under
 * GameController.taskLock. paint and commandAction take that same lock, and all of them share
 * static fields such as gameState, screenState and the GameController key bitmasks.
 */
package com.ixvovio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.BattleScreen;
import unnamed.BitmapFont;
import unnamed.Cards;
import unnamed.PlayerList;
import unnamed.GameCanvas;
import unnamed.GameController;
import unnamed.GraphicsUtil;
import unnamed.UnitState;
import unnamed.MenuScreen;
import unnamed.RecordStorage;
import unnamed.UnitSprites;
import unnamed.ResourceCache;
import unnamed.ScoreScreen;
import unnamed.ScoreText;
import unnamed.ProgressBar;
import unnamed.ScrollMenu;
import unnamed.SoundPlayer;
import unnamed.Strings;
import unnamed.TaskQueue;
import unnamed.Tables;

public final class GameMIDlet extends MIDlet implements CommandListener, Runnable {

    /**
     * Null until initDisplay runs and set back to null by shutdownGame, so startApp and
     * resumeState read null as "first launch" and then count a demo activation and build the whole
     * UI again.
     */
    public static Display display;
    /**
     * The last displayable passed to setCurrent; startApp puts it back on screen when the device
     * shows something else after a resume.
     */
    public static Displayable currentDisplayable;
    /**
     * Set from the CHEATS_ENABLED property and also flipped by the star key in handleNavKey. While
     * it is true, key 0 is swallowed on menus, seat labels get an extra hand line, and with
     * debugOverlay every seat's cards are drawn face up.
     */
    public static boolean cheatsEnabled = false;
    /**
     * When true, resumeApp and suspendApp do nothing, so startApp and pauseApp are not re-run from
     * those hooks.
     */
    public static boolean noHideNotify = false;
    /**
     * Only a positive Game-Tick-Rate value replaces the default of 100; zero or negative values
     * leave it at 100.
     */
    public static int tickRate = 100;

    /** The default time to pause */
    public static int tickBasedPauseMs = 2000;
    /**
     * True only when JAD_SK_PLACEMENT is exactly 1; initCommands then gives accept-type commands
     * priority 2 and cancel-type commands priority 1, and setSoftCommand turns those priorities
     * into right and left softkeys.
     */
    public static boolean skPlacement;
    /**
     * Id of the screen last shown through showScreen (0 to 28). commandAction switches on it, and
     * savedSelections is indexed by it, so a new screen id must stay below 29.
     */
    public static int screenState;
    /**
     * Target of the Back command. showScreen overwrites it only when the screen actually changes,
     * and several cases then force a fixed parent (2 for main-menu children, pausedScreenState for
     * the pause menu).
     */
    public static int previousScreenState;
    public static GameMIDlet instance;
    /**
     * The one canvas that every screen draws on. It is also the Runnable for each game thread and
     * the monitor that the wait screen in tick waits on and handleKeyPress notifies.
     */
    public static GameCanvas gameCanvas;
    public static String appVersion;
    /**
     * These commands are created once in initCommands; showScreen removes them and commandAction
     * tells them apart by reference, so creating them again would leave the old instances attached
     * to the canvas.
     */
    public static Command blankCommand;
    public static Command blankCancelCommand;
    public static Command exitCommand;
    public static Command selectCommand;
    public static Command backCommand;
    public static Command settingsCommand;
    public static Command mainMenuCommand;
    public static Command cancelCommand;
    public static Command blankSelectCommand;
    /**
     * primaryCommand and secondaryCommand share label text 130 but sit on opposite priorities, as
     * do confirmCommand and confirmCommand2 with text 131; yes/no screens use primaryCommand and
     * confirmCommand.
     */
    public static Command primaryCommand;
    public static Command confirmCommand;
    public static Command secondaryCommand;
    public static Command confirmCommand2;
    public static Command altSelectCommand;
    /**
     * Set by showScreen to true when Back, Main Menu, Exit or Settings was attached to the screen
     * and to false otherwise.
     */
    public static boolean softKeysShown = false;

    /**
     * Lines for the screen 7 message box, wrapped by showScreen to the screen width minus two
     * corner-image widths and drawn by drawMessageBox.
     */
    public static String[] wrappedLines;
    /**
     * messageY is the box top, just under the pointer image at seat 1, and messageBottom is the
     * lowest point the box may reach above the action bar.
     */
    public static int messageY;
    public static int messageBottom;
    public static int messageScroll;
    /**
     * renderScene repaints the tiled background, seats, bar, avatars and board only while this is
     * set, then clears it. Ticker expiry, panning and resetTicker raise it.
     */
    public static boolean needsFullRedraw;
    /**
     * Raised by renderScene whenever a full redraw happens, so the seat label pass always follows
     * a full redraw; it is cleared at the end of the same frame.
     */
    public static boolean needsSpriteRedraw;
    /**
     * Demo mode comes from a descriptor property. On first launch startApp counts activations, and
     * once the count passes demoMaxActivations, demoExpired sends most main menu choices to screen
     * 22.
     */
    public static boolean demoEnabled = false;
    public static boolean demoExpired = false;
    public static int demoMaxActivations = 3;
    /**
     * Opened through openUrl when the user accepts screen 23; a descriptor property can override
     * it.
     */
    public static String demoUrl = "http://shop.example";
    public static String demoExpireText = "Purchase the full version now.";
    public static String demoExpireTitle = "Demo Expired";
    public static String upSellText = "Exit Game and proceed to purchase site ?";
    public static String upSellMenuItem = "Buy Now";
    public static String upSellTitle = "Buy Now?";
    /**
     * 0 hides the upsell entry, 1 shows text only, 2 shows text with a URL and lets select open
     * it. Mode 2 without a URL drops to 1 in readAppProperties.
     */
    public static int upSellMode;
    public static String upSellUrl;
    public static boolean vibrationDisabled = false;
    public static boolean doubleBuffered = false;
    public static Image doubleBufferImage;
    public static Graphics doubleBufferGraphics;

    /**
     * True until startLoading runs. While it is true, pauseApp and resumeState only pause and
     * unpause ResourceCache and skip all game thread handling.
     */
    public static boolean inMenu = true;
    /**
     * Last selected index for each screen id, written by commandAction before it acts and read
     * back by showScreen when restoreSelection is set; 29 entries cover ids 0 to 28.
     */
    public static byte[] savedSelections = new byte[29];
    /**
     * Set by the new-game menu choice and by leaving a game to the main menu, and cleared by the
     * pause-menu item with text 141.
     */
    public static boolean introPending = true;
    /**
     * Screen the pause menu (17) returns to on Back; pauseApp and the Settings softkey store the
     * current screen here first.
     */
    public static int pausedScreenState = 5;
    public static String messageBody;
    public static String messageTitle;
    /**
     * True when screens 13 or 14 are opened from the pause menu. It keeps Back on those screens
     * instead of Main Menu and suppresses the select sound, and stopBattle clears it.
     */
    public static boolean settingsOpen = false;
    /**
     * One-shot flag: the next showScreen restores savedSelections for the new screen and then
     * clears the flag, so it must be set right before that call.
     */
    public static boolean restoreSelection = false;

    /**
     * Number of toggles listed on screen 14. DISABLE_VIBRATION lowers it to 1, so only the sound
     * toggle is shown and toggleOption cannot flip index 1.
     */
    public static int toggleCount = 2;
    /**
     * Index 0 enables sound and index 1 enables vibration, as their use below shows. saveToggles
     * writes all entries as booleans in index order, and loadOptions must read them in the same
     * order.
     */
    public static boolean[] optionToggles = { true, true, false };
    /**
     * Four values edited on screen 12 through adjustOption: [0] and [2] cycle 0..2 and index
     * optionPairs and choicePairs, [1] cycles 1..7, and [3] cycles 0..[1] and is shown plus one.
     */
    public static int[] optionValues = { 0, 7, 1, 0 };
    /**
     * Divisor in drawProgressBar; starting at 1 keeps the splash bar from dividing by zero before
     * the first setProgressBar call.
     */
    public static int progressMax = 1;
    public static int progressValue;

    /**
     * These arrays are created by initBoardArrays, where -1 marks an entry with no highlight.
     */
    public static int[] rowHighlights;
    public static int[] columnHighlights;
    public static int[] extraHighlights;
    public static boolean debugOverlay = false;

    /** Highlight state of the five hand slots, -1 means no highlight. */
    public static int[] slotHighlights;

    /**
     * Raised by drawActionBar the first time the human's action menu shows. tick consumes it once:
     * it vibrates if allowed and sets hintShown so the hint does not repeat.
     */
    private boolean hintPending = false;

    /**
     * waitSound and waitMs are written by showWaitScreen and read by the wait branch of tick: the
     * sound played on entry and the longest wait per stage.
     */
    private static int waitSound;
    private static int waitMs;
    /**
     * Wrapped popup title; emptyLines stands in when a popup has no title so drawMenuList still
     * reserves one title line.
     */
    private static String[] titleLines;

    /**
     * Only index 0 is drawn in this file. When it is null, paint draws the softkey band on every
     * screen instead of only the main menu and game screens.
     */
    public static Image[] backgroundImages = new Image[8];
    /**
     * Row pitch for menu text, set to normalFont.lineHeight in loadImages. resetMenuScroll divides
     * by it, so loadImages must run before any list is laid out.
     */
    private static int itemSpacing;
    public static boolean leftAlignText = true;

    public static BitmapFont normalFont;
    public static BitmapFont[] playerFrames;
    public static BitmapFont highlightFont;
    public static BitmapFont inactiveSprite;
    /**
     * Optional image drawn centered under the popup title, such as the one screen 3 supplies.
     */
    private static Image headerImage;
    private static Image arrowLeftAlt;
    private static Image arrowRightAlt;
    private static Image rowImage;
    private static Image leftCap;
    private static Image rightCap;
    private static Image rowTop;
    private static Image rowBottom;
    private static Image arrowImage;
    private static Image arrowImageSelected;
    /**
     * Items of the current popup, or the wrapped message lines of a text-only popup.
     * currentOptionText indexes it with selectedIndex, and drawMenuList swaps it for bodyLines
     * only while it draws.
     */
    private static String[] menuItems;
    /**
     * Wrapped body text drawn in place of the items; null when the popup has no body.
     */
    private static String[] bodyLines;

    /**
     * menuVisible marks that a popup exists. pagedList picks between paging by visibleRows with a
     * scroll bar and a rolling three-row list that wraps around.
     */
    private static boolean menuVisible;
    private static boolean pagedList;

    /** The currently viewed option start */
    public static int scrollRows;
    /**
     * Index into menuItems. Rolling lists wrap it around, paged lists move it by visibleRows - 1,
     * and commandAction reads it through currentOption.
     */
    public static int selectedIndex;

    /**
     * visibleRows is the number of item rows that fit below the popup header, computed by
     * resetMenuScroll from listBottom and itemSpacing.
     */
    private static int listBottom;
    private static int visibleRows;
    /**
     * Screen id of the current popup. Values 12 and 14 make left and right keys adjust options,
     * and 16 gives the play field a plain black background.
     */
    public static int menuType;

    /** When true, will treat each line as the same size for selection lists */
    public static boolean wideSlots = false;
    /**
     * Wrap width for popup text: the screen width minus a 12-pixel margin on each side.
     */
    public static int titleWidth = 0;
    public static String[] emptyLines = { "" };
    public static int visibleSlotCount;

    /**
     * Rolling-list slide animation. An up or down key sets pressing and sets pressOffset to a
     * third of the row image height, and decayPressOffset takes 5 off per frame; pressAnimating is
     * true for a down move.
     */
    public static boolean pressing = false;
    public static int pressOffset = 0;
    public static boolean pressAnimating;
    /**
     * Height of the softkey band, a third of the row image height, set once in loadImages.
     */
    public static int rowHeight = 0;
    public static int footerTop = 0;
    /**
     * Frames since the last screen change. On game screens 5 to 7 paint lowers the softkey band
     * one pixel per frame once this passes 20.
     */
    private static int slideCounter = 0;
    /**
     * Filled by setSoftCommand according to command priority; dispatchSoftKey fires them for key
     * codes 6/-6 and 7/-7.
     */
    private static Command leftSoftCommand;
    private static Command rightSoftCommand;

    /** Default image font */
    private static BitmapFont defaultSprite;
    /**
     * 52 until loadImages replaces it with the action image height; ticker, message box and label
     * positions are measured from it.
     */
    public static int actionBarHeight = 52;
    /**
     * Geometry of the table bar drawn from a left, middle and right image; barX and barY come from
     * loadImages and every seat position in layoutSlots is derived from them.
     */
    private static int barMidWidth;
    private static int barEdgeWidth;
    public static int barHeight;
    private static int barTotalWidth;
    private static int barX;
    public static int barY;
    private static Image barMiddle;
    private static Image barLeft;
    private static Image barRight;
    /**
     * Number of seats; layoutSlots, renderScene and updateHighlight walk indices 0..7 of
     * TaskQueue.slots.
     */
    private static int slotCount = 8;
    /**
     * The unit sheet holds four orientation frames side by side, so the frame width is a quarter
     * of the sheet and drawSprite picks the column by orientation.
     */
    private static int unitSpriteW;
    private static int unitSpriteH;
    private static int frameW;
    public static int frameH;
    /**
     * The taller of the unit sprite and the frame image; barY is placed just below it.
     */
    private static int maxFrameH;
    private static Image unitSheet;

    /** An array of frame image id's */
    public static final int[] frameIds = { 61, 62, 65, 64, 63, 66, 67, 68 };
    /**
     * loadImages fills frameGrid[i][v]: variant value 0 loads frameIds[i] with frameDefaults[i],
     * and any other variant value (here 3) is used as the image variant directly.
     */
    public static final int[] frameDefaults = { 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final int[] frameVariants = { 0, 3 };
    public static Image[][] frameGrid = new Image[frameIds.length][frameVariants.length];

    private static Image cursorImage;
    private static int cursorWidth;
    private static int cursorHeight;
    private static Image tileImage;
    private static int tileWidth;
    private static int tileHeight;
    public static int slotWidth;
    public static int slotHeight;
    private static int dirWidth;
    private static int dirHeight;
    private static int unitWidth;
    private static int unitHeight;
    private static int boxW;
    private static int boxH;
    private static Image markImage;
    private static Image barImage;
    private static Image actionImage;
    private static Image leftIcon;
    private static Image rightIcon;
    private static Image unitBox;
    private static Image badgeImage;
    private static Image leftMarker;
    private static Image rightMarker;
    public static Image slotImage;
    public static Image slotImageDim;
    /**
     * directionImages is indexed by suit 0..3 and the unit image arrays by rank 0..12;
     * drawSlotOverlay uses the alternate set for suits 0 and 2.
     */
    public static Image[] directionImages = new Image[4];
    public static Image[] unitImages = new Image[13];
    public static Image[] unitImagesAlt = new Image[13];
    public static Image cursorBox;
    public static Image targetImage;
    public static Image readyImage;
    public static Image speedImage;
    /**
     * Three-frame card flip sequences used by drawSlotUnit; frame index 2 of all three arrays is
     * the same image.
     */
    public static Image[] frameImages;
    public static Image[] fallbackFrames;
    public static Image[] frameImagesAlt;
    public static Image iconOn;
    public static Image iconOff;
    /**
     * Eight widths of '1' in the label font plus two cap heights. drawLabelBox treats a length
     * exactly equal to this as a full label and widens it to fit the text.
     */
    public static int labelWidth;
    /**
     * Three label cap heights, the vertical space a seat's stacked label rows take.
     */
    public static int labelRowHeight;
    public static BitmapFont labelFont;
    /**
     * Horizontal camera offset in pixels. renderScene translates by its negative, and
     * panToViewSlot moves it 10 pixels at a time toward slotXOffset(viewSlot).
     */
    public static int panOffset;
    public static int panOffsetY;
    /**
     * cursorX/cursorY is the animated highlight position; moveCursor drives it toward
     * targetX/targetY over 700 ms, with cursorTime as the elapsed part of that move.
     */
    public static int cursorX;
    public static int cursorY;
    public static int targetX;
    public static int targetY;
    public static int cursorTime = 0;
    public static Image labelLeftCap;
    private static Image labelRightCap;
    /**
     * Ticker state: x position, resting center, shown text, elapsed and total display time,
     * scrolling and looping flags, and speed in pixels per second; startTicker fills it all at
     * once.
     */
    public static int tickerX = 0;
    public static int tickerCenter = 0;
    public static String tickerText = null;
    public static int tickerElapsed = 0;
    public static boolean tickerScrolls = false;
    public static boolean tickerLoops = false;
    public static int tickerDuration = 0;
    public static int tickerSpeed = 0;
    /**
     * Cleared by clearMessage and when the pause menu exits to the main menu.
     */
    public static String pendingMessage = null;
    /** The hand result, held from the showdown until it is shown. */
    public static String statusMessage;
    /** A saved hand to resume; nothing sets it yet. */
    public static Object pendingScreen;
    /**
     * Animation of the human's two cards in the action bar. States 0 and 1 slide the card backs
     * down 4 pixels per frame, and once past the bar image height the state rises once per frame
     * until it reaches 2, where the faces slide back up to offset 0.
     */
    public static int tabState = 0;
    public static int tabOffset = 0;
    /**
     * Keeps the turn hint vibration to one per game session; it is never reset in this file.
     */
    public static boolean hintShown = false;
    /**
     * updateHighlight sets both. drawUnitLabel then moves each seat marker 8 pixels per frame
     * toward the bar center and clears hasHighlight once a marker is within 8 pixels on both axes.
     */
    public static boolean hasHighlight = false;
    public static boolean highlightMode = false;
    /**
     * viewSlot picks the seat panToViewSlot pans toward.
     */
    public static boolean viewFollowsSeat = true;
    public static int viewSlot = 0;
    /**
     * The active text renderer: setSpriteFont and setFont switch between a bitmap font and a
     * platform Font, and wrapText, drawText, stringPixelWidth and measureText all follow the
     * switch, so set the font before measuring.
     */
    public static BitmapFont spriteFont;
    public static Font font;
    public static boolean useSpriteFont;
    /**
     * Line height of whichever font was selected last; layout code reads it right after choosing a
     * font.
     */
    public static int lineHeight;
    /**
     * Layout id that drawSlidingRows last measured for; a different id resets all per-row state,
     * and 0 (set by menuChanged) forces a fresh measurement.
     */
    private byte slideLayoutId = 0;
    /**
     * Per-row slide state for up to three rows: elapsed offset in ms, limit in ms, direction,
     * pause left, and starting pixel shift for centered rows.
     */
    private int[] slideOffsets = new int[3];
    private int[] slideLimits = new int[3];
    private byte[] slideDirs = new byte[3];
    private int[] slidePauses = new int[3];
    private int[] slideShift = new int[3];
    /**
     * Width of '!' in the sprite font, cached on the first drawSlidingRows call and used as the
     * slide step in pixels.
     */
    private int bangWidth = -1;
    /**
     * The only thread allowed to keep looping in tick. Replacing or nulling it ends the old loop
     * after its current pass, and volatile makes the change visible to that thread.
     */
    private static volatile Thread gameThread = null;
    /**
     * Set by stopGameThread so that a running tick returns; resumeGameThread restarts a thread
     * only while it is set.
     */
    public static boolean stopRequested;
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int canvasWidth;
    public static int canvasHeight;
    /**
     * Created lazily on the first paint through initFont; renderScene selects it before drawing
     * the HUD.
     */
    public static Font defaultFont = null;
    /**
     * Mode read by tick, paint and the key handlers: 1 and 2 are the two wait stages, 3 in play, 4
     * menu screens, 5 splash, 6 progress screen, 7 set by screen 27.
     */
    public static int gameState = 0;
    /**
     * [0] holds the clip origin x,y and [1] the clip width,height; drawClipped and drawLabelBox
     * reset the clip to these, and renderScene widens the width by the pan offset.
     */
    public static int[][] clipBounds = new int[2][2];
    /**
     * While set, the wait loop in tick keeps waiting; pauseApp sets it in the wait states and
     * resumeGameThread clears it.
     */
    public static boolean pendingRedraw;

    static {
        new Hashtable();
    }

    /**
     * Must run after the strings load, since every label comes from Strings.getText. Accept-type
     * commands take priority 1 and cancel-type commands take 2, unless skPlacement swaps them.
     */
    public static final void initCommands() {
        int accept;
        int cancel;
        // Switch command SK placement if set
        if (skPlacement) {
            // Priority later decides the softkey side in setSoftCommand, so swapping these values
            // moves every accept and cancel command to the other key.
            accept = 2;
            cancel = 1;
        } else {
            accept = 1;
            cancel = 2;
        }

        // Blank commands hold a softkey position with no label. In commandAction, blankCommand
        // sets key bit 0x10 and blankCancelCommand sets 0x20000 for the game loop.
        blankCommand = new Command("", Command.SCREEN, accept);
        blankCancelCommand = new Command("", Command.SCREEN, cancel);
        exitCommand = new Command(Strings.getText(67), Command.SCREEN, cancel);
        selectCommand = new Command(Strings.getText(127), Command.SCREEN, accept);
        backCommand = new Command(Strings.getText(124), Command.SCREEN, cancel);
        settingsCommand = new Command(Strings.getText(140), Command.SCREEN, cancel);
        mainMenuCommand = new Command(Strings.getText(132), Command.SCREEN, cancel);
        cancelCommand = new Command(Strings.getText(125), Command.SCREEN, cancel);
        blankSelectCommand = new Command("", Command.SCREEN, accept);
        primaryCommand = new Command(Strings.getText(130), Command.SCREEN, accept);
        confirmCommand = new Command(Strings.getText(131), Command.SCREEN, cancel);
        secondaryCommand = new Command(Strings.getText(130), Command.SCREEN, cancel);
        confirmCommand2 = new Command(Strings.getText(131), Command.SCREEN, accept);
        altSelectCommand = new Command(Strings.getText(126), Command.SCREEN, accept);
    }

    public GameMIDlet() {
        Font[] defaultFonts = new Font[3];
        defaultFonts[0] = Font.getDefaultFont();
        defaultFonts[1] = Font.getFont(64, 1, 16);
        defaultFonts[2] = Font.getFont(64, 1, 8);
        // instance is published before readAppProperties because getAppProperty2 reads properties
        // through this static field.
        instance = this;
        readAppProperties();
    }

    public final void startApp() {
        // display is null only on first launch (or after shutdownGame), so each cold start counts
        // exactly one demo activation.
        if (display == null && demoEnabled) {
            int numActivations = incrementDemoActivations();
            if (numActivations > demoMaxActivations) {
                demoExpired = true;
            }
        }

        // Builds the UI on first launch, or resumes menus or the game thread on later calls.
        resumeState();

        // Brings back the screen the app last chose if the platform changed what is shown while
        // the app was hidden.
        if (currentDisplayable != null && display.getCurrent() != currentDisplayable) {
            display.setCurrent(currentDisplayable);
        }
    }

    public final void resumeState() {
        // First time the application runs.
        if (display == null) {
            // First-launch branch: version, strings, commands, then the canvas and loading thread,
            // in that order.
            appVersion = getAppProperty("MIDlet-Version");

            try {
                // A missing or unreadable string file is swallowed here, and startup still goes on
                // to initCommands and initDisplay.
                InputStream is = getClass().getResourceAsStream("/lang.dat");
                DataInputStream langIn = new DataInputStream(is);
                Strings.loadStrings(langIn);
                langIn.close();
            } catch (Exception e) {
                // do nothing
            }

            // Placed after the string load because the command labels are looked up from the
            // loaded strings.
            initCommands();

            initDisplay();
        // Resume
        } else if (inMenu) {
            // In menus, resuming only restarts resource loading; the game thread is left alone.
            ResourceCache.setPaused(false);
        } else if (gameCanvas != null && display.getCurrent() == gameCanvas) {
            // In game, a thread stopped by pauseApp is restarted, and screens 5 to 7 are put back
            // on screen.
            resumeGameThread();
            if (screenState == 5 || screenState == 6 || screenState == 7) {
                instance.setCurrent(gameCanvas);
            }
        }
    }

    /**
     * Keeps a one-byte counter in record 1 of the "WSAPP_DEMO" store. A stored 2 is read, returned
     * as 3 and saved as 3; an empty record starts at 1.
     */
    public static final int incrementDemoActivations() {
        byte[] demoData;
        int numActivations;

        try {
            // See if we have any activations stored in persisted data
            if (RecordStorage.recordSize("WSAPP_DEMO", 1) > 0) {
                demoData = RecordStorage.loadRecord("WSAPP_DEMO", 1);
                // The stored byte is signed, so it is read back as a Java byte before one is
                // added.
                numActivations = demoData[0] + 1;
            } else {
                // Else, use a fresh value of 1
                numActivations = 1;
            }

            // Now store this
            demoData = new byte[1];
            demoData[0] = (byte) numActivations;
            // The counter is saved before returning, so every launch counts even if the app is
            // closed at once.
            RecordStorage.saveRecord("WSAPP_DEMO", 1, demoData);
        } catch (Exception ex) {
            // Any storage failure returns one more than the limit, which startApp treats as an
            // expired demo.
            numActivations = demoMaxActivations + 1;
        }

        return numActivations;
    }

    /**
     * Reads every descriptor property through getAppProperty2, which trims values. Numeric
     * properties must parse as decimal integers, because parseInt's NumberFormatException is not
     * caught here.
     */
    public static final void readAppProperties() {

        // Read the carrier id information from the JAD
        String strCarrierId = getAppProperty2("SWP-Carrier-Id");
        if (strCarrierId != null) {
            Integer.parseInt(strCarrierId);
        }
        // Read the device id information from the JAD
        String strDeviceId = getAppProperty2("SWP-Device-Id");
        if (strDeviceId != null) {
            Integer.parseInt(strDeviceId);
        }

        // Read the tick rate from the JAD
        tickRate = 100;
        // A missing property keeps 100, and a parsed value of 0 or less is rejected.
        String strTickRate = getAppProperty2("Game-Tick-Rate");
        if (strTickRate != null) {
            int newTickRate = Integer.parseInt(strTickRate);
            if (newTickRate > 0) {
                tickRate = newTickRate;
            }
        }

        // Read the skPlacement information from the JAD.
        String strSkPlacementId = getAppProperty2("JAD_SK_PLACEMENT");
        if (strSkPlacementId != null) {
            // Only the exact value 1 turns on the swapped softkey placement; any other number
            // leaves it off.
            int newSkPlacementId = Integer.parseInt(strSkPlacementId);
            if (newSkPlacementId == 1) {
                skPlacement = true;
            }
        }

        String strCheatsEnabled = getAppProperty2("CHEATS_ENABLED");
        // Compared case-insensitively after trimming, so "TRUE" also enables cheats.
        cheatsEnabled = strCheatsEnabled == null ? false : strCheatsEnabled.toLowerCase().equals("true");

        // Read NO_HIDE_NOTIFY flag.
        String strShowExitPopup = getAppProperty2("NO_HIDE_NOTIFY");
        // A missing property means false, so the hide and show hooks run by default.
        noHideNotify = strShowExitPopup == null ? false : strShowExitPopup
                .toLowerCase().equals("true");

        // read upSell mode
        String upSellModeString = getAppProperty2("ms-upSell");
        // A missing property turns the upsell off (mode 0).
        if (upSellModeString != null) {
            upSellMode = Integer.parseInt(upSellModeString);
        } else {
            upSellMode = 0;
        }

        // read upSell URL if available - set mode to 1 if URL not available
        upSellUrl = getAppProperty2("ms-upSellUrl");
        // Mode 2 needs a URL to open; without one it falls back to text-only mode 1.
        if (upSellMode == 2 && upSellUrl == null) {
            upSellMode = 1;
        }

        // read demo properties
        String strDemoEnabled = getAppProperty2("Glu-Demo");
        // Compared case-sensitively, unlike CHEATS_ENABLED, so only the exact lowercase "true"
        // enables demo mode.
        if (strDemoEnabled != null && strDemoEnabled.equals("true")) {
            demoEnabled = true;
        }
        if (demoEnabled) {
            // The demo texts and limits below are read only when demo mode is on; otherwise the
            // field defaults stay.
            String strDemoMaxActivations = getAppProperty2("Glu-Demo-Max-Activation-Count");
            if (strDemoMaxActivations != null) {
                demoMaxActivations = Integer.parseInt(strDemoMaxActivations);
            }

            // override these if properties are set:

            String strDemoUrl = getAppProperty2("Glu-Demo-URL");
            if (strDemoUrl != null) {
                demoUrl = strDemoUrl;
            }

            String strDemoExpireTitle = getAppProperty2("Glu-Demo-Expire-Title");
            if (strDemoExpireTitle != null) {
                demoExpireTitle = strDemoExpireTitle;
            }

            String strDemoExpireText = getAppProperty2("Glu-Demo-Expire-Text");
            if (strDemoExpireText != null) {
                demoExpireText = strDemoExpireText;
            }

            String strDemoUpSellMenuItem = getAppProperty2("Glu-Demo-Upgrade-Menu-Item");
            if (strDemoUpSellMenuItem != null) {
                upSellMenuItem = strDemoUpSellMenuItem;
            }

            String strDemoUpSellTitle = getAppProperty2("Glu-Demo-Upgrade-Title");
            if (strDemoUpSellTitle != null) {
                upSellTitle = strDemoUpSellTitle;
            }

            String strDemoUpSellText = getAppProperty2("Glu-Demo-Upgrade-Text");
            if (strDemoUpSellText != null) {
                upSellText = strDemoUpSellText;
            }
        }

        String disableVibration = getAppProperty2("DISABLE_VIBRATION");
        // Disabling vibration also hides the vibration toggle: toggleCount drops from 2 to 1, so
        // screen 14 lists only sound.
        if (disableVibration != null && disableVibration.equals("true")) {
            vibrationDisabled = true;
            toggleCount--; // removes vibration option in menu
        }

        String doubleBuffer = getAppProperty2("DOUBLE_BUFFER");
        // Only the trimmed value "true" turns on the off-screen buffer that initDisplay creates.
        if (doubleBuffer != null) {
            if (doubleBuffer.trim().equals("true")) {
                doubleBuffered = true;
            }
        }

        // Read the Tick-Based-Pause-MS setting from the JAD
        tickBasedPauseMs = 2000 * 1000;
        // Only values above 200 replace the default; smaller or equal values are ignored.
        String strTickBased = getAppProperty2("Tick-Based-Pause-MS");
        if (strTickBased != null) {
            int newTickBased = Integer.parseInt(strTickBased);
            if (newTickBased > 200) {
                tickBasedPauseMs = newTickBased;
            }
        }
    }

    public static final String getAppProperty2(String key) {
        // Returns the trimmed value, or null when the property is absent; instance must be set
        // before any call.
        final String s = instance.getAppProperty(key);
        return (s != null) ? s.trim() : null;
    }

    public static final void openUrl(String url) {
        // platformRequest returning true means the platform needs the MIDlet to exit before it
        // handles the request, so the app destroys itself; an exception leaves the app on its
        // current screen.
        try {
            // If platformRequest returns true, an external application has been
            // called, so the midlet is destroyed at that point.
            if (instance.platformRequest(url)) {
                instance.destroyApp(true);
            }
        } catch (Exception ex) {
            // stay on the current screen
        }
    }

    public static final void initDisplay() {

        // Set the full screen mode.
        display = Display.getDisplay(instance);
        // Full-screen mode is set before reading the canvas size so that width and height include
        // the softkey area.
        gameCanvas = new GameCanvas(instance);
        gameCanvas.setFullScreenMode(true);
        screenWidth = canvasWidth = gameCanvas.getWidth();
        screenHeight = canvasHeight = gameCanvas.getHeight();
        halfWidth = screenWidth >> 1;
        // The clip bounds start as the whole screen; onSizeChanged and renderScene update only the
        // size part.
        clipBounds[0][0] = 0;
        clipBounds[0][1] = 0;
        clipBounds[1][0] = screenWidth;
        clipBounds[1][1] = screenHeight;

        // Off-screen buffer of screen size, created only when DOUBLE_BUFFER was "true".
        if (doubleBuffered) {
            doubleBufferImage = Image.createImage(screenWidth, screenHeight);
            doubleBufferGraphics = doubleBufferImage.getGraphics();
        }

        // Resources are initialized before BattleScreen so that the progress screen can use them.
        ResourceCache.init(instance);

        BattleScreen.initialize();

        // 3250 is the progress limit that tick compares BattleScreen.progress against before
        // leaving the progress screen.
        BattleScreen.setLimit(3250);

        // Splash state: paint draws the splash image and progress bar, and key presses are ignored
        // until loading moves on.
        gameState = 5;
        instance.setCurrent(gameCanvas);
        // Checks or rebuilds the save store before the option records are read later in
        // startLoading.
        initSaveStore();

        openSaveRecord();

        // Start the loading thread
        new Thread(instance).start();
    }

    /**
     * Opens record 5 of the save store and closes it at once; a missing record or storage error is
     * ignored.
     */
    private static void openSaveRecord() {
        try {
            DataInputStream is = RecordStorage.openRecordStream("s.dat", 5);

            is.close();
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Handle a device orientation change.
     */
    public final void onSizeChanged(final int w, final int h) {
        // Updates the screen size and clip size after an orientation change. Layout values from
        // loadImages (bar position, row tiles, softkey band top) are not recomputed here.
        screenWidth = canvasWidth = w;
        screenHeight = canvasHeight = h;
        halfWidth = screenWidth >> 1;
        clipBounds[1][0] = screenWidth;
        clipBounds[1][1] = screenHeight;
    }

    public final void pauseApp() {
        // A very large limit lets every frame's delta count toward progress when gameState 6 runs
        // again.
        tickBasedPauseMs = 20000000;
        // In menus only resource loading is paused; sound, keys and threads are left alone.
        if (inMenu) {
            ResourceCache.setPaused(true);
            return;
        }
        // Sound is stopped and all key masks cleared so that keys held while the app was hidden do
        // not stay pressed.
        SoundPlayer.stop();
        GameController.keysPressed = 0;
        GameController.keysHeld = 0;
        GameController.keysReleased = 0;
        // Phase 20 skips the rest of the pause handling.
        if (GameController.phase == 20) {
            return;
        }
        // In the wait states, pendingRedraw keeps the wait loop in tick waiting until
        // resumeGameThread clears it.
        if (gameState == 1 || gameState == 2) {
            pendingRedraw = true;
        }
        // With a live game thread on any screen but 7, play (state 3) stops the thread and opens
        // the pause menu, remembering the screen to return to; menu, progress and state 7 screens
        // only stop the thread.
        if (gameCanvas != null && !stopRequested && screenState != 7) {
            // pausedScreenState is stored before showScreen(17) so that the pause menu's Back
            // returns to this screen.
            if (gameState == 3) {
                stopGameThread();
                pausedScreenState = screenState;
                showScreen(17);
                return;
            }
            // Screen 16, the sound prompt, keeps its thread running during a pause.
            if (gameState == 4 && screenState != 16 || gameState == 6 || gameState == 7) {
                stopGameThread();
                return;
            }
        } else {
            // When the thread is already stopped or screen 7 is up, the self-drawn screens 8, 11
            // and 9 are only marked for a repaint.
            if (screenState == 8) {
                ScrollMenu.markDirty();
                return;
            }
            if (screenState == 11) {
                ScoreScreen.markDirty();
                return;
            }
            if (screenState == 9) {
                MenuScreen.markDirty();
            }
        }
    }

    public final void destroyApp(boolean unconditional) {
        // Stops the battle before telling the platform the MIDlet is done; instance is cleared
        // afterwards, so static helpers that use it cannot be called after this.
        shutdownGame();

        instance.notifyDestroyed();
        instance = null;
    }

    public static final void shutdownGame() {
        if (gameCanvas != null) {
            stopBattle();
        }
        // Clearing display makes the next startApp behave as a first launch.
        display = null;
    }

    private static int mainMenuScreenFor(String option) {
        // Every main menu choice resets the human seat to 6 before the screen is chosen.
        GameController.humanSlot = 6;
        // Matching uses ==, so optionText must be the same String object that Strings.getText
        // returns, not an equal copy.
        if (option == Strings.getText(57)) {
            introPending = true;
            return 5;
        }
        if (option == Strings.getText(58))
            return 3;
        if (option == Strings.getText(60))
            return 4;
        if (option == Strings.getText(61))
            return 12;
        if (option == Strings.getText(66))
            return 15;
        // The upsell entry matches only while upsell mode is on.
        if ((upSellMode != 0) && (option == Strings.getText(250)))
            return 28;
        if (option == Strings.getText(67))
            return 1;
        if (option == Strings.getText(63))
            return 8;
        if (option == Strings.getText(62))
            return 9;
        if (option == Strings.getText(64))
            return 11;
        if (option == Strings.getText(65))
            return 13;
        if (option == Strings.getText(221))
            return 14;
        if (option == upSellMenuItem)
            return 23;
        // Any label that matches nothing maps to screen 2, which shows the main menu again.
        return 2;
    }

    private static void openHelpTopic(String action) {
        // Each help topic label maps to a body text six ids higher (68 to 74, ..., 73 to 79) shown
        // on titled screen 10; anything else returns to the help list, screen 3.
        if (action == Strings.getText(68)) {
            showTitled(action, Strings.getText(74));
        } else if (action == Strings.getText(69)) {
            showTitled(action, Strings.getText(75));
        } else if (action == Strings.getText(70)) {
            showTitled(action, Strings.getText(76));
        } else if (action == Strings.getText(71)) {
            showTitled(action, Strings.getText(77));
        } else if (action == Strings.getText(72)) {
            showTitled(action, Strings.getText(78));
        } else if (action == Strings.getText(73)) {
            showTitled(action, Strings.getText(79));
        } else {
            // Also reached for labels that are equal but not the same object, since the tests
            // above compare references.
            showScreen(3);
        }
    }

    private static void openStrategyTopic(String action) {
        // Strategy topics map 84..88 to bodies 89..93 five ids higher; anything else returns to
        // screen 4.
        if (action == Strings.getText(84)) {
            showTitled(action, Strings.getText(89));
        } else if (action == Strings.getText(85)) {
            showTitled(action, Strings.getText(90));
        } else if (action == Strings.getText(86)) {
            showTitled(action, Strings.getText(91));
        } else if (action == Strings.getText(87)) {
            showTitled(action, Strings.getText(92));
        } else if (action == Strings.getText(88)) {
            showTitled(action, Strings.getText(93));
        } else {
            showScreen(4);
        }
    }

    /**
     * Stores the body before showScreen so that the cases reading messageBody (10, 18, 19) see it.
     */
    public static final void showScreenText(int screenId, String body) {
        messageBody = body;
        showScreen(screenId);
    }

    public static final void showScreenDetail(int screenId, String body, boolean isEmpty, String title) {
        // Title and body are stored before the screen switch for the same reason; the boolean
        // argument is not read.
        messageBody = body;
        messageTitle = title;
        showScreen(screenId);
    }

    public static final void showBody(String body) {
        // Screen 7 builds its message box from messageBody, so it must be set first.
        messageBody = body;
        ResourceCache.getPackedImage(69);
        showScreen(7);
    }

    public static final void showTitled(String title, String body) {
        // Screen 10 shows these two fields as a titled text popup.
        messageTitle = title;
        messageBody = body;
        showScreen(10);
    }

    public static final void showScreen(int state) {
        String[] items = null;
        String body = null;
        String title = null;
        boolean resetSlide = true;
        Image image = null;
        // Every screen starts in menu mode 4; case 7 switches to play mode 3 and case 27 to mode 7
        // below.
        gameState = 4;

        // The menu background is turned off for every screen except the main menu and game screens
        // 5 to 7; case 2 turns it on.
        if (state != 2 && state != 5 && state != 6 && state != 7) {
            GameController.setMenuBackground(false);
        }
        boolean showBlank = false;
        boolean showMainMenu = false;
        boolean showExit = false;
        boolean showSettings = false;
        boolean showSelect = false;
        // Back is on by default, and most cases turn it off and offer Main Menu, Select or Exit
        // instead.
        boolean showBack = true;
        boolean showNo = false;
        boolean showYes = false;
        // Showing the same screen again, as screen 14 does after each toggle, keeps the earlier
        // Back target.
        if (state != screenState) {
            previousScreenState = screenState;
        }
        switch (state) {
        case 0:
            body = Strings.getText(0);
            title = Strings.getText(0);
            showSelect = true;
            showBack = false;
            break;
        case 1:
            // Exit confirmation: the title is text 67 with " ?" appended, and the items are the
            // shared action labels.
            title = new StringBuffer().append(Strings.getText(67)).append(" ?").toString();
            items = Strings.actionLabels;
            showSelect = true;
            showMainMenu = true;
            showBack = false;
            break;
        case 2:
            GameController.setMenuBackground(true);
            items = Strings.menuItems;
            showExit = true;
            showSelect = true;
            showBack = false;
            break;
        // Help list; the Back target is forced to the main menu and image 69 is shown as the
        // header.
        case 3:
            items = Strings.buttonLabels;
            title = Strings.getText(59);
            previousScreenState = 2;
            image = ResourceCache.getPackedImage(69);
            showSelect = true;
            showMainMenu = true;
            showBack = false;
            break;
        case 4:
            items = Strings.helpLabels;
            title = Strings.getText(60);
            previousScreenState = 2;
            showSelect = true;
            showMainMenu = true;
            showBack = false;
            break;
        // Screens 5 and 6 start a game with a true or false flag and build no popup, so only the
        // softkeys change.
        case 5:
            GameController.startGame(true);
            showSettings = true;
            showBack = false;
            break;
        case 6:
            GameController.startGame(false);
            showSettings = true;
            showBack = false;
            showBlank = true;
            break;
        // Message box pointing at seat 1. The body gets three newlines and prompt text 204, and is
        // wrapped to the screen width minus two corner widths; with a 176-pixel screen and 8-pixel
        // corners that is 160 pixels.
        case 7: {
            // The cursor target moves to seat 1, whose position fields [25] and [26] hold x and y.
            targetX = TaskQueue.slots[1][25];
            targetY = TaskQueue.slots[1][26];
            resetTicker();
            int inset = ResourceCache.getPackedImage(73).getWidth();
            int iconHeight = ResourceCache.getPackedImage(77).getHeight();
            setSpriteFont(normalFont);
            wrappedLines = wrapText(new StringBuffer().append(messageBody).append("\n\n\n")
                    .append(Strings.getText(204)).toString(), screenWidth - inset * 2);
            messageScroll = 0;
            // The box starts just below the pointer image under seat 1 and may grow down to 3
            // pixels above the action bar.
            messageY = TaskQueue.slots[1][26] + iconHeight;
            messageBottom = screenHeight - actionBarHeight - 3;
            // Play mode keeps tick running game phases while the message is up, and resetSlide
            // stays false so the softkey band goes on sliding.
            gameState = 3;
            showBlank = false;
            showSettings = false;
            showExit = false;
            showMainMenu = false;
            showBack = false;
            resetSlide = false;
            break;
        }
        // Screens 8, 9 and 11 set up and paint themselves, so no popup is built for them here.
        case 8:
            ScrollMenu.open();
            showMainMenu = true;
            showBack = false;
            break;
        case 9:
            MenuScreen.initLayout();
            showMainMenu = true;
            showBack = false;
            break;
        // Generic titled text screen filled from messageTitle and messageBody.
        case 10:
            body = messageBody;
            title = messageTitle;
            break;
        case 11:
            ScoreScreen.open();
            showMainMenu = true;
            showBack = false;
            break;
        case 12:
            previousScreenState = 2;
            showSelect = true;
            showMainMenu = true;
            showBack = false;
            title = Strings.getText(61);
            // Four option labels built from optionValues; with the defaults {0, 7, 1, 0}, item 1
            // is text 38 followed by "7" and item 3 is text 37 followed by "1".
            items = new String[4];
            items[0] = Strings.optionPairs[optionValues[0]];
            items[1] = new StringBuffer().append(Strings.getText(38)).append(optionValues[1]).toString();
            items[2] = Strings.choicePairs[optionValues[2]];
            items[3] = new StringBuffer().append(Strings.getText(37)).append(optionValues[3] + 1).toString();
            break;
        case 13:
            body = Strings.getText(122);
            title = Strings.getText(65);
            if (!settingsOpen) {
                showMainMenu = true;
                showBack = false;
            }
            break;
        // One label per visible toggle, taken from list A when on and list B when off; toggleCount
        // limits it to sound only when vibration is disabled.
        case 14:
            title = Strings.getText(221);
            items = new String[toggleCount];
            for (int i = 0; i < toggleCount; i++) {
                // When opened from the pause menu (settingsOpen) the screen keeps Back; from the
                // main menu it shows Main Menu instead.
                items[i] = optionToggles[i] ? Strings.toggleLabelsA[i] : Strings.toggleLabelsB[i];
            }
            showSelect = true;
            if (!settingsOpen) {
                showMainMenu = true;
                showBack = false;
                break;
            }
            showMainMenu = false;
            showBack = true;
            break;
        case 15: {
            showMainMenu = true;
            showBack = false;
            title = Strings.getText(66);
            // The version is passed as the single argument of format text 214.
            String[] versionArgs = new String[1];
            versionArgs[0] = new StringBuffer().append("").append(appVersion).toString();
            body = Strings.formatText(214, versionArgs);
            break;
        }
        // Sound prompt before play: yes and no are answered in commandAction case 16.
        case 16:
            body = Strings.getText(138);
            showBack = false;
            showNo = true;
            showYes = true;
            break;
        // Pause menu; Back returns to the screen stored in pausedScreenState.
        case 17:
            items = Strings.tabLabels;
            title = Strings.getText(139);
            previousScreenState = pausedScreenState;
            showSelect = true;
            break;
        case 18:
            body = messageBody;
            showBack = false;
            showExit = true;
            break;
        case 19:
            body = messageBody;
            title = messageTitle;
            showSelect = true;
            showBack = false;
            // Select is hidden when the body starts with two newlines followed by
            // Strings.defaultText.
            if (body.startsWith(new StringBuffer().append("\n\n").append(Strings.defaultText).toString())) {
                showSelect = false;
            }
            break;
        // Demo-expired notice; Select goes on to the upsell confirmation, screen 23.
        case 22:
            showSelect = true;
            showMainMenu = true;
            showBack = false;
            previousScreenState = 2;
            title = demoExpireTitle;
            body = demoExpireText;
            break;
        case 23:
            showBack = false;
            showNo = true;
            showYes = true;
            previousScreenState = 2;
            title = upSellTitle;
            body = upSellText;
            break;
        // State 7 is left to the game loop and canvas; no popup and no Back.
        case 27:
            gameState = 7;
            showBack = false;
            break;
        case 28:
            title = Strings.getText(250);
            // Mode 1 shows the URL text when a URL exists and the plain text 251 otherwise; mode 2
            // always shows the URL and adds Select and Back.
            switch (upSellMode) {
            case 1:
                if (upSellUrl != null) {
                    body = Strings.formatTextOne(252, String.valueOf(upSellUrl));
                    break;
                }
                body = Strings.getText(251);
                break;
            case 2:
                body = Strings.formatTextOne(252, String.valueOf(upSellUrl));
                showSelect = true;
                showBack = true;
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }

        // Set the next displayable.
        Displayable next = gameCanvas;

        // Only screens with items or a body replace the popup fields; the others leave the
        // previous popup state in place.
        if (items != null || body != null) {

            setLeftAlignText(true);

            // Show the menu.
            if (items != null) {
                // Item screens are built as rolling lists (pagedList false); body-only screens
                // become paged text.
                showPopup(title, items, body, false, image, state);
            } else {
                showPopup(title, body, image, state);
            }

            // If we are changing to a different screen.
            if (state != screenState || state == 19 || state == 10) {

                // Set the selected index.
                if (restoreSelection) {
                    // savedSelections holds bytes, so indices above 127 would not survive the
                    // round trip; menus here are far shorter.
                    setSelectedIndex(savedSelections[state]);
                } else {
                    setSelectedIndex((byte) 0);
                }

                // The scroll state is recomputed only when the screen changes or text screens 19
                // and 10 are shown again with new text.
                resetMenuScroll();
            }
        }

        // Every known command is removed by reference before the new set is added, so no softkey
        // from the previous screen stays; removing a command that is not attached does nothing.
        next.removeCommand(settingsCommand);
        next.removeCommand(mainMenuCommand);
        next.removeCommand(selectCommand);
        next.removeCommand(backCommand);
        next.removeCommand(exitCommand);
        next.removeCommand(blankSelectCommand);
        next.removeCommand(confirmCommand);
        next.removeCommand(cancelCommand);
        next.removeCommand(primaryCommand);
        next.removeCommand(secondaryCommand);
        next.removeCommand(confirmCommand2);
        next.removeCommand(blankCommand);
        next.removeCommand(blankCancelCommand);
        next.removeCommand(altSelectCommand);

        // Add the correct commands.
        if (showSettings) {
            // Commands are added in a fixed order; the platform places them by their priority.
            next.addCommand(settingsCommand);
        }
        if (showMainMenu) {
            next.addCommand(mainMenuCommand);
        }
        if (showSelect) {
            // The toggle screen uses the alternate select label.
            if (state == 14) {
                next.addCommand(altSelectCommand);
            } else {
                next.addCommand(selectCommand);
            }
        }
        if (showBack) {
            next.addCommand(backCommand);
        }
        if (showExit) {
            next.addCommand(exitCommand);
        }
        // Add a blank in-place of the select if necessary
        if (showBack && !showExit && !showSelect && !showSettings) {
            // When Back is the only action, a blank accept command holds the other softkey.
            next.addCommand(blankSelectCommand);
        }
        if (showNo) {
            next.addCommand(confirmCommand);
        }
        if (showYes) {
            next.addCommand(primaryCommand);
        }
        if (showBlank) {
            next.addCommand(blankCommand);
        }
        // Draw the soft key prompts if need be.
        if (!showBack && !showMainMenu && !showExit && !showSettings) {
            // Soft key prompts are flagged as shown only when a navigation command (Back, Main
            // Menu, Exit or Settings) is present.
            softKeysShown = false;
        } else {
            softKeysShown = true;
        }

        // Reset the bottom bar.
        if (resetSlide) {
            // Restarts the softkey band slide for the new screen; screen 7 keeps the running
            // count.
            slideCounter = 0;
        }

        // The canvas is repainted and shown before the command listener is attached; screenState
        // is set in setCurrentScreen and again below.
        gameCanvas.repaint();
        setCurrentScreen(next, state);
        next.setCommandListener(instance);

        screenState = state;

        // The restore flag is consumed here, so it affects only the screen change that follows it.
        restoreSelection = false;
    }

    /**
     * Records the new screen and calls setCurrent only if the displayable is not already shown,
     * which avoids a needless display switch.
     */
    private static void setCurrentScreen(Displayable displayable, int newState) {
        screenState = newState;
        if (display.getCurrent() != displayable) {
            instance.setCurrent(displayable);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands arrive on the UI thread while tick() mutates the same state under
        // GameController.taskLock, so the whole handler holds that lock.
        synchronized (GameController.taskLock) {
            // Any exception inside the handler is caught below, and the command is then dropped
            // with no screen change.
            try {
                boolean isSelect = false;
                boolean handled = false;
                int nextScreen = screenState;
                pressing = false;
                pressOffset = 0;

                // The selection is saved for the current screen before any change, so a later Back
                // with restoreSelection can bring it back.
                int option = currentOption();
                savedSelections[screenState] = (byte) option;
                // For text-only popups this is a wrapped line of the body; an index outside
                // menuItems throws and the whole command is dropped.
                String optionText = currentOptionText();

                // The blank commands only feed the game loop: blankCommand sets bit 0x10 (the same
                // bit FIRE sets) and blankCancelCommand sets 0x20000.
                if (command == blankCommand) {
                    GameController.keysPressed |= 0x10;
                }
                if (command == blankCancelCommand) {
                    GameController.keysPressed |= 0x20000;
                }
                // All accept-like commands, including the List select command and the yes/no pair,
                // go through the per-screen switch; some cases turn the command into backCommand
                // so the Back handling below runs.
                if (command == selectCommand || command == altSelectCommand || command == List.SELECT_COMMAND
                        || command == primaryCommand || command == secondaryCommand || command == confirmCommand
                        || command == confirmCommand2) {
                    isSelect = true;

                    // Cases that set handled show their own screen or quit; the others leave
                    // nextScreen for the showScreen call at the end.
                    switch (screenState) {
                    case 0:
                        command = backCommand;
                        break;
                    // Exit confirmation: from the pause menu, yes ends the battle, saves options
                    // and goes to the main menu, and no goes back; from elsewhere, item 0 goes
                    // back and any other item quits.
                    case 1:
                        if (previousScreenState == 17) {
                            if (command == primaryCommand) {
                                stopBattle();
                                saveOptionsIfNeeded(TaskQueue.getHumanStack());
                                nextScreen = 2;
                                break;
                            }
                            command = backCommand;
                            break;
                        }
                        if (option == 0) {
                            command = backCommand;
                            break;
                        }
                        destroyApp(true);
                        handled = true;
                        break;
                    case 2:
                        // Main menu choices stop any sound before the next screen opens.
                        SoundPlayer.stop();
                        // When in the main menu.
                        nextScreen = mainMenuScreenFor(optionText);
                        // An expired demo allows only About (15), Exit (1), Settings (14) and the
                        // upsell confirmation (23); every other choice goes to the expiry notice,
                        // screen 22.
                        if (demoEnabled && demoExpired && nextScreen != 15 && nextScreen != 1 && nextScreen != 14
                                && nextScreen != 23) {
                            nextScreen = 22;
                        }
                        break;
                    case 3:
                        openHelpTopic(optionText);
                        handled = true;
                        break;
                    case 4:
                        openStrategyTopic(optionText);
                        handled = true;
                        break;
                    // Selecting on the message box ends the battle and returns to the main menu
                    // with its earlier selection.
                    case 7:
                        stopBattle();
                        restoreSelection = true;
                        nextScreen = 2;
                        break;
                    // Accepting the options screen starts a game through screen 6.
                    case 12:
                        nextScreen = 6;
                        break;
                    // The toggle screen is shown again after flipping so its labels update; since
                    // the state does not change, the selection stays.
                    case 14:
                        nextScreen = 14;
                        toggleOption(option);
                        break;
                    // Sound prompt: primary, secondary or select mean yes and turn sound on, while
                    // the no button (confirmCommand) turns it off; the choice is saved and applied
                    // before the progress screen starts.
                    case 16:
                        // Toggle Music
                        if (command != primaryCommand && command != secondaryCommand && command != selectCommand) {
                            optionToggles[0] = false;
                        } else {
                            optionToggles[0] = true;
                        }
                        saveToggles();
                        GameController.setMenuBackground(true);
                        applySoundSettings();

                        // startBattle shows the progress screen itself, so this case is marked
                        // handled.
                        startBattle();

                        handled = true;
                        break;
                    case 17:
                        // Pause menu labels are compared with equals, unlike the reference checks
                        // on the main menu: text 141 resumes by turning the command into Back.
                        if (optionText.equals(Strings.getText(141))) {
                            introPending = false;
                            needsFullRedraw = true;
                            command = backCommand;
                            break;
                        }
                        // Settings and text 65 are opened with settingsOpen set, so their Back
                        // returns to the pause menu.
                        if (optionText.equals(Strings.getText(221))) {
                            settingsOpen = true;
                            nextScreen = 14;
                            break;
                        }
                        if (optionText.equals(Strings.getText(65))) {
                            settingsOpen = true;
                            nextScreen = 13;
                            break;
                        }
                        // Leaving to the main menu drops any pending message, ends the battle and
                        // marks the intro to play again.
                        if (optionText.equals(Strings.getText(142))) {
                            // Exit to Main Menu.
                            pendingMessage = null;
                            stopBattle();
                            restoreSelection = true;
                            introPending = true;
                            nextScreen = 2;
                        }
                        break;
                    case 19:
                        // cancelPhase decides the follow-up screen; anything other than the
                        // pause menu is treated as already handled, so showScreen is not called a
                        // second time below.
                        if ((nextScreen = GameController.cancelPhase(-1)) != 17) {
                            handled = true;
                        }
                        break;
                    case 22:
                        nextScreen = 23;
                        break;
                    case 23:
                        // The no button goes back; yes opens the demo URL, and if the app keeps
                        // running screen 23 is shown again.
                        if (command == confirmCommand) {
                            command = backCommand;
                            break;
                        }
                        openUrl(demoUrl);
                        break;
                    case 28:
                        // Only mode 2 with a yes-type command opens the upsell URL; the screen
                        // itself stays as it is.
                        if (upSellMode == 2 && (command == primaryCommand || command == selectCommand)) {
                            openUrl(upSellUrl);
                        }
                        handled = true;
                        break;
                    default:
                        handled = true;
                        break;
                    }
                    // The select click plays only on rolling-list menus in menu mode with sound
                    // on, not on the toggle screen and not while settings are open from the pause
                    // menu.
                    if (command == selectCommand && !settingsOpen && gameState == 4 && isRollingList()
                            && optionToggles[0] && screenState != 14) {
                        playSound(131078);
                    }
                }

                // Back returns to the remembered parent with its old selection. Leaving the toggle
                // screen goes to the main menu when no game phase runs (-1) and to the pause menu
                // otherwise, after saving and applying the toggles.
                if (command == backCommand) {
                    nextScreen = previousScreenState;
                    restoreSelection = true;

                    if (screenState == 14) {
                        if (GameController.phase == -1) {
                            nextScreen = 2;
                        } else {
                            nextScreen = 17;
                        }

                        saveToggles();
                        SoundPlayer.setVibrateEnabled(optionToggles[1]);
                        SoundPlayer.setSoundEnabled(optionToggles[0]);
                    }
                } else if (command == settingsCommand) {
                    // The Settings softkey remembers the current screen as the pause menu's return
                    // target.
                    pausedScreenState = screenState;
                    nextScreen = 17;
                } else if (command == mainMenuCommand) {
                    stopBattle();
                    restoreSelection = true;
                    nextScreen = 2;
                } else if (command == exitCommand) {
                    // Exit on screen 18 quits at once; everywhere else it asks for confirmation on
                    // screen 1.
                    if (screenState == 18) {
                        handled = true;
                        destroyApp(true);
                    } else {
                        nextScreen = 1;
                    }
                } else if (command != cancelCommand && !isSelect) {
                    handled = true;
                }

                // Cases that showed their own screen or quit set handled, so showScreen is not
                // called twice.
                if (!handled) {
                    showScreen(nextScreen);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * From a key the toggle is flipped here; otherwise the caller has already flipped it and only
     * the save is needed. Either way the player gets the current setting.
     */
    public static final void toggleSound(boolean byKey) {
        if (byKey) {
            optionToggles[0] = !optionToggles[0];
        } else {
            saveToggles();
        }
        SoundPlayer.setSoundEnabled(optionToggles[0]);
    }

    /**
     * Toggle vibration if allowed in properties and saves it.
     * @param byKey if is a key event.
     */
    public static final void toggleVibration(boolean byKey) {
        // When vibration is disabled by property, the key flip is ignored and the player is never
        // told to vibrate.
        if (byKey) {
            if (!vibrationDisabled) {
                optionToggles[1] = !optionToggles[1];
            }
        } else {
            saveToggles();
        }
        if (!vibrationDisabled) {
            SoundPlayer.setVibrateEnabled(optionToggles[1]);
        }
    }

    /**
     * Checks the save store, creating it if needed.
     * @return true if the store is initialised and has enough room left
     */
    private static boolean initSaveStore() {

        // Record 1 holds a four-byte marker of all ones. If it is missing or different, the store
        // is deleted and rebuilt: toggles in record 3, a 2048-byte block in record 4, then the
        // marker.
        boolean result = false;
        byte[] record = RecordStorage.loadRecord("s.dat", 1);
        if (record != null && record.length == 4 &&
                record[0] == 1 && record[1] == 1 &&
                record[2] == 1 && record[3] == 1) {
            result = true;
        } else {
            // The marker is written last, so a rebuild that fails partway is found again and
            // redone on the next launch.
            RecordStorage.deleteStore("s.dat");
            record = new byte[1];
            record[0] = 0;
            if (saveToggles() && RecordStorage.saveRecord("s.dat", 4, new byte[2048])) {
                record = new byte[4];
                record[3] = 1;
                record[2] = 1;
                record[1] = 1;
                record[0] = 1;
                if (RecordStorage.saveRecord("s.dat", 1, record)) {
                    result = true;
                }
            }
        }
        // Even a valid store reports false when less than 5120 bytes (ten times 512) remain free.
        if (result && RecordStorage.storeAvailableSize("s.dat") < 512 * 10) {
            result = false;
        }
        return result;
    }

    public static final boolean saveOptions() {
        boolean result = false;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(output);
            // Stores the stream's bytes in record 5 of the save store; any exception returns
            // false.
            result = RecordStorage.saveRecord("s.dat", 5,
                    output.toByteArray());
        } catch (Exception e) {
        }
        return result;
    }

    public static final boolean saveToggles() {
        boolean result = false;
        ByteArrayOutputStream output = null;
        DataOutputStream os = null;
        try {
            // Saves the toggles
            output = new ByteArrayOutputStream();
            os = new DataOutputStream(output);
            // Each toggle is written as a one-byte boolean in index order, so three toggles make a
            // three-byte record 3.
            for (int i = 0; i < optionToggles.length; i++) {
                os.writeBoolean(optionToggles[i]);
            }
            // The return value tells whether the record was stored; callers such as initSaveStore
            // depend on it.
            result = RecordStorage.saveRecord("s.dat", 3,
                    output.toByteArray());
        } catch (Exception e) {
            // ignored
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    private static void loadOptions() {
        DataInputStream is = null;
        try {
            is = RecordStorage.openRecordStream("s.dat", 3);
            // A null stream, meaning no toggle record, leaves the defaults. Toggles are read in
            // the order saveToggles wrote them.
            if (is != null) {
                for (int i = 0; i < optionToggles.length; i++) {
                    optionToggles[i] = is.readBoolean();
                }
            }
        } catch (Exception e) {
            // On a read error the second option value is reset to 7; toggles read before the error
            // keep their new values.
            optionValues[1] = 7;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private static void toggleOption(int i) {

        // Indices at or above toggleCount are not flipped, so with vibration disabled index 1
        // stays as it was.
        if (i < toggleCount) {
            optionToggles[i] = !optionToggles[i];
        }

        // Turning sound on plays a sample and turning it off stops playback; toggleSound(false)
        // saves before applying.
        if (i == 0) {
            toggleSound(false);

            if (optionToggles[i]) {
                playSound(131073);
            } else {
                SoundPlayer.stop();
            }
        }
        // Turning vibration on gives a 300 ms vibration as feedback.
        if (i == 1 && !vibrationDisabled) {

            toggleVibration(false);

            if (optionToggles[i]) {
                SoundPlayer.vibrate(300);
            } else {
                SoundPlayer.stop();
            }
        }

        saveToggles();
    }

    public static final void adjustOption(int type, int move) {
        switch (type) {
        case 0:
            // Adding 3 before the modulo keeps a move of -1 non-negative: 0 - 1 + 3 = 2, and 2 % 3
            // = 2.
            optionValues[0] = (optionValues[0] + move + 3) % 3;
            break;
        case 1:
            // The second value cycles 1..7: 7 + 1 = 8 wraps to 1 and 1 - 1 = 0 wraps to 7.
            int songs = optionValues[1] + move;
            if (songs < 1) {
                songs += 7;
            } else if (songs >= 8) {
                songs -= 7;
            }
            optionValues[1] = songs;
            // The fourth value is limited to the new second value, keeping it inside the 0..[1]
            // range that case 3 cycles through.
            optionValues[3] = Math.min(optionValues[3], songs);
            break;
        case 2:
            optionValues[2] = (optionValues[2] + move + 3) % 3;
            break;
        case 3:
            // Cycles 0..[1] with a modulus of [1] + 1; with [1] = 7 and [3] = 0, a move of -1
            // gives (0 - 1 + 7 + 1) % 8 = 7.
            optionValues[3] = (optionValues[3] + move + optionValues[1] + 1) % (optionValues[1] + 1);
            break;
        }
    }

    public static final void applySoundSettings() {
        SoundPlayer.setSoundEnabled(optionToggles[0]);
        SoundPlayer.setDisplay(display);
        if (!vibrationDisabled) {
            SoundPlayer.setVibrateEnabled(optionToggles[1]);
        }

        // Preloads eight sound ids, the flag 0x20000 combined with 8 down to 1, so later plays do
        // not wait for loading.
        for (int i = 8; i > 0; i--) {
            SoundPlayer.preload(0x20000 | i);
        }
    }

    public static final void startLoading(int type, String message) {

        String body;
        // Leaving menu mode switches pauseApp and resumeState to their game handling.
        inMenu = false;

        try {
            // Type 0 is a normal load: release cache groups 1 and 2, build labels and player
            // arrays, load images, read options, then ask about sound on screen 16; the order
            // matters because loadOptions fills the toggles that screen 16 and later screens read.
            if (type == 0) {
                ResourceCache.unload(1, 2);

                GameController.initLabels();

                PlayerList.initArrays();

                loadImages();

                loadOptions();

                showScreen(16);
            } else {
                // Any other type shows an error text on screen 18, whose Exit quits; types 1, 3
                // and 4 share text 222.
                switch (type) {
                case 1:
                    body = Strings.getText(222);
                    break;
                case 2:
                    body = Strings.getText(207);
                    break;
                case 3:
                    body = Strings.getText(222);
                    break;
                case 4:
                    body = Strings.getText(222);
                    break;
                default:
                    body = Strings.getText(209);
                    break;
                }
                showScreenText(18, body);
            }
        } catch (Exception e) {
        }
    }

    public static final void playSound(int soundID) {
        // Negative ids and a disabled sound toggle play nothing; otherwise current playback stops
        // first, so sounds never overlap.
        if (soundID >= 0 && optionToggles[0]) {
            SoundPlayer.stop();
            SoundPlayer.play(soundID, 0);
        }
    }

    public static final void rebuildMenuLabels() {
        System.gc();
        Thread.yield();
        String[] temp = new String[16];
        int labelIndex = 0;
        int idx = 0;
        // Rebuilds the main menu once: with demo mode the first entry is the upsell item, and with
        // upSellMode on, position length - 1 (measured on the old list) gets text 250.
        while (labelIndex < Strings.menuItems.length) {
            // do the first menu item dynamically
            if (demoEnabled && idx == 0) {
                // Worked case: five items with both flags on give the upsell item, items 0 to 2,
                // text 250, then items 3 and 4, seven entries; the scratch array allows at most
                // 16.
                temp[idx] = upSellMenuItem;
            } else if (upSellMode != 0 && idx == Strings.menuItems.length - 1) {
                temp[idx] = Strings.getText(250);
            } else {
                temp[idx] = Strings.menuItems[labelIndex++];
            }
            idx++;
        }
        // The new array replaces Strings.menuItems, which both the main menu and mainMenuScreenFor
        // read.
        Strings.menuItems = new String[idx];
        System.arraycopy(temp, 0, Strings.menuItems, 0, idx);

        // The main menu is shown and a new game thread started so menu effects keep ticking.
        showScreen(2);
        startGameThread();
    }

    /**
     * Body of the loading thread started by initDisplay.
     */
    public final void run() {
        ResourceCache.preload();
    }

    /**
     * Stores the progress and repaints; max must not be 0 because drawProgressBar divides by it.
     */
    public static final void setProgressBar(int current, int max) {
        progressValue = current;
        progressMax = max;
        gameCanvas.repaint();
    }

    public static final void drawProgressBar(Graphics g, int x, int y, int w, int h) {
        // Filled width is value * w / max; with value 3, max 10 and w 156 the bar fills 46 pixels.
        int filledWidth = (progressValue * w) / progressMax;
        g.setColor(2237081);
        // Both rounded rectangles grow one pixel on each side, and the corner arc equals the bar
        // height, so the ends are fully round.
        g.fillRoundRect(x - 1, y - 1, w + 2, h + 2, h, h);
        g.setColor(15906560);
        g.fillRoundRect(x - 1, y - 1, filledWidth + 2, h + 2, h, h);

        // The label, text 210, is centered on the screen 5 pixels below the bar.
        g.drawString(Strings.getText(210), screenWidth / 2, y + h + 5, Graphics.HCENTER | Graphics.TOP);
    }

    public static final void saveOptionsIfNeeded(int duration) {
        // Always saves; the duration argument is not read.
        saveOptions();
    }

    public static final void initBoardArrays() {
        // Creates the highlight arrays with every row, column and hand-slot entry set to -1 (no
        // highlight); the extra array starts at zeros.
        rowHighlights = new int[8];
        columnHighlights = new int[8];
        slotHighlights = new int[5];
        for (int i = 0; i < 8; i++) {
            rowHighlights[i] = -1;
            columnHighlights[i] = -1;
            if (i < 5) {
                slotHighlights[i] = -1;
            }
        }
        extraHighlights = new int[8];
    }

    public final void tick() {
        // Wait states 1 and 2 go to the bottom part; 3, 4, 6 and 7 run the loop; any other state
        // returns at once.
        if (gameState != 1 && gameState != 2) {
            if (gameState == 3 || gameState == 4 || gameState == 6 || gameState == 7) {
                // A pending stop ends the call before the loop starts.
                if (stopRequested) {
                    return;
                }

                // Get the current thread.
                Thread t = Thread.currentThread();

                try {
                    // While the thread is still valid.
                    while (t == gameThread) {
                        // Each update step holds the same lock as paint and commandAction, so
                        // screen state never changes halfway through a frame.
                        synchronized (GameController.taskLock) {

                            GameController.frameCount++;

                            // Play mode runs one game phase step, then fires the pending turn hint
                            // once.
                            if (gameState == 3) {
                                GameController.runPhase();

                                if (hintPending) {
                                    if (optionToggles[1] && !vibrationDisabled) {
                                        SoundPlayer.vibrate(300);
                                    }
                                    hintShown = true;
                                    hintPending = false;
                                }
                            } else if (gameState == 6) {
                                // Progress mode advances only on frames whose delta stays within
                                // tickBasedPauseMs; reaching the 3250 limit or a FIRE press ends
                                // it and opens a 2500 ms wait screen with a sound.
                                if (GameController.frameDelta <= tickBasedPauseMs) {
                                    BattleScreen.addProgress(GameController.frameDelta);
                                    gameCanvas.repaint();
                                    // Key bit 0x10 is set by FIRE in handleKeyPress and by
                                    // blankCommand.
                                    if (BattleScreen.progress == 3250
                                            || (GameController.keysPressed & 0x10) != 0) {
                                        BattleScreen.release();
                                        showWaitScreen(131074, 2500);
                                    }
                                    // Clear key presses
                                    GameController.keysPressed = 0;
                                    GameController.keysReleased = 0;
                                }
                            } else {

                                // Update screen effects.
                                switch (screenState) {
                                // Menu and state 7 frames let the self-drawn screens react to
                                // keys, then clear the key presses and shrink the list slide.
                                case 8:
                                    ScrollMenu.handleInput(GameController.frameDelta);
                                    gameCanvas.repaint();
                                    break;
                                case 9:
                                    MenuScreen.handleInput(GameController.frameDelta);
                                    gameCanvas.repaint();
                                    break;
                                case 11:
                                    ScoreScreen.handleKey(GameController.frameDelta);
                                    gameCanvas.repaint();
                                    break;
                                default:
                                    break;
                                }

                                // Clear key presses
                                GameController.keysPressed = 0;
                                GameController.keysReleased = 0;

                                // The rolling-list slide shrinks by 5 pixels per frame until it
                                // reaches 0.
                                decayPressOffset();
                            }
                            // The frame delta is measured after the update and used on the next
                            // pass; clamping to zero guards against a clock that moves backward.
                            long currentTime = System.currentTimeMillis();
                            GameController.frameDelta = (int) (currentTime - GameController.lastTime);
                            GameController.frameDelta = Math.max(0, GameController.frameDelta);
                            GameController.lastTime = currentTime;
                        }

                        // Limit the frame rate, without holding the lock that paint and the
                        // commands wait for.
                        if ((gameState == 3 || gameState == 4)
                                && GameController.frameDelta < GameController.maxStep) {
                            try {
                                // Play and menu modes sleep the rest of maxStep; with maxStep 50
                                // and a 20 ms frame, the thread sleeps 30 ms.
                                Thread.sleep(GameController.maxStep - GameController.frameDelta);
                            } catch (InterruptedException ex) {
                                // ignore
                            }
                        }

                        // The progress screen stops repainting once progress reaches the limit.
                        if (gameState == 3 || gameState == 4
                                || gameState == 6 && BattleScreen.progress < 3250
                                || gameState == 7) {
                            gameCanvas.repaint();
                        }

                        // A further 10 ms pause each pass keeps the loop from running without any
                        // rest.
                        try {
                            Thread.sleep(10L);
                        } catch (Exception ex) {
                        }
                    }
                    return;
                } catch (Exception ex) {
                    // Any exception ends this thread after one last repaint; a new thread must be
                    // started to resume.
                    gameCanvas.repaint();
                    return;
                }
            }
            return;
        }
        // Wait screen: state 1 plays waitSound when it is non-negative, state 2 plays nothing.
        try {
            // A non-negative waitSound is the sound played at the start of the wait screen.
            if (waitSound >= 0 && gameState == 1) {
                playSound(waitSound);
            }
            // Waits on the canvas monitor for up to waitMs, and wait(0) waits with no time limit.
            // handleKeyPress's notifyAll ends the wait early, and the wait repeats while
            // pendingRedraw is set.
            do {
                gameCanvas.repaint();
                synchronized (gameCanvas) {
                    gameCanvas.wait(waitMs);
                }
            } while (pendingRedraw);

            if (stopRequested) {
                return;
            }

            // Two-stage wait: stage 1 moves to stage 2 and starts a new thread, which waits again
            // with the logo shown; stage 2 then builds the main menu. With waitMs 2500 that is up
            // to 5 seconds.
            if (gameState == 2) {
                rebuildMenuLabels();
            } else {
                gameState = 2;

                // The new thread replaces this one as gameThread, so a new loop runs the second
                // stage from the top of tick.
                gameThread = null;
                gameThread = new Thread(gameCanvas);
                gameThread.start();
            }
        } catch (Exception ex) {
        }
    }

    public final void setCurrent(Displayable displayable) {
        // Before initDisplay (and after shutdownGame) the display is fetched directly; either way
        // the displayable is recorded for startApp.
        if (display != null) {
            display.setCurrent(displayable);
        } else {
            Display.getDisplay(this).setCurrent(displayable);
        }
        currentDisplayable = displayable;
    }

    public final void resumeApp() {
        // Platform show and hide hooks reuse startApp and pauseApp unless NO_HIDE_NOTIFY turned
        // them off.
        if (!noHideNotify) {
            startApp();
        }
    }

    public final void suspendApp() {
        // With noHideNotify set, hiding the app does not pause it.
        if (!noHideNotify) {
            pauseApp();
        }
    }

    /**
     * Set the key pressed mask.
     *
     * @param keyCode
     *            The key code pressed.
     */
    public final void handleKeyPress(int keyCode) {
        // Key code 0 is ignored, and so is every key on the splash screen (state 5).
        if (keyCode == 0) {
            return;
        }

        if (gameState == 5) {
            return;
        }

        // Outside the wait states, softkeys are tried first and fire their commands.
        if (gameState != 1 && gameState != 2) {
            if (dispatchSoftKey(keyCode, gameCanvas)) {
                gameCanvas.repaint();
                return;
            }

            // Only play, progress and the self-drawn screens 8, 9 and 11 feed the game key masks;
            // other menu screens pass keys to processKeyPress.
            if (gameState != 3 && (gameState != 4 || screenState != 8) && (gameState != 4 || screenState != 9)
                    && (gameState != 4 || screenState != 11) && gameState != 6) {
                if (gameState == 4) {
                    processKeyPress(keyCode);
                }
                return;
            }

            // Keys arriving after a stop request are dropped so the paused game sees no input.
            if (stopRequested) {
                return;
            }

            // Code -8 is treated as KEY_NUM7 and skips the game action lookup, so it sets the
            // digit 7 bit, 1 << 12 = 4096.
            if (keyCode == -8) {
                keyCode = Canvas.KEY_NUM7;
            } else {
                // Directions set bits 1, 2, 4 and 8 and FIRE sets 0x10, both in the pressed and
                // held masks; handleKeyRelease clears the held bits.
                switch (gameCanvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    GameController.keysPressed |= 1;
                    GameController.keysHeld |= 1;
                    break;
                case Canvas.LEFT:
                    GameController.keysPressed |= 4;
                    GameController.keysHeld |= 4;
                    break;
                case Canvas.RIGHT:
                    GameController.keysPressed |= 8;
                    GameController.keysHeld |= 8;
                    break;
                case Canvas.DOWN:
                    GameController.keysPressed |= 2;
                    GameController.keysHeld |= 2;
                    break;
                case Canvas.FIRE:
                    GameController.keysPressed |= 0x10;
                    GameController.keysHeld |= 0x10;
                    break;
                default:
                    break;
                }
            }

            // Digits use bits 5 to 14: key 0 sets 0x20 and key 9 sets 0x4000. A digit the device
            // also maps to a game action sets both bits.
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                int keybit = 1 << (5 + (keyCode - Canvas.KEY_NUM0));
                GameController.keysPressed |= keybit;
                GameController.keysHeld |= keybit;
                return;
            }
            // Pound sets 0x8000 and star sets 0x10000, keeping them clear of the digit bits.
            switch (keyCode) {
            case Canvas.KEY_POUND:
                GameController.keysPressed |= 0x8000;
                GameController.keysHeld |= 0x8000;
                break;
            case Canvas.KEY_STAR:
                GameController.keysPressed |= 0x10000;
                GameController.keysHeld |= 0x10000;
                break;
            default:
                break;
            }
            return;
        }

        // Wake up the waiting screen.
        try {
            // In the wait states any key wakes the thread waiting on the canvas, cutting the wait
            // short.
            synchronized (gameCanvas) {
                gameCanvas.notifyAll();
            }
        } catch (Exception ex) {
            // do nothing
        }
    }

    /**
     * Set the key released mask.
     *
     * @param keyCode The key code released.
     */
    public final void handleKeyRelease(int keyCode) {
        // Uses the same state filter as handleKeyPress, so a release is only recorded where the
        // matching press was.
        if (gameState == 3 || gameState == 4 && screenState == 8 || gameState == 4 && screenState == 9
                || gameState == 4 && screenState == 11 || gameState == 6) {
            // Code -8 is ignored on release.
            if (keyCode == -8) {
                return;
            }

            // Sets the released bit and clears the held bit for each direction, matching the masks
            // set on press.
            switch (gameCanvas.getGameAction(keyCode)) {
            case Canvas.UP:
                GameController.keysReleased |= 1;
                GameController.keysHeld &= ~1;
                break;
            case Canvas.LEFT:
                GameController.keysReleased |= 4;
                GameController.keysHeld &= ~4;
                break;
            case Canvas.RIGHT:
                GameController.keysReleased |= 8;
                GameController.keysHeld &= ~8;
                break;
            case Canvas.DOWN:
                GameController.keysReleased |= 2;
                GameController.keysHeld &= ~2;
                break;
            case Canvas.FIRE:
                GameController.keysReleased |= 0x10;
                GameController.keysHeld &= ~0x10;
                break;
            default:
                break;
            }

            // Digit releases use the same 1 << (5 + digit) bit as the press.
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                int keybit = 1 << (5 + (keyCode - Canvas.KEY_NUM0));
                GameController.keysReleased |= keybit;
                GameController.keysHeld &= ~keybit;
                return;
            }
            switch (keyCode) {
            case Canvas.KEY_POUND:
                GameController.keysReleased |= 0x8000;
                GameController.keysHeld &= ~0x8000;
                return;
            case Canvas.KEY_STAR:
                GameController.keysReleased |= 0x10000;
                GameController.keysHeld &= ~0x10000;
                break;
            default:
                break;
            }
        }
    }

    // ************* Rendering methods *************

    /**
     * Paint the current screen.
     *
     * @param g
     *            The canvas graphics.
     */
    public final void paint(Graphics g) {
        // Painting holds the game lock, so the loop in tick and commandAction never change shared
        // state partway through a frame.
        synchronized (GameController.taskLock) {
            try {
                // The default platform font is created on the first paint, when a Graphics is
                // first available.
                if (defaultFont == null) {
                    initFont(g);
                }

                // Play mode draws the whole table scene, then falls through to the softkey band
                // below.
                if (gameState == 3) {
                    drawGameScreen(g);
                } else {
                    if (gameState == 1 || gameState == 2) {
                        // Black out the old screen.
                        g.setColor(0);
                        // Wait states clear to black and draw the background, plus the logo near
                        // the bottom in stage 2; they return before the softkeys are drawn.
                        g.fillRect(0, 0, canvasWidth, canvasHeight);

                        drawBackground(g);

                        if (gameState == 2) {
                            Image logo = ResourceCache.getImage(6, 0);
                            g.drawImage(logo, screenWidth >> 1, screenHeight - logo.getHeight() - 10,
                                    Graphics.TOP | Graphics.HCENTER);
                        }
                        return;
                    }
                    // Splash screen: the splash image sits above a progress bar and no softkeys
                    // are drawn.
                    if (gameState == 5) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        Image splashImage;
                        if ((splashImage = ResourceCache.getImage(2, 0)) != null) {
                            final int splashW = splashImage.getWidth();
                            final int splashH = splashImage.getHeight();
                            // Worked layout: screen height 208 and splash height 100 give barTop
                            // (208 + 100) / 2 + 10 = 164 and an image top of (164 - 100) / 2 = 32.
                            final int barTop = (screenHeight + splashH >> 1) + 10;
                            drawClipped(g, splashImage, clipBounds, halfWidth - (splashW >> 1),
                                    barTop - splashH >> 1, splashW, splashH, 0, 0, 0);
                            drawProgressBar(g, 10, barTop, screenWidth - 20, 10);
                        }
                        return;
                    }
                    // The self-drawn screens paint themselves first, then the popup play field or
                    // the progress screen.
                    if (screenState == 8) {
                        ScrollMenu.paint(g);
                    } else if (screenState == 9) {
                        MenuScreen.paint(g);
                    } else if (screenState == 11) {
                        ScoreScreen.paint(g);
                    } else if (gameState == 4) {
                        drawPlayField(g);
                    } else if (gameState == 6) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);

                        BattleScreen.draw(g);
                    }
                }

                // Reset the clipping region to normal!
                g.setClip(0, 0, screenWidth, screenHeight);

                // Make the clipping region for the softkey prompts.
                // The soft-key bar is rowHeight tall at the bottom; in game it slides 1 px per
                // frame after 20 frames and stops being drawn once fully off screen.
                int overlayTop = screenHeight - rowHeight;
                // The band only slides on game screens 5 to 7; elsewhere it stays at the bottom.
                if (screenState == 5 || screenState == 6 || screenState == 7) {
                    // Slide the bar out of view after a while.
                    if (slideCounter > 20) {
                        // After 20 frames the band drops one pixel per frame; at count 30 it sits
                        // 10 pixels lower.
                        overlayTop += slideCounter - 20;
                    }

                    // Once fully below the screen, nothing more is drawn and the counter stops, so
                    // the band stays hidden until showScreen resets it.
                    if (overlayTop > screenHeight) {
                        return;
                    }

                    slideCounter++;
                }
                g.setClip(0, overlayTop, screenWidth, rowHeight);

                // Get the softkey prompts.
                String leftLabel = null;
                String rightLabel = null;
                if (leftSoftCommand != null) {
                    leftLabel = leftSoftCommand.getLabel();
                }
                if (rightSoftCommand != null) {
                    rightLabel = rightSoftCommand.getLabel();
                }

                // Softkey labels use the default bitmap font, so the color argument of drawText
                // has no effect here.
                setSpriteFont(defaultSprite);

                // The band is drawn on the main menu and game screens, and on every screen when no
                // background image exists.
                if (screenState == 2 || screenState == 5 || screenState == 6 || screenState == 7
                        || backgroundImages[0] == null) {
                    drawRowBand(g, overlayTop);
                }

                // Draw the left softkey
                int ySoft = overlayTop + (rowHeight - lineHeight >> 1);
                // Labels are centered vertically in the band, 2 pixels in from each screen edge.
                if (leftLabel != null) {
                    drawText(g, leftLabel, 2, ySoft, Graphics.LEFT | Graphics.TOP, 0);
                }

                // Draw the right softkey
                if (rightLabel != null) {
                    drawText(g, rightLabel, screenWidth - 2, ySoft, Graphics.RIGHT | Graphics.TOP, 0);
                }
            } catch (Throwable ex) {
                // Any paint failure is printed and the frame is left partly drawn.
                ex.printStackTrace();
            }
        }
    }

    /**
     * gameState 1 makes tick() play soundId and wait for delayMs or a key; with delayMs 0 no thread
     * is started, so the wait happens only if one is already running.
     */
    public static final void showWaitScreen(int soundId, int delayMs) {
        // The canvas is shown before the state changes so the wait is visible.
        instance.setCurrent(gameCanvas);
        // The sound and delay are stored before gameState becomes 1, since the wait branch of tick
        // reads them.
        waitSound = soundId;
        waitMs = delayMs;
        gameState = 1;
        // A new thread is started only when a delay is given; with delay 0 the wait runs only if
        // some thread is already in tick.
        if (delayMs > 0) {
            // Attempt to restart the thread.
            gameThread = null;
            gameThread = new Thread(gameCanvas);
            gameThread.start();
        }
    }

    public static final void startBattle() {

        // Progress mode with no softkey commands, so keys 6 and 7 cannot fire stale commands
        // during loading.
        instance.setCurrent(gameCanvas);
        gameState = 6;

        clearSoftCommand(leftSoftCommand);
        clearSoftCommand(rightSoftCommand);
        // The start sound plays only with sound on, and a fresh thread replaces any old loop.
        if (optionToggles[0]) {
            playSound(131073);
        }

        // Restart the game thread.
        gameThread = null;
        gameThread = new Thread(gameCanvas);
        gameThread.start();
    }

    public final void drawBackground(Graphics g) {
        // The background is centered on the screen, so images larger than the screen are cropped
        // evenly on all sides.
        g.drawImage(backgroundImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draw the background and the menu.
     *
     * @param g The graphics to draw on.
     */
    public final void drawPlayField(Graphics g) {

        // The whole screen is cleared each frame: plain black for the sound prompt (menu type 16),
        // otherwise a fill plus the background image.
        g.setClip(0, 0, screenWidth, screenHeight);

        if (menuType == 16) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
        } else {
            g.setColor(85);
            g.fillRect(0, 0, screenWidth, screenHeight);

            if (backgroundImages[0] != null) {
                drawBackground(g);
            }
        }

        // The popup is drawn on top with the normal font.
        if (isMenuVisible()) {
            setSpriteFont(normalFont);

            // Draw the current menu.
            drawMenuList(g);
        }
    }

    /**
     * Handle a key press on a menu screen.
     */
    public final void processKeyPress(int key) {
        // Menu keys are handled by handleNavKey; the screen repaints only when it reports the key
        // as used.
        if (handleNavKey(key, gameCanvas.getGameAction(key))) {
            gameCanvas.repaint();
        }
    }

    // **************** Menu Methods ****************

    public static final boolean isMenuVisible() {
        // True once any popup was built; nothing in this file sets it back to false.
        return menuVisible;
    }

    public static final boolean isPagedList() {
        // Paged lists are the text popups and any popup built with pagedList true.
        if (menuVisible && pagedList) {
            return true;
        }

        return false;
    }

    public static final boolean isRollingList() {
        // Rolling lists are the item menus built by showScreen.
        if (menuVisible && !pagedList) {
            return true;
        }

        return false;
    }

    /**
     * Set the centre text.
     *
     * @param value
     *            The value to set.
     */
    public static final void setLeftAlignText(boolean value) {
        leftAlignText = value;
    }

    /**
     * Show a popup box with wrapped text.
     *
     * @param title
     *            The popup title.
     * @param message
     *            The text to display.
     * @param image
     *            An image shown under the title (can be null).
     * @param type
     *            The popup type.
     */
    public static final void showPopup(String title, String message, Image image,
            int type) {
        // Both showPopup overloads choose the normal font before wrapping, since wrapText measures
        // with whichever font is current.
        titleWidth = screenWidth - 12 - 12;
        setSpriteFont(normalFont);

        menuType = type;
        // Options (12) and toggles (14) draw alternate side arrows on every row.
        wideSlots = menuType == 14 || menuType == 12;

        // A missing title still takes one empty line, so the body always starts at the same
        // height.
        if (title == null) {
            titleLines = emptyLines;
        } else {
            titleLines = wrapText(title, titleWidth);
        }

        // The wrapped message becomes the item list, so currentOptionText returns a text line on
        // these screens.
        menuItems = wrapText(message, titleWidth);
        bodyLines = null;

        menuVisible = true;
        // Text popups page by a screenful and show a scroll bar when longer than one page.
        pagedList = true;
        headerImage = image;
    }

    /**
     * Show a popup box.
     *
     * @param title
     *            The popup title.
     * @param items
     *            The items to display.
     * @param body
     *            Text shown instead of the items (can be null).
     * @param type
     *            The popup type.
     */
    public static final void showPopup(String title, String[] items, String body,
            boolean pagedList, Image image, int type) {
        // Unlike the text overload, the width is set after the font; either order works because
        // wrapping happens later.
        setSpriteFont(normalFont);
        titleWidth = screenWidth - 12 - 12;
        menuType = type;
        wideSlots = menuType == 14 || menuType == 12;

        if (title == null) {
            titleLines = emptyLines;
        } else {
            titleLines = wrapText(title, titleWidth);
        }

        // The caller's array is kept as is, not copied, so changing it later changes the menu.
        menuItems = items;
        // A body is drawn in place of the items, which remain the selectable list.
        if (body != null) {
            bodyLines = wrapText(body, titleWidth);
        } else {
            bodyLines = null;
        }

        menuVisible = true;
        GameMIDlet.pagedList = pagedList;
        headerImage = image;
    }

    /**
     * Reset the scroll position and compute the visible rows.
     */
    public static final void resetMenuScroll() {

        // Needs rowImage and itemSpacing from loadImages. Rolling lists subtract both 12-pixel
        // margins and the row image height; paged lists subtract two-thirds of the row image, 18
        // pixels and the softkey band.
        scrollRows = 0;
        listBottom = screenHeight;

        if (isRollingList()) {
            // With a 208-pixel screen, a 30-pixel row image and 12-pixel spacing: (208 - 24 - 30)
            // / 12 = 12 rows.
            visibleRows = (listBottom - 12 - 12 - rowImage.getHeight()) / itemSpacing;
            return;
        }
        // Same example with a 10-pixel band: 30 / 3 * 2 = 20, then (208 - (20 + 18 + 10)) / 12 =
        // 13 rows.
        visibleRows = (listBottom - (rowImage.getHeight() / 3 * 2 + 12 + 6 + rowHeight)) / itemSpacing;
    }

    /**
     * Get the current selected option.
     *
     * @return The selected option.
     */
    public static final int currentOption() {
        // The index into menuItems, saved per screen by commandAction.
        return selectedIndex;
    }

    public static final void setSelectedIndex(byte index) {
        selectedIndex = index;
    }

    /**
     * Get the current option text.
     *
     * @return The currently selected menu option.
     */
    public final String currentOptionText() {
        // Throws if selectedIndex is outside menuItems; commandAction's catch then drops the
        // command.
        return menuItems[selectedIndex];
    }

    /**
     * Process a menu navigation event.
     */
    private boolean handleNavKey(int keyValue, int keyCode) {
        // Returns whether the key was used, which decides whether processKeyPress repaints.
        boolean handled = true;
        Command command = null;

        // In rolling lists a second up or down is ignored while a slide runs or when there is at
        // most one item; otherwise the slide starts from a third of the row image height.
        if (!pagedList && (keyCode == Canvas.UP || keyCode == Canvas.DOWN)) {
            if (pressing || menuItems.length <= 1) {
                return true;
            }

            pressing = true;
            pressOffset = rowImage.getHeight() / 3;
        }

        // Check for cheats.
        if (cheatsEnabled && keyValue == Canvas.KEY_NUM0) {
            // With cheats on, key 0 is swallowed on menus.
            return true;
        }

        if (keyValue == Canvas.KEY_STAR) {
            // Star flips cheats on and off and reports the key as unused, so no repaint follows.
            cheatsEnabled = !cheatsEnabled;
            return false;
        }

        // Code -8 skips navigation entirely.
        if (keyValue != -8) {
            switch (keyCode) {
            case Canvas.UP:
                pressAnimating = false;
                if (pagedList) {
                    // Paged lists move up a page minus one line, stopping at 0; with 13 visible
                    // rows, index 15 becomes 3.
                    selectedIndex -= visibleRows - 1;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    break;
                }
                // Rolling lists wrap from the first item to the last, and the visible offset
                // shrinks until it reaches 0.
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex += menuItems.length;
                }
                if (scrollRows > 0) {
                    scrollRows--;
                }
                break;
            case Canvas.LEFT:
                // On the toggle screen, left and right act like the select command.
                if (menuType == 14) {
                    command = altSelectCommand;
                    break;
                }
                if (menuType == 12) {
                    // On the options screen, left and right change the selected value, and screen
                    // 12 is shown again to rebuild its labels.
                    adjustOption(selectedIndex, -1);
                    showScreen(menuType);
                }
                break;
            case Canvas.RIGHT:
                if (menuType == 14) {
                    command = altSelectCommand;
                    break;
                }
                if (menuType == 12) {
                    adjustOption(selectedIndex, 1);
                    showScreen(menuType);
                }
                break;
            case Canvas.DOWN:
                pressAnimating = true;
                if (pagedList) {
                    // Paged down stops when the window already ends at the last item; otherwise it
                    // jumps a page minus one and undoes the jump if it passes the end. With 20
                    // items and 13 rows, index 0 goes to 12 and stays there.
                    if (selectedIndex + visibleRows == menuItems.length) {
                        break;
                    }
                    selectedIndex += visibleRows - 1;
                    if (selectedIndex >= menuItems.length) {
                        selectedIndex -= visibleRows - 1;
                    }
                    break;
                }
                // Rolling down wraps from the last item to the first, and the visible offset grows
                // to at most visibleRows - 1.
                selectedIndex++;
                if (selectedIndex >= menuItems.length) {
                    selectedIndex -= menuItems.length;
                }
                if (scrollRows < visibleRows - 1) {
                    scrollRows++;
                }
                break;
            case Canvas.FIRE:
                // FIRE runs the select command, including the select sound and screen change.
                command = selectCommand;
                break;
            default:
                handled = false;
                break;
            }
        }

        // Handle any changed command.
        if (command != null) {
            // The command runs here on the key thread; commandAction takes the game lock itself.
            commandAction(command, gameCanvas);
        }

        return handled;
    }

    public static final void loadImages() {
        // All text fonts share one glyph table (bytes 5,2) and differ only in image: normal, two
        // player-colored variants (5 and 6), inactive (7) and highlight (8).
        byte[] fontData = ResourceCache.getBytes(5, 2);
        Image fontImage = ResourceCache.getPackedImage(47);
        normalFont = new BitmapFont();
        normalFont.loadFromBytes(fontData);
        normalFont.image = fontImage;

        playerFrames = new BitmapFont[3];
        playerFrames[0] = normalFont;
        for (int i = 1; i != 3; i++) {
            playerFrames[i] = new BitmapFont();
            playerFrames[i].loadFromBytes(fontData);
            playerFrames[i].image = ResourceCache.getImage(47, 5 + i - 1);
        }

        highlightFont = new BitmapFont();
        highlightFont.loadFromBytes(fontData);
        highlightFont.image = ResourceCache.getImage(47, 8);

        inactiveSprite = new BitmapFont();
        inactiveSprite.loadFromBytes(fontData);
        inactiveSprite.image = ResourceCache.getImage(47, 7);

        // Menu rows are spaced by the normal font line height.
        itemSpacing = normalFont.lineHeight;

        defaultSprite = normalFont;

        // Menu resources.
        if (rowImage == null) {
            // Menu frame images are loaded only once, even if loadImages runs again.
            rowImage = ResourceCache.getPackedImage(3);
            leftCap = ResourceCache.getPackedImage(55);
            rightCap = ResourceCache.getPackedImage(56);
            rowTop = ResourceCache.getPackedImage(57);
            rowBottom = ResourceCache.getPackedImage(58);
            arrowLeftAlt = ResourceCache.getPackedImage(4);
            arrowRightAlt = ResourceCache.getPackedImage(5);

            arrowImage = ResourceCache.getPackedImage(48);
            arrowImageSelected = ResourceCache.getPackedImage(49);

            cursorImage = ResourceCache.getPackedImage(50);

            labelRightCap = ResourceCache.getPackedImage(52);
            labelLeftCap = ResourceCache.getPackedImage(51);

            // The softkey band is a third of the row image height, and its top sits at the screen
            // bottom minus that.
            rowHeight = rowImage.getHeight() / 3;
            footerTop = screenHeight - rowHeight;
        }

        // Load Number Sprite
        byte[] numberData = ResourceCache.getBytes(5, 1);
        // The label font uses glyph table 5,1 with image 46.
        Image numImg = ResourceCache.getPackedImage(46);
        labelFont = new BitmapFont();
        labelFont.loadFromBytes(numberData);
        labelFont.image = numImg;

        // A '1' width of 5 and a cap height of 10 give 5 * 8 + 10 * 2 = 60 pixels.
        labelWidth = (labelFont.charWidth('1') * 8) + (labelLeftCap.getHeight() * 2);

        labelRowHeight = labelLeftCap.getHeight() * 3;

        tileImage = ResourceCache.getPackedImage(54);
        // Without a tile image, renderScene skips the tiled background.
        if (tileImage != null) {
            tileWidth = tileImage.getWidth();
            tileHeight = tileImage.getHeight();
        }

        barMiddle = ResourceCache.getPackedImage(9);
        barLeft = ResourceCache.getPackedImage(10);
        barRight = ResourceCache.getPackedImage(11);
        barMidWidth = barMiddle.getWidth();
        barHeight = barMiddle.getHeight();
        barEdgeWidth = barLeft.getWidth();
        // Full bar width is the middle part plus both end caps.
        barTotalWidth = barMidWidth + 2 * barEdgeWidth;

        unitSheet = ResourceCache.getPackedImage(12);
        // Quarter-width columns, one per seat orientation.
        unitSpriteW = unitSheet.getWidth() >> 2;
        unitSpriteH = unitSheet.getHeight();

        // Fills each row of frameGrid with the default and the variant-3 image.
        for (int imageIndex = 0; imageIndex < frameIds.length; imageIndex++) {
            for (int variantIndex = 0; variantIndex < frameVariants.length; variantIndex++) {
                int variantId;
                if (frameVariants[variantIndex] == 0) {
                    variantId = frameDefaults[imageIndex];
                } else {
                    variantId = frameVariants[variantIndex];
                }
                frameGrid[imageIndex][variantIndex] = ResourceCache.getImage(frameIds[imageIndex], variantId);
            }
        }

        // Frame size is taken from the first default frame; all frames are assumed to be that
        // size.
        frameW = frameGrid[0][0].getWidth();
        frameH = frameGrid[0][0].getHeight();
        // The taller of the two decides where the bar sits vertically.
        maxFrameH = Math.max(unitSpriteH, frameH);

        cursorWidth = cursorImage.getWidth();
        cursorHeight = cursorImage.getHeight();

        markImage = ResourceCache.getPackedImage(34);
        ResourceCache.getPackedImage(33);
        actionImage = ResourceCache.getPackedImage(40);
        actionBarHeight = actionImage.getHeight();
        leftIcon = ResourceCache.getPackedImage(42);
        rightIcon = ResourceCache.getPackedImage(41);
        unitBox = ResourceCache.getPackedImage(43);
        badgeImage = ResourceCache.getPackedImage(53);

        leftMarker = ResourceCache.getPackedImage(94);
        rightMarker = ResourceCache.getPackedImage(95);

        slotImage = ResourceCache.getPackedImage(13);
        slotImageDim = ResourceCache.getImage(13, 2);
        barImage = ResourceCache.getPackedImage(32);

        // Three flip sequences: the alternate set for face-down cards, and one set per suit color,
        // all sharing the last frame.
        frameImagesAlt = new Image[] { ResourceCache.getPackedImage(35), ResourceCache.getPackedImage(36),
                ResourceCache.getPackedImage(37) };

        frameImages = new Image[] { ResourceCache.getPackedImage(38), ResourceCache.getPackedImage(39), frameImagesAlt[2] };

        fallbackFrames = new Image[] { ResourceCache.getImage(38, 10), ResourceCache.getImage(39, 10),
                frameImagesAlt[2] };

        // One suit image per suit 0..3.
        for (int i = 0; i != 4; i++) {
            directionImages[i] = ResourceCache.getPackedImage(27 + i);
        }

        // Load all the card images.
        for (int i = 0; i != 13; i++) {
            // Thirteen rank images in two color sets; the alternate set is variant 1.
            unitImages[i] = ResourceCache.getPackedImage(14 + i);
            unitImagesAlt[i] = ResourceCache.getImage(14 + i, 1);
        }

        slotWidth = slotImage.getWidth();
        slotHeight = slotImage.getHeight();

        dirWidth = directionImages[0].getWidth();
        dirHeight = directionImages[0].getHeight();

        unitWidth = unitImages[0].getWidth();
        unitHeight = unitImages[0].getHeight();

        cursorBox = ResourceCache.getPackedImage(31);
        boxW = cursorBox.getWidth();
        boxH = cursorBox.getHeight();

        targetImage = ResourceCache.getPackedImage(44);
        readyImage = ResourceCache.getPackedImage(33);
        speedImage = ResourceCache.getPackedImage(45);

        // Places the bar so its middle centers two and a half slots in; with screen 176, caps 4,
        // middle 120 and slot 20: 176 - (4 + 60 + 40 + 10) - 1 = 61.
        barX = screenWidth - (barEdgeWidth + (barMidWidth >> 1) + (slotWidth << 1) + (slotWidth >> 1)) - 1;
        // The bar top overlaps the upper seat frames by a quarter of their height.
        barY = maxFrameH - (frameH >> 2);

        int w = leftCap.getWidth() + 4;
        int rightEdge = screenWidth - w;
        int tileCount = 0;
        // Counts row tiles from the left cap plus 4 until reaching the right edge; screen 176, cap
        // 6 and tiles 20 wide give 8 tiles.
        while (w < rightEdge) {
            w += rowImage.getWidth();
            tileCount++;
        }

        visibleSlotCount = tileCount;

        // Called last, because it needs the row image and item spacing loaded above.
        resetMenuScroll();
    }

    public static final void drawRowFrame(Graphics g, int y) {
        // Frame drawn at x 4: left cap, then visibleSlotCount tiles each stacking top, middle and
        // bottom images, clipped between the caps.
        g.drawImage(leftCap, 4, y, Graphics.TOP | Graphics.LEFT);
        int x = 4 + leftCap.getWidth();

        // The clip stops the last tile from spilling under the right cap.
        g.setClip(x, y, screenWidth - 2 * (leftCap.getWidth() + 4), screenHeight);
        for (int i = 0; i < visibleSlotCount; i++) {
            g.drawImage(rowTop, x, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(rowImage, x, y + rowTop.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawImage(rowBottom, x, y + rowTop.getHeight() + rowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            x += rowImage.getWidth();
        }

        // The full clip is restored before the right cap, which sits the same distance from the
        // right edge as the left cap from the left.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(rightCap, screenWidth - (leftCap.getWidth() + 4), y, Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawRowBand(Graphics g, final int y) {
        // Height of the band
        final int h = rowImage.getHeight() / 3;

        // Paint the band.
        g.setColor(0x000000);
        // Black band a third of the row image high, with one-pixel white lines on its top and
        // bottom edges.
        g.fillRect(0, y, screenWidth, h);
        g.setColor(0xffffff);
        g.fillRect(0, y, screenWidth, 1);
        g.fillRect(0, y + h - 1, screenWidth, 1);
    }

    public static final void drawMenuList(final Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // For paged lists scrollRows stays 0, so the visible window starts at the selected index
        // and ends after visibleRows items or at the end of the list.
        int start = selectedIndex - scrollRows;
        int end = Math.min(selectedIndex - scrollRows + visibleRows, menuItems.length);
        // Height of the band
        final int h = rowImage.getHeight() / 3;
        // Drawing starts one and a half band heights down.
        final int centerX = screenWidth >> 1;
        int y = h + (h >> 1);

        if (titleLines != null) {
            // Title lines are centered, each lineHeight below the last.
            int titleY = y - (lineHeight >> 1);
            for (int i = 0; i != titleLines.length; i++) {
                drawText(g, titleLines[i], centerX, titleY, Graphics.HCENTER | Graphics.TOP, 0);
                titleY += lineHeight;
            }
            y += titleLines.length * lineHeight;
        }

        if (headerImage != null) {
            // The header image is centered, and one item spacing is left below it.
            int x = screenWidth - headerImage.getWidth() >> 1;
            g.drawImage(headerImage, x, y, Graphics.TOP | Graphics.LEFT);
            y += headerImage.getHeight() + itemSpacing;
        }

        if (isRollingList()) {
            // Rolling list: a frame near the bottom holds up to three rows, the selection in the
            // middle with its neighbours above and below, wrapping at the list ends.
            setSpriteFont(inactiveSprite);

            final int frameOffset = rowBottom.getHeight() + rowTop.getHeight() + 10;
            // The frame sits above the softkey band and three band heights up from the bottom.
            drawRowFrame(g, screenHeight - h * 3 - rowHeight - frameOffset);

            // Show at most three rows of the rolling list.
            final int rows = menuItems.length < 3 ? menuItems.length : 3;
            // Clips to the visible rows; a single row gets a one-band clip placed at the middle
            // row position.
            int rowsY;
            if (rows == 1) {
                g.setClip(0, screenHeight - h * 2 - rowHeight - frameOffset + rowTop.getHeight(), screenWidth,
                        h * rows);
                rowsY = screenHeight - h * 3 + (h >> 1) - rowHeight - frameOffset + rowTop.getHeight();
            } else {
                g.setClip(0, screenHeight - h * rows - rowHeight - frameOffset + rowTop.getHeight(), screenWidth,
                        h * rows);
                rowsY = screenHeight - h * (rows + 1) + (h >> 1) - rowHeight - frameOffset + rowTop.getHeight();
            }

            // horizontal position where the arrows are drawn
            final int lineLeft = 4 + leftCap.getWidth();
            // Side arrows are drawn just inside the frame caps.
            final int lineRight = screenWidth - 4 - rightCap.getWidth();

            g.setColor(0xffffff);

            // During a slide the rows are drawn shifted by pressOffset, down for a down move and
            // up otherwise, and an extra row is drawn at the edge coming into view so no gap
            // shows.
            if (pressing) {
                if (pressAnimating) {
                    int slideY = rowsY + pressOffset;
                    int index;
                    // For three rows the extra row above is selectedIndex - 2, wrapped into range.
                    if ((index = selectedIndex + (3 - rows - 1 - 1)) < 0) {
                        index += menuItems.length;
                    } else if (index >= menuItems.length) {
                        index -= menuItems.length;
                    }
                    drawText(g, menuItems[index], centerX, slideY - (lineHeight >> 1),
                            Graphics.HCENTER | Graphics.TOP, 0);
                    if (wideSlots) {
                        g.drawImage(arrowLeftAlt, lineLeft, slideY, Graphics.VCENTER | Graphics.LEFT);
                        g.drawImage(arrowRightAlt, lineRight - arrowRightAlt.getWidth(), slideY,
                                Graphics.VCENTER | Graphics.LEFT);
                    } else {
                        g.drawImage(arrowImage, lineLeft, slideY, Graphics.VCENTER | Graphics.LEFT);
                        g.drawImage(arrowImage, lineRight - arrowImage.getWidth(), slideY,
                                Graphics.VCENTER | Graphics.LEFT);
                    }
                    rowsY += pressOffset;
                } else {
                    rowsY -= pressOffset;
                }
            }

            // Rows start one band below the top; row n shows item selectedIndex + n - 1, and rows
            // before 3 - rows are skipped when there are fewer items.
            y = rowsY + h;
            int n;
            for (n = 0; n < 3; n++) {
                if (n >= 3 - rows) {
                    int i;
                    if ((i = selectedIndex + (n - 1)) < 0) {
                        i += menuItems.length;
                    } else if (i >= menuItems.length) {
                        i -= menuItems.length;
                    }

                    // The selected row gets the selected arrows and normal font; other rows use
                    // the inactive font. Wide-slot menus use the alternate arrows on every row.
                    if (i == selectedIndex) {
                        if (wideSlots) {
                            g.drawImage(arrowLeftAlt, lineLeft, y, Graphics.VCENTER | Graphics.LEFT);
                            g.drawImage(arrowRightAlt, lineRight - arrowRightAlt.getWidth(), y,
                                    Graphics.VCENTER | Graphics.LEFT);
                        } else {
                            g.drawImage(arrowImageSelected, lineLeft, y, Graphics.VCENTER | Graphics.LEFT);
                            g.drawImage(arrowImageSelected, lineRight - arrowImageSelected.getWidth(), y,
                                    Graphics.VCENTER | Graphics.LEFT);
                        }
                        setSpriteFont(normalFont);
                    } else {
                        if (wideSlots) {
                            g.drawImage(arrowLeftAlt, lineLeft, y, Graphics.VCENTER | Graphics.LEFT);
                            g.drawImage(arrowRightAlt, lineRight - arrowRightAlt.getWidth(), y,
                                    Graphics.VCENTER | Graphics.LEFT);
                        } else {
                            g.drawImage(arrowImage, lineLeft, y, Graphics.VCENTER | Graphics.LEFT);
                            g.drawImage(arrowImage, lineRight - arrowImage.getWidth(), y,
                                    Graphics.VCENTER | Graphics.LEFT);
                        }
                        setSpriteFont(inactiveSprite);
                    }
                    drawText(g, menuItems[i], centerX, y - (lineHeight >> 1), Graphics.HCENTER | Graphics.TOP,
                            0xffffff);
                    y += h;
                }
            }

            // For an upward slide, one more row (selectedIndex + 2 for three rows) is drawn below
            // the last one.
            if (pressing) {
                if (pressAnimating) {
                    y -= pressOffset;
                } else {
                    int i;
                    if ((i = selectedIndex + (n - 1)) < 0) {
                        i += menuItems.length;
                    } else if (i >= menuItems.length) {
                        i -= menuItems.length;
                    }

                    drawText(g, menuItems[i], centerX, y - (lineHeight >> 1), Graphics.HCENTER | Graphics.TOP, 0);

                    if (wideSlots) {
                        g.drawImage(arrowLeftAlt, lineLeft, y, Graphics.VCENTER | Graphics.LEFT);
                        g.drawImage(arrowRightAlt, lineRight - arrowRightAlt.getWidth(), y,
                                Graphics.VCENTER | Graphics.LEFT);
                    } else {
                        g.drawImage(arrowImage, lineLeft, y, Graphics.VCENTER | Graphics.LEFT);
                        g.drawImage(arrowImage, lineRight - arrowImage.getWidth(), y,
                                Graphics.VCENTER | Graphics.LEFT);
                    }

                    y += pressOffset;
                }
            }
        }

        // bodyLines replaces menuItems only while drawing, so the scroll bar and the loop below
        // read the body; the items are put back at the end.
        boolean drawItems = false;
        final String[] items = menuItems;

        g.setClip(0, 0, screenWidth, screenHeight);
        // Body text and paged lists start two bands plus 12 pixels down.
        if (bodyLines != null) {
            menuItems = bodyLines;
            start = 0;
            end = bodyLines.length;
            drawItems = true;
            y = (h * 2) + 12;
        } else if (!isRollingList()) {
            drawItems = true;
            y = (h * 2) + 12;
        }

        // Show the scroll bar.
        if (isPagedList() && menuItems.length > visibleRows) {
            // Drawn only for paged lists with more lines than fit, at the right edge, using the
            // start and end of the visible window.
            ProgressBar.drawScrollBar(g, screenWidth - ProgressBar.getScrollBarWidth() - 3, y, itemSpacing * visibleRows, menuItems.length,
                    start, end);
        }

        if (drawItems) {
            final int anchor;
            // Paged lists with left-aligned text start at x 12; everything else is centered.
            if (pagedList && leftAlignText) {
                anchor = Graphics.LEFT | Graphics.TOP;
            } else {
                anchor = Graphics.HCENTER | Graphics.TOP;
            }

            final int x = anchor == (Graphics.LEFT | Graphics.TOP) ? 12 : screenWidth >> 1;

            // Rolling lists have already drawn their rows above, so this loop runs only for bodies
            // and paged lists.
            for (int i = start; i < end; i++) {
                drawText(g, menuItems[i], x, y, anchor, 0);
                y += itemSpacing;
            }
        }

        // restore the items
        menuItems = items;
    }

    /**
     * Wrap a string to the specified width.
     *
     * @param st
     *            The string to wrap.
     * @param width
     *            The width to wrap the text to.
     * @return The wrapped text.
     */
    public static final String[] wrapText(String st, int width) {
        // Needs width > 0, since it divides by width; an empty string returns an empty array.
        int startIndex = 0;
        int endIndex = 0;
        int savedEnd = 0;
        int currentWidth = 0;

        final int length = st.length();

        Vector lines = null;
        // The expected line count is only an initial capacity for the Vector.
        if (useSpriteFont) {
            lines = new Vector(spriteFont.measure(st) / width, 4);
        } else {
            lines = new Vector(font.stringWidth(st) / width, 4);
        }

        while (endIndex < length) {

            // Measure characters until the line is full or a new line is reached.
            while (currentWidth < width && endIndex < length
                    && st.charAt(endIndex) != '\n') {
                if (useSpriteFont) {
                    currentWidth += spriteFont.charWidth(st.charAt(endIndex));
                } else {
                    currentWidth += font.charWidth(st.charAt(endIndex));
                }
                ++endIndex;
            }
            // A newline stops measuring, and the line ends before it.
            savedEnd = endIndex;

            // Break the line at the last space if it is too long.
            if (endIndex < length) {
                // Worked case with 6-pixel letters and width 40: "ab cd ef" measures 42 pixels
                // after seven characters, so the break backs up to the space at index 5, giving
                // "ab cd" and then "ef".
                if (currentWidth > width || st.charAt(endIndex) != '\n') {
                    // Stopping at a newline without overflow skips this backup, so the newline
                    // alone ends the line.
                    --endIndex;
                    while (endIndex >= startIndex && st.charAt(endIndex) != ' ') {
                        --endIndex;
                    }
                }
                // The next line starts after the space or newline. With no space in the line, the
                // cut is made after the character that crossed the width, so one line can be one
                // character wider than the width.
                if (endIndex >= startIndex) {
                    savedEnd = endIndex + 1;
                } else {
                    endIndex = savedEnd;
                }
            }

            String line;
            // Two newlines in a row produce an empty line.
            if (startIndex != endIndex) {
                line = st.substring(startIndex, endIndex);
            } else {
                line = "";
            }

            // Moves to the next line's start; the skipped space or newline is not part of any
            // line.
            endIndex = savedEnd;
            startIndex = endIndex;
            currentWidth = 0;
            lines.addElement(line);
        }

        // Lines come back in order as a plain array.
        String[] wrapped = new String[lines.size()];
        lines.copyInto(wrapped);
        return wrapped;
    }

    // ***************** Soft key commands *****************

    final public static void setSoftCommand(Command command) {
        // Priority 1 goes to the left softkey and 2 to the right; other priorities and null are
        // ignored.
        if (command != null) {
            int prio = command.getPriority();

            // With skPlacement the accept commands carry 2, so they land on the right key.
            if (prio == 1) {
                leftSoftCommand = command;
            } else if (prio == 2) {
                rightSoftCommand = command;
            }
        }
    }

    final public static void clearSoftCommand(Command command) {
        // Each side is cleared only if it holds this exact command; passing null clears any empty
        // side.
        if (leftSoftCommand == command) {
            leftSoftCommand = null;
        }

        if (rightSoftCommand == command) {
            rightSoftCommand = null;
        }
    }

    final public boolean dispatchSoftKey(int keyCode, Displayable displayable) {
        Command command = null;

        // Codes 6/-6 and 7/-7 pick the left and right softkey commands; other keys return false
        // and go on to normal handling.
        if (keyCode == -6 || keyCode == 6) {
            command = leftSoftCommand;
        } else if (keyCode == -7 || keyCode == 7) {
            command = rightSoftCommand;
        }

        if (command != null) {
            // The command runs through the same handler as platform commands, including the game
            // lock.
            commandAction(command, displayable);
            return true;
        }

        return false;
    }

    /**
     * Draw the cursor on the screen.
     *
     * @param g
     *            The graphics to paint onto.
     */
    public static final void drawCursor(final Graphics g) {
        // On the message box the cursor sits on seat 1.
        if (screenState == 7) {
            final int[] position = TaskQueue.slots[1];
            g.drawImage(cursorImage,
                    position[25] - (cursorWidth >> 1),
                    position[26] - (cursorHeight >> 1),
                    Graphics.TOP | Graphics.LEFT);
            return;
        }

        // From phase 13 on screen 6 a cursor is drawn on every winning seat; otherwise it follows
        // the animated position.
        if (PlayerList.currentPhase >= 13 && screenState == 6) {
            for (int slotId = 0; slotId < 8; slotId++) {
                if (TaskQueue.isWinner(slotId)) {
                    g.drawImage(cursorImage, TaskQueue.slots[slotId][25] - (cursorWidth >> 1),
                            TaskQueue.slots[slotId][26] - (cursorHeight >> 1), Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            // All cursors are drawn centered on their point.
            g.drawImage(cursorImage, cursorX - (cursorWidth >> 1), cursorY - (cursorHeight >> 1),
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public static final void setTargetFromCurrent() {
        final int player = TaskQueue.current;
        targetX = TaskQueue.slots[player][25];
        targetY = TaskQueue.slots[player][26];
        // Resetting the elapsed time spreads the next move over a full 700 ms.
        cursorTime = 0;
    }

    public static final boolean isCursorAtTarget() {
        // True only when the cursor is exactly on the target on both axes.
        if (cursorX == targetX && cursorY == targetY) {
            return true;
        }

        return false;
    }

    public static final boolean isCursorAt(int slotId, int x, int y) {
        // A winning seat always counts as under the cursor, so every winner gets the highlighted
        // avatar frame.
        if ((cursorX == x && cursorY == y) || TaskQueue.isWinner(slotId)) {
            return true;
        }

        return false;
    }

    public static final void moveCursor(int elapsedTime) {
        // Move to the target position at a linear rate within 700 ms.
        if (cursorX == targetX && cursorY == targetY) {
            // Nothing happens once the cursor rests on the target.
            return;
        }

        // Fast forward adds 5000 ms, which always passes the 700 ms limit, so the cursor jumps at
        // once.
        if (GameController.fastForward) {
            elapsedTime += 5000;
        }

        cursorTime += elapsedTime;

        // Once the move time is used up the cursor snaps to the target.
        if (cursorTime >= 700) {
            cursorX = targetX;
            cursorY = targetY;
            cursorTime = 0;
            return;
        }

        int diffX = Math.abs(cursorX - targetX);
        int diffY = Math.abs(cursorY - targetY);

        // Within 2 pixels on both axes the cursor snaps to the target so it never crawls the last
        // steps.
        if (diffX <= 2 && diffY <= 2) {
            cursorX = targetX;
            cursorY = targetY;
            cursorTime = 0;
            return;
        }

        int remaining = 700 - cursorTime;
        // Each axis covers its share of the remaining time; 100 ms into a 60-pixel move from time
        // 0 gives 100 * 60 / 600 = 10 pixels.
        int movX = elapsedTime * diffX / remaining;
        int movY = elapsedTime * diffY / remaining;

        // The clamps keep each axis from moving past the target.
        if (cursorX > targetX) {
            cursorX -= movX;
            cursorX = Math.max(targetX, cursorX);
        } else {
            cursorX += movX;
            cursorX = Math.min(targetX, cursorX);
        }

        if (cursorY > targetY) {
            cursorY -= movY;
            cursorY = Math.max(targetY, cursorY);
            return;
        }
        cursorY += movY;
        cursorY = Math.min(targetY, cursorY);
    }

    // ********************************** Message on one line **********************************

    public static final void showTicker(String text) {
        // One-shot ticker, not looping.
        startTicker(text, false);
    }

    /** Shows a timed message that the play phases wait on through pendingMessage. */
    public static final void showMessage(String text) {
        pendingMessage = text;
        showTicker(text);
    }

    public static final void clearMessage() {
        pendingMessage = null;
        resetTicker();
    }

    /** The action menu changed: the sliding rows measure their labels again. */
    public static final void menuChanged() {
        // A stored id of 0 never matches the layout ids 1 and -1 that drawActionBar uses, so the
        // next frame measures the rows again.
        if (instance != null) {
            instance.slideLayoutId = 0;
        }
    }

    public static final void startTicker(String text, boolean loopUntilCleared) {
        // The ticker is measured and drawn with the label font.
        setSpriteFont(labelFont);
        tickerText = text;

        int tickerW = spriteFont.measure(text);

        // A looping ticker scrolls in from the right at 60 pixels per second and never times out
        // on its own.
        if (loopUntilCleared) {
            tickerScrolls = true;
            tickerLoops = true;
            tickerX = screenWidth;
            tickerSpeed = 60;
            tickerDuration = Integer.MAX_VALUE;
        } else {
            tickerLoops = loopUntilCleared;
            // Text wider than the space between the two caps scrolls; shorter text slides in and
            // stops at the center.
            tickerScrolls = tickerW > screenWidth - labelLeftCap.getWidth() - labelRightCap.getWidth();

            // Long strings are force-scrolling.
            if (tickerScrolls) {
                // Scrolling text starts at the right edge and moves at 60 pixels per second.
                tickerX = screenWidth;
                tickerSpeed = 60;
            } else {
                // Centered text is anchored at its middle, so starting at screenWidth + width / 2
                // puts it fully off screen.
                tickerX = screenWidth + (tickerW >> 1); // Will wait in center.
                tickerSpeed = 300;
            }
            // Display time is travel time plus 800 ms: 90-pixel text at 300 px/s gives 1100 ms,
            // and 240-pixel scrolling text at 60 px/s gives 4800 ms.
            tickerDuration = (tickerW * 1000) / tickerSpeed + 800;
        }

        // The center text comes to rest at mid-screen.
        tickerCenter = screenWidth >> 1;
        tickerElapsed = 0;
    }

    public static final void resetTicker() {
        // Clearing the text hides the ticker; a full redraw repaints what it covered.
        tickerText = null;
        tickerElapsed = 0;
        needsFullRedraw = true;
    }

    public static final boolean isTimerExpired() {
        // A duration of 0 counts as expired at once.
        if (tickerElapsed >= tickerDuration) {
            return true;
        }

        return false;
    }

    public static final void advanceTicker(int elapsedMs) {

        // Fast forward adds 5000 ms, which ends most tickers in one step.
        if (GameController.fastForward) {
            elapsedMs += 5000;
        }

        boolean wasExpired = isTimerExpired();
        tickerElapsed += elapsedMs;

        // Crossing the expiry point forces a full redraw, so the scene behind the ticker is
        // repainted.
        if (wasExpired != isTimerExpired()) {
            needsFullRedraw = true;
        }

        // A centered ticker that has arrived, or no text at all, needs no movement.
        if (!tickerScrolls && tickerX == tickerCenter || tickerText == null) {
            return;
        }

        // Integer pixels: at 60 px/s a 50 ms step moves 3 pixels, and a step under 17 ms moves
        // none.
        int dX = (elapsedMs * tickerSpeed) / 1000;
        tickerX -= dX;

        if (tickerScrolls) {
            // Once the text has fully left on the left, a looping ticker is cleared and a
            // non-looping one starts again from the right edge.
            if ((tickerX + spriteFont.measure(tickerText)) <= 0) {
                if (tickerLoops) {
                    resetTicker();
                    return;
                }
                tickerX = screenWidth;
            }
        } else {
            // Centered text stops at the center instead of passing it.
            tickerX = Math.max(tickerCenter, tickerX);
        }
    }

    public static final void drawTicker(Graphics g) {
        // The label font is chosen before the text is measured or drawn.
        setSpriteFont(labelFont);
        if (tickerText != null) {
            final int h = labelLeftCap.getHeight();
            final int w = labelLeftCap.getWidth();

            // Return to full screen clip.
            g.setClip(0, 0, screenWidth, screenHeight);

            // Draw the label box.
            g.setColor(0x000000);
            // Normally the box sits on the action bar; in calculator mode it sits just above the
            // HUD.
            int boxBottom;
            if (!GameController.calculatorMode) {
                boxBottom = screenHeight - actionBarHeight;
            } else {
                // Ticker must appear just above hud bar.
                final Image topImage = ResourceCache.getPackedImage(86);
                final Image hudSides = ResourceCache.getPackedImage(84);
                boxBottom = screenHeight - hudSides.getHeight() - topImage.getHeight() + 3;
            }

            // Centers the text line in the box: the box middle is at boxBottom - h / 2, and the
            // text top is half a line above that.
            int y = boxBottom - (h + lineHeight >> 1);
            // Black full-width box whose two edge lines run between the caps.
            g.fillRect(0, boxBottom - h, screenWidth, h);

            // Draw box edges.
            g.setColor(14394115);
            g.fillRect(0 + w, boxBottom - h, screenWidth - (w << 1), 1);
            g.fillRect(0 + w, boxBottom - 1, screenWidth - (w << 1), 1);

            // Scrolling text is placed by its left edge; resting text by its center.
            if (tickerScrolls) {
                drawText(g, tickerText, tickerX, y - 2, Graphics.LEFT | Graphics.TOP, 0xFFFFFF);
            } else {
                drawText(g, tickerText, tickerX, y - 2, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            }
            // Caps are drawn last so the text goes under them at both ends.
            g.drawImage(labelLeftCap, 0, boxBottom - h, Graphics.TOP | Graphics.LEFT);
            g.drawImage(labelRightCap, screenWidth, boxBottom - h, Graphics.TOP | Graphics.RIGHT);
        }
    }

    // **************** Misc methods ******************

    public static final void layoutSlots() {
        // Position each of the 8 slots around the bar; index 24 holds the orientation.
        for (int slotId = 0; slotId < slotCount; slotId++) {

            // [25] and [26] hold a seat's x and y. Seat 0 is left of the bar, 1 to 3 are above its
            // left edge, middle and right edge, 4 is right of the bar, and 5 to 7 are below it
            // from right to left.
            switch (slotId) {
            // Orientation [24] is 3 at the left end, 0 above, 1 at the right end and 2 below; it
            // selects the sprite column and the avatar rotation.
            case 0:
                TaskQueue.slots[slotId][25] = barX - (frameH >> 2);
                TaskQueue.slots[slotId][26] = barY + (barHeight >> 1);
                TaskQueue.slots[slotId][24] = 3;
                break;
            case 1:
                TaskQueue.slots[slotId][25] = barX + barEdgeWidth;
                TaskQueue.slots[slotId][26] = barY - (frameH >> 2);
                TaskQueue.slots[slotId][24] = 0;
                break;
            case 2:
                TaskQueue.slots[slotId][25] = barX + barEdgeWidth + (barMidWidth >> 1);
                TaskQueue.slots[slotId][26] = barY - (frameH >> 2);
                TaskQueue.slots[slotId][24] = 0;
                break;
            case 3:
                TaskQueue.slots[slotId][25] = barX + barEdgeWidth + barMidWidth;
                TaskQueue.slots[slotId][26] = barY - (frameH >> 2);
                TaskQueue.slots[slotId][24] = 0;
                break;
            case 4:
                TaskQueue.slots[slotId][25] = barX + barTotalWidth + (frameH >> 2);
                TaskQueue.slots[slotId][26] = barY + (barHeight >> 1);
                TaskQueue.slots[slotId][24] = 1;
                break;
            case 5:
                TaskQueue.slots[slotId][25] = barX + barEdgeWidth + barMidWidth;
                TaskQueue.slots[slotId][26] = barY + barHeight + (frameH >> 2);
                TaskQueue.slots[slotId][24] = 2;
                break;
            case 6:
                TaskQueue.slots[slotId][25] = barX + barEdgeWidth + (barMidWidth >> 1);
                TaskQueue.slots[slotId][26] = barY + barHeight + (frameH >> 2);
                TaskQueue.slots[slotId][24] = 2;
                break;
            case 7:
                TaskQueue.slots[slotId][25] = barX + barEdgeWidth;
                TaskQueue.slots[slotId][26] = barY + barHeight + (frameH >> 2);
                TaskQueue.slots[slotId][24] = 2;
                break;
            default:
                break;
            }
        }
    }

    public final void drawBox(Graphics g, int x, int y, int w, int h) {
        // An outer fill reaches half a line above and below the box, an inner fill covers the box,
        // and one-pixel lines mark its top and bottom.
        final int margin = lineHeight / 2;
        g.setColor(7144705);
        g.fillRect(x, y - margin, w, h + (margin << 1));

        g.setColor(85);
        g.fillRect(x, y, w, h);

        g.setColor(6126733);
        g.fillRect(x, y, w, 1);
        g.fillRect(x, y + h - 1, w, 1);
    }

    public final void renderScene(Graphics g) {
        // Draws the table in layers: static parts only on a full redraw, seat labels on the sprite
        // pass, then the fixed HUD or action bar and the message box.
        int slotId;

        // Delay drawing sprites after full re drawn.
        if (needsFullRedraw) {
            // Each full redraw also requests the seat labels, because the background pass paints
            // over them.
            needsSpriteRedraw = true;
        }

        // Blink the scene while the spinner flashes.
        if (GameController.calculatorMode && UnitState.samplingPending && UnitState.elapsedTicks < 500 && UnitState.updateCount % 2 != 0) {
            // Returning here skips the whole frame, which makes the scene blink while sampling
            // runs.
            return;
        }

        final int offsetX = panOffset;
        // Table content is drawn in table coordinates shifted left by the pan, and the clip width
        // grows by the pan amount so the shifted content is not cut off.
        g.translate(-offsetX, 0);
        setSpriteFont(labelFont);
        clipBounds[1][0] = screenWidth + Math.abs(panOffset);

        if (needsFullRedraw) {

            // Background pattern
            if (tileImage != null) {
                // Tiles cover the clip area row by row, and x goes back to the left edge for each
                // row.
                int x = clipBounds[0][0];
                for (int y = clipBounds[0][1]; y < clipBounds[1][1]; y += tileHeight) {
                    for (; x < clipBounds[1][0]; x += tileWidth) {
                        g.drawImage(tileImage, x, y, Graphics.TOP | Graphics.LEFT);
                    }
                    x = clipBounds[0][0];
                }
            }

            g.drawImage(ResourceCache.getPackedImage(70), clipBounds[0][0], clipBounds[0][1], Graphics.TOP | Graphics.LEFT);
            // Corner images are anchored to the right edge of the panned view.
            g.drawImage(ResourceCache.getPackedImage(72), slotXOffset(3) + screenWidth, 5, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(ResourceCache.getPackedImage(71), slotXOffset(3) + screenWidth,
                    clipBounds[1][1] - actionBarHeight, Graphics.BOTTOM | Graphics.RIGHT);

            // Seat sprites go under the bar, then the cursor, avatars and board are drawn over it.
            for (slotId = 0; slotId < slotCount; slotId++) {
                drawSprite(g, TaskQueue.slots[slotId]);
            }

            // Draw the bar under the cards
            g.setClip(barX, barY, (barEdgeWidth << 1) + barMidWidth, barHeight);
            // Bar pieces are drawn inside a clip the size of the bar, then the clip bounds are
            // restored.
            g.drawImage(barLeft, barX, barY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(barMiddle, barX + barEdgeWidth, barY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(barRight, barX + barEdgeWidth + barMidWidth, barY, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipBounds[0][0], clipBounds[0][1], clipBounds[1][0], clipBounds[1][1]);

            drawCursor(g);

            for (slotId = 0; slotId < slotCount; slotId++) {
                drawUnit(g, TaskQueue.slots[slotId]);
            }

            // The five-slot board starts half a slot plus two slots left of the bar center; bar x
            // 61, caps 4, middle 120 and slot 20 give 61 + 4 + 50 - 40 = 75.
            int boardX = barX + barEdgeWidth + ((barMidWidth - slotWidth) >> 1) - (slotWidth << 1);
            final int boardY = barY + ((barHeight - slotHeight - lineHeight) >> 1);
            final int[] boardCards = TaskQueue.getBoard();

            if (!GameController.calculatorMode) {
                // In phase 1 a box above the bar shows text 144 over the table name.
                if (PlayerList.currentPhase == 1) {
                    g.setClip(clipBounds[0][0], clipBounds[0][1], clipBounds[1][0], clipBounds[1][1]);
                    g.setColor(0x000000);
                    int x = barX + barEdgeWidth + (barMidWidth >> 1);
                    int y = barY + (barHeight >> 1) - lineHeight * 2 - 1;
                    final String message = Tables.tableNames[1];
                    int w = stringPixelWidth(message) + 4;
                    drawBox(g, x - w / 2, y, w, lineHeight * 4 + 2);
                    drawText(g, Strings.getText(144), x, y + lineHeight, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
                    drawText(g, message, x, y + lineHeight * 2 + 2, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
                }
                if (PlayerList.currentPhase != 15 || PlayerList.currentPhase != 1 || PlayerList.currentPhase != 2) {
                    drawPotBox(g, boardX, boardY + slotHeight);
                }
            }

            // Board card slots
            if (GameController.calculatorMode) {
                // Calculator mode draws five cards with flip animation; otherwise boardCards[0] is
                // the count and cards start at index 1.
                for (int i = 0; i != 5; i++) {
                    drawSlotUnit(g, boardX, boardY, UnitState.getExtraId(i), UnitState.getExtraValue(i),
                            UnitState.getExtraState(i));
                    boardX += slotWidth;
                }
            } else {
                g.setClip(0, 0, canvasWidth, canvasHeight);
                for (int i = 1; i < boardCards[0] + 1; i++) {
                    drawSlot(g, boardX, boardY, boardCards[i], slotImage, 1);
                    boardX += slotWidth;
                }
            }
        }

        // Seat labels are drawn only on the sprite pass and never behind the message box.
        if (needsSpriteRedraw && screenState != 7) {
            for (slotId = 0; slotId < slotCount; slotId++) {
                drawUnitStats(g, TaskQueue.slots[slotId]);
            }
        }

        // The translation is undone so the HUD and action bar stay fixed while the table pans.
        g.translate(offsetX, 0);

        // The platform font is the default here; drawHud and drawActionBar switch to sprite fonts
        // as they need.
        setFont(defaultFont);
        if (GameController.calculatorMode) {
            drawHud(g);
        } else {
            drawActionBar(g);
        }

        if (screenState == 7) {
            drawMessageBox(g);
        }

        // Both flags are cleared so the next frame skips the static layers unless something asks
        // for them again.
        needsFullRedraw = false;
        needsSpriteRedraw = false;
    }

    private void drawPlayerCards(Graphics g, int[] position, int x, int y) {
        // Only active seats ([8] == 0) that are still alive show cards; a winner gets a filled
        // highlight behind both cards.
        if (0 == position[8] && TaskQueue.isAlive(position[9])) {
            if (TaskQueue.isWinner(position[9])) {
                g.setClip(x - 1, y - 1, (slotWidth << 1) + 2, slotHeight + 2);
                g.setColor(16287506);
                g.fillRect(x - 1, y - 1, (slotWidth << 1) + 2, slotHeight + 2);
            }
            // Cards 1 and 2 of the seat's hand are drawn side by side; index 0 of the hand array
            // is the count.
            drawSlot(g, x, y, PlayerList.playerCards[position[9]][1], slotImage, 1);
            drawSlot(g, x + slotWidth, y, PlayerList.playerCards[position[9]][2], slotImage, 1);
        }
    }

    private final void drawHud(Graphics g) {

        final Image topImage = ResourceCache.getPackedImage(86);
        final Image carpetLeft = ResourceCache.getPackedImage(85);
        final Image hudSides = ResourceCache.getPackedImage(84);
        final Image carpetRight = ResourceCache.getPackedImage(93);

        // The HUD top is set by the side image plus the top strip height.
        final int hudTop = screenHeight - hudSides.getHeight() - topImage.getHeight() + 1;

        g.setClip(0, 0, screenWidth, screenHeight);
        // HUD text uses the normal font, and then each label switches to a player font.
        setSpriteFont(normalFont);

        // Draw hud carpet
        tileImage(g, topImage, 0, hudTop, screenWidth, topImage.getHeight(), 0, 0);
        // The strip is tiled across, and the side image is tiled between the two carpet ends.
        g.drawImage(carpetLeft, 0, hudTop + topImage.getHeight() - 1, 0);
        tileImage(g, hudSides, carpetLeft.getWidth(), hudTop + topImage.getHeight() - 1,
                screenWidth - carpetLeft.getWidth() - carpetRight.getWidth(),
                hudSides.getHeight(), 0, 0);
        g.drawImage(carpetRight, screenWidth - carpetRight.getWidth(), hudTop + topImage.getHeight() - 1, 0);

        final Image spinner = ResourceCache.getPackedImage(87);
        final Image blankSpinner = ResourceCache.getPackedImage(92);
        final Image leftArrow;

        // The left or right arrow shows its pressed image when the scroll animation runs in that
        // direction in phase index 1.
        if (UnitState.animPhase == 1 && UnitState.phaseIndex == 1) {
            leftArrow = ResourceCache.getPackedImage(89);
        } else {
            leftArrow = ResourceCache.getPackedImage(88);
        }

        final Image rightArrow;
        if (UnitState.animPhase == 2 && UnitState.phaseIndex == 1) {
            rightArrow = ResourceCache.getPackedImage(91);
        } else {
            rightArrow = ResourceCache.getPackedImage(90);
        }

        // scrollAccum is in 1/1024 units of half the screen width.
        final int spinnerOffset = UnitState.scrollAccum * -UnitState.scrollDirection * screenWidth / 2 >> 10;
        // Labels are centered vertically in the top strip.
        final int textY = hudTop + (topImage.getHeight() - normalFont.lineHeight) / 2;

        // Five labels, from the focus index minus 2 to plus 2, sit half a screen apart; with
        // offset 0 the middle one is at screenWidth / 2 and the neighbours at 0 and screenWidth.
        // With scroll 512, direction 1 and width 176 the offset is -44.
        for (int i = -2; i <= 2; i++) {
            int index = i + UnitState.focusIndex;
            // Each label's font is chosen by that entry's gauge, which indexes playerFrames (0 to
            // 2).
            setSpriteFont(playerFrames[UnitState.getGauge(index)]);
            drawText(g, UnitState.getLabel(index), screenWidth * (i + 1) / 2 + spinnerOffset, textY, Graphics.HCENTER, 0);
        }

        final int spinnerX = (screenWidth - spinner.getWidth()) / 2;
        final int arrowY = hudTop + (topImage.getHeight() + 1 - leftArrow.getHeight() + 1) / 2;

        // Arrows show only while no slot is selected; otherwise a blank spinner replaces them.
        if (UnitState.selectedSlot == -1) {
            g.drawImage(spinner, spinnerX, hudTop, 0);
            g.drawImage(leftArrow, spinnerX - leftArrow.getWidth() + 2, arrowY, 0);
            g.drawImage(rightArrow, spinnerX + spinner.getWidth() - 2, arrowY, 0);
        } else {
            g.drawImage(blankSpinner, spinnerX, hudTop, 0);
        }

        // Draw the current slot contents.
        if (UnitState.scrollDirection == 0) {
            // Slot contents are drawn only when not scrolling: first all slots, then all arrows,
            // so arrows sit on top, each row centered by the measured width.
            final int[] kinds = UnitState.getSlotKinds(UnitState.currentIndex);

            int x = (screenWidth - UnitState.measureWidth(UnitState.currentIndex)) / 2;
            final int y = hudTop + topImage.getHeight() - 1;
            for (int i = 0; i != kinds.length; i++) {
                final int kind = kinds[i];
                UnitState.drawSlot(g, kind, UnitState.slotValues[UnitState.currentIndex][i], i == UnitState.selectedSlot, x,
                        y + (hudSides.getHeight() - UnitState.slotHeights[kind]) / 2);
                x += UnitState.slotWidths[kind] + 2;
            }

            x = (screenWidth - UnitState.measureWidth(UnitState.currentIndex)) / 2;
            for (int i = 0; i != kinds.length; i++) {
                final int kind = kinds[i];
                UnitState.drawArrows(g, kind, UnitState.slotValues[UnitState.currentIndex][i], i == UnitState.selectedSlot,
                        x, y + (hudSides.getHeight() - UnitState.slotHeights[kind]) / 2);
                x += UnitState.slotWidths[kind] + 2;
            }
        }

        // Draw the ticker on top of the HUD.
        if (!isTimerExpired()) {
            // The ticker is drawn over the HUD until it expires.
            drawTicker(g);
        }
    }

    private final void drawActionBar(Graphics g) {
        // The label font is chosen before drawing the ticker.
        setSpriteFont(labelFont);

        // The ticker is drawn under the action bar, except on the message box or in fast forward.
        if (screenState != 7 && !GameController.fastForward) {
            drawTicker(g);
        }

        // Draw the action bar.
        g.setClip(0, 0, screenWidth, screenHeight);
        // The bar background is filled, then the two side icons are drawn over it.
        g.setColor(85);
        g.fillRect(0, screenHeight - actionBarHeight, screenWidth, actionBarHeight);

        drawClipped(g, rightIcon, clipBounds, 1 + leftIcon.getWidth(), screenHeight - actionBarHeight,
                rightIcon.getWidth(), rightIcon.getHeight(), 0, 0, 0);
        drawClipped(g, leftIcon, clipBounds, 1, screenHeight - actionBarHeight,
                leftIcon.getWidth(), leftIcon.getHeight(), 0, 0, 0);

        final int currentSlot = TaskQueue.current;
        final int[] status = TaskQueue.slots[TaskQueue.current];

        // Turn icon: on when the current seat's [17] is 0 and the message box is not up.
        final int rankCenterY = screenHeight - actionBarHeight + 2;
        if (0 == status[17] && screenState != 7) {
            g.drawImage(iconOn, 3, rankCenterY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(iconOff, 3, rankCenterY, Graphics.TOP | Graphics.LEFT);
        }

        final int boxX = leftIcon.getWidth() + 2;
        final int boxHeight = unitBox.getHeight();
        final int boxWidth = unitBox.getWidth();
        // Three rows of unit-box height plus 2 pixels are centered in the bar; topY, middleY and
        // bottomY are the row tops.
        final int boxY = screenHeight - actionBarHeight + (actionBarHeight - (boxHeight * 3 + 2) >> 1);
        final int centerX = boxX + (boxWidth >> 1);
        final int topY = boxY + 2;
        final int middleY = boxY + boxHeight + 3;
        final int bottomY = boxY + (boxHeight << 1) + 4;

        if (screenState != 7) {
            // The action menu shows only on the human's turn with [21] 0, more than one active
            // seat, the hand not finished, a betting phase, and the menu flag set.
            if (currentSlot == GameController.humanSlot && status[21] == 0
                    && TaskQueue.getActiveCount() > 1
                    && !PlayerList.finished
                    && isBettingPhase()
                    && UnitSprites.menuDirty) {
                // The first time the menu shows, the loop in tick is asked to vibrate once.
                if (!hintShown) {
                    hintPending = true;
                }
                // A non-zero [17] draws a framed layout with a speed icon and scrolls the three
                // labels with layout id -1.
                if (0 != status[17]) {
                    final int innerX = boxX + 4;
                    g.setColor(16173688);
                    g.fillRect(innerX, boxY + 1, boxWidth - 6, boxHeight + 1);
                    g.setColor(85);
                    g.fillRect(innerX + 2, boxY + 2, boxWidth - 10, boxHeight - 1);
                    g.drawImage(badgeImage, boxX + 4, boxY + 1, Graphics.RIGHT | Graphics.TOP);
                    g.setColor(14472375);
                    g.fillRect(innerX, middleY, 5, 7);
                    g.setColor(7144705);
                    g.fillRect(innerX + 1, middleY + 1, 3, 5);
                    g.drawImage(speedImage, innerX, bottomY, Graphics.TOP | Graphics.LEFT);
                    drawSlidingRows(g, UnitSprites.menuLabels,
                            new int[] { centerX, topY + 1, innerX + speedImage.getWidth() + 2, middleY,
                                    innerX + speedImage.getWidth() + 2, bottomY },
                            new int[] { boxWidth - 9, boxWidth - speedImage.getWidth() - 9,
                                    boxWidth - speedImage.getWidth() - 9 },
                            new int[] { 17, 20, 20 }, (byte) -1);
                } else {
                    // Marker row: [20] 0 uses the top row; 1 uses the top row if [22] is 2 and the
                    // middle otherwise; 2 uses the middle row if [22] is 1 or 2 and the bottom
                    // otherwise.
                    int markY = topY;
                    if (status[20] == 0) {
                        markY = topY;
                    } else if (status[20] == 1) {
                        if (status[22] == 2) {
                            markY = topY;
                        } else {
                            markY = middleY;
                        }
                    } else if (status[20] == 2) {
                        if (status[22] != 2 && status[22] != 1) {
                            markY = bottomY;
                        } else {
                            markY = middleY;
                        }
                    }
                    g.drawImage(unitBox, boxX + 1, markY - 2, Graphics.TOP | Graphics.LEFT);
                    g.setColor(16173688);
                    g.fillRect(boxX, middleY - 2, boxWidth, 1);
                    g.fillRect(boxX, bottomY - 2, boxWidth, 1);
                    // Plain layout: all three labels centered, clipped 9 pixels narrower than the
                    // box, with layout id 1.
                    drawSlidingRows(g, UnitSprites.menuLabels,
                            new int[] { centerX, topY + 1, centerX, middleY, centerX, bottomY },
                            new int[] { boxWidth - 9, boxWidth - 9, boxWidth - 9 },
                            new int[] { 17, 17, 17 }, (byte) 1);
                }

                // For actions 3 and 4 a left marker shows when the amount [19] can still go down,
                // and a right marker when it can still go up to maxRaiseTo.
                if (status[22] == 4 || status[22] == 3) {
                    if (Math.min(TaskQueue.getCurrentBet()
                            + TaskQueue.minRaise(TaskQueue.slots[TaskQueue.current][9]),
                            TaskQueue.maxRaiseTo(TaskQueue.slots[TaskQueue.current][9]))
                            < TaskQueue.slots[TaskQueue.current][19]) {
                        g.drawImage(leftMarker, boxX + 2, middleY, Graphics.TOP | Graphics.LEFT);
                    }
                    if (TaskQueue.maxRaiseTo(TaskQueue.slots[TaskQueue.current][9])
                            > TaskQueue.slots[TaskQueue.current][19]) {
                        g.drawImage(rightMarker, boxX + boxWidth - 2 - rightMarker.getWidth(), middleY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else {
                // Resetting the layout id makes the menu labels be measured again the next time
                // the menu appears.
                slideLayoutId = 0;
                // When it is not the human's turn, the human's name and chip count [0] are
                // centered in the box.
                int y = screenHeight - (actionBarHeight >> 1) - lineHeight - 2;
                drawText(g, TaskQueue.getLabel(GameController.humanSlot), centerX, y,
                        Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
                drawText(g, new StringBuffer().append("").append(TaskQueue.slots[GameController.humanSlot][0])
                        .toString(), centerX, y + lineHeight + 2, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            }
        }

        // The card area sits right of the box, clipped to the action image size.
        final int firstX = boxX + boxWidth + 2;
        final int clipWidth = actionImage.getWidth();
        final int clipHeight = actionImage.getHeight();
        final int barTop = screenHeight - actionBarHeight;

        // Draw action bar base.
        g.setClip(firstX, barTop, clipWidth, clipHeight);
        g.setColor(4485187);
        g.fillRect(firstX, barTop, clipWidth, clipHeight);

        // Two card positions centered in the area, with the first one half a slot and half a card
        // left of the center.
        final int cardX = firstX + (clipWidth >> 1) - (slotWidth >> 1) - (unitWidth >> 1) - 1;
        final int cardY = barTop + (clipHeight >> 1) - (slotHeight >> 1) + 1;

        // States 0 and 1 show card backs for each card held and slide them down 4 pixels per frame
        // while play is not waiting for input; the ready image rides along.
        if (tabState < 2) {
            if (PlayerList.playerCards[GameController.humanSlot] != null) {
                if (PlayerList.playerCards[GameController.humanSlot][0] >= 1) {
                    g.drawImage(markImage, cardX, cardY + tabOffset, Graphics.TOP | Graphics.LEFT);
                }
                if (PlayerList.playerCards[GameController.humanSlot][0] >= 2) {
                    g.drawImage(markImage, cardX + unitWidth + 2, cardY + tabOffset, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(readyImage, firstX + (clipWidth >> 1), screenHeight - readyImage.getHeight()
                            + tabOffset, Graphics.TOP | Graphics.HCENTER);
                    if (!PlayerList.isInteractive()) {
                        // The state rises each frame once the offset passes the bar image height,
                        // so it needs two frames past that height to reach state 2.
                        tabOffset += 4;
                        if (tabOffset > barImage.getHeight()) {
                            tabState++;
                        }
                    }
                }
            }
        } else {
            // State 2 shows both card faces and slides them back up 4 pixels per frame to offset
            // 0.
            drawSlot(g, cardX, cardY + tabOffset, PlayerList.playerCards[GameController.humanSlot][1], barImage, 4);
            // The second card is spaced by the wider of the suit and rank images.
            drawSlot(g, cardX + (dirWidth > unitWidth ? dirWidth : unitWidth) + 2, cardY + tabOffset,
                    PlayerList.playerCards[GameController.humanSlot][2], barImage, 4);

            if (!PlayerList.isInteractive()) {
                tabOffset -= 4;
                if (tabOffset < 0) {
                    tabOffset = 0;
                }
            }
        }
        // The frame image is drawn last, over the cards.
        drawClipped(g, actionImage, clipBounds, firstX, screenHeight - actionBarHeight,
                actionImage.getWidth(), actionBarHeight, 0, 0, 0);

        // With cheats on, the normal font is selected for whatever draws next.
        if (cheatsEnabled) {
            setSpriteFont(normalFont);
        }
    }

    public static final void drawMessageBox(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        setSpriteFont(normalFont);

        // A box with rounded corners built from four corner images, with a pointer under seat 1.
        final Image pointer = ResourceCache.getPackedImage(77);
        final Image topLeft = ResourceCache.getPackedImage(73);
        final Image topRight = ResourceCache.getPackedImage(74);
        final Image bottomLeft = ResourceCache.getPackedImage(75);
        final Image bottomRight = ResourceCache.getPackedImage(76);
        final int cornerW = topLeft.getWidth();
        final int cornerH = topLeft.getHeight();
        final int boxRight = screenWidth - 3;

        // Full height is two corner heights plus one line per wrapped line.
        final int fullHeight = 2 * cornerH + lineHeight * wrappedLines.length;
        int boxHeight;
        if ((boxHeight = Math.min(fullHeight, GraphicsUtil.lerp(2 * cornerH, messageBottom - messageY,
                messageScroll * 1024 / 500))) < fullHeight) {
            boxHeight = fullHeight;
        }

        // The pointer sits just left of half the frame width before seat 1's x.
        final int pointerX = TaskQueue.slots[1][25] - frameW / 2;
        final int pointerY = TaskQueue.slots[1][26];
        g.drawImage(pointer, pointerX - pointer.getWidth(), pointerY, 0);

        final int top = messageY;
        final int bottom = top + boxHeight;
        g.setColor(1795210);
        g.drawImage(topLeft, 3, top, Graphics.TOP | Graphics.LEFT);
        g.drawImage(topRight, boxRight - 1, top, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(bottomLeft, 3, bottom - 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(bottomRight, boxRight - 1, bottom - 1, Graphics.BOTTOM | Graphics.RIGHT);
        // Three fills complete the box: the top strip between the corners, the full-width middle,
        // and the bottom strip between the corners.
        g.fillRect(3 + cornerW, top, boxRight - cornerW - (3 + cornerW), cornerH);
        g.fillRect(3, top + cornerH, boxRight - 3, bottom - cornerH - (top + cornerH));
        g.fillRect(3 + cornerW, bottom - cornerH, boxRight - cornerW - (3 + cornerW), cornerH);
        // The text is drawn only once the box has reached full height.
        if (boxHeight >= fullHeight) {
            for (int i = 0; i != wrappedLines.length; i++) {
                String line = wrappedLines[i];
                // Each line is centered between x 3 and the right edge of the box.
                drawText(g, line, 3 + (boxRight - stringPixelWidth(line)) / 2, top + cornerH + lineHeight * i, 0,
                        0xffffff);
            }
        }
    }

    public static final void drawIcon(final Graphics g, final int x, final int y,
            final int card, final Image base, final int anchor) {
        // A card of -1 draws the face-down mark with the given anchor; any other card draws the
        // base image at top-left.
        if (card == -1) {
            g.drawImage(markImage, x, y, anchor);
            return;
        }
        g.drawImage(base, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawSlotBase(final Graphics g, final int x, final int y,
            final int card, final Image base, final int style) {
        // The card argument does not change the base; the overlay adds rank and suit.
        g.drawImage(base, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawSlotOverlay(final Graphics g, final int x, final int y,
            final int card, Image base, final int style) {
        // A card of -1 (face down or empty) gets no rank or suit.
        if (card == -1) {
            return;
        }

        // Suits 0 and 2 use the alternate rank images, 1 and 3 the normal ones; the suit image
        // goes just under the rank.
        final int suit = Cards.suitOf(card);
        final int width = base.getWidth();
        Image img = null;
        switch (suit) {
        case 0:
        case 2:
            img = unitImagesAlt[Cards.rankOf(card)];
            break;
        case 1:
        case 3:
            img = unitImages[Cards.rankOf(card)];
            break;
        default:
            break;
        }

        int tx;
        int ty;
        // Style 4 insets both images 2 pixels from the top-left; other styles center the rank and
        // place it 3 pixels down.
        if (style == 4) {
            tx = x + 2;
            ty = y + 2;
        } else {
            tx = x + ((width - unitWidth) >> 1);
            ty = y + 3;
        }
        g.drawImage(img, tx, ty, 0);

        // Style 1 also centers the suit image; other styles keep it under the rank's x.
        if (style == 1) {
            tx = x + ((width - dirWidth) >> 1);
        }

        g.drawImage(directionImages[suit], tx, ty + unitHeight - 1, 0);
    }

    public static final void drawSlot(Graphics g, int x, int y,
            final int card, Image base, int style) {
        // Empty slots (-1) draw nothing, not even the base.
        if (card != -1) {
            drawSlotBase(g, x, y, card, base, style);
            drawSlotOverlay(g, x, y, card, base, style);
        }
    }

    /**
     * Get the y offset of the centre of the rank image in a card.
     *
     * @return The rank image's y offset.
     */
    public static final int rankCenterY(final Image base, final int style) {
        // Matches the rank offsets in drawSlotOverlay: 2 pixels from the top for style 4, 3
        // otherwise.
        if (style == 4) {
            return 2 + unitHeight / 2;
        }
        return 3 + unitHeight / 2;
    }

    /**
     * Get the y offset of the centre of the suit image (directionImages) in a card.
     *
     * @return The suit image's y offset.
     */
    public static final int suitCenterY(final Image base, final int style) {
        // Assumes the 3-pixel top offset used for styles other than 4.
        return 3 + unitHeight - 1 + dirHeight / 2;
    }

    public static final void drawSlotIcon(Graphics g, int x, int y, int card, final boolean bright, int anchor) {
        // Bright uses the normal base and dim the darker variant; the overlay is measured on the
        // bright base, and style is passed as anchor.
        if (bright) {
            drawIcon(g, x, y, card, slotImage, anchor);
        } else {
            drawIcon(g, x, y, card, slotImageDim, anchor);
        }
        drawSlotOverlay(g, x, y, card, slotImage, anchor);
    }

    public static final void drawSlotUnit(Graphics g, final int x, final int y,
            final int oldCard, final int newCard, final int flipStep) {
        // Flip steps 0 to 2 show the old card and 3 and 4 mirror to the new card (frame 5 - step);
        // step 5, or two equal cards, draws the plain icon.
        if (flipStep != 5 && oldCard != newCard) {
            // Steps 0 to 2 show old-card frames 0 to 2; steps 3 and 4 show new-card frames 2 and
            // 1.
            int card;
            int frame;

            if (flipStep <= 2) {
                card = oldCard;
                frame = flipStep;
            } else {
                card = newCard;
                frame = 5 - flipStep;
            }

            Image img;
            // Face-down cards use the alternate set; suits 0 and 2 and suits 1 and 3 each use
            // their own set.
            if (card == -1) {
                img = frameImagesAlt[frame];
            } else {
                switch (Cards.suitOf(card)) {
                case 0:
                case 2:
                    img = frameImages[frame];
                    break;
                case 1:
                case 3:
                    img = fallbackFrames[frame];
                    break;
                default:
                    img = frameImagesAlt[frame];
                    break;
                }
            }
            // The frame is centered horizontally in the slot and may be narrower than a card.
            g.drawImage(img, x + (slotWidth - img.getWidth()) / 2, y, 0);
            return;
        }
        // When the flip is done, or both cards are equal, the plain card is drawn.
        drawSlotIcon(g, x, y, newCard, true, 0);
    }

    private void drawSprite(Graphics g, int[] position) {
        // Centered on the seat, taking the sheet column given by the seat's orientation.
        int x = position[25] - (unitSpriteW >> 1);
        int y = position[26] - (unitSpriteH >> 1);
        drawClipped(g, unitSheet, clipBounds,
                x, y,
                unitSpriteW, unitSpriteH,
                position[24] * unitSpriteW, 0, 0);
    }

    private final void drawUnit(Graphics g, int[] position) {
        if (position == null) {
            return;
        }

        // Calculator mode draws only active seats; normal mode draws only seats with [8] == 0.
        if (GameController.calculatorMode) {
            if (!UnitState.isActiveSeat(position[9])) {
                return;
            }
        } else if (0 != position[8]) {
            return;
        }

        int x = position[25] - (frameW >> 1);
        int y = position[26] - (frameH >> 1);

        Image avatar;
        // Seats under the cursor use frame 0, seats with action 2 use frame 1, and all others
        // frame 0.
        if (isCursorAt(position[9], position[25], position[26])) {
            avatar = UnitSprites.avatarFrames(position)[0];
        } else if (position[4] == 2) {
            avatar = UnitSprites.avatarFrames(position)[1];
        } else {
            avatar = UnitSprites.avatarFrames(position)[0];
        }

        final int w = avatar.getWidth();
        final int h = avatar.getHeight();

        // Rotate the avatar to face the table.
        int transform = 0;
        // drawRegion's transform values 5, 3 and 6 are the MIDP rotations by 90, 180 and 270
        // degrees, turning the avatar toward the table for orientations 1, 2 and 3.
        switch (position[24]) {
        case 1:
            transform = 5;
            break;
        case 2:
            transform = 3;
            break;
        case 3:
            transform = 6;
            break;
        default:
            break;
        }

        drawClipped(g, avatar, clipBounds,
                x, y,
                w, h,
                0, 0, transform);

        // Labels, card backs and markers are drawn only in normal mode.
        if (!GameController.calculatorMode) {
            drawUnitLabel(g, position, x, y);
        }
    }

    private final void drawUnitLabel(Graphics g, int[] position, int x, int y) {
        // Inactive seats ([8] != 0) get no label.
        if (0 != position[8]) {
            return;
        }

        int cardsX = 0;
        int cardsY = 0;
        int dealerX = 0;
        int dealerY = 0;
        // Card backs and the dealer box are placed by orientation: below the avatar for seats
        // above, above it for seats below, and beside it at the ends.
        switch (position[24]) {
        case 0:
            cardsX = position[25] - 2;
            cardsY = y + frameH;
            dealerX = cardsX - boxW - 1;
            dealerY = cardsY;
            break;
        case 1:
            cardsX = x - 5;
            cardsY = position[26] - 3;
            dealerX = cardsX - boxW - 1;
            dealerY = cardsY;
            break;
        case 2:
            cardsX = position[25] - 2;
            cardsY = y - 7;
            dealerX = cardsX + 5 + 2;
            dealerY = cardsY - 2;
            break;
        case 3:
            cardsX = x + frameH;
            cardsY = position[26] - 3;
            dealerX = cardsX + 5 + 2;
            dealerY = cardsY;
            break;
        default:
            break;
        }

        // Mark the dealer.
        if (TaskQueue.getDealer() == position[9]) {
            // The dealer box is drawn only on the seat TaskQueue names as dealer.
            g.setClip(dealerX, dealerY, boxW, boxH);
            g.drawImage(cursorBox, dealerX, dealerY, Graphics.TOP | Graphics.LEFT);
        }

        // Up to two small card backs are drawn while the seat is alive, before phase 13, and
        // holding cards.
        if (TaskQueue.isAlive(position[9]) && PlayerList.currentPhase < 13
                && PlayerList.playerCards[position[9]] != null) {

            // One card shows the back offset by 2 pixels; two cards add a second back at the base
            // position.
            if (PlayerList.playerCards[position[9]][0] >= 1) {
                g.setClip(cardsX + 2, cardsY + 2, 5, 7);
                g.setColor(14472375);
                g.fillRect(cardsX + 2, cardsY + 2, 5, 7);
                g.setColor(7144705);
                g.fillRect(cardsX + 2 + 1, cardsY + 2 + 1, 3, 5);
            }

            if (PlayerList.playerCards[position[9]][0] >= 2) {
                g.setClip(cardsX, cardsY, 5, 7);
                g.setColor(14472375);
                g.fillRect(cardsX, cardsY, 5, 7);
                g.setColor(7144705);
                g.fillRect(cardsX + 1, cardsY + 1, 3, 5);
            }
        }

        // The clip is restored before the marker is drawn.
        g.setClip(clipBounds[0][0], clipBounds[0][1], clipBounds[1][0], clipBounds[1][1]);

        // In highlight mode each seat with a non-zero [2] moves its marker ([12],[13]) 8 pixels
        // per axis toward the bar center, and hasHighlight clears once a marker is within 8 pixels
        // on both axes.
        if (highlightMode) {
            // Move the marker towards the middle of the bar.
            if (position[2] != 0) {
                final int centerX = barX + barEdgeWidth + (barMidWidth >> 1);
                final int centerY = barY + (barHeight >> 1);
                final int w = Math.abs(position[12] - centerX);
                final int h = Math.abs(position[13] - centerY);

                if (w >= 8) {
                    if (position[12] > centerX) {
                        position[12] -= 8;
                    }
                    if (position[12] < centerX) {
                        position[12] += 8;
                    }
                }
                if (h >= 8) {
                    if (position[13] > centerY) {
                        position[13] -= 8;
                    }
                    if (position[13] < centerY) {
                        position[13] += 8;
                    }
                }

                if (w < 8 && h < 8) {
                    hasHighlight = false;
                }

                g.drawImage(targetImage, position[12], position[13], Graphics.TOP | Graphics.LEFT);
                return;
            }
        } else if (position[2] != 0) {
            // Outside highlight mode the marker is placed beside the card backs according to
            // orientation, ready for the next animation.
            final int iW = targetImage.getWidth();
            switch (position[24]) {
            case 0:
                position[12] = cardsX + iW;
                position[13] = cardsY;
                break;
            case 1:
                position[12] = cardsX;
                position[13] = cardsY + 7 + 2;
                break;
            case 2:
                position[12] = cardsX - iW - 2;
                position[13] = cardsY;
                break;
            case 3:
                position[12] = cardsX;
                position[13] = cardsY - iW - 2;
                break;
            default:
                break;
            }

            g.drawImage(targetImage, position[12], position[13], Graphics.TOP | Graphics.LEFT);
        }
    }

    public static final boolean isBettingPhase() {
        // Betting happens only in phases 6, 8, 10 and 12; every other phase returns false.
        if (PlayerList.currentPhase != 6
                && PlayerList.currentPhase != 8
                && PlayerList.currentPhase != 10
                && PlayerList.currentPhase != 12) {
            return false;
        }
        return true;
    }

    private void drawUnitStats(Graphics g, int[] position) {

        // In normal mode seats with [7] or [8] set get no label, and neither do seats with action
        // 2 while it is the human's turn.
        if (!GameController.calculatorMode && (0 != position[7] || 0 != position[8]
                || position[4] == 2 && TaskQueue.current == GameController.humanSlot)) {
            return;
        }

        final int left = position[25] - (frameW >> 1);
        int x = 0;
        int y = 0;
        // Label positions follow seat index: seat 0 on the left, 1 to 3 along the top, 4 on the
        // right, and 5 to 7 just above the action bar.
        switch (position[9]) {
        case 0:
            x = 0;
            y = position[26] - (labelRowHeight >> 1);
            break;
        case 1:
            // Top-left and bottom-left labels sit one label width left of the avatar, and never
            // past x 0.
            x = Math.max(0, left - labelWidth);
            y = 0;
            break;
        case 2:
            x = left - (slotWidth >> 1);
            y = 0;
            break;
        case 3:
            x = position[25] + (frameW >> 1) - labelLeftCap.getWidth() * 2;
            y = 0;
            break;
        case 4:
            // Seat 4's label is right-aligned to the panned right edge.
            x = slotXOffset(3) + screenWidth - labelWidth - (labelLeftCap.getWidth() << 1);
            y = position[26] - (labelRowHeight >> 1);
            break;
        case 5:
            x = position[25] + (frameW >> 1) - labelLeftCap.getWidth() * 2;
            y = screenHeight - actionBarHeight - labelLeftCap.getHeight() - labelRowHeight - 2 + 10;
            break;
        case 6:
            x = left - (slotWidth >> 1);
            y = screenHeight - actionBarHeight - labelLeftCap.getHeight() - labelRowHeight - 2 + 10;
            break;
        case 7:
            x = Math.max(0, left - labelWidth);
            y = screenHeight - actionBarHeight - labelLeftCap.getHeight() - labelRowHeight - 2 + 10;
            break;
        default:
            break;
        }

        // Calculator mode shows odds instead of action text.
        if (GameController.calculatorMode) {
            drawUnitOdds(g, position, x, y);
            return;
        }
        drawUnitText(g, position, x, y);
    }

    private void drawUnitOdds(Graphics g, int[] position, int fx, int fy) {
        int layout;
        // Card placement by seat: layout 8 puts cards at the label's right end, 1 left of the
        // label center, and 4 at its left edge.
        switch (position[9]) {
        case 0:
        case 1:
        case 7:
            layout = 8;
            break;
        case 2:
        case 6:
            layout = 1;
            break;
        case 3:
        case 4:
        case 5:
            layout = 4;
            break;
        default:
            layout = -1;
            break;
        }

        final int x = fx + (labelWidth >> 1) + labelLeftCap.getWidth();
        // Rows are one cap height minus 1 apart so the edges overlap.
        final int h = labelLeftCap.getHeight() - 1;

        int w;
        // Label width grows with the seat's fade level out of 1024; a level of 512 with labelWidth
        // 60 gives 30, and 0 hides the labels.
        if ((w = labelWidth * UnitState.fadeLevels[position[9]] / 1024) != 0) {
            int y;
            // Seat 6 stacks its rows upward, so it starts two rows higher.
            if (position[9] == 6) {
                y = fy - 2 * h;
            } else {
                y = fy;
            }
            if (w != 0) {
                int value;
                // A win percent of -1 means none is known; seat 6 then shows text 16 and other
                // seats an empty box.
                if ((value = UnitState.getWinPercent(position[9])) != -1) {
                    drawLabelBox(g, x, y, w,
                            new StringBuffer().append(Strings.getText(187)).append(value).toString());
                } else if (position[9] == 6) {
                    drawLabelBox(g, x, y, w, Strings.getText(16));
                } else {
                    drawLabelBox(g, x, y, w, "");
                }
            }

            y += h;
            // Seat 6 adds a ratio row and a status row chosen by evaluateState.
            if (position[9] == 6) {
                drawLabelBox(g, x, y, w,
                        new StringBuffer().append(Strings.getText(188)).append(UnitState.getRatioText()).toString());

                y += h;
                String state;
                switch (UnitState.evaluateState()) {
                case 0:
                    state = Strings.getText(149);
                    break;
                case 1:
                    state = Strings.getText(151);
                    break;
                case 2:
                    state = Strings.getText(147);
                    break;
                case 6:
                    state = UnitState.getLoadingDots();
                    break;
                default:
                    state = "";
                    break;
                }
                drawLabelBox(g, x, y, w, state);
            }
        }

        // Only active seats show their two cards with flip animation.
        if (UnitState.isActiveSeat(position[9])) {
            // Cards go one row below the label top; an unknown layout puts them at 0,0.
            int cardY = fy + h + 1;
            int cardX;
            switch (layout) {
            case 1:
                cardX = x - slotWidth;
                break;
            case 4:
                cardX = fx;
                break;
            case 8:
                cardX = fx + labelWidth + labelLeftCap.getWidth() * 2 - 2 * slotWidth;
                break;
            default:
                cardX = 0;
                cardY = 0;
                break;
            }

            drawSlotUnit(g, cardX, cardY,
                    UnitState.getId(position[9], 0),
                    UnitState.getValue(position[9], 0),
                    UnitState.getState(position[9], 0));

            drawSlotUnit(g, cardX + slotWidth, cardY,
                    UnitState.getId(position[9], 1),
                    UnitState.getValue(position[9], 1),
                    UnitState.getState(position[9], 1));
        }
    }

    private void drawUnitText(Graphics g, int[] position, int fx, int fy) {
        // Picks one line of text for the seat and adds name and chip rows on the human's turn.
        final String name = TaskQueue.getLabel(position[9]);
        final int iconStartY = fy + labelLeftCap.getHeight();

        // Bottom seats 5 to 7 move their label 8 pixels higher.
        if (position[9] == 5 || position[9] == 6 || position[9] == 7) {
            fy -= 8;
        }

        int cardsX;
        // Card position depends on seat: left seats (0, 1, 7) put cards at the label's right,
        // right seats (3 to 5) at its left, and middle seats (2, 6) around its center.
        if (position[9] != 7 && position[9] != 0 && position[9] != 1) {
            if (position[9] != 3 && position[9] != 4 && position[9] != 5) {
                cardsX = fx + (labelWidth >> 1) - slotWidth + labelRightCap.getWidth();
            } else {
                cardsX = fx + labelLeftCap.getWidth();
            }
        } else {
            cardsX = fx + labelWidth - slotWidth - (labelRightCap.getWidth() << 1);
        }

        String text = null;
        String actionLabel = null;
        int action = -1;
        boolean showName = !PlayerList.finished && isBettingPhase();
        // At showdown with more than one live seat, live seats show their hand description.
        if (PlayerList.currentPhase >= 13 && TaskQueue.activeCount > 1) {
            if (TaskQueue.isAlive(position[9])) {
                text = ScoreText.describeHand(PlayerList.playerCards[position[9]]);
            }
            showName = false;
        } else if (TaskQueue.getActiveCount() == 1 && !PlayerList.waitingConfirm) {
            if (TaskQueue.isAlive(position[9])) {
                text = "wins";
            }
            showName = false;
        } else {
            // Otherwise the text follows the last action: actions 3 and 4 show the label plus
            // amount [1]; action 2, or an action under 3 s old per [11], shows the label; older
            // actions show amount [2] if non-zero.
            action = position[4];
            actionLabel = UnitSprites.currentActionLabel(position, true);
            if (action != -1) {
                if (action != 3 && action != 4) {
                    if (action != 2 && System.currentTimeMillis() - position[11] >= 3000L) {
                        if (position[2] == 0) {
                            text = actionLabel;
                        } else {
                            text = new StringBuffer().append("").append(position[2]).toString();
                        }
                    } else {
                        text = actionLabel;
                    }
                } else {
                    text = new StringBuffer().append(actionLabel).append(" ").append(position[1]).toString();
                }
            }

            // A seat with [7] set shows no action text.
            if (0 != position[7]) {
                text = null;
            }
        }

        final int offsetIconX = labelLeftCap.getWidth();

        // The label grows at 150 pixels per second, at least 15 pixels per frame, up to
        // labelWidth; a 50 ms frame gives 7, raised to 15.
        if (text != null) {
            // Grow the label box over time.
            if (position[14] < labelWidth) {
                int step = GameController.frameDelta * 150 / 1000;
                position[14] += step <= 15 ? 15 : step;
                position[14] = Math.min(position[14], labelWidth);
            }
            drawLabelBox(g, fx + (labelWidth >> 1) + offsetIconX, fy, position[14], text);
        }

        // On the human's turn every seat shows its name, and below it either the action label
        // (action 5) or its chips.
        if (TaskQueue.current == GameController.humanSlot && showName) {
            final int chips = position[0];
            drawLabelBox(g, fx + (labelWidth >> 1) + offsetIconX, fy + labelLeftCap.getHeight() - 1,
                    labelWidth, name);
            if (action == 5) {
                drawLabelBox(g, fx + (labelWidth >> 1) + offsetIconX, fy + (labelLeftCap.getHeight() - 1) * 2,
                        labelWidth, actionLabel);
            } else {
                drawLabelBox(g, fx + (labelWidth >> 1) + offsetIconX, fy + (labelLeftCap.getHeight() - 1) * 2,
                        labelWidth, new StringBuffer().append("").append(chips).toString());
            }
        }

        // With cheats on, a fourth row shows the seat's hand value [15].
        if (cheatsEnabled) {
            drawLabelBox(g, fx + (labelWidth >> 1) + offsetIconX, fy + (labelLeftCap.getHeight() - 1) * 3,
                    labelWidth, new StringBuffer().append("Hand: ").append(position[15]).toString());
        }

        // Cards are shown face up at showdown, in cheat debug mode, or once the hand is finished.
        if (PlayerList.currentPhase >= 13 && TaskQueue.activeCount > 1
                || cheatsEnabled && debugOverlay
                || PlayerList.finished) {
            drawPlayerCards(g, position, cardsX, iconStartY);
        }
    }

    /**
     * Place a text label in a label box.
     *
     * @param g
     *            The graphics object.
     * @param x
     *            The center of the label box.
     * @param y
     *            The y position of the label box.
     * @param len
     *            The width to paint.
     * @param text
     *            The text to put there.
     */
    public static final void drawLabelBox(Graphics g, int x, int y, int len,
            String text) {
        // A null text draws nothing.
        if (text != null) {
            // If a label then measure the full width.
            if (len == labelWidth) {
                // A full-width label grows to fit its text; shorter animated widths are used as
                // given.
                len = Math.max(len, stringPixelWidth(text));
            }

            int h = labelLeftCap.getHeight();
            int w = labelLeftCap.getWidth();

            // Keep the box on-screen.
            if (x - (len >> 1) - w < 0) {
                // The box is moved right so the left cap stays on screen; the right edge is not
                // checked.
                x = (len >> 1) + w;
            }

            // The middle box section.
            g.setColor(0);
            // The text is drawn inside a clip the size of the middle part; vertical centering uses
            // the sprite font height, so a sprite font should be selected.
            g.setClip(x - (len >> 1), y, len, h);
            g.fillRect(x - (len >> 1), y, len, h);

            // Label text.
            drawText(g, text, x, y + ((h - spriteFont.lineHeight) >> 1), Graphics.HCENTER
                    | Graphics.TOP, 0xFFFFFF);

            // The side caps.
            g.setClip(clipBounds[0][0], clipBounds[0][1], clipBounds[1][0], clipBounds[1][1]);
            // Caps are drawn outside the middle part after the clip is restored.
            g.drawImage(labelLeftCap, x - (len >> 1) - w, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(labelRightCap, x + (len >> 1), y, Graphics.TOP | Graphics.LEFT);

            // Highlight the box.
            g.setColor(14394115);
            // One-pixel lines mark the top and bottom of the middle part.
            g.fillRect(x - (len >> 1), y, len, 1);
            g.fillRect(x - (len >> 1), y + h - 1, len, 1);
        }
    }

    /**
     * Start the highlight animation for slots that have one.
     */
    public final void updateHighlight() {
        // Seats with a non-zero [2] are counted; highlighting stays on only if there is at least
        // one.
        hasHighlight = true;
        highlightMode = true;

        int count = 0;
        for (int i = 0; i < slotCount; i++) {
            if (TaskQueue.slots[i][2] != 0) {
                count++;
            }
        }

        hasHighlight = (count != 0);

        // The sound plays once per call when something is highlighted and sound is on.
        if (optionToggles[0] && count > 0) {
            playSound(131075);
        }
    }

    private void drawPotBox(Graphics g, int fx, int fy) {
        int total;
        // Nothing is drawn while the pot is zero or negative.
        if ((total = TaskQueue.getPot()) <= 0) {
            return;
        }

        // Five slots wide and one line plus 2 pixels tall: a framed box with text 190 on the left
        // and the total on the right.
        int width = (slotWidth << 2) + slotWidth;
        int h = lineHeight + 2;

        g.setClip(fx, fy, width, h);
        g.setColor(0xffffff);
        g.fillRect(fx, fy, width, h);
        g.setColor(10094082);
        g.fillRect(fx + 1, fy + 1, width - 2, h - 2);

        // Draw the message.
        drawText(g, Strings.getText(190), fx + 3, fy + 1 - 1, Graphics.LEFT
                | Graphics.TOP, 0xFFFFFF);

        // Draw the total.
        drawText(g, new StringBuffer().append("").append(total).toString(),
                fx + width - 3, fy + 1 - 1, Graphics.RIGHT
                        | Graphics.TOP, 0xFFFFFF);
    }

    /**
     * Pan the view towards the current view slot.
     */
    public final void panToViewSlot() {
        // The middle seats 2 and 6 never pan the view.
        if (viewSlot != 2 && viewSlot != 6) {
            final int x = slotXOffset(viewSlot);
            if (panOffset != x) {
                // The view moves 10 pixels per call and snaps when within 10; from 0 toward 61 it
                // steps 10, 20, ..., 60, then 61.
                if (Math.abs(x - panOffset) < 10) {
                    panOffset = x;
                } else if (panOffset < x) {
                    panOffset += 10;
                } else if (panOffset > x) {
                    panOffset -= 10;
                }
                // Every move forces a full redraw, and calculator mode restarts its tick count.
                needsFullRedraw = true;

                if (GameController.calculatorMode) {
                    UnitState.elapsedTicks = 0;
                }
            }
        }
    }

    /**
     * Convert the slot position to an X offset for the viewable area.
     *
     * @param index
     *            The current slot index.
     * @return The x offset.
     */
    public static final int slotXOffset(final int index) {
        // Seats 0, 1, 2, 6 and 7 give offset 0; seats 3 to 5 give the bar's middle minus two and a
        // half slots, 75 with the sample numbers used in renderScene.
        int offset = 0;
        if (index > 1 && index != 7) {
            if (index >= 3 && index <= 5) {
                offset = barX + barEdgeWidth
                        + ((barMidWidth >> 1) - ((slotWidth >> 1) + (slotWidth << 1)));
            }
        } else {
            offset = 0;
        }

        return offset;
    }

    // ************** SPRITE FONT METHODS **************

    public static final void setSpriteFont(BitmapFont font) {
        // lineHeight follows the chosen font; the platform-font path in drawText is skipped from
        // now on.
        useSpriteFont = true;
        spriteFont = font;
        lineHeight = spriteFont.lineHeight;
    }

    public static final void setFont(Font font) {
        // The platform font needs the color argument, which drawText only applies in this mode.
        useSpriteFont = false;
        GameMIDlet.font = font;
        lineHeight = GameMIDlet.font.getHeight();
    }

    public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        // Sprite fonts ignore the color and leave the Graphics font and color unchanged.
        if (useSpriteFont) {
            spriteFont.drawString(g, text, x, y, anchor);
            return;
        }
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Each row scrolls over its clip width in steps of the width of '!', at 500 ms per step,
     * pausing 500 ms at each end; the state resets when layoutId changes, and that call draws
     * nothing.
     */
    private void drawSlidingRows(Graphics g, String[] rows,
            int[] positions, int[] clipWidths, int[] anchors, byte layoutId) {
        // Offsets run in ms and are turned into pixels with the width of '!'.
        if (bangWidth == -1) {
            bangWidth = spriteFont.charWidth('!');
        }

        int rowCount = rows.length;
        // A new layout id resets every row's state and draws nothing this frame.
        if (slideLayoutId != layoutId) {
            slideLayoutId = layoutId;

            for (int i = 0; i < rowCount; i++) {
                slideShift[i] = 0;
                int textWidth;
                // Text that fits gets a limit of 0, which keeps it still.
                if ((textWidth = stringPixelWidth(rows[i])) - clipWidths[i] <= 0) {
                    slideLimits[i] = 0;
                } else {
                    // Overflow counted in '!' widths; with 100-pixel text, an 80-pixel clip and a
                    // 4-pixel '!', that is 5 steps.
                    slideLimits[i] = (textWidth - clipWidths[i]) / bangWidth;

                    // Centered text starts back by half the overflow.
                    if ((anchors[i] & Graphics.HCENTER) > 0) {
                        // Centered rows start shifted by half the overflow in 'W' widths and move
                        // twice as many steps.
                        slideShift[i] = -(slideLimits[i] != 0
                                ? slideLimits[i] * spriteFont.charWidth('W') >> 1
                                : spriteFont.charWidth('W') >> 1);
                        slideLimits[i] = (slideLimits[i] != 0) ? (slideLimits[i] << 1) : 1;
                    }

                    // Each step lasts 500 ms, so 5 steps give a 2500 ms limit.
                    slideLimits[i] = (slideLimits[i] == 0) ? 500 : (slideLimits[i] * 500);
                }

                // Every row starts at offset 0 moving right (-1 times the negative delta) with no
                // pause.
                slideDirs[i] = -1;
                slidePauses[i] = 0;
                slideOffsets[i] = 0;
            }
        } else {
            for (int i = 0; i < rowCount; i++) {
                // A row in its end pause counts the pause down; otherwise its offset moves by the
                // frame delta in its direction.
                if (slidePauses[i] > 0) {
                    slidePauses[i] -= GameController.frameDelta;
                } else {
                    slideOffsets[i] += slideDirs[i] * -GameController.frameDelta;
                }

                // At either end the offset is clamped, the direction reverses, and a 500 ms pause
                // starts.
                if (slideOffsets[i] > slideLimits[i]) {
                    slideOffsets[i] = slideLimits[i];
                    slideDirs[i] = 1;
                    slidePauses[i] = 500;
                } else if (slideOffsets[i] < 0) {
                    slideOffsets[i] = 0;
                    slideDirs[i] = -1;
                    slidePauses[i] = 500;
                }

                // At the 2500 ms limit, dX = 2500 * 4 / 500 = 20 pixels, exactly the overflow.
                final int dX = (slideOffsets[i] * bangWidth) / 500;
                // Centered rows clip around their x; others clip from it. The clip is one line
                // tall and the clip width wide.
                g.setClip(((anchors[i] & Graphics.HCENTER) > 0)
                        ? (positions[i << 1] - (clipWidths[i] >> 1)) : positions[i << 1],
                        positions[(i << 1) + 1],
                        clipWidths[i],
                        spriteFont.lineHeight);
                spriteFont.drawString(g, rows[i],
                        positions[i << 1] - dX - slideShift[i], positions[(i << 1) + 1], anchors[i]);
            }
        }
    }

    public static final int stringPixelWidth(String string) {
        if (useSpriteFont) {
            // Measures with the current font.
            return spriteFont.measure(string);
        }
        return measureText(string, 0, string.length());
    }

    public static final int measureText(String text, int start, int length) {
        if (useSpriteFont) {
            // Measures length characters from start in the current font.
            return spriteFont.measureRange(text, start, length);
        }
        return font.substringWidth(text, start, length);
    }

    public static final void drawClipped(Graphics g, Image image,
            int[][] bounds, int x, int y, int width,
            int height, int startX, int startY, int transform) {

        // The caller's clip is saved and restored, so drawing here does not change it.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // Clips to the shared bounds, origin and size, before drawing.
        g.setClip(bounds[0][0], bounds[0][1], bounds[1][0], bounds[1][1]);
        // startX and startY pick the source area; transform rotates or mirrors it.
        g.drawRegion(image, startX, startY,
                width, height,
                transform,
                x, y,
                Graphics.TOP | Graphics.LEFT);

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static final void tileImage(Graphics g, Image image, int destX, int destY, int width, int height,
            int offsetX, int offsetY) {

        // The caller's clip is saved, then the area is clipped so edge tiles are cut off.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        g.setClip(destX, destY, width, height);

        // Offsets shift the tile grid left and up, so partly visible tiles start before the area.
        for (int y = destY - offsetY;
                y < destY + height;
                y += image.getHeight()) {
            for (int x = destX - offsetX;
                    x < destX + width;
                    x += image.getWidth()) {
                g.drawImage(image, x, y, 0);
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static final void drawBar(Graphics g, Image leftCap, Image middle,
            Image rightCap, int x, int y, int width) {
        int middleX = x + leftCap.getWidth();
        int rightCapX = x + width - rightCap.getWidth();
        int middleWidth = middle.getWidth();

        // Middle tiles may run under the right cap, which is drawn last together with the left
        // cap.
        for (int tileX = middleX; tileX < rightCapX; tileX += middleWidth) {
            g.drawImage(middle, tileX, y, 0);
        }

        g.drawImage(leftCap, x, y, 0);
        g.drawImage(rightCap, rightCapX, y, 0);
    }

    public static final void drawOctagon(Graphics g, int x, int y,
            int width, int height, int cornerW, int cornerH) {
        // Eight lines cut cornerW by cornerH off each corner of the rectangle.
        int left = x;
        int leftInner = x + cornerW;
        int right = x + width;
        int rightInner = x + width - cornerW;
        int top = y;
        int topInner = y + cornerH;
        int bottom = y + height;
        int bottomInner = y + height - cornerH;

        // Top
        g.drawLine(leftInner, top, rightInner, top);

        // Top right diagonal
        g.drawLine(rightInner, top, right, topInner);

        // Right (down)
        g.drawLine(right, topInner, right, bottomInner);

        // Bottom right diagonal
        g.drawLine(right, bottomInner, rightInner, bottom);

        // Bottom
        g.drawLine(rightInner, bottom, leftInner, bottom);

        // Bottom left diagonal
        g.drawLine(leftInner, bottom, left, bottomInner);

        // Left (up)
        g.drawLine(left, bottomInner, left, topInner);

        // Top Left
        g.drawLine(left, topInner, leftInner, top);
    }

    public final void drawGameScreen(Graphics g) {
        try {
            g.setClip(0, 0, screenWidth, screenHeight);
            // Errors while drawing the scene are swallowed so paint still draws the softkeys.
            renderScene(g);
        } catch (Exception ex) {
        }
    }

    public static final void stopBattle() {
        // Clearing the stop request means a thread stopped by pauseApp is not restarted by
        // resumeGameThread.
        stopRequested = false;
        // Phase -1 marks that no game runs, which sends Back from the toggle screen to the main
        // menu.
        GameController.phase = -1;
        PlayerList.currentPhase = 15;

        // Menu mode; a running loop keeps going and handles menus from now on.
        gameState = 4;

        settingsOpen = false;

        System.gc();
    }

    public static final void decayPressOffset() {
        if (pressing) {
            // Shrinks 5 pixels per frame: an offset of 10 ends after two frames, clearing
            // pressing.
            pressOffset -= 5;

            if (pressOffset <= 0) {
                pressOffset = 0;
                pressing = false;
            }

            gameCanvas.repaint();
        }
    }

    public static final void stopGameThread() {
        // Clear key presses
        GameController.keysPressed = 0;
        // Held and released keys are cleared too, so nothing stays pressed after the stop.
        GameController.keysHeld = 0;
        GameController.keysReleased = 0;

        // Only a running thread sets the stop flag; with no thread the flag stays as it was.
        if (gameThread != null) {
            gameThread = null;
            stopRequested = true;
        }
    }

    public static final void resumeGameThread() {
        // Restarts only after a stop. On the progress screen the clock is reset first, so the
        // paused time does not arrive as one huge delta.
        if (stopRequested) {
            if (gameState == 6) {
                GameController.lastTime = System.currentTimeMillis();
            }
            stopRequested = false;
            startGameThread();
        }
        // Always cleared, so a wait loop held by pauseApp ends.
        pendingRedraw = false;
    }

    public static final void startGameThread() {
        // Replacing gameThread ends any older loop after its current pass, and the new thread
        // takes over.
        gameThread = null;
        gameThread = new Thread(gameCanvas);
        gameThread.start();
    }

    /**
     * Sets the default platform font; it runs once, on the first paint.
     */
    private void initFont(Graphics g) {
        // Default font.
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }
}
