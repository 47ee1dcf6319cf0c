package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/** Runs the MIDlet in MicroEmulator's headless runtime, in this class loader, and drives it. */
final class Harness {
	static final int FIRE = Canvas.FIRE;
	/**
	 * This is set before the thread starts, so a second test class in the same JVM returns at
	 * once.
	 */
	private static boolean started = false;
	static LevelScreen notice;

	/** Starts the game once per test JVM and waits for the main menu, past the notice. */
	static synchronized void startToMenu() throws Exception {
		if (started) {
			return;
		}
		started = true;
		// With the system class loader, the MIDlet's statics such as BaseCanvas.current are the
		// ones the tests read.
		Thread host = new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
				"--resizableDevice", "240", "320", "unnamed.GameMidlet" }));
		// A daemon thread, so the emulator does not keep the JVM alive after the tests.
		host.setDaemon(true);
		host.start();
		waitFor(() -> BaseCanvas.current instanceof LevelScreen, 30000);
		notice = (LevelScreen) BaseCanvas.current;
		key(-5, FIRE);
		waitFor(() -> BaseCanvas.current instanceof MenuScreen, 5000);
	}

	static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; current scene " + BaseCanvas.current);
			}
			// Conditions are polled every 20 ms until the deadline.
			Thread.sleep(20);
		}
	}

	/** Posts one key as GameView does and waits until the scene has taken it. */
	static void key(int code, int action) throws Exception {
		BaseCanvas.setPendingInput(code, action);
		// Both fields back at 0 means the scene has taken the key.
		waitFor(() -> BaseCanvas.pendingCode == 0 && BaseCanvas.pendingArg == 0, 10000);
	}

	static void fire() throws Exception {
		key(-5, FIRE);
	}

	/** The left (-22, pause/menu) or right (-21, back) soft key, through the canvas's commands. */
	static void softKey(boolean left) throws Exception {
		BaseCanvas.current.commandAction(left ? BaseCanvas.leftCommand : BaseCanvas.rightCommand, BaseCanvas.canvas);
		waitFor(() -> BaseCanvas.pendingCode == 0, 10000);
	}

	/** Moves the menu cursor to item and presses fire. */
	static void choose(int item) throws Exception {
		waitFor(() -> BaseCanvas.current instanceof MenuScreen, 10000);
		MenuScreen menu = (MenuScreen) BaseCanvas.current;
		// Only down is pressed, and each press waits until taken before the item is checked again.
		while (menu.getSelectedItem() != item) {
			key(-2, Canvas.DOWN);
		}
		fire();
	}

	static Object get(Object target, String name) throws Exception {
		// getDeclaredField looks only in the runtime class itself, so superclass fields are not
		// found.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** Calls a private method of no argument (type null) or of one. */
	static Object call(Object target, String name, Class<?> type, Object arg) throws Exception {
		// getDeclaredMethod likewise finds only methods declared in the runtime class.
		Method m = (type == null) ? target.getClass().getDeclaredMethod(name)
				: target.getClass().getDeclaredMethod(name, type);
		m.setAccessible(true);
		return (type == null) ? m.invoke(target) : m.invoke(target, arg);
	}
}
