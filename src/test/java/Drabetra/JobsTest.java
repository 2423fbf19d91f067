package Drabetra;

import static org.junit.Assert.*;

import org.junit.Test;

/** One test for each job of the MIDlet, run from its start in the emulator. */
public class JobsTest {

    @Test
    public void startShowsSlidesThenBuildsAndPaintsTheGrid() throws Exception {
        Emulator emulator = new Emulator();
        emulator.waitForScreen(SlideCanvas.class);
        GameScreen grid = emulator.toGrid();
        assertEquals("/4/1/", grid.imageDir);
        assertNotNull(grid.topBar);
        assertNotNull(grid.bottomBar);
        assertNotNull(grid.helpMarkImage);
        assertNotNull(grid.arrowImage);
        assertNotNull(grid.helpIcon);
        assertEquals(176, grid.topBar.getWidth());
        assertEquals(12, grid.margin);
        assertEquals(6, grid.extraMargin);
        // The grid's own background shows left of the title picture.
        assertEquals(0xA78FA7, emulator.pixel(1, 110));
    }
}
