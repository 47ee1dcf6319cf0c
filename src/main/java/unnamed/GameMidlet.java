package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The start: builds the shared runtime once and runs GameMain on the scene thread.
 */
public final class GameMidlet extends MIDlet {
	private boolean started = false;

	protected void startApp() {
		// The platform calls startApp again on resume; only the first call builds the runtime.
		if (started) {
			// 從暫停狀態恢復
			if (BaseCanvas.state == 2) {
				BaseCanvas.state = 1;
			}
			return;
		}
		// Set before initializing, so a failed start is never retried.
		started = true;

		BaseCanvas.initialize(this);
		try {
			BaseCanvas.pushScene(new GameMain());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void pauseApp() {
		BaseCanvas.current.onPause();
	}

	protected void destroyApp(boolean unconditional) {
		BaseCanvas.state = 0;
		Sound.stopAll();
	}
}
