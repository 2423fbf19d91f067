package Drabetra;

import java.util.TimerTask;

/**
 * Each run flips cursorVisible and redraws the cursor, so the cursor blinks.
 */
final class BlinkTask extends TimerTask {

    private final AnimatedView owner;

    public final void run() {
        this.owner.redrawCursor = true;
        this.owner.cursorVisible = !this.owner.cursorVisible;
        this.owner.repaint();
    }

    public BlinkTask(AnimatedView owner) {
        this.owner = owner;
    }
}
