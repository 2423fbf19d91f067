package Drabetra;

import java.util.TimerTask;

public final class AnimationTask extends TimerTask {

	private final AnimatedView canvas;

	public final void run() {
		if (canvas.popupVisible) {
			if (canvas.popupBorderHeight == canvas.popupHeight) {
				canvas.popupVisible = false;
				canvas.repaint();
				return;
			}
			else {
				// Reschedules itself every 20 ms and grows the popup by one step per tick. It
				// stops only when popupBorderHeight equals popupHeight exactly.
				canvas.mainTimer.schedule(new AnimationTask(canvas), 20L);
				canvas.popupWidth += canvas.popupOffsetY;
				canvas.popupBorderHeight += canvas.popupOffsetX;
			}
		}
		// Repaints only the centred popup rectangle. The +1 covers the right and bottom border
		// pixels.
		canvas.repaint((canvas.width - canvas.popupWidth) / 2, (canvas.height - canvas.popupBorderHeight) / 2, canvas.popupWidth + 1, canvas.popupBorderHeight + 1);
	}

	public AnimationTask(AnimatedView canvas) {
		this.canvas = canvas;
	}
}
