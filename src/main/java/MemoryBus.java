/**
 * Decodes byte and word accesses on an emulated address space and routes each one to the timer,
 * usart, externalIo or atd objects, a register array with per-register write masks, chip-selected
 * scratch and lookup regions, an extra RAM window, an EEPROM window, or paged and upper memory.
 * storeByte and fetchByte test the ranges in a fixed order: the register window, then extraRam,
 * then the eeprom window, then memory by address, and the first range that accepts the access
 * handles it. Words are big-endian pairs built from two byte calls at addr and addr+1. The
 * errormode argument picks how unexpected accesses are handled: 0 ignores them, 1 prints them, and
 * 2 throws. Mode 3 writes eeprom and upper memory directly, and mode 4 makes reads use peekPort,
 * peekRegister and the plain usart read. A nonzero aligned argument charges wait-state cycles
 * through the timer. The value 2 marks the second byte of a writeWord, which the EEPROM write
 * pairing checks for.
 */
public class MemoryBus extends ControllerBase 
{
  /**
   * Stores the high byte at addr with aligned 1 and the low byte at addr+1 with aligned 2. For
   * example, 0x1234 passes 0x12 and then 0x1234, and most storeByte branches mask the second value
   * to 0x34.
   */
  final public void writeWord(int addr, int data) 
    throws MemoryException
  {
    storeByte(addr, 
              data>>8, 
              errorMode,
	      1);
    storeByte(addr+1, data, errorMode, 2);
  }

  public final void storeByte(int addr, 
	  	       int data, 
		       int errormode,
		       int aligned) throws MemoryException 
  {
    // First check registers
    if (addr >= ioStart && addr < ioEnd) 
    {
      // reg is the offset inside the register window. The RAM check below also uses it.
      int reg = addr - ioStart;
      // Delegate autonomous units and units in complex
      if (reg == 0x05
        || (reg >= 0x07 && reg <= 0x1ff)
        ) 
      {
        // These offsets belong to the timer, which gets the unmasked data.
        if (
         (reg >= 0x14 && reg <= 0x17)
         || (reg >= 0x40 && reg <= 0x43)
         || reg == 0x47
         || (reg >= 0x80 && reg <= 0xa3)
          || (reg >=0xad && reg <= 0xaf)
          ) {
          timer.writePort(reg, data);
          return;
        }
        if (reg >= 0xc0 && reg <= 0xc7) 
        {
          usart.writeRegister(reg, data);
          return;
        }
        if (reg == 0x05 
          || reg == 0x07 
          || reg == 0x20 
          || reg == 0x21 
          || (reg >= 0x24 && reg <= 0x2e)
          ) {
          externalIo.writeRegister(reg, data);
          return;
        } else if ((reg >= 0x60 && reg <= 0x69) 
                 ||(reg >= 0x6f && reg <= 0x7f)
                 ) {
          atd.writeRegister(reg, data);
          return;
        }
              
        // Offsets that no peripheral claims are kept in ioRegisters, each with its own write mask.
        switch (reg) {
        case 0x08:
          // The stored value is data ANDed with register 9 and with the complement of (register 10
          // XOR 0x10). For example, data 0xff, register 9 = 0x0f and register 10 = 0x10 give 0x0f.
          ioRegisters[8] = data & ioRegisters[9] & ~(ioRegisters[10] ^ (1<<4));
          return;
        case 0x09:
          ioRegisters[9] = data & 0xff;
          return;
        case 0x0a:
          // The low two bits of register 10 are always stored as zero.
          ioRegisters[10] = data & 0xfc;
          return;
        // Writes to 0x0b and 0x13 are dropped, so 0x0b keeps the 0xb0 set by the constructor and
        // reset.
        case 0x0b:
        case 0x13:
          return;
        case 0x10:
	         // Only the first write is stored, with its low three bits cleared. Every write still
	         // calls updateRegions.
	         if (!reg16Written)
		          ioRegisters[16] = (data&0xf8);
          reg16Written = true;
	        super.updateRegions();
	        return;
        case 0x11:
	        if (!reg17Written)
	          ioRegisters[17] = (data&0xf8);
          reg17Written = true;
          super.updateRegions();
	        return;
        case 0x12:
	        // The first write keeps bits 0xf1. Later writes change only bit 0, keep the high
	        // nibble and clear bits 1 to 3. For example, stored 0x91 with data 0x00 becomes 0x90.
	        if (reg18Written) 
            ioRegisters[18]= (ioRegisters[18] & 0xf0) | (data & 0x01);
	        else
            ioRegisters[18]= (data & 0xf1);
	        reg18Written = true;
	        super.updateRegions();
	        return;
        case 0x0c:
        case 0x0d:
          ioRegisters[reg] = data & 0xff;
          return;
        case 0x1e:
          ioRegisters[reg] = data & 0xe0;
          return;
        case 0x1f:
          // Bits 6 and 7 are forced on and bit 0 off, so data 0xff stores 0xfe.
          ioRegisters[reg] = 0xc0 | (data & 0x3e);
          return;
        case 0x35:
          ioRegisters[reg] = data & 0xff;
          return;
        case 0x3c:
          ioRegisters[reg] = data & 0xff;
          return;
        case 0x3d:
          ioRegisters[reg] = data & 0x78;
          return;
        case 0x3e:
          ioRegisters[reg] = data & 0x3f;
          return;
        case 0x3f:
          ioRegisters[reg] = data & 0xff;
          return;
        case 0xf0:
          // The top five bits are forced on and bit 1 off. For example, data 0x00 stores 0xf8 and
          // data 0x07 stores 0xfd.
          ioRegisters[reg] = (data | 0xf8) & 0xfd;
          return;
        case 0xf1:
          // Register 0xf1 changes only while bit 0 of 0xf3 is clear, and bit 7 is then always set.
          if ((ioRegisters[0xf3] & 0x01) == 0) {
            ioRegisters[0xf1] = 0x80 | (data & 0xff);
          }
          return;
        case 0xf2: // Read only
          return;
        case 0xf3: // Programming Register
          // While bit 0 is set, a write may change only bit 0. Clearing it measures the cycles
          // since programming started.
          if ((ioRegisters[0xf3] & 0x01) != 0) {
            ioRegisters[0xf3] = (ioRegisters[0xf3] & 0xfe) 
              | (data & 0x01);

            // Here is where we check to see if the program has set the
            // programming bit for the minimum of ten milliseconds.  If not,
            // and if the error reporting mode has been set, then report an
            // error.  Cycles are counted at 8000 per millisecond.
            if ((data&0x01) == 0) {
              final long EPROM_DELAY = 80000L;
              // For example, if 60000 cycles have passed, the shortfall is (80000 - 60000) / 8000
              // = 2.5 ms.
              if (timer.getCycles()-programStartTime < EPROM_DELAY) {
                switch (errormode) {
                case 0:
                  break;

                case 1:
                  Emulator.output.println("Programming time too short by " 
                  + (EPROM_DELAY-(timer.getCycles()-programStartTime))/8000.0
                  + "ms");
                  break;

                case 2:
                case 3:
                  // Modes 2 and 3 throw after bit 0 has already been cleared above.
                  throw new MemoryException("Programming time too short by " 
                  + (EPROM_DELAY-(timer.getCycles()-programStartTime))/8000.0
                  + "ms");

                default:
                  throw new MemoryException("Unknown memory error reporting mode");
                }
              }
            }
          } else if ((data & 0x01) != 0  && (ioRegisters[0xf3]&0x02) != 0) {
              ioRegisters[0xf3] = (data&0xff);
              programStartTime = timer.getCycles();
              super.commitPending();
          } else
            ioRegisters[0xf3] = (data&0xfe);
          return;
        // Unmodelled offsets: modes 0 and 3 store silently, mode 1 prints and then stores, and
        // mode 2 throws without storing.
        default: // Fall through to write register
          switch (errormode) {
          case 0:
          case 3:
            break;

          case 1:
            Emulator.output.println("Write to port address " +
                                    Integer.toString(reg, 16) +
                                    " of " +
                                    Integer.toString(data & 0xff,16));
            break;

          case 2:
            throw new MemoryException("Invalid write to port "+
                                       Integer.toString(reg, 16));

          default:
            throw new MemoryException("Unknown memory error reporting mode");
          }
          ioRegisters[reg] = data & 0xff;
          return;
        }
      }
      
      // Check for ram 
      if (reg >= 0x0200 && reg < 0x0400) {
        if (reg >= 0x0280 && reg <= 0x02ff && (ioRegisters[0x3c]&0x08) != 0) {
          scratchB[reg-0x0280] = data & 0xff;
          if (aligned != 0) 
	  {
            // Register 0x3f holds two wait-state bits per region: bits 7-6 for scratchB, 5-4 for
            // scratchA, 3-2 for lookupTable and 1-0 for scratch. Because that register is masked
            // to 8 bits, the shift gives 0 to 3.
            timer.runCycles(ioRegisters[0x3f]>>6);
          }
          // The trace line lists the chip select, the cycle count, the hex offset, and the data in
          // decimal and hex. It is never printed in mode 3.
          if (errormode != 3 && chipSelectTrace)
            Emulator.output.println("CS3W,"+timer.getCycles()+","
                                    +Integer.toString(reg,16) +","
                                    +Integer.toString(data)+","
                                    +Integer.toString(data,16));
          return;
        } else if (reg >= 0x0380 && reg <= 0x03ff && (ioRegisters[0x3c] & 4) != 0) {
          scratchA[reg-0x0380] = data & 0xff;
          if (aligned != 0) 
	  {
            timer.runCycles((ioRegisters[0x3f]>>4) & 0x03);
          }
          if (errormode != 3  && chipSelectTrace)
            Emulator.output.println("CS2W,"+timer.getCycles()+","
                                   +Integer.toString(reg,16) +","
                                   +Integer.toString(data)+","
                                   +Integer.toString(data,16));
          return;
        } else if (reg >= 0x0300 && reg <= 0x03ff && (ioRegisters[0x3c] & 2) != 0) {
          lookupTable[reg-0x0300] = data & 0xff;
          if (aligned != 0) 
	  {
            timer.runCycles((ioRegisters[0x3f]>>2) & 0x03);
          }
          if (errormode != 3 && chipSelectTrace)
            Emulator.output.println("CS1W,"+timer.getCycles()+","
                                    +Integer.toString(reg,16) +","
                                    +Integer.toString(data)+","
                                    +Integer.toString(data,16));
          return;
        } else if ((ioRegisters[0x3c] & 1) != 0){
          scratch[reg-0x0200] = data & 0xff;
          if (aligned != 0) 
	  {
            timer.runCycles((ioRegisters[0x3f]) & 0x03);
          }
          if (errormode != 3 && chipSelectTrace)
            Emulator.output.println("CS0W,"+timer.getCycles()+","
                                   +Integer.toString(reg,16) +","
                                   +Integer.toString(data)+","
                                   +Integer.toString(data,16));
          return;
        } 
      } 
    }
      
    // Check for EEPROM
    if (addr >= extraRamStart && addr < extraRamEnd) 
    {
      // extraRam is tested before the eeprom window, and its writes cost no wait cycles.
      extraRam[addr-extraRamStart] = data & 0xff;
      return;
    } 
      
    // Check for auxilliary memory
    if (addr >= eepromStart && addr < eepromEnd) {
      // Mode 3 writes the eeprom array directly. Otherwise the write is only latched, as a pending
      // mask, while bits 0-1 of 0xf3 equal 0x02. Any other state falls through to the error
      // reporting at the end.
      if (errormode == 3) 
      {
        eeprom[addr-eepromStart] = data & 0xff;
        return;
      } 
      if ((ioRegisters[0xf3]&0x03) == 0x02) 
      {
        // An odd address that follows lastAddress and carries aligned 2 is the second byte of a
        // writeWord. For example, writeWord at window address 0x1000 sets lastAddress to 0x1000
        // and then pairs 0x1001. Any other write starts a new latch.
        if (addr == lastAddress+1 && (addr&1) != 0 && (aligned==2)) 
        {
          pendingPair = true;
          pendingMaskNext = data & 0xff;
        } 
        else 
        {
          lastAddress = addr;
          pendingMask = data & 0xff;
          pendingPair = false;
        }
        return;
      }
    } 
    else 
    {
      // Addresses up to 0x7fff are stored by their low 14 bits, so 0x5234 lands at index 0x1234.
      // The wait states come from bits 0-1 of register 0x3e.
      if (addr <= 0x7fff) 
      {
        if (aligned != 0) 
        {
          timer.runCycles((ioRegisters[0x3e]) & 0x03);
        }
        pagedMemory[addr&0x3fff] = data & 0xff;
        return;
      } 
      else if (addr >= 0x8000 && addr <= 0xffff 
               && errormode == 3)
      {
        // Special case to allow refreshing of ROM pages
        upperMemory[addr-0x8000] = data & 0xff;
        return;
      }
    }
      
    // Reached by any write that no branch above accepted: mode 0 ignores it, mode 1 prints it, and
    // modes 2 and 3 throw.
    switch (errormode) 
    {
    case 0:
      break;
      
    case 1:
      Emulator.output.println("Invalid write of location " +
                              Integer.toString(addr, 16));
      break;
      
    case 2:
    case 3:
      throw new MemoryException("Invalid write of location "+
                                 Integer.toString(addr, 16));
      
    default:
      throw new MemoryException("Unknown memory error reporting mode");
    }    
  }
  
  /**
   * Writes to 0x0b are dropped, so the base reset is followed by restoring this register here.
   */
  public final void reset() {
    super.reset();
    ioRegisters[0x0b] = 0xb0;
  }

  /**
   * Combines the bytes big-endian, so 0x12 and 0x34 give 0x1234. Both fetches pass aligned 1 and
   * each pays wait cycles.
   */
  final public int readWord(int addr) throws MemoryException 
  {
    return (fetchByte(addr, errorMode, 1) << 8)
      + fetchByte(addr + 1, errorMode, 1);
  }

  final public int fetchByte(int addr, 
	       int errormode,
	       int aligned) throws MemoryException 
  {
    // Check for register access
    if (addr >= ioStart && addr < ioEnd) 
    {
      int reg = addr - ioStart;

      // First see if this is a simulated register
      // Delegate autonomous units and units in complex
      if (reg == 0x05 
        || (reg >= 0x07 && reg <= 0x1f) 
        || (reg >= 0x20 && reg <= 0x1ff)
        )
      {
        if (
         (reg >= 0x14 && reg <= 0x17)
         || (reg >= 0x40 && reg <= 0x43)
         ||  reg == 0x47
         || (reg >= 0x80 && reg <= 0xa3)
         || (reg >=0xad && reg <= 0xaf)
          ) 
        {
          // Mode 4 uses the timer's peek variant. Other modes use readPort.
          return (errormode==4)
            ? timer.peekPort(reg)
            : timer.readPort(reg);
        }
        if (reg >= 0xc0 && reg <= 0xc7)
          return (errormode==4)
            ? usart.readRegister(reg)
            : usart.readRegisterLatched(reg);
        if (reg == 0x05 
          || reg == 0x07 
          || reg == 0x20 
          || reg == 0x21 
          || (reg >= 0x24 && reg <= 0x2e)
          )
          return externalIo.readRegister(reg);
        if ((reg >= 0x60 && reg <= 0x69) 
                 ||(reg >= 0x6f && reg <= 0x7f)
                 )
          return (errormode==4)
            ? atd.peekRegister(reg)
            : atd.readRegister(reg);

        switch (reg) 
        {
        case 0x08:
          // Bit 1 is added when the interrupt for vector 0xFFF2 is pending and bit 0 when the one
          // for 0xFFF4 is pending. They are added to the stored value, masked again with the
          // current registers 9 and 10.
          return ((device.getInterrupts().isPending(0xFFF2)==true) ? 2 : 0)
                 + ((device.getInterrupts().isPending(0xFFF4)==true) ? 1 : 0)
                 + (ioRegisters[0x08]&ioRegisters[0x09]&~(ioRegisters[0x0a]^(1<<4)));
        // These registers are returned exactly as their write masks stored them.
        case 0x0b:
        case 0x09:
        case 0x0a:
        case 0x0c:
        case 0x0d:
        case 0x10:
        case 0x11:
        case 0x12:
        case 0x13:
        case 0x1e:
        case 0x1f:
        case 0x35:
        case 0x3c:
        case 0x3d:
        case 0x3e:
        case 0x3f:
        case 0xf0:
        case 0xf1:
        case 0xf2:
        case 0xf3:
          return ioRegisters[reg];

        // Unmodelled offsets: mode 0 returns silently, mode 1 prints first, modes 2 and 4 throw,
        // and any other mode, including 3, throws the unknown-mode error.
        default:
          // Report this read if a print error reporting is selected
          switch (errormode) 
          {
          case 0:
            break;

          case 1:
            Emulator.output.println("Read from unsimulated register location " +
                                    Integer.toString(addr,16));
            break;

          case 2:
          case 4:
            throw new MemoryException("Read of unsimulated register location " +
                                       Integer.toString(addr,16));

          default:
            throw new MemoryException("Unknown memory error reporting mode");
          }
          return ioRegisters[addr-ioStart];
        }
      }

      // Is it RAM?
      if (reg >= 0x200 && reg < 0x400) {
        if (reg >= 0x280 && reg <= 0x02ff && (ioRegisters[0x3c] & 0x08) != 0) {
          if (aligned == 1) 
	  {
            timer.runCycles(ioRegisters[0x3f]>>6);
          }
          return scratchB[reg-0x280];
        } else if (reg >= 0x380 && reg <= 0x03ff && (ioRegisters[0x3c] & 4) != 0) {
          if (aligned == 1) 
	  {
            timer.runCycles((ioRegisters[0x3f]>>4)&0x03);
          }
          return scratchA[reg-0x0380];
        }else if (reg >= 0x300 && reg <= 0x03ff && (ioRegisters[0x3c] & 2) != 0) {
          if (aligned == 1) 
	  {
            timer.runCycles((ioRegisters[0x3f]>>2)&0x03);
          }
          return lookupTable[reg-0x0300];
        } else if (reg >= 0x200 && reg <= 0x03ff && (ioRegisters[0x3c] & 1) != 0) {
          if (aligned == 1) 
	  {
            timer.runCycles((ioRegisters[0x3f])&0x03);
          }
          return scratch[reg-0x0200];
        } 
      }
    }

    // Is it EEPROM
    if (addr >= extraRamStart && addr < extraRamEnd) 
    {
      return extraRam[addr-extraRamStart];
    }

    // Check for auxilliary memory
    if (addr >= eepromStart && addr < eepromEnd) {
      // A second-byte access at an even address steps one cycle. The eeprom array is readable only
      // while bit 1 of 0xf3 is clear. Otherwise the read falls through to the memory branches
      // below at the same address.
      if (aligned == 2 && (addr&1) != 1) 
      {
        timer.stepCycle();
      }
      if ((ioRegisters[0xf3]&0x02)==0) 
      {
        return eeprom[addr-eepromStart];
      }
    }
      
    // Must be NVM
    if (addr <= 0x7fff) 
    {
      if (aligned == 1) 
      {
        timer.runCycles((ioRegisters[0x3e])&0x03);
      }
      return pagedMemory[addr&0x3fff];
    } 
    else
    {
      if (aligned == 1) 
      {
        timer.runCycles((ioRegisters[0x3e]>>2)&0x03);
      }
      return upperMemory[addr-0x8000];
    }
  }
  
  /**
   * Sets 0x0b to its fixed value, as reset does, because writes never change it.
   */
  public MemoryBus() {
    super();
    ioRegisters[0x0b] = 0xb0;
  }
}
