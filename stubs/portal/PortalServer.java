/*
 * Serves HTTP on 127.0.0.1. A synchronized handler reads form fields from the query for GET or
 * from the body otherwise. It splits keytext on colons into actions; the last cre or qgi is moved
 * to the end and any earlier cre or qgi is dropped. The reply is one writeUTF JSON envelope of {q,
 * r, d} entries, then one writeUTF payload per action, then the last action's PNG bytes if it has
 * any. Users, session keys, ratings and comments sit in maps shared across requests. A userinfo
 * login sets the user for later actions in the same request, and a failed one refuses all of them.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the community portal's server (the game's own server cannot be had here): a plain
 * HTTP server on 127.0.0.1 that speaks the portal's protocol at /portal/sns. It keeps in memory what
 * the client sends (users: a new id is taken on its first login; star ratings; comments and
 * replies, five a page) and answers from that; the game lists, the promotion texts, the player log
 * and the creative are a few fixed entries of its own.
 * Start: java -cp target/classes:&lt;org.json jar&gt; portal.PortalServer [port] (default 18099).
 */
public final class PortalServer implements HttpHandler {
	public static final int DEFAULT_PORT = 18099;
	private static final String NOT_LOGGED_IN = "请先登录";

	// id -> {password, uid}
	private final Map<String, String[]> users = new HashMap<String, String[]>();
	// session key -> id
	private final Map<String, String> keys = new HashMap<String, String>();
	// game code -> (id -> stars)
	private final Map<String, Map<String, Integer>> ratings = new HashMap<String, Map<String, Integer>>();
	// game code -> comments, newest first
	private final Map<String, List<Comment>> comments = new HashMap<String, List<Comment>>();
	private final List<String> invited = new ArrayList<String>();
	// code -> {title, description}
	private final Map<String, String[]> games = new LinkedHashMap<String, String[]>();
	private int nextId = 1;
	private HttpServer server;

	private static final class Comment {
		int id;
		String author;
		String content;
		List<String[]> replies = new ArrayList<String[]>();
	}

	private static final class Answer {
		int code;
		String message = "";
		String payload = "null";
		byte[] image;
	}

	public PortalServer() {
		games.put("g101", new String[] { "斗地主", "三人斗地主，抢地主、出炸弹，经典玩法。" });
		games.put("g102", new String[] { "中国象棋", "人机对弈，多级难度，残局挑战。" });
		games.put("g103", new String[] { "四川麻将", "血战到底，轻松上手。" });
		games.put("g104", new String[] { "五子棋", "黑白对弈，五子连珠即胜。" });
		games.put("g105", new String[] { "极速台球", "即将推出：花式九球与斯诺克。" });
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new PortalServer().start(port);
		System.out.println("portal stand-in listening on http://127.0.0.1:" + port
				+ "/portal/sns");
	}

	public PortalServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body;

			if (exchange.getRequestURI().getPath().equals("/portal/sns")) {
				String form = "GET".equals(exchange.getRequestMethod()) ? exchange
						.getRequestURI().getRawQuery() : read(exchange.getRequestBody());
				body = answer(parseForm(form));
				// the client takes no other type
				exchange.getResponseHeaders().set("Content-Type", "audio/midi");
			} else {
				// the links the portal opens land here
				body = ("portal stand-in: " + exchange.getRequestURI().getPath())
						.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type",
						"text/plain; charset=utf-8");
			}

			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;

		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}

		return new String(out.toByteArray(), "UTF-8");
	}

	private static Map<String, String> parseForm(String text) {
		Map<String, String> form = new HashMap<String, String>();

		for (String pair : (text == null ? "" : text).split("&")) {
			int eq = pair.indexOf('=');

			if (eq > 0) {
				String value = pair.substring(eq + 1);

				try {
					value = URLDecoder.decode(value, "UTF-8");
				} catch (IllegalArgumentException | UnsupportedEncodingException ex) {
					// the client sends some texts unencoded: keep them as they came
				}

				form.put(pair.substring(0, eq), value);
			}
		}

		return form;
	}

	private static String get(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null ? "" : value.trim();
	}

	/** The envelope, one payload per entry, then the picture of the last entry (cre or qgi). */
	private byte[] answer(Map<String, String> form) throws IOException {
		String game = get(form, "gameCode");

		for (String number : get(form, "tel").split(",")) {
			if (number.length() > 0) {
				invited.add(number);
			}
		}

		String user = keys.get(get(form, "key"));
		String refusal = null;
		List<String> actions = new ArrayList<String>();
		String image = null;

		for (String action : get(form, "keytext").split(":")) {
			if (action.equals("cre") || action.equals("qgi")) {
				image = action;
			} else if (action.length() > 0) {
				actions.add(action);
			}
		}

		if (image != null) {
			actions.add(image);
		}

		JSONArray envelope = new JSONArray();
		List<Answer> answers = new ArrayList<Answer>();

		for (String action : actions) {
			Answer answer;

			if (refusal != null) {
				answer = refuse(refusal);
			} else if (action.equals("userinfo")) {
				answer = login(get(form, "u"), get(form, "p"));

				if (answer.code < 0) {
					refusal = answer.message;
				} else {
					user = keys.get(new JSONArray(answer.payload).getJSONObject(0)
							.getString("key"));
				}
			} else {
				answer = answer(action, game, user, form);
			}

			envelope.put(new JSONObject().put("q", action).put("r", answer.code)
					.put("d", answer.message));
			answers.add(answer);
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(envelope.toString());

		for (Answer answer : answers) {
			out.writeUTF(answer.payload);
		}

		if (!answers.isEmpty() && answers.get(answers.size() - 1).image != null) {
			out.write(answers.get(answers.size() - 1).image);
		}

		return bytes.toByteArray();
	}

	private static Answer refuse(String message) {
		Answer answer = new Answer();
		answer.code = -1;
		answer.message = message;
		return answer;
	}

	private static Answer payload(JSONArray array) {
		Answer answer = new Answer();
		answer.payload = array.toString();
		return answer;
	}

	private Answer login(String id, String password) {
		if (id.length() == 0 || password.length() == 0) {
			return refuse("请输入帐号和密码");
		}

		String[] known = users.get(id);

		if (known == null) {
			known = new String[] { password, String.valueOf(nextId++) };
			users.put(id, known);
		} else if (!known[0].equals(password)) {
			return refuse("帐号或密码错误");
		}

		String key = "k" + known[1] + "x" + (nextId++);
		keys.put(key, id);
		return payload(new JSONArray().put(new JSONObject().put("key", key).put(
				"uid", known[1])));
	}

	private Answer answer(String action, String game, String user,
			Map<String, String> form) throws IOException {
		String type = get(form, "t");
		boolean needsUser = action.equals("doscore") || action.equals("pg")
				|| action.equals("plog") || action.equals("playedgame")
				|| (action.equals("gc") && (type.equals("s") || type.equals("r")));

		if (needsUser && user == null) {
			return refuse(NOT_LOGGED_IN);
		}

		if (action.equals("login")) {
			return payload(new JSONArray());
		}

		if (action.equals("loadscore") || action.equals("doscore")) {
			Map<String, Integer> votes = ratings.get(game);

			if (votes == null) {
				ratings.put(game, votes = new HashMap<String, Integer>());
			}

			if (action.equals("doscore")) {
				int stars;

				try {
					stars = Integer.parseInt(get(form, "score"));
				} catch (NumberFormatException ex) {
					stars = 0;
				}

				if (stars < 1 || stars > 5) {
					return refuse("评分无效");
				}

				votes.put(user, stars);
			}

			int sum = 0;

			for (int stars : votes.values()) {
				sum += stars;
			}

			int tenths = votes.isEmpty() ? 0 : Math.round(sum * 10f / votes.size());
			return payload(new JSONArray().put(new JSONObject().put("score",
					tenths / 10 + "." + tenths % 10).put("count",
					String.valueOf(votes.size()))));
		}

		if (action.equals("gc")) {
			return comments(game, user, type, form);
		}

		if (action.equals("pg")) {
			return payload(new JSONArray().put(new JSONObject()
					.put("link", " 下载：http://127.0.0.1:" + port() + "/dl/" + game)
					.put("sending", "正在发送第${t}条邀请…")
					.put("over", "已发送${t}条邀请")
					.put("showMsg", "邀请好友一起来玩：输入好友的手机号码，多个号码用逗号分开，短信费用按当地标准收取。")
					.put("msg1", "短信内容（选中可修改）：")
					.put("msg2", "好友手机号码：")
					.put("msg3", "SHOW1:按确定键可以修改短信内容")
					.put("smsMsg", "我在玩“99”，很好玩，一起来吧！")));
		}

		if (action.equals("hotgame") || action.equals("willplay")
				|| action.equals("playedgame")) {
			String[] codes = action.equals("hotgame") ? new String[] { "g101",
					"g102", "g103" } : action.equals("willplay") ? new String[] {
					"g105" } : new String[] { "g104" };
			JSONArray list = new JSONArray();

			for (String code : codes) {
				list.put(new JSONObject().put("title", games.get(code)[0]).put(
						"code", code));
			}

			return payload(list);
		}

		if (action.equals("qgi") || action.equals("cre")) {
			String[] entry = action.equals("cre") ? new String[] { "本周推荐：四川麻将",
					"血战到底，新春版上线，登录即送道具。" } : games.get(game);

			if (entry == null) {
				return refuse("没有这个游戏");
			}

			Answer answer = new Answer();
			answer.image = picture(action.equals("cre") ? 0x3366cc : 0x339966);
			answer.payload = new JSONArray().put(new JSONObject()
					.put("title", entry[0]).put("context", entry[1])
					.put("url", "http://127.0.0.1:" + port() + "/game/"
							+ (action.equals("cre") ? "g103" : game))
					.put("size", answer.image.length)).toString();
			return answer;
		}

		if (action.equals("plog")) {
			return payload(new JSONArray()
					.put(new JSONObject().put("title", "欢迎 " + user).put("desc", ""))
					.put(new JSONObject().put("title", "新手指南").put("desc",
							"在评分栏选星给游戏打分，在评论栏发表和回复评论。"))
					.put(new JSONObject().put("title", "本周活动").put("desc",
							"邀请好友一起玩，每成功邀请一位好友即可获得积分。")));
		}

		return refuse("不支持的请求：" + action);
	}

	private Answer comments(String game, String user, String type,
			Map<String, String> form) {
		List<Comment> list = comments.get(game);

		if (list == null) {
			comments.put(game, list = new ArrayList<Comment>());
		}

		Comment target = null;

		for (Comment comment : list) {
			if (String.valueOf(comment.id).equals(get(form, "oid"))) {
				target = comment;
			}
		}

		if ((type.equals("r") || type.equals("d")) && target == null) {
			return refuse("评论不存在");
		}

		if (type.equals("d")) {
			JSONArray detail = new JSONArray().put(new JSONObject().put("uname",
					target.author).put("content", target.content));

			for (int i = 0; i < target.replies.size(); ++i) {
				detail.put(new JSONObject().put("uname", target.replies.get(i)[0])
						.put("floorNum", String.valueOf(i + 1))
						.put("content", target.replies.get(i)[1]));
			}

			return payload(detail);
		}

		if (type.equals("s") || type.equals("r")) {
			String text = get(form, "cnt");

			if (text.length() == 0) {
				return refuse("内容不能为空");
			}

			if (type.equals("s")) {
				Comment comment = new Comment();
				comment.id = nextId++;
				comment.author = user;
				comment.content = text;
				list.add(0, comment);
			} else {
				target.replies.add(new String[] { user, text });
			}
		}

		// a page of five from offset pn, held inside the list
		int offset = 0;

		if (type.equals("v")) {
			try {
				offset = Integer.parseInt(get(form, "pn"));
			} catch (NumberFormatException ex) {
				offset = 0;
			}
		}

		offset = Math.max(0, Math.min(offset, (list.size() - 1) / 5 * 5));
		JSONArray page = new JSONArray();

		for (int i = offset; i < list.size() && i < offset + 5; ++i) {
			page.put(new JSONObject().put("total", list.size())
					.put("id", String.valueOf(list.get(i).id))
					.put("content", list.get(i).content));
		}

		return payload(page);
	}

	private int port() {
		return server.getAddress().getPort();
	}

	private static byte[] picture(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 64, 48);
		g.setColor(Color.WHITE);
		g.fillOval(20, 12, 24, 24);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
