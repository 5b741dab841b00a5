/*
 * Helpers for decimal digit counting, powers of ten, flag decoding, integer interpolation, wrapped
 * text and bevelled boxes, used by the drawing code. All arithmetic is integer-only.
 * drawWrappedText changes the shared GameMIDlet sprite font and puts the previous font back before
 * returning.
 */
package unnamed;

import com.ixvovio.game.GameMIDlet;

import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil {
    // number of decimal digits after the first one
    public static final int countDigits(int value) {
        int count = 0;

        // Each division drops one digit until the quotient reaches zero, so 1234 gives 3 and any
        // value from -9 to 9 gives 0.
        while ((value /= 10) != 0) {
            ++count;
        }

        return count;
    }

    public static final int powerOfTen(int exponent) {
        int result;
        // An exponent of 0 or below leaves the result at 1.
        for (result = 1; exponent > 0; --exponent) {
            result *= 10;
        }

        return result;
    }

    /**
     * Lower bits are tested first, so the lowest set bit from 0x20 to 0x4000 wins: 0x60 gives 0
     * and 0x4000 alone gives 9. With none of those bits set the result is -1.
     */
    public static final int flagIndex(int flags) {
        if ((flags & 0x20) != 0) {
            return 0;
        } else if ((flags & 0x40) != 0) {
            return 1;
        } else if ((flags & 0x80) != 0) {
            return 2;
        } else if ((flags & 0x100) != 0) {
            return 3;
        } else if ((flags & 0x200) != 0) {
            return 4;
        } else if ((flags & 0x400) != 0) {
            return 5;
        } else if ((flags & 0x800) != 0) {
            return 6;
        } else if ((flags & 0x1000) != 0) {
            return 7;
        } else if ((flags & 0x2000) != 0) {
            return 8;
        } else {
            return (flags & 0x4000) != 0 ? 9 : -1;
        }
    }

    public static final int pingPong(int from, int to, int time, int period) {
        // This is a triangle wave, and period must be at least 2 or period / 2 is zero. With from
        // 0, to 10 and period 100, time 30 gives 6 on the rising half and time 80 gives 4 on the
        // falling half. A negative time gives a negative phase, which takes the rising branch.
        int phase = time % period;
        if (phase < period / 2) {
            return from + (to - from) * phase / (period / 2);
        } else {
            return to + (from - to) * (phase - period / 2) / (period / 2);
        }
    }

    // fraction is in 1/1024 units
    public static final int lerp(int from, int to, int fraction) {
        // With from 0 and to 100, a fraction of 256 gives 25 and 1024 gives 100.
        return from + (to - from) * fraction / 1024;
    }

    public static final void drawWrappedText(Graphics g, BitmapFont font,
                                             String text, int x, int y, int width, int height, int align) {
        BitmapFont previousFont = GameMIDlet.spriteFont;
        GameMIDlet.setSpriteFont(font);
        String[] lines = GameMIDlet.wrapText(text, width);
        int lineY = 0;
        // Bit 2 of align centres the block vertically and 0x20 puts it at the bottom. Otherwise it
        // starts at y.
        if ((align & 2) != 0) {
            // Centring uses lineHeight per line, but lines are spaced lineHeight + 1 apart, so
            // blocks of many lines sit slightly low.
            lineY = y + (height - lines.length * GameMIDlet.lineHeight) / 2;
        } else if ((align & 0x20) != 0) {
            lineY = y + height - lines.length * GameMIDlet.lineHeight;
        } else {
            lineY = y;
        }

        for (int i = 0; i != lines.length;
             ++i) {
            // Bit 1 centres each line in width and 8 right-aligns it. Otherwise lines start at x.
            if ((align & 1) != 0) {
                GameMIDlet.drawText(g, lines[i], x + (width - GameMIDlet.stringPixelWidth(lines[i])) / 2, lineY, 0, 0);
            } else if ((align & 8) != 0) {
                GameMIDlet.drawText(g, lines[i], x + width - GameMIDlet.stringPixelWidth(lines[i]), lineY, 0, 0);
            } else {
                GameMIDlet.drawText(g, lines[i], x, lineY, 0, 0);
            }
            lineY += GameMIDlet.lineHeight + 1;
        }

        // The previous font is restored because other drawing code reads the same shared font.
        GameMIDlet.setSpriteFont(previousFont);
    }

    public static final void drawBevel(Graphics g, int x, int y, int width,
                                       int height, int fillColor, int topColor, int bottomColor, int leftColor,
                                       int rightColor) {
        // The top and bottom rows span the full width, while the side columns cover only the inner
        // height. The four corner pixels therefore take the top and bottom colours. width and
        // height should be at least 2 so the inner sizes are not negative.
        g.setColor(topColor);
        g.fillRect(x, y, width, 1);
        g.setColor(leftColor);
        g.fillRect(x, y + 1, 1, height - 2);
        g.setColor(fillColor);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(rightColor);
        g.fillRect(x + width - 1, y + 1, 1, height - 2);
        g.setColor(bottomColor);
        g.fillRect(x, y + height - 1, width, 1);
    }
}
