import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The peripherals as a program sees them: the ATD converter, EEPROM programming and the parallel ports.
 */
public class PeripheralsTest {

	@Test
	public void atdConvertsTheSelectedInputAndOnlyACpuReadClearsItsFlag() throws Exception {
		Emulator emu = EmulatorTest.run(
			0x86, 0xC0,             // LDAA #$C0
			0x5A, 0x62,             // STAA ATDCTL2 (power up, fast flag clear)
			0x86, 0x03,             // LDAA #3
			0x5A, 0x65,             // STAA ATDCTL5 (channel 3, four conversions)
			0x4F, 0x66, 0x80, 0xFC, // BRCLR ATDSTAT,#$80,*
			0x96, 0x76,             // LDAA ADR3H
			0x20, 0xFE);            // BRA *
		emu.getGraphicsController().setConfig(3, 128);
		emu.getGraphicsController().setConfig(2, 10);
		for (int i = 0; i < 2000 && emu.getTracker().getPC() != 0x080C; i++)
			emu.step();
		assertEquals(Integer.valueOf(128), emu.getHost().getVector(0x0076));
		assertEquals(0x80, emu.getHost().getVector(0x0066) & 0x80);
		emu.step();
		assertEquals(128, emu.getTracker().getRegA());
		assertEquals(0, emu.getHost().getVector(0x0066) & 0x80);
		assertEquals(Integer.valueOf(8), emu.getHost().getVector(0x006F));  // PORTAD: only input 3 is high
	}

	@Test
	public void eepromIsErasedAndProgrammedThroughEeprog() throws Exception {
		Emulator emu = EmulatorTest.run(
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
		EmulatorTest.load(emu, 0x1020, 0x00, 0xFF);
		emu.stepN(8);
		assertEquals(Integer.valueOf(0xFF), emu.getHost().getVector(0x1020));
		emu.stepN(9);
		assertEquals(Integer.valueOf(0x5A), emu.getHost().getVector(0x1021));

		Emulator singleChip = new Emulator(new DataMemory());  // EEPROM at $F000: the loader writes it directly
		EmulatorTest.load(singleChip, 0xF000, 0x42);
		assertEquals(Integer.valueOf(0x42), singleChip.getHost().getVector(0xF000));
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
		PortController ports = emu.getSoundController();
		ports.setPortHInput(0x0F);
		emu.stepN(7);
		assertEquals(0xA0, ports.getPortHDrivenPins());
		assertEquals(0xAF, emu.getTracker().getRegA());
		assertFalse(emu.getSerialManager().isKeyDown(0xFFCE));
		ports.setPortHInput(0x0E);
		emu.step();
		assertEquals(Integer.valueOf(0x01), emu.getHost().getVector(0x0027));
		assertTrue(emu.getSerialManager().isKeyDown(0xFFCE));
	}
}
