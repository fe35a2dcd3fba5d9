/*
 * Routes Swing events from the signal generator panel to static dispatch methods on the owning
 * frame. Each handler checks the event source by identity against a component read through an
 * accessor and passes the event on. Only window closing, pulse-width value changes and three item
 * toggles are forwarded, and every other window callback is empty.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Event dispatcher for the signal generator panel.
 */
public class ConfigListener implements ItemListener, WindowListener, PropertyChangeListener
{
  /**
   * The frame whose components are matched and whose dispatch methods get each forwarded event;
   * the constructor sets it, and every handler reads it.
   */
  public SignalGeneratorFrame owner;

  public ConfigListener(SignalGeneratorFrame anOwner)
  {
    owner = anOwner;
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
    // Events from other windows that share this listener are ignored.
    if (e.getSource() == owner)
    {
      SignalGeneratorFrame.dispatchWindowClosing(owner, e);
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
    // Only changes to the "value" property of the pulse-width setting are forwarded; other
    // properties of that component are dropped.
    if (e.getSource() == SignalGeneratorFrame.accessPulseWidthSetting(owner) && e.getPropertyName().equals("value"))
    {
      SignalGeneratorFrame.dispatchWidthChanged(owner, e);
    }
  }

  public final void itemStateChanged(ItemEvent e)
  {
    // The three checks are separate ifs, not else-ifs, so a source matching more than one accessor
    // would be dispatched to each in this order.
    if (e.getSource() == SignalGeneratorFrame.accessSquareWaveBox(owner))
    {
      SignalGeneratorFrame.dispatchSquareSelected(owner, e);
    }
    if (e.getSource() == SignalGeneratorFrame.accessPulseBox(owner))
    {
      SignalGeneratorFrame.dispatchPulseSelected(owner, e);
    }
    if (e.getSource() == SignalGeneratorFrame.accessOutputEnableBox(owner))
    {
      SignalGeneratorFrame.dispatchEnableItem(owner, e);
    }
  }

}
