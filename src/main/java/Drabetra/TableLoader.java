package Drabetra;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TableLoader {

  private byte[] data = null;
  short[] offsets = null;
  short headerSize;
  /**
   * The main resource starts with a 2-byte header count, and the "_" resource is a list of 2-byte
   * values read into offsets. Returns false if either resource is missing or unreadable.
   */
  public final boolean load(String archiveName, String dataName) {
    byte[] buff;
    InputStream s = null;
    int dataSize;

    if ((s = (this.getClass()).getResourceAsStream(archiveName + dataName)) == null) {
      return false;
    }
    try {
      dataSize = s.available();
      buff = new byte[2];
      new DataInputStream(s).readFully(buff);
      headerSize = bytesToShort(buff[0],buff[1]);
      data = new byte[dataSize - 2];
      new DataInputStream(s).readFully(data, 0, data.length);
      s.close();
    } catch (IOException i) {
      return false;
    }

    if ((s = (this.getClass()).getResourceAsStream(archiveName +  "_"
        + dataName)) == null) {
      return false;
    }
    try {
      int t;
      offsets = new short[s.available() / 2];
      for (t = 0; t < offsets.length; t++) {
        new DataInputStream(s).readFully(buff);
        offsets[t] = bytesToShort(buff[0], buff[1]);
      }
      s.close();
    } catch (IOException i) {
      return false;
    }
    return true;
  }

  // Entries are separated by 224 bytes and the list ends at a 200 byte.
  public final byte[][] getEntries(final int idx) {
    byte[] entryData = null;
    byte[][] entries = null;
    int tBeg, offset,t;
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
    t=-1;
    while(data[offset]!=(byte)200){
        t++;
        tBeg=offset;
        while(data[offset]!=(byte)224){
            offset++;
        }
        entryData = new byte[offset-tBeg];
        entries[t]=null;
        entries[t]=entryData;
        System.arraycopy(data,tBeg,entryData,0,entryData.length);
        offset++;
    }
    byte[][] result=new byte[t+1][];
    for(int i=0;i<=t;i++){
        result[i]=entries[i];
    }
    return result;
  }

  private static short bytesToShort(final byte b1, final byte b2) {
    // The value is little-endian, with b1 as the low byte. Example: 0x34, 0x12 gives 0x1234.
    return (short) (((b2 & 0xff) << 8) | (b1 & 0xff));
  }
}
