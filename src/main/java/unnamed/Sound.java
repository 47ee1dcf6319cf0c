package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

/**
 * A MIDI resource played through MMAPI. Only the current sound plays at a time. Without a sound
 * device the player fails to build and the sound stays silent.
 */
public final class Sound {
	public static Sound current;
	private static boolean enabled = true; // 音效
	private static boolean muted = false;  // 音樂

	public int state = 1; // 0 播放中, 1 停止
	private Player player;

	public Sound(String name) {
		try {
			player = Manager.createPlayer(ResourceIo.openResource(name), "audio/midi");
			player.realize();
			player.prefetch();
		} catch (Throwable ex) {
			// With a null player every later call on this sound does nothing.
			player = null;
		}
	}

	// loops 0 loops the music until stopped; any other count is an effect
	public final void play(int loops) {
		// Music (loops 0) obeys muted; effects obey enabled.
		if (loops == 0 ? muted : !enabled) {
			return;
		}
		// The previous sound is stopped first, so only one plays.
		stop();
		current = this;
		// state reads as playing even when there is no player.
		state = 0;
		try {
			if (player != null) {
				// A loop count of -1 loops forever in MMAPI.
				player.setLoopCount(loops == 0 ? -1 : loops);
				player.setMediaTime(0);
				player.start();
			}
		} catch (Throwable ex) {
		}
	}

	public static void stop() {
		if (current == null) {
			return;
		}
		current.state = 1;
		try {
			if (current.player != null) {
				current.player.stop();
			}
		} catch (Throwable ex) {
		}
	}

	// Only the current sound can be playing.
	public static void stopAll() {
		stop();
	}

	public static void playTone(int duration) {
		if (!enabled) {
			return;
		}
		try {
			Manager.playTone(ToneControl.C4 + 12, duration, 80);
		} catch (Throwable ex) {
		}
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void setMuted(boolean on) {
		muted = on;
		if (on) {
			stop();
		}
	}
}
