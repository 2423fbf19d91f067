/*
 * Persists small integer settings as decimal-text records in the "Setting" record store, opening
 * and closing the store on every access. initRecords must run before any save, because saving
 * replaces an existing record and cannot create one. initRecords copies the stored values into
 * midlet.bookRecords and midlet.fontIndex.
 */
package Drabetra;

import javax.microedition.rms.RecordStore;

public final class SettingStore
{
	private RecordStore recordStore;

	Drabetra_2 midlet;

	public SettingStore(Drabetra_2 midlet)
	{
		this.midlet = midlet;
	}
	/**
	 * Returns false instead of throwing when the store cannot be opened or the record ID does not
	 * exist.
	 */
	private boolean saveValue(int value, int index)
	{
		String s = Integer.toString(value);
		try
		{
			recordStore = RecordStore.openRecordStore("Setting", true);
			recordStore.setRecord(index, s.getBytes(), 0, s.length());
			recordStore.closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	private int readValue(int index)
	{
		try
		{
			recordStore = RecordStore.openRecordStore("Setting", true);
			// The stored text is parsed and narrowed to a short, so 70000 would come back as 4464.
			// Any failure, including a missing record or text that is not a number, yields 0.
			short s = (short)Integer.parseInt(new String(recordStore.getRecord(index)));
			recordStore.closeRecordStore();
			return s;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Seeds four records when the store is empty, because setRecord only replaces existing IDs.
	 * Record IDs start at 1: records 1 to 3 fill bookRecords column 2, and record 4 holds
	 * fontIndex.
	 */
	public final void initRecords()
	{
		try
		{
			recordStore = RecordStore.openRecordStore("Setting", true);
			int recordNumber = recordStore.getNumRecords();
			if (recordNumber == 0)
			{
				String d = "5";
				recordStore.addRecord(d.getBytes(),0,d.length());
				d = "5";
				recordStore.addRecord(d.getBytes(),0,d.length());
				d = "5";
				recordStore.addRecord(d.getBytes(),0,d.length());
				d = "1";
				recordStore.addRecord(d.getBytes(),0,d.length());
			}
			recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		midlet.bookRecords[0][2] = readValue(1);
		midlet.bookRecords[1][2] = readValue(2);
		midlet.bookRecords[2][2] = readValue(3);
		midlet.fontIndex = readValue(4);
	}

	/**
	 * id is the raw record ID: 1 to 3 match the bookRecords entries loaded by initRecords, and 4
	 * is the font.
	 */
	public final boolean save(int value,int id)
	{
		return saveValue(value,id);
	}


	public final boolean saveFont(int fontIndex)
	{
		// Record 4 is the one initRecords loads into midlet.fontIndex.
		return saveValue(fontIndex,4);
	}
}
