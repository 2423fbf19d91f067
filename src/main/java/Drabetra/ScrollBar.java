/*
 * Vertical scroll indicator for a list of equal-height items. setup derives the thumb size and
 * scroll limits from item size, item count and the number of visible items. scrollUp, scrollDown
 * and scrollTo move offsetY by one item and recompute thumbOffset. drawThumb paints the track and
 * thumb with the Graphics passed to setGraphics, so setup and setGraphics must both run before
 * drawing.
 */
package Drabetra;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar {
	private int itemSize;
	private int itemCount;
	private int totalHeight;
	private int baseY;
	private int scale;
	private int viewHeight;
	private int overflow;
	private int trackHeight;
	private int thumbHeight;
	private int lowerLimit;
	private int upperLimit;
	private int thumbOffset;
	private int offsetY;
	private int thumbWidth = 4;
	private Graphics graphics;
	private int reserved = 0;
	private int thumbColor = 0xa06995;
	private int thumbX = 20;
	private int visibleCount;

	ScrollBar() {
	}

	/**
	 * When every item fits, the limits are never computed and drawThumb draws only the empty
	 * track.
	 */
	final void setup(int trackHeight, int itemSize, int itemCount, int baseY, int thumbX, int visibleCount) {
		this.itemSize = itemSize;
		this.itemCount = itemCount;
		this.baseY = baseY;
		this.offsetY = baseY;
		this.viewHeight = visibleCount * itemSize;
		this.trackHeight = trackHeight;
		this.thumbX = thumbX;
		this.visibleCount = visibleCount;
		if (itemCount > this.visibleCount) {
			totalHeight = itemSize * itemCount;
			// Example: itemSize 20, 30 items and 10 visible give totalHeight 600, viewHeight 200,
			// scale 3 and overflow 400; a trackHeight of 150 then gives a thumb 50 pixels tall.
			scale = divideRounded(totalHeight, viewHeight);
			overflow = totalHeight - viewHeight;
			thumbHeight = divideRounded(this.trackHeight, scale);
			if (thumbHeight == 0) {
				++thumbHeight;
			}
			if (scale == 1) {
				thumbHeight -= overflow;
			}
			lowerLimit = overflow - itemSize - 1;
			upperLimit = this.baseY - itemSize;
		}
	}

	final void setGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	final void drawThumb() {
		if (itemCount <= visibleCount) {
			graphics.setColor(0);
			graphics.drawRect(thumbX, baseY, thumbWidth, trackHeight);
		} else {
			graphics.setColor(thumbColor);
			graphics
					.fillRect(thumbX + 1, thumbOffset + baseY, thumbWidth - 1,
							thumbHeight);
			System.out.println(" y :"
					+ Integer.toString(thumbOffset + baseY));
			graphics.setColor(0);
			graphics.drawRect(thumbX, baseY, thumbWidth, trackHeight);
		}
	}

	/**
	 * Rounds halves down: 7/2 gives 3, because remainder 1 is not above 1, while 5/3 gives 2.
	 */
	private static int divideRounded(int dividend, int divisor) {
		int result = dividend / divisor;
		int remainder = dividend % divisor;
		if (remainder > divisor / 2) {
			++result;
		}
		return result;
	}

	final void scrollUp() {
		try {
			// Moves offsetY down one item while the scrolled distance is below lowerLimit; past
			// that limit, or when the thumb would overrun the track, it clamps to the far end.
			if ((baseY - offsetY) < lowerLimit) {
				offsetY -= itemSize;
				int distance = baseY - offsetY;
				thumbOffset = divideRounded(distance, this.scale);
				if (thumbOffset + thumbHeight > trackHeight) {
					offsetY = baseY - overflow;
					thumbOffset = trackHeight - thumbHeight;
				}
				return;
			}
			offsetY = baseY - overflow;
			thumbOffset = trackHeight - thumbHeight;
		} catch (Exception e) {
			return;
		}
	}

	final void scrollDown() {
		try {
			// Steps offsetY back one item while it is within upperLimit; otherwise it snaps to
			// baseY with the thumb at the top.
			if (offsetY <= upperLimit) {
				offsetY += itemSize;
				int distance = baseY - offsetY;
				thumbOffset = divideRounded(distance, this.scale);
				if (thumbOffset + thumbHeight > trackHeight) {
					offsetY = baseY - overflow;
					thumbOffset = trackHeight - thumbHeight;
				}
				return;
			}
			offsetY = baseY;
			thumbOffset = 0;
		}
		catch (Exception e) {
			return;
		}
	}

	final void scrollTo(int targetIndex) {
		// Jumps offsetY to the target row, then one step in each direction recomputes thumbOffset
		// and clamps it; index 0 runs the two steps in the opposite order.
		offsetY = -((targetIndex - 1) * itemSize);
		if (targetIndex == 0) {
			scrollUp();
			scrollDown();
		} else {
			scrollDown();
			scrollUp();
		}
	}
}
