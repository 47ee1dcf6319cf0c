package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP exchange through the device's Connector: the body goes in the request for POST and
 * on the URL for GET.
 */
public final class HttpRequest {
	private String url;
	private String method;
	private String body;
	private Hashtable headers;

	public HttpRequest(String url, String method, String body, Hashtable headers) {
		this.url = url;
		this.method = method;
		// A null body counts as empty, so GET adds no query and POST sends zero bytes.
		this.body = body == null ? "" : body;
		this.headers = headers == null ? new Hashtable() : headers;
	}

	/**
	 * Sends the request; timeouts asks the connection for timeout exceptions (the other connection
	 * mode), agent is sent as User-Agent unless empty. Answers "contType" (never null),
	 * "respCode" and, when the server sent a body, "data" (byte[]).
	 */
	public static Hashtable execute(HttpRequest request, boolean timeouts,
			String agent) throws IOException {
		// Any method other than POST, in any letter case, is sent as GET.
		boolean post = request.method.toUpperCase().equals(HttpConnection.POST);
		String url = request.url;

		// A GET body becomes the query, after '&' when the URL already has one: "/a?x=1" with body
		// "y=2" gives "/a?x=1&y=2".
		if (!post && request.body.length() > 0) {
			url = new StringBuffer().append(url)
					.append(url.indexOf('?') < 0 ? '?' : '&')
					.append(request.body).toString();
		}

		HttpConnection connection = null;
		InputStream in = null;

		try {
			connection = (HttpConnection) Connector.open(url,
					Connector.READ_WRITE, timeouts);
			connection.setRequestMethod(post ? HttpConnection.POST
					: HttpConnection.GET);

			for (Enumeration keys = request.headers.keys(); keys
					.hasMoreElements();) {
				String key = keys.nextElement().toString();
				connection.setRequestProperty(key, request.headers.get(key)
						.toString());
			}

			if (agent != null && agent.length() > 0) {
				connection.setRequestProperty("User-Agent", agent);
			}

			if (post) {
				// Content-Length counts UTF-8 bytes, not characters.
				byte[] bytes = request.body.getBytes("UTF-8");
				connection.setRequestProperty("Content-Length",
						String.valueOf(bytes.length));
				OutputStream out = connection.openOutputStream();
				out.write(bytes);
				out.close();
			}

			Hashtable response = new Hashtable();
			// All headers must be set above this line, because reading the response code moves the
			// connection out of its setup state.
			response.put("respCode", new Integer(connection.getResponseCode()));
			String type = connection.getType();
			response.put("contType", type == null ? "" : type);

			try {
				in = connection.openInputStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				int read;

				while ((read = in.read(buffer)) > 0) {
					data.write(buffer, 0, read);
				}

				response.put("data", data.toByteArray());
			} catch (IOException ex) {
				// an error status has no body to read
			}

			return response;
		} finally {
			try {
				if (in != null) {
					in.close();
				}

				if (connection != null) {
					connection.close();
				}
			} catch (IOException ex) {
			}
		}
	}
}
