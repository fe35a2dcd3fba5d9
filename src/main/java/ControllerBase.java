/**
 * Decodes byte reads and writes for the emulated address space on top of DataMemory. storeByte and
 * fetchByte send an address first to the I/O register window, then to chip-select blocks, extra
 * RAM, the eeprom region and finally pagedMemory or upperMemory. In the register window, timer,
 * usart, externalIo and atd ranges go to those objects, and other registers are masked into
 * ioRegisters. Both methods charge wait cycles to the timer from fields of registers 0x3e and 0x3f
 * according to cycleType. reportLevel chooses whether a bad access is ignored, printed or thrown
 * as MemoryException; level 3 also lets writes reach eeprom and upperMemory directly, and level 4
 * switches reads to peek accessors.
 */
public class ControllerBase extends DataMemory {
  /**
   * Indexed by addr & 0x3fff, so every address up to 0x7fff that no earlier region claims folds
   * onto it; for example 0x4005 and 0x0005 share one entry.
   */
  public int[] pagedMemory = new int[16384];
  /**
   * Covers 0x8000 to 0xffff through addr - 0x8000; writes land here only at reportLevel 3, while
   * fetchByte reads any address above 0x7fff not claimed earlier from here.
   */
  public int[] upperMemory = new int[32768];

  /**
   * Regions are tried in a fixed order and the first match returns. I/O offsets outside both the
   * register window and an enabled chip-select block fall through to the later region checks, and
   * an address no branch stores ends at the report switch at the bottom.
   */
  public void storeByte(int addr, int value, int reportLevel, int cycleType)
    throws MemoryException {

    if ((addr >= ioStart) && (addr < ioEnd)) {
      int regNo = (addr - ioStart);
      // Offsets 0 to 7, 0x20 and 0x21 are excluded from the register window, as is everything from
      // 0x200 up, which is only handled by the chip-select tests.
      if (((regNo >= 0x8) && (regNo <= 0x1f)) ||
        ((regNo >= 0x22) && (regNo <= 0x1ff))) {
        // Device ranges are tested before the register switch, so writes to them never touch
        // ioRegisters.
        if (((regNo >= 0x14) && (regNo <= 0x17)) ||
            ((regNo >= 0x40) && (regNo <= 0x43)) ||
            (regNo == 0x47) ||
            ((regNo >= 0x80) && (regNo <= 0xa3)) ||
            ((regNo >= 0xad) && (regNo <= 0xaf))) {
          timer.writePort(regNo,value);
          return;
        }
        else if ((regNo >= 0xc0) && (regNo <= 0xc7)) {  // USART
          usart.writeRegister(regNo,value);
          return;
        }
        else if ((regNo >= 0x24) && (regNo <= 0x2e)) {
          externalIo.writeRegister(regNo,value);
          return;
        }
        else if (((regNo >= 0x60) && (regNo <= 0x69)) ||
          ((regNo >= 0x6f) && (regNo <= 0x7f))) {    // ATD
          atd.writeRegister(regNo,value);
          return;
        }
        // Each case masks the value before storing it; for example, writing 0xff to 0xa stores
        // 0xfc.
        switch (regNo) {
          // Writes here are dropped; reads still return the stored value, which for 0xb is the
          // 0xf0 set in the constructor.
          case 0xb :
          case 0x13:
            return;
          // Only the first write stores a value, masked with 0xf8 (0x2f stores 0x28); the flag is
          // set and updateRegions still runs on every later write.
          case 0x10:
            // writable only once
            if (!reg16Written)
              ioRegisters[regNo] = (value & 0xf8);
            reg16Written = true;
            super.updateRegions();
            break;
          case 0x11:
            // writable only once
            if (!reg17Written)
              ioRegisters[regNo] = (value & 0xf8);
            reg17Written = true;
            super.updateRegions();
            break;
          // The first write keeps bits 0 and 4 to 7; later writes keep the upper nibble and
          // replace only bit 0, so a stored 0x11 followed by a write of 0x00 becomes 0x10.
          case 0x12 :
            // after the first write only bit 0 stays writable
            if (reg18Written)
              ioRegisters[regNo] = ((ioRegisters[regNo] & 0xf0) | (value & 0x1));
            else
              ioRegisters[regNo] = (value & 0xf1);
            reg18Written = true;
            super.updateRegions();
            break;
          // The value is ANDed with register 0x9 and with the inverse of (register 0xa XOR 0x10);
          // with 0x9 = 0xff and 0xa = 0, a write of 0xff stores 0xef.
          case 0x8:
            ioRegisters[regNo] = ( ((value & ioRegisters[regNo+1] ))
               & (~(ioRegisters[regNo+2] ^ 0x10)) );
            break;
          case 0x9:
            ioRegisters[regNo] = (value & 0xff);
            break;
          case 0xa:
            ioRegisters[regNo] = (value & 0xfc);
            break;
          case 0xc:
          case 0xd:
            ioRegisters[regNo] = (value & 0xff);
            break;
          case 0x1e:
            ioRegisters[regNo] = (value & 0xe0);
            break;
          // Bits 1 to 5 come from the value and bits 6 and 7 are forced on, so writing 0 stores
          // 0xc0.
          case 0x1f:
            ioRegisters[regNo] = ((value & 0x3e) | 0xc0);
            break;
          case 0x35:
            ioRegisters[regNo] = (value & 0xff);
            break;
          case 0x3c:
            ioRegisters[regNo] = (value & 0xff);
            break;
          case 0x3d:
            ioRegisters[regNo] = (value & 0x78);
            break;
          case 0x3e:
            ioRegisters[regNo] = (value & 0x3f);
            break;
          case 0x3f:
            ioRegisters[regNo] = (value & 0xff);
            break;
          // Bits 3 to 7 are forced on and bit 1 off: writing 0 stores 0xf8, and writing 0xff
          // stores 0xfd.
          case 0xf0:
           ioRegisters[regNo] = ((value | 0xf8) & 0xfd);
           break;
          case 0xf1:
           // Register 0xf1 changes only while bit 0 of 0xf3 is clear, and bit 7 is always set in
           // what it stores.
           if ((ioRegisters[0xf3] & 0x01) == 0)
             ioRegisters[0xf1] = ((value & 0xff) | 0x80);
           break;
          case 0xf2:
            return;
          case 0xf3:
            // While bit 0 is already set, only bit 0 can change, and the timing check below runs.
            if ((ioRegisters[0xf3] & 0x01) != 0)
              ioRegisters[regNo] = ((ioRegisters[regNo] & 0xfe) | (value & 0x01));
            else {
              // Bit 0 sticks only if bit 1 was already stored, so programming needs two writes,
              // such as 0x02 then 0x03; a single 0x03 stores 0x02. A successful start records the
              // cycle count and calls commitPending.
              if (((value & 0x01) != 0) && ((ioRegisters[0xf3] & 0x02) != 0)) {
                ioRegisters[regNo] = (value & 0xff);
                programStartTime = timer.getCycles(); // record time programming started
                super.commitPending();
              }
              else {
                ioRegisters[regNo] = (value & 0xfe);
              }
              break;
            }
            //if still running, check clock
            if (((value & 0x01) == 0) && (timer.getCycles() - programStartTime < 10000 * 8)) {
              switch (reportLevel) {
                  case 0:
                    break;
                  case 1:
                    Emulator.output.println("Programming time too short by "+((10000*8.0)-(timer.getCycles() - programStartTime))/8000.0+"ms");
                    break;
                  case 2:
                  case 3:
                    throw new MemoryException("Programming time too short by "+((10000*8.0)-(timer.getCycles() - programStartTime))/8000.0+"ms");
                  default:
                    throw new MemoryException("Unknown memory error reporting mode");
                }
            }
           break;
          // Levels 0 and 3 store silently, level 1 prints and stores, and level 2 throws before
          // anything is stored.
          default:
            switch (reportLevel) {
              case 0:
              case 3:
                break;
              case 1:
                Emulator.output.println("Write to port address "+Integer.toString(regNo,16)+" of "+Integer.toString(value & 0xff,16));
                break;
              case 2:
                throw new MemoryException("Invalid write to port "+Integer.toString(regNo,16));
              default:
                throw new MemoryException("Unknown memory error reporting mode");
            }
            ioRegisters[regNo] = (value & 0xff);
        }
        // Every write in the register window ends here, so these offsets never reach the memory
        // regions below.
        return;
      }
         // Chip-select blocks inside the I/O range
      if ((regNo >= 0x200) && (regNo < 0x400)) {
         if ((regNo >= 0x280) && (regNo <= 0x2ff) && ((ioRegisters[0x3c] & 0x08) != 0)) {   // CS3
            scratchB[regNo - 0x280] = (value & 0xff);
            if (cycleType == 1)
              timer.runCycles(ioRegisters[0x3f] >> 6);
            else if ((cycleType == 2) && ((regNo & 0x1) != 1))
              timer.runCycles(1+ (ioRegisters[0x3f] >> 6));
            // reportLevel 3 suppresses trace lines; each line holds the block tag, cycle count,
            // hex offset, and the value in decimal and hex.
            if (reportLevel != 3) {
               if (chipSelectTrace)
                 Emulator.output.println("CS3W,"+timer.getCycles()+","+Integer.toString(regNo,16)+","+Integer.toString(value)+","+Integer.toString(value,16));
            }
            return;
         }
         if ((regNo >= 0x380) && (regNo <= 0x3ff) && ((ioRegisters[0x3c] & 0x04) != 0)) {   // CS2
            scratchA[regNo - 0x380] = (value & 0xff);
            if (cycleType == 1)
              timer.runCycles((ioRegisters[0x3f] >> 4) & 0x3);
            else if ((cycleType == 2) && ((regNo & 0x1) != 1))
              timer.runCycles(1+ ((ioRegisters[0x3f] >> 4) & 0x3));
            if (reportLevel != 3)
               if (chipSelectTrace)
                 Emulator.output.println("CS2W,"+timer.getCycles()+","+Integer.toString(regNo,16)+","+Integer.toString(value)+","+Integer.toString(value,16));
            return;
         }
         if ((regNo >= 0x300) && (regNo <= 0x3ff) && ((ioRegisters[0x3c] & 0x02) != 0)) {   // CS1
            lookupTable[regNo - 0x300] = (value & 0xff);
            if (cycleType == 1)
              timer.runCycles((ioRegisters[0x3f] >> 2) & 0x3);
            else if ((cycleType == 2) && ((regNo & 0x1) != 1))
              timer.runCycles(1+ ((ioRegisters[0x3f] >> 2) & 0x3));
            if (reportLevel != 3)  {
               if (chipSelectTrace)
                 Emulator.output.println("CS1W,"+timer.getCycles()+","+Integer.toString(regNo,16)+","+Integer.toString(value)+","+Integer.toString(value,16));
            }
            return;
         }
         if ((regNo >= 0x200) && (regNo <= 0x3ff) && ((ioRegisters[0x3c] & 0x01) != 0)) {   // CS0
            scratch[regNo - 0x200] = (value & 0xff);
            if (cycleType == 1)
               timer.runCycles((ioRegisters[0x3f] & 0x3));
            else if ((cycleType == 2) && ((regNo & 0x1) != 1))
               timer.runCycles(1+ (ioRegisters[0x3f] & 0x3));
            if (reportLevel != 3) {
              if (chipSelectTrace)
                 Emulator.output.println("CS0W,"+timer.getCycles()+","+Integer.toString(regNo,16)+","+Integer.toString(value)+","+Integer.toString(value,16));
            }
            return;
         }
      }
    }
         // EXTRA RAM
    if ((addr >= extraRamStart) && (addr < extraRamEnd)) {
      extraRam[addr - extraRamStart] = (value & 0xff);
      return;
    }
         // SRAM
    else if ((addr >= eepromStart) && (addr <eepromEnd)) {
          // reportLevel 3 writes eeprom directly, bypassing the programming-mode check.
          if (reportLevel == 3) {
            eeprom[addr - eepromStart] = (value & 0xff);
            return;
          }
          // writes are only latched while the mode bits of register 0xf3 equal 2
          if ((ioRegisters[0xf3] & 0x3) == 0x2) {
            if ((addr == (lastAddress + 1)) && ((addr & 0x01) != 0) && (cycleType == 2)) {
              pendingMaskNext = value&0xff;
              pendingPair = true;
            }
            else {
              lastAddress = addr;
              pendingMask = value & 0xff;
              pendingPair = false;
            }
            return;
          }
    }
    else if (addr <= 0x7fff) {
      // Wait states for this range come from bits 0 and 1 of register 0x3e.
      if (cycleType == 1)
        timer.runCycles((ioRegisters[0x3e] & 0x03));
      else if ((cycleType==2) && ((addr & 0x1) != 1))
        timer.runCycles(1+ (ioRegisters[0x3e] & 0x03));
      pagedMemory[addr & 0x3fff] = value & 0xff;
      return;
    }
    else if (((addr >= 0x8000) && (addr <= 0xffff)) && (reportLevel == 3)) {
      upperMemory[addr - 0x8000]=value & 0xff;
      return;
    }
    // Unlike the unsimulated-register case, level 3 throws here.
    switch (reportLevel) {
       case 0:
         break;
       case 1:
         Emulator.output.println("Invalid write of location "+Integer.toString(addr,16));
         break;
       case 2:
       case 3:
         throw new MemoryException("Invalid write of location "+Integer.toString(addr,16));
       default:
         throw new MemoryException("Unknown memory error reporting mode");
    }
  }

    /**
     * Re-seeds the registers that storeByte restricts and recomputes regions; unlike the
     * constructor, it does not set 0xb.
     */
    @Override
    public void reset() {
      super.reset();
      ioRegisters[0xa] = 0;
      ioRegisters[0x10] = 0x08;
      ioRegisters[0x11] = 0x0;
      ioRegisters[0x12] = 0x11;
      super.updateRegions();
    }

  /**
   * Mirrors storeByte's region order, but the eeprom region may fall through to the paged or upper
   * arrays.
   */
  public int fetchByte(int addr, int reportLevel, int cycleType)
    throws MemoryException {

         // Memory Mapped IO Registers
    if ((addr >= ioStart) && (addr < ioEnd)) {
      int regNo = (addr - ioStart);
      if (((regNo >= 0x8) && (regNo <= 0x1f)) ||
        ((regNo >= 0x22) && (regNo <= 0x1ff))) {
        if (((regNo >= 0x14) && (regNo <= 0x17)) ||
            ((regNo >= 0x40) && (regNo <= 0x43)) ||
            (regNo == 0x47) ||
            ((regNo >= 0x80) && (regNo <= 0xa3)) ||
            ((regNo >= 0xad) && (regNo <= 0xaf))) {
          // Level 4 calls peekPort, and every other level calls readPort.
          if ((reportLevel == 4))
            return(timer.peekPort(regNo));
          else
            return(timer.readPort(regNo));
        }
        else if ((regNo >= 0xc0) && (regNo <= 0xc7)) {  // USART
          // Level 4 calls readRegister, and other levels call readRegisterLatched.
          if ((reportLevel == 4))
            return(usart.readRegister(regNo));
          else
            return(usart.readRegisterLatched(regNo));
        }
        else if (((regNo >= 0x60) && (regNo <= 0x69)) ||
          ((regNo >= 0x6f) && (regNo <= 0x7f))) {  // ATD
          if ((reportLevel == 4))
            return(atd.peekRegister(regNo));
          else
            return(atd.readRegister(regNo));
        }
        else if ((regNo >= 0x24) && (regNo <= 0x2e)) {  // External IO Device
          return(externalIo.readRegister(regNo));
        }
        switch (regNo) {
           // Pending interrupts at 65522 and 65524 add 2 and 1 to the stored value, masked as on
           // write; with both pending and a stored 0, the read returns 3.
           case 0x8 :
             // bits 1 and 0 reflect the state of two keys
             return(((device.getInterrupts().isPending(65522)) ? 2 : 0) +
               ((device.getInterrupts().isPending(65524)) ? 1 : 0) +
               (ioRegisters[regNo] & ioRegisters[regNo+1] & (~(ioRegisters[regNo+2] ^ 0x10))));
           case 0x9 :
           case 0xa :
           case 0xb :
           case 0xc :
           case 0xd :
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
             return(ioRegisters[regNo]);
           // Level 0 returns silently, level 1 prints, and levels 2 and 4 throw; level 3 reaches
           // the default case and throws the unknown-mode error.
           default:
              switch (reportLevel) {
                 case 0:
                   break;
                 case 1:
                   Emulator.output.println("Read from unsimulated register location "+Integer.toString(addr,16));
                   break;
                 case 2:
                 case 4:
                   throw new MemoryException("Read of unsimulated register location "+Integer.toString(addr,16));
                 default:
                   throw new MemoryException("Unknown memory error reporting mode");
              }
              return(ioRegisters[regNo]);
         }
      }
         // Chip-select blocks inside the I/O range
      if ((regNo >= 0x200) && (regNo < 0x400)) {
         if ((regNo >= 0x280) && (regNo <= 0x2ff) && ((ioRegisters[0x3c] & 0x08) != 0)) {   // CS3
            if (cycleType == 1)
              timer.runCycles(ioRegisters[0x3f] >> 6);
            else if ((cycleType == 2) && ((regNo & 0x1) != 1))
              timer.runCycles(1+ (ioRegisters[0x3f] >> 6));
            return(scratchB[regNo - 0x280]);
         }
         if ((regNo >= 0x380) && (regNo <= 0x3ff) && ((ioRegisters[0x3c] & 0x04) != 0)) {   // CS2
            if (cycleType == 1)
              timer.runCycles((ioRegisters[0x3f] >> 4) & 0x3);
            else if ((cycleType == 2) && ((regNo & 0x1) != 1))
              timer.runCycles(1+ ((ioRegisters[0x3f] >> 4) & 0x3));
            return(scratchA[regNo - 0x380]);
         }
         if ((regNo >= 0x300) && (regNo <= 0x3ff) && ((ioRegisters[0x3c] & 0x02) != 0)) {   // CS1
            if (cycleType == 1)
              timer.runCycles((ioRegisters[0x3f] >> 2) & 0x3);
            else if ((cycleType == 2) && ((regNo & 0x1) != 1))
              timer.runCycles(1+ ((ioRegisters[0x3f] >> 2) & 0x3));
            return(lookupTable[regNo - 0x300]);
         }
         if ((regNo >= 0x200) && (regNo <= 0x3ff) && ((ioRegisters[0x3c] & 0x01) != 0)) {   // CS0
            if (cycleType == 1)
               timer.runCycles((ioRegisters[0x3f] & 0x3));
            else if ((cycleType == 2) && ((regNo & 0x1) != 1))
               timer.runCycles(1+ (ioRegisters[0x3f] & 0x3));
            return(scratch[regNo - 0x200]);
         }
      }
    }    // END IO
         // Extra RAM
    if ((addr >= extraRamStart) && (addr < extraRamEnd)) {
      return(extraRam[addr - extraRamStart]);
    }
         // SRAM
    else if ((addr >= eepromStart) && (addr <eepromEnd)) {
      // cycleType 2 at an even address steps one timer cycle, and eeprom is returned only while
      // bit 1 of 0xf3 is clear.
      if ((cycleType == 2) && ((addr & 0x1) != 1)) {
        timer.stepCycle();
      }
      if ((ioRegisters[0xf3] & 0x2) == 0) {
        return eeprom[addr - eepromStart];
      }
    } 
    // This is a plain if, so eeprom reads with bit 1 set and unclaimed I/O offsets fall through to
    // here.
    if (addr <= 0x7fff) {
      if (cycleType == 1)
        timer.runCycles(ioRegisters[0x3e] & 0x3);
      else if ((cycleType == 2) && ((addr & 0x1) != 1))
        timer.runCycles(1+ (ioRegisters[0x3e] & 0x3));
      return pagedMemory[addr & 0x3fff];
    }
    else {
      // Upper reads take their wait states from bits 2 and 3 of register 0x3e.
      if (cycleType == 1)
        timer.runCycles((ioRegisters[0x3e] >> 2) & 0x03);
      else if ((cycleType == 2) && ((addr & 0x1) != 1))
        timer.runCycles(1+ ((ioRegisters[0x3e] >> 2) & 0x03));
      return upperMemory[addr - 0x8000];
    }
  }

  
  /**
   * Seeds the restricted registers before updateRegions; 0xb gets 0xf0, which storeByte never
   * overwrites.
   */
  public ControllerBase() {
    super();
    ioRegisters[0xa] = 0;
    ioRegisters[0xb] = 0xf0;
    ioRegisters[0x10] = 0x08;
    ioRegisters[0x11] = 0x0;
    ioRegisters[0x12] = 0x11;
    super.updateRegions();    
  }
}
