package Drabetra;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TableLoader {

  private byte[] data = null;
  short[] targetTable = null;
  short headerSize;
  /**
   * The main resource starts with a 2-byte header count, and the "_" resource is a list of 2-byte
   * values read into targetTable. Returns false if either resource is missing or unreadable.
   */
  public final boolean load(String dir, String name) {
    byte[] buff;
    InputStream stream = null;
    int dataSize;

    if ((stream = (this.getClass()).getResourceAsStream(dir + name)) == null) {
      return false;
    }
    try {
      dataSize = stream.available();
      buff = new byte[2];
      new DataInputStream(stream).readFully(buff);
      headerSize = bytesToShort(buff[0],buff[1]);
      data = new byte[dataSize - 2];
      new DataInputStream(stream).readFully(data, 0, data.length);
      stream.close();
    } catch (IOException e) {
      return false;
    }

    if ((stream = (this.getClass()).getResourceAsStream(dir +  "_"
        + name)) == null) {
      return false;
    }
    try {
      int i;
      targetTable = new short[stream.available() / 2];
      for (i = 0; i < targetTable.length; i++) {
        new DataInputStream(stream).readFully(buff);
        targetTable[i] = bytesToShort(buff[0], buff[1]);
      }
      stream.close();
    } catch (IOException e) {
      return false;
    }
    return true;
  }

  // Entries are separated by 224 bytes and the list ends at a 200 byte.
  public final byte[][] getEntries(final int idx) {
    byte[] entryData = null;
    byte[][] entries = null;
    int start, offset,last;
    // At most 500 entries fit the scratch array.
    entries = new byte[500][];
    if(idx==0){
        // The header holds headerSize 2-byte values. An entry with idx > 0 starts at the unsigned
        // value stored at (idx - 1) * 2, counted from the end of the header.
        offset=(headerSize<<1);
    }else{
    int i=((idx-1)<<1);
    offset=(bytesToShort(data[i],data[1+i])&0xffff)+(headerSize<<1);
    }
    while(data[offset]==(byte)224){
        offset++;
    }
    last=-1;
    while(data[offset]!=(byte)200){
        last++;
        start=offset;
        while(data[offset]!=(byte)224){
            offset++;
        }
        entryData = new byte[offset-start];
        entries[last]=null;
        entries[last]=entryData;
        System.arraycopy(data,start,entryData,0,entryData.length);
        offset++;
    }
    byte[][] result=new byte[last+1][];
    for(int i=0;i<=last;i++){
        result[i]=entries[i];
    }
    return result;
  }

  private static short bytesToShort(final byte low, final byte high) {
    // The value is little-endian. Example: 0x34, 0x12 gives 0x1234.
    return (short) (((high & 0xff) << 8) | (low & 0xff));
  }
}
