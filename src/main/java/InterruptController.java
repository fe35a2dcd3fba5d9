import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
* Interrupt controller. Tracks pending interrupt requests and reports them to the CPU.
*/
public final class InterruptController {

    /** Total number of interrupt vectors. */
    private static final int VECTOR_COUNT = 64;

    /** Highest vector address. */
    private static final int HIGHEST_VECTOR = 0xFFFE;

    /** Vector reported when slot 5 is pending and flag X is not set. */
    private static final int XIRQ_VECTOR = 0xFFF4;

    /** Vector of the first slot. */
    private static final int RESET_VECTOR = 0xFFFE;

    /** Vector pending while the IRQ line or the port D wakeup is active. */
    private static final int IRQ_VECTOR = 0xFFF2;

    /** The value returned when there is no vector to report. */
    private static final int NO_VALUE = 0;

    /** Interrupt controller points to the emulator. */
    public Emulator emulator;

    /** Interrupt controller points to the memory and its I/O registers. */
    public MemoryDevice memory;

    /** Interrupt controller points to the CPU's registers and flags. */
    public Registers registers;

    /** Pending state of each vector. */
    public boolean[] pending = new boolean[VECTOR_COUNT];

    /** Number of pending vectors. */
    public int pendingCount = 0;

    /** Event listeners. */
    public transient PropertyChangeSupport changeSupport;

    /** Set while the IRQ line is active. */
    public boolean irqLine = false;

    /** Set while the port D key wakeup is active. */
    public boolean portDWakeup = false;

    /**
    * Interrupt controller constructor.
    */
    public InterruptController() {
        super();
    }

    /**
    * Attach controller to a specific emulator.
    */
    public final void attach(Emulator machine) {
        emulator = machine;
        // Memory and registers are fetched once here, so attach must run before pollVector.
        memory = emulator.getMemory();
        registers = emulator.getRegisters();
    }

    /**
    * Set/unset the port D key wakeup.
    */
    public final void setPortDWakeup(boolean flag) {
        // IRQ stays pending while either the line or the wakeup is active, and is cleared only
        // when both are off.
        portDWakeup = flag;
        if (flag) {
            setPending(IRQ_VECTOR, true);
        } else if (!isIrqLine()) {
            setPending(IRQ_VECTOR, false);
        }
    }

    /**
    * Set/unset the IRQ line.
    */
    public final void setIrqLine(boolean flag) {
        irqLine = flag;
        if (flag) {
            setPending(IRQ_VECTOR, true);
        } else if (!isPortDWakeup()) {
            setPending(IRQ_VECTOR, false);
        }
    }

    /**
    * Set the state (on/off) of an interrupt vector.
    * If there is a change in status, notify listeners.
    */
    public final void setPending(int vector, boolean flag) {
        boolean old = isPending(vector);
        // Only a real change updates the count, so pendingCount always equals the number of set
        // slots.
        if (flag ^ old) {
            // Vector $FFFE is slot 0 and $FFFC is slot 1, down to $FF80 as slot 63; a vector must
            // be even and within that range.
            pending[(HIGHEST_VECTOR - vector) / 2] = flag;
            pendingCount += flag ? 1 : -1;
            // Only changes to reset, IRQ and XIRQ are reported to listeners.
            if (vector == RESET_VECTOR || vector == IRQ_VECTOR || vector == XIRQ_VECTOR) {
                fireChange("interrupt", new Boolean(old), new Boolean(flag));
            }
        }
    }

    /**
    * Reset controller to initial state.
    */
    public final void reset() {
        // Clears everything without notifying listeners, unlike setPending.
        for (int i = 0; i < VECTOR_COUNT; i++) {
            pending[i] = false;
        }
        portDWakeup = false;
        irqLine = false;
        pendingCount = 0;
    }

    /**
    * Remove change listener.
    */
    public final synchronized void removeChangeListener(PropertyChangeListener listener) {
        getChangeSupport().removePropertyChangeListener(listener);
    }

    /** Return the next vector to report to the CPU. */
    public final int pollVector() {
        if (pendingCount == 0) {
            return 0;
        }
        // the first five slots are reported once and then released
        for (int i = 0; i < 5; i++) {
            if (pending[i]) {
                int vector = HIGHEST_VECTOR - (2 * i);
                // Cleared before it is returned, so the next poll moves on to the following
                // vector.
                setPending(vector, false);
                return vector;
            }
        }
        // slot 5 is reported while flag X is not set
        if (pending[5] && !registers.isFlagX()) {
            // Not cleared here, so every poll reports it until flag X is set.
            return XIRQ_VECTOR;
        }
        // no further vectors while flag I is set
        if (registers.isFlagI()) {
            return NO_VALUE;
        }
        // prefer the vector selected by status register 0x1F
        int priorityVector = 0xFF00 + memory.getIoRegister(0x1F);
        if (priorityVector < XIRQ_VECTOR &&
            pending[(HIGHEST_VECTOR - priorityVector) / 2] &&
            isUsableVector(priorityVector)) {
            return priorityVector;
        }
        // then any other usable pending vector
        for (int i = 6; i < VECTOR_COUNT; i++) {
            if (pending[i]) {
                int vector = HIGHEST_VECTOR - (2 * i);
                // The preferred vector was already rejected above.
                if (vector == priorityVector || !isUsableVector(vector)) {
                    continue;
                }
                return vector;
            }
        }
        // no further pending vectors available
        return NO_VALUE;
    }

    /** Return number of vectors currently pending. */
    public final int getPendingCount() {
        return pendingCount;
    }

    /** Get change listener support instance. */
    public final PropertyChangeSupport getChangeSupport() {
        // Created lazily; the field is transient, so after deserialization it is null and is
        // created again here.
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        return changeSupport;
    }

    /** Check if the port D key wakeup is active. */
    public final boolean isPortDWakeup() {
        return portDWakeup;
    }

    /** Check if the IRQ line is active. */
    public final boolean isIrqLine() {
        return irqLine;
    }

    /** Check if specific vector pending. */
    public final boolean isPending(int vector) {
        // Precondition: vector is even and within $FF80-$FFFE.
        return pending[(HIGHEST_VECTOR - vector) / 2];
    }

    /** Add PropertyChangeListener. */
    public final synchronized void addChangeListener(PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(listener);
    }

    /** Notify all change listeners. */
    public final void fireChange(String propertyId, Object oldValue, Object newValue) {
        getChangeSupport().firePropertyChange(propertyId, oldValue, newValue);
    }

    /** Check if vector is usable in current control state. */
    private final boolean isUsableVector(int vector) {
        if (vector == IRQ_VECTOR) {
            // usable only when bit 6 of status register 0x1E is set
            return (memory.getIoRegister(0x1E) & 0x40) != 0;
        } else if (vector >= 0xFFDA && vector <= 0xFFF0) {
            return true;
        } else if (vector >= 0xFFD4 && vector <= 0xFFD8) {
            return true;
        } else if (vector == 0xFFD2) {
            return true;
        } else if (vector == 0xFFCE || vector == 0xFFD0) {
            return true;
        }
        return false;
    }

}
