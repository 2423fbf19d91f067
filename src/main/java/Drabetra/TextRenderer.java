package Drabetra;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lays out and paints byte-coded text right to left from a glyph strip, linesPerPage lines at a
 * time. Bytes are read unsigned: 224 is a hard line break, 223 a break candidate, and codes of 233
 * and above take no width.
 */
public final class TextRenderer
{
    byte lineHeight;
    private boolean atEnd;
    private int offsetY;
    private int offsetX;
    /**
     * viewStart..viewEnd is the inclusive text range on screen.
     */
    int viewStart;
    private int viewEnd;
    int pageIndex;
    private int drawX;
    private int drawY;
    private int pendingIndex;
    int pageWidth;
    int totalHeight;
    int lineCount;
    private int startIndex;
    private int endIndex;
    int backgroundColor;
    private byte pendingMode;
    byte linesPerPage;
    Drabetra_2 host;
    short[] glyphOffsets;
    Graphics graphics;
    byte[] text;
    private byte[] charCodes;
    int[][] highlights;
    byte highlightCount;
    byte fontHeights[];
    byte smallFontHeights[];
    private boolean isLargeFont;
    Image pageImage, buffer;
    boolean noRender;
    
    public TextRenderer(Drabetra_2 host)
    {
        pendingMode = 0;
        lineHeight = 32;
        atEnd = false;
        noRender = false;
        offsetY = 0;
        offsetX = 0;
        pendingIndex = 0;
        pageWidth = 0;
        totalHeight = 0;
        graphics = null;
        charCodes = null;
        highlights = null;
        // -1 means no highlight entries are in use.
        highlightCount = -1;
        // One entry per font set, indexed by host.fontIndex.
        fontHeights = new byte[] {
            26, 32, 36
        };
        smallFontHeights = new byte[] {
            14, 19, 25
        };
        isLargeFont = false;
        this.host = host;
        backgroundColor = 13816530;
        // Room for 100 highlight entries of three ints each.
        highlights = new int[100][3];
    }

    /**
     * Switches the font set. page indexes fontHeights and smallFontHeights, so it must be 0..2,
     * and it selects the strip resource; for example, page 1 loads "/1.sks". The index is kept in
     * host.fontIndex and read back from there.
     */
    private void loadPage(byte page)
    {
        try
        {
            host.fontIndex = page;
            lineHeight = (byte)(fontHeights[host.fontIndex] + 2);
            Object obj = null;
            byte imageData[] = loadPngResource((new StringBuffer()).append("/").append(host.fontIndex).append(".sks").toString());
            // Clearing the old strip first means a failed decode leaves pageImage null rather than
            // holding the previous font.
            pageImage = null;
            pageImage = Image.createImage(imageData, 0, imageData.length);
            InputStream inputstream = getClass().getResourceAsStream("/info");
            byte info[] = new byte[inputstream.available()];
            new DataInputStream(inputstream).readFully(info);
            inputstream.close();
            glyphOffsets = new short[info.length / 6];
            // Each font's offsets start at font * 512 in /info, two bytes per entry. For font 1,
            // entry k comes from bytes 512 + 2k and 513 + 2k.
            int j = host.fontIndex * 512;
            // glyph offsets are stored little-endian
            for(int k = 0; k < glyphOffsets.length; k++)
                glyphOffsets[k] = (short)((info[j + (k << 1) + 1] & 0xff) << 8 | info[j + (k << 1)] & 0xff);

        }
        catch(Exception exception)
        {
            // A failure is only printed, and fields set before the failing step keep their new
            // values.
            exception.printStackTrace();
        }
    }

    /**
     * k is an exclusive end, while endIndex and viewEnd are inclusive, so setText(data, 0, 10)
     * gives endIndex 9. The array itself is kept, and layoutText writes line breaks into it.
     */
    public final void setText(byte data[], int j, int k)
    {
        text = data;
        startIndex = j;
        endIndex = k - 1;
        viewStart = j;
        viewEnd = endIndex;
    }

    /**
     * Wraps text[j..k] to pageWidth by overwriting break candidates (223) in the text array itself
     * with hard breaks (-32, which is 224 unsigned). It then counts lines, picks a font size and
     * lays out the first page into viewStart..viewEnd.
     */
    private void layoutText(int j, int k)
    {
        int l = 0;
        int i1 = 0;
        int k1 = 0;
        int i2 = 0;
        // j2 is the width still free on the current line; i2 is the width added since the last
        // break candidate k1.
        int j2 = pageWidth;
        if(text[j] == 223)
            j++;
        for(int l2 = j; l2 <= k; l2++)
        {
            int l1;
            if((l1 = text[l2]) < 0)
                l1 += 256;
            if(l1 >= 233)
            {
                i1++;
                continue;
            }
            i2 += glyphWidth(l1);
            // A hard break that arrives after the line overflowed also turns the previous
            // candidate into a break, so two lines are added.
            if(l1 == 224)
            {
                l++;
                if(j2 - i2 < 0)
                {
                    l++;
                    text[k1] = -32;
                }
                k1 = l2;
                i2 = 0;
                j2 = pageWidth;
            } else
            if(l1 == 223)
                if(j2 - i2 < 0)
                {
                    text[k1] = -32;
                    l++;
                    k1 = l2;
                    j2 = pageWidth - i2;
                    i2 = 0;
                } else
                {
                    j2 -= i2;
                    k1 = l2;
                    i2 = 0;
                }
        }

        // The tail after the last candidate gets the same overflow check.
        if(j2 - i2 < 0)
        {
            text[k1] = -32;
            l++;
        }
        lineCount = l + 1;
        // More than 35 zero-width codes selects fontHeights, otherwise smallFontHeights; both add
        // 2 px spacing. For example, with font 1 and totalHeight 200, large gives 34 px lines and
        // 5 per page, while small gives 21 px lines and 9 per page.
        if(i1 > 35)
        {
            lineHeight = (byte)(fontHeights[host.fontIndex] + 2);
            setLinesPerPage((byte)(totalHeight / lineHeight));
            isLargeFont = true;
        } else
        {
            lineHeight = (byte)(smallFontHeights[host.fontIndex] + 2);
            setLinesPerPage((byte)(totalHeight / lineHeight));
            isLargeFont = false;
        }
        if(!noRender)
        {
            // With linesPerPage 0 the buffer is tall enough for every line, so the whole text goes
            // on one buffer.
            buffer = Image.createImage(pageWidth, (linesPerPage != 0 ? linesPerPage : l + 1) * lineHeight);
            graphics = buffer.getGraphics();
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        }
        // A negative end means an empty range; viewEnd -1 keeps paint's drawing loop from running.
        if(k < 0)
        {
            viewStart = j;
            viewEnd = -1;
            return;
        }
        viewStart = viewEnd = j;
        pageIndex = 0;
        if(linesPerPage != 0)
        {
            // Walks forward over linesPerPage hard breaks. Reaching endIndex first means the rest
            // of the text fits, which sets atEnd.
            for(int i3 = 1; i3 <= linesPerPage; i3++)
            {
                int k2;
                for(k2 = viewEnd; text[k2] != -32 && k2 < endIndex; k2++) { }
                viewEnd = k2 + 1;
                if(k2 == endIndex)
                {
                    atEnd = true;
                    viewEnd = endIndex + 1;
                    break;
                }
            }

            // Steps back so viewEnd sits on the page's last break, or on endIndex, not one past
            // it.
            viewEnd--;
        } else
        {
            viewEnd = endIndex;
        }
    }

    /**
     * Width is the gap between neighbouring offsets in the glyph strip; for example, offsets 40
     * and 52 give 12. Code 223 takes a quarter of its strip width (12 gives 3) and 224 takes none.
     * Signed bytes are accepted, and glyphOffsets needs an entry at code + 1.
     */
    public final int glyphWidth(int j)
    {
        int k = 0;
        if(j < 0)
            j += 256;
        k = glyphOffsets[j + 1] - glyphOffsets[j];
        if(j == 223)
            k /= 4;
        else
        if(j == 224)
            k = 0;
        return k;
    }

    /**
     * Draws viewStart..viewEnd right to left, starting at offsetX + pageWidth; each glyph's width
     * is subtracted from the pen x before it is drawn.
     */
    public final void paint()
    {
        if(!noRender)
        {
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        }
        int j = 1 + offsetY;
        int k = viewStart;
        int i1 = offsetX + pageWidth;
        if(text[k] == -33)
            k++;
        setDrawPos(i1, j);
        for(; k <= viewEnd; k++)
        {
            int l;
            if((l = text[k]) < 0)
                l += 256;
            // highlights[n][0] is the text index where a run starts and highlights[n][2] is its
            // length in counted characters. Only entries 0..highlightCount are read.
            for(byte status = 0; status <= highlightCount; status++)
                if(highlights[status][0] == k)
                {
                    graphics.setColor(0xf3a9f3);
                    int charLimit = highlights[status][2];
                    int counted = 0;
                    int end = k;
                    // advance past the highlighted characters, skipping diacritic codes
                    while(counted < charLimit)
                    {
                        if(text[end] < -23 || text[end] > -1)
                            counted++;
                        end++;
                    }

                    // drawX is still the right edge of character k, so the box extends leftwards
                    // by the run's width. The small-font box sits 6 px lower.
                    int yOffset = measureWidth(text, k, end);
                    if(isLargeFont)
                        graphics.fillRect(drawX - yOffset, drawY, yOffset, fontHeights[host.fontIndex]);
                    else
                        graphics.fillRect(drawX - yOffset, drawY + 6, yOffset, smallFontHeights[host.fontIndex]);
                }

            // A hard break returns the pen to the right edge and moves down one lineHeight. A
            // break candidate only moves the pen by its quarter width.
            if(l == 224 || l == 223)
            {
                if(l == 224)
                {
                    i1 = offsetX + pageWidth;
                    setDrawPos(offsetX + pageWidth, j += lineHeight);
                } else
                if(l == 223)
                {
                    i1 -= glyphWidth(l);
                    setDrawPos(i1, j);
                }
                continue;
            }
            // Codes of 233 and above are drawn at the current pen without moving it, so they
            // overlay the glyph drawn before them.
            if(l >= 233)
            {
                setDrawPos(i1, j);
                drawGlyph(pageImage, l, graphics);
            } else
            {
                i1 -= glyphWidth(l);
                setDrawPos(i1, j);
                drawGlyph(pageImage, l, graphics);
            }
        }

    }

    /**
     * Lays out again from the stored range and clears highlights; restart does the same but keeps
     * them.
     */
    public final void reset()
    {
        offsetY = 0;
        atEnd = false;
        highlightCount = -1;
        layoutText(startIndex, endIndex);
        if(!noRender)
            paint();
    }

    /**
     * Paints viewStart..endIndex into a buffer one line tall with highlights left out, then
     * restores the saved highlight count. Only the first line lands inside the buffer.
     */
    public final void renderToBuffer()
    {
        byte highlightCountBackup = highlightCount;
        highlightCount = -1;
        offsetY = 0;
        atEnd = false;
        pageIndex = 1;
        buffer = Image.createImage(pageWidth, lineHeight);
        graphics = buffer.getGraphics();
        viewEnd = endIndex;
        paint();
        highlightCount = highlightCountBackup;
    }

    public final void restart()
    {
        offsetY = 0;
        atEnd = false;
        layoutText(startIndex, endIndex);
        if(!noRender)
        	paint();
    }

    private void setDrawPos(int j, int k)
    {
        drawX = j;
        drawY = k;
    }

    private void drawGlyph(Image image, int j, Graphics target)
    {
        // Always cuts fontHeights rows from the strip, also in small-font layout.
        target.drawRegion(image, glyphOffsets[j], 0, glyphWidth(j), fontHeights[host.fontIndex], 0, drawX, drawY, 0);
    }

    /**
     * Scrolls one line down: viewStart moves past the next hard break and viewEnd moves to the
     * following one. With lineCount 10 and linesPerPage 5, pageIndex goes up to 5; after that 5 +
     * 5 + 1 > 10 refuses.
     */
    public final boolean scrollForward()
    {
        if(!atEnd)
        {
            if(linesPerPage + pageIndex + 1 > lineCount)
                return false;
            pageIndex++;
            int j;
            for(j = viewStart; text[j] != -32; j++) { }
            viewStart = j + 1;
            int k;
            for(k = viewEnd + 1; text[k] != -32 && k < endIndex; k++) { }
            viewEnd = k;
            // Reaching endIndex means the last line is visible, so further forward scrolling is
            // refused.
            if(k == endIndex)
            {
                atEnd = true;
                viewEnd = endIndex;
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Scrolls one line up, mirroring scrollForward; pageIndex 0 is the top.
     */
    public final boolean scrollBack()
    {
        if(pageIndex != 0)
        {
            pageIndex--;
            int k;
            // Two breaks in a row, or a break at index 0, mean the previous line is empty, so one
            // step back is enough.
            if(text[viewStart - 1] == -32 && (viewStart == 1 || text[viewStart - 2] == -32))
                viewStart--;
            else
            {
                for(k = viewStart - 2; k > 0 && text[k] != -32;)
                    k--;

                viewStart = k + 1;
                // If no break is found down to index 0, the previous line is the first one and
                // starts at 0.
                if(k == 0 && text[k] != -32)
                    viewStart = k;
            }
            // viewEnd moves back to the break before its old position.
            for(k = viewEnd - 1; text[k] != -32;)
                k--;

            viewEnd = k;
            if(atEnd)
                atEnd = false;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Both -1 and 0 mean unpaged: layoutText then sizes the buffer for every line.
     */
    public final void setLinesPerPage(byte count)
    {
        if(count != -1)
            linesPerPage = count;
        else
            linesPerPage = 0;
    }

    public final void setPage(int i)
    {
        loadPage((byte)i);
    }

    /**
     * Cycles the three font sets 0, 1, 2, 0.
     */
    public final void loadNextPage()
    {
        loadPage((byte)((host.fontIndex + 1) % 3));
    }

    public final void setOffset(int i, int j)
    {
        offsetX = i;
        offsetY = j;
    }

    private static boolean isSeparator(byte code)
    {
        byte codes[] = {
            34, 0, 1, 10, 11, 59, 60, 12, 13, 61, 
            62, 63, 64, 26, 27, 115
        };
        for(byte idx = 0; idx < codes.length; idx++)
            if(codes[idx] == code)
                return true;

        return false;
    }

    private static boolean isEscapeChar(byte code)
    {
        byte codes[] = {
            115
        };
        for(byte idx = 0; idx < codes.length; idx++)
            if(codes[idx] == code)
                return true;

        return false;
    }

    /**
     * This is the form used when only the preceding code joins; codes without a case are left as
     * they are.
     */
    private void rewriteCode(int i)
    {
        switch(charCodes[i])
        {
        case 0:
            charCodes[i] = 1;
            return;

        case 4:
            charCodes[i] = 41;
            return;

        case 7:
            charCodes[i] = 46;
            return;

        case 10:
            charCodes[i] = 11;
            return;

        case 12:
            charCodes[i] = 13;
            return;

        case 20:
            charCodes[i] = 111;
            return;

        case 23:
            charCodes[i] = 112;
            return;

        case 26:
            charCodes[i] = 27;
            return;

        case 28:
            charCodes[i] = 113;
            return;

        case 30:
            charCodes[i] = 31;
            return;

        case 35:
            charCodes[i] = 36;
            return;

        case 38:
            charCodes[i] = 39;
            return;

        case 42:
            charCodes[i] = 43;
            return;

        case 48:
            charCodes[i] = 49;
            return;

        case 52:
            charCodes[i] = 53;
            return;

        case 56:
            charCodes[i] = 57;
            return;

        case 59:
            charCodes[i] = 60;
            return;

        case 61:
            charCodes[i] = 62;
            return;

        case 63:
            charCodes[i] = 64;
            return;

        case 65:
            charCodes[i] = 14;
            return;

        case 67:
            charCodes[i] = 16;
            return;

        case 70:
            charCodes[i] = 71;
            return;

        case 74:
            charCodes[i] = 75;
            return;

        case 78:
            charCodes[i] = 79;
            return;

        case 82:
            charCodes[i] = 83;
            return;

        case 85:
            charCodes[i] = 86;
            return;

        case 89:
            charCodes[i] = 90;
            return;

        case 93:
            charCodes[i] = 94;
            return;

        case 96:
            charCodes[i] = 97;
            return;

        case 100:
            charCodes[i] = 101;
            return;

        case 104:
            charCodes[i] = 105;
            return;

        case 108:
            charCodes[i] = 109;
            return;

        default:
            return;
        }
    }

    /**
     * Rewrites codes[0..j-1] in place, picking a form for each code from whether its neighbours
     * join. Both sides use the first table, only the following side the second, only the preceding
     * side rewriteCode, and neither leaves the code unchanged. A code of 119 or more, or a
     * negative one, never joins.
     */
    public final void transcode(byte codes[], int j)
    {
        int previous = 0;
        // With fewer than two codes there is no neighbour to join with.
        if(j <= 1)
            return;
        charCodes = codes;
        int current = 0;
        int joinsBefore = 0;
        int joinsAfter = 1;
        int next = 1;
        if(charCodes[1] >= 119 || charCodes[1] < 0 || isEscapeChar(charCodes[1]))
            joinsAfter = 0;
        while(current < j - 1)
        {
            if(joinsBefore != 0 || joinsAfter != 0)
            {
                if(joinsBefore == 1 && joinsAfter == 1)
                    switch(charCodes[current])
                    {
                    case 0:
                        charCodes[current] = 1;
                        break;

                    case 4:
                        charCodes[current] = 6;
                        break;

                    case 7:
                        charCodes[current] = 47;
                        break;

                    case 10:
                        charCodes[current] = 11;
                        break;

                    case 12:
                        charCodes[current] = 13;
                        break;

                    case 20:
                        charCodes[current] = 22;
                        break;

                    case 23:
                        charCodes[current] = 25;
                        break;

                    case 26:
                        charCodes[current] = 27;
                        break;

                    case 28:
                        charCodes[current] = 114;
                        break;

                    case 30:
                        charCodes[current] = 33;
                        break;

                    case 35:
                        charCodes[current] = 37;
                        break;

                    case 38:
                        charCodes[current] = 40;
                        break;

                    case 42:
                        charCodes[current] = 45;
                        break;

                    case 48:
                        charCodes[current] = 51;
                        break;

                    case 52:
                        charCodes[current] = 55;
                        break;

                    case 56:
                        charCodes[current] = 58;
                        break;

                    case 59:
                        charCodes[current] = 60;
                        break;

                    case 61:
                        charCodes[current] = 62;
                        break;

                    case 63:
                        charCodes[current] = 64;
                        break;

                    case 65:
                        charCodes[current] = 66;
                        break;

                    case 67:
                        charCodes[current] = 69;
                        break;

                    case 70:
                        charCodes[current] = 73;
                        break;

                    case 74:
                        charCodes[current] = 77;
                        break;

                    case 78:
                        charCodes[current] = 81;
                        break;

                    case 82:
                        charCodes[current] = 17;
                        break;

                    case 85:
                        charCodes[current] = 88;
                        break;

                    case 89:
                        charCodes[current] = 92;
                        break;

                    case 93:
                        charCodes[current] = 95;
                        break;

                    case 96:
                        charCodes[current] = 99;
                        break;

                    case 100:
                        charCodes[current] = 103;
                        break;

                    case 104:
                        charCodes[current] = 107;
                        break;

                    case 108:
                        charCodes[current] = 110;
                        break;

                    case 116:
                        charCodes[current] = 118;
                        break;

                    default:
                        break;
                    }
                else
                if(joinsBefore == 0 && joinsAfter == 1)
                    switch(charCodes[current])
                    {
                    case 4:
                        charCodes[current] = 5;
                        break;

                    case 7:
                        charCodes[current] = 8;
                        break;

                    case 20:
                        charCodes[current] = 21;
                        break;

                    case 23:
                        charCodes[current] = 24;
                        break;

                    case 28:
                        charCodes[current] = 29;
                        break;

                    case 30:
                        charCodes[current] = 32;
                        break;

                    case 35:
                        charCodes[current] = 2;
                        break;

                    case 38:
                        charCodes[current] = 3;
                        break;

                    case 42:
                        charCodes[current] = 44;
                        break;

                    case 48:
                        charCodes[current] = 50;
                        break;

                    case 52:
                        charCodes[current] = 54;
                        break;

                    case 56:
                        charCodes[current] = 9;
                        break;

                    case 65:
                        charCodes[current] = 15;
                        break;

                    case 67:
                        charCodes[current] = 68;
                        break;

                    case 70:
                        charCodes[current] = 72;
                        break;

                    case 74:
                        charCodes[current] = 76;
                        break;

                    case 78:
                        charCodes[current] = 80;
                        break;

                    case 82:
                        charCodes[current] = 84;
                        break;

                    case 85:
                        charCodes[current] = 87;
                        break;

                    case 89:
                        charCodes[current] = 91;
                        break;

                    case 93:
                        charCodes[current] = 18;
                        break;

                    case 96:
                        charCodes[current] = 98;
                        break;

                    case 100:
                        charCodes[current] = 102;
                        break;

                    case 104:
                        charCodes[current] = 106;
                        break;

                    case 108:
                        charCodes[current] = 19;
                        break;

                    case 116:
                        charCodes[current] = 117;
                        break;

                    default:
                        break;
                    }
                else
                if(joinsBefore == 1 && joinsAfter == 0)
                    rewriteCode(current);
            }
            previous = current;
            current = next;
            next++;
            joinsBefore = 1;
            joinsAfter = 1;
            // Each separator code is listed together with the code the both-sides table turns it
            // into (0 and 1, 10 and 11, 59 and 60 and so on). Testing charCodes[previous] after it
            // was rewritten therefore gives the same answer as before.
            if(charCodes[previous] >= 119 || charCodes[previous] < 0 || isSeparator(charCodes[previous]))
                joinsBefore = 0;
            // On the last pass next equals j, so codes must hold at least j + 1 entries. A
            // following code of 119 or more, a negative one, or an escape code ends the join.
            if(charCodes[next] < 119 && charCodes[next] >= 0 && !isEscapeChar(charCodes[next]))
                continue;
            joinsAfter = 0;
        }

        // The loop stops with current at j - 1 before handling it. The last code has no follower,
        // so only the preceding-side rewrite can apply.
        int joinsLast = 1;
        if(charCodes[previous] >= 119 || charCodes[previous] < 0 || isSeparator(charCodes[previous]))
            joinsLast = 0;
        if(joinsLast != 0 && joinsLast == 1)
            rewriteCode(current);
    }

    public final short measureWidth(byte data[], int j, int k)
    {
        int l = 0;
        for(int k1 = j; k1 < k; k1++)
        {
            int i1;
            if(data[k1] >= 0)
                i1 = data[k1];
            else
                i1 = 256 + data[k1];
            if(i1 < 233)
                l += glyphWidth(i1);
        }

        return (short)l;
    }

    /**
     * Returns a new image turned by 90, 180 or 270 degrees with alpha kept. An angle of 0, or any
     * other angle, returns the same image.
     */
    public static Image rotateImage(Image image, int j)
    {
        if(j == 0)
            return image;
        if(j != 180 && j != 90 && j != 270)
        {
            System.out.println("Invalid angle");
            return image;
        }
        int k = image.getWidth();
        int i1 = image.getHeight();
        int j1 = 0;
        int row[] = new int[k];
        int pixels[] = new int[k * i1];
        for(int k1 = 0; k1 < i1; k1++)
        {
            image.getRGB(row, j1, k, 0, k1, k, 1);
            for(int l1 = 0; l1 < k; l1++)
            {
                int i2;
                // 90 turns clockwise: pixel (x, y) goes to row x, column h - 1 - y of the h-wide
                // result. In a 2 x 3 image, (0, 0) lands at index 2, the top right.
                if(j == 90)
                    i2 = i1 - k1 - 1 + l1 * i1;
                else
                if(j == 270)
                    i2 = k1 + i1 * (k - l1 - 1);
                else
                    i2 = k * i1 - (k1 * k + l1) - 1;
                pixels[i2] = row[l1];
            }

        }

        // Width and height swap for quarter turns.
        if(j != 90 && j != 270)
            return Image.createRGBImage(pixels, k, i1, true);
        else
            return Image.createRGBImage(pixels, i1, k, true);
    }

    /**
     * Returns the resource with the 16 header bytes in front, or null if reading fails.
     */
    public final byte[] loadPngResource(String s)
    {
        // PNG signature and IHDR chunk header, stripped from the stored resources
        byte header[] = {
            -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 
            0, 13, 73, 72, 68, 82
        };
        InputStream inputstream = getClass().getResourceAsStream(s);
        try
        {
            int j;
            byte result[] = new byte[(j = inputstream.available()) + 16];
            new DataInputStream(inputstream).readFully(result, 16, j);
            System.arraycopy(header, 0, result, 0, 16);
            inputstream.close();
            return result;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            try
            {
                inputstream.close();
            }
            catch(Exception closeException)
            {
                exception.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns the resource with the 6 header bytes in front, or null if reading fails.
     */
    public final byte[] loadGifResource(String s)
    {
        // GIF89a signature, stripped from the stored resources
        byte header[] = {
            71, 73, 70, 56, 57, 97
        };
        InputStream inputstream = getClass().getResourceAsStream(s);
        try
        {
            int j;
            byte result[] = new byte[(j = inputstream.available()) + header.length];
            new DataInputStream(inputstream).readFully(result, header.length, j);
            System.arraycopy(header, 0, result, 0, header.length);
            inputstream.close();
            return result;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            try
            {
                inputstream.close();
            }
            catch(Exception closeException)
            {
                exception.printStackTrace();
            }
            return null;
        }
    }
}
