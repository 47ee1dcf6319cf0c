/*
 * Reads a frame table and draws each frame as a region of the shared TileSheet image, anchored at
 * its top-left. loadFrames reads a signed short count, then four shorts per frame into parallel
 * arrays indexed by frame number. drawFrame and the size getters index those arrays directly, so a
 * frame number out of range throws. The progress hook steps once per sheet and is skipped when
 * null.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames cut from a TileSheet. The frame resource holds a count, then x, y, width and height of
 * each frame, all as shorts.
 */
public final class SpriteSheet {
	public TileSheet tiles;
	public int[] srcX;
	public int[] srcY;
	public int[] srcW;
	public int[] srcH;

	public static SpriteSheet loadFrames(TileSheet tiles, String frameFile, Callback progress) throws Exception {
		SpriteSheet sheet = new SpriteSheet();
		DataInputStream in = ResourceIo.openResource(frameFile);
		try {
			int count = in.readShort();
			sheet.tiles = tiles;
			sheet.srcX = new int[count];
			sheet.srcY = new int[count];
			sheet.srcW = new int[count];
			sheet.srcH = new int[count];
			for (int i = 0; i < count; i++) {
				sheet.srcX[i] = in.readShort();
				sheet.srcY[i] = in.readShort();
				sheet.srcW[i] = in.readShort();
				sheet.srcH[i] = in.readShort();
			}
		} finally {
			// The stream is closed even when reading fails, and the exception then reaches the
			// caller.
			in.close();
		}
		if (progress != null) {
			progress.step();
		}
		return sheet;
	}

	public final void drawFrame(Graphics g, int frame, int x, int y) {
		g.drawRegion(tiles.image, srcX[frame], srcY[frame], srcW[frame], srcH[frame], Sprite.TRANS_NONE, x, y,
				Graphics.TOP | Graphics.LEFT);
	}

	public final int getFrameWidth(int frame) {
		return srcW[frame];
	}

	public final int getFrameHeight(int frame) {
		return srcH[frame];
	}
}
