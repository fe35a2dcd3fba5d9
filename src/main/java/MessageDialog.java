/*
 * Shows a modal AWT dialog whose text lines, added with addMessage, are stacked in one column
 * above a single OK button. Pressing OK or closing the window disposes the dialog. One
 * DialogListener receives both events and calls back through the static dispatch methods, which
 * reach the private handlers. Components are built lazily by getters and wired by initialize, and
 * centerOnOwner packs, places and shows the dialog. When built from a Component, the dialog gets a
 * new Frame as its parent and disposes that Frame as well when it closes.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

public class MessageDialog extends Dialog {
	public Component owner = null;
	public Button okButton = null;
	/**
	 * Created during field initialization, before initialize registers it for window and button
	 * events.
	 */
	public DialogListener listener = new DialogListener(this);
	public Panel mainPanel = null;
	public Panel messagePanel = null;
	public Panel buttonPanel = null;

	public static void dispatchAction(MessageDialog pane, ActionEvent e) {
		pane.handleOk(e);
	}
	public static void dispatchWindowClosing(MessageDialog pane, WindowEvent e) {
		pane.handleWindowClosing(e);
	}
	/**
	 * These static accessors let DialogListener reach the private members.
	 */
	public static Button okButtonOf(MessageDialog pane) {
		return pane.getOkButton();
	}
	public void centerOnOwner() {
		Dimension od;
		Point op;
		// If the owner's geometry cannot be read, for example because it is not showing on screen,
		// the dialog is shown at 200,200 instead.
		try {
			if (owner != null) {
				od = owner.getSize();
				op = owner.getLocationOnScreen();
			} else {
				// Without an owner component, the Frame passed to the constructor is the
				// reference.
				Frame of = (Frame)this.getParent();
				od = of.getSize();
				op = of.getLocationOnScreen();
			}
		} catch (Exception e) {
			this.setLocation(200,200);
			pack();
			show();
			return;
		}
		pack();
		Dimension mb = getSize();
		// For example, an 800x600 owner at 100,100 and a 300x150 dialog give x = 100 + 250 = 350
		// and y = 100 + 225 = 325.
		if (mb.width < 200) {
			mb = new Dimension(200, mb.height);
		}
		op.x += (od.width - mb.width)/2;
		op.y += (od.height - mb.height)/2;
		// Keep the dialog on the screen.
		if (op.x < 0)
			op.x = 0;
		if (op.y < 0)
			op.y = 0;
		// The dialog is shrunk to fit the screen and then moved so it stays on the screen.
		java.awt.Dimension sd = getToolkit().getScreenSize();
		if (mb.width > sd.width) mb.width = sd.width;
		if (mb.height > sd.height) mb.height = sd.height;
		if (op.x + mb.width > sd.width) op.x = sd.width-mb.width;
		if (op.y + mb.height > sd.height) op.y = sd.height - mb.height;
		setBounds(op.x, op.y, mb.width, mb.height);
		show();
	}
	private void initialize() {
		/* UI CODE */
		try {
			setName("MessageBox");
			setResizable(false);
			setLayout(new BorderLayout());
			setSize(426, 240);
			setModal(true);
			setTitle("68HC12 Simulator");
			add(getMainPanel(), "Center");
			/* NON UI CODE */
			registerListeners();
		} catch (java.lang.Throwable e) {
		}
	}
	private void registerListeners() {
		addWindowListener(listener);
		getOkButton().addActionListener(listener);
	}
	/**
	 * Zero rows with one column means each added label takes a new row.
	 */
	private GridLayout createMessageLayout() {
		GridLayout messageLayout;
		/* UI CODE */
		messageLayout = null;
		try {
			/* Create part: Messages */
			messageLayout = new GridLayout(0, 1);
		} catch (java.lang.Throwable e) {
		}
		return messageLayout;
	}
	private Panel getMessagePanel() {
		if (messagePanel == null) {
			/* UI CODE */
			try {
				/* Create part: PanelMessages */
				messagePanel = new Panel();
				messagePanel.setName("PanelMessages");
				messagePanel.setLayout(createMessageLayout());
			} catch (java.lang.Throwable e) {
			}
		}
		return messagePanel;
	}
	private Panel getButtonPanel() {
		if (buttonPanel == null) {
			/* UI CODE */
			try {
				/* Create part: Panel11 */
				buttonPanel = new Panel();
				buttonPanel.setName("Panel11");
				buttonPanel.setLayout(new FlowLayout());
				// By this point the field is set, so the inner getButtonPanel call returns it
				// without recursing.
				getButtonPanel().add(getOkButton(), getOkButton().getName());
			} catch (java.lang.Throwable e) {
			}
		}
		return buttonPanel;
	}
	private Panel getMainPanel() {
		if (mainPanel == null) {
			/* UI CODE */
			try {
				/* Create part: Panel1 */
				mainPanel = new Panel();
				mainPanel.setName("Panel1");
				mainPanel.setLayout(new BorderLayout());
				getMainPanel().add(getButtonPanel(), "South");
				getMainPanel().add(getMessagePanel(), "Center");
			} catch (java.lang.Throwable e) {
			}
		}
		return mainPanel;
	}
	private Button getOkButton() {
		if (okButton == null) {
			/* UI CODE */
			try {
				/* Create part: Button1 */
				okButton = new Button();
				okButton.setName("Button1");
				okButton.setLabel("OK");
			} catch (java.lang.Throwable e) {
			}
		}
		return okButton;
	}
	/**
	 * Owner is non-null only for the Component constructor, whose new Frame is disposed too.
	 */
	private void handleOk(ActionEvent e) {
		try {
			this.dispose();
			if (owner != null)
				((Frame)this.getParent()).dispose();
		} catch (java.lang.Throwable ivjExc) {
		}
	}
	private void handleWindowClosing(WindowEvent e) {
		try {
			this.dispose();
			if (owner != null)
				((Frame)this.getParent()).dispose();
		} catch (java.lang.Throwable ivjExc) {
		}
	}
	public void addMessage(String message) {
		// Each message becomes a centered label. Adding it before centerOnOwner lets pack include
		// it in the size.
		getMessagePanel().add(new Label(message, Label.CENTER));
	}
	public MessageDialog(Frame owner) {
		super(owner);
		initialize();
	}
	public MessageDialog(Component owner) {
		// The Component owner is not a Frame, so a new Frame is created to serve as the dialog's
		// parent.
		super(new Frame());
		this.owner = owner;
		initialize();
	}
}
