/*
 * Full-screen canvas that shows one text page read from resources, with a six-entry topic menu for
 * page "4" and a rotated reading mode. setPage must come before the first paint, which takes its
 * images and sizes from midlet.mainScreen; later paints reload the text into renderer through
 * renderPage whenever dirty is set and the menu is closed. Text is drawn into an off-screen buffer
 * and copied to the screen, turned a quarter turn when rotated. Keys and bottom-bar taps move the
 * menu cursor, scroll, turn the page or go back, and the shared scroll bar on mainScreen is reset
 * and moved in step with renderer.
 */
package Drabetra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PageCanvas extends Canvas
{

    /**
     * Size and image setup waits for the first paint through initPending; menu entries run from 1
     * to 6, so the cursor starts on the first.
     */
    public PageCanvas(Drabetra_2 midlet, TextRenderer renderer)
    {
        pageText = null;
        initPending = true;
        dirty = true;
        rotated = false;
        margin = 4;
        menuOpen = false;
        menuIndex = 1;
        pointerX = 0;
        pointerY = 0;
        this.midlet = midlet;
        this.renderer = renderer;
        setFullScreenMode(true);
    }

    public final void paint(Graphics g)
    {
        if(initPending)
        {
            screenWidth = getWidth();
            screenHeight = getHeight();
            resourcePath = midlet.mainScreen.imageDir;
            // Screens under 320 px tall use the small image set and 320 or taller use the large
            // one, replacing the imageDir value read just above.
            if(screenHeight < 320)
                resourcePath = "/4/1/";
            else
                resourcePath = "/4/2/";
            // Files "a1" and "a2" in the chosen set are read as GIF bytes and decoded into the
            // menu title and its cursor.
            byte title[] = renderer.loadGifResource((new StringBuffer()).append(resourcePath).append("a1").toString());
            menuTitle = Image.createImage(title, 0, title.length);
            byte cursor[] = renderer.loadGifResource((new StringBuffer()).append(resourcePath).append("a2").toString());
            menuCursor = Image.createImage(cursor, 0, cursor.length);
            rightIcon = midlet.mainScreen.returnIcon;
            leftIcon = midlet.mainScreen.sideImage;
            topBar = midlet.mainScreen.topBar;
            bottomBar = midlet.mainScreen.bottomBar;
            background = midlet.mainScreen.pageBackground;
            headerHeight = topBar.getHeight();
            footerHeight = bottomBar.getHeight();
            // The text area is what the two bars leave: a 320 px screen with 30 px bars gives 260.
            bodyHeight = screenHeight - headerHeight - footerHeight;
            // layout reads bodyHeight, footerHeight and the screen size, so it can only run after
            // they are set.
            layout();
            initPending = false;
        }
        // Text is not loaded while the menu shows, so on page "4" the topic file is read only
        // after an entry is chosen.
        if(dirty & !menuOpen)
            renderPage();
        g.setColor(0x339933);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if(menuOpen)
        {
            g.drawImage(midlet.mainScreen.pageBackground, 0, 0, 0);
            g.drawImage(menuTitle, (screenWidth - menuTitle.getWidth()) / 2, (screenHeight - menuTitle.getHeight()) / 2, 0);
            // The cursor sits at the title's right edge. In the large set rows are 26 px apart
            // from 40 px below the title top, so entry 3 is at top + 92; entry 6 gets 58 px more,
            // giving top + 228. The small set uses 18 px rows from 24 px, with 33 px more for
            // entry 6.
            if(resourcePath.compareTo("/4/2/") == 0)
            {
                if(menuIndex != 6)
                    g.drawImage(menuCursor, (screenWidth - menuTitle.getWidth()) / 2 + menuTitle.getWidth() - menuCursor.getWidth(), (screenHeight - menuTitle.getHeight()) / 2 + 40 + (menuIndex - 1) * 26, 0);
                else
                    g.drawImage(menuCursor, (screenWidth - menuTitle.getWidth()) / 2 + menuTitle.getWidth() - menuCursor.getWidth(), (screenHeight - menuTitle.getHeight()) / 2 + 40 + (menuIndex - 1) * 26 + 58, 0);
            } else
            if(menuIndex != 6)
                g.drawImage(menuCursor, (screenWidth - menuTitle.getWidth()) / 2 + menuTitle.getWidth() - menuCursor.getWidth(), (screenHeight - menuTitle.getHeight()) / 2 + 24 + (menuIndex - 1) * 18, 0);
            else
                g.drawImage(menuCursor, (screenWidth - menuTitle.getWidth()) / 2 + menuTitle.getWidth() - menuCursor.getWidth(), (screenHeight - menuTitle.getHeight()) / 2 + 24 + (menuIndex - 1) * 18 + 33, 0);
        } else
        {
            // The whole buffer is cleared before the background so nothing from the previous
            // layout shows through; when rotated, background is the copy layout turned 270
            // degrees.
            Graphics bufferGraphics = buffer.getGraphics();
            bufferGraphics.setColor(0x339933);
            bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
            if(rotated)
            {
                bufferGraphics.drawImage(background, 0, 0, 0);
                headerHeight = midlet.mainScreen.borderWidth;
                // Centres the text block vertically. With viewHeight 200 and 10 lines of 16 px, the
                // offset gains (200 - 160 - 12) / 2 = 14.
                headerHeight = headerHeight + (viewHeight - renderer.linesPerPage * renderer.lineHeight - 12) / 2;
                renderer.setOffset(margin, headerHeight);
            } else
            {
                bufferGraphics.drawImage(background, 0, 0, 0);
                headerHeight = topBar.getHeight();
                headerHeight = headerHeight + (viewHeight - renderer.linesPerPage * renderer.lineHeight - 12) / 2;
                renderer.setOffset(margin + midlet.mainScreen.borderWidth, headerHeight);
            }
            // The scroll bar and renderer both draw into the buffer, so they turn together with
            // the text when it is rotated.
            midlet.mainScreen.scrollBar.setGraphics(bufferGraphics);
            midlet.mainScreen.scrollBar.drawThumb();
            renderer.graphics = bufferGraphics;
            renderer.paint();
            if(rotated)
            {
                int width = buffer.getWidth();
                int height = buffer.getHeight();
                // The screenHeight x screenWidth buffer turns a quarter turn to fill the screen.
                g.drawRegion(buffer, 0, 0, width, height, Sprite.TRANS_ROT90, 0, 0, 0);
            } else
            {
                g.drawImage(buffer, 0, 0, 0);
            }
        }
        // The top bar and preview picture are hidden when the rotated page covers the whole screen.
        if(!rotated || menuOpen)
        {
            g.drawImage(topBar, 0, 0, 0);
            g.drawImage(previewImage, (screenWidth - previewImage.getWidth()) / 2, (topBar.getHeight() - previewImage.getHeight()) / 2, 0);
        }
        // The bottom bar and back icon are always drawn; the right icon sits margin px from the
        // right edge and is centred in the bar, and the left slot shows selectIcon while the menu
        // is open.
        g.drawImage(bottomBar, 0, screenHeight - bottomBar.getHeight(), 0);
        g.drawImage(rightIcon, (screenWidth - rightIcon.getWidth()) - midlet.mainScreen.margin, (screenHeight - bottomBar.getHeight()) + (bottomBar.getHeight() - rightIcon.getHeight()) / 2, 0);
        if(menuOpen)
            g.drawImage(midlet.mainScreen.selectIcon, midlet.mainScreen.margin, (screenHeight - bottomBar.getHeight()) + (bottomBar.getHeight() - midlet.mainScreen.selectIcon.getHeight()) / 2, 0);
        else
            g.drawImage(leftIcon, midlet.mainScreen.margin, (screenHeight - bottomBar.getHeight()) + (bottomBar.getHeight() - leftIcon.getHeight()) / 2, 0);
    }

    protected final void showNotify()
    {
        super.showNotify();
    }

    protected final void keyPressed(int keyCode)
    {
        if(keyCode == KEY_STAR)
        {
            // '*' switches the font via nextFont. The width and height are restored, the text is
            // laid out again, and the reader returns to the old start line.
            int oldStart = renderer.viewStart;
            renderer.nextFont();
            renderer.pageWidth = lineWidth;
            renderer.totalHeight = viewHeight;
            loadCurrentPage();
            renderer.reset();
            // The scroll bar is rebuilt as in renderPage, because the new font changes lineHeight,
            // lineCount and linesPerPage.
            if(rotated)
                midlet.mainScreen.scrollBar.setup(viewHeight, renderer.lineHeight, renderer.lineCount, midlet.mainScreen.borderWidth, 0, renderer.linesPerPage);
            else
                midlet.mainScreen.scrollBar.setup(viewHeight, renderer.lineHeight, renderer.lineCount, topBar.getHeight(), midlet.mainScreen.borderWidth, renderer.linesPerPage);
            moveTo(oldStart);
            midlet.mainScreen.scrollBar.scrollTo(renderer.topLine);
            repaint();
            return;
        }
        // When the page is rotated, left and right scroll instead of up and down, but the menu
        // still uses up and down.
        int action = getGameAction(keyCode);
        switch(action)
        {
        case UP:
            if(menuOpen || !rotated)
                moveUp();
            break;

        case LEFT:
            if(rotated)
                moveDown();
            break;

        case RIGHT:
            if(rotated)
                moveUp();
            break;

        case DOWN:
            if(menuOpen || !rotated)
                moveDown();
            break;

        default:
            // Raw code -5 only opens the chosen topic from the menu, -6 opens it or turns the page,
            // and -7 goes back.
            if(keyCode == -5)
            {
                if(menuOpen)
                    openTopicOrTurn();
            } else
            if(keyCode == -6)
                openTopicOrTurn();
            else
            if(keyCode == -7)
                goBack();
            break;
        }
    }

    protected final void keyRepeated(int keyCode)
    {
        // Held arrows repeat as presses, so scrolling continues; soft keys and '*' act once.
        if(keyCode == -2 || keyCode == -1 || keyCode == -3 || keyCode == -4)
            keyPressed(keyCode);
    }

    /**
     * In the menu the cursor wraps, so moving up from entry 1 lands on entry 6; on a page,
     * renderer and scroll bar are stepped together to keep the thumb matching the text.
     */
    private void moveUp()
    {
        if(menuOpen)
        {
            if(menuIndex > 1)
                menuIndex--;
            else
                menuIndex = 6;
        } else
        {
            renderer.scrollBack();
            midlet.mainScreen.scrollBar.scrollDown();
        }
        repaint();
    }

    /**
     * Moving down from entry 6 wraps to entry 1; on a page, the renderer steps forward and the
     * scroll bar follows.
     */
    private void moveDown()
    {
        if(menuOpen)
        {
            if(menuIndex < 6)
                menuIndex++;
            else
                menuIndex = 1;
        } else
        {
            renderer.scrollForward();
            midlet.mainScreen.scrollBar.scrollUp();
        }
        repaint();
    }

    /**
     * Closing the menu only sets dirty, so the next paint loads the chosen topic. Otherwise
     * rotation is toggled: the current start line is saved, layout swaps the dimensions, the text
     * is re-flowed for the new width, and moveTo brings the reader back near the same place.
     */
    private void openTopicOrTurn()
    {
        if(menuOpen)
        {
            menuOpen = false;
            dirty = true;
            repaint();
        } else
        {
            int index = renderer.viewStart;
            rotated = !rotated;
            layout();
            renderPage();
            moveTo(index);
            midlet.mainScreen.scrollBar.scrollTo(renderer.topLine);
            repaint();
        }
    }

    private void goBack()
    {
        // On a topic of page "4", going back reopens the menu. Otherwise it drops the text and
        // returns to mainScreen.
        if(pageKey.compareTo("4") == 0 && !menuOpen)
        {
            menuOpen = true;
            repaint();
        } else
        {
            menuOpen = false;
            // The page text and renderer text are dropped before mainScreen is shown, so nothing
            // from this page stays loaded.
            pageText = null;
            renderer.text = null;
            renderer.noRender = false;
            midlet.display.setCurrent(midlet.mainScreen);
        }
    }

    /**
     * Rotated, lines run along the screen height. On a 240 x 320 screen with 30 px bars, border 5
     * and margin 4, rotated gives lineWidth 260 + 30 - 4 = 286 and viewHeight 240 - 10 = 230,
     * while upright gives 240 - 10 - 4 = 226 and 260. The buffer's width and height are swapped to
     * match.
     */
    private void layout()
    {
        if(rotated)
        {
            lineWidth = bodyHeight + footerHeight - margin;
            viewHeight = screenWidth - 2 * midlet.mainScreen.borderWidth;
        } else
        {
            lineWidth = (screenWidth - 2 * midlet.mainScreen.borderWidth) - margin;
            viewHeight = bodyHeight;
        }
        renderer.totalHeight = viewHeight;
        renderer.pageWidth = lineWidth;
        buffer = null;
        if(rotated)
        {
            buffer = Image.createImage(screenHeight, screenWidth);
            background = TextRenderer.rotateImage(background, 270);
        } else
        {
            buffer = Image.createImage(screenWidth, screenHeight);
            background = null;
            background = midlet.mainScreen.pageBackground;
        }
    }

    /**
     * Page "4" reads its topic from file "4" plus menuIndex in "/2/", so entry 3 reads "43"; any
     * other page reads the file named by pageKey. The whole file is handed to renderer.
     */
    private int loadCurrentPage()
    {
        pageText = null;
        if(pageKey.compareTo("4") == 0)
            pageText = midlet.resourceReader.readFile("/2/", (new StringBuffer()).append(pageKey).append(Integer.toString(menuIndex)).toString());
        else
            pageText = midlet.resourceReader.readFile("/2/", pageKey);
        renderer.setText(pageText, 0, pageText.length);
        return pageText.length;
    }

    /**
     * noRender and the width and height are set before the text is loaded and reset. The scroll
     * bar then gets a different offset: borderWidth and 0 when rotated, or the top bar height and
     * borderWidth when upright. Clearing dirty stops the next paint from reloading.
     */
    private void renderPage()
    {
        renderer.noRender = true;
        renderer.totalHeight = viewHeight;
        renderer.pageWidth = lineWidth;
        loadCurrentPage();
        renderer.reset();
        if(rotated)
            midlet.mainScreen.scrollBar.setup(viewHeight, renderer.lineHeight, renderer.lineCount, midlet.mainScreen.borderWidth, 0, renderer.linesPerPage);
        else
            midlet.mainScreen.scrollBar.setup(viewHeight, renderer.lineHeight, renderer.lineCount, topBar.getHeight(), midlet.mainScreen.borderWidth, renderer.linesPerPage);
        midlet.mainScreen.scrollBar.scrollTo(renderer.topLine);
        dirty = false;
    }

    /**
     * Only page "4" opens the menu first; dirty makes the next paint reload the text for the new
     * key.
     */
    public final void setPage(String pageKey, Image previewImage)
    {
        dirty = true;
        this.pageKey = pageKey;
        this.previewImage = previewImage;
        if(this.pageKey.compareTo("4") == 0)
            menuOpen = true;
        else
            menuOpen = false;
    }

    /**
     * First scrolls back while the view starts past position, then forward until it reaches it. If
     * a step jumps past, it goes back one, so the view starts at or before position. With starts
     * 0, 50, 100 and 150 and a target of 120, it reaches 150 and returns to 100. Stops early when
     * scrollForward returns false.
     */
    private void moveTo(int position)
    {
        int current;
        for(current = renderer.viewStart; position < current; current = renderer.viewStart)
            renderer.scrollBack();

        do
        {
            current = renderer.viewStart;
            if(position == current)
                break;
            if(position < current)
            {
                renderer.scrollBack();
                break;
            }
        } while(renderer.scrollForward());
    }

    /**
     * Only the press point is stored; pointerReleased compares it with the release to decide
     * whether a tap counts.
     */
    protected final void pointerPressed(int x, int y)
    {
        pointerX = x;
        pointerY = y;
    }

    protected final void pointerReleased(int x, int y)
    {
        int startX = pointerX;
        int startY = pointerY;
        int thirdWidth = screenWidth / 3;
        int twoThirdsWidth = thirdWidth * 2;
        int bottomY = screenHeight - bottomBar.getHeight();
        // A tap counts only if press and release are both on the bottom bar. The right third
        // goes back, the left third opens the topic or turns the page, and the middle does
        // nothing. On a 240 px screen the thirds split at 80 and 160.
        if(y >= bottomY && startY >= bottomY)
            if(startX >= twoThirdsWidth)
            {
                // A press in the right third that is released outside it does nothing and does not
                // fall through to the left-third check.
                if(x >= twoThirdsWidth)
                    goBack();
            } else
            if(startX <= thirdWidth && x <= thirdWidth)
                openTopicOrTurn();
    }

    private Drabetra_2 midlet;
    private TextRenderer renderer;
    private byte pageText[];
    /**
     * True until the first paint has read the screen size and images.
     */
    private boolean initPending;
    /**
     * Set when the text must be reloaded and re-flowed before the next non-menu paint.
     */
    private boolean dirty;
    private boolean rotated;
    private String resourcePath;
    private int margin;
    private int bodyHeight;
    private int headerHeight;
    private int footerHeight;
    /**
     * Width and height of the text area in the current orientation, set by layout and pushed into
     * renderer.
     */
    private int lineWidth;
    private int viewHeight;
    private int screenWidth;
    private int screenHeight;
    private boolean menuOpen;
    /**
     * Selected menu entry, always kept from 1 to 6 by moveUp and moveDown.
     */
    private int menuIndex;
    private String pageKey;
    private Image leftIcon;
    private Image rightIcon;
    private Image previewImage;
    private Image topBar;
    private Image bottomBar;
    private Image background;
    private Image menuTitle;
    private Image menuCursor;
    /**
     * Off-screen page image, screenWidth x screenHeight upright and screenHeight x screenWidth
     * when rotated.
     */
    private Image buffer;
    private int pointerX;
    private int pointerY;
}
