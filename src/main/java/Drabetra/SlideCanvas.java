/*
 * Plays a key-driven slide show and then hands over to the main menu. The first paint loads page
 * 0, and while ready is set each key or touch advances pageIndex, reloads the image through
 * loadResource and sets up the black cover geometry for that page's mode, starting an
 * AnimationThread for modes 0 to 10. paint redraws the page colour, the centred image and the
 * cover shapes from fields that loadPage sets. After the last page, buildDecorations fills the
 * shared mainScreen with header, footer, background and icon images and shows it.
 */
package Drabetra;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Full-screen slide show. Each page is an image resource named in pageNames, shown over a colour
 * from colors and uncovered by a transition mode taken from modes.
 */
public final class SlideCanvas extends Canvas {

    private Image image;
    int canvasWidth;
    int canvasHeight;
    int offsetX;
    int offsetY;
    int cellWidth;
    int cellHeight;
    int cellSpan;
    int rowStep;
    /**
     * Number of cover steps per page; the constructor replaces 10, and the WIPE_H, FULL, FADE and
     * SPLIT set-ups add one when the screen size is not a multiple of it, so cell size times
     * gridSize reaches past the edge.
     */
    int gridSize = 10;
    int blockWidth;
    int blockHeight;
    /**
     * Number of repeated strips for MODE_RIGHT and MODE_WIPE_V, also raised by one when the size
     * does not divide evenly.
     */
    int rowCount = 5;
    private boolean firstPaint = true;
    Drabetra_2 midlet;
    int frameDelay = 40;
    private int frameCounter = 0;
    static int MODE_NONE = 0;
    static int MODE_TOP = 1;
    static int MODE_BOTTOM = 2;
    static int MODE_LEFT = 3;
    static int MODE_RIGHT = 4;
    static int MODE_WIPE_V = 5;
    static int MODE_WIPE_H = 6;
    static int MODE_FULL = 7;
    static int MODE_UNSET = -1;
    static int MODE_FADE = 8;
    static int MODE_SPLIT = 9;
    static int MODE_TRIANGLES = 10;
    /**
     * Transition of the current page; paint and loadPage test it against each constant in turn,
     * with mode 0 written as a literal.
     */
    int mode = -1;
    private int[] modes;
    private boolean running = false;
    int triangleX1;
    int triangleX2;
    int triangleX3;
    int triangleX4;
    int triangleY1;
    int triangleY2;
    int triangleY3;
    int triangleY4;
    private short pageCounter = 0;
    private int[] colors;
    private String[] pageNames;
    private short pageIndex = 0;
    /**
     * Within this class ready becomes true only in loadPage for a MODE_UNSET page, and keyPressed
     * ignores input until it is.
     */
    boolean ready = false;

    /**
     * pageModes[0] is the first page's mode, and keyPressed reads modes[pageIndex + 1], so
     * pageModes needs one entry per page. Page loading waits for the first paint.
     */
    public SlideCanvas(final Drabetra_2 parent,
            final String names[], final int gridSize, final int frameDelay,
            final int[] pageModes) {
        midlet = parent;
        running = true;
        modes = pageModes;
        mode = pageModes[0];
        pageNames = names;
        this.gridSize = gridSize;
        this.frameDelay = frameDelay;
        setFullScreenMode(true);
        pageIndex = 0;
    }

    final void setColors(final int[] bgColors) {
        colors = bgColors;
    }

    protected final void paint(final Graphics g) {
        // Page set-up waits for the first paint, so the size comes from the canvas after
        // setFullScreenMode.
        if (firstPaint) {
            loadPage();
            firstPaint = false;
        }

        // setColors must have been called with at least one colour per page, since colors is
        // indexed by pageIndex.
        g.setColor(colors[pageIndex]);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        // Centres the image; a picture larger than the screen gives negative offsets and is
        // clipped about equally on both sides.
        final int w = (canvasWidth - image.getWidth()) / 2;
        final int h = (canvasHeight - image.getHeight()) / 2;
        g.drawImage(image, w, h, 0);

        // Each block below draws black covers over the page from the geometry loadPage computed; a
        // cover width or height of zero or less draws nothing.
        if (mode == 0) {
            if (blockWidth > 0) {
                g.setColor(0);
                g.fillRect(offsetX, offsetY, blockWidth, canvasHeight);
            }
        }
        // With the MODE_TOP numbers from loadPage on a 240-pixel width, this covers x 0 to 100 and
        // x 140 to 240.
        if (mode == MODE_TOP) {
            if (blockWidth > 0) {
                g.setColor(0);
                g.fillRect(0, 0, blockWidth, canvasHeight);
                g.fillRect(offsetX, 0, blockWidth, canvasHeight);
            }
        }
        if (mode == MODE_BOTTOM) {
            if (blockHeight > 0) {
                g.setColor(0);
                g.fillRect(offsetX, offsetY, canvasWidth, blockHeight);
            }
        }

        if (mode == MODE_LEFT) {
            if (blockHeight > 0) {
                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, blockHeight);
                g.fillRect(0, offsetY, canvasWidth, blockHeight);
            }
        }
        if (mode == MODE_RIGHT) {
            if (blockWidth > 0) {
                g.setColor(0);
                // One black column of blockWidth per strip, cellSpan apart starting at offsetX;
                // cellSpan 48 with blockWidth 40 leaves 8-pixel gaps.
                for (int i = 0; i < rowCount; i++) {
                    g.fillRect((cellSpan * i) + offsetX, 0, blockWidth, canvasHeight);
                }
            }
        }
        if (mode == MODE_WIPE_V) {
            if (blockHeight > 0) {
                g.setColor(0);
                // One black band per strip, rowStep apart; with rowStep 64 and blockHeight 60,
                // four-pixel lines of the page show between bands.
                for (int i = 0; i < rowCount; i++) {
                    g.fillRect(0, offsetY + (rowStep * i), canvasWidth, blockHeight);
                }
            }
        }
        if (mode == MODE_WIPE_H) {
            if (blockHeight > 0) {
                g.setColor(0);
                g.fillRect(0, offsetY, canvasWidth, blockHeight);
            }
        }

        if (mode == MODE_FULL) {
            if (blockHeight > 0) {
                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, blockHeight);
            }
        }
        if (mode == MODE_FADE) {
            if (blockWidth > 0) {
                g.setColor(0);
                g.fillRect(offsetX, 0, blockWidth, canvasHeight);
            }
        }

        if (mode == MODE_SPLIT) {
            if (blockWidth > 0) {
                g.setColor(0);
                g.fillRect(0, 0, blockWidth, canvasHeight);
            }
        }
        if (mode == MODE_TRIANGLES) {
            g.setColor(0);
            // The eight triangles are drawn only while every free corner stays inside its half of
            // the screen; once any corner leaves its range, no cover is drawn at all. Each pair
            // fans from the centre to one edge: top, bottom, left, then right.
            if (triangleX1 <= canvasWidth / 2 & triangleX2 <= canvasWidth &
                    triangleX3 >= canvasWidth / 2 & triangleX4 >= 0 &
                    triangleY1 >= canvasHeight / 2 & triangleY2 > 0 &
                    triangleY3 <= canvasHeight / 2 & triangleY4 <= canvasHeight) {
                g.fillTriangle(canvasWidth / 2, 0, canvasWidth / 2,
                        canvasHeight / 2, triangleX1, 0);
                g.fillTriangle(canvasWidth, 0, canvasWidth / 2,
                        canvasHeight / 2, triangleX2, 0);

                g.fillTriangle(canvasWidth / 2, canvasHeight, canvasWidth / 2,
                        canvasHeight / 2, triangleX3, canvasHeight);
                g.fillTriangle(0, canvasHeight, canvasWidth / 2,
                        canvasHeight / 2, triangleX4, canvasHeight);

                g.fillTriangle(0, triangleY1, canvasWidth / 2,
                        canvasHeight / 2, 0, canvasHeight / 2);
                g.fillTriangle(0, 0, canvasWidth / 2,
                        canvasHeight / 2, 0, triangleY2);

                g.fillTriangle(canvasWidth, triangleY3, canvasWidth / 2,
                        canvasHeight / 2, canvasWidth, canvasHeight / 2);
                g.fillTriangle(canvasWidth, triangleY4, canvasWidth / 2,
                        canvasHeight / 2, canvasWidth, canvasHeight);

            }
        }
    }

    // Reads a headerless image resource and prepends a JFIF header to it.
    public final byte[] loadResource(final String s) {
        InputStream stream = null;
        final byte[] baseJpg = new byte[]{(byte) 255, (byte) 216,
            (byte) 255, (byte) 224, // start of image, APP0 marker
            (byte) 0, (byte) 16, // size of APP0 segment
            (byte) 74, (byte) 70, (byte) 73, (byte) 70, (byte) 0, // "JFIF" identifier string
            (byte) 1, (byte) 2, //version
            (byte) 0, // pixel units
            (byte) 0, (byte) 100, // x density
            (byte) 0, (byte) 100, // y density
            (byte) 0, // x thumbnail
            (byte) 0, // y thumbnail
            (byte) 255, (byte) 236,};
        // For a missing resource stream is null, so available() throws, close() throws again
        // inside the handler, and null is returned.
        stream = getClass().getResourceAsStream(s);
        try {
            // The whole resource is taken to be available at once, and is read to its end.
            final int available = stream.available();
            // The resource is read into the array after the header slots and the 22 header bytes
            // are copied in front; 1000 available bytes give a 1022-byte array.
            final byte[] jpg = new byte[available + baseJpg.length];
            new DataInputStream(stream).readFully(jpg, baseJpg.length, available);
            System.arraycopy(baseJpg, 0, jpg, 0, baseJpg.length);
            stream.close();
            return jpg;
        } catch (final Exception e) {
            e.printStackTrace();
            try {
                stream.close();
            } catch (final Exception closeException) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Resets offsets and cell sizes, measures the canvas, loads the image for pageIndex, then sets
     * the cover geometry for mode and starts an AnimationThread; mode and pageIndex must be set
     * first.
     */
    private void loadPage() {
        offsetX = 0;
        offsetY = 0;
        cellWidth = 0;
        cellHeight = 0;
        cellSpan = 0;
        cellHeight = 0;
        // Size is read again for every page, so each page's geometry matches the canvas at load
        // time.
        canvasWidth = getWidth();
        canvasHeight = getHeight();

        try {
            byte[] imageBytes;
            // Screens under 320 pixels high load /name, taller ones load /1_name.
            if (canvasHeight < 320) {
                imageBytes = loadResource("/"
                        + pageNames[pageIndex]);
            } else {
                imageBytes = loadResource("/1_"
                        + pageNames[pageIndex]);
            }
            // A failed load, including null from loadResource, is swallowed and the previous image
            // stays.
            image = Image.createImage(imageBytes, 0, imageBytes.length);

        } catch (final Exception e) {
        }
        if (mode != MODE_UNSET) {
            if (mode == 0) {
                // Because + binds before <<, the divisor is (gridSize + 1) * 2. Example: width
                // 240, gridSize 10 gives cellWidth 240 / 22 = 10, blockWidth 200 and offsetX (240
                // % 200) / 2 = 20, a block centred with 20-pixel margins.
                cellWidth = canvasWidth / (gridSize + 1 << 1);
                offsetX = canvasWidth % (2 * gridSize * cellWidth);
                offsetX /= 2;
                offsetY = 0;
                blockWidth = 2 * cellWidth * gridSize;
                new AnimationThread(this).start();
            }
            if (mode == MODE_TOP) {
                cellWidth = canvasWidth / (gridSize + 1 << 1);
                offsetX = canvasWidth % (2 * gridSize * cellWidth);
                // Same cellWidth as mode 0; offsetX becomes (240 - 40) / 2 + 40 = 140 for width
                // 240 and blockWidth is 100, giving the two covers paint draws.
                offsetX = (canvasWidth - offsetX) / 2 + offsetX;
                offsetY = 0;
                blockWidth = cellWidth * gridSize;
                new AnimationThread(this).start();
            }
            if (mode == MODE_BOTTOM) {
                // Vertical counterpart of mode 0: height 320 gives cellHeight 14, blockHeight 280
                // and offsetY (320 % 280) / 2 = 20.
                cellHeight = canvasHeight / (gridSize + 1 << 1);
                offsetY = canvasHeight % (2 * gridSize * cellHeight);
                offsetY /= 2;
                offsetX = 0;
                blockHeight = 2 * cellHeight * gridSize;
                new AnimationThread(this).start();
            }
            if (mode == MODE_LEFT) {
                cellHeight = canvasHeight / (gridSize + 1 << 1);
                offsetY = canvasHeight % (2 * gridSize * cellHeight);
                // Height 320 gives offsetY (320 - 40) / 2 + 40 = 180 and blockHeight 140, so
                // covers span y 0 to 140 and 180 to 320.
                offsetY = (canvasHeight - offsetY) / 2 + offsetY;
                offsetX = 0;
                blockHeight = cellHeight * gridSize;
                new AnimationThread(this).start();
            }
            if (mode == MODE_RIGHT) {
                offsetX = 0;
                // Width 240 with rowCount 5 gives cellSpan 48, cellWidth 48 / 10 = 4 and
                // blockWidth 40. For width 176 the remainder raises rowCount to 6, so an extra
                // column at x 175 covers the pixel left past 5 * 35.
                cellWidth = canvasWidth / rowCount;
                if (canvasWidth % rowCount != 0) {
                    rowCount++;
                }
                cellSpan = cellWidth;
                cellWidth /= gridSize;
                offsetY = 0;
                blockWidth = cellWidth * gridSize;
                new AnimationThread(this).start();
            }
            if (mode == MODE_WIPE_V) {
                // Height 320 gives rowStep 64, cellHeight 6 and blockHeight 60 with five bands; a
                // remainder adds a sixth band.
                cellHeight = canvasHeight / rowCount;
                if (canvasHeight % rowCount != 0) {
                    rowCount++;
                }
                rowStep = cellHeight;
                cellHeight /= gridSize;
                offsetX = 0;
                blockHeight = cellHeight * gridSize;
                new AnimationThread(this).start();
            }
            if (mode == MODE_WIPE_H) {
                // Height 208 with gridSize 10 gives cellHeight 20; the remainder raises gridSize
                // to 11, so blockHeight 220 reaches past the bottom.
                cellHeight = canvasHeight / gridSize;
                if (canvasHeight % gridSize != 0) {
                    gridSize++;
                }
                offsetX = 0;
                blockHeight = cellHeight * gridSize;
                new AnimationThread(this).start();
            }
            if (mode == MODE_FULL) {
                cellHeight = canvasHeight / gridSize;
                if (canvasHeight % gridSize != 0) {
                    gridSize++;
                }
                offsetX = 0;
                blockHeight = cellHeight * gridSize;
                new AnimationThread(this).start();
            }
            if (mode == MODE_FADE) {
                offsetX = 0;
                // Width 176 gives cellWidth 17, gridSize 11 and blockWidth 187, covering the full
                // width.
                cellWidth = canvasWidth / gridSize;
                if (canvasWidth % gridSize != 0) {
                    gridSize++;
                }
                offsetY = 0;
                blockWidth = cellWidth * gridSize;
                new AnimationThread(this).start();
            }

            if (mode == MODE_SPLIT) {
                cellWidth = canvasWidth / gridSize;
                if (canvasWidth % gridSize != 0) {
                    gridSize++;
                }
                offsetY = 0;
                blockWidth = cellWidth * gridSize;
                new AnimationThread(this).start();
            }

            if (mode == MODE_TRIANGLES) {
                // The starting corners make each triangle span a full half-edge, so the cover
                // first fills the whole screen; for 240 by 320 with gridSize 10, cellWidth is 12
                // and cellHeight 16.
                cellWidth = canvasWidth / 2 / gridSize;
                cellHeight = canvasHeight / 2 / gridSize;
                triangleX1 = 0;
                triangleX2 = canvasWidth / 2;
                triangleX3 = canvasWidth;
                triangleX4 = canvasWidth / 2;
                triangleY1 = canvasHeight;
                triangleY2 = canvasHeight / 2;
                triangleY3 = 0;
                triangleY4 = canvasHeight / 2;
                new AnimationThread(this).start();
            }
        } else {
            // No cover and no thread: the page accepts the next key at once.
            ready = true;
        }
    }

    protected final void keyPressed(final int keyCode) {
        // Both tests use the non-short-circuit &. With three pages, pageIndex 0 and 1 advance, and
        // at pageIndex 2 the second branch leaves the show.
        if ((pageIndex + 1 < pageNames.length) & ready) {
            if (running) {
                // running is set in the constructor and never cleared in this class, so each page
                // takes its mode from modes.
                mode = modes[pageIndex + 1];
            }
            pageIndex++;
            loadPage();
            if (mode == MODE_UNSET) {
                repaint();
            }
        } else if ((pageIndex + 1 == pageNames.length) & ready) {
            // Once loading is over, the menu images are built and mainScreen is shown directly.
            // While it still runs, a LoaderThread waits for it.
            if (!midlet.loading) {
                buildDecorations();
            } else {
                new LoaderThread(this).start();
            }
        }
    }

    /**
     * Fills mainScreen's screen size, image directory and decoration images. A failed load silently
     * skips the rest, but mainScreen is still shown.
     */
    void buildDecorations() {
        final String path;
        GameScreen mainScreen;
        // Screens up to 176 pixels wide use the /4/1/ image set, wider ones /4/2/.
        if (canvasWidth <= 176) {
            path = "/4/1/";
        } else {
            path = "/4/2/";
        }
        mainScreen = midlet.mainScreen;
        mainScreen.imageDir = path;
        mainScreen.screenWidth = canvasWidth;
        mainScreen.screenHeight = canvasHeight;
        Image image = null;
        try {
            // Load a full-screen decoration background image
            byte[] resourceBytes = loadResource(mainScreen.imageDir
                    + "Background");
            // Goes through loadResource, which prepends the JFIF header, unlike the images loaded
            // through renderer below.
            mainScreen.titleImage = Image.createImage(resourceBytes, 0, resourceBytes.length);

            // Build the top bar: mirrored header on the left, tiled middle, header on the right.
            resourceBytes = midlet.renderer.loadGifResource(mainScreen.imageDir
                    + "Header");
            image = Image.createImage(resourceBytes, 0, resourceBytes.length);
            mainScreen.topBar = Image.createImage(mainScreen.screenWidth, image.getHeight());
            Graphics target = mainScreen.topBar.getGraphics();
            target.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                    Sprite.TRANS_MIRROR, 0, 0, 0);
            byte[] background = midlet.renderer.loadGifResource(mainScreen.imageDir
                    + "Header_Background");
            Image backgroundImage = Image.createImage(background, 0, background.length);
            // Columns fill the gap between the two header copies, plus one for the remainder;
            // width 240, header 40 and tile 16 give (240 - 80) / 16 + 1 = 11 tiles from x 40 to
            // 216, and the right header drawn afterwards at x 200 covers the overhang.
            TiledLayer decoTiles = new TiledLayer((mainScreen.screenWidth - 2 * image.getWidth())
                    / backgroundImage.getWidth() + 1, 1, backgroundImage,
                    backgroundImage.getWidth(), backgroundImage.getHeight());
            decoTiles.fillCells(0, 0, decoTiles.getColumns(), decoTiles.getRows(), 1);
            decoTiles.setPosition(image.getWidth(), 0);
            decoTiles.paint(target);
            target.drawImage(image, mainScreen.screenWidth - image.getWidth(), 0, 0);

            // Load the bottom footer strip used below the menus.
            resourceBytes = midlet.renderer.loadGifResource(mainScreen.imageDir
                    + "Footer");
            image = Image.createImage(resourceBytes, 0, resourceBytes.length);
            mainScreen.bottomBar = Image.createImage(mainScreen.screenWidth, image.getHeight());
            target = mainScreen.bottomBar.getGraphics();
            // Width divided by tile width plus one; a 30-pixel tile on 240 gives 9 tiles, 270
            // pixels, so the strip has no gap at the right.
            decoTiles = new TiledLayer(mainScreen.screenWidth / image.getWidth() + 1, 1, image,
                    image.getWidth(), image.getHeight());
            decoTiles.fillCells(0, 0, decoTiles.getColumns(), decoTiles.getRows(), 1);
            decoTiles.setPosition(0, 0);
            decoTiles.paint(target);

            // Draw the footer corner ornaments and remember the margin they take.
            resourceBytes = midlet.renderer.loadPngResource(mainScreen.imageDir
                    + "GoleFooter");
            image = Image.createImage(resourceBytes, 0, resourceBytes.length);
            // Ornament width plus two becomes the margin; the ornaments are drawn over the footer
            // tiles, mirrored at the left and plain at the right.
            mainScreen.margin = image.getWidth() + 2;
            target.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                    Sprite.TRANS_MIRROR, 0, 0, 0);
            target.drawImage(image, mainScreen.screenWidth - image.getWidth(), 0, 0);

            // Load the global background tile and extend it across the whole menu area.
            mainScreen.pageBackground = Image.createImage(mainScreen.screenWidth,
                    mainScreen.screenHeight);
            background = midlet.renderer.loadGifResource("/4/BackgroundTile");
            backgroundImage = Image.createImage(background, 0, background.length);
            // Rows cover the height minus the footer bar plus one extra row, and columns the width
            // plus one, so the tiles reach both far edges.
            decoTiles = new TiledLayer(mainScreen.screenWidth / backgroundImage.getWidth() + 1,
                    (mainScreen.screenHeight - mainScreen.bottomBar.getHeight())
                    / backgroundImage.getHeight() + 1,
                    backgroundImage, backgroundImage.getWidth(), backgroundImage.getHeight());

            decoTiles.fillCells(0, 0, decoTiles.getColumns(), decoTiles.getRows(), 1);
            decoTiles.setPosition(0, 0);
            decoTiles.paint(mainScreen.pageBackground.getGraphics());

            // Draw the side borders on both edges and remember their width.
            background = midlet.renderer.loadGifResource("/4/Jedare");
            backgroundImage = Image.createImage(background, 0, background.length);
            // One-column layer, painted first at x 0 and then moved to the right edge, so both
            // borders come from the same tiles.
            decoTiles = new TiledLayer(1,
                    mainScreen.screenHeight / backgroundImage.getHeight() + 1, backgroundImage,
                    backgroundImage.getWidth(), backgroundImage.getHeight());
            decoTiles.fillCells(0, 0, decoTiles.getColumns(), decoTiles.getRows(), 1);
            decoTiles.setPosition(0, 0);
            decoTiles.paint(mainScreen.pageBackground.getGraphics());
            decoTiles.fillCells(0, 0, decoTiles.getColumns(), decoTiles.getRows(), 1);
            decoTiles.setPosition(mainScreen.screenWidth - backgroundImage.getWidth(), 0);
            decoTiles.paint(mainScreen.pageBackground.getGraphics());
            mainScreen.borderWidth = backgroundImage.getWidth();

            // Load the remaining overlay and button images.
            resourceBytes = midlet.renderer.loadGifResource(mainScreen.imageDir
                    + "DoreAdad");
            mainScreen.sideImage = Image.createImage(resourceBytes, 0, resourceBytes.length);
            resourceBytes = midlet.renderer.loadGifResource(mainScreen.imageDir
                    + "Exit");
            mainScreen.exitIcon = Image.createImage(resourceBytes, 0, resourceBytes.length);
            resourceBytes = midlet.renderer.loadGifResource(mainScreen.imageDir
                    + "Select");
            mainScreen.selectIcon = Image.createImage(resourceBytes, 0, resourceBytes.length);
            resourceBytes = midlet.renderer.loadGifResource(mainScreen.imageDir
                    + "Return");
            mainScreen.returnIcon = Image.createImage(resourceBytes, 0, resourceBytes.length);
            resourceBytes = midlet.renderer.loadGifResource(mainScreen.imageDir
                    + "rotate");
            mainScreen.arrowImage = Image.createImage(resourceBytes, 0, resourceBytes.length);
        } catch (Exception e) {
        }
        midlet.display.setCurrent(midlet.mainScreen);
    }

    protected final void pointerPressed(final int x, final int y) {
        // Any touch counts as a key press; keyPressed never reads keyCode, so 60 has no effect of
        // its own.
        keyPressed(60);
    }
}
