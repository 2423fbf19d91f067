package Drabetra;

import java.util.TimerTask;

/**
 * Each run advances the scroll index through buffer and wraps to 0. On the wrap it sleeps for the
 * idle timeout, which also holds the timer thread and delays its other tasks.
 */
public final class ScrollTask extends TimerTask {
    byte[] buffer;
    short index;
    short lastValue;
    private final AnimatedView canvas;

    public final void run() {
        canvas.redrawSelection = true;
        index++;
        if (index >= buffer.length) {
            index = 0;
        }

        lastValue = this.canvas.fitBytes(this.buffer, this.index, this.buffer.length, this.canvas.rowWidth);
        this.canvas.repaint();
        if (index != 0) {
            return;
        }

        try {
            Thread.sleep(this.canvas.idleTimeout);
        }
        catch (Exception ignored) {
        }

    }

    public ScrollTask(AnimatedView canvas) {
        super();
        this.canvas = canvas;
        this.index = 0;
        this.lastValue = 1;
        this.buffer = null;
    }
}
