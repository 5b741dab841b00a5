/*
 * Plays one sound at a time through MIDP media Players and drives the phone's vibrator. A resource
 * id packs a type in the high 16 bits (2 audio/midi, 9 audio/mpeg, 10 audio/x-wav) and an index in
 * the low 16. preload builds and caches Players by id, and play uses the cached one or builds a
 * new one for one play. currentPlayer marks the sound in progress: play and vibrate do nothing
 * while it is set, and playerUpdate or stop clears it.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener {
  private static Hashtable players;
  /**
   * The one listener registered on every Player made here.
   */
  private static SoundPlayer instance = new SoundPlayer();
  private static boolean soundEnabled = true;
  private static boolean vibrateEnabled = true;
  private static Player currentPlayer;
  private static Display display;

  private SoundPlayer() {
    instance = this;
  }

  public static final void setSoundEnabled(boolean enabled) {
    soundEnabled = enabled;
  }

  public static final void setVibrateEnabled(boolean enabled) {
    vibrateEnabled = enabled;
  }

  public static final void setDisplay(Display disp) {
    display = disp;
  }

  private static int lowWord(int value) {
    return value & 65535;
  }

  private static int highWord(int value) {
    return value >> 16;
  }

  public static final void preload(int resource) {
    // -1 means no sound, so nothing is cached.
    if (resource == -1) {
      return;
    }

    int index = lowWord(resource);
    int type = highWord(resource);
    Integer key = new Integer(resource);

    if (players == null) {
      players = new Hashtable();
    }

    if (players.get(key) == null) {
      Player player;

      if ((player = createPlayer(type, index)) != null) {
        ResourceCache.unload(type, index);
        players.put(key, player);
      }
    }
  }

  private static String mimeTypeFor(int resourceType) {
    switch (resourceType) {
    case 2:
      return "audio/midi";

    case 9:
      return "audio/mpeg";

    case 10:
      return "audio/x-wav";

    default:
      return "";
    }
  }

  private static Player createPlayer(int type, int index) {
    Player player = null;

    try {
      InputStream stream = ResourceCache.openStream(type, index);
      // Types other than 2, 9 and 10 pass an empty MIME type; any failure returns null.
      player = Manager.createPlayer(stream, mimeTypeFor(type));
      player.addPlayerListener(instance);
    } catch (Exception e) {
      player = null;
    }

    return player;
  }

  public static final void play(int resource, int loopCount) {
    if (!soundEnabled) {
      return;
    }

    if (resource == -1) {
      return;
    }

    if (currentPlayer != null) {
      return;
    }

    Player player = null;
    int index = lowWord(resource);
    int type = highWord(resource);
    Integer key = new Integer(resource);

    if (players != null) {
      player = (Player) players.get(key);
    }

    if (player == null) {
      player = createPlayer(type, index);
    }

    try {
      if (player != null) {
        // A loopCount of 0 keeps the Player's current loop count.
        if (loopCount != 0) {
          player.setLoopCount(loopCount);
        }

        // currentPlayer is set before start so that play and vibrate see the sound as busy, and
        // the catch resets it if prefetch or start throws.
        player.prefetch();
        currentPlayer = player;
        player.start();
      }
    } catch (Exception e) {
      currentPlayer = null;
    }
  }

  public final void playerUpdate(Player player, String event, Object eventData) {
    // Any of these end events frees the sound slot, whichever Player sent it; cached Players are
    // only deallocated, so they can play again.
    if (event == "stopped" || event == "stoppedAtTime" || event == "endOfMedia" || event == "error") {
      if (currentPlayer != null) {
        currentPlayer = null;
      }

      try {
        player.deallocate();
        // A player made for one play, not kept in players, is closed to release it.
        if (players == null || !players.contains(player)) {
          player.close();
        }
      } catch (Exception e) {
      }
    }
  }

  public static final void vibrate(int durationMs) {
    if (vibrateEnabled) {
      if (currentPlayer == null) {
        try {
          display.vibrate(durationMs);
        } catch (Exception e) {
          // Any vibrate failure, including a display never set through setDisplay, becomes an
          // unchecked RuntimeException.
          throw new RuntimeException();
        }
      }
    }
  }

  /**
   * Cached Players stay in players after stop, deallocated but reusable.
   */
  public static final void stop() {
    if (currentPlayer != null) {
      try {
        currentPlayer.stop();
        currentPlayer.deallocate();
      } catch (Exception e) {
      }

      currentPlayer = null;
    }
  }
}
