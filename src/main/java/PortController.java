/**
 * Emulates the port registers and their pin-change interrupts. Each port has an output latch, an
 * input latch and a direction mask. A set direction bit makes the pin follow the output latch, and
 * a clear bit lets the input show through. The pin fields hold the combined value that data reads
 * return.
 */
public final class PortController {
    public int portAInput;

    public int portAOutput;

    public int portBInput;

    public int portBOutput;

    public int portJInput;

    public int portJOutput;

    public int portDInput;

    public int portDOutput;

    public int portHInput;

    public int portHOutput;

    public int portJDirection;

    public int portJPins;
    
    public int irqPending3;

    public int irqEnable3;

    public int lastPortJMasked;

    public int portJEdgeMask;
    
    public int portHDirection;
    
    public int portHPins;
    
    public int irqPending2;
    
    public int irqEnable2;

    public int lastPortHPins;

    public int portJPullupSelect;

    public int portDDirection;

    public int portDPins;

    public int lastPortDPins;

    public int portJPullupEnable;

    public int portBDirection;

    public int portBPins;

    public int portADirection;

    public int portAPins;

    public int irqPending1;

    public int irqEnable1;

    public boolean tracing;

    public Emulator machine;

    /**
     * Held whenever pin fields are recomputed, so a register write and an external input update
     * never interleave on the same port. Interrupt fields are not updated under it.
     */
    public final Object lock;

    public PortController() {
        // All directions start at zero, so every pin begins as an input.
        portAInput = 0x00;
        portAOutput = 0x00;
        portBInput = 0x00;
        portBOutput = 0x00;
        portJInput = 0x00;
        portJOutput = 0x00;
        portDInput = 0x00;
        portDOutput = 0x00;
        portHInput = 0x00;
        portHOutput = 0x00;
        portJDirection = 0x00;
        portJPins = 0x00;
        irqPending3 = 0x00;
        irqEnable3 = 0x00;
        lastPortJMasked = 0x00;
        portJEdgeMask = 0x00;
        portHDirection = 0x00;
        portHPins = 0x00;
        irqPending2 = 0x00;
        irqEnable2 = 0x00;
        lastPortHPins = 0x00;
        portJPullupSelect = 0x00;
        portDDirection = 0x00;
        portDPins = 0x00;
        lastPortDPins = 0x00;
        portJPullupEnable = 0x00;
        portBDirection = 0x00;
        portBPins = 0x00;
        portADirection = 0x00;
        portAPins = 0x00;
        irqPending1 = 0x00;
        irqEnable1 = 0x00;
        tracing = false;
        lock = new Object();
    }

    //---------------------------------------------------
    public final void setMachine(Emulator machine) {
        // Must be set before any interrupt enable or flag write, any edge update that changes
        // pins, or any traced pin change, because all of those dereference it.
        this.machine = machine;
    }

    //---------------------------------------------------
    public final void writeRegister(int address,int value) {
        // Addresses not listed here are ignored on write and read back as 0.
        switch (address) {
        // port A
        case 0:
            synchronized (lock) {
                int oldPins = portAPins;
                // write the port output bits
                portAOutput = value;
    
                // recalculate port A pins combining output and input bits
                // based on port direction
                portAPins = (portAPins & (~portADirection)) | (value & portADirection);
    
                if (oldPins != portAPins) {
                    // A line is logged only when the pins actually change, and only the driven
                    // bits appear in it.
                    logPortChange("PORTA", portAPins & portADirection);
                }
            }
    
            break;
    
        // port B
        case 1:
            synchronized (lock) {
                int oldPins = portBPins;
    
                // write the port output bits
                portBOutput = value;
    
                // recalculate port B pins combining output and input bits
                // based on port direction
                portBPins = (portBPins & (~portBDirection)) | (value & portBDirection);
    
                if (oldPins != portBPins) {
                    logPortChange("PORTB", portBPins & portBDirection);
                }
            }
    
            break;
    
        // port A direction
        case 2:
            synchronized (lock) {
                int oldPins = portAPins;
    
                // set port direction
                portADirection = value;
    
                // recalculate port A pins combining output and input bits
                // based on port direction
                portAPins = (portAInput & (~portADirection)) | (portAOutput & portADirection);
    
                if (oldPins != portAPins) {
                    logPortChange("PORTA", portAPins & portADirection);
                }
            }
    
            break;
    
        // port B direction
        case 3:
            synchronized (lock) {
                int oldPins = portBPins;
    
                // set port direction
                portBDirection = value;
    
                // recalculate port B pins combining output and input bits
                // based on port direction
                portBPins = (portBInput & (~portBDirection)) | (portBOutput & portBDirection);
    
                if (oldPins != portBPins) {
                    logPortChange("PORTB", portBPins & portBDirection);
                }
            }
    
            break;
    
        // port D
        case 5:
            synchronized (lock) {
                int oldPins = portDPins;
    
                // write the port output bits
                portDOutput = value;
    
                // recalculate port D pins combining output and input bits
                // based on port direction
                portDPins = (portDPins & (~portDDirection)) | (value & portDDirection);
    
                if (oldPins != portDPins) {
                    logPortChange("PORTD", portDPins & portDDirection);
                }
            }
    
            break;
    
        // port D direction
        case 7:
            synchronized (lock) {
                int oldPins = portDPins;
    
                // set port direction
                portDDirection = value;
    
                // recalculate port D pins combining output and input bits
                // based on port direction
                portDPins = (portDInput & (~portDDirection)) | (portDOutput & portDDirection);
    
                if (oldPins != portDPins) {
                    logPortChange("PORTD", portDPins & portDDirection);
                }
            }
    
            break;
    
        // interrupt enable 1
        case 0x20:
            // Every enable or flag write re-evaluates the interrupt lines, so disabling a source
            // or clearing its flag deasserts it at once.
            irqEnable1 = value;

            updateInterrupts();

            break;
    
        // interrupt flags 1, written bits are cleared
        case 0x21:
            // Writing a one clears that flag, and zero bits leave flags alone. Example: flags
            // 0x05, write 0x01 leaves 0x04.
            irqPending1 &= ~value;

            updateInterrupts();

            break;
    
        // port H out
        case 0x24:
            // write the port output bits
            synchronized (lock) {
                portHOutput = value;
    
                // recalculate port H pins combining output and input bits
                // based on port direction
                int oldPins = portHPins;
                portHPins = ((portHPins & (~portHDirection)) | (value & portHDirection));
    
                if (oldPins != portHPins) {
                    logPortChange("PORTH", portHPins & portHDirection);
                }
            }
    
            break;
    
        // port H direction
        case 0x25:
            synchronized (lock) {
                int oldPins = portHPins;
    
                // set port direction
                portHDirection = value;
    
                // recalculate port H pins combining output and input bits
                // based on port direction
                portHPins = (portHInput & (~portHDirection)) | (portHOutput & portHDirection);
    
                if (oldPins != portHPins) {
                    logPortChange("PORTH", portHPins & portHDirection);
                }
            }
    
            break;
    
        // interrupt enable 2
        case 0x26:
            irqEnable2 = value;

            updateInterrupts();

            break;
    
        // interrupt flags 2, written bits are cleared
        case 0x27:
            irqPending2 &= ~value;

            updateInterrupts();

            break;
    
        // port J out
        case 0x28:
            // write the port output bits
            synchronized (lock) {
                portJOutput = value;
    
                // recalculate port J pins combining output and input bits
                // based on port direction
                int oldPins = portJPins;
                portJPins = ((portJPins & (~portJDirection)) | (value & portJDirection));
    
                if (oldPins != portJPins) {
                    logPortChange("PORTJ", portJPins & portJDirection);
                }
            }
    
            break;
    
        // port J direction
        case 0x29:
            // configure port J direction
            synchronized (lock) {
                int oldPins = portJPins;
    
                // set port direction
                portJDirection = value;
    
                // recalculate port J pins combining output and input bits
                // based on port direction
                portJPins = (portJInput & (~portJDirection)) | (portJOutput & portJDirection);
    
                if (oldPins != portJPins) {
                    logPortChange("PORTJ", portJPins & portJDirection);
                }
            }
    
            break;
    
        // interrupt enable 3
        case 0x2A:
            irqEnable3 = value;

            updateInterrupts();

            break;
    
        // interrupt flags 3, written bits are cleared
        case 0x2B:
            irqPending3 &= ~value;

            updateInterrupts();

            break;
    
        // edge mask 3
        case 0x2C:
            // Only stored here. In updateEdgeInterrupts it inverts the sensed polarity of each
            // masked port J pin.
            portJEdgeMask = value;

            break;
    
        // port J pull-up select
        case 0x2D:
            // The pull-up registers are only stored and read back; nothing in this class lets them
            // change pin levels.
            portJPullupSelect = value;

            break;
    
        // port J pull-up enable
        case 0x2E:
            portJPullupEnable = value;

            break;
    
        } // switch
    }

    //---------------------------------------------------
    public final void setPortJInput(int value) {
        portJInput = value;

        synchronized (lock) {
            // Driven bits keep their value, and only the input bits take the new level. No log
            // line or interrupt is raised here; edges are picked up by the next
            // updateEdgeInterrupts call.
            portJPins = (portJPins & portJDirection) | (value & (~portJDirection));
        }
    }

    //---------------------------------------------------
    public final void setPortHInput(int value) {
        portHInput = value;

        synchronized (lock) {
            portHPins = (portHPins & portHDirection) | (value & (~portHDirection));
        }
    }

    //---------------------------------------------------
    public final void setPortDInput(int value) {
        portDInput = value;

        synchronized (lock) {
            portDPins = (portDPins & portDDirection) | (value & (~portDDirection));
        }
    }

    //---------------------------------------------------
    public final void setPortBInput(int value) {
        portBInput = value;

        synchronized (lock) {
            portBPins = (portBPins & portBDirection) | (value & (~portBDirection));
        }
    }

    //---------------------------------------------------
    public final void setPortAInput(int value) {
        portAInput = value;

        synchronized (lock) {
            portAPins = (portAPins & portADirection) | (value & (~portADirection));
        }
    }

    //---------------------------------------------------
    public final void setTracing(boolean pTracing) {
        tracing = pTracing;
    }

    //---------------------------------------------------
    // prints "PORT,time,value,hexvalue" when tracing is on
    private final void logPortChange(String port, int value) {
        if (tracing) {
            Emulator.output.println(port + "," + machine.getTimer().getCycles() + ","
                    + Integer.toString(value) + "," + Integer.toString(value, 16));
        }
    }

    //-------------------------------------------------
    public final Emulator getMachine() {
        return (machine);
    }

    //---------------------------------------------------
    public final int readRegister(int address) {
        switch (address) {
        // port A
        case 0x00:
            // Data reads return the combined pins, not the output latch.
            return portAPins;
        // port B
        case 0x01:
            return portBPins;
        // port A direction
        case 0x02:
            return portADirection;
    
        // port B direction
        case 0x03:
            return portBDirection;
    
        // port D
        case 0x05:
            return portDPins;
    
        // port D direction
        case 0x07:
            return portDDirection;
    
        // interrupt enable 1
        case 0x20:
            return irqEnable1;
    
        // interrupt flags 1
        case 0x21:
            return irqPending1;
    
        // port H in
        case 0x24:
            return portHPins;
    
        // port H direction
        case 0x25:
            return portHDirection;
    
        // interrupt enable 2
        case 0x26:
            return irqEnable2;
    
        // interrupt flags 2
        case 0x27:
            return irqPending2;
    
        // port J in
        case 0x28:
            return portJPins;
    
        // port J direction
        case 0x29:
            return portJDirection;
    
        // interrupt enable 3
        case 0x2A:
            return irqEnable3;
    
        // interrupt flags 3
        case 0x2B:
            return irqPending3;
    
        // edge mask 3
        case 0x2C:
        	return portJEdgeMask;
        	
        // port J pull-up select
        case 0x2D:
        	return portJPullupSelect;

        // port J pull-up enable
        case 0x2E:
        	return portJPullupEnable;
        	
        // Unknown addresses read as 0.
        default:
            return 0;
        }
    }

    //---------------------------------------------------
    public final int getPortJDrivenPins() {
        // Only the bits this port drives; input bits read as 0.
        return portJDirection & portJPins;
    }

    public final int getPortJInput() {
        return portJInput;
    }

    public final int getPortJDirection() {
        return portJDirection;
    }

    //---------------------------------------------------
    public final int getPortHDrivenPins() {
        return portHDirection & portHPins;
    }

    public final int getPortHInput() {
        return portHInput;
    }

    public final int getPortHDirection() {
        return portHDirection;
    }

    //---------------------------------------------------
    public final int getPortDDrivenPins() {
        return portDDirection & portDPins;
    }

    public final int getPortDInput() {
        return portDInput;
    }

    public final int getPortDDirection() {
        return portDDirection;
    }

    //---------------------------------------------------
    public final int getPortBDrivenPins() {
        return portBDirection & portBPins;
    }

    public final int getPortBInput() {
        return portBInput;
    }

    public final int getPortBDirection() {
        return portBDirection;
    }

    //---------------------------------------------------
    public final int getPortADrivenPins() {
        return portADirection & portAPins;
    }

    public final int getPortAInput() {
        return portAInput;
    }

    public final int getPortADirection() {
        return portADirection;
    }

    //-------------------------
    // Latches falling edges on the input pins of ports D, J and H
    // into the interrupt flags.
	
	public final void updateEdgeInterrupts() {
		//
		// Port D pins - falling edge sets interrupt flags 1
		//
		int portDNow = portDPins;
		// A falling edge on an input pin is 1 before, 0 now, with its direction bit clear.
		// Example: last 0x03, now 0x01, direction 0 sets flag 0x02. Flags accumulate until they
		// are written clear.
		if (lastPortDPins != portDNow) {
			irqPending1 |=
				lastPortDPins &
				(~portDNow) &
				(~portDDirection);
				
			// The last value is updated on every change, so each edge is latched once, even when
			// it sets no flag.
			lastPortDPins = portDNow;

			// Interrupt state is forwarded only when the pins changed.
			updateInterrupts();
		}
		
		//
		// Port J pins XORed with the edge mask - falling edge sets interrupt flags 3
		//
		int portJMasked = portJPins ^ portJEdgeMask;
		
		if (lastPortJMasked != portJMasked) {
			irqPending3 |=
				lastPortJMasked &
				(~portJMasked) &
				(~portJDirection);
				
			lastPortJMasked = portJMasked;

			updateInterrupts();
		}
		
		//
		// Port H pins - falling edge sets interrupt flags 2
		//
		int portHNow = portHPins;
		if (lastPortHPins != portHNow) {
			irqPending2 |=
				lastPortHPins &
				(~portHNow) & 
				(~portHDirection);
					
			lastPortHPins = portHNow;

			updateInterrupts();
		}
	}
	
    //
    // forwards the state of the three interrupt groups to the interrupt controller
    //
    private final void updateInterrupts() {
		// Each group's line is asserted while any bit is both enabled and pending. Groups 2 and 3
		// go to setPending; group 1 only drives setPortDWakeup.
		InterruptController interrupts = machine.getInterrupts();
		
		interrupts.setPending(
			65486,
			(irqEnable2 & irqPending2) != 0);
		
		interrupts.setPending(
			65488,
			(irqEnable3 & irqPending3) != 0);
		
		interrupts.setPortDWakeup((irqEnable1 & irqPending1) != 0);
		
    }
}

// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:
