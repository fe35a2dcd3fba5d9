import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The CPU12 rules the programs rest on: indexed addressing and the condition codes of arithmetic and branches.
 */
public class CpuCoreTest {

	@Test
	public void indexedAddressingModes() throws Exception {
		Emulator emu = EmulatorTest.run(
			0xCE, 0x09, 0x00,       // LDX #$0900
			0xA6, 0x05,             // LDAA 5,X        (5-bit offset)
			0xA6, 0xE1, 0xF0,       // LDAA -16,X      (9-bit offset)
			0xA6, 0xE2, 0x01, 0x00, // LDAA $100,X     (16-bit offset)
			0xA6, 0x30,             // LDAA 1,X+       (post-increment)
			0xA6, 0x2F,             // LDAA 1,-X       (pre-decrement)
			0xC6, 0x03,             // LDAB #3
			0xA6, 0xE5,             // LDAA B,X        (accumulator offset)
			0xCC, 0x00, 0x10,       // LDD #$0010
			0xA6, 0xE7,             // LDAA [D,X]      (indirect)
			0xA6, 0xE3, 0x00, 0x12, // LDAA [$12,X]    (16-bit indirect)
			0xA6, 0xC2);            // LDAA 2,PC       (PC relative)
		EmulatorTest.load(emu, 0x0900, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66);
		EmulatorTest.load(emu, 0x08F0, 0x77);
		EmulatorTest.load(emu, 0x0A00, 0x88, 0x99, 0xAA);
		EmulatorTest.load(emu, 0x0910, 0x0A, 0x01, 0x0A, 0x02);
		// 2,PC counts from the next instruction: the last LDAA ends at $081F, so it reads $0821.
		EmulatorTest.load(emu, 0x0821, 0x5C);
		Registers r = emu.getRegisters();
		// Each row is X and A after one more step, and -1 skips A for the LDX. For example, [D,X]
		// reads the pointer at $0900+$0010 = $0910, which is $0A01, so A = $99.
		int[][] expected = {
			{0x0900, -1}, {0x0900, 0x66}, {0x0900, 0x77}, {0x0900, 0x88}, {0x0901, 0x11}, {0x0900, 0x11},
			{0x0900, 0x11}, {0x0900, 0x44}, {0x0900, 0x00}, {0x0900, 0x99}, {0x0900, 0xAA}, {0x0900, 0x5C}};
		for (int[] e : expected) {
			emu.step();
			assertEquals(e[0], r.getRegX());
			if (e[1] >= 0)
				assertEquals(e[1], r.getRegA());
		}
	}

	@Test
	public void conditionCodesAndBranchTargets() throws Exception {
		Emulator emu = EmulatorTest.run(
			0x86, 0x7F,             // 0800 LDAA #$7F
			0x8B, 0x01,             // 0802 ADDA #1    -> $80: N V H
			0x80, 0x81,             // 0804 SUBA #$81  -> $FF: N C
			0x8B, 0x01,             // 0806 ADDA #1    -> $00: Z C H
			0x27, 0x02,             // 0808 BEQ $080C  (taken, forwards)
			0x86, 0x55,             // 080A LDAA #$55  (skipped)
			0x26, 0xFE,             // 080C BNE *      (not taken)
			0x25, 0xF0);            // 080E BCS $0800  (taken, backwards)
		Registers r = emu.getRegisters();
		// $7F+1 overflows into the sign bit and carries out of bit 3. $80-$81 borrows to $FF, and
		// $FF+1 carries out to $00.
		emu.stepN(2);
		assertEquals("$80 N V H", 0x80, r.getRegA());
		assertTrue(r.isFlagN() && r.isFlagV() && r.isFlagH() && !r.isFlagZ() && !r.isFlagC());
		emu.step();
		assertEquals(0xFF, r.getRegA());
		assertTrue(r.isFlagN() && r.isFlagC() && !r.isFlagV() && !r.isFlagZ());
		emu.step();
		assertEquals(0x00, r.getRegA());
		assertTrue(r.isFlagZ() && r.isFlagC() && r.isFlagH() && !r.isFlagN() && !r.isFlagV());
		emu.step();
		// Branch offsets count from the next instruction: $080A+2 = $080C, and $0810-16 = $0800.
		assertEquals(0x080C, r.getPC());
		emu.step();
		assertEquals(0x080E, r.getPC());
		emu.step();
		assertEquals(0x0800, r.getPC());
	}
}
