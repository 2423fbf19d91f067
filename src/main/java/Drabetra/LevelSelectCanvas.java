/*
 * Full-screen picker that sends the reader to a chosen page or record of the current book. paint
 * lays out two labelled number fields between the shared header and footer. keyPressed and
 * pointerReleased edit a digit string for the selected field, and confirm turns that string into
 * midlet.currentRecord and opens the reader screen. loadBook must run before the canvas is shown:
 * it copies the record bounds from midlet.bookRecords, reads the page table into recordPages and
 * measures the fixed widths that paint centres on. The selected field, input and digitCount
 * persist between paints, and loadBook or a field switch resets them.
 */
package Drabetra;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelectCanvas extends Canvas {

	private Drabetra_2 midlet;

	private TextRenderer renderer;

	private short width;

	private short height;

	private short bodyHeight;

	/**
	 * Cleared by the first paint that finishes reading sizes and images, and nothing sets it
	 * again, so later size changes are not re-read.
	 */
	private boolean needsLayout = true;

	private boolean active = false;

	private int backgroundColor = 0xA78FA7;

	private int headerHeight;

	/**
	 * Left and top of the centred first label, set on every paint; all frames drawn afterwards are
	 * placed relative to them.
	 */
	private int boxLeft;

	private int boxTop;

	/**
	 * Width used for every frame in paint, so the field 1 and field 2 frames come out the same
	 * width.
	 */
	private int itemWidth;

	/**
	 * Measured once in loadBook from fixed templates, so the number lines stay centred on a
	 * constant width.
	 */
	private int field1Width;

	private int field2Width;

	/**
	 * Passed unchanged to readerScreen.showRecord by confirm.
	 */
	private int sourceKind;

	/**
	 * Selected field, 1 or 2: field 1 is checked against the book's page count, field 2 against
	 * the record range.
	 */
	private int field = 1;

	/**
	 * Touch start saved by pointerPressed and read by pointerReleased.
	 */
	private int pointerX = 0;

	private int pointerY = 0;

	private byte maxDigits = 4;

	private byte digitCount = 0;

	/**
	 * Typed digits; its length always equals digitCount, because every path that changes one
	 * changes the other, and it never starts with 0.
	 */
	private String input = "";

	private Image headerImage;

	private Image footerImage;

	private Image leftImage;

	private Image rightImage;

	/**
	 * Page entry per record; entry i belongs to record firstRecord + i in confirm.
	 */
	private short[] recordPages;

	public LevelSelectCanvas(Drabetra_2 midlet, TextRenderer renderer) {
		this.midlet = midlet;
		this.renderer = renderer;
		setFullScreenMode(true);
	}

	public final void paint(Graphics graphics) {
		if (needsLayout) {
			try {
				width = (short) getWidth();
				height = (short) getHeight();
				headerImage = midlet.mainScreen.topBar;
				footerImage = midlet.mainScreen.bottomBar;
				leftImage = midlet.mainScreen.selectIcon;
				rightImage = midlet.mainScreen.returnIcon;
				headerHeight = headerImage.getHeight();
				int footerH = footerImage.getHeight();
				// The body height left between the header and footer images.
				bodyHeight = (short) (height - headerHeight - footerH);
				needsLayout = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, width, height);

		midlet.mainScreen.drawLayout(graphics);

		// Draw right softkey image
		graphics.drawImage(rightImage,
				width - rightImage.getWidth() - midlet.mainScreen.margin,
				height - footerImage.getHeight()
						+ (footerImage.getHeight() - rightImage.getHeight()) / 2,
				0);

		// Draw left softkey image
		graphics.drawImage(leftImage,
				midlet.mainScreen.margin,
				height - footerImage.getHeight()
						+ (footerImage.getHeight() - leftImage.getHeight()) / 2,
				0);

		// Byte strings handed to the renderer as the labels above field 1 and field 2.
		byte[] field1Label = { 68, 22, 1, 12, 28, -33, 21, 66, 1, 19, 113, -33, -48 };
		byte[] field2Label = { 68, 22, 1, 12, 28, -33, 72, 95, 55, 113, -48 };

		renderer.setText(field1Label, 0, field1Label.length);
		renderer.pageWidth = width - 5;
		renderer.noRender = true;

		// Centres a four-line block in the body: bodyHeight 200 and lineHeight 35 (set in
		// showNotify) put y 30 pixels below the header.
		int y = (bodyHeight - 4 * renderer.lineHeight) / 2 + headerHeight;
		itemWidth = renderer.measureWidth(field1Label, 0, field1Label.length);
		// Negative when the text is narrower than the screen, which centres it. Width 240 and
		// itemWidth 100 give xOffset -70, so the box left edge boxLeft is 70.
		int xOffset = (itemWidth - width) / 2;
		boxLeft = -xOffset;
		boxTop = y;

		renderer.setOffset(xOffset, y);
		// The renderer draws with whatever Graphics it holds, so this must be set before paint.
		renderer.graphics = graphics;
		renderer.paint();

		// Rows step down one lineHeight each: first label, field 1 number, second label, field 2
		// number.
		int subY = y + renderer.lineHeight;
		byte[] text = null;

		// The first field has the page-count digits in bytes 0 to 3, then the 0xce byte at 4, then
		// the typed digits. Unused leading bytes stay zero.
		if (input.length() > 0 & field == 1) {
			byte[] limitDigits = encodeNumber(midlet.pageCounts[midlet.currentBook]);
			// parseInt cannot fail here, since input holds one to four digits with no leading
			// zero.
			byte[] inputDigits = encodeNumber(Integer.parseInt(input));
			text = new byte[inputDigits.length + 5];
			System.arraycopy(limitDigits, 0, text, 0, limitDigits.length);
			text[4] = (byte) 0xce;
			System.arraycopy(inputDigits, 0, text, 5, inputDigits.length);
		} else {
			// With nothing typed into this field, only the limit digits and the separator byte are
			// shown.
			text = new byte[5];
			byte[] limitDigits = encodeNumber(midlet.pageCounts[midlet.currentBook]);
			System.arraycopy(limitDigits, 0, text, 0, limitDigits.length);
			text[4] = (byte) 0xce;
		}
		renderer.setText(text, 0, text.length);
		// Centres on the fixed template width from loadBook, so the line does not shift as digits
		// are typed.
		xOffset = (field1Width - width) / 2;

		renderer.setOffset(xOffset + 7, subY);
		renderer.paint();
		renderer.setText(field2Label, 0, field2Label.length);
		renderer.pageWidth = width - 5;
		renderer.noRender = true;
		subY += 1 * renderer.lineHeight;
		int field2LabelWidth = renderer.measureWidth(field2Label, 0, field2Label.length);

		xOffset = (field2LabelWidth - width) / 2;

		itemWidth = renderer.measureWidth(field1Label, 0, field1Label.length);

		renderer.setOffset(xOffset, subY);

		renderer.paint();

		subY += renderer.lineHeight;

		// Same layout as field 1, but with three slots: lastRecord digits in bytes 0 to 2, the
		// separator at 3, typed digits from 4.
		if (input.length() > 0 & field == 2) {
			byte[] limitDigits = encodeNumber(midlet.lastRecord);
			byte[] inputDigits = encodeNumber(Integer.parseInt(input));
			text = new byte[inputDigits.length + 4];
			System.arraycopy(limitDigits, 0, text, 0, limitDigits.length);
			text[3] = (byte) 0xce;
			System.arraycopy(inputDigits, 0, text, 4, inputDigits.length);
		} else {
			text = new byte[4];
			byte[] limitDigits = encodeNumber(midlet.lastRecord);
			System.arraycopy(limitDigits, 0, text, 0, limitDigits.length);
			text[3] = (byte) 0xce;
		}
		renderer.setText(text, 0, text.length);
		xOffset = (field2Width - width) / 2;
		renderer.setOffset(xOffset + 5, subY);

		renderer.paint();

		// Draw bordered rectangle for selected item
		graphics.setColor(0xffffff);
		int margin = 4;
		// The dotted inner frame marks the focused field; the solid frame around each number row
		// is drawn either way.
		if (field == 1) {
			graphics.setStrokeStyle(Graphics.DOTTED);
			graphics.drawRect(boxLeft - margin, boxTop
					+ renderer.lineHeight, itemWidth + 2 * margin,
					renderer.lineHeight - 5);
		}
		margin = 6;

		// Draw solid frame around the first input field
		graphics.setStrokeStyle(Graphics.SOLID);
		// The solid frame starts 2 pixels above the dotted one and is 4 pixels taller.
		graphics.drawRect(boxLeft - margin, boxTop + renderer.lineHeight
				- 2, itemWidth + 2 * margin, renderer.lineHeight - 5 + 2 * 2);

		// Draw double dotted outer frame around both fields
		graphics.setStrokeStyle(Graphics.DOTTED);
		int outerMargin = 20;
		// The outer frame is four lines tall and starts 5 pixels below the first label; the second
		// rectangle is one pixel larger on every side, which doubles the line.
		graphics.drawRect(boxLeft - outerMargin, boxTop + 5, itemWidth
				+ 2 * outerMargin, 4 * renderer.lineHeight);
		graphics.drawRect(boxLeft - outerMargin - 1,
				boxTop - 1 + 5, itemWidth + 2 * outerMargin + 2, 4
						* renderer.lineHeight + 2);

		graphics.setStrokeStyle(Graphics.DOTTED);
		margin = 4;
		if (field == 2) {
			// Field 2's number row sits three lines below boxTop.
			graphics.drawRect(boxLeft - margin, boxTop
					+ renderer.lineHeight + 2 * renderer.lineHeight, itemWidth + 2
					* margin, renderer.lineHeight - 5);
		}
		margin = 6;

		graphics.setStrokeStyle(Graphics.SOLID);
		graphics.drawRect(boxLeft - margin, boxTop + renderer.lineHeight
				+ 2 * renderer.lineHeight - 2, itemWidth + 2 * margin,
				renderer.lineHeight - 5 + 2 * 2);
	}

	protected final void keyPressed(int keyCode) {
		// Example: in field 1 with input "12", pressing 3 gives "123" with digitCount 3; after
		// four digits further presses are ignored.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// A leading zero is refused, and input is capped at maxDigits.
			if (digitCount < maxDigits && (keyCode != KEY_NUM0 || digitCount != 0)) {
				switch (keyCode) {
				case KEY_NUM0:
					input += "0";
					break;
				case KEY_NUM1:
					input += "1";
					break;
				case KEY_NUM2:
					input += "2";
					break;
				case KEY_NUM3:
					input += "3";
					break;
				case KEY_NUM4:
					input += "4";
					break;
				case KEY_NUM5:
					input += "5";
					break;
				case KEY_NUM6:
					input += "6";
					break;
				case KEY_NUM7:
					input += "7";
					break;
				case KEY_NUM8:
					input += "8";
					break;
				case KEY_NUM9:
					input += "9";
					break;
				default:
					break;
				}
				digitCount++;
				repaint();
			}
			return;
		}

		// Key code -8 drops the last typed digit and does nothing when input is empty.
		if (keyCode == -8) {
			if (digitCount != 0) {
				input = input.substring(0, digitCount - 1);
				digitCount--;
				repaint();
			}
			return;
		}
		// Raw codes -5 and -6 confirm and -7 goes back; they are tested before getGameAction, so
		// they never reach the switch below.
		if (keyCode == -5) {
			confirm();
			return;
		}
		if (keyCode == -6) {
			confirm();
			return;
		}
		if (keyCode == -7) {
			goBack();
			return;
		}

		int action = getGameAction(keyCode);
		switch (action) {
		// UP and DOWN wrap between field 1 and field 2 and clear the input. Field 1 allows 4 digits
		// and field 2 allows 3.
		case UP:
			if (field > 1) {
				field--;
			} else {
				field = 2;
			}
			digitCount = 0;
			input = "";
			if (field == 1) {
				maxDigits = 4;
			} else {
				maxDigits = 3;
			}
			repaint();
			return;
		case DOWN:
			if (field < 2) {
				field++;
			} else {
				field = 1;
			}
			digitCount = 0;
			input = "";
			if (field == 1) {
				maxDigits = 4;
			} else {
				maxDigits = 3;
			}
			repaint();
			return;
		case FIRE:
			confirm();
			break;
		default:
			break;
		}
	}




	protected final void keyRepeated(int keyCode) {
		// Only the arrows repeat, so holding a key never confirms or types twice.
		if (keyCode == -2 || keyCode == -1 || keyCode == -3 || keyCode == -4)
			keyPressed(keyCode);
	}

	/**
	 * Reverses the decimal digits, then subtracts 0x85 from each character byte. For 42, the text
	 * "42" becomes the bytes of '2' then '4', each lowered by 0x85.
	 */
	private static byte[] encodeNumber(int value) {
		byte[] numBytes = Integer.toString(value).getBytes();
		for (short i = 0; i < numBytes.length / 2; i++) {
			byte temp = numBytes[i];
			numBytes[i] = numBytes[numBytes.length - i - 1];
			numBytes[numBytes.length - i - 1] = temp;
		}
		for (short i = 0; i < numBytes.length; i++) {
			numBytes[i] -= 0x85;
		}
		return numBytes;
	}

	/**
	 * Empty or out-of-range input returns without any change, which leaves the user on this
	 * screen.
	 */
	private void confirm() {
		if (field != 2) {
			if (input.compareTo("") == 0) {
				return;
			}
			// At most four digits reach here, so the value fits a short.
			short goal = (short) Integer.parseInt(input);
			if (goal > midlet.pageCounts[midlet.currentBook]) {
				return;
			}
			// Picks the first non-negative entry that is at least the goal. currentRecord becomes
			// its index plus firstRecord. If there is no match, currentRecord keeps its loaded
			// value.
			for (int i = 0; i < recordPages.length; i++) {
				// With recordPages {10, 25, 40}, firstRecord 1 and goal 12, entry 0 is too small
				// and entry 1 matches, so currentRecord becomes 2.
				if (recordPages[i] >= 0 && goal <= recordPages[i]) {
					midlet.currentRecord = i + midlet.firstRecord;
					break;
				}
			}
		} else {
			if (input.compareTo("") == 0) {
				return;
			}
			short goal = (short) Integer.parseInt(input);
			// Accepted only within [firstRecord, lastRecord].
			if (goal > midlet.lastRecord || goal < midlet.firstRecord) {
				return;
			}
			midlet.currentRecord = goal;
		}
		// Stores the choice back into the book table before the reader is shown.
		midlet.bookRecords[midlet.currentBook][2] = midlet.currentRecord;
		midlet.mainScreen.readerScreen.showRecord(sourceKind, null);
		midlet.display.setCurrent(midlet.mainScreen.readerScreen);
	}

	/**
	 * Leaves currentRecord and the book table unchanged.
	 */
	private void goBack() {
		midlet.display.setCurrent(midlet.mainScreen);
	}

	public final void loadBook(int sourceKind) {
		this.sourceKind = sourceKind;
		// Each bookRecords row holds lastRecord, firstRecord and the saved current record at
		// indices 0, 1 and 2.
		midlet.lastRecord = midlet.bookRecords[midlet.currentBook][0];
		midlet.firstRecord = midlet.bookRecords[midlet.currentBook][1];
		midlet.currentRecord = midlet.bookRecords[midlet.currentBook][2];
		try {
			byte[] valueBytes = new byte[2];
			// The path uses the 1-based book number: currentBook 0 reads /3/m1.sks.
			InputStream stream = getClass().getResourceAsStream(
					"/3/m" + (midlet.currentBook + 1) + ".sks");
			recordPages = null;
			// The entry count is available() halved, so an odd trailing byte is never read.
			recordPages = new short[stream.available() / 2];
			for (int i = 0; i < recordPages.length; i++) {
				try {
					new DataInputStream(stream).readFully(valueBytes);
					// Low byte first: bytes 0x2C then 0x01 give 300.
					recordPages[i] = (short) ((valueBytes[0] & 0xff) | ((valueBytes[1] & 0xff) << 8));
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			stream.close();
		}
		catch (Exception e) {

		}
		digitCount = 0;
		input = "";
		byte[] field1Template = {(byte) 0xb4, (byte) 0xb4, (byte) 0xb4, (byte) 0xb4, (byte) 0xce, (byte) 0xb4, (byte) 0xb4, (byte) 0xb4, (byte) 0xb4};
		// The extra 5 pixels widen field 1's centring width.
		field1Width = renderer.measureWidth(field1Template, 0, field1Template.length);
		field1Width += 5;
		byte[] field2Template = {(byte) 0xb4, (byte) 0xb4, (byte) 0xb4, (byte) 0xce, (byte) 0xb4, (byte) 0xb4, (byte) 0xb4};
		field2Width = renderer.measureWidth(field2Template, 0, field2Template.length);
	}

	protected final void showNotify() {
		super.showNotify();
		// Set each time this canvas appears, because every row and frame in paint is spaced by it.
		renderer.lineHeight = 35;
	}

	protected final void hideNotify() {
		super.hideNotify();
		renderer.setOffset(1, 0);
	}

	/**
	 * Only the start point is kept; pointerReleased decides the action.
	 */
	protected final void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
	}

	protected final void pointerReleased(int x, int y) {
		int startX = pointerX;
		int startY = pointerY;
		int endX = x;
		int endY = y;
		// A tap counts only if it both starts and ends in the footer band: the right third goes
		// back and the left third confirms.
		int third = width / 3;
		int twoThirds = third << 1;
		int footerY = height - footerImage.getHeight();

		// On a 240x320 screen with a 40-pixel footer, footerY is 280 and a third is 80: a tap from
		// (20,300) to (30,310) confirms, one from (200,290) to (230,300) goes back, and the middle
		// third does nothing.
		if (footerY <= endY && footerY <= startY) {
			if (startX >= twoThirds) {
				if (endX >= twoThirds) {
					goBack();
				}
			} else if (startX <= third && endX <= third) {
				confirm();
			}
		}
	}

}
