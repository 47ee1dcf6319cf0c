/*
 * Acts as the start-up scene. It shows a centred splash for twenty frames, then switches to a
 * Transition. It then loads sounds, ten sprite sheets and strings, restores saved settings and
 * returns a MenuScreen. Game-wide state lives in static fields that other code reads and that
 * persistState saves to or loads from record 0. The drawing helpers place themed backgrounds,
 * arrows and stripes inside a 240x240 area centred by offsetX and offsetY, and they use sprites,
 * so they need nextScene to have finished loading.
 */
package unnamed;

import au.Authorize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMain extends BaseCanvas
{
    /**
     * Indexed in parallel with frameFileNames and sprites; all three arrays need 10 entries in the
     * same order.
     */
    public static String[] imageNames = new String[]
    {
        "tmi", 
        "tp", 
        "tgi", 
        "tge", 
        "title", 
        "tmt", 
        "tblack", 
        "tgf", 
        "t_number", 
        "tgf_1"
    };
    public static String[] frameFileNames = new String[]
    {
        "ami", 
        "ap", 
        "agi", 
        "age", 
        "atitle", 
        "amt", 
        "ablack", 
        "agf", 
        "a_number", 
        "agf_1"
    };
    /**
     * Left edge of the centred 240x240 area, e.g. a 320-pixel-wide screen gives (320 - 240) / 2 =
     * 40; offsetY does the same vertically.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Font height plus 2 pixels.
     */
    public static int  topMargin = BaseCanvas.font.getHeight() + 2;
    /**
     * Passed to every loader during start-up and dropped once loading ends.
     */
    private Callback progress;
    /**
     * Saved as true on every write, so reading false from the record means defaults must be
     * applied.
     */
    public static boolean firstRun;
    public static boolean musicOn;
    public static boolean sfxOn;
    /**
     * Drawing code compares this with 0 and 1 to choose between the 0x6cafff and 0xe0aaaa palettes
     * and between frame numbers.
     */
    public static int theme;
    public static int score;
    public static String[] strings;
    public static Sound[] midis;
    public static SpriteSheet[] sprites;
    public static boolean authorized;
    private boolean showSplash = false;
    private Image splashImage;
	public static boolean tutorialDone=false;
	public static int level=1;


    /**
     * Draws only while the splash is active: a white fill with the image centred on it.
     */
    public final void render(Graphics g)
    {
        if (showSplash)
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            g.drawImage(splashImage, (canvas.getWidth() - splashImage.getWidth()) / 2, (canvas.getHeight() - splashImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The splash image is released and collected before the transition and the heavy loading. A
     * false result from runFrame ends the scene with null before anything is loaded.
     */
    public final BaseCanvas nextScene() throws Exception
    {
        authorized = Authorize.check() == 1;
        // Both offsets assume the playfield is 240 pixels square.
        offsetX = (BaseCanvas.screenWidth - 240) / 2;
        offsetY = (BaseCanvas.screenHeight - 240) / 2;
        progress = new Callback(this, 40);
        ResourceIo.prepare(150);
        try
        {
            splashImage = Image.createImage("/startup.png");
            showSplash = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Keeps the splash up for twenty frames, each run with 100L.
        for (int i = 0; i < 20; i++)
        {
            runFrame(100L);
        }
        showSplash = false;
        splashImage = null;
        System.gc();
        current = new Transition((byte)1);
        if (!runFrame(0L))
        {
            return null;
        }
        // Load order matters: sprites and strings must be ready before MenuScreen is built, and
        // strings[1] is used when saving fails.
        midis = ResourceIo.loadSounds("mid", progress);
        sprites = new SpriteSheet[10];
        for (int i = 0; i < 10; i++)
        {
        	loadSprite(i, progress);
        }
        strings = ResourceIo.loadStrings("str", progress);
        progress = null;
        // Loads saved state, which is why strings must already exist in case a later save fails.
        persistState(false);
        // A stored level of 0 is raised to 1 so play starts at the first level.
        if(level==0)
        	level=1;
        Sound.setEnabled(sfxOn);       
        return new MenuScreen(2);
    }

    // Up to three attempts, since loading may fail when memory is low
    private static void loadSprite(int i, Callback progress) 
    		throws Exception {   	
        for (int fail = 0; fail < 3; fail++)
        {
            // A sheet loaded by an earlier attempt ends the retries, and the collection before
            // each try frees memory for the next one.
            if (sprites[i] != null)
            {
                break;
            }
            System.gc();
            try {
            	// Errors, including OutOfMemoryError, are retried; the third failure ends the start
            	// with an exception.
            	sprites[i] = SpriteSheet.loadFrames(TileSheet.load(imageNames[i], progress), frameFileNames[i], progress);
            } catch (Throwable t) { if (fail == 2) throw new Exception(t.toString()); } 	     	
        }    	
    }
       
    /**
     * Record layout, read and written in this exact order: firstRun, score, musicOn, sfxOn, level,
     * tutorialDone, theme. Changing one side without the other shifts every later field.
     */
    public static void persistState(boolean save) {
        if (save == false) {
        	DataInputStream dataInputStream = null;
            try {
                dataInputStream = ResourceIo.openRecordInput(0);  
                firstRun    = dataInputStream.readBoolean();
                score     = dataInputStream.readInt();
                musicOn     = dataInputStream.readBoolean();
                sfxOn       = dataInputStream.readBoolean();
                GameMain.level=dataInputStream.readInt();
                GameMain.tutorialDone=dataInputStream.readBoolean();
                theme       = dataInputStream.readInt();
                // resetDefaults keeps the level and tutorialDone values just read.
                if (firstRun == false) {
                    resetDefaults();
                }
            } catch (Exception e) {
                // Fields read before the failure keep their values, and the rest fall back to
                // defaults.
                resetDefaults();
            }
            finally {
                try {
                    // If opening the record failed, the stream is null, and the resulting
                    // exception is swallowed here.
                    dataInputStream.close();
                } 
                catch (Exception ex) 
                {
                }
            }
        }
        else {
        	DataOutputStream dataOutputStream = null;
         try {
           dataOutputStream = ResourceIo.openRecordOutput(0);
            dataOutputStream.writeBoolean(true);
            dataOutputStream.writeInt(score);
            dataOutputStream.writeBoolean(musicOn);
            dataOutputStream.writeBoolean(sfxOn);
            dataOutputStream.writeInt(level);
            dataOutputStream.writeBoolean(tutorialDone);
            dataOutputStream.writeInt(theme);
         }
         catch (Exception ex) 
         {
            // Relies on strings having been loaded, with entry 1 used as the save-failure message.
            showMessage(strings[1]);
         }
         finally {
            try {
                dataOutputStream.close();
            } 
            catch (Exception ex) 
            {
            }
         }
        } 
    }
    
    /**
     * Leaves level and tutorialDone untouched.
     */
    private static void resetDefaults() {
    	firstRun = true;
    	score = 0;
        musicOn    = true;
        sfxOn      = true;
        theme      = 0;
    }
    
    /**
     * Only changes the in-memory flag and the mute state; persistState(true) must be called to
     * keep it.
     */
    public final static void toggleMusic()
    {
        musicOn = !musicOn;
        Sound.setMuted(!musicOn);
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int clrOutline, int clrText)
    {
        setColor(g, clrOutline);
        for (int i = 0; i < 9; i++)
        {
            if (i != 4)
            {
                // Draws the text at the eight neighbouring offsets (i % 3 - 1, i / 3 - 1),
                // skipping i = 4, which is the centre. For example, i = 0 gives (x-1, y-1) and i =
                // 5 gives (x+1, y).
                drawText(g, text, x - 1 + i % 3, y - 1 + i / 3);
            }
        }
        for (int i = -1; i < 2; i++)
        {
            for (int j = -1; j < 2; j++)
            {
                if (i != 0 || j != 0)
                {
                    drawText(g, text, x + i, y + i);
                }
            }
        }
        // The text colour is drawn last, on top of the outline copies.
        setColor(g, clrText);
        drawText(g, text, x, y);
    }

    /**
     * Always fills the background first. Modes outside 0-3 draw nothing more. An iconId of -1
     * hides the icon.
     */
    public final static void drawScreen(Graphics g, int screenMode, int iconId, int counter, int background, int iconSheet)
    {
        fillBackground(g, background);
        switch (screenMode)
        {
            case 0:
            {
                clipToScreen(g);
                BaseCanvas.setColor(g, theme == 0 ? 0x6cafff : 0xe0aaaa);
                g.fillRoundRect(GameMain.offsetX + 12, GameMain.offsetY + 6, 216, 210, 12, 12);
                BaseCanvas.drawTiled(g, GameMain.sprites[2], theme == 1 ? 0 : 10, GameMain.offsetX + 0, GameMain.offsetY + 0, 240, 240);
                GameMain.sprites[6].drawFrame(g, 0, GameMain.offsetX + 18, GameMain.offsetY + 24);
                break;
            }
            case 1:
            {
                BaseCanvas.drawTiled(g, GameMain.sprites[2], theme == 1 ? 0 : 10, GameMain.offsetX + 0, GameMain.offsetY + 0, 240, 240);
                // Checkerboard of tiles on the 12x12 board
                for (int i = 0; i < 12; i++)
                {
                    for (int j = 0; j < 12; j++)
                    {
                        if ((i + j) % 2 == 0)
                        {
                            // Cells where i + j is even get a tile, 72 of 144, on an 18-pixel grid
                            // starting 9 pixels in, so the last cell starts at 9 + 11 * 18 = 207.
                            GameMain.sprites[2].drawFrame(g, theme == 1 ? 9 : 56, GameMain.offsetX + 9 + i * 18, GameMain.offsetY + 9 + j * 18);
                        }
                    }
                }
                break;
            }
            case 2:
            case 3:
            {
                fillBackground(g, theme == 1 ? 0xe0aaaa : 0x6cafff);
                BaseCanvas.drawTiled(g, GameMain.sprites[1], 0 + (theme < 1 ? 11 : 0), GameMain.offsetX + 12, GameMain.offsetY + 12, 216, 180);
                // Shows frame 20 or 21 for counter values ending in 0-7 and the frame two higher
                // for those ending in 8 or 9, a blink over a ten-step cycle.
                GameMain.sprites[1].drawFrame(g, (theme == 1 ? 21 : 20) + (counter % 10 < 8 ? 0 : 2), GameMain.offsetX + 150, GameMain.offsetY + 12 + 156);
                if (iconId != -1)
                {
                    GameMain.sprites[1].drawFrame(g, theme < 1 ? 10 : 9, GameMain.offsetX + 72, GameMain.offsetY + 0 - 3);
                    // iconSheet 2 selects sprite sheet 4; any other value selects sheet 5.
                    GameMain.sprites[iconSheet == 2 ? 4 : 5].drawFrame(g, iconId, GameMain.offsetX + 72, GameMain.offsetY + 0);
                }
                if (screenMode == 3)
                {
                    GameMain.sprites[1].drawFrame(g, 24, GameMain.offsetX + 12, GameMain.offsetY + 12 + 156);
                }
                break;
            }
        }
    }
    
    public static void fillBackground(Graphics g, int colour)
    {
        BaseCanvas.setColor(g, colour);
        g.fillRect(0, 0, screenWidth, screenHeight); 
    }

    /**
     * The left arrow ends 6 pixels left of x, and the right arrow starts at x + 102, leaving a
     * 90-pixel span plus 6-pixel gaps between them. Both are centred vertically in a 24-pixel row
     * using the height of frame 26.
     */
    public static void drawArrows(Graphics g, int x, int y, boolean animate, int counter)
    {
        int[] leftArrow = {
            (x - 6) - sprites[1].getFrameWidth(26), 
            y + (24 - sprites[1].getFrameHeight(26)) / 2
        };
        int[] rightArrow = {
        	(x + 6) + 90 + 6,
            leftArrow[1]
        };
        int[] shift = {
	        0, 
	        0
        };
        if (animate == true)
        {
            // When animating, only counter 0 moves both arrows 12 pixels inward. Other values
            // leave them in place.
            switch (counter)
            {
                case 0:
                {
                    shift[0] = 12;
                    break;
                }
            }
        }
        else
        {
            // Otherwise the arrows bob on a three-step cycle: up 2, level, then down 2.
            switch (counter % 3)
            {
                case 0:
                {
                    shift[1] -= 2;
                    break;
                }
                case 2:
                {
                    shift[1] += 2;
                    break;
                }
            }
        }
        sprites[1].drawFrame(g, 26, leftArrow[0] + shift[0], leftArrow[1] + shift[1]);
        sprites[1].drawFrame(g, 26, rightArrow[0] - shift[0], rightArrow[1] + shift[1]);
    }
    
    public static void drawStripes(Graphics g, int y, int height, int outerInset, int innerInset)
    {
        BaseCanvas.clipToScreen(g);
        BaseCanvas.setColor(g, theme == 0 ? 0x6cafff : 0xe0aaaa);
        g.fillRect(0, offsetY + y, screenWidth, height);
        BaseCanvas.setColor(g, 0xffffff);
        // Each band is inset by outerInset on top and bottom, then by outerInset+innerInset, so
        // height must exceed 2*(outerInset+innerInset) for the inner band to show.
        g.fillRect(0, offsetY + y + outerInset, screenWidth, height - (outerInset * 2));
        BaseCanvas.setColor(g, theme == 0 ? 0x6cafff : 0xe0aaaa);
        // For example, y = 100, height = 30, outerInset = 2 and innerInset = 3 give a 30-row band,
        // a white band of 26 rows starting 2 rows in, and a coloured band of 20 rows starting 5
        // rows in.
        g.fillRect(0, offsetY + y + outerInset + innerInset, screenWidth, height - (outerInset + innerInset) * 2);
    }
}
