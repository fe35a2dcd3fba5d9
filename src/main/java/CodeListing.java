/**
 * Disassembles the CPU12 instruction at one address into a line of text:
 * address, bytes, mnemonic and operands. The opcodes, their operands and
 * their lengths follow CpuCore's step() and executePage2().
 */
public class CodeListing {

    /*
     * One entry per opcode: the mnemonic, then after a '/' its operands in
     * the order of their bytes. b = #imm8, w = #imm16, d = dir (or page),
     * e = ext, x = idx (effectiveAddress), y = idx without indirection
     * (resolveOperand), z = idx without extension bytes (indexedAddress),
     * r = rel8, l = rel16, L = loop primitive, T = TFR/EXG, n = trap number.
     */
    private static final String[] PAGE1 = (
        "BGND MEM INY DEY LOOP/L JMP/x JMP/e BSR/r INX DEX RTC RTI BSET/yb BCLR/yb BRSET/ybr BRCLR/ybr "
        + "ANDCC/b EDIV MUL EMUL ORCC/b JSR/x JSR/e JSR/d PAGE2 LEAY/y LEAX/y LEAS/y BSET/eb BCLR/eb BRSET/ebr BRCLR/ebr "
        + "BRA/r BRN/r BHI/r BLS/r BCC/r BCS/r BNE/r BEQ/r BVC/r BVS/r BPL/r BMI/r BGE/r BLT/r BGT/r BLE/r "
        + "PULX PULY PULA PULB PSHX PSHY PSHA PSHB PULC PSHC PULD PSHD WAVR RTS WAI SWI "
        + "NEGA COMA INCA DECA LSRA ROLA RORA ASRA ASLA LSRD CALL/ed CALL/xd BSET/db BCLR/db BRSET/dbr BRCLR/dbr "
        + "NEGB COMB INCB DECB LSRB ROLB RORB ASRB ASLB ASLD STAA/d STAB/d STD/d STY/d STX/d STS/d "
        + "NEG/x COM/x INC/x DEC/x LSR/x ROL/x ROR/x ASR/x ASL/x CLR/x STAA/x STAB/x STD/x STY/x STX/x STS/x "
        + "NEG/e COM/e INC/e DEC/e LSR/e ROL/e ROR/e ASR/e ASL/e CLR/e STAA/e STAB/e STD/e STY/e STX/e STS/e "
        + "SUBA/b CMPA/b SBCA/b SUBD/w ANDA/b BITA/b LDAA/b CLRA EORA/b ADCA/b ORAA/b ADDA/b CPD/w CPY/w CPX/w CPS/w "
        + "SUBA/d CMPA/d SBCA/d SUBD/d ANDA/d BITA/d LDAA/d TSTA EORA/d ADCA/d ORAA/d ADDA/d CPD/d CPY/d CPX/d CPS/d "
        + "SUBA/x CMPA/x SBCA/x SUBD/x ANDA/x BITA/x LDAA/x NOP EORA/x ADCA/x ORAA/x ADDA/x CPD/x CPY/x CPX/x CPS/x "
        + "SUBA/e CMPA/e SBCA/e SUBD/e ANDA/e BITA/e LDAA/e TFR/T EORA/e ADCA/e ORAA/e ADDA/e CPD/e CPY/e CPX/e CPS/e "
        + "SUBB/b CMPB/b SBCB/b ADDD/w ANDB/b BITB/b LDAB/b CLRB EORB/b ADCB/b ORAB/b ADDB/b LDD/w LDY/w LDX/w LDS/w "
        + "SUBB/d CMPB/d SBCB/d ADDD/d ANDB/d BITB/d LDAB/d TSTB EORB/d ADCB/d ORAB/d ADDB/d LDD/d LDY/d LDX/d LDS/d "
        + "SUBB/x CMPB/x SBCB/x ADDD/x ANDB/x BITB/x LDAB/x TST/x EORB/x ADCB/x ORAB/x ADDB/x LDD/x LDY/x LDX/x LDS/x "
        + "SUBB/e CMPB/e SBCB/e ADDD/e ANDB/e BITB/e LDAB/e TST/e EORB/e ADCB/e ORAB/e ADDB/e LDD/e LDY/e LDX/e LDS/e"
        ).split(" ");

    /** Page 2 ($18) opcodes $00-$3F; all others are TRAP. */
    private static final String[] PAGE2 = (
        "MOVW/zw MOVW/ze MOVW/zz MOVW/we MOVW/ee MOVW/ze ABA DAA MOVB/zb MOVB/ze MOVB/zz MOVB/be MOVB/ee MOVB/ze TAB TBA "
        + "IDIV FDIV EMACS/e EMULS EDIVS IDIVS SBA CBA MAXA/x MINA/x EMAXD/x EMIND/x MAXM/x MINM/x EMAXM/x EMINM/x "
        + "LBRA/l LBRN/l LBHI/l LBLS/l LBCC/l LBCS/l LBNE/l LBEQ/l LBVC/l LBVS/l LBPL/l LBMI/l LBGE/l LBLT/l LBGT/l LBLE/l "
        + "TRAP/n TRAP/n TRAP/n TRAP/n TRAP/n TRAP/n TRAP/n TRAP/n TRAP/n TRAP/n REV REVW WAV TBL/z STOP ETBL/z"
        ).split(" ");

    /**
     * Indexed by the 3-bit register fields of a TFR/EXG or loop postbyte; code 3 is rejected in
     * TFR/EXG, and codes 2 and 3 in loops.
     */
    private static final String[] REGISTERS = {"A", "B", "CCR", "TMP2", "D", "X", "Y", "SP"};
    /**
     * Indexed by bits 7-6 of an indexed postbyte, or by bits 4-3 in the $E0-$FF forms.
     */
    private static final String[] INDEX_REGISTERS = {"X", "Y", "SP", "PC"};
    /**
     * Indexed by bits 7-5 of a loop postbyte; values 6 and 7 are invalid.
     */
    private static final String[] LOOPS = {"DBEQ", "DBNE", "TBEQ", "TBNE", "IBEQ", "IBNE"};

    private MemoryDevice memory;
    private int address;
    private boolean decimal;

    // State of one decoding
    private int position;
    private StringBuffer bytes;
    private String mnemonic;
    private boolean unmapped;
    private boolean valid;

    public final void setMemory(MemoryDevice memory) {
        this.memory = memory;
    }

    public final void setAddress(int address) {
        // Masked so the address stays within 16 bits.
        this.address = address & 0xFFFF;
    }

    public final void setDecimalOperands(boolean decimal) {
        this.decimal = decimal;
    }

    /**
     * Address of the instruction that follows the one at the current address.
     */
    public final int getNextAddress() {
        // Decodes only for the length, so position ends just past the last byte; LDAA #$41 at
        // $0800 gives $0802.
        getText();
        return position & 0xFFFF;
    }

    /**
     * The line of the instruction at the current address, for example
     * "0800 8641         LDAA  #$41".
     */
    public final String getText() {
        // All decoding state is reset here, so getText can be called any number of times.
        position = address;
        bytes = new StringBuffer();
        unmapped = false;
        valid = true;
        int opcode = nextByte();
        String entry = PAGE1[opcode];
        if (opcode == 0x18) {
            opcode = nextByte();
            // Page 2 opcodes from $40 up all decode as TRAP, with the opcode as the trap number.
            entry = opcode < 0x40 ? PAGE2[opcode] : "TRAP/n";
        }
        // An unmapped opcode byte replaces the whole entry; "??" has no operands, so the line
        // shows just "??".
        if (unmapped) {
            entry = "??";
        }
        int slash = entry.indexOf('/');
        mnemonic = slash < 0 ? entry : entry.substring(0, slash);
        String kinds = slash < 0 ? "" : entry.substring(slash + 1);
        StringBuffer operands = new StringBuffer();
        for (int i = 0; valid && i < kinds.length(); i++) {
            String operand = operand(kinds.charAt(i), opcode);
            // MOVW/MOVB #,idx and ext,idx: the destination postbyte comes first
            if (i == 1 && mnemonic.startsWith("MOV") && (opcode & 0xF6) == 0) {
                operands.insert(0, operand + ",");
            }
            else {
                operands.append(operands.length() > 0 ? "," : "").append(operand);
            }
        }
        String body;
        // Any operands decoded before an invalid postbyte are dropped from the line.
        if (!valid) {
            body = "Unknown instruction";
        }
        else if (kinds.length() == 0) {
            body = mnemonic;
        }
        else {
            // The mnemonic is padded or cut to 6 characters; an unmapped operand byte shows "??"
            // instead of the operands.
            body = (mnemonic + "      ").substring(0, 6) + (unmapped ? "??" : operands.toString());
        }
        // The bytes column is padded or cut to 12 characters, so a longer byte list is truncated.
        return ChipController.toHex4(address) + " " + (bytes + "            ").substring(0, 12) + " " + body;
    }

    /**
     * Reads the next byte of the instruction; unmapped memory reads as 0.
     */
    private int nextByte() {
        // Only the read address wraps past $FFFF; position keeps counting, and getNextAddress
        // masks it.
        Integer value = memory.peekByte(position & 0xFFFF);
        position++;
        bytes.append(ChipController.toHexByteOrUnknown(value));
        if (value == null) {
            unmapped = true;
            // Returns 0 so that decoding goes on; the unmapped flag marks the line.
            return 0;
        }
        return value.intValue();
    }

    private int nextWord() {
        int high = nextByte();
        // The high byte comes first: bytes $12 $34 give $1234.
        return (high << 8) + nextByte();
    }

    /**
     * A number in hex ($ prefix) or in decimal.
     */
    private String number(int value, int digits) {
        if (decimal) {
            return Integer.toString(value);
        }
        // The sign goes before the $, and the magnitude is printed in hex.
        return (value < 0 ? "-$" : "$") + ChipController.toHexWidth(Math.abs(value), digits);
    }

    /**
     * Reads one operand of the given kind and returns its text.
     */
    private String operand(char kind, int opcode) {
        switch (kind) {
            case 'b' : return "#" + number(nextByte(), 2);
            case 'w' : return "#" + number(nextWord(), 4);
            case 'd' : return number(nextByte(), 2);
            case 'e' : return number(nextWord(), 4);
            case 'n' : return number(opcode, 2);
            case 'r' : {
                int offset = ChipController.toSignedByte(nextByte());
                // position is already past the offset, so a 2-byte branch at $0800 with offset -2
                // targets $0800.
                return "$" + ChipController.toHex4((position + offset) & 0xFFFF);
            }
            case 'l' : {
                // The offset is added unsigned, and the 16-bit mask makes it act as signed: $FFFC
                // at position $0804 gives $0800.
                int offset = nextWord();
                return "$" + ChipController.toHex4((position + offset) & 0xFFFF);
            }
            case 'T' : {
                int postbyte = nextByte();
                // Register code 3 (TMP2) in either field makes the instruction invalid.
                valid &= (postbyte >> 4 & 7) != 3 && (postbyte & 7) != 3;
                // Bit 7 set means an exchange; otherwise it is a transfer.
                if (postbyte >= 0x80) {
                    mnemonic = "EXG";
                }
                else if (postbyte >> 4 < 3 && (postbyte & 7) > 3) {
                    mnemonic = "SEX";                   // 8 to 16 bits: sign extended
                }
                return REGISTERS[postbyte >> 4 & 7] + "," + REGISTERS[postbyte & 7];
            }
            case 'L' : {
                // DBEQ..IBNE: bits 7-5 the operation, bit 4 the offset's sign, bits 3-0 the register
                int postbyte = nextByte();
                // Bit 4 makes the offset byte negative: bit 4 set with byte $FC gives -4.
                int offset = nextByte() - ((postbyte & 0x10) != 0 ? 256 : 0);
                // Rejects operations 6 and 7, a set bit 3, and registers 2 and 3 (CCR, TMP2).
                valid &= (postbyte >> 5) < 6 && (postbyte & 0xF) < 8 && (postbyte & 0xE) != 2;
                // On an invalid postbyte the mnemonic stays LOOP, but the line then reads "Unknown
                // instruction".
                mnemonic = valid ? LOOPS[postbyte >> 5] : mnemonic;
                return REGISTERS[postbyte & 7] + ",$" + ChipController.toHex4((position + offset) & 0xFFFF);
            }
            default : return indexed(kind);
        }
    }

    /**
     * Decodes an indexed postbyte and its extension bytes (CpuCore
     * effectiveAddress, resolveOperand and indexedAddress).
     */
    private String indexed(char kind) {
        int postbyte = nextByte();
        if ((postbyte & 0x20) == 0) {                   // 5 bit offset
            // Bit 4 is the sign: postbyte $1F gives -1, and $0F gives 15.
            int offset = (postbyte & 0x10) != 0 ? (postbyte & 0x1F) - 32 : postbyte & 0x1F;
            return number(offset, 1) + "," + INDEX_REGISTERS[postbyte >> 6];
        }
        // Postbytes with bits 7-5 all set are handled below; the others with bit 5 set are auto
        // increment or decrement.
        if ((postbyte & 0xE0) != 0xE0) {                // pre/post increment or decrement
            String register = INDEX_REGISTERS[postbyte >> 6];
            boolean decrement = (postbyte & 8) != 0;
            String change = decrement ? "-" : "+";
            // For a decrement, nibble $8 gives 8 and $F gives 1; for an increment, $0 gives 1 and
            // $7 gives 8.
            int amount = decrement ? 16 - (postbyte & 15) : (postbyte & 15) + 1;
            // Bit 4 clear puts the change before the register, and bit 4 set puts it after.
            return amount + "," + ((postbyte & 0x10) == 0 ? change + register : register + change);
        }
        String register = INDEX_REGISTERS[postbyte >> 3 & 3];
        if ((postbyte & 4) != 0) {                      // accumulator offset, or [D,r]
            if ((postbyte & 3) == 3) {
                // [D,r] is valid only where indirection is allowed, that is kind 'x'.
                valid &= kind == 'x';
                return "[D," + register + "]";
            }
            // Low bits 0, 1 and 2 select accumulator A, B or D.
            return "ABD".charAt(postbyte & 3) + "," + register;
        }
        if (kind == 'z' || kind == 'y' && (postbyte & 3) == 3) {
            valid = false;                              // no extension bytes, or no [n16,r]
            return "";
        }
        switch (postbyte & 3) {
            case 0 : return number(nextByte(), 1) + "," + register;
            // A negative 9-bit offset: byte $FF gives -1.
            case 1 : return number(nextByte() - 256, 1) + "," + register;
            case 2 : return number(nextWord(), 4) + "," + register;
            default : return "[" + number(nextWord(), 4) + "," + register + "]";
        }
    }
}
