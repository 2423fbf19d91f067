package Drabetra;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelectCanvas extends Canvas {

	private Drabetra_2 midlet;

	private TextRenderer board;

	private short width;

	private short height;

	private short bottomY;

	private boolean needsLayout = true;

	private boolean active = false;

	private int backgroundColor = 0xA78FA7;

	private int headerHeight;

	private int scrollOffset;

	private int selectionY;

	private int itemWidth;

	private int titleWidth;

	private int subtitleWidth;

	private int selectedIndex;

	private int mode = 1;

	private int pointerX = 0;

	private int pointerY = 0;

	private byte maxDigits = 4;

	private byte digitCount = 0;

	private String input = "";

	private Image headerImage;

	private Image footerImage;

	private Image leftImage;

	private Image rightImage;

	private short[] levelValues;

	public LevelSelectCanvas(Drabetra_2 midlet, TextRenderer board) {
		this.midlet = midlet;
		this.board = board;
		setFullScreenMode(true);
	}

	public final void paint(Graphics graphics) {
		// Layout runs once. If it throws, needsLayout stays true and the next paint tries again.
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
				// bottomY is the body height left between the header and footer images.
				bottomY = (short) (height - headerHeight - footerH);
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

		TextRenderer boardLocal1 = board;
		byte[] text0 = { 68, 22, 1, 12, 28, -33, 21, 66, 1, 19, 113, -33, -48 };
		byte[] text1 = { 68, 22, 1, 12, 28, -33, 72, 95, 55, 113, -48 };

		boardLocal1.setText(text0, (byte) 0, text0.length);
		boardLocal1.pageWidth = width - 5;
		TextRenderer boardLocal2 = board;
		boardLocal2.noRender = true;

		// Centres four text lines vertically in the body, below the header.
		int y = (bottomY - 4 * board.lineHeight) / 2 + headerHeight;
		itemWidth = board.measureWidth(text0, (byte) 0, text0.length);
		// Negative when the text is narrower than the screen, which centres it. Width 240 and
		// itemWidth 100 give xOffset -70, so the box left edge scrollOffset is 70.
		int xOffset = (itemWidth - width) / 2;
		scrollOffset = -xOffset;
		selectionY = y;

		board.setOffset(xOffset, y);
		board.graphics = graphics;
		board.paint();

		int subY = y + board.lineHeight;
		byte[] text = null;

		// The first field has the level-time digits in bytes 0 to 3, then the 0xce byte at 4, then
		// the typed digits. Unused leading bytes stay zero.
		if (input.length() > 0 & mode == 1) {
			byte[] levelTime = encodeNumber(midlet.pageCounts[midlet.currentBook]);
			byte[] inputNum = encodeNumber(Integer.parseInt(input));
			text = new byte[inputNum.length + 5];
			System.arraycopy(levelTime, 0, text, 0, levelTime.length);
			text[4] = (byte) 0xce;
			System.arraycopy(inputNum, 0, text, 5, inputNum.length);
		} else {
			text = new byte[5];
			byte[] levelTime = encodeNumber(midlet.pageCounts[midlet.currentBook]);
			System.arraycopy(levelTime, 0, text, 0, levelTime.length);
			text[4] = (byte) 0xce;
		}
		board.setText(text, (byte) 0, text.length);
		// Centres on the fixed template width from loadLevel, so the line does not shift as digits
		// are typed.
		xOffset = (titleWidth - width) / 2;

		board.setOffset(xOffset + 7, subY);
		board.paint();
		board.setText(text1, (byte) 0, text1.length);
		board.pageWidth = width - 5;
		board.noRender = true;
		subY += 1 * board.lineHeight;
		int text1Width = board.measureWidth(text1, (byte) 0, text1.length);

		xOffset = (text1Width - width) / 2;

		itemWidth = board.measureWidth(text0, (byte) 0, text0.length);

		board.setOffset(xOffset, subY);

		board.paint();

		subY += board.lineHeight;

		// The second field has the same layout as the first, with three bytes before the 0xce byte
		// at 3.
		if (input.length() > 0 & mode == 2) {
			byte[] levelTime = encodeNumber(midlet.lastRecord);
			byte[] inputNum = encodeNumber(Integer.parseInt(input));
			text = new byte[inputNum.length + 4];
			System.arraycopy(levelTime, 0, text, 0, levelTime.length);
			text[3] = (byte) 0xce;
			System.arraycopy(inputNum, 0, text, 4, inputNum.length);
		} else {
			text = new byte[4];
			byte[] levelTime = encodeNumber(midlet.lastRecord);
			System.arraycopy(levelTime, 0, text, 0, levelTime.length);
			text[3] = (byte) 0xce;
		}
		board.setText(text, (byte) 0, text.length);
		xOffset = (subtitleWidth - width) / 2;
		board.setOffset(xOffset + 5, subY);

		board.paint();

		// Draw bordered rectangle for selected item
		graphics.setColor(0xffffff);
		int margin = 4;
		if (mode == 1) {
			graphics.setStrokeStyle(Graphics.DOTTED);
			graphics.drawRect(scrollOffset - margin, selectionY
					+ board.lineHeight, itemWidth + 2 * margin,
					board.lineHeight - 5);
		}
		margin = 6;

		// Draw solid frame around the first input field
		graphics.setStrokeStyle(Graphics.SOLID);
		graphics.drawRect(scrollOffset - margin, selectionY + board.lineHeight
				- 2, itemWidth + 2 * margin, board.lineHeight - 5 + 2 * 2);

		// Draw double dotted outer frame around the level selector
		graphics.setStrokeStyle(Graphics.DOTTED);
		int outerMargin = 20;
		graphics.drawRect(scrollOffset - outerMargin, selectionY + 5, itemWidth
				+ 2 * outerMargin, 4 * board.lineHeight);
		graphics.drawRect(scrollOffset - outerMargin - 1,
				selectionY - 1 + 5, itemWidth + 2 * outerMargin + 2, 4
						* board.lineHeight + 2);

		graphics.setStrokeStyle(Graphics.DOTTED);
		margin = 4;
		if (mode == 2) {
			graphics.drawRect(scrollOffset - margin, selectionY
					+ board.lineHeight + 2 * board.lineHeight, itemWidth + 2
					* margin, board.lineHeight - 5);
		}
		margin = 6;

		graphics.setStrokeStyle(Graphics.SOLID);
		graphics.drawRect(scrollOffset - margin, selectionY + board.lineHeight
				+ 2 * board.lineHeight - 2, itemWidth + 2 * margin,
				board.lineHeight - 5 + 2 * 2);
	}

	protected final void keyPressed(int keyCode) {
		if (keyCode >= 48 && keyCode <= 57) {
			// Codes 48 to 57 are the Canvas number keys. A leading zero is refused, and input is
			// capped at maxDigits.
			if (digitCount < maxDigits && (keyCode != 48 || digitCount != 0)) {
				switch (keyCode) {
				case 48:
					input += "0";
					break;
				case 49:
					input += "1";
					break;
				case 50:
					input += "2";
					break;
				case 51:
					input += "3";
					break;
				case 52:
					input += "4";
					break;
				case 53:
					input += "5";
					break;
				case 54:
					input += "6";
					break;
				case 55:
					input += "7";
					break;
				case 56:
					input += "8";
					break;
				case 57:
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

		// These raw codes are checked before getGameAction, so they are handled as given: -8
		// deletes, -5 and -6 confirm, -7 goes back.
		if (keyCode == -8) {
			if (digitCount != 0) {
				input = input.substring(0, digitCount - 1);
				digitCount--;
				repaint();
			}
			return;
		}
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
		// UP and DOWN wrap between mode 1 and mode 2 and clear the input. Mode 1 allows 4 digits
		// and mode 2 allows 3.
		case UP:
			if (mode > 1) {
				mode--;
			} else {
				mode = 2;
			}
			digitCount = 0;
			input = "";
			if (mode == 1) {
				maxDigits = 4;
			} else {
				maxDigits = 3;
			}
			repaint();
			return;
		case DOWN:
			if (mode < 2) {
				mode++;
			} else {
				mode = 1;
			}
			digitCount = 0;
			input = "";
			if (mode == 1) {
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
	 * Reverses the decimal digits, then shifts each ASCII byte by -0x85. For 12, the result is the
	 * bytes of "21", each minus 0x85; '1' (49) becomes -84.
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

	private void confirm() {
		if (mode != 2) {
			if (input.compareTo("") == 0) {
				return;
			}
			// At most 4 digits are accepted, so the value fits in a short.
			short goal = (short) Integer.parseInt(input);
			if (goal > midlet.pageCounts[midlet.currentBook]) {
				return;
			}
			// Picks the first non-negative entry that is at least the goal. currentRecord becomes its
			// index plus firstRecord. If there is no match, currentRecord keeps its loaded value.
			for (int i = 0; i < levelValues.length; i++) {
				if (levelValues[i] >= 0 && goal <= levelValues[i]) {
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
		// Stores the choice back into the level table before the intro screen is shown.
		midlet.bookRecords[midlet.currentBook][2] = midlet.currentRecord;
		midlet.mainScreen.readerScreen.showRecord(selectedIndex, null);
		midlet.display.setCurrent(midlet.mainScreen.readerScreen);
	}

	private void goBack() {
		midlet.display.setCurrent(midlet.mainScreen);
	}

	public final void loadLevel(int levelIndex) {
		selectedIndex = levelIndex;
		midlet.lastRecord = midlet.bookRecords[midlet.currentBook][0];
		midlet.firstRecord = midlet.bookRecords[midlet.currentBook][1];
		midlet.currentRecord = midlet.bookRecords[midlet.currentBook][2];
		try {
			byte[] timeBytes = new byte[2];
			InputStream timeStream = getClass().getResourceAsStream(
					"/3/m" + (midlet.currentBook + 1) + ".sks");
			levelValues = null;
			// Reads 16-bit little-endian values, so the bytes 0x2C, 0x01 give 300. An odd trailing
			// byte is ignored.
			levelValues = new short[timeStream.available() / 2];
			for (int i = 0; i < levelValues.length; i++) {
				try {
					new DataInputStream(timeStream).readFully(timeBytes);
					levelValues[i] = (short) ((timeBytes[0] & 0xff) | ((timeBytes[1] & 0xff) << 8));
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			timeStream.close();
		}
		catch (Exception e) {

		}
		digitCount = 0;
		input = "";
		// Fixed-length templates of 4+separator+4 and 3+separator+3 bytes. Their widths centre the
		// two input lines in paint.
		byte[] title0 = {(byte) 0xb4, (byte) 0xb4, (byte) 0xb4, (byte) 0xb4, (byte) 0xce, (byte) 0xb4, (byte) 0xb4, (byte) 0xb4, (byte) 0xb4};
		titleWidth = board.measureWidth(title0, (byte) 0, title0.length);
		titleWidth += 5;
		byte[] title1 = {(byte) 0xb4, (byte) 0xb4, (byte) 0xb4, (byte) 0xce, (byte) 0xb4, (byte) 0xb4, (byte) 0xb4};
		subtitleWidth = board.measureWidth(title1, (byte) 0, title1.length);
	}

	protected final void showNotify() {
		super.showNotify();
		TextRenderer boardLocal = board;
		int lineHeight = 35;
		// paint positions every line with this line height, so it must be set before the canvas
		// draws.
		boardLocal.lineHeight = (byte) lineHeight;
	}

	protected final void hideNotify() {
		super.hideNotify();
		board.setOffset(1, 0);
	}

	protected final void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
	}

	protected final void pointerReleased(int x, int y) {
		int startX = pointerX;
		int startY = pointerY;
		int endX = x;
		int endY = y;
		// rightHalf is two thirds of the width. A tap counts only if it both starts and ends in
		// the footer band: the right third goes back and the left third confirms.
		int third = width / 3;
		int rightHalf = third << 1;
		int footerY = height - footerImage.getHeight();

		if (footerY <= endY && footerY <= startY) {
			if (startX >= rightHalf) {
				if (endX >= rightHalf) {
					goBack();
				}
			} else if (startX <= third && endX <= third) {
				confirm();
			}
		}
	}

}
