package Drabetra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen page viewer with an upright and a rotated layout, and a six-entry menu that opens
 * for page key "4".
 */
public final class PageCanvas extends Canvas
{

    public PageCanvas(Drabetra_2 midlet, TextRenderer pageView)
    {
        pageData = null;
        initialized = true;
        dirty = true;
        rotated = false;
        margin = 4;
        menuOpen = false;
        menuIndex = 1;
        pointerX = 0;
        pointerY = 0;
        this.midlet = midlet;
        this.pageView = pageView;
        setFullScreenMode(true);
    }

    public final void paint(Graphics g)
    {
        // Runs on the first paint only. The bar heights must be known before layout() uses
        // bodyHeight.
        if(initialized)
        {
            screenWidth = getWidth();
            screenHeight = getHeight();
            resourcePath = midlet.mainScreen.imageDir;
            // Screens under 320 px tall use the /4/1/ images, taller ones /4/2/.
            if(screenHeight < 320)
                resourcePath = "/4/1/";
            else
                resourcePath = "/4/2/";
            byte title[] = pageView.loadGifResource((new StringBuffer()).append(resourcePath).append("a1").toString());
            menuTitle = Image.createImage(title, 0, title.length);
            byte cursor[] = pageView.loadGifResource((new StringBuffer()).append(resourcePath).append("a2").toString());
            menuCursor = Image.createImage(cursor, 0, cursor.length);
            rightIcon = midlet.mainScreen.returnIcon;
            leftIcon = midlet.mainScreen.sideImage;
            topBar = midlet.mainScreen.topBar;
            bottomBar = midlet.mainScreen.bottomBar;
            background = midlet.mainScreen.pageBackground;
            headerHeight = topBar.getHeight();
            footerHeight = bottomBar.getHeight();
            bodyHeight = screenHeight - headerHeight - footerHeight;
            layout();
            initialized = false;
        }
        // The page is reread only when dirty and no menu is shown.
        if(dirty & !menuOpen)
            renderPage();
        g.setColor(0x339933);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if(menuOpen)
        {
            g.drawImage(midlet.mainScreen.pageBackground, 0, 0, 0);
            Graphics g2 = g;
            g2.drawImage(menuTitle, (screenWidth - menuTitle.getWidth()) / 2, (screenHeight - menuTitle.getHeight()) / 2, 0);
            // Cursor rows for the large image set sit 40 px below the title top and 26 px apart,
            // with entry 6 pushed 58 px lower. Entry 3 lands at 40 + 2*26 = 92.
            if(resourcePath.compareTo("/4/2/") == 0)
            {
                if(menuIndex != 6)
                    g2.drawImage(menuCursor, (screenWidth - menuTitle.getWidth()) / 2 + menuTitle.getWidth() - menuCursor.getWidth(), (screenHeight - menuTitle.getHeight()) / 2 + 40 + (menuIndex - 1) * 26, 0);
                else
                    g2.drawImage(menuCursor, (screenWidth - menuTitle.getWidth()) / 2 + menuTitle.getWidth() - menuCursor.getWidth(), (screenHeight - menuTitle.getHeight()) / 2 + 40 + (menuIndex - 1) * 26 + 58, 0);
            } else
            if(menuIndex != 6)
                g2.drawImage(menuCursor, (screenWidth - menuTitle.getWidth()) / 2 + menuTitle.getWidth() - menuCursor.getWidth(), (screenHeight - menuTitle.getHeight()) / 2 + 24 + (menuIndex - 1) * 18, 0);
            else
                g2.drawImage(menuCursor, (screenWidth - menuTitle.getWidth()) / 2 + menuTitle.getWidth() - menuCursor.getWidth(), (screenHeight - menuTitle.getHeight()) / 2 + 24 + (menuIndex - 1) * 18 + 33, 0);
        } else
        {
            Graphics g1 = buffer.getGraphics();
            g1.setColor(0x339933);
            g1.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
            if(rotated)
            {
                g1.drawImage(background, 0, 0, 0);
                headerHeight = midlet.mainScreen.borderWidth;
                // Centres the text block vertically. With viewWidth 200 and 10 lines of 16 px, the
                // offset gains (200 - 160 - 12) / 2 = 14.
                headerHeight = headerHeight + (viewWidth - pageView.linesPerPage * pageView.lineHeight - 12) / 2;
                pageView.setOffset(margin, headerHeight);
            } else
            {
                g1.drawImage(background, 0, 0, 0);
                headerHeight = topBar.getHeight();
                headerHeight = headerHeight + (viewWidth - pageView.linesPerPage * pageView.lineHeight - 12) / 2;
                pageView.setOffset(margin + midlet.mainScreen.borderWidth, headerHeight);
            }
            midlet.mainScreen.scrollBar.setGraphics(g1);
            midlet.mainScreen.scrollBar.drawThumb();
            pageView.graphics = g1;
            pageView.paint();
            if(rotated)
            {
                int width = buffer.getWidth();
                int height = buffer.getHeight();
                // Transform 5 is Sprite.TRANS_ROT90, so the screenHeight x screenWidth buffer
                // turns a quarter turn to fill the screen.
                g.drawRegion(buffer, 0, 0, width, height, 5, 0, 0, 0);
            } else
            {
                g.drawImage(buffer, 0, 0, 0);
            }
        }
        // The top bar and overlay are hidden when the rotated page covers the whole screen.
        if(!rotated || menuOpen)
        {
            g.drawImage(topBar, 0, 0, 0);
            g.drawImage(overlay, (screenWidth - overlay.getWidth()) / 2, (topBar.getHeight() - overlay.getHeight()) / 2, 0);
        }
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
            int oldStart = pageView.viewStart;
            pageView.nextFont();
            pageView.pageWidth = xPos;
            pageView.totalHeight = viewWidth;
            loadCurrentPage();
            pageView.reset();
            if(rotated)
                midlet.mainScreen.scrollBar.setup(viewWidth, pageView.lineHeight, pageView.lineCount, midlet.mainScreen.borderWidth, 0, pageView.linesPerPage);
            else
                midlet.mainScreen.scrollBar.setup(viewWidth, pageView.lineHeight, pageView.lineCount, topBar.getHeight(), midlet.mainScreen.borderWidth, pageView.linesPerPage);
            moveTo(oldStart);
            midlet.mainScreen.scrollBar.scrollTo(pageView.topLine);
            repaint();
            return;
        }
        // Game actions 1/6 are UP/DOWN and 2/5 are LEFT/RIGHT. When the page is rotated, left and
        // right scroll instead, but the menu still uses up and down.
        int game_action = getGameAction(keyCode);
        switch(game_action)
        {
        case 1: // '\001'
            if(menuOpen || !rotated)
                moveUp();
            break;

        case 2: // '\002'
            if(rotated)
                moveDown();
            break;

        case 5: // '\005'
            if(rotated)
                moveUp();
            break;

        case 6: // '\006'
            if(menuOpen || !rotated)
                moveDown();
            break;

        default:
            // Raw code -5 only closes an open menu, -6 goes back and -7 selects.
            if(keyCode == -5)
            {
                if(menuOpen)
                    goBack();
            } else
            if(keyCode == -6)
                goBack();
            else
            if(keyCode == -7)
                select();
            break;
        }
    }

    protected final void keyRepeated(int keyCode)
    {
        // Held arrows repeat as presses, so scrolling continues; soft keys and '*' act once.
        if(keyCode == -2 || keyCode == -1 || keyCode == -3 || keyCode == -4)
            keyPressed(keyCode);
    }

    private void moveUp()
    {
        if(menuOpen)
        {
            // Menu selection wraps between entries 1 and 6.
            if(menuIndex > 1)
                menuIndex--;
            else
                menuIndex = 6;
        } else
        {
            pageView.scrollBack();
            midlet.mainScreen.scrollBar.scrollDown();
        }
        repaint();
    }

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
            pageView.scrollForward();
            midlet.mainScreen.scrollBar.scrollUp();
        }
        repaint();
    }

    private void goBack()
    {
        if(menuOpen)
        {
            menuOpen = false;
            dirty = true;
            repaint();
        } else
        {
            // The start line is saved before the turn because layout and renderPage reflow the
            // text. moveTo then brings the reader back to it.
            int index = pageView.viewStart;
            rotated = !rotated;
            layout();
            renderPage();
            moveTo(index);
            midlet.mainScreen.scrollBar.scrollTo(pageView.topLine);
            repaint();
        }
    }

    private void select()
    {
        // On page "4" the first select opens the menu. Any other select drops the text and returns
        // to mainScreen.
        if(pageKey.compareTo("4") == 0 && !menuOpen)
        {
            menuOpen = true;
            repaint();
        } else
        {
            menuOpen = false;
            pageData = null;
            pageView.text = null;
            pageView.noRender = false;
            midlet.display.setCurrent(midlet.mainScreen);
        }
    }

    private void layout()
    {
        if(rotated)
        {
            // In rotated mode the line width spans body plus footer height, and the visible height
            // is the screen width less both side margins.
            xPos = bodyHeight + footerHeight - margin;
            viewWidth = screenWidth - 2 * midlet.mainScreen.borderWidth;
        } else
        {
            xPos = (screenWidth - 2 * midlet.mainScreen.borderWidth) - margin;
            viewWidth = bodyHeight;
        }
        pageView.totalHeight = viewWidth;
        pageView.pageWidth = xPos;
        buffer = null;
        if(rotated)
        {
            // The buffer is allocated with swapped dimensions so it fits the screen after the
            // ROT90 draw.
            buffer = Image.createImage(screenHeight, screenWidth);
            background = TextRenderer.rotateImage(background, 270);
        } else
        {
            buffer = Image.createImage(screenWidth, screenHeight);
            background = null;
            background = midlet.mainScreen.pageBackground;
        }
    }

    private int loadCurrentPage()
    {
        pageData = null;
        // Menu pages are read as "4" plus the entry number, so entry 3 reads "43".
        if(pageKey.compareTo("4") == 0)
            pageData = midlet.resourceReader.readFile("/2/", (new StringBuffer()).append(pageKey).append(Integer.toString(menuIndex)).toString());
        else
            pageData = midlet.resourceReader.readFile("/2/", pageKey);
        pageView.setText(pageData, 0, pageData.length);
        return pageData.length;
    }

    private void renderPage()
    {
        pageView.noRender = true;
        // Height and width are set before the text is loaded and reset, so line counts match the
        // current orientation.
        pageView.totalHeight = viewWidth;
        pageView.pageWidth = xPos;
        loadCurrentPage();
        pageView.reset();
        if(rotated)
            midlet.mainScreen.scrollBar.setup(viewWidth, pageView.lineHeight, pageView.lineCount, midlet.mainScreen.borderWidth, 0, pageView.linesPerPage);
        else
            midlet.mainScreen.scrollBar.setup(viewWidth, pageView.lineHeight, pageView.lineCount, topBar.getHeight(), midlet.mainScreen.borderWidth, pageView.linesPerPage);
        midlet.mainScreen.scrollBar.scrollTo(pageView.topLine);
        dirty = false;
    }

    public final void setPage(String pageKey, Image overlay)
    {
        dirty = true;
        this.pageKey = pageKey;
        this.overlay = overlay;
        // Key "4" opens straight into the menu.
        if(this.pageKey.compareTo("4") == 0)
            menuOpen = true;
        else
            menuOpen = false;
    }

    private void moveTo(int position)
    {
        int current;
        // First backs up while past the target. Then it steps forward until it reaches the target,
        // passes it (one step back), or the text ends.
        for(current = pageView.viewStart; position < current; current = pageView.viewStart)
            pageView.scrollBack();

        do
        {
            current = pageView.viewStart;
            if(position == current)
                break;
            if(position < current)
            {
                pageView.scrollBack();
                break;
            }
        } while(pageView.scrollForward());
    }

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
        // selects, the left third goes back, and the middle does nothing. On a 240 px screen the
        // thirds split at 80 and 160.
        if(y >= bottomY && startY >= bottomY)
            if(startX >= twoThirdsWidth)
            {
                if(x >= twoThirdsWidth)
                    select();
            } else
            if(startX <= thirdWidth && x <= thirdWidth)
                goBack();
    }

    private Drabetra_2 midlet;
    private TextRenderer pageView;
    private byte pageData[];
    private boolean initialized;
    private boolean dirty;
    private boolean rotated;
    private String resourcePath;
    private int margin;
    private int bodyHeight;
    private int headerHeight;
    private int footerHeight;
    private int xPos;
    private int viewWidth;
    private int screenWidth;
    private int screenHeight;
    private boolean menuOpen;
    private int menuIndex;
    private String pageKey;
    private Image leftIcon;
    private Image rightIcon;
    private Image overlay;
    private Image topBar;
    private Image bottomBar;
    private Image background;
    private Image menuTitle;
    private Image menuCursor;
    private Image buffer;
    private int pointerX;
    private int pointerY;
}
