/*
 * Holds an account's plan, subscription, flags and expiry, and derives its status from them.
 * isExpired underlies isLifetime, isSubscribed, isSubscriptionExpired, canPurchase and
 * isFreeAccount, which add the plan's free or paid type and the subscription's premium id. expiry
 * is in seconds, with zero meaning no end date.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class GalririxAccount {

    public GalririxPlan plan;
    public GalririxSubscription subscription;

    public int planType;
    public int flags;
    public long expiry;

    private boolean isTrialPlan() {
        return planType == 1;
    }

    /**
     * A trial always counts as expired and a zero expiry never does. Otherwise both times are
     * truncated alike, keeping AM_PM because HOUR is the 12-hour field. The account stays valid
     * only while the truncated expiry is later than the truncated current time, so an expiry in
     * the current half-day counts as expired.
     */
    public final boolean isExpired() {
        if (isTrialPlan()) {
            return true;
        }
        if (getExpiryMillis() == 0) {
            return false;
        }
        Calendar currentCal = new GregorianCalendar();
        currentCal.set(Calendar.HOUR, 0);
        currentCal.set(Calendar.MINUTE, 0);
        currentCal.set(Calendar.SECOND, 0);
        currentCal.set(Calendar.MILLISECOND, 0);
        long currentTimestamp = currentCal.getTimeInMillis();
        Calendar expCal = new GregorianCalendar();
        expCal.setTimeInMillis(getExpiryMillis());
        expCal.set(Calendar.HOUR, 0);
        expCal.set(Calendar.MINUTE, 0);
        expCal.set(Calendar.SECOND, 0);
        expCal.set(Calendar.MILLISECOND, 0);
        if (expCal.getTimeInMillis() > currentTimestamp) {
            return false;
        }
        return true;
    }

    public final long getExpiryMillis() {
        return expiry * 1000;
    }

    public final boolean hasFlag(SharingFlag flag) {
        // Tests that every bit of the flag's mask is set: with flags 3 and the FOLDER_SHARING bit
        // 1, 3 & 1 = 1, so it matches.
        return (flags & flag.getFlagBit()) == flag.getFlagBit();
    }

    public final String getExpiryDate() {
        if (expiry == 0) {
            return "Never";
        }
        return ByteFormatter.dateFormat.format(new Date(expiry * 1000));
    }

    /**
     * A paid plan with zero expiry never ends; a trial always counts as expired, so it is not one.
     */
    public final boolean isLifetime() {
        return plan.isPaidPlan() && expiry == 0 && !isExpired();
    }

    /**
     * Early adopters upgrade for free and lifetime accounts have nothing left to buy, so neither
     * goes through a store.
     */
    public final boolean canPurchase() {
        return !isSubscribed() && !isLifetime();
    }

    public final boolean isSubscriptionExpired() {
        return plan.isPaidPlan() && isExpired();
    }

    public final boolean isSubscribed() {
        // active premium subscription
        return subscription.isPremiumSubscription() && plan.isFreePlan() && !isExpired();
    }

    public final boolean isFreeAccount() {
        // Free when not subscribed and either the plan is not paid, the plan type is the trial
        // one, or any expiry date is set.
        return !isSubscribed() && (!plan.isPaidPlan() || isTrialPlan() || (getExpiryMillis() != 0));
    }

    @Override
    public final String toString() {
        return "GalririxAccount{" +
                "galririxUser=" + null +
                ", mGalririxPlan=" + plan +
                ", subscription=" + subscription +
                '}';
    }
}
