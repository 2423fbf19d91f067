/*
 * Shows one book's menu as a list of byte-encoded entry texts between the top and bottom bar
 * images borrowed from mainScreen. The first paint loads the table and lays out the list.
 * renderRows pre-renders the unselected visible rows into images, and drawMenu draws them and
 * re-renders the cursor row in selectedColor, starting a timer scroll when that entry is too wide.
 * Keys and bottom-bar taps move the cursor, descend through select, which pushes a history triple,
 * or climb back through goBack. The flags needsLayout, needsBlit and needsRepaint choose which
 * paint stages run on the next repaint.
 */
package Drabetra;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full screen menu of book entries read by TableLoader from "/3/". Choosing an entry opens either
 * a submenu or a record on readerScreen.
 */
public final class MenuCanvas extends Canvas {

    Drabetra_2 midlet;
    private TextRenderer renderer;
    private TableLoader bookReader;
    boolean firstPaint = true;
    private int screenWidth;
    private int screenHeight;
    int sourceKind;
    Image titleImage;
    /**
     * Entry texts of the current page, one byte array per entry, in the same order as rowTargets.
     */
    private byte[][] rows = null;
    private short[] rowTargets = null;
    short currentTarget;
    /**
     * Index of the newest history triple. select raises it before writing, and goBack reads and
     * then lowers it, so going below 0 means leaving the menu.
     */
    short historyDepth;
    /**
     * Three shorts per level, so the 300 slots hold 100 levels, indexed by historyDepth times 3.
     */
    private short[] history;
    /**
     * 1-based index into rows of the highlighted entry. selectedRow is its 1-based screen row and
     * firstRow the 1-based index of the top visible entry, so selectedRow equals cursor - firstRow
     * + 1.
     */
    private short cursor = 1;
    short itemWidth = 100;
    private short marginX = 10;
    private short baseY = 10;
    private short lineHeight = 35;
    private short visibleRows = 4;
    private short totalRows;
    private short selectedRow = 1;
    private short firstRow = 1;
    private int backgroundColor;
    private int plainColor;
    private int selectedColor;
    private boolean needsLayout = true;
    boolean needsRefresh = false;
    /**
     * Cached images of the visible window, indexed by row - firstRow + 1. They stay valid until
     * the window shifts, which is why moves that scroll set needsLayout.
     */
    private Image[] rowImages;
    private Image currentImage;
    private boolean needsRepaint = true;
    private boolean needsBlit = true;
    private short listX;
    private short listY;
    private short listWidth;
    private short listHeight;
    boolean redrawSelection = false;
    private Timer scrollTimer;
    private AnimationTask2 scrollTask;
    private short scrollPeriod = 200;
    short scrollPause = 1800;
    String bookId = "1";
    private Image topImage;
    private Image bottomImage;
    private Image leftImage;
    private Image rightImage;
    private int pressX = 0;
    private int pressY = 0;

    public MenuCanvas(Drabetra_2 app, TextRenderer tr) {
        midlet = app;
        renderer = tr;
        setFullScreenMode(true);
        bookReader = new TableLoader();
        history = new short[300];
    }

    /**
     * Row texts come from getEntries. The targets are read from targetTable after the page
     * header, skipping leading 224 values and stopping at the first 200.
     */
    private void loadPage(int pageIdx) {
        rows = null;
        rowTargets = null;
        rows = bookReader.getEntries(pageIdx);
        short[] tmp = new short[500];
        int listIdx;
        if (pageIdx == 0) {
            // Page 0 starts right after the header. Page n starts at the offset held in
            // targetTable[n - 1] plus the header.
            listIdx = bookReader.headerSize;
        } else {
            listIdx = bookReader.targetTable[pageIdx - 1] + bookReader.headerSize;
        }
        // For example, the values 224, 224, 12, 40, 200 give the rowTargets {12, 40}.
        while (bookReader.targetTable[listIdx] == (short) 224) {
            listIdx++;
        }
        // listCount is the last filled index. If it stays at -1, rowTargets is an empty array.
        int listCount = -1;
        while (listIdx < bookReader.targetTable.length) {
            if (bookReader.targetTable[listIdx] != (short) 200) {
                listCount++;
                tmp[listCount] = bookReader.targetTable[listIdx];
                listIdx++;
            } else {
                break;
            }
        }
        short[] targets = new short[listCount + 1];
        for (int j = 0; j <= listCount; j++) {
            targets[j] = tmp[j];
        }
        this.rowTargets = targets;
    }

    public final void paint(Graphics g) {
        // Layout is done on first paint, because it needs the canvas size and the mainScreen bar
        // images.
        if (this.firstPaint) {
            this.rightImage = this.midlet.mainScreen.returnIcon;
            this.leftImage = this.midlet.mainScreen.selectIcon;
            this.topImage = this.midlet.mainScreen.topBar;
            this.bottomImage = this.midlet.mainScreen.bottomBar;
            int topHeight = this.topImage.getHeight();
            int bottomHeight = this.bottomImage.getHeight();
            this.renderer.lineHeight = (byte) this.lineHeight;
            this.bookReader.load("/3/", this.bookId);
            this.loadPage(0);
            this.screenWidth = (short) getWidth();
            this.screenHeight = (short) getHeight();
            this.itemWidth = (short) (this.screenWidth - 5);
            this.listX = 0;
            this.listY = (short) topHeight;
            this.listWidth = (short) this.screenWidth;
            this.listHeight = (short) (this.screenHeight - bottomHeight - this.listY);
            // visibleRows is the number of whole lines that fit, capped at the entry count. For
            // example, a listHeight of 250 with lineHeight 35 gives 7 rows, 245 pixels high, and
            // topY = listY + (250 - 245) / 2 = listY + 2, which centres the rows vertically.
            this.setVisibleRows((short) (this.listHeight / this.lineHeight));
            int itemsHeight = this.visibleRows * this.lineHeight;
            short topY = (short) (this.listY + (this.listHeight - itemsHeight) / 2);
            this.marginX = 5;
            this.baseY = topY;
            this.itemWidth = (short) (this.screenWidth - 10);
            this.renderer.pageWidth = this.screenWidth - 10;
            // The renderer is left ready for one-line, full-width rendering, which every row
            // render below expects.
            this.renderer.setLinesPerPage((byte) 1);
            this.renderer.noRender = false;
            this.scrollTimer = null;
            this.scrollTimer = new Timer();
            this.firstRow = this.selectedRow = this.cursor = 1;
            this.selectedColor = 15958259;
            this.backgroundColor = 16300280;
            this.plainColor = 16300280;
            this.firstPaint = false;
            g.setColor(this.backgroundColor);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.needsLayout = true;
            this.needsRepaint = true;
            this.needsBlit = true;
        } else if (this.needsRefresh) {
            g.setColor(this.backgroundColor);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.needsLayout = true;
            if (this.totalRows > this.visibleRows) {
                this.midlet.mainScreen.scrollBar.setup(this.listHeight, this.lineHeight, this.totalRows + this.visibleRows - 2, this.listY, 0, this.visibleRows);
            } else {
                this.midlet.mainScreen.scrollBar.setup(this.listHeight, this.lineHeight, this.totalRows, this.listY, 0, this.visibleRows);
            }
            this.needsRepaint = true;
            this.needsBlit = true;
            this.needsRefresh = false;
        }
        if (this.needsLayout) {
            this.renderRows();
        }
        if (this.needsBlit) {
            g.drawImage(this.topImage, 0, 0, 0);
            // The title is centred on the top bar. The right icon sits a margin in from the right
            // edge and the left icon a margin in from the left, and both are centred vertically on
            // the bottom bar.
            g.drawImage(this.titleImage, (this.screenWidth - this.titleImage.getWidth()) / 2, (this.topImage.getHeight() - this.titleImage.getHeight()) / 2, 0);
            g.drawImage(this.bottomImage, 0, this.screenHeight - this.bottomImage.getHeight(), 0);
            g.drawImage(this.rightImage, this.screenWidth - this.rightImage.getWidth() - this.midlet.mainScreen.margin, this.screenHeight - this.bottomImage.getHeight() + (this.bottomImage.getHeight() - this.rightImage.getHeight()) / 2, 0);
            g.drawImage(this.leftImage, this.midlet.mainScreen.margin, this.screenHeight - this.bottomImage.getHeight() + (this.bottomImage.getHeight() - this.leftImage.getHeight()) / 2, 0);
            this.needsBlit = !this.needsBlit;
        }
        if (this.needsRepaint) {
            this.drawMenu(g);
            this.needsRepaint = !this.needsRepaint;
        }
        // Redraws only the selected row, from the window held by scrollTask, and leaves the other
        // rows as they are.
        if (this.redrawSelection) {
            this.redrawSelection = false;
            this.applyStyle(this.itemWidth, this.lineHeight, this.selectedColor);
            this.renderer.setText(this.scrollTask.text, this.scrollTask.start, this.scrollTask.length);
            this.renderer.renderToBuffer();
            g.drawImage(this.renderer.buffer, this.marginX, this.lineHeight * (this.selectedRow - 1) + this.baseY, 0);
            this.redrawSelection = false;
        }
    }

    private void renderRows() {
        int idx;
        int i;
        this.totalRows = (short) this.rows.length;
        // When the list is longer than the window, the scroll bar gets totalRows + visibleRows - 2
        // as its total.
        if (this.totalRows > this.visibleRows) {
            this.midlet.mainScreen.scrollBar.setup(this.listHeight, this.lineHeight, this.totalRows + this.visibleRows - 2, this.listY, 0, this.visibleRows);
        } else {
            this.midlet.mainScreen.scrollBar.setup(this.listHeight, this.lineHeight, this.totalRows, this.listY, 0, this.visibleRows);
        }
        this.rowImages = null;
        this.rowImages = new Image[this.visibleRows];
        idx = 0;
        // Any running entry scroll is stopped, because drawMenu decides again whether the new
        // cursor row needs one.
        this.scrollTimer.cancel();
        // This clamps the window so it never runs past the last entry. For example, with 10
        // entries, 4 visible rows and firstRow 9, firstRow becomes 7.
        if ((this.visibleRows + this.firstRow) > this.totalRows) {
            this.firstRow = (short) (this.totalRows - this.visibleRows + 1);
            if (this.selectedRow > this.visibleRows) {
                this.selectedRow = this.visibleRows;
            }
        }
        this.renderer.noRender = false;
        i = this.firstRow - 1;
        while (i < ((this.firstRow - 1) + this.visibleRows)) {
            // Each row is cut to the bytes that fit in itemWidth, so the cached images never wrap.
            short len = this.fitLength(this.rows[i], 0, this.rows[i].length, this.itemWidth);
            byte[] tmp = new byte[len];
            System.arraycopy(this.rows[i], 0, tmp, 0, len);
            // The shared renderer's width, line height and colour are set again before each
            // render, because drawMenu and paint leave it set to selectedColor.
            this.applyStyle(this.itemWidth, this.lineHeight, this.plainColor);
            this.renderer.setText(tmp, 0, tmp.length);
            this.renderer.renderToBuffer();
            this.rowImages[idx] = this.renderer.buffer;
            idx++;
            i++;
        }
        this.needsLayout = false;
    }

    private void drawMenu(Graphics g) {
        byte[] tmp = null;
        g.setColor(this.backgroundColor);
        g.fillRect(0, this.listY, this.listWidth, this.listHeight);
        g.setColor(0);
        g.drawRoundRect(1, this.listY + 1, this.listWidth - 4, this.listHeight - 4, 2, 2);
        // A java.util.Timer cannot take new tasks once cancelled, so the scroll start below always
        // makes a new Timer.
        this.scrollTimer.cancel();
        for (int row = this.firstRow - 1; row < this.rows.length && row < this.visibleRows + (this.firstRow - 1); row++) {
            // Only the cursor row is rendered fresh, in selectedColor. The other rows reuse the
            // cached plain images.
            if (row == (this.cursor - 1)) {
                short len = this.fitLength(this.rows[row], 0, this.rows[row].length, this.itemWidth);
                // A selected entry wider than the row scrolls. It starts after 1 s and then steps
                // every scrollPeriod ms.
                if (len != this.rows[row].length) {
                    // the selected row does not fit, so scroll it with a timer
                    tmp = new byte[len];
                    System.arraycopy(this.rows[row], 0, tmp, 0, len);
                    this.scrollTimer = new Timer();
                    this.scrollTask = new AnimationTask2(this);
                    this.scrollTask.text = this.rows[row];
                    this.scrollTask.start = 0;
                    this.scrollTask.length = len;
                    this.scrollTimer.schedule(this.scrollTask, 1000, this.scrollPeriod);
                } else {
                    tmp = new byte[len];
                    System.arraycopy(this.rows[row], 0, tmp, 0, len);
                }
                this.applyStyle(this.itemWidth, this.lineHeight, this.selectedColor);
                this.renderer.setText(tmp, 0, tmp.length);
                this.renderer.renderToBuffer();
                this.currentImage = this.renderer.buffer;
            } else {
                this.currentImage = this.rowImages[row - this.firstRow + 1];
            }
            g.drawImage(this.currentImage, this.marginX, this.lineHeight * (row - (this.firstRow - 1)) + this.baseY, 0);
        }
        if (this.totalRows != 0) {
            // The scroll bar follows the 0-based cursor index, but only when there are entries to
            // point at.
            this.midlet.mainScreen.scrollBar.scrollTo(this.cursor - 1);
        }
        this.midlet.mainScreen.scrollBar.setGraphics(g);
        this.midlet.mainScreen.scrollBar.drawThumb();
    }

    private void setVisibleRows(short n) {
        // The cap keeps visibleRows from exceeding the entry count, so renderRows and drawMenu
        // never index past the end of rows.
        if (n > this.rows.length) {
            this.visibleRows = (short) this.rows.length;
        } else {
            this.visibleRows = n;
        }
    }

    private void select() {
        // The entry scroll is stopped first, so its task does not repaint the old page's text over
        // the new one.
        if (this.scrollTask != null) {
            this.scrollTask.cancel();
        }
        this.scrollTask = null;
        if (this.scrollTimer != null) {
            this.scrollTimer.cancel();
        }
        // targets above 1000 open a record instead of a submenu
        if (this.rowTargets[this.cursor - 1] > 1000) {
            this.midlet.mainScreen.readerScreen.showRecord(this.sourceKind, null);
            // currentRecord gets the target minus 1000, e.g. 1007 gives 7.
            this.midlet.currentRecord = this.rowTargets[this.cursor - 1] - 1000;
            this.midlet.display.setCurrent(this.midlet.mainScreen.readerScreen);
            return;
        }
        // each history entry holds target, cursor and first visible row
        this.historyDepth++;
        this.history[this.historyDepth * 3] = this.currentTarget;
        this.history[this.historyDepth * 3 + 1] = this.cursor;
        this.history[this.historyDepth * 3 + 2] = this.firstRow;
        this.currentTarget = this.rowTargets[this.cursor - 1];
        this.loadPage(this.currentTarget);
        this.needsLayout = true;
        this.firstRow = this.selectedRow = this.cursor = 1;
        // visibleRows is worked out again because the new page can have fewer entries than the one
        // just left.
        this.setVisibleRows((short) (this.listHeight / this.lineHeight));
        this.needsRepaint = true;
        this.repaint();
    }

    private void goBack() {
        // Below the bottom of the history, the menu releases its rows, timers and row images and
        // returns to mainScreen.
        if (this.historyDepth < 0) {
            this.rows = null;
            this.rowTargets = null;
            if (this.scrollTask != null) {
                this.scrollTask.cancel();
            }
            this.scrollTask = null;
            if (this.scrollTimer != null) {
                this.scrollTimer.cancel();
            }
            this.scrollTimer = null;
            this.rowImages = null;
            this.midlet.display.setCurrent(this.midlet.mainScreen);
            return;
        }
        this.currentTarget = this.history[this.historyDepth * 3];
        this.cursor = this.history[this.historyDepth * 3 + 1];
        this.firstRow = this.history[this.historyDepth * 3 + 2];
        // For example, a saved cursor of 6 and firstRow of 4 put the highlight on screen row 3.
        this.selectedRow = (short) (this.cursor - this.firstRow + 1);
        this.historyDepth--;
        this.loadPage(this.currentTarget);
        this.needsLayout = true;
        this.setVisibleRows((short) (this.listHeight / this.lineHeight));
        this.needsRepaint = true;
        this.repaint();
    }

    protected final void keyPressed(int key) {
        // Key codes -5 and -6 both select and -7 goes back. Any other key is mapped through
        // getGameAction.
        if (key == -5) {
            this.select();
            return;
        } else if (key == -6) {
            this.select();
            return;
        } else if (key == -7) {
            this.goBack();
            return;
        }
        switch (this.getGameAction(key)) {
        // At the top row UP scrolls, and on the first entry it wraps to the last.
        case UP:
            this.needsRepaint = true;
            // If the cursor is at the top of the window, a move up scrolls it. From the first
            // entry the cursor wraps to the last. For example, 10 entries with 4 visible rows give
            // cursor 10, firstRow 7 and selectedRow 4.
            if (this.cursor == this.firstRow) {
                if (this.cursor != 1) {
                    this.cursor--;
                    this.firstRow--;
                } else {
                    this.cursor = (short) this.totalRows;
                    this.firstRow = (short) (this.totalRows - this.visibleRows + 1);
                    this.selectedRow = this.visibleRows;
                }
                this.needsLayout = true;
            } else {
                this.cursor--;
                this.selectedRow--;
            }
            this.repaint();
            break;
        // At the bottom row DOWN scrolls, and on the last entry it wraps to the first.
        case DOWN:
            this.needsRepaint = true;
            // Only when the window shifts is needsLayout set, so plain moves inside the window
            // reuse the cached row images.
            if (this.selectedRow >= this.visibleRows) {
                if (this.cursor != this.totalRows) {
                    this.cursor++;
                    this.firstRow++;
                } else {
                    this.cursor = 1;
                    this.firstRow = 1;
                    this.selectedRow = 1;
                }
                this.needsLayout = true;
            } else {
                this.cursor++;
                this.selectedRow++;
            }
            this.repaint();
            break;
        case FIRE:
            this.select();
            break;
        }
    }

    private void applyStyle(short w, short h, int c) {
        // Line height is stored as a byte, so heights above 127 would not survive the cast.
        this.renderer.pageWidth = w;
        this.renderer.lineHeight = (byte) h;
        this.renderer.backgroundColor = c;
        this.renderer.setLinesPerPage((byte) 1);
    }

    /**
     * A held arrow repeats the press action; select and the soft keys act once.
     */
    protected final void keyRepeated(int key) {
        if (key == -2 || key == -1 || key == -3 || key == -4) {
            this.keyPressed(key);
        }
    }

    private short measureWidth(byte[] text, int start, int end) {
        int total = 0;
        for (int i = start; i < end; i++) {
            // Java bytes are signed, so they are turned into codes 0..255 first. For example, -56
            // becomes 200.
            int code = (text[i] >= 0) ? text[i] : (256 + text[i]);
            total += this.renderer.glyphWidth(code);
        }
        return (short) total;
    }

    /**
     * If the whole range fits, end is returned unchanged. Otherwise it grows a prefix one byte at
     * a time and returns the last index that still fits. For example, with 5 bytes of width 10 and
     * maxWidth 25, widths 10 and 20 fit and 30 does not, so it returns 2. Because the result is an
     * end index, callers use it as a length only when start is 0.
     */
    short fitLength(byte[] text, int start, int end, int maxWidth) {
        int len = end;
        if (this.measureWidth(text, start, len) > maxWidth) {
            int i = start + 1;
            while (i < len && this.measureWidth(text, start, i) <= maxWidth) {
                i++;
            }
            len = i - 1;
        }
        return (short) len;
    }

    protected final void showNotify() {
        super.showNotify();
        // The renderer offset is reset each time the menu is shown, because the rows are drawn
        // into the renderer buffer from its origin.
        this.renderer.setOffset(0, 0);
    }

    protected final void pointerPressed(int x, int y) {
        this.pressX = x;
        this.pressY = y;
    }

    protected final void pointerReleased(int x, int y) {
        int startX = this.pressX;
        int startY = this.pressY;
        // For example, a 240-pixel-wide screen gives a third of 80 and two-thirds of 160.
        int third = this.screenWidth / 3;
        int twoThirds = third << 1;
        int barTop = this.screenHeight - this.bottomImage.getHeight();
        // taps that start and end on the bottom bar act as the soft keys
        if ((y >= barTop) && (startY >= barTop)) {
            // A press in the right third goes back only if it is also released there. A press
            // there released elsewhere does nothing, and a tap in the middle third is ignored.
            if (startX >= twoThirds) {
                if (x >= twoThirds) {
                    this.goBack();
                }
                return;
            }
            if ((startX <= third) && (x <= third)) {
                this.select();
            }
        }
    }
}
