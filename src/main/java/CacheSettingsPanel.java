/*
 * AWT panel for editing the cache size, the history size and a rendering speed stored as a thread
 * priority. The setters load values into the text fields and the radio group, and the getters read
 * them back, forcing sizes into range and mapping the selected box to a priority. validateSizes
 * reports unparseable text in a dialog, while the getters quietly turn the same text into 1.
 */
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;

public class CacheSettingsPanel extends Panel {				
	
	public TextField cacheSizeField;
	public TextField historySizeField;
	public Checkbox  fastRenderingBox;
	public Checkbox  normalRenderingBox;
	public Checkbox  slowRenderingBox;
	public CheckboxGroup renderingGroup;

	/**
	 * Walks up the parent chain to the first enclosing Frame. If there is none, it returns a new
	 * unattached Frame so the error dialog still has an owner.
	 */
	private final Frame findFrame() {
		Frame f = new Frame();
		Component comp = this.getParent();
		while (comp != null) {
			if (comp instanceof Frame) {
				f = (Frame)comp;
				break;
			} 
			comp = comp.getParent();
		}
		return f;
	}

	/**
	 * Checks only that both fields parse as int. Range is enforced later by the getters.
	 */
	public final boolean validateSizes() {
		String message = "";

		// Each message is set just before its parse, so the catch shows the one that failed. For
		// example, cache "12" with history "x" reports the history message.
		try {
			message = "<html><center><h1>Error !</h1>Illegal cache size</center></html>";
			Integer.parseInt(cacheSizeField.getText());
			message = "<html><center><h1>Error !</h1>Illegal history size</center></html>";
			Integer.parseInt(historySizeField.getText());
		} catch (Exception e) {
			HtmlMessageDialog messagedialog = new HtmlMessageDialog(findFrame(), "Error !", true);
			messagedialog.showMessage(message);
			messagedialog.setVisible(true);
			return false;
		}
		return true;
	}

	/**
	 * With no box selected (null), no branch matches and NORM_PRIORITY is returned. All three
	 * boxes start unchecked, so this holds until setRenderingSpeed picks one.
	 */
	public final int getRenderingSpeed() {
		int i = Thread.NORM_PRIORITY;
		Checkbox checkbox = renderingGroup.getSelectedCheckbox();
		if (checkbox == fastRenderingBox) {
			i = Thread.MAX_PRIORITY;
		} else {
			if (checkbox == normalRenderingBox) {
				i = Thread.NORM_PRIORITY;
			} else {
				if (checkbox == slowRenderingBox) {
					i = Thread.MIN_PRIORITY;
				}
			} 
		}
		return i;
	}

	public final int getHistorySize() {
		int i;
		try {
			i = Integer.parseInt(historySizeField.getText());
			// Out-of-range or unparseable values become 1. For example, "150" gives 1, "0" gives 1
			// and "42" gives 42.
			if (i < 1 || i > 99) i = 1;
		} catch (NumberFormatException _ex) {
			i = 1;
		}
		return i;
	}

	public final int getCacheSize() {
		int i;
		try {
			i = Integer.parseInt(cacheSizeField.getText());
			// Same rule with an upper bound of 999. "1000" gives 1.
			if (i < 1 || i > 999) i = 1;
		} catch (NumberFormatException _ex) {
			i = 1;
		}
		return i;
	}

	public final void setRenderingSpeed(int i) {
		// Only MIN_PRIORITY (1), NORM_PRIORITY (5) and MAX_PRIORITY (10) change the selection. Any
		// other value leaves it as it was.
		switch (i) {
			case Thread.MIN_PRIORITY:
				renderingGroup.setSelectedCheckbox(slowRenderingBox);
				break;
			case Thread.NORM_PRIORITY: 
				renderingGroup.setSelectedCheckbox(normalRenderingBox);
				break;
			case Thread.MAX_PRIORITY:
				renderingGroup.setSelectedCheckbox(fastRenderingBox);
				break;
		}
	}

	public final void setHistorySize(int k) {
		historySizeField.setText(String.valueOf(k));
	}

	public final void setCacheSize(int i) {
		cacheSizeField.setText(String.valueOf(i));
	}

	/**
	 * GridLayout ignores the "North"/"Center"/"South" names given to add, so the rows are filled
	 * in the order of the add calls.
	 */
	public CacheSettingsPanel() {
		setLayout(new GridLayout(3, 1, 0, 5));
		LabeledPanel labeledpanel = new LabeledPanel("Cache size (1..999)", true);
		labeledpanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 0));
		cacheSizeField = new TextField(3);
		labeledpanel.add("Center", cacheSizeField);
		add("North", labeledpanel);
		labeledpanel = new LabeledPanel("History size (1..99)", true);
		labeledpanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 0));
		historySizeField = new TextField(2);
		labeledpanel.add("Center", historySizeField);
		add("Center", labeledpanel);
		labeledpanel = new LabeledPanel("Rendering speed/system speed:", true);
		labeledpanel.setLayout(new GridLayout(3, 1, 0, 0));
		renderingGroup = new CheckboxGroup();
		fastRenderingBox = new Checkbox("Fast rendering, slow system", renderingGroup, false);
		labeledpanel.add(fastRenderingBox);
		normalRenderingBox = new Checkbox("Normal rendering, normal system", renderingGroup, false);
		labeledpanel.add(normalRenderingBox);
		slowRenderingBox = new Checkbox("Slow rendering, fast system", renderingGroup, false);
		labeledpanel.add(slowRenderingBox);
		add("South", labeledpanel);
	}
}
