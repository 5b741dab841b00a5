package unnamed;

import com.ixvovio.game.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static-only menu screen listing ten labelled rows, each with five card icons; paint only redraws
 * after something sets dirty.
 */
public final class MenuScreen {
    public static boolean initialized = false;
    public static String[] menuItems;
    public static int[][] itemCodes;
    public static int scrollIndex;
    public static int visibleRows;
    public static boolean dirty;

    /**
     * Fills the label and card tables; labels[i] pairs with itemCodes[i], so both must keep ten
     * entries in the same order.
     */
    public static final void initMenu() {
        String[] labels = new String[10];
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
        menuItems = labels;

        // Every row holds exactly five card codes; drawRow draws as many icons as a row has, so a
        // longer row runs further right.
        int[][] codes = new int[10][5];
        int[] row0 = codes[0];
        row0[0] = Cards.cardIndex(12, 3);
        row0[1] = Cards.cardIndex(11, 3);
        row0[2] = Cards.cardIndex(10, 3);
        row0[3] = Cards.cardIndex(9, 3);
        row0[4] = Cards.cardIndex(8, 3);

        int[] row1 = codes[1];
        row1[0] = Cards.cardIndex(4, 3);
        row1[1] = Cards.cardIndex(3, 3);
        row1[2] = Cards.cardIndex(2, 3);
        row1[3] = Cards.cardIndex(1, 3);
        row1[4] = Cards.cardIndex(0, 3);

        int[] row2 = codes[2];
        row2[0] = Cards.cardIndex(7, 1);
        row2[1] = Cards.cardIndex(7, 0);
        row2[2] = Cards.cardIndex(7, 3);
        row2[3] = Cards.cardIndex(7, 2);
        row2[4] = Cards.cardIndex(2, 2);

        int[] row3 = codes[3];
        row3[0] = Cards.cardIndex(9, 2);
        row3[1] = Cards.cardIndex(9, 0);
        row3[2] = Cards.cardIndex(9, 1);
        row3[3] = Cards.cardIndex(3, 1);
        row3[4] = Cards.cardIndex(3, 3);

        int[] row4 = codes[4];
        row4[0] = Cards.cardIndex(10, 0);
        row4[1] = Cards.cardIndex(9, 0);
        row4[2] = Cards.cardIndex(7, 0);
        row4[3] = Cards.cardIndex(6, 0);
        row4[4] = Cards.cardIndex(3, 0);

        int[] row5 = codes[5];
        row5[0] = Cards.cardIndex(7, 1);
        row5[1] = Cards.cardIndex(6, 2);
        row5[2] = Cards.cardIndex(5, 0);
        row5[3] = Cards.cardIndex(4, 0);
        row5[4] = Cards.cardIndex(3, 3);

        int[] row6 = codes[6];
        row6[0] = Cards.cardIndex(3, 2);
        row6[1] = Cards.cardIndex(3, 1);
        row6[2] = Cards.cardIndex(3, 0);
        row6[3] = Cards.cardIndex(12, 3);
        row6[4] = Cards.cardIndex(8, 1);

        int[] row7 = codes[7];
        row7[0] = Cards.cardIndex(12, 0);
        row7[1] = Cards.cardIndex(12, 2);
        row7[2] = Cards.cardIndex(6, 1);
        row7[3] = Cards.cardIndex(6, 2);
        row7[4] = Cards.cardIndex(11, 3);

        int[] row8 = codes[8];
        row8[0] = Cards.cardIndex(8, 3);
        row8[1] = Cards.cardIndex(8, 2);
        row8[2] = Cards.cardIndex(9, 1);
        row8[3] = Cards.cardIndex(5, 1);
        row8[4] = Cards.cardIndex(2, 3);

        int[] row9 = codes[9];
        row9[0] = Cards.cardIndex(11, 1);
        row9[1] = Cards.cardIndex(8, 1);
        row9[2] = Cards.cardIndex(5, 0);
        row9[3] = Cards.cardIndex(1, 3);
        row9[4] = Cards.cardIndex(0, 2);
        itemCodes = codes;
    }

    /**
     * Builds the tables once, then resets scrolling and works out how many rows fit below the
     * header and title bar.
     */
    public static final void initLayout() {
        if (!initialized) {
            initMenu();
            initialized = true;
        }
        scrollIndex = 0;
        // Mirrors paint: a 3 px top margin, the header, and the height of packed image 98 used for
        // the title bar.
        int y = 3 + ProgressBar.getBorderWidth()
                + ProgressBar.imageHeight(ResourceCache.getPackedImage(98));
        int h = GameMIDlet.rowY - ProgressBar.getBorderWidth() - y;
        // Integer division drops a partly visible row. With h = 100 and a row height of 21,
        // visibleRows is 4.
        visibleRows = h / getRowHeight();
        dirty = true;
    }

    /**
     * Paging keeps one row of overlap: each page moves visibleRows - 1 rows, so the last row shown
     * stays on screen.
     */
    public static final void handleInput(int key) {
        int target;
        if ((GameController.keyValue & 2) != 0) {
            // Clamped so the final page ends on the last item, and at 0 when every item fits.
            // With 10 items and 4 visible rows, scrollIndex never passes 6.
            target = Math.min(scrollIndex + (visibleRows - 1),
                    Math.max(menuItems.length - visibleRows, 0));
            // Returns only when the position moved; at either end nothing changes and no redraw is
            // requested.
            if (target != scrollIndex) {
                scrollIndex = target;
                dirty = true;
                return;
            }
        } else if ((GameController.keyValue & 1) != 0) {
            target = Math.max(scrollIndex - (visibleRows - 1), 0);
            if (target != scrollIndex) {
                scrollIndex = target;
                dirty = true;
                return;
            }
        } else if ((GameController.keyValue & 0x20000) != 0) {
            GameMIDlet.instance.commandAction(GameMIDlet.selectCommand,
                    GameMIDlet.gameCanvas);
        }
    }

    /**
     * Draws nothing unless dirty is set, and clears it once the whole screen has been drawn.
     */
    public static final void paint(Graphics g) {
        Image image;
        if (!dirty) {
            return;
        }
        // Resets the clip to the full screen before drawing the background.
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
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
        int y = 3 + ProgressBar.drawFrame(g, 3, right, 3, true);
        y += ProgressBar.drawButton(g, 3, y, right - 3,
                image, Strings.getText(62), false, false);

        int rowRight = right;
        // The scrollbar sits in a strip of arrow width at the right edge, so rows get narrower
        // only when there are more items than rows.
        if (visibleRows < menuItems.length) {
            rowRight = right - ProgressBar.getBarWidth();
        }

        int listTop = y;
        int row = scrollIndex;

        // Stops at the end of the list as well as at the window size.
        while (row < scrollIndex + visibleRows && row < menuItems.length) {
            // Row numbers start at 1; drawRow returns the height it drew, so y moves down row by
            // row.
            y += drawRow(g, 3, y, rowRight - 3, row + 1, menuItems[row], itemCodes[row]);
            ++row;
        }

        if (visibleRows < menuItems.length) {
            // Passes the list height actually drawn plus the visible range [scrollIndex,
            // scrollIndex + visibleRows).
            ProgressBar.drawBar(g, right - ProgressBar.getBarWidth(), listTop,
                    y - listTop, menuItems.length, scrollIndex,
                    scrollIndex + visibleRows);
        }

        ProgressBar.drawFrame(g, 3, right, y, false);
        dirty = false;
    }

    public static final void markDirty() {
        dirty = true;
    }

    /**
     * Draws one two-line row: a 33 px number column and the label area, with opposite bar images
     * on each line so they alternate, plus a 1 px white line on top. Returns the row height.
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
        GameMIDlet.setSpriteFont(GameMIDlet.playerSprite);
        GameMIDlet.drawText(g, Integer.toString(number), x + 16, y + (barHeight - GameMIDlet.lineHeight) / 2,
                17, 0xFFFFFF);
        GameMIDlet.drawText(g, label, x + 33 + (width - 33) / 2, y + 1,
                17, 0xFFFFFF);

        // card icons sit on the bottom edge of the second line
        int codeX = x + 33;
        int codeY = bottom - GameMIDlet.slotHeight;
        for (int i = 0; i != codes.length; ++i) {
            GameMIDlet.drawSlotIcon(g, codeX, codeY, codes[i], true, 0);
            codeX += GameMIDlet.slotWidth + 2;
        }

        // Equals getRowHeight(): 1 + 2 * barHeight.
        return bottom - y;
    }

    /**
     * Must match what drawRow returns, or initLayout will count the wrong number of rows.
     */
    public static final int getRowHeight() {
        Image bar = ResourceCache.getPackedImage(98);
        int barHeight = bar.getHeight();
        return 1 + barHeight + barHeight;
    }
}
