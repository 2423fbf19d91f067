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
        int recsPerFile = recordsPerFile;
        InputStream i = null;
        byte[] readData = null;
        byte[] val = {(byte) 223};
        int localIdx = idx;
        // idx is 1-based. Example: idx 23 with 10 records per file reads file "3" at offset 2, the
        // third record in it.
        int fileNum = (localIdx - 1) / recsPerFile + 1;
        int offset = (localIdx - 1) % recsPerFile;
        String filename = String.valueOf(fileNum);
        try {
            if ((i = (this.getClass()).getResourceAsStream(new StringBuffer().append(prefix).append(filename).toString())) == null) {
                return null;
            }
            try {
                readData = new byte[i.available()];
                new DataInputStream(i).readFully(readData, 0, readData.length);
                i.close();
            } catch (IOException i1) {
                return null;
            }
            int tBeg = -1, tEnd = -1;
            // Each pass steps past one marker, so after offset + 1 passes tBeg..tEnd spans the
            // wanted record.
            for (int t = 0; t <= offset; t++) {
                tEnd++;
                tBeg = tEnd;
                while (tEnd < readData.length
                        && readData[tEnd] != recordMarker) {
                    tEnd++;
                }
            }
            if (readData[tBeg] == (byte) 224 || readData[tBeg] == (byte) 223) {
                tBeg++;
            }
            // Widens the record by one to take in its trailing marker, which is then replaced by
            // 223.
            if (readData[tEnd - 1] != (byte) 224 & readData[tEnd - 1] != (byte) 223) {
                tEnd++;
            }
            byte[] record = new byte[tEnd - tBeg];
            System.arraycopy(readData, tBeg, record, 0, tEnd - tBeg);
            if (record[record.length - 1] == recordMarker) {
                record[record.length - 1] = (byte) 223;
            }
            return record;
        } catch (Exception e) {
            // Any failure, such as reading past the data, returns the single byte 223. null means
            // only that the file is missing.
            return val;
        }
    }

    public final byte[] readFile(final String prefix, final String filename) {
        byte[] readData = null;
        InputStream i = null;
        try {
            if ((i = (this.getClass()).getResourceAsStream(prefix + filename)) == null) {
                return null;
            }
            try {
                readData = new byte[i.available()];
                new DataInputStream(i).readFully(readData, 0, readData.length);
                i.close();
            } catch (IOException i1) {
                return null;
            }
            return readData;
        } catch (Exception e) {
        }
        return null;
    }
}
