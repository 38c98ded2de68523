package unnamed;

/**
 * Common base class for shared coder functionality.
 */
/* package */ abstract class Coder {
    /**
     * Only the first bytesWritten bytes of output hold results.
     */
    public byte[] output;
    public int bytesWritten;
}
