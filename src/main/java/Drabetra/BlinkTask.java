package Drabetra;

import java.util.TimerTask;

/**
 * Each run flips highlighted and redraws the header, so the header blinks.
 */
final class BlinkTask extends TimerTask {

    private final AnimatedView owner;

    public final void run() {
        this.owner.redrawHeader = true;
        this.owner.highlighted = !this.owner.highlighted;
        this.owner.repaint();
    }

    public BlinkTask(AnimatedView owner) {
        this.owner = owner;
    }
}
