package unnamed;

import billing.Billing;
import phone.SmsDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The billing gate and the community portal's helpers: the login record, the registration form and
 * the SMS invitation.
 */
public final class HttpUtil {
	/**
	 * The purchase gate: true only when the billing service reports the item as paid.
	 */
	public static boolean verify(MIDlet midlet, Displayable back, String itemName, String appId,
			String itemId, String count, int hashLength, boolean test) {
		return Billing.isPaid(appId, itemId);
	}

	// ---- the community portal (SnsCanvas) ----

	/** The portal's request method. */
	public static String defaultMethod = "POST";
	public static String userAgent = "";
	public static String channelId = "0";
	/** 0, or -1 once the portal's login record could not be written (no registration then). */
	public static int errorCode = 0;
	private static final String LOGIN_STORE = "snsLogin";

	public static void init(MIDlet midlet) {
		String platform = System.getProperty("microedition.platform");
		// Spaces in the platform name become underscores, so "X 1" gives "X_1"; without the
		// property the agent is "MIDP-2.0".
		userAgent = platform == null ? "MIDP-2.0" : replace(platform, " ", "_");
	}

	/** The UTF-8 text of a resource in the jar; path starts with '/'. */
	public static String readResource(String path) throws IOException {
		// The leading '/' is dropped because ResourceIo.openResource adds its own.
		return new String(ResourceIo.readAll(path.substring(1)), "UTF-8");
	}

	/** Splits at each character of delimiters; empty pieces are kept, so "" gives {""}. */
	public static String[] tokenize(String text, String delimiters) {
		Vector parts = new Vector();
		int start = 0;

		// The loop runs one past the end so the piece after the last delimiter is kept: "a,,b"
		// with "," gives {"a", "", "b"}.
		for (int i = 0; i <= text.length(); ++i) {
			if (i == text.length() || delimiters.indexOf(text.charAt(i)) >= 0) {
				parts.addElement(text.substring(start, i));
				start = i + 1;
			}
		}

		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** Replaces every occurrence of from. */
	public static String replace(String text, String from, String to) {
		// An empty from would match at every index and never advance, so the text comes back
		// unchanged.
		if (from.length() == 0) {
			return text;
		}

		StringBuffer buffer = new StringBuffer();
		int start = 0;
		int found;

		while ((found = text.indexOf(from, start)) >= 0) {
			buffer.append(text.substring(start, found)).append(to);
			// The search resumes after each match, so matches never overlap: "aaa" with "aa" to
			// "b" gives "ba".
			start = found + from.length();
		}

		return buffer.append(text.substring(start)).toString();
	}

	/**
	 * The saved portal login: user, password, registered mark ("1" once registerUser saved an id),
	 * a spare field, and "true" to start on the other connection mode; "" where nothing is saved.
	 */
	public static String[] readLoginInfo(MIDlet midlet, String gameId) {
		String[] info = new String[] { "", "", "", "", "" };

		try {
			RecordStore store = RecordStore.openRecordStore(LOGIN_STORE, true);

			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(
						store.getRecord(1)));

				for (int i = 0; i < info.length; ++i) {
					// Fields are read in the order writeLoginInfo writes them; a short record
					// leaves the later fields "".
					info[i] = in.readUTF();
				}
			}

			store.closeRecordStore();
		} catch (Exception ex) {
		}

		return info;
	}

	/**
	 * Record 1 is the only record; once it exists it is overwritten in place.
	 */
	private static void writeLoginInfo(String[] info) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);

			for (int i = 0; i < info.length; ++i) {
				out.writeUTF(info[i]);
			}

			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(LOGIN_STORE, true);

			if (store.getNumRecords() > 0) {
				store.setRecord(1, record, 0, record.length);
			} else {
				store.addRecord(record, 0, record.length);
			}

			store.closeRecordStore();
		} catch (Exception ex) {
			errorCode = -1;
		}
	}

	/** Keeps the id and password the server accepted. */
	public static void saveCredentials(String user, String password) {
		// The whole record is read first so the other three fields keep their values.
		String[] info = readLoginInfo(null, "");
		info[0] = user;
		info[1] = password;
		writeLoginInfo(info);
	}

	/**
	 * Registration: asks for an id and a password in a form and saves them with the registered
	 * mark (the server takes a new id on its first login). Blocks until the form is left, then
	 * shows back again.
	 */
	public static void registerUser(MIDlet midlet, Displayable back, String gameId) {
		final Form form = new Form("注册");
		final TextField user = new TextField("帐号", "", 20, TextField.ANY);
		final TextField password = new TextField("密码", "", 20,
				TextField.PASSWORD);
		final Command ok = new Command("确定", Command.OK, 0);
		// The listener thread fills this; the calling thread waits on it until a command arrives.
		final Command[] chosen = new Command[1];
		form.append(user);
		form.append(password);
		form.addCommand(ok);
		form.addCommand(new Command("返回", Command.BACK, 1));
		form.setCommandListener(new CommandListener() {
			public void commandAction(Command command, Displayable displayable) {
				synchronized (chosen) {
					chosen[0] = command;
					chosen.notifyAll();
				}
			}
		});
		Display display = Display.getDisplay(midlet);
		display.setCurrent(form);

		synchronized (chosen) {
			// The loop guards against waking without a command; an interrupt stops the wait with
			// no command, so nothing is saved.
			while (chosen[0] == null) {
				try {
					chosen.wait();
				} catch (InterruptedException ex) {
					break;
				}
			}
		}

		display.setCurrent(back);

		// Saves only on OK with a non-blank id and a non-empty password; the id is stored trimmed.
		if (chosen[0] == ok && user.getString().trim().length() > 0
				&& password.getString().length() > 0) {
			String[] info = readLoginInfo(midlet, gameId);
			info[0] = user.getString().trim();
			info[1] = password.getString();
			info[2] = "1";
			writeLoginInfo(info);
		}
	}

	/** Sends the invitation text to a phone number (digits, an optional leading +); true when sent. */
	public static boolean sendSms(String number, String text) {
		number = number.trim();

		// Fewer than three characters after trimming is refused.
		if (number.length() < 3) {
			return false;
		}

		for (int i = 0; i < number.length(); ++i) {
			char ch = number.charAt(i);

			// A '+' passes only as the first character: "+123" is sent, "1+23" is refused.
			if ((ch < '0' || ch > '9') && (ch != '+' || i > 0)) {
				return false;
			}
		}

		return SmsDevice.send(number, text);
	}

	/** The server address from the settings, as it stands: nothing is decoded. */
	public static String computeKey(String name, String setting) {
		return setting;
	}
}
