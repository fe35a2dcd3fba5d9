/*
 * Tests that the code window shows eight disassembled lines from a start address and scrolls them
 * by one line or one page in either direction. The clicks are sent straight to the buttons as
 * action events, and shown reduces the eight labels to their addresses.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Label;
import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * The code window: a page of disassembled lines from a start address, scrolled by line and by page.
 */
public class CodeViewerTest {

	static void click(Component source) {
		source.dispatchEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
	}

	/** The addresses of the eight lines shown. */
	private static String shown(CodeViewer viewer) {
		Label[] labels = {viewer.line1Label, viewer.line2Label, viewer.line3Label, viewer.line4Label,
			viewer.line5Label, viewer.line6Label, viewer.line7Label, viewer.line8Label};
		StringBuffer addresses = new StringBuffer();
		for (Label label : labels)
			addresses.append(label.getText().substring(0, 4)).append(' ');
		// trim removes the space left after the eighth address.
		return addresses.toString().trim();
	}

	@Test
	public void showsAPageFromTheStartAndScrolls() throws Exception {
		int[] program = new int[40];
		// The byte at each i + 2 stays 0, so every group decodes as a 3-byte LDX followed by a
		// 1-byte NOP, and the line addresses step by 3 then 1.
		for (int i = 0; i < program.length; i += 4) {  // LDX #$0900, NOP
			program[i] = 0xCE;
			program[i + 1] = 0x09;
			program[i + 3] = 0xA7;
		}
		Emulator emu = CodeListingTest.load(program);
		CodeViewFrame frame = new CodeViewFrame();
		frame.setMemoryModel(emu.getMemory());
		CodeViewer viewer = frame.codeViewer;
		viewer.numberInput.setValue(0x0800);
		click(viewer.setStartButton);
		assertEquals("0800 0803 0804 0807 0808 080b 080c 080f", shown(viewer));
		assertEquals("0803 a7           NOP", viewer.line2Label.getText());
		click(viewer.downLineButton);
		assertEquals("0803 0804 0807 0808 080b 080c 080f 0810", shown(viewer));
		click(viewer.downPageButton);
		// Paging down starts at the instruction after the last line shown: the LDX at $0810 ends
		// at $0813.
		assertEquals("0813 0814 0817 0818 081b 081c 081f 0820", shown(viewer));
		click(viewer.upPageButton);
		// Paging up goes back eight lines, to the page the down page started from.
		assertEquals("0803 0804 0807 0808 080b 080c 080f 0810", shown(viewer));
		click(viewer.upLineButton);
		assertEquals("0800 0803 0804 0807 0808 080b 080c 080f", shown(viewer));
		frame.dispose();
	}
}
