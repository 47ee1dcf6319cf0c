/*
 * Checks the portal canvas's inner rules without driving it by keys. Each test builds its own
 * unshown SnsCanvas through the private constructor, then reaches private fields and methods by
 * reflection through Harness. Answers are fed straight to parseResponse and handleResponse. The
 * harness runs first because the canvas needs the running device, and each class only starts it
 * once per JVM.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The portal's rules: layout and hit areas, text helpers, answer parsing, comment pages. */
public class PortalRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		// the device's fonts, images and record stores
		Harness.startToMenu();
	}

	/** A portal canvas of 240x320 that is never shown; tests paint it themselves. */
	private static SnsCanvas portal() throws Exception {
		// The size of 240x320 matches the device the harness starts. The -6 and -7 are the codes
		// PortalFlowTest presses as the soft keys.
		Constructor<SnsCanvas> k = SnsCanvas.class.getDeclaredConstructor(MIDlet.class, String.class,
				String.class, String.class, int.class, int.class, int.class, int.class);
		k.setAccessible(true);
		return k.newInstance(BaseCanvas.midlet, "99", "99", "10", 240, 320, -6, -7);
	}

	private static Hashtable item(SnsCanvas p, String name) throws Exception {
		return (Hashtable) Harness.get(p, name);
	}

	private static int section(SnsCanvas p, String name) throws Exception {
		// Turns a section's type string into its index in the canvas's sections vector. rows then
		// takes that section's "c" vector.
		return (Integer) Harness.call(p, "indexOfSection", String.class, name);
	}

	private static Vector rows(SnsCanvas p, String name) throws Exception {
		return (Vector) ((Hashtable) ((Vector) Harness.get(p, "sections")).elementAt(section(p, name))).get("c");
	}

	/** The server's envelope, then one payload per entry. */
	private static byte[] answer(String envelope, String... payloads) throws Exception {
		// Each string is written with writeUTF, a two-byte length then the text, so the envelope
		// and the payloads can be read back one after another in the same order.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(envelope);
		for (String payload : payloads) {
			out.writeUTF(payload);
		}
		return bytes.toByteArray();
	}

	@Test
	public void tokenizeKeepsEmptyPiecesAndReplaceTakesEvery() {
		// Empty pieces between separators and after a trailing one are kept, and a separator may
		// be longer than one character. An empty input still gives one empty piece, not none.
		assertArrayEquals(new String[] { "a", "", "b", "" }, HttpUtil.tokenize("a,,b,", ","));
		assertArrayEquals(new String[] { "k=v", "", "x" }, HttpUtil.tokenize("k=v\r\nx", "\r\n"));
		assertArrayEquals(new String[] { "" }, HttpUtil.tokenize("", ","));
		assertEquals("第2条，共2条", HttpUtil.replace("第${t}条，共${t}条", "${t}", "2"));
	}

	@Test
	public void urlEncodeKeepsSafeCharsAndEncodesUtf8() throws Exception {
		Method m = SnsCanvas.class.getDeclaredMethod("urlEncode", String.class, String.class);
		m.setAccessible(true);
		// A space becomes "+", and "&" and "=" are percent-encoded. "中" becomes its three UTF-8
		// bytes, while letters, digits and "-_.*" pass unchanged.
		assertEquals("a+b%26c%3D%E4%B8%AD", m.invoke(null, "a b&c=中", "UTF-8"));
		assertEquals("Az09-_.*", m.invoke(null, "Az09-_.*", "UTF-8"));
	}

	@Test
	public void separatorsFrameEachSection() throws Exception {
		Vector rows = rows(portal(), "gc");
		// A new section is closed, so it holds only the separator, title and separator rows. The
		// loop checks rows 0 and 2.
		assertEquals(3, rows.size());
		for (int i = 0; i < 3; i += 2) {
			Hashtable separator = (Hashtable) rows.elementAt(i);
			assertEquals(1, separator.get("q"));
			assertTrue(((Vector) separator.get("c")).isEmpty());
		}
		// the title row opens and closes the section
		assertSame("y", ((Hashtable) rows.elementAt(1)).get("b"));
		assertSame("m", ((Hashtable) rows.elementAt(1)).get("e"));
	}

	@Test
	public void paintCollectsHitAreasThatKeysAndTapsSelect() throws Exception {
		SnsCanvas p = portal();
		Graphics g = Image.createImage(240, 320).getGraphics();
		// Painting fills touchItems and touchRects in step, one rectangle for each selectable item
		// at the same index.
		p.paint(g);
		Vector items = (Vector) Harness.get(p, "touchItems");
		Vector rects = (Vector) Harness.get(p, "touchRects");
		assertEquals(items.size(), rects.size());
		Hashtable name = item(p, "userNameField");
		assertSame(name, items.elementAt(0));
		assertSame(name, Harness.get(p, "currentItem"));

		// an input: its box; a section title: the whole row
		Hashtable box = (Hashtable) rects.elementAt(0);
		assertEquals(name.get("d"), box.get("d"));
		assertEquals(name.get("r"), box.get("r"));
		Hashtable titleRow = (Hashtable) rows(p, "gc").elementAt(1);
		Hashtable titleRect = (Hashtable) rects.elementAt(items.indexOf(titleRow));
		// For the title row, "d" is 0 and "r" is 240, so its area spans the whole canvas width.
		assertEquals(0, titleRect.get("d"));
		assertEquals(240, titleRect.get("r"));
		assertEquals(titleRow.get("q"), titleRect.get("q"));
		int previousTop = -1;
		for (int i = 0; i < rects.size(); i++) {
			// Areas come in screen order by their "m" value. PortalFlowTest's focus relies on this
			// when it compares indexes to pick up or down.
			int top = (Integer) ((Hashtable) rects.elementAt(i)).get("m");
			assertTrue("rows top to bottom", top >= previousTop);
			previousTop = top;
		}

		// down moves to the next area
		p.keyPressed(p.getKeyCode(Canvas.DOWN));
		// The key's move only shows in currentItem once a paint has run, so the test waits and
		// paints.
		Thread.sleep(80);
		p.paint(g);
		assertSame(item(p, "passwordField"), Harness.get(p, "currentItem"));

		// a tap inside an area selects its item, one outside any selects nothing
		p.pointerPressed(120, 300);
		// Here the press and release fall at different points near the bottom, and the selection
		// stays where it was.
		p.pointerReleased(3, 300);
		assertSame(item(p, "passwordField"), Harness.get(p, "currentItem"));
		// This point is 10 pixels in from the title row's left edge and 2 below its top, so it
		// falls inside that area.
		int x = (Integer) titleRect.get("d") + 10;
		int y = (Integer) titleRect.get("m") + 2;
		p.pointerPressed(x, y);
		p.pointerReleased(x, y);
		assertSame(titleRow, Harness.get(p, "currentItem"));
	}

	@Test
	public void answersWithErrorCodesShowTheirMessage() throws Exception {
		SnsCanvas p = portal();
		// Errors are only shown for the section that is selected, so the selection is set to the
		// comment section first.
		Harness.set(p, "selectedIndex", section(p, "gc"));
		// Each envelope entry gives a section "q", a code "r" and a message "d". A negative code
		// makes parseResponse return -1 and put the message in the toast.
		assertEquals(-1, Harness.call(p, "parseResponse", byte[].class,
				answer("[{\"q\":\"gc\",\"r\":-3,\"d\":\"忙\"}]", "null")));
		assertEquals("忙", Harness.get(p, "toastMessage"));

		// another section's error is not shown; a rating's error always is
		Harness.set(p, "toastMessage", null);
		Harness.call(p, "parseResponse", byte[].class,
				answer("[{\"q\":\"hotgame\",\"r\":-1,\"d\":\"x\"}]", "null"));
		assertNull(Harness.get(p, "toastMessage"));
		Harness.call(p, "parseResponse", byte[].class,
				answer("[{\"q\":\"doscore\",\"r\":-1,\"d\":\"请先登录\"}]", "null"));
		assertEquals("请先登录", Harness.get(p, "toastMessage"));
		// not the protocol at all
		assertEquals(-1, Harness.call(p, "parseResponse", byte[].class, new byte[] { 1, 2 }));
	}

	/** Answers a comment page (12 comments in all) as if item had been chosen; gives the page label. */
	private static String page(SnsCanvas p, String chosen) throws Exception {
		// The item set here is what handleResponse reads as the control that asked for this page.
		Harness.set(p, "currentItem", chosen == null ? null : item(p, chosen));
		StringBuffer list = new StringBuffer("[");
		for (int i = 0; i < 5; i++) {
			// Each of the five comments reports 12 in total. Pages of five give three pages,
			// starting at offsets 0, 5 and 10.
			list.append(i == 0 ? "" : ",").append("{\"total\":12,\"id\":\"").append(i).append("\",\"content\":\"c\"}");
		}
		Method h = SnsCanvas.class.getDeclaredMethod("handleResponse", String.class, int.class, int.class,
				String.class, DataInputStream.class);
		h.setAccessible(true);
		h.invoke(p, list.append("]").toString(), 0, section(p, "gc"), "gc", null);
		// Row 13 of the comment section is the paging row. Its cell 0 is the write item and cell 3
		// the page label, as in "[发表评论]|[首页]|[<]|1|…".
		Vector cells = (Vector) ((Hashtable) rows(p, "gc").elementAt(13)).get("c");
		assertSame(item(p, "loadMoreItem"), cells.elementAt(0));
		return (String) ((Hashtable) cells.elementAt(3)).get("c");
	}

	private static int offset(SnsCanvas p, String name) throws Exception {
		// The "f" value is the offset that item asks the server for when chosen.
		return (Integer) item(p, name).get("f");
	}

	@Test
	public void commentPagesOfFiveAskForTheOffsetTheyShow() throws Exception {
		SnsCanvas p = portal();
		// Trace of the first page at offset 0: previous asks -5, next asks 5, and last asks 10,
		// the start of the third page. Page two at offset 5 gives previous 0 and next 10.
		assertEquals("1", page(p, null));
		assertEquals(-5, offset(p, "prevPageItem"));
		assertEquals(5, offset(p, "nextPageItem"));
		assertEquals(10, offset(p, "lastPageItem"));
		assertEquals("2", page(p, "nextPageItem"));
		assertEquals(0, offset(p, "prevPageItem"));
		assertEquals(10, offset(p, "nextPageItem"));
		assertEquals("3", page(p, "nextPageItem"));
		// past the last page stays on it (the server holds the offset inside the list)
		assertEquals("3", page(p, "nextPageItem"));
		assertEquals(5, offset(p, "prevPageItem"));
		assertEquals("2", page(p, "prevPageItem"));
		assertEquals("3", page(p, "lastPageItem"));
		assertEquals("1", page(p, "firstPageItem"));
		assertEquals("1", page(p, "prevPageItem"));
	}
}
