package unnamed;

import com.ixvovio.game.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Scrollable two-tab table that lists each table value as a percentage and as an "x : 1" ratio. */
public final class ScrollMenu
{
	/** True once {@link #buildLabels()} has run. */
	public static boolean initialized = false;

	/** Localized tab titles. */
	public static String[] tabTitles;

	/** Localized column headers. */
	public static String[] columnHeaders;

	/** Per-tab formatted row labels: [tab][row*2+0] = percentage string, [tab][row*2+1] = ratio string. */
	public static String[][] rowLabels;

	/** Ratios in hundredths, one row per entry, per tab. */
	public static final short[][] valueTable =
	{
			{2240, 1090, 700, 510, 390, 310, 260, 220, 190, 160, 140, 120, 110, 95, 85, 75, 67, 60, 54, 48},
			{4450, 2230, 1440, 1050, 820, 670, 560, 470, 410, 360, 320, 280, 250, 230, 210, 190, 170, 160, 140, 130}
	};

	/** First visible row index in the scrollable list. */
	public static int scrollOffset;

	/** Active tab index (0 or 1). */
	public static int tabIndex;

	/** Maximum rows that fit on screen with the current layout. */
	public static int visibleRows;

	/** True when the list needs repainting; cleared after each render pass. */
	public static boolean dirty;

	/** Reused 3-column array (index # / percent / ratio) passed to {@link #paintRow(Graphics, int, int, int, Image, String[])}; one allocation, reused for every row. */
	public static String[] cells = new String[3];

	/** Populates {@link #tabTitles}, {@link #columnHeaders} and {@link #rowLabels} from the string resources and value tables; called once by {@link #open()}. */
	public static final void buildLabels()
	{
		tabTitles = new String[]{Strings.getText(24), Strings.getText(25)};
		columnHeaders = new String[]{Strings.getText(26), Strings.getText(27), Strings.getText(28)};
		// 40 entries hold 20 rows, each with a percentage and a ratio string.
		rowLabels = new String[2][40];
		for (int i = 0; i != rowLabels.length; ++i)
		{
			for (int j = 0; j != valueTable[i].length; ++j)
			{
				short odds = valueTable[i][j];
				// A ratio of x : 1 (in hundredths) becomes 1 / (x + 1) as a percentage in
				// hundredths. For example, 2240 (22.4 : 1) gives 1000000 / 2340 = 427, shown as
				// "4.27%".
				int percent = 1000000 / (odds + 100);
				rowLabels[i][j * 2 + 0] = new StringBuffer().append(formatHundredths(percent)).append("%").toString();
				rowLabels[i][j * 2 + 1] = new StringBuffer().append(formatHundredths(odds)).append(" : 1").toString();
			}
		}
	}

	/** Opens or refreshes the table: builds labels on the first call, resets scroll and tab index, computes the visible row count and marks the list dirty. */
	public static final void open()
	{
		if (!initialized)
		{
			buildLabels();
			initialized = true;
		}
		scrollOffset = 0;
		tabIndex = 0;
		Image rowImage = ResourceCache.getPackedImage(98);
		// This is the height used by the header, title and column rows, which is subtracted before
		// the row count is found.
		int fixedHeight = 3 + ProgressBar.getFrameHeight() + ProgressBar.imageHeight(rowImage) + ProgressBar.imageHeight(rowImage) + rowHeight(rowImage) - 1;
		// Each data row takes its image height plus 1, since paintRow returns height + 2 and the
		// caller subtracts 1 to share a border.
		visibleRows = (GameMIDlet.footerTop - ProgressBar.getFrameHeight() - fixedHeight) / (rowImage.getHeight() + 1);
		dirty = true;
	}

	/** Maps keys to list scrolling and tab switching; key 0x20000 fires the cancel command. */
	public static final void handleInput(final int elapsedMs)
	{
		if ((GameController.keysPressed & 2) != 0)
		{
			// Paging moves by visibleRows - 1 so that one row stays visible, and it stops at the
			// last full page (20 - visibleRows), or at 0 when all 20 rows fit.
			int newScroll = Math.min(scrollOffset + (visibleRows - 1), Math.max(20 - visibleRows, 0));
			if (newScroll != scrollOffset)
			{
				scrollOffset = newScroll;
				dirty = true;
				// The method returns only when something changed; an edge press falls through
				// without redrawing.
				return;
			}
		} else if ((GameController.keysPressed & 1) != 0)
		{
			int newScroll = Math.max(scrollOffset - (visibleRows - 1), 0);
			if (newScroll != scrollOffset)
			{
				scrollOffset = newScroll;
				dirty = true;
				return;
			}
		} else if ((GameController.keysPressed & 8) != 0)
		{
			int newTab = Math.min(tabIndex + 1, 1);
			if (newTab != tabIndex)
			{
				tabIndex = newTab;
				// Switching tabs always returns to the top of the list.
				scrollOffset = 0;
				dirty = true;
				return;
			}
		} else if ((GameController.keysPressed & 4) != 0)
		{
			int newTab = Math.max(tabIndex - 1, 0);
			if (newTab != tabIndex)
			{
				tabIndex = newTab;
				scrollOffset = 0;
				dirty = true;
				return;
			}
		} else if ((GameController.keysPressed & 0x20000) != 0)
		{
			GameMIDlet.instance.commandAction(GameMIDlet.cancelCommand, GameMIDlet.gameCanvas);
		}
	}

	/** Repaints the full panel: clears background, draws header, tab bar, column headers, visible data rows, and an optional scroll bar. */
	public static final void paint(final Graphics g)
	{
		if (!dirty) return;
		g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		Image bg = ResourceCache.getPackedImage(8);

		if (bg != null)
		{
			int bgHeight = bg.getHeight();
			int top;
			// A short background is anchored to the bottom of the screen and the gap above it is
			// filled with the fill colour.
			if (bgHeight < GameMIDlet.screenHeight)
			{
				top = GameMIDlet.screenHeight - bgHeight;
				g.setColor(85);
				g.fillRect(0, 0, GameMIDlet.screenWidth, top);
			} else
			{
				top = 0;
			}
			g.drawImage(bg, 0, top, 0);
		} else
		{
			g.setColor(85);
			g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		}

		int rightEdge = GameMIDlet.screenWidth - 3;
		Image imgRowA = ResourceCache.getPackedImage(98);
		Image imgRowB = ResourceCache.getPackedImage(99);
		Image imgHdr = ResourceCache.getPackedImage(100);
		int y = 0;
		y += 3 + ProgressBar.drawFrame(g, 3, rightEdge, y + 3, true);
		y += ProgressBar.drawButton(g, 3, y, rightEdge - 3, imgHdr, Strings.getText(63), false, false);
		y += ProgressBar.drawButton(g, 3, y, rightEdge - 3, imgRowA, tabTitles[tabIndex], tabIndex > 0, tabIndex < 1);

		int dataRight;
		// The scroll bar is needed only when fewer than all 20 rows fit, and the data columns
		// narrow to make room for it.
		if (visibleRows < 20)
		{
			dataRight = rightEdge - ProgressBar.getScrollBarWidth() - 1;
		} else
		{
			dataRight = rightEdge;
		}
		y += paintRow(g, 3, y, dataRight - 3, imgHdr, columnHeaders) - 1;
		int scrollTop = y;
		// One array is reused for every row, so paintRow must not keep the reference. Each row
		// takes two labels.
		int safeLast = Math.min(scrollOffset + visibleRows, rowLabels[tabIndex].length / 2);
		for (int i = scrollOffset; i < safeLast; ++i)
		{
			cells[0] = Integer.toString(i + 1);
			cells[1] = rowLabels[tabIndex][i * 2 + 0];
			cells[2] = rowLabels[tabIndex][i * 2 + 1];
			// Rows use two alternating background images by parity of the absolute index, so the
			// stripes stay fixed to rows while scrolling.
			y += paintRow(g, 3, y, dataRight - 3, (i % 2 == 0) ? imgRowA : imgRowB, cells) - 1;
		}
		++y;

		if (visibleRows < 20)
		{
			ProgressBar.drawScrollBar(g, rightEdge - ProgressBar.getScrollBarWidth(), scrollTop, y - scrollTop, 20, scrollOffset, scrollOffset + visibleRows);
		}
		ProgressBar.drawFrame(g, 3, rightEdge, y, false);
		dirty = false;
	}

	/** Sets the dirty flag so the next paint() call redraws the list. */
	public static final void markDirty()
	{
		dirty = true;
	}

	/** Paints one table row: background frame image, cell separators, and text in each equal-width column; returns image height + 2. */
	public static final int paintRow(Graphics g, int left, int top, int width, Image bgImg, String[] cellStrings)
	{
		GameMIDlet.drawBar(g, bgImg, bgImg, bgImg, left, top + 1, width);
		g.setColor(0xFFFFFF);
		int h = bgImg.getHeight() + 1;
		GameMIDlet.drawOctagon(g, left, top, width - 1, h, 2, 2);
		int[] colEdge = new int[cellStrings.length + 1];
		colEdge[0] = left;
		for (int k = 1; k <= cellStrings.length; ++k)
		{
			colEdge[k] = width * k / cellStrings.length;
		}
		GameMIDlet.setSpriteFont(GameMIDlet.normalFont);
		for (int k = 0; k != cellStrings.length; ++k)
		{
			if (k != 0)
			{
				g.drawLine(colEdge[k] - 3, top, colEdge[k] - 3, top + h);
			}
			GraphicsUtil.drawWrappedText(g, GameMIDlet.normalFont, cellStrings[k], colEdge[k], top, colEdge[k + 1] - colEdge[k], h, 3);
		}
		// The returned height is image + 2, and callers subtract 1 so that adjacent rows overlap
		// on one border line.
		return bgImg.getHeight() + 2;
	}

	/** Returns the pixel height of one row: the image height plus 2. */
	public static final int rowHeight(Image bgImg)
	{
		return bgImg.getHeight() + 2;
	}

	/** Formats a value given in hundredths as "0", "25.5", or "80.25", leaving out the decimal point when the value is an exact multiple of 100. */
	public static final String formatHundredths(int hundredths)
	{
		int wholePart = hundredths / 100;
		int fracPart = hundredths % 100;
		// Whole values are printed without a decimal point, and a zero hundredths digit is
		// dropped. For example, 2550 gives "25.5" and 8025 gives "80.25".
		if (fracPart == 0)
		{
			return Integer.toString(wholePart);
		}
		return fracPart % 10 == 0 ?
				new StringBuffer().append(Integer.toString(wholePart)).append(".").append(Integer.toString(fracPart / 10)).toString() :
				new StringBuffer().append(Integer.toString(wholePart)).append(fracPart < 10 ? ".0" : ".").append(Integer.toString(fracPart)).toString();
	}
}
