package Drabetra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that shows a file selection screen at start and holds the level tables and search state
 * shared by the screens.
 */
public class Drabetra_2 extends MIDlet {

    Display display;
    GameScreen appState;
    TextRenderer renderer;
    SlideCanvas selectScreen;
    Drabetra_2 self;
    ResourceReader player;
    PatternMatcher matcher;
    /**
     * Each row is one level: [0] is the last record number searched, [1] the first, and [2] is the
     * value setupLevels saves for that level.
     */
    int[][] levelTable = { { 556, 5, 5 }, { 627, 5, 5 }, { 640, 5, 5 } };

    int currentLevel = 1;

    int[] levelTimes = { 1800, 1800, 1850 };

    int score = 0;

    int gridCols = 556;

    int gridRows = 5;

    int cellSize = 5;

    public Drabetra_2() {
        this.display = Display.getDisplay(this);
        this.self = this;
        SettingStore settings = new SettingStore(this.self);
        settings.initRecords();
    }

    boolean started;

    public void startApp() {
        new GcThread().start();
        this.started = true;
        String[] fileNames = new String[] { "first.sks", "first2.sks" };
        // The marks and colors arrays pair by index with fileNames.
        int[] marks = new int[] { SlideCanvas.MODE_UNSET, SlideCanvas.MODE_RIGHT };
        int[] colors = new int[] { 0xCDABC6, 0x673E30 };
        this.selectScreen = new SlideCanvas(this, fileNames, 10, 60, marks);
        this.selectScreen.setColors(colors);
        this.renderer = new TextRenderer(this.self);
        this.display.setCurrent(this.selectScreen);
        // Loading runs on its own thread, so the selection screen is already current while it
        // works.
        new Thread(new InitTask(this)).start();
    }

    /**
     * Pauses the application.
     */
    public void pauseApp() {

    }

    public void destroyApp(boolean d) {

        this.notifyDestroyed();
    }

    /**
     * Saves each level's third column under keys 1 to 3 and the score, then ends the MIDlet
     * through destroyApp.
     */
    final void setupLevels() {
        SettingStore st = new SettingStore(this.self);
        st.save(st.midlet.levelTable[0][2], 1);
        st.save(st.midlet.levelTable[1][2], 2);
        st.save(st.midlet.levelTable[2][2], 3);
        st.saveLevel(st.midlet.score);
        this.destroyApp(true);
    }
}
