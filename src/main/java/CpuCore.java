/**
 * Emulates a CPU with 8-bit A and B, 16-bit D, X, Y, SP and PC, one instruction per step() call.
 * step() decodes an opcode, sending $18-prefixed opcodes to executePage2. It resolves operands
 * through the indexed-addressing decoders, updates registers, flags and memory, and charges cycles
 * to the timer. It then polls the interrupt controller to push a stack frame or take a reset
 * vector. Instruction bytes come from a four-byte queue aligned to an even address, which
 * updatePrefetch realigns after PC changes and fetchByte slides forward word by word. The state
 * field switches step() between decoding, STOP and WAI, which share the nine-byte frame that RTI
 * pops. bind() must run before reset() or step(), because it sets each collaborator field from the
 * Emulator.
 */
public final class CpuCore {

    /**
     * Source of every byte and word the core reads or writes, including opcodes, stack frames and
     * vectors. The code treats readWord as big-endian: updatePrefetch stores w >> 8 in the slot
     * for the lower address.
     */
    public MemoryDevice memory;
    public Registers r;
    /**
     * Polled after each instruction and in the stop and wait services. The code treats 0 from
     * pollVector as nothing pending and any other value as a vector address, which it compares
     * with $FFF2, $FFF4 and the reset range.
     */
    public InterruptController interrupts;
    /**
     * Four instruction bytes starting at prefetchAddress: slots 0 and 1 hold the word there and
     * slots 2 and 3 the next word. fetchByte indexes the queue by pc - prefetchAddress, so PC must
     * lie within those four bytes when it is called.
     */
    public int[] prefetchQueue = new int[4];
    /**
     * Even start address of the queued block. It is -1 after reset, a value that refillPrefetch
     * and updatePrefetch never store, because both store pc & $FFFE or an even value derived from
     * it.
     */
    public int prefetchAddress = -1;
    /**
     * Receives the cycle cost of each instruction through runCycles(n), or through stepCycle()
     * where the code charges a single step.
     */
    public TimerModule cycles;
    /**
     * Run state read by step(): 0 decodes instructions, 1 is set by stopCpu and handled by
     * serviceStop, and 2 is set by waitForInterrupt and handled by serviceWait. The services and
     * refillPrefetch put it back to 0.
     */
    public int state = 0;

    /**
     * Extra-cycle tables indexed by operand form: index 1 is charged for 9-bit offsets, 2 for
     * 16-bit offsets and 3 for the indirect forms. The three-entry tables here are passed only to
     * resolveOperand, which rejects indirect forms and so reads only index 1 and 2.
     */
    public static final int[] cyclesLea       = {0, 0, 0};
    public static final int[] cyclesBitSet    = {0, 0, 2};
    public static final int[] cyclesBitTest   = {0, 2, 4};
    /**
     * Four-entry tables go to effectiveAddress, which can read index 3. cyclesLoad serves reads,
     * jumps and MAXA-style compares; cyclesStore serves read-modify-write and the MAXM-style
     * stores; cyclesStoreZero serves plain stores and CLR; cyclesLoadByte serves CALL idx.
     */
    public static final int[] cyclesLoad      = {0, 0, 1, 3};
    public static final int[] cyclesStore     = {0, 1, 2, 3};
    public static final int[] cyclesStoreZero = {0, 1, 1, 3};
    public static final int[] cyclesLoadByte  = {0, 0, 1, 2};

    /**
     * Owning emulator, used to call reset() when a reset vector is taken.
     */
    public Emulator context;

    /**
     * Loads PC from the word at $FFFE, marks the prefetch block as unloaded with -1 and returns
     * the run state to 0. Among the registers, only PC is changed here.
     */
    public final void reset() throws MemoryException {
        prefetchAddress = -1;
        r.setPC(memory.readWord(0xFFFE));    // Set PC from $FFFE
        state = 0;
    }

    /**
     * Postbyte decoding for the move instructions: no constant offsets
     * and no indirection.
     */
    private final int indexedAddress() throws ValidationException, MemoryException {

        // Decodes the indexed postbyte for the MOVB and MOVW operands. Unlike resolveOperand, it
        // fetches no offset bytes and charges no cycles. The 9- and 16-bit constant-offset forms
        // and both indirect forms throw ValidationException. That leaves 5-bit offsets, pre/post
        // increment or decrement, and A, B or D accumulator offsets.
        final int postbyte = fetchByte();

        // Top three bits set selects the extended group. Bit 2 clear means a constant offset,
        // which is refused here; bit 2 set means an accumulator offset.
        if ((postbyte & 0xE0) == 0xE0) {        // Accumulator offset
            if ((postbyte & 4) == 0) {
                throw new ValidationException("Invalid Index Mode in previous byte");
            }
            int addr;
            // Bits 1..0 pick the accumulator added to the base: 0 A, 1 B, 2 D. Value 3 is the
            // D-indirect form, which is refused after the sum below.
            switch (postbyte & 3) {
                case 0 : addr = r.getRegA(); break;
                case 1 : addr = r.getRegB(); break;
                default : addr = r.getAB(); break;
            }

            // Bits 4..3 pick the base register X, Y, SP or PC. For PC, the base is the value after
            // the postbyte, because fetchByte has already advanced it.
            switch ((postbyte >> 3) & 3) {      // <xb> -------------------
                case 0 : addr += r.getRegX(); break;
                case 1 : addr += r.getRegY(); break;
                case 2 : addr += r.getSP();   break;
                case 3 : addr += r.getPC();   break;
                default : break;
            }
            if ((postbyte & 3) == 3) {
                throw new ValidationException("Invalid Index Mode in previous byte");
            }
            // Masking wraps the 16-bit sum: with X = $FFF0 and B = $20 the result is $0010.
            return addr & 0xFFFF;
        }

        // Handle single byte operands

        if ((postbyte & 0x20) == 0) {           // <acmd> <xb>

            // Bit 5 clear selects a 5-bit signed offset in bits 4..0, with the base register in
            // bits 7..6.
            int addr = postbyte & 0x1F;         // "+/-5 Bit Offset Indexed"
            if ((addr & 0x10) != 0) {
                // Sign extension by ORing with $FFE0 also overwrites the register-select bits
                // 7..5. So postbyte $5F (Y, offset -1) gives $FFFF, and adding Y then masking
                // yields Y - 1.
                addr = postbyte | 0xFFE0;
            }

            switch (postbyte >> 6) {            // <xb> -------------------
                case 0 : addr += r.getRegX(); break;
                case 1 : addr += r.getRegY(); break;
                case 2 : addr += r.getSP();   break;
                case 3 : addr += r.getPC();   break;
                default : break;
            }
            return addr & 0xFFFF;
        }

        // Pre or Post Inc/Dec Indexed

        int offset = postbyte & 15;
        // Bits 3..0 encode the step: 0..7 become +1..+8 after the increment below, and 8..15
        // become -8..-1 after sign extension. Bit 4 chooses post (set) or pre (clear), and bits
        // 7..6 choose the register.
        if ((offset & 8) == 8) {                // +/-1 .. +/-8
            offset = postbyte | 0xFFF0;
        }
        else {
            // Example: postbyte $22 selects X with a pre-increment of 3, since 2 + 1 = 3.
            offset++;
        }

        // The register is updated in place and offset is reused to hold its new value. Pre forms
        // therefore return the updated address and post forms the value before the step. Example:
        // X = $1000 with postbyte $30 (post, +1) sets X to $1001 and returns $1000.
        int originalReg = 0;
        switch (postbyte >> 6) {                // <xb> -------------------
            case 0 :
                originalReg = r.getRegX();
                r.setRegX(offset = (originalReg + offset) & 0xFFFF);
                break;
            case 1 :
                originalReg = r.getRegY();
                r.setRegY(offset = (originalReg + offset) & 0xFFFF);
                break;
            case 2 :
                originalReg = r.getSP();
                r.setSP(offset = (originalReg + offset) & 0xFFFF);
                break;
            default :
                break;
        }
        return (postbyte & 16) == 0 ? offset : originalReg;
    }

    /**
     * Runs one step while WAI has the core waiting. waitForInterrupt already stacked the register
     * frame, so a pending vector only sets masks, loads PC and returns state to 0. With nothing
     * pending, one idle cycle is charged and the core keeps waiting.
     */
    private final void serviceWait() throws ValidationException, MemoryException {

        final int irq = interrupts.pollVector();
        if (irq != 0) {
            state = 0;
            // Vectors below $FFFA are handled as ordinary interrupts. $FFFA and above go to the
            // else branch, which resets the emulator before loading the vector.
            if (irq < 0xFFFA) {
                r.setFlagI(true);
                // IRQ is acknowledged by lowering its line. XIRQ is acknowledged by clearing its
                // pending bit and setting the X mask.
                if (irq == 0xFFF2) {
                    interrupts.setIrqLine(false);
                }
                else if (irq == 0xFFF4) {
                    interrupts.setPending(0xFFF4, false);
                    r.setFlagX(true);
                }
                int pc = memory.readWord(irq);
                r.setPC(pc);
                updatePrefetch();
                cycles.runCycles(5);
                // A vector word of 0 counts as an uninitialized table entry. The check runs after
                // PC, prefetch and cycles are updated, so the exception leaves those changes in
                // place.
                if (pc == 0) raiseVectorException(irq);
            }
            else {
                // The emulator reset comes before the vector read, so the PC loaded from the
                // vector is written after anything the reset changes.
                getContext().reset();
                int pc = memory.readWord(irq);
                r.setPC(pc);
                updatePrefetch();
                cycles.runCycles(5);
                if (pc == 0) raiseVectorException(irq);
            }
        }
        else {
            // Only time passes; state stays 2, so the next step() comes back here.
            cycles.stepCycle();
        }
    }

    /**
     * Runs one step while STOP has the core halted. Three cases end the halt. The $FFFE vector
     * resets the emulator. A pending XIRQ while X is set resumes after STOP without vectoring. Any
     * other nonzero vector is taken without stacking again, because stopCpu already pushed the
     * frame. When none applies, nothing is charged and state stays 1.
     */
    private final void serviceStop() throws ValidationException, MemoryException {

        final int irq = interrupts.pollVector();
        // The reset vector is checked first, so it wins over the masked-XIRQ resume below.
        if (irq == 0xFFFE) {
            state = 0;
            getContext().reset();
            int pc = memory.readWord(irq);
            r.setPC(pc);
            updatePrefetch();
            cycles.runCycles(5);
            if (pc == 0) raiseVectorException(irq);
            return;
        }

        // XIRQ pending while X is set: adding 9 to SP drops the frame stopCpu pushed, and
        // execution continues at the PC already past STOP. The other registers still hold their
        // values, because stopCpu changed only SP.
        if (interrupts.isPending(0xFFF4) && r.isFlagX()) {
            state = 0;
            r.setSP((r.getSP() + 9) & 0xFFFF);
            updatePrefetch();
            cycles.runCycles(2);
            return;
        }

        // Any other pending vector is taken on top of the frame stopCpu pushed, so the handler's
        // RTI returns to the instruction after STOP.
        if (irq != 0) {
            state = 0;
            r.setFlagI(true);
            if (irq == 0xFFF2) {
                interrupts.setIrqLine(false);
            }
            else if (irq == 0xFFF4) {
                interrupts.setPending(0xFFF4, false);
                r.setFlagX(true);
            }
            int pc = memory.readWord(irq);
            r.setPC(pc);
            updatePrefetch();
            cycles.runCycles(5);
            if (pc == 0) raiseVectorException(irq);
        }
    }

    /**
     * Names a vector from its address for the error message; unlisted addresses appear in hex. It
     * always throws, and every caller shown reaches it only after loading PC from that vector.
     */
    private final void raiseVectorException(final int irq) throws ValidationException {

        String vector;
        switch (irq) {
            case 0xFFFE : vector = "Reset"; break;
            case 0xFFFC : vector = "COP Clock Monitor Reset"; break;
            case 0xFFFA : vector = "COP Failure Reset"; break;
            case 0xFFF8 : vector = "Unimplemented Instr. Trap"; break;
            case 0xFFF6 : vector = "SWI"; break;
            case 0xFFF4 : vector = "XIRQ"; break;
            case 0xFFF2 : vector = "IRQ"; break;
            case 0xFFF0 : vector = "RTI"; break;
            case 0xFFEE : vector = "Timer Channel 0"; break;
            case 0xFFEC : vector = "Timer Channel 1"; break;
            case 0xFFEA : vector = "Timer Channel 2"; break;
            case 0xFFE8 : vector = "Timer Channel 3"; break;
            case 0xFFE6 : vector = "Timer Channel 4"; break;
            case 0xFFE4 : vector = "Timer Channel 5"; break;
            case 0xFFE2 : vector = "Timer Channel 6"; break;
            case 0xFFE0 : vector = "Timer Channel 7"; break;
            case 0xFFDE : vector = "Timer Overflow"; break;
            case 0xFFDC : vector = "Pulse Acc. Overflow"; break;
            case 0xFFDA : vector = "Pulse Acc. Input Edge"; break;
            case 0xFFD8 : vector = "SPI Serial Transfer Complete"; break;
            case 0xFFD6 : vector = "SCI 0"; break;
            case 0xFFD4 : vector = "SCI 1"; break;
            case 0xFFD2 : vector = "ATD"; break;
            case 0xFFD0 : vector = "Key Wakeup J"; break;
            case 0xFFCE : vector = "Key Wakeup H"; break;
            default : vector = "Unexpected Vector $" + Integer.toHexString(irq); break;
        }
        throw new ValidationException(vector + " Vector Not Initialized");
    }


    /**
     * Reloads all four queue bytes at the even address at or below PC. It uses peekByte, whose
     * null result the code treats as an address PC cannot use, and a null in either word aborts
     * with MemoryException. It also sets state to 0, so a stopped or waiting core decodes again on
     * its next step().
     */
    public final void refillPrefetch() throws MemoryException {

        final int pc = r.getPC();
        // Example: PC $2003 gives block $2002, so the queue holds $2002..$2005 and PC maps to slot
        // 1.
        prefetchAddress = pc & 0xFFFE;
        final Integer b0 = memory.peekByte(prefetchAddress);
        final Integer b1 = memory.peekByte(prefetchAddress + 1);
        state = 0;

        if (b0 != null && b1 != null) {
            prefetchQueue[0] = b0;
            prefetchQueue[1] = b1;
        }
        else {
            throw new MemoryException("PC cannot be set to this location, " + ChipController.toHex4(pc));
        }

        // The second word wraps at $FFFF: block $FFFE takes slots 2 and 3 from $0000 and $0001.
        final Integer b2 = memory.peekByte((prefetchAddress + 2) & 0xFFFF);
        final Integer b3 = memory.peekByte((prefetchAddress + 3) & 0xFFFF);

        if (b2 != null && b3 != null) {
            prefetchQueue[2] = b2;
            prefetchQueue[3] = b3;
        }
        else {
            throw new MemoryException("PC cannot be set to this location in simulator, " + ChipController.toHex4(pc));
        }
    }

    /**
     * Reloads the queue from memory at the current PC when the write event passes this test
     * against the four-byte window starting at prefetchAddress. The reload also resets state to 0
     * through refillPrefetch.
     */
    public final void onMemoryWrite(final MemoryEvent e) throws MemoryException {

        if (e.getAddress() <= (prefetchAddress + 3) && e.getValue() >= prefetchAddress) {
            refillPrefetch();
        }
    }


    /**
     * Brings the prefetch queue in line with the current PC.
     */
    private final void updatePrefetch() throws MemoryException {

        // Realigns the queue after PC was changed by a jump, branch, return or vector. A PC in the
        // block's first word needs nothing. A PC in the second word slides the queue one word and
        // reads only the next word. Any other PC reloads both words at pc & $FFFE. step() calls
        // this before each decode so that fetchByte finds PC inside the queue.
        final int pc = r.getPC();

        // Still in the queued block
        if (pc >= prefetchAddress && pc <= (prefetchAddress + 1)) {
            return;
        }
        // Queued block advanced by one word
        if (pc >= (prefetchAddress + 2) && pc <= (prefetchAddress + 3)) {
            // Example: block $1000 with PC $1003 moves slots 2 and 3 down, sets the block to $1002
            // and reads the word at $1004 into slots 2 and 3.
            prefetchQueue[0] = prefetchQueue[2];
            prefetchQueue[1] = prefetchQueue[3];
            prefetchAddress = (prefetchAddress + 2) & 0xFFFF;

            final int w = memory.readWord((prefetchAddress + 2) & 0xFFFF);
            prefetchQueue[2] = w >> 8;
            prefetchQueue[3] = w & 0xFF;
            return;
        }
        // In a new block
        prefetchAddress = pc & 0xFFFE;

        // Example: a jump to $4001 loads the word at $4000 into slots 0 and 1 and the word at
        // $4002 into slots 2 and 3, so the next fetch returns slot 1.
        int w = memory.readWord(prefetchAddress);
        prefetchQueue[0] = w >> 8;
        prefetchQueue[1] = w & 0xFF;

        w = memory.readWord((prefetchAddress + 2) & 0xFFFF);
        prefetchQueue[2] = w >> 8;
        prefetchQueue[3] = w & 0xFF;
    }

    /**
     * Returns the byte at PC and advances PC by one, wrapping at $FFFF. In the block's first word
     * it indexes the queue directly. In the second word it first slides the queue one word ahead
     * and reads the next word, so a multi-byte instruction streams through without a full reload.
     */
    private final int fetchByte() throws MemoryException {

        final int pc = r.getPC();
        r.setPC((pc + 1) & 0xFFFF);
        if (pc <= (prefetchAddress + 1)) {
            return prefetchQueue[pc - prefetchAddress];
        }

        // Example: block $1000 and PC $1002: slots 2 and 3 move down, the block becomes $1002, the
        // word at $1004 refills slots 2 and 3, and slot 0 (address $1002) is returned.
        prefetchQueue[0] = prefetchQueue[2];
        prefetchQueue[1] = prefetchQueue[3];

        prefetchAddress = (prefetchAddress + 2) & 0xFFFF;
        final int w = memory.readWord((prefetchAddress + 2) & 0xFFFF);

        prefetchQueue[2] = w >> 8;
        prefetchQueue[3] = w & 0xFF;

        return prefetchQueue[pc - prefetchAddress];
    }

    /**
     * Reads a 16-bit operand from the instruction stream as two byte fetches, high byte first, so
     * the stream bytes $12 $34 give $1234.
     */
    private final int fetchWord() throws MemoryException {

        final int hi = fetchByte();
        return (hi << 8) + fetchByte();
    }

    /**
     * Takes each collaborator field from the emulator. reset(), step() and the fetch helpers
     * dereference these fields, so bind must run before any of them.
     */
    public final void bind(final Emulator context) {
        this.context = context;
        this.cycles = context.getTimer();
        this.interrupts = context.getInterrupts();
        this.memory = context.getMemory();
        this.r = context.getRegisters();
    }

    /**
     * Returns 0 when decoding, 1 after STOP and 2 after WAI.
     */
    public final int getState() {
        return state;
    }

    public final Emulator getContext() {
        return context;
    }


    /* ---------------------------- Flag Operations---------------------------------------- */

    private final void branchLongIf(final boolean condition) throws MemoryException {
        // Long conditional branch. The 16-bit offset is fetched whether or not the branch is
        // taken, so a not-taken branch leaves PC after the four-byte instruction. Adding the
        // unsigned offset and masking to 16 bits acts as a signed add: PC $2004 plus $FFF0 becomes
        // $1FF4, 16 bytes back. A taken branch costs 4 cycles, a not-taken one 3.
        final int delta = fetchWord();

        if (condition) {
            r.setPC((r.getPC() + delta) & 0xFFFF);
            cycles.runCycles(4);
            updatePrefetch();
        }
        else {
            cycles.runCycles(3);
        }
    }

    /**
     * Two's-complement negation of a byte. Z marks a zero result, V marks $80 (whose negation is
     * itself), and C is set for any nonzero input. Example: 1 gives $FF with N and C set.
     */
    private final int negateByte(int reg) {
        int result = ChipController.toSignedByte(-reg & 0xff);
        r.setFlagN(result < 0);
        r.setFlagZ(result == 0);
        r.setFlagV(result == -128);
        r.setFlagC(result != 0);
        return result & 0xff;
    }

    /**
     * Adds 1 modulo 256. V is set only when $7F becomes $80, and C keeps its value.
     */
    private final int incrementByte(final int reg) {
        final int result = (reg + 1) & 0xFF;
        r.setFlagN((result & 0x80) != 0);
        r.setFlagZ(result == 0);
        r.setFlagV(result == 0x80);
        return result;
    }

    /**
     * Subtracts 1 modulo 256. V is set only when $80 becomes $7F, and C keeps its value. Example:
     * 0 gives $FF with N set.
     */
    private final int decrementByte(final int reg) {
        final int result = (reg - 1) & 0xFF;
        r.setFlagN((result & 0x80) != 0);
        r.setFlagZ(result == 0);
        r.setFlagV(result == 0x7F);
        return result;
    }

    /**
     * Sets only Z. INX, DEX, INY and DEY use it, so they leave N, V and C unchanged.
     */
    private final int updateZeroFlag(final int result) {
        r.setFlagZ(result == 0);
        return result;
    }

    /**
     * Flag update for byte loads, stores and transfers: Z and N come from the value, V is cleared
     * and C is untouched. The value is returned unchanged, so the call can wrap a load or store
     * argument.
     */
    private final int updateZero(final int result) {
        r.setFlagZ(result == 0);
        r.setFlagN((result & 128) != 0);
        r.setFlagV(false);
        return result;
    }

    /**
     * Word form of updateZero, taking N from bit 15. It serves the word loads and stores of D, X,
     * Y and SP.
     */
    private final int updateZeroWord(final int result) {
        r.setFlagZ(result == 0);
        r.setFlagN((result & 32768) != 0);
        r.setFlagV(false);
        return result;
    }

    /* ---------------------------- Addressing ---------------------------------------- */

    /**
     * Indexed addressing without indirection.
     */
    private final int resolveOperand(final int[] cycleTable) throws ValidationException, MemoryException {

        // Decodes an indexed postbyte for LEA and the bit instructions. It also fetches the offset
        // bytes after the postbyte, charging cycleTable[1] for a 9-bit offset and cycleTable[2]
        // for a 16-bit one. Both indirect forms throw ValidationException, so index 3 is never
        // read.
        final int postbyte = fetchByte();

        if ((postbyte & 0xE0) == 0xE0) {

            // Bit 2 clear means a constant offset follows. Bits 1..0 then select 0 positive 9-bit,
            // 1 negative 9-bit, 2 16-bit and 3 16-bit indirect.
            if ((postbyte & 4) == 0) {         // 9 or 16 bit constant offset
                if ((postbyte & 3) == 3) {
                    throw new ValidationException("Indirect addressing not allowed here");
                }

                int addr;
                switch (postbyte & 3) {
                    case 0x00 : // 9 Bit Offset, positive
                        addr = fetchByte();
                        cycles.runCycles(cycleTable[1]);
                        break;
                    case 0x01 : // 9 Bit Offset, negative
                        // Negative 9-bit offset: the fetched byte gets $FF in its high byte, so
                        // byte $F0 means -16. With X = $1000, ($F0 + $FF00 + $1000) & $FFFF =
                        // $0FF0.
                        addr = fetchByte() + 0xFF00;
                        cycles.runCycles(cycleTable[1]);
                        break;
                    default : // 16 Bit Offset
                        addr = fetchWord();
                        cycles.runCycles(cycleTable[2]);
                        break;
                }

                // A PC base here is the address after the offset bytes, because they were fetched
                // above.
                switch ((postbyte >> 3) & 3) {   // <xb> -------------------
                    case 0 : addr += r.getRegX(); break;
                    case 1 : addr += r.getRegY(); break;
                    case 2 : addr += r.getSP();   break;
                    case 3 : addr += r.getPC();   break;
                    default : break;
                }
                return addr & 0xFFFF;
            }

            // Accumulator offset
            if ((postbyte & 3) == 3) {
                throw new ValidationException("Indirect addressing not allowed here");
            }

            int addr;
            switch (postbyte & 3) {
                case 0x00 : addr = r.getRegA(); break;
                case 0x01 : addr = r.getRegB(); break;
                default : addr = r.getAB(); break;
            }

            switch ((postbyte >> 3) & 3) {   // <xb> -------------------
                case 0 : addr += r.getRegX(); break;
                case 1 : addr += r.getRegY(); break;
                case 2 : addr += r.getSP();   break;
                case 3 : addr += r.getPC();   break;
                default : break;
            }
            return addr & 0xFFFF;
        }

        // Handle single byte operands

        if ((postbyte & 0x20) == 0) {  // <acmd> <xb>

            int addr = postbyte & 0x1F;             // "+/-5 Bit Offset Indexed"
            if ((addr & 0x10) != 0) {
                addr = postbyte | 0xFFE0;
            }

            switch (postbyte >> 6) {            // <xb> -------------------
                case 0 : addr += r.getRegX(); break;
                case 1 : addr += r.getRegY(); break;
                case 2 : addr += r.getSP();   break;
                case 3 : addr += r.getPC();   break;
                default : break;
            }
            return addr & 0xFFFF;
        }

        // Pre or Post Inc/Dec Indexed

        int offset = postbyte & 15;
        if ((offset & 8) == 8) {            // +/-1 .. +/-8
            offset = postbyte | 0xFFF0;
        }
        else {
            offset++;
        }

        int originalReg = 0;
        switch (postbyte >> 6) {            // <xb> -------------------
            case 0 :
                originalReg = r.getRegX();
                r.setRegX(offset = (originalReg + offset) & 0xFFFF);
                break;
            case 1 :
                originalReg = r.getRegY();
                r.setRegY(offset = (originalReg + offset) & 0xFFFF);
                break;
            case 2 :
                originalReg = r.getSP();
                r.setSP(offset = (originalReg + offset) & 0xFFFF);
                break;
            default :
                break;
        }
        return (postbyte & 16) == 0 ? offset : originalReg;
    }

    /**
     * Indexed addressing including the indirect modes.
     */
    private final int effectiveAddress(final int[] cycleTable) throws MemoryException {

        // Decodes an indexed postbyte for loads, stores, read-modify-write ops, compares, JMP, JSR
        // and CALL, including both indirect forms. Extra cycles come from cycleTable: index 1 for
        // 9-bit offsets, 2 for 16-bit offsets and 3 for the indirect forms. In an indirect form,
        // the computed address locates a 16-bit pointer, and that pointer is returned.
        final int postbyte = fetchByte();

        if ((postbyte & 0xE0) == 0xE0) {

            // Bits 1..0 here: 0 and 1 are 9-bit offsets, 2 a 16-bit offset, and 3 a 16-bit offset
            // whose sum is dereferenced.
            if ((postbyte & 4) == 0) {         // constant offset, or 16 bit indirect
                int addr;
                switch (postbyte & 3) {
                    case 0 :
                        addr = fetchByte();
                        cycles.runCycles(cycleTable[1]);
                        break;
                    case 1 :
                        addr = fetchByte() + 0xFF00;
                        cycles.runCycles(cycleTable[1]);
                        break;
                    case 2 :
                        addr = fetchWord();
                        cycles.runCycles(cycleTable[2]);
                        break;
                    default :
                        addr = fetchWord();
                        cycles.runCycles(cycleTable[3]);
                        break;
                }

                switch ((postbyte >> 3) & 3) {   // <xb> -------------------
                    case 0 : addr += r.getRegX(); break;
                    case 1 : addr += r.getRegY(); break;
                    case 2 : addr += r.getSP();   break;
                    case 3 : addr += r.getPC();   break;
                    default : break;
                }
                // Indirect example: X = $1000 with offset $0010 reads the word at $1010 and
                // returns it as the address.
                if ((postbyte & 3) == 3) {
                    return memory.readWord(addr & 0xFFFF);
                }
                return addr & 0xFFFF;
            }

            // Accumulator offset, or D indirect
            int addr;
            switch (postbyte & 3) {
                case 0 : addr = r.getRegA(); break;
                case 1 : addr = r.getRegB(); break;
                default : addr = r.getAB(); break;
            }

            switch ((postbyte >> 3) & 3) {   // <xb> -------------------
                case 0 : addr += r.getRegX(); break;
                case 1 : addr += r.getRegY(); break;
                case 2 : addr += r.getSP();   break;
                case 3 : addr += r.getPC();   break;
                default : break;
            }
            // D indirect: D plus the base register locates the pointer, and the word stored there
            // is the result.
            if ((postbyte & 3) == 3) {
                cycles.runCycles(cycleTable[3]);
                return memory.readWord(addr & 0xFFFF);
            }
            return addr & 0xFFFF;
        }

        // Handle single byte operands

        if ((postbyte & 0x20) == 0) {  // <acmd> <xb>

            int addr = postbyte & 0x1F;             // "+/-5 Bit Offset Indexed"
            if ((addr & 0x10) != 0) {
                addr = postbyte | 0xFFE0;
            }

            switch (postbyte >> 6) {            // <xb> -------------------
                case 0 : addr += r.getRegX(); break;
                case 1 : addr += r.getRegY(); break;
                case 2 : addr += r.getSP();   break;
                case 3 : addr += r.getPC();   break;
                default : break;
            }
            return addr & 0xFFFF;
        }

        // Pre or Post Inc/Dec Indexed

        int offset = postbyte & 15;
        if ((offset & 8) == 8) {            // +/-1 .. +/-8
            offset = postbyte | 0xFFF0;
        }
        else {
            offset++;
        }

        int originalReg = 0;
        switch (postbyte >> 6) {            // <xb> -------------------
            case 0 :
                originalReg = r.getRegX();
                r.setRegX(offset = (originalReg + offset) & 0xFFFF);
                break;
            case 1 :
                originalReg = r.getRegY();
                r.setRegY(offset = (originalReg + offset) & 0xFFFF);
                break;
            case 2 :
                originalReg = r.getSP();
                r.setSP(offset = (originalReg + offset) & 0xFFFF);
                break;
            default :
                break;
        }
        return (postbyte & 16) == 0 ? offset : originalReg;
    }


    /**
     * RTI pops the nine-byte frame pushed by the interrupt entry in step(), WAI or STOP. It reads
     * from the lowest address up: CCR, B:A, X, Y, PC. If another vector is pending after the
     * restore, SP stays on the frame and the new vector is taken at once without pushing again.
     * Otherwise SP moves past the frame.
     */
    private final void returnFromInterrupt() throws MemoryException {

        int sp = r.getSP();

        r.setFlags(memory.readByte(sp++));

        // The word's high byte goes to B and its low byte to A, matching the push of (B << 8) + A.
        final int w = memory.readWord(sp & 0xFFFF);
        r.setRegB(w >> 8);
        r.setRegA(w & 0xff);
        sp += 2;

        // With CCR at SP, B:A is at SP+1, X at SP+3, Y at SP+5 and PC at SP+7. The +4, -2, +4
        // steps read X, then PC, then Y, and leave sp at SP+9, just past the frame.
        r.setRegX(memory.readWord(sp & 0xFFFF));    sp += 4;
        r.setPC(memory.readWord(sp & 0xFFFF));      sp -= 2;
        r.setRegY(memory.readWord(sp & 0xFFFF));    sp += 4;

        cycles.runCycles(5);

        // A pending interrupt reuses the stacked frame
        final int irq = interrupts.pollVector();
        // SP is not written on this path, so it still points at the CCR byte of the frame just
        // read. The next handler's RTI pops those same bytes.
        if (irq != 0) {
            if (irq <= 0xFFF4) {
                r.setFlagI(true);
                if (irq == 0xFFF2) {
                    interrupts.setIrqLine(false);
                }
                else if (irq == 0xFFF4) {
                    interrupts.setPending(0xFFF4, false);
                    r.setFlagX(true);
                }
            }
            r.setPC(memory.readWord(irq));
            cycles.runCycles(5);
        }
        else {
            // No vector pending: SP moves past the nine bytes. The realign below runs on both
            // paths, because PC changed either way.
            r.setSP(sp & 0xFFFF);
            cycles.runCycles(3);
        }
        updatePrefetch();
    }

    /**
     * DBEQ, DBNE, TBEQ, TBNE, IBEQ and IBNE.
     */
    private final void loopBranch() throws ValidationException, MemoryException {
        // Loop primitive. The next byte selects the operation in bits 7..5, the offset sign in bit
        // 4 and the register in bits 3..0, and the byte after it holds the low eight offset bits.
        // The register is decremented, incremented or only tested, and the branch is taken when
        // the EQ or NE condition holds. Three cycles are charged whether or not it branches.
        final int op = fetchByte();
        int offset = fetchByte();
        // Bit 4 extends the offset: byte $FA becomes $FFFA, which acts as -6 once added to PC and
        // masked.
        if ((op & 0x10) != 0) {
            offset = 0xFF00 | offset;
        }

        int delta = 0;
        int branchIfZero = 0;
        // delta is the change applied to the register, 0 for the test forms. branchIfZero is 1 for
        // the EQ forms.
        switch ((op >> 5) & 7) {
            case 0 : delta = -1; branchIfZero = 1; break;   // DBEQ
            case 1 : delta = -1; break;                     // DBNE
            case 2 : branchIfZero = 1; break;               // TBEQ
            case 3 : break;                                 // TBNE
            case 4 : delta = 1; branchIfZero = 1; break;    // IBEQ
            case 5 : delta = 1; break;                      // IBNE
            default : throw new ValidationException("Invalid loop instruction");
        }

        int result;
        // Register codes: 0 A, 1 B, 4 D, 5 X, 6 Y, 7 SP. Byte registers wrap at 256 and the rest
        // at 65536. Any other code throws before a register is written.
        switch (op & 0xF) {
            case 0 : r.setRegA(result = (r.getRegA() + delta) & 0xFF); break;
            case 1 : r.setRegB(result = (r.getRegB() + delta) & 0xFF); break;
            case 4 : r.setAB(result = (r.getAB() + delta) & 0xFFFF); break;
            case 5 : r.setRegX(result = (r.getRegX() + delta) & 0xFFFF); break;
            case 6 : r.setRegY(result = (r.getRegY() + delta) & 0xFFFF); break;
            case 7 : r.setSP(result = (r.getSP() + delta) & 0xFFFF); break;
            default : throw new ValidationException("Invalid loop instruction");
        }
        cycles.runCycles(3);
        // The XOR branches on zero for EQ forms and on nonzero for NE forms. Example: DBNE X with
        // X = 1 gives 0, and 0 XOR 0 means no branch. With X = 5 it gives 4, and 0 XOR 1 branches.
        if ((branchIfZero ^ (result != 0 ? 1 : 0)) != 0) {
            r.setPC((r.getPC() + offset) & 0xFFFF);
            updatePrefetch();
        }
    }

    /**
     * REV: fuzzy rule evaluation with 8 bit offsets from Y.
     */
    private final void ruleEvaluation() throws MemoryException {
        // REV walks a byte list at X. Bytes below 254 are offsets from Y to operands, 254
        // separates groups and toggles V, and 255 ends the list. With V clear, A keeps the minimum
        // of itself and each operand read. With V set, each operand below A is overwritten with A.
        // A becomes 255 at a separator reached with V set.
        int operand = 0;
        int element = memory.readByte(r.getRegX());
        r.setRegX((r.getRegX() + 1) & 0xFFFF);
        cycles.runCycles(3);
        int current;
        do {
            current = element;
            // operand is loaded only for offset entries; at 254 and 255 it keeps the previous
            // value.
            if (current < 254) {
                operand = memory.readByte((current + r.getRegY()) & 0xFFFF);
            }
            cycles.stepCycle();
            // Interruptible between entries. PC goes back over the two opcode bytes $18 $3A, and X
            // goes back to the current entry. After step() takes the vector and RTI returns, REV
            // restarts at that entry with the stacked A and CCR.
            if (interrupts.pollVector() != 0) {
                r.setPC((r.getPC() - 2) & 0xFFFF);
                r.setRegX((r.getRegX() - 1) & 0xFFFF);
                cycles.runCycles(2);
                return;
            }
            if (current == 254) {
                if (r.isFlagV()) {
                    r.setRegA(255);
                }
                r.setFlagV(!r.isFlagV());
            }
            // The next entry is read before the update below, except after the terminator, so X
            // ends one past the 255 byte.
            if (current != 255) {
                element = memory.readByte(r.getRegX());
                r.setRegX((r.getRegX() + 1) & 0xFFFF);
            }
            // The phase test uses V after any toggle at this entry, so a separator itself changes
            // neither memory nor A.
            if (r.isFlagV()) {
                if (current != 254 && current != 255 && r.getRegA() > operand) {
                    memory.writeData((current + r.getRegY()) & 0xFFFF, r.getRegA());
                }
            }
            else if (current != 254 && operand < r.getRegA()) {
                r.setRegA(operand);
            }
            cycles.runCycles(2);
        } while (current != 255);
        cycles.stepCycle();
    }

    /**
     * REVW: fuzzy rule evaluation with 16 bit pointers, optionally weighted.
     */
    private final void ruleEvaluationWeighted() throws MemoryException {
        // REVW works like REV, but the list at X holds 16-bit entries: addresses below $FFFE are
        // operands, $FFFE separates groups and toggles V, and $FFFF ends the list. When C is set,
        // each separator that turns V on first reads the next weight byte, starting at Y. It then
        // puts A times (weight + 1) into D, and Y finally ends one past the last weight read.
        int operand = 0;
        int weight = 0;
        int element = memory.readWord(r.getRegX());
        r.setRegX((r.getRegX() + 2) & 0xFFFF);
        // Starts one below Y so that the pre-increment at the first separator reads the weight at
        // Y.
        int weightAddress = (r.getRegY() - 1) & 0xFFFF;
        cycles.runCycles(3);
        int current;
        do {
            current = element;
            if (current < 0xFFFE) {
                operand = memory.readByte(current);
            }
            else if (current == 0xFFFE) {
                if (!r.isFlagV()) {
                    weightAddress = (weightAddress + 1) & 0xFFFF;
                    if (r.isFlagC()) {
                        weight = memory.readByte(weightAddress);
                    }
                }
                else {
                    r.setRegA(255);
                    operand = 255;
                }
                r.setFlagV(!r.isFlagV());
            }
            cycles.stepCycle();
            // On an interrupt, PC returns to the opcode pair $18 $3B and X to the current entry.
            // If this entry was a separator that just advanced the weight slot, that advance is
            // undone before Y is set to weightAddress + 1.
            if (interrupts.pollVector() != 0) {
                r.setPC((r.getPC() - 2) & 0xFFFF);
                r.setRegX((r.getRegX() - 2) & 0xFFFF);
                if (current == 0xFFFE && r.isFlagV()) {
                    weightAddress--;
                }
                r.setRegY((weightAddress + 1) & 0xFFFF);
                cycles.runCycles(4);
                return;
            }
            if (current != 0xFFFF) {
                element = memory.readWord(r.getRegX());
                r.setRegX((r.getRegX() + 2) & 0xFFFF);
            }
            // Weighting step: A times (weight + 1) goes to D. Example: weight $7F and A = $80 give
            // 128 * 128 = $4000.
            if (current == 0xFFFE && r.isFlagV() && r.isFlagC()) {
                r.setAB((weight + 1) * r.getRegA());
                cycles.runCycles(4);
            }
            else if (current < 0xFFFE && r.isFlagV()) {
                if (r.getRegA() > operand) {
                    memory.writeData(current, r.getRegA());
                }
                cycles.runCycles(2);
            }
            else {
                if (operand < r.getRegA()) {
                    r.setRegA(operand);
                }
                cycles.runCycles(2);
            }
        } while (current != 0xFFFF);
        // Y is written back only when weights were in use.
        if (r.isFlagC()) {
            r.setRegY((weightAddress + 1) & 0xFFFF);
        }
        cycles.stepCycle();
    }

    /**
     * WAV, or its resumption after an interrupt when start is false.
     */
    private final void weightedAverage(final boolean start) throws MemoryException {
        // WAV sums, over B pairs, the weights at Y into X and the products value * weight (values
        // at X) into the 32-bit Y:D, advancing X and Y by one per pair. start is false only for
        // the first-page $3C case, which pops the partial sums pushed here on an interrupt. B is
        // decremented before each pair and the loop stops at 0, so B = 0 on entry processes 256
        // pairs.
        boolean resuming = false;
        int weight = 0;
        int value = 0;
        int productHigh;
        int productLow;
        int weightSum;
        if (start) {
            cycles.runCycles(3);
            productHigh = 0;
            productLow = 0;
            weightSum = 0;
        }
        else {
            resuming = true;
            // Resume pops the pushed sums in the opposite order: productHigh at SP, productLow at
            // SP+2, weightSum at SP+4. The pair fetched just before the interrupt is read again
            // from Y-1 and X-1, since X, Y and B already moved past it.
            productHigh = memory.readWord(r.getSP());
            productLow = memory.readWord((r.getSP() + 2) & 0xFFFF);
            weightSum = memory.readWord((r.getSP() + 4) & 0xFFFF);
            r.setSP((r.getSP() + 6) & 0xFFFF);
            weight = memory.readByte((r.getRegY() - 1) & 0xFFFF);
            value = memory.readByte((r.getRegX() - 1) & 0xFFFF);
            cycles.runCycles(5);
        }
        do {
            // On resume, the first pass skips the fetch and adds the re-read pair, which was not
            // added before the interrupt.
            if (resuming) {
                resuming = false;
            }
            else {
                r.setRegB((r.getRegB() - 1) & 0xFF);
                weight = memory.readByte(r.getRegY());
                value = memory.readByte(r.getRegX());
                r.setRegX((r.getRegX() + 1) & 0xFFFF);
                r.setRegY((r.getRegY() + 1) & 0xFFFF);
                cycles.runCycles(3);
                // The interrupt comes after a fetch but before the add. PC steps back one byte, so
                // after RTI it lands on the $3C of the $18 $3C pair. The first-page decoder sends
                // $3C to weightedAverage(false), which pops what is pushed here.
                if (interrupts.pollVector() != 0) {
                    // Save the partial sums and point PC back at the resume opcode
                    memory.writeWord((r.getSP() - 2) & 0xFFFF, weightSum);
                    memory.writeWord((r.getSP() - 4) & 0xFFFF, productLow);
                    memory.writeWord((r.getSP() - 6) & 0xFFFF, productHigh);
                    r.setSP((r.getSP() - 6) & 0xFFFF);
                    r.setPC((r.getPC() - 1) & 0xFFFF);
                    cycles.runCycles(3);
                    return;
                }
            }
            weightSum += weight;
            productLow += value * weight;
            // With byte-sized values and weights, each product is at most 255 * 255 = 65025, so
            // one carry into productHigh is enough. Example: $FF00 + $0200 = $10100 becomes high +
            // 1 and low $0100.
            if (productLow > 65535) {
                productHigh++;
                productLow &= 0xFFFF;
            }
            cycles.runCycles(5);
        } while (r.getRegB() != 0);
        // Results: Y:D holds the 32-bit sum of products and X the sum of weights; Z is set
        // whatever the sums are.
        r.setRegY(productHigh & 0xFFFF);
        r.setAB(productLow & 0xFFFF);
        r.setRegX(weightSum & 0xFFFF);
        r.setFlagZ(true);
        cycles.stepCycle();
    }

    /**
     * WAI pushes the same nine-byte frame as the interrupt entry in step(): PC, Y, X, B:A, CCR,
     * from high address to low. It leaves SP on the CCR byte and sets state 2, so later steps run
     * serviceWait. The stacked PC is the address after WAI, while the live PC is moved back onto
     * the WAI opcode.
     */
    private final void waitForInterrupt() throws MemoryException {
        int sp = r.getSP() - 2;
        memory.writeWord(sp & 0xFFFF, r.getPC());
        r.setPC((r.getPC() - 1) & 0xFFFF);
        sp -= 2;
        memory.writeWord(sp & 0xFFFF, r.getRegY());
        sp -= 2;
        memory.writeWord(sp & 0xFFFF, r.getRegX());
        sp -= 2;
        memory.writeWord(sp & 0xFFFF, (r.getRegB() << 8) + r.getRegA());
        sp--;
        memory.writeData(sp & 0xFFFF, r.getFlags());
        r.setSP(sp & 0xFFFF);
        cycles.runCycles(8);
        state = 2;
    }

    /**
     * STOP pushes the same nine-byte frame as WAI, charges 9 cycles and sets state 1. PC is not
     * moved back, so both the stacked and the live PC point past STOP.
     */
    private final void stopCpu() throws MemoryException {
        int sp = r.getSP() - 2;
        memory.writeWord(sp & 0xFFFF, r.getPC());
        sp -= 2;
        memory.writeWord(sp & 0xFFFF, r.getRegY());
        sp -= 2;
        memory.writeWord(sp & 0xFFFF, r.getRegX());
        sp -= 2;
        memory.writeWord(sp & 0xFFFF, (r.getRegB() << 8) + r.getRegA());
        sp--;
        memory.writeData(sp & 0xFFFF, r.getFlags());
        r.setSP(sp & 0xFFFF);
        cycles.runCycles(9);
        state = 1;
    }

    /**
     * TFR/EXG postbyte: bit 7 clear means TFR and set means EXG. Bits 6..4 name the first register
     * and bits 2..0 the second, using codes 0 A, 1 B, 2 CCR, 4 D, 5 X, 6 Y, 7 SP. Code 3 throws
     * ValidationException.
     */
    private final void transferExchange() throws ValidationException, MemoryException {

        final int op = fetchByte();
        int src = 0;

        if (op < 0x80) {        // TFR

            switch (op >> 4) {
                // Byte sources are sign-extended: TFR A,X with A = $80 gives -128, so X becomes
                // $FF80. A byte destination keeps only the low byte.
                case 0x00 : src = ChipController.toSignedByte(r.getRegA()); break; // A
                case 0x01 : src = ChipController.toSignedByte(r.getRegB()); break; // B
                case 0x02 : src = ChipController.toSignedByte(r.getFlags()); break; // CC
                case 0x03 : throw new ValidationException("Invalid TFR operand"); // TMP2
                case 0x04 : src = r.getAB();    break; // D
                case 0x05 : src = r.getRegX();  break; // X
                case 0x06 : src = r.getRegY();  break; // Y
                case 0x07 : src = r.getSP();    break; // SP
                default : break;
            }
            switch (op & 0x7) {
                case 0x00 : r.setRegA(src & 0xFF); break; // A
                case 0x01 : r.setRegB(src & 0xFF); break; // B
                case 0x02 : r.setFlags(src & 0xFF); break; // CC
                case 0x03 : throw new ValidationException("Invalid TFR operand"); // TMP2
                case 0x04 : r.setAB(src & 0xFFFF); break; // D
                case 0x05 : r.setRegX(src & 0xFFFF); break; // X
                case 0x06 : r.setRegY(src & 0xFFFF); break; // Y
                case 0x07 : r.setSP(src & 0xFFFF); break; // SP
                default : break;
            }
        }

        else {                    // EXG

            // Both values are read before either register is written, so each side receives the
            // other's value from before the exchange.
            int dst = 0;
            switch ((op >> 4) & 0x7) {
                case 0x00 : src = r.getRegA(); break; // A
                case 0x01 : src = r.getRegB(); break; // B
                case 0x02 : src = r.getFlags(); break; // CC
                case 0x03 : throw new ValidationException("Invalid EXG operand"); // TMP2
                case 0x04 : src = r.getAB(); break; // D
                case 0x05 : src = r.getRegX(); break; // X
                case 0x06 : src = r.getRegY(); break; // Y
                case 0x07 : src = r.getSP(); break; // SP
                default : break;
            }
            switch (op & 0x7) {
                case 0x00 : dst = r.getRegA(); break; // A
                // Read as the second register, B and CCR carry $FF in the high byte. So EXG X,B
                // sets X to $FF00 | B while B receives the low byte of X; A as the second register
                // reads with a zero high byte.
                case 0x01 : dst = r.getRegB() | 0xFF00; break; // B
                case 0x02 : dst = r.getFlags() | 0xFF00; break; // CC
                case 0x03 : throw new ValidationException("Invalid EXG operand"); // TMP2
                case 0x04 : dst = r.getAB(); break;      // D
                case 0x05 : dst = r.getRegX(); break;   // X
                case 0x06 : dst = r.getRegY(); break;   // Y
                case 0x07 : dst = r.getSP(); break;     // SP
                default : break;
            }

            // The first register receives the second's value, then the second receives the
            // first's. Code 3 needs no case here because the read switches above already threw for
            // it.
            switch ((op >> 4) & 0x7) {
                case 0x00 : r.setRegA(dst & 0xFF); break;     // A
                case 0x01 : r.setRegB(dst & 0xFF); break;     // B
                case 0x02 : r.setFlags(dst & 0xFF); break;    // CC
                case 0x04 : r.setAB(dst & 0xFFFF); break;     // D
                case 0x05 : r.setRegX(dst & 0xFFFF); break;   // X
                case 0x06 : r.setRegY(dst & 0xFFFF); break;   // Y
                case 0x07 : r.setSP(dst & 0xFFFF); break;     // SP
                default : break;
            }
            switch (op & 0x7) {
                case 0x00 : r.setRegA(src & 0xFF); break; // A
                case 0x01 : r.setRegB(src & 0xFF); break; // B
                case 0x02 : r.setFlags(src & 0xFF); break; // CC
                case 0x04 : r.setAB(src & 0xFFFF); break; // D
                case 0x05 : r.setRegX(src & 0xFFFF); break; // X
                case 0x06 : r.setRegY(src & 0xFFFF); break; // Y
                case 0x07 : r.setSP(src & 0xFFFF); break; // SP
                default : break;
            }
        }
        cycles.stepCycle();
    }

    /**
     * Opcodes following the $18 prefix. Returns true when the CPU was stopped.
     */
    private final boolean executePage2() throws ValidationException, MemoryException {

        // Dispatches the byte after the $18 prefix. Each move case calls its fetches in the order
        // the operands follow the opcode, and that call order decides which bytes are read as
        // source and destination. Only STOP returns true, which tells step() to skip its interrupt
        // check.
        switch (fetchByte()) {

            case 0x00 : { // MOVW #, idx
                // MOVW #,idx: the postbyte precedes the immediate word in the stream, so
                // indexedAddress() runs before fetchWord().
                final int dst = indexedAddress();
                memory.writeWord(dst, fetchWord());
                cycles.runCycles(4);
                break;
            }
            // MOVW ext,idx: the destination postbyte comes first, then the 16-bit source address.
            case 0x01 : { // MOVW ext, idx
                final int dst = indexedAddress();
                memory.writeWord(dst, memory.readWord(fetchWord()));
                cycles.runCycles(5);
                break;
            }
            case 0x02 : { // MOVW idx, idx
                final int src = indexedAddress();
                // Java evaluates the first argument first, so the destination postbyte is fetched
                // after the source postbyte.
                memory.writeWord(indexedAddress(), memory.readWord(src));
                cycles.runCycles(5);
                break;
            }
            // MOVW #,ext: the immediate word comes first, then the destination address.
            case 0x03 : { // MOVW #, ext
                final int value = fetchWord();
                memory.writeWord(fetchWord(), value);
                cycles.runCycles(5);
                break;
            }
            case 0x04 : { // MOVW ext, ext
                final int src = fetchWord();
                memory.writeWord(fetchWord(), memory.readWord(src));
                cycles.runCycles(6);
                break;
            }
            case 0x05 : { // MOVW idx, ext
                final int src = indexedAddress();
                memory.writeWord(fetchWord(), memory.readWord(src));
                cycles.runCycles(5);
                break;
            }
            case 0x06 : // ABA
                r.setRegA(addBytes(r.getRegA(), r.getRegB()));
                cycles.runCycles(2);
                break;
            case 0x07 : // DAA
                decimalAdjust();
                cycles.runCycles(3);
                break;
            // Byte moves use the same operand order as the word moves above.
            case 0x08 : { // MOVB #, idx
                final int dst = indexedAddress();
                memory.writeData(dst, fetchByte());
                cycles.runCycles(4);
                break;
            }
            case 0x09 : { // MOVB ext, idx
                final int dst = indexedAddress();
                memory.writeData(dst, memory.readByte(fetchWord()));
                cycles.runCycles(5);
                break;
            }
            case 0x0A : { // MOVB idx, idx
                final int src = indexedAddress();
                memory.writeData(indexedAddress(), memory.readByte(src));
                cycles.runCycles(5);
                break;
            }
            case 0x0B : { // MOVB #, ext
                final int value = fetchByte();
                memory.writeData(fetchWord(), value);
                cycles.runCycles(4);
                break;
            }
            case 0x0C : { // MOVB ext, ext
                final int src = fetchWord();
                memory.writeData(fetchWord(), memory.readByte(src));
                cycles.runCycles(6);
                break;
            }
            case 0x0D : { // MOVB idx, ext
                final int src = indexedAddress();
                memory.writeData(fetchWord(), memory.readByte(src));
                cycles.runCycles(5);
                break;
            }
            // TAB and TBA copy the byte with N and Z from it and V cleared; C is unchanged.
            case 0x0E : // TAB
                r.setRegB(updateZero(r.getRegA()));
                cycles.runCycles(2);
                break;
            case 0x0F : // TBA
                r.setRegA(updateZero(r.getRegB()));
                cycles.runCycles(2);
                break;
            // IDIV: unsigned D / X, quotient to X and remainder to D. Example: D = 1000 and X = 7
            // give X = 142 and D = 6. Division by zero sets X to $FFFF and C and leaves D as it
            // was. V is cleared in both cases, and Z follows X.
            case 0x10 : // IDIV
                cycles.runCycles(12);
                r.setFlagV(false);
                if (r.getRegX() == 0) {
                    r.setRegX(0xFFFF);
                    r.setFlagC(true);
                }
                else {
                    final int d = r.getAB();
                    final int q = d / r.getRegX();
                    final int rem = d % r.getRegX();
                    r.setRegX(q & 0xFFFF);
                    r.setAB(rem);
                    r.setFlagC(false);
                }
                r.setFlagZ(r.getRegX() == 0);
                break;
            // FDIV: fractional divide, (D * 65536) / X. Example: D = 1 and X = 2 give X = $8000
            // and D = 0. When X is not larger than D the quotient cannot fit 16 bits, so X becomes
            // $FFFF with V set, and C is set only if X was 0.
            case 0x11 : // FDIV
                cycles.runCycles(12);
                if (r.getRegX() <= r.getAB()) {
                    r.setFlagC(r.getRegX() == 0);
                    r.setRegX(0xFFFF);
                    r.setFlagV(true);
                }
                else {
                    // The long avoids int overflow: $FFFF * 65536 exceeds the int range.
                    final long ab = r.getAB() * 65536L;
                    final int q = (int) (ab / r.getRegX());
                    final int rem = (int) (ab % r.getRegX());
                    r.setRegX(q & 0xFFFF);
                    r.setAB(rem & 0xFFFF);
                    r.setFlagC(false);
                    r.setFlagV(false);
                }
                r.setFlagZ(r.getRegX() == 0);
                break;
            // EMACS multiplies the signed words at X and Y, adds the product to the 32-bit value
            // stored high word first at the extended address, and writes the sum back there.
            case 0x12 : { // EMACS
                final int addr = fetchWord();
                final int product = ChipController.toSignedShort(memory.readWord(r.getRegX()))
                        * ChipController.toSignedShort(memory.readWord(r.getRegY()));
                // The int shift makes a high word of $8000 or more negative, so the stored value
                // is read as a signed 32-bit number before it widens to long.
                final long accumulator = (memory.readWord(addr) << 16) + memory.readWord((addr + 2) & 0xFFFF);
                // C is the carry out of the low 16 bits of the stored value plus the product.
                r.setFlagC((accumulator & 0xFFFFL) + (product & 0xFFFF) > 65535L);
                final long sum = accumulator + product;
                r.setFlagV(sum > 2147483647L || sum < -2147483648L);
                r.setFlagZ(sum == 0L);
                r.setFlagN((sum & 0x80000000L) != 0L);
                // The cast applies before the shift, so the halves of the low 32 bits of sum are
                // stored.
                memory.writeWord(addr, (int) sum >> 16 & 0xFFFF);
                memory.writeWord((addr + 2) & 0xFFFF, (int) sum & 0xFFFF);
                cycles.runCycles(13);
                break;
            }
            // EMULS: signed Y times signed D, with the high word of the 32-bit product in Y and
            // the low word in D. Example: Y = $FFFF (-1) and D = 2 give -2, so Y = $FFFF and D =
            // $FFFE with N set.
            case 0x13 : { // EMULS
                cycles.runCycles(3);
                final int result = ChipController.toSignedShort(r.getRegY()) * ChipController.toSignedShort(r.getAB());
                r.setRegY((result >> 16) & 0xFFFF);
                r.setAB(result & 0xFFFF);
                r.setFlagN(result < 0);
                r.setFlagZ(result == 0);
                // C reflects bit 15 of the product, the top bit of the word left in D.
                r.setFlagC((result & 0x8000) != 0);
                break;
            }
            // EDIVS: signed 32-bit Y:D divided by signed X, quotient to Y and remainder to D. X =
            // 0 sets only C and leaves Y, D and the other flags unchanged.
            case 0x14 : { // EDIVS
                cycles.runCycles(12);
                if (r.getRegX() == 0) {
                    r.setFlagC(true);
                    break;
                }
                // Bit 31 set means a negative dividend, so the long is sign-extended: $FFFF:$FFF9
                // becomes -7.
                long dividend = ((long) r.getRegY() << 16) + r.getAB();
                if ((dividend & 0x80000000L) != 0L) {
                    dividend |= 0xFFFFFFFF00000000L;
                }
                final int divisor = ChipController.toSignedShort(r.getRegX());
                // Java division truncates toward zero, and the remainder takes the dividend's
                // sign. So -7 / 2 gives quotient -3 and remainder -1, stored as Y = $FFFD and D =
                // $FFFF.
                final int q = (int) (dividend / divisor);
                final int rem = (int) (dividend % divisor);
                r.setRegY(q & 0xFFFF);
                r.setAB(rem & 0xFFFF);
                r.setFlagN((q & 0x8000) != 0);
                r.setFlagZ(q == 0);
                r.setFlagV(q > 32767 || q < -32768);
                r.setFlagC(false);
                break;
            }
            // IDIVS: signed D / signed X, quotient to X and remainder to D; X = 0 sets only C. The
            // single overflowing case is -32768 / -1, whose quotient 32768 sets V and is stored as
            // $8000.
            case 0x15 : { // IDIVS
                cycles.runCycles(12);
                r.setFlagV(false);
                if (r.getRegX() == 0) {
                    r.setFlagC(true);
                    break;
                }
                final int dividend = ChipController.toSignedShort(r.getAB());
                final int divisor = ChipController.toSignedShort(r.getRegX());
                final int q = dividend / divisor;
                final int rem = dividend % divisor;
                r.setRegX(q & 0xFFFF);
                r.setAB(rem & 0xFFFF);
                r.setFlagC(false);
                r.setFlagZ(r.getRegX() == 0);
                r.setFlagV(q < -32768 || q > 32767);
                r.setFlagN((q & 0x8000) != 0);
                break;
            }
            case 0x16 : // SBA
                r.setRegA(subByte(r.getRegA(), r.getRegB()));
                cycles.runCycles(2);
                break;
            // CBA runs the subtraction only for its flags and discards the difference.
            case 0x17 : // CBA
                subByte(r.getRegA(), r.getRegB());
                cycles.runCycles(2);
                break;
            // MAXA: flags come from A minus the memory byte, then A takes the larger value; MINA
            // takes the smaller.
            case 0x18 : { // MAXA
                final int value = memory.readByte(effectiveAddress(cyclesLoad));
                subByte(r.getRegA(), value);
                r.setRegA(Math.max(r.getRegA(), value));
                cycles.runCycles(4);
                break;
            }
            case 0x19 : { // MINA
                final int value = memory.readByte(effectiveAddress(cyclesLoad));
                subByte(r.getRegA(), value);
                r.setRegA(Math.min(r.getRegA(), value));
                cycles.runCycles(4);
                break;
            }
            // The word forms compare D with a memory word in the same way. The M forms below write
            // the chosen value back to memory and leave A or D unchanged.
            case 0x1A : { // EMAXD
                final int value = memory.readWord(effectiveAddress(cyclesLoad));
                subWord(r.getAB(), value);
                r.setAB(Math.max(r.getAB(), value));
                cycles.runCycles(4);
                break;
            }
            case 0x1B : { // EMIND
                final int value = memory.readWord(effectiveAddress(cyclesLoad));
                subWord(r.getAB(), value);
                r.setAB(Math.min(r.getAB(), value));
                cycles.runCycles(4);
                break;
            }
            case 0x1C : { // MAXM
                final int addr = effectiveAddress(cyclesStore);
                final int value = memory.readByte(addr);
                subByte(r.getRegA(), value);
                memory.writeData(addr, Math.max(r.getRegA(), value));
                cycles.runCycles(4);
                break;
            }
            case 0x1D : { // MINM
                final int addr = effectiveAddress(cyclesStore);
                final int value = memory.readByte(addr);
                subByte(r.getRegA(), value);
                memory.writeData(addr, Math.min(r.getRegA(), value));
                cycles.runCycles(4);
                break;
            }
            case 0x1E : { // EMAXM
                final int addr = effectiveAddress(cyclesStore);
                final int value = memory.readWord(addr);
                subWord(r.getAB(), value);
                memory.writeWord(addr, Math.max(r.getAB(), value));
                cycles.runCycles(4);
                break;
            }
            case 0x1F : { // EMINM
                final int addr = effectiveAddress(cyclesStore);
                final int value = memory.readWord(addr);
                subWord(r.getAB(), value);
                memory.writeWord(addr, Math.min(r.getAB(), value));
                cycles.runCycles(4);
                break;
            }

            /* Long branches ------------------------------------------------ */

            case 0x20 : branchLongIf(true); break;                                          // LBRA
            // Each long branch passes its mnemonic's flag condition to branchLongIf; the condition
            // is evaluated before the offset is fetched.
            case 0x21 : branchLongIf(false); break;                                         // LBRN
            case 0x22 : branchLongIf(!r.isFlagC() && !r.isFlagZ()); break;                  // LBHI
            case 0x23 : branchLongIf(r.isFlagC() || r.isFlagZ()); break;                    // LBLS
            case 0x24 : branchLongIf(!r.isFlagC()); break;                                  // LBCC
            case 0x25 : branchLongIf(r.isFlagC()); break;                                   // LBCS
            case 0x26 : branchLongIf(!r.isFlagZ()); break;                                  // LBNE
            case 0x27 : branchLongIf(r.isFlagZ()); break;                                   // LBEQ
            case 0x28 : branchLongIf(!r.isFlagV()); break;                                  // LBVC
            case 0x29 : branchLongIf(r.isFlagV()); break;                                   // LBVS
            case 0x2A : branchLongIf(!r.isFlagN()); break;                                  // LBPL
            case 0x2B : branchLongIf(r.isFlagN()); break;                                   // LBMI
            // N XOR not V is true exactly when N equals V, the signed greater-or-equal case.
            case 0x2C : branchLongIf(r.isFlagN() ^ !r.isFlagV()); break;                    // LBGE
            case 0x2D : branchLongIf(r.isFlagN() ^ r.isFlagV()); break;                     // LBLT
            // GT needs Z clear and N equal to V; LE below is its complement.
            case 0x2E : branchLongIf(!r.isFlagZ() && !(r.isFlagN() ^ r.isFlagV())); break;  // LBGT
            case 0x2F : branchLongIf(r.isFlagZ() || r.isFlagN() ^ r.isFlagV()); break;      // LBLE

            // REV, REVW and WAV can return early when a vector is pending, leaving PC where the
            // instruction restarts or resumes. The interrupt check in step() then handles the
            // vector.
            case 0x3A : // REV
                ruleEvaluation();
                break;
            case 0x3B : // REVW
                ruleEvaluationWeighted();
                break;
            case 0x3C : // WAV
                weightedAverage(true);
                break;
            // TBL: linear interpolation between the byte at the indexed address and the next byte,
            // with B as a fraction of 256. Precedence groups the expression as (first + B *
            // (second - first) / 256) & $FF. Example: $10 and $30 with B = $80 give $10 + 128 * 32
            // / 256 = $20.
            case 0x3D : { // TBL
                final int addr = indexedAddress();
                final int first = memory.readByte(addr);
                final int second = memory.readByte((addr + 1) & 0xFFFF);
                // A falling table gives a negative difference, and the division then truncates
                // toward zero before the masking.
                final int result = first + r.getRegB() * (second - first) / 256 & 0xFF;
                r.setRegA(result);
                r.setFlagN((result & 0x80) != 0);
                r.setFlagZ(result == 0);
                cycles.runCycles(8);
                break;
            }
            // STOP with S set runs as a 2-cycle no-op and continues into the interrupt check.
            case 0x3E : // STOP
                if (r.isFlagS()) {
                    cycles.runCycles(2);
                    break;
                }
                // Returning true makes step() return without the interrupt check; from here on
                // serviceStop decides when the core wakes.
                stopCpu();
                return true;
            // ETBL is the word version of TBL: it reads words at the address and address + 2 and
            // leaves the result in D.
            case 0x3F : { // ETBL
                final int addr = indexedAddress();
                final int first = memory.readWord(addr);
                final int second = memory.readWord((addr + 2) & 0xFFFF);
                final int result = first + r.getRegB() * (second - first) / 256 & 0xFFFF;
                r.setAB(result);
                r.setFlagN((result & 0x8000) != 0);
                r.setFlagZ(result == 0);
                cycles.runCycles(10);
                break;
            }
            // Unknown second-page opcodes mark the $FFF8 trap pending, which step()'s interrupt
            // check polls straight after this method returns.
            default : // Unimplemented opcode trap
                interrupts.setPending(0xFFF8, true);
                cycles.runCycles(2);
                break;
        }
        return false;
    }


    public final void step() throws ValidationException, MemoryException {

        // While stopped or waiting no instruction is fetched; state returns to 0 in those services
        // or in refillPrefetch.
        if (getState() != 0) {
            if (getState() == 2) {
                serviceWait();
            }
            else {
                serviceStop();
            }
            return;
        }

        //     -------------------- INSTRUCTION DECODE ----------------------------

        updatePrefetch();

        // Opcode dispatch; PC has moved past the opcode byte, so operand fetches continue from the
        // next byte.
        switch (fetchByte()) {

            // BGND throws ValidationException, ending the step before the interrupt check.
            case 0x00: // BGND
                throw new ValidationException("BGND executed");

            // MEM reads a four-byte record at X (point1, point2, slope1, slope2), stores a
            // membership value for A at Y, then advances Y by 1 and X by 4. Outside point1..point2
            // the value is 0. Inside, it is slope1 * (A - point1) if slope1 is nonzero and the
            // product fits a byte. Failing that, it is slope2 * (point2 - A) under the same test,
            // else 255.
            case 0x01: { // MEM
                final int y = r.getRegY();
                final int x = r.getRegX();
                final int points = memory.readWord(x);
                final int point2 = points & 0xFF;
                final int point1 = points >> 8;
                final int slopes = memory.readWord((x + 2) & 0xFFFF);
                final int slope2 = slopes & 0xFF;
                final int slope1 = slopes >> 8;
                // Example: points $40 and $C0, both slopes $10, A = $48. diff1 = 8, so p = 128
                // fits and is stored, although q = 1920 does not fit.
                final int diff1 = r.getRegA() - point1;
                final int diff2 = point2 - r.getRegA();
                final boolean smallerThanA = diff1 < 0 || diff2 < 0;
                final int p = smallerThanA ? 0 : slope1 * diff1;
                final int q = smallerThanA ? 0 : slope2 * diff2;
                final int res = (slope2 != 0 && q <= 255) || smallerThanA ? q : 255;
                final int membership = (slope1 != 0 && p <= 255) || smallerThanA ? p : res;
                memory.writeData(y, membership & 0xFF);
                r.setRegY((y + 1) & 0xFFFF);
                r.setRegX((x + 4) & 0xFFFF);
                cycles.runCycles(5);
                break;
            }
            // INY/DEY and INX/DEX wrap at 16 bits and change only Z.
            case 0x02: // INY
                r.setRegY(updateZeroFlag((r.getRegY() + 1) & 0xFFFF));
                cycles.stepCycle();
                break;
            case 0x03: // DEY
                r.setRegY(updateZeroFlag((r.getRegY() - 1) & 0xFFFF));
                cycles.stepCycle();
                break;
            case 0x04: // Loop primitives
                loopBranch();
                break;
            // JMP idx goes through effectiveAddress, so its indirect forms jump to the stored
            // pointer.
            case 0x05: // JMP idx
                r.setPC(effectiveAddress(cyclesLoad));
                cycles.runCycles(3);
                updatePrefetch();
                break;
            case 0x06: // JMP ext
                r.setPC(fetchWord());
                cycles.runCycles(3);
                updatePrefetch();
                break;
            // BSR: PC points at the offset byte, so PC + 1 is the address after the two-byte
            // instruction. It is pushed before branchShort consumes the offset.
            case 0x07: { // BSR
                final int sp = (r.getSP() - 2) & 0xFFFF;
                r.setSP(sp);
                memory.writeWord(sp, r.getPC() + 1);
                branchShort();
                cycles.runCycles(4);
                break;
            }
            case 0x08: // INX
                r.setRegX(updateZeroFlag((r.getRegX() + 1) & 0xFFFF));
                cycles.stepCycle();
                break;
            case 0x09: // DEX
                r.setRegX(updateZeroFlag((r.getRegX() - 1) & 0xFFFF));
                cycles.stepCycle();
                break;
            // RTC undoes CALL's frame: the byte at SP goes back to address $35, PC is read from
            // SP+1, and SP moves past all three bytes.
            case 0x0A: { // RTC
                final int sp = r.getSP();
                memory.writeData(0x35, memory.readByte(sp));
                r.setPC(memory.readWord((sp + 1) & 0xFFFF));
                r.setSP((sp + 3) & 0xFFFF);
                updatePrefetch();
                cycles.runCycles(6);
                break;
            }
            // RTI returns at once; returnFromInterrupt has already polled and taken any pending
            // vector.
            case 0x0B: // RTI
                returnFromInterrupt();
                return;
            // The mask byte follows the indexed operand and is fetched after the memory read
            // inside the OR.
            case 0x0C: { // BSET idx
                final int addr = resolveOperand(cyclesBitSet);
                memory.writeData(addr, memory.readByte(addr) | fetchByte());
                cycles.runCycles(4);
                break;
            }
            case 0x0D: { // BCLR idx
                final int addr = resolveOperand(cyclesBitSet);
                memory.writeData(addr, memory.readByte(addr) & ~fetchByte());
                cycles.runCycles(4);
                break;
            }
            // BRSET branches when every mask bit is set in the memory byte, which is exactly when
            // the inverted byte ANDed with the mask is zero. Without a branch the offset byte is
            // still fetched, so PC ends after the instruction.
            case 0x0E: // BRSET idx
                if ((~memory.readByte(resolveOperand(cyclesBitTest)) & fetchByte()) == 0) {
                    branchShort();
                }
                else {
                    fetchByte();
                }
                cycles.runCycles(4);
                break;
            // BRCLR branches when every mask bit is clear in the memory byte.
            case 0x0F: // BRCLR idx
                if ((memory.readByte(resolveOperand(cyclesBitTest)) & fetchByte()) == 0) {
                    branchShort();
                }
                else {
                    fetchByte();
                }
                cycles.runCycles(4);
                break;
            // ANDCC keeps only the CCR bits that are 1 in the mask byte.
            case 0x10: { // ANDCC
                final int mask = fetchByte();
                final boolean unmasking = r.isFlagI() & (mask & 0x10) == 0;
                r.setFlags(mask & r.getFlags());
                cycles.stepCycle();
                // Clearing the I mask skips the interrupt check for this instruction
                if (unmasking) {
                    return;
                }
                break;
            }
            // EDIV: unsigned 32-bit Y:D divided by X, quotient to Y and remainder to D; X = 0 sets
            // only C. V marks a quotient above $FFFF, of which only the low 16 bits are stored.
            // Example: Y:D = $0001:$0000 with X = 2 gives Y = $8000 with N set.
            case 0x11: { // EDIV
                cycles.runCycles(11);
                if (r.getRegX() == 0) {
                    r.setFlagC(true);
                    break;
                }
                final long dividend = ((long) r.getRegY() << 16) + r.getAB();
                final int q = (int) (dividend / r.getRegX());
                final int rem = (int) (dividend % r.getRegX());
                r.setRegY(q & 0xFFFF);
                r.setAB(rem);
                r.setFlagN((q & 0x8000) != 0);
                r.setFlagZ(q == 0);
                r.setFlagV(q > 65535);
                r.setFlagC(false);
                break;
            }
            // MUL: unsigned A times B into D; 255 * 255 = 65025 fits 16 bits. C takes bit 7 of the
            // product.
            case 0x12: { // MUL
                cycles.runCycles(3);
                final int result = r.getRegA() * r.getRegB();
                r.setAB(result);
                r.setFlagC((result & 0x80) != 0);
                break;
            }
            // EMUL: unsigned Y times D as a 32-bit product, high word to Y and low word to D. The
            // long holds products above $7FFFFFFF, such as $FFFF * $FFFF.
            case 0x13: { // EMUL
                cycles.runCycles(3);
                final long result = (long) r.getRegY() * r.getAB();
                r.setRegY((int) (result >> 16));
                r.setAB((int) (result & 0xFFFFL));
                r.setFlagN((result & ~0x7FFFFFFFL) != 0L);
                r.setFlagZ(result == 0L);
                r.setFlagC((result & 0x8000L) != 0L);
                break;
            }
            case 0x14: // ORCC
                r.setFlags(fetchByte() | r.getFlags());
                cycles.stepCycle();
                break;
            // JSR idx resolves the target before SP changes, so an SP-based index uses the SP
            // before the push. The pushed PC already points past the operand bytes.
            case 0x15: { // JSR idx
                final int target = effectiveAddress(cyclesLoad);
                final int sp = (r.getSP() - 2) & 0xFFFF;
                r.setSP(sp);
                memory.writeWord(sp, r.getPC());
                r.setPC(target);
                cycles.runCycles(4);
                updatePrefetch();
                break;
            }
            // JSR ext and dir lower SP before fetching the target but write the return address
            // after the fetch, so the stacked PC points past the operand.
            case 0x16: { // JSR ext
                final int sp = (r.getSP() - 2) & 0xFFFF;
                r.setSP(sp);
                final int target = fetchWord();
                memory.writeWord(sp, r.getPC());
                r.setPC(target);
                cycles.runCycles(4);
                updatePrefetch();
                break;
            }
            case 0x17: { // JSR dir
                final int sp = (r.getSP() - 2) & 0xFFFF;
                r.setSP(sp);
                // The direct target is a single stream byte, so the jump lands in the first 256
                // addresses.
                final int target = fetchByte();
                memory.writeWord(sp, r.getPC());
                r.setPC(target);
                cycles.runCycles(4);
                updatePrefetch();
                break;
            }
            // Second-page opcodes; only STOP skips the interrupt check, through the true result.
            case 0x18: // Page 2
                if (executePage2()) {
                    return;
                }
                break;
            // LEAY, LEAX and LEAS load the computed address itself and leave the flags alone.
            // cyclesLea adds no offset cycles, and the indirect forms throw in resolveOperand.
            case 0x19: { // LEAY
                final int pc = r.getPC();
                r.setRegY(resolveOperand(cyclesLea));
                if (r.getPC() - pc == 1) {
                    memory.readWord((r.getPC() - 2) & 0xFFFE);    // result discarded
                }
                cycles.runCycles(2);
                break;
            }
            case 0x1A: { // LEAX
                final int pc = r.getPC();
                r.setRegX(resolveOperand(cyclesLea));
                if (r.getPC() - pc == 1) {
                    memory.readWord((r.getPC() - 2) & 0xFFFE);    // result discarded
                }
                cycles.runCycles(2);
                break;
            }
            case 0x1B: { // LEAS
                final int pc = r.getPC();
                r.setSP(resolveOperand(cyclesLea));
                if (r.getPC() - pc == 1) {
                    memory.readWord((r.getPC() - 2) & 0xFFFE);    // result discarded
                }
                cycles.runCycles(2);
                break;
            }
            // The 16-bit address precedes the mask byte in the stream.
            case 0x1C: { // BSET ext
                final int addr = fetchWord();
                memory.writeData(addr, memory.readByte(addr) | fetchByte());
                cycles.runCycles(4);
                break;
            }
            case 0x1D: { // BCLR ext
                final int addr = fetchWord();
                memory.writeData(addr, memory.readByte(addr) & ~fetchByte());
                cycles.runCycles(4);
                break;
            }
            // BRSET and BRCLR ext cost 5 cycles against 4 for the other forms. Their stream order
            // is address, mask, offset.
            case 0x1E: // BRSET ext
                if ((~memory.readByte(fetchWord()) & fetchByte()) == 0) {
                    branchShort();
                }
                else {
                    fetchByte();
                }
                cycles.runCycles(5);
                break;
            case 0x1F: // BRCLR ext
                if ((memory.readByte(fetchWord()) & fetchByte()) == 0) {
                    branchShort();
                }
                else {
                    fetchByte();
                }
                cycles.runCycles(5);
                break;

            /* Short branches ---------------------------------------------------- */

            case 0x20: branchShortIf(true); break;                                          // BRA
            // Each short branch passes its mnemonic's condition to branchShortIf; the condition is
            // evaluated before the offset byte is fetched.
            case 0x21: branchShortIf(false); break;                                         // BRN
            case 0x22: branchShortIf(!r.isFlagC() && !r.isFlagZ()); break;                  // BHI
            case 0x23: branchShortIf(r.isFlagC() || r.isFlagZ()); break;                    // BLS
            case 0x24: branchShortIf(!r.isFlagC()); break;                                  // BCC
            case 0x25: branchShortIf(r.isFlagC()); break;                                   // BCS
            case 0x26: branchShortIf(!r.isFlagZ()); break;                                  // BNE
            case 0x27: branchShortIf(r.isFlagZ()); break;                                   // BEQ
            case 0x28: branchShortIf(!r.isFlagV()); break;                                  // BVC
            case 0x29: branchShortIf(r.isFlagV()); break;                                   // BVS
            case 0x2A: branchShortIf(!r.isFlagN()); break;                                  // BPL
            case 0x2B: branchShortIf(r.isFlagN()); break;                                   // BMI
            // BGE is taken when N equals V; BLT below is taken when they differ.
            case 0x2C: branchShortIf(r.isFlagN() ^ !r.isFlagV()); break;                    // BGE
            case 0x2D: branchShortIf(r.isFlagN() ^ r.isFlagV()); break;                     // BLT
            case 0x2E: branchShortIf(!r.isFlagZ() && !(r.isFlagN() ^ r.isFlagV())); break;  // BGT
            case 0x2F: branchShortIf(r.isFlagZ() || r.isFlagN() ^ r.isFlagV()); break;      // BLE

            /* Stack ------------------------------------------------------------- */

            case 0x30: { // PULX
                // SP points at the most recently pushed byte, so pulls read at SP and then raise
                // it, while pushes lower it first. Example: PSHX with SP = $2000 writes X at
                // $1FFE..$1FFF and leaves SP = $1FFE.
                final int sp = r.getSP();
                r.setRegX(memory.readWord(sp));
                r.setSP((sp + 2) & 0xFFFF);
                cycles.runCycles(3);
                break;
            }
            case 0x31: { // PULY
                final int sp = r.getSP();
                r.setRegY(memory.readWord(sp));
                r.setSP((sp + 2) & 0xFFFF);
                cycles.runCycles(3);
                break;
            }
            case 0x32: { // PULA
                final int sp = r.getSP();
                r.setRegA(memory.readByte(sp));
                r.setSP((sp + 1) & 0xFFFF);
                cycles.runCycles(3);
                break;
            }
            case 0x33: { // PULB
                final int sp = r.getSP();
                r.setRegB(memory.readByte(sp));
                r.setSP((sp + 1) & 0xFFFF);
                cycles.runCycles(3);
                break;
            }
            case 0x34: { // PSHX
                final int sp = (r.getSP() - 2) & 0xFFFF;
                r.setSP(sp);
                memory.writeWord(sp, r.getRegX());
                cycles.runCycles(2);
                break;
            }
            case 0x35: { // PSHY
                final int sp = (r.getSP() - 2) & 0xFFFF;
                r.setSP(sp);
                memory.writeWord(sp, r.getRegY());
                cycles.runCycles(2);
                break;
            }
            case 0x36: { // PSHA
                final int sp = (r.getSP() - 1) & 0xFFFF;
                r.setSP(sp);
                memory.writeData(sp, r.getRegA());
                cycles.runCycles(2);
                break;
            }
            case 0x37: { // PSHB
                final int sp = (r.getSP() - 1) & 0xFFFF;
                r.setSP(sp);
                memory.writeData(sp, r.getRegB());
                cycles.runCycles(2);
                break;
            }
            case 0x38: { // PULC
                final int sp = r.getSP();
                r.setFlags(memory.readByte(sp));
                r.setSP((sp + 1) & 0xFFFF);
                cycles.runCycles(3);
                break;
            }
            case 0x39: { // PSHC
                final int sp = (r.getSP() - 1) & 0xFFFF;
                r.setSP(sp);
                memory.writeData(sp, r.getFlags());
                cycles.runCycles(2);
                break;
            }
            case 0x3A: { // PULD
                final int sp = r.getSP();
                r.setAB(memory.readWord(sp));
                r.setSP((sp + 2) & 0xFFFF);
                cycles.runCycles(3);
                break;
            }
            case 0x3B: { // PSHD
                final int sp = (r.getSP() - 2) & 0xFFFF;
                r.setSP(sp);
                memory.writeWord(sp, r.getAB());
                cycles.runCycles(2);
                break;
            }
            // An interrupted WAV leaves PC on this byte, and the case continues from the sums
            // stacked there.
            case 0x3C: // Resume an interrupted WAV
                weightedAverage(false);
                break;
            // RTS pops the return address pushed by BSR or JSR.
            case 0x3D: { // RTS
                final int sp = r.getSP();
                r.setPC(memory.readWord(sp));
                r.setSP((sp + 2) & 0xFFFF);
                updatePrefetch();
                cycles.runCycles(5);
                break;
            }
            // WAI returns before the interrupt check. serviceWait handles later vectors without
            // pushing the frame again.
            case 0x3E: // WAI
                waitForInterrupt();
                return;
            // SWI only marks $FFF6 pending. Once pollVector reports it, the check at the end of
            // this step pushes the frame with the PC after SWI.
            case 0x3F: // SWI
                interrupts.setPending(0xFFF6, true);
                break;

            /* Inherent A ------------------------------------------------------ */

            case 0x40: r.setRegA(negateByte(r.getRegA())); cycles.stepCycle(); break;  // NEGA
            // Inherent A and B operations pass the register through the shared byte helpers, which
            // compute the flags.
            case 0x41: r.setRegA(complementByte(r.getRegA())); cycles.stepCycle(); break;      // COMA
            case 0x42: r.setRegA(incrementByte(r.getRegA())); cycles.stepCycle(); break;       // INCA
            case 0x43: r.setRegA(decrementByte(r.getRegA())); cycles.stepCycle(); break;       // DECA
            case 0x44: r.setRegA(shiftRightLogical(r.getRegA())); cycles.stepCycle(); break;   // LSRA
            case 0x45: r.setRegA(rotateLeft(r.getRegA())); cycles.stepCycle(); break;          // ROLA
            case 0x46: r.setRegA(rotateRight(r.getRegA())); cycles.stepCycle(); break;         // RORA
            case 0x47: r.setRegA(shiftRightArith(r.getRegA())); cycles.stepCycle(); break;     // ASRA
            case 0x48: r.setRegA(shiftLeft(r.getRegA())); cycles.stepCycle(); break;           // ASLA
            // LSRD: logical shift right of D. C takes bit 0 and N is cleared, so V, as N XOR C,
            // equals C.
            case 0x49: { // LSRD
                final int d = r.getAB();
                r.setFlagC((d & 1) != 0);
                r.setFlagV(r.isFlagC());
                final int result = d >> 1;
                r.setFlagN(false);
                r.setFlagZ(result == 0);
                r.setAB(result);
                cycles.stepCycle();
                break;
            }
            // CALL ext pushes the return PC at SP-2 and the byte currently at $35 at SP-3, writes
            // the page byte to $35 and jumps; RTC reverses these steps. The page byte follows the
            // target address in the stream.
            case 0x4A: { // CALL ext
                final int sp = (r.getSP() - 2) & 0xFFFF;
                final int target = fetchWord();
                final int page = fetchByte();
                memory.writeWord(sp, r.getPC());
                r.setPC(target);
                // Example: SP = $3000 puts the return PC at $2FFE and the old $35 byte at $2FFD,
                // and leaves SP = $2FFD.
                final int pageSp = (sp - 1) & 0xFFFF;
                memory.writeData(pageSp, memory.readByte(0x35));
                r.setSP(pageSp);
                memory.writeData(0x35, page);
                cycles.runCycles(8);
                updatePrefetch();
                break;
            }
            // CALL idx takes its target from effectiveAddress; the page byte follows the indexed
            // operand.
            case 0x4B: { // CALL idx
                final int sp = (r.getSP() - 2) & 0xFFFF;
                final int target = effectiveAddress(cyclesLoadByte);
                final int page = fetchByte();
                memory.writeWord(sp, r.getPC());
                r.setPC(target);
                final int pageSp = (sp - 1) & 0xFFFF;
                memory.writeData(pageSp, memory.readByte(0x35));
                r.setSP(pageSp);
                memory.writeData(0x35, page);
                cycles.runCycles(8);
                updatePrefetch();
                break;
            }
            case 0x4C: { // BSET dir
                final int addr = fetchByte();
                memory.writeData(addr, memory.readByte(addr) | fetchByte());
                cycles.runCycles(4);
                break;
            }
            case 0x4D: { // BCLR dir
                final int addr = fetchByte();
                memory.writeData(addr, memory.readByte(addr) & ~fetchByte());
                cycles.runCycles(4);
                break;
            }
            case 0x4E: // BRSET dir
                if ((~memory.readByte(fetchByte()) & fetchByte()) == 0) {
                    branchShort();
                }
                else {
                    fetchByte();
                }
                cycles.runCycles(4);
                break;
            case 0x4F: // BRCLR dir
                if ((memory.readByte(fetchByte()) & fetchByte()) == 0) {
                    branchShort();
                }
                else {
                    fetchByte();
                }
                cycles.runCycles(4);
                break;

            /* Inherent B ------------------------------------------------------ */

            case 0x50: r.setRegB(negateByte(r.getRegB())); cycles.stepCycle(); break;  // NEGB
            case 0x51: r.setRegB(complementByte(r.getRegB())); cycles.stepCycle(); break;      // COMB
            case 0x52: r.setRegB(incrementByte(r.getRegB())); cycles.stepCycle(); break;       // INCB
            case 0x53: r.setRegB(decrementByte(r.getRegB())); cycles.stepCycle(); break;       // DECB
            case 0x54: r.setRegB(shiftRightLogical(r.getRegB())); cycles.stepCycle(); break;   // LSRB
            case 0x55: r.setRegB(rotateLeft(r.getRegB())); cycles.stepCycle(); break;          // ROLB
            case 0x56: r.setRegB(rotateRight(r.getRegB())); cycles.stepCycle(); break;         // RORB
            case 0x57: r.setRegB(shiftRightArith(r.getRegB())); cycles.stepCycle(); break;     // ASRB
            case 0x58: r.setRegB(shiftLeft(r.getRegB())); cycles.stepCycle(); break;           // ASLB
            // ASLD: shift left of D. C takes bit 16 of the shifted value, N takes bit 15 of the
            // result, and V is C XOR N.
            case 0x59: { // ASLD
                int result = r.getAB() << 1;
                r.setFlagC((result & 65536) != 0);
                r.setFlagN((result & 32768) != 0);
                result &= 0xFFFF;
                r.setFlagZ(result == 0);
                r.setAB(result);
                r.setFlagV(r.isFlagC() ^ r.isFlagN());
                cycles.stepCycle();
                break;
            }

            /* Stores, direct ------------------------------------------------ */

            case 0x5A: memory.writeData(fetchByte(), updateZero(r.getRegA())); cycles.runCycles(2); break;        // STAA
            // Direct stores write to a one-byte address and set N and Z from the stored value with
            // V cleared.
            case 0x5B: memory.writeData(fetchByte(), updateZero(r.getRegB())); cycles.runCycles(2); break;        // STAB
            case 0x5C: memory.writeWord(fetchByte(), updateZeroWord(r.getAB())); cycles.runCycles(2); break;  // STD
            case 0x5D: memory.writeWord(fetchByte(), updateZeroWord(r.getRegY())); cycles.runCycles(2); break;// STY
            case 0x5E: memory.writeWord(fetchByte(), updateZeroWord(r.getRegX())); cycles.runCycles(2); break;// STX
            case 0x5F: memory.writeWord(fetchByte(), updateZeroWord(r.getSP())); cycles.runCycles(2); break;  // STS

            /* Memory, indexed ----------------------------------------------- */

            case 0x60: { // NEG
                // Read-modify-write forms resolve the address once, then read, transform and write
                // the same byte; the helper sets the flags.
                final int addr = effectiveAddress(cyclesStore);
                memory.writeData(addr, negateByte(memory.readByte(addr)));
                cycles.runCycles(3);
                break;
            }
            case 0x61: { // COM
                final int addr = effectiveAddress(cyclesStore);
                memory.writeData(addr, complementByte(memory.readByte(addr)));
                cycles.runCycles(3);
                break;
            }
            case 0x62: { // INC
                final int addr = effectiveAddress(cyclesStore);
                memory.writeData(addr, incrementByte(memory.readByte(addr)));
                cycles.runCycles(3);
                break;
            }
            case 0x63: { // DEC
                final int addr = effectiveAddress(cyclesStore);
                memory.writeData(addr, decrementByte(memory.readByte(addr)));
                cycles.runCycles(3);
                break;
            }
            case 0x64: { // LSR
                final int addr = effectiveAddress(cyclesStore);
                memory.writeData(addr, shiftRightLogical(memory.readByte(addr)));
                cycles.runCycles(3);
                break;
            }
            case 0x65: { // ROL
                final int addr = effectiveAddress(cyclesStore);
                memory.writeData(addr, rotateLeft(memory.readByte(addr)));
                cycles.runCycles(3);
                break;
            }
            case 0x66: { // ROR
                final int addr = effectiveAddress(cyclesStore);
                memory.writeData(addr, rotateRight(memory.readByte(addr)));
                cycles.runCycles(3);
                break;
            }
            case 0x67: { // ASR
                final int addr = effectiveAddress(cyclesStore);
                memory.writeData(addr, shiftRightArith(memory.readByte(addr)));
                cycles.runCycles(3);
                break;
            }
            case 0x68: { // ASL
                final int addr = effectiveAddress(cyclesStore);
                memory.writeData(addr, shiftLeft(memory.readByte(addr)));
                cycles.runCycles(3);
                break;
            }
            // CLR writes 0 and sets Z while clearing N, V and C.
            case 0x69: // CLR
                memory.writeData(effectiveAddress(cyclesStoreZero), 0);
                r.setFlagN(false);
                r.setFlagZ(true);
                r.setFlagV(false);
                r.setFlagC(false);
                cycles.runCycles(2);
                break;
            // Indexed stores charge their offset cycles from cyclesStoreZero.
            case 0x6A: memory.writeData(effectiveAddress(cyclesStoreZero), updateZero(r.getRegA())); cycles.runCycles(2); break;        // STAA
            case 0x6B: memory.writeData(effectiveAddress(cyclesStoreZero), updateZero(r.getRegB())); cycles.runCycles(2); break;        // STAB
            case 0x6C: memory.writeWord(effectiveAddress(cyclesStoreZero), updateZeroWord(r.getAB())); cycles.runCycles(2); break;  // STD
            case 0x6D: memory.writeWord(effectiveAddress(cyclesStoreZero), updateZeroWord(r.getRegY())); cycles.runCycles(2); break;// STY
            case 0x6E: memory.writeWord(effectiveAddress(cyclesStoreZero), updateZeroWord(r.getRegX())); cycles.runCycles(2); break;// STX
            case 0x6F: memory.writeWord(effectiveAddress(cyclesStoreZero), updateZeroWord(r.getSP())); cycles.runCycles(2); break;  // STS

            /* Memory, extended ---------------------------------------------- */

            case 0x70: { // NEG
                // Extended forms take a 16-bit address from the stream and charge one cycle more
                // than the indexed base count above.
                final int addr = fetchWord();
                memory.writeData(addr, negateByte(memory.readByte(addr)));
                cycles.runCycles(4);
                break;
            }
            case 0x71: { // COM
                final int addr = fetchWord();
                memory.writeData(addr, complementByte(memory.readByte(addr)));
                cycles.runCycles(4);
                break;
            }
            case 0x72: { // INC
                final int addr = fetchWord();
                memory.writeData(addr, incrementByte(memory.readByte(addr)));
                cycles.runCycles(4);
                break;
            }
            case 0x73: { // DEC
                final int addr = fetchWord();
                memory.writeData(addr, decrementByte(memory.readByte(addr)));
                cycles.runCycles(4);
                break;
            }
            case 0x74: { // LSR
                final int addr = fetchWord();
                memory.writeData(addr, shiftRightLogical(memory.readByte(addr)));
                cycles.runCycles(4);
                break;
            }
            case 0x75: { // ROL
                final int addr = fetchWord();
                memory.writeData(addr, rotateLeft(memory.readByte(addr)));
                cycles.runCycles(4);
                break;
            }
            case 0x76: { // ROR
                final int addr = fetchWord();
                memory.writeData(addr, rotateRight(memory.readByte(addr)));
                cycles.runCycles(4);
                break;
            }
            case 0x77: { // ASR
                final int addr = fetchWord();
                memory.writeData(addr, shiftRightArith(memory.readByte(addr)));
                cycles.runCycles(4);
                break;
            }
            case 0x78: { // ASL
                final int addr = fetchWord();
                memory.writeData(addr, shiftLeft(memory.readByte(addr)));
                cycles.runCycles(4);
                break;
            }
            case 0x79: // CLR
                memory.writeData(fetchWord(), 0);
                r.setFlagN(false);
                r.setFlagZ(true);
                r.setFlagV(false);
                r.setFlagC(false);
                cycles.runCycles(3);
                break;
            case 0x7A: memory.writeData(fetchWord(), updateZero(r.getRegA())); cycles.runCycles(3); break;        // STAA
            case 0x7B: memory.writeData(fetchWord(), updateZero(r.getRegB())); cycles.runCycles(3); break;        // STAB
            case 0x7C: memory.writeWord(fetchWord(), updateZeroWord(r.getAB())); cycles.runCycles(3); break;  // STD
            case 0x7D: memory.writeWord(fetchWord(), updateZeroWord(r.getRegY())); cycles.runCycles(3); break;// STY
            case 0x7E: memory.writeWord(fetchWord(), updateZeroWord(r.getRegX())); cycles.runCycles(3); break;// STX
            case 0x7F: memory.writeWord(fetchWord(), updateZeroWord(r.getSP())); cycles.runCycles(3); break;  // STS

            /* A, immediate ---------------------------------------------------- */

            case 0x80: r.setRegA(subByte(r.getRegA(), fetchByte())); cycles.stepCycle(); break;          // SUBA
            // CMPA and BITA run the subtraction or AND only for the flags and discard the result.
            case 0x81: subByte(r.getRegA(), fetchByte()); cycles.stepCycle(); break;                     // CMPA
            case 0x82: r.setRegA(subByteWithCarry(r.getRegA(), fetchByte())); cycles.stepCycle(); break; // SBCA
            // SUBD and the word compares go through subWord; their immediate operand is the next
            // two stream bytes.
            case 0x83: r.setAB(subWord(r.getAB(), fetchWord())); cycles.runCycles(2); break;             // SUBD
            case 0x84: r.setRegA(andBytes(r.getRegA(), fetchByte())); cycles.stepCycle(); break;         // ANDA
            case 0x85: andBytes(r.getRegA(), fetchByte()); cycles.stepCycle(); break;                    // BITA
            case 0x86: r.setRegA(updateZero(fetchByte())); cycles.stepCycle(); break;                    // LDAA
            // CLRA: updateZero(0) sets Z and clears N and V, and C is cleared separately.
            case 0x87: // CLRA
                r.setRegA(updateZero(0));
                r.setFlagC(false);
                cycles.stepCycle();
                break;
            case 0x88: r.setRegA(xorBytes(r.getRegA(), fetchByte())); cycles.stepCycle(); break;         // EORA
            case 0x89: r.setRegA(addBytesWithCarry(r.getRegA(), fetchByte())); cycles.stepCycle(); break;// ADCA
            case 0x8A: r.setRegA(orBytes(r.getRegA(), fetchByte())); cycles.stepCycle(); break;          // ORAA
            case 0x8B: r.setRegA(addBytes(r.getRegA(), fetchByte())); cycles.stepCycle(); break;         // ADDA
            case 0x8C: subWord(r.getAB(), fetchWord()); cycles.runCycles(2); break;                      // CPD
            case 0x8D: subWord(r.getRegY(), fetchWord()); cycles.runCycles(2); break;                    // CPY
            case 0x8E: subWord(r.getRegX(), fetchWord()); cycles.runCycles(2); break;                    // CPX
            case 0x8F: subWord(r.getSP(), fetchWord()); cycles.runCycles(2); break;                      // CPS

            /* A, direct ------------------------------------------------------- */

            case 0x90: r.setRegA(subByte(r.getRegA(), memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            case 0x91: subByte(r.getRegA(), memory.readByte(fetchByte())); cycles.runCycles(3); break;
            case 0x92: r.setRegA(subByteWithCarry(r.getRegA(), memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            case 0x93: r.setAB(subWord(r.getAB(), memory.readWord(fetchByte()))); cycles.runCycles(3); break;
            case 0x94: r.setRegA(andBytes(r.getRegA(), memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            case 0x95: andBytes(r.getRegA(), memory.readByte(fetchByte())); cycles.runCycles(3); break;
            case 0x96: r.setRegA(updateZero(memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            // $97 is handled as TSTA: subtracting 0 sets N and Z from A and clears V and C.
            case 0x97: subByte(r.getRegA(), 0); cycles.stepCycle(); break;    // TSTA
            case 0x98: r.setRegA(xorBytes(r.getRegA(), memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            case 0x99: r.setRegA(addBytesWithCarry(r.getRegA(), memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            case 0x9A: r.setRegA(orBytes(r.getRegA(), memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            case 0x9B: r.setRegA(addBytes(r.getRegA(), memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            case 0x9C: subWord(r.getAB(), memory.readWord(fetchByte())); cycles.runCycles(3); break;
            case 0x9D: subWord(r.getRegY(), memory.readWord(fetchByte())); cycles.runCycles(3); break;
            case 0x9E: subWord(r.getRegX(), memory.readWord(fetchByte())); cycles.runCycles(3); break;
            case 0x9F: subWord(r.getSP(), memory.readWord(fetchByte())); cycles.runCycles(3); break;

            /* A, indexed ------------------------------------------------------ */

            case 0xA0: r.setRegA(subByte(r.getRegA(), memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xA1: subByte(r.getRegA(), memory.readByte(effectiveAddress(cyclesLoad))); cycles.runCycles(3); break;
            case 0xA2: r.setRegA(subByteWithCarry(r.getRegA(), memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xA3: r.setAB(subWord(r.getAB(), memory.readWord(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xA4: r.setRegA(andBytes(r.getRegA(), memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xA5: andBytes(r.getRegA(), memory.readByte(effectiveAddress(cyclesLoad))); cycles.runCycles(3); break;
            case 0xA6: r.setRegA(updateZero(memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            // $A7 is handled as NOP and charges only stepCycle().
            case 0xA7: cycles.stepCycle(); break;    // NOP
            case 0xA8: r.setRegA(xorBytes(r.getRegA(), memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xA9: r.setRegA(addBytesWithCarry(r.getRegA(), memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xAA: r.setRegA(orBytes(r.getRegA(), memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xAB: r.setRegA(addBytes(r.getRegA(), memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xAC: subWord(r.getAB(), memory.readWord(effectiveAddress(cyclesLoad))); cycles.runCycles(3); break;
            case 0xAD: subWord(r.getRegY(), memory.readWord(effectiveAddress(cyclesLoad))); cycles.runCycles(3); break;
            case 0xAE: subWord(r.getRegX(), memory.readWord(effectiveAddress(cyclesLoad))); cycles.runCycles(3); break;
            case 0xAF: subWord(r.getSP(), memory.readWord(effectiveAddress(cyclesLoad))); cycles.runCycles(3); break;

            /* A, extended ----------------------------------------------------- */

            case 0xB0: r.setRegA(subByte(r.getRegA(), memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xB1: subByte(r.getRegA(), memory.readByte(fetchWord())); cycles.runCycles(3); break;
            case 0xB2: r.setRegA(subByteWithCarry(r.getRegA(), memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xB3: r.setAB(subWord(r.getAB(), memory.readWord(fetchWord()))); cycles.runCycles(3); break;
            case 0xB4: r.setRegA(andBytes(r.getRegA(), memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xB5: andBytes(r.getRegA(), memory.readByte(fetchWord())); cycles.runCycles(3); break;
            case 0xB6: r.setRegA(updateZero(memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            // $B7 hands TFR and EXG to transferExchange, which reads its own postbyte.
            case 0xB7: transferExchange(); break;    // TFR, EXG
            case 0xB8: r.setRegA(xorBytes(r.getRegA(), memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xB9: r.setRegA(addBytesWithCarry(r.getRegA(), memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xBA: r.setRegA(orBytes(r.getRegA(), memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xBB: r.setRegA(addBytes(r.getRegA(), memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xBC: subWord(r.getAB(), memory.readWord(fetchWord())); cycles.runCycles(3); break;
            case 0xBD: subWord(r.getRegY(), memory.readWord(fetchWord())); cycles.runCycles(3); break;
            case 0xBE: subWord(r.getRegX(), memory.readWord(fetchWord())); cycles.runCycles(3); break;
            case 0xBF: subWord(r.getSP(), memory.readWord(fetchWord())); cycles.runCycles(3); break;

            /* B, immediate ---------------------------------------------------- */

            case 0xC0: r.setRegB(subByte(r.getRegB(), fetchByte())); cycles.stepCycle(); break;          // SUBB
            case 0xC1: subByte(r.getRegB(), fetchByte()); cycles.stepCycle(); break;                     // CMPB
            case 0xC2: r.setRegB(subByteWithCarry(r.getRegB(), fetchByte())); cycles.stepCycle(); break; // SBCB
            // The B column uses addWords for ADDD where the A column uses subWord for SUBD.
            case 0xC3: r.setAB(addWords(r.getAB(), fetchWord())); cycles.runCycles(2); break;            // ADDD
            case 0xC4: r.setRegB(andBytes(r.getRegB(), fetchByte())); cycles.stepCycle(); break;         // ANDB
            case 0xC5: andBytes(r.getRegB(), fetchByte()); cycles.stepCycle(); break;                    // BITB
            case 0xC6: r.setRegB(updateZero(fetchByte())); cycles.stepCycle(); break;                    // LDAB
            case 0xC7: // CLRB
                r.setRegB(updateZero(0));
                r.setFlagC(false);
                cycles.stepCycle();
                break;
            case 0xC8: r.setRegB(xorBytes(r.getRegB(), fetchByte())); cycles.stepCycle(); break;         // EORB
            case 0xC9: r.setRegB(addBytesWithCarry(r.getRegB(), fetchByte())); cycles.stepCycle(); break;// ADCB
            case 0xCA: r.setRegB(orBytes(r.getRegB(), fetchByte())); cycles.stepCycle(); break;          // ORAB
            case 0xCB: r.setRegB(addBytes(r.getRegB(), fetchByte())); cycles.stepCycle(); break;         // ADDB
            // LDD, LDY, LDX and LDS immediate load a word with N and Z from it and V cleared.
            case 0xCC: r.setAB(updateZeroWord(fetchWord())); cycles.runCycles(2); break;                 // LDD
            case 0xCD: r.setRegY(updateZeroWord(fetchWord())); cycles.runCycles(2); break;               // LDY
            case 0xCE: r.setRegX(updateZeroWord(fetchWord())); cycles.runCycles(2); break;               // LDX
            case 0xCF: r.setSP(updateZeroWord(fetchWord())); cycles.runCycles(2); break;                 // LDS

            /* B, direct ------------------------------------------------------- */

            case 0xD0: r.setRegB(subByte(r.getRegB(), memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            case 0xD1: subByte(r.getRegB(), memory.readByte(fetchByte())); cycles.runCycles(3); break;
            case 0xD2: r.setRegB(subByteWithCarry(r.getRegB(), memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            case 0xD3: r.setAB(addWords(r.getAB(), memory.readWord(fetchByte()))); cycles.runCycles(3); break;
            case 0xD4: r.setRegB(andBytes(r.getRegB(), memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            case 0xD5: andBytes(r.getRegB(), memory.readByte(fetchByte())); cycles.runCycles(3); break;
            case 0xD6: r.setRegB(updateZero(memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            // $D7 is TSTB, the B counterpart of $97.
            case 0xD7: subByte(r.getRegB(), 0); cycles.stepCycle(); break;    // TSTB
            case 0xD8: r.setRegB(xorBytes(r.getRegB(), memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            case 0xD9: r.setRegB(addBytesWithCarry(r.getRegB(), memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            case 0xDA: r.setRegB(orBytes(r.getRegB(), memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            case 0xDB: r.setRegB(addBytes(r.getRegB(), memory.readByte(fetchByte()))); cycles.runCycles(3); break;
            case 0xDC: r.setAB(updateZeroWord(memory.readWord(fetchByte()))); cycles.runCycles(3); break;
            case 0xDD: r.setRegY(updateZeroWord(memory.readWord(fetchByte()))); cycles.runCycles(3); break;
            case 0xDE: r.setRegX(updateZeroWord(memory.readWord(fetchByte()))); cycles.runCycles(3); break;
            case 0xDF: r.setSP(updateZeroWord(memory.readWord(fetchByte()))); cycles.runCycles(3); break;

            /* B, indexed ------------------------------------------------------ */

            case 0xE0: r.setRegB(subByte(r.getRegB(), memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xE1: subByte(r.getRegB(), memory.readByte(effectiveAddress(cyclesLoad))); cycles.runCycles(3); break;
            case 0xE2: r.setRegB(subByteWithCarry(r.getRegB(), memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xE3: r.setAB(addWords(r.getAB(), memory.readWord(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xE4: r.setRegB(andBytes(r.getRegB(), memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xE5: andBytes(r.getRegB(), memory.readByte(effectiveAddress(cyclesLoad))); cycles.runCycles(3); break;
            case 0xE6: r.setRegB(updateZero(memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            // TST on a memory byte sets the flags as TSTA does and writes nothing back.
            case 0xE7: subByte(memory.readByte(effectiveAddress(cyclesLoad)), 0); cycles.runCycles(3); break;    // TST
            case 0xE8: r.setRegB(xorBytes(r.getRegB(), memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xE9: r.setRegB(addBytesWithCarry(r.getRegB(), memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xEA: r.setRegB(orBytes(r.getRegB(), memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xEB: r.setRegB(addBytes(r.getRegB(), memory.readByte(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xEC: r.setAB(updateZeroWord(memory.readWord(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xED: r.setRegY(updateZeroWord(memory.readWord(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xEE: r.setRegX(updateZeroWord(memory.readWord(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;
            case 0xEF: r.setSP(updateZeroWord(memory.readWord(effectiveAddress(cyclesLoad)))); cycles.runCycles(3); break;

            /* B, extended ----------------------------------------------------- */

            case 0xF0: r.setRegB(subByte(r.getRegB(), memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xF1: subByte(r.getRegB(), memory.readByte(fetchWord())); cycles.runCycles(3); break;
            case 0xF2: r.setRegB(subByteWithCarry(r.getRegB(), memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xF3: r.setAB(addWords(r.getAB(), memory.readWord(fetchWord()))); cycles.runCycles(3); break;
            case 0xF4: r.setRegB(andBytes(r.getRegB(), memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xF5: andBytes(r.getRegB(), memory.readByte(fetchWord())); cycles.runCycles(3); break;
            case 0xF6: r.setRegB(updateZero(memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xF7: subByte(memory.readByte(fetchWord()), 0); cycles.runCycles(3); break;    // TST
            case 0xF8: r.setRegB(xorBytes(r.getRegB(), memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xF9: r.setRegB(addBytesWithCarry(r.getRegB(), memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xFA: r.setRegB(orBytes(r.getRegB(), memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xFB: r.setRegB(addBytes(r.getRegB(), memory.readByte(fetchWord()))); cycles.runCycles(3); break;
            case 0xFC: r.setAB(updateZeroWord(memory.readWord(fetchWord()))); cycles.runCycles(3); break;
            case 0xFD: r.setRegY(updateZeroWord(memory.readWord(fetchWord()))); cycles.runCycles(3); break;
            case 0xFE: r.setRegX(updateZeroWord(memory.readWord(fetchWord()))); cycles.runCycles(3); break;
            case 0xFF: r.setSP(updateZeroWord(memory.readWord(fetchWord()))); cycles.runCycles(3); break;

            default:
                break;
        }

        // Interrupt handling after each instruction ----------------------------------

        final int irq = interrupts.pollVector();
        // Post-instruction interrupt check. Vectors at $FFFA and above reset the emulator and jump
        // with no stacked frame; others push the nine-byte frame that RTI pops.
        if (irq != 0) {
            if (irq >= 0xFFFA) {  // reset vectors
                getContext().reset();
                int pc = memory.readWord(irq);
                r.setPC(pc);
                if (pc == 0) raiseVectorException(irq);
                updatePrefetch();
                cycles.runCycles(5);
                return;
            }

            // Frame layout from high to low address: PC, Y, X, B:A, CCR. Example: SP = $2000 puts
            // PC at $1FFE, Y at $1FFC, X at $1FFA, B:A at $1FF8 and CCR at $1FF7, leaving SP =
            // $1FF7.
            int sp = r.getSP() - 2;
            memory.writeWord(sp & 0xFFFF, r.getPC());
            sp -= 2;
            memory.writeWord(sp & 0xFFFF, r.getRegY());
            sp -= 2;
            memory.writeWord(sp & 0xFFFF, r.getRegX());
            sp -= 2;
            memory.writeWord(sp & 0xFFFF, (r.getRegB() << 8) + r.getRegA());
            sp--;
            memory.writeData(sp & 0xFFFF, r.getFlags());
            r.setSP(sp & 0xFFFF);
            // The masks are set after the CCR is stacked, so RTI restores the mask state from
            // before the interrupt.
            r.setFlagI(true);
            if (irq == 0xFFF2) {
                interrupts.setIrqLine(false);
            }
            else if (irq == 0xFFF4) {
                interrupts.setPending(0xFFF4, false);
                r.setFlagX(true);
            }
            int pc = memory.readWord(irq);
            r.setPC(pc);
            if (pc == 0) raiseVectorException(irq);
            updatePrefetch();
            // Entry charges 9 cycles, against 5 in the wait and stop services, which push no
            // frame.
            cycles.runCycles(9);
        }
    }

    /**
     * Applies a signed 8-bit offset relative to the PC after the offset byte and realigns the
     * queue; callers charge the cycles.
     */
    private final void branchShort() throws MemoryException {
        // Example: for a two-byte branch at $1000, PC after the offset is $1002, and offset $FE
        // (-2) lands back on $1000.
        final int delta = ChipController.toSignedByte(fetchByte());
        r.setPC((delta + r.getPC()) & 0xFFFF);
        updatePrefetch();
    }

    /**
     * Word subtraction: N, V and Z come from the signed difference, C from the unsigned test a <
     * b. Example: $0001 - $0002 gives $FFFF with N and C set. $8000 - $0001 is -32769 as a signed
     * difference, so V is set.
     */
    private final int subWord(final int a, final int b) {
        final int result = ChipController.toSignedShort(a) - ChipController.toSignedShort(b);
        r.setFlagN((result & 32768) != 0);
        r.setFlagV(result > 32767 || result < -32768);
        r.setFlagZ((result & 0xFFFF) == 0);
        r.setFlagC(a < b);
        return result & 0xFFFF;
    }

    /**
     * Byte form of subWord. Example: $10 - $20 gives $F0 with N and C set and V clear.
     */
    private final int subByte(final int a, final int b) {
        final int result = ChipController.toSignedByte(a) - ChipController.toSignedByte(b);
        r.setFlagN((result & 0x80) != 0);
        r.setFlagV(result > 127 || result < -128);
        r.setFlagZ((result & 0xFF) == 0);
        r.setFlagC(a < b);
        return result & 0xFF;
    }

    /**
     * Subtracts b and the incoming carry. The C test reads the old carry, because Java evaluates
     * the argument before setFlagC runs. Example: a = $10, b = $0F with C set give 0 with Z set
     * and C clear.
     */
    private final int subByteWithCarry(final int a, final int b) {
        final int result = ChipController.toSignedByte(a) - ChipController.toSignedByte(b) - (r.isFlagC() ? 1 : 0);
        r.setFlagN((result & 0x80) != 0);
        r.setFlagV(result > 127 || result < -128);
        r.setFlagZ((result & 0xFF) == 0);
        r.setFlagC(a < (b + (r.isFlagC() ? 1 : 0)));
        return result & 0xFF;
    }


    /* ---------------------------------- Core Operations ----------------------------------- */

    private final int shiftRightLogical(int b) {
        // Logical shift right: N is cleared, C takes bit 0, and V, as N XOR C, equals C.
        final int result = b >> 1;
        r.setFlagN(false);
        r.setFlagZ((result == 0));
        r.setFlagC((b & 1) != 0);
        r.setFlagV(r.isFlagC());
        return result;
    }

    /**
     * Rotate right through carry: the old C enters bit 7 and so also becomes N, bit 0 leaves into
     * C, and V is the new C XOR N.
     */
    private final int rotateRight(int b) {
        int result = (b >> 1);
        if (r.isFlagC()) {
            result |= 128;
            r.setFlagN(true);
        }
        else {
            r.setFlagN(false);
        }
        r.setFlagZ((result == 0));
        r.setFlagC((b & 1) != 0);
        r.setFlagV(r.isFlagC() ^ r.isFlagN());
        return result;
    }

    /**
     * Rotate left through carry: the old C enters bit 0, and bit 7 leaves into C as bit 8 of the
     * shifted value. Example: $80 with C clear gives 0 with Z, C and V set.
     */
    private final int rotateLeft(int b) {
        int result = b << 1;
        if (r.isFlagC()) {
            result |= 1;
        }
        r.setFlagN((result & 128) != 0);
        r.setFlagZ((result & 0xFF) == 0);
        r.setFlagC((result & 256) != 0);
        r.setFlagV(r.isFlagC() ^ r.isFlagN());
        return result & 0xFF;
    }

    /**
     * Arithmetic shift left: the same as rotateLeft with 0 entering bit 0.
     */
    private final int shiftLeft(int b) {
        final int result = b << 1;
        r.setFlagN((result & 128) != 0);
        r.setFlagZ((result & 0xFF) == 0);
        r.setFlagC((result & 256) != 0);
        r.setFlagV(r.isFlagC() ^ r.isFlagN());
        return result & 0xFF;
    }

    /**
     * DAA corrects A after a BCD addition, using the nibbles of A and the H and C flags. The
     * correction is $06 for the low digit, $60 for the high digit or $66 for both. C is set when
     * the high digit is corrected. When no correction is needed it returns without touching any
     * flag.
     */
    private final void decimalAdjust() {
        final int hiNibble = r.getRegA() >> 4;
        final int lowNibble = r.getRegA() & 0xf;
        final boolean hfc = r.isFlagH();
        boolean c = r.isFlagC();
        int hfcCorrection;
        if (!c) {
            // Example: A = $1A with C and H clear: the low nibble 10 needs $06, giving $20.
            if (hiNibble < 10 && !hfc && lowNibble < 10) {
                return;
            }
            if (hiNibble < 9 && !hfc && lowNibble >= 10) {
                hfcCorrection = 6;
            }
            else if (hiNibble < 10 && hfc && lowNibble < 4) {
                hfcCorrection = 6;
            }
            else if (hiNibble > 9 && !hfc && lowNibble < 10) {
                // Example: A = $A5 becomes $A5 + $60 = $105, stored as $05 with C set.
                hfcCorrection = 96;
                c = true;
            }
            else {
                // Every other case with C clear adds $66: A = $9A becomes $100, stored as $00 with
                // Z and C set.
                hfcCorrection = 102;
                c = true;
            }
        }
        else if (!hfc && lowNibble < 10) {
            // With C already set, C stays set and the high digit is always corrected; the low
            // digit is corrected too when H is set or the low nibble exceeds 9.
            hfcCorrection = 96;
        }
        else {
            hfcCorrection = 102;
        }
        r.setFlagC(c);
        // V is left unchanged by this method.
        final int res = (r.getRegA() + hfcCorrection) & 0xFF;
        r.setFlagN((res & 128) != 0);
        r.setFlagZ((res == 0));
        r.setRegA(res);
    }

    /**
     * One's complement: N and Z come from the result, V is cleared and C is set.
     */
    private final int complementByte(int b) {
        final int result = (~b) & 0xFF;
        r.setFlagN((result & 128) != 0);
        r.setFlagZ((result == 0));
        r.setFlagV(false);
        r.setFlagC(true);
        return result;
    }

    /**
     * Arithmetic shift right: bit 6 of the shifted value is the old bit 7, so copying it into bit
     * 7 keeps the sign. Example: $81 gives $C0 with N and C set and V clear.
     */
    private final int shiftRightArith(final int b) {
        int n = b >> 1;
        if ((n & 0x40) != 0) {
            n |= 128;
            r.setFlagN(true);
        }
        else {
            r.setFlagN(false);
        }
        r.setFlagZ(n == 0);
        r.setFlagC((b & 1) != 0);
        r.setFlagV(r.isFlagC() ^ r.isFlagN());
        return n;
    }

    /**
     * The bitwise helpers set N and Z and clear V, leaving C untouched. The result is not masked,
     * so they rely on byte-valued inputs.
     */
    private final int xorBytes(final int a, final int b) {
        final int result = a ^ b;
        r.setFlagN((result & 128) != 0);
        r.setFlagV(false);
        r.setFlagZ((result == 0));
        return result;
    }

    private final int orBytes(final int a, final int b) {
        final int result = a | b;
        r.setFlagN((result & 128) != 0);
        r.setFlagV(false);
        r.setFlagZ((result == 0));
        return result;
    }

    private final int andBytes(final int a, final int b) {
        final int result = a & b;
        r.setFlagN((result & 128) != 0);
        r.setFlagV(false);
        r.setFlagZ((result == 0));
        return result;
    }

    /**
     * Word addition: N, V and Z come from the signed sum, C from the unsigned sum exceeding $FFFF.
     * Example: $7FFF + 1 gives $8000 with V and N set and C clear.
     */
    private final int addWords(final int a, final int b) {
        final int result = ChipController.toSignedShort(a) + ChipController.toSignedShort(b);
        r.setFlagN((result & 32768) != 0);
        r.setFlagV(result > 32767 || result < -32768);
        r.setFlagZ((result & 0xFFFF) == 0);
        r.setFlagC(a + b > 0xFFFF);
        return result & 0xFFFF;
    }

    /**
     * Adds with the incoming carry. H reports a carry out of the low nibble, which decimalAdjust
     * reads.
     */
    private final int addBytesWithCarry(final int a, final int b) {
        final int carry = r.isFlagC() ? 1 : 0;
        final int result = ChipController.toSignedByte(a) + ChipController.toSignedByte(b) + carry;
        r.setFlagN((result & 128) != 0);
        r.setFlagV(result > 127 || result < -128);
        r.setFlagZ((result & 0xFF) == 0);
        r.setFlagC(a + b + carry > 0xFF);
        // H counts the incoming carry too: a = $08, b = $07 with C set gives $0F + 1 > $0F, so H
        // is set.
        r.setFlagH((a & 0x0F) + (b & 0x0F) + carry > 0x0F);
        return result & 0xFF;
    }

    /**
     * Example: $FF + $01 gives 0 with Z, C and H set, and V clear since -1 + 1 = 0 fits.
     */
    private final int addBytes(final int a, final int b) {
        final int result = ChipController.toSignedByte(a) + ChipController.toSignedByte(b);
        r.setFlagN((result & 0x80) != 0);
        r.setFlagV(result > 127 || result < -128);
        r.setFlagZ((result & 0xFF) == 0);
        r.setFlagC(a + b > 0xFF);
        r.setFlagH((a & 0x0F) + (b & 0x0F) > 0x0F);
        return result & 0xFF;
    }

    /**
     * Short conditional branch. The offset byte is consumed either way, and the signed offset is
     * applied relative to the next instruction. A taken branch costs 3 cycles, a not-taken one a
     * single stepCycle().
     */
    private final void branchShortIf(final boolean branch) throws MemoryException {

        final int offset = ChipController.toSignedByte(fetchByte());

        if (branch) {
            r.setPC((r.getPC() + offset) & 0xFFFF);
            cycles.runCycles(3);
            updatePrefetch();
        }
        else {
            cycles.stepCycle();
        }
    }

}
