package unnamed;

import com.ixvovio.game.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image that bounces in, is revealed in widening slices, then is shown whole, all driven by
 * progress.
 */
public final class BattleScreen {
    public static Image image = null;

    public static int imageTop;

    public static int rightEdge;

    public static int progress;
    public static int limit;
    /**
     * addProgress ignores this many calls first.
     */
    public static int holdFrames = 0;

    public static final void initialize() {
        image = ResourceCache.getImage(2, 0);
        progress = 0;
        limit = 0;
        holdFrames = 2;
        imageTop = (GameMIDlet.screenHeight - image.getHeight()) >> 1;
        // Stored so that screenWidth - rightEdge is the centered left edge, (screenWidth - width) /
        // 2.
        rightEdge = (GameMIDlet.screenWidth + image.getWidth()) >> 1;
    }

    public static final void release() {
        image = null;
    }

    public static final void setLimit(int newLimit) {
        limit = newLimit;
    }

    public static final void addProgress(int amount) {
        if (holdFrames > 0) {
            holdFrames--;

            return;
        }
        progress += amount;
        // Progress never passes limit.
        if (progress > limit) {
            progress = limit;
        }
    }

    public static final void draw(Graphics g) {
        int w = image.getWidth();
        int h = image.getHeight();
        int dstX = GameMIDlet.screenWidth - rightEdge;
        int dstY = (GameMIDlet.screenHeight - h) >> 1;
        int clipX = 0;
        int clipY = 0;
        int clipW = 0;
        int clipH = 0;

        boolean clipNarrowed = false;
        if (progress > 2250) {
            // Anchor 20 is TOP | LEFT.
            g.drawImage(image, dstX, dstY, 20);
            if (progress < 2750) {
                for (int i = 0; i < h; i++) {
                    g.drawLine(dstX, dstY + i, dstX + w, dstY + i);
                }
            }
        } else if (progress > 1500) {
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipW = g.getClipWidth();
            clipH = g.getClipHeight();
            int clipWidth;
            if (progress > 2000) {
                clipWidth = 132;
            } else if (progress > 1750) {
                clipWidth = 78;
            } else {
                clipWidth = 59;
            }
            g.setClip(dstX, dstY, clipWidth, h);
            clipNarrowed = true;
            g.drawImage(image, dstX, dstY, 20);
        } else {
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipW = g.getClipWidth();
            clipH = g.getClipHeight();
            // Bounces along a parabola every 500 units while sliding in from the side.
            int t = progress % 500 - 250;
            // t runs from -250 to 249, so t * t / 62500 is 1 at the ends and 0 mid-cycle; the lift
            // is 0 at each 500 boundary and imageTop in between.
            int lift = imageTop - imageTop * (t * t) / 62500;
            // Slides from rightEdge right of the resting spot at 0 to the resting spot at 1500.
            int targetX = dstX + rightEdge * (1500 - progress) / 1500;
            int targetY = dstY - lift;
            g.setClip(targetX, targetY, 59, h);
            clipNarrowed = true;
            g.drawImage(image, targetX, targetY, 20);
        }
        // Restores the clip saved in the branches that narrowed it.
        if (clipNarrowed) g.setClip(clipX, clipY, clipW, clipH);
    }
}
