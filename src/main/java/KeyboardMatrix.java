import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
* Keyboard matrix. Tracks pressed keys and reports them to the CPU.
*/
public final class KeyboardMatrix {

    /** Total number of keys in matrix. */
    private static final int NUM_MATRIX_DATA = 64;

    /** Maximum key code value for this keypad. */
    private static final int MAX_MATRIX_DATA = 0xFFFE;

    /** Key code reported when slot 5 is pressed and flag X is not set. */
    private static final int KEYBOARD_INTERRUPT_LOST = 0xFFF4;

    /** Key code of the first matrix slot. */
    private static final int PAUSE_BUTTON = 0xFFFE;

    /** Key code set while %Shift or %Fn is held. */
    private static final int STATUS_BUTTON = 0xFFF2;

    /** The value returned when there is no key to report. */
    private static final int NO_VALUE = 0;

    /** Keyboard points to controller. */
    public Emulator chip;

    /** Keyboard points to CPU's registers. */
    public MemoryDevice registers;

    /** Keyboard points to the status flags. */
    public Registers deviceStatus;

    /** Keyboard matrix key state array. */
    public boolean[] keyStates = new boolean[NUM_MATRIX_DATA];

    /** Number of pressed keys. */
    public int pressedCount = 0;

    /** Event listeners. */
    public transient PropertyChangeSupport changeSupport;

    /** Set when %Shift key is pressed. */
    public boolean shiftHeld = false;

    /** Set when %Fn key is pressed. */
    public boolean fnHeld = false;

    /**
    * Keyboard matrix constructor.
    */
    public KeyboardMatrix() {
        super();
    }

    /**
    * Attach matrix to a specific CPU.
    */
    public final void attach(Emulator machine) {
        chip = machine;
        registers = chip.getHost();
        deviceStatus = chip.getRegisters();
    }

    /**
    * Set/unset %Fn key state.
    */
    public final void setFnHeld(boolean flag) {
        fnHeld = flag;
        if (flag) {
            setKeyState(STATUS_BUTTON, true);
        } else if (!isShiftHeld()) {
            setKeyState(STATUS_BUTTON, false);
        }
    }

    /**
    * Set/unset %Shift key state.
    */
    public final void setShiftHeld(boolean flag) {
        shiftHeld = flag;
        if (flag) {
            setKeyState(STATUS_BUTTON, true);
        } else if (!isFnHeld()) {
            setKeyState(STATUS_BUTTON, false);
        }
    }

    /**
    * Set the state (on/off) of a key in matrix.
    * If there is a change in status, notify listeners.
    */
    public final void setKeyState(int keyData, boolean flag) {
        boolean old = isKeyDown(keyData);
        if (flag ^ old) {
            keyStates[(MAX_MATRIX_DATA - keyData) / 2] = flag;
            pressedCount += flag ? 1 : -1;
            if (keyData == PAUSE_BUTTON || keyData == STATUS_BUTTON || keyData == KEYBOARD_INTERRUPT_LOST) {
                fireChange("interrupt", new Boolean(old), new Boolean(flag));
            }
        }
    }

    /**
    * Reset matrix to initial state.
    */
    public final void reset() {
        for (int i = 0; i < NUM_MATRIX_DATA; i++) {
            keyStates[i] = false;
        }
        fnHeld = false;
        shiftHeld = false;
        pressedCount = 0;
    }

    /**
    * Remove change listener.
    */
    public final synchronized void removeChangeListener(PropertyChangeListener listener) {
        getChangeSupport().removePropertyChangeListener(listener);
    }

    /** Return the key code of the next key to report to the CPU. */
    public final int pollKey() {
        if (pressedCount == 0) {
            return 0;
        }
        // the first five slots are reported once and then released
        for (int i = 0; i < 5; i++) {
            if (keyStates[i]) {
                int keyValue = MAX_MATRIX_DATA - (2 * i);
                setKeyState(keyValue, false);
                return keyValue;
            }
        }
        // slot 5 is reported while flag X is not set
        if (keyStates[5] && !deviceStatus.isFlagX()) {
            return KEYBOARD_INTERRUPT_LOST;
        }
        // no further keys while flag I is set
        if (deviceStatus.isFlagI()) {
            return NO_VALUE;
        }
        // prefer the key selected by status register 0x1F
        int lastKey = 0xFF00 + registers.getStatus(0x1F);
        if (lastKey < KEYBOARD_INTERRUPT_LOST &&
            keyStates[(MAX_MATRIX_DATA - lastKey) / 2] &&
            isUsableKey(lastKey)) {
            return lastKey;
        }
        // then any other usable pressed key
        for (int i = 6; i < 64; i++) {
            if (keyStates[i]) {
                int keyValue = MAX_MATRIX_DATA - (2 * i);
                if (keyValue == lastKey || !isUsableKey(keyValue)) {
                    continue;
                }
                return keyValue;
            }
        }
        // no further key presses available
        return NO_VALUE;
    }

    /** Return number of keys currently pressed. */
    public final int getPressedCount() {
        return pressedCount;
    }

    /** Get change listener support instance. */
    public final PropertyChangeSupport getChangeSupport() {
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        return changeSupport;
    }

    /** Check if %Fn key pressed. */
    public final boolean isFnHeld() {
        return fnHeld;
    }

    /** Check if %Shift key pressed. */
    public final boolean isShiftHeld() {
        return shiftHeld;
    }

    /** Check if specific key pressed. */
    public final boolean isKeyDown(int keyData) {
        return keyStates[(MAX_MATRIX_DATA - keyData) / 2];
    }

    /** Add PropertyChangeListener. */
    public final synchronized void addChangeListener(PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(listener);
    }

    /** Notify all change listeners. */
    public final void fireChange(String propertyId, Object oldValue, Object newValue) {
        getChangeSupport().firePropertyChange(propertyId, oldValue, newValue);
    }

    /** Check if key is usable in current control state. */
    private final boolean isUsableKey(int keyData) {
        if (keyData == STATUS_BUTTON) {
            // usable only when bit 6 of status register 0x1E is set
            return (registers.getStatus(0x1E) & 0x40) != 0;
        } else if (keyData >= 0xFFDA && keyData <= 0xFFF0) {
            return true;
        } else if (keyData >= 0xFFD4 && keyData <= 0xFFD8) {
            return true;
        } else if (keyData == 0xFFD2) {
            return true;
        } else if (keyData == 0xFFCE || keyData == 0xFFD0) {
            return true;
        }
        return false;
    }

}
