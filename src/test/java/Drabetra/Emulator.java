package Drabetra;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: runs Drabetra_2 in MicroEmulator's headless mode and drives it through the
 * emulator's own key and pointer events, as a user does.
 */
class Emulator {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    Drabetra_2 midlet;

    /** Starts the MIDlet in a new emulator; options are MicroEmulator's, such as a device size. */
    Emulator(String... options) throws Exception {
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclassloader";
        args[options.length + 1] = "system";
        args[options.length + 2] = "Drabetra.Drabetra_2";
        Headless.main(args);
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
                    return current() instanceof SlideCanvas && slideReady((SlideCanvas) current());
                }
            });
            key(SELECT);
        }
        return (GameScreen) waitForScreen(GameScreen.class);
    }

    static boolean slideReady(SlideCanvas slide) throws Exception {
        Field ready = SlideCanvas.class.getDeclaredField("ready");
        ready.setAccessible(true);
        return ready.getBoolean(slide);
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

    /** Waits until every event and repaint queued so far has been handled. */
    void settle() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the event queue did not drain");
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

    /** The colour of a pixel of the emulator's screen. */
    int pixel(int x, int y) throws Exception {
        Field context = Common.class.getDeclaredField("emulatorContext");
        context.setAccessible(true);
        EmulatorContext emulator = (EmulatorContext) context.get(MIDletBridge.getMicroEmulator());
        J2SEMutableImage screen = (J2SEMutableImage) emulator.getDisplayComponent().getDisplayImage();
        return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
    }
}
