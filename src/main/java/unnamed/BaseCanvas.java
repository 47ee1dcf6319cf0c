/*
 * Runs a MIDP game as a chain of scenes that share one static canvas, display, run state and
 * pending-input pair. initialize builds the canvas and a loading scene. The first pushScene call
 * starts a thread whose run loop asks each scene for its successor until one returns null or the
 * state drops to 0, then exits the MIDlet. runFrame blocks while paused, turns a pending touch
 * into the pending code and argument, applies a queued resize, repaints and throttles to the
 * requested interval. Soft-key commands are rebuilt from each scene's labels and also feed the
 * pending input; static helpers cover drawing, random numbers and text splitting and wrapping.
 */
package unnamed;

import au.Authorize;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

public class BaseCanvas implements Runnable, CommandListener, ItemStateListener {
    private volatile boolean hasPendingTouch = false;
    private int touchX;
    private int touchY;
    /**
     * Each row is {x, y, width, height, arg, code}; runFrame tests the pending touch against these
     * rows only when the array is non-null.
     */
    public int[][] hitRegions = null;

    public static boolean fatalError = false;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    private static volatile long lastFrameTime;

    public static Display display;
    public static MIDlet midlet;
    public static Canvas canvas;
    public static int screenWidth;
    public static int screenHeight;
    public static int pendingWidth;
    public static int pendingHeight;
    public static boolean sizeChanged;

    public static BaseCanvas current;
    public static BaseCanvas loadingScene;
    /**
     * Run state shared by all threads: run sets 1 (running), onPause turns 1 into 2 (paused), exit
     * sets 0, and runFrame returns false at 0.
     */
    public static volatile int state;

    public static Command leftCommand;
    public static Command rightCommand;

    public String leftLabel;
    public String rightLabel;
    public BaseCanvas parent;
    public int slot;

    private static Random random;

    static {
        random = new Random(System.currentTimeMillis());
    }

    /**
     * 0 means no input; commandAction stores -22 for the left command and -21 for the right one.
     */
    public static volatile int pendingCode = 0;
    public static volatile int pendingArg = 0;

    public static void setPendingInput(int code, int arg) {
        pendingCode = code;
        pendingArg = arg;
    }

    public static void clearPendingInput() {
        pendingCode = 0;
        pendingArg = 0;
    }

    public final void setTouch(int x, int y) {
        touchX = x;
        touchY = y;

        hasPendingTouch = true;
    }

    public void itemStateChanged(Item item) {
        AppUtil.choiceGroup.getSelectedIndex();
    }

    public final void clearTouch() {
        hasPendingTouch = false;
        // Setting both coordinates to the minimum int leaves a stale touch at a far-off point.
        touchX = Integer.MIN_VALUE;
        touchY = Integer.MIN_VALUE;
    }

    /**
     * The rectangle is half-open: with rx 10 and rw 5, x values 10 to 14 are inside and 15 is not.
     */
    public static boolean isInside(int x, int y, int rx, int ry, int rw, int rh) {
        return (x >= rx && x < rx + rw && y >= ry && y < ry + rh);
    }

    /**
     * Scans the rows in order, so the first row containing the point wins; returns a new {arg,
     * code} pair, or null when no row matches.
     */
    public final int[] hitTest(int x, int y, int[][] regions) {
        for (int i = 0; i < regions.length; i++) {
            if (isInside(x, y, regions[i][0], regions[i][1], regions[i][2], regions[i][3])) {
                return new int[]{regions[i][4], regions[i][5]};
            }
        }

        return null;
    }

    public void update() {
    }

    // 暫停執行中的場景; 已結束的程式不再切換
    public void onPause() {
        if (state == 1) {
            state = 2;
        }
    }

    public static void requestResize(int width, int height) {
        pendingWidth = width;
        pendingHeight = height;
        sizeChanged = true;
    }

    public void render(Graphics g) {
    }

    public BaseCanvas nextScene() throws Exception {
        return null;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Polls every 100 ms until the display reports the screen as current, so the caller only
     * continues once the switch has happened.
     */
    public static void showScreen(Displayable screen) {
        display.setCurrent(screen);
        while (display.getCurrent() != screen) {
            sleepMillis(100L);
        }
    }

    public static void showMessage(String message) {
        AppUtil.showDialog("訊息", message, "確定", null, display, loadingScene);
    }

    /**
     * Must run before any other static member is used. The loading scene is a plain BaseCanvas
     * whose nextScene returns null; pushScene uses it as the marker for the first push, and its
     * run method is the scene thread.
     */
    public static void initialize(MIDlet dest) {
        display = Display.getDisplay(dest);

        midlet = dest;

        canvas = new GameView();
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();

        loadingScene = new BaseCanvas();
        current = loadingScene;
    }

    public static int getState() {
        return state;
    }

    public static void setState(int state) {
        BaseCanvas.state = state;

        // current must already be set, which initialize ensures.
        current.update();
    }

    public static void sleepMillis(long interval) {
        try {
            Thread.sleep(interval);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Returns false once stopped, so a per-frame loop can end; otherwise it returns true after at
     * most one paused wait and one repaint.
     */
    public static boolean runFrame(long interval) {
        if (state == 0) {
            return false;
        }

        if (state == 2) {
            clearPendingInput();

            // The current sound and its state are captured before stopAll, so after the pause the
            // sound is replayed from position 0 only if its state was 0; with no sound the state
            // is treated as 1 and nothing resumes.
            Sound snd = Sound.current;
            int soundState = (snd == null) ? 1 : Sound.current.state;

            Sound.stopAll();

            // 暫停期間等待狀態改變
            while (state == 2) {
                sleepMillis(150L);
            }

            if (snd != null && soundState == 0) {
                try {
                    snd.play(0);
                } catch (Exception ex) {
                }
            }
        }

        // 處理等待中的觸控事件
        if (current.hitRegions != null && current.hasPendingTouch) {
            int[] region = current.hitTest(current.touchX, current.touchY,
                    current.hitRegions);

            if (region != null) {
                // The row's fifth column becomes the argument and the sixth becomes the code.
                pendingArg = region[0];
                pendingCode = region[1];
            }

            current.clearTouch();
        }

        if (sizeChanged) {
            // The resize is applied here between frames, so the screen size never changes partway
            // through a repaint.
            screenWidth = pendingWidth;
            screenHeight = pendingHeight;
            sizeChanged = false;
        }

        repaintScreen();
        Thread.yield();

        // With interval 50, if the last frame ended 30 ms ago this sleeps 20 ms; after 70 ms it is
        // negative and no sleep occurs. lastFrameTime starts at 0, so the first frame never
        // sleeps.
        long sleepTime = interval - (System.currentTimeMillis() - lastFrameTime);

        if (sleepTime > 0L) {
            sleepMillis(sleepTime);
        }

        lastFrameTime = System.currentTimeMillis();

        return true;
    }

    public static void clipToScreen(Graphics g) {
        // Negating the translation puts the clip origin at the screen's top-left corner whatever
        // translation is in effect, with a 2-pixel margin on the right and bottom.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth + 2, canvas.getHeight() + 2);
    }

    public static void repaintScreen() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * null leaves a label unchanged, while an empty string clears it; commands are rebuilt only
     * when this scene is the current one.
     */
    public final void setCommandLabels(String left, String right) {
        if (left != null) {
            leftLabel = (left.length() == 0) ? null : left;
        }

        if (right != null) {
            rightLabel = (right.length() == 0) ? null : right;
        }

        if (current == this) {
            refreshCommands();
        }
    }

    /**
     * Pending input is always cleared first, so a key from the previous scene is not carried over.
     * Both commands are replaced only when either label differs from the one shown, with the right
     * label mapped to OK and the left to CANCEL; then the canvas is brought to the front if
     * needed.
     */
    public final void refreshCommands() {
        clearPendingInput();

        if ((leftCommand == null ? leftLabel != null : !leftCommand.getLabel().equals(leftLabel))
                || (rightCommand == null ? rightLabel != null : !rightCommand.getLabel().equals(rightLabel))) {
            canvas.removeCommand(leftCommand);
            canvas.removeCommand(rightCommand);

            leftCommand = rightCommand = null;

            canvas.addCommand(rightCommand = new Command(rightLabel != null
                    ? rightLabel : "", Command.OK, 1));
            canvas.addCommand(leftCommand = new Command(leftLabel != null
                    ? leftLabel : "", Command.CANCEL, 1));
            canvas.setCommandListener(this);
        }

        if (display.getCurrent() != canvas) {
            showScreen(canvas);
        }
    }

    /**
     * The first push hands the scene to a new thread and returns at once. Later pushes run the new
     * scene chain on the caller's thread and block until it ends, then restore the parent's
     * commands and make it current again.
     */
    public static void pushScene(BaseCanvas item) throws Exception {
        if (current == loadingScene) {
            current = item;

            (new Thread(loadingScene)).start();
        } else {
            BaseCanvas parent = current;

            do {
                item.refreshCommands();

                current = item;
                item = item.nextScene();
            } while (state != 0 && item != null);

            parent.refreshCommands();
            current = parent;
        }
    }

    /**
     * Body of the scene thread: each scene's commands are refreshed and it becomes current before
     * its nextScene runs. Any Throwable shows an out-of-memory message and then a support contact
     * message, and exit runs on every path.
     */
    public void run() {
        state = 1;

        try {
            BaseCanvas item = current;

            do {
                item.refreshCommands();

                current = item;
                item = item.nextScene();
            } while (state != 0 && item != null);

            current = loadingScene;
        } catch (Throwable ex) {
            ex.printStackTrace();

            showMessage("記憶體不足, 無法繼續執行程式");

            // 發生錯誤時顯示客服資訊, 結束時不再顯示推廣訊息
            fatalError = true;

            showMessage("範例軟體公司\n客服電話：\n00-00000000\n服務時間：\n上班日AM10:00-PM7:00");
        }

        exit();
    }

    /**
     * An authenticate result above 9 means unauthorized; any result of 9 or less, including
     * negatives, counts as authorized.
     */
    public static boolean isAuthorized() throws Exception {
        int pattern = Authorize.authenticate();
        if (pattern > 9) {
            return false;
        }

        return true;
    }

    /**
     * Command input is ignored while the GameView's softKeyPressed flag is set, but
     * dialogDismissed is set for every command.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == leftCommand && !((GameView) canvas).softKeyPressed) {
            setPendingInput(-22, 0);
        } else if (command == rightCommand && !((GameView) canvas).softKeyPressed) {
            setPendingInput(-21, 0);
        }

        AppUtil.dialogDismissed = true;
    }

    public static void setColor(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    public static Font getFont() {
        return font;
    }

    public static void exit() {
        // The state is set to 0 before anything else, so running loops stop; the closing message
        // appears only when no fatal error occurred and the auth state is 1.
        state = 0;
        Sound.stopAll();

        if (!fatalError && Authorize.getAuthState() == 1) {
            showMessage("打的不過癮嗎? 快到\"示範商城\", 快去下載最超值好玩的遊戲.");
        }

        midlet.notifyDestroyed();
    }

    public static void drawText(Graphics g, String text, int x, int y) {
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a 3 x 3 frame block: columns use frame offsets 0, 1 and 2 for first, middle and last,
     * and rows add 0, 3 and 6. For a 3 x 3 area the corners use frame, frame+2, frame+6 and
     * frame+8. Integer division drops partial tiles, and a single column uses only offset 0.
     */
    public static void drawTiled(Graphics g, SpriteSheet sheet, int frame, int x, int y, int width, int height) {
        int tileW = sheet.srcW[frame];
        int tileH = sheet.srcH[frame];
        int repeatX = width / tileW;
        int repeatY = height / tileH;

        for (int row = 0; row < repeatY; row++) {
            int rowOffset = (row == 0 ? 0 : (row == repeatY - 1 ? 6 : 3));

            for (int col = 0; col < repeatX; col++) {
                sheet.drawFrame(g, frame + (col == 0 ? 0 : (col == repeatX - 1 ? 2 : 1)) + rowOffset, x + col * tileW, y
                        + row * tileH);
            }
        }
    }

    /**
     * Returns a value from min to bound-1 and needs bound greater than min. For example, min 1 and
     * bound 5 give 1 plus val mod 4, which is 1 to 4.
     */
    public static int randomRange(int min, int bound) {
        int val = random.nextInt();
        if (val < 0) {
            val = -val;
        }

        return (min + (val % (bound - min)));
    }

    public static void shuffle(int[] data) {
        // Runs between 0 and 7 times the length minus 1 swaps, each exchanging element 0 with a
        // random element from index 1 up, so the array needs at least two elements.
        for (int i = randomRange(0, data.length * 7); i-- > 0;) {
            int index = randomRange(1, data.length);
            int temp = data[index];

            data[index] = data[0];
            data[0] = temp;
        }
    }

    public static int getLineHeight(boolean includePadding) {
        return font.getHeight();
    }

    /**
     * Returns 0 for a null font or null or empty text.
     */
    public static int getTextWidth(Font font, String text) {
        return (font == null) ? 0 : ((text != null && text.length() != 0)
                ? font.stringWidth(text) : 0);
    }

    /**
     * Returns null for null or empty input. Adjacent and trailing separators give empty parts:
     * "a,,b," split on ',' gives "a", "", "b", "".
     */
    public static final String[] splitByChar(String text, char separator) {
        if (text == null || text.length() == 0) {
            return null;
        }

        Vector parts = new Vector();

        for (int beginIndex = 0, endIndex; beginIndex != -1; beginIndex = endIndex) {
            if ((endIndex = text.indexOf(separator, beginIndex)) == -1) {
                parts.addElement(text.substring(beginIndex));
                endIndex = -1;
            } else {
                parts.addElement(text.substring(beginIndex, endIndex));
                ++endIndex;
            }
        }

        String[] result = new String[parts.size()];

        for (int i = 0; i < parts.size(); i++) {
            result[i] = (String) parts.elementAt(i);
        }

        return result;
    }

    /**
     * Greedy wrapping with the shared font. Text is cut into segments, and when adding a segment
     * pushes the line past width, the line so far is emitted and the segment starts the next one.
     * For example, with width 50, a 45 px line plus a 10 px segment gives 55, so the 45 px line is
     * emitted and the new line starts at 10.
     */
    public static String[] wrapText(String text, int width) {
        if (text == null) {
            return null;
        }

        StringBuffer segment = new StringBuffer();
        Vector lines = new Vector();
        int maxIndex = text.length() - 1;
        int segmentWidth = 0;

        for (int i = 0, beginIndex = 0; i <= maxIndex; i++) {
            char ch = text.charAt(i);

            // A segment ends at the last character, at a wide character,
            // or at a space, '*' (forced line break) or punctuation mark
            if (i == maxIndex || ch >= 0x100 || ch == '*' || ch == '>' || ch == '<' || ch == ' '
                    || ch == '-' || ch == ',' || ch == '.' || ch == '@' || ch == '?' || ch == '!'
                    || ch == ':' || ch == ';') {
                // Spaces and '*' are left out of the segment, while other delimiters stay in it;
                // because every character at 0x100 or above ends a segment, wide-character text
                // can break between any two characters.
                String rightPart = text.substring(beginIndex, i + ((ch == '*' || ch == ' ') ? 0 : 1));
                int rightWidth = getTextWidth(getFont(), rightPart);

                if ((segmentWidth += rightWidth) > width) {
                    segmentWidth = rightWidth;

                    lines.addElement(segment.toString());
                    segment.setLength(0);
                }

                // Process the next part of the string
                segment.append(rightPart);

                if (ch == ' ') {
                    // The space is re-added after the segment and its width counted, so it trails
                    // the line.
                    segmentWidth += font.charWidth(' ');
                    segment.append(' ');
                }

                if (ch == '*') {
                    segmentWidth = 0;
                    lines.addElement(segment.toString());
                    segment.setLength(0);
                }

                // Set the start index to the next position
                beginIndex = i + 1;
            }
        }

        // Process any remaining text in the buffer
        lines.addElement(segment.toString());
        // The final append always runs, so empty text yields one empty line and text ending in '*'
        // ends with an empty line.
        segment.setLength(0);

        String[] wrappedLines = new String[lines.size()];

        for (int i = 0; i < wrappedLines.length; i++) {
            wrappedLines[i] = (String) lines.elementAt(i);
        }

        return wrappedLines;
    }
}
