/*
 * Subscription record. An id of 2 marks premium, which GalririxAccount.isSubscribed combines with
 * the plan and expiry checks.
 */
package unnamed;

public final class GalririxSubscription {

    public int subscriptionId;
    public String subscriptionName;

    public final boolean isPremiumSubscription() {
        return subscriptionId == 2;
    }

    @Override
    public final String toString() {
        return "GalririxSubscription{" +
                "id=" + subscriptionId +
                ", subscription='" + subscriptionName + '\'' +
                '}';
    }
}
