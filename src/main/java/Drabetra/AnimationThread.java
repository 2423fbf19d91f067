package Drabetra;

final class AnimationThread extends Thread {
    private boolean running;
    private int steps;
    private final SlideCanvas owner;

    public AnimationThread(SlideCanvas canvas) {
        this.owner = canvas;
        this.running = true;
        // There is one tick per grid step plus a final tick to finish. A grid of 8 with a 50 ms
        // delay gives nine sleeps, about 450 ms. A negative size never reaches zero.
        this.steps = SlideCanvas.getGridSize(canvas);
        // ready turns false as soon as the thread is built, even before start, and turns true only
        // when the count reaches zero.
        SlideCanvas.setReady(canvas, false);
    }

    public final void run() {
        while (this.running) {
            try {
                // sleep is static and pauses the calling thread, so this paces the animation only
                // when the body runs through start().
                this.sleep((long) SlideCanvas.getFrameDelay(this.owner));
                if (this.steps != 0) {
                    // The mode checks are separate ifs. A mode that matches none of them never
                    // counts down, so the thread never finishes and ready stays false.
                    if (SlideCanvas.getMode(this.owner) == 0) {
                        SlideCanvas.addOffsetX(this.owner, SlideCanvas.getCellWidth(this.owner));
                        --this.steps;
                        // Mode 0 shrinks the block from both sides, hence two cells per step. With
                        // 9 steps left and 12-pixel cells this gives 216.
                        SlideCanvas.setBlockWidth(this.owner, this.steps * 2 * SlideCanvas.getCellWidth(this.owner));
                        this.owner.repaint(0, 0, SlideCanvas.getOffsetX(this.owner), SlideCanvas.getCanvasHeight(this.owner));
                        // Each strip is flushed before the next is requested, so the two edge
                        // strips are painted apart rather than merged into one region covering the
                        // middle.
                        this.owner.serviceRepaints();
                        this.owner.repaint(SlideCanvas.getCanvasWidth(this.owner) - SlideCanvas.getOffsetX(this.owner), 0, SlideCanvas.getOffsetX(this.owner), SlideCanvas.getCanvasHeight(this.owner));
                        this.owner.serviceRepaints();
                    }

                    if (SlideCanvas.getMode(this.owner) == SlideCanvas.MODE_TOP) {
                        SlideCanvas.addOffsetX(this.owner, SlideCanvas.getCellWidth(this.owner));
                        --this.steps;
                        SlideCanvas.setBlockWidth(this.owner, this.steps * SlideCanvas.getCellWidth(this.owner));
                        this.owner.repaint(SlideCanvas.getBlockWidth(this.owner), 0, SlideCanvas.getOffsetX(this.owner) - SlideCanvas.getBlockWidth(this.owner), SlideCanvas.getCanvasHeight(this.owner));
                    }

                    if (SlideCanvas.getMode(this.owner) == SlideCanvas.MODE_BOTTOM) {
                        SlideCanvas.addOffsetY(this.owner, SlideCanvas.getCellHeight(this.owner));
                        --this.steps;
                        SlideCanvas.setBlockHeight(this.owner, this.steps * 2 * SlideCanvas.getCellHeight(this.owner));
                        this.owner.repaint(0, 0, SlideCanvas.getCanvasWidth(this.owner), SlideCanvas.getOffsetY(this.owner));
                        this.owner.serviceRepaints();
                        this.owner.repaint(0, SlideCanvas.getOffsetY(this.owner) + SlideCanvas.getBlockHeight(this.owner), SlideCanvas.getCanvasWidth(this.owner), SlideCanvas.getCanvasHeight(this.owner) - (SlideCanvas.getOffsetY(this.owner) + SlideCanvas.getBlockHeight(this.owner)));
                        this.owner.serviceRepaints();
                    }

                    if (SlideCanvas.getMode(this.owner) == SlideCanvas.MODE_LEFT) {
                        SlideCanvas.addOffsetY(this.owner, SlideCanvas.getCellHeight(this.owner));
                        --this.steps;
                        SlideCanvas.setBlockHeight(this.owner, this.steps * SlideCanvas.getCellHeight(this.owner));
                        this.owner.repaint(0, SlideCanvas.getBlockHeight(this.owner), SlideCanvas.getCanvasWidth(this.owner), SlideCanvas.getOffsetY(this.owner) - SlideCanvas.getBlockHeight(this.owner));
                        this.owner.serviceRepaints();
                    }

                    if (SlideCanvas.getMode(this.owner) == SlideCanvas.MODE_RIGHT) {
                        // These strips are flushed with the previous tick's block width; the
                        // shrink below shows on the next tick.
                        for (int i = 0; i < SlideCanvas.getRowCount(this.owner); ++i) {
                            this.owner.repaint(i * SlideCanvas.getCellSpan(this.owner), 0, SlideCanvas.getCellSpan(this.owner) - SlideCanvas.getBlockWidth(this.owner) - SlideCanvas.getCellWidth(this.owner), SlideCanvas.getCanvasHeight(this.owner));
                            this.owner.serviceRepaints();
                        }

                        SlideCanvas.addOffsetX(this.owner, SlideCanvas.getCellWidth(this.owner));
                        --this.steps;
                        SlideCanvas.setBlockWidth(this.owner, this.steps * SlideCanvas.getCellWidth(this.owner));
                    }

                    if (SlideCanvas.getMode(this.owner) == SlideCanvas.MODE_WIPE_V) {
                        SlideCanvas.addOffsetY(this.owner, SlideCanvas.getCellHeight(this.owner));
                        --this.steps;
                        SlideCanvas.setBlockHeight(this.owner, this.steps * SlideCanvas.getCellHeight(this.owner));

                        for (int i = 0; i < SlideCanvas.getRowCount(this.owner); ++i) {
                            this.owner.repaint(0, i * SlideCanvas.getRowStep(this.owner), SlideCanvas.getCanvasWidth(this.owner), SlideCanvas.getRowStep(this.owner) - SlideCanvas.getBlockHeight(this.owner) - SlideCanvas.getCellHeight(this.owner));
                            this.owner.serviceRepaints();
                        }
                    }

                    if (SlideCanvas.getMode(this.owner) == SlideCanvas.MODE_WIPE_H) {
                        SlideCanvas.addOffsetY(this.owner, SlideCanvas.getCellHeight(this.owner));
                        --this.steps;
                        SlideCanvas.setBlockHeight(this.owner, this.steps * SlideCanvas.getCellHeight(this.owner));
                        this.owner.repaint(0, 0, SlideCanvas.getCanvasWidth(this.owner), SlideCanvas.getOffsetY(this.owner));
                    }

                    // Full and split modes only shrink the block; their offsets stay fixed.
                    if (SlideCanvas.getMode(this.owner) == SlideCanvas.MODE_FULL) {
                        --this.steps;
                        SlideCanvas.setBlockHeight(this.owner, this.steps * SlideCanvas.getCellHeight(this.owner));
                        this.owner.repaint(SlideCanvas.getOffsetX(this.owner), SlideCanvas.getBlockHeight(this.owner) - SlideCanvas.getOffsetY(this.owner), SlideCanvas.getCanvasWidth(this.owner), SlideCanvas.getCellHeight(this.owner));
                    }

                    if (SlideCanvas.getMode(this.owner) == SlideCanvas.MODE_FADE) {
                        SlideCanvas.addOffsetX(this.owner, SlideCanvas.getCellWidth(this.owner));
                        --this.steps;
                        SlideCanvas.setBlockWidth(this.owner, this.steps * SlideCanvas.getCellWidth(this.owner));
                        this.owner.repaint(0, 0, SlideCanvas.getOffsetX(this.owner), SlideCanvas.getCanvasHeight(this.owner));
                    }

                    if (SlideCanvas.getMode(this.owner) == SlideCanvas.MODE_SPLIT) {
                        --this.steps;
                        SlideCanvas.setBlockWidth(this.owner, this.steps * SlideCanvas.getCellWidth(this.owner));
                        this.owner.repaint(SlideCanvas.getBlockWidth(this.owner) - SlideCanvas.getOffsetX(this.owner), SlideCanvas.getOffsetY(this.owner), SlideCanvas.getCellWidth(this.owner), SlideCanvas.getCanvasHeight(this.owner));
                    }

                    if (SlideCanvas.getMode(this.owner) == SlideCanvas.MODE_TRIANGLES) {
                        // Every tick moves x1 and x2 right, x3 and x4 left, y1 and y2 up and y3
                        // and y4 down by one cell, then repaints the whole canvas.
                        SlideCanvas.addTriangleX1(this.owner, SlideCanvas.getCellWidth(this.owner));
                        SlideCanvas.addTriangleX2(this.owner, SlideCanvas.getCellWidth(this.owner));
                        SlideCanvas.subTriangleX3(this.owner, SlideCanvas.getCellWidth(this.owner));
                        SlideCanvas.subTriangleX4(this.owner, SlideCanvas.getCellWidth(this.owner));
                        SlideCanvas.subTriangleY1(this.owner, SlideCanvas.getCellHeight(this.owner));
                        SlideCanvas.subTriangleY2(this.owner, SlideCanvas.getCellHeight(this.owner));
                        SlideCanvas.addTriangleY3(this.owner, SlideCanvas.getCellHeight(this.owner));
                        SlideCanvas.addTriangleY4(this.owner, SlideCanvas.getCellHeight(this.owner));
                        --this.steps;
                        this.owner.repaint();
                    }
                } else {
                    // On the final tick the thread stops, marks the canvas ready and repaints it
                    // whole to show the finished state.
                    this.running = false;
                    SlideCanvas.setReady(this.owner, true);
                    this.owner.repaint();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
