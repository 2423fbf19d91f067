package Drabetra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that shows the intro slides at start and holds the book tables, font and search state
 * shared by the screens.
 */
public class Drabetra_2 extends MIDlet {

    Display display;
    GameScreen mainScreen;
    TextRenderer renderer;
    SlideCanvas slideScreen;
    ResourceReader resourceReader;
    PatternMatcher matcher;
    /**
     * Each row is one book: [0] is its last record number, [1] its first, and [2] its current
     * record, which saveAndExit saves.
     */
    int[][] bookRecords = { { 556, 5, 5 }, { 627, 5, 5 }, { 640, 5, 5 } };

    int currentBook = 1;

    int[] pageCounts = { 1800, 1800, 1850 };

    int fontIndex = 0;

    int lastRecord = 556;

    int firstRecord = 5;

    int currentRecord = 5;

    public Drabetra_2() {
        this.display = Display.getDisplay(this);
        SettingStore settings = new SettingStore(this);
        settings.initRecords();
    }

    boolean loading;

    public void startApp() {
        new GcThread().start();
        this.loading = true;
        String[] fileNames = new String[] { "first.sks", "first2.sks" };
        // The modes and colors arrays pair by index with fileNames.
        int[] modes = new int[] { SlideCanvas.MODE_UNSET, SlideCanvas.MODE_RIGHT };
        int[] colors = new int[] { 0xCDABC6, 0x673E30 };
        this.slideScreen = new SlideCanvas(this, fileNames, 10, 60, modes);
        this.slideScreen.setColors(colors);
        this.renderer = new TextRenderer(this);
        this.display.setCurrent(this.slideScreen);
        // Loading runs on its own thread, so the slides are already current while it works.
        new Thread(new InitTask(this)).start();
    }

    /**
     * Pauses the application.
     */
    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {

        this.notifyDestroyed();
    }

    /**
     * Saves each book's current record under keys 1 to 3 and the font index, then ends the MIDlet
     * through destroyApp.
     */
    final void saveAndExit() {
        SettingStore st = new SettingStore(this);
        st.save(st.midlet.bookRecords[0][2], 1);
        st.save(st.midlet.bookRecords[1][2], 2);
        st.save(st.midlet.bookRecords[2][2], 3);
        st.saveFont(st.midlet.fontIndex);
        this.destroyApp(true);
    }
}
