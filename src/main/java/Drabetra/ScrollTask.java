package Drabetra;

import java.util.TimerTask;

/**
 * Each run advances the scroll start through text and wraps to 0. On the wrap it sleeps for the
 * scroll pause, which also holds the timer thread and delays its other tasks.
 */
public final class ScrollTask extends TimerTask {
    byte[] text;
    short start;
    short length;
    private final AnimatedView canvas;

    public final void run() {
        canvas.redrawSelection = true;
        start++;
        if (start >= text.length) {
            start = 0;
        }

        length = this.canvas.fitBytes(this.text, this.start, this.text.length, this.canvas.rowWidth);
        this.canvas.repaint();
        if (start != 0) {
            return;
        }

        try {
            Thread.sleep(this.canvas.scrollPause);
        }
        catch (Exception ignored) {
        }

    }

    public ScrollTask(AnimatedView canvas) {
        super();
        this.canvas = canvas;
        this.start = 0;
        this.length = 1;
        this.text = null;
    }
}
