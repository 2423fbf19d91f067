/*
 * Runs a timed screen transition on a SlideCanvas. The constructor loads the step count from the
 * canvas's gridSize and clears its ready flag. Then run wakes every frameDelay milliseconds,
 * advances the shared offset, block and triangle fields that the canvas reads while painting, and
 * requests a repaint of the area that changed. The canvas's mode field picks which geometry is
 * stepped. When the count reaches zero the loop ends, ready is set back to true and a full repaint
 * is requested, so ready marks that the transition has finished.
 */
package Drabetra;

final class AnimationThread extends Thread {
    /**
     * Loop flag. Only the steps-exhausted branch clears it, so an interrupt alone does not end the
     * thread.
     */
    private boolean running;
    /**
     * Ticks left. Every mode branch below decrements it once per tick, and the thread ends on the
     * first tick that finds it at zero.
     */
    private int steps;
    private final SlideCanvas owner;

    public AnimationThread(SlideCanvas canvas) {
        this.owner = canvas;
        this.running = true;
        this.steps = canvas.gridSize;
        // Cleared before the thread starts, so the canvas can tell a transition is in progress
        // until run sets it back.
        canvas.ready = false;
    }

    public final void run() {
        while (this.running) {
            try {
                // Thread.sleep is static and pauses the running thread. The delay is read from the
                // canvas on every tick, so changing frameDelay changes the speed mid-animation.
                this.sleep(this.owner.frameDelay);
                if (this.steps != 0) {
                    if (this.owner.mode == 0) {
                        // Two bands grow in from the left and right edges by one cellWidth per
                        // tick. With gridSize 10 and cellWidth 12, the first tick adds 12 to
                        // offsetX, leaves steps at 9 and sets blockWidth to 9*2*12 = 216.
                        this.owner.offsetX += this.owner.cellWidth;
                        --this.steps;
                        this.owner.blockWidth = this.steps * 2 * this.owner.cellWidth;
                        this.owner.repaint(0, 0, this.owner.offsetX, this.owner.canvasHeight);
                        // serviceRepaints blocks until the pending paint is done, so each band is
                        // drawn before the next request is queued rather than merged with it.
                        this.owner.serviceRepaints();
                        this.owner.repaint(this.owner.canvasWidth - this.owner.offsetX, 0, this.owner.offsetX, this.owner.canvasHeight);
                        this.owner.serviceRepaints();
                    }

                    if (this.owner.mode == SlideCanvas.MODE_TOP) {
                        this.owner.offsetX += this.owner.cellWidth;
                        --this.steps;
                        this.owner.blockWidth = this.steps * this.owner.cellWidth;
                        // Only the span between the new blockWidth and offsetX is repainted. No
                        // serviceRepaints follows, so this request may be merged with later ones.
                        this.owner.repaint(this.owner.blockWidth, 0, this.owner.offsetX - this.owner.blockWidth, this.owner.canvasHeight);
                    }

                    if (this.owner.mode == SlideCanvas.MODE_BOTTOM) {
                        this.owner.offsetY += this.owner.cellHeight;
                        --this.steps;
                        this.owner.blockHeight = this.steps * 2 * this.owner.cellHeight;
                        this.owner.repaint(0, 0, this.owner.canvasWidth, this.owner.offsetY);
                        this.owner.serviceRepaints();
                        // The lower band starts below offsetY plus the shrinking blockHeight and
                        // runs to the bottom edge.
                        this.owner.repaint(0, this.owner.offsetY + this.owner.blockHeight, this.owner.canvasWidth, this.owner.canvasHeight - (this.owner.offsetY + this.owner.blockHeight));
                        this.owner.serviceRepaints();
                    }

                    if (this.owner.mode == SlideCanvas.MODE_LEFT) {
                        this.owner.offsetY += this.owner.cellHeight;
                        --this.steps;
                        this.owner.blockHeight = this.steps * this.owner.cellHeight;
                        this.owner.repaint(0, this.owner.blockHeight, this.owner.canvasWidth, this.owner.offsetY - this.owner.blockHeight);
                        this.owner.serviceRepaints();
                    }

                    if (this.owner.mode == SlideCanvas.MODE_RIGHT) {
                        // Here the columns are repainted before blockWidth shrinks, so each
                        // column's width uses the previous step's value: cellSpan minus the old
                        // blockWidth minus cellWidth.
                        for (int i = 0; i < this.owner.rowCount; ++i) {
                            this.owner.repaint(i * this.owner.cellSpan, 0, this.owner.cellSpan - this.owner.blockWidth - this.owner.cellWidth, this.owner.canvasHeight);
                            this.owner.serviceRepaints();
                        }

                        this.owner.offsetX += this.owner.cellWidth;
                        --this.steps;
                        this.owner.blockWidth = this.steps * this.owner.cellWidth;
                    }

                    if (this.owner.mode == SlideCanvas.MODE_WIPE_V) {
                        this.owner.offsetY += this.owner.cellHeight;
                        --this.steps;
                        this.owner.blockHeight = this.steps * this.owner.cellHeight;

                        // Unlike the column mode above, the row heights use the blockHeight just
                        // updated on this tick.
                        for (int i = 0; i < this.owner.rowCount; ++i) {
                            this.owner.repaint(0, i * this.owner.rowStep, this.owner.canvasWidth, this.owner.rowStep - this.owner.blockHeight - this.owner.cellHeight);
                            this.owner.serviceRepaints();
                        }
                    }

                    if (this.owner.mode == SlideCanvas.MODE_WIPE_H) {
                        this.owner.offsetY += this.owner.cellHeight;
                        --this.steps;
                        this.owner.blockHeight = this.steps * this.owner.cellHeight;
                        this.owner.repaint(0, 0, this.owner.canvasWidth, this.owner.offsetY);
                    }

                    if (this.owner.mode == SlideCanvas.MODE_FULL) {
                        --this.steps;
                        this.owner.blockHeight = this.steps * this.owner.cellHeight;
                        // offsetY is not changed here, so only the falling blockHeight moves this
                        // one-cell-high strip, upward by cellHeight per tick.
                        this.owner.repaint(this.owner.offsetX, this.owner.blockHeight - this.owner.offsetY, this.owner.canvasWidth, this.owner.cellHeight);
                    }

                    if (this.owner.mode == SlideCanvas.MODE_FADE) {
                        this.owner.offsetX += this.owner.cellWidth;
                        --this.steps;
                        this.owner.blockWidth = this.steps * this.owner.cellWidth;
                        this.owner.repaint(0, 0, this.owner.offsetX, this.owner.canvasHeight);
                    }

                    if (this.owner.mode == SlideCanvas.MODE_SPLIT) {
                        --this.steps;
                        this.owner.blockWidth = this.steps * this.owner.cellWidth;
                        // The same as the strip above but horizontal: the one-cell-wide strip's x
                        // moves left by cellWidth per tick.
                        this.owner.repaint(this.owner.blockWidth - this.owner.offsetX, this.owner.offsetY, this.owner.cellWidth, this.owner.canvasHeight);
                    }

                    if (this.owner.mode == SlideCanvas.MODE_TRIANGLES) {
                        // The first two x corners move right and the last two left, while the
                        // first two y corners move up and the last two down. The whole canvas is
                        // then repainted.
                        this.owner.triangleX1 += this.owner.cellWidth;
                        this.owner.triangleX2 += this.owner.cellWidth;
                        this.owner.triangleX3 -= this.owner.cellWidth;
                        this.owner.triangleX4 -= this.owner.cellWidth;
                        this.owner.triangleY1 -= this.owner.cellHeight;
                        this.owner.triangleY2 -= this.owner.cellHeight;
                        this.owner.triangleY3 += this.owner.cellHeight;
                        this.owner.triangleY4 += this.owner.cellHeight;
                        --this.steps;
                        this.owner.repaint();
                    }
                } else {
                    // Reached on the tick after steps hits zero, so the final frame stays on
                    // screen for one more frameDelay before ready is set.
                    this.running = false;
                    this.owner.ready = true;
                    this.owner.repaint();
                }
            } catch (InterruptedException e) {
                // The exception is only printed and the loop goes on, sleeping again on the next
                // pass.
                e.printStackTrace();
            }
        }

    }
}
