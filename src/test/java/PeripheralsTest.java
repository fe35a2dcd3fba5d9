import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The peripherals as a program sees them: the ATD converter, EEPROM programming and the parallel ports.
 */
public class PeripheralsTest {

	@Test
	public void atdConvertsTheSelectedInputAndOnlyACpuReadClearsItsFlag() throws Exception {
		// The program sits at $0800, so $080C is the LDAA ADR3H reached once the BRCLR falls
		// through; the 2000-step bound ends the loop if the flag never sets.
		Emulator emu = EmulatorTest.run(
			0x86, 0xC0,             // LDAA #$C0
			0x5A, 0x62,             // STAA ATDCTL2 (power up, fast flag clear)
			0x86, 0x03,             // LDAA #3
			0x5A, 0x65,             // STAA ATDCTL5 (channel 3, four conversions)
			0x4F, 0x66, 0x80, 0xFC, // BRCLR ATDSTAT,#$80,*
			0x96, 0x76,             // LDAA ADR3H
			0x20, 0xFE);            // BRA *
		// Input 3 holds 128 and input 2 holds 10; only 128 reads as a high pin in PORTAD, giving
		// bit 3, or 8.
		emu.getAtd().setConfig(3, 128);
		emu.getAtd().setConfig(2, 10);
		for (int i = 0; i < 2000 && emu.getRegisters().getPC() != 0x080C; i++)
			emu.step();
		assertEquals(Integer.valueOf(128), emu.getMemory().peekByte(0x0076));
		// Peeking the result does not clear the flag; only the CPU read in the next step does,
		// because fast flag clear is on.
		assertEquals(0x80, emu.getMemory().peekByte(0x0066) & 0x80);
		emu.step();
		assertEquals(128, emu.getRegisters().getRegA());
		assertEquals(0, emu.getMemory().peekByte(0x0066) & 0x80);
		assertEquals(Integer.valueOf(8), emu.getMemory().peekByte(0x006F));  // PORTAD: only input 3 is high
	}

	@Test
	public void atdReadOfAResultClearsItsConversionFlagAfterAStatusRead() throws Exception {
		Emulator emu = EmulatorTest.run(
			0x86, 0x80,             // LDAA #$80
			0x5A, 0x62,             // STAA ATDCTL2 (power up, normal flag clear)
			0x86, 0x03,             // LDAA #3
			0x5A, 0x65,             // STAA ATDCTL5
			0x4F, 0x66, 0x80, 0xFC, // BRCLR ATDSTAT,#$80,*
			0x96, 0x67,             // LDAA ATDSTAT1
			0x96, 0x70);            // LDAA ADR0H
		for (int i = 0; i < 2000 && emu.getRegisters().getPC() != 0x080C; i++)
			emu.step();
		// Runs the status read, then the result read; under normal flag clear the flag needs both.
		emu.stepN(2);
		// Only the flag for result 0 is cleared; flags 1 to 3 stay set, giving $0E.
		assertEquals(Integer.valueOf(0x0E), emu.getMemory().peekByte(0x0067));
		assertEquals(Integer.valueOf(0x80), emu.getMemory().peekByte(0x0066));
	}

	@Test
	public void eepromIsErasedAndProgrammedThroughEeprog() throws Exception {
		Emulator emu = EmulatorTest.run(
			0x79, 0x00, 0xF1,       // CLR EEPROT (unprotect all blocks)
			0x86, 0x16,             // LDAA #$16 (BYTE ERASE EELAT)
			0x5A, 0xF3,             // STAA EEPROG
			0x7A, 0x10, 0x20,       // STAA $1020 (latch)
			0x86, 0x17,             // LDAA #$17
			0x5A, 0xF3,             // STAA EEPROG (EEPGM: erase)
			0x86, 0x00,             // LDAA #0
			0x5A, 0xF3,             // STAA EEPROG (EEPGM off)
			0x5A, 0xF3,             // STAA EEPROG (EELAT off)
			0x86, 0x02,             // LDAA #$02 (EELAT)
			0x5A, 0xF3,             // STAA EEPROG
			0x86, 0x5A,             // LDAA #$5A
			0x7A, 0x10, 0x21,       // STAA $1021 (latch)
			0x86, 0x03,             // LDAA #$03
			0x5A, 0xF3,             // STAA EEPROG (EEPGM: program)
			0x86, 0x00,             // LDAA #0
			0x5A, 0xF3,             // STAA EEPROG (EEPGM off)
			0x5A, 0xF3);            // STAA EEPROG (EELAT off)
		// $00 at $1020 shows the erase (to $FF); $FF at $1021 is the erased byte that programming
		// turns into $5A.
		EmulatorTest.load(emu, 0x1020, 0x00, 0xFF);
		// Nine instructions take the erase through to EELAT off; the next nine do the same for
		// programming.
		emu.stepN(9);
		assertEquals(Integer.valueOf(0xFF), emu.getMemory().peekByte(0x1020));
		emu.stepN(9);
		assertEquals(Integer.valueOf(0x5A), emu.getMemory().peekByte(0x1021));

		Emulator singleChip = new Emulator(new DataMemory());  // EEPROM at $F000: the loader writes it directly
		EmulatorTest.load(singleChip, 0xF000, 0x42);
		assertEquals(Integer.valueOf(0x42), singleChip.getMemory().peekByte(0xF000));
		EmulatorTest.load(singleChip, 0x0800,
			0x79, 0x00, 0xF1,       // CLR EEPROT
			0x86, 0x03,             // LDAA #$03
			0x5A, 0xF3,             // STAA EEPROG (EELAT then EEPGM, nothing latched)
			0x5A, 0xF3);
		EmulatorTest.load(singleChip, 0xFFFE, 0x08, 0x00);
		singleChip.getCpu().reset();
		singleChip.stepN(4);
		// EEPROT reads back $80 after the CLR.
		assertEquals(Integer.valueOf(0x80), singleChip.getMemory().peekByte(0x00F1));
		// With nothing latched, EEPGM leaves the stored $42 as it was.
		assertEquals(0x42, ((DataMemory) singleChip.getMemory()).eeprom[0]);  // EELAT hides the EEPROM from reads
	}

	@Test
	public void eepromBlockProtectionKeepsProtectedBlocks() throws Exception {
		Emulator emu = EmulatorTest.run(
			0x86, 0x40,             // LDAA #$40
			0x5A, 0xF1,             // STAA EEPROT (protect $1000-$17FF)
			0x86, 0x02,             // LDAA #$02 (EELAT)
			0x5A, 0xF3,             // STAA EEPROG
			0x7A, 0x10, 0x00,       // STAA $1000 (latch)
			0x86, 0x03,             // LDAA #$03
			0x5A, 0xF3);            // STAA EEPROG (EEPGM)
		EmulatorTest.load(emu, 0x1000, 0xFF);
		emu.stepN(7);
		// Writing $40 reads back as $C0, and the protected byte keeps its $FF.
		assertEquals(Integer.valueOf(0xC0), emu.getMemory().peekByte(0x00F1));
		assertEquals(0xFF, ((DataMemory) emu.getMemory()).eeprom[0]);

		Emulator b32 = new Emulator(new MemoryMap());          // EEPROM at $0D00-$0FFF
		EmulatorTest.load(b32, 0x0800,
			0x86, 0x10,             // LDAA #$10
			0x5A, 0xF1,             // STAA EEPROT (protect $0D00-$0DFF)
			0x86, 0x02,             // LDAA #$02 (EELAT)
			0x5A, 0xF3,             // STAA EEPROG
			0xCC, 0x12, 0x34,       // LDD #$1234
			0x7C, 0x0E, 0x00,       // STD $0E00 (latch a word)
			0x86, 0x03,             // LDAA #$03
			0x5A, 0xF3,             // STAA EEPROG (EEPGM)
			0x86, 0x02,             // LDAA #$02
			0x5A, 0xF3,             // STAA EEPROG (EEPGM off)
			0x7A, 0x0D, 0x00,       // STAA $0D00 (latch, protected)
			0x86, 0x03,             // LDAA #$03
			0x5A, 0xF3);            // STAA EEPROG (EEPGM)
		EmulatorTest.load(b32, 0x0D00, 0xFF);
		EmulatorTest.load(b32, 0x0E00, 0xFF, 0xFF);
		EmulatorTest.load(b32, 0xFFFE, 0x08, 0x00);
		b32.getCpu().reset();
		// Thirteen instructions run through the second EEPGM write.
		b32.stepN(13);
		assertEquals(Integer.valueOf(0xF0), b32.getMemory().peekByte(0x00F1));
		// In this map EEPROM starts at $0D00, so $0E00 is index $100 and $0D00 is index 0.
		int[] eeprom = ((MemoryMap) b32.getMemory()).eeprom;
		// A latched word programs both bytes of the erased pair.
		assertEquals(0x12, eeprom[0x100]);
		assertEquals(0x34, eeprom[0x101]);
		assertEquals(0xFF, eeprom[0]);
	}

	@Test
	public void portPinsMixOutputsAndInputsAndWakeUpOnAFallingEdge() throws Exception {
		Emulator emu = EmulatorTest.run(
			0x86, 0xF0,             // LDAA #$F0
			0x5A, 0x25,             // STAA DDRH (high nibble outputs)
			0x86, 0xA5,             // LDAA #$A5
			0x5A, 0x24,             // STAA PORTH
			0x86, 0x01,             // LDAA #$01
			0x5A, 0x26,             // STAA KWIEH (wake-up on PH0)
			0x96, 0x24,             // LDAA PORTH
			0x20, 0xFE);            // BRA *
		PortController ports = emu.getPorts();
		// Inputs drive the low nibble high, so a read gives the output nibble of $A5 ($A0) ORed
		// with $0F, or $AF.
		ports.setPortHInput(0x0F);
		emu.stepN(7);
		assertEquals(0xA0, ports.getPortHDrivenPins());
		assertEquals(0xAF, emu.getRegisters().getRegA());
		assertFalse(emu.getInterrupts().isPending(0xFFCE));
		// PH0 falls from 1 to 0: the wake-up flag sets bit 0 at $27 and the $FFCE interrupt
		// becomes pending.
		ports.setPortHInput(0x0E);
		emu.step();
		assertEquals(Integer.valueOf(0x01), emu.getMemory().peekByte(0x0027));
		assertTrue(emu.getInterrupts().isPending(0xFFCE));
	}
}
