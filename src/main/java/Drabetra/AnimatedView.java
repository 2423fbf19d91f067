/*
 * A full-screen search view. The user builds a query from number keys, where each key cycles
 * through a fixed set of glyph codes. A search task fills `items` with entries of three values
 * each, and the entries are shown as a scrolling list that opens one match in readerScreen. paint
 * works out the layout once and then redraws only the regions whose flags are set: cursor, input
 * box, list, scrolled selection, keypad strip, footer and popup. Key, pointer and timer handlers
 * change the state, set those flags and call repaint. Every text image comes from the shared
 * TextRenderer, which configureRenderer resets before each render because the header, the rows and
 * the selected row use different widths and colours.
 */
package Drabetra;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Extending Canvas lets paint, key and pointer events, and show and hide notifications come from
 * the MIDP display. The constructor turns on full-screen mode, so getWidth and getHeight cover the
 * whole display.
 */
public final class AnimatedView extends Canvas {

    /**
     * Screen size in pixels, taken in paint's layout pass. It stays 0 until the first paint.
     */
    short width;
    short height;
    /**
     * selectedIndex and pageStart are 1-based entry numbers, and pageSlot is the 1-based row
     * inside the window. selectNext and selectPrevious keep
     * selectedIndex = pageStart + pageSlot - 1.
     */
    private short selectedIndex = 1;
    /**
     * Clip width for row text. Layout first sets it to width - 25 and then replaces that with
     * width - 14, so a 240-pixel screen gives 226.
     */
    short rowWidth = 100;
    /**
     * Left edge of every list row, set to 9 in layout.
     */
    private short originX = 10;
    /**
     * Top of the first row: listY plus half the pixels left over below the last whole row.
     */
    private short originY = 10;
    /**
     * Height of each list row and of the header box, and the renderer's lineHeight while this view
     * is shown.
     */
    short rowHeight = 35;
    /**
     * Number of rows in the window. Layout sets it to listHeight / rowHeight. buildRowImages
     * shrinks it to itemCount when there are fewer entries, and only the next layout pass enlarges
     * it again.
     */
    short visibleCount = 4;
    /**
     * Number of entries, items.size() / 3, set again by buildRowImages and cleared when a search
     * starts.
     */
    short itemCount = 0;
    private short pageSlot = 1;
    private short pageStart = 1;
    /**
     * Fill colour for clearing the screen and the list area, and the background of unselected row
     * images.
     */
    private int backgroundColor = 0xF8B8F8;
	/**
	 * Background of the selected row, the typed text and the popup, and the colour the cursor uses
	 * when hidden.
	 */
	int accentColor = 0xF380F3;
    /**
     * True until the first paint computes the geometry. Nothing in this class sets it back.
     */
    boolean needsLayout = true;
    /**
     * Marks rowImages as stale, so paint rebuilds them before drawing the list. selectNext and
     * selectPrevious set it only when the window moves.
     */
    boolean needsRedraw = true;
    /**
     * Requests one draw of the multi-tap keypad strip over the list.
     */
    private boolean keypadPending = false;
    /**
     * Read and cleared only by paint, which then redraws every region with the current itemCount.
     */
    boolean pendingRefresh = false;
    /**
     * When set, paint draws the popup last, over everything else.
     */
    boolean showingPopup = false;

    /**
     * One image per window row. Index 0 is entry pageStart, and the selected row's image is not
     * used.
     */
    private Image[] rowImages;
    /**
     * Image drawn for the row being processed in drawItems.
     */
    private Image currentImage;
    private Image backIcon = null;
    private Image goImage = null;
    private Image labelImage = null;
    private Image stopImage = null;
    /**
     * Right-hand image of the popup. hideNotify drops it.
     */
    Image popupImage = null;
    /**
     * Output of encodeItem, replaced on each call. A ScrollTask holds the buffer it was given even
     * after a later call replaces it.
     */
    private byte[] encodedBuffer = null;
    /**
     * Shared text renderer. This view changes its pageWidth, lineHeight and background before
     * every render, and hideNotify restores its lineHeight.
     */
    TextRenderer renderer;
    private Font labelFont;
    Drabetra_2 app;
    /**
     * Per-region repaint flags. paint draws a region only while its flag is set and then clears
     * the flag.
     */
    boolean redrawCursor = false;
    boolean redrawInput = true;
    boolean redrawItems = true;
    boolean redrawFooter = true;
    boolean cursorVisible = false;

    /**
     * Header and list rectangles, computed once in layout. With width 240 both start at x 2 and
     * are 235 pixels wide.
     */
    private short headerX;
    private short headerY;
    private short listX;
    short listY;
    private short headerWidth;
    private short headerHeight;
    private short listWidth;
    short listHeight;
    /**
     * Icon at the right end of the header. Its width sets the input area and maxInputWidth, so
     * layout cannot run without it.
     */
    private Image headerIcon = null;
    /**
     * Count image drawn at the left of the popup when there are entries.
     */
    Image countImage = null;
    /**
     * Tells paint to redraw only the selected row, from scrollTask's current text window.
     */
    boolean redrawSelection = false;

    /**
     * Timers for the cursor blink, for scrolling a selected row too long to fit, and the scroll
     * task that is running.
     */
    Timer blinkTimer;
    Timer scrollTimer;
    private ScrollTask scrollTask;

    /**
     * Milliseconds between scroll steps of an overlong selected row.
     */
    private short scrollPeriod = 200;
	short scrollPause = 1800;
    /**
     * Set when the typed text must be copied, transcoded and measured again by commitInput.
     */
    boolean inputDirty = true;
    /**
     * Set when the previous key's glyph choice still has to be appended by commitInput.
     */
    boolean digitPending = false;
    boolean digitRepeat = false;
    boolean multiTapPending = false;
    /**
     * True while a search task runs. It switches the footer to the stop image and blocks
     * selection, exit and row rebuilding in toggleSearch.
     */
    boolean searching = false;

    /**
     * Number of glyphs on the active key, and the highlighted cell. The glyph in use is
     * activeKeyChars[keySlotCount - keySlot - 1], so the starting keySlot = keySlotCount - 1
     * selects index 0.
     */
    int keySlotCount = 4;
    int keySlot = keySlotCount - 1;
    /**
     * Last digit key pressed, or -1 when none is pending. '0' resets it to -1 in commitInput.
     */
    int lastKey = -1;
    /**
     * Number of glyph codes in typedBuffer.
     */
    byte typedLength = 0;
    /**
     * Snapshot of the previous key's glyph set and slot, taken when another key is pressed.
     * commitInput appends the glyph it names.
     */
    int prevKeySlotCount;
    int prevKeySlot;
    /**
     * Pixel width of the typed text, from measureBytes over inputBuffer.
     */
    private int typedWidth = 0;
    /**
     * Glyph set of the digit key being cycled. It stays null until the first key from 2 to 9.
     */
    byte[] activeKeyChars;
    byte[] prevKeyChars;
    /**
     * Transcoded copy of typedBuffer used for rendering and measuring. typedBuffer keeps the raw
     * glyph codes.
     */
    byte[] inputBuffer;
    private byte[] typedBuffer;
    /**
     * Search pattern passed to readerScreen along with the match offset.
     */
    byte[] searchPattern;
    /**
     * Pixel limit for the typed text, which also serves as the byte capacity of both input
     * buffers. Digits stop adding glyphs once typedWidth exceeds it.
     */
    private short maxInputWidth = 0;

    // Glyph codes cycled through by the number keys 2 to 9
    private byte[] key3Chars = {115, 0, 116};
    /**
     * Each array's length becomes keySlotCount, so key 5 cycles through five glyphs and key 8
     * through six.
     */
    private byte[] key2Chars = {35, 38, 4, 42};
    private byte[] key6Chars = {7, 48, 52, 56};
    private byte[] key5Chars = {10, 59, 12, 61, 63};
    private byte[] key4Chars = {65, 67, 70, 74};
    private byte[] key9Chars = {78, 82, 85, 89};
    private byte[] key8Chars = {93, 96, 100, 104, 108, 20};
    private byte[] key7Chars = {23, 26, 28, 30};

    /**
     * Times out a multi-tap choice. A ResetTimerTask is scheduled 1000 ms after each digit or
     * arrow press, and any earlier one is cancelled first.
     */
    private Timer multiTapTimer = null;
    /**
     * Keypad cell colours. borderColor also outlines the finished popup.
     */
    private int cellColor = 0xE396E3;
    private int selectedCellColor = 0xF8A6F8;
    private int borderColor = 0xAA56AA;
    /**
     * Timer and task for a running search. Both are cleared when the search stops.
     */
    private Timer searchTimer;
    Timer popupTimer = null;
    private PageLoadTask searchTask;

    /**
     * A flat list with three elements per entry (book, record, match offset); itemCount is
     * size / 3.
     */
    Vector items = null;
	int searchRecord;
    /**
     * Popup size and growth state. While popupGrowing is set, paint fills only a box
     * currentPopupHeight tall.
     */
    short popupHeight;
    short popupHeightStep;
    short popupWidthStep;
    short popupWidth;
    short currentPopupHeight;
    boolean popupGrowing = false;
    Timer mainTimer;

    // PNG signature and IHDR chunk header, prepended to the stripped image resources
    private byte[] pngHeader = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};

    /**
     * Tiled background built in layout from resource "tl": 10 by 10 pixel tiles, with every cell
     * set to tile 1.
     */
    private TiledLayer background;
    /**
     * Footer bar shared from mainScreen. Its height reserves the bottom of the screen and marks
     * the touch area in pointerReleased.
     */
    private Image footerImage;

    /**
     * Where the last touch started. pointerReleased compares it with the release point.
     */
    private int pressX = 0;
    private int pressY = 0;

    /**
     * Keeps app and renderer and picks a medium proportional font for the cursor. All geometry
     * waits for the first paint, where the screen size is read.
     */
    public AnimatedView(Drabetra_2 app,TextRenderer renderer) {

        this.app = app;
		this.renderer=renderer;
        labelFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
        setFullScreenMode(true);
        items = new Vector();
        mainTimer = new Timer();
    }

    public final void paint(Graphics graphics) {

		// Set again on every paint because the popup border leaves the stroke DOTTED.
		graphics.setStrokeStyle(Graphics.SOLID);

        // First paint only: measure the screen, load images, place the header and list, restart
        // the timers, allocate the input buffers and reset the selection and the typed text.
        if (needsLayout) {

            width = (short) getWidth();
            height = (short) getHeight();

            try {
                byte[] data = loadResource("tl");
                Image tileSet = Image.createImage(data, 0, data.length);
                // One extra column and row covers a partial tile. For 240x320 that gives 25
                // columns and 33 rows.
                background = new TiledLayer(width / 10 + 1, height / 10 + 1, tileSet, 10, 10);
                background.fillCells(0, 0, background.getColumns(), background.getRows(), 1);
                background.setPosition(0, 0);

            } catch (Exception ignored) {
			}

            // Must come before listHeight, which reads footerImage's height.
            loadButtonImages();
            rowWidth = (short) (width - 25);
            headerX = 2;
            headerY = 0;
            headerWidth = (short) (width - 5);
            renderer.lineHeight = (byte) rowHeight;
            headerHeight = rowHeight;
            listX = 2;
            // Header at y 0, 35 pixels tall, then a 2-pixel gap, so the list starts at y 37.
            listY = (short) (headerY + headerHeight + 2);
            listWidth = (short) (width - 5);
            // Example: height 320 with a 40-pixel footer gives 320 - 40 - 37 = 243 pixels, so
            // visibleCount is 243 / 35 = 6. The 33 pixels left over put originY at 37 + 16 = 53.
            listHeight = (short) (height - footerImage.getHeight() - listY);
            visibleCount = (short) (listHeight / rowHeight);
            originY = (short) (listY + listHeight % rowHeight / 2);
            originX = 9;
            rowWidth = (short) (width - 14);
            needsLayout = false;
            renderer.pageWidth = width;
            // Each render produces one line only.
            renderer.setLinesPerPage((byte) 1);
            // The scroll bar starts with one item, because no entries exist yet.
            app.mainScreen.scrollBar.setup(listHeight, rowHeight, 1, listY, 0, visibleCount);
            loadHeaderIcon();

            // The old blink timer is cancelled first, so only one BlinkTask fires every second.
            if (blinkTimer != null) {
                blinkTimer.cancel();
                blinkTimer = null;
            }

            blinkTimer = new Timer();
            blinkTimer.schedule(new BlinkTask(this), 1000L, 1000L);

            if (scrollTimer != null) {

                scrollTimer.cancel();
                scrollTimer = null;
            }

            // drawItems cancels scrollTimer on every call, so a Timer has to exist before the
            // first list draw.
            scrollTimer = new Timer();
            activeKeyChars = null;
            digitPending = false;
            digitRepeat = false;
            multiTapPending = false;
            inputDirty = true;
            // keyPressed cancels multiTapTimer on the first digit, so it must exist before any key
            // arrives.
            multiTapTimer = new Timer();
            // Needs headerIcon, loaded just above. Width 240 with a 30-pixel icon gives 235 - 30 -
            // 17 = 188.
            maxInputWidth = (short) (headerWidth - headerIcon.getWidth() - 2 - 15);
            // Both buffers hold maxInputWidth bytes. Typing stops by pixel width, not by byte
            // count.
            inputBuffer = new byte[maxInputWidth];
            typedBuffer = new byte[maxInputWidth];
            typedLength = 0;
            prevKeySlot = prevKeySlotCount = 0;
            typedWidth = 0;
            // The selection, the window and the typed text all start empty, at entry 1.
            pageStart = pageSlot = selectedIndex = 1;
            itemCount = 0;
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, width, height);
            needsRedraw = true;
            redrawCursor = true;
            // needsRedraw ends false, so this first paint does not rebuild rowImages.
            needsRedraw = false;
            redrawInput = true;
            redrawItems = true;
            redrawFooter = true;
        } else if (pendingRefresh) {

			// A refresh clears the whole screen and passes the current itemCount to
			// scrollBar.setup.
			graphics.setColor(backgroundColor);
            // Redraws with the scroll bar sized to the current itemCount, then marks every region
            // dirty.
            graphics.fillRect(0, 0, width, height);
            app.mainScreen.scrollBar.setup(listHeight, rowHeight, itemCount, listY, 0, visibleCount);
            needsRedraw = true;
            redrawItems = true;
            redrawInput = true;
            redrawFooter = true;
            pendingRefresh = false;
        }

		// A two-pixel cursor left of the typed text. Its x moves left by typedWidth, and it is
		// black when cursorVisible and accentColor otherwise.
		if (redrawCursor) {

            if (cursorVisible){

				graphics.setColor(0);
                graphics.setFont(labelFont);
                // With width 240 and a 30-pixel icon, x = 2 + 235 - 30 - typedWidth - 6 = 201 -
                // typedWidth. The bar is 28 pixels tall, starting at y 4.
                graphics.fillRect(headerX+headerWidth-headerIcon.getWidth()-typedWidth-6, 2+2, 2, 28);
            }
			else{
				graphics.setColor(accentColor);
				graphics.setFont(labelFont);
                graphics.fillRect(headerX+headerWidth-headerIcon.getWidth()-typedWidth-6, 2+2, 2, 28);
            }

            redrawCursor = false;
		}

        // rowImages must be rebuilt before drawItems reads them.
        if (needsRedraw) buildRowImages();

        // Clears the header, draws its frame, puts the icon at the right edge and renders the
        // typed text into the remaining width.
        if (redrawInput) {

            graphics.setColor(backgroundColor);
            graphics.fillRect(headerX, headerY, headerWidth, headerHeight);
            graphics.setColor(0x45502E);
            graphics.drawRoundRect(headerX, headerY, headerWidth, headerHeight, 2, 2);
            graphics.drawImage(headerIcon, headerX + headerWidth - headerIcon.getWidth() + 1, 2, Graphics.TOP | Graphics.LEFT);
			Image headerImage = null;

			renderer.noRender = false;
			// The text area is headerWidth minus the icon and 8 pixels: 235 - 30 - 8 = 197 wide
			// and 31 high for the sizes above.
			configureRenderer((short) (headerWidth - headerIcon.getWidth() - 8), (short) (headerHeight - 4), accentColor);
			renderer.setText(inputBuffer, 0, typedLength);
			renderer.renderToBuffer();

			// The rendered text is drawn only when its image has exactly the requested height.
			// Otherwise only the frames appear.
			if (renderer.buffer.getHeight() == headerHeight - 4){
				headerImage = renderer.buffer;
			}

			if (headerImage != null){
				graphics.drawImage(headerImage, headerX + 3, 2, Graphics.TOP | Graphics.LEFT);
			}

            graphics.drawRoundRect(headerX + 2, 2, headerWidth - headerIcon.getWidth() - 5, headerHeight - 4, 2, 2);
            // The flag was true to get here, so the toggle clears it.
            redrawInput = !redrawInput;
        }

        if (redrawItems) {

            drawItems(graphics);
            redrawItems = !redrawItems;
        }

        // Draws the part of the overlong selected row that scrollTask currently points at, without
        // touching the other rows.
        if (redrawSelection) {

			redrawSelection = false;
			configureRenderer(rowWidth, rowHeight, accentColor);
			// scrollTask must be set whenever redrawSelection is. Its start and length select the
			// part of its text to show.
			renderer.setText(scrollTask.text, scrollTask.start, scrollTask.length);
			renderer.renderToBuffer();
			Image renderedSegment = renderer.buffer;
			// Row y is rowHeight * (pageSlot - 1) + originY. pageSlot 3 with originY 53 gives 123.
			graphics.drawImage(renderedSegment, originX, rowHeight * (pageSlot - 1) + originY, Graphics.TOP | Graphics.LEFT);
			redrawSelection = false;
		}

        // drawKeypad clears keypadPending, so each request draws the strip once.
        if (keypadPending) drawKeypad(graphics);

        if (redrawFooter) {
            // Example: width 240, margin 4, label 60, back and stop 30 each. The total is 60 + 8 +
            // 30 + 30 = 128, so the label starts at (240 - 128) / 2 + 4 + 30 = 90.
            int buttonMargin = app.mainScreen.margin;
            int labelTotalWidth =
                    labelImage.getWidth() + (buttonMargin << 1) + backIcon.getWidth() + stopImage.getWidth();
            int labelStartX = ((width - labelTotalWidth) / 2) + buttonMargin + backIcon.getWidth();
            graphics.setColor(0xB3C28A);
            graphics.drawImage(footerImage, 0, height - footerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            // Back sits at the right margin, the label in the middle and go or stop at the left
            // margin, each centred vertically in the footer. These match the thirds that
            // pointerReleased tests.
            graphics.drawImage(backIcon, width - backIcon.getWidth() - buttonMargin,
                    height - footerImage.getHeight() + (footerImage.getHeight() - backIcon.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(labelImage, labelStartX,
                    height - footerImage.getHeight() + (footerImage.getHeight() - labelImage.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
            // Stop is shown while a search runs, go otherwise. The left third of the footer
            // toggles between them.
            if (searching) {
                graphics.drawImage(stopImage, buttonMargin, height - footerImage.getHeight() +
                        (footerImage.getHeight() - stopImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(goImage, buttonMargin, height - footerImage.getHeight() +
						(footerImage.getHeight() - goImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			}
            redrawFooter = !redrawFooter;
        }

        if (showingPopup) {

            // Once grown, the whole popup is drawn; while it grows, only the growing box is filled
            // in accentColor.
            if (!popupGrowing){
				graphics.setColor(accentColor);
				// The finished popup is a box centred on the screen, popupWidth by popupHeight.
				graphics.fillRect((width - popupWidth) / 2,(height - popupHeight) / 2,popupWidth,popupHeight);

                // countImage is drawn only when the list has entries.
                if (itemCount > 0){
					// The count image sits 30 pixels in from the left edge, centred vertically by
					// popupImage's height.
					graphics.drawImage(countImage,(width - popupWidth) / 2 + 30,(height -
					popupImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                }
				// popupImage is right-aligned 3 pixels inside the box.
				graphics.drawImage(popupImage,(width - popupWidth) / 2 +(popupWidth - popupImage.getWidth()) -
                        3,(height - popupImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(borderColor);
				graphics.setStrokeStyle(Graphics.SOLID);
				// The second call wins, so the double border, two rectangles one pixel apart, is
				// dotted and uses currentPopupHeight.
				graphics.setStrokeStyle(Graphics.DOTTED);
				graphics.drawRect((width - popupWidth) / 2,(height - currentPopupHeight) / 2,popupWidth,currentPopupHeight);
				graphics.drawRect((width - popupWidth) / 2 - 1,(height - currentPopupHeight) / 2 - 1,
						popupWidth + 2, currentPopupHeight + 2);
            }
            else{
				// The growing box is filled at its current height and outlined twice in
				// backgroundColor.
				if (popupGrowing){
					graphics.setColor(accentColor);
					graphics.fillRect((width - popupWidth) / 2,(height - currentPopupHeight) / 2,popupWidth,currentPopupHeight);
					graphics.setColor(backgroundColor);
					graphics.drawRect((width - popupWidth) / 2,(height - currentPopupHeight) / 2,popupWidth,currentPopupHeight);
					graphics.drawRect((width - popupWidth) / 2 - 1,(height - currentPopupHeight) / 2 - 1,popupWidth + 2, currentPopupHeight + 2);
				}
            }
        }
    }

    /**
     * Renders the rows of the current window into rowImages, one image per visible row, clipped
     * to rowWidth.
     */
    final void buildRowImages() {

        // With no entries the old rowImages and needsRedraw are left as they are.
        if (items.size() == 0) return;

        byte[] renderBuffer = null;
		itemCount = (short) (items.size() / 3);
        // The array is sized before visibleCount may shrink below, so it can hold more slots than
        // the rows drawn.
        rowImages = new Image[visibleCount];
        short imageIndex = 0;
        // Stops any row scroll before the rows are rebuilt.
        scrollTimer.cancel();

		if (visibleCount > itemCount) {

            // Fewer entries than rows: the window shrinks to the entries, so it starts at entry 1.
            visibleCount = itemCount;
            // After the line above this is always 1. For example, 2 entries with visibleCount 6
            // leave visibleCount 2 and pageStart 1.
            pageStart = (short) (itemCount - visibleCount + 1);
            pageSlot = selectedIndex;
        }

        // Entries pageStart - 1 up to pageStart + visibleCount - 2. pageStart 3 with 6 rows
        // encodes entries 2 to 7.
        for (int itemIdx = pageStart - 1; itemIdx < pageStart - 1 + visibleCount; itemIdx++) {

            encodeItem(itemIdx);
            // Unselected rows are cut to the longest prefix that fits. Only the selected row
            // scrolls.
            short fittingLength = fitBytes(encodedBuffer, 0, encodedBuffer.length, rowWidth);
			renderBuffer = new byte[fittingLength];
            System.arraycopy(encodedBuffer, 0, renderBuffer, 0, fittingLength);
			// Unselected rows use backgroundColor. drawItems renders the selected row on
			// accentColor.
			configureRenderer(rowWidth, rowHeight, backgroundColor);
			renderer.setText(renderBuffer, 0, renderBuffer.length);
			renderer.renderToBuffer();

			if (renderer.buffer == null){
				System.out.println("the image is null");
			}

			 rowImages[imageIndex] = renderer.buffer;
             imageIndex++;
		}

        // rowImages now match pageStart and visibleCount. Any later window move has to set
        // needsRedraw again.
        needsRedraw = false;
    }

    // Builds the glyph-coded text line of one list entry into encodedBuffer
    private void encodeItem(int itemIdx) {

		// Leading label for each book, picked by book index.
		byte[][] bookLabels = {{8, 110, 11, -33, -84, -50}, {8, 110, 11, -33, -83, -50}, {8, 110, 11, -33, -82,
			-50}};
        // Fixed glyph runs placed before the section name and before the record number.
        byte[] sectionLabel = {-50, 87, 25, 27, 0, 23, -33, -48};
        byte[] recordLabel = {72, 95, 55, 113, -48};
        // Section name used when the record is above every bound.
        byte[] sectionName = {-33};
        // items holds three Integers per entry: book, record and match offset. The book indexes
        // bookLabels, sectionEnds and sectionNames, so it must be 0, 1 or 2.
        int book = (Integer) items.elementAt(itemIdx * 3);
        int record = (Integer) items.elementAt(itemIdx * 3 + 1);
        // Record number as reversed glyph-coded digits, two bytes for record 30.
        byte[] recordDigits = encodeDigits(record);
        // Upper record bounds of each book's sections, in ascending order, one list per book.
        int[][] sectionEnds = {{13, 18, 26, 28, 32, 34, 38, 42, 46, 50, 52, 92, 98, 112, 114, 142, 150, 182, 184,
			186, 188, 190, 192, 194, 200, 202, 252, 270, 272, 276, 284, 290, 294, 308, 314, 318, 322, 340, 344, 350,
			370, 384, 412, 418, 484, 555}, {16, 22, 28, 30, 32, 44, 46, 54, 62, 68, 70, 146, 156, 168, 188, 192,
				212, 226, 266, 270, 272, 282, 284, 288, 290, 292, 300, 302, 304, 308, 310, 376, 398, 400, 406, 418,
				422, 426, 428, 444, 446, 449, 454, 456, 460, 476, 482, 514, 540, 582, 592, 620, 626}, {12, 20, 22, 28,
				30, 50, 52, 64, 66, 98, 104, 110, 116, 120, 130, 150, 198, 200, 202, 206, 208, 212, 214, 218, 220,
				224, 226, 228, 276, 288, 290, 292, 296, 300, 304, 308, 318, 320, 324, 328, 332, 336, 346, 348, 354,
				394, 426, 496, 506, 534, 640}};
		byte[][] sections = sectionNames(book);
        // The bounds ascend, so the first bound at or above record wins. For book 0 and record 30
        // that is bound 32 at j = 4, which gives sections[4]. A record above the last bound keeps
        // the {-33} default. sectionNames(book) needs at least as many rows as this bound list
        // has.
        for (int j = 0; j < sectionEnds[book].length; j++){

			if (record <= sectionEnds[book][j]){
                sectionName = sections[j];
				break;
			}
		}
		// The length is the sum of the five parts. For book 0 and record 30 that is 6 + 5 + 2 + 8
		// plus the section name's length.
		encodedBuffer = null;
		encodedBuffer = new byte[(bookLabels[book].length + recordLabel.length + recordDigits.length +
				sectionName.length + sectionLabel.length)];
		// The order is bookLabel, recordLabel, digits, sectionLabel, sectionName. Each offset below
		// is the running sum of the earlier lengths.
		System.arraycopy(bookLabels[book], 0, encodedBuffer, 0, bookLabels[book].length);
		System.arraycopy(recordLabel, 0, encodedBuffer, bookLabels[book].length, recordLabel.length);
        System.arraycopy(recordDigits, 0, encodedBuffer, bookLabels[book].length + recordLabel.length, recordDigits.length);
        System.arraycopy(sectionLabel, 0, encodedBuffer, bookLabels[book].length + recordLabel.length + recordDigits.length, sectionLabel.length);
        System.arraycopy(sectionName, 0, encodedBuffer, bookLabels[book].length + recordLabel.length + recordDigits.length + sectionLabel.length, sectionName.length);
    }

    // Reverses the decimal digits and shifts them into the glyph code range
    static byte[] encodeDigits(int value) {

        // Digits reversed, then shifted down by 133 into the glyph range. measureBytes later reads
        // them as unsigned.
        byte[] digitBytes = null;
        // Integer.toString gives ASCII digits 48 to 57. A negative value would also carry a '-'
        // byte.
        digitBytes = Integer.toString(value).getBytes();

        // Swaps ends inward. For "30" the bytes {51, 48} become {48, 51}.
        for (short left = 0; left < digitBytes.length / 2; ++left) {

            byte temp = digitBytes[left];
            digitBytes[left] = digitBytes[digitBytes.length - left - 1];
            digitBytes[digitBytes.length - left - 1] = temp;
        }

        for (short idx2 = 0; idx2 < digitBytes.length; ++idx2) {

            // 48 - 133 = -85 and 51 - 133 = -82, so 30 encodes as {-85, -82}. measureBytes reads
            // these as 171 and 174.
            digitBytes[idx2] = (byte)(digitBytes[idx2] - 133);
        }

        return digitBytes;
    }

    /**
     * Key handling in order: soft keys, then arrows and fire, then digit entry, glyph cycling with
     * RIGHT, LEFT or the same digit, and deletion. Each path sets the flags for the regions it
     * changes and repaints.
     */
    protected final void keyPressed(int keyCode) {

		// -6 starts or stops the search and -7 leaves the view, before any other handling.
		if (keyCode == -6) {
            toggleSearch();
            return;
        }
        if (keyCode == -7) {

            exitToMenu();
			return;
		}

        int action;
		// Digit keys get action -100 so that devices mapping 2, 4, 6 or 8 to game actions still
		// send them to text entry.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9){
			action = -100;
		}else{
			action = getGameAction(keyCode);
		}

		switch (action) {
            case UP:

                // With no entries the arrows do nothing.
                if (itemCount <= 0) return;
                redrawItems = true;
                selectPrevious();
                repaint();
                return;
            case DOWN:
                if (itemCount <= 0) return;
                redrawItems = true;
                selectNext();
                repaint();

                return;
            case FIRE:
                selectItem();
                return;
        }

		// Digits 2 to 9 and '0' start a new entry. '1', other keys and a second press of the same
		// digit do not, and nothing starts once typedWidth is past maxInputWidth.
		if ((keyCode > KEY_NUM1 && keyCode <= KEY_NUM9 || keyCode == KEY_NUM0) && keyCode != lastKey && typedWidth <= maxInputWidth) {

            // '0' is ignored until at least one glyph has been committed.
            if (keyCode != KEY_NUM0 || typedLength != 0) {

                // A different key ends the previous key's choice. Its set and slot are saved, and
                // digitPending makes commitInput append it. Example: pressing 2 and then 3 appends
                // key2Chars[0].
                if (lastKey != -1) {

                    digitPending = true;
                    digitRepeat = true;
                    prevKeyChars = activeKeyChars;
                    prevKeySlot = keySlot;
                    prevKeySlotCount = keySlotCount;
                }

                switch (keyCode) {

				// '0' keeps the previous key's glyph set, so the lines below re-read its length.
				case KEY_NUM0:
                    lastKey = KEY_NUM0;
					break;
				case KEY_NUM2:
                    activeKeyChars = key2Chars;
                    lastKey = KEY_NUM2;
					break;
				case KEY_NUM3:
                    activeKeyChars = key3Chars;
                    lastKey = KEY_NUM3;
					break;
				case KEY_NUM4:
                    activeKeyChars = key4Chars;
                    lastKey = KEY_NUM4;
					break;
				case KEY_NUM5:
                    activeKeyChars = key5Chars;
                    lastKey = KEY_NUM5;
                    break;
                case KEY_NUM6:
                    activeKeyChars = key6Chars;
                    lastKey = KEY_NUM6;
                    break;
                case KEY_NUM7:
                    activeKeyChars = key7Chars;
                    lastKey = KEY_NUM7;
                    break;
                case KEY_NUM8:
                    activeKeyChars = key8Chars;
                    lastKey = KEY_NUM8;
                    break;
                case KEY_NUM9:
                    activeKeyChars = key9Chars;
                    lastKey = KEY_NUM9;
                    break;
                }

                // A new key starts at slot keySlotCount - 1, which is index 0 of its glyph set.
                keySlotCount = activeKeyChars.length;
                keySlot = keySlotCount - 1;
                multiTapTimer.cancel();

                // A letter key opens a 1000 ms multi-tap window. '0' instead marks the text dirty,
                // so commitInput appends its fixed code.
                if (keyCode != KEY_NUM0) {
                    multiTapPending = true;
					multiTapTimer = null;

                    multiTapTimer = new Timer();
                    multiTapTimer.schedule(new ResetTimerTask(this), 1000L);

                }
                else{
					digitPending = true;
                    inputDirty = true;
                    digitRepeat = false;
                }

				// Only the letter keys show the keypad strip.
				if (keyCode != KEY_NUM0) keypadPending = true;
                // Commits whatever the branch above left pending. For the first key pressed there
                // is nothing to append yet.
                commitInput();
            }
        } else if (keyCode != lastKey && getGameAction(keyCode) != LEFT ||
				lastKey <= KEY_NUM1 || lastKey > KEY_NUM9 || typedWidth > maxInputWidth) {

			// RIGHT moves the highlight one cell right, wrapping at the end. A 4-glyph key goes
			// from slot 3 to 0, which is glyph index 3.
			if (getGameAction(keyCode) == RIGHT && lastKey > KEY_NUM1 && lastKey <= KEY_NUM9 &&
					typedWidth <= maxInputWidth){

                keySlot++;
				if (keySlot >= keySlotCount){
					keySlot = 0;
                }

				// Each cycle step restarts the 1000 ms multi-tap window.
				multiTapPending = true;
				multiTapTimer.cancel();
				multiTapTimer = new Timer();
				multiTapTimer.schedule(new ResetTimerTask(this), 1000L);
				keypadPending = true;
				repaint();

			} else if ((keyCode == -8 || keyCode == KEY_POUND) && !multiTapPending) {

				// -8 or '#' deletes the last glyph, but not while a multi-tap choice is open.
				// On empty text only the flags are reset.
				if (typedLength == 0) {

					digitRepeat = false;
					digitPending = false;
					inputDirty = true;
                } else {
                    // Drops the last raw code, then rebuilds inputBuffer from typedBuffer, so the
                    // transcoding is never applied twice.
                    typedLength--;

					System.arraycopy(typedBuffer, 0, inputBuffer, 0, typedLength);
					renderer.transcode(inputBuffer, typedLength);
					updateTypedWidth();
					digitRepeat = false;
					digitPending = false;
					inputDirty = true;
					redrawItems = true;
					commitInput();
				}
            }

		} else {
            // Reached on a repeat of the same digit, or LEFT, while a letter key is active. For a
            // 4-glyph key, slot 3 becomes 2 (index 1), and slot 0 wraps to 3 (index 0).
            keySlot--;

			if (keySlot < 0){
				keySlot = keySlotCount - 1;
			}

			// Like RIGHT, this restarts the multi-tap window and requests the keypad strip.
			multiTapPending = true;
			multiTapTimer.cancel();
			multiTapTimer = new Timer();
			multiTapTimer.schedule(new ResetTimerTask(this), 1000L);
			keypadPending = true;
			repaint();
		}

        // Stops any row scroll while the strip is pending. drawItems does not start a new scroll
        // in that state either.
        if (keypadPending){

			scrollTimer.cancel();
		}
    }

    /**
     * Moves down one entry. Inside the window only pageSlot and selectedIndex change. On the last
     * row the window slides by one, and from the last entry everything wraps to 1. Example: 10
     * entries, 4 rows, pageStart 7, pageSlot 4 and selectedIndex 10 all become 1.
     */
    private void selectNext() {

		if (pageSlot >= visibleCount){

            if (selectedIndex != itemCount){

                selectedIndex++;
                pageStart++;
			}
            else{
				selectedIndex = pageStart = pageSlot = 1;
            }

			// Only a window move needs rebuilt rowImages.
			needsRedraw = true;
            return;
		}

        selectedIndex++;
        pageSlot++;
	}

    /**
     * The mirror of selectNext.
     */
    private void selectPrevious() {

		// At the top row the window moves back by one. From entry 1 it wraps to the end: with 10
		// entries and 4 rows, selectedIndex 10, pageStart 7 and pageSlot 4.
		if (selectedIndex == pageStart){

			if (selectedIndex != 1){

				selectedIndex--;
                pageStart--;
            }
            else{
                selectedIndex = itemCount;
                pageStart = (short) (itemCount - visibleCount + 1);
                pageSlot = visibleCount;
            }
            needsRedraw = true;
            return;
        }

        // Inside the window only the selection moves, so rowImages stay valid.
        selectedIndex--;
        pageSlot--;
    }

    /**
     * Back, label and footer images are shared from mainScreen. Go and Stop are loaded from
     * mainScreen's imageDir through the renderer. A failure is printed, and the fields not yet
     * assigned keep their earlier values.
     */
    private void loadButtonImages() {

        try {

            backIcon = app.mainScreen.returnIcon;
			byte[] imageData = renderer.loadGifResource(app.mainScreen.imageDir + "Go");
			goImage = Image.createImage(imageData, 0, imageData.length);
            labelImage = app.mainScreen.selectIcon;
			imageData = renderer.loadGifResource(app.mainScreen.imageDir + "Stop");
			stopImage = Image.createImage(imageData, 0, imageData.length);
            footerImage = app.mainScreen.bottomBar;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens readerScreen for the selected entry. Its book becomes app.currentBook, its record
     * goes to bookRecords[book][2], and its match offset is passed with searchPattern. Ignored
     * while searching or with no entries.
     */
    private void selectItem() {

		if (searching || itemCount <= 0) return;

		// Stops the selected row's scroll before the screen changes.
		if (scrollTask != null) {
            scrollTask.cancel();
		}
		scrollTask = null;
		int itemIdx = selectedIndex - 1;
		app.currentBook = (Integer) items.elementAt(itemIdx * 3);
		// The entry's record is stored in column 2 of the book's row.
		app.bookRecords[app.currentBook][2] = (Integer) items.elementAt(itemIdx * 3 + 1);
		int matchOffset = (Integer) items.elementAt(itemIdx * 3 + 2);
		app.mainScreen.readerScreen.showMatch(matchOffset, searchPattern);
		app.display.setCurrent(app.mainScreen.readerScreen);
    }

	/**
	 * Moves the selection like the arrow keys and sets the same book fields as selectItem. It
	 * returns the new entry's match offset without changing screens; items must not be empty.
	 */
	public final int moveToMatch(boolean forward) {

        // No repaint is requested here. A window move only marks needsRedraw for the next paint.
        if (forward) selectNext();
		else selectPrevious();

        int itemIdx = selectedIndex - 1;
        app.currentBook = (Integer) items.elementAt(itemIdx * 3);
        app.bookRecords[app.currentBook][2] = (Integer) items.elementAt(itemIdx * 3 + 1);
        return (Integer) items.elementAt(itemIdx * 3 + 2);
    }

	/**
	 * While searching a PageLoadTask runs, and selecting or leaving is ignored. Stopping ends the
	 * task and redraws the list. Starting needs typed text; it clears the list and starts the task
	 * after 10 ms.
	 */
	private void toggleSearch() {

		// Stops the running search, then rebuilds rowImages from the entries the task added so far
		// and redraws the list and footer.
		if (searching) {
            searching = false;
            searchTask.running = false;
            if (searchTimer != null) searchTimer.cancel();
            if (searchTask != null) searchTask.cancel();
            searchTask = null;
            searchTimer = null;
            buildRowImages();
            redrawItems = true;
            redrawFooter = true;
            repaint();
			return;
		}
		// Without typed text '-6' does nothing.
		if (typedLength > 0) {

            searching = true;
            // drawItems calls scrollTimer.cancel() unconditionally, so a Timer must be in place
            // here.
            if (scrollTimer != null) scrollTimer.cancel();
            scrollTimer = null;
            scrollTimer = new Timer();
            if (scrollTask != null) scrollTask.cancel();
            // The window returns to entry 1 and items is emptied, so the task fills the list from
            // scratch.
            pageStart = pageSlot = selectedIndex = 1;
            itemCount = 0;
            items.removeAllElements();
            // needsRedraw stays false, so the next paint does not rebuild rows from the empty
            // list.
            needsRedraw = false;
            redrawInput = true;
            redrawItems = true;
            redrawFooter = true;
            repaint();
            searchTimer = new Timer();
            searchTask = new PageLoadTask(this);
            // The task runs once, 10 ms later, on searchTimer's thread.
            searchTimer.schedule(searchTask, 10L);
		}
    }

	/**
	 * Frees the list data, stops scrolling and shows app.mainScreen; ignored while searching.
	 */
	private void exitToMenu() {

		if (searching) return;

		// Releases the row data and stops any row scroll. scrollTimer stays null until
		// toggleSearch or a layout pass creates another.
		encodedBuffer = null;
		rowImages = null;
		items.removeAllElements();

        if (scrollTask != null){
            scrollTask.cancel();
        }
        scrollTask = null;
		if (scrollTimer != null){
			scrollTimer.cancel();
		}
		scrollTimer = null;
		app.display.setCurrent(app.mainScreen);

    }

    /**
     * A held key repeats the press, but for the soft keys, which act once. A repeated digit equals
     * lastKey, so it cycles glyphs instead of adding one.
     */
    protected final void keyRepeated(int keyCode) {
        if (keyCode != -6 && keyCode != -7) keyPressed(keyCode);
    }

    /**
     * Clears the list area, updates scrollBar, then draws each visible row. The selected row is
     * rendered fresh on accentColor; the others come from rowImages.
     */
    private void drawItems(Graphics graphics) {

        // Clears the list area before drawing rows, so rows past the last entry stay empty.
        graphics.setColor(backgroundColor);
        graphics.fillRect(listX, listY, listWidth, listHeight);
		// The scroll bar moves only when there are more entries than rows.
		if (itemCount > visibleCount){

			app.mainScreen.scrollBar.scrollTo(selectedIndex-1);
        }

		app.mainScreen.scrollBar.setGraphics(graphics);
		app.mainScreen.scrollBar.drawThumb();
		// Stops any earlier scroll. A new one starts below only if the selected row is too long.
		scrollTimer.cancel();

		if (items.size() == 0) {
			return;
		}

        // Bounded by both the entry count and the window, so a short last page draws fewer rows.
        for (int itemIdx = pageStart - 1; itemIdx < items.size() / 3 && itemIdx < visibleCount + (pageStart - 1); itemIdx++) {

            // The selected row is encoded and rendered fresh on accentColor every time. The other
            // rows use their cached images.
            if (itemIdx == selectedIndex - 1) {

				encodeItem(itemIdx);

                byte[] segmentData;
				short fittingLength = fitBytes(encodedBuffer, 0, encodedBuffer.length, rowWidth);

                // The whole line fits, so it is copied and rendered without scrolling.
                if (fittingLength == encodedBuffer.length) {

                    segmentData = new byte[fittingLength];

                    System.arraycopy(encodedBuffer, 0, segmentData, 0, fittingLength);

                } else {

                    // The text is wider than rowWidth: show the part that fits and scroll the full
                    // buffer after 500 ms, every scrollPeriod (200 ms), unless the keypad is
                    // showing.
                    segmentData = new byte[fittingLength];
					System.arraycopy(encodedBuffer, 0, segmentData, 0, fittingLength);

					// The selected line does not fit, so scroll it with a timer
					if(!keypadPending) {

                        // A new Timer each time, since scrollTimer may already be cancelled.
                        scrollTimer = new Timer();
                        // The task gets the full encodedBuffer with a window that starts at byte 0
                        // and has the length already drawn.
                        scrollTask = new ScrollTask(this);
						scrollTask.text = encodedBuffer;
						scrollTask.start = 0;
						scrollTask.length = fittingLength;
						// After 500 ms the task repeats every scrollPeriod, on scrollTimer's
						// thread.
						scrollTimer.schedule(scrollTask, 500L, scrollPeriod);
					}
				}

				configureRenderer(rowWidth, rowHeight, accentColor);
                renderer.setText(segmentData, 0, segmentData.length);
                renderer.renderToBuffer();
                currentImage = renderer.buffer;

            }
            else {

                // rowImages is indexed by window row. pageStart 3 and entry index 5 read
                // rowImages[3], which needs a rebuild after every window move.
                currentImage = rowImages[itemIdx - pageStart + 1];
            }
            try {
                // Rows stack down from originY. Window row 2 with originY 53 lands at y 123.
                graphics.drawImage(currentImage, originX, rowHeight * (itemIdx - (pageStart - 1)) + originY, Graphics.TOP | Graphics.LEFT);

            } catch (Exception ex) {

				// A missing or unusable row image is printed with the window values, and the loop
				// goes on.
				System.out.println("Exception in DarwingItems : " + ex);
				System.out.println(pageStart);
				System.out.println(visibleCount);
				System.out.println(this.itemCount);
				System.out.println(itemIdx);
            }
        }
    }

    private void updateTypedWidth() {
        // Measures the transcoded buffer, not the raw codes. It is called after every change to
        // the text.
        typedWidth = measureBytes(inputBuffer, 0, typedLength);
	}

	/**
	 * Draws one square per glyph of the active key, centred across the list area a third of the
	 * way down, with the current slot highlighted. It then calls commitInput. The cells are drawn
	 * only when the text is not dirty or a repeat is pending.
	 */
	private void drawKeypad(Graphics graphics) {

		keypadPending = !keypadPending;

		if (!inputDirty || digitRepeat) {

			// Example: a small font height of 20 gives cells of 22 pixels. 4 cells give a 92-pixel
			// strip, so with listWidth 235 the offset is 71 and cellY is 243 / 3 + 37 = 118.
			int cellSize = (renderer.smallFontHeights[app.fontIndex] + 2);
			int keypadWidth = keySlotCount * cellSize + 4;
			int horizontalOffset = (listWidth - keypadWidth) / 2;
			int cellY = listHeight / 3 + listY;

            for (byte j = 0; j < keySlotCount; j++) {

                if (activeKeyChars == null) break;

                // Cell j shows activeKeyChars[keySlotCount - j - 1], so the set is drawn in
                // reverse and cell keySlot holds the current choice.
                short glyphWidth = (short) renderer.glyphWidth(activeKeyChars[keySlotCount - j - 1]);
				int glyphLeft = (cellSize - glyphWidth) / 2;
                if (j == keySlot) {

                    graphics.setColor(selectedCellColor);
                    graphics.fillRect(horizontalOffset + (j * (cellSize)), cellY, cellSize, cellSize);

				} else {

					graphics.setColor(cellColor);
                    graphics.fillRect(horizontalOffset + (j * (cellSize)), cellY, cellSize, cellSize);
                }

                graphics.setColor(borderColor);
                graphics.drawRect(horizontalOffset + (j * (cellSize)), cellY, cellSize, cellSize);
                byte charCode = activeKeyChars[keySlotCount - j - 1];
                // The glyph is cut from renderer.fontStrip at its offset, centred in the cell and
                // raised 6 px above the cell top.
                graphics.drawRegion(renderer.fontStrip, renderer.glyphOffsets[charCode], 0, renderer.glyphWidth(charCode),
                        renderer.fontHeights[app.fontIndex], 0,
                        horizontalOffset + (j * (cellSize)) + glyphLeft,
                        cellY - 6, Graphics.TOP | Graphics.LEFT);

            }

            // The repeat is shown once and then cleared.
            if (digitRepeat) digitRepeat = false;
        }
        // commitInput does nothing unless inputDirty or digitPending is set.
        commitInput();

    }

    /**
     * Appends any pending glyph, copies typedBuffer into inputBuffer, transcodes it, measures it
     * and marks the header and list for redraw. Without inputDirty or digitPending nothing
     * changes.
     */
    public final void commitInput() {

		if (inputDirty || digitPending) {

            if (activeKeyChars != null && digitPending) {

				// '0' pressed inside an open multi-tap window first appends the previous key's
				// choice, then the code for '0'. Two bytes are added in that case.
				if (multiTapPending && lastKey == KEY_NUM0) {

                    typedBuffer[typedLength] = prevKeyChars[prevKeySlotCount - prevKeySlot - 1];
					typedLength++;
					multiTapPending = false;
				}

				// '0' appends the fixed code -33. Any other key appends the saved choice
				// prevKeyChars[prevKeySlotCount - prevKeySlot - 1].
				typedBuffer[typedLength] = (lastKey == KEY_NUM0) ? (byte) -33 : prevKeyChars[prevKeySlotCount - prevKeySlot - 1];
                typedLength++;

				if (!multiTapPending) digitRepeat = true;

				// After '0', lastKey is -1, so the next digit starts without committing anything
				// again.
				if (lastKey == KEY_NUM0) lastKey = -1;
			}

			digitPending = false;
            inputDirty = false;
            // inputBuffer is always rebuilt from the raw codes before transcoding.
            System.arraycopy(typedBuffer, 0, inputBuffer, 0, typedLength);
            renderer.transcode(inputBuffer, typedLength);
            updateTypedWidth();
            redrawInput = true;
			redrawItems = true;
		}
	}

    /**
     * Loads only while headerIcon is null. hideNotify clears it, and paint's layout needs it.
     */
    private void loadHeaderIcon() {

		try {
			// Loads only while the icon is null, so repeated showNotify calls reuse it.
			if (headerIcon == null) {
				byte[] iconData = loadResource("t2");
				headerIcon = Image.createImage(iconData, 0, iconData.length);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * Drops the header icon and popup image and stops the blink. The renderer's lineHeight goes
     * back to the current font height plus 2, undoing the rowHeight this view set.
     */
    protected final void hideNotify() {
        super.hideNotify();
        headerIcon = null;
        if (blinkTimer != null) {
            blinkTimer.cancel();
        }
        blinkTimer = null;
        popupImage = null;
        renderer.lineHeight = (byte) (renderer.fontHeights[renderer.host.fontIndex] + 2);

    }

    /**
     * Restores rowHeight in the shared renderer and restarts the blink timer only if hideNotify
     * stopped it. Paint's layout cancels any existing blinkTimer before making its own, so one
     * BlinkTask runs at a time.
     */
    protected final void showNotify() {

		super.showNotify();
        loadHeaderIcon();
        renderer.lineHeight = (byte) rowHeight;

        if (blinkTimer == null) {
			// Resets the renderer offset and re-measures the typed text before blinking resumes.
			renderer.setOffset(0, 0);
            updateTypedWidth();
			blinkTimer = new Timer();
            blinkTimer.schedule(new BlinkTask(this), 1000L, 1000L);
        }
    }

    /**
     * Sums glyph widths over data[start, end). Bytes are read unsigned, so -33 counts as glyph
     * 223. The total is narrowed to short.
     */
    private short measureBytes(byte[] data, int start, int end) {

		int totalWidth = 0;
        int idx;

        for (idx = start; idx < end; ++idx) {

            int value = data[idx] >= 0 ? data[idx] : 256 + data[idx];
			totalWidth += renderer.glyphWidth(value);
		}
		return (short) totalWidth;
    }

    // Returns the end index of the longest prefix that fits into maxWidth
    short fitBytes(byte[] data, int startIdx, int endIdx, int maxWidth) {

        // Grows the prefix one byte at a time and measures each whole prefix again. Example: five
        // 10-pixel glyphs with maxWidth 35 total 50, so the scan stops at 4 and returns 3.
        short spaceIdx;

		if (measureBytes(data, startIdx, endIdx) > maxWidth) {
            spaceIdx = (short) startIdx;

			// If even one glyph is too wide the loop never runs, and the result is startIdx: an
			// empty prefix.
			++spaceIdx;
			while (spaceIdx < endIdx && measureBytes(data, startIdx, spaceIdx) <= maxWidth) {
				++spaceIdx;
			}

            spaceIdx--;
		} else {
            // Everything fits, so the end index is returned unchanged.
            spaceIdx = (short) endIdx;
        }
        return spaceIdx;
    }

    /**
     * Must be called before each setText and renderToBuffer, because the header, unselected rows
     * and selected row each need their own width or background.
     */
    private void configureRenderer(short pageWidth, short lineHeight, int bgColor) {

        renderer.pageWidth = pageWidth;
        renderer.lineHeight = (byte) lineHeight;
        renderer.backgroundColor = bgColor;
		renderer.setLinesPerPage((byte) 1);

    }

    // Loads a resource and prepends the PNG header that was stripped from it
    public final byte[] loadResource(String resourceName) {

        byte[] imageData;
        int byteCount = 0;
        // The name is rooted at the jar top, so "tl" becomes "/tl".
        InputStream stream = this.getClass().getResourceAsStream("/" + resourceName);

        try {

			// The length comes from available() and the bytes are read in after the 16 header
			// bytes; a 300-byte resource yields a 316-byte array.
			byteCount = stream.available();
			imageData = new byte[byteCount + 16];

			new DataInputStream(stream).readFully(imageData, 16, byteCount);
			System.arraycopy(pngHeader, 0, imageData, 0, 16);
			stream.close();
			return imageData;

        } catch (Exception ex) {
			// Any failure prints, closes the stream and returns null. Both callers in this class
			// catch the exception that follows when they use it.
			ex.printStackTrace();

            try {

                stream.close();

            } catch (Exception ex2) {
                ex.printStackTrace();

            }

            return null;
        }
	}

	/**
	 * Returns the rows for book 0, 1 or 2; any other book throws ArrayIndexOutOfBoundsException.
	 * The literal is built again on every call.
	 */
	private static byte[][] sectionNames(int book) {

		// One table per book. Row j of a book is the section name encodeItem picks when record is
		// at or below sectionEnds[book][j].
		byte[][][] names = {{{18, 114, 13, 15, 41}, {21, 99, 11, 21, 113},
                {18, 73, 109, -33, 0, 26, 108, -33, -48, 0, 54, 103, 1, 20, -33, 5, 99, 110, 33, 11},
                {18, 73, 109, -33, 10, 26, 20, -33, -48, 0, 54, 103, 1, 20, -33, 34, 2, 114, 1},
                {18, 73, 109, -33, 15, 27, 20, -33, -48, 0, 54, 103, 1, 20, -33, 24, 47, 1, 15, 1, 4},
                {18, 73, 109, -33, 50, 114, 1, 12, 20, -33, -48, 0, 54, 103, 1, 20, -33, 21, 81, 114, 13, 0, 4},
                {18, 73, 109, -33, 3, 25, 47, 111, -33, -48, 0, 54, 103, 1, 20, -33, 26, 76, 27},
                {18, 73, 109, -33, 68, 69, 111, -33, -48, 91, 66, 109, -33, 8, 25, 1, 2, 41},
                {18, 73, 109, -33, 29, 95, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 54, 1, 117, 75},
                {18, 73, 109, -33, 29, 69, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, -33, 0, 21, 27, 0, 4},
                {18, 73, 109, -33, 24, 114, 111, -33, -48, 0, 54, 103, 1, 20, -33, 5, 33, 22, 111},
                {18, 73, 109, -33, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 24, 22, 1, 61},
                {18, 73, 109, -33, 32, 1, 61, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 12, 26, 61, 28},
                {18, 73, 109, -33, 10, 26, 0, 61, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 9, 22, 14},
                {18, 73, 109, -33, 15, 33, 62, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 61, 102, 1, 4},
                {18, 73, 109, -33, 50, 114, 1, 12, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 54, 46},
                {18, 73, 109, -33, 3, 1, 24, 62, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, -33, 98, 77, 1},
                {18, 73, 109, -33, 68, 1, 24, 62, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 9, 13, 32, 11, -33, 26,
                -33, 18, 13, 26, 67},
                {18, 73, 109, -33, 29, 95, 11, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 68, 13, 102, 41},
                {18, 73, 109, -33, 29, 47, 11, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 21, 77, 1, 12, 2, 113},
                {18, 73, 109, -33, 24, 27, 61, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 0, 8, 1, 12, 28},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 2, 33, 66, 41, -33, 26, -33, 32, 103, 111, -33, -48, 21,
                62, 0, 12, 87, 113, -33, 26, -33, 21, 66, 1, 98, 1, 4},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 10, 26, 20, -33, -48, 102, 66, 1, 24, 31, -33, 102, 113,
                -33, 54, 97, -33, 24, 11, 0, 12, 24, 11, -33, 10, 12, -33, 21, 1, 108, -33, 9, 27, 10, -33, 5, 73, 13,
                93, -33, 102, 25, 25, 11, -33, -57, 54, 47, 13, -58},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 15, 27, 20, -33, -48, 0, 54, 103, 1, 20, -33, 26, 102,
                110, 1, 4},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 50, 114, 1, 12, 20, -33, -48, 0, 54, 103, 1, 20, -33,
                98, 13, 74},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 3, 25, 47, 111, -33, -48, 0, 54, 103, 1, 20, -33, 12,
                29, 112},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 68, 69, 111, -33, -48, 0, 54, 103, 1, 20, -33, 24, 103,
                1, 52},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 29, 95, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 80,
                110, 1, 96},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 29, 69, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 91,
                73, 36},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 24, 114, 111, -33, -48, 0, 54, 103, 1, 20, -33, 0, 21,
                27, 0, 108, -33, 106, 22, 69, 11, 28, -33, 26, -33, 21, 47, 114, 27, 108, -33, 0, 19, 22, 1, 19, 101},
                {18, 73, 109, -33, 15, 31, -33, 0, 20, -33, -48, 0, 54, 103, 1, 20, -33, 15, 13, 2, 13, 32, 11, 23, -33,
                26, -33, 68, 103, 1, 12, -33, 54, 33, 27, 0, 24, 1, 4},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 32, 103, 111, -33, -48, 0, 54, 103, 1, 20, -33, 9, 27, 12, 10,
                24, 31, -33, 29, 1, -33, 26, -33, 34, 68, 1, 21, 33, 11, 24, 31, -33, 29, 1},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 10, 26, 20, -33, -48, 0, 54, 103, 1, 20, -33, 24, 60, 12},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 15, 27, 20, -33, -48, 0, 54, 103, 1, 20, -33, 26, 98, 94},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 50, 114, 1, 12, 20, -33, 26, -33, 15, 31, -33, 26, -33, 3, 25,
                47, 111, -33, -48, 0, 54, 103, 1, 20, -33, 29, 37, 113, -33, 26, -33, 0, 54, 103, 1, 20, -33, 0, 54, 33,
                1, 30, -33, 21, 27, 0, 4},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 68, 69, 111, -33, 26, -33, 15, 31, -33, 26, -33, 29, 95, 6,
                111, -33, -48, 0, 54, 103, 1, 20, -33, 0, 98, 13, 0, 12, -33, 26, -33, 68, 114, 1, 10, 4},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 29, 69, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 26, 72, 33,
                41},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 24, 114, 111, -33, -48, 0, 54, 103, 1, 20, -33, 0, 12, 42},
                {18, 73, 109, -33, 50, 114, 110, 111, -33, -48, 0, 21, 13, -33, 2, 113, -33, 21, 88, 13, 26, 93, -33,
                26, -33, 24, 114, 31, -33, 0, 61, -33, 21, 25, 103, 13},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 32, 103, 111, -33, -48, 0, 54, 103, 1, 20, -33, 10, 18,
                1, 85, -33, 26, -33, 8, 114, 1, 10},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 10, 26, 20, -33, -48, 0, 54, 103, 1, 20, -33, 54, 11, 26,
                10},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 15, 27, 20, -33, -48, 0, 54, 103, 1, 20, -33, 98, 73, 1,
                70},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 50, 114, 1, 12, 20, -33, -48, 0, 54, 103, 1, 20, -33, 10,
                32, 1, 4},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 3, 25, 47, 111, -33, -48, 21, 66, 1, 117, 109, -33, 2, 1,
                24, 103, 31},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 68, 69, 111, -33, -48, 21, 66, 1, 117, 109, -33, 3, 62,
                68, 103, 31},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 29, 95, 6, 111, -33, -48, 21, 66, 1, 117, 109, -33, 21,
                6, 95, 13, 98, 113}},
                {{18, 114, 13, 15, 41}, {21, 99, 11, 21, 113},
                {18, 73, 109, -33, 0, 26, 108, -33, -48, 0, 54, 103, 1, 20, -33, 5, 99, 110, 33, 11},
                {18, 73, 109, -33, 10, 26, 20, -33, -48, 0, 54, 103, 1, 20, -33, 34, 2, 114, 1},
                {18, 73, 109, -33, 15, 27, 20, -33, -48, 0, 54, 103, 1, 20, -33, 5, 58, 110, 31},
                {18, 73, 109, -33, 50, 114, 1, 12, 20, -33, -48, 0, 54, 103, 1, 20, -33, 24, 47, 1, 15, 1, 4},
                {18, 73, 109, -33, 3, 25, 47, 111, -33, -48, 0, 54, 103, 1, 20, -33, 21, 81, 114, 13, 0, 4},
                {18, 73, 109, -33, 68, 69, 111, -33, -48, 21, 66, 1, 117, 109, -33, 26, 76, 27},
                {18, 73, 109, -33, 29, 95, 6, 111, -33, -48, 21, 66, 1, 117, 109, -33, 21, 13, 2, 27, 78, -33, 2, 113,
                -33, 91, 66, 109},
                {18, 73, 109, -33, 29, 69, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 0, 21, 27, 0, 4},
                {18, 73, 109, -33, 24, 114, 111, -33, -48, 21, 66, 1, 117, 109, -33, 5, 33, 22, 111},
                {18, 73, 109, -33, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 24, 22, 1, 61},
                {18, 73, 109, -33, 32, 1, 61, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 12, 26, 61, 28},
                {18, 73, 109, -33, 10, 26, 0, 61, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 0, 87, 6, 103, 1, 93},
                {18, 73, 109, -33, 15, 33, 62, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 9, 22, 14},
                {18, 73, 109, -33, 50, 114, 1, 12, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 61, 102, 1, 4},
                {18, 73, 109, -33, 3, 1, 24, 62, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 54, 46},
                {18, 73, 109, -33, 68, 1, 24, 62, 10, 29, 111, -33, -48, 21, 66, 1, 117, 109, -33, 98, 77, 1},
                {18, 73, 109, -33, 29, 95, 11, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 21, 88, 1, 21, 110, 1, 4},
                {18, 73, 109, -33, 29, 33, 47, 11, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 68, 13, 102, 41},
                {18, 73, 109, -33, 24, 27, 61, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 72, 110, 53},
                {18, 73, 109, -33, 2, 33, 66, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 0, 8, 1, 12, 28},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 32, 103, 111, -33, -48, 0, 54, 103, 1, 20, -33, 21, 62,
                0, 12, 87, 113},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 10, 26, 20, -33, -48, 0, 54, 103, 1, 20, -33, 21, 77, 1,
                12, 2, 113},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 15, 27, 20, -33, -48, 0, 54, 103, 1, 20, -33, 54, 47,
                13},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 50, 114, 1, 12, 20, -33, -48, 0, 54, 103, 1, 20, -33,
                26, 102, 1, 19, 41},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 3, 25, 47, 111, -33, -48, 0, 54, 103, 1, 20, -33, 98,
                13, 74, -33, 26, -33, 10, 32, 112},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 68, 69, 111, -33, -48, 0, 54, 103, 1, 20, -33, 12, 29,
                112},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 29, 95, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 76, 1,
                21, 112, -33, 68, 11, 23},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 29, 69, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 102,
                95, 1, 19, 41},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 24, 114, 111, -33, -48, 0, 54, 103, 1, 20, -33, 26, -33,
                26, 10, 32, 88, 113},
                {18, 73, 109, -33, 15, 31, -33, 0, 20, -33, -48, 0, 54, 103, 1, 20, -33, 24, 103, 1, 52},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 32, 103, 111, -33, -48, 0, 54, 103, 1, 20, -33, 80, 110, 1, 96},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 10, 26, 20, -33, -48, 0, 54, 103, 1, 20, -33, 91, 73, 36},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 15, 27, 20, -33, -48, 0, 54, 103, 1, 20, -33, 21, 47, 114, 27,
                108, -33, 0, 19, 22, 1, 19, 101, -33, 26, -33, 0, 21, 27, 0, 108, -33, 106, 22, 69, 11, 28},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 50, 114, 1, 12, 20, -33, -48, 0, 54, 103, 1, 20, -33, 59, 2,
                53, -33, 54, 33, 27, 0, 24, 1, 4},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 3, 25, 47, 111, -33, -48, 0, 54, 103, 1, 20, -33, 9, 27, 12,
                10, 24, 31, -33, 29, 1, -33, 26, -33, 34, 68, 1, 21, 33, 11, 24, 31, -33, 29, 1},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 68, 69, 111, -33, -48, 0, 54, 103, 1, 20, -33, 24, 60, 12, -33,
                26, -33, 87, 114, 11},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 29, 95, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 98, 66, 111,
                -33, 9, 27, 12, 10, 23},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 29, 69, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 26, 98, 94},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 24, 114, 111, -33, -48, 0, 54, 103, 1, 20, -33, 29, 37, 113},
                {18, 73, 109, -33, 50, 114, 110, 111, -33, -48, 0, 54, 103, 1, 20, -33, 68, 95, 88, 113},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 32, 103, 111, -33, -48, 0, 54, 33, 1, 30, -33, 21, 27, 0,
                4},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 10, 26, 20, -33, -48, 0, 54, 103, 1, 20, -33, 68, 114, 1,
                10, 4},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 15, 27, 20, -33, -48, 0, 54, 103, 1, 20, -33, 26, 72, 33,
                41},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 50, 114, 1, 12, 20, -33, -48, 0, 54, 103, 1, 20, -33, 0,
                12, 42},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 3, 25, 47, 111, -33, -48, 0, 54, 103, 1, 20, -33, 0, 21,
                13, -33, 2, 113, -33, 21, 88, 13, 26, 93, -33, 26, -33, 24, 114, 31, -33, 0, 61, -33, 21, 25, 103, 13,
                -33, 26, -33, 10, 18, 1, 85},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 68, 69, 111, -33, -48, 0, 54, 103, 1, 20, -33, 54, 11,
                26, 10},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 29, 95, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 98, 73,
                1, 70},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 29, 69, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 10, 32,
                1, 4},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 24, 114, 111, -33, -48, 21, 66, 1, 117, 109, -33, 2, 1,
                24, 103, 31},
                {18, 73, 109, -33, 3, 25, 47, 1, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 3, 62, 68, 103, 31},
                {24, 107, 1, 29, 31, -33, 2, 13, 61, 24, 11, 106, 31, -33, 3, 13, 2, 13, 102, 41, -33, 21, 13, 8, 86,
                -33, 87, 17, 33, 111, -33, 0, 19, 69, 1, 23, -33, 54, 77, 13, 4, -33, 34, 32, 113, -33, 0, 19, 110, 113,
                -33, 0, 19, 88, 17, 22, 31, -33, 21, 103, 1, 12, 20, -33, 68, 33, 13, 0, 61, 30}},
                {{18, 114, 13, 15, 41},
                {18, 73, 109, -33, -33, 0, 26, 108, -33, -48, 0, 54, 103, 1, 20, -33, 5, 99, 110, 33, 11},
                {18, 73, 109, -33, -33, 10, 26, 20, -33, -48, 0, 54, 103, 1, 20, -33, 34, 2, 114, 1},
                {18, 73, 109, -33, 15, 27, 20, -33, -48, 0, 54, 103, 1, 20, -33, 24, 47, 1, 15, 1, 4},
                {18, 73, 109, -33, 50, 114, 1, 12, 20, -33, -48, 0, 54, 103, 1, 20, -33, 21, 81, 114, 13, 0, 4},
                {18, 73, 109, -33, 3, 25, 47, 111, -33, -48, 0, 54, 103, 1, 20, -33, 26, 76, 27},
                {18, 73, 109, -33, 68, 69, 111, -33, -48, 0, 54, 103, 1, 20, -33, 91, 66, 109},
                {18, 73, 109, -33, 29, 95, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 21, 13, 10, 106, 1, 23},
                {18, 73, 109, -33, 29, 69, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 5, 33, 22, 111},
                {18, 73, 109, -33, 24, 114, 111, -33, -48, 0, 54, 103, 1, 20, -33, 24, 22, 1, 61},
                {18, 73, 109, -33, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 12, 26, 61, 28},
                {18, 73, 109, -33, 32, 1, 61, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 0, 87, 6, 103, 1, 93},
                {18, 73, 109, -33, 10, 26, 0, 61, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 9, 22, 14},
                {18, 73, 109, -33, 15, 33, 62, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 61, 102, 1, 4},
                {18, 73, 109, -33, 50, 114, 1, 12, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 54, 46},
                {18, 73, 109, -33, 3, 1, 24, 62, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 98, 77, 1},
                {18, 73, 109, -33, 68, 1, 24, 62, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 2, 33, 86, -33, 5, 47,
                1, 12, 5, 114, 1, 30, -33, 54, 13, 0, 20},
                {18, 73, 109, -33, 29, 95, 11, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 68, 13, 102, 41},
                {18, 73, 109, -33, 29, 47, 11, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 72, 110, 53},
                {18, 73, 109, -33, 24, 27, 61, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 0, 8, 1, 12, 28},
                {18, 73, 109, -33, 2, 33, 66, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 21, 77, 1, 12, 2, 113},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 32, 103, 111, -33, -48, 0, 54, 103, 1, 20, -33, 54, 47,
                13},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 10, 26, 20, -33, -48, 0, 54, 103, 1, 20, -33, 26, 102,
                1, 19, 41},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 15, 27, 20, -33, -48, 0, 54, 103, 1, 20, -33, 10, 32,
                112, -33, 26, -33, 98, 13, 74},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 50, 114, 1, 12, 20, -33, -48, 0, 54, 103, 1, 20, -33,
                12, 29, 112},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 3, 25, 47, 111, -33, -48, 0, 54, 103, 1, 20, -33, 76, 1,
                21, 112, -33, 68, 11, 23},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 68, 69, 111, -33, -48, 0, 54, 103, 1, 20, -33, 102, 95,
                1, 19, 41},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 29, 95, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 26,
                10, 32, 88, 113, -33, 26, -33, 0, 21, 1, 24, 41},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 29, 69, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 24,
                103, 1, 52},
                {18, 73, 109, -33, 2, 33, 66, 41, -33, 26, -33, 24, 114, 111, -33, -48, 0, 54, 103, 1, 20, -33, 80, 110,
                1, 96}, {18, 73, 109, -33, 15, 31, -33, 0, 20, -33, -48, 0, 54, 103, 1, 20, -33, 19, 88, 1, 23},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 32, 103, 111, -33, -48, 0, 54, 103, 1, 20, -33, 91, 73, 36},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 10, 26, 20, -33, -48, 0, 54, 103, 1, 20, -33, 0, 21, 27, 0,
                108, -33, 21, 47, 114, 27, 108},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 15, 27, 20, -33, -48, 0, 54, 103, 1, 20, -33, 15, 13, 2, 13,
                32, 11, 23, -33, 26, -33, 68, 103, 1, 12, -33, 54, 33, 27, 0, 24, 1, 4},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 50, 114, 1, 12, 20, -33, -48, 0, 54, 103, 1, 20, -33, 9, 27,
                12, 10, 24, 31, -33, 29, 1, -33, 26, -33, 34, 68, 1, 21, 33, 11, 24, 31, -33, 29, 1},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 3, 25, 47, 111, -33, -48, 0, 54, 103, 1, 20, -33, 24, 60, 12,
                -33, 26, -33, 87, 114, 11},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 68, 69, 111, -33, -48, 0, 54, 103, 1, 20, -33, 26, 98, 94},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 29, 95, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 29, 37, 113},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 29, 69, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 0, 54, 33, 1,
                30, -33, 21, 27, 0, 4},
                {18, 73, 109, -33, 15, 31, -33, 26, -33, 24, 114, 111, -33, -48, 0, 54, 103, 1, 20, -33, 0, 98, 13, 0,
                12}, {18, 73, 109, -33, 50, 114, 110, 111, -33, -48, 0, 54, 103, 1, 20, -33, 68, 114, 1, 10, 4},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 32, 103, 111, -33, -48, 0, 54, 103, 1, 20, -33, 26, 72,
                33, 41},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 10, 26, 20, -33, -48, 0, 54, 103, 1, 20, -33, 0, 12, 42},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 15, 27, 20, -33, -48, 0, 21, 13, -33, 2, 113, -33, 21,
                88, 13, 26, 93, -33, 26, -33, 24, 114, 31, -33, 0, 61, -33, 21, 25, 103, 13},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 50, 114, 1, 12, 20, -33, -48, 0, 54, 103, 1, 20, -33, 10,
                18, 1, 85},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 3, 25, 47, 111, -33, -48, 0, 54, 103, 1, 20, -33, 54, 11,
                26, 10},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 68, 69, 111, -33, -48, 0, 54, 103, 1, 20, -33, 98, 73, 1,
                70},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 29, 95, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 10, 32,
                1, 4},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 29, 69, 6, 111, -33, -48, 0, 54, 103, 1, 20, -33, 2, 1,
                24, 103, 114, 1, -33, 26, -33, 72, 25, 11, 26, 98, 114, 1, 30, -33, 98, 13, 74, -33, 0, 19, 55, 66, 25,
                113},
                {18, 73, 109, -33, 50, 114, 109, -33, 26, -33, 24, 114, 111, -33, -48, 0, 54, 103, 1, 20, -33, 3, 62,
                68, 103, 31},
                {18, 73, 109, -33, 3, 25, 47, 1, 29, 111, -33, -48, 21, 66, 1, 117, 109, -33, 21, 6, 95, 13, 98, 113}}};
		return names[book];
	}

    protected final void pointerPressed(int x, int y) {
        // Only stored here. The decision is made on release.
        pressX = x;
        pressY = y;
    }

    /**
     * Only footer taps count: the press and the release must both be in the footer and in the same
     * third. With width 240, both at 160 or more leave, both between 80 and 160 select, and both
     * at 80 or less start or stop the search.
     */
    protected final void pointerReleased(int x, int y) {

		int startX = pressX;
        int startY = pressY;
        int endX = x;
        int endY = y;

        // With width 240 the thirds split at 80 and 160.
        int oneThirdScreen = width / 3;
        int twoThirds = oneThirdScreen << 1;
        int footerTop = height - footerImage.getHeight();
        // A press or release above the footer ignores the tap.
        if (endY < footerTop || startY < footerTop) return;
        // The right third leaves the view, provided the release is also at 160 or more.
        if (startX >= twoThirds) {

			if (endX >= twoThirds){
			    exitToMenu();
            }
			return;
        }
        // In the middle third the release must also land strictly between 80 and 160 to select.
        if (startX > oneThirdScreen) {

            if (endX > oneThirdScreen && endX < twoThirds){
                selectItem();
            }

        } else if (startX <= oneThirdScreen) {

            // In the left third a release at 80 or less starts or stops the search.
            if (endX <= oneThirdScreen){
                toggleSearch();
            }

        }
    }
}
