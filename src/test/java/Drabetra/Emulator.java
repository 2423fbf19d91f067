package Drabetra;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs Drabetra_2 in MicroEmulator's headless mode and drives it through the
 * emulator's own key and pointer events, as a user does.
 */
class Emulator {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    Drabetra_2 midlet;

    /** Starts the MIDlet in a new emulator on its default device. */
    Emulator() throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", "Drabetra.Drabetra_2" });
        midlet = (Drabetra_2) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet again in the same emulator, whose record stores are kept. */
    void restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        midlet = (Drabetra_2) MIDletBridge.getCurrentMIDlet();
    }

    /** Presses a key on each intro slide once it is ready, until the grid shows. */
    GameScreen toGrid() throws Exception {
        for (int slide = 0; slide < 2; slide++) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return current() instanceof SlideCanvas && Boolean.TRUE.equals(field(current(), "ready"));
                }
            });
            key(SELECT);
        }
        return (GameScreen) waitForScreen(GameScreen.class);
    }

    DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    Displayable current() {
        return midlet.display.getCurrent();
    }

    void key(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            access().keyPressed(codes[i]);
            access().keyReleased(codes[i]);
            settle();
        }
    }

    void tap(int x, int y) throws Exception {
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        settle();
    }

    /** Waits until every event and repaint queued so far has been handled, or the MIDlet ends. */
    void settle() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done.await(50, TimeUnit.MILLISECONDS)) {
            if (MIDletBridge.getCurrentMIDlet() != midlet) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the event queue did not drain");
            }
        }
        access().serviceRepaints();
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
        settle();
    }

    Displayable waitForScreen(final Class<?> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(current());
            }
        });
        return current();
    }

    /** The colour of a pixel of the current screen, as the emulator paints it. */
    int pixel(int x, int y) throws Exception {
        Image screen = Image.createImage(current().getWidth(), current().getHeight());
        access().paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** A field of one of the MIDlet's objects, private ones too. */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
