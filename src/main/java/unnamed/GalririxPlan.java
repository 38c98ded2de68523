/*
 * Plan record whose type code decides the free and paid checks; toString shows only the label.
 */
package unnamed;

public final class GalririxPlan {

    public int type;
    public String label;
    public String name;

    public final boolean isFreePlan() {
        return type == 1;
    }

    public final boolean isPaidPlan() {
        return type == 2;
    }

    @Override
    public final String toString() {
        return label;
    }
}
