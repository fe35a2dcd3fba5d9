/**
 * Parses one S-record line of hex text. After the 'S' and the type digit it reads a count byte, a
 * big-endian 16-bit address, count minus 3 data bytes and a checksum byte, adding every byte read
 * to checksum. Only when the low byte of that sum is 255 are recordType and data set. A line not
 * starting with 'S', a bad checksum or a parse exception leaves recordType at -1 and data null.
 */
public class SRecord {
	
	// Metadata
	
	public int recordType = -1;
	public int address, position = 2;
	public int[] data;
	public int checksum = 0;
	
	private int readByte(String text) {
		char bh = text.charAt(position++);
		char bl = text.charAt(position++);
		int result = Character.digit(bh,16) * 16 + Character.digit(bl,16);
		checksum += result;
		return result;
	}
	
	public int getRecordType() {
		return recordType;
	}
	
	public int getAddress() {
		return address;
	}
	
	public int[] getData() {
		return data;
	}
	
	public SRecord(String text) {
		if (text.charAt(0) != 'S')
			return;
		try {
			int thisRecordType = Character.digit(text.charAt(1),10);
			int length = readByte(text) - 3;
			address = (readByte(text) << 8);
			address = address + readByte(text);
			int[] tData = new int[length];
			for (int i = 0; i < length; i++)
				tData[i] = readByte(text);
			readByte(text);
			if ((checksum & 255) != 255)
				return;
			recordType = thisRecordType;
			data = tData;
		} catch (Exception e) {
			System.out.println(e);
			;
		}
	}
}
