/*
 * Finds a byte pattern in a private copy of a text and returns the index where each match starts.
 * Bytes are compared through charTable, so bytes that map to the same entry count as equal, and
 * text bytes from -23 to -1 are skipped inside and before a match. Call setPattern and setText,
 * then reset to move the position to the range start, then call find again and again until it
 * returns -1.
 */
package Drabetra;

public final class PatternMatcher {

    private byte[] text = null;
    private byte[] pattern = null;
    private int patternLength;
    private int rangeStart;
    private int rangeEnd;
    private int position = 0;
    private byte[] charTable = new byte[] { 0, 0, 35, 38, 4, 4, 4, 7, 7, 56, 10, 10, 12, 12, 65, 65, 67, 82, 93, 108, 20, 20, 20, 23, 23, 23, 26, 26, 28, 28, 30, 30, 30, 30, 34, 35, 35, 35, 38, 38, 38, 4, 42, 42, 42, 42, 7, 7, 48, 48, 48, 48, 52, 52, 52, 52, 56, 56, 56, 59, 59, 61, 61, 63, 63, 65, 65, 67, 67, 67, 70, 70, 70, 70, 74, 74, 74, 74, 78, 78, 78, 78, 82, 82, 82, 85, 85, 85, 85, 89, 89, 89, 89, 93, 93, 93, 96, 96, 96, 96, 100, 100, 100, 100, 104, 104, 104, 104, 108, 108, 108, 20, 23, 28, 28, 115, 116, 116, 116 };

    private byte mapByte(byte b) {
        // Only bytes 0..118 are mapped, and every other value, negatives included, is compared as
        // it stands. For example, charTable[2] and charTable[35] are both 35, so those two bytes
        // match each other.
        if ((b < 119) && (b >= 0)) {
            return charTable[b];
        }
        return b;
    }

    public final int find() {
        int pos = this.position;
        int end = this.rangeEnd;
        if ((this.text == null) || (this.pattern == null) || (this.text.length == 0) || (this.pattern.length == 0)) {
            return -1;
        }
        // The search starts at position and stops where the pattern no longer fits before rangeEnd.
        for (int i = pos; i <= (end - this.patternLength); i++) {
            boolean match = true;
            // bytes in -23..-1 are skipped when comparing
            if ((this.text[i] >= -23) && (this.text[i] <= -1)) {
                continue;
            }
            int j = 0;
            int k;
            // Only text bytes are skipped. The pattern is compared byte by byte as given.
            for (k = i; (k < end) && (j < this.pattern.length); k++, j++) {
                while ((k < end) && (this.text[k] >= -23) && (this.text[k] <= -1)) {
                    k++;
                }
                // Skippable bytes up to the range end leave the rest of the pattern unmatched.
                if ((k >= end) || (this.mapByte(this.text[k]) != this.mapByte(this.pattern[j]))) {
                    match = false;
                    break;
                }
            }
            if (match && (j == this.pattern.length)) {
                // The next find continues after this match, past any bytes it skipped.
                this.position = k;
                return i;
            }
        }
        return -1;
    }

    public final void setPattern(byte[] pattern) {
        this.pattern = pattern;
        this.patternLength = this.pattern.length;
    }

    /**
     * The bytes are copied, so later changes to the caller's array do not affect a search. The
     * range always starts at 0 and ends at length, whatever offset was given.
     */
    public final void setText(byte[] data, int offset, int length) {
        this.text = null;
        if (data == null) {
            return;
        }
        this.text = new byte[data.length];
        System.arraycopy(data, offset, this.text, 0, length);
        this.setRange(0, length);
    }

    public final void setRange(int start, int end) {
        this.rangeStart = start;
        this.rangeEnd = end;
    }

    public final void reset() {
        this.position = this.rangeStart;
    }
}
