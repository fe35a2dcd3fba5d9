/*
 * Tests SimulationView alone, bound to an emulator that CodeListingTest.load fills with PROGRAM,
 * without the main window around it. Step with a count runs on the calling thread, so its results
 * can be checked at once. Go and Step Over end on a run thread, so awaitStopped polls until Go is
 * enabled again and the display shows the instruction at PC. Breakpoint editing, a negative number
 * field and the memory-error choice are checked through the same view.
 */
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.ItemEvent;

import org.junit.Test;

/**
 * The run panel: Step with a count, Step Over, Go and Stop, breakpoints and the memory-error policy.
 */
public class SimulationViewTest {

	/**
	 * The subroutine counts A down from $41 with DBNE and returns when it reaches zero; BRA $0807
	 * loops on itself, so a Go run ends only on Stop or a breakpoint.
	 */
	private static final int[] PROGRAM = {
		0xCF, 0x0A, 0x00,   // 0800 LDS  #$0a00
		0x86, 0x41,         // 0803 LDAA #$41
		0x07, 0x03,         // 0805 BSR  $080a
		0x20, 0xFE,         // 0807 BRA  $0807
		0xA7,               // 0809 NOP
		0x04, 0x30, 0xFD,   // 080a DBNE A,$080a
		0x3D};              // 080d RTS

	private static SimulationView view(Emulator emu) {
		SimulationView view = new SimulationView();
		view.setSimulationModel(emu);
		return view;
	}

	/** Waits up to five seconds for the run thread to end and show the instruction at PC. */
	private static void awaitStopped(SimulationView view, Emulator emu) throws InterruptedException {
		// Up to 500 polls of 10 ms; the run must have ended and the display must show the
		// instruction at the current PC, so a stale line is not read.
		for (int i = 0; i < 500 && !(view.goButton.isEnabled()
				&& view.disasmText.getText().startsWith(ChipController.toHex4(emu.getRegisters().getPC()))); i++)
			Thread.sleep(10);
		assertTrue(view.goButton.isEnabled());
	}

	@Test
	public void stepWithCountShowsTheNextInstruction() throws Exception {
		Emulator emu = CodeListingTest.load(PROGRAM);
		SimulationView view = view(emu);
		assertEquals("0800 cf0a00       LDS   #$0a00", view.disasmText.getText());
		// A count of 2 runs LDS and LDAA, stopping on the BSR at $0805.
		view.countInput.setValue(2);
		CodeViewerTest.click(view.stepButton);
		assertEquals(0x0805, emu.getRegisters().getPC());
		assertEquals("0805 0703         BSR   $080a", view.disasmText.getText());
		assertEquals("Run", view.runningText.getText());
	}

	@Test
	public void stepOverRunsToTheInstructionAfterTheCall() throws Exception {
		Emulator emu = CodeListingTest.load(PROGRAM);
		SimulationView view = view(emu);
		// These two steps place PC on the BSR, so Step Over runs all $41 turns of the loop and
		// stops at $0807.
		emu.stepN(2);
		CodeViewerTest.click(view.stepOverButton);
		awaitStopped(view, emu);
		assertEquals(0x0807, emu.getRegisters().getPC());
		assertEquals(0, emu.getRegisters().getRegA());        // the subroutine ran
		assertEquals("0807 20fe         BRA   $0807", view.disasmText.getText());
	}

	@Test
	public void goRunsUntilStopOrABreakpoint() throws Exception {
		Emulator emu = CodeListingTest.load(PROGRAM);
		SimulationView view = view(emu);
		CodeViewerTest.click(view.goButton);
		// After 200 ms the program is still in the BRA loop, so Go stays disabled and Stop
		// enabled.
		Thread.sleep(200);
		assertFalse(view.goButton.isEnabled());
		assertTrue(view.stopButton.isEnabled());
		CodeViewerTest.click(view.stopButton);
		awaitStopped(view, emu);
		assertEquals(0x0807, emu.getRegisters().getPC());

		// PC is moved back to the start so that the run passes the RTS at $080D, where the
		// breakpoint stops it.
		emu.getRegisters().setPC(0x0800);
		view.addBreakpoint(0x080D);
		CodeViewerTest.click(view.goButton);
		String message = null;
		for (int i = 0; i < 500 && !view.goButton.isEnabled(); i++) {
			Thread.sleep(10);
			for (Window w : Window.getWindows())
				if (w instanceof MessageDialog) {        // disposed until its modal show() returns
					Panel messages = ((MessageDialog) w).messagePanel;
					// The box's second label holds the message text.
					if (messages != null && messages.getComponentCount() > 1)
						message = ((Label) messages.getComponent(1)).getText();
					w.dispose();
				}
		}
		assertEquals("Breakpoint reached", message);
		awaitStopped(view, emu);
		assertEquals(0x080D, emu.getRegisters().getPC());
	}

	@Test
	public void breakpointsDialogAddsAndDeletes() throws Exception {
		SimulationView view = view(CodeListingTest.load(PROGRAM));
		view.addressInput.setValue(0x080A);
		// Enter in the address field adds $080A, and Add adds $0807; a second Add of the same
		// address is ignored, leaving two entries.
		CodeViewerTest.click(view.addressInput);            // Enter
		view.addressInput.setValue(0x0807);
		CodeViewerTest.click(view.addButton);
		CodeViewerTest.click(view.addButton);               // once only
		assertEquals(2, view.breakpoints.size());
		assertEquals("0807", view.breakpointList.getItem(1));
		view.breakpointList.select(0);
		// Deleting the first entry removes $080A from both the list and the breakpoints vector,
		// leaving $0807.
		CodeViewerTest.click(view.deleteButton);
		assertEquals(0x0807, view.breakpoints.elementAt(0));
		CodeViewerTest.click(view.delAllButton);
		assertEquals(0, view.breakpointList.getItemCount() + view.breakpoints.size());
	}

	@Test
	public void aNegativeValueSetInANumberFieldIsTheValueItKeeps() throws Exception {
		NumberField count = view(CodeListingTest.load(PROGRAM)).countInput;
		Frame frame = new Frame();
		frame.add(count);
		// The pack call gives the field a peer, after which it parses its shown text on the event
		// thread; the field must still read -16 after that parse.
		frame.pack();                                       // with a peer, the field parses the text it shows
		count.setValue(-16);
		EventQueue.invokeAndWait(() -> { });
		assertEquals(-16, count.getValue());
		assertTrue(count.isParsed());
		frame.dispose();
	}

	@Test
	public void memoryErrorChoiceSetsThePolicy() throws Exception {
		Emulator emu = CodeListingTest.load(PROGRAM);
		SimulationView view = view(emu);
		view.actionChoice.select("Abort");
		view.actionChoice.dispatchEvent(new ItemEvent(view.actionChoice, ItemEvent.ITEM_STATE_CHANGED, "Abort", ItemEvent.SELECTED));
		// "Abort" maps to errorMode 2 in DataMemory.
		assertEquals(2, ((DataMemory) emu.getMemory()).errorMode);
	}
}
