/**
 * Contract for emulator memory: attaching to an Emulator, byte and word reads and writes that may
 * throw MemoryException, peekByte and pokeByte, an I/O register getter, and reset, mode, tracing
 * and RAM-fill controls.
 */
public interface MemoryDevice {
  public void attach(Emulator emu);
  public int readWord(int addr) throws MemoryException;
  public int readByte(int addr)  throws MemoryException;
  public int getIoRegister(int index);
  public Integer peekByte(int addr);
  public void pokeByte(int addr, int data) throws MemoryException;

  public void reset();
  public void setMode(int mode);
  public void setChipSelectTrace(boolean trace);
  public void fillRam();
  public void writeData(int addr, int data) throws MemoryException;
  public void writeWord(int addr, int data) throws MemoryException;
}  //interface MemoryDevice
