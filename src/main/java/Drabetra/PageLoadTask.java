package Drabetra;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

/**
 * Timer task that searches the records of every enabled level for the typed text, collects the
 * matches in owner.items, then shows a popup with the count.
 */
public final class PageLoadTask extends TimerTask {

    private final AnimatedView owner;
    boolean running;
    private byte[] pageData;
    private short itemsPerPage;
    private int matchIndex;
    private String pagePath;

    public final void run() {
        // Playback and clock timers are stopped first, so they do not fire while the records are
        // searched.
        if (this.owner.playbackTimer != null) {
            this.owner.playbackTimer.cancel();
        }
        if (this.owner.clockTimer != null) {
            this.owner.clockTimer.cancel();
        }
        this.owner.clockTimer = null;

        // Setting running to false ends the record loop after the current record.
        this.running = true;

        // Only the typed bytes are copied, so the pattern length equals typedLength.
        byte[] searchText = new byte[this.owner.typedLength];
        System.arraycopy(this.owner.inputBuffer, 0, searchText, 0, this.owner.typedLength);
        this.owner.cachedData = searchText;
        this.owner.app.matcher.setPattern(searchText);
        this.owner.spareCount = this.owner.app.firstRecord;
        // Integer division, e.g. a list height of 200 and a row height of 35 give 5 items per
        // page.
        this.itemsPerPage = (short) (this.owner.listHeight / this.owner.rowHeight);
        for (int levelIdx = 0; levelIdx < this.owner.app.bookRecords.length; levelIdx++) {
            if (!this.owner.app.mainScreen.bookChooser.selected[levelIdx]) {
                continue;
            }
            this.owner.app.lastRecord = this.owner.app.bookRecords[levelIdx][0];
            this.owner.app.firstRecord = this.owner.app.bookRecords[levelIdx][1];
            this.owner.spareCount = this.owner.app.firstRecord;
            if (levelIdx == 0) {
                this.pagePath = "/1/1/";
            } else if (levelIdx == 1) {
                this.pagePath = "/1/2/";
            } else if (levelIdx == 2) {
                this.pagePath = "/1/3/";
            }
            // Record numbers run from firstRecord to lastRecord inclusive, and readRecord gets them
            // rebased to start at 1. For the first level that is 5..556, read as records 1..552.
            while (this.owner.spareCount <= this.owner.app.lastRecord && this.running) {
                this.pageData = this.owner.app.resourceReader.readRecord(this.pagePath, this.owner.spareCount - this.owner.app.firstRecord + 1);
                this.owner.app.matcher.setText(this.pageData, 0, this.pageData.length);
                this.owner.app.matcher.reset();
                // Only the first match in each record is kept.
                this.matchIndex = this.owner.app.matcher.find();
                if (this.matchIndex != -1) {
                    // each match is stored as level, record number and offset
                    this.owner.items.addElement(new Integer(levelIdx));
                    this.owner.items.addElement(new Integer(this.owner.spareCount));
                    this.owner.items.addElement(new Integer(this.matchIndex));
                    // visibleCount is the smaller of one page and the number of matches so far.
                    short visible = this.itemsPerPage;
                    short candidateCount = (short) (this.owner.items.size() / 3);
                    if (visible > candidateCount) {
                        this.owner.visibleCount = candidateCount;
                    } else {
                        this.owner.visibleCount = visible;
                    }
                    // Page images are rebuilt only while the matches still fit on one page. After
                    // that, only the count and the scroll bar are refreshed.
                    if (this.owner.itemCount <= this.itemsPerPage) {
                        this.owner.app.mainScreen.scrollBar.setup(this.owner.listHeight, this.owner.rowHeight, this.owner.itemCount, this.owner.listY, 0, this.owner.visibleCount);
                        this.owner.buildPageImages();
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
                this.owner.spareCount++;
            }
        }
        // items holds three entries per match, so dividing by 3 gives the match count.
        this.owner.itemCount = (short) (this.owner.items.size() / 3);
        this.owner.app.mainScreen.scrollBar.setup(this.owner.listHeight, this.owner.rowHeight, this.owner.itemCount, this.owner.listY, 0, this.owner.visibleCount);
        this.owner.popupVisible = true;
        this.owner.showingPopup = true;
        this.owner.redrawHeader = false;
        // The popup size and image differ for the found and not found cases.
        if (this.owner.itemCount > 0) {
            this.owner.popupBorderHeight = 0;
            this.owner.popupWidth = 0;
            this.owner.popupHeight = 60;
            this.owner.popupOffsetX = 10;
            this.owner.popupOffsetY = 19;
            byte[] countDigits = AnimatedView.encodeDigits(this.owner.itemCount);
            this.owner.renderer.noRender = false;
            this.owner.renderer.setText(countDigits, 0, countDigits.length);
            this.owner.renderer.pageWidth = 40;
            this.owner.renderer.backgroundColor = this.owner.accentColor;
            this.owner.renderer.renderToBuffer();
            this.owner.scrollHintImage = this.owner.renderer.buffer;
            try {
                // The overlay image is loaded once and reused. A load failure is only printed, and
                // overlayImage stays null.
                if (this.owner.overlayImage == null) {
                    byte[] imageBytes = this.owner.loadResource("yf");
                    this.owner.overlayImage = Image.createImage(imageBytes, 0, imageBytes.length);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            this.owner.popupBorderHeight = 0;
            this.owner.popupWidth = 0;
            this.owner.popupHeight = 30;
            this.owner.popupOffsetX = 5;
            this.owner.popupOffsetY = 16;
            try {
                if (this.owner.overlayImage == null) {
                    this.owner.prevKeyChars = this.owner.loadResource("nyf");
                    // prevKeyChars is used as a temporary buffer here and cleared again right
                    // after.
                    this.owner.overlayImage = Image.createImage(this.owner.prevKeyChars, 0, this.owner.prevKeyChars.length);
                    this.owner.prevKeyChars = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (this.owner.hintTimer == null) {
            this.owner.hintTimer = new Timer();
        }
        // The hint repaint fires after 3 seconds and the animation after 200 ms.
        this.owner.hintTimer.schedule(new RepaintTask(this.owner), 3000L);
        this.owner.repaint();
        this.owner.mainTimer.schedule(new AnimationTask(this.owner), 200L);
    }

    public PageLoadTask(AnimatedView owner) {
        this.owner = owner;
        this.pageData = null;
        this.running = true;
    }
}
