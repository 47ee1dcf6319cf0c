package unnamed;

import billing.Billing;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class HttpUtil {
	/**
	 * The purchase gate: true only when the billing service reports the item as paid.
	 */
	public static boolean verify(MIDlet midlet, Displayable back, String itemName, String appId,
			String itemId, String count, int hashLength, boolean test) {
		return Billing.isPaid(appId, itemId);
	}
}
