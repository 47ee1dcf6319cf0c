/*
 * Starts the headless runtime up to the menu, and a local HTTP server whose /text context echoes
 * the request method and body after "名字=". The tests check that fetchText does a GET, does a POST
 * with the part after "?" as body, and returns null for an unknown path or a POST URL without "?".
 * They also cover loadParameters, openStream writing at an offset into a seeded buffer that is
 * stored on close, and a message form that ends once confirmed.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/** AppUtil's public calls, inside the headless runtime, against a server of the test's own. */
public class AppUtilTest {
	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		Harness.startToMenu();
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /text answers "名字=" and the method, then the request body
		server.createContext("/text", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			// The whole request body is read, so the reply shows exactly what the client sent,
			// including nothing for a GET.
			for (int b; (b = in.read()) != -1;) {
				body.write(b);
			}
			byte[] reply = ("名字=" + exchange.getRequestMethod() + ":" + body.toString("UTF-8")).getBytes("UTF-8");
			// The length is the UTF-8 byte count of the reply, not its character count, since the
			// prefix is Chinese.
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void fetchTextGetsPostsAndFails() {
		assertEquals("名字=GET:", AppUtil.fetchText(base + "/text", 0, 1));
		// With mode 1 the query "a=1&b=2" arrives as the POST body, not on the URL.
		assertEquals("名字=POST:a=1&b=2", AppUtil.fetchText(base + "/text?a=1&b=2", 1, 1));
		// The server has no /missing context and answers 404, which fetchText turns into null.
		assertNull(AppUtil.fetchText(base + "/missing", 0, 1));
		assertNull(AppUtil.fetchText(base + "/text", 1, 1)); // POST without "?"
	}

	@Test
	public void loadParametersWithoutKeyTakesTheFileAsItIs() {
		assertArrayEquals(new String[] { "5", "ace", null }, AppUtil.loadParameters(3));
	}

	@Test
	public void openStreamStoresOnCloseAndFailsOnAMissingStore() throws Exception {
		RecordStore store = RecordStore.openRecordStore("apptest", true);
		int id = store.addRecord(new byte[] { 9, 9, 9, 9 }, 0, 4);
		store.closeRecordStore();

		// Offset 1 puts the short's bytes 2 and 3 at positions 1 and 2 of the seed {1,1,1,1}, and
		// close replaces the stored {9,9,9,9} with {1,2,3,1}.
		DataOutputStream out = AppUtil.openStream(id, new byte[] { 1, 1, 1, 1 }, 1, "apptest");
		out.writeShort(0x0203);
		out.close();
		store = RecordStore.openRecordStore("apptest", false);
		assertArrayEquals(new byte[] { 1, 2, 3, 1 }, store.getRecord(id));
		store.closeRecordStore();

		// Writing into a store that does not exist still succeeds, because the failure only
		// appears as an IOException at close.
		out = AppUtil.openStream(1, new byte[4], 0, "nostore");
		out.writeByte(1);
		try {
			out.close();
			fail("closing into a missing store must fail");
		} catch (IOException expected) {
		}
	}

	@Test
	public void messageConfirmedAsSoonAsShownEnds() throws Exception {
		Displayable before = BaseCanvas.display.getCurrent();
		// showMessage blocks until the form is confirmed, so it runs on its own thread while the
		// test waits up to 5 s for the Form and then sends OK through the emulator.
		Thread message = new Thread(() -> BaseCanvas.showMessage("saved"));
		message.start();
		Harness.waitFor(() -> BaseCanvas.display.getCurrent() instanceof Form, 5000);
		Displayable form = BaseCanvas.display.getCurrent();
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(new Command("確定", Command.OK, 1), form);
		message.join(5000);
		assertFalse(message.isAlive());
		// Once the message is confirmed, the screen that was current before it is shown again.
		assertSame(before, BaseCanvas.display.getCurrent());
	}
}
