/*
 * A canvas that hands its work to GameMIDlet: run calls tick, paint draws through the MIDlet (into
 * its off-screen image when double buffering is on), visibility changes suspend and resume the
 * app, and commands go to the MIDlet's soft-key handling. Key input is debounced, and each
 * accepted press reaches the MIDlet as a press followed at once by a release.
 */
package unnamed;

import com.ixvovio.game.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
  private GameMIDlet midlet;
  /**
   * While true, key events are dropped; keyPressed clears it once lockUntil, where -1 means no end
   * time, has passed.
   */
  private static boolean inputLocked = false;
  /**
   * 0 is idle, 1 and 2 cover a press, and 3 covers its release. keyReleased acts only at 2, so the
   * platform's own release, which arrives at 0, is ignored.
   */
  private static int keyState = 0;
  private static long lockUntil = -1L;
  private static long lastKeyTime = -1L;

  public GameCanvas(GameMIDlet midlet) {
    this.midlet = midlet;
  }

  public final void run() {
    this.midlet.tick();
  }

  public final void paint(Graphics g) {
    Graphics screen;
    if (GameMIDlet.doubleBuffered) {
      screen = g;
      g = GameMIDlet.doubleBufferGraphics;
      g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
    } else {
      screen = null;
    }

    this.midlet.paint(g);

    if (GameMIDlet.doubleBuffered) {
      // Copies the finished off-screen frame to the real screen in one draw.
      screen.drawImage(GameMIDlet.doubleBufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
  }

  public final void hideNotify() {
    this.midlet.suspendApp();
  }

  public final void showNotify() {
    this.midlet.resumeApp();
  }

  public final void keyPressed(int keyCode) {
    if (lockUntil > -1L) {
      if (System.currentTimeMillis() >= lockUntil) {
        lockUntil = -1L;
        inputLocked = false;
      }
    }

    if (inputLocked) {
      return;
    }

    // Ignore presses that come within 500 ms of the last handled release
    if (keyState == 0) {
      if (System.currentTimeMillis() - lastKeyTime > 500L) {
        keyState = 1;
        this.midlet.handleKeyPress(keyCode);
        keyState += 1;
        keyReleased(keyCode);
      }
    }
  }

  public final void keyReleased(int keyCode) {
    if (inputLocked) {
      return;
    }

    if (keyState == 2) {
      keyState = 3;
      this.midlet.handleKeyRelease(keyCode);
      keyState = 0;
      lastKeyTime = System.currentTimeMillis();
    }
  }

  public final void addCommand(Command cmd) {
    GameMIDlet.setSoftCommand(cmd);
  }

  public final void removeCommand(Command cmd) {
    GameMIDlet.clearSoftCommand(cmd);
  }

  public final void sizeChanged(int w, int h) {
    this.midlet.onSizeChanged(w, h);
  }
}
