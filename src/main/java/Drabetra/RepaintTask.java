package Drabetra;

import java.util.Timer;
import java.util.TimerTask;

final class RepaintTask extends TimerTask {

    private final AnimatedView owner;

    /**
     * Closes any popup and flags every screen area for redrawing. It starts the once-a-second
     * BlinkTask only if no clock timer exists, and serviceRepaints paints before run returns.
     */
    public final void run() {
        owner.popupVisible = false;
        owner.showingPopup = false;
        owner.redrawHeader = true;
        owner.needsRedraw = true;
        owner.redrawTitle = true;
        owner.redrawItems = true;
        owner.redrawFooter = true;
        owner.overlayImage = null;
        owner.paused = false;
        if (owner.clockTimer == null) {
            owner.clockTimer = new Timer();
            owner.clockTimer.schedule(new BlinkTask(owner), 1000L, 1000L);
        }
        Runtime.getRuntime().gc();
        owner.repaint();
        owner.serviceRepaints();
    }

    public RepaintTask(final AnimatedView view) {
        owner = view;
    }
}
