package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import billing.Billing;

/** The jobs, driven in order through one running MIDlet as a user would. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest {
	/**
	 * Harness starts the MIDlet once per JVM. Every test here continues from the screen the
	 * previous one left, so the name prefixes set the order, and z_ has to sort last.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Harness.startToMenu();
	}

	private static CardGameScreen game() throws Exception {
		Harness.waitFor(() -> BaseCanvas.current instanceof CardGameScreen, 10000);
		return (CardGameScreen) BaseCanvas.current;
	}

	/**
	 * Private fields are read by reflection on every poll, so the waits below see each change as
	 * the game makes it.
	 */
	private static int mode(CardGameScreen game) throws Exception {
		return (Integer) Harness.get(game, "mode");
	}

	private static Slot[] slots(CardGameScreen game) throws Exception {
		return (Slot[]) Harness.get(game, "slots");
	}

	/** Chooses the theme with fire and waits through the intro for the player's turn. */
	private static CardGameScreen startHand(int item) throws Exception {
		Harness.choose(item);
		CardGameScreen game = game();
		// Fire goes only after mode 5 is reached, so the press lands on the intro and not on the
		// screen before it.
		Harness.waitFor(() -> mode(game) == 5, 5000);
		Harness.fire();
		waitForTurn(game);
		return game;
	}

	private static void waitForTurn(CardGameScreen game) throws Exception {
		// Slot 0 holds the player's cards. The wait is long because the other seats take their
		// turns first.
		Harness.waitFor(() -> mode(game) == 1 && (Integer) Harness.get(game, "activeSlot") == 0, 30000);
	}

	/** The player's five cards become card, and the total is set, so the next fire plays it. */
	private static void rigAndPlay(CardGameScreen game, int card, int total) throws Exception {
		// All five cards are the same, so fire plays this card wherever the hand's cursor is.
		slots(game)[0].cards = new int[] { card, card, card, card, card };
		// The total is static. Setting it just before fire puts the card onto a known sum.
		CardGameScreen.total = total;
		Harness.fire();
	}

	private static void paintOffscreen() {
		// The offscreen image matches the 240x320 device, so rendering is checked without touching
		// the shown canvas.
		BaseCanvas.current.render(Image.createImage(240, 320).getGraphics());
	}

	@Test
	public void a_startShowsNoticeThenMenuWithTitleMusic() throws Exception {
		// The notice was taken in startToMenu, before fire moved on to the menu.
		assertEquals(2, Harness.get(Harness.notice, "mode"));
		assertTrue(BaseCanvas.current instanceof MenuScreen);
		assertNotNull(GameMain.strings[40]);
		assertEquals(10, GameMain.sprites.length);
		// Test c shows state 0 with music on and 1 with it off.
		Harness.waitFor(() -> Sound.current == GameMain.midis[0] && GameMain.midis[0].state == 0, 5000);
		paintOffscreen();
	}

	@Test
	public void b_textScreensPageAndLeave() throws Exception {
		// Each pair is a menu item and the LevelScreen mode it opens.
		int[][] itemToMode = { { 2, 6 }, { 3, 1 }, { 4, 0 }, { 5, 7 } };
		for (int[] pair : itemToMode) {
			Harness.choose(pair[0]);
			Harness.waitFor(() -> BaseCanvas.current instanceof LevelScreen, 5000);
			LevelScreen screen = (LevelScreen) BaseCanvas.current;
			assertEquals(pair[1], Harness.get(screen, "mode"));
			int pages = (Integer) Harness.get(screen, "pageCount");
			// This presses down once more than there are pages, so the last press checks that the
			// cursor stops at pages - 1.
			for (int i = 0; i < pages + 1; i++) {
				paintOffscreen();
				Harness.key(-2, Canvas.DOWN);
			}
			assertEquals(pages - 1, Harness.get(screen, "cursor"));
			// The mode 6 screen is left with fire and the others with the right soft key.
			if (pair[1] == 6) {
				// intro pages, one page for each of the five special cards, then the footer
				assertEquals(5, LevelScreen.itemDetails.length);
				assertTrue(pages > 6);
				// each card's text fits on its one page, else its last lines are never drawn
				for (String[] item : LevelScreen.itemDetails)
					assertTrue(item.length <= screen.linesPerPage);
				Harness.fire();
			} else {
				Harness.softKey(false);
			}
			Harness.waitFor(() -> BaseCanvas.current instanceof MenuScreen, 5000);
		}
	}

	@Test
	public void c_musicToggleIsSaved() throws Exception {
		Harness.choose(6);
		Harness.waitFor(() -> !GameMain.musicOn, 5000);
		assertEquals(1, GameMain.midis[0].state);
		// Passed false, persistState brings back the stored value. It drops this true, which shows
		// the off was saved.
		GameMain.musicOn = true;
		GameMain.persistState(false);
		assertFalse(GameMain.musicOn);
		// The cursor is still on item 6, so fire turns the music back on.
		Harness.fire();
		Harness.waitFor(() -> GameMain.musicOn && GameMain.midis[0].state == 0, 5000);
	}

	@Test
	public void d_freeHandLostThenGateSendsBackToMenu() throws Exception {
		Harness.choose(1);
		CardGameScreen game = game();
		Harness.waitFor(() -> mode(game) == 5, 5000);
		// On the intro, right moves to theme 1 before the hand starts.
		Harness.key(-4, Canvas.RIGHT);
		assertEquals(1, GameMain.theme);
		Harness.fire();
		waitForTurn(game);
		// a 10 first asks add or subtract; left and right switch, fire plays it
		rigAndPlay(game, 10, 95);
		assertTrue(CardGameScreen.wildcardMode);
		// Left picks subtract and the later right goes back to add, so the 10 is played as add on
		// 95.
		Harness.key(-3, Canvas.LEFT);
		assertFalse(CardGameScreen.addMode);
		Harness.key(-4, Canvas.RIGHT);
		Harness.fire();
		Harness.waitFor(() -> mode(game) == 6, 20000);
		assertEquals(1, Harness.get(game, "losses"));
		assertEquals(1, Harness.get(game, "lossStreak"));
		Harness.waitFor(() -> BaseCanvas.current instanceof MenuScreen, 20000);
		assertTrue(GameMain.tutorialDone);
		assertEquals(1, GameMain.level);

		// the next start is refused at once while unpaid
		Object menu = BaseCanvas.current;
		// A refused start builds a new MenuScreen. Comparing identity with the old one tells a
		// refusal from a menu that never moved.
		Harness.choose(1);
		Harness.waitFor(() -> BaseCanvas.current instanceof MenuScreen && BaseCanvas.current != menu, 5000);
		assertEquals(1, GameMain.level);
		// Reloading shows theme 1 was saved, not only held in memory.
		GameMain.persistState(false);
		assertEquals(1, GameMain.theme);
	}

	@Test
	public void e_paidHandWonAndBestStreakSaved() throws Exception {
		// Once paid, startHand enters the hand, and level rises from 1 to 2.
		Billing.setPaid(true);
		CardGameScreen game = startHand(1);
		assertEquals(2, GameMain.level);
		for (int i = 1; i < 4; i++) {
			// The three other seats get only 5s. With these cards and a total of 50, all three
			// bust, as bustCount checks.
			slots(game)[i].cards = new int[] { 5, 5, 5, 5, 5 };
		}
		rigAndPlay(game, 13, 50);
		Harness.waitFor(() -> mode(game) == 6, 30000);
		assertEquals(3, CardGameScreen.bustCount);
		assertEquals(1, Harness.get(game, "wins"));
		assertEquals(1, GameMain.score);
		// The score is zeroed and reloaded, to show the win's 1 was saved.
		GameMain.score = 0;
		GameMain.persistState(false);
		assertEquals(1, GameMain.score);
		// the win streak's box: a band with a stripe of another colour inset at its top
		Image box = Image.createImage(240, 320);
		// Rows 0, 2 and 4 of one pixel column, read from the box top at offsetY + 40, must go
		// band, stripe, band.
		GameMain.drawStripes(box.getGraphics(), 40, 30, 1, 3);
		int[] rows = new int[5];
		box.getRGB(rows, 0, 1, 0, GameMain.offsetY + 40, 1, 5);
		assertNotEquals(rows[0], rows[2]);
		assertNotEquals(rows[2], rows[4]);
		// paid play goes on with the next hand
		waitForTurn(game);
	}

	@Test
	public void f_pauseMenuResumesShowsTextAndLeaves() throws Exception {
		CardGameScreen game = game();
		// The left soft key during a hand opens the pause menu, which is a MenuScreen.
		Harness.softKey(true);
		Harness.waitFor(() -> BaseCanvas.current instanceof MenuScreen, 5000);
		Harness.choose(1);
		Harness.waitFor(() -> BaseCanvas.current instanceof LevelScreen, 5000);
		Harness.softKey(false);
		// Item 5 of the pause menu toggles music, and the reload shows the off was saved.
		Harness.choose(5);
		Harness.waitFor(() -> !GameMain.musicOn, 5000);
		GameMain.persistState(false);
		assertFalse(GameMain.musicOn);
		Harness.softKey(false);
		Harness.waitFor(() -> BaseCanvas.current == game && mode(game) == 1, 5000);

		// the phone hiding the screen pauses the hand and opens the pause menu on return
		BaseCanvas.display.setCurrent(new Form("call"));
		// Hiding the canvas sets state 2 and mode 3. Showing it again brings up the pause menu,
		// whose item 0 resumes.
		Harness.waitFor(() -> BaseCanvas.state == 2 && mode(game) == 3, 5000);
		BaseCanvas.display.setCurrent(BaseCanvas.canvas);
		Harness.choose(0);
		Harness.waitFor(() -> BaseCanvas.current == game && mode(game) == 1, 5000);

		Harness.softKey(true);
		// Item 6 of the pause menu leaves the hand for a new main menu in mode 0.
		Harness.choose(6);
		Harness.waitFor(() -> BaseCanvas.current instanceof MenuScreen && BaseCanvas.current != game, 5000);
		assertEquals(0, Harness.get(BaseCanvas.current, "mode"));
	}

	@Test
	public void g_arcadeEndsInFinalTally() throws Exception {
		CardGameScreen game = startHand(0);
		assertEquals(0, MenuScreen.gameMode);
		// Round set to maxRounds makes this hand the last, so it ends in the tally, mode 7.
		game.round = game.maxRounds;
		game.scores = new int[] { 0, 52, 48, 49 };
		rigAndPlay(game, 5, 99);
		Harness.waitFor(() -> mode(game) == 7, 30000);
		// after a loss seat 1 loses 2 and seats 2 and 3 gain 1: seats 1 and 3 tie on top, 3 wins it
		assertArrayEquals(new int[] { 0, 50, 49, 50 }, game.scores);
		assertEquals(3, Harness.get(game, "highlightSlot"));
		Harness.waitFor(() -> (Integer) Harness.get(game, "tick") >= 40, 20000);
		Harness.fire();
		Harness.waitFor(() -> BaseCanvas.current instanceof MenuScreen, 5000);
	}

	@Test
	public void z_exitEndsTheMidlet() throws Exception {
		// Item 8 of the main menu ends the MIDlet.
		Harness.choose(8);
		Harness.waitFor(() -> BaseCanvas.state == 0 && MIDletBridge.getCurrentMIDlet() != BaseCanvas.midlet, 5000);
	}
}
