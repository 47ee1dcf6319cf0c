package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The one canvas: paints the current scene and hands keys, touches and visibility to it.
 */
public final class GameView extends Canvas {
	// Set while the last key was a soft key delivered as a key code, so its command posts nothing.
	public boolean softKeyPressed = false;

	// MIDP has removing a command that is not there do nothing; the host throws on null.
	public void removeCommand(Command cmd) {
		if (cmd != null) {
			super.removeCommand(cmd);
		}
	}

	protected void paint(Graphics g) {
		BaseCanvas.current.render(g);
	}

	protected void keyPressed(int keyCode) {
		// Only key codes -21 and -22 count as soft keys here.
		softKeyPressed = (keyCode == -21 || keyCode == -22);

		int action = 0;
		// getGameAction throws on key codes it does not know; those pass on with action 0.
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException ex) {
		}
		BaseCanvas.setPendingInput(keyCode, action);
	}

	protected void pointerPressed(int x, int y) {
		BaseCanvas.current.setTouch(x, y);
	}

	protected void sizeChanged(int w, int h) {
		BaseCanvas.requestResize(w, h);
	}

	// The host can deliver a late hide after this canvas is shown again; only a real hide pauses.
	protected void hideNotify() {
		if (!isShown()) {
			BaseCanvas.current.onPause();
		}
	}

	protected void showNotify() {
		// Only state 2, paused, goes back to 1 when shown; other states stay.
		if (BaseCanvas.state == 2) {
			BaseCanvas.state = 1;
		}
	}
}
