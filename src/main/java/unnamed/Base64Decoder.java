/*
 * Decodes Base64 with a small state machine that reads one significant character at a time. A
 * table lookup turns each byte into a 6-bit value or a marker. Each full group of four values
 * becomes three bytes. The state and the partial group carry over between process calls, so a
 * group left open at the end of one call is completed by the next. Only a call with finish set
 * flushes an unpadded tail and resets the decoder for new data.
 */
package unnamed;

/**
 * Base64 decoder, the counterpart of Base64Encoder. Of the flags of android.util.Base64 only 8 =
 * URL_SAFE matters here: it selects the '-' and '_' alphabet. As in android.util.Base64, bytes
 * outside the alphabet (line breaks, spaces, ...) are skipped, and the '=' padding is optional,
 * but if present it must be complete and end the data.
 * <p>
 * Input may come in several process calls. Each call writes from the start of output, and
 * bytesWritten says how much it wrote.
 */
/* package */ final class Base64Decoder extends Coder {
    /**
     * Both markers are negative, so a table value of 0 or more is always a real 6-bit digit.
     */
    private static final int SKIP = -1;
    private static final int EQUALS = -2;

    private static final int[] DECODE = table(
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
    /**
     * The URL-safe table leaves out '+' and '/', so in that mode they are skipped like whitespace
     * rather than rejected.
     */
    private static final int[] URL_SAFE_DECODE = table(
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");

    /**
     * 0-3: characters of the current group read; 4: one '=' read, one more due; 5: padded end;
     * 6: bad input seen.
     */
    private static final int AFTER_FIRST_EQUALS = 4;
    private static final int PADDED = 5;
    private static final int ERROR = 6;

    private final int[] decode;
    private int state;
    /** The 6-bit values of the current group's characters, first one highest. */
    private int value;

    public Base64Decoder(int flags, byte[] output) {
        this.output = output;
        decode = (flags & 8) == 0 ? DECODE : URL_SAFE_DECODE;
    }

    private static int[] table(String alphabet) {
        // 256 entries cover every unsigned byte, so input[i] & 0xff always indexes inside the
        // table.
        int[] table = new int[256];
        java.util.Arrays.fill(table, SKIP);
        for (int i = 0; i < alphabet.length(); i++) {
            table[alphabet.charAt(i)] = i;
        }
        table['='] = EQUALS;
        return table;
    }

    /**
     * Decodes len bytes of input from offset into output. With finish set, an unpadded last group
     * of 2 or 3 characters is written too. Returns false on bad input: '=' too early, too few or
     * too many '=', data after the padding, or a single character left over at finish.
     */
    public boolean process(byte[] input, int offset, int len, boolean finish) {
        int op = 0;
        // Once decoding has failed, the decoder stays failed: every later call writes nothing and
        // returns false, even with finish set.
        if (state == ERROR) {
            return fail(op);
        }
        for (int i = offset; i < offset + len; i++) {
            int d = decode[input[i] & 0xff];
            if (d == SKIP) {
                continue;
            }
            switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (d >= 0) {
                    // Shifts each new digit in below the earlier ones. For "TWE=": T=19, W=22 and
                    // E=4 give value 79236 after three digits. The '=' in state 3 then writes
                    // 79236 >> 10 = 77 ('M') and the low byte of 79236 >> 2 = 19809, which is 97
                    // ('a').
                    value = (value << 6) | d;
                    if (++state == 4) {
                        // Four digits hold 24 bits, written high byte first; the casts keep only
                        // the low 8 bits of each shift.
                        output[op++] = (byte) (value >> 16);
                        output[op++] = (byte) (value >> 8);
                        output[op++] = (byte) value;
                        value = 0;
                        state = 0;
                    }
                } else if (state == 2) {
                    // "xx=" : one more '=' must follow
                    state = AFTER_FIRST_EQUALS;
                } else if (state == 3) {
                    // "xxx=" : two bytes, and the data ends
                    output[op++] = (byte) (value >> 10);
                    output[op++] = (byte) (value >> 2);
                    // PADDED sends any later significant character to the default case, which
                    // fails.
                    state = PADDED;
                } else {
                    return fail(op);
                }
                break;
            case AFTER_FIRST_EQUALS:
                if (d != EQUALS) {
                    return fail(op);
                }
                // Two digits hold 12 bits; dropping the 4 padding bits leaves the one data byte.
                output[op++] = (byte) (value >> 4);
                state = PADDED;
                break;
            default:
                // nothing but skipped bytes may follow the padding
                return fail(op);
            }
        }

        if (finish) {
            switch (state) {
            case 1:
            case AFTER_FIRST_EQUALS:
                // A single leftover character carries only 6 bits, too few for a byte, and a lone
                // '=' after two characters lacks its partner.
                return fail(op);
            case 2:
                output[op++] = (byte) (value >> 4);
                break;
            case 3:
                output[op++] = (byte) (value >> 10);
                output[op++] = (byte) (value >> 2);
                break;
            default:
                break;
            }
            // Resetting only on finish lets a group span calls. After finish the decoder accepts a
            // fresh stream, even one that follows padding.
            state = 0;
            value = 0;
        }

        // On success bytesWritten counts only this call's bytes, all of them written from
        // output[0].
        bytesWritten = op;
        return true;
    }

    private boolean fail(int op) {
        state = ERROR;
        bytesWritten = op;
        return false;
    }
}
