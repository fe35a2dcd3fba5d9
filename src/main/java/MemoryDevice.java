public interface MemoryDevice {
  public void attach(Emulator emu);
  public int readWord(int addr) throws MemoryException;
  public int readByte(int addr)  throws MemoryException;
  public int getStatus(int machine);
  public Integer getVector(int item);
  public void writeWord(int addr, int cycle) throws MemoryException;

  public void reset();
  public void setMode(int mode);
  public void setPaused(boolean pause);
  public void step();
  public void writeData(int addr, int data) throws MemoryException;
  public void writeRegister(int reg, int data) throws MemoryException;
}  //interface MemoryDevice
