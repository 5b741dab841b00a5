/*
 * Shows a scrollable list of ten hand names, each with a row of five card icons, below a header
 * button and inside a frame. initLayout fills the tables once and measures how many rows fit, so
 * it must run before handleInput or paint. handleInput pages through the list by changing
 * scrollIndex and sets dirty. paint redraws only while dirty is set, then clears it. drawRow and
 * getRowHeight must agree on row height, because initLayout divides the free space by getRowHeight
 * while paint advances by what drawRow returns.
 */
package unnamed;

import com.ixvovio.game.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    /**
     * Guards initMenu so the label and card tables are built only once across layouts.
     */
    public static boolean initialized = false;
    /**
     * Parallel to itemCodes: row i shows handNames[i] beside the icons in itemCodes[i].
     */
    public static String[] handNames;
    public static int[][] itemCodes;
    /**
     * First visible row. It stays between 0 and handNames.length - visibleRows when the list is
     * longer than the screen.
     */
    public static int scrollIndex;
    public static int visibleRows;
    /**
     * Set whenever the screen must be repainted. paint clears it after drawing.
     */
    public static boolean dirty;

    public static final void initMenu() {
        String[] labels = new String[10];
        // Each label joins text ids with single spaces, so a label's words come from several
        // shared strings.
        labels[0] = Strings.getText(170) + " " + Strings.getText(167);
        labels[1] = Strings.getText(166) + " " + Strings.getText(167);
        labels[2] = Strings.getText(176) + " " + Strings.getText(171) + " " + Strings.getText(172);
        labels[3] = Strings.getText(168);
        labels[4] = Strings.getText(167);
        labels[5] = Strings.getText(166);
        labels[6] = Strings.getText(175) + " " + Strings.getText(171) + " " + Strings.getText(172);
        labels[7] = Strings.getText(164);
        labels[8] = Strings.getText(163);
        labels[9] = Strings.getText(173) + " " + Strings.getText(162);
        handNames = labels;

        // Ten rows of five values, filled from Cards.cardIndex in the same order as labels.
        int[][] codes = new int[10][5];
        int[] royalFlush = codes[0];
        royalFlush[0] = Cards.cardIndex(12, 3);
        royalFlush[1] = Cards.cardIndex(11, 3);
        royalFlush[2] = Cards.cardIndex(10, 3);
        royalFlush[3] = Cards.cardIndex(9, 3);
        royalFlush[4] = Cards.cardIndex(8, 3);

        int[] straightFlush = codes[1];
        straightFlush[0] = Cards.cardIndex(4, 3);
        straightFlush[1] = Cards.cardIndex(3, 3);
        straightFlush[2] = Cards.cardIndex(2, 3);
        straightFlush[3] = Cards.cardIndex(1, 3);
        straightFlush[4] = Cards.cardIndex(0, 3);

        int[] fourOfAKind = codes[2];
        fourOfAKind[0] = Cards.cardIndex(7, 1);
        fourOfAKind[1] = Cards.cardIndex(7, 0);
        fourOfAKind[2] = Cards.cardIndex(7, 3);
        fourOfAKind[3] = Cards.cardIndex(7, 2);
        fourOfAKind[4] = Cards.cardIndex(2, 2);

        int[] fullHouse = codes[3];
        fullHouse[0] = Cards.cardIndex(9, 2);
        fullHouse[1] = Cards.cardIndex(9, 0);
        fullHouse[2] = Cards.cardIndex(9, 1);
        fullHouse[3] = Cards.cardIndex(3, 1);
        fullHouse[4] = Cards.cardIndex(3, 3);

        int[] flush = codes[4];
        flush[0] = Cards.cardIndex(10, 0);
        flush[1] = Cards.cardIndex(9, 0);
        flush[2] = Cards.cardIndex(7, 0);
        flush[3] = Cards.cardIndex(6, 0);
        flush[4] = Cards.cardIndex(3, 0);

        int[] straight = codes[5];
        straight[0] = Cards.cardIndex(7, 1);
        straight[1] = Cards.cardIndex(6, 2);
        straight[2] = Cards.cardIndex(5, 0);
        straight[3] = Cards.cardIndex(4, 0);
        straight[4] = Cards.cardIndex(3, 3);

        int[] threeOfAKind = codes[6];
        threeOfAKind[0] = Cards.cardIndex(3, 2);
        threeOfAKind[1] = Cards.cardIndex(3, 1);
        threeOfAKind[2] = Cards.cardIndex(3, 0);
        threeOfAKind[3] = Cards.cardIndex(12, 3);
        threeOfAKind[4] = Cards.cardIndex(8, 1);

        int[] twoPair = codes[7];
        twoPair[0] = Cards.cardIndex(12, 0);
        twoPair[1] = Cards.cardIndex(12, 2);
        twoPair[2] = Cards.cardIndex(6, 1);
        twoPair[3] = Cards.cardIndex(6, 2);
        twoPair[4] = Cards.cardIndex(11, 3);

        int[] pair = codes[8];
        pair[0] = Cards.cardIndex(8, 3);
        pair[1] = Cards.cardIndex(8, 2);
        pair[2] = Cards.cardIndex(9, 1);
        pair[3] = Cards.cardIndex(5, 1);
        pair[4] = Cards.cardIndex(2, 3);

        int[] kingHigh = codes[9];
        kingHigh[0] = Cards.cardIndex(11, 1);
        kingHigh[1] = Cards.cardIndex(8, 1);
        kingHigh[2] = Cards.cardIndex(5, 0);
        kingHigh[3] = Cards.cardIndex(1, 3);
        kingHigh[4] = Cards.cardIndex(0, 2);
        itemCodes = codes;
    }

    public static final void initLayout() {
        if (!initialized) {
            initMenu();
            initialized = true;
        }
        // Every layout starts the list back at its first row.
        scrollIndex = 0;
        // The top of the list is the 3-pixel margin plus the frame height plus the header image
        // height, matching what paint draws above the rows.
        int y = 3 + ProgressBar.getFrameHeight()
                + ProgressBar.imageHeight(ResourceCache.getPackedImage(98));
        int h = GameMIDlet.footerTop - ProgressBar.getFrameHeight() - y;
        // Integer division drops any partial row, so only whole rows are drawn.
        visibleRows = h / getRowHeight();
        dirty = true;
    }

    public static final void handleInput(int elapsedMs) {
        int target;
        if ((GameController.keysPressed & 2) != 0) {
            // Clamped so the final page ends on the last item, and at 0 when every item fits.
            // With 10 items and 4 visible rows, scrollIndex never passes 6.
            target = Math.min(scrollIndex + (visibleRows - 1),
                    Math.max(handNames.length - visibleRows, 0));
            if (target != scrollIndex) {
                scrollIndex = target;
                dirty = true;
                return;
            }
        } else if ((GameController.keysPressed & 1) != 0) {
            // Paging overlaps by one row. With 4 visible rows, a scrollIndex of 6 goes to 3 and
            // then to 0, where it stops.
            target = Math.max(scrollIndex - (visibleRows - 1), 0);
            if (target != scrollIndex) {
                scrollIndex = target;
                dirty = true;
                return;
            }
        } else if ((GameController.keysPressed & 0x20000) != 0) {
            // The select key is passed to the MIDlet as its select command on the game canvas.
            GameMIDlet.instance.commandAction(GameMIDlet.selectCommand,
                    GameMIDlet.gameCanvas);
        }
    }

    public static final void paint(Graphics g) {
        Image image;
        // Nothing is drawn while clean, so the previous frame stays on screen.
        if (!dirty) {
            return;
        }
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        // The background is drawn bottom-aligned. Without the image, the screen is filled with the
        // same colour used above a short background.
        image = ResourceCache.getPackedImage(8);
        if (image != null) {
            int imageHeight = image.getHeight();
            int top = 0;
            if (imageHeight < GameMIDlet.screenHeight) {
                // fill the strip above the bottom-aligned background
                top = GameMIDlet.screenHeight - imageHeight;
                g.setColor(85);
                g.fillRect(0, 0, GameMIDlet.screenWidth, top);
            }
            g.drawImage(image, 0, top, 0);
        } else {
            g.setColor(85);
            g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        }

        int right = GameMIDlet.screenWidth - 3;
        image = ResourceCache.getPackedImage(98);
        // drawFrame and drawButton return the heights they used, so y accumulates down the header.
        int y = 3 + ProgressBar.drawFrame(g, 3, right, 3, true);
        y += ProgressBar.drawButton(g, 3, y, right - 3,
                image, Strings.getText(62), false, false);

        int rowRight = right;
        // The scrollbar takes a getScrollBarWidth() strip at the right edge, so rows get narrower
        // only when there are more items than rows.
        if (visibleRows < handNames.length) {
            rowRight = right - ProgressBar.getScrollBarWidth();
        }

        int listTop = y;
        // The loop stops after visibleRows rows or at the last item, whichever comes first. Rows
        // are numbered from 1 on screen.
        int row = scrollIndex;

        while (row < scrollIndex + visibleRows && row < handNames.length) {
            y += drawRow(g, 3, y, rowRight - 3, row + 1, handNames[row], itemCodes[row]);
            ++row;
        }

        if (visibleRows < handNames.length) {
            // The scrollbar gets the drawn list height, the item total and the visible range from
            // scrollIndex to scrollIndex + visibleRows, exclusive.
            ProgressBar.drawScrollBar(g, right - ProgressBar.getScrollBarWidth(), listTop,
                    y - listTop, handNames.length, scrollIndex,
                    scrollIndex + visibleRows);
        }

        // Closes the frame below the last drawn row.
        ProgressBar.drawFrame(g, 3, right, y, false);
        dirty = false;
    }

    public static final void markDirty() {
        dirty = true;
    }

    /**
     * Draws two bands, each one bar image tall, under a 1-pixel white line. A 33-pixel column on
     * the left holds the row number. In the first band the small image fills the number column and
     * the large image fills the rest. The second band swaps them. Returns the height used, 1 + 2 *
     * barHeight, which equals getRowHeight.
     */
    public static final int drawRow(Graphics g, int x, int y, int width,
                                    int number, String label, int[] codes) {
        Image bar = ResourceCache.getPackedImage(98);
        Image barSmall = ResourceCache.getPackedImage(99);
        int barHeight = bar.getHeight();
        int firstLine = y + 1;
        int secondLine = y + 1 + barHeight;
        int bottom = y + 1 + barHeight + barHeight;
        GameMIDlet.drawBar(g, barSmall, barSmall, barSmall, x,
                firstLine, 33);
        GameMIDlet.drawBar(g, bar, bar, bar, x + 33,
                firstLine, width - 33);
        GameMIDlet.drawBar(g, bar, bar, bar, x,
                secondLine, 33);
        GameMIDlet.drawBar(g, barSmall, barSmall, barSmall, x + 33,
                secondLine, width - 33);
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, 1);
        GameMIDlet.setSpriteFont(GameMIDlet.normalFont);
        // The number is centred in the 33-pixel column and vertically within the first band's
        // height, measured from y.
        GameMIDlet.drawText(g, Integer.toString(number), x + 16, y + (barHeight - GameMIDlet.lineHeight) / 2,
                17, 0xFFFFFF);
        // The label is centred over the area right of the number column, 1 pixel below the white
        // line.
        GameMIDlet.drawText(g, label, x + 33 + (width - 33) / 2, y + 1,
                17, 0xFFFFFF);

        // card icons sit on the bottom edge of the second line
        int codeX = x + 33;
        int codeY = bottom - GameMIDlet.slotHeight;
        // Each icon is placed slotWidth + 2 pixels after the previous one, so five icons need
        // about 5 * (slotWidth + 2) pixels of width.
        for (int i = 0; i != codes.length; ++i) {
            GameMIDlet.drawSlotIcon(g, codeX, codeY, codes[i], true, 0);
            codeX += GameMIDlet.slotWidth + 2;
        }

        return bottom - y;
    }

    /**
     * Must stay in step with drawRow, which returns the same 1 + 2 * barHeight.
     */
    public static final int getRowHeight() {
        Image bar = ResourceCache.getPackedImage(98);
        int barHeight = bar.getHeight();
        return 1 + barHeight + barHeight;
    }
}
