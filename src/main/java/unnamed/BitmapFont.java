/*
 * Draws text from a glyph sheet image. load reads the spacing values, the character list, and each
 * glyph's advance and source position in image from a binary stream, and measure, charWidth and
 * drawString turn characters into glyph indexes through glyphIndex. Lower-case letters are drawn
 * with upper-case glyphs: accented letters go through accentMap and lookupAccent, and other
 * letters through Character.toUpperCase. A character missing from charMap takes half of
 * spaceWidth. load must run, and image must be set, before any character is looked up or drawn.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont {
  public Image image;
  public int spaceWidth;
  public int lineHeight;
  /**
   * -1 means no background; any other value makes drawString fill the text's box with this colour
   * before the glyphs.
   */
  public int color;
  /**
   * Static, so every BitmapFont shares the character list of the font loaded last.
   */
  public static char[] charMap;
  public byte[] advances;
  /**
   * Two shorts per glyph: the x and then the y of its cell in image.
   */
  public short[] regions;
  public int letterSpacing;

  /**
   * Read as pairs: each even entry is replaced by the entry after it, turning a lower-case
   * accented letter into its upper-case form.
   */
  public char[] accentMap = new char[] {
      'č', 'Č', 'ž', 'Ž', 'ů', 'Ů', 'ř', 'Ř',
      'é', 'É', 'à', 'À', 'ó', 'Ó', 'ç', 'Ç',
      'ã', 'Ã', 'á', 'Á', 'ú', 'Ú', 'í', 'Í',
      'ñ', 'Ñ', 'â', 'Â', 'ê', 'Ê', 'î', 'Î',
      'ô', 'Ô', 'û', 'Û', 'ö', 'Ö', 'è', 'È',
      'ò', 'Ò', 'ü', 'Ü', 'ä', 'Ä', 'õ', 'Õ',
      'ù', 'Ù'
  };

  /**
   * Any exception from load or the stream is dropped; the stream is closed either way.
   */
  public final void loadFromBytes(byte[] data) {
    ByteArrayInputStream in = null;
    try {
      in = new ByteArrayInputStream(data);
      load(in);
    } catch (Exception e) {
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
      }
    }
  }

  /**
   * Reads letterSpacing, spaceWidth and lineHeight as signed bytes, then the glyph count byte, the
   * charMap string in modified UTF-8, one advance byte per glyph, and then an x,y short pair per
   * glyph. A read error is swallowed, and fields set before it keep their new values.
   */
  public final void load(InputStream in) {
    try {
      DataInputStream din = new DataInputStream(in);
      letterSpacing = din.readByte();
      spaceWidth = din.readByte();
      lineHeight = din.readByte();
      // Loading always resets the background colour to none.
      color = -1;

      int count = din.readByte();
      String charStr = din.readUTF();
      charMap = charStr.toCharArray();

      advances = new byte[count];
      regions = new short[count << 1];

      for (int i = 0; i < count; i++) {
        advances[i] = din.readByte();
      }

      for (int i = 0; i < (count << 1); i++) {
        regions[i] = din.readShort();
      }
    } catch (Exception e) {
    }
  }

  public final int measure(String text) {
    if (text == null) {
      return 0;
    }

    // Only upper-cases; accented letters are not mapped through accentMap here. Example: with
    // spaceWidth 6 and letterSpacing 1, each character missing from charMap adds 3 + 1 = 4.
    char[] chars = text.toUpperCase().toCharArray();
    int xOffset = 0;
    int glyphIdx = 0;

    for (int i = 0; i < chars.length; i++) {
      if ((glyphIdx = glyphIndex(chars[i])) != -1) {
        xOffset += advances[glyphIdx] + letterSpacing;
      } else {
        xOffset += (spaceWidth >> 1) + letterSpacing;
      }
    }

    return xOffset;
  }

  public final int measureRange(String text, int start, int len) {
    if (text == null) {
      return 0;
    }

    // start and start + len must lie within the text, or substring throws
    // StringIndexOutOfBoundsException.
    String sub = text.toUpperCase().substring(start, start + len);
    char[] chars = sub.toCharArray();
    int xOffset = 0;
    int glyphIdx = 0;

    for (int i = 0; i < chars.length; i++) {
      if ((glyphIdx = glyphIndex(chars[i])) != -1) {
        xOffset += advances[glyphIdx] + letterSpacing;
      } else {
        xOffset += (spaceWidth >> 1) + letterSpacing;
      }
    }

    return xOffset;
  }

  public final int charWidth(char ch) {
    int mapped = lookupAccent(accentMap, ch);
    if (mapped != -1) {
      ch = (char) mapped;
    } else {
      char upper = Character.toUpperCase(ch);

      if (upper != '\u00bf') {
        ch = upper;
      }
    }

    int glyphIdx = glyphIndex(ch);

    if (glyphIdx != -1) {
      return advances[glyphIdx] + letterSpacing;
    }

    return (spaceWidth >> 1) + letterSpacing;
  }

  /**
   * x and y are moved for the anchor before drawing, using the Graphics bits: HCENTER (1) and
   * RIGHT (8) use measure(text), and BASELINE (64), BOTTOM (32) and VCENTER (2) lift y by
   * lineHeight, lineHeight + 2 and half of lineHeight. Example: text measuring 40 with anchor 1
   * starts at x - 20.
   */
  public final void drawString(Graphics g, String text, int x, int y, int anchor) {
    int len = text.length();
    char[] chars = text.toCharArray();
    int[] glyphIdxs = new int[len];
    int totalWidth = 0;

    // The first pass maps every character and caches its glyph index, so the drawing loop does no
    // second lookup; totalWidth becomes the fill width.
    for (int i = 0; i < len; i++) {
      int mapped = lookupAccent(accentMap, chars[i]);

      if (mapped != -1) {
        chars[i] = (char) mapped;
      } else {
        char upper = Character.toUpperCase(chars[i]);

        if (upper != '\u00bf') {
          chars[i] = upper;
        }
      }

      glyphIdxs[i] = glyphIndex(chars[i]);

      if (glyphIdxs[i] != -1) {
        totalWidth += advances[glyphIdxs[i]] + letterSpacing;
      } else {
        totalWidth += (spaceWidth >> 1) + letterSpacing;
      }
    }

    if ((anchor & 1) > 0) {
      x -= measure(text) >> 1;
    } else if ((anchor & 8) > 0) {
      x -= measure(text) + 2;
    }

    if ((anchor & 64) > 0) {
      y -= lineHeight;
    } else if ((anchor & 32) > 0) {
      y -= lineHeight + 2;
    } else if ((anchor & 2) > 0) {
      y -= lineHeight >> 1;
    }

    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();

    if (color != -1) {
      g.setColor(color);
      g.fillRect(x, y, totalWidth, lineHeight);
    }

    for (int i = 0; i < len; i++) {
      int glyphIdx = glyphIdxs[i];
      byte advance = glyphIdx != -1 ? advances[glyphIdx] : 0;

      if (glyphIdx == -1) {
        x += spaceWidth >> 1;
      } else {
        // Copies the glyph's cell, advance pixels wide and lineHeight tall, with anchor 20 (TOP |
        // LEFT).
        g.drawRegion(image, regions[glyphIdx << 1], regions[(glyphIdx << 1) + 1],
            advance, lineHeight, Sprite.TRANS_NONE, x, y, 20);

        x += advance + letterSpacing;
      }
    }
  }

  /**
   * Linear search; the first matching entry wins, and -1 means the character has no glyph.
   */
  public final int glyphIndex(char ch) {
    for (int i = 0; i < charMap.length; i++) {
      if (ch == charMap[i]) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Steps by two through the pair table, so map needs an even length.
   */
  public final int lookupAccent(char[] map, int ch) {
    for (int i = 0; i < map.length; i += 2) {
      if (ch == map[i]) {
        return map[i + 1];
      }
    }

    return -1;
  }
}
