/*
 * Shows a scrolling grid of item thumbnails with a cursor, a preview of the highlighted item in
 * the top bar, and a "current/total" label between select and exit icons in the bottom bar. The
 * first paint measures the screen, works out columns, visible rows and gaps, and loads one window
 * of thumbnails into cellImages. Key and pointer handlers move the cursor through moveUp,
 * moveDown, moveLeft and moveRight, which change cursorRow, cursorCol and rowOffset. When
 * rowOffset changes, the cached window is shifted by one row and the newly exposed row is loaded.
 * Selecting an item hands the display to the book chooser or the page screen built in the
 * constructor.
 */
package Drabetra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends Canvas
{
    Drabetra_2 midlet;
    int itemCount;
    int screenWidth;
    int screenHeight;
    private int slotCount;
    /**
     * 1-based index of the highlighted item, recomputed after every key press; it picks the
     * preview image, the bottom label and the target in openSelected.
     */
    private int currentIndex=1;
    /**
     * Number of item rows scrolled above the first visible row, so cellImages slot 0 holds item
     * rowOffset*columns+1.
     */
    private int rowOffset=0;
    /**
     * With cellPadding on each side, every cell takes 50+2*10 = 70 pixels across and down.
     */
    private int cellWidth=50;
    private int cellHeight=50;
    /**
     * Set on the first paint: rows is the number of visible rows, and totalRows is the number of
     * rows needed for all itemCount items.
     */
    private int columns,  rows,totalRows;
    private int hGap;
    private int vGap;
    /**
     * Cursor position within the visible window, 1-based, so row 1 column 1 is the top-left
     * visible cell.
     */
    private int cursorRow=1;
    private int cursorCol=1;
    private int carry=0;
    String spritePath="/4/";
    Image exitIcon;
    Image selectIcon;
    Image returnIcon;
    private Image cellFrame;
    Image titleImage;
    private Image cursorImage;
    /**
     * Thumbnails for the visible window only, stored row by row, so window cell (row r, column c)
     * is at (r-1)*columns+(c-1).
     */
    private Image[] cellImages;
    Image previewImage;
    private boolean firstPaint=true;
    private int cellPadding=10;
    ReaderCanvas readerScreen;
    LevelSelectCanvas goToScreen;
    private Font labelFont;
    AnimatedView searchScreen;
    private PageCanvas pageScreen;
    MenuCanvas contentsScreen;
    ScrollBar scrollBar;
    MenuCanvas2 bookChooser;
    /**
     * paint and drawLayout read the sizes of these bars and of the icons, title and arrow images,
     * so they must be assigned before the first paint.
     */
    Image topBar;
    Image bottomBar;
    Image pageBackground;
    Image arrowImage;
    Image sideImage;
    int margin;
    int borderWidth;
    /**
     * Preview images are loaded from imageDir+index+".ini". A value of "/4/1/" also selects the
     * medium plain label font instead of the large bold one.
     */
    String imageDir="/4/1/";
    /**
     * Remembers where a touch started so that pointerReleased acts only when the press and the
     * release fall in the same area.
     */
    private int pressX = 0;
    private int pressY = 0;    
    /**
     * Builds every sub-screen once, all sharing midlet.renderer, so openSelected can switch to
     * them without recreating them.
     */
    public GameScreen(Drabetra_2 midlet)
    {
        super();
        try
        {
            this.midlet = midlet;
            setFullScreenMode(true);
            if (readerScreen != null)
            {
                readerScreen = null;
            }
            readerScreen = new ReaderCanvas(midlet,midlet.renderer);

            if (goToScreen != null)
            {
                goToScreen = null;
            }
            goToScreen = new LevelSelectCanvas(midlet,midlet.renderer);

            if (searchScreen != null)
            {
                searchScreen = null;
            }
            searchScreen = new AnimatedView(midlet,midlet.renderer);

            if (pageScreen != null)
            {
                pageScreen = null;
            }
            pageScreen = new PageCanvas(midlet,midlet.renderer);

            if (contentsScreen != null)
            {
                contentsScreen = null;
            }

            contentsScreen = new MenuCanvas(midlet,midlet.renderer);

            if (scrollBar != null)
            {
                scrollBar = null;
            }
            scrollBar = new ScrollBar();

            if (bookChooser != null)
            {
                bookChooser = null;
            }
            bookChooser = new MenuCanvas2(midlet);

        }
        catch (Exception e)
        {
            // If any sub-screen fails to build, the MIDlet saves and exits instead.
            midlet.saveAndExit();
        }
    }

	protected final void paint(Graphics g)
	{
		// Setup is deferred to the first paint because getWidth and getHeight give the full-screen
		// size only once the canvas is shown.
		if (firstPaint)
		{
            midlet.slideScreen = null;
			try
			{
                byte[] imageBytes = searchScreen.loadResource("4/0.sys");
                cellFrame = Image.createImage(imageBytes, 0,imageBytes.length);
                imageBytes = searchScreen.loadResource("4/cadr.sys");
                cursorImage = Image.createImage(imageBytes, 0,imageBytes.length);
                previewImage = Image.createImage(imageDir+"1.ini");
			}
			catch (Exception e)
			{
				System.out.println("Exception 2: "+e);
			}
			screenHeight = getHeight();
			screenWidth = getWidth();
            if(imageDir.compareTo("/4/1/" )==0)
                labelFont = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
            else
                labelFont = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_LARGE);
			// Worked example: width 240 and height 320 with bars totalling 60 give columns =
			// 240/70 = 3 and rows = 260/70 = 3, so slotCount = 9.
			columns = screenWidth / ( cellWidth + 2*cellPadding );
			rows = (screenHeight-(topBar.getHeight()+bottomBar.getHeight())) / ( cellHeight + 2*cellPadding );
			totalRows = itemCount / columns ;
			slotCount = columns * rows;
			cellImages = new Image[slotCount];
			try
			{
				// Only the first min(slotCount, itemCount) thumbnails are loaded. The try
				// surrounds the whole loop, so a failed load ends the loop and leaves the later
				// slots null.
				for (int i=0; i<(slotCount); i++)
				{
                    if(i>=itemCount)
                        break;
					byte[] imageBytes = midlet.renderer.loadPngResource(spritePath+(i+1)+".sys");
                    cellImages[ i ] = Image.createImage(imageBytes, 0,imageBytes.length);
				}
			}
			catch (Exception e)
			{
			}

			// When all items fit, rows is cut to the rows actually used: for example, 8 items in 3
			// columns gives 2 rows plus 1 for the partial row.
			if(itemCount < slotCount)
			{
				rows =  itemCount / columns;
				if ( (itemCount % columns) != 0 )
                    rows++; 
			}
			if ((itemCount % columns) != 0 )
				totalRows++;

			// Spare width is shared over columns+1 gaps: (240-210)/4 = 7, which is then raised to
			// the 10-pixel minimum.
			hGap = (screenWidth - columns*(cellWidth +(2*(cellPadding)))) / (columns+1);
			if (hGap < 10) {
				hGap = 10;
			}
			// The grid area is the screen minus a tenth at the top and at the bottom, and its
			// spare height is split into rows+1 gaps; a single row gets no gap.
			if(itemCount >columns)
				vGap = (screenHeight - (2*(screenHeight/10)) - rows*(cellHeight +(2*(cellPadding)))) / (rows+1);
			else
				vGap = 0;
			firstPaint = false;
		}
		// The order is background, bars, cursor, then cells, so each cell frame and thumbnail is
		// drawn over the cursor image.
		g.setColor(0xA78FA7);
		g.fillRect(0,0,screenWidth,screenHeight);
        drawLayout(g);
		// Cells start at (col-1)*70 + col*hGap + 10 across, so the cursor is drawn 5 pixels left
		// of and 4 pixels above its cell's frame.
		g.drawImage(cursorImage, (cursorCol-1)*(cellWidth+20) + cursorCol*hGap +5, ((cursorRow-1)*(cellHeight+20) + screenHeight/10 + cursorRow*vGap+4)+2, Graphics.TOP|Graphics.LEFT);
		for (int v=0; v<rows; v++)
		{
			for (int h=0; h<columns; h++)
			{
				if ( ( (v+1)*(h+1) ) > itemCount )
					break;
				g.drawImage(cellFrame, h*(cellWidth+(2*cellPadding)) + (h+1)*hGap + cellPadding, v*(cellHeight+(2*cellPadding)) + cellPadding + screenHeight/10 + (v+1)*vGap, Graphics.TOP|Graphics.LEFT);
				g.drawImage(cellImages[v*columns + h], h*(cellWidth+(2*cellPadding)) + (h+1)*hGap + cellPadding, v*(cellHeight+(2*cellPadding)) + cellPadding + screenHeight/10 + (v+1)*vGap, Graphics.TOP | Graphics.LEFT);
				// stop after the last item of an incomplete final row
				if ((v == rows-1) && totalRows == v+1+rowOffset && (itemCount%columns)!=0 && (h+1) == itemCount - ((totalRows-1)*columns))
					break;
			}
		}

        g.drawImage(exitIcon, screenWidth - exitIcon.getWidth() -margin, screenHeight-bottomBar.getHeight() + (bottomBar.getHeight()-exitIcon.getHeight())/2, Graphics.TOP|Graphics.LEFT);
        g.drawImage(selectIcon, margin, screenHeight-bottomBar.getHeight() + (bottomBar.getHeight()-selectIcon.getHeight())/2, Graphics.TOP|Graphics.LEFT);
        // The label is 1-based, such as "4/8" for the fourth of eight items.
        String text = currentIndex+"/"+itemCount;
        g.setFont(labelFont);
        int labelHeight = labelFont.getHeight();
        int widthSum = 0;
        // Example: margin 5, icons 30 wide each, label 30, arrows 10 each, plus 4 gives 124, so
        // startX = (240-124)/2 + 5 + 30 = 93.
        widthSum += 2*margin;
        widthSum += selectIcon.getWidth();
        widthSum += exitIcon.getWidth();
        int labelWidth = labelFont.stringWidth( text );
        widthSum += labelWidth;
        widthSum += arrowImage.getWidth();
        widthSum +=arrowImage.getWidth();
        widthSum += 2 * 2;
        // The group of arrow, label and arrow, with 2-pixel gaps on each side of the label, is
        // centred in the space between the select and exit icons.
        int startX = (screenWidth-widthSum)/2 + margin + selectIcon.getWidth();
        
        g.setColor(0xE0BCE0);
        // Both arrow positions are reserved in widthSum even when an arrow is hidden at the first
        // or last item, so the label does not shift as the cursor moves.
        if (currentIndex > 1)
			g.drawRegion(arrowImage, 0,0, arrowImage.getWidth(),arrowImage.getHeight(), Sprite.TRANS_MIRROR, startX,screenHeight-bottomBar.getHeight() + (bottomBar.getHeight()-arrowImage.getHeight())/2, Graphics.TOP|Graphics.LEFT);
		g.drawString(text, startX + arrowImage.getWidth() + 2, screenHeight-bottomBar.getHeight() + (bottomBar.getHeight()-labelHeight)/2, Graphics.TOP|Graphics.LEFT);
        if (currentIndex < itemCount)
            g.drawImage(arrowImage, startX  + arrowImage.getWidth() +labelFont.stringWidth( text ) + 4, screenHeight-bottomBar.getHeight() + (bottomBar.getHeight()-arrowImage.getHeight())/2, Graphics.TOP|Graphics.LEFT);
	}


/**
 * Centres the title image in the space between the bars, or puts it directly on top of the bottom
 * bar when it does not fit. The bars are drawn after the title, so they cover any overlap, and the
 * preview is centred inside the top bar.
 */
public final void drawLayout(Graphics g)
{
    int y=0;
    int gap = screenHeight-topBar.getHeight()-bottomBar.getHeight()-titleImage.getHeight();
    if(gap>0)
        y = gap/2+topBar.getHeight();
    else
        y = screenHeight-bottomBar.getHeight()-titleImage.getHeight();
    g.drawImage(titleImage,(screenWidth-titleImage.getWidth())/2,y, Graphics.TOP|Graphics.LEFT);
    g.drawImage(topBar,0,0, Graphics.TOP|Graphics.LEFT);
    g.drawImage(previewImage, (screenWidth-previewImage.getWidth())/2, (topBar.getHeight()-previewImage.getHeight())/2, Graphics.TOP|Graphics.LEFT);
    g.drawImage(bottomBar, 0, screenHeight-bottomBar.getHeight(), Graphics.TOP|Graphics.LEFT);

}
	protected final void keyPressed(int keyCode)
	{
		// Arrow keys are mapped through game actions, while other keys are matched on their raw
		// key codes in the default branch.
		int action = getGameAction(keyCode);
		System.out.println("  key : "+action);
		switch (action)
		{
			case UP:
				moveUp();
				break;
			case DOWN:
				moveDown();
				break;	
			case LEFT:
				moveLeft();
				break;
			case RIGHT:
				moveRight();
				break;
			default:
			{
                // Soft keys and select open the current item, and -7 saves and exits. Both return
                // before the preview is updated.
                if ((keyCode == -6) || (keyCode == -11))
				{
					openSelected();
					return;
				}
				if (keyCode == -5)
				{
					openSelected();
					return;
				}
				if(keyCode == -7)
				{
					midlet.saveAndExit();
					return;		
				}
			}
			
		
		}
        // Example: 3 columns, rowOffset 1, cursorRow 2, cursorCol 2 gives (2-1+1)*3+2 = 8. If the
        // preview for that index cannot be loaded, the previous image stays.
        currentIndex = ((cursorRow-1+rowOffset)*columns + cursorCol);
        try
        {
			previewImage = Image.createImage(imageDir+currentIndex+".ini");
        }
        catch(Exception e)
        {
        }
        repaint();
	}

	/**
	 * Only these four codes auto-repeat; holding any other key does nothing after the first press.
	 */
	protected final void keyRepeated(int keyCode)
	{
		if (keyCode == -2 || keyCode == -1 || keyCode == -3 || keyCode == -4)
			keyPressed(keyCode);
	}

	/**
	 * On the top visible row the cursor stays put, and the view scrolls up one row while rowOffset
	 * is above 0.
	 */
	private void moveUp()
	{
		int oldRowOffset = rowOffset;
		if(cursorRow>1)
			cursorRow--;
		else if (cursorRow==1)
		{
			if(rowOffset>0)
				rowOffset--;
		}
		if (oldRowOffset != rowOffset)
		{
			// rowOffset is put back to its old value, so the load below fetches items
			// (old-1)*columns+1 to old*columns, which form the new top row. It is lowered again at
			// the end.
			rowOffset++;
			// shift the cached cell images one row down
			for(int k=2, a=slotCount-(2*columns); k<=rows && slotCount>2; a++)
			{
				if (a != slotCount-((k-1)*columns))
					cellImages[a+columns]=cellImages[a];
				if (a == slotCount-((k-1)*columns))
				{
					k++;
					a=slotCount-k*columns;
					if(k>rows)
						continue;
					cellImages[a+columns]=cellImages[a];
				}

			}

			for (int i=((rowOffset-1)*columns+1), a=0; i<(rowOffset)*columns+1; i++, a++)
			{
				try
				{
					byte[] imageBytes = midlet.renderer.loadPngResource(spritePath+(i)+".sys");
					cellImages[ a ] = Image.createImage(imageBytes, 0,imageBytes.length);
				}
				catch (Exception e)
				{
				}
			}
			rowOffset--;
		}
	}

	/**
	 * Moves down one row or scrolls. Example with 8 items in 3 columns: from row 2, column 3, the
	 * last row holds only 2 items, so the cursor jumps to row 3, column 1.
	 */
	private void moveDown()
	{
		int oldRowOffset = rowOffset;

		if(( cursorRow < rows ))
		{
			if(((rowOffset==totalRows-rows)||(totalRows<=rows))&&(cursorRow==rows-1)&&(cursorCol>itemCount-((totalRows-1)*columns))&&(itemCount%columns!=0))
			{
				cursorRow = rows;
				cursorCol = 1;
			}
			else
			{
				if((rowOffset<(totalRows-rows))&&(cursorRow==rows))
					rowOffset++;
				else
					cursorRow++;
			}

		}
		else if ((cursorRow==rows)&&(rowOffset<(totalRows-rows)))
		{
			if((rowOffset==totalRows-rows-1)&&(cursorCol>itemCount%columns)&&(itemCount%columns!=0))
			{
				cursorRow = rows;
				cursorCol = 1;
				rowOffset++;
			}
			else
			if(rowOffset<(totalRows-rows))
			{
				rowOffset++;
			}
		}
		if (oldRowOffset != rowOffset)
		{
			// The old offset is restored so that (rowOffset+cursorRow)*columns+1 names the first
			// item of the row entering at the bottom.
			rowOffset--;
			// shift the cached cell images one row up
			for(int k=rows, a=slotCount-(k*columns); k>=2 && slotCount>2 && cellImages.length>a+columns; a++)
			{
				cellImages[a]=cellImages[a+columns];
				if (a == slotCount-((k-1)*columns))
				{
					k--;
					a=slotCount-k*columns;
				}

			}
			// Normally a full row is loaded, but when the row test matches totalRows and the last
			// row is partial, only itemCount%columns images are loaded, for example 1 when there
			// are 10 items in 3 columns.
			int loadCount=columns;
            if(rowOffset+cursorRow==totalRows)
            {
                if(itemCount%columns!=0)
                    loadCount = itemCount%columns;
            }
			for (int i=((rowOffset+cursorRow)*columns+1), a=slotCount-columns; i<loadCount+((rowOffset+cursorRow)*columns+1); i++,a++)
			{
				try
				{
					byte[] imageBytes = midlet.renderer.loadPngResource(spritePath+(i)+".sys");
					cellImages[ a ] = Image.createImage(imageBytes, 0,imageBytes.length);
				}
				catch (Exception e)
				{
				}
			}
			rowOffset++;
		}
	}

	/**
	 * Moves one column left, wrapping to the last column of the row above. At the top-left visible
	 * cell with rows hidden above, it scrolls up and reloads the top row the same way moveUp does.
	 */
	private void moveLeft()
	{
		int oldRowOffset = rowOffset;
		if ((rowOffset >= 1) && (cursorCol == 1) && (cursorRow == 1))
		{
			if (cursorRow+rowOffset>totalRows)
				cursorRow = rows;
			else
			    if (cursorRow > 1)
				    cursorRow--;
			    else
				    rowOffset--;
			cursorCol = columns;
		}
		else
		if (cursorCol > 1)
			cursorCol--;
		else
		    if (cursorRow > 1)
		    {
			    cursorCol = columns;
			    cursorRow--;
			    if(carry>0)
				    carry--;
		    }
		if (oldRowOffset != rowOffset)
		{
			rowOffset++;
			// shift the cached cell images one row down
			for(int k=2, a=slotCount-(2*columns); k<=rows && slotCount>2; a++)
			{
				if (a != slotCount-((k-1)*columns))
					cellImages[a+columns]=cellImages[a];
				if (a == slotCount-((k-1)*columns))
				{
					k++;
					a=slotCount-k*columns;
					if(k>rows)
						continue;
					cellImages[a+columns]=cellImages[a];
				}

			}
			for (int i=((rowOffset-1)*columns+1), a=0; i<(rowOffset)*columns+1; i++, a++)
			{
				try
				{
					byte[] imageBytes = midlet.renderer.loadPngResource(spritePath+(i)+".sys");
					cellImages[ a ] = Image.createImage(imageBytes, 0,imageBytes.length);
				}
				catch (Exception e)
				{
				}
			}
			rowOffset--;
		}
	}

	/**
	 * Moves one column right, wrapping to column 1 of the next row and scrolling when the cursor
	 * is on the bottom visible row. On the last row it stops at the last item: with 8 items in 3
	 * columns, the cursor never passes column 2 there.
	 */
	private void moveRight()
	{
		int oldRowOffset = rowOffset;
		if (cursorCol < columns)
		{
			if(!((cursorRow+rowOffset == totalRows) && (cursorCol == itemCount%columns)))
				cursorCol ++;
		}
		else
		if ((cursorRow+rowOffset) < totalRows)
		{
			if (cursorCol == columns)
				cursorCol = 1;
			if (cursorRow == rows)
			{
				if ((cursorRow+rowOffset) != totalRows)
					rowOffset++;
			}
			else
				cursorRow ++;
		}
		if (oldRowOffset != rowOffset)
		{
			// Lowered so that the shift and load below use the same pre-scroll arithmetic as
			// moveDown; it is raised again at the end.
			rowOffset--;
			// shift the cached cell images one row up
			for(int k=rows, a=slotCount-(k*columns); k>=2 && slotCount>2 && cellImages.length>a+columns; a++)
			{
				cellImages[a]=cellImages[a+columns];
				if (a == slotCount-((k-1)*columns))
				{
					k--;
					a=slotCount-k*columns;
				}

			}
			int loadCount=columns;
           if(rowOffset+cursorRow==totalRows)
           {
                if(itemCount%columns!=0)
                    loadCount = itemCount%columns;
           }
			for (int i=((rowOffset+cursorRow)*columns+1), a=slotCount-columns; i<loadCount+((rowOffset+cursorRow)*columns+1); i++,a++)
			{
				try
				{
					byte[] imageBytes = midlet.renderer.loadPngResource(spritePath+(i)+".sys");
					cellImages[ a ] = Image.createImage(imageBytes, 0,imageBytes.length);
				}
				catch (Exception e)
				{
				}
			}
			rowOffset++;
		}
	}

 private void openSelected()
	{
		// Items 1 to 4 open the book chooser, and items 5 and 6 open page "3" or "4" with the
		// current preview. Any other index does nothing.
		switch(currentIndex)
		{
			case 1:
				bookChooser.configure(1,true);
				midlet.display.setCurrent(bookChooser);
				break;
			case 2:
				bookChooser.configure(2,true);
				midlet.display.setCurrent(bookChooser);
				break;
			case 3:
				bookChooser.configure(3,false);
				midlet.display.setCurrent(bookChooser);
				break;
			case 4:
				bookChooser.configure(4,true);
				midlet.display.setCurrent(bookChooser);
				break;
			case 5:
				pageScreen.setPage("3",previewImage);
				midlet.display.setCurrent(pageScreen);
				break;
			case 6:
				pageScreen.setPage("4",previewImage);
				midlet.display.setCurrent(pageScreen);
				break;
		}
	}
	/**
	 * Only records the position; all touch actions are decided in pointerReleased.
	 */
	protected final void pointerPressed(int x, int y)
    {
        pressX = x;
        pressY = y;
    }
	protected final void pointerReleased(int x, int y)
    {
        // With a width of 240, the thirds end at 80 and 160. A press and release must both be in
        // the same outer third, so a drag between thirds or any tap in the middle third does
        // nothing.
        int thirdWidth= screenWidth/3;
        int twoThirds = 2 * thirdWidth;
        int barTop = screenHeight-bottomBar.getHeight();
        
        // taps on the bottom bar: right third goes back, left third opens the selection
        if(y>=barTop && pressY>=barTop)
        {
            if(pressX >= twoThirds)
            {
                if (x >= twoThirds)
                    midlet.saveAndExit();
            }
			else
				if (pressX <= thirdWidth && x <= thirdWidth)
					openSelected();
			return;
        }
     }
}
