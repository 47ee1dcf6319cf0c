package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import phone.SmsDevice;
import portal.PortalServer;

/** The community portal's jobs, each opened from the main menu and driven by keys and forms. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PortalFlowTest {
	/**
	 * This must agree with the port the server is started on below.
	 */
	private static final String SITE = "http://127.0.0.1:18099/";
	private static PortalServer server;
	private static SnsCanvas portal;
	/** The links the MIDlet asked the phone to open. */
	private static final List<String> links = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		Harness.startToMenu();
		// The server starts after the game, and each test opens the portal fresh from the menu.
		server = new PortalServer().start(18099);
		MicroEmulator device = MIDletBridge.getMicroEmulator();
		// The proxy records platformRequest links and returns false, which in MIDP means the
		// MIDlet need not exit first. Every other call goes to the real emulator.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class<?>[] { MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("platformRequest")) {
						links.add((String) args[0]);
						return false;
					}
					return method.invoke(device, args);
				}));
	}

	/** After a failure inside the portal, its own way out, so the next test starts from the menu. */
	@After
	public void closePortal() throws Exception {
		// Clearing running ends the portal's loop. The pause lets it hand the display back to the
		// game.
		if (SnsCanvas.running) {
			SnsCanvas.running = false;
			Thread.sleep(500);
		}
	}

	private static Object field(String name) throws Exception {
		return Harness.get(portal, name);
	}

	private static Hashtable item(String name) throws Exception {
		return (Hashtable) field(name);
	}

	private static String toast() throws Exception {
		return (String) field("toastMessage");
	}

	private static Hashtable overlay() throws Exception {
		return (Hashtable) Harness.get(portal, "overlay");
	}

	/** Waits until the portal has taken the last key and any request it made, or shows a form. */
	private static void settle() throws Exception {
		// An open form stops the wait at once. Otherwise no queued action and nextState -1 mean
		// the last request is done.
		Harness.waitFor(() -> (Boolean) field("formActive")
				|| (Byte) field("pendingAction") == 0 && (Byte) field("nextState") == -1, 10000);
		// a few more paints, so that what the last step laid out is what the next one sees
		Thread.sleep(100);
	}

	/** A key on the phone's event thread, where the portal also paints and takes its selection. */
	private static void keyPressed(int code) throws Exception {
		CountDownLatch taken = new CountDownLatch(1);
		// The key runs on the event thread so it never races a paint that is choosing currentItem.
		// The latch waits until the key is taken.
		BaseCanvas.display.callSerially(() -> {
			portal.keyPressed(code);
			taken.countDown();
		});
		assertTrue(taken.await(10, TimeUnit.SECONDS));
	}

	private static void press(int code) throws Exception {
		keyPressed(code);
		// The pause lets the key's work begin, so settle does not see the idle state from before
		// it.
		Thread.sleep(60);
		settle();
	}

	private static void key(int action) throws Exception {
		// getKeyCode turns the game action into this device's key code.
		press(portal.getKeyCode(action));
	}

	/** The main menu's community item. */
	private static void open() throws Exception {
		// Item 7 of the main menu is the community.
		Harness.choose(7);
		Harness.waitFor(() -> SnsCanvas.running && BaseCanvas.display.getCurrent() == SnsCanvas.instance, 10000);
		portal = SnsCanvas.instance;
		settle();
	}

	/** The left soft key at the top level, back to the game's menu, which runs again. */
	private static void leave() throws Exception {
		// Leaving is only tried at the top level, because -6 would otherwise put away a toast or
		// overlay.
		assertNull(toast());
		assertNull(overlay());
		Object menu = BaseCanvas.current;
		// The menu's tick has to grow after leaving, which shows its loop runs again.
		int tick = (Integer) Harness.get(menu, "tick");
		press(-6);
		Harness.waitFor(() -> !SnsCanvas.running && BaseCanvas.display.getCurrent() == BaseCanvas.canvas, 10000);
		// the menu's loop runs again, not left paused as when the phone hides the game
		Harness.waitFor(() -> BaseCanvas.current == menu && (Integer) Harness.get(menu, "tick") > tick, 5000);
	}

	private static Hashtable section(String type) throws Exception {
		for (Object section : (Vector) field("sections")) {
			// "G" holds a section's type name.
			if (((Hashtable) section).get("G").equals(type)) {
				return (Hashtable) section;
			}
		}
		throw new AssertionError(type);
	}

	private static List<Hashtable> cells(String type) throws Exception {
		List<Hashtable> cells = new ArrayList<Hashtable>();
		// A section's "c" holds rows, and a row's "c" holds cells whose "c" is a text or an image.
		for (Object row : (Vector) section(type).get("c")) {
			for (Object cell : (Vector) ((Hashtable) row).get("c")) {
				cells.add((Hashtable) cell);
			}
		}
		return cells;
	}

	/** The texts of a section's cells, top to bottom, as the user reads them. */
	private static List<String> texts(String type) throws Exception {
		List<String> texts = new ArrayList<String>();
		for (Hashtable cell : cells(type)) {
			if (cell.get("c") instanceof String) {
				texts.add((String) cell.get("c"));
			}
		}
		return texts;
	}

	private static Hashtable cell(String type, String text) throws Exception {
		for (Hashtable cell : cells(type)) {
			if (text.equals(cell.get("c"))) {
				return cell;
			}
		}
		throw new AssertionError(text + " not in " + texts(type));
	}

	/** A section's first picture: the rating's stars, the creative's image. */
	private static Image picture(String type) throws Exception {
		for (Hashtable cell : cells(type)) {
			if (cell.get("c") instanceof Image) {
				return (Image) cell.get("c");
			}
		}
		return null;
	}

	/** Moves the selection toward target (up when it is shown above), then the other way. */
	private static void focus(Hashtable target) throws Exception {
		Vector shown = (Vector) field("touchItems");
		// The first direction is up only when the target is shown above the current item. After
		// 120 presses the other direction is tried.
		int first = shown.indexOf(target) >= 0 && shown.indexOf(target) < shown.indexOf(field("currentItem"))
				? Canvas.UP : Canvas.DOWN;
		for (int i = 0; i < 240 && field("currentItem") != target; i++) {
			key(i < 120 ? first : Canvas.UP + Canvas.DOWN - first);
		}
		assertSame(target, field("currentItem"));
	}

	private static void choose(Hashtable target) throws Exception {
		focus(target);
		key(Canvas.FIRE);
	}

	/** Opens a section by its title row, unless it is open. */
	private static void openSection(String type) throws Exception {
		// This compares by identity, so it depends on the portal storing the interned literal "y".
		if (section(type).get("B") != "y") {
			// Element 1 is the title row, between the two separator rows.
			choose((Hashtable) ((Vector) section(type).get("c")).elementAt(1));
		}
		assertSame("y", section(type).get("B"));
	}

	/** Types texts into the form on screen, one a field, and chooses its OK command. */
	private static void submit(String... texts) throws Exception {
		Harness.waitFor(() -> BaseCanvas.display.getCurrent() instanceof Form, 5000);
		Form form = (Form) BaseCanvas.display.getCurrent();
		// Each text goes to the form's item of the same index, which must be a TextField.
		for (int i = 0; i < texts.length; i++) {
			((TextField) form.get(i)).setString(texts[i]);
		}
		// getCommands is not public, so reflection is needed to find the form's OK command.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector) commands.invoke(form)) {
			if (((Command) command).getCommandType() == Command.OK) {
				// The command goes through the display access, so the form's listener runs as for
				// a user's press.
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) command, form);
			}
		}
		Harness.waitFor(() -> BaseCanvas.display.getCurrent() == portal, 5000);
		settle();
	}

	private static String lastLink() {
		return links.isEmpty() ? null : links.get(links.size() - 1);
	}

	@Test
	public void a_openAndLeaveWithLeftSoftKey() throws Exception {
		open();
		assertEquals(Arrays.asList("帐号：", "", "密码：", "", "注册帐号"), texts("login"));
		leave();
		// the menu takes keys again
		Harness.key(-2, Canvas.DOWN);
		// After leaving, the cursor is still on item 7, so one down lands on 8.
		assertEquals(8, ((MenuScreen) BaseCanvas.current).getSelectedItem());
	}

	@Test
	public void b_serverNotRunningGivesThePortalsMessage() throws Exception {
		// With the server down, the first request fails. The finally block starts a new server so
		// later tests have one.
		server.stop();
		try {
			open();
			choose((Hashtable) ((Vector) section("hotgame").get("c")).elementAt(1));
			// the first request shows the welcome; its left soft key goes on
			assertEquals("社区", overlay().get("s"));
			press(-6);
			assertEquals("网络连接失败，请稍后再试", toast());
			// A failed request leaves the section closed, "n".
			assertSame("n", section("hotgame").get("B"));
			press(-6);
			leave();
		} finally {
			server = new PortalServer().start(18099);
		}
	}

	@Test
	public void c_loginWithTypedIdKeepsKeyAndMasksPassword() throws Exception {
		open();
		openSection("loadscore");
		assertTrue(texts("loadscore").contains("（0人评分）"));
		// rating asks for the id first
		choose(item("star2"));
		assertEquals("请先输入帐号和密码", toast());
		// a key puts the message away
		press(-6);
		choose(item("userNameField"));
		submit("alice");
		choose(item("passwordField"));
		submit("secret");
		choose(item("star2"));
		assertEquals("评分成功，谢谢！", toast());
		press(-6);
		assertTrue(((String) field("sessionKey")).length() > 0);
		// The login store keeps what was typed. Its first two entries are the id and the password.
		assertEquals(Arrays.asList("alice", "secret"), Arrays.asList(HttpUtil.readLoginInfo(null, "99")).subList(0, 2));
		assertEquals(Arrays.asList("帐号：alice", "密码：******", "（显示）"), texts("login"));
		choose(item("toggleItem"));
		assertEquals(Arrays.asList("帐号：alice", "密码：secret", "（隐藏）"), texts("login"));
		// The selection stays on toggleItem, so fire hides the password again.
		key(Canvas.FIRE);
		assertEquals(Arrays.asList("帐号：alice", "密码：******", "（显示）"), texts("login"));
		leave();
	}

	@Test
	public void d_registerAsksIdAndPasswordThenLogsIn() throws Exception {
		// a phone where the portal was never used
		SnsCanvas.instance = null;
		// With no instance and no login store, open() builds a portal that has no saved login.
		RecordStore.deleteRecordStore("snsLogin");
		open();
		focus(cell("login", "注册帐号"));
		// This is a plain keyPressed, because submit itself waits for the register form.
		keyPressed(portal.getKeyCode(Canvas.FIRE));
		submit("bob+1", "pw1");
		assertEquals(Arrays.asList("bob+1", "pw1", "1"), Arrays.asList(HttpUtil.readLoginInfo(null, "99")).subList(0, 3));
		assertTrue(((String) field("sessionKey")).length() > 0);
		assertEquals(Arrays.asList("帐号：bob+1", "密码：******", "（显示）"), texts("login"));
		leave();
	}

	@Test
	public void e_ratingShowsAverageAndCountAndSendsStars() throws Exception {
		open();
		openSection("loadscore");
		// alice's two stars: two whole stars, one rating
		assertEquals(2 * 15, picture("loadscore").getWidth());
		assertTrue(texts("loadscore").contains("（1人评分）"));
		choose(item("star5"));
		assertEquals("评分成功，谢谢！", toast());
		press(-6);
		// 3.5: three stars and half of one
		assertEquals(3 * 15 + 7, picture("loadscore").getWidth());
		assertTrue(texts("loadscore").contains("（2人评分）"));
		leave();
	}

	/** The comments on the page shown, newest first, then the page's row. */
	private static String commentPage(int page, int newest, int oldest) {
		StringBuilder text = new StringBuilder();
		for (int i = newest; i >= oldest; i--) {
			text.append("comment ").append(i).append('|');
		}
		return text.append("[发表评论]|[首页]|[<]|").append(page).append("|[>]|[末页]").toString();
	}

	private static String shownComments() throws Exception {
		// The first text is the section title, which is dropped.
		List<String> texts = texts("gc");
		return String.join("|", texts.subList(1, texts.size()));
	}

	@Test
	public void f_commentsPageWriteOpenAndReply() throws Exception {
		open();
		openSection("gc");
		// Each choice of loadMoreItem opens the write form, which takes one comment.
		for (int i = 1; i <= 11; i++) {
			choose(item("loadMoreItem"));
			submit("comment " + i);
		}
		assertEquals(commentPage(1, 11, 7), shownComments());
		choose(item("lastPageItem"));
		assertEquals(commentPage(3, 1, 1), shownComments());
		choose(item("prevPageItem"));
		assertEquals(commentPage(2, 6, 2), shownComments());
		choose(item("nextPageItem"));
		assertEquals(commentPage(3, 1, 1), shownComments());
		choose(item("firstPageItem"));
		assertEquals(commentPage(1, 11, 7), shownComments());

		// open one, reply with the left soft key, and the reply is under it
		choose(cell("gc", "comment 9"));
		// The author is bob+1 because test d left that login saved.
		assertEquals(Arrays.asList("bob+1：comment 9"), overlay().get("c"));
		press(-6);
		submit("a reply");
		choose(cell("gc", "comment 9"));
		assertEquals(Arrays.asList("bob+1：comment 9", "[#1]bob+1：a reply"), overlay().get("c"));
		// -7 puts the overlay away so leave can run.
		press(-7);
		leave();
	}

	@Test
	public void g_gameListsOpenDetailsWithPictureAndLink() throws Exception {
		open();
		String[][] lists = { { "hotgame", "中国象棋", "g102" }, { "willplay", "极速台球", "g105" },
				{ "playedgame", "五子棋", "g104" } };
		for (String[] list : lists) {
			openSection(list[0]);
			choose(cell(list[0], list[1]));
			assertEquals(list[1], overlay().get("s"));
			assertEquals(64, ((Image) overlay().get("o")).getWidth());
			// 进入: the phone opens the game's page
			press(-6);
			// The proxy recorded this link in place of the phone opening it.
			assertEquals(SITE + "game/" + list[2], lastLink());
		}
		assertEquals(Arrays.asList("热门游戏", "斗地主", "中国象棋", "四川麻将"), texts("hotgame"));
		leave();
	}

	@Test
	public void h_playerLogEntryShowsItsDescription() throws Exception {
		open();
		openSection("plog");
		assertEquals(Arrays.asList("玩家日志", "欢迎 bob+1", "[刷新]", "新手指南", "本周活动"), texts("plog"));
		choose(cell("plog", "新手指南"));
		assertEquals("在评分栏选星给游戏打分，在评论栏发表和回复评论。", toast());
		press(-6);
		leave();
	}

	@Test
	public void i_promotionSendsInvitationSmsToTypedNumbers() throws Exception {
		open();
		openSection("pg");
		assertTrue(texts("pg").contains("好友手机号码："));
		assertTrue(texts("pg").contains("我在玩“99”，很好玩，一起来吧！"));
		choose(item("inputField"));
		// "abc" is not a number, so only two invitations go out.
		submit("13800000001,13800000002,abc");
		choose(cell("pg", "[确定]"));
		assertEquals("已发送2条邀请", toast());
		List<String[]> sent = SmsDevice.sentMessages();
		assertEquals(2, sent.size());
		assertEquals("13800000002", sent.get(1)[0]);
		assertEquals("我在玩“99”，很好玩，一起来吧！ 下载：" + SITE + "dl/99", sent.get(1)[1]);
		// what was not a number stays in the box
		assertEquals("abc", item("inputField").get("c"));
		press(-6);
		// the invited numbers go with the next request; two failed ones keep them once
		openSection("loadscore");
		server.stop();
		try {
			for (int i = 0; i < 2; i++) {
				choose(item("star3"));
				assertEquals("网络连接失败，请稍后再试", toast());
				press(-6);
			}
		} finally {
			server.start(18099);
		}
		choose(item("star3"));
		assertEquals("评分成功，谢谢！", toast());
		press(-6);
		// Once a request succeeds, the stored numbers are gone with their store.
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("msisdn"));
		leave();
	}

	@Test
	public void j_creativeShowsPictureAndLink() throws Exception {
		open();
		openSection("cre");
		assertEquals(64, picture("cre").getWidth());
		// the creative's title has the selection, and fire opens its page
		assertSame(cell("cre", "本周推荐：四川麻将"), field("currentItem"));
		key(Canvas.FIRE);
		assertEquals(SITE + "game/g103", lastLink());
		leave();
	}

	@Test
	public void k_getSendsCommentTextEncodedAndKeepsTypedNumbers() throws Exception {
		// The finally block puts POST back and drops the instance, so later portals are built with
		// the default method.
		HttpUtil.defaultMethod = "GET";
		SnsCanvas.instance = null;
		try {
			open();
			openSection("gc");
			choose(item("loadMoreItem"));
			submit("Tom & Jerry 好+1");
			// Index 1 is the newest comment, just under the title.
			assertEquals("Tom & Jerry 好+1", texts("gc").get(1));
			// a text box keeps what was typed, so its numbers still split at the commas
			openSection("pg");
			choose(item("inputField"));
			submit("13800000003,13800000004");
			choose(cell("pg", "[确定]"));
			assertEquals("已发送2条邀请", toast());
			press(-6);
			leave();
		} finally {
			HttpUtil.defaultMethod = "POST";
			SnsCanvas.instance = null;
		}
	}
}
