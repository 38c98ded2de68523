/*
 * Holds a file's id, hash bytes and length as public fields and renders them as one readable line.
 * Packet type, packet length and packet count are printed as fixed zeros.
 */
package unnamed;

public final class FileInfoPacket {

    public byte[] fileHash;
    public long fileId;
    public long fileLength;

    public FileInfoPacket() {
        Logger2.getInstance("Misc." + this.getClass().getSimpleName());
    }

    @Override
    final public String toString() {

        StringBuffer buff = new StringBuffer();
        buff.append("Packet type : ");
        buff.append(0);
        buff.append(". Packet Length : ");
        buff.append(0);
        buff.append(". File Id : ");
        buff.append(this.fileId);
        buff.append(". File Hash = ");
        // The hash bytes become text through the platform default charset. A null hash prints
        // "Empty".
        buff.append(this.fileHash == null? "Empty": new String(this.fileHash));
        buff.append(". Packet count = ");
        buff.append(0L);
        buff.append(". File Length = ");
        buff.append(this.fileLength);
        return buff.toString();
    }
}
