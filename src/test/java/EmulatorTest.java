import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The jobs of the emulator core, run through the units as Emulator wires them
 * (the default evaluation-board map; RAM at $0800, ROM at $8000-$FFFF).
 */
public class EmulatorTest {

	/** Places bytes with the internal write that the loader and the memory editor use. */
	static void load(Emulator emu, int address, int... bytes) throws Exception {
		for (int i = 0; i < bytes.length; i++)
			emu.getMemory().pokeByte(address + i, bytes[i]);
	}

	/** An emulator whose reset vector points at a program at $0800. */
	static Emulator run(int... program) throws Exception {
		Emulator emu = new Emulator();
		load(emu, 0x0800, program);
		// The vector is stored high byte first, so $08,$00 is $0800. Reset reads it, so it must be
		// in place before the reset call.
		load(emu, 0xFFFE, 0x08, 0x00);
		emu.getCpu().reset();
		return emu;
	}

	@Test
	public void programRunsWithRegistersMemoryAndCycles() throws Exception {
		Emulator emu = run(
			0x86, 0x00,             // LDAA #0
			0xC6, 0x05,             // LDAB #5
			0x8B, 0x03,             // loop: ADDA #3
			0x7A, 0x09, 0x00,       // STAA $0900
			0x04, 0x31, 0xF8,       // DBNE B,loop
			0x20, 0xFE);            // BRA *
		long start = emu.getTimer().getCycles();
		// Two loads, then five passes of ADDA, STAA and DBNE; the fifth DBNE falls through to BRA
		// * at $080C.
		emu.stepN(2 + 5 * 3);
		Registers r = emu.getRegisters();
		assertEquals(15, r.getRegA());
		assertEquals(0, r.getRegB());
		assertEquals(0x080C, r.getPC());
		assertEquals(Integer.valueOf(15), emu.getMemory().peekByte(0x0900));
		// Cycles as counted here: 1 for each immediate load or add, 3 for STAA extended, and 3 for
		// DBNE whether taken or not.
		assertEquals(1 + 1 + 5 * (1 + 3 + 3), emu.getTimer().getCycles() - start);
	}

	@Test
	public void realTimeInterruptRunsTheServiceRoutineAndReturns() throws Exception {
		Emulator emu = run(
			0xCF, 0x0C, 0x00,       // LDS #$0C00
			0x86, 0x81,             // LDAA #$81
			0x5A, 0x14,             // STAA RTICTL
			0x10, 0xEF,             // CLI
			0x3E,                   // WAI
			0x20, 0xFE);            // BRA *
		load(emu, 0x0810,
			0x86, 0x80,             // LDAA #$80
			0x5A, 0x15,             // STAA RTIFLG
			0x72, 0x09, 0x00,       // INC $0900
			0x0B);                  // RTI
		load(emu, 0xFFF0, 0x08, 0x10);
		load(emu, 0x0900, 0);
		CpuCore cpu = emu.getCpu();
		emu.stepN(5);
		// The five steps end on WAI, and the core then reports state 2.
		assertEquals(2, cpu.getState());
		int steps = 0;
		// Wait for the second service pass; the count bounds the loop if the interrupt never
		// comes.
		while (emu.getMemory().peekByte(0x0900) != 2 && steps++ < 20000)
			emu.step();
		emu.step();                     // RTI
		assertEquals(0, cpu.getState());
		assertEquals(Integer.valueOf(2), emu.getMemory().peekByte(0x0900));
		assertEquals(0x0C00, emu.getRegisters().getSP());
		// RTI pops the whole frame, so SP is back at $0C00, and execution resumes after the WAI at
		// $0809.
		assertEquals(0x080A, emu.getRegisters().getPC());
	}

	@Test
	public void stopEntersTheStopState() throws Exception {
		// With S set, the CPU12 treats STOP as a no-op, hence the ANDCC first.
		Emulator emu = run(
			0x10, 0x7F,             // ANDCC #$7F (clear S)
			0x18, 0x3E);            // STOP
		emu.stepN(2);
		assertEquals(1, emu.getCpu().getState());
	}

	@Test
	public void sciTransmitsToTheTerminalAndReceivesTypedKeys() throws Exception {
		// SC0SR1 is read before SC0DRL is written, the SCI sequence that clears TDRE; BRCLR then
		// waits for bit 5, RDRF.
		Emulator emu = run(
			0x86, 0x0C,             // LDAA #$0C (TE, RE)
			0x5A, 0xC3,             // STAA SC0CR2
			0x96, 0xC4,             // LDAA SC0SR1
			0x86, 0x41,             // LDAA #'A'
			0x5A, 0xC7,             // STAA SC0DRL
			0x4F, 0xC4, 0x20, 0xFC, // BRCLR SC0SR1,#$20,*
			0x96, 0xC7,             // LDAA SC0DRL
			0x7A, 0x09, 0x00,       // STAA $0900
			0x20, 0xFE);            // BRA *
		SciController sci = emu.getSci();
		SerialView view = sci.getView();
		List<Object> out = new ArrayList<>();
		view.addChangeListener(e -> {
			if (e.getPropertyName().equals("characterOut"))
				out.add(e.getNewValue());
		});
		emu.stepN(400);
		assertEquals(List.of(0x41), out);

		view.keyTyped(new KeyEvent(view.canvas, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
		sci.armReceive();
		emu.stepN(400);
		assertEquals(Integer.valueOf('x'), emu.getMemory().peekByte(0x0900));
	}

	@Test
	public void resetLoadsThePcFromTheResetVectorAndTheCopResetsAStuckProgram() throws Exception {
		Emulator emu = run(
			0x86, 0x01,             // LDAA #1
			0x5A, 0x16,             // STAA COPCTL (2^13 cycles)
			0x20, 0xFE);            // BRA *
		load(emu, 0xFFFA, 0x80, 0x00);
		load(emu, 0x8000, 0x20, 0xFE);
		emu.getRegisters().setPC(0x1234);
		emu.initialize();
		assertEquals(0x0800, emu.getRegisters().getPC());

		load(emu, 0x0800, 0x86, 0x01, 0x5A, 0x16, 0x20, 0xFE);
		emu.stepN(2);
		// 3000 steps of BRA * at 3 cycles give 9000 cycles, past the 2^13 = 8192 COP period, so
		// the COP vector at $FFFA is taken.
		for (int i = 0; i < 3000 && emu.getRegisters().getPC() != 0x8000; i++)
			emu.step();
		assertEquals(0x8000, emu.getRegisters().getPC());
	}

	@Test
	public void b32MappingAndDriveRegistersKeepTheirOwnBits() throws Exception {
		Emulator emu = new Emulator(new MemoryMap());
		load(emu, 0x0800,
			0x86, 0xFF,             // LDAA #$FF
			0x5A, 0x0D,             // STAA RDRIV
			0x87,                   // CLRA
			0x5A, 0x11,             // STAA INITRG (registers stay at $0000)
			0x86, 0x11,             // LDAA #$11
			0x5A, 0x12,             // STAA INITEE (EEPROM to $1D00)
			0x86, 0x01,             // LDAA #1
			0x5A, 0x11);            // STAA INITRG (a second write sets only bit 0)
		load(emu, 0xFFFE, 0x08, 0x00);
		emu.getCpu().reset();
		emu.stepN(8);
		// RDRIV keeps only its implemented bits: $FF reads back as $0B.
		assertEquals(0x0B, emu.getMemory().getIoRegister(0x0D));
		assertEquals(0x01, emu.getMemory().getIoRegister(0x11));
	}

	@Test
	public void memoryErrorPolicyIgnoresLogsOrAborts() throws Exception {
		StringWriter log = new StringWriter();
		// Emulator.output is static, so it is restored in finally and later tests log to the usual
		// writer.
		PrintWriter saved = Emulator.output;
		Emulator.output = new PrintWriter(log, true);
		try {
			for (int mode = 0; mode < 3; mode++) {
				// Mode 0 ignores the ROM write, 1 logs it and 2 throws MemoryException.
				Emulator emu = run(0x7A, 0x90, 0x00);  // STAA $9000 (ROM)
				emu.getMemory().setMode(mode);
				try {
					emu.step();
					assertTrue(mode < 2);
				} catch (MemoryException e) {
					assertEquals(2, mode);
					assertEquals("Invalid write of location 9000", e.getMessage());
				}
				assertEquals(mode == 1, log.toString().contains("Invalid write of location 9000"));
				log.getBuffer().setLength(0);
			}
		} finally {
			Emulator.output = saved;
		}
	}
}
