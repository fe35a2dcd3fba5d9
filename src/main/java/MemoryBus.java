public class MemoryBus extends ControllerBase 
{
  final public void writeRegister(int addr, int data) 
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
    if (addr >= regBase && addr < regLimit) 
    {
      int reg = addr - regBase;
      // Delegate autonomous units and units in complex
      if (reg == 0x05
        || (reg >= 0x07 && reg <= 0x1ff)
        ) 
      {
        if (
         (reg >= 0x14 && reg <= 0x17)
         || (reg >= 0x40 && reg <= 0x43)
         || reg == 0x47
         || (reg >= 0x80 && reg <= 0xa3)
          || (reg >=0xad && reg <= 0xaf)
          ) {
          sci.writeRegister(reg, data);
          return;
        }
        if (reg >= 0xc0 && reg <= 0xc7) 
        {
          dio.writeRegister(reg, data);
          return;
        }
        if (reg == 0x05 
          || reg == 0x07 
          || reg == 0x20 
          || reg == 0x21 
          || (reg >= 0x24 && reg <= 0x2e)
          ) {
          tpm.writeRegister(reg, data);
          return;
        } else if ((reg >= 0x60 && reg <= 0x69) 
                 ||(reg >= 0x6f && reg <= 0x7f)
                 ) {
          adc.writeRegister(reg, data);
          return;
        }
              
        switch (reg) {
        case 0x08:
          regs[8] = data & regs[9] & ~(regs[10] ^ (1<<4));
          return;
        case 0x09:
          regs[9] = data & 0xff;
          return;
        case 0x0a:
          regs[10] = data & 0xfc;
          return;
        case 0x0b:
        case 0x13:
          return;
        case 0x10:
	         if (!initReg16)
		          regs[16] = (data&0xf8);
          initReg16 = true;
	        super.updateRegions();
	        return;
        case 0x11:
	        if (!initReg17)
	          regs[17] = (data&0xf8);
          initReg17 = true;
          super.updateRegions();
	        return;
        case 0x12:
	        if (initReg18) 
            regs[18]= (regs[18] & 0xf0) | (data & 0x01);
	        else
            regs[18]= (data & 0xf1);
	        initReg18 = true;
	        super.updateRegions();
	        return;
        case 0x0c:
        case 0x0d:
          regs[reg] = data & 0xff;
          return;
        case 0x1e:
          regs[reg] = data & 0xe0;
          return;
        case 0x1f:
          regs[reg] = 0xc0 | (data & 0x3e);
          return;
        case 0x35:
          regs[reg] = data & 0xff;
          return;
        case 0x3c:
          regs[reg] = data & 0xff;
          return;
        case 0x3d:
          regs[reg] = data & 0x78;
          return;
        case 0x3e:
          regs[reg] = data & 0x3f;
          return;
        case 0x3f:
          regs[reg] = data & 0xff;
          return;
        case 0xf0:
          regs[reg] = (data | 0xf8) & 0xfd;
          return;
        case 0xf1:
          if ((regs[0xf3] & 0x01) == 0) {
            regs[0xf2] = 0x80 | (data & 0xff);
          }
          return;
        case 0xf2: // Read only
          return;
        case 0xf3: // Programming Register
          if ((regs[0xf3] & 0x01) != 0) {
            regs[0xf3] = (regs[0xf3] & 0xfe) 
              | (data & 0x01);

            // Here is where we check to see if the program has set the
            // programming bit for the minimum of ten milliseconds.  If not,
            // and if the error reporting mode has been set, then report an
            // error.  Cycles are counted at 8000 per millisecond.
            if ((data&0x01) == 0) {
              final long EPROM_DELAY = 80000L;
              if (sci.currentCycle()-programStart < EPROM_DELAY) {
                switch (errormode) {
                case 0:
                  break;

                case 1:
                  Emulator.output.println("Programming time too short by " 
                  + (EPROM_DELAY-(sci.currentCycle()-programStart))/8000.0
                  + "ms");
                  break;

                case 2:
                case 3:
                  throw new MemoryException("Programming time too short by " 
                  + (EPROM_DELAY-(sci.currentCycle()-programStart))/8000.0
                  + "ms");

                default:
                  throw new MemoryException("Unknown memory error reporting mode");
                }
              }
            }
          } else if ((data & 0x01) != 0  && (regs[0xf3]&0x02) != 0) {
              regs[0xf3] = (data&0xff);
              programStart = sci.currentCycle();
              super.commitPending();
          } else
            regs[0xf3] = (data&0xfe);
          return;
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
          regs[reg] = data & 0xff;
          return;
        }
      }
      
      // Check for ram 
      if (reg >= 0x0200 && reg < 0x0400) {
        if (reg >= 0x0280 && reg <= 0x02ff && (regs[0x3c]&0x08) != 0) {
          ram640[reg-0x0280] = data & 0xff;
          if (aligned != 0) 
	  {
            int bank = regs[0x3f]>>6;
            sci.selectBank(bank);
          }
          if (errormode != 3 && traceWrites)
            Emulator.output.println("CS3W,"+sci.currentCycle()+","
                                    +Integer.toString(reg,16) +","
                                    +Integer.toString(data)+","
                                    +Integer.toString(data,16));
          return;
        } else if (reg >= 0x0380 && reg <= 0x03ff && (regs[0x3c] & 4) != 0) {
          ram896[reg-0x0380] = data & 0xff;
          if (aligned != 0) 
	  {
            int bank = (regs[0x3f]>>4) & 0x03;
            sci.selectBank(bank);
          }
          if (errormode != 3  && traceWrites)
            Emulator.output.println("CS2W,"+sci.currentCycle()+","
                                   +Integer.toString(reg,16) +","
                                   +Integer.toString(data)+","
                                   +Integer.toString(data,16));
          return;
        } else if (reg >= 0x0300 && reg <= 0x03ff && (regs[0x3c] & 2) != 0) {
          ram768[reg-0x0300] = data & 0xff;
          if (aligned != 0) 
	  {
            int bank = (regs[0x3f]>>2) & 0x03;
            sci.selectBank(bank);
          }
          if (errormode != 3 && traceWrites)
            Emulator.output.println("CS1W,"+sci.currentCycle()+","
                                    +Integer.toString(reg,16) +","
                                    +Integer.toString(data)+","
                                    +Integer.toString(data,16));
          return;
        } else if ((regs[0x3c] & 1) != 0){
          ram512[reg-0x0200] = data & 0xff;
          if (aligned != 0) 
	  {
            int bank = (regs[0x3f]) & 0x03;
            sci.selectBank(bank);
          }
          if (errormode != 3 && traceWrites)
            Emulator.output.println("CS0W,"+sci.currentCycle()+","
                                   +Integer.toString(reg,16) +","
                                   +Integer.toString(data)+","
                                   +Integer.toString(data,16));
          return;
        } 
      } 
    }
      
    // Check for EEPROM
    if (addr >= eepromStart && addr < eepromEnd) 
    {
      eeprom[addr-eepromStart] = data & 0xff;
      return;
    } 
      
    // Check for auxilliary memory
    if (addr >= auxStart && addr < auxEnd) {
      if (errormode == 3) 
      {
        auxRam[addr-auxStart] = data & 0xff;
        return;
      } 
      if ((regs[0xf3]&0x03) == 0x02) 
      {
        if (addr == lastAddress+1 && (addr&1) != 0 && (aligned==2)) 
        {
          pendingWord = true;
          pendingByte = data & 0xff;
        } 
        else 
        {
          lastAddress = addr;
          pendingValue = data & 0xff;
          pendingWord = false;
        }
        return;
      }
    } 
    else 
    {
      if (addr <= 0x7fff) 
      {
        if (aligned != 0) 
        {
          int bank = (regs[0x3e]) & 0x03;
          sci.selectBank(bank);
        }
        lowMemory[addr&0x3fff] = data & 0xff;
        return;
      } 
      else if (addr >= 0x8000 && addr <= 0xffff 
               && errormode == 3)
      {
        // Special case to allow refreshing of ROM pages
        highMemory[addr-0x8000] = data & 0xff;
        return;
      }
    }
      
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
  
  public final void reset() {
    super.reset();
    regs[0x0b] = 0xb0;
  }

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
    if (addr >= regBase && addr < regLimit) 
    {
      int reg = addr - regBase;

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
          return (errormode==4)
            ? sci.readRegister(reg)
            : sci.readRegisterLatched(reg);
        }
        if (reg >= 0xc0 && reg <= 0xc7)
          return (errormode==4)
            ? dio.readRegister(reg)
            : dio.readRegisterLatched(reg);
        if (reg == 0x05 
          || reg == 0x07 
          || reg == 0x20 
          || reg == 0x21 
          || (reg >= 0x24 && reg <= 0x2e)
          )
          return tpm.readRegisterLatched(reg);
        if ((reg >= 0x60 && reg <= 0x69) 
                 ||(reg >= 0x6f && reg <= 0x7f)
                 )
          return (errormode==4)
            ? adc.readRegister(reg)
            : adc.readRegisterLatched(reg);

        switch (reg) 
        {
        case 0x08:
          return ((SimulatorCore.getSerialManager().isInterruptPending(0xFFF2)==true) ? 2 : 0)
                 + ((SimulatorCore.getSerialManager().isInterruptPending(0xFFF4)==true) ? 1 : 0)
                 + (regs[0x08]&regs[0x09]&~(regs[0x0a]^(1<<4)));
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
          return regs[reg];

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
          return regs[addr-regBase];
        }
      }

      // Is it RAM?
      if (reg >= 0x200 && reg < 0x400) {
        if (reg >= 0x280 && reg <= 0x02ff && (regs[0x3c] & 0x08) != 0) {
          if (aligned == 1) 
	  {
            int bank = regs[0x3f]>>6;
            sci.selectBank(bank);
          }
          return ram640[reg-0x280];
        } else if (reg >= 0x380 && reg <= 0x03ff && (regs[0x3c] & 4) != 0) {
          if (aligned == 1) 
	  {
            int bank = (regs[0x3f]>>4)&0x03;
            sci.selectBank(bank);
          }
          return ram896[reg-0x0380];
        }else if (reg >= 0x300 && reg <= 0x03ff && (regs[0x3c] & 2) != 0) {
          if (aligned == 1) 
	  {
            int bank = (regs[0x3f]>>2)&0x03;
            sci.selectBank(bank);
          }
          return ram768[reg-0x0300];
        } else if (reg >= 0x200 && reg <= 0x03ff && (regs[0x3c] & 1) != 0) {
          if (aligned == 1) 
	  {
            int bank = (regs[0x3f])&0x03;
            sci.selectBank(bank);
          }
          return ram512[reg-0x0200];
        } 
      }
    }

    // Is it EEPROM
    if (addr >= eepromStart && addr < eepromEnd) 
    {
      return eeprom[addr-eepromStart];
    }

    // Check for auxilliary memory
    if (addr >= auxStart && addr < auxEnd) {
      if (aligned == 2 && (addr&1) != 1) 
      {
        sci.checkAccess();
      }
      if ((regs[0xf3]&0x02)==0) 
      {
        return auxRam[addr-auxStart];
      }
    }
      
    // Must be NVM
    if (addr <= 0x7fff) 
    {
      if (aligned == 1) 
      {
        int bank = (regs[0x3e])&0x03;
        sci.selectBank(bank);
      }
      return lowMemory[addr&0x3fff];
    } 
    else
    {
      if (aligned == 1) 
      {
        int bank = (regs[0x3e]>>2)&0x03;
        sci.selectBank(bank);
      }
      return highMemory[addr-0x8000];
    }
  }
  
  public MemoryBus() {
    super();
    regs[0x0b] = 0xb0;
  }
}
