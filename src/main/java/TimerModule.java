/**
 * Emulates a timer peripheral: a free-running 16-bit counter with eight compare/capture slots
 * driving an 8-bit output port. It also has a prescaled divider flag, a watchdog with an unlock
 * sequence, and a second event counter on input bit 7. The CPU reaches it through writePort,
 * readPort and peekPort, which map port numbers onto the public register fields. The emulation
 * side calls stepCycle once per cycle; that ticks the port and sampler peers and, at the prescaled
 * rate, runs advanceTimers, which updates every counter and flag and then pushes flag-and-enable
 * results to the interrupt controller. attach must run before stepCycle, because the peer
 * references start null.
 */
public final class TimerModule
{
	/**
	 * Total cycles seen by stepCycle. The prescaler in stepCycle and the 64-cycle sampling in
	 * advanceTimers both test it by modulo, so changing it through setCycles shifts their phase.
	 */
	public long cycles = 0;
	public CpuCore cpu;
	public SciController sci;

	public int dividerCounter = 0;
	/**
	 * Indexed by timerControl & 7. advanceTimers fires the divider once dividerCounter has the
	 * indexed bit set, so index 1 fires after 8192 calls and index 0 never fires.
	 */
	public static int[] dividerMasks = {0, 8192, 16384, 32768, 65536, 131072, 262144, 524288};
	public int watchdogCounter = 0;
	/**
	 * Indexed by watchdogControl & 7. The watchdog triggers once watchdogCounter >> shift is
	 * nonzero, so shift 13 means after 8192 counted calls; index 0 is not reached because
	 * advanceTimers skips the watchdog when those bits are zero.
	 */
	public static int[] watchdogShifts = {0, 13, 15, 17, 19, 21, 22, 23};
	public int timerControl = 0;
	public int pendingFlags = 0;
	/**
	 * The low three bits select the watchdog shift. It starts at 7, the longest period in
	 * watchdogShifts, and reset restores that value.
	 */
	public int watchdogControl = 7;

	public int rangeLimitA = 15;
	public int rangeLimitB = 255;
	public int rangeLimitC = 15;
	public int rangeLimitD = 255;

	/**
	 * The low two bits set the stepCycle prescale; bit 7 mirrors bit 6 as written through port
	 * 0x47.
	 */
	public int controlFlags = 0;
	/**
	 * One bit per slot: set means the slot compares against counterWord, clear means it captures
	 * on input edges. The bit also gates writes to that slot's registers.
	 */
	public int enableMask = 0;
	/**
	 * Slots whose mode action is forced on the next advanceTimers call; it is cleared at the end
	 * of every call.
	 */
	public int pendingSet = 0;
	public int levelBits = 0;
	public int valueBits = 0;
	/**
	 * Shared 16-bit count that all eight slots compare against or capture. It wraps from 0xffff to
	 * 0 and sets overflowBits to 0x80.
	 */
	public int counterWord = 0;
	public int configBits = 0;
	public int modeHigh = 0;
	public int modeLow = 0;
	public int selectHigh = 0;
	public int selectLow = 0;
	public int maskPrimary = 0;
	public int maskSecondary = 0;
	public int statusBits = 0;
	public int overflowBits = 0;
	/**
	 * One 16-bit value per slot, accessed a byte at a time through ports 0x90-0x9f, with the high
	 * byte on the even port.
	 */
	public int[] slotValues = {0, 0, 0, 0, 0, 0, 0, 0};
	public int auxControl = 0;
	public int auxStatus = 0;
	public int auxCounter = 0;
	public int portTData = 0;
	public int portTDirection = 0;

	public int inputLevel = 0;
	/**
	 * Input level seen by the previous advanceTimers call. Edges are found by XOR with inputLevel,
	 * so an input that changes and changes back between calls yields no edge.
	 */
	public int prevInputLevel = 0;
	/**
	 * Levels the compare logic has driven; only bits in the driven mask computed by getOutputLevel
	 * reach the port.
	 */
	public int outputLevel = 0;
	public InterruptController interrupts;
	public PortController ports;
	public ChannelSampler atd;
	/**
	 * Prescale count for counterWord, compared against 1 << (maskSecondary & 7).
	 */
	public int sampleCounter = 0;
	/**
	 * Set by a slot-7 match when maskSecondary bit 3 is set. The next counted step then loads
	 * counterWord with 0 instead of incrementing it.
	 */
	public boolean resetPending = false;
	public boolean tracing = false;
	/**
	 * One cached bit per slot, set when that slot's two-bit mode in modeHigh:modeLow is nonzero;
	 * computeEdgeBits recomputes it whenever either byte is written.
	 */
	public int edgeBits = 0;
	/**
	 * Unlock state for port 0x17: it holds 0xaa while waiting for 0x55, and 0x55 while waiting for
	 * 0xaa.
	 */
	public int lockState = 0xaa;
	/**
	 * Set by the first write to port 0x16 after reset; after that, only bit 7 of watchdogControl
	 * can change.
	 */
	public boolean lockedFlag = false;
	public Emulator host;    // Emulator


	/**
	 * Runs stepCycle count times; a zero or negative count does nothing.
	 */
	public final void runCycles(int count)
	{
		while (count-- > 0) this.stepCycle();
	}

	/**
	 * Port edge detection and the sampler tick on every cycle; only the timer work in
	 * advanceTimers is divided down by controlFlags. Example: mode 2 runs advanceTimers on cycles
	 * 4, 8, 12 and so on, since cycles is incremented before the test.
	 */
	public final void stepCycle()
	{
		this.cycles++;

		this.ports.updateEdgeInterrupts();
		this.atd.tick();

		switch (this.controlFlags & 0x3)
		{
			case 0:     //   Process 1 Cycle
				this.advanceTimers();
				break;

			case 1:		//   Process 1 Cycle out of 2 Cycles
				if ((this.cycles % 2) == 0)
					this.advanceTimers();
				break;

			case 2:		//   Process 1 Cycle out of 4 Cycles
				if ((this.cycles % 4) == 0)
					this.advanceTimers();
				break;

			case 3:     //   Process 1 Cycle out of 8 Cycles
				if ((this.cycles % 8) == 0)
					this.advanceTimers();
		}
	}

	/**
	 * Replaces the cycle count without touching timer state; the prescaler and the 64-cycle aux
	 * sampling realign to the new value.
	 */
	public final void setCycles(long cycles)
	{
		this.cycles = cycles;
	}

	/**
	 * Caches the CPU, interrupt, serial, port and sampler peers from the host. stepCycle and
	 * updatePortOutputs dereference them, so this must precede any stepping and any write to ports
	 * 0x14 or 0x15.
	 */
	public final void attach(Emulator host)
	{
		this.host = host;
		this.cpu = host.getCpu();
		this.interrupts = host.getInterrupts();
		this.sci = host.getSci();
		this.ports = host.getPorts();
		this.atd = host.getAtd();
	}

	/**
	 * Decodes a CPU write to a timer register. Cases that break or fall out of the switch (0x80,
	 * 0x82, 0x88, 0x89, 0xae, 0xaf) reach the trace check at the end; cases that return skip it.
	 * Only ports 0x14 and 0x15 refresh the interrupt lines at once; other flag changes reach the
	 * interrupt controller at the next advanceTimers call.
	 */
	public final void writePort(int port, int a)
	{
		// Snapshot of the visible port level, compared after the write so a trace line is printed
		// only when that level changes.
		int before = getOutputLevel();
		switch (port)
		{
			case 0x14:  // P8CON w
				this.timerControl = a & 0x87;

				updatePortOutputs();
				return;

			case 0x15:  // IRQS w 5
				// Writing a 1 clears the matching flag; 0 bits leave flags as they are.
				this.pendingFlags &= ~a;

				updatePortOutputs();
				return;

			case 0x16:  // WDTM w
				// After the first write only bit 7 is accepted, so the selected period stays fixed
				// until reset.
				if (this.lockedFlag)
				{
					this.watchdogControl = (this.watchdogControl & 0x7f) | (a & 0x80);
					return;
				}
				this.lockedFlag = true;
				// The first write sets bit 7 and the period bits 0-2, keeping bits 3-6.
				this.watchdogControl = (this.watchdogControl & 0x78) | (a & 0x87);
				return;

			case 0x17:  // WDTE w 5
				// Accepts 0x55 followed by 0xaa, and the completed pair clears the watchdog
				// counter. Any other value or order raises the same pending interrupt as a
				// watchdog expiry and leaves lockState unchanged, so a correct pair can still
				// complete later.
				if (a == 0x55 && this.lockState == 0xaa)
					this.lockState = a;
				else if (a == 0xaa && this.lockState == 0x55)
				{
					this.lockState = a;
					this.watchdogCounter = 0;
				}
				else {
					this.getHost().getInterrupts().setPending(0xfffa, true);
				}
				return;

			case 0x40:    // P0CON w
				this.rangeLimitA = a;
				return;

			case 0x41:    // P1CON w
				this.rangeLimitB = a;
				return;

			case 0x42:    // P2CON w
				this.rangeLimitC = a;
				return;

			case 0x43:    // P3CON w
				this.rangeLimitD = a;
				return;

			case 0x47:    // ??
				// Bit 6 is copied into bit 7, so writing 0x41 stores 0xc1; the low two bits pick
				// the stepCycle prescale.
				this.controlFlags = a & 0x7f;
				if ((a & 0x40) != 0)
					this.controlFlags |= 0x80;
				return;

			case 0x80:    // T8IE w
				this.enableMask = a;
				break;

			case 0x81:    // T9IE w
				this.pendingSet = a;
				return;

			case 0x82:    // TOE w
				this.levelBits = a;
				break;

			case 0x83:    // TSF w
				this.valueBits = a;
				return;

			case 0x84:    // TCON0 r
				return;

			case 0x85:    // TCON1 r
				return;

			case 0x86:    // T8CON
				// Only the top nibble is kept. Bit 7 enables the main counter, bit 6 gates it on
				// CPU state, and bit 4 makes reads and writes of the data registers clear their
				// flags.
				this.configBits = (a & 0xf0);
				return;

			case 0x87:    // T9CON w 5
				return;

			case 0x88:    // T8TS w
				this.modeHigh = a;
				// edgeBits depends on both mode bytes, so it is refreshed after either one is
				// written.
				this.computeEdgeBits();
				break;

			case 0x89:    // T9TS w
				this.modeLow = a;
				this.computeEdgeBits();
				break;

			case 0x8a:    // T8PS0 w
				this.selectHigh = a;
				return;

			case 0x8b:    // T8PS1 w
				this.selectLow = a;
				return;

			case 0x8c:    // T8IR w
				this.maskPrimary = a;
				return;

			case 0x8d:    // T9IR w
				// Bit 6 is dropped. Bits 0-2 set the counter prescale, bit 3 lets a slot-7 match
				// restart the counter, and bit 7 enables the overflow interrupt.
				this.maskSecondary = a & 0xbf;
				return;

			case 0x8e:    // T8SF w
				// Write-one-to-clear, like port 0x15.
				this.statusBits &= ~a;
				return;

			case 0x8f:    // T9SF w
				this.overflowBits &= ~a;
				return;

			case 0x90:    // T80R w
				// A byte write keeps the other byte and is ignored while the slot is in capture
				// mode (its enableMask bit clear). With configBits bit 4 set, writing either byte
				// clears the slot's status flag. The cases through 0x9f repeat this pattern, with
				// the slot index and mask advancing.
				if ((this.enableMask & 1) != 0)
				{
					this.slotValues[0] = (this.slotValues[0] & 0xff) | (a << 8);
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x01;
				}
				return;

			case 0x91:    // T81R w
				if ((this.enableMask & 1) != 0)
				{
					this.slotValues[0] = (this.slotValues[0] & 0xff00) | a;
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x01;
				}
				return;

			case 0x92:    // T82R w
				if ((this.enableMask & 2) != 0)
				{
					this.slotValues[1] = (this.slotValues[1] & 0xff) | (a << 8);
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x02;
				}
				return;

			case 0x93:    // T83R w
				if ((this.enableMask & 2) != 0)
				{
					this.slotValues[1] = (this.slotValues[1] & 0xff00) | a;
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x02;
				}
				return;

			case 0x94:    // T84R w
				if ((this.enableMask & 4) != 0)
				{
					this.slotValues[2] = (this.slotValues[2] & 0xff) | (a << 8);
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x04;
				}
				return;

			case 0x95:    // T85R w
				if ((this.enableMask & 4) != 0)
				{
					this.slotValues[2] = (this.slotValues[2] & 0xff00) | a;
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x04;
				}
				return;

			case 0x96:    // T86R w
				if ((this.enableMask & 8) != 0)
				{
					this.slotValues[3] = (this.slotValues[3] & 0xff) | (a << 8);
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x08;
				}
				return;

			case 0x97:    // T87R w
				if ((this.enableMask & 8) != 0)
				{
					this.slotValues[3] = (this.slotValues[3] & 0xff00) | a;
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x08;
				}
				return;

			case 0x98:    // T88R w
				if ((this.enableMask & 0x10) != 0)
				{
					this.slotValues[4] = (this.slotValues[4] & 0xff) | (a << 8);
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x10;
				}
				return;

			case 0x99:    // T89R w
				if ((this.enableMask & 0x10) != 0)
				{
					this.slotValues[4] = (this.slotValues[4] & 0xff00) | a;
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x10;
				}
				return;

			case 0x9a:    // T8AR w
				if ((this.enableMask & 0x20) != 0)
				{
					this.slotValues[5] = (this.slotValues[5] & 0xff) | (a << 8);
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x20;
				}
				return;

			case 0x9b:    // T8BR w
				if ((this.enableMask & 0x20) != 0)
				{
					this.slotValues[5] = (this.slotValues[5] & 0xff00) | a;
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x20;
				}
				return;

			case 0x9c:    // T8CR w
				if ((this.enableMask & 0x40) != 0)
				{
					this.slotValues[6] = (this.slotValues[6] & 0xff) | (a << 8);
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x40;
				}
				return;

			case 0x9d:    // T8DR w
				if ((this.enableMask & 0x40) != 0)
				{
					this.slotValues[6] = (this.slotValues[6] & 0xff00) | a;
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x40;
				}
				return;

			case 0x9e:    // T8ER w
				if ((this.enableMask & 0x80) != 0)
				{
					this.slotValues[7] = (this.slotValues[7] & 0xff) | (a << 8);
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x80;
				}
				return;

			case 0x9f:    // T8FR w
				if ((this.enableMask & 0x80) != 0)
				{
					this.slotValues[7] = (this.slotValues[7] & 0xff00) | a;
					if ((this.configBits & 0x10) != 0)
						this.statusBits &= ~0x80;
				}
				return;

			case 0xa0:    // T9CON w
				this.auxControl = a & 0x7f;
				return;

			case 0xa1:    // T9SF w    ???
				this.auxStatus &= ~a;
				return;

			case 0xa2:    // T90R w
				// The aux counter accepts writes regardless of enable; with configBits bit 4 set,
				// any byte write clears both auxStatus flags.
				this.auxCounter = (this.auxCounter & 0xff) | (a << 8);
				if ((this.configBits & 0x10) != 0)
					this.auxStatus = 0;
				return;

			case 0xa3:    // T91R w
				this.auxCounter = (this.auxCounter & 0xff00) | a;
				if ((this.configBits & 0x10) != 0)
					this.auxStatus = 0;
				return;

			case 0xad:    // BGREG w
				// Not used
				return;

			case 0xae:    // PFLSHF w
				this.portTData = a;
				break;

			case 0xaf:    // PFLSHS w
				this.portTDirection = a;
		}

		if ((getOutputLevel()) != before)
		{
			if (this.isTracing())
				Emulator.output.println(new StringBuffer("PortT,").append(this.cycles).append(",").append(ChipController.toHex4(getOutputLevel())).toString());
		}
	}

	/**
	 * Only stores the level; edges are detected against prevInputLevel at the next advanceTimers
	 * call.
	 */
	public final void setInputLevel(int level)
	{
		this.inputLevel = level;
	}

	public final void setTracing(boolean onOff)
	{
		this.tracing = onOff;
	}

	/**
	 * Restores register defaults and clears the counters and the watchdog lock. cycles,
	 * inputLevel, prevInputLevel, outputLevel, pendingSet and tracing are kept, and interrupt
	 * lines are not refreshed until the next updatePortOutputs.
	 */
	public final void reset()
	{
		this.timerControl = 0;       //   P8CON
		this.pendingFlags = 0;       //   IRQS
		this.watchdogControl = 7;    //   WDTM
		this.rangeLimitA = 0x0f;     //   P0CON u E.S.
		this.rangeLimitB = 0xff;     //   P1CON u E.S.
		this.rangeLimitC = 0x0f;     //   P2CON u E.S.
		this.rangeLimitD = 0xff;     //   P3CON u E.S.
		this.controlFlags = 0;       //   ??
		this.enableMask = 0;         //   T8IE
		this.levelBits = 0;          //   TOE
		this.valueBits = 0;          //   TSF
		this.counterWord = 0;        //   TCON
		this.sampleCounter = 0;
		this.configBits = 0;             //   T8CON
		this.modeHigh = 0;               //   T8TS
		this.modeLow = 0;                //   T9TS
		this.edgeBits = 0;
		this.selectHigh = 0;                //   T8PS0
		this.selectLow = 0;                //   T8PS1
		this.maskPrimary = 0;               //   T8IR
		this.maskSecondary = 0;             //   T9IR
		this.statusBits = 0;                //   T8SF
		this.overflowBits = 0;              //   T9SF  ???
		for (int i = 0; i < 8; i++)
			this.slotValues[i] = 0;  //   T8R0 - T8RF
		this.auxControl = 0;                //   T9CON
		this.auxStatus = 0;               // T9SF ????
		this.auxCounter = 0;                //   T9RO
		this.portTData = 0;    //   PFLSHF
		this.portTDirection = 0;    //   PFLSHS
		this.dividerCounter = 0;
		this.resetPending = false;
		this.lockState = 0xaa;
		this.lockedFlag = false;
		this.watchdogCounter = 0;
	} // reset

	/**
	 * Same register map as readPort but without the read-to-clear effects, so state can be
	 * inspected without changing it.
	 */
	public final int peekPort(int port)
	{
		switch (port)
		{
			case 0x14:  // P8CON w
				return this.timerControl;

			case 0x15:  // IRQS w 5
				return this.pendingFlags;

			case 0x16:  // WDTM w
				return this.watchdogControl;

			case 0x17:  // WDTE w 5
				return 0;

			case 0x40:  // P0CON w
				return this.rangeLimitA;

			case 0x41:  // P1CON w
				return this.rangeLimitB;

			case 0x42:  // P2CON w
				return this.rangeLimitC;

			case 0x43:  // P3CON w
				return this.rangeLimitD;

			case 0x47:  // ??
				return this.controlFlags;

			case 0x80:  // T8IE w
				return this.enableMask;

			case 0x81:  // T9IE w
				return 0;

			case 0x82:  // TOE w
				return this.levelBits;

			case 0x83:  // TSF w
				return this.valueBits;

			case 0x84:  // TCON0 r
				return (this.counterWord >> 8);

			case 0x85:  // TCON1 r
				return (this.counterWord & 0xff);

			case 0x86:  // T8CON
				return this.configBits;

			case 0x87:
				return 0;

			case 0x88:  // T8TS w
				return this.modeHigh;

			case 0x89:  // T9TS w
				return this.modeLow;

			case 0x8a:  // T8PS0 w
				return this.selectHigh;

			case 0x8b:  // T8PS1 w
				return this.selectLow;

			case 0x8c:  // T8IR w
				return this.maskPrimary;

			case 0x8d:  // T9IR w
				return this.maskSecondary;

			case 0x8e:  // T8SF w
				return this.statusBits;

			case 0x8f:  // T9SF w
				return this.overflowBits;

			case 0x90:  // T80R w
				return (this.slotValues[0] >> 8);

			case 0x91:  // T81R w
				return (this.slotValues[0] & 0xff);

			case 0x92:  // T82R w
				return (this.slotValues[1] >> 8);

			case 0x93:  // T83R w
				return (this.slotValues[1] & 0xff);

			case 0x94:  // T84R w
				return (this.slotValues[2] >> 8);

			case 0x95:  // T85R w
				return (this.slotValues[2] & 0xff);

			case 0x96:  // T86R w
				return (this.slotValues[3] >> 8);

			case 0x97:  // T87R w
				return (this.slotValues[3] & 0xff);

			case 0x98:  // T88R w
				return (this.slotValues[4] >> 8);

			case 0x99:  // T89R w
				return (this.slotValues[4] & 0xff);

			case 0x9a:  // T8AR w
				return (this.slotValues[5] >> 8);

			case 0x9b:  // T8BR w
				return (this.slotValues[5] & 0xff);

			case 0x9c:  // T8CR w
				return (this.slotValues[6] >> 8);

			case 0x9d:  // T8DR w
				return (this.slotValues[6] & 0xff);

			case 0x9e:  // T8ER w
				return (this.slotValues[7] >> 8);

			case 0x9f:  // T8FR w
				return (this.slotValues[7] & 0xff);

			case 0xa0:  // T91CON
				return this.auxControl;

			case 0xa1:  // T91SF w     // need more about the difference between this and $8e
				return this.auxStatus;

			case 0xa2:  // T90R w
				return (this.auxCounter >> 8);

			case 0xa3:  // T91R w
				return (this.auxCounter & 0xff);

			case 0xad:  // BGREG
				return 0;

			case 0xae:  // PFLSHF
			{
				// The driven mask holds slots with a nonzero mode or a levelBits bit that are
				// enabled in enableMask, and only while configBits bit 7 runs the counter.
				// Example: mask 0x01, direction 0x02, data 0x02, output 0x01 and input 0x04 give
				// 0x01 | 0x02 | 0x04 = 0x07.
				int mask = (this.edgeBits | this.levelBits) & this.enableMask & ((this.configBits & 0x80) != 0 ? 0xff : 0);
				return (mask & this.outputLevel) | (~mask & this.portTDirection & this.portTData) | (~mask & ~this.portTDirection & this.inputLevel);
			}

			case 0xaf:  // PFLHS
				return this.portTDirection;

			default:
				return 0;
		}

	} // peekPort

	/**
	 * One prescaled timer step, in this order: serial tick, signal generator, aux counter,
	 * watchdog, divider, main counter with its slots, then clearing pendingSet, latching
	 * prevInputLevel and updating interrupts. Because the input is latched last, every edge test
	 * in this call compares against the level from the previous call.
	 */
	private final void advanceTimers()
	{
		this.sci.tick();
		this.getHost().getSignalGenerator().generateSignal(this);
		if ((this.auxControl & 0x40) != 0)
			//   Event Control enabled?
		{
			if ((this.auxControl & 0x20) != 0)
				// on Auxillary input
			{
				// Gated mode samples only on cycle multiples of 64. Every stepCycle prescale (1,
				// 2, 4, 8) divides 64, so advanceTimers still runs on those cycles, for example on
				// every eighth call at prescale 8.
				if ((this.cycles & 0x3f) == 0)
				{
					if ((this.configBits & 0x80) != 0)
						if (((((this.inputLevel & 0x80) != 0) ? 1 : 0) ^ ((((this.auxControl & 0x10) != 0) ? 1 : 0))) != 0)
							// and direction matches?
						{
							++this.auxCounter;
							if (this.auxCounter == 0x10000)    // overflow condition
							{
								this.auxCounter = 0;
								this.auxStatus |= 2;
							}
						}
				}
				// An edge of the active polarity sets auxStatus bit 0 but does not count in gated
				// mode; with auxControl bit 4 clear, that is a falling edge (bit 7 now low).
				if (((this.prevInputLevel ^ this.inputLevel) & 0x80) != 0)
				{
					if (((((this.inputLevel & 0x80) == 0) ? 1 : 0) ^ ((((this.auxControl & 0x10) != 0) ? 1 : 0))) != 0)

						this.auxStatus |= 1;
				}
			}
			else
			{
				// In event mode, each edge of that polarity both sets the flag and counts.
				if (((this.prevInputLevel ^ this.inputLevel) & 0x80) != 0)
				{
					if (((((this.inputLevel & 0x80) == 0) ? 1 : 0) ^ ((((this.auxControl & 0x10) != 0) ? 1 : 0))) != 0)
					{
						this.auxStatus |= 1;
						++this.auxCounter;
						if (this.auxCounter == 0x10000)    // overflow condition
						{
							this.auxCounter = 0;
							this.auxStatus |= 2;
						}
					}
				}
			}
		}
		if ((this.watchdogControl & 7) != 0)
		{
			++this.watchdogCounter;
			// Example: period bits 1 give shift 13, so the interrupt is raised once the counter
			// reaches 8192, and again on every later call until port 0x17 completes the unlock
			// pair or reset runs.
			if ((this.watchdogCounter >> watchdogShifts[this.watchdogControl & 7]) != 0)
			{
				this.getHost().getInterrupts().setPending(0xfffa, true);
			}
		}
		++this.dividerCounter;
		// Fires when the counter reaches the indexed power of two. pendingFlags is assigned 0x80
		// rather than OR-ed, replacing any other bits.
		if ((this.dividerCounter & dividerMasks[this.timerControl & 7]) != 0)
		{
			this.dividerCounter = 0;
			this.pendingFlags = 0x80;
		}
		if ((this.configBits & 0x80) != 0)
		{
			// Timer 8 enabled?
			if (((this.cpu.getState() == 0) || (this.configBits & 0x40) == 0)) // TOUT enabled?  Yes
			{
				int previousOutput = this.outputLevel;
				++this.sampleCounter;
				// Example: maskSecondary & 7 == 2 counts on every fourth call; a value of 0 counts
				// on every call.
				if ((this.maskSecondary & 7) == 0 || (this.sampleCounter >> (this.maskSecondary & 7)) != 0)
				{
					this.sampleCounter = 0;
					// A pending restart loads 0 in place of this increment, so a slot-7 value of V
					// gives a period of V + 1 counts (V, then 0).
					if (this.resetPending)
					{
						counterWord = 0;
						this.resetPending = false;
					} else
						++counterWord;
					if (counterWord == 0x10000)    // overflow condition
					{
						counterWord = 0;
						this.overflowBits = 0x80;
					}
					for (int bit = 0; bit < 8; bit++)
					{
						int mask = 1 << bit;
						if ((this.enableMask & mask) != 0)    //is the bit in the timer enabled?
						{
							// A slot-7 match overrides every enabled slot that has a levelBits
							// bit: it loads valueBits into those output bits and sets status bit
							// 7, not the slot's own bit. Slot 7 itself takes this branch when its
							// own levelBits bit is set.
							if (this.slotValues[7] == counterWord && (this.enableMask & 0x80) != 0 && (this.levelBits & mask) != 0)
							{
								this.outputLevel = (this.outputLevel & ~mask) | (this.valueBits & mask);
								this.statusBits |= 0x80;
							} else if (this.slotValues[bit] == counterWord)
							{
								// Each slot has two mode bits: slot 0 uses modeLow bits 0-1 and
								// slot 7 uses modeHigh bits 6-7. Mode 1 toggles the output, 2
								// clears it, 3 sets it, and 0 leaves it alone.
								switch (((this.modeHigh << 8) | this.modeLow) >> (bit * 2) & 3)
								{
									case 1:
										this.outputLevel ^= mask;
										break;
									case 2:
										this.outputLevel &= ~mask;
										break;
									case 3:
										this.outputLevel |= mask;
										break;
								}
								this.statusBits |= mask;
								if (bit == 7 && (this.maskSecondary & 8) != 0)
								{
									this.resetPending = true;
								}
							} else if ((this.pendingSet & mask) != 0)
							{
								// A forced action from pendingSet applies the same mode action but
								// sets no status flag.
								switch (((this.modeHigh << 8) | this.modeLow) >> (bit * 2) & 3)
								{
									case 1:
										this.outputLevel ^= mask;
										break;
									case 2:
										this.outputLevel &= ~mask;
										break;
									case 3:
										this.outputLevel |= mask;
										break;
								}

							}
						} else if (((this.inputLevel ^ this.prevInputLevel) & mask) != 0)
						{
							// Capture slot: select value 1 captures on a rising edge, 2 on a
							// falling edge, 3 on either edge, and 0 never captures.
							int sel = (((this.selectHigh << 8) | this.selectLow) >> (bit * 2)) & 3;
							boolean drive = false;
							switch (sel)
							{
								case 1:
									drive = (this.inputLevel & mask) != 0;
									break;
								case 2:
									drive = (this.inputLevel & mask) == 0;
									break;
								case 3:
									drive = true;
									break;
							}
							if (drive)
							{
								// The captured value is counterWord after this step's increment.
								this.slotValues[bit] = this.counterWord;
								this.statusBits |= mask;
							}
						}
					}
					if (this.outputLevel != previousOutput)
					{
						if (this.isTracing())
							Emulator.output.println(new StringBuffer("PORTT,").append(cycles).append(",").append(Integer.toString(getOutputLevel())).append(",").append(ChipController.toHex4(getOutputLevel())).toString());
					}
				}//4
			}//3
		}//2
		// Cleared even when the counter did not advance, so a forced action written while the
		// counter is stopped has no effect.
		this.pendingSet = 0;
		this.prevInputLevel = this.inputLevel;
		this.updatePortOutputs();
	} // advanceTimers


	private final void computeEdgeBits()
	{
		// Example: modeHigh 0x40 and modeLow 0x03 give word 0x4003, which yields edgeBits 0x81
		// (slot 7 and slot 0).
		int word = (modeHigh << 8) + modeLow;
		int result = 0;
		for (int step = 0; step < 8; step++)
		{
			// Each step tests the top two bits, slot 7 first, and shifts the result left so slot 0
			// ends in bit 0.
			result = (result << 1) + ((word & 0xc000) != 0 ? 1 : 0);
			word = (word << 2) & 0xffff;
		}
		this.edgeBits = result;
	} // computeEdgeBits

	public final long getCycles()
	{
		return this.cycles;
	}

	public final Emulator getHost()
	{
		return host;
	}

	/**
	 * Handles a CPU read. With configBits bit 4 set, reading a counter byte clears overflowBits,
	 * reading an aux counter byte clears auxStatus, and reading a slot byte clears its status bit
	 * only when the slot is in capture mode. Unmapped ports read as 0.
	 */
	public final int readPort(int port)
	{
		switch (port)
		{
			case 0x14:  // P8CON w
				return this.timerControl;

			case 0x15:  // IRQS w 5
				return this.pendingFlags;

			case 0x16:  // WDTM w
				return this.watchdogControl;

			case 0x17:  // WDTE w 5
				return 0;

			case 0x40:  // P0CON w
				return this.rangeLimitA;

			case 0x41:  // P1CON w
				return this.rangeLimitB;

			case 0x42:  // P2CON w
				return this.rangeLimitC;

			case 0x43:  // P3CON w
				return this.rangeLimitD;

			case 0x47:  // ??
				return this.controlFlags;

			case 0x80:  // T8IE w
				return this.enableMask;

			case 0x81:  // T9IE w
				return 0;

			case 0x82:  // TOE w
				return this.levelBits;

			case 0x83:  // TSF w
				return this.valueBits;

			case 0x84:  // TCON0 r
				if ((this.configBits & 0x10) != 0)
				{
					this.overflowBits = 0;
				}
				return (this.counterWord >> 8);

			case 0x85:  // TCON1 r
				if ((this.configBits & 0x10) != 0)
				{
					this.overflowBits = 0;
				}
				return (this.counterWord & 0xff);

			case 0x86:  // T8CON
				return this.configBits;

			case 0x87:
				return 0;

			case 0x88:  // T8TS w
				return this.modeHigh;

			case 0x89:  // T9TS w
				return this.modeLow;

			case 0x8a:  // T8PS0 w
				return this.selectHigh;

			case 0x8b:  // T8PS1 w
				return this.selectLow;

			case 0x8c:  // T8IR w
				return this.maskPrimary;

			case 0x8d:  // T9IR w
				return this.maskSecondary;

			case 0x8e:  // T8SF w
				return this.statusBits;

			case 0x8f:  // T9SF w
				return this.overflowBits;

			case 0x90:  // T80R w
				if ((this.enableMask & 1) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x01;
				return (this.slotValues[0] >> 8);

			case 0x91:  // T81R w
				if ((this.enableMask & 1) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x01;
				return (this.slotValues[0] & 0xff);

			case 0x92:  // T82R w
				if ((this.enableMask & 2) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x02;
				return (this.slotValues[1] >> 8);

			case 0x93:  // T83R w
				if ((this.enableMask & 2) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x02;
				return (this.slotValues[1] & 0xff);

			case 0x94:  // T84R w
				if ((this.enableMask & 4) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x04;
				return (this.slotValues[2] >> 8);

			case 0x95:  // T85R w
				if ((this.enableMask & 4) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x04;
				return (this.slotValues[2] & 0xff);

			case 0x96:  // T86R w
				if ((this.enableMask & 8) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x08;
				return (this.slotValues[3] >> 8);

			case 0x97:  // T87R w
				if ((this.enableMask & 8) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x08;
				return (this.slotValues[3] & 0xff);

			case 0x98:  // T88R w
				if ((this.enableMask & 0x10) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x10;
				return (this.slotValues[4] >> 8);

			case 0x99:  // T89R w
				if ((this.enableMask & 0x10) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x10;
				return (this.slotValues[4] & 0xff);

			case 0x9a:  // T8AR w
				if ((this.enableMask & 0x20) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x20;
				return (this.slotValues[5] >> 8);

			case 0x9b:  // T8BR w
				if ((this.enableMask & 0x20) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x20;
				return (this.slotValues[5] & 0xff);

			case 0x9c:  // T8CR w
				if ((this.enableMask & 0x40) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x40;
				return (this.slotValues[6] >> 8);

			case 0x9d:  // T8DR w
				if ((this.enableMask & 0x40) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x40;
				return (this.slotValues[6] & 0xff);

			case 0x9e:  // T8ER w
				if ((this.enableMask & 0x80) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x80;
				return (this.slotValues[7] >> 8);

			case 0x9f:  // T8FR w
				if ((this.enableMask & 0x80) == 0 && (this.configBits & 0x10) != 0)
					this.statusBits &= ~0x80;
				return (this.slotValues[7] & 0xff);

			case 0xa0:  // T91CON
				return this.auxControl;

			case 0xa1:  // T91SF w     // need more about the difference between this and $8e
				return this.auxStatus;

			case 0xa2:  // T90R w
				if ((this.configBits & 0x10) != 0)
				{
					this.auxStatus = 0;
				}
				return (this.auxCounter >> 8);

			case 0xa3:  // T91R w
				if ((this.configBits & 0x10) != 0)
				{
					this.auxStatus = 0;
				}
				return (this.auxCounter & 0xff);

			case 0xad:  // BGREG
				return 0;

			case 0xae:  // PFLSHF
			{
				int mask = (this.edgeBits | this.levelBits) & this.enableMask & ((this.configBits & 0x80) != 0 ? 0xff : 0);
				return (mask & this.outputLevel) | (~mask & this.portTDirection & this.portTData) | (~mask & ~this.portTDirection & this.inputLevel);
			}

			case 0xaf:  // PFLHS
				return this.portTDirection;

			default:
				return 0x00;
		}
	}

	/**
	 * Port level as driven by this module: timer-driven bits come from outputLevel and other bits
	 * from portTData where the direction bit is set. Input-only bits read 0. writePort uses it to
	 * detect changes for tracing.
	 */
	public final int getOutputLevel()
	{
		int m = (this.edgeBits | this.levelBits) & this.enableMask & ((this.configBits & 0x80) != 0 ? 0xff : 0);
		int d = this.outputLevel & m;
		d |= this.portTDirection & ~m & this.portTData;
		return d;
	}

	public final int getInputLevel()
	{
		return this.inputLevel;
	}

	public final int getPinLevel()
	{
		// Bits driven either by the timer or by the direction register.
		return ((this.edgeBits | this.levelBits) & this.enableMask & ((this.configBits & 0x80) != 0 ? 0xff : 0)) | this.portTDirection;
	}

	public final boolean isTracing()
	{
		return this.tracing;
	}

	/**
	 * Recomputes each interrupt line as flag AND enable and sets or clears it, so clearing a flag
	 * or an enable withdraws the request on the next call. The divider line also needs
	 * timerControl bit 7. Slot flags are checked against maskPrimary, the overflow flag against
	 * maskSecondary bit 7, and the aux flags against auxControl bits 0-1.
	 */
	private final void updatePortOutputs()
	{
		interrupts.setPending(0xfff0, this.pendingFlags != 0 && (this.timerControl & 0x80) != 0);
		interrupts.setPending(0xffee, (this.statusBits & this.maskPrimary & 0x01) != 0);
		interrupts.setPending(0xffec, (this.statusBits & this.maskPrimary & 0x02) != 0);
		interrupts.setPending(0xffea, (this.statusBits & this.maskPrimary & 0x04) != 0);
		interrupts.setPending(0xffe8, (this.statusBits & this.maskPrimary & 0x08) != 0);
		interrupts.setPending(0xffe6, (this.statusBits & this.maskPrimary & 0x10) != 0);
		interrupts.setPending(0xffe4, (this.statusBits & this.maskPrimary & 0x20) != 0);
		interrupts.setPending(0xffe2, (this.statusBits & this.maskPrimary & 0x40) != 0);
		interrupts.setPending(0xffe0, (this.statusBits & this.maskPrimary & 0x80) != 0);
		interrupts.setPending(0xffde, (this.overflowBits & this.maskSecondary & 0x80) != 0);
		interrupts.setPending(0xffdc, (this.auxStatus & this.auxControl & 0x2) != 0);
		interrupts.setPending(0xffda, (this.auxStatus & this.auxControl & 0x1) != 0);

	} // updatePortOutputs
}//end class
