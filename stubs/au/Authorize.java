package au;

/**
 * Stand-in for the carrier's licence library, which cannot be had here. It plays a licence server
 * that always refuses: nothing is ever authorised.
 */
public final class Authorize {
	public static int check() {
		return 0;
	}

	public static int authenticate() {
		return 10;
	}

	public static int getAuthState() {
		return 0;
	}
}
