/*
 * Draws small interface pieces: a two-pixel border line, a three-pixel-wide vertical scroll bar
 * with a bevelled thumb, and a labelled bar button with optional end markers. Each drawing call
 * has a matching getter or return value giving the height or width it used, so callers can advance
 * their layout.
 */
package unnamed;

import com.ixvovio.game.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar {
    /**
     * Draws a two-row border line; mainOnTop chooses which row gets the long main stroke and which
     * gets the lighter row with end pixels. Returns the rows used.
     */
    public static final int drawFrame(Graphics g, int left, int right, int y, boolean mainOnTop) {
        int mainRow, edgeRow;

        if (mainOnTop) {
            mainRow = 0;
            edgeRow = 1;
        } else {
            mainRow = 1;
            edgeRow = 0;
        }
        g.setColor(16691299);
        // The main row spans the full width; the other row gets a lighter pixel at each end and a
        // third colour between them.
        g.fillRect(left, y + mainRow, right - left, 1);
        g.setColor(16701825);
        g.fillRect(left, y + edgeRow, 1, 1);
        g.fillRect(right - 1, y + edgeRow, 1, 1);
        g.setColor(16643239);
        g.fillRect(left + 1, y + edgeRow, right - left - 2, 1);
        return 2;
    }

    public static final int getFrameHeight() {
        return 2;
    }


    public static final void drawScrollBar(Graphics g, int left, int top, int height, int total, int current, int end) {
        g.setColor(13487565);
        g.fillRect(left, top, 2, height);

        g.setColor(8487297);
        g.fillRect(left + 2, top, 1, height);

        // Thumb ends scale current and end by height/total, and its height is the difference of
        // the two scaled ends; e.g. height 100, total 50, current 10, end 20 give top+20 to
        // top+40. total must be nonzero.
        int filledTop = top + height * current / total;

        int filledHeight = top + height * end / total - filledTop;
        GraphicsUtil.drawBevel(g, left, filledTop, 3, filledHeight,
                131326, 8553723, 2765714, 8553723, 2765714);
    }

    public static final int getScrollBarWidth() {
        return 3;
    }

    /**
     * Returns the bar image's height so callers can advance their layout.
     */
    public static final int drawButton(Graphics g, int x, int y, int width, Image barImage, String textStr, boolean showLeft, boolean showRight) {
        int h = barImage.getHeight();

        GameMIDlet.drawBar(g, barImage, barImage, barImage, x, y, width);

        GameMIDlet.setSpriteFont(GameMIDlet.normalFont);
        GameMIDlet.drawText(g, textStr, x + width / 2, y + (h - GameMIDlet.lineHeight) / 2, 1, 16777215);

        if (showLeft) {
            // Anchor 6 is LEFT|VCENTER and 10 is RIGHT|VCENTER, so the markers sit centred on the
            // bar's left and right ends.
            g.drawImage(ResourceCache.getPackedImage(4), x, y + h / 2, 6);
        }
        if (showRight) {
            g.drawImage(ResourceCache.getPackedImage(5), x + width, y + h / 2, 10);
        }

        return h;
    }

    public static final int imageHeight(Image img) {
        return img.getHeight();
    }
}
