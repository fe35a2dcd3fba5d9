/*
 * Tests that the disassembler turns memory bytes into listing lines and returns the address that
 * follows each instruction. load builds an emulator with a program at $0800, and CodeViewerTest
 * reuses it. assertDecodes takes triples of expected text, byte length and bytes, writes each
 * triple at $0800 in turn, and checks the text after the hex column along with the next address.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The disassembler: a program's lines, and the rules of the CPU12 encodings it rests on.
 */
public class CodeListingTest {

	/** An emulator with the bytes at $0800, PC there and the COP watchdog off. */
	static Emulator load(int... bytes) throws Exception {
		Emulator emu = new Emulator();
		emu.getMemory().pokeByte(0x0016, 0);
		for (int i = 0; i < bytes.length; i++)
			emu.getMemory().pokeByte(0x0800 + i, bytes[i]);
		// PC is set to $0800 so that views which start at the PC open at the program.
		emu.getRegisters().setPC(0x0800);
		return emu;
	}

	/** Checks the mnemonic and operands, and the length, of each instruction at $0800. */
	private static void assertDecodes(CodeListing listing, Object... bodyAndLength) throws Exception {
		// One fresh emulator serves all triples; a longer earlier instruction leaves bytes past a
		// shorter one, but decoding stops at the instruction's own length, which the second
		// assertion checks.
		Emulator emu = new Emulator();
		listing.setMemory(emu.getMemory());
		for (int i = 0; i < bodyAndLength.length; i += 3) {
			int[] bytes = (int[]) bodyAndLength[i + 2];
			for (int b = 0; b < bytes.length; b++)
				emu.getMemory().pokeByte(0x0800 + b, bytes[b]);
			listing.setAddress(0x0800);
			// Column 18 is where the mnemonic starts: 4 address digits, a space, then the hex
			// bytes padded to 12 characters ("0800 " plus "cf0a00" plus 7 spaces).
			assertEquals(bodyAndLength[i], listing.getText().substring(18));
			// The expected text doubles as the failure message, so a wrong length names the
			// instruction.
			assertEquals((String) bodyAndLength[i], 0x0800 + (Integer) bodyAndLength[i + 1], listing.getNextAddress());
		}
	}

	private static int[] b(int... bytes) {
		return bytes;
	}

	@Test
	public void disassemblesAProgram() throws Exception {
		Emulator emu = load(
			0xCF, 0x0A, 0x00, 0xCE, 0x09, 0x00, 0x86, 0x41, 0x6A, 0x00, 0x18, 0x06, 0x07, 0x03, 0x20, 0xFE,
			0xA7, 0x04, 0x30, 0xFD, 0x3D, 0x18, 0x0B, 0x12, 0x09, 0x10);
		String[] lines = {
			"0800 cf0a00       LDS   #$0a00",
			"0803 ce0900       LDX   #$0900",
			"0806 8641         LDAA  #$41",
			"0808 6a00         STAA  $0,X",
			"080a 1806         ABA",
			"080c 0703         BSR   $0811",
			"080e 20fe         BRA   $080e",
			"0810 a7           NOP",
			"0811 0430fd       DBNE  A,$0811",
			"0814 3d           RTS",
			"0815 180b120910   MOVB  #$12,$0910"};
		CodeListing listing = new CodeListing();
		listing.setMemory(emu.getMemory());
		int address = 0x0800;
		// Each line starts at the address the previous line returned, so a wrong length moves
		// every later line.
		for (String line : lines) {
			listing.setAddress(address);
			assertEquals(line, listing.getText());
			address = listing.getNextAddress();
		}
		// The last instruction, MOVB at $0815, is 5 bytes long, so the walk ends at $081A.
		assertEquals(0x081A, address);
	}

	@Test
	public void indexedPostbyteKinds() throws Exception {
		assertDecodes(new CodeListing(),
			"LDAA  $f,Y", 2, b(0xA6, 0x4F),                 // 5 bit offsets
			"LDAA  -$10,SP", 2, b(0xA6, 0x90),
			"LDAA  -$1,PC", 2, b(0xA6, 0xDF),
			"LDAA  8,+X", 2, b(0xA6, 0x27),                 // pre/post increment and decrement
			"LDAA  3,-Y", 2, b(0xA6, 0x6D),
			"LDAA  1,SP+", 2, b(0xA6, 0xB0),
			"LDAA  8,X-", 2, b(0xA6, 0x38),
			"LDAA  $ff,X", 3, b(0xA6, 0xE0, 0xFF),          // 9 bit offsets
			"LDAA  -$100,Y", 3, b(0xA6, 0xE9, 0x00),
			"LDAA  $1234,SP", 4, b(0xA6, 0xF2, 0x12, 0x34), // 16 bit offset
			"JMP   [$0010,PC]", 4, b(0x05, 0xFB, 0x00, 0x10),
			"LDAA  A,X", 2, b(0xA6, 0xE4),                  // accumulator offsets
			"LDAA  B,Y", 2, b(0xA6, 0xED),
			"LDAA  D,SP", 2, b(0xA6, 0xF6),
			"JSR   [D,X]", 2, b(0x15, 0xE7),
			"Unknown instruction", 2, b(0x1A, 0xE7),                // no indirection in LEA, BSET..BRCLR: unknown
			"Unknown instruction", 3, b(0x18, 0x0A, 0xE0, 0x00), // no extension bytes in MOVB/MOVW
			"CALL  $4,Y,$02", 3, b(0x4B, 0x44, 0x02),
			"MOVW  2,X+,$0,Y", 4, b(0x18, 0x02, 0x31, 0x40));
	}

	@Test
	public void branchTargetsBackwardsAndForwards() throws Exception {
		// Targets count from the address after the instruction; for example BCS at $0800 with
		// offset $80 (-128) gives $0802 - $80 = $0782, and LBRA with $FF00 (-256) gives $0804 -
		// $100 = $0704.
		assertDecodes(new CodeListing(),
			"BRA   $0802", 2, b(0x20, 0x00),
			"BNE   $0881", 2, b(0x26, 0x7F),
			"BCS   $0782", 2, b(0x25, 0x80),
			"LBEQ  $1004", 4, b(0x18, 0x27, 0x08, 0x00),
			"LBRA  $0704", 4, b(0x18, 0x20, 0xFF, 0x00),
			"IBNE  B,$0813", 3, b(0x04, 0xA1, 0x10),     // loop primitives: 9 bit offsets
			"DBEQ  SP,$0703", 3, b(0x04, 0x17, 0x00),
			"TBNE  Y,$0902", 3, b(0x04, 0x66, 0xFF),
			"BRSET $40,#$01,$07f4", 4, b(0x4E, 0x40, 0x01, 0xF0),
			"BRCLR $1234,#$80,$0815", 5, b(0x1F, 0x12, 0x34, 0x80, 0x10),
			"BRSET $1234,SP,#$ff,$0786", 6, b(0x0E, 0xF2, 0x12, 0x34, 0xFF, 0x80));
	}

	@Test
	public void pageTwoOpcodes() throws Exception {
		assertDecodes(new CodeListing(),
			"MOVW  #$1234,$2,X", 5, b(0x18, 0x00, 0x02, 0x12, 0x34), // the destination postbyte comes first
			"MOVB  $ff00,$1,Y", 5, b(0x18, 0x09, 0x41, 0xFF, 0x00),
			"MOVB  $0,X,$1234", 5, b(0x18, 0x0D, 0x00, 0x12, 0x34),
			"MOVW  $1000,$2000", 6, b(0x18, 0x04, 0x10, 0x00, 0x20, 0x00),
			"TAB", 2, b(0x18, 0x0E),
			"EMACS $0900", 4, b(0x18, 0x12, 0x09, 0x00),
			"EMAXM [$0100,Y]", 5, b(0x18, 0x1E, 0xEB, 0x01, 0x00),
			"ETBL  $2,X", 3, b(0x18, 0x3F, 0x02),
			"STOP", 2, b(0x18, 0x3E),
			"TRAP  $30", 2, b(0x18, 0x30),
			"TRAP  $ff", 2, b(0x18, 0xFF));
	}

	@Test
	public void registerPairsUnknownBytesAndDecimalOperands() throws Exception {
		assertDecodes(new CodeListing(),
			"TFR   D,X", 2, b(0xB7, 0x45),
			"SEX   A,D", 2, b(0xB7, 0x04),
			"EXG   CCR,SP", 2, b(0xB7, 0xA7),
			"Unknown instruction", 2, b(0xB7, 0x30),        // TMP2
			"Unknown instruction", 3, b(0x04, 0xC0, 0x00),  // no loop primitive
			"CALL  $8000,$3c", 4, b(0x4A, 0x80, 0x00, 0x3C));
		CodeListing listing = new CodeListing();
		listing.setDecimalOperands(true);
		// Decimal mode changes immediates, addresses and offsets ($41 shows as 65, postbyte $10 as
		// -16), but branch targets stay hex.
		assertDecodes(listing,
			"LDAA  #65", 2, b(0x86, 0x41),
			"LDX   4660", 3, b(0xFE, 0x12, 0x34),
			"STAA  -16,X", 2, b(0x6A, 0x10),
			"BRA   $0800", 2, b(0x20, 0xFE));
		// An unreadable address shows "??" for both bytes and text and moves on by one byte.
		listing.setAddress(0x0100);                         // unmapped
		assertEquals("0100 ??           ??", listing.getText());
		assertEquals(0x0101, listing.getNextAddress());
	}
}
