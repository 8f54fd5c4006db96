package unnamed;

public final class Bytes {
    /** The unsigned 16-bit value of a high and a low byte. */
    public static int toInt(byte hi, byte lo) {
        // Masking drops the sign extension, so 0xFF and 0x01 give 65281 rather than a negative
        // value.
        return (hi & 0xff) << 8 | lo & 0xff;
    }
}
