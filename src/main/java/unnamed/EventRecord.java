/*
 * Immutable pair of an event type byte and a timestamp; toString renders timestamp 1500 and type 3
 * as "[1500] 3".
 */
package unnamed;

public final class EventRecord {

    final byte type;
    final long timestamp;

    public EventRecord(byte type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    @Override
    public final String toString() {
        return (new StringBuilder("[")).append(timestamp).append("] ").append(type)
                .toString();
    }
}
