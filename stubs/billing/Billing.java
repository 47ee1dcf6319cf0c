package billing;

/**
 * Stand-in for the carrier's billing service, which cannot be had here. Every item answers unpaid;
 * only a test's own call to setPaid changes that.
 */
public final class Billing {
	private static boolean paid = false;

	public static boolean isPaid(String appId, String itemId) {
		return paid;
	}

	public static void setPaid(boolean value) {
		paid = value;
	}
}
