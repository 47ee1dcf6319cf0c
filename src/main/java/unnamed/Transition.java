package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The loading scene shown while GameMain loads sounds, sprites and strings.
 */
public final class Transition extends BaseCanvas {
	public byte kind;
	private int tick = 0;

	public Transition(byte kind) {
		this.kind = kind;
	}

	public void render(Graphics g) {
		clipToScreen(g);
		GameMain.fillBackground(g, 0);
		setColor(g, 0xffffff);
		// The dots cycle as tick rises: tick 1 shows one dot, tick 3 three, tick 4 none.
		String text = "載入中" + "...".substring(0, ++tick % 4);
		drawText(g, text, (screenWidth - getTextWidth(font, text)) / 2, (screenHeight - font.getHeight()) / 2);
	}
}
