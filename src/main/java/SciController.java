/**
 * Emulates a serial interface whose eight registers sit at baseAddress to baseAddress+7. The CPU
 * side uses readRegister, readRegisterLatched and writeRegister, while tick, called once per
 * cycle, finishes timed transmit and receive frames through the SerialView terminal. A frame lasts
 * 10*16*baudDivider cycles, or one cycle in fast mode, and ends when cycleCount equals
 * transmitDeadline or receiveDeadline. A data access clears only the status flags captured by the
 * last latched status read, so the status read must come first. Each status or control change
 * re-evaluates the interrupt through interrupts, so attach must run before any such change.
 */
public final class SciController {

	// SCI Configuration
	
	public int 		dataRegister, controlRegister, statusRegister = 192, statusSnapshot;
	/**
	 * baudDivider is 16 bits wide, written and read as its high byte at offset 0 and its low byte
	 * at offset 1.
	 */
	public int 		baudDivider = 4, wakeupEnable, receiveData, transmitData;
	public int 		receiveArmed, transmitShift, baseAddress;
	/**
	 * Deadlines are absolute cycleCount values; tick acts only on exact equality, so a deadline
	 * already passed never fires.
	 */
	public long 		receiveDeadline, transmitDeadline, cycleCount = 0;
	public boolean 	transmitBusy = false, fastMode = false;
	
	public InterruptController interrupts;
	
	// Serial View (terminal)
	
	public SerialView view = new SerialView();

	// Accessors
	
	public int getBaseAddress() {
		return baseAddress;
	}
	
	public void setBaseAddress(int newBaseAddressValue) {
		baseAddress = newBaseAddressValue;
	}
	
	public void attach(Emulator emulator) {
		interrupts = emulator.getInterrupts();
	}
	
	public SerialView getView() {
		return view;
	}
	
	public void setView(SerialView newView) {
		view = newView;
	}
	
	public void setFastMode(boolean newFastMode) {
		fastMode = newFastMode;
	}	

	// Initial state
	
	public SciController() {
		;
	}
	
	public void reset() {
		baudDivider = 4;
		dataRegister = 0;
		controlRegister = 0;
		statusRegister = 192;
		statusSnapshot = 0;
		receiveArmed = 0;
		wakeupEnable = 0;
		receiveData = 0;
		transmitData = 0;
		transmitBusy = false;
		transmitDeadline = 0;
		receiveDeadline = 0;
		cycleCount = 0;
		// Drops any pending keystroke so it is not received after the reset.
		getView().consumeInputCharacter();
	}
	
	/**
	 * Schedules the next received byte one frame ahead; with divider 4 that is 10*16*4 = 640
	 * cycles. If receive is disabled (control bit 4 clear), any pending key is discarded first.
	 */
	public synchronized void armReceive() {
		if ((controlRegister & 4) == 0)
			getView().consumeInputCharacter();
		if (fastMode)
			receiveDeadline = cycleCount + 1;
		else
			receiveDeadline = cycleCount + 10*16*baudDivider;
		receiveArmed = 1;
	}
	
	public synchronized void writeRegister(int address, int value) {
		switch (address - getBaseAddress()) {
			// Writing to offset 0 replaces the high byte and keeps the low one, so writing 0x01
			// with divider 4 gives 4 + 256 = 260; both cases assume value is a byte.
			case 0: baudDivider = (baudDivider & 0xFF) + (value << 8); break;
			case 1: baudDivider = (baudDivider & 0xFF00) + value; break;
			case 2: dataRegister = value; break;
			case 3: controlRegister = value; updateIrq(); break;
			case 4: ; break;
			case 5: break;
			case 6: wakeupEnable = value & 64; break;
			// A data write clears the transmit flags (128, 64) seen in the last latched status
			// read. The byte is accepted only if that snapshot had bit 128 set and control bit 8
			// enables transmit.
			case 7: statusRegister = statusRegister & (~(statusSnapshot & 192));
				updateIrq();
				if ((statusSnapshot & 128) == 0)
					break;
				if ((controlRegister & 8) == 0)
					break;
				transmitData = value;
				// When idle, the byte goes straight to the shifter and bit 128 is set again. When
				// busy, it waits in transmitData with bit 128 clear until tick ends the current
				// frame.
				if (!transmitBusy) {
					transmitShift = transmitData;
					if (fastMode)
						transmitDeadline = cycleCount + 1;
					else
						transmitDeadline = cycleCount + 10 * 16 * baudDivider;
					transmitBusy = true;
					statusRegister = statusRegister | 128;
					updateIrq();
				}
				break;
		}
	}
	
	private void updateIrq() {
		// The request is raised while any of the top four status bits is also set in the control
		// register; base 192 uses vector 0xFFD6 and any other base uses 0xFFD4.
		interrupts.setPending(getBaseAddress() == 192 ? 0xFFD6 : 0xFFD4, (controlRegister & statusRegister & 240) != 0);
	}
	
	/**
	 * Unlike readRegister, a status read stores the snapshot used by later data accesses, and a
	 * data read clears the receive flags (low six bits) found in that snapshot.
	 */
	public synchronized int readRegisterLatched(int address) {
		switch (address - getBaseAddress()) {
			case 0: return baudDivider >> 8;
			case 1: return baudDivider & 255;
			case 2: return dataRegister;
			case 3: return controlRegister;
			case 4: statusSnapshot = statusRegister; return statusRegister;
			case 5: return receiveArmed;
			case 6: return wakeupEnable;
			case 7: statusRegister = statusRegister & (~(statusSnapshot & 63));
					updateIrq();
					return receiveData;
		}
		return 0;
	}

	/**
	 * Returns the same values without side effects; offsets outside 0 to 7 read as 0.
	 */
	public synchronized int readRegister(int address) {
		switch (address - getBaseAddress()) {
			case 0: return baudDivider >> 8;
			case 1: return baudDivider & 255;
			case 2: return dataRegister;
			case 3: return controlRegister;
			case 4: return statusRegister;
			case 5: return receiveArmed;
			case 6: return wakeupEnable;
			case 7: return receiveData;
		}
		return 0;
	}
	
	public synchronized void tick() {
		cycleCount++;
		// At the end of a transmit frame the shifted byte goes to the terminal. If the CPU
		// refilled the buffer (bit 128 clear), the next frame starts at once; otherwise transmit
		// goes idle and sets completion bit 64.
		if (cycleCount == transmitDeadline) {
			if ((controlRegister & 8) != 0) {
				getView().setOutputCharacter(transmitShift);
				if ((statusRegister & 128) == 0) {
					if(fastMode)
						transmitDeadline = cycleCount + 1;
					else
						transmitDeadline = cycleCount + 10 * 16 * baudDivider;
					statusRegister = statusRegister | 128;
					transmitShift = transmitData;
				} else {
					transmitBusy = false;
					statusRegister = statusRegister | 64;
				}
				updateIrq();
			}
		}
		// At the end of a receive frame the pending key is taken, or -1 if there is none, even
		// when receive is disabled. With receive enabled, bits 16 and 32 are set, plus bit 8 if 32
		// was still set, and receiveArmed drops to 0.
		if (cycleCount == receiveDeadline) {
			receiveData = getView().consumeInputCharacter();
			if ((controlRegister & 4) != 0) {
				if ((statusRegister & 32) != 0)
					statusRegister = statusRegister | 8;
				statusRegister = statusRegister | 48;
				receiveArmed = 0;
			}
			updateIrq();
		}
	}
	
}
