package Drabetra;

import java.util.TimerTask;

public final class AnimationTask2 extends TimerTask {

    short frameIndex;
    short currentValue;
    byte[] frameData;
    private final MenuCanvas myCanvas;

    /**
     * Steps frameIndex cyclically through frameData, which must be set before scheduling. After
     * each full cycle, the timer thread sleeps for getAnimPeriod, which delays later runs.
     */
    public final void run() {
        myCanvas.pendingDraw = true;

        frameIndex++;
        if (frameIndex >= frameData.length) {
            frameIndex = 0;
        }
        currentValue = myCanvas.fitLength(frameData,
                frameIndex, frameData.length, myCanvas.itemWidth);

        myCanvas.repaint();

        if (frameIndex == 0) {
            try {
                Thread.sleep(myCanvas.animPeriod);
            } catch (Exception p) {}
        }
    }

    public AnimationTask2(final MenuCanvas thisCanvas) {
        myCanvas = thisCanvas;
        frameIndex = 0;
        currentValue = 1;
        frameData = null;
    }
}
