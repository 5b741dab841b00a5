package com.ixvovio.game;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Test helper: runs the real MIDlet in MicroEmulator's headless host, in this JVM's class loader,
 * and presses keys on its canvas as a user would.
 */
final class Phone {
    /**
     * Raw soft-key codes, passed straight to keyPressed; other keys go through getKeyCode.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    /**
     * Time of the last press; press spaces keys from it.
     */
    private static long lastPress;

    private Phone() {
    }

    /** Starts the MIDlet with the JAD lines given (beside this host's NO_HIDE_NOTIFY) and waits for the sound prompt. */
    static void start(String... jadLines) throws Exception {
        start(new String[0], jadLines);
    }

    static void start(String[] hostArgs, String... jadLines) throws Exception {
        File jad = File.createTempFile("test", ".jad");
        jad.deleteOnExit();
        // MIDlet-Version and NO_HIDE_NOTIFY are always written; the caller's lines follow, one per
        // line.
        StringBuffer text = new StringBuffer("MIDlet-Version: 1.0.0\nNO_HIDE_NOTIFY: true\n");
        for (int i = 0; i < jadLines.length; i++) {
            text.append(jadLines[i]).append('\n');
        }
        FileOutputStream out = new FileOutputStream(jad);
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
        // Host arguments go first, then the fixed options; the MIDlet class name comes last.
        String[] args = new String[hostArgs.length + 4];
        System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
        // Uses the system class loader, so the static fields these tests read are the MIDlet's
        // own.
        args[hostArgs.length] = "--usesystemclassloader";
        args[hostArgs.length + 1] = "--propertiesjad";
        args[hostArgs.length + 2] = jad.getPath();
        args[hostArgs.length + 3] = GameMIDlet.class.getName();
        Headless.main(args);
        // Returns only when screen 16 and game state 4 hold together.
        waitFor("the sound prompt", new Condition() {
            public boolean holds() {
                return GameMIDlet.screenState == 16 && GameMIDlet.gameState == 4;
            }
        });
    }

    /** Answers the sound prompt (yes: sound on), skips the intro and waits for the main menu. */
    static void toMainMenu(boolean sound) throws Exception {
        // SOFT_LEFT answers Yes, SOFT_RIGHT answers No.
        press(sound ? SOFT_LEFT : SOFT_RIGHT);
        waitFor("the intro", new Condition() {
            public boolean holds() {
                return GameMIDlet.gameState == 6;
            }
        });
        // FIRE skips the intro.
        action(Canvas.FIRE);
        waitForScreen(2);
    }

    static void waitForScreen(final int screen) throws Exception {
        waitFor("screen " + screen, new Condition() {
            public boolean holds() {
                // The screen number alone is not enough; game states 1 and 2 must also have
                // passed.
                return GameMIDlet.screenState == screen && GameMIDlet.gameState != 1 && GameMIDlet.gameState != 2;
            }
        });
    }

    /** Presses and releases a key; the canvas ignores a press within 500 ms of the last one. */
    static void press(int keyCode) throws InterruptedException {
        // 520 ms keeps 20 ms clear of the canvas's 500 ms gap. For example, a last press at 1000
        // and a current time of 1300 give a 220 ms sleep.
        long wait = lastPress + 520 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        GameMIDlet.gameCanvas.keyPressed(keyCode);
        lastPress = System.currentTimeMillis();
        // Gives the canvas time to act on the key before the caller reads state.
        Thread.sleep(150);
    }

    static void action(int gameAction) throws InterruptedException {
        press(GameMIDlet.gameCanvas.getKeyCode(gameAction));
    }

    /** Moves the rolling list to the item with this text and selects it. */
    static void choose(String item) throws Exception {
        // At most 16 steps down; an item that is still not reached fails below.
        for (int i = 0; i < 16 && !item.equals(GameMIDlet.instance.currentOptionText()); i++) {
            action(Canvas.DOWN);
        }
        if (!item.equals(GameMIDlet.instance.currentOptionText())) {
            throw new AssertionError("no menu item " + item);
        }
        // SOFT_LEFT selects the item.
        press(SOFT_LEFT);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // 20 s limit, polled every 20 ms; the failure message reports the screen and game state
        // reached.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen " + GameMIDlet.screenState
                        + ", game state " + GameMIDlet.gameState + ")");
            }
            Thread.sleep(20);
        }
    }

    static void stop() {
        // Does nothing if no MIDlet instance was created.
        if (GameMIDlet.instance != null) {
            GameMIDlet.instance.destroyApp(true);
        }
    }
}
