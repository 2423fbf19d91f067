/*
 * Lays out and draws wrapped right-to-left text held as a byte array of glyph codes, cutting each
 * glyph from a font strip image whose x offsets come from the "/info" resource. A font must be
 * loaded through setFont or nextFont before layout, because glyphWidth reads glyphOffsets. setText
 * then records the range, and reset or restart run layoutText, which writes hard breaks into the
 * shared text array, picks a line height and sizes an off-screen buffer, before paint draws the
 * visible lines into it. scrollForward and scrollBack move the inclusive viewStart..viewEnd window
 * one line at a time across those breaks. transcode rewrites codes in place by whether their
 * neighbours join them, and the remaining helpers rotate images and rebuild stored image resources
 * by prepending a fixed header.
 */
package Drabetra;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer
{
    /**
     * Vertical step between drawn lines in pixels: the chosen font height plus 2. layoutText
     * overwrites it with the large or small height.
     */
    byte lineHeight;
    /**
     * Set once the view window reaches endIndex; while set, scrollForward refuses and scrollBack
     * clears it.
     */
    private boolean atEnd;
    private int offsetY;
    private int offsetX;
    /**
     * Inclusive index of the first code in the visible window; viewEnd is the inclusive last one.
     */
    int viewStart;
    private int viewEnd;
    /**
     * Index of the first visible line; 0 is the top of the text.
     */
    int topLine;
    /**
     * Top-left corner for the next glyph or highlight, written only by setDrawPos.
     */
    private int drawX;
    private int drawY;
    private int pendingIndex;
    /**
     * Wrap width for layoutText and the width of the off-screen buffer; x starts at offsetX +
     * pageWidth and decreases as glyphs are drawn.
     */
    int pageWidth;
    /**
     * Height available for text; divided by lineHeight it gives linesPerPage.
     */
    int totalHeight;
    int lineCount;
    private int startIndex;
    private int endIndex;
    int backgroundColor;
    private byte pendingMode;
    /**
     * Number of lines in one page; 0 means no limit, so the whole text is laid out and drawn.
     */
    byte linesPerPage;
    Drabetra_2 host;
    /**
     * X offset of each glyph in fontStrip; a glyph's width is the next entry minus its own.
     */
    short[] glyphOffsets;
    Graphics graphics;
    /**
     * Shared with the caller: layoutText writes hard breaks (-32) into this array.
     */
    byte[] text;
    private byte[] charCodes;
    /**
     * Each row holds a start position in [0] and a character count in [2]; paint reads rows
     * 0..highlightCount.
     */
    int[][] highlights;
    /**
     * Index of the last valid highlights row, so -1 means none.
     */
    byte highlightCount;
    byte fontHeights[];
    byte smallFontHeights[];
    /**
     * True when layoutText chose fontHeights over smallFontHeights; paint uses it to size and
     * place highlight boxes.
     */
    private boolean isLargeFont;
    Image fontStrip, buffer;
    /**
     * When set, layoutText creates no buffer and reset and restart skip paint, so only the layout
     * fields are updated.
     */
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
        // paint loops while h <= highlightCount, so -1 draws no highlight.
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
        // Room for 100 highlight rows, so highlightCount must stay below 100.
        highlights = new int[100][3];
    }

    /**
     * Switches the font set. font indexes fontHeights and smallFontHeights, so it must be 0..2,
     * and it selects the strip resource; for example, font 1 loads "/1.sks". The index is kept in
     * host.fontIndex and read back from there.
     */
    private void loadFont(byte font)
    {
        try
        {
            host.fontIndex = font;
            // Starts with the large height; layoutText later replaces it depending on the text.
            lineHeight = (byte)(fontHeights[host.fontIndex] + 2);
            byte imageData[] = loadPngResource((new StringBuffer()).append("/").append(host.fontIndex).append(".sks").toString());
            // Clearing the old strip first means a failed decode leaves fontStrip null rather than
            // holding the previous font.
            fontStrip = null;
            fontStrip = Image.createImage(imageData, 0, imageData.length);
            // The whole resource is read in one call, sized by available().
            InputStream stream = getClass().getResourceAsStream("/info");
            byte info[] = new byte[stream.available()];
            new DataInputStream(stream).readFully(info);
            stream.close();
            // Each font's table starts 512 bytes after the previous one, i.e. 256 two-byte
            // entries; with three tables in the file, length / 6 gives the entries per font.
            glyphOffsets = new short[info.length / 6];
            int base = host.fontIndex * 512;
            // glyph offsets are stored little-endian
            for(int k = 0; k < glyphOffsets.length; k++)
                glyphOffsets[k] = (short)((info[base + (k << 1) + 1] & 0xff) << 8 | info[base + (k << 1)] & 0xff);

        }
        catch(Exception exception)
        {
            // Failures are only printed; glyphOffsets and lineHeight may then hold a mix of old
            // and new font data.
            exception.printStackTrace();
        }
    }

    /**
     * end is exclusive, while endIndex and viewEnd are inclusive, so setText(data, 0, 10)
     * gives endIndex 9. The array itself is kept, and layoutText writes line breaks into it.
     */
    public final void setText(byte data[], int start, int end)
    {
        text = data;
        startIndex = start;
        endIndex = end - 1;
        // The view window starts as the whole range until layoutText narrows it.
        viewStart = start;
        viewEnd = endIndex;
    }

    /**
     * Wraps text[start..end] to pageWidth by overwriting break candidates (223) in the text array
     * itself with hard breaks (-32, which is 224 unsigned). It then counts lines, picks a font size
     * and lays out the first page into viewStart..viewEnd.
     */
    private void layoutText(int start, int end)
    {
        int breaks = 0;
        int markCount = 0;
        int lastCandidate = 0;
        int wordWidth = 0;
        // lineSpace is the width still free on the current line; wordWidth is the width added since
        // the last break candidate.
        int lineSpace = pageWidth;
        // A leading break candidate is skipped; paint skips it too (-33 is 223).
        if(text[start] == 223)
            start++;
        for(int i = start; i <= end; i++)
        {
            int code;
            // Bytes are signed, so adding 256 maps negative codes to 128..255.
            if((code = text[i]) < 0)
                code += 256;
            // Codes 233 and up take no width and are only counted; their count later picks the
            // font size.
            if(code >= 233)
            {
                markCount++;
                continue;
            }
            wordWidth += glyphWidth(code);
            // An existing hard break always ends a line; if the word before it overflows, the last
            // candidate also becomes a break, so two lines are counted.
            if(code == 224)
            {
                breaks++;
                if(lineSpace - wordWidth < 0)
                {
                    breaks++;
                    text[lastCandidate] = -32;
                }
                lastCandidate = i;
                wordWidth = 0;
                lineSpace = pageWidth;
            } else
            if(code == 223)
                if(lineSpace - wordWidth < 0)
                {
                    text[lastCandidate] = -32;
                    breaks++;
                    lastCandidate = i;
                    lineSpace = pageWidth - wordWidth;
                    wordWidth = 0;
                } else
                {
                    lineSpace -= wordWidth;
                    lastCandidate = i;
                    wordWidth = 0;
                }
        }

        // The trailing word after the last candidate may still overflow the last line.
        if(lineSpace - wordWidth < 0)
        {
            text[lastCandidate] = -32;
            breaks++;
        }
        lineCount = breaks + 1;
        // More than 35 zero-width codes selects the large heights; otherwise the small ones are
        // used.
        if(markCount > 35)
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
            // Tall enough for one page, or for every line when linesPerPage is 0.
            buffer = Image.createImage(pageWidth, (linesPerPage != 0 ? linesPerPage : breaks + 1) * lineHeight);
            graphics = buffer.getGraphics();
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        }
        // end below 0, as from setText with end 0, leaves an empty window (viewEnd -1).
        if(end < 0)
        {
            viewStart = start;
            viewEnd = -1;
            return;
        }
        viewStart = viewEnd = start;
        topLine = 0;
        if(linesPerPage != 0)
        {
            // Moves viewEnd past one hard break per page line, stopping early at endIndex.
            for(int line = 1; line <= linesPerPage; line++)
            {
                int pos;
                // The scan stops on a hard break or at endIndex, whichever comes first.
                for(pos = viewEnd; text[pos] != -32 && pos < endIndex; pos++) { }
                viewEnd = pos + 1;
                if(pos == endIndex)
                {
                    atEnd = true;
                    viewEnd = endIndex + 1;
                    break;
                }
            }

            // Example with linesPerPage 2 and breaks at 5 and 9: viewEnd becomes 6, then 10, then
            // 9, so the window ends on the break of its last line.
            viewEnd--;
        } else
        {
            viewEnd = endIndex;
        }
    }

    /**
     * Returns the width in pixels of one glyph; code may be signed or unsigned and is mapped to
     * 0..255 before glyphOffsets is read at code and code + 1.
     */
    public final int glyphWidth(int code)
    {
        int width = 0;
        if(code < 0)
            code += 256;
        width = glyphOffsets[code + 1] - glyphOffsets[code];
        if(code == 223)
            width /= 4;
        else
        if(code == 224)
            width = 0;
        return width;
    }

    /**
     * Clears the buffer, then draws viewStart..viewEnd from the right edge leftwards, moving down
     * lineHeight at each hard break and painting highlight boxes before the glyphs so that text
     * stays on top.
     */
    public final void paint()
    {
        if(!noRender)
        {
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        }
        // The first row starts 1 px below offsetY.
        int y = 1 + offsetY;
        int pos = viewStart;
        int x = offsetX + pageWidth;
        if(text[pos] == -33)
            pos++;
        setDrawPos(x, y);
        for(; pos <= viewEnd; pos++)
        {
            int code;
            if((code = text[pos]) < 0)
                code += 256;
            // Every highlight row whose start equals pos is drawn, so duplicate rows draw the same
            // box again.
            for(byte h = 0; h <= highlightCount; h++)
                if(highlights[h][0] == pos)
                {
                    graphics.setColor(0xf3a9f3);
                    int charLimit = highlights[h][2];
                    int counted = 0;
                    int end = pos;
                    // advance past the highlighted characters, skipping diacritic codes
                    while(counted < charLimit)
                    {
                        // Counts only bytes that are 0..232 unsigned; for codes 10, 240, 20, 30
                        // and a count of 3, end stops at pos + 4.
                        if(text[end] < -23 || text[end] > -1)
                            counted++;
                        end++;
                    }

                    // drawX is still the right edge of character pos, so the box extends leftwards
                    // by the run's width. The small-font box sits 6 px lower.
                    int runWidth = measureWidth(text, pos, end);
                    if(isLargeFont)
                        graphics.fillRect(drawX - runWidth, drawY, runWidth, fontHeights[host.fontIndex]);
                    else
                        graphics.fillRect(drawX - runWidth, drawY + 6, runWidth, smallFontHeights[host.fontIndex]);
                }

            // A hard break resets x to the right edge and moves down one line; a candidate only
            // moves x left by its quarter width.
            if(code == 224 || code == 223)
            {
                if(code == 224)
                {
                    x = offsetX + pageWidth;
                    setDrawPos(offsetX + pageWidth, y += lineHeight);
                } else
                if(code == 223)
                {
                    x -= glyphWidth(code);
                    setDrawPos(x, y);
                }
                continue;
            }
            // Codes 233 and up are drawn from the current x, the left edge of the glyph before
            // them, without moving x.
            if(code >= 233)
            {
                setDrawPos(x, y);
                drawGlyph(fontStrip, code, graphics);
            } else
            {
                x -= glyphWidth(code);
                setDrawPos(x, y);
                drawGlyph(fontStrip, code, graphics);
            }
        }

    }

    /**
     * Re-lays out the full range from the top and drops all highlights before painting.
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
     * Draws from viewStart to endIndex into a new buffer one line high with highlights off, then
     * restores highlightCount; rows past the first fall outside the buffer.
     */
    public final void renderToBuffer()
    {
        byte highlightCountBackup = highlightCount;
        highlightCount = -1;
        offsetY = 0;
        atEnd = false;
        topLine = 1;
        buffer = Image.createImage(pageWidth, lineHeight);
        graphics = buffer.getGraphics();
        viewEnd = endIndex;
        paint();
        highlightCount = highlightCountBackup;
    }

    /**
     * Like reset but keeps the highlight rows.
     */
    public final void restart()
    {
        offsetY = 0;
        atEnd = false;
        layoutText(startIndex, endIndex);
        if(!noRender)
        	paint();
    }

    private void setDrawPos(int x, int y)
    {
        drawX = x;
        drawY = y;
    }

    /**
     * Copies the glyph's column of the strip to drawX, drawY with no transform and a top-left
     * anchor, always using the large font height.
     */
    private void drawGlyph(Image image, int code, Graphics target)
    {
        target.drawRegion(image, glyphOffsets[code], 0, glyphWidth(code), fontHeights[host.fontIndex], 0, drawX, drawY, 0);
    }

    /**
     * Scrolls one line down: viewStart moves past the next hard break and viewEnd moves to the
     * following one. With lineCount 10 and linesPerPage 5, topLine goes up to 5; after that 5 +
     * 5 + 1 > 10 refuses.
     */
    public final boolean scrollForward()
    {
        if(!atEnd)
        {
            if(linesPerPage + topLine + 1 > lineCount)
                return false;
            topLine++;
            int start;
            // viewStart moves just past the first hard break of the window.
            for(start = viewStart; text[start] != -32; start++) { }
            viewStart = start + 1;
            int end;
            // viewEnd moves to the next hard break, or stops at endIndex.
            for(end = viewEnd + 1; text[end] != -32 && end < endIndex; end++) { }
            viewEnd = end;
            if(end == endIndex)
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
     * Scrolls one line up, mirroring scrollForward; topLine 0 is the top.
     */
    public final boolean scrollBack()
    {
        if(topLine != 0)
        {
            topLine--;
            int pos;
            // When the code before viewStart is a break that follows another break, or is index 0,
            // the line above is empty or at the start and is one code back.
            if(text[viewStart - 1] == -32 && (viewStart == 1 || text[viewStart - 2] == -32))
                viewStart--;
            else
            {
                // Otherwise the scan walks back to the break ending the line before the previous
                // one.
                for(pos = viewStart - 2; pos > 0 && text[pos] != -32;)
                    pos--;

                viewStart = pos + 1;
                // Reaching index 0 without a break means the previous line starts at 0 itself.
                if(pos == 0 && text[pos] != -32)
                    viewStart = pos;
            }
            // viewEnd moves back to the break that ended the new last line.
            for(pos = viewEnd - 1; text[pos] != -32;)
                pos--;

            viewEnd = pos;
            if(atEnd)
                atEnd = false;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * A count of -1 is stored as 0, which layoutText treats as no page limit.
     */
    public final void setLinesPerPage(byte count)
    {
        if(count != -1)
            linesPerPage = count;
        else
            linesPerPage = 0;
    }

    public final void setFont(int font)
    {
        loadFont((byte)font);
    }

    /**
     * Cycles fonts 0, 1, 2 and back to 0.
     */
    public final void nextFont()
    {
        loadFont((byte)((host.fontIndex + 1) % 3));
    }

    /**
     * Shifts the paint origin; reset, restart and renderToBuffer set offsetY back to 0.
     */
    public final void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }

    /**
     * True for codes after which the next code does not join; transcode tests the code before the
     * current one. Both forms of several pairs are listed (0/1, 10/11, 12/13, 26/27, 59/60, 61/62,
     * 63/64).
     */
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

    /**
     * True for codes that the preceding code does not join to; transcode tests the code after the
     * current one.
     */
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
     * Replaces charCodes[i] with the variant used when only the preceding code joins it, for
     * example 4 becomes 41; unlisted codes stay unchanged.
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
     * Walks codes 0..length - 1 and rewrites each in place by its neighbours: both joining uses
     * the first table, only the following code the second, only the preceding code rewriteCode.
     * Example with 4, 20, 7: 4 becomes 5, 20 becomes 22 and 7 becomes 46.
     */
    public final void transcode(byte codes[], int length)
    {
        int previous = 0;
        // Zero or one code needs no rewriting.
        if(length <= 1)
            return;
        charCodes = codes;
        int current = 0;
        int joinsBefore = 0;
        int joinsAfter = 1;
        int next = 1;
        // The first code has no predecessor, so joinsBefore stays 0 and only the next code decides
        // joinsAfter.
        if(charCodes[1] >= 119 || charCodes[1] < 0 || isEscapeChar(charCodes[1]))
            joinsAfter = 0;
        while(current < length - 1)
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
            // Slides the window one code on; charCodes[previous] is tested after its own rewrite.
            previous = current;
            current = next;
            next++;
            joinsBefore = 1;
            joinsAfter = 1;
            if(charCodes[previous] >= 119 || charCodes[previous] < 0 || isSeparator(charCodes[previous]))
                joinsBefore = 0;
            // On the last pass next equals length, so codes must hold at least length + 1 entries.
            // A following code of 119 or more, a negative one, or an escape code ends the join.
            if(charCodes[next] < 119 && charCodes[next] >= 0 && !isEscapeChar(charCodes[next]))
                continue;
            joinsAfter = 0;
        }

        // The loop stops with current at length - 1 before handling it. The last code has no
        // follower, so only the preceding-side rewrite can apply.
        int joinsLast = 1;
        // Only the predecessor's code is tested here, after its rewrite.
        if(charCodes[previous] >= 119 || charCodes[previous] < 0 || isSeparator(charCodes[previous]))
            joinsLast = 0;
        if(joinsLast != 0 && joinsLast == 1)
            rewriteCode(current);
    }

    /**
     * Sums glyph widths over data[start..end), with end exclusive, skipping codes 233 and up since
     * they draw without advancing.
     */
    public final short measureWidth(byte data[], int start, int end)
    {
        int width = 0;
        for(int i = start; i < end; i++)
        {
            int code;
            if(data[i] >= 0)
                code = data[i];
            else
                code = 256 + data[i];
            if(code < 233)
                width += glyphWidth(code);
        }

        return (short)width;
    }

    /**
     * Rotates clockwise by 90, 180 or 270 by copying pixels one row at a time into a new ARGB
     * array; 0 and any other angle return the image itself.
     */
    public static Image rotateImage(Image image, int angle)
    {
        if(angle == 0)
            return image;
        if(angle != 180 && angle != 90 && angle != 270)
        {
            System.out.println("Invalid angle");
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int offset = 0;
        int row[] = new int[width];
        int pixels[] = new int[width * height];
        for(int y = 0; y < height; y++)
        {
            image.getRGB(row, offset, width, 0, y, width, 1);
            for(int x = 0; x < width; x++)
            {
                int target;
                // For 90 the pixel (x, y) lands at row x, column height - 1 - y of the new image;
                // in a 2 by 3 image, (0, 0) goes to index 2, the top right.
                if(angle == 90)
                    target = height - y - 1 + x * height;
                else
                if(angle == 270)
                    target = y + height * (width - x - 1);
                else
                    target = width * height - (y * width + x) - 1;
                pixels[target] = row[x];
            }

        }

        // A quarter turn swaps width and height; 180 keeps them.
        if(angle != 90 && angle != 270)
            return Image.createRGBImage(pixels, width, height, true);
        else
            return Image.createRGBImage(pixels, height, width, true);
    }

    public final byte[] loadPngResource(String name)
    {
        // PNG signature and IHDR chunk header, stripped from the stored resources
        byte header[] = {
            -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 
            0, 13, 73, 72, 68, 82
        };
        InputStream stream = getClass().getResourceAsStream(name);
        try
        {
            int length;
            // The data is read after a 16-byte gap that the header then fills; null is returned on
            // any failure.
            byte result[] = new byte[(length = stream.available()) + 16];
            new DataInputStream(stream).readFully(result, 16, length);
            System.arraycopy(header, 0, result, 0, 16);
            stream.close();
            return result;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            try
            {
                stream.close();
            }
            catch(Exception closeException)
            {
                exception.printStackTrace();
            }
            return null;
        }
    }

    public final byte[] loadGifResource(String name)
    {
        // GIF89a signature, stripped from the stored resources
        byte header[] = {
            71, 73, 70, 56, 57, 97
        };
        InputStream stream = getClass().getResourceAsStream(name);
        try
        {
            int length;
            // The data is read after a gap the length of the header, which is copied in after;
            // null is returned on any failure.
            byte result[] = new byte[(length = stream.available()) + header.length];
            new DataInputStream(stream).readFully(result, header.length, length);
            System.arraycopy(header, 0, result, 0, header.length);
            stream.close();
            return result;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            try
            {
                stream.close();
            }
            catch(Exception closeException)
            {
                exception.printStackTrace();
            }
            return null;
        }
    }
}
