/*
 * Runs a menu loop on the scene thread: each 100 ms frame takes the pending key and action, moves
 * a wrapping selection or acts on fire, and render draws the labels in a 90-pixel column with the
 * selected one in red. A game item records gameMode and returns a new CardGameScreen as the next
 * scene, the info items push a LevelScreen, music toggles and is persisted, and null ends the
 * menu. Mode 2 pushes the notice first and then runs as mode 0.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 0 main menu, 1 pause menu, 2 the first scene after loading: the notice once, then the main
 * menu. Each item is the index of its label in GameMain.strings.
 */
public final class MenuScreen extends BaseCanvas {
	// 街機模式, 一般遊戲, 遊戲規則, 注意事項, 關於, 客服, 音樂, 社群, 離開
	private static final int[] MAIN_ITEMS = { 8, 9, 10, 11, 12, 13, 14, 15, 16 };
	// 繼續遊戲, 遊戲規則, 注意事項, 關於, 客服, 音樂, 離開遊戲
	private static final int[] PAUSE_ITEMS = { 17, 10, 11, 12, 13, 14, 18 };

	private static final String GAME_ID = "99";

	public static int gameMode = 0;         // 開始遊戲的主選單項目, 0 為街機模式
	public static boolean softKeyDown = false;  // 暫停選單以返回鍵關閉

	private int mode;
	private int[] items;
	private int selected = 0;
	private int tick = 0;

	public MenuScreen(int mode) {
		this.mode = mode;
		items = (mode == 1) ? PAUSE_ITEMS : MAIN_ITEMS;
	}

	public final int getSelectedItem() {
		return selected;
	}

	public BaseCanvas nextScene() throws Exception {
		if (mode == 2) {
			// Switching to mode 0 before the push shows the notice only once, and later frames
			// then play the theme as the main menu does.
			mode = 0;
			pushScene(new LevelScreen(2));
		}
		softKeyDown = false;
		setCommandLabels(" ", mode == 1 ? GameMain.strings[4] : " ");

		// The loop ends when runFrame reports false, and the menu then yields no next scene.
		while (runFrame(100L)) {
			tick++;
			// 主選單播放主題音樂
			if (mode == 0 && GameMain.musicOn && GameMain.midis[0].state != 0) {
				GameMain.midis[0].play(0);
			}

			// The pending input is read and cleared each frame, so one key press acts only once.
			int code = pendingCode;
			int action = pendingArg;
			clearPendingInput();

			// Key code -21 is one of the two codes GameView treats as soft keys; softKeyDown tells
			// the caller the pause menu was dismissed this way.
			if (mode == 1 && code == -21) {
				softKeyDown = true;
				return null;
			}

			switch (action) {
			case Canvas.UP:
			case Canvas.LEFT:
				// Adding items.length keeps the operand non-negative, so with 9 items moving up
				// from 0 gives (0 + 9 - 1) % 9 = 8, the last item.
				selected = (selected + items.length - 1) % items.length;
				break;

			case Canvas.DOWN:
			case Canvas.RIGHT:
				selected = (selected + 1) % items.length;
				break;

			case Canvas.FIRE:
				switch (items[selected]) {
				case 8:
				case 9:
					// Items 8 and 9 are the first two entries of MAIN_ITEMS, so gameMode is 0 for
					// arcade and 1 for the normal game.
					gameMode = selected;
					CardGameScreen.finished = false;
					Sound.stop();
					return new CardGameScreen();

				case 10:
					pushScene(new LevelScreen(6));
					break;

				case 11:
					pushScene(new LevelScreen(1));
					break;

				case 12:
					pushScene(new LevelScreen(0));
					break;

				case 13:
					pushScene(new LevelScreen(7));
					break;

				case 14:
					GameMain.toggleMusic();
					GameMain.persistState(true);
					break;

				case 15: // 社群; 關閉時由社群畫面切回遊戲畫面
					SnsCanvas.start2(midlet, canvas, GAME_ID, GameMain.strings[2], "10", 0, 0, -6, -7);
					break;

				default: // 離開, 繼續遊戲, 離開遊戲
					return null;
				}
				break;
			}
		}
		return null;
	}

	private String label(int i) {
		String text = GameMain.strings[items[i]];
		// Only the music item gets the on or off word appended, chosen by musicOn.
		return (items[i] == 14) ? text + GameMain.strings[GameMain.musicOn ? 20 : 21] : text;
	}

	public void render(Graphics g) {
		GameMain.drawScreen(g, 2, -1, tick, GameMain.theme == 1 ? 0xe0aaaa : 0x6cafff, 1);
		clipToScreen(g);
		int lineHeight = getLineHeight(false) + 2;
		// Centres the list in a 180-pixel band; for example 9 items at line height 16 give (180 -
		// 144) / 2 = 18, so top is offsetY + 30.
		int top = GameMain.offsetY + 12 + (180 - items.length * lineHeight) / 2;

		for (int i = 0; i < items.length; i++) {
			String text = label(i);
			setColor(g, (i == selected) ? 0xff0000 : 0);
			drawText(g, text, GameMain.offsetX + 75 + (90 - getTextWidth(font, text)) / 2, top + i * lineHeight);
		}
		// The arrows are 24 pixels high, so they are shifted up by half the difference to centre
		// them on the selected line.
		GameMain.drawArrows(g, GameMain.offsetX + 75, top + selected * lineHeight - (24 - lineHeight) / 2, false, tick);
	}
}
