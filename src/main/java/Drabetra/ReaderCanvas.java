package Drabetra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Full-screen reader for one record of the current book. The body is drawn into backBuffer and
 * turned 90 degrees when rotated is set. Header and footer are drawn straight onto the screen.
 */
public final class ReaderCanvas extends Canvas {
    private Drabetra_2 app;
    private TextRenderer renderer;
    private boolean initPending = true;
    private boolean needsRedraw = true;
    private int canvasWidth, canvasHeight;
    private int headerHeight;
    private int footerHeight;
    private Image headerImage,footerImage,pageBackground;
    private byte[] pattern;
    private byte[] recordText;
    private int sourceKind;
    private int matchOffset;
    private boolean searchMode = false;
    private Image previewImage;
    private Image titleImage = null;
    private boolean rotated = false;
    private int bodyHeight;
    private int lineWidth;
    private int viewHeight;
    private Image backBuffer;
    private Image exitIcon, selectIcon;
    private int gap = 4;
    private int pointerX = 0;
    private int pointerY = 0;
    private String bookPath = "/1/";

    public ReaderCanvas(Drabetra_2 app, TextRenderer renderer) {
        this.app = app;
        this.renderer = renderer;
        setFullScreenMode(true);
    }

    public final void paint(Graphics out) {
        // Layout runs once, on the first paint, so it picks up the real canvas size. If the title
        // image fails to load, titleImage stays null.
        if (this.initPending) {
            try {
                this.titleImage = Image.createImage(this.app.mainScreen.imageDir + "2.ini");}
            catch (Exception ignored) {}
            if (this.previewImage == null) {
                this.previewImage = this.titleImage;
            }
            this.canvasWidth = this.getWidth();
            this.canvasHeight = this.getHeight();
            this.exitIcon = this.app.mainScreen.exitIcon;
            this.selectIcon = this.app.mainScreen.selectIcon;
            this.headerImage = this.app.mainScreen.topBar;
            this.footerImage = this.app.mainScreen.bottomBar;
            this.pageBackground = this.app.mainScreen.pageBackground;
            this.headerHeight = this.headerImage.getHeight();
            this.footerHeight = this.footerImage.getHeight();
            // Example: canvas height 320, header 40 and footer 30 give a bodyHeight of 250.
            this.bodyHeight = this.canvasHeight - this.headerHeight - this.footerHeight;
            this.computeLayout();
            this.initPending = false;
        }
        if (this.needsRedraw) {
            // -1 means no highlights are stored; findMatches increments before each write.
            this.renderer.highlightCount = -1;
            this.buildFooter();
            this.renderer.noRender = true;
            this.renderer.pageWidth = this.lineWidth;
            this.renderer.totalHeight = this.viewHeight;
            if (!this.searchMode) {
                this.loadRecord();
                this.renderer.reset();
            }
            else {
                // With a search pattern, the matches are collected first. The view is then moved
                // to the stored match position.
                this.findMatches();
                this.seekTo(this.matchOffset);
            }
            if (this.rotated) {
                this.app.mainScreen.scrollBar.setup(this.viewHeight, this.renderer.lineHeight, this.renderer.lineCount, this.app.mainScreen.borderWidth, 0, this.renderer.linesPerPage);
            }
            else {
                this.app.mainScreen.scrollBar.setup(this.viewHeight, this.renderer.lineHeight, this.renderer.lineCount, this.headerImage.getHeight(), this.app.mainScreen.borderWidth, this.renderer.linesPerPage);
            }
            this.app.mainScreen.scrollBar.scrollTo(this.renderer.topLine);
            this.needsRedraw = false;
        }
        out.setColor(0x339933);
        out.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        Graphics viewGraphics = this.backBuffer.getGraphics();
        viewGraphics.setColor(0x339933);
        viewGraphics.fillRect(0, 0, this.backBuffer.getWidth(), this.backBuffer.getHeight());
        if (this.rotated) {
            viewGraphics.drawImage(this.pageBackground, 0, 0, 0);
            this.headerHeight = this.app.mainScreen.borderWidth;
            // This centres the visible lines inside viewHeight, minus 12. Example: viewHeight
            // 200 with 10 lines of 16 adds (200 - 160 - 12) / 2 = 14.
            this.headerHeight += (this.viewHeight - this.renderer.linesPerPage * this.renderer.lineHeight - 12) / 2;
            this.renderer.setOffset(this.gap, this.headerHeight);
        }
        else {
            viewGraphics.drawImage(this.pageBackground, 0, 0, 0);
            this.headerHeight = this.headerImage.getHeight();
            this.headerHeight += (this.viewHeight - this.renderer.linesPerPage * this.renderer.lineHeight - 12) / 2;
            this.renderer.setOffset(this.app.mainScreen.borderWidth + this.gap, this.headerHeight);
        }
        this.app.mainScreen.scrollBar.setGraphics(viewGraphics);
        this.app.mainScreen.scrollBar.drawThumb();
        this.renderer.graphics = viewGraphics;
        this.renderer.paint();
        // In rotated mode the back buffer is canvasHeight by canvasWidth, so a 90 degree turn
        // makes it fill the screen. Only portrait shows the header and title image.
        if (this.rotated) {
            out.drawImage(TextRenderer.rotateImage(this.backBuffer, 90), 0, 0, 0);
        }
        else {
            out.drawImage(this.backBuffer, 0, 0, 0);
        }
        if (!this.rotated) {
            out.drawImage(this.headerImage, 0, 0, 0);
            out.drawImage(this.previewImage, (this.canvasWidth - this.previewImage.getWidth()) / 2, (this.headerImage.getHeight() - this.previewImage.getHeight()) / 2, 0);
        }

        out.drawImage(this.footerImage, 0, this.canvasHeight - this.footerImage.getHeight(), 0);
        out.drawImage(this.selectIcon, this.app.mainScreen.margin, this.canvasHeight - this.footerImage.getHeight() + (this.footerImage.getHeight() - this.selectIcon.getHeight()) / 2, 0);
        out.drawImage(this.exitIcon, this.canvasWidth - this.exitIcon.getWidth() - this.app.mainScreen.margin, this.canvasHeight - this.footerImage.getHeight() + (this.footerImage.getHeight() - this.exitIcon.getHeight()) / 2, 0);
    }
	protected final void showNotify() {
		super.showNotify();
	}

    protected final void keyPressed(int key) {
        // '*' loads the next font and rebuilds the view, then returns to the previous viewStart.
        if (key == KEY_STAR) {
            int savedStart = this.renderer.viewStart;
            this.renderer.nextFont();
            this.buildFooter();
            this.renderer.noRender = true;
            this.renderer.pageWidth = this.lineWidth;
            this.renderer.totalHeight = this.viewHeight;
            this.loadRecord();
            if (this.searchMode) {
                this.renderer.restart();
            }
            else {
                this.renderer.reset();
            }

            if (this.rotated) {
                this.app.mainScreen.scrollBar.setup(this.viewHeight, this.renderer.lineHeight, this.renderer.lineCount, this.app.mainScreen.borderWidth, 0, this.renderer.linesPerPage);
            }
            else {
                this.app.mainScreen.scrollBar.setup(this.viewHeight, this.renderer.lineHeight, this.renderer.lineCount, this.headerImage.getHeight(), this.app.mainScreen.borderWidth, this.renderer.linesPerPage);
            }

            this.seekTo(savedStart);
            this.app.mainScreen.scrollBar.scrollTo(this.renderer.topLine);
            this.repaint();
            return;
        }

        int action = this.getGameAction(key);
        // Key -7 is forced to Canvas.FIRE. That case is not handled, so it falls to default, where
        // -7 goes back.
        if (key == -7) {
            action = FIRE;
        }
        // When rotated, the keys are remapped to the turned screen: UP and DOWN change record,
        // LEFT and RIGHT scroll.
        switch (action) {
            case Canvas.UP:
                if (this.rotated) {
                    this.prevRecord();
                }
                else {
                    this.scrollUp();
                }
                break;
            case Canvas.LEFT:
                if (this.rotated) {
                    this.scrollDown();
                }
                else {
                    this.prevRecord();
                }
                break;
            case Canvas.RIGHT:
                if (this.rotated) {
                    this.scrollUp();
                }
                else {
                    this.nextRecord();
                }
                break;
            case Canvas.DOWN:
                if (this.rotated) {
                    this.nextRecord();
                }
                else {
                    this.scrollDown();
                }
                break;
            default:
                if (key == -6) {
                    this.toggleOrientation();
                }
                else if (key == -7) {
                    this.goBack();
                }
                break;
        }
    }

    /**
     * Holding an arrow repeats the press, so scrolling and paging continue while it is held.
     * Soft keys and '*' act once.
     */
    protected final void keyRepeated(int key) {
        if (key == -2 || key == -1 || key == -3 || key == -4) {
            keyPressed(key);
        }
    }

    private void scrollUp() {
        this.renderer.scrollBack();
        this.app.mainScreen.scrollBar.scrollDown();
        this.repaint();
    }

    private void scrollDown() {
        this.renderer.scrollForward();
        this.app.mainScreen.scrollBar.scrollUp();
        this.repaint();
    }

    /**
     * With search data, paging moves to the previous match through searchScreen, leaving
     * currentRecord to selectBook. Without it, paging moves by record.
     */
    private void prevRecord() {
        if (this.app.currentRecord > this.app.firstRecord) {
            if (this.searchMode) {
                this.changeMatch(false);
            }
            else {
                this.app.currentRecord--;
            }
            this.needsRedraw = true;
            this.repaint();
        }
    }

    private void nextRecord() {
        if (this.app.currentRecord < this.app.lastRecord) {
            if (this.searchMode) {
                this.changeMatch(true);
            }
            else {
                this.app.currentRecord++;
            }
            this.needsRedraw = true;
            this.repaint();
        }
    }

    /**
     * Re-layout resets the renderer, so viewStart is saved first and restored after the line count
     * changes.
     */
    private void toggleOrientation() {
        int savedStart = this.renderer.viewStart;
        this.rotated = !this.rotated;
        this.computeLayout();
        this.loadRecord();
        if (this.searchMode) {
            this.renderer.restart();
        }
        else {
            this.renderer.reset();
        }

        if (this.rotated) {
            this.app.mainScreen.scrollBar.setup(this.viewHeight, this.renderer.lineHeight, this.renderer.lineCount, this.app.mainScreen.borderWidth, 0, this.renderer.linesPerPage);
        }
        else {
            this.app.mainScreen.scrollBar.setup(this.viewHeight, this.renderer.lineHeight, this.renderer.lineCount, this.headerImage.getHeight(), this.app.mainScreen.borderWidth, this.renderer.linesPerPage);
        }

        this.seekTo(savedStart);
        this.app.mainScreen.scrollBar.scrollTo(this.renderer.topLine);
        this.repaint();
    }

    /**
     * The current record is stored in column 2 of the book so that selectBook restores it next
     * time. The next screen depends on the mode: search data goes to searchScreen, sourceKind 2, 4
     * or 1 picks the others, and any other kind stays here.
     */
    private void goBack() {
        this.app.bookRecords[this.app.currentBook][2] = this.app.currentRecord;
        this.recordText = null;
        this.renderer.text = null;
        this.renderer.noRender = false;
        if (this.searchMode) {
            this.app.mainScreen.searchScreen.pendingRefresh = true;
            this.renderer.highlightCount = -1;
            this.app.display.setCurrent(this.app.mainScreen.searchScreen);
        }
        else if(sourceKind == 2)
        {
            app.display.setCurrent(app.mainScreen);
        }
        else if (this.sourceKind == 4) {
            this.app.display.setCurrent(this.app.mainScreen.goToScreen);
        }
        else if (this.sourceKind == 1) {
            this.app.mainScreen.contentsScreen.needsRefresh = true;
            this.app.display.setCurrent(this.app.mainScreen.contentsScreen);
        }
    }

    /**
     * Example for a 240x320 canvas with header 40, footer 30, borderWidth 10 and gap 4. Portrait
     * gives lineWidth 216 and viewHeight 250; rotated gives 276 and 220.
     */
    private void computeLayout() {
        if (this.rotated) {
            this.lineWidth = this.bodyHeight + this.footerHeight - this.gap;
            this.viewHeight = this.canvasWidth - 2 * this.app.mainScreen.borderWidth;
        }
        else {
            this.lineWidth = this.canvasWidth - 2 * this.app.mainScreen.borderWidth - this.gap;
            this.viewHeight = this.bodyHeight;
        }

        this.renderer.pageWidth = this.lineWidth;
        this.renderer.totalHeight = this.viewHeight;
        this.backBuffer = null;
        if (this.rotated) {
            this.backBuffer = Image.createImage(this.canvasHeight, this.canvasWidth);
            // Portrait reloads the unrotated original from mainScreen, so repeated toggles never
            // stack rotations.
            this.pageBackground = TextRenderer.rotateImage(this.pageBackground, 270);
        }
        else {
            this.backBuffer = Image.createImage(this.canvasWidth, this.canvasHeight);
            this.pageBackground = null;
            this.pageBackground = this.app.mainScreen.pageBackground;
        }

    }

    /**
     * Records are numbered from 1 within the book. Example: firstRecord 5 and currentRecord 7
     * read record 3.
     */
    private int loadRecord() {
        this.recordText = null;
        this.recordText = this.app.resourceReader.readRecord(this.bookPath, this.app.currentRecord - this.app.firstRecord + 1);
        this.renderer.setText(this.recordText, 0, this.recordText.length);
        return this.recordText.length;
    }

    // Reverses the decimal digits and shifts each byte by -133.
    private static byte[] encodeNumber(int num) {
        byte swap;
        byte[] digits = Integer.toString(num).getBytes();
        int i;
        for (i = 0; i < digits.length / 2; ++i) {
            swap = digits[i];
            digits[i] = digits[digits.length - i - 1];
            digits[digits.length - i - 1] = swap;
        }
        for (i = 0; i < digits.length; ++i) {
            digits[i] = ((byte)(digits[i] - 133));
        }
        return digits;
    }

    private void buildFooter() {
        Image arrow = this.app.mainScreen.arrowImage;
        byte[] currentDigits = ReaderCanvas.encodeNumber(this.app.currentRecord);
        byte[] lastDigits = ReaderCanvas.encodeNumber(this.app.lastRecord);
        // The bytes are laid out as lastRecord digits, the 0xCE separator, then currentRecord
        // digits.
        byte[] chars = new byte[lastDigits.length + currentDigits.length + 1];
        System.arraycopy(lastDigits, 0, chars, 0, lastDigits.length);
        System.arraycopy(currentDigits, 0, chars, lastDigits.length + 1, currentDigits.length);
        chars[lastDigits.length] = ((byte)0xCE);

        // The footer is copied fresh from mainScreen on every call, so old record numbers and
        // arrows do not build up.
        this.footerImage = Image.createImage(this.canvasWidth, this.app.mainScreen.bottomBar.getHeight());
        Graphics graphics = this.footerImage.getGraphics();
        graphics.drawImage(this.app.mainScreen.bottomBar, 0, 0, 0);

        this.renderer.noRender = true;
        short textWidth = this.measureText(chars, 0, chars.length);
        // This width covers the text, both margins, both footer icons, two arrow widths and 4
        // spare pixels. The group is centred from leftEdge.
        int totalWidth = textWidth + (this.app.mainScreen.margin << 1) + this.exitIcon.getWidth() + this.selectIcon.getWidth() + (arrow.getWidth() << 1);
        totalWidth += 4;

        int leftEdge = (this.canvasWidth - totalWidth) / 2;
        int arrowX = leftEdge + this.app.mainScreen.margin + this.exitIcon.getWidth();
        // The backward arrow, mirrored, appears only when a previous record exists; the forward
        // arrow at the end appears only before lastRecord.
        if (this.app.currentRecord > this.app.firstRecord) {
            graphics.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), Sprite.TRANS_MIRROR, arrowX, (this.footerImage.getHeight() - arrow.getHeight()) / 2, 0);
        }

        // Example: canvasWidth 240, arrowX 80, arrow width 10 and text width 30 give textX = -(240
        // - 120) = -120.
        int textX = -(this.canvasWidth - (arrowX + arrow.getWidth() + textWidth));
        this.renderer.totalHeight = this.canvasWidth;

        int textY = -3;
        // Footers under 21 pixels raise the text by 5 instead of 3.
        if (this.footerImage.getHeight() < 21) {
            textY = -5;
        }

        this.renderer.setOffset(textX, textY);
        this.renderer.setText(chars, 0, chars.length);
        this.renderer.graphics = graphics;
        this.renderer.paint();
        if (this.app.currentRecord < this.app.lastRecord) {
            graphics.drawImage(arrow, arrowX + arrow.getWidth() + textWidth + 2, (this.footerImage.getHeight() - arrow.getHeight()) / 2, 0);
        }

    }

    /**
     * Bytes count as 0..255 glyph codes, and the sum is cut to a short.
     */
    private short measureText(byte[] text, int offset, int length) {
        int width = 0;
        int i;
        for (i = 0; i < length; ++i) {
            int code;
            if (text[i] >= 0) {
                code = text[i];
            }
            else {
                // Example: byte -83 becomes code 173.
                code = 256 + text[i];
            }

           width += this.renderer.glyphWidth(code);
        }

        return ((short)width);
    }

    /**
     * This records every occurrence of pattern from matchOffset onward. Each one stores its
     * position, pixel width and byte length.
     */
    private void findMatches() {
        this.loadRecord();
        this.app.matcher.setPattern(this.pattern);
        this.app.matcher.setText(this.recordText, 0, this.recordText.length);
        this.app.matcher.setRange(this.matchOffset, this.recordText.length);
        this.app.matcher.reset();
        this.renderer.reset();
        short patternWidth = this.measureText(this.pattern, 0, this.pattern.length);

        int pos;
        while ((pos = this.app.matcher.find()) != -1) {
            // Once all highlight slots are full, later matches are dropped, but the search still
            // runs to the end.
            if (this.renderer.highlightCount < this.renderer.highlights.length - 1) {
                ++this.renderer.highlightCount;
                this.renderer.highlights[this.renderer.highlightCount][0] = pos;
                this.renderer.highlights[this.renderer.highlightCount][1] = patternWidth;
                this.renderer.highlights[this.renderer.highlightCount][2] = this.pattern.length;
            }
        }
    }

    private void changeMatch(boolean isNext) {
        this.matchOffset = this.app.mainScreen.searchScreen.moveToMatch(isNext);
        this.selectBook();
    }

    /**
     * This enters search mode: pattern is the searched text and offset the match position to show.
     */
    public final void showMatch(int offset, byte[] pattern) {
        this.searchMode = true;
        this.matchOffset = offset;
        this.pattern = pattern;
        this.needsRedraw = true;
        this.previewImage = this.titleImage;
        this.selectBook();
    }
    public final void showRecord(int sourceKind, Image image) {
        this.searchMode = false;
        this.needsRedraw = true;
        this.sourceKind = sourceKind;
        this.previewImage = image;
        // A null image falls back to the title image.
        if (this.previewImage == null) {
            this.previewImage = this.titleImage;
        }

        this.selectBook();
    }

    /**
     * Columns 0, 1 and 2 hold the last, first and current record. Books 0 to 2 set their own
     * path; any other index keeps the previous path.
     */
    private void selectBook() {
        this.app.lastRecord = this.app.bookRecords[this.app.currentBook][0];
        this.app.firstRecord = this.app.bookRecords[this.app.currentBook][1];
        this.app.currentRecord = this.app.bookRecords[this.app.currentBook][2];
        if (this.app.currentBook == 0) {
            bookPath = "/1/1/";
        }
        else if (this.app.currentBook == 1) {
            bookPath = "/1/2/";
        }
        else if (this.app.currentBook == 2) {
            bookPath = "/1/3/";
        }
    }

    /**
     * Scrolls until viewStart equals start. If a step passes it, one step back leaves the view just
     * before. The loop stops when scrollForward reports no further movement.
     */
    private void seekTo(int start) {
        while (start < this.renderer.viewStart) {
            this.renderer.scrollBack();
        }

        while (true) {
            if (start == this.renderer.viewStart) {
                return;
            }

            if (start <= this.renderer.viewStart) {
                this.renderer.scrollBack();
                return;
            }

            if (!this.renderer.scrollForward()) {
                return;
            }
        }
    }

	protected final void pointerPressed(int x, int y) {
		this.pointerX = x;
		this.pointerY = y;
	}

	// A drag inside the footer: right third goes back, left third rotates the view.
	protected final void pointerReleased(int x, int y) {
		int startX = this.pointerX;
		int startY = this.pointerY;
		int endX = x;
		int endY = y;
		// Example: width 240 gives thirds at 80 and 160.
		int third = this.canvasWidth / 3;

		int twoThirds = third << 1;
		int footerTop = this.canvasHeight - this.footerImage.getHeight();
        // Both the press and the release must fall inside the footer. A drag from the right third
        // that stays there goes back; one that stays within the left third rotates. Anything else
        // is ignored.
        if (endY >= footerTop && startY >= footerTop) {
			if (startX >= twoThirds) {
				if (endX < twoThirds) {
					return;
				}

				this.goBack();
				return;
			}

			if (startX > third || endX > third) {
				return;
			}

			this.toggleOrientation();
			return;
		}
	}
}
