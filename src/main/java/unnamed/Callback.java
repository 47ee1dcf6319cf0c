package unnamed;

/**
 * Progress hook for the loaders: each loaded item gives the loading scene one paced frame.
 */
public final class Callback {
	public BaseCanvas scene;
	public int interval;

	public Callback(BaseCanvas scene, int interval) {
		this.scene = scene;
		this.interval = interval;
	}

	/**
	 * Loaders call this once per loaded item, so the loading scene advances one frame per item.
	 */
	public final void step() {
		BaseCanvas.runFrame(interval);
	}
}
