/*
 * Turns a JSON response holding an "account" object into a GalririxAccount with nested plan and
 * subscription records, and exposes it through getSubscription. parseResponse2 clears the previous
 * result first. A response that is not a JSONObject, or that lacks "account", therefore leaves
 * nothing parsed, and getSubscription then falls back to the account kept in AppPreferences.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account Subscription Response parser
 *
 */

public abstract class AccountSubscriptionParser extends PdsResponse
{
    private GalririxAccount subscription;

    public AccountSubscriptionParser()
    {
        super();
        Logger2.getInstance("Misc." + this.getClass().getSimpleName());
    }

    public final GalririxAccount getSubscription()
    {
        // Prefers the last parsed account; when none was parsed, the stored one from
        // AppPreferences is returned instead.
        return subscription != null ? subscription : AppPreferences.getSubscription();
    }

    public final void parseResponse2(Object response) throws JSONException
    {
        this.subscription = null;
        if (response instanceof JSONObject)
        {
            JSONObject json = (JSONObject)response;
            if (json.has("account"))
            {
                JSONObject account = json.getJSONObject("account");

                subscription = new GalririxAccount();
                subscription.plan = new GalririxPlan();
                // getInt, getString and getLong throw JSONException when a key is missing, so
                // every field read from the account object except "features" is required.
                subscription.plan.type = account.getInt("plan_id");
                subscription.plan.name = account.getString("plan_name");
                subscription.plan.label = account.getString("plan_description");

                // "features" is optional; when it is absent, flags become 0, meaning no feature
                // bits set.
                if (account.has("features"))
                    subscription.flags = account.getInt("features");
                else
                    subscription.flags = 0x00000000;

                subscription.subscription = new GalririxSubscription();
                subscription.subscription.subscriptionId = account.getInt("subscription_id");
                subscription.subscription.subscriptionName = account.getString("subscription_name");

                subscription.expiry = account.getLong("expiration_date");
                subscription.planType = account.getInt("status");
            }
        }
    }
}
