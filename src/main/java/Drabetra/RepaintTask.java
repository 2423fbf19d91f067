package Drabetra;

import java.util.Timer;
import java.util.TimerTask;

final class RepaintTask extends TimerTask {

    private final AnimatedView owner;

    /**
     * Closes any popup and flags every screen area for redrawing. It starts the once-a-second
     * BlinkTask only if no blink timer exists, and serviceRepaints paints before run returns.
     */
    public final void run() {
        owner.popupGrowing = false;
        owner.showingPopup = false;
        owner.redrawCursor = true;
        owner.needsRedraw = true;
        owner.redrawInput = true;
        owner.redrawItems = true;
        owner.redrawFooter = true;
        owner.popupImage = null;
        owner.searching = false;
        if (owner.blinkTimer == null) {
            owner.blinkTimer = new Timer();
            owner.blinkTimer.schedule(new BlinkTask(owner), 1000L, 1000L);
        }
        Runtime.getRuntime().gc();
        owner.repaint();
        owner.serviceRepaints();
    }

    public RepaintTask(final AnimatedView view) {
        owner = view;
    }
}
