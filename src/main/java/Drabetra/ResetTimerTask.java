package Drabetra;

import java.util.TimerTask;

// Referenced classes of package Drabetra:
//            PlayCanvas

final class ResetTimerTask extends TimerTask
{

    public final void run()
    {
        // After the key pause, the current key state is kept as previous and multi-tap is cleared.
        // lastKey -1 makes the next press start afresh.
        game.prevKeyChars = game.activeKeyChars;
        game.prevKeySlotCount = game.keySlotCount;
        game.prevKeySlot = game.keySlot;
        game.digitPending = true;
        game.inputDirty = true;
        game.multiTapPending = false;
        game.digitRepeat = false;
        game.lastKey = -1;
        game.commitInput();
    }

    public ResetTimerTask(AnimatedView game)
    {
        this.game = game;
    }

    private final AnimatedView game;
}
