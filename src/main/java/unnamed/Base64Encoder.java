/*
 * Encodes by packing input bytes into a 24-bit group and emitting four alphabet characters each
 * time three bytes are in. It counts groups per line to insert line breaks. The group, its length
 * and the line count persist across process calls, so a stream can be fed in pieces of any size.
 * finish flushes the one- or two-byte remainder and resets the group for the next stream.
 */
package unnamed;

/**
 * Base64 encoder (RFC 2045 alphabet, or the URL-safe one of RFC 4648). It takes the flags of
 * android.util.Base64: 1 = NO_PADDING, 2 = NO_WRAP, 4 = CRLF, 8 = URL_SAFE. Unless NO_WRAP is
 * set, a line break follows every 76 output characters and ends the output.
 * <p>
 * Input may come in several process calls; up to two bytes are kept between calls until finish.
 * Each call writes from the start of output, and bytesWritten says how much it wrote.
 */
/* package */ final class Base64Encoder extends Coder {
    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    private static final byte[] URL_SAFE_ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();

    /** Groups of 3 input bytes (4 output characters) per line: 76 characters. */
    private static final int GROUPS_PER_LINE = 19;

    public final boolean doPadding;
    public final boolean doNewline;
    public final boolean doCr;
    private final byte[] alphabet;

    /** Input bytes of the group being filled, high byte first, and how many there are (0-2). */
    private int group;
    private int groupLength;
    /** Groups written since the last line break. */
    private int lineGroups;

    public Base64Encoder(int flags, byte[] output) {
        this.output = output;
        doPadding = (flags & 1) == 0;
        doNewline = (flags & 2) == 0;
        doCr = (flags & 4) != 0;
        alphabet = (flags & 8) == 0 ? ALPHABET : URL_SAFE_ALPHABET;
    }

    /**
     * Encodes len bytes of input from offset into output. With finish set, the last partial group
     * is written too (padded unless NO_PADDING), and the final line break if lines are on.
     * Always returns true.
     */
    public boolean process(byte[] input, int offset, int len, boolean finish) {
        int op = 0;
        for (int i = offset; i < offset + len; i++) {
            // Masking with 0xff stops the sign extension of negative bytes from spilling into the
            // higher bits of the group.
            group = (group << 8) | (input[i] & 0xff);
            groupLength++;
            if (groupLength == 3) {
                // Each character takes 6 bits, from bits 23-18 down to bits 5-0 of the group.
                output[op++] = alphabet[(group >> 18) & 0x3f];
                output[op++] = alphabet[(group >> 12) & 0x3f];
                output[op++] = alphabet[(group >> 6) & 0x3f];
                output[op++] = alphabet[group & 0x3f];
                group = 0;
                groupLength = 0;
                if (doNewline && ++lineGroups == GROUPS_PER_LINE) {
                    op = newline(op);
                }
            }
        }

        if (finish) {
            if (groupLength == 1) {
                // One byte gives its top 6 bits, then its last 2 bits followed by four zero bits.
                // For example, 'M' (77) gives 19 'T' and 16 'Q', so "TQ==" when padded.
                output[op++] = alphabet[(group >> 2) & 0x3f];
                output[op++] = alphabet[(group << 4) & 0x3f];
                if (doPadding) {
                    output[op++] = '=';
                    output[op++] = '=';
                }
                // The partial group counts toward the line, so the check below sees it and ends
                // the output with a line break.
                lineGroups++;
            } else if (groupLength == 2) {
                // Two bytes give 16 bits plus two zero bits. "Ma" is 19809, which gives 19 'T', 22
                // 'W' and 4 'E', so "TWE=" when padded.
                output[op++] = alphabet[(group >> 10) & 0x3f];
                output[op++] = alphabet[(group >> 4) & 0x3f];
                output[op++] = alphabet[(group << 2) & 0x3f];
                if (doPadding) {
                    output[op++] = '=';
                }
                lineGroups++;
            }
            // lineGroups is 0 when nothing has been written since the last break, as for empty
            // input or exactly 57 bytes, so no second, empty line is added.
            if (doNewline && lineGroups > 0) {
                op = newline(op);
            }
            group = 0;
            groupLength = 0;
        }

        bytesWritten = op;
        return true;
    }

    private int newline(int op) {
        if (doCr) {
            output[op++] = '\r';
        }
        output[op++] = '\n';
        lineGroups = 0;
        return op;
    }
}
