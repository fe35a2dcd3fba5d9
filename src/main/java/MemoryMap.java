/**
 * Emulates a microcontroller address space in which I/O registers, RAM, EEPROM and flash sit in
 * windows that can be moved. updateWindows computes each window's bounds from registers 0x10 to
 * 0x13. fetchByte and storeByte test an address against the I/O window first, then RAM, then
 * EEPROM, then flash. Register offsets in certain ranges are passed to the timer, serial, port and
 * sampler objects that attach takes from the Emulator. Normal EEPROM writes are only latched;
 * updateLatch commits them when programming is started through register 0xf3. Each access takes an
 * error mode that decides whether a bad access is ignored, printed or thrown.
 */
public class MemoryMap implements MemoryDevice {
  /**
   * Error modes: RA_NORMAL ignores bad accesses, RA_DEBUG prints them to Emulator.output and
   * RA_EXCEPTION throws. pokeByte uses RA_INTERNAL, which writes EEPROM and flash directly.
   * peekByte uses RA_VECTOR, which reads through the peek variants and throws on any invalid read.
   */
  private final static int RA_NORMAL = 0;
  private final static int RA_DEBUG = 1;
  private final static int RA_EXCEPTION = 2;
  private final static int RA_INTERNAL = 3;
  private final static int RA_VECTOR = 4;

  /**
   * Indexed by offset from ioStart. Only offsets up to 0x1ff are decoded, so the upper half of the
   * 0x400-byte I/O window falls through to the RAM, EEPROM and flash checks.
   */
  public int[] ioRegisters = new int[512];
  public int[] ram = new int[1 << 10];
  public int[] eeprom = new int[0x300];
  /**
   * Sized for the 32 KB flash window, which is either 0x0000-0x7fff or 0x8000-0xffff.
   */
  public int[] flash = new int[1 << 15];

  public int errorMode = RA_NORMAL;

  public TimerModule timer;
  public SciController sci;
  public PortController ports;
  public ChannelSampler atd;
  public Emulator emulator;

  /**
   * Cycle count taken when programming starts. It is checked when bit 0 of 0xf3 is cleared:
   * 0x13880 (80000) cycles must pass, which the message reports as 80000 / 8000 = 10 ms.
   */
  public long lastProgramTime = 0;

  /**
   * Absolute address of the last latched EEPROM byte, with -1 before any latch. pendingValue and
   * latchPending hold the low byte of a word write aimed at the next odd address.
   */
  public int latchAddress = -1;
  public int latchValue = 0;
  public int pendingValue = 0;
  public boolean latchPending = false;

  /**
   * Must run before any access that reaches the timer, serial, port or sampler ranges, or any
   * write to 0xf3 that checks timing, because the constructor leaves these references null.
   */
  public final void attach(Emulator emulator) {
    this.emulator = emulator;
    timer = emulator.getTimer();
    sci = emulator.getSci();
    ports = emulator.getPorts();
    atd = emulator.getAtd();
  }

  /**
   * Write-once guards for registers 0x10 to 0x13, cleared by reset. After the first write, 0x10
   * and 0x13 ignore further writes, and 0x11 and 0x12 accept only a change of bit 0.
   */
  public boolean reg17Written = false;
  public boolean reg16Written = false;
  public boolean reg18Written = false;
  public boolean reg19Written = false;

  /**
   * ioEnd, ramEnd and eepromEnd lie one past their window, while flashEnd is its last address. A
   * disabled window uses start 1 and end 0, so no address matches it.
   */
  public int ioStart, ioEnd;
  public int eepromStart, eepromEnd;
  public int ramStart, ramEnd;
  public int flashStart, flashEnd;

  /**
   * With reset values, 0x11=0x00 puts I/O at 0x0000-0x03ff and 0x10=0x08 puts RAM at
   * 0x0800-0x0bff. 0x12=0x01 enables EEPROM at 0x0d00-0x0fff, and 0x13=0x0f (bits 0 and 1 set)
   * maps flash at 0x8000-0xffff.
   */
  public final void updateWindows() {
    ioStart = ioRegisters[0x11] << 8;
    ioEnd = ioStart + 0x400;

    ramStart = ioRegisters[0x10] << 8;
    ramEnd = ramStart + 0x400;

    if ( (ioRegisters[0x12] & 1) != 0) {
      // The high nibble picks a 4 KB page, so 0x31 gives 0x3000 + 0xd00 = 0x3d00 up to 0x3fff.
      eepromStart = ( ( (ioRegisters[0x12] & 0xf0) << 8)) + 0xd00;
      eepromEnd = eepromStart + 0x300;
    }
    else {
      eepromStart = 1;
      eepromEnd = 0;
    }

    if ( (ioRegisters[0x13] & 1) != 0) {
      if ( (ioRegisters[0x13] & 2) != 0) {
        flashStart = 0x8000;
        flashEnd = 0xffff;
      }
      else {
        flashStart = 0;
        flashEnd = 0x7fff;
      }
    }
    else {
      flashStart = 1;
      flashEnd = 0;
    }
  }

  public final void setMode(int mode) {
    errorMode = mode;
  }

  /**
   * Stores big-endian. Offsets 1 and 2 mark the high and low halves, which lets the EEPROM latch
   * keep the low byte as pending.
   */
  public final void writeWord(int address, int data) throws MemoryException {
    storeByte(address, data >> 8, errorMode, 1);
    storeByte(address + 1, data, errorMode, 2);
  }

  /**
   * Writes with RA_INTERNAL, which bypasses the EEPROM latch and allows flash writes. A failure is
   * then reported according to the current errorMode: ignored, printed or rethrown.
   */
  public final void pokeByte(int address, int data) throws MemoryException {
    try {
      storeByte(address, data, RA_INTERNAL, 0);
    } catch (MemoryException e) {
      switch (errorMode) {
        case RA_NORMAL:
          break;
        case RA_DEBUG:
          Emulator.output.println(e);
          break;
        case RA_EXCEPTION:
          throw e;
        default:
          throw new MemoryException("Unknown memory error reporting mode");
      }
    }
  }

  public final void writeData(int address, int data) throws MemoryException {
    storeByte(address, data, errorMode, 1);
  }

  /**
   * Combines two reads big-endian. Offset 2 can charge an extra timer cycle for an EEPROM read.
   */
  public final int readWord(int address) throws MemoryException {
    return (fetchByte(address, errorMode, 1) << 8) +
        fetchByte(address + 1, errorMode, 2);
  }

  public final int readByte(int address) throws MemoryException {
    return fetchByte(address, errorMode, 1);
  }

  /**
   * Returns null instead of throwing, because RA_VECTOR turns every invalid or unsimulated read
   * into an exception.
   */
  public final Integer peekByte(int address) {
    try {
      return new Integer(fetchByte(address, RA_VECTOR, 0));
    } catch (MemoryException e) {
      return null;
    }
  }

  public final int getIoRegister(int index) {
    return ioRegisters[index];
  }

  public final void setChipSelectTrace(boolean trace) {
  }

  /**
   * address is an offset into eeprom, from 0 to 0x2ff. Each set bit of 0xf1 silently blocks one
   * block: bit 4 covers 0x000-0x0ff, bit 3 covers 0x100-0x1ff, bit 2 covers 0x200-0x27f, bit 1
   * covers 0x280-0x2bf and bit 0 covers the rest. Reset sets 0xf1 to 0xff, so every block starts
   * protected.
   */
  private final void writeEeprom(int address, int value) {
    int protection = ioRegisters[0xf1];
    boolean write = true;

    if (address >= 0 && address <= 0xff) {
      if ( (protection & 0x10) != 0)
        write = false;
    } else if (address >= 0x100 && address <= 0x1ff) {
      if ( (protection & 0x08) != 0)
        write = false;
    } else if (address >= 0x200 && address <= 0x27f) {
      if ( (protection & 0x04) != 0)
        write = false;
    } else if (address >= 0x280 && address <= 0x2bf) {
      if ( (protection & 0x02) != 0)
        write = false;
    } else if ( (protection & 0x01) != 0)
      write = false;

    if (write) {
      eeprom[address] = value;
    }
  }

  public final void updateLatch() {
    // (latchMode & 0x1c) == 4 means bit 2 (erase) is set while bits 3 and 4 are clear, which
    // selects a bulk erase.
    int latchMode = ioRegisters[0xf3];
    // Only a bulk erase goes without a latched write inside the EEPROM window
    if ( (latchMode & 0x1c) != 4 && (latchAddress < eepromStart || latchAddress >= eepromEnd))
      return;

    // Bit 2 selects erase. Bit 4 then erases only the latched byte and any pending neighbour, bit
    // 3 erases a 32-byte row, and with neither set the whole array is erased. When bit 4 is clear,
    // bit 7 cancels the row or bulk erase.
    if ( (latchMode & 4) != 0) {
      if ( (latchMode & 0x10) != 0) {
        if (latchPending) {
          writeEeprom(latchAddress + 1 - eepromStart, 255);
          latchPending = false;
        }

        writeEeprom(latchAddress - eepromStart, 255);
      } else {
        int first, last;

        latchPending = false;

        if ( (latchMode & 0x80) != 0) {
          return;
        }

        if ( (latchMode & 8) != 0) {
          // An offset of 0x4a masks to 0x40, so bytes 0x40 to 0x5f are erased, each still passing
          // through the protection checks.
          first = (latchAddress - eepromStart) & 0xffe0;
          last = first + 31;
        } else {
          first = 0;
          last = 0x2ff;
        }

        for (int i = first; i <= last; i++)
          writeEeprom(i, 255);
      }
    }

    else {
      // Programming ANDs the new value into the old one, so it can only clear bits. For example,
      // an old value of 0x0f and a latched 0xf0 give 0x00, so a byte must be erased to 0xff first.
      if (latchPending) {
        writeEeprom(latchAddress - eepromStart + 1,
                           pendingValue & eeprom[latchAddress + 1 - eepromStart]);
        latchPending = false;
      }

      writeEeprom(latchAddress - eepromStart,
                         latchValue & eeprom[latchAddress - eepromStart]);
    }
  }

  /**
   * offset is 0 for pokeByte, 1 for a single byte or the high half of a word, and 2 for the low
   * half. I/O is checked before the other windows, so where windows overlap the order of
   * precedence is I/O, RAM, EEPROM, then flash.
   */
  public final void storeByte(int address, int data, int errorMode,
                                  int offset) throws MemoryException {
    if (address >= ioStart && address <= ioEnd) {
      int reg = address - ioStart;

      if (reg <= 0x1ff) {

        if ( (reg >= 0x14 && reg <= 0x17) || (reg >= 0x80 && reg <= 0xa3) ||
            (reg >= 0xad && reg <= 0xaf)) {
          timer.writePort(reg, data);
          return;
        }

        else if (reg >= 0xc0 && reg <= 0xc7) {
          sci.writeRegister(reg, data);
          return;
        }

        else if (reg <= 0x4) {
          ports.writeRegister(reg, data);
          return;
        }

        else if ( (reg >= 0x60 && reg <= 0x69) || (reg >= 0x6f && reg <= 0x7f)) {
          atd.writeRegister(reg, data);
          return;
        }

        else if (reg == 0xb) {
          // writes to this register are ignored
          return;
        }

        else if (reg == 0x8) {
          // Masked by 0x9 and by 0xa with bit 4 inverted. With 0xa=0x90 and 0x9=0x0f, writing 0xff
          // stores 0xff & 0x0f & ~0x80 = 0x0f.
          ioRegisters[0x8] = data & ioRegisters[0x9] &
              ~ (ioRegisters[0xa] ^ 0x10);
          return;

        } else if (reg == 0x9) {
          ioRegisters[0x9] = data & 0xff;
          return;

        } else if (reg == 0xa) {
          ioRegisters[0xa] = data & 0xbc;
          return;

        } else if (reg == 0xc) {
          ioRegisters[reg] = data & 0x13;
          return;
        }

        else if (reg == 0xd) {
          ioRegisters[reg] = data & 0xb;
          return;
        }

        else if (reg == 0x10) {
          // updateWindows still runs when the write is ignored, which leaves the windows
          // unchanged.
          if (!reg16Written) {
            ioRegisters[0x10] = data & 0xf8;
          }

          reg16Written = true;
          updateWindows();
          return;
        }

        else if (reg == 0x11) {
          if (reg17Written) {
            // The first write keeps bits 7-3 and bit 0 (mask 0xf9). Later writes change only bit
            // 0.
            ioRegisters[0x11] = ioRegisters[0x11] & 0xf8 | data & 1;
          } else {
            ioRegisters[0x11] = data & 0xf9;
          }

          reg17Written = true;
          updateWindows();
          return;
        }

        else if (reg == 0x12) {
          if (reg18Written) {
            // The first write sets the page nibble and the enable bit. Later writes can only
            // toggle the enable bit.
            ioRegisters[0x12] = ioRegisters[0x12] & 0xf0 | data & 1;
          } else {
            ioRegisters[0x12] = data & 0xf1;
          }

          reg18Written = true;
          updateWindows();
          return;
        }

        else if (reg == 0x13) {
          if (!reg19Written) {
            ioRegisters[0x13] = data & 0xff;
          }

          reg19Written = true;
          updateWindows();
          return;
        }

        else if (reg == 0x1e) {
          ioRegisters[0x1e] = data & 0xE0;
          return;
        }

        else if (reg == 0x1f) {
          // Bits 7-6 always read as 1 and bit 0 as 0.
          ioRegisters[0x1f] = (data & 0x3E) | 0xC0;
          return;
        }

        else if (reg == 0xf0) {
          // Bits 7-3 are forced to 1 and bit 1 to 0, so writing 0x00 stores 0xf8.
          ioRegisters[0xf0] = (data | 0xf8);
          ioRegisters[0xf0] &= 0xfd;
          return;
        }

        else if (reg == 0xf1) {
          // Protection can change only while bit 0 of 0xf3 is clear; bits 7-5 are always set.
          if ( (ioRegisters[0xf3] & 1) == 0) {
            ioRegisters[0xf1] = (data | 0xe0) & 0xff;
          }
          return;
        }

        else if (reg == 0xf2) {
          return;
        }

        else if (reg == 0xf3) {
          // While programming is active (bit 0 set), only bit 0 can change. Clearing it early
          // stores the new value first and then reports the shortfall. For example, 40000 elapsed
          // cycles reports (80000 - 40000) / 8000 = 5 ms.
          if ( ( ( (ioRegisters[0xf3]) & 1) != 0)) {
            ioRegisters[0xf3] = ( (ioRegisters[0xf3]) & 0xfe) | (data & 1);

            if ( (data & 1) == 0) if (timer.getCycles() - lastProgramTime <
                                      0x13880) {
              switch (errorMode) {
                case RA_NORMAL:
                  break;
                case RA_DEBUG:
                  Emulator.output.println("Programming time too short by " +
                      (0x13880 - (timer.getCycles() - lastProgramTime)) /
                      8000. +
                      "ms");
                  break;
                case RA_EXCEPTION:
                case RA_INTERNAL:
                  throw new MemoryException("Programming time too short by " +
                                            (0x13880 -
                                             (timer.getCycles() - lastProgramTime)) /
                                            8000. + "ms");
                default:
                  throw new MemoryException("Unknown memory error reporting mode");
              }

            }

          }

          else if ( ( (data & 1) != 0) && ( (ioRegisters[0xf3] & 2) != 0)) {
            // Starting a program or erase needs two writes: one with bit 1 (latch) set, then one
            // with bits 0 and 1 set. The register is stored before updateLatch, because
            // updateLatch reads its mode bits.
            ioRegisters[0xf3] = data & 0xff;
            lastProgramTime = timer.getCycles();
            updateLatch();
          }

          else {
            // Bit 0 is dropped, so a single write cannot set latch and programming together.
            ioRegisters[0xf3] = (data & 0xfe);
          }

          return;
        }

        else {
          // Unknown registers are reported according to the mode, but the value is still stored
          // unless an exception is thrown.
          switch (errorMode) {
            case RA_NORMAL:
            case RA_INTERNAL:
              break;
            case RA_DEBUG:
              Emulator.output.println("Write to port address " +
                                      Integer.toString(address, 16) + " of " +
                                      Integer.toString(data & 0xff, 16));
              break;
            case RA_EXCEPTION:
              throw new MemoryException("Invalid write to port " +
                                        Integer.toString(address, 16));

            default:
              throw new MemoryException("Unknown memory error reporting mode");

          }

          ioRegisters[reg] = data & 0xff;
          return;
        }

      }

    }

    if (address >= ramStart && address < ramEnd) {
      ram[address - ramStart] = data & 0xff;
      return;
    }

    else if (address >= eepromStart && address < eepromEnd) {
      // Internal writes skip the latch and the 0xf1 protection.
      if (errorMode == RA_INTERNAL) {
        eeprom[address - eepromStart] = data & 0xff;
        return;
      }

      // (0xf3 & 3) == 2 means the latch is on and programming is not running. writeWord(0x0d10,
      // 0x1234) latches 0x12 at 0x0d10, then keeps 0x34 pending for 0x0d11. Any other write starts
      // a new latch.
      if ( (ioRegisters[0xf3] & 3) == 2) {
        if ( (address == latchAddress + 1) && ( (address & 1) != 0) &&
            (offset == 2)) {
          latchPending = true;
          pendingValue = data & 0xff;
          return;
        }

        latchAddress = address;
        latchValue = data & 0xff;
        latchPending = false;
        return;
      }

    }

    else if (address >= flashStart && address <= flashEnd) {
      if (errorMode == RA_INTERNAL) {
        flash[address - flashStart] = data & 0xff;
        return;
      }
    }

    // Reached by any write not handled above, including EEPROM writes outside latch mode and
    // non-internal flash writes. RA_INTERNAL throws here and pokeByte catches it.
    switch (errorMode) {
      case RA_NORMAL:
        break;
      case RA_DEBUG:
        Emulator.output.println("Invalid write of location " +
                                Integer.toString(address, 16));

        break;
      case RA_EXCEPTION:
      case RA_INTERNAL:
        throw new MemoryException("Invalid write of location " +
                                  Integer.toString(address, 16));

      default:
        throw new MemoryException("Unknown memory error reporting mode");

    }

  }

  /**
   * Restores register defaults, clears the write-once guards and recomputes the windows. RAM,
   * EEPROM, flash and the latch fields are left as they are.
   */
  public final void reset() {
    ioRegisters[0x08] = 0x00;
    ioRegisters[0x09] = 0x00;
    ioRegisters[0x0a] = 0x90;

    ioRegisters[0x0C] = 0x00;
    ioRegisters[0x0d] = 0x00;

    ioRegisters[0x10] = 0x08;
    ioRegisters[0x11] = 0x00;
    ioRegisters[0x12] = 0x01;
    ioRegisters[0x13] = 0x0f;

    ioRegisters[0x1f] = 0xf2;
    ioRegisters[0x1e] = 0x60;

    ioRegisters[0x3c] = 0x20;
    ioRegisters[0x3d] = 0x00;
    ioRegisters[0x3e] = 0x3f;
    ioRegisters[0x3f] = 0xff;

    ioRegisters[0x35] = 0x00;

    ioRegisters[0xf0] = 0xfc;
    ioRegisters[0xf1] = 0xff;
    ioRegisters[0xf3] = 0x80;

    reg17Written = false;
    reg16Written = false;
    reg18Written = false;
    reg19Written = false;

    updateWindows();
  }

  public final void fillRam() {
    // Fills all 1024 bytes with a repeating 4-byte pattern.
    for (int i = 0; i < 1024; i += 4) {
      ram[i + 0] = 0xbe;
      ram[i + 1] = 0xad;
      ram[i + 2] = 0xfa;
      ram[i + 3] = 0xce;
    }
  }

  /**
   * Decodes addresses in the same order as storeByte. Here the I/O test treats ioEnd as exclusive.
   */
  public final int fetchByte(int address, int errorMode, int offset) throws
      MemoryException {
    if (address >= ioStart && address < ioEnd) {
      int reg = address - ioStart;

      if (reg <= 0x1ff) {
        if ( (reg >= 0x14 && reg <= 0x17) || (reg >= 0x80 && reg <= 0xa3) ||
            (reg >= 0xad && reg <= 0xaf)) {
          // RA_VECTOR reads through the peek methods and, for the serial unit, readRegister
          // instead of readRegisterLatched.
          if (errorMode == RA_VECTOR) {
            return timer.peekPort(reg);
          } else
            return timer.readPort(reg);
        }

        else if (reg >= 0xc0 && reg <= 0xc7) {
          if (errorMode == RA_VECTOR) {
            return sci.readRegister(reg);
          } else
            return sci.readRegisterLatched(reg);
        }

        else if ( (reg >= 0x60 && reg <= 0x69) || (reg >= 0x6f && reg <= 0x7f)) {
          if (errorMode == RA_VECTOR) {
            return atd.peekRegister(reg);
          } else
            return atd.readRegister(reg);
        }

        else if (reg <= 0x4) {
          return ports.readRegister(reg);
        }

        else {
          switch (reg) {
            case 0x08:
              // Returns the masked stored bits plus status from pending interrupts: vector 65522
              // adds 2 and vector 65524 adds 1.
              return (ioRegisters[0x08] & ioRegisters[0x9] &
                      ~ (ioRegisters[0xa] ^ 0x10)) + (emulator.getInterrupts().
                                                      isPending(65522) ? 2 : 0) +
                  (emulator.getInterrupts().isPending(65524) ? 1 : 0);

            case 0x09:
            case 0x0a:
            case 0x0b:
            case 0x0c:
            case 0x0d:
            case 0x10:
            case 0x11:
            case 0x12:
            case 0x13:
            case 0x1e:
            case 0x1f:
            case 0xf0:
            case 0xf1:
            case 0xf2:
            case 0xf3:
              return ioRegisters[reg];

            default:
              // In normal and debug modes an unsimulated register still returns its stored value.
              switch (errorMode) {
                case RA_NORMAL:
                  break;
                case RA_DEBUG:
                  Emulator.output.println(
                      "Read from unsimulated register location " +
                      Integer.toString(address, 16));
                  break;
                case RA_EXCEPTION:
                case RA_VECTOR:
                  throw new MemoryException("Read of unsimulated register location " +
                                            Integer.toString(address, 16));

                default:
                  throw new MemoryException("Unknown memory error reporting mode");
              }

              return ioRegisters[reg];
          }

        }

      }

    }

    if (address >= ramStart && address < ramEnd) {
      return ram[address - ramStart];
    }

    else if (address >= eepromStart && address < eepromEnd) {
      // The low half of a word read from an even EEPROM address costs one extra timer cycle.
      if ( (offset == 2) && ( (address & 1) != 1)) {
        timer.stepCycle();
      }

      // While the latch bit of 0xf3 is set, EEPROM cannot be read. The read falls through to flash
      // or to the error path, which returns 0xff.
      if ( (ioRegisters[0xf3] & 2) == 0) {
        return eeprom[address - eepromStart];
      }

    }

    // This is not an else branch, so an EEPROM address that is blocked by latching can still be
    // read from flash where the windows overlap.
    if (address >= flashStart && address <= flashEnd) {
      return flash[address - flashStart];
    }

    switch (errorMode) {
      case RA_NORMAL:
        break;
      case RA_DEBUG:
        Emulator.output.println("Invalid read of location " +
                                Integer.toString(address, 16));

        break;
      case RA_EXCEPTION:
      case RA_VECTOR:
        throw new MemoryException("Invalid read of location " +
                                  Integer.toString(address, 16));

      default:
        throw new MemoryException("Unknown memory error reporting mode");

    }

    // Value returned for invalid reads in normal and debug modes.
    return 0xff;
  }

  /**
   * Sets the same register defaults as reset, plus 0xb. EEPROM starts fully erased to 0xff. attach
   * must still be called before peripheral accesses.
   */
  public MemoryMap() {
    ioRegisters[0xa] = 0x90;
    ioRegisters[0xb] = 0x90;
    ioRegisters[0x10] = 0x08;
    ioRegisters[0x11] = 0x00;
    ioRegisters[0x12] = 0x01;
    ioRegisters[0x13] = 0x0f;
    ioRegisters[0x1f] = 0xf2;
    ioRegisters[0x1e] = 0x60;
    ioRegisters[0xf0] = 0xfc;
    ioRegisters[0xf1] = 0xff;
    ioRegisters[0xf3] = 0x80;

    updateWindows();

    for (int i = 0; i < eeprom.length; i++)
      eeprom[i] = 0xff;

    fillRam();
  }
}
