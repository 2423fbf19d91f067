/*
 * Loads classpath resources whole into byte arrays, sizing each buffer from available(). readFile
 * returns one resource as it is. readRecord maps a 1-based record number to a numbered file under
 * a prefix, scans to that record between marker bytes, and trims or adds boundary bytes. A missing
 * resource or a read error gives null, while any other failure in readRecord gives a one-byte
 * array.
 */
package Drabetra;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {

    private byte recordsPerFile = 10;
    private byte recordMarker = (byte) 194;

    // Records are stored in numbered files of recordsPerFile entries each,
    // separated by recordMarker.
    public final byte[] readRecord(final String prefix, final int idx) {
        InputStream stream = null;
        byte[] readData = null;
        byte[] wordBreak = {(byte) 223};
        // Example: idx 23 with recordsPerFile 10 gives fileNum (22 / 10) + 1 = 3 and offset 22 %
        // 10 = 2, so the third record of resource prefix + "3".
        int fileNum = (idx - 1) / recordsPerFile + 1;
        int offset = (idx - 1) % recordsPerFile;
        String filename = String.valueOf(fileNum);
        try {
            if ((stream = (this.getClass()).getResourceAsStream(new StringBuffer().append(prefix).append(filename).toString())) == null) {
                return null;
            }
            try {
                readData = new byte[stream.available()];
                new DataInputStream(stream).readFully(readData, 0, readData.length);
                stream.close();
            } catch (IOException e) {
                return null;
            }
            int start = -1, end = -1;
            // Each pass steps past one marker, so after offset + 1 passes start..end spans the
            // wanted record.
            for (int pass = 0; pass <= offset; pass++) {
                end++;
                start = end;
                while (end < readData.length
                        && readData[end] != recordMarker) {
                    end++;
                }
            }
            if (readData[start] == (byte) 224 || readData[start] == (byte) 223) {
                start++;
            }
            // A record not ending in 224 or 223 keeps its closing marker byte, which is replaced
            // by 223 below; if no marker follows, end passes the data, the copy throws and
            // wordBreak is returned.
            if (readData[end - 1] != (byte) 224 & readData[end - 1] != (byte) 223) {
                end++;
            }
            byte[] record = new byte[end - start];
            System.arraycopy(readData, start, record, 0, end - start);
            if (record[record.length - 1] == recordMarker) {
                record[record.length - 1] = (byte) 223;
            }
            return record;
        } catch (Exception e) {
            return wordBreak;
        }
    }

    public final byte[] readFile(final String prefix, final String filename) {
        byte[] readData = null;
        InputStream stream = null;
        try {
            if ((stream = (this.getClass()).getResourceAsStream(prefix + filename)) == null) {
                return null;
            }
            try {
                readData = new byte[stream.available()];
                new DataInputStream(stream).readFully(readData, 0, readData.length);
                stream.close();
            } catch (IOException e) {
                return null;
            }
            return readData;
        } catch (Exception e) {
        }
        return null;
    }
}
