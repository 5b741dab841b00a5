/*
 * Shows a scrolling text screen with 8 categories; category i takes its body from text 105 + 2i +
 * 1 and its header from text 105 + 2i. open must run before handleKey or paint, because it sets up
 * the layout, the wrapped lines and the header. handleKey either changes category or scrolls by a
 * page, and marks the screen dirty; paint redraws only while dirty and then clears the flag.
 */
package unnamed;

import com.ixvovio.game.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreScreen {
    public static boolean initialized = false;
    public static String[] lines;
    public static String header;
    public static int scrollOffset;
    public static int visibleRows;
    public static int categoryIndex;
    public static int categoryCount;
    public static int wrapWidth;
    public static boolean dirty;

    public static final void initLayout() {
        categoryCount = 8;
        // The wrap width leaves a 3-pixel margin on each side, room for the scroll bar, and one
        // more pixel.
        wrapWidth = GameMIDlet.screenWidth - 6 - ProgressBar.getScrollBarWidth() - 1;
    }

    public static final void open() {
        if (!initialized) {
            initLayout();
            initialized = true;
        }
        categoryIndex = 0;
        scrollOffset = 0;
        Image titleImg = ResourceCache.getPackedImage(98);
        GameMIDlet.setSpriteFont(GameMIDlet.normalFont);
        int y = 3 + ProgressBar.getFrameHeight() + ProgressBar.imageHeight(titleImg);
        // Rows are whatever fits between the title and the footer frame. For example, footerTop
        // 300, frame 10, y 40 and lineHeight 20 give (300 - 10 - 40) / 20 = 12.
        visibleRows = (GameMIDlet.footerTop - ProgressBar.getFrameHeight() - y) / GameMIDlet.lineHeight;
        lines = GameMIDlet.wrapText(Strings.getText(105 + categoryIndex * 2 + 1), wrapWidth);
        header = new StringBuffer().append(Strings.getText(64)).append(" - ").append(Strings.getText(105 + categoryIndex * 2)).toString();
        dirty = true;
    }

    public static final void handleKey(int elapsedMs) {
        // Bits 4 and 8 move to the previous or next category, clamped to 0 and categoryCount - 1,
        // and scrolling restarts at the top.
        if ((GameController.keysPressed & 4) != 0) {
            int newCategory = Math.max(categoryIndex - 1, 0);
            if (newCategory != categoryIndex) {
                categoryIndex = newCategory;
                scrollOffset = 0;
                lines = GameMIDlet.wrapText(Strings.getText(105 + categoryIndex * 2 + 1), wrapWidth);
                header = new StringBuffer().append(Strings.getText(64)).append(" - ").append(Strings.getText(105 + categoryIndex * 2)).toString();
                dirty = true;
                return;
            }
        } else if ((GameController.keysPressed & 8) != 0) {
            int newCategory = Math.min(categoryIndex + 1, categoryCount - 1);
            if (newCategory != categoryIndex) {
                categoryIndex = newCategory;
                scrollOffset = 0;
                lines = GameMIDlet.wrapText(Strings.getText(105 + categoryIndex * 2 + 1), wrapWidth);
                header = new StringBuffer().append(Strings.getText(64)).append(" - ").append(Strings.getText(105 + categoryIndex * 2)).toString();
                dirty = true;
                return;
            }
        } else if ((GameController.keysPressed & 2) != 0) {
            // Paging keeps one row of overlap and is clamped so the last page stays full. For
            // example, with 30 lines and 12 rows, offset 0 goes to 11, and then to min(22, 18) =
            // 18.
            int newScroll = Math.max(0, Math.min(scrollOffset + (visibleRows - 1), lines.length - visibleRows));
            if (newScroll != scrollOffset) {
                scrollOffset = newScroll;
                dirty = true;
                return;
            }
        } else if ((GameController.keysPressed & 1) != 0) {
            int newScroll = Math.max(scrollOffset - (visibleRows - 1), 0);
            if (newScroll != scrollOffset) {
                scrollOffset = newScroll;
                dirty = true;
                return;
            }
        } else if ((GameController.keysPressed & 0x20000) != 0) {
            GameMIDlet.instance.commandAction(GameMIDlet.backCommand, GameMIDlet.gameCanvas);
        }
    }

    public static final void paint(Graphics g) {
        // Nothing is drawn unless something marked the screen dirty.
        if (!dirty) {
            return;
        }
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        Image bgImage = ResourceCache.getPackedImage(8);
        int bgX = (GameMIDlet.screenWidth - bgImage.getWidth()) >> 1;
        g.setColor(0x000055);
        g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        if (bgImage != null) {
            g.drawImage(bgImage, bgX, 0, 20);
        }
        int curY = 3;
        int rightEdge = GameMIDlet.screenWidth - 3;
        GameMIDlet.setSpriteFont(GameMIDlet.normalFont);
        int leftX = 3;
        curY += ProgressBar.drawFrame(g, leftX, rightEdge, curY, true);
        curY += ProgressBar.drawButton(g, leftX, curY, rightEdge - leftX, ResourceCache.getPackedImage(98), header, categoryIndex > 0, categoryIndex < categoryCount - 1);
        int contentStartY = curY;
        int idx = scrollOffset;
        while (idx < scrollOffset + visibleRows && idx < lines.length) {
            GameMIDlet.drawText(g, lines[idx], leftX, curY, 0, 0xFFFFFF);
            curY += GameMIDlet.lineHeight;
            idx++;
        }
        // The scroll bar is drawn only when the lines overflow the visible rows.
        if (lines.length > visibleRows) {
            ProgressBar.drawScrollBar(g, rightEdge - ProgressBar.getScrollBarWidth(), contentStartY, curY - contentStartY, lines.length, scrollOffset, scrollOffset + visibleRows);
        }
        ProgressBar.drawFrame(g, leftX, rightEdge, GameMIDlet.footerTop - ProgressBar.getFrameHeight(), false);
        dirty = false;
    }

    public static final void markDirty() {
        dirty = true;
    }
}
