/*
 * Checks the card rules, seat order, computer discard choice, save and load, and text helpers
 * against one CardGameScreen built once after Harness.startToMenu. Private members are reached
 * through Harness by name, and statics such as total and addMode are set directly. The tests share
 * that screen and those statics, so each test sets what it reads.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The card rules, the seat order, the computer's choice, the save format and the text helpers. */
public class RulesTest {
	private static CardGameScreen game;

	@BeforeClass
	public static void start() throws Exception {
		Harness.startToMenu();
		game = new CardGameScreen();
		Harness.call(game, "resetGame", null, null);
	}

	/**
	 * Sets the direction and running total that applyCard reads, then returns the new total. The
	 * cases below expect a 13 to give 99, an 11 to change nothing, a 12 to add 20 and a 4 to flip
	 * clockwise.
	 */
	private static int play(int card, boolean add, int total) throws Exception {
		CardGameScreen.addMode = add;
		CardGameScreen.total = total;
		Harness.call(game, "applyCard", int.class, card);
		return CardGameScreen.total;
	}

	@Test
	public void applyCardRulesAndFloorsAtZero() throws Exception {
		assertEquals(99, play(13, true, 50));   // K
		assertEquals(57, play(7, true, 50));
		assertEquals(50, play(11, true, 50));   // J skips, total unchanged
		assertEquals(60, play(10, true, 50));
		assertEquals(40, play(23, false, 50));  // 10 of another suit, subtracted
		assertEquals(70, play(12, true, 50));   // Q
		assertEquals(30, play(25, false, 50));
		// Subtraction floors at zero: 7 minus 10 and 15 minus 20 both give 0.
		assertEquals(0, play(10, false, 7));
		assertEquals(0, play(12, false, 15));
		// Reads the direction first, because a 4 is expected to toggle it whatever earlier tests
		// left.
		boolean before = (Boolean) Harness.get(game, "clockwise");
		assertEquals(50, play(4, true, 50));
		assertEquals(!before, Harness.get(game, "clockwise"));
	}

	@Test
	public void nextSlotSkipsSeatsThatAreOut() throws Exception {
		Slot[] slots = (Slot[]) Harness.get(game, "slots");
		Harness.set(game, "clockwise", true);
		// Clockwise, seat 3 wraps to seat 0. A disabled seat is passed over in both directions, so
		// 0 goes to 2.
		assertEquals(0, Harness.call(game, "nextSlot", int.class, 3));
		slots[1].enabled = false;
		assertEquals(2, Harness.call(game, "nextSlot", int.class, 0));
		Harness.set(game, "clockwise", false);
		slots[3].enabled = false;
		assertEquals(2, Harness.call(game, "nextSlot", int.class, 0));
		// Puts the seats back, since the screen is shared with the other tests.
		slots[1].enabled = slots[3].enabled = true;
	}

	@Test
	public void chooseDiscardPrefersLowCardsThatFitThenSpecials() {
		Slot slot = new Slot();
		slot.cards = new int[] { 2, 9, 13, 5, 30 };
		// At 90 the 2, 9 and 5 all fit, and the 2 is expected.
		CardGameScreen.total = 90;
		assertEquals(0, slot.chooseDiscard());
		CardGameScreen.total = 98;
		assertEquals(2, slot.chooseDiscard());   // the K counts as a 0
		slot.cards = new int[] { 9, 8, 11, 7, 10 };
		CardGameScreen.total = 95;
		assertEquals(2, slot.chooseDiscard());   // nothing fits: the J
		slot.cards = new int[] { 10, 12, 23, 25, 36 };
		CardGameScreen.total = 85;
		assertEquals(0, slot.chooseDiscard());
		// The chosen card also sets addMode: adding at 85, where 85 + 10 = 95, but subtracting at
		// 95, where adding would reach 105.
		assertTrue(CardGameScreen.addMode);
		CardGameScreen.total = 95;
		assertEquals(0, slot.chooseDiscard());
		assertFalse(CardGameScreen.addMode);
		// Five chooseDiscard calls were made on this slot, and the count is expected to match.
		assertEquals(5, slot.discardCount);
	}

	@Test
	public void savedFieldsComeBackInOrderAndAMissingSaveGivesDefaults() throws Exception {
		GameMain.score = 7;
		GameMain.musicOn = false;
		GameMain.sfxOn = true;
		GameMain.level = 3;
		GameMain.tutorialDone = true;
		GameMain.theme = 1;
		// True saves and false loads; the fields are zeroed in between so the asserts show values
		// read back.
		GameMain.persistState(true);
		GameMain.score = GameMain.level = GameMain.theme = 0;
		GameMain.musicOn = GameMain.tutorialDone = false;
		GameMain.persistState(false);
		assertEquals(7, GameMain.score);
		assertFalse(GameMain.musicOn);
		assertEquals(3, GameMain.level);
		assertTrue(GameMain.tutorialDone);
		assertEquals(1, GameMain.theme);

		// With the store deleted, a load finds no save and gives defaults: score and theme 0,
		// musicOn true.
		RecordStore.deleteRecordStore(ResourceIo.STORE_NAME);
		GameMain.persistState(false);
		assertEquals(0, GameMain.score);
		assertTrue(GameMain.musicOn);
		assertEquals(0, GameMain.theme);
	}

	@Test
	public void splitByCharAndWrapText() {
		// Empty pieces are kept, including a trailing one.
		assertArrayEquals(new String[] { "a", "", "b", "" }, BaseCanvas.splitByChar("a,,b,", ','));
		assertNull(BaseCanvas.splitByChar("", ','));
		// A * forces a break. A width measured on "aaa bbb" fits those two words with their
		// trailing space. A word wider than the width leaves an empty first line.
		assertArrayEquals(new String[] { "ab", "cd" }, BaseCanvas.wrapText("ab*cd", 1000));
		int width = BaseCanvas.getTextWidth(BaseCanvas.font, "aaa bbb");
		assertArrayEquals(new String[] { "aaa bbb ", "ccc" }, BaseCanvas.wrapText("aaa bbb ccc", width));
		assertArrayEquals(new String[] { "", "abcdef" }, BaseCanvas.wrapText("abcdef", 1));
	}
}
