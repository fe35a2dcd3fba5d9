/*
 * Drives the main window that a fresh SimHC12 builds and checks the emulator state and view text
 * that follow from synthetic AWT events. start() makes a new visible window before every test, and
 * stop() disposes every window in the JVM afterwards, so frames and dialogs opened through menu
 * items never outlive their test. Programs are given as S-record text, written to a temp file and
 * loaded through loadProgramFile. click and toggle then dispatch events straight to buttons, menu
 * items and checkboxes. Work that ends on a run thread is awaited by polling in waitFor, and modal
 * message boxes are dismissed and read by answerMessages.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the main window, through SimHC12 as main() builds it.
 */
public class SimHC12Test {

	/** The README's example: prints a greeting through SCI0, then echoes what is typed. */
	static final String HELLO = "S1364000790016860C5AC3CE4024E63027084FC480FC5BC720F44FC420FCD6C74FC480FC5BC720F248656C6C6F2C2048433132210D0A001A\nS9034000BC\n";
	/** LDS #$0C00; CLR COPCTL; JSR $4010; BRA *; at $4010 LDAA #$41; RTS; reset vector $4000. */
	static final String CALL = "S10E4000CF0C0079001616401020FEC3\nS106401086413DA5\nS105FFFE4000BD\nS9034000BC\n";

	/**
	 * Replaced before every test, so a loaded program or an open frame never carries from one test
	 * into the next.
	 */
	SimHC12 f;

	@Before
	public void start() {
		f = new SimHC12();
		// The window must be visible for the isShowing checks to pass, since a component only
		// shows while all its parents do.
		f.setVisible(true);
	}

	@After
	public void stop() {
		// Window.getWindows lists every window the JVM still holds, including the frames and
		// dialogs that menu items open, so this closes whatever the test left behind.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	void load(String s19) throws Exception {
		File file = File.createTempFile("program", ".s19");
		// The file is removed only when the JVM exits, not when the test ends.
		file.deleteOnExit();
		Files.writeString(file.toPath(), s19);
		f.programFile = file.getPath();
		// The path is set on the window first because loadProgramFile reads it from there; the
		// second argument is passed as null.
		SimHC12.loadProgramFile(f, null);
	}

	static void click(Component c) {
		// Component.dispatchEvent hands the event to the listeners on the calling thread, so the
		// action has finished when this returns, unless the action itself starts a thread.
		c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
	}

	/**
	 * Menu items are MenuComponents rather than Components, hence this separate overload with the
	 * same body.
	 */
	static void click(MenuComponent c) {
		c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
	}

	static void toggle(Checkbox c, boolean on) {
		// setState alone fires no ItemEvent, so the event is dispatched by hand; the state is set
		// first so that a listener reading getState sees the new value.
		c.setState(on);
		c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 polls 50 ms apart, about ten seconds; the final assert makes a condition that
		// never holds fail the test instead of passing silently.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	/** Does the action, then answers the modal message boxes until the caller is done; returns their text. */
	static String answerMessages(Runnable action, BooleanSupplier done) throws Exception {
		// Boxes that already existed before the action are left out of the returned text.
		java.util.List<Window> before = java.util.Arrays.asList(Window.getWindows());
		java.util.Set<Window> seen = new java.util.LinkedHashSet<>();  // held, so a disposed box is not collected
		action.run();
		// Polls up to 500 times at 20 ms, about ten seconds, disposing each visible box; that is
		// what lets a blocked modal show() return so the action can go on to done.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			for (Window w : Window.getWindows())
				if (w instanceof MessageDialog && w.isVisible()) {
					seen.add(w);
					w.dispose();                                // disposed until its modal show() returns
				}
		}
		assertTrue(done.getAsBoolean());
		// Windows still open at the end are added too, so a box that appeared after the last poll
		// is read as well.
		seen.addAll(java.util.Arrays.asList(Window.getWindows()));
		String shown = "";
		// Each component of a box's messagePanel is cast to Label, so the text is one trimmed
		// label per line; any other component type would throw.
		for (Window w : seen)
			if (w instanceof MessageDialog && !before.contains(w))
				for (Component label : ((MessageDialog)w).messagePanel.getComponents())
					shown += ((java.awt.Label)label).getText().trim() + "\n";
		return shown;
	}

	@Test
	public void startShowsTheRunPanelRegistersTimerInterruptsAndReset() {
		for (Component c : new Component[] {f.simulationView, f.registerView, f.clockView, f.interruptView, f.resetButton})
			assertTrue(c.isShowing());
	}

	@Test
	public void openingAProgramLoadsItAndShowsItsStart() throws Exception {
		// Loading puts the program in memory and sets PC to its start, and the register view shows
		// PC as four hex digits.
		load(HELLO);
		assertEquals(Integer.valueOf(0x79), f.emu.getMemory().peekByte(0x4000));
		assertEquals(Integer.valueOf('H'), f.emu.getMemory().peekByte(0x4024));
		assertEquals(0x4000, f.emu.getRegisters().getPC());
		assertEquals("4000", f.registerView.regPC.getText());
		assertTrue(f.simulationView.disasmText.getText(), f.simulationView.disasmText.getText().contains("CLR"));
	}

	@Test
	public void stepStepOverGoStopAndBreakpointsFromTheMainWindow() throws Exception {
		load(CALL);
		SimulationView run = f.simulationView;
		// Two single steps stop at 4006, where the disassembly shows the JSR.
		click(run.stepButton);
		click(run.stepButton);
		assertEquals("4006", f.registerView.regPC.getText());
		assertTrue(run.disasmText.getText().contains("JSR"));

		// Step Over runs the call on a separate thread, so the test waits until Go is enabled
		// again; A then holds $41 from the subroutine.
		click(run.stepOverButton);
		waitFor(() -> run.goButton.isEnabled() && "4009".equals(f.registerView.regPC.getText()));
		assertEquals("41", f.registerView.regA.getText());

		click(run.goButton);
		// Reset is disabled while the program runs and is enabled again once Stop has ended the
		// run.
		assertFalse(f.resetButton.isEnabled());
		click(run.stopButton);
		waitFor(() -> run.goButton.isEnabled() && f.resetButton.isEnabled());
		assertEquals("4009", f.registerView.regPC.getText());

		// The menu item only opens the breakpoints dialog; the breakpoint itself is added through
		// the view's own method.
		click(f.breakpointItem);
		assertTrue(run.breakpointsDialog.isShowing());
		run.addBreakpoint(0x4010);
		click(f.resetButton);
		assertEquals("4000", f.registerView.regPC.getText());
		// A breakpoint hit raises a modal "Breakpoint reached" box, which answerMessages must
		// dismiss before Go is enabled again and the run counts as done.
		assertTrue(answerMessages(() -> click(run.goButton), () -> run.goButton.isEnabled()).contains("Breakpoint reached"));
		assertEquals("4010", f.registerView.regPC.getText());
	}

	@Test
	public void resetIsThePowerOnResetWithPcFromTheResetVector() throws Exception {
		load(CALL);
		// Three steps move PC away from the start, so a PC of $4000 afterwards can only come from
		// the reset.
		f.emu.stepN(3);
		click(f.resetButton);
		assertEquals(0x4000, f.emu.getRegisters().getPC());
		assertEquals("4000", f.registerView.regPC.getText());
	}

	@Test
	public void theMemoryWindowShowsEditsAndFillsAndTheCpuSeesThem() throws Exception {
		load("S1084000A7860120FE6B\nS9034000BC\n");  // NOP; LDAA #$01; BRA *
		click(f.memoryItem);
		assertTrue(f.memoryView.isShowing());
		f.memoryView.displayAddressInput.setText("4000");
		// Running an empty task on the event thread lets the field parse its new text before Enter
		// is dispatched.
		EventQueue.invokeAndWait(() -> { });             // the field parses its text
		f.memoryView.displayAddressInput.dispatchEvent(new ActionEvent(f.memoryView.displayAddressInput, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(0x4000, f.memoryView.baseAddress);

		click(f.simulationView.stepButton);             // NOP; LDAA #$01 is now prefetched
		f.memoryView.fillRange(0x4002, 0x4002, 0x55);   // ... and edited to LDAA #$55
		click(f.simulationView.stepButton);
		// Stepping after the edit must load $55, so the change made to the already fetched bytes
		// reaches the CPU.
		assertEquals(0x55, f.emu.getRegisters().getRegA());
		assertEquals("55", f.registerView.regA.getText());
	}

	@Test
	public void theTerminalShowsWhatTheProgramPrintsAndSendsItTypedKeys() throws Exception {
		load(HELLO);
		click(f.terminalItem);
		TerminalCanvas screen = f.terminalFrame.getSerialView().canvas;
		assertTrue(screen.isShowing());
		click(f.simulationView.goButton);
		// The greeting must appear at the start of the first screen row, and the echoed key at the
		// start of the second.
		waitFor(() -> new String(screen.screenText[0], 0, 12).equals("Hello, HC12!"));
		f.terminalFrame.getSerialView().keyTyped(new KeyEvent(screen, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
		waitFor(() -> screen.screenText[1][0] == 'x');
		// Stopped here so that the run thread ends before stop() disposes the windows.
		click(f.simulationView.stopButton);
	}

	@Test
	public void withTurboOnEveryTypedKeyReachesTheRunningProgram() throws Exception {
		load(HELLO);
		click(f.terminalItem);
		SerialView terminal = f.terminalFrame.getSerialView();
		toggle(terminal.turboCheckbox, true);
		click(f.simulationView.goButton);
		waitFor(() -> new String(terminal.canvas.screenText[0], 0, 12).equals("Hello, HC12!"));
		for (char key : "abcdefgh".toCharArray()) {
			// Keys are typed on the event thread, 100 ms apart, while the program runs; all eight
			// must arrive in order, with none lost.
			EventQueue.invokeAndWait(() -> terminal.keyTyped(new KeyEvent(terminal.canvas, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key)));
			Thread.sleep(100);
		}
		waitFor(() -> new String(terminal.canvas.screenText[1], 0, 8).equals("abcdefgh"));
		click(f.simulationView.stopButton);
	}

	@Test
	public void thePortsWindowSetsInputPinsAndShowsTheChipsOutputs() throws Exception {
		load("S10D4000860F5A2586A55A2420FED7\nS9034000BC\n");  // DDRH=$0F, PORTH=$A5, BRA *
		click(f.portsItem);
		ParallelPortsView view = f.portsFrame.getParallelPortView();
		assertTrue(view.isShowing());
		click(f.simulationView.stepButton);
		click(f.simulationView.stepButton);
		click(f.simulationView.stepButton);
		click(f.simulationView.stepButton);
		// DDRH=$0F makes PH0 to PH3 outputs: from PORTH=$A5, PH0 drives 1 and PH1 drives 0, while
		// the input PH7 is undriven and shows Z. The box of an output pin is disabled.
		assertEquals("1", view.portH.levelLabels[0].getText());
		assertEquals("0", view.portH.levelLabels[1].getText());
		assertEquals("Z", view.portH.levelLabels[7].getText());
		assertFalse(view.portH.pinBoxes[0].isEnabled());

		toggle(view.portH.pinBoxes[7], true);
		assertEquals(0x80, f.emu.getPorts().getPortHInput());
		// Reading PORTH mixes the two: outputs $A5 & $0F = $05, plus input $80 & $F0 = $80, gives
		// $85.
		assertEquals(0x85, f.emu.getPorts().readRegister(0x24));
	}

	@Test
	public void theSignalGeneratorDrivesATimerInputCapture() throws Exception {
		load("S10D400086805A8686015A8B20FE42\nS9034000BC\n");  // TSCR=$80, TCTL4=$01 (PT0 rising), BRA *
		// These four steps run the setup instructions before the generator is enabled.
		f.emu.stepN(4);
		click(f.signalItem);
		SignalGeneratorFrame generator = f.emu.getSignalGenerator();
		assertTrue(generator.isShowing());
		toggle(SignalGeneratorFrame.accessOutputEnableBox(generator), true);
		f.emu.stepN(100);
		// After 100 steps with the generator's output on, bit 0 of timer register $8E must read 1.
		assertEquals(1, f.emu.getTimer().peekPort(0x8e) & 1);
	}

	@Test
	public void theInterruptLinesReachTheInterruptController() {
		// No program is loaded; the checkboxes act on the interrupt controller directly.
		toggle(f.interruptView.irqCheckbox, true);
		toggle(f.interruptView.xirqCheckbox, true);
		assertTrue(f.emu.getInterrupts().isIrqLine());
		assertTrue(f.emu.getInterrupts().isPending(0xFFF4));
		toggle(f.interruptView.resetCheckbox, true);
		assertTrue(f.emu.getInterrupts().isPending(0xFFFE));
	}

	@Test
	public void theLogOptionWritesTheTraceToItsFileAndAboutShowsTheProgram() throws Exception {
		File log = new File(SimHC12.LOG_FILE);
		load("S10640007A9000AF\nS9034000BC\n");  // STAA $9000 (ROM)
		f.simulationView.actionChoice.select("Log");
		f.simulationView.actionChoice.dispatchEvent(new ItemEvent(f.simulationView.actionChoice, ItemEvent.ITEM_STATE_CHANGED, "Log", ItemEvent.SELECTED));
		// Choosing Log sets the policy, and the option box turns on tracing to SimHC12.LOG_FILE;
		// the write that the program makes during the step must then appear as an error line in
		// that file.
		f.optionBox.setState(true);
		f.optionBox.dispatchEvent(new ItemEvent(f.optionBox, ItemEvent.ITEM_STATE_CHANGED, f.optionBox, ItemEvent.SELECTED));
		click(f.simulationView.stepButton);
		f.optionBox.setState(false);
		f.optionBox.dispatchEvent(new ItemEvent(f.optionBox, ItemEvent.ITEM_STATE_CHANGED, f.optionBox, ItemEvent.DESELECTED));
		assertTrue(Files.readString(log.toPath()).contains("Invalid write of location 9000"));
		log.delete();

		boolean[] closed = new boolean[1];
		// The About item is clicked on the event thread through invokeLater, because its modal box
		// blocks the caller; closed turns true only once the box has been dismissed.
		assertTrue(answerMessages(() -> EventQueue.invokeLater(() -> { click(f.aboutItem); closed[0] = true; }),
			() -> closed[0]).contains("68HC12 Simulator"));
	}

	@Test
	public void theCodeWindowListsTheProgramScrollsShowsDecimalsAndFollowsEdits() throws Exception {
		load(HELLO);
		click(f.codeItem);
		CodeViewer code = f.codeFrame.codeViewer;
		assertTrue(code.isShowing());
		assertTrue(code.line1Label.getText(), code.line1Label.getText().startsWith("4000 790016"));
		assertTrue(code.line2Label.getText(), code.line2Label.getText().startsWith("4003 860c"));
		click(code.downLineButton);
		assertTrue(code.line1Label.getText().startsWith("4003"));
		toggle(code.decimalCheckbox, true);
		// Decimal mode shows the immediate $0C as 12.
		assertTrue(code.line1Label.getText(), code.line1Label.getText().endsWith("LDAA  #12"));
		f.memoryView.fillRange(0x4004, 0x4004, 0x41);
		// After $41 is written into memory the line reads 65, so the listing follows memory edits
		// without a refresh.
		assertTrue(code.line1Label.getText(), code.line1Label.getText().endsWith("LDAA  #65"));
	}

	@Test
	public void anAdcInputSetInItsWindowIsWhatTheProgramConverts() throws Exception {
		load("S113400086805A6286035A654F6680FC967620FE47\nS9034000BC\n");  // convert channel 3, LDAA ADR3H
		click(f.adcItem);
		AdcView adc = f.adcFrame.getAdcView();
		assertTrue(adc.isShowing());
		adc.numberInput3.setText("2.5");
		EventQueue.invokeAndWait(() -> { });
		// 2.5 V out of a 5 V range maps to 2.5 * 255 / 5 = 127.5, stored as 128.
		assertEquals(128, f.emu.getAtd().config[3]);
		adc.numberInput3.setText("7");
		EventQueue.invokeAndWait(() -> { });
		// 7 V is out of range: the field turns red and the input keeps its last good value, 128.
		assertEquals(java.awt.Color.red, adc.numberInput3.getBackground());
		assertEquals(128, f.emu.getAtd().config[3]);
		f.emu.stepN(200);
		// The program converts channel 3 and loads its result into A, which therefore holds the
		// 128 that was set in the window.
		assertEquals(128, f.emu.getRegisters().getRegA());
	}

	@Test
	public void anAdcSliderLeavesItsFieldHoldingTheVoltsItSets() throws Exception {
		click(f.adcItem);
		AdcView adc = f.adcFrame.getAdcView();
		adc.scrollbar3.setValue(7);
		adc.scrollbar3.dispatchEvent(new java.awt.event.AdjustmentEvent(adc.scrollbar3,
			java.awt.event.AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, java.awt.event.AdjustmentEvent.TRACK, 7));
		EventQueue.invokeAndWait(() -> { });             // the field parses its text
		// A slider value of 7 sets the field to 7 * 5.0 / 255 volts exactly, with zero tolerance,
		// and the input to 7.
		assertEquals(7 * 5.0 / 255, adc.numberInput3.getValue(), 0);
		assertEquals(7, f.emu.getAtd().config[3]);
	}

	@Test
	public void aSnapshotGoesToTheLog() throws Exception {
		load(HELLO);
		click(f.snapshotItem);
		assertTrue(f.snapshotFrame.isShowing());
		f.snapshotFrame.textField.setText("after load");
		toggle(f.snapshotFrame.timeCheckBox, true);
		toggle(f.snapshotFrame.memCheckBox1, true);
		java.io.StringWriter log = new java.io.StringWriter();
		java.io.PrintWriter saved = Emulator.output;
		// Emulator.output is static, so the log is captured by swapping it for a moment; the
		// finally block puts back the old writer so later tests keep it even if the click throws.
		Emulator.output = new java.io.PrintWriter(log, true);
		try {
			click(f.snapshotFrame.writeLogButton);
		} finally {
			Emulator.output = saved;
		}
		String text = log.toString();
		for (String part : new String[] {"after load", "Time=", "PC=4000", "4000 790016", "0800  be ad fa ce", "09f0"})
			assertTrue(text, text.contains(part));
	}
}
