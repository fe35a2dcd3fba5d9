/*
 * Builds the simulator's main window around one Emulator and wires each of its units (registers,
 * timer, interrupts, memory, ATD, ports and SCI) to a view. The constructor first gives the views
 * their models, then lays out the windows and menus, then registers listeners, and ends with pack
 * and refreshViews. Events from four menu items come to actionPerformed here; the other controls
 * report to MainFrameListener, which calls the static handlers below with this frame as their
 * first argument. The handlers share the frame's fields, and programFile carries the chosen path
 * from chooseProgramFile to loadProgramFile. Loading a program and a Reset both end by redrawing
 * every view through refreshViews.
 */
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The main frame of the 68HC12 simulator.
 * <p>
 * It creates the emulator and hands it, or the unit each view shows, to every view.
 * The main window holds the run panel, the registers, the timer and port T, the
 * interrupt lines and the Reset button; the menus open the other windows.
 * MainFrameListener dispatches the events of all of them to the static members below;
 * the frame itself opens the windows that MainFrameListener has no branch for.
 * </p>
 */
public class SimHC12 extends Frame implements ActionListener
{
  /** Where the help pages are. */
  public static final String HELP_PAGES = "/com/ibm/jhelper/resource/help/";

  /** The file that Emulator.output is written to while the log option is on. */
  public static final String LOG_FILE = "SimHC12.log";

  /**
   * The single emulator behind every view and handler; the constructor hands its units to the
   * views, and the static handlers reach it through the frame argument.
   */
  public Emulator emu = new Emulator();
  /**
   * Built during field initialization, so it holds this frame before the constructor body runs; it
   * is attached to the controls only near the end of the constructor, and refreshParallelPortView
   * attaches it to the ports view earlier.
   */
  public MainFrameListener listener = new MainFrameListener(this);
  /**
   * Set by chooseProgramFile to directory plus file name, or to null when the dialog is cancelled;
   * loadProgramFile does nothing while it is null.
   */
  public String programFile = null;

  // Main window content
  public SimulationView simulationView = new SimulationView();
  public RegisterView registerView = new RegisterView();
  public ClockView clockView = new ClockView();
  public InterruptView interruptView = new InterruptView();
  /**
   * updateRunControls disables it, together with the Open item, while the run panel's Go button is
   * disabled.
   */
  public Button resetButton = new Button("Reset");

  // Other windows
  public MemoryView memoryView = new MemoryView();
  /**
   * Holds memoryView; closing it only disposes it, and showMemoryView makes it visible again.
   */
  public Frame memoryFrame = new Frame("Memory");
  /**
   * Each time actionPerformed opens it, its listing is moved to the current PC.
   */
  public CodeViewFrame codeFrame = new CodeViewFrame();
  public SerialViewFrame terminalFrame = new SerialViewFrame();
  public KeyWakeupFrame portsFrame = new KeyWakeupFrame();
  public AdcViewFrame adcFrame = new AdcViewFrame();
  public SnapshotFrame snapshotFrame = new SnapshotFrame();
  /**
   * The constructor points its contents, index and first topic at pages under HELP_PAGES; the Help
   * Contents item shows it.
   */
  public HelpState help = new HelpState();

  // Menu items
  public MenuItem openItem = new MenuItem("Open...");
  /**
   * handleOptionToggle receives its item events through the listener; a failed redirect unticks it
   * again.
   */
  public CheckboxMenuItem optionBox = new CheckboxMenuItem("Log to " + LOG_FILE);
  public MenuItem exitItem = new MenuItem("Exit");
  public MenuItem registersItem = new MenuItem("Registers");
  public MenuItem memoryItem = new MenuItem("Memory");
  public MenuItem terminalItem = new MenuItem("Terminal");
  public MenuItem portsItem = new MenuItem("Ports");
  public MenuItem breakpointItem = new MenuItem("Breakpoints");
  public MenuItem signalItem = new MenuItem("Signal Generator");
  /**
   * Code, ADC Inputs, Snapshot and Contents are handled by actionPerformed on this frame, not by
   * the listener.
   */
  public MenuItem codeItem = new MenuItem("Code");
  public MenuItem adcItem = new MenuItem("ADC Inputs");
  public MenuItem snapshotItem = new MenuItem("Snapshot");
  public MenuItem helpItem = new MenuItem("Contents");
  public MenuItem aboutItem = new MenuItem("About");

  /**
   * The views receive their models before anything is laid out, because refreshViews at the end
   * redraws every view from its model.
   */
  public SimHC12()
  {
    super("68HC12 Simulator");
    setBackground(SystemColor.control);

    // Hand the emulator's units to the views.
    simulationView.setSimulationModel(emu);
    registerView.setRegisters(emu.getRegisters());
    clockView.setTimer(emu.getTimer());
    interruptView.setModel(emu.getInterrupts());
    memoryView.setModel(emu.getMemory());
    codeFrame.setMemoryModel(emu.getMemory());
    adcFrame.getAdcView().setModel(emu.getAtd());
    snapshotFrame.setSimulationModel(emu);
    // The contents page serves both as the contents topic and as the first topic shown.
    help.setContentsTopicUrl(HELP_PAGES + "contents.html");
    help.indexTopic = HELP_PAGES + "index.html";
    help.setHelpTopic(HELP_PAGES + "contents.html");
    // Besides setting the ports view's model, this attaches the listener to that view, which is
    // why the view is missing from the listener block below.
    refreshParallelPortView(this);
    // SCI output is sent to the terminal frame's serial view.
    emu.getSci().setView(terminalFrame.getSerialView());
    terminalFrame.pack();  // the terminal paints in its own colours only once it has a peer

    // Lay out the main window.
    Panel south = new Panel(new FlowLayout());
    south.add(clockView);
    south.add(interruptView);
    south.add(resetButton);
    // The frame's default BorderLayout puts the run panel on top, the register view in the middle
    // and the south row below.
    add(simulationView, "North");
    add(registerView, "Center");
    add(south, "South");
    memoryFrame.add(memoryView, "Center");
    memoryFrame.pack();
    codeFrame.setTitle("Code");
    terminalFrame.setTitle("Terminal");
    portsFrame.setTitle("Parallel Ports");
    adcFrame.setTitle("ADC Inputs");
    adcFrame.pack();

    Menu file = new Menu("File");
    file.add(openItem);
    file.add(optionBox);
    file.addSeparator();
    file.add(exitItem);
    Menu view = new Menu("View");
    view.add(registersItem);
    view.add(memoryItem);
    view.add(terminalItem);
    view.add(portsItem);
    view.add(breakpointItem);
    view.add(signalItem);
    view.add(codeItem);
    view.add(adcItem);
    view.add(snapshotItem);
    Menu helpMenu = new Menu("Help");
    helpMenu.add(helpItem);
    helpMenu.add(aboutItem);
    MenuBar bar = new MenuBar();
    bar.add(file);
    bar.add(view);
    bar.setHelpMenu(helpMenu);
    setMenuBar(bar);

    // Register the listener.
    MenuItem[] items = {openItem, exitItem, registersItem, memoryItem, terminalItem, portsItem, breakpointItem, signalItem, aboutItem};
    for (int i = 0; i < items.length; i++)
      items[i].addActionListener(listener);
    codeItem.addActionListener(this);
    adcItem.addActionListener(this);
    snapshotItem.addActionListener(this);
    helpItem.addActionListener(this);
    optionBox.addItemListener(listener);
    resetButton.addActionListener(listener);
    simulationView.goButton.addActionListener(listener);
    simulationView.stopButton.addActionListener(listener);
    simulationView.stepButton.addActionListener(listener);
    // Value, memory and change events from the views go through the same listener, which calls the
    // matching static handlers.
    simulationView.addListener(listener);
    registerView.addListener(listener);
    memoryView.addMemoryListener(listener);
    terminalFrame.getSerialView().addChangeListener(listener);
    // The main window's own window events go to the listener, while the memory frame gets its own
    // adapter, so closing it disposes only that frame.
    addWindowListener(listener);
    memoryFrame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        memoryFrame.dispose();
      }
    });

    // pack runs after every component and the menu bar are in place, and the views are redrawn
    // only after that.
    pack();
    refreshViews();
  }

  public static void main(String[] args)
  {
    new SimHC12().setVisible(true);
  }

  /**
   * Loads an S19 program: each byte of its S1 records is written into memory,
   * and the program starts where its S9 record, or else the reset vector, says.
   */
  public final void load(String fileName) throws IOException, MemoryException
  {
    // -1 marks that no S9 record was read; in that case PC is left where the CPU reset put it.
    int start = -1;
    BufferedReader in = new BufferedReader(new FileReader(fileName));
    // The finally block closes the file on every path, including when a line fails to parse or a
    // write fails.
    try {
      String line;
      while ((line = in.readLine()) != null) {
        // Surrounding whitespace is trimmed and blank lines are skipped, so trailing spaces and
        // empty lines don't reach SRecord.
        line = line.trim();
        if (line.length() == 0)
          continue;
        // If SRecord or pokeByte throws, load stops here: records already read stay in memory, and
        // neither the CPU reset nor the view refresh runs.
        SRecord record = new SRecord(line);
        // Record types other than 1 and 9 are read and ignored.
        if (record.getRecordType() == 1) {
          int[] data = record.getData();
          // Addresses wrap at 16 bits; for example, four bytes at $FFFE are written to $FFFE,
          // $FFFF, $0000 and $0001.
          for (int i = 0; i < data.length; i++)
            emu.getMemory().pokeByte((record.getAddress() + i) & 0xFFFF, data[i]);
        } else if (record.getRecordType() == 9)
          start = record.getAddress();
      }
    } finally {
      in.close();
    }
    // The reset runs only after every byte is written, so it sees the loaded memory; when an S9
    // start was read, it then replaces the PC that the reset set.
    emu.getCpu().reset();
    if (start >= 0)
      emu.getRegisters().setPC(start);
    refreshViews();
  }

  /** Opens the windows that MainFrameListener has no branch for. */
  public final void actionPerformed(ActionEvent e)
  {
    // Each test is separate, so every item that matches the source is acted on.
    if (e.getSource() == codeItem) {
      // The listing is moved to the current PC each time the Code window is opened.
      codeFrame.codeViewer.setStart(emu.getRegisters().getPC());
      codeFrame.setVisible(true);
    }
    if (e.getSource() == adcItem)
      adcFrame.setVisible(true);
    if (e.getSource() == snapshotItem)
      snapshotFrame.setVisible(true);
    if (e.getSource() == helpItem)
      help.show();
  }

  /** Shows the state of the emulator in every view. */
  public final void refreshViews()
  {
    simulationView.updateDisplay();
    registerView.refreshView();
    memoryView.refreshDisplay();
    codeFrame.notifyRefresh();
    portsFrame.getParallelPortView().refreshValues();
    clockView.updateDisplay();
    interruptView.refreshCheckboxes();
  }

  /** Reset and loading a program wait while the run panel runs the emulator. */
  public final void updateRunControls()
  {
    // No running flag is kept here; a disabled Go button is taken to mean that a run is in
    // progress.
    boolean running = !simulationView.goButton.isEnabled();
    resetButton.setEnabled(!running);
    openItem.setEnabled(!running);
  }

  /** Shows an error in a message box. */
  public final void showError(Exception e)
  {
    MessageDialog message = new MessageDialog(this);
    // An exception without a message, for example a bare NullPointerException, falls back to
    // toString, which gives at least its class name.
    message.addMessage(e.getMessage() == null ? e.toString() : e.getMessage());
    message.centerOnOwner();
  }

  // Event sources, as MainFrameListener compares them

  public static Object terminalOf(SimHC12 f) { return f.terminalFrame.getSerialView(); }
  /**
   * The ports frame and the ports view inside it count as two different sources; the change
   * listener is attached to the view, not to the frame.
   */
  public static Object parallelPortPanelOf(SimHC12 f) { return f.portsFrame; }
  public static Object runPanelOf(SimHC12 f) { return f.simulationView; }
  public static Object registerViewOf(SimHC12 f) { return f.registerView; }
  public static Object monitoredMemoryOf(SimHC12 f) { return f.memoryView; }
  public static Object portsViewOf(SimHC12 f) { return f.portsFrame.getParallelPortView(); }
  public static Object optionBoxOf(SimHC12 f) { return f.optionBox; }
  public static Object openItemOf(SimHC12 f) { return f.openItem; }
  public static Object runButtonOf(SimHC12 f) { return f.simulationView.goButton; }
  public static Object stopButtonOf(SimHC12 f) { return f.simulationView.stopButton; }
  public static Object stepButtonOf(SimHC12 f) { return f.simulationView.stepButton; }
  public static Object resetButtonOf(SimHC12 f) { return f.resetButton; }
  public static Object exitItemOf(SimHC12 f) { return f.exitItem; }
  public static Object terminalItemOf(SimHC12 f) { return f.terminalItem; }
  public static Object portsItemOf(SimHC12 f) { return f.portsItem; }
  public static Object aboutItemOf(SimHC12 f) { return f.aboutItem; }
  public static Object breakpointItemOf(SimHC12 f) { return f.breakpointItem; }
  public static Object memoryItemOf(SimHC12 f) { return f.memoryItem; }
  public static Object registersItemOf(SimHC12 f) { return f.registersItem; }
  public static Object signalItemOf(SimHC12 f) { return f.signalItem; }

  // Main window

  public static void handleWindowClosing(SimHC12 f, WindowEvent e) {
    // Both exit paths call Emulator.restoreOutput before System.exit, the same call that turning
    // the log option off makes.
    Emulator.restoreOutput();
    System.exit(0);
  }

  public static void exitApplication(SimHC12 f, ActionEvent e) {
    Emulator.restoreOutput();
    System.exit(0);
  }

  // Terminal: a typed character arms the SCI receiver; Turbo sets its fast mode

  public static void handleCharacterIn(SimHC12 f, PropertyChangeEvent e) {
    f.emu.getSci().armReceive();
  }

  public static void handleTurboChange(SimHC12 f, PropertyChangeEvent e) {
    // The event's new value must be a Boolean; any other type makes this cast throw
    // ClassCastException.
    f.emu.getSci().setFastMode(((Boolean)e.getNewValue()).booleanValue());
  }

  // Parallel ports: the view shows the ports of the emulator's memory device

  public static void refreshParallelPortView(SimHC12 f) {
    // The model is set before refreshValues, so the first values shown come from the emulator's
    // ports; validate then lays the ports frame out again.
    ParallelPortsView view = f.portsFrame.getParallelPortView();
    view.setModel(f.emu.getPorts());
    view.addChangeListener(f.listener);
    view.refreshValues();
    f.portsFrame.validate();
  }

  // The run panel: edited registers go in before a run, the views follow after it

  public static void valueChangeStarted(SimHC12 f, ValueEvent e) {
    f.registerView.updateRegisters();
  }

  /**
   * The six ValueEvent handlers together redraw everything that refreshViews redraws except the
   * run panel, and they also update the run controls.
   */
  public static void applyValueChange(SimHC12 f, ValueEvent e) {
    f.registerView.refreshView();
  }

  public static void showValueChange(SimHC12 f, ValueEvent e) {
    f.memoryView.refreshDisplay();
  }

  public static void storeValueChange(SimHC12 f, ValueEvent e) {
    f.codeFrame.notifyRefresh();
  }

  public static void propagateValueChange(SimHC12 f, ValueEvent e) {
    f.portsFrame.getParallelPortView().refreshValues();
  }

  public static void completeValueChange(SimHC12 f, ValueEvent e) {
    f.clockView.updateDisplay();
    f.interruptView.refreshCheckboxes();
    // Run last for a value change, this turns Reset and Open back on once Go is enabled again.
    f.updateRunControls();
  }

  // The register view changed the PC

  public static void refreshRunPanel(SimHC12 f) {
    f.simulationView.updateDisplay();
  }

  /**
   * A memory change from the register view makes the code window refresh its listing.
   */
  public static void handleMemoryChange(SimHC12 f, MemoryEvent e) {
    f.codeFrame.notifyRefresh();
  }

  // The memory view wrote memory

  public static void refreshMonitoredView(SimHC12 f) {
    f.simulationView.updateDisplay();
  }

  public static void handleMonitoredChange(SimHC12 f, MemoryEvent e) {
    // Unlike handleMemoryChange, this passes the event itself to the code window.
    f.codeFrame.notifyAccess(e);
  }

  public static void updateMonitoredDisplay(SimHC12 f, MemoryEvent e) {
    f.memoryView.onMemoryChanged(e);
  }

  /**
   * The CPU is told about each write from the memory view; a MemoryException it throws is shown in
   * a message box instead of propagating into the event dispatch.
   */
  public static void refillPrefetch(SimHC12 f, MemoryEvent e) {
    try {
      f.emu.getCpu().onMemoryWrite(e);
    } catch (MemoryException ex) {
      f.showError(ex);
    }
  }

  public static void refreshClockView(SimHC12 f, MemoryEvent e) {
    f.clockView.updateDisplay();
  }

  public static void refreshMonitoredState(SimHC12 f) {
    f.portsFrame.getParallelPortView().refreshValues();
  }

  // The ports view set an input pin

  public static void handleDisplayMemoryChange(SimHC12 f, MemoryEvent e) {
    // The ports view's pin writes are passed to the memory view the same way as in
    // updateMonitoredDisplay.
    f.memoryView.onMemoryChanged(e);
  }

  // File menu

  public static void handleOptionToggle(SimHC12 f, ItemEvent e) {
    // Only a selection redirects output; any other state change restores it.
    if (e.getStateChange() == ItemEvent.SELECTED) {
      try {
        Emulator.redirectOutput(LOG_FILE);
      } catch (IOException ex) {
        // After a failed redirect the box is unticked so it does not stay ticked.
        f.optionBox.setState(false);
        f.showError(ex);
      }
    } else
      Emulator.restoreOutput();
  }

  public static void chooseProgramFile(SimHC12 f, ActionEvent e) {
    // A LOAD FileDialog is modal, so getFile below is read only after the user has closed the
    // dialog.
    FileDialog dialog = new FileDialog(f, "Open S19 Program", FileDialog.LOAD);
    dialog.setFile("*.s19");
    dialog.setVisible(true);
    // Cancelling leaves getFile null, which clears programFile, so a later loadProgramFile does
    // not reload the previous program.
    f.programFile = dialog.getFile() == null ? null : dialog.getDirectory() + dialog.getFile();
  }

  /**
   * Expects chooseProgramFile to have run first; any exception from load, parsing errors included,
   * is shown in a message box rather than thrown.
   */
  public static void loadProgramFile(SimHC12 f, ActionEvent e) {
    if (f.programFile == null)
      return;
    try {
      f.load(f.programFile);
    } catch (Exception ex) {
      f.showError(ex);
    }
  }

  // Go, Stop and Step: the run panel runs, steps and refreshes the views itself

  public static void prepareRun(SimHC12 f, ActionEvent e) {
    // This reads the Go button's state at the moment it is called, so whether Reset and Open get
    // disabled depends on the run panel having disabled Go first.
    f.updateRunControls();
  }

  public static void disableRunControls(SimHC12 f, ActionEvent e) { }
  public static void startRun(SimHC12 f, ActionEvent e) { }
  public static void updateRunState(SimHC12 f, ActionEvent e) { }
  public static void showRunStatus(SimHC12 f, ActionEvent e) { }
  public static void stopRun(SimHC12 f, ActionEvent e) { }
  public static void enableRunControls(SimHC12 f, ActionEvent e) { }
  public static void refreshRegisters(SimHC12 f, ActionEvent e) { }
  public static void refreshMemory(SimHC12 f, ActionEvent e) { }
  public static void refreshCodeView(SimHC12 f, ActionEvent e) { }
  public static void refreshPorts(SimHC12 f, ActionEvent e) { }
  public static void showStopStatus(SimHC12 f, ActionEvent e) { }
  public static void stepOnce(SimHC12 f, ActionEvent e) { }
  public static void refreshAfterStep(SimHC12 f, ActionEvent e) { }

  // Reset: the emulator's power-on reset, PC from the reset vector

  public static void resetSimulator(SimHC12 f, ActionEvent e) {
    // A failed initialize is shown in a message box; refreshAfterReset redraws the views, not this
    // handler.
    try {
      f.emu.initialize();
    } catch (MemoryException ex) {
      f.showError(ex);
    }
  }

  public static void refreshAfterReset(SimHC12 f, ActionEvent e) {
    f.refreshViews();
  }

  // View and Help menus

  public static void showRegisters(SimHC12 f, ActionEvent e) {
    // The registers sit in the main window, so this only redraws them and opens nothing.
    f.registerView.refreshView();
  }

  /**
   * Redraws the memory view; showMemoryView then makes its frame visible, which also brings it
   * back after closing has disposed it.
   */
  public static void openMemoryView(SimHC12 f, ActionEvent e) {
    f.memoryView.refreshDisplay();
  }

  public static void showMemoryView(SimHC12 f, ActionEvent e) {
    f.memoryFrame.setVisible(true);
  }

  public static void openTerminal(SimHC12 f, ActionEvent e) {
    f.terminalFrame.setVisible(true);
  }

  public static void showTerminal(SimHC12 f, ActionEvent e) {
    f.terminalFrame.toFront();
  }

  public static void openPortsView(SimHC12 f, ActionEvent e) {
    f.portsFrame.getParallelPortView().refreshValues();
  }

  public static void showPortsView(SimHC12 f, ActionEvent e) {
    f.portsFrame.setVisible(true);
  }

  public static void arrangePortsView(SimHC12 f, ActionEvent e) {
    f.portsFrame.validate();
  }

  public static void editBreakpoints(SimHC12 f, ActionEvent e) {
    // The breakpoints dialog belongs to the run panel, not to this frame.
    f.simulationView.breakpointsDialog.setVisible(true);
  }

  public static void applyBreakpoints(SimHC12 f, ActionEvent e) {
    f.simulationView.breakpointsDialog.toFront();
  }

  public static void openSignalGenerator(SimHC12 f, ActionEvent e) {
    // The signal generator window is owned by the emulator.
    f.emu.getSignalGenerator().setVisible(true);
  }

  public static void showSignalGenerator(SimHC12 f, ActionEvent e) {
    f.emu.getSignalGenerator().toFront();
  }

  public static void showAbout(SimHC12 f, ActionEvent e) {
    MessageDialog about = new MessageDialog(f);
    about.addMessage("68HC12 Simulator");
    about.addMessage("A simulator of the Motorola 68HC12 (CPU12) microcontroller");
    about.centerOnOwner();
  }
}
