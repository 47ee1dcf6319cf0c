package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SnsCanvas extends Canvas implements Runnable,
		CommandListener {
	private String secretKey = "";
	private String basePath = "portal/sns";
	public static SnsCanvas instance = null;
	private MIDlet midlet;
	private int leftSoftKey;
	private int rightSoftKey;
	private int width;
	private int height;
	private static boolean useTimeouts = false;
	private String gameId;
	private String gameName;
	private String rop;
	public static boolean running = false;
	private static Display display;
	private static Displayable returnScreen;
	private static String httpMethod = "POST";
	private Vector sections;
	private int noValue = -1;
	private int[] colors;
	private Image logoImage;
	private Image progressImage;
	private int lineHeight;
	private int contentHeight;
	private int yOffset;
	private int bottomBarHeight;
	private String userName;
	private String password;
	private String sessionKey;
	private String userId;
	private static String maskedPassword = "******";
	private Hashtable currentItem;
	private Vector touchItems;
	private Vector touchRects;
	private String refreshFlag;
	private int selectedIndex;
	private byte nextState;
	private long lastKeyTime;
	private int scrollOffset;
	private static Hashtable savedOverlay = null;
	private byte pendingAction;
	private Hashtable userNameField;
	private Hashtable passwordField;
	private Hashtable firstLogItem;
	private Hashtable toggleItem;
	private Hashtable passwordLabel;
	private Hashtable star1;
	private Hashtable star2;
	private Hashtable star3;
	private Hashtable star4;
	private Hashtable star5;
	private Hashtable nextPageItem;
	private Hashtable prevPageItem;
	private Hashtable firstPageItem;
	private Hashtable lastPageItem;
	private Hashtable loadMoreItem;
	private Hashtable inputField;
	private Hashtable smsItem;
	private String toastMessage;
	private static Hashtable overlay;
	private String overlayExpanded;
	private int overlayWidth;
	private int overlayHeight;
	private boolean formActive;
	private Form form;
	private Command okCommand;
	private Command backCommand;
	private Command secondaryCommand;
	private Command lastCommand;
	private String channelId;
	private String uaString;
	private int labelWidth;
	private String redirectUrl;
	private static String showStartMsg;
	private int pointerY;
	private int dragDelta;
	public static byte footerMode = 0;
	public static boolean loginEnabled = false;
	public static boolean runLoop = true;
	public static boolean fullScreen = true;
	private static Hashtable cpInfo = null;
	private Hashtable settings;
	private Vector strings;
	private Vector columnEntries;
	private String[] sendingTexts;
	private TextField textField;
	private static boolean[] safeChars;
	private static String encoding;
	private String telNumbers;
	private RecordStore recordStore;

	static {
		showStartMsg = "y";
		overlay = null;
		encoding = "";
		safeChars = new boolean[256];

		for (int i = (int) 'a'; i <= (int) 'z'; i++) {
			safeChars[i] = true;
		}

		for (int i = (int) 'A'; i <= (int) 'Z'; i++) {
			safeChars[i] = true;
		}

		for (int i = (int) '0'; i <= (int) '9'; i++) {
			safeChars[i] = true;
		}

		safeChars[(int) ' '] = true;
		safeChars[(int) '-'] = true;
		safeChars[(int) '_'] = true;
		safeChars[(int) '.'] = true;
		safeChars[(int) '*'] = true;

		if ((encoding = System.getProperty("microedition.encoding")) == null) {
			encoding = "UTF-8";
		} else {
			if (encoding.trim().length() == 0) {
				encoding = "UTF-8";
			}
		}
	}

	private SnsCanvas(MIDlet midlet, String gameId, String gameName,
			String rop, int width, int height, int leftSoftKey, int rightSoftKey) {
		sections = new Vector();
		colors = null;
		logoImage = null;
		progressImage = null;
		lineHeight = 0;
		contentHeight = 0;
		yOffset = 0;
		bottomBarHeight = 0;
		userName = "";
		password = "";
		sessionKey = "";
		currentItem = null;
		touchItems = null;
		touchRects = null;
		refreshFlag = "n";
		selectedIndex = -1;
		nextState = 0;
		lastKeyTime = 0L;
		scrollOffset = 0;
		pendingAction = 0;
		userNameField = null;
		passwordField = null;
		firstLogItem = null;
		toggleItem = null;
		passwordLabel = null;
		star1 = null;
		star2 = null;
		star3 = null;
		star4 = null;
		star5 = null;
		nextPageItem = null;
		prevPageItem = null;
		firstPageItem = null;
		lastPageItem = null;
		loadMoreItem = null;
		inputField = null;
		smsItem = null;
		toastMessage = null;
		overlayExpanded = null;
		overlayWidth = 0;
		overlayHeight = 0;
		formActive = false;
		channelId = "0";
		uaString = "";
		labelWidth = 0;
		redirectUrl = "";
		pointerY = 0;
		dragDelta = 0;
		telNumbers = "";
		recordStore = null;
		this.rop = "10";
		setFullScreenMode(fullScreen);
		this.midlet = midlet;
		this.gameId = gameId;
		this.gameName = gameName;
		this.rop = rop;
		this.width = width;
		this.height = height;

		if (this.width == 0)
			this.width = this.getWidth();

		if (this.height == 0)
			this.height = this.getHeight();

		this.leftSoftKey = leftSoftKey;
		this.rightSoftKey = rightSoftKey;
		String info[] = HttpUtil.readLoginInfo(this.midlet, this.gameId);
		this.userName = info[0];
		this.password = info[1];
		if (info[4] != null && info[4].toLowerCase().equals("true")) {
			useTimeouts = true;
		}
		httpMethod = HttpUtil.defaultMethod;
		HttpUtil.init(this.midlet);
		this.uaString = HttpUtil.userAgent;
		this.channelId = HttpUtil.channelId;
		this.loadSettings();
		this.logoImage = SnsCanvas.loadImage("/sns_logo.png");
		this.progressImage = SnsCanvas.loadImage("/sns_pb.png");

		if (this.lineHeight < UiFactory.titleFont.getHeight()) {
			this.lineHeight = UiFactory.titleFont.getHeight();
		}

		if (this.lineHeight < UiFactory.mediumFont.getHeight()) {
			this.lineHeight = UiFactory.mediumFont.getHeight();
		}

		if (this.lineHeight < UiFactory.bodyFont.getHeight()) {
			this.lineHeight = UiFactory.bodyFont.getHeight();
		}

		this.lineHeight += 2;
		this.bottomBarHeight = this.lineHeight + 2;
		UiFactory.createItem("y", this.strings.elementAt(28).toString(),
				UiFactory.bodyFont.getHeight() / 2, "x", "",
				UiFactory.rightSoftKey, "", UiFactory.mediumFont, colors[6],
				noValue, noValue, UiFactory.itemFlags, 0);
		this.firstLogItem = UiFactory.createItem("y", new StringBuffer()
				.append("[").append(this.strings.elementAt(0)).append("]")
				.toString(), 0, "q", "plog", UiFactory.rightSoftKey,
				"", UiFactory.mediumFont, colors[6], noValue,
				noValue, UiFactory.itemFlags, 0);
		this.toggleItem = UiFactory.createItem("y", new StringBuffer().append(
				'（').append(this.strings.elementAt(1)).append('）').toString(),
				0, "o", "n", UiFactory.rightSoftKey, "",
				UiFactory.mediumFont, colors[6], noValue, noValue,
				UiFactory.itemFlags, 0);
		this.star5 = UiFactory.createItem("y", new StringBuffer().append("5")
				.append(this.strings.elementAt(4)).toString(), 5, "p", "5",
				UiFactory.rightSoftKey, "", UiFactory.mediumFont,
				colors[6], noValue, noValue, UiFactory.itemFlags, 0);
		this.star4 = UiFactory.createItem("y", new StringBuffer().append("4")
				.append(this.strings.elementAt(4)).toString(), 5 + 5
				+ UiFactory.mediumFont.stringWidth(new StringBuffer()
						.append("5").append(this.strings.elementAt(4))
						.toString()), "p", "4", UiFactory.rightSoftKey,
				"", UiFactory.mediumFont, colors[6], noValue,
				noValue, UiFactory.itemFlags, 0);
		this.star3 = UiFactory.createItem("y",
				new StringBuffer().append("3")
						.append(this.strings.elementAt(4)).toString(), (5 + 5 + UiFactory.mediumFont
						.stringWidth(new StringBuffer().append("5")
								.append(this.strings.elementAt(4)).toString())) << 1,
				"p", "3", UiFactory.rightSoftKey, "",
				UiFactory.mediumFont, colors[6], noValue, noValue,
				UiFactory.itemFlags, 0);
		this.star2 = UiFactory
				.createItem("y", new StringBuffer().append("2")
						.append(this.strings.elementAt(4)).toString(), 5 + (UiFactory.mediumFont
						.stringWidth(new StringBuffer().append("5")
								.append(this.strings.elementAt(4)).toString()) + 5) * 3,
						"p", "2", UiFactory.rightSoftKey, "",
						UiFactory.mediumFont, colors[6], noValue, noValue,
						UiFactory.itemFlags, 0);
		this.star1 = UiFactory.createItem("y",
				new StringBuffer().append("1")
						.append(this.strings.elementAt(4)).toString(), (5 + 5 + UiFactory.mediumFont
						.stringWidth(new StringBuffer().append("5")
								.append(this.strings.elementAt(4)).toString())) << 2,
				"p", "1", UiFactory.rightSoftKey, "",
				UiFactory.mediumFont, colors[6], noValue, noValue,
				UiFactory.itemFlags, 0);
		this.loadMoreItem = UiFactory.createItem("y", new StringBuffer()
				.append("[").append(this.strings.elementAt(3)).append("]")
				.toString(), UiFactory.bodyFont.getHeight() / 2, "n",
				"", UiFactory.rightSoftKey, "",
				UiFactory.mediumFont, colors[6], noValue, noValue,
				UiFactory.itemFlags, 0);
		this.firstPageItem = UiFactory.createItem("y", new StringBuffer()
				.append("[").append(this.strings.elementAt(5)).append("]")
				.toString(), 0, "s", "0", UiFactory.rightSoftKey,
				"", UiFactory.mediumFont, colors[6], noValue,
				noValue, UiFactory.itemFlags, 0);
		this.lastPageItem = UiFactory
				.createItem("y", new StringBuffer().append("[")
						.append(this.strings.elementAt(6)).append("]")
						.toString(), this.width
						- 3
						- UiFactory.mediumFont.stringWidth(new StringBuffer()
								.append("[").append(this.strings.elementAt(5))
								.append("]").toString()), "s", "0",
						UiFactory.rightSoftKey, "",
						UiFactory.mediumFont, colors[6], noValue, noValue,
						UiFactory.itemFlags, 0);
		this.nextPageItem = UiFactory.createItem(
				"y",
				"[>]",
				Integer.parseInt(this.lastPageItem.get("d").toString())
						- UiFactory.mediumFont.stringWidth("[>]") - 2, "s",
				"5", UiFactory.rightSoftKey, "",
				UiFactory.mediumFont, colors[6], noValue, noValue,
				UiFactory.itemFlags, 0);
		this.prevPageItem = UiFactory.createItem("y", "[<]", 0, "s", "0",
				UiFactory.rightSoftKey, "", UiFactory.mediumFont,
				colors[6], noValue, noValue, UiFactory.itemFlags, 0);
		this.labelWidth = UiFactory.bodyFont.stringWidth(new StringBuffer()
				.append(this.getSetting("idName")).append(':').toString());

		if (UiFactory.bodyFont.stringWidth(new StringBuffer()
				.append(this.getSetting("idName")).append(':').toString()) < UiFactory.bodyFont
				.stringWidth(new StringBuffer()
						.append(this.strings.elementAt(9).toString())
						.append(':').toString())) {
			this.labelWidth = UiFactory.bodyFont.stringWidth(new StringBuffer()
					.append(this.strings.elementAt(9).toString()).append(':')
					.toString());
		}

		this.labelWidth += 5;
		this.okCommand = new Command(this.strings.elementAt(7).toString(), Command.OK, 0);
		this.secondaryCommand = new Command(this.strings.elementAt(7)
				.toString(), Command.OK, 0);
		this.backCommand = new Command(this.strings.elementAt(8).toString(), Command.BACK,
				1);
		this.refreshFlag = "n";
		this.updateOverlaySize();
		this.buildPages();

		if (cpInfo == null) {
			setCpInfo(this.getSetting("cpname"), "&", this.getSetting("cpurl"));
		}
	}

	private void loadSettings() {
		settings = new Hashtable();
		strings = new Vector();
		columnEntries = new Vector();

		try {
			String content = HttpUtil.readResource("/snsInfo.ini");
			String parts[] = HttpUtil.tokenize(content, "\r\n");
			byte section = 0;

			for (int i = 0; i < parts.length; ++i) {
				String line;

				if ((line = parts[i]) != null && !line.equals("")) {
					if (line.indexOf("[Settings]") >= 0) {
						section = 1;
					} else if (line.indexOf("[Language]") >= 0) {
						section = 2;
					} else {
						Vector target;

						switch (section) {
						case 1: {
							int idx;

							if ((idx = line.indexOf("=")) >= 0) {
								String key = line.substring(0, idx);
								line = line.substring(idx + 1, line.length());

								if (key.equals("column")) {
									target = columnEntries;
									break;
								} else {
									this.settings.put(key, line);
								}
							}

							continue;
						}

						case 2: {
							target = strings;
							break;
						}

						default:
							continue;
						}

						target.addElement(line);
					}
				}
			}

			String ext;

			if ((ext = UiFactory.getSetting("c_ext", this.settings).toString()) != null
					&& ext.length() > 0) {
				parts = HttpUtil.tokenize(ext, "|");

				for (int i = 0; i < parts.length; ++i) {
					int index = Integer.parseInt(HttpUtil.tokenize(parts[i],
							",")[7]);
					columnEntries.insertElementAt(parts[i], index);
				}
			}
		} catch (Exception ex) {
		}

		if (!this.getSetting("key1").equals("")) {
			secretKey = HttpUtil.computeKey("acmesoft", this.getSetting("key1"));
		}

		if (this.getSetting("showMsg").equals("n")) {
			showStartMsg = "n";
		}

		this.colors = new int[10];
		String parts[];

		if (!this.getSetting("colors").equals("")
				&& (parts = HttpUtil.tokenize(this.getSetting("colors"), ","))
						.length == 10) {
			for (int i = 0; i < parts.length; ++i) {
				this.colors[i] = Integer.parseInt(parts[i]);
			}
		}
	}

	private static void setCpInfo(String name, String key, String url) {
		cpInfo = new Hashtable();
		cpInfo.put("e", name);
		cpInfo.put("f", key);
		cpInfo.put("p", url);
	}

	private void updateOverlaySize() {
		refreshFlag = "y";

		if (this.overlayExpanded == "y") {
			this.overlayWidth = this.width - 4;
			this.overlayHeight = this.height - 4;
		} else {
			this.overlayWidth = (this.width / 4) * 3;
			this.overlayHeight = (this.height / 4) * 3;
		}
	}

	private static Hashtable createPanel(String type, String title,
			String leftLabel, String leftAction, String rightLabel, String rightAction,
			Vector items, Image image, int flags, String target) {
		Hashtable panel;
		(panel = new Hashtable()).put("a", type);
		panel.put("s", title);
		panel.put("e", rightLabel);
		panel.put("f", rightAction);
		panel.put("g", leftLabel);
		panel.put("h", leftAction);
		panel.put("c", items);

		if (image != null) {
			panel.put("o", image);
		}

		panel.put("q", new Integer(0));
		panel.put("m", new Integer(0));
		panel.put("p", target);
		return panel;
	}

	private static Hashtable createActionEntry(String label, String action,
			String flagA, String flagB, String flagC, String flagD,
			String flagE, String target) {
		Hashtable entry;
		(entry = new Hashtable()).put("F", label);
		entry.put("G", action);
		entry.put("A", flagA);
		entry.put("B", flagB);
		entry.put("C", flagC);
		entry.put("D", flagD);
		entry.put("E", flagE);
		entry.put("p", target);
		return entry;
	}

	private void buildLoginSection(Hashtable page) {
		Vector rows = new Vector();

		if ((this.sessionKey != null && !this.sessionKey.equals(""))
				|| (SnsCanvas.loginEnabled && this.userName != null && !this.userName
						.equals(""))) {
			Vector loggedIn;
			(loggedIn = new Vector())
					.addElement(UiFactory.createItem("n", new StringBuffer()
							.append(this.getSetting("idName")).append('：')
							.append(this.userName).toString(), this.labelWidth
							- UiFactory.bodyFont.stringWidth(new StringBuffer()
									.append(this.getSetting("idName"))
									.append(':').toString()), "", "",
							UiFactory.rightSoftKey, "", UiFactory.bodyFont,
							colors[1], noValue, noValue, UiFactory.itemFlags, 0));
			rows.addElement(UiFactory.createRow(loggedIn, this.width,
					this.lineHeight + 3, colors[2], noValue, "n", "", ""));
			Vector passwordRow = new Vector();
			this.passwordLabel = UiFactory
					.createItem("n", new StringBuffer().append(
							this.strings.elementAt(9).toString()).append('：')
							.append(SnsCanvas.maskedPassword).toString(),
							this.labelWidth
									- UiFactory.bodyFont
											.stringWidth(new StringBuffer()
													.append(this.strings
															.elementAt(9)
															.toString())
													.append(':').toString()),
							"", "", UiFactory.rightSoftKey, "",
							UiFactory.bodyFont, colors[1], noValue, noValue,
							UiFactory.itemFlags, 0);
			passwordRow.addElement(this.passwordLabel);
			this.toggleItem.put("d", new Integer(this.labelWidth
					+ UiFactory.bodyFont.stringWidth(this.password) + 12));
			passwordRow.addElement(this.toggleItem);
			rows.addElement(UiFactory.createRow(passwordRow, this.width,
					this.lineHeight + 3, colors[2], noValue, "n", "", ""));
		} else {
			Vector nameRow = new Vector();
			int fieldWidth;

			if ((fieldWidth = UiFactory.bodyFont.stringWidth("ABCDEABCDEAB"))
					+ this.labelWidth > this.width) {
				fieldWidth = this.width - this.labelWidth - 3;
			}

			this.userNameField = UiFactory.createItem("y", this.userName,
					this.labelWidth + 6, "n", "", UiFactory.rightSoftKey,
					"userName", UiFactory.bodyFont, colors[1], colors[0],
					colors[1], fieldWidth, this.lineHeight, 60, "y");
			nameRow.addElement(UiFactory
					.createItem("n", new StringBuffer().append(
							this.getSetting("idName")).append('：').toString(),
							this.labelWidth
									- UiFactory.bodyFont
											.stringWidth(new StringBuffer()
													.append(this
															.getSetting("idName"))
													.append(':').toString()),
							"", "", UiFactory.rightSoftKey, "",
							UiFactory.bodyFont, colors[1], noValue, noValue,
							UiFactory.itemFlags, 0));
			nameRow.addElement(this.userNameField);
			rows.addElement(UiFactory.createRow(nameRow, this.width,
					this.lineHeight + 3, colors[2], noValue, "n", "", ""));
			Vector passRow;
			(passRow = new Vector())
					.addElement(UiFactory
							.createItem("n", new StringBuffer().append(
									this.strings.elementAt(9).toString())
									.append('：').toString(), this.labelWidth
									- UiFactory.bodyFont
											.stringWidth(new StringBuffer()
													.append(this.strings
															.elementAt(9)
															.toString())
													.append(':').toString()),
									"", "", UiFactory.rightSoftKey, "",
									UiFactory.bodyFont, colors[1], noValue,
									noValue, UiFactory.itemFlags, 0));
			this.passwordField = UiFactory.createItem("y", this.password,
					this.labelWidth + 6, "n", "", "h", "password",
					UiFactory.bodyFont, colors[1], colors[0], colors[1],
					fieldWidth, this.lineHeight, 60, "n");
			passRow.addElement(this.passwordField);
			rows.addElement(UiFactory.createRow(passRow, this.width,
					this.lineHeight + 3, colors[2], noValue, "n", "", ""));

			if (!UiFactory.getSetting("doReg", this.settings).equals("n")
					&& (this.userName == null || this.userName.equals(""))
					&& HttpUtil.errorCode == 0) {
				Vector regRow;
				(regRow = new Vector())
						.addElement(UiFactory.createItem("y", this.strings
								.elementAt(10).toString()
								+ this.getSetting("idName"), 5, "w", "",
								UiFactory.rightSoftKey, "", UiFactory.bodyFont,
								colors[6], noValue, noValue,
								UiFactory.itemFlags, 0));
				rows.addElement(UiFactory.createRow(regRow, this.width,
						this.lineHeight, colors[2], noValue, "n", "", ""));
			}
		}

		UiFactory.layoutRows(rows, 1, colors[2], this.width);
		page.put("c", rows);
	}

	private static void setLayoutValues(Hashtable page, int x, int y) {
		page.put("k", new Integer(x));
		((Hashtable) ((Vector) page.get("c")).elementAt(0)).put("j",
				new Integer(y));
	}

	private void buildCreativeSection(Hashtable page, String title,
			String body, String url, Image image) {
		Vector rows;
		Hashtable sectionHeader = (Hashtable) (rows = (Vector) page.get("c"))
				.elementAt(1);
		setLayoutValues(sectionHeader, colors[6], colors[0]);

		while (rows.size() > 3) {
			rows.removeElementAt(3);
		}

		Vector imageRow = new Vector();
		if (image != null) {
			imageRow.addElement(UiFactory.createItem("n", image, 5, "",
					"", UiFactory.rightSoftKey, "", noValue));
			rows.addElement(UiFactory.createRow(imageRow, this.width,
					image.getHeight(), colors[3], noValue, "n", "", ""));
		} else {
			imageRow.addElement(UiFactory.createItem("y", this.strings
					.elementAt(12).toString(), 5, "q", "cre",
					UiFactory.rightSoftKey, "", UiFactory.mediumFont,
					colors[6], noValue, noValue, UiFactory.itemFlags, 0));
			rows.addElement(UiFactory.createRow(imageRow, this.width,
					this.lineHeight, colors[3], noValue, "n", "", ""));
		}

		Hashtable titleItem = UiFactory.createItem("y", title, 5, "&", url,
				UiFactory.rightSoftKey, "", UiFactory.mediumFont, colors[6],
				noValue, noValue, UiFactory.itemFlags, 0);

		if (this.selectedIndex == this.indexOfSection("cre")) {
			this.currentItem = titleItem;

			if (image != null) {
				this.scrollOffset -= image.getHeight() / this.lineHeight
						* this.lineHeight;
			}

			this.scrollOffset -= this.lineHeight;
		}

		Vector titleRow;
		(titleRow = new Vector()).addElement(titleItem);
		rows.addElement(UiFactory.createRow(titleRow, this.width,
				this.lineHeight, colors[3], noValue, "n", "", ""));
		String[] bodyLines = wrapText(body, UiFactory.bodyFont,
				this.width - 8);

		for (int i = 0; i < bodyLines.length; ++i) {
			Vector lineRow;
			(lineRow = new Vector()).addElement(UiFactory.createItem("n",
					bodyLines[i], 5, "", "", UiFactory.rightSoftKey,
					"", UiFactory.bodyFont, colors[1], noValue, noValue,
					UiFactory.itemFlags, 0));
			rows.addElement(UiFactory.createRow(lineRow, this.width,
					this.lineHeight, colors[3], noValue, "n", "", ""));
		}

		Vector linkRow;
		(linkRow = new Vector()).addElement(UiFactory.createItem("y",
				this.strings.elementAt(13).toString(), 5, "&", url,
				UiFactory.rightSoftKey, "", UiFactory.mediumFont, colors[6],
				noValue, noValue, UiFactory.itemFlags, 0));
		rows.addElement(UiFactory.createRow(linkRow, this.width,
				this.lineHeight, colors[3], noValue, "n", "", ""));
		page.put("c", rows);
	}

	private void buildPages() {
		Hashtable topPage = createActionEntry("", "top", "y", "y", "y", "n", "n", "");
		this.sections.addElement(topPage);

		for (int i = 0; i < this.columnEntries.size(); ++i) {
			String[] parts;
			String itemName = HttpUtil.replace((parts = HttpUtil.tokenize(
					this.columnEntries.elementAt(i).toString(), ","))[0],
					"${G}", this.gameName);
			String action = "";
			String flagA = "n";
			String flagB = "n";
			String flagC = "n";
			String flagD = "n";
			String flagE = "n";
			String target = "";

			if (parts[2].equals("y")) {
				flagA = "y";
			}

			if (parts[3].equals("y")) {
				flagB = "y";
			}

			if (parts[4].equals("y")) {
				flagC = "y";
			}

			if (parts[5].equals("y")) {
				flagD = "y";
			}

			if (parts[6].equals("y")) {
				flagE = "y";
			}

			label1: {
				String type;

				if (parts[1].equals("login")) {
					type = "login";
				} else if (parts[1].equals("loadscore")) {
					type = "loadscore";
				} else if (parts[1].equals("gc")) {
					type = "gc";
				} else if (parts[1].equals("pg")) {
					type = "pg";
				} else if (parts[1].equals("willplay")) {
					type = "willplay";
				} else if (parts[1].equals("playedgame")) {
					type = "playedgame";
				} else if (parts[1].equals("hotgame")) {
					type = "hotgame";
				} else if (parts[1].equals("plog")) {
					type = "plog";
				} else if (parts[1].equals("cre")) {
					type = "cre";
				} else {
					if (parts[1].equals("login")) {
						type = "login";
					} else {
						if (!parts[1].equals("dnew")) {
							break label1;
						}

						type = "dnew";
					}
				}

				// interned literal, so the sections can be compared by reference
				action = type;
			}

			if (!action.equals("")) {
				Hashtable entry;
				entry = SnsCanvas.createActionEntry(itemName, action, flagA,
						flagB, flagC, flagD, flagE, target);
				this.sections.addElement(entry);
			}
		}

		for (int i = 0; i < this.sections.size(); ++i) {
			Hashtable section;

			if (!(section = (Hashtable) this.sections.elementAt(i)).get("F")
					.equals("")) {
				Vector rows;
				UiFactory.layoutRows(rows = new Vector(), 1, colors[2],
						this.width);
				Vector titleRow;
				(titleRow = new Vector())
						.addElement(UiFactory.createItem("n", section
								.get("F").toString(), 5, "", "",
								UiFactory.rightSoftKey, "",
								UiFactory.titleFont, colors[1], noValue,
								noValue, UiFactory.itemFlags, 0));
				rows.addElement(UiFactory.createRow(titleRow, this.width,
						this.lineHeight + 4, colors[4], noValue,
						((Hashtable) this.sections.elementAt(i)).get("C") == "y" ? "n"
								: "y", "m", ""));
				UiFactory.layoutRows(rows, 1, colors[2], this.width);
				section.put("c", rows);
			}
		}

		if (this.indexOfSection("login") != -1) {
			this.buildLoginSection((Hashtable) this.sections
					.elementAt(this.indexOfSection("login")));
		}

		Hashtable top = (Hashtable) this.sections.elementAt(this
				.indexOfSection("top"));
		Vector topRows = new Vector();
		Vector logoRow;
		(logoRow = new Vector()).addElement(UiFactory.createSpacer(
				UiFactory.rightSoftKey, 0, this.width, 1, this.noValue,
				this.noValue));
		topRows.addElement(UiFactory.createRow(logoRow, this.width, 1,
				this.noValue, this.noValue, "n", "", ""));
		Vector imageRow;
		(imageRow = new Vector()).addElement(UiFactory.createItem("n",
				this.logoImage, 15, "", "", UiFactory.rightSoftKey,
				"", this.noValue));
		imageRow.addElement(UiFactory.createItem("n", this.progressImage,
				this.width - 5 - this.progressImage.getWidth(), "",
				"", UiFactory.rightSoftKey, "", this.noValue));
		topRows.addElement(UiFactory.createRow(imageRow, this.width,
				(this.logoImage.getHeight() > this.progressImage.getHeight() ? this.logoImage
						: this.progressImage).getHeight(), this.noValue,
				this.noValue, "n", "", ""));
		top.put("c", topRows);
		Hashtable versionPage = SnsCanvas.createActionEntry("", "b", "y", "y",
				"y", "n", "n", "");
		Vector versionRows;
		UiFactory.layoutRows(versionRows = new Vector(), 1, this.colors[2],
				this.width);
		Vector versionRow;
		(versionRow = new Vector())
				.addElement(UiFactory.createItem("n", "v1.4.2", 5, "",
						"", UiFactory.rightSoftKey, "",
						UiFactory.bodyFont, this.colors[1], this.noValue,
						this.noValue, UiFactory.itemFlags, 0));
		versionRows.addElement(UiFactory.createRow(versionRow, this.width,
				this.lineHeight, this.colors[2], this.noValue, "n", "", ""));
		versionPage.put("c", versionRows);
		this.sections.addElement(versionPage);

		if (this.indexOfSection("cre") != -1) {
			this.buildCreativeSection((Hashtable) this.sections
					.elementAt(this.indexOfSection("cre")),
					this.getSetting("creName"), this.getSetting("creBody"),
					this.getSetting("creUrl"), null);
		}

		this.columnEntries = null;
	}

	public final void run() {
		while (SnsCanvas.running) {
			try {

				switch (this.pendingAction) {
				case 1: {
					this.nextState = -1;

					if (this.selectedIndex < 0) {
						SnsCanvas.sleep(33L);
						break;
					}

					Hashtable entry;
					String flagA = (entry = (Hashtable) this.sections
							.elementAt(this.selectedIndex)).get("A")
							.toString();
					int result = 0;

					if (flagA == "n") {
						if (entry.get("D") == "y" && this.promptLoginIfMissing()) {
							break;
						}

						StringBuffer request = this.appendCommonParams(
								new StringBuffer(), entry.get("G").toString(),
								this.gameId);
						result = this.sendRequest(
								this.getSectionUrl(this.selectedIndex),
								request.toString());
					}

					if (flagA == "y" || result >= 0) {
						// collapse every other open section
						for (int j = 0; j < this.sections.size(); ++j) {
							Hashtable other;

							if ((other = (Hashtable) this.sections
									.elementAt(j)).get("B") == "y"
									&& other.get("C") == "n") {
								other.put("B", "n");
								SnsCanvas.setLayoutValues((Hashtable) ((Vector) other
										.get("c")).elementAt(1), this.colors[4],
										this.colors[1]);
							}
						}

						entry.put("B", "y");
						SnsCanvas.setLayoutValues((Hashtable) ((Vector) entry
								.get("c")).elementAt(1), this.colors[6],
								this.colors[0]);
						this.nextState = 4;
					}
					break;
				}

				case 2:
				case 8: {
					if (this.form != null) {
						this.showFormAndWait(this.form);
					}

					String text = this.textField.getString();

					if (this.currentItem.get("a") == "1"
							&& this.lastCommand == this.okCommand) {
						this.currentItem.put("c", text);
						this.nextState = 4;
					} else {
						if (SnsCanvas.httpMethod.toUpperCase().equals("GET")
								&& this.currentItem.get("a") != "3"
								&& text != null && text.length() > 0) {
							text = urlEncode(text, "UTF-8");
						}

						this.form = null;

						if (this.lastCommand != this.backCommand) {
							if (this.lastCommand == this.okCommand) {
								if (this.currentItem.get("a") == "3") {
									this.currentItem.put("c", text);
								}

								this.userName = this.userNameField.get("c")
										.toString();
								this.password = this.passwordField.get("c")
										.toString();
							} else if (this.lastCommand == this.secondaryCommand) {
								if (this.pendingAction == 8) {
									StringBuffer request;
									(request = this.appendCommonParams(
											new StringBuffer(), "gc",
											this.gameId)).append(new StringBuffer()
											.append("&cnt=").append(text)
											.toString());
									request.append("&t=r");
									request.append(new StringBuffer()
											.append("&oid=")
											.append(this.currentItem.get("f"))
											.toString());
									this.sendRequest(
											this.getSectionUrl(this.selectedIndex),
											request.toString());
									this.currentItem = this.loadMoreItem;
								} else if (this.currentItem == this.loadMoreItem) {
									StringBuffer request;
									(request = this.appendCommonParams(
											new StringBuffer(), "gc",
											this.gameId)).append(new StringBuffer()
											.append("&cnt=").append(text)
											.toString());
									request.append("&t=s");
									this.sendRequest(
											this.getSectionUrl(this.selectedIndex),
											request.toString());
								}
							}

							this.nextState = 4;
						}
					}
					break;
				}

				case 3:
					if (!this.promptLoginIfMissing()) {
						StringBuffer request;
						(request = this.appendCommonParams(
								new StringBuffer(), "doscore", this.gameId))
								.append(new StringBuffer().append("&score=")
										.append(
												this.currentItem.get("f")
														.toString()).toString());
						this.sendRequest(this
								.getSectionUrl(this.selectedIndex), request
								.toString());
						this.nextState = 4;
					}
					break;

				case 4: {
					StringBuffer request = this.appendCommonParams(
							new StringBuffer(),
							this.currentItem.get("f").toString(), this.gameId);
					this.sendRequest(this.getSectionUrl(this.selectedIndex),
							request.toString());
					this.nextState = 4;
					break;
				}

				case 5: {
					StringBuffer request;
					(request = this.appendCommonParams(
							new StringBuffer(),
							((Hashtable) this.sections
									.elementAt(this.selectedIndex)).get("G")
									.toString(), this.gameId))
							.append("&t=v");
					request.append(new StringBuffer().append("&pn=")
							.append(this.currentItem.get("f").toString())
							.toString());
					this.sendRequest(this.getSectionUrl(this.selectedIndex),
							request.toString());
					this.nextState = 4;
					break;
				}

				case 6:
					SnsCanvas.openUrl(this.midlet, this.redirectUrl);
					break;

				case 7: {
					String type = ((Hashtable) this.sections
							.elementAt(this.selectedIndex)).get("G").toString();
					StringBuffer request = new StringBuffer();

					if (type == "gc") {
						(request = this.appendCommonParams(request,
								((Hashtable) this.sections
										.elementAt(this.selectedIndex))
										.get("G").toString(), this.gameId))
								.append("&t=d");
						request.append(new StringBuffer().append("&oid=")
								.append(this.currentItem.get("f")).toString());
					} else if (type == "willplay" || type == "playedgame"
							|| type == "hotgame") {
						(request = this.appendCommonParams(
								new StringBuffer(), "qgi", this.currentItem
										.get("f").toString())).append(new StringBuffer().append("&uid=").append(this.userId).toString());
					}

					this.sendRequest(this.getSectionUrl(this.selectedIndex),
							request.toString());
					break;
				}

				case 9:

					if (this.showIntroOverlay()) {
						break;
					}

					HttpUtil.registerUser(this.midlet, this, this.gameId);
					String[] info;

					if ((info = HttpUtil.readLoginInfo(this.midlet,
							this.gameId))[2] != null && !info[2].equals("")) {
						this.userNameField.put("c", info[0]);
						this.passwordField.put("c", info[1]);
						this.userName = this.userNameField.get("c").toString();
						this.password = this.passwordField.get("c").toString();
						StringBuffer request = this.appendCommonParams(
								new StringBuffer(), "hotgame", this.gameId);
						this.sendRequest(this
								.getSectionUrl(this.selectedIndex), request
								.toString());
						this.nextState = 4;
					}
					break;

				case 12: {
					String ids;
					String[] idParts = HttpUtil.tokenize(ids = this.currentItem
							.get("f").toString(), ",");
					int count = 0;

					for (int j = 0; j < idParts.length; ++j) {
						this.toastMessage = HttpUtil.replace(this.sendingTexts[1],
								"${t}", String.valueOf(j + 1));
						UiFactory.pause(300L);

						if (HttpUtil.sendSms(idParts[j], new StringBuffer()
								.append(this.smsItem.get("c").toString())
								.append(this.sendingTexts[0]).toString())) {
							++count;
							this.updateRecordStore("msisdn", idParts[j], false);
							ids = HttpUtil.replace(HttpUtil.replace(ids,
									new StringBuffer().append(idParts[j])
											.append(",").toString(), ""),
									idParts[j], "");
							this.inputField.put("c", ids);
						}
					}

					this.toastMessage = HttpUtil.replace(this.sendingTexts[2],
							"${t}", String.valueOf(count));
					this.nextState = 4;
					break;
				}

				default:
					break;
				}

				this.pendingAction = 0;
				this.repaint();
				this.serviceRepaints();
				SnsCanvas.sleep(33L);
			} catch (Exception ex) {
				this.pendingAction = 0;
			}
		}

		SnsCanvas.display.setCurrent(SnsCanvas.returnScreen);
	}

	private static void openUrl(MIDlet dlet, String url) {
		try {
			if (dlet.platformRequest(url)) {
				dlet.notifyDestroyed();
				SnsCanvas.running = false;
			}
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	private String getSectionUrl(int index) {
		String url;
		if ((url = ((Hashtable) this.sections.elementAt(index)).get("p")
				.toString()) == null || url.equals("")) {
			url = new StringBuffer().append(this.secretKey)
					.append(this.basePath).toString();
		}

		return url;
	}

	private boolean promptLoginIfMissing() {
		boolean result = false;

		if ("".equals(this.userName) || "".equals(this.password)) {
			int index;

			if (this.indexOfSection("login") == -1) {
				index = 27;
			} else {
				this.currentItem = this.userNameField;
				this.nextState = 4;
				this.scrollOffset = 0;
				index = 14;
			}

			this.toastMessage = this.strings.elementAt(index).toString();
			result = true;
		}

		return result;
	}

	private StringBuffer appendCommonParams(StringBuffer buffer, String action,
			String gameCode) {
		String extra = "";
		String idType;
		if ((idType = this.getSetting("idType")) == null
				|| idType.equals("") || idType.equals("noid")) {
			idType = "acmesoft";
		}

		String[] localeParts = HttpUtil.tokenize(this.getSetting("locale"), ",");
		buffer.append(new StringBuffer().append("locale=")
				.append(localeParts[0]).toString());
		buffer.append(new StringBuffer().append("&gameCode=").append(gameCode)
				.toString());
		buffer.append(new StringBuffer().append("&cp=").append(this.channelId)
				.toString());
		buffer.append(new StringBuffer().append("&ua=").append(this.uaString)
				.toString());
		buffer.append(new StringBuffer().append("&rop=").append(this.rop)
				.toString());
		buffer.append(new StringBuffer().append("&idType=").append(idType)
				.toString());

		if (!"".equals(this.userName) && !"".equals(this.password)) {
			if (this.sessionKey != null && !this.sessionKey.equals("")) {
				buffer.append(new StringBuffer().append("&key=")
						.append(this.sessionKey).toString());
			} else {
				buffer.append(new StringBuffer().append("&u=")
						.append(urlEncode(this.userName, "UTF-8")).toString());
				buffer.append(new StringBuffer().append("&p=")
						.append(urlEncode(this.password, "UTF-8")).toString());
				extra = "userinfo";
			}
		}

		if (action != null && !"".equals(action)) {
			extra = "".equals(extra) ? action
					: new StringBuffer().append(extra).append(':')
							.append(action).toString();
		}

		String phones;

		// also request every section that is not loaded yet and asks for an update
		for (int i = 0; i < this.sections.size(); ++i) {
			if (((Hashtable) this.sections.elementAt(i)).get("A") == "n"
					&& action != ((Hashtable) this.sections.elementAt(i))
							.get("G")
					&& ((Hashtable) this.sections.elementAt(i)).get("E") == "y"
					&& ((!"".equals(this.userName) && !""
							.equals(this.password)) || ((Hashtable) this.sections
							.elementAt(i)).get("D") != "y")) {
				String name = ((Hashtable) this.sections.elementAt(i)).get("G")
						.toString();
				StringBuffer joined;
				String sep;
				if ("".equals(extra)) {
					joined = new StringBuffer();
					sep = extra;
				} else {
					joined = new StringBuffer().append(extra);
					sep = ":";
				}

				extra = joined.append(sep).append(name).toString();
			}
		}

		buffer.append(new StringBuffer().append("&keytext=").append(extra)
				.toString());

		if ((this.telNumbers == null || this.telNumbers.equals(""))
				&& (phones = this.updateRecordStore("msisdn", "", true))
						.length() > 0) {
			String[] phoneParts = HttpUtil.tokenize(phones, ",");
			int limit = 20;

			if (SnsCanvas.httpMethod.equals("GET")) {
				limit = 5;
			}

			for (int j = 0; j < phoneParts.length; ++j) {
				if (j < limit) {
					this.telNumbers = new StringBuffer()
							.append(this.telNumbers).append(phoneParts[j])
							.append(",").toString();
				} else {
					this.updateRecordStore("msisdn", phoneParts[j], false);
				}
			}
		}

		buffer.append(new StringBuffer().append("&tel=").append(this.telNumbers)
				.toString());
		return buffer;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (displayable != this.form) {
			return;
		}

		if (this.form == null) {
			return;
		}

		if (command != this.backCommand && command != this.okCommand
				&& command != this.secondaryCommand) {
			return;
		}

		this.lastCommand = command;
		this.formActive = false;
	}

	public final void pointerPressed(int x, int y) {
		this.pointerY = y;
		this.dragDelta = 0;

		if (this.pendingAction != 0) {
			return;
		}

		this.refreshFlag = "n";

		if (this.toastMessage != null) {
			this.toastMessage = null;
			this.pointerY = -1;
			this.refreshFlag = "y";
			return;
		}

		if (SnsCanvas.overlay != null && SnsCanvas.overlay.get("a").toString() == "3"
				&& x >= (this.width - this.overlayWidth) / 2
				&& x <= this.width - (this.width - this.overlayWidth) / 2
				&& y >= (this.height - this.overlayHeight) / 2
				&& y <= this.height - (this.height - this.overlayHeight) / 2) {
			if (y >= this.height
					- (this.height - this.overlayHeight) / 2
					- this.bottomBarHeight && x <= this.width / 2) {
				this.handleAction(SnsCanvas.overlay.get("h").toString());
			} else if (y >= this.height
					- (this.height - this.overlayHeight) / 2
					- this.bottomBarHeight && x > this.width / 2) {
				this.handleAction(SnsCanvas.overlay.get("f").toString());
			}

			// tapping the title bar toggles the overlay size
			if (y <= (this.height - this.overlayHeight) / 2
					+ this.bottomBarHeight) {
				this.overlayExpanded = this.overlayExpanded == "y" ? "n" : "y";
				this.updateOverlaySize();
			}
		}

		if (this.refreshFlag == "y") {
			return;
		}

		if (y >= this.height - this.bottomBarHeight && x <= this.width / 3) {
			this.handleAction("!");
			return;
		}

		if (y >= this.height - this.bottomBarHeight
				&& x >= this.width - this.width / 3) {
			this.handleAction((String) SnsCanvas.cpInfo.get("f"));
		}
	}

	public final void pointerReleased(int x, int y) {
		if (this.refreshFlag != "n" || SnsCanvas.overlay != null) {
			return;
		}

		{
			int hitIndex;

			label1: {
				if (this.touchRects != null) {
					for (int idx = 0; idx < this.touchRects.size(); ++idx) {
						Hashtable rect;
						int rx = Integer.parseInt((rect = (Hashtable) this.touchRects
								.elementAt(idx)).get("d").toString());
						int ry = Integer.parseInt(rect.get("m").toString());
						int rw = Integer.parseInt(rect.get("r").toString());
						int rh = Integer.parseInt(rect.get("q").toString());

						if (x >= rx && x <= rx + rw && y >= ry
								&& y <= ry + rh) {
							hitIndex = idx;
							break label1;
						}
					}
				}

				hitIndex = -1;
			}

			if (hitIndex >= 0) {
				this.currentItem = (Hashtable) this.touchItems
						.elementAt(hitIndex);
				this.refreshFlag = "y";
				this.nextState = 3;
			}

			return;
		}
	}

	public final void pointerDragged(int x, int y) {
		if (this.pendingAction != 0) {
			return;
		}

		this.dragDelta = this.pointerY - y;

		if (SnsCanvas.overlay == null || SnsCanvas.overlay.get("a") == null) {
			if (this.dragDelta < -2 || this.dragDelta > 2) {
				this.refreshFlag = "y";
				this.scrollOffset -= this.dragDelta << 1;
				this.pointerY = x;
				this.pointerY = y;

				if (this.scrollOffset > 0) {
					this.scrollOffset = 0;
				}

				if (this.contentHeight + this.scrollOffset < this.height
						- this.bottomBarHeight) {
					this.scrollOffset = this.height - this.bottomBarHeight
							- this.contentHeight;
				}

				this.nextState = 4;
			}
		} else {
			if (this.dragDelta < -2 || this.dragDelta > 2) {
				this.refreshFlag = "y";
				int ovHeight = Integer.parseInt(SnsCanvas.overlay.get("q")
						.toString());
				int ovY = Integer
						.parseInt(SnsCanvas.overlay.get("m").toString());

				if (this.dragDelta <= 0
						|| ovY + ovHeight > this.overlayHeight
								- this.bottomBarHeight * 3) {
					ovY -= this.dragDelta;
				}

				if (ovY > 0) {
					ovY = 0;
				}

				SnsCanvas.overlay.put("m", new Integer(ovY));
				return;
			}
			return;
		}
	}

	public final void keyPressed(int keyCode) {
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (Exception ex) {
		}

		// soft keys become pseudo game actions 9 and 10
		if (keyCode == this.leftSoftKey) {
			action = 9;
		} else if (keyCode == this.rightSoftKey) {
			action = 10;
		} else if (keyCode == Canvas.KEY_POUND) {
			action = Canvas.KEY_POUND;
		} else if (keyCode == Canvas.KEY_NUM0) {
			action = Canvas.KEY_NUM0;
		}

		if (this.pendingAction != 0) {
			return;
		}

		if (this.toastMessage != null) {
			this.toastMessage = null;
			return;
		}

		if (SnsCanvas.overlay != null && SnsCanvas.overlay.get("a").toString() == "3") {
			int ovHeight = Integer.parseInt(SnsCanvas.overlay.get("q").toString());
			int ovY = Integer.parseInt(SnsCanvas.overlay.get("m").toString());
			String backKey = SnsCanvas.overlay.get("f").toString();
			String forwardKey = SnsCanvas.overlay.get("h").toString();

			switch (action) {
			case Canvas.UP: {
				if (ovY < 0) {
					ovY += this.lineHeight;
				}

				if (ovY > 0) {
					ovY = 0;
				}
			}
				break;

			case Canvas.DOWN: {
				if (ovY + ovHeight > this.overlayHeight - this.bottomBarHeight
						* 3) {
					ovY -= this.lineHeight;
				}
			}
				break;

			case Canvas.FIRE:
			case 9:
				this.handleAction(forwardKey);
				break;

			case 10:
				this.handleAction(backKey);
				break;

			case Canvas.KEY_POUND:
				this.overlayExpanded = this.overlayExpanded == "y" ? "n" : "y";
				this.updateOverlaySize();
				break;
			}

			if (SnsCanvas.overlay != null) {
				SnsCanvas.overlay.put("m", new Integer(ovY));
			}

			return;
		}

		this.selectedIndex = -1;
		switch (action) {
		case Canvas.UP:
			this.nextState = 2;
			break;

		case Canvas.LEFT:
			this.nextState = 7;
			break;

		case Canvas.RIGHT:
			this.nextState = 6;
			break;

		case Canvas.DOWN:
			this.nextState = 1;
			break;

		case Canvas.FIRE:
			this.nextState = 3;
			break;

		case 9:
			this.handleAction("!");
			break;

		case 10:
			this.handleAction((String) SnsCanvas.cpInfo.get("f"));
			break;
		}

		this.lastKeyTime = java.lang.System.currentTimeMillis();
	}

	private void handleAction(String action) {
		this.pointerY = -1;
		this.refreshFlag = "y";

		if (action == "u") {
			this.form = this.urlForm("",
					new StringBuffer()
							.append(this.strings.elementAt(20).toString())
							.append(this.strings.elementAt(15).toString())
							.toString(),
					100,
					this.secondaryCommand, this.backCommand, 0);
			this.pendingAction = 8;
			SnsCanvas.overlay = null;
			return;
		}

		if (action == "&") {
			Hashtable source;

			if (SnsCanvas.overlay != null) {
				source = SnsCanvas.overlay;
			} else {
				source = SnsCanvas.cpInfo;
			}

			this.redirectUrl = source.get("p").toString();
			this.pendingAction = 6;
			SnsCanvas.overlay = null;
			return;
		}

		if (action == "v") {
			this.nextState = 3;
			SnsCanvas.overlay = null;
			return;
		}

		if (action == "^") {
			SnsCanvas.overlay = null;
			return;
		}

		if (action == "!") {
			SnsCanvas.overlay = null;
			SnsCanvas.running = false;
			return;
		}

		if (action == "@") {
			SnsCanvas.overlay = savedOverlay;
		}
	}

	private int indexOfCurrent() {
		if (this.touchItems == null || this.touchItems.size() == 0) {
			return -1;
		}

		for (int i = 0; i < this.touchItems.size(); ++i) {
			if (this.touchItems.elementAt(i) == this.currentItem) {
				return i;
			}
		}

		return -1;
	}

	private int indexOfSection(String name) {
		for (int i = 0; i < this.sections.size(); ++i) {
			if (((Hashtable) this.sections.elementAt(i)).get("G").equals(name)) {
				return i;
			}
		}

		return -1;
	}

	private void applyShowMarker() {
		if (this.currentItem == null
				|| this.currentItem.get("s") == null
				|| this.currentItem.get("s").toString().length() <= 0
				|| (this.toastMessage != null && !this.toastMessage.equals(""))) {
			return;
		}

		String marker;

		// SHOW0 shows the message every time, SHOW1 only once
		if ((marker = this.currentItem.get("s").toString())
				.startsWith("SHOW0:")) {
			this.toastMessage = marker.substring(6, marker.length());
		} else if (marker.startsWith("SHOW1:")) {
			this.toastMessage = marker.substring(6, marker.length());
			this.currentItem.put("s", "");
		}
	}

	private void processItem(Hashtable item, int index, int cellTop, int cellHeight, int cellLeft,
			int cellWidth) {
		if (this.touchItems == null) {
			return;
		}

		if (this.nextState == 5 && item != null) {
			this.touchItems.addElement(item);
			this.touchRects.addElement(UiFactory.createRect(cellLeft, cellTop, cellWidth, cellHeight));
			return;
		}

		if (this.touchItems.size() == 0) {
			if (item == null) {
				if (this.nextState == 1) {
					if (this.contentHeight + this.scrollOffset > this.height
							- this.bottomBarHeight) {
						this.scrollOffset -= this.lineHeight;
					}

					this.nextState = 4;
				}

				if (this.nextState == 2) {
					if (this.scrollOffset < 0) {
						this.scrollOffset += this.lineHeight;
					}

					this.nextState = 4;
				}
			}

			return;
		}

		if (this.currentItem == null && this.touchItems != null
				&& this.touchItems.size() > 0) {
			this.currentItem = (Hashtable) this.touchItems.elementAt(0);
			this.applyShowMarker();
		}

		if (this.currentItem == item) {
			this.selectedIndex = index;
		}

		if (java.lang.System.currentTimeMillis() - this.lastKeyTime < 50L) {
			return;
		}

		if (this.nextState == 1) {
			int current;
			if ((current = this.indexOfCurrent()) < this.touchItems.size() - 1) {
				this.currentItem = (Hashtable) this.touchItems
						.elementAt(current + 1);
				this.nextState = 4;
				this.applyShowMarker();
			}

			if (current == this.touchItems.size() - 1) {
				if (this.contentHeight + this.scrollOffset > this.height
						- this.bottomBarHeight) {
					this.scrollOffset -= this.lineHeight;
				}

				this.nextState = 4;
			}

			return;
		}

		if (this.nextState == 2) {
			int current;
			if ((current = this.indexOfCurrent()) == 0) {
				if (this.scrollOffset < 0) {
					this.scrollOffset += this.lineHeight;
				}

				this.nextState = 4;
			}

			if (current > 0) {
				this.currentItem = (Hashtable) this.touchItems
						.elementAt(current - 1);
				this.nextState = 4;
				this.applyShowMarker();
			}

			return;
		}

		if (this.currentItem != item) {
			return;
		}

		if (this.nextState == 3 || this.nextState == 6 || this.nextState == 7) {
			String action;

			if ((action = this.currentItem.get("e").toString()) != "m") {
				if (this.nextState == 6) {
					this.nextState = 1;
					return;
				}

				if (this.nextState == 7) {
					this.nextState = 2;
					return;
				}
			}

			byte state;

			if (action == "m") {
				Hashtable target;
				if ((target = (Hashtable) this.sections
						.elementAt(this.selectedIndex)).get("B") != "y"
						|| (this.nextState != 3 && this.nextState != 7)) {
					if (target.get("B") == "n"
							&& (this.nextState == 3 || this.nextState == 6)) {
						this.pendingAction = 1;
						this.nextState = -1;
					}

					return;
				}

				target.put("B", "n");
				SnsCanvas.setLayoutValues((Hashtable) ((Vector) target
						.get("c")).elementAt(1), this.colors[4],
						this.colors[1]);
				state = 4;
			}

			else if (action == "n") {
				String url;
				String text;
				int maxLen;
				int formMode;

				if (this.currentItem.get("a") == "3") {
					if (this.currentItem == this.inputField) {
						url = this.currentItem.get("c").toString();
						text = this.currentItem.get("s").toString();
						maxLen = Integer.parseInt(this.currentItem.get("n")
								.toString());
						formMode = 3;
					} else {
						url = this.currentItem.get("c").toString();
						text = this.currentItem.get("s").toString();
						maxLen = Integer.parseInt(this.currentItem.get("n").toString());
						formMode = 0;
					}

					this.form = this.urlForm(url, text, maxLen, this.okCommand, this.backCommand,
							formMode);
				} else if (this.currentItem == this.loadMoreItem) {
					url = "";
					text = this.currentItem.get("s").toString();
					maxLen = 100;
					formMode = 0;
					this.form = this.urlForm(url, text, maxLen, this.secondaryCommand, this.backCommand,
							formMode);
				} else if (this.currentItem.get("a") == "1") {
					url = this.currentItem.get("c").toString();
					text = "msg";
					maxLen = Integer.parseInt(this.currentItem.get("f").toString());
					formMode = 0;
					this.form = this.urlForm(url, text, maxLen, this.okCommand, this.backCommand,
							formMode);
				}

				this.nextState = -1;
				this.pendingAction = 2;
				return;
			}

			else if (action == "o") {
				if (this.currentItem.get("f") == "n") {
					this.passwordLabel
							.put("c",
									new StringBuffer()
											.append(this.strings.elementAt(9).toString())
											.append('：')
											.append(this.password)
											.toString());
					this.toggleItem
							.put("c",
									new StringBuffer()
											.append('（')
											.append(this.strings.elementAt(2))
											.append('）')
											.toString());
					this.toggleItem.put("f", "y");
				} else {
					this.passwordLabel
							.put("c",
									new StringBuffer()
											.append(this.strings.elementAt(9).toString())
											.append('：')
											.append(SnsCanvas.maskedPassword)
											.toString());
					this.toggleItem
							.put("c",
									new StringBuffer()
											.append('（')
											.append(this.strings.elementAt(1))
											.append('）')
											.toString());
					this.toggleItem.put("f", "n");
				}

				this.nextState = -1;
				return;
			} else if (action == "p") {
				this.pendingAction = 3;
				this.nextState = -1;
				return;
			} else if (action == "q") {
				this.pendingAction = 4;
				this.nextState = -1;
				return;
			} else if (action == "r") {
				this.toastMessage = this.currentItem.get("s").toString();
				this.nextState = -1;
				return;
			} else if (action == "s") {
				this.pendingAction = 5;
				this.nextState = -1;
				return;
			} else if (action == "&") {
				this.redirectUrl = this.currentItem.get("f").toString();
				this.pendingAction = 6;
				this.nextState = -1;
				return;
			} else if (action == "t") {
				this.pendingAction = 7;
				this.nextState = -1;
				return;
			} else if (action == "w") {
				this.pendingAction = 9;
				this.nextState = -1;
				return;
			} else if (action == "z"
					&& this.inputField.get("c").toString().length() > 0) {
				String value = this.inputField.get("c").toString().trim();
				this.currentItem.put("f", value);
				this.inputField.put("c", value);
				this.pendingAction = 12;
				state = -1;
			} else {
				return;
			}
			this.nextState = state;
		}
	}

	public final void paint(Graphics graphics) {
		try {
			this.yOffset = 0;

			if (SnsCanvas.overlay == null || this.overlayExpanded == "n") {
				graphics.setClip(0, 0, this.width, this.height);
				graphics.setColor(this.colors[0]);
				graphics.fillRect(0, 0, this.width, this.height);

				// state 4 asks for the touch areas to be collected again during this pass
				if (this.touchItems == null || this.nextState == 4) {
					this.touchItems = new Vector();
					this.touchRects = new Vector();
					this.nextState = 5;
				}

				if (this.sections != null) {
					for (int i = 0; i < this.sections.size(); ++i) {
						this.drawSection(graphics, (Hashtable) this.sections
								.elementAt(i), i);
					}
				}

				if (this.nextState == 5) {
					this.nextState = -1;
				}

				this.contentHeight = this.yOffset;

				if (this.pendingAction != 0) {
					String spinner;
					spinner = "/";

					if (java.lang.System.currentTimeMillis() % 300L > 150L) {
						spinner = "\\";
					}

					this.paintMessage(graphics, new StringBuffer()
							.append(this.strings.elementAt(16).toString())
							.append(" ").append(spinner).toString());
				}
			}

			if (SnsCanvas.overlay != null && SnsCanvas.overlay.get("a") == "3") {
				this.paintOverlay(graphics);
			}

			if (this.toastMessage != null && !this.toastMessage.equals("")) {
				this.paintMessage(graphics, this.toastMessage);
			}

			{
				graphics.setColor(this.colors[7]);
				graphics.fillRect(0, this.height - this.bottomBarHeight, this.width,
						this.bottomBarHeight);
				graphics.setFont(UiFactory.titleFont);
				graphics.setColor(this.colors[0]);
				String barText = this.strings.elementAt(8).toString();
				switch (SnsCanvas.footerMode) {
				case 1:
					barText = this.strings.elementAt(17).toString();
					break;

				case 2:
					barText = this.strings.elementAt(18).toString();
					break;
				}

				graphics.drawString(
						barText,
						5,
						this.height
								- this.bottomBarHeight
								+ (this.bottomBarHeight - UiFactory.bodyFont
										.getHeight()) / 2, 0);
				graphics.drawString(SnsCanvas.cpInfo.get("e").toString(), this.width
						- 5
						- UiFactory.titleFont.stringWidth(SnsCanvas.cpInfo
								.get("e").toString()), this.height
						- this.bottomBarHeight
						+ (this.bottomBarHeight - UiFactory.bodyFont.getHeight())
						/ 2, 0);
			}
			int scrollY = 0;
			int contentSize = 0;
			int arrowTopY = 0;
			int arrowBottomY = 0;
			int maxScroll = 0;
			if (SnsCanvas.overlay == null) {
				scrollY = this.scrollOffset;
				contentSize = this.contentHeight;
				maxScroll = this.height - this.lineHeight;
				arrowTopY = 0;

				int yEnd;
				int rowSize;
				yEnd = this.height;
				rowSize = this.lineHeight;
				arrowBottomY = yEnd - rowSize - 7;
			} else if (SnsCanvas.overlay.get("a") != "1") {
				scrollY = Integer.parseInt(SnsCanvas.overlay.get("m").toString());
				contentSize = Integer.parseInt(SnsCanvas.overlay.get("q")
						.toString());
				maxScroll = this.overlayHeight - (this.bottomBarHeight << 1);
				arrowTopY = (this.height - this.overlayHeight) / 2
						+ this.bottomBarHeight;

				int yEnd;
				int rowSize;
				yEnd = (this.height - this.overlayHeight) / 2
						+ this.overlayHeight;
				rowSize = this.bottomBarHeight;
				arrowBottomY = yEnd - rowSize - 7;
			}

			// make the scroll arrows bounce
			if (java.lang.System.currentTimeMillis() % 400L > 200L) {
				arrowTopY += 6;
				arrowBottomY -= 6;
			}

			if (scrollY < 0) {
				graphics.setColor(this.colors[8]);
				graphics.fillTriangle(this.width / 2, arrowTopY, this.width / 2
						- 7, arrowTopY + 7, this.width / 2 + 7,
						arrowTopY + 7);
				graphics.setColor(this.colors[6]);
				graphics.drawLine(this.width / 2, arrowTopY, this.width / 2 - 7,
						arrowTopY + 7);
				graphics.drawLine(this.width / 2, arrowTopY, this.width / 2 + 7,
						arrowTopY + 7);
				graphics.drawLine(this.width / 2 + 7, arrowTopY + 7, this.width
						/ 2 - 7, arrowTopY + 7);
			}

			if (scrollY + contentSize > maxScroll) {
				graphics.setColor(this.colors[8]);
				graphics.fillTriangle(this.width / 2 - 7, arrowBottomY, this.width
						/ 2 + 7, arrowBottomY, this.width / 2, arrowBottomY
						+ 7);
				graphics.setColor(this.colors[6]);
				graphics.drawLine(this.width / 2 - 7, arrowBottomY, this.width
						/ 2 + 7, arrowBottomY);
				graphics.drawLine(this.width / 2 + 7, arrowBottomY, this.width
						/ 2, arrowBottomY + 7);
				graphics.drawLine(this.width / 2 - 7, arrowBottomY,
						this.width / 2, arrowBottomY + 7);
			}

			return;
		} catch (Exception ex) {
			return;
		}
	}

	private void paintOverlay(Graphics graphics) {
		graphics.setClip((this.width - this.overlayWidth) / 2 - 2,
				(this.height - this.overlayHeight) / 2 - 2, this.overlayWidth + 4,
				this.overlayHeight + 4);
		graphics.setColor(this.colors[7]);
		graphics.fillRect((this.width - this.overlayWidth) / 2 - 2,
				(this.height - this.overlayHeight) / 2 - 2, this.overlayWidth + 4,
				this.overlayHeight + 4);
		graphics.setColor(this.colors[0]);
		graphics.drawRect((this.width - this.overlayWidth) / 2,
				(this.height - this.overlayHeight) / 2, this.overlayWidth - 1,
				this.bottomBarHeight);
		graphics.drawRect((this.width - this.overlayWidth) / 2,
				(this.height - this.overlayHeight) / 2 + this.overlayHeight
						- this.bottomBarHeight - 1, this.overlayWidth - 1,
				this.bottomBarHeight);
		graphics.drawRect((this.width - this.overlayWidth) / 2,
				(this.height - this.overlayHeight) / 2 + this.overlayHeight
						- this.bottomBarHeight - 1, this.overlayWidth / 2,
				this.bottomBarHeight);
		graphics.setColor(this.colors[2]);
		graphics.fillRect((this.width - this.overlayWidth) / 2,
				(this.height - this.overlayHeight) / 2 + this.bottomBarHeight
						+ 2, this.overlayWidth, this.overlayHeight
						- (this.bottomBarHeight << 1) - 4);
		graphics.setFont(UiFactory.titleFont);
		graphics.drawString(
				SnsCanvas.overlay.get("g").toString(),
				(this.width - this.overlayWidth)
						/ 2
						+ (this.overlayWidth / 2 - UiFactory.titleFont
								.stringWidth(SnsCanvas.overlay.get("g")
										.toString())) / 2,
				(this.height - this.overlayHeight) / 2 + this.overlayHeight
						- this.bottomBarHeight
						- 1
						+ (this.bottomBarHeight - UiFactory.titleFont
								.getHeight()) / 2, 0);
		graphics.drawString(
				SnsCanvas.overlay.get("e").toString(),
				(this.width - this.overlayWidth)
						/ 2
						+ (this.overlayWidth / 2 - UiFactory.titleFont
								.stringWidth(SnsCanvas.overlay.get("e")
										.toString())) / 2 + this.overlayWidth
						/ 2,
				(this.height - this.overlayHeight) / 2 + this.overlayHeight
						- this.bottomBarHeight
						- 1
						+ (this.bottomBarHeight - UiFactory.titleFont
								.getHeight()) / 2, 0);
		int i = 0;
		int titleX, titleOffset;
		// center the title when it fits, otherwise start it at the left edge
		if (UiFactory.titleFont.stringWidth(SnsCanvas.overlay.get("s")
				.toString()) < this.overlayWidth - 4) {
		    titleX = (this.width - this.overlayWidth) /2 ;
		    titleOffset = (this.overlayWidth - UiFactory.titleFont.stringWidth(SnsCanvas.overlay.get("s").toString())) / 2;
		} else {
		    titleX = (this.width - this.overlayWidth) / 2;
		    titleOffset = 3;
		}
		int titleStart = titleX + titleOffset;

		graphics.setClip((this.width - this.overlayWidth) / 2 + 2,
				(this.height - this.overlayHeight) / 2, this.overlayWidth - 4,
				this.bottomBarHeight);
		graphics.drawString(
				SnsCanvas.overlay.get("s").toString(),
				titleStart,
				(this.height - this.overlayHeight) / 2
						+ (this.bottomBarHeight - UiFactory.titleFont
								.getHeight()) / 2, 0);
		graphics.setClip((this.width - this.overlayWidth) / 2,
				(this.height - this.overlayHeight) / 2 + this.bottomBarHeight
						+ 2, this.overlayWidth, this.overlayHeight
						- (this.bottomBarHeight << 1) - 4);
		int scrollY = Integer.parseInt(SnsCanvas.overlay.get("m").toString());
		graphics.setFont(UiFactory.bodyFont);
		int yAcc = 0;

		if (SnsCanvas.overlay.get("o") != null) {
			graphics.drawImage((Image) SnsCanvas.overlay.get("o"),
					2 + (this.width - this.overlayWidth) / 2,
					scrollY + (this.height - this.overlayHeight) / 2
							+ this.bottomBarHeight + 2, 0);
			yAcc = ((Image) SnsCanvas.overlay.get("o")).getHeight() + 2;
		}

		Vector rows = (Vector) SnsCanvas.overlay.get("c");

		for (int rowIdx = 0; rowIdx < rows.size(); ++rowIdx) {
			String[] lines = wrapText(rows.elementAt(rowIdx).toString(),
					UiFactory.bodyFont, this.overlayWidth - 5);
			graphics.setColor(this.colors[1]);

			for (int lineIdx = 0; lineIdx < lines.length; ++lineIdx) {
				if (scrollY + (this.height - this.overlayHeight) / 2
						+ this.bottomBarHeight + 2 + yAcc > (this.height - this.overlayHeight) / 2
						&& scrollY
								+ (this.height - this.overlayHeight) / 2
								+ this.bottomBarHeight + 2 + yAcc < (this.height - this.overlayHeight) / 2
								+ this.overlayHeight) {
					graphics.drawString(lines[lineIdx],
							2 + (this.width - this.overlayWidth) / 2,
									scrollY + (this.height - this.overlayHeight) / 2
									+ this.bottomBarHeight + 2 + (this.lineHeight - UiFactory.bodyFont.getHeight()) / 2 + yAcc, 0);                    
				}

				yAcc += this.lineHeight;
			}

			if (scrollY + (this.height - this.overlayHeight) / 2
					+ this.bottomBarHeight + 2 + yAcc > (this.height - this.overlayHeight) / 2
					&& scrollY + (this.height - this.overlayHeight) / 2
							+ this.bottomBarHeight + 2 + yAcc < (this.height - this.overlayHeight) / 2
							+ this.overlayHeight) {
				graphics.setColor(this.colors[4]);
				graphics.fillRect(2
						+ (this.width - this.overlayWidth) / 2,
						scrollY + (this.height - this.overlayHeight) / 2
								+ this.bottomBarHeight + 2 + yAcc,
						this.overlayWidth - 1, 1);
			}

			yAcc += 3;
		}

		SnsCanvas.overlay.put("q", new Integer(yAcc));
	}

	private void paintMessage(Graphics graphics, String message) {
		String[] lines = wrapText(message, UiFactory.bodyFont,
				(this.width / 4) * 3);
		int maxWidth = 0;
		int boxHeight = lines.length * this.lineHeight + 4;

		for (int j = 0; j < lines.length; ++j) {
			if (maxWidth < UiFactory.bodyFont.stringWidth(lines[j])) {
				maxWidth = UiFactory.bodyFont.stringWidth(lines[j]);
			}
		}

		maxWidth += 12;
		UiFactory.fillPanel(graphics, this.colors[1],
				(this.width - maxWidth) / 2,
				(this.height - boxHeight - this.bottomBarHeight) / 2, maxWidth,
				boxHeight);
		graphics.setColor(this.colors[0]);
		graphics.setFont(UiFactory.bodyFont);

		for (int j = 0; j < lines.length; ++j) {
			graphics.drawString(lines[j],
					3 + (this.width - maxWidth) / 2,
							2
							+ (this.height - boxHeight - this.bottomBarHeight) / 2
							+ (this.lineHeight - UiFactory.bodyFont.getHeight()) / 2
							+ this.lineHeight * j, 0);
		}
	}

	private void drawSection(Graphics graphics, Hashtable section, int index) {
		Vector rows;

		if (section == null || (rows = (Vector) section.get("c")) == null) {
			return;
		}

		// a closed section only shows its first two rows
		int rowCount = 2;

		if (section.get("B") == "y") {
			rowCount = rows.size();
		}

		for (int rowIdx = 0; rowIdx < rowCount; ++rowIdx) {
			Hashtable row;
			int rowHeight = Integer.parseInt((row = (Hashtable) rows
					.elementAt(rowIdx)).get("q").toString());

			if (this.yOffset + this.scrollOffset < this.height
					&& this.yOffset + this.scrollOffset + rowHeight > 0) {
				int rowR = Integer.parseInt(row.get("r").toString());
				int rowK = Integer.parseInt(row.get("k").toString());
				int rowL = Integer.parseInt(row.get("l").toString());

				if (this.currentItem == row) {
					rowK = this.colors[5];

					if (((Hashtable) this.sections.elementAt(index)).get("B") == "y") {
						rowK = this.colors[7];
					}
				}

				UiFactory.fillPanel(graphics, rowK, 0,
						this.scrollOffset + this.yOffset, rowR, rowHeight);
				UiFactory.drawPanelBorder(graphics, rowL, 0, this.scrollOffset
						+ this.yOffset, rowR, rowHeight);
				this.processItem(row.get("b") == "y" ? row : null, index,
						this.scrollOffset + this.yOffset, rowHeight, 0, this.width);
				Vector cells;

				if ((cells = (Vector) row.get("c")) != null) {
					for (int cellIdx = 0; cellIdx < cells.size(); ++cellIdx) {
						Hashtable cell;
						String cellType;
						Object[] hit;

						if ((cellType = (cell = (Hashtable) cells
								.elementAt(cellIdx)).get("a").toString()) == "2"
								&& (hit = UiFactory.drawRowImage(graphics,
										cell, rowHeight,
										this.yOffset, this.scrollOffset)) != null) {
							this.processItem((Hashtable) hit[0], index,
									Integer.parseInt(hit[1].toString()),
									Integer.parseInt(hit[2].toString()),
									Integer.parseInt(hit[3].toString()),
									Integer.parseInt(hit[4].toString()));
						}

						if (cellType == "5") {
							UiFactory.drawRowLabel(graphics, cell,
									rowHeight, this.yOffset,
									this.scrollOffset);
						}

						Object[] button;

						if (cellType == "1"
								&& (button = UiFactory.drawRowButton(
										graphics, cell,
										rowHeight, this.currentItem,
										this.yOffset, this.scrollOffset,
										this.colors)) != null) {
							this.processItem((Hashtable) button[0], index,
									Integer.parseInt(button[1].toString()),
									Integer.parseInt(button[2].toString()),
									Integer.parseInt(button[3].toString()),
									Integer.parseInt(button[4].toString()));
						}

						Object[] input;

						if (cellType == "3"
								&& (input = UiFactory.drawRowInput(graphics,
										cell, rowHeight,
										this.lineHeight, this.currentItem,
										this.yOffset, this.scrollOffset,
										this.width, this.height,
										this.colors)) != null) {
							this.processItem((Hashtable) input[0], index,
									Integer.parseInt(input[1].toString()),
									Integer.parseInt(input[2].toString()),
									Integer.parseInt(input[3].toString()),
									Integer.parseInt(input[4].toString()));
						}
					}
				}
			}

			this.yOffset += rowHeight;
		}
	}

	private static Image loadImage(String path) {
		Image image = null;

		try {
			image = Image.createImage(path);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return image;
	}

	public static void start2(MIDlet dlet, Displayable returnTo, String gameId,
			String gameName, String rop, int width, int height,
			int leftSoftKey, int rightSoftKey) {
		SnsCanvas.display = Display.getDisplay(dlet);
		SnsCanvas.returnScreen = returnTo;

		if (SnsCanvas.instance == null) {
			SnsCanvas.instance = new SnsCanvas(dlet, gameId, gameName, rop,
					width, height, leftSoftKey, rightSoftKey);
		}

		if (SnsCanvas.instance.getSetting("isjumpcp").toLowerCase().equals("y")) {
			SnsCanvas.openUrl(dlet, SnsCanvas.instance.getSetting("cpurl"));
			return;
		}

		SnsCanvas canvas = SnsCanvas.instance;
		SnsCanvas.running = true;
		new Thread(canvas).start();
		SnsCanvas.display.setCurrent(SnsCanvas.instance);

		while (SnsCanvas.running && SnsCanvas.runLoop) {
			try {
				SnsCanvas.instance.repaint();
				SnsCanvas.instance.serviceRepaints();
			} catch (Exception ex) {
			}

			SnsCanvas.sleep(33L);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	private static String[] wrapText(String text, Font font, int maxWidth) {
		if (text == null || font == null) {
			return new String[] { new StringBuffer().append("BUG split: ")
					.append(text).toString() };
		}

		StringBuffer buffer = new StringBuffer(text);
		char[] chars;
		int length = (chars = text.toCharArray()).length;
		int lineWidth = 0;
		int lineCount = 0;
		int insertOffset = 0;

		for (int pos = 0; pos < length; ++pos) {
			int next;

			if (chars[pos] == '\n') {
				next = 0;
				++lineCount;
			} else {
				if ((lineWidth += font.charWidth(chars[pos])) <= maxWidth) {
					continue;
				}

				buffer.insert(pos + insertOffset, '\n');
				next = font.charWidth(chars[pos]);
				++lineCount;
				++insertOffset;
			}

			lineWidth = next;
		}

		++lineCount;
		buffer.append('\n');
		return splitString(buffer.toString(), '\n', lineCount);
	}

	private static String[] splitString(String text, char delimiter, int count) {
		if (count <= 0) {
			count = 1;
			int pos = -1;

			while ((pos = text.indexOf(delimiter, pos + 1)) >= 0) {
				++count;
			}

			if (count < 0) {
				return new String[] { text };
			}
		}

		String[] parts = new String[count];

		for (int j = 0; j < count; ++j) {
			int indexOf;

			if ((indexOf = text.indexOf(delimiter)) == -1) {
				parts[j] = text;
			} else {
				parts[j] = text.substring(0, indexOf);
				text = text.substring(indexOf + 1);
			}
		}

		return parts;
	}

	private boolean showIntroOverlay() {
		if (SnsCanvas.showStartMsg == "y") {
			SnsCanvas.showStartMsg = "n";
			Vector lines = new Vector();
			String[] parts = HttpUtil.tokenize(this.strings.elementAt(25).toString(),
					"\\");

			for (int i = 0; i < parts.length; ++i) {
				lines.addElement(parts[i]);
			}

			SnsCanvas.overlay = SnsCanvas.createPanel("3", this.strings
					.elementAt(24).toString(), this.strings.elementAt(23)
					.toString(), "v", this.strings.elementAt(8).toString(), "^",
					lines, null, 0, "");
			return true;
		}

		return false;
	}

	private int sendRequest(String url, String body) {
		if (this.showIntroOverlay()) {
			return -1;
		}

		int result;
		if ((result = postRequest(url, body)) == -902) {
			result = postRequest(url, body);
		}

		if (result == -106) {
			SnsCanvas.useTimeouts = !SnsCanvas.useTimeouts;
			result = postRequest(url, body);
		}

		// no server, or an answer outside the protocol: the portal's own message
		if (result <= -4 && this.toastMessage == null) {
			this.toastMessage = this.strings.elementAt(29).toString();
		}

		String[] phones;

		// put the numbers back into the store when the request failed; the next request takes
		// them from there
		if (result < 0 && !this.telNumbers.equals("")
				&& (phones = HttpUtil.tokenize(this.telNumbers, ",")) != null
				&& phones.length > 0) {
			for (int i = 0; i < phones.length; ++i) {
				this.updateRecordStore("msisdn", phones[i], false);
			}
			this.telNumbers = "";
		}

		return result;
	}

	private int postRequest(String url, String body) {
		Hashtable headers;
		(headers = new Hashtable()).put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpRequest request = new HttpRequest(url, SnsCanvas.httpMethod,
				body, headers);
		Hashtable response;
		String contType;

		try {
			if ((contType = (response = HttpRequest.execute(request,
					SnsCanvas.useTimeouts, "")).get("contType")
					.toString()) != null
					&& contType.indexOf("audio/midi") < 0) {
				return -902;
			}
		} catch (SecurityException ex) {
			return -901;
		} catch (Exception ex) {
			return -106;
		}

		if (response == null) {
			return -4;
		}

		int respCode;
		if ((respCode = Integer.parseInt(response.get("respCode").toString())) >= 200
				&& respCode <= 299 && response.get("data") != null) {
			this.telNumbers = "";
			return this
					.parseResponse((byte[]) response.get("data"));
		}

		return -5;
	}

	private int parseResponse(byte[] bytes) {
		int result = 0;

		if (bytes == null) {
			return -1;
		}

		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
			DataInputStream stream;
			String envelope = (stream = new DataInputStream(byteStream))
					.readUTF();
			JSONArray json = new JSONArray(envelope);

			for (int j = 0; j < json.length(); ++j) {
				JSONObject item;
				String action = (item = json.getJSONObject(j))
						.optString("q", null);
				String data = item.optString("d", null);
				int index = this.indexOfSection(action);
				int code = Integer.parseInt(item.optString("r", null));
				String payload = stream.readUTF();
				int next;

				if (code < 0) {
					if (index == -1) {
						if (action.equals("doscore")) {
							this.toastMessage = data;
						}

						continue;
					}

					if (index != this.selectedIndex) {
						continue;
					}

					this.toastMessage = data;
					next = -1;
				} else if (payload != null && !payload.equals("null")) {
					next = this.handleResponse(payload, result, index, action,
							stream);
				} else {
					if (index != this.selectedIndex) {
						continue;
					}

					this.toastMessage = this.strings.elementAt(19).toString();
					next = -1;
				}

				result = next;
			}

			return result;
		} catch (Exception ex) {
			return -1;
		}
	}

	private int handleResponse(String payload, int result, int sectionIndex,
			String action, DataInputStream stream) {
		try {
			JSONArray json = new JSONArray(payload);

			if (action.equals("userinfo")) {
				JSONObject item = json.getJSONObject(0);
				this.sessionKey = item.optString("key", null);
				this.userId = item.optString("uid", null);
				HttpUtil.saveCredentials(this.userName, this.password);

				if (this.indexOfSection("login") >= 0) {
					this.buildLoginSection((Hashtable) this.sections
							.elementAt(this.indexOfSection("login")));
				}
			}

			if (action.equals("loadscore") || action.equals("doscore")) {
				JSONObject item = json.getJSONObject(0);
				Hashtable sectionTable = (Hashtable) this.sections
						.elementAt(this.indexOfSection("loadscore"));
				String score = item.optString("score", null);
				String countText = item.optString("count", null);

				int partialWidth = 0;

				int whole;

				// whole stars plus a partial star for the first two decimals
				if (score.indexOf(".") > 0) {
					whole = Integer.parseInt(score.substring(0, score.indexOf(".")));
					String fraction;

					if ((fraction = new StringBuffer().append(
							score.substring(score.indexOf(".") + 1, score.length()))
							.append("0").toString()).length() > 2) {
						fraction = fraction.substring(0, 2);
					}

					partialWidth = Integer.parseInt(fraction) * 15 / 100;
				} else {
					whole = Integer.parseInt(score);
				}

				Image starImage;
				Graphics starGfx;

				(starGfx = (starImage = Image.createImage(Math.max(1, whole * 13 + partialWidth
						+ (whole << 1)), 14)).getGraphics()).setColor(this.colors[3]);
				starGfx.fillRect(0, 0, starImage.getWidth(), starImage.getHeight());

				for (int star = 0; star < whole + 1; ++star) {
					starGfx.setColor(16777062);
					starGfx.fillTriangle(7 + star * 13 + (star << 1), 0, 0 + star
							* 13 + (star << 1), 13, 13 + star * 13 + (star << 1), 13);
					starGfx.setColor(10066176);
					starGfx.drawLine(7 + star * 13 + (star << 1), 0, 0 + star * 13
							+ (star << 1), 13);
					starGfx.drawLine(7 + star * 13 + (star << 1), 0, 13 + star * 13
							+ (star << 1), 13);
					starGfx.drawLine(0 + star * 13 + (star << 1), 13, 13 + star * 13
							+ (star << 1), 13);
				}

				Vector rows = (Vector) sectionTable.get("c");

				while (rows.size() > 3) {
					rows.removeElementAt(3);
				}

				Vector scoreRow;
				(scoreRow = new Vector())
						.addElement(UiFactory.createItem("n", new StringBuffer()
								.append(this.strings.elementAt(11).toString())
								.append('：').toString(), 5, "", "",
								UiFactory.rightSoftKey, "", UiFactory.bodyFont,
								this.colors[1], this.noValue, this.noValue,
								UiFactory.itemFlags, 0));
				scoreRow.addElement(UiFactory.createItem("n", starImage, 5
						+ UiFactory.bodyFont.stringWidth(new StringBuffer()
								.append(this.strings.elementAt(11).toString())
								.append('：').toString()), "", "",
						UiFactory.rightSoftKey, "", this.noValue));
				String countLabel = new StringBuffer().append('（')
						.append(countText).append(this.strings.elementAt(34))
						.append(this.strings.elementAt(11).toString())
						.append('）').toString();
				Vector lastRow;
				String countStyle;
				String countValue;
				int countX;

				// move the count to its own row when it does not fit beside the stars
				if (5 + UiFactory.bodyFont.stringWidth(new StringBuffer()
						.append(this.strings.elementAt(11).toString())
						.append('：').toString()) + starImage.getWidth()
						+ UiFactory.bodyFont.stringWidth(countLabel) > this.width) {
					rows.addElement(UiFactory.createRow(scoreRow, this.width,
							this.lineHeight, this.colors[3], this.noValue, "n",
							"", ""));
					UiFactory.layoutRows(rows, 1, this.colors[2], this.width);
					lastRow = scoreRow = new Vector();
					countStyle = "n";
					countValue = countLabel;
					countX = 5;
				} else {
					lastRow = scoreRow;
					countStyle = "n";
					countValue = countLabel;
					countX = 8 + UiFactory.bodyFont.stringWidth(new StringBuffer()
							.append(this.strings.elementAt(11).toString())
							.append('：').toString()) + starImage.getWidth();
				}

				lastRow.addElement(UiFactory.createItem(countStyle, countValue,
						countX, "", "", UiFactory.rightSoftKey, "",
						UiFactory.bodyFont, this.colors[1], this.noValue, this.noValue,
						UiFactory.itemFlags, 0));
				rows.addElement(UiFactory.createRow(scoreRow, this.width,
						this.lineHeight, this.colors[3], this.noValue, "n", "",
						""));
				UiFactory.layoutRows(rows, 1, this.colors[2], this.width);
				Vector starRow;
				(starRow = new Vector()).addElement(this.star5);
				starRow.addElement(this.star4);
				starRow.addElement(this.star3);
				starRow.addElement(this.star2);
				starRow.addElement(this.star1);
				rows.addElement(UiFactory.createRow(starRow, this.width,
						this.lineHeight, this.colors[3], this.noValue, "n", "",
						""));
				sectionTable.put("c", rows);

				if (action.equals("doscore")) {
					this.toastMessage = this.strings.elementAt(26).toString();
				}

				((Hashtable) this.sections.elementAt(this
						.indexOfSection("loadscore"))).put("A", "y");
			}

			if (action.equals("pg")) {
				JSONObject item = json.getJSONObject(0);
				this.sendingTexts = new String[] { item.optString("link", null),
						item.optString("sending", null), item.optString("over", null) };
				Vector rows = (Vector) ((Hashtable) this.sections
						.elementAt(sectionIndex)).get("c");

				while (rows.size() > 3) {
					rows.removeElementAt(3);
				}

				String[] lines = wrapText(item.optString("showMsg", null),
						UiFactory.bodyFont, this.width - 8);

				for (int j = 0; j < lines.length; ++j) {
					Vector lineRow;
					(lineRow = new Vector()).addElement(UiFactory.createItem(
							"n", lines[j], 5, "", "",
							UiFactory.rightSoftKey, "", UiFactory.bodyFont,
							this.colors[1], this.noValue, this.noValue,
							UiFactory.itemFlags, 0));
					rows.addElement(UiFactory.createRow(lineRow, this.width,
							this.lineHeight, this.colors[3], this.noValue, "n",
							"", ""));
				}

				Vector msgRow;
				(msgRow = new Vector()).addElement(UiFactory.createItem("n",
						item.optString("msg2", null), 5, "", "",
						UiFactory.rightSoftKey, "", UiFactory.bodyFont,
						this.colors[1], this.noValue, this.noValue,
						UiFactory.itemFlags, 0));
				rows.addElement(UiFactory.createRow(msgRow, this.width,
						this.lineHeight, this.colors[3], this.noValue, "n", "",
						""));
				Vector inputRow = new Vector();
				this.inputField = UiFactory.createItem("y", "", 5,
						"n", "", UiFactory.rightSoftKey, "phone",
						UiFactory.bodyFont, this.colors[1], this.colors[0], this.colors[1],
						this.width - 10, this.lineHeight, 130, "y");
				inputRow.addElement(this.inputField);
				rows.addElement(UiFactory.createRow(inputRow, this.width,
						this.lineHeight + 3, this.colors[3], this.noValue, "n", "",
						""));
				UiFactory.layoutRows(rows, 1, this.colors[2], this.width);
				Vector msg1Row;
				(msg1Row = new Vector()).addElement(UiFactory.createItem("n",
						item.optString("msg1", null), 5, "", "",
						UiFactory.rightSoftKey, "", UiFactory.bodyFont,
						this.colors[1], this.noValue, this.noValue,
						UiFactory.itemFlags, 0));
				rows.addElement(UiFactory.createRow(msg1Row, this.width,
						this.lineHeight, this.colors[3], this.noValue, "n", "",
						""));
				Vector smsRow = new Vector();
				this.smsItem = UiFactory.createItem("y",
						item.optString("smsMsg", null), 5, "n", "60",
						UiFactory.rightSoftKey, item.optString("msg3", null),
						UiFactory.mediumFont, this.colors[6], this.noValue, this.noValue,
						UiFactory.itemFlags, 0);
				smsRow.addElement(this.smsItem);
				rows.addElement(UiFactory.createRow(smsRow, this.width,
						this.lineHeight, this.colors[3], this.noValue, "n", "",
						""));
				UiFactory.layoutRows(rows, 1, this.colors[2], this.width);
				Vector footRow;
				(footRow = new Vector())
						.addElement(UiFactory.createItem("y", new StringBuffer()
								.append('[').append(
										this.strings.elementAt(7).toString())
								.append(']').toString(), (this.width
								- UiFactory.mediumFont.stringWidth(new StringBuffer()
										.append('[')
										.append(
												this.strings.elementAt(7).toString())
										.append(']').toString())) / 2, "z", "",
								"h", "", UiFactory.mediumFont,
								this.colors[6], this.noValue, this.noValue,
								UiFactory.centeredItemFlags, 0));
				rows.addElement(UiFactory.createRow(footRow, this.width,
						this.lineHeight + 3, this.colors[3], this.noValue, "n", "",
						""));
				UiFactory.layoutRows(rows, 1, this.colors[2], this.width);
				((Hashtable) this.sections.elementAt(sectionIndex)).put("A",
						"y");
			}

			if (action.equals("willplay") || action.equals("playedgame")
					|| action.equals("hotgame")) {
				Vector rows = (Vector) ((Hashtable) this.sections
						.elementAt(sectionIndex)).get("c");

				while (rows.size() > 3) {
					rows.removeElementAt(3);
				}

				for (int j = 0; j < json.length(); ++j) {
					JSONObject item = json.getJSONObject(j);
					Vector gameRow;
					(gameRow = new Vector())
							.addElement(UiFactory.createItem("y",
									item.optString("title", null),
									UiFactory.bodyFont.getHeight() / 2, "t",
									item.optString("code", null), "h", "",
									UiFactory.mediumFont, this.colors[6],
									this.noValue, this.noValue,
									UiFactory.itemFlags, 0));
					rows.addElement(UiFactory.createRow(gameRow, this.width,
							this.lineHeight, this.colors[3], this.noValue, "n", "",
							""));
					UiFactory.layoutRows(rows, 1, this.colors[2], this.width);
				}

				((Hashtable) this.sections.elementAt(sectionIndex)).put("A",
						"y");
			}

			if (action.equals("plog")) {
				Vector rows = (Vector) ((Hashtable) this.sections
						.elementAt(sectionIndex)).get("c");

				while (rows.size() > 3) {
					rows.removeElementAt(3);
				}

				for (int j = 0; j < json.length(); ++j) {
					JSONObject item = json.getJSONObject(j);
					Vector logRow = new Vector();
					Vector logTarget;
					Hashtable logItem;

					if (item.isNull("desc")
							|| item.get("desc").equals("")) {
						logRow.addElement(UiFactory.createItem("n", item.get(
								"title").toString(), UiFactory.bodyFont
								.getHeight() / 2, "", "",
								UiFactory.rightSoftKey, "", UiFactory.bodyFont,
								this.colors[1], this.noValue, this.noValue,
								UiFactory.itemFlags, 0));

						if (j == 0) {
							this.firstLogItem.put("d", new Integer(
									UiFactory.bodyFont.stringWidth(item.get(
											"title").toString())
											+ UiFactory.bodyFont.getHeight() / 2 + 3));
							logTarget = logRow;
							logItem = this.firstLogItem;
							logTarget.addElement(logItem);
						}
					} else {
						logTarget = logRow;
						logItem = UiFactory.createItem("y", item.get("title")
								.toString(), UiFactory.bodyFont.getHeight() / 2,
								"r", "", UiFactory.rightSoftKey, item
										.get("desc").toString(),
								UiFactory.mediumFont, this.colors[6], this.noValue,
								this.noValue, UiFactory.itemFlags, 0);
						logTarget.addElement(logItem);
					}

					rows.addElement(UiFactory.createRow(logRow, this.width,
							this.lineHeight, this.colors[3], this.noValue, "n", "",
							""));
					UiFactory.layoutRows(rows, 1, this.colors[2], this.width);
				}

				((Hashtable) this.sections.elementAt(sectionIndex)).put("A",
						"y");
			}

			if (action.equals("gc")) {

				if (this.pendingAction == 7) {
					Vector lines = new Vector();

					for (int j = 0; j < json.length(); ++j) {
						JSONObject item = json.getJSONObject(j);
						String floor = "";
						String author = this.strings.elementAt(35).toString();
						if (item.optString("uname", null) != null
								&& !item.optString("uname", null).equals("")) {
							author = item.optString("uname", null);
						}

						if (j != 0) {
							floor = new StringBuffer().append("[#")
									.append(item.optString("floorNum", null))
									.append(']').toString();
						}

						lines
								.addElement(new StringBuffer()
										.append(floor)
										.append(author)
										.append('：')
										.append(item.optString("content", null))
										.toString());
					}

					SnsCanvas.overlay = SnsCanvas.createPanel("3",
							new StringBuffer().append(
									this.strings.elementAt(21).toString()).append(
									this.strings.elementAt(15).toString())
									.toString(), this.strings.elementAt(20).toString(),
							"u", this.strings.elementAt(8).toString(), "^",
							lines, null, 0, "");
				} else {
					Vector rows = (Vector) ((Hashtable) this.sections
							.elementAt(sectionIndex)).get("c");

					while (rows.size() > 3) {
						rows.removeElementAt(3);
					}

					int total = 0;

					for (int j = 0; j < json.length(); ++j) {
						JSONObject item = json.getJSONObject(j);

						if (j == 0) {
							total = Integer.parseInt(item.get("total")
									.toString());
						}

						Vector postRow;
						(postRow = new Vector())
								.addElement(UiFactory.createItem("y", item
										.optString("content", null),
										UiFactory.bodyFont.getHeight() / 2, "t",
										item.optString("id", null), "h", "",
										UiFactory.mediumFont, this.colors[6],
										this.noValue, this.noValue,
										UiFactory.itemFlags, 0));
						rows.addElement(UiFactory.createRow(postRow, this.width,
								this.lineHeight, this.colors[3], this.noValue, "n",
								"", ""));
						UiFactory.layoutRows(rows, 1, this.colors[2], this.width);
					}

					Vector pagerRow;
					(pagerRow = new Vector())
							.addElement(this.loadMoreItem);
					// five posts per page
					int pages = total / 5;

					if (total % 5 > 0) {
						++pages;
					}

					this.lastPageItem.put("f", new Integer((pages - 1) * 5));
					// offsetA is the shown page's offset: [<] asks for offsetA - 5, [>] for offsetB
					int offsetA = Integer.parseInt(this.prevPageItem
							.get("f").toString()) + 5;
					int offsetB = Integer.parseInt(this.nextPageItem
							.get("f").toString());

					if (this.currentItem != this.firstPageItem) {
						if (this.currentItem == this.lastPageItem) {
							offsetB = (offsetA = (pages - 1) * 5) + 5;
						} else if (this.currentItem == this.nextPageItem) {
							offsetA += 5;
							offsetB += 5;
						} else if (this.currentItem == this.prevPageItem) {
							offsetA -= 5;
							offsetB -= 5;
						} else {
							offsetA = 0;
							offsetB = 5;
						}
					} else {
						offsetA = 0;
						offsetB = 5;
					}

					if (offsetA > (pages - 1) * 5) {
						offsetB = (offsetA = (pages - 1) * 5) + 5;
					}

					if (offsetA < 0) {
						offsetA = 0;
						offsetB = 5;
					}

					String pageLabel = new StringBuffer().append(offsetA / 5 + 1)
							.append("").toString();
					int pageX = Integer.parseInt(this.nextPageItem
							.get("d").toString());
					this.lastPageItem.put("f", new Integer((pages - 1) * 5));
					this.nextPageItem.put("f", new Integer(offsetB));
					this.prevPageItem.put("d", new Integer(pageX
							- 6
							- UiFactory.bodyFont.stringWidth(pageLabel)
							- UiFactory.mediumFont.stringWidth(this.prevPageItem
									.get("c").toString())));
					this.prevPageItem.put("f", new Integer(offsetA - 5));
					this.firstPageItem.put("d", new Integer(Integer
							.parseInt(this.prevPageItem.get("d").toString())
							- 3
							- UiFactory.mediumFont.stringWidth(this.firstPageItem
									.get("c").toString())));
					pagerRow.addElement(this.firstPageItem);
					pagerRow.addElement(this.prevPageItem);
					pagerRow.addElement(UiFactory.createItem("n", pageLabel,
							pageX - 3 - UiFactory.bodyFont.stringWidth(pageLabel),
							"", "", UiFactory.rightSoftKey, "",
							UiFactory.bodyFont, this.colors[1], this.noValue, this.noValue,
							UiFactory.itemFlags, 0));
					pagerRow.addElement(this.nextPageItem);
					pagerRow.addElement(this.lastPageItem);
					rows.addElement(UiFactory.createRow(pagerRow, this.width,
							this.lineHeight, this.colors[2], this.noValue, "n", "",
							""));
					UiFactory.layoutRows(rows, 1, this.colors[2], this.width);
					((Hashtable) this.sections.elementAt(sectionIndex)).put(
							"A", "y");
				}
			}

			if (action.equals("cre")) {
				JSONObject item = json.getJSONObject(0);
				Image creImage = SnsCanvas.readImage(stream, Integer
						.parseInt(item.get("size").toString()));
				this.buildCreativeSection((Hashtable) this.sections.elementAt(sectionIndex), item.get("title").toString(), item
								.get("context").toString(), item.get("url").toString(), creImage);
				((Hashtable) this.sections.elementAt(sectionIndex)).put("A",
						"y");
			}

			if (action.equals("qgi")) {
				JSONObject item = json.getJSONObject(0);
				Vector lines;
				(lines = new Vector()).addElement(item.optString("context", null));
				Image qgiImage = SnsCanvas.readImage(stream, Integer.parseInt(item
						.get("size").toString()));
				SnsCanvas.overlay = SnsCanvas.createPanel("3", item
						.optString("title", null), this.strings.elementAt(22)
						.toString(), "&", this.strings.elementAt(8).toString(),
						"^", lines, qgiImage, 0, item.optString("url", null));
			}

			return result;
		} catch (Exception ex) {
			if (sectionIndex == this.selectedIndex) {
				result = -1;
			}

			ex.printStackTrace();
		}

		return result;
	}

	private static Image readImage(DataInputStream stream, int size) {
		Image image = null;

		if (size <= 0) {
			return null;
		}

		try {
			byte[] imageBytes = new byte[256];
			int bufPos = 0;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int read;

			// read the rest of the stream; the image is used only if its length matches
			while ((read = stream.read(imageBytes, bufPos, 256 - bufPos)) >= 0) {
				out.write(imageBytes, bufPos, read);

				if ((bufPos += read) >= 256) {
					bufPos = 0;
				}
			}

			if ((imageBytes = out.toByteArray()).length != size) {
				return null;
			}

			image = Image.createImage(imageBytes, 0, imageBytes.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return image;
	}

	private Form urlForm(String text, String title, int maxLen,
			Command okCmd, Command backCmd, int mode) {
		Form formView = new Form(title);
		this.textField = new TextField(title, text, maxLen, mode);
		formView.append(this.textField);
		formView.addCommand(okCmd);
		formView.addCommand(backCmd);
		formView.setCommandListener(this);
		return formView;
	}

	private void showFormAndWait(Displayable displayable) {
		Display disp;
		Displayable current = (disp = Display.getDisplay(this.midlet))
				.getCurrent();
		this.formActive = true;
		disp.setCurrent(displayable);

		// commandAction clears the flag
		while (this.formActive) {
			SnsCanvas.sleep(60L);
		}

		disp.setCurrent(current);
	}

	private String getSetting(String name) {
		Object value;
		if ((value = this.settings.get(name)) == null) {
			return "";
		}

		return value.toString();
	}

	private static String urlEncode(String text, String charsetName) {
		int flag = 0;
		int wrote = 0;
		StringBuffer buffer = new StringBuffer(text.length());
		ByteArrayOutputStream stream = new ByteArrayOutputStream(10);
		OutputStreamWriter writer = null;

		try {
			writer = new OutputStreamWriter(stream, charsetName);
		} catch (UnsupportedEncodingException ex) {
			try {
				writer = new OutputStreamWriter(stream, SnsCanvas.encoding);
			} catch (UnsupportedEncodingException ex2) {
			}
		}

		for (int pos = 0; pos < text.length(); ++pos) {
			char ch;

			if ((ch = text.charAt(pos)) < '\u0100' && safeChars[ch]) {
				if (ch == ' ') {
					ch = '+';
					flag = 1;
				}

				buffer.append(ch);
				wrote = 1;
			} else {
				try {
					if (wrote != 0) {
						writer = new OutputStreamWriter(stream, charsetName);
						wrote = 0;
					}

					if (writer != null) {
						writer.write(ch);
					}

					char low;

					// keep surrogate pairs together
					if (ch >= '\ud800' && ch <= '\udbff'
							&& pos + 1 < text.length()
							&& (low = text.charAt(pos + 1)) >= '\udc00'
							&& low <= '\udfff') {
						writer.write(low);
						++pos;
					}

					writer.flush();
				} catch (IOException ex) {
					stream.reset();
					continue;
				}

				byte[] bytes = stream.toByteArray();

				for (int b = 0; b < bytes.length; ++b) {
					buffer.append('%');
					char high;

					if (SnsCanvas.isAsciiLetter(high = SnsCanvas
							.hexDigit((bytes[b] >> 4) & 15))) {
						high = (char) (high - 32);
					}

					buffer.append(high);
					char lowDigit;

					if (SnsCanvas
							.isAsciiLetter(lowDigit = SnsCanvas
									.hexDigit(bytes[b] & 15))) {
						lowDigit = (char) (lowDigit - 32);
					}

					buffer.append(lowDigit);
				}

				stream.reset();
				flag = 1;
			}
		}

		if (flag != 0) {
			return buffer.toString();
		}

		return text;
	}

	private static boolean isAsciiLetter(char c) {
		if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
			return false;
		}

		return true;
	}

	private static char hexDigit(int value) {
		if (value >= 16 || value < 0) {
			return '\u0000';
		}

		if (value < 10) {
			return (char) (value + 48);
		}

		return (char) (value + 87);
	}

	// reads the comma separated list in the store, appends a value and optionally deletes the store afterwards
	private String updateRecordStore(String storeName, String add,
			boolean delete) {
		String contents = "";

		try {
			this.recordStore = RecordStore.openRecordStore(storeName, true);

			if (this.recordStore.getNumRecords() > 0) {
				byte[] record = this.recordStore.getRecord(1);
				contents = new String(record, "UTF-8");
			}
		} catch (Exception ex) {
		}

		if (add != null && !add.equals("")) {
			contents = contents.equals("") ? add : new StringBuffer()
					.append(contents).append(',').append(add).toString();
		}

		if (!contents.equals("")) {
			try {
				byte[] bytes = contents.getBytes("UTF-8");

				if (this.recordStore.getNumRecords() > 0) {
					this.recordStore.setRecord(1, bytes, 0, bytes.length);
				} else {
					this.recordStore.addRecord(bytes, 0, bytes.length);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (this.recordStore != null) {
			try {
				this.recordStore.closeRecordStore();
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
		}

		if (delete && this.recordStore != null) {
			try {
				RecordStore.deleteRecordStore(storeName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return contents;
	}
}
