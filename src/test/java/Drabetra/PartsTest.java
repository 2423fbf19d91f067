/*
 * Checks single parts of the MIDlet one at a time: one shared emulator is started and left on the
 * grid, and most tests build a part themselves or take one from midlet.mainScreen and call its
 * methods directly, reading private state through field and call. Every test shares that MIDlet
 * and its record stores, so the settings test writes the seeded values back and the search test
 * leaves its screen before it ends. The go-to and chooser tests send keys straight to screens that
 * are not shown, then assert that the shown screen has not changed.
 */
package Drabetra;

import static Drabetra.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules, branches and error paths that the jobs rest on, one part a test. */
public class PartsTest {

    private static Emulator emulator;
    private static Drabetra_2 midlet;

    @BeforeClass
    public static void startOnTheGrid() throws Exception {
        emulator = new Emulator();
        emulator.toGrid();
        midlet = emulator.midlet;
    }

    /**
     * Finds a method declared on the owner's own class by name and parameter count only, so with
     * two overloads of equal arity whichever getDeclaredMethods lists first runs; primitive
     * arguments arrive boxed and invoke unboxes them.
     */
    private static Object call(Object owner, String name, Object... args) throws Exception {
        for (Method method : owner.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(owner, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void patternMatcherFoldsSkipsMarksAndFindsUpToTheRangeEnd() {
        PatternMatcher matcher = new PatternMatcher();
        // With no pattern or text set, find reports -1.
        assertEquals(-1, matcher.find());
        // 2 and 66 are joined forms of 35 and 65; -20 is a mark inside the word.
        matcher.setPattern(new byte[] { 35, 65, 7 });
        byte[] text = { 1, 2, 66, -20, 7, -33, 35, 65, 7 };
        matcher.setText(text, 0, text.length);
        // Each case calls reset after setText or setRange before finding; successive find calls
        // then return each match's start in turn and -1 after the last.
        matcher.reset();
        assertEquals(1, matcher.find());
        assertEquals(6, matcher.find());
        assertEquals(-1, matcher.find());
        // Ending the range one byte early loses the second match at 6, whose last byte sits at
        // index 8.
        matcher.setRange(0, text.length - 1);
        matcher.reset();
        assertEquals(1, matcher.find());
        assertEquals(-1, matcher.find());
        // The text may start at an offset; marks that run to the range end match nothing.
        matcher.setText(new byte[] { 9, 35, 65, 7 }, 1, 3);
        matcher.reset();
        // The match at array index 1 is reported as 0, counted from the offset.
        assertEquals(0, matcher.find());
        matcher.setText(new byte[] { 35, 65, -20 }, 0, 3);
        matcher.reset();
        assertEquals(-1, matcher.find());
        matcher.setText(null, 0, 0);
        assertEquals(-1, matcher.find());
    }

    @Test
    public void resourceReaderFindsRecordsByFileAndEntry() throws Exception {
        ResourceReader reader = new ResourceReader();
        byte[] file = reader.readFile("/1/1/", "3");
        // For this class-path resource, available() gives the whole file size, so readFile returns
        // every byte.
        assertEquals(getClass().getResourceAsStream("/1/1/3").available(), file.length);
        // Record 23 is the third entry of file 3; its 194 end marker reads as 223.
        int start = 0;
        // start ends one past the second 194 byte, where the third entry begins.
        for (int entry = 0; entry < 2; start++) {
            if (file[start] == (byte) 194) {
                entry++;
            }
        }
        byte[] record = reader.readRecord("/1/1/", 23);
        // The record holds the entry's bytes, but its final 194 marker comes back as 223.
        assertEquals((byte) 223, record[record.length - 1]);
        assertEquals((byte) 194, file[start + record.length - 1]);
        for (int i = 0; i < record.length - 1; i++) {
            assertEquals(file[start + i], record[i]);
        }
        // Book 1 has 552 records in 56 files: 555 is past the data of file 56, and file 60 is
        // missing.
        assertArrayEquals(new byte[] { (byte) 223 }, reader.readRecord("/1/1/", 555));
        assertNull(reader.readRecord("/1/1/", 600));
        assertNull(reader.readFile("/2/", "9"));
    }

    @Test
    public void contentsRowsAndTargetsSkipLeadingBreaksAndStopAtTheEnd() throws Exception {
        TableLoader loader = new TableLoader();
        // load returns false for a table that is missing and true once one is read.
        assertFalse(loader.load("/t/", "8"));
        assertTrue(loader.load("/t/", "9"));
        // getEntries(page) gives that page's rows as byte arrays: page 0 has {5, 6} and {7}, page
        // 1 the single row {8}.
        byte[][] rows = loader.getEntries(0);
        assertEquals(2, rows.length);
        assertArrayEquals(new byte[] { 5, 6 }, rows[0]);
        assertArrayEquals(new byte[] { 7 }, rows[1]);
        assertArrayEquals(new byte[] { 8 }, loader.getEntries(1)[0]);
        MenuCanvas menu = new MenuCanvas(midlet, midlet.renderer);
        ((TableLoader) field(menu, "bookReader")).load("/t/", "9");
        call(menu, "loadPage", 0);
        // Each row maps to one target: two for page 0 and one for page 1.
        assertArrayEquals(new short[] { 1, 1005 }, (short[]) field(menu, "rowTargets"));
        call(menu, "loadPage", 1);
        assertArrayEquals(new short[] { 1010 }, (short[]) field(menu, "rowTargets"));
    }

    @Test
    public void textRendererWrapsScrollsJoinsAndMeasures() {
        TextRenderer renderer = new TextRenderer(midlet);
        renderer.setFont(1);
        // Font 1 glyphs are 10 wide and a word break a quarter of that.
        assertEquals(2, renderer.glyphWidth(223));
        assertEquals(2, renderer.glyphWidth(-33));
        assertEquals(0, renderer.glyphWidth(224));
        // Two glyphs of 10 make 20, so the middle byte adds nothing.
        assertEquals(20, renderer.measureWidth(new byte[] { 1, (byte) 233, 1 }, 0, 3));
        byte[] text = { 1, 1, -33, 1, 1, -33, 1, 1, -32, 1 };
        renderer.noRender = true;
        // On a 45-pixel page, two words and a break take 10 + 10 + 2 + 10 + 10 = 42, but a third
        // word would need 64, so the line wraps.
        renderer.pageWidth = 45;
        renderer.totalHeight = 42;
        renderer.setText(text, 0, text.length);
        renderer.reset();
        // Two words fit a line; the third wraps at the break before it.
        assertEquals(-33, text[2]);
        assertEquals(-32, text[5]);
        // Three lines at two per page leave one step of scrolling each way.
        assertEquals(3, renderer.lineCount);
        assertEquals(2, renderer.linesPerPage);
        assertTrue(renderer.scrollForward());
        // viewStart moves to 6, the first byte after the wrapped break.
        assertEquals(6, renderer.viewStart);
        assertFalse(renderer.scrollForward());
        assertTrue(renderer.scrollBack());
        assertEquals(0, renderer.viewStart);
        assertFalse(renderer.scrollBack());
        // Start, middle and end forms of a word, and a separator (0) that ends a join.
        byte[] word = { 35, 65, 7, 0 };
        // transcode rewrites the array in place over the given length; the trailing 0 beyond it
        // stays.
        renderer.transcode(word, 3);
        assertArrayEquals(new byte[] { 2, 66, 46, 0 }, word);
        byte[] split = { 35, 0, 65, 7, 0 };
        renderer.transcode(split, 4);
        assertArrayEquals(new byte[] { 2, 1, 15, 46, 0 }, split);
        byte[] spaced = { 35, -33, 65, 0 };
        // A -33 break between the glyphs leaves all of them unchanged.
        renderer.transcode(spaced, 3);
        assertArrayEquals(new byte[] { 35, -33, 65, 0 }, spaced);
    }

    @Test
    public void scrollBarClampsAtBothEndsAndScrollsTo() throws Exception {
        ScrollBar bar = new ScrollBar();
        // Three items give a scale of 0, where twelve give a 50-pixel thumb.
        bar.setup(100, 20, 3, 0, 0, 5);
        assertEquals(0, field(bar, "scale"));
        bar.setup(100, 20, 12, 0, 0, 5);
        assertEquals(50, field(bar, "thumbHeight"));
        // scrollDown at the top is clamped and leaves both offsets at 0.
        bar.scrollDown();
        assertEquals(0, field(bar, "offsetY"));
        assertEquals(0, field(bar, "thumbOffset"));
        // Each scrollUp moves the content 20 pixels and the thumb 10, so seven steps reach the
        // limit of -140 and 50, and the four after them change nothing.
        bar.scrollUp();
        assertEquals(-20, field(bar, "offsetY"));
        assertEquals(10, field(bar, "thumbOffset"));
        for (int i = 0; i < 10; i++) {
            bar.scrollUp();
        }
        assertEquals(-140, field(bar, "offsetY"));
        assertEquals(50, field(bar, "thumbOffset"));
        // scrollTo(3) sets -40 and 20, and scrollTo(0) returns to the top.
        bar.scrollTo(3);
        assertEquals(-40, field(bar, "offsetY"));
        assertEquals(20, field(bar, "thumbOffset"));
        bar.scrollTo(0);
        assertEquals(0, field(bar, "offsetY"));
    }

    @Test
    public void settingsAreSeededSavedAndCutTo16Bits() throws Exception {
        // The store holds four seeded records, read as text: 5 in record 3 and 1 in record 4.
        RecordStore store = RecordStore.openRecordStore("Setting", false);
        assertEquals(4, store.getNumRecords());
        assertEquals("5", new String(store.getRecord(3)));
        assertEquals("1", new String(store.getRecord(4)));
        store.closeRecordStore();
        SettingStore settings = new SettingStore(midlet);
        // Only the low 16 bits of 70000 are kept, so 70000 - 65536 = 4464 is read back.
        assertTrue(settings.save(70000, 2));
        assertTrue(settings.saveFont(2));
        settings.initRecords();
        assertEquals(4464, midlet.bookRecords[1][2]);
        assertEquals(2, midlet.fontIndex);
        // Writing back 5 and font 1 restores the seeded values for the tests that follow.
        settings.save(5, 2);
        settings.saveFont(1);
        settings.initRecords();
    }

    @Test
    public void gridCursorKeepsToThePartialLastRow() throws Exception {
        // A second grid with five items borrows the shown grid's images, and keys go straight to
        // its keyPressed, so the displayed screen is untouched.
        GameScreen grid = new GameScreen(midlet);
        GameScreen shown = midlet.mainScreen;
        grid.itemCount = 5;
        grid.imageDir = shown.imageDir;
        grid.topBar = shown.topBar;
        grid.bottomBar = shown.bottomBar;
        grid.titleImage = shown.titleImage;
        grid.exitIcon = shown.exitIcon;
        grid.selectIcon = shown.selectIcon;
        grid.arrowImage = shown.arrowImage;
        grid.paint(Image.createImage(176, 220).getGraphics());
        // Two columns and two visible rows of five items: the third row holds item 5 alone.
        grid.keyPressed(RIGHT);
        // From item 1, RIGHT and DOWN reach 4; DOWN then lands on 5, the only item in the third
        // row, and scrolls by one row.
        grid.keyPressed(DOWN);
        assertEquals(4, field(grid, "currentIndex"));
        grid.keyPressed(DOWN);
        assertEquals(5, field(grid, "currentIndex"));
        assertEquals(1, field(grid, "rowOffset"));
        // RIGHT on the last item stays there, and LEFT moves to the end of the row above.
        grid.keyPressed(RIGHT);
        assertEquals(5, field(grid, "currentIndex"));
        grid.keyPressed(LEFT);
        assertEquals(4, field(grid, "currentIndex"));
        // Two more LEFT steps reach item 2 in the first row, which scrolls the window back to the
        // top.
        grid.keyPressed(LEFT);
        grid.keyPressed(LEFT);
        assertEquals(2, field(grid, "currentIndex"));
        assertEquals(0, field(grid, "rowOffset"));
    }

    @Test
    public void searchInputCyclesCommitsSpacesDeletesAndWrapsTheResults() throws Exception {
        // DOWN, SELECT from item 1 of the grid opens item 3 through its chooser.
        emulator.key(DOWN, SELECT);
        emulator.waitForScreen(MenuCanvas2.class);
        emulator.key(LEFT_SOFT);
        AnimatedView search = (AnimatedView) emulator.waitForScreen(AnimatedView.class);
        // '0' with nothing typed adds nothing.
        emulator.key('0');
        assertEquals(0, search.typedLength);
        // 2 twice picks key 2's second glyph; RIGHT twice and LEFT twice wrap round both ends
        // back to it, and the next key writes it.
        emulator.key('2', '2', RIGHT, RIGHT, LEFT, LEFT, '4');
        assertEquals(1, search.typedLength);
        assertEquals(38, search.inputBuffer[0]);
        // '0' writes the open glyph of key 4 and a space.
        emulator.key('0');
        assertEquals(3, search.typedLength);
        assertEquals(-33, search.inputBuffer[2]);
        // '#' removes the last entry, the space.
        emulator.key('#');
        assertEquals(2, search.typedLength);
        // Six matches of three values each are added, at records 5 to 10 of book 0.
        for (int i = 0; i < 6; i++) {
            search.items.addElement(new Integer(0));
            search.items.addElement(new Integer(5 + i));
            search.items.addElement(new Integer(i));
        }
        search.itemCount = 6;
        // Four rows show at a time: the window scrolls, wraps to the first and back to the last.
        for (int i = 0; i < 5; i++) {
            search.moveToMatch(true);
        }
        // pageStart and pageSlot count from 1: after five steps to index 5, the window shows
        // entries 3 to 6.
        assertEquals(3, ((Short) field(search, "pageStart")).intValue());
        // One more step wraps to index 0 and the window to the start; moving back wraps to index 5
        // in the fourth slot.
        assertEquals(0, search.moveToMatch(true));
        assertEquals(1, ((Short) field(search, "pageStart")).intValue());
        assertEquals(5, search.moveToMatch(false));
        assertEquals(3, ((Short) field(search, "pageStart")).intValue());
        assertEquals(4, ((Short) field(search, "pageSlot")).intValue());
        // Two entries on the four-row screen: the window shrinks to them, and DOWN wraps after
        // the second.
        search.moveToMatch(true);
        // Cutting items to six values keeps two matches; buildRowImages then shrinks the window to
        // two rows starting at entry 1.
        search.items.setSize(6);
        search.buildRowImages();
        assertEquals(2, search.visibleCount);
        assertEquals(1, ((Short) field(search, "pageStart")).intValue());
        assertEquals(1, search.moveToMatch(true));
        assertEquals(0, search.moveToMatch(true));
        // Leaves the search screen so that later tests start from the grid.
        emulator.key(RIGHT_SOFT);
    }

    @Test
    public void goToTakesDigitsPerFieldAndRefusesBadEntries() throws Exception {
        // Keys go straight to the grid's go-to screen without showing it, so the shown screen must
        // stay the same.
        Object shown = emulator.current();
        LevelSelectCanvas goTo = midlet.mainScreen.goToScreen;
        midlet.currentBook = 0;
        goTo.loadBook(4);
        // record is the current place after loadBook, kept to show that no refused entry moves it.
        int record = midlet.currentRecord;
        // A leading '0' is ignored and the field takes four digits, so '5' is dropped.
        goTo.keyPressed('0');
        for (char digit = '1'; digit <= '5'; digit++) {
            goTo.keyPressed(digit);
        }
        assertEquals("1234", field(goTo, "input"));
        // Key -8 deletes the last digit.
        goTo.keyPressed(-8);
        assertEquals("123", field(goTo, "input"));
        // Moving to the other field clears the input.
        goTo.keyPressed(DOWN);
        assertEquals("", field(goTo, "input"));
        goTo.keyPressed(SELECT);
        // This field holds at most three digits, so the fourth '9' is dropped.
        for (int i = 0; i < 4; i++) {
            goTo.keyPressed('9');
        }
        assertEquals("999", field(goTo, "input"));
        // 999 is past the book's last record; in field 1, 1801 is past its pageCounts value.
        goTo.keyPressed(SELECT);
        goTo.keyPressed(UP);
        for (char digit : "1801".toCharArray()) {
            goTo.keyPressed(digit);
        }
        goTo.keyPressed(SELECT);
        // Both entries were refused: neither the current record nor book 0's stored record moved.
        assertEquals(record, midlet.currentRecord);
        assertEquals(record, midlet.bookRecords[0][2]);
        emulator.settle();
        assertSame(shown, emulator.current());
    }

    @Test
    public void bookChooserPicksOneOrTogglesAndNeedsATick() throws Exception {
        // The chooser too is driven directly while another screen stays shown.
        Object shown = emulator.current();
        MenuCanvas2 chooser = midlet.mainScreen.bookChooser;
        // In the mode set with true, SELECT picks only the row under the cursor.
        chooser.configure(1, true);
        chooser.keyPressed(DOWN);
        chooser.keyPressed(SELECT);
        assertArrayEquals(new boolean[] { false, true, false }, chooser.selected);
        // In the mode set with false, SELECT toggles rows; the first is already ticked after
        // configure, so ticking the second leaves two ticked.
        chooser.configure(3, false);
        chooser.keyPressed(DOWN);
        chooser.keyPressed(SELECT);
        assertArrayEquals(new boolean[] { true, true, false }, chooser.selected);
        // Toggling both off leaves nothing ticked, and LEFT_SOFT then does not leave, as the
        // unchanged shown screen proves.
        chooser.keyPressed(UP);
        chooser.keyPressed(SELECT);
        chooser.keyPressed(DOWN);
        chooser.keyPressed(SELECT);
        assertArrayEquals(new boolean[] { false, false, false }, chooser.selected);
        chooser.keyPressed(LEFT_SOFT);
        emulator.settle();
        assertSame(shown, emulator.current());
    }
}
