/*
 * States a file transfer can report, including paused and timed out.
 */
package unnamed;

public enum TransferState
{
    Uploading,
    Downloading,
    Transferred,
    TimedOut,
    Paused,
    None
}
