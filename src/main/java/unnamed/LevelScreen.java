/*
 * Shows a paged text screen: the constructor word-wraps one of the GameMain.strings entries,
 * chosen by mode, and counts its pages; render draws the page at cursor; nextScene loops in 200 ms
 * frames, passing keys to handleKey until done is set. In mode 6 there are three sections: wrapped
 * intro text, one page per item with an icon, then footer text. pageTop holds the first page of
 * each section. The text arrays are static, so each new instance overwrites those of earlier ones.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends BaseCanvas
{
    private boolean active;
    private int mode;
    public static String textLines[];
    private int alignMode;
    private int selection;
    private volatile int done;
    private int tick;
    private int pageCount;
    private int cursor;
    // first page of each text section (intro, item details, footer)
    private int pageTop[] = {
        0
    };
    public static String itemDetails[][];
    public static String itemNames[];
    public static String footerLines[];
    public final int lineHeight;
    public final int linesPerPage;
    private int textPageCount;
    private int iconSlot[] = {
        9, 11, 10, 12, 3
    };
    private int iconIndex;

    public LevelScreen(int mode)
    {
        active = false;
        cursor = 0;
        lineHeight = font.getHeight();
        // Text area is 132 pixels tall; with a 12-pixel font this gives 11 lines per page.
        linesPerPage = 132 / lineHeight;
        this.mode = mode;
        selection = -1;
        switch(mode)
        {
        case 6:
            textLines = wrapText(GameMain.strings[32], 180);
            footerLines = wrapText(GameMain.strings[34], 180);
            itemNames = wrapText(GameMain.strings[33], 1000);
            itemDetails = new String[itemNames.length][];
            for(int k = 0; k < itemNames.length; k++)
                itemDetails[k] = wrapText(itemNames[k], 144);

            // Rounds up: 25 lines at 11 per page gives 2 full pages plus 1 partial, so 3.
            textPageCount = textLines.length / linesPerPage + (textLines.length % linesPerPage != 0 ? 1 : 0);
            // Total is the intro pages, plus one page per item, plus the footer pages rounded up
            // the same way.
            pageCount = textPageCount + itemDetails.length + footerLines.length / linesPerPage + (footerLines.length % linesPerPage != 0 ? 1 : 0);
            // Indexed by drawTextBlock's kind; subtracting the section's entry from cursor gives
            // the page within that section.
            pageTop = new int[] {
                0, textPageCount, textPageCount + itemDetails.length
            };
            return;

        case 0:
            textLines = wrapText(GameMain.strings[31], 180);
            alignMode = 1;
            pageCount = textLines.length / linesPerPage + (textLines.length % linesPerPage != 0 ? 1 : 0);
            break;

        case 7:
            textLines = wrapText(GameMain.strings[35], 180);
            alignMode = 1;
            pageCount = textLines.length / linesPerPage + (textLines.length % linesPerPage != 0 ? 1 : 0);
            break;

        case 1:
        case 2:
            textLines = wrapText(GameMain.strings[0], 180);
            alignMode = 2;
            pageCount = textLines.length / linesPerPage + (textLines.length % linesPerPage != 0 ? 1 : 0);
            break;
        }
    }

    public final void render(Graphics g)
    {
        if(!active)
            return;
        GameMain.drawScreen(g, 3, selection, tick, GameMain.theme > 1 ? 0xe0aaaa : 0x6cafff, 1);
        // In modes other than 6, textLines is drawn as section 0, whose pageTop entry stays 0.
        if(mode != 6 || cursor < textPageCount)
            drawTextBlock(g, textLines, 0);
        else
        if(cursor < textPageCount + iconSlot.length)
        {
            drawTextBlock(g, itemDetails[cursor - textPageCount], 1);
            GameMain.sprites[2].drawFrame(g, 24, GameMain.offsetX + 24, GameMain.offsetY + 75);
            // The frame is 25 plus this item's slot, so the first item page uses frame 34.
            iconIndex = 25 + iconSlot[cursor - textPageCount];
            // Centers the icon in a 42 by 54 box at (24, 75) by halving the spare width and
            // height.
            GameMain.sprites[2].drawFrame(g, iconIndex, GameMain.offsetX + 24 + (42 - GameMain.sprites[2].getFrameWidth(iconIndex)) / 2, GameMain.offsetY + 75 + (54 - GameMain.sprites[2].getFrameHeight(iconIndex)) / 2);
        } else
        {
            drawTextBlock(g, footerLines, 2);
        }
    }

    private void drawTextBlock(Graphics g, String lines[], int kind)
    {
        setColor(g, 0);
        clipToScreen(g);
        // An item page always starts at its first line; other sections start at their page number
        // times linesPerPage.
        int lineStart = kind != 1 ? (cursor - pageTop[kind]) * linesPerPage : 0;
        int textX = GameMain.offsetX + (kind != 1 ? 30 : 72);
        // Item text is centered vertically within a 180-pixel band.
        int textY = GameMain.offsetY + (kind != 1 ? 27 : 12 + (180 - lines.length * lineHeight) / 2);
        for(int i = 0; i < linesPerPage; i++)
            if(lineStart + i < lines.length)
                drawText(g, lines[lineStart + i], alignMode == 1 ? textX : (getScreenWidth() - getTextWidth(getFont(), lines[lineStart + i])) / 2, textY + i * lineHeight);

    }

    private void handleKey()
    {
        // Which pending code closes the screen depends on whether mode is 4.
        if((mode == 4 && pendingCode == -22) || (mode != 4 && pendingCode == -21))
        {
            done = 1;
        } else
        {
            switch(pendingArg)
            {
			case Canvas.UP:
			case Canvas.LEFT:
                // Stops at the first page.
                cursor = --cursor >= 0 ? cursor : 0;
                break;

			case Canvas.DOWN:
			case Canvas.RIGHT:
                // Stops at the last page.
                cursor = ++cursor != pageCount ? cursor : pageCount - 1;
                break;

			case Canvas.FIRE:
                done = 1;
                break;
            }
        }
        // Clears the input so the same key is not handled again on the next frame.
        clearPendingInput();
    }

    public final BaseCanvas nextScene()
        throws Exception
    {
        setCommandLabels(" ", GameMain.strings[4]);
        active = true;
        done = 0;
        do
        {
            if(done == 1)
                break;
            tick++;
            runFrame(200L);
            if(pendingArg != 0 || pendingCode != 0)
            {
                // In mode 2, FIRE leaves the loop at once, skipping handleKey and its
                // clearPendingInput call.
                if(mode == 2 && pendingArg == Canvas.FIRE)
                    break;
                handleKey();
            }
        } while(true);
        // Gives no following scene.
        return null;
    }

}
