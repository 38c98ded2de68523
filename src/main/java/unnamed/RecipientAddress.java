/*
 * Pairs a recipient's display name with an address and renders them as one text line.
 */
package unnamed;

public final class RecipientAddress {
    public String address;
    private String name;

    public RecipientAddress(String name, String address, long id) {
        this.name = name;
        this.address = address;
    }

    public final String toString() {
        String out;
        // A null or blank name falls back to the bare address: ("Team", "x") gives "Team <x>",
        // while (" ", "x") gives "x".
        if ((this.name != null) && (this.name.trim().length() != 0)) {
            out = String.format("%s <%s>", new Object[]{this.name,
                    this.address});
        } else {
            out = this.address;
        }

        return out;
    }
}
