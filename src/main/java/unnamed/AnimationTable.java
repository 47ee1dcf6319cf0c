package unnamed;

/**
 * Six offsets for ticks 18 to 23, so index 0 is tick 18.
 */
public final class AnimationTable {
	// 最終結算標題跳入的 y 位置, tick 18 到 23
	public static final int[] jumpY = { -48, -24, 0, 18, 8, 12 };
}
