/*
 * Loads one PNG from the jar root, adding "/" and ".png" to the name, then steps the progress hook
 * when one is given.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One sheet image, loaded from "/name.png".
 */
public final class TileSheet {
	public Image image;

	public static TileSheet load(String name, Callback progress) throws IOException {
		TileSheet sheet = new TileSheet();
		sheet.image = Image.createImage("/" + name + ".png");
		if (progress != null) {
			progress.step();
		}
		return sheet;
	}
}
