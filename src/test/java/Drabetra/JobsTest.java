/*
 * Runs each user-facing job of the MIDlet end to end: every test sends key or pointer events
 * through Emulator, waits for the expected screen class, then checks public or reflected fields of
 * the MIDlet, its shared text renderer and the screen in view. JUnit 4 builds a new instance for
 * each test method, so the constructor starts a fresh emulator for every test and each job begins
 * at the intro slides. The expected numbers come from the bundled resources and the emulator's
 * default device, so changing either changes them.
 */
package Drabetra;

import static Drabetra.Emulator.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

/** One test for each job of the MIDlet, run from its start in the emulator. */
public class JobsTest {

    /**
     * Set in the constructor, which JUnit runs again for each test method, so no test sees the
     * screen state another left behind.
     */
    private final Emulator emulator;
    /**
     * Kept from the first start; after restart in the exit test the emulator holds a new MIDlet,
     * so that test reads emulator.midlet instead of this field.
     */
    private final Drabetra_2 midlet;

    public JobsTest() throws Exception {
        emulator = new Emulator();
        midlet = emulator.midlet;
    }

    @Test
    public void startShowsSlidesThenBuildsAndPaintsTheGrid() throws Exception {
        // Waiting for a slide before toGrid shows that the slides come before the grid.
        emulator.waitForScreen(SlideCanvas.class);
        GameScreen grid = emulator.toGrid();
        assertEquals("/4/1/", grid.imageDir);
        assertNotNull(grid.topBar);
        assertNotNull(grid.bottomBar);
        assertNotNull(grid.pageBackground);
        assertNotNull(grid.arrowImage);
        assertNotNull(grid.returnIcon);
        assertEquals(176, grid.topBar.getWidth());
        assertEquals(12, grid.margin);
        assertEquals(6, grid.borderWidth);
        // The grid's own background shows left of the title picture.
        assertEquals(0xA78FA7, emulator.pixel(1, 110));
    }

    @Test
    public void gridMovesTheCursorScrollsAndOpensTheItemUnderIt() throws Exception {
        GameScreen grid = emulator.toGrid();
        // With two columns and the cursor on item 1, RIGHT goes to 2 and DOWN to 4; the next DOWN
        // reaches 6 on the third row, which scrolls the two visible rows by one.
        emulator.key(RIGHT, DOWN);
        assertEquals(4, field(grid, "currentIndex"));
        emulator.key(DOWN);
        assertEquals(6, field(grid, "currentIndex"));
        assertEquals(1, field(grid, "rowOffset"));
        // A tap in the left third of the footer opens item 6, the help menu.
        emulator.tap(10, 215);
        PageCanvas help = (PageCanvas) emulator.waitForScreen(PageCanvas.class);
        assertEquals("4", field(help, "pageKey"));
    }

    @Test
    public void contentsOpenSubPagesAndRecordsAndGoBack() throws Exception {
        emulator.toGrid();
        // SELECT on item 1 opens the book chooser; DOWN, SELECT picks the second book and
        // LEFT_SOFT confirms, so the contents menu opens with bookId "2".
        emulator.key(SELECT);
        emulator.waitForScreen(MenuCanvas2.class);
        emulator.key(DOWN, SELECT, LEFT_SOFT);
        MenuCanvas menu = (MenuCanvas) emulator.waitForScreen(MenuCanvas.class);
        assertEquals("2", menu.bookId);
        // Entering the first row sets target 1 at history depth 0; DOWN, SELECT on that page then
        // opens record 15 of the book at index 1.
        emulator.key(SELECT);
        assertEquals(1, menu.currentTarget);
        assertEquals(0, menu.historyDepth);
        emulator.key(DOWN, SELECT);
        emulator.waitForScreen(ReaderCanvas.class);
        assertEquals(1, midlet.currentBook);
        assertEquals(15, midlet.currentRecord);
        // Each RIGHT_SOFT steps back one level: from the reader to the same menu target, from
        // target 1 to the top with depth -1, and from the top to the grid.
        emulator.key(RIGHT_SOFT);
        emulator.waitForScreen(MenuCanvas.class);
        assertEquals(1, menu.currentTarget);
        emulator.key(RIGHT_SOFT);
        assertEquals(0, menu.currentTarget);
        assertEquals(-1, menu.historyDepth);
        emulator.key(RIGHT_SOFT);
        emulator.waitForScreen(GameScreen.class);
    }

    /** From the start, the grid's continue-reading item and its confirm open the reader. */
    private ReaderCanvas continueReading() throws Exception {
        emulator.toGrid();
        // RIGHT moves to item 2; its chooser is confirmed as it stands, so the reader opens on the
        // place stored for the first book.
        emulator.key(RIGHT, SELECT);
        emulator.waitForScreen(MenuCanvas2.class);
        emulator.key(LEFT_SOFT);
        return (ReaderCanvas) emulator.waitForScreen(ReaderCanvas.class);
    }

    @Test
    public void continueReadingTurnsAndScrollsWithinTheBook() throws Exception {
        continueReading();
        // The reader opens on record 5 of book 0, whose last record is 556.
        assertEquals(5, midlet.currentRecord);
        assertEquals(556, midlet.lastRecord);
        emulator.key(LEFT);
        assertEquals(5, midlet.currentRecord);
        // DOWN scrolls one line within the record instead of turning it, so viewStart moves past
        // the first line's bytes.
        emulator.key(DOWN);
        assertEquals(1, midlet.renderer.topLine);
        assertTrue(midlet.renderer.viewStart > 0);
        // Two turns forward and one back land on record 6, and each turn restarts at the top line.
        emulator.key(RIGHT, RIGHT, LEFT);
        assertEquals(6, midlet.currentRecord);
        assertEquals(0, midlet.renderer.topLine);
        // Leaving the reader stores the record in bookRecords[0][2], which the exit test later
        // finds again after a restart.
        emulator.key(RIGHT_SOFT);
        emulator.waitForScreen(GameScreen.class);
        assertEquals(6, midlet.bookRecords[0][2]);
    }

    @Test
    public void readerTurnsTheViewAndCyclesFontSizesKeepingThePlace() throws Exception {
        ReaderCanvas reader = continueReading();
        emulator.key(LEFT_SOFT);
        assertEquals(Boolean.TRUE, field(reader, "rotated"));
        // Turned, DOWN turns to the next record instead of scrolling.
        emulator.key(DOWN);
        assertEquals(6, midlet.currentRecord);
        // LEFT_SOFT toggles the view back upright.
        emulator.key(UP, LEFT_SOFT);
        assertEquals(Boolean.FALSE, field(reader, "rotated"));
        emulator.key(DOWN, DOWN);
        // The place and line height are taken after two scroll steps so the font change can be
        // checked against them.
        int place = midlet.renderer.viewStart;
        int lineHeight = midlet.renderer.lineHeight;
        // '*' steps the font from 1 to 2; the larger lines move the view to a start no later than
        // the old one yet still inside the text, so the reader stays near the same place.
        emulator.key('*');
        assertEquals(2, midlet.fontIndex);
        assertTrue(midlet.renderer.lineHeight > lineHeight);
        assertTrue(midlet.renderer.viewStart > 0 && midlet.renderer.viewStart <= place);
        // Two more presses bring the index back to 1, so the sizes cycle round.
        emulator.key('*', '*');
        assertEquals(1, midlet.fontIndex);
    }

    @Test
    public void searchFindsTheTypedWordInTheTickedBooksAndOpensTheMatches() throws Exception {
        emulator.toGrid();
        // DOWN, SELECT opens item 3 through its chooser; DOWN, SELECT there ticks the second book
        // as well before LEFT_SOFT confirms.
        emulator.key(DOWN, SELECT);
        emulator.waitForScreen(MenuCanvas2.class);
        emulator.key(DOWN, SELECT, LEFT_SOFT);
        final AnimatedView search = (AnimatedView) emulator.waitForScreen(AnimatedView.class);
        // Nothing typed: the left soft key does not search.
        emulator.key(LEFT_SOFT);
        assertFalse(search.searching);
        // A letter key, as a full keyboard sends it, types nothing.
        emulator.key('2', 'a', '4', '6');
        // The count reaches 3 only some time after the keys, so the test polls instead of reading
        // it at once.
        emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.typedLength == 3;
            }
        });
        // With text typed, LEFT_SOFT now starts the search, which first shows a popup.
        emulator.key(LEFT_SOFT);
        emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.showingPopup;
            }
        });
        // The popup closes after three seconds, and the results can then be chosen.
        emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !search.searching;
            }
        });
        // Book 1 holds the word in record 7 as its last word, then in record 40; book 2 is
        // searched too.
        assertEquals(0, search.items.elementAt(0));
        assertEquals(7, search.items.elementAt(1));
        assertEquals(40, search.items.elementAt(4));
        assertEquals(1, search.items.elementAt(search.items.size() - 3));
        // DOWN, SELECT opens the second match, record 40; LEFT turns back to the first match's
        // record.
        emulator.key(DOWN, SELECT);
        emulator.waitForScreen(ReaderCanvas.class);
        assertEquals(40, midlet.currentRecord);
        emulator.key(LEFT);
        assertEquals(7, midlet.currentRecord);
        // The match at the end of record 7 is highlighted.
        assertEquals(0, midlet.renderer.highlightCount);
        // The highlight starts at the match's stored offset, four bytes before the end of the
        // record's text.
        assertEquals(search.items.elementAt(2), midlet.renderer.highlights[0][0]);
        assertEquals(midlet.renderer.text.length - 4, midlet.renderer.highlights[0][0]);
        // Back from the reader, the same search screen returns with its results still counted.
        emulator.key(RIGHT_SOFT);
        assertSame(search, emulator.waitForScreen(AnimatedView.class));
        assertEquals(search.items.size() / 3, search.itemCount);
    }

    @Test
    public void goToOpensTheRecordOfEitherFieldAndRefusesOutOfRange() throws Exception {
        emulator.toGrid();
        // DOWN, RIGHT, SELECT opens item 4 through its chooser, and LEFT_SOFT confirms to reach
        // the go-to screen.
        emulator.key(DOWN, RIGHT, SELECT);
        emulator.waitForScreen(MenuCanvas2.class);
        emulator.key(LEFT_SOFT);
        emulator.waitForScreen(LevelSelectCanvas.class);
        // Four nines followed by SELECT are refused, and the go-to screen stays shown.
        emulator.key('9', '9', '9', '9', SELECT);
        assertTrue(emulator.current() instanceof LevelSelectCanvas);
        // UP, DOWN clears the field before 900 is typed and confirmed.
        emulator.key(UP, DOWN, '9', '0', '0', SELECT);
        emulator.waitForScreen(ReaderCanvas.class);
        // Record 280 is the first whose value in /3/m1.sks reaches 900.
        assertEquals(280, midlet.currentRecord);
        emulator.key(RIGHT_SOFT);
        emulator.waitForScreen(LevelSelectCanvas.class);
        // Back from the reader, the go-to screen paints its background again outside the fields.
        assertEquals(0xA78FA7, emulator.pixel(1, 110));
        // A lone 4 confirmed with LEFT_SOFT is refused too; LEFT_SOFT confirms here as SELECT
        // does.
        emulator.key(DOWN, '4', LEFT_SOFT);
        assertTrue(emulator.current() instanceof LevelSelectCanvas);
        // A letter key takes no place among the digits.
        emulator.key(UP, DOWN, 'a', '1', '2', '3', LEFT_SOFT);
        emulator.waitForScreen(ReaderCanvas.class);
        assertEquals(123, midlet.currentRecord);
    }

    @Test
    public void infoPageScrollsTurnsAndCyclesFonts() throws Exception {
        emulator.toGrid();
        // DOWN, DOWN, SELECT opens item 5, the page with key "3".
        emulator.key(DOWN, DOWN, SELECT);
        PageCanvas info = (PageCanvas) emulator.waitForScreen(PageCanvas.class);
        assertEquals("3", field(info, "pageKey"));
        emulator.key(DOWN);
        assertEquals(1, midlet.renderer.topLine);
        emulator.key(LEFT_SOFT);
        assertEquals(Boolean.TRUE, field(info, "rotated"));
        emulator.key('*');
        assertEquals(2, midlet.fontIndex);
        emulator.key(RIGHT_SOFT);
        emulator.waitForScreen(GameScreen.class);
    }

    @Test
    public void helpOpensTheChosenTopicAndGoesBackThroughItsMenu() throws Exception {
        emulator.toGrid();
        // DOWN, DOWN, RIGHT, SELECT opens item 6, the help page, with its topic menu open.
        emulator.key(DOWN, DOWN, RIGHT, SELECT);
        PageCanvas help = (PageCanvas) emulator.waitForScreen(PageCanvas.class);
        assertEquals(Boolean.TRUE, field(help, "menuOpen"));
        // The third topic loads file 43 of /2/ into the renderer, so the text lengths match.
        emulator.key(DOWN, DOWN, LEFT_SOFT);
        assertEquals(Boolean.FALSE, field(help, "menuOpen"));
        assertEquals(midlet.resourceReader.readFile("/2/", "43").length, midlet.renderer.text.length);
        // RIGHT_SOFT first reopens the topic menu; only a second press leaves for the grid.
        emulator.key(RIGHT_SOFT);
        assertEquals(Boolean.TRUE, field(help, "menuOpen"));
        emulator.key(RIGHT_SOFT);
        emulator.waitForScreen(GameScreen.class);
    }

    @Test
    public void exitSavesThePlaceAndFontAndTheNextStartResumesThere() throws Exception {
        continueReading();
        // RIGHT turns to record 6 and '*' sets font 2; leaving the reader stores the record.
        emulator.key(RIGHT, '*', RIGHT_SOFT);
        emulator.waitForScreen(GameScreen.class);
        // A tap in the right third of the footer acts as the right soft key.
        emulator.tap(170, 215);
        // The MIDlet has ended, so the emulator no longer reports it as current.
        assertNotSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
        emulator.restart();
        // restart keeps the record stores, so the new MIDlet reads back record 6 and font 2.
        assertEquals(6, emulator.midlet.bookRecords[0][2]);
        assertEquals(2, emulator.midlet.fontIndex);
        // continueReading drives the emulator's new MIDlet, so this checks the restarted one.
        continueReading();
        assertEquals(6, emulator.midlet.currentRecord);
    }
}
