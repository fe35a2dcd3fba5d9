/**
 * Routes byte loads and stores by address. An I/O window is split among the timer, usart,
 * externalIo and atd handlers, a set of masked registers in ioRegisters, and four chip-select
 * windows, each switched on by a bit of register 0x3c. Accesses outside those go to extraRam, then
 * to an eeprom array with a latched programming sequence, and finally to the flat memory array.
 * Wait states are charged to timer from fields of registers 0x3f and 0x3e, so the order of the
 * region checks decides both where a byte lands and how many cycles it costs. errorMode chooses
 * silent, printed or thrown reporting; mode 4 makes device reads use peek calls.
 */
public class MemoryController extends DataMemory {
    /**
     * Indexed directly by the full address, so any address that reaches the final fallthrough must
     * lie in 0..0xffff or the array access throws.
     */
    public int[] memory = new int[0x10000];
   
    /**
     * Stores the low byte of data. size is 1 for a byte access or 2 for a word access; for a word,
     * only the even address is charged, with one extra cycle, so the odd second byte costs
     * nothing. errorMode 0 ignores invalid writes, 1 prints them and 2 throws. Mode 3 silences
     * unknown-port reports and trace output and writes eeprom directly.
     */
    public final void storeByte(int fullAddress, int data, int errorMode, int size) throws MemoryException {
        if (fullAddress >= ioStart && fullAddress < ioEnd) {
            int address = fullAddress - ioStart;
            // Only 0x8..0x1f and 0x22..0x1ff are register addresses. Other I/O offsets such as
            // 0..7, 0x20, 0x21 or 0x200 and up go to the chip-select checks or the later regions.
            if (address>=8 && address<=0x1f || address>=0x22 && address<=0x1ff) {
                // Peripheral ranges are tested before the register switch, so their addresses
                // never reach ioRegisters.
                if (address>=0x14 && address<=0x17 || address>=0x40 && address<=0x43
                        || address==0x47 || address>=0x80 && address<=0xa3
                        || address>=0xad && address<=0xaf) {
                    timer.writePort(address, data);
                    return;
                }
                if (address>=0xc0 && address<=0xc7) {
                    usart.writeRegister(address, data);
                    return;
                }
                if (address>=0x24 && address<=0x2e) {
                    externalIo.writeRegister(address, data);
                    return;
                }
                if (address>=0x60 && address<=0x69 || address>=0x6f && address<=0x7f) {
                    atd.writeRegister(address, data);
                    return;
                }
                switch (address) {
                // Writes to 0xb and 0x13 are discarded, so reads keep returning the values set in
                // the constructor or reset.
                case 0xb: case 0x13:
                    return;
                // Only a write made while reg16Written is false is stored, with the low three bits
                // cleared; later writes are ignored. updateRegions still runs each time, so region
                // bounds are recomputed from the current values.
                case 0x10:
                    if (reg16Written==false)
                        ioRegisters[address] = data & 0xf8;
                    reg16Written = true;
                    super.updateRegions();
                    return;
                case 0x11:
                    if (reg17Written==false)
                        ioRegisters[0x11] = data & 0xf8;
                    reg17Written = true;
                    super.updateRegions();
                    return;
                // After the first write, only bit 0 can change. For example, a stored 0x11 with
                // data 0x00 becomes 0x10.
                case 0x12:
                    if (reg18Written==false)
                        ioRegisters[0x12] = data & 0xf1;
                    else
                        ioRegisters[0x12] = ioRegisters[0x12]&0xf0 | data&1;
                    reg18Written = true;
                    super.updateRegions();
                    return;
                // Data is masked by register 9 and by register 0xa with bit 4 inverted. With 0xa
                // at 0 and 9 at 0xff, data 0x3f stores 0x2f because bit 4 is cleared.
                case 0x8:
                    ioRegisters[address] = data & ioRegisters[9] &
                            ~(ioRegisters[0xa]^0x10);
                    return;
                case 0x9:
                    ioRegisters[address] = data & 0xff;
                    return;
                case 0xa:
                    ioRegisters[address] = data & 0xfc;
                    return;
                case 0xc: case 0xd:
                    ioRegisters[address] = data & 0xff;
                    return;
                case 0x1e:
                    ioRegisters[address] = data & 0xe0;
                    return;
                case 0x1f:
                    // Bits 1 to 5 come from data, bit 0 is cleared and bits 6 and 7 are forced on,
                    // so data 0x01 stores 0xc0.
                    ioRegisters[address] = (data&0x3e) | 0xc0;
                    return;
                case 0x35:
                    ioRegisters[address] = data & 0xff;
                    return;
                case 0x3c:
                    ioRegisters[address] = data & 0xff;
                    return;
                case 0x3d:
                    ioRegisters[address] = data & 0x78;
                    return;
                case 0x3e:
                    ioRegisters[address] = data & 0x3f;
                    return;
                case 0x3f:
                    ioRegisters[address] = data & 0xff;
                    return;
                case 0xf0:
                    // Bits 3 to 7 are forced on and bit 1 off, so data 0 stores 0xf8 and data 0xff
                    // stores 0xfd.
                    ioRegisters[address] = (data | 0xf8) & 0xfd;
                    return;
                case 0xf1:
                    // 0xf1 changes only while bit 0 of 0xf3 is clear, and bit 7 always reads back
                    // set.
                    if ((ioRegisters[0xf3]&1)==0) {
                        ioRegisters[0xf1] = (data&0xff) | 0x80;
                    }
                    return;
                case 0xf2:
                    return;
                // 0xf3 drives eeprom programming. With bit 1 set and bit 0 clear, eeprom writes
                // are latched. Setting bit 0 while armed records the start time and calls
                // commitPending, and clearing bit 0 ends the cycle.
                case 0xf3:
                    // While bit 0 is set, only bit 0 can change. Clearing it before 80000 cycles
                    // have passed is reported; for example, 60000 elapsed cycles gives
                    // (80000-60000)/8000.0 = 2.5 ms short.
                    if ((ioRegisters[0xf3] & 1) != 0) {
                        ioRegisters[0xf3] = ioRegisters[0xf3]&0xfe |
                                data&1;
                        if ((data&1)==0 &&
                                timer.getCycles()-programStartTime < 80000) {
                            switch (errorMode) {
                            case 0:
                                break;
                            case 1:
                                Emulator.output.println(
                                        "Programming time too short by " +
                                        ((80000-(timer.getCycles()-
                                                programStartTime)) / 8000.0) + "ms");
                                break;
                            case 2:
                            case 3:
                                throw new MemoryException(
                                        "Programming time too short by " +
                                        ((80000-(timer.getCycles()-
                                                programStartTime)) / 8000.0) + "ms");
                            default:
                                throw new MemoryException("Unknown memory error reporting mode");
                            }
                        }
                    } else if ((data&1) != 0 && (ioRegisters[0xf3]&2) != 0) {
                        ioRegisters[0xf3] = data & 0xff;
                        // The start time is taken here so that the check made when bit 0 is
                        // cleared measures from this write.
                        programStartTime = timer.getCycles();
                        super.commitPending();
                            
                    } else {
                        ioRegisters[0xf3] = data & 0xfe;
                    }
                    return;
                default:
                    // After the report, unlisted register addresses are still stored, unless mode
                    // 2 or an unknown mode throws first.
                    switch (errorMode) {
                    case 0:
                    case 3:
                        break;
                    case 1:
                        Emulator.output.println("Write to port address " + 
                                Integer.toString(address, 16) + " of " +
                                Integer.toString((data & 0xff), 16));
                        break;
                    case 2:
                        throw new MemoryException("Invalid write to port " +
                                Integer.toString(address, 16));
                    default:
                        throw new MemoryException("Unknown memory error reporting mode");
                    }
                    
                    ioRegisters[address] = (data & 0xff);
                    return;
                } 
            }
            // The windows overlap and are tested in a fixed order: 0x280..0x2ff, 0x380..0x3ff,
            // 0x300..0x3ff, then 0x200..0x3ff. Each is used only if its enable bit in 0x3c (bit 3,
            // 2, 1 or 0) is set. For example, 0x390 with 0x3c = 0x6 goes to scratchA, not
            // lookupTable. An address with no enabled window falls through to the later regions.
            if (address>=0x200 && address<0x400) {
                if (address>=0x280 && address<=0x2ff &&
                        (ioRegisters[0x3c]&0x8)!=0) {
                    scratchB[address-0x280] = data & 0xff;
                    if (size==1) {
                        // Wait states are two-bit fields of 0x3f: bits 7-6 for this window, then
                        // 5-4, 3-2 and 1-0 for the others. With 0x3f = 0xd2, a byte write here
                        // costs 3 cycles and a word write at an even address costs 4.
                        timer.runCycles(ioRegisters[0x3f]>>6);
                    } else if (size==2 && (address&1)!=1) {
                        timer.runCycles(1 + (ioRegisters[0x3f]>>6));
                    }
                    // The trace gives the window tag, the cycle count after the wait states, the
                    // address in hex, and data in decimal and hex; mode 3 turns it off.
                    if (errorMode!=3 && chipSelectTrace) {
                        Emulator.output.println("CS3W," + timer.getCycles() +
                                "," + Integer.toString(address, 16) + "," +
                                Integer.toString(data) + "," +
                                Integer.toString(data, 16));
                    }
                    return;
                }
                if (address>=0x380 && address<=0x3ff &&
                        (ioRegisters[0x3c]&0x4)!=0) {
                    scratchA[address-0x380] = data & 0xff;
                    if (size==1) {
                        timer.runCycles((ioRegisters[0x3f]>>4)&3);
                    } else if (size==2 && (address&1)!=1) {
                        timer.runCycles(1 + ((ioRegisters[0x3f]>>4)&3));
                    }
                    if (errorMode!=3 && chipSelectTrace) {
                        Emulator.output.println("CS2W," + timer.getCycles() +
                                "," + Integer.toString(address, 16) + "," +
                                Integer.toString(data) + "," +
                                Integer.toString(data, 16));
                    }
                    return;
                }
                if (address>=0x300 && address<=0x3ff &&
                        (ioRegisters[0x3c]&0x2)!=0) {
                    lookupTable[address-0x300] = data & 0xff;
                    if (size==1) {
                        timer.runCycles((ioRegisters[0x3f]>>2)&3);
                    } else if (size==2 && (address&1)!=1) {
                        timer.runCycles(1 + ((ioRegisters[0x3f]>>2)&3));
                    }
                    if (errorMode!=3 && chipSelectTrace) {
                        Emulator.output.println("CS1W," + timer.getCycles() +
                                "," + Integer.toString(address, 16) + "," +
                                Integer.toString(data) + "," +
                                Integer.toString(data, 16));
                    }
                    return;
                }
                if (address>=0x200 && address<=0x3ff &&
                        (ioRegisters[0x3c]&0x1)!=0) {
                    scratch[address-0x200] = data & 0xff;
                    if (size==1) {
                        timer.runCycles(ioRegisters[0x3f] & 3);
                    } else if (size==2 && (address&1)!=1) {
                        timer.runCycles(1 + (ioRegisters[0x3f] & 3));
                    }
                    if (errorMode!=3 && chipSelectTrace) {
                        Emulator.output.println("CS0W," + timer.getCycles() +
                                "," + Integer.toString(address, 16) + "," +
                                Integer.toString(data) + "," +
                                Integer.toString(data, 16));
                    }
                    return;
                }
            }
        }
        // extraRam writes return before any wait states are charged.
        if (fullAddress >= extraRamStart && fullAddress < extraRamEnd) {
            extraRam[fullAddress-extraRamStart] = (data & 0xff);
            return;
        }
        if (fullAddress >= eepromStart && fullAddress < eepromEnd) {
            // Mode 3 writes the array directly, whatever the programming state.
            if (errorMode==3) {
                eeprom[fullAddress-eepromStart] = (data & 0xff);
                return;
            }
            // While programming is armed, writes are latched instead of stored
            if ((ioRegisters[0xf3] & 3)==2) {
                // The odd byte of a word write straight after the latched even address becomes the
                // second half of a pair. Any other write restarts the latch and replaces the
                // earlier pending byte: a word at even address A latches A, then A+1 sets
                // pendingPair.
                if (fullAddress==lastAddress+1 && (fullAddress&1)!=0 && size==2) {
                    pendingPair = true;
                    pendingMaskNext = data & 0xff;
                } else {
                    lastAddress = fullAddress;
                    pendingMask = data & 0xff;
                    pendingPair = false;
                }
                return;
            }
            // Outside the armed state, eeprom stores are rejected in every mode except 3.
            switch (errorMode) {
            case 0:
                return;
            case 1:
                Emulator.output.println("Invalid write of location " +
                        Integer.toString(fullAddress, 16));
                return;
            case 2:
            case 3:
                throw new MemoryException("Invalid write of location " +
                        Integer.toString(fullAddress, 16));
            default:
                throw new MemoryException("Unknown memory error reporting mode");
            }
        }
        // Only plain memory stores reach this point, and they are charged wait states from bits
        // 1-0 of 0x3e.
        if (size==1) {
            timer.runCycles(ioRegisters[0x3e] & 3);
        } else if (size==2 && (fullAddress&1)!=1) {
            timer.runCycles(1 + (ioRegisters[0x3e] & 3));
        }
        memory[fullAddress] = data & 0xff;
    }
    
    /**
     * Restores the registers that define the regions and recomputes them. 0xb is not set here,
     * only in the constructor, and the reg16Written, reg17Written and reg18Written flags are not
     * touched here.
     */
    public final void reset() {
        super.reset();
        ioRegisters[0xa] = 0;
        ioRegisters[0x10] = 8;
        ioRegisters[0x11] = 0;
        ioRegisters[0x12] = 0x11;
        super.updateRegions();
    }
    
    /**
     * Returns the byte at fullAddress using the same region order and wait-state charges as
     * storeByte. errorMode 4 reads device state through peek calls and throws on unsimulated
     * registers; modes 0 to 2 report as for stores.
     */
    public final int fetchByte(int fullAddress, int errorMode, int size) throws MemoryException {
        if (fullAddress >= ioStart && fullAddress < ioEnd) {
            int address = fullAddress - ioStart;
            if (address>=8 && address<=0x1f || address>=0x22 && address<=0x1ff) {
                if (address>=0x14 && address<=0x17 || address>=0x40 && address<=0x43
                        || address==0x47 || address>=0x80 && address<=0xa3
                        || address>=0xad && address<=0xaf) {
                    return errorMode==4 ?
                        timer.peekPort(address) : timer.readPort(address);
                }
                if (address>=0xc0 && address<=0xc7) {
                    return errorMode==4 ? 
                        usart.readRegister(address) : usart.readRegisterLatched(address);
                }
                if (address>=0x60 && address<=0x69 || address>=0x6f && address<=0x7f) {
                        return errorMode==4 ?
                        atd.peekRegister(address) : atd.readRegister(address);
                }
                if (address>=0x24 && address<=0x2e) {
                    return externalIo.readRegister(address);
                }
                // Bits 1 and 0 report pending interrupts at 0xfff2 and 0xfff4. They are added to
                // the stored value, masked as on write; with only 0xfff2 pending and no stored
                // bits, the read gives 2.
                if (address==0x8) {
                    return (device.getInterrupts().isPending(0xfff2)?2:0) + 
                        (device.getInterrupts().isPending(0xfff4)?1:0) +
                        (ioRegisters[0x8] & ioRegisters[0x9] &
                        ~(ioRegisters[0xa]^0x10));
                }
                switch (address) {
                case 0x9: case 0xa: case 0xb: case 0xc:
                case 0xd: case 0x10: case 0x11: case 0x12:
                case 0x13: case 0x1e: case 0x1f: case 0x35:
                case 0x3c: case 0x3d: case 0x3e: case 0x3f:
                case 0xf0: case 0xf1: case 0xf2: case 0xf3:
                    return ioRegisters[address];
                default:
                    // Unlisted registers read back whatever was last stored, after any report.
                    switch (errorMode) {
                    case 0:
    
                            break;
                    case 1:
                            Emulator.output.println( "Read from unsimulated register location " +
                                    Integer.toString(fullAddress, 16) );
    
                            break;
                    case 2:
                    case 4:
                            throw new MemoryException("Read of unsimulated register location " +
                                    Integer.toString(fullAddress, 16));
                    default:
                            throw new MemoryException(
                                    "Unknown memory error reporting mode");
                    }
                    return ioRegisters[address];
                    
                } 
            }
            // Same window order and wait-state fields as in storeByte, so a read and a write at
            // one address always hit the same array.
            if (address>=0x200 && address<0x400) {
                if (address>=0x280 && address<=0x2ff &&
                        (ioRegisters[0x3c]&0x8)!=0) {
                    if (size==1) {
                        timer.runCycles(ioRegisters[0x3f]>>6);
                    } else if (size==2 && (address&1)!=1) {
                        timer.runCycles(1 + (ioRegisters[0x3f]>>6));
                    }
    
                    return scratchB[address-0x280];
                }
                if (address>=0x380 && address<=0x3ff &&
                        (ioRegisters[0x3c]&0x4)!=0) {
                    if (size==1) {
                        timer.runCycles((ioRegisters[0x3f]>>4)&3);
                    } else if (size==2 && (address&1)!=1) {
                        timer.runCycles(1 + ((ioRegisters[0x3f]>>4)&3));
                    }
                    return scratchA[address-0x380];
                }
                if (address>=0x300 && address<=0x3ff &&
                        (ioRegisters[0x3c]&0x2)!=0) {
                    if (size==1) {
                        timer.runCycles((ioRegisters[0x3f]>>2)&3);
                    } else if (size==2 && (address&1)!=1) {
                        timer.runCycles(1 + ((ioRegisters[0x3f]>>2)&3));
                    }
                    return lookupTable[address-0x300];
                }
                if (address>=0x200 && address<=0x3ff &&
                        (ioRegisters[0x3c]&0x1)!=0) {
                    if (size==1) {
                        timer.runCycles(ioRegisters[0x3f]&3);
                    } else if (size==2 && (address&1)!=1) {
                        timer.runCycles(1 + (ioRegisters[0x3f]&3));
                    }
                    return scratch[address-0x200];
                }
            }
        }
        // extraRam reads charge no cycles.
        if (fullAddress >= extraRamStart && fullAddress < extraRamEnd) {
            return extraRam[fullAddress-extraRamStart];
        }
        if (fullAddress >= eepromStart && fullAddress < eepromEnd) {
    
            // A word read charges one cycle, at the even address only. While bit 1 of 0xf3 is set,
            // the eeprom value is not returned; the read continues to the memory array and also
            // pays the 0x3e wait states.
            if (size==2 && (fullAddress&1)!=1) {
                timer.stepCycle();
            }
            if ((ioRegisters[0xf3] & 2) == 0)
                return eeprom[fullAddress-eepromStart];
        }
        // Reached by plain memory reads and by eeprom reads while bit 1 of 0xf3 is set.
        if (size==1) {
            timer.runCycles(ioRegisters[0x3e] & 3);
        } else if (size==2 && (fullAddress&1)!=1) {
            timer.runCycles(1 + (ioRegisters[0x3e] & 3));
        }
        
        return memory[fullAddress];
    }
    
    /**
     * Sets the power-on values, including 0xb = 0xf0, which stores can never change because they
     * discard writes to 0xb.
     */
    public MemoryController() {
        ioRegisters[0xa] = 0;
        ioRegisters[0xb] = 0xf0;
        ioRegisters[0x10] = 8;
        ioRegisters[0x11] = 0;
        ioRegisters[0x12] = 0x11;
        super.updateRegions();
    }
}
