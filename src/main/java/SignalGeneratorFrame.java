/*
 * Builds a window for configuring a simulated input signal on one of eight pins, and drives that
 * pin from generateSignal. The signal is either a square wave set by frequency and duty cycle, or
 * a pulse train set by width, rate and polarity. Lazy getters create the widgets, and
 * initComponents assembles them into a control row and a two-card panel holding the two sets of
 * wave settings. One ConfigListener receives window, item and change events, and static dispatch
 * and access methods expose the private handlers and getters. generateSignal and resetTiming share
 * lastTick, nextEdgeTime and highPhase to schedule edges in timer cycles.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;

public class SignalGeneratorFrame extends Frame {
  public long lastTick = 0;   // used for generating transitions on square wave
  /**
   * Absolute timer cycle count at which the next level change is due; generateSignal advances it
   * by one interval per edge.
   */
  public long nextEdgeTime = 0;  //of input signal
  /**
   * True when the next edge starts the high interval of a square wave or the pulse itself; it
   * flips after every edge.
   */
  public boolean highPhase = true;  // of input signal 
  public Checkbox squareWaveBox = null;
  public Checkbox pulseBox = null;
  public CheckboxGroup waveGroup = null;
  public Choice portChoice = null;
  public Panel contentsPane = null;

  /**
   * Field initializers run before the constructor body, so this already exists when initComponents
   * calls addListeners. The same instance is registered for window, item and property-change
   * events.
   */
  public ConfigListener handler = new ConfigListener(this);
  public Label portLabel = null;
  public Panel controlPanel = null;
  /**
   * Each entry's position is the bit number that generateSignal sets or clears in the timer's
   * input level, so reordering the list moves the signal to another bit.
   */
  public final static String[] choiceItems = {
	"PT0", "PT1", "PT2", "PT3", "PT4", "PT5", "PT6", "PT7"
  };
  public Label frequencyLabel = null;
  public Label pulseWidthLabel = null;
  public Label dutyCycleLabel = null;
  public Label pulseRateLabel = null;
  public Panel cardPanel = null;
  public Panel frequencyDutyPanel = null;
  public Panel pulsePanel = null;
  public CheckboxGroup polarityGroup = null;
  public Checkbox outputEnableBox = null;
  public FloatNumberInput dutyCycleSetting = null;
  public FloatNumberInput frequencySetting = null;
  public FloatNumberInput pulseRateSetting = null;
  public FloatNumberInput pulseWidthSetting = null;
  public Checkbox negativePulseBox = null;
  public Checkbox positivePulseBox = null;
  public Label frequencyRangeLabel = null;
  public Label dutyRangeLabel = null;
  public Label pulseWidthRangeLabel = null;
  public Label rateLimitLabel = null;

  // static entry points used by the listener to reach the private handlers and getters
  public static void dispatchEnableItem(SignalGeneratorFrame frame, ItemEvent e) {
    frame.onEnableItem(e);
  }

  public static void dispatchSquareSelected(SignalGeneratorFrame frame, ItemEvent e) {
    frame.onSquareSelected(e);
  }

  public static void dispatchWidthChanged(SignalGeneratorFrame frame, PropertyChangeEvent e) {
    frame.onWidthChanged(e);
  }

  public static Checkbox accessPulseBox(SignalGeneratorFrame frame) {
    return frame.getPulseBox();
  }

  public static Checkbox accessSquareWaveBox(SignalGeneratorFrame frame) {
    return frame.getSquareWaveBox();
  }

  public static void dispatchWindowClosing(SignalGeneratorFrame frame, WindowEvent e) {
    frame.onWindowClosing(e);
  }

  public static Checkbox accessOutputEnableBox(SignalGeneratorFrame frame) {
    return frame.getOutputEnableBox();
  }

  public static void dispatchPulseSelected(SignalGeneratorFrame frame, ItemEvent e) {
    frame.onPulseSelected(e);
  }

  public static FloatNumberInput accessPulseWidthSetting(SignalGeneratorFrame frame) {
    return frame.getPulseWidthSetting();
  }

  /**
   * Appends all eight names on each call, so a second call would list each twice. pack() then
   * resizes the window to its components' preferred sizes, replacing the size set in
   * initComponents.
   */
  public void populateChoice() {
    for (int i = 0; i < choiceItems.length; i++)
      getPortChoice().add(choiceItems[i]);
    pack();
  }

  /**
   * Order matters: getContentsPane builds every widget before addListeners wires them, and the
   * port list is filled last. Any Throwable is swallowed here, leaving a partly built window
   * rather than a failed constructor.
   */
  private void initComponents() {
    try {
      setName("SignalGenerator");
      setLayout(new BorderLayout());
      setBackground(java.awt.SystemColor.control);
      setSize(426,240);
      setTitle("Signal Generator");
      add(getContentsPane(), "Center");
      addListeners();
      populateChoiceAndPack();
    } catch (Throwable ivjExc) { }
  }


  /**
   * Each box must join its CheckboxGroup before that group's selection is set, because
   * setSelectedCheckbox does nothing for a box outside the group. The window starts with Square
   * Wave and Positive Pulse selected.
   */
  private void addListeners() {
    addWindowListener( handler );
    getSquareWaveBox().addItemListener( handler );
    getPulseBox().addItemListener( handler );
    getPulseWidthSetting().addChangeListener( handler );
    getOutputEnableBox().addItemListener( handler );
    addSquareToWaveGroup();
	addPulseToWaveGroup();
    selectSquareWave();
	addPositiveToPolarityGroup();
	addNegativeToPolarityGroup();
    initPolaritySelection();
  }

  /**
   * Range is 1e-7 to 1.0 seconds, starting at 1e-4, matching the range label. As in the other lazy
   * getters, a Throwable during setup is swallowed and the field keeps whatever was assigned, so a
   * later call may return null or a partly configured input.
   */
  private FloatNumberInput getPulseWidthSetting() {
    if ( pulseWidthSetting == null ) {
      try {
        pulseWidthSetting = new FloatNumberInput();
        pulseWidthSetting.setName("PulseWidth");
        pulseWidthSetting.setBackground(java.awt.SystemColor.window);
        pulseWidthSetting.setInitialValue("1e-4");
        pulseWidthSetting.setMaxValue(1.0);
        pulseWidthSetting.setBackgroundColor(java.awt.SystemColor.window);
        pulseWidthSetting.setMinValue(1.00000E-07);
      } catch (Throwable ivjExc) { }
    }
    return pulseWidthSetting;
  }

  private FloatNumberInput getPulseRateSetting() {
    if ( pulseRateSetting == null ) {
      try {
        pulseRateSetting = new FloatNumberInput();
        pulseRateSetting.setName("PulseRate");
        pulseRateSetting.setBackground(java.awt.SystemColor.window);
        pulseRateSetting.setInitialValue("1000");
        // 9900 equals 0.99 divided by the initial pulse width of 1e-4, the same cap that
        // limitPulseRate computes.
        pulseRateSetting.setMaxValue(9900.0);
        pulseRateSetting.setBackgroundColor(java.awt.SystemColor.window);
        pulseRateSetting.setMinValue(0.01);
      } catch (Throwable ivjExc) { }
    }
    return pulseRateSetting;
  }

  /**
   * The field is assigned before any child is added, so each inner buildPulsePanel() call returns
   * that panel instead of recursing. The grid rows are width, width range, rate, rate note, then
   * the two polarity boxes side by side.
   */
  private Panel buildPulsePanel() {
    if ( pulsePanel == null ) {
      try {
        pulsePanel = new Panel();
        pulsePanel.setName("Panel4");
        pulsePanel.setLayout(new GridBagLayout());
        GridBagConstraints constraintspulseWidthLabel = new GridBagConstraints();
        constraintspulseWidthLabel.gridx = 0; constraintspulseWidthLabel.gridy = 0;
        constraintspulseWidthLabel.insets = new Insets(4, 4, 4, 4);
        buildPulsePanel().add(getPulseWidthLabel(), constraintspulseWidthLabel);
        GridBagConstraints constraintspulseRate = new GridBagConstraints();
        constraintspulseRate.gridx = 0; constraintspulseRate.gridy = 2;
        constraintspulseRate.insets = new Insets(4, 4, 4, 4);
        buildPulsePanel().add(getPulseRateLabel(), constraintspulseRate);
        GridBagConstraints constraintsnegativePulseBox = new GridBagConstraints();
        constraintsnegativePulseBox.gridx = 1; constraintsnegativePulseBox.gridy = 4;
        constraintsnegativePulseBox.weightx = 1.0;
        constraintsnegativePulseBox.insets = new Insets(4, 4, 4, 4);
        buildPulsePanel().add(getNegativePulseBox(), constraintsnegativePulseBox);
        GridBagConstraints constraintspositivePulseBox = new GridBagConstraints();
        constraintspositivePulseBox.gridx = 0; constraintspositivePulseBox.gridy = 4;
        constraintspositivePulseBox.weightx = 1.0;
        constraintspositivePulseBox.insets = new Insets(4, 4, 4, 4);
        buildPulsePanel().add(getPositivePulseBox(), constraintspositivePulseBox);
        GridBagConstraints constraintspulseWidthSetting = new GridBagConstraints();
        constraintspulseWidthSetting.gridx = 1; constraintspulseWidthSetting.gridy = 0;
        constraintspulseWidthSetting.fill = GridBagConstraints.HORIZONTAL;
        constraintspulseWidthSetting.weightx = 1.0;
        constraintspulseWidthSetting.insets = new Insets(4, 4, 4, 4);
        buildPulsePanel().add(getPulseWidthSetting(), constraintspulseWidthSetting);
        GridBagConstraints constraintspulseRateSetting = new GridBagConstraints();
        constraintspulseRateSetting.gridx = 1; constraintspulseRateSetting.gridy = 2;
        constraintspulseRateSetting.fill = GridBagConstraints.HORIZONTAL;
        constraintspulseRateSetting.anchor = GridBagConstraints.EAST;
        constraintspulseRateSetting.weightx = 1.0;
        constraintspulseRateSetting.insets = new Insets(4, 4, 4, 4);
        buildPulsePanel().add(getPulseRateSetting(), constraintspulseRateSetting);
        GridBagConstraints constraintspulseWidthRangeLabel = new GridBagConstraints();
        constraintspulseWidthRangeLabel.gridx = 0; constraintspulseWidthRangeLabel.gridy = 1;
        constraintspulseWidthRangeLabel.gridwidth = 2;
        constraintspulseWidthRangeLabel.anchor = GridBagConstraints.WEST;
        constraintspulseWidthRangeLabel.insets = new Insets(4, 4, 4, 4);
        buildPulsePanel().add(getPulseWidthRangeLabel(), constraintspulseWidthRangeLabel);
        GridBagConstraints constraintsrateLimitLabel = new GridBagConstraints();
        constraintsrateLimitLabel.gridx = 0; constraintsrateLimitLabel.gridy = 3;
        constraintsrateLimitLabel.insets = new Insets(4, 4, 4, 4);
        buildPulsePanel().add(getRateLimitLabel(), constraintsrateLimitLabel);
      } catch (Throwable ivjExc) { }
    }
    return pulsePanel;
  }

  /**
   * Uses the same self-returning pattern as buildPulsePanel. The rows are frequency, its range
   * note, duty cycle, then its range note.
   */
  private Panel buildFrequencyPanel() {
    if ( frequencyDutyPanel == null ) {
      try {
        frequencyDutyPanel = new Panel();
        frequencyDutyPanel.setName("Panel3");
        frequencyDutyPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraintsfrequencyLabel = new GridBagConstraints();
        constraintsfrequencyLabel.gridx = 0; constraintsfrequencyLabel.gridy = 0;
        constraintsfrequencyLabel.weightx = 1.0;
        constraintsfrequencyLabel.insets = new Insets(4, 4, 4, 4);
        buildFrequencyPanel().add(getFrequencyLabel(), constraintsfrequencyLabel);
        GridBagConstraints constraintsdutyCycleLabel = new GridBagConstraints();
        constraintsdutyCycleLabel.gridx = 0; constraintsdutyCycleLabel.gridy = 2;
        constraintsdutyCycleLabel.insets = new Insets(4, 4, 4, 4);
        buildFrequencyPanel().add(getDutyCycleLabel(), constraintsdutyCycleLabel);
        GridBagConstraints constraintsdutyCycleSetting = new GridBagConstraints();
        constraintsdutyCycleSetting.gridx = 1; constraintsdutyCycleSetting.gridy = 2;
        constraintsdutyCycleSetting.fill = GridBagConstraints.HORIZONTAL;
        constraintsdutyCycleSetting.weightx = 1.0;
        constraintsdutyCycleSetting.insets = new Insets(4, 4, 4, 4);
        buildFrequencyPanel().add(getDutyCycleSetting(), constraintsdutyCycleSetting);
        GridBagConstraints constraintsfrequencySetting = new GridBagConstraints();
        constraintsfrequencySetting.gridx = 1; constraintsfrequencySetting.gridy = 0;
        constraintsfrequencySetting.fill = GridBagConstraints.HORIZONTAL;
        constraintsfrequencySetting.weightx = 1.0;
        constraintsfrequencySetting.insets = new Insets(4, 4, 4, 4);
        buildFrequencyPanel().add(getFrequencySetting(), constraintsfrequencySetting);
        GridBagConstraints constraintsfrequencyRangeLabel = new GridBagConstraints();
        constraintsfrequencyRangeLabel.gridx = 0; constraintsfrequencyRangeLabel.gridy = 1;
        constraintsfrequencyRangeLabel.gridwidth = 2;
        constraintsfrequencyRangeLabel.anchor = GridBagConstraints.WEST;
        constraintsfrequencyRangeLabel.insets = new Insets(4, 4, 4, 4);
        buildFrequencyPanel().add(getFrequencyRangeLabel(), constraintsfrequencyRangeLabel);
        GridBagConstraints constraintsdutyRangeLabel = new GridBagConstraints();
        constraintsdutyRangeLabel.gridx = 0; constraintsdutyRangeLabel.gridy = 3;
        constraintsdutyRangeLabel.gridwidth = 2;
        constraintsdutyRangeLabel.anchor = GridBagConstraints.WEST;
        constraintsdutyRangeLabel.insets = new Insets(4, 4, 4, 4);
        buildFrequencyPanel().add(getDutyRangeLabel(), constraintsdutyRangeLabel);
      } catch (Throwable ivjExc) { }
    }
    return frequencyDutyPanel;
  }

  /**
   * The frequency panel is added first and the pulse panel second, which lets showSquareCard use
   * CardLayout.first and showPulseCard use last. Each card is keyed by its panel name.
   */
  private Panel buildCardPanel() {
    if ( cardPanel == null ) {
      try {
        cardPanel = new Panel();
        cardPanel.setName("Panel2");
        cardPanel.setLayout(new CardLayout());
        buildCardPanel().add(buildFrequencyPanel(), buildFrequencyPanel().getName());
        buildCardPanel().add(buildPulsePanel(), buildPulsePanel().getName());
      } catch (Throwable ivjExc) { }
    }
    return cardPanel;
  }

  /**
   * FlowLayout places the five widgets in the order added; the name passed with each one does not
   * affect placement.
   */
  private Panel buildControlPanel() {
    if ( controlPanel == null ) {
      try {
        controlPanel = new Panel();
        controlPanel.setName("Panel1");
        controlPanel.setLayout(new FlowLayout());
        buildControlPanel().add( getSquareWaveBox(), getSquareWaveBox().getName() );
        buildControlPanel().add( getPulseBox(), getPulseBox().getName() );
        buildControlPanel().add( getPortLabel(), getPortLabel().getName() );
        buildControlPanel().add( getPortChoice(), getPortChoice().getName() );
        buildControlPanel().add( getOutputEnableBox(), getOutputEnableBox().getName() );
      } catch (Throwable ivjExc) { }
    }
    return controlPanel;
  }

  private Label getRateLimitLabel() {
    if ( rateLimitLabel == null ) {
      try {
        rateLimitLabel = new Label();
        rateLimitLabel.setName("Label9");
        rateLimitLabel.setText("Rate is limited by pulse width");
      } catch (Throwable ivjExc) { }
    }
    return rateLimitLabel;
  }

  private Label getPulseWidthRangeLabel() {
    if ( pulseWidthRangeLabel == null ) {
      try {
        pulseWidthRangeLabel = new Label();
        pulseWidthRangeLabel.setName("Label8");
        pulseWidthRangeLabel.setText("Pulse width range is 100nsec to 1sec");
      } catch (Throwable ivjExc) { }
    }
    return pulseWidthRangeLabel;
  }

  private Label getDutyRangeLabel() {
    if ( dutyRangeLabel == null ) {
      try {
        dutyRangeLabel = new Label();
        dutyRangeLabel.setName("Label7");
        dutyRangeLabel.setText("Duty cycle range is 1% to 99%");
      } catch (Throwable ivjExc) { }
    }
    return dutyRangeLabel;
  }

  private Label getFrequencyRangeLabel() {
    if ( frequencyRangeLabel == null ) {
      try {
        frequencyRangeLabel = new Label();
        frequencyRangeLabel.setName("Label6");
        frequencyRangeLabel.setText("Frequency range is 1Hz to 5MHz");
      } catch (Throwable ivjExc) { }
    }
    return frequencyRangeLabel;
  }

  private Label getPulseRateLabel() {
    if ( pulseRateLabel == null ) {
      try {
        pulseRateLabel = new Label();
        pulseRateLabel.setName("Label5");
        pulseRateLabel.setText("Pulse Rate (Hz)");
      } catch (Throwable ivjExc) { }
    }
    return pulseRateLabel;
  }

  private Label getDutyCycleLabel() {
    if ( dutyCycleLabel == null ) {
      try {
        dutyCycleLabel = new Label();
        dutyCycleLabel.setName("Label4");
        dutyCycleLabel.setText("Duty Cycle %");
      } catch (Throwable ivjExc) { }
    }
    return dutyCycleLabel;
  }

  private Label getPulseWidthLabel() {
    if ( pulseWidthLabel == null ) {
      try {
        pulseWidthLabel = new Label();
        pulseWidthLabel.setName("Label3");
        pulseWidthLabel.setText("Pulse Width (sec)");
      } catch (Throwable ivjExc) { }
    }
    return pulseWidthLabel;
  }

  private Label getFrequencyLabel() {
    if ( frequencyLabel == null ) {
      try {
        frequencyLabel = new Label();
        frequencyLabel.setName("Label2");
        frequencyLabel.setText("Frequency (Hz)");
      } catch (Throwable ivjExc) { }
    }
    return frequencyLabel;
  }

  private Label getPortLabel() {
    if ( portLabel == null ) {
      try {
        portLabel = new Label();
        portLabel.setName("Label1");
        portLabel.setText("Port");
      } catch (Throwable ivjExc) { }
    }
    return portLabel;
  }

  private FloatNumberInput getFrequencySetting() {
    if ( frequencySetting == null ) {
      try {
        frequencySetting = new FloatNumberInput();
        frequencySetting.setName("FrequencySetting");
        frequencySetting.setBackground(java.awt.SystemColor.window );
        frequencySetting.setInitialValue("1");
        frequencySetting.setMaxValue(5000000.0);
        frequencySetting.setBackgroundColor(java.awt.SystemColor.window);
        frequencySetting.setMinValue(1.0);
      } catch (Throwable ivjExc) { }
    }
    return frequencySetting;
  }

  private FloatNumberInput getDutyCycleSetting() {
    if ( dutyCycleSetting == null ) {
      try {
        dutyCycleSetting = new FloatNumberInput();
        dutyCycleSetting.setName("DutyCycleSetting");
        dutyCycleSetting.setMaxValue(99.0);
        dutyCycleSetting.setMinValue(1.0);
        dutyCycleSetting.setInitialValue("50");
        dutyCycleSetting.setBackgroundColor(java.awt.SystemColor.window);
      } catch (Throwable ivjExc) { }
    }
    return dutyCycleSetting;
  }

  /**
   * The control row goes along the bottom and the card panel fills the rest.
   */
  private Panel getContentsPane() {
    if ( contentsPane == null ) {
      try {
        contentsPane = new Panel();
        contentsPane.setName("ContentsPane");
        contentsPane.setLayout(new BorderLayout());
        getContentsPane().add(buildControlPanel(), "South");
        getContentsPane().add(buildCardPanel(), "Center");
      } catch (Throwable ivjExc) { }
    }
    return contentsPane;
  }

  private Choice getPortChoice() {
    if ( portChoice == null ) {
      try {
        portChoice = new Choice();
        portChoice.setName("Choice1");
        portChoice.setBackground(java.awt.SystemColor.window);
      } catch (Throwable ivjExc) { }
    }
    return portChoice;
  }

  private Checkbox getPositivePulseBox() {
    if ( positivePulseBox == null ) {
      try {
        positivePulseBox = new Checkbox();
        positivePulseBox.setName("CheckboxPositive");
        positivePulseBox.setLabel("Positive Pulse");
      } catch (Throwable ivjExc) { }
    }
    return positivePulseBox;
  }

  private Checkbox getOutputEnableBox() {
    if ( outputEnableBox == null ) {
      try {
        outputEnableBox = new Checkbox();
        outputEnableBox.setName("CheckboxOutputEnable");
        outputEnableBox.setLabel("Enable");
      } catch (Throwable ivjExc) { }
    }
    return outputEnableBox;
  }

  private Checkbox getNegativePulseBox() {
    if ( negativePulseBox == null ) {
      try {
        negativePulseBox = new Checkbox();
        negativePulseBox.setName("CheckboxNegative");
        negativePulseBox.setLabel("Negative Pulse");
      } catch (Throwable ivjExc) { }
    }
    return negativePulseBox;
  }

  private CheckboxGroup getPolarityGroup() {
    if ( polarityGroup == null ) {
      try {
        polarityGroup = new CheckboxGroup();
      } catch (Throwable ivjExc) { }
    }
    return polarityGroup;
  }

  private CheckboxGroup getWaveGroup() {
    if ( waveGroup == null ) {
      try {
        waveGroup = new CheckboxGroup();
      } catch (Throwable ivjExc) { }
    }
    return waveGroup;
  }

  private Checkbox getPulseBox() {
    if ( pulseBox == null ) {
      try {
        pulseBox = new Checkbox();
        pulseBox.setName("Checkbox2");
        pulseBox.setLabel("Pulse");
      } catch (Throwable ivjExc) { }
    }
    return pulseBox;
  }

  private Checkbox getSquareWaveBox() {
    if ( squareWaveBox == null ) {
      try {
        squareWaveBox = new Checkbox();
        squareWaveBox.setName("Checkbox1");
        squareWaveBox.setLabel("Square Wave");
      } catch (Throwable ivjExc) { }
    }
    return squareWaveBox;
  }

  public SignalGeneratorFrame() {
    initComponents();
  }

  /**
   * Caps the rate at 0.99 divided by the width, so the wait between pulses in generateSignal
   * (1/rate minus width) stays positive. With width 1e-4 the cap is 9900 Hz: the period is
   * 1.0101e-4 s and the wait about 1.01e-6 s, which is 8 ticks after truncation. A width of 0
   * gives an infinite cap through double division rather than an exception.
   */
  public void limitPulseRate(double pulseLen) {
    getPulseRateSetting().setMaxValue(0.99/pulseLen);
    getPulseRateSetting().setText(getPulseRateSetting().getText());
  }

  private void initPolaritySelection() {
	try {
	  getPolarityGroup().setSelectedCheckbox( getPositivePulseBox() );
	} catch (Throwable ivjExc) { }
  }

  private void addNegativeToPolarityGroup() {
	try {
	  getNegativePulseBox().setCheckboxGroup( getPolarityGroup() );
	} catch (Throwable ivjExc) { }
  }

  private void addPositiveToPolarityGroup() {
	try {
	  getPositivePulseBox().setCheckboxGroup( getPolarityGroup() );
	} catch (Throwable ivjExc) { }
  }

  private void selectSquareWave() {
	try {
	  getWaveGroup().setSelectedCheckbox( getSquareWaveBox() );
	} catch (Throwable ivjExc) { }
  }

  private void addPulseToWaveGroup() {
	try {
	  getPulseBox().setCheckboxGroup( getWaveGroup() );
	} catch (Throwable ivjExc) { }
  }

  private void addSquareToWaveGroup() {
	try {
	  getSquareWaveBox().setCheckboxGroup( getWaveGroup() );
	} catch (Throwable ivjExc) { }
  }

  /**
   * Restarts edge timing whenever the Enable box changes; resetTiming itself acts only if the box
   * is now checked.
   */
  private void onEnableItem( ItemEvent e ) {
    try {
      resetTiming();
    } catch (Throwable ivjExc) { }
  }

  /**
   * Re-derives the rate cap each time the width field reports a change.
   */
  private void onWidthChanged( PropertyChangeEvent e ) {
    try {
      limitPulseRate( getPulseWidthSetting().getValue() );
    } catch (Throwable ivjExc) { }
  }

  private void onPulseSelected( ItemEvent e ) {
    try {
      showPulseCard();
    } catch (Throwable ivjExc) { }
  }

  private void onSquareSelected( ItemEvent e ) {
    try {
      showSquareCard();
    } catch (Throwable ivjExc) { }
  }

  private void populateChoiceAndPack() {
    try {
	  populateChoice();
    } catch (Throwable ivjExc) { }
  }

  private void onWindowClosing( WindowEvent e ) {
    try {
      dispose();
    } catch (Throwable ivjExc) { }
  }

  /**
   * Does nothing while Enable is unchecked. Otherwise it compares the timer's cycle count with
   * nextEdgeTime and, once that is reached, drives the chosen pin to the next level and schedules
   * the following edge. Each call produces at most one edge, so if a call comes more than one
   * interval late, the remaining edges follow on later calls. Every interval converts seconds to
   * ticks at 8,000,000 per second: 20e-3*4e6 is 80,000 per percent of the period, and 4e6*2.0 and
   * 8e6 give the same rate.
   */
  public void generateSignal(TimerModule timer) {
    // emulate the input signal
    if (!getOutputEnableBox().getState())
      return;
    long nowTicks = timer.getCycles();
    // A count no greater than the last one seen restarts the schedule from now. This happens when
    // the counter went back, stood still between calls, or lastTick was set to Long.MAX_VALUE by
    // resetTiming.
    if (nowTicks <= lastTick) {    // CPU RESET
      // simulate a reset of transition timing
      nextEdgeTime = nowTicks;
      highPhase = true;
    }

    // nextEdgeTime grows by the interval rather than being set from nowTicks, so a late call does
    // not shift later edges.
    if (nowTicks>=nextEdgeTime) {
      boolean newLevel;
      if (highPhase) {
        if (getSquareWaveBox().getState()) {
          // high time is the duty cycle share of the period
          long highTicks = (long)(20e-3*4e6*getDutyCycleSetting().getValue()/getFrequencySetting().getValue());
          // Example: 50% duty at 1 Hz gives 80,000*50/1 = 4,000,000 ticks high. The cast truncates
          // fractions, so 33% at 7 Hz gives 377,142.
          nextEdgeTime += highTicks;
          newLevel = true;
        }
        else {
          nextEdgeTime += (long) (4e6 * 2.0 * getPulseWidthSetting().getValue());
          // A pulse width of 1e-4 s gives 800 ticks. The pulse level follows the polarity: high
          // for Positive Pulse, low for Negative.
          newLevel = getPositivePulseBox().getState();
        }
      }
      else {  // level must have been low
        if (getSquareWaveBox().getState()) {
          // This is the remaining share of the period. At 25% and 1000 Hz it is 80,000*75/1000 =
          // 6,000 ticks after 2,000 high, 8,000 in all, which is 1 ms at 8,000,000 ticks per
          // second.
          long lowTicks = (long)(20e-3*4e6*(100-getDutyCycleSetting().getValue())/getFrequencySetting().getValue());
          nextEdgeTime += lowTicks;
          newLevel = false;
        }
        else {
          // This is the rest of the pulse period: at 1000 Hz with width 1e-4 s, 8e6*(0.001 -
          // 0.0001) = 7,200 ticks, so width and wait add up to 8,000. The level between pulses is
          // the opposite of the pulse level.
          long waitTime = (long) (8e6*(1.0/getPulseRateSetting().getValue() - getPulseWidthSetting().getValue()));
          nextEdgeTime += waitTime;
          newLevel = !getPositivePulseBox().getState();
        }
      }
      // modify PORTT register
      highPhase = !highPhase;
      // The mask is 1 shifted by the selected index, so the fourth item gives 0x08. Setting ORs it
      // in, clearing ANDs with its complement, and the other pins keep their levels.
      if (newLevel)   // put the new level on the port pin input
        timer.setInputLevel( timer.getInputLevel() |
          (1<<getPortChoice().getSelectedIndex()) );
      else
        timer.setInputLevel( timer.getInputLevel() &
          ~(1<<getPortChoice().getSelectedIndex()) );
    }
    // Disabled calls return before this line, so lastTick keeps the count from the last enabled
    // call.
    lastTick = nowTicks;
  }

  /**
   * No cycle count can exceed the largest long, so setting lastTick to it makes the next
   * generateSignal call take its restart branch. The next edge is then due at once and is the high
   * or pulse edge.
   */
  public void resetTiming() {
    if (getOutputEnableBox().getState()) {
      lastTick = Long.MAX_VALUE;  // force reset ASAP
    }
  }

  /**
   * Switches only when the Pulse box is checked, so the event of clearing it does not flip the
   * card. last selects the pulse panel because it was added second.
   */
  public void showPulseCard() {
    if (getPulseBox().getState())
	  ((CardLayout)buildCardPanel().getLayout()).last( buildCardPanel() );
  }

  /**
   * first selects the frequency and duty panel, which was added first.
   */
  public void showSquareCard() {
    if (getSquareWaveBox().getState())
	  ((CardLayout)buildCardPanel().getLayout()).first( buildCardPanel() );
  }
}
