/*
 * Shows and edits a 64-byte window of a MemoryDevice as a four-row hex and ASCII dump in an AWT
 * panel, with address entry on top, scroll buttons on the right and a range-fill form at the
 * bottom. The constructor builds every child through lazy getters and registers this panel as the
 * action, text, key and mouse listener for them. The event methods dispatch on the event source to
 * small handlers that swallow any Throwable. Navigation goes through setBaseAddress, which aligns
 * the window start, echoes it into the address field and redraws through updateDisplay and
 * formatLine. Typed hex digits and fills write to the model and report outward through
 * fireMemoryEvent. Canvas cursor cells are turned into byte addresses using the column layout that
 * formatLine produces.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class MemoryView extends Panel
        implements ActionListener, KeyListener, MouseListener, TextListener {
    /**
     * Receives every event passed to fireMemoryEvent; it is null until addMemoryListener is first
     * called, and it is left out of serialization.
     */
    public transient MemoryListener listener = null;
    public Label addressLabel = null;
    public NumberField addressEndInput = null;
    public NumberField addressStartInput = null;
    public Button fillButton = null;
    public Label fillStartLabel = null;
    public Label fillEndLabel = null;
    public Label valueLabel = null;
    public Panel bottomPanel = null;
    public NumberField valueFillInput = null;
    /**
     * Set once the column header has been drawn on row 0, so updateDisplay writes it only once;
     * the header does not depend on the base address.
     */
    public boolean headerWritten = false;
    public MemoryViewCanvas memView = null;
    public MemoryDevice model;
    /**
     * Address of the first byte on row 1; setBaseAddress keeps it a multiple of 16 within
     * 0..0xFFF0, and rows 2 to 4 follow at +16, +32 and +48. The initial 0x0800 matches the
     * default of the address field.
     */
    public int baseAddress = 0x0800;
    public Button downLineButton = null;
    public Button downPageButton = null;
    public Label memoryDisplayLabel = null;
    public Panel topPanel = null;
    public Button showButton = null;
    public Button upLineButton = null;
    public NumberField displayAddressInput = null;
    public Button upPageButton = null;
    public Panel scrollPanel = null;

    /**
     * Reached when the address field fires an action event; it does the same as the Show button,
     * and a failure reading the field leaves the view where it was.
     */
    private final void onDisplayAddressAction(ActionEvent actionEvent) {
        try {
            this.setBaseAddress(getDisplayAddressInput().getValue());
        } catch (Throwable ex) {
        }
    }
/**
 * Adds a listener for memory events.
 */
    public final void addMemoryListener(MemoryListener aListener) {
        // The result of MemoryEventMulticaster.add replaces the single listener field, which
        // fireMemoryEvent then calls.
        listener = MemoryEventMulticaster.add(listener, aListener);
    }

    /**
     * Each source is compared against the cached component, so the getters here return the same
     * instances that addListeners registered on.
     */
    public final void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == getShowButton())
            onShowAction(evt);
        if (evt.getSource() == getUpPageButton())
            onUpPageAction(evt);
        if (evt.getSource() == getUpLineButton())
            onUpLineAction(evt);
        if (evt.getSource() == getDownLineButton())
            onDownLineAction(evt);
        if (evt.getSource() == getDownPageButton())
            onDownPageAction(evt);
        if (evt.getSource() == getDisplayAddressInput())
            onDisplayAddressAction(evt);
        if (evt.getSource() == getFillButton())
            onFillAction(evt);
    }
    /** Goes down one page, cursor position does not change. */
    public final void pageDown() {
        // setBaseAddress masks with 0xfff0, so paging down from 0xFFE0 gives 0x10020 and wraps to
        // 0x0020.
        setBaseAddress(baseAddress + 64);
    }
    /** Moves the display down one line. Unless the cursor is on the first row
it moves up a row to stay on the same byte. */
    public final void lineDown() {
        // Bytes that were on row 2 now sit on row 1, so the cursor moves up a row to stay on its
        // byte; on row 1 that byte has scrolled off and the cursor keeps its cell.
        setBaseAddress(baseAddress + 16);
        Point cursor = getMemView().getCursorPosition();
        if (cursor.y > 1) {
            getMemView().setCursor(cursor.x, cursor.y - 1);
        }
    }

    private final void onFillEndChanged(TextEvent event) {
        try {
            // Checks all three fields, not just the one that changed, so the button is enabled
            // only when start, end and value all parse.
            getFillButton().setEnabled(allValid(getAddressStartInput().isParsed(), getAddressEndInput().isParsed(), getValueFillInput().isParsed()));
        } catch (Throwable exc) {
        }
    }
/** Returns true when all three fill fields hold valid values. */
    public final boolean allValid(boolean addressStart, boolean addressEnd, boolean fillValue) {
        // Uses the non-short-circuit & on booleans; the result is true only when all three flags
        // are true, so true, false, true gives false.
        return (addressStart) & addressEnd & fillValue;
    }

    /** Fill the given memory range with the given value. 
    Fires a memory updated event. 
    Note that this message may be called by other objects without affecting the values specified in the boxes. */
    public final void fillRange(int from, int to, int value) {
        // Both ends are included and the address wraps at 0xFFFF. A start above the end therefore
        // fills through the top of memory: 0xFFFE to 0x0001 writes 0xFFFE, 0xFFFF, 0x0000 and
        // 0x0001. Equal ends write one byte.
        int address = from;
        do {
            try {
                // A byte the model refuses is skipped, and the rest of the range is still written.
                model.pokeByte(address, value);
            } catch (MemoryException ex) {
            }

            // Testing before stepping lets the end address itself be written before the loop
            // stops.
            if (address != to)
                address = (address + 1) & 0xFFFF;
            else
                break;
        } while (true);
        // One event covers the whole range rather than one per byte.
        fireMemoryEvent(new MemoryEvent(this, from, to));
    }
    private final NumberField getValueFillInput() {
        // Built on first call and cached; the maximum of 255 keeps the value within one byte,
        // shown as two digits.
        if (valueFillInput == null) {
            try {
                valueFillInput = new NumberField();
                valueFillInput.setName("ValueFillInput");
                valueFillInput.setText("00");
                valueFillInput.setValue(00);
                valueFillInput.setMax(255);
                valueFillInput.setColumns(2);
                valueFillInput.setDigits(2);
            } catch (Throwable ivjExc) {
            }
        }
        return valueFillInput;
    }

    public final void mouseClicked(MouseEvent m) {
    }
    private final Button getUpPageButton() {
        if (upPageButton == null) {
            try {
                // This page button has the same label as the line-up button; only the bold font
                // set here tells them apart.
                upPageButton = new Button();
                upPageButton.setName("UpPage");
                upPageButton.setFont(new Font("dialog", Font.BOLD, 12));
                upPageButton.setLabel("^");
            } catch (Throwable ivjExc) {
            }
        }
        return upPageButton;
    }
    private final Button getUpLineButton() {
        if (upLineButton == null) {
            try {
                upLineButton = new Button();
                upLineButton.setName("UpLine");
                upLineButton.setLabel("^");
            } catch (Throwable ivjExc) {
            }
        }
        return upLineButton;
    }
    /**
     * Redraws the display when the event's range overlaps the visible rows.
     */
    public final void onMemoryChanged(final MemoryEvent e) {
        // The test treats getValue() as the top of the changed range. For example, with the base
        // at 0x0800, an event for 0x07F0 to 0x0805 passes both 0x0805 >= 0x0800 and 0x07F0 <
        // 0x0840, so the rows are redrawn.
        int address = e.getAddress();
        if ((e.getValue() >= baseAddress) && (address < (baseAddress + 64))) {
            updateDisplay();
        }
    }
    /** Moves the display up one line. Unless the cursor is on the last row
it moves down a row to stay on the same byte. */
    public final void lineUp() {
        // From 0x0000 this gives -16, which setBaseAddress masks to 0xFFF0, so scrolling up wraps
        // to the top of memory. Rows 1 to 3 move down one row to follow their byte; on row 4 the
        // byte has scrolled off.
        setBaseAddress(baseAddress - 16);
        Point cursor = getMemView().getCursorPosition();
        if (cursor.y < 4)
            getMemView().setCursor(cursor.x, cursor.y + 1);
    }
    /** Update the display. */
    public final void refreshDisplay() {
        // Lets other objects redraw the current window, for instance after they change the model,
        // since updateDisplay is private.
        updateDisplay();
    }

    public final void mouseEntered(MouseEvent m) {
    }

    public final void mouseExited(MouseEvent m) {
    }
    /** Writes the typed hex digit into the nibble under the cursor and advances the cursor. */
    public final void handleHexKey(KeyEvent evt) {
        char keyChar = evt.getKeyChar();
        // Consumed before the digit test, so even a rejected key goes no further than this
        // handler.
        evt.consume();

        // Maps the character to its value 0..15 in either case; 'c' and 'C' both give 12.
        int rawValue = 0;
        if ((keyChar >= '0') && (keyChar <= '9')) {
            rawValue = (keyChar - '0');
        } else if ((keyChar >= 'A') && (keyChar <= 'F')) {
            rawValue = ((keyChar - 'A') + 0xa);
        } else if ((keyChar >= 'a') && (keyChar <= 'f')) {
            rawValue = ((keyChar - 'a') + 0xa);
        } else {
            getToolkit().beep();
            return;
        }

        Point cursor = getMemView().getCursorPosition();
        // Column 6 is the first hex digit, after the address and two spaces. Past the first eight
        // bytes the extra gap column is removed, so every byte takes exactly three columns.
        int nibPos = (cursor.x - 6);
        if (nibPos >
            24){
                nibPos--;
            }

        // digitPos 0 is the high nibble, 1 the low nibble and 2 the space after a byte, which is
        // written as a high nibble. For example, column 31 on row 2 gives nibPos 25, then 24, so
        // digitPos 0, memPos 8 and address baseAddress + 24.
        int digitPos = nibPos % 3;
        int memPos = nibPos / 3;
        // Masked to 16 bits because the last rows can pass the top of memory: base 0xFFF0, row 4,
        // byte 15 gives 0x1002F, which becomes 0x002F.
        int address = ((baseAddress + memPos + (16 * (cursor.y - 1))) & 0xFFFF);
        try {
            // A null from peekByte, which formatLine shows as unknown, is handled like a failed
            // write: the key beeps and nothing is stored.
            Integer oldVal = model.peekByte(address);
            if (oldVal == null)
                throw new MemoryException();
            int newValue = oldVal.intValue();
            // Keeps the other nibble: with old value 0x3C and key 7, the low nibble gives 0x37 and
            // the high nibble gives 0x7C.
            if (digitPos == 1)
                newValue = ((newValue & 0xF0) + rawValue);
            else
                newValue = ((newValue & 0x0F) + (rawValue * 0x10));

            model.pokeByte(address, newValue);
            // Only the outside listener is told here; this view redraws itself in the branches
            // below.
            fireMemoryEvent(new MemoryEvent(this, address));
        } catch (MemoryException ex) {
            getToolkit().beep();
        }

        // The cursor advances even after a beep. From a high nibble it steps one column to the low
        // nibble of the same byte.
        if (digitPos == 0) {
            getMemView().setCursor(cursor.x + 1, cursor.y);
            updateDisplay();
        } else {
            // From a low nibble or a space, the cursor jumps to the next byte's high digit;
            // newMemPos is that byte's offset in three-column units, before the gap is added back.
            int newMemPos = ((memPos + 1) * 3);

            // A value of 48 means byte 15 was just finished. On row 4 the view scrolls one line
            // and the cursor returns to column 6 of row 4, which now holds the next 16 bytes;
            // otherwise it wraps to the next row.
            if (newMemPos >= 48) {
                if (cursor.y == 4) {
                    setBaseAddress(baseAddress + 16);
                    getMemView().setCursor(6, 4);
                } else {
                    updateDisplay();
                    getMemView().setCursor(6, cursor.y + 1);
                }
            } else {
                // Bytes 8 to 15 sit one column further right because of the gap. After byte 7,
                // newMemPos 24 becomes 25 and the cursor lands at column 31.
                if (newMemPos >= 24)
                    newMemPos = (newMemPos + 1);
                updateDisplay();
                getMemView().setCursor(newMemPos + 6, cursor.y);
            }
        }
    }
    public final void keyPressed(KeyEvent e) {
    }
    /** Goes up one page, cursor position does not change. */
    public final void pageUp() {
        setBaseAddress(baseAddress - 64);
    }

    public final void mousePressed(MouseEvent m) {
        // Only presses on the canvas move the cursor; the cursor moves on press rather than on
        // click.
        if (m.getSource() == getMemView())
            onMousePressedHandle(m);
    }

    public final void mouseReleased(MouseEvent m) {
    }
    private final Button getShowButton() {
        if (showButton == null) {
            try {
                showButton = new Button();
                showButton.setName("ShowButton");
                showButton.setLabel("Show");
            } catch (Throwable ivjExc) {
            }
        }
        return showButton;
    }
    private final Panel getBottomPanel() {
        if (bottomPanel == null) {
            try {
                bottomPanel = new Panel();
                bottomPanel.setName("Panel6");
                bottomPanel.setLayout(new FlowLayout());
                bottomPanel.add(getFillStartLabel());
                // The nested getBottomPanel calls return the field just assigned, so every child
                // goes into the same panel, left to right in this order.
                getBottomPanel().add(getAddressStartInput(), getAddressStartInput().getName());
                getBottomPanel().add(getFillEndLabel(), getFillEndLabel().getName());
                getBottomPanel().add(getAddressEndInput(), getAddressEndInput().getName());
                getBottomPanel().add(getValueLabel(), getValueLabel().getName());
                getBottomPanel().add(getValueFillInput(), getValueFillInput().getName());
                getBottomPanel().add(getFillButton(), getFillButton().getName());
            } catch (Throwable ivjExc) {
            }
        }
        return bottomPanel;
    }
/** Enables or disables the fill button whenever one of the fill fields changes. */
    public final void textValueChanged(TextEvent t) {
        if (t.getSource() == getAddressStartInput())
            onFillStartChanged(t);
        if (t.getSource() == getAddressEndInput())
            onFillEndChanged(t);
        if (t.getSource() == getValueFillInput())
            onFillValueChanged(t);
    }
/** Moves the cursor to the hex digit under the mouse, skipping the separators. */
    public final void handleMouseClick(MouseEvent evt) {
        // The canvas turns the pixel point into a text cell; row 0 is the header, and rows past 4
        // hold no data, so both are ignored.
        Point mouse = getMemView().pointToCell(evt.getPoint());
        evt.consume();
        if ((mouse.y < 1) || (mouse.y > 4))
            return;
        // Offset 23 is the space after byte 7 and offset 24 is the extra gap; both step one column
        // right without being shifted. Offsets past the gap lose one so that each byte takes three
        // columns again.
        int offset = (mouse.x - 6);
        int newX = mouse.x;
        if ((offset != 23) && (offset != 24)) {
            if (offset > 24) {
                offset--;
            }
        } else
            newX += 1;
        // A space after a byte moves the cursor onto the next byte's high digit. Offset 23 gets +1
        // twice and offset 24 gets +1, so both land at column 31; offset 2 lands on byte 1 at
        // column 9.
        if ((offset % 3) == 2)
            newX += 1;
        // Clicks on the address, or past the low digit of byte 15 (offset 46), such as the ASCII
        // column, leave the cursor where it was.
        if ((offset >= 0) && (offset < 47)) {
            getMemView().setCursor(newX, mouse.y);
        }
    }

    private final Panel getTopPanel() {
        if (topPanel == null) {
            try {
                topPanel = new Panel();
                topPanel.setName("Panel3");
                topPanel.setLayout(new FlowLayout());
                topPanel.setBackground(SystemColor.control);
                topPanel.add(getMemoryDisplayLabel());
                getTopPanel().add(getAddressLabel(), getAddressLabel().getName());
                getTopPanel().add(getDisplayAddressInput(), getDisplayAddressInput().getName());
                getTopPanel().add(getShowButton(), getShowButton().getName());
            } catch (Throwable ivjExc) {
            }
        }
        return topPanel;
    }
    private final Panel getScrollPanel() {
        if (scrollPanel == null) {
            try {
                scrollPanel = new Panel();
                scrollPanel.setName("Panel1");
                scrollPanel.setLayout(new GridBagLayout());
                java.awt.GridBagConstraints constraintsUpLine = new java.awt.GridBagConstraints();
                java.awt.GridBagConstraints constraintsDownLine = new java.awt.GridBagConstraints();
                java.awt.GridBagConstraints constraintsUpPage = new java.awt.GridBagConstraints();
                java.awt.GridBagConstraints constraintsDownPage = new java.awt.GridBagConstraints();

                // Rows 0 to 3 hold page up, line up, line down and page down. Only the line
                // buttons get weight, so they take any extra height, with line up pinned to the
                // top and line down to the bottom.
                constraintsUpLine.gridx = 0;
                constraintsUpLine.gridy = 1;
                constraintsUpLine.fill = GridBagConstraints.HORIZONTAL;
                constraintsUpLine.anchor = GridBagConstraints.NORTH;
                constraintsUpLine.weightx = 1.0;
                constraintsUpLine.weighty = 1.0;

                constraintsDownLine.gridx = 0;
                constraintsDownLine.gridy = 2;
                constraintsDownLine.fill = GridBagConstraints.HORIZONTAL;
                constraintsDownLine.anchor = GridBagConstraints.SOUTH;
                constraintsDownLine.weightx = 1.0;
                constraintsDownLine.weighty = 1.0;

                constraintsUpPage.gridx = 0;
                constraintsUpPage.gridy = 0;
                constraintsUpPage.fill = GridBagConstraints.HORIZONTAL;
                constraintsUpPage.anchor = GridBagConstraints.NORTH;

                constraintsDownPage.gridx = 0;
                constraintsDownPage.gridy = 3;
                constraintsDownPage.fill = GridBagConstraints.HORIZONTAL;

                // The nested getScrollPanel calls return the panel just assigned, so all four
                // buttons share it.
                getScrollPanel().add(getUpLineButton(), constraintsUpLine);
                getScrollPanel().add(getDownLineButton(), constraintsDownLine);
                getScrollPanel().add(getUpPageButton(), constraintsUpPage);
                getScrollPanel().add(getDownPageButton(), constraintsDownPage);
            } catch (Throwable ivjExc) {
            }
        }
        return scrollPanel;
    }
    /** Fires a memory update event. */
    public final void fireMemoryEvent(MemoryEvent e) {
        // Events are dropped until a listener has been added.
        if (listener == null)
            return;
        listener.onMemoryEvent(e);
    }

    private final MemoryViewCanvas getMemView() {
        if (memView == null) {
            try {
                memView = new MemoryViewCanvas();
                memView.setName("MemView");
                memView.setBackground(Color.white);
            } catch (Throwable ivjExc) {
            }
        }
        return memView;
    }
    /** Sets base address for the view, aligned to 16 bytes, and redraws
    the four rows of 16 bytes. */

    private final void setBaseAddress(int address) {
        // Masking with 0xfff0 both aligns to a row and keeps the value in 16 bits: 0x1234 becomes
        // 0x1230, and -16 becomes 0xFFF0.
        baseAddress = address & 0xfff0;
        // Writes the aligned value back into the field, so the typed address and the shown rows
        // agree after a Show of an unaligned value.
        getDisplayAddressInput().setValue(baseAddress);
        updateDisplay();
    }
    public final MemoryDevice getModel() {
        return model;
    }
    private final Label getValueLabel() {
        if (valueLabel == null) {
            try {
                valueLabel = new Label();
                valueLabel.setName("Label7");
                valueLabel.setAlignment(Label.RIGHT);
                valueLabel.setText("Value");
            } catch (Throwable ivjExc) {
            }
        }
        return valueLabel;
    }
    private final Label getFillEndLabel() {
        if (fillEndLabel == null) {
            try {
                fillEndLabel = new Label();
                fillEndLabel.setName("Label6");
                fillEndLabel.setAlignment(Label.RIGHT);
                fillEndLabel.setText("Fill End");
            } catch (Throwable ivjExc) {
            }
        }
        return fillEndLabel;
    }

    private final void onMousePressedHandle(MouseEvent m) {
        try {
            handleMouseClick(m);
        } catch (Throwable ex) {
        }
    }
    public final void setModel(MemoryDevice newModel) {
        // The rows are redrawn at once so they show the new device.
        model = newModel;
        updateDisplay();
    }

    private final void onKeyTypedHandle(KeyEvent key) {
        try {
            handleHexKey(key);
        } catch (Throwable ex) {
        }
    }
    private final Label getFillStartLabel() {
        if (fillStartLabel == null) {
            try {
                fillStartLabel = new Label();
                fillStartLabel.setName("Label5");
                fillStartLabel.setAlignment(Label.RIGHT);
                fillStartLabel.setText("Fill Start");
            } catch (Throwable ivjExc) {
            }
        }
        return fillStartLabel;
    }

    private final void onShowAction(ActionEvent event) {

        try {
            setBaseAddress(getDisplayAddressInput().getValue());
        } catch (Throwable ex) {
        }
    }
    private final Label getMemoryDisplayLabel() {
        if (memoryDisplayLabel == null) {
            try {
                memoryDisplayLabel = new Label();
                memoryDisplayLabel.setName("Label3");
                memoryDisplayLabel.setAlignment(Label.LEFT);
                memoryDisplayLabel.setFont(new Font("dialog", Font.BOLD, 12));
                memoryDisplayLabel.setText("Memory Display");
            } catch (Throwable ivjExc) {
            }
        }
        return memoryDisplayLabel;
    }

    /**
     * Writes the header once, then the four rows starting at the base address.
     */
    private final void updateDisplay() {
        try {
            if (!headerWritten) {
                // With four-character addresses and two-character bytes, each header digit sits
                // over the second digit of its byte column, and the 0..F run sits over the ASCII
                // column.
                getMemView().writeLine("ADDR   0  1  2  3  4  5  6  7   8  9  A  B  C  D  E  F   0123456789ABCDEF", 0);
                headerWritten = true;
            }
            // Row addresses are masked, so the window can span the top of memory: base 0xFFE0
            // shows 0xFFE0, 0xFFF0, 0x0000 and 0x0010.
            getMemView().writeLine(formatLine(this.baseAddress), 1);
            getMemView().writeLine(formatLine((baseAddress + 16) & 0xFFFF), 2);
            getMemView().writeLine(formatLine((baseAddress + 32) & 0xFFFF), 3);
            getMemView().writeLine(formatLine((baseAddress + 48) & 0xFFFF), 4);
        } catch (Throwable t) {
        }
    }

    private final Label getAddressLabel() {
        if (addressLabel == null) {
            try {
                addressLabel = new Label();
                addressLabel.setName("Label11");
                addressLabel.setAlignment(Label.RIGHT);
                addressLabel.setText("Address");
            } catch (Throwable ivjExc) {
            }
        }
        return addressLabel;
    }
    private final Button getFillButton() {
        if (fillButton == null) {
            try {
                fillButton = new Button();
                fillButton.setName("FillButton");
                fillButton.setLabel("Fill");
            } catch (Throwable ivjExc) {
            }
        }
        return fillButton;
    }

    private final void onFillAction(ActionEvent event) {

        try {
            // The three fields are read at the moment of the click, so text typed after the last
            // validity check is what gets filled.
            fillRange(
                getAddressStartInput().getValue(),
                getAddressEndInput().getValue(),
                getValueFillInput().getValue());
        } catch (Throwable ex) {
        }
    }
    public final void keyReleased(KeyEvent e) {
    }

    private final void onUpLineAction(ActionEvent event) {

        try {
            this.lineUp();
        } catch (Throwable ex) {
        }
    }

    public final void keyTyped(KeyEvent key) {
        // Typed events are used rather than presses so that getKeyChar holds the character itself.
        if (key.getSource() == getMemView())
            onKeyTypedHandle(key);
    }
    private final NumberField getDisplayAddressInput() {
        if (displayAddressInput == null) {
            try {
                displayAddressInput = new NumberField();
                displayAddressInput.setName("DisplayAddressInput");
                displayAddressInput.setText("800");
                displayAddressInput.setValue(0x0800);
                // Allowed range is 0..0xFFFF; the value is entered as four digits and aligned only
                // when applied.
                displayAddressInput.setMax(0xffff);
                displayAddressInput.setColumns(4);
                displayAddressInput.setDigits(4);
            } catch (Throwable ivjExc) {
            }
        }
        return displayAddressInput;
    }
    private final Button getDownPageButton() {
        if (downPageButton == null) {
            try {
                downPageButton = new Button();
                downPageButton.setName("DownPage");
                downPageButton.setFont(new Font("dialog", Font.BOLD, 12));
                downPageButton.setLabel("v");
            } catch (Throwable ivjExc) {
            }
        }
        return downPageButton;
    }
    private final NumberField getAddressEndInput() {
        if (addressEndInput == null) {
            try {
                addressEndInput = new NumberField();
                addressEndInput.setName("AddressEnd");
                addressEndInput.setText("800");
                // Start and end both default to 0x0800, so the first Fill writes a single byte.
                addressEndInput.setValue(0x0800);
                addressEndInput.setMax(0xffff);
                addressEndInput.setColumns(4);
                addressEndInput.setDigits(4);
            } catch (Throwable ivjExc) {
            }
        }
        return addressEndInput;
    }
    /**
     * Return the string to write for a particular address.
     */
    private final String formatLine(int memIndex) {
        // A row is the address from toHex4, two spaces, bytes 0 to 7 each followed by a space, one
        // extra space, bytes 8 to 15 likewise, and the ASCII text between bars. memIndex is
        // row-aligned and at most 0xFFF0, so memIndex + i never passes 0xFFFF.
        StringBuffer buf = new StringBuffer(ChipController.toHex4(memIndex));
        StringBuffer ascii = new StringBuffer();
        buf.append("  ");
        for (int i = 0; 8 > i; i++) {
            Integer memValue = getModel().peekByte(memIndex + i);
            buf.append(ChipController.toHexByteOrUnknown(memValue));
            buf.append(' ');
            if (null != memValue) {
                // byteValue is signed, so 0x80..0xFF become chars from 0xFF80 up and fail the
                // printable test. Only 32..126 print: 0x41 shows as A, while 0xC1 shows as a
                // space.
                char asc = (char) memValue.byteValue();
                if ((32 <= asc) && (126 >= asc))
                    ascii.append(asc);
                else
                    ascii.append(' ');
            } else
                ascii.append(' ');
        }
        // This extra space is the gap that handleHexKey and handleMouseClick step over.
        buf.append(" ");
        for (int i = 8; 16 > i; i++) {
            Integer memValue = getModel().peekByte(memIndex + i);
            buf.append(ChipController.toHexByteOrUnknown(memValue));
            buf.append(' ');
            if (null != memValue) {
                char asc = (char) memValue.byteValue();
                if ((32 <= asc) && (126 >= asc))
                    ascii.append(asc);
                else
                    ascii.append(' ');
            } else
                ascii.append(' ');
        }
        buf.append(" |");
        buf.append(ascii);
        buf.append('|');
        return (buf.toString());
    }
    private final NumberField getAddressStartInput() {
        if (addressStartInput == null) {
            try {
                addressStartInput = new NumberField();
                addressStartInput.setName("AddressStart");
                addressStartInput.setText("800");
                addressStartInput.setValue(0x0800);
                addressStartInput.setMax(0xffff);
                addressStartInput.setColumns(4);
                addressStartInput.setDigits(4);
            } catch (Throwable ivjExc) {
            }
        }
        return addressStartInput;
    }

    private final void onDownPageAction(ActionEvent event) {

        try {
            this.pageDown();
        } catch (Throwable ex) {
        }
    }

    /**
     * All components are built and wired here; no rows are drawn until setModel or a navigation
     * call runs updateDisplay.
     */
    public MemoryView() {
        super();
        initComponents();
    }
    private final Button getDownLineButton() {
        if (downLineButton == null) {
            try {
                downLineButton = new Button();
                downLineButton.setName("DownLine");
                downLineButton.setLabel("v");
            } catch (Throwable ivjExc) {
            }
        }
        return downLineButton;
    }

    private final void onDownLineAction(ActionEvent event) {
        try {
            this.lineDown();
        } catch (Throwable ex) {
        }
    }

    private final void onUpPageAction(ActionEvent event) {
        try {
            this.pageUp();
        } catch (Throwable ex) {
        }
    }

    private final void onFillStartChanged(TextEvent event) {

        try {
            getFillButton().setEnabled(
                allValid(
                    getAddressStartInput().isParsed(),
                    getAddressEndInput().isParsed(),
                    getValueFillInput().isParsed()));
        } catch (Throwable ex) {
        }
    }

    private final void onFillValueChanged(TextEvent event) {
        try {
            getFillButton().setEnabled(
                allValid(
                    getAddressStartInput().isParsed(),
                    getAddressEndInput().isParsed(),
                    getValueFillInput().isParsed()));
        } catch (Throwable ex) {
        }
    }
    /**
     * Listeners are added last, after every getter has built and placed its component.
     */
    private final void initComponents() {
        try {
            this.setName("MemoryView");
            this.setLayout(new BorderLayout());
            this.setBackground(SystemColor.control);
            this.setSize(556, 240);
            this.add(getScrollPanel(), "East");
            this.add(getBottomPanel(), "South");
            this.add(getTopPanel(), "North");
            this.add(getMemView(), "Center");
            this.addListeners();
        } catch (Throwable ivjExc) {
        }
    }
    /**
     * Canvas key and mouse events drive editing and cursor moves. The three fill fields report
     * text changes so that the Fill button follows their validity.
     */
    private final void addListeners() {
        getShowButton().addActionListener(this);
        getUpPageButton().addActionListener(this);
        getUpLineButton().addActionListener(this);
        getDownLineButton().addActionListener(this);
        getDownPageButton().addActionListener(this);
        getDisplayAddressInput().addActionListener(this);
        getFillButton().addActionListener(this);
        getAddressStartInput().addTextListener(this);
        getAddressEndInput().addTextListener(this);
        getValueFillInput().addTextListener(this);
        getMemView().addKeyListener(this);
        getMemView().addMouseListener(this);
    }
}
