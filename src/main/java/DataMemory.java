/**
 * Emulates a byte-addressed data space in which a 512-entry register block, a 1024-byte extra RAM
 * and a 4096-byte EEPROM each sit in a movable window whose base comes from registers 16, 17 and
 * 18. storeByte and fetchByte test the register window first, then extra RAM, then EEPROM.
 * Register offsets go either to the timer, serial, converter and port objects that attach
 * supplies, or to the ioRegisters array, with per-register write masks. EEPROM writes are buffered
 * while register 243 enables latching, and commitPending applies them when programming starts.
 * errorMode decides whether a bad access is ignored, printed or thrown.
 */
public class DataMemory
  implements MemoryDevice
{
  /**
   * Indexed by displacement from ioStart. Besides plain register values it holds the mapping (16
   * to 18), protection (241) and programming control (243) registers that the window, protection
   * and EEPROM logic read back.
   */
  public int[] ioRegisters = new int[512];
  public int[] scratch = new int[512];
  public int[] lookupTable = new int[256];
  public int[] scratchA = new int[128];
  public int[] scratchB = new int[128];
  /**
   * Backs the window [extraRamStart, extraRamEnd); stores are masked to 8 bits.
   */
  public int[] extraRam = new int[1024];
  /**
   * Indexed by offset from eepromStart. Erased cells hold 255, and programming can only clear
   * bits.
   */
  public int[] eeprom = new int[4096];
  /**
   * 0 ignores bad accesses, 1 prints them and 2 throws. storeByte also treats mode 3 as a direct
   * EEPROM store, and fetchByte uses mode 4 for reads without peripheral side effects.
   */
  public int errorMode = 0;

  public TimerModule timer = null;
  public SciController usart = null;
  public PortController externalIo = null;
  public ChannelSampler atd = null;

  public Emulator device = null;
  public boolean chipSelectTrace = false;

  /**
   * Timer cycle count taken when programming started; clearing the start bit checks it against
   * 80000 cycles.
   */
  public long programStartTime = 0L;
  // Address and data of the last buffered write into eeprom while programming is enabled
  public int lastAddress = -1;
  /**
   * Data for lastAddress, while pendingMaskNext holds data for lastAddress + 1 when pendingPair is
   * set.
   */
  public int pendingMask = 0;
  public int pendingMaskNext = 0;
  public boolean pendingPair = false;
  /**
   * After the first write, later writes to 16 and 17 are ignored and 18 keeps its upper nibble;
   * reset clears these flags.
   */
  public boolean reg17Written = false;
  public boolean reg16Written = false;
  public boolean reg18Written = false;
  /**
   * Window bounds: each start is inclusive and each end exclusive, all set only by updateRegions.
   */
  public int ioStart;
  public int ioEnd;
  public int eepromStart;
  public int eepromEnd;
  public int extraRamStart;
  public int extraRamEnd;

  /**
   * address is an array offset from 0 to 4095. Each block is write-protected by one bit of
   * register 241. For example, offset 3000 lies in 2048..3071, so bit 0x20 blocks it, and offsets
   * from 4032 up are guarded by bit 0x1. A protected write is dropped silently.
   */
  private final void writeEeprom(int address, int data)
  {
    int mask = this.ioRegisters[241];

    if ((address >= 0) && (address <= 2047)) {
      if ((mask & 0x40) != 0)
        return;
    } else {
      if ((address >= 2048) && (address <= 3071)) {
        if ((mask & 0x20) != 0)
          return;
      } else if ((address >= 3072) && (address <= 3583)) {
        if ((mask & 0x10) != 0)
          return;
      } else if ((address >= 3584) && (address <= 3839)) {
        if ((mask & 0x8) != 0)
          return;
      } else if ((address >= 3840) && (address <= 3967)) {
        if ((mask & 0x4) != 0)
          return;
      } else if ((address >= 3968) && (address <= 4031)) {
        if ((mask & 0x2) != 0)
          return;
      } else if ((mask & 0x1) != 0) { return;
      }
    }
    this.eeprom[address] = data;
  }

  /**
   * Must run before any access that reaches a timer, serial, converter or port offset, because
   * those fields start null and are used without checks.
   */
  public final void attach(Emulator device)
  {
    this.device = device;
    this.timer = this.device.getTimer();
    this.usart = this.device.getSci();
    this.externalIo = this.device.getPorts();
    this.atd = this.device.getAtd();
  }

  /**
   * Stores big-endian: the high byte goes to location with stage 1, and the low byte to location +
   * 1 with stage 2. The stages let EEPROM buffering recognise the second half of a word.
   */
  public void writeWord(int location, int value) throws MemoryException {
    storeByte(location, value >> 8, this.errorMode, 1);
    storeByte(location + 1, value, this.errorMode, 2);
  }

  public final void writeData(int location, int value) throws MemoryException
  {
    storeByte(location, value, this.errorMode, 1);
  }

  public final void setChipSelectTrace(boolean trace)
  {
    this.chipSelectTrace = trace;
  }

  // Recomputes the address windows from the mapping registers 16, 17 and 18
  public final void updateRegions()
  {
    // For example, register 17 = 0x08 gives ioStart 0x0800 and ioEnd 0x0C00. The window spans 1024
    // addresses, but offsets above 511 fail the register range test and fall through to RAM and
    // EEPROM.
    this.ioStart = (this.ioRegisters[17] << 8);
    this.ioEnd = (this.ioStart + 1024);
    this.extraRamStart = (this.ioRegisters[16] << 8);
    this.extraRamEnd = (this.extraRamStart + 1024);
    // Bit 0 enables the EEPROM and the upper nibble picks a 4 KB base. For example, 0xF1 gives the
    // range 0xF000 to 0x10000.
    if ((this.ioRegisters[18] & 0x1) != 0) {
      this.eepromStart = ((this.ioRegisters[18] & 0xF0) << 8);
      this.eepromEnd = (this.eepromStart + 4096);
    } else {
      // A start above the end makes the range empty, so no location matches.
      this.eepromStart = 1;
      this.eepromEnd = 0;
    }
  }

  public final void setMode(int mode) {
    this.errorMode = mode;
  }

  /**
   * stage is 0 for pokes, 1 for a single or high byte and 2 for the low byte of a word. The
   * register window is tested first, so it overlays RAM or EEPROM wherever the windows overlap.
   */
  public void storeByte(int location, int value, int errorMode, int stage) throws MemoryException {
    if ((location >= this.ioStart) && (location < this.ioEnd)) {
      int displacement = location - this.ioStart;
      // Offsets 4, 6, 32, 33 and those above 511 skip register handling and fall through to the
      // RAM and EEPROM checks.
      if (((displacement < 4) || (displacement == 5) || ((displacement > 6) && (displacement <= 31)) || ((displacement >= 34) && (displacement <= 511))))
      {
        if (((displacement >= 20) && (displacement <= 23)) || ((displacement >= 64) && (displacement <= 67)) || (displacement == 71) || ((displacement >= 128) && (displacement <= 163)) || (displacement >= 173) && (displacement <= 175))
        {
          this.timer.writePort(displacement, value);
          return;
        }if ((displacement >= 192) && (displacement <= 199)) {
          this.usart.writeRegister(displacement, value);
          return;
        }if ((displacement >= 8) && ((displacement < 36) || (displacement > 46)))
        {
          // Converter offsets; the same ranges are routed in fetchByte.
          if (((displacement >= 96) && (displacement <= 105)) || ((displacement >= 111) && (displacement <= 127)))
          {
            this.atd.writeRegister(displacement, value);
            return;
          }
          switch (displacement)
          {
          // Writes to 11 and 19 are dropped, so reads keep the constructor values 144 and 19.
          case 11:
          case 19:
            return;
          // Masking with 0xF8 aligns the base to 2 KB; for example, 0x13 becomes 0x10, placing RAM
          // at 0x1000. Only the first write takes effect, but the windows are recomputed every
          // time.
          case 16:
            if (!this.reg16Written)
              this.ioRegisters[16] = (value & 0xF8);
            this.reg16Written = true;
            updateRegions();
            return;
          case 17:
            if (!this.reg17Written)
              this.ioRegisters[17] = (value & 0xF8);
            this.reg17Written = true;
            updateRegions();
            return;
          // The first write keeps bits 0xF1. Later writes change only bit 0, so the EEPROM can be
          // switched off, for example 0xF1 becoming 0xF0, but never moved.
          case 18:
            if (this.reg18Written)
            {
              this.ioRegisters[18] = (this.ioRegisters[18] & 0xF0 | value & 0x1);
            }
            else
              this.ioRegisters[18] = (value & 0xF1);
            this.reg18Written = true;
            updateRegions();
            return;
          case 8:
            // Keeps only bits enabled in register 9. The expression inverts register 10 and then
            // flips bit 4 back, so with register 10 = 0x10 the mask is all ones and value 0x5A
            // with register 9 = 0xFF stores 0x5A.
            this.ioRegisters[displacement] = (value & this.ioRegisters[9] & (this.ioRegisters[10] ^ 0xFFFFFFFF ^ 0x10));
            return;
          case 9:
            this.ioRegisters[displacement] = (value & 0xFF);
            return;
          case 10:
            this.ioRegisters[displacement] = (value & 0xFC);
            return;
          // Leaves the switch and reaches the generic 8-bit store below.
          case 12:
          case 13:
            break;
          case 30:
            this.ioRegisters[displacement] = (value & 0xE0);
            return;
          case 31:
            this.ioRegisters[displacement] = (value & 0x3E | 0xC0);
            return;
          case 53:
            this.ioRegisters[displacement] = (value & 0xFF);
            return;
          case 60:
            this.ioRegisters[displacement] = (value & 0xFF);
            return;
          case 61:
            this.ioRegisters[displacement] = (value & 0x78);
            return;
          case 62:
            this.ioRegisters[displacement] = (value & 0x3F);
            return;
          case 63:
            this.ioRegisters[displacement] = (value & 0xFF);
            return;
          case 240:
            // Forces bits 3 to 7 on and bit 1 off; for example, value 0 stores 0xF8.
            this.ioRegisters[displacement] = ((value | 0xF8) & 0xFD);
            return;
          case 241:
            // Protection bits can change only while programming (243 bit 0) is off, and bit 7
            // always reads as set.
            if ((this.ioRegisters[243] & 0x1) == 0)
              this.ioRegisters[241] = (value & 0xFF | 0x80);
            return;
          case 242:
            return;
          case 243:
            // While programming runs, only bit 0 is writable. Clearing it before 80000 cycles is
            // reported with the shortfall divided by 8000; for example, 40000 elapsed cycles
            // reports 5.0 ms. Mode 3 throws here as well.
            if ((this.ioRegisters[243] & 0x1) != 0) {
              this.ioRegisters[243] = (this.ioRegisters[243] & 0xFE | value & 0x1);
              if (((value & 0x1) == 0) && (this.timer.getCycles() - this.programStartTime < 80000L))
              {
                switch (errorMode) {
                case 0:
                  break;
                case 1:
                  Emulator.output.println("Programming time too short by " + (80000L - (this.timer.getCycles() - this.programStartTime)) / 8000.0D + "ms");
                  break;
                case 2:
                case 3:
                  throw new MemoryException("Programming time too short by " + (80000L - (this.timer.getCycles() - this.programStartTime)) / 8000.0D + "ms");
                default: throw new MemoryException("Unknown memory error reporting mode");
                }
              }
            } else if (((value & 0x1) != 0) && ((this.ioRegisters[243] & 0x2) != 0)) {
              this.ioRegisters[243] = (value & 0xFF);
              this.programStartTime = this.timer.getCycles();
              commitPending();
            } else {
              // Any other write stores with bit 0 cleared, so setting bits 0 and 1 together does
              // not start programming.
              this.ioRegisters[243] = (value & 0xFE);
            }
            return;
          default:
            // Unlisted offsets are reported. Mode 2 throws before storing; the other modes then
            // store the full byte below.
            switch (errorMode)
            {
            case 0:
              break;
            case 1:
              Emulator.output.println("Write to port address " + Integer.toString(displacement, 16) + " of " + Integer.toString(value & 0xFF, 16));
              break;
            case 2:
              throw new MemoryException("Invalid write to port " + Integer.toString(displacement, 16));
            case 3:
              break;
            default:
              throw new MemoryException("Unknown memory error reporting mode");
            }
          }

          this.ioRegisters[displacement] = (value & 0xFF);
          return;
        }
        // Offsets 0 to 3, 5, 7 and 36 to 46 reach the port controller.
        this.externalIo.writeRegister(displacement, value);
        return;
      }
    }
    if ((location >= this.extraRamStart) && (location < this.extraRamEnd)) {
      this.extraRam[(location - this.extraRamStart)] = (value & 0xFF);
      return;
    }if ((location >= this.eepromStart) && (location < this.eepromEnd)) {
      // Mode 3, used by pokeByte, stores straight into the array, bypassing protection and
      // latching.
      if (errorMode == 3) {
        this.eeprom[(location - this.eepromStart)] = (value & 0xFF);
        return;
      }
      // With bit 1 set and bit 0 clear, EEPROM writes only fill the buffer. Otherwise the write
      // falls through to the invalid-write report.
      if ((this.ioRegisters[243] & 0x3) == 2) {
        // For example, writeWord(0xF010, ...) latches 0xF010, then the stage-2 byte at 0xF011
        // forms a pair. Any other write restarts the buffer with a single byte.
        if ((location == this.lastAddress + 1) && ((location & 0x1) != 0) && (stage == 2))
        {
          this.pendingPair = true;
          this.pendingMaskNext = (value & 0xFF);
          return;
        }
        this.lastAddress = location;
        this.pendingMask = (value & 0xFF);
        this.pendingPair = false;
        return;
      }
    }
    switch (errorMode)
    {
    case 0:
      break;
    case 1:
      Emulator.output.println("Invalid write of location " + Integer.toString(location, 16));
      break;
    case 2:
    case 3:
      throw new MemoryException("Invalid write of location " + Integer.toString(location, 16));
    default:
      throw new MemoryException("Unknown memory error reporting mode");
    }
  }

  /**
   * Restores the mapping and control registers and re-enables the first writes to 16 to 18.
   * EEPROM, RAM, registers 11 and 19 and the latch fields are left as they are.
   */
  public void reset() {
    this.ioRegisters[8] = 0;
    this.ioRegisters[9] = 0;
    this.ioRegisters[10] = 16;
    this.ioRegisters[12] = 0;
    this.ioRegisters[13] = 0;
    this.ioRegisters[16] = 8;
    this.ioRegisters[17] = 0;
    this.ioRegisters[18] = 241;
    this.ioRegisters[31] = 242;
    this.ioRegisters[30] = 96;
    this.ioRegisters[60] = 32;
    this.ioRegisters[61] = 0;
    this.ioRegisters[62] = 63;
    this.ioRegisters[63] = 255;
    this.ioRegisters[53] = 0;
    this.ioRegisters[240] = 252;
    this.ioRegisters[241] = 255;
    this.ioRegisters[243] = 128;
    this.reg18Written = false;
    this.reg17Written = false;
    this.reg16Written = false;
    updateRegions();
  }

  /**
   * Uses mode 3 and stage 0, so the store neither latches nor costs cycles. Failures are thrown
   * internally and then handled according to the current errorMode.
   */
  public final void pokeByte(int location, int value) throws MemoryException
  {
    try {
      storeByte(location, value, 3, 0);
    } catch (MemoryException ex) {
      switch (errorMode)
      {
      case 0:
        break;
      case 1:
        Emulator.output.println(ex);
        break;
      case 2:
        throw ex;
      default:
        throw new MemoryException("Unknown memory error reporting mode");
      }
    }
  }

  // Applies the buffered erase or write to eeprom according to the programming control register
  public final void commitPending()
  {
    // Bit 2 selects erase. Bit 4 then erases the latched byte or pair, otherwise bit 3 erases a
    // 32-byte row and otherwise the whole array; bit 7 blocks row and bulk erase. Without bit 2
    // the buffered data is programmed.
    int spm = this.ioRegisters[243];
    // Only a bulk erase goes without a buffered write inside the EEPROM window
    if (((spm & 0x1C) != 0x4) && ((this.lastAddress < this.eepromStart) || (this.lastAddress >= this.eepromEnd)))
      return;
    if ((spm & 0x4) != 0) {
      if ((spm & 0x10) != 0) {
        if (this.pendingPair) {
          writeEeprom(this.lastAddress + 1 - this.eepromStart, 255);
          this.pendingPair = false;
        }
        writeEeprom(this.lastAddress - this.eepromStart, 255);
      } else {
        this.pendingPair = false;
        if ((spm & 0x80) != 0)
          return;
        int first;
        int last;
        if ((spm & 0x8) != 0) {
          // For example, latched offset 0x0123 gives the row 0x0120 to 0x013F.
          first = this.lastAddress - this.eepromStart & 0xFFE0;
          last = first + 31;
        }
        else {
          first = 0;
          last = 4095;
        }
        for (int addr = first; addr <= last; addr++)
          writeEeprom(addr, 255);
      }
    }
    else {
      if (this.pendingPair) {
        // Programming ANDs new data into the cell, so bits only go from 1 to 0; for example, 0xF0
        // with 0x3C becomes 0x30.
        writeEeprom(this.lastAddress - this.eepromStart + 1, this.pendingMaskNext & this.eeprom[(this.lastAddress + 1 - this.eepromStart)]);
        this.pendingPair = false;
      }
      writeEeprom(this.lastAddress - this.eepromStart, this.pendingMask & this.eeprom[(this.lastAddress - this.eepromStart)]);
    }
  }

  public int readWord(int location)
    throws MemoryException
  {
    // Big-endian: bytes 0x12 and 0x34 combine to 0x1234.
    return (fetchByte(location, this.errorMode, 1) << 8) + fetchByte(location + 1, this.errorMode, 2);
  }

  public final int readByte(int location) throws MemoryException
  {
    return fetchByte(location, this.errorMode, 1);
  }

  public final Integer peekByte(int location) {
    try {
      // Mode 4 reads through peek methods without peripheral side effects, and any read that would
      // be reported is returned as null.
      return new Integer(fetchByte(location, 4, 0));
    }
    catch (MemoryException e)
    {
      return null;
    }
  }

  public final int getIoRegister(int location)
  {
    // Raw array access: no window offset, no masking and no peripheral call.
    return this.ioRegisters[location];
  }

  public int fetchByte(int location, int errorMode, int stage) throws MemoryException
  {
    if ((location >= this.ioStart) && (location < this.ioEnd)) {
      int displacement = location - this.ioStart;
      if (((displacement < 4) || (displacement == 5) || ((displacement > 6) && (displacement <= 31)) || ((displacement >= 34) && (displacement <= 511))))
      {
        if (((displacement >= 20) && (displacement <= 23)) || ((displacement >= 64) && (displacement <= 67)) || (displacement == 71) || ((displacement >= 128) && (displacement <= 163)) || (displacement >= 173) && (displacement <= 175))
        {
          // Mode 4 uses the peek variants; the other modes take the read path whose side effects
          // are up to the peripheral.
          return errorMode == 4 ? this.timer.peekPort(displacement) : this.timer.readPort(displacement);
        }if ((displacement >= 192) && (displacement <= 199)) {
          return errorMode == 4 ? this.usart.readRegister(displacement) : this.usart.readRegisterLatched(displacement);
        }
        if (((displacement >= 96) && (displacement <= 105)) || ((displacement >= 111) && (displacement <= 127)))
        {
          return errorMode == 4 ? this.atd.peekRegister(displacement) : this.atd.readRegister(displacement);
        }
        if ((displacement >= 8) && ((displacement < 36) || (displacement > 46)))
        {
          switch (displacement) {
          case 8:
            // Bits 1 and 0 report whether interrupts 65522 and 65524 are pending, added to the
            // stored value masked the same way as on write.
            return (this.device.getInterrupts().isPending(65522) ? 2 : 0) + (this.device.getInterrupts().isPending(65524) ? 1 : 0) + (this.ioRegisters[8] & this.ioRegisters[9] & (this.ioRegisters[10] ^ 0xFFFFFFFF ^ 0x10));
          case 9:
          case 10:
          case 11:
          case 12:
          case 13:
          case 16:
          case 17:
          case 18:
          case 19:
          case 30:
          case 31:
          case 53:
          case 60:
          case 61:
          case 62:
          case 63:
          case 240:
          case 241:
          case 242:
          case 243:
            return this.ioRegisters[displacement];
          default:
            // Unlisted offsets are reported; unless that throws, the stored array value is
            // returned.
            switch (errorMode) {
            case 0:
              break;
            case 1:
              Emulator.output.println("Read from unsimulated register location " + Integer.toString(location, 16));
              break;
            case 2:
            case 4:
              throw new MemoryException("Read of unsimulated register location " + Integer.toString(location, 16));
            case 3:
            default: throw new MemoryException("Unknown memory error reporting mode");
            }
          }

          return this.ioRegisters[displacement];
        }
        return this.externalIo.readRegister(displacement);
      }
    }
    if ((location >= this.extraRamStart) && (location < this.extraRamEnd))
      return this.extraRam[(location - this.extraRamStart)];
    if ((location >= this.eepromStart) && (location < this.eepromEnd)) {
      // For example, readWord(0xF011) reads 0xF012 in stage 2, which is even, so the timer
      // advances one extra cycle.
      if ((stage == 2) && ((location & 0x1) != 1))
      {
        this.timer.stepCycle();
      }
      // While 243 bit 1 is set the EEPROM is not readable, and the read is reported as invalid.
      if ((this.ioRegisters[243] & 0x2) == 0) {
        return this.eeprom[(location - this.eepromStart)];
      }
    }
    switch (errorMode) {
    case 0:
      break;
    case 1:
      Emulator.output.println("Invalid read of location " + Integer.toString(location, 16));
      break;
    case 2:
    case 4:
      throw new MemoryException("Invalid read of location " + Integer.toString(location, 16));
    case 3:
    default: throw new MemoryException("Unknown memory error reporting mode");
    }

    // Returned for any invalid read that the mode did not throw on.
    return 255;
  }

  // Fills the extra RAM with a repeating marker pattern
  public void fillRam()
  {
    // Writes the four-byte pattern 256 times, covering all 1024 bytes.
    for (int idx = 0; idx < 1024; idx += 4) {
      this.extraRam[idx] = 190;
      this.extraRam[(idx + 1)] = 173;
      this.extraRam[(idx + 2)] = 250;
      this.extraRam[(idx + 3)] = 206;
    }
  }

  /**
   * Sets power-on register values, including 11 and 19, which reset leaves alone. It then derives
   * the windows, marks all EEPROM cells erased and fills RAM. Peripherals stay null until attach.
   */
  public DataMemory()
  {
    this.ioRegisters[10] = 16;
    this.ioRegisters[11] = 144;
    this.ioRegisters[16] = 8;
    this.ioRegisters[17] = 0;
    this.ioRegisters[18] = 241;
    this.ioRegisters[19] = 19;
    this.ioRegisters[31] = 242;
    this.ioRegisters[30] = 96;
    this.ioRegisters[60] = 32;
    this.ioRegisters[62] = 63;
    this.ioRegisters[63] = 255;
    this.ioRegisters[240] = 252;
    this.ioRegisters[241] = 255;
    this.ioRegisters[243] = 128;
    updateRegions();

    for (int idx = 0; idx < 4096; idx++) {
      this.eeprom[idx] = 255;
    }

    fillRam();
  }
}
