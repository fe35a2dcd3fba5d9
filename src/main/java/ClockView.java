/*
 * Shows and edits the state of a timer module in an AWT panel: elapsed time from the cycle count,
 * a 16-bit counter built from two ports, and the eight port T pins. updateDisplay pulls values
 * from the TimerModule into the widgets, and user actions flow back through itemStateChanged and
 * actionPerformed to writePortT, applyLogState and resetCounter, which write into the same module.
 * Each widget is built lazily by a private getter that caches it in a public field, and the
 * constructor triggers all of them before any timer exists. setTimer must run before anything that
 * reads the timer, since that field starts null.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ClockView extends Panel implements ActionListener, ItemListener {
    /**
     * One checkbox per port T bit, from PT7 (mask 0x80) down to PT0 (mask 1). Each one drives the
     * module's input level through writePortT and mirrors that level in updateDisplay.
     */
    public Checkbox pt7Checkbox = null;
    public Checkbox pt6Checkbox = null;
    public Checkbox pt5Checkbox = null;
    public Checkbox pt4Checkbox = null;
    public Checkbox pt3Checkbox = null;
    public Checkbox pt2Checkbox = null;
    public Checkbox pt1Checkbox = null;
    public Checkbox pt0Checkbox = null;
    public Label timeLabel = null;
    public Label tcntLabel = null;
    public Label portTLabel = null;
    /**
     * Holds the title above the time and counter row.
     */
    public Panel topPanel = null;
    /**
     * Holds the port T grid and the log checkbox.
     */
    public Panel centerPanel = null;
    /**
     * Read-only fields, one per port T bit. Each shows 1 or 0 for a pin the module drives and Z
     * otherwise.
     */
    public TextField bit7Field = null;
    public TextField bit6Field = null;
    public TextField bit5Field = null;
    public TextField bit4Field = null;
    public TextField bit3Field = null;
    public TextField bit2Field = null;
    public TextField bit1Field = null;
    public TextField bit0Field = null;
    /**
     * Elapsed time in microseconds or milliseconds, written by updateDisplay.
     */
    public TextField timeField = null;
    /**
     * Module shared by every read and write in this panel; null until setTimer is called.
     */
    public TimerModule timer = null;
    /**
     * Counter value in hex, read from ports 0x84 and 0x85.
     */
    public TextField tcntField = null;
    public Label titleLabel = null;
    public Panel timePanel = null;
    /**
     * Sets the module's tracing flag only when toggled; setTimer does not push the flag.
     */
    public Checkbox logCheckbox = null;
    /**
     * Sets the cycle count to zero through resetCounter.
     */
    public Button zeroButton = null;
    /**
     * Refreshes at once so the widgets show the new module's state rather than the previous one. A
     * null timer makes updateDisplay throw NullPointerException.
     */
    public final void setTimer(TimerModule timer) {
        this.timer = timer;
        updateDisplay();
    }
    /**
     * Reads the cycle count, two counter ports and three pin masks from the timer and rewrites
     * every display widget. It never writes to the timer, so call it after any module change that
     * should become visible.
     */
    public final void updateDisplay() {
        // Each cycle is shown as 0.125 us, so 8000 cycles (1000 us) is the switch point to
        // milliseconds. At or above it, cycles times 1.25, rounded and divided by 10000, gives
        // milliseconds to four decimals: 12345 cycles gives round(15431.25) = 15431, shown as
        // 1.5431ms. Below it, 100 cycles shows 12.5us.
        if (getTimer().getCycles() >= 8000) {
            getTimeField().setText(Double.toString(java.lang.Math.round(getTimer().getCycles() * 1.25) / 10000.0) + "ms");
        } else {
            getTimeField().setText(Double.toString(getTimer().getCycles() * 0.125) + "us");
        }
        // Port 0x84 supplies the high byte and 0x85 the low byte, so 0x12 and 0x34 combine to
        // 0x1234.
        int tcnt = (getTimer().peekPort(0x84) << 8) + getTimer().peekPort(0x85);
        getTcntField().setText(ChipController.toHex4(tcnt));

        // A set bit in pinLevel marks a pin the timer drives: its checkbox is disabled and its
        // field shows the matching outputLevel bit. A clear bit keeps the checkbox editable, and
        // the field reads Z.
        int pinLevel = getTimer().getPinLevel();
        int outputLevel = getTimer().getOutputLevel();
        int inputLevel = getTimer().getInputLevel();

        // The checkbox always mirrors inputLevel, even while disabled, so writePortT writes back
        // the bit last shown for a disabled pin. The same block repeats below for masks 0x40 down
        // to 1.
        getPt7Checkbox().setEnabled((pinLevel & 0x80) == 0);
        getPt7Checkbox().setState((inputLevel & 0x80) != 0);
        {
            // Example: pinLevel 0x80 with outputLevel 0x00 yields 0, while pinLevel 0x00 yields Z
            // whatever outputLevel holds.
            String x = "Z";

            if ((pinLevel & 0x80) != 0) {
                if ((outputLevel & 0x80) != 0) {
                    x="1";
                } else {
                    x="0";
                }
            }
            getBit7Field().setText(x);
        }

        // Bit 6 uses mask 0x40 under the same rules as bit 7.
        getPt6Checkbox().setEnabled((pinLevel & 0x40) == 0);
        getPt6Checkbox().setState((inputLevel & 0x40) != 0);
        {
            String x="Z";

            if ((pinLevel & 0x40) != 0) {
                if ((outputLevel & 0x40) != 0) {
                    x="1";
                } else {
                    x="0";
                }
            }
            getBit6Field().setText(x);
        }

        getPt5Checkbox().setEnabled((pinLevel & 0x20) == 0);
        getPt5Checkbox().setState((inputLevel & 0x20) != 0);
        {
            String x="Z";

            if ((pinLevel & 0x20) != 0) {
                if ((outputLevel & 0x20) != 0) {
                    x="1";
                } else {
                    x="0";
                }
            }
            getBit5Field().setText(x);
        }

        getPt4Checkbox().setEnabled((pinLevel & 0x10) == 0);
        getPt4Checkbox().setState((inputLevel & 0x10) != 0);
        {
            String x="Z";

            if ((pinLevel & 0x10) != 0) {
                if ((outputLevel & 0x10) != 0) {
                    x="1";
                } else {
                    x="0";
                }
            }
            getBit4Field().setText(x);
        }

        // From here on the masks are written in decimal: 8, 4, 2 and 1 are bits 3 to 0.
        getPt3Checkbox().setEnabled((pinLevel & 8) == 0);
        getPt3Checkbox().setState((inputLevel & 8) != 0);
        {
            String x="Z";

            if ((pinLevel & 8) != 0) {
                if ((outputLevel & 8) != 0) {
                    x="1";
                } else {
                    x="0";
                }
            }
            getBit3Field().setText(x);
        }

        getPt2Checkbox().setEnabled((pinLevel & 4) == 0);
        getPt2Checkbox().setState((inputLevel & 4) != 0);
        {
            String x="Z";

            if ((pinLevel & 4) != 0) {
                if ((outputLevel & 4) != 0) {
                    x="1";
                } else {
                    x="0";
                }
            }
            getBit2Field().setText(x);
        }

        getPt1Checkbox().setEnabled((pinLevel & 2) == 0);
        getPt1Checkbox().setState((inputLevel & 2) != 0);
        {
            String x="Z";

            if ((pinLevel & 2) != 0) {
                if ((outputLevel & 2) != 0) {
                    x="1";
                } else {
                    x="0";
                }
            }
            getBit1Field().setText(x);
        }

        // Bit 0 uses mask 1, matching PT0's weight in writePortT.
        getPt0Checkbox().setEnabled((pinLevel & 1) == 0);
        getPt0Checkbox().setState((inputLevel & 1) != 0);
        {
            String x="Z";

            if ((pinLevel & 1) != 0) {
                if ((outputLevel & 1) != 0) {
                    x="1";
                } else {
                    x="0";
                }
            }
            getBit0Field().setText(x);
        }
    }
        /**
         * Rebuilds the whole input byte from all eight checkbox states instead of flipping one
         * bit, which lets every PT handler share this method. With PT7 and PT0 checked, the value
         * is 0x80 + 1 = 0x81. Disabled checkboxes still count with their mirrored state. The
         * display is not refreshed here.
         */
        public final void writePortT() {
            int value;

            /* Construct the port value. */
            value =
                ((getPt7Checkbox().getState() ? 0x80 : 0) +
                 (getPt6Checkbox().getState() ? 0x40 : 0) +
                 (getPt5Checkbox().getState() ? 0x20 : 0) +
                 (getPt4Checkbox().getState() ? 0x10 : 0) +
                 (getPt3Checkbox().getState() ?    8 : 0) +
                 (getPt2Checkbox().getState() ?    4 : 0) +
                 (getPt1Checkbox().getState() ?    2 : 0) +
                 (getPt0Checkbox().getState() ?    1 : 0));

            /* Write the port. */
            getTimer().setInputLevel(value);
        }

    /**
     * Dispatches by comparing the event source with the cached widgets. The getters return the
     * same instances that addListeners registered, so identity comparison works. The checks are
     * independent ifs, but a source matches at most one widget, so one handler runs per event.
     */
    @Override
    public final void itemStateChanged(ItemEvent event) {

        if (event.getSource() == getLogCheckbox()) {
          onLogToggled(event);
        }
        if (event.getSource() == getPt0Checkbox()) {
          onPt0Changed(event);
        }
        if (event.getSource() == getPt1Checkbox()) {
          onPt1Changed(event);
        }
        if (event.getSource() == getPt2Checkbox()) {
          onPt2Changed(event);
        }
        if (event.getSource() == getPt3Checkbox()) {
          onPt3Changed(event);
        }
        if (event.getSource() == getPt4Checkbox()) {
          onPt4Changed(event);
        }
        if (event.getSource() == getPt5Checkbox()) {
          onPt5Changed(event);
        }
        if (event.getSource() == getPt6Checkbox()) {
          onPt6Changed(event);
        }
        if (event.getSource() == getPt7Checkbox()) {
          onPt7Changed(event);
        }
    }

    /**
     * Calling getTopPanel and getCenterPanel here creates every widget, so the listeners are
     * attached afterwards to instances that already exist.
     */
    private final void initComponents() {
        this.setName("ClockView");
        this.setLayout(new java.awt.BorderLayout());
        this.setBackground(java.awt.SystemColor.control);
        this.setSize(320, 190);
        this.add(getTopPanel(), "North");
        this.add(getCenterPanel(), "Center");

        /* Add listeners. */
        addListeners();
    }

    /**
     * The eight PT checkboxes and the log checkbox report to itemStateChanged, and the zero button
     * reports to actionPerformed. Calling this again would register each listener twice and run
     * the handlers twice per event.
     */
    private final void addListeners() {
        this.getLogCheckbox().addItemListener(this);
        this.getPt0Checkbox().addItemListener(this);
        this.getPt1Checkbox().addItemListener(this);
        this.getPt2Checkbox().addItemListener(this);
        this.getPt3Checkbox().addItemListener(this);
        this.getPt4Checkbox().addItemListener(this);
        this.getPt5Checkbox().addItemListener(this);
        this.getPt6Checkbox().addItemListener(this);
        this.getPt7Checkbox().addItemListener(this);
        this.getZeroButton().addActionListener(this);
    }

    /**
     * No timer is attached yet, so updateDisplay is not called, and the time and counter fields
     * keep their initial text 0 until it runs.
     */
    public ClockView() {
        super();
        initComponents();
    }

    /**
     * Every getter follows this pattern: create once, configure, and cache in the field. Any
     * Throwable during setup is caught and discarded, and whatever the field holds at that point
     * is returned. Eleven columns size the field for text such as 1.5431ms.
     */
    private final TextField getTimeField() {
        if (timeField == null) {
            try {
                timeField = new java.awt.TextField();
                timeField.setName("TimeField");
                timeField.setText("0");
                timeField.setEditable(false);
                timeField.setColumns(11);
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return timeField;
    }

    /**
     * The bit fields are uneditable because they only report drive state; the checkboxes are the
     * input path.
     */
    private final TextField getBit0Field() {
        if (bit0Field == null) {
            try {
                bit0Field = new java.awt.TextField();
                bit0Field.setName("TextField9");
                bit0Field.setEditable(false);
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return bit0Field;
    }

    private final TextField getBit1Field() {
        if (bit1Field == null) {
            try {
                bit1Field = new java.awt.TextField();
                bit1Field.setName("TextField8");
                bit1Field.setEditable(false);
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return bit1Field;
    }

    private final TextField getBit2Field() {
        if (bit2Field == null) {
            try {
                bit2Field = new java.awt.TextField();
                bit2Field.setName("TextField7");
                bit2Field.setEditable(false);
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return bit2Field;
    }

    private final TextField getBit3Field() {
        if (bit3Field == null) {
            try {
                bit3Field = new java.awt.TextField();
                bit3Field.setName("TextField6");
                bit3Field.setEditable(false);
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return bit3Field;
    }

    private final TextField getBit4Field() {
        if (bit4Field == null) {
            try {
                bit4Field = new java.awt.TextField();
                bit4Field.setName("TextField5");
                bit4Field.setEditable(false);
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return bit4Field;
    }

    private final TextField getBit5Field() {
        if (bit5Field == null) {
            try {
                bit5Field = new java.awt.TextField();
                bit5Field.setName("TextField4");
                bit5Field.setEditable(false);
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return bit5Field;
    }

    private final TextField getBit6Field() {
        if (bit6Field == null) {
            try {
                bit6Field = new java.awt.TextField();
                bit6Field.setName("TextField3");
                bit6Field.setEditable(false);
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return bit6Field;
    }

    private final TextField getBit7Field() {
        if (bit7Field == null) {
            try {
                bit7Field = new java.awt.TextField();
                bit7Field.setName("TextField2");
                bit7Field.setEditable(false);
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return bit7Field;
    }

    /**
     * Four columns fit the four hex digits of the counter.
     */
    private final TextField getTcntField() {
        if (tcntField == null) {
            try {
                tcntField = new java.awt.TextField();
                tcntField.setName("TCNTField");
                tcntField.setText("0");
                tcntField.setEditable(false);
                tcntField.setColumns(4);
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return tcntField;
    }

    /**
     * Lays out, left to right, the time label, time field, zero button, counter label and counter
     * field. FlowLayout ignores the name strings passed to add. The inner getTimePanel calls
     * return the field already assigned, so they do not recurse further.
     */
    private final Panel getTimePanel() {
        if (timePanel == null) {
            try {
                timePanel = new java.awt.Panel();
                timePanel.setName("Panel3");
                timePanel.setLayout(new java.awt.FlowLayout());
                getTimePanel().add(getTimeLabel(), getTimeLabel().getName());
                timePanel.add(getTimeField());
                getTimePanel().add(getZeroButton(), getZeroButton().getName());
                timePanel.add(getTcntLabel());
                timePanel.add(getTcntField());
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return timePanel;
    }

    /**
     * Builds a four-column GridBag grid in which each bit field sits directly under its checkbox.
     * Row 0 holds the Port T label and the log checkbox, rows 1 and 2 cover bits 7 to 4, and rows
     * 3 and 4 cover bits 3 to 0.
     */
    private final Panel getCenterPanel() {

        GridBagConstraints constraints0 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints1 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints2 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints3 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints4 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints5 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints6 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints7 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints8 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints9 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints10 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints11 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints12 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints13 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints14 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints15 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints16 = new java.awt.GridBagConstraints();
        GridBagConstraints constraints17 = new java.awt.GridBagConstraints();

        // The grid is built on the first call only, and later calls return the cached panel.
        if (centerPanel == null) {
            try {
                centerPanel = new java.awt.Panel();
                centerPanel.setName("Panel2");
                centerPanel.setLayout(new java.awt.GridBagLayout());

                // The label spans columns 0 and 1 and fills that width.
                constraints0.gridx = 0;
                constraints0.gridy = 0;
                constraints0.gridwidth = 2;
                constraints0.gridheight = 1;
                constraints0.fill = java.awt.GridBagConstraints.HORIZONTAL;
                constraints0.anchor = java.awt.GridBagConstraints.CENTER;
                constraints0.weightx = 0.0;
                constraints0.weighty = 0.0;
                getCenterPanel().add(getPortTLabel(), constraints0);

                // Only row 1 carries weightx 1.0. GridBagLayout uses each column's largest weight,
                // so these cells spread extra width evenly over all four columns.
                constraints1.gridx = 0;
                constraints1.gridy = 1;
                constraints1.gridwidth = 1;
                constraints1.gridheight = 1;
                constraints1.anchor = java.awt.GridBagConstraints.CENTER;
                constraints1.weightx = 1.0;
                constraints1.weighty = 0.0;
                getCenterPanel().add(getPt7Checkbox(), constraints1);

                constraints2.gridx = 1;
                constraints2.gridy = 1;
                constraints2.gridwidth = 1;
                constraints2.gridheight = 1;
                constraints2.anchor = java.awt.GridBagConstraints.CENTER;
                constraints2.weightx = 1.0;
                constraints2.weighty = 0.0;
                getCenterPanel().add(getPt6Checkbox(), constraints2);

                constraints3.gridx = 2;
                constraints3.gridy = 1;
                constraints3.gridwidth = 1;
                constraints3.gridheight = 1;
                constraints3.anchor = java.awt.GridBagConstraints.CENTER;
                constraints3.weightx = 1.0;
                constraints3.weighty = 0.0;
                getCenterPanel().add(getPt5Checkbox(), constraints3);

                constraints4.gridx = 3;
                constraints4.gridy = 1;
                constraints4.gridwidth = 1;
                constraints4.gridheight = 1;
                constraints4.anchor = java.awt.GridBagConstraints.CENTER;
                constraints4.weightx = 1.0;
                constraints4.weighty = 0.0;
                getCenterPanel().add(getPt4Checkbox(), constraints4);

                // Row 2 fields share columns with the checkboxes above them, keeping each bit's
                // input and display aligned.
                constraints5.gridx = 0;
                constraints5.gridy = 2;
                constraints5.gridwidth = 1;
                constraints5.gridheight = 1;
                constraints5.anchor = java.awt.GridBagConstraints.CENTER;
                constraints5.weightx = 0.0;
                constraints5.weighty = 0.0;
                getCenterPanel().add(getBit7Field(), constraints5);

                constraints6.gridx = 1;
                constraints6.gridy = 2;
                constraints6.gridwidth = 1;
                constraints6.gridheight = 1;
                constraints6.anchor = java.awt.GridBagConstraints.CENTER;
                constraints6.weightx = 0.0;
                constraints6.weighty = 0.0;
                getCenterPanel().add(getBit6Field(), constraints6);

                constraints7.gridx = 2;
                constraints7.gridy = 2;
                constraints7.gridwidth = 1;
                constraints7.gridheight = 1;
                constraints7.anchor = java.awt.GridBagConstraints.CENTER;
                constraints7.weightx = 0.0;
                constraints7.weighty = 0.0;
                getCenterPanel().add(getBit5Field(), constraints7);

                constraints8.gridx = 3;
                constraints8.gridy = 2;
                constraints8.gridwidth = 1;
                constraints8.gridheight = 1;
                constraints8.anchor = java.awt.GridBagConstraints.CENTER;
                constraints8.weightx = 0.0;
                constraints8.weighty = 0.0;
                getCenterPanel().add(getBit4Field(), constraints8);

                // Row 3 repeats the row 1 pattern for PT3 to PT0.
                constraints9.gridx = 0;
                constraints9.gridy = 3;
                constraints9.gridwidth = 1;
                constraints9.gridheight = 1;
                constraints9.anchor = java.awt.GridBagConstraints.CENTER;
                constraints9.weightx = 0.0;
                constraints9.weighty = 0.0;
                getCenterPanel().add(getPt3Checkbox(), constraints9);

                constraints10.gridx = 1;
                constraints10.gridy = 3;
                constraints10.gridwidth = 1;
                constraints10.gridheight = 1;
                constraints10.anchor = java.awt.GridBagConstraints.CENTER;
                constraints10.weightx = 0.0;
                constraints10.weighty = 0.0;
                getCenterPanel().add(getPt2Checkbox(), constraints10);

                constraints11.gridx = 2;
                constraints11.gridy = 3;
                constraints11.gridwidth = 1;
                constraints11.gridheight = 1;
                constraints11.anchor = java.awt.GridBagConstraints.CENTER;
                constraints11.weightx = 0.0;
                constraints11.weighty = 0.0;
                getCenterPanel().add(getPt1Checkbox(), constraints11);

                constraints12.gridx = 3;
                constraints12.gridy = 3;
                constraints12.gridwidth = 1;
                constraints12.gridheight = 1;
                constraints12.anchor = java.awt.GridBagConstraints.CENTER;
                constraints12.weightx = 0.0;
                constraints12.weighty = 0.0;
                getCenterPanel().add(getPt0Checkbox(), constraints12);

                // Row 4 holds the fields for bits 3 to 0, under PT3 to PT0.
                constraints13.gridx = 0;
                constraints13.gridy = 4;
                constraints13.gridwidth = 1;
                constraints13.gridheight = 1;
                constraints13.anchor = java.awt.GridBagConstraints.CENTER;
                constraints13.weightx = 0.0;
                constraints13.weighty = 0.0;
                getCenterPanel().add(getBit3Field(), constraints13);

                constraints14.gridx = 1;
                constraints14.gridy = 4;
                constraints14.gridwidth = 1;
                constraints14.gridheight = 1;
                constraints14.anchor = java.awt.GridBagConstraints.CENTER;
                constraints14.weightx = 0.0;
                constraints14.weighty = 0.0;
                getCenterPanel().add(getBit2Field(), constraints14);

                constraints15.gridx = 2;
                constraints15.gridy = 4;
                constraints15.gridwidth = 1;
                constraints15.gridheight = 1;
                constraints15.anchor = java.awt.GridBagConstraints.CENTER;
                constraints15.weightx = 0.0;
                constraints15.weighty = 0.0;
                getCenterPanel().add(getBit1Field(), constraints15);

                constraints16.gridx = 3;
                constraints16.gridy = 4;
                constraints16.gridwidth = 1;
                constraints16.gridheight = 1;
                constraints16.anchor = java.awt.GridBagConstraints.CENTER;
                constraints16.weightx = 0.0;
                constraints16.weighty = 0.0;
                getCenterPanel().add(getBit0Field(), constraints16);

                // This checkbox is added last but is placed by gridx and gridy, not by insertion
                // order: it takes columns 2 and 3 of row 0, anchored east.
                constraints17.gridx = 2;
                constraints17.gridy = 0;
                constraints17.gridwidth = 2;
                constraints17.gridheight = 1;
                constraints17.fill = java.awt.GridBagConstraints.HORIZONTAL;
                constraints17.anchor = java.awt.GridBagConstraints.EAST;
                constraints17.weightx = 0.0;
                constraints17.weighty = 0.0;
                getCenterPanel().add(getLogCheckbox(), constraints17);
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return centerPanel;
    }

    /**
     * Two rows and one column, so the title label stacks above the time panel.
     */
    private final GridLayout createGridLayout()
    {
        GridLayout ivjResult = null;
        try {
            ivjResult = new java.awt.GridLayout(2,1);

        } catch (java.lang.Throwable ivjExc) {
        }
        return ivjResult;
    }

    /**
     * GridLayout places children in the order they are added and ignores the name strings, so the
     * title must be added before the time panel.
     */
    private final Panel getTopPanel() {
        if (topPanel == null) {
            try {
                topPanel = new java.awt.Panel();
                topPanel.setName("Panel1");
                topPanel.setLayout(createGridLayout());
                getTopPanel().add(getTitleLabel(), getTitleLabel().getName());
                getTopPanel().add(getTimePanel(), getTimePanel().getName());
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return topPanel;
    }

    /**
     * Returns the field unchecked, so callers that dereference it fail while no timer is set.
     */
    public final TimerModule getTimer() {
        return timer;
    }

    /**
     * Font style 1 is bold.
     */
    private final Label getTitleLabel() {
        if (titleLabel == null) {
            try {
                titleLabel = new java.awt.Label();
                titleLabel.setName("Label4");
                titleLabel.setAlignment(java.awt.Label.CENTER);
                titleLabel.setFont(new java.awt.Font("dialog", 1, 12));
                titleLabel.setText("Clock & Timer");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return titleLabel;
    }

    private final Label getPortTLabel() {
        if (portTLabel == null) {
            try {
                portTLabel = new java.awt.Label();
                portTLabel.setName("Label3");
                portTLabel.setAlignment(java.awt.Label.CENTER);
                portTLabel.setText("Port T");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return portTLabel;
    }

    private final Label getTcntLabel() {
        if (tcntLabel == null) {
            try {
                tcntLabel = new java.awt.Label();
                tcntLabel.setName("Label2");
                tcntLabel.setAlignment(java.awt.Label.RIGHT);
                tcntLabel.setText("TCNT");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return tcntLabel;
    }

    private final Label getTimeLabel() {
        if (timeLabel == null) {
            try {
                timeLabel = new java.awt.Label();
                timeLabel.setName("Label1");
                timeLabel.setAlignment(java.awt.Label.RIGHT);
                timeLabel.setText("Time");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return timeLabel;
    }

    /**
     * Starts unchecked. The module's tracing setting stays as it was until the user toggles this
     * box.
     */
    private final Checkbox getLogCheckbox() {
        if (logCheckbox == null) {
            try {
                logCheckbox = new java.awt.Checkbox();
                logCheckbox.setName("Checkbox9");
                logCheckbox.setLabel("Log Output");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return logCheckbox;
    }

    /**
     * PT0 carries mask 1 in writePortT and updateDisplay; the following getters go up to PT7 at
     * 0x80.
     */
    private final Checkbox getPt0Checkbox() {
        if (pt0Checkbox == null) {
            try {
                pt0Checkbox = new java.awt.Checkbox();
                pt0Checkbox.setName("Checkbox8");
                pt0Checkbox.setLabel("PT0");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return pt0Checkbox;
    }

    private final Checkbox getPt1Checkbox() {
        if (pt1Checkbox == null) {
            try {
                pt1Checkbox = new java.awt.Checkbox();
                pt1Checkbox.setName("Checkbox7");
                pt1Checkbox.setLabel("PT1");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return pt1Checkbox;
    }

    private final Checkbox getPt2Checkbox() {
        if (pt2Checkbox == null) {
            try {
                pt2Checkbox = new java.awt.Checkbox();
                pt2Checkbox.setName("Checkbox6");
                pt2Checkbox.setLabel("PT2");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return pt2Checkbox;
    }

    private final Checkbox getPt3Checkbox() {
        if (pt3Checkbox == null) {
            try {
                pt3Checkbox = new java.awt.Checkbox();
                pt3Checkbox.setName("Checkbox5");
                pt3Checkbox.setLabel("PT3");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return pt3Checkbox;
    }

    private final Checkbox getPt4Checkbox() {
        if (pt4Checkbox == null) {
            try {
                pt4Checkbox = new java.awt.Checkbox();
                pt4Checkbox.setName("Checkbox4");
                pt4Checkbox.setLabel("PT4");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return pt4Checkbox;
    }

    private final Checkbox getPt5Checkbox() {
        if (pt5Checkbox == null) {
            try {
                pt5Checkbox = new java.awt.Checkbox();
                pt5Checkbox.setName("Checkbox3");
                pt5Checkbox.setLabel("PT5");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return pt5Checkbox;
    }

    private final Checkbox getPt6Checkbox() {
        if (pt6Checkbox == null) {
            try {
                pt6Checkbox = new java.awt.Checkbox();
                pt6Checkbox.setName("Checkbox2");
                pt6Checkbox.setLabel("PT6");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return pt6Checkbox;
    }

    private final Checkbox getPt7Checkbox() {
        if (pt7Checkbox == null) {
            try {
                pt7Checkbox = new java.awt.Checkbox();
                pt7Checkbox.setName("Checkbox1");
                pt7Checkbox.setLabel("PT7");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return pt7Checkbox;
    }

    /**
     * Labelled 0 for the cycle reset that resetCounter performs.
     */
    private final Button getZeroButton() {
        if (zeroButton == null) {
            try {
                zeroButton = new java.awt.Button();
                zeroButton.setName("Button1");
                zeroButton.setLabel("0");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return zeroButton;
    }

    /**
     * Every PT handler does the same thing: rewrite the whole port. Exceptions, such as the
     * NullPointerException thrown when no timer is set, are discarded, so the checkbox changes
     * while the module does not.
     */
    private final void onPt7Changed(ItemEvent event) {
        try {
            writePortT();
        } catch (java.lang.Throwable ivjExc) {
        }
    }

    private final void onPt6Changed(ItemEvent event) {
        try {
            writePortT();
        } catch (java.lang.Throwable ivjExc) {
        }
    }

    private final void onPt5Changed(ItemEvent event) {
        try {
            writePortT();
        } catch (java.lang.Throwable ivjExc) {
        }
    }

    private final void onPt4Changed(ItemEvent event) {
        try {
            writePortT();
        } catch (java.lang.Throwable ivjExc) {
        }
    }

    private final void onPt3Changed(ItemEvent event) {
        try {
            writePortT();
        } catch (java.lang.Throwable ivjExc) {
        }
    }

    private final void onPt2Changed(ItemEvent event) {
        try {
            writePortT();
        } catch (java.lang.Throwable ivjExc) {
        }
    }

    private final void onPt1Changed(ItemEvent event) {
        try {
            writePortT();
        } catch (java.lang.Throwable ivjExc) {
        }
    }

    private final void onPt0Changed(ItemEvent event) {
        try {
            writePortT();
        } catch (java.lang.Throwable ivjExc) {
        }
    }

    /**
     * Failures in resetCounter are discarded here as well.
     */
    private final void onZeroClicked(ActionEvent event) {
        try {
            resetCounter();
        } catch (java.lang.Throwable ivjExc) {
        }
    }

    /**
     * A missing timer makes the toggle a silent no-op for the module.
     */
    private final void onLogToggled(ItemEvent event) {
        try {
            applyLogState();
        } catch (java.lang.Throwable ivjExc) {
        }
    }

        /**
         * Reads the checkbox state after the toggle, so the module receives the box's current
         * value. Within this panel it is called only from onLogToggled.
         */
        public final void applyLogState() {
            /* Tell the state if tracing is desired. */
            getTimer().setTracing(getLogCheckbox().getState());
        }

        /**
         * The cycle count is zeroed before updateDisplay runs, so with a zero count the time field
         * reads 0.0us. The counter ports are not touched, so TCNT shows whatever they hold.
         */
        public final void resetCounter() {
            /* Reset the cycle counter. */
            getTimer().setCycles(0);

            /* Update the display. */
            updateDisplay();
        }

    /**
     * Only the zero button registers this listener; any other source falls through without action.
     */
    @Override
    public final void actionPerformed(ActionEvent event) {

        if (event.getSource() == getZeroButton()) {
          onZeroClicked(event);
        }
    }
}
