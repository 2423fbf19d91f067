package Drabetra;

import java.util.TimerTask;

public final class AnimationTask extends TimerTask {

	private final AnimatedView canvas;

	public final void run() {
		if (canvas.popupGrowing) {
			if (canvas.currentPopupHeight == canvas.popupHeight) {
				canvas.popupGrowing = false;
				canvas.repaint();
				return;
			}
			else {
				// Reschedules itself every 20 ms and grows the popup by one step per tick. It
				// stops only when currentPopupHeight equals popupHeight exactly.
				canvas.mainTimer.schedule(new AnimationTask(canvas), 20L);
				canvas.popupWidth += canvas.popupWidthStep;
				canvas.currentPopupHeight += canvas.popupHeightStep;
			}
		}
		// Repaints only the centred popup rectangle. The +1 covers the right and bottom border
		// pixels.
		canvas.repaint((canvas.width - canvas.popupWidth) / 2, (canvas.height - canvas.currentPopupHeight) / 2, canvas.popupWidth + 1, canvas.currentPopupHeight + 1);
	}

	public AnimationTask(AnimatedView canvas) {
		this.canvas = canvas;
	}
}
