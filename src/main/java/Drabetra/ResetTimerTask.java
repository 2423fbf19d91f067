/*
 * When the timer fires, saves the view's active key state as the previous one, clears the
 * multi-tap and repeat flags, marks the input dirty, then commits it.
 */
package Drabetra;

import java.util.TimerTask;

final class ResetTimerTask extends TimerTask
{

    public final void run()
    {
        view.prevKeyChars = view.activeKeyChars;
        view.prevKeySlotCount = view.keySlotCount;
        view.prevKeySlot = view.keySlot;
        view.digitPending = true;
        view.inputDirty = true;
        view.multiTapPending = false;
        view.digitRepeat = false;
        view.lastKey = -1;
        view.commitInput();
    }

    public ResetTimerTask(AnimatedView view)
    {
        this.view = view;
    }

    private final AnimatedView view;
}
