package unnamed;

/**
 * Static methods for Base64 encoding and decoding.
 */
public class Base64 {
    private Base64() { }    // don't instantiate

    /**
     * Decode the Base64-encoded data in input and return the data in
     * a new byte array.
     *
     * @param  input   the input data to decode
     * @param  flags   unused; the decoder always runs with flags 2
     *
     * @throws IllegalArgumentException if the input is not valid Base64
     */
    public static byte[] decode(byte[] input, int flags) {
        int len = input.length;
        // Allocate space for the most data the input could represent.
        // (It could contain less if it contains whitespace, etc.)
        Base64Decoder decoder = new Base64Decoder(2, new byte[len*3/4]);

        // The whole input is fed in one call with finish set, so any incomplete final group is
        // rejected here.
        if (!decoder.process(input, 0, len, true)) {
            throw new IllegalArgumentException("bad base-64");
        }

        // Maybe we got lucky and allocated exactly enough output space.
        if (decoder.bytesWritten == decoder.output.length) {
            // Returns the decoder's own buffer without copying.
            return decoder.output;
        }

        // Need to shorten the array, so allocate a new one of the
        // right size and copy.
        byte[] temp = new byte[decoder.bytesWritten];
        // For example, "QQ==" gives a 3-byte buffer but only 1 written byte, so it is trimmed to
        // 1.
        System.arraycopy(decoder.output, 0, temp, 0, decoder.bytesWritten);
        return temp;
    }

    /**
     * Base64-encode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param  input  the data to encode
     * @param  flags  unused; the encoder always runs with flags 2
     */
    public static byte[] encode(byte[] input, int flags) {
        int len = input.length;
        Base64Encoder encoder = new Base64Encoder(2, null);

        // Compute the exact length of the array we will produce.
        int output_len = len / 3 * 4;

        // Account for the tail of the data and the padding bytes, if any.
        if (encoder.doPadding) {
            if (len % 3 > 0) {
                output_len += 4;
            }
        } else {
            switch (len % 3) {
            case 0: break;
            case 1: output_len += 2; break;
            case 2: output_len += 3; break;
            }
        }

        // Account for the newlines, if any (one line per 57 input bytes).
        if (encoder.doNewline && len > 0) {
            // Rounds up: 57 bytes make 1 line and 58 make 2. Each line ends in one byte, or two
            // with CR.
            int lines = (len-1) / 57 + 1;
            if (encoder.doCr) {
                output_len += lines * 2;
            } else {
                output_len += lines;
            }
        }

        encoder.output = new byte[output_len];
        encoder.process(input, 0, len, true);

        // Checked only when assertions are enabled.
        assert encoder.bytesWritten == output_len;
        return encoder.output;
    }
}
