package Drabetra;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

/**
 * Timer task that searches the records of every ticked book for the typed text, collects the
 * matches in owner.items, then shows a popup with the count.
 */
public final class PageLoadTask extends TimerTask {

    private final AnimatedView owner;
    boolean running;
    private byte[] record;
    private short itemsPerPage;
    private int matchIndex;
    private String bookPath;

    public final void run() {
        // Scroll and blink timers are stopped first, so they do not fire while the records are
        // searched.
        if (this.owner.scrollTimer != null) {
            this.owner.scrollTimer.cancel();
        }
        if (this.owner.blinkTimer != null) {
            this.owner.blinkTimer.cancel();
        }
        this.owner.blinkTimer = null;

        // Setting running to false ends the record loop after the current record.
        this.running = true;

        // Only the typed bytes are copied, so the pattern length equals typedLength.
        byte[] searchText = new byte[this.owner.typedLength];
        System.arraycopy(this.owner.inputBuffer, 0, searchText, 0, this.owner.typedLength);
        this.owner.searchPattern = searchText;
        this.owner.app.matcher.setPattern(searchText);
        this.owner.searchRecord = this.owner.app.firstRecord;
        // Integer division, e.g. a list height of 200 and a row height of 35 give 5 items per
        // page.
        this.itemsPerPage = (short) (this.owner.listHeight / this.owner.rowHeight);
        for (int book = 0; book < this.owner.app.bookRecords.length; book++) {
            if (!this.owner.app.mainScreen.bookChooser.selected[book]) {
                continue;
            }
            this.owner.app.lastRecord = this.owner.app.bookRecords[book][0];
            this.owner.app.firstRecord = this.owner.app.bookRecords[book][1];
            this.owner.searchRecord = this.owner.app.firstRecord;
            if (book == 0) {
                this.bookPath = "/1/1/";
            } else if (book == 1) {
                this.bookPath = "/1/2/";
            } else if (book == 2) {
                this.bookPath = "/1/3/";
            }
            // Record numbers run from firstRecord to lastRecord inclusive, and readRecord gets them
            // rebased to start at 1. For the first book that is 5..556, read as records 1..552.
            while (this.owner.searchRecord <= this.owner.app.lastRecord && this.running) {
                this.record = this.owner.app.resourceReader.readRecord(this.bookPath, this.owner.searchRecord - this.owner.app.firstRecord + 1);
                this.owner.app.matcher.setText(this.record, 0, this.record.length);
                this.owner.app.matcher.reset();
                // Only the first match in each record is kept.
                this.matchIndex = this.owner.app.matcher.find();
                if (this.matchIndex != -1) {
                    // each match is stored as book, record number and offset
                    this.owner.items.addElement(new Integer(book));
                    this.owner.items.addElement(new Integer(this.owner.searchRecord));
                    this.owner.items.addElement(new Integer(this.matchIndex));
                    // visibleCount is the smaller of one page and the number of matches so far.
                    short visible = this.itemsPerPage;
                    short candidateCount = (short) (this.owner.items.size() / 3);
                    if (visible > candidateCount) {
                        this.owner.visibleCount = candidateCount;
                    } else {
                        this.owner.visibleCount = visible;
                    }
                    // Row images are rebuilt only while the matches still fit on one page. After
                    // that, only the count and the scroll bar are refreshed.
                    if (this.owner.itemCount <= this.itemsPerPage) {
                        this.owner.app.mainScreen.scrollBar.setup(this.owner.listHeight, this.owner.rowHeight, this.owner.itemCount, this.owner.listY, 0, this.owner.visibleCount);
                        this.owner.buildRowImages();
                        this.owner.redrawItems = true;
                        this.owner.repaint();
                        this.owner.serviceRepaints();
                    } else {
                        this.owner.itemCount = (short) (this.owner.items.size() / 3);
                        this.owner.app.mainScreen.scrollBar.setup(this.owner.listHeight, this.owner.rowHeight, this.owner.itemCount, this.owner.listY, 0, this.owner.visibleCount);
                        this.owner.redrawItems = true;
                        this.owner.repaint();
                        this.owner.serviceRepaints();
                    }
                }
                this.owner.searchRecord++;
            }
        }
        // items holds three entries per match, so dividing by 3 gives the match count.
        this.owner.itemCount = (short) (this.owner.items.size() / 3);
        this.owner.app.mainScreen.scrollBar.setup(this.owner.listHeight, this.owner.rowHeight, this.owner.itemCount, this.owner.listY, 0, this.owner.visibleCount);
        this.owner.popupGrowing = true;
        this.owner.showingPopup = true;
        this.owner.redrawCursor = false;
        // The popup size and image differ for the found and not found cases.
        if (this.owner.itemCount > 0) {
            this.owner.currentPopupHeight = 0;
            this.owner.popupWidth = 0;
            this.owner.popupHeight = 60;
            this.owner.popupHeightStep = 10;
            this.owner.popupWidthStep = 19;
            byte[] countDigits = AnimatedView.encodeDigits(this.owner.itemCount);
            this.owner.renderer.noRender = false;
            this.owner.renderer.setText(countDigits, 0, countDigits.length);
            this.owner.renderer.pageWidth = 40;
            this.owner.renderer.backgroundColor = this.owner.accentColor;
            this.owner.renderer.renderToBuffer();
            this.owner.countImage = this.owner.renderer.buffer;
            try {
                // The popup image is loaded once and reused. A load failure is only printed, and
                // popupImage stays null.
                if (this.owner.popupImage == null) {
                    byte[] imageBytes = this.owner.loadResource("yf");
                    this.owner.popupImage = Image.createImage(imageBytes, 0, imageBytes.length);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            this.owner.currentPopupHeight = 0;
            this.owner.popupWidth = 0;
            this.owner.popupHeight = 30;
            this.owner.popupHeightStep = 5;
            this.owner.popupWidthStep = 16;
            try {
                if (this.owner.popupImage == null) {
                    this.owner.prevKeyChars = this.owner.loadResource("nyf");
                    // prevKeyChars is used as a temporary buffer here and cleared again right
                    // after.
                    this.owner.popupImage = Image.createImage(this.owner.prevKeyChars, 0, this.owner.prevKeyChars.length);
                    this.owner.prevKeyChars = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (this.owner.popupTimer == null) {
            this.owner.popupTimer = new Timer();
        }
        // The popup closes after 3 seconds, and it starts growing after 200 ms.
        this.owner.popupTimer.schedule(new RepaintTask(this.owner), 3000L);
        this.owner.repaint();
        this.owner.mainTimer.schedule(new AnimationTask(this.owner), 200L);
    }

    public PageLoadTask(AnimatedView owner) {
        this.owner = owner;
        this.record = null;
        this.running = true;
    }
}
