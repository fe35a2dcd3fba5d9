/**
* Controller (registers and logic) of the emulated CPU.
*/
public final class ChipController extends ControllerBase {

    /**
    * Enables debug output on the console.
    */
    public static boolean debugEnabled;

    /** Conversion of 4-digit hex number. */
    public static final String toHex4(int value) {
        // Values above 0xFFFF are not truncated; the result just has more than four digits.
        // Letters come out in lower case.
        String result = Integer.toString(value, 16);
        int digits = result.length();
        if (digits < 4) {
            result = new StringBuffer("0000".substring(digits)).append(result).toString();
        }
        return result;
    }

    /** Conversion of a "width"-digit hex number. */
    public static final String toHexWidth(int value, int width) {
        String result = Integer.toString(value, 16);
        int digits = result.length();
        if (digits < width) {
            // The prefix length is width minus digits. For width 6 and "1f" this is substring(4),
            // four zeros, giving "00001f". Width must not exceed 8.
            result = new StringBuffer("00000000".substring(8 - width + digits)).append(result).toString();
        }
        return result;
    }

    /**
    * Conversion from 8-bit unsigned to signed value.
    */
    public static final int toSignedByte(int value) {
        // Expects 0..255. For example, 200 maps to -56.
        if (value > 127) {
            return value - 256;
        } else {
            return value;
        }
    }

    /**
    * Conversion from 16-bit unsigned to signed value.
    */
    public static final int toSignedShort(int value) {
        // Expects 0..65535. For example, 65535 maps to -1.
        if (value > 32767) {
            return value - 65536;
        } else {
            return value;
        }
    }

    /**
    * Conversion of unsigned byte value to hex string with two digits, or question marks if the argument is null.
    */
    public static final String toHexByteOrUnknown(Integer value) {
        if (value == null) {
            return "??";
        }
        // Hex digits are lower case, so 10 becomes "0a".
        String result = Integer.toString(value.intValue(), 16);
        if (result.length() == 1) {
            result = new StringBuffer("0").append(result).toString();
        }
        return result;
    }

    /** Conversion of unsigned byte value to hex string with two digits. */
    public static final String toHexByte(int value) {
        String result = Integer.toString(value, 16);
        if (result.length() == 1) {
            result = new StringBuffer("0").append(result).toString();
        }
        return result;
    }

    /** Debugging support: print exception on the console. */
    public static final void printError(Exception e) {
        if (debugEnabled) {
            System.out.println (e.getMessage());
            e.printStackTrace(System.out);
        }
    }

    /** Debugging support: print line to the console. */
    public static final void debugLog(String s) {
        if (debugEnabled) {
            System.out.println(new StringBuffer(">> ").append(s).toString());
        }
    }

    /**
    * Creates the controller and presets two I/O registers.
    */
    public ChipController() {
        super();
        // These are the same values that reset() writes to these two registers.
        ioRegisters[0x3C] = 0x30;
        ioRegisters[0x3E] = 0x35;
    }

    /**
    * Main reset operation. Resets the entire machine.
    */
    public final void reset() {
        // initialize I/O registers
        ioRegisters[0x08] = 0;
        ioRegisters[0x09] = 0;
        ioRegisters[0x0A] = 0;
        ioRegisters[0x0C] = 0;
        ioRegisters[0x0D] = 0;
        ioRegisters[0x10] = 8;
        ioRegisters[0x11] = 0;
        ioRegisters[0x12] = 0x11;
        ioRegisters[0x1F] = 0xF2;
        ioRegisters[0x1E] = 0x60;
        ioRegisters[0x3C] = 0x30;
        ioRegisters[0x3D] = 0;
        ioRegisters[0x3E] = 0x35;
        ioRegisters[0x3F] = 0xFF;
        ioRegisters[0x35] = 0;
        ioRegisters[0xF0] = 0xFC;
        ioRegisters[0xF1] = 0xFF;
        ioRegisters[0xF3] = 0x80;
        reg18Written = false;
        reg17Written = false;
        reg16Written = false;
        // Called only after all register presets and written-flags above are in place.
        super.updateRegions();
        try {
            // All three writes share one try block: if one fails, the writes after it are skipped
            // and no error is reported.
            super.pokeByte(0x16, 0);
            super.pokeByte(0xFFFE, 64);
            super.pokeByte(0xFFFF, 0x00);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
    * Leaves the RAM as it is; does nothing for this device.
    */
    public final void fillRam() {
    }

}
