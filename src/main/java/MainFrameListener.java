/*
 * Routes memory, value, action, item, window and property events from the main emulator frame to
 * static handlers on SimHC12, each taking the frame and usually the event. Every handler method
 * runs a chain of independent ifs that compare the event source by identity with a component read
 * from the frame. One source can therefore trigger several handlers, which run in the order the
 * ifs are written. The order of these blocks is what defines the sequence of steps for a control,
 * and that sequence can be interleaved with steps for other controls. Window callbacks other than
 * closing do nothing.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Event dispatcher for the main emulator frame.
 */
public class MainFrameListener implements MemoryListener, ValueListener, ActionListener, ItemListener, WindowListener, PropertyChangeListener
{
  /**
   * The frame that supplies every compared component and receives every handler call; the
   * constructor sets it.
   */
  public SimHC12 aFrame;

  public MainFrameListener(SimHC12 aFrame)
  {
    this.aFrame = aFrame;
  }

  public final void windowOpened(WindowEvent e)
  {
  }

  public final void windowIconified(WindowEvent e)
  {
  }

  public final void windowDeiconified(WindowEvent e)
  {
  }

  public final void windowDeactivated(WindowEvent e)
  {
  }

  public final void windowClosing(WindowEvent e)
  {
    // Only closing events whose source is the frame itself reach the handler.
    if (e.getSource() == aFrame)
    {
      SimHC12.handleWindowClosing(aFrame, e);
    }
  }

  public final void windowClosed(WindowEvent e)
  {
  }

  public final void windowActivated(WindowEvent e)
  {
  }

  public final void propertyChange(PropertyChangeEvent e)
  {
    // Two property names from the terminal go to separate handlers, and the parallel-port panel
    // has one of its own; any other property or source is ignored.
    if (e.getSource() == SimHC12.terminalOf(aFrame) && e.getPropertyName().equals("characterIn"))
    {
      SimHC12.handleCharacterIn(aFrame, e);
    }
    if (e.getSource() == SimHC12.terminalOf(aFrame) && e.getPropertyName().equals("turbo"))
    {
      SimHC12.handleTurboChange(aFrame, e);
    }
    if (e.getSource() == SimHC12.parallelPortPanelOf(aFrame) && e.getPropertyName().equals("parallelPortView"))
    {
      SimHC12.refreshParallelPortView(aFrame);
    }
  }

  public final void onChangeStarted(ValueEvent e)
  {
    // Only events from the run panel get this notice that a value change has started.
    if (e.getSource() == SimHC12.runPanelOf(aFrame))
    {
      SimHC12.valueChangeStarted(aFrame, e);
    }
  }

  public final void onChangeEnded(ValueEvent e)
  {
    // A run-panel change ends in five steps, always in this order: apply, show, store, propagate,
    // complete.
    if (e.getSource() == SimHC12.runPanelOf(aFrame))
    {
      SimHC12.applyValueChange(aFrame, e);
    }
    if (e.getSource() == SimHC12.runPanelOf(aFrame))
    {
      SimHC12.showValueChange(aFrame, e);
    }
    if (e.getSource() == SimHC12.runPanelOf(aFrame))
    {
      SimHC12.storeValueChange(aFrame, e);
    }
    if (e.getSource() == SimHC12.runPanelOf(aFrame))
    {
      SimHC12.propagateValueChange(aFrame, e);
    }
    if (e.getSource() == SimHC12.runPanelOf(aFrame))
    {
      SimHC12.completeValueChange(aFrame, e);
    }
  }

  public final void onMemoryEvent(MemoryEvent e)
  {
    // Register-view events run refreshRunPanel and then handleMemoryChange. Monitored-memory
    // events run six steps in written order, from refreshMonitoredView to refreshMonitoredState.
    // Each check reads its component again through the accessor.
    if (e.getSource() == SimHC12.registerViewOf(aFrame))
    {
      SimHC12.refreshRunPanel(aFrame);
    }
    if (e.getSource() == SimHC12.monitoredMemoryOf(aFrame))
    {
      SimHC12.refreshMonitoredView(aFrame);
    }
    if (e.getSource() == SimHC12.registerViewOf(aFrame))
    {
      SimHC12.handleMemoryChange(aFrame, e);
    }
    if (e.getSource() == SimHC12.monitoredMemoryOf(aFrame))
    {
      SimHC12.handleMonitoredChange(aFrame, e);
    }
    if (e.getSource() == SimHC12.monitoredMemoryOf(aFrame))
    {
      SimHC12.updateMonitoredDisplay(aFrame, e);
    }
    if (e.getSource() == SimHC12.monitoredMemoryOf(aFrame))
    {
      SimHC12.refillPrefetch(aFrame, e);
    }
    if (e.getSource() == SimHC12.monitoredMemoryOf(aFrame))
    {
      SimHC12.refreshClockView(aFrame, e);
    }
    if (e.getSource() == SimHC12.monitoredMemoryOf(aFrame))
    {
      SimHC12.refreshMonitoredState(aFrame);
    }
    if (e.getSource() == SimHC12.portsViewOf(aFrame))
    {
      SimHC12.handleDisplayMemoryChange(aFrame, e);
    }
  }

  public final void itemStateChanged(ItemEvent e)
  {
    // Only the option box is handled; other item sources are ignored.
    if (e.getSource() == SimHC12.optionBoxOf(aFrame))
    {
      SimHC12.handleOptionToggle(aFrame, e);
    }
  }

  public final void actionPerformed(ActionEvent e)
  {
    // The open item first runs chooseProgramFile here and later runs loadProgramFile, so the
    // choice step always comes before the load step.
    if (e.getSource() == SimHC12.openItemOf(aFrame))
    {
      SimHC12.chooseProgramFile(aFrame, e);
    }
    // The run button runs five steps: prepareRun, disableRunControls and startRun here, then
    // updateRunState and showRunStatus further down, after the step and reset blocks.
    if (e.getSource() == SimHC12.runButtonOf(aFrame))
    {
      SimHC12.prepareRun(aFrame, e);
    }
    if (e.getSource() == SimHC12.runButtonOf(aFrame))
    {
      SimHC12.disableRunControls(aFrame, e);
    }
    if (e.getSource() == SimHC12.runButtonOf(aFrame))
    {
      SimHC12.startRun(aFrame, e);
    }
    // The stop button runs seven steps: stopRun, enableRunControls and three refreshes here, then
    // refreshPorts and showStopStatus later on.
    if (e.getSource() == SimHC12.stopButtonOf(aFrame))
    {
      SimHC12.stopRun(aFrame, e);
    }
    if (e.getSource() == SimHC12.stopButtonOf(aFrame))
    {
      SimHC12.enableRunControls(aFrame, e);
    }
    if (e.getSource() == SimHC12.stopButtonOf(aFrame))
    {
      SimHC12.refreshRegisters(aFrame, e);
    }
    if (e.getSource() == SimHC12.stopButtonOf(aFrame))
    {
      SimHC12.refreshMemory(aFrame, e);
    }
    if (e.getSource() == SimHC12.stopButtonOf(aFrame))
    {
      SimHC12.refreshCodeView(aFrame, e);
    }
    if (e.getSource() == SimHC12.runButtonOf(aFrame))
    {
      SimHC12.updateRunState(aFrame, e);
    }
    // The step button runs stepOnce and then refreshAfterStep.
    if (e.getSource() == SimHC12.stepButtonOf(aFrame))
    {
      SimHC12.stepOnce(aFrame, e);
    }
    if (e.getSource() == SimHC12.stepButtonOf(aFrame))
    {
      SimHC12.refreshAfterStep(aFrame, e);
    }
    if (e.getSource() == SimHC12.stopButtonOf(aFrame))
    {
      SimHC12.refreshPorts(aFrame, e);
    }
    if (e.getSource() == SimHC12.stopButtonOf(aFrame))
    {
      SimHC12.showStopStatus(aFrame, e);
    }
    // The reset button runs resetSimulator and then refreshAfterReset.
    if (e.getSource() == SimHC12.resetButtonOf(aFrame))
    {
      SimHC12.resetSimulator(aFrame, e);
    }
    if (e.getSource() == SimHC12.resetButtonOf(aFrame))
    {
      SimHC12.refreshAfterReset(aFrame, e);
    }
    if (e.getSource() == SimHC12.exitItemOf(aFrame))
    {
      SimHC12.exitApplication(aFrame, e);
    }
    if (e.getSource() == SimHC12.runButtonOf(aFrame))
    {
      SimHC12.showRunStatus(aFrame, e);
    }
    // The terminal item runs openTerminal before showTerminal.
    if (e.getSource() == SimHC12.terminalItemOf(aFrame))
    {
      SimHC12.openTerminal(aFrame, e);
    }
    if (e.getSource() == SimHC12.terminalItemOf(aFrame))
    {
      SimHC12.showTerminal(aFrame, e);
    }
    if (e.getSource() == SimHC12.openItemOf(aFrame))
    {
      SimHC12.loadProgramFile(aFrame, e);
    }
    if (e.getSource() == SimHC12.portsItemOf(aFrame))
    {
      SimHC12.openPortsView(aFrame, e);
    }
    if (e.getSource() == SimHC12.aboutItemOf(aFrame))
    {
      SimHC12.showAbout(aFrame, e);
    }
    // The breakpoint item runs editBreakpoints before applyBreakpoints.
    if (e.getSource() == SimHC12.breakpointItemOf(aFrame))
    {
      SimHC12.editBreakpoints(aFrame, e);
    }
    if (e.getSource() == SimHC12.breakpointItemOf(aFrame))
    {
      SimHC12.applyBreakpoints(aFrame, e);
    }
    if (e.getSource() == SimHC12.memoryItemOf(aFrame))
    {
      SimHC12.openMemoryView(aFrame, e);
    }
    if (e.getSource() == SimHC12.memoryItemOf(aFrame))
    {
      SimHC12.showMemoryView(aFrame, e);
    }
    if (e.getSource() == SimHC12.registersItemOf(aFrame))
    {
      SimHC12.showRegisters(aFrame, e);
    }
    // The ports item has three steps: openPortsView earlier, then showPortsView and
    // arrangePortsView here.
    if (e.getSource() == SimHC12.portsItemOf(aFrame))
    {
      SimHC12.showPortsView(aFrame, e);
    }
    if (e.getSource() == SimHC12.portsItemOf(aFrame))
    {
      SimHC12.arrangePortsView(aFrame, e);
    }
    if (e.getSource() == SimHC12.signalItemOf(aFrame))
    {
      // The signal item runs openSignalGenerator before showSignalGenerator.
      SimHC12.openSignalGenerator(aFrame, e);
    }
    if (e.getSource() == SimHC12.signalItemOf(aFrame))
    {
      SimHC12.showSignalGenerator(aFrame, e);
    }
  }

}
