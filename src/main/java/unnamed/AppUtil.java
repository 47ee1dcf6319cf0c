/*
 * Provides static helpers for a MIDP application. A blocking dialog swaps the current screen and
 * later restores it, and a fetch sends an HTTP GET or POST, reads up to 2048 bytes and decodes
 * them to a String. A masked resource is read, unmasked with a separate key resource and split
 * into name=value parameters. display and dialogDismissed are shared between showDialog and its
 * command listener. status carries the byte count from loadDecryptedResource to loadParameters, so
 * the load must come first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class AppUtil
{
	public static ChoiceGroup choiceGroup;
	
	/**
	 * Declared volatile so the polling loop in showDialog sees a write made by the listener on
	 * another thread.
	 */
	public static volatile boolean dialogDismissed;
	public static Display display;

	/**
	 * Blocks the calling thread until the dialog is done and then brings back whatever screen was
	 * current on entry. With no action, it waits for dialogDismissed. With an action, it runs the
	 * action while the dialog is visible.
	 */
	public final static void showDialog(String title, String message, String okButtonLabel, Runnable action, Display display, CommandListener commandListener) {
		AppUtil.display = display;
		// Captured before any switch so the caller's screen can be restored at the end.
		Displayable backup = AppUtil.display.getCurrent();
		sleep(200);
		Form dialog = new Form(title);
		
		dialog.append(message);

		if (action == null) {
			dialog.addCommand(new Command(okButtonLabel, Command.OK, 1));
			dialog.setCommandListener(commandListener);
			// Cleared before the dialog is shown; the command listener is expected to set this true,
			// which ends the polling loop below.
			dialogDismissed = false;
			switchTo(dialog);

			while (dialogDismissed == false) {
				sleep(200);
			}
		} else {
			switchTo(dialog);
			action.run();
		}

		switchTo(backup);
	}

	/**
	 * setCurrent does not take effect at once, so this polls every 100 ms until the display
	 * reports the requested screen.
	 */
	private static void switchTo(Displayable displayable) {
			display.setCurrent(displayable);

			while (display.getCurrent() != displayable) {
				sleep(100);
			}
	} 

	/**
	 * An interruption is swallowed, so the pause may end early.
	 */
	private static void sleep(long milli) {
		try {
			Thread.sleep(milli);
		} catch (InterruptedException ex) {}
	}
	
	/**
	 * Null or empty input returns null rather than an empty array. Adjacent or trailing separators
	 * yield empty strings, e.g. "a\n\nb\n" with '\n' gives "a", "", "b", "".
	 */
	private static String[] split(String original, char separator) 
	{
		if ((original == null) || (original.length() == 0)) 
		{
			return null;
		}
		Vector nodes = new Vector();
		int i = 0;

		while (i != -1) 
		{
			int index = original.indexOf(separator, i);

			if (index == -1) 
			{
				nodes.addElement(original.substring(i));
				i = -1;
			}
			else
			{
				nodes.addElement(original.substring(i, index));
				i = index + 1;
			}
		}

		String result[] = new String[nodes.size()];

		for (int k = 0; k < nodes.size(); k++) 
		{
			result[k] = (String) nodes.elementAt(k);
		}

		return result;
	}
	
	public static DataOutputStream openStream(int recordId, byte recordData[], int offset, String storeName) throws IOException 
	{
		return StreamFactory.open(recordId, recordData,offset, storeName);
	}
	
	// Subtracts the key bytes cyclically from a copy of the data
	private static byte[] unmask(byte[] key, byte[] allBytes) {
		if ((key == null) || (allBytes == null)) {
			throw new IllegalArgumentException();
		}
		int t = 0;
		byte[] b = new byte[allBytes.length];
		System.arraycopy(allBytes, 0, b, 0, allBytes.length);
		for (int i = 0; i < (allBytes.length / key.length); i++) {
			for (int j = 0; j < key.length; j++) {
				b[t++] -= key[j];
			}
		}
		for (int k = 0; k < (allBytes.length % key.length); k++) {
			b[t++] -= key[k];
		}
		return b;
	}
		
	// Returns the unmasked resource, or the raw bytes if the key could not be applied
	private static byte[] loadDecryptedResource(String resourceName, String keyName) 
	{
		DataInputStream in = null;
		DataInputStream kin = null;
		byte b[] = null;
		byte originb[] = null;
		int ok = 1;
		try 
		{
			in = ResourceIo.openResource(resourceName);
			// available() sizes the buffer, but read() may return fewer bytes, so the actual count
			// is what gets stored.
			originb = new byte[in.available()];
			int read = in.read(originb);
			b = new byte[read];
			try 
			{
				kin = ResourceIo.openResource(keyName);
				byte[] b4 = new byte[kin.available()];
				kin.read(b4);
				b = unmask(b4, originb);
			} 
			catch (Exception exception) 
			{
				ok = 0;
				System.out.println("Get key error: keyname=" + keyName + "Exception=" + exception.toString());
			}
			// Records how many bytes were read, because the unmasked array keeps the full buffer
			// length.
			setStatus(read);
		} catch (Throwable exception1) 
		{
		} finally 
		{
			try 
			{
				if (in != null) 
				{
					in.close();
					kin.close();
				}
			} catch (Exception exception2) 
			{
			}
		}
		if (ok != 0) 
		{
			return b;
		} else 
		{
			return originb;
		}
	}
	
	
	private static byte[] fetchUrl(String url, int method, int encoding) 
	{
		// 访问URL
		byte[] content = null;
		HttpConnection httpConnection = null;
		OutputStream httpOutputStream = null;
		DataInputStream httpDataInputStream = null;
		try {
			if (method == 0) { // get方式通讯
				httpConnection = (HttpConnection) Connector.open(url);
				httpConnection.setRequestMethod(HttpConnection.GET);
			} else { // post方式通讯
				// For POST, the part before the first '?' is the URL and the rest is the request
				// body. A URL with no '?' makes substring throw, and the catch below returns null.
				httpConnection = (HttpConnection) Connector.open(url.substring(0, url.indexOf("?")));
				httpConnection.setRequestMethod(HttpConnection.POST);
				httpOutputStream = httpConnection.openOutputStream();
				byte body[]=url.substring(url.indexOf("?") + 1).getBytes();
				for(int i=0;i<body.length;i++)
				{
					System.out.println("AAtemp["+i+"]="+body[i]);
				}
				httpOutputStream.write(url.substring(url.indexOf("?") + 1).getBytes());//开始写入数据
				httpOutputStream.flush();
			}
			int responseCode = httpConnection.getResponseCode();
			// A 302 is followed by recursing on the Location header with the same method.
			if ((responseCode == HttpConnection.HTTP_OK)
					|| (responseCode == HttpConnection.HTTP_MOVED_TEMP)) {
				if (responseCode == HttpConnection.HTTP_MOVED_TEMP) {
					String loc = httpConnection.getHeaderField("location");// 重定位URL
					return fetchUrl(loc, method, encoding);
				}
				httpDataInputStream = httpConnection.openDataInputStream();
				int bytesRead = 0;
				int tmpBytesRead = 0;
				byte[] response = new byte[2048]; //最大2K
				// Reads one byte per call until end of stream or until the 2048-byte buffer is
				// full, so longer bodies are cut at 2048 bytes.
				while ((tmpBytesRead = httpDataInputStream.read(response, bytesRead, 1)) > 0) {
					bytesRead += tmpBytesRead;
					if (bytesRead == response.length) {
						break;
					}
				}
				content = new byte[bytesRead];
				System.arraycopy(response, 0, content, 0, bytesRead);
			} else {
				throw new IOException("HTTP response code: " + responseCode);
			}
		} catch (Exception e) {
			// Any failure, including a response code other than 200 or 302, yields null.
			content = null;
		} finally {
			if (httpDataInputStream != null) {
				try {
					httpDataInputStream.close();
				} catch (Exception e) {
				}
			}
			if (httpOutputStream != null) {
				try {
					httpOutputStream.close();
				} catch (Exception e) {
				}
			}
			if (httpConnection != null) {
				try {
					httpConnection.close();
				} catch (Exception e) {
				}
			}
		}
		return content;
	}
	/**
	* return string in diffrent encoding,main for chinese char
	* @param url String  of the url
	* @param method int 0 is get ,1 is post
	* @param encoding int 0 is native ,1 UTF-8 ,2 is BIG5,3 is ISO8859_1
	* @return String 
	*/
	public static String fetchText(String url, int method, int encoding) 
	{
		byte[] content = fetchUrl(url, method, encoding);
		if ((content == null) || (content.length == 0)) 
		{
			return null;
		}
		int length = content.length;
		try 
		{
			String result = null;
			switch (encoding) 
			{
				case 0:
					result = new String(content, 0, length);
					break;
				case 1:
					result = new String(content, 0, length, "UTF-8");
					break;
				case 2:
					result = new String(content, 0, length, "BIG5");
					break;
				case 3:
					result = new String(content, 0, length, "ISO8859_1");
					break;
				default:
					result = new String(content, 0, length,
					System.getProperty("microedition.encoding"));
					break;
			}
			return result;
		} 
		catch (Exception e) 
		{
			return "-1";
		}
	}

	/**
	 * Byte count read by the most recent loadDecryptedResource call.
	 */
	private static int status;
	
	private static int getStatus() {
		return status;
	}

	private static void setStatus(int i) {
		status = i;
	}
	
	// Each line has the form name=value followed by one trailing character
	public static String[] loadParameters(int amount) {
		String[] s = new String[amount];
		byte[] ResourceData = loadDecryptedResource("fi", "key");		
		// Only the first status bytes are decoded, using the platform default charset.
		String param[] = split(new String(ResourceData, 0, getStatus()), '\n');
		try {
			for (int i = 0; i < amount; i++) {
				s[i] = param[i].substring(param[i].indexOf("=") + 1,
						param[i].length() - 1);
			}
		} catch (Exception e) {
			System.out.println("parameters Fi Error Exception="
					+ e.toString());
		}
		return s;
	}
	
}
