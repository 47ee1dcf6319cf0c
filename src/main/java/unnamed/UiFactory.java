package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The portal's rows and cells, each a Hashtable that SnsCanvas lays out and draws row by row.
 * Cell keys: a type ("1" button, "2" image, "3" text input, "4" spacer, "5" label), b selectable,
 * c text (an Image for type "2"), d x, e action, f value, g key hint, h font, i flags, j text colour,
 * k background, l border, n max length, q height, r width, s message (form title for inputs),
 * t y offset in the row, u "y" plain / "n" masked input.
 * Row keys: a "0", b selectable, c cells, e action, f value, k background, l border, q height,
 * r width. Hit rectangles: d x, m y, r width, q height. Colour -1 means none.
 */
public final class UiFactory {
	public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font bodyFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// the usual key hint: the item answers fire like any other ("h" on list entries)
	public static final String rightSoftKey = "r";
	public static final int itemFlags = 0;
	// the caller has already centred the item's x in the row
	public static final int centeredItemFlags = 1;

	private static Hashtable createCell(String type, String selectable, int x,
			String action, String value, String hint, String message) {
		Hashtable cell = new Hashtable();
		cell.put("a", type);
		cell.put("b", selectable);
		cell.put("d", new Integer(x));
		cell.put("e", action == null ? "" : action);
		cell.put("f", value == null ? "" : value);
		cell.put("g", hint == null ? "" : hint);
		cell.put("s", message == null ? "" : message);
		return cell;
	}

	private static void putStyle(Hashtable cell, String text, Font font,
			int colour, int background, int border) {
		cell.put("c", text == null ? "" : text);
		cell.put("h", font);
		cell.put("j", new Integer(colour));
		cell.put("k", new Integer(background));
		cell.put("l", new Integer(border));
	}

	// "y": a selectable text button (type "1"); "n": a label (type "5")
	public static Hashtable createItem(String selectable, String text, int x,
			String action, String value, String hint, String message, Font font,
			int colour, int background, int border, int flags, int dy) {
		// Any value other than "y" makes a label.
		Hashtable cell = createCell(selectable.equals("y") ? "1" : "5",
				selectable, x, action, value, hint, message);
		putStyle(cell, text, font, colour, background, border);
		cell.put("i", new Integer(flags));
		cell.put("t", new Integer(dy));
		return cell;
	}

	// an image cell (type "2")
	public static Hashtable createItem(String selectable, Image image, int x,
			String action, String value, String hint, String message, int border) {
		Hashtable cell = createCell("2", selectable, x, action, value, hint,
				message);

		// A null image leaves "c", "r" and "q" unset, and drawRowImage then draws nothing.
		if (image != null) {
			cell.put("c", image);
			cell.put("r", new Integer(image.getWidth()));
			cell.put("q", new Integer(image.getHeight()));
		}

		cell.put("l", new Integer(border));
		return cell;
	}

	// a text input (type "3"): plain "y" shows the text, "n" masks it
	public static Hashtable createItem(String selectable, String text, int x,
			String action, String value, String hint, String message, Font font,
			int colour, int background, int border, int width, int height,
			int maxLength, String plain) {
		Hashtable cell = createCell("3", selectable, x, action, value, hint,
				message);
		putStyle(cell, text, font, colour, background, border);
		cell.put("r", new Integer(width));
		cell.put("q", new Integer(height));
		cell.put("n", new Integer(maxLength));
		cell.put("u", plain);
		return cell;
	}

	// a cell that only takes room (type "4")
	public static Hashtable createSpacer(String hint, int x, int width,
			int height, int colour, int border) {
		Hashtable cell = createCell("4", "n", x, "", "", hint, "");
		cell.put("r", new Integer(width));
		cell.put("q", new Integer(height));
		cell.put("k", new Integer(colour));
		cell.put("l", new Integer(border));
		return cell;
	}

	public static Hashtable createRow(Vector cells, int width, int height,
			int background, int border, String selectable, String action,
			String value) {
		Hashtable row = new Hashtable();
		row.put("a", "0");
		row.put("c", cells);
		row.put("r", new Integer(width));
		row.put("q", new Integer(height));
		row.put("k", new Integer(background));
		row.put("l", new Integer(border));
		row.put("b", selectable);
		row.put("e", action == null ? "" : action);
		row.put("f", value == null ? "" : value);
		return row;
	}

	// closes a block of rows with a separator row of the given height and colour
	public static void layoutRows(Vector rows, int height, int colour, int width) {
		// The separator row has no cells and no border and is not selectable.
		rows.addElement(createRow(new Vector(), width, height, colour, -1, "n",
				"", ""));
	}

	public static Hashtable createRect(int x, int y, int width, int height) {
		Hashtable rect = new Hashtable();
		rect.put("d", new Integer(x));
		rect.put("m", new Integer(y));
		rect.put("r", new Integer(width));
		rect.put("q", new Integer(height));
		return rect;
	}

	private static int intOf(Hashtable table, String key) {
		Object value = table.get(key);
		// A missing key reads as -1, the "none" colour; present values are parsed from their text
		// form.
		return value == null ? -1 : Integer.parseInt(value.toString());
	}

	// what the draw methods hand back for a selectable cell: {cell, top, height, left, width}
	private static Object[] hit(Hashtable cell, int top, int height, int left,
			int width) {
		return new Object[] { cell, new Integer(top), new Integer(height),
				new Integer(left), new Integer(width) };
	}

	private static int drawText(Graphics g, Hashtable cell, int rowHeight,
			int top) {
		Font font = (Font) cell.get("h");
		String text = cell.get("c").toString();
		g.setFont(font);
		g.setColor(intOf(cell, "j"));
		// Text is centred vertically in the row, then shifted by "t": row 20 and font height 14
		// give top + t + 3.
		g.drawString(text, intOf(cell, "d"), top + intOf(cell, "t")
				+ (rowHeight - font.getHeight()) / 2, Graphics.TOP
				| Graphics.LEFT);
		return font.stringWidth(text);
	}

	public static Object[] drawRowImage(Graphics g, Hashtable cell,
			int rowHeight, int yOffset, int scrollOffset) {
		Image image = (Image) cell.get("c");
		int top = scrollOffset + yOffset;

		if (image == null) {
			return null;
		}

		// Centred vertically: a 16-high image in a 24-high row is drawn 4 below top.
		g.drawImage(image, intOf(cell, "d"), top
				+ (rowHeight - image.getHeight()) / 2, Graphics.TOP
				| Graphics.LEFT);
		drawPanelBorder(g, intOf(cell, "l"), intOf(cell, "d"), top
				+ (rowHeight - image.getHeight()) / 2, image.getWidth(),
				image.getHeight());

		// The image is drawn either way; only "y" cells return a hit rectangle.
		if (!"y".equals(cell.get("b"))) {
			return null;
		}

		return hit(cell, top, rowHeight, intOf(cell, "d"), image.getWidth());
	}

	public static void drawRowLabel(Graphics g, Hashtable cell, int rowHeight,
			int yOffset, int scrollOffset) {
		drawText(g, cell, rowHeight, scrollOffset + yOffset);
	}

	public static Object[] drawRowButton(Graphics g, Hashtable cell,
			int rowHeight, Hashtable current, int yOffset, int scrollOffset,
			int[] colors) {
		int top = scrollOffset + yOffset;
		int x = intOf(cell, "d");
		// The width comes from the text, not from "r".
		int width = ((Font) cell.get("h")).stringWidth(cell.get("c")
				.toString());
		// The current cell takes the highlight colour colors[5] instead of its own background.
		fillPanel(g, cell == current ? colors[5] : intOf(cell, "k"), x - 2,
				top + 1, width + 4, rowHeight - 2);
		drawPanelBorder(g, intOf(cell, "l"), x - 2, top + 1, width + 4,
				rowHeight - 2);
		drawText(g, cell, rowHeight, top);

		// a link: underlined
		int base = top + intOf(cell, "t") + (rowHeight
				+ ((Font) cell.get("h")).getHeight()) / 2 - 1;
		// The underline sits one pixel above the text bottom: row 20, font height 14 and t 0 put
		// it at top + 16.
		g.drawLine(x, base, x + width - 1, base);
		return hit(cell, top, rowHeight, x, width);
	}

	public static Object[] drawRowInput(Graphics g, Hashtable cell,
			int rowHeight, int lineHeight, Hashtable current, int yOffset,
			int scrollOffset, int width, int height, int[] colors) {
		int top = scrollOffset + yOffset;
		int x = intOf(cell, "d");
		int boxWidth = intOf(cell, "r");
		// The box is never taller than the row and is centred in it.
		int boxHeight = Math.min(intOf(cell, "q"), rowHeight);
		int boxTop = top + (rowHeight - boxHeight) / 2;

		// A box running past the right edge is cut to end one pixel inside it: x 200, width 60 and
		// screen 240 give 39.
		if (x + boxWidth > width) {
			boxWidth = width - x - 1;
		}

		fillPanel(g, intOf(cell, "k"), x, boxTop, boxWidth, boxHeight);
		drawPanelBorder(g, cell == current ? colors[5] : intOf(cell, "l"), x,
				boxTop, boxWidth, boxHeight);
		String text = cell.get("c").toString();

		// "n" masks the text, showing every character as '*'.
		if ("n".equals(cell.get("u"))) {
			StringBuffer masked = new StringBuffer();

			for (int i = 0; i < text.length(); ++i) {
				masked.append('*');
			}

			text = masked.toString();
		}

		Font font = (Font) cell.get("h");
		// The clip keeps long text inside the box with a 2-pixel margin; afterwards it is set to
		// the full screen, not to the caller's clip.
		g.setClip(x + 2, boxTop, boxWidth - 4, boxHeight);
		g.setFont(font);
		g.setColor(intOf(cell, "j"));
		g.drawString(text, x + 3, boxTop + (boxHeight - font.getHeight()) / 2,
				Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, width, height);
		// The hit uses the row top and row height, not the box.
		return hit(cell, top, rowHeight, x, boxWidth);
	}

	public static void fillPanel(Graphics g, int colour, int x, int y,
			int width, int height) {
		if (colour != -1) {
			g.setColor(colour);
			g.fillRect(x, y, width, height);
		}
	}

	public static void drawPanelBorder(Graphics g, int colour, int x, int y,
			int width, int height) {
		if (colour != -1) {
			g.setColor(colour);
			// drawRect covers width + 1 pixels, so one is taken off to match fillRect.
			g.drawRect(x, y, width - 1, height - 1);
		}
	}

	public static String getSetting(String key, Hashtable settings) {
		Object value = settings.get(key);
		// A missing setting reads as "", never null.
		return value == null ? "" : value.toString();
	}

	public static void pause(long millis) {
		try {
			// An interrupt ends the pause early without passing the interrupt on.
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
		}
	}
}
