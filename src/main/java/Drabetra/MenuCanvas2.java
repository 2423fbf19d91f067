/*
 * Shows a full-screen picker with three marked rows under a title, an arrow beside the cursor row
 * and soft-key icons in the footer, then routes the choice to another screen of the midlet.
 * configure must run before this canvas is shown, since it sets the action, sets whether rows act
 * as radio buttons or checkboxes, and resets selected to row 0. The first paint loads the layout
 * images and captures the screen size. Later paints, key presses and pointer taps all work on that
 * state, and activateSelection or goBack swap the displayed screen.
 */
package Drabetra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas2 extends Canvas {
    /**
     * Set at construction so the first paint loads images and sizes. It is never set true again,
     * so a later change in screen size is not picked up.
     */
    private boolean initPending;
    private int screenWidth;
    private int screenHeight;
    /**
     * One flag per book record. Package access lets other classes in the package read the choice.
     */
    boolean[] selected;
    private boolean singleChoice;
    /**
     * The action number passed to configure. activateSelection branches on it only in
     * single-choice mode.
     */
    private int action;
    private Drabetra_2 midlet;
    private int cursor;
    private Image arrowImage;
    private Image titleImage;
    private Image menuImage;
    private Image headerImage;
    private Image footerImage;
    private Image leftIcon;
    private Image rightIcon;
    /**
     * Where the last press landed, kept so pointerReleased can require the press and the release
     * to fall in the same footer zone.
     */
    private int pointerX;
    private int pointerY;

    public MenuCanvas2(Drabetra_2 midlet) {
        this.initPending = true;
        this.cursor = 0;
        this.pointerX = 0;
        this.pointerY = 0;
        this.midlet = midlet;
        this.selected = new boolean[midlet.bookRecords.length];
        this.setFullScreenMode(true);

    }

    public final void paint(Graphics g) {
        if (this.initPending) {
            this.screenWidth = (short) this.getWidth();
            this.screenHeight = (short) this.getHeight();
            this.rightIcon = this.midlet.mainScreen.returnIcon;
            this.leftIcon = this.midlet.mainScreen.selectIcon;
            this.headerImage = this.midlet.mainScreen.topBar;
            this.footerImage = this.midlet.mainScreen.bottomBar;

            byte[] imageBytes = midlet.renderer.loadGifResource("/4/3/arrow");
            this.arrowImage = Image.createImage(imageBytes, 0, imageBytes.length);
            imageBytes = midlet.renderer.loadGifResource("/4/3/title");
            this.titleImage = Image.createImage(imageBytes, 0, imageBytes.length);
            imageBytes = midlet.renderer.loadGifResource("/4/3/menu");
            this.menuImage = Image.createImage(imageBytes, 0, imageBytes.length);

            this.initPending = false;
        }

        g.setColor(0xBD82BD);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // The page background is drawn over the plain fill, then the header, the centred preview
        // image and the footer are drawn on top in that order.
        g.drawImage(this.midlet.mainScreen.pageBackground, 0, 0, 0);
        g.drawImage(this.headerImage, 0, 0, 0);
        g.drawImage(this.midlet.mainScreen.previewImage, (this.screenWidth - this.midlet.mainScreen.previewImage.getWidth()) / 2, (this.headerImage.getHeight() - this.midlet.mainScreen.previewImage.getHeight()) / 2, 0);
        g.drawImage(this.footerImage, 0, this.screenHeight - this.footerImage.getHeight(), 0);
        // The right icon sits margin pixels from the right edge and the left icon margin pixels
        // from the left, each centred vertically in the footer.
        g.drawImage(this.rightIcon, this.screenWidth - this.rightIcon.getWidth() - this.midlet.mainScreen.margin, this.screenHeight - this.footerImage.getHeight() + ((this.footerImage.getHeight() - this.rightIcon.getHeight()) / 2), 0);
        g.drawImage(this.leftIcon, this.midlet.mainScreen.margin, this.screenHeight - this.footerImage.getHeight() + ((this.footerImage.getHeight() - this.leftIcon.getHeight()) / 2), 0);


        // The title and menu block is centred between the header and the footer. With screen
        // height 320, header 40, footer 30, title 50 and menu 120, (320-240)/2 = 40, plus the
        // header gives 80, so the title goes at y 80 and the menu at 130.
        int space = (this.screenHeight - this.headerImage.getHeight() - this.footerImage.getHeight() - this.titleImage.getHeight() - this.menuImage.getHeight()) / 2;
        space = space + this.headerImage.getHeight();

        int boxColor = 0xAA56AA;
        int borderColor = 0x972197;
        g.drawImage(this.titleImage, (this.screenWidth - this.titleImage.getWidth()) / 2, space, 0);

        // The menu image and the arrow column are centred together with a 20-pixel gap. x then
        // moves past the menu to the arrow column, and the markers go 15 pixels left of it, which
        // is 5 pixels right of the menu image.
        int x = (this.screenWidth - this.menuImage.getWidth() - this.arrowImage.getWidth() - 20) / 2;
        g.drawImage(this.menuImage, x, space + this.titleImage.getHeight(), 0);

        x += this.menuImage.getWidth() + 20;
        // Rows are 40 pixels apart, starting 10 pixels below the top of the menu image, so cursor
        // 2 puts the arrow 90 pixels down.
        g.drawImage(this.arrowImage, x, space + this.titleImage.getHeight() + 40 * this.cursor + 10, 0);

        x -= 15;
        // Exactly three markers are always drawn, so selected (sized from bookRecords) needs at
        // least three entries. Rows past the third get no marker.
        for (int row = 0; row < 3; ++row) {
            int y = space + this.titleImage.getHeight() + row * 40 + 10;
            if (this.selected[row]) {
                g.setColor(boxColor);
                if (this.singleChoice) {
                    g.fillArc(x, y, 10, 10, 0, 360);
                    g.setColor(borderColor);
                    g.drawArc(x, y, 10, 10, 0, 360);
                } else {
                    g.fillRoundRect(x, y, 10, 10, 2, 2);
                    g.setColor(borderColor);
                    g.drawRoundRect(x, y, 10, 10, 2, 2);
                }
            } else {
                g.setColor(boxColor);
                if (this.singleChoice) {
                    g.drawArc(x, y, 10, 10, 0, 360);
                } else {
                    g.drawRoundRect(x, y, 10, 10, 2, 2);
                }
            }
        }

    }

    protected final void keyPressed(int keyCode) {
        // Arrows are mapped through getGameAction, while the select and soft keys are matched on
        // raw key codes in the default branch.
        switch (this.getGameAction(keyCode)) {
            case UP:
                --this.cursor;
                if (this.cursor < 0) {
                    // The cursor wraps at both ends using the bookRecords length, not the three
                    // drawn rows.
                    this.cursor = this.midlet.bookRecords.length - 1;
                }

                this.repaint();
                return;
            case LEFT:
                return;
            case RIGHT:
                return;
            case DOWN:
                ++this.cursor;
                if (this.cursor >= this.midlet.bookRecords.length) {
                    this.cursor = 0;
                }

                this.repaint();
                return;
            default:
                // For key code -5 in single-choice mode, all flags are cleared first so exactly
                // one row stays selected. In the other mode the cursor row is toggled.
                if (keyCode == -5) {
                    if (this.singleChoice) {
                        for (int i = 0; i < this.selected.length; ++i) {
                            this.selected[i] = false;
                        }

                        this.selected[this.cursor] = true;
                    } else {
                        this.selected[this.cursor] = !this.selected[this.cursor];
                    }

                    this.repaint();
                } else if (keyCode == -6) {
                    this.activateSelection();
                } else if (keyCode == -7) {
                    this.goBack();
                }
        }
    }

    protected final void keyRepeated(int keyCode) {
        // Only the arrows repeat, so holding select never ticks a row twice.
        if (keyCode == -2 || keyCode == -1 || keyCode == -3 || keyCode == -4) {
            this.keyPressed(keyCode);
        }
    }

    private void activateSelection() {
        // In multi-choice mode the search screen is shown only when at least one row is ticked.
        // With none ticked the press does nothing, and action is not consulted.
        if (!this.singleChoice) {
            boolean hasSelection = false;

            for (int i = 0; i < this.selected.length; ++i) {
                if (this.selected[i]) {
                    hasSelection = true;
                    break;
                }
            }

            if (hasSelection) {
                this.midlet.mainScreen.searchScreen.needsLayout = true;
                this.midlet.display.setCurrent(this.midlet.mainScreen.searchScreen);
            }

        } else {
            // The last selected row wins. With nothing selected, currentBook keeps its old value.
            for (int i = 0; i < this.selected.length; ++i) {

                if (this.selected[i]) {
                    this.midlet.currentBook = i;
                }

            }

            // Actions 1, 2 and 4 each open a different screen. Any other value leaves this canvas
            // showing, with only currentBook changed.
            if (this.action == 1) {
                // sourceKind always receives 1 in this branch. The contents screen's fields are
                // all set before it is displayed.
                this.midlet.mainScreen.contentsScreen.sourceKind = this.action;
                this.midlet.mainScreen.contentsScreen.titleImage = this.midlet.mainScreen.previewImage;
                this.midlet.mainScreen.contentsScreen.firstPaint = true;
                // Only books 0 to 2 get an id; any other book keeps the previous id.
                if (this.midlet.currentBook == 0) {
                    this.midlet.mainScreen.contentsScreen.bookId = "1";
                } else if (this.midlet.currentBook == 1) {
                    this.midlet.mainScreen.contentsScreen.bookId = "2";
                } else if (this.midlet.currentBook == 2) {
                    this.midlet.mainScreen.contentsScreen.bookId = "3";
                }
                this.midlet.mainScreen.contentsScreen.currentTarget = 0;
                this.midlet.mainScreen.contentsScreen.historyDepth = -1;
                this.midlet.display.setCurrent(this.midlet.mainScreen.contentsScreen);
            } else if (this.action == 2) {
                // The reader screen is handed the action and the preview image before it is
                // displayed.
                this.midlet.mainScreen.readerScreen.showRecord(this.action, this.midlet.mainScreen.previewImage);
                this.midlet.display.setCurrent(this.midlet.mainScreen.readerScreen);
            } else if (this.action == 4) {
                this.midlet.mainScreen.goToScreen.loadBook(this.action);
                this.midlet.display.setCurrent(this.midlet.mainScreen.goToScreen);
            }

        }
    }

    private void goBack() {
        this.midlet.display.setCurrent(this.midlet.mainScreen);
    }

    public final void configure(int action, boolean singleChoice) {
        this.action = action;
        this.singleChoice = singleChoice;

        // Every flag is cleared so choices from an earlier use do not carry over.
        for (int i = 0; i < this.selected.length; ++i) {
            this.selected[i] = false;
        }

        // Row 0 always starts selected and under the cursor, so bookRecords must not be empty.
        this.selected[0] = true;
        this.cursor = 0;
    }

    protected final void pointerPressed(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
    }

    protected final void pointerReleased(int x, int y) {
        int startX = this.pointerX;
        int startY = this.pointerY;
        int endX = x;
        int endY = y;
        // screenWidth and footerImage are set by the first paint, so these zones depend on that
        // paint having run.
        int third = this.screenWidth / 3;
        // At 240 wide, taps in 0 to 80 confirm, taps in 160 to 240 go back, and the middle third
        // does nothing.
        int twoThirds = third << 1;
        int footerY = this.screenHeight - this.footerImage.getHeight();
        // Both the press and the release must land in the footer band. A drag that starts or ends
        // above it is ignored.
        if (endY >= footerY && startY >= footerY) {
            if (startX >= twoThirds) {
                if (endX >= twoThirds) {
                    this.goBack();
                }
            } else if (startX <= third && endX <= third) {
                this.activateSelection();
            }

        }
    }
}
