package Drabetra;

import java.util.TimerTask;

public final class AnimationTask2 extends TimerTask {

    short start;
    short length;
    byte[] text;
    private final MenuCanvas canvas;

    /**
     * Steps start cyclically through text, which must be set before scheduling. After each full
     * cycle, the timer thread sleeps for scrollPause, which delays later runs.
     */
    public final void run() {
        canvas.redrawSelection = true;

        start++;
        if (start >= text.length) {
            start = 0;
        }
        length = canvas.fitLength(text,
                start, text.length, canvas.itemWidth);

        canvas.repaint();

        if (start == 0) {
            try {
                Thread.sleep(canvas.scrollPause);
            } catch (Exception p) {}
        }
    }

    public AnimationTask2(final MenuCanvas canvas) {
        this.canvas = canvas;
        start = 0;
        length = 1;
        text = null;
    }
}
