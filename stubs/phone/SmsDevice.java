package phone;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's SMS sending, which this host does not have (no messaging API on the
 * emulator). Every message is recorded and reported sent; nothing leaves the machine.
 */
public final class SmsDevice {
	private static final List<String[]> sent = new ArrayList<String[]>();

	public static synchronized boolean send(String number, String text) {
		sent.add(new String[] { number, text });
		System.out.println("SMS stand-in: to " + number + ": " + text);
		return true;
	}

	/** The messages sent so far, each {number, text}. */
	public static synchronized List<String[]> sentMessages() {
		return new ArrayList<String[]>(sent);
	}
}
